/*
 * Loads bitmaps from the app's assets on a background thread and returns them as drawables,
 * keeping decoded bitmaps in a soft-reference memory cache. A call to load either returns a cached
 * drawable at once, or appends a Request to a shared queue and makes sure a loader thread is
 * running. The Loader drains that queue through nextRequest, decodes each asset within a size
 * bound taken from the screen, caches it and posts the callback through a Handler. The queue and
 * the thread field are shared by callers and the loader, and the ImageLoader monitor guards both.
 */
package com.mivorio.dev623845.app701875;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageLoader {
    protected static interface Cache {
        void put(String id, Bitmap bitmap);
        Bitmap get(String id);
        boolean contains(String id);
    }

    /**
     * Holds bitmaps through soft references, so the VM may reclaim them under memory pressure;
     * contains can then be true while get returns null.
     */
    protected static final class MemoryCache implements Cache {
        private final HashMap<String, SoftReference<Bitmap>> entries =
            new HashMap<String, SoftReference<Bitmap>>();

        public MemoryCache() {
            super();
        }

        /**
         * Callers check contains first, because an id that was never put has no reference to
         * dereference.
         */
        public final synchronized Bitmap get(final String id) {
            return entries.get(id).get();
        }

        public final synchronized void put(final String id, final Bitmap bitmap) {
            entries.put(id, new SoftReference<Bitmap>(bitmap));
        }

        public final synchronized boolean contains(final String id) {
            return entries.containsKey(id);
        }
    }

    public static interface Callback {
        void onLoaded(BitmapDrawable drawable);
    }

    final class Request {
        final String path;
        final Callback callback;

        public Request(final String path, final Callback callback) {
            this.path = path;
            this.callback = callback;
        }
    }

    private static final String TAG = "com.mivorio.dev623845.app701875.ImageLoader";
    /**
     * Created with the constructing thread's looper, so every callback runs on the thread that
     * built this loader.
     */
    private final Handler handler = new Handler();
    private final Loader loader = new Loader();
    /**
     * FIFO of pending requests: load appends and nextRequest removes from the front. Both hold
     * this object's lock.
     */
    private final ArrayList<Request> queue;
    final Cache cache;
    /**
     * Weak, so queued work does not keep the Context alive; once it is collected, requests are
     * dropped without a callback.
     */
    private WeakReference<Context> contextRef = null;
    private Thread thread = new Thread(loader);

    private ImageLoader(final Cache cache, final Context context) {
        super();
        this.cache = cache;
        this.queue = new ArrayList<Request>();
        this.contextRef = new WeakReference<Context>(context);
    }

    public static ImageLoader create(Context context) {
        return new ImageLoader(new MemoryCache(), context);
    }

    /**
     * Returns a drawable at once on a cache hit; otherwise queues the request, returns null and
     * later delivers the result through the callback. Synchronized with nextRequest, so the queue
     * and the loader thread are seen the same on both threads.
     */
    public final synchronized BitmapDrawable load(final String path, final Callback callback) {
        if (cache.contains(path)) {
            final Bitmap bmpCached = cache.get(path);
            if (bmpCached != null) {
                // Found the cached bitmap, return it directly
                return new BitmapDrawable(bmpCached);
            }
        }

        // Need to load image in background
        final Request request = new Request(path, callback);
        queue.add(request);

        // Launch the loader; if it is still alive it will pick up the request.
        if (thread.getState() == Thread.State.NEW) {
            thread.start();
        } else if (thread.getState() == Thread.State.TERMINATED) {
            // A terminated Thread cannot be restarted, so a new one is built around the same
            // Loader.
            thread = new Thread(loader);
            thread.start();
        }

        return null;
    }

    /**
     * Takes the next request for the loader. When the queue is empty it leaves a fresh thread for
     * load to start, because the current one is about to end and would not see a later request.
     */
    private synchronized Request nextRequest() {
        if (queue.size() > 0) {
            return queue.remove(0);
        }
        thread = new Thread(loader);
        return null;
    }

    final class Loader implements Runnable {
        @Override
        public final void run() {
            synchronized (this) {
                while (true) {
                    // A null request means the queue was empty and nextRequest has already
                    // prepared a fresh thread, so this one just ends.
                    final Request request = nextRequest();
                    if (request == null) {
                        return;
                    }
                    // A path can be queued twice before its first decode finishes; the second
                    // request is answered from the cache instead of being decoded again.
                    if (cache.contains(request.path)) {
                        final Bitmap bmpCached = cache.get(request.path);
                        if (bmpCached != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (request.callback != null) {
                                        // The cache is read again on the handler thread, and if
                                        // the reference was cleared in between, no callback is
                                        // made.
                                        final Bitmap bmpCached = cache.get(request.path);
                                        if (bmpCached != null) {
                                            final BitmapDrawable drawable =
                                                new BitmapDrawable(bmpCached);
                                            request.callback.onLoaded(drawable);
                                        }
                                    }
                                }
                            });
                            continue;
                        }
                    }
                    Context context = null;
                    if (ImageLoader.this.contextRef != null) {
                        context = ImageLoader.this.contextRef.get();
                    }
                    if (context != null) {
                        InputStream loadStream = null;
                        AssetManager manager = context.getResources().getAssets();
                        try {
                            loadStream = manager.open(request.path);
                            try {
                                // When no maximum size is set yet, both bounds take the screen
                                // height; a height of 1920 gives a square 1920 by 1920 limit. A
                                // height of 0 leaves the bounds unchanged.
                                if (!BitmapDecoder.hasMaxSize()) {
                                    int screenHeight = ScreenUtils.getScreenHeight();
                                    if (screenHeight > 0) {
                                        BitmapDecoder.maxHeight = screenHeight;
                                        BitmapDecoder.maxWidth = screenHeight;
                                    }
                                }
                                final Bitmap bitmap = BitmapDecoder.decode(loadStream,
                                    BitmapDecoder.getMaxWidth(), BitmapDecoder.getMaxHeight());
                                if (bitmap != null) {
                                    // The bitmap is cached before the callback is posted, so a
                                    // load call made from inside that callback finds it.
                                    cache.put(request.path, bitmap);
                                    final BitmapDrawable drawable =
                                        new BitmapDrawable(context.getResources(), bitmap);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (request.callback != null) {
                                                request.callback.onLoaded(drawable);
                                            }
                                        }
                                    });
                                }
                            } finally {
                                // The stream is closed whether decoding succeeds or throws; an
                                // IOException from close is caught by the outer handler too.
                                loadStream.close();
                            }
                        } catch (IOException e) {
                            // An unreadable asset is skipped
                        }
                    }
                }
            }
        }
    }
}

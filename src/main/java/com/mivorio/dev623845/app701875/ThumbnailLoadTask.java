package com.mivorio.dev623845.app701875;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a loaded thumbnail into its view, unless the view has been bound to another path since.
 */
public class ThumbnailLoadTask implements ImageLoader.Callback {
    private final ImageView imageView;
    private final String path;

    public ThumbnailLoadTask(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }

    @Override
    public void onLoaded(BitmapDrawable drawable) {
        // The tag holds the path the view was last bound to. A recycled view with another tag
        // ignores this result, and the tag is cleared once the drawable is set.
        if (path.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}

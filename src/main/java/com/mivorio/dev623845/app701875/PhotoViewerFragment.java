/*
 * One page of the photo pager. newInstance puts the path, title, caption and caption state in the
 * arguments, and the loader in a plain field. onCreateView binds the texts, applies the stored
 * caption state without animation, and asks the loader for the photo. A drawable returned at once
 * is shown immediately, and the callback fills the view if the image comes later. onDestroyView
 * clears the view fields, so a late callback or a showCaption call made while the page has no view
 * only updates the arguments.
 */
package com.mivorio.dev623845.app701875;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the viewer: the full photo with its title and caption.
 */
public class PhotoViewerFragment extends Fragment {
    /**
     * The argument keys: the arguments outlive the view and the fragment instance, so every value
     * the page needs after recreation is kept under one of these keys.
     */
    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTION_VISIBLE = "caption_visible";

    /**
     * Not kept in the arguments; it is only present when the page was built through newInstance.
     */
    private ImageLoader imageLoader;
    private ImageView photoView;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String path, String title, String caption,
            boolean captionVisible, ImageLoader imageLoader) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
        fragment.setArguments(args);
        // Set on the field rather than in the Bundle, because a loader cannot go into the
        // arguments.
        fragment.imageLoader = imageLoader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        Bundle args = getArguments();
        photoView = (ImageView) view.findViewById(R.id.photo);
        captionView = (TextView) view.findViewById(R.id.photo_caption);
        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
        captionView.setText(args.getString(ARG_CAPTION));
        // No animation here, so a recreated or newly created page shows its caption state at once
        // instead of fading in.
        showCaption(args.getBoolean(ARG_CAPTION_VISIBLE), false);
        // A long press on the photo then opens a context menu for this page.
        registerForContextMenu(photoView);

        // A page restored by the pager's state has lost the loader it was handed.
        if (imageLoader == null) {
            imageLoader = ImageLoader.create(getActivity());
        }
        // The callback may run after onDestroyView, which is why it checks photoView instead of
        // capturing the local view.
        BitmapDrawable drawable = imageLoader.load(args.getString(ARG_PATH), new ImageLoader.Callback() {
            @Override
            public void onLoaded(BitmapDrawable loaded) {
                if (photoView != null) {
                    photoView.setImageDrawable(loaded);
                }
            }
        });
        // Only a non-null result is applied here; a null result leaves the image to the callback.
        if (drawable != null) {
            photoView.setImageDrawable(drawable);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets callbacks and showCaption tell that the page's view is gone and skip
        // touching it.
        photoView = null;
        captionView = null;
    }

    /**
     * Shows or hides the caption; the state is kept in the arguments, so a recreated page keeps it.
     */
    public void showCaption(boolean show, boolean animate) {
        // The state is written before the null check, so a call on a page without a view still
        // takes effect when its view is created.
        getArguments().putBoolean(ARG_CAPTION_VISIBLE, show);
        if (captionView == null) {
            return;
        }
        if (animate) {
            // Fades from 0 to 1 when showing the caption and from 1 to 0 when hiding it, over the
            // platform's short animation time.
            AlphaAnimation animation = new AlphaAnimation(show ? 0f : 1f, show ? 1f : 0f);
            animation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            captionView.startAnimation(animation);
        }
        // GONE rather than INVISIBLE, so a hidden caption takes up no room in the layout.
        captionView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}

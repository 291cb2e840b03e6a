package com.mivorio.dev623845.app701875;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Extension of RecyclerView that removes reference to its adapter when it is detached
 */
public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Runs after the base detach; passing true recycles the existing views along with dropping
        // the adapter.
        super.onDetachedFromWindow();
        /**
         * Drop the adapter and recycle the existing views
         */
        swapAdapter(null, true);
    }
}

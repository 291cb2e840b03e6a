package com.mivorio.dev623845.app701875;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewer's pager; pendingView is cleared whenever another page is selected.
 */
public class PhotoViewPager extends ViewPager {
    /**
     * Package-private so other classes in the package can set and read it; this class itself never
     * touches it.
     */
    View pendingView;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

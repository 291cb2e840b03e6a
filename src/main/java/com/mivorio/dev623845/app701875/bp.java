package com.mivorio.dev623845.app701875;

import android.util.DisplayMetrics;

/**
 * Display size for ImageLoader's decode limit.
 */
final class bp {

    private bp() {
    }

    /**
     * The display's longer side in px.
     */
    static int a() {
        DisplayMetrics metrics = MivorioApplication.getInstance().getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }
}

package com.mivorio.dev623845.app701875;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * The screen's width in portrait, that is its shorter side, in px.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Gives the shorter side in any orientation; for example, 470 by 320 gives 320.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The screen's height in portrait, that is its longer side, in px.
     */
    static int getScreenHeight() {
        // Uses the application instance, so it can only be called after
        // MivorioApplication.onCreate.
        DisplayMetrics metrics = MivorioApplication.getInstance().getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Columns are adjusted in landscape, where the screen is wider than its portrait width.
     */
    public static boolean shouldAdjustColumns(Context context) {
        // A square or undefined orientation counts as not landscape.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}

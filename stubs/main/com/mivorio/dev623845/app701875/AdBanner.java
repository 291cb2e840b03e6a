/*
 * Stand-in for the ad service's banner, which is not rebuilt here: it has the calls the app makes
 * and shows no ad.
 */
package com.mivorio.dev623845.app701875;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdBanner {

    private AdBanner() {
    }

    public static void addToLayout(Activity activity, LinearLayout layout) {
    }

    public static void load(Activity activity, LinearLayout layout) {
    }

    public static void load(Activity activity, LinearLayout layout, AdSettings.AdPlacement placement) {
    }

    public static void refresh() {
    }
}

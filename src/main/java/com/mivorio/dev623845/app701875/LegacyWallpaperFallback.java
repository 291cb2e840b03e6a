package com.mivorio.dev623845.app701875;

import android.app.Activity;
import android.content.Intent;

/**
 * Asks the package manager which wallpaper activities the device has.
 */
public final class LegacyWallpaperFallback {

    private LegacyWallpaperFallback() {
    }

    /**
     * True when at least one activity resolves the intent. It uses the application instance, so it
     * only works after MivorioApplication.onCreate.
     */
    private static boolean isHandled(Intent intent) {
        return !MivorioApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * True when some activity takes ACTION_ATTACH_DATA for images.
     */
    public static boolean hasAttachDataSupport() {
        return isHandled(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /**
     * True when the device has a wallpaper picker.
     */
    public static boolean isAvailable() {
        return isHandled(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    /**
     * Check isAvailable first; with no picker, startActivity throws.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}

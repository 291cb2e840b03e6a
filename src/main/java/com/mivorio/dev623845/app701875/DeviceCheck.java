package com.mivorio.dev623845.app701875;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class DeviceCheck {

    private DeviceCheck() {
    }

    /**
     * True when the device has no wallpaper or the user may not change it (API 24 and up).
     */
    public static boolean isWallpaperUnsupported() {
        // The API 24 check below is unavailable on older devices, so the wallpaper counts as
        // supported there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        // This needs MivorioApplication.onCreate to have run first, because getInstance() is null
        // before it.
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        return !wallpaperManager.isWallpaperSupported() || !wallpaperManager.isSetWallpaperAllowed();
    }

    /**
     * A chooser that shares the app's name and its store link as text.
     */
    public static Intent createShareIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // store_link is formatted with the package name.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + " "
                + context.getString(R.string.store_link, context.getPackageName()));
        return Intent.createChooser(intent, context.getString(R.string.share_using));
    }
}

package com.mivorio.dev623845.app701875;

import android.app.Activity;
import android.view.MenuItem;

public final class CategoryIdResolver {

    private CategoryIdResolver() {
    }

    /**
     * The activity's position in activity_000_classes, or -1 when it is not listed.
     */
    public static int resolve(Activity activity) {
        // Entries are class names relative to the app's package.
        String[] classes = activity.getResources().getStringArray(R.array.activity_000_classes);
        String name = activity.getClass().getName();
        for (int i = 0; i < classes.length; ++i) {
            // This compares the exact runtime class, so a subclass of a listed activity resolves
            // to -1.
            if (name.equals(activity.getPackageName() + "." + classes[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Up (android.R.id.home) closes the activity; other items are left to the caller.
     */
    public static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        return false;
    }
}

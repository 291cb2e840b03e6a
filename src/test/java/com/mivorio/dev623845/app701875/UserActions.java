package com.mivorio.dev623845.app701875;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

/**
 * What the tests do as a user would, and the waits that the app's background loads need.
 */
final class UserActions {
    static final String PHOTOS = "Gallery113421/gallery_701875_623845_113421/";

    private UserActions() {
    }

    /** Runs the main looper until done holds, while ImageLoader's thread works. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, so about 5 s, before the assert fails; each sleep lets
        // ImageLoader's thread post results, then idle runs them on the main looper.
        for (int i = 0; i < 500 && !done.getAsBoolean(); ++i) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Long-presses the view and picks the item with that title from the context menu it opens. */
    static void longPressAndChoose(View view, String title) {
        assertTrue(view.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the most recent dialog, which must be the AlertDialog the long press just opened.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); ++i) {
            // Matches the item's text exactly; the first match wins.
            if (title.equals(items.getItem(i).toString())) {
                list.performItemClick(items.getView(i, null, list), i, items.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Unwraps a chooser; gives null if it carries no EXTRA_INTENT.
     */
    static Intent chosen(Intent chooser) {
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static byte[] asset(String name) throws IOException {
        // Names are relative to the PHOTOS folder in the assets.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(PHOTOS + name)) {
            return in.readAllBytes();
        }
    }
}

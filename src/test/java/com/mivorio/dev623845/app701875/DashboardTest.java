/*
 * Robolectric tests of the launcher. They check that it shows one tile for its single gallery and
 * that tapping the tile starts that gallery. They also check that Share starts a chooser around
 * plain text with the app name and store link, and that the gallery screen has Up enabled and
 * closes itself when Up is selected.
 */
package com.mivorio.dev623845.app701875;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void startShowsOneTilePerGalleryAndTapOpensIt() {
        // setup drives the activity through create, start, resume and a first layout, so the grid
        // already has its children.
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        RecyclerView tiles = (RecyclerView) dashboard.findViewById(R.id.recycler);
        // activity_000_classes holds one entry here, so there is exactly one tile, and its text is
        // the manifest label of that gallery.
        assertEquals(1, tiles.getChildCount());
        assertEquals("Dinosaurs", ((TextView) tiles.getChildAt(0)).getText().toString());

        tiles.getChildAt(0).performClick();
        // The tap starts an explicit intent whose class is the entry's name placed after the
        // package name.
        assertEquals(Gallery113421.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareStartsChooserAroundAppText() {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        // A true result shows the Share item was consumed and not passed on to the base class.
        assertTrue(dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.share)));

        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text is the app name, a space, then the store link, which ends with the package id
        // formatted into it.
        assertTrue(text, text.startsWith("Photo Gallery ") && text.endsWith("id=" + dashboard.getPackageName()));
    }

    @Test
    public void upClosesTheIndex() {
        // The gallery is not the home screen, so initViews gave it the Up arrow.
        Gallery113421 index = Robolectric.buildActivity(Gallery113421.class).setup().get();
        ActionBar actionBar = index.getSupportActionBar();
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // CategoryIdResolver handles android.R.id.home by finishing the activity and returning
        // true.
        assertTrue(index.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(index.isFinishing());
    }
}

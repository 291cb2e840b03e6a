package com.mivorio.dev623845.app701875;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Starts the app in its host, Robolectric, the way a launcher does: the activity comes from the
 * manifest's MAIN/LAUNCHER filter. Prints what the screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws ClassNotFoundException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // If no activity has the launcher filter, get(0) throws; with several, the first one found
        // is started.
        String name = found.get(0).activityInfo.name;
        launcher.setClassName(found.get(0).activityInfo.packageName, name);
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher)
                .setup().get();
        System.out.println("Screen: " + activity.getTitle());
        RecyclerView tiles = (RecyclerView) activity.findViewById(R.id.recycler);
        // Counts only tiles the RecyclerView has laid out, not every adapter item; each must be a
        // TextView or the cast throws.
        for (int i = 0; i < tiles.getChildCount(); ++i) {
            System.out.println("  tile: " + ((TextView) tiles.getChildAt(i)).getText());
        }
    }
}

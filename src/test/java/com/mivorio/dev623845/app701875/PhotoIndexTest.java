/*
 * Robolectric tests of the photo index screen and the pieces it uses. They cover thumbnails loaded
 * in the background and served from the cache, a load requested just as the loader finishes, and
 * opening the viewer. They also cover setting a wallpaper with and without the storage permission,
 * the rationale dialog, the direct WallpaperManager path with its toast, sharing through the file
 * provider and what that provider serves. The last two tests check the grid's landscape span count
 * and that detaching the grid drops its adapter. Every test gets a freshly set up index activity
 * from the instance fields.
 */
package com.mivorio.dev623845.app701875;

import static com.mivorio.dev623845.app701875.UserActions.PHOTOS;
import static com.mivorio.dev623845.app701875.UserActions.asset;
import static com.mivorio.dev623845.app701875.UserActions.chosen;
import static com.mivorio.dev623845.app701875.UserActions.idleUntil;
import static com.mivorio.dev623845.app701875.UserActions.longPressAndChoose;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PhotoIndexTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * The content URI prefix of the app's asset provider; a photo's URI is this prefix followed by
     * PHOTOS and the file name.
     */
    private static final String PROVIDER = "content://com.mivorio.dev623845.app701875.provider.FileAssetProvider/";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for each test, so every test starts from its own freshly
     * set up index screen and grid.
     */
    private final Gallery113421 index = Robolectric.buildActivity(Gallery113421.class).setup().get();
    private final RecyclerView grid = (RecyclerView) index.findViewById(R.id.recycler);

    /**
     * Exports go into the "Dinosaur Wallpapers" folder under the public Pictures directory.
     */
    private static File wallpaperFile(String name) {
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Dinosaur Wallpapers"), name);
    }

    @Test
    public void gridShowsThumbnailsLoadedInTheBackgroundWithSpacing() throws Exception {
        assertEquals(3, grid.getChildCount());
        // The 4 dp decoration spacing in pixels, rounded the way the screen density gives it.
        int spacing = Math.round(4 * app.getResources().getDisplayMetrics().density);
        for (int i = 0; i < 3; ++i) {
            View tile = grid.getChildAt(i);
            ImageView thumbnail = (ImageView) tile.findViewById(R.id.thumbnail);
            // Thumbnails are decoded off the main thread, so the test idles until each one has
            // been delivered.
            idleUntil(() -> thumbnail.getDrawable() != null);
            assertEquals(160, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
            // ThumbnailLoadTask clears the path tag once it has placed the drawable, so a null tag
            // shows delivery happened.
            assertNull(thumbnail.getTag());
            Rect offsets = new Rect();
            grid.getLayoutManager().calculateItemDecorationsForChild(tile, offsets);
            // The same spacing on all four sides, as ItemSpacingDecoration sets it.
            assertEquals(new Rect(spacing, spacing, spacing, spacing), offsets);
        }

        // A second bind of the same path is served from the cache at once.
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(0);
        ImageView thumbnail = (ImageView) holder.itemView.findViewById(R.id.thumbnail);
        thumbnail.setImageDrawable(null);
        // Rebinding the same path must set the drawable during the bind itself, without idling; a
        // miss in the cache would leave it null here.
        grid.getAdapter().bindViewHolder(holder, 0);
        assertNotNull(thumbnail.getDrawable());
        assertNull(thumbnail.getTag());
    }

    /**
     * Repeated 200 times because the race only shows up on some runs.
     */
    @Test
    public void aThumbnailAskedForAsTheLoaderFinishesStillArrives() {
        // Each second load is asked for from the first one's callback, just as the loader thread
        // finds its queue empty; every one must still be delivered.
        for (int n = 0; n < 200; ++n) {
            ImageLoader loader = ImageLoader.create(app);
            boolean[] delivered = new boolean[1];
            loader.load(PHOTOS + "thumb_red.jpg",
                    first -> loader.load(PHOTOS + "thumb_green.jpg", second -> delivered[0] = true));
            // A five-second deadline per round, so a lost load fails the round instead of hanging.
            long end = System.currentTimeMillis() + 5000;
            while (!delivered[0] && System.currentTimeMillis() < end) {
                // Runs the main-thread callbacks that the loader posts.
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("load " + n, delivered[0]);
        }
    }

    @Test
    public void tapOpensTheViewerAtThatPhoto() {
        grid.getChildAt(2).performClick();
        Intent intent = shadowOf(index).getNextStartedActivity();
        assertEquals(Gallery113421_Content.class.getName(), intent.getComponent().getClassName());
        // The tapped grid position travels to the viewer as the "index_position" extra.
        assertEquals(2, intent.getIntExtra("index_position", -1));
    }

    @Test
    public void setAsWallpaperExportsThePhotoAndOffersAttachData() throws Exception {
        // With the write permission granted up front, the export happens immediately, without a
        // request.
        shadowOf(app).grantPermissions(WRITE);
        longPressAndChoose(grid.getChildAt(0), "Set as wallpaper");
        // The exported file is byte-for-byte the first photo.
        assertArrayEquals(asset("photo_red.jpg"), Files.readAllBytes(wallpaperFile("wallpaper.jpg").toPath()));
        Intent attach = chosen(shadowOf(index).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The attach intent points to a content URI, not a file path.
        assertEquals(ContentResolver.SCHEME_CONTENT, attach.getData().getScheme());

        longPressAndChoose(grid.getChildAt(0), "Set as wallpaper");
        // A second export does not overwrite the first; it goes to wallpaper1.jpg.
        assertArrayEquals(asset("photo_red.jpg"), Files.readAllBytes(wallpaperFile("wallpaper1.jpg").toPath()));
    }

    @Test
    public void setAsWallpaperWithoutPermissionRequestsItThenAppliesThatPhoto() throws Exception {
        longPressAndChoose(grid.getChildAt(1), "Set as wallpaper");
        // Without the permission, a request with code 2 is made and nothing is written yet.
        assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
        assertFalse(wallpaperFile("wallpaper.jpg").exists());

        // Granting code 2 exports the photo that was long-pressed, the green one at position 1.
        index.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(asset("photo_green.jpg"), Files.readAllBytes(wallpaperFile("wallpaper.jpg").toPath()));
    }

    @Test
    public void rationaleDialogOkRequestsPermission() {
        // With a rationale required, a dialog comes first and no request is made until OK is
        // pressed.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        longPressAndChoose(grid.getChildAt(0), "Set as wallpaper");
        assertNull(shadowOf(index).getLastRequestedPermission());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's posted work run before the request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutAnyWallpaperActivityTheWallpaperIsSetDirectly() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        // Robolectric then resolves only activities it knows about, so no wallpaper activity is
        // found and the wallpaper is set through WallpaperManager.
        shadowOf(app).checkActivities(true);
        longPressAndChoose(grid.getChildAt(2), "Set as wallpaper");
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // The system's broadcast of the change, which the host does not send by itself.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The toast appears only once the change broadcast arrives.
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

        // A change that the screen did not start shows no toast.
        int toasts = ShadowToast.shownToastCount();
        // A change made elsewhere, here set straight on WallpaperManager, must not produce a
        // toast.
        WallpaperManager.getInstance(app).setStream(new ByteArrayInputStream(asset("photo_red.jpg")));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void shareOffersTheAssetThroughTheProvider() {
        longPressAndChoose(grid.getChildAt(1), "Share");
        Intent send = chosen(shadowOf(index).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is the provider URI of the long-pressed asset.
        assertEquals(Uri.parse(PROVIDER + PHOTOS + "photo_green.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void providerServesAssetsToOtherApps() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        Uri photo = Uri.parse(PROVIDER + PHOTOS + "photo_blue.jpg");
        byte[] bytes = asset("photo_blue.jpg");
        // The provider gives the jpeg MIME type, along with size and display name columns for the
        // query.
        assertEquals("image/jpeg", resolver.getType(photo));
        try (Cursor cursor = resolver.query(photo, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(bytes.length, cursor.getLong(cursor.getColumnIndexOrThrow("_size")));
            assertEquals("photo_blue.jpg", cursor.getString(cursor.getColumnIndexOrThrow("_display_name")));
        }
        try (InputStream in = resolver.openInputStream(photo)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }

        // A path with no asset behind it is used to check how errors are reported.
        Uri missing = Uri.parse(PROVIDER + PHOTOS + "missing.jpg");
        FileNotFoundException error = assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(missing));
        // The error message is the unable_to_open_file string formatted with the URI.
        assertEquals(app.getString(R.string.unable_to_open_file, missing), error.getMessage());
        try (Cursor cursor = resolver.query(missing, null, null, null, null)) {
            // Querying a missing asset returns a cursor without a _size column rather than null.
            assertEquals(-1, cursor.getColumnIndex("_size"));
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void columnGridAddsSpansInLandscapeOnceLaidOut() {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        RecyclerView tiles = (RecyclerView) dashboard.findViewById(R.id.recycler);
        // Attached at zero width with 2 spans; after layout the 470 px wide landscape view, with
        // the 320 px portrait width as reference, gets 3 spans.
        assertEquals(3, ((GridLayoutManager) tiles.getLayoutManager()).getSpanCount());
    }

    @Test
    public void detachingRecyclerViewDropsItsAdapter() {
        ((ViewGroup) grid.getParent()).removeView(grid);
        // Removing the grid from its parent must leave it with no adapter.
        assertNull(grid.getAdapter());
    }
}

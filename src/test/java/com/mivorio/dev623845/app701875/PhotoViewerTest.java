/*
 * Robolectric tests of the photo viewer activity and its pager pages. They open the viewer at a
 * given position and check the page's text and the downsampled photo. They check that the captions
 * toggle reaches every live page, survives recreation, and is applied to a page as it comes into
 * view. Setting the wallpaper and sharing are exercised from both the options menu and the photo's
 * context menu, and a further test checks Glide's decode format. The helpers reach the pager's
 * live fragments through the activity's pagerAdapter.pageFragments.
 */
package com.mivorio.dev623845.app701875;

import static com.mivorio.dev623845.app701875.UserActions.asset;
import static com.mivorio.dev623845.app701875.UserActions.chosen;
import static com.mivorio.dev623845.app701875.UserActions.idleUntil;
import static com.mivorio.dev623845.app701875.UserActions.longPressAndChoose;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens the viewer with "index_position" set, run through setup so pages exist.
     */
    private static ActivityController<Gallery113421_Content> open(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery113421_Content.class)
                .putExtra("index_position", position);
        return Robolectric.buildActivity(Gallery113421_Content.class, intent).setup();
    }

    private static View page(Gallery113421_Content viewer, int position) {
        // The page at that position, taken from the adapter's list of page fragments, and then its
        // view.
        return viewer.pagerAdapter.pageFragments.get(position).get().getView();
    }

    private static int captionVisibility(Gallery113421_Content viewer, int position) {
        return page(viewer, position).findViewById(R.id.photo_caption).getVisibility();
    }

    /**
     * Reads an exported wallpaper from the "Dinosaur Wallpapers" folder under the public Pictures
     * directory.
     */
    private static byte[] exported(String name) throws Exception {
        return Files.readAllBytes(new File(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Dinosaur Wallpapers"), name).toPath());
    }

    @Test
    public void opensAtTheGivenPhotoWithTitleCaptionAndFullImage() throws Exception {
        Gallery113421_Content viewer = open(1).get();
        // The pager opens at the position passed in the extra.
        assertEquals(1, viewer.pager.getCurrentItem());
        View page = page(viewer, 1);
        assertEquals("Green", ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
        assertEquals("A plain green placeholder photo.",
                ((TextView) page.findViewById(R.id.photo_caption)).getText().toString());
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        idleUntil(() -> photo.getDrawable() != null);
        // The 640 px photo, halved to fit the 470 px long side of the host's display.
        assertEquals(320, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        Gallery113421_Content plain = Robolectric.buildActivity(Gallery113421_Content.class).setup().get();
        // Without the extra the viewer opens at the first photo.
        assertEquals(0, plain.pager.getCurrentItem());
    }

    @Test
    public void captionsToggleOnEveryLivePageAndSurviveRecreation() {
        ActivityController<Gallery113421_Content> controller = open(1);
        Gallery113421_Content viewer = controller.get();
        // Returns true, and hides the caption on every live page: with position 1 current, pages
        // 0, 1 and 2 all exist.
        assertTrue(viewer.onOptionsItemSelected(new RoboMenuItem(R.id.captions)));
        for (int i = 0; i < 3; ++i) {
            assertEquals(View.GONE, captionVisibility(viewer, i));
        }
        // A second toggle shows the captions again.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        assertEquals(View.VISIBLE, captionVisibility(viewer, 0));
        assertEquals(View.VISIBLE, captionVisibility(viewer, 1));

        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        // After recreation the hidden state is still applied, because each page keeps it in its
        // arguments.
        viewer = controller.recreate().get();
        assertEquals(View.GONE, captionVisibility(viewer, 1));

        // A page that comes into view takes the current state.
        ((PhotoViewerFragment) viewer.pagerAdapter.pageFragments.get(2).get()).showCaption(true, false);
        viewer.pager.setCurrentItem(2);
        // Selecting page 2 applies the viewer's state to it, so the caption is hidden again.
        assertEquals(View.GONE, captionVisibility(viewer, 2));
    }

    @Test
    public void setAsWallpaperFromMenuAndContextMenu() throws Exception {
        Gallery113421_Content viewer = open(2).get();
        // The menu item asks for the storage permission first, with request code 2.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
        viewer.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Once the permission is granted, the current photo, the blue one at position 2, is
        // exported.
        assertArrayEquals(asset("photo_blue.jpg"), exported("wallpaper.jpg"));
        Intent attach = chosen(shadowOf(viewer).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission now held, the context menu exports at once, to wallpaper1.jpg.
        longPressAndChoose(page(viewer, 2).findViewById(R.id.photo), "Set as wallpaper");
        assertArrayEquals(asset("photo_blue.jpg"), exported("wallpaper1.jpg"));
        assertEquals(Intent.ACTION_ATTACH_DATA, chosen(shadowOf(viewer).getNextStartedActivity()).getAction());
    }

    @Test
    public void shareFromMenuAndContextMenuSendsAFileProviderCopy() throws Exception {
        Gallery113421_Content viewer = open(0).get();
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        Intent fromMenu = chosen(shadowOf(viewer).getNextStartedActivity());
        longPressAndChoose(page(viewer, 0).findViewById(R.id.photo), "Share");
        Intent fromContextMenu = chosen(shadowOf(viewer).getNextStartedActivity());

        for (Intent send : new Intent[] {fromMenu, fromContextMenu}) {
            assertEquals(Intent.ACTION_SEND, send.getAction());
            // The share intent grants the receiver read access to the URI.
            assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The shared file comes from the app's own provider authority, not the asset provider.
            assertEquals("com.mivorio.dev623845.app701875.provider", stream.getAuthority());
            try (InputStream in = app.getContentResolver().openInputStream(stream)) {
                // The copy behind the URI is byte-identical to the red photo at position 0.
                assertArrayEquals(asset("photo_red.jpg"), in.readAllBytes());
            }
        }

        // A files dir that can't take the copy: Share from the menu starts nothing.
        File files = viewer.getFilesDir();
        for (File copy : files.listFiles()) {
            copy.delete();
        }
        // Turning the files directory into a plain file makes any copy into it fail.
        assertTrue(files.delete() && files.createNewFile());
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        // When the copy fails, no activity is started.
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void glideStartsWithTheManifestsConfiguration() throws Exception {
        // Read through reflection because the field is private; it holds the format Glide was set
        // up with from the manifest's configuration.
        Field decodeFormat = Glide.class.getDeclaredField("decodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.get(Glide.get(app)));
    }
}

/*
 * Host stand-in for the tests: Robolectric 4.18.1's wallpaper shadow names this class, which the
 * SDK 35 android-all jar lacks. An empty class lets WallpaperManager load under Robolectric.
 */
package android.app.wallpaper;

public class WallpaperDescription {
}

/*
 * Shows a fixed set of photos packaged in the app's assets as swipeable pages, and lets the user
 * toggle captions, share the current photo or set it as wallpaper. File names, titles and captions
 * come from three parallel string arrays indexed by page position. PhotoPagerAdapter builds a
 * PhotoViewerFragment per position and keeps weak references so the caption toggle can reach pages
 * that are still alive. Wallpaper requests pass through requestStoragePermission, whose result
 * returns under request code 2, before setAsWallpaper copies the asset to public storage and hands
 * it to a chooser. captionsVisible is shared by every page update and survives recreation under
 * "CaptionState".
 */
package com.mivorio.dev623845.app701875;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery113421_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;
	int currentIndex = -1;
	/**
	 * When true, onCreate opens the page given by the launching intent's "index_position" extra
	 * instead of page 0.
	 */
	private boolean useIntentIndex = true;
	/**
	 * Evaluated once per instance; it gates the context menu entry, the options menu item and both
	 * routes inside setAsWallpaper.
	 */
	private boolean wallpaperEnabled = !DeviceCheck.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;
	/**
	 * Registered for ACTION_WALLPAPER_CHANGED in onCreate and unregistered in onDestroy, so it
	 * lives exactly as long as the activity.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Set just before a direct WallpaperManager.setStream call and cleared on failure, so only
	 * wallpaper changes made by this screen produce the success toast.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Overwritten in onCreate and onRestoreInstanceState and flipped by the captions menu item;
	 * getItem reads it when building each new page.
	 */
	private boolean captionsVisible = captionsEnabled;
	private ImageLoader imageLoader = null;
	/**
	 * Set to 2 so the rationale dialog's delayed request uses the same code that
	 * onRequestPermissionsResult handles.
	 */
	private int permissionRequestCode;
	private static MivorioActivity.AppSettings sharedSettings = new AppSettings();

	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Changes made by other apps also deliver this broadcast; with the flag false they are
			// ignored.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Position to the fragment last instantiated there; weak so the map does not keep
		 * destroyed pages in memory.
		 */
		Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final Fragment getItem(int position) {
			Fragment result = null;
			Resources res = getResources();
			if (res != null) {
				String files [] = res.getStringArray(R.array.Gallery113421_photo_files);
				String titles [] = res.getStringArray(R.array.Gallery113421_photo_titles);
				String captions [] = res.getStringArray(R.array.Gallery113421_photo_captions);
				if (files != null && titles != null && captions != null) {
					// The three arrays are indexed by the same position, so titles and captions
					// need at least as many entries as files; captionsVisible decides the new
					// page's initial caption state.
					result = PhotoViewerFragment.newInstance("Gallery113421/gallery_701875_623845_113421/" + files[position], titles[position], captions[position], captionsVisible, imageLoader);
				}
			}
			return result;
		}

		@Override
		public final int getCount() {
			Resources res = getResources();
			String files [] = res.getStringArray(R.array.Gallery113421_photo_files);
			// Page count follows the files array alone; titles and captions are not consulted.
			return files.length;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			WeakReference<Fragment> weakFragment = pageFragments.get(position);
			if (weakFragment != null) {
				// The reference is cleared but the map entry stays until instantiateItem replaces
				// it for the same position.
				weakFragment.clear();
			}
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// The state adapter returns the already attached fragment for this position when one
			// exists, and otherwise builds one through getItem; updateFragmentState relies on this
			// to fetch live pages.
			Object result = super.instantiateItem(container, position);
			if (result != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) result;
				WeakReference<Fragment> weakFragment = pageFragments.get(position);
				if (weakFragment != null) {
					weakFragment.clear();
				}
				pageFragments.put(position, new WeakReference<Fragment>(fragment));
			}
			return result;
		}
	}

	private Uri exportImageUri(int index, boolean isWallpaper) {
		Uri result = null;
		String imagePath = getImagePath(index);
		if (imagePath != "") {
			Uri path = Uri.parse(imagePath);
			if (path != null) {
				String pathSegment = path.getLastPathSegment();
				// The extension keeps its dot and starts at the last dot, so "a.b.jpg" gives
				// ".jpg".
				String extension = pathSegment.substring(pathSegment.lastIndexOf("."));
				// Prepare our destination file name under /Pictures.
				if (isWallpaper) {
					if (pathSegment != null && !"".equals(pathSegment)) {
						extension = pathSegment.substring(pathSegment.lastIndexOf("."));
						pathSegment = "wallpaper";
					}
					else {
						pathSegment = "wallpaper";
						extension = ".jpg";
					}
				} else if (pathSegment == null || "".equals(pathSegment)) {
					pathSegment = "image";
					extension = ".jpg";
				}
				File pictures = null;
				// The public-directory API exists from Froyo on; older devices get the same folder
				// built by hand from the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Dinosaur Wallpapers");
				}
				else {
					pictures = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Dinosaur Wallpapers");
				}
				Uri exportUri = null;
				File exportFile = null;
				if (!pictures.exists()) {
					pictures.mkdirs();
				}
				String base = pictures.getAbsolutePath();
				String destFileName = null;
				if (base != null) {
					// Avoid overwriting existing files.
					destFileName = uniqueFileName(base, pathSegment, extension);
				}
				if (destFileName != null) {
					exportUri = Uri.parse(destFileName);
					if (exportUri != null) {
						exportFile = new File(exportUri.getPath());
					}
				}
				if (exportFile != null) {
					try {
						AssetFileDescriptor aFd = getResources().getAssets().openFd(imagePath);
						copyStream(aFd, exportFile);
						// Asks the media scanner to index the new file, so it appears in galleries
						// and in the MediaStore rows that setAsWallpaper queries.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportUri);
						sendBroadcast(intent);
					} catch (IOException ioex) {
						ioex.printStackTrace();
						// A partial copy is removed, so the caller finds no file and offers nothing.
						exportFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				result = exportUri;
			}
		}
		return result;
	}

	private static String uniqueFileName(String dirPath, String fileName, String extension) {
		String baseFileName = fileName;
		String finalPath = "";
		StringBuilder builder = new StringBuilder();
		builder.append(baseFileName);
		builder.append(extension);
		String name = builder.toString();
		File currentFile = new File(dirPath, name);
		finalPath = name;
		int index = 0;
		while (currentFile.exists()) {
			builder = new StringBuilder();
			builder.append(baseFileName);
			builder.append(++index);
			builder.append(extension);
			fileName = builder.toString();
			finalPath = fileName;
			currentFile = new File(dirPath, fileName);
		}
		builder = new StringBuilder();
		builder.append("file://");
		builder.append(dirPath);
		builder.append(File.separator);
		builder.append(finalPath);
		return builder.toString();
	}

	/**
	 * Out-of-range indices are ignored, which lets the scroll callback pass position + 1 at the
	 * last page.
	 */
	private void updateFragmentState(int index, boolean displayCaption, boolean animate) {
		if (index >= 0 && index < pagerAdapter.getCount()) {
			// instantiateItem here fetches the attached fragment rather than adding a new page, as
			// noted at the adapter.
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
			if (fragment != null) {
				fragment.showCaption(displayCaption, animate);
			}
		}
	}

	/**
	 * Copies in 8 KB chunks, closing the input stream before the output stream; errors are printed
	 * and rethrown so exportImageUri can delete the partial file and show its toast.
	 */
	private static void copyStream(AssetFileDescriptor aFd, File outFile) throws IOException {
		InputStream inStream = null;
		OutputStream outStream = null;
		try {
			byte[] buffer = new byte[8192];
			inStream = new BufferedInputStream(aFd.createInputStream());
			outStream = new BufferedOutputStream(new FileOutputStream(outFile));
			int bufferedCount = -1;
			while ((bufferedCount = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, bufferedCount);
			}
		} catch (IOException ioex) {
			ioex.printStackTrace();
			throw ioex;
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException ioex) {
				ioex.printStackTrace();
				throw ioex;
			}
		}
	}

	/**
	 * Copies the asset into the app's private files folder under a name made of the current
	 * milliseconds plus the original extension, such as 123456.jpg, then attaches a provider Uri
	 * with read permission. It returns null when sharing is off, the path is empty or any step
	 * throws.
	 */
	private Intent createShareIntent(int index) {
		Intent intent = null;
		if (shareEnabled) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			String path = getImagePath(index);
			if (path != "") {
				String pathSegment = path.substring(path.lastIndexOf("."));
				String curTime = String.valueOf(System.currentTimeMillis());
				StringBuilder builder = new StringBuilder();
				builder.append(curTime);
				builder.append(pathSegment);
				String fileName = builder.toString();
				File fileToShare = new File(getFilesDir(), fileName);
				try {
					int numRead = 0;
					InputStream inStream = getAssets().open(path);
					byte[] buf = new byte[1024];
					FileOutputStream fos = new FileOutputStream(fileToShare);
					// The loop ends when read returns 0 or -1.
					while ((numRead = inStream.read(buf, 0, buf.length)) > 0) {
						fos.write(buf, 0, numRead);
					}
					fos.close();
					inStream.close();
					StringBuilder strbuilder = new StringBuilder();
					strbuilder.append(getPackageName());
					strbuilder.append(".provider");
					// The authority is the package name plus ".provider"; the resulting content
					// Uri is what the receiving app reads.
					Uri fileToShareUri = FileProviderWrapper.getUriForFile(getApplicationContext(), strbuilder.toString(), fileToShare);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(Intent.EXTRA_STREAM, fileToShareUri);
				} catch (Exception ex) {
					intent = null;
				}
			} else {
				intent = null;
			}
		}
		return intent;
	}

	private Intent createShareChooser(int index) {
		Intent chooser = null;
		if (shareEnabled) {
			// A null share intent yields a null chooser, and callers then start nothing.
			Intent shareIntent = createShareIntent(index);
			if (shareIntent != null) {
				chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		return chooser;
	}

	/**
	 * Returns the asset-relative path for index, or an empty string when the index is out of range
	 * or its array entry is empty; callers treat the empty string as no image.
	 */
	private String getImagePath(int index) {
		Resources res = getResources();
		// Must match actual packaged locations in assets folder.
		String path_base = "Gallery113421/gallery_701875_623845_113421/";
		String files [] = res.getStringArray(R.array.Gallery113421_photo_files);
		String imagePath = "";
		if (index >= 0 && index < files.length) {
			if (!"".equals(files[index])) {
				imagePath = path_base + files[index];
			}
		}
		return imagePath;
	}

	/**
	 * Takes one of two routes. Before Gingerbread without attach-data support, it streams the
	 * asset straight into WallpaperManager. Otherwise it exports a copy, finds or creates its
	 * MediaStore row and offers an ACTION_ATTACH_DATA chooser so the user picks the app that
	 * applies it.
	 */
	private void setAsWallpaper(int index) {
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !LegacyWallpaperFallback.hasAttachDataSupport()) {
				String imagePath = getImagePath(index);
				if (imagePath != "") {
					try {
						// Raised before setStream so the wallpaper-changed broadcast caused by
						// that call finds it set and shows the success toast.
						wallpaperPending = true;
						AssetManager assetManager = getResources().getAssets();
						InputStream inStream = assetManager.open(imagePath);
						WallpaperManager.getInstance(this).setStream(inStream);
						inStream.close();
					} catch (IOException ioex) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (wallpaperEnabled) {
				String imagePath = getImagePath(index);
				if (imagePath != "") {
					// wallpaperEnabled is true on this route, so the copy gets a wallpaper-based
					// file name.
					Uri wallpaperUri = exportImageUri(index, wallpaperEnabled);
					File wallpaperFile = new File(wallpaperUri.getPath());
					String wallpaperPath = wallpaperFile.getAbsolutePath();
					ContentResolver cr = getContentResolver();
					Uri contentUri = null;
					// Looks up an existing MediaStore row by the copy's file path so repeated
					// exports reuse it rather than adding duplicates.
					Cursor contentCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[] {
							wallpaperPath
					}, null);
					if (contentCursor != null && contentCursor.moveToFirst()) {
						int id = contentCursor.getInt(contentCursor.getColumnIndex(MediaStore.MediaColumns._ID));
						contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					}
					else if (wallpaperFile.exists()) {
						ContentValues value = new ContentValues();
						value.put(MediaStore.Images.Media.DATA, wallpaperPath);
						contentUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);
					}
					if (contentCursor != null) {
						contentCursor.close();
					}
					if (contentUri != null) {
						Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
						wallpaperIntent.setDataAndType(contentUri, "image/*");
						wallpaperIntent.putExtra("mimeType", "image/*");
						// The receiving app gets temporary read and write access to the content
						// Uri through these flags.
						wallpaperIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
						Intent wallpaperChooser = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
						wallpaperChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							startActivity(wallpaperChooser);
						} catch (ActivityNotFoundException notFoundEx) {
							// If no activity handles the chooser, the legacy launcher is used when
							// available, and the asset is otherwise streamed directly into
							// WallpaperManager.
							if (LegacyWallpaperFallback.isAvailable()) {
								LegacyWallpaperFallback.launch(this);
							}
							else {
								// No chooser available: set the wallpaper directly.
								try {
									if (imagePath != "") {
										try {
											wallpaperPending = true;
											InputStream inStream = getResources().getAssets().open(imagePath);
											WallpaperManager.getInstance(this).setStream(inStream);
											inStream.close();
										} catch (IOException ioex) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException npex) {
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * If write permission is already granted, the current page goes straight to setAsWallpaper.
	 * Otherwise the platform decides whether a rationale dialog comes first. Either path requests
	 * under code 2 and continues in onRequestPermissionsResult.
	 */
	private void requestStoragePermission() {
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String permissionReason = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// Only the positive button sends the request; cancel or dismissal
							// leaves the wallpaper unset.
							ActivityCompat.requestPermissions(Gallery113421_Content.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							break;
						default:
							break;
						}
					}
				};
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setMessage(permissionReason).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener).create().show();
			} else {
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		} else {
			setAsWallpaper(pager.getCurrentItem());
		}
	}

	@Override
	public final int getThemeResId() {
		// Swaps the two unpinned detail styles for their pinned counterparts; any other theme
		// passes through unchanged.
		int result = super.getThemeResId();
		if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			result = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
			result = R.style.DetailOverrides_PinnedNoImage;
		}
		return result;
	}

	@Override
	protected final boolean isDetailActivity() {
		return true;
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.photo_main);
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Gallery113421_activity_title);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Saved so a recreated activity keeps the user's caption toggle.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		if (savedState != null) {
			// Read before super so the value is in place when restored fragments are rebuilt; a
			// missing key gives true.
			captionsVisible = savedState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedState);
	}

	@Override
	protected final String getActivityType() {
		return "Photo";
	}

	@Override
	public final void reloadAds() {
		super.reloadAds();
		AdBanner.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.AdPlacement.CONTENT);
	}
	
	@Override
	protected final boolean shouldShowAds() {
		return sharedSettings.check(this, "none");
	}

	@Override
	public final String[] getActivityClasses() {
		Resources r = getResources();
		return r.getStringArray(R.array.activity_000_classes);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Caption state and imageLoader are set before the adapter exists because getItem passes
		// both into each new page.
		initViews();
		if (savedInstanceState != null) {
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		else {
			captionsVisible = captionsEnabled;
		}
		imageLoader = ImageLoader.create(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager) findViewById(R.id.pager);
		// 16 dp converted to pixels for the current display, used as the gap between neighbouring
		// pages.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		if (useIntentIndex) {
			Bundle extras = getIntent().getExtras();
			int pageIndex = -1;
			if (extras != null) {
				pageIndex = extras.getInt("index_position", -1);
			}
			// -1 means the extra was absent, so the pager stays on its first page.
			if (pageIndex != -1) {
				pager.setCurrentItem(pageIndex, false);
			}
		}
		AdBanner.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.AdPlacement.CONTENT);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			// Items are told apart by group id alone, since every item id is 0: group 1 is
			// wallpaper and group 3 is share, as dispatched in onContextItemSelected.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		boolean returnValue = false;
		int position = pager.getCurrentItem();
		if (position != -1) {
			switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					requestStoragePermission();
				}
				break;
			case 2:
				break;
			case 3:
				if (shareEnabled) {
					Intent chooser = createShareChooser(position);
					if (chooser != null) {
						startActivity(chooser);
					}
				}
				break;
			default:
				// Unknown groups go to the superclass without setting returnValue to true.
				return super.onContextItemSelected(item);
			}
			returnValue = true;
		}
		else {
			returnValue = super.onContextItemSelected(item);
		}
		return returnValue;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 2:
			// Only the first result is checked because exactly one permission is requested under
			// this code.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsWallpaper(pager.getCurrentItem());
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; the receiver would otherwise outlive the activity.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		// Captions and wallpaper items come from the menu resource and are removed when disabled;
		// share is added in code and kept visible on the action bar.
		if (menu != null) {
			if (!captionsEnabled) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			MenuItem shareBtn = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (shareBtn != null) {
				shareBtn.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareBtn.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.captions:
			// The current page animates its change, other live pages reached through the weak
			// references switch without animation, and pages built later read captionsVisible in
			// getItem.
			captionsVisible = !captionsVisible;
			int curPosition = pager.getCurrentItem();
			updateFragmentState(curPosition, captionsVisible, true);
			for (int i = 0; i < pagerAdapter.getCount(); ++i) {
				Fragment pageFragment = null;
				WeakReference<Fragment> weakFragment = pagerAdapter.pageFragments.get(i);
				if (weakFragment != null) {
					pageFragment = weakFragment.get();
				}
				PhotoViewerFragment fragment = (PhotoViewerFragment) pageFragment;
				if (i != curPosition && fragment != null) {
					fragment.showCaption(captionsVisible, false);
				}
			}
			break;
		case R.id.set_as_wallpaper:
			requestStoragePermission();
			break;
		case R.id.share:
			// createShareChooser returns null when the copy fails, and then nothing is started.
			Intent shareChooser = createShareChooser(pager.getCurrentItem());
			if (shareChooser != null) {
				startActivity(shareChooser);
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// During a drag both the current page and the one sliding in are visible, so both are
		// synced without animation.
		updateFragmentState(position, captionsVisible, false);
		updateFragmentState(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageSelected(int position) {
		pager.pendingView = null;
		// A settled page is synced once more so its caption state matches captionsVisible.
		updateFragmentState(position, captionsVisible, false);
	}
}

/*
 * Shows the app's bundled asset photos as a grid of thumbnails and lets the user open one, set one
 * as wallpaper or share one. A tap passes the item's position to a content activity. A long press
 * builds a context menu whose item id is the adapter position and whose group id is the action.
 * Setting a wallpaper first needs storage permission, then copies the asset into the public
 * Pictures folder, finds or creates its MediaStore row and offers an ATTACH_DATA chooser. It falls
 * back to WallpaperManager.setStream, with wallpaperSetPending telling the wallpaper-changed
 * receiver (registered in onCreate, unregistered in onDestroy) to confirm success.
 */
package com.mivorio.dev623845.app701875;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery113421 extends MivorioActivity implements ItemClickListener {
	
	// App settings
	//
	private static boolean shareEnabled = true;
	/**
	 * Evaluated once when the class loads and shared by every instance; it gates the context menu
	 * entry, the context menu listener and applyAsWallpaper.
	 */
	private static boolean wallpaperEnabled = !DeviceCheck.isWallpaperUnsupported();
	/**
	 * Shared ad policy; shouldShowAds asks it with the key "none".
	 */
	private static MivorioActivity.AppSettings adPolicy = new MivorioActivity.AppSettings();
	
	/**
	 * -1 means not yet resolved; onCreate resolves it only while it is still -1.
	 */
	int categoryId = -1;
	private int lastIndex = -1;
	/**
	 * Set just before a direct setStream call and cleared by an IOException or by
	 * WallpaperReceiver, so the success toast appears only for a change that arrives while this is
	 * set.
	 */
	private boolean wallpaperSetPending = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it listens for the activity's whole
	 * lifetime.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	PhotoAdapter adapter;
	
	private Uri copyAssetToPictures(int position, boolean asWallpaper) {
		String path = getPhotoPath(position);
		
		if (path != "") {
			Uri assetUri = Uri.parse(path);
			File targetFile = null;
			Uri targetUri = null;
			
			if (assetUri != null) {
				String baseName = assetUri.getLastPathSegment();
				// The extension keeps its dot, e.g. "rex.png" gives ".png".
				String ext = baseName.substring(baseName.lastIndexOf("."));
				
				if (asWallpaper) {
					if (baseName != null && !"".equals(baseName)) {
						ext = baseName.substring(baseName.lastIndexOf("."));
						baseName = "wallpaper";
					}
					else {
						baseName = "wallpaper";
						ext = ".jpg";
					}
				}
				else if (baseName == null || "".equals(baseName)) {
					baseName = "image";
					ext = ".jpg";
				}
				
				File destPath = null;
				
				// FROYO and later get the public Pictures directory from the API; older builds
				// build the same path from the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					destPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Dinosaur Wallpapers");
				else
					destPath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Dinosaur Wallpapers");
				
				// The folder must exist before buildUniqueFileUri checks names and copyAsset opens
				// a stream in it.
				if (!destPath.exists())
					destPath.mkdirs();
				
				String saveUri = destPath.getAbsolutePath();
				
				if (saveUri != null) {
					saveUri = buildUniqueFileUri(saveUri, baseName, ext);
				
					if (saveUri != null) {
						targetUri = Uri.parse(saveUri);
						
						if (targetUri != null)
							targetFile = new File(targetUri.getPath());
					}
				}
				
				if (targetFile != null) {
					try {
						// Any IOException from opening, reading or writing lands in the catch
						// below.
						AssetFileDescriptor assetFd = getResources().getAssets().openFd(path);
						copyAsset(assetFd, targetFile);
						// The scan runs asynchronously, so applyAsWallpaper's query may still miss
						// the row and then inserts one itself.
						Intent fileScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri);
						sendBroadcast(fileScanIntent);
					}
					catch (IOException e) {
						e.printStackTrace();
						// A partial copy is removed, so the caller finds no file and offers nothing.
						targetFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			
			return targetUri;
		}
		else
			return null;
	}
	
	private static String buildUniqueFileUri(String basePath, String baseName, String ext) {
		String name = baseName + ext;
		File fileInfo = new File(basePath, name);
		int index = 0;
		
		while (fileInfo.exists()) {
			index++;
			name = baseName + index + ext;
			fileInfo = new File(basePath, name);
		}
		
		return "file://" + basePath + File.separator + name;
	}
	
	/**
	 * Streams the asset into targetFile through an 8 KB buffer, logging and rethrowing any
	 * IOException and closing both streams in finally.
	 */
	private static void copyAsset(AssetFileDescriptor assetFd, File targetFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		
		try {
			byte[] buffer = new byte[8192];
			int bytesRead;
			
			in = new BufferedInputStream(assetFd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(targetFile));
			
			// read returns -1 at the end, and only the bytesRead bytes actually filled are written
			// on each pass.
			while ((bytesRead = in.read(buffer)) != -1)
				out.write(buffer, 0, bytesRead);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}	
	
	/**
	 * Maps a position to its asset path inside the gallery folder, or "" when that entry is blank;
	 * position must lie within the photo_files array, whose order must match the adapter's
	 * photo_index_files array.
	 */
	private String getPhotoPath(int position) {
		String[] photoFileNames = getResources().getStringArray(R.array.Gallery113421_photo_files);
		return !"".equals(photoFileNames[position]) ? "Gallery113421/gallery_701875_623845_113421/" + photoFileNames[position] : "";
	}
	
	/**
	 * Set to 2 before each wallpaper permission request; the rationale dialog's OK button reads
	 * it.
	 */
	int permissionRequestCode;
	/**
	 * Remembers which item to apply once onRequestPermissionsResult reports a grant.
	 */
	private int pendingMenuPosition;
	
	/**
	 * Sets the photo at position as wallpaper, by chooser where ATTACH_DATA is usable and by
	 * WallpaperManager.setStream otherwise.
	 */
	private void applyAsWallpaper(int position) {
		if (!wallpaperEnabled)
			return;
		
		// GINGERBREAD and later, or a fallback that reports attach-data support, take the chooser
		// route; anything else goes straight to setStream.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || LegacyWallpaperFallback.hasAttachDataSupport()) {
			if (wallpaperEnabled) {
				String path = getPhotoPath(position);
				
				if (path != "") {
					Uri wallpaperUri = copyAssetToPictures(position, wallpaperEnabled);
					File imageFile = new File(wallpaperUri.getPath());
					String absPath = imageFile.getAbsolutePath();
					
					// DO NOT ATTEMPT TO SET WALLPAPER FROM FILE URI, INSTEAD SEND ATTACH_DATA EVENT
					//
					Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { absPath }, null);
					Uri imageUri = null;
					
					if (imageCursor != null && imageCursor.moveToFirst()) {
						int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.MediaColumns._ID));
						Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						imageUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
					}
					else if (imageFile.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, absPath);
						imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					
					if (imageCursor != null)
						imageCursor.close();
					
					if (imageUri != null) {
						// ATTACH_DATA lets the user pick the app that applies the image, and the
						// grant flags let that app open the content Uri.
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(imageUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						
						Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						try {
							startActivity(chooser);
						}
						catch (android.content.ActivityNotFoundException e) {
							if (LegacyWallpaperFallback.isAvailable()) {
								LegacyWallpaperFallback.launch(this);
							}
							else {
								try
								{
									if (path != "") {
										try {
											// Set before setStream so the wallpaper-changed
											// broadcast that follows is recognised by the
											// receiver.
											wallpaperSetPending = true;
											InputStream inStream = getResources().getAssets().open(path);
											WallpaperManager.getInstance(this).setStream(inStream);
											inStream.close();
										}
										catch (IOException e2) {
											wallpaperSetPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								}
								catch (NullPointerException e3)
								{
								}
							}
						}
					}
				}
			}
		}
		else {
			// Builds without attach-data support set the asset stream directly.
			String path = getPhotoPath(position);
			
			if (path != "") {
				try {
					wallpaperSetPending = true;
					InputStream inStream = getResources().getAssets().open(path);
					WallpaperManager.getInstance(this).setStream(inStream);
					inStream.close();
				}
				catch (IOException e) {
					wallpaperSetPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	@Override
	public void onItemClick(int position) {
		try
		{
			Class<?> contentClass = Class.forName("com.mivorio.dev623845.app701875.Gallery113421_Content");
			Intent intent = new Intent(this, contentClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);
			ActivityLauncher.start(this, intent);
		}
		catch (ClassNotFoundException e) {
		}
	}
	
	@Override
	protected boolean isHomeActivity() {
		return false;
	}
	
	@Override
	public String[] getActivityClasses() {
		// Class names are read from a resource array.
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected String getActivityType() {
		return "Photo Index";
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.Gallery113421_activity_title);
	}

	@Override
	protected boolean shouldShowAds() {
		return adPolicy.check(this, "none");
	}
	
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.photo_index_main);
	}
	
	@Override
	public void reloadAds() {
		super.reloadAds();
		// After the base reload, the banner is loaded again into contentAdLayout.
		AdBanner.load(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id holds the adapter position and the group id the action: 1 wallpaper, 3
		// share, 2 consumed with no action.
		int position = item.getItemId();
		
		if (position != -1) {
			int groupId = item.getGroupId();
			
			switch (groupId) {
				case 2:
					break;
				
				// Set as wallpaper
				//
				case 1:
					if (wallpaperEnabled) {
						permissionRequestCode = 2;
						pendingMenuPosition = position;
						
						// If already granted, it applies at once; otherwise it shows a rationale
						// dialog whose OK requests permission or requests directly, both with code
						// 2, and onRequestPermissionsResult finishes the job.
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
							applyAsWallpaper(position);
						}
						else {
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
							{
								String message = getString(R.string.file_save_permission_request);

								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery113421.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
												break;
											
											case DialogInterface.BUTTON_NEGATIVE:
												break;
										}
									}
								};
								
								AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
								dialogBuilder.setMessage(message);
								dialogBuilder.setPositiveButton(android.R.string.ok, listener);
								dialogBuilder.setNegativeButton(android.R.string.cancel, listener);
								dialogBuilder.create().show();
							}
							else
								ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
						}
					}
					break;
					
				// Share
				//
				case 3:
					// The share goes through the provider's content Uri rather than a file copy,
					// with the MIME type fixed at image/jpeg.
					if (shareEnabled) {
						Intent shareIntent = null;
						
						if (shareEnabled) {
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("image/jpeg");
							String photoPath = getPhotoPath(position);
							
							if (photoPath != "") {
								Uri photoUri = Uri.parse("content://com.mivorio.dev623845.app701875.provider.FileAssetProvider/" + photoPath);
								shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
								shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
							}
							else
								shareIntent = null;
						}
						
						if (shareIntent != null)
							startActivity(shareIntent);
					}
					break;
					
				default:
					return super.onContextItemSelected(item);
			}
			
			// Returning true marks the menu item as handled.
			return true;
		}
		else
			return super.onContextItemSelected(item);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered before anything else so wallpaper changes made from this screen are caught.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, intentFilter);
		
		if (categoryId == -1)
			categoryId = CategoryIdResolver.resolve(this);
		
		this.initViews();
		
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		
		if (recyclerView != null) {
			Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			// Picks square cells about a third of the shorter side and rounds the column count up
			// so the cells fill the width. For 1000x1920, min(333, 640) is 333, 1000/333 is 3 but
			// the ratio is 3.003, so spanCount becomes 4 and itemWidth 250.
			itemWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			spanCount = display.getWidth() / itemWidth;
			double ratio = (double) display.getWidth() / itemWidth;
			
			if (spanCount < ratio)
				spanCount++;
			
			itemWidth = display.getWidth() / spanCount;
			recyclerView.setHasFixedSize(true);
			
			// Mode 1 gives a grid of spanCount columns; mode 0 and any other value give a single
			// column.
			switch (layoutMode) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, spanCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
			}
			
			recyclerView.setLayoutManager(layoutManager);

			// itemWidth becomes each thumbnail's square size, and this activity receives the taps.
			adapter = new PhotoAdapter(this, itemWidth, this);
			
			// Spacing is added only in grid mode.
			if (layoutMode == 1)
				recyclerView.addItemDecoration(new ItemSpacingDecoration(this, 4.0f));
			
			recyclerView.setAdapter(adapter);
		}
		
		AdBanner.load(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
        super.onPause();
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 2 is the wallpaper request; only a first result of GRANTED applies it, and a denial
		// does nothing.
		switch (requestCode) {
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					applyAsWallpaper(pendingMenuPosition);
				}
				
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Shows the success toast only while a direct set is pending and then clears the flag, so
	 * other wallpaper changes pass silently.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}
	
	/**
	 * itemWidth and spanCount stay 0 until onCreate computes them from the display.
	 */
	private int itemWidth = 0;
	private int spanCount = 0;
	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;
	/**
	 * 1 selects the grid layout in onCreate.
	 */
	private int layoutMode = 1;
	
	/**
	 * Supplies one cell per entry in the thumbnail name array, loading each image through
	 * ImageLoader with a ThumbnailLoadTask.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
		/**
		 * Thumbnail names; position n here must describe the same photo as position n of the array
		 * getPhotoPath reads.
		 */
		int photoIndexArrayId = R.array.Gallery113421_photo_index_files;
		Resources resources;
		String[] photoNames;
		private final LayoutInflater inflater;
		private ImageLoader imageLoader = null;
		private int thumbnailSize;
		private ItemClickListener clickListener;
		
		/**
		 * Forwards taps to the listener by adapter position and builds the context menu whose ids
		 * onContextItemSelected decodes.
		 */
		public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			private ItemClickListener clickListener;
			ImageView thumbnail = null;
			
			public ThumbnailHolder(View itemView, int size, ItemClickListener listener) {
				super(itemView);
				clickListener = listener;
				itemView.setOnClickListener(this);
				
				// The long-press menu is attached only when at least one of its actions is
				// enabled.
				if (wallpaperEnabled || shareEnabled)
					itemView.setOnCreateContextMenuListener(this);
				
				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
				
				// The thumbnail is forced to a size by size square.
				if (thumbnail != null)
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			}
			
			@Override
			public void onClick(View view) {
				if (clickListener != null) {
					// The position is read at click time, so it follows the item even if it has
					// moved.
					int position = getAdapterPosition();
					clickListener.onItemClick(position);
				}
			}
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				
				// Group 1 means wallpaper and the item id carries the position, matching the
				// decoding in onContextItemSelected.
				if (wallpaperEnabled)
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);

				if (shareEnabled)
					menu.add(3, position, 0, R.string.photo_context_menu_share);
			}
		}

		public PhotoAdapter(Context ctx, int size, ItemClickListener listener) {
			inflater = LayoutInflater.from(ctx);
			imageLoader = ImageLoader.create(ctx);
			resources = ctx.getResources();
			// The item count is fixed at construction from this array's length.
			photoNames = resources.getStringArray(photoIndexArrayId);
			thumbnailSize = size;
			clickListener = listener;
		}
		
		@Override
		public final int getItemCount() {
			return photoNames.length;
		}
		
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ThumbnailHolder imageHolder = (ThumbnailHolder)holder;
			
			// The view is tagged with its path before the lookup; a cached drawable is shown at
			// once and the tag cleared, otherwise the tag and task are left to ImageLoader.
			if (imageHolder != null && imageHolder.thumbnail != null) {
				String path = "Gallery113421/gallery_701875_623845_113421/" + photoNames[position];
				ThumbnailLoadTask task = new ThumbnailLoadTask(imageHolder.thumbnail, path);
				imageHolder.thumbnail.setTag(path);
				BitmapDrawable cachedDrawable = imageLoader.load(path, task);
				
				if (cachedDrawable != null) {
					imageHolder.thumbnail.setImageDrawable(cachedDrawable);
					imageHolder.thumbnail.setTag(null);
				}
			}
		}
		
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflates with the parent's context and attachToRoot false so RecyclerView can add
			// the view itself.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(view, thumbnailSize, clickListener);
		}
	}
}

/*
 * Shows a grid of photo thumbnails drawn from app assets and lets the user open, share or set each
 * one as wallpaper. PhotoAdapter binds each cell to an asset path, and its view holders send taps
 * to onItemClick and build a long-press menu whose item id carries the adapter position.
 * onContextItemSelected shares through a content URI or, after a storage-permission check, calls
 * setAsWallpaper with selectedPosition. setAsWallpaper streams the asset to WallpaperManager or
 * exports it, resolves a media-store URI and offers it through a chooser. A receiver registered in
 * onCreate reports success while wallpaperPending is set.
 */
package landator.master.bedroom.decor;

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

public class Gallery84274 extends AndromoActivity implements ItemClickListener {

	/**
	 * Static settings
	 */
	private static boolean shareSupported = true;
	/**
	 * Read once when the class loads; the static nested view holder reads both flags directly, so
	 * they decide whether any context menu is attached at all.
	 */
	private static boolean wallpaperSupported = !FeatureFlags.isWallpaperDisabled();

	private static AndromoActivity.ActivitySettings navigationChecker = new AndromoActivity.ActivitySettings();

	PhotoAdapter photoAdapter;
	/**
	 * Supplies one square thumbnail cell per entry of the index string array; each cell's path is
	 * the asset folder plus the array entry, and bitmaps come from the shared BitmapCache, which
	 * either returns one at once or is left to fill the view through the callback.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {

		private BitmapCache imageLoader = null;
		/**
		 * The thumbnail array is separate from the full-photo array read by getPhotoPath, but both
		 * are indexed by the same adapter position, so their entries must stay in the same order.
		 */
		int photoIndexResId = R.array.Gallery84274_photo_index_files;
		private final LayoutInflater inflater;
		Resources resources;
		String[] photoFiles;
		private int thumbnailSize;
		private ItemClickListener clickListener;

		/**
		 * thumbnailSize is the column width in pixels computed in onCreate; it becomes both the
		 * width and the height of every thumbnail.
		 */
		public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener clickListener) {
			super();
			this.inflater = LayoutInflater.from(context);
			imageLoader = BitmapCache.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoIndexResId);
			this.thumbnailSize = thumbnailSize;
			this.clickListener = clickListener;
		}

		public static final class PhotoViewHolder extends RecyclerView.ViewHolder
				implements View.OnClickListener, View.OnCreateContextMenuListener {

			private ItemClickListener itemClickListener;
			ImageView thumbnail = null;

			public PhotoViewHolder(View itemView, int thumbnailSize, ItemClickListener clickListener) {
				super(itemView);
				itemClickListener = clickListener;
				itemView.setOnClickListener(this);
				// The menu listener is attached only when at least one action exists, so a long
				// press never opens an empty menu.
				if (wallpaperSupported || shareSupported)
					itemView.setOnCreateContextMenuListener(this);
				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public final void onClick(View v) {
				if (itemClickListener != null) {
					// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the layout is
					// changing; the value is passed on unchanged.
					int position = getAdapterPosition();
					itemClickListener.onItemClick(position);
				}

			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The group id encodes the action (1 wallpaper, 3 share) and the item id carries
				// the position, which onContextItemSelected decodes; a -1 position becomes the
				// item id and is filtered there.
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperSupported) {
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareSupported) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			PhotoViewHolder pHolder = (PhotoViewHolder) holder;
			if (pHolder != null)
				if (pHolder.thumbnail != null) {
					// The tag records which path the view is waiting for before the cache is
					// asked; if a cached drawable comes back at once it is shown and the tag is
					// cleared.
					String path = "Gallery84274/gallery_581490_182190_84274/" + photoFiles[position];
					ImageLoadCallback callback = new ImageLoadCallback(pHolder.thumbnail, path);
					pHolder.thumbnail.setTag(path);
					final BitmapDrawable cachedImage = imageLoader.getBitmap(path, callback);
					if (cachedImage != null) {
						pHolder.thumbnail.setImageDrawable(cachedImage);
						pHolder.thumbnail.setTag(null);
					}
				}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflated without attaching to the parent, because the RecyclerView attaches the view
			// itself.
			View photoView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(photoView, thumbnailSize, clickListener);
		}
	}

	/**
 	* Copies the photo asset into the public pictures directory and returns its file URI.
 	* In wallpaper mode the copy is named "wallpaper".
 	*/

	private Uri exportPhotoToStorage(int position, boolean wallpaperMode) {
		String imagePath = getPhotoPath(position);
		String baseName, extension;
		Uri outUri = null;

		if (imagePath == "")
			return null;

		Uri imageUri = Uri.parse(imagePath);
		File outFile = null;

		if (imageUri != null && (imagePath != "")) {
		baseName = imageUri.getLastPathSegment();
		// The extension keeps its dot, so "sofa.png" gives ".png".
		extension = baseName.substring(baseName.lastIndexOf("."));

		// In wallpaper mode only the base name changes: "sofa.png" is saved as "wallpaper.png", or
		// as "wallpaper1.png" if that name is already taken.
		if (wallpaperMode) {
			if (baseName == null || "".equals(baseName)) {
				baseName = "wallpaper";
				extension = ".jpg";
			} else {
				extension = baseName.substring(baseName.lastIndexOf("."));
				baseName = "wallpaper";
			}
		} else {
			if (baseName == null || "".equals(baseName)) {
				baseName = "image";
				extension = ".jpg";
			}
		}

		File pub_img_dir;

		// getExternalStoragePublicDirectory exists from API level 8, so older devices build the
		// same Pictures subfolder path by hand.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			pub_img_dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Master Bedroom Decor");
		} else {
			pub_img_dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Master Bedroom Decor");
		}

		if (!pub_img_dir.exists()) {
			pub_img_dir.mkdirs();
		}

		String outDir = pub_img_dir.getAbsolutePath();
		String outFilePath = null;

		if (outDir != null)
			outFilePath = uniqueFilePath(outDir, baseName, extension);

		if (outFilePath != null) {
			outUri = Uri.parse(outFilePath);
			if (outUri != null)
				outFile = new File(outUri.getPath());
		}

		if (outFile != null) {
			try {
				// The asset is read through its file descriptor; the scan broadcast then asks the
				// media scanner to index the new file so it can show up in the media store that
				// setAsWallpaper queries.
				copyStream(getResources().getAssets().openFd(imagePath), outFile);
				/**
				 * Rescan the path
				 */
				Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outUri);
				sendBroadcast(scanIntent);
			} catch (IOException e) {
				e.printStackTrace();
				// A partial copy is removed, so no broken file is offered as the wallpaper.
				outFile.delete();
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
		}
	}

		return outUri;
	}

	private static String uniqueFilePath(String outDir, String baseName, String extension) {
int i = 0;

String fileName = baseName + extension;
File outFile = new File(outDir, fileName);
while (outFile.exists()) {
	i++;
	fileName = baseName + i + extension;
	outFile = new File(outDir, fileName);
}

return "file://" + outDir + File.separator + fileName;
}

	/**
	 * Copies in 8 KB chunks until read returns -1; both streams are closed in the finally block,
	 * and an IOException is logged and rethrown so the caller can delete the partial file.
	 */
	private static void copyStream(AssetFileDescriptor inFd, File outFile) throws IOException {
InputStream in = null;
OutputStream out = null;

try {
	byte[] buf = new byte[8192];
	in = new BufferedInputStream(inFd.createInputStream());
	out = new BufferedOutputStream(new FileOutputStream(outFile));

	int len;
	while ((len = in.read(buf)) != -1)
		out.write(buf, 0, len);
} catch (IOException e) {
	e.printStackTrace();
	throw e;
} finally {
	try {
		if (in != null) in.close();
		if (out != null) out.close();
	} catch (IOException e) {
		e.printStackTrace();
		throw e;
	}
}
}

protected RecyclerView recyclerView;
protected RecyclerView.LayoutManager layoutManager;

	/**
	 * Returns the asset path for a position, or an empty string when that entry of the photo array
	 * is empty; callers check for the empty string before using it, and position must be a valid
	 * index into the array.
	 */
	private String getPhotoPath(int position) {
String result = "";
String[] resultArr = getResources().getStringArray(R.array.Gallery84274_photo_files);

if (!"".equals(resultArr[position]))
	result = "Gallery84274/gallery_581490_182190_84274" + "/" + resultArr[position];

return result;
}


		/**
		 * Raised just before a direct wallpaper change and lowered on failure or by the receiver,
		 * so the success toast appears only while such a change is outstanding.
		 */
		private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

	/**
	 * Handles the system wallpaper-changed broadcast; because the flag is cleared after the toast,
	 * one request produces at most one toast.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
@Override
public final void onReceive(Context context, Intent intent) {
	if (Gallery84274.this.wallpaperPending) {
		Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
		Gallery84274.this.wallpaperPending = false;
	}
}
	}

		/**
		 * The themeColor stores the last resolved theme color
		 */
		int themeColor = -1;
	private int savedPosition = -1;
	/**
	 * Filled in onCreate from the display size and passed to the adapter as the thumbnail size.
	 */
	private int columnWidth = 0;
	private int spanCount = 0;
	/**
	 * 1 selects a grid layout in onCreate; any other value gives a single-column list.
	 */
	private int layoutMode = 1 /* Grid */;

	@Override
	protected String getActivityTitleForAnalytics() {
return getString(R.string.Gallery84274_activity_title);
}

	@Override
	protected String getActivityTypeForAnalytics() {
return "Photo Index";
}

	@Override
	protected boolean getHandleCustomWindowColor() {
return false;
}

	@Override
	public String[] getParentClassNamesArray() {
return getResources().getStringArray(R.array.activity_000_classes);
}

	@Override
	protected boolean isDetailActivity() {
return false;
}

	@Override
	protected boolean isParentReachable() {
return navigationChecker.isParentReachable(this, "material");
}

	@Override
	protected boolean isToolbarEnabled() {
return true;
}

	@Override
public void onBackPressed() {
	super.onBackPressed();
}

/**
 * Set to 2 before a permission request; onRequestPermissionsResult matches on the same value.
 */
int permissionRequestCode;
/**
 * The adapter position chosen from the context menu, kept across the asynchronous permission
 * request and written to the saved instance state.
 */
private int selectedPosition;

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int index = item.getItemId();

		// -1 arrives here when the holder had no adapter position while its menu was built.
		if (index == RecyclerView.NO_POSITION) {
			return super.onContextItemSelected(item);
		}

		final Intent intent;

		switch (item.getGroupId()) {
			case 1: // Set as wallpaper
				if (wallpaperSupported) {
					permissionRequestCode = 2;
					selectedPosition = index; // Save the selected position

					/**
					 * Android 6+ Compatibility (MNC compatibilty)
					 */
					if (ContextCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED) {

						// Should we show an explanation?
						if (ActivityCompat.shouldShowRequestPermissionRationale(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							// Show an expanation to the user *asynchronously* -- don't block
							// this thread waiting for the user's response! After the user
							// sees the explanation, try again to request the permission.

							final String message = getString(R.string.file_save_permission_request);
							// The same listener serves both buttons and returns early for anything
							// but the positive one, so cancelling the explanation requests nothing
							// and sets no wallpaper.
							DialogInterface.OnClickListener proceedToRequestListener =
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int button) {
											if (button != DialogInterface.BUTTON_POSITIVE) return;
											ActivityCompat.requestPermissions(
													Gallery84274.this,
													new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
													permissionRequestCode);
										}
									};

							new android.support.v7.app.AlertDialog.Builder(this)
									.setMessage(message)
									.setPositiveButton(android.R.string.ok, proceedToRequestListener)
									.setNegativeButton(android.R.string.cancel, proceedToRequestListener)
									.create()
									.show();
							// Returning here defers the wallpaper action to
							// onRequestPermissionsResult, which runs once the user answers.
							return true;
						} else {
							// No explanation needed, we can request the permission.

							ActivityCompat.requestPermissions(this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									permissionRequestCode);
							return true;
						}
					}

					setAsWallpaper(selectedPosition); // no need to request permission
					return true;
				}
				// fall through
			case 2:
				// With wallpaper disabled, case 1 falls through to here and the method still
				// returns true, consuming the menu item.
				break;
			case 3: // Share picture
				if (shareSupported) {
					if (shareSupported) {
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("image/jpeg");

						// The shared stream is a content URI made of the app's provider authority
						// plus the asset path, with the type fixed to image/jpeg, so the receiving
						// app reads the asset through that provider.
						String path = getPhotoPath(index);

						if (path != "") {
							sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.master.bedroom.decor.provider.FileAssetProvider/" + path));
							intent = Intent.createChooser(sendIntent, getString(R.string.share_using));
						} else {
							intent = null;
						}
					} else {
						intent = null;
					}

					if (intent != null) {
						startActivity(intent);
						return true;
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}

		// Reached for handled items and also for wallpaper or share actions that found nothing to
		// do.
		return true;
	}

		/**
		 * Called when the activity is starting
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Pairs with onSaveInstanceState, which writes the same key.
			if (savedInstanceState != null) {
				selectedPosition = savedInstanceState.getInt("SelectedPosition");
			}

			IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
			// Registered for the whole activity lifetime so wallpaperPending is checked whenever
			// the system reports a wallpaper change; onDestroy unregisters it.
			this.registerReceiver(wallpaperReceiver, filter);

			// themeColor starts at -1, so the theme color is resolved only once per instance.
			if (themeColor == -1) {
				themeColor = ColorUtils.resolveThemeColor(this);
			}

			setToolbarTitle(R.string.Gallery84274_activity_title);

			recyclerView = (RecyclerView) findViewById(R.id.recycler);
			if (recyclerView != null) {
				Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

				// Column width starts at a third of the shorter screen side; spanCount is the
				// width divided by it, rounded up, and the width is then split evenly. Portrait
				// 1080x1920: min(360, 640) is 360, 1080/360 is exactly 3, columns stay 360.
				// Landscape 1920x1080: 360 again, 1920/360 is 5.33, rounded up to 6, columns
				// become 1920/6 = 320.
				columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);

				spanCount = (int) ((double) display.getWidth() / (double) columnWidth);
				if (spanCount < (double) display.getWidth() / (double) columnWidth)
					spanCount++;
				// recalculate column width
				columnWidth = display.getWidth() / spanCount;

				recyclerView.setHasFixedSize(true);

				switch (layoutMode) {
					case 1: // Grid mode
						layoutManager = new GridLayoutManager(this, spanCount);
						break;
					case 0: // List modes
					default:
						layoutManager = new LinearLayoutManager(this);
						break;
				}

				recyclerView.setLayoutManager(layoutManager);
				// The activity is its own click listener, so a tap on any cell reaches
				// onItemClick.
				photoAdapter = new PhotoAdapter(this, columnWidth, this);
				if (layoutMode == 1) {
					recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
				}
				recyclerView.setAdapter(photoAdapter);
			}

			AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
return super.onCreateOptionsMenu(menu);
}

		@Override
public void onDelayedAdLoad() {
	super.onDelayedAdLoad();
	AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
return super.onOptionsItemSelected(item);
}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A permission answer that arrives after recreation still sets the photo chosen before it.
		outState.putInt("SelectedPosition", selectedPosition);
	}

	@Override
	protected void onPause() {
super.onPause();
}

		/**
		 * Handle a permission response
		 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			// 2 is the code set in onContextItemSelected; a denied request or an empty result, as
			// after a cancelled dialog, does nothing.
			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setAsWallpaper(selectedPosition);
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
	}

		/**
		 * Called when the activity is resumed
		 */
		@Override
protected void onResume() {
super.onResume();
}

		@Override
protected void onStart() {
super.onStart();
}

		/**
		 * Called when the activity is no longer visible
		 */
		@Override
protected void onStop() {
super.onStop();
}

		private void setAsWallpaper(int position) {
			// Checked here as well because onRequestPermissionsResult calls this method directly.
			if (!wallpaperSupported)
				return;

			// Legacy API
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
					&& !WallpaperHelper.isChooserPreferred()) {

				// Before Gingerbread, unless the helper prefers the chooser, the asset stream goes
				// straight to WallpaperManager; wallpaperPending is raised first so the change
				// broadcast yields the success toast, and lowered again if opening or setting the
				// stream fails.
				String path = getPhotoPath(position);

				if (path != "") {
					try {
						wallpaperPending = true;
						InputStream image = getResources().getAssets().open(path);
						WallpaperManager manager = WallpaperManager.getInstance(this);
						try {
							manager.setStream(image);
						} finally {
							image.close();
						}
						getActivityTitleForAnalytics(); // track the action
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

				return;
			}

	/**
  	* Otherwise export the photo and offer it through the "set as" chooser
  	*/

			if (wallpaperSupported) {
				String path = getPhotoPath(position);
				if (path == "") {
					return;
				}

				// Resolve the picture URI and perform a media scan
				Uri pictureUri = exportPhotoToStorage(position, wallpaperSupported);

				// Now found the real added picture
				File file = new File(pictureUri.getPath());
				// The exported file's absolute path is the key for the media-store lookup below.
				String filePath = file.getAbsolutePath();

				// Look the file up in the media store, adding it if missing
				ContentResolver cr = getContentResolver();
				String[] projection = new String[]{MediaStore.Images.ImageColumns._ID};
				String selection = MediaStore.Images.ImageColumns.DATA + "=? ";
				String[] selectionArgs = new String[]{filePath};
				// Looks the file up by its DATA column: a hit gives a content URI built from the
				// row id, a miss with an existing file inserts a new row, and with no file the URI
				// becomes null and nothing is launched.
				Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);

				if (c != null && c.moveToFirst()) {
					int id = c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns._ID));
					pictureUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
				} else if (file.exists()) {
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.ImageColumns.DATA, filePath);
					pictureUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				} else {
					pictureUri = null;
				}
				if (c != null) c.close();

				// Open the image intent
				if (pictureUri != null) {
					// ATTACH_DATA with an image type lets the chooser list apps that can use a
					// picture, and the grant flags let the chosen app open the media-store URI.
					Intent wallPaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					wallPaperIntent.setDataAndType(pictureUri, "image/*");
					wallPaperIntent.putExtra("mimeType", "image/*");
					wallPaperIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
							| Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Intent chooserIntent = Intent.createChooser(wallPaperIntent, getString(R.string.set_as_chooser_title));
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics(); // Track the action
					try {
						startActivity(chooserIntent);
					} catch (ActivityNotFoundException e) {
						// When no app handles the chooser intent, the helper's fallback is shown
						// if one exists; otherwise the asset is set directly, with the same
						// pending-flag handling as the legacy path.
						if (WallpaperHelper.hasFallback()) {
							WallpaperHelper.showFallback(this);
						} else {
							// Fall back to setting the wallpaper directly
							try {
								if (path != "") {
									try {
										wallpaperPending = true;
										InputStream image = getResources().getAssets().open(path);
										WallpaperManager manager = WallpaperManager.getInstance(this);
										try {
											manager.setStream(image);
										} finally {
											image.close();
										}
										getActivityTitleForAnalytics(); // track the action
									} catch (IOException e1) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException e1) {
							}
						}
					}
				}
			}
			return;
		}

	@Override
	protected void setContentView() {
setContentView(R.layout.photo_index_main);
}

	@Override
	public final void onItemClick(int index) {
// The target activity is looked up by name at run time; if the class is absent no intent is built
// and the tap does nothing. CLEAR_TOP removes activities above an existing instance of the target,
// and the position travels in the "index_position" extra.
Intent childIntent = null;
Class cls;

try {
	cls = Class.forName("landator.master.bedroom.decor.Gallery84274_Content");
	childIntent = new Intent(this, cls);
	childIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	childIntent.putExtra("index_position", index);
} catch (ClassNotFoundException e) {
	// no class known, navigation will be impossible
}

if (childIntent != null)
	ActivityLauncher.launch(this, childIntent);
}

}

/*
 * Shows a scrolling grid of photos, listed in string array resources and loaded from app assets,
 * and offers two actions on each photo. A tap opens a detail activity, found by class name at
 * runtime, and passes it the position. A long press opens a context menu. Each menu item's group
 * id picks the action (1 sets the wallpaper, 3 shares) and its item id carries the adapter
 * position, which onContextItemSelected reads back. Setting the wallpaper may first need the
 * storage permission, so the position is kept in selectedPosition until the request is answered,
 * even across recreation. A receiver registered in onCreate and unregistered in onDestroy reports
 * the wallpaper change only while wallpaperPending is set.
 */
package landator.master.bedroom.decor;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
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

public class Gallery84279 extends AndromoActivity implements ItemClickListener {
	/**
	 * Static, so the static nested view holder can read it when it decides which context menu
	 * items to add.
	 */
	private static boolean shareEnabled = true;
	/**
	 * Computed once when the class loads; it is checked when the menu is built, when a menu item
	 * is handled and again inside setAsWallpaper.
	 */
	private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter adapter;
	/**
	 * -1 means not yet resolved; onCreate replaces it with the theme's color.
	 */
	int themeColor = -1;
	/**
	 * Set to 2 before asking for the permission; the rationale dialog's listener reads it later as
	 * the request code, and onRequestPermissionsResult only acts on code 2.
	 */
	int permissionRequestCode;
	private int selectedPosition;
	private int pendingIndex = -1;
	/**
	 * Set just before this screen changes the wallpaper directly and cleared on failure or once
	 * the receiver has shown its toast, so wallpaper changes made elsewhere show nothing.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver =
			new WallpaperReceiver();
	/**
	 * thumbnailSize and columnCount are both derived from the display size in onCreate; the
	 * adapter gets the final thumbnailSize.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects a grid with spacing decoration; 0 or any other value selects a single-column list.
	 */
	private int layoutStyle = 1;
	private static AndromoActivity.ActivitySettings sharedHelper = new AndromoActivity.ActivitySettings();

	// Shows a confirmation once the wallpaper change requested by this screen has been applied.
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Clearing the flag after the toast means later wallpaper changes from other apps are
			// not reported as this screen's success.
			if (Gallery84279.this.wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				Gallery84279.this.wallpaperPending = false;
			}

		}
	}

	@Override
	public final void onItemClick(int position) {
		try {
			// If the class cannot be found, the exception is swallowed and the tap does nothing.
			Class contentClass = Class.forName("landator.master.bedroom.decor.Gallery84279_Content");
			Intent intent = new Intent(this, contentClass);
			// CLEAR_TOP reuses an existing instance of the detail activity in the task and removes
			// the activities stacked above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);
			ActivityLauncher.launch(this, intent);
		} catch (ClassNotFoundException e) {
		}

	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Gallery84279_activity_title);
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
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return sharedHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		// onCreateContextMenu stored the adapter position as the item id, so the id is a position,
		// not a resource id.
		int position = menuItem.getItemId();
		// NO_POSITION (-1) occurs when the holder had no adapter position when the menu was built;
		// such items go to the base class.
		if (position != RecyclerView.NO_POSITION) {
			Intent intent = null;
			String chooserTitle;
			Intent chooserWrapper;
			switch (menuItem.getGroupId()) {
				case 1:
					if (wallpaperEnabled) {
						// Both values are stored before any permission request so the dialog
						// listener and onRequestPermissionsResult can resume with the same photo.
						this.permissionRequestCode = 2;
						this.selectedPosition = position;
						// Without the permission, the code either shows a rationale dialog or asks
						// directly. It returns true at once, and the wallpaper is only set later
						// from onRequestPermissionsResult if access is granted.
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								chooserTitle = this.getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener permissionListener = new DialogInterface.OnClickListener() {
									@Override
									public final void onClick(DialogInterface dialog, int which) {
										switch (which) {
											// Only the OK button asks for the permission. Cancel
											// uses the same listener and reaches the empty
											// default, so the request is dropped.
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery84279.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery84279.this.permissionRequestCode);
											default:
										}
									}
								};
								(new android.support.v7.app.AlertDialog.Builder(this)).setMessage(chooserTitle).setPositiveButton(android.R.string.ok, permissionListener).setNegativeButton(android.R.string.cancel, permissionListener).create().show();
							} else {
								// The literal 2 matches the code that onRequestPermissionsResult
								// checks for.
								ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
							}
							return true;
						}
						// The permission is already granted, so the wallpaper is set right away.
						this.setAsWallpaper(this.selectedPosition);
					}
					break;
				case 2:
					break;
				case 3:
					if (shareEnabled) {
						String assetPath;
						if (shareEnabled) {
							// Shares through a content URI whose path is the asset path, with the
							// provider's authority. If the photo's entry is empty, no chooser is
							// built and the item is still reported as handled.
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("image/jpeg");
							assetPath = this.photoAssetPath(position);
							if (assetPath != "") {
								intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.master.bedroom.decor.provider.FileAssetProvider/" + assetPath));
								chooserTitle = this.getString(R.string.share_using);
								chooserWrapper = Intent.createChooser(intent, chooserTitle);
							} else {
								chooserWrapper = null;
							}
						} else {
							chooserWrapper = null;
						}

						if (chooserWrapper != null) {
							this.startActivity(chooserWrapper);
							return true;
						}
					}
					break;
				// Group ids other than 1, 2 and 3 are left to the base activity.
				default:
					return super.onContextItemSelected(menuItem);
			}
			return true;
		} else {
			return super.onContextItemSelected(menuItem);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the position so a permission answer arriving after recreation still targets the
		// same photo.
		if (savedInstanceState != null) {
			this.selectedPosition = savedInstanceState.getInt("SelectedPosition");
		}
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity instance.
		this.registerReceiver(this.wallpaperReceiver, filter);
		if (this.themeColor == -1) {
			this.themeColor = ColorUtils.resolveThemeColor(this);
		}

		this.setToolbarTitle(R.string.Gallery84279_activity_title);
		this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
		if (this.recyclerView != null) {
			Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Fit whole thumbnails across the screen width, at most a third of the shorter side each.
			this.thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			// columnCount is the width divided by the size, rounded up. For a 1920x1080 display,
			// thumbnailSize = min(640, 360) = 360 and 1920/360 = 5. Since 5 < 5.33, it becomes 6
			// columns.
			this.columnCount = display.getWidth() / this.thumbnailSize;
			if ((double) this.columnCount < (double) display.getWidth() / (double) this.thumbnailSize) {
				++this.columnCount;
			}

			// The size is then fitted to the column count so the columns fill the width: 1920/6 =
			// 320 pixels. For 1080x1920 the size stays 360, with 3 columns.
			this.thumbnailSize = display.getWidth() / this.columnCount;
			this.recyclerView.setHasFixedSize(true);
			switch (this.layoutStyle) {
				case 0:
					this.layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					this.layoutManager = new GridLayoutManager(this, this.columnCount);
					break;
				default:
					this.layoutManager = new LinearLayoutManager(this);
					break;
			}

			this.recyclerView.setLayoutManager(this.layoutManager);
			this.adapter = new PhotoAdapter(this, this.thumbnailSize, this);
			// Spacing decoration is added only in grid mode.
			if (this.layoutStyle == 1) {
				RecyclerView.ItemDecoration decoration = new GridSpacingDecoration(this, 4.0F);
				this.recyclerView.addItemDecoration(decoration);
			}

			this.recyclerView.setAdapter(this.adapter);
		}

		// Fills the ad container now; onDelayedAdLoad repeats the same call when the base class
		// triggers a delayed load.
		AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; each registration is undone exactly once.
		this.unregisterReceiver(this.wallpaperReceiver);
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A permission answer that arrives after recreation still sets the photo chosen before it.
		outState.putInt("SelectedPosition", this.selectedPosition);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 2 belongs to the wallpaper flow; other codes go to the base class.
		if (requestCode != 2) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		} else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			this.setAsWallpaper(this.selectedPosition);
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

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.photo_index_main);
	}

	/**
	 * Builds one cell per entry of the photo_index_files array. Positions from these cells are
	 * also used by photoAssetPath, which indexes the photo_files array, so both arrays need
	 * matching order and at least as many entries.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
		private BitmapCache imageLoader = null;
		int photoFilesArrayId = R.array.Gallery84279_photo_index_files;
		Resources resources;
		String[] photoFiles;
		private final LayoutInflater inflater;
		private int thumbnailSize;
		private ItemClickListener itemClickListener;

		public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener itemClickListener) {
			this.inflater = LayoutInflater.from(context);
			this.imageLoader = BitmapCache.getInstance(context);
			this.resources = context.getResources();
			this.photoFiles = this.resources.getStringArray(this.photoFilesArrayId);
			this.thumbnailSize = thumbnailSize;
			this.itemClickListener = itemClickListener;
		}

		@Override
		public final int getItemCount() {
			return this.photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
			if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
				String assetPath = "Gallery84279" + "/" + "gallery_581490_182190_84279" + "/" + this.photoFiles[position];
				ImageLoadCallback callback = new ImageLoadCallback(photoViewHolder.thumbnail, assetPath);
				// The tag is set to the path before the cache lookup and cleared only when a
				// drawable comes back at once, so a non-null tag marks a view still waiting on the
				// callback.
				photoViewHolder.thumbnail.setTag(assetPath);
				BitmapDrawable drawable = this.imageLoader.getBitmap(assetPath, callback);
				if (drawable != null) {
					photoViewHolder.thumbnail.setImageDrawable(drawable);
					photoViewHolder.thumbnail.setTag(null);
				}
			}

		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Each holder gets the fitted thumbnail size and the activity as its click listener.
			return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false), this.thumbnailSize, this.itemClickListener);
		}

		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private ItemClickListener clickListener;

			public PhotoViewHolder(View itemView, int thumbnailSize, ItemClickListener clickListener) {
				super(itemView);
				this.clickListener = clickListener;
				itemView.setOnClickListener(this);
				// The context menu listener is attached only when at least one of its two actions
				// is enabled.
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}

				this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
				if (this.thumbnail != null) {
					// Square cells of thumbnailSize pixels, so a row of them spans the screen
					// width.
					this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}

			}

			@Override
			public final void onClick(View view) {
				if (this.clickListener != null) {
					// getAdapterPosition can be NO_POSITION while the adapter is updating; the
					// value is passed on unchanged.
					int position = this.getAdapterPosition();
					this.clickListener.onItemClick(position);
				}

			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				int position = this.getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					// Group ids 1 and 3 and the position as item id are the contract that
					// onContextItemSelected decodes.
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}

				if (shareEnabled) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}

			}
		}
	}

	// Appends a counter to the file name until no file with that name exists in the directory.
	private static String uniqueFileUri(String path, String fileName, String ext) {
		// For name "wallpaper" and ".png", it tries wallpaper.png, then wallpaper1.png,
		// wallpaper2.png and so on. It only checks which names exist and creates no file.
		String name = fileName + ext;
		File file = new File(path, name);

		for (int i = 0; file.exists(); file = new File(path, name)) {
			++i;
			name = fileName + i + ext;
		}

		return "file://" + path + File.separator + name;
	}

	// Copies the photo asset into the public pictures folder and returns the file URI of the copy.
	private Uri exportPhotoToPictures(int index, boolean asWallpaper) {
		// An empty asset path (an empty array entry) makes the method return null without touching
		// storage.
		String path = this.photoAssetPath(index);
		File file = null;
		if (path != "") {
			Uri uri = Uri.parse(path);
			if (uri != null) {
				String fileName = uri.getLastPathSegment();
				String extension = fileName.substring(fileName.lastIndexOf("."));
				// As a wallpaper, the copy keeps the asset's extension but takes the base name
				// "wallpaper", so "beach.png" becomes wallpaper.png, or wallpaper1.png when that
				// exists.
				if (asWallpaper) {
					if (fileName != null && !"".equals(fileName)) {
						extension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					} else {
						fileName = "wallpaper";
						extension = ".jpg";
					}
				} else if (fileName == null || "".equals(fileName)) {
					fileName = "image";
					extension = ".jpg";
				}

				File picturesDir;
				// From FROYO on, the public Pictures directory comes from the platform. Older
				// builds assemble the same path under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Master Bedroom Decor");
				} else {
					picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Master Bedroom Decor");
				}
				if (!picturesDir.exists()) {
					picturesDir.mkdirs();
				}

				String fileUriString = picturesDir.getAbsolutePath();
				if (fileUriString != null) {
					// Picks a free name so an earlier export is never overwritten.
					fileUriString = uniqueFileUri(fileUriString, fileName, extension);
				}

				Uri fileUri;
				if (fileUriString != null) {
					fileUri = Uri.parse(fileUriString);
					if (fileUri != null) {
						file = new File(fileUri.getPath());
					}
				} else {
					fileUri = null;
				}

				if (file != null) {
					try {
						// openFd only works for assets stored uncompressed in the package;
						// otherwise it throws an IOException, handled below.
						AssetFileDescriptor descriptor = this.getResources().getAssets().openFd(path);
						copyStream(descriptor, file);
						// Asks the media scanner to index the new file so galleries can show it.
						Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
						this.sendBroadcast(scanIntent);
						// The file URI is returned whether or not the copy succeeded; a failed
						// copy's partial file is removed and the failure shown. setAsWallpaper
						// checks that the file exists before adding it to the media store.
						return fileUri;
					} catch (IOException e) {
						e.printStackTrace();
						file.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						return fileUri;
					}
				}
				return fileUri;
			}
		}

		// Reached when the asset path is empty or cannot be parsed.
		return null;
	}

	/**
	 * Copies in 8 KB chunks until read returns -1. Both streams are closed in finally, and any
	 * IOException is printed and rethrown to the caller.
	 */
	private static void copyStream(AssetFileDescriptor fileDescriptor, File destination) throws IOException {
		InputStream input = null;
		OutputStream output = null;

		try {
			byte[] buffer = new byte[8192];
			input = new BufferedInputStream(fileDescriptor.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(destination));

			do {
				int read = input.read(buffer);
				if (read == -1) {
					break;
				}

				output.write(buffer, 0, read);
			} while (true);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (input != null) {
					input.close();
				}

				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}

		}

	}

	/**
	 * Returns "" when the array entry is empty, which callers use to mean "no photo". A position
	 * outside the array throws ArrayIndexOutOfBoundsException.
	 */
	private String photoAssetPath(int position) {
		String assetPath = "";
		String[] photoFiles = this.getResources().getStringArray(R.array.Gallery84279_photo_files);
		if (!"".equals(photoFiles[position])) {
			assetPath = "Gallery84279" + "/" + "gallery_581490_182190_84279" + "/" + photoFiles[position];
		}

		return assetPath;
	}

	private void setAsWallpaper(int position) {
		if (wallpaperEnabled) {
			// Before GINGERBREAD, and when WallpaperHelper does not prefer a chooser, the asset is
			// streamed straight into WallpaperManager. Otherwise the photo is exported and offered
			// through a "set as" chooser.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred()) {
				String assetPath = this.photoAssetPath(position);
				if (assetPath != "") {
					try {
						// Set before setStream so the wallpaper-changed broadcast that follows
						// finds it true; reset on failure so no success toast appears.
						this.wallpaperPending = true;
						InputStream stream = this.getResources().getAssets().open(assetPath);
						try {
							WallpaperManager.getInstance(this).setStream(stream);
						} finally {
							stream.close();
						}
						this.getActivityTitleForAnalytics();
					} catch (IOException e) {
						this.wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				if (!wallpaperEnabled) {
					return;
				}

				String assetPath = this.photoAssetPath(position);
				if (assetPath == "") {
					return;
				}

				// Passing wallpaperEnabled, which is true here, makes the exported copy use the
				// "wallpaper" base name.
				Uri exportedUri = this.exportPhotoToPictures(position, wallpaperEnabled);
				File exportedFile = new File(exportedUri.getPath());
				String absolutePath = exportedFile.getAbsolutePath();
				// Looks up an existing media store row whose DATA column equals the file's path
				// and reuses its id. Only if there is none, and the file exists, is a new row
				// inserted.
				Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absolutePath}, null);
				Uri contentUri;
				if (cursor != null && cursor.moveToFirst()) {
					int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
					contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
				} else if (exportedFile.exists()) {
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DATA, absolutePath);
					contentUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				} else {
					contentUri = null;
				}
				if (cursor != null) {
					cursor.close();
				}

				// With no content URI (failed copy, failed insert), the method stops without
				// feedback beyond any toast shown during export.
				if (contentUri == null) {
					return;
				}

				Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
				attachIntent.setDataAndType(contentUri, "image/*");
				attachIntent.putExtra("mimeType", "image/*");
				attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				Intent chooser = Intent.createChooser(attachIntent, this.getString(R.string.set_as_chooser_title));
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.getActivityTitleForAnalytics();

				try {
					this.startActivity(chooser);
					return;
				} catch (ActivityNotFoundException e) {
					// When no app can take the image, WallpaperHelper's fallback is shown first,
					// if it has one.
					if (WallpaperHelper.hasFallback()) {
						WallpaperHelper.showFallback(this);
						return;
					}

					// No app handles "set as", so apply the wallpaper directly.
					try {
						// Same direct path as for old builds: set the flag, stream the asset, and
						// clear the flag with a failure toast on IOException.
						if (assetPath != "") {
							try {
								this.wallpaperPending = true;
								InputStream stream = this.getResources().getAssets().open(assetPath);
								try {
									WallpaperManager.getInstance(this).setStream(stream);
								} finally {
									stream.close();
								}
								this.getActivityTitleForAnalytics();
							} catch (IOException e1) {
								this.wallpaperPending = false;
								Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							}
						}
					} catch (NullPointerException e1) {
					}
				}
			}
		}

	}
}

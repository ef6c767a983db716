/*
 * Shows photos bundled as app assets in a swipeable pager, one PhotoViewerFragment per page, and
 * lets the user toggle captions, share the current photo or make it the wallpaper. The photo list
 * comes from one string array resource. getPhotoPath and the adapter's getCount and getItem all
 * read that array, so page positions match the indexes used for sharing and wallpaper. Setting a
 * wallpaper goes through checkStoragePermissionThenSet, then either writes the asset stream to
 * WallpaperManager or exports a copy, registers it with MediaStore and opens a "Set as" chooser. A
 * wallpaperChangePending flag, set before each direct write, lets the receiver registered in
 * onCreate show a success toast.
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
import android.widget.AdapterView;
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

import landator.master.bedroom.decor.ads.AdPlacement;

public class Gallery84278_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Static, so it is shared by every instance; here it only decides whether the parent is
	 * reachable under the "material" theme.
	 */
	private static AndromoActivity.ActivitySettings themeHelper = new AndromoActivity.ActivitySettings();
	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;
	int selectedIndex = -1;
	/**
	 * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
	 */
	private boolean useIndexFromIntent = true;
	/**
	 * Read from FeatureFlags once per instance; it gates the wallpaper menu entries and
	 * setAsWallpaper.
	 */
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsDefault = true;
	/**
	 * Set to 2 before each request; onRequestPermissionsResult resumes the wallpaper action only
	 * for that value.
	 */
	private int storagePermissionRequestCode;
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
	/**
	 * Set just before a direct WallpaperManager write and cleared on failure or after the success
	 * toast, so wallpaper changes made elsewhere show no toast.
	 */
	private boolean wallpaperChangePending = false;
	/**
	 * Starts at captionsDefault; onCreate and onRestoreInstanceState overwrite it from the saved
	 * "CaptionState" value.
	 */
	private boolean captionsVisible = captionsDefault;
	/**
	 * Obtained in onCreate and handed to every fragment the adapter creates.
	 */
	private BitmapCache imageLoader = null;

	/**
	 * Copies the photo at the specified index to the public pictures folder and returns its file URI.
	 */
	private Uri exportPhoto(final int index, final boolean forWallpaper) {
		// An empty string means the index is out of range or its array entry is blank, and the
		// method then returns null.
		String photoFile = getPhotoPath(index);
		File outputFile = null;
		if ((photoFile != "")) {
			final Uri uri = Uri.parse(photoFile);
			if (uri != null) {
				String baseName = uri.getLastPathSegment();
				// The extension keeps its dot, so "beach.jpg" yields ".jpg".
				String extension = baseName.substring(baseName.lastIndexOf("."));
				// For wallpaper exports only the extension survives, so "beach.jpg" is saved as
				// wallpaper.jpg, then wallpaper1.jpg and so on as copies pile up.
				if (forWallpaper) {
					if (baseName != null && !"".equals(baseName)) {
						extension = baseName.substring(baseName.lastIndexOf("."));
						baseName = "wallpaper";
					} else {
						baseName = "wallpaper";
						extension = ".jpg";
					}
				} else if ((baseName == null) || "".equals(baseName)) {
					baseName = "image";
					extension = ".jpg";
				}
				File exportDir = null;
				// getExternalStoragePublicDirectory exists from API 8. Older systems build the
				// same Pictures/Master Bedroom Decor path by hand from the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					exportDir = new File(
							Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							java.io.File.separator + "Master Bedroom Decor");
				} else {
					exportDir = new File(Environment.getExternalStorageDirectory() + java.io.File.separator
							+ "Pictures" + java.io.File.separator + "Master Bedroom Decor");
				}
				if (!exportDir.exists()) {
					// The mkdirs result is not checked. If the folder is missing, opening the
					// output stream in copyAsset throws and the catch below handles it.
					exportDir.mkdirs();
				}
				String outputFilePath = exportDir.getAbsolutePath();
				if (outputFilePath != null) {
					outputFilePath = uniqueFilePath(outputFilePath, baseName, extension);
				}
				Uri outputUri = null;
				if (outputFilePath != null) {
					outputUri = Uri.parse(outputFilePath);
					if (outputUri != null) {
						outputFile = new File(outputUri.getPath());
					}
				}
				if (outputFile != null) {
					try {
						// AssetManager.openFd only works for assets stored uncompressed in the
						// package. Otherwise it throws, the catch below logs it, removes any
						// partial file and shows the failure, and outputUri is still returned
						// without a file behind it.
						copyAsset(getResources().getAssets().openFd(photoFile), outputFile);
						// Force the media scanner to index the saved image so that other apps can access it.
						final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
						sendBroadcast(intent);
					} catch (IOException e) {
						e.printStackTrace();	
						outputFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				return outputUri;
			}
		}
		return null;
	}

	private static String uniqueFilePath(final String directoryPath, final String baseName, final String extension) {
		String outputFileName = baseName + extension;
		File outputFile = new File(directoryPath, outputFileName);
		for (int copyNum = 1; outputFile.exists(); copyNum++) {
			outputFileName = baseName + copyNum + extension;
			outputFile = new File(directoryPath, outputFileName);
		}
		return "file://" + directoryPath + File.separator + outputFileName;
	}

	/**
	 * Checks for WRITE_EXTERNAL_STORAGE permission and sets the current photo as wallpaper.  If the permission is not
	 * granted, this method will request it.
	 */
	private void checkStoragePermissionThenSet() {
		// This value must match case 2 in onRequestPermissionsResult, which resumes with
		// setAsWallpaper on the current page once the permission is granted.
		storagePermissionRequestCode = 2;
		final int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionState != PackageManager.PERMISSION_GRANTED) {
			// The rationale is true after an earlier denial without "don't ask again". The dialog
			// explains the need before the system prompt appears.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show the permission rationale.
				final String rationale = getString(R.string.file_save_permission_request);
				new AlertDialog.Builder(this).setMessage(rationale)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								// Only the OK button leads to the system permission prompt.
								if (which == DialogInterface.BUTTON_POSITIVE) {
									ActivityCompat.requestPermissions(Gallery84278_Content.this,
											new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
											storagePermissionRequestCode);
								}
							}
						}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									ActivityCompat.requestPermissions(Gallery84278_Content.this,
											new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
											storagePermissionRequestCode);
								}
							}
						}).create().show();
			} else {
				// Request permission. 
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						storagePermissionRequestCode);
			}
		} else {
			// When the permission is already granted, the wallpaper is set at once for the page on
			// screen.
			setAsWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * Notifies the PhotoViewerFragment at the specified index that the captions have been made visible or invisible by
	 * the user.
	 * @param index The index of the fragment to update.
	 * @param visible True if the caption should be visible, false otherwise.
	 */
	private void updateFragment(final int index, final boolean visible, final boolean animate) {
		// The bounds check lets onPageScrolled pass position + 1 on the last page without effect.
		if ((index >= 0) && (index < pagerAdapter.getCount())) {
			// FragmentStatePagerAdapter.instantiateItem returns the existing fragment for this
			// position or creates one through getItem. The override below also refreshes the weak
			// reference in fragmentRefs.
			final PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
			if (fragment != null) {
				fragment.setCaptionsVisible(visible, animate);
			}
		}
	}

	/**
	 * Copies the image file from the assets folder to the given file.
	 * @param afd The asset to copy.
	 * @param destinationFile The file to write.
	 */
	private static void copyAsset(final AssetFileDescriptor afd, final File destinationFile) throws IOException {
		InputStream inStream = null;
		OutputStream outStream = null;
		try {
			// Copies in 8 KB chunks. read returns -1 at end of stream.
			final byte buffer[] = new byte[8192];
			inStream = new BufferedInputStream(afd.createInputStream());
			outStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
			// Each pass writes exactly the count just read, so the last short chunk is not padded.
			for (int count; (count = inStream.read(buffer)) != -1; outStream.write(buffer, 0, count)) {
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Rethrown so exportPhoto's catch can delete the partial file and show the failure
			// toast.
			throw e;
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (outStream != null) {
					// Closing the buffered output flushes its last buffered bytes into the file. A
					// failure here is logged and rethrown the same way.
					outStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Creates an intent to share the photo referenced by the specified index.
	 * @param index The index of the photo.
	 * @return The intent to share the photo.
	 */
	private Intent createShareIntent(final int index) {
		Intent intent = null;
		if (shareEnabled) {
			if (shareEnabled) {

				intent = new Intent(Intent.ACTION_SEND);
				// The MIME type is declared as image/jpeg for every photo.
				intent.setType("image/jpeg");
				String photoFile = getPhotoPath(index);
				if ((photoFile != "")) {
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.master.bedroom.decor.provider.FileAssetProvider/" + photoFile));
				} else {
					intent = null;
				}
			}
			if (intent != null) {
				// Wrapped in a chooser titled with share_using. The method returns null when
				// sharing is off or the index has no photo.
				intent = Intent.createChooser(intent, getString(R.string.share_using));
			}
		}
		return intent;
	}

	/**
	 * Builds the asset-relative path. Index 2 with entry "c.jpg" gives
	 * "Gallery84278/gallery_581490_182190_84278/c.jpg". It returns "" when the index is out of
	 * range or the entry is blank, and callers test for "" to skip.
	 */
	private String getPhotoPath(final int index) {
		String imageFilename = "";
		final Resources resources = getResources();
		final String[] photoFileNames = resources.getStringArray(R.array.Gallery84278_photo_files);				
		final int numItems = photoFileNames.length;
		if ((index >= 0) && (index < numItems)) {
			if (!"".equals(photoFileNames[index])){
			imageFilename = "Gallery84278/" + "gallery_581490_182190_84278/" + photoFileNames[index];
			}	
		}
		return imageFilename;
	}

	private void setAsWallpaper(final int index) {
		if (wallpaperEnabled) {
			String photoFile = "";
			// Below Android 2.3, set the image directly through the WallpaperManager.
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.isChooserPreferred()) {
				photoFile = getPhotoPath(index);
				if ((photoFile != "")) {
					try {
						// Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast that
						// follows finds the flag. The catch resets it so a failure leaves no
						// pending toast.
						wallpaperChangePending = true;
						InputStream inputStream = getResources().getAssets().open(photoFile);						
						try {
							WallpaperManager.getInstance(this).setStream(inputStream);
						} finally {
							// The finally block closes the asset stream even when setStream
							// throws.
							inputStream.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException ex) {
						wallpaperChangePending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

			// Otherwise export the image and let the user pick an app through the Intent API.
			} else {
				if (wallpaperEnabled) {
					photoFile = getPhotoPath(index);
					if ((photoFile != "")) {	
						// wallpaperEnabled is true in this branch, so the export uses the
						// "wallpaper" base name.
						final Uri outputUri = exportPhoto(index, wallpaperEnabled);
						final File outputFile = new File(outputUri.getPath());
						final String imagePath = outputFile.getAbsolutePath();

						// Check if the image is already in the gallery content provider.
						final ContentResolver contentResolver = getContentResolver();
						// Looks up MediaStore by its DATA column equal to the absolute path, with
						// the path passed as the selection argument.
						final Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { imagePath },
								null);
						Uri galleryUri = null;
						if ((cursor != null) && cursor.moveToFirst()) {
							final int imageIdColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
							final int photoId = cursor.getInt(imageIdColumn);
							// Builds the item's content URI by appending the row id to
							// EXTERNAL_CONTENT_URI.
							galleryUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									String.valueOf(photoId));
						} else if (outputFile.exists()) {
							// If the image is not already in the gallery content provider, try adding it.
							final ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, imagePath);
							// A row is inserted only when the file exists, so a failed copy
							// registers nothing and galleryUri stays null.
							galleryUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null) {
							cursor.close();
						}

						// If the image is now in the gallery content provider, create the intent to set the wallpaper.
						if (galleryUri != null) {
							// ACTION_ATTACH_DATA with an image URI is the platform's "Set as"
							// action. The read and write grant flags let the chosen app open the
							// MediaStore URI.
							final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(galleryUri, "image/*");
							intent.putExtra("mimeType", "image/*");
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
									| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Intent chooserIntent = Intent.createChooser(intent,
									getString(R.string.set_as_chooser_title));
							// Launch the chooser in a new task.
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();
							try {
								startActivity(chooserIntent);
							} catch (final ActivityNotFoundException e) {
								// When WallpaperHelper supplies a fallback, it replaces the direct
								// write entirely.
								if (WallpaperHelper.hasFallback()) {
									WallpaperHelper.showFallback(this);
									return;
								}
								// No app handles the intent, so set the wallpaper directly.
								try {
									// This repeats the direct asset write of the older-system
									// branch, with the same handling of the pending flag.
									if (photoFile != "") {
										try {
											wallpaperChangePending = true;
											InputStream inputStream = getResources().getAssets().open(photoFile);						
											try {
												WallpaperManager.getInstance(this).setStream(inputStream);
											} finally {
												inputStream.close();
											}
											getActivityTitleForAnalytics();
										} catch (IOException ex) {
											wallpaperChangePending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch (final NullPointerException npe) {
									// Ignored.
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery84278_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected int getDetailOverridesResId() {
		// Swaps each of the two unpinned detail styles for its pinned counterpart. Any other style
		// is returned unchanged.
		int result = super.getDetailOverridesResId();
		if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			result = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
			result = R.style.DetailOverrides_PinnedNoImage;
		}
		return result;
	}

	@Override
	public String[] getParentClassNamesArray() {
		final Resources resources = getResources();
		// Parent activity class names come from the activity_000_classes resource array.
		return resources.getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {	
		return themeHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isDetailActivity() { 
		return true;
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
	 * Handles context menu item clicks.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		final int pos = this.pager.getCurrentItem();
		// The group ids match those added in onCreateContextMenu: 1 sets the wallpaper and 3
		// shares. Group 2 is consumed with no action.
		if (pos != AdapterView.INVALID_POSITION) {
			// Switch on the menu group id, as each group id corresponds to an action.
			switch (item.getGroupId()) {
				case 1: // Set background wallpaper
					if (wallpaperEnabled) {
						this.checkStoragePermissionThenSet();
					}
					break;
				case 2:
					break;
				case 3: // Share photo
					if (shareEnabled) {
						final Intent intent = createShareIntent(pos);
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				default:
					// Unknown groups go to the superclass; handled cases break out and return
					// true.
					return super.onContextItemSelected(item);
			}
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Invoked both for first-time creation and recreation after a configuration change.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setToolbarTitle(R.string.Gallery84278_activity_title);
		// A saved state without the key defaults to true. A fresh start uses captionsDefault.
		captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true)
				: captionsDefault;
		imageLoader = BitmapCache.getInstance(this);
		// Register to be notified when the wallpaper has changed.
		final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver spans the activity's
		// whole lifetime. It only reacts while wallpaperChangePending is set.
		this.registerReceiver(wallpaperChangeReceiver, filter);
		this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
		this.pager = (PhotoViewPager) this.findViewById(R.id.pager);
		// Converts 16dp to pixels for the gap between pages; at density 2.0 this gives 32.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, this.getResources()
				.getDisplayMetrics());
		this.pager.setPageMargin(pageMargin);
		// The adapter and listener are attached before setCurrentItem below, so the jump targets a
		// populated pager and triggers the page callbacks.
		this.pager.setAdapter(this.pagerAdapter);
		this.pager.setOnPageChangeListener(this);
		if (useIndexFromIntent) {
			final Bundle extras = this.getIntent().getExtras();
			int selectedIndex = -1;
			if (extras != null) {
				selectedIndex = extras.getInt("index_position", -1);
			}
			// A missing extra (-1) leaves the pager on page 0. Passing false jumps without the
			// scroll animation.
			if (selectedIndex != -1) {
				this.pager.setCurrentItem(selectedIndex, false);
			}
		}
		final LinearLayout adHolder = (LinearLayout) findViewById(R.id.contentAdLayout);
		// The same load into contentAdLayout runs again from onDelayedAdLoad.
		AdLoader.loadAd(this, adHolder,  AdPlacement.CONTENT);
	}

	/**
	 * Creates the context menu on a long touch for the photo pager.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			// The group id is the action key read by onContextItemSelected; item id and order are
			// both 0.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	/**
	 * Creates the options menu for this activity.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			// With captionsDefault false, the caption toggle is removed from the inflated menu.
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (this.shareEnabled) {
			// The share item is added in code rather than inflated, always shown in the toolbar
			// with the share icon.
			final MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (shareItem != null){
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		final LinearLayout adHolder = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adHolder,  AdPlacement.CONTENT);
	}

	/**
	 * Unregisters the wallpaper change receiver.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate. Unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		this.unregisterReceiver(this.wallpaperChangeReceiver);
	}

	/**
	 * Handles item selections on the main options menu for this activity.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.set_as_wallpaper:
				this.checkStoragePermissionThenSet();
				return true;
			case R.id.share:
				final Intent intent = createShareIntent(this.pager.getCurrentItem());
				this.startActivity(intent);
				return true;
			case R.id.captions:
				// Toggled once here; only the current page animates the change.
				captionsVisible = !captionsVisible;
				final int currentIndex = this.pager.getCurrentItem();
				this.updateFragment(currentIndex, captionsVisible, true);
				// Other pages are updated without animation through their weak references. Pages
				// never created, or already collected, pick up the state later from getItem or the
				// page callbacks.
				for (int counter = 0; counter < this.pagerAdapter.getCount(); counter++) {
					Fragment cachedFragment = null;
					final WeakReference<Fragment> ref = this.pagerAdapter.fragmentRefs.get(counter);
					if (ref != null) {
						cachedFragment = ref.get();
					}
					final PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
					// The current index is skipped because updateFragment already changed it with
					// animation.
					if ((counter != currentIndex) && (fragment != null)) {
						fragment.setCaptionsVisible(captionsVisible, false);
					}
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Handles the changed permissions.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		switch (requestCode) {
			case 2:
				// grantResults is empty when the request is interrupted. A denial simply does
				// nothing.
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					// Continue setting the wallpaper.
					this.setAsWallpaper(this.pager.getCurrentItem());
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	/**
	 * Restores the caption visibility.
	 */
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// A missing key defaults to visible.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Saves the caption visibility so that it can be restored if the activity gets recreated.
	 */
	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// The key "CaptionState" is read back in onCreate and onRestoreInstanceState.
			savedInstanceState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Called when we leave the activity.
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override
	public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
		// Update the captions of the current and next fragments.
		updateFragment(position, captionsVisible, false);
		// During a drag, both partly visible pages (position and position + 1) are given the
		// current caption state.
		updateFragment(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(final int position) {
		this.pager.activeView = null;
		// A newly selected page is synced without animation in case its fragment holds an older
		// caption state.
		updateFragment(position, captionsVisible, false);
	}

	@Override
	public void onPageScrollStateChanged(final int state) {
	// Do nothing.
	}

	/**
	 * The pager adapter used to provide pages to the ViewPager.
	 *
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Keyed by page position. The weak references let the caption toggle reach live fragments
		 * without keeping destroyed ones in memory.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(final FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Re-read from resources on each call, so the count always equals the length of the
			// file array that getPhotoPath indexes.
			final Resources resources = getResources();
			final String[] photoFileNames = resources.getStringArray(R.array.Gallery84278_photo_files);
			final int numItems = photoFileNames.length;
			return numItems;
		}

		@Override
		public Fragment getItem(final int position) {
			Fragment fragment = null;
			final Resources resources = getResources();
			if (resources != null) {
				final String[] photoFileNames = resources.getStringArray(R.array.Gallery84278_photo_files);
				final String[] photoTitles = resources.getStringArray(R.array.Gallery84278_photo_titles);
			 	final String[] photoCaptions = resources.getStringArray(R.array.Gallery84278_photo_captions);
				if ((photoFileNames != null) && (photoTitles != null) && (photoCaptions != null)) {
					// Titles and captions are indexed by the same position, so both arrays must be
					// at least as long as the file array. captionsVisible is read at creation, so
					// new pages match the current toggle.
					fragment = PhotoViewerFragment.newInstance("Gallery84278/" + "gallery_581490_182190_84278/" + photoFileNames[position], photoTitles[position],
							photoCaptions[position], captionsVisible, imageLoader);
				}
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			// Any older reference for this position is cleared and replaced, so the map holds only
			// the latest fragment.
			final Object item = super.instantiateItem(container, position);
			if (item != null) {
				final PhotoViewerFragment fragment = (PhotoViewerFragment) item;
				WeakReference<Fragment> ref = this.fragmentRefs.get(position);
				if (ref != null) {
					ref.clear();
				}
				this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return item;
		}

		@Override
		public void destroyItem(final ViewGroup container, final int position, final Object object) {
			super.destroyItem(container, position, object);
			// The entry stays in the map with an empty reference, which the caption loop treats
			// like a missing one.
			WeakReference<Fragment> ref = this.fragmentRefs.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

	}

	/**
	 * The receiver to handle when the wallpaper has been changed.
	 *
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {

		WallpaperChangeReceiver() {}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// The broadcast also arrives for wallpaper changes made by other apps. The flag limits
			// the toast to this activity's own write.
			if (wallpaperChangePending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				// Cleared so that one write produces one toast.
				wallpaperChangePending = false;
			}
		}

	}

}

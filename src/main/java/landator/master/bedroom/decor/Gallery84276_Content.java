/*
 * Shows the bundled photos of one gallery in a swipeable pager and lets the user toggle captions,
 * share the current photo or set it as wallpaper. The adapter builds a PhotoViewerFragment for
 * each entry of the photo file array and keeps weak references by position, so the caption toggle
 * can reach pages that are already loaded. Caption visibility is one activity-wide flag: it is
 * saved in the instance state bundle, restored from it, and pushed to pages as they scroll or are
 * selected. Setting a wallpaper first passes the storage permission check. It then either streams
 * the asset straight into WallpaperManager, or copies it to the public Pictures folder, registers
 * it in MediaStore and offers a "set as" chooser. A receiver registered in onCreate and removed in
 * onDestroy shows a success toast when a direct set is pending.
 */
package landator.master.bedroom.decor;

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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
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

import landator.master.bedroom.decor.ads.AdPlacement;

public class Gallery84276_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Pages can be destroyed and rebuilt by the fragment manager, so fragmentRefs holds only weak
	 * references keyed by position, letting a dropped page be collected while loaded pages stay
	 * reachable.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		// Map to keep track of registered fragments in memory
		Map<Integer, WeakReference<Fragment>> fragmentRefs;

		public PhotoPagerAdapter(final FragmentManager fm) {
			super(fm);
			// Starts empty; entries appear only as instantiateItem runs and stay in the map after
			// their reference is cleared.
			fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		}

		@Override
		public final void destroyItem(final ViewGroup container, final int position, final Object object) {
			// The reference is cleared after the base class removes the page, so the caption loop
			// in onOptionsItemSelected gets null for this position and skips it.
			super.destroyItem(container, position, object);
			final WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

		@Override
		public final int getCount() {
			// The count is read again from resources on every call; getItem indexes the titles and
			// captions arrays with the same index, so they must be at least as long as the files
			// array.
			return getResources().getStringArray(R.array.Gallery84276_photo_files).length;
		}

		@Override
		public final Fragment getItem(final int index) {
			final Resources res = getResources();
			if (res != null) {
				final String[] files = res.getStringArray(R.array.Gallery84276_photo_files);
				final String[] titles = res.getStringArray(R.array.Gallery84276_photo_titles);
				final String[] captions = res.getStringArray(R.array.Gallery84276_photo_captions);
				if ((files != null) && (titles != null) && (captions != null)) {
					// The asset path uses the same folder prefix as getPhotoAssetPath, and passing
					// the current captionState means a page built later starts with the caption
					// setting already in force.
					return PhotoViewerFragment.newInstance("Gallery84276/gallery_581490_182190_84276/"
							+ files[index], titles[index], captions[index], captionState, imageCache);
				}
			}
			// Reached only when resources or one of the arrays is missing; the pager then has no
			// fragment for that position.
			return null;
		}

		@Override
		public final Object instantiateItem(final ViewGroup container, final int position) {
			// The base class returns the fragment already held for this position when there is
			// one, and otherwise builds it through getItem, so the reference below is refreshed in
			// both cases.
			final Object fragment = super.instantiateItem(container, position);
			if (fragment != null) {
				// The cast assumes every page is a PhotoViewerFragment, which getItem guarantees.
				final PhotoViewerFragment pvf = (PhotoViewerFragment) fragment;
				final WeakReference<Fragment> ref = fragmentRefs.get(position);
				if (ref != null) {
					ref.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(pvf));
			}
			return fragment;
		}

	}

	/**
	 * Reacts to every wallpaper-changed broadcast but shows the toast only while wallpaperPending
	 * is set, then clears it so later changes made elsewhere stay silent.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(final Context context, final Intent intent) {
			if (wallpaperPending) {
				final CharSequence text = getString(R.string.wallpaper_set_successfully);
				final int duration = Toast.LENGTH_LONG;
				final Toast toast = Toast.makeText(context, text, duration);
				toast.show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Shared by all instances and used only by isParentReachable.
	 */
	private static AndromoActivity.ActivitySettings themeChecker = new AndromoActivity.ActivitySettings();

	/**
	 * The serialization (saved instance state) Bundle key representing the current caption state.
	 */
	final static String CAPTION_STATE_KEY = "CaptionState";
	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;
	private boolean captionsDefault = true;

	int pendingIndex = -1;
	private boolean indexFromIntent = true;

	/**
	 * Read once when the activity object is built, so a flag change takes effect for new instances
	 * only.
	 */
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();

	private boolean shareEnabled = true;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * Set just before a direct WallpaperManager.setStream call and cleared on IOException or by
	 * the receiver once the change broadcast arrives.
	 */
	private boolean wallpaperPending = false;

	/**
	 * This initial value is replaced in onCreate, either from the saved bundle or from
	 * captionsDefault.
	 */
	private boolean captionState = captionsDefault;

	private BitmapCache imageCache = null;

	/**
	 * Always set to 2, the same literal that onRequestPermissionsResult matches and that the
	 * direct request passes.
	 */
	private int permissionRequestCode;

	/**
	 * Copies the photo asset into the public Pictures folder under a name not yet taken, asks the
	 * media scanner to index it, and returns its file URI; it returns null when the index has no
	 * asset path.
	 */
	private Uri exportPhotoToPictures(final int photoIndex, final boolean asWallpaper) {
		final String photoPath = getPhotoAssetPath(photoIndex);
		File photoFile = null;
		Uri photoUri = null;
		String photoFileName = "";
		String photoFileExtension = "";

		if (photoPath != "") {
			photoUri = Uri.parse(photoPath);
			if (photoUri != null) {
				photoFileName = photoUri.getLastPathSegment();
				// The extension keeps the dot and comes from the last one, so "a.b.png" gives
				// ".png".
				photoFileExtension = photoFileName.substring(photoFileName.lastIndexOf("."));

				// For wallpaper the base name is replaced but the extension kept, so "beach.jpg"
				// becomes "wallpaper.jpg", or "wallpaper1.jpg" when that file already exists.
				if (asWallpaper) {
					if ((photoFileName == null) || ("".equals(photoFileName))) {
						photoFileName = "wallpaper";
						photoFileExtension = ".jpg";
					} else {
						photoFileExtension = photoFileName.substring(photoFileName.lastIndexOf("."));
						photoFileName = "wallpaper";
					}
				} else {
					if ((photoFileName == null) || ("".equals(photoFileName))) {
						photoFileName = "image";
						photoFileExtension = ".jpg";
					}
				}

				File picturesDir;
				// From Froyo on, the platform's public Pictures directory is used; older releases
				// build the same layout under the external storage root.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					picturesDir =
							new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), File.separator
									+ "Master Bedroom Decor");
				} else {
					picturesDir =
							new File(android.os.Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator
									+ "Master Bedroom Decor");
				}

				if (!picturesDir.exists()) {
					// The result of mkdirs is not checked; if the folder cannot be made, opening
					// the output file throws an IOException, which the catch below handles.
					picturesDir.mkdirs();
				}

				String newPhotoFileUriStr = null;
				final String picturesDirStr = picturesDir.getAbsolutePath();
				if (picturesDirStr != null) {
					newPhotoFileUriStr = uniqueFileUrl(picturesDirStr, photoFileName, photoFileExtension);
				}

				Uri newPhotoFileUri = null;
				if (newPhotoFileUriStr != null) {
					newPhotoFileUri = Uri.parse(newPhotoFileUriStr);
					if (newPhotoFileUri != null) {
						photoFile = new File(newPhotoFileUri.getPath());
					}
				}

				if (photoFile != null) {
					try {
						// openFd throws for an asset stored compressed in the package, and that
						// also ends in the catch below.
						final AssetFileDescriptor fd = getResources().getAssets().openFd(photoPath);
						copyAssetToFile(fd, photoFile);
						// Without this scan request the new file would not appear in gallery apps
						// until the next full media scan.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newPhotoFileUri));

					} catch (final IOException e) {
						e.printStackTrace();
						// Removes the partly written file so a later export does not find it and
						// move on to the next numbered name.
						photoFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				// The URI is returned even when the copy threw and its partial file was removed,
				// so the file it names may not exist. setAsWallpaper checks file.exists before
				// inserting a MediaStore row.
				return newPhotoFileUri;
			}
		}
		return null;
	}

	/**
	 * Tries name plus ext, then name1, name2 and so on until no file exists: with "wallpaper.jpg"
	 * and "wallpaper1.jpg" present the result ends in "wallpaper2.jpg". The name is only checked,
	 * not reserved.
	 */
	private static String uniqueFileUrl(final String dirPath, final String name, final String ext) {
		String unique = name + ext;
		File file = new File(dirPath, unique);
		int x = 0;
		while (file.exists()) {
			x++;
			unique = name + x + ext;
			file = new File(dirPath, unique);
		}
		return "file://" + dirPath + File.separator + unique;
	}

	/**
	 * Sets the wallpaper for the current page at once when write access is already granted;
	 * otherwise it asks for it, showing a rationale dialog first when the platform says so, and
	 * the answer arrives in onRequestPermissionsResult.
	 */
	private void requestStoragePermission() {
		permissionRequestCode = 2;
		final String PERMISSION_WRITE_EXTERNAL_STORAGE = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
		final int hasWriteExternalPermission = ContextCompat.checkSelfPermission(this, PERMISSION_WRITE_EXTERNAL_STORAGE);

		if (hasWriteExternalPermission != PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSION_WRITE_EXTERNAL_STORAGE)) {

				final String rationale = getString(R.string.file_save_permission_request);
				final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(final DialogInterface dialog, final int button) {
						switch (button) {
						case DialogInterface.BUTTON_POSITIVE:
							// Only the positive button asks for the permission; cancel closes the
							// dialog with no further action.
							ActivityCompat.requestPermissions(Gallery84276_Content.this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
									permissionRequestCode);
							break;
						default:
							break;
						}
					}
				};
				new android.support.v7.app.AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
			} else {
				ActivityCompat.requestPermissions(this, new String[] { PERMISSION_WRITE_EXTERNAL_STORAGE }, 2);
			}
		} else {
			setAsWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * Builds a share chooser whose stream is a content URI under the app's file asset provider,
	 * with the asset path appended; it returns null when sharing is off or the index has no asset
	 * path.
	 */
	private Intent createShareIntent(final int photoIndex) {
		if (shareEnabled) {
			Intent intent = null;
			if (shareEnabled) {
				intent = new Intent(android.content.Intent.ACTION_SEND);
				// The type is always image/jpeg, whatever the file extension is.
				intent.setType("image/jpeg");
				final String photoPath = getPhotoAssetPath(photoIndex);
				if (photoPath != "") {
					final Uri uri = Uri.parse("content://landator.master.bedroom.decor.provider.FileAssetProvider/" + photoPath);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
				} else {
					intent = null;
				}
			}
			if (intent != null) {
				return Intent.createChooser(intent, getString(R.string.share_using));
			}
		}
		return null;
	}

	/**
	 * Returns an empty string for an index outside the files array or for an empty entry, and
	 * callers treat that as "no photo".
	 */
	private String getPhotoAssetPath(final int photoIndex) {
		final String[] gallery_files = getResources().getStringArray(R.array.Gallery84276_photo_files);
		if ((photoIndex >= 0) && (photoIndex < gallery_files.length)) {
			if (!"".equals(gallery_files[photoIndex])) {
				return "Gallery84276/gallery_581490_182190_84276/" + gallery_files[photoIndex];
			}
		}
		return "";
	}

	/**
	 * Two routes: below Gingerbread, unless the helper prefers the chooser, the asset stream goes
	 * straight to WallpaperManager; otherwise the photo is exported, found or added in MediaStore,
	 * and offered to a "set as" chooser.
	 */
	private void setAsWallpaper(final int photoIndex) {
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred()) {
				final String photoPath = getPhotoAssetPath(photoIndex);
				if (photoPath != "") {
					try {
						wallpaperPending = true;
						InputStream ims;
						ims = getResources().getAssets().open(photoPath);
						final WallpaperManager wm = WallpaperManager.getInstance(this);
						try {
							// The stream is closed in the finally block whether setStream succeeds
							// or throws.
							wm.setStream(ims);
						} finally {
							ims.close();
						}
						getActivityTitleForAnalytics();

					} catch (final IOException e) {
						wallpaperPending = false;

						final CharSequence text = getString(R.string.failed_to_set_wallpaper);
						final int duration = Toast.LENGTH_LONG;
						final Toast toast = Toast.makeText(this, text, duration);
						toast.show();

					}
				}
			} else {
				if (wallpaperEnabled) {
					final String photoPath = getPhotoAssetPath(photoIndex);
					if (photoPath != "") {
						// wallpaperEnabled is true inside this branch, so the export always uses
						// the "wallpaper" base name.
						final Uri wallpaperURI = exportPhotoToPictures(photoIndex, wallpaperEnabled);
						final File file = new File(wallpaperURI.getPath());
						final String fileStr = file.getAbsolutePath();
						// Looks for an existing MediaStore row whose DATA column matches the
						// exported file's absolute path, so a repeat export of a known path reuses
						// that row.
						final Cursor c =
								getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
										new String[] { fileStr }, null);
						Uri wallpaperExternalUri = null;
						if (c != null && c.moveToFirst()) {
							final int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
							wallpaperExternalUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else if (file.exists()) {
							final ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, fileStr);
							wallpaperExternalUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (c != null) {
							c.close();
						}
						if (wallpaperExternalUri != null) {
							final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(wallpaperExternalUri, "image/*");
							intent.putExtra("mimeType", "image/*");
							// The receiving app needs these grants to read the MediaStore URI it
							// is handed.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							final Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();
							try {
								startActivity(chooserIntent);
							} catch (final ActivityNotFoundException anfe) {
								if (WallpaperHelper.hasFallback()) {
									WallpaperHelper.showFallback(this);
								} else {
									try {
										if (photoPath != "") {
											try {
												wallpaperPending = true;
												final InputStream ims = getResources().getAssets().open(photoPath);
												final WallpaperManager wm = WallpaperManager.getInstance(this);
												try {
													wm.setStream(ims);
												} finally {
													ims.close();
												}
												getActivityTitleForAnalytics();
											} catch (final IOException e) {
												wallpaperPending = false;
												final CharSequence text = getString(R.string.failed_to_set_wallpaper);
												final int duration = Toast.LENGTH_LONG;
												final Toast toast = Toast.makeText(this, text, duration);
												toast.show();
											}
										}
									} catch (final NullPointerException e) {
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Copies the asset in 8 KB chunks. Both streams are closed in the finally block, input first,
	 * and closing the buffered output flushes its last bytes; an IOException thrown by a close
	 * replaces any exception from the copy.
	 */
	private static void copyAssetToFile(final AssetFileDescriptor fd, final File file) throws IOException {
		InputStream ims;
		OutputStream bos;
		ims = null;
		bos = null;
		try {
			final byte[] buf = new byte[8192];
			ims = new BufferedInputStream(fd.createInputStream());
			bos = new BufferedOutputStream(new FileOutputStream(file));
			for (int c; (c = ims.read(buf)) != -1;) {
				bos.write(buf, 0, c);
			}
		} catch (final IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (ims != null) {
					ims.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (final IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Enables or disables the caption for the item at the given position
	 * 
	 * @param pos the position of the photo to modify
	 * @param enabled true to enable the caption, false to disable
	 * @param animate true to animate the change, false to show immediately
	 */
	private void applyCaptionState(final int pos, final boolean enabled, final boolean animate) {
		// The range check keeps position + 1 past the last page, which onPageScrolled passes, from
		// reaching the adapter.
		if ((pos >= 0) && (pos < pagerAdapter.getCount())) {
			// instantiateItem returns the page already held when there is one, so this normally
			// reaches the live fragment rather than building a new one.
			final PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, pos);
			if (fragment != null) {
				fragment.setCaptionsVisible(enabled, animate);
			}
		}
	}

	@Override
	public final void onPageScrollStateChanged(final int state) {
	}

	@Override
	public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
		// During a swipe the page at position and the one to its right are both on screen, so both
		// get the current caption state without animation.
		applyCaptionState(position, captionState, false);
		applyCaptionState(position + 1, captionState, false);
	}

	@Override
	public final void onPageSelected(final int position) {
		pager.activeView = null;
		applyCaptionState(position, captionState, false);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery84276_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	/**
	 * Swaps the two unpinned detail styles for their pinned counterparts and returns any other
	 * style unchanged.
	 */
	@Override
	protected int getDetailOverridesResId() {
		int resId = super.getDetailOverridesResId();
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			resId = R.style.DetailOverrides_PinnedNoImage;
		}
		return resId;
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
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return themeChecker.isParentReachable(this, "material");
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
	 * The group ids match those given in onCreateContextMenu: 1 is wallpaper and 3 is share; group
	 * 2 is consumed with no action.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		final int currentPos = pager.getCurrentItem();

		if (currentPos != -1) {
			switch (item.getGroupId()) {
			case 1: {
				if (wallpaperEnabled) {
					requestStoragePermission();
				}
				return true;
			}
			case 2: {
				return true;
			}
			case 3: {
				if (shareEnabled) {
					final Intent share = createShareIntent(currentPos);
					if (share != null) {
						startActivity(share);
					}
				}
				return true;
			}
			default:
				return super.onContextItemSelected(item);
			}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * captionState is settled before the adapter is made, so the first pages are built with the
	 * right caption setting.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery84276_activity_title);

		// Grab the caption state
		if (savedInstanceState != null) {
			captionState = savedInstanceState.getBoolean(CAPTION_STATE_KEY, true);
		} else {
			captionState = captionsDefault;
		}

		imageCache = BitmapCache.getInstance(this);

		registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));

		// Instantiate a ViewPager and a PagerAdapter.
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager) findViewById(R.id.pager);
		// Sixteen dp turned into pixels and truncated: at density 2.0 the margin between pages is
		// 32 px.
		final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		pager.setPageMargin(padding);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		if (indexFromIntent) {
			final Intent intent = getIntent();
			final Bundle extras = intent.getExtras();
			int index = -1;
			if (extras != null) {
				// An absent "index_position" extra gives -1, which leaves the pager on its first
				// page.
				index = extras.getInt("index_position", -1);
			}
			if (index != -1) {
				pager.setCurrentItem(index, false);
			}
		}
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	/**
	 * The captions item is kept only when captions start on, and the share item is added in code
	 * under R.id.share, the id that onOptionsItemSelected handles.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			final MenuItem share_item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (share_item != null) {
				share_item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (share_item != null) {
					share_item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					share_item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean booleanReturn;
		switch (item.getItemId()) {
		case R.id.captions: {
			// The current page changes with animation, and every other page still referenced gets
			// the new state at once; cleared references are skipped.
			captionState = !captionState;
			final int currentItem = pager.getCurrentItem();

			applyCaptionState(currentItem, captionState, true);

			// Update the captions for all loaded children
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				Fragment fragment = null;
				final WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
				if (ref != null) {
					fragment = ref.get();
				}
				final PhotoViewerFragment child = (PhotoViewerFragment) fragment;
				if ((i != currentItem) && (child != null)) {
					child.setCaptionsVisible(captionState, false);
				}
			}
			booleanReturn = true;
			break;
		}
		case R.id.set_as_wallpaper: {
			requestStoragePermission();
			booleanReturn = true;
			break;
		}
		case R.id.share: {
			final int currentPos = pager.getCurrentItem();
			startActivity(createShareIntent(currentPos));
			booleanReturn = true;
			break;
		}
		default:
			booleanReturn = super.onOptionsItemSelected(item);
			break;
		}
		return booleanReturn;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * An empty result array means the request was interrupted, so the wallpaper is set only on an
	 * explicit grant.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		switch (requestCode) {
		case 2:
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				setAsWallpaper(pager.getCurrentItem());
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle inState) {
		// Restore the caption state (if any)
		if (inState != null) {
			// Uses the same key and default as onCreate, so a missing entry turns captions on.
			captionState = inState.getBoolean(CAPTION_STATE_KEY, true);
		}

		super.onRestoreInstanceState(inState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the caption state
		if (outState != null) {
			outState.putBoolean(CAPTION_STATE_KEY, captionState);
		}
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
		// This layout must hold a PhotoViewPager with id pager and a LinearLayout with id
		// contentAdLayout, since onCreate casts both.
		setContentView(R.layout.photo_main);
	}

}

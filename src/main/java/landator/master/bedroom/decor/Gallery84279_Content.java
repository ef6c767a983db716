/*
 * Shows a swipeable full-screen gallery of photos bundled as assets, with caption toggling,
 * sharing and setting a photo as wallpaper. The pager adapter builds one viewer fragment per entry
 * of the photo-file string array and keeps weak references to created fragments, so caption
 * changes can reach pages that already exist. Caption visibility lives in captionState: it is
 * saved and restored across recreation and pushed to fragments on page scroll, page selection and
 * the captions menu toggle. Wallpaper requests pass a storage-permission check first, and the
 * permission result re-enters setAsWallpaper for the current page.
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
import android.net.Uri;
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
import android.widget.GridView;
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

public class Gallery84279_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Static settings helper shared by every instance of this activity; here it only answers
	 * isParentReachable.
	 */
	private static AndromoActivity.ActivitySettings themeHelper = new AndromoActivity.ActivitySettings();

	/**
	 * Page count and page content both come from resource arrays, so the file, title and caption
	 * arrays must be index-aligned: getItem reads titles[position] and captions[position] for each
	 * file position.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Maps a page position to the fragment last instantiated there. Weak references let the
		 * fragment manager free pages, while the caption toggle in onOptionsItemSelected can still
		 * reach the live ones.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);

			// Clearing the reference on destroy makes later lookups for this position yield null,
			// so the caption loop skips pages that are gone.
			WeakReference<Fragment> oldFragmentWeakRef = this.fragmentCache.get(position);
			if (oldFragmentWeakRef != null)
			{
				oldFragmentWeakRef.clear();
			}
		}

		@Override
		public int getCount()
		{
			Resources resources = getResources();
			// The array is read from resources on each call, and its length is the number of
			// pages.
			return resources.getStringArray(R.array.Gallery84279_photo_files).length;
		}

		@Override
		public Fragment getItem(int position)
		{
			Resources resources = getResources();
			if (resources != null)
			{
				String[] fileNames = resources.getStringArray(R.array.Gallery84279_photo_files);
				String[] titles = resources.getStringArray(R.array.Gallery84279_photo_titles);
				String[] captions = resources.getStringArray(R.array.Gallery84279_photo_captions);
				if (fileNames != null && titles != null && captions != null)
				{
					// Same folder prefix as getPhotoPath, so a page and its share or wallpaper
					// action point at the same asset.
					String filePath = "Gallery84279/gallery_581490_182190_84279/" + fileNames[position];
					// The current captionState and the shared bitmap cache are passed in, so a
					// newly created page starts with the activity's caption setting.
					return PhotoViewerFragment.newInstance(filePath, titles[position], captions[position], captionState, imageCache);
				}
			}
			// Reached only when the resources or one of the arrays is unavailable.
			return null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// The superclass returns the fragment the manager still holds for this position, or
			// calls getItem to make one; either way the result replaces the cache entry below.
			final Object object = super.instantiateItem(container, position);
			if (object != null)
			{
				PhotoViewerFragment photoFragment = (PhotoViewerFragment) object;
				WeakReference<Fragment> oldFragmentWeakRef = this.fragmentCache.get(position);
				if (oldFragmentWeakRef != null)
				{
					oldFragmentWeakRef.clear();
				}
				this.fragmentCache.put(position, new WeakReference<Fragment>(photoFragment));
			}
			return object;
		}
	}

	PhotoViewPager viewPager;
	PhotoPagerAdapter pagerAdapter;
	int pendingPosition = -1;

	/**
	 * When true, onCreate jumps to the page given by the launching intent's index_position extra.
	 */
	private boolean applyIndexExtra = true;
	/**
	 * Controls the wallpaper menu item, the wallpaper context entry and whether setAsWallpaper
	 * does anything.
	 */
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	/**
	 * Also decides whether the captions menu item is kept in onCreateOptionsMenu.
	 */
	private boolean captionsDefault = true;
	private boolean captionState = captionsDefault;
	/**
	 * Filled in onCreate and handed to every page fragment by getItem.
	 */
	private BitmapCache imageCache = null;

	/**
	 * Set to 2 before a request; onRequestPermissionsResult handles code 2 by retrying the
	 * wallpaper action.
	 */
	private int permissionRequestCode;
	/**
	 * Set true just before a direct WallpaperManager write; the receiver shows its success toast
	 * only while this is true, then clears it.
	 */
	private boolean wallpaperPending = false;

	/**
	 * Copies the asset to Pictures/Master Bedroom Decor under a unique name and requests a media
	 * scan. Returns the file Uri, or null when the path is empty. An IOException during the copy
	 * is logged, its partial file removed and the failure shown, and the Uri is still returned.
	 */
	private Uri exportPhotoToPictures(int i, boolean wallpaper)
	{
		String filePath = getPhotoPath(i);
		String name;
		String extension;

		if (filePath != "")
		{
			Uri fileUri = Uri.parse(filePath);
			if (fileUri != null)
			{
				String fileName = fileUri.getLastPathSegment();
				// The extension keeps its dot: a file name such as bed1.png yields .png.
				extension = fileName.substring(fileName.lastIndexOf("."));

				if (wallpaper)
				{
					if (fileName == null || "".equals(fileName))
					{
						name = "wallpaper";
						extension = ".jpg";
					}
					else
					{
						extension = fileName.substring(fileName.lastIndexOf("."));
						// Wallpaper exports are always named wallpaper plus the source extension,
						// so repeated exports become wallpaper.png, wallpaper1.png and so on
						// through uniqueFilePath.
						name = "wallpaper";
					}
				}
				else
				{
					if (fileName == null || "".equals(fileName))
					{
						name = "image";
						extension = ".jpg";
					}
					else
					{
						name = fileName;
					}

				}
				File exportDestination;
				// The public Pictures directory call needs API 8, so older releases build the same
				// path by hand under the external storage root.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
				{
					exportDestination = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Master Bedroom Decor");
				}
				else
				{
					exportDestination = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Master Bedroom Decor");
				}
				if (!exportDestination.exists())
				{
					exportDestination.mkdirs();
				}
				String exportPath = exportDestination.getAbsolutePath();

				if (exportPath != null)
				{
					exportPath = uniqueFilePath(exportPath, name, extension);
				}
				Uri exportUri = null;
				File exportFile = null;
				if (exportPath != null)
				{
					exportUri = Uri.parse(exportPath);
					if (exportUri != null)
					{
						exportFile = new File(exportUri.getPath());
					}
				}

				if (exportFile != null)
				{
					try
					{
						// AssetManager.openFd only works for assets stored uncompressed; any other
						// asset throws here and takes the failure branch.
						AssetFileDescriptor asset = getResources().getAssets().openFd(filePath);
						copyAssetToFile(asset, exportFile);
						// The scan lets the media store index the new file, which setAsWallpaper
						// then looks up by its path.
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportUri);
						sendBroadcast(mediaScanIntent);
					}
					catch (IOException exception)
					{
						exception.printStackTrace();
						exportFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

				return exportUri;
			}
		}
		return null;
	}

	private static String uniqueFilePath(String destination, String fileName, String extension)
	{
		int appendix = 0;

		String newFileName = fileName + extension;
		File newFile = new File(destination, newFileName);

		while (newFile.exists())
		{
			appendix++;
			newFileName = fileName + appendix + extension;
			newFile = new File(destination, newFileName);
		}

		return "file://" + destination + File.separator + newFileName;
	}

	/**
	 * Sets the wallpaper at once when storage write is already granted; otherwise asks for it,
	 * showing a rationale dialog first when the platform says one is due. A grant comes back
	 * through onRequestPermissionsResult with code 2.
	 */
	private void checkPermissionThenSetWallpaper()
	{
		permissionRequestCode = 2;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener requestPermissionListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int button)
					{

					// Cancel reports the negative button, which matches no case, so only OK starts
					// the permission request.
					switch (button)
					{
						case DialogInterface.BUTTON_NEUTRAL:
							break;

						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Gallery84279_Content.this, new String[]
					{
						Manifest.permission.WRITE_EXTERNAL_STORAGE
					}, permissionRequestCode);
							break;

					}}
				};

				new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, requestPermissionListener).setNegativeButton(android.R.string.cancel, requestPermissionListener).create().show();
			}
			else
			{
				ActivityCompat.requestPermissions(this, new String[]
				{
					Manifest.permission.WRITE_EXTERNAL_STORAGE
				}, 2);
			}
		}
		else
		{
			// The page is read when the action runs, so the wallpaper is the photo shown now.
			int viewPagerCurrentItem = viewPager.getCurrentItem();
			setAsWallpaper(viewPagerCurrentItem);
		}
	}

	/**
	 * instantiateItem returns the held fragment for position or creates one; the bounds check
	 * keeps position + 1 from onPageScrolled from running past the last page.
	 */
	private void refreshFragment(int i, boolean captionState, boolean fullRefresh)
	{
		if (i >= 0 && i < pagerAdapter.getCount())
		{
			PhotoViewerFragment photoFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, i);
			if (photoFragment != null)
			{
				photoFragment.setCaptionsVisible(captionState, fullRefresh);
			}
		}
	}

	/**
	 * Copies in 8 KiB chunks until read returns -1 at end of stream. Errors are printed and
	 * rethrown, so the caller sees the failure and removes the partial file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor asset, File dst) throws IOException
	{
		InputStream in = null;
		OutputStream out = null;
		try
		{
			int bufSize = 8 * 1024;
			byte[] buf = new byte[bufSize];
			in = new BufferedInputStream(asset.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dst));

			int count;
			while ((count = in.read(buf)) != -1)
			{
				out.write(buf, 0, count);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if (in != null)
					in.close();
				// Closing the buffered output flushes its last chunk, and a failure while closing
				// also reaches the caller.
				if (out != null)
					out.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	private Intent createShareIntent(int i)
	{
		Intent shareIntent = null;
		if (shareEnabled)
		{
			if (shareEnabled)
			{
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/jpeg");
				String photoPath = getPhotoPath(i);
				if (photoPath != "")
				{
					final String AUTHORITY = "landator.master.bedroom.decor.provider.FileAssetProvider";
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + AUTHORITY + "/" + photoPath));
				}
				else
				{
					shareIntent = null;
				}
			}
			if (shareIntent != null)
			{
				return Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		return null;
	}

	/**
	 * Returns the asset path for index i, or an empty string when i is out of range or the array
	 * entry is empty; callers treat the empty string as no photo.
	 */
	private String getPhotoPath(int i)
	{
		String[] fileNames = getResources().getStringArray(R.array.Gallery84279_photo_files);
		if (i >= 0 && i < fileNames.length)
		{
			if (!"".equals(fileNames[i]))
			{
				String filePath = "Gallery84279/gallery_581490_182190_84279/" + fileNames[i];
				return filePath;
			}
		}
		return "";
	}

	/**
	 * The wallpaper-changed broadcast arrives for any wallpaper change, so the pending flag limits
	 * the toast to changes that follow this activity's direct write.
	 */
	private class WallpaperChangedReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();

	/**
	 * The main path exports the asset to Pictures, finds or creates its MediaStore row and offers
	 * an ATTACH_DATA chooser, so another app does the setting. When no activity can take the
	 * intent, it uses WallpaperHelper's fallback if there is one, else writes the asset straight
	 * to WallpaperManager.
	 */
	private void setAsWallpaper(int i)
	{
		if (wallpaperEnabled)
		{
			// On releases before Gingerbread, unless WallpaperHelper prefers a chooser, the
			// asset stream goes straight to WallpaperManager with no export.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred())
			{
				String photoPath = getPhotoPath(i);
				if (photoPath != "")
				{
					try
					{
						// Set before the write so the changed broadcast that follows it shows the
						// success toast.
						wallpaperPending = true;
						InputStream stream = getResources().getAssets().open(photoPath);
						try
						{
							WallpaperManager.getInstance(this).setStream(stream);
						}
						finally
						{
							stream.close();
						}
						getActivityTitleForAnalytics();
						return;
					}
					catch (IOException e2)
					{
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						return;
					}
				}
				return;
			}

			if (wallpaperEnabled)
			{
				String photoPath = getPhotoPath(i);
				if (photoPath != "")
				{
					// wallpaperEnabled is true here, so the export is named wallpaper plus the
					// photo's extension.
					Uri exportedUri = exportPhotoToPictures(i, wallpaperEnabled);
					File imageFile = new File(exportedUri.getPath());
					String imagePath = imageFile.getAbsolutePath();
					// Looks up the exported file by its DATA path so an existing media row is
					// reused.
					Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]
					{
						MediaStore.Images.Media._ID
					}, MediaStore.Images.Media.DATA + "=? ", new String[]
					{
						imagePath
					}, null);

					Uri imageUri = null;
					if (cursor != null && cursor.moveToFirst())
					{
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						// The row id appended to the external images URI gives a content URI for
						// that image.
						imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					}
					else if (imageFile.exists())
					{
						// When the scan has not indexed the file yet, a row is inserted directly
						// so a content URI exists at once.
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, imagePath);
						imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (cursor != null)
					{
						cursor.close();
					}

					if (imageUri != null)
					{
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(imageUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						// The grant flags let the app picked in the chooser read the image URI.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						getActivityTitleForAnalytics();

						try
						{
							startActivity(chooserIntent);
						}
						catch (ActivityNotFoundException exception)
						{
							if (WallpaperHelper.hasFallback())
							{
								WallpaperHelper.showFallback(this);
								return;
							}
							else
							{
								try
								{
									if (photoPath != "")
									{
										try
										{
											wallpaperPending = true;
											InputStream stream = getResources().getAssets().open(photoPath);
											try
											{
												WallpaperManager.getInstance(this).setStream(stream);
											}
											finally
											{
												stream.close();
											}
											getActivityTitleForAnalytics();
											return;
										}
										catch (IOException e2)
										{
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											return;
										}
									}
								}
								catch (NullPointerException npe)
								{
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected int getDetailOverridesResId()
	{
		int detailOverridesResId = super.getDetailOverridesResId();
		// Unpinned detail styles map to their pinned counterparts; any other style is returned
		// unchanged.
		if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage)
		{
			return R.style.DetailOverrides_PinnedNoImage;
		}
		else
		{
			return detailOverridesResId;
		}
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery84279_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected boolean isParentReachable()
	{
		return themeHelper.isParentReachable(this, "material");
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		// Code 2 is the wallpaper storage request; other codes go to the superclass.
		switch (requestCode)
		{
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// 'set as wallpaper' was clicked before requesting permission
					int viewPagerCurrentItem = viewPager.getCurrentItem();
					setAsWallpaper(viewPagerCurrentItem);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery84279_activity_title);

		if (savedInstanceState != null)
		{
			// Restores the caption setting, defaulting to shown when the key is absent.
			captionState = savedInstanceState.getBoolean("CaptionState", true);
		}
		else
		{
			captionState = captionsDefault;
		}

		// Must be set before the adapter is attached, since getItem passes it to each new page.
		imageCache = BitmapCache.getInstance(this);

		IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		this.viewPager = (PhotoViewPager) findViewById(R.id.pager);

		// Converts 16 dp to pixels for the gap between pages; at a density of 2.0 this is 32
		// pixels.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);

		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		if (applyIndexExtra)
		{
			Bundle extras = getIntent().getExtras();
			int index = -1;
			if (extras != null)
			{
				// An absent extra gives -1, which leaves the pager on its first page.
				index = extras.getInt("index_position", -1);
			}
			if (index != -1)
			{
				viewPager.setCurrentItem(index, false);
			}
		}

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout, AdPlacement.CONTENT);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout, AdPlacement.CONTENT);
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// Refreshes the page at position and the one after it.
		refreshFragment(position, captionState, false);
		refreshFragment(position + 1, captionState, false);
	}

	@Override
	public void onPageSelected(int position)
	{
		viewPager.activeView = null;
		refreshFragment(position, captionState, false);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Undoes the registration made in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (outState != null)
		{
			// Saved under the same key that onCreate and onRestoreInstanceState read.
			outState.putBoolean("CaptionState", captionState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			captionState = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null)
		{
			// With captions off by default, the captions toggle is not offered at all.
			if (!captionsDefault)
				menu.removeItem(R.id.captions);
			if (!wallpaperEnabled)
				menu.removeItem(R.id.set_as_wallpaper);
		}

		
		if (shareEnabled)
		{
			// The share item is added in code under R.id.share, so onOptionsItemSelected handles
			// it like an inflated item.
			MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		switch (menuItem.getItemId())
		{
			case R.id.captions:
				captionState = !captionState;
				final int currentItem = viewPager.getCurrentItem();
				// The current page gets a full refresh; other live pages from the weak cache get a
				// light one, and pages not yet created pick up captionState in getItem.
				refreshFragment(currentItem, captionState, true);
				for (int i = 0; i < pagerAdapter.getCount(); ++i)
				{
					PhotoViewerFragment photoFragment = (PhotoViewerFragment) (pagerAdapter.fragmentCache.get(i) != null ? pagerAdapter.fragmentCache.get(i).get() : null);
					if (i != currentItem && photoFragment != null)
					{
						photoFragment.setCaptionsVisible(captionState, false);
					}
				}
				return true;

			case R.id.share:
				Intent shareIntent = createShareIntent(viewPager.getCurrentItem());
				startActivity(shareIntent);
				return true;

			case R.id.set_as_wallpaper:
				checkPermissionThenSetWallpaper();
				return true;

			default:
				return super.onOptionsItemSelected(menuItem);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled)
		{
			// Entries are told apart by group id: 1 for wallpaper, 3 for share;
			// onContextItemSelected switches on the group, since every item id is 0.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int position = viewPager.getCurrentItem();
		// GridView.INVALID_POSITION is -1, so this guards against the pager reporting no current
		// page.
		if (position != GridView.INVALID_POSITION)
		{
			switch (item.getGroupId())
			{
				case 1:
					if (wallpaperEnabled)
					{
						checkPermissionThenSetWallpaper();
					}
					return true;

				case 2:
					return true;

				case 3:
					if (shareEnabled)
					{
						Intent shareIntent = createShareIntent(position);
						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
					return true;

				default:
					return super.onContextItemSelected(item);
			}
		}
		else
		{
			return super.onContextItemSelected(item);
		}
	}
}

/*
 * Shows a swipeable gallery of photos bundled as assets, with one PhotoViewerFragment per page and
 * menus to toggle captions, share the current photo or set it as wallpaper. File names, titles and
 * captions come from parallel string arrays. PhotoPagerAdapter builds fragments from those arrays
 * and keeps a weak reference per position, so caption changes can reach pages that are still
 * alive. Setting a wallpaper first checks storage write permission, then copies the asset into
 * public Pictures storage, finds or inserts its MediaStore row and opens an attach-data chooser;
 * if no activity handles the chooser, the asset is streamed to WallpaperManager directly. A
 * receiver registered in onCreate shows a success toast when a wallpaper change arrives while a
 * direct set is pending, and caption visibility survives recreation under the "CaptionState" key.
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
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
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

/**
 * Acts as its own page-change listener, so captions on the visible page and on the page sliding in
 * follow captionsVisible while the user swipes.
 */
public class Gallery84277_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Shared static helper, used here only to decide whether parent navigation is reachable.
     */
    private static AndromoActivity.ActivitySettings navigationHelper = new AndromoActivity.ActivitySettings();

    PhotoPagerAdapter pagerAdapter;

    PhotoViewPager pager;
    int selectedIndex = -1;
    /**
     * When true, onCreate jumps to the page given by the "index_position" intent extra.
     */
    private boolean applyIndexExtra = true;
    /**
     * Read once from FeatureFlags when the activity is constructed; gates the wallpaper menu
     * entries and every path in applyWallpaper.
     */
    private boolean wallpaperEnabled = !(FeatureFlags.isWallpaperDisabled());
    private boolean shareEnabled = true;
    private boolean captionsDefault = true;
    private final BroadcastReceiver
            wallpaperChangedReceiver = new WallpaperChangedReceiver();

    /**
     * Set just before a direct WallpaperManager write and cleared by the receiver or on
     * IOException. The success toast therefore appears only for direct sets, not for the chooser
     * path.
     */
    private boolean wallpaperPending = false;
    /**
     * Caption state handed to new fragments in getItem and flipped from the options menu. Starts
     * from captionsDefault and is replaced in onCreate and onRestoreInstanceState.
     */
    private boolean captionsVisible = captionsDefault;
    /**
     * Null until onCreate fetches it; every fragment built by the adapter receives this same
     * instance.
     */
    private BitmapCache imageCache = null;


    /**
     * Request code passed from the rationale dialog. setWallpaperWithPermission sets it to 2, the
     * one code handled in onRequestPermissionsResult.
     */
    private int permissionRequestCode;

    private final class WallpaperChangedReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(final Context context, final Intent intent) {

            // Wallpaper changes made elsewhere, or through the chooser, leave the flag false and
            // are ignored here.
            if (wallpaperPending) {
                Toast.makeText(context,
                        R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }

        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {

    }

    /**
     * While dragging, position is the left page and position + 1 the page coming in from the
     * right, so both visible pages get the current caption state without scrolling. On the last
     * page updateFragmentState ignores position + 1 because it is out of range.
     */
    @Override
    public void onPageScrolled(int position, final float positionOffset, final int positionOffsetPixels) {
        updateFragmentState(position, captionsVisible, false);
        updateFragmentState(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(final int position) {

        pager.activeView = null;
        updateFragmentState(position, captionsVisible, false);

    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery84277_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Maps the two unpinned detail styles to their pinned counterparts; any other style from the
     * superclass passes through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {

        final int baseResId = super.getDetailOverridesResId();

        if (baseResId
                == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (baseResId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }

        return baseResId;

    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }


    public final String[] getParentClassNamesArray() {

        return this.getResources().getStringArray(R.array.activity_000_classes);

    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected final boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected final boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public final void onBackPressed() {

        super.onBackPressed();

    }

    /**
     * Dispatches on the group ids used in onCreateContextMenu: 1 is wallpaper and 3 is share.
     * Group 2 is consumed with no action, and any other group goes to the superclass.
     */
    @Override
    public final boolean onContextItemSelected(final MenuItem item) {

        int photoIndex = this.pager.getCurrentItem();

        if (photoIndex != -1) {

            switch (item.getGroupId()) {
                case 1:

                    if (wallpaperEnabled) {
                        setWallpaperWithPermission();
                    }

                    return true;
                case 2:
                    return true;
                case 3:

                    if (shareEnabled) {

                        // createShareIntent returns null when the index has no photo file, so
                        // nothing is started in that case.
                        final Intent shareIntent = createShareIntent(photoIndex);

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }

                    }

                    return true;
                default:
                    break;
            }

        }

        return super.onContextItemSelected(item);

    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery84277_activity_title);

        // A saved bundle wins over the default; if it lacks the key, captions fall back to
        // visible.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsDefault;
        }

        // Must be set before the adapter is attached, because getItem passes it into every
        // fragment it builds.
        imageCache = BitmapCache.getInstance(this);

        final IntentFilter wallpaperChangedFilter = new IntentFilter(
                Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangedReceiver, wallpaperChangedFilter);

        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = (PhotoViewPager) findViewById(R.id.pager);

        // Converts 16dp to pixels for the current density before using it as the gap between
        // pages; on a density-2.0 screen this gives 32px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
                .getDisplayMetrics()));

        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);

        // A missing extra or a value of -1 leaves the pager on page 0. Passing false to
        // setCurrentItem jumps to the page without a smooth scroll.
        if (applyIndexExtra) {

            final Bundle photoArgs = getIntent().getExtras();
            int selectedIndex = -1;

            if (photoArgs != null) {
                selectedIndex = photoArgs.getInt("index_position", -1);
            }

            if (selectedIndex != -1) {
                pager.setCurrentItem(selectedIndex, false);
            }

        }

        // Loads the content ad into contentAdLayout; onDelayedAdLoad repeats the same call.
        AdLoader
                .loadAd(
                        this,
                        (LinearLayout) findViewById(R.id.contentAdLayout),
                        AdPlacement.CONTENT);

    }

    /**
     * The group ids added here (1 for wallpaper, 3 for share) must match the switch in
     * onContextItemSelected.
     */
    @Override
    public final void onCreateContextMenu(final ContextMenu menu, final View v,
                                          final ContextMenu.ContextMenuInfo menuInfo) {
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
     * Items from the inflated menu are removed when their feature is off. The share item is added
     * at runtime with id R.id.share, so onOptionsItemSelected handles it.
     */
    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {

            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }

        }

        if (shareEnabled) {
            final MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }

            }
        }

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader
                .loadAd(
                        this,
                        (LinearLayout) findViewById(R.id.contentAdLayout),
                        AdPlacement.CONTENT);
    }

    /**
     * Pairs with the registerReceiver call in onCreate, so the receiver lives exactly as long as
     * the activity.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {

            case R.id.set_as_wallpaper: {

                setWallpaperWithPermission();

                return true;
            }
            case R.id.share: {

                startActivity(createShareIntent(this.pager.getCurrentItem()));

                return true;
            }
            case R.id.captions:

                // The current page is updated with scrollIfVisible true. Other pages whose
                // fragments are still reachable are updated without scrolling. Pages whose
                // references were cleared pick up captionsVisible from getItem when they are
                // rebuilt.
                captionsVisible = !captionsVisible;
                int currentPosition = this.pager.getCurrentItem();
                updateFragmentState(currentPosition, captionsVisible, true);

                for (int i = 0; i < pagerAdapter.getCount(); i++) {

                    Fragment fragment = null;
                    WeakReference<Fragment> fragReference = pagerAdapter.fragmentCache.get(i);
                    if (fragReference != null) {
                        fragment = fragReference.get();
                    }
                    PhotoViewerFragment frag = (PhotoViewerFragment) fragment;

                    if ((i != currentPosition) && (frag != null)) {
                        frag.setCaptionsVisible(captionsVisible, false);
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
     * Code 2 is the code used by setWallpaperWithPermission. Only the first result is checked,
     * because a single permission is requested. On denial nothing happens.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(this.pager.getCurrentItem());
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reads the same key with the same fallback as onCreate, before the superclass restores the
     * rest of the state.
     */
    @Override
    protected final void onRestoreInstanceState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Persists the user's caption toggle so it survives rotation and process recreation.
     */
    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", captionsVisible);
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
    protected final void setContentView() {
        setContentView(R.layout.photo_main);
    }


    /**
     * FragmentStatePagerAdapter destroys fragments that move off screen. fragmentCache maps each
     * position to a weak reference, so the activity can reach live fragments without keeping them
     * in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();

        public PhotoPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(final ViewGroup container, final int position, final Object object) {

            // Clears the reference once super has torn the fragment down, so the caption toggle
            // loop skips this position.
            super.destroyItem(container, position, object);
            final WeakReference<Fragment> fragReference = fragmentCache.get(position);
            if (fragReference != null) {
                fragReference.clear();
            }

        }

        @Override
        public final int getCount() {
            // The page count equals the length of the files array. The titles and captions arrays
            // are indexed by the same position in getItem, so they must be at least as long.
            return getResources().getStringArray(R.array.Gallery84277_photo_files).length;
        }

        @Override
        public final Fragment getItem(final int index) {

            Fragment fragment = null;
            final Resources resources = getResources();

            if (resources != null) {

                final String[] photoFiles = resources.getStringArray(R.array.Gallery84277_photo_files);
                final String[] photoTitles = resources.getStringArray(R.array.Gallery84277_photo_titles);
                final String[] photoCaptions = resources.getStringArray(R.array.Gallery84277_photo_captions);

                if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
                    // Uses the same asset folder prefix as getPhotoAssetPath, so the shared, saved
                    // and displayed files are the same asset.
                    fragment = PhotoViewerFragment.newInstance(("Gallery84277/gallery_581490_182190_84277/" + photoFiles[index]),
                            photoTitles[index],
                            photoCaptions[index], captionsVisible, imageCache);
                }

            }

            return fragment;

        }

        @Override
        public final Object instantiateItem(final ViewGroup container, final int position) {

            // super returns the fragment already attached for this position or builds one through
            // getItem. In both cases the cache entry is replaced with a fresh weak reference, and
            // updateFragmentState relies on this to fetch a fragment by position.
            final Object obj = super.instantiateItem(container, position);

            if (obj != null) {

                PhotoViewerFragment frag = (PhotoViewerFragment) obj;

                WeakReference<Fragment> fragReference = fragmentCache.get(position);

                if (fragReference != null) {
                    fragReference.clear();
                }

                fragmentCache.put(position, new WeakReference<Fragment>(frag));
            }

            return obj;

        }
    }

    /**
     * Copies the asset into a public Pictures subfolder and returns its file URI, or null when the
     * index has no photo. A failed copy is logged, its partial file removed and the failure shown;
     * the URI is still returned, so callers must check that the file exists.
     */
    private Uri saveImageToStorage(final int fileIndex, boolean forWallpaper) {

        // An empty path means the index is out of range or its array entry is empty.
        final String path = getPhotoAssetPath(fileIndex);
        Uri saveFileUri = null;
        File outputFile = null;

        if (path != "") {

            final Uri inputFileUri = Uri.parse(path);
            if (inputFileUri != null) {

                String fileName = inputFileUri.getLastPathSegment();
                String baseName;
                String extension;
                // The extension keeps its dot, so a file named rose.jpg yields ".jpg".
                extension = fileName.substring(fileName.lastIndexOf("."));

                // Wallpaper copies share the base name "wallpaper", so the first is saved as
                // wallpaper.jpg and uniqueFileUri numbers the later ones.
                if (forWallpaper) {
                    baseName = "wallpaper";
                    if (fileName == null || "".equals(fileName)) {
                        extension = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    baseName = "image";
                    extension = ".jpg";
                } else {
                    baseName = fileName;
                }

                File outputDir;

                // From API 8 the public Pictures directory is used. Older devices build the
                // equivalent Pictures path under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Master Bedroom Decor");
                } else {
                    outputDir = new File(
                            Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Master Bedroom Decor");
                }

                // mkdirs also creates any missing parent directories.
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }

                String outputDirPath = outputDir.getAbsolutePath();
                String savePath = null;
                if (outputDirPath != null) {
                    savePath = uniqueFileUri(outputDirPath, baseName, extension);
                }

                if (savePath != null) {
                    saveFileUri = Uri.parse(savePath);
                    if (saveFileUri != null) {
                        outputFile = new File(saveFileUri.getPath());
                    }
                }

                if (outputFile != null) {
                    try {
                        // openFd only works for assets stored uncompressed in the package. A
                        // compressed asset throws an IOException here and takes the catch path,
                        // which deletes the output file.
                        copyAssetToFile(getResources().getAssets().openFd(path), outputFile);
                        // Asks the media scanner to index the new file. The scan can finish after
                        // applyWallpaper queries MediaStore, which is why that method also inserts
                        // a row itself.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, saveFileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        outputFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

            }

        }

        return saveFileUri;

    }

    // Returns a file:// URI in dir whose name does not clash with an existing file,
    // appending 1, 2, ... to the base name as needed.
    private static String uniqueFileUri(String dir, String baseName, String extension) {

        File outFile;

        String fileName = baseName + extension;

        outFile = new File(dir, fileName);

        for (int count = 1; outFile.exists(); count++) {
            fileName = baseName + count + extension;
            outFile = new File(dir, fileName);
        }

        return "file://" + dir + File.separator + fileName;

    }

    /**
     * With the permission already granted, the wallpaper is applied at once. Otherwise a rationale
     * dialog is shown or the request is made directly, and the result arrives in
     * onRequestPermissionsResult under code 2.
     */
    private void setWallpaperWithPermission() {
        permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                String explanation = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both buttons share this listener; only the positive button requests the
                        // permission, and cancel just dismisses the dialog.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery84277_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                };

                new android.support.v7.app.AlertDialog.Builder(this).setMessage(explanation).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener).create().show();

            } else {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);

            }
        } else {
            applyWallpaper(this.pager.getCurrentItem());
        }
    }

    /**
     * Positions outside the page range are ignored, for example position + 1 on the last page.
     * instantiateItem returns the existing fragment or builds one through getItem, and refreshes
     * its cache entry.
     */
    private void updateFragmentState(final int position, final boolean captionsVisible, final boolean scrollIfVisible) {

        if ((position >= 0) && (position < pagerAdapter.getCount())) {

            PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);

            if (frag != null) {
                frag.setCaptionsVisible(captionsVisible, scrollIfVisible);
            }

        }

    }

    /**
     * Copies the asset in 8 KB chunks and closes both streams in finally. Failures are logged and
     * rethrown, so saveImageToStorage can delete the partial file.
     */
    private static void copyAssetToFile(final AssetFileDescriptor fd, final File outFile) throws IOException {

        InputStream in = null;
        OutputStream out = null;

        try {

            final byte[] buffer = new byte[8192];
            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));

            int length = 0;

            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }

    }

    /**
     * Sends the photo as image/jpeg through a content URI built from the provider authority plus
     * the asset path, wrapped in a chooser. Returns null when the index has no photo.
     */
    private Intent createShareIntent(final int fileIndex) {

        Intent shareIntent = null;

        if (shareEnabled) {
            if (shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String path = getPhotoAssetPath(fileIndex);
                if (path != "") {
                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                            Uri.parse("content://landator.master.bedroom.decor.provider.FileAssetProvider/" + path));
                } else {
                    shareIntent = null;
                }

            }

        }

        if (shareIntent != null) {
            return Intent.createChooser(shareIntent, getString(R.string.share_using));
        } else {
            return null;
        }

    }

    /**
     * Returns "" for an out-of-range index or an empty array entry; every caller tests for that
     * value before using the path.
     */
    private String getPhotoAssetPath(final int index) {

        final String[] photoFiles = getResources().getStringArray(R.array.Gallery84277_photo_files);

        if ((index >= 0) && (index < photoFiles.length)) {

            if (!"".equals(photoFiles[index])) {

                return "Gallery84277/gallery_581490_182190_84277/" + photoFiles[index];

            }

        }

        return "";

    }

    /**
     * Prefers a system "set as" chooser over a content URI and falls back to writing the asset
     * into WallpaperManager. The fallback runs when the chooser cannot be started or when the
     * platform is older than Gingerbread and no chooser is preferred.
     */
    private void applyWallpaper(final int index) {

        if (wallpaperEnabled) {

            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperHelper.isChooserPreferred())) {

                if (wallpaperEnabled) {

                    final String path = getPhotoAssetPath(index);

                    if (path != "") {

                        // saveImageToStorage returns a URI even when the copy failed, so the
                        // file's existence is checked below before a MediaStore row is inserted.
                        final Uri saveFileUri = saveImageToStorage(index,(wallpaperEnabled));
                        final File imageFile = new File(saveFileUri.getPath());

                        final String absPath = imageFile.getAbsolutePath();
                        Uri contentUri = null;

                        // Looks up an existing MediaStore row by absolute path. A match gives a
                        // URI ending in its id, for example .../images/media/42. With no match but
                        // an existing file, a new row is inserted. With neither, no chooser is
                        // shown.
                        final Cursor imageCursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{absPath}, null);

                        if (imageCursor != null && imageCursor.moveToFirst()) {

                            int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            contentUri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));

                        } else if (imageFile.exists()) {

                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, absPath);
                            contentUri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                        } else {

                            contentUri = null;

                        }

                        if (imageCursor != null) {
                            imageCursor.close();
                        }

                        if (contentUri != null) {

                            final Intent setAsIntent = new Intent(
                                    Intent.ACTION_ATTACH_DATA);

                            setAsIntent.setDataAndType(contentUri, "image/*");
                            setAsIntent.putExtra("mimeType", "image/*");
                            // Grants the chosen handler access to the content URI, which it could
                            // not otherwise open.
                            setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            final Intent intent = Intent.createChooser(setAsIntent,
                                    getString(R.string.set_as_chooser_title));

                            // Starts the chooser in a new task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();

                            try {

                                startActivity(intent);

                            } catch (final ActivityNotFoundException e) {

                                // Reached when no activity can handle the chooser. A fallback from
                                // WallpaperHelper is preferred when one is available.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                } else {

                                    // No activity can handle the chooser: set the wallpaper directly.
                                    try {
                                        if (path != "") {

                                            try {

                                                // Set before setStream so that the wallpaper-changed
                                                // broadcast triggered by the write finds the flag
                                                // and shows the toast. The IOException path resets
                                                // it.
                                                wallpaperPending = true;

                                                final InputStream stream = getResources().getAssets().open(path);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(stream);
                                                } finally {
                                                    stream.close();
                                                }

                                                getActivityTitleForAnalytics();

                                            } catch (final IOException ex) {

                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();

                                            }

                                        }
                                    } catch (NullPointerException ignored) {
                                    }

                                }

                            }

                        }

                    }

                }

            } else {

                // Platforms older than Gingerbread without a chooser preference write the asset
                // straight into WallpaperManager; success is reported by the receiver.
                final String path = getPhotoAssetPath(index);

                if (path != "") {

                    try {

                        wallpaperPending = true;

                        final InputStream stream = getResources().getAssets().open(path);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            stream.close();
                        }

                        getActivityTitleForAnalytics();

                    } catch (final IOException ex) {

                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();

                    }

                }

            }

        }

    }

}

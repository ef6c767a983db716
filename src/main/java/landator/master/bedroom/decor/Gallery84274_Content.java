/*
 * Shows a swipeable viewer over photos bundled as assets, described by three parallel string
 * arrays (file names, titles, captions) indexed by page position. PhotoPagerAdapter builds a
 * PhotoViewerFragment for each page and keeps weak references to live pages, so the caption toggle
 * and the page listener callbacks can push the shared captionsVisible flag into them. Setting a
 * wallpaper runs through ensureStoragePermission and then setAsWallpaper. That method copies the
 * asset to public storage with exportPhoto, resolves a MediaStore URI and offers a "set as"
 * chooser, or writes the asset straight to WallpaperManager. Caption state survives recreation
 * under "CaptionState", and the wallpaper receiver is registered in onCreate and unregistered in
 * onDestroy.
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

public class Gallery84274_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so it is shared by every instance; only isParentReachable reads it.
     */
    private static AndromoActivity.ActivitySettings activitySettings = new AndromoActivity.ActivitySettings();
    int selectedPosition = -1;
    /**
     * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
     */
    private boolean useIntentIndex = true;

    PhotoPagerAdapter pagerAdapter;

    PhotoViewPager viewPager;
    /**
     * Fixed when the activity is constructed; it gates the context menu entry, the options menu
     * item and all of setAsWallpaper.
     */
    private boolean wallpaperSupported = !FeatureFlags.isWallpaperDisabled();
    private boolean shareSupported = true;
    private boolean captionsDefault = true;
    /**
     * wallpaperPending is set just before a direct WallpaperManager write, so the receiver shows
     * one success toast for that write only. captionsVisible starts from captionsDefault and is
     * replaced in onCreate from saved state.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver(); private boolean wallpaperPending = false; private boolean captionsVisible = this.captionsDefault;
    /**
     * imageCache is filled in onCreate before the adapter is created, so getItem hands every
     * fragment the same cache. permissionRequestCode is set in ensureStoragePermission and read
     * later by the rationale dialog.
     */
    private BitmapCache imageCache = null; private int permissionRequestCode;
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        // Weak references to the fragments currently instantiated, by position
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();
        public PhotoPagerAdapter(FragmentManager fm) { super(fm); }
        /**
         * Re-reads all three arrays on each call and uses one position in each, so the arrays must
         * share length and order. For position 3, the fragment gets the asset folder prefix plus
         * files[3], along with titles[3] and captions[3]. Returns null if resources are
         * unavailable.
         */
        public final Fragment getItem(int position) {
            Resources resources = Gallery84274_Content.this.getResources();
            if (resources == null) { return null; }
            String[] photoFiles = resources.getStringArray(R.array.Gallery84274_photo_files);
            String[] photoTitles = resources.getStringArray(R.array.Gallery84274_photo_titles);
            String[] photoCaptions = resources.getStringArray(R.array.Gallery84274_photo_captions);
            if (photoFiles == null || photoTitles == null || photoCaptions == null) { return null; }
            return PhotoViewerFragment.newInstance("Gallery84274/gallery_581490_182190_84274/" + photoFiles[position], photoTitles[position], photoCaptions[position], Gallery84274_Content.this.captionsVisible, Gallery84274_Content.this.imageCache);
        }
        /**
         * The page count comes from the file array alone; titles and captions are assumed to be at
         * least as long.
         */
        public final int getCount() { return Gallery84274_Content.this.getResources().getStringArray(R.array.Gallery84274_photo_files).length; }
        /**
         * Clearing the weak reference makes the caption loop in onOptionsItemSelected skip a
         * destroyed page; the map entry itself stays until the position is instantiated again.
         */
        public final void destroyItem(ViewGroup container, int position, Object object) { super.destroyItem(container, position, object); WeakReference<Fragment> weakReference = fragmentRefs.get(position); if (weakReference != null) { weakReference.clear(); } }
        /**
         * super returns the fragment already held for this position when there is one, so
         * updateFragmentAt can call this without building duplicates. Any older reference for the
         * position is cleared and replaced with the current fragment.
         */
        public final Object instantiateItem(ViewGroup container, int position) { Object item = super.instantiateItem(container, position); if (item != null) { PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) item; WeakReference<Fragment> weakReference = fragmentRefs.get(position); if (weakReference != null) { weakReference.clear(); } fragmentRefs.put(position, new WeakReference<Fragment>(photoViewerFragment)); } return item; }
    }

    /**
     * Registered for ACTION_WALLPAPER_CHANGED in onCreate; it reacts only while wallpaperPending
     * is set.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() { }
        /**
         * The success toast shows only for a wallpaper change this activity started, tracked by
         * wallpaperPending.
         */
        public final void onReceive(Context context, Intent intent) { if (Gallery84274_Content.this.wallpaperPending) { Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show(); Gallery84274_Content.this.wallpaperPending = false; } }
    }

    private Uri exportPhoto(int index, boolean isWallpaper) {
        String assetImagePath = getPhotoPath(index);
        if (assetImagePath != "") {
            Uri assetImageUri = Uri.parse(assetImagePath);
            if (assetImageUri != null) {
                String fileName = assetImageUri.getLastPathSegment();
                // The extension keeps its dot: "rose.png" yields ".png".
                String fileExtension = fileName.substring(fileName.lastIndexOf("."));
                if (isWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    } else {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    fileExtension = ".jpg";
                }
                // From FROYO on, the platform's public Pictures directory is used; older builds
                // assemble the same path from the external storage root.
                File file = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Master Bedroom Decor") : new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Master Bedroom Decor");
                if (!file.exists()) {
                    // Parent folders are created as needed so the copy has somewhere to go.
                    file.mkdirs();
                }
                String absolutePath = file.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = uniqueFilePath(absolutePath, fileName, fileExtension);
                }
                Uri fileUri = absolutePath != null ? Uri.parse(absolutePath) : null;
                File outFile = fileUri != null ? new File(fileUri.getPath()) : null;
                if (outFile != null) {
                    try {
                        copyAsset(getResources().getAssets().openFd(assetImagePath), outFile);
                        // Asks the media scanner to index the new file so it appears in gallery
                        // apps and gains the MediaStore row that setAsWallpaper looks up.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                        return fileUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed and the failure shown. The target URI is still
                        // returned, so callers cannot assume the file exists. setAsWallpaper checks
                        // file.exists() before inserting a MediaStore row.
                        outFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return fileUri;
                    }
                }
            }
        }
        return null;
    }

    private static String uniqueFilePath(String folderPath, String originalName, String extension) {
        String name = originalName + extension;
        File file = new File(folderPath, name);
        int i = 0;
        while (file.exists()) {
            i++;
            name = originalName + i + extension;
            file = new File(folderPath, name);
        }
        return "file://" + folderPath + File.separator + name;
    }

    /**
     * Streams the asset in 8 KB chunks until read returns -1, closing both streams in finally.
     * Errors are logged and rethrown so exportPhoto can delete the partial file and report the
     * failure.
     */
    private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File outFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        int read;
        try { byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(outFile));
            while (true) {
                read = inputStream.read(buffer);
                if (read == -1) { break; }
                outputStream.write(buffer, 0, read); }
        } catch (IOException e) { e.printStackTrace();
            throw e; } finally { try { if (inputStream != null) { inputStream.close(); } if (outputStream != null) { outputStream.close(); } } catch (IOException e2) { e2.printStackTrace(); throw e2; } } }

    /**
     * Returns null when sharing is off or the index has no file. Otherwise it wraps an image/jpeg
     * ACTION_SEND in a chooser. EXTRA_STREAM is a content URI whose path is the asset path under
     * the app's provider authority, so the receiving app reads the photo through that provider and
     * no copy is made.
     */
    private Intent createShareIntent(int photoIndex) {
        if (!this.shareSupported) {
            return null;
        }
        Intent sendIntent;
        if (this.shareSupported) {
            sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/jpeg");
            String photoPath = getPhotoPath(photoIndex);
            if (photoPath != "") {
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.master.bedroom.decor.provider.FileAssetProvider/" + photoPath));
            } else {
                sendIntent = null;
            }
        } else {
            sendIntent = null;
        }
        return sendIntent != null ? Intent.createChooser(sendIntent, getString(R.string.share_using)) : null;
    }

    /**
     * Maps a page index to its asset path and returns "" for an index outside the array (for
     * example -1, or the array length) or for an empty entry. Callers treat "" as "no photo".
     */
    private String getPhotoPath(int index) {
        String emptyPath = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery84274_photo_files);
        return (index < 0 || index >= photoFiles.length || emptyPath.equals(photoFiles[index])) ? emptyPath : "Gallery84274/gallery_581490_182190_84274/" + photoFiles[index];
    }

    /**
     * Takes one of three paths. If permission is already held, the wallpaper is set immediately.
     * If no rationale is needed, the system request starts with code 2. Otherwise a dialog
     * explains the request first, and its OK button starts the same request. A granted result
     * arrives in onRequestPermissionsResult.
     */
    private void ensureStoragePermission() {
        // Stored so the dialog listener, which runs later, sends the same code that
        // onRequestPermissionsResult checks for.
        this.permissionRequestCode = 2;
        // When permission is already held, the wallpaper is set at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            setAsWallpaper(this.viewPager.getCurrentItem());
            return;
        }
        // The rationale check returns true only after an earlier denial, and only then is the
        // explanation dialog shown.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            return;
        } else {
            String fileSavePermissionRequest = getString( R.string.file_save_permission_request);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // Any button other than the positive one closes the rationale dialog without
                    // asking for permission.
                    if (which != DialogInterface.BUTTON_POSITIVE) {
                        return;
                    }
                    ActivityCompat.requestPermissions(Gallery84274_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery84274_Content.this.permissionRequestCode);
                } };
            new android.support.v7.app.AlertDialog.Builder(this).setMessage(fileSavePermissionRequest).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
        }
    }

    /**
     * On GINGERBREAD and later, or when WallpaperHelper prefers a chooser, the photo is exported,
     * given a MediaStore content URI and offered to other apps via ACTION_ATTACH_DATA. On older
     * builds the asset stream is written directly to WallpaperManager.
     */
    private void setAsWallpaper(int photoIndex) {
        if (this.wallpaperSupported) {
            String photoPath;
            Intent chooserIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred()) {
                if (this.wallpaperSupported) {
                    photoPath = getPhotoPath(photoIndex);
                    if (photoPath != "") {
                        // wallpaperSupported is true inside this branch, so the exported copy is
                        // named "wallpaper".
                        Uri photoUri = exportPhoto(photoIndex, this.wallpaperSupported);
                        File file = new File(photoUri.getPath());
                        String idColumn = MediaStore.Images.Media._ID;
                        String[] selectionArgs = new String[]{file.getAbsolutePath()};
                        // Looks up an existing MediaStore row by absolute file path; a found id
                        // such as 57 becomes the content URI ending in "/57".
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{idColumn}, MediaStore.Images.Media.DATA + "=? ", selectionArgs, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex(idColumn))));
                        } else if (file.exists()) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        } else {
                            // No file means the copy failed and was already reported, so nothing
                            // is launched.
                            photoUri = null;
                        }
                        if (cursor != null) { cursor.close(); }
                        if (photoUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(photoUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The read and write grants let the chosen app open the MediaStore
                            // content URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooserIntent);
                                return;
                            } catch (ActivityNotFoundException e) {
                                // Reached when no installed app accepts the chooser intent. The
                                // helper's fallback is preferred; otherwise the asset is written
                                // straight to WallpaperManager.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                    return;
                                } else {
                                    try {
                                        if(photoPath!=""){
                                            try {
                                                // wallpaperPending is raised before setStream so
                                                // that the change broadcast finds it set. It is
                                                // lowered again on failure so that a later,
                                                // unrelated change shows no toast.
                                                wallpaperPending = true;InputStream stream = getResources().getAssets().open(photoPath);
                                                try { WallpaperManager.getInstance(this).setStream(stream); } finally { stream.close(); }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException e2) {this.wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                        return;
                                    } catch (NullPointerException nullPointerException) {
                                        return;
                                    }
                                }
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            // The direct path for older builds, matching the fallback above.
            photoPath = getPhotoPath(photoIndex);
            if (photoPath != "") {
                try {
                    wallpaperPending = true;
                    InputStream stream = getResources().getAssets().open(photoPath);
                    try { WallpaperManager.getInstance(this).setStream(stream); } finally { stream.close(); }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
            return;
        }

    }

    protected boolean getHandleCustomWindowColor() {
        return false; }

    /**
     * Marks this activity as a detail screen for the base class.
     */
    protected boolean isDetailActivity() {
        return true; }

    /**
     * Swaps the two unpinned detail styles for their pinned counterparts; any other style passes
     * through unchanged.
     */
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage; }
        return detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage ? R.style.DetailOverrides_PinnedNoImage : detailOverridesResId; }

    protected String getActivityTypeForAnalytics() {
        return "Photo"; }

    protected String getActivityTitleForAnalytics() {
        return getString( R.string.Gallery84274_activity_title ); }

    /**
     * Names of the activities treated as parents of this screen.
     */
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes); }

    /**
     * Delegates to the shared settings using the "material" style key.
     */
    protected boolean isParentReachable() {
        return activitySettings.isParentReachable(this, "material"); }

    protected boolean isToolbarEnabled() {
        return true; }

    /**
     * Caption state and the image cache are set before the adapter is created, so the first pages
     * built already see them. The receiver registered here is unregistered in onDestroy.
     */
    public void onCreate(android.os.Bundle savedInstanceState) {
        int index = -1;
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery84274_activity_title);
        // A missing key falls back to true.
        this.captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;
        this.imageCache = BitmapCache.getInstance(this);
        registerReceiver(wallpaperChangedReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.viewPager = (PhotoViewPager) findViewById(R.id.pager);
            // The margin is 16dp. For example, it is 32 px at density 2.0.
            this.viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
            this.viewPager.setAdapter(this.pagerAdapter);
            this.viewPager.setOnPageChangeListener(this);
            // -1 marks the extra as absent, and the pager then stays on page 0; a jump goes to
            // that page without animation.
            if (useIntentIndex) {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    index = extras.getInt("index_position", -1);
                }
                if (index != -1) {
                    this.viewPager.setCurrentItem(index, false);
                }
            }
        // Loads the content ad into the layout's ad container; onDelayedAdLoad repeats this.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    /**
     * Items are told apart by group id (1 for wallpaper, 3 for share), since all of them use item
     * id 0.
     */
    public void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, v, menuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperSupported) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareSupported) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Acts on the page currently shown. Group 2 is consumed with no action, and unknown groups go
     * to the superclass.
     */
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        final int currentItem = this.viewPager.getCurrentItem();
        if (currentItem != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (this.wallpaperSupported) {
                        ensureStoragePermission();
                        break;
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (this.shareSupported) {
                        Intent shareIntent = createShareIntent(currentItem);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                            break;
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
            return handled;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Drops the captions item when captions are off by default and the wallpaper item when
     * wallpapers are disabled. The share item is added here with its icon and is always shown in
     * the action bar.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem;

        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareSupported) {
            menuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The wallpaper item goes through the permission check, and share launches the chooser for the
     * current page.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                ensureStoragePermission();
                return true;
            case R.id.share:
                startActivity(createShareIntent(viewPager.getCurrentItem()));
                return true;
                case R.id.captions:
                // The toggle refreshes the current page's UI immediately, then updates every other
                // live page without a refresh. Pages already destroyed pick up the new flag from
                // getItem when they are rebuilt.
                this.captionsVisible = !this.captionsVisible;
                int currentItem = this.viewPager.getCurrentItem();  updateFragmentAt(currentItem, this.captionsVisible, true);
                    for (int i = 0; i < this.pagerAdapter.getCount(); i++) { Fragment fragment = null;
                        WeakReference<Fragment> reference = this.pagerAdapter.fragmentRefs.get(i);
                        if (reference != null) { fragment = reference.get(); }
                        PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                        if (i != currentItem && photoViewerFragment != null) { photoViewerFragment.setCaptionsVisible(this.captionsVisible, false); } }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Applies the caption state to the page at the given position, if that page exists.
     */
    private void updateFragmentAt(int position, boolean captionsVisible, boolean needsUiUpdate) {
        // Guards the position+1 call from onPageScrolled, which on the last page equals getCount.
        if (position < 0 || position >= pagerAdapter.getCount())
            return;

        // Returns the fragment the adapter already holds, or builds one for this position.
        final PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
        if (fragment != null) {
            fragment.setCaptionsVisible(captionsVisible, needsUiUpdate);
        }
    }

    @Override
    public final void onPageSelected(int position) {
        this.viewPager.activeView = null;
        // A newly selected page receives the current caption state without a UI refresh.
        updateFragmentAt(position, this.captionsVisible, false);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateFragmentAt(position, this.captionsVisible, false);
        updateFragmentAt(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    protected void setContentView() {
        // Inflates the photo pager layout that onCreate looks up by id.
        setContentView(R.layout.photo_main);
    }

    /**
     * Saves the caption flag under "CaptionState", which onCreate and onRestoreInstanceState read
     * back.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    /**
     * Sets the flag before super so that any restoration work in super already sees it.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    protected void onStart() { super.onStart(); }

    protected void onStop() { super.onStop(); }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() { super.onResume();
    }

    /**
     * Pairs with the registerReceiver call in onCreate.
     */
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperChangedReceiver);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Only request code 2 is handled here. A denial or an empty result, as on cancellation, does
     * nothing. On grant, the wallpaper is set for whichever page is current when the result
     * arrives.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setAsWallpaper(this.viewPager.getCurrentItem());
        }
    }
}

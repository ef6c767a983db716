/*
 * Shows a swipeable full-screen gallery of photos stored as app assets, one PhotoViewerFragment
 * per entry of the Gallery84275_photo_files array, with captions the user can toggle and that
 * survive recreation under the "CaptionState" key. The options and context menus lead to sharing a
 * photo through a content URI or to setting it as wallpaper. The wallpaper action first checks
 * storage permission, then either streams the asset straight to WallpaperManager or copies it to
 * the public pictures folder, registers it with MediaStore and offers an "attach data" chooser. A
 * receiver registered in onCreate and unregistered in onDestroy shows a success toast when the
 * wallpaper changes while wallpaperPending is set. The adapter keeps weak references to the
 * fragments it builds so a caption toggle can reach every live page.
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

import landator.master.bedroom.decor.ads.AdPlacement;

/**
 * The activity is its own page-change listener so that caption visibility on the pages being
 * swiped stays in step with captionsShown.
 */
public class Gallery84275_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int selectedPosition = -1;
    /**
     * When true, onCreate opens the pager at the "index_position" intent extra instead of the
     * first photo.
     */
    private boolean useIntentIndex = true;
    /**
     * Read once per instance from FeatureFlags; it gates the wallpaper menu entries and all of
     * applyWallpaper.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabledByDefault = true;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Set to true just before WallpaperManager.setStream and cleared on IOException or by the
     * receiver after its toast, so the toast appears only when a wallpaper change is expected from
     * this screen.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts from the default but is overwritten in onCreate and onRestoreInstanceState from saved
     * state.
     */
    private boolean captionsShown = captionsEnabledByDefault;
    private BitmapCache imageCache;
    /**
     * Static, so one settings object is shared by every instance of this activity.
     */
    private static AndromoActivity.ActivitySettings settings = new AndromoActivity.ActivitySettings();
    /**
     * Set to 2 by checkStoragePermission and read by the rationale dialog's listener when it
     * requests the permission.
     */
    private int storagePermissionRequestCode;

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe both the page at position and the next one are on screen, so both get the
        // current caption state without animation. instantiateItem returns the fragment the
        // adapter already holds for a position when there is one, so this does not rebuild pages.
        this.updateFragmentAt(position, this.captionsShown, false);
        this.updateFragmentAt(position + 1, this.captionsShown, false);
    }

    @Override
    public void onPageSelected(int position) {
        this.pager.activeView = null;
        this.updateFragmentAt(position, this.captionsShown, false);
    }

    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery84275_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    protected int getDetailOverridesResId() {
        int overrideResId = super.getDetailOverridesResId();
        // Swaps each unpinned detail style for its pinned counterpart: UnpinnedNoImage becomes
        // PinnedNoImage, UnpinnedWithBackgroundImage becomes PinnedWithBackgroundImage, and any
        // other value from the superclass is returned unchanged.
        return overrideResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage ? R.style.DetailOverrides_PinnedWithBackgroundImage : (overrideResId == R.style.DetailOverrides_UnpinnedNoImage ? R.style.DetailOverrides_PinnedNoImage : overrideResId);
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean isParentReachable() {
        return settings.isParentReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public boolean onContextItemSelected(MenuItem item) {
        int position;
        // Nothing is handled for the menu when the pager reports no current item; the superclass
        // gets the event instead.
        if((position = this.pager.getCurrentItem()) != -1) {
            int itemGroupId = item.getGroupId();
            // Group IDs match those added in onCreateContextMenu: 1 is wallpaper and 3 is share.
            // Group 2 is consumed without action, and any other group goes to the superclass; the
            // default label sitting before case 3 does not change which case matches.
            switch(itemGroupId) {
                case 1:
                    if(this.wallpaperEnabled) {
                        // The wallpaper path always runs through the permission check, which ends
                        // in applyWallpaper for the current page once access is granted.
                        this.checkStoragePermission();
                    }

                    return true;
                case 2:
                    return true;
                default:
                    return super.onContextItemSelected(item);
                case 3:
                    if(this.shareEnabled) {
                        // createShareIntent returns null when the page has no asset path, and then
                        // nothing is started.
                        Intent shareIntent = this.createShareIntent(position);
                        if(shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }

                    return true;
            }
        } else {
            return super.onContextItemSelected(item);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Gallery84275_activity_title);
        // With no saved state the default applies; with saved state a missing key falls back to
        // showing captions.
        this.captionsShown = savedInstanceState != null?savedInstanceState.getBoolean("CaptionState", true):this.captionsEnabledByDefault;
        this.imageCache = BitmapCache.getInstance(this);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy; the two calls must stay paired or the
        // receiver leaks or the unregister throws.
        this.registerReceiver(this.wallpaperChangeReceiver, intentFilter);
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = ((PhotoViewPager)this.findViewById(R.id.pager));
        // The page gap is 16 dp. On a display with density 2.0 that gives 32 px.
        int gap = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics());
        this.pager.setPageMargin(gap);
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        // An extra of -1, or no extras at all, leaves the pager on its first page; a valid index
        // jumps there without a scroll animation.
        if(this.useIntentIndex) {
            int pos = -1;
            Intent intent = this.getIntent();
            Bundle bundle;
            if((bundle = intent.getExtras()) != null) {
                pos = bundle.getInt("index_position", -1);
            }

            if(pos != -1) {
                this.pager.setCurrentItem(pos, false);
            }
        }

        // The same ad placement is loaded again from onDelayedAdLoad.
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(this.wallpaperEnabled) {
            // Group IDs 1 and 3 are the keys onContextItemSelected switches on; changing one here
            // needs the same change there.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if(this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if(menu != null) {
            // captionsEnabledByDefault is only assigned in its declaration, as true, so the
            // captions item stays in the inflated menu.
            if(!this.captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }

            if(!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if(this.shareEnabled) {
            // The share item uses group 0 and the R.id.share ID, which onOptionsItemSelected
            // handles.
            MenuItem shareMenuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if(shareMenuItem != null) {
                // SHOW_AS_ACTION_ALWAYS keeps share in the toolbar. Share is added in code and not
                // inflated, so it depends only on shareEnabled.
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if(shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        this.unregisterReceiver(this.wallpaperChangeReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // Toggles captions, animating only the visible page; every other live fragment is
            // updated without animation. Fragments already collected give null from their weak
            // reference and are skipped, and pages built later read captionsShown in getItem.
            case R.id.captions:
                this.captionsShown = !this.captionsShown;
                int currentItem = this.pager.getCurrentItem();
                this.updateFragmentAt(currentItem, this.captionsShown, true);
                int i = 0;
                // The map is keyed by position, so each index from 0 to getCount minus one is
                // looked up; positions never instantiated have no entry and are skipped.
                for(int count = this.pagerAdapter.getCount(); i < count; ++i) {
                    WeakReference<Fragment> fragmentRef = this.pagerAdapter.fragments.get(i);
                    PhotoViewerFragment fragment = (PhotoViewerFragment)(fragmentRef != null?fragmentRef.get():null);
                    if(i != currentItem && fragment != null) {
                        fragment.setCaptionsVisible(this.captionsShown, false);
                    }
                }

                return true;
            case R.id.share:
                // Shares the photo on the page shown when the item is tapped, through the chooser
                // built by createShareIntent.
                this.startActivity(this.createShareIntent(this.pager.getCurrentItem()));
                return true;
            case R.id.set_as_wallpaper:
                // Same route as the wallpaper context-menu entry, gated by the permission check.
                this.checkStoragePermission();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void onPause() {
        super.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 2 must stay the same as the one used in checkStoragePermission. An empty
        // result array, as when the request is interrupted, does nothing.
        if(requestCode == 2) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Uses the page that is current when the result arrives, which may differ from the
                // page shown when the request began.
                this.applyWallpaper(this.pager.getCurrentItem());
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            // Reads the same key and default as onCreate, so both restore paths agree.
            this.captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            // "CaptionState" must match the key read in onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", this.captionsShown);
        }

    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void setContentView() {
        // The layout must contain the pager and contentAdLayout views that onCreate looks up by
        // ID.
        this.setContentView(R.layout.photo_main);
    }

    // Copies the gallery asset into the public pictures folder and returns its file URI.
    private Uri copyAssetToPictures(int photoIndex, boolean wallpaper) {
        String assetPath = this.getPhotoPath(photoIndex);
        Uri assetUri = null;
        File file = null;
        // An empty path means the index is out of range or its array entry is blank; the method
        // then returns null without touching storage.
        if(assetPath != "") {
            assetUri = Uri.parse(assetPath);
            if(assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its dot: "bed_01.jpg" gives ".jpg".
                String ext = fileName.substring(fileName.lastIndexOf("."));
                // Wallpaper copies are renamed "wallpaper" with the asset's own extension, so
                // "bed_01.png" becomes "wallpaper.png"; other copies keep the asset's file name.
                // The ".jpg" default is used only when the name is empty.
                if(wallpaper && (fileName == null || "".equals(fileName))) {
                    fileName = "wallpaper";
                    ext = ".jpg";
                } else if(wallpaper) {
                    ext = fileName.substring(fileName.lastIndexOf("."));
                    fileName = "wallpaper";
                } else if(fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    ext = ".jpg";
                }

                File pictureDir;
                // From API level 8 the public Pictures directory is used; older releases build the
                // same path by hand from external storage.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pictureDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Master Bedroom Decor");
                } else {
                    pictureDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Master Bedroom Decor");
                }

                // Creates the folder and any missing parents on first use.
                if(!pictureDir.exists()) {
                    pictureDir.mkdirs();
                }

                String fileUriString = pictureDir.getAbsolutePath();
                if(fileUriString != null) {
                    fileUriString = uniqueFileUri(fileUriString, fileName, ext);
                }

                if(fileUriString != null) {
                    assetUri = Uri.parse(fileUriString);
                    if(assetUri != null) {
                        // The file is opened from the URI's path, which is the absolute path of
                        // the new copy.
                        file = new File(assetUri.getPath());
                    }
                } else {
                    assetUri = null;
                }

                if(file != null) {
                    AssetFileDescriptor descriptor;
                    try {
                        // openFd works only for assets stored uncompressed in the APK. Any
                        // IOException from it or from the copy is logged, the partial file removed
                        // and the failure shown, and the URI is still returned.
                        descriptor = this.getResources().getAssets().openFd(assetPath);
                        copyAssetStream(descriptor, file);
                        // Asks the media scanner to index the new file so galleries and other apps
                        // can find it.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, assetUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return assetUri;
    }

    // Appends an increasing number to the name until no file with that name exists.
    private static String uniqueFileUri(String dir, String name, String ext) {
        String newName = name + ext;
        File f = new File(dir, newName);

        // Tries the bare name first, then numbered names: if "wallpaper.jpg" and "wallpaper1.jpg"
        // both exist, the loop stops at "wallpaper2.jpg".
        for(int i = 1; f.exists(); ++i) {
            newName = name + i + ext;
            f = new File(dir, newName);
        }

        return "file://" + dir + File.separator + newName;
    }

    private void checkStoragePermission() {
        // Stored so the rationale dialog's listener can use it; it must equal the 2 tested in
        // onRequestPermissionsResult.
        this.storagePermissionRequestCode = 2;
        int storagePermissionStatus = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final int requestCode = 2;
        if(storagePermissionStatus != PackageManager.PERMISSION_GRANTED) {
            // The rationale is true when the user has denied the permission before without
            // blocking further requests; a dialog explains the need first.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String reason = this.getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        // The same listener is attached twice, and any button other than the
                        // positive one only closes the dialog without requesting the permission.
                        if(which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery84275_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery84275_Content.this.storagePermissionRequestCode);
                        }

                    }
                };
                (new AlertDialog.Builder(this)).setMessage(reason).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
            } else {
                // No rationale needed, so the system prompt opens at once; its answer comes back
                // in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // Permission already held, so the wallpaper is applied without a prompt.
            this.applyWallpaper(this.pager.getCurrentItem());
        }

    }

    private void updateFragmentAt(int position, boolean showCaption, boolean animate) {
        // Positions outside zero to getCount minus one are ignored, such as position + 1 on the
        // last page during a scroll.
        if(position >= 0 && position < this.pagerAdapter.getCount()) {
            // Going through instantiateItem may create the fragment via getItem and also records
            // it in the adapter's weak-reference map.
            PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, position);
            if(fragment != null) {
                fragment.setCaptionsVisible(showCaption, animate);
            }
        }

    }

    private static void copyAssetStream(AssetFileDescriptor assetFd, File targetFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            // Copies in 8192-byte chunks: a 20,000-byte asset takes reads of 8192, 8192 and 3616
            // bytes before read returns -1.
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(targetFile));

            int length;
            while((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The exception is logged here and rethrown so copyAssetToPictures can remove the
            // partial file and show its failure toast.
            throw e;
        } finally {
            try {
                if(in != null) {
                    in.close();
                }

                if(out != null) {
                    // Closing the buffered output flushes its last chunk, so the copy is complete
                    // only once this close returns.
                    out.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Builds an ACTION_SEND for a JPEG whose stream is a content URI under the FileAssetProvider
     * authority followed by the asset path, wrapped in a chooser; it returns null when sharing is
     * off or the page has no asset.
     */
    private Intent createShareIntent(int position) {
        if(this.shareEnabled) {
            Intent shareIntent = null;
            if(this.shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String path = this.getPhotoPath(position);
                if(path != "") {
                    // For a file entry "a.jpg" the stream URI ends in
                    // "/Gallery84275/gallery_581490_182190_84275/a.jpg".
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.master.bedroom.decor.provider.FileAssetProvider/" + path));
                } else {
                    shareIntent = null;
                }
            }

            if(shareIntent != null) {
                return Intent.createChooser(shareIntent, this.getString(R.string.share_using));
            }
        }

        return null;
    }

    private String getPhotoPath(int photoIndex) {
        Resources res = this.getResources();
        String[] assetList = null;
        String assetPath = "";
        if(res != null) {
            assetList = res.getStringArray(R.array.Gallery84275_photo_files);
        }

        // Yields a path only for an index inside the array whose entry is not blank; anything else
        // keeps the empty string that callers test for.
        if(photoIndex >= 0 && photoIndex < assetList.length && !"".equals(assetList[photoIndex])) {
            // This folder prefix must match the one in PhotoPagerAdapter.getItem, or shared and
            // wallpaper images would differ from the displayed ones.
            assetPath = "Gallery84275/gallery_581490_182190_84275/" + assetList[photoIndex];
        }

        return assetPath;
    }

    private void applyWallpaper(int photoIndex) {
        if(this.wallpaperEnabled) {
            // Before API level 9, unless WallpaperHelper prefers the chooser, the asset is
            // streamed straight to WallpaperManager; otherwise it is copied out and handed to
            // another app through an "attach data" chooser.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred()) {
                String imagePath = this.getPhotoPath(photoIndex);
                if(imagePath != "") {
                    try {
                        // Set before setStream so the wallpaper-changed broadcast that follows
                        // shows the success toast.
                        this.wallpaperPending = true;
                        InputStream stream = this.getResources().getAssets().open(imagePath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                            wallpaperManager.setStream(stream);
                        } finally {
                            stream.close();
                        }
                        this.getActivityTitleForAnalytics();
                        return;
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if(this.wallpaperEnabled) {
                String path = this.getPhotoPath(photoIndex);
                if(path != "") {
                    Uri mediaStoreUri = null;
                    // The copy is made with wallpaper naming, so it is saved as "wallpaper" plus
                    // the extension, numbered if that name is taken.
                    Uri assetUri = this.copyAssetToPictures(photoIndex, this.wallpaperEnabled);
                    File file = new File(assetUri.getPath());
                    String photoPath = file.getAbsolutePath();
                    String[] projection = new String[]{MediaStore.Images.Media._ID};
                    // Looks up an existing MediaStore row whose DATA column equals the copy's
                    // absolute path.
                    String selection = MediaStore.Images.Media.DATA + "=? ";
                    String[] selectionArgs = new String[]{photoPath};
                    Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
                    // A row found by the query gives a content URI from its ID, so ID 42 yields
                    // the external images URI ending in "/42".
                    if(cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        mediaStoreUri = Uri.withAppendedPath(contentUri, String.valueOf(id));
                    } else if(file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, photoPath);
                        mediaStoreUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // The cursor is closed whether or not it held a row.
                    if(cursor != null) {
                        cursor.close();
                    }

                    if(mediaStoreUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(mediaStoreUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The flags grant the receiving app both read and write access to the
                        // MediaStore URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chosen app start in its own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.getActivityTitleForAnalytics();

                        try {
                            this.startActivity(chooserIntent);
                        } catch (ActivityNotFoundException notFound) {
                            if(WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                                return;
                            }

                            try {
                                if(path != "") {
                                    try {
                                        this.wallpaperPending = true;
                                        InputStream stream = this.getResources().getAssets().open(path);
                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                        try {
                                            wallpaperManager.setStream(stream);
                                        } finally {
                                            stream.close();
                                        }
                                        this.getActivityTitleForAnalytics();
                                        return;
                                    } catch (IOException e) {
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e) {
                                return;
                            }
                        }

                    }
                }
            }

        }
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps each page position to a weak reference to its fragment, so the map lets captions
         * reach live pages without keeping destroyed ones in memory.
         */
        Map<Integer, WeakReference<Fragment>> fragments;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragments = new HashMap<>();
        }

        /**
         * Clears the stored reference but leaves the key, so later lookups at that position get a
         * reference that yields null.
         */
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragment = this.fragments.get(position);
            if(fragment != null) {
                fragment.clear();
            }

        }

        /**
         * The page count is the length of the photo files array, read from resources on each call.
         */
        public final int getCount() {
            return Gallery84275_Content.this.getResources().getStringArray(R.array.Gallery84275_photo_files).length;
        }

        /**
         * The titles and captions arrays are indexed by the same position as the files array, so
         * they need at least as many entries as getCount reports. The new fragment starts with the
         * current caption state and the shared image cache.
         */
        public final Fragment getItem(int position) {
            Resources res = Gallery84275_Content.this.getResources();
            if(res != null) {
                String[] assets = res.getStringArray(R.array.Gallery84275_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery84275_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery84275_photo_captions);
                if(assets != null && titles != null && captions != null) {
                    return PhotoViewerFragment.newInstance("Gallery84275/gallery_581490_182190_84275/" + assets[position], titles[position], captions[position], Gallery84275_Content.this.captionsShown, Gallery84275_Content.this.imageCache);
                }
            }

            return null;
        }

        /**
         * A second instantiation at the same position clears the old reference and stores the new
         * fragment in its place.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if(fragment != null) {
                PhotoViewerFragment detailFragment = (PhotoViewerFragment)fragment;
                WeakReference<Fragment> fragmentRef = this.fragments.get(position);
                if(fragmentRef != null) {
                    fragmentRef.clear();
                }

                this.fragments.put(position, new WeakReference<Fragment>(detailFragment));
            }

            return fragment;
        }
    }

    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        /**
         * Any wallpaper change broadcast while this activity is alive arrives here, but only one
         * that comes while wallpaperPending is set shows the toast, and the flag is then cleared
         * so one change gives one toast.
         */
        public final void onReceive(Context context, Intent intent) {
            if(Gallery84275_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery84275_Content.this.wallpaperPending = false;
            }

        }
    }
}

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

/**
 * The photo index activity for Gallery84275, showing the thumbnails of the gallery photos.
 */

public class Gallery84275 extends AndromoActivity implements ItemClickListener {

    /**
     * Flag indicating whether share functionality should be allowed for the photos
     */
    private static boolean shareEnabled = true;

    /**
     * Flag indicating whether 'Set as Wallpaper' functionality should be allowed for the photos
     */
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();

    /**
     * Helper to locate parent activities
     */
    private static ActivitySettings navigationHelper = new ActivitySettings();

    /**
     * Cached theme color
     */
    int themeColor = -1;

    /**
     * RecyclerView containing the actual photo index
     */
    protected RecyclerView recyclerView;

    /**
     * LayoutManager used by the photo index RecyclerView
     */
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Adapter for the thumbnail pictures
     */
    ThumbnailAdapter adapter;

    /**
     * Request code for the storage permission request
     */
    int permissionRequestCode;

    private int lastPosition = -1;

    /**
     * Currently selected list index
     */
    private int selectedIndex;

    /**
     * Whether a 'Set as wallpaper' request is currently pending while waiting for the result
     */
    private boolean wallpaperPending = false;

    /**
     * Used to receive wallpaper change intents to verify the 'Set as wallpaper' operation
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    private int itemSize = 0;

    private int spanCount = 0;

    /**
     * RecyclerView type for photo index (0: linear layout, 1: grid layout)
     */
    private int layoutType = 1;



    /**
     * Catches wallpaper change events to verify that a user-triggered 'Set as wallpaper' operation
     * succeeded.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only wallpaper changes requested from this screen produce a toast. Clearing the flag
            // limits it to one toast per request.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Exports a photo from the APK to the app's folder inside the Pictures folder on the external storage.
     * If a file with the chosen name already exists, a numerical string will be appended before the
     * file extension until a unique value is found.
     *
     * @param position index of the photo to export
     * @param isWallpaper whether the exported file is named 'wallpaper'
     * @return the URI of the exported file
     */
    private Uri exportPhoto(int position, boolean isWallpaper) {
        String photoURL = getPhotoAssetPath(position);

        if (photoURL != "") {
            Uri assetUri = Uri.parse(photoURL);

            if (assetUri != null) {
                String defaultFileName = assetUri.getLastPathSegment();
                String baseFilename = defaultFileName;
                // The extension keeps its dot, so "bed1.jpg" gives ".jpg". The asset file name
                // must contain a dot, because lastIndexOf returns -1 otherwise and substring
                // rejects that.
                String extension = defaultFileName.substring(defaultFileName.lastIndexOf("."));

                // Wallpaper exports always use the base name "wallpaper" with the asset's own
                // extension. Repeated requests therefore produce wallpaper.jpg, wallpaper1.jpg and
                // so on.
                if (isWallpaper) {
                    // if default image name is empty, use default file name 'wallpaper'
                    if (defaultFileName == null || "".equals(defaultFileName)) {
                        baseFilename = "wallpaper";
                        extension = ".jpg";
                    } else {
                        baseFilename = "wallpaper";
                        extension = defaultFileName.substring(defaultFileName.lastIndexOf("."));
                    }
                } else if(defaultFileName == null || "".equals(defaultFileName)) {
                    baseFilename = "image";
                    extension = ".jpg";
                }

                String folderName = "Master Bedroom Decor";

                File destinationFolder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // FROYO or higher: Find/create 'Pictures' sub-folder on external storage
                    destinationFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + folderName);
                } else {
                    // Pre-Froyo: Find/create folder on external storage
                    destinationFolder = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures"
                            + File.separator + folderName);
                }

                if (! destinationFolder.exists()) {
                    destinationFolder.mkdirs();
                }

                String destinationFileUrl = destinationFolder.getAbsolutePath();
                if (destinationFileUrl != null) {
                    // Find a unique name (i.e. one that does not already exist) based on folder location, base file name, and extension
                    destinationFileUrl = buildUniqueFileUrl(destinationFileUrl, baseFilename, extension);

                }

                Uri resultUri = null;
                File destinationFile = null;

                if (destinationFileUrl != null) {
                    resultUri = Uri.parse(destinationFileUrl);
                    if (resultUri != null) {
                        destinationFile = new File(resultUri.getPath());
                    }
                }

                // Write file to specified location (if one was found)
                if (destinationFile != null) {
                    try {
                        // openFd is used on the asset. If the asset cannot be opened this way or
                        // the copy fails, the IOException is logged, the partial file removed and
                        // the failure shown. The URI of the chosen name is still returned, so
                        // callers must not assume the file exists.
                        copyAssetToFile(getResources().getAssets().openFd(photoURL), destinationFile);

                        // Send intent for file scanner
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri);
                        // The scan broadcast makes the new file visible to gallery apps and to the
                        // MediaStore lookup in setAsWallpaper.
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        destinationFile.delete();
                        Toast.makeText(Gallery84275.this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }

                // The returned URI is null when the asset path is empty; otherwise it is the
                // destination even if nothing was written.
                return resultUri;
            }
        }
        return null;
    }

    /**
     * Finds a name for a file that does not already exist, based on folder location, base file name,
     * and extension.
     *
     * @param folderUrl file folder path
     * @param fileName base file name
     * @param extension file extension
     * @return file URL of the unique file
     */
    private static String buildUniqueFileUrl(String folderUrl, String fileName, String extension) {
        String fullFileName = fileName + extension;
        File testFile = new File(folderUrl, fullFileName);

        // Add a numeric value to the name if a file with this name already exists
        int testIndex = 0;
        // The counter restarts at 0 on every call and only increments while the name is taken.
        // With "wallpaper.jpg" and "wallpaper1.jpg" present, the result is "wallpaper2.jpg".
        while (testFile.exists()) {
            testIndex++;
            fullFileName = fileName + testIndex + extension;
            testFile = new File(folderUrl, fullFileName);
        }

        return "file://" + folderUrl + File.separator + fullFileName;
    }

    /**
     * Takes an APK asset (resource file) and writes the content to a file at the specified location.
     *
     * @param source asset to copy
     * @param destination destination file to write to
     */
    private static void copyAssetToFile(AssetFileDescriptor source, File destination) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            // The file is copied in 8 KiB chunks, so a large photo is never held in memory at
            // once.
            byte[] buffer = new byte[8 * 1024];

            in = new BufferedInputStream(source.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destination));

            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The exception is rethrown after logging so exportPhoto skips the media scan for a
            // failed copy.
            throw e;
        } finally {
            // Both streams are closed whether or not the copy succeeded. An error while closing is
            // also rethrown.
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
     * Retrieves the APK asset path for the photo at the position (zero-based) specified by the parameter position.
     *
     * @param position index of the photo
     *
     */
    private String getPhotoAssetPath(int position) {
        // The position comes from the adapter, which lists Gallery84275_photo_index_files. This
        // array must therefore have the same order and at least the same length as that one.
        // Otherwise the wrong photo is picked or the index runs past the end.
        String[] photoFiles = this.getResources().getStringArray(R.array.Gallery84275_photo_files);

        if (!"".equals(photoFiles[position])) {
            // For an entry "bed1.jpg" this returns
            // "Gallery84275/gallery_581490_182190_84275/bed1.jpg", a path relative to the APK
            // assets.
            return String.format("Gallery84275/gallery_581490_182190_84275/%s", photoFiles[position]);
        } else {
            return "";
        }
    }

    /**
     * Saves a photo and triggers the platform 'Set as wallpaper' dialog to actually set it a wallpaper
     *
     * @param position index of the photo
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            // Before Gingerbread, unless WallpaperHelper.isChooserPreferred() says otherwise, the
            // asset is streamed straight into WallpaperManager. No export and no chooser are used.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.isChooserPreferred()) {
                // Just set the wallpaper on older devices
                String photoURL = getPhotoAssetPath(position);

                if (photoURL != "") {
                    try {
                        // The pending flag is set before setStream, so the wallpaper-changed
                        // broadcast that follows finds it and shows the success toast.
                        wallpaperPending = true;
                        InputStream bitmapStream = getResources().getAssets().open(photoURL);
                        try {
                            WallpaperManager.getInstance(Gallery84275.this)
                                    .setStream(bitmapStream);
                        } finally {
                            bitmapStream.close();
                        }
                        getActivityTitleForAnalytics();

                    } catch (IOException e) {
                        // On failure the flag is cleared so a later wallpaper change from
                        // elsewhere does not show a success toast.
                        wallpaperPending = false;
                        Toast.makeText(Gallery84275.this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    String photoURL = getPhotoAssetPath(position);

                    if (photoURL != "") {
                        // export the photo to an external location
                        Uri resultUri = exportPhoto(position, wallpaperEnabled);
                        File imageFile = new File(resultUri.getPath());

                        ContentResolver cr = getContentResolver();
                        Uri jpegPictureUri = null;

                        // Retrieve existing media file by path if it exists, or create new entry otherwise
                        final String filePath = imageFile.getAbsolutePath();
                        String[] projection = new String[] {
                                MediaStore.Images.Media._ID,
                        };

                        // Look for media file with this path
                        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + "=? ",
                                new String[] {
                                        filePath
                                }, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            // If a match was found, return URI with media ID

                            int MediaIDCol = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                            int ID = cursor.getInt(MediaIDCol);

                            jpegPictureUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(ID));
                        } else if (imageFile.exists()) {
                            // Create new entry if no match was found (and an existing file was provided)
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);

                            jpegPictureUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        // Without a content URI, from the lookup or the insert, no chooser is
                        // shown and the request ends silently.
                        if (jpegPictureUri != null) {
                            Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            wallpaperIntent.setDataAndType(jpegPictureUri, "image/*");
                            wallpaperIntent.putExtra("mimeType", "image/*");

                            // The grant flags let the app chosen in the chooser open the
                            // MediaStore URI.
                            wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent destinationIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chosen wallpaper app start in its own task.
                            destinationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();
                            try {
                                startActivity(destinationIntent);
                            } catch (ActivityNotFoundException anfe) {
                                // This fallback only runs when no activity can handle the chooser
                                // intent. A wallpaper setter is preferred; only without one is the
                                // asset written directly.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                } else {
                                    // no app to set the wallpaper with was found,
                                    // try to set the wallpaper directly using the WallpaperManager
                                    try {
                                        if (photoURL != "") {
                                            wallpaperPending = true;
                                            InputStream bitmapStream = getResources().getAssets().open(photoURL);
                                            try {
                                                WallpaperManager.getInstance(Gallery84275.this)
                                                        .setStream(bitmapStream);
                                            } finally {
                                                bitmapStream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        }
                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(Gallery84275.this, R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG).show();
                                    } catch (NullPointerException e) {
                                        // ignored
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt("SelectedIndex");
        }

        {
            // Register wallpaper change receiver
            IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
            // This registration is paired with unregisterReceiver in onDestroy. Both must stay,
            // since unregistering a receiver that was never registered throws.
            registerReceiver(wallpaperReceiver, filter);
        }

        // -1 marks the color as not yet read from the theme.
        if (themeColor == -1) {
            themeColor = ColorUtils.resolveThemeColor(this);
        }

        setToolbarTitle(R.string.Gallery84275_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {

            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

            // Each cell is a third of the shorter screen side. On a 1080x1920 display that is
            // min(360, 640) = 360, and in landscape (1920x1080) it is min(640, 360) = 360.
            itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // The column count is rounded up rather than down so the columns always cover the full
            // width. For 1920 / 360 = 5.33 this gives 6 columns, not 5.
            spanCount = display.getWidth()/ itemSize;
            if (spanCount < ((double) display.getWidth() / (double) itemSize)) {
                spanCount++;
            }

            // The cell size is then shrunk so the columns fill the width exactly. 1920 / 6 = 320
            // pixels, while 1080 / 3 = 360 stays unchanged.
            itemSize = display.getWidth() / spanCount;

            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0: // Linear list
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1: // Grid layout -- fixed number of columns
                    // The grid uses the column count computed above, so the cell size and the
                    // column count always match the same screen width.
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);

            // Specify an adapter.
            adapter = new ThumbnailAdapter(this, itemSize,  this);

            if (layoutType == 1) {
                // The spacing decoration is only added to the grid layout; the linear list gets
                // none.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery84275_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");

    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A permission answer that arrives after recreation still sets the photo chosen before it.
        outState.putInt("SelectedIndex", selectedIndex);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {

        switch (requestCode) {
            // Code 2 matches permissionRequestCode set in onContextItemSelected. selectedIndex
            // still holds the photo chosen before the asynchronous permission request.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    setAsWallpaper(selectedIndex);
                }
                // A denied or cancelled request leaves grantResults empty or not granted, and
                // nothing happens.
                break;
            }
            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        {
            // Make sure to unregister the wallpaper change receiver

            unregisterReceiver(wallpaperReceiver);
        }
    }

    @Override
    public void onItemClick(final int position) {
        try {
            // The detail activity is loaded by name. If the class is missing, the tap simply does
            // nothing.
            Class contentActivityClass = Class.forName("landator.master.bedroom.decor.Gallery84275_Content");

            Intent intent = new Intent(this, contentActivityClass);
            // CLEAR_TOP reuses an existing detail activity on the back stack instead of stacking
            // another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);

        } catch (ClassNotFoundException e) {
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The context menu stores the adapter position as the item id and the action as the group
        // id: 1 is wallpaper and 3 is share. An id of RecyclerView.NO_POSITION means the holder was
        // no longer bound.
        int photoIndex = menuItem.getItemId();

        if(photoIndex != RecyclerView.NO_POSITION) {
            switch (menuItem.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // Set as Wallpaper

                        // request storage access to execute setting wallpaper
                        permissionRequestCode = 2;
                        // The index is stored before the permission request, because the result
                        // arrives later in onRequestPermissionsResult.
                        selectedIndex = photoIndex;

                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show a dialog with the explanation; the positive button requests the permission
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener permissionListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The same listener handles both dialog buttons; only the
                                        // positive button goes on to request the permission.
                                        if (which != DialogInterface.BUTTON_POSITIVE) {
                                            return;
                                        }
                                        ActivityCompat.requestPermissions(Gallery84275.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                    }
                                };
                                new android.support.v7.app.AlertDialog.Builder(Gallery84275.this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, permissionListener)
                                        .setNegativeButton(android.R.string.cancel, permissionListener)
                                        .create()
                                        .show();
                                // The wallpaper is set later by onRequestPermissionsResult if the
                                // user grants the permission.
                                return true;

                            }

                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);

                            // the permission callback sets the wallpaper
                            return true;

                        }
                        setAsWallpaper(photoIndex);
                    }
                    return true;
                case 2:
                    // Group 2 is consumed without any action.
                    return true;
                case 3:
                    if (shareEnabled) {
                        // Share
                        Intent shareIntent;
                        if (shareEnabled) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            // The MIME type is always image/jpeg, whatever extension the asset
                            // has.
                            shareIntent.setType("image/jpeg");

                            String photoURL = getPhotoAssetPath(photoIndex);
                            if (photoURL != "") {
                                // The file is served by the app's asset provider
                                Uri jpegPictureUri = Uri.parse("content://landator.master.bedroom.decor.provider.FileAssetProvider/" + photoURL);

                                shareIntent.putExtra(Intent.EXTRA_STREAM, jpegPictureUri);
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                shareIntent = null;
                            }
                        } else {
                            shareIntent = null;
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
                default:
                    break;
            }
        }

        return super.onContextItemSelected(menuItem);
    }

    //region Adapter

    /**
     * Adapter for the gallery thumbnails
     */
    public static final class ThumbnailAdapter extends RecyclerView.Adapter {
        //region Private Properties
        private final LayoutInflater inflater;

        /**
         * BitmapCache instance used to load and cache the thumbnail images
         */
        private BitmapCache imageCache = null;

        int photoArrayId = R.array.Gallery84275_photo_index_files;

        Resources resources;
        String[] photoFiles;

        private ItemClickListener listener;

        private int thumbnailSize;

        //endregion

        //region Constructor
        public ThumbnailAdapter(Context applicationContext, int itemSize, ItemClickListener listener) {
            inflater = LayoutInflater.from(applicationContext);

            imageCache = BitmapCache.getInstance(applicationContext);

            resources =  applicationContext.getResources();

            photoFiles = resources.getStringArray(photoArrayId);

            thumbnailSize = itemSize;

            this.listener = listener;
        }

        /* Replace the contents of a view (invoked by the layout manager) */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ThumbnailViewHolder viewHolder = (ThumbnailViewHolder) holder;

            if (viewHolder != null && viewHolder.thumbnail != null) {
                String photoUrl = String.format("Gallery84275/gallery_581490_182190_84275/%s", photoFiles[position]);

                ImageLoadCallback callback = new ImageLoadCallback(viewHolder.thumbnail, photoUrl);

                // Tag the view with the photo path it is loading
                viewHolder.thumbnail.setTag(photoUrl);
                BitmapDrawable cachedBitmap = imageCache.getBitmap(photoUrl, callback);

                if (cachedBitmap != null)
                {
                    // Bitmap is directly available in cache
                    viewHolder.thumbnail.setImageDrawable(cachedBitmap);
                    // A bitmap taken straight from the cache leaves nothing pending, so the tag is
                    // cleared.
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        /* Create new views (invoked by the layout manager) */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            View view = inflater.inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(view, thumbnailSize, listener);
        }

        //endregion

        //region Methods

        @Override
        public final int getItemCount() {
            // The item count comes from the index array. Every position passed on to the activity
            // must also be valid for Gallery84275_photo_files.
            return photoFiles.length;
        }

        //endregion

        //region ViewHolder
        /**
         * View holder for a single gallery thumbnail picture
         */
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener{

            //region Private Members
            /**
             * ImageView displaying the currently assigned picture
             */
            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            //endregion

            //region Constructor
            public ThumbnailViewHolder(View itemView, int thumbnailSize, ItemClickListener listener) {
                super(itemView);
                clickListener = listener;

                itemView.setOnClickListener(this);
                // Long-press only opens a menu when at least one of its actions is enabled.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Every thumbnail is a square of the cell size computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }
            //endregion

            //region Methods
            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // The position may be RecyclerView.NO_POSITION (-1) if the holder was unbound
                    // between the tap and this call.
                    final int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                final int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    // The item id carries the adapter position, and the group ids 1 and 3 are the
                    // ones onContextItemSelected switches on.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
            //endregion

        }
        //endregion
    }
    //endregion

}

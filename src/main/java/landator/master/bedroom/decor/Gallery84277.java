/*
 * Shows a grid of photo thumbnails taken from app assets, opens a detail screen when a thumbnail
 * is tapped, and offers a long-press menu to share a photo or set it as wallpaper. Taps and menu
 * choices go from ThumbnailViewHolder to the activity, which uses adapter positions to pick
 * entries from string-array resources and build asset paths. The wallpaper flow first checks
 * storage permission, remembering the chosen position in selectedItemId across the permission
 * request and recreation. It then either writes the asset straight to WallpaperManager or exports
 * a copy to public storage, registers it with MediaStore and offers it to other apps.
 * WallpaperChangeReceiver shares the wallpaperSetPending flag with the direct path, so a success
 * toast appears only after this activity itself changed the wallpaper.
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

public class Gallery84277 extends AndromoActivity implements ItemClickListener {
    /**
     * Set to true in the static initializer; view holders read it to decide whether to attach a
     * context menu and add the share item.
     */
    private static boolean shareEnabled;
    /**
     * Fixed once per process from FeatureFlags; it gates both the wallpaper menu item and every
     * path in setAsWallpaper.
     */
    private static boolean wallpaperEnabled;
    private static AndromoActivity.ActivitySettings activitySettings;
    /**
     * -1 means the theme color has not been resolved yet.
     */
    int themeColor;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    ThumbnailAdapter adapter;
    private int spanCount;
    private int lastSelectedIndex;
    /**
     * Created once in the constructor so onCreate registers and onDestroy unregisters the same
     * instance.
     */
    private final BroadcastReceiver wallpaperChangeReceiver;
    /**
     * Set to true just before a direct WallpaperManager write and reset on failure; the receiver
     * shows the success toast only while it is true, then clears it.
     */
    private boolean wallpaperSetPending;
    /**
     * Adapter position of the photo whose wallpaper request may be waiting on the permission
     * dialog.
     */
    private int selectedItemId;
    /**
     * 0 selects a vertical list, 1 a grid (the constructor default), and any other value falls
     * back to a list.
     */
    private int layoutType;
    /**
     * Set to 2 before the rationale dialog so the positive button requests with the same code that
     * onRequestPermissionsResult accepts.
     */
    int permissionRequestCode;
    /**
     * Pixel side of each square thumbnail, worked out from the display size in onCreate.
     */
    private int itemSize;

    static {
        Gallery84277.shareEnabled = true;
        Gallery84277.wallpaperEnabled = (!FeatureFlags.isWallpaperDisabled());
        Gallery84277.activitySettings = new AndromoActivity.ActivitySettings();
    }

    public Gallery84277() {
        super();
        this.themeColor = -1;
        this.lastSelectedIndex = -1;
        this.wallpaperSetPending = false;
        this.wallpaperChangeReceiver = new WallpaperChangeReceiver();
        this.itemSize = 0;
        this.spanCount = 0;
        this.layoutType = 1;
    }

    private Uri exportImage(final int position, final boolean asWallpaper) {
        final String photoPath = this.getPhotoPath(position);
        File file = null;
        if (photoPath != "") {
            final Uri assetUri = Uri.parse(photoPath);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its leading dot, so "rose.png" gives ".png".
                String extension = fileName.substring(fileName.lastIndexOf("."));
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
                File directory;
                // getExternalStoragePublicDirectory arrived in API 8, so older devices build the
                // same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Master Bedroom Decor");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Master Bedroom Decor");
                }
                // Created on first export, along with any missing parent folders.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String absolutePath = directory.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = makeUniqueFileUrl(absolutePath, fileName, extension);
                }
                Uri uri;
                if (absolutePath != null) {
                    uri = Uri.parse(absolutePath);
                    if (uri != null) {
                        file = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }
                if (file != null) {
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // APK; otherwise it throws an IOException, which lands in the catch below.
                        copyAssetToFile(this.getResources().getAssets().openFd(photoPath), file);
                        // The scan broadcast lets gallery apps see the new file and lets
                        // setAsWallpaper find its MediaStore row.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        return uri;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        // The partial file is removed and the failure shown. The URI is returned
                        // even after a failed copy, so callers check whether the file exists
                        // before using it.
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return uri;
                    }
                }
                return uri;
            }
        }
        return null;
    }

    // Appends a counter to the file name until no file with that name exists in the directory
    private static String makeUniqueFileUrl(final String folder, final String baseName, final String extension) {
        String fileName = baseName + extension;
        File file = new File(folder, fileName);
        int counter = 0;
        while (file.exists()) {
            fileName = baseName + ++counter + extension;
            file = new File(folder, fileName);
        }
        return "file://" + folder + File.separator + fileName;
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1. Errors are printed and rethrown so
     * exportImage can delete the partial file. Closing the output stream flushes its buffer, so a
     * failed close is rethrown as well.
     */
    private static void copyAssetToFile(final AssetFileDescriptor source, final File destination) throws IOException {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            final byte[] buffer = new byte[8192];
            bufferedInputStream = new BufferedInputStream(source.createInputStream());
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(destination));
            while (true) {
                final int read = bufferedInputStream.read(buffer);
                if (read == -1)
                    break;
                bufferedOutputStream.write(buffer, 0, read);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException ex2) {
                ex2.printStackTrace();
                throw ex2;
            }
        }
    }

    /**
     * Maps an adapter position to an asset path, using the same folder layout as the thumbnails
     * but with the photo_files array, so full-size photos and thumbnails can be different files.
     * An empty array entry gives "", and a position outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(final int position) {
        final String[] photoFiles = this.getResources().getStringArray(R.array.Gallery84277_photo_files);
        String photoPath = "";
        if (!photoPath.equals(photoFiles[position])) {
            photoPath = "Gallery" + 84277 + "/gallery_" + 581490 + "_" + 182190 + "_84277" + "/" + photoFiles[position];
        }
        return photoPath;
    }

    private void setAsWallpaper(final int position) {
        if (!Gallery84277.wallpaperEnabled) {
            return;
        }
        // Without a wallpaper chooser the image is set as wallpaper directly
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred()) {
            final String photoPath = this.getPhotoPath(position);
            if (photoPath != "") {
                try {
                    // Set before setStream so the WALLPAPER_CHANGED broadcast it causes is
                    // reported to the user as a success.
                    this.wallpaperSetPending = true;
                    final InputStream stream = this.getResources().getAssets().open(photoPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(stream);
                    }
                    finally {
                        stream.close();
                    }
                    this.getActivityTitleForAnalytics();
                }
                catch (IOException ex) {
                    this.wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
            return;
        }
        // Chooser path: export a copy, get a content URI for it from MediaStore, and let another
        // app apply it through ATTACH_DATA.
        if (Gallery84277.wallpaperEnabled) {
            final String photoPath = this.getPhotoPath(position);
            if (photoPath == "") {
                return;
            }
            // wallpaperEnabled is true here, so the exported file is named "wallpaper" plus the
            // asset's extension.
            final Uri exportedUri = this.exportImage(position, Gallery84277.wallpaperEnabled);
            final File file = new File(exportedUri.getPath());
            final String absolutePath = file.getAbsolutePath();
            // Looks for a MediaStore row whose DATA column equals the exported path, which the
            // scan broadcast may already have created.
            final Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absolutePath}, null);
            Uri uri = null;
            if (cursor != null && cursor.moveToFirst()) {
                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID))));
            }
            else if (file.exists()) {
                final ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Images.Media.DATA, absolutePath);
                uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (uri != null) {
                final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("mimeType", "image/*");
                // Grants read and write permission on the URI to whichever app handles
                // ATTACH_DATA.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                final Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                // NEW_TASK lets the chooser and the app the user picks run in their own task.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.getActivityTitleForAnalytics();
                try {
                    this.startActivity(chooser);
                    return;
                }
                catch (ActivityNotFoundException ex) {
                    // When no app can handle the chooser, WallpaperHelper's fallback is preferred;
                    // otherwise the asset is written directly, as on pre-Gingerbread devices.
                    if (WallpaperHelper.hasFallback()) {
                        WallpaperHelper.showFallback(this);
                        return;
                    }
                    try {
                        if (photoPath != "") {
                            try {
                                this.wallpaperSetPending = true;
                                final InputStream stream = this.getResources().getAssets().open(photoPath);
                                try {
                                    WallpaperManager.getInstance(this).setStream(stream);
                                }
                                finally {
                                    stream.close();
                                }
                                this.getActivityTitleForAnalytics();
                                return;
                            }
                            catch (IOException ex2) {
                                this.wallpaperSetPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        return;
                    }
                    catch (NullPointerException ex3) {
                        return;
                    }
                }
            }
        }
    }

    @Override
    public final void onItemClick(final int position) {
        final String detailClassName = "Gallery84277_Content";
        try {
            Class<?> detailClass = null;
            detailClass = Class.forName("landator.master.bedroom.decor." + detailClassName);
            final Intent intent = new Intent(this, detailClass);
            // An existing detail activity above this one is reused instead of stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        }
        catch (ClassNotFoundException ex) {
        }

    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery84277_activity_title);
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
        // Delegates to the shared ActivitySettings, passing the fixed style key "material".
        return Gallery84277.activitySettings.isParentReachable(this, "material");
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
    public boolean onContextItemSelected(final MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        if (itemId == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            case 1: {
                if (Gallery84277.wallpaperEnabled) {
                    // Code and position are stored before the permission check so that both the
                    // dialog callback and onRequestPermissionsResult can use them.
                    this.permissionRequestCode = 2;
                    this.selectedItemId = itemId;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        this.setAsWallpaper(this.selectedItemId);
                        return true;
                    }
                    // When Android says a rationale should be shown, the dialog comes first;
                    // otherwise permission is requested at once with the same code 2.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        final String message = this.getString(R.string.file_save_permission_request);
                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(final DialogInterface dialog, final int which) {
                                switch (which) {
                                    // Only the positive button requests the permission, and the
                                    // negative button only closes the dialog.
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        ActivityCompat.requestPermissions(Gallery84277.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery84277.this.permissionRequestCode);
                                    }
                                }
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
                        return true;
                    }
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    return true;
                }
                break;
            }
            // onCreateContextMenu only adds groups 1 and 3, so this case just falls through to
            // return true.
            case 2: {
                break;
            }
            case 3: {
                Intent intent = null;
                if (Gallery84277.shareEnabled) {
                    if (Gallery84277.shareEnabled) {
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        final String photo = this.getPhotoPath(itemId);
                        if (photo == "") {
                            intent = null;
                        } else {
                            // The asset path is appended to a content URI whose authority is this
                            // package's FileAssetProvider, so the receiving app reads the photo
                            // through that provider rather than from a file.
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + "landator.master.bedroom.decor" + ".provider.FileAssetProvider" + "/" + photo));
                            intent = Intent.createChooser(intent, this.getString(R.string.share_using));
                        }
                    }
                }
                if (intent != null) {
                    this.startActivity(intent);
                    return true;
                }
                break;
            }
            default: {
                return super.onContextItemSelected(menuItem);
            }
        }
        // Groups 1 and 3 also reach here when their feature is off or no intent was built, so the
        // event still counts as handled.
        return true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the position saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            this.selectedItemId = savedInstanceState.getInt("SelectedItemId");
        }
        this.registerReceiver(this.wallpaperChangeReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        // The theme color is read only once, when the field still holds its -1 default.
        if (this.themeColor == -1) {
            this.themeColor = ColorUtils.resolveThemeColor(this);
        }
        this.setToolbarTitle(R.string.Gallery84277_activity_title);
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            final WindowManager windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
            final Display defaultDisplay = windowManager.getDefaultDisplay();
            // Thumbnails start at a third of the shorter screen side. The column count is rounded
            // up and the size recomputed so the columns fill the width exactly. On a 1080x1920
            // screen the size is min(360, 640) = 360 with 3 columns; on 1920x1080 it is 360,
            // 1920/360 = 5.33 rounds up to 6 columns, and the size becomes 1920/6 = 320.
            this.itemSize = Math.min(defaultDisplay.getWidth() / 3, defaultDisplay.getHeight() / 3);
            if ((this.spanCount = defaultDisplay.getWidth() / this.itemSize) < defaultDisplay.getWidth() / (double)this.itemSize) {
                ++this.spanCount;
            }
            this.itemSize = defaultDisplay.getWidth() / this.spanCount;
            // Fixed size is allowed because the list's size does not depend on its item contents.
            this.recyclerView.setHasFixedSize(true);
            switch (this.layoutType) {
                case 0: {
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1: {
                    this.layoutManager = new GridLayoutManager(this, this.spanCount);
                    break;
                }
                default: {
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            this.adapter = new ThumbnailAdapter(this, this.itemSize, this);
            // Spacing is only added in grid mode, where columns meet side by side.
            if (this.layoutType == 1) {
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            this.recyclerView.setAdapter(this.adapter);
        }
        // Loads an ad into the content ad container; onDelayedAdLoad repeats this for the same
        // container.
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate; without it the receiver would remain
        // registered after the activity is gone.
        this.unregisterReceiver(this.wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // A permission answer that arrives after recreation still sets the photo chosen before it.
        outState.putInt("SelectedItemId", this.selectedItemId);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Code 2 matches both the direct request and permissionRequestCode. An empty grantResults,
        // as when the request is interrupted, does nothing.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.setAsWallpaper(this.selectedItemId);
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
     * Receives every wallpaper change while the activity is alive, but shows the toast only when
     * the flag says this activity made the change.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
            super();
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (Gallery84277.this.wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery84277.this.wallpaperSetPending = false;
            }
        }
    }

    /**
     * Provides one square thumbnail per entry of the photo_index_files array. Images come from the
     * shared BitmapCache, and taps and menu events go back through the given ItemClickListener.
     */
    public static final class ThumbnailAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private int thumbnailSize;
        private BitmapCache imageLoader;
        private ItemClickListener clickListener;
        String[] photoFiles;
        Resources resources;
        int photoIndexFilesId;

        public ThumbnailAdapter(final Context context, final int thumbnailSize, final ItemClickListener clickListener) {
            super();
            this.imageLoader = null;
            this.photoIndexFilesId = R.array.Gallery84277_photo_index_files;
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = BitmapCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = this.resources.getStringArray(this.photoIndexFilesId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return this.photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            if (viewHolder != null) {
                final ThumbnailViewHolder thumbnailViewHolder = (ThumbnailViewHolder)viewHolder;
                if (thumbnailViewHolder.thumbnail != null) {
                    // Built with the same folder layout as getPhotoPath, but from the thumbnail
                    // array.
                    final String path = "Gallery" + 84277 + "/gallery_" + 581490 + "_" + 182190 + "_" + 84277 + "/" + this.photoFiles[position];
                    final ImageLoadCallback imageLoadCallback = new ImageLoadCallback(thumbnailViewHolder.thumbnail, path);
                    // A cached image is shown at once and the tag cleared; otherwise the tag keeps
                    // the path that imageLoadCallback was created for.
                    thumbnailViewHolder.thumbnail.setTag(path);
                    final BitmapDrawable cachedImage = this.imageLoader.getBitmap(path, imageLoadCallback);
                    if (cachedImage != null) {
                        thumbnailViewHolder.thumbnail.setImageDrawable(cachedImage);
                        thumbnailViewHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // Each holder receives thumbnailSize so its image is laid out as a square of that
            // side.
            return new ThumbnailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false), this.thumbnailSize, this.clickListener);
        }

        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private ItemClickListener clickListener;
            ImageView thumbnail;

            public ThumbnailViewHolder(final View view, final int width, final ItemClickListener clickListener) {
                super(view);
                this.thumbnail = null;
                this.clickListener = clickListener;
                view.setOnClickListener(this);
                // The context menu listener is only attached when at least one menu action is
                // enabled.
                if (Gallery84277.wallpaperEnabled || Gallery84277.shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(width, width));
                }
            }

            @Override
            public final void onClick(final View view) {
                if (this.clickListener != null) {
                    // The current adapter position is passed on as is, so onItemClick receives the
                    // index of the tapped thumbnail.
                    this.clickListener.onItemClick(this.getAdapterPosition());
                }
            }

            @Override
            public final void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
                // The position becomes the menu item id, which onContextItemSelected reads back to
                // know which photo was chosen.
                final int adapterPosition = this.getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery84277.wallpaperEnabled) {
                    contextMenu.add(1, adapterPosition, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery84277.shareEnabled) {
                    contextMenu.add(3, adapterPosition, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}

/*
 * Shows a grid of photo thumbnails bundled as app assets and lets the user open one in a detail
 * screen, set it as wallpaper or share it. onCreate sizes square cells from the display and builds
 * a PhotoAdapter whose ThumbnailHolder rows report taps to onItemClick and add context-menu
 * entries: the group id picks the action and the item id carries the adapter position. The
 * wallpaper action first checks the storage write permission and keeps the position in
 * selectedItemId so onRequestPermissionsResult can finish it. setWallpaper then either streams the
 * asset into WallpaperManager or copies it to a public Pictures folder, gets a MediaStore Uri for
 * it and offers a "set as" chooser.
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
import android.support.v7.app.AlertDialog;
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

public class Gallery84276 extends AndromoActivity implements ItemClickListener {
    /**
     * Static and fixed at true here, so the share menu entry is always added and always handled in
     * group 3.
     */
    private static boolean canShare = true;
    /**
     * Read once when the class loads; static so the static nested ThumbnailHolder can consult it
     * when deciding which menu entries to add.
     */
    private static boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();

    private static ActivitySettings navigationHelper = new ActivitySettings();

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Reacts to every wallpaper-changed broadcast, but toasts only when this activity itself
     * flagged a direct set, then clears the flag so later changes made elsewhere stay silent.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (awaitingWallpaper) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                awaitingWallpaper = false;
            }
        }
    }

    /**
     * Set true just before each direct WallpaperManager.setStream call and cleared by the receiver
     * or when that call fails; the chooser path never sets it, so it shows no toast.
     */
    private boolean awaitingWallpaper = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    @SuppressWarnings({"EmptyCatchBlock", "IOResourceOpenedButNotSafelyClosed"})
    private Uri saveToPictures(int num, boolean iswallpaper) {
        String assetPath = getPhotoAssetPath(num);
        if (assetPath == "")
            return null;
        Uri inuri = Uri.parse(assetPath);
        if (inuri == null)
            return null;
        String filename = inuri.getLastPathSegment();
        // The extension keeps its dot, so "bed.png" gives ".png".
        String ext = filename.substring(filename.lastIndexOf("."));
        if (iswallpaper) {
            if (filename != null && !"".equals(filename)) {
                ext = filename.substring(filename.lastIndexOf("."));
                filename = "wallpaper";
            } else {
                filename = "wallpaper";
                ext = ".jpg";
            }
        } else {
            if (filename == null || "".equals(filename)) {
                filename = "image";
                ext = ".jpg";
            }
        }
        // Before API 8 the same Pictures subfolder is built by hand under the external storage
        // root; both branches end in the same folder name.
        File targetDir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Master Bedroom Decor") : new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Master Bedroom Decor");
        // The mkdirs result is not checked; if the folder cannot be created, opening the output
        // stream throws an IOException that the catch below handles.
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        String uri = targetDir.getAbsolutePath();
        if (uri != null) {
            uri = uniqueFileUri(uri, filename, ext);
        }
        Uri fileUri = uri != null ? Uri.parse(uri) : null;
        File targetFile = fileUri != null ? new File(fileUri.getPath()) : null;
        if (targetFile != null) {
            try {
                // AssetManager.openFd throws for an asset stored compressed in the package; that
                // case also lands in the catch below.
                AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
                copyAssetToFile(afd, targetFile);
                // The scan runs asynchronously, so a MediaStore row for the file may not exist yet
                // when setWallpaper queries for it right after this returns.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
            } catch (IOException e) {
                e.printStackTrace();
                targetFile.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
        return fileUri;
    }

    private static String uniqueFileUri(String basedir, String filename, String ext) {
        int fileIndex = 0;
        String tryName = filename + ext;
        File checkFile = new File(basedir, tryName);
        while (checkFile.exists()) {
            fileIndex += 1;
            tryName = filename + fileIndex + ext;
            checkFile = new File(basedir, tryName);
        }
        return "file://" + basedir + File.separator + tryName;
    }

    @SuppressWarnings("EmptyCatchBlock")
    private static void copyAssetToFile(AssetFileDescriptor src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));
            int len;
            // read returns -1 only at end of stream; the last chunk is usually shorter than the
            // buffer, so only len bytes are written.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Maps a position to an asset path through the Gallery84276_photo_files array, while the grid
     * itself lists Gallery84276_photo_index_files. An empty entry yields "", which every caller
     * treats as "no photo". A position outside the array throws ArrayIndexOutOfBoundsException.
     */
    private String getPhotoAssetPath(int num) {
        String[] files;
        files = getResources().getStringArray(R.array.Gallery84276_photo_files);
        String filename = files[num];
        if ("".equals(filename))
            return "";
        String assetPath = "Gallery84276/gallery_581490_182190_84276/" + filename;
        return assetPath;
    }

    @SuppressWarnings({"WeakerAccess", "RedundantIfStatement", "EmptyCatchBlock", "IOResourceOpenedButNotSafelyClosed"})
    private void setWallpaper(int num) {
        if (!canSetWallpaper)
            return;
        // Older devices set the wallpaper directly from the asset stream.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            if (!WallpaperHelper.isChooserPreferred()) {
                String assetPath = getPhotoAssetPath(num);
                if (assetPath == "")
                    return;
                try {
                    // The flag is raised before the call so the change broadcast that follows gets
                    // the success toast; on IOException it is lowered again and a failure toast is
                    // shown instead.
                    awaitingWallpaper = true;
                    InputStream in = getResources().getAssets().open(assetPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(in);
                    } finally {
                        in.close();
                    }
                    {
                        getActivityTitleForAnalytics();
                    }
                    return;
                } catch (IOException ex) {
                    awaitingWallpaper = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }
        if (!canSetWallpaper)
            return;
        String assetPath = getPhotoAssetPath(num);
        if (assetPath == "")
            return;
        // canSetWallpaper is necessarily true here because of the early return above, so the copy
        // is always saved under the "wallpaper" base name.
        Uri fileUri = saveToPictures(num, canSetWallpaper);
        File targetFile = new File(fileUri.getPath());
        String filePath = targetFile.getAbsolutePath();
        // Looks up an existing MediaStore row by its file path. Because the scanner runs
        // asynchronously, a freshly saved file often has no row yet, and the else branch inserts
        // one directly.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        Uri imageUri = null;
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            imageUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
        } else if (targetFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null)
            cursor.close();
        if (imageUri != null) {
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(imageUri, "image/*");
            intent.putExtra("mimeType", "image/*");
            // Lets whichever app handles the chooser read and write the image through the content
            // Uri without holding storage permission itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
            // NEW_TASK is added to the chooser, so the picked app starts in a task of its own.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivityTitleForAnalytics();
            try {
                startActivity(chooser);
            } catch (ActivityNotFoundException ex) {
                // No "set as" handler: use the wallpaper picker or set the stream directly.
                if (WallpaperHelper.hasFallback()) {
                    WallpaperHelper.showFallback(this);
                } else {
                    try {
                        // Reached only when no app answers ATTACH_DATA and the helper has no
                        // fallback; the asset is then streamed into WallpaperManager exactly as on
                        // older devices.
                        if (assetPath != "") {
                            try {
                                awaitingWallpaper = true;
                                InputStream in = getResources().getAssets().open(assetPath);
                                try {
                                    WallpaperManager.getInstance(this).setStream(in);
                                } finally {
                                    in.close();
                                }
                                {
                                    getActivityTitleForAnalytics();
                                }
                                return;
                            } catch (IOException exx) {
                                awaitingWallpaper = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        return;
                    } catch (NullPointerException e) {
                        return;
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery84276_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    int themeColor = -1;

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    final public void onItemClick(int position) {
        try {
            Class<?> detailActivityClass = Class.forName("landator.master.bedroom.decor.Gallery84276_Content");
            Intent detailIntent = new Intent(this, detailActivityClass);
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            detailIntent.putExtra("index_position", position);
            ActivityLauncher.launch(this, detailIntent);
        } catch (ClassNotFoundException ex) {
        }
    }

    PhotoAdapter adapter;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Static, so it holds its own Context-derived state: the thumbnail file list from
     * Gallery84276_photo_index_files, a shared BitmapCache and the square cell size. The item
     * count is the length of that list.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private BitmapCache imageCache = null;
        private final LayoutInflater inflater;
        int photoIndexFilesRes = R.array.Gallery84276_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private int itemSize;
        private ItemClickListener clickListener;

        public PhotoAdapter(Context context, int thumbSize, ItemClickListener itemClickListener) {
            this.inflater = LayoutInflater.from(context);
            this.imageCache = BitmapCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = resources.getStringArray(photoIndexFilesRes);
            this.itemSize = thumbSize;
            this.clickListener = itemClickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            if (thumbnailHolder != null) {
                if (thumbnailHolder.thumbnail != null) {
                    // Uses the same asset folder prefix as getPhotoAssetPath, but with names taken
                    // from the index files list.
                    String filename = "Gallery84276/gallery_581490_182190_84276/" + photoFiles[position];
                    ImageLoadCallback callback = new ImageLoadCallback(thumbnailHolder.thumbnail, filename);
                    // The tag records which file this recycled view now expects. On a cache hit
                    // the image is set at once and the tag is cleared; otherwise the callback is
                    // left to deliver the bitmap later.
                    thumbnailHolder.thumbnail.setTag(filename);
                    BitmapDrawable image = imageCache.getBitmap(filename, callback);
                    if (image != null) {
                        thumbnailHolder.thumbnail.setImageDrawable(image);
                        thumbnailHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            final View entryView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            // Every holder gets the same square size and the activity as its click listener.
            return new ThumbnailHolder(entryView, itemSize, this.clickListener);
        }

        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            public ThumbnailHolder(View itemView, int thumbSize, ItemClickListener itemClickListener) {
                super(itemView);
                this.clickListener = itemClickListener;
                itemView.setOnClickListener(this);
                // The context menu listener is attached only when at least one action is enabled,
                // so a long press never opens a menu with nothing but a title.
                if (canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbSize, thumbSize);
                    thumbnail.setLayoutParams(layoutParams);
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Group 1 means wallpaper and group 3 means share, and the adapter position
                // travels as the item id. onContextItemSelected decodes both.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper)
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                if (canShare)
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
            }
        }
    }

    /**
     * Request code used when the rationale dialog asks for permission; the value 2 matches the
     * case handled in onRequestPermissionsResult.
     */
    int pendingRequestCode;

    @SuppressWarnings("SameReturnValue")
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The item id is the adapter position recorded when the menu was built; NO_POSITION means
        // the holder had no position, so the item is passed to the superclass.
        if (itemId == RecyclerView.NO_POSITION)
            return super.onContextItemSelected(item);
        switch (item.getGroupId()) {
            case 1: {
                if (canSetWallpaper) {
                    pendingRequestCode = 2;
                    {
                        // Stored before any permission prompt so the result callback, even after
                        // recreation, knows which photo to set.
                        selectedItemId = itemId;
                        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            // When the system suggests a rationale, a dialog explains the need
                            // first. OK requests the permission and Cancel drops the action
                            // without asking.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery84276.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                        }
                                    }
                                };
                                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
                                return true;
                            } else {
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                                return true;
                            }
                        } else {
                            // Permission is already held, so the wallpaper is set right away.
                            setWallpaper(selectedItemId);
                        }
                    }
                }
                return true;
            }
            // Holders never add group 2 items, so this case only consumes such an item without
            // acting on it.
            case 2: {
                return true;
            }
            case 3: {
                if (canShare) {
                    Intent shareIntent = null;
                    if (canShare) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("image/jpeg");
                        String assetPath = getPhotoAssetPath(itemId);
                        if (assetPath != "") {
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.master.bedroom.decor.provider.FileAssetProvider/" + assetPath));
                            shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                        }
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }
    }

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    private int selectedItemId;
    private int selectedIndex = -1;
    private int itemSize = 0;
    private int spanCount = 0;
    /**
     * 0 selects a list, 1 a grid with spacing, and any other value falls back to a list; it stays
     * 1 in this class.
     */
    private int layoutMode = 1;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the photo awaiting a permission answer across recreation.
        if (savedInstanceState != null)
            selectedItemId = savedInstanceState.getInt("SelectedItemId");
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered on every creation and paired with unregisterReceiver in onDestroy, so each
        // instance holds exactly one registration.
        registerReceiver(wallpaperReceiver, wallpaperFilter);
        // -1 marks "not yet resolved", so the theme color is looked up only once per instance.
        if (themeColor == -1) {
            themeColor = ColorUtils.resolveThemeColor(this);
        }
        setToolbarTitle(R.string.Gallery84276_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Thumbnails are about a third of the shorter screen side, stretched to fill whole columns.
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / itemSize;
            // Rounds the column count up when the width is not an exact multiple. A 1000x1600
            // display gives itemSize min(333, 533) = 333 and 1000 / 333 = 3, but 3 < 3.003 raises
            // spanCount to 4, and the line below makes itemSize 1000 / 4 = 250. A 1080-wide
            // display gives 3 columns of 360.
            if (spanCount < (double) display.getWidth() / (double) itemSize) {
                ++spanCount;
            }
            {
                itemSize = display.getWidth() / spanCount;
            }

            // Changes in adapter contents do not alter the RecyclerView's own size, so it can skip
            // relayout of itself on item changes.
            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case 0: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1: {
                    layoutManager = new GridLayoutManager(this, this.spanCount);
                    break;
                }
                default: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }

            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this, itemSize, this);
            if (layoutMode == 1) {
                // Spacing decoration is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }

            recyclerView.setAdapter(adapter);
        }
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // The same ad load runs again from onDelayedAdLoad.
        AdLoader.loadAd(this, linearLayout);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, linearLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must stay paired with the registration in onCreate; skipping it leaves the receiver
        // registered after the activity is gone.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A permission answer that arrives after recreation still sets the photo chosen before it.
        outState.putInt("SelectedItemId", selectedItemId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // An interrupted request delivers empty result arrays, which is treated the same
                // as a denial, so nothing is set.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(selectedItemId);
                }
                break;
            }
            default: {
                // Request codes other than 2 are left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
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
}

/*
 * Shows the bundled photo assets as a grid of thumbnails and lets each photo be opened in a detail
 * screen, shared, or set as the device wallpaper. A tap goes from PhotoViewHolder to onItemClick,
 * which starts the content activity with the photo's index. A long press builds a context menu
 * whose group id picks the action and whose item id carries the position back to
 * onContextItemSelected. Setting wallpaper first checks write-storage permission, and the chosen
 * position is kept in selectedPosition so onRequestPermissionsResult can finish the job.
 * wallpaperSetPending links a direct WallpaperManager write to the receiver that shows the success
 * toast.
 */
package landator.master.bedroom.decor;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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

public class Gallery84278 extends AndromoActivity implements ItemClickListener{
	PhotoAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	
	/**
	 * -1 means the colour has not been resolved yet; onCreate resolves it only while it still
	 * holds -1.
	 */
	int themeColor = -1;
	private static boolean shareEnabled = true;
	/**
	 * Static so the static nested PhotoViewHolder can read it, together with shareEnabled, without
	 * holding a reference to the activity.
	 */
	private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private int cachedIndex = -1;
	private static AndromoActivity.ActivitySettings themeHelper = new AndromoActivity.ActivitySettings();
	/**
	 * Set to true just before a direct WallpaperManager write, so WallpaperChangeReceiver shows a
	 * toast only for changes this activity started. It is cleared when the write fails or after
	 * the toast is shown.
	 */
	private boolean wallpaperSetPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	
	/**
	 * Request code that WritePermissionListener passes on when the rationale dialog is accepted;
	 * onContextItemSelected sets it to 2, the only code onRequestPermissionsResult handles.
	 */
	int permissionRequestCode;
	/**
	 * Photo index waiting for the permission answer; onSaveInstanceState saves it and onCreate
	 * restores it.
	 */
	private int selectedPosition;

	/**
	 * thumbnailSize and columnCount start at 0 and are computed from the display in onCreate. A
	 * layoutType of 1 selects the grid; any other value selects a list.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	private int layoutType = 1;
	
	private Uri copyAssetToPictures(int selectedIndex, boolean isWallpaper) {
		Uri result = null;
		String assetPath = getPhotoPath(selectedIndex);
		if (assetPath != "") {
    		Uri sourceUri = Uri.parse(assetPath);
    		if (sourceUri != null) {
    			
    			String fileName = sourceUri.getLastPathSegment();

    			// The extension keeps its dot, so "bed.png" gives ".png", and a wallpaper copy
    			// becomes "wallpaper.png".
    			String extension = fileName.substring(fileName.lastIndexOf("."));
				if (isWallpaper) {
	    			if (fileName != null && ! "".equals(fileName)) {
						extension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
	    			} else {
		    			extension = ".jpg";
		    			fileName = "wallpaper";
	    			}
				} else {
	    			if (fileName != null && ! "".equals(fileName)) {
	    			} else {
		    			extension = ".jpg";
		    			fileName = "image";
	    			}
				}
        		
    			File targetDir;
				// API 8 added getExternalStoragePublicDirectory, so older builds put together the
				// same Pictures path by hand.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
        			targetDir = new File (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Master Bedroom Decor");
				} else {
        			targetDir = new File (Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Master Bedroom Decor");
				}
				// Creates the whole folder chain the first time a photo is copied.
				if (! targetDir.exists()) {
					targetDir.mkdirs();
				}
				String path = targetDir.getAbsolutePath();
				String targetUriPath = null;
				if (path != null) {
					targetUriPath = uniqueFileUri(path, fileName, extension);        			
				}
				
				Uri targetUri = null;
				File targetFile = null;
				if (targetUriPath != null) {
					targetUri = Uri.parse(targetUriPath);
					if (targetUri != null) {
						targetFile = new File(targetUri.getPath());
					}
				}
				
				if (targetFile != null) {
					try {
						AssetFileDescriptor assetDescriptor = getResources().getAssets().openFd(assetPath);
						copyStream(assetDescriptor, targetFile);

						// The media-scanner broadcast asks the system to index the new file so
						// gallery apps can see it.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri);
						sendBroadcast(intent);
					} catch (IOException e) {
						e.printStackTrace();
						targetFile.delete();
						Toast.makeText(Gallery84278.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				
				result = targetUri;
    		}
		}
		return result;
	}
	
	private static String uniqueFileUri(String baseDir, String base, String ext) {
		String name = base + ext;
		int version = 0;
		File file = new File(baseDir, name);
		while (file.exists()) {
			version++;
			name = base + version + ext;
			file = new File(baseDir, name);
		}
		String uriPath = "file://" + baseDir + File.separator + name;
		return uriPath;
	}

	/**
	 * Copies the asset's bytes to dstFile in 8 KB chunks until read returns -1.
	 */
	private static void copyStream(AssetFileDescriptor assetDescriptor, File dstFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buffer = new byte[8192];
			int length = 0;

			in = new BufferedInputStream(assetDescriptor.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dstFile));
			while (true) {
				length = in.read(buffer);
				if (length == -1) {
					break;
				}
				out.write(buffer, 0, length);
			}
			// The streams are set to null after a normal close, so the finally block closes only
			// streams that were left open by an exception.
			in.close();
			in = null;
			out.close();
			out = null;
		} catch (IOException e) {
			e.printStackTrace();
			// Rethrows so that copyAssetToPictures can delete the partial file and tell the user.
			throw (e);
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
				throw (e);
			}
		}
	}
	
	/**
	 * Maps a grid position to an asset path under the gallery folder, or "" when that array entry
	 * is blank. The adapter builds its thumbnails from a separate index array, so both arrays must
	 * list the photos in the same order and be the same length.
	 */
	private String getPhotoPath(int position) {
		String photoPath = "";
		String[] photoFiles = getResources().getStringArray(R.array.Gallery84278_photo_files);
		if (! "".equals(photoFiles[position])) {
			photoPath = "Gallery84278/gallery_581490_182190_84278/"+photoFiles[position];
		}
		return photoPath;
	}
	
	/**
	 * Does nothing when wallpaper is disabled. On Gingerbread and later, or when WallpaperHelper
	 * prefers a chooser, it offers the copied image to a "set as" chooser. On older builds it
	 * writes the asset straight into WallpaperManager.
	 */
	private void setWallpaper(int selectedIndex) {
		
		if (wallpaperEnabled) {
	        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred()) {
	        	
	    		if (wallpaperEnabled) {
	        		String photoPath = getPhotoPath(selectedIndex);
	        		if (photoPath != "") {
	            		// The asset is copied to public storage so that it can be given a
	            		// media-store content Uri for other apps.
	            		Uri sourceUri = copyAssetToPictures(selectedIndex, wallpaperEnabled);
	            		
			        	File f = new File(sourceUri.getPath());
			        	String filePath = f.getAbsolutePath();

			            // Reuses an existing media-store row whose DATA matches the copy's path.
			            // If there is none and the file exists, a new row is inserted. An id of
			            // 42, for example, gives EXTERNAL_CONTENT_URI/42.
			            Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
			                    new String[]{MediaStore.Images.Media._ID}, 
			                    MediaStore.Images.Media.DATA+"=? ",
			                    new String[]{filePath}, null);
			            Uri contentUri = null;
			            if (imageCursor != null && imageCursor.moveToFirst()) {
			                int id = imageCursor.getInt(imageCursor
			                        .getColumnIndex(MediaStore.MediaColumns._ID));
			                contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			            } else {
			                if (f.exists()) {
			                    ContentValues cv = new ContentValues();
			                    cv.put(MediaStore.MediaColumns.DATA, filePath);
			                    contentUri = getContentResolver().insert(
			                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
			                }

			            }
			            // The cursor is closed whichever branch ran.
			            if (imageCursor != null) {
			                imageCursor.close();
			            }
				    	if (contentUri != null) {
					        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					        intent.setDataAndType(contentUri, "image/*");
					        intent.putExtra("mimeType", "image/*");
					        // The grant flags let the app picked in the chooser open the content
					        // Uri.
					        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
				        	
				        	chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					        getActivityTitleForAnalytics();

					        try {
						        startActivity(chooserIntent);
					        } catch (ActivityNotFoundException e) {
					        	if (WallpaperHelper.hasFallback()) {
					        		WallpaperHelper.showFallback(this);
					        	} else {
					    			try {
						        		String photoPath2 = getPhotoPath(selectedIndex);
						        		if (photoPath2 != "") {
						        			try {

								    			// Set before setStream so that the WALLPAPER_CHANGED
								    			// broadcast this write causes finds the flag already
								    			// raised.
								    			wallpaperSetPending = true;

										        InputStream is = getResources().getAssets().open(photoPath2);
							        			WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
							        			// The finally block closes the asset stream even
							        			// when setStream throws.
							        			try {
							        				wallpaperManager.setStream(is);
							        			} finally {
							        				is.close();
							        			}

								    	        getActivityTitleForAnalytics();

							        		} catch (IOException ioException) {
							        			wallpaperSetPending = false;

								    			Toast.makeText(Gallery84278.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							        		}
						        		}
					            
					        		} catch (NullPointerException exception) {
					        			
					        			// A NullPointerException in the direct-write fallback ends
					        			// the method without a message.
					        			return;
					        		}
					        	}
					        }
				    	}
	        		}
	        	}
	        } else {

	        	String photoPath = getPhotoPath(selectedIndex);
	        	if (photoPath != "") {
		        	try {

		        		// Same direct-write sequence as the fallback above: raise the flag, stream
		        		// the asset in, and clear the flag with a toast on IOException.
		        		wallpaperSetPending = true;
						
						InputStream is = getResources().getAssets().open(photoPath);
				        
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						try {
							wallpaperManager.setStream(is);
						} finally {
							is.close();
						}

				        getActivityTitleForAnalytics();

					} catch (IOException e) {
		        		wallpaperSetPending = false;

						Toast.makeText(Gallery84278.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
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
		return "Photo Index";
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
		return false;
	}
	
	@Override
	protected boolean isParentReachable() {
		// Parent navigation is decided by the shared settings helper for the "material" style.
		return themeHelper.isParentReachable(this, "material");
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
	 * The item id is the adapter position and the group id is the action: 1 sets wallpaper, 3
	 * shares, and 2 does nothing. Any other group, or NO_POSITION, is passed to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		Intent intent = null;
		
		int position = item.getItemId();
		
		if (position != RecyclerView.NO_POSITION) {

			switch (item.getGroupId()) {
		    	case 2:
					break;
		    	case 3:
		    		if (shareEnabled) {
						if (shareEnabled) {
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("image/jpeg");

			        		String photoPath = getPhotoPath(position);
			        		if (photoPath != "") {

								// Shares through the app's FileAssetProvider content Uri, which is
								// built from the asset path, so no copy is made. The MIME type is
								// always image/jpeg.
								intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("content://landator.master.bedroom.decor.provider.FileAssetProvider/"+photoPath));
								
								intent = Intent.createChooser(intent, getString(R.string.share_using));
							} else {
								intent = null;
							}
			        	} else {
							intent = null;
			        	}
						
						if (intent != null) {
							startActivity(intent);
						}
		    		}
		    		break;
		    	case 1:
		    		if (wallpaperEnabled) {
		    			
		    			// Stored before the permission check so that WritePermissionListener and
		    			// onRequestPermissionsResult can resume with the same code and photo.
		    			this.permissionRequestCode = 2;
		    			this.selectedPosition = position;
		    			
		    			if (ContextCompat.checkSelfPermission(Gallery84278.this,
		    					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			    			// When a rationale should be shown, OK leads WritePermissionListener
			    			// to request the permission and Cancel does nothing.
			    			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
			    					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			    				String explanation = getString(R.string.file_save_permission_request);
			    				
			    				WritePermissionListener okRejectListener = new WritePermissionListener(Gallery84278.this);
			    				
			    				new android.support.v7.app.AlertDialog.Builder(Gallery84278.this)
			    					.setMessage(explanation)
			    					.setPositiveButton(android.R.string.ok, okRejectListener)
			    					.setNegativeButton(android.R.string.cancel, okRejectListener)
			    					.create()
			    					.show();
			    			} else {
				                ActivityCompat.requestPermissions(Gallery84278.this,
				                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				                        2);
			    			}
			    			
			    			// Returns early; the wallpaper is set later in
			    			// onRequestPermissionsResult, and only if the permission is granted.
			    			return true;
		    			}

	    				// The permission is already granted, so the wallpaper is set straight
	    				// away.
	    				setWallpaper(position);
		    		}
		    		
		    		break;

		    	default:
		    		result = super.onContextItemSelected(item);
		    	
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			selectedPosition = savedInstanceState.getInt("SelectedPosition");
		}
		
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		if (themeColor == -1) {
    		themeColor = ColorUtils.resolveThemeColor(this);
    	}
		setToolbarTitle(R.string.Gallery84278_activity_title);
	 	recyclerView = (RecyclerView) findViewById(R.id.recycler);

	 	if (recyclerView != null) {
	 		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	 		// The first guess is a third of the shorter screen side. For a 1000x2000 screen:
	 		// min(333, 666) = 333; 1000/333 = 3 columns, which is less than 3.003, so it becomes 4
	 		// columns; the final thumbnail is 1000/4 = 250.
	 		thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
	 		columnCount = display.getWidth()/thumbnailSize;
	 		// Rounds the column count up when the width is not an exact multiple, then shrinks the
	 		// thumbnails so the columns fill the width.
	 		if (columnCount < ((double) display.getWidth()) / thumbnailSize) {
	 			columnCount += 1;
	 		}
	 		thumbnailSize = display.getWidth() / columnCount;
	 		
	 		recyclerView.setHasFixedSize(true);
	 		switch (layoutType) {
	 			case 0:
			 		layoutManager = new LinearLayoutManager(this);
	 				break;
	 			case 1:
			 		layoutManager = new GridLayoutManager(this, columnCount);
	 				break;
	 			default:
			 		layoutManager = new LinearLayoutManager(this);
	 		}
	 		recyclerView.setLayoutManager(layoutManager);
	 		adapter = new PhotoAdapter(this, thumbnailSize, this);
	 		

	 		if (layoutType == 1) {
		 		// Spacing between cells is added only in grid layout.
		 		recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
	 		}
	 		recyclerView.setAdapter(adapter);
		}
		
		// onDelayedAdLoad makes the same call when the ad is loaded later.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));		
	}
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = super.onOptionsItemSelected(item);
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public final void onItemClick(int position) {
		try {
			Intent intent = new Intent(this, Class.forName("landator.master.bedroom.decor.Gallery84278_Content"));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);
			ActivityLauncher.launch(this, intent);
		} catch (ClassNotFoundException e) {
			
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A permission answer that arrives after recreation still sets the photo chosen before it.
		outState.putInt("SelectedPosition", selectedPosition);
	}

	/**
	 * Only request code 2 is handled here, and setWallpaper runs for selectedPosition only when
	 * the first result is granted. Denial does nothing, and other codes go to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		boolean handled = false;
		switch (requestCode) {
			case 2: {
				handled = true;

				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

    				setWallpaper(selectedPosition);
					
				}
				break;
			}
		}
		
		if (! handled) {
			super.onRequestPermissionsResult(requestCode,
					permissions, grantResults);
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
		setContentView(R.layout.photo_index_main);
    }
    
    /**
     * Shows the success toast only while wallpaperSetPending is true, then clears the flag.
     * Changes made through the chooser or by other apps show no toast.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
        		Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

            	wallpaperSetPending = false;
            }
		}
	}
    
	/**
	 * Static adapter that shows one square thumbnail for each entry of the index array, loaded
	 * through BitmapCache. It reports clicks through the listener instead of holding the activity.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
		
		private final LayoutInflater inflater;
		private BitmapCache imageCache = null;
		private ItemClickListener clickListener;
	
		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
					
			ImageView thumbnail = null;
			
			private ItemClickListener clickListener;

			public PhotoViewHolder(View itemView, int size, ItemClickListener clickListener) {
				super(itemView);
				
				this.clickListener = clickListener;

				itemView.setOnClickListener(this);
				
				// The context menu is attached only if at least one action is enabled. It adds the
				// wallpaper action as group 1 and sharing as group 3, with the position as the
				// item id, which onContextItemSelected reads back.
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}
				
				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
		    	if (thumbnail != null) {
		    		// Forces each thumbnail to the square size that onCreate computed.
		    		thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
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
				
				int position = getAdapterPosition();
		        menu.setHeaderTitle(R.string.photo_context_menu_title);
		        
		        if (wallpaperEnabled) {
			        menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
		        }
		        if (shareEnabled) {
			        menu.add(3, position, 0, R.string.photo_context_menu_share);
		        }
				
			}
			
		}
		
		int photoArrayRes = R.array.Gallery84278_photo_index_files;
		String[] photoFiles;
		private int thumbnailSize;
		Resources resources;

		public PhotoAdapter(Context context, int thumbnailSizeParam, ItemClickListener clickListener) {
			
			inflater = LayoutInflater.from(context);
			imageCache = BitmapCache.getInstance(context);
			
			resources = context.getResources();
	        photoFiles = resources.getStringArray(photoArrayRes);
	        
        	thumbnailSize = thumbnailSizeParam;
        	
        	this.clickListener = clickListener;
		}
		
		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}
	
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
			if (holder != null && holder.thumbnail != null) {
        		// The view is tagged with its path before the cache lookup. On a cache hit, the
        		// drawable is set at once and the tag is cleared. Otherwise, ImageLoadCallback
        		// gets the same view and path.
        		String path = "Gallery84278/gallery_581490_182190_84278/" + photoFiles[position];
				ImageLoadCallback callback = new ImageLoadCallback(holder.thumbnail, path);

				holder.thumbnail.setTag(path);
        		BitmapDrawable bitmap = imageCache.getBitmap(path, callback);
        		
                if (bitmap != null) {
                	holder.thumbnail.setImageDrawable(bitmap);
                	holder.thumbnail.setTag(null);
                }
    		}
	    }
		
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	        View view = LayoutInflater.from(parent.getContext())
	                .inflate(R.layout.index_grid_entry, parent, false);
	        
            return new PhotoViewHolder(view, thumbnailSize, this.clickListener);
		}
	}
	
}

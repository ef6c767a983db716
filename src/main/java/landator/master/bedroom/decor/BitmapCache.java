package landator.master.bedroom.decor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * The app's one memory cache of decoded photo assets, filled through Glide.
 */
public final class BitmapCache {
	private static BitmapCache instance;

	private final Context context;
	private final LruCache<String, BitmapDrawable> cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String path, BitmapDrawable drawable) {
			return drawable.getBitmap().getByteCount();
		}
	};

	private BitmapCache(Context context) {
		this.context = context;
	}

	public static synchronized BitmapCache getInstance(Context context) {
		if (instance == null) {
			instance = new BitmapCache(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns the cached drawable of the asset at path, or null after starting to load it; the
	 * callback then gets the drawable.
	 */
	public BitmapDrawable getBitmap(final String path, final ImageLoadCallback callback) {
		BitmapDrawable drawable = cache.get(path);
		if (drawable == null) {
			Glide.with(context).load("file:///android_asset/" + path).asBitmap().into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
					BitmapDrawable loaded = new BitmapDrawable(context.getResources(), bitmap);
					cache.put(path, loaded);
					callback.onImageLoaded(loaded);
				}
			});
		}
		return drawable;
	}
}

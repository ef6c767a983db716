package landator.master.bedroom.decor;

import android.app.Activity;
import android.content.Intent;

/**
 * The order when setting a wallpaper: the "set as" chooser, then the fallback, then WallpaperManager.setStream.
 */
final class WallpaperHelper {
	static boolean isChooserPreferred() {
		// Old releases set the asset stream directly; no chooser is preferred there.
		return false;
	}

	static boolean hasFallback() {
		// When no app takes "Set as", the photo is set directly with setStream and the success toast follows.
		return false;
	}

	static void showFallback(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}

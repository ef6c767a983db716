package landator.master.bedroom.decor;

final class FeatureFlags {
	static boolean isWallpaperDisabled() {
		// Set as wallpaper is part of this app on every device.
		return false;
	}
}

package android.app.wallpaper;

/**
 * Test host placeholder: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class
 * in its methods, which the SDK 35 framework lacks, so WallpaperManager could not load without it.
 */
public final class WallpaperDescription {
}

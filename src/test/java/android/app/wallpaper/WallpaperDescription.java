package android.app.wallpaper;

/**
 * Stands in for the Android 16 (SDK 36) framework class WallpaperDescription, missing from the
 * SDK 35 android-all jar: Robolectric 4.18.1's ShadowWallpaperManager names it in its method
 * signatures, so without it WallpaperManager cannot be loaded under Robolectric (sdk 35).
 */
public class WallpaperDescription {
}

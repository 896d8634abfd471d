package android.app.wallpaper;

/**
 * Test host shim: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its
 * method signatures, which android-all 15 lacks; without it WallpaperManager can't load on SDK 35.
 */
public final class WallpaperDescription {
}

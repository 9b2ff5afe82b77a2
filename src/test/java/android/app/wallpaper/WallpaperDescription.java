package android.app.wallpaper;

/**
 * Test host shim: Robolectric 4.18.1's wallpaper manager shadow names this Android 16 class, which
 * the Android 15 runtime used here lacks; an empty class lets that shadow load.
 */
public final class WallpaperDescription {
}

package android.app.wallpaper;

/**
 * Host stand-in, not app code: Android 16's WallpaperDescription, which Robolectric 4.18.1's
 * WallpaperManager shadow names in its method signatures. Android 15, the SDK that the app runs on
 * under Robolectric here, lacks it, and without it WallpaperManager cannot load. Nothing uses it.
 */
public final class WallpaperDescription {
}

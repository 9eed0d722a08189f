package android.app.wallpaper;

/**
 * Stand-in for an SDK 36 class that Robolectric 4.18.1's WallpaperManager shadow names in its
 * methods: without it WallpaperManager cannot load on SDK 35.
 */
public final class WallpaperDescription
{
}

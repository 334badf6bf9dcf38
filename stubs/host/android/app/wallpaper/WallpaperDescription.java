// Stand-in for the host: Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class, which
// SDK 35's android-all lacks, so WallpaperManager fails to load; this empty class lets it load.
package android.app.wallpaper;

public final class WallpaperDescription {
}

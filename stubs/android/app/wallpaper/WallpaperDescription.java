/*
 * Stand-in for a class that Android adds after SDK 35. Robolectric's WallpaperManager shadow names
 * it in its fields, so without it WallpaperManager cannot load under SDK 35. Nothing here calls it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}

/*
 * Reads the theme's colour sets from a string-array resource and registers them with ColorManager
 * under the theme's wallpaper name. Each array entry is a comma-separated list of colour strings,
 * and each list becomes one int array.
 */
package com.ixlalor.hydrogen.launcher.append;

import android.content.res.Resources;
import android.graphics.Color;

import com.ixlalor.hydrogen.launcher.LauncherAppState;
import com.ixlalor.hydrogen.launcher.R;

/**
 * Registers the theme's wallpaper and its colour sets, as the launcher's resources give them.
 */
public class ThemeManager {

    public static void loadThemeWallpaper() {
        Resources res = LauncherAppState.getContext().getResources();
        String[] sets = res.getStringArray(R.array.theme_wallpaper_colors);
        int[][] colorArrays = new int[sets.length][];
        for (int i = 0; i < sets.length; i++) {
            // Spaces around the commas are trimmed; an entry Color.parseColor cannot read throws
            // IllegalArgumentException and stops the whole load before anything is registered.
            String[] colors = sets[i].split(",");
            colorArrays[i] = new int[colors.length];
            for (int j = 0; j < colors.length; j++) {
                colorArrays[i][j] = Color.parseColor(colors[j].trim());
            }
        }
        ColorManager.loadWallpaperColor(res.getString(R.string.theme_wallpaper_name), colorArrays);
    }
}

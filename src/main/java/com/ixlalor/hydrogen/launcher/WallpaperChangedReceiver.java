package com.ixlalor.hydrogen.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Records that an application changed the system wallpaper. The launcher forgets it when it sets
 * the wallpaper itself.
 */
public class WallpaperChangedReceiver extends BroadcastReceiver {

    private static final String APP_CHANGED_WALLPAPER_KEY = "app_changed_wallpaper";

    @Override
    public void onReceive(Context context, Intent intent) {
        context.getSharedPreferences(LauncherAppState.PREFERENCES, Context.MODE_PRIVATE)
                .edit().putBoolean(APP_CHANGED_WALLPAPER_KEY, true).apply();
    }

    public static void clearAppChangedWallpaper() {
        LauncherAppState.getContext().getSharedPreferences(LauncherAppState.PREFERENCES,
                Context.MODE_PRIVATE).edit().remove(APP_CHANGED_WALLPAPER_KEY).apply();
    }
}

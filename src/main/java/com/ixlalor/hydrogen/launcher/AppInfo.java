package com.ixlalor.hydrogen.launcher;

import android.content.ComponentName;
import android.graphics.Bitmap;

/**
 * One launchable activity in the app list.
 */
public class AppInfo {
    public CharSequence title;
    public ComponentName componentName;
    public Bitmap iconBitmap;
}

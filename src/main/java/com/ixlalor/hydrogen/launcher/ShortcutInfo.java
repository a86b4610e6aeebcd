/*
 * Copies an AppInfo's title and icon for an app placed on the home page or in a folder, and builds
 * once the launch intent aimed at that app's exact component.
 */
package com.ixlalor.hydrogen.launcher;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * An app placed on the home page or in a folder.
 */
public class ShortcutInfo {
    public final CharSequence title;
    public final Bitmap iconBitmap;
    private final Intent mIntent;

    public ShortcutInfo(AppInfo app) {
        title = app.title;
        iconBitmap = app.iconBitmap;
        // The launcher category and the explicit component start that one activity; the flags open
        // it in its own task and reset an existing task when needed.
        mIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(app.componentName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    public Intent getIntent() {
        return mIntent;
    }
}

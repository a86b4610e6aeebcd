package com.ixlalor.hydrogen.launcher;

import android.content.ComponentName;

/**
 * Decides which activities the launcher lists.
 */
public abstract class AppFilter {
    public abstract boolean shouldShowApp(ComponentName app);
}

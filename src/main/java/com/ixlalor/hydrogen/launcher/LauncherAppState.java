package com.ixlalor.hydrogen.launcher;

import android.content.Context;

/**
 * Process-wide state: the application context, the model and the running Launcher, if any.
 */
public class LauncherAppState {

    /** The launcher's own preferences. */
    static final String PREFERENCES = "launcher_preferences";

    private static LauncherAppState sInstance;
    private static Context sContext;

    private final LauncherModel mModel = new LauncherModel();
    private Launcher mLauncher;

    public static LauncherAppState getInstance() {
        if (sInstance == null) {
            sInstance = new LauncherAppState();
        }
        return sInstance;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * The first Launcher also provides the application context. null when the Launcher goes away.
     */
    public void setLauncher(Launcher launcher) {
        if (sContext == null && launcher != null) {
            sContext = launcher.getApplicationContext();
            ExternalStringManager.initInstance(sContext);
        }
        mLauncher = launcher;
    }

    public Launcher getLauncher() {
        return mLauncher;
    }

    public LauncherModel getModel() {
        return mModel;
    }
}

/*
 * Decides whether a launcher component appears in the app list by rejecting one package and three
 * specific activity classes.
 */
package com.ixlalor.hydrogen.launcher;

import android.content.ComponentName;

public class AppFilterImpl extends AppFilter {

    @Override
    public boolean shouldShowApp(ComponentName app) {
        // Hide a few setup and system entries from the app list
        return app == null || app.getClassName() == null
            || !("com.android.stk".equals(app.getPackageName())
        || app.getClassName().equals("com.android.inputmethod.latin.setup.SetupActivity")
        || app.getClassName().equals("com.baidu.input_yijia.ImeMainConfigActivity")
        || app.getClassName().equals("com.android.providers.downloads.ui.DownloadList")
        );
    }

}

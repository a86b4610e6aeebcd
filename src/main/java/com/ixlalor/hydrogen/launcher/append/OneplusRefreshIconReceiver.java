/*
 * On date or timezone change broadcasts, looks up the calendar package's recorded icon drawable in
 * the launcher's DynaIconHelper and invalidates it so it is redrawn. Any other action, a missing
 * launcher or a missing drawable leaves nothing to do.
 */
package com.ixlalor.hydrogen.launcher.append;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlalor.hydrogen.launcher.FastBitmapDrawable;
import com.ixlalor.hydrogen.launcher.Launcher;
import com.ixlalor.hydrogen.launcher.LauncherAppState;

/**
 * Receiver: for date and timezone change actions
 */
public class OneplusRefreshIconReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Launcher launcher = LauncherAppState.getInstance().getLauncher();
        if (launcher == null) return;

        DynaIconHelper dynaIconHelper = launcher.getDynaIconHelper();
        FastBitmapDrawable fastBitmapDrawable = null;
        String actionString = intent.getAction();

        if(Intent.ACTION_DATE_CHANGED.equals(actionString) || Intent.ACTION_TIMEZONE_CHANGED.equals(actionString)) {
            fastBitmapDrawable = dynaIconHelper.getDrawableByPkgName("com.ixlalor.calendar");
        }

        if (fastBitmapDrawable != null) {
            // invalidateSelf asks the drawable's callback, the view it is attached to, to redraw
            // it.
            fastBitmapDrawable.invalidateSelf();
        }
    }
}

/*
 * Builds the launcher's app list. loadAllApps asks the package manager for every activity that
 * answers the main launcher intent and skips those the app filter rejects. For each remaining
 * activity it fills the shared AllAppsList in place with an AppInfo holding the label, component
 * and icon bitmap. The icon comes from a packaged resource when the constants helper returns an id
 * other than -1 for the package; otherwise it is the activity's own icon, and createIconBitmap
 * rasterises it.
 */
package com.ixlalor.hydrogen.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.ixlalor.hydrogen.launcher.append.OneplusLauncherConstants;

import java.util.ArrayList;

/**
 * Holds the list of launchable apps.
 */
public class LauncherModel {

    private static final int ICON_SIZE = 144;

    public static class AllAppsList {
        public final ArrayList<AppInfo> data = new ArrayList<AppInfo>();
    }

    /** Loading refills this same list, which other parts keep a reference to. */
    public final AllAppsList mBgAllAppsList = new AllAppsList();

    public void loadAllApps(Context context) {
        ArrayList<AppInfo> data = mBgAllAppsList.data;
        // Cleared rather than replaced, so code holding mBgAllAppsList.data sees the new contents,
        // and a second call does not add to the first call's entries.
        data.clear();
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        AppFilter filter = new AppFilterImpl();
        for (ResolveInfo info : pm.queryIntentActivities(mainIntent, 0)) {
            ComponentName cn = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            if (!filter.shouldShowApp(cn)) {
                continue;
            }
            AppInfo app = new AppInfo();
            app.title = info.loadLabel(pm);
            app.componentName = cn;
            int iconId = OneplusLauncherConstants.getOneplusAppIconId(cn.getPackageName(), context);
            // -1 is the helper's answer for a package without a packaged icon; only then is the
            // activity's own icon loaded.
            app.iconBitmap = createIconBitmap(iconId != -1
                    ? context.getDrawable(iconId) : info.loadIcon(pm));
            data.add(app);
        }
    }

    private static Bitmap createIconBitmap(Drawable icon) {
        // Setting the bounds to the whole bitmap stretches any drawable, whatever its intrinsic
        // size, to exactly 144 by 144 pixels.
        Bitmap bitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, ICON_SIZE, ICON_SIZE);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }
}

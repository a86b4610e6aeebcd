/*
 * Plays the device's part for the launcher under Robolectric, which stands in for the phone: it
 * installs a few launchable apps and the card app's stand-in (as a system package), starts the
 * Launcher, prints what the home page shows and writes a screenshot to target/launcher.png.
 * Run it with: mvn -q test -Dtest=StartLauncher
 */
package com.ixlalor.hydrogen.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher {

    public static final String CARD_PACKAGE = "com.ixlalor.card";

    /** Installs a package with no activities. */
    public static void installPackage(String packageName, int flags) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
    }

    /** Installs an app with one launchable activity. */
    public static void installApp(String packageName, String className, String label, int flags) {
        installPackage(packageName, flags);
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(packageName, className);
        packageManager.addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    /** The apps of a small phone, one of them hidden by the launcher's filter. */
    public static void installDeviceApps() {
        installApp("com.android.calculator2", "com.android.calculator2.Calculator", "Calculator", 0);
        installApp("com.ixlalor.calendar", "com.ixlalor.calendar.AllInOneActivity", "Calendar", 0);
        installApp("com.ixlalor.deskclock", "com.ixlalor.deskclock.DeskClock", "Clock", 0);
        installApp("com.android.music", "com.android.music.MusicBrowserActivity", "Music", 0);
        installApp("com.android.browser", "com.android.browser.BrowserActivity", "Browser", 0);
        installApp("com.ixlalor.notes", "com.ixlalor.notes.NotesActivity", "便签", 0);
        installApp("com.android.stk", "com.android.stk.StkLauncherActivity", "SIM Toolkit", 0);
        // The card app, a system package with no launchable activity
        installPackage(CARD_PACKAGE, ApplicationInfo.FLAG_SYSTEM);
    }

    @Test
    public void start() throws IOException {
        installDeviceApps();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Home page:");
        ViewGroup homePage = (ViewGroup) launcher.mClockWidgetView.getParent();
        for (int i = 0; i < homePage.getChildCount(); i++) {
            View child = homePage.getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            String where = "  cell (" + lp.cellX + ", " + lp.cellY + ") ";
            if (child == launcher.mClockWidgetView) {
                System.out.println(where + "clock widget, " + lp.cellHSpan + "x" + lp.cellVSpan);
            } else if (child instanceof FolderIcon) {
                StringBuilder apps = new StringBuilder();
                ViewGroup content = (ViewGroup) ((FolderIcon) child).getFolder().getChildAt(1);
                for (int j = 0; j < content.getChildCount(); j++) {
                    apps.append(j == 0 ? "" : ", ").append(((TextView) content.getChildAt(j)).getText());
                }
                System.out.println(where + "folder " + ((TextView) child).getText() + ": " + apps);
            } else {
                System.out.println(where + "app " + ((TextView) child).getText());
            }
        }

        View root = launcher.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshot);
        canvas.drawColor(Color.BLACK);
        root.draw(canvas);
        try (OutputStream out = new FileOutputStream("target/launcher.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/launcher.png");
    }
}

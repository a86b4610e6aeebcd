/*
 * Tests the home page as it is bound at start: where the clock widget, folders and apps land on
 * the CellLayout grid, and the status-bar clock following pause and resume. It also covers the app
 * filter, per-package icon overrides, launch intents, folder titles that follow the locale, and a
 * reminder stored before the launcher runs. describeHomePage turns each child into an "x,y wxh
 * kind title" string, so one list comparison checks order and placement together. Apps added with
 * StartLauncher.installApp before startLauncher are part of what loads at start.
 */
package com.ixlalor.hydrogen.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.StatusBarManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlalor.hydrogen.launcher.append.OneplusCardReminderReceiver;
import com.ixlalor.hydrogen.launcher.append.OneplusLauncherConstants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;

public class HomePageTest extends LauncherTestCase {

    /**
     * Finds the clock by identity with mClockWidgetView and reads every other child as a TextView,
     * prefixed "folder " or "app ". Each string then takes the child's cell position and span from
     * its CellLayout params, so cells are listed in child order.
     */
    private List<String> describeHomePage() {
        List<String> cells = new ArrayList<String>();
        for (int i = 0; i < homePage().getChildCount(); i++) {
            View child = homePage().getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            String what = child == launcher.mClockWidgetView ? "clock"
                    : (child instanceof FolderIcon ? "folder " : "app ") + ((TextView) child).getText();
            cells.add(lp.cellX + "," + lp.cellY + " " + lp.cellHSpan + "x" + lp.cellVSpan + " " + what);
        }
        return cells;
    }

    @Test
    public void startBindsClockFoldersThenAppsOnTheGrid() {
        startLauncher();

        // The 4 by 2 clock fills rows 0 and 1. The folders come first in row 2, then the apps fill
        // it left to right and spill into row 3.
        assertEquals(List.of("0,0 4x2 clock", "0,2 1x1 folder Tools", "1,2 1x1 folder Media",
                "2,2 1x1 app Browser", "3,2 1x1 app Launcher", "0,3 1x1 app 便签"), describeHomePage());
        // Laid out on the grid: a quarter of the width each, one row below the other.
        assertEquals(1080 / 4, homeIcon("Browser").getWidth());
        // Browser sits in cell 2 of 4, so its left edge is 2 × 270 = 540.
        assertEquals(2 * 1080 / 4, homeIcon("Browser").getLeft());
        assertEquals(homeIcon("Browser").getBottom(), homeIcon("便签").getTop());
        Folder tools = ((FolderIcon) homeIcon("Tools")).getFolder();
        assertEquals(3, ((ViewGroup) tools.getChildAt(1)).getChildCount());
        // Both folders on the page are in the folder list.
        assertEquals(2, launcher.mFolderList.size());
    }

    @Test
    public void statusBarClockIsHiddenWhileTheHomePageIsInFront() {
        startLauncher();
        assertEquals(StatusBarManager.DISABLE_CLOCK, statusBarFlags());

        // Pausing gives the clock back to the status bar, and resuming hides it again.
        controller.pause();
        assertEquals(StatusBarManager.DISABLE_NONE, statusBarFlags());
        controller.resume();
        assertEquals(StatusBarManager.DISABLE_CLOCK, statusBarFlags());
    }

    @Test
    public void filterHidesItsAppsEverywhereAndKeepsTheRest() {
        StartLauncher.installApp("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList",
                "Downloads", 0);
        StartLauncher.installApp("com.android.camera2", "com.android.camera.CameraLauncher", "Camera", 0);
        startLauncher();

        List<String> packages = new ArrayList<String>();
        // Reads the model's list of all apps after filtering.
        for (AppInfo app : LauncherAppState.getInstance().getModel().mBgAllAppsList.data) {
            packages.add(app.componentName.getPackageName());
        }
        assertFalse(packages.contains("com.android.stk"));
        assertFalse(packages.contains("com.android.providers.downloads.ui"));
        assertTrue(packages.contains("com.android.camera2"));
        assertNull(homeIcon("SIM Toolkit"));
        assertNull(homeIcon("Downloads"));

        AppFilterImpl filter = new AppFilterImpl();
        // A null component is shown, not filtered.
        assertTrue(filter.shouldShowApp(null));
        assertFalse(filter.shouldShowApp(new ComponentName("com.android.stk", "any.Activity")));
        // These three are filtered by class name, whatever their package.
        assertFalse(filter.shouldShowApp(new ComponentName("a", "com.android.inputmethod.latin.setup.SetupActivity")));
        assertFalse(filter.shouldShowApp(new ComponentName("b", "com.baidu.input_yijia.ImeMainConfigActivity")));
        assertFalse(filter.shouldShowApp(new ComponentName("c", "com.android.providers.downloads.ui.DownloadList")));
        // A package that only begins with com.android.stk is kept, so the package must match
        // exactly, and a class under com.android.stk is not filtered.
        assertTrue(filter.shouldShowApp(new ComponentName("com.android.stk.other", "com.android.stk.Main")));
    }

    @Test
    public void appsListedInLauncherIconsGetThatIcon() {
        startLauncher();

        AppInfo clock = null;
        AppInfo browser = null;
        for (AppInfo app : LauncherAppState.getInstance().getModel().mBgAllAppsList.data) {
            if (app.title.toString().equals("Clock")) clock = app;
            if (app.title.toString().equals("Browser")) browser = app;
        }
        // ic_deskclock is an amber disc
        assertEquals(0xffffb300, clock.iconBitmap.getPixel(72, 72));
        assertNotEquals(0xffffb300, browser.iconBitmap.getPixel(72, 72));
        // A listed package maps to its drawable id, and any other package gets -1.
        assertEquals(R.drawable.ic_deskclock, OneplusLauncherConstants.getOneplusAppIconId("com.ixlalor.deskclock", app));
        assertEquals(-1, OneplusLauncherConstants.getOneplusAppIconId("com.android.browser", app));
    }

    @Test
    public void tappingAnAppStartsIt() {
        startLauncher();

        homeIcon("Browser").performClick();

        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"), started.getComponent());
        // The launch carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void folderTitlesFollowTheLocale() {
        StartLauncher.installApp("com.android.email", "com.android.email.activity.Welcome", "Email", 0);
        startLauncher();
        assertEquals("Tools", homeIcon("Tools").getText().toString());

        // Switches to zh-CN, unpauses the choreographer and recreates the activity. launcher is
        // read again because recreation makes a new activity.
        RuntimeEnvironment.setQualifiers("+zh-rCN");
        ShadowChoreographer.setPaused(false);
        controller.recreate();
        launcher = controller.get();
        idle(0);

        assertEquals("工具", ((FolderIcon) homeIcon("工具")).getFolder().mFolderName.getText().toString());
        assertEquals("影音", homeIcon("影音").getText().toString());
        // The Chinese names have no third entry, so that folder keeps its own name.
        assertEquals("Work", homeIcon("Work").getText().toString());
        // The translation lookup has nothing for Work, which is why it keeps its name.
        assertNull(ExternalStringManager.getInstance().getTranslatedFolderFromLocalResources("Work"));
    }

    @Test
    public void reminderStoredWithoutLauncherShowsOnStart() {
        Intent reminder = new Intent("com.ixlalor.card.reminder.launcher")
                .putExtra("isToRemind", true).putExtra("type", 2).putExtra("content", "Call back");
        // The broadcast goes straight to the receiver before any launcher exists. Type 2 must show
        // up later as the type_phone drawable.
        new OneplusCardReminderReceiver().onReceive(app, reminder);

        startLauncher();

        // Both the real clock widget and the fake one must show the stored text and image.
        for (View clock : new View[] {launcher.mClockWidgetView, launcher.getFakeClockWidget()}) {
            assertEquals("Call back", ((TextView) clock.findViewById(R.id.clock_text)).getText().toString());
            Drawable image = ((ImageView) clock.findViewById(R.id.clock_image)).getDrawable();
            assertEquals(R.drawable.type_phone, shadowOf(image).getCreatedFromResId());
        }
    }
}

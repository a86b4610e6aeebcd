package com.ixlalor.hydrogen.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlalor.hydrogen.launcher.append.CardPageAnimationHelper;
import com.ixlalor.hydrogen.launcher.append.ColorManager;
import com.ixlalor.hydrogen.launcher.append.OneplusCardPageHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatusBarManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * Starts the Launcher as the device would, after clearing what the launcher's singletons kept from
 * an earlier test (Robolectric gives each test a new application, but keeps static fields).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class LauncherTestCase {

    protected Application app;
    protected ActivityController<Launcher> controller;
    protected Launcher launcher;

    @Before
    public void resetProcessState() throws Exception {
        setStatic(LauncherAppState.class, "sInstance", null);
        setStatic(LauncherAppState.class, "sContext", null);
        setStatic(ExternalStringManager.class, "s_instance", null);
        setStatic(OneplusCardPageHelper.class, "INSTANCE", null);
        setStatic(CardPageAnimationHelper.class, "sInstance", null);
        setStatic(ColorManager.class, "mPreViewPicturePath", null);
        for (String map : new String[] {"presetColorMap", "colorMap", "mPreViewColorIndexMap"}) {
            ((Map<?, ?>) getStatic(ColorManager.class, map)).clear();
        }
        ((List<?>) getStatic(ColorManager.class, "mListeners")).clear();
        // ColorManager's background task runs at once, so no test leaves a thread behind.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Frames come only as the test moves the clock, so animations run in real time.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
    }

    protected Launcher startLauncher() {
        StartLauncher.installDeviceApps();
        controller = Robolectric.buildActivity(Launcher.class).setup();
        launcher = controller.get();
        idle(100);
        return launcher;
    }

    /** Moves the clock on by millis, a frame at a time. */
    protected static void idle(long millis) {
        for (long step = 0; step <= millis; step += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, millis - step)));
        }
    }

    /** What the launcher last told the status bar to hide. */
    protected int statusBarFlags() {
        ShadowStatusBarManager statusBar = Shadow.extract(launcher.getSystemService(Context.STATUS_BAR_SERVICE));
        return statusBar.getDisableFlags();
    }

    protected ViewGroup homePage() {
        return (ViewGroup) launcher.mClockWidgetView.getParent();
    }

    /** The home page icon, app or folder, with this label. */
    protected TextView homeIcon(String label) {
        for (int i = 0; i < homePage().getChildCount(); i++) {
            View child = homePage().getChildAt(i);
            if (child instanceof TextView && label.contentEquals(((TextView) child).getText())) {
                return (TextView) child;
            }
        }
        return null;
    }

    /** A finger moving straight down over the view, from y to y + distance, in steps. */
    protected static void drag(View view, float y, float distance, int steps, long millisPerStep) {
        long start = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 500, y, 0));
        long time = start;
        for (int i = 1; i <= steps; i++) {
            time += millisPerStep;
            view.dispatchTouchEvent(MotionEvent.obtain(start, time, MotionEvent.ACTION_MOVE, 500,
                    y + distance * i / steps, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, time, MotionEvent.ACTION_UP, 500, y + distance, 0));
    }

    protected static Object getStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    protected static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static Object getField(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}

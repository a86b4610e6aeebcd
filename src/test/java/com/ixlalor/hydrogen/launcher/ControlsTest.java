/*
 * Builds single launcher views and helpers on their own, drives them in Robolectric and checks
 * focus, pixels, alpha and threads. Most tests paint through the draw helper, so every pixel
 * coordinate is relative to the size passed there. Animations are moved forward with idle from
 * LauncherTestCase, and the tests read the state at fixed points in time. The card overlay test
 * starts the launcher first. The click-effect test puts the test application into
 * LauncherAppState's static context before it builds the helper.
 */
package com.ixlalor.hydrogen.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ixlalor.hydrogen.launcher.append.CardPageOverlayBackground;
import com.ixlalor.hydrogen.launcher.append.ClickEffectHelper;
import com.ixlalor.hydrogen.launcher.append.ColorCircleView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class ControlsTest extends LauncherTestCase {

    /**
     * Uses EXACTLY specs so the view is exactly width by height whatever it would ask for, and
     * lays it out at the origin. It then paints into a new ARGB_8888 bitmap, where any pixel left
     * unpainted is 0; the corner checks compare with that 0.
     */
    private static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void focusOnlyTabWidgetPassesFocusToTheSelectedTab() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FocusOnlyTabWidget tabs = new FocusOnlyTabWidget(activity);
        View first = new View(activity);
        View second = new View(activity);
        for (View tab : new View[] {first, second}) {
            tab.setFocusableInTouchMode(true);
            tabs.addView(tab);
        }
        activity.setContentView(tabs);
        // Selects the second tab before focus arrives, so the handler has a tab other than the
        // first to pass focus to.
        tabs.setCurrentTab(1);

        // Calls the listener directly, as if the widget itself had just gained focus.
        tabs.onFocusChange(tabs, true);

        assertSame(second, tabs.getSelectedTab());
        assertTrue(second.hasFocus());
        assertEquals(0, tabs.getChildTabIndex(first));
        // A view that was never added gets -1 rather than an index.
        assertEquals(-1, tabs.getChildTabIndex(new View(activity)));
    }

    @Test
    public void canvasViewDrawsItsCircleWithAShadowRing() {
        CanvasView view = new CanvasView(app, null);

        // The view's centre is at 230. The fill is sampled at 227, and the ring 212 px further
        // right, at 439, near the edge. There only a faint shadow with alpha between 0 and 0x19
        // may show, while the corner outside the circle stays 0.
        Bitmap bitmap = draw(view, 460, 460);
        assertEquals(0xff4a4d69, bitmap.getPixel(227, 227));
        int ring = bitmap.getPixel(227 + 212, 227);
        assertTrue(Color.alpha(ring) > 0 && Color.alpha(ring) < 0x19);
        assertEquals(0, bitmap.getPixel(2, 2));

        view.setColor(Color.RED);
        assertEquals(Color.RED, draw(view, 460, 460).getPixel(227, 227));
        // Built in code with a context alone, it draws the same.
        assertEquals(0xff4a4d69, draw(new CanvasView(app), 460, 460).getPixel(227, 227));
    }

    @Test
    public void colorCircleViewMasksTheSwatchAndDrawsTheHighlightRing() {
        ColorCircleView view = new ColorCircleView(app);
        // At 98 by 98 the centre is (49,49). The red swatch fills it, (49,2) lies 2 px under the
        // top edge on the blue ring, and the corner is masked to 0.
        view.doDrawView(new ColorDrawable(Color.RED));
        view.drawHighLightCircle(true, Color.BLUE);

        Bitmap bitmap = draw(view, 98, 98);
        assertEquals(Color.RED, bitmap.getPixel(49, 49));
        assertEquals(Color.BLUE, bitmap.getPixel(49, 2));
        assertEquals(0, bitmap.getPixel(2, 2));

        // Deselecting fades out child 0. The loop gives it 25 frames of 16 ms, 400 ms in all.
        view.setColorSelected(false);
        View selected = view.getChildAt(0);
        // As on screen, each frame of the fade draws the view again; the fade still ends.
        for (int frame = 0; frame < 25; frame++) {
            draw(view, 98, 98);
            idle(16);
        }
        assertEquals(0f, selected.getAlpha(), 0);
    }

    @Test
    public void cardPageOverlayBackgroundFadesInItsColourAndTakesTouches() {
        startLauncher();
        CardPageOverlayBackground view = new CardPageOverlayBackground(app);

        // On a 100 by 1000 view the top row is fully transparent, y 340 is near half alpha (0x80,
        // give or take 2), and y 900 is the full content colour, so the fade covers only the upper
        // part.
        Bitmap bitmap = draw(view, 100, 1000);
        assertEquals(0, Color.alpha(bitmap.getPixel(50, 0)));
        assertEquals(0x80, Color.alpha(bitmap.getPixel(50, 340)), 2);
        assertEquals(com.ixlalor.hydrogen.launcher.append.ColorManager.getContentColor(), bitmap.getPixel(50, 900));

        view.setColor(Color.GREEN);
        assertEquals(Color.GREEN, draw(view, 100, 1000).getPixel(50, 900));
        long now = SystemClock.uptimeMillis();
        // Returning true shows the overlay consumes a down event at (5,5) instead of letting it
        // pass to views behind.
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0)));
    }

    @Test
    public void clickEffectGrowsFadesAndClears() throws Exception {
        setStatic(LauncherAppState.class, "sContext", app);
        FrameLayout group = new FrameLayout(app);
        View child = new View(app);
        group.addView(child, new FrameLayout.LayoutParams(200, 200));
        // Laying out the group puts the 200 by 200 child at the top left, centred on (100,100).
        draw(group, 1080, 1000);
        ClickEffectHelper effect = new ClickEffectHelper(group, 480, 0, 0);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1000, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        effect.performClickAnimation(child);
        // 450 ms lets the grow run to its full size before the first draw.
        idle(450);
        effect.drawEffect(canvas);
        // Centred 32 px above the view's centre, grey at alpha 25, 480 px across
        assertEquals(25, Color.alpha(bitmap.getPixel(100, 68)));
        // With the circle 480 px across, its radius is 240. A pixel 230 px right of the centre is
        // inside it and one 250 px right is outside. The centre y of 68 is 100 less 32.
        assertEquals(25, Color.alpha(bitmap.getPixel(100 + 230, 68)));
        assertEquals(0, Color.alpha(bitmap.getPixel(100 + 250, 68)));

        effect.performClickAnimation(child);
        // A fresh click followed by the fade leaves nothing to draw after 800 ms.
        effect.startAlphaAnimation();
        idle(800);
        assertNothingDrawn(effect);

        effect.performClickAnimation(child);
        idle(100);
        // Cancelling 100 ms into the grow clears the effect at once.
        effect.cancelClickAnimation();
        assertNothingDrawn(effect);

        effect.performClickAnimation(child);
        idle(450);
        // After the long-click follow-up the circle reaches 245 px from the centre, past the 240
        // radius, so it has grown further. It is gone 300 ms later.
        effect.performAfterLongClickAnimation();
        idle(100);
        bitmap.eraseColor(0);
        effect.drawEffect(canvas);
        assertEquals(25, Color.alpha(bitmap.getPixel(100 + 245, 68)));
        idle(300);
        assertNothingDrawn(effect);

        // Built to clip to a circle of radius 100 round the view's centre, it draws only inside it.
        effect = new ClickEffectHelper(group, 480, 100, 68, 100, 0, 0);
        effect.performClickAnimation(child);
        idle(450);
        bitmap.eraseColor(0);
        effect.drawEffect(canvas);
        // 90 px from the centre is inside the clip radius of 100 and is drawn. 150 px is inside
        // the 240 radius of the effect but outside the clip, so it stays blank.
        assertEquals(25, Color.alpha(bitmap.getPixel(100 + 90, 68)));
        assertEquals(0, Color.alpha(bitmap.getPixel(100 + 150, 68)));
    }

    /**
     * Draws the effect into a new bitmap and checks that it is still equal to a blank bitmap of
     * the same size.
     */
    private static void assertNothingDrawn(ClickEffectHelper effect) {
        Bitmap bitmap = Bitmap.createBitmap(1080, 1000, Bitmap.Config.ARGB_8888);
        effect.drawEffect(new Canvas(bitmap));
        assertTrue(bitmap.sameAs(Bitmap.createBitmap(1080, 1000, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void pageTaskRunsTheWorkOffTheMainThreadAndCompletesOnIt() throws Exception {
        // Clears any executor override so that the task runs on a real background thread; the
        // thread checks below rely on that.
        ShadowPausedAsyncTask.overrideExecutor(null);
        AsyncTaskPageData data = new AsyncTaskPageData();
        Thread[] threads = new Thread[2];
        AsyncTaskPageData[] seen = new AsyncTaskPageData[2];
        data.doInBackgroundCallback = (task, page) -> {
            threads[0] = Thread.currentThread();
            seen[0] = page;
        };
        data.postExecuteCallback = (task, page) -> {
            threads[1] = Thread.currentThread();
            seen[1] = page;
        };

        new AppsCustomizeAsyncTask(3, AsyncTaskPageData.Type.LoadPageData).execute(data);
        // Polls up to 200 times, 10 ms apart (about 2 s), and drains the main looper on each pass
        // so the completion callback can run there. It stops as soon as that callback has recorded
        // its thread.
        for (int i = 0; i < 200 && threads[1] == null; i++) {
            Thread.sleep(10);
            idle(0);
        }

        assertNotSame(Looper.getMainLooper().getThread(), threads[0]);
        assertSame(Looper.getMainLooper().getThread(), threads[1]);
        assertSame(data, seen[0]);
        assertSame(data, seen[1]);

        AppsCustomizeAsyncTask task = new AppsCustomizeAsyncTask(0, AsyncTaskPageData.Type.LoadPageData);
        // The priority is applied by syncThreadPriority to the calling thread, here the test
        // thread. The second check confirms the priority moved away from the default 0.
        task.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        task.syncThreadPriority();
        assertEquals(Process.THREAD_PRIORITY_BACKGROUND, Process.getThreadPriority(Process.myTid()));
        assertNotEquals(0, Process.getThreadPriority(Process.myTid()));
    }
}

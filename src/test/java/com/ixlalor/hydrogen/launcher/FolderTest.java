/*
 * Tests opening and closing folders through the CirCleView that holds each Folder, together with
 * the launcher's horizontal view pager. openTools starts the launcher, keeps the Tools folder and
 * its circle parent, and taps the folder icon. The tests then advance time with idle and read
 * scroll offset, alpha, visibility, status-bar flags and the drag controller's private drop
 * targets. An open folder scrolls the circle from minus SCREEN_HEIGHT to 0, and assertClosed
 * gathers the state every close must restore.
 */
package com.ixlalor.hydrogen.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.StatusBarManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixlalor.hydrogen.launcher.append.ClickEffectHelper;
import com.ixlalor.hydrogen.launcher.append.ColorManager;

import org.junit.Test;

import java.util.List;

public class FolderTest extends LauncherTestCase {

    /**
     * A closed folder leaves the circle scrolled to minus this value, and the drag tests use a
     * third of it, 640, as the limit.
     */
    private static final int SCREEN_HEIGHT = 1920;

    private Folder tools;
    private CirCleView circle;

    private void openTools() {
        startLauncher();
        tools = ((FolderIcon) homeIcon("Tools")).getFolder();
        circle = (CirCleView) tools.getParent();
        homeIcon("Tools").performClick();
    }

    private List<?> dropTargets() throws Exception {
        // The drop targets are read by reflection from the drag controller's private field.
        return (List<?>) getField(launcher.mDragController, "mDropTargets");
    }

    @Test
    public void tappingAFolderIconOpensIt() throws Exception {
        openTools();

        assertSame(tools, launcher.mHorizontalViewPager.getCurFolder());
        assertEquals(View.VISIBLE, launcher.mHorizontalViewPager.getVisibility());
        assertEquals(View.GONE, ((FolderIcon) homeIcon("Media")).getFolder().getVisibility());
        // Right after the tap the circle still sits at -1920; the opening animation has 500 ms
        // before the next checks.
        assertEquals(-SCREEN_HEIGHT, circle.getScrollY());
        assertEquals("Tools", launcher.mFolderNameAnimateView.getText().toString());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.bottom_background).getVisibility());
        assertFalse(launcher.mSearchModeEnabled);
        // While the folder is open, the drop targets are exactly the folder list.
        assertEquals(launcher.mFolderList, dropTargets());

        idle(500);
        assertEquals(0, circle.getScrollY());
        assertEquals(0f, launcher.getCurCellLayout().getAlpha(), 0);
        assertTrue(launcher.mHorizontalViewPager.getBackground() instanceof LayerDrawable);
        // The status-bar clock is allowed while a folder is open, unlike on the home page.
        assertEquals(StatusBarManager.DISABLE_NONE, statusBarFlags());
        // By 2200 ms the floating name view is gone and the folder's own name is fully opaque.
        idle(1700);
        assertEquals(View.GONE, launcher.mFolderNameAnimateView.getVisibility());
        assertEquals(1f, tools.mFolderName.getAlpha(), 0);
    }

    /**
     * The state every close path must reach: circle back at -1920, home page opaque, pager
     * invisible, no drop targets, search mode on and the clock hidden again.
     */
    private void assertClosed() throws Exception {
        assertEquals(-SCREEN_HEIGHT, circle.getScrollY());
        assertEquals(1f, launcher.getCurCellLayout().getAlpha(), 0);
        assertEquals(1f, launcher.getWorkspace().getAlpha(), 0);
        assertEquals(View.INVISIBLE, launcher.mHorizontalViewPager.getVisibility());
        assertTrue(dropTargets().isEmpty());
        assertTrue(launcher.mSearchModeEnabled);
        assertEquals(StatusBarManager.DISABLE_CLOCK, statusBarFlags());
        assertEquals(View.GONE, launcher.findViewById(R.id.bottom_background).getVisibility());
    }

    @Test
    public void backClosesTheFolder() throws Exception {
        openTools();
        idle(2500);

        launcher.onBackPressed();
        idle(500);

        assertClosed();
    }

    /** Down by distance and held still, so the release is no fling. */
    private void dragAndHold(float distance) {
        View pager = launcher.mHorizontalViewPager;
        long t = SystemClock.uptimeMillis();
        // Presses at (500,800), then makes ten moves 30 ms apart, each one a tenth of the distance
        // further down.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 800, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, 500, 800 + distance * i / 10, 0));
        }
        // The scroll follows the finger one to one, as a negative offset.
        assertEquals((int) -distance, circle.getScrollY());
        // The home page shows through as far as the folder has moved, so the release goes on from there.
        assertEquals(0, ((ColorDrawable) launcher.mHorizontalViewPager.getBackground()).getColor());
        // Alpha is the distance over the height, so 600 px gives 0.3125.
        assertEquals(distance / SCREEN_HEIGHT, launcher.getCurCellLayout().getAlpha(), 0.001);
        assertEquals(distance / SCREEN_HEIGHT, launcher.getWorkspace().getAlpha(), 0.001);
        // Holds still from 300 ms to 600 ms before release, so the finger's speed is near zero
        // when it lifts.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, 500, 800 + distance, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 610, MotionEvent.ACTION_UP, 500, 800 + distance, 0));
    }

    @Test
    public void draggingDownClosesPastAThirdElseRecovers() throws Exception {
        openTools();
        idle(2500);

        // 600 px is below a third of the height (640), so the folder springs back open.
        dragAndHold(600);
        idle(500);
        assertEquals(0, circle.getScrollY());
        assertEquals(0f, launcher.getCurCellLayout().getAlpha(), 0);
        assertTrue(launcher.mHorizontalViewPager.getBackground() instanceof LayerDrawable);
        assertEquals(View.VISIBLE, launcher.mHorizontalViewPager.getVisibility());

        // 1920 / 3 + 60 is 700 px, past 640, so the folder closes.
        dragAndHold(SCREEN_HEIGHT / 3 + 60);
        idle(500);
        assertClosed();

        homeIcon("Tools").performClick();
        idle(2500);
        // Unlike the held drags, this quick drag hides the pager even though it does not go
        // through dragAndHold.
        drag(launcher.mHorizontalViewPager, 800, 200, 4, 10);
        idle(700);
        assertEquals(View.INVISIBLE, launcher.mHorizontalViewPager.getVisibility());
    }

    @Test
    public void closingEndsANameEditAndTheIconTakesTheName() {
        openTools();
        idle(2500);
        // Focusing the name field puts the folder into name editing.
        tools.mFolderName.requestFocus();
        assertTrue(tools.isEditingName());
        tools.mFolderName.setText("Utilities");

        launcher.onBackPressed();
        idle(500);

        assertFalse(tools.isEditingName());
        assertFalse(tools.mFolderName.hasFocus());
        // After closing, the home icon can be found under the new name.
        assertEquals("Utilities", homeIcon("Utilities").getText().toString());
    }

    @Test
    public void tappingAnAppInTheFolderPlaysTheClickEffectAndStartsIt() throws Exception {
        openTools();
        idle(2500);
        // Child 1 of the folder holds the app icons, and the first of them is the calculator.
        View calculator = ((ViewGroup) tools.getChildAt(1)).getChildAt(0);

        calculator.performClick();

        assertEquals("com.android.calculator2",
                shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
        ClickEffectHelper clickEffect = circle.getClickEffectHelper();
        // The effect is placed from the tapped view's left and top plus fixed offsets.
        assertEquals(calculator.getLeft() + 580, getField(clickEffect, "clickViewX"));
        assertEquals(calculator.getTop() + 682, getField(clickEffect, "clickViewY"));
        idle(150);
        // By 150 ms the effect has begun to grow.
        assertTrue((float) getField(clickEffect, "clickScaleProgress") > 0);
        idle(500);
        // The fade that startAlphaAnimation asked for has run to its end.
        assertEquals(1f, (float) getField(clickEffect, "clickAlphaProgress"), 0);
    }

    @Test
    public void theCircleRepaintsWhenTheColoursChange() {
        startLauncher();
        circle = (CirCleView) launcher.findViewById(R.id.circle_view);
        // The default colours are a gradient. Previewing widget_bg_5 switches to a solid colour,
        // which the circle must pick up on its next draw.
        assertTrue(ColorManager.isGradientColor());

        ColorManager.previewColor("widget_bg_5", 1);

        assertFalse(ColorManager.isGradientColor());
        Bitmap bitmap = Bitmap.createBitmap(2000, SCREEN_HEIGHT, Bitmap.Config.ARGB_8888);
        circle.draw(new Canvas(bitmap));
        assertEquals(ColorManager.getBgColor(), bitmap.getPixel(1000, 1800));
    }

    @Test
    public void oneFolderAnimationAtATime() {
        openTools();

        launcher.onBackPressed();
        // Recovering while the close is still pending leaves the folder fully open after 2500 ms,
        // with search mode still off.
        circle.recoverFolderAnimate();
        idle(2500);

        assertEquals(View.VISIBLE, launcher.mHorizontalViewPager.getVisibility());
        assertEquals(0, circle.getScrollY());
        assertFalse(launcher.mSearchModeEnabled);
    }
}

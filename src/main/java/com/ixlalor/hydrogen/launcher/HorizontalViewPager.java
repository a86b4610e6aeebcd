/*
 * A frame whose first child is the CirCleView holding each Folder page; setCurFolder shows the
 * chosen page and hides the rest. Once the finger moves down past the touch slop, it takes over
 * the gesture unless a folder animation is running. It then scrolls the CirCleView down with the
 * finger and fades the home page in. On release, a drag that is long or fast enough closes the
 * folder, and a shorter one springs back.
 */
package com.ixlalor.hydrogen.launcher;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the CirCleView with every folder's page and shows the current folder only. A downward drag
 * moves the open folder with the finger; released far enough or flung it closes, else it goes back.
 */
public class HorizontalViewPager extends FrameLayout {

    /** The folder-name fade that is running, if any. */
    public ValueAnimator mAnimator;

    private Folder mCurFolder;
    private float mDownY;
    private boolean mDragging;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;

    public HorizontalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public Folder getCurFolder() {
        return mCurFolder;
    }

    public void setCurFolder(Folder folder) {
        mCurFolder = folder;
        CirCleView circle = getCircleView();
        for (int i = 0; i < circle.getChildCount(); i++) {
            View child = circle.getChildAt(i);
            child.setVisibility(child == folder ? View.VISIBLE : View.GONE);
        }
    }

    private CirCleView getCircleView() {
        // Relies on the CirCleView being the first child.
        return (CirCleView) getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = false;
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            // One tracker is kept and cleared on each down, so velocities never mix two gestures.
            mVelocityTracker.clear();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - mDownY > mTouchSlop
                && !((Launcher) getContext()).getDragLayer().getIsFolderAnimating()) {
            mDragging = true;
            // The home page shows through while the folder follows the finger.
            setBackgroundColor(0);
        }
        mVelocityTracker.addMovement(ev);
        // Returning true takes the rest of the gesture away from the folder's icons.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            // Events reach this point without a drag when no child consumed them.
            return super.onTouchEvent(ev);
        }
        mVelocityTracker.addMovement(ev);
        // Clamped at zero, so moving above the start point keeps the folder in place.
        float distance = Math.max(0, ev.getY() - mDownY);
        CirCleView circle = getCircleView();
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // A negative scroll shifts the content down; e.g. a 300 px drag gives scrollY −300.
            circle.setScrollY((int) -distance);
            // As in CirCleView's close: the home page's alpha is the offset over the screen height.
            float alpha = distance / Utilities.getScreenHeight(getContext());
            Launcher launcher = (Launcher) getContext();
            launcher.getWorkspace().setAlpha(alpha);
            launcher.getCurCellLayout().setAlpha(alpha);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP
                || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
            mVelocityTracker.computeCurrentVelocity(1000);
            int screenHeight = Utilities.getScreenHeight(getContext());
            // A positive velocity means downward. On a 1920 px screen the distance threshold is
            // 640 px. A 900 px drag closes the folder and passes (1920 − 900) / 3 = 340, so the
            // argument shrinks as the folder nears the bottom.
            if (distance > screenHeight / 3f || mVelocityTracker.getYVelocity() > mMinFlingVelocity) {
                circle.closeFolderAnimateByScroll((long) ((screenHeight - distance) / 3));
            } else {
                circle.recoverFolderAnimate();
            }
        }
        return true;
    }
}

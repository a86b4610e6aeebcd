package com.ixlalor.hydrogen.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The home page's root. A downward pull on it opens the search: the input bar follows the finger
 * and the layer moves down up to the bar's height; on release the search's own animation takes over.
 */
public class DragLayer extends FrameLayout {

    /** How far the current pull has gone, in px. */
    public float tranY;
    /** The pull's speed at release, in px per second. */
    public float velocity;

    private boolean mIsFolderAnimating;
    private boolean mPulling;
    private float mDownY;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean getIsFolderAnimating() {
        return mIsFolderAnimating;
    }

    public void setIsFolderAnimating(boolean isFolderAnimating) {
        mIsFolderAnimating = isFolderAnimating;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackPull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackPull(ev);
        return true;
    }

    private boolean trackPull(MotionEvent ev) {
        Launcher launcher = (Launcher) getContext();
        GlobalSearchView search = launcher.mGlobalSearchView;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getRawY();
            mPulling = false;
            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
        tranY = ev.getRawY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!mPulling && tranY > mTouchSlop && launcher.mSearchModeEnabled) {
                    mPulling = true;
                    search.setVisibility(View.VISIBLE);
                    search.initInputBackground();
                    search.searchInputLinearLayout.setVisibility(View.VISIBLE);
                    search.contentSearchView.setVisibility(View.VISIBLE);
                }
                if (mPulling) {
                    float barHeight = search.searchInputLinearLayout.getHeight();
                    search.searchInputAndRelativelayout.setY(Math.min(tranY, barHeight) - barHeight);
                    setTranslationY(Math.max(0, Math.min(tranY, barHeight)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    addRawMovement(ev);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    velocity = mVelocityTracker.getYVelocity();
                    mPulling = false;
                    search.init();
                    return true;
                }
                break;
        }
        addRawMovement(ev);
        return mPulling;
    }

    /** Tracked in screen coordinates, since the layer itself moves with the pull. */
    private void addRawMovement(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        MotionEvent raw = MotionEvent.obtain(ev);
        raw.setLocation(ev.getRawX(), ev.getRawY());
        mVelocityTracker.addMovement(raw);
        raw.recycle();
    }
}

/*
 * Hosts the folder panel's large background circle and runs the slide-and-fade animations that
 * open, close and restore a folder over the workspace. dispatchDraw paints the circle with the
 * solid color or gradient chosen by updateFolderBackgroundColor, then the click effect, then the
 * children. The open, recover and close paths each check and set the drag layer's folder-animating
 * flag, which blocks overlapping runs until an end listener clears it. They share state held on
 * the Launcher: the pager's current folder and its mAnimator slot, the folder-name overlay view,
 * and the alpha of the workspace and current cell layout.
 */
package com.ixlalor.hydrogen.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;

import com.ixlalor.hydrogen.launcher.append.ClickEffectHelper;
import com.ixlalor.hydrogen.launcher.append.ColorManager;

public class CirCleView extends LinearLayout {

    private Paint paint;
    /**
     * Base duration in milliseconds for opening and for the default close; the name fade on open
     * runs five times longer, 2085 ms.
     */
    private final int DURATION = 417;
    private Launcher mLauncher;
    
    public CirCleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        // LauncherAppState must already hold a Launcher when this view is inflated, since every
        // animation reaches through mLauncher.
        mLauncher = LauncherAppState.getInstance().getLauncher();
        paint.setAntiAlias(true);
        updateFolderBackgroundColor();

        // Passes the same 1000, 1497 and 1000 values that dispatchDraw uses for the background
        // circle.
        mClickEffectHelper = new ClickEffectHelper(this, 480, 1000f, 1497f, 1000f, 580, 682);

    }

    private ClickEffectHelper mClickEffectHelper;

    public ClickEffectHelper getClickEffectHelper() {
        return mClickEffectHelper;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The circle is centered at (1000, 1497) with radius 1000, so it spans y from 497 to 2497,
        // giving a curved top edge above a filled area.
        canvas.drawCircle(1000f, 1497f, 1000f, paint);
        // The click effect is drawn over the background circle but under the child views.
        mClickEffectHelper.drawEffect(canvas);
        super.dispatchDraw(canvas);
    }

    /**
     * The paint is updated only here and the view is not invalidated, so this must be called again
     * whenever the ColorManager colors change.
     */
    public void updateFolderBackgroundColor() {
        if (ColorManager.isGradientColor()) {
            int colorStart = ColorManager.getGradientStartColor();
            int colorEnd = ColorManager.getGradientEndColor();
            // A vertical gradient from y = 0 to y = 1064; with CLAMP, everything below 1064 takes
            // the end color.
            LinearGradient gradient = new LinearGradient(1000, 0, 1000, 1064, colorStart,
                    colorEnd, Shader.TileMode.CLAMP);
            paint.setShader(gradient);
        } else {
            // The shader must be cleared, or a previously set gradient would still override the
            // solid color.
            paint.setShader(null);
            paint.setColor(ColorManager.getBgColor());
        }
    }

    /**
     * Scrolls the panel from its current scrollY back to 0, while the cell layout's alpha tracks
     * the remaining distance.
     */
    public void recoverFolderAnimate() {
        if (mLauncher.getDragLayer().getIsFolderAnimating()) {
            return;
        }
        mLauncher.getDragLayer().setIsFolderAnimating(true);
        final int finalTranslationY = 0;
        final CellLayout cellLayout = mLauncher.getCurCellLayout();

        FolderEditText editText = mLauncher.mHorizontalViewPager.getCurFolder().mFolderName;

        ValueAnimator recoverAnimator =
                ValueAnimator.ofInt(getScrollY(), finalTranslationY);
        // The duration is a third of the scroll distance in milliseconds; for example, scrollY
        // -900 gives 300 ms, and scrollY 0 gives 0 ms, so the animation ends at once.
        recoverAnimator.setDuration(Math.abs(getScrollY() / 3));
        recoverAnimator.setInterpolator(new DecelerateInterpolator());
        recoverAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int scrollY = (Integer) animation.getAnimatedValue();
                setScrollY(scrollY);
                // Alpha is the distance divided by the screen height: at -900 on an 1800-pixel
                // screen it is 0.5, and it falls to 0 as the panel arrives.
                float alpha = Math.abs(scrollY * 1.0f
                        / Utilities.getScreenHeight(mLauncher));
                cellLayout.setAlpha(alpha);
            }
        });
        recoverAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                setScrollY(finalTranslationY);
                // This leaves the same end state as a finished open: scroll 0, hidden cell layout,
                // visible real name and dark pager background.
                cellLayout.setAlpha(0);
                editText.setAlpha(1.0f);
                mLauncher.mFolderNameAnimateView.setVisibility(View.GONE);
                mLauncher.mHorizontalViewPager.setBackground(ColorManager.getBgDarkDrawable());
                mLauncher.getDragLayer().setIsFolderAnimating(false);
            }
        });
        recoverAnimator.start();
    }

    /**
     * Starts with the panel a full screen height below, since a negative scrollY draws content
     * lower. It slides the panel up to 0 while fading out the workspace and cell layout, and fades
     * in the folder-name overlay.
     */
    public void openFolderAnimate() {
        if (mLauncher.getDragLayer().getIsFolderAnimating()) {
            return;
        }
        mLauncher.getDragLayer().setIsFolderAnimating(true);
        changeDraglayerVisible(false);
        // Jumping to minus the screen height puts the panel fully below the screen before the
        // first frame.
        setScrollY(-Utilities.getScreenHeight(mLauncher));
        final CellLayout cellLayout = mLauncher.getCurCellLayout();
        final View workspace = mLauncher.getWorkspace();
        // Cancelling runs that animator's end listener, which hides the overlay and clears
        // mAnimator, so this must happen before the overlay is made visible below.
        if (mLauncher.mHorizontalViewPager.mAnimator != null) {
            mLauncher.mHorizontalViewPager.mAnimator.cancel();
        }
        FolderEditText editText = mLauncher.mHorizontalViewPager.getCurFolder().mFolderName;
        mLauncher.mFolderNameAnimateView.setVisibility(View.VISIBLE);
        mLauncher.mFolderNameAnimateView.setAlpha(0);
        // The overlay shows a copy of the name while the real edit text is hidden, so the name can
        // fade on its own schedule, apart from the sliding panel.
        mLauncher.mFolderNameAnimateView.setText(editText.getText().toString());
        editText.setAlpha(0);
        ValueAnimator translationAnimator =
                ValueAnimator.ofFloat(0, 1.0f);
        translationAnimator.setDuration(DURATION);
        translationAnimator.setInterpolator(new DecelerateInterpolator(2.5f));
        translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curValue = (Float) animation.getAnimatedValue();
                // Maps progress 0 to 1 onto scrollY from minus the screen height to 0; at 0.5 on
                // an 1800-pixel screen, scrollY is -900.
                final int translationValue = (int)((curValue - 1) * Utilities.getScreenHeight(mLauncher));
                setScrollY(translationValue);
                cellLayout.setAlpha(1 - curValue);
                workspace.setAlpha(1 - curValue);
            }
        });
        translationAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setScrollY(0);
                cellLayout.setAlpha(0f);
                workspace.setAlpha(0f);
                mLauncher.mHorizontalViewPager.setBackground(ColorManager.getBgDarkDrawable());
                mLauncher.getDragLayer().setIsFolderAnimating(false);
                mLauncher.updateStatusBarClockVisibility();
            }
        });
        // Fades the folder name in over a longer span than the slide
        ValueAnimator alphaAnimator =
                ValueAnimator.ofFloat(0, 1.0f);
        // Stored on the pager so that a later open or close can cancel this longer fade.
        mLauncher.mHorizontalViewPager.mAnimator = alphaAnimator;
        alphaAnimator.setDuration(DURATION * 5);
        alphaAnimator.setInterpolator(new DecelerateInterpolator(2.5f));
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                mLauncher.mFolderNameAnimateView.setAlpha(alpha);
            }
        });
        alphaAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                mLauncher.mFolderNameAnimateView.setVisibility(View.GONE);
                // Gives the edit text the overlay's final alpha: 1 after a full run, or lower if
                // the fade was cancelled partway.
                editText.setAlpha(mLauncher.mFolderNameAnimateView.getAlpha());
                mLauncher.mHorizontalViewPager.mAnimator = null;
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationAnimator,alphaAnimator);
        animatorSet.start();
        mLauncher.updateBottomBackground(true);
    }

    public void closeFolderAnimate() {
        // The standard close uses the fixed duration with an ease-in-out cubic curve.
        doCloseAnimate(DURATION,new PathInterpolator(0.8f,0,0.2f,1f));
    }

    /**
     * The caller supplies the duration for this close, and the motion decelerates.
     */
    public void closeFolderAnimateByScroll(long duration) {
        doCloseAnimate(duration,new DecelerateInterpolator());
    }

    /**
     * Slides the panel from its current scrollY to minus the screen height while fading the
     * workspace and cell layout back in. At the same time, it fades the name overlay from its
     * current alpha to 0.
     */
    public void doCloseAnimate(long duration, Interpolator interpolator) {
        if (mLauncher.getDragLayer().getIsFolderAnimating()) {
            return;
        }
        mLauncher.setSearchMode(true);
        Folder folder = mLauncher.mHorizontalViewPager.getCurFolder();
        // Any name edit in progress is dismissed before the name text is copied to the overlay.
        if (folder.isEditingName()) {
            folder.dismissEditingName();
        }
        mLauncher.getDragLayer().setIsFolderAnimating(true);
        final CellLayout cellLayout = mLauncher.getCurCellLayout();
        final View workspace = mLauncher.getWorkspace();
        if (mLauncher.mHorizontalViewPager.mAnimator != null) {
            mLauncher.mHorizontalViewPager.mAnimator.cancel();
        }
        final FolderEditText editText = mLauncher.mHorizontalViewPager.getCurFolder().mFolderName;
        // Starting from the current scroll lets a close begin wherever a drag left the panel.
        final int startScrollY = getScrollY();
        mLauncher.mFolderNameAnimateView.setText(editText.getText().toString());
        ValueAnimator translationAnimator =
                ValueAnimator.ofFloat(0, 1.0f);
        translationAnimator.setDuration(duration);
        translationAnimator.setInterpolator(interpolator);
        translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curValue = (Float) animation.getAnimatedValue();
                // At progress p the value is startScrollY - p × (startScrollY + H); with a start
                // of -300 and H = 1800, this gives -300, -1050 and -1800 at p = 0, 0.5 and 1.
                final int translationValue = (int)(-(startScrollY + Utilities.getScreenHeight(mLauncher)) * curValue) + startScrollY;
                setScrollY(translationValue);
                // The alpha is the fraction of a screen the panel has moved, reaching 1 when it is
                // fully below.
                float fraction = Math.abs(translationValue * 1.0f / Utilities.getScreenHeight(mLauncher));
                cellLayout.setAlpha(fraction);
                workspace.setAlpha(fraction);
            }
        });
        translationAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Removes the dark background that the open and recover end steps install, so the
                // workspace shows as it fades in.
                mLauncher.mHorizontalViewPager.setBackgroundColor(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Pins the panel a full screen below, restores full alpha, then hides the pager
                // through changeDraglayerVisible(true).
                setScrollY(-Utilities.getScreenHeight(mLauncher));
                workspace.setAlpha(1.0f);
                cellLayout.setAlpha(1f);
                changeDraglayerVisible(true);
                mLauncher.getDragLayer().setIsFolderAnimating(false);
                mLauncher.updateStatusBarClockVisibility();
                mLauncher.updateBottomBackground(false);
            }
        });
        ValueAnimator alphaAnimator =
                ValueAnimator.ofFloat(mLauncher.mFolderNameAnimateView.getAlpha(), 0);
        mLauncher.mHorizontalViewPager.mAnimator = alphaAnimator;
        alphaAnimator.setDuration(duration);
        alphaAnimator.setInterpolator(interpolator);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                mLauncher.mFolderNameAnimateView.setAlpha(alpha);
            }
        });
        alphaAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                mLauncher.mFolderNameAnimateView.setVisibility(View.GONE);
                mLauncher.mHorizontalViewPager.mAnimator = null;
                editText.setAlpha(1f);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // The overlay takes over from the edit text only once the fade starts, and the end
                // step returns the name at full alpha.
                mLauncher.mFolderNameAnimateView.setVisibility(View.VISIBLE);
                editText.setAlpha(0f);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationAnimator,alphaAnimator);
        animatorSet.start();
    }

    /**
     * When isShow is true, the pager is hidden, every folder in mFolderList is unregistered as a
     * drop target, and each workspace child returns to full alpha; when false, the pager is only
     * shown.
     */
    public void changeDraglayerVisible(boolean isShow) {
        if (isShow) {
            // Unregistering is skipped while the folder list or the drag controller is not set.
            if (mLauncher.mFolderList != null && mLauncher.mDragController != null) {
                for (Folder folder : mLauncher.mFolderList) {
                    mLauncher.mDragController.removeDropTarget(folder);
                }
            }
            mLauncher.mHorizontalViewPager.setVisibility(View.INVISIBLE);
            for (int i = 0; i < mLauncher.getWorkspace().getChildCount(); i++) {
                mLauncher.getWorkspace().getChildAt(i).setAlpha(1f);
            }
        } else {
            mLauncher.mHorizontalViewPager.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes every touch, so events never reach views behind the panel.
        return true;
    }
}

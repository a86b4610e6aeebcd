/*
 * Plays the launcher's card page enter and exit transitions, built from property animators that
 * share one ease curve and mostly run for 500 ms. An enter first refreshes the view fields from
 * the launcher, then starts four parts together: home-screen icons shrink into the home fab, a
 * fake fab shrinks onto it, the card page fades in over a zoomed fake wallpaper, and a fake clock
 * widget scales to the top while the date slides in. An exit reverses the icon and fake fab sets
 * kept from the enter and builds fresh sets for the rest, so it expects an enter to have run on
 * the same shared instance first. Two flags pass state between the icon set's end listener and the
 * exit and back paths. After the date appears, a scroll listener keeps the clock, date, wallpaper
 * and background moving with the card list.
 */
package com.ixlalor.hydrogen.launcher.append;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixlalor.hydrogen.launcher.BubbleTextView;
import com.ixlalor.hydrogen.launcher.CellLayout;
import com.ixlalor.hydrogen.launcher.FolderIcon;
import com.ixlalor.hydrogen.launcher.Launcher;
import com.ixlalor.hydrogen.launcher.LauncherAppState;
import com.ixlalor.hydrogen.launcher.LauncherAppWidgetHostView;
import com.ixlalor.hydrogen.launcher.R;
import com.ixlalor.hydrogen.launcher.ShortcutAndWidgetContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the card page enter and exit animations.
 */
public class CardPageAnimationHelper {

    /**
     * Shared by every animator set here, so all parts ease the same way.
     */
    private static Interpolator sInterpolator
            = new PathInterpolator(0.8f, 0.0f, 0.2f, 1.0f);

    /**
     * Created on the first getInstance call and returned by every later call, so enter and exit
     * share the fields below.
     */
    private static CardPageAnimationHelper sInstance;


    /**
     * Filled with the icon animators on enter and cleared right after the exit reverses the set
     * built from it, so the next enter starts from an empty list.
     */
    private List<Animator> mAnimators = new ArrayList<>();
    /**
     * The icon-to-fab set; the exit reverses this same object, and isCardPageAnimationRunning
     * reports only on it.
     */
    private AnimatorSet mAnimatorSet;
    /**
     * Replaced by a new set on each fade in and fade out rather than reversed.
     */
    private AnimatorSet mCardPageAnimatorSet;

    /**
     * Kept so the exit can reverse the fake fab's shrink and move.
     */
    private AnimatorSet mFakeFabHomeAnimatorSet;

    /**
     * Set through setBackDuringAnimation and read once by the icon set's end listener, which
     * clears it.
     */
    private boolean mBackDuringAnimation = false;
    private boolean mExitDuringAnimation = false;

    /**
     * The view fields below are looked up again on every enter and exit by initCardPageAnimation.
     */
    private View mFabHome;
    private View mFakeFabHome;
    private View mCardPageOverlay;
    private View mCardPageView;
    private View mFakeClockWidget;
    private View mCardPageDate;
    private View mFakeWallpaper;
    private View mCardPageBackground;


    private Launcher mLauncher;
    private List<View> mViews = new ArrayList<>();
    /**
     * The fake clock's translationY at the end of the enter; the scroll listener adds the list
     * header's top to it.
     */
    private float mFakeClockDeltaY;
    /**
     * The wallpaper's translationY at the end of the fade in; scroll offsets are added to this
     * base.
     */
    private float mFakeWallpaperDeltaY;
    /**
     * The background height read at enter time, used as the base when scrolling grows the
     * background.
     */
    private int mCardPageBackgroundHeight;
    /**
     * Created only when the date animation ends with a non-empty card list; the exit uses it to
     * reset scroll offsets.
     */
    private CardListOnScrollListener mCardListOnScrollListener;


    public static CardPageAnimationHelper getInstance() {
        if(sInstance == null) {
            sInstance = new CardPageAnimationHelper();
        }
        return sInstance;
    }


    /**
     * When true at the moment the icon set ends, that listener clears it and asks the launcher to
     * run the exit.
     */
    public void setBackDuringAnimation(boolean back) {
        mBackDuringAnimation = back;
    }

    /**
     * Reads the launcher's current views on every call and returns false if any is null, so both
     * play methods do nothing then. The date, wallpaper and background are searched only when the
     * overlay exists.
     */
    private boolean initCardPageAnimation() {
        mLauncher = LauncherAppState.getInstance().getLauncher();
        mFabHome = mLauncher.getFabHome();
        mFakeFabHome = mLauncher.getFakeFabHome();
        mCardPageOverlay = mLauncher.getCardPageOverlay();
        mCardPageView = mLauncher.getCardPageView();
        mFakeClockWidget = mLauncher.getFakeClockWidget();

        if (mCardPageOverlay != null) {
            mCardPageDate = mCardPageOverlay.findViewById(R.id.oneplus_cardpage_date);
            mFakeWallpaper = mCardPageOverlay.findViewById(R.id.fake_wallpaper);
            mCardPageBackground = mCardPageOverlay.findViewById(R.id.cardpage_background);
        }

        return !(mLauncher == null || mFabHome == null || mFakeFabHome == null || mCardPageOverlay == null || mCardPageView == null || mFakeWallpaper == null || mCardPageBackground == null || mFakeClockWidget == null || mCardPageDate == null);
    }

    /**
     * Only the icon set is checked; the fade, clock and date sets may still be running.
     */
    public boolean isCardPageAnimationRunning(){
        return mAnimatorSet != null && mAnimatorSet.isRunning();
    }

    /**
     * All four parts start in the same call without waiting on each other; the icon part must come
     * first because it builds the set that the exit later reverses.
     */
    public void playEnterCardPageAnimation(LauncherAppWidgetHostView clockWidgetView) {
        if (!initCardPageAnimation()) {
            return;
        }

        // icon fab transition
        playIconToFabTransition(clockWidgetView);

        // icon fab transition shadow
        playIconToFabTransitionShadow(clockWidgetView);

        // fade in
        fadeInCardPage(clockWidgetView);

        // clock widget
        playEnterClockWidgetAnimation(clockWidgetView);
    }


	public void playExitCardPageAnimation(LauncherAppWidgetHostView clockWidgetView) {
        if (!initCardPageAnimation()) {
            return;
        }

        // The enter set's end listener fires again when the reversed set finishes, whether the
        // enter was still running or had ended. This flag makes that call skip showing the real
        // fab and then clears itself.
        mExitDuringAnimation = true;

        // icon fab transition
        playFabToIconTransition();

        // icon fab transition shadow
        playFabToIconTransitionShadow();

        // fade out
        fadeOutCardPage();

        // clock widget
        playExitClockWidgetAnimation(clockWidgetView);
    }

    /**
     * Only icons and folders in the clock widget's own container move; widgets and other views are
     * skipped. Each target is the offset from the icon center to the fab center plus 32 px per
     * cell from cell (1, 3). Example: fab center x 550, icon center x 200, cellX 3 gives targetX
     * 550 - 200 + 2 * 32 = 414; an icon at cell (1, 3) lands exactly on the fab center.
     */
    private void playIconToFabTransition(final LauncherAppWidgetHostView clockWidgetView) {
        View child;
        ShortcutAndWidgetContainer clockWidgetContainer
                = (ShortcutAndWidgetContainer)clockWidgetView.getParent();
        int count = clockWidgetContainer.getChildCount();
        // get end position
        float fabX = mFabHome.getX() + mFabHome.getWidth() / 2;
        float fabY = mFabHome.getY() + mFabHome.getHeight() / 2;

        float targetX, targetY;
        CellLayout.LayoutParams lp;
        for (int i = 0; i < count; i++) {
            child = clockWidgetContainer.getChildAt(i);
            if (!(child instanceof BubbleTextView || child instanceof FolderIcon)) {
                continue;
            }

            // get start position
            float iconCenterX = child.getX() + child.getWidth() / 2;
            float iconCenterY = child.getY() + child.getHeight() / 2;

            // target
            lp = (CellLayout.LayoutParams)child.getLayoutParams();
            targetX = fabX - iconCenterX + (lp.cellX - 1) * 32;
            targetY = fabY - iconCenterY + (lp.cellY - 3) * 32;

            // animation
            mAnimators.add(ObjectAnimator.ofFloat(child, "translationX", 0, targetX));
            mAnimators.add(ObjectAnimator.ofFloat(child, "translationY",0, targetY));
            // Scale and alpha give only end values, so they start from the icon's current values,
            // which the exit's reverse restores.
            mAnimators.add(ObjectAnimator.ofFloat(child, "scaleX", 0.1f));
            mAnimators.add(ObjectAnimator.ofFloat(child, "scaleY", 0.1f));
            mAnimators.add(ObjectAnimator.ofFloat(child, "alpha", 0f));
        }

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(mAnimators);
        mAnimatorSet.setDuration(500);
        mAnimatorSet.setInterpolator(sInterpolator);
        // Shows the real fab at the end of the enter, unless the launcher is paused, but not at
        // the end of the exit's reverse.
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Launcher launcher = LauncherAppState.getInstance().getLauncher();

                if(!mExitDuringAnimation){
                    if(!launcher.isPaused()){
                        mFabHome.setVisibility(View.VISIBLE);
                    }
                } else {
                    mExitDuringAnimation = false;
                }

                // back was pressed while entering the card page: exit it now
                if(mBackDuringAnimation) {
                    mBackDuringAnimation = false;
                    launcher.exitCardPackageAnim(clockWidgetView);
                }
            }
        });
        // The end listener stays on this set, so it runs both after the enter and after the exit
        // reverses it.
        mAnimatorSet.start();
    }

    /**
     * Reversing plays the icons back to their start translation, scale and alpha; clearing the
     * list does not touch the set already built from it.
     */
    private void playFabToIconTransition() {

        mAnimatorSet.reverse();
        mAnimators.clear();
    }

    /**
     * The fake fab starts 11 times larger near the bottom of the clock widget and shrinks onto the
     * fab center. Example: container height 800 and widget height 500 give bottomPadding 300 and
     * startY 150 + 500 - 50 = 600; a fab at y 1700 with height 100 gives endY 1750, so
     * translationY runs from -1150 to 0.
     */
    private void playIconToFabTransitionShadow(final LauncherAppWidgetHostView clockWidgetView) {
        ShortcutAndWidgetContainer clockWidgetContainer
                = (ShortcutAndWidgetContainer)clockWidgetView.getParent();
        int bottomPadding = clockWidgetContainer.getHeight() - clockWidgetView.getHeight();
        float shadowPadding = 50;

        // start position
        float startY = bottomPadding/2 + clockWidgetView.getHeight() - shadowPadding;
        // end position
        float endY = mFabHome.getY() + mFabHome.getHeight() / 2;
        float scaleRatio = 11f;

        mFakeFabHomeAnimatorSet = new AnimatorSet();
        mFakeFabHomeAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(mFakeFabHome, "scaleX", scaleRatio, 1),
                ObjectAnimator.ofFloat(mFakeFabHome, "scaleY", scaleRatio, 1),
                ObjectAnimator.ofFloat(mFakeFabHome, "translationY", startY - endY, 0)
        );
        mFakeFabHomeAnimatorSet.setDuration(500);
        mFakeFabHomeAnimatorSet.setInterpolator(sInterpolator);
        mFakeFabHomeAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The fake fab hides at 500 ms, when the icon set's listener shows the real fab.
                mFakeFabHome.setVisibility(View.GONE);
            }
        });
        mFakeFabHomeAnimatorSet.start();


        // The fade-in starts 200 ms into the move; alpha is reset to 1 first because the exit's
        // fade leaves the view at alpha 0.
        mFakeFabHome.postDelayed(new Runnable() {
            @Override
            public void run() {
                mFakeFabHome.setVisibility(View.VISIBLE);
                mFakeFabHome.setAlpha(1f);
                Animation animation = new AlphaAnimation(0,1);
                animation.setDuration(300);
                mFakeFabHome.startAnimation(animation);
            }
        }, 200);

    }

    /**
     * Reverses the shrink and move while a separate 300 ms animator fades the fake fab out; its
     * start swaps the real fab for the fake one, and both this animator and the reversed set hide
     * the fake fab when they end.
     */
    private void playFabToIconTransitionShadow() {

        mFakeFabHomeAnimatorSet.reverse();

        // fade out
        ObjectAnimator animator = ObjectAnimator.ofFloat(mFakeFabHome, "alpha", 1, 0);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mFabHome.setVisibility(View.INVISIBLE);
                mFakeFabHome.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mFakeFabHome.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * Uses the widget background bitmap as the fake wallpaper, sized to the widget height, pinned
     * at top center and zoomed by 1.2. The shift is 680 minus the zoomed height: a widget of
     * height 500 gives 680 - 600 = 80 px down, and heights over about 567 give an upward shift.
     */
    private void fadeInCardPage(LauncherAppWidgetHostView clockWidgetView) {
        // fake wallpaper
        Drawable drawable = new BitmapDrawable(mLauncher.getResources(),
                LauncherAppWidgetHostView.getWidgetBgBitmap());
        mFakeWallpaper.setBackground(drawable);

        // zoom image to cover top of cardpage
        final float fakeWallpaperScaleRatio = 1.2f;
        final float fakeWallpaperFullHeight = 680f;
        mFakeWallpaper.getLayoutParams().height = clockWidgetView.getHeight();
        mFakeWallpaper.setPivotX(clockWidgetView.getWidth()/2);
        mFakeWallpaper.setPivotY(0);
        mFakeWallpaperDeltaY =  fakeWallpaperFullHeight - clockWidgetView.getHeight() * fakeWallpaperScaleRatio;

        // animation
        mCardPageAnimatorSet = new AnimatorSet();
        mCardPageAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(mFakeWallpaper, "scaleX", fakeWallpaperScaleRatio),
                ObjectAnimator.ofFloat(mFakeWallpaper, "scaleY", fakeWallpaperScaleRatio),
                ObjectAnimator.ofFloat(mFakeWallpaper, "translationY", mFakeWallpaperDeltaY),
                ObjectAnimator.ofFloat(mCardPageBackground, "alpha", 0, 1),
                ObjectAnimator.ofFloat(mCardPageView, "alpha", 0, 1)
        );
        mCardPageAnimatorSet.setDuration(500);
        mCardPageAnimatorSet.setInterpolator(sInterpolator);
        // Start shows the overlay and card page and hides workspace widget backgrounds; a cancel
        // hides the overlay and card page again.
        mCardPageAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mCardPageOverlay.setVisibility(View.VISIBLE);
                mCardPageView.setVisibility(View.VISIBLE);
                mLauncher.getWorkspace().setWidgetBackgroundAlpha(0.0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCardPageOverlay.setVisibility(View.GONE);
                mCardPageView.setVisibility(View.GONE);
            }
        });
        mCardPageAnimatorSet.start();
    }

    /**
     * Gives only end values, so each property runs back from wherever the fade in or scrolling
     * left it. The end listener hides the page and restores workspace widget backgrounds.
     */
    private void fadeOutCardPage() {
        mCardPageAnimatorSet = new AnimatorSet();
        mCardPageAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(mCardPageBackground, "alpha", 0),
                ObjectAnimator.ofFloat(mCardPageView, "alpha", 0),
                ObjectAnimator.ofFloat(mFakeWallpaper, "scaleX", 1f),
                ObjectAnimator.ofFloat(mFakeWallpaper, "scaleY", 1f),
                ObjectAnimator.ofFloat(mFakeWallpaper, "translationY", 0f)
        );
        mCardPageAnimatorSet.setDuration(500);
        mCardPageAnimatorSet.setInterpolator(sInterpolator);
        mCardPageAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCardPageOverlay.setVisibility(View.GONE);
                mCardPageView.setVisibility(View.GONE);
                mLauncher.getWorkspace().setWidgetBackgroundAlpha(1.0f);
            }

        });
        mCardPageAnimatorSet.start();
    }

    /**
     * Scales the fake clock so its time text becomes 107 px tall, with the pivot at its top-left
     * corner. Example: text height 214 gives scale 0.5; text on screen at (100, 400) gives
     * translationX 50 - 50 = 0 and translationY 120 - 200 = -80, which is stored for scrolling.
     */
    private void playEnterClockWidgetAnimation(final LauncherAppWidgetHostView clockWidgetView) {

        // time text
        Launcher launcher = LauncherAppState.getInstance().getLauncher();
        final FrameLayout fakeClockWidget = launcher.getFakeClockWidget();

        // Read before any scroll listener changes the background height.
        mCardPageBackgroundHeight = mCardPageBackground.getHeight();

        View fakeTimeTxt = fakeClockWidget.findViewById(R.id.time_text);

        if(fakeTimeTxt != null) {
            List<Animator> animators = new ArrayList<>();
            final float timeTxtMarginStart = 50f;// time text margin start
            float timeTxtTargetHeight = 107f; // time text target height

            // scale ratio
            float scaleRatio = timeTxtTargetHeight / fakeTimeTxt.getHeight();

            // position
            int[] location = new int[2];
            fakeTimeTxt.getLocationOnScreen(location);
            float translationX = timeTxtMarginStart - location[0] * scaleRatio;
            float translationY = 120f - location[1] * scaleRatio;
            mFakeClockDeltaY = translationY;

            //animation
            fakeClockWidget.setPivotX(0);
            fakeClockWidget.setPivotY(0);
            animators.add(ObjectAnimator.ofFloat(fakeClockWidget, "scaleX", scaleRatio));
            animators.add(ObjectAnimator.ofFloat(fakeClockWidget, "scaleY", scaleRatio));
            animators.add(ObjectAnimator.ofFloat(fakeClockWidget, "translationX", 0, translationX));
            animators.add(ObjectAnimator.ofFloat(fakeClockWidget, "translationY", 0, translationY));

            // fade out other view
            findViewForFadeOut(fakeClockWidget);
            for (View v : mViews) {
                animators.add(ObjectAnimator.ofFloat(v, "alpha", 0));
            }

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
            animatorSet.setDuration(500);
            animatorSet.setInterpolator(sInterpolator);
            // At start the fake clock replaces the real widget, which stays hidden until the exit
            // ends.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    fakeClockWidget.setVisibility(View.VISIBLE);
                    clockWidgetView.setVisibility(View.GONE);
                }
            });

            animatorSet.start();
        }

        // date
        final View date = launcher.getCardPageOverlay().findViewById(R.id.oneplus_cardpage_date);
        if(date != null) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(date, "alpha", 0, 1),
                    ObjectAnimator.ofFloat(date, "translationX", 5, 0),
                    ObjectAnimator.ofFloat(date, "translationY", 10, 0));
            animatorSet.setDuration(166);
            animatorSet.setInterpolator(sInterpolator);
            animatorSet.setStartDelay(335);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    date.setAlpha(0);
                    date.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ListView cardList = findCardListInCardFragment();
                    // Without list children the listener cannot read header and card heights, so
                    // none is attached.
                    if(cardList == null || cardList.getChildCount() == 0) {
                        return;
                    }
                    // set scroll listener to sync card page wallpaper and clock widget
                    mCardListOnScrollListener = new CardListOnScrollListener(cardList);
                    cardList.setOnScrollListener(mCardListOnScrollListener);
                }
            });

            animatorSet.start();
        }

    }

    /**
     * Puts the wallpaper and background back to their zero-scroll offsets first, then runs the
     * fake clock back to identity and fades mViews back in; at the end the real widget returns and
     * mViews is cleared.
     */
    private void playExitClockWidgetAnimation(final LauncherAppWidgetHostView clockWidgetView) {
        // time text
        Launcher launcher = LauncherAppState.getInstance().getLauncher();
        final FrameLayout fakeClockWidget = launcher.getFakeClockWidget();
        ListView cardList = findCardListInCardFragment();

        if(cardList != null && cardList.getChildCount() != 0) {
            // Asks the list to scroll to 0, 0; the wallpaper offset is reset separately through
            // the listener.
            cardList.scrollTo(0, 0);
            if(mCardListOnScrollListener != null) {
                mCardListOnScrollListener.setCardPageWallpaperTranslation(0);
            }
        }

        if(fakeClockWidget != null) {
            List<Animator> animators = new ArrayList<>();

            //animation
            fakeClockWidget.setPivotX(0);
            fakeClockWidget.setPivotY(0);
            animators.add(ObjectAnimator.ofFloat(fakeClockWidget, "scaleX", 1));
            animators.add(ObjectAnimator.ofFloat(fakeClockWidget, "scaleY", 1));
            animators.add(ObjectAnimator.ofFloat(fakeClockWidget, "translationX", 0));
            animators.add(ObjectAnimator.ofFloat(fakeClockWidget, "translationY", 0));
            for (View v : mViews) {
                animators.add(ObjectAnimator.ofFloat(v, "alpha", 1));
            }

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
            animatorSet.setDuration(500);
            animatorSet.setInterpolator(sInterpolator);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    clockWidgetView.setVisibility(View.VISIBLE);
                    fakeClockWidget.setVisibility(View.INVISIBLE);
                    mViews.clear();
                }
            });

            animatorSet.start();
        }

        // date
        final View date = launcher.getCardPageOverlay().findViewById(R.id.oneplus_cardpage_date);
        // Unlike the enter, the date fades out with no delay, finishing at 166 ms.
        if(date != null) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(date, "alpha", 0),
                    ObjectAnimator.ofFloat(date, "translationX", 0, 5),
                    ObjectAnimator.ofFloat(date, "translationY", 0, 10));
            animatorSet.setDuration(166);
            animatorSet.setInterpolator(sInterpolator);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    date.setVisibility(View.GONE);
                }
            });

            animatorSet.start();
        }

    }

    /**
     * Walks the tree depth first, adding views to mViews. A group is added only for the
     * map_for_testing id and is still searched. A leaf is added if it is a text clock other than
     * the time or am-pm text, or if it has the card_tag_title id, since && binds before ||.
     */
    private void findViewForFadeOut(ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ViewGroup) {
                if (child.getId() == R.id.map_for_testing) {
                    mViews.add(child);
                }

                findViewForFadeOut((ViewGroup) child);
            } else if (child != null) {
                int id = child.getId();
                if (child instanceof OneplusTextClock && id != R.id.time_text && id != R.id.am_pm_text
                        || child.getId() == R.id.card_tag_title) {
                    mViews.add(child);
                }
            }
        }
    }

    /**
     * Returns the first direct ListView child of the card fragment's root view, or null when there
     * is no fragment or no such child; the root is cast to ViewGroup.
     */
    private ListView findCardListInCardFragment() {
        ListView cardList = null;
        Fragment fragment = OneplusCardPageHelper.getInstance().getCardFragment();
        if(fragment != null) {
            ViewGroup fragmentView = (ViewGroup) fragment.getView();
            for (int i = 0; i < fragmentView.getChildCount(); i++) {
                View child = fragmentView.getChildAt(i);
                if(child instanceof ListView) {
                    cardList = (ListView)child;
                    break;
                }

            }
        }

        return cardList;
    }

    /**
     * Links list scrolling to the fake clock, date, fake wallpaper and card page background.
     */
    private class CardListOnScrollListener implements AbsListView.OnScrollListener {

        // view
        private ListView mListView;

        /**
         * Heights are read once when attached. The ratio is 680 over the fourth child's top: a top
         * of 1360 gives 0.5. With fewer than four children it is 0 and the wallpaper stays put.
         */
        private final int mHeaderHeight;
        private final int mCardHeight;
        private final float mFakeWallpaperTranslationRatio;

        public CardListOnScrollListener(ListView listView) {
            mListView = listView;
            mHeaderHeight = mListView.getChildAt(0).getHeight();
            mCardHeight = mListView.getChildCount() >= 2 ? mListView.getChildAt(1).getHeight() : 0;
            // compute the ratio: wallpaper up distance/scroll distance
            mFakeWallpaperTranslationRatio = mListView.getChildCount() >= 4 ?
                    (680f / mListView.getChildAt(3).getTop()) : 0;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        /**
         * While the header is first, the clock and date follow its top. scrollTop estimates the
         * total scroll from the first child's top and the card height. Example: header 600, card
         * 400, first visible 2, top -30 gives 30 + 800 - 400 + 600 = 1030. Past item 2 the
         * wallpaper keeps its last offset.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // move clock widget and date along with the list header
            if(firstVisibleItem == 0) {
                int top = view.getChildAt(firstVisibleItem).getTop();
                mFakeClockWidget.setTranslationY(mFakeClockDeltaY + top);
                mCardPageDate.setTranslationY(top);
            }

            int scrollTop = -view.getChildAt(0).getTop() + mCardHeight * firstVisibleItem;
            if(firstVisibleItem > 0) {
                scrollTop = scrollTop - mCardHeight + mHeaderHeight;
            }
            // get wallpaper translation
            if(firstVisibleItem <= 2) {
                int wallpaperTranslationY = (int)(-scrollTop * mFakeWallpaperTranslationRatio);
                setCardPageWallpaperTranslation(wallpaperTranslationY);
            }
        }

        /**
         * Adds the offset to the wallpaper's base shift, moves the background by the same amount
         * and grows its height by the distance moved up. Example: -50 raises the background 50 px
         * and adds 50 to its height, so its bottom edge stays put. The new FrameLayout params keep
         * the current width.
         */
        public void setCardPageWallpaperTranslation(int wallpaperTranslationY) {
            mFakeWallpaper.setTranslationY((int)mFakeWallpaperDeltaY + wallpaperTranslationY);
            mCardPageBackground.setTranslationY(wallpaperTranslationY);
            mCardPageBackground.setLayoutParams(new FrameLayout.LayoutParams(
                    mCardPageBackground.getWidth(),
                    mCardPageBackgroundHeight + -wallpaperTranslationY));
        }
    }
}

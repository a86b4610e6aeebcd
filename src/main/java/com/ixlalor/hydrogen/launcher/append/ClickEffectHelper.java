/*
 * Draws a dark press circle over a child of a host ViewGroup, driven by two ValueAnimators whose
 * progress fields drawEffect reads. performClickAnimation records the view's bounds plus offsets
 * and grows the circle over 400 ms. If startAlphaAnimation is called after that, the fade starts
 * on a frame where the scale is between 0.4 and 0.6. performAfterLongClickAnimation grows the
 * circle to 1.2 and then clears it, and cancelClickAnimation resets both progresses. Each update
 * invalidates the host, so drawEffect has to run in the host's drawing for anything to appear.
 */
package com.ixlalor.hydrogen.launcher.append;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import com.ixlalor.hydrogen.launcher.LauncherAppState;
import com.ixlalor.hydrogen.launcher.R;

public class ClickEffectHelper {
	private int mCircleSize;

	private boolean performClickAnimationStart;
	private boolean startAlphaAnimation;
	private float clickScaleProgress;
	private float clickAlphaProgress;
	private ValueAnimator clickScaleAnimator;
	/**
	 * This animator is reused for every click, which is why addAlphaAnimation removes the old
	 * update listeners before adding one.
	 */
	private ValueAnimator clickAlphaAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
	private ViewGroup mViewGroup;

	private int clickViewX;
	private int clickViewY;
	private int clickViewWidth;
	private int clickViewHeight;
	private Paint clickCirclePaint = new Paint();
	private Path mPath;
	private boolean mClipCircle = false;
	private float mClipCircleX;
	private float mClipCircleY;
	private float mClipCircleRadius;
	private int mOffSetX;
	private int mOffSetY;
	private static final int workspace_celllayout_padding_bottom =
	        LauncherAppState.getContext().getResources().getDimensionPixelSize(R.dimen.workspace_celllayout_padding_bottom);
	/**
	 * The circular clip path is built once here from these values and is never rebuilt, so this
	 * helper always clips to the same circle.
	 */
	public ClickEffectHelper(ViewGroup viewGroup,int circleSize,float clipCircleX, float clipCircleY,float clipCircleRadius,int offSetX,int offSetY) {
		mViewGroup = viewGroup;
		mCircleSize = circleSize;
		mClipCircle = true;
		mClipCircleX = clipCircleX;
		mClipCircleY = clipCircleY;
		mClipCircleRadius = clipCircleRadius;
		mOffSetX = offSetX;
		mOffSetY = offSetY;
		mPath = new Path();
		mPath.addCircle(mClipCircleX, mClipCircleY, mClipCircleRadius, Path.Direction.CW);
	}
	/**
	 * Without a clip circle, drawEffect clips to a horizontal band around the clicked view, and
	 * mClipCircleRadius stays 0.
	 */
	public ClickEffectHelper(ViewGroup viewGroup, int circleSize,int offSetX,int offSetY){
		mViewGroup = viewGroup;
		mCircleSize = circleSize;
		mOffSetX = offSetX;
		mOffSetY = offSetY;
	}


	public void drawEffect(Canvas canvas){
		// A progress of 1 means the fade is over, so nothing is drawn until the next click resets
		// it to 0.
		if (this.clickAlphaProgress >= 1.0f) {
			return;
		}
		// For example, a circleSize of 200 at scale 0.5 gives a diameter of 100 and a drawn radius
		// of 50.
		int scaleSize = (int) (mCircleSize * clickScaleProgress);
		if (this.clickAlphaProgress > 0.0f) {
			// Before the fade, alpha is 0.1 * 255 = 25.5, truncated to 25. The fade starts from
			// that same 25 and falls to 0, so the color does not jump.
			clickCirclePaint.setARGB((int) (25.0f * (1.0f - this.clickAlphaProgress)), 0, 0, 0);
		} else {
			clickCirclePaint.setARGB((int) (0.1f * 255), 0, 0, 0);
		}
		canvas.save();
		if (!mClipCircle) {
			// When the view's top is less than its own height (y 100, height 150), the band starts
			// at 0.
			int top = this.clickViewY < this.clickViewHeight ? 0 : this.clickViewY;
			int bottom = this.clickViewY + this.clickViewHeight;
			// In this branch the radius is always 0, so the band is extended by the bottom padding
			// dimension only when the bottom passes 1530.
			if (this.mClipCircleRadius == 0 && bottom > 1530) {
				bottom += workspace_celllayout_padding_bottom;
			}
			canvas.clipRect(0, top, this.mViewGroup.getWidth(), bottom);
		} else {
			canvas.clipPath(mPath);
		}
		// The circle is centred horizontally on the view and 32 px above its vertical centre.
		canvas.drawCircle((this.clickViewX + this.clickViewWidth / 2), (this.clickViewY + this.clickViewHeight / 2) - 32,
				(scaleSize / 2), clickCirclePaint);
		canvas.restore();
	}

	public void performClickAnimation(View view) {
		this.performClickAnimation(view, 0, 0);
	}

	public void performClickAnimation(View view, int offSetX, int offSetY) {
		// This clears the fade request, so startAlphaAnimation() must be called after this method
		// for the fade to run during this press.
		this.startAlphaAnimation = false;
		this.performClickAnimationStart = true;
		this.clickViewX = view.getLeft() + mOffSetX + offSetX;
		this.clickViewY = view.getTop() + mOffSetY + offSetY;
		this.clickViewWidth = view.getWidth();
		this.clickViewHeight = view.getHeight();
		this.clickScaleProgress = 0.0f;
		this.clickAlphaProgress = 0.0f;
		if (this.clickScaleAnimator != null) {
			this.clickScaleAnimator.cancel();
		}
		// A new animator is made for each press because listeners are added to it. Cancelling the
		// old one stops its updates.
		this.clickScaleAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		this.clickAlphaAnimator.cancel();
		this.clickScaleAnimator.setInterpolator(new PathInterpolator(0.6f, 0f, 0.4f, 1f));
		this.clickScaleAnimator.setDuration(400);
		this.clickScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				clickScaleProgress = (float) animation.getAnimatedValue();
				// The flag is cleared here so the fade is started only once per press.
				if (clickScaleProgress > 0.4 && clickScaleProgress<0.6 && startAlphaAnimation) {
					startAlphaAnimation = false;
					addAlphaAnimation();
				}
				mViewGroup.invalidate();
			}
		});
		this.clickScaleAnimator.start();
	}

	public void performAfterLongClickAnimation() {
		// Clearing this flag turns cancelClickAnimation into a no-op until the next
		// performClickAnimation.
		performClickAnimationStart = false;
		if (clickScaleAnimator != null) {
			clickScaleAnimator.cancel();
		}
		// Scale 1.0 to 1.2 makes the circle 20% larger than its full size: a diameter of 200
		// becomes 240.
		clickScaleAnimator = ValueAnimator.ofFloat(1.0f, 1.2f);
		clickScaleAnimator.setInterpolator(new PathInterpolator(0.6f, 0f, 0.4f, 1f));
		clickScaleAnimator.setDuration(200);
		clickScaleAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Setting the scale back to 0 leaves a zero-radius circle, so the effect vanishes
				// when the growth ends.
				clickScaleProgress = 0.0f;
				mViewGroup.invalidate();
			}
		});
		clickScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				clickScaleProgress = (float) animation.getAnimatedValue();
				mViewGroup.invalidate();
			}
		});
		clickScaleAnimator.start();
	}
	
	public void startAlphaAnimation(){
		startAlphaAnimation = true;
	}

	public void addAlphaAnimation() {
		clickAlphaAnimator.cancel();
		clickAlphaProgress = 0.0f;
		clickAlphaAnimator.setInterpolator(new PathInterpolator(0.6f, 0f, 0.4f, 1f));
		clickAlphaAnimator.setDuration(200);
		clickAlphaAnimator.removeAllUpdateListeners();
		clickAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				clickAlphaProgress = (float) animation.getAnimatedValue();
				mViewGroup.invalidate();
			}
		});
		clickAlphaAnimator.start();

	}

	public void cancelClickAnimation(){
		if (performClickAnimationStart) {
			if (clickScaleAnimator != null) {
				clickScaleAnimator.cancel();
			}
			clickAlphaAnimator.cancel();
			this.clickScaleProgress = 0.0f;
			this.clickAlphaProgress = 0.0f;
			mViewGroup.invalidate();
		}
	}

}

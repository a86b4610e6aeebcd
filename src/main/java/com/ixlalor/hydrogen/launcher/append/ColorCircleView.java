/*
 * Shows a drawable cut to a 90 px circle, drawn over a child SelectedView that paints a 98 px
 * highlight circle. doDrawView stores the drawable and calls invalidate, which drops the cached
 * masked bitmap and the mask so the next dispatchDraw rebuilds them. drawOvalView keeps the masked
 * result only through a WeakReference and rebuilds it when that reference has been cleared.
 * drawHighLightCircle and setColorSelected pass through to SelectedView, which either draws the
 * circle at full alpha or fades it out.
 */
package com.ixlalor.hydrogen.launcher.append;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ColorCircleView extends FrameLayout {
    /**
     * The radii are 45 and 49, so the highlight shows as a 4 px rim around the 90 px swatch.
     */
    private static final float NORMAL_RADIUS = Math.min(90f, 90f) / 2;
    private static final float ACTUAL_RADIUS = Math.min(98f, 98f) / 2;

    private boolean isstartToDraw = false;
    private WeakReference<Bitmap> mWeakBitmap;
    private Bitmap mMaskBitmap;
    private Drawable currentDrawable = null;
    private Paint mPaint = new Paint();
    private SelectedView mSelectedView;

    public ColorCircleView(Context context) {
        super(context);
        mPaint.setAntiAlias(true);
        mSelectedView = new SelectedView(getContext());
		// 98 is the size of the swatch bitmap and twice ACTUAL_RADIUS, so the highlight fills this
		// child exactly.
		mSelectedView.setLayoutParams(new LayoutParams(98, 98));
		addView(mSelectedView);
    }

    @Override
    public void invalidate() {
        // Every invalidate, including the one doDrawView makes, throws away both cached bitmaps so
        // the drawable and mask are drawn fresh.
        mWeakBitmap = null;
        if (mMaskBitmap != null) {
            mMaskBitmap.recycle();
            mMaskBitmap = null;
        }
        super.invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Log.v("Launcher.ColorCircleView", "enter onDraw()");
        super.dispatchDraw(canvas);
        // Drawn after the children, so the swatch sits over the SelectedView highlight.
        this.drawOvalView(canvas, currentDrawable);
    }

    public void doDrawView(Drawable needDrawIcon) {
        this.isstartToDraw = true;
        this.currentDrawable = needDrawIcon;
        invalidate();
    }

    private void drawOvalView(Canvas canvas, Drawable drawable) {
        Bitmap lBitmap;
        if (null == mWeakBitmap) {
            lBitmap = null;
        } else {
            lBitmap = mWeakBitmap.get();
        }

        // A rebuild happens only when no live cached bitmap exists and a drawable is set. With a
        // null drawable and no cache, nothing is drawn.
        if ((null == lBitmap || lBitmap.isRecycled()) && null != drawable) {
            lBitmap = Bitmap.createBitmap(98, 98,
                    Bitmap.Config.ARGB_8888);
            Canvas lCanvas = new Canvas(lBitmap);
            drawable.setBounds(0, 0, 98, 98);
            drawable.draw(lCanvas);
            if (null == mMaskBitmap || mMaskBitmap.isRecycled()) {
                mMaskBitmap = getBitmap();
            }
            mPaint.reset();
            mPaint.setFilterBitmap(false);
            // DST_IN keeps the drawable's pixels only where the mask is opaque, so everything
            // outside the 45 px circle at (49,49) becomes transparent.
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            lCanvas.drawBitmap(mMaskBitmap, 0.0F, 0.0F, mPaint);
            mPaint.setXfermode(null);
            canvas.drawBitmap(lBitmap, 0, 0, null);
            mWeakBitmap = new WeakReference<Bitmap>(lBitmap);
        }
        if (null != lBitmap) {
            mPaint.setXfermode(null);
            canvas.drawBitmap(lBitmap, 0, 0, mPaint);
        }
    }

    private Bitmap getBitmap() {
        // The mask is sized to the view, so the view needs a nonzero width and height by its first
        // draw, since Bitmap.createBitmap rejects a zero size.
        Bitmap lBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas lCanvas = new Canvas(lBitmap);
        Paint lPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lCanvas.drawCircle(49, 49, NORMAL_RADIUS, lPaint);
        return lBitmap;
    }

    public void drawHighLightCircle(boolean isDraw, int drawColor) {
        mSelectedView.doDraw(drawColor, isDraw);
    }
    
    public void setColorSelected(boolean isSelected){ 
        mSelectedView.doDraw(-1, isSelected);
    }

	// Circle drawn behind the color swatch; fades out when deselected.
    class SelectedView extends ImageView {
    	boolean isDraw = false;
    	int currentWidth = 0;
    	Paint paint = new Paint();
    	int drawColor ;
    	ObjectAnimator anim;
    	public SelectedView(Context context) {
			super(context);
	        paint.setAntiAlias(true);
	        paint.setStrokeWidth(4);
		}

    	public void draw(Canvas canvas) {
        	if(isDraw){
        		// Restores full alpha after an earlier fade left the view transparent.
        		mSelectedView.setAlpha(1.0f);
        		// -1 is 0xFFFFFFFF, opaque white, so passing white as the color gives the same
        		// result as the default.
        		if(drawColor != -1){
        			paint.setColor(drawColor);
        		}else{
        			paint.setColor(getResources().getColor(android.R.color.white));
        		}
        		canvas.drawCircle(ACTUAL_RADIUS, ACTUAL_RADIUS, ACTUAL_RADIUS, paint);
        	}else{
        		// When deselected, the circle keeps its last color while alpha fades to 0 over 300
        		// ms.
        		canvas.drawCircle(ACTUAL_RADIUS, ACTUAL_RADIUS, ACTUAL_RADIUS, paint);
        		// Each frame of the fade draws the view again; a fade under way or done is not
        		// restarted.
        		if (getAlpha() > 0 && (anim == null || !anim.isRunning())) {
        			anim = ObjectAnimator.ofFloat(mSelectedView,"alpha", 1.0F, 0.0F);
                    anim.setDuration(300);
                    anim.start();
        		}
        	}

        }

        /**
         * setColorSelected passes -1, so its highlight is drawn in white.
         */
        public void doDraw(int drawColor,boolean isDraw) {
            this.isDraw = isDraw;
            if(drawColor != -1){
            	this.drawColor = drawColor;
            }else{
            	this.drawColor = -1;
            }
            invalidate();
        }
    }
}

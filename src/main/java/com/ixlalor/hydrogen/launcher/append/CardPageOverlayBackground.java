/*
 * Fills the whole view with a vertical gradient that runs from a fully transparent copy of a color
 * at the top to that color at full strength, and swallows every touch. The gradient is built in
 * the constructor from the starting content color and rebuilt by setColor, which then redraws.
 * onDraw only puts the current shader on a Paint that is reused for every draw.
 */
package com.ixlalor.hydrogen.launcher.append;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CardPageOverlayBackground extends View {
    private LinearGradient mLinearGradient = null;
    private Paint mPaint = null;
    private int mColor = ColorManager.getContentColor();

    public CardPageOverlayBackground(Context context)
    {
        this(context, null, 0, 0);
    }

    public CardPageOverlayBackground(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0, 0);
    }

    public CardPageOverlayBackground(Context context, AttributeSet attrs, int defStyleAttr)
    {
        this(context, attrs, defStyleAttr, 0);
    }

    public CardPageOverlayBackground(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        mLinearGradient = getLinearGradient(mColor);
        mPaint = new Paint();
    }

    public void setColor(int color) {
        this.mColor = color;
        mLinearGradient = getLinearGradient(color);
        this.invalidate();
    }

    private LinearGradient getLinearGradient(int color) {
        // The gradient spans y 0 to 680 px, and CLAMP keeps the end colors past it, so everything
        // below 680 is solid color whatever the view's height.
        return new LinearGradient(0, 0, 0, 680, getTransparentColor(color), color, Shader.TileMode.CLAMP);
    }

    private int getTransparentColor(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // Keeps the RGB and sets alpha to 0, so the fade stays in one hue: 0xFF3366AA becomes
        // 0x003366AA.
        return Color.argb(0, r, g, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setShader(mLinearGradient);
        canvas.drawPaint(mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event, including the down event, keeps the whole gesture away
        // from the views beneath.
        return true;
    }
}

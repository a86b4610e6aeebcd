/*
 * Draws a solid circle of a settable color over a larger, faint radial-gradient halo that shares
 * its center.
 */
package com.ixlalor.hydrogen.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class CanvasView extends View {

    private Paint paint = null;
    private float r = 197;
    private float x = 227f;
    private float y = 227f;
    private int color = 0xff4a4d69;
    // Paints the soft shadow ring around the circle
    private Paint outterPaint = null;

    public CanvasView(Context context) {
        this(context, null);
    }

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        outterPaint = new Paint();
        // The gradient radius r + 33 matches the halo circle drawn in onDraw. With stops at 0.7
        // and 1.0, the shadow color holds out to 0.7 × 230 = 161 pixels and fades to transparent
        // at 230.
        outterPaint.setShader(new RadialGradient(x,
            y,
            r + 33,
            new int[] {
                0x19000000, 0x00000000
            },
            new float[] {
                0.7f, 1.0f
            },
            Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The color is applied at draw time, so setColor only needs to store it and invalidate.
        paint.setColor(color);
        // The halo is drawn first so that the solid circle covers its center.
        canvas.drawCircle(x, y, r + 33, outterPaint);
        canvas.drawCircle(x, y, r, paint);
        super.onDraw(canvas);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }
}

/*
 * Draws an icon bitmap scaled into its bounds. When the icon is marked for refresh and has the
 * calendar package name, it also writes the current day of the month over its centre. The day is
 * read at each draw, so after the date changes only a redraw is needed. The owning BubbleTextView
 * can be stored here for whatever triggers that redraw.
 */
package com.ixlalor.hydrogen.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.util.Calendar;

/**
 * An app icon bitmap. The calendar's icon, once marked for refresh, also shows today's day of the
 * month, so invalidating it after a date change shows the new date.
 */
public class FastBitmapDrawable extends Drawable {

    private static final String CALENDAR_PACKAGE = "com.ixlalor.calendar";

    private final Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mDayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mPkgName;
    private BubbleTextView mBubbleTextView;
    private boolean mRefresh;

    public FastBitmapDrawable(Bitmap bitmap) {
        mBitmap = bitmap;
        mDayPaint.setColor(Color.DKGRAY);
        mDayPaint.setTextAlign(Paint.Align.CENTER);
        // Bounds start at the bitmap's size because setCompoundDrawables in BubbleTextView uses
        // the drawable's bounds as they are.
        setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, null, getBounds(), mPaint);
        if (mRefresh && CALENDAR_PACKAGE.equals(mPkgName)) {
            // The text is half the icon's height, e.g. 80 px on a 160 px icon.
            mDayPaint.setTextSize(getBounds().height() / 2f);
            String day = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
            // ascent is negative and descent positive, so subtracting their average from the
            // centre puts the middle of the digits on the middle of the icon.
            canvas.drawText(day, getBounds().exactCenterX(),
                    getBounds().exactCenterY() - (mDayPaint.ascent() + mDayPaint.descent()) / 2, mDayPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        mDayPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the bitmap is filtered, so the day keeps its dark gray.
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setpkgName(String pkgName) {
        mPkgName = pkgName;
    }

    public void setMyBubbleTextView(BubbleTextView bubbleTextView) {
        mBubbleTextView = bubbleTextView;
    }

    public BubbleTextView getMyBubbleTextView() {
        return mBubbleTextView;
    }

    public void setRefresh(boolean refresh) {
        mRefresh = refresh;
    }
}

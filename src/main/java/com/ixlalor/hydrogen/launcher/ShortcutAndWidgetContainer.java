/*
 * Places each child on a fixed grid of 4 columns by 6 rows, using the cell position and span in
 * its CellLayout.LayoutParams. onMeasure gives every child exactly its span's share of the
 * measure-spec sizes. onLayout then puts the child's top-left corner at its cell and sizes it by
 * that measurement, so measuring must come first. Every child must carry CellLayout.LayoutParams
 * or the casts fail.
 */
package com.ixlalor.hydrogen.launcher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out on the cell grid: 4 columns by 6 rows of the available space.
 */
public class ShortcutAndWidgetContainer extends ViewGroup {

    static final int COLUMNS = 4;
    private static final int ROWS = 6;

    public ShortcutAndWidgetContainer(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            // The span is multiplied before dividing, so rounding happens once; for example, width
            // 1080 and span 2 give 2*1080/4 = 540.
            child.measure(MeasureSpec.makeMeasureSpec(lp.cellHSpan * width / COLUMNS, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.cellVSpan * height / ROWS, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // For 1080 pixels wide the cells are 270 pixels, so cellX 3 starts at 810; any remainder
        // of the division is left at the right and bottom.
        int cellWidth = (r - l) / COLUMNS;
        int cellHeight = (b - t) / ROWS;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            int left = lp.cellX * cellWidth;
            int top = lp.cellY * cellHeight;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}

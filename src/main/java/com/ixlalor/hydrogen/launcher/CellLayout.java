/*
 * A frame whose only child, a ShortcutAndWidgetContainer, receives every view added through
 * addViewToCellLayout, and each view's grid position travels in its CellLayout.LayoutParams.
 */
package com.ixlalor.hydrogen.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The home page: a grid of cells, 4 columns wide, whose children sit in a
 * ShortcutAndWidgetContainer.
 */
public class CellLayout extends FrameLayout {

    private final ShortcutAndWidgetContainer mShortcutsAndWidgets;

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShortcutsAndWidgets = new ShortcutAndWidgetContainer(context);
        addView(mShortcutsAndWidgets);
    }

    public void addViewToCellLayout(View child, int cellX, int cellY, int spanX, int spanY) {
        // Views go to the container, not to this frame. Launcher places its clock here at cell (0,
        // 0), spanning COLUMNS by 2.
        mShortcutsAndWidgets.addView(child, new LayoutParams(cellX, cellY, spanX, spanY));
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int cellX;
        public int cellY;
        public int cellHSpan;
        public int cellVSpan;

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            // The size is MATCH_PARENT, and only the four cell fields carry the placement.
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }
    }
}

package com.ixlalor.hydrogen.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the home page CellLayout.
 */
public class Workspace extends FrameLayout {

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the alpha, 0 to 1, of the clock widget's background. */
    public void setWidgetBackgroundAlpha(float alpha) {
        Drawable background = ((Launcher) getContext()).mClockWidgetView.getBackground();
        if (background != null) {
            background.setAlpha((int) (alpha * 255));
        }
    }
}

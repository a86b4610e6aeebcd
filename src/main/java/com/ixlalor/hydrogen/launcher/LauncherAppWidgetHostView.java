package com.ixlalor.hydrogen.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;

import com.ixlalor.hydrogen.launcher.append.ColorManager;

/**
 * The clock widget on top of the home page, on ColorManager's background.
 */
public class LauncherAppWidgetHostView extends AppWidgetHostView {

    private static final String CLOCK_LAYOUT_INDEX_KEY = "clock_layout_index";

    public LauncherAppWidgetHostView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.clock_widget, this, true);
        setBackground(ColorManager.getBgDrawable());
    }

    /** The clock layout chosen in the launcher's preferences: 0 by default, 3 is full screen. */
    public static int getCurrentLayoutIndex() {
        return LauncherAppState.getContext().getSharedPreferences(LauncherAppState.PREFERENCES, Context.MODE_PRIVATE)
                .getInt(CLOCK_LAYOUT_INDEX_KEY, 0);
    }

    /** The widget's background drawn at the widget's size. */
    public static Bitmap getWidgetBgBitmap() {
        LauncherAppWidgetHostView widget = LauncherAppState.getInstance().getLauncher().mClockWidgetView;
        Bitmap bitmap = Bitmap.createBitmap(widget.getWidth(), widget.getHeight(), Bitmap.Config.ARGB_8888);
        Drawable background = ColorManager.getBgDrawable();
        background.setBounds(0, 0, widget.getWidth(), widget.getHeight());
        background.draw(new Canvas(bitmap));
        return bitmap;
    }
}

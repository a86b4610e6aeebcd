/*
 * A text view that shows a ShortcutInfo's icon above its title, on one line cut with an ellipsis,
 * and starts the shortcut's intent when tapped.
 */
package com.ixlalor.hydrogen.launcher;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.ixlalor.hydrogen.launcher.append.DynaIconHelper;

/**
 * An app icon with its title below. A tap starts the app.
 */
public class BubbleTextView extends TextView {

    public BubbleTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        setPadding(0, 24, 0, 0);
        setCompoundDrawablePadding(12);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        setTextColor(Color.WHITE);
    }

    /**
     * The icon drawable also goes to the DynaIconHelper along with this view and the info, and the
     * info stays reachable through getTag().
     */
    public void applyFromShortcutInfo(final ShortcutInfo info, DynaIconHelper dynaIconHelper) {
        FastBitmapDrawable icon = new FastBitmapDrawable(info.iconBitmap);
        setCompoundDrawables(null, icon, null, null);
        setText(info.title);
        setTag(info);
        dynaIconHelper.addDrawableToDynaIconMaps(this, info, icon);
        setOnClickListener(v -> getContext().startActivity(info.getIntent()));
    }
}

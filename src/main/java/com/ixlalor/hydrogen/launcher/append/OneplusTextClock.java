package com.ixlalor.hydrogen.launcher.append;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextClock;

/**
 * The clock widget's time and date texts.
 */
public class OneplusTextClock extends TextClock {

    public OneplusTextClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

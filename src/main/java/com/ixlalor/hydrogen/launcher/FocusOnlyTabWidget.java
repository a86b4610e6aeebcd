package com.ixlalor.hydrogen.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabWidget;

/**
 * A TabWidget that passes the focus it receives on to its selected tab.
 */
public class FocusOnlyTabWidget extends TabWidget {
    /**
     * Returns the first selected tab, or null when none is selected.
     */
    public View getSelectedTab() {
        int numTabs = getTabCount();
        for (int i = 0; i < numTabs; i++) {
            View child = getChildTabViewAt(i);
            if (child.isSelected()) {
                return child;
            }
        }
        return null;
    }

    /**
     * Matches by identity; returns -1 when the view is not one of the tabs.
     */
    public int getChildTabIndex(View view) {
        int numTabs = getTabCount();
        for (int i = 0; i < numTabs; i++) {
            View child = getChildTabViewAt(i);
            if (child == view) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only focus arriving on the widget itself is forwarded.
        if (v == this && hasFocus && getTabCount() > 0) {
            // The tab widget has gained focus, send it to the current tab
            getSelectedTab().requestFocus();
        }
    }

    public FocusOnlyTabWidget(Context context) {
        super(context);
    }

    public FocusOnlyTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

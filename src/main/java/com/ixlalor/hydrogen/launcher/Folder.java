/*
 * Builds a folder's page: an editable name field above a three-column grid of app icons, placed by
 * margins inside its parent. Tapping an icon plays the parent CirCleView's click effect and then
 * starts the app, so the page only works once it has been added to a CirCleView. Name editing
 * starts when the field gains focus. It ends only through dismissEditingName, which hands the
 * typed name to the FolderIcon.
 */
package com.ixlalor.hydrogen.launcher;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.ixlalor.hydrogen.launcher.append.ClickEffectHelper;

import java.util.List;

/**
 * One folder's page inside the CirCleView: its name above a grid of its apps, 3 to a row. The
 * grid starts at (580, 682) in the CirCleView, the offsets its ClickEffectHelper adds.
 */
public class Folder extends LinearLayout implements DropTarget {

    private static final int WIDTH = 840;
    private static final int NAME_HEIGHT = 160;

    public FolderEditText mFolderName;
    private final FolderIcon mFolderIcon;
    private boolean mIsEditingName;

    public Folder(Launcher launcher, FolderIcon folderIcon, List<ShortcutInfo> contents) {
        super(launcher);
        mFolderIcon = folderIcon;
        setOrientation(VERTICAL);
        // Takes the focus that the name field gives up.
        setFocusableInTouchMode(true);
        LayoutParams lp = new LayoutParams(WIDTH, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 580;
        // Shifting up by the name's height lets the grid itself start at y 682: 682 − 160 = 522.
        lp.topMargin = 682 - NAME_HEIGHT;
        setLayoutParams(lp);

        mFolderName = new FolderEditText(launcher);
        mFolderName.setGravity(Gravity.CENTER);
        mFolderName.setTextColor(Color.WHITE);
        mFolderName.setTextSize(24);
        mFolderName.setSingleLine();
        mFolderName.setBackground(null);
        // The |= keeps the flag true after focus is lost, and only dismissEditingName clears it.
        mFolderName.setOnFocusChangeListener((v, hasFocus) -> mIsEditingName |= hasFocus);
        addView(mFolderName, new LayoutParams(WIDTH, NAME_HEIGHT));

        GridLayout content = new GridLayout(launcher);
        content.setColumnCount(3);
        addView(content, new LayoutParams(WIDTH, LayoutParams.WRAP_CONTENT));
        for (ShortcutInfo info : contents) {
            BubbleTextView view = new BubbleTextView(launcher);
            view.applyFromShortcutInfo(info, launcher.getDynaIconHelper());
            // Replaces the listener that applyFromShortcutInfo set, so the click effect runs
            // before the app launches.
            view.setOnClickListener(v -> {
                ClickEffectHelper clickEffect = ((CirCleView) getParent()).getClickEffectHelper();
                clickEffect.performClickAnimation(v);
                clickEffect.startAlphaAnimation();
                launcher.startActivity(info.getIntent());
            });
            GridLayout.LayoutParams cell = new GridLayout.LayoutParams();
            // 840 / 3 gives 280 px per cell, one for each of the three columns.
            cell.width = WIDTH / 3;
            cell.height = 320;
            content.addView(view, cell);
        }
    }

    public boolean isEditingName() {
        return mIsEditingName;
    }

    /** Ends the name edit: the focus and the soft keyboard go, and the FolderIcon takes the name. */
    public void dismissEditingName() {
        mIsEditingName = false;
        // Focus then moves to this layout, which is focusable in touch mode.
        mFolderName.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mFolderName.getWindowToken(), 0);
        // Only the folder icon's label changes; the new name is not stored anywhere else here.
        mFolderIcon.setText(mFolderName.getText().toString());
    }
}

/*
 * A home-page label with the folder drawable that builds its own Folder page. On a tap it shows
 * that page in the pager and opens it with the CirCleView's animation.
 */
package com.ixlalor.hydrogen.launcher;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import java.util.List;

/**
 * A default folder on the home page. A tap opens its Folder in the pager.
 */
public class FolderIcon extends TextView {

    private final Folder mFolder;

    public FolderIcon(final Launcher launcher, String title, List<ShortcutInfo> contents) {
        super(launcher);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        setPadding(0, 24, 0, 0);
        setCompoundDrawablePadding(12);
        setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.folder_icon, 0, 0);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        setTextColor(Color.WHITE);

        mFolder = new Folder(launcher, this, contents);
        // Falls back to the raw title when no translation is found, and the Folder's name field
        // copies whichever one was chosen.
        String translated = ExternalStringManager.getInstance().getTranslatedFolderFromLocalResources(title);
        setText(translated != null ? translated : title);
        mFolder.mFolderName.setText(getText());

        setOnClickListener(v -> {
            // This also hides every other folder page.
            launcher.mHorizontalViewPager.setCurFolder(mFolder);
            for (Folder folder : launcher.mFolderList) {
                launcher.mDragController.addDropTarget(folder);
            }
            // A pull-down must not open the search while the folder is open.
            launcher.setSearchMode(false);
            ((CirCleView) mFolder.getParent()).openFolderAnimate();
        });
    }

    public Folder getFolder() {
        return mFolder;
    }
}

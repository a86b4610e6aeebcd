package com.ixlalor.hydrogen.launcher;

import android.view.View;

/**
 * Interface defining an object that can originate a drag (ie workspace, hotseat, all-apps).
 * This is used to determine which actions are supported by the drag originator.
 */
public interface DragSource {

    boolean supportsAppInfoDropTarget();
    boolean supportsDeleteDropTarget();

    float getIntrinsicIconScaleFactor();

    /**
     * Called once a drop ends; success and isFlingToDelete say how it ended.
     */
    void onDropCompleted(View target, DropTarget.DragObject d, boolean success, boolean isFlingToDelete);
    void onFlingToDeleteCompleted();

    boolean supportsFlingToDelete();
}

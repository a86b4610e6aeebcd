package com.ixlalor.hydrogen.launcher;

import java.util.ArrayList;

/**
 * Keeps the places a drag may end on.
 */
public class DragController {

    private final ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();

    public void addDropTarget(DropTarget target) {
        mDropTargets.add(target);
    }

    public void removeDropTarget(DropTarget target) {
        mDropTargets.remove(target);
    }
}

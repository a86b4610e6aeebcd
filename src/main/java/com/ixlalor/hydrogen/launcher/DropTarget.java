package com.ixlalor.hydrogen.launcher;

/**
 * Something that a dragged item can be dropped on.
 */
public interface DropTarget {

    /** What is being dragged. */
    class DragObject {
    }
}

/*
 * Callbacks that let a drag scroll a view left or right.
 */
package com.ixlalor.hydrogen.launcher;

public interface DragScroller {
    public boolean onEnterScrollArea(int x, int y, int direction);
    public boolean onExitScrollArea();
    public void scrollLeft();
    public void scrollRight();
    
}

package com.valnerel.launcher3;

import android.graphics.Rect;

/**
 * Something a dragged item can be dropped on.
 */
public interface DropTarget {

    class DragObject {
        /** The touch point, in the coordinates of the drop target it is handed to. */
        public int x = -1;
        public int y = -1;
        /** Where the touch is within the drag view. */
        public int xOffset = -1;
        public int yOffset = -1;
        public boolean dragComplete = false;
        public DragView dragView = null;
        public DragSource dragSource = null;
        public Object dragInfo = null;
    }

    void onDragEnter(DragObject d);

    void onDragOver(DragObject d);

    void onDragExit(DragObject d);

    /** The target's bounds in the drag layer. */
    void getHitRect(Rect outRect);
}

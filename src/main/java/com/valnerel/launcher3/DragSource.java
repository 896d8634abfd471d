package com.valnerel.launcher3;

/**
 * Something a drag can start from.
 */
public interface DragSource {
}

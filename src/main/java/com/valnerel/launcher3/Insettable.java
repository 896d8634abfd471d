package com.valnerel.launcher3;

import android.graphics.Rect;

/**
 * A view that lays itself out within the system bars' insets.
 */
public interface Insettable {

    void setInsets(Rect insets);
}

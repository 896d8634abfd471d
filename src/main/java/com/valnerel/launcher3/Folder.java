package com.valnerel.launcher3;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * An open folder; a drag can start from it.
 */
public class Folder extends LinearLayout implements DragSource {

    public Folder(Context context) {
        super(context);
    }
}

package com.valnerel.launcher3;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A folder's icon on the workspace or in the dock.
 */
public class FolderIcon extends FrameLayout {

    public FolderIcon(Context context) {
        super(context);
    }
}

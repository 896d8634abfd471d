package com.valnerel.launcher3;

import android.content.ComponentName;

/**
 * An item that is being dragged in to be added: what it will make once dropped.
 */
public class PendingAddItemInfo extends ItemInfo {

    public ComponentName componentName;
}

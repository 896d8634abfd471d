/*
 * Wraps an ActivityInfo as a pending item of type 1, with a component built from its package and
 * class name.
 */
package com.valnerel.launcher3.info;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;

import com.valnerel.launcher3.PendingAddItemInfo;

public class PendingAddShortcutInfo extends PendingAddItemInfo {

    public ActivityInfo shortcutActivityInfo;

    public PendingAddShortcutInfo(ActivityInfo activityInfo) {
        itemType = 1;
        // activityInfo must be non-null; its name field serves as the class name.
        componentName = new ComponentName(activityInfo.packageName, activityInfo.name);
        this.shortcutActivityInfo = activityInfo;
    }

    public String toString() {
        return "Shortcut: " + shortcutActivityInfo.packageName;
    }

}

/*
 * Wraps a BingoWidgetInfo as a pending item of type 1005, copying its span as both span and
 * minimum and picking a component: the widget's own for external widgets, or the Launcher activity
 * for internal ones.
 */
package com.valnerel.launcher3.info;

import android.content.ComponentName;
import android.view.View;

import com.valnerel.launcher3.Launcher;
import com.valnerel.launcher3.LauncherAppState;
import com.valnerel.launcher3.PendingAddItemInfo;

public class PendingAddBingoWidgetInfo extends PendingAddItemInfo {

    public View boundView;

    public BingoWidgetInfo bingoWidgetInfo;

    public PendingAddBingoWidgetInfo(BingoWidgetInfo bingoWidgetInfo) {
        itemType = 1005;
        this.bingoWidgetInfo = bingoWidgetInfo;
        // Minimum spans equal the spans, matching BingoWidgetInfo's setters.
        spanX = this.bingoWidgetInfo.spanX;
        minSpanX = this.bingoWidgetInfo.spanX;
        spanY = this.bingoWidgetInfo.spanY;
        minSpanY = this.bingoWidgetInfo.spanY;

        if (bingoWidgetInfo.isExternal) {
            componentName = bingoWidgetInfo.componentName;
        }else {
            // Internal widgets have no component of their own, so the Launcher activity in the
            // app's own package stands in.
            componentName = new ComponentName(LauncherAppState.getContext(), Launcher.class);
        }
    }

    public String toString() {
        // Prints the wrapped widget's componentName, which can be null for internal widgets.
        return "BingoWidgetInfo: " + bingoWidgetInfo.componentName;
    }

}

/*
 * Wraps a BingoItemInfo as a pending 1x1 launcher item of type 1004, taking its component.
 */
package com.valnerel.launcher3.info;

import com.valnerel.launcher3.PendingAddItemInfo;

public class PendingAddBingoItemInfo extends PendingAddItemInfo {

    public PendingAddBingoItemInfo(BingoItemInfo bingoItemInfo) {
        itemType = 1004;
        this.mBingoItemInfo = bingoItemInfo;
        // Occupies a single 1x1 cell
        minSpanX = 1;
        spanX = 1;
        minSpanY = 1;
        spanY = 1;

        // Requires bingoItemInfo.component to be non-null; the clone gives this item its own
        // ComponentName object.
        componentName = bingoItemInfo.component.clone();
    }

    public BingoItemInfo mBingoItemInfo;

}

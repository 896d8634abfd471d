/*
 * Dialog button listener that dismisses the dialog and then finishes the owning LBMain.
 */
package com.galtenor.open;

import android.content.DialogInterface;

final class FinishDialogClickListener implements android.content.DialogInterface.OnClickListener {

    final LBMain main;

    FinishDialogClickListener(LBMain param) {
        this.main = param;
    }

    @Override
    public final void onClick(DialogInterface dialog, int paramInt) {
        // The dialog is closed before the activity is finished.
        dialog.dismiss();
        this.main.finish();
    }
}

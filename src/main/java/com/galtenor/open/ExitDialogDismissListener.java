/*
 * Dialog button listener that dismisses the dialog and leaves LBMain running.
 */
package com.galtenor.open;

import android.content.DialogInterface;

final class ExitDialogDismissListener implements android.content.DialogInterface.OnClickListener {

    final LBMain main;

    ExitDialogDismissListener(LBMain param) {
        this.main = param;
    }

    @Override
    public final void onClick(DialogInterface dialog, int paramInt) {
        dialog.dismiss();
        // Clearing this field drops LBMain's reference to the dismissed dialog.
        this.main.exitDialog = null;
    }
}

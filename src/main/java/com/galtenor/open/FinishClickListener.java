/*
 * Dialog button listener that dismisses the dialog first and then finishes LBMain.
 */
package com.galtenor.open;

import android.content.DialogInterface;

final class FinishClickListener implements android.content.DialogInterface.OnClickListener {

  final LBMain main;
  
  FinishClickListener(LBMain mainPara) {
    main = mainPara;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
    // Dismissing before finish closes the dialog before the activity goes away.
    paramDialogInterface.dismiss();
    main.finish();
  }
}

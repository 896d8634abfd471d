/*
 * Dialog button listener that finishes the owning LBMain activity on any click.
 */
package com.galtenor.open;

import android.content.DialogInterface;

final class ExitClickListener implements android.content.DialogInterface.OnClickListener {

  final LBMain main;
  
  ExitClickListener(LBMain paramLBMain) {
    this.main = paramLBMain;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
    // The dialog is not dismissed here; finishing the activity is the only action.
    main.finish();
  }
}

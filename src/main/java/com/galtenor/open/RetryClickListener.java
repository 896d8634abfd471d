/*
 * Dialog button listener that dismisses the dialog and asks LBMain's handler, via message 21, to
 * try again.
 */
package com.galtenor.open;

import android.content.DialogInterface;
import android.os.Message;

final class RetryClickListener implements android.content.DialogInterface.OnClickListener {

  final LBMain main;
  
  RetryClickListener(LBMain mainPara) {
    main = mainPara;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
    paramDialogInterface.dismiss();
    Message localMessage = main.handler.obtainMessage();
    localMessage.what = 21;
    // The 50 ms delay lets the dismissal finish before the handler acts.
    main.handler.sendMessageDelayed(localMessage, 50L);
  }
}

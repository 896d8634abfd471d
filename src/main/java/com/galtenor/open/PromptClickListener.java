/*
 * Dialog button listener for an update prompt: a forced update closes LBMain, otherwise LBMain's
 * handler is asked to carry on.
 */
package com.galtenor.open;

import android.content.DialogInterface;
import android.os.Message;

final class PromptClickListener implements android.content.DialogInterface.OnClickListener {
  final LBMain main;
  final String forceUpdate;
  
  PromptClickListener(LBMain mainPara, String forceUpdate) {
    main = mainPara;
    this.forceUpdate = forceUpdate;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
    paramDialogInterface.dismiss();
      // Only the exact string "1" counts as forced; any other value falls through to the handler
      // message.
      if (forceUpdate.equals("1")) {
          main.finish();
      } else {
          Message localMessage = main.handler.obtainMessage();
          localMessage.what = 21;
          // Message code 21 is posted with a 50 ms delay, so it is handled after this click
          // returns.
          main.handler.sendMessageDelayed(localMessage, 50L);
      }
  }
}

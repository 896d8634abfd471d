package com.galtenor.open;

import android.content.DialogInterface;
import android.os.Message;

final class PromptClickListener implements android.content.DialogInterface.OnClickListener {
  final LBMain main;
  final String bode;
  
  PromptClickListener(LBMain mainPara, String paramString) {
    main = mainPara;
    bode = paramString;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
    paramDialogInterface.dismiss();
      if (bode.equals("1")) {
          main.finish();
      } else {
          Message localMessage = main.handler.obtainMessage();
          localMessage.what = 21;
          main.handler.sendMessageDelayed(localMessage, 50L);
      }
  }
}

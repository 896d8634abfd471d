/*
 * Dialog key listener that closes the owning LBMain when the back key arrives, but only if it was
 * built with backKey true.
 */
package com.galtenor.open;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyFinishListener implements DialogInterface.OnKeyListener {

  final LBMain main;
  final boolean backKey;
  
  BackKeyFinishListener(LBMain mainPara, boolean backKeyPara) {
    main = mainPara;
    backKey = backKeyPara;
  }
  
  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      if (keyCode == 4 && backKey) { //KeyEvent.KEYCODE_BACK
          main.finish();
      }

      // Returning false leaves the key unconsumed, so the dialog's own handling still runs.
      return false;
  }
}

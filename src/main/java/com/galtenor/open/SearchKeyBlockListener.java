/*
 * Dialog key listener that swallows the search key while leaving every other key to default
 * handling.
 */
package com.galtenor.open;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyBlockListener implements DialogInterface.OnKeyListener {
  final LBMain main;
  
  SearchKeyBlockListener(LBMain paramLBMain) {
    main = paramLBMain;
  }
  
  @Override
  public final boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent) {
      if (paramInt == KeyEvent.KEYCODE_SEARCH) {
          // Returning true consumes the event, so the dialog ignores the search key.
          return true;
      } else {
          return false;
      }
  }
}

/*
 * Receiver for the package-prefixed bindreq and unbindreq broadcasts; it binds or unbinds LBMain's
 * background service to match.
 */
package com.galtenor.open;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BindRequestReceiver extends BroadcastReceiver {

    final LBMain main;

    BindRequestReceiver(LBMain main) {
        super();
        this.main = main;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Actions are built from the package name, so only this package's requests match; any
        // other action is ignored.
        if (action.equals(this.main.getPackageName() + ".action.bindreq")) {
            this.main.bindBG();
        } else if (action.equals(this.main.getPackageName() + ".action.unbindreq")) {
            this.main.unbindBG();
        }
    }
}

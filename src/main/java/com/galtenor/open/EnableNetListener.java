package com.galtenor.open;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/** "Enable now" in the no-network dialog: the network settings. */
final class EnableNetListener implements DialogInterface.OnClickListener {
    final LBMain main;

    EnableNetListener(LBMain main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        main.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}

package com.galtenor.open;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

/** The host APK download's broadcasts: progress in the dialog, then the install offer, or the error. */
final class DownloadReceiver extends BroadcastReceiver {
    final LBMain main;

    DownloadReceiver(LBMain main) {
        this.main = main;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.endsWith(".progress")) {
            Message msg = main.handler.obtainMessage(11);
            msg.arg1 = intent.getIntExtra("progress", 0);
            main.handler.sendMessage(msg);
            return;
        }
        if (main.downloadProgress != null) {
            main.downloadProgress.dismiss();
        }
        if (action.endsWith(".finished")) {
            main.showInstallDialog(intent.getStringExtra("type"), intent.getStringExtra("version"),
                    intent.getStringExtra("filename"), 0, main.isNeedUpdate, intent.getStringExtra("md5"));
        } else {
            main.showTips(intent.getStringExtra("error"));
        }
    }
}

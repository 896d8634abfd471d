package com.galtenor.open;

import android.content.DialogInterface;

/** OK in the APK update dialog: the new APK downloads. */
final class UpdateOkListener implements DialogInterface.OnClickListener {
    final LBMain main;
    final String url;
    final String md5;
    final String type;
    final String version;

    UpdateOkListener(LBMain main, String url, String md5, String type, String version) {
        this.main = main;
        this.url = url;
        this.md5 = md5;
        this.type = type;
        this.version = version;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        main.downLoadNewApk(url, md5, type, version);
    }
}

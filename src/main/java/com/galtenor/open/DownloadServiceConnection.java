package com.galtenor.open;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** The binding to the background service, asked for by its bindreq broadcast. */
final class DownloadServiceConnection implements ServiceConnection {
    final LBMain main;

    DownloadServiceConnection(LBMain main) {
        this.main = main;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LBMain.ids = DownloadComponentStub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        LBMain.ids = null;
    }
}

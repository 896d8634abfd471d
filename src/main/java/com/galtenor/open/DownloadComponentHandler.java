package com.galtenor.open;

import android.os.Handler;
import android.os.Message;

final class DownloadComponentHandler extends Handler {
    final DownloadComponentService service;

    DownloadComponentHandler(DownloadComponentService service2) {
        this.service = service2;
    }

    @Override
    public final void handleMessage(Message msg) {
    }
}

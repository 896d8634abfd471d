/*
 * Handler tied to a DownloadComponentService; it ignores every message it receives.
 */
package com.galtenor.open;

import android.os.Handler;
import android.os.Message;

final class DownloadComponentHandler extends Handler {
    final DownloadComponentService service;

    DownloadComponentHandler(DownloadComponentService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
    }
}

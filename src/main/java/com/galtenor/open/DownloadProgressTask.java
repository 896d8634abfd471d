package com.galtenor.open;

import android.app.NotificationManager;

final class DownloadProgressTask implements Runnable {
    final int intervalMillis;
    final String packageName;
    final NotificationManager notificationManager;
    final DownloadComponentService service;

    DownloadProgressTask(DownloadComponentService service2, int intervalMillis2, String packageName2, NotificationManager notificationManager2) {
        this.service = service2;
        this.intervalMillis = intervalMillis2;
        this.packageName = packageName2;
        this.notificationManager = notificationManager2;
    }

    @Override
    public final void run() {
        DownloadComponentService.beginProgress(this.service);
        while (!this.service.notifyDone) {
            try {
                DownloadComponentService downloadComponentService = this.service;
                downloadComponentService.patchProgress++;
                Thread.sleep(this.intervalMillis);
                if (this.service.patchProgress <= 100) {
                    int id = this.service.context.getResources().getIdentifier("lebian_note_download_pb", "id", this.packageName);
                    if (id > 0) {
                        this.service.notificationView.setProgressBar(id, 100, this.service.patchProgress, false);
                        this.service.notification.contentView = this.service.notificationView;
                        this.notificationManager.notify(99, this.service.notification);
                        if (this.service.currentProgress == 100) {
                            DownloadComponentService.endProgress(this.service);
                            this.notificationManager.cancel(99);
                        }
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}

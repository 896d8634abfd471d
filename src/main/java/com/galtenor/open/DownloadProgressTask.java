/*
 * Animates the progress bar of notification 99 on a worker thread until the service's mNotifyDone
 * flag is set. It steps the service's patchProgress once per interval and redraws the notification
 * view.
 */
package com.galtenor.open;

import android.app.NotificationManager;

final class DownloadProgressTask implements Runnable {
    final int intervalMillis;
    final String packageName;
    final NotificationManager notificationManager;
    final DownloadComponentService service;

    DownloadProgressTask(DownloadComponentService service, int intervalMillis, String packageName, NotificationManager notificationManager) {
        this.service = service;
        this.intervalMillis = intervalMillis;
        this.packageName = packageName;
        this.notificationManager = notificationManager;
    }

    @Override
    public final void run() {
        // The done flag is cleared first so the loop runs even if an earlier run left it set.
        DownloadComponentService.clearNotifyDone(this.service);
        while (!this.service.mNotifyDone) {
            try {
                this.service.patchProgress++;
                Thread.sleep(this.intervalMillis);
                // Past 100 the counter keeps rising but nothing is redrawn; the loop only sleeps
                // until mNotifyDone is set.
                if (this.service.patchProgress <= 100) {
                    int id = this.service.context.getResources().getIdentifier("lebian_note_download_pb", "id", this.packageName);
                    // A layout without the progress bar id resolves to 0, and that pass is
                    // skipped.
                    if (id > 0) {
                        this.service.mView.setProgressBar(id, 100, this.service.patchProgress, false);
                        this.service.mNote.contentView = this.service.mView;
                        this.notificationManager.notify(99, this.service.mNote);
                        // When the real progress reaches 100, the counter is reset and the
                        // notification removed.
                        if (this.service.currentProgress == 100) {
                            DownloadComponentService.resetCurrentProgress(this.service);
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

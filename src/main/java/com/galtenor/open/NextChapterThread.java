/*
 * Kills other processes through GameUtil and opens the NextChapter activity with gameRunning set.
 * After an 800 ms wait it broadcasts a package-scoped NextChapter.Download action carrying the
 * ConfigInfo as detail, with dlType update.
 */
package com.galtenor.open;

import android.content.Intent;

import com.galtenor.open.platform.NextChapter;

final class NextChapterThread extends Thread {
    final ConfigInfo downloadInfo;
    final DownloadComponentService service;

    NextChapterThread(DownloadComponentService service, ConfigInfo downloadInfo) {
        this.service = service;
        this.downloadInfo = downloadInfo;
    }

    @Override
    public final void run() {
        GameUtil.getInstance().killThirdProcesses();
        Intent intent = new Intent(this.service.context, NextChapter.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("gameRunning", true);
        this.service.serviceContext.startActivity(intent);
        try {
            // An interrupted or failed sleep is ignored and the broadcast is still sent.
            Thread.sleep(800);
        } catch (Exception e) {
        }
        String action = this.service.serviceContext.getPackageName() + ".action.NextChapter.Download";
        Intent download = new Intent(action);
        download.putExtra("detail", this.downloadInfo);
        download.putExtra("dlType", "update");
        this.service.sendBroadcast(download);
    }
}

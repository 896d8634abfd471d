package com.galtenor.open;

import android.content.Intent;

import com.galtenor.open.platform.NextChapter;

final class NextChapterThread extends Thread {
    final ConfigInfo downloadInfo;
    final DownloadComponentService service;

    NextChapterThread(DownloadComponentService service2, ConfigInfo downloadInfo2) {
        this.service = service2;
        this.downloadInfo = downloadInfo2;
    }

    @Override
    public final void run() {
        GameUtil.getIntance().killThirdProcesses();
        Intent intent = new Intent(this.service.context, NextChapter.class);
        intent.setFlags(268435456);
        intent.putExtra("gameRunning", true);
        this.service.serviceContext.startActivity(intent);
        try {
            Thread.sleep(800);
        } catch (Exception e) {
        }
        String action = this.service.serviceContext.getPackageName() + ".action.NextChapter.Download";
        Intent intent2 = new Intent(action);
        intent2.putExtra("detail", this.downloadInfo);
        intent2.putExtra("dlType", "update");
        this.service.sendBroadcast(intent2);
    }
}

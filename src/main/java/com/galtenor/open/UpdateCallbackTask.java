/*
 * Watchdog run through the service handler. Each run counts a retry and reposts timeoutTask five
 * minutes later while fewer than three retries have passed or the package is running. On the third
 * run in a row with the package not running, it clears runningGameId, kills the game processes and
 * sets selfKill. It then relaunches the app with a quit extra and reports progress 1 to the config
 * callback.
 */
package com.galtenor.open;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

final class UpdateCallbackTask implements Runnable {
    final DownloadComponentService service;

    UpdateCallbackTask(DownloadComponentService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        DownloadComponentService downloadComponentService = this.service;
        downloadComponentService.mRetryCount++;
        // Removes any queued timeoutTask so the repost below does not stack a second copy.
        this.service.handler.removeCallbacks(this.service.timeoutTask);
        Log.d("DownloadComponentService", "mUpdateCallBack enter, bgCheck=" + this.service.mRetryCount);
        // Runs 1 and 2 reschedule; a run that finds the package running resets the count. So only
        // the third consecutive run with the package not running falls through to shutdown.
        if (this.service.mRetryCount < 3 || VersionManager.getInstance().isPackageRunning(this.service.serviceContext.getPackageName())) {
            if (VersionManager.getInstance().isPackageRunning(this.service.serviceContext.getPackageName())) {
                DownloadComponentService.resetRetryCount(this.service);
            }
            this.service.handler.postDelayed(this.service.timeoutTask, 300000L);
            return;
        }
        Log.d("DownloadComponentService", "mUpdateCallBack is not topActivity");
        // MODE_MULTI_PROCESS is only available from Honeycomb; older releases open the same file
        // with mode 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.service.getSharedPreferences("excl_lb_gameInfo", Context.MODE_MULTI_PROCESS).edit().remove("runningGameId").commit();
        } else {
            this.service.getSharedPreferences("excl_lb_gameInfo", 0).edit().remove("runningGameId").commit();
        }
        DownloadComponentService.resetRetryCount(this.service);
        Log.d("DownloadComponentService", "quit enter");
        GameUtil.getInstance().killGameProcesses(this.service.context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.service.getSharedPreferences("excl_lb_gameInfo", Context.MODE_MULTI_PROCESS).edit().remove("runningGameId").commit();
            this.service.getSharedPreferences("excl_lb_gameInfo", Context.MODE_MULTI_PROCESS).edit().putBoolean("selfKill", true).commit();
        } else {
            this.service.getSharedPreferences("excl_lb_gameInfo", 0).edit().remove("runningGameId").commit();
            this.service.getSharedPreferences("excl_lb_gameInfo", 0).edit().putBoolean("selfKill", true).commit();
        }
        Intent i = this.service.context.getPackageManager().getLaunchIntentForPackage(this.service.context.getPackageName());
        i.addFlags(67141632);
        i.putExtra("quit", true);
        this.service.context.startActivity(i);
        VersionManager.getInstance().conveyAllReadyGames();
        this.service.config.onProgress(this.service, 1);
    }
}

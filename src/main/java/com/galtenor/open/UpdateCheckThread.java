/*
 * Background update check that asks VersionManager for downloadable ConfigInfo entries. It
 * restarts forced updates already queued, may post an update notification, and adds eligible games
 * to pendingMap before asking the service to start the next pending download. The config callback
 * brackets the run with onStart and onFinish, including the early return for an alarm check while
 * downloads are active. With check set, the query, the queuing and startNextPendingDownload are
 * all skipped. Shared state is the static downloadLocks and pendingMap, each read and written
 * under its own lock.
 */
package com.galtenor.open;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.galtenor.kxqp.sdk.GameSdk;
import com.galtenor.open.notification.NotificationBuilder;

import java.util.List;
import java.util.Map;

final class UpdateCheckThread extends Thread {
    final boolean alarmCheck;
    final int alarmId;
    final boolean check;
    final boolean checkPeriod;
    final GameUtil gameUtil;
    final boolean queryUpdate;
    final boolean showDialog;
    final DownloadComponentService service;
    final boolean startQuery;
    final VersionManager versionManager;

    UpdateCheckThread(DownloadComponentService service, VersionManager versionManager, boolean alarmCheck, int alarmId, boolean check, boolean checkPeriod, boolean queryUpdate, boolean startQuery, boolean showDialog, GameUtil gameUtil) {
        this.service = service;
        this.versionManager = versionManager;
        this.alarmCheck = alarmCheck;
        this.alarmId = alarmId;
        this.check = check;
        this.checkPeriod = checkPeriod;
        this.queryUpdate = queryUpdate;
        this.startQuery = startQuery;
        this.showDialog = showDialog;
        this.gameUtil = gameUtil;
    }

    @Override
    public final void run() {
        int queryWhere;
        int period;
        this.service.config.onStart(this);
        final SharedPreferences prefs = this.service.getSharedPreferences("excl_lb_updateInfo", 0);
        // A zero lastCheckTime means no check has been recorded, so the version check alarm is
        // started once and the time stored.
        if (prefs.getLong("lastCheckTime", 0) == 0) {
            DownloadComponentService.startVersionCheckAlarm(this.service);
            prefs.edit().putLong("lastCheckTime", System.currentTimeMillis()).commit();
        }
        // The network type is sampled once and used for every entry below.
        boolean onMobile = this.service.isOnMobileNetwork();
        this.versionManager.conveyAllReadyGames();
        if (this.alarmCheck) {
            // Alarm id 6 only refreshes lastCheckTime. Any other alarm check gives up, still
            // calling onFinish, while downloadLocks holds any entry.
            if (this.alarmId == 6) {
                prefs.edit().putLong("lastCheckTime", System.currentTimeMillis()).commit();
            } else {
                Map map = DownloadComponentService.downloadLocks;
                synchronized (map) {
                    if (DownloadComponentService.downloadLocks.size() > 0) {
                        Log.d("DownloadComponentService", "still alive");
                        this.service.config.onFinish(this);
                        return;
                    }
                }
            }
        }
        if (!this.check) {
            long checkTime = System.currentTimeMillis();
            DownloadComponentService.getNextTimeOpen(this.service);
            if (this.checkPeriod) {
                SystemUtil.isSystemReady();
            }
            // Periodic checks also need external storage mounted, and every query needs
            // GameSdk.sdkExists. If this gate fails nothing is queried, but the pending queue is
            // still advanced.
            if ((!this.checkPeriod || Environment.getExternalStorageState().equals("mounted")) && GameSdk.sdkExists(this.service.context)) {
                // period is 3 when isSystemReady is true and 1 otherwise.
                if (SystemUtil.isSystemReady()) {
                    period = 3;
                } else {
                    period = 1;
                }
                // checkPeriod wins over queryUpdate, which wins over startQuery. For example,
                // queryUpdate and startQuery both set with checkPeriod off give 1, and no flag at
                // all gives 0.
                if (this.checkPeriod) {
                    queryWhere = 0;
                } else if (this.queryUpdate) {
                    queryWhere = 1;
                } else if (this.startQuery) {
                    queryWhere = 2;
                } else {
                    queryWhere = 0;
                }
                List<ConfigInfo> infos = this.versionManager.queryDownloadList(period, false, null, queryWhere);
                // An empty result clears the queryUpdating and queryUpdateResult keys; mode 4 is
                // MODE_MULTI_PROCESS.
                if (infos.size() == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        this.service.context.getSharedPreferences("excl_lb_gameInfo", 4).edit().remove("queryUpdating").commit();
                        this.service.context.getSharedPreferences("excl_lb_gameInfo", 4).edit().remove("queryUpdateResult").commit();
                    } else {
                        this.service.context.getSharedPreferences("excl_lb_gameInfo", 0).edit().remove("queryUpdating").commit();
                        this.service.context.getSharedPreferences("excl_lb_gameInfo", 0).edit().remove("queryUpdateResult").commit();
                    }
                }
                for (final ConfigInfo info : infos) {
                    // Entries without a save path are skipped entirely.
                    if (info.savePath != null) {
                        boolean inDownload = false;
                        synchronized (DownloadComponentService.downloadLocks) {
                            if (DownloadComponentService.downloadLocks.containsKey(info.gameId)) {
                                inDownload = true;
                            }
                        }
                        Log.d("DownloadComponentService", "inDownload:" + inDownload);
                        // An already queued game is started again only for a forced update outside
                        // a periodic check while the app is in the foreground.
                        if (inDownload && !this.checkPeriod && info.forceUpdate != null && info.forceUpdate.equals("1") && GameUtil.isForwardground(this.service.context)) {
                            Log.d("DownloadComponentService", "force updating");
                            DownloadComponentService.startDownloadThread(this.service, info);
                        }
                        // The notification appears only for game id 20000, on a mobile network,
                        // during an update query, and when that game is not yet queued. Its
                        // pending intent starts a service with the download intent marked autodl
                        // false and notificationdownload 0.
                        if (!inDownload && onMobile && this.queryUpdate && info.gameId.equals("20000")) {
                            Log.d("DownloadComponentService", "show  notify");
                            Intent gameCheck = DownloadComponentService.downloadIntent(this.service.serviceContext, info);
                            gameCheck.putExtra("autodl", false);
                            gameCheck.putExtra("notificationdownload", 0);
                            NotificationManager nm = (NotificationManager) this.service.getSystemService(Context.NOTIFICATION_SERVICE);
                            NotificationBuilder builder = new NotificationBuilder(this.service.context);
                            PackageManager pm = null;
                            String pg = this.service.serviceContext.getPackageName();
                            ApplicationInfo app = null;
                            try {
                                pm = this.service.serviceContext.getPackageManager();
                                app = pm.getApplicationInfo(pg, 0);
                            } catch (PackageManager.NameNotFoundException e) {
                            }
                            String s = (String) pm.getApplicationLabel(app);
                            int icon = 0;
                            try {
                                icon = this.service.serviceContext.getPackageManager().getApplicationInfo(pg, 0).icon;
                            } catch (Exception e2) {
                            }
                            // Request code 0 with FLAG_UPDATE_CURRENT means a later notification
                            // replaces the extras of the earlier pending intent.
                            PendingIntent pi = PendingIntent.getService(this.service.context, 0, gameCheck, PendingIntent.FLAG_UPDATE_CURRENT);
                            String text = this.service.getString(this.service.serviceContext.getResources().getIdentifier("lebian_update_available", "string", pg));
                            builder.contentIntent = pi;
                            builder.contentText = text;
                            builder.contentTitle = s;
                            builder.setSmallIcon(icon).setAutoCancel();
                            Notification n = builder.build();
                            n.defaults = 7;
                            n.flags |= 16;
                            // Id 99 is the same notification id that the download handler cancels
                            // and the progress task redraws.
                            nm.notify(99, n);
                        }
                        boolean start = false;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            start = this.service.getSharedPreferences("excl_lb_gameInfo", 4).getBoolean("startDownload", false);
                        } else {
                            start = this.service.getSharedPreferences("excl_lb_gameInfo", 0).getBoolean("startDownload", false);
                        }
                        Log.d("DownloadComponentService", "startDownload:" + start);
                        // A game is queued when not on mobile or when its flag allows
                        // auto-download, and never while it is already in downloadLocks.
                        // pendingMap is locked before downloadLocks, an order any other code that
                        // holds both must share to avoid deadlock.
                        if (!onMobile || DownloadComponentService.isAutoDownload(info.flag)) {
                            synchronized (DownloadComponentService.pendingMap) {
                                synchronized (DownloadComponentService.downloadLocks) {
                                    if (!DownloadComponentService.downloadLocks.containsKey(info.gameId)) {
                                        DownloadComponentService.pendingMap.put(info.gameId, info);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Runs after the query even when nothing was queued, so a pending download left from
            // earlier can start.
            DownloadComponentService.startNextPendingDownload(this.service);
        }
        // onFinish is reached on every path except the early return above, which calls it itself.
        this.service.config.onFinish(this);
    }
}

/*
 * Runs on the service's looper and turns each message into work. Code 1 queues a game download, or
 * starts an update check when there is no game id. Code 2 queues a plain file download. Codes 3
 * and 4 stop the process or broadcast an unbind request, but only when BGService.isBusy() is
 * false. Code 5 checks the domain, 6 starts the periodic service timer once, and 7 opens the
 * package's home activity. Download bookkeeping lives in static maps and flags on
 * DownloadComponentService and DownloadRegistry, guarded by synchronizing on the maps, while the
 * transfers run on new threads. After each message except 3 and 4 it reports progress or finish to
 * the service, chosen by arg2.
 */
package com.galtenor.open;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.util.Timer;

final class BGServiceHandler extends Handler {
    final BGService service;

    public BGServiceHandler(BGService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            // The Intent in msg.obj carries every parameter as extras, and a null gameid selects
            // an update check instead of a download.
            case 1:
                DownloadComponentService downloadService = this.service.downloadService;
                Intent intent = (Intent) msg.obj;
                String url = intent.getStringExtra("urlpath");
                String savePath = intent.getStringExtra("savePath");
                String gameId = intent.getStringExtra("gameid");
                String gameLib = intent.getStringExtra("gamelib");
                String gameName = intent.getStringExtra("gamename");
                boolean patch = intent.getBooleanExtra("patch", false);
                String oMD5 = intent.getStringExtra("omd5");
                String newMD5 = intent.getStringExtra("nmd5");
                String dMD5 = intent.getStringExtra("dmd5");
                String version = intent.getStringExtra("version");
                String level = intent.getStringExtra("level");
                String tagForce = intent.getStringExtra("forceUpdate");
                boolean force_update = false;
                // Only the exact string "1" turns on forced update; a missing extra or any other
                // value leaves it false, while the raw string is still stored in ConfigInfo and on
                // existing entries.
                if (tagForce != null && tagForce.equals("1")) {
                    force_update = true;
                }
                int userFlag = intent.getIntExtra("flag", 0);
                String nt = intent.getStringExtra("notifytitle");
                String nm = intent.getStringExtra("notifymsg");
                boolean autodl = intent.getBooleanExtra("autodl", false);
                // The task is told to download only when auto-download was asked for and
                // isAutoDownload rejects the user flag; for example autodl=true with a flag that
                // isAutoDownload accepts gives false.
                boolean isDownload = autodl && !DownloadComponentService.isAutoDownload(userFlag);
                boolean check = intent.getBooleanExtra("check", false);
                // The shared cancel flag is replaced by this intent's value unless it is already
                // set while auto-update is on, so in auto-update mode a cancel persists across
                // later messages.
                if (!DownloadComponentService.cancelled || !DownloadComponentService.autoUpdateEnabled) {
                    DownloadComponentService.cancelled = intent.getBooleanExtra("canceldownloading", false);
                }
                boolean checkPeriod = intent.getBooleanExtra("checkPeriod", false);
                boolean queryUpdate = intent.getBooleanExtra("queryUpdate", false);
                boolean startQuery = intent.getBooleanExtra("startQuery", false);
                boolean showDialog = intent.getBooleanExtra("showDialog", false);
                boolean alarmcheck = intent.getBooleanExtra("alarmcheck", false);
                int alarmid = intent.getIntExtra("alarmid", 0);
                int nd = intent.getIntExtra("notificationdownload", -1);
                // For game messages the notify id becomes the notificationdownload extra when it
                // is given, otherwise 1 for a manual request and -1 for an automatic one; for
                // example nd=-1 with autodl=false gives 1.
                if (gameId != null) {
                    int i = -1;
                    if (nd >= 0) {
                        i = nd;
                    } else if (!autodl) {
                        i = 1;
                    }
                    DownloadComponentService.lastNotifyId = i;
                }
                int patchOffset = intent.getIntExtra("downloadprogress", -1);
                // While cancelled nothing is started. With auto-update off the flag is cleared, so
                // only this message is swallowed. nd 3 clears the pending state and removes
                // notification 99; any other non-negative nd keeps it pending with an updated
                // notification; both publish progress -2. With nd below zero it simply leaves the
                // switch.
                if (DownloadComponentService.cancelled) {
                    Log.d("DownloadComponentService", "gameId:" + gameId + " mCancel:" + DownloadComponentService.cancelled + ", now = " + DownloadComponentService.autoUpdateEnabled + ", nd = " + nd);
                    if (!DownloadComponentService.autoUpdateEnabled) {
                        DownloadComponentService.cancelled = false;
                    }
                    if (nd == 3) {
                        DownloadComponentService.updatePending = false;
                        ((NotificationManager) downloadService.context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(99);
                        downloadService.publishProgress(gameId, -2, version, level, gameLib, -1, intent);
                        break;
                    } else if (nd >= 0) {
                        downloadService.updateNotification(-1, 2, intent);
                        DownloadComponentService.updatePending = true;
                        downloadService.publishProgress(gameId, -2, version, level, gameLib, -1, intent);
                        break;
                    }
                } else {
                    // A non-negative notify id marks an update as pending before the download is
                    // set up.
                    if (DownloadComponentService.lastNotifyId >= 0) {
                        DownloadComponentService.updatePending = true;
                    }
                    GameUtil util = GameUtil.getInstance();
                    VersionManager vm = VersionManager.getInstance();
                    Log.d("DownloadComponentService", "gameId:" + gameId + " check:" + check + " gameLib:" + gameLib + " url:" + url + "  savePath:" + savePath + " dmd5:" + dMD5 + " autodl:" + autodl + " alarmId:" + alarmid + " alarmCheck:" + alarmcheck + " nt:" + DownloadComponentService.lastNotifyId);
                    // The check runs on its own thread and only queues work in the shared maps;
                    // nothing is downloaded from this branch directly.
                    if (gameId == null) {
                        new UpdateCheckThread(downloadService, vm, alarmcheck, alarmid, check, checkPeriod, queryUpdate, startQuery, showDialog, util).start();
                        break;
                    } else {
                        // downloadLocks doubles as the set of games already queued or downloading,
                        // so the lookup and the insert share one lock and two messages for the
                        // same id cannot both start a task.
                        synchronized (DownloadComponentService.downloadLocks) {
                            if (DownloadComponentService.downloadLocks.containsKey(gameId)) {
                                Log.d("DownloadComponentService", "already in map " + gameId);
                                // A duplicate manual or forced request rewrites the existing
                                // entry's mode, flag and force tag instead of starting a second
                                // task; a manual one also resets the notify id to 1 and marks an
                                // update pending.
                                if (!autodl || force_update) {
                                    ConfigInfo di = (ConfigInfo) DownloadComponentService.downloadLocks.get(gameId);
                                    di.autoDownload = autodl;
                                    di.flag = userFlag;
                                    di.forceUpdate = tagForce;
                                    if (!autodl) {
                                        DownloadComponentService.lastNotifyId = 1;
                                        DownloadComponentService.updatePending = true;
                                    }
                                }
                                // Unless this is a check, a game already in downloadingIds gets
                                // progress 99 republished with the current notify id.
                                if (!check) {
                                    synchronized (DownloadComponentService.downloadingIds) {
                                        if (DownloadComponentService.downloadingIds.contains(gameId)) {
                                            downloadService.publishProgress(gameId, 99, version, level, gameLib, DownloadComponentService.lastNotifyId, intent);
                                        }
                                    }
                                }
                                break;
                            } else {
                                // The first entry into an empty map takes a new partial wake lock,
                                // releasing any leftover one first so locks are not stacked, and
                                // calls startAlarm(5).
                                if (DownloadComponentService.downloadLocks.size() == 0) {
                                    PowerManager pm = (PowerManager) downloadService.getSystemService(Context.POWER_SERVICE);
                                    if (DownloadComponentService.wakeLock != null) {
                                        DownloadComponentService.wakeLock.release();
                                        DownloadComponentService.wakeLock = null;
                                    }
                                    DownloadComponentService.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DownloadComponentService");
                                    DownloadComponentService.wakeLock.acquire();
                                    downloadService.startAlarm(5);
                                }
                                ConfigInfo downloadInfo = new ConfigInfo(gameId, gameLib, gameName, url, savePath, null, 0L, version, level, "1", tagForce, patch, oMD5, newMD5, dMD5, autodl, userFlag, nt, nm);
                                DownloadComponentService.downloadLocks.put(gameId, downloadInfo);
                                Log.d("DownloadComponentService", "put into downloadMap " + gameId);
                            }
                        }
                        // downloadState becomes 1 on Wi-Fi and 2 on mobile; with no connected
                        // network, or another network type, it keeps its previous value.
                        ConnectivityManager cm = (ConnectivityManager) downloadService.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo info = cm.getActiveNetworkInfo();
                        if (info != null && info.isConnected()) {
                            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                                DownloadComponentService.downloadState = 1;
                            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                                DownloadComponentService.downloadState = 2;
                            }
                        }
                        downloadService.clearDownloadStatus();
                        // DownloadTask does the transfer off the handler thread; the entry put
                        // into downloadLocks above is what keeps later duplicates for this game
                        // out.
                        Thread thread = new Thread(new DownloadTask(downloadService, savePath, gameLib, gameId, vm, patchOffset, intent, isDownload, url, version, level, autodl, patch, newMD5, dMD5, util, oMD5, userFlag, nt, nm));
                        thread.start();
                        break;
                    }
                }
                break;
            // File downloads are keyed by file name, so a second request for a name still in
            // downloadMap is dropped before any thread starts.
            case 2:
                DownloadRegistry downloadRegistry = this.service.updateManager;
                Intent fileIntent = (Intent) msg.obj;
                String fileUrl = fileIntent.getStringExtra("urlpath");
                final String fileName = fileIntent.getStringExtra("filename");
                final String dir = fileIntent.getStringExtra("filepath");
                String md5 = fileIntent.getStringExtra("md5");
                // The target path is the directory joined to the file name with the platform
                // separator, for example dir "/a" and name "b.zip" give "/a/b.zip".
                String path = dir + File.separator + fileName;
                String type = fileIntent.getStringExtra("type");
                String fileVersion = fileIntent.getStringExtra("version");
                boolean force = fileIntent.getBooleanExtra("force", false);
                String size = fileIntent.getStringExtra("size");
                Log.d("DownloadService", "url:" + fileUrl + " fileName:" + fileName + "  dir:" + dir);
                synchronized (DownloadRegistry.downloadMap) {
                    if (DownloadRegistry.downloadMap.containsKey(fileName)) {
                        Log.d("DownloadService", "already in map " + fileName);
                        break;
                    } else {
                        FileDownloadInfo finfo = new FileDownloadInfo(type, force, fileUrl, fileVersion, size, md5);
                        DownloadRegistry.downloadMap.put(fileName, finfo);
                        Log.d("DownloadService", "put into downloadMap " + fileName);
                    }
                }
                Thread fileThread = new Thread(new FileDownloadTask(downloadRegistry, type, dir, path, fileUrl, fileName, md5, fileVersion));
                fileThread.start();
                break;
            case 3:
                // Stops the service and kills its own process only when BGService.isBusy() reports
                // no work; otherwise the message does nothing.
                if (!BGService.isBusy()) {
                    Log.d("BGService", "nothing to do, quit");
                    this.service.stopSelf();
                    Process.killProcess(Process.myPid());
                }
                break;
            case 4:
                // The unbind request is a broadcast whose action is the package name followed by
                // .action.unbindreq, sent only when idle.
                if (!BGService.isBusy()) {
                    Log.d("BGService", "send unbind req");
                    Intent unbindRequest = new Intent(this.service.getPackageName() + ".action.unbindreq");
                    this.service.sendBroadcast(unbindRequest);
                }
                break;
            case 5:
                this.service.checkDomain();
                break;
            case 6:
                // The null check makes repeated messages harmless: the timer is created once,
                // handed to onStart before scheduling, and ServiceCheckTask then runs at once and
                // every 500 ms after that.
                if (this.service.timer == null) {
                    BGService.timerStopped = false;
                    this.service.timer = new Timer();
                    this.service.onStart(this.service.timer);
                    this.service.timer.scheduleAtFixedRate(new ServiceCheckTask(this.service), 0, 500);
                }
                break;
            case 7:
                Log.d("BGService", "start main");
                // The intent is limited to this package and needs the new-task flag because it is
                // started from a service context.
                Intent host = new Intent(Intent.ACTION_MAIN);
                host.addCategory(Intent.CATEGORY_HOME);
                host.setPackage(this.service.getPackageName());
                host.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.service.startActivity(host);
                break;
            default:
                break;
        }
        Log.d("BGService", "handle msg finished, msg=" + msg.what);
        // Messages 3 and 4 skip the callbacks. For the rest, arg2 == 1 reports onProgress with the
        // message code and any other arg2 reports onFinish; for example what 5 with arg2 0 ends in
        // onFinish.
        if (msg.what != 3 && msg.what != 4) {
            if (msg.arg2 == 1) {
                this.service.onProgress(this.service, msg.what);
            } else {
                this.service.onFinish(this.service);
            }
        }
    }
}

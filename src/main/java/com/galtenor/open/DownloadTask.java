/*
 * Downloads one game component and installs it from run(), which this class provides as a
 * Runnable. The download gets up to five attempts, and its MD5 is checked. A patch is merged with
 * a matching original jar and the merged file's MD5 is checked too. The file is then renamed into
 * place, or into a "3rd/ready/" area while the game runs during a pending upgrade; its config
 * moves from "downloading" to "config", preference records are updated, a finished notification is
 * posted and the result is reported. State is shared through static fields of
 * DownloadComponentService; every exit passes through a finally block that clears this gameId from
 * them and calls config.onFinish.
 */
package com.galtenor.open;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.galtenor.kxqp.sdk.GameSdk;
import com.galtenor.open.notification.NotificationBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class DownloadTask implements Runnable {
    /**
     * Path of the downloaded file. run() needs it to contain "jar/" (to derive the config path)
     * and, for a full download, a '.' to strip the last extension; otherwise a string index
     * exception lands in the outer catch.
     */
    final String filePath;
    /**
     * Key into DownloadComponentService.downloadLocks and downloadingIds, and the gid recorded in
     * the extract-info preferences.
     */
    final String gameId;
    /**
     * MD5 the merged patch result must have, and the value passed to the download and the final
     * report when isPatch is true.
     */
    final String newMd5;
    final String downloadUrl;
    final String gameLib;
    final int slot;
    /**
     * Passed through unchanged to downloadFile and reportDownloadResult.
     */
    final boolean autoInstall;
    /**
     * Chooses between the patch path (merge with an original jar) and the full-file path (rename
     * the download directly).
     */
    final boolean isPatch;
    /**
     * MD5 an existing jar or the host APK must match to serve as the base that the patch is
     * applied to.
     */
    final String oldMd5;
    /**
     * MD5 checked against the downloaded file for both kinds of download; for a full download it
     * is also the value passed to downloadFile and reported.
     */
    final String expectedMd5;
    final String title;
    final String message;
    final Intent intent;
    final GameUtil gameUtil;
    final VersionManager versionManager;
    final String channel;
    final String hostTag;
    final int extraFlag;
    /**
     * When true, run() refuses to download on a mobile network and fails the task instead.
     */
    final boolean checkNetwork;
    final DownloadComponentService service;

    /**
     * Only stores its arguments; nothing is checked until run() uses them.
     */
    DownloadTask(
            DownloadComponentService service,
            String filePath,
            String gameLib,
            String gameId,
            VersionManager versionManager,
            int slot,
            Intent intent,
            boolean checkNetwork,
            String downloadUrl,
            String channel,
            String hostTag,
            boolean autoInstall,
            boolean isPatch,
            String newMd5,
            String expectedMd5,
            GameUtil gameUtil,
            String oldMd5,
            int extraFlag,
            String title,
            String message
    ) {
        this.service = service;
        this.filePath = filePath;
        this.gameLib = gameLib;
        this.gameId = gameId;
        this.versionManager = versionManager;
        this.slot = slot;
        this.intent = intent;
        this.checkNetwork = checkNetwork;
        this.downloadUrl = downloadUrl;
        this.channel = channel;
        this.hostTag = hostTag;
        this.autoInstall = autoInstall;
        this.isPatch = isPatch;
        this.newMd5 = newMd5;
        this.expectedMd5 = expectedMd5;
        this.gameUtil = gameUtil;
        this.oldMd5 = oldMd5;
        this.extraFlag = extraFlag;
        this.title = title;
        this.message = message;
    }

    @Override
    public final void run() {
        String localCfg;
        try {
            // Called inside the try, so the onFinish call in finally follows it even if a later
            // step throws or returns early.
            this.service.config.onStart(this);
            // Reset to false in finally once no gameId remains in downloadLocks.
            DownloadComponentService.autoUpdateEnabled = true;
            // Builds the config path next to the jar folder. For a filePath of
            // "/data/data/p/game_res/3rd/jar/g.jar.dl" and gameLib "g", this gives
            // "/data/data/p/game_res/3rd/downloading/g.cfg".
            localCfg = this.filePath.substring(0, this.filePath.indexOf("jar/")) + "downloading/" + this.gameLib + ".cfg";
            Exception lastError = null;
            if (!new File(localCfg).exists()) {
                Log.d("DownloadComponentService", "generate missing config");
                DownloadComponentService.downloadLocks.get(this.gameId);
                // downloadLocks maps a gameId to its ConfigInfo, which is written out so later
                // steps can rename, rewrite or delete a real file.
                VersionManager.writeConfigFile(localCfg, (ConfigInfo) DownloadComponentService.downloadLocks.get(this.gameId), true);
            }
            if (DownloadComponentService.lastNotifyId >= 0) {
                // A negative slot is clamped to 0 before the notification is refreshed.
                service.updateNotification(slot < 0 ? 0 : slot, DownloadComponentService.lastNotifyId, this.intent);
            }
            // up to five attempts; a retry count above five means the download gave up
            int attempt = 0;
            int retry;
            Exception result;
            while (true) {
                // retry counts this attempt from 1. It becomes 6 either after five failures or
                // when a mobile network blocks the download, and the check after the loop treats
                // that as giving up.
                retry = attempt + 1;
                if (attempt >= 5) {
                    result = lastError;
                    break;
                }
                try {
                    Log.e("DownloadComponentService", "try download " + this.gameLib + " (" + retry + ")");
                    // On a blocked network no download is tried. If no earlier attempt failed,
                    // result is still null here, and a plain Exception is created after the loop.
                    if (checkNetwork && service.isOnMobileNetwork()) {
                        retry = 6;
                        result = lastError;
                    } else {
                        // A full download passes expectedMd5 and a patch passes newMd5. A normal
                        // return leaves result as the previous error, if any, but retry stays at 5
                        // or below, so the task goes on.
                        DownloadComponentService.downloadFile(service, downloadUrl, this.filePath, this.gameId, this.channel, hostTag, autoInstall, this.gameLib, isPatch ? newMd5 : expectedMd5, DownloadComponentService.lastNotifyId, this.intent);
                        result = lastError;
                    }
                } catch (Exception e) {
                    result = e;
                    result.printStackTrace();
                    // A failure while not cancelled is recorded and retried. Trace of five
                    // failures: attempt goes 0 to 5, the sixth pass sets retry to 6, and the fifth
                    // exception is thrown. A failure after cancellation breaks out with retry at 5
                    // or below, and the cancel branch below handles it.
                    if (!DownloadComponentService.cancelled) {
                        lastError = result;
                        attempt = retry;
                        continue;
                    }
                }
                break;
            }
            if (retry > 5) {
                if (result == null) {
                    result = new Exception();
                    // Download status is saved only on the no-error give-up path, the
                    // mobile-network case.
                    service.saveDownloadStatus(DownloadComponentService.downloadState);
                }
                // The thrown exception reaches the outer catch, which publishes the generic
                // download error.
                throw result;
            }
            if (DownloadComponentService.cancelled) {
                // Cancel path: the gameId is dropped under the map's lock, and status is cleared
                // only when no other download remains. The finally block still runs after this
                // return.
                synchronized (DownloadComponentService.downloadLocks) {
                    DownloadComponentService.downloadLocks.remove(this.gameId);
                    if (DownloadComponentService.downloadLocks.size() == 0) {
                        service.clearDownloadStatus();
                    }
                }
                Log.d("DownloadComponentService", "mCancelled  " + this.gameId);
                DownloadComponentService.resetCancelled();
                return;
            }
            this.filePath.substring(0, this.filePath.lastIndexOf("/"));
            String pkgName = service.serviceContext.getPackageName();
            String jarPath = this.filePath;
            // Reports 95% once the bytes are on disk but before any check or install step.
            service.publishProgress(this.gameId, 95, this.channel, hostTag, this.gameLib, DownloadComponentService.lastNotifyId, intent);
            // sysUpgrading together with isGameRunning decides, here and below, whether install
            // steps are deferred into the "ready" folders.
            boolean sysUpgrading = this.versionManager.hasNewVersion();
            Log.d("DownloadComponentService", "hasNewVersion:" + sysUpgrading + " gameRunning:" + this.versionManager.isGameRunning(this.gameId));
            String actualMd5 = GameUtil.getInstance().computeFileMd5(this.filePath);
            // The check is skipped when either MD5 is null. On a mismatch, both the file and its
            // config are deleted so nothing stale is left for a later run.
            if (expectedMd5 != null && actualMd5 != null && !expectedMd5.equals(actualMd5)) {
                Log.d("DownloadComponentService", "downloaded file md5 mismatch: real=" + actualMd5 + " expected=" + expectedMd5);
                new File(this.filePath).delete();
                new File(localCfg).delete();
                int resId = service.serviceContext.getResources().getIdentifier("lebian_MD5_mismatch", "string", pkgName);
                service.publishError(this.gameId, service.serviceContext.getResources().getString(resId));
                return;
            }
            if (isPatch) {
                // Candidate bases: internal storage first, then the hidden external folder when
                // external storage is present.
                ArrayList<String> searchDirs = new ArrayList<>();
                searchDirs.add("/data/data/" + service.serviceContext.getPackageName() + "/game_res/3rd/jar/");
                if (this.gameUtil.hasExternalStorage()) {
                    searchDirs.add(Environment.getExternalStorageDirectory().toString() + "/." + service.serviceContext.getPackageName() + "/game_res/3rd/jar/");
                }
                String origApkPath = null;
                Iterator dirIt = searchDirs.iterator();
                while (dirIt.hasNext()) {
                    String candidatePath = (String) dirIt.next() + this.gameLib + ".jar";
                    if (!new File(candidatePath).exists()) {
                        continue;
                    }
                    String oMd5OfApk = this.gameUtil.computeFileMd5(candidatePath);
                    Log.d("DownloadComponentService", "apk=" + candidatePath + ", apkMd5=" + oMd5OfApk + ", omd5=" + this.oldMd5 + ", nmd5=" + this.newMd5);
                    // A jar matching oldMd5 becomes the patch base. A jar that already matches
                    // newMd5 means the target version is present, so the patch is discarded and
                    // the install is completed without merging.
                    if (oMd5OfApk != null && oMd5OfApk.equals(this.oldMd5)) {
                        origApkPath = candidatePath;
                    } else if (oMd5OfApk != null && oMd5OfApk.equals(this.newMd5)) {
                        Log.d("DownloadComponentService", "already downloaded");
                        new File(this.filePath).delete();
                        // Moves the config from "downloading" to "config", for example
                        // ".../3rd/downloading/g.cfg" to ".../3rd/config/g.cfg". If a config
                        // already exists there, the downloading copy is simply deleted.
                        String fullConfigPath = localCfg.replace("/downloading/", "/config/");
                        if (new File(fullConfigPath).exists()) {
                            new File(localCfg).delete();
                        } else {
                            new File(fullConfigPath).getParentFile().mkdirs();
                            new File(localCfg).renameTo(new File(fullConfigPath));
                        }
                        PackageInfo jarInfo = this.gameUtil.getPackageInfo(candidatePath);
                        if (!(jarInfo == null || jarInfo.versionName == null)) {
                            // MODE_MULTI_PROCESS is used from Honeycomb on, so other processes
                            // reading the same preferences see the new values; older releases fall
                            // back to MODE_PRIVATE.
                            service.getSharedPreferences("excl_lb_gameInfo", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit().putString("newvername", jarInfo.versionName).commit();
                        }
                        SharedPreferences.Editor updateInfoEditor = service.getSharedPreferences("excl_lb_updateInfo", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit();
                        updateInfoEditor.remove("version");
                        updateInfoEditor.remove("level");
                        updateInfoEditor.commit();
                        // Extract info is only recorded when the install is not being deferred,
                        // which is the same condition as the main path below.
                        if (!this.versionManager.isGameRunning(this.gameId) || !sysUpgrading) {
                            SharedPreferences extractInfo = service.getSharedPreferences("excl_lb_extractInfo", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                            Log.d("DownloadComponentService", "already gameId=" + this.gameId + ", gid=" + extractInfo.getString("gid", null) + ", gameLib=" + this.gameLib + ", targetPath=" + jarPath);
                            String extractedGid = extractInfo.getString("gid", null);
                            // Writes only when no gid is stored or it is this gameId, so a record
                            // belonging to another game is left alone.
                            if (extractedGid == null || this.gameId.equals(extractedGid)) {
                                SharedPreferences.Editor extractInfoEditor = extractInfo.edit();
                                extractInfoEditor.putString("components", this.gameLib + ".cfg");
                                // Keeps the prefix before "3rd/", for example
                                // "/data/data/p/game_res/" from
                                // "/data/data/p/game_res/3rd/jar/g.jar.dl".
                                extractInfoEditor.putString("resExtracted", jarPath.substring(0, jarPath.indexOf("3rd/")));
                                extractInfoEditor.putString("gid", this.gameId);
                                extractInfoEditor.commit();
                            }
                        }
                        service.publishProgress(this.gameId, 100, this.channel, hostTag, this.gameLib, DownloadComponentService.lastNotifyId, intent);
                        return;
                    }
                    // only the first existing jar is considered
                    break;
                }
                if (origApkPath == null) {
                    // Fallback base: the host application's own installed APK, accepted only if
                    // its MD5 equals oldMd5.
                    origApkPath = service.context.getApplicationContext().getPackageResourcePath();
                    String omd5ForOrig = this.gameUtil.computeFileMd5(origApkPath);
                    Log.d("DownloadComponentService", "inapk=" + origApkPath + ", apkMd5=" + omd5ForOrig + ", omd5=" + this.oldMd5 + ", nmd5=" + this.newMd5);
                    if (omd5ForOrig == null || !omd5ForOrig.equals(this.oldMd5)) {
                        origApkPath = null;
                    }
                }
                if (origApkPath == null) {
                    Log.d("DownloadComponentService", "orig file for patch " + this.filePath + " missing or md5 mismatch");
                    int resId = service.serviceContext.getResources().getIdentifier("lebian_MD5_of_original_file_mismatch", "string", pkgName);
                    service.publishError(this.gameId, service.serviceContext.getResources().getString(resId));
                    new File(this.filePath).delete();
                    new File(localCfg).delete();
                    return;
                }
                // The chosen base and patch paths are recorded on the service before the merge.
                service.origApkPath = origApkPath;
                service.patchPath = this.filePath;
                // Asks for a save location sized by the base plus the patch length. A null result
                // means no location has enough room, and the task stops without deleting the
                // patch.
                String targetDir = this.versionManager.getSavePath(new File(origApkPath).length() + new File(this.filePath).length());
                Log.d("DownloadComponentService", "targetDir=" + targetDir);
                if (targetDir == null) {
                    Log.d("DownloadComponentService", "space not enough for generating new apk file");
                    int resId = service.serviceContext.getResources().getIdentifier("lebian_space_not_enough_for_generating_new_apk_file", "string", pkgName);
                    service.publishError(this.gameId, service.serviceContext.getResources().getString(resId));
                    return;
                }
                service.publishProgress(this.gameId, 99, this.channel, hostTag, this.gameLib, DownloadComponentService.lastNotifyId, intent);
                Log.d("DownloadComponentService", "applying patch gameId=" + this.gameId);
                // Marks this gameId as being patched. The finally block removes it only for patch
                // tasks, which matches this branch.
                synchronized (DownloadComponentService.downloadingIds) {
                    if (!DownloadComponentService.downloadingIds.contains(this.gameId)) {
                        DownloadComponentService.downloadingIds.add(this.gameId);
                    }
                }
                // The merge writes a "<gameLib>_new.jar" beside the final name, and any leftover
                // file from an earlier run is deleted first.
                jarPath = targetDir + "game_res/3rd/jar/" + this.gameLib + "_new.jar";
                File mergedFile = new File(jarPath);
                mergedFile.getParentFile().mkdirs();
                mergedFile.delete();
                // If patchLoaded is false, the check short-circuits: upgradeByPatch is never
                // called and the task fails as if the merge had failed.
                if (!DownloadComponentService.patchLoaded
                        || !service.upgradeByPatch(origApkPath, this.oldMd5, jarPath, this.newMd5, this.filePath, 0)) {
                    Log.d("DownloadComponentService", "apply patch failed");
                    int resId = service.serviceContext.getResources().getIdentifier("lebian_apply_patch_failed", "string", pkgName);
                    service.publishError(this.gameId, service.serviceContext.getResources().getString(resId));
                    return;
                }
                String resultMd5 = this.gameUtil.computeFileMd5(jarPath);
                // Unlike the download check, a null MD5 counts as a mismatch here. On a mismatch,
                // the merged file, the patch and the config are all removed.
                if (resultMd5 == null || !resultMd5.equals(this.newMd5)) {
                    Log.d("DownloadComponentService", "new file md5 mismatch");
                    mergedFile.delete();
                    new File(this.filePath).delete();
                    new File(localCfg).delete();
                    int resId = service.serviceContext.getResources().getIdentifier("lebian_new_file_md5_mismatch", "string", pkgName);
                    service.publishError(this.gameId, service.serviceContext.getResources().getString(resId));
                    return;
                }
            }
            // Default config target for a full download: the same file name under "/config/"
            // instead of "/downloading/".
            String newVerPath = localCfg.replace("/downloading/", "/config/");
            String finalPath;
            if (isPatch) {
                new File(this.filePath).delete();
                // Strips the "_new" suffix, so ".../3rd/jar/g_new.jar" becomes ".../3rd/jar/g.jar"
                // and the config path ".../3rd/config/g.cfg".
                finalPath = jarPath.substring(0, jarPath.lastIndexOf("_")) + ".jar";
                newVerPath = new String(jarPath.substring(0, jarPath.lastIndexOf("_")) + ".cfg").replace("/jar/", "/config/");
                if (this.versionManager.isGameRunning(this.gameId) && sysUpgrading) {
                    // When deferring, for example ".../3rd/jar/g.jar" becomes
                    // ".../3rd/ready/jar/g.jar", and parent folders are created for both the jar
                    // and its config.
                    finalPath = finalPath.replace("/3rd/", "/3rd/ready/");
                    newVerPath = newVerPath.replace("/3rd/", "/3rd/ready/");
                    new File(finalPath).getParentFile().mkdirs();
                    new File(newVerPath).getParentFile().mkdirs();
                }
                new File(jarPath).renameTo(new File(finalPath));
                Log.d("DownloadComponentService", "rename from " + jarPath + " to " + finalPath);
                // The return value of renameTo is not used; whether the destination exists is the
                // success test.
                if (!new File(finalPath).exists()) {
                    Log.d("DownloadComponentService", "rename from " + finalPath + " to " + finalPath + "failed");
                    int resId = service.serviceContext.getResources().getIdentifier("lebian_rename_file_failed", "string", pkgName);
                    service.publishError(this.gameId, service.serviceContext.getResources().getString(resId));
                    return;
                }
            } else {
                // Drops the last extension, so ".../jar/g.jar.dl" becomes ".../jar/g.jar".
                finalPath = this.filePath.substring(0, this.filePath.lastIndexOf("."));
                if (this.versionManager.isGameRunning(this.gameId) && sysUpgrading) {
                    finalPath = finalPath.replace("/3rd/", "/3rd/ready/");
                    newVerPath = newVerPath.replace("/3rd/", "/3rd/ready/");
                    new File(finalPath).getParentFile().mkdirs();
                    new File(newVerPath).getParentFile().mkdirs();
                }
                Log.d("DownloadComponentService", "rename jar from " + this.filePath + " to " + finalPath);
                new File(this.filePath).renameTo(new File(finalPath));
                if (!new File(finalPath).exists()) {
                    Log.d("DownloadComponentService", "rename from " + this.filePath + " to " + finalPath + " failed");
                    int resId = service.serviceContext.getResources().getIdentifier("lebian_rename_file_failed", "string", pkgName);
                    service.publishError(this.gameId, service.serviceContext.getResources().getString(resId));
                    return;
                }
            }
            // Compares the first path segment. A patch at "/storage/.../3rd/jar/g.patch" merged to
            // "/data/data/p/game_res/3rd/jar/g.jar" has prefix "/data", so targetPath becomes
            // "/data/data/p/game_res/3rd/jar/g.patch". This is written before the config is moved.
            if (isPatch && !this.filePath.startsWith(finalPath.substring(0, finalPath.indexOf('/', 1)))) {
                Log.d("DownloadComponentService", "target changed");
                ConfigInfo localInfo = VersionManager.parseLocalConfig(localCfg);
                localInfo.targetPath = finalPath.substring(0, finalPath.lastIndexOf('/')) + this.filePath.substring(this.filePath.lastIndexOf('/'));
                VersionManager.writeConfigFile(localCfg, localInfo, true);
            }
            // The config is moved only after the jar is in place, so it points at an installed
            // file.
            DownloadComponentService.moveConfigFile(localCfg, newVerPath);
            Log.d("DownloadComponentService", "targetPath=" + finalPath);
            // Install steps that are not deferred: dexopt into gameplugins/<gameLib> with a lib
            // subfolder, clearing the crash preferences, and recording extract info under the same
            // gid rule as above.
            if (!this.versionManager.isGameRunning(this.gameId) || !sysUpgrading) {
                Log.d("DownloadComponentService", "dexopting...");
                this.versionManager.isGameRunning(this.gameId);
                String gameDir = "/data/data/" + service.serviceContext.getPackageName() + "/gameplugins/" + this.gameLib;
                String gameLibDir = gameDir + "/lib";
                new File(gameLibDir).mkdirs();
                GameSdk.getInstance().doDexOpt(finalPath, gameDir, gameLibDir);
                service.getSharedPreferences("excl_lb_crash", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit().clear().commit();
                SharedPreferences prefs = service.getSharedPreferences("excl_lb_extractInfo", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                Log.d("DownloadComponentService", "gameId=" + this.gameId + ", gid=" + prefs.getString("gid", null) + ", gameLib=" + this.gameLib + ", targetPath=" + finalPath);
                String resExtracted = prefs.getString("gid", null);
                if (resExtracted == null || this.gameId.equals(resExtracted)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("components", this.gameLib + ".cfg");
                    // The resExtracted root now comes from finalPath, which may differ from
                    // filePath when the patch was merged under a different storage root.
                    editor.putString("resExtracted", finalPath.substring(0, finalPath.indexOf("3rd/")));
                    editor.putString("gid", this.gameId);
                    editor.commit();
                }
            }
            this.versionManager.isGameRunning(this.gameId);
            if (!this.versionManager.isGameRunning(this.gameId) || !sysUpgrading) {
                String externalBase =
                        Environment.getExternalStorageDirectory().toString() + "/." +
                                service.serviceContext.getPackageName();
                String internalBase =
                        "/data/data/" +
                                service.serviceContext.getPackageName();
                // Cleans old versions under the other storage root: external when the final file
                // is under "/data/", internal otherwise.
                VersionManager.removeOldVersion(finalPath.startsWith("/data/") ? externalBase + "/game_res/3rd/" : internalBase + "/game_res/3rd/", this.gameLib);
            }
            // The final file's versionName, if it can be read, is stored as "newvername", and the
            // pending version and level entries are cleared.
            PackageInfo packageInfo = this.gameUtil.getPackageInfo(finalPath);
            if (!(packageInfo == null || packageInfo.versionName == null)) {
                service.getSharedPreferences("excl_lb_gameInfo", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit().putString("newvername", packageInfo.versionName).commit();
            }
            SharedPreferences.Editor updateInfoEditor = service.getSharedPreferences("excl_lb_updateInfo", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit();
            updateInfoEditor.remove("version");
            updateInfoEditor.remove("level");
            updateInfoEditor.commit();
            PackageManager pm = null;
            ApplicationInfo ai = null;
            try {
                // The host app's ApplicationInfo supplies the source APK path used below and the
                // label used for the notification title.
                pm = service.serviceContext.getPackageManager();
                ai = pm.getApplicationInfo(pkgName, 0);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            String apkPath = ai.sourceDir;
            // Passes the host APK path and the final file to copyMetaInfo before the version code
            // is read from that file for the report.
            this.gameUtil.copyMetaInfo(apkPath, finalPath);
            int newVerCode = this.gameUtil.getVerCodeFromApk(finalPath);
            // Reports 100% and cancels notification id 99, which the finally block may cancel
            // again. The finished notice uses id 98.
            service.publishProgress(this.gameId, 100, this.channel, hostTag, this.gameLib, DownloadComponentService.lastNotifyId, intent);
            ((NotificationManager) service.context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(99);
            Map<String, String> dlArgs = new HashMap<String, String>();
            dlArgs.put("pkg", this.gameLib);
            dlArgs.put("cpmeta", this.gameUtil.getClientChId());
            // Tapping the notice starts a service in this package with type 1. FLAG_UPDATE_CURRENT
            // replaces the extras of an existing matching PendingIntent.
            Intent dlIntent = new Intent("com.galtenor.open.action.fw");
            dlIntent.setPackage(service.context.getPackageName());
            dlIntent.putExtra("type", 1);
            NotificationManager nManager = (NotificationManager) service.context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationBuilder builder = new NotificationBuilder(service.context);
            String appName = (String) pm.getApplicationLabel(ai);
            int iconRes = 0;
            try {
                iconRes = service.serviceContext.getPackageManager().getApplicationInfo(pkgName, 0).icon;
            } catch (Exception ignored) {
            }
            PendingIntent pendingIntent = PendingIntent.getService(service.context, 0, dlIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Title falls back to the app label. The message falls back to a string resource, and
            // then to a fixed built-in text when that is empty.
            String notifTitle = title != null && title.length() > 0 ? title : appName;
            String notifMessage;
            if (message == null || message.length() <= 0) {
                int msgResId = service.serviceContext.getResources().getIdentifier("lebian_dl_status_downloaded", "string", pkgName);
                notifMessage = service.getString(msgResId);
            } else {
                notifMessage = message;
            }
            if (notifMessage == null || notifMessage.length() == 0) {
                notifMessage = "下载完成，进入游戏";
            }
            builder.contentIntent = pendingIntent;
            builder.contentText = notifMessage;
            builder.contentTitle = notifTitle;
            builder.setSmallIcon(iconRes);
            Notification finishedNotif = builder.build();
            // Auto-cancel removes the notice when it is tapped. It stays silent while the app is
            // in the foreground and otherwise uses the default sound, vibration and lights.
            finishedNotif.flags |= Notification.FLAG_AUTO_CANCEL;
            if (GameUtil.isForwardground(service.context)) {
                finishedNotif.defaults = 0;
            } else {
                finishedNotif.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
            }
            nManager.notify(98, finishedNotif);
            Log.d("DownloadComponentService", "dl finish notify here");
            // Reports with the same MD5 that was passed to the download call, along with the
            // version code read from the final file.
            DownloadComponentService.reportDownloadResult(service, newVerCode, isPatch ? newMd5 : expectedMd5, autoInstall, dlArgs);
        } catch (Exception e) {
            int resId = service.serviceContext.getResources().getIdentifier("lebian_Download_Error", "string", service.serviceContext.getPackageName());
            service.publishError(this.gameId, service.serviceContext.getResources().getString(resId));
            e.printStackTrace();
        } finally {
            // Runs on every exit. With no update pending the progress notice is removed;
            // otherwise, after an error, it is switched to a different state.
            if (!DownloadComponentService.updatePending) {
                ((NotificationManager) service.context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(99);
            } else if (DownloadComponentService.errorOccurred && DownloadComponentService.lastNotifyId >= 0) {
                service.updateNotification(-1, 2, this.intent);
            }
            DownloadComponentService.releaseWakeLock();
            DownloadComponentService.clearError();
            if (isPatch) {
                synchronized (DownloadComponentService.downloadingIds) {
                    if (DownloadComponentService.downloadingIds.contains(this.gameId)) {
                        DownloadComponentService.downloadingIds.remove(this.gameId);
                    }
                }
            }
            // Removes this gameId and turns auto-update off once the map is empty. Unlike the
            // cancel path, download status is cleared even when other downloads remain.
            synchronized (DownloadComponentService.downloadLocks) {
                DownloadComponentService.downloadLocks.remove(this.gameId);
                if (DownloadComponentService.downloadLocks.size() == 0) {
                    DownloadComponentService.autoUpdateEnabled = false;
                }
                service.clearDownloadStatus();
            }
            service.cancelAlarm();
            this.service.config.onFinish(this);
        }
    }
}

package com.galtenor.open;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.galtenor.kxqp.sdk.GameSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

final class ResumeThread extends Thread {
    final LBMain main;

    ResumeThread(LBMain lbMain) {
        main = lbMain;
    }

    // UI ops are not allowed
    @Override
    public final void run() {
        synchronized (GameUtil.extractSync) {
            try {
                boolean mustConvey = main.vm.hasConveyingFlag();
                if (mustConvey) {
                    int uid = Process.myUid();
                    int myPid = Process.myPid();
                    ActivityManager am = (ActivityManager) main
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    List<RunningAppProcessInfo> pis = am
                            .getRunningAppProcesses();
                    mustConvey = false;
                    for (RunningAppProcessInfo pi : pis) {
                        if (pi.uid != uid)
                            continue;
                        if (pi.pid == myPid)
                            continue;
                        Log.d("KXQP", "alive " + pi.processName + ", pid="
                                + pi.pid);
                        if (pi.processName.contains(":download")) {
                            mustConvey = true;
                            main.vm.clearConveyingFlag();
                            break;
                        }
                    }
                }
                // 等待最多30s
                int counter = 0;
                boolean conveying = mustConvey;
                while (conveying) {
                    Log.d("KXQP", "onResume conveying...");
                    conveying = main.vm.hasConveyingFlag();
                    try {
                        Thread.sleep(500);
                        if (counter++ >= 60) // 连续等待次数
                            break;
                    } catch (Exception e2) {
                        break;
                    }
                }
                main.vm.conveyReadyGame("20000");
                SharedPreferences sp = null;
                String resExtracted = null;
                String sdk = null;
                synchronized (GameUtil.overlaySync) {// 覆盖安装
                    if (main.enableOverlay && // 支持覆盖安装
                            GameUtil.getInstance().isAssetsing()) {// 正在释放
                        // 暂停当前线程等待
                        GameUtil.overlaySync.wait();
                    }
                }
                int resVer = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? ContextWrapper.MODE_PRIVATE
                        : ContextWrapper.MODE_MULTI_PROCESS;
                sp = main.getSharedPreferences("excl_lb_extractInfo",
                        resVer);
                resExtracted = sp.getString("resExtracted", null);
                sdk = sp.getString("components", null);
                if (mustConvey && resExtracted == null) {
                    Log.d("KXQP", "mustConvey");
                    try {
                        // 查找可用的游戏资源配置
                        List<String> resPaths = new ArrayList<String>();
                        String pkgName = main.getPackageName();
                        resPaths.add("/data/data/" + pkgName
                                + "/game_res/3rd/");
                        if (GameUtil.getInstance().hasExternalStorage()) {
                            resPaths.add(Environment
                                    .getExternalStorageDirectory().getPath()
                                    + "/." + pkgName + "/game_res/3rd/");
                        }
                        for (String resPath : resPaths) {
                            File cfgPath = new File(resPath + "config/");

                            if (!cfgPath.exists())
                                continue;
                            File[] cfgFiles = cfgPath
                                    .listFiles(new ResumeConfigFilter(this));
                            for (File cfgFile : cfgFiles) {
                                ConfigInfo cfgInfo = VersionManager
                                        .parseLocalConfig(cfgFile.getPath());
                                if (cfgInfo != null && cfgInfo.savePath != null
                                        && new File(cfgInfo.savePath).exists()) {
                                    String jarPath = cfgInfo.savePath;
                                    if (!new File(jarPath).exists()) {
                                        continue;
                                    }
                                    sp = main
                                            .getSharedPreferences(
                                                    "excl_lb_extractInfo",
                                                    Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? ContextWrapper.MODE_PRIVATE
                                                            : ContextWrapper.MODE_MULTI_PROCESS);
                                    String gid = sp.getString("gid",
                                            null);
                                    // 上次运行的游戏与即将启动的游戏不是同一个
                                    if (gid != null && !cfgInfo.gameId.equals(gid)) {
                                        continue;
                                    }
                                    Editor edit = sp.edit();
                                    edit.putString("components",
                                            cfgInfo.gameLib + ".cfg");
                                    edit.putString(
                                            "resExtracted",
                                            cfgInfo.savePath.substring(0,
                                                    cfgInfo.savePath.indexOf("3rd/")));
                                    edit.putString("gid", cfgInfo.gameId);
                                    edit.commit();
                                    resExtracted = cfgInfo.savePath.substring(0,
                                            cfgInfo.savePath.indexOf("3rd/"));
                                    sdk = cfgInfo.gameLib + ".cfg";
                                }
                            }
                        }
                    } catch (Exception e2) {
                    }
                }

                Log.d("KXQP", "onResume mustConvey = " + mustConvey
                        + ", resExtracted = " + resExtracted);
                ConfigInfo detail = null;
                long sdFree = 0l;
                GameUtil util = GameUtil.getInstance();
                String cfgPath = null;
                if (resExtracted != null && sdk != null) {
                    cfgPath = resExtracted + "3rd/config/" + sdk;
                    detail = VersionManager.parseLocalConfig(cfgPath);
                }

                if (util.hasExternalStorage()) {
                    sdFree = GameUtil.getFreeSpace(Environment
                            .getExternalStorageDirectory().toString());
                }

                if (resExtracted != null && resExtracted.startsWith("/data")
                        && sdFree > 0l && detail != null && detail.savePath != null) {
                    File f = new File(detail.savePath);
                    Log.d("KXQP", "detail.savePath=" + detail.savePath + " exists="
                            + f.exists() + " f.len=" + f.length() + " sdFree="
                            + sdFree);
                    if (f.exists() && f.length() + 1024l < sdFree) {
                        // the game's code and config stay in the app's own storage, where no other app writes
                        String resSavePathRoot = resExtracted;
                        try {
                            String savePath = resSavePathRoot + "3rd/config/"
                                    + sdk;
                            String jarSavePath = detail.savePath;
                            new File(resSavePathRoot + "3rd/config/").mkdirs();
                            new File(resSavePathRoot + "3rd/jar/").mkdirs();
                            util.copyFile(f, new File(jarSavePath));
                            detail.savePath = jarSavePath;
                            File src = new File(cfgPath);
                            util.copyFile(src, new File(savePath));
                            if (!f.getPath().equals(new File(jarSavePath).getPath()))
                                f.delete();
                            if (!src.getPath().equals(new File(savePath).getPath()))
                                src.delete();
                            Editor edit = sp.edit();
                            edit.putString("resExtracted",
                                    resSavePathRoot);
                            edit.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                SystemUtil.init();
                if (main.updateInfo != null) {
                    if (main.updateInfo.type.equals("apk")
                            && main.updateInfo.version.equals(GameUtil
                                    .getVersionCode(main.kxqp))) {
                        Log.d("KXQP", "already updated");
                        SharedPreferences updatePrefs = main
                                .getSharedPreferences(
                                        "excl_lb_updateInfo",
                                        Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? ContextWrapper.MODE_PRIVATE
                                                : ContextWrapper.MODE_MULTI_PROCESS);
                        updatePrefs.edit().remove("updateInfoOpen").commit();
                        main.updateInfo = null;
                    } else {
                        Log.d("KXQP", "check update info");
                        BasicHttpParams httpParams = new BasicHttpParams();
                        HttpConnectionParams
                                .setConnectionTimeout(
                                        httpParams,
                                        3000);
                        HttpConnectionParams
                                .setSoTimeout(
                                        httpParams,
                                        3000);
                        List<FileDownloadInfo> l = main.vm
                                .queryUpdateInfo(httpParams);
                        if (l.size() != 0) {
                            boolean found = false;
                            for (FileDownloadInfo b : l) {
                                if (b == null) {
                                } else if (!b.size
                                        .equals("0")
                                        && b.type != null
                                        && b.type.equals("apk")) {
                                    found = true;
                                    main.updateInfo = b;
                                    break;
                                }
                            }
                            if (!found) {
                                main.updateInfo = null;
                            }
                        } else {
                            Log.d("KXQP", "nothing to update");
                            SharedPreferences updatePrefs = main
                                    .getSharedPreferences(
                                            "excl_lb_updateInfo",
                                            Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? ContextWrapper.MODE_PRIVATE
                                                    : ContextWrapper.MODE_MULTI_PROCESS);
                            updatePrefs.edit().remove("updateInfoOpen")
                                    .commit();
                            main.updateInfo = null;
                        }
                    }
                }
                if (main.updateInfo != null
                        && !main.updateInfo.size
                                .equals("0")) {
                    String type = main.updateInfo.type;
                    String version = main.updateInfo.version;
                    String url = main.updateInfo.url;
                    String triggerLevel = main.updateInfo.size;
                    boolean upgraded = main.updateInfo.force;
                    String md5 = main.updateInfo.md5;
                    Log.d("GameJNI", url + upgraded);
                    Message msg = new Message();
                    msg.what = 5;
                    msg.arg1 = upgraded ? 1 : 0;
                    msg.arg2 = Integer.parseInt(triggerLevel);
                    Bundle data = new Bundle();
                    data.putString("url", url);
                    data.putString("md5", md5);
                    data.putString("type", type);
                    data.putString("version", version);
                    msg.setData(data);
                    GameUtil.getInstance().sendMessage(msg);
                } else if (!GameSdk.sdkExists(main.kxqp)) {
                    Log.d("KXQP", "onResume sdk not exists");
                    main.startMainActivity();
                } else {
                    SharedPreferences sp_lb_update = main
                            .getSharedPreferences(
                                    "excl_lb_updateInfo",
                                    Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? ContextWrapper.MODE_PRIVATE
                                            : ContextWrapper.MODE_MULTI_PROCESS);
                    int appVer = sp_lb_update.getInt("version", -1);
                    int minLevel = sp_lb_update.getInt(
                            "level", -1);
                    SharedPreferences spCrash = main
                            .getSharedPreferences(
                                    "excl_lb_crash",
                                    Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? ContextWrapper.MODE_PRIVATE
                                            : ContextWrapper.MODE_MULTI_PROCESS);
                    boolean success = spCrash.getBoolean("success", false);
                    int unsupported = spCrash.getInt("unsupported", 0);
                    boolean tryApk = success || unsupported < 3;
                    Log.d("KXQP", "crashTest success = " + success
                            + "  unsupported = " + unsupported + "  tryApk = "
                            + tryApk);
                    if (detail != null && tryApk) {
                        if (!new File(detail.savePath).exists()) {
                            Log.d("KXQP", "start mainActivity");
                            main.startMainActivity();
                        } else {
                            Log.d("KXQP", "start third party Game");
                            main.startGame(detail.savePath);
                        }
                    } else {
                        Log.d("KXQP", "start mainActivity");
                        main.startMainActivity();
                    }
                }

                main.handler.removeMessages(26);
                if (GameSdk.sdkExists(main.kxqp)) {
                    Message m = main.handler
                            .obtainMessage(26);
                    main.handler.sendMessageDelayed(m, 0l);
                    SharedPreferences spGameInfo = main
                            .getSharedPreferences(
                                    "excl_lb_gameInfo",
                                    Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? ContextWrapper.MODE_PRIVATE
                                            : ContextWrapper.MODE_MULTI_PROCESS);
                    Editor edit = spGameInfo.edit();
                    edit.putBoolean("queryUpdating", true);
                    edit.commit();
                }

                main.handler.removeMessages(29);
                Message m = main.handler.obtainMessage(29);
                main.handler.sendMessageDelayed(m, 10000l);

                // 启动游戏完成也创建文件监测线程
                if (LBMain.resDirWatcher == null) {
                    LBMain.resDirWatcher = new DirWatcher(VersionManager
                            .getInstance().getSavePathRoot(), "game_res",
                            2,
                            "20000");
                }
                LBMain.resDirWatcher.stopWatching();
                LBMain.resDirWatcher.startWatching();
                if (detail != null) {
                    if (LBMain.jarWatcher == null) {
                        LBMain.jarWatcher = new DirWatcher(VersionManager
                                .getInstance().getSavePathRoot()
                                + "game_res/3rd/jar/", detail.gameLib + ".jar",
                                1, detail.gameId);
                    }
                    LBMain.jarWatcher.stopWatching();
                    LBMain.jarWatcher.startWatching();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Downloads a game component over HTTP, resuming partial files, and reports its progress three
 * ways: broadcasts, a status-bar notification and statistics requests to a server. downloadFile
 * streams into the save path and calls publishProgress, which broadcasts PROGRESS_ACTION and then
 * calls updateNotification; failures go through publishError, which broadcasts ERROR_ACTION.
 * startNextPendingDownload takes one entry from the static pendingMap and either starts the
 * service with downloadIntent or, on a mobile network, only posts a notification. startAlarm and
 * cancelAlarm keep repeating alarms that send GCHK_ACTION intents back to the service.
 * saveDownloadStatus and clearDownloadStatus edit the status lines in userinfo.cfg by writing a
 * .tmp copy and renaming it over the original.
 */
package com.galtenor.open;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StatFs;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.galtenor.open.notification.NotificationBuilder;

/**
 * serviceContext, getSystemService, getSharedPreferences, getString and sendBroadcast are used
 * without being declared here, so they are inherited from BaseService; the Context passed to the
 * constructor is kept separately in context.
 */
public class DownloadComponentService extends BaseService {
    private static final String TAG = "DownloadComponentService";
    /**
     * startAlarm uses these values both as the delay to the first alarm and as the repeat
     * interval; any alarm type other than the two below gets this 10-minute value.
     */
    private static final long GAME_CHK_DUR = 600000;    // 10分钟检测一次
    private static final long GAME_CHK_START = 20000;    // 20秒启动一次检测机制
    private static final long GAME_VERCHK_DUR = 28800000;    // 8小时检测一次版本更新
    /**
     * The progress notification and the mobile-network "update available" notification both post
     * under this id, so each one replaces the other.
     */
    static final int DEFAULT_NOTIFY_ID = 0x63;
    TaskCallback config = null;

    private final int timeoutMillis = 300000;

    /**
     * These values are the alarm types and also the PendingIntent request codes, so each type owns
     * a separate repeating alarm; cancelAlarm hard-codes 5 and so clears only the start alarm.
     */
    public static final int NI_ALARM_START = 5;
    public static final int NI_ALARM_VERCHK = 6;

    /**
     * Action of every service intent built here: alarm ticks, notification button clicks and the
     * download intents from downloadIntent.
     */
    static final String GCHK_ACTION = "com.galtenor.open.action.gameverchk";
    static final String DON = "com.galtenor.open.downloadcomponent.";
    public static final String PROGRESS_ACTION = "com.galtenor.open.action.downloadcomponent.progress";
    public static final String ERROR_ACTION = DON + "error";

    static final String DLSTATUS = "downloadstatus";
    static final String USER_INFO = "userinfo";
    static final String CFG_SUFFIX = ".cfg";
    static final String CONFIG_FOLDER = "game_res/";
    static final String TMP_SUFFIX = ".tmp";
    /**
     * Resolves to "game_res/userinfo.cfg"; it is appended to getSavePath(), and the .tmp variant
     * is made by replacing the suffix.
     */
    static final String CONFIG_INFO = CONFIG_FOLDER + USER_INFO + CFG_SUFFIX;

    /**
     * Holds game ids as keys: startNextPendingDownload drops any pending game whose id is present.
     * The map is also the monitor that serializes the per-chunk broadcasts in downloadFile with
     * publishError.
     */
    static final Map downloadLocks = new HashMap(); //锁
    /**
     * Maps game id to ConfigInfo; it is guarded by its own monitor in startNextPendingDownload,
     * and an entry is removed by its gameId once it has been dispatched.
     */
    static final Map pendingMap = new HashMap(); //待下载map
    //正在下载的id
    static final HashSet downloadingIds = new HashSet();

    /**
     * Set by publishError and by the 100% branch of updateNotification, and cleared by
     * clearNotifyDone; volatile makes a write visible to other threads without locking.
     */
    volatile boolean mNotifyDone;
    Handler handler = new DownloadComponentHandler(this);
    final Runnable timeoutTask = new UpdateCallbackTask(this);

    int mRetryCount = 0;
    /**
     * mView is the custom layout, created once when the layout resource exists. mNote is reused
     * across progress updates and rebuilt only when it is null or progress is 100.
     */
    RemoteViews mView;
    Notification mNote;

    Context context;

    /**
     * Static, so releaseWakeLock can be called without an instance; it is released only while held
     * and then set to null.
     */
    static PowerManager.WakeLock wakeLock = null;

    private static String cachedSavePath = null;


    public DownloadComponentService(TaskCallback config, Context ctx) {
        super(ctx);
        context = ctx;
        this.config = config;
    }

    /**
     * True only after the native library has loaded; it stays false when loading fails.
     */
    static boolean patchLoaded;

    static {
        // Loads once per class load. If this fails, a call to the native upgradeByPatch throws
        // UnsatisfiedLinkError, as the log text warns.
        try {
            System.loadLibrary("applypatch");
            patchLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            Log.w(TAG, "no native patch library, patches fail and full downloads are used");
        }
    }

    /**
     * Tests the bit of value 4 in the flag: a flag of 5 gives true, a flag of 3 gives false.
     */
    static boolean isAutoDownload(int downNet) {
        return (downNet & 4) != 0;
    }

    /**
     * These flags are static, so they are shared by every instance. downloadFile's loop and
     * publishProgress both check cancelled, and downloadFile clears errorOccurred each time it
     * starts.
     */
    static boolean cancelled = false;
    static int downloadState = 1;
    static boolean updatePending = false;
    static boolean errorOccurred = false;
    static int lastNotifyId = -1;
    static boolean autoUpdateEnabled = false;

    int currentProgress = 0;
    Thread patchThread = null;
    /**
     * origApkPath and patchPath feed the size estimate at 99% in updateNotification and are set to
     * null after one use; patchThread is interrupted at 100%.
     */
    int patchProgress = 0;
    String origApkPath = null;
    String patchPath = null;

    /**
     * Rewrites the config from oldFile into newFile after stripping the last extension from its
     * savePath. For example, "/x/3rd/g.apk.tmp" becomes "/x/3rd/g.apk", or "/x/3rd/ready/g.apk"
     * when that game is running and a new version exists. A savePath with no dot makes substring
     * throw, and any exception is only logged.
     */
    static void moveConfigFile(String oldFile, String newFile) {
        try {
            VersionManager vm = VersionManager.getInstance();
            File f = new File(newFile);
            // A missing target gets its parent folders created, and an existing target is deleted,
            // so the write always starts from an empty file.
            if (!f.exists()) {
                f.getParentFile().mkdirs();
            } else {
                f.delete();
            }
            ConfigInfo info = VersionManager.parseLocalConfig(oldFile);
            String savePath = info.savePath;
            savePath = savePath.substring(0, savePath.lastIndexOf('.'));
            info.savePath = savePath;
            if (vm.isGameRunning(info.gameId) && vm.hasNewVersion()) {
                info.savePath = info.savePath.replace("/3rd/", "/3rd/ready/");
            }
            Log.d(TAG, "updateCfgFile dstFile = " + newFile + ",savePath = " + info.savePath);
            VersionManager.writeConfigFile(newFile, info, false);
            // The source is deleted only once the new file exists, so a failed write leaves the
            // old config in place.
            if (f.exists()) {
                File configFile = new File(oldFile);
                configFile.delete();
            }
        } catch (Exception e) {
            Log.e(TAG, "writeToFile Exception");
            e.printStackTrace();
        }
    }

    /**
     * native method
     */
    public native boolean upgradeByPatch(String oldFile, String diffFile, String savePath, String signatureSrc, String signatureDst, int osVersion);

    /**
     * Builds or refreshes the ongoing download notification. downNet 2 shows the resume icon,
     * leaves the progress bar and percentage unchanged, and makes the type button send
     * canceldownloading=false with notificationdownload=1; any other value sends true and 2.
     * Request code 2 is used for the stop button and 1 for the type button, so FLAG_UPDATE_CURRENT
     * on one never overwrites the other.
     */
    final void updateNotification(int progress, int downNet, Intent intent) {
        String packageName = context.getPackageName();
        if (mView == null) {
            int viewId = context.getResources().getIdentifier("lebian_dl_notification", "layout",
                    packageName);
            // When the custom layout is missing, intermediate updates return at once. With
            // progress 50 nothing is posted; only 0, 100 or negative values go on to the plain
            // notification.
            if (viewId == 0 && progress > 0 && progress < 100) {
                return;
            }
            if (viewId > 0) {
                mView = new RemoteViews(packageName,
                        viewId);
                // This stop-button intent is attached only when the view is first created, so its
                // extras stay fixed for the life of mView.
                Intent startService = new Intent(intent);
                startService.putExtra("canceldownloading", true);
                startService.putExtra("notificationdownload", 3);
                PendingIntent pi = PendingIntent
                        .getService(context, 2, startService,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                int btnId = context.getResources().getIdentifier("lebian_note_down_stop",
                        "id", packageName);
                if (btnId > 0) {
                    mView.setOnClickPendingIntent(btnId, pi);
                }
            }
        }

        // This intent is rebuilt on every call so the type button always carries the latest
        // downNet and progress; a negative progress leaves out downloadprogress.
        Intent startService = new Intent(intent);
        startService.putExtra("canceldownloading", downNet != 2);
        startService.putExtra("notificationdownload", (downNet == 2) ? 1 : 2);
        if (progress >= 0) {
            startService.putExtra("downloadprogress", progress);
        }
        PendingIntent pi = PendingIntent
                .getService(context, 1, startService, PendingIntent.FLAG_UPDATE_CURRENT);


        int viewId = context.getResources().getIdentifier("lebian_note_down_type",
                "id", packageName);
        if (viewId > 0 && mView != null) {
            mView.setOnClickPendingIntent(viewId, pi);
        }

        int icon = 0;
        PackageManager pm = null;
        ApplicationInfo appInfo = null;
        String appLabel = null;
        try {
            pm = context.getPackageManager();
            appInfo = pm
                    .getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e4) {
        }
        appLabel = (String) pm.getApplicationLabel(appInfo);

        try {
            icon = appInfo.icon;
        } catch (Exception e3) {
        }
        String notifyTitle = null;
        if (intent != null) {
            notifyTitle = intent.getStringExtra("notifytitle");
        }

        String notifyMsg = null;
        if (intent != null) {
            notifyMsg = intent.getStringExtra("notifymsg");
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationBuilder builder = new NotificationBuilder(context);

        String lable = null;
        // The notifymsg and notifytitle extras override the default status string and the
        // application label whenever they are non-empty.
        if (notifyMsg == null || notifyMsg.length() <= 0) {
            lable = context.getString(context.getResources().getIdentifier(
                    "lebian_dl_status_downloaded", "string", packageName));
        } else {
            lable = notifyMsg;
        }
        String title = null;
        if (notifyTitle != null && notifyTitle.length() > 0) {
            title = notifyTitle;
        } else {
            title = appLabel;
        }

        builder.contentText = lable;
        builder.contentTitle = title;
        builder.setSmallIcon(icon);

        // Between updates only the RemoteViews change on the same Notification; at 100 a fresh one
        // is built from the builder without the custom view.
        if (mNote == null || progress == 100) {
            mNote = builder.build();
        }
        if (mView != null && progress != 100) {
            int imgViewId = context.getResources().getIdentifier("lebian_note_image", "id",
                    packageName);
            if (imgViewId > 0) {
                mView.setImageViewResource(imgViewId, icon);
            }
            int pbId = context.getResources().getIdentifier("lebian_note_download_pb", "id",
                    packageName);
            if (pbId > 0 && downNet != 2 && progress >= 0) {
                mView.setProgressBar(pbId, 100, progress, false);
            }
            int progTv = context.getResources().getIdentifier("lebian_note_down_tv", "id",
                    packageName);
            if (progTv > 0 && downNet != 2 && progress >= 0) {
                mView.setTextViewText(progTv, progress + "%");
            }
            int stopBtnId = context.getResources()
                    .getIdentifier("lebian_note_down_stop", "id", packageName);
            if (stopBtnId > 0) {
                int iconId = context.getResources().getIdentifier(
                        "lebian_download_cancel", "drawable", packageName);
                mView.setImageViewResource(stopBtnId, iconId);
            }
            int typeBtnId = context.getResources().getIdentifier("lebian_note_down_type",
                    "id", packageName);
            int downloadIconId = context.getResources().getIdentifier(
                    downNet == 2 ? "lebian_download_resume" : "lebian_download_pause", "drawable",
                    packageName);
            if (typeBtnId > 0 && downloadIconId > 0) {
                mView.setImageViewResource(typeBtnId, downloadIconId);
            }
            boolean patch = intent.getBooleanExtra("patch", false);
            // At 99% on a patch download the view switches to an extract stage. The size estimate
            // works in whole MB: with a 30 MB original and a 20 MB patch, (30+20)/50+1 = 2, so the
            // speed is 400. The stop and type buttons are hidden, the bar is reset to 0, and
            // DownloadProgressTask runs on a new thread.
            if (progress == 99 && patch) {
                Log.d(TAG, "mOrigApk:" + origApkPath + " mPatchPath:" + patchPath);
                int origSize = 0;
                if (origApkPath != null) {
                    origSize = (int) new File(origApkPath).length() / 1024 / 1024;
                }
                int patchSize = 0;
                if (patchPath != null) {
                    patchSize = (int) new File(patchPath).length() / 1024 / 1024;
                }
                int size = (origSize + patchSize) / 50 + 1;
                int speed = 200 * size;
                Log.d(TAG, "speed:" + speed);
                // The paths are cleared so that a later 99% update does not reuse sizes from this
                // patch.
                origApkPath = null;
                patchPath = null;
                int stopViewId = context.getResources().getIdentifier("lebian_note_down_stop",
                        "id", packageName);
                mView.setInt(stopViewId, "setVisibility", View.INVISIBLE);
                int typeViewId = context.getResources().getIdentifier("lebian_note_down_type",
                        "id", packageName);
                mView.setInt(typeViewId, "setVisibility", View.INVISIBLE);
                int extracting = serviceContext.getResources().getIdentifier(
                        "lebian_dl_status_extract", "string", packageName);
                String tips = serviceContext.getResources().getString(extracting);
                int extractTextId = context.getResources().getIdentifier("lebian_note_down_tv", "id",
                        packageName);
                if (extractTextId > 0 && downNet != 2) {
                    mView.setTextViewText(extractTextId, tips);
                }
                int extractProgressId = context.getResources().getIdentifier("lebian_note_download_pb",
                        "id", packageName);
                if (extractProgressId > 0 && downNet != 2) {
                    mView.setProgressBar(extractProgressId, 100, 0, false);
                }
                patchThread = new Thread(new DownloadProgressTask(DownloadComponentService.this, speed, packageName, nm));
                patchThread.start();
            }
            mNote.contentView = mView;
        }

        // At completion the patch thread field is cleared before the thread is interrupted. Sound,
        // vibration and lights apply only when the intent's flag lacks the 0x4000 bit and
        // GameUtil.isForwardground reports false. The notification is then cancelled rather than
        // posted.
        if (progress == 100) {
            currentProgress = progress;
            mNotifyDone = true;
            Thread toInterrupt = patchThread;
            patchThread = null;
            if (toInterrupt != null) {
                toInterrupt.interrupt();
            }
            int flag = intent != null ? intent.getIntExtra("flag", 0) : 0;
            mNote.flags |= Notification.FLAG_AUTO_CANCEL;
            if ((flag & 0x4000) != 0x4000) {
                boolean running = GameUtil.isForwardground(context);
                if (!running) {
                    mNote.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
                            | Notification.DEFAULT_LIGHTS;
                } else {
                    mNote.defaults = 0;
                }
            }
            nm.cancel(DEFAULT_NOTIFY_ID);
        } else {
            // Any progress below 100 posts a silent ongoing notification that the user cannot
            // swipe away.
            mNote.flags |= Notification.FLAG_ONGOING_EVENT;
            mNote.defaults = 0;
            nm.notify(DEFAULT_NOTIFY_ID, mNote);
        }
    }

    /**
     * PendingIntent matching ignores extras, so this matches the alarm that startAlarm created
     * with request code 5 and the same action and package. The version-check alarm under code 6
     * keeps running.
     */
    final void cancelAlarm() {
        Log.d(TAG, "cancelAlarm 5");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(DownloadComponentService.GCHK_ACTION);
        alarmIntent.setPackage(serviceContext.getPackageName());
        alarmIntent.putExtra("alarmcheck", true);
        PendingIntent pi = PendingIntent.getService(context, 5, alarmIntent, 0);
        am.cancel(pi);
    }

    /**
     * Example: type 6 fires first 8 hours from now and then every 8 hours. FLAG_CANCEL_CURRENT
     * together with am.cancel drops any earlier alarm of the same type before setRepeating;
     * RTC_WAKEUP wakes the device to deliver it.
     */
    final void startAlarm(int type) {
        Log.d(TAG, "startAlarm " + type);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long interval = GAME_CHK_DUR;
        if (type == NI_ALARM_START) {
            interval = GAME_CHK_START;
        } else if (type == NI_ALARM_VERCHK) {
            interval = GAME_VERCHK_DUR;
        }
        Intent alarmIntent = new Intent(DownloadComponentService.GCHK_ACTION);
        alarmIntent.setPackage(serviceContext.getPackageName());
        alarmIntent.putExtra("alarmcheck", true);
        alarmIntent.putExtra("alarmid", type);
        PendingIntent pi = PendingIntent.getService(context, type, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(pi);
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pi);
    }

    /**
     * Returns true only when the active network is connected and is of mobile type; no network, or
     * an exception, gives false.
     */
    final boolean isOnMobileNetwork() {
        boolean mobile = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService("connectivity");
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isConnected()) {
                if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                    mobile = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mobile;
    }

    /**
     * With external storage mounted the path is "<external>/.<package>/". It switches to
     * /data/data/<package>/ only when external free space is under 10485760 bytes and the
     * root-directory partition has over 20971520 bytes free. For example, 5 MB free outside and 30
     * MB inside chooses /data/data. Unmounted storage always gives /data/data.
     */
    private String getSavePath() {
        String path = null;
        String pkgName = serviceContext.getPackageName();
        String sdcardState = Environment.getExternalStorageState();
        if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            File sdDir = Environment.getExternalStorageDirectory();
            path = sdDir.toString() + "/." + pkgName + "/";
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            long sdcardSize = blockSize * availCount;

            if (sdcardSize < 10485760) {
                File sysdataPathDir = Environment.getRootDirectory();
                sf = new StatFs(sysdataPathDir.getPath());
                blockSize = sf.getBlockSize();
                availCount = sf.getAvailableBlocks();
                long systemdataSize = blockSize * availCount;

                if (systemdataSize > 20971520) {
                    path = "/data/data/" + pkgName + "/";
                }
            }
        } else {
            path = "/data/data/" + pkgName + "/";
        }

        return path;
    }



    /**
     * Sends one statistics request synchronously on the caller's thread. The parameters go in the
     * POST URL's query string: action=type and data=the URL-encoded Base64 of a JSON object. Type
     * 2 adds auto, gver, pkg and cpmeta; type 3 adds progress. Any failure is logged and
     * swallowed.
     */
    final void sendStatistics(int type, int value, String md5, boolean auto, Map extras) {

        try {

            VersionManager mgr = VersionManager.getInstance();

            String alter = GameUtil
                    .getSpareDomain(context);
            String uri = null;
            // A non-empty spare domain from GameUtil replaces the built-in default host.
            if (alter != null && alter.length() > 0) {
                uri = "http://" + alter + "/sdkstatistics.php";
            } else {
                uri = "http://alter.example/sdkstatistics.php";
            }

            // construct uri
            StringBuilder sb = new StringBuilder(uri);

            sb.append("?action=" + type);

            // construct json
            JSONObject json = new JSONObject();
            json.put("chid", GameUtil.getInstance().getApkMainCh());
            json.put("md5", md5);
            String uid = mgr.getUid();
            if (uid != null) {
                json.put("uid", uid);
            }
            if (type == 2) {
                json.put("auto", auto);
                json.put("gver", value);
                if (extras != null) {
                    json.put("pkg", extras.get("pkg"));
                    json.put("cpmeta", extras.get("cpmeta"));
                }
            }
            if (type == 3) {
                json.put("progress", value);
            }

            // Base64.DEFAULT output can contain '+', '/', '=' and line breaks, and URL encoding
            // escapes all of these for the query string.
            sb.append("&data=" + URLEncoder.encode(Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT), "UTF-8"));

            HttpPost httpPost = new HttpPost(sb.toString());
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String result = EntityUtils.toString(response.getEntity());
                Log.d(TAG, "notifyDlResult result:" + result + ", response = " + response); // 服务器返回的数据
            } else {
                Log.d(TAG, "notifyDlResult error getStatusCode:" + response.getStatusLine().getStatusCode());
            }
        } catch (Exception e) {
            Log.d(TAG, "notifyDlResult HttpPost Exception:");
            e.printStackTrace();
        }
    }

    final void reportStatus(int type, int value, String md5, boolean auto) {
        sendStatistics(type, value, md5, auto, null);
    }

    static void reportDownloadResult(DownloadComponentService service, int gameVersion, String md5, boolean auto,
            Map extras) {
        service.sendStatistics(2, gameVersion, md5, auto, extras);
    }

    static void startDownloadThread(DownloadComponentService service, ConfigInfo info) {
        new NextChapterThread(service, info).start();
    }

    /**
     * When the file already exists it asks for bytes from its current length onward; a 206 reply
     * continues the download. Any other code opens a plain connection to compare lengths. Equal
     * lengths mean the file is already complete, so it reports 95 and returns. Otherwise it
     * deletes the partial file unless the code was 502, 503 or 504, publishes an error and throws.
     */
    static void downloadFile(DownloadComponentService service, String downloadUrl, String savePath, String gameId,
            String version, String level, boolean auto, String pkg, String md5, int downNet, Intent intent)
            throws Exception {
        errorOccurred = false;
        byte[] buffer = new byte[1024];
        File file = new File(savePath);
        URL url = new URL(downloadUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(60000);
        conn.setReadTimeout(60000);
        conn.setRequestProperty("Accept-Encoding", "identity");
        int downloaded;
        if (file.exists()) {
            downloaded = (int) file.length();
            conn.setRequestProperty("Range", "bytes=" + downloaded + "-");
            int responseCode = conn.getResponseCode();
            if (responseCode != 206) {
                conn.disconnect();
                HttpURLConnection fullConn = (HttpURLConnection) url.openConnection();
                fullConn.setConnectTimeout(60000);
                fullConn.setReadTimeout(60000);
                fullConn.setRequestProperty("Accept-Encoding", "identity");
                // the local file is already complete
                if (downloaded == fullConn.getContentLength()) {
                    service.publishProgress(gameId, 95, version, level, pkg, downNet, intent);
                    fullConn.disconnect();
                    return;
                }
                // keep the partial file on gateway errors so the download can resume later
                if (responseCode != 504 && responseCode != 503 && responseCode != 502) {
                    file.delete();
                }
                int errorId = service.serviceContext.getResources()
                        .getIdentifier("lebian_Download_Error", "string", service.serviceContext.getPackageName());
                service.publishError(gameId, service.serviceContext.getResources().getString(errorId));
                throw new RuntimeException("Download failed, retCode=" + responseCode + ", " + downloaded
                        + ", total=" + fullConn.getContentLength());
            }
        } else {
            file.getParentFile().mkdirs();
            downloaded = 0;
        }
        // A 206 reply's length counts only the remaining bytes, so the bytes already on disk are
        // added back: 400 on disk plus 600 remaining gives a total of 1000.
        int total = conn.getContentLength() + downloaded;
        BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        try {
            out.seek(downloaded);
            // The startDownload preference and the type-1 statistic are sent only for a fresh
            // start, never on resume. MODE_MULTI_PROCESS is used from Honeycomb onward so other
            // processes read the current value.
            if (downloaded == 0) {
                service.getSharedPreferences("excl_lb_gameInfo", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit()
                        .putBoolean("startDownload", true).commit();
                service.reportStatus(1, 0, md5, auto);
            }
            int lastProgress = 0;
            while (true) {
                int read = in.read(buffer);
                if (read == -1) {
                    break;
                }
                downloaded += read;
                out.write(buffer, 0, read);
                // The cancel check comes after the chunk is written, so the bytes stay on disk for
                // a later resume; breaking out returns normally, without an error.
                if (cancelled) {
                    Log.d(TAG, "downloadFile canceled gameId " + gameId);
                    break;
                }
                // the download itself counts for 90% of the overall progress
                int progress = (int) ((float) downloaded / total * 100.0F * 0.9F);
                if (progress != lastProgress) {
                    // Checking the highest threshold first means a single jump across several
                    // thresholds reports only the highest: going from 15 to 45 sends 40 and skips
                    // 20.
                    if (lastProgress < 80 && progress >= 80) {
                        service.reportStatus(3, 80, md5, auto);
                    } else if (lastProgress < 60 && progress >= 60) {
                        service.reportStatus(3, 60, md5, auto);
                    } else if (lastProgress < 40 && progress >= 40) {
                        service.reportStatus(3, 40, md5, auto);
                    } else if (lastProgress < 20 && progress >= 20) {
                        service.reportStatus(3, 20, md5, auto);
                    }
                    service.publishProgress(gameId, progress, version, level, pkg, downNet, intent);
                } else {
                    progress = lastProgress;
                }
                // A byte-count broadcast is sent after every read of up to 1024 bytes, whether or
                // not the percentage changed.
                synchronized (downloadLocks) {
                    Intent downloadedIntent = new Intent(
                            service.serviceContext.getPackageName() + ".action.downloadcomponent.downloaded");
                    downloadedIntent.putExtra("gameid", gameId);
                    downloadedIntent.putExtra("downloaded", downloaded);
                    service.sendBroadcast(downloadedIntent);
                    lastProgress = progress;
                }
            }
        } finally {
            conn.disconnect();
            in.close();
            out.close();
        }
    }

    static void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Like the other reset helpers below, this returns the value it has just stored, so the call
     * can be used as an expression.
     */
    static boolean resetCancelled() {
        cancelled = false;
        return false;
    }

    /**
     * Walks pendingMap under its lock and removes entries that cannot start now: those on a mobile
     * network without the auto-download bit, those with less free space than info.size, and those
     * whose id is in downloadLocks. The assignments leave next as the first entry that survives;
     * later survivors stay in the map for another call. With no survivor, the start alarm is
     * cancelled.
     */
    static void startNextPendingDownload(DownloadComponentService service) {
        ApplicationInfo appInfo = null;
        Log.d(TAG, "pendingMap.size=" + pendingMap.size());
        synchronized (pendingMap) {
            VersionManager.getInstance();
            boolean mobile = service.isOnMobileNetwork();
            Iterator iterator = pendingMap.entrySet().iterator();
            ConfigInfo next = null;
            while (iterator.hasNext()) {
                ConfigInfo info = (ConfigInfo) ((Map.Entry) iterator.next()).getValue();
                // on a mobile network only entries allowing auto download stay pending
                if (mobile && !isAutoDownload(info.flag)) {
                    iterator.remove();
                    continue;
                }
                File parentFile = new File(info.savePath).getParentFile();
                parentFile.mkdirs();
                if (GameUtil.getFreeSpace(parentFile) < info.size) {
                    Log.d(TAG, "left=" + GameUtil.getFreeSpace(parentFile) + ", value.size=" + info.size);
                    iterator.remove();
                    continue;
                }
                synchronized (downloadLocks) {
                    if (downloadLocks.containsKey(info.gameId)) {
                        iterator.remove();
                        continue;
                    }
                }
                if (next != null) {
                    info = next;
                }
                next = info;
            }
            if (next != null) {
                // savePath must contain "jar/": "/sd/.pkg/jar/g.jar" with gameLib "g" gives
                // "/sd/.pkg/downloading/g.cfg". Without it, indexOf returns -1 and substring
                // throws.
                String cfgPath = next.savePath.substring(0, next.savePath.indexOf("jar/")) + "downloading/"
                        + next.gameLib + ".cfg";
                if (!new File(cfgPath).exists()) {
                    VersionManager.writeConfigFile(cfgPath, next, true);
                }
                Intent intent = downloadIntent(service.serviceContext, next);
                if (mobile) {
                    // on a mobile network only notify, the user starts the download
                    intent.putExtra("notificationdownload", 0);
                    // This notification uses DEFAULT_NOTIFY_ID, so it replaces any progress
                    // notification. Tapping it delivers the download intent with
                    // notificationdownload set to 0, and the start alarm is cancelled once the
                    // user has been told.
                    NotificationManager nm = (NotificationManager) service.getSystemService("notification");
                    NotificationBuilder builder = new NotificationBuilder(service.context);
                    String packageName = service.serviceContext.getPackageName();
                    PackageManager pm = service.serviceContext.getPackageManager();
                    try {
                        appInfo = pm.getApplicationInfo(packageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    String appLabel = (String) pm.getApplicationLabel(appInfo);
                    int icon = 0;
                    try {
                        icon = service.serviceContext.getPackageManager().getApplicationInfo(packageName, 0).icon;
                    } catch (Exception e) {
                    }
                    PendingIntent pi = PendingIntent.getService(service.context, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    String lable = service.getString(service.serviceContext.getResources()
                            .getIdentifier("lebian_update_available", "string", packageName));
                    builder.contentIntent = pi;
                    builder.contentText = lable;
                    builder.contentTitle = appLabel;
                    builder.setSmallIcon(icon);
                    Notification notification = builder.build();
                    notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
                            | Notification.DEFAULT_LIGHTS;
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    nm.notify(DEFAULT_NOTIFY_ID, notification);
                    service.cancelAlarm();
                } else {
                    Log.d(TAG, "start an autodownload " + next.gameId + ", dmd5=" + next.diffMd5);
                    service.serviceContext.startService(intent);
                }
                // The chosen entry is removed only after dispatch, so the next call moves on to
                // the next surviving entry.
                pendingMap.remove(next.gameId);
            } else {
                service.cancelAlarm();
            }
        }
    }

    /** The gameverchk intent that downloads the component. */
    public static Intent downloadIntent(Context context, ConfigInfo info) {
        // The extra names match what updateNotification reads (patch, flag, notifytitle,
        // notifymsg). The title and message are added only when non-null, so otherwise
        // updateNotification falls back to the app label and the default status text.
        Intent intent = new Intent(GCHK_ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("gameid", info.gameId);
        intent.putExtra("version", info.version);
        intent.putExtra("level", info.level);
        intent.putExtra("forceUpdate", info.forceUpdate);
        intent.putExtra("gamename", info.gameName);
        intent.putExtra("gamelib", info.gameLib);
        intent.putExtra("urlpath", info.url);
        intent.putExtra("savePath", info.savePath);
        intent.putExtra("patch", info.patch);
        intent.putExtra("omd5", info.oldMd5);
        intent.putExtra("nmd5", info.newMd5);
        intent.putExtra("dmd5", info.diffMd5);
        intent.putExtra("autodl", info.autoDownload);
        intent.putExtra("flag", info.flag);
        if (info.notifyTitle != null) {
            intent.putExtra("notifytitle", info.notifyTitle);
        }
        if (info.notifyMsg != null) {
            intent.putExtra("notifymsg", info.notifyMsg);
        }
        return intent;
    }

    static void startVersionCheckAlarm(DownloadComponentService service) {
        service.startAlarm(NI_ALARM_VERCHK);
    }

    /**
     * Mode 0 is MODE_PRIVATE; this returns -1 when NextTimeOpen has never been stored.
     */
    static long getNextTimeOpen(DownloadComponentService service) {
        return service.getSharedPreferences("excl_lb_soUpdate", 0).getLong("NextTimeOpen", -1L);
    }

    static int resetRetryCount(DownloadComponentService service) {
        service.mRetryCount = 0;
        return 0;
    }

    static boolean clearError() {
        errorOccurred = false;
        return false;
    }

    static boolean clearUpdatePending() {
        updatePending = false;
        return false;
    }

    static boolean clearNotifyDone(DownloadComponentService service) {
        service.mNotifyDone = false;
        return false;
    }

    static int resetCurrentProgress(DownloadComponentService service) {
        service.currentProgress = 0;
        return 0;
    }

    /**
     * Holding the downloadLocks monitor keeps this broadcast and the flag changes from
     * interleaving with downloadFile's per-chunk broadcasts. Note that the action parameter
     * carries the error text.
     */
    final void publishError(String gameId, String action) {
        synchronized (downloadLocks) {
            Log.d(TAG, "publishError gameId:" + gameId + ", error=" + action);
            Intent pi = new Intent(DownloadComponentService.ERROR_ACTION);
            pi.setPackage(serviceContext.getPackageName());
            pi.putExtra("gameid", gameId);
            pi.putExtra("error", action);
            sendBroadcast(pi);
            errorOccurred = true;
            mNotifyDone = true;
        }
    }

    /**
     * At 100 it removes startDownload and sets downloadFinish in two separate commits. The
     * progress broadcast is always sent. The notification is refreshed only when downNet is 0 or
     * more and the download was not cancelled, so a negative downNet gives a broadcast only.
     */
    final void publishProgress(String gameId, int progress,
                               String version, String level,
                               String pkg, int downNet, Intent intent) {
        Log.d(TAG, "publishProgress progress:" + progress + " gameId:" + gameId
                + " version:" + version +
                " level:" + level + " pkg:" + pkg + " nt:" + downNet);

        if (progress == 100) {
            int mode = (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
            SharedPreferences sp = getSharedPreferences("excl_lb_gameInfo", mode);
            SharedPreferences.Editor e = sp.edit();
            e.remove("startDownload");
            e.commit();
            mode = (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
            sp = getSharedPreferences("excl_lb_gameInfo", mode);
            e = sp.edit();
            e.putBoolean("downloadFinish", true);
            e.commit();
        }
        Intent pi = new Intent(DownloadComponentService.PROGRESS_ACTION);
        pi.setPackage(serviceContext.getPackageName());
        pi.putExtra("gameid", gameId);
        pi.putExtra("progress", progress);
        pi.putExtra("version", version);
        pi.putExtra("level", level);
        pi.putExtra("pkg", pkg);
        sendBroadcast(pi);

        if (downNet >= 0) {
            if (!cancelled) {
                updateNotification(progress, downNet, intent);
            }
        }
    }

    /**
     * Removes every "<info downloadstatus=...>" element together with the single character after
     * its '>', which is the newline that saveDownloadStatus writes. For example,
     * "<userinfo>\n<info downloadstatus=\"2\"/>\n</userinfo>" keeps only its outer lines. A
     * missing file returns at once, and every exception is swallowed.
     */
    final void clearDownloadStatus() {
        FileInputStream fis = null;
        String orig = getSavePath() + CONFIG_INFO;
        File f = new File(orig);
        Log.d(TAG, "clearDownloadStatus");
        try {
            if (!f.exists()) {
                return;
            }

            String dst = orig.replace(CFG_SUFFIX, TMP_SUFFIX);
            File dstFile = new File(dst);
            StringBuilder sb = new StringBuilder();
            if (dstFile.exists()) {
                dstFile.delete();
                dstFile.createNewFile();
            } else {
                dstFile.createNewFile();
            }
            fis = new FileInputStream(f);
            byte[] buffer = new byte[1024];
            int len;
            try {
                while ((len = fis.read(buffer)) > 0) {
                    sb.append(new String(buffer, 0, len, "UTF-8"));
                }
            } finally {
                fis.close();
            }
            int beg = sb.indexOf("<info " + DLSTATUS + "=");
            while (beg >= 0) {
                int end = sb.indexOf(">", beg+1);
                // info节点+１换行
                sb.delete(beg, end+1+1);
                // Text after the removed element has shifted down to beg, so the search resumes
                // there and does not skip adjacent elements.
                beg = sb.indexOf("<info " + DLSTATUS + "=", beg);
            }
            OutputStream dstStream = null;
            try {
                dstStream = new FileOutputStream(dstFile);
                String info = sb.toString();
                // Opening the FileOutputStream just above truncated the file to empty, so this
                // write starts from offset 0 with no leftover bytes.
                RandomAccessFile wt = new RandomAccessFile(dstFile, "rw");
                wt.write(info.getBytes());
                wt.close();
            } finally {
                dstStream.close();
            }
            // The rename puts the filtered copy in place of the original.
            dstFile.renameTo(f);
        }  catch (Exception e) {
        }
    }

    /**
     * Inserts a new "<info downloadstatus=\"N\"/>" line before the last "</userinfo>", or appends
     * it when that tag is missing or at index 0. A missing file gets only this line. Existing
     * status lines are left in place, because only clearDownloadStatus removes them. If the
     * game_res folder is missing, createNewFile throws and the catch drops the update.
     */
    final void saveDownloadStatus(int status) {
        FileInputStream fis = null;
        String orig = getSavePath() + CONFIG_INFO;

        Log.d(TAG, "saveDownloadStatus status = " + status);
        try {
            File f = new File(orig);
            String dst = orig.replace(CFG_SUFFIX, TMP_SUFFIX);
            File dstFile = new File(dst);
            StringBuilder sb = new StringBuilder();
            if (dstFile.exists()) {
                dstFile.delete();
                dstFile.createNewFile();
            } else {
                dstFile.createNewFile();
            }
            if (!f.exists()) {
                sb.append("<info " + DLSTATUS + "=\"" + status + "\"/>\n");
            } else {
                fis = new FileInputStream(f);
                byte[] buffer = new byte[1024];
                int len;
                try {
                    while ((len = fis.read(buffer)) > 0) {
                        sb.append(new String(buffer, 0, len, "UTF-8"));
                    }
                } finally {
                    fis.close();
                }
                String s = sb.toString();
                int beg = s.lastIndexOf("</userinfo>");
                if (beg > 0) {
                    // Example: status 3 turns "<userinfo>a</userinfo>" into "<userinfo>a<info
                    // downloadstatus=\"3\"/>\n</userinfo>".
                    sb.insert(beg, "<info " + DLSTATUS + "=\"" + status + "\"/>\n");
                } else {
                    sb.append("<info " + DLSTATUS + "=\"" + status + "\"/>\n");
                }
            }
            OutputStream dstStream = null;
            try {
                dstStream = new FileOutputStream(dstFile);
                String cfgInfo = sb.toString();
                RandomAccessFile wt = new RandomAccessFile(dstFile, "rw");
                wt.write(cfgInfo.getBytes());
                wt.close();
            } finally {
                dstStream.close();
            }
            dstFile.renameTo(f);
        }  catch (Exception e) {
        }
    }
}

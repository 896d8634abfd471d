/*
 * Runs the app's background work on a private HandlerThread. Start commands are mapped from their
 * action string to message codes and posted to BGServiceHandler, while delayed messages are
 * scheduled by code. A static busy tracker combines two things: a counter, raised by onStart and
 * lowered by onFinish, and a set of keys for pending messages. Whenever the service stops being
 * busy, a version-check alarm is queued after 5 s and a time-check alarm after 10 s. onCreate must
 * run before any start command, since it builds the handler, the download helpers and the
 * singletons' context that later calls use.
 */
package com.galtenor.open;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.galtenor.kxqp.sdk.GameSdk;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

public class BGService extends Service implements TaskCallback {

    private static final String TAG = "BGService";

    public static final int MSG_GAME_VER_CHK = 1;
    public static final int MSG_APK_VER_CHK = 2;
    public static final int MSG_ALARM_CHK_TM = 3;
    public static final int MSG_ALARM_CHK_VER = 4;
    public static final int MSG_DOMAIN_CHK = 5;
    public static final int MSG_NEW_VERSION = 6;
    public static final int MSG_ALARM_BACKUP = 7;

    private int retryCount = 0;
    boolean checkingDomain = false;

    Context appContext;

    /**
     * Holds a copy of the last "fw" start intent of type 0. It is static, so it outlives this
     * service instance.
     */
    static Intent pendingIntent;

    private IBinder binder;

    private Looper looper;

    private BGServiceHandler messageHandler;

    public static int sdkState = 1;
    static boolean initialized = false;
    Handler mainHandler;

    DownloadRegistry updateManager;
    DownloadComponentService downloadService;
    private GameSdk gameSdk;
    private ConnectionReceiver connectionReceiver;

    ConnectivityManager connectivityManager;

    Timer timer;
    static boolean timerStopped;
    private static int busyCount = 0;
    /**
     * Each key is the owner's class name followed by the message code, e.g. BGService with 7 gives
     * "com.galtenor.open.BGService7". Being a set, repeated adds of one key count once.
     */
    private static Set busyMessages = new HashSet();

    /**
     * Posts code msg after delay ms. Removing any queued message with that code first means at
     * most one is pending, so rescheduling restarts the wait instead of queuing a second copy.
     * arg2 = 1 marks a scheduled message, against 0 for a dispatched one.
     */
    private void scheduleMessage(int msg, int delay) {
        Log.i(TAG, "scheduleImplMsg " + "nMsg=" + msg
                + ", time = " + delay);
        // the alarm messages themselves do not keep the service busy
        if (msg != MSG_ALARM_CHK_TM && msg != MSG_ALARM_CHK_VER) {
            addBusyMessage(this, msg);
        }
        messageHandler.removeMessages(msg);
        Message message = messageHandler.obtainMessage(msg);
        message.arg2 = 1;
        messageHandler.sendMessageDelayed(message, delay);
    }

    /**
     * Posts an immediate message carrying the start intent, with startId in arg1. It raises
     * busyCount first, and the count stays raised until onFinish is called.
     */
    private void dispatchMessage(int msg, int startId, Intent intent) {
        onStart(this);
        Log.d(TAG, "handleMsg msg=" + msg);
        Message message = messageHandler.obtainMessage(msg, intent);
        message.arg1 = startId;
        message.arg2 = 0;
        messageHandler.sendMessage(message);
    }

    /**
     * Static, so any caller can ask whether counted work or keyed messages are still outstanding.
     */
    public static boolean isBusy() {
        return busyCount > 0 || !busyMessages.isEmpty();
    }

    private synchronized void addBusyMessage(Object obj, int msg) {
        String str = obj.getClass().getName() + String.valueOf(msg);
        busyMessages.add(str);
        // The logged figure is the counter plus the set size, not either one alone.
        Log.d(TAG, "add msg=" + str + ", busyCount=" + (busyCount + busyMessages.size()));
    }

    @Override
    public final synchronized void onStart(Object obj) {
        busyCount++;
        Log.d(TAG, "add o=" + obj.getClass().getName() + ", busyCount=" + (busyCount + busyMessages.size()));
    }

    @Override
    public final synchronized void onProgress(Object obj, int msg) {
        String str = obj.getClass().getName() + String.valueOf(msg);
        // Only a key that was present triggers the idle check, so an unknown or repeated progress
        // call changes nothing.
        if (busyMessages.contains(str)) {
            busyMessages.remove(str);
            Log.d(TAG, "remove msg=" + str + ", busyCount=" + (busyCount + busyMessages.size()));
            if (!isBusy()) {
                scheduleMessage(MSG_ALARM_CHK_VER, 5000);
                scheduleMessage(MSG_ALARM_CHK_TM, 10000);
            }
        }
    }

    @Override
    public final synchronized void onFinish(Object paramObject) {
        busyCount--;
        Log.d(TAG, "remove o=" + paramObject.getClass().getName() + ", busyCount=" + (busyCount + busyMessages.size()));
        // Reaching idle restarts both alarms. Because scheduleMessage drops pending copies,
        // repeated idle moments push the alarms later rather than stacking them.
        if (!isBusy()) {
            scheduleMessage(MSG_ALARM_CHK_VER, 5000);
            scheduleMessage(MSG_ALARM_CHK_TM, 10000);
        }
    }

    public BGService() {
        binder = new BGServiceEmptyTask(this);
        // Handler() binds to the looper of the constructing thread, which for a service is the
        // main thread, unlike messageHandler.
        mainHandler = new Handler();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {

        Log.e(TAG, "onCreate###");

        connectivityManager =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // Messages are handled on this background thread, so the checks they trigger do not block
        // the main thread.
        HandlerThread thread = new HandlerThread("BGService");
        thread.start();

        looper = thread.getLooper();

        messageHandler = new BGServiceHandler(this, looper);
        appContext = getApplicationContext();
        VersionManager.getInstance().setContext(appContext);
        GameUtil.getInstance().setContext(appContext);

        updateManager = new DownloadRegistry(this, appContext);
        downloadService = new DownloadComponentService(this, appContext);

        gameSdk = GameSdk.getInstance();
        gameSdk.sdkInit(getApplicationContext());

        VersionManager.getInstance().clearConveyingFlag();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy###");

        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
            connectionReceiver = null;
        }

        // Quitting the looper ends the background thread, and messages still queued, including
        // scheduled alarms, are dropped.
        looper.quit();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**
     * Runs the spare-domain query on its own thread. That thread brackets the query with onStart
     * and onFinish, so the service counts as busy meanwhile.
     */
    void checkDomain() {
        (new DomainCheckThread(this)).start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Counts this call as busy. Each path below ends in onFinish, so the count returns to its
        // earlier level once dispatched work has added its own.
        onStart(this);
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            String pkgName = appContext.getPackageName();
            Log.d(TAG, "onStartCommand action=" + action);
            // Any start with an action first broadcasts the package's bindreq action, which
            // BindRequestReceiver turns into LBMain.bindBG.
            sendBroadcast(new Intent(pkgName + ".action.bindreq"));

            if (intent.getAction().equals("com.galtenor.open.action.gameverchk")) {
                dispatchMessage(MSG_GAME_VER_CHK, startId, intent);

            } else if (intent.getAction().equals("com.galtenor.open.action.apkverchk")) {
                dispatchMessage(MSG_APK_VER_CHK, startId, intent);

            } else if (intent.getAction().equals("com.galtenor.open.action.dmchk")) {
                dispatchMessage(MSG_DOMAIN_CHK, startId, intent);

            } else if (intent.getAction().equals("com.galtenor.open.action.fw")) {
                    // A missing type extra reads as 0, and types other than 0 and 1 are ignored.
                    int msgType = intent.getIntExtra("type", 0);
                    Log.d(TAG, "ACT_NEW_VERSION type=" + msgType);
                    if (msgType  == 0) {
                        dispatchMessage(MSG_NEW_VERSION, startId, intent);
                        pendingIntent = new Intent(intent);

                    } else if (msgType == 1) {
                        // MODE_MULTI_PROCESS is used only from API 11 up, so that other processes
                        // reading this file see the removal. commit writes synchronously.
                        SharedPreferences sp = getSharedPreferences(
                                "excl_lb_gameInfo",
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS: Context.MODE_PRIVATE);
                        sp.edit().remove("runningGameId").commit();
                        VersionManager instance = VersionManager.getInstance();
                        instance.conveyReadyGame("20000");

                        String newVersionPath = instance.getNewVersionPath();
                        Log.d(TAG, "after convey newPath=" + newVersionPath);
                        // Cleanup and backup run only when conveying left a new-version path; a
                        // null path skips all three steps.
                        if (newVersionPath != null) {
                            GameUtil.getInstance().handleProviders(true);
                            GameUtil.getInstance().killThirdProcesses();
                            // Unlike the alarms, MSG_ALARM_BACKUP is added to the busy set, so the
                            // service stays busy until onProgress removes its key.
                            scheduleMessage(MSG_ALARM_BACKUP, 1000);
                        }
                    }
            }
            onFinish(this);
        } else {
            onFinish(this);
        }
        // START_STICKY lets the system restart the service after it is killed, usually with a null
        // intent, which the else branch above only counts and finishes.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}

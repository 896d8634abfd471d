package com.galtenor.open;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.valnerel.launcher3.LauncherTest.waitFor;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Process;
import android.view.View;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valnerel.launcher3.Launcher;
import com.valnerel.launcher3.LauncherTest;
import com.valnerel.launcher3.R;
import com.valnerel.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BGServiceTest {
    private static final File GAME = new File("stubs/data/downloads/game.jar");
    private Application mApp;
    private StubServer mServer;
    private ServiceController<BGService> mController;
    private BGService mService;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        newProcess();
        mServer = StubServer.start();
        mController = Robolectric.buildService(BGService.class).create();
        mService = mController.get();
    }

    /** Forgets the SDK's static state, as a new process starts without it. */
    static void newProcess() throws Exception {
        java.lang.reflect.Field busy = BGService.class.getDeclaredField("busyCount");
        busy.setAccessible(true);
        busy.set(null, 0);
        java.lang.reflect.Field instance = VersionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        GameUtil.instance = null;
        java.lang.reflect.Field bound = LBMain.class.getDeclaredField("mDownloadSrvConn");
        bound.setAccessible(true);
        bound.set(null, null);
        BGService.pendingIntent = null;
        BGService.initialized = false;
        LBMain.resDirWatcher = null;
        LBMain.jarWatcher = null;
        DownloadComponentService.downloadLocks.clear();
        DownloadComponentService.pendingMap.clear();
        DownloadComponentService.lastNotifyId = -1;
    }

    @After
    public void tearDown() {
        mServer.stop();
        mController.destroy();
    }


    private void start(Intent intent) {
        mService.onStartCommand(intent.setPackage(mApp.getPackageName()), 0, 1);
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> sent = new ArrayList<Intent>();
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    private static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    private String gameDir() {
        return Environment.getExternalStorageDirectory() + "/." + mApp.getPackageName() + "/game_res/3rd/";
    }

    @Test
    public void anUpdateCheckDownloadsTheNewerComponentIntoPlaceAndLeavesACurrentOneAlone() throws Exception {
        start(new Intent("com.galtenor.open.action.gameverchk"));
        waitFor(() -> shadowOf(mApp).peekNextStartedService() != null);
        Intent download = shadowOf(mApp).getNextStartedService();
        assertEquals("20000", download.getStringExtra("gameid"));
        start(download);
        File jar = new File(gameDir() + "jar/main.jar");
        waitFor(() -> jar.exists() && new File(gameDir() + "config/main.cfg").exists() && !BGService.isBusy());
        assertArrayEquals(Files.readAllBytes(GAME.toPath()), Files.readAllBytes(jar.toPath()));
        assertEquals("3", VersionManager.parseLocalConfig(gameDir() + "config/main.cfg").version);
        assertTrue(broadcasts(DownloadComponentService.PROGRESS_ACTION).size() > 1);

        View note = mService.downloadService.mView.apply(mApp, null);
        note.findViewById(R.id.lebian_note_down_stop).performClick();
        Intent cancel = shadowOf(mApp).getNextStartedService();
        assertTrue(cancel.getBooleanExtra("canceldownloading", false));
        assertEquals(3, cancel.getIntExtra("notificationdownload", -1));

        start(new Intent("com.galtenor.open.action.gameverchk"));
        waitFor(() -> !BGService.isBusy());
        Thread.sleep(200);
        assertEquals(null, shadowOf(mApp).peekNextStartedService());
    }

    @Test
    public void aDamagedDownloadIsRefusedAndABrokenOneResumes() throws Exception {
        byte[] game = Files.readAllBytes(GAME.toPath());
        List<String> ranges = new ArrayList<String>();
        HttpServer files = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        files.createContext("/", (HttpExchange exchange) -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            exchange.sendResponseHeaders(range == null ? 200 : 206, game.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(game, from, game.length - from);
            }
        });
        files.start();
        try {
            Intent damaged = new Intent("com.galtenor.open.action.gameverchk").putExtra("gameid", "30001")
                    .putExtra("gamelib", "side").putExtra("version", "1").putExtra("autodl", true)
                    .putExtra("urlpath", "http://localhost:" + files.getAddress().getPort() + "/side.jar")
                    .putExtra("savePath", gameDir() + "jar/side.jar.tmp").putExtra("dmd5", md5(new byte[1]));
            start(damaged);
            waitFor(() -> broadcasts(DownloadComponentService.ERROR_ACTION).size() == 1 && !BGService.isBusy());
            assertEquals(mApp.getString(R.string.lebian_MD5_mismatch),
                    broadcasts(DownloadComponentService.ERROR_ACTION).get(0).getStringExtra("error"));
            assertFalse(new File(gameDir() + "jar/side.jar.tmp").exists());

            File part = new File(gameDir() + "jar/side.jar.tmp");
            Files.write(part.toPath(), java.util.Arrays.copyOf(game, 500));
            start(new Intent(damaged).putExtra("dmd5", md5(game)));
            waitFor(() -> new File(gameDir() + "jar/side.jar").exists() && !BGService.isBusy());
            assertEquals("bytes=500-", ranges.get(ranges.size() - 1));
            assertArrayEquals(game, Files.readAllBytes(new File(gameDir() + "jar/side.jar").toPath()));
        } finally {
            files.stop(0);
        }
    }

    @Test
    public void aHostApkUpdateDownloadsWithProgressAndIsReadyToInstall() throws Exception {
        byte[] apk = Files.readAllBytes(new File("stubs/data/downloads/weather2345.apk").toPath());
        String dir = Environment.getExternalStorageDirectory() + "/apk";
        start(new Intent("com.galtenor.open.action.apkverchk").putExtra("filename", "2.apk").putExtra("filepath", dir)
                .putExtra("urlpath", "http://download.weather-apps.example/dap/i/j?name=weather2345&")
                .putExtra("md5", md5(apk)).putExtra("type", "apk").putExtra("version", "2"));
        waitFor(() -> broadcasts("com.galtenor.open.download.finished").size() == 1);
        assertEquals(100, broadcasts("com.galtenor.open.download.progress").get(
                broadcasts("com.galtenor.open.download.progress").size() - 1).getIntExtra("progress", 0));
        Intent finished = broadcasts("com.galtenor.open.download.finished").get(0);
        assertArrayEquals(apk, Files.readAllBytes(new File(finished.getStringExtra("filepath")).toPath()));
        assertEquals("finished", mApp.getSharedPreferences("excl_lb_kxqp", 0).getString("apkDownloadStatus", null));
    }

    @Test
    public void theSpareDomainIsKeptAndTheStatisticsGoThere() throws Exception {
        start(new Intent("com.galtenor.open.action.dmchk"));
        waitFor(() -> "games.alter.example".equals(GameUtil.getSpareDomain(mApp)));

        mServer.stop();
        List<String> hosts = new ArrayList<String>();
        HttpServer statistics = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        statistics.createContext("/sdkstatistics.php", (HttpExchange exchange) -> {
            hosts.add(exchange.getRequestHeaders().getFirst("Host"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        statistics.start();
        try {
            mService.downloadService.reportStatus(1, 0, md5(new byte[1]), false);
            assertEquals(List.of("games.alter.example"), hosts);
        } finally {
            statistics.stop(0);
            mServer = StubServer.start();
        }
    }

    @Test
    public void clearingTheDownloadStatusRemovesEveryStatusNode() throws Exception {
        File cfg = new File(Environment.getExternalStorageDirectory(), "." + mApp.getPackageName()
                + "/game_res/userinfo.cfg");
        cfg.getParentFile().mkdirs();
        mService.downloadService.saveDownloadStatus(1);
        mService.downloadService.saveDownloadStatus(2);
        mService.downloadService.clearDownloadStatus();
        assertTrue(cfg.exists());
        assertFalse(new String(Files.readAllBytes(cfg.toPath()), "UTF-8").contains("downloadstatus"));
    }

    @Test
    public void theServiceStopsItselfWhenIdle() throws Exception {
        start(new Intent("com.galtenor.open.action.dmchk"));
        waitFor(() -> !BGService.isBusy());
        assertFalse(shadowOf(mService).isStoppedBySelf());
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        waitFor(() -> shadowOf(mService).isStoppedBySelf() && ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void tappingDownloadedTapToPlayLeavesTheLauncherThatHomeOpensItsProviders() throws Exception {
        LauncherTest.installApp("com.app0");
        start(new Intent("com.galtenor.open.action.gameverchk"));
        waitFor(() -> shadowOf(mApp).peekNextStartedService() != null);
        start(shadowOf(mApp).getNextStartedService());
        waitFor(() -> new File(gameDir() + "jar/main.jar").exists() && !BGService.isBusy());
        Intent tap = null;
        for (Notification n : shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            Intent sent = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
            tap = sent != null && "com.galtenor.open.action.fw".equals(sent.getAction()) ? sent : tap;
        }
        assertEquals(1, tap.getIntExtra("type", 0));

        start(tap);
        waitFor(() -> shadowOf(mApp).peekNextStartedActivity() != null);
        Intent home = shadowOf(mApp).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        LauncherTest.newProcess();
        Launcher launcher = Robolectric.buildActivity(Launcher.class, home).setup().get();
        PackageManager pm = mApp.getPackageManager();
        for (ProviderInfo provider : pm.getPackageInfo(mApp.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.MATCH_DISABLED_COMPONENTS).providers) {
            assertEquals(provider.name, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                    pm.getComponentEnabledSetting(new ComponentName(mApp, provider.name)));
        }
        assertEquals(1, LauncherTest.hotseat(launcher).getShortcutsAndWidgets().getChildCount());
    }
}

package com.valnerel.support.dps.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.valnerel.launcher3.LauncherTest.waitFor;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.net.valnerel.push.protocal.HeaderMoHead;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valnerel.launcher3.Launcher;
import com.valnerel.launcher3.LauncherProvider;
import com.valnerel.launcher3.LauncherTest;
import com.valnerel.launcher3.R;
import com.valnerel.module.taf.jce.JceInputStream;
import com.valnerel.stub.StubServer;
import com.valnerel.support.dps.agent.DpsAlertReceiver;
import com.valnerel.support.dps.agent.DpsNotiAppDownloadService;
import com.valnerel.support.dps.job.widget.DpsEnhancedPopup;
import com.valnerel.support.dps.job.widget.Notifier;
import com.valnerel.support.dps.network.NetworkContext;
import com.valnerel.support.dps.task.AppBaseTask;
import com.valnerel.support.dps.util.NetWorkUploadUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DpsJobsTest {
    private static final String PARMS = "Apps for you#Pick the apps you like.#Download#Wi-Fi download#Download now"
            + "#http://download.weather-apps.example/dap/i/j?name=icon&#Apps#2";
    private static final String APPINFO = "http://download.weather-apps.example/dap/i/j?name=applist&";
    private Application mApp;
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        LauncherTest.newProcess();
        mApp = RuntimeEnvironment.getApplication();
        mServer = StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }


    private List<Notification> notifications() {
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The pushed job's notification, once the DPS service has polled the push server. */
    private Notification pushed(String title) throws Exception {
        Robolectric.buildService(DpsService.class).create().startCommand(0, 1);
        Notification[] found = new Notification[1];
        waitFor(() -> {
            for (Notification n : notifications()) {
                if (title.equals(String.valueOf(n.tickerText))) {
                    found[0] = n;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private ActivityController<DpsEnhancedPopup> popup() throws Exception {
        Intent open = new Intent(mApp, DpsEnhancedPopup.class).putExtra("PARMS", PARMS).putExtra("APPINFO", APPINFO);
        ActivityController<DpsEnhancedPopup> controller = Robolectric.buildActivity(DpsEnhancedPopup.class, open).setup();
        ViewFlipper pages = controller.get().findViewById(R.id.dps_viewFlipper);
        waitFor(() -> pages.getChildCount() > 0);
        return controller;
    }

    @Test
    public void aPushedMessageShowsItsTitleMessageAndIconAndOpensItsIntent() throws Exception {
        Notification n = pushed("Welcome");
        View shown = n.contentView.apply(mApp, null);
        assertEquals("Welcome", ((TextView) shown.findViewById(R.id.status_text_title)).getText().toString());
        assertEquals("Your new launcher is ready.",
                ((TextView) shown.findViewById(R.id.status_text_msg)).getText().toString());
        assertNotNull(((ImageView) shown.findViewById(R.id.status_icon)).getDrawable());
        assertEquals("http://news.sample-host.example/article/0/1",
                shadowOf(n.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void aTappedDownloadNotificationDownloadsTheApkAndStartsItsInstall() throws Exception {
        Intent tapped = shadowOf(pushed("Weather").contentIntent).getSavedIntent();
        assertEquals("com.valnerel.intent.broadcast.DOWNLOAD_ALERT", tapped.getAction());
        new DpsAlertReceiver().onReceive(mApp, tapped);
        Intent download = shadowOf(mApp).getNextStartedService();
        assertEquals(DpsNotiAppDownloadService.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getStringExtra("appDownloadUrl").endsWith("&" + NetworkContext.genUID()));

        Robolectric.buildService(DpsNotiAppDownloadService.class, download).create().startCommand(0, 1);
        waitFor(() -> shadowOf(mApp).peekNextStartedActivity() != null);
        Intent install = shadowOf(mApp).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new File("stubs/data/downloads/weather2345.apk").length(),
                new File(install.getData().getPath()).length());
    }

    @Test
    public void thePopupListsNewAppsNinePerPageAndHandsTheCheckedOnesToTheLauncher() throws Exception {
        LauncherTest.installApp("com.example.app0");
        ContentValues onDesktop = new ContentValues();
        onDesktop.put("intent", "#Intent;component=com.example.app1/.Main;end");
        onDesktop.put("container", Launcher.CONTAINER_HOTSEAT);
        mApp.getContentResolver().insert(LauncherProvider.CONTENT_URI, onDesktop);

        DpsEnhancedPopup popup = popup().get();
        ViewFlipper pages = popup.findViewById(R.id.dps_viewFlipper);
        assertEquals(2, pages.getChildCount());
        waitFor(() -> ((GridView) pages.getChildAt(1).findViewById(R.id.dps_grid_items)).getCount() == 1);
        assertEquals("2 selected", ((TextView) popup.findViewById(R.id.dps_selected_msg)).getText().toString());

        popup.findViewById(R.id.wifi_download_btn).performClick();
        assertTrue(popup.isFinishing());
        Intent shortcut = null;
        for (Intent sent : shadowOf(mApp).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                shortcut = sent;
            }
        }
        Intent reopen = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(DpsEnhancedPopup.class.getName(), reopen.getComponent().getClassName());
        assertTrue((reopen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        assertEquals("android.security.action.ACTION_REQUEST", shadowOf(popup).getNextStartedActivity().getAction());
        Intent home = shadowOf(popup).getNextStartedActivity();
        assertTrue(home.hasCategory("valnerel.intent.category.IBINGOLAUNCHER"));
        LauncherTest.newProcess();
        Robolectric.buildActivity(Launcher.class, home).setup();
        List<String> added = new ArrayList<String>();
        try (Cursor c = mApp.getContentResolver().query(LauncherProvider.CONTENT_URI, null,
                LauncherProvider.TITLE + " like 'App %'", null, null)) {
            while (c.moveToNext()) {
                added.add(c.getString(c.getColumnIndexOrThrow(LauncherProvider.TITLE)));
                assertTrue(c.getString(c.getColumnIndexOrThrow("downloadUrl")).endsWith("&" + NetworkContext.genUID()));
            }
        }
        assertEquals(List.of("App 2", "App 3"), added);
    }

    @Test
    public void leavingThePopupByHomePostsAReminderAndBackTwiceExits() throws Exception {
        ActivityController<DpsEnhancedPopup> left = popup();
        left.pause();
        Intent reminder = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(DpsEnhancedPopup.class.getName(), reminder.getComponent().getClassName());
        assertEquals(PARMS, reminder.getStringExtra("PARMS"));

        DpsEnhancedPopup popup = popup().get();
        popup.onBackPressed();
        assertFalse(popup.isFinishing());
        popup.onBackPressed();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void theDeviceUidIsKeptTheMarkersAnswerCertStatusAndTheUploadParamsHoldTheDeviceFields() throws Exception {
        shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234");
        shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("8986001");
        String raw = NetWorkUploadUtil.getUploadParam(mApp, true);
        String uid = NetworkContext.genUID();
        assertEquals(32, uid.length());
        LauncherTest.newProcess();
        assertEquals(uid, NetworkContext.genUID());

        assertFalse(NetworkContext.getCertStaus("42"));
        NetworkContext.writeCertFile("42");
        assertTrue(NetworkContext.getCertStaus("42"));
        File marker = new File(Environment.getExternalStorageDirectory(), "Valnerel/BGDownload/Cert/2a.cert");
        try (FileWriter tamper = new FileWriter(marker)) {
            tamper.write("0");
        }
        assertFalse(NetworkContext.getCertStaus("42"));

        JSONObject fields = new JSONObject(raw);
        assertEquals(uid, fields.getString("uid"));
        assertEquals("460001234", fields.getString("imsi"));
        assertEquals("8986001", fields.getString("icc"));
        assertEquals("error", fields.getString("gid"));
        String encoded = NetWorkUploadUtil.getUploadParam(mApp, false);
        assertFalse(encoded.contains("=") || encoded.contains("+") || encoded.contains("/"));
        JSONObject decoded = new JSONObject(new String(Base64.decode(encoded, Base64.URL_SAFE), "UTF-8"));
        assertEquals(uid, decoded.getString("uid"));
    }

    /** A poll's head, as the push server decodes it. */
    public static class Head extends HeaderMoHead {
        public Head() {
            super(new AppBaseTask());
        }
    }

    @Test
    public void aPollsHeadCarriesTheDevicesUidAndIdentity() throws Exception {
        TelephonyManager phone = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSubscriberId("460001234");
        shadowOf(phone).setDeviceId("860001234");
        shadowOf(phone).setSimSerialNumber("8986001");
        Head[] head = new Head[1];
        HttpServer first = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        first.createContext("/", (HttpExchange exchange) -> {
            byte[] packet = exchange.getRequestBody().readAllBytes();
            head[0] = (Head) new JceInputStream(Arrays.copyOfRange(packet, 4, packet.length)).read(new Head(), 1, true);
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        first.start();
        mApp.getSharedPreferences("dps_server_adds_list", 0).edit()
                .putString("address", "http://primary.example:" + first.getAddress().getPort() + "/push/main.do").commit();
        Robolectric.buildService(DpsService.class).create().startCommand(0, 1);
        waitFor(() -> head[0] != null);
        first.stop(0);

        assertEquals(NetworkContext.genUID(), head[0].getUser_id());
        assertEquals("460001234", head[0].getInfo_imsi());
        assertEquals("860001234", head[0].getInfoImei());
        assertEquals("8986001", head[0].getInfo_smsc());
        assertEquals(NetworkContext.getCID(), head[0].getProd_cid());
        assertEquals(String.valueOf(NetworkContext.getSoftversion()), head[0].getProd_pid());
        assertEquals(NetWorkUploadUtil.sWebAgentStr, head[0].getUserAgent());
        assertFalse(head[0].getUserAgent().isEmpty());
    }

    @Test
    public void tappingAPushedMessageWithNoLinkOnlyClosesIt() throws Exception {
        new Notifier(mApp).notifyMessage("Hello", "Nothing to open.", (String) null, null);
        Notification n = notifications().get(0);
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        new DpsAlertReceiver().onReceive(mApp, shadowOf(n.contentIntent).getSavedIntent());
        assertNull(shadowOf(mApp).getNextStartedService());
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void aRunAppMessageAfterAnUpdateOpensItsAppAndOneWithoutAppOnlyCloses() throws Exception {
        Notifier notifier = new Notifier(mApp);
        notifier.notifyMessageWithDownload("Update", "A new version.", "http://download.example/a.apk", null, false, true);
        notifier.notifyMessageWithRunApp("Run", "Open the launcher.",
                "intent:#Intent;component=com.valnerel.launcher3/.Launcher;end", null);
        notifier.notifyMessageWithRunApp("Bare", "No app to open.", null, null);
        for (Notification n : notifications()) {
            if (!"Update".equals(n.tickerText.toString())) {
                assertTrue(shadowOf(n.contentIntent).isBroadcastIntent());
                new DpsAlertReceiver().onReceive(mApp, shadowOf(n.contentIntent).getSavedIntent());
            }
        }
        assertEquals(Launcher.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }
}

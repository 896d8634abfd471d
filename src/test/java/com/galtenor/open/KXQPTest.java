package com.galtenor.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.valnerel.launcher3.LauncherTest.waitFor;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galtenor.open.platform.NextChapter;
import com.valnerel.launcher3.Launcher;
import com.valnerel.launcher3.R;
import com.valnerel.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class KXQPTest {
    private Application mApp;
    private StubServer mServer;
    private BGService mService;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED));
        BGServiceTest.newProcess();
        mServer = StubServer.start();
        mService = Robolectric.buildService(BGService.class).create().get();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private void setNetwork(NetworkInfo network) {
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }


    private String gameDir() {
        return Environment.getExternalStorageDirectory() + "/." + mApp.getPackageName() + "/game_res/3rd/";
    }

    /** The SDK's start activity, as the user starts it. */
    private KXQP start() {
        return Robolectric.buildActivity(KXQP.class, new Intent(mApp, KXQP.class)).setup().get();
    }

    private static boolean opened(KXQP kxqp, Class<?> activity) {
        Intent next = shadowOf(kxqp).peekNextStartedActivity();
        return next != null && next.getComponent() != null
                && next.getComponent().getClassName().equals(activity.getName());
    }

    /** The background service takes the intent the app sent it. */
    private void deliver(String action) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent next; (next = shadowOf(mApp).getNextStartedService()) != null; ) {
                if (action.equals(next.getAction())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        mService.onStartCommand(found[0], 0, 1);
    }

    private static Dialog dialogWith(String text) throws Exception {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            found[0] = d != null && d.isShowing() && String.valueOf(text(d)).contains(text) ? d : null;
            return found[0] != null;
        });
        return found[0];
    }

    private static CharSequence text(Dialog dialog) {
        if (dialog instanceof AlertDialog) {
            return shadowOf((AlertDialog) dialog).getTitle() + " " + shadowOf((AlertDialog) dialog).getMessage();
        }
        View title = dialog.findViewById(R.id.lebian_title);
        return title == null ? null : ((TextView) title).getText() + " "
                + ((TextView) dialog.findViewById(R.id.lebian_message)).getText();
    }

    @Test
    public void theFirstStartShowsItsProgressConveysTheReadyGameAndOpensTheMainActivity() throws Exception {
        ConfigInfo ready = new ConfigInfo("20000", "main", "Game", null, gameDir() + "ready/jar/main.jar", null, 3,
                "3", "1", "1", "0", false, null, null, null, false, 0, null, null);
        new File(gameDir() + "ready/jar").mkdirs();
        Files.write(new File(ready.savePath).toPath(), new byte[] {1, 2, 3});
        VersionManager.writeConfigFile(gameDir() + "ready/config/main.cfg", ready, false);

        KXQP kxqp = start();
        waitFor(() -> kxqp.findViewById(R.id.lebian_firstProgressBar) != null
                && ((ProgressBar) kxqp.findViewById(R.id.lebian_firstProgressBar)).getProgress() > 0);
        waitFor(() -> opened(kxqp, Launcher.class));
        assertTrue(new File(gameDir() + "jar/main.jar").exists());
        assertFalse(new File(gameDir() + "ready/config/main.cfg").exists());
        assertEquals(gameDir() + "jar/main.jar", VersionManager.parseLocalConfig(gameDir() + "config/main.cfg").savePath);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void anApkUpdateIsOfferedWithItsSizeDownloadsAndOffersTheInstallAndDontPromptIsKept() throws Exception {
        KXQP first = start();
        deliver("com.galtenor.open.action.gameverchk");
        waitFor(() -> mApp.getSharedPreferences("excl_lb_updateInfo", 0).getString("updateInfoOpen", null) != null);
        first.finish();

        KXQP kxqp = start();
        Dialog offer = dialogWith("1.2 MB");
        offer.findViewById(R.id.lebian_positiveButton).performClick();
        deliver("com.galtenor.open.action.apkverchk");
        Dialog install = dialogWith(mApp.getString(R.string.lebian_update_available_update_hint));
        ((AlertDialog) install).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(kxqp).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals(new File("stubs/data/downloads/host.apk").length(), new File(view.getData().getPath()).length());

        Message forced = new Message();
        forced.what = 5;
        forced.arg1 = 1;
        forced.arg2 = 2 << 20;
        forced.getData().putString("type", "apk");
        forced.getData().putString("url", "http://download.weather-apps.example/dap/i/forced.apk");
        GameUtil.getInstance().sendMessage(forced);
        Dialog must = dialogWith("2.0 MB");
        assertEquals(mApp.getString(R.string.lebian_quit_game),
                ((TextView) must.findViewById(R.id.lebian_negativeButton)).getText().toString());
        assertEquals(View.GONE, must.findViewById(R.id.lebian_check_box_layout).getVisibility());
        must.dismiss();

        start();
        Dialog again = dialogWith("1.2 MB");
        ((CheckBox) again.findViewById(R.id.lebian_check_box)).setChecked(true);
        again.findViewById(R.id.lebian_negativeButton).performClick();
        KXQP later = start();
        waitFor(() -> opened(later, Launcher.class));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutNetworkTheSettingsAreOfferedAndBackAsksBeforeLeaving() throws Exception {
        mApp.getSharedPreferences("excl_lb_updateInfo", 0).edit().putString("updateInfoOpen",
                "type=apk;force=false;url=http://download.weather-apps.example/dap/i/j;version=2;size=2;md5=0").commit();
        setNetwork(null);
        KXQP kxqp = start();
        AlertDialog offline = (AlertDialog) dialogWith(mApp.getString(R.string.lebian_network_error));
        offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = null;
        for (Intent next; (next = shadowOf(kxqp).getNextStartedActivity()) != null; ) {
            settings = Settings.ACTION_WIRELESS_SETTINGS.equals(next.getAction()) ? next : settings;
        }
        assertNotNull(settings);

        kxqp.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = (AlertDialog) dialogWith(mApp.getString(R.string.lebian_exit_dialog_titile));
        assertFalse(kxqp.isFinishing());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(kxqp.isFinishing());
    }

    @Test
    public void aComponentUpdateFoundInTheBackgroundIsPromptedAndDownloadsInNextChapter() throws Exception {
        VersionManager.getInstance().setContext(mApp);
        ConfigInfo update = VersionManager.getInstance().queryDownloadList(1, false, null, 0).get(0);
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = new ComponentName(mApp, Launcher.class);
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(front));
        mService.onStartCommand(new Intent("com.galtenor.open.action.fw").putExtra("type", 0)
                .putExtra("detail", update), 0, 1);
        Intent[] prompt = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(mApp).getNextStartedActivity();
            prompt[0] = next != null ? next : prompt[0];
            return prompt[0] != null;
        });
        assertEquals(PromptActivity.class.getName(), prompt[0].getComponent().getClassName());

        Robolectric.buildActivity(PromptActivity.class, prompt[0]).setup();
        dialogWith(mApp.getString(R.string.lebian_update_available)).findViewById(R.id.lebian_positiveButton)
                .performClick();
        Intent[] screen = new Intent[1];
        waitFor(() -> (screen[0] = shadowOf(mApp).peekNextStartedActivity()) != null);
        NextChapter next = Robolectric.buildActivity(NextChapter.class, shadowOf(mApp).getNextStartedActivity())
                .setup().get();
        deliver("com.galtenor.open.action.gameverchk");
        waitFor(() -> ((ProgressBar) next.findViewById(R.id.lebian_progressBar)).getProgress() == 100);
        assertEquals(mApp.getString(R.string.lebian_dl_status_downloaded),
                ((TextView) next.findViewById(R.id.lebian_text_status)).getText().toString());
        assertTrue(new File(gameDir() + "jar/main.jar").exists());
    }
}

package com.valnerel.widget.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.valnerel.launcher3.LauncherTest;
import com.valnerel.stub.AospMusicPlayer;
import com.valnerel.stub.KuwoPlayer;
import com.valnerel.stub.MusicWidgetClient;
import com.valnerel.widget.entertainment.EntertainmentAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    private static final String[][] TRACKS = {{"Ada", "First Light", "180000"}, {"Bo", "Second Wind", "200000"}};
    private static final String AOSP_SERVICE = "com.android.music.MediaPlaybackService";
    private static final String SPRD_SERVICE = "com.android.music.IMediaPlaybackService";
    private static final String KUWO_SERVICE = "cn.zenrevik.service.provider.ProviderService";

    private Application mApp;

    @Before
    public void setUp() {
        LauncherTest.newProcess();
        mApp = RuntimeEnvironment.getApplication();
    }

    private void install(String action, IBinder player) {
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(new Intent(action),
                new ComponentName("player", action), player);
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private static MusicWidgetClient connect(String platform) {
        MusicInstanceState.setPlatformName(platform);
        MusicWidgetClient client = new MusicWidgetClient();
        EntertainmentAgent.getInstance().connectEntertainment(client);
        idle();
        return client;
    }

    private static void command(MusicWidgetClient client, String cmd, Object obj) {
        client.command(cmd, obj);
        idle();
    }

    private static void assertTold(MusicWidgetClient client, boolean playing, String track) {
        assertEquals(playing, client.playing);
        assertEquals(track, client.track);
    }

    @Test
    public void eachBackendPlaysPausesSkipsAndTellsTheClient() throws Exception {
        AospMusicPlayer aosp = new AospMusicPlayer(mApp, TRACKS);
        install(AOSP_SERVICE, aosp);
        install(SPRD_SERVICE, aosp);
        KuwoPlayer kuwo = new KuwoPlayer(TRACKS);
        install(KUWO_SERVICE, kuwo);

        for (String platform : new String[] {"mtk", "sprd", "qrd", "kuwo"}) {
            MusicWidgetClient client = connect(platform);
            command(client, "play", null);
            assertTold(client, true, "First Light");
            assertEquals("Ada", client.artist);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            if (!platform.equals("qrd")) {
                assertTrue(platform, client.position >= 1000 && client.duration == 180000);
            }
            command(client, "next", null);
            assertTold(client, true, "Second Wind");
            command(client, "prev", null);
            assertTold(client, true, "First Light");
            command(client, "pause", null);
            assertTold(client, false, "First Light");
            if (platform.equals("mtk") || platform.equals("kuwo")) {
                command(client, "play", null);
                command(client, "mode", 3);
                ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
                assertEquals(platform, 3, client.mode);
                assertTrue(client.modeEnabled);
                command(client, "pause", null);
            }
            EntertainmentAgent.getInstance().disconnectEntertainment(client);
            idle();
        }
        assertEquals(3, kuwo.getPlayMode());
    }

    @Test
    public void kuwoTakesCommandsAgainWhenItsBufferingEndsInAPause() throws Exception {
        KuwoPlayer kuwo = new KuwoPlayer(TRACKS);
        install(KUWO_SERVICE, kuwo);
        MusicWidgetClient client = connect("kuwo");
        command(client, "play", null);
        kuwo.buffer();
        kuwo.pauseMusic();
        command(client, "play", null);
        assertTrue(kuwo.isPlaying());
    }

    @Test
    public void duringACallPlayAndSkipAreRefused() {
        AospMusicPlayer aosp = new AospMusicPlayer(mApp, TRACKS);
        install(AOSP_SERVICE, aosp);
        MusicWidgetClient client = connect("mtk");
        TelephonyManager phone = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        command(client, "play", null);
        command(client, "next", null);
        assertFalse(aosp.isPlaying());
        assertEquals(0, aosp.position());

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        command(client, "play", null);
        command(client, "next", null);
        assertTold(client, true, "Second Wind");
    }

    @Test
    public void thePlayStateIsRestoredWhenTheServiceStartsAgain() {
        AospMusicPlayer aosp = new AospMusicPlayer(mApp, TRACKS);
        install(AOSP_SERVICE, aosp);
        MusicWidgetClient client = connect("mtk");
        command(client, "play", null);
        mApp.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle();
        EntertainmentAgent.getInstance().disconnectEntertainment(client);
        idle();
        assertFalse(aosp.isPlaying());

        MusicWidgetClient again = connect("mtk");
        assertTrue(aosp.isPlaying());
        assertTold(again, true, "First Light");
    }

    @Test
    public void theLastDisconnectEndsTheServiceAndWithNoPlayerTheClientIsToldSo() {
        MusicWidgetClient first = connect("mtk");
        EntertainmentAgent.getInstance().disconnectEntertainment(first);
        idle();
        MusicWidgetClient second = connect("mtk");
        assertNotSame(first.service, second.service);

        command(second, "play", null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(Integer.valueOf(IMusicManagerCallbacks.STATE_ERROR), second.playedState);
        assertEquals("The music player is not available.", ShadowToast.getTextOfLatestToast());
        assertFalse(second.playing);
    }
}

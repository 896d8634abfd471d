package com.valnerel.launcher3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.valnerel.launcher3.LauncherTest.waitFor;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valnerel.launcher3.info.BingoItemInfo;
import com.valnerel.support.dps.job.widget.DpsEnhancedAppInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OperatorShortcutTest {
    private static final byte[] APK = new byte[4000];
    private Application mApp;
    private HttpServer mServer;
    private int mPort;
    /** Each permit lets the replacement download server send the next part of the APK: 25%, then 75%, then all. */
    private final Semaphore mGate = new Semaphore(0);
    private ShortcutIcon mShortcut;
    private Bitmap mPlain;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        for (int i = 0; i < APK.length; i++) {
            APK[i] = (byte) i;
        }
        mServer = startServer(0);
        mPort = mServer.getAddress().getPort();
        LauncherTest.newProcess();
        String list = "[{\"name\":\"Game\",\"package\":\"com.example.game\",\"url\":\"http://localhost:" + mPort + "/game.apk\"}]";
        ArrayList<DpsEnhancedAppInfo> apps = new ArrayList<DpsEnhancedAppInfo>(DpsEnhancedAppInfo.decode(list.getBytes("UTF-8")));
        Intent home = new Intent(Intent.ACTION_MAIN).putParcelableArrayListExtra("APPS", apps);
        // The shortcut the tests tap is the one read back from favorites on the next start.
        Robolectric.buildActivity(Launcher.class, home).setup().pause().stop().destroy();
        Launcher launcher = LauncherTest.start().get();
        ViewGroup icons = LauncherTest.hotseat(launcher).getShortcutsAndWidgets();
        mShortcut = (ShortcutIcon) icons.getChildAt(icons.getChildCount() - 1);
        assertEquals("Game", ((BingoItemInfo) mShortcut.getTag()).title);
        mPlain = icon();
    }

    @After
    public void tearDown() {
        mGate.release(10);
        mServer.stop(0);
    }

    private HttpServer startServer(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", (HttpExchange exchange) -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            exchange.sendResponseHeaders(range == null ? 200 : 206, APK.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                if (range == null) {
                    for (int end : new int[] {1000, 3000}) {
                        out.write(APK, from, end - from);
                        out.flush();
                        from = end;
                        mGate.acquireUninterruptibly();
                    }
                }
                out.write(APK, from, APK.length - from);
            }
        });
        server.start();
        return server;
    }


    private Bitmap icon() {
        return ((BitmapDrawable) mShortcut.getCompoundDrawables()[1]).getBitmap();
    }

    /** Whether the icon shows its own pixel at (x, y) of its size, not the dimmed one of the effect. */
    private boolean clear(float x, float y) {
        int px = (int) (x * mPlain.getWidth());
        int py = (int) (y * mPlain.getHeight());
        return icon().getPixel(px, py) == mPlain.getPixel(px, py);
    }

    private void waitForInstall() throws Exception {
        waitFor(() -> shadowOf(mApp).peekNextStartedActivity() != null);
        Intent install = shadowOf(mApp).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        waitFor(() -> icon().sameAs(mPlain));
    }

    @Test
    public void tappingDownloadsTheAppWithItsProgressOnTheIconThenInstallsIt() throws Exception {
        mShortcut.performClick();
        waitFor(() -> clear(0.65f, 0.35f) && !clear(0.35f, 0.65f));
        mGate.release();
        waitFor(() -> clear(0.35f, 0.65f) && !clear(0.35f, 0.35f));
        mGate.release();
        waitForInstall();

        LauncherTest.installApp("com.example.game");
        mShortcut.performClick();
        assertEquals("com.example.game", shadowOf(mApp).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void aSecondTapPausesWithThePauseMarkAndAThirdResumes() throws Exception {
        mShortcut.performClick();
        waitFor(() -> clear(0.65f, 0.35f) && !clear(0.35f, 0.65f));
        mShortcut.performClick();
        mGate.release();
        float bar = 7f / mPlain.getWidth();
        waitFor(() -> !clear(0.65f, 0.35f));
        assertTrue(clear(0.5f - bar, 0.5f) && !clear(0.5f, 0.5f));
        assertNull(shadowOf(mApp).peekNextStartedActivity());

        mShortcut.performClick();
        waitForInstall();
    }

    @Test
    public void aFailedDownloadShowsTheErrorAndALaterTapRetries() throws Exception {
        mServer.stop(0);
        mShortcut.performClick();
        waitFor(() -> !icon().sameAs(mPlain));
        assertTrue(!clear(0.5f, 0.5f) && !clear(0.65f, 0.35f));

        mServer = startServer(mPort);
        mShortcut.performClick();
        mGate.release(2);
        waitForInstall();
    }
}

package com.valnerel.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ResourcesManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valnerel.launcher3.info.BingoItemInfo;
import com.valnerel.launcher3.info.BingoWidgetInfo;
import com.valnerel.support.dps.job.widget.DpsEnhancedAppInfo;
import com.valnerel.support.dps.util.DpsEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
    }

    /** Waits, running the main looper meanwhile, until the condition holds; fails after about six seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * Forgets the APKs opened so far. A device reopens an APK whose file changed (ApkAssets.isUpToDate); Robolectric
     * keeps each one it opened by path, and the theme file is rewritten at one path.
     */
    public static void forgetOpenedApks() throws ReflectiveOperationException {
        Field cache = Class.forName("org.robolectric.res.android.ApkAssetsCache").getDeclaredField("cachedApkAssetsPtrs");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Field kept = ResourcesManager.class.getDeclaredField("mCachedApkAssets");
        kept.setAccessible(true);
        ((Map<?, ?>) kept.get(ResourcesManager.getInstance())).clear();
    }

    /**
     * Forgets the app's process-wide singletons and opened APKs, as a new process starts without them, and makes
     * the application again.
     */
    public static void newProcess() {
        String[][] singletons = {{"com.valnerel.launcher3.theme.ThemeManager", "instance"},
                {"com.valnerel.widget.WidgetsManager", "sInstance"},
                {"com.valnerel.widget.airnews.AirNewsPreloader", "mInstance"},
                {"com.valnerel.widget.airnews.AirNewsImageLoader", "mInstance"},
                {"com.valnerel.widget.airnews.AirNewsInfoManager", "mInstance"},
                {"com.valnerel.widget.entertainment.EntertainmentAgent", "mEntertainmentAgent"},
                {"com.valnerel.module.weather.WeatherClockManager2345", "mWeatherManager"},
                {"com.valnerel.module.weather.WeatherClockManagerYahoo", "mWeatherManager"},
                {"com.valnerel.module.weather.WeatherClockManagerCM", "mWeatherManager"},
                {"com.valnerel.config.CustomizedWeatherModeConfig", "sInstance"},
                {"com.valnerel.support.dps.network.NetworkOperator", "instance"},
                {"com.valnerel.support.dps.network.NetworkingHelper", "instance"},
                {"com.valnerel.support.dps.network.NetworkingHelper", "currentMode"},
                {"com.valnerel.support.dps.network.NetworkingHelper", "finalAddress"},
                {"com.valnerel.support.dps.network.EncodingDecodingHelper", "instance"},
                {"com.valnerel.support.dps.network.HttpThreadPoolController", "instance"},
                {"com.valnerel.support.dps.network.NetworkContext", "mcontext"},
                {"com.valnerel.support.dps.network.NetworkContext", "iuid"},
                {"com.valnerel.support.dps.network.NetworkContext", "imsi"},
                {"com.valnerel.support.dps.network.NetworkContext", "imac"}};
        try {
            for (String[] singleton : singletons) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                Class<?> type = field.getType();
                field.set(null, type == int.class ? (Object) 0 : type == String.class ? "" : null);
            }
            forgetOpenedApks();
            RuntimeEnvironment.getApplication().onCreate();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Wi-Fi is off; mobile data is connected or not. */
    public static void setNetwork(boolean mobileData) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(mobileData
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, mobileData));
    }

    public static ComponentName installApp(String pkg) throws Exception {
        return installApp(new ComponentName(pkg, pkg + ".Main"));
    }

    public static ComponentName installApp(ComponentName cn) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(cn, filter);
        return cn;
    }

    /** Starts the launcher as a new process would: the app's singletons are made anew. */
    public static ActivityController<Launcher> start() {
        newProcess();
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    public static HotseatCellLayout hotseat(Launcher launcher) {
        return (HotseatCellLayout) launcher.findViewById(R.id.hotseat);
    }

    /** The dock's packages, left to right. */
    private static List<String> dock(Launcher launcher) {
        HotseatCellLayout hotseat = hotseat(launcher);
        String[] packages = new String[hotseat.getCountX()];
        for (int i = 0; i < hotseat.getShortcutsAndWidgets().getChildCount(); i++) {
            View v = hotseat.getShortcutsAndWidgets().getChildAt(i);
            packages[((CellLayout.LayoutParams) v.getLayoutParams()).cellX] =
                    ((BingoItemInfo) v.getTag()).component.getPackageName();
        }
        List<String> list = new ArrayList<String>();
        Collections.addAll(list, packages);
        return list;
    }

    private List<String> savedDock() {
        List<String> list = new ArrayList<String>();
        try (Cursor c = mApp.getContentResolver().query(LauncherProvider.CONTENT_URI,
                new String[] {LauncherProvider.INTENT, LauncherProvider.SCREEN}, LauncherProvider.CONTAINER + "="
                        + Launcher.CONTAINER_HOTSEAT, null, LauncherProvider.CELLX)) {
            while (c.moveToNext()) {
                assertEquals(list.size(), c.getInt(1));
                list.add(Intent.parseUri(c.getString(0), 0).getComponent().getPackageName());
            }
        } catch (java.net.URISyntaxException e) {
            throw new AssertionError(e);
        }
        return list;
    }

    @Test
    public void firstStartFillsTheDockFromLaunchableAppsAndLaterStartsReadFavorites() throws Exception {
        for (int i = 0; i < 6; i++) {
            installApp("com.app" + i);
        }
        ActivityController<Launcher> first = start();
        Launcher launcher = first.get();
        List<String> expected = List.of("com.app0", "com.app1", "com.app2", "com.app3", "com.app4");
        assertEquals(expected, dock(launcher));
        assertEquals(expected, savedDock());

        View third = hotseat(launcher).getChildAt(2, 0);
        third.performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(new ComponentName("com.app2", "com.app2.Main"), started.getComponent());
        first.pause().stop().destroy();

        mApp.getContentResolver().delete(LauncherProvider.CONTENT_URI, LauncherProvider.INTENT + " LIKE ?",
                new String[] {"%com.app1/%"});
        assertEquals(List.of("com.app0", "com.app2", "com.app3", "com.app4"), dock(start().get()));
    }

    @Test
    public void hiddenAppsAreNotPutInTheDock() throws Exception {
        installApp("com.shown");
        ComponentName hidden = installApp("com.hidden");
        mApp.getSharedPreferences(LauncherAppState.SHARED_PREFERENCES_KEY, 0).edit()
                .putStringSet(LauncherAppState.HIDDEN_APPS_KEY, Collections.singleton(hidden.flattenToString()))
                .commit();
        assertEquals(List.of("com.shown"), dock(start().get()));
    }

    private static void touch(Launcher launcher, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        launcher.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Swipes right, to the page left of the home screen (the news page), and gives it. */
    public static View swipeToLeftPage(Launcher launcher) {
        long now = SystemClock.uptimeMillis();
        launcher.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 600, 0));
        launcher.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 300, 600, 0));
        launcher.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 500, 600, 0));
        ShadowLooper.idleMainLooper();
        View page = ((ViewGroup) launcher.findViewById(R.id.drag_layer)).getChildAt(0);
        assertEquals(View.VISIBLE, page.getVisibility());
        return page;
    }

    private static float[] center(View v) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        return new float[] {loc[0] + v.getWidth() / 2f, loc[1] + v.getHeight() / 2f};
    }

    @Test
    public void draggingADockIconRearrangesTheDockAndTheOrderIsSaved() throws Exception {
        for (int i = 0; i < 4; i++) {
            installApp("com.app" + i);
        }
        Launcher launcher = start().get();
        HotseatCellLayout hotseat = hotseat(launcher);
        float[] last = center(hotseat.getChildAt(3, 0));
        float[] first = center(hotseat.getChildAt(0, 0));

        touch(launcher, MotionEvent.ACTION_DOWN, last[0], last[1]);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        touch(launcher, MotionEvent.ACTION_MOVE, last[0], last[1] - 400);
        assertEquals(3, hotseat.getCountX());

        touch(launcher, MotionEvent.ACTION_MOVE, first[0] - 60, first[1]);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(4, hotseat.getCountX());
        assertEquals(List.of("com.app3", "com.app0", "com.app1", "com.app2"), dock(launcher));
        View moved = hotseat.getChildAt(1, 0);
        assertTrue(moved.getLeft() > hotseat.getWidth() / 8);

        touch(launcher, MotionEvent.ACTION_UP, first[0] - 60, first[1]);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, hotseat.getChildAt(0, 0).getVisibility());
        assertEquals(List.of("com.app3", "com.app0", "com.app1", "com.app2"), savedDock());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPushedDockAppIsRestoredOnTheNextStartWithItsIconAndOpensOnceInstalled() throws Exception {
        installApp("com.app0");
        String iconUrl = "http://localhost/radio.png";
        Bitmap pushed = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        pushed.eraseColor(Color.RED);
        File file = new File(DpsEnvironment.getDownloadFilePath(iconUrl));
        file.getParentFile().mkdirs();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        pushed.compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(file.toPath(), png.toByteArray());
        String list = "[{\"name\":\"Radio\",\"package\":\"com.example.radio\",\"icon\":\"" + iconUrl
                + "\",\"url\":\"http://localhost/radio.apk\"}]";
        Intent home = new Intent(Intent.ACTION_MAIN).putParcelableArrayListExtra("APPS",
                new ArrayList<DpsEnhancedAppInfo>(DpsEnhancedAppInfo.decode(list.getBytes("UTF-8"))));
        newProcess();
        Robolectric.buildActivity(Launcher.class, home).setup().pause().stop().destroy();

        Launcher launcher = start().get();
        assertEquals(List.of("com.app0", "com.example.radio"), dock(launcher));
        View radio = hotseat(launcher).getChildAt(1, 0);
        BingoItemInfo info = (BingoItemInfo) radio.getTag();
        assertEquals("http://localhost/radio.apk", info.downloadUrl);
        assertEquals(Color.RED, info.iconBitmap.getPixel(24, 24));
        installApp("com.example.radio");
        radio.performClick();
        assertEquals("com.example.radio", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void slidingAnIconAlongTheDockMakesRoomUnderTheFingerAndItLandsWhereLetGo() throws Exception {
        for (int i = 0; i < 4; i++) {
            installApp("com.app" + i);
        }
        Launcher launcher = start().get();
        HotseatCellLayout hotseat = hotseat(launcher);
        float[] first = center(hotseat.getChildAt(0, 0));
        float[] third = center(hotseat.getChildAt(2, 0));
        float[] edge = center(hotseat.getChildAt(3, 0));
        edge[0] += hotseat.getWidth() / 10;

        touch(launcher, MotionEvent.ACTION_DOWN, first[0], first[1]);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(launcher, MotionEvent.ACTION_MOVE, third[0], third[1]);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(List.of("com.app1", "com.app2", "com.app0", "com.app3"), dock(launcher));
        touch(launcher, MotionEvent.ACTION_MOVE, edge[0], edge[1]);
        touch(launcher, MotionEvent.ACTION_UP, edge[0], edge[1]);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(List.of("com.app1", "com.app2", "com.app3", "com.app0"), savedDock());

        touch(launcher, MotionEvent.ACTION_DOWN, first[0], first[1]);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(launcher, MotionEvent.ACTION_MOVE, first[0], first[1] - 400);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(launcher, MotionEvent.ACTION_MOVE, edge[0], edge[1]);
        touch(launcher, MotionEvent.ACTION_UP, edge[0], edge[1]);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(List.of("com.app2", "com.app3", "com.app0", "com.app1"), savedDock());
    }

    private static void back(Launcher launcher) {
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        drawFrames(launcher);
    }

    /** Draws the window for a second, as the screen would, so that the animations run by drawing come to their end. */
    private static void drawFrames(Launcher launcher) {
        View window = launcher.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            window.draw(canvas);
        }
    }

    @Test
    public void backOnTheNewsPageClosesItsOpenDrawerFirstAndThenGoesHome() throws Exception {
        Launcher launcher = start().get();
        View page = swipeToLeftPage(launcher);
        page.findViewById(R.id.airnews_title_menu).performClick();
        drawFrames(launcher);
        View drawer = page.findViewById(R.id.widget_airnews_toolbar);
        assertEquals(View.VISIBLE, drawer.getVisibility());

        back(launcher);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertTrue(drawer.getVisibility() != View.VISIBLE);
        back(launcher);
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(View.VISIBLE, hotseat(launcher).getVisibility());
    }

    @Test
    public void resumingTheHomeScreenOnMobileDataShowsNoNewsWarning() throws Exception {
        setNetwork(true);
        start().pause().resume();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(mApp).getLatestPopupWindow());
    }

    @Test
    public void aWidgetMovedInTheGridTakesItsWholeSpanAlong() {
        Launcher launcher = start().get();
        CellLayout grid = new CellLayout(launcher, null);
        grid.setGridSize(4, 2);
        View widget = new View(launcher);
        widget.setTag(new BingoWidgetInfo());
        grid.addViewToCellLayout(widget, -1, 1, grid.generateLayoutParams(0, 0, 2, 1), true);

        grid.animateChildToPosition(widget, 2, 1, 0, 0, true, true);
        assertFalse(grid.isOccupied(0, 0) || grid.isOccupied(1, 0));
        assertTrue(grid.isOccupied(2, 1) && grid.isOccupied(3, 1));
    }
}

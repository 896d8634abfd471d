package com.valnerel.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valnerel.launcher3.info.BingoItemInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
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

    /** Forgets the app's process-wide singletons, as a new process starts without them. */
    public static void newProcess() {
        String[][] singletons = {{"com.valnerel.launcher3.theme.ThemeManager", "instance"},
                {"com.valnerel.widget.WidgetsManager", "sIntance"},
                {"com.valnerel.widget.airnews.AirNewsPreloader", "mInstance"},
                {"com.valnerel.widget.airnews.AirNewsImageLoader", "mInstance"},
                {"com.valnerel.widget.airnews.AirNewsInfoManger", "mInstance"},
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
                java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                Class<?> type = field.getType();
                field.set(null, type == int.class ? (Object) 0 : type == String.class ? "" : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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
}

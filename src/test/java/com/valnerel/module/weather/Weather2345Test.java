package com.valnerel.module.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.valnerel.launcher3.LauncherTest.waitFor;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.RemoteException;

import com.valnerel.launcher3.LauncherTest;
import com.valnerel.module.download.DownloadService;
import com.valnerel.stub.StubServer;
import com.valnerel.stub.TianqiWeatherService;
import com.valnerel.stub.WeatherWidget;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Weather2345Test {
    private Application mApp;
    private WeatherWidget mWidget;

    @Before
    public void setUp() throws Exception {
        LauncherTest.newProcess();
        mApp = RuntimeEnvironment.getApplication();
        ComponentName downloads = new ComponentName(mApp, DownloadService.class);
        shadowOf(mApp).setComponentNameAndServiceForBindService(downloads,
                Robolectric.buildService(DownloadService.class).create().get().onBind(new Intent()));
    }

    @After
    public void tearDown() throws Exception {
        if (mWidget != null) {
            mWidget.call("unRegisterObservers", new Class<?>[0]);
        }
    }

    private TianqiWeatherService install2345() throws Exception {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.tianqi2345";
        ComponentName service = new ComponentName("com.tianqi2345", "com.tianqi2345.WeatherService");
        shadowOf(mApp.getPackageManager()).installPackage(app);
        shadowOf(mApp.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(mApp.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter(WeatherClockManager2345.WEATHER_SERVICE_ACTION));
        TianqiWeatherService weather = new TianqiWeatherService();
        shadowOf(mApp).setComponentNameAndServiceForBindService(service, weather);
        return weather;
    }

    private WeatherWidget placeWidget() throws Exception {
        mWidget = new WeatherWidget();
        new WeatherManager(mApp).initWeatherMode(mWidget);
        mWidget.listen();
        mWidget.call("registerObservers", new Class<?>[0]);
        return mWidget;
    }


    @Test
    public void theLocatedCityWeatherReachesTheWidgetAndUpdatesFollow() throws Exception {
        TianqiWeatherService service = install2345();
        service.addCity(101, "Beijing", false, "多云", "2~9℃");
        service.addCity(202, "Shenzhen", true, "晴", "18~25℃");
        WeatherWidget widget = placeWidget();
        waitFor(() -> "Shenzhen".equals(widget.city));

        assertEquals("晴", widget.weather);
        assertEquals(1, widget.weatherType);
        assertEquals("18~25℃", widget.temperature);
        assertEquals(25, widget.max);
        assertEquals(18, widget.min);

        service.setWeather(202, "雷阵雨", "20~27℃");
        mApp.sendBroadcast(new Intent("city_update"));
        waitFor(() -> widget.weatherType == 6);
        assertEquals(27, widget.max);

        mApp.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        assertEquals(Intent.ACTION_TIME_TICK, widget.timeAction);
    }

    @Test
    public void aCityListTheServiceFailsToGiveLeavesTheWidgetWithoutWeather() throws Exception {
        install2345();
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName("com.tianqi2345", "com.tianqi2345.WeatherService"), new TianqiWeatherService() {
                    @Override
                    public synchronized List getUserAddCitys() throws RemoteException {
                        throw new RemoteException("no cities");
                    }
                });
        WeatherWidget widget = placeWidget();
        ShadowLooper.idleMainLooper();
        assertNull(widget.city);
    }

    @Test
    public void withoutThe2345AppItIsDownloadedWithProgressAndInstalled() throws Exception {
        StubServer server = StubServer.start();
        try {
            WeatherWidget widget = placeWidget();
            assertFalse((Boolean) widget.call("isWeatherServiceInstall", new Class<?>[0]));

            waitFor(() -> widget.downloadStatus == 0);
            widget.call("startDownLoad", new Class<?>[0]);
            waitFor(() -> widget.downloadStatus == 5);
            assertEquals(100, widget.downloadPercent);
            File apk = new File(Environment.getExternalStorageDirectory(), "TianQi2345.apk");
            assertEquals(new File("stubs/data/downloads/weather2345.apk").length(), apk.length());
            waitFor(() -> shadowOf(mApp).peekNextStartedActivity() != null);
            Intent install = shadowOf(mApp).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(apk.getPath(), install.getData().getPath());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theCallbackRefreshesAnswersMessagesAndOpensTheWeatherAndClockApps() throws Exception {
        TianqiWeatherService service = install2345();
        service.addCity(202, "Shenzhen", true, "晴", "18~25℃");
        WeatherWidget widget = placeWidget();
        waitFor(() -> "Shenzhen".equals(widget.city));

        service.setWeather(202, "小雪", "-3~1℃");
        widget.call("refreshWeather", new Class<?>[0]);
        waitFor(() -> widget.weatherType == 7);
        assertFalse((Boolean) widget.call("isRefresh", new Class<?>[0]));

        JSONObject answers = new JSONObject();
        for (String key : new String[] {"tempunit", "supportdownload", "currenttemp"}) {
            widget.call("setExtMessage", new Class<?>[] {String.class, JSONObject.class}, key, answers);
        }
        assertEquals(1, answers.getInt("tempunit"));
        assertTrue(answers.getBoolean("supportdownload"));
        assertEquals(0, answers.getInt("currenttemp"));

        widget.call("showWeatherDetailActivity", new Class<?>[] {android.content.Context.class}, mApp);
        assertEquals(new ComponentName("com.tianqi2345", "com.tianqi2345.weather.CoveryActivity"),
                shadowOf(mApp).getNextStartedActivity().getComponent());

        LauncherTest.installApp(new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock"));
        shadowOf(mApp).checkActivities(true);
        widget.call("showTimeSet", new Class<?>[] {android.content.Context.class}, mApp);
        assertEquals(new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock"),
                shadowOf(mApp).getNextStartedActivity().getComponent());
    }
}

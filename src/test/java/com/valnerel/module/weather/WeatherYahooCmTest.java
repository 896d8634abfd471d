package com.valnerel.module.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.valnerel.launcher3.LauncherTest.waitFor;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.valnerel.config.CustomizedWeatherModeConfig;
import com.valnerel.launcher3.LauncherTest;
import com.valnerel.stub.CMWeatherAppService;
import com.valnerel.stub.StubServer;
import com.valnerel.stub.WeatherWidget;
import com.valnerel.weather2s2.CityItem;
import com.valnerel.weather2s2.WeatherProvider;

import org.cyanogenmod.weather.ICMWeatherService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WeatherYahooCmTest {
    private Application mApp;

    @Before
    public void setUp() {
        LauncherTest.newProcess();
        mApp = RuntimeEnvironment.getApplication();
    }

    private void configure(String mode) throws Exception {
        Field field = CustomizedWeatherModeConfig.class.getDeclaredField("mWeatherMode");
        field.setAccessible(true);
        field.set(CustomizedWeatherModeConfig.getInstance(), mode);
    }

    private WeatherWidget placeWidget(boolean supportsTempUnit) throws Exception {
        WeatherWidget widget = new WeatherWidget();
        widget.supportsTempUnit = supportsTempUnit;
        new WeatherManager(mApp).initWeatherMode(widget);
        widget.listen();
        widget.call("registerObservers", new Class<?>[0]);
        return widget;
    }

    private static void storeCity(String name, int code) {
        CityItem city = new CityItem();
        city.city_name = name;
        city.city_code = code;
        WeatherProvider.addWeather(city);
    }

    @Test
    public void yahooFetchesAStoredCitysForecastKeepsItAndShowsItWhileValid() throws Exception {
        configure(WeatherManager.WEATHER_YAHOO_MODE);
        storeCity("Paris", 615702);
        StubServer server = StubServer.start();
        WeatherWidget widget;
        try {
            widget = placeWidget(false);
            waitFor(() -> "Paris".equals(widget.city));
        } finally {
            server.stop();
        }
        assertEquals(1, widget.weatherType);
        assertEquals("25℃~15℃", widget.temperature);
        assertEquals(25, widget.max);
        assertEquals(15, widget.min);
        CityItem stored = WeatherProvider.getExistedCity(true).get(0);
        assertEquals("25℃~15℃", stored.mTemp1);
        assertTrue(stored.validTime > System.currentTimeMillis());

        LauncherTest.newProcess();
        configure(WeatherManager.WEATHER_YAHOO_MODE);
        WeatherWidget later = placeWidget(false);
        assertEquals("Paris", later.city);
        assertEquals(1, later.weatherType);
    }

    @Test
    public void yahooTellsTheWidgetThereIsNoDataForACityTheServerDoesNotKnow() throws Exception {
        configure(WeatherManager.WEATHER_YAHOO_MODE);
        storeCity("Atlantis", 0);
        StubServer server = StubServer.start();
        try {
            WeatherWidget widget = placeWidget(false);
            waitFor(() -> widget.weatherType == -1);
            assertNull(widget.city);
            assertNull(widget.temperature);
        } finally {
            server.stop();
        }
    }

    @Test
    public void cmReadingReachesTheWidgetInCelsiusUnlessItSupportsUnits() throws Exception {
        configure(WeatherManager.WEATHER_CM_MODE);
        PackageInfo app = new PackageInfo();
        app.packageName = WeatherClockManagerCM.WEATHER_SERVICE_PACKAGE;
        ComponentName service = new ComponentName(app.packageName, app.packageName + ".WeatherService");
        shadowOf(mApp.getPackageManager()).installPackage(app);
        shadowOf(mApp.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(mApp.getPackageManager()).addIntentFilterForService(service, new IntentFilter(ICMWeatherService.ACTION));
        CMWeatherAppService cm = new CMWeatherAppService();
        cm.setReading("Oslo", 50, 32, 41, 0, 4);
        shadowOf(mApp).setComponentNameAndServiceForBindService(service, cm);

        WeatherWidget widget = placeWidget(false);
        waitFor(() -> "Oslo".equals(widget.city));
        assertEquals("Snow", widget.weather);
        assertEquals(7, widget.weatherType);
        assertEquals("0~10℃", widget.temperature);
        assertEquals(10, widget.max);
        assertEquals(0, widget.min);

        WeatherWidget withUnits = placeWidget(true);
        withUnits.call("refreshWeather", new Class<?>[0]);
        assertEquals("32~50℃", withUnits.temperature);
    }
}

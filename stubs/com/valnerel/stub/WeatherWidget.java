/*
 * Stand-in for a weather widget, which is another package's view: it declares the methods the launcher's weather
 * framework calls on it by reflection, keeps what it is told, and calls the framework's callback by name as a
 * widget does.
 */
package com.valnerel.stub;

import java.lang.reflect.Method;

public class WeatherWidget {
    public Object framework;
    public String weather;
    public int weatherType;
    public String temperature;
    public int max;
    public int min;
    public String city;
    public String timeAction;
    public int downloadStatus = -1;
    public int downloadPercent = -1;
    public boolean supportsTempUnit;

    public void setBingoWeatherFramework(Object weatherframwork) {
        framework = weatherframwork;
    }

    public void updateWeather(String weather, int type, String temperature, int max, int min, String city) {
        this.weather = weather;
        this.weatherType = type;
        this.temperature = temperature;
        this.max = max;
        this.min = min;
        this.city = city;
    }

    public void updateTime(String action) {
        timeAction = action;
    }

    public synchronized void setInvalidate(int type, int percent) {
        downloadStatus = type;
        downloadPercent = percent;
    }

    public boolean isSupportTempUnit() {
        return supportsTempUnit;
    }

    /** Listens to the framework, as a widget does once it has it. */
    public void listen() throws Exception {
        framework.getClass().getMethod("setBingoWeatherListener", Object.class).invoke(framework, this);
    }

    /** Calls the framework's callback by name. */
    public Object call(String name, Class<?>[] types, Object... args) throws Exception {
        Object callback = framework.getClass().getMethod("getBingoWeatherCallBack").invoke(framework);
        Method method = callback.getClass().getMethod(name, types);
        method.setAccessible(true);
        return method.invoke(callback, args);
    }
}

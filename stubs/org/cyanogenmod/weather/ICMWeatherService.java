/*
 * Stand-in for the CM weather app's service interface (org.cyanogenmod.weather, another app; its real interface
 * isn't known): the current reading of the user's city. Only good in-process.
 */
package org.cyanogenmod.weather;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICMWeatherService extends IInterface {
    String ACTION = "org.cyanogenmod.weather.WEATHER_SERVICE";

    /** Keys "city", "high", "low", "current", "unit" (0 = °F, 1 = °C) and "type" (1..18); null with no reading. */
    Bundle getWeather() throws RemoteException;

    abstract class Stub extends Binder implements ICMWeatherService {
        private static final String DESCRIPTOR = "org.cyanogenmod.weather.ICMWeatherService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICMWeatherService asInterface(IBinder obj) {
            return obj == null ? null : (ICMWeatherService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

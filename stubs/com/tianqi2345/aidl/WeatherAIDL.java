/*
 * Stand-in for the 2345 weather app's AIDL interface (com.tianqi2345, another app), with the methods the launcher
 * calls. The real transaction order is not known, so it is only good in-process.
 */
package com.tianqi2345.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface WeatherAIDL extends IInterface {

    /** The cities the user added, as maps with "areaId", "name" and "isLocation" ("yes" for the located one). */
    List getUserAddCitys() throws RemoteException;

    WeatherData getWeatherData(int areaId) throws RemoteException;

    abstract class Stub extends Binder implements WeatherAIDL {
        private static final String DESCRIPTOR = "com.tianqi2345.aidl.WeatherAIDL";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static WeatherAIDL asInterface(IBinder obj) {
            return obj == null ? null : (WeatherAIDL) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

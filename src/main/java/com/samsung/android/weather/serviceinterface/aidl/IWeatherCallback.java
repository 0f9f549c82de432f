package com.samsung.android.weather.serviceinterface.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback interface of the weather data service: results and errors of requests, for the types
 * the callback's filter names.
 */
public interface IWeatherCallback extends IInterface {

    void onError(String error, Bundle bundle) throws RemoteException;

    void onResponse(Bundle bundle) throws RemoteException;

    WeatherCallbackFilter getFilter() throws RemoteException;

    /** Local-side implementation base. */
    abstract class Stub extends Binder implements IWeatherCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

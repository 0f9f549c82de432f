/*
 * Runs weather lookups for the screens on one daemon worker thread and hands their outcome to the
 * registered callbacks whose filter accepts the request type. getCurrentLocation and
 * getGeoPosition go through submit, which keeps one pending task per type and cancels the older
 * one. lookUp asks RequestManager for the city, then calls deliver with the result or fail with a
 * Constants error code. A content observer on the settings row, registered in the constructor,
 * pushes the new SettingInfo to the SETTING callbacks through the same worker, so callbacks are
 * not called on the main thread. A callback that throws RemoteException is dropped.
 */
package com.samsung.android.weather.service.provider;

import android.content.Context;
import android.database.ContentObserver;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.samsung.android.weather.common.Constants;
import com.samsung.android.weather.common.WeatherDataServiceConstant.TYPE;
import com.samsung.android.weather.common.base.info.SettingInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.utils.SLog;
import com.samsung.android.weather.common.weatherdb.retriever.DBRetriever;
import com.samsung.android.weather.network.IRequestManager;
import com.samsung.android.weather.network.RequestManager;
import com.samsung.android.weather.serviceinterface.RetrieverData;
import com.samsung.android.weather.serviceinterface.aidl.IWeatherCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * The in-process weather data service: network requests (current location, geo position) run on
 * a worker thread and their results and errors go to the registered callbacks whose filter names
 * the request type, off the UI thread. Changes of the settings row are passed to the SETTING
 * callbacks the same way. Error strings are the Constants GET_* codes.
 */
public class InternalNetworkRetriever {

    private static final String LOG_TAG = "SERVICE";
    private static InternalNetworkRetriever sInstance;

    private final Context mContext;
    /**
     * Copy-on-write lets deliver and fail remove a broken callback while they iterate, and lets
     * the UI thread register callbacks while the worker reads the list.
     */
    private final List<IWeatherCallback> mCallbacks = new CopyOnWriteArrayList<>();
    /**
     * A single thread runs every lookup and settings delivery in the order they were submitted. It
     * is a daemon thread, so it does not keep the process alive.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "WeatherRetriever");
            t.setDaemon(true);
            return t;
        }
    });
    /**
     * Holds the latest Future for each TYPE ordinal. It is locked on itself because submit and
     * cancel can be called from different threads.
     */
    private final Map<Integer, Future<?>> mPending = new HashMap<>();

    private InternalNetworkRetriever(Context context) {
        // Keeps the application context, so the singleton holds no screen. getInstance compares
        // against this context to decide whether to build a new instance.
        mContext = context.getApplicationContext();
        mContext.getContentResolver().registerContentObserver(DBRetriever.SETTING_URI, false,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        final SettingInfo info = DBRetriever.getInstance(mContext).getSettingInfo();
                        if (info != null) {
                            mExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    deliver(TYPE.SETTING, info);
                                }
                            });
                        }
                    }
                });
    }

    public static synchronized InternalNetworkRetriever getInstance(Context context) {
        // A new application (context) gets its own retriever.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new InternalNetworkRetriever(context);
        }
        return sInstance;
    }

    public void registerCallback(IWeatherCallback callback) {
        // A callback that is already registered is ignored, so registering it twice still gets
        // each answer once.
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void unregisterCallback(IWeatherCallback callback) {
        // Removing a callback that was never registered does nothing.
        mCallbacks.remove(callback);
    }

    /**
     * Finds the city at the phone's last known place (GPS, else network) and answers it as
     * CURRENTLOC with the key "cityId:current".
     */
    public void getCurrentLocation(final boolean isForeground) {
        // isForeground is only logged; it does not change the request.
        SLog.d(LOG_TAG, "getCurrentLocation] " + isForeground);
        submit(TYPE.CURRENTLOC, new Runnable() {
            @Override
            public void run() {
                // This runs on the worker. Without any last known fix the request ends with
                // GET_CURRENT_LOCATION_ERROR and makes no network call.
                Location location = getLastLocation();
                if (location == null) {
                    fail(TYPE.CURRENTLOC, Constants.GET_CURRENT_LOCATION_ERROR);
                    return;
                }
                // The device's default language is sent, e.g. "en" for an English locale.
                lookUp(TYPE.CURRENTLOC, String.valueOf(location.getLatitude()),
                        String.valueOf(location.getLongitude()), Locale.getDefault().getLanguage());
            }
        });
    }

    /** Finds the city at the given place and answers it as GEOPOSITION. */
    public void getGeoPosition(final String latitude, final String longitude, final String language) {
        submit(TYPE.GEOPOSITION, new Runnable() {
            @Override
            public void run() {
                lookUp(TYPE.GEOPOSITION, latitude, longitude, language);
            }
        });
    }

    /** Cancels the pending request of the type (a TYPE ordinal); it then answers nothing. */
    public void cancel(int type) {
        synchronized (mPending) {
            // Keys are ordinals, so callers pass TYPE.X.ordinal(). cancel(true) interrupts the
            // worker if the task is running, and lookUp then sends nothing. A type with nothing
            // pending is ignored.
            Future<?> f = mPending.remove(type);
            if (f != null) {
                f.cancel(true);
            }
        }
    }

    private void submit(TYPE type, final Runnable task) {
        synchronized (mPending) {
            // Submitting a type again replaces its pending request: the older one is cancelled
            // first, so only the newest request of that type answers.
            Future<?> old = mPending.remove(type.ordinal());
            if (old != null) {
                old.cancel(true);
            }
            mPending.put(type.ordinal(), mExecutor.submit(task));
        }
    }

    @SuppressWarnings("MissingPermission")
    private Location getLastLocation() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            // A GPS fix is preferred; the network provider is asked only when GPS has no fix.
            Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return location;
        } catch (SecurityException | IllegalArgumentException e) {
            SLog.e(LOG_TAG, "getLastLocation] " + e.getMessage());
            return null;
        }
    }

    private void lookUp(TYPE type, String latitude, String longitude, String language) {
        WeatherInfo info;
        try {
            info = RequestManager.getInstance().getGeoPosition(mContext, latitude, longitude, language);
        } catch (IRequestManager.WeatherServerException e) {
            // A server-side error is reported as GET_NETWORK_CP_ERROR, apart from a connection
            // failure.
            fail(type, Constants.GET_NETWORK_CP_ERROR);
            return;
        } catch (IOException e) {
            SLog.e(LOG_TAG, "lookUp] " + e.getMessage());
            // An interrupted task was cancelled by submit or cancel, so its I/O failure is
            // expected and no error is sent.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            fail(type, Constants.GET_NETWORK_CONNECT_ERROR);
            return;
        }
        // Checked again after a successful reply, so a result that arrives after cancellation is
        // thrown away.
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        if (info == null) {
            fail(type, Constants.GET_CURRENT_LOCATION_ERROR);
            return;
        }
        if (type == TYPE.CURRENTLOC) {
            // Only current-location answers get this fixed key; GEOPOSITION answers keep whatever
            // key parseCity gave them.
            info.setKey(Constants.CITYID_CURRENT_LOCATION);
        }
        deliver(type, info);
    }

    private void deliver(TYPE type, java.io.Serializable data) {
        // One Bundle with the type ordinal and the data is built once and shared by every matching
        // callback.
        Bundle bundle = new RetrieverData(type.ordinal(), data).getBundle();
        for (IWeatherCallback callback : mCallbacks) {
            try {
                // getFilter can also throw RemoteException, and either failure removes the
                // callback.
                if (callback.getFilter().hasType(type.ordinal())) {
                    callback.onResponse(bundle);
                }
            } catch (RemoteException e) {
                // The copy-on-write list allows this removal during the loop, which goes on over
                // its snapshot.
                mCallbacks.remove(callback);
            }
        }
    }

    private void fail(TYPE type, int code) {
        // Errors carry the type with null data, and the code is sent as a decimal string.
        Bundle bundle = new RetrieverData(type.ordinal(), null).getBundle();
        for (IWeatherCallback callback : mCallbacks) {
            try {
                if (callback.getFilter().hasType(type.ordinal())) {
                    callback.onError(String.valueOf(code), bundle);
                }
            } catch (RemoteException e) {
                mCallbacks.remove(callback);
            }
        }
    }
}

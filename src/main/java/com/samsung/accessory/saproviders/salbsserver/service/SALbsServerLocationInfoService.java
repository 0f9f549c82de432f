/*
 * Connects the platform LocationManager to a Handler supplied by the caller. updateLocation
 * registers a GPS listener (method 1) or a network listener (method 2) after checkPreCondition has
 * posted the provider state. Each fix is then either posted straight to the handler or, when a
 * batching interval is set, appended to a per-method LocationInfoArray that a Timer drains through
 * flushLocationInfo. removeLocation and changeBatchingInterval also flush, so buffered points are
 * handed over before batching stops or its period changes. Every message has what 2, arg1 naming
 * GPS (1), network (2) or a batch (3), and arg2 a status.
 */
package com.samsung.accessory.saproviders.salbsserver.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.samsung.accessory.saproviders.salbsserver.SALbsServerModel;
import com.samsung.accessory.saproviders.salbsserver.SALbsServerProviderImpl;
import com.samsung.accessory.saproviders.salbsserver.SALbsServerjSonDataModel;

import java.util.Timer;
import java.util.TimerTask;

public class SALbsServerLocationInfoService {

    private static String TAG = "SALbsServerLocationInfoService";

    // Location manager object
    private LocationManager locationManager = null;
    // Context
    private Context mContext;

    // GPS listener object
    private LocationListener gpsLocationListener;
    // WPS listener object
    private LocationListener wpsLocationListener;

    // whether provider is enabled or disabled
    private boolean isGpsEnabled;
    /**
     * Written only by checkPreCondition from isProviderEnabled; getProviderStatus queries the
     * LocationManager live instead of reading these.
     */
    private boolean isWpsEnabled;

    // whether updateLocation method was called
    private boolean isGpsRunning = false;
    /**
     * Set once requestLocationUpdates has returned and cleared by removeLocation; while true,
     * updateLocation refuses a second registration with -1, and getRunningStatus reports this
     * flag.
     */
    private boolean isWpsRunning = false;

    // if GPS Location batching is running
    private boolean isGpsBatchingRunning = false;

    // if WPS Location batching is running
    private boolean isWpsBatchingRunning = false;

    // GPS Location Batching Interval. This "0" has meaning of no batching.
    private int mGpsBatchingInterval = 0;

    // WPS Location Batching Interval. This "0" has meaning of no batching.
    private int mWpsBatchingInterval = 0;

    // For Interface to upper class
    private Handler mProvidehandler = null;

    // variables for batching
    private Timer mGpsTimer;
    /**
     * A cancelled Timer cannot schedule again, so every start or change of batching creates a new
     * Timer instead of rescheduling the old one.
     */
    private Timer mWpsTimer;
    /**
     * A TimerTask can be scheduled only once, so a new task object is made alongside each new
     * Timer and kept here.
     */
    private TimerTask mGpsBatchingTimerTask;
    private TimerTask mWpsBatchingTimerTask;
    /**
     * Buffers of fixes gathered while batching. flushLocationInfo hands the current object to the
     * handler and then replaces it, so later fixes go into a fresh array rather than the one
     * already sent.
     */
    private SALbsServerjSonDataModel.LocationInfoArray mGpsLocationInfoArray = null;
    private SALbsServerjSonDataModel.LocationInfoArray mWpsLocationInfoArray = null;

    // Mutex for batching
    private Object mGpsMutex = new Object();
    /**
     * The listener holds the matching mutex while appending. The timer task and
     * changeBatchingInterval hold it while flushing, so an append and a flush of the same buffer
     * do not interleave.
     */
    private Object mWpsMutex = new Object();

    /**
     * The handler is stored before the listeners are built because their callbacks and every flush
     * post to it; buffers and listeners are created once here.
     */
    public SALbsServerLocationInfoService(Context context,
                                          SALbsServerProviderImpl.ProvideHandler handler) {
        mProvidehandler = handler;

        Log.d(TAG, "Created of SALbsServerLocationInfoService");
        // getting context
        mContext = context;

        // Get the location manager
        locationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);

        // Initialize location listener
        initLocationListener();
    }

    /**
     * @param method (gps_provider, network_provider)
     * @return 0:OK, -1:Operation Failed (provider has no service)
     */
    public int checkPreCondition(String method) {

        // Returns -1 only when the requested provider is missing or the provider list is null. A
        // disabled provider still yields 0 after posting its OFF status, and an unrecognised
        // method string posts nothing and returns 0.
        Log.d(TAG, "CheckPreCondition");
        int errorCode = -1;

        // To distribute Gps Provider On/Off message to the Upper top layer (App)
        if (method.equals(LocationManager.GPS_PROVIDER)) {
            // A null provider list is treated like a missing GPS provider: arg1 1 marks GPS and
            // arg2 4 the no-service status, the same message as the branch below.
            if (locationManager.getAllProviders() == null) {

                if (SALbsServerModel.DEBUG) {
                    Log.d(TAG, "preCondition : GPS_PROVIDER is NO SERVICE");
                }

                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = 1;
                msg.arg2 = 4;
                msg.obj = null;
                mProvidehandler.sendMessage(msg);

                return errorCode;

            } else if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) == false) {

                if (SALbsServerModel.DEBUG) {
                    Log.d(TAG, "preCondition : GPS_PROVIDER is NO SERVICE");
                }

                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = 1;
                msg.arg2 = 4;
                msg.obj = null;
                mProvidehandler.sendMessage(msg);

                return errorCode;

            } else {
                // The enabled state is posted with arg2 2 when off or 3 when on. Both cases reach
                // the final return 0, so updateLocation registers the listener even for a disabled
                // provider.
                isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                if (!isGpsEnabled) {

                    if (SALbsServerModel.DEBUG) {
                        Log.d(TAG, "preCondition : disabled GPS_PROVIDER");
                    }
                    // if GPS Provider was disabled, send the OFF msg
                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg1 = 1;
                    msg.arg2 = 2;
                    msg.obj = null;
                    mProvidehandler.sendMessage(msg);

                } else {

                    if (SALbsServerModel.DEBUG) {
                        Log.d(TAG, "preCondition : enabled GPS_PROVIDER");
                    }
                    // if GPS Provider was enabled, send the ON msg
                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg1 = 1;
                    msg.arg2 = 3;
                    msg.obj = null;
                    mProvidehandler.sendMessage(msg);
                }
            }
        }

        // To distribute Wps Provider On/Off message to the Upper top layer (App)
        if (method.equals(LocationManager.NETWORK_PROVIDER)) {
            // Same three outcomes as for GPS, with arg1 2 marking the network provider in every
            // status message.
            if (locationManager.getAllProviders() == null) {

                if (SALbsServerModel.DEBUG) {
                    Log.d(TAG, "preCondition : NETWORK_PROVIDER is NO SERVICE");
                }

                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = 2;
                msg.arg2 = 4;
                msg.obj = null;
                mProvidehandler.sendMessage(msg);

                return errorCode;

            } else if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) == false) {

                if (SALbsServerModel.DEBUG) {
                    Log.d(TAG, "preCondition : NETWORK_PROVIDER is NO SERVICE");
                }

                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = 2;
                msg.arg2 = 4;
                msg.obj = null;
                mProvidehandler.sendMessage(msg);

                return errorCode;

            } else {
                // As with GPS, a disabled network provider posts arg2 2 but still lets the method
                // return 0.
                isWpsEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (!isWpsEnabled) {

                    if (SALbsServerModel.DEBUG) {
                        Log.d(TAG, "preCondition : disabled NETWORK_PROVIDER");
                    }
                    // if WPS Provider was disabled, send the OFF msg
                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg1 = 2;
                    msg.arg2 = 2;
                    msg.obj = null;
                    mProvidehandler.sendMessage(msg);

                } else {

                    if (SALbsServerModel.DEBUG) {
                        Log.d(TAG, "preCondition : enabled NETWORK_PROVIDER");
                    }
                    // if WPS Provider was enabled, send the ON msg
                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg1 = 2;
                    msg.arg2 = 3;
                    msg.obj = null;
                    mProvidehandler.sendMessage(msg);
                }
            }
        }

        return 0;
    }

    /**
     * @param locationMethod
     * 1 : GPS, 2 : WPS
     */
    public void removeLocation(int locationMethod) {
        Log.d(TAG, "RemoveLocation");
        // Any exception from the LocationManager or timer calls is printed and swallowed. A method
        // other than 1 or 2 does nothing at all.
        try {
            // The timer is cancelled before the final flush so that no scheduled run posts a
            // further batch after it. The flush sends whatever is still buffered, and the interval
            // is then reset to 0, which getBatchingInterval reports as off.
            if (1 == locationMethod) {
                // removeUpdates for GPS
                locationManager.removeUpdates(gpsLocationListener);
                isGpsRunning = false;

                if (isGpsBatchingRunning) {
                    // stop the GPS timer
                    mGpsTimer.cancel();
                    // Flush Location Information
                    flushLocationInfo(1);
                    // Set the GPS Batching flag
                    isGpsBatchingRunning = false;
                    mGpsBatchingInterval = 0;
                    Log.d(TAG, "GPS Location Batching Off");
                }

            } else if (2 == locationMethod) {
                // removeUpdates for WPS
                locationManager.removeUpdates(wpsLocationListener);
                isWpsRunning = false;

                // Same sequence as for GPS, applied to the network listener, timer and buffer.
                if (isWpsBatchingRunning) {
                    // stop the WPS timer
                    mWpsTimer.cancel();
                    // Flush Location Information
                    flushLocationInfo(2);
                    // Set the WPS Batching flag
                    isWpsBatchingRunning = false;
                    mWpsBatchingInterval = 0;
                    Log.d(TAG, "WPS Location Batching Off");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param method    requestLocationUpdates method
     * @param interval    signalling period to send location message
     * @return int return code for updateLocation
     * 0 : success
     * -1 : failure or already running.
     */
    public int updateLocation(int method, int interval, int batchingInterval) {
        Log.d(TAG, "UpdateLocation");

        // Both branches run the same steps in the same order: the runtime permission check on API
        // 23 and above, refusal if already running, checkPreCondition, listener registration, then
        // the optional batching timer. If checkPreCondition returns -1, nothing is registered, yet
        // control still breaks out and the method returns 0; the caller then learns of the missing
        // provider only from the handler message.
        switch(method) {
            case 1 :
                // For GPS Location
                // Check runtime permission on API 23 (Marshmallow) and above
                if (Build.VERSION.SDK_INT >= 23) {
                    // GPS requires ACCESS_FINE_LOCATION. Without it, -1 is returned before any
                    // flag or timer is touched.
                    if (PackageManager.PERMISSION_GRANTED == mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION))
                    {
                        if (isGpsRunning) {
                            Log.d(TAG, "updateLocation(GPS) is already called");
                            return -1;
                        }

                        // register GPS listener
                        if (checkPreCondition(LocationManager.GPS_PROVIDER) == 0) {
                            // A minDistance of 0 leaves time as the only throttle. A null Looper
                            // makes callbacks arrive on the calling thread, which therefore needs
                            // a Looper.
                            locationManager.requestLocationUpdates(
                                    LocationManager.GPS_PROVIDER, interval * 1003, 0, gpsLocationListener, null);
                            // Set only after registration returns, so an exception thrown by
                            // requestLocationUpdates propagates out and leaves the flag false.
                            isGpsRunning = true;

                            // batchingInterval is in seconds: 30 gives a Timer period of 30000 ms.
                            // The delay of 0 makes the first flush run at once, usually posting an
                            // empty batch. A value of 0 or less leaves each fix posted on its own.
                            if (batchingInterval > 0) {
                                try {
                                    isGpsBatchingRunning = true;
                                    mGpsBatchingInterval = batchingInterval;
                                    // Any timer left from an earlier batching session is cancelled
                                    // before it is replaced, so two timers never flush the same
                                    // buffer.
                                    if (mGpsTimer != null) mGpsTimer.cancel();
                                    mGpsTimer = new Timer();
                                    mGpsBatchingTimerTask = new gpsBatchingTimerTask();
                                    mGpsTimer.schedule(mGpsBatchingTimerTask, 0, mGpsBatchingInterval * 1000);
                                    Log.d(TAG, "GPS Location Batching On");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    else
                    {
                        Log.d(TAG, "GPS Location is not permitted");
                        return -1;
                    }
                }
                else
                {
                    // Below API 23 location permissions are granted at install time, so the same
                    // steps run without the runtime check.
                    if (isGpsRunning) {
                        Log.d(TAG, "updateLocation(GPS) is already called");
                        return -1;
                    }

                    // register GPS listener
                    if (checkPreCondition(LocationManager.GPS_PROVIDER) == 0) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER, interval * 1003, 0, gpsLocationListener, null);
                        isGpsRunning = true;

                        if (batchingInterval > 0) {
                            try {
                                isGpsBatchingRunning = true;
                                mGpsBatchingInterval = batchingInterval;
                                if (mGpsTimer != null) mGpsTimer.cancel();
                                mGpsTimer = new Timer();
                                mGpsBatchingTimerTask = new gpsBatchingTimerTask();
                                mGpsTimer.schedule(mGpsBatchingTimerTask, 0, mGpsBatchingInterval * 1000);
                                Log.d(TAG, "GPS Location Batching On");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;

            case 2 :
                // For WPS Location
                // Check runtime permission on API 23 (Marshmallow) and above
                if (Build.VERSION.SDK_INT >= 23) {
                    // The network provider needs only ACCESS_COARSE_LOCATION.
                    if (PackageManager.PERMISSION_GRANTED == mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION))
                    {
                        if (isWpsRunning) {
                            Log.d(TAG, "updateLocation(WPS) is already called");
                            return -1;
                        }

                        // register WPS listener
                        if (checkPreCondition(LocationManager.NETWORK_PROVIDER) == 0) {
                            // The interval in seconds becomes milliseconds here, e.g. 5 gives 5000
                            // ms, again with a minDistance of 0 and callbacks on the calling
                            // thread.
                            locationManager.requestLocationUpdates(
                                    LocationManager.NETWORK_PROVIDER, interval * 1000, 0, wpsLocationListener, null);
                            isWpsRunning = true;

                            if (batchingInterval > 0) {
                                try {
                                    isWpsBatchingRunning = true;
                                    mWpsBatchingInterval = batchingInterval;
                                    if (mWpsTimer != null) mWpsTimer.cancel();
                                    mWpsTimer = new Timer();
                                    mWpsBatchingTimerTask = new wpsBatchingTimerTask();
                                    mWpsTimer.schedule(mWpsBatchingTimerTask, 0, mWpsBatchingInterval * 1000);
                                    Log.d(TAG, "WPS Location Batching On");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    else
                    {
                        Log.d(TAG, "WPS Location is not permitted");
                        return -1;
                    }
                }
                else
                {
                    // Same steps as the API 23 branch above, without the permission check.
                    if (isWpsRunning) {
                        Log.d(TAG, "updateLocation(WPS) is already called");
                        return -1;
                    }

                    // register WPS listener
                    if (checkPreCondition(LocationManager.NETWORK_PROVIDER) == 0) {
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER, interval * 1000, 0, wpsLocationListener, null);
                        isWpsRunning = true;

                        if (batchingInterval > 0) {
                            try {
                                isWpsBatchingRunning = true;
                                mWpsBatchingInterval = batchingInterval;
                                if (mWpsTimer != null) mWpsTimer.cancel();
                                mWpsTimer = new Timer();
                                mWpsBatchingTimerTask = new wpsBatchingTimerTask();
                                mWpsTimer.schedule(mWpsBatchingTimerTask, 0, mWpsBatchingInterval * 1000);
                                Log.d(TAG, "WPS Location Batching On");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;

            // Any method other than 1 or 2 is rejected with -1 and changes no state.
            default :
                Log.d(TAG, "unavailable method was used for updateLocation");
                // invalid value
                return -1;
        }

        // success
        return 0;
    }

    /**
     * @param method (1 : GPS, 2 : WPS)
     * @param interval batching interval
     */
    public void changeBatchingInterval(int method, int interval) {
        Log.d(TAG, "ChangeBatchingInterval");

        // Unlike updateLocation, this does not check the running flag: a positive interval starts
        // a batching timer even while no listener is registered. Exceptions are printed and
        // swallowed.
        try {
            if (method == 1) {
                synchronized(mGpsMutex) {
                    // Flushing first, under the lock, posts the points gathered at the old period
                    // before the timer is replaced. A batch message goes out here even when
                    // batching was off.
                    flushLocationInfo(method);
                    mGpsBatchingInterval = interval;

                    // Cancel is called only while batching is on, since otherwise the timer may
                    // never have been created.
                    if (isGpsBatchingRunning) {
                        mGpsTimer.cancel();
                    }

                    // A positive interval, e.g. 10, restarts the timer with a 10000 ms period. Its
                    // immediate first run waits on this lock until the block ends. An interval of
                    // 0 or less turns batching off, so later fixes go straight to the handler.
                    if (interval > 0) {
                        if (!isGpsBatchingRunning) {
                            isGpsBatchingRunning = true;
                        }

                        mGpsTimer = new Timer();
                        mGpsBatchingTimerTask = new gpsBatchingTimerTask();
                        mGpsTimer.schedule(mGpsBatchingTimerTask, 0, mGpsBatchingInterval * 1000);
                        Log.d(TAG, "GPS Location Batching Interval Changed : " + mGpsBatchingInterval);

                    } else {
                        isGpsBatchingRunning = false;
                        mGpsBatchingInterval = 0;
                        Log.d(TAG, "GPS Location Batching Off");
                    }
                }
            } else if (method == 2) {
                // Same procedure for the network timer and buffer, under the network mutex.
                synchronized(mWpsMutex) {
                    flushLocationInfo(method);
                    mWpsBatchingInterval = interval;

                    if (isWpsBatchingRunning) {
                        mWpsTimer.cancel();
                    }

                    if (interval > 0) {
                        if (!isWpsBatchingRunning) {
                            isWpsBatchingRunning = true;
                        }

                        mWpsTimer = new Timer();
                        mWpsBatchingTimerTask = new wpsBatchingTimerTask();
                        mWpsTimer.schedule(mWpsBatchingTimerTask, 0, mWpsBatchingInterval * 1000);
                        Log.d(TAG, "WPS Location Batching Interval Changed : " + mWpsBatchingInterval);
                    } else {
                        isWpsBatchingRunning = false;
                        mWpsBatchingInterval = 0;
                        Log.d(TAG, "WPS Location Batching Off");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param method    GPS or WPS
     * @return location listener running or not
     * return true : location listener is running
     * return false : location listener is not running. but if method is not valid, return false.
     */
    public boolean getRunningStatus(int method) {
        // Reports the flags set by updateLocation and cleared by removeLocation, not whether the
        // provider itself is enabled.
        Log.d(TAG, "GetRunningStatus : " + method);

        if (method == 1) {
            return isGpsRunning;

        } else if (method == 2) {
            return isWpsRunning;

        } else {
            return false;
        }
    }

    /**
     * @param method (1 : GPS, 2 : WPS)
     * @return true if enabled location batching.
     */
    public boolean getBatchingStatus(int method) {
        // Methods other than 1 or 2 fall through and report false.
        boolean status = false;

        if (method == 1) {
            status = isGpsBatchingRunning;
            Log.d(TAG, "GetBatchingStatus Method GPS : " + status);
        } else if (method == 2) {
            status = isWpsBatchingRunning;
            Log.d(TAG, "GetBatchingStatus Method WPS : " + status);
        }
        return status;
    }

    /**
     * @param method (1 : GPS, 2 : WPS)
     * @return location batching interval, -1 if method is not valid.
     */
    public int getBatchingInterval(int method) {
        // -1 marks an unknown method. For a valid method, 0 means batching is off, because every
        // path that turns batching off also resets the interval to 0, and it is only switched on
        // with a positive value.
        int interval = -1;

        if (method == 1) {
            interval = mGpsBatchingInterval;
            Log.d(TAG, "GetBatchingInterval Method GPS : " + interval);
        } else if (method == 2) {
            interval = mWpsBatchingInterval;
            Log.d(TAG, "GetBatchingInterval Method WPS : " + interval);
        }

        return interval;
    }

    /**
     * @param method
     * @return provider status enabled/disabled
     */
    public boolean getProviderStatus(int method) {
        // Reads the LocationManager afresh on each call instead of using the flags cached by
        // checkPreCondition; unknown methods give false.
        Log.d(TAG, "GetProviderStatus");

        boolean status = false;

        if (method == 1) {
            status = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } else if (method == 2) {
            status = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        return status;
    }

    /**
     * @param method    switching method By sending command
     * @return integer  Command return message
     */
    public int switchLocationSetting(int method) {

        Log.d(TAG, "SwitchLocationSetting : " + method);

        // return value. 1(Success), 2(Failed), 3(Not supported)
        int ret = 1;

        // Stays false when putInt reports failure, when a SecurityException is thrown, or when the
        // method is unknown; each of these leads to a return value of 2.
        boolean mResult = false;
        String manufacturer = Build.MANUFACTURER;

        // Only a device whose manufacturer string matches this constant, ignoring case, attempts
        // the write. Any other device, including one with a null manufacturer, gets 3 without its
        // settings being touched.
        if ((manufacturer != null) && (manufacturer.equalsIgnoreCase("samsung"))) {

            try {
                // 1 turns location off, 2 selects high accuracy, 3 battery saving and 4 sensors
                // only. Writing a secure setting needs WRITE_SECURE_SETTINGS, and when that is
                // denied the SecurityException is caught and the call reports 2.
                switch (method) {
                    case 1:
                        mResult = Settings.Secure.putInt(mContext.getContentResolver(),
                                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
                        break;

                    case 2:
                        mResult = Settings.Secure.putInt(mContext.getContentResolver(),
                                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
                        break;

                    case 3:
                        mResult = Settings.Secure.putInt(mContext.getContentResolver(),
                                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
                        break;

                    case 4:
                        mResult = Settings.Secure.putInt(mContext.getContentResolver(),
                                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
                        break;

                    default:
                        Log.d(TAG, "Invalid SwitchMethod : " + method);
                        break;
                }
            } catch (SecurityException se) {
                se.printStackTrace();
            }

            Log.d(TAG, "SwitchResult : " + mResult);

            if (mResult == false) {
                ret = 2;
            }


        } else {
            Log.d(TAG, "SwitchLocSetting is not supported.");
            // other than SAMSUNG phones, the not supported value is returned.
            ret = 3;
        }

        return ret;
    }

    /**
     * Posts the current buffer as a batch message with arg1 3, then replaces the buffer with a
     * new, empty one. The receiver keeps the array it was given, and the message is sent even when
     * that array is empty.
     */
    private void flushLocationInfo(int method) {
        Log.d(TAG, "flushLocationInfo");

        // For GPS Location
        if (method == 1) {
            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = 3;
            boolean isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // The provider state is read at flush time: arg2 is 0 if enabled, 2 if not. A batch
            // gathered while the provider was on is therefore still marked 2 if it was switched
            // off before the flush.
            if (isEnabled)
                msg.arg2 = 0;
            else
                msg.arg2 = 2;
            msg.obj = mGpsLocationInfoArray;
            mProvidehandler.sendMessage(msg);

            // initialize
            mGpsLocationInfoArray = new SALbsServerjSonDataModel.LocationInfoArray();

        } else if (method == 2) { // For WPS Location
            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = 3;
            boolean isEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (isEnabled)
                msg.arg2 = 0;
            else
                msg.arg2 = 2;
            msg.obj = mWpsLocationInfoArray;
            mProvidehandler.sendMessage(msg);
            // initialize
            mWpsLocationInfoArray = new SALbsServerjSonDataModel.LocationInfoArray();
        }
    }

    /**
     * Creates both buffers and both listeners. The null checks only log and never prevent the
     * listeners from being replaced; because of the else-if, the network check runs only when the
     * GPS listener is null.
     */
    private void initLocationListener() {
        Log.d(TAG, "InitLocationListener");

        // Log if listeners were already initialized
        if (gpsLocationListener != null) {
            Log.e(TAG, "already init gpsLocationListener");
        } else if (wpsLocationListener != null) {
            Log.e(TAG, "already init wpsLocationListener");
        }

        // creating each Location info storage
        mGpsLocationInfoArray = new SALbsServerjSonDataModel.LocationInfoArray();
        mWpsLocationInfoArray = new SALbsServerjSonDataModel.LocationInfoArray();

        // Define the GPS Location Listener Object
        gpsLocationListener = new LocationListener() {
            // Without batching, each fix is posted as the Location object itself with arg1 1 and
            // arg2 0. With batching on, it is added to the GPS buffer instead and reaches the
            // handler only through a flush.
            @Override
            public void onLocationChanged(Location l) {

                // if GPS Location batching is not running
                if (isGpsBatchingRunning == false) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg1 = 1;
                    msg.arg2 = 0;
                    msg.obj = l;
                    mProvidehandler.sendMessage(msg);
                } else {
                    // if GPS Location batching is running
                    try {
                        synchronized (mGpsMutex) {
                            // Copies the fields from the Location in this order: time, latitude,
                            // longitude, altitude, speed, bearing, accuracy, then -1. The method
                            // tag is 1. Exceptions are printed, and that fix is dropped.
                            mGpsLocationInfoArray.addLocationInfo(1, l.getTime(), l.getLatitude(), l.getLongitude(),
                                    l.getAltitude(), l.getSpeed(), l.getBearing(), l.getAccuracy(), -1);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Status, enable and disable callbacks are left empty. Provider state reaches the
            // handler only through checkPreCondition and flushLocationInfo.
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        // Define the WPS Location Listener Object
        wpsLocationListener = new LocationListener() {

            // Same as the GPS listener, except that direct messages carry arg1 2 and buffered
            // entries carry method tag 2.
            @Override
            public void onLocationChanged(Location l) {

                // if Wps Location batching is not working
                if (isWpsBatchingRunning == false) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg1 = 2;
                    msg.arg2 = 0;
                    msg.obj = l;
                    mProvidehandler.sendMessage(msg);
                } else {
                    // if WPS Location batching is running
                    try {
                        synchronized (mWpsMutex) {
                            // Appended under the network mutex, with fields in the same order as
                            // the GPS entries.
                            mWpsLocationInfoArray.addLocationInfo(2, l.getTime(), l.getLatitude(), l.getLongitude(),
                                    l.getAltitude(), l.getSpeed(), l.getBearing(), l.getAccuracy(), -1);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Left empty, as for GPS; network state changes are not posted from here.
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
    }

    /**
     * Runs on the GPS Timer's own thread every mGpsBatchingInterval seconds. Checking both fields
     * while holding the lock lets a run that was already due when batching stopped skip the flush
     * instead of posting an extra batch.
     */
    private class gpsBatchingTimerTask extends  TimerTask {
        @Override
        public void run() {

            synchronized(mGpsMutex) {
                Log.d(TAG, "called GPS LocationBatchingTimerTask run()");
                // removeLocation and changeBatchingInterval both mark batching off with an
                // interval of 0 and a cleared flag, so either check alone stops the post.
                if (mGpsBatchingInterval != 0) {
                    if (isGpsBatchingRunning) {
                        flushLocationInfo(1);
                    }
                }
            }
        }
    }

    /**
     * Network counterpart of the GPS task: it runs on the network Timer's thread and flushes
     * method 2 under the network mutex.
     */
    private class wpsBatchingTimerTask extends  TimerTask {
        @Override
        public void run() {

            synchronized (mWpsMutex) {
                Log.d(TAG, "called WPS LocationBatchingTimerTask run()");
                // As in the GPS task, a zero interval or a cleared flag suppresses the flush.
                if (mWpsBatchingInterval != 0) {
                    if (isWpsBatchingRunning) {
                        flushLocationInfo(2);
                    }
                }
            }
        }
    }
}

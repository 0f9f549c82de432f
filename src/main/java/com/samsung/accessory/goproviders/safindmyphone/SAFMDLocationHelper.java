/*
 * Fetches the phone's location and reports it as Android Messages to the service handler given at
 * construction. startRequestLocation registers this object as a LocationListener, preferring the
 * network provider, and posts LocationResponseTask timeouts on a Handler tied to the calling
 * thread. Each fix that reaches onLocationChanged is reverse-geocoded by getLocationDetails and
 * sent by sendLocationToHandler as MSG_LOCATION_UPDATE. The locationManager and handler fields are
 * shared by the start path, the timeout task and stopRequestLocation. A fix cancels neither the
 * pending timeout nor the registration, so updates keep arriving and the failure message still
 * follows unless stopRequestLocation is called.
 */
package com.samsung.accessory.goproviders.safindmyphone;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class SAFMDLocationHelper implements LocationListener {
    private static final String TAG = "SAFindMyPhoneLocationHelper";
    private final Context mContext;
    private LocationManager locationManager;
    private boolean isGPSEnabled = false;
    private boolean isNetworkEnabled = false;
    /**
     * Minimum movement in metres between updates, passed with MIN_TIME_BW_UPDATES to every
     * requestLocationUpdates call.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    /**
     * Minimum interval in milliseconds requested between updates, here 5 s.
     */
    private static final long MIN_TIME_BW_UPDATES = 5000;
    /**
     * Built on first use in getLocationDetails with the locale current at that moment, then
     * reused, so a later locale change does not alter the address language.
     */
    private Geocoder geocoder;
    /**
     * Created in startRequestLocation and carries the timeout runnables, so stopRequestLocation
     * can cancel them together.
     */
    private Handler handler;
    /**
     * Receives every success and failure message sent by this helper.
     */
    private Handler mServiceHandler = null;
    /**
     * Timeout per stage in seconds; it is multiplied by 1000 wherever it is posted, so each stage
     * waits 30 000 ms.
     */
    private int LOCATION_TIMEOUT_DURATION = 30;

    /**
     * Only stores references; no location request starts until startRequestLocation runs.
     */
    SAFMDLocationHelper(Context context, Handler handler) {
        this.mContext = context;
        this.mServiceHandler = handler;
    }

    /**
     * The network provider is tried first. After 30 s that stage switches to GPS if GPS is
     * enabled, and the GPS stage then sends 200. With both providers on, failure comes 60 s after
     * the start. With neither on, a log line is written, 200 is sent and no timer is posted. Any
     * exception is printed and 200 is sent.
     */
    void startRequestLocation() {
        Log.d(TAG, "startRequestLocation");
        try {
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                Log.e(TAG, "Unable to get LocationManager reference");
                // 200: location request failed
                Message msgLocationFailResponse = Message.obtain(mServiceHandler, SAFindMyPhoneProviderServiceImpl.MSG_SEND_LOCATION_FAIL_RESPONSE);
                msgLocationFailResponse.sendToTarget();
            } else {
                // Bound to the calling thread's Looper, so this must run on a Looper thread.
                // Otherwise the constructor throws, and the catch below reports failure.
                handler = new Handler();
                // Provider states are read once here; only the GPS state is checked again later,
                // by LocationResponseTask.
                isGPSEnabled = locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
                isNetworkEnabled = locationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (isNetworkEnabled) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    Log.d(TAG, "requestLocationUpdates():NETWORK_PROVIDER");
                    // Network-stage timer: when it fires, run() tries GPS instead of failing at
                    // once.
                    handler.postDelayed(new LocationResponseTask(true),
                            (LOCATION_TIMEOUT_DURATION * 1000));
                } else if (isGPSEnabled) {
                    locationManager
                            .requestLocationUpdates(
                                    LocationManager.GPS_PROVIDER,
                                    MIN_TIME_BW_UPDATES,
                                    MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    Log.d(TAG, "requestLocationUpdates():GPS_PROVIDER");
                    // GPS is the only stage on this path, so its timer reports failure directly.
                    handler.postDelayed(new LocationResponseTask(false),
                            (LOCATION_TIMEOUT_DURATION * 1000));
                } else {
                    Log.e(TAG, "isGPSEnabled=" + isGPSEnabled + " isNetworkEnabled=" + isNetworkEnabled);
                    Message msgLocationFailResponse = Message.obtain(mServiceHandler, SAFindMyPhoneProviderServiceImpl.MSG_SEND_LOCATION_FAIL_RESPONSE);
                    msgLocationFailResponse.sendToTarget();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msgLocationFailResponse = Message.obtain(mServiceHandler, SAFindMyPhoneProviderServiceImpl.MSG_SEND_LOCATION_FAIL_RESPONSE);
            msgLocationFailResponse.sendToTarget();
        }
    }

    /**
     * Removes the listener registration and cancels runnables already posted on handler.
     */
    void stopRequestLocation() {
        Log.d(TAG, "stopRequestLocation");
        if (handler != null) {
            // Passing null clears everything queued on this handler, which also catches a
            // GPS-stage timer that LocationResponseTask posted after the start.
            handler.removeCallbacksAndMessages(null);
        }
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            // Cleared so that a second stop call skips removeUpdates; startRequestLocation and
            // LocationResponseTask both fetch the manager again.
            locationManager = null;
        }
    }

    /**
     * Timeout runnable for one stage: true marks the end of the network stage, and false marks the
     * final stage, which only reports failure.
     */
    private class LocationResponseTask implements Runnable {
        boolean mCheckGPS = false;
        LocationResponseTask(boolean checkGPS) {
            mCheckGPS = checkGPS;
        }

        public void run() {
            if (mCheckGPS) {
                // Re-fetched and stored in the field, so that stopRequestLocation later
                // unregisters through this reference.
                locationManager = (LocationManager) mContext
                        .getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    // If the manager is null, isGPSEnabled keeps the value read in
                    // startRequestLocation.
                    isGPSEnabled = locationManager
                            .isProviderEnabled(LocationManager.GPS_PROVIDER);
                }
                // With GPS off, no timer is posted and no failure is sent, so the network
                // registration runs on until a fix arrives or stopRequestLocation is called.
                if (isGPSEnabled) {
                    if (locationManager != null) {
                        locationManager
                                .requestLocationUpdates(
                                        LocationManager.GPS_PROVIDER,
                                        MIN_TIME_BW_UPDATES,
                                        MIN_DISTANCE_CHANGE_FOR_UPDATES,
                                        SAFMDLocationHelper.this);
                    }
                    Log.d(TAG, "LocationResponseTask():GPS_PROVIDER");
                    // Chains the final stage, whose run() only sends the failure message.
                    handler.postDelayed(new LocationResponseTask(false),
                            (LOCATION_TIMEOUT_DURATION * 1000));
                }
            } else {
                Log.d(TAG, "LocationResponseTask:run()");
                Message msgLocationFailResponse = Message.obtain(mServiceHandler, SAFindMyPhoneProviderServiceImpl.MSG_SEND_LOCATION_FAIL_RESPONSE);
                msgLocationFailResponse.sendToTarget();
            }
        }
    }

    @Override
    public void onLocationChanged(Location loc) {
        // Every update from either provider lands here and is forwarded, so repeated fixes produce
        // repeated MSG_LOCATION_UPDATE messages.
        Log.d(TAG, "onLocationChanged: loc=" + loc.toString());
        // The geocoder lookup inside runs synchronously on the thread that delivers this callback.
        sendLocationToHandler(loc);
    }

    /**
     * Both location settings are always reported as VALUE_ON. If geocoding yields no address, the
     * coordinates are still sent with 100, and address, city and country are "".
     */
    private void sendLocationToHandler(Location loc) {
        // 100: location result
        Message message = Message.obtain(mServiceHandler, SAFindMyPhoneProviderServiceImpl.MSG_LOCATION_UPDATE);
        // Filled step by step and attached with setData only on the success branch.
        Bundle b = new Bundle();
        b.putInt(SAFindMyPhoneConstants.MSG_RESULT,
                SAFindMyPhoneConstants.RESULT_SUCCESS);
        b.putInt(SAFindMyPhoneConstants.MSG_HM_LOCSETTING,
                SAFindMyPhoneConstants.VALUE_ON);
        b.putInt(SAFindMyPhoneConstants.MSG_PHONE_LOCSETTING,
                SAFindMyPhoneConstants.VALUE_ON);
        b.putDouble(SAFindMyPhoneConstants.MSG_LATITUDE, loc.getLatitude());
        b.putDouble(SAFindMyPhoneConstants.MSG_LONGITUDE, loc.getLongitude());
        String[] locationDetails = getLocationDetails(loc);
        if (locationDetails != null) {
            // Indexes must match the MSG_LOC_DETAILS_* positions filled by getLocationDetails.
            b.putString(SAFindMyPhoneConstants.MSG_ADDRESS, locationDetails [SAFindMyPhoneConstants.MSG_LOC_DETAILS_ADDRESS]);
            b.putString(SAFindMyPhoneConstants.MSG_CITY, locationDetails [SAFindMyPhoneConstants.MSG_LOC_DETAILS_CITY]);
            b.putString(SAFindMyPhoneConstants.MSG_COUNTRY, locationDetails [SAFindMyPhoneConstants.MSG_LOC_DETAILS_COUNTRY]);
            // Fix time from Location.getTime, in milliseconds since the epoch.
            b.putLong(SAFindMyPhoneConstants.MSG_TIMESTAMP, loc.getTime());
            message.setData(b);
            message.sendToTarget();
        } else {
            Log.e(TAG, "location details is null");
            Message msgLocationFailResponse = Message.obtain(mServiceHandler, SAFindMyPhoneProviderServiceImpl.MSG_SEND_LOCATION_FAIL_RESPONSE);
            msgLocationFailResponse.sendToTarget();
        }
    }

    /**
     * Provider on/off changes during a request are ignored here; only the checks in
     * startRequestLocation and LocationResponseTask look at provider state.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Returns a 3-element array indexed by MSG_LOC_DETAILS_*, with null values replaced by "". When
     * loc is null, the geocoder throws IOException, or it finds no address, all three are "".
     */
    private String[] getLocationDetails(Location loc) {
        // These defaults are returned unchanged on every path where no address is found.
        String[] data = new String[] {"", "", ""};
        List<Address> addressList = null;
        if (loc != null) {
            if (geocoder == null) {
                // Locale of the app's resource configuration, read only when the geocoder is first
                // built.
                Locale currentLocale = mContext.getResources().getConfiguration().locale;
                geocoder = new Geocoder(mContext, currentLocale);
            }
            try {
                // Blocking lookup capped at one result; only the first address is used below.
                addressList = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (addressList != null && !addressList.isEmpty()) {
            // Fresh array replacing the defaults; each of its three slots is assigned below.
            data = new String[3];
            // The ADDRESS index 0 doubles as the address line number, so only the first line of
            // the address is taken.
            data [SAFindMyPhoneConstants.MSG_LOC_DETAILS_ADDRESS] =
                    (addressList.get(0).getAddressLine(SAFindMyPhoneConstants.MSG_LOC_DETAILS_ADDRESS) ==
                            null? "" : addressList.get(0).getAddressLine(SAFindMyPhoneConstants.MSG_LOC_DETAILS_ADDRESS));
            data [SAFindMyPhoneConstants.MSG_LOC_DETAILS_CITY] =
                    (addressList.get(0).getLocality() ==
                            null? "" : addressList.get(0).getLocality());
            data [SAFindMyPhoneConstants.MSG_LOC_DETAILS_COUNTRY] =
                    (addressList.get(0).getCountryName() ==
                            null? "" : addressList.get(0).getCountryName());

        }
        return data;
    }
}

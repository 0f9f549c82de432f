/*
 * Gets a location fix for a caller. getLocation registers a GPS listener and a network listener on
 * whichever providers are enabled and starts a 20-second timer. A live fix from either listener
 * cancels the timer and is passed to the LocationResult; if none comes first, the timer task
 * removes both listeners and reports the newer of the providers' last known locations. After a
 * live fix the listeners stay registered and keep reporting fixes until stopGettingLocationUpdates
 * removes them.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.samsung.android.hostmanager.utils.Log;

import java.util.Timer;
import java.util.TimerTask;

public class LocationHelper {
    final String TAG = "LocationHelper";
    LocationManager lm;
    /**
     * Both flags hold the result of the last getLocation call and are read later by the timer
     * task.
     */
    boolean gps_enabled = false;
    boolean network_enabled = false;
    /**
     * Passed as the minimum time in milliseconds between GPS updates.
     */
    static final int GPS_INTERVAL_ID = 1001;
    LocationResult locationResult;
    Timer timer1;

    /**
     * Returns false, with no listener or timer started, when neither provider is enabled; a failed
     * isProviderEnabled check keeps that flag's previous value.
     */
    public boolean getLocation(Context context, LocationResult result) {
        this.locationResult = result;
        if (lm == null) {
            lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!gps_enabled && !network_enabled) {
            return false;
        } else {
            if (gps_enabled) {
                Log.e(TAG, "gps_enabled, requesting updates.");
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_INTERVAL_ID, 0, locationListenerGps);
            }

            if (network_enabled) {
                Log.e(TAG, "network_enabled, requesting updates.");
                // Zero time and distance ask the network provider for every update it produces.
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
            }

            // Fall back to the last known location after 20 seconds
            if (timer1 != null) {
                // Cancelling the previous timer keeps at most one fallback task pending when
                // getLocation is called again.
                timer1.cancel();
            }
            timer1 = new Timer("T:" + TAG);
            // The fallback runs 20000 ms later on the timer's own thread unless a listener cancels
            // it first.
            timer1.schedule(new GetLastLocation(), 20000);
        }
        return true;
    }

    public void stopGettingLocationUpdates() {
        try {
            lm.removeUpdates(locationListenerGps);
            lm.removeUpdates(locationListenerNetwork);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    LocationListener locationListenerGps = new LocationListener() {
        public void onLocationChanged(Location location) {
            // Cancelling the timer stops the last-known-location fallback, so this fix is reported
            // instead.
            timer1.cancel();
            locationResult.gotLocation(location);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    LocationListener locationListenerNetwork = new LocationListener() {
        public void onLocationChanged(Location location) {
            timer1.cancel();
            locationResult.gotLocation(location);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    class GetLastLocation extends TimerTask {
        @Override
        public void run() {
            // The live listeners are removed first, so no later live fix is reported after the
            // fallback runs.
            lm.removeUpdates(locationListenerGps);
            lm.removeUpdates(locationListenerNetwork);
            Location net_loc = null;
            Location gps_loc = null;
            if (gps_enabled)
                gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (network_enabled)
                net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            //if there are both values use the latest one
            if (gps_loc != null && net_loc != null) {
                // The later timestamp wins; on a tie the network location is reported, and when
                // neither provider has a last known location nothing is reported.
                if (gps_loc.getTime() > net_loc.getTime())
                    locationResult.gotLocation(gps_loc);
                else
                    locationResult.gotLocation(net_loc);
                return;
            }

            if (gps_loc != null) {
                locationResult.gotLocation(gps_loc);
                return;
            }
            if (net_loc != null) {
                locationResult.gotLocation(net_loc);
                return;
            }
        }
    }

    /**
     * Callback that receives each reported location.
     */
    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }
}

/*
 * Builds a JSON array describing the phone's Wi-Fi networks from WifiManager and sends it to a
 * watch as one secure message through JSONSender. While sendWifiData runs, mSendingDeviceId marks
 * a send in progress. isIdle reads that mark, so NetworkListener, which reacts to Wi-Fi
 * broadcasts, does not start a second send while one is running. The handler is a process-wide
 * singleton created by the first getInstance call.
 */
package com.samsung.android.hostmanager.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Shares the phone's Wi-Fi networks with the watch (MGR_WIFI_NETWORKS_INFO_IND, WifiData a JSON
 * array of {ssid, security, connected}). The list is what the platform lets an app see: the saved
 * networks it reports and the network the phone is on. NetworkListener sends it again when the
 * phone's networks change while a watch is connected and the sync is on
 * ("sync_wifi_profiles_available").
 */
public class WifiAPDataHandler {

    private static final String TAG = WifiAPDataHandler.class.getSimpleName();
    private static WifiAPDataHandler sInstance = null;

    private final Context mContext;
    /**
     * Device id of the send in progress, or null when none is running; volatile because the
     * receiver reads it through isIdle from outside sendWifiData.
     */
    private volatile String mSendingDeviceId = null;

    private WifiAPDataHandler(Context context) {
        mContext = context;
    }

    /** context may be null once the instance exists. */
    public static synchronized WifiAPDataHandler getInstance(Context context) {
        if (sInstance == null) {
            // Only the first call's context is kept; later calls return the same instance whatever
            // context they pass.
            sInstance = new WifiAPDataHandler(context != null ? context : HMApplication.getAppContext());
        }
        return sInstance;
    }

    /** True when no Wi-Fi data is being sent to a watch. */
    public static synchronized boolean isIdle() {
        return sInstance == null || sInstance.mSendingDeviceId == null;
    }

    public void onWearableDisconnected() {
        Log.d(TAG, "onWearableDisconnected()");
        // Clears the in-progress mark so isIdle reports true again.
        mSendingDeviceId = null;
    }

    /** firstSync marks the data sent to a watch that was just set up. */
    public void sendWifiData(String deviceId, boolean firstSync) {
        if (deviceId == null) {
            return;
        }
        // Set before the list is built, so a broadcast that arrives during the send sees isIdle()
        // false and skips.
        mSendingDeviceId = deviceId;
        try {
            JSONArray networks = collectNetworks();
            Log.d(TAG, "sendWifiData() networks = " + networks.length() + ", firstSync = " + firstSync);
            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WIFI_NETWORKS_INFO_IND, deviceId, networks.toString());
            JSONSender.getInstance().sendSecureMessage(json.toString());
        } finally {
            // Cleared in finally, so an exception while collecting or sending cannot leave the
            // handler marked busy.
            mSendingDeviceId = null;
        }
    }

    @SuppressWarnings("deprecation")
    private JSONArray collectNetworks() {
        JSONArray array = new JSONArray();
        // The application context's service is used; without a WifiManager an empty array is sent.
        WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return array;
        }
        String connectedSsid = null;
        try {
            WifiInfo info = wifi.getConnectionInfo();
            // A network id of -1 means the phone is not on a saved network, so no entry will be
            // marked connected.
            if (info != null && info.getNetworkId() != -1) {
                connectedSsid = stripQuotes(info.getSSID());
            }
            List<WifiConfiguration> configs = wifi.getConfiguredNetworks();
            if (configs != null) {
                for (WifiConfiguration config : configs) {
                    String ssid = stripQuotes(config.SSID);
                    // Each saved network is compared with the connected SSID after both lose their
                    // quotes, e.g. "Home" in quotes on both sides becomes Home and that entry gets
                    // connected true.
                    array.put(network(ssid, security(config), ssid != null && ssid.equals(connectedSsid)));
                }
            }
            // When the platform reports no saved networks (null or an empty list) but the phone is
            // connected, that one network is sent with security UNKNOWN.
            if (array.length() == 0 && connectedSsid != null) {
                array.put(network(connectedSsid, "UNKNOWN", true));
            }
        } catch (SecurityException | JSONException e) {
            // On a failure, the entries gathered so far are still returned and sent.
            Log.e(TAG, "collectNetworks() " + e);
        }
        return array;
    }

    private static JSONObject network(String ssid, String security, boolean connected) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("ssid", ssid);
        o.put("security", security);
        o.put("connected", connected);
        return o;
    }

    @SuppressWarnings("deprecation")
    private static String security(WifiConfiguration config) {
        // The checks run in this order, so a configuration that allows both PSK and EAP reports
        // PSK; WEP is chosen only when the first WEP key is set, otherwise NONE.
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return "PSK";
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return "EAP";
        }
        return config.wepKeys != null && config.wepKeys[0] != null ? "WEP" : "NONE";
    }

    private static String stripQuotes(String ssid) {
        // Only a string quoted at both ends loses its quotes; a bare hex SSID such as 0a1b is
        // returned as is, and so is a lone quote character (length 1).
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** Resends the Wi-Fi data when the phone's networks change (see the class comment). */
    public static class NetworkListener extends BroadcastReceiver {
        public static final String ACTION_CONFIG_WIFI_NETWORKS_CHANGE = "android.net.wifi.CONFIGURED_NETWORKS_CHANGE";
        public static final String NETWORK_STATE_CHANGED = WifiManager.NETWORK_STATE_CHANGED_ACTION;
        public static final String WIFI_STATE_CHANGED = WifiManager.WIFI_STATE_CHANGED_ACTION;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent != null ? intent.getAction() : null;
            // Only saved-network changes and network state changes trigger a resend; any other
            // action is ignored.
            if (!ACTION_CONFIG_WIFI_NETWORKS_CHANGE.equals(action) && !NETWORK_STATE_CHANGED.equals(action)) {
                return;
            }
            String deviceId = CommonUtils.getConnectedGearID();
            // A send starts only when a watch is connected, the sync preference is on and no send
            // is already running.
            if (deviceId != null && PrefUtils.getPreferenceBoolean(context, "sync_wifi_profiles_available")
                    && isIdle()) {
                WifiAPDataHandler.getInstance(context).sendWifiData(deviceId, false);
            }
        }
    }
}

/*
 * Keeps one shared instance that binds to two host-manager services and answers questions about
 * the connected wearable's notification settings and the app features it advertises. Callers call
 * doBindService first; binding is asynchronous, so each query checks whether its interface field
 * is set yet, and if not it clears the matching bound flag and returns a default. The connection
 * callbacks set or clear the interface fields, while the bound flags hold the results of
 * bindService. The feature lookups walk from a device list to each DeviceInfo, then to its AppInfo
 * entries and their feature maps. isSupport and isSupportNewSyncConcept turn the found strings
 * into booleans, and the second one also honours a locally set override for one feature id.
 */
package com.samsung.accessory.saproviders.samessage.sync;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.accessory.saproviders.SAProvidersApp;
import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.android.hostmanager.aidl.AppInfo;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.ICHostManagerInterface;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SASapNotificationCheckManager {
    private static final String TAG = "GM/SapNotificationCheckManager";
    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls share
     * one object.
     */
    private static SASapNotificationCheckManager instance = null;
    private Context mContext;

    /**
     * Cleared on disconnect, on unbind, and whenever a query finds the interface null, so the next
     * doUHMBindService call binds again.
     */
    boolean mIsBound = false;
    boolean mIsCHMBound = false;

    public static final String MESSAGING_PROTOCOL_VER = "Messaging/ProtocolVer";
    public static final int PONTE_PROTOCOL_VER = 2;
    public static final int WC1_PROTOCOL_VER = 3;
    private static final String MESSAGES_APP_NAME = "messages";
    private static final String ONE_NUMBER_SUPPORT = "SUPPORT";
    private static final String FEATURE = "feature";
    private static final String FEATURE_ID = "id";

    public static final String MESSAGING_SYNC_NOTIFICATION = "Messaging/Support/MessageSyncWONotification";

    public static final int NEW_NOTISYNC_NONE = -1;
    public static final int NEW_NOTISYNC_ENABLE = 1;
    public static final int NEW_NOTISYNC_DISABLE = 0;
    /**
     * Set by setNewNotiSyncConcept; while it is NEW_NOTISYNC_NONE, isSupportNewSyncConcept asks
     * the wearable instead of using this override.
     */
    private int newNotiSyncConcept = NEW_NOTISYNC_NONE;

    private IUHostManagerInterface mIUHostManager;
    private final ServiceConnection mHMServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(final ComponentName name) {
            Log.d(TAG, "IU::onServiceDisconnected()");
            mIUHostManager = null;
            // Unbinding here and clearing the flag lets the next doUHMBindService call issue a
            // fresh bind.
            mContext.unbindService(mHMServiceConn);
            mIsBound = false;
        }

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            Log.d(TAG, "IU::onServiceConnected()");
            // This is the only place the field becomes non-null; every IU query treats null as not
            // connected yet.
            mIUHostManager = IUHostManagerInterface.Stub.asInterface(service);
        }
    };

    private ICHostManagerInterface mICHostManager;

    private final ServiceConnection mConnetionHMServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(final ComponentName name) {
            Log.d(TAG, "ICHM::onServiceDisconnected()");
            mICHostManager = null;
            mContext.unbindService(mConnetionHMServiceConn);
            mIsCHMBound = false;
        }

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            Log.d(TAG, "ICHM::onServiceConnected()");
            mICHostManager = ICHostManagerInterface.Stub.asInterface(service);
        }
    };

    private SASapNotificationCheckManager() {
        Log.d(TAG, "calling constructor register listener of Manager");
        // All bind and unbind calls use the application context, which lives as long as the
        // process.
        mContext = SAProvidersApp.getApplication();
    }

    public static synchronized SASapNotificationCheckManager getInstance() {
        if (instance == null) {
            instance = new SASapNotificationCheckManager();
        }
        return instance;
    }

    /**
     * Both binds complete asynchronously, so queries made before the onServiceConnected callbacks
     * run return their defaults.
     */
    public void doBindService() {
        doUHMBindService();
        doCHMBindService();
    }

    public void doUnbindService() {
        doUHMUnbindService();
        doCHMUnbindService();
    }

    public void doUHMBindService() {
        final Intent intentHost = new Intent("com.samsung.android.hostmanager.service.IUHostManager");
        Log.d(TAG, "mIsBound = " + mIsBound);
        // Binds again if the last bind failed or no connection has arrived yet; flags 0 omit
        // BIND_AUTO_CREATE, so the connection only arrives while the service is running.
        if (!mIsBound || mIUHostManager == null) {
            Log.d(TAG, "do IUHostManager bind service");
            // Limiting the intent to this app's own package makes it explicit, which current
            // Android requires for binding to a service.
            intentHost.setPackage(mContext.getPackageName());
            mIsBound = mContext.bindService(intentHost, mHMServiceConn, 0);
        }
    }

    public void doUHMUnbindService() {
        Log.d(TAG, "IUHostManager unbind called");
        if (mIsBound && mContext != null) {
            try {
                // The flag is cleared before the call so that it stays false even when
                // unbindService throws.
                mIsBound = false;
                Log.d(TAG, "do IUHostManager unbind");

                mContext.unbindService(mHMServiceConn);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }

    public void doCHMBindService() {
        Log.d(TAG, "mIsCHMBound = " + mIsCHMBound);
        if (!mIsCHMBound || mICHostManager == null) {
            Log.d(TAG, "do ICHostManager bind service");
            final Intent intentConnectHost = new Intent("com.samsung.android.hostmanager.service.ICHostManager");
            intentConnectHost.setPackage(mContext.getPackageName());
            mIsCHMBound = mContext.bindService(intentConnectHost, mConnetionHMServiceConn, 0);
        }
    }

    public void doCHMUnbindService() {
        Log.d(TAG, "ICHostManager unbind called");
        if (mIsCHMBound && mContext != null) {
            try {
                mIsCHMBound = false;
                Log.d(TAG, "do ICHostManager unbind");
                mContext.unbindService(mConnetionHMServiceConn);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }

    public boolean getLimitNotificationSetting() {
        // Defaults to true (limit notifications) when the interface is missing or the remote call
        // throws.
        boolean bLimitNotification = true;
        if (mIUHostManager == null) {
            Log.e(TAG, "mIUHostManager IS NULL");
            mIsBound = false;
        } else {
            try {
                // Inverts the remote setting: showing while using the phone gives false, not
                // showing gives true.
                bLimitNotification = mIUHostManager.getShowWhileUsingPhoneSetting(null) ? false : true;
            } catch (RemoteException e) {

                e.printStackTrace();
            }
            Log.d(TAG, "LimitNotification [" + bLimitNotification + "]");
        }
        return bLimitNotification;
    }

    /**
     * return : 0 is enabled, 1 if the host manager is not bound, 2 is disabled
     */
    public int getMessageNotificaionEnabled() {
        Log.e(TAG, "getNotificationInfo starts");

        if (mIUHostManager == null) {
            Log.e(TAG, "mIUHostManager IS NULL");
            // Resetting the flag makes the next doUHMBindService call bind again.
            mIsBound = false;
            return 1;
        }

        List<String> nlist = null;

        try {
            // Any failure leaves nlist null, which falls through to the result 2.
            nlist = mIUHostManager.getDevicesToSend(MESSAGES_APP_NAME);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        String currDevice = SAAccessoryConfig.getCurrentConnectedDevice();

        if (nlist != null && currDevice != null) {
            for (String devcieId : nlist) {
                // The device ids are compared ignoring case, and null entries in the list are
                // skipped.
                if (devcieId != null && devcieId.equalsIgnoreCase(currDevice)) {

                    Log.d(TAG, "noti enabled, devcieId : " + devcieId);
                    return 0;
                }
            }
            Log.d(TAG, "currDevice is not found, currDevice : " + currDevice);
            return 2;
        }

        Log.d(TAG, "noti disabled, currDevice : " + currDevice);
        return 2;
    }

    public boolean getShowWhileWearingGear() {
        // Stays true when the interface is missing, when no wearable id is found, or when the
        // remote call throws.
        boolean bShowWhileWearingGear = true;
        if (mICHostManager == null) {
            Log.e(TAG, "mICHostManager IS NULL");
            mIsCHMBound = false;
        } else {
            try {
                String deviceId = getGearDeviceId();
                if (TextUtils.isEmpty(deviceId)) {
                    Log.d(TAG, "deviceId is empty");
                    bShowWhileWearingGear = true;
                } else {
                    bShowWhileWearingGear =  mICHostManager.getShowWhileWearingGear(deviceId);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "bShowWhileWearingGear [" + bShowWhileWearingGear + "]");
        }

        return bShowWhileWearingGear;
    }

    public boolean isOneNumberServiceOn() {
        // Stays false unless a wearable is connected and the remote value matches.
        boolean bOneNumberServiceOn = false;
        if (mICHostManager == null) {
            Log.e(TAG, "mICHostManager IS NULL");
            mIsCHMBound = false;
        } else {
            try {
                String deviceId = getGearDeviceId();
                String value;
                if (!TextUtils.isEmpty(deviceId)) {
                    // The device id is only tested for being non-empty; the support value itself
                    // is read without it, and "SUPPORT" is matched ignoring case.
                    value = mICHostManager.getWatchOneNumberSupportValue();
                    if (ONE_NUMBER_SUPPORT.equalsIgnoreCase(value)) {
                        bOneNumberServiceOn = true;
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "isOneNumberServiceOn [" + bOneNumberServiceOn + "]");
        }

        return bOneNumberServiceOn;
    }

    /**
     * Returns the first connected wearable id; it returns "" when the interface is missing, the
     * call throws, the list is empty, or the first entry is null, so it never returns null.
     */
    private String getGearDeviceId() {
        String deviceID = "";
        if (mICHostManager != null) {
            List<String> returnID = null;
            try {
                returnID = mICHostManager.getConnectedWearableDeviceID();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            if (returnID != null && !returnID.isEmpty()) {
                deviceID = returnID.get(0);
            }

            if (deviceID == null) {
                deviceID = "";
            }

            Log.d(TAG, "getDeviceId->" + deviceID);
        }
        return deviceID;
    }

    /**
     * Returns failValue only when the interface is missing or the device list cannot be fetched.
     * After a match, later devices are still scanned, and a match in the first app of a later
     * device replaces the earlier value.
     */
    public String getAppFeatureWearable(String appFeatureId, String failValue) {
        if (mIUHostManager == null) {
            Log.e(TAG, "mIUHostManager IS NULL");
            mIsBound = false;
        } else {
            List<String> deviceList = null;
            String value = null;
            try {
                deviceList = mIUHostManager.getDevicesToSend(MESSAGES_APP_NAME);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (deviceList == null) {
                Log.d(TAG, "Unable to retrieve device list, so return");
                return failValue;
            }
            for (String device : deviceList) {
                if (!TextUtils.isEmpty(device)) {
                    DeviceInfo deviceInfo = null;
                    try {
                        deviceInfo = mIUHostManager.getWearableStatus(device);
                        if (deviceInfo != null) {
                            ArrayList<AppInfo> appInfoList = deviceInfo.getAppInfoList();
                            if (appInfoList != null) {
                                String featureId;
                                for (AppInfo appInfo : appInfoList) {
                                    Iterator<String> it = appInfo.getFeatures().keySet().iterator();
                                    while (it.hasNext()) {
                                        String key = it.next();
                                        // Only outer keys beginning with "feature" are considered.
                                        // Each maps to an inner map holding "id" and the value
                                        // under the same key, e.g. outer "feature1" → {"id": X,
                                        // "feature1": "2"} yields "2" when X matches.
                                        if (!key.startsWith(FEATURE)) {
                                            continue;
                                        }
                                        featureId = appInfo.getFeatures().get(key).get(FEATURE_ID);
                                        if (featureId.equalsIgnoreCase(appFeatureId)) {
                                            value = appInfo.getFeatures().get(key).get(key);
                                            break;
                                        }
                                    }
                                    if (value != null) {
                                        break;
                                    }
                                }
                            }

                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                }
            }
            // once the device list is known, the found value (or null) is returned
            return value;
        }

        return failValue;
    }

    /**
     * Runs the same search as getAppFeatureWearable, but over every wearable reported by
     * getAllWearableStatus, re-fetching each one by its id instead of using the devices the
     * messages app sends to.
     */
    public String getAppSyncFeatureWearable(String appFeatureId, String failValue) {
        if (mIUHostManager == null) {
            Log.e(TAG, "mIUHostManager IS NULL");
            mIsBound = false;
        } else {
            List<DeviceInfo> deviceList = null;
            String value = null;
            try {
                deviceList = mIUHostManager.getAllWearableStatus();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (deviceList == null) {
                Log.d(TAG, "Unable to retrieve device list, so return");
                return failValue;
            }
            for (DeviceInfo device : deviceList) {
                if (device != null) {
                    DeviceInfo deviceInfo = null;
                    try {
                        deviceInfo = mIUHostManager.getWearableStatus(device.getDeviceID());
                        if (deviceInfo != null) {
                            ArrayList<AppInfo> appInfoList = deviceInfo.getAppInfoList();
                            if (appInfoList != null) {

                                String featureId;
                                for (AppInfo appInfo : appInfoList) {
                                    Iterator<String> it = appInfo.getFeatures().keySet().iterator();
                                    while (it.hasNext()) {
                                        String key = it.next();
                                        if (!key.startsWith(FEATURE)) {
                                            continue;
                                        }
                                        featureId = appInfo.getFeatures().get(key).get(FEATURE_ID);
                                        if (featureId.equalsIgnoreCase(appFeatureId)) {
                                            value = appInfo.getFeatures().get(key).get(key);
                                            Log.v(TAG, "getAppFeatureWearable(), appFeatureId = " + appFeatureId + ", value = " + value);
                                            break;
                                        }
                                    }
                                    if (value != null) {
                                        break;
                                    }
                                }
                            }

                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                }
            }
            // once the device list is known, the found value (or null) is returned
            return value;
        }

        return failValue;
    }

    public boolean isSupport(String appFeatureId, int value) {
        // The required minimum doubles as failValue, so an unbound interface counts as supported:
        // value 3 gives "3", and 3 >= 3 is true. If no device has the feature the result is null,
        // which gives false; a found "2" against 3 also gives false.
        String feature = getAppFeatureWearable(appFeatureId, String.valueOf(value));
        if (!TextUtils.isEmpty(feature) && Integer.valueOf(feature) >= value) {
            return true;
        } else {
            return false;
        }
    }

    public void setNewNotiSyncConcept(int value) {
        newNotiSyncConcept = value;
    }

    public boolean isSupportNewSyncConcept(String appFeatureId, int value) {
        boolean result = true;
        // The override applies only to MESSAGING_SYNC_NOTIFICATION; any override other than
        // NEW_NOTISYNC_NONE or NEW_NOTISYNC_ENABLE yields false.
        if (appFeatureId.equals(MESSAGING_SYNC_NOTIFICATION) && newNotiSyncConcept != NEW_NOTISYNC_NONE) {
            if(newNotiSyncConcept == NEW_NOTISYNC_ENABLE ) {
                result = true;
            }else{
                result = false;
            }
        } else {
            // Only an exact "1" counts as support. value serves only as failValue, so with the
            // interface unbound, value 1 yields true and value 0 yields false.
            String feature = getAppSyncFeatureWearable(appFeatureId, String.valueOf(value));
            if (feature == null) {
                result = false;
            }else if(feature.equals("1")){
                result = true;
            }else{
                result = false;
            }
        }
        return result;

    }
}

/*
 * Static helpers that pass connect and disconnect requests for a device address to IUHostManager
 * and read connection state from the per-device socket that JSONSender keeps. Connect, disconnect
 * and switch-disconnect all go through manageConnectionInfo and differ only in the integer code
 * they pass. The transport queries read getConnectType from the socket and map its integer codes
 * to labels. The nested receiver turns connect, disconnect and auto-switch broadcasts into these
 * calls, or into an activity launch or a background service request in the companion package.
 * mHMConnType is process-wide static state that is set from outside and read only by
 * isGearFirstConnection.
 */
package com.samsung.android.hostmanager.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.support.v4.app.JobIntentService;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.connection.HMSAPSASocket;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;

import java.util.Set;

public class SAPHolder {

    private static final String TAG = SAPHolder.class.getSimpleName();

    /**
     * Stays -1 until setHostManagerConnectionType is called; the only place it is read compares it
     * with 4.
     */
    private static int mHMConnType = -1;

    /**
     * Values of the "reason" extra handled by ExternalDisconnectListener: 1 and 2 take the
     * switch-disconnect path, and 3 takes the plain disconnect path.
     */
    public static final int DISCONNECT_FROM_HMCONNECT = 1;
    public static final int DISCONNECT_FROM_DEVICELIST = 2;
    public static final int DISCONNECT_FROM_UPDATE = 3;

    public final static String WATCHMANAGER_CLASS_NAME = "com.samsung.android.app.watchmanager.setupwizard.SetupWizardWelcomeActivity";
    public static boolean isLogOutState = false;

    /**
     * Unlike the rest of the class this is per-instance state, reached only through the setter and
     * getter below.
     */
    private boolean mIsEulaPassedDevice = false;

    public void setIsEulaPassed(boolean set) {
        this.mIsEulaPassedDevice = set;
    }

    public boolean getIsEulaPassed() {
        return this.mIsEulaPassedDevice;
    }

    /**
     * Passes code 2 to the host manager; a RemoteException is printed and swallowed, so the caller
     * gets no sign that the request failed.
     */
    public static void disconnectDevice(String deviceid) {
        Log.d(TAG, "disconnectDevice()::" + deviceid);
        try {
            IUHostManager.getInstance().manageConnectionInfo(deviceid, 2);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same path as disconnectDevice but with code 9; the receiver uses it for disconnect reasons 1
     * and 2.
     */
    public static void disconnectDeviceSwitch(String deviceid) {
        Log.d(TAG, "disconnectDeviceSwitch()::" + deviceid);
        try {
            IUHostManager.getInstance().manageConnectionInfo(deviceid, 9);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses code 1; the receiver calls it for a connect broadcast when the service is valid but the
     * device is not yet connected.
     */
    public static void connectDevice(String deviceid) {
        Log.d(TAG, "AutoSwitch::connectDevice()::" + deviceid);
        try {
            IUHostManager.getInstance().manageConnectionInfo(deviceid, 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an explicit launcher intent for the setup activity in the companion package and
     * passes the address, its Bluetooth name and is_auto_switch as the string "true".
     */
    private static void sendSwitchIntent(Context context, String deviceid) {
        Intent intentBT = new Intent(Intent.ACTION_MAIN);
        ComponentName compName = new ComponentName(HMApplication.getTuhmPackageName(), WATCHMANAGER_CLASS_NAME);
        String device_name = CommonUtils.getBTName(deviceid);
        Log.d(TAG, "Switching to " + device_name);

        intentBT.putExtra("bt_addr", deviceid);
        intentBT.putExtra("MODEL_NAME", device_name);
        intentBT.putExtra("is_auto_switch", "true");
        // NEW_TASK is needed because the context comes from a broadcast receiver, not from an
        // activity.
        intentBT.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.d(TAG, "startActivity for Auto Switch Gear Device!");
        intentBT.addCategory("android.intent.category.LAUNCHER");
        intentBT.setComponent(compName);

        // A failed launch is only logged, so the auto-switch request is dropped without a retry.
        try {
            context.startActivity(intentBT);
        } catch (Exception e) {
            Log.d(TAG, "startActivity exception");
        }
    }

    /**
     * Returns whatever JSONSender holds for the id; getCMConnectType allows for this being null.
     */
    public static HMSAPSASocket getSocketByDeviceId(String deviceId) {
        return JSONSender.getInstance().getSocketByDeviceId(deviceId);
    }

    public static Set<HMSAPSASocket> getAllSockets() {
        return JSONSender.getInstance().getSockets();
    }

    /**
     * Chains the two lookups. For example, a socket that reports type 2 yields "TRANSPORT_BT", and
     * a missing socket gives -1, which falls through to "Unknown Type".
     */
    public static String getConnectedType(String deviceId) {
        int transferType = getCMConnectType(deviceId);
        return getConnectedType(transferType);
    }

    /**
     * Any value other than 1, 2, 4, 8 or 16, including -1, keeps the default label.
     */
    public static String getConnectedType(int transferType) {

        String transType = "Unknown Type";
        switch (transferType) {
            case 2:
                transType = "TRANSPORT_BT";
                break;
            case 1:
                transType = "TRANSPORT_WIFI";
                break;
            case 8:
                transType = "TRANSPORT_USB";
                break;
            case 4:
                transType = "TRANSPORT_BLE";
                break;
            case 16:
                transType = "TRANSPORT_SCS";
                break;
        }

        return transType;
    }

    /**
     * Gives -1 when no socket is registered, so isSCSConnection and isBTConnection return false
     * instead of failing.
     */
    public static int getCMConnectType(String deviceId) {
        int res = -1;
        HMSAPSASocket socket = getSocketByDeviceId(deviceId);

        if (socket != null) {
            res = socket.getConnectType();
        }

        Log.d(TAG, "CM::getCMConnectType [" + deviceId + "] = " + res);

        return res;
    }

    public static boolean isSCSConnection(String deviceId) {
        return 16 == getCMConnectType(deviceId);
    }

    public static boolean isBTConnection(String deviceId) {
        return 2 == getCMConnectType(deviceId);
    }

    /**
     * Unlike getCMConnectType, this method and the two below read the socket with no null check,
     * so a socket must already exist for the id.
     */
    public static boolean isGearInitialed(String deviceId) {
        return getSocketByDeviceId(deviceId).isInitialedGear;
    }

    public static int getTransportType(String deviceId) {
        return getSocketByDeviceId(deviceId).getConnectedPeerAgent().getAccessory().getTransportType();
    }

    public static boolean isConnectedByCM(String deviceId) {
        return getSocketByDeviceId(deviceId).isConnected;
    }

    /**
     * Writes static state that every caller in the process shares.
     */
    public static void setHostManagerConnectionType(int connectionType) {
        mHMConnType = connectionType;
        Log.d(TAG, "cm::setHostManagerConnectionType() set mHMConnType = " + mHMConnType);
    }

    public static boolean isGearFirstConnection(String deviceId) {
        HMSAPSASocket socket = getSocketByDeviceId(deviceId);
        // True when the device is initialised and mHMConnType is 4, or when it is not initialised,
        // or when it is initialised and HMLaunchActivity is running. For example, an initialised
        // device with mHMConnType -1 and no such activity gives false.
        boolean result = (isGearInitialed(deviceId) && mHMConnType == 4) ? true
                : !socket.isInitialedGear ? true :
                (socket.isInitialedGear && CommonUtils.isActivityRunning(HMApplication.getAppContext(),
                        "HMLaunchActivity") ? true : false);

        Log.i(TAG, "isGearFirstConnection : " + result);
        return result;
    }

    /**
     * Dispatches on the intent action to disconnect, connect or auto-switch handling; for any
     * other action it only records device_address.
     */
    public static class ExternalDisconnectListener extends BroadcastReceiver {

        private final static String ACTION_NOTIFY_AUTO_SWITCH
                = "com.samsung.android.gearoplugin.NOTIFY_AUTO_SWITCH";
        public static final String ACTION_AUTO_SWITCH_REQUEST
                = "com.samsung.android.hostmanager.ACTION_AUTO_SWITCH_REQUEST";
        public static final String ACTION_HM_REQUEST_CONNECT =
                "com.samsung.android.watchmanager.ACTION_HM_REQUEST_CONNECT";
        public static final String ACTION_HM_REQUEST_DISCONNECT =
                "com.samsung.android.watchmanager.ACTION_HM_REQUEST_DISCONNECT";

        private static final String ACTION_START_BACKGROUND_AUTOSWITCH = "com.samsung.uhm.action.AUTO_SWITCH";

        /**
         * Holds the device_address of the last broadcast that carried one, so a broadcast without
         * the extra acts on the previous address.
         */
        String deviceid = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "AutoSwitch::action = " + intent.getAction());

            String action = intent.getAction();
            if (intent.hasExtra("device_address")) {
                deviceid = intent.getStringExtra("device_address");
                Log.d(TAG, "AutoSwitch::receive action = " + action + ", device_address = " + deviceid);
            }
            if (ACTION_HM_REQUEST_DISCONNECT.equals(action)) {
                if (intent.hasExtra("request_app_package_name")) {
                    Log.d(TAG, "Disconnect is requsted from (" + intent.getStringExtra("request_app_package_name")
                            + ").");
                } else {
                    Log.d(TAG, "Disconnect is requsted from Unknown...It may be tUHM.");
                }
                // Without an address, a disconnect request is only logged.
                if (deviceid != null) {

                    if (IUHostManager.getInstance().isConnectedWithCM(deviceid)) {

                        // A reason outside 1 to 3 matches no case and disconnects nothing, while a
                        // missing reason extra falls back to the plain disconnect.
                        if (intent.hasExtra("reason")) {
                            int disconnnectReason = intent.getIntExtra("reason", -1);
                            Log.d(TAG, "G1G2switch::disconnnectReason = " + disconnnectReason);
                            switch (disconnnectReason) {
                                case SAPHolder.DISCONNECT_FROM_HMCONNECT:
                                case SAPHolder.DISCONNECT_FROM_DEVICELIST:
                                    SAPHolder.disconnectDeviceSwitch(deviceid);
                                    break;
                                case SAPHolder.DISCONNECT_FROM_UPDATE:
                                    SAPHolder.disconnectDevice(deviceid);
                                    break;
                            }
                        } else {
                            SAPHolder.disconnectDevice(deviceid);
                        }
                    } else {
                        // Rather than disconnecting, this sends the backup-complete broadcast,
                        // restricted to holders of the host manager permission.
                        Log.d(TAG, "Gear(" + deviceid + ") is already DISCONNECTED state.");
                        Intent uhmIntent = new Intent("com.samsung.android.watchmanager.ACTION_BROADCAST_HM_BACKUP_COMPLETE");
                        BroadcastHelper.sendBroadcast(context, uhmIntent, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");
                    }

                } // deviceid != null
            } else if (ACTION_HM_REQUEST_CONNECT.equals(action)) {
                // Stores the is_auto_switch string in a temporary preference file before any
                // connection work starts.
                if (intent.hasExtra("is_auto_switch")) {
                    if (intent.getStringExtra("is_auto_switch") != null) {
                        PrefUtils.setPreferenceWithFilename(context, "", "hm_common_temp_pref", "is_auto_switch", intent.getStringExtra("is_auto_switch"));
                        android.util.Log.d(TAG, "AutoSwitch::is_auto_switch included = " + intent.getStringExtra("is_auto_switch"));
                    }
                }

                // If the service is not valid, it is started inside this package with the address
                // in device_address_to_connect instead of calling connectDevice directly.
                if (!IUHostManager.getInstance().isValid()) {

                    Intent startServiceIntent = new Intent("com.samsung.android.hostmanager.service.IUHostManager");
                    String packageName = context.getPackageName();
                    startServiceIntent.setPackage(packageName);
                    startServiceIntent.putExtra("device_address_to_connect", deviceid);

                    ServiceHelper.startService(context, startServiceIntent);

                } else if (!IUHostManager.getInstance().isConnectedWithCM(deviceid)) {

                    SAPHolder.connectDevice(deviceid);

                } else {
                    Log.d(TAG, "Gear(" + deviceid + ") is already CONNECTED state.");
                }
            } else if (ACTION_AUTO_SWITCH_REQUEST.equals(action)) {

                // Launches in the foreground only when the plugin package owns the top activity;
                // otherwise it asks the companion package to switch in the background.
                if (CommonUtils.isTopActivity(context, "com.samsung.android.gearoplugin")) {

                    Log.d(TAG, "CM::AutoSwitch::plugin process is running. foreground switch");
                    SAPHolder.sendSwitchIntent(context, deviceid);

                } else {

                    Log.d(TAG, "CM::AutoSwitch::plugin process is not running. background switch");
                    Intent IUintent = new Intent(ACTION_START_BACKGROUND_AUTOSWITCH);
                    IUintent.setPackage(HMApplication.getTuhmPackageName());
                    IUintent.putExtra("device_address", deviceid);
                    IUintent.putExtra("device_model_name", CommonUtils.getBTName(deviceid));
                    IUintent.putExtra("is_auto_switch", "true");

                    // For a target SDK of 26 or higher, the work is enqueued through
                    // JobIntentService with job id 4444, because Android 8.0 and later restrict
                    // background startService; older targets use startService, and a failure there
                    // is only logged.
                    int sdk_version = CommonUtils.getTargetSDKVersion(HMApplication.getTuhmPackageName());
                    if (sdk_version >= 26) {
                        ComponentName componentName = new ComponentName(HMApplication.getTuhmPackageName(),
                                "com.samsung.android.app.twatchmanager.autoswitch.AutoSwitchIntentService");
                        JobIntentService.enqueueWork(context, componentName, 4444, IUintent);
                    } else {
                        try {
                            context.startService(IUintent);
                        } catch (Exception exp) {
                            Log.w(TAG, "Auto switch startService()", exp);
                        }
                    }
                }
                // On both the foreground and the background path, this records the device's last
                // launch and broadcasts NOTIFY_AUTO_SWITCH with the address to holders of the
                // permission.
                new RegistryDbManagerWithProvider().updateDeviceLastLaunchRegistryData(deviceid, context);
                Intent notiIntent = new Intent(ACTION_NOTIFY_AUTO_SWITCH);
                notiIntent.putExtra("device_address", deviceid);
                BroadcastHelper.sendBroadcast(context, notiIntent, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");
            }
        }
    }
}

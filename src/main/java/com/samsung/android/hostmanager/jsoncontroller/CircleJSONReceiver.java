/*
 * Relays the state of a necklet-type accessory (the "circle" device) to the connected gear-type
 * wearable. System broadcasts and one incoming JSON message are the triggers. Both funnel into two
 * senders that build a JSON message and hand it to JSONSender as a non-secure message. Each sender
 * first looks up the connected gear device and sends nothing if it is not reachable. The broadcast
 * receiver is registered in onCreate and unregistered in onDestroy, so those two calls must be
 * paired on the same application context.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.service.SAPHolder;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class CircleJSONReceiver extends JSONReceiver2 {
    private static final String TAG = CircleJSONReceiver.class.getSimpleName();

    /**
     * Typed as the base class but only ever assigned a CircleJSONReceiver, which keeps the cast in
     * getInstance valid.
     */
    private static JSONReceiver2 instance = null;


    private CircleJSONReceiver() {
        super();
    }

    /**
     * Creates the instance on the first call and returns the same object afterwards, with no
     * locking around the null check.
     */
    public static CircleJSONReceiver getInstance() {
        if (instance == null) {
            instance = new CircleJSONReceiver();
        }
        return (CircleJSONReceiver) instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Listens for four actions, and onReceive compares against exactly these strings. An
        // action added here needs a matching branch there, or it only reaches the unknown-action
        // log.
        IntentFilter intentFilterReceiver = new IntentFilter();
        intentFilterReceiver.addAction("com.samsung. android.neckletplugin.NECKLET_CONNECTED");
        intentFilterReceiver.addAction("com.samsung.android.necklet.service.STATE_CHANGE");
        intentFilterReceiver.addAction("com.samsung.android.uhm.db.CONNECTION_UPDATED");
        intentFilterReceiver.addAction("com.samsung.android.necklet.service.CHANGE_CIRCLE_CONNECTABLE_SUCCESS");

        HMApplication.getAppContext().registerReceiver(mReceiver, intentFilterReceiver);
    }

    @Override
    public ConcurrentHashMap<String, JSONController.WorkType> initMessageMap() {
        // Registers a single message id, to run on the calling thread. onDataAvailable acts only
        // on that id, so any other id that arrives is just logged.
        mMessageMap.put(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES.getMsgId(), JSONController.WorkType.CURRENT_THREAD);
        return mMessageMap;
    }


    @Override
    public void onDataAvailable(String deviceId, String msgId, String msgFrom,
                                JSONObject data) {
        Log.d(TAG, "onDataAvailable() starts ... msgId : " + msgId);
        if (msgId.equals(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES.getMsgId())) {
            // A null result means no circle device is connected. It then skips auto pairing and
            // makes the connected-state message report false.
            String connectedCircleDeviceID = CommonUtils.checkNeckletConnected(HMApplication.getAppContext().getApplicationContext());
            if (connectedCircleDeviceID != null) {
                Log.d(TAG, "headset is Connected state. send message auto pairing to WMS...");
                SettingsJSONReceiver.getInstance().sendAutoPairingRequest(connectedCircleDeviceID,
                        "Gear Circle", deviceId);
            }

            // Order: the feature flags are stored first, then the connected state is sent. The
            // wearing state goes only when the plugin package is absent, using -1 as the value.
            saveWearableStatusForCircle(deviceId);
            sendCircleConnectedMessageToGear(connectedCircleDeviceID);
            if (!CommonUtils.isInstalledApplication(HMApplication.getAppContext().getApplicationContext(), "com.samsung.android.neckleteplugin")) {
                // Has no effect when connectedCircleDeviceID is null, because
                // sendCircleWeaingStateToGear returns without sending.
                sendCircleWeaingStateToGear(connectedCircleDeviceID, -1);
            }
        }
        Log.d(TAG, "onDataAvailable() end ... msgId : " + msgId);
    }

    private void saveWearableStatusForCircle(String deviceId) {

        // Writes nothing until the wearable has finished initialising, so any earlier values for
        // this device are left unchanged.
        if (!ICHostManager.getInstance().isGearInitialed(deviceId)) {
            Log.d(TAG, "not Initilaed watch...skip save feature...");
        } else {
            // Both flags come from the wearable's reported feature set and are stored as the
            // strings "true" or "false".
            boolean isInstalledSVoice = StatusUtils.isSupportFeatureWearable(deviceId, "install.svoice");
            boolean isInstalledMusicPlayer = StatusUtils.isSupportFeatureWearable(deviceId, "install.music");

            Log.d(TAG, "saveWearableStatusForCircle()::deviceId = " + deviceId + ", isInstalledSVoice = " + String.valueOf(isInstalledSVoice) + ", isInstalledMusicPlayer = " + String.valueOf(isInstalledMusicPlayer));

            // On API 23 and above the values go to the app's own Settings provider; below that
            // they go to the platform's system settings. Keys are per device, e.g. deviceId "X1"
            // gives "install.svoice_X1" = "true".
            if(Build.VERSION.SDK_INT >= 23) {
                Settings.System.putString(HMApplication.getAppContext(), "install.svoice_" + deviceId, String.valueOf(isInstalledSVoice));
                Settings.System.putString(HMApplication.getAppContext(), "install.music_" + deviceId, String.valueOf(isInstalledMusicPlayer));
            } else {
                android.provider.Settings.System.putString(HMApplication.getAppContext().getContentResolver(), "install.svoice_" + deviceId, String.valueOf(isInstalledSVoice));
                android.provider.Settings.System.putString(HMApplication.getAppContext().getContentResolver(), "install.music_" + deviceId, String.valueOf(isInstalledMusicPlayer));
            }
        }
    }

    @Override
    public void onWearableConnected(String deviceId) {
    }

    @Override
    public void onWearableDisconnected(String deviceId, int connectType) {

    }

    @Override
    public void onDestroy() {
        // Must follow a matching onCreate registration on the same context.
        HMApplication.getAppContext().unregisterReceiver(mReceiver);
    }

    /**
     * Each branch reads its own extras and decides whether to forward state to the gear device or
     * request auto pairing.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "action = " + intent.getAction());
            String action = intent.getAction();

            if (action != null) {
                Log.d(TAG, "G1G2switch:: HMSAPProviderService receive action = " + action);

                if (action.equals("com.samsung. android.neckletplugin.NECKLET_CONNECTED")) {
                    Log.e(TAG, "Action = com.samsung. android.neckletplugin.NECKLET_CONNECTED");
                    // Both IDs are passed on as returned, including null when a device is not
                    // connected.
                    String connectedCircleDeviceID = CommonUtils.checkNeckletConnected(HMApplication.getAppContext().getApplicationContext());
                    String connectedGearDeviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                    SettingsJSONReceiver.getInstance().sendAutoPairingRequest(connectedCircleDeviceID, "Gear Circle", connectedGearDeviceID);
                } else if (action.equals("com.samsung.android.necklet.service.STATE_CHANGE")) {
                    String connectedCircleDeviceID = CommonUtils.checkNeckletConnected(HMApplication.getAppContext().getApplicationContext());
                    // Without the extra the event is ignored, so the default -1 below is never
                    // used for a missing key.
                    if (!intent.hasExtra("circle_wearing_detection")) {
                        Log.e(TAG, "Action = com.samsung.android.necklet.service.STATE_CHANGE, doesn't have circle_wearing_detection...");
                        return;
                    }
                    // The detection value is forwarded unchanged. Nothing is sent if no circle
                    // device is currently connected.
                    int value = intent.getIntExtra("circle_wearing_detection", -1);
                    Log.e(TAG, "Action = com.samsung.android.necklet.service.STATE_CHANGE, value = " + value);

                    sendCircleWeaingStateToGear(connectedCircleDeviceID, value);
                } else if (action.equals("com.samsung.android.uhm.db.CONNECTION_UPDATED")) {

                    Log.e(TAG, "Action = com.samsung.android.uhm.db.CONNECTION_UPDATED");

                    // Extra key is read exactly as spelled. Only values 1 and 2 lead to any
                    // action; -1 (missing) or any other value does nothing.
                    int isConnected = intent.getIntExtra("conntected", -1);

                    String deviceID = intent.getStringExtra("deviceId");
                    String deviceName = CommonUtils.getBTName(deviceID);
                    // Matches the Bluetooth name case-insensitively, so "gear circle" and "GEAR
                    // CIRCLE" both pass. A null name skips the whole branch.
                    if (deviceName != null && "Gear Circle".toLowerCase().equals(deviceName.toLowerCase())) {
                        Log.d(TAG, "Gear Circle's DB is changed. connected state = " + isConnected);
                        if (isConnected == 1) {
                            // Passing null makes the message report isCircleConnected = false.
                            sendCircleConnectedMessageToGear(null);
                        } else if (isConnected == 2) {
                            String connectedGearDeviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                            String connectedCircleDeviceID = CommonUtils.checkNeckletConnected(HMApplication.getAppContext().getApplicationContext());
                            // Acts only when the updated device is the one currently connected and
                            // the gear device is connected through CM. It then sends connected =
                            // true and asks the settings receiver to auto-pair the two devices.
                            if (deviceID != null && deviceID.equals(connectedCircleDeviceID)
                                    && IUHostManager.getInstance().isConnectedWithCM(connectedGearDeviceID)) {
                                sendCircleConnectedMessageToGear(deviceID);

                                // Send Auto Pairing Request
                                SettingsJSONReceiver.getInstance().sendAutoPairingRequest(deviceID, "Gear Circle", connectedGearDeviceID);
                            }
                        }
                    }
                } else if (action.equals("com.samsung.android.necklet.service.CHANGE_CIRCLE_CONNECTABLE_SUCCESS")) {
                    // The address is only logged; this action triggers no message.
                    String deviceID = intent.getStringExtra("address");
                    Log.d(TAG, "Action = com.samsung.android.necklet.service.CHANGE_CIRCLE_CONNECTABLE_SUCCESS. deviceID = " + deviceID);
                } else {
                    Log.d(TAG, "onReceive() Unknown action: " + action);
                }
            } else {
                Log.d(TAG, "onReceive() Invalid action.");
            }
        }
    };

    /**
     * Sends only when the gear device is connected through CM and is not on an SCS connection.
     * Otherwise it just logs and returns.
     */
    private void sendCircleConnectedMessageToGear(String connectedCircleDeviceID) {
        Log.d(TAG, "sendCircleConnectedMessageToGear()");
        String connectedGearDeviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        boolean isConnected = IUHostManager.getInstance().isConnectedWithCM(connectedGearDeviceID);
        // Connected state is derived solely from whether an ID was given. For example, null yields
        // false, and any non-null ID yields true.
        boolean isCircleConnected = connectedCircleDeviceID != null ? true : false;

        Log.d(TAG, "connectedCircleDeviceID = " + connectedCircleDeviceID + ", isConnected(" + connectedGearDeviceID + ") = " + isConnected + ", connectedCircleDeviceID = " + connectedCircleDeviceID);
        if (!isConnected) {
            Log.d(TAG, "Don't send CircleConnectedMessage.");
        } else {
            if (ICHostManager.getInstance().isSCSConnection(connectedGearDeviceID)) {
                Log.d(TAG, "SCS connected state. Don't send CircleConnectedMessage.");
            } else {
                JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_CIRCLE_STATE_INFO_MSG, connectedGearDeviceID, connectedCircleDeviceID, isCircleConnected);
                JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
            }
        }
    }

    /**
     * The value is sent as given: the broadcast's detection extra, or -1 from onDataAvailable when
     * the plugin package is not installed.
     */
    private void sendCircleWeaingStateToGear(String connectedCircleDeviceID, int value) {
        Log.d(TAG, "sendCircleWeaingStateToGear()::deviceID = " + connectedCircleDeviceID + ", circle_wearing_detection = " + value);
        if (connectedCircleDeviceID != null) {
            // Send circle wearing state to Gear

            String connectedGearDeviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            if (ICHostManager.getInstance().isSCSConnection(connectedGearDeviceID)) {
                Log.d(TAG, "SCS connected state. Don't send CircleConnectedMessage.");
            } else {
                // Uses SAPHolder for the CM check, unlike sendCircleConnectedMessageToGear, which
                // asks IUHostManager.
                if (!SAPHolder.isConnectedByCM(connectedGearDeviceID)) {
                    Log.d(TAG, "BT is disconnected state. Don't send CircleConnectedMessage.");
                } else {
                    JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_CIRCLE_WEARING_STATE_INFO, connectedGearDeviceID, connectedCircleDeviceID, value);
                    JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
                }
            }
        }
    }

}

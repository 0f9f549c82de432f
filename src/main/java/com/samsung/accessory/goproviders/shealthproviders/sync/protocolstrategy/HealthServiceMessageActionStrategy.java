/*
 * Turns incoming broadcast intents into work for the health provider side. execute() checks the
 * action and rebuilds two outgoing intents: mProviderServiceIntent, aimed at HealthSAgent, and
 * mInternalBR. Most branches only set that intent's action and extras. A few branches act at once:
 * sync errors, device disconnects and the two activity launches. sendMessageToProvider() then
 * passes the prepared intent to performHealthServiceMessageOperations(). That method uses
 * MobileConnectionManager to sort the action into S Health-bound, gear-bound or provider-bound
 * handling. Both send methods read fields that execute() fills in, so execute() must run first on
 * the same instance.
 */
package com.samsung.accessory.goproviders.shealthproviders.sync.protocolstrategy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;

import com.samsung.accessory.goproviders.GoProviderApplication;
import com.samsung.accessory.goproviders.shealthproviders.constants.Constants;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.ActionMessage;
import com.samsung.accessory.goproviders.shealthproviders.device.connection.ConnectionMonitorInternal;
import com.samsung.accessory.goproviders.shealthproviders.mobileconnection.IntentDataConnection;
import com.samsung.accessory.goproviders.shealthproviders.mobileconnection.MobileConnectionManager;
import com.samsung.accessory.goproviders.shealthproviders.mobileconnection.SocketDataConnection;
import com.samsung.accessory.goproviders.shealthproviders.plugintracker.WearableSummaryActivity;
import com.samsung.accessory.goproviders.shealthproviders.sync.CapabilitySyncConnector;
import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.GearTypeFinder;
import com.samsung.accessory.goproviders.shealthproviders.util.SHealthProvidersPreferenceManager;
import com.samsung.accessory.goproviders.shealthproviders.util.SharedPreferencesHelper;
import com.samsung.accessory.goproviders.shealthproviders.util.ShealthProvidersSettingVariables;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;
import com.samsung.accessory.goproviders.shealthproviders.wearableconnection.FirstBeatRegisterThread;
import com.samsung.accessory.goproviders.shealthproviders.wearableconnection.HealthSAgent;
import com.samsung.accessory.goproviders.shealthproviders.wearableconnection.HealthSAgentManager;
import com.samsung.accessory.goproviders.shealthproviders.wearablemessage.WearableMessageManager;

/**
 * Stateful strategy: each execute() call overwrites the context and both outgoing intents, so one
 * instance holds only the most recent request.
 */
public class HealthServiceMessageActionStrategy implements HealthServiceMessageStrategy {
    /**
     * Prefix attached to every log line written from this class.
     */
    private static final String TAG = "SHealth_Provider - " + HealthServiceMessageActionStrategy.class.getSimpleName();
    /**
     * Context from the latest execute() call; used to start activities and to look up the package
     * manager.
     */
    Context mContext;
    /**
     * Rebuilt on every execute() with a fixed action and no extras; sendDataToInternal() forwards
     * it unchanged.
     */
    Intent mInternalBR;
    /**
     * Fetched lazily on the first performHealthServiceMessageOperations() call, then kept.
     */
    private MobileConnectionManager mMobileConnectionManager;
    /**
     * Cached across calls; filled from mContext on the first direct-share request and reused after
     * that.
     */
    PackageManager mPackageManager = null;
    /**
     * Rebuilt on every execute() and aimed at the HealthSAgent class; the matching branch sets its
     * action and extras, and branches that set no action leave it to be dropped later by the
     * empty-action check.
     */
    Intent mProviderServiceIntent;
    /**
     * Created only when a delayed sync is first scheduled, then reused so later delayed messages
     * go through the same handler.
     */
    private MobileConnectionManager.SendSAPOnSyncWithDelay mSapOnSyncWithDelayHandler;

    @Override
    public void sendMessageToProvider() {
        // Acts on whatever intent the last execute() prepared; the action it carries picks the
        // route in performHealthServiceMessageOperations().
        performHealthServiceMessageOperations(this.mProviderServiceIntent);
    }

    @Override
    public void sendDataToInternal() {
        // Sends the fixed-action internal intent built by the last execute(); no branch of
        // execute() adds extras to it.
        FunctionUtil.sendDataToInternal(this.mInternalBR);
    }

    @Override
    public void execute(Intent intent, Context context) {
        // A null intent or empty action returns before any field is touched, so the previous
        // request's intents stay in place.
        if (intent == null) {
            WLOG.e(TAG, "execute() : Intent is Null");
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            WLOG.e(TAG, "execute() : Action is Invalid");
            return;
        }
        WLOG.d(TAG, "execute() : Action = " + action);
        this.mContext = context;
        // A new intent each call means extras from an earlier action cannot carry over into this
        // request.
        this.mProviderServiceIntent = new Intent(GoProviderApplication.getAppContext(), HealthSAgent.class);
        this.mInternalBR = new Intent("com.samsung.android.shealth.GEAR_SERVICE_STATUS_INTERNAL");
        // After a connection update the provider intent gets PEDOMETER_SETTING_SYNC_INTERNAL,
        // which makes the provider step schedule a delayed sync for the detected wearable type.
        if ("com.samsung.android.uhm.db.CONNECTION_UPDATED".equals(action)) {
            WLOG.d(TAG, "[WEARABLE_FLOW] execute() : [GEAR_TYPE_NOTIFICATIONS]");
            try {
                // With no extras the stored device type is left as it was; any exception here is
                // logged and the second block still runs.
                if (intent.getExtras() != null) {
                    String plugin = intent.getExtras().getString("plugin");
                    SHealthProvidersPreferenceManager.setDeviceType(plugin);
                }
            } catch (Exception e) {
                WLOG.e(TAG, "execute() : [GEAR_TYPE_NOTIFICATIONS] Exception = " + e.getMessage());
                e.printStackTrace();
            }
            // Kept in its own try so that a failure in the plugin lookup above cannot stop the
            // pedometer sync action from being set.
            try {
                this.mProviderServiceIntent.setAction("com.samsung.android.intent.action.PEDOMETER_SETTING_SYNC_INTERNAL");
                int wearableType = GearTypeFinder.getInstance().getWearableType();
                // Only wearable types 1001 and 1004 start first-beat registration; the provider
                // step handles the same pair together under its "Gear2" log messages.
                if (wearableType == 1001 || wearableType == 1004) {
                    sendFirstBeatServerLog();
                } else {
                    WLOG.d(TAG, "execute() : [GEAR_TYPE_NOTIFICATIONS] No need to register to server");
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } else if ("com.samsung.android.shealth.REMOTE_REQUEST".equals(action) || "com.samsung.android.shealth.REMOTE_RESPONSE".equals(action) || "REQUEST".equals(action) || "RESPONSE".equals(action) || "ERROR".equals(action) || "com.samsung.android.shealth.REMOTE_ERROR".equals(action)) {
            WLOG.d(TAG, "[WEARABLEMSG_FLOW] execute() : [M2W] Wearable Message");
            this.mProviderServiceIntent.setAction(action);
            Bundle messageBundle = intent.getBundleExtra("message");
            this.mProviderServiceIntent.putExtra("message", messageBundle);
        } else if ("com.samsung.android.shealth.REMOTE_RESP_NONCE".equals(action)) {
            WLOG.d(TAG, "[WEARABLEMSG_FLOW] execute() : [M2P] [TYPE_RESPONSE_NONCE]");
            this.mProviderServiceIntent.setAction(action);
            // A missing nonce extra is forwarded as 0.
            this.mProviderServiceIntent.putExtra("EXTRA_CRYPTOGRAPHIC_NONCE", intent.getLongExtra("EXTRA_CRYPTOGRAPHIC_NONCE", 0));
        } else if ("com.samsung.android.shealth.ERROR".equals(action)) {
            WLOG.d(TAG, "[WEARABLEMSG_FLOW] execute() : [TYPE_ERROR_SHEALTH]");
            // The S Health error arrives as flat extras and is packed into a "message" bundle, the
            // same layout the wearable-message branch forwards. Missing values become null
            // strings, version -1.0 and sequence number -1.
            String sender = intent.getStringExtra("sender");
            String receiver = intent.getStringExtra("receiver");
            double version = intent.getDoubleExtra("version", -1.0d);
            String deviceID = intent.getStringExtra("device");
            int sequenceNumber = intent.getIntExtra("sequence_num", -1);
            String messageType = intent.getStringExtra("type");
            String messageBody = intent.getStringExtra("body");
            Bundle messageBundle = new Bundle();
            messageBundle.putString("sender", sender);
            messageBundle.putString("receiver", receiver);
            messageBundle.putDouble("version", version);
            messageBundle.putString("device", deviceID);
            messageBundle.putInt("sequence_num", sequenceNumber);
            messageBundle.putString("type", messageType);
            messageBundle.putString("body", messageBody);
            this.mProviderServiceIntent.setAction(action);
            this.mProviderServiceIntent.putExtra("message", messageBundle);
        } else if ("com.samsung.shealth.REQUEST_CAPABILITY".equals(action) || "com.samsung.shealth.RESPONSE_CAPABILITY".equals(action)) {
            WLOG.d(TAG, "[CAPA_FLOW] execute() : [CAPABILITY]");
            this.mProviderServiceIntent.setAction(action);
            // Both capability action families copy only CAPABILITY_INFO; the branches differ in
            // the action string alone.
            this.mProviderServiceIntent.putExtra("CAPABILITY_INFO", intent.getStringExtra("CAPABILITY_INFO"));
        } else if ("com.samsung.android.app.shealth.RESPONSE_CAPABILITY".equals(action) || "com.samsung.android.app.shealth.REQUEST_CAPABILITY".equals(action)) {
            WLOG.d(TAG, "[CAPA_FLOW] execute() : [CAPABILITY_BACKWARD]");
            this.mProviderServiceIntent.setAction(action);
            this.mProviderServiceIntent.putExtra("CAPABILITY_INFO", intent.getStringExtra("CAPABILITY_INFO"));
        } else if ("android.intent.action.PACKAGE_ADDED".equals(action) || "android.intent.action.PACKAGE_REMOVED".equals(action)) {
            // For package broadcasts the data URI's scheme-specific part is the package name. Only
            // the S Health package triggers a capability request; for any other package no action
            // is set, so the provider step returns early.
            if ("com.sec.android.app.shealth".equals(intent.getData().getSchemeSpecificPart())) {
                WLOG.d(TAG, "[CAPA_FLOW] execute() : SHealth Package Changed");
                this.mProviderServiceIntent.setAction("com.samsung.shealth.REQUEST_CAPABILITY");
                // The capability payload is generated here from the request action, rather than
                // taken from the incoming intent.
                this.mProviderServiceIntent.putExtra("CAPABILITY_INFO", CapabilitySyncConnector.getWdWmCapability("com.samsung.shealth.REQUEST_CAPABILITY"));
            }
        } else if ("android.intent.action.MY_PACKAGE_REPLACED".equals(action)) {
            WLOG.d(TAG, "[CAPA_FLOW] execute() : Gear PlugIn Package Changed");
            // When this app's own package is replaced, the same capability request is sent as when
            // S Health is installed or removed.
            this.mProviderServiceIntent.setAction("com.samsung.shealth.REQUEST_CAPABILITY");
            this.mProviderServiceIntent.putExtra("CAPABILITY_INFO", CapabilitySyncConnector.getWdWmCapability("com.samsung.shealth.REQUEST_CAPABILITY"));
        } else if ("com.samsung.health.REQ_ACTION_MESSAGE".equals(action)) {
            this.mProviderServiceIntent.setAction(action);
            // The request payload is built from fixed arguments and is not read from the incoming
            // intent.
            ActionMessage.AMDMessageInfo messageInfo = new ActionMessage.AMDMessageInfo("REQUEST_DATA", 1000, null);
            ActionMessage.ActionMessageData actionMessageData = new ActionMessage.ActionMessageData(messageInfo);
            this.mProviderServiceIntent.putExtra("data", actionMessageData);
        } else if ("com.samsung.health.RES_ACTION_MESSAGE".equals(action)) {
            this.mProviderServiceIntent.setAction(action);
            this.mProviderServiceIntent.putExtra("RES_ACTION_DATA", intent.getStringExtra("RES_ACTION_DATA"));
        } else if ("com.sec.android.SAPROVIDERSERVICESTARTRECEIVER_START".equals(action)) {
        } else if ("com.samsung.android.litehealth.GEAR2.DASHBOARD_ACTION_REQUEST_SYNC".equals(action)) {
            // The dashboard sync request is passed on under its _INTERNAL action with no extras.
            this.mProviderServiceIntent.setAction("com.samsung.android.litehealth.GEAR2.DASHBOARD_ACTION_REQUEST_SYNC_INTERNAL");
        } else if ("com.samsung.android.litehealth.GEAR2.DASHBOARD_ACTION_USER_RESPONSE".equals(action)) {
            this.mProviderServiceIntent.setAction("com.samsung.android.litehealth.GEAR2.DASHBOARD_ACTION_USER_RESPONSE_INTERNAL");
            try {
                if (intent.getExtras() == null) {
                    WLOG.e(TAG, "execute() : [DASHBOARD_ACTION_USER_RESPONSE] Extras is Null");
                } else {
                    // The profile parcelable is copied as is. If it is missing, null is stored,
                    // and the getClass() call for the log below throws NullPointerException; the
                    // catch logs it and the action set above remains.
                    this.mProviderServiceIntent.putExtra("EXTRA_USER_PROFILE", (Parcelable) intent.getExtras().getParcelable("EXTRA_USER_PROFILE"));
                    Parcelable userProfile = intent.getExtras().getParcelable("EXTRA_USER_PROFILE");
                    WLOG.d(TAG, "execute() : [DASHBOARD_ACTION_USER_RESPONSE] Profile = " + userProfile.getClass().getCanonicalName());
                }
            } catch (Exception e3) {
                WLOG.e(TAG, "execute() : [DASHBOARD_ACTION_USER_RESPONSE] User Profile no response");
                e3.printStackTrace();
            }
        } else if ("com.samsung.android.shealth.HEALTH_SYNC_ERROR".equals(action)) {
            // Handled at once: the error code goes out on an internal intent and the socket
            // connection is closed. The provider intent is left with no action.
            Intent internalIntent = new Intent("com.samsung.android.shealth.HEALTH_SYNC_ERROR_INTERNAL");
            // Integer.MAX_VALUE marks a missing flow error code. Example: an intent carrying only
            // EXTRA_ERROR_CODE=5 reads MAX_VALUE first, then falls back to 5. If neither extra is
            // present the result is 0.
            int errorCode = intent.getIntExtra("EXTRA_FLOW_ERROR_CODE", Integer.MAX_VALUE);
            if (errorCode == Integer.MAX_VALUE) {
                errorCode = intent.getIntExtra("EXTRA_ERROR_CODE", 0);
            }
            WLOG.d(TAG, "execute() : [SYNC_ERROR] errorCode = " + errorCode);
            internalIntent.putExtra("EXTRA_ERROR_CODE", errorCode);
            FunctionUtil.sendDataToInternal(internalIntent);
            SocketDataConnection.getInstance().closeConnection(3);
        } else if ("com.samsung.android.wearable.action.WEARABLE_DEVICE_DISCONNECTED".equals(action)) {
            WLOG.d(TAG, "RECEIVER_ACTION_GEAR_DISCONNECTED : " + action);
            // The internal disconnect broadcast is sent before the connection monitor is told
            // about the device.
            Intent internalIntent = new Intent("com.samsung.android.hostmanager.action.GEAR_DEVICE_DISCONNECTED_INTERNAL");
            FunctionUtil.sendDataToInternal(internalIntent);
            // The boolean result is ignored; with no extras the monitor is simply not notified.
            onReceiveDisconnectEvent(intent);
        } else if ("com.samsung.android.gearoplugin.launchnewgearfitviewer".equals(action)) {
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity, and
            // Android requires the flag when starting an activity from a non-Activity context.
            Intent intentTile = new Intent(context, WearableSummaryActivity.class);
            intentTile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.mContext.startActivity(intentTile);
        } else if ("com.samsung.android.gearoplugin.launchhealthdirectshare".equals(action)) {
            if (this.mPackageManager == null) {
                // Looked up once and cached; later direct-share requests reuse the stored manager.
                this.mPackageManager = this.mContext.getPackageManager();
            }
            if (this.mPackageManager == null) {
                WLOG.e(TAG, "execute() : [ACTION_DIRECT_SHARE] PackageManager is Null");
            } else {
                try {
                    Intent intentActivity = new Intent();
                    // getLaunchIntentForPackage returns null when S Health has no launch entry.
                    // The NullPointerException that follows is caught below, so nothing is
                    // started.
                    intentActivity.setComponent(this.mPackageManager.getLaunchIntentForPackage("com.sec.android.app.shealth").getComponent());
                    // CLEAR_TOP together with NEW_TASK brings the S Health task forward and clears
                    // the activities above the target. The extras tell S Health which screen to
                    // open and not to return to home.
                    intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentActivity.putExtra("version", 1);
                    intentActivity.putExtra("target_action", "com.samsung.android.app.shealth.intent.action.SETTINGS_DIRECT_SHARE");
                    intentActivity.putExtra("back_to_home", false);
                    this.mContext.startActivity(intentActivity);
                } catch (Exception e4) {
                    WLOG.e(TAG, "execute() : [ACTION_DIRECT_SHARE] Exception = " + e4.getMessage());
                    e4.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false only when extras are absent. A missing device_address is still passed on as
     * null.
     */
    private boolean onReceiveDisconnectEvent(Intent intent) {
        Bundle extra = intent.getExtras();
        if (extra == null) {
            WLOG.d(TAG, "onReceiveDisconnectEvent() bundle is null");
            return false;
        }
        String id = extra.getString("device_address");
        WLOG.d(TAG, "onReceiveDisconnectEvent() id : " + id);
        ConnectionMonitorInternal.getInstance().onReceiveConnectionChangeEvent(id);
        return true;
    }

    /**
     * The checks run in a fixed order: S Health-bound first, then gear-bound, then provider-bound.
     * An action that matches more than one list is handled only by the first match.
     */
    private void performHealthServiceMessageOperations(Intent intent) {
        if (this.mMobileConnectionManager == null) {
            this.mMobileConnectionManager = MobileConnectionManager.getInstance();
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            WLOG.e(TAG, "performHealthServiceMessageOperations() : Action is Invalid");
            return;
        }
        // The wearable type is read once here. The pedometer branch ignores this value and reads
        // the type again after resetting it.
        int connectedGearType = GearTypeFinder.getInstance().getWearableType();
        WLOG.d(TAG, "performHealthServiceMessageOperations() : Action = " + action);
        if (this.mMobileConnectionManager.isSheathBoundAction(action)) {
            WLOG.d(TAG, "performHealthServiceMessageOperations() : SheathBoundAction");
            if ("com.samsung.android.shealth.GEAR_SERVICE_STATUS_INTERNAL".equals(action)) {
                WLOG.d(TAG, "[WEARABLE_FLOW] [4] Send GEAR_SYNC to SHealth");
                if (intent.getExtras() == null) {
                    WLOG.e(TAG, "[GEAR_SERVICE_STATUS_INTERNAL] Extras is Null");
                    return;
                }
                boolean result = intent.getExtras().getBoolean("EXTRA_RESULT");
                WLOG.d(TAG, "[GEAR_SERVICE_STATUS_INTERNAL] result = " + result);
                // When EXTRA_RESULT is false or absent, nothing is sent to S Health.
                if (result) {
                    // The device table is checked first: a matching manager device type sends the
                    // four-argument sync with DEVICETYPE and returns. The switch below runs only
                    // when no entry matches.
                    Constants.DeviceInformation[] informations = Constants.DeviceInformation.values();
                    int length = informations.length;
                    int index = 0;
                    while (true) {
                        if (index >= length) {
                            break;
                        }
                        Constants.DeviceInformation deviceInformation = informations[index];
                        if (connectedGearType == deviceInformation.getManagerDeviceType()) {
                            WLOG.d(TAG, "[GEAR_SERVICE_STATUS_INTERNAL] case GearX");
                            String deviceID = intent.getExtras().getString("DEVICE");
                            double version = intent.getExtras().getDouble("VERSION");
                            int deviceType = intent.getExtras().getInt("DEVICETYPE");
                            IntentDataConnection.sendDataToSHealth("com.samsung.android.shealth.ACTION_GEAR_SYNC", deviceID, version, deviceType);
                            return;
                        }
                        index++;
                    }
                    switch (connectedGearType) {
                        // Example: with type 1002 and no table entry for it, the sync goes out
                        // without a device type. Types 1003 and 1005 include it.
                        case 1002:
                            WLOG.d(TAG, "[GEAR_SERVICE_STATUS_INTERNAL] case GearS");
                            String deviceID2 = intent.getExtras().getString("DEVICE");
                            double version2 = intent.getExtras().getDouble("VERSION");
                            IntentDataConnection.sendDataToSHealth("com.samsung.android.shealth.ACTION_GEAR_SYNC", deviceID2, version2);
                            return;
                        case 1003:
                        case 1005:
                            WLOG.d(TAG, "[GEAR_SERVICE_STATUS_INTERNAL] case GearS2/Fit2");
                            String deviceID3 = intent.getExtras().getString("DEVICE");
                            double version3 = intent.getExtras().getDouble("VERSION");
                            int deviceType2 = intent.getExtras().getInt("DEVICETYPE");
                            IntentDataConnection.sendDataToSHealth("com.samsung.android.shealth.ACTION_GEAR_SYNC", deviceID3, version3, deviceType2);
                            return;
                        default:
                            WLOG.w(TAG, "[WEARABLE_FLOW] There is no matched device type");
                            return;
                    }
                }
            } else if ("com.samsung.android.shealth.SERVICE_STATUS_INTERNAL".equals(action)) {
                WLOG.d(TAG, "[WEARABLE_FLOW] [4] Send GEAR_SYNC to SHealth");
                // This status is forwarded only for wearable types 1001 and 1004; for every other
                // type it is dropped silently.
                if (connectedGearType == 1001 || connectedGearType == 1004) {
                    if (intent.getExtras() == null) {
                        WLOG.e(TAG, "[SHEALTH_SERVICE_STATUS_INTERNAL] Extras is Null");
                        return;
                    }
                    try {
                        boolean result = intent.getExtras().getBoolean("param");
                        WLOG.d(TAG, "[SHEALTH_SERVICE_STATUS_INTERNAL] param = " + result);
                        if (result) {
                            // An action-only sync is sent, and only when the "param" extra is
                            // true.
                            IntentDataConnection.sendDataToSHealth("com.samsung.android.shealth.ACTION_GEAR2_SYNC");
                        }
                    } catch (Exception e) {
                        WLOG.e(TAG, "[SHEALTH_SERVICE_STATUS_INTERNAL] Exception = " + e.getMessage());
                    }
                }
            } else if ("com.samsung.android.intent.action.PEDOMETER_SETTING_SYNC_INTERNAL".equals(action)) {
                // The reset comes before the read, so the type logged and matched below is the one
                // obtained after the reset, not the value read at the top of the method.
                GearTypeFinder.getInstance().resetConnectedGearType();
                int connectedGearType2 = GearTypeFinder.getInstance().getWearableType();
                WLOG.d(TAG, "[WEARABLE_FLOW] Sync will be happened after 5 sec. WearableType = " + connectedGearType2);
                Constants.DeviceInformation[] informations = Constants.DeviceInformation.values();
                int length = informations.length;
                int index = 0;
                while (true) {
                    if (index >= length) {
                        break;
                    }
                    Constants.DeviceInformation deviceInformation = informations[index];
                    // The first table entry that matches schedules its own start code and returns,
                    // so the hard-coded chain below runs only for types with no table entry.
                    if (connectedGearType2 == deviceInformation.getManagerDeviceType()) {
                        WLOG.d(TAG, "[REQUEST_INTERNAL] Received SAP on. Will send sync request after 5 sec delay. deviceInformation : " + deviceInformation.getModelName());
                        if (this.mSapOnSyncWithDelayHandler == null) {
                            this.mSapOnSyncWithDelayHandler = new MobileConnectionManager.SendSAPOnSyncWithDelay();
                        }
                        Message msg = this.mSapOnSyncWithDelayHandler.obtainMessage(deviceInformation.getSapSyncStartCode());
                        // The sync message is delivered 5000 ms later through the shared handler.
                        // Repeated connection updates queue one message each.
                        this.mSapOnSyncWithDelayHandler.sendMessageDelayed(msg, 5000);
                        return;
                    }
                    index++;
                }
                // Fallback chain for types with no table entry; any type outside 1000 to 1005
                // schedules nothing.
                if (connectedGearType2 == 1000) {
                    WLOG.d(TAG, "[REQUEST_INTERNAL] Received SAP on. Will send sync request after 5 sec delay Gear1");
                    if (this.mSapOnSyncWithDelayHandler == null) {
                        this.mSapOnSyncWithDelayHandler = new MobileConnectionManager.SendSAPOnSyncWithDelay();
                    }
                    Message msg = this.mSapOnSyncWithDelayHandler.obtainMessage(MobileConnectionManager.SAP_SYNC_START_GEAR1);
                    this.mSapOnSyncWithDelayHandler.sendMessageDelayed(msg, 5000);
                } else if (connectedGearType2 == 1001 || connectedGearType2 == 1004) {
                    WLOG.d(TAG, "[REQUEST_INTERNAL] Received SAP on. Will send sync request after 5 sec delay Gear2");
                    if (this.mSapOnSyncWithDelayHandler == null) {
                        this.mSapOnSyncWithDelayHandler = new MobileConnectionManager.SendSAPOnSyncWithDelay();
                    }
                    Message msg = this.mSapOnSyncWithDelayHandler.obtainMessage(MobileConnectionManager.SAP_SYNC_START);
                    this.mSapOnSyncWithDelayHandler.sendMessageDelayed(msg, 5000);
                } else if (connectedGearType2 == 1002) {
                    WLOG.d(TAG, "[REQUEST_INTERNAL] Received SAP on. Will send sync request after 5 sec delay GearS");
                    if (this.mSapOnSyncWithDelayHandler == null) {
                        this.mSapOnSyncWithDelayHandler = new MobileConnectionManager.SendSAPOnSyncWithDelay();
                    }
                    Message msg = this.mSapOnSyncWithDelayHandler.obtainMessage(MobileConnectionManager.SAP_SYNC_START_GEARS);
                    this.mSapOnSyncWithDelayHandler.sendMessageDelayed(msg, 5000);
                } else if (connectedGearType2 == 1003) {
                    WLOG.d(TAG, "[REQUEST_INTERNAL] Received SAP on. Will send sync request after 5 sec delay GearS2");
                    if (this.mSapOnSyncWithDelayHandler == null) {
                        this.mSapOnSyncWithDelayHandler = new MobileConnectionManager.SendSAPOnSyncWithDelay();
                    }
                    Message msg = this.mSapOnSyncWithDelayHandler.obtainMessage(MobileConnectionManager.SAP_SYNC_START_GEARS2);
                    this.mSapOnSyncWithDelayHandler.sendMessageDelayed(msg, 5000);
                } else if (connectedGearType2 == 1005) {
                    WLOG.d(TAG, "[REQUEST_INTERNAL] Received SAP on. Will send sync request after 5 sec delay Gear Fit2");
                    if (this.mSapOnSyncWithDelayHandler == null) {
                        this.mSapOnSyncWithDelayHandler = new MobileConnectionManager.SendSAPOnSyncWithDelay();
                    }
                    Message msg = this.mSapOnSyncWithDelayHandler.obtainMessage(MobileConnectionManager.SAP_SYNC_START_GEAR_FIT2);
                    this.mSapOnSyncWithDelayHandler.sendMessageDelayed(msg, 5000);
                }
            }
        } else if (this.mMobileConnectionManager.isGearBoundAction(action)) {
            WLOG.d(TAG, "performHealthServiceMessageOperations() : GearBoundAction");
            // Locking on this instance keeps identifier creation and the agent start in one
            // critical section across threads. The identifier is the current time in milliseconds,
            // so two calls in the same millisecond get the same value.
            synchronized (this) {
                long sHealthIntentIdentifier = System.currentTimeMillis();
                WLOG.d(TAG, "performHealthServiceMessageOperations() : sHealthIntentIdentifier = " + sHealthIntentIdentifier);
                HealthSAgentManager.getInstance().startSAPServiceV2(sHealthIntentIdentifier, intent);
            }
        } else if (this.mMobileConnectionManager.isShealthProviderBoundAction(action)) {
            WLOG.d(TAG, "performHealthServiceMessageOperations() : ShealthProviderBoundAction");
            // Only the nonce response is handled here; other provider-bound actions are logged and
            // ignored.
            if ("com.samsung.android.shealth.REMOTE_RESP_NONCE".equals(action)) {
                WLOG.d(TAG, "[WEARABLEMSG_FLOW] isShealthProviderBoundIntent. Action = " + action);
                // The nonce is stored before the listener is registered, and a missing extra
                // stores 0.
                ShealthProvidersSettingVariables.setNonceNumWearableMessage(intent.getLongExtra("EXTRA_CRYPTOGRAPHIC_NONCE", 0));
                WearableMessageManager.getInstance().registerListener();
            }
        } else {
            WLOG.w(TAG, "performHealthServiceMessageOperations() : Action is not in IntentMapper.");
        }
    }

    /**
     * Starts registration on a new thread only while the activation flag is false. This method
     * never sets the flag, so each qualifying connection update starts another thread until
     * something else sets it.
     */
    private void sendFirstBeatServerLog() {
        if (!SharedPreferencesHelper.getSharedHelper().getFirstbeatAscrActivated()) {
            WLOG.d(TAG, "sendFirstBeatServerLog() : SharedPreferencesHelper.getFirstbeatAscrActivated() is false.");
            new FirstBeatRegisterThread(ShealthProvidersApplication.getAppContext()).start();
            return;
        }
        WLOG.d(TAG, "sendFirstBeatServerLog() : Already activated.");
    }
}

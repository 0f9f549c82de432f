/*
 * Answers action messages sent by the wearable. Only messages of the request type are handled:
 * each is routed by its feature to a handler that fills in a response carrying the feature and a
 * result. The response is then turned into JSON with Gson and put in an intent, which is handed to
 * the strategy chosen by HealthServiceMessageActionContext for delivery. The context, the
 * UpgradeManager and the shared preferences are all created lazily on first use. The notification
 * handler reads the "health_status" value that CapabilitySyncConnector.getWdWmCapability writes
 * into the default preferences.
 */
package com.samsung.accessory.goproviders.shealthproviders.sync;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.ActionMessage;
import com.samsung.accessory.goproviders.shealthproviders.plugintracker.WearableSummaryActivity;
import com.samsung.accessory.goproviders.shealthproviders.sync.protocolstrategy.HealthServiceMessageActionContext;
import com.samsung.accessory.goproviders.shealthproviders.upgrade.AppStateManager;
import com.samsung.accessory.goproviders.shealthproviders.upgrade.UpgradeManager;
import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.GearTypeFinder;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;
import com.samsung.android.sdk.healthconnectivity.HealthConnectivityLaunch;

public class ActionMessageConnector {
    private static final String TAG = "SHealth_Provider - ActionMessageConnector";
    /**
     * Static, so once the notification handler creates it, every instance reuses the same
     * preferences handle.
     */
    private static SharedPreferences mSharedPreferences = null;

    private Context mContext = null;
    private UpgradeManager mUpgradeManager = null;

    public void parseIncomingMessage(ActionMessage actionMessage) {
        WLOG.i(TAG, "parseIncomingMessage()");
        // Every handler below uses mContext, and it is only set here, so the handlers depend on
        // this method running first.
        if (mContext == null) {
            mContext = ShealthProvidersApplication.getAppContext();
        }

        //Checking message type.
        String actionMessageType = actionMessage.getAction_message_type();
        // Any other message type, null included, is ignored and gets no response at all.
        if ("com.samsung.health.REQ_ACTION_MESSAGE".equals(actionMessageType)) {
            //Creating response message.
            ActionMessage responseMessage = new ActionMessage();
            // Every response carries the response type; the branch taken below then sets the
            // feature and the result.
            responseMessage.setAction_message_type("com.samsung.health.RES_ACTION_MESSAGE");

            //Checking message feature.
            String messageFeature = actionMessage.getAction_message_feature();
            WLOG.d(TAG, "parseIncomingMessage() : MessageFeature = " + messageFeature);
            // A null messageFeature is switched on as an empty string, because switching on a
            // null String throws NullPointerException.
            switch (messageFeature == null ? "" : messageFeature) {
                case "notification":
                    this.onReceiveNotification(responseMessage);
                    break;

                case "storeLink":
                    this.onReceiveStore(responseMessage);
                    break;

                case "tileViewer":
                    this.onReceiveTile(responseMessage, actionMessage);
                    break;

                case "launchSamsungHealth":
                    // The launch handler sets neither feature nor result, so the response for this
                    // feature carries only its type.
                    this.onReceiveLaunch();
                    break;

                default:
                    //Other features are not defined, so message result will be undefined, bad_request
                    responseMessage.setAction_message_feature("undefined");
                    responseMessage.setAction_message_result("bad_request");
                    break;
            }

            // Gson leaves out null fields by default, so a feature or result that was never set is
            // absent from the JSON rather than sent as null.
            String responseData = new Gson().toJson(responseMessage);
            WLOG.d(TAG, "parseIncomingMessage() : ResponseData = " + responseData);
            Intent intent = new Intent();
            intent.setAction("com.samsung.health.RES_ACTION_MESSAGE");
            intent.putExtra("RES_ACTION_DATA", responseData);
            HealthServiceMessageActionContext healthServiceMessageActionContext = new HealthServiceMessageActionContext();
            // If createStrategy leaves actionStrategy null, the response is built but never sent.
            healthServiceMessageActionContext.createStrategy();
            if (healthServiceMessageActionContext.actionStrategy != null) {
                healthServiceMessageActionContext.actionStrategy.execute(intent, ShealthProvidersApplication.getAppContext());
                healthServiceMessageActionContext.actionStrategy.sendMessageToProvider();
            }
        }
    }

    /**
     * Shows the install or upgrade notification chosen by the stored install status and marks the
     * request completed. When the status is missing, or is any value other than "installed" or
     * "uninstalled", no notification is shown and the result stays unset.
     */
    private void onReceiveNotification(ActionMessage responseMessage) {
        //Message feature
        responseMessage.setAction_message_feature("notification");

        //Upgrade Manager
        if (mUpgradeManager == null) {
            mUpgradeManager = new UpgradeManager(mContext);
        }

        //Shared Preferences
        if (mSharedPreferences == null) {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ShealthProvidersApplication.getAppContext());
        }
        // getWdWmCapability writes "installed" here when it finds a positive health app version
        // code, and "uninstalled" otherwise.
        String installStatus = mSharedPreferences.getString("health_status", null);
        if (installStatus == null) {
            WLOG.e(TAG, "parseIncomingMessage() : InstallStatus is not set");
        } else {
            WLOG.d(TAG, "parseIncomingMessage() : InstallStatus = " + installStatus);
            //Showing the notification according to the install status.
            if ("installed".equals(installStatus)) {
                // The two branches differ only in the AppStateManager state set before the same
                // showNotification call: Upgrade when the app is installed, Install when it is
                // not.
                AppStateManager.getInstance().setState(AppStateManager.StateType.Upgrade, true);
                mUpgradeManager.showNotification(mContext, mUpgradeManager.getInstalledStore(), 501);
                responseMessage.setAction_message_result("completed");
            } else if ("uninstalled".equals(installStatus)) {
                AppStateManager.getInstance().setState(AppStateManager.StateType.Install, true);
                mUpgradeManager.showNotification(mContext, mUpgradeManager.getInstalledStore(), 501);
                responseMessage.setAction_message_result("completed");
            }
        }
    }

    /**
     * Wakes the screen, opens the page of the store the app was installed from, and always reports
     * completed.
     */
    private void onReceiveStore(ActionMessage responseMessage) {
        FunctionUtil.screenOn(mContext);
        //Message feature
        responseMessage.setAction_message_feature("storeLink");

        //Upgrade Manager
        if (mUpgradeManager == null) {
            mUpgradeManager = new UpgradeManager(mContext);
        }

        //Launching store
        mContext.startActivity(mUpgradeManager.getIntent(mUpgradeManager.getInstalledStore()));
        responseMessage.setAction_message_result("completed");
    }

    /**
     * The result is decided at once from whether the request carries data: "completed" with data,
     * "bad_request" without. Updating the summary screen is posted to the main looper, so it runs
     * later on the main thread. The second flag passed to setVoltSyncResult is true with data and
     * false without.
     */
    private void onReceiveTile(ActionMessage responseMessage, final ActionMessage actionMessage) {
        WLOG.d(TAG, "parseIncomingMessage() : [TILE] ActionMessage = " + actionMessage.toString());
        responseMessage.setAction_message_feature("tileViewer");
        Handler handler = new Handler(mContext.getMainLooper());
        if (actionMessage.getData() != null) {
            responseMessage.setAction_message_result("completed");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WLOG.d(TAG, "parseIncomingMessage() : [NORMAL] TimeStamp = " + System.currentTimeMillis());
                    // The timestamp is taken when the posted task runs, not when the message
                    // arrived.
                    actionMessage.setTimeStamp(System.currentTimeMillis());
                    // The summary screen is gone once destroyed; then there is nothing to update.
                    if (WearableSummaryActivity.getInstance() != null) {
                        WearableSummaryActivity.getInstance().setVoltSyncResult(actionMessage, true, false);
                    }
                }
            });
        } else {
            responseMessage.setAction_message_result("bad_request");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WLOG.d(TAG, "parseIncomingMessage() : [BAD_REQUEST] TimeStamp = " + System.currentTimeMillis());
                    actionMessage.setTimeStamp(System.currentTimeMillis());
                    if (WearableSummaryActivity.getInstance() != null) {
                        WearableSummaryActivity.getInstance().setVoltSyncResult(actionMessage, false, false);
                    }
                }
            });
        }
    }

    /**
     * Wakes the screen and opens the health app on its dashboard view. It passes this package and
     * this class's simple name as the caller, and the wearable id from GearTypeFinder.
     */
    private void onReceiveLaunch() {
        FunctionUtil.screenOn(mContext);
        HealthConnectivityLaunch.launchSamsungHealth(mContext, mContext.getPackageName(), ActionMessageConnector.class.getSimpleName(),
                "app.main", GearTypeFinder.getInstance().getWearableBtId(), "view", "dashboard");
    }
}

/*
 * Keeps a push token for each sender id and turns incoming push payloads into UI notifications.
 * initialize or getInstance builds one shared instance and registers an IntentReceiver for three
 * broadcast actions. generateGcmToken records the sender id, tells the listener the token is not
 * ready and starts EsGcmRegistrationService. The service's result comes back as a TOKEN_READY or
 * TOKEN_NOT_READY broadcast, which the receiver stores in mEsGcmToken and the preferences before
 * calling the listener. MESSAGE_RECEIVED broadcasts from the current sender are parsed according
 * to the stored vendor and forwarded to UIMediator, and a listener has to be set before
 * generateGcmToken or any token broadcast, since both call it directly.
 */
package com.samsung.android.esimmanager.subscription.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.samsung.android.esimmanager.subscription.flow.FlowManager;
import com.samsung.android.esimmanager.subscription.push.esgcm.EsGcmRegistrationService;
import com.samsung.android.esimmanager.subscription.uimediator.UIMediator;
import com.samsung.android.esimmanager.subscription.uimediator.message.PushEventNotification;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.PushEventType;
import com.samsung.android.esimmanager.subscription.util.PreferenceHelper;
import com.samsung.android.esimmanager.subscription.util.SubsLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager Class that deal with push message for eSim.
 */
public class PushManager {

    /**
     * Maps each sender id to either a real token or an error string such as PLAY_SERVICE_ERROR.
     * Every time an entry changes, the whole map is written back to the preferences.
     */
    private HashMap<String, String> mEsGcmToken;

    /**
     * Current sender id, set by generateGcmToken or by a successful verifyStoredEsGcmToken. While
     * it is empty the receiver drops push messages, and afterwards it handles only messages whose
     * sender extra equals it.
     */
    private String mEsSenderId;
    private Context mContext;
    /**
     * Static, so one listener is shared by every caller of the singleton; setting a new one
     * replaces it for all of them.
     */
    private static OnPushEventListener mOnPushEventListener;

    private static PushManager instance = null;
    /**
     * Makes initialize run init only once, so the receiver is registered a single time.
     */
    private static boolean initialized = false;
    private IntentReceiver mIntentReceiver = null;

    private PushManager() {
    }

    /**
     * Method to initialize PushManager.
     *
     * @param context Context
     */
    public static void initialize(Context context) {
        // Later calls skip init, so the Context passed on those calls is ignored.
        if (!initialized) {
            //Singleton instance
            instance = LazyHolder.INSTANCE;
            instance.init(context);
            initialized = true;
        }
    }

    /**
     * get PushManager Instance.
     *
     * @param context the context
     * @return the instance
     */
    public static PushManager getInstance(Context context) {
        initialize(context);
        return instance;
    }

    /**
     * Calling this again after initialize would register a second receiver and replace the token
     * map with an empty one.
     */
    public void init(Context context) {
        SubsLog.d("PushManager init");
        mContext = context;
        mEsGcmToken = new HashMap<>();
        mEsSenderId = null;
        mIntentReceiver = new IntentReceiver();
        // On Android 13 and later the receiver is not exported, so only this app's own broadcasts
        // reach it. Earlier versions instead require senders to hold the named permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mIntentReceiver, mIntentReceiver.getIntentFilter(),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mIntentReceiver, mIntentReceiver.getIntentFilter(),
                    "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);
        }
    }

    /**
     * This function generates GCM token and store in the preference.
     *
     * @param esSenderId       the es sender id
     * @param registrationType the registration type
     */
    public void generateGcmToken(String esSenderId, int registrationType) {
        SubsLog.d("generateGcmToken");
        mEsSenderId = esSenderId;
        // The listener hears false first, so the token reads as not ready until a TOKEN_READY
        // broadcast reports true.
        mOnPushEventListener.onPushTokenReady(false);
        // With an empty sender id no service is started and no broadcast follows, so the listener
        // stays at not ready.
        if (!TextUtils.isEmpty(mEsSenderId)) {
            // The token is produced asynchronously: the service reports back through the
            // broadcasts handled in IntentReceiver.
            if (checkPlayServices(mContext)) {
                Intent intent = new Intent(mContext, EsGcmRegistrationService.class);
                intent.putExtra("SENDERID_EXTRA", mEsSenderId);
                intent.putExtra("esgcm_registration_type", registrationType);
                mContext.startService(intent);
            } else {
                SubsLog.d("checkPlayServices error");
                // The error marker is stored as the token value so that verifyStoredEsGcmToken
                // later rejects this sender. The listener is not notified again here.
                mEsGcmToken.put(mEsSenderId, "PLAY_SERVICE_ERROR");
                PreferenceHelper.putPushToken(mEsGcmToken);
            }
        } else {
            SubsLog.d("senderId is empty");
        }
    }

    /**
     * This function returns EsGcmToken is exist in the preference.
     *
     * @param esSenderId the es sender id
     * @return boolean boolean
     */
    public boolean verifyStoredEsGcmToken(String esSenderId) {
        SubsLog.d("verifyStoredEsGcmToken for " + esSenderId);

        boolean isTokenReady = false;
        HashMap<String, String> storedEsGcmTokenMap = PreferenceHelper.getPushToken();

        if (storedEsGcmTokenMap == null) {
            SubsLog.d("storedEsGcmTokenMap is not exist");
        } else {
            // Error names from generateGcmToken and the NOT_READY broadcast share this map with
            // real tokens. A value therefore counts as a token only if it is non-empty and is none
            // of the eight error strings checked below.
            String storedEsGcmToken = storedEsGcmTokenMap.get(esSenderId);
            if (storedEsGcmToken == null || TextUtils.isEmpty(storedEsGcmToken)) {
                SubsLog.d("storedEsGcmToken is not exist");
            } else if (storedEsGcmToken.equals("ACCOUNT_MISSING")
                    || storedEsGcmToken.equals("AUTHENTICATION_FAILED")
                    || storedEsGcmToken.equals("INVALID_PARAMETERS")
                    || storedEsGcmToken.equals("INVALID_SENDER")
                    || storedEsGcmToken.equals("PHONE_REGISTRATION_ERROR")
                    || storedEsGcmToken.equals("SERVICE_NOT_AVAILABLE")
                    || storedEsGcmToken.equals("TIMEOUT")
                    || storedEsGcmToken.equals("PLAY_SERVICE_ERROR")) {
                SubsLog.d("storedEsGcmToken is error : " + storedEsGcmToken);
            } else {
                // Adopting the sender id here enables push message handling without generating a
                // new token. For example, with a stored map {"123":"abc"} and esSenderId "123",
                // this returns true and mEsSenderId becomes "123".
                mEsSenderId = esSenderId;
                mEsGcmToken.put(mEsSenderId, storedEsGcmToken);
                SubsLog.d("Stored EsGcmToken found");
                isTokenReady = true;
            }
        }
        return isTokenReady;
    }

    /**
     * Sets on push token ready listener.
     *
     * @param listener the listener
     */
    public void setOnPushTokenReadyListener(OnPushEventListener listener) {
        SubsLog.d("setOnPushTokenReadyListener");
        mOnPushEventListener = listener;
    }

    /**
     * Returns the push event listener.
     *
     * @return the on push token ready listener
     */
    public OnPushEventListener getOnPushTokenReadyListener() {
        SubsLog.d("getOnPushTokenReadyListener");
        return mOnPushEventListener;
    }

    /**
     * Check GCM service availability.
     *
     * @return true if Google play service is available or only needs an update
     */
    private boolean checkPlayServices(Context context) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        SubsLog.e("checkPlayServices resultCode : " + resultCode);
        // SERVICE_VERSION_UPDATE_REQUIRED counts as available, so registration is still attempted
        // when Play services is outdated.
        return resultCode == ConnectionResult.SUCCESS
                || resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
    }

    private void handlePushMessage(String pushMessage) {
        // The vendor is read from the preferences on every message, so a changed vendor applies
        // from the next message onward.
        int currentVendor = PreferenceHelper.getEsVendor();

        // Vendor ids as stored in the preferences
        switch (currentVendor) {
            // Vendors 1 and 4 share the same JSON format. Any other value drops the message after
            // logging it.
            case 1:
            case 4:
                SubsLog.d("parseSamsungPushMessage");
                parseSamsungPushMessage(pushMessage);
                break;

            case 2:
                SubsLog.d("parseEricssonPushMessage");
                parseEricssonPushMessage(pushMessage);
                break;
            default:
                SubsLog.e("NOT Supported Vendor");
                break;
        }
    }

    private void parseSamsungPushMessage(String pushMessage) {
        if (pushMessage == null || pushMessage.isEmpty()) {
            SubsLog.e("pushMessage is invalid");
            return;
        }

        try {
            JSONObject pushData = new JSONObject(pushMessage);

            // Any missing key makes getString throw a JSONException, which is caught below, so a
            // malformed payload is only logged. Payloads whose app is not CompanionDevice are
            // ignored without a log line.
            String appName = pushData.getString("app");
            SubsLog.d("Notification Event appName : " + appName);

            if (appName.equals("CompanionDevice")) {

                // notifEvent arrives as a string holding an integer, and the values 0 to 7 map in
                // order to the cases below. For example,
                // {"app":"CompanionDevice","notifEvent":"2"} becomes SERVICE_ACTIVATED.
                int notifEvent = Integer.parseInt(pushData.getString("notifEvent"));

                PushEventNotification notification = new PushEventNotification();

                switch (notifEvent) {
                    case 0: {
                        SubsLog.e("Notification Event : AGREEMENT_COMPLETED");
                        notification.setType(PushEventType.AGREEMENT_COMPLETED);
                    }
                    break;
                    case 1: {
                        SubsLog.e("Notification Event : PLAN_SELECTION_COMPLETED");
                        notification.setType(PushEventType.PLAN_SELECTION_COMPLETED);
                    }
                    break;
                    case 2: {
                        SubsLog.e("Notification Event : SERVICE_ACTIVATED");
                        notification.setType(PushEventType.SERVICE_ACTIVATED);
                    }
                    break;
                    case 3: {
                        SubsLog.e("Notification Event : SERVICE_DEACTIVATED");
                        notification.setType(PushEventType.SERVICE_DEACTIVATED);
                    }
                    break;
                    case 4: {
                        SubsLog.e("Notification Event : CONFIG_CHANGED");
                        notification.setType(PushEventType.CONFIG_CHANGED);
                    }
                    break;
                    case 5: {
                        SubsLog.e("Notification Event : SUBSCRIPTION_UNSUBSCRIBED");
                        notification.setType(PushEventType.SUBSCRIPTION_UNSUBSCRIBED);
                    }
                    break;
                    case 6: {
                        SubsLog.e("Notification Event : SUBSCRIPTION_EXPIRED");
                        notification.setType(PushEventType.SUBSCRIPTION_EXPIRED);
                    }
                    break;
                    case 7: {
                        SubsLog.e("Notification Event : ELIGIBILITY_CHANGED");
                        notification.setType(PushEventType.ELIGIBILITY_CHANGED);
                    }
                    break;
                    default:
                        SubsLog.e("NOT Supported Notification Event");
                        // Returning here means an unknown event never reaches the mediator, so no
                        // notification with an unset type is sent.
                        return;
                }

                UIMediator.getInstance(mContext).pushEventNotification(notification);
            }
        } catch (JSONException je) {
            SubsLog.e("JSONException: " + je.getMessage());
        }
    }

    private void parseEricssonPushMessage(String pushMessage) {
        if (pushMessage == null || pushMessage.isEmpty()) {
            SubsLog.e("pushMessage is invalid");
            return;
        }

        try {
            JSONObject messageObject = new JSONObject(pushMessage);
            // The nsds-notification value is itself a JSON string, so it is parsed a second time.
            // event-data is nested the same way.
            String message = messageObject.getString("nsds-notification");
            JSONObject nsdsObject = new JSONObject(message);

            String eventType = nsdsObject.getString("event-type");
            SubsLog.d("Notification Event eventType : " + eventType);

            // Only a service-activated event whose service-name is esim produces a notification.
            // Every other event type or service is ignored.
            if (eventType.equals("service-activated")) {
                String eventData = nsdsObject.getString("event-data");
                JSONObject dataObject = new JSONObject(eventData);

                // The msisdn field is required even though its value is not used
                dataObject.getString("msisdn");
                String serviceName = dataObject.getString("service-name");

                if (serviceName.equals("esim")) {
                    SubsLog.e("Notification Event : Service Activated");
                    PushEventNotification notification = new PushEventNotification(PushEventType.SERVICE_ACTIVATED);
                    UIMediator.getInstance(mContext).pushEventNotification(notification);
                }
            }

        } catch (JSONException je) {
            SubsLog.e("JSONException: " + je.getMessage());
        }
    }

    /**
     * An inner, non-static class, so it reads and writes the enclosing manager's sender id, token
     * map and listener directly.
     */
    public class IntentReceiver extends BroadcastReceiver {

        private IntentFilter mIntentFilter = null;

        public IntentReceiver() {
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("com.samsung.android.esimmanager.subscription.push.ESGCM_TOKEN_READY");
            mIntentFilter.addAction("com.samsung.android.esimmanager.subscription.push.ESGCM_TOKEN_NOT_READY");
            // Unlike the two token actions, this action has no package prefix.
            mIntentFilter.addAction("MESSAGE_RECEIVED");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            if (intent.getAction().equals("MESSAGE_RECEIVED")) {

                SubsLog.d("ACTION_RECEIVED_PUSH_MESSAGE");

                if (TextUtils.isEmpty(mEsSenderId)) {
                    SubsLog.d("Ignore push message before setOperatorInfo");
                    return;
                }

                String senderId = intent.getStringExtra("SENDERID_EXTRA");
                // The sender extra must be non-empty and exactly equal to the current sender id.
                if (TextUtils.isEmpty(senderId)
                        || !mEsSenderId.equals(senderId)) {
                    SubsLog.d("Ignore push message from incorrect sender : " + senderId);
                    return;
                }
                String pushMessage = intent.getStringExtra("DATA_EXTRA");
                handlePushMessage(pushMessage);


            } else if (intent.getAction().equals(
                    "com.samsung.android.esimmanager.subscription.push.ESGCM_TOKEN_READY")) {

                SubsLog.d("ACTION_ESGCM_TOKEN_READY");
                String senderId = intent.getStringExtra("SENDERID_EXTRA");
                String gcmToken = intent.getStringExtra("esgcm_token");
                // Defaults to 0 when the extra is absent, in which case the refresh callback is
                // not called.
                int registrationType = intent.getIntExtra("esgcm_registration_type", 0);

                SubsLog.d("Retrieved GCM token for " + senderId);

                // If the token is empty, nothing is stored and ready(true) is not sent, but the
                // refresh callback below still runs when the type is 1.
                if (!TextUtils.isEmpty(gcmToken)) {
                    // The key comes from the broadcast, not from mEsSenderId, so the map can hold
                    // entries for several senders.
                    mEsGcmToken.put(senderId, gcmToken);
                    PreferenceHelper.putPushToken(mEsGcmToken);
                    mOnPushEventListener.onPushTokenReady(true);
                }

                // Registration type 1 means the token was refreshed
                if (registrationType == 1) {
                    mOnPushEventListener.onPushTokenRefreshed();
                }
            } else if (intent.getAction().equals(
                    "com.samsung.android.esimmanager.subscription.push.ESGCM_TOKEN_NOT_READY")) {
                SubsLog.d("ACTION_ESGCM_TOKEN_NOT_READY");
                String senderId = intent.getStringExtra("SENDERID_EXTRA");
                String errorType = intent.getStringExtra("esgcm_error");
                int registrationType = intent.getIntExtra("esgcm_registration_type", 0);

                SubsLog.d("errorType : " + errorType);
                if (!TextUtils.isEmpty(errorType)) {
                    // The error string is stored as the token so that verifyStoredEsGcmToken
                    // rejects this sender. Unlike the ready branch, the map is also handed to
                    // FlowManager's info manager.
                    mEsGcmToken.put(senderId, errorType);
                    FlowManager.getsInfoManager().setEsGcmToken(mEsGcmToken);
                    PreferenceHelper.putPushToken(mEsGcmToken);
                    mOnPushEventListener.onPushTokenReady(false);
                }

                // Registration type 1 means the token was refreshed
                if (registrationType == 1) {
                    mOnPushEventListener.onPushTokenRefreshed();
                }
            }

        }

        /**
         * init passes this filter to registerReceiver, so the three actions added in the
         * constructor are the only ones delivered.
         */
        public IntentFilter getIntentFilter() {
            return mIntentFilter;
        }
    }

    /**
     * Class implements Lazy initialization holder pattern.
     */
    private static class LazyHolder {

        /**
         * The Instance.
         */
        private static final PushManager INSTANCE = new PushManager();
    }
}

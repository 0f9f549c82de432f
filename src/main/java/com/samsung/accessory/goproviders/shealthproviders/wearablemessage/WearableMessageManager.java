/*
 * Relays wearable messages between the connected watch side and S Health. registerListener chooses
 * a health device type for the connected wearable and registers one static listener with
 * WearableMessageLibManager. Inbound messages come from that listener or from the public
 * onReceiveWearableMessage. They are converted to a WearableMessageLibHeader, wrapped in an Intent
 * whose "message" Bundle carries the fields, and handed to a HealthServiceMessageActionContext
 * strategy. Outbound headers go through SessionManager when health connectivity is supported, and
 * otherwise through library request or response calls. serializeRequestWearableMessage turns such
 * an Intent back into Gson JSON. getInstance must run before a library callback arrives, because
 * the listener reaches the manager only through sInstance.
 */
package com.samsung.accessory.goproviders.shealthproviders.wearablemessage;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.samsung.accessory.goproviders.shealthproviders.constants.Constants;
import com.samsung.accessory.goproviders.shealthproviders.device.DeviceInfo;
import com.samsung.accessory.goproviders.shealthproviders.device.connection.ConnectionMonitorInternal;
import com.samsung.accessory.goproviders.shealthproviders.healthconnectivity.SessionManager;
import com.samsung.accessory.goproviders.shealthproviders.sync.protocolstrategy.HealthServiceMessageActionContext;
import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.GearTypeFinder;
import com.samsung.accessory.goproviders.shealthproviders.util.ShealthProvidersSettingVariables;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;
import com.samsung.android.sdk.healthconnectivity.object.WearableMessage;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.wearablemessage.IResultLibListener;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.wearablemessage.WearableMessageLibHeader;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.wearablemessage.WearableMessageLibManager;

public class WearableMessageManager {

    public static final double LSAT_SUPPORT_VERSION = 5.03;
    /**
     * onReceiveWearableMessage compares incoming versions with this value. At 5.03 or above, a
     * message addressed to this plugin package is answered locally instead of forwarded.
     */
    public static final double MESSAGE_VERSION_5_03 = 5.03;
    public static final double MESSAGE_VERSION_5_02 = 5.02;
    public static final double MESSAGE_VERSION_4_01 = 4.01;

    private static final String TAG = "SHealth_Provider - WearableMessageManager";
    private static WearableMessageManager sInstance;

    /**
     * One listener object is shared by every registerListener call, whichever device type is
     * chosen.
     */
    private static WearableMessageListener mWearableMessageListener = new WearableMessageListener();

    private WearableMessageManager() {
    }

    /**
     * Lazy creation under the class lock, so concurrent first callers still get a single instance.
     */
    public static synchronized WearableMessageManager getInstance() {
        if (null == sInstance) {
            sInstance = new WearableMessageManager();
        }
        return sInstance;
    }

    /**
     * Registers the shared listener with the library. It passes the wearable-message nonce and a
     * health device type as a string. Example: if wearable type 1005 matches no DeviceInformation
     * entry, the switch registers "10035".
     */
    public void registerListener() {
        WLOG.i(TAG, "[WEARABLEMSG_FLOW] registerListener()");

        //Register Wearable Message Listener based on the connected Wearable Type
        int wearableType = GearTypeFinder.getInstance().getWearableType();

        // The first enum entry whose manager device type equals the wearable type wins. Its early
        // return means the switch runs only when no entry matches.
        for (Constants.DeviceInformation deviceInformation : Constants.DeviceInformation.values()) {
            if (wearableType == deviceInformation.getManagerDeviceType()) {
                WLOG.d(TAG, "registerListener() deviceInformation : " + deviceInformation.getModelName());
                WearableMessageLibManager.getInstance().registerListener(ShealthProvidersApplication.getAppContext(),
                        ShealthProvidersSettingVariables.getNonceNumWearableMessage(), String.valueOf(deviceInformation.getHealthDeviceType()), mWearableMessageListener);
                return;
            }
        }

        // Wearable types not listed in DeviceInformation map to fixed health device types
        switch (wearableType) {
            case 1003:
                WearableMessageLibManager.getInstance().registerListener(ShealthProvidersApplication.getAppContext(),
                        ShealthProvidersSettingVariables.getNonceNumWearableMessage(), String.valueOf(10032), mWearableMessageListener);
                break;
            case 1005:
                WearableMessageLibManager.getInstance().registerListener(ShealthProvidersApplication.getAppContext(),
                        ShealthProvidersSettingVariables.getNonceNumWearableMessage(), String.valueOf(10035), mWearableMessageListener);
                break;
            case 1006:
                WearableMessageLibManager.getInstance().registerListener(ShealthProvidersApplication.getAppContext(),
                        ShealthProvidersSettingVariables.getNonceNumWearableMessage(), String.valueOf(10038), mWearableMessageListener);
                break;
            // Any other unmatched wearable type gets the same health device type as 1003.
            default:
                WearableMessageLibManager.getInstance().registerListener(ShealthProvidersApplication.getAppContext(),
                        ShealthProvidersSettingVariables.getNonceNumWearableMessage(), String.valueOf(10032), mWearableMessageListener);
                break;
        }
    }

    /**
     * Outbound path toward S Health, reached through WearableMessageAdapter. The health
     * connectivity check chooses between a session send and the older library calls.
     */
    public void sendMessageToSHealth(WearableMessageHeader wearableMessageHeader) {
        WLOG.i(TAG, "[WEARABLEMSG_FLOW] sendMessageToSHealth() [W2M] WearableMessageHeader = " + wearableMessageHeader.toString());

        if (FunctionUtil.isSupportHealthConnectivity()) {
            // The device field must be a numeric string. Integer.parseInt throws
            // NumberFormatException otherwise, and nothing here catches it.
            int deviceType = Integer.parseInt(wearableMessageHeader.getDevice());
            DeviceInfo deviceInfo = ConnectionMonitorInternal.getInstance().getConnectedDevice(deviceType);
            // With no connected device of that type, the message is logged and dropped.
            if (null == deviceInfo) {
                WLOG.e(TAG, "[WEARABLEMSG_FLOW] sendMessageToSHealth() [W2M] deviceInfo is null");
                return;
            }
            WLOG.d(TAG, "[WEARABLEMSG_FLOW]This S health is support HealthConnectivity. deviceInfo : " + deviceInfo);
            SessionManager.getInstance().sendWearableMessage(deviceInfo.getId(), wearableMessageHeader);
        } else {
            String message = wearableMessageHeader.getMessage();

            // Both the long tizengear action and the short "REQUEST" form are sent through
            // requestMessage with the same header fields.
            if ("com.samsung.tizengear.shealth.REMOTE_REQUEST".equals(message) || "REQUEST".equals(message)) {
                WLOG.d(TAG, "[WEARABLEMSG_FLOW] sendMessageToSHealth() : [W2M] Request");
                WearableMessageLibManager.getInstance().requestMessage(ShealthProvidersApplication.getAppContext(),
                        wearableMessageHeader.getSequence_num(),
                        wearableMessageHeader.getSender(),
                        wearableMessageHeader.getReceiver(),
                        wearableMessageHeader.getDevice(),
                        wearableMessageHeader.getVersion(),
                        wearableMessageHeader.getType(),
                        wearableMessageHeader.getBody());
            } else if ("com.samsung.tizengear.shealth.REMOTE_RESPONSE".equals(message) || "RESPONSE".equals(message)) {
                WLOG.d(TAG, "[WEARABLEMSG_FLOW] sendMessageToSHealth() : [W2M] Response");
                WearableMessageLibManager.getInstance().responseMessage(ShealthProvidersApplication.getAppContext(),
                        wearableMessageHeader.getSequence_num(),
                        wearableMessageHeader.getSender(),
                        wearableMessageHeader.getReceiver(),
                        wearableMessageHeader.getDevice(),
                        wearableMessageHeader.getVersion(),
                        wearableMessageHeader.getType(),
                        wearableMessageHeader.getBody());
            } else {
                // Messages that are neither request nor response are only logged; nothing is sent.
                WLOG.w(TAG, "[WEARABLEMSG_FLOW] sendMessageToSHealth() : [W2M] Message = " + message);
            }
        }
    }

    /**
     * Entry point for messages delivered as WearableMessage objects. It first checks whether the
     * message targets this plugin; otherwise it copies the fields into a library header and reuses
     * the same dispatch path as library callbacks.
     */
    public void onReceiveWearableMessage(WearableMessage wearableMessage) {
        WLOG.d(TAG, "onReceiveWearableMessage()");
        if (wearableMessage.getVersion() != null && wearableMessage.getVersion() >= MESSAGE_VERSION_5_03) {
            String destinationNode = wearableMessage.getDestinationNode();
            // Only messages at version 5.03 or above, whose destination node is this plugin's
            // package name, get the local toast-and-reply handling.
            if (FunctionUtil.getCurrentPluginPackageName().equals(destinationNode)) {
                onReceiveCurrentNodeData(wearableMessage);
                return;
            }
        }
        WearableMessageLibHeader wearableMessageLibHeader = new WearableMessageLibHeader();
        Double wearableMessageVersion = wearableMessage.getVersion();
        // A null version stops processing here, after the 5.03 check has already skipped it.
        if (wearableMessageVersion == null) {
            WLOG.d(TAG, "onReceiveWearableMessage() version is null");
            return;
        }
        double version = wearableMessageVersion;
        // if version is 4.01, change the message field.
        double MESSAGE_VERSION = 4.01;
        // A tolerance replaces == for the double comparison. Example: 4.01005 counts as 4.01,
        // while 4.0102 differs by 0.0002 and does not.
        if (Math.abs(version - MESSAGE_VERSION) < 0.0001 && wearableMessage.getMessage() != null) {
            WLOG.d(TAG, "onReceiveWearableMessage() wearableMessageData.getVersion() is 4.01. Change message field");
            // For 4.01 messages, "REQUEST" becomes the android REMOTE_REQUEST action. Anything
            // else, including "ERROR", becomes REMOTE_RESPONSE.
            if (wearableMessage.getMessage().equals("REQUEST")) {
                wearableMessageLibHeader.setMessage("com.samsung.android.shealth.REMOTE_REQUEST");
            } else {
                wearableMessageLibHeader.setMessage("com.samsung.android.shealth.REMOTE_RESPONSE");
            }
        } else {
            wearableMessageLibHeader.setMessage(wearableMessage.getMessage());
        }
        wearableMessageLibHeader.setSender(wearableMessage.getSender());
        wearableMessageLibHeader.setReceiver(wearableMessage.getReceiver());
        wearableMessageLibHeader.setVersion(version);
        wearableMessageLibHeader.setDevice(wearableMessage.getDevice());
        wearableMessageLibHeader.setSequence_num(wearableMessage.getSequence_num());
        wearableMessageLibHeader.setType(wearableMessage.getType());
        wearableMessageLibHeader.setBody(wearableMessage.getBody());

        // Hands off to the private overload that also serves library callbacks, so both sources
        // share one dispatch path.
        onReceiveWearableMessage(wearableMessageLibHeader);
    }

    /**
     * Shows a short toast, then answers through SessionManager with a "RESPONSE" message. The
     * reply reuses the sequence number, version, type and body. It passes the received receiver
     * and sender in reversed order relative to the incoming message, and targets the received
     * source node.
     */
    private void onReceiveCurrentNodeData(WearableMessage wearableMessageData) {
        WLOG.d(TAG, "onReceiveCurrentNodeData()");
        String toastMessage = "Wearable message received. " +
                "Source node : " + wearableMessageData.getSourceNode() + ", " +
                "Sender : " + wearableMessageData.getSender() + ", " +
                "SequenceNum : " + wearableMessageData.getSequence_num();
        Toast.makeText(ShealthProvidersApplication.getAppContext(), toastMessage, Toast.LENGTH_SHORT).show();
        SessionManager.getInstance().sendDeviceWearableMessageV5_03(FunctionUtil.getCurrentPluginPackageName(), "RESPONSE",
                wearableMessageData.getSequence_num(),
                wearableMessageData.getReceiver(),
                wearableMessageData.getSender(),
                FunctionUtil.getCurrentPluginPackageName(),
                wearableMessageData.getSourceNode(),
                wearableMessageData.getVersion(),
                wearableMessageData.getType(),
                wearableMessageData.getBody());
    }

    /**
     * Shared dispatcher for library callbacks and converted WearableMessage objects. A null header
     * or null action is only logged. Only the five listed actions are forwarded, each as an Intent
     * to the health service strategy; other actions are ignored without logging.
     */
    private void onReceiveWearableMessage(final WearableMessageLibHeader receivedWearableMessage) {
        try {
            if (receivedWearableMessage == null) {
                WLOG.e(TAG, "[WEARABLEMSG_FLOW] WearableMessageListener.onResult() : WearableMessageLibHeader is Null");
                return;
            }

            String action = receivedWearableMessage.getMessage();
            String result = receivedWearableMessage.getResult();
            WLOG.d(TAG, "[WEARABLEMSG_FLOW] WearableMessageListener.onResult() : [M2W] Message = " + action + ", result : " + result);

            if (action == null) {
                WLOG.d(TAG, "[WEARABLEMSG_FLOW] WearableMessageListener.onResult() : Message is Null");

            } else if ("com.samsung.android.shealth.REMOTE_REQUEST".equals(action) ||
                    "com.samsung.android.shealth.REMOTE_RESPONSE".equals(action) ||
                    "REQUEST".equals(action) ||
                    "RESPONSE".equals(action) ||
                    "ERROR".equals(action)) {
                // These Bundle keys are the ones serializeRequestWearableMessage reads, so an
                // Intent built here can be serialized back to JSON.
                Bundle newBundle = new Bundle();
                newBundle.putString("sender", receivedWearableMessage.getSender());
                newBundle.putString("receiver", receivedWearableMessage.getReceiver());
                newBundle.putDouble("version", receivedWearableMessage.getVersion());
                newBundle.putString("device", receivedWearableMessage.getDevice());
                newBundle.putInt("sequence_num", receivedWearableMessage.getSequence_num());
                newBundle.putString("type", receivedWearableMessage.getType());
                newBundle.putString("body", receivedWearableMessage.getBody());

                Intent targetIntent = new Intent();
                // The message string becomes the Intent action, which
                // serializeRequestWearableMessage later checks against its accepted set.
                targetIntent.setAction(action);
                targetIntent.putExtra("message", newBundle);

                HealthServiceMessageActionContext healthServiceMessageContext = new HealthServiceMessageActionContext();
                healthServiceMessageContext.createStrategy();
                // If createStrategy leaves no strategy, the message is logged and dropped.
                if (healthServiceMessageContext.actionStrategy == null) {
                    WLOG.e(TAG, "WearableMessageListener.onResult() : HealthServiceMessageStrategy is Null");
                    return;
                }

                // execute processes the Intent before sendMessageToProvider runs. Reversing the
                // order would send before the strategy had seen the message.
                healthServiceMessageContext.actionStrategy.execute(targetIntent, ShealthProvidersApplication.getAppContext());
                healthServiceMessageContext.actionStrategy.sendMessageToProvider();
            }
        } catch(Exception e) {
            WLOG.e(TAG, "WearableMessageListener.onResult() : Parsing Error in socket class");
            e.printStackTrace();
        }
    }

    /**
     * A static nested class has no outer instance, so it reaches the manager through sInstance.
     */
    private static class WearableMessageListener implements IResultLibListener {
        @Override
        public void onResult(WearableMessageLibHeader wearableMessageLibHeader) {
            WLOG.i(TAG, "WearableMessageListener.onResult()");
            sInstance.onReceiveWearableMessage(wearableMessageLibHeader);
        }
    }

    /**
     * Builds a multi-line log summary with one field per line. The body appears only as its
     * length, with "0" for null; a 120-character body shows as "body : 120".
     */
    private static String getMessageHeader(String message, String sender, String receive, Double version, String device, int sequence_num, String type, String body) {
        return "message : " + message + '\n' +
                "sender : " + sender + '\n' +
                "receive : " + receive + '\n' +
                "version : " + version + '\n' +
                "device : " + device + '\n' +
                "sequence_num : " + sequence_num + '\n' +
                "type : " + type + '\n' +
                "body : " + (body != null ? String.valueOf(body.length()) : "0");
    }

    /**
     * Converts a health-side Intent into the JSON form of a WearableMessageHeader. It returns null
     * for a null Intent, an action outside the accepted set, or a missing "message" Bundle.
     */
    public String serializeRequestWearableMessage(Intent intent) {
        WLOG.i(TAG, "serializeRequestWearableMessage()");

        if (intent == null) {
            WLOG.e(TAG, "[WEARABLEMSG_FLOW] serializeRequestWearableMessage() : Intent is Null");
            return null;
        }

        String action = intent.getAction();
        // This accepted set is wider than the dispatcher's: it also allows the REMOTE_ERROR and
        // shealth.ERROR actions.
        if (!("com.samsung.android.shealth.REMOTE_REQUEST".equals(action)
                || "com.samsung.android.shealth.REMOTE_RESPONSE".equals(action)
                || "REQUEST".equals(action)
                || "RESPONSE".equals(action)
                || "ERROR".equals(action)
                || "com.samsung.android.shealth.REMOTE_ERROR".equals(action)
                || "com.samsung.android.shealth.ERROR".equals(action))) {
            WLOG.e(TAG, "[WEARABLEMSG_FLOW] serializeRequestWearableMessage() : Action are not WearableMessage");
            return null;
        }

        WLOG.d(TAG, "serializeRequestWearableMessage() : Action = " + action);
        Bundle messageBundle = intent.getBundleExtra("message");
        if (messageBundle == null) {
            WLOG.e(TAG, "[WEARABLEMSG_FLOW] serializeRequestWearableMessage() : BundleExtra is Null");
            return null;
        }

        String message = action.toString();
        String sender = messageBundle.getString("sender");
        String receiver = messageBundle.getString("receiver");
        // Bundle.getDouble and getInt return 0 when a key is absent, so missing version or
        // sequence_num values serialize as 0 rather than failing.
        Double version = messageBundle.getDouble("version");
        String device = messageBundle.getString("device");
        int sequence_num = messageBundle.getInt("sequence_num");
        String type = messageBundle.getString("type");
        String body = messageBundle.getString("body");

        // Used only for the debug log below; the returned JSON comes from the header object.
        String messageString = getMessageHeader(message, sender, receiver, version, device, sequence_num, type, body);
        WLOG.d(TAG, "serializeRequestWearableMessage() : receivedRequestString = " + messageString);


        WearableMessageHeader wearableMessageHeader = new WearableMessageHeader();
        wearableMessageHeader.setMessage(message);
        wearableMessageHeader.setSender(sender);
        wearableMessageHeader.setReceiver(receiver);
        wearableMessageHeader.setVersion(version);
        wearableMessageHeader.setDevice(device);
        wearableMessageHeader.setSequence_num(sequence_num);
        wearableMessageHeader.setType(type);
        wearableMessageHeader.setBody(body);

        Gson gson = new Gson();
        // Gson serializes the header's fields reflectively, so the JSON field names follow the
        // WearableMessageHeader field declarations.
        String jsonMessage = gson.toJson(wearableMessageHeader);
        WLOG.d(TAG, "[WEARABLEMSG_FLOW] serializeRequestWearableMessage() : WearableMessageHeader = " + wearableMessageHeader.toString());
        return jsonMessage;
    }
}

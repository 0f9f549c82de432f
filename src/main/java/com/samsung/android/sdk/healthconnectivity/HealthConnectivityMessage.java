/*
 * Builds JSON envelopes for four kinds of message (request, request-only, response and error) and
 * hands them, UTF-8 encoded, to whichever session registry owns the given session ID. Every public
 * builder follows the same path: validate the arguments, fill a JSONObject, then call
 * sendMessageToSession with a fixed code for its kind (401 request, 402 request-only, 403
 * response, 404 error). The current overloads address the peer with source_node and
 * destination_node. The deprecated overloads carry a single device field instead and use their own
 * validator. The class holds no state, and all routing state lives in the two session singletons
 * it queries.
 */
package com.samsung.android.sdk.healthconnectivity;

import android.util.Log;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for make and send message.
 */
public class HealthConnectivityMessage {
    /**
     * Interface definition for a callback to be invoked when a message is received.
     */
    public interface MessageListener {
        /**
         * Called when a message is received.
         *
         * @param message received data
         * @param sequenceNumber received sequence number
         */
        void onReceived(byte[] message, int sequenceNumber);
    }

    /**
     * Names of the message kinds. The builders below write the same strings as literals under the
     * "message" key, so editing these constants does not change what is sent.
     */
    @Deprecated
    public static class MessageValue {
        public static final String REQUEST = "REQUEST";
        public static final String REQUEST_ONLY = "REQUEST_ONLY";
        public static final String RESPONSE = "RESPONSE";
        public static final String ERROR = "ERROR";
    }

    /**
     * Field names of the JSON envelope. The builders use matching literals rather than these
     * constants, and the source_node and destination_node keys have no entry here.
     */
    @Deprecated
    public static class Key {
        public static final String MESSAGE = "message";
        public static final String SEQUENCE_NUM = "sequence_num";
        public static final String SENDER = "sender";
        public static final String RECEIVER = "receiver";
        public static final String DEVICE = "device";
        public static final String VERSION = "version";
        public static final String TYPE = "type";
        public static final String BODY = "body";

        public static final String RESULT = "result";
    }

    /**
     * Lowest version that both validators accept. For example, 4.0 is rejected with
     * IllegalArgumentException while 4.01 passes, and no upper bound is checked before sending.
     */
    public static final double WEARABLE_MESSAGE_MIN_VERSION = 4.01;
    public static final double WEARABLE_MESSAGE_MAX_VERSION = 5.02;
    public static final double WEARABLE_MESSAGE_VERSION_5_02 = 5.02;

    /**
     * make request message
     *
     * @param sessionId session ID
     * @param sequenceNumber message sequence number
     * @param sender sender ID
     * @param receiver receiver ID
     * @param source_node source node ID
     * @param destination_node destination node ID
     * @param version message version
     * @param type message type
     * @param body body message
     * @return The result whether the message was sent successfully
     */
    public static boolean requestMessage(String sessionId, int sequenceNumber, String sender, String receiver,
                                         String source_node, String destination_node, double version, String type, String body)
            throws IllegalArgumentException, IllegalStateException {
        // Validation runs before any JSON is built. A null argument, a sequence number of zero or
        // less, or a version under 4.01 throws IllegalArgumentException, and nothing is sent.
        validateArguments(sessionId, sequenceNumber, sender, receiver, source_node, destination_node, version, type, body);
        JSONObject json = new JSONObject();
        try {
            // The string and int values cannot make put fail here. The catch is reached through
            // the double version, because JSONObject.put rejects NaN and infinite values. Those
            // values also pass the version check, since comparisons with NaN are false and
            // Infinity is not below 4.01. Such a call logs the error and returns false instead of
            // throwing.
            json.put("message", "REQUEST");
            json.put("sequence_num", sequenceNumber);
            json.put("sender", sender);
            json.put("receiver", receiver);
            json.put("version", version);
            json.put("source_node", source_node);
            json.put("destination_node", destination_node);
            json.put("type", type);
            json.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("[HealthConnectivity]", "HealthConnectivityMessage >> Exception : " + e.toString());
            return false;
        }
        // 401 is the fixed code for a request. It travels to the session's sendData in the int
        // slot named sequence, while the caller's sequence number goes only inside the JSON.
        return sendMessageToSession(sessionId, 401, json, " requestMessage(), sequence : " + sequenceNumber);
    }

    /**
     * make request only message
     *
     * @param sessionId session ID
     * @param sender sender ID
     * @param receiver receiver ID
     * @param source_node source node ID
     * @param destination_node destination node ID
     * @param version message version
     * @param type message type
     * @param body body message
     * @return The result whether the message was sent successfully
     */
    public static boolean requestOnlyMessage(String sessionId, String sender, String receiver,
                                             String source_node, String destination_node, double version, String type, String body)
            throws IllegalArgumentException, IllegalStateException {
        // The shared validator requires a positive sequence, so a placeholder 1 is passed to
        // satisfy it. The JSON itself always carries sequence_num 0, because this method takes no
        // sequence from the caller.
        validateArguments(sessionId, 1, sender, receiver, source_node, destination_node, version, type, body);
        JSONObject json = new JSONObject();
        try {
            json.put("message", "REQUEST_ONLY");
            json.put("sequence_num", 0);
            json.put("sender", sender);
            json.put("receiver", receiver);
            json.put("version", version);
            json.put("source_node", source_node);
            json.put("destination_node", destination_node);
            json.put("type", type);
            json.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("[HealthConnectivity]", "HealthConnectivityMessage >> Exception : " + e.toString());
            return false;
        }
        // 402 marks a request-only message, and the log label hardcodes sequence 0 to match the
        // JSON.
        return sendMessageToSession(sessionId, 402, json, " requestOnlyMessage(), sequence : 0");
    }

    /**
     * make response message
     *
     * @param sessionId session ID
     * @param sequenceNumber message sequence number
     * @param sender sender ID
     * @param receiver receiver ID
     * @param source_node source node ID
     * @param destination_node destination node ID
     * @param version message version
     * @param type message type
     * @param body body message
     * @return The result whether the message was sent successfully
     */
    public static boolean responseMessage(String sessionId, int sequenceNumber, String sender, String receiver,
                                          String source_node, String destination_node, double version, String type, String body)
            throws IllegalArgumentException, IllegalStateException {
        // Same checks as requestMessage, including the rule that the sequence number must be
        // positive.
        validateArguments(sessionId, sequenceNumber, sender, receiver, source_node, destination_node, version, type, body);
        JSONObject json = new JSONObject();
        try {
            json.put("message", "RESPONSE");
            json.put("sequence_num", sequenceNumber);
            json.put("sender", sender);
            json.put("receiver", receiver);
            json.put("version", version);
            json.put("source_node", source_node);
            json.put("destination_node", destination_node);
            json.put("type", type);
            json.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("[HealthConnectivity]", "HealthConnectivityMessage >> Exception : " + e.toString());
            return false;
        }
        // 403 marks a response message.
        return sendMessageToSession(sessionId, 403, json, " responseMessage(), sequence : " + sequenceNumber);
    }

    /**
     * make error message
     *
     * @param sessionId session ID
     * @param sequenceNumber message sequence number
     * @param sender sender ID
     * @param receiver receiver ID
     * @param source_node source node ID
     * @param destination_node destination node ID
     * @param version message version
     * @param type message type
     * @param reason error reason
     * @return The result whether the message was sent successfully
     */
    public static boolean errorMessage(String sessionId, int sequenceNumber, String sender, String receiver,
                                       String source_node, String destination_node, double version, String type, String reason)
            throws IllegalArgumentException, IllegalStateException {
        // The reason string is validated in the body slot, so a null reason throws "body is null".
        validateArguments(sessionId, sequenceNumber, sender, receiver, source_node, destination_node, version, type, reason);
        JSONObject json = new JSONObject();
        try {
            json.put("message", "ERROR");
            json.put("sequence_num", sequenceNumber);
            json.put("type", type);
            json.put("sender", sender);
            json.put("receiver", receiver);
            json.put("version", version);
            json.put("source_node", source_node);
            json.put("destination_node", destination_node);
            // The error reason is stored under "body", so a receiver reads it from the same field
            // as a normal payload.
            json.put("body", reason);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("[HealthConnectivity]", "HealthConnectivityMessage >> Exception : " + e.toString());
            return false;
        }
        // 404 marks an error message.
        return sendMessageToSession(sessionId, 404, json, " errorMessage(), sequence : " + sequenceNumber);
    }

    /**
     * Checks the arguments in a fixed order and throws on the first failure. A call with both a
     * null sender and a null body reports only "sender is null". Strings are checked for null
     * only, so empty strings pass.
     */
    private static void validateArguments(String sessionId, int sequenceNumber, String sender, String receiver,
                                          String source_node, String destination_node, double version, String type, String body)
            throws IllegalArgumentException {
        if (sessionId == null) { throw new IllegalArgumentException("sessionId is null"); }
        // Zero and negative values fail. Because this check sits in the shared validator,
        // requestOnlyMessage has to pass a placeholder 1.
        if (sequenceNumber <= 0) { throw new IllegalArgumentException("sequence less than 0 or same as 0"); }
        if (sender == null) { throw new IllegalArgumentException("sender is null"); }
        if (receiver == null) { throw new IllegalArgumentException("receiver is null"); }
        if (source_node == null) { throw new IllegalArgumentException("sourceNode is null"); }
        if (destination_node == null) { throw new IllegalArgumentException("destinationNode is null"); }
        if (version < WEARABLE_MESSAGE_MIN_VERSION) { throw new IllegalArgumentException("not support wearable message version"); }
        if (type == null) { throw new IllegalArgumentException("type is null"); }
        if (body == null) { throw new IllegalArgumentException("body is null"); }
    }

    /**
     * Deprecated form of requestMessage that identifies the peer by one device string instead of
     * source and destination nodes. The envelope is otherwise the same, and it is sent with the
     * same code 401.
     */
    @Deprecated
    public static boolean requestMessage(String sessionId, int sequenceNumber, String sender, String receiver,
                                         String device, double version, String type, String body)
            throws IllegalArgumentException, IllegalStateException {
        // Uses the device-aware validator, which checks device in place of the two node fields.
        validateArgumentsWithDevice(sessionId, sequenceNumber, sender, receiver, device, version, type, body);
        JSONObject json = new JSONObject();
        try {
            json.put("message", "REQUEST");
            json.put("sequence_num", sequenceNumber);
            json.put("sender", sender);
            json.put("receiver", receiver);
            json.put("version", version);
            json.put("device", device);
            json.put("type", type);
            json.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("[HealthConnectivity]", "HealthConnectivityMessage >> Exception : " + e.toString());
            return false;
        }
        return sendMessageToSession(sessionId, 401, json, " requestMessage(), sequence : " + sequenceNumber);
    }

    /**
     * Deprecated request-only form. As in the current overload, a placeholder 1 passes validation,
     * the JSON carries sequence_num 0, and the message is sent with code 402.
     */
    @Deprecated
    public static boolean requestOnlyMessage(String sessionId, String sender, String receiver,
                                             String device, double version, String type, String body)
            throws IllegalArgumentException, IllegalStateException {
        validateArgumentsWithDevice(sessionId, 1, sender, receiver, device, version, type, body);
        JSONObject json = new JSONObject();
        try {
            json.put("message", "REQUEST_ONLY");
            json.put("sequence_num", 0);
            json.put("sender", sender);
            json.put("receiver", receiver);
            json.put("version", version);
            json.put("device", device);
            json.put("type", type);
            json.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("[HealthConnectivity]", "HealthConnectivityMessage >> Exception : " + e.toString());
            return false;
        }
        return sendMessageToSession(sessionId, 402, json, " requestOnlyMessage(), sequence : N/A");
    }

    /**
     * Deprecated response form with a device field, sent with code 403.
     */
    @Deprecated
    public static boolean responseMessage(String sessionId, int sequenceNumber, String sender, String receiver,
                                          String device, double version, String type, String body)
            throws IllegalArgumentException, IllegalStateException {
        validateArgumentsWithDevice(sessionId, sequenceNumber, sender, receiver, device, version, type, body);
        JSONObject json = new JSONObject();
        try {
            json.put("message", "RESPONSE");
            json.put("sequence_num", sequenceNumber);
            json.put("sender", sender);
            json.put("receiver", receiver);
            json.put("version", version);
            json.put("device", device);
            json.put("type", type);
            json.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("[HealthConnectivity]", "HealthConnectivityMessage >> Exception : " + e.toString());
            return false;
        }
        return sendMessageToSession(sessionId, 403, json, " responseMessage(), sequence : " + sequenceNumber);
    }

    /**
     * Deprecated error form. The reason is stored under "body" and the message is sent with code
     * 404.
     */
    @Deprecated
    public static boolean errorMessage(String sessionId, int sequenceNumber, String sender, String receiver,
                                       String device, double version, String type, String reason)
            throws IllegalArgumentException, IllegalStateException {
        validateArgumentsWithDevice(sessionId, sequenceNumber, sender, receiver, device, version, type, reason);
        JSONObject json = new JSONObject();
        try {
            json.put("message", "ERROR");
            json.put("sequence_num", sequenceNumber);
            json.put("type", type);
            json.put("sender", sender);
            json.put("receiver", receiver);
            json.put("version", version);
            json.put("device", device);
            json.put("body", reason);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("[HealthConnectivity]", "HealthConnectivityMessage >> Exception : " + e.toString());
            return false;
        }
        return sendMessageToSession(sessionId, 404, json, " errorMessage(), sequence N/A");
    }

    /**
     * Same ordered checks as validateArguments, with device replacing source_node and
     * destination_node. A null device reports "deviceType is null".
     */
    @Deprecated
    private static void validateArgumentsWithDevice(String sessionId, int sequenceNumber, String sender, String receiver,
                                                    String device, double version, String type, String body)
            throws IllegalArgumentException {
        if (sessionId == null) { throw new IllegalArgumentException("sessionId is null"); }
        if (sequenceNumber <= 0) { throw new IllegalArgumentException("sequence less than 0 or same as 0"); }
        if (sender == null) { throw new IllegalArgumentException("sender is null"); }
        if (receiver == null) { throw new IllegalArgumentException("receiver is null"); }
        if (device == null) { throw new IllegalArgumentException("deviceType is null"); }
        if (version < WEARABLE_MESSAGE_MIN_VERSION) { throw new IllegalArgumentException("not support wearable message version"); }
        if (type == null) { throw new IllegalArgumentException("type is null"); }
        if (body == null) { throw new IllegalArgumentException("body is null"); }
    }

    /**
     * Routes an encoded envelope to whichever session singleton recognizes sessionId. Device
     * sessions are checked before application sessions, so an ID known to both goes to the device
     * session. The int here is the code for the message kind, forwarded as sendData's sequence
     * argument. Returns the chosen registry's sendData result, or false when neither registry
     * knows the ID.
     */
    private static boolean sendMessageToSession(String sessionId, int sequenceNumber, JSONObject body, String logLabel) {
        boolean result;

        // The JSON is serialized and UTF-8 encoded once, before routing, so both branches send the
        // same bytes.
        byte[] bodyData = body.toString().getBytes(StandardCharsets.UTF_8);
        if (HealthConnectivityDeviceSession.getInstance().isSessionId(sessionId)) {
            Log.d("[HealthConnectivity]", "HealthConnectivityMessage >> " + logLabel + ", [Device Session] message size : " + body.length());
            result = HealthConnectivityDeviceSession.getInstance().sendData(sessionId, sequenceNumber, bodyData);
        } else if (HealthConnectivityApplicationSession.getInstance().isSessionId(sessionId)) {
            Log.d("[HealthConnectivity]", "HealthConnectivityMessage >> " + logLabel + ", [Application Session] message size : " + body.length());
            result = HealthConnectivityApplicationSession.getInstance().sendData(sessionId, sequenceNumber, bodyData);
        } else {
            // An ID that neither registry holds ends here with a warning and a false return rather
            // than an exception.
            Log.w("[HealthConnectivity]", "HealthConnectivityMessage >> " + logLabel + ", session is not found.");
            result = false;
        }
        return result;
    }
}

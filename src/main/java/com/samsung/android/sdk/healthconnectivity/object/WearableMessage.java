package com.samsung.android.sdk.healthconnectivity.object;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a Health Connectivity message as a {@link JSONObject}.
 */
public final class WearableMessage {

    /**
     * Key strings used on WearableMessage to get the data associated
     * with the specified key.
     */
    public static class Key {
        /**
         * These are the lower-case key names inside the message JSON. The TypeValue and
         * MessageValue constants below are upper-case values stored under keys, not keys
         * themselves.
         */
        public static final String MESSAGE = "message";
        public static final String SENDER = "sender";
        public static final String RECEIVER = "receiver";
        /**
         * Key to get the device of WearableMessage
         */
        @Deprecated
        public static final String DEVICE = "device";
        public static final String TYPE = "type";
        public static final String BODY = "body";
        public static final String VERSION = "version";
        public static final String SEQUENCE_NUM = "sequence_num";
        public static final String SOURCE_NODE = "source_node";
        public static final String DESTINATION_NODE = "destination_node";
    }

    /**
     * Constants for values that could be used as WearableMessage type.
     */
    public static class TypeValue {
        public static final String MESSAGE = "MESSAGE";
        public static final String DATA = "DATA";
    }

/**
 * Constants for values that could be used as WearableMessage message.
 */
public static class MessageValue {
    public static final String REQUEST_ONLY = "REQUEST_ONLY";
    public static final String REQUEST = "REQUEST";
    public static final String RESPONSE = "RESPONSE";
    public static final String ERROR = "ERROR";
}

    private final JSONObject json;

    /**
     * Creates a new WearableMessage instance from a JSON string.
     *
     * @param body   String containing the whole content of the WearableMessage in JSON format.
     * @throws IllegalArgumentException If {@code body} is not valid JSON.
     */
    public WearableMessage(String body) throws IllegalArgumentException {
        // Parse failures surface as IllegalArgumentException carrying the JSONException text.
        try {
            this.json = new JSONObject(body);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    /**
     * Creates a new WearableMessage instance from JSON bytes.
     *
     * @param body   Byte array containing the whole content of the WearableMessage.
     * @throws IllegalArgumentException If {@code body} is not valid JSON.
     */
    public WearableMessage(byte[] body) throws IllegalArgumentException {
        // Bytes are decoded with the platform default charset and parsed straight as JSON text.
        // Anything that isn't plain JSON text throws IllegalArgumentException.
        String gzipString = new String(body);
        try {
            this.json = new JSONObject(gzipString);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    /**
     * Creates a new WearableMessage instance wrapping the given JSONObject.
     *
     * @param object   WearableMessage data.
     */
    public WearableMessage(JSONObject object) {
        // Wraps the object without copying, so changes made through getJsonObject or the caller's
        // reference are seen by both.
        this.json = object;
    }

    /**
     * Gets a {@link JSONObject} instance in the WearableMessage object.
     *
     * @return A {@link JSONObject} instance in the WearableMessage object.
     */
    public final JSONObject getJsonObject() {
        // Returns the live backing object. Edits made through it change what every getter and
        // toString see.
        return json;
    }
    /**
     * Gets a {@link String} associated with {@link Key#MESSAGE} key in the WearableMessage object.
     *
     * @return A {@link String} value associated with the {@link Key#MESSAGE} key.
     */
    public final String getMessage() {
        return getString(Key.MESSAGE);
    }

    /**
     * Gets the sender of the message.
     *
     * @return A {@link String} identifying the sender, or {@code null} if absent.
     */
    public final String getSender() {
        return getString(Key.SENDER);
    }

    /**
     * Gets the receiver of the message.
     *
     * @return A {@link String} identifying the receiver, or {@code null} if absent.
     */
    public final String getReceiver() {
        return getString(Key.RECEIVER);
    }

    /**
     * Gets the device of the message.
     *
     * @return A {@link String} identifying the device, or {@code null} if absent.
     */
    @Deprecated
    public final String getDevice() {
        return getString(Key.DEVICE);
    }

    /**
     * Gets the type of the message.
     *
     * @return A {@link String} identifying the type, or {@code null} if absent.
     */
    public final String getType() {
        return getString(Key.TYPE);
    }

    /**
     * Gets the body of the message.
     *
     * @return A {@link String} containing the body, or {@code null} if absent.
     */
    public final String getBody() {
        return getString(Key.BODY);
    }

    /**
     * Gets the version of the message.
     *
     * @return A {@link Double} identifying the version, or 0 if absent.
     */
    public final Double getVersion() {
        // The private getDouble returns a primitive, so this is never null. An absent or
        // non-numeric version gives 0.
        return getDouble(Key.VERSION);
    }

    /**
     * Gets the sequence_num of the message.
     *
     * @return A {@link Integer} identifying the sequence_num, or -1 if absent.
     */
    public final Integer getSequence_num() {
        // Never null; an absent or non-int sequence_num gives -1.
        return getInt(Key.SEQUENCE_NUM);
    }

    /**
     * Gets the sourceNode of the message.
     *
     * @return A {@link String} identifying the sourceNode, or {@code null} if absent.
     */
    public final String getSourceNode() {
        return getString(Key.SOURCE_NODE);
    }

    /**
     * Gets the destinationNode of the message.
     *
     * @return A {@link String} identifying the destinationNode, or {@code null} if absent.
     */
    public final String getDestinationNode() {
        return getString(Key.DESTINATION_NODE);
    }

    /**
     * Returns a {@link String} representation of this object
     * @return A {@link String} containing the representation of this object
     */
    @Override
    public final String toString() {
        return json.toString();
    }

    /**
     * A missing key logs a warning and an unreadable value logs an error; both return null.
     */
    private String getString(String key) {
        if (json.has(key)) {
            try {
                return json.getString(key);
            } catch (JSONException e) {
                Log.e("[HealthConnectivity]", "WearableMessage >> getString(" + key + ") : " + e.toString());
            }
        } else {
            Log.w("[HealthConnectivity]", "WearableMessage >> getString(" + key + ") : value is empty.");
        }
        return null;
    }

    private double getDouble(String key) {
        if (json.has(key)) {
            try {
                return json.getDouble(key);
            } catch (JSONException e) {
                Log.e("[HealthConnectivity]", "WearableMessage >> getDouble(" + key + ") : " + e.toString());
            }
        } else {
            Log.w("[HealthConnectivity]", "WearableMessage >> getDouble(" + key + ") : value is empty.");
        }
        return 0;
    }

    private int getInt(String key) {
        if (json.has(key)) {
            try {
                return json.getInt(key);
            } catch (JSONException e) {
                Log.e("[HealthConnectivity]", "WearableMessage >> getInt(" + key + ") : " + e.toString());
            }
        } else {
            Log.w("[HealthConnectivity]", "WearableMessage >> getInt(" + key + ") : value is empty.");
        }
        return -1;
    }
}

package com.samsung.android.sdk.healthconnectivity.object;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class capable of containing an Health Connectivity device.
 */
public final class HealthDevice {

    /**
     * Class containing all the Keys of {@link HealthDevice} class.
     */
    public static class Key {
        /** Key to get the ID of the Health Device */
        public static final String DEVICE_ID = "device_id";
        /** Key to get the Health Device type */
        public static final String TYPE = "type";
        /** Key to get the manufacturer of the Health Device */
        public static final String MANUFACTURER = "manufacturer";
        /** Key to get the model name of the Health Device */
        public static final String MODEL_NAME = "model_name";
        /** Key to get the model number of the Health Device */
        public static final String MODEL_NUMBER = "model_number";
        /** Key to get the registration status of the Health Device */
        public static final String REGISTER_STATUS = "register_status";
        /** Key to get the connection status of the Health Device */
        public static final String CONNECTION_STATUS = "connection_status";
        /** Key to get the suspended mode of the Health Device */
        public static final String SUSPENDED_MODE = "suspended_mode";
        /**
         * Key to get the support wearable message of the Health Device
         */
        public static final String WEARABLE_MESSAGE_SUPPORT = "message_support";
        /**
         * Key to get the version of the Health Device
         */
        public static final String WEARABLE_MESSAGE_VERSION = "message_version";
        /**
         * Key to get the compression of the Health Device
         */
        public static final String WEARABLE_MESSAGE_COMPRESSION = "message_compression";
        /**
         * Key to get the compression format of the Health Device
         */
        public static final String WEARABLE_MESSAGE_COMPRESSION_FORMAT = "message_compression_format";

        /**
         * Key to get the size format of the Health Device
         */
        public static final String WEARABLE_MESSAGE_SIZE = "message_size";
    }

    /**
     * Parsed once in the constructor. Every getter reads from this object and toString
     * re-serializes it, so nothing is kept in separate fields.
     */
    private final JSONObject json;

    /**
     * Creates a new {@link HealthDevice} instance.
     *
     * @param jsonObject A {@link String} in JSON format.
     *
     * @throws IllegalArgumentException If {@code jsonObject} is not valid JSON.
     */
    public HealthDevice(String jsonObject) throws IllegalArgumentException {
        // Parse errors are rethrown as IllegalArgumentException carrying the JSONException text,
        // so callers only need to handle the unchecked type.
        try {
            this.json = new JSONObject(jsonObject);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    /**
     * Gets the Health Device ID
     *
     * @return A {@link String} containing the Health Device ID
     */
    public final String getDeviceId() {
        return getString(Key.DEVICE_ID);
    }

    /**
     * Gets the Health Device type
     *
     * @return An {@code int} containing the Health Device type
     */
    public final int getType() {
        return getInt(Key.TYPE);
    }

    /**
     * Gets the Health Device manufacturer
     *
     * @return A {@link String} containing the Health Device manufacturer
     */
    public final String getManufacturer() {
        return getString(Key.MANUFACTURER);
    }

    /**
     * Gets the Health Device model name
     *
     * @return A {@link String} containing the Health Device model name
     */
    public final String getModelName() {
        return getString(Key.MODEL_NAME);
    }

    /**
     * Gets the Health Device model number
     *
     * @return A {@link String} containing the Health Device model number
     */
    public final String getModelNumber() {
        return getString(Key.MODEL_NUMBER);
    }

    /**
     * Gets the Health Device registration status
     *
     * @return An {@code int} containing the Health Device registration status
     */
    public final int getRegisterStatus() {
        return getInt(Key.REGISTER_STATUS);
    }

    /**
     * Gets the Health Device connection status
     *
     * @return An {@code int} containing the Health Device connection status
     */
    public final int getConnectionStatus() {
        return getInt(Key.CONNECTION_STATUS);
    }

    /**
     * Gets the Health Device suspended mode
     *
     * @return An {@code int} containing the Health Device suspended mode
     */
    public final int getSuspendedMode() {
        return getInt(Key.SUSPENDED_MODE);
    }

    /**
     * Returns if supported WearableMessage
     *
     * @return A {@code boolean} containing WearableMessage support is true or false
     */
    public final boolean getWearableMessageSupport() {
        // These wearable message key names match the sub-keys NodeUtil reads from a node's
        // wearable_message capability.
        return getBoolean(Key.WEARABLE_MESSAGE_SUPPORT);
    }

    /**
     * Gets the version for WearableMessage
     *
     * @return A {@code double} containing WearableMessage version.
     */
    public final double getWearableMessageVersion() {
        return getDouble(Key.WEARABLE_MESSAGE_VERSION);
    }

    /**
     * Returns if compression for WearableMessage
     *
     * @return A {@code boolean} containing WearableMessage compression is true or false
     */
    public final boolean getWearableMessageCompression() {
        return getBoolean(Key.WEARABLE_MESSAGE_COMPRESSION);
    }

    /**
     * Gets the compression format for WearableMessage
     *
     * @return A {@link String} containing WearableMessage compression format
     */
    public final String getWearableMessageCompressionFormat() {
        return getString(Key.WEARABLE_MESSAGE_COMPRESSION_FORMAT);
    }

    /**
     * Gets the data size for WearableMessage
     *
     * @return A {@code int} containing WearableMessage data size
     */
    public final int getWearableMessageSize() {
        return getInt(Key.WEARABLE_MESSAGE_SIZE);
    }

    /**
     * Returns a {@link String} representation of this object
     * @return A {@link String} containing the representation of this object
     */
    @Override
    public final String toString() {
        // Returns the parsed JSON re-serialized, so whitespace may differ from the string given to
        // the constructor.
        return json.toString();
    }

    /**
     * Returns null in two cases: when the key is absent, logged as a warning, and when the value
     * can't be read as a string, logged as an error.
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

    /**
     * Returns 0 for an absent or non-numeric value, so a device reporting version 0 looks the same
     * as one that sent no version.
     */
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

    /**
     * Returns -1 when the key is absent or not an int. The int getters above (type, statuses,
     * message size) pass that -1 through, so a stored -1 can't be told apart from a missing key.
     */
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

    /**
     * Returns false for an absent or unreadable value, so support and compression both read as
     * false when the device sends neither key.
     */
    private boolean getBoolean(String key) {
        if (json.has(key)) {
            try {
                return json.getBoolean(key);
            } catch (JSONException e) {
                Log.e("[HealthConnectivity]", "WearableMessage >> getBoolean(" + key + ") : " + e.toString());
            }
        } else {
            Log.w("[HealthConnectivity]", "WearableMessage >> getBoolean(" + key + ") : value is empty.");
        }
        return false;
    }
}

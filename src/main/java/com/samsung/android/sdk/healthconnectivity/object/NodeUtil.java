package com.samsung.android.sdk.healthconnectivity.object;

import org.json.JSONObject;

/**
 * Null-safe capability reads: a null node gives the same default as a missing field.
 */
public class NodeUtil {

    public static double getWearableMessageVersion(Node node) {
        return node == null ? -1: node.getSubDoubleCapability("wearable_message", "message_version");
    }

    /**
     * Returns the smaller of the two versions, the highest that both sides understand. Example:
     * node reports 1.0 and the caller supports 2.0, so the result is 1.0. A node without the
     * capability reports -1, so the result is -1.
     */
    public static double getNegoWearableMessageVersion(Node node, double supportMessageVersion) {
        if (node == null) {
            return -1;
        } else {
            double version = getWearableMessageVersion(node);
            return supportMessageVersion < version ? supportMessageVersion : version;
        }
    }

    public static boolean getWearableMessageSupport(Node node) {
        return node == null ? false: node.getSubBooleanCapability("wearable_message", "message_support");
    }

    public static boolean getWearableMessageCompression(Node node) {
        return node == null ? false: node.getSubBooleanCapability("wearable_message", "message_compression");
    }

    public static String getWearableMessageCompressionFormat(Node node) {
        return node == null ? "": node.getSubStringCapability("wearable_message", "message_compression_format");
    }

    public static int getWearableMessageSize(Node node) {
        return node == null ? -1: node.getSubIntCapability("wearable_message", "message_size");
    }

    public static JSONObject getActivityRecognition(Node node) {
        return node == null ? new JSONObject(): node.getSubJsonCapability("tracker_feature", "activity_recognition");
    }
}

package com.samsung.accessory.saproviders.sareminder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.accessory.saproviders.sareminder.contract.SAIntentContract.MessageId;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message ids and types of the reminder protocol, and the relay's own flags.
 */
public class SAReminderHelper {
    private static final String PREF_NAME = "sareminder";
    private static final String KEY_COMPRESSION = "data_compression_available";
    /** Messages longer than this go to the reminder app compressed. */
    private static final int COMPRESSION_THRESHOLD = 1024;

    public static void setDataCompressionAvailable(Context context, boolean available) {
        prefs(context).edit().putBoolean(KEY_COMPRESSION, available).apply();
    }

    public static boolean getDataCompressionAvailable(Context context) {
        return prefs(context).getBoolean(KEY_COMPRESSION, false);
    }

    public static boolean needToCompression(String json) {
        return json != null && json.length() > COMPRESSION_THRESHOLD;
    }

    /** The msgId of a JSON message, or null when it has none. */
    public static String getMessageId(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json).optString("msgId", null);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The id answering a request: "-req" becomes "-rsp". */
    public static String transferMessageId(String msgId) {
        if (msgId != null && msgId.endsWith("-req")) {
            return msgId.substring(0, msgId.length() - 4) + "-rsp";
        }
        return msgId;
    }

    /** Type of a message the phone sends; its answer from the watch has the same type. */
    public static int extractTypeFromMessageId(String json) throws JSONException {
        if (TextUtils.isEmpty(json)) {
            return 0;
        }
        return typeOf(new JSONObject(json).optString("msgId"));
    }

    /** Type of a message from the watch, the same as the one of the message it answers. */
    public static int extractTypeFromGearMessage(String json) throws JSONException {
        return extractTypeFromMessageId(json);
    }

    private static int typeOf(String msgId) {
        if (msgId == null) {
            return 0;
        }
        switch (msgId) {
            case MessageId.REMINDER_SYNCTIME_REQ:
            case MessageId.REMINDER_SYNCTIME_RSP:
                return 3;
            case MessageId.REMINDER_LIST_REQ:
            case MessageId.REMINDER_LIST_RSP:
                return 4;
            case MessageId.REMINDER_MOBILE_UPDATE_IND:
            case MessageId.REMINDER_MOBILE_UPDATE_ACK:
                return 5;
            case MessageId.REMINDER_GEAR_UPDATE_IND:
            case MessageId.REMINDER_GEAR_UPDATE_ACK:
                return 6;
            case MessageId.REMINDER_MOBILE_NOTIACTION_IND:
            case MessageId.REMINDER_MOBILE_NOTIACTION_ACK:
                return 7;
            case MessageId.REMINDER_GEAR_NOTIACTION_IND:
            case MessageId.REMINDER_GEAR_NOTIACTION_ACK:
                return 8;
            case MessageId.REMINDER_NOTIFICATION_IND:
            case MessageId.REMINDER_NOTIFICATION_ACK:
                return 9;
            case MessageId.REMINDER_SORT_OPTION_UPDATED_IND:
            case MessageId.REMINDER_SORT_OPTION_UPDATED_ACK:
                return 10;
            case MessageId.REMINDER_SYNC_SUPPORTED_REQ:
            case MessageId.REMINDER_SYNC_SUPPORTED_RSP:
                return 11;
            case MessageId.REMINDER_MOBILE_SYNC_SUPPORTED_IND:
            case MessageId.REMINDER_MOBILE_SYNC_SUPPORTED_ACK:
                return 12;
            case MessageId.REMINDER_IMAGE_RSP:
                return 13;
            default:
                return 0;
        }
    }

    /** Whether the reminder app says it syncs with the watch. */
    public static boolean getReminderIsSyncSupported(Context context) {
        Bundle result = SAReminderProvider.call(context, "gear-req-sync-supported");
        return result != null && result.getBoolean("support", false);
    }

    /** Whether the reminder app has been launched once (its sync starts only after that). */
    public static boolean getReminderLaunched(Context context) {
        Bundle result = SAReminderProvider.call(context, "gear-req-launched");
        return result != null && result.getBoolean("launched", false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}

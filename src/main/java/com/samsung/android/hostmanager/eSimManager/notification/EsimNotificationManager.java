/*
 * Saves and restores eSIM notifications across a disconnect for the current Gear model, and relays
 * notification actions to another app's receiver. hide() hides the completion notification, saves
 * each still-shown notification of the kept types into a preference file named after
 * CommonUtils.getGearModelName(), then hides them. It saves a flag, the string extras as
 * "key:value" entries, the carrier and the device id. show() re-creates those notifications only
 * when the given device id matches the saved one, and clears the file in either case, so saved
 * state is replayed at most once. onReceive optionally hides the notification named in its extras
 * and forwards the intent with all extras to a fixed component.
 */
package com.samsung.android.hostmanager.eSimManager.notification;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.hostmanager.eSimManager.log.EsimLog;
import com.samsung.android.hostmanager.eSimManager.notification.EsimNotification.Type;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.util.HashSet;
import java.util.Set;

public class EsimNotificationManager extends BroadcastReceiver {
    private static final String TAG = EsimNotificationManager.class.getSimpleName();

    /**
     * The file name is deviceName plus this suffix, so each model name gets its own store.
     */
    private static final String PREF__ESIM_NOTIFICATION = "_esim_notification";
    /**
     * Appended to type.name() to form per-type keys, e.g. SIM_CHANGE gives "SIM_CHANGE_carrier".
     */
    private static final String KEY__CARRIER = "_carrier";
    private static final String KEY__BUNDLE = "_bundle";
    /**
     * show() splits each saved entry at the first occurrence, so keys must not contain ":" while
     * values may.
     */
    private static final String SEPARATOR = ":";
    private static final String NOTIFICATION_RECEIVER_CLASS =
            "com.samsung.android.gearoplugin.receiver.EsimNotificationActionReceiver";

    /**
     * Types that hide() saves and show() restores; the boolean key for each is its bare
     * type.name().
     */
    private static final Type[] TYPES_TO_REMAIN = {Type.ACTIVATION_FAILED, Type.SIM_CHANGE, Type.CONNECT_NETWORK,
            Type.SETUP_NETWORK, Type.REGISTER_ESIM_CHINA_APP};
    /**
     * Types that hide() hides without saving, so they are gone after a reconnect.
     */
    private static final Type[] TYPES_TO_CLEAR = {Type.ACTIVATE_COMPLETED};

    /**
     * Returns null when context is null, and every caller checks for null before use.
     */
    private static SharedPreferences getSharedPreference(Context context, String deviceName) {
        SharedPreferences preferences = null;
        if (context != null) {
            preferences = context.getSharedPreferences(
                    deviceName + PREF__ESIM_NOTIFICATION,
                    Context.MODE_PRIVATE);
        } else {
            EsimLog.e(TAG, "getSharedPreference() - context is null");
        }

        return preferences;
    }

    private static void clearSharedPreference(Context context, String deviceName) {
        SharedPreferences.Editor editor = getSharedPreferenceEditor(context, deviceName);
        if (editor != null) {
            boolean result = editor.clear().commit();
            EsimLog.d(TAG, "clearSharedPreference() - result : " + result);
        } else {
            EsimLog.e(TAG, "clearSharedPreference() - editor is null");
        }
    }

    private static SharedPreferences.Editor getSharedPreferenceEditor(Context context, String deviceName) {
        SharedPreferences.Editor editor = null;
        SharedPreferences preferences = getSharedPreference(context, deviceName);
        if (preferences != null) {
            editor = preferences.edit();
        }

        return editor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        EsimLog.i(TAG, "onReceive() - action : " + action + " / bundle : " + bundle);

        // Intents without an action, extras or a "notification_type" entry are ignored completely.
        if (action != null && bundle != null && bundle.containsKey("notification_type")) {
            String type = bundle.getString("notification_type", null);
            EsimLog.d(TAG, "onReceive() - send notification action broadcast. type : " + type);

            try {
                if (bundle.getBoolean("notification_delete", false)) {
                    EsimLog.d(TAG, "onReceive() - delete notification");
                    // Type.valueOf throws NullPointerException for a null type or
                    // IllegalArgumentException for an unknown name; both are caught below, and the
                    // broadcast is then skipped too.
                    EsimNotification.getInstance(Type.valueOf(type)).hide();
                }

                // The explicit component means only that receiver gets the action, carrying every
                // extra from the incoming intent.
                Intent actionIntent = new Intent(action);
                actionIntent.setComponent(
                        new ComponentName("com.samsung.android.gearpplugin", NOTIFICATION_RECEIVER_CLASS))
                        .putExtras(bundle);
                context.sendBroadcast(actionIntent);

            } catch (NullPointerException | IllegalArgumentException e) {
                EsimLog.e(TAG, "onReceive() - wrong type : " + type);
            }
        }
    }

    public static void show(Context context, String deviceId) {
        String deviceName = CommonUtils.getGearModelName();
        EsimLog.d(TAG, "show() - deviceName : " + deviceName + " / deviceId : " + deviceId);

        // With a null deviceId nothing is restored and the stored state is kept for a later call.
        if (deviceId != null) {
            SharedPreferences preferences = getSharedPreference(context, deviceName);
            if (preferences != null) {
                String deviceIdFromPref = preferences.getString("deviceid", null);
                // equalsIgnoreCase(null) returns false, so a store with no saved id takes the
                // clearing branch.
                if (deviceId.equalsIgnoreCase(deviceIdFromPref)) {
                    for (Type type : TYPES_TO_REMAIN) {
                        if (preferences.getBoolean(type.name(), false)) {
                            EsimLog.d(TAG, "show() - loading : " + type);

                            String carrier = null;
                            EsimNotification notification = EsimNotification.getInstance(type).create(deviceId);
                            carrier = preferences.getString(type.name() + KEY__CARRIER, null);
                            if (carrier != null) {
                                notification.setCarrier(carrier);
                            }

                            Set<String> set = preferences.getStringSet(type.name() + KEY__BUNDLE, null);
                            if (set != null) {
                                for (String data : set) {
                                    // Entries without a separator are skipped; "profile_id:ab:1"
                                    // yields key "profile_id" and value "ab:1".
                                    int split = data.indexOf(SEPARATOR);
                                    if (split >= 0) {
                                        String key;
                                        String value;
                                        try {
                                            key = data.substring(0, split);
                                            value = data.substring(split + 1);
                                        } catch (StringIndexOutOfBoundsException e) {
                                            EsimLog.e(TAG, "show() - there is wrong data : " + data + " / type : " + type);
                                            continue;
                                        }

                                        notification.putExtra(key, value);
                                    }
                                }
                            }

                            notification.show();
                        }
                    }

                    // Clearing after replay means a second show() without a hide() in between
                    // restores nothing.
                    clearSharedPreference(context, deviceName);

                } else {
                    EsimLog.d(TAG, "show() - deviceId is different from saved : " + deviceIdFromPref);
                    clearSharedPreference(context, deviceName);
                }
            } else {
                EsimLog.e(TAG, "show() - couldn't get preference");
            }
        }
    }

    public static void hide(Context context, String deviceId) {
        String deviceName = CommonUtils.getGearModelName();
        EsimLog.d(TAG, "hide() - deviceName : " + deviceName);

        // A null editor (null context) skips everything, including hiding the notifications.
        SharedPreferences.Editor editor = getSharedPreferenceEditor(context, deviceName);
        if (editor != null) {
            for (Type type : TYPES_TO_CLEAR) {
                EsimNotification.getInstance(type).hide();
            }
            // The pending clear is applied first when committed, so earlier saved state is dropped
            // while the puts below survive.
            editor.clear();

            // Save notifications still shown so that show() can restore them for the same device
            for (Type type : TYPES_TO_REMAIN) {
                EsimNotification notification = EsimNotification.getInstance(type);
                if (notification.isNotified()) {
                    EsimLog.d(TAG, "hide() - saving : " + type);
                    Bundle bundle = notification.getExtra();
                    Set<String> keys = bundle.keySet();
                    Set<String> set = new HashSet<>();
                    for (String key : keys) {
                        // Only String values are kept; extras of other types come back null here
                        // and are not saved.
                        String value = bundle.getString(key);
                        if (value != null) {
                            set.add(key + SEPARATOR + value);
                        }
                    }

                    editor.putBoolean(type.name(), true);
                    // An empty set is not written, so show() reads null and adds no extras for
                    // that type.
                    if (set.size() > 0) {
                        editor.putStringSet(type.name() + KEY__BUNDLE, set);
                    }
                    if (notification.getCarrier() != null) {
                        editor.putString(type.name() + KEY__CARRIER, notification.getCarrier());
                    }

                    // The notification is hidden only after its state has been queued in the
                    // editor.
                    notification.hide();
                }
            }

            // The id is saved even when no notification was kept, so show() compares against it
            // and then clears.
            editor.putString("deviceid", deviceId);

            // commit() writes synchronously and its result is not checked.
            editor.commit();
        } else {
            EsimLog.e(TAG, "hide() - couldn't get preference editor");
        }
    }

    public static void clear(Context context) {
        String deviceName = CommonUtils.getGearModelName();
        EsimLog.d(TAG, "clear() - deviceName : " + deviceName);

        // Drops all saved notification state for the current model without touching shown
        // notifications.
        clearSharedPreference(context, deviceName);
    }

    public static void hideProfile(String profileId) {
        // Null or empty ids return early, before any notification is examined.
        if (TextUtils.isEmpty(profileId)) {
            EsimLog.e(TAG, "hideProfile() - bundle is null");
            return;
        }

        EsimLog.d(TAG, "hideProfile() - profileId : " + profileId);

        // Checks every type, not only the kept ones; notifications without extras or with another
        // "profile_id" stay shown.
        for (Type type : Type.values()) {
            EsimNotification notification = EsimNotification.getInstance(type);
            if (notification.isNotified()) {
                Bundle extra = notification.getExtra();
                if (extra != null) {
                    String notifiedProfileId = extra.getString("profile_id", null);
                    EsimLog.d(TAG, "hideProfile() - notifiedProfileId : " + notifiedProfileId);
                    if (profileId.equals(notifiedProfileId)) {
                        EsimLog.d(TAG, "hideProfile() - profileId is matched. hide notification");
                        notification.hide();
                    }
                }
            }
        }
    }
}

/*
 * Builds on fixed package tables and a fixed app-id map to provide the checks, labels and
 * virtual-name maps the notification lists use to decide which phone apps appear and how several
 * packages group under one watch entry. Per-device preferences supply the watch CSC and the number
 * sync flags. Two thin send paths close each flow: screen updates go out as broadcasts through
 * BroadcastHelper, and watch settings go out as non-secure JSON through JSONSender. No method
 * writes to a field after the static block has filled the id map.
 */
package com.samsung.android.hostmanager.notification.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.UserManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.service.ServiceHelper;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers of the per-app notification settings: which phone apps are listed, their virtual names
 * (one entry on the watch for several phone packages), fixed app ids, the broadcasts the screens
 * listen to and the JSON messages that carry the notification settings to the watch.
 */
public class Utils {
    private static final String TAG = "NS_Utils";

    public static final String ACTION_NOTIFICATION_LIST_UPDATE = "android.intent.hostmanager.action.NOTIFICATION_LIST_UPDATE";
    public static final String ACTION_NOTIFICATION_LIST_COMPLETE = "android.intent.hostmanager.action.NOTIFICATION_LIST_COMPLETE";
    public static final String ACTION_NOTIFICATION_LIST_ITEM_UPDATE = "android.intent.hostmanager.action.NOTIFICATION_LIST_ITEM_UPDATE";
    public static final String ACTION_NOTIFICATION_APP_NAME_UPDATE = "android.intent.hostmanager.action.NOTIFICATION_APP_NAME_UPDATE";
    /**
     * The action text spells SETTTING with three T's. Intent actions match exactly, so receivers
     * must use this constant rather than a retyped string.
     */
    public static final String ACTION_NOTIFICATION_SETTING_UPDATE = "android.intent.hostmanager.action.NOTIFICATION_SETTTING_UPDATE";
    public static final String ACTION_GEAR_APP_LIST_UPDATE = "android.intent.hostmanager.action.NOTIFICATION_GEAR_APP_LIST_UPDATE";
    public static final String ACTION_GEAR_APP_MARK_STATE_UPDATE = "android.intent.hostmanager.action.NOTIFICATION_GEAR_APP_MARK_STATE_UPDATE";
    public static final String ACTION_GEAR_WEAR_ONOFF_SETTING_UPDATE = "android.intent.hostmanager.action.GEAR_WEAR_ONOFF_SETTING_UPDATE";

    /** Virtual packages whose on/off state is also sent to the watch on its own. */
    public static final String[] SHOULD_SEND_ONOFF_STATUS = {"call", "missedcall", "voicemail", "email"};
    /**
     * com.android.mms is in this list and also in MESSAGE_PACKAGES. isThirdMmsApp is therefore
     * true for it, even though getVirtualNormal groups it under "messages".
     */
    public static final String[] THIRD_PARTY_MMS_PACKAGE = {"com.android.mms", "com.google.android.apps.messaging"};
    /**
     * getVirtualAlert maps every package in this list to the virtual name "call". Of these, only
     * com.android.phone also has a fixed id (10).
     */
    public static final String[] INCOMING_CALL_PACKAGE = {"com.android.phone", "com.android.server.telecom",
            "com.android.dialer", "com.google.android.dialer"};
    /** Apps whose alerts come through number sync instead of the phone once it is on. */
    public static final String[] NUMBER_SYNC_NORMAL_PACKAGE = {"missedcall", "voicemail"};

    /**
     * Read by isEmailPackage and getVirtualNormal, which maps each of these to "email".
     */
    private static final String[] EMAIL_PACKAGES = {"com.samsung.android.email.provider", "com.android.email"};
    /** The phone's own messaging apps, whose notifications the watch lists as "messages". */
    private static final String[] MESSAGE_PACKAGES = {"com.samsung.android.messaging", "com.android.mms"};
    private static final String[] EXCLUDE_PACKAGES = {"com.samsung.android.gearpplugin", "com.android.systemui",
            "android", "com.android.settings"};
    private static final String[] KNOX_EXCLUDE_PACKAGES = {"com.sec.knox.switcher", "com.sec.knox.bridge"};
    private static final String[] SCS_EXCLUDE_PACKAGES = {"com.samsung.android.scloud"};
    /**
     * isDefaultOff upper-cases the code with Locale.US before the lookup, so "chn" matches "CHN".
     */
    private static final String[] DEFAULT_OFF_CSC = {"CHC", "CHN", "CHM", "CHU", "CTC"};
    private static final String[] DEFAULT_ON_GLOBAL = {"call", "missedcall", "voicemail", "email",
            "com.samsung.android.messaging", "com.android.mms", "com.google.android.apps.messaging",
            "com.samsung.android.calendar", "com.sec.android.GeoLookout", "com.samsung.android.gearpplugin"};

    /**
     * Filled once by the static block and only read afterwards, through getPredefinedAppId.
     */
    private static final Map<String, Integer> PREDEFINED_APP_ID = new HashMap<String, Integer>();

    static {
        // Ids 1 to 10 are distinct. isExistAppId is what detects clashes among ids assigned
        // elsewhere.
        PREDEFINED_APP_ID.put("call", 1);
        PREDEFINED_APP_ID.put("missedcall", 2);
        PREDEFINED_APP_ID.put("voicemail", 3);
        PREDEFINED_APP_ID.put("email", 4);
        PREDEFINED_APP_ID.put("com.samsung.android.messaging", 5);
        PREDEFINED_APP_ID.put("com.android.mms", 6);
        PREDEFINED_APP_ID.put("com.samsung.android.calendar", 7);
        PREDEFINED_APP_ID.put("com.sec.android.GeoLookout", 8);
        PREDEFINED_APP_ID.put("com.samsung.android.gearpplugin", 9);
        PREDEFINED_APP_ID.put("com.android.phone", 10);
    }

    /** Sorts by label, case ignored, then by package name. */
    public static final Comparator<NotificationApp> generalComparator = new Comparator<NotificationApp>() {
        @Override
        public int compare(NotificationApp a, NotificationApp b) {
            // emptyIfNull keeps a null label from throwing and sorts it first. For example,
            // "apple" sorts before "Banana" because case is ignored.
            int res = emptyIfNull(a.getLabel()).compareToIgnoreCase(emptyIfNull(b.getLabel()));
            if (res == 0) {
                // The tie-break on package name is case-sensitive, unlike the label step. Labels
                // "Mail" and "mail" are ordered by package instead.
                res = emptyIfNull(a.getPackageName()).compareTo(emptyIfNull(b.getPackageName()));
            }
            return res;
        }
    };

    public static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    public static boolean isSamsungDevice() {
        return ServiceHelper.isSamsungDevice();
    }

    public static boolean isEngBin() {
        return "eng".equals(Build.TYPE);
    }

    /** -1 when the package has no fixed id. */
    public static int getPredefinedAppId(String packageName) {
        // An unlisted package gets a null from the map and returns -1; "call" returns 1.
        Integer id = PREDEFINED_APP_ID.get(packageName);
        return id == null ? -1 : id;
    }

    public static boolean isDefaultOff(String gearCscCode) {
        // The emptiness check runs first, so a null code returns false instead of failing on
        // toUpperCase. Locale.US keeps the case conversion independent of the device language.
        return !TextUtils.isEmpty(gearCscCode) && Arrays.asList(DEFAULT_OFF_CSC).contains(gearCscCode.toUpperCase(Locale.US));
    }

    public static String gearGearCSC(Context context) {
        // Takes the id of the connected "Gear"-type watch and reads its CSC from that device's
        // bnr_wearableinfoforsamsungapps preferences. A missing value becomes "".
        String deviceId = com.samsung.android.hostmanager.manager.WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        return emptyIfNull(PrefUtils.getPreferenceWithFilename(context, deviceId, "bnr_wearableinfoforsamsungapps", "CSC"));
    }

    public static ArrayList<String> getDefaultOnPackageList(String gearCsc) {
        // Returns a fresh ArrayList on each call, so callers can edit it without touching
        // DEFAULT_ON_GLOBAL.
        return new ArrayList<String>(Arrays.asList(DEFAULT_ON_GLOBAL));
    }

    public static boolean isDefaultOnApp(Context context, ArrayList<String> defaultOnList, String packageName) {
        return defaultOnList != null && packageName != null && defaultOnList.contains(packageName);
    }

    public static boolean isEmailPackage(String packageName) {
        return Arrays.asList(EMAIL_PACKAGES).contains(packageName);
    }

    public static boolean isThirdMmsApp(NotificationApp app) {
        return app != null && Arrays.asList(THIRD_PARTY_MMS_PACKAGE).contains(app.getPackageName());
    }

    public static boolean isExcludeApp(NotificationApp app) {
        // A null app or an empty package counts as excluded, so entries that cannot be identified
        // are dropped.
        return app == null || TextUtils.isEmpty(app.getPackageName())
                || Arrays.asList(EXCLUDE_PACKAGES).contains(app.getPackageName());
    }

    public static boolean isKnoxExcludeApp(NotificationApp app) {
        // isExcludeApp runs first, so a null app returns true before getPackageName is called.
        return isExcludeApp(app) || Arrays.asList(KNOX_EXCLUDE_PACKAGES).contains(app.getPackageName());
    }

    public static boolean isSCSExcludeApp(NotificationApp app) {
        // Unlike isExcludeApp, a null app gives false here.
        return app != null && Arrays.asList(SCS_EXCLUDE_PACKAGES).contains(app.getPackageName());
    }

    /** Virtual alert names: the phone packages whose alerts show as the watch's incoming call. */
    public static Map<String, String> getVirtualAlert(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        for (String pkg : INCOMING_CALL_PACKAGE) {
            map.put(pkg, "call");
        }
        return map;
    }

    /** Virtual normal names: email apps show as "email", the messaging app as "messages". */
    public static Map<String, String> getVirtualNormal(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        for (String pkg : EMAIL_PACKAGES) {
            map.put(pkg, "email");
        }
        for (String pkg : MESSAGE_PACKAGES) {
            map.put(pkg, "messages");
        }
        return map;
    }

    /** Real package for each virtual name, taken from both virtual maps. */
    public static Map<String, String> prepareVirtualNameAppMap(Context context) {
        // Keys are phone packages and values are virtual names. The alert and normal maps share no
        // key, so merge order does not change the result.
        Map<String, String> map = new HashMap<String, String>();
        for (Map.Entry<String, String> e : getVirtualAlert(context).entrySet()) {
            map.put(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, String> e : getVirtualNormal(context).entrySet()) {
            map.put(e.getKey(), e.getValue());
        }
        return map;
    }

    public static boolean isNormalApp(Context context, String packageName) {
        // True for the email packages and for the virtual name "email" itself.
        return isEmailPackage(packageName) || "email".equals(packageName);
    }

    public static boolean isVoiceMailSupported(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing phone-state permission throws SecurityException, which is reported as no
        // voicemail. A null or empty number also gives false.
        try {
            return tm != null && !TextUtils.isEmpty(tm.getVoiceMailNumber());
        } catch (SecurityException e) {
            return false;
        }
    }

    /** Label of a package, or of a virtual name ("call", "email", ...); the name itself if none. */
    public static String getLocaleApplicationLabel(Context context, String packageName) {
        if (packageName == null) {
            return "";
        }
        // Virtual names get fixed English labels without any package lookup.
        switch (packageName) {
            case "call":
                return "Incoming call";
            case "missedcall":
                return "Missed call";
            case "voicemail":
                return "Voicemail";
            case "email":
                return "Email";
            default:
                break;
        }
        // Any lookup failure, such as an uninstalled package, falls back to the package name, so
        // the label is never empty for a named package.
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
        } catch (Exception e) {
            return packageName;
        }
    }

    public static ApplicationInfo getApplicationInfo(Context context, String packageName, int userId) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            NSLog.w(TAG, "getApplicationInfo() not found : " + packageName);
            return null;
        }
    }

    public static boolean hasLauncherIntent(Context context, String packageName, int userId) {
        // ACTION_MAIN with CATEGORY_LAUNCHER, restricted to one package, is true only if that
        // package has at least one launcher activity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        return list != null && !list.isEmpty();
    }

    public static List<ResolveInfo> getListOfApplicableApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Returns one ResolveInfo per launcher activity, so a package with two launcher activities
        // appears twice.
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    /** Apps of another user (work profile); only the current user's apps are visible here. */
    public static List<ResolveInfo> getListOfApplicableApps(Context context, int userId) {
        // User 0 gets the normal query. Any other id gets an empty, immutable list, so callers
        // must not add to it.
        if (userId == 0) {
            return getListOfApplicableApps(context);
        }
        return Collections.emptyList();
    }

    public static List<PackageInfo> getListOfApplicableAppsForNormalNotifications(Context context) {
        List<PackageInfo> result = new ArrayList<PackageInfo>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            // Keeps only installed packages that isNormalApp accepts, which in practice means the
            // email packages.
            if (isNormalApp(context, info.packageName)) {
                result.add(info);
            }
        }
        return result;
    }

    public static ArrayList<Integer> getUserIds(Context context) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        if (um != null) {
            for (android.os.UserHandle handle : um.getUserProfiles()) {
                ids.add(handle.hashCode());
            }
        }
        // Without a UserManager, or with no profiles, the list falls back to [0], so callers
        // always get at least one id.
        if (ids.isEmpty()) {
            ids.add(0);
        }
        return ids;
    }

    /**
     * The app's manifest meta-data "notification_max_byte", or -1 when it has none.
     */
    public static int hasNotificationMaxByteInManifest(Context context, String packageName) {
        try {
            // GET_META_DATA is needed for metaData to be filled. getInt returns the -1 default if
            // the key holds something other than an int.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.containsKey("notification_max_byte")) {
                return meta.getInt("notification_max_byte", -1);
            }
        } catch (Exception e) {
            NSLog.w(TAG, "hasNotificationMaxByteInManifest() : " + e);
        }
        // Also returned when the package is missing, since the exception is only logged.
        return -1;
    }

    public static boolean isAppUpdating(Intent intent) {
        // EXTRA_REPLACING is set on package broadcasts that belong to an update. When it is
        // absent, the default false applies.
        return intent != null && intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
    }

    public static boolean isContainsPackage(ArrayList<NotificationApp> list, String packageName) {
        // Ignores the user id, so a match under any user counts.
        return isExistApp(list, packageName) != null;
    }

    public static NotificationApp isExistApp(ArrayList<NotificationApp> list, String packageName) {
        if (list != null && packageName != null) {
            // A linear scan that returns the first match. A null list or package name returns null
            // without scanning.
            for (NotificationApp app : list) {
                if (packageName.equals(app.getPackageName())) {
                    return app;
                }
            }
        }
        return null;
    }

    public static NotificationApp isExistApp(ArrayList<NotificationApp> list, String packageName, int userId) {
        if (list != null && packageName != null) {
            for (NotificationApp app : list) {
                // The package and the user id must both match, so the same package in a work
                // profile is a separate entry.
                if (packageName.equals(app.getPackageName()) && app.getUserId() == userId) {
                    return app;
                }
            }
        }
        return null;
    }

    /** True when another app of the list already holds appId. */
    public static boolean isExistAppId(ArrayList<NotificationApp> list, NotificationApp app, int appId) {
        if (list != null) {
            for (NotificationApp other : list) {
                // Compares by reference, so only the given object is skipped. With A(id 5) and
                // B(id 7) in the list, checking B against 5 returns true.
                if (other != app && other.getAppId() == appId) {
                    return true;
                }
            }
        }
        return false;
    }

    /** "1,2,3" into {1,2,3}; null for null or unreadable text. */
    public static int[] parseComponents(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // Splits on runs of commas, semicolons and whitespace: "1, 2;3" gives {1,2,3}. A leading
        // separator, as in ",1", yields an empty first piece that fails to parse, so the result is
        // null.
        String[] parts = text.split("[,;\\s]+");
        int[] result = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                result[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            // A single bad piece discards the whole result; no partial array is returned.
            return null;
        }
        return result;
    }

    public static boolean isNumberSyncRegistered(String deviceId) {
        // The flag is stored as text. Only "true", in any case, counts, and a missing value reads
        // as false.
        return "true".equalsIgnoreCase(PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId,
                "PrefSettings", "number_sync_register"));
    }

    public static boolean isNumberSyncOnOff(String deviceId) {
        return "true".equalsIgnoreCase(PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId,
                "PrefSettings", "number_sync_state"));
    }

    // Broadcasts for the notification screens

    private static void send(Context context, Intent intent) {
        // Every screen notification below goes through this one call.
        BroadcastHelper.sendBroadcast(context, intent);
    }

    public static void notifyListUpdated(Context context) {
        send(context, new Intent(ACTION_NOTIFICATION_LIST_UPDATE));
    }

    public static void notifyListCompleted(Context context) {
        send(context, new Intent(ACTION_NOTIFICATION_LIST_COMPLETE));
    }

    /**
     * The receiver reads the extras appId, marked and fromUi under these exact keys.
     */
    public static void notifyListItemUpdated(Context context, int appId, boolean marked, boolean fromUi) {
        Intent intent = new Intent(ACTION_NOTIFICATION_LIST_ITEM_UPDATE);
        intent.putExtra("appId", appId);
        intent.putExtra("marked", marked);
        intent.putExtra("fromUi", fromUi);
        send(context, intent);
    }

    public static void notifyAppNameUpdated(Context context) {
        send(context, new Intent(ACTION_NOTIFICATION_APP_NAME_UPDATE));
    }

    public static void notifySettingChanged(Context context) {
        send(context, new Intent(ACTION_NOTIFICATION_SETTING_UPDATE));
    }

    public static void notifyGearAppListUpdated(Context context, String packageName, String imageFileName) {
        Intent intent = new Intent(ACTION_GEAR_APP_LIST_UPDATE);
        intent.putExtra("package_name", packageName);
        intent.putExtra("image_file_name", imageFileName);
        send(context, intent);
    }

    public static void notifyGearAppMarkStateUpdated(Context context, String packageName, boolean marked) {
        Intent intent = new Intent(ACTION_GEAR_APP_MARK_STATE_UPDATE);
        intent.putExtra("package_name", packageName);
        intent.putExtra("marked", marked);
        send(context, intent);
    }

    public static void notifyGearWearOnOffChanged(Context context, int value) {
        Intent intent = new Intent(ACTION_GEAR_WEAR_ONOFF_SETTING_UPDATE);
        intent.putExtra("value", value);
        send(context, intent);
    }

    // Settings sent to the watch

    private static void sendJSON(JSONUtil.HMMessage message, Object... args) {
        // Builds the message from the positional args, then sends its string form over the
        // non-secure channel.
        JSONSender.getInstance().sendNotSecureMessage(JSONUtil.toJSON(message, args).toString());
    }

    public static void sendNotificationSetMessage(String deviceId, boolean on) {
        // On/off travels as 1 or 0 here and in the gesture and screen messages. The
        // show-while-wearing and indicator messages pass the boolean itself.
        sendJSON(JSONUtil.HMMessage.MGR_NOTI_ONOFF_REQ, deviceId, on ? 1 : 0);
    }

    public static void sendShowWhileWearSetMessage(String deviceId, boolean on) {
        sendJSON(JSONUtil.HMMessage.MGR_NOTIFICATION_SHOW_WHILE_WEARING_GEAR_REQ, deviceId, on);
    }

    public static void sendDetailGestureSetMessage(String deviceId, boolean on) {
        sendJSON(JSONUtil.HMMessage.MGR_NOTI_DETAIL_GESTURE_REQ, deviceId, on ? 1 : 0);
    }

    public static void sendIndicatorSetMessage(String deviceId, boolean on) {
        sendJSON(JSONUtil.HMMessage.MGR_NOTI_INDICATION_REQ, deviceId, on);
    }

    public static void sendScreenSetMessage(String deviceId, boolean on) {
        sendJSON(JSONUtil.HMMessage.MGR_NOTI_SCREEN_ONOFF_REQ, deviceId, on ? 1 : 0);
    }
}

/*
 * Static helpers for the notification settings screens, holding no state of their own. They cover
 * ordering app lists, checking whether the phone's notification listener component is enabled, and
 * checks on sales code, build type and SDK level. They also query wearable features and connection
 * type through HostManagerUtils and Utilities, read the lock screen state, and send usage logs.
 * Each result is computed fresh from the arguments or from system and host-manager queries on
 * every call.
 */
package com.samsung.android.gearoplugin.activity.notification;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.annotation.Nullable;
import android.widget.ListView;

import com.samsung.android.app.watchmanager.plugin.libfactory.settings.LockPatternFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.settings.SystemSettingsFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.userhandle.UserHandleFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.widget.ListViewFactory;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.hostmanager.aidl.NotificationApp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public class NotificationUtil {
    private static final String TAG = NotificationUtil.class.getSimpleName();
    /**
     * Matched as a substring of the secure setting that lists enabled notification listener
     * components.
     */
    private static final String NOTIFICATION_LISTENER_NAME = "com.samsung.android.gearpplugin/com.samsung.accessory.goproviders.sanotificationservice.eventhandler.NotificationListener";

    /**
     * Sorts default apps first, then by label ignoring case.
     */
    static final Comparator<NotificationApp> defaultAppComparator = new Comparator<NotificationApp>() {
        @Override
        public int compare(NotificationApp item1, NotificationApp item2) {
            int result = -1;
            if (item1 != null && item2 != null) {
                if (item1.getIsDefault() != item2.getIsDefault()) {
                    result = (item1.getIsDefault() == true) ? -1 : 1;
                } else {
                    result = item1.getLabel().compareToIgnoreCase(item2.getLabel());
                }
            }
            return result;
        }
    };

    /**
     * Returns true only when all three hold: the sales code is neither ATT nor VZW, the SDK is 19
     * or higher, and the app's message package differs from the system default SMS package.
     */
    static boolean doNeedMsgDialog(Context context) {

        boolean doNeedMsgDialog = false;

        Log.d(TAG, "check both default message and android os version");

        String salesCode = Utilities.getSalesCode();
        if (!salesCode.equalsIgnoreCase("ATT") &&
                 !salesCode.equalsIgnoreCase("VZW")) {

            // Telephony.Sms.getDefaultSmsPackage exists from API 19, so older builds skip the
            // comparison and return false.
            if (Build.VERSION.SDK_INT >= 19) {
                Log.d(TAG, "globalConst: " + GlobalConst.getMessagePackageName(context) + ",  telephony: " + Telephony.Sms.getDefaultSmsPackage(context));
                if (!GlobalConst.getMessagePackageName(context).equals(Telephony.Sms.getDefaultSmsPackage(context))) {
                    doNeedMsgDialog = true;
                }
            } else {
                Log.d(TAG, "os fail");
            }
        } else {
            Log.d(TAG, "csc fail");
        }
        return doNeedMsgDialog;

    }

    /**
     * Check if the Listener for notification is enabled or not
     *
     * @return true if enabled, otherwise false
     */
    static boolean isServiceEnabled(Context context) {
        // Starts as an empty string, so if the lookup throws NullPointerException the check below
        // sees no match and returns false.
        String enabledNotificationListeners = "";
        try {
            enabledNotificationListeners = Settings.Secure.getString(context.getContentResolver(), SystemSettingsFactory.get().ENABLED_NOTIFICATION_LISTENERS());
        } catch (NullPointerException e) {
            Log.d(TAG, "isServiceEnabled() - A NullPointerException occurred, message : " + e);
        }
        // Settings.Secure.getString returns null when the setting is absent, hence the null check
        // before contains.
        if (enabledNotificationListeners != null && enabledNotificationListeners.contains(NOTIFICATION_LISTENER_NAME)) {
            Log.d(TAG, NOTIFICATION_LISTENER_NAME + " is enabled for Notification Listening");
            return true;
        } else {
            Log.d(TAG, NOTIFICATION_LISTENER_NAME + " is NOT enabled for Notification Listening");
            return false;
        }
    }

    /**
     * Linear scan that returns the index of the first entry whose package name equals itemName.
     * Null entries and null package names are skipped. A null list or no match gives -1.
     */
    static int getItemPosition(ArrayList<NotificationApp> notiList, String itemName) {

        if (notiList != null) {
            int notiSize = notiList.size();
            NotificationApp notiApp;
            for (int i = 0; i < notiSize; i++) {
                notiApp = notiList.get(i);

                if (notiApp != null) {
                    String packageName = notiApp.getPackageName();

                    if (packageName != null && packageName.equals(itemName)) {
                        return i;
                    }
                } else {
                    Log.e(TAG, "getItemPosition : packageName is null!");
                }
            }
        } else {
            Log.e(TAG, "getItemPosition : notiList is null!");
        }

        return -1; // Package name does not match with any items in the list
    }

    /**
     * A null context sends nothing. Otherwise one "EDIT" event carrying logNum is built and sent.
     */
    static void sendGSIMLog (Context context, int logNum) {
        if (context != null) {
            Log.d(TAG, "sendGSIMLog : EDIT - " + logNum);
            LoggerUtil.Builder builder = new LoggerUtil.Builder(context, "EDIT");

            builder.setValue(logNum).buildAndSend();
        }
    }

    /**
     * If the platform list view lacks the method, the factory throws NoSuchMethodException, which
     * is logged so the call becomes a no-op.
     */
    static void twSetGoToTopEnabled (boolean enable, ListView listView) {
        try {
            ListViewFactory.get().setGoToTopEnabled(listView, enable);
            Log.d(TAG, "Call setGoToTopEnabled() - " + enable);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethod - setGoToTopEnabled()");
        }
    }

    static boolean isEngBin() {
        return Build.TYPE.equalsIgnoreCase("eng");
    }

    /**
     * At SDK 23 or 24 with the email master notification off, the result is Integer.MAX_VALUE.
     * Otherwise, up to SDK 24, it is the count of unselected email accounts from Utilities. Above
     * SDK 24, e.g. 25, the result is 0.
     */
    static int getEmailNonSelectCount(Context context) {
        Log.d(TAG, "getEmailNonSelectCount() - check if any account noti is disabled" + ", build version: " +  Build.VERSION.SDK_INT);
        int emailNonSelectCount = 0;
        if(Build.VERSION.SDK_INT <= 24) {
            if (Build.VERSION.SDK_INT >= 23 && !Utilities.isEmailAccountMasterNotificationOn(context)){
                emailNonSelectCount = Integer.MAX_VALUE;
            } else {
                emailNonSelectCount = Utilities.getNotSelectedEmailAcoountCount(context);
            }
        } else {
            Log.d(TAG, "version not supported");
        }
        Log.d(TAG, "returning count: " + emailNonSelectCount);
        return emailNonSelectCount;
    }

    /**
     * True only for the four listed sales codes, compared without regard to case. The result is
     * boxed.
     */
    static Boolean isSmartTossNeeded() {
        String salesCode = Utilities.getSalesCode();
        return (salesCode.equalsIgnoreCase("DCM") ||
                salesCode.equalsIgnoreCase("KDI") ||
                salesCode.equalsIgnoreCase("XJP") ||
                salesCode.equalsIgnoreCase("SBM"));
    }

    /**
     * Turns null into "" so callers can call string methods without a null check.
     */
    static String emptyIfNull(@Nullable String s) {
        return s == null ? "" : s;
    }

    /**
     * check whether notification indicator is supported by the current wearable
     *
     * @return true: support notification indicator
     * false: not support notification indicator
     */

    static boolean isIndicatorSupported(Context context) {
        return Utilities.isSupportFeatureWearable(HostManagerUtils.getCurrentDeviceID(context), "support.notification.indicator");
    }

    /**
     * A null feature map means supported, but a map without a "smartrelay" entry parses as false.
     * Even when supported, connection type 2 forces false: {"smartrelay":"true"} on type 2 gives
     * false.
     */
    static boolean isSmartRelaySupported(Context context, HashMap<String, String> featureList) {

        Boolean isSmartRelaySupported = true;

        if (featureList != null) {
            isSmartRelaySupported = Boolean.valueOf(featureList.get("smartrelay"));
        }
        if(isSmartRelaySupported ==true)
        {
            // smart relay is not offered on connection type 2
            int transportType = HostManagerUtils.getConnectedType(HostManagerUtils.getCurrentDeviceID(context));
            if (transportType == 2) {
                isSmartRelaySupported = false;
            }
        }
        return isSmartRelaySupported;
    }

    /**
     * Only Samsung devices query the lock screen state; on any other device the result stays
     * false.
     */
    static boolean isLockNone(Context context) {
        boolean isLockNone = false;
        if (HostManagerUtils.isSamsungDevice()) {
            Log.d(TAG, "checking for is lock none");
            isLockNone = LockPatternFactory.get().isLockScreenDisabled(context, UserHandleFactory.get().myId());
        } else {
            Log.d(TAG, "no need to check is lock none");
        }

        Log.d(TAG, "isLockNone : " + isLockNone);
        return isLockNone;
    }
}

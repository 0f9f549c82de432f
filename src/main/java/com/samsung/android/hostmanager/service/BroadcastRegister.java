/*
 * Registers a fixed set of runtime broadcast receivers on a Context and unregisters them again,
 * keeping every instance in a static field so unregisterReceivers removes the same objects. The
 * isregistered flag pairs the two calls: a repeated registerReceivers does nothing until
 * unregisterReceivers runs, and the reverse also holds. Each receiver gets its own filter from
 * createIntentFilter, and package-data filters also add the "package" scheme. The
 * ACTION_USER_UNLOCKED receiver exists only on Android N and later, and both methods check the
 * same version so that they agree.
 */
package com.samsung.android.hostmanager.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import com.samsung.android.hostmanager.callforward.CallForwardReceiver;
import com.samsung.android.hostmanager.callforward.CallForwardSimChangedReceiver;
import com.samsung.android.hostmanager.connectionmanager.receiver.ConnectionManagerNotifier;
import com.samsung.android.hostmanager.pm.HMPackageBroadcastReceiver;
import com.samsung.android.hostmanager.pm.NotiClearForWebStoreReceiver;
import com.samsung.android.hostmanager.pm.receiver.PMSMLogReceiver;
import com.samsung.android.hostmanager.safety.solutionreceiver;
import com.samsung.android.hostmanager.tuhm.PackageReceiver;

public class BroadcastRegister {

    private final static String TAG = "HM:" + BroadcastRegister.class.getSimpleName();

    /**
     * These static references are the only handle to each registered instance, and
     * Context.unregisterReceiver needs that exact object.
     */
    private static HMPackageBroadcastReceiver sPkgReceiver;
    private static WifiAPDataHandler.NetworkListener sNwkListener;
    private static solutionreceiver sSolReceiver;
    private static GearConnInfoReceiver sGearConnInfoReceiver;
    private static SAPHolder.ExternalDisconnectListener sExternDiscListener;
    private static PackageReceiver sTuhmReceiver;
    private static SystemStateReceiver sSysStateReceiver;
    private static PMSMLogReceiver sLogReceiver;
    private static CallForwardReceiver sCallFwdReceiver;
    private static CallForwardSimChangedReceiver sCallFwdChngReceiver;
    private static ConnectionManagerNotifier sConnMgrNotifier;
    private static NotiClearForWebStoreReceiver sNotiClrReceiver;
    private static SystemEventReceiver mSysEventReceiver;

    /**
     * Shared by both methods. It is not synchronized, so concurrent calls from different threads
     * are not coordinated.
     */
    private static boolean isregistered = false;

    public static void registerReceivers(Context ctx) {
        Log.d(TAG, "registerReceivers isregistered : " + isregistered);
        if (!isregistered) {
            // Set before any registration, so a second call does nothing even if this one stops
            // partway.
            isregistered = true;
            IntentFilter filter = createIntentFilter(
                    Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REMOVED,
                    Intent.ACTION_PACKAGE_REPLACED, Intent.ACTION_PACKAGE_DATA_CLEARED);
            // Package broadcasts carry a package: URI, and a filter with no data scheme matches
            // only intents without data, so these actions would never arrive without this line.
            filter.addDataScheme("package");

            sPkgReceiver = new HMPackageBroadcastReceiver();
            ctx.registerReceiver(sPkgReceiver, filter);

            // WiFi AP Broadcast Receiver
            filter = createIntentFilter(WifiAPDataHandler.NetworkListener.ACTION_CONFIG_WIFI_NETWORKS_CHANGE,
                    WifiAPDataHandler.NetworkListener.NETWORK_STATE_CHANGED,
                    WifiAPDataHandler.NetworkListener.WIFI_STATE_CHANGED);
            sNwkListener = new WifiAPDataHandler.NetworkListener();
            ctx.registerReceiver(sNwkListener, filter);

            // get the current connection state of gear.
            filter = createIntentFilter("com.samsung.android.hostmanager.action.REQUEST_GEAR_CONNECTION_STATE");
            sGearConnInfoReceiver = new GearConnInfoReceiver();
            // Only senders holding this permission can deliver the request. The null handler runs
            // onReceive on the main thread.
            ctx.registerReceiver(sGearConnInfoReceiver, filter,
                    "com.samsung.android.hostmanager.permission.ACCESS_WEARABLE_STATE", null);

            // Log Receiver
            filter = createIntentFilter(PMSMLogReceiver.MGR_SMLOG_REQUEST);
            sLogReceiver = new PMSMLogReceiver();
            ctx.registerReceiver(sLogReceiver, filter);

            // SOS Solution Receiver
            filter = createIntentFilter(
                    "kr.co.s1.safeservice.gearmobile.notify",
                    "kr.co.s1.safeservice.gearmobile.response",
                    "kr.co.s1.safeservice.sos.contactlist.request",
                    "kr.co.s1.safeservice.sos.settinginfo.request",
                    "kr.co.s1.safeservice.sos.open.request");
            sSolReceiver = new solutionreceiver();
            // solutionreceiver handles exactly these five actions, so this list and its onReceive
            // branches must change together.
            ctx.registerReceiver(sSolReceiver, filter);

            // TUHM Receiver
            filter = createIntentFilter(Intent.ACTION_PACKAGE_REMOVED);
            // PACKAGE_REMOVED is also delivered to sPkgReceiver, so both receivers see each
            // removal.
            filter.addDataScheme("package");
            sTuhmReceiver = new PackageReceiver();
            ctx.registerReceiver(sTuhmReceiver, filter);

            // CallForward Info Receiver
            filter = createIntentFilter("com.android.phone.cfwidget.widget_reload_action",
                    "com.android.gear.tshare.forward.changestate",
                    "com.android.gear.tshare.forward.loginstate");

            sCallFwdReceiver = new CallForwardReceiver();
            ctx.registerReceiver(sCallFwdReceiver, filter);

            // CallForward Sim Change Receiver
            filter = createIntentFilter("android.intent.action.SIM_STATE_CHANGED");
            sCallFwdChngReceiver = new CallForwardSimChangedReceiver();
            ctx.registerReceiver(sCallFwdChngReceiver, filter);

            // Connection Manager Receiver
            filter = createIntentFilter("com.sec.android.service.connectionmanager.action.CONNECTION_INFO_NOTIFY");
            sConnMgrNotifier = new ConnectionManagerNotifier();
            ctx.registerReceiver(sConnMgrNotifier, filter);

            // Clear NotificationBar in case from WebStore.
            filter = createIntentFilter("com.samsung.android.hostmanager.pm.Clear_Noti_WebStore");
            sNotiClrReceiver = new NotiClearForWebStoreReceiver();
            ctx.registerReceiver(sNotiClrReceiver, filter);

            // System state receiver for connectivity and charging
            filter = createIntentFilter(ConnectivityManager.CONNECTIVITY_ACTION,
                    Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED);
            sSysStateReceiver = new SystemStateReceiver();
            ctx.registerReceiver(sSysStateReceiver, filter);

            // register receivers for the case on Android N
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                filter = createIntentFilter(Intent.ACTION_USER_UNLOCKED);
                mSysEventReceiver = new SystemEventReceiver();
                ctx.registerReceiver(mSysEventReceiver, filter);
            }
        }
    }

    public static void unregisterReceivers(Context ctx) {
        Log.d(TAG, "unregisterReceivers isregistered : " + isregistered);
        if (isregistered) {
            isregistered = false;
            // With a null ctx the flag is still cleared but nothing is unregistered.
            if (ctx != null) {
                try {
                    // never registered here, so unregistering it unguarded would abort the rest
                    if (sExternDiscListener != null) {
                        ctx.unregisterReceiver(sExternDiscListener);
                    }
                    // Any exception thrown inside this sequence skips every later unregister, and
                    // the catches below only log it.
                    ctx.unregisterReceiver(sNwkListener);
                    ctx.unregisterReceiver(sLogReceiver);
                    ctx.unregisterReceiver(sSolReceiver);
                    ctx.unregisterReceiver(sPkgReceiver);
                    ctx.unregisterReceiver(sTuhmReceiver);
                    ctx.unregisterReceiver(sCallFwdReceiver);
                    ctx.unregisterReceiver(sCallFwdChngReceiver);
                    ctx.unregisterReceiver(sConnMgrNotifier);
                    ctx.unregisterReceiver(sGearConnInfoReceiver);
                    ctx.unregisterReceiver(sNotiClrReceiver);
                    ctx.unregisterReceiver(sSysStateReceiver);
                    // Mirrors the version check in registerReceivers, so mSysEventReceiver is
                    // unregistered only on versions where it was created.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ctx.unregisterReceiver(mSysEventReceiver);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds each given action to a fresh filter in argument order and adds no data scheme or type.
     * Callers add those afterwards when they need them.
     */
    private static IntentFilter createIntentFilter(final String... actions) {
        final IntentFilter retVal = new IntentFilter();
        for (final String action : actions) {
            retVal.addAction(action);
        }
        return retVal;
    }

    /**
     * A malformed MIME type is logged and skipped, the remaining types are still added, and the
     * same filter is returned.
     */
    private static IntentFilter addDataTypes(final IntentFilter filter, final String... data) {
        for (final String datum : data) {
            try {
                filter.addDataType(datum);
            } catch (final IntentFilter.MalformedMimeTypeException e) {
                Log.d(TAG, e.getMessage());
            }
        }
        return filter;
    }
}

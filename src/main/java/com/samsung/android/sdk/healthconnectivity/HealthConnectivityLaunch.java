/*
 * Opens a health app identified by a fixed package name, or sends the user to an app store or to
 * the system app-details screen when it cannot be opened. launchSamsungHealth asks the
 * PackageManager whether the package is installed and enabled: not installed leads to
 * startAppStore, installed but disabled to the settings screen, and otherwise startSamsungHealth
 * builds the launch intent. The package's version code decides the intent's shape: below 4700000
 * only the launcher component is started, otherwise the caller's details ride as extras on an
 * inner intent nested in the launch intent. A store is chosen as the first installed package in
 * Store index order.
 */
package com.samsung.android.sdk.healthconnectivity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

/**
 * <DL>
 * <DT> The HealthConnectivityLaunch class provides interfaces for launching Samsung health application.</DT>
 * </DL>
 */

public class HealthConnectivityLaunch {
    /**
     * <DL>
     * <DT> Launch Samsung health application.</DT>
     * <br><dd> If the application is not installed in the local device, it launches a store
     *          to download and install the application.
     * </dd><dd> The store is chosen in this order
     * <ol>
     *     <li>Galaxy store package(com.sec.android.app.samsungapps)</li>
     *      <li>Google play store (com.android.vending)</li>
     *      <li>360 store (com.qihoo.appstore)</li>
     *      <li>Baidu (com.baidu.appsearch)</li>
     *      <li>QQ (com.tencent.android.qqdownloader)</li>
     * </ol></dd></DL>
     * @param context The context.
     * @param packageName The package name for the application accepting the launch request.
     * @param componentName The class name of the Activity of the application to handle the response.
     * @param serviceControllerId The service controller ID associated with the targeted device, if available.
     * @param deviceId The unique device ID associated with the targeted device, if available.
     * @param action The action associated with the initiated activity.
     * @param destinationMenu The identifier of the destination menu.
     * @throws IllegalArgumentException If context is null.
     * @throws IllegalStateException If S health is not installed when its state is checked.
     */
    public static void launchSamsungHealth(Context context,
                                           String packageName, String componentName,
                                           String serviceControllerId, String deviceId,
                                           String action, String destinationMenu)
            throws IllegalArgumentException, IllegalStateException {
        // A null context is rejected here with IllegalArgumentException; the private helpers
        // repeat the check, and some of them throw IllegalStateException instead.
        Log.d("[HealthConnectivity]", "HealthConnectivityLaunch >> launchSamsunghealth()");

        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        boolean isInstalled = isShealthInstalled(context);

        if (!isInstalled) {
            startAppStore(context);
        } else {
            // isShealthEnabled throws IllegalStateException when the package is not found by its
            // own lookup; it is rethrown as a new exception with the same message.
            boolean isEnabled = false;

            try {
                isEnabled = isShealthEnabled(context);
            } catch (IllegalStateException e) {
                throw new IllegalStateException(e.getMessage());
            }

            Log.d("[HealthConnectivity]", "HealthConnectivityLaunch >> isShealthEnabled : " + isEnabled);

            if (isEnabled) {
                startSamsungHealth(context, packageName, componentName, serviceControllerId,
                        deviceId, action, destinationMenu);
            } else {
                startShealthApplicationInfo(context);
            }
        }
    }

    /**
     * Extra keys of the launch intent.
     */

    public static class ExtraKey {
        /**
         * Keys under which startSamsungHealth stores the caller's arguments in the inner intent;
         * LAUNCH_INTENT is the key of that inner intent inside the outer launch intent.
         */
        public static final String CALLING_PACKAGE_NAME = "calling_package_name";
        public static final String CALLING_COMPONENT_NAME = "calling_component_name";
        public static final String TARGET_SERVICE_CONTROLLER_ID = "target_service_controller_id";
        public static final String DEVICE_ID = "device_id";
        public static final String ACTION = "action";
        public static final String DESTINATION_MENU = "destination_menu";
        public static final String LAUNCH_INTENT = "launch_intent";
    }

    /**
     * getApplicationInfo serves only as an existence test: any package found counts as installed,
     * enabled or not, and NameNotFoundException maps to false.
     */
    private static boolean isShealthInstalled(Context context) {
        if (context == null) {
            throw new IllegalStateException("context is null");
        }

        Log.d("[HealthConnectivity]", "HealthConnectivityLaunch >> getShealthPackageStatus()");

        try {
            context.getPackageManager().getApplicationInfo(
                        "com.sec.android.app.shealth",
                        PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns the enabled flag from the package's ApplicationInfo, so a package that has been
     * turned off yields false; unlike isShealthInstalled, a missing package throws
     * IllegalStateException.
     */
    private static boolean isShealthEnabled(Context context) throws IllegalStateException {
        if (context == null) {
            throw new IllegalStateException("context is null");
        }

        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(
                    "com.sec.android.app.shealth",
                    PackageManager.GET_META_DATA);
            return app.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("[HealthConnectivity]", "HealthConnectivityLaunch >> Exception : " + e.toString());
            throw new IllegalStateException("com.sec.android.app.shealth is not installed.");
        }
    }

    /**
     * Returns -1 when the package cannot be found, which startSamsungHealth treats as not
     * installed.
     */
    private static int getShealthVersionCode(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        int version = -1;

        try {
            pi = pm.getPackageInfo("com.sec.android.app.shealth", 0);
            Log.d("[HealthConnectivity]", "HealthConnectivityLaunch >> getSHealthVersionCode() : Version Code = "
                    + pi.versionCode + "\ngetSHealthVersionCode() : Version Name = "
                    + pi.versionName);
            version = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("[HealthConnectivity]", "HealthConnectivityLaunch >> Exception : " + e.toString());
            e.printStackTrace();
        }
        return version;
    }

    private static void startSamsungHealth(Context context,
                                           String packageName, String componentName,
                                           String serviceControllerId, String deviceId,
                                           String action, String destinationMenu) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        Log.d("[HealthConnectivity]", "HealthConnectivityLaunch >> startSamsungHealth()");
        int versionCode = getShealthVersionCode(context);

        // -1 means the package was not found at this point, so the store is opened instead.
        if (versionCode == -1) {
            startAppStore(context);
        } else {
            try {
                PackageManager pm = context.getPackageManager();
                Intent launchIntent = null;

                // Version codes below 4700000 get a plain launch of the package's launcher
                // component with no extras: 4690000 takes this branch and the caller's arguments
                // are not passed on, while 4700000 or higher takes the else branch.
                if (versionCode < 4700000) {
                    launchIntent = pm.getLaunchIntentForPackage("com.sec.android.app.shealth");
                    Intent intent = new Intent();
                    intent.setComponent(launchIntent.getComponent());
                    // CLEAR_TASK with NEW_TASK starts the app in a fresh task, clearing any task
                    // it already had; NEW_TASK also lets a non-activity context start an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    //Original intent set Extra value.
                    Intent intent;
                    // The inner intent has no component or action; it only carries the caller's
                    // arguments, any of which may be null.
                    intent = new Intent();
                    intent.putExtra(ExtraKey.CALLING_PACKAGE_NAME, packageName);
                    intent.putExtra(ExtraKey.CALLING_COMPONENT_NAME, componentName);
                    intent.putExtra(ExtraKey.TARGET_SERVICE_CONTROLLER_ID, serviceControllerId);
                    intent.putExtra(ExtraKey.DEVICE_ID, deviceId);
                    intent.putExtra(ExtraKey.ACTION, action);
                    intent.putExtra(ExtraKey.DESTINATION_MENU, destinationMenu);

                    //Set intent that launches Samsung Health and carries the original intent
                    Intent wrapperIntent = new Intent();
                    launchIntent = pm.getLaunchIntentForPackage("com.sec.android.app.shealth");

                    wrapperIntent.setComponent(launchIntent.getComponent());
                    wrapperIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The inner intent is stored as a Parcelable extra, so the receiving app reads
                    // it back under LAUNCH_INTENT.
                    wrapperIntent.putExtra(ExtraKey.LAUNCH_INTENT, intent);

                    context.startActivity(wrapperIntent);
                    Log.d("[HealthConnectivity]", "startSamsungHealth() intent.getStringExtra(ExtraKey.DEVICE_ID)" +
                            intent.getStringExtra(ExtraKey.DEVICE_ID).substring(0, 6));
                }
            } catch (Exception e) {
                // Any exception while building or starting the intents is logged and swallowed, so
                // the caller is not told of it.
                Log.d("[HealthConnectivity]", "HealthConnectivityLaunch >> Exception : " + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the system app-details settings screen for the health package, where a disabled app
     * can be enabled again; NEW_TASK is needed because the context may not be an activity.
     */
    private static void startShealthApplicationInfo(Context context) {
        Log.d("[HealthConnectivity]", "HealthConnectivityLaunch >> startShealthApplicationInfo()");

        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:com.sec.android.app.shealth"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    /**
     * Returns the index of the first store package found, testing them in list order: with the
     * second and fourth installed the result is 1. Returns IDX_NO_AVAILABLE_STORE, -1, when none
     * is found; each miss is logged, not thrown.
     */
    private static int getInstalledStoreIndex(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        PackageInfo packageInfo;
        PackageManager packageManager = context.getPackageManager();

        if (packageManager == null) {
            throw new IllegalStateException("PackageManager is null");
        }

        Log.d("[HealthConnectivity]", "HealthConnectivityLaunch >> getInstalledStore");

        ArrayList<String> storeList = new ArrayList<>();
        // Each add uses its IDX constant as the position, which works only because the constants
        // run 0 to 4 and are added in ascending order; a gap or a different order would make add
        // throw IndexOutOfBoundsException.
        storeList.add(Store.IDX_GALAXY_APPS, Store.PKG_GALAXY_APPS);
        storeList.add(Store.IDX_GOOGLE_PLAY, Store.PKG_GOOGLE_PLAY);
        storeList.add(Store.IDX_CN_360_STORE, Store.PKG_CN_360_STORE);
        storeList.add(Store.IDX_CN_BAIDU, Store.PKG_CN_BAIDU);
        storeList.add(Store.IDX_CN_QQ, Store.PKG_CN_QQ);

        for (int i = 0; i < storeList.size(); i++) {
            try {
                packageInfo = packageManager.getPackageInfo(storeList.get(i), 0);

                if (packageInfo != null) {
                    return i;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("[HealthConnectivity]", "HealthConnectivityLaunch >> Exception : " + e.toString());
            }
        }
        return Store.IDX_NO_AVAILABLE_STORE;
    }

    private static void startAppStore(Context context) {
        Log.d("[HealthConnectivity]", "HealthConnectivityLaunch >> startAppStore()");

        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        // The index is matched against the same IDX constants, so it picks the intent built for
        // that store.
        int storeType = getInstalledStoreIndex(context);

        Log.d("[HealthConnectivity]", "HealthConnectivityLaunch >> getIntent() storeType : " + storeType);

        Intent intent = new Intent();

        switch (storeType) {
            // This store is addressed by an explicit component plus its own extras naming the
            // package, not by a market URI.
            case Store.IDX_GALAXY_APPS:
                intent.setComponent(new ComponentName(
                        Store.PKG_GALAXY_APPS, Store.PKG_GALAXY_APPS_MAIN));
                intent.setPackage(Store.PKG_GALAXY_APPS);
                intent.putExtra(GalaxyAppsExtrakey.DIRECT_CALL, true);
                intent.putExtra(GalaxyAppsExtrakey.CALLER_TYPE, 1);
                intent.putExtra(GalaxyAppsExtrakey.GUID, "com.sec.android.app.shealth");
                break;

            case Store.IDX_GOOGLE_PLAY:
                intent.setData(Uri.parse(
                        "market://details?id=" + "com.sec.android.app.shealth"));
                intent.setPackage(Store.PKG_GOOGLE_PLAY);
                break;

            case Store.IDX_CN_360_STORE:
                intent.setData(Uri.parse(
                        "market://details?id=" + "com.sec.android.app.shealth"));
                intent.setPackage(Store.PKG_CN_360_STORE);
                break;

            case Store.IDX_CN_BAIDU:
                intent.setData(Uri.parse(
                        "market://details?id=" + "com.sec.android.app.shealth"));
                intent.setPackage(Store.PKG_CN_BAIDU);
                break;

            case Store.IDX_CN_QQ:
                intent.setData(Uri.parse(
                        "market://details?id=" + "com.sec.android.app.shealth"));
                intent.setPackage(Store.PKG_CN_QQ);
                break;

            default:
                // No store is installed, so there is nothing to open.
                return;
        }
        // Added after the switch so every store intent gets it; the default case returns before
        // reaching here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.d("[HealthConnectivity]", "HealthConnectivityLaunch >> getIntent() intent : " + intent.toString());

        context.startActivity(intent);
    }

    /**
     * Extra keys of the Galaxy Apps store intent.
     */
    public static class GalaxyAppsExtrakey {
        /**
         * These fields are not final, so they can be reassigned at runtime, unlike the ExtraKey
         * and Store constants.
         */
        public static String DIRECT_CALL = "directcall";
        public static String CALLER_TYPE =  "CallerType";
        public static String GUID = "GUID";
    }

    /**
     * Store packages and their lookup order.
     */
    public static class Store {
        /**
         * Package names of the candidate stores; PKG_GALAXY_APPS_MAIN is an activity class inside
         * the first package, used as the component in startAppStore.
         */
        public static final String PKG_GALAXY_APPS = "com.sec.android.app.samsungapps";
        public static final String PKG_GALAXY_APPS_MAIN = "com.sec.android.app.samsungapps.Main";
        public static final String PKG_GOOGLE_PLAY = "com.android.vending";
        public static final String PKG_CN_360_STORE = "com.qihoo.appstore";
        public static final String PKG_CN_BAIDU = "com.baidu.appsearch";
        public static final String PKG_CN_QQ = "com.tencent.android.qqdownloader";

        /**
         * Serve both as positions in the lookup list and as switch cases in startAppStore; they
         * must stay consecutive from 0 for the positional adds, and -1 lies outside that range to
         * mean no store.
         */
        public static final int IDX_GALAXY_APPS = 0;
        public static final int IDX_GOOGLE_PLAY = 1;
        public static final int IDX_CN_360_STORE = 2;
        public static final int IDX_CN_BAIDU = 3;
        public static final int IDX_CN_QQ = 4;
        public static final int IDX_NO_AVAILABLE_STORE = -1;

    }
}

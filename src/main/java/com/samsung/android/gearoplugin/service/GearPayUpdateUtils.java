/*
 * Holds the update logic and device checks for the Gear Pay companion app.
 * checkAndUpdateGearPayApk goes through several gates in order: the app is installed, no update is
 * running, the update parameters can be read, and the network allows an update. It then asks
 * AppStoreVersionManager for the latest version and, in its callback, saves the version name and
 * then either starts a download or posts a notification. Static helpers read the version,
 * manufacturer, WiFi, screen and keyguard state; CommonJobService uses the screen and keyguard
 * checks to gate its jobs.
 */
package com.samsung.android.gearoplugin.service;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.widget.Toast;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.service.Util.GearPayStringProvider;
import com.samsung.android.gearoplugin.service.Util.SpayCaProviderHelper;
import com.samsung.android.gearoplugin.service.galaxyapps.AppStoreVersionManager;
import com.samsung.android.gearoplugin.service.galaxyapps.AppType;
import com.samsung.android.gearoplugin.service.galaxyapps.DownloadAndInstallServiceHelper;

import java.util.ArrayList;
import java.util.List;

public class GearPayUpdateUtils {
    static final String TAG = "GearPayUpdateUtils";
    /**
     * Filled by checkAndUpdateGearPayApk and read again inside the asynchronous version callback.
     */
    SpayCaProviderHelper.GearPayCAUpdateParams mGearPayCAUpdateParams = null;
    private String mLatestVersionName = "";
    private static final int NOTI_APP_DOWNLOAD  = 512; // 0x200

    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms. Because this is a long, the week, 30-day month and
     * 365-day year products are computed in long arithmetic; a year is 31,536,000,000 ms.
     */
    public static final long millisForADay = 1000 * 60 * 60 * 24;
    public static final long millisForAWeek = millisForADay * 7;
    public static final long millisForAMonth = millisForADay * 30;
    public static final long millisForAYear = millisForADay * 365;

    Context mContext = null;

    public GearPayUpdateUtils(Context context) {
        mContext = context;
    }

    public void checkAndUpdateGearPayApk() {
        // A version code of 0 means the package was not found (see getAppVersionCode), so the
        // check stops there.
        if (getAppVersionCode(mContext) == 0) {
            Log.e(TAG, "checkAndUpdateGearPayApk - CA is not installed. Skip");
            return;
        }
        if (DownloadAndInstallServiceHelper.isUpdating(mContext)) {
            Log.e(TAG, "checkAndUpdateGearPayApk - Updating is in progress. Skip");
            return;
        }
        mGearPayCAUpdateParams = SpayCaProviderHelper.getUpdateParamsFromCA(mContext);
        if (mGearPayCAUpdateParams != null) {
            showAutoUpdateTypeToLog (mGearPayCAUpdateParams.autoUpdate);

            // The network check runs before the store query so that no lookup starts when an
            // update could not proceed.
            if (shouldRunVersionUpdate(mContext, mGearPayCAUpdateParams.autoUpdate)) {

                AppStoreVersionManager appStoreVersionManager = AppStoreVersionManager.getInstance();
                appStoreVersionManager.getLatestVersion(AppType.CA, new AppStoreVersionManager.ResultListener() {
                    @Override
                    public void onDone(Boolean hasUpdate, AppStoreVersionManager.AppInfo result) {
                        if (hasUpdate) {
                            Log.d(TAG, "checkAndUpdateGearPayApk - has update version");
                            mLatestVersionName = result.getStoreVersionName();
                            GearPayUpdatePreferences mPref = GearPayUpdatePreferences.getInstance(mContext);
                            // The latest store version is recorded whenever an update exists,
                            // whichever branch follows.
                            mPref.setLastVersion(mLatestVersionName);
                                // auto update type 0 means "Never"
                                if(isSamsungDevice() && mGearPayCAUpdateParams.autoUpdate != 0) {
                                    // The network is checked again because the callback runs later
                                    // and the connection may have changed since the first check.
                                    if (shouldRunVersionUpdate(mContext, mGearPayCAUpdateParams.autoUpdate)) {
                                        DownloadAndInstallServiceHelper.startDownload(mContext, result);
                                    } else {
                                        Log.e(TAG, "checkAndUpdateGearPayApk - No data network or network type violates user preference");
                                    }
                                } else {
                                    // Non-Samsung devices, listed GED models and the Never type
                                    // get a notification instead of an automatic download.
                                    showAppUpdateNotification(mContext);
                                }
                        } else {
                            Log.d(TAG, "checkAndUpdateGearPayApk - No update version");
                        }
                    }
                });
            } else {
                Log.e(TAG, "checkAndUpdateGearPayApk - shouldRunVersionUpdate == false");
            }
        } else {
            Log.e(TAG, "checkAndUpdateGearPayApk - mGearPayCAUpdateParams == null");
        }
    }

    private void showAutoUpdateTypeToLog (int autoUpdateType) {
        switch (autoUpdateType) {
            case 0:
                Log.d(TAG, "Auto update type: Never");
                break;
            case 1:
                Log.d(TAG, "Auto update type: WiFi");
                break;
            case 2:
                Log.d(TAG, "Auto update type: Whenever");
                break;
            default:
                Log.e(TAG, "Auto update type: Unknown");
                break;
        }
    }

    public static boolean isWifiConnected(Context context) {
        WifiManager mgrWifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // A networkId of -1 means WifiManager reports no configured network associated.
        return mgrWifi != null && mgrWifi.getConnectionInfo() != null && mgrWifi.getConnectionInfo().getNetworkId() != -1;
    }

    /**
     * Type 2 always allows the update; every other value, including 0 and unknown types, allows it
     * only while WiFi is connected.
     */
    public static boolean shouldRunVersionUpdate (Context context, int autoUpdateType) {
        boolean result = false;
        // auto update type 2 means "Whenever"
        if (autoUpdateType == 2) {
            result = true;
        } else {
            if (isWifiConnected(context)) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isAndroidStoreAvailable(Context context) {
        boolean ret = true;
        try {
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            Log.d(TAG, "PlayStore is available");
        } catch (PackageManager.NameNotFoundException e) {
            // Package not found.
            Log.e(TAG, "PlayStore is unavailable");
            ret = false;
        }
        return ret;
    }

    /**
     * A manufacturer of "SAMSUNG" in any case counts as Samsung, except for the two model strings
     * matched in isSamsungGEDModel.
     */
    public static boolean isSamsungDevice() {
        if (isSamsungGEDModel()) {
            return false;
        } else {
            if (Build.MANUFACTURER.equalsIgnoreCase("SAMSUNG")) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSamsungGEDModel() {

        if (Build.MODEL == null) {

            return false;
        }

        // contains() also matches longer model names that include these substrings.
        if (Build.MODEL.contains("SM-G900FG") || Build.MODEL.contains("GT-I9505G")) {

            return true;
        }

        return false;
    }

    public static int getAppVersionCode(Context context) {
        int versionCode = 0;
        PackageInfo pi;

        try {
            PackageManager pm = context.getPackageManager();
            pi = null;
            if (pm != null) {
                // Returns 0 when the package is not installed or PackageManager is null, and
                // callers treat 0 as not installed.
                pi = pm.getPackageInfo("com.samsung.android.samsungpay.gear", 0);
            }
            if (pi != null) {
                versionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return versionCode;
    }

    /**
     * Drops the dash and keeps only the last two characters of the part after the first dash,
     * padding with zeros as needed. Example: "1.2.03-4567" becomes "1.2.03" + "67" = "1.2.0367".
     * "1.2.03-5" becomes "1.2.0305", and the fallback "00.0.00-000" becomes "00.0.0000". Any parts
     * after a second dash are ignored, and a name without a dash comes back unchanged.
     */
    public static String getAppVersion(Context context) {
        String appVersion = getAppVersionInternal(context);

        String versions[] = appVersion.split("-");

        if (versions.length > 1) {
            StringBuilder sb = new StringBuilder(versions[0]);
            if (versions[1].length() > 2) {
                sb.append(versions[1].subSequence(versions[1].length() - 2, versions[1].length()));
            } else if (versions[1].length() == 2) {
                sb.append(versions[1]);
            } else if (versions[1].length() == 1){
                sb.append("0").append(versions[1]);
            } else {
                sb.append("00");
            }
            appVersion = sb.toString();
        }
        return appVersion;
    }

    private static String getAppVersionInternal(Context context) {
        String appVer = null;
        try {
            PackageInfo pi = null;
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    pi = pm.getPackageInfo(context.getPackageName(), 0);
                }
                if (pi != null) {
                    appVer = pi.versionName;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, e.getMessage());
            // A failed lookup or a null versionName both fall back to this default, so the method
            // never returns null.
            appVer = "00.0.00-000";
        }
        if(appVer == null) {
            appVer = "00.0.00-000";
        }
        return appVer;
    }

    public static void showAppUpdateNotification(Context context) {
        Log.d(TAG, "Show update notification");
        // Any update notification posted through the Gear Pay app is removed first, so only this
        // one remains.
        SpayCaProviderHelper.removeUpdateNotificationFromCA(context);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);

        builder.setSmallIcon(R.drawable.quickpanel_push_icon_samsungpay_s);
        builder.setTicker(context.getString(R.string.update_available));
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(context.getString(R.string.update_available));
        builder.setContentText(context.getString(R.string.update_samsung_pay));
        if (Build.VERSION.SDK_INT >= 26) {
            // On API 26 and above, a notification needs a channel; this id names a channel that
            // must already exist.
            builder.setChannelId("a.GENERAL_NOTIFICATION_CHANNEL_ID");
        }

        Intent downloadIntent = new Intent(context, GearPayUpdateService.class);
        downloadIntent.setAction("com.samsung.android.samsungpay.gear.CA_APP_INSTALL_UPDATE");
        downloadIntent.putExtra("extra_app_type", AppType.CA.toString());

        PendingIntent pendingIntent = PendingIntent
                .getService(context, 0, downloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notice = builder.build();
        // The fixed id 512 makes a repeated call replace the earlier notification, and
        // cancelAppUpdateNotification removes it by the same id.
        notificationManager.notify(NOTI_APP_DOWNLOAD, notice);
    }

    public static void cancelAppUpdateNotification(Context context) {
        NotificationManager notificationManager
                = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTI_APP_DOWNLOAD);
    }

    public static void showInstallingToast(Context context) {
            try {
                // Errors from building or showing the toast are logged as warnings and do not
                // reach the caller.
                Toast.makeText(context, GearPayStringProvider.getInstallingToastString(context), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.w(TAG, e.getMessage());
            }
    }

    public static ArrayList<String> getExistMobileApps(Context context) {
        Log.d(TAG, "getExistMobileApps");
        ArrayList<String> packageList = new ArrayList<>();
        PackageManager pkmgr = context.getPackageManager();
        // Finds the packages of all services that handle the Gear SDK receive action; the result
        // is an empty list when none do.
        List<ResolveInfo> lst = pkmgr.queryIntentServices(new Intent("com.samsung.android.samsungpaygearsdk.ACTION_RECEIVE_FROM_GEAR"), PackageManager.GET_META_DATA);
        if (lst.size() > 0){
            for (ResolveInfo riE : lst) {
                Log.d(TAG, "registered receiver : " + riE.serviceInfo.packageName);
                packageList.add(riE.serviceInfo.packageName);
            }
        }
        return packageList;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // isInteractive is true while the device is awake and ready for input, and
        // CommonJobService treats that as screen on.
        return powerManager.isInteractive();
    }

    public static boolean checkDeviceLock(Context context) {
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard restricts input, meaning the lock screen is showing.
        boolean isPhoneLocked = myKM.inKeyguardRestrictedInputMode();
        return isPhoneLocked;
    }
}

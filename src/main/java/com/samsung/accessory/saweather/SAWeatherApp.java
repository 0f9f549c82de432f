/*
 * Bootstraps the weather SDK for a wearable plugin by reading metadata from the daemon package.
 * init picks a log tag and chooses internal or content-resolver database access through getDBType,
 * which in turn checks checkOOSInternal and the gear mode. It derives a database version,
 * configures and initializes WeatherSDKCommon, applies any stored CP override, then calls
 * initNetworkService. initNetworkService reads the database version back from the common config,
 * so it must run after WeatherSDKCommon.INITIALIZE. The remaining public checks compare the daemon
 * database version and a consumer version code against fixed thresholds to decide whether the
 * consumer is already updated.
 */
package com.samsung.accessory.saweather;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.samsung.accessory.saweather.common.SAWeatherSharedPreferences;
import com.samsung.accessory.saweather.common.Utils;
import com.samsung.android.weather.common.WeatherSDKCommon;
import com.samsung.android.weather.common.base.features.WeatherCscFeature;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.SLog;
import com.samsung.android.weather.network.WeatherSDKNetwork;
import com.samsung.android.weather.network.v1.request.RequestManagerV1;
import com.samsung.android.weather.service.WeatherSDKService;
import com.samsung.android.weather.service.provider.util.RetrieverUtil;

public class SAWeatherApp {
    /**
     * Consumer version codes are compared as plain integers; isConsumerWeatherUsingVersion2Api
     * treats codes at or above 300000000 as the Tizen 3 range and lower codes as Tizen 2.x.
     */
    private static final int EXPECTED_CONSUMER_VERSION_FOR_TWC_V1 = 200000000;
    private static final int EXPECTED_CONSUMER_VERSION_FOR_WCN_V1 = 200100000;
    private static final int EXPECTED_CONSUMER_VERSION_FOR_TIZEN3 = 300000000;
    private static final int EXPECTED_CONSUMER_VERSION_FOR_API_V2_TIZEN2 = 200200000;
    private static final int EXPECTED_CONSUMER_VERSION_FOR_API_V2_TIZEN3 = 300200000;
    /**
     * Compared against the daemon's model version metadata; a match gives a starting database
     * version of 35.
     */
    public static final String MODEL_DREAM = "2017A";
    /**
     * Gear modes at or above this value redirect the service package to the daemon app.
     */
    public static final int GEARMODE_DEEPLINK_TO_WEATHERWIDGET = 1;

    public static void init(Context context) {
        // Setting Log-Tag
        String tagPrefix = "WeatherGearO";
        Context appContext = context.getApplicationContext();
        // The first matching check wins, and "WeatherGearO" stays the prefix when none match.
        if (DeviceUtil.isGearG(appContext))
            tagPrefix = "WeatherGearG";
        else if (DeviceUtil.isGearFit(appContext))
            tagPrefix = "WeatherGearFit2";
        else if (BuildConfig.GEAR_PACKAGE_NAME.equals(appContext.getPackageName()))
            tagPrefix = "WeatherGearP";

        String servicePackage = appContext.getPackageName();

        SLog.d("", "PackageName : " + servicePackage);
        // True only when the daemon's cptype metadata equals "WCN", ignoring case; any lookup
        // failure yields false.
        boolean forceWCN = getWCNMetadata(appContext);

        // getDaemonDBVersion calls getDBType again, so the OOS and daemon-division checks run more
        // than once during init.
        int databaseVersion = getDaemonDBVersion(appContext);

        int gearMode = getWeatherWidgetGearMode(context);
        // For example, gear mode 1 or 2 sends service traffic to com.sec.android.daemonapp instead
        // of this plugin's own package.
        if (gearMode >= GEARMODE_DEEPLINK_TO_WEATHERWIDGET)
            servicePackage = "com.sec.android.daemonapp";

        // Setting Weather SDK common config
        WeatherSDKCommon.Config commonConfig = new WeatherSDKCommon.Config().setDebugTagPrefix(tagPrefix).enableL2Cache(false)
                .setDBAccessType(getDBType(appContext)).setServicePackage(servicePackage).setForceWCN(forceWCN)
                 .setContentResolverReceiverDBVersion(databaseVersion);

        SLog.d("", "Service Package : " + servicePackage);

        // Initializing Logic
        WeatherSDKCommon.INITIALIZE(appContext, commonConfig);

        // Get CP information from SharedPreferences
        String strCPType = SAWeatherSharedPreferences.getInitCpType(appContext);
        // A null preference means no override; an unavailable CP type is only logged and the
        // configured CP stays in effect.
        if (strCPType != null) {
            SLog.d("", "CP Type is set from pref. : " + strCPType);
            if (WeatherCscFeature.isAvailableCP(strCPType)) {
                // Apply CP information
                WeatherCscFeature.setFakeCP(strCPType);
            } else {
                SLog.d("", "CP Type is not available. : " + strCPType);
            }
        }

        initNetworkService(appContext);
    }

    public static boolean checkUpdatingGearWeatherConsumer(Context context) {
        int daemonDBVsision = getDaemonDBVersion(context);
        // For example, 39 gives false and 40 gives true; internal database access reports 99999
        // and so always passes.
        return daemonDBVsision > 39;
    }

    public static boolean checkOOSInternal(Context context) {
        int gearMode = getWeatherWidgetGearMode(context);
        // All three must hold: the package is one of the two plugin packages, the gear mode is
        // below 3, and Utils.isOOS() is true.
        if ((BuildConfig.GEAR_PACKAGE_NAME.equals(context.getPackageName()) || "com.samsung.android.modenplugin".equals(context
                .getPackageName())) && gearMode < 3 && Utils.isOOS()) {
            SLog.d("", "checkOOSInternal : true");
            return true;
        }
        return false;
    }

    /**
     * @return 1 for content resolver access, 0 for internal db access
     */
    private static int getDBType(Context context) {
        int ret = 1;

        // The OOS internal case picks internal access without consulting the daemon division.
        if (checkOOSInternal(context)) {
            ret = 0;
        } else {
            String version = null;
            // Non-Samsung devices leave version null, which forces internal access below.
            if (DeviceUtil.isSamsungDevice(context)) {
                version = RetrieverUtil.getDaemonDivision(context);
            }
            boolean match = version != null;

            if (match) {
                // 2016 only
                boolean checkMatch = "2016".equalsIgnoreCase(version);
                // On SDK 26 and above content-resolver access is used whatever the division is;
                // for example, division "2015" on SDK 25 selects internal access (0).
                boolean socOverOOs = android.os.Build.VERSION.SDK_INT >= 26;

                SLog.d("", "daemonVersion : " + version + " , match : " + checkMatch + " , oos : " + socOverOOs);

                if (checkMatch || socOverOOs) {
                    SLog.d("", "content resolver");
                } else {
                    ret = 0;
                    SLog.d("", "internal");
                }
            } else {
                SLog.d("", "not samsung device!! so, it sets internal db type.");
                ret = 0;
            }
        }

        return ret;
    }

    private static int getDaemonDBVersion(Context context) {
        int databaseVersion = 0;
        if (getDBType(context) == 1) {
            String revision = getRevisionMetadata(context); // get value from model version first
            // getRevisionMetadata substitutes "Meta-Fail" for null or failed lookups, so equals
            // can be called directly here.
            if (revision.equals(MODEL_DREAM)) {
                databaseVersion = 35;
            }
            
            // overwrite value
            int version = getDBRevisionMetadata(context);

            // Metadata overrides only when it is 35 or more: a Dream model with metadata 0 keeps
            // 35, metadata 40 gives 40, and a non-Dream model with metadata 20 ends at 0.
            if (version >= 35) {
                databaseVersion = version;
            }
        } else {
            // With internal access this large value passes every later threshold check: above 39
            // for the daemon check and not below 39 for the network plugin.
            databaseVersion = 99999;
        }

        return databaseVersion;
    }

    private static String getRevisionMetadata(Context context) {
        String result = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo("com.sec.android.daemonapp",
                    PackageManager.GET_META_DATA);
            // A package without any metadata has null metaData, which surfaces as the
            // NullPointerException caught below.
            result = appInfo.metaData.getString("com.samsung.android.weather.model.version");
        } catch (PackageManager.NameNotFoundException e) {
            result = "Meta-Fail";
            SLog.e("", "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            result = "Meta-Fail";
            SLog.e("", "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        if (result == null) {
            result = "Meta-Fail";
        }
        return result;
    }

    private static int getDBRevisionMetadata(Context context) {
        int databaseVersion = 0;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo("com.sec.android.daemonapp",
                    PackageManager.GET_META_DATA);
            Object retObj = appInfo.metaData.get("com.samsung.android.weather.model.DBVersion");
            if (retObj instanceof String) {
                String strDBVersion = (String) retObj;
                // A non-numeric string throws NumberFormatException, which the generic handler
                // turns into 0.
                databaseVersion = Integer.valueOf(strDBVersion);
                SLog.d("", "metadata String type : " + databaseVersion);
            } else if (retObj instanceof Integer) {
                databaseVersion = (Integer) retObj;
                SLog.d("", "metadata Integer type : " + databaseVersion);
            }
        } catch (PackageManager.NameNotFoundException e) {
            databaseVersion = 0;
            SLog.e("", "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            databaseVersion = 0;
            SLog.e("", "Failed to load meta-data, NullPointer: " + e.getMessage());
        } catch (Exception e) {
            databaseVersion = 0;
            SLog.e("", "Failed to load meta-data : " + e.getMessage(), e);
        }

        // cap the DB version on API level 24
        if (Build.VERSION.SDK_INT == 24 && (databaseVersion > 38)) {
            databaseVersion = 38;
        }

        return databaseVersion;
    }

    protected static void initNetworkService(Context context) {
        // This is the databaseVersion that init stored through
        // setContentResolverReceiverDBVersion.
        int contentResolverReceiverDBVersion = WeatherSDKCommon.getConfig().getContentResolverReceiverDBVersion();
        WeatherSDKNetwork.Config networkConfig = new WeatherSDKNetwork.Config();
        // Below 39 the version 1 request manager is installed; otherwise no plugin is set and the
        // SDK's default stays in place.
        if (contentResolverReceiverDBVersion < 39) {
            networkConfig.setNetworkPlugin(RequestManagerV1.getInstance(context));
            SLog.d("", "network plugin version 1 : " + contentResolverReceiverDBVersion);
        } else {
            // default network plugin version 2
            SLog.d("", "network plugin version 2 : " + contentResolverReceiverDBVersion);
        }

        networkConfig.setAppID("WeatherWidget");
        WeatherSDKNetwork.INITIALIZE(context, networkConfig);
        WeatherSDKService.Config serviceConfig = new WeatherSDKService.Config();
        serviceConfig.setSettingObserverBroadcastType(1);
        WeatherSDKService.INITIALIZE(context, serviceConfig);
    }

    public static boolean checkWeatherAppExist(Context context) {
        boolean hasWeatherConsumer = false;
        boolean socOverOOs = false;
        socOverOOs = Build.VERSION.SDK_INT >= 26;
        // On SDK 26 and above the method returns false without querying the package manager.
        if (socOverOOs) {
            SLog.d("", "over oos, so send to daemonapp, no need to check the exist of weather package.");
        } else {
            PackageInfo packageInfo = null;
            try {
                // A missing package throws NameNotFoundException, which the catch turns into
                // false.
                packageInfo = context.getPackageManager().getPackageInfo("com.samsung.android.weather", PackageManager
                        .GET_META_DATA);

                if (packageInfo != null) {
                    hasWeatherConsumer = true;
                }
            } catch (Exception e) {
                SLog.e("", "Failed to check weather package : " + e.getMessage(), e);
                hasWeatherConsumer = false;
            }
        }

        return hasWeatherConsumer;
    }

    public static int getWeatherWidgetGearMode(Context context) {
        int gearMode = 0;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo("com.sec.android.daemonapp",
                    PackageManager.GET_META_DATA);
            // A missing key yields 0; a missing package or null metaData is caught and also leaves
            // 0.
            gearMode = appInfo.metaData.getInt("com.samsung.android.weather.gearmode", 0);
        } catch (Exception e) {
            SLog.e("", "Failed to load meta-data : " + e.getMessage(), e);
        }

        return gearMode;
    }

    private static boolean getWCNMetadata(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo("com.sec.android.daemonapp",
                    PackageManager.GET_META_DATA);

            // A missing cptype entry makes cpType null, so equalsIgnoreCase throws and the catch
            // returns false.
            String cpType = appInfo.metaData.getString("com.samsung.android.weather.model.cptype");
            if (cpType.equalsIgnoreCase("WCN")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            SLog.e("", "Failed to load meta-data : " + e.getMessage(), e);
        }
        return false;
    }

    public static boolean isWeatherConsumerAlreadyUpdated(Context context, int consumerVersionCode) {
        // Starts as true, so CP types other than TWC, CMA, KOR and JPN always count as already
        // updated.
        boolean isWeatherConsumerAlreadyUpdated = true;
        String cpType = WeatherCscFeature.getConfigCpType();
        SLog.d("", "checkWeatherAppVersion : " + cpType);

        boolean isWeatherDaemonUsingVersion2Api = checkUpdatingGearWeatherConsumer(context);
        boolean isConsumerWeatherUsingVersion2Api = isConsumerWeatherUsingVersion2Api(consumerVersionCode);

        switch (cpType) {
            case "TWC":
                // Because && binds tighter than ||, each pair is its own case: for example, a
                // version 1 daemon with consumer 199999999 gives false, while a version 2 daemon
                // with consumer 250000000 passes the version 2 check.
                if (!isWeatherDaemonUsingVersion2Api && (consumerVersionCode < EXPECTED_CONSUMER_VERSION_FOR_TWC_V1) ||
                        // check outdated weather consumer for version 1
                        (isWeatherDaemonUsingVersion2Api && !isConsumerWeatherUsingVersion2Api))
                    // check weather consumer for version 2
                    isWeatherConsumerAlreadyUpdated = false;
                break;
            case "CMA":
                // CMA consumers are checked only on WCN devices; otherwise they count as updated.
                if (DeviceUtil.isWCN()) {
                    if ((!isWeatherDaemonUsingVersion2Api && (consumerVersionCode < EXPECTED_CONSUMER_VERSION_FOR_WCN_V1)) ||
                            // check outdated weather consumer for version 1
                            (isWeatherDaemonUsingVersion2Api && !isConsumerWeatherUsingVersion2Api))
                        // check weather consumer for version 2
                        isWeatherConsumerAlreadyUpdated = false;
                }
                break;
            case "KOR":
            case "JPN":
                // KOR and JPN have no version 1 floor; only a version 2 daemon paired with a
                // version 1 consumer fails.
                if (isWeatherDaemonUsingVersion2Api && !isConsumerWeatherUsingVersion2Api)
                    isWeatherConsumerAlreadyUpdated = false;
                break;
        }

        return isWeatherConsumerAlreadyUpdated;
    }

    /**
     * result : true -> Weather 2.0 Consumer Api
     * false -> Weather 1.0 Consumer Api
     */
    private static boolean isConsumerWeatherUsingVersion2Api(int consumerVersionCode) {
        // The first branch reduces to at least 300200000; for example, 300100000 fails both
        // branches and returns false, 200200000 returns true, and 200100000 returns false.
        if (consumerVersionCode >= EXPECTED_CONSUMER_VERSION_FOR_TIZEN3 && consumerVersionCode >= EXPECTED_CONSUMER_VERSION_FOR_API_V2_TIZEN3) {
            // Tizen 3.0 consumer using the version 2 api
            return true;
        } else if (consumerVersionCode < EXPECTED_CONSUMER_VERSION_FOR_TIZEN3 && consumerVersionCode >= EXPECTED_CONSUMER_VERSION_FOR_API_V2_TIZEN2) {
            // Tizen 2.x consumer using the version 2 api
            return true;
        } else
            return false;
    }
}

/*
 * Static helpers that answer capability questions about a connected wearable and the host phone,
 * and that read and write small per-device preference values. Wearable questions mostly follow one
 * chain: ManagerUtils.getStatusManager(deviceID), then getWearableStatus() (or getHostStatus()),
 * then the DeviceInfo feature map or app list. A DeviceNotSupportedException is printed and
 * swallowed, so a missing link turns into false, null or an empty string rather than an error.
 * Host questions go to PackageManager, SensorManager, TelephonyManager and vendor feature
 * factories. Preference helpers key either by device type, which needs the wearable status to be
 * loaded first, or by deviceID through PrefUtils files.
 */
package com.samsung.android.hostmanager.status;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.floatingfeature.FloatingFeatureFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.pm.PMFeatureFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.AppInfo;
import com.samsung.android.hostmanager.aidl.CallForwardSetup;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.callforward.CallForwardParser;
import com.samsung.android.hostmanager.callforward.MultiSimCallForwardManager;
import com.samsung.android.hostmanager.eSimManager.log.EsimLog;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.manager.DeviceManager;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Holds only static members and keeps no state of its own between calls; every result is
 * recomputed from the managers, system services or preference files on each call.
 */
public final class StatusUtils {
    private static final String TAG = StatusUtils.class.getSimpleName();

    /**
     * Walks factory, then device manager, then status manager, then wearable status, checking each
     * link for null, so an unknown device or a status that is not loaded yet yields null instead
     * of throwing.
     */
    public static String getDeviceType(String deviceID) {
        String deviceType = null;
        DeviceInfo deviceInfo = null;

        try {
            // getDeviceManager may throw DeviceNotSupportedException, which the catch below
            // handles by leaving deviceType null.
            DeviceManager deviceManager = WearableDeviceFactory.getInstance().getDeviceManager(deviceID);

            if (deviceManager != null) {
                IStatusManager status = deviceManager.getStatusManager();

                if (status != null) {
                    deviceInfo = status.getWearableStatus();
                }
            }

            if (deviceInfo != null) {
                deviceType = deviceInfo.getDeviceType();
            } else {
                Log.e(TAG, "ST::StatusUtils::getDeviceType::deviceInfo is null");
            }
        } catch (DeviceNotSupportedException e1) {
            e1.printStackTrace();
        }

        Log.d(TAG, "ST::StatusUtils::getDeviceType::deviceType = " + deviceType);
        return deviceType;
    }

    /**
     * Unlike getDeviceType, the chain below has no null checks between calls, so only a
     * DeviceNotSupportedException is turned into a null return; callers should still treat null as
     * "no status available".
     */
    public static DeviceInfo getDeviceInfo(String deviceID) {
        Log.i(TAG, "ST::StatusUtils::getDeviceInfo()::deviceID = " + deviceID);

        DeviceInfo deviceInfo = null;

        try {
            deviceInfo = WearableDeviceFactory.getInstance().getDeviceManager(deviceID).getStatusManager()
                    .getWearableStatus();
        } catch (DeviceNotSupportedException e1) {
            e1.printStackTrace();
        }

        Log.d(TAG, "ST::StatusUtils::getDeviceInfo::deviceType = " + deviceInfo);
        return deviceInfo;
    }

    /**
     * True only if the wearable's reported app list has an entry whose package name equals
     * packageName ignoring case; null entries and null names are skipped, and a null packageName
     * never matches because equalsIgnoreCase(null) is false.
     */
    public static boolean isSupportAppPackageWearable(String deviceID, String packageName) {
        Log.d(TAG,
                "ST::StatusUtils::isSupportAppPackageWearable()::deviceID = " + deviceID + " packageName = "
                + packageName);
        boolean ret = false;

        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(deviceID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }

        if (statusManager != null) {
            DeviceInfo deviceInfo = statusManager.getWearableStatus();
            if (deviceInfo != null) {
                ArrayList<AppInfo> listAppInfo = deviceInfo.getAppInfoList();

                if (listAppInfo != null) {
                    for (AppInfo info : listAppInfo) {
                        if (info != null) {
                            String devicePackageName = info.getPackageName();
                            if (devicePackageName != null) {
                                if (devicePackageName.equalsIgnoreCase(packageName)) {
                                    ret = true;
                                    // The first match is enough, so the scan stops here instead of
                                    // walking the rest of the list.
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                Log.e(TAG, "ST::StatusUtils::isSupportAppPackageWearable::deviceInfo = null");
            }
        }

        Log.d(TAG, "ST::StatusUtils::isSupportAppPackageWearable::ret = " + ret);
        return ret;
    }

    /**
     * Looks the feature up in the wearable's device feature map and returns true only for a value
     * equal to "true" ignoring case; a missing status, map or key all give false.
     */
    public static boolean isSupportFeatureWearable(String deviceID, String feature) {
        Log.i(TAG, "ST::StatusUtils::isSupportFeatureWearable()::deviceID=[" + deviceID + "]" + " feature=["
                + feature + "]");

        String value = null;
        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(deviceID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }

        if (statusManager != null) {
            DeviceInfo deviceInfo = statusManager.getWearableStatus();
            if (deviceInfo != null) {
                // The feature map holds plain strings, so a key such as "support.widgets" maps to
                // text like "true" rather than a boolean.
                HashMap<String, String> wearableDeviceFeatures = deviceInfo.getDeviceFeature();

                if (wearableDeviceFeatures != null) {
                    Log.d(TAG,
                            "ST::StatusUtils::isSupportFeatureWearable() the value is ..."
                            + wearableDeviceFeatures.get(feature));
                    value = wearableDeviceFeatures.get(feature);
                }
            } else {
                Log.e(TAG, "ST::StatusUtils::isSupportFeatureWearable::deviceInfo is null");
            }
        }

        Log.d(TAG, "ST::StatusUtils::isSupportFeatureWearable::feature=[" + feature + "] value=["
                + value + "]");

        // Side effect on every call for the widgets feature: when its value is "true" the host
        // manager is told to update the widgets menu, so calling this method repeatedly re-sends
        // that update each time.
        if ("support.widgets".equalsIgnoreCase(feature) && !TextUtils.isEmpty(value)
                && value.equalsIgnoreCase("true")) {
            IUHostManager.getInstance().sendUpdateForWidgetsMenu(value.equalsIgnoreCase("true"));
        }

        if (value != null) {
            return value.equalsIgnoreCase("true");
        }
        Log.e(TAG, "ST::StatusUtils::isSupportFeatureWearable value is null");
        return false;
    }

    /**
     * Same lookup as isSupportFeatureWearable but returns the raw feature string, so callers can
     * compare values other than "true"; null means the status, map or key was absent.
     */
    public static String getReleasFeatureWearable(String deviceID, String feature) {
        Log.i(TAG, "ST::StatusUtils::getReleasFeatureWearable()::deviceID=[" + deviceID + "]" + " feature=["
                + feature + "]");

        String value = null;

        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(deviceID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }

        if (statusManager != null) {
            DeviceInfo deviceInfo = statusManager.getWearableStatus();
            if (deviceInfo != null) {
                HashMap<String, String> wearableDeviceFeatures = deviceInfo.getDeviceFeature();

                if (wearableDeviceFeatures != null) {
                    value = wearableDeviceFeatures.get(feature);
                }
            } else {
                Log.e(TAG, "ST::StatusUtils::getReleasFeatureWearable::deviceInfo is null");
            }
        }

        Log.d(TAG, "ST::StatusUtils::getReleasFeatureWearable::feature=[" + feature + "] value=["
                + value + "]");
        return value;
    }

    /**
     * Searches every app entry of the wearable for feature keys starting with "requiredPackage" or
     * "RequiredPackage" and returns true when any such value equals packageName exactly
     * (case-sensitive).
     */
    public static boolean isRequiredPacakgeWearable(String deviceID, String packageName) {
        Log.i(TAG, "ST::StatusUtils::isRequiredPacakgeWearable()::deviceID=[" + deviceID + "]"
                + " packageName=[" + packageName + "]");

        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(deviceID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }

        // hasWearableStatus() is checked before reading the status, so an unloaded status returns
        // false without touching the app list.
        if (statusManager != null && statusManager.hasWearableStatus()) {
            if (deviceID == null) {
                Log.e(TAG, "ST::StatusUtils::isRequiredPacakgeWearable:: deviceID is null");
            } else {
                DeviceInfo deviceInfo = statusManager.getWearableStatus();

                Log.i(TAG, "ST::StatusUtils::isRequiredPacakgeWearable:: Start to check RequiredPackage");

                if (deviceInfo != null) {
                    int wearableStatusGetAppInfoListSize = deviceInfo.getAppInfoList().size();
                    for (int i = 0; i < wearableStatusGetAppInfoListSize; i++) {
                        // Each app's features map goes from a key to an inner map; the iterator
                        // walks the outer keys so prefixed entries such as "requiredPackage1" and
                        // "requiredPackage2" can both be checked.
                        Iterator<String> iterator = deviceInfo.getAppInfoList().get(i).getFeatures().keySet().iterator();

                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            if (key.startsWith("requiredPackage") || key.startsWith("RequiredPackage")) {
                                // The package value is stored in the inner map under the same key
                                // as the outer entry, hence the double get(key).
                                String value = deviceInfo.getAppInfoList().get(i).getFeatures().get(key).get(key);
                                Log.i(TAG, "ST::StatusUtils::isRequiredPacakgeWearable:: Checking list of RequiredPackage=["
                                        + value + "]");
                                if (packageName != null && packageName.equals(value)) {
                                    Log.d(TAG, "ST::StatusUtils::isRequiredPacakgeWearable:: "
                                            + "packageName=[" + packageName + "]" + " ret=true");
                                    return true;
                                }
                            }
                        }
                    }
                } else {
                    Log.e(TAG, "ST::StatusUtils::isRequiredPacakgeWearable:: deviceInfo is null");
                }
            }
        }

        Log.d(TAG, "ST::StatusUtils::isRequiredPacakgeWearable::packageName=[" + packageName + "] ret=false");
        return false;
    }

    /**
     * True only when an app entry's package name equals packageName exactly and that entry's
     * preloaded flag is "true" ignoring case; a matching name with any other flag keeps scanning
     * the remaining entries.
     */
    public static boolean isPreloadedPackageWearable(String deviceID, String packageName) {
        Log.i(TAG, "ST::StatusUtils::isPreloadedPackageWearable()::deviceID=[" + deviceID + "]"
                + " packageName=[" + packageName + "]");

        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(deviceID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }

        if (statusManager != null && statusManager.hasWearableStatus()) {
            if (deviceID == null) {
                Log.e(TAG, "ST::StatusUtils::isPreloadedPackageWearable:: deviceID is null");
            } else {
                DeviceInfo deviceInfo = statusManager.getWearableStatus();

                Log.i(TAG, "ST::StatusUtils::isPreloadedPackageWearable:: Start to check PreloadedPackage");

                if (deviceInfo == null) {
                    Log.e(TAG, "ST::StatusUtils::isPreloadedPackageWearable:: deviceInfo is null");
                } else {
                    int wearableStatusGetAppInfoListSize = deviceInfo.getAppInfoList().size();
                    for (int i = 0; i < wearableStatusGetAppInfoListSize; i++) {
                        if (deviceInfo.getAppInfoList().get(i).getPackageName().equals(packageName)) {
                            Log.d(TAG, "ST::StatusUtils::isPreloadedPackageWearable:: package detected");
                            if (deviceInfo.getAppInfoList().get(i).getPreloaded().equalsIgnoreCase("true")) {
                                Log.d(TAG, "ST::StatusUtils::isPreloadedPackageWearable::packageName=["
                                        + packageName + "]" + " ret=true");
                                return true;
                            }
                        }
                    }
                }
            }
        }

        Log.d(TAG, "ST::StatusUtils::isPreloadedPacakgeWearable::packageName=[" + packageName + "]"
                + " ret=false");
        return false;
    }

    /**
     * Same feature lookup and "true" comparison as isSupportFeatureWearable, but reads the host
     * status held by the status manager instead of the wearable status, and has no widgets side
     * effect.
     */
    public static boolean isSupportFeatureHost(String deviceID, String feature) {
        Log.i(TAG, "ST::StatusUtils::isSupportFeatureHost()::deviceID=[" + deviceID + "] feature=["
                + feature + "]");
        String value = null;

        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(deviceID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }

        if (statusManager != null) {
            DeviceInfo deviceInfo = statusManager.getHostStatus();

            if (deviceInfo != null) {
                HashMap<String, String> wearableDeviceFeatures = deviceInfo.getDeviceFeature();

                if (wearableDeviceFeatures != null) {
                    value = wearableDeviceFeatures.get(feature);
                }
            } else {
                Log.e(TAG, "ST::StatusUtils::isSupportFeatureHost::deviceInfo is null");
            }
        }

        Log.d(TAG, "ST::StatusUtils::isSupportFeatureHost::feature=[" + feature + "] value=[" + value
                + "]");

        if (value != null) {
            return value.equalsIgnoreCase("true");
        }
        Log.e(TAG, "ST::StatusUtils::isSupportFeatureHost value is null");
        return false;
    }

    /*
     * Returns the wearable's own phone number from its status when it supports voice calls.
     */
    public static String gearWearableNumberFromXML(String deviceID) {
        // Stays null unless the status, the feature map and a "voicecall" value of "true" are all
        // present.
        String phoneNumber = null;
        String voiceCall = null;
        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(deviceID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }

        if (statusManager != null) {
            DeviceInfo deviceInfo = statusManager.getWearableStatus();

            if (deviceInfo != null) {
                HashMap<String, String> wearableDeviceFeatures = deviceInfo.getDeviceFeature();

                if (wearableDeviceFeatures != null) {
                    voiceCall = wearableDeviceFeatures.get("voicecall");
                    if ("true".equalsIgnoreCase(voiceCall)) {
                        phoneNumber = wearableDeviceFeatures.get("phonenumber");
                    }
                }

            }
        }

        // Logging goes through CommonUtils.printPhoneNumber rather than Log so the number is
        // handled by that helper's own formatting.
        CommonUtils.printPhoneNumber(TAG, "gearWearableNumberFromXML()", phoneNumber);

        return phoneNumber;
    }

    /**
     * Scans every app's feature entries whose key starts with "feature", compares the inner map's
     * "id" entry with appFeatureID ignoring case, and returns the inner value stored under the
     * same key for the first match, or null.
     */
    public static String getAppFeatureWearable(String deviceId, String appFeatureID) {
        Log.i(TAG, "ST::StatusUtils::getAppFeatureWearable()::deviceID=[" + deviceId + "]" + " feature=["
                + appFeatureID + "]");
        String value = null;

        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(deviceId);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }

        if (statusManager != null) {
            DeviceInfo deviceInfo = statusManager.getWearableStatus();

            if (deviceInfo != null) {
                // AppInfo
                ArrayList<AppInfo> listAppInfo = deviceInfo.getAppInfoList();
                if (listAppInfo != null) {
                    int listAppInfoSize = listAppInfo.size();
                    for (int i = 0; i < listAppInfoSize; i++) {
                        // Feature
                        Iterator<String> iterator = listAppInfo.get(i).getFeatures().keySet().iterator();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            if (key.startsWith("feature")) {
                                Log.i(TAG, "ST::StatusUtils::getAppFeatureWearable::"
                                        + "id=" + listAppInfo.get(i).getFeatures().get(key).get("id")
                                        + " found");

                                // An inner map with no "id" entry would make this comparison
                                // throw, so every "feature" entry is expected to carry an id.
                                if (listAppInfo.get(i).getFeatures().get(key)
                                        .get("id").equalsIgnoreCase(appFeatureID)) {
                                    value = listAppInfo.get(i).getFeatures().get(key).get(key);
                                    Log.i(TAG, "ST::StatusUtils::getAppFeatureWearable::ret=" + value);
                                    // This break only leaves the key loop; the check on value
                                    // below is what also stops the outer loop over apps.
                                    break;
                                }
                            }
                        }
                        if (value != null) {
                            break;
                        }
                    }
                }
            } else {
                Log.e(TAG, "ST::StatusUtils::getAppFeatureWearable::deviceInfo is null");
            }
        }

        Log.d(TAG, "ST::StatusUtils::getAppFeatureWearable::appFeatureID=[" + appFeatureID
                + "] value=[" + value + "]");
        return value;
    }

    /**
     * Returns "" when no status manager or wearable status is available, otherwise whatever
     * platform version the status reports.
     */
    public static String getGearOSVersion(String deviceID) {
        Log.d(TAG, "getGearOSVersion()");

        String gearOSVersion = "";

        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(deviceID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }

        if (statusManager != null) {
            DeviceInfo deviceInfo = statusManager.getWearableStatus();

            if (deviceInfo != null) {
                gearOSVersion = deviceInfo.getDevicePlatformVersion();
            } else {
                Log.e(TAG, "getGearOSVersion::deviceInfo is null");
            }
        }

        return gearOSVersion;
    }

    /**
     * Builds a combined host/wearable model string. Example: host model "HOST" and gear model
     * "WATCH" give "HOST_WATCH"; a null or empty gear model gives just "HOST"; the single listed
     * model on platform "tizen" gets the fixed suffix "_SM-V700T". An empty host model yields "".
     */
    public static String getGearFakeModel(String gearPlatform, String gearModel) {
        Log.d(TAG, "getGearFakeModel()2");

        String fakeModel = "";
        String model = CommonUtils.getModelName();
        Log.d(TAG, "Host model name: " + model);
        if (!model.isEmpty()) {
            // Putting the literal first in equals keeps a null gearModel from throwing before the
            // null check in the next branch.
            if ("SM-V700".equals(gearModel) && "tizen".equalsIgnoreCase(gearPlatform)) {
                fakeModel = model + "_SM-V700T";
            } else if (gearModel == null || gearModel.isEmpty()) {
                fakeModel = model;
                Log.d(TAG, "getGearFakeModel::gearModel is null or empty");
            } else {
                fakeModel = model + "_" + gearModel;
            }
        }
        Log.d(TAG, "getGearFakeModel()-->FakeModel: " + fakeModel);
        return fakeModel;
    }

    /**
     * Same combining rules as the two-argument overload, but the platform comes from the wearable
     * status and the gear model from the device's preference file under "MODELNAME", so both must
     * have been stored earlier.
     */
    public static String getGearFakeModel(String deviceID) {
        Log.d(TAG, "getGearFakeModel()");

        // Fixed platform name that the wearable's reported platform is compared against, ignoring
        // case.
        String platform = "tizen";
        String fakeModel = "";
        String gearPlatform = "";

        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(deviceID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }

        if (statusManager != null) {
            DeviceInfo deviceInfo = statusManager.getWearableStatus();

            if (deviceInfo != null) {
                gearPlatform = deviceInfo.getDevicePlatform();
            } else {
                Log.e(TAG, "getGearFakeModel::deviceInfo is null");
            }
        }

        String gearModel = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");

        String model = CommonUtils.getModelName();
        Log.d(TAG, "Host model name: " + model);
        if (!model.isEmpty()) {
            if ("SM-V700".equals(gearModel) && platform.equalsIgnoreCase(gearPlatform)) {
                fakeModel = model + "_SM-V700T";
            } else if (gearModel == null || gearModel.isEmpty()) {
                fakeModel = model;
                Log.d(TAG, "getGearFakeModel::gearModel is null or empty");
            } else {
                fakeModel = model + "_" + gearModel;
            }
        }
        Log.d(TAG, "getGearFakeModel()-->FakeModel: " + fakeModel);
        return fakeModel;
    }

    /**
     * Stores the timestamp under "<deviceType>_timestamp" in the "hmStatus_timestamp" preferences;
     * because the key uses the device type, two devices of the same type overwrite each other, and
     * an unknown type writes nothing.
     */
    public static void putTimeStampFromPref(String deviceID, String timeStamp) {
        Log.d(TAG, "ST::putTimeStampFromPref TIMESTAMP PUT!!::" + timeStamp);
        String deviceType = StatusUtils.getDeviceType(deviceID);

        if (deviceType != null) {
            SharedPreferences.Editor editor;

            SharedPreferences sharedPref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences("hmStatus_timestamp", Context.MODE_PRIVATE);
            editor = sharedPref.edit();

            editor.putString(deviceType + "_timestamp", timeStamp);
            // apply() writes asynchronously, so a read right after this call sees the in-memory
            // value but the disk write may still be pending.
            editor.apply();
        } else {
            Log.e(TAG, "ST::deviceType is null");
        }
    }

    /**
     * Writes under "<deviceType>_gmVer" in "hmStatus_property"; getGMVerPref reads the same key,
     * so both must resolve the same device type.
     */
    public static void putGMVerPref(String deviceID, String gmVer) {
        Log.d(TAG, "ST::putGMVerPref::" + gmVer);

        String deviceType = StatusUtils.getDeviceType(deviceID);

        if (deviceType != null) {
            SharedPreferences.Editor editor;

            SharedPreferences sharedPref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences("hmStatus_property", Context.MODE_PRIVATE);
            editor = sharedPref.edit();
            editor.putString(deviceType + "_gmVer", gmVer);
            editor.apply();
        } else {
            Log.e(TAG, "ST::deviceType is null");
        }
    }

    /**
     * Returns "" when the device type is known but nothing was stored yet, and null when the
     * device type cannot be resolved.
     */
    public static String getGMVerPref(String deviceID) {
        String deviceType = StatusUtils.getDeviceType(deviceID);
        String ret = null;

        if (deviceType != null) {
            SharedPreferences sharedPref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences("hmStatus_property",
                            Context.MODE_PRIVATE);
            ret = sharedPref.getString(deviceType + "_gmVer", "");
        } else {
            Log.e(TAG, "ST::deviceType is null");
        }
        return ret;
    }

    /**
     * On devices where CommonUtils.isSamsungDevice() is true, tablets depend only on the
     * voice-capable property while other devices also need the telephony system feature;
     * everywhere else it needs the telephony feature and a phone type other than PHONE_TYPE_NONE.
     */
    public static boolean supportTelephony(Context context) {
        boolean retValue = false;
        boolean supportVoiceCall;
        boolean hasSystemFeatureTelephony = context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TELEPHONY);
        if (CommonUtils.isSamsungDevice()) {
            supportVoiceCall = SystemPropertyFactory.getAndroidSystemProperty().isVoiceCapable(context);
            if (CommonUtils.isTablet(context)) {
                retValue = supportVoiceCall;
            } else {
                retValue = hasSystemFeatureTelephony && supportVoiceCall;
            }
        } else {
            TelephonyManager telephonyManager = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE));
            // getSystemService is cast and used without a null check here, unlike getPhoneNumber,
            // so this branch relies on the telephony service being present.
            supportVoiceCall = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
            Log.i(TAG, "ST::StatusUtils::supportTelephony::supportVoiceCall others " + supportVoiceCall);
            retValue = hasSystemFeatureTelephony && supportVoiceCall;
        }

        Log.i(TAG, "ST::StatusUtils::supportTelephony::hasSystemFeatureTelephony "
                + hasSystemFeatureTelephony + " supportVoiceCall " + supportVoiceCall);
        return retValue;
    }

    /**
     * Tablets for which CommonUtils.isSamsungDevice() is true answer by whether the messaging
     * package is installed, since they may lack the telephony feature; all other devices answer by
     * the telephony system feature alone.
     */
    public static boolean supportMessaging(Context context) {
        boolean hasSystemFeatureTelephony = context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TELEPHONY);
        boolean isInstalledMessaging = CommonUtils.isInstalledApplication(context,
                StatusUtils.getMessagePackageName(context));

        boolean result = false;
        if (CommonUtils.isTablet(context) && CommonUtils.isSamsungDevice()) {
            result = isInstalledMessaging;
        } else {
            result = hasSystemFeatureTelephony;
        }

        Log.i(TAG, "ST::StatusUtils::supportMessaging " + result);

        return result;
    }

    /**
     * Returns "com.android.mms" unless the floating-feature setting names another package that
     * PackageManager can find; any lookup failure falls back to that default.
     */
    public static String getMessagePackageName(Context context) {
        String defaultPackage = "com.android.mms";
        if (CommonUtils.isSamsungDevice()) {
            String packageName = null;
            try {
                Log.d(TAG, "getMessagePackageName");
                packageName = FloatingFeatureFactory.get().getString("SEC_FLOATING_FEATURE_MESSAGE_CONFIG_PACKAGE_NAME",
                        defaultPackage);

                try {
                    // When the configured name is the default, no installation check is done and
                    // the default is returned directly.
                    if (defaultPackage.equals(packageName)) {
                        Log.d(TAG, "getMessagePackageName M OS ");
                        return packageName;
                    } else {
                        Log.d(TAG, "getMessagePackageName N OS ");
                        // Used only as an existence test: a missing package throws
                        // NameNotFoundException, caught below, so an absent package yields the
                        // default name.
                        context.getPackageManager().getPackageInfo(packageName, 0);
                        return packageName;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    return defaultPackage;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return defaultPackage;
            }
        } else {
            return defaultPackage;
        }
    }

    /**
     * Requires CommonUtils.isSamsungDevice(), accelerometer, gyroscope and proximity sensors, an
     * accelerometer whose name contains neither listed fragment, a non-tablet, and not both the
     * folder-type and dual-LCD features; failing any step leaves the result false.
     */
    public static boolean supportSmartRelay(Context context) {
        boolean supported = false;
        if (CommonUtils.isSamsungDevice()) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
                Log.i(TAG, "ST::StatusUtils::supportSmartRelay::ACCELEROMETER sensor is null");
            } else if (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) == null) {
                Log.i(TAG, "ST::StatusUtils::supportSmartRelay::GYROSCOPE sensor is null");
            } else if (sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) == null) {
                Log.i(TAG, "ST::StatusUtils::supportSmartRelay::PROXIMITY sensor is null");
            } else {
                String sensorName = null;
                Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                if (accelerometerSensor != null) {
                    sensorName = accelerometerSensor.getName();
                } else {
                    Log.i(TAG, "ST::StatusUtils::supportSmartRelay::accelerometerSensor is null");
                }

                // Accelerometer names containing either fragment disable the feature; the match is
                // a substring test, so any name that includes one of them counts.
                String notSupported1 = "MPU-6050";
                String notSupported2 = "LSM330";

                Boolean contained = false;
                if (sensorName != null) {
                    contained = (sensorName.contains(notSupported1) || sensorName.contains(notSupported2));
                }

                Log.d(TAG, "ST::StatusUtils::supportSmartRelay::accelerometerSensor.getName() = "
                        + sensorName);
                if (contained) {
                    Log.d(TAG,
                            "ST::StatusUtils::supportSmartRelay::accelerometerSensor name " + "contained true so will return false");
                } else if (CommonUtils.isTablet(context)) {
                    Log.d(TAG, "ST::StatusUtils::supportSmartRelay::" + "this is tablet model, so will return false");
                } else if (!CommonUtils.isSamsungDevice()) {
                    Log.d(TAG, "ST::StatusUtils::supportSmartRelay::this is not samsung device , so will return false");
                } else {
                    // Both features must be present to count as a folder-type device; having only
                    // one of them still allows support.
                    Boolean HasFolderTypeFeature = context.getPackageManager().hasSystemFeature(
                            PMFeatureFactory.get().FEATURE_FOLDER_TYPE())
                            && context.getPackageManager().hasSystemFeature(
                            PMFeatureFactory.get().FEATURE_DUAL_LCD());
                    if (HasFolderTypeFeature) {
                        Log.d(TAG,
                                "ST::StatusUtils::supportSmartRelay::this is folder type device , so will return false");
                    } else {
                        supported = true;
                    }
                }
            }
        }
        return supported;
    }

    /**
     * Derives the current user's data root by cutting this app's files path at its own package
     * name, then checks for a directory of another package under that root. For a files path like
     * "/data/user/0/<pkg>/files" the prefix is "/data/user/0/".
     */
    public static boolean supportSwiftKey(Context context) {
        boolean supported = false;
        String thisDataPath = FileEncryptionUtils.getEncryptionContext(context).getFilesDir().getAbsolutePath();
        String thisPkgname = HMApplication.getAppContext().getPackageName();

        // indexOf returns -1 when the package name is not in the path, and substring(0, -1) would
        // then throw, so the files path is expected to contain the package name.
        int endIndex = thisDataPath.indexOf(thisPkgname);
        String currentDeviceLoginmodeDataPath = thisDataPath.substring(0, endIndex);

        String sipSwiftUserPath = currentDeviceLoginmodeDataPath + "com.sec.android.inputmethod/app_SwiftKey";
        File sipDir = new File(sipSwiftUserPath);
        if (sipDir != null && sipDir.exists()) {
            Log.d(TAG, "ST::StatusUtils::supportSwiftKey::WordsTransfer: sipDir exists");
            supported = true;
        } else {
            Log.d(TAG, "ST::StatusUtils::isSupportSwiftKey::WordsTransfer: sipDir NOT exists, sipDir=" + sipDir);
        }
        return supported;
    }

    public static boolean supportSafetyAssistance(Context context) {
        return true;
    }

    /**
     * True only when the wearable lacks "support.safety.solis", the manufacturer matches the
     * literal checked, at least one of three receiver queries finds a matching receiver, and the
     * named package is enabled.
     */
    public static boolean usingSafetyAssistance(Context context, String deviceID) {
        boolean using = false;
        // A wearable that reports this feature always gets false here, whatever the host supports.
        if (isSupportFeatureWearable(deviceID, "support.safety.solis") == false) {
            if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                if (isSafetyAssistanceReceiverRegisteredGrant(context) || isSafetyAssistanceReceiverRegistered(context) ||
                        isSafetyAssistanceReceiverRegisteredGrantNOS(context)) {
                    if (isPackageEnabled(context, "com.sec.android.app.safetyassurance")) {
                        Log.d(TAG, "ST::StatusUtils::usingSafetyAssistance true");
                        using = true;
                    } else {
                        Log.d(TAG, "ST::StatusUtils::usingSafetyAssistance false for for samsung");
                    }
                } else {
                    Log.d(TAG, "ST::StatusUtils::usingSafetyAssistance false for for samsung");
                }
            } else {
                Log.d(TAG, "ST::StatusUtils::usingSafetyAssistance false for for non-samsung");
            }
        }
        return using;
    }

    /**
     * Returns "solis" when the wearable's "release.version" feature equals it ignoring case,
     * otherwise "unknown"; the feature is fetched twice, so the status is read twice per call.
     */
    public static String checkGearReleaseVersion(Context context, String deviceID) {
        String releaseVersion = "unknown";

        Log.d(TAG, "ST::StatusUtils::checkGearReleaseVersion");

        if ((getReleasFeatureWearable(deviceID, "release.version") != null)
                && getReleasFeatureWearable(deviceID, "release.version").equalsIgnoreCase("solis")) {
            releaseVersion = "solis";
        }

        return releaseVersion;
    }

    /**
     * Asks PackageManager for broadcast receivers of the given action and MIME type and returns
     * true if any of them declares the granted-permission string; the loop keeps going after a
     * match, which does not change the result.
     */
    private static boolean isSafetyAssistanceReceiverRegisteredGrantNOS(Context context) {
        boolean isEnableSendHelpMessageMenu = false;
        Intent intent = new Intent();
        intent.setAction("com.sec.android.app.safetyassurance.action.SAFETY_MESSAGE_TRIGGER_WITH_MEDIA_GRANTED");
        intent.setType("emergencymessage/granted/URI");
        List<ResolveInfo> safetyMessageReceivers = context.getPackageManager()
                .queryBroadcastReceivers(intent, 0);
        if (safetyMessageReceivers != null && safetyMessageReceivers.size() > 0) {
            for (ResolveInfo resolveInfo : safetyMessageReceivers) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                if (activityInfo != null) {
                    if ("com.sec.android.app.safetyassurance.permission.PRIVATE_GRANTED"
                            .equals(activityInfo.permission)) {
                        isEnableSendHelpMessageMenu = true;
                    }
                }
            }
        }
        Log.i(TAG, "ST::StatusUtils::isSafetyAssistanceReceiverRegisteredGrantNOS "
                + isEnableSendHelpMessageMenu);
        return isEnableSendHelpMessageMenu;
    }

    /**
     * Same check as isSafetyAssistanceReceiverRegisteredGrantNOS but with the action string that
     * has no package prefix; usingSafetyAssistance accepts either one.
     */
    private static boolean isSafetyAssistanceReceiverRegisteredGrant(Context context) {
        boolean isEnableSendHelpMessageMenu = false;
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SAFETY_MESSAGE_TRIGGER_WITH_MEDIA_GRANTED");
        intent.setType("emergencymessage/granted/URI");
        List<ResolveInfo> safetyMessageReceivers = context.getPackageManager()
                .queryBroadcastReceivers(intent, 0);
        if (safetyMessageReceivers != null && safetyMessageReceivers.size() > 0) {
            for (ResolveInfo resolveInfo : safetyMessageReceivers) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                if (activityInfo != null) {
                    if ("com.sec.android.app.safetyassurance.permission.PRIVATE_GRANTED"
                            .equals(activityInfo.permission)) {
                        isEnableSendHelpMessageMenu = true;
                    }
                }
            }
        }
        Log.i(TAG, "ST::StatusUtils::isSafetyAssistanceReceiverRegisteredGrant "
                + isEnableSendHelpMessageMenu);
        return isEnableSendHelpMessageMenu;
    }

    /**
     * Checks the non-granted action and MIME type, and matches receivers protected by the plain
     * permission string rather than the granted one.
     */
    private static boolean isSafetyAssistanceReceiverRegistered(Context context) {
        boolean isEnableSendHelpMessageMenu = false;
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SAFETY_MESSAGE_TRIGGER_WITH_MEDIA");
        intent.setType("emergencymessage/URI");
        List<ResolveInfo> safetyMessageReceivers = context.getPackageManager()
                .queryBroadcastReceivers(intent, 0);
        if (safetyMessageReceivers != null && safetyMessageReceivers.size() > 0) {
            for (ResolveInfo resolveInfo : safetyMessageReceivers) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                if (activityInfo != null) {
                    if ("com.sec.android.app.safetyassurance.permission.PRIVATE"
                            .equals(activityInfo.permission)) {
                        isEnableSendHelpMessageMenu = true;
                    }
                }
            }
        }
        Log.i(TAG, "ST::StatusUtils::isSafetyAssistanceReceiverRegistered "
                + isEnableSendHelpMessageMenu);
        return isEnableSendHelpMessageMenu;
    }

    /**
     * Treats every state except the two disabled states as enabled, so
     * COMPONENT_ENABLED_STATE_DEFAULT counts as enabled; an unknown package makes
     * getApplicationEnabledSetting throw IllegalArgumentException, which returns false.
     */
    public static boolean isPackageEnabled(Context context, String packageName) {
        boolean enabled = false;
        try {
            int enable = context.getPackageManager().getApplicationEnabledSetting(packageName);
            if (PackageManager.COMPONENT_ENABLED_STATE_DISABLED == enable
                    || PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER == enable) {
                Log.v(TAG, "StatusUtils::isPackageEnabled::" + packageName + " is diabled");
            } else {
                Log.v(TAG, "StatusUtils::isPackageEnabled::" + packageName + " is enabled");
                enabled = true;
            }
        } catch (IllegalArgumentException e) {
            Log.v(TAG, "StatusUtils::isPackageEnabled::" + packageName + " is not installed");
        }
        return enabled;
    }

    /**
     * A package counts as preloaded when either the system flag or the updated-system flag is set,
     * so a system app that received an update still qualifies.
     */
    public static boolean isPreloadedApplication(Context context, String packageName) {

        boolean preloaded = false;

        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = packageManager.getApplicationInfo( packageName, PackageManager.GET_META_DATA);
            if ((ai.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) {
                // System application
                preloaded = true;
            } else {
                // (non-system) application
                preloaded = false;
            }
        } catch (PackageManager.NameNotFoundException e1) {
            // Not installed: not preloaded
        }
        return preloaded;
    }

    /**
     * Returns SIM1's line number, or "unknown" if it is empty. On dual-SIM devices where
     * CommonUtils.get2SimValue() is "1", a non-empty number from slot index 1 replaces it; for
     * example SIM1 "unknown" and SIM2 "0123" returns "0123", while an empty SIM2 keeps SIM1's
     * value.
     */
    public static String getPhoneNumber(Context context) {
        Log.i(TAG, "StatusUtils::getPhoneNumber()");

        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = null;
        if(telephonyManager != null) {
            phoneNumber = telephonyManager.getLine1Number();
        } else {
            Log.e(TAG, "telephonyManager is null");
        }

        CommonUtils.printPhoneNumber(TAG, "getPhoneNumber before checking", phoneNumber);
        // Normalizes null or empty to "unknown" so the SIM2 comparison and callers never see null
        // here.
        phoneNumber = checkCorrectPhoneNumer(phoneNumber);
        CommonUtils.printPhoneNumber(TAG, "getPhoneNumber after checking", phoneNumber);

        boolean hasTwoSim = CommonUtils.hasTwoSim();
        Log.d(TAG, "getPhoneNumber() - hasTwoSim : " + hasTwoSim);

        // get2SimValue() is compared with the literal on the right, so it is expected to return a
        // non-null string on dual-SIM devices.
        if (hasTwoSim && CommonUtils.get2SimValue().equals("1")) {
            String phoneNumber2 = null;
            SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
            SubscriptionInfo subscriptionInfo = (subscriptionManager != null)
                    ? subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(1) : null;
            if (subscriptionInfo != null) {
                phoneNumber2 = subscriptionInfo.getNumber();
            }
            CommonUtils.printPhoneNumber(TAG, "SIM2 - getPhoneNumber before checking", phoneNumber2);
            phoneNumber2 = checkCorrectPhoneNumer(phoneNumber2);
            CommonUtils.printPhoneNumber(TAG, "SIM2 - getPhoneNumber after checking", phoneNumber2);
            if (!"unknown".equals(phoneNumber2)) {
                phoneNumber = phoneNumber2;
            }
        }

        CommonUtils.printPhoneNumber(TAG, "getPhoneNumber return", phoneNumber);
        return phoneNumber;
    }

    /**
     * Maps null and "" to the literal "unknown" and passes any other value through unchanged.
     */
    private static String checkCorrectPhoneNumer(String phoneNumber) {
        return TextUtils.isEmpty(phoneNumber) ? "unknown" : phoneNumber;
    }

    /**
     * Stores the boolean as its text form "true" or "false" in the device's "gear_number_pref"
     * file, so readers must compare strings.
     */
    public static void updateDualModelPref(String deviceID, boolean isDual) {
        Log.d(TAG, "updateDualModelPref starts");
        String dual = String.valueOf(isDual);
        PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "gear_number_pref",
                "host_dual_model", dual);
        Log.d(TAG, "updateDualModelPref ends, dual [" + dual + "]");
    }

    /**
     * Slot 1 and slot 2 types are kept under separate keys in the same per-device file; this
     * writes only "phone_type_slot1".
     */
    public static void updatePhoneTypeSim1Pref(String deviceID, String phoneType) {
        PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "gear_number_pref",
                "phone_type_slot1", phoneType);
        EsimLog.d(TAG, "updatePhoneTypeSim1Pref() - phoneType : " + phoneType);
    }

    public static void updatePhoneTypeSim2Pref(String deviceID, String phoneType) {
        PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "gear_number_pref",
                "phone_type_slot2", phoneType);
        EsimLog.d(TAG, "updatePhoneTypeSim2Pref() - phoneType : " + phoneType);
    }

    /**
     * Paired with getPhoneNumberSim1Pref, which reads the same "phone_number_slot1" key from the
     * same per-device file.
     */
    public static void updatePhoneNumberSim1Pref(String deviceID, String number) {
        Log.d(TAG, "updatePhoneNumberSim1Pref starts");
        PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "gear_number_pref",
                "phone_number_slot1", number);
        CommonUtils.printPhoneNumber(TAG, "updatePhoneNumberSim1Pref ends", number);
    }

    /**
     * Returns whatever PrefUtils gives for an unset key; callers should not assume "unknown"
     * normalization here, since that happens only in getPhoneNumber.
     */
    public static String getPhoneNumberSim1Pref(String deviceID) {
        String number = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "gear_number_pref",
                "phone_number_slot1");
        CommonUtils.printPhoneNumber(TAG, "getPhoneNumberSim1Pref ends", number);
        return number;
    }

    /**
     * Writes "phone_number_slot2", the SIM2 counterpart of updatePhoneNumberSim1Pref.
     */
    public static void updatePhoneNumberSim2Pref(String deviceID, String number) {
        Log.d(TAG, "updatePhoneNumberSim2Pref starts");
        PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "gear_number_pref",
                "phone_number_slot2", number);
        CommonUtils.printPhoneNumber(TAG, "updatePhoneNumberSim2Pref ends", number);
    }

    public static String getPhoneNumberSim2Pref(String deviceID) {
        String number = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "gear_number_pref",
                "phone_number_slot2");
        CommonUtils.printPhoneNumber(TAG, "getPhoneNumberSim2Pref ends", number);
        return number;
    }

    /**
     * The int state is stored as decimal text under "cfwd_requested_pref" so
     * getCallForwardingStateSim1 can parse it back.
     */
    public static void updateCallForwardingStateSim1(String deviceID, int state) {
        Log.d(TAG, "updateCallForwardingStateSim1() - state : " + state);
        PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID,
                "gear_number_pref", "cfwd_requested_pref", String.valueOf(state));
    }

    public static void updateCallForwardingStateSim2(String deviceID, int state) {
        Log.d(TAG, "updateCallForwardingStateSim2() - state : " + state);
        PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID,
                "gear_number_pref", "cfwd_requested_pref_sim2", String.valueOf(state));
    }

    /**
     * Returns -1 when nothing is stored; otherwise parses the text, so a stored "2" gives 2, while
     * non-numeric text would make Integer.valueOf throw NumberFormatException.
     */
    public static int getCallForwardingStateSim1(Context context, String deviceID) {
        String state = PrefUtils.getPreferenceWithFilename(context, deviceID,
                "gear_number_pref", "cfwd_requested_pref");
        return (TextUtils.isEmpty(state)) ? -1 : Integer.valueOf(state);
    }

    /**
     * SIM2 reader for "cfwd_requested_pref_sim2", with the same -1 default and parsing as the SIM1
     * reader.
     */
    public static int getCallForwardingStateSim2(Context context, String deviceID) {
        String state = PrefUtils.getPreferenceWithFilename(context, deviceID,
                "gear_number_pref", "cfwd_requested_pref_sim2");
        return (TextUtils.isEmpty(state)) ? -1 : Integer.valueOf(state);
    }

    /**
     * True only when the stored "multisim_select_pref" text equals "true" ignoring case; unset or
     * empty gives false.
     */
    public static boolean isMultiSimChecked(Context context, String deviceID) {
        Log.d(TAG, "isMultiSimChecked, deviceID [" + deviceID + "]");
        String multiSim = PrefUtils.getPreferenceWithFilename(context, deviceID,
                "gear_number_pref", "multisim_select_pref");
        return !TextUtils.isEmpty(multiSim) && multiSim.equalsIgnoreCase("true");
    }

    /**
     * Stores the string exactly as given, so only values equal to "true" ignoring case are later
     * read back as checked.
     */
    public static void setMultiSimChecked(Context context, String deviceID, String isMultiSim) {
        Log.d(TAG, "isMultiSimChecked, isMultiSim [" + isMultiSim + "]");
        PrefUtils.setPreferenceWithFilename(context, deviceID, "gear_number_pref",
                "multisim_select_pref", isMultiSim);
    }

    /**
     * Returns "false" without writing anything unless the wearable SIM is marked attached and
     * CommonUtils.isSamsungDevice() holds. Otherwise the result is computed and saved to
     * "auto_cf_pref": dual models and MCC "460" give "false"; else a call-forward type of "SS" or
     * "USSD" gives "true".
     */
    public static String getSupportAutoCallforward(Context context, String deviceID) {
        Log.d(TAG, "getSupportAutoCallforward()");
        String ret = "false";
        // Default type used when no SIM1 call-forward setup is parsed, so a missing setup on a
        // single-SIM model still yields "true".
        String cfwdtype = "SS";

        String isAttachedGearSIM = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID,
                "gear_number_pref", "sim_attached_pref");
        if (!"true".equals(isAttachedGearSIM)) {
            Log.d(TAG, "isAttachedGearSIM : " + isAttachedGearSIM);
        } else if (!CommonUtils.isSamsungDevice()) {
            Log.d(TAG, "Phone is not Samsung device.");
        } else {
            CallForwardSetup callForwardSetup = CallForwardParser.getInstance().getCallForwardSetupSim1();
            if (callForwardSetup != null) {
                cfwdtype = callForwardSetup.getCfType();
            }
            if (!MultiSimCallForwardManager.isDualModel()) {
                // Checked before the type, so this MCC forces "false" even when the type is "SS"
                // or "USSD".
                if ("460".equalsIgnoreCase(CommonUtils.getMCC(context))) {
                    Log.d(TAG, "China model does not support auto call forwarding");
                    ret = "false";
                } else if ("SS".equalsIgnoreCase(cfwdtype) || "USSD".equalsIgnoreCase(cfwdtype)) {
                    ret = "true";
                }
            }

            // Written in both outcomes of this branch, so a later read of "auto_cf_pref" reflects
            // the latest computed value.
            PrefUtils.setPreferenceWithFilename(context, deviceID, "gear_number_pref",
                    "auto_cf_pref", ret);
            Log.d(TAG, "getSupportAutoCallforward() - ret : " + ret);
        }
        return ret;
    }

    /**
     * True only when "callforward_agree_pref" holds "true" ignoring case; unset counts as not
     * agreed.
     */
    public static boolean isCallForwardAgree(Context context, String deviceID) {
        Log.d(TAG, "isCallForwardAgree()");
        String mCallForwardAgree = PrefUtils.getPreferenceWithFilename(context, deviceID,
                "gear_number_pref", "callforward_agree_pref");
        return "true".equalsIgnoreCase(mCallForwardAgree);
    }

    /**
     * Compares the carrier from the parsed SIM1 call-forward setup with the literal ignoring case;
     * a missing setup gives false.
     */
    public static boolean isSKTCarrier(){
        Log.d(TAG,  "isSKTCarrier");
        CallForwardSetup callForwardSetup = CallForwardParser.getInstance().getCallForwardSetupSim1();

        boolean ret = false;
        if(callForwardSetup != null) {
            if ("SKT".equalsIgnoreCase(callForwardSetup.getCarrier())) {
                ret = true;
            }
        }
        else {
            Log.d(TAG, "callForwardSetup is null. default set");
        }
        return ret;
    }

    /**
     * Builds "<filesDir>/<deviceType>/<fileName>", for example ".../files/WATCH/data.xml" for type
     * "WATCH"; nothing is created on disk, and an unknown device type returns null.
     */
    public static String getDataFileDirAsType(Context context, String fileName, String deviceID){
        String deviceType = getDeviceType(deviceID);
        String retString = null;
        if(deviceType == null)
            Log.e(TAG, "getDataFileDir() deviceType is null... cannot get data file path!!");
        else {
            retString = FileEncryptionUtils.getEncryptionContext(context).getFilesDir().getAbsolutePath()
                    + File.separator + deviceType + File.separator + fileName;
            Log.i(TAG, "getDataFileDirAsType() : " + retString);
        }
        return retString;
    }

    /**
     * Reads "DEFAULT_PD_CLASSNAME" from the "bnr_deviceinfo" preferences, returning "" if it was
     * never stored.
     */
    public static String getDefaultPDPressingClassName(Context context) {
        return FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE).getString("DEFAULT_PD_CLASSNAME", "");
    }

    /**
     * Reads a system property through reflection on android.os.SystemProperties.get(String); on
     * any failure it returns the four-character string "null", not a null reference, so callers
     * must compare against that text.
     */
    public static String getCountryCode() {
        String countryCode = "null";
        try {
            Class<?> cl = Class.forName("android.os.SystemProperties");
            Method method = cl.getDeclaredMethod("get", new Class[] { String.class });
            countryCode = (String) method.invoke((Object)null, new Object[] {"ro.csc.countryiso_code"});
            Log.d(TAG, "country code:" + countryCode);
        } catch (Exception e) {
            Throwable cause = e.getCause();
            // Reflection wraps errors thrown by the invoked method, so the cause is logged as the
            // more useful detail when present.
            Log.e(TAG, "exception occurs by " + (cause != null ? cause.toString() : "null"));
        }
        return countryCode;
    }

    /**
     * Checks only whether either of the two fixed system paths exists on the device's file system.
     */
    public static boolean isMassModelEmail() {
        return (new File("/system/app/SecEmail_ESS")).exists() || (new File("/system/priv-app/SecEmailProvider-mass")).exists();
    }

    /**
     * Defaults to supported, but every device where CommonUtils.isSamsungDevice() is false gets
     * false. On the others, a wearable with "support.mass" disables sync when isMassModelEmail()
     * finds an email package path; without that feature, CommonUtils.isMassModelforPlugin()
     * decides instead.
     */
    public static boolean supportEMailSync(String deviceID) {
        boolean supported = true;
        if (isSupportFeatureWearable(deviceID, "support.mass")) {
            if (CommonUtils.isSamsungDevice()) {
                if (isMassModelEmail()) {
                    supported = false;
                }
            } else {
                supported = false;
            }
        } else {
            if (CommonUtils.isSamsungDevice()) {
                if (CommonUtils.isMassModelforPlugin()) {
                    supported = false;
                }
            } else {
                supported = false;
            }
        }

        return supported;
    }

    /**
     * True only when the wearable does not report "support.mass" and the host model matches one of
     * the listed models in isSamsungATTMass.
     */
    public static boolean isNeedtoHandleATTMass(String deviceId) {
        return (!isSupportFeatureWearable(deviceId, "support.mass") && isSamsungATTMass());
    }

    /**
     * Strips the first occurrence of the literal prefix from Build.MODEL and then matches three
     * model substrings, so names with extra suffixes still match by containment.
     */
    public static boolean isSamsungATTMass() {
        String model = Build.MODEL.replaceFirst("SAMSUNG-", "");
        boolean attMass = false;
        if (model != null && (model.contains("SM-J320A") || model.contains("SM-J321AZ") || model.contains("SM-J320AZ"))) {
            Log.d(TAG, "isSamsungATTMass : " + model);
            attMass = true;
        }

        return attMass;

    }
}

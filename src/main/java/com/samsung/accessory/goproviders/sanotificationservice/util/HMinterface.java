/*
 * Wraps the host manager singleton so the notification service can read and change per-watch
 * notification settings. Watch-level settings and app block changes find the watch through
 * getConnectedDeviceID, which takes the first connected wearable id, and pass that id to the host
 * manager. Calls that take a deviceId parameter use it as given. The per-device level lookup
 * filters the host manager's list by that id. The only state kept here is a connected flag, set by
 * bindHostManager and cleared by unbindHostManager, and no other method reads it.
 */
package com.samsung.accessory.goproviders.sanotificationservice.util;

import android.os.RemoteException;

import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.aidl.NotificationInfo;
import com.samsung.android.hostmanager.aidl.NotificationSettings;
import com.samsung.android.hostmanager.service.NSHostManager;

import java.util.List;

/**
 * The notification service's access to the host manager's notification settings (per connected
 * watch): which apps may notify, at what level, and the watch's show-while settings.
 */
public class HMinterface {
    private static final String TAG = "HMinterface";
    private static HMinterface sInstance;
    private boolean mConnected;

    /**
     * Lazily creates the single instance; synchronized so two threads calling it first cannot each
     * create one.
     */
    public static synchronized HMinterface getInstance() {
        if (sInstance == null) {
            sInstance = new HMinterface();
        }
        return sInstance;
    }

    /**
     * Looked up on every call rather than cached, so each method sees whatever
     * NSHostManager.getInstance returns at that moment.
     */
    private NSHostManager hostManager() {
        return NSHostManager.getInstance();
    }

    public void bindHostManager() {
        // Records only whether the host manager instance existed at this moment; nothing is bound
        // here and the flag is not refreshed later.
        mConnected = hostManager() != null;
        NSLog.d(TAG, "bindHostManager " + mConnected);
    }

    public void unbindHostManager() {
        mConnected = false;
    }

    public boolean isServiceConnected() {
        return mConnected;
    }

    public String getConnectedDeviceID() {
        try {
            // Only the first id is used, so with several watches connected, every call that relies
            // on this targets the first one in the list. A null or empty list, a RemoteException
            // or any runtime exception (including one from a null host manager) gives null.
            List<String> ids = hostManager().getConnectedWearableDeviceID();
            return ids == null || ids.isEmpty() ? null : ids.get(0);
        } catch (RemoteException | RuntimeException e) {
            NSLog.e(TAG, "getConnectedDeviceID " + e);
            return null;
        }
    }

    public boolean isListCreated(String deviceId) {
        return hostManager().isListCreated(deviceId);
    }

    public boolean isNotificationEnabled(String deviceId, int userId, String packageName, int notiType) {
        return hostManager().isNotificationEnabled(deviceId, userId, packageName, notiType);
    }

    public List<NotificationInfo> getAppNotificationLevel(int userId, String packageName, int notiType) {
        return hostManager().getNotificationInfo(userId, packageName, notiType);
    }

    /** The level of an app's notifications on the given watch, or null when it has none there. */
    public NotificationInfo getDeviceNotificationLevel(String deviceId, int userId, String packageName, int notiType) {
        // Example: if the list holds entries for devices "A" and "B" and deviceId is "B", the
        // second entry is returned. Entries with a null device id are skipped, and a null list or
        // no match gives null.
        List<NotificationInfo> infos = getAppNotificationLevel(userId, packageName, notiType);
        if (infos != null) {
            for (NotificationInfo info : infos) {
                if (info.getDeviceId() != null && info.getDeviceId().equals(deviceId)) {
                    return info;
                }
            }
        }
        return null;
    }

    private NotificationSettings settings() {
        // Null when no watch is connected, which the getters below turn into a default.
        String deviceId = getConnectedDeviceID();
        return deviceId == null ? null : hostManager().getNotificationSettings(deviceId);
    }

    public boolean getShowWhileWearingGear() {
        String deviceId = getConnectedDeviceID();
        return deviceId != null && hostManager().getShowWhileWearingGear(deviceId);
    }

    public boolean getShowWhileUsingPhone() {
        NotificationSettings settings = settings();
        // Defaults to false when no settings are available.
        return settings != null && settings.getShowWhileUsingPhone();
    }

    public boolean getScreenOnoff() {
        NotificationSettings settings = settings();
        // Unlike the other settings, this one defaults to true when no watch or settings are
        // available.
        return settings == null || settings.getScreenOnoff();
    }

    public boolean isPossibleUseMutePhoneAlert() {
        String deviceId = getConnectedDeviceID();
        return deviceId != null && hostManager().getSilentPhoneAlert(deviceId);
    }

    /** 1 when the watch is worn, 0 when not or unknown. */
    public int getGearWearOnOffStatus() {
        try {
            String deviceId = getConnectedDeviceID();
            // A null device id short-circuits to 0 without asking the host manager.
            return deviceId != null && hostManager().getGearWearOnOffStatus(deviceId) ? 1 : 0;
        } catch (RemoteException e) {
            return 0;
        }
    }

    public String getPackageNameFromAppID(int appId) {
        return hostManager().getPackageName(getConnectedDeviceID(), appId);
    }

    public NotificationApp getNotificationAppByAppId(int appId) {
        return hostManager().getNotificationAppByAppId(getConnectedDeviceID(), appId);
    }

    /** The watch asked to stop notifications of this app. */
    public boolean blockApp(int appId) {
        // Same call as changeAppBlockState(appId, false).
        return hostManager().setNotificationAppMarked(getConnectedDeviceID(), appId, false, false);
    }

    /** Marks (true: notifications allowed) or unmarks a watch app by its id. */
    public boolean changeAppBlockState(int appId, boolean marked) {
        return hostManager().setNotificationAppMarked(getConnectedDeviceID(), appId, marked, false);
    }

    public boolean blockGearApp(String packageName) {
        // Works by package name instead of app id, and always sets the mark to false.
        return hostManager().setNotificationGearAppMarked(getConnectedDeviceID(), packageName, false);
    }
}

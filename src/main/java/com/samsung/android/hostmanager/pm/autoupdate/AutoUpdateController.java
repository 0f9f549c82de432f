/*
 * Runs a timer-driven auto-update cycle for the connected device's apps. Each check decides from
 * connection state and stored settings whether to update. If it does, it holds a partial wake
 * lock, splits the installed apps into two collections and hands them to a background
 * UpdateCheckTask. The task's listener queues any returned apps for install, then ends the cycle
 * through the success or failure handler; each clears inProgress, reschedules the timer and
 * releases the wake lock. Checks run only after initialization has found both a package manager
 * and a context, and never while another cycle is in progress.
 */
package com.samsung.android.hostmanager.pm.autoupdate;

import android.content.Context;
import android.os.PowerManager;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.GearAppFilter;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.IWearableApplication;
import com.samsung.android.hostmanager.pm.model.IWearableAppsCollection;
import com.samsung.android.hostmanager.pm.model.WearableAppsCollection;
import com.samsung.android.hostmanager.utils.CommonUtils;

/**
 * logic/flow controller implementation for auto update logic - timer-based
 */
public class AutoUpdateController implements IAutoUpdateController {
    private static final String TAG = "PM:" + AutoUpdateController.class.getSimpleName();
    private static final byte DO_AUTO_UPDATE = 0;
    private static final byte DO_NOTHING = 1;
    /**
     * The failure count must exceed this, so only on the seventh consecutive failure, before the
     * next-time change is told it may notify and the count starts over.
     */
    private static final int MAX_FAILED_COUNT = 6;

    private Context mContext = null;
    private IPackageManager mPackageManager = null;
    private AutoUpdateTimer mTimer = new AutoUpdateTimer();
    /**
     * Set when a check task is launched and cleared by success, failure or stop; while true,
     * checkUpdateApps refuses to start another cycle.
     */
    private boolean inProgress = false;
    /**
     * True only when init found both a package manager and a context; while false, getInstance
     * retries init on every call.
     */
    private boolean initialized = false;
    /**
     * Consecutive failures since the last success, stop or threshold reset.
     */
    private int mFailedCount = 0;
    private UpdateCheckTask mUpdateCheckTask = null;

    private PowerManager.WakeLock wakeLock;

    private AutoUpdateController() {
    }

    /**
     * Initialization is retried on each call until it succeeds, so a device that connects later
     * can still make the singleton usable.
     */
    public static IAutoUpdateController getInstance() {
        if (!Holder.mSingleton.initialized) {
            Holder.mSingleton.init();
        }
        return Holder.mSingleton;
    }

    /**
     * The holder class defers creating the singleton until getInstance first touches it, and class
     * loading guarantees it is created once.
     */
    static class Holder {
        private static AutoUpdateController mSingleton = new AutoUpdateController();
    }

    private void init() {
        Log.d(TAG, "init start");
        String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        Log.d(TAG, "deviceID [" + deviceID + "]");
        IPackageManager pm = CommonUtils.getPackageManager(deviceID);
        Context con = HMApplication.getAppContext();
        mContext = con;
        mPackageManager = pm;
        Log.d(TAG, "mPackageManager [" + mPackageManager + "]");
        Log.d(TAG, "mContext [" + mContext + "]");
        // Both are required: the context drives settings, the timer and the wake lock, and the
        // package manager feeds the app filter and the install queue.
        if (mPackageManager == null || mContext == null) {
            Log.e(TAG, "Auto-update logic could not operate normally due to PackageManager OR Context");
            initialized = false;
        } else {
            initialized = true;
        }
        // Default settings are written on every init attempt, including ones that leave
        // initialized false.
        AutoUpdateSettings.setDefaultAutoUpdateConnectionSetting(mContext);
        AutoUpdateSettings.setDefaultAutoUpdateNotificationSetting(mContext);
    }

    private String convertTypetoStr(byte type) {
        String typeStr = "unknown";
        switch (type) {
            case DO_AUTO_UPDATE:
                typeStr = "DO_AUTO_UPDATE";
                break;
            case DO_NOTHING:
                typeStr = "DO_NOTHING";
                break;
            default:
                typeStr = "unknown";
                break;
        }
        return typeStr;
    }

    /**
     * Returns DO_AUTO_UPDATE only when the device is connected, the settings allow a start now,
     * and the network setting is met: 0 disables updates, 1 needs Wi-Fi, 2 accepts mobile data or
     * Wi-Fi. For example, setting 1 with only mobile data yields DO_NOTHING. A rejection made on
     * these settings is counted as a failure. If a start is not yet allowed, the timer is only
     * re-armed. If the device is disconnected, neither happens.
     */
    private byte canDoUpdate() {
        Log.d(TAG, "canDoUpdate");
        byte result = DO_NOTHING;
        if (!Utils.isGearConnected()) {
            Log.d(TAG, "Gear is not connected");
            result = DO_NOTHING;
        } else {
            if (AutoUpdateSettings.canStartAutoUpdate(mContext)) {
                int networkSettings = AutoUpdateSettings.getAutoUpdateConnectionSetting(mContext);
                int disableSettings = AutoUpdateSettings.getAutoUpdateNotificationSetting(mContext);
                Log.d(TAG, "canDoUpdate, networkSettings [" + networkSettings + "], updateBadgeSettings [" + disableSettings + "]");
                // A value other than 0, 1 or 2 leaves result as DO_NOTHING, so it is counted as a
                // failure below.
                switch (networkSettings) {
                    case 0:
                        Log.d(TAG, "AUTO_UPDATE_DISABLED");
                        result = DO_NOTHING;
                        break;
                    case 1:
                        Log.d(TAG, "AUTO_UPDATE_WIFI_ONLY");
                        if (Utils.isWiFiConnected(mContext)) {
                            result = DO_AUTO_UPDATE;
                        } else {
                            result = DO_NOTHING;
                        }
                        break;
                    case 2:
                        Log.d(TAG, "AUTO_UPDATE_ALWAYS");
                        if (Utils.isMobileConnected(mContext) || Utils.isWiFiConnected(mContext)) {
                            result = DO_AUTO_UPDATE;
                        } else {
                            result = DO_NOTHING;
                        }
                        break;
                }
                // This includes setting 0, so a disabled update still raises the failure count and
                // reschedules the timer.
                if (result == DO_NOTHING) {
                    onAutoUpdateFailed();
                }
            } else {
                // It is not yet time, so the timer is re-armed without counting a failure.
                setTimer();
            }
        }
        return result;
    }

    @Override
    public boolean checkUpdateApps() {
        Log.d(TAG, "checkUpdateApps");
        boolean result = false;
        if (inProgress) {
            Log.d(TAG, "AutoUpdate logic already in progress and could not be started again");
        }
        else if (!initialized) {
            Log.d(TAG, "AutoUpdate logic not initialised");
        }else {
            byte type = canDoUpdate();
            Log.d(TAG, "checkUpdateApps, type [" + convertTypetoStr(type) + "]");
            if (type == DO_AUTO_UPDATE) {
                CommonUtils.showToast("AutoUpdate started");
                // The flag is set before the asynchronous check begins, so a second event arriving
                // meanwhile is rejected.
                inProgress = true;
                requestPowerLock();
                IWearableAppsCollection preLoadApplications = new WearableAppsCollection();
                IWearableAppsCollection postLoadApplications = new WearableAppsCollection();
                // The filter fills both collections from the package manager, and they are passed
                // to the task as its two execute arguments.
                new GearAppFilter(mPackageManager).filter(preLoadApplications, postLoadApplications);

                Log.d(TAG, "making UpdateCheckTask instance");
                mUpdateCheckTask = new UpdateCheckTask();
                // The listener is attached before execute so the result cannot arrive with no one
                // to receive it.
                mUpdateCheckTask.setListener(mUpdateCheckListener);
                mUpdateCheckTask.execute(preLoadApplications, postLoadApplications);
            } else {
                Log.d(TAG, "auto update time is not done yet");
            }
            result = true;
        }

        return result;
    }

    @Override
    public void stopAutoUpdate() {
        Log.d(TAG, "stopAutoUpdate [" + inProgress +"]");
        CommonUtils.showToast("AutoUpdate stopped");
        cancelTimer();
        if(mUpdateCheckTask != null) {
            mUpdateCheckTask.cancel(true);
            mUpdateCheckTask.setListener(null);
            mUpdateCheckTask = null;
        } else {
            Log.d(TAG, "Update task already null");
        }

        inProgress = false;
        resetCount();
        releasePowerLock();
    }

    /**
     * The task reference is cleared first, so a later stopAutoUpdate does not cancel a task that
     * has already finished.
     */
    private UpdateCheckTask.CheckUpdateListener mUpdateCheckListener = new UpdateCheckTask.CheckUpdateListener() {
        @Override
        public void onUpdateChecked(boolean success, IWearableAppsCollection resultCollection) {
            Log.d(TAG, "onUpdateChecked [" + success + "], resultCollection [" + resultCollection + "]");
            if(mUpdateCheckTask != null) {
                mUpdateCheckTask.setListener(null);
                mUpdateCheckTask = null;
            }
            if (success) {
                // A size of -1 in the log marks a null collection.
                int size = -1;
                if (null != resultCollection) {
                    size = resultCollection.size();
                }
                Log.d(TAG, "onUpdateChecked for preLoad [" + size + "] apps");
                if(resultCollection != null) {
                    for(IWearableApplication application : resultCollection) {
                        Log.d(TAG, "" + application);
                    }
                    // The connection is checked again because the check ran asynchronously; if the
                    // device is gone, the results are dropped and counted as a failure.
                    if(Utils.isGearConnected()){
                        for(IWearableApplication application : resultCollection) {
                            // Each app is tagged with origin value 6 before it is queued for
                            // install.
                            application.setFromWhere(6);
                        }
                        mPackageManager.addApplicationsToInstallQueue(resultCollection);
                        onAutoUpdateSuccess();
                    } else {
                        Log.e(TAG, "not in idle state, so can not proceed with installation");
                        onAutoUpdateFailed();
                    }
                } else {
                    // A successful check with no collection is treated as success with nothing to
                    // install.
                    onAutoUpdateSuccess();
                }
            } else {
                onAutoUpdateFailed();
            }
        }
    };

    /**
     * Example: the first six consecutive failures raise the count to 1 through 6 and pass
     * canNotify as false; the seventh makes it 7, which exceeds 6, so canNotify is true and the
     * count returns to 0.
     */
    private void onAutoUpdateFailed() {
        Log.d(TAG, "onAutoUpdateFailed [" + mFailedCount + "]");
        CommonUtils.showToast("AutoUpdate failed");
        inProgress = false;
        mFailedCount++;
        boolean canNotify = false;
        if (mFailedCount > MAX_FAILED_COUNT) {
            canNotify = true;
            resetCount();
        }
        AutoUpdateSettings.changeAutoUpdateTime(mContext, canNotify);
        setTimer();
        releasePowerLock();
    }

    private void resetCount() {
        mFailedCount = 0;
    }

    /**
     * Success always passes true to the next-time change and clears the failure streak.
     */
    private void onAutoUpdateSuccess() {
        Log.d(TAG, "onAutoUpdateSuccess");
        CommonUtils.showToast("AutoUpdate success");
        inProgress = false;
        resetCount();
        AutoUpdateSettings.changeAutoUpdateTime(mContext, true);
        setTimer();
        releasePowerLock();
    }

    /**
     * The pending timer is cancelled first so that only one is ever armed.
     */
    private void setTimer() {
        Log.d(TAG, "setTimer");
        cancelTimer();
        mTimer.setTimer(mContext);
    }

    private void cancelTimer() {
        Log.d(TAG, "cancelTimer");
        mTimer.cancelTimer(mContext);
    }

    @Override
    public void notifyAutoUpdateSettingChanged() {
        Log.d(TAG, "notifyAutoUpdateSettingChanged");
        settingUpdated();
        Log.d(TAG, "notifyAutoUpdateSettingChanged ends");
    }

    @Override
    public void notifyAutoUpdateNotificationSettingChanged() {
        Log.d(TAG, "notifyAutoUpdateNotificationSettingChanged");
        settingUpdated();
        Log.d(TAG, "notifyAutoUpdateNotificationSettingChanged ends");
    }

    /**
     * Stops everything only when the network setting is 0 and the notification setting is 1. Any
     * other combination triggers an immediate check, which is still subject to the busy and
     * initialization guards.
     */
    private void settingUpdated() {
        int networkSettings = AutoUpdateSettings.getAutoUpdateConnectionSetting(mContext);
        int badgeSettings = AutoUpdateSettings.getAutoUpdateNotificationSetting(mContext);
        Log.d(TAG, "settingUpdated, networkSettings [" + networkSettings + "], notificationSettings [" + badgeSettings + "]");
        // auto update disabled and update badge off
        if (networkSettings == 0
                && badgeSettings == 1) {
            Log.d(TAG, "Auto update is disabled at all");
            stopAutoUpdate();
        } else {
            checkUpdateApps();
        }
    }

    /**
     * Any earlier lock is released first, so a repeated request never leaves a held lock without a
     * reference.
     */
    private void requestPowerLock() {
        Log.d(TAG, "requestPowerLock");
        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        releasePowerLock();
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AutoUpdateWakelockTag");
        wakeLock.acquire();
    }

    private void releasePowerLock() {
        Log.d(TAG, "releasePowerLock");
        if (wakeLock != null) {
            wakeLock.release();
        } else {
            Log.e(TAG, "releasePowerLock, null");
        }
        // Clearing the reference makes a second release only log an error.
        wakeLock = null;
    }
}

package com.samsung.android.gearoplugin;

import android.os.Handler;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;

public class HostManagerInterface extends BaseHostManagerInterface {

    /**
     * The app codes run consecutively from 100 to 102, so a new one should take a value outside
     * this run rather than reuse one.
     */
    public static final int APP_INSTALL_WHAT = 102;
    public static final int APP_SYNC_WHAT = 101;
    public static final int REFRESH_APPS_WHAT = 100;
    /**
     * The restore codes 4098 to 4100 sit far from 100 to 102, and all six values must stay
     * distinct if one receiver switches on them.
     */
    public static final int RESTORE_COMPLETE = 4099;
    public static final int RESTORE_SETTINGS_PROGRESS_UPDATE = 4098;
    public static final int SCLOUD_DATA_RECEIVED = 4100;
    /**
     * This resolves to "HostManagerInterface", so the log tag follows a rename of the class.
     */
    private static final String TAG = HostManagerInterface.class.getSimpleName();
    private static final int DB_CONNECTED = 2;
    /**
     * These receiver fields are public and start as null, so a caller must check for null before
     * invoking one. Each one gets a package name and an int result for one uninstall.
     */
    public wappsUninstallResultReceiver mWappsUninstallResultReceiver;
    public TTSUninstallResultReceiver mTtsUninstallResultReceiver;
    public IMEUnistallResultReceiver imeUnistallResultReceiver;
    public FontUninstallResultReceiver mFontUninstallResultReceiver;
    public clockUninstallResultReceiver mClockUninstallResultReceiver;
    /**
     * Every Handler field is null until it is assigned, and sending through one before then throws
     * NullPointerException.
     */
    private Handler mListUpdateListener;
    private Handler mSetDateStringListener;
    private Handler syncAppsyncCompletedInfoListener;
    private Handler syncAppSuggestion;
    private Handler syncGearAppsForYouInfoListener;
    private Handler syncGearWatchFaceInfoListener;
    private Handler mRestoreListener;
    private Handler mRestoreHandler;
    private Handler mCallForwardingListener;
    private Handler mConnectListener;
    private Handler mSettingListener;
    private Handler mAppsPageListener;
    private Handler mConnectionsGroupListener;
    private Handler mMainPageListener;
    private Handler mUPSHandlerListener;
    private Handler mConnectSetupListener;
    private Handler mClockSettingsMainListener;
    private Handler mClockSetupListener;
    private Handler mClockPreviewUpdateListener;
    private Handler mNotiTickerListener;
    private Handler mRamCleanedListener;
    private Handler mWatchFaceUninstallListener;
    private Handler mBatteryCardInfoListener;
    private Handler mBatteryUsageSetupListener;
    private Handler mRamUsageSetupListener;
    private Handler mSmartManagerSetupListener;
    private Handler mSmartManagerInfoListener;
    private Handler mLocaleChangedSetupListener;
    private Handler mPairedDeviceSetupListener;
    private Handler mFindMyWearableSetupListener;
    private Handler mESimActivationListener;
    private Handler mSmartManagerBatteryDetailListener;
    private Handler mSmartManagerBatteryListener;
    private Handler mMyAppsSetupListener;
    private Handler mMyAppsXMLSetupListener;
    private Handler mLocationHandler;
    private Handler mBackupRestoreListener;
    private Handler mCMScanFinishedSetupListener;
    private Handler mCMDeviceScanResultSetupListener;
    private Handler mCMBondStateChangedSetupListener;
    private Handler mCMBondStateChangedSetupListener2;
    private Handler mUpsOnOffResponseListener;
    private Handler mIMESetupListener;
    private Handler mFontsSetupListener;
    private Handler mSettingsSetupListener;
    private Handler mMainActivitySetupListener;
    private Handler mControlRemotelyFMGSetupListener;
    private Handler mOperatorInfoDataHandler;
    private Handler mADTCheckListener;
    private Handler mSOSContactsListListener;
    private Handler mWidgetVisibilityUpdateHandler;
    private Handler mUninstallHandler;
    private Handler mUpdateBadgeHandler;
    private Handler mUpdateFOTABadgeCountHandler;
    private Handler mUninstallWappHandler;
    private Handler mUninstallIMEHandler;
    private Handler mUninstallFontHandler;
    private Handler mWaitForOperatorInfoHandler;

    /**
     * Every uninstall callback has the same shape, but the separate types mean each receiver field
     * accepts only its matching listener.
     */
    public interface wappsUninstallResultReceiver {
        void onWappsUninstallResultReceived(String packageName, int result);
    }

    public interface TTSUninstallResultReceiver {
        void onTTSUninstallResultReceived(String packageName, int result);
    }

    public interface IMEUnistallResultReceiver {
        void onIMEUninstallResultReceived(String packageName, int result);
    }

    public interface FontUninstallResultReceiver {
        void onFontUninstallResultReceived(String packageName, int result);
    }

    public interface clockUninstallResultReceiver {
        void onClockUninstallResultReceived(String packageName, int result);
    }
}

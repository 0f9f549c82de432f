/*
 * Bridges the app and the bound host manager service in both directions through one lazily created
 * singleton. Outbound, nearly every public method forwards to the inherited mIUHostManager binder,
 * usually checking it for null and printing any RemoteException, and returns a fixed fallback
 * (null, false, -1, 0 or an empty string) when the service is unbound or the call fails. Inbound,
 * the service calls methods on the mIHMListener stub, which packs each event into a Bundle or
 * Message fields and posts it, with what set to a numeric code, to whichever Handler a screen last
 * stored through the matching setter. A screen must register its Handler before the event it needs
 * arrives, because a null target means the event is logged or silently dropped and never replayed.
 * Sending JSON messages is the exception: sendJSONDataFromApp queues a resend through
 * connectHostManager when the binder is not yet set.
 */
package com.samsung.android.gearoplugin;

import android.os.Handler;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import com.samsung.android.gearoplugin.activity.ActivityStackManager;
import com.samsung.android.gearoplugin.activity.HMRootActivity;
import com.samsung.android.gearoplugin.activity.setting.CallforwardingUtil;
import com.samsung.android.gearoplugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearoplugin.commonui.UnknownSourceInstallDialog;
import com.samsung.android.gearoplugin.esim.android.EsimLog;
import com.samsung.android.gearoplugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearoplugin.util.DigitalDateStrPreference;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.hostmanager.aidl.BatteryCardBatteryInformation;
import com.samsung.android.hostmanager.aidl.CheckEligibleOnlyResponse;
import com.samsung.android.hostmanager.aidl.CheckServiceStatusResponse;
import com.samsung.android.hostmanager.aidl.CloudBackupInfo;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.GetOperatorInfoResponse;
import com.samsung.android.hostmanager.aidl.IHostManagerListener;
import com.samsung.android.hostmanager.aidl.RefreshPushTokenResponse;
import com.samsung.android.hostmanager.aidl.SetOperatorInfoResponse;
import com.samsung.android.hostmanager.aidl.StartSubscriptionResponse;
import com.samsung.android.hostmanager.aidl.WearableBatteryUsageInfo;
import com.samsung.android.hostmanager.aidl.WearableRamCleanedInfo;
import com.samsung.android.hostmanager.aidl.WearableRamUsageInfo;
import com.samsung.android.hostmanager.aidl.WearableSmartManagerInfo;
import com.samsung.android.hostmanager.aidl.WearableStatusInfo;
import java.util.ArrayList;
import java.util.List;
import com.samsung.android.hostmanager.aidl.AppsOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.FontsSetup;
import com.samsung.android.hostmanager.aidl.HideAppsSetup;
import com.samsung.android.hostmanager.aidl.IMESetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.MyWidgetsSetup;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.aidl.TTSSetup;
import com.samsung.android.hostmanager.aidl.WidgetOrderList;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import java.io.IOException;
import com.samsung.android.hostmanager.aidl.Accessibility;
import com.samsung.android.hostmanager.aidl.AdvancedFeatures;
import com.samsung.android.hostmanager.aidl.AppInfoPromotion;
import com.samsung.android.hostmanager.aidl.DisplaySetting;
import com.samsung.android.hostmanager.aidl.QuickSettingItem;
import com.samsung.android.hostmanager.aidl.SoundSetting;
import com.samsung.android.hostmanager.aidl.WatchFacePromotion;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached through getInstance; the binder reference, mContext and the connection queue
 * it relies on are inherited from BaseHostManagerInterface, while this class adds the callback
 * stub and the many Handler slots that callbacks are routed to.
 */
public class HostManagerInterface extends BaseHostManagerInterface {

    /**
     * Used as the what code when onGearAppsInstall posts the installed package name to the handler
     * given to syncAppInstallInfo.
     */
    public static final int APP_INSTALL_WHAT = 102;
    /**
     * Used as the what code when onAppSyncInfo posts its boxed Boolean to the handler given to
     * syncAppsyncCompleted.
     */
    public static final int APP_SYNC_WHAT = 101;
    /**
     * Used as the what code by onGearAppsForYouInfo; onGearWatchFaceInfo posts the same value 100
     * as a literal, so a handler shared by both cannot tell them apart by what alone.
     */
    public static final int REFRESH_APPS_WHAT = 100;
    /**
     * Posted by onSystemRestoreComplete to mRestoreHandler with no payload; the handler set
     * through setRestoreListener receives it.
     */
    public static final int RESTORE_COMPLETE = 4099;
    /**
     * what code for onRestoreProgressUpdate, whose Bundle carries desc, progress, stage, app_count
     * and app_number.
     */
    public static final int RESTORE_SETTINGS_PROGRESS_UPDATE = 4098;
    /**
     * what code for onCloudBNRInfo, whose Bundle carries the backup list under list and the chosen
     * entry under backupToRestore.
     */
    public static final int SCLOUD_DATA_RECEIVED = 4100;
    private static final String TAG = HostManagerInterface.class.getSimpleName();
    private static final int DB_CONNECTED = 2;
    /**
     * Public receiver slots filled by the register* methods further down; each holds at most one
     * receiver, so a second registration replaces the first.
     */
    public wappsUninstallResultReceiver mWappsUninstallResultReceiver;
    public TTSUninstallResultReceiver mTtsUninstallResultReceiver;
    public IMEUnistallResultReceiver imeUnistallResultReceiver;
    public FontUninstallResultReceiver mFontUninstallResultReceiver;
    public clockUninstallResultReceiver mClockUninstallResultReceiver;
    /**
     * Each Handler field below is a routing target: a setter overwrites it and the mIHMListener
     * callbacks read it on the thread that delivers the binder call, posting a Message when it is
     * non-null and otherwise logging or dropping the event. Most slots hold one handler, so the
     * last screen to register receives everything for that slot.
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
     * Uninstall-result callback contracts, one per kind of content, each taking the package name
     * and an integer result; instances are stored by the matching register method.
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


    /**
     * Callback object handed to the base class through getHMListener and registered with the
     * service by hash code in startSystemRestore. Every event method translates its arguments into
     * a Message for a stored Handler, so the stub itself keeps no event state apart from
     * mInstallHandler.
     */
    private final IHostManagerListener mIHMListener = new IHostManagerListener.Stub() {
        // Target for the install-flow messages 1981 to 1986; it is a field of the stub rather than
        // of the outer class, so none of the outer setters can reach it.
        private Handler mInstallHandler;

        @Override
        public void reservedListener01() {
        }

        @Override
        public void getSOSSolutionInstallstate(String Solution_name, String Solution_appID, int Solution_info_install, int Solution_info_available) throws RemoteException {
            Log.d(TAG, "onWearableStatusInfo() called from HostManager backend app");
            if (mADTCheckListener != null) {
                Message msg = Message.obtain(mADTCheckListener, 7051);
                Bundle b = new Bundle();
                b.putInt("Solution_info_install", Solution_info_install);
                b.putInt("Solution_info_available", Solution_info_available);
                b.putString("Solution_app_id", Solution_appID);
                b.putString("Solution_name", Solution_name);
                msg.setData(b);
                msg.sendToTarget();
            } else {
                Log.d(TAG, "mSettingsSetupListener is null, can't call setInstallingState()");
            }
        }

        @Override
        public void onWearableStatusInfo(WearableStatusInfo wearableStatusInfo) {
            Log.d(TAG, "onWearableStatusInfo() called from HostManager backend app");
            if (mSettingsSetupListener != null) {
                Message msg = Message.obtain(mSettingsSetupListener, 5035);
                Bundle b = new Bundle();
                b.putParcelable("WearableStorageInfo", wearableStatusInfo);
                msg.setData(b);
                msg.sendToTarget();
            } else {
                Log.d(TAG, "mSettingsSetupListener is null, can't call setInstallingState()");
            }

            if (mSmartManagerInfoListener != null) {
                Message msg = Message.obtain(mSmartManagerInfoListener, 5035);
                Bundle b = new Bundle();
                b.putParcelable("WearableStorageInfo", wearableStatusInfo);
                Log.d(TAG, "mSmartManagerInfoListener wearableStatusInfo.getAppSize()" + wearableStatusInfo.getAppSize());
                msg.setData(b);
                msg.sendToTarget();
            } else {
                Log.d(TAG, "mRamUsageSetupListener is null, can't call setInstallingState()");
            }
        }

        @Override
        public void onWearableBatteryUsageInfo(WearableBatteryUsageInfo wearableBatteryUsageInfo) {
            Log.d(TAG, "onWearableBatteryUsageInfo() called from HostManager backend app");
            if (mBatteryUsageSetupListener != null) {
                Message msg = Message.obtain(mBatteryUsageSetupListener, 5049);
                Bundle b = new Bundle();
                b.putParcelable("WearableBatteryUsageInfo", wearableBatteryUsageInfo);
                Log.d(TAG, "mBatteryUsageSetupListener");
                msg.setData(b);
                msg.sendToTarget();
            } else {
                Log.d(TAG, "mBatteryUsageSetupListener is null, can't call setInstallingState()");
            }

            if (mSmartManagerBatteryListener != null) {
                Message msg = Message.obtain(mSmartManagerBatteryListener, 5049);
                Bundle b = new Bundle();
                b.putParcelable("WearableBatteryUsageInfo", wearableBatteryUsageInfo);
                Log.d(TAG, "mSmartManagerBatteryListener");
                msg.setData(b);
                msg.sendToTarget();
            } else {
                Log.d(TAG, "mSmartManagerBatteryListener is null, can't call setInstallingState()");
            }

            if (mSmartManagerBatteryDetailListener != null) {
                Message msg = Message.obtain(mSmartManagerBatteryDetailListener, 5049);
                Bundle b = new Bundle();
                b.putParcelable("WearableBatteryUsageInfo", wearableBatteryUsageInfo);
                Log.d(TAG, "mSmartManagerBatteryDetailListener");
                msg.setData(b);
                msg.sendToTarget();
            } else {
                Log.d(TAG, "mSmartManagerBatteryDetailListener is null, can't call setInstallingState()");
            }

            if (mSmartManagerInfoListener != null) {
                Message msg = Message.obtain(mSmartManagerInfoListener, 5049);
                Bundle b = new Bundle();
                b.putParcelable("WearableBatteryUsageInfo", wearableBatteryUsageInfo);
                Log.d(TAG, "mSmartManagerInfoListener");
                msg.setData(b);
                msg.sendToTarget();
            } else {
                Log.d(TAG, "mSmartManagerInfoListener is null, can't call setInstallingState()");
            }
        }

        @Override
        public void onBatteryCardBatteryUsageInfo(BatteryCardBatteryInformation wearableBatteryUsageInfo) {
            Log.d(TAG, "onBatteryCardBatteryUsageInfo() called from HostManager backend app");
            if (mBatteryCardInfoListener != null) {
                Message msg = Message.obtain(mBatteryCardInfoListener, 7770);
                Bundle b = new Bundle();
                b.putParcelable("WearableBatteryUsageInfo", wearableBatteryUsageInfo);
                Log.d(TAG, "onBatteryCardBatteryUsageInfo");
                msg.setData(b);
                msg.sendToTarget();
            } else {
                Log.d(TAG, "mBatteryCardInfoListener is null, can't call setInstallingState()");
            }
        }
        @Override
        public void onWearableRamUsageInfo(WearableRamUsageInfo wearableRamUsageInfo) {
            Log.d(TAG, "onWearableRamUsageInfo() called from HostManager backend app");
            if (mRamUsageSetupListener != null) {
                Message msg = Message.obtain(mRamUsageSetupListener, 5051);
                Bundle b = new Bundle();
                b.putParcelable("WearableRamUsageInfo", wearableRamUsageInfo);
                Log.d(TAG, "onWearableRamUsageInfo");
                msg.setData(b);
                msg.sendToTarget();
            } else {
                Log.d(TAG, "mRamUsageSetupListener is null, can't call setInstallingState()");
            }

            if (mSmartManagerInfoListener != null) {
                Message msg = Message.obtain(mSmartManagerInfoListener, 5051);
                Bundle b = new Bundle();
                b.putParcelable("WearableRamUsageInfo", wearableRamUsageInfo);
                Log.d(TAG, "onWearableRamUsageInfo mSmartManagerInfoListener");
                msg.setData(b);
                msg.sendToTarget();
            } else {
                Log.d(TAG, "mSmartManagerInfoListener is null, can't call setInstallingState()");
            }
        }

        @Override
        public void onWearableRamCleanedInfo(WearableRamCleanedInfo wearableRamCleanedInfo) {
            Log.d(TAG, "onWearableRamUsageInfo() called from HostManager backend app");
            if (mRamCleanedListener != null) {
                Message msg = Message.obtain(mRamCleanedListener, 5053);
                Bundle b = new Bundle();
                b.putParcelable("WearableRamCleanedInfo", wearableRamCleanedInfo);
                Log.d(TAG, "onWearableRamUsageInfo");
                msg.setData(b);
                msg.sendToTarget();
            } else {
                Log.d(TAG, "mRamCleanedListener is null, can't call setInstallingState()");
            }
        }

        @Override
        public void onWearableSmartManagerInfo(WearableSmartManagerInfo wearableSmartManagerInfo) {
            Log.d(TAG, "onWearableSmartManagerInfo() called from HostManager backend app");
            if (mSmartManagerSetupListener != null) {
                Message msg = Message.obtain(mSmartManagerSetupListener, 5052);
                Bundle b = new Bundle();
                b.putParcelable("WearableSmartManagerInfo", wearableSmartManagerInfo);
                Log.d(TAG, "mSmartManagerSetupListener");
                msg.setData(b);
                msg.sendToTarget();
            } else {
                Log.d(TAG, "mSmartManagerSetupListener is null, can't call setInstallingState()");
            }

            if (mSmartManagerInfoListener != null) {
                Message msg = Message.obtain(mSmartManagerInfoListener, 5052);
                Bundle b = new Bundle();
                b.putParcelable("WearableSmartManagerInfo", wearableSmartManagerInfo);
                Log.d(TAG, "mSmartManagerInfoListener");
                msg.setData(b);
                msg.sendToTarget();
            } else {
                Log.d(TAG, "mSmartManagerInfoListener is null, can't call setInstallingState()");
            }
        }

        @Override
        public void setInstallingState(String PackageName, int state) throws RemoteException {
            Log.d(TAG, "setInstallingState() called from HostManager backend app");
            if (mInstallHandler != null) {
                Message msg = Message.obtain(mInstallHandler, 1982);
                Bundle b = new Bundle();
                b.putString("hPackageName", PackageName);
                b.putInt("state", state);
                msg.setData(b);
                msg.sendToTarget();
            } else {
                Log.d(TAG, "mInstallHandler is null, can't call setInstallingState()");
            }
        }

        @Override
        public void setFileTransferId(String packageName, int transferId) throws RemoteException {
            Log.d(TAG, "setFileTransferId(" + packageName + "," + transferId + ")");
            if (mInstallHandler != null) {
                Message msg = Message.obtain(mInstallHandler, 1984);
                Bundle b = new Bundle();
                b.putString("filePath", packageName);
                b.putInt("id", transferId);
                msg.setData(b);
                msg.sendToTarget();
            } else {
                Log.d(TAG, "installHandler is null");
            }
        }

        @Override
        public void setConnectedState(int state) throws RemoteException {
            if (mInstallHandler != null) {
                Message msg = Message.obtain(mInstallHandler, 1983, state, -1);
                msg.sendToTarget();
            } else {
                Log.d(TAG, "mInstallHandler is null, can't call setConnectedState()");
            }
        }

        /**
         * Notifications msg
         */
        @Override
        public void showNotiTickerToApp(boolean flag) throws RemoteException {
            // what stays at its default 0 because Message.obtain(handler) sets none; the receiver
            // identifies this message by its target and reads the flag under the key data.
            Log.d(TAG, "[App]showNotiTickerToApp() request received");

            // Reads the field once into a local so the null check and the post see the same
            // handler even if a setter replaces it in between.
            Handler handler = mNotiTickerListener;

            final Bundle b = new Bundle();
            b.putBoolean("data", flag);

            Log.d(TAG, "mNotiTickerListener = " + String.valueOf(mNotiTickerListener));
            if (handler != null) {
                Message msg = Message.obtain(handler);
                msg.setData(b);
                msg.sendToTarget();
            }
        }

        @Override
        public void packageInstalled(String hPackageName, int returnCode) throws RemoteException {
            Log.d(TAG, "packageInstalled() called from HostManager backend with package:" + hPackageName + " installStatus:" + returnCode);

            if (mInstallHandler != null) {
                Message msg = Message.obtain(mInstallHandler, 1981);
                Bundle b = new Bundle();
                b.putString("hPackageName", hPackageName);
                b.putInt("returnCode", returnCode);
                msg.setData(b);
                msg.sendToTarget();
            }
        }

        @Override
        public void onGetWearableStatus(List<DeviceInfo> deviceinfolist) throws RemoteException {
        }

        // file transfer completion state received
        @Override
        public void handleFileTransferComplete(int id) throws RemoteException {

            // Message.obtain(handler, what, obj) boxes the transfer id into obj as an Integer, so
            // the handler must cast obj rather than read arg1.
            if (mInstallHandler != null) {
                Message msg = Message.obtain(mInstallHandler, 1985, id);
                msg.sendToTarget();
            }
        }

        /**
         * Consumer app install state obj
         */
        @Override
        public void createInstallStateObject(String packageName, String filePath) throws RemoteException {
            // Creates what 1986 carrying the package name under hPackageName and the file path
            // under filePath.
            Log.d(TAG, "setConsumerAppFilePath(" + packageName + "," + filePath + ")");
            if (mInstallHandler != null) {
                Message msg = Message.obtain(mInstallHandler, 1986);
                Bundle b = new Bundle();
                b.putString("hPackageName", packageName);
                b.putString("filePath", filePath);
                msg.setData(b);
                msg.sendToTarget();
            } else {
                Log.d(TAG, "installHandler is null");
            }
        }

        /**
         * Setting Backup & Restore msg
         */
        @Override
        public void onSystemRestoreReady() throws RemoteException {
            // Only logs; no handler is notified of this event.
            Log.d(TAG, "onSystemRestoreReady");
        }

        @Override
        public void onRestoreProgressUpdate(String desc, int progress, int stage, int app_count, int app_number) throws RemoteException {
            Log.d(TAG, "onRestoreProgressUpdate");

            if (mRestoreHandler != null) {
                Message message = Message.obtain(mRestoreHandler, RESTORE_SETTINGS_PROGRESS_UPDATE);
                Bundle b = new Bundle();
                b.putString("desc", desc);
                b.putInt("progress", progress);
                b.putInt("stage", stage);
                b.putInt("app_count", app_count);
                b.putInt("app_number", app_number);
                message.setData(b);
                message.sendToTarget();
            }
        }

        @Override
        public void onSystemRestoreComplete() throws RemoteException {
            // Notifies the restore handler first, then, whenever a context is present and even
            // with no handler, bumps the app rating counter and sets the tips flag, so these side
            // effects happen once per completed restore.
            Log.d(TAG, "onSystemRestoreComplete");
            if (mRestoreHandler != null) {
                Message message = Message.obtain(mRestoreHandler, RESTORE_COMPLETE);
                message.sendToTarget();
            }
            if (null != mContext) {
                AppRatingSettings.addCount(mContext, 2, true);
                TipsSetting.setFlag(mContext, false, 4);
            }
        }

        /**
         * Clocks msg
         */
        @Override
        public void onClockUninstallResultReceived(String PeerAgentId, String bPackageName, int reason) throws RemoteException {

            // reason 1 becomes what 1990 and reason 3 becomes what 1998, both with the package in
            // obj; reason 2 becomes 1991 with no package; any other reason posts nothing. These
            // are the same codes that onWearableAppUninstallResultReceived uses for appType 2.
            Log.d(TAG, "onClockUninstallResultReceived -- reson : " + reason + ", bPackageName: " + bPackageName);

            if (reason == 1) {
                Message msg = Message.obtain();
                msg.what = 1990;
                msg.obj = bPackageName;
                if (mUninstallHandler != null) {
                    mUninstallHandler.sendMessage(msg);
                } else {
                    Log.d(TAG, "mUninstallHandler is null");
                }
            } else if (reason == 3) {
                Message msg = Message.obtain();
                msg.what = 1998;
                msg.obj = bPackageName;
                if (mUninstallHandler != null) {
                    mUninstallHandler.sendMessage(msg);
                } else {
                    Log.d(TAG, "mUninstallHandler is null");
                }
            } else if (reason == 2) {
                Message msg = Message.obtain();
                msg.what = 1991;
                if (mUninstallHandler != null) {
                    mUninstallHandler.sendMessage(msg);
                } else {
                    Log.d(TAG, "mUninstallHandler is null");
                }
            }
        }

        /**
         * Watch Faces msg
         */
        @Override
        public void onWatchFacesUninstallResultReceived(String PeerAgentId, String bPackageName, int reason) throws RemoteException {

            // Only reasons 1 (what 2001 with the package) and 2 (what 2002 without it) are
            // forwarded; every other reason is ignored.
            Log.d(TAG, "onWatchFacesUninstallResultReceived -- reason : " + reason + ", bPackageName: " + bPackageName);

            if (reason == 1) {
                Message msg = Message.obtain();
                msg.what = 2001;
                msg.obj = bPackageName;
                if (mUninstallHandler != null) {
                    mUninstallHandler.sendMessage(msg);
                } else {
                    Log.d(TAG, "mUninstallHandler is null");
                }
            } else if (reason == 2) {
                Message msg = Message.obtain();
                msg.what = 2002;
                if (mUninstallHandler != null) {
                    mUninstallHandler.sendMessage(msg);
                } else {
                    Log.d(TAG, "mUninstallHandler is null");
                }
            }
        }

        /**
         * Widgets msg
         */
        @Override
        public void onWappUninstallResultReceived(String PeerAgentId, String bPackageName, int reson)
                throws RemoteException {

            // reason 1 maps to what 1992, 3 to 1998 (both with the package in obj) and 2 to 1993;
            // matches the appType 3 codes of onWearableAppUninstallResultReceived.
            Log.d(TAG, "onWappsUninstallResultReceived -- reson : " + reson + ", bPackageName: " + bPackageName);

            if (reson == 1) {
                Message msg = Message.obtain();
                msg.what = 1992;
                msg.obj = bPackageName;
                if (mUninstallHandler != null) {
                    mUninstallHandler.sendMessage(msg);
                } else {
                    Log.d(TAG, "mUninstallHandler is null");
                }
            } else if (reson == 3) {
                Message msg = Message.obtain();
                msg.what = 1998;
                msg.obj = bPackageName;
                if (mUninstallHandler != null) {
                    mUninstallHandler.sendMessage(msg);
                } else {
                    Log.d(TAG, "mUninstallHandler is null");
                }
            } else if (reson == 2) {
                Message msg = Message.obtain();
                msg.what = 1993;
                if (mUninstallHandler != null) {
                    mUninstallHandler.sendMessage(msg);
                } else {
                    Log.d(TAG, "mUninstallHandler is null");
                }
            }
        }

        @Override
        public void onWearableAppUninstallResultReceived(String deviceId,
                                                         String packageName, int appType, final int result)
                throws RemoteException {

            // appType picks a family of what codes and result picks within it: 1 success, 2
            // failure and 3 the shared code 1998, with any other result treated like 2. For
            // example appType 4 with result 7 gives what 1995, a copy goes to
            // mUninstallFontHandler and the original to mUninstallHandler.
            Log.d(TAG, "onWearableAppUninstallResultReceived(" + packageName + ", " + appType + ", " + result + ")");
            Message msg = Message.obtain();
            // Set before the switch so every branch, including the failure codes, carries the
            // package name in obj.
            msg.obj = packageName;

            switch (appType) {
                case 2:
                    switch (result) {
                        case 1:
                            msg.what = 1990;
                            break;
                        case 2:
                            msg.what = 1991;
                            break;
                        case 3:
                            msg.what = 1998;
                            break;
                        default:
                            msg.what = 1991;
                            break;
                    }
                    break;
                case 3:
                    switch (result) {
                        case 1:
                            msg.what = 1992;
                            break;
                        case 2:
                            msg.what = 1993;
                            break;
                        case 3:
                            msg.what = 1998;
                            break;
                        default:
                            msg.what = 1993;
                            break;
                    }

                    if (mUninstallWappHandler != null) {
                        // Sends a copy made with Message.obtain(msg) because the original is
                        // enqueued on mUninstallHandler after the switch and one Message instance
                        // cannot be queued twice.
                        mUninstallWappHandler.sendMessage(Message.obtain(msg));
                    } else {
                        Log.d(TAG, "mUninstallWappHandler is null; can not update uninstall progress UI.");
                    }
                    break;
                case 4:
                    switch (result) {
                        case 1:
                            msg.what = 1994;
                            break;
                        case 2:
                            msg.what = 1995;
                            break;
                        case 3:
                            msg.what = 1998;
                            break;
                        default:
                            msg.what = 1995;
                            break;
                    }

                    if (mUninstallFontHandler != null) {
                        mUninstallFontHandler.sendMessage(Message.obtain(msg));
                    } else {
                        Log.d(TAG, "mUninstallFontHandler is null; can not update uninstall progress UI.");
                    }
                    break;
                case 5:
                    switch (result) {
                        case 1:
                            msg.what = 1996;
                            break;
                        case 2:
                            msg.what = 1997;
                            break;
                        case 3:
                            msg.what = 1998;
                            break;
                        default:
                            msg.what = 1997;
                            break;
                    }
                    break;
                case 6:
                    switch (result) {
                        case 1:
                            msg.what = 1999;
                            break;
                        case 2:
                            msg.what = 2000;
                            break;
                        case 3:
                            msg.what = 1998;
                            break;
                        default:
                            msg.what = 2000;
                            break;
                    }
                    if (mUninstallIMEHandler != null) {
                        mUninstallIMEHandler.sendMessage(Message.obtain(msg));
                    } else {
                        Log.d(TAG, "mUninstallIMEHandler is null; can not update uninstall progress UI.");
                    }
                    break;
                default:
                    // unknown app type
                    msg.what = 1989;
                    break;
            }

            // Every recognised appType ends here, so mUninstallHandler receives each result;
            // appTypes 2 and 5 reach only this handler, while 3, 4 and 6 also reached their
            // type-specific one above.
            if (msg.what != 1989) {
                Log.d(TAG, "onWearableAppUninstallResultReceived() - send msg.what : " + msg.what);
                if (mUninstallHandler != null) {
                    mUninstallHandler.sendMessage(msg);
                } else {
                    Log.d(TAG, "mUninstallHandler is null; can not update uninstall progress UI.");
                }
            } else {
                Log.d(TAG, "Uninstalled package-group could not be determined.");
            }
        }

        @Override
        public void showUnknownSourceInstallDialog(String hPackageName, String hPendingAppDeviceId) throws RemoteException {
            // Starts the dialog activity from the application context, which needs
            // FLAG_ACTIVITY_NEW_TASK because that context has no task of its own;
            // FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps the dialog out of the recents list. The
            // stored mContext must already be set when the service calls this.
            Log.d(TAG, "showUnknownSourceInstallDialog() request received");

            Intent showAlertIntent = new Intent(mContext.getApplicationContext(), UnknownSourceInstallDialog.class);
            showAlertIntent.putExtra("h_packageName", hPackageName);
            showAlertIntent.putExtra("deviceID", hPendingAppDeviceId);
            showAlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            mContext.getApplicationContext().startActivity(showAlertIntent);
        }

        @Override
        public void onWearableLocationResultReceived(int result, double latitude,
                                                     double longitude, long time, String address) {
            // Packs the fix into a Bundle under RESULT, LATITUDE, LONGITUDE, TIME and ADDRESS and
            // posts what 6000 to mLocationHandler; the string-data path for request 4023 posts to
            // the same handler with only RESULT.
            Log.d(TAG, "onWearableLocationResultReceived: " + result + ", lat/long: " + latitude + "/" + longitude);
            if (mLocationHandler != null) {
                Bundle data = new Bundle();
                data.putInt("RESULT", result);
                data.putDouble("LATITUDE", latitude);
                data.putDouble("LONGITUDE", longitude);
                data.putLong("TIME", time);
                data.putString("ADDRESS", address);
                Message msg = Message.obtain();
                msg.what = 6000;
                msg.setData(data);
                mLocationHandler.sendMessage(msg);
            } else {
                Log.d(TAG, "mLocationHandler is null");
            }
        }

        @Override
        public void sendWearableRequestToApp(String deviceId, int requestId)
                throws RemoteException {

            // Chooses a handler from requestId and, after the switch, posts a Message whose what
            // equals requestId and which carries no data; ids not listed in any case select no
            // handler and are dropped.
            Handler mHandler = null;
            switch (requestId) {
                case 1003:
                case 1004:
                case 1005:
                case 1006:
                case 1007:
                case 1008:
                case 1009:
                    mHandler = mClockSetupListener;
                    Log.d(TAG, "sendWearableRequestToApp() message ID = " + requestId
                            + ", mClockSetupListener = "
                            + String.valueOf(mClockSetupListener));
                    break;

                case 1309:
                    mHandler = mClockPreviewUpdateListener;
                    Log.d(TAG, "sendWearableRequestToApp() message ID = " + requestId
                            + ", mClockPreviewUpdateListener = "
                            + String.valueOf(mClockPreviewUpdateListener));
                    break;

                case 4001:
                case 4002:
                case 4045:
                    mHandler = mSettingsSetupListener;
                    Log.d(TAG, "sendWearableRequestToApp() message ID = " + requestId
                            + ", mSettingsSetupListener = "
                            + String.valueOf(mSettingsSetupListener));
                    break;

                case 4041:
                    mHandler = mMainActivitySetupListener;
                    Log.d(TAG, "sendWearableRequestToApp() message ID = " + requestId
                            + ", mMainActivitySetupListener = "
                            + String.valueOf(mMainActivitySetupListener));
                    break;
                case 4003:
                case 4004:
                    mHandler = mFindMyWearableSetupListener;
                    Log.d(TAG, "sendWearableRequestToApp() message ID = " + requestId
                            + ", mFindMyWearableSetupListener = "
                            + String.valueOf(mFindMyWearableSetupListener));
                    break;
                case 4005:
                case 4006:
                    mHandler = mConnectSetupListener;
                    // Goes through getInstance().logging, so once the service is bound this line
                    // is written by the service rather than locally.
                    getInstance().logging(TAG, "sendWearableRequestToApp() message ID = " + requestId
                            + ", mConnectSetupListener = "
                            + String.valueOf(mConnectSetupListener));
                    // Requests 4005 and 4006 are posted directly to the connect handlers here, and
                    // the final post after the switch goes to mMainActivitySetupListener, so up to
                    // three handlers receive the same id.
                    if (mConnectListener != null) {
                        Log.d(TAG, "mConnectListener called");
                        Message msg = Message.obtain(mConnectListener, requestId);
                        msg.sendToTarget();
                    }

                    if (mConnectSetupListener != null) {
                        Log.d(TAG, "mConnectSetupListener called");
                        Message msg = Message.obtain(mConnectSetupListener, requestId);
                        msg.sendToTarget();
                    }
                    mHandler = mMainActivitySetupListener;
                    Log.d(TAG, "sendWearableRequestToApp() message ID = " + requestId
                            + ", mMainActivitySetupListener = "
                            + String.valueOf(mMainActivitySetupListener));
                    break;
                case 4007:
                case 4048:
                    mHandler = mMyAppsSetupListener;
                    // Marks the widget list as changed in preferences before the My Apps handler
                    // is notified, so a handler that reloads from preferences sees the flag
                    // already set.
                    HostManagerUtils.updateWidgetPreference(mContext, "isWidgetListChanged", true);
                    Log.d(TAG, "sendWearableRequestToApp() message ID = " + requestId
                            + ", mMyAppsSetupListener = "
                            + String.valueOf(mMyAppsSetupListener));
                    break;
                case 4018:
                    mHandler = mFontsSetupListener;
                    Log.d(TAG, "sendWearableRequestToApp() message ID = " + requestId
                            + ", mFontsSetupListener = "
                            + String.valueOf(mFontsSetupListener));
                    break;
                case 4028:
                    mHandler = mLocaleChangedSetupListener;
                    Log.d(TAG, "sendWearableRequestToApp() message ID = " + requestId
                            + ", mLocaleChangedSetupListener = "
                            + String.valueOf(mLocaleChangedSetupListener));
                    break;
                case 4029:
                case 4036:
                case 4037:
                case 4046:
                case 4047:
                    mHandler = mCallForwardingListener;
                    Log.d(TAG, "sendWearableRequestToApp() message ID = " + requestId
                            + ", mCallForwardingListener = "
                            + String.valueOf(mCallForwardingListener));

                    // getPreferenceWithFilename returns an empty string when the service is
                    // unbound, which is not "false", so the agreement flag is then left alone.
                    String prefAgreeCallForward = getPreferenceWithFilename(deviceId, "gear_number_pref",
                            "callforward_agree_pref");

                    // Flips the stored agreement to "true" only when it currently reads "false"
                    // and automatic call forwarding is checked for this device; any other stored
                    // value, including empty, is kept.
                    if ("false".equalsIgnoreCase(prefAgreeCallForward)) {
                        if (CallforwardingUtil.isCheckedAutoCallForward(deviceId)) {
                            setPreferenceWithFilename(deviceId, "gear_number_pref",
                                    "callforward_agree_pref", "true");
                        }
                    }
                    break;
                case 5041:
                    mHandler = mMyAppsXMLSetupListener;
                    Log.d(TAG, "sendWearableRequestToApp() message ID = " + requestId
                            + ", mLocaleChangedSetupListener = "
                            + String.valueOf(mMyAppsXMLSetupListener));
                    break;
                case 6100:
                case 6102:
                case 6125:
                case 6132:
                case 6133:
                case 6136:
                case 6139:
                case 6145:
                    mHandler = mESimActivationListener;
                    break;
                case 7797:
                    // Unlike the other cases, 7797 posts straight to mOperatorInfoDataHandler and
                    // leaves mHandler null, so the common post at the end sends nothing more.
                    EsimLog.d(TAG, "mOperatorInfoDataHandler called : " + String.valueOf(mOperatorInfoDataHandler));
                    if (mOperatorInfoDataHandler != null) {
                        Message msg = Message.obtain(mOperatorInfoDataHandler, requestId);
                        msg.sendToTarget();
                    }
                    break;
                case 9197:
                    mHandler = mListUpdateListener;
                    Log.d(TAG, "SetQMListUpdateRequestToApp() message ID = " + requestId
                            + ", mMyAppsSetupListener = "
                            + String.valueOf(mListUpdateListener));
                    break;
                default:
                    break;
            }

            if (mHandler != null) {
                Message msg = Message.obtain(mHandler, requestId);
                msg.sendToTarget();
            }
        }

        @Override
        public void sendWearableRequestToAppWithIntData(String deviceId, int requestId, int Data)
                throws RemoteException {

            // Same routing scheme as the no-data variant, but the integer is stored in a Bundle
            // under a key chosen per request, and the posted what is again requestId.
            Handler mHandler = null;
            Bundle b = new Bundle();

            switch (requestId) {
                case 4001:
                    mHandler = mSettingsSetupListener;
                    b.putInt("smartrelayvalue", Data);
                    Log.d(TAG, "sendWearableRequestToApp() message ID = " + requestId
                            + ", mConnectSetupListener = "
                            + String.valueOf(mSettingsSetupListener));
                    break;
                case 4002:
                    Log.d(TAG, "Interface");
                    mHandler = mSettingsSetupListener;
                    b.putInt("wakeupvalue", Data);
                    Log.d(TAG, "sendWearableRequestToApp() message ID = " + requestId
                            + ", mConnectSetupListener = "
                            + String.valueOf(mSettingsSetupListener));
                    break;
                case 4016:
                    mHandler = mFindMyWearableSetupListener;
                    b.putInt("callState", Data);
                    Log.d(TAG, "sendWearableRequestToAppWithIntData() message ID = " + requestId
                            + ", mConnectSetupListener = " + mHandler);
                    break;
                case 4025:
                    Log.d(TAG, "JSON_MESSAGE_CHANGE_UPS_STATE_FROM_WEARABLE = :" + Data);
                    // A non-zero value first calls ActivityStackManager.finishAllActivity with the
                    // simple name of HMRootActivity, then the state is still posted to
                    // mUPSHandlerListener.
                    if (Data != 0) {
                        ActivityStackManager.getInstance().finishAllActivity(HMRootActivity.class.getSimpleName());
                    }
                    mHandler = mUPSHandlerListener;
                    b.putInt("state", Data);
                    break;
                case 4026:
                    // The null check only keeps mHandler null; with or without it the common tail
                    // posts nothing when the settings handler is absent.
                    if (mSettingsSetupListener != null) {
                        mHandler = mSettingsSetupListener;
                        b.putInt("state", Data);
                    }
                    Log.d(TAG, "JSON_MESSAGE_CHANGE_HOST_LOCATION_FROM_WEARABLE");
                    break;
                case 4031:
                    if (mSettingsSetupListener != null) {
                        mHandler = mSettingsSetupListener;
                        b.putInt("mobileNetwork", Data);
                    }
                    Log.d(TAG, "JSON_MESSAGE_CHANGE_SETTING_MOBILE_NETWORK_FROM_WEARABLE");
                    break;
                case 4044:
                    Log.d(TAG, "JSON_MESSAGE_WATCH_FACE_PROGESS_UPDATE_FROM_WEARABLE = :" + Data);
                    mHandler = mMainActivitySetupListener;
                    b.putInt("progress_value", Data);
                    break;
                case 4045:
                    mHandler = mSettingsSetupListener;
                    b.putInt("state", Data);
                    Log.d(TAG, "sendWearableRequestToApp() message ID = " + requestId
                            + ", mConnectSetupListener = "
                            + String.valueOf(mSettingsSetupListener));
                    break;
                // Request 6131 is forwarded only when the eSIM handler exists, carrying the value
                // under gear_battery_level.
                case 6131:
                    if (mESimActivationListener != null) {
                        mHandler = mESimActivationListener;
                        b.putInt("gear_battery_level", Data);
                    }
                    break;
                default:
                    break;
            }

            if (mHandler != null) {
                Message msg = Message.obtain(mHandler, requestId);
                msg.setData(b);
                msg.sendToTarget();
            }
        }

        @Override
        public void sendWearableRequestToAppWithStringData(String deviceId,
                                                           int requestId, String ProviderName) throws RemoteException {
            // Routes a string payload by requestId; most cases put the string in the Bundle under
            // a request-specific key, and the common tail posts what equal to requestId with that
            // Bundle.
            Handler mHandler = null;
            Bundle b = new Bundle();

            switch (requestId) {
                case 1001:
                    mHandler = mSetDateStringListener;
                    Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + requestId
                            + ", mSetDateStringListener = "
                            + String.valueOf(mSetDateStringListener) + " data = " + ProviderName);
                    // For 1001 and 1010 the string is persisted through DigitalDateStrPreference
                    // under digital_date_str or digital_time_str and the posted Bundle stays
                    // empty, so the listener can only obtain the value from that preference.
                    DigitalDateStrPreference mDateStrPref = new DigitalDateStrPreference(mContext);
                    mDateStrPref.put("digital_date_str", ProviderName);
                    break;
                case 1010:
                    mHandler = mSetDateStringListener;
                    Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + requestId
                            + ", mSetDateStringListener = "
                            + String.valueOf(mSetDateStringListener) + " data = " + ProviderName);
                    DigitalDateStrPreference mTimeStrPref = new DigitalDateStrPreference(mContext);
                    mTimeStrPref.put("digital_time_str", ProviderName);
                    break;
                case 1002:
                    mHandler = mClockSettingsMainListener;
                    b.putString("pkgName", ProviderName);
                    Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + requestId
                            + ", mClockSettingsMainListener = "
                            + String.valueOf(mClockSettingsMainListener)
                            + ", data =" + ProviderName);
                    break;
                case 1501:
                    mHandler = mWatchFaceUninstallListener;
                    b.putString("PackageName", ProviderName);
                    Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + requestId
                            + ", mWatchFaceUninstallListener = "
                            + String.valueOf(mWatchFaceUninstallListener)
                            + ", data =" + ProviderName);
                    break;
                case 4004:
                    mHandler = mFindMyWearableSetupListener;
                    b.putString("RESULT", ProviderName);
                    Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + requestId
                            + ", mFindMyWearableSetupListener = "
                            + String.valueOf(mFindMyWearableSetupListener)
                            + ", data =" + ProviderName);
                    break;
                case 4008:
                    mHandler = mSettingsSetupListener;
                    b.putString("AppName", ProviderName);
                    Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + requestId
                            + ", mSettingsSetupListener = "
                            + String.valueOf(mSettingsSetupListener)
                            + " data = " + ProviderName);
                    break;
                case 4014: {
                    Handler handler = mSettingsSetupListener;
                    Log.d(TAG, "SCS::mConnectionsGroupListener set");
                    mHandler = mConnectionsGroupListener;
                    Log.d(TAG, "SCS::mConnectionsGroupListener data : " + ProviderName);
                    // The payload is split into Bundle entries by parseMultipleData;
                    // Boolean.valueOf of a missing key yields false, so a payload without
                    // setting_value is treated as off.
                    parseMultipleData(b, ProviderName);
                    boolean settingValue = Boolean.valueOf(b.getString("setting_value"));
                    boolean endProgress = Boolean.valueOf(b.getString("end_progress"));
                    String errorCode = b.getString("error_code");
                    Log.d(TAG, "mConnectionsGroupListener.handleMessage() settingValue : " + settingValue
                            + " endProgress : " + endProgress
                            + " errorCode : " + errorCode);
                    String currentDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
                    boolean valueFromPref = getThreeGSettingValue(currentDeviceId);
                    getInstance().logging(TAG, "value from pref : " + valueFromPref
                            + " value from msg : " + settingValue);
                    // Stores the parsed value in two preference files before any handler is
                    // notified, so a handler that reads preferences sees the new value.
                    SharedPreferences pref = mContext.getSharedPreferences("remoteconnectionpreference", 0);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("threeGvalueFromsettings", settingValue);
                    editor.apply();
                    editor = mContext.getSharedPreferences("findMyDeviceControlRemotelyPref", 0).edit();
                    editor.putBoolean("findMyDeviceControlRemotelyPref", settingValue);
                    editor.apply();
                    // The log category G009 records off_to_on or on_to_off purely from the
                    // incoming value, not from a comparison with the stored one.
                    LoggerUtil.insertLog(mContext, "G009", settingValue ? "off_to_on" : "on_to_off");
                    // The FMG handler gets its own Message 4014 with the same Bundle object that
                    // the common tail then posts to mConnectionsGroupListener, so both handlers
                    // share one Bundle instance.
                    if (mControlRemotelyFMGSetupListener != null) {
                        Log.d(TAG, "mControlRemotelyFMGSetupListener JSON_MESSAGE_3G_CONNECTION_VALUE_SET_FROM_WEARABLE msg sent");
                        Message msg1 = Message.obtain();
                        msg1.what = 4014;
                        msg1.setData(b);
                        mControlRemotelyFMGSetupListener.sendMessage(msg1);
                    }
                }
                break;
                case 4023:
                    mHandler = mLocationHandler;
                    b.putString("RESULT", ProviderName);
                    Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + requestId
                            + ", mFindMyWearableSetupListener = "
                            + String.valueOf(mFindMyWearableSetupListener)
                            + ", data =" + ProviderName);
                    break;
                case 4034: {
                    mHandler = mControlRemotelyFMGSetupListener;
                    b.putString("RESULT", ProviderName);
                    Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + requestId
                            + ", mControlRemotelyFMGSetupListener = "
                            + mHandler
                            + ", data =" + ProviderName);
                }
                break;
                case 4035: {
                    mHandler = mFindMyWearableSetupListener;
                    Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + requestId
                            + ", mFindMyWearableSetupListener = "
                            + mHandler
                            + ", data =" + ProviderName);

                }
                break;
                case 4051: {
                    mHandler = mControlRemotelyFMGSetupListener;
                    b.putString("RANDOM", ProviderName);
                    Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + requestId
                            + ", mControlRemotelyFMGSetupListener = "
                            + mHandler
                            + ", data =" + ProviderName);
                }
                break;
                case 6011: {
                    mHandler = mCallForwardingListener;
                    b.putString("state", ProviderName);
                    Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + requestId
                            + ", mCallForwardingListener = "
                            + String.valueOf(mCallForwardingListener)
                            + " data = " + ProviderName);
                }
                break;
                case 6012: {
                    mHandler = mSettingsSetupListener;
                    b.putString("state", ProviderName);
                    Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + requestId
                            + ", mSettingsSetupListener = " + mSettingsSetupListener
                            + " data = " + ProviderName);
                }
                break;
                case 4049: {
                    mHandler = mUpsOnOffResponseListener;
                    Log.d(TAG, "mUpsOnOffResponseListener:" + ProviderName);
                    b.putString("result", ProviderName);
                }
                break;
                case 4017:
                    mHandler = mSettingsSetupListener;
                    b.putString("incomingCall", ProviderName);
                    Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + requestId
                            + ", mSettingsSetupListener = "
                            + String.valueOf(mSettingsSetupListener)
                            + " data = " + ProviderName);
                    break;
                case 4019:
                    mHandler = mSettingsSetupListener;
                    b.putString("callForwarding", ProviderName);
                    Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + requestId
                            + ", mSettingsSetupListener = "
                            + String.valueOf(mSettingsSetupListener)
                            + " data = " + ProviderName);
                    break;
                case 4020:
                    mHandler = mSettingsSetupListener;
                    b.putString("wearableNumber", ProviderName);
                    Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + requestId
                            + ", mSettingsSetupListener = "
                            + String.valueOf(mSettingsSetupListener)
                            + " data = " + ProviderName);
                    break;
                case 4021:
                    mHandler = mSettingsSetupListener;
                    b.putString("palmOver", ProviderName);
                    Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + requestId
                            + ", mSettingsSetupListener = "
                            + String.valueOf(mSettingsSetupListener)
                            + " data = " + ProviderName);
                    break;
                case 4022:
                    mHandler = mSettingsSetupListener;
                    b.putString("palmSwipe", ProviderName);
                    Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + requestId
                            + ", mSettingsSetupListener = "
                            + String.valueOf(mSettingsSetupListener)
                            + " data = " + ProviderName);
                    break;
                case 9900:
                    mHandler = mSettingListener;
                    b.putString("result", ProviderName);
                    break;
                case 9901:
                    mHandler = mSettingsSetupListener;
                    b.putString("state", ProviderName);
                    break;
                case 9902:
                    mHandler = mSettingListener;
                    b.putString("result", ProviderName);
                    break;
                case 9903:
                    mHandler = mSettingListener;
                    b.putString("result", ProviderName);
                    break;
                case 9904:
                    mHandler = mSettingListener;
                    b.putString("result", ProviderName);
                    break;
                case 6104:
                case 6134:
                case 6106:
                case 6107:
                case 6108:
                case 6109:
                case 6121:
                {
                        mHandler = mESimActivationListener;
                        Log.d(TAG, "sendWearableRequestToApp() message ID = " + requestId);
                        parseMultipleData(b, ProviderName);
                }
                break;

                case 6111: {
                        mHandler = mESimActivationListener;
                        parseMultipleData(b, ProviderName);
                        Log.d(TAG, "sendWearableRequestToApp() message ID = " + requestId
                                + ", mESimActivationListener = "
                                + String.valueOf(mESimActivationListener)
                                + ", data = " + ProviderName);
                }
                break;

                case 6115: {
                        mHandler = mESimActivationListener;
                        Log.d(TAG, "sendWearableRequestToApp() message ID = " + requestId);
                }
                break;

                case 6118: {
                        mHandler = mESimActivationListener;
                        parseMultipleData(b, ProviderName);
                        Log.d(TAG, "sendWearableRequestToApp() message ID = " + requestId
                                + ", mESimActivationListener = "
                                + String.valueOf(mESimActivationListener)
                                + ", data = " + ProviderName);
                }
                break;

                case 6117: {
                        mHandler = mESimActivationListener;
                        Log.d(TAG, "sendWearableRequestToApp() message ID = " + requestId);
                }break;

                case 7007: {
                        mHandler = mESimActivationListener;
                        Log.d(TAG, "sendWearableRequestToApp() message ID = " + requestId
                                + ", mESimActivationListener =" + mESimActivationListener);
                }
                break;

                case 7051: {
                    mHandler = mADTCheckListener;
                    Log.d(TAG, "sendWearableRequestToApp() message ID = " + requestId
                            + ", mADTCheckListener =" + mADTCheckListener);
                }
                break;

                case 7797:
                    // String request 7797 goes to mWaitForOperatorInfoHandler with the payload
                    // under result, whereas the no-data request 7797 goes to
                    // mOperatorInfoDataHandler.
                    EsimLog.d(TAG, "mSettingsSetupListener called : " + mWaitForOperatorInfoHandler
                            + " data: " + ProviderName);
                    mHandler = mWaitForOperatorInfoHandler;
                    b.putString("result", ProviderName);
                    break;

                case 8002:
                    mHandler = mBackupRestoreListener;
                    b.putString("backup_items", ProviderName);
                    Log.d(TAG, "sendWearableRequestToApp() message ID = " + requestId
                            + ", mBackupListener = " + mBackupRestoreListener
                            + " data = " + ProviderName);
                    break;

                case 8004:
                    mHandler = mRestoreListener;
                    b.putString("restore_items", ProviderName);
                    Log.d(TAG, "sendWearableRequestToApp() message ID = " + requestId
                            + ", mRestoreListener = " + mRestoreListener
                            + " data = " + ProviderName);
                    break;

                case 9001:
                    mHandler = mMainPageListener;
                    b.putString("isInstalled", ProviderName);
                    Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + requestId
                            + ", mMainPageListener = " + mMainPageListener
                            + " data = " + ProviderName);
                    break;

                case 9002:
                    mHandler = mAppsPageListener;
                    b.putString("isInstalled", ProviderName);
                    Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + requestId
                            + ", mAppsPageListener = " + mAppsPageListener
                            + " data = " + ProviderName);
                    break;

                default:
                    break;
            }

            if (mHandler != null) {
                Message msg = Message.obtain(mHandler, requestId);
                msg.setData(b);
                msg.sendToTarget();
            }
        }

        // Parses "key:value" pairs separated by '/' into the bundle.
        private void parseMultipleData(Bundle bundle, String data) {
            // Needs at least one '/' in the data; a single pair such as "state:on" without a slash
            // adds nothing. Each segment must split into exactly two parts on ':', so "a:b/c:d"
            // adds a=b and c=d, while a segment like "url:x:y" (three parts) or an empty value
            // "k:" (one part after split) is skipped. Duplicate keys keep the last value.
            if (!TextUtils.isEmpty(data) && data.contains("/")) {
                String[] strs = data.split("/");
                if (strs != null) {
                    for (String item : strs) {
                        if (!TextUtils.isEmpty(item) && item.contains(":")) {
                            String[] keyValue = item.split(":");
                            if (null != keyValue && keyValue.length == 2) {
                                bundle.putString(keyValue[0], keyValue[1]);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void sendCMDeviceScanResultToApp(String deviceName, String btMac,
                                                String pairedState, String extra) {
            Log.d(TAG, "Device Found! sendCMDeviceScanResultToApp() deviceName = "
                    + deviceName + " btMac = " + btMac + " pairedState = "
                    + pairedState + " extra = " + extra);

            // The four scan fields go into one Bundle posted as what 3000; with no scan result
            // handler the device report is dropped.
            final Bundle b = new Bundle();
            b.putString("deviceName", deviceName);
            b.putString("mac", btMac);
            b.putString("pairedState", pairedState);
            b.putString("extra", extra);

            Handler handler = mCMDeviceScanResultSetupListener;

            if (handler != null) {
                Message msg = Message.obtain(handler, 3000);
                msg.setData(b);
                msg.sendToTarget();
            }
        }

        @Override
        public void sendCMBondStateChangedToApp(String BTAddress, int type, int state) {
            // Logged through getInstance().logging so it reaches the service log when bound.
            getInstance().logging(TAG,
                    "CMListener::sendCMBondStateChangedToApp() BTAddress = "
                            + BTAddress + "type = " + type + " state = " + state);

            final Bundle b = new Bundle();
            b.putString("BTAddress", BTAddress);
            b.putInt("type", type);
            b.putInt("state", state);

            // Both bond-state handlers get their own Message with what 100, but they share the
            // same Bundle instance built above.
            sendCMBountStateToApp(mCMBondStateChangedSetupListener, b);
            sendCMBountStateToApp(mCMBondStateChangedSetupListener2, b);
        }

        private void sendCMBountStateToApp(Handler handler, Bundle b) {
            if (handler != null) {
                Message msg = Message.obtain(handler, 100);
                msg.setData(b);
                msg.sendToTarget();
            }
        }

        @Override
        public void sendConnectionMessageToApp(String deviceId, String message,
                                               int statusId, int frameNo, int frameTotal, String channelId,
                                               String reqId, String jsonPacketSize) throws RemoteException {
        }

        @Override
        public void sendCMScanFinishedToApp(String extra) {
            // Posts what 3001 with no data; the extra argument is only ignored here.
            Log.d(TAG, "sendCMScanFinishedToApp()");

            Handler handler = mCMScanFinishedSetupListener;

            if (handler != null) {
                Message msg = Message.obtain(handler, 3001);
                msg.sendToTarget();
            }
        }

        //Change Widget Stress value
        @Override
        public void setWidgetStressValue(String isWidgetStressPresent) {
            // Written with the application context from HostManagerApplication rather than
            // mContext, into the widgets_app_pref file under is_stress_widget, as the raw string
            // received.
            Log.d(TAG, " setWidgetStressValue() isWidgetStressPresent: " + isWidgetStressPresent);
            HostManagerUtils.putPrefString(HostManagerApplication.getAppContext(), "widgets_app_pref",
                    "is_stress_widget", isWidgetStressPresent);
        }

        @Override
        public void sendSimChangeEventToApp() {
            // Returns early without a handler, so a SIM change seen before the eSIM screen
            // registers is lost.
            Log.d(TAG, "sendSimChangeEventToApp()");
            if (mESimActivationListener == null) {
                Log.e(TAG, "mESimActivationListener is null.");
                return;
            }
            Message msg = Message.obtain(mESimActivationListener, 6129);
            msg.sendToTarget();
        }

        @Override
        public void onSpecialAppInstallStatus(Bundle bundle) throws RemoteException {
        }

        @Override
        public void onSHealthSupportInfo(Bundle bundle) throws RemoteException {
        }

        @Override
        public void sendOperatorInfoToAppForTest(GetOperatorInfoResponse getOpifResponse) {
            // Posts what 6101 with the response fields. es_address is added only when both es and
            // online support are true and the list holds more than one entry: two addresses are
            // included, a single address is omitted.
            if (mESimActivationListener == null) {
                Log.e(TAG, "sendOperatorInfoToAppForTest() - mESimActivationListener is null.");
                return;
            }
            Log.d(TAG, "sendOperatorInfoToAppForTest() - result : " + getOpifResponse.getResult() + " / resultCode : " + getOpifResponse.getResultCode());

            Message msg = Message.obtain(mESimActivationListener, 6101);
            Bundle bundle = new Bundle();
            bundle.putString("result", getOpifResponse.getResult());
            bundle.putInt("result_code", getOpifResponse.getResultCode());
            bundle.putBoolean("es_support", getOpifResponse.getEsSupport());
            bundle.putBoolean("online_support", getOpifResponse.getOnlineSupport());
            bundle.putBoolean("qr_support", getOpifResponse.getQrSupport());
            bundle.putBoolean("offline_support", getOpifResponse.getOfflineSupport());
            bundle.putBoolean("result_callfork_status", getOpifResponse.getCallforking());
            bundle.putBoolean("extendedAuth_support", getOpifResponse.getExtendedAuthSupport());
            if (getOpifResponse.getEsSupport() && getOpifResponse.getOnlineSupport()) {
                ArrayList<String> esAddressList = getOpifResponse.getESAddress();
                Log.d(TAG, "sendOperatorInfoToAppForTest() - esAddress : " + esAddressList + ", esAddress.size() : "
                        + (esAddressList != null ? esAddressList.size() : 0));
                if (esAddressList != null && esAddressList.size() > 1) {
                    bundle.putStringArrayList("es_address", getOpifResponse.getESAddress());
                }
            }
            msg.setData(bundle);
            Log.d(TAG, "bundle: " + bundle.toString());
            msg.sendToTarget();
        }

        @Override
        public void sendOperatorInfoToApp(SetOperatorInfoResponse setOpifResponse, int deviceType) {
            // Shares what 6101 with the test variant; only this path adds supported_Gear and
            // operator_name, which lets the handler tell the two apart by key.
            Log.d(TAG, "sendOperatorInfoToApp()");

            if (mESimActivationListener == null) {
                Log.e(TAG, "mESimActivationListener is null.");
                return;
            }

            Message msg = Message.obtain(mESimActivationListener, 6101);
            Bundle bundle = new Bundle();
            bundle.putString("result", setOpifResponse.getResult());
            bundle.putInt("result_code", setOpifResponse.getResultCode());
            bundle.putBoolean("es_support", setOpifResponse.getEsSupport());
            bundle.putBoolean("online_support", setOpifResponse.getOnlineSupport());
            bundle.putBoolean("qr_support", setOpifResponse.getQrSupport());
            bundle.putBoolean("offline_support", setOpifResponse.getOfflineSupport());
            bundle.putBoolean("result_callfork_status", setOpifResponse.getCallforking());
            bundle.putBoolean("extendedAuth_support", setOpifResponse.getExtendedAuthSupport());
            bundle.putInt("supported_Gear", deviceType);
            bundle.putString("operator_name", setOpifResponse.getOperatorName());
            if (setOpifResponse.getEsSupport() && setOpifResponse.getOnlineSupport()) {
                ArrayList<String> esAddressList = setOpifResponse.getESAddress();
                Log.d(TAG, "sendOperatorInfoToApp() - esAddress : " + esAddressList + ", esAddress.size() : "
                        + (esAddressList != null ? esAddressList.size() : 0));
                if (esAddressList != null && esAddressList.size() > 1) {
                    bundle.putStringArrayList("es_address", setOpifResponse.getESAddress());
                }
            }
            msg.setData(bundle);
            msg.sendToTarget();
        }

        @Override
        public void sendStartSubscriptionToApp(StartSubscriptionResponse startSubscriptionResponse) {
            // Subscription response becomes what 6103 with the request description (methodType,
            // url, headers, body) plus result and result_code.
            Log.d(TAG, "sendStartSubscriptionToApp()");
            if (mESimActivationListener == null) {
                Log.e(TAG, "mESimActivationListener is null.");
                return;
            }
            Message msg = Message.obtain(mESimActivationListener, 6103);
            Bundle bundle = new Bundle();
            bundle.putString("result", startSubscriptionResponse.getResult());
            bundle.putInt("result_code", startSubscriptionResponse.getResultCode());
            bundle.putString("methodType", startSubscriptionResponse.getMethodtype());
            bundle.putString("url", startSubscriptionResponse.getURL());
            bundle.putParcelableArrayList("headers", startSubscriptionResponse.getHeaders());
            bundle.putString("body", startSubscriptionResponse.getBody());

            msg.setData(bundle);
            msg.sendToTarget();
        }

        @Override
        public void sendServiceStatusToApp(CheckServiceStatusResponse checkServiceStatusResponse) {
            // Service status becomes what 6105; the same request fields as the subscription
            // response plus the check_service_data list.
            Log.d(TAG, "sendServiceStatusToApp()");

            if (mESimActivationListener == null) {
                Log.e(TAG, "mESimActivationListener is null.");
                return;
            }

            Message msg = Message.obtain(mESimActivationListener, 6105);
            Bundle bundle = new Bundle();
            bundle.putString("result", checkServiceStatusResponse.getResult());
            bundle.putInt("result_code", checkServiceStatusResponse.getResultCode());
            bundle.putParcelableArrayList("check_service_data", checkServiceStatusResponse.getCheckServiceDataList());
            bundle.putString("methodType", checkServiceStatusResponse.getMethodtype());
            bundle.putString("url", checkServiceStatusResponse.getURL());
            bundle.putParcelableArrayList("headers", checkServiceStatusResponse.getHeaders());
            bundle.putString("body", checkServiceStatusResponse.getBody());

            msg.setData(bundle);
            msg.sendToTarget();
        }

        @Override
        public void sendCheckEligibleOnlyToApp(CheckEligibleOnlyResponse checkEligibleOnlyResponse) {
            // Eligibility response becomes what 6126 with result, result_code and the request
            // fields.
            Log.d(TAG, " sendCheckEligibleOnlyToApp()");
            if (mESimActivationListener == null) {
                Log.e(TAG, "mESimActivationListener is null.");
                return;
            }

            Message msg = Message.obtain(mESimActivationListener, 6126);
            Bundle bundle = new Bundle();
            bundle.putString("result", checkEligibleOnlyResponse.getResult());
            bundle.putInt("result_code", checkEligibleOnlyResponse.getResultCode());
            bundle.putString("methodType", checkEligibleOnlyResponse.getMethodtype());
            bundle.putString("url", checkEligibleOnlyResponse.getURL());
            bundle.putParcelableArrayList("headers", checkEligibleOnlyResponse.getHeaders());
            bundle.putString("body", checkEligibleOnlyResponse.getBody());
            msg.setData(bundle);
            msg.sendToTarget();
        }

        @Override
        public void sendUpdateForWidgetsMenu(boolean isAnyWidgetContainerPresent) {
            // Sends an empty message whose what is 1 when any widget container is present and 0
            // otherwise; there is no payload.
            Log.d(TAG, " sendUpdateForWidgetsMenu() value: " + isAnyWidgetContainerPresent);
            if (mWidgetVisibilityUpdateHandler != null) {
                if (isAnyWidgetContainerPresent) {
                    mWidgetVisibilityUpdateHandler.sendEmptyMessage(1);
                } else {
                    mWidgetVisibilityUpdateHandler.sendEmptyMessage(0);
                }
            } else {
                Log.d(TAG, "mWidgetVisibilityUpdateHandler is null!!");
            }
        }

        @Override
        public void sendRefreshPushTokenResponseToApp(RefreshPushTokenResponse refreshPushTokenResponse){
            // Push token refresh becomes what 6144 and adds es_err_code to the usual result and
            // request fields.
            Log.d(TAG, " sendRefreshPushTokenResponseToApp()");
            if (mESimActivationListener == null) {
                Log.e(TAG, "mESimActivationListener is null.");
                return;
            }
            Message msg = Message.obtain(mESimActivationListener, 6144);
            Bundle bundle = new Bundle();
            bundle.putString("result", refreshPushTokenResponse.getResult());
            bundle.putInt("result_code", refreshPushTokenResponse.getResultCode());
            bundle.putString("methodType", refreshPushTokenResponse.getMethodtype());
            bundle.putString("url", refreshPushTokenResponse.getURL());
            bundle.putParcelableArrayList("headers", refreshPushTokenResponse.getHeaders());
            bundle.putString("body", refreshPushTokenResponse.getBody());
            bundle.putString("es_err_code",refreshPushTokenResponse.getErrCode());
            msg.setData(bundle);
            msg.sendToTarget();
        }

        /**
         * To get LTE network and mobile data connection status
         */
        @Override
        public int getUsingModileNetworkStatus() throws RemoteException {
            // One of the few stub methods that returns a value to the service: it is answered
            // synchronously from HostManagerUtils using the application context.
            return HostManagerUtils.getUsingModileNetworkStatus(HostManagerApplication.getAppContext());
        }

        @Override
        public void onCloudBNRInfo(final List<CloudBackupInfo> list, final CloudBackupInfo backupToRestore) {
            Handler handler = mRestoreHandler;
            Log.d(TAG, "onCloudBNRInfo mRestoreHandler : " + String.valueOf(mRestoreHandler));

            if (handler != null) {
                Message msg = Message.obtain(handler);
                msg.what = SCLOUD_DATA_RECEIVED;
                Bundle bundle = new Bundle();
                // Copies the list into a new ArrayList because putParcelableArrayList takes an
                // ArrayList, not any List.
                bundle.putParcelableArrayList("list", new ArrayList<>(list));
                bundle.putParcelable("backupToRestore", backupToRestore);
                msg.setData(bundle);
                msg.sendToTarget();
            }
        }

        @Override
        public void onCloudBNRFinished(final int operation, final boolean isError, final int errorCode) {
            // Posts what 2 only; operation, isError and errorCode are not placed in the message,
            // so the handler learns only that the operation finished.
            Log.d(TAG, "onCloudBNRFinished");
            Handler handler = mRestoreHandler;
            if (handler != null) {
                Message msg = Message.obtain(handler);
                msg.what = 2;
                msg.sendToTarget();
            }
        }

        @Override
        public void sendSOSContactsPrefToApp(List<String> sosContactsListName,
                                             List<String> sosContactsListNumber,
                                             List<String> sosContactsID) {
            Log.d(TAG, "sendSOSContactsPrefToApp" + sosContactsListName + " " + sosContactsListNumber);
            // The null check only decides which log line is written; the Bundle below is built
            // from the lists either way.
            if (sosContactsListName == null || sosContactsListNumber == null || sosContactsID == null) {
                Log.d(TAG, "sosContactsList is null");
            } else {
                Log.d(TAG, "sosContactsList size is: " + sosContactsListName.size() + " , " + sosContactsListNumber.size());
            }
            final Bundle b = new Bundle();
            // The lists are cast to ArrayList to fit putStringArrayList; the posted message has
            // what 0 and reaches mSOSContactsListListener only if it is set.
            b.putStringArrayList("sosname", (ArrayList<String>) sosContactsListName);
            b.putStringArrayList("sosnumber", (ArrayList<String>) sosContactsListNumber);
            b.putStringArrayList("soscontactid", (ArrayList<String>) sosContactsID);

            Log.d(TAG, "mSOSContactsListListener = " + String.valueOf(mSOSContactsListListener));
            if (mSOSContactsListListener != null) {
                Log.d(TAG, "sending sosContactsList");
                Message msg = Message.obtain(mSOSContactsListListener);
                msg.setData(b);
                msg.sendToTarget();
            }

        }

        @Override
        public void onGearAppsForYouInfo(final boolean isRefresh) throws RemoteException {
            // Posts REFRESH_APPS_WHAT with the flag boxed as a Boolean in obj to the handler
            // stored by syncGearAppsForYouInfo.
            Log.d(TAG, " onGearAppsForYouInfo() refresh:" + isRefresh);
            if (syncGearAppsForYouInfoListener != null) {
                Log.d(TAG, " onGearAppsForYouInfo() listener PRESENT");
                Message msg = syncGearAppsForYouInfoListener.obtainMessage(REFRESH_APPS_WHAT, Boolean.valueOf(isRefresh));
                syncGearAppsForYouInfoListener.sendMessage(msg);
            } else {
                Log.d(TAG, " onGearAppsForYouInfo() listener NULL");
            }
        }

        @Override
        public void onGearAppsInstall(final String packageName) throws RemoteException {
            // Posts APP_INSTALL_WHAT with the package name in obj to the handler stored by
            // syncAppInstallInfo.
            Log.d(TAG, " onGearAppsInstall() installedPackageName:" + packageName);
            if (syncAppSuggestion != null) {
                Log.d(TAG, " onGearAppsInstall() listener PRESENT");
                Message msg = syncAppSuggestion.obtainMessage(APP_INSTALL_WHAT, packageName);
                syncAppSuggestion.sendMessage(msg);
            } else {
                Log.d(TAG, " onGearAppsInstall() listener NULL");
            }
        }

        @Override
        public void onGearWatchFaceInfo(final boolean isRefresh)
                throws RemoteException {
            // Posts what 100 with the boxed flag to the handler stored by syncGearWatchFaceInfo.
            Log.d(TAG, " onGearWatchFaceInfo() refresh:" + isRefresh);
            if (syncGearWatchFaceInfoListener != null) {
                Log.d(TAG, " onGearWatchFaceInfo() listener PRESENT");
                Message msg = syncGearWatchFaceInfoListener.obtainMessage(100, Boolean.valueOf(isRefresh));
                syncGearWatchFaceInfoListener.sendMessage(msg);
            } else {
                Log.d(TAG, " onGearWatchFaceInfo() listener NULL");
            }
        }

        @Override
        public void onAppSyncInfo(final boolean flag) throws RemoteException {
            // Posts APP_SYNC_WHAT with the boxed flag to the handler stored by
            // syncAppsyncCompleted.
            Log.d(TAG, " onAppSyncInfo() openwebStore:" + flag);
            if (syncAppsyncCompletedInfoListener != null) {
                Log.d(TAG, " onAppSyncInfo() listener PRESENT");
                Message msg = syncAppsyncCompletedInfoListener.obtainMessage(APP_SYNC_WHAT, Boolean.valueOf(flag));
                syncAppsyncCompletedInfoListener.sendMessage(msg);
            } else {
                Log.d(TAG, " onAppSyncInfo() listener NULL");
            }
        }

        @Override
        public void onUpdateBadgeRecevied(int count, String responce) throws RemoteException {
            // Posts what 0 with the count boxed into obj as an Integer; the response string is
            // only logged.
            Log.d(TAG, "onUpdateBadgeRecevied : [Count:" + count + "]result:" + responce + "]");

            if (mUpdateBadgeHandler != null) {
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = count;

                if (mUpdateBadgeHandler != null) {
                    mUpdateBadgeHandler.sendMessage(msg);
                } else {
                    Log.d(TAG, "mUninstallHandler is null");
                }
            }
        }

        @Override
        public void onUpdateFOTABadgeCount(final int count) throws RemoteException {

            // Same shape as the badge callback: what 0 and the count boxed into obj, sent only
            // when the FOTA badge handler is set.
            Log.d(TAG, "onUpdateFOTABadgeCount : [badgeCount:" + count + "]");

            if (mUpdateFOTABadgeCountHandler != null) {
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = count;

                mUpdateFOTABadgeCountHandler.sendMessage(msg);
            }
        }
    };


	public static HostManagerInterface getInstance() {
		// Double-checked creation under the class lock; the instanceof test also replaces a
		// base-class instance of another type held in the shared static, so the cast on return
		// gets an object of this class.
		if (mHostManagerInterface == null || !(mHostManagerInterface instanceof HostManagerInterface)) {
			synchronized (HostManagerInterface.class) {
				if (mHostManagerInterface == null || !(mHostManagerInterface instanceof HostManagerInterface)) {
					mHostManagerInterface = new HostManagerInterface();
				}
			}
		}
		return (HostManagerInterface) mHostManagerInterface;
	}

	/**
	 * Returns false when the RemoteException is caught; otherwise it passes on the service result.
	 */
	public boolean backupWearable(String deviceId, String title, int type) {
		boolean result = false;
		try {
			result = mIUHostManager.backupWearable(deviceId, title, type);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The return value carries no outcome: it is true whether the request was sent, skipped
	 * because the binder is null, or failed with a RemoteException.
	 */
	public boolean installApp(String requestId, String apppath, int from) {
		Log.d(TAG, ": installApp()" + requestId + " ,apppath:" + apppath);
		try {
			if(mIUHostManager != null){
				mIUHostManager.installApp(requestId, apppath, from);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Also returns true in every case in which it returns; a RemoteException is only printed.
	 */
	public boolean uninstallApp(String requestId, String appId, int from) {
		Log.d(TAG, ": uninstallApp()" + requestId + " ,packageName" + appId + ", from="+from);
		try {
			mIUHostManager.uninstallApp(requestId, appId, from);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Unlike installApp this returns the service answer, and false when unbound or when the call
	 * throws.
	 */
	public boolean reinstallApp(int configType, String keyName) {
		Log.d(TAG, ": reinstallApp()");
		boolean result = false;
		try {
			if(mIUHostManager != null){
				result = mIUHostManager.reinstallApp(configType, keyName);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			Log.d(TAG, "Reinstall request coundn't be sent to HostManager");
		}

		return result;
	}

	/**
	 * Returns true after the request whether or not the remote call succeeded.
	 */
	public boolean uninstallWatchFace(String requestId, String uuid, String widgetId) {
		Log.d(TAG, ": uninstallWatchFace() : " + requestId + " ,packageName : " + uuid + " ,clockType : " + widgetId);
		try {
			mIUHostManager.uninstallWatchFace(requestId, uuid, widgetId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return true;
	}

	public void removeInstallingTizenApp(String id) {
		Log.d(TAG, ": removeInstallingTizenApp()");
		try {
			mIUHostManager.removeInstallingTizenApp(id);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns 0 when the call throws, so 0 cannot be told apart from a stored zero timestamp.
	 */
	public long getInstallingTizenTimeStamp(String id) {
		Log.d(TAG, ": getInstallingTizenTimeStamp()");
		long timeStamp = 0L;
		try {
			timeStamp = mIUHostManager.getInstallingTizenTimeStamp(id);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return timeStamp;
	}
	public void installTizenAppWithId(String id, String appPath, int from) {
		Log.d(TAG, ": installTizenApp() : wgtFilePath : " + appPath + " ,from : " + from);
		try {
			mIUHostManager.installTizenAppWithId(id, appPath, from);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when unbound or when the call throws; the extra NullPointerException catch
	 * turns a failure inside the call into the same null result.
	 */
	public DeviceInfo getHostStatus() {
		Log.i(TAG, "ST::getHostStatus()");
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.getHostStatus();
			} else {
				Log.e(TAG, "ST::getHostStatus::mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public DeviceInfo getWearableStatus(String deviceId) {
		Log.i(TAG, "ST::getWearableStatus()::deviceID=" + deviceId);
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.getWearableStatus(deviceId);
			} else {
				Log.e(TAG, "ST::getWearableStatus::mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the service list directly, or null rather than an empty list on any failure, so
	 * callers must handle null.
	 */
	public List<DeviceInfo> getAllWearableStatus() {
		Log.i(TAG, "ST::getAllWearableStatus()");
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.getAllWearableStatus();
			} else {
				Log.e(TAG, "ST::getAllWearableStatus::mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * false covers three cases: unbound, remote failure, or a real false answer from the service.
	 */
	public boolean getSOSInfo (String deviceID, String packageName) {
		Log.i(TAG, "ST::getSOSInfo()");
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.getSOSInfo(deviceID, packageName);
			} else {
				Log.e(TAG, "ST::getSOSInfo::mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the service boolean; false also when unbound or on failure.
	 */
	public boolean getWearableInfo() {
		Log.i(TAG, "ST::getWearableInfo()");
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.getWearableInfo();
			} else {
				Log.e(TAG, "ST::getWearableInfo::mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * A true result means the service accepted the request; the battery card data itself comes
	 * back later through onBatteryCardBatteryUsageInfo.
	 */
	public boolean getBatteryInfoForCard(String peerId) {
		Log.d(TAG, " inside getbatteryInfoForCard()" );
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.getBatteryInfoForCard(peerId);
			} else {
				Log.e(TAG, "ST::getBatteryInfoForCard::mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The usage data arrives asynchronously through onWearableBatteryUsageInfo; this boolean only
	 * reports the service answer, with false on failure.
	 */
	public boolean getWearableBatteryUsageInfo() {
		Log.i(TAG, "ST::getWearableBatteryUsageInfo()");
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.getWearableBatteryUsageInfo();
			} else {
				Log.e(TAG, "ST::getWearableBatteryUsageInfo::mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Returns the service answer; the RAM usage itself is delivered later by
	 * onWearableRamUsageInfo to the registered handlers.
	 */
	public boolean getWearableRamUsageInfo() {
		Log.i(TAG, "ST::getWearableRamUsageInfo()");
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.getWearableRamUsageInfo();
			} else {
				Log.e(TAG, "ST::getWearableRamUsageInfo::mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the service answer; the info object arrives later through
	 * onWearableSmartManagerInfo.
	 */
	public boolean getWearableSmartManagerInfo() {
		Log.i(TAG, "ST::getWearableSmartManagerInfo()");
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.getWearableSmartManagerInfo();
			} else {
				Log.e(TAG, "ST::getWearableSmartManagerInfo::mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * false when unbound or on a remote error, otherwise the service answer.
	 */
	public boolean sendWearableStorageCleanNow() {
		Log.i(TAG, "ST::sendWearableStorageCleanNow()");
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.sendWearableStorageCleanNow();
			} else {
				Log.e(TAG, "ST::sendWearableStorageCleanNow::mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Passes the package list through unchanged; the cleaned result arrives through
	 * onWearableRamCleanedInfo to mRamCleanedListener.
	 */
	public boolean sendWearableRamCleanNow(List<String> packageList) {
		Log.i(TAG, "ST::sendWearableRamCleanNow()");
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.sendWearableRamCleanNow(packageList);
			} else {
				Log.e(TAG, "ST::sendWearableRamCleanNow::mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * When unbound this starts init with the application context but still returns null on this
	 * call, so callers must retry after the connection is made.
	 */
	public SettingsSetup getSettingsSetup(String deviceID) {
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.getSettingsSetup(deviceID);
			}else{
				Log.d(TAG, "mIUHostManager is null");
				init(HostManagerApplication.getAppContext());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null when unbound, unlike getSettingsSetup which also triggers init.
	 */
	public ArrayList<ClocksSetup> getClocksSetup(String deviceID) {
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.getClocksSetup(deviceID);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	public ArrayList<ClocksOrderSetup> getClocksOrderSetup(String deviceID) {
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.getClocksOrderSetup(deviceID);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * No-op when unbound; exceptions are printed and swallowed.
	 */
	public void recoveryClocksSetupList(String deviceID) {
		try {
			if (mIUHostManager != null) {
				mIUHostManager.recoveryClocksSetupList(deviceID);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * There is no null check, so an unbound binder shows up as a caught NullPointerException and
	 * the method returns null.
	 */
	public String getDefaultClockPkgName(String deviceID) {
		try {
			return mIUHostManager.getDefaultClockPkgName(deviceID);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Delegates to getDefaultPDClassName on the service; null on any failure including an unbound
	 * binder.
	 */
	public String getDefaultPDgClassName() {
		try {
			return mIUHostManager.getDefaultPDClassName();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fire-and-forget: the caller gets no indication whether the setting was stored.
	 */
	public void setSettingsSetup(String deviceID, String settingName, String settingValue) {
		try {
			mIUHostManager.setSettingsSetup(deviceID, settingName, settingValue);
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the service list or null when unbound or on failure.
	 */
	public ArrayList<MyWidgetsSetup> getMyWidgetsSetup(String deviceID) {
		Log.d(TAG, "getMyWidgetsSetup deviceID: " + deviceID);

		try {
			if (mIUHostManager != null) {
				return mIUHostManager.getMyWidgetsSetup(
						deviceID);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	public ArrayList<WidgetOrderList> getMyWidgetOrder(String deviceID) {
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.getMyWidgetOrder(deviceID);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	public ArrayList<MyAppsSetup> getMyAppsSetup(String deviceID) {
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.getMyAppsSetup(deviceID);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	public ArrayList<FontsSetup> getFontsSetup(String deviceID){
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.getFontsSetup(deviceID);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	public ArrayList<TTSSetup> getTTSSetup(String deviceID){
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.getTTSSetup(deviceID);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	public ArrayList<IMESetup> getIMESetup(String deviceID){
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.getIMESetup(deviceID);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	public ArrayList<AppsOrderSetup> getAppsOrderSetup(String deviceID){
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.getAppsOrderSetup(deviceID);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends request 1301 with null data through sendJSONDataFromApp, so when unbound the request
	 * is queued until the service connects.
	 */
	public void getClockDateString(String deviceID) {
		Log.d(TAG, "(App)HostManagerInterface.java::getClockDateString()");
		sendJSONDataFromApp(deviceID, 1301, null);
	}

	/**
	 * Stores the setups first and only then, unless updateXMLPart is true, sends request 1302 with
	 * the package name; if the store call throws, the 1302 message is not sent.
	 */
	public void setClocksSetup(String deviceID, ArrayList<ClocksSetup> setups, String packageName, boolean updateXMLPart) {
		try {
			Log.d(TAG, "(App)HostManagerInterface.java::setClocksSetup()");
			mIUHostManager.setClocksSetup(deviceID, setups, packageName);
			if (!updateXMLPart) {
				sendJSONDataFromApp(deviceID, 1302, packageName);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fire-and-forget store of the clock order; failures are printed only.
	 */
	public void setClocksOrderSetup(String deviceID, ArrayList<ClocksOrderSetup> setups) {
		try {
			Log.d(TAG, "(App)HostManagerInterface.java::setClocksOrderSetup()");
			mIUHostManager.setClocksOrderSetup(deviceID, setups);
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Passes the list straight to the service; an unbound binder surfaces as the caught
	 * NullPointerException and the update is lost.
	 */
	public void setMyAppsSetup(String deviceID, ArrayList<MyAppsSetup> setups){
		try {
			Log.d(TAG, "(App)HostManagerInterface.java::setMyAppsSetup()");
			mIUHostManager.setMyAppsSetup(deviceID, setups);
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void setAppsOrderSetup(String deviceID, ArrayList<AppsOrderSetup> setups){
		try {
			Log.d(TAG, "(App)HostManagerInterface.java::setAppsOrderSetup()");
			mIUHostManager.setAppsOrderSetup(deviceID, setups);
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void setHideAppsInMyAppSetup(String deviceID, ArrayList<HideAppsSetup> setups) {
		try {
			Log.d(TAG, "(App)HostManagerInterface.java::setHideAppsInMyAppSetup()");
			mIUHostManager.setHideAppsInMyAppSetup(deviceID, setups);
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The flag selects the ordering the service applies; nothing is returned.
	 */
	public void orderMyAppsSetupData(String deviceID, boolean isSortByRecentsEnabled) {
		try {
			Log.d(TAG, "(App)HostManagerInterface.java::orderMyAppsSetupData()");
			mIUHostManager.orderMyAppsSetupData(deviceID, isSortByRecentsEnabled);
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void setWidgetsOrderSetup(String deviceID, ArrayList<WidgetOrderList> setups){
		try {
			Log.d(TAG, "(App)HostManagerInterface.java::setWidgetsOrderSetup()");
			mIUHostManager.setWidgetsOrderSetup(deviceID, setups);
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void setFontsSetup(String deviceID, ArrayList<FontsSetup> setups){
		try {
			Log.d(TAG, "(App)HostManagerInterface.java::setFontsSetup()");
			mIUHostManager.setFontsSetup(deviceID, setups);
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void setIMESetup(String deviceID, ArrayList<IMESetup> setups){
		try {
			Log.d(TAG, "(App)HostManagerInterface.java::setIMESetup()");
			mIUHostManager.setIMESetup(deviceID, setups);
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives requests 4005 and 4006 from sendWearableRequestToApp, posted directly as well as
	 * through the main activity handler.
	 */
	public void setConnectSetupListener(Handler handler) {
		Log.d(TAG, "mMainSetupListener");
		this.mConnectSetupListener = handler;
	}

	/**
	 * Receives requests 4005 and 4006 alongside the connect setup handler.
	 */
	public void setConnectListener(Handler listener) {
		Log.d(TAG, "mConnectListener = " + listener);
		mConnectListener = listener;
	}

	/**
	 * Target for request 5041 from sendWearableRequestToApp.
	 */
	public void setMyAppsXMLSetupListener(Handler handler) {
		Log.d(TAG, "mMyAppsXMLSetupListener = " + handler);
		this.mMyAppsXMLSetupListener = handler;
	}

	/**
	 * Target for request 4028 from sendWearableRequestToApp.
	 */
	public void setLocaleChagnedSetupListener(Handler handler) {
		Log.d(TAG, "mLocaleChangedSetupListener = " + handler);
		this.mLocaleChangedSetupListener = handler;
	}

	/**
	 * Target for string requests 1001 and 1010, which arrive with an empty Bundle.
	 */
	public void setDateStringListener(Handler listener) {
		Log.d(TAG, "setDateStringListener = " + listener);
		mSetDateStringListener = listener;
	}

	/**
	 * Target for string request 1501, carrying the package under PackageName.
	 */
	public void setWatchFaceUninstallListener(Handler listener) {
		Log.d(TAG, "setWatchFaceUninstallListener = " + listener);
		mWatchFaceUninstallListener = listener;
	}


	/**
	 * Target for requests 1003 to 1009 from sendWearableRequestToApp.
	 */
	public void setClockSetupListener(Handler handler) {
		Log.d(TAG, "mClockSetupListener = " + handler);
		this.mClockSetupListener = handler;
	}

	/**
	 * Target for request 1309 from sendWearableRequestToApp.
	 */
	public void setClockPreviewUpdateListener(Handler listener) {
		Log.d(TAG, "mClockPreviewUpdateListener = " + listener);
		this.mClockPreviewUpdateListener = listener;
	}

	/**
	 * Target for requests 4007 and 4048, which also set the widget-list-changed preference before
	 * posting.
	 */
	public void setMyAppsSetupListener(Handler handler) {
		Log.d(TAG, "mMyAppsSetupListener = " + handler);
		this.mMyAppsSetupListener = handler;
	}

	/**
	 * Target for request 9197 from sendWearableRequestToApp.
	 */
	public void setUpListUpdateListener(Handler handler) {
		Log.d(TAG, "mListUpdateHandler = " + handler);
		this.mListUpdateListener = handler;
	}

	/**
	 * Target for string request 9001 with the payload under isInstalled.
	 */
	public void setMainPageListener(Handler handler){
		Log.d(TAG, "setMainPageListener = " + handler);
		this.mMainPageListener = handler;
	}

	/**
	 * Target for string request 9002 with the payload under isInstalled.
	 */
	public void setAppsPageListener(Handler handler){
		Log.d(TAG, "setAppsPageListener = " + handler);
		this.mAppsPageListener = handler;
	}

	/**
	 * Target for request 4018 from sendWearableRequestToApp.
	 */
	public void setFontsSetupListener(Handler handler) {
		Log.d(TAG, "mFontsSetupListener = " + handler);
		this.mFontsSetupListener = handler;
	}

	/**
	 * Stored for IME setup; none of the stub methods shown post to this field.
	 */
	public void setIMESetupListener(Handler handler) {
		Log.d(TAG, "mIMESetupListener = " + handler);
		this.mIMESetupListener = handler;
	}

	/**
	 * Target for requests 4029, 4036, 4037, 4046, 4047 and string request 6011.
	 */
	public void setCallForwardingListener(Handler handler) {
		Log.d(TAG, "mCallForwardingListener = " + handler);
		this.mCallForwardingListener = handler;
	}
    /**
     * Target for the no-data request 7797 from sendWearableRequestToApp.
     */
    public void setOperatorInfoDataHandler(Handler callbackHandler) {
        Log.d(TAG, "setOperatorInfoDataHandler = " + callbackHandler);
        mOperatorInfoDataHandler = callbackHandler;
    }

    /**
     * Shared by many events: wearable status info and requests such as 4001, 4002, 4045, 4008,
     * 4017 and 4019 to 4022.
     */
    public void setSettingsSetupListener(Handler callbackHandler) {
        Log.d(TAG, "mSettingsSetupListener = " + callbackHandler);
        mSettingsSetupListener = callbackHandler;
    }



    /**
     * Clears the slot only when the caller passes the handler currently stored, so a screen being
     * torn down cannot remove a handler that another screen registered after it.
     */
    public void removeSmartManagerSetupListener(Handler callbackHandler) {
        Log.d(TAG, "removeSmartManagerBatteryCardListener = " + callbackHandler);
        if (mSmartManagerSetupListener == callbackHandler) {
            Log.d(TAG, "removeSmartManagerBatteryCardListener removing");
            mSmartManagerSetupListener = null;
        }
    }
 /**
  * Target shared by the status, battery, RAM and smart manager callbacks; each posts here in
  * addition to its dedicated handler.
  */
 public void setSmartManagerCardInfoListener(Handler callbackHandler) {
        Log.d(TAG, "setSmartManagerCardInfoListener = " + callbackHandler);
        mSmartManagerInfoListener = callbackHandler;
    }

    /**
     * Identity check as in removeSmartManagerSetupListener; a different handler leaves the slot
     * untouched.
     */
    public void removeSmartManagerCardInfoListener(Handler callbackHandler) {
        Log.d(TAG, "removeSmartManagerCardInfoListener = " + callbackHandler);
        if (mSmartManagerInfoListener == callbackHandler) {
            Log.d(TAG, "removeSmartManagerCardInfoListener removing");
            mSmartManagerInfoListener = null;
        }
    }
    /**
     * Receives only the battery usage callback, with what 5049.
     */
    public void setSmartManagerBatteryDetailListener(Handler callbackHandler) {
        Log.d(TAG, "setSmartManagerBatteryDetailListener = " + callbackHandler);
        mSmartManagerBatteryDetailListener = callbackHandler;
    }

    /**
     * Removes the detail handler only if it is the one passed in.
     */
    public void removeSmartManagerBatteryDetailListener(Handler callbackHandler) {
        Log.d(TAG, "removeSmartManagerBatteryCardListener = " + callbackHandler);
        if (mSmartManagerBatteryDetailListener == callbackHandler) {
            Log.d(TAG, "removeSmartManagerBatteryCardListener removing");
            mSmartManagerBatteryDetailListener = null;
        }
    }

    /**
     * Receives what 7051 from both getSOSSolutionInstallstate and the string request 7051.
     */
    public void setADTCheckListenerListener(Handler callbackHandler) {
        Log.d(TAG, "mADTCheckListener = " + callbackHandler);
        mADTCheckListener = callbackHandler;
    }


    /**
     * Receives what 7770 from onBatteryCardBatteryUsageInfo.
     */
    public void setBatteryCardInfoListener(Handler callbackHandler) {
        Log.d(TAG, "setBatteryCardInfoListener = " + callbackHandler);
        mBatteryCardInfoListener = callbackHandler;
    }

    /**
     * First of the battery usage handlers notified with what 5049.
     */
    public void setBatteryUsageSetupListener(Handler callbackHandler) {
        Log.d(TAG, "setBatteryUsageSetupListener = " + callbackHandler);
        mBatteryUsageSetupListener = callbackHandler;
    }

    public void setSmartManagerBatteryListener(Handler callbackHandler) {
        Log.d(TAG, "setSmartManagerBatteryListener = " + callbackHandler);
        mSmartManagerBatteryListener = callbackHandler;
    }

    /**
     * Receives what 5051 from onWearableRamUsageInfo.
     */
    public void setRamUsageSetupListener(Handler callbackHandler) {
        Log.d(TAG, "setRamUsageSetupListener = " + callbackHandler);
        mRamUsageSetupListener = callbackHandler;
    }

    /**
     * Receives what 5053 from onWearableRamCleanedInfo.
     */
    public void setRamCleanedListener(Handler callbackHandler) {
        Log.d(TAG, "setRamCleanedListener = " + callbackHandler);
        mRamCleanedListener = callbackHandler;
    }

    /**
     * Receives what 5052 from onWearableSmartManagerInfo; cleared by
     * removeSmartManagerSetupListener.
     */
    public void setSmartManagerSetupListener(Handler callbackHandler) {
        Log.d(TAG, "setSmartManagerSetupListener = " + callbackHandler);
        mSmartManagerSetupListener = callbackHandler;
    }
    /**
     * Receives string request 4014 after its payload has been parsed and stored in preferences.
     */
    public void setConnectionsGroupListener(Handler callbackHandler) {
        Log.d(TAG, "mConnectionsGroupListener = " + callbackHandler);
        mConnectionsGroupListener = callbackHandler;
    }

    /**
     * Target for string request 1002 carrying pkgName.
     */
    public void setClockSettingsMainListener(Handler callbackHandler) {
        Log.d(TAG, "mClockSettingsMainListener = " + callbackHandler);
        mClockSettingsMainListener = callbackHandler;
    }

    /**
     * Target for requests 4003, 4004, 4016, 4035 and string request 4004.
     */
    public void setFindMyWearableSetupListener(Handler callbackHandler) {
        Log.d(TAG, "mFindMyWearableSetupListener = " + callbackHandler);
        mFindMyWearableSetupListener = callbackHandler;
    }

    /**
     * Receives string requests 4034 and 4051, and a separate 4014 message sharing the Bundle with
     * the connections group handler.
     */
    public void setControlRemotelyFMGSetupListener(Handler callbackHandler) {
        Log.d(TAG, "mControlRemotelyFMGSetupListener = " + callbackHandler);
        mControlRemotelyFMGSetupListener = callbackHandler;
    }

    /**
     * Receives what 3000 for each device found during a scan.
     */
    public void setCMDeviceScanResultSetupListener(Handler callbackHandler) {
        Log.d(TAG, "setCMDeviceScanResultSetupListener = " + callbackHandler);
        mCMDeviceScanResultSetupListener = callbackHandler;
    }

    /**
     * Receives what 3001 when the scan finishes.
     */
    public void setCMScanFinishedSetupListener(Handler callbackHandler) {
        Log.d(TAG, "setCMScanFinishedSetupListener = " + callbackHandler);
        mCMScanFinishedSetupListener = callbackHandler;
    }

    /**
     * First of two bond-state targets that both receive what 100.
     */
    public void setCMBondStateChangedSetupListener(Handler callbackHandler) {
        Log.d(TAG, "setCMScanFinishedSetupListener = " + callbackHandler);
        mCMBondStateChangedSetupListener = callbackHandler;
    }

    /**
     * Second bond-state target; it receives the same Bundle instance as the first.
     */
    public void setCMBondStateChangedSetupListener2(Handler callbackHandler) {
        Log.d(TAG, "setCMScanFinishedSetupListener2 = " + callbackHandler);
        mCMBondStateChangedSetupListener2 = callbackHandler;
    }
    /**
     * Stored only; none of the stub methods shown post to this field.
     */
    public void setPairedDeviceSetupListener(Handler callbackHandler) {
        Log.d(TAG, "SCS::UI::setPairedDeviceSetupListener = " + callbackHandler);
        mPairedDeviceSetupListener = callbackHandler;
    }
    /**
     * Target for requests 4041, 4005, 4006 and the integer request 4044 with progress_value.
     */
    public void setMainActivitySetupListener(Handler callbackHandler) {
        Log.d(TAG, "mMainActivitySetupListener = " + callbackHandler);
        mMainActivitySetupListener = callbackHandler;
    }
    /**
     * The eSIM flow handler: many request ids and all operator, subscription, status, eligibility
     * and push-token responses are posted here.
     */
    public void setESimActivationSetupListener(Handler callbackHandler) {
        Log.d(TAG, "mESimActivationListener = " + callbackHandler);
        mESimActivationListener = callbackHandler;
    }
    /**
     * Target for integer request 4025, which may first finish activities.
     */
    public void setUPSHandlerListener(Handler callbackHandler) {
        Log.d(TAG, "setUPSHandlerListener = " + callbackHandler);
        mUPSHandlerListener = callbackHandler;
    }

    /**
     * Target for string request 8002 carrying backup_items.
     */
    public void setBackupHandlerListener(Handler callbackHandler) {
        Log.d(TAG, "mBackupListener = " + callbackHandler);
        mBackupRestoreListener = callbackHandler;
    }

    /**
     * Target for string request 8004 carrying restore_items; distinct from mRestoreHandler set by
     * setRestoreListener.
     */
    public void setRestoreHandlerListener(Handler callbackHandler) {
        Log.d(TAG, "mRestoreListener = " + callbackHandler);
        mRestoreListener = callbackHandler;
    }

    /**
     * Target for string request 4049 with the payload under result.
     */
    public void setUpsModeOnOffResponseListener(Handler callbackHandler) {
        Log.d(TAG, "setUpsModeOnOffResponseListener = " + callbackHandler);
        mUpsOnOffResponseListener = callbackHandler;
    }

    /**
     * Target for string requests 9900, 9902, 9903 and 9904, each carrying the payload under
     * result.
     */
    public void setSettingHandler(Handler callbackHandler) {
        Log.d(TAG, "setSettingHandler = " + callbackHandler);
        mSettingListener = callbackHandler;
    }
    // Queues the message until the host manager service is bound, then binds it
    protected void connectHostManager(final String deviceID, final int messageID, final String data) {
        // The callback is queued before init runs; when it fires it calls sendJSONDataFromApp
        // again, which queues another resend if the binder is still null at that moment.
        Log.d(TAG, "connectHostManager() starts it is for sending json message");
        BaseHostManagerInterface.OnConnectedCb onConnectedCb = new BaseHostManagerInterface.OnConnectedCb() {
            @Override
            public void onConnected() {
                Log.d(TAG, "onConnected()::mIUHostManager.sendJSONDataFromApp() - messageID : " + messageID);
                sendJSONDataFromApp(deviceID, messageID, data);
            }
        };
        addConnCallbackToQ(onConnectedCb, 0);
        init(HostManagerApplication.getAppContext());
    }

    /**
     * Silent no-op when unbound.
     */
    public void initObserver() {
        if(mIUHostManager != null){
            try {
                mIUHostManager.initObserver();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    public void sendJSONDataFromApp(String deviceID, int messageID, String data) {
        Log.d(TAG, "(App)HostManagerInterface.java::sendJSONDataFromApp() deviceID = " + deviceID + " messageID = " + messageID + " data = " + data);
        try {
            if(mIUHostManager != null) {
                mIUHostManager.sendJSONDataFromApp(deviceID, messageID, data);
            } else {
                Log.e(TAG,"mIUHostManager is null");
                // Falls back to queueing, so the message is sent later rather than lost while the
                // service is connecting.
                connectHostManager(deviceID, messageID, data);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    public void sendJSONDataFromApp(int actionMsgId, String deviceID, int messageID, String data) {
        Log.d(TAG, "sendJSONDataFromAppWithId (App)HostManagerInterface.java::sendJSONDataFromApp() deviceID = " + deviceID + " messageID = " + messageID + " data = " + data);
        try {
            if(mIUHostManager != null) {
                mIUHostManager.sendJSONDataFromAppWithId(actionMsgId, deviceID, messageID, data);
            } else {
                Log.e(TAG,"mIUHostManager is null");
                // The queued resend goes through the three-argument sendJSONDataFromApp, so
                // actionMsgId is not part of the retried call.
                connectHostManager(deviceID, messageID, data);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs its arguments; no request is sent.
     */
    public void requestAppinfoAgain(String deviceID, int messageID) {
        Log.d(TAG, "(App)HostManagerInterface.java::requestAppinfoAgain() deviceID = " + deviceID + " messageID = " + messageID);
    }

    /**
     * Dropped silently when unbound; there is no queueing as in sendJSONDataFromApp.
     */
    public void sendSettingResultJSONDataFromAppForInstall(String deviceID, int messageID, String clockType, String packageName, String label, String fileName) {
        Log.d(TAG, "(App)HostManagerInterface.java::sendSettingResultJSONDataFromAppForInstall() deviceID = " + deviceID + " messageID = " + messageID + " clockType = " + clockType + " packageName = " + packageName + " label = " + label + " fileName = " + fileName);
        try {
            if(mIUHostManager != null) {
                mIUHostManager.sendSettingResultJSONDataFromAppForInstall(deviceID, messageID, clockType, packageName, label, fileName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void sendSettingResultJSONDataFromAppForModify(String deviceID, int messageID, String clockType, String packageName, String label, String fileName) {
        Log.d(TAG, "(App)HostManagerInterface.java::sendSettingResultJSONDataFromAppForModify() deviceID = " + deviceID + " messageID = " + messageID + " clockType = " + clockType + " packageName = " + packageName + " label = " + label + " fileName = " + fileName);
        try {
            if(mIUHostManager != null) {
                mIUHostManager.sendSettingResultJSONDataFromAppForModify(deviceID, messageID, clockType, packageName, label, fileName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the current device id; if none is known, broadcasts SYSTEM_RESTORE_FAILED restricted to
     * holders of the unified host manager permission so listeners can stop waiting.
     */
    public void startSystemRestore(int mode) {
        String deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        Log.d(TAG, "startSystemRestore for deviceId = " + deviceId);
        if (deviceId != null) {
            try {
                mIUHostManager.startSytemRestore(deviceId, mode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "startSystemRestore BnR Manager NULL !!!!");
            Intent pfCrashIntent = new Intent("com.samsung.android.hostmanager.SYSTEM_RESTORE_FAILED");
            BroadcastHelper.sendBroadcast(mContext, pfCrashIntent, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");
        }
    }

    /**
     * Registers mIHMListener under its hash code string before starting the restore so progress
     * and completion callbacks have a listener; when unbound it only starts init and the restore
     * is not begun on this call.
     */
    public void startSystemRestore(String deviceId, int mode) {
        try {
            Log.d(TAG, "Listener::(UHM)IUHostManager.java::registerListener() = " + mIHMListener);

            if (mIUHostManager != null) {
                mIUHostManager.registerListener(String.valueOf(mIHMListener.hashCode()), mIHMListener);
                mIUHostManager.startSytemRestore(deviceId, mode);
            } else {
                Log.d(TAG, "startSystemRestore mIUHostManager is null- init() calling");
                init(HostManagerApplication.getAppContext());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * When unbound this only triggers init; registration of the logs does not happen on this call.
     */
    public void registerGearLogs(String deviceId) {
        try {
            if (mIUHostManager != null) {
                mIUHostManager.registerGearLogs(deviceId);
            } else{
                Log.d(TAG, "registerGearLogs mIUHostManager is null- init() calling");
                init(HostManagerApplication.getAppContext());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * Same retry-later contract as registerGearLogs: init is started and the registration is
     * skipped.
     */
    public void registerITEventForTpkInstallation(String deviceId) {
        try {
            if (mIUHostManager != null ) {
                     Log.d(TAG, "registerITEventForTpkInstallation mIUHostManager is not null");
                     mIUHostManager.registerITEventForTpkInstallation(deviceId);
            } else{
            Log.d(TAG, "registerITEventForTpkInstallation mIUHostManager is null- init() calling");
            init(HostManagerApplication.getAppContext());
            }
        } catch (RemoteException e) {
        e.printStackTrace();
        }
    }

    /**
     * Silently skipped when unbound.
     */
    public void startReset(String deviceId) {
        Log.d(TAG, "startReset()");

        try {
            if (mIUHostManager != null) {
                mIUHostManager.startReset(deviceId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets mRestoreHandler, the target of restore progress, completion and cloud backup callbacks.
     */
    public void setRestoreListener(Handler callbackHandler) {
        Log.d(TAG, "setRestoreListener = " + callbackHandler);
        mRestoreHandler = callbackHandler;
    }

    /**
     * Always returns true; the receiver replaces any earlier one.
     */
    public boolean registerFontUninstallResultReceiver(FontUninstallResultReceiver receiver) {
        Log.d(TAG, "registerTtsUninstallResultReceiver() called");
        mFontUninstallResultReceiver = receiver;
        return true;
    }
    public boolean registerIMEUninstallResultReceiver(IMEUnistallResultReceiver receiver) {
        Log.d(TAG, "registerTtsUninstallResultReceiver() called");
        imeUnistallResultReceiver = receiver;
        return true;
    }
    public boolean registerTtsUninstallResultReceiver(TTSUninstallResultReceiver receiver) {
        Log.d(TAG, "registerTtsUninstallResultReceiver() called");
        mTtsUninstallResultReceiver = receiver;
        return true;
    }

    public boolean registerClockUninstallResultReceiver(clockUninstallResultReceiver receiver) {
        Log.d(TAG, "registerClockUninstallResultReceiver() called");
        mClockUninstallResultReceiver = receiver;
        return true;
    }

    /**
     * Always returns true and clears the slot regardless of which receiver was registered.
     */
    public boolean unregisterClockUninstallResultReceiver() {
        Log.d(TAG, "unregisterClockUninstallResultReceiver() called");
        mClockUninstallResultReceiver = null;
        return true;
    }

    public boolean registerWappsUninstallResultReceiver(wappsUninstallResultReceiver receiver) {
        Log.d(TAG, "registerWappsUninstallResultReceiver() called");
        mWappsUninstallResultReceiver = receiver;
        return true;
    }

    public boolean unregisterWappsUninstallResultReceiver() {
        Log.d(TAG, "unregisterWappsUninstallResultReceiver() called");
        mWappsUninstallResultReceiver = null;
        return true;
    }

    /**
     * Supplies the stub to the base class, which uses it when connecting to the service.
     */
    @Override
    protected IHostManagerListener getHMListener() {
        Log.d(TAG, "iu::gearoplugin getHMListener = " + mIHMListener);
        return mIHMListener;
    }

    /**
     * Returns null until mContext has been set; otherwise the application package name.
     */
    @Override
    protected String getPackageName() {
        String packageName = null;
        if(mContext != null) {
            Log.d(TAG, "iu::mContext.getApplicationContext().getPackageName() = " + mContext.getApplicationContext().getPackageName());
            packageName = mContext.getApplicationContext().getPackageName();
        }
        return packageName;
    }

    /**
     * Receives all uninstall results, including those also sent to the type-specific handlers.
     */
    public void setUninstallHandler(Handler mHandler) {
        Log.d(TAG, "setUninstallHandler = " + mHandler);
        mUninstallHandler = mHandler;
    }

    /**
     * Receives a copy of each appType 3 uninstall result.
     */
    public void setUninstallWappHandler(Handler mHandler) {
        mUninstallWappHandler = mHandler;
    }

    /**
     * Receives a copy of each appType 4 uninstall result.
     */
    public void setUninstallFontHandler(Handler mHandler) {
        mUninstallFontHandler = mHandler;
    }

    /**
     * Receives a copy of each appType 6 uninstall result.
     */
    public void setUninstallIMEHandler(Handler mHandler) {
        mUninstallIMEHandler = mHandler;
    }

    /**
     * Returns the inherited lastRequestedConnType unchanged.
     */
    public int getLastRequestedConnectionType() {
        return lastRequestedConnType;
    }

    /**
     * Receives what 0 with the badge count boxed in obj.
     */
    public void setUpdateBadgeHandler(Handler mHandler) {
        mUpdateBadgeHandler = mHandler;
    }
    /**
     * Receives what 0 with the FOTA badge count boxed in obj.
     */
    public void setUpdateFOTABadgeCountHandler(Handler mHandler) {
        mUpdateFOTABadgeCountHandler = mHandler;
    }
    /**
     * Receives what 6000 from location results and string request 4023.
     */
    public void setLocationHandler(Handler mHandler) {
        mLocationHandler = mHandler;
    }

    /**
     * Unlike most wrappers, exceptions reach the caller and there is no null check.
     */
    public String getWappListPackageName(String deviceID, String className) throws IOException, RemoteException {
        return mIUHostManager.getWappListPackageName(deviceID,className);
    }
    /**
     * Logs and skips the update when unbound, so the service keeps its previous permission value.
     */
    private void saveUnknownSourcesPermission(boolean isPermit) {
        Log.d(TAG, "saveUnknownSourcesPermission() called with isPermit=" + isPermit);
        if (mIUHostManager != null) {
            try {
                mIUHostManager.saveUnknownSourcesPermission(isPermit);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "saveUnknownSourcesPermission():: mIUHostManager is null, unknonwn source permission in backend will not be updated.");
        }
    }
    public boolean getIsRestoreEulaPassNeededDevice(String deviceId) {
        // Defaults to true while the service is not bound
        Log.d(TAG, "getIsRestoreEulaPassNeededDevice() deviceId:" + deviceId);
        // A RemoteException, by contrast, yields false, so the two failure cases give opposite
        // answers.
        boolean ret = true;
        if (mIUHostManager == null) {
            return ret;
        }
        try {
            ret = mIUHostManager.getIsRestoreEulaPassNeededDevice(deviceId);
        } catch (RemoteException e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }
    /**
     * Silently skipped when unbound.
     */
    public void updatePreference(String deviceID, String key, String value) {
        if(mIUHostManager != null) {
            try {
                mIUHostManager.updatePreference(deviceID,key, value);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * An empty string is returned both when unbound and when the call throws.
     */
    public String getPreference(String deviceID, String key) {
        if(mIUHostManager != null) {
            try {
                return mIUHostManager.getPreference(deviceID, key);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
    /**
     * No null check here; only a RemoteException is caught, and the default is false.
     */
    public boolean getPreferenceBoolean(String key) {
        boolean returnString = false;
        try {
            returnString =  mIUHostManager.getPreferenceBoolean(key);
        } catch ( RemoteException e) {
            e.printStackTrace();
        }
        return returnString;
    }

    /**
     * Catches every exception, so callers see only null on any failure.
     */
    public byte[] getImageByteArray(String deviceID, String imageFileName) {
        Log.d(TAG, "getImageByteArray() imageFileName = " + imageFileName);

        byte[] retVal = null;
        try {
            if (mIUHostManager != null) {
                retVal = mIUHostManager.getImageByteArray( deviceID, imageFileName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Returns false when unbound or on any exception, with no local fallback.
     */
    public boolean isConnectedWithBT(String btAddress) {

        boolean isConnectedValue = false;

        try {
            if (mIUHostManager != null) {
                isConnectedValue = mIUHostManager.isConnectedWithBT(btAddress);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isConnectedValue;
    }
    /**
     * An empty or null address gives false at once. When unbound, or when the remote call throws,
     * the answer comes from the local database: a stored connection state of 2 means connected,
     * any other value means not connected.
     */
    public boolean isConnected(String btAddress) {

        boolean isConnectedValue = false;

        if (!TextUtils.isEmpty(btAddress)) {
            if(mIUHostManager == null) {
                Log.d(TAG, "isConnected() mIUHostManager is null, use uhmDB");
                isConnectedValue = (HostManagerUtils.getConnectedByDeviceID(HostManagerApplication.getAppContext(), btAddress) == 2) ? true : false;
            } else {
                try {
                    isConnectedValue = mIUHostManager.isConnected(btAddress);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    isConnectedValue = (HostManagerUtils.getConnectedByDeviceID(HostManagerApplication.getAppContext(), btAddress) == 2) ? true : false;
                }
            }
        } else {
            Log.d(TAG, "btAddress is null");
        }
        return isConnectedValue;
    }

    /**
     * -1 signals unbound or failure, distinct from a real count of 0.
     */
    public int getNumberOfContacts(String deviceID) {
        Log.d(TAG, "getNumberOfContacts() deviceID = " + deviceID);
        int res = -1;
        try {
            if (mIUHostManager != null) {
                res = mIUHostManager.getNumberOfGearContacts(deviceID);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * null when unbound or on failure.
     */
    public String getAppSettingString(String deviceID, String settingFileName) {
        Log.d(TAG, "getAppSettingString() settingFileName = " + settingFileName + ", deviceID = " + deviceID);
        String retVal = null;
        try {
            if (mIUHostManager != null) {
                retVal = mIUHostManager.getAppSettingString(deviceID, settingFileName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Arguments are reordered for the service call: file name, data, then device id.
     */
    public void pushResultFileToHM(String deviceID, String settingFileName, String data) {
        Log.d(TAG, "pushSettingFileToHM() settingFileName = " + settingFileName + ", data = " + data);
        try {
            if (mIUHostManager != null) {
                mIUHostManager.pushResultFileToHM(settingFileName, data, deviceID);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Silently skipped when unbound.
     */
    public void unregisterPushService() {
        Log.d(TAG, "unregisterPushService()");
        try {
            if (mIUHostManager != null) {
                mIUHostManager.unregisterPushService();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is passed through; skipped when unbound.
     */
    public void registerPushService(boolean pushAppInstallCheck) {
        Log.d(TAG, "registerPushService()");
        try {
            if (mIUHostManager != null) {
                mIUHostManager.registerPushService(pushAppInstallCheck);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * null when unbound or on failure.
     */
    public String[] getHomeBGImageNames(String deviceID, String subPath) {
        Log.d(TAG, "(APP)HostmanagerInterface.java::getHomeBGImageNames()");
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.getHomeBGImageNames(deviceID, subPath);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The service list is cast to a raw ArrayList; null when unbound or on failure.
     */
    public ArrayList<String> getTextinputNames(String deviceID, int type) {
        Log.d(TAG, "(APP)HostmanagerInterface.java::getTextinputNames()");
        try {
            if (mIUHostManager != null) {
                return (ArrayList) mIUHostManager.getTextinputNames(deviceID, type);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * null when unbound or on failure.
     */
    public String getTextinputString(String deviceID, String name, int type) {
        Log.d(TAG, "(APP)HostmanagerInterface.java::getTextinputNames()");
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.getTextinputString(deviceID, name, type);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * The checked value is passed through; null on failure.
     */
    public String getTextinputStringCheckedValue(String deviceID, String name, int type, int checkedValue) {
        Log.d(TAG, "(APP)HostmanagerInterface.java::getTextinputString()");
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.getTextinputStringCheckedValue(deviceID, name, type, checkedValue);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * -1 means unbound or failed.
     */
    public int getTextupdateCount(String deviceID, int type) {
        Log.d(TAG, "(APP)HostmanagerInterface.java::getTextinputNames()");
        int returnValue = -1;
        try {
            if (mIUHostManager != null) {
                returnValue = mIUHostManager.getTextupdateCount(deviceID, type);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * -1 means unbound or failed.
     */
    public int getTextinputCheckedIndex(String deviceID, int num, int type) {
        Log.d(TAG, "(APP)HostmanagerInterface.java::getTextinputNames()");
        int returnValue = -1;
        try {
            if (mIUHostManager != null) {
                returnValue = mIUHostManager.getTextinputCheckedIndex(deviceID, num, type);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * null when unbound or on failure.
     */
    public String getTextinputBody(String deviceID, int num, int type) {
        Log.d(TAG, "(APP)HostmanagerInterface.java::getTextinputNames()");
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.getTextinputBody(deviceID, num, type);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fire-and-forget; skipped when unbound.
     */
    public void getTextinputDelete(String deviceID, int num, int type) {
        Log.d(TAG, "(APP)HostmanagerInterface.java::getTextinputNames()");
        try {
            if (mIUHostManager != null) {
                mIUHostManager.getTextinputDelete(deviceID, num, type);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fire-and-forget; skipped when unbound.
     */
    public void getTextinputUpdate(String deviceID, int num, String body, int type) {
        Log.d(TAG, "(APP)HostmanagerInterface.java::getTextinputNames()");
        try {
            if (mIUHostManager != null) {
                mIUHostManager.getTextinputUpdate(deviceID, num, body, type);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only deviceID is forwarded; type is not passed to the service.
     */
    public void sendMessageListToWMS(String deviceID, int type) {
        if (mIUHostManager != null)
            try {
                mIUHostManager.sendMessageListToWMS(deviceID);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    /**
     * null when unbound or on failure.
     */
    public String getHomeBGImagePath(String deviceID) {
        Log.d(TAG, "(APP)HostmanagerInterface.java::getHomeBGImagePath()");
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.getHomeBGImagePath(deviceID);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Skipped when unbound; no result is reported.
     */
    public void setAddGalleryImage(String deviceID, String clockName, String fileName, String imagePath) {
        Log.d(TAG, "(APP)HostmanagerInterface.java::setAddGalleryImage()");
        if (mIUHostManager != null) {
            try {
                mIUHostManager.setAddGalleryImage(deviceID, clockName, fileName, imagePath);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Skipped when unbound; no result is reported.
     */
    public void setDeleteGalleryImage(String deviceID, String clockName, List<String> data) {
        if (mIUHostManager != null) {
            try {
                mIUHostManager.setDeleteGalleryImage(deviceID, clockName, data);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * false when unbound, on failure, or when the file does not exist.
     */
    public boolean isExistedFile(String deviceID, String filePath) {
        boolean result = false;
        if (mIUHostManager != null) {
            try {
                result = mIUHostManager.isExistedFile(deviceID, filePath);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Receives the ticker flag under the key data with what 0.
     */
    public void setNotiTicker(Handler handler) {
        Log.d(TAG, "mNotiTickerListener");
        mNotiTickerListener = handler;
    }

    /**
     * Receives the three SOS contact lists with what 0.
     */
    public void setSOSContactsListener(Handler handler) {
        Log.d(TAG, "mSOSContactsListListener");
        mSOSContactsListListener = handler;
    }

    /**
     * Logs and skips when unbound.
     */
    public void resumeConnect(String deviceId) {

        Log.d(TAG, "resumeConnect()::deviceId = " + deviceId);

        try {
            if (mIUHostManager != null) {
                mIUHostManager.resumeConnect(deviceId);
            } else {
                Log.e(TAG, "resumeConnect()::mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * false when unbound or on failure.
     */
    public boolean getConnectedCMProxyState() {
        boolean isProxyConnected = false;
        try {
            if (mIUHostManager != null) {
                isProxyConnected = mIUHostManager.getConnectedCMProxyState();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isProxyConnected;
    }

    /**
     * false when unbound or on failure, so an unbound check never reports a first connection.
     */
    public boolean getIsfirstConnection() {

        Log.d(TAG, "getIsfirstConnection()");
        boolean isFirstConnection = false;
        try {
            if (mIUHostManager != null) {
                isFirstConnection = mIUHostManager.getIsfirstConnection();
            } else {
                Log.d(TAG, "getIsfirstConnection mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getIsfirstConnection is " + isFirstConnection);

        return isFirstConnection;
    }

    /**
     * Logs and skips when unbound.
     */
    public void setIsFirstConnection(boolean isFirstConnection) {
        Log.d(TAG, "setIsFirstConnection is " + isFirstConnection);
        try {
            if (mIUHostManager != null) {
                mIUHostManager.setIsFirstConnection(isFirstConnection);

            } else {
                Log.d(TAG, "setIsFirstConnection mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * false when unbound or on failure.
     */
    public boolean getIsGearResetNeeded() {
        Log.d(TAG, "RESET::getIsGearResetNeeded()");
        boolean isResetNeeded = false;

        if (mIUHostManager != null) {
            try {
                isResetNeeded = mIUHostManager.getIsGearResetNeeded();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "RESET::getIsgearResetNeeded is " + isResetNeeded);
        return isResetNeeded;
    }

    /**
     * Logs and skips when unbound.
     */
    public void setIsGearResetNeeded(boolean isResetNeeded) {
        Log.d(TAG, "RESET::setIsGearResetNeeded is " + isResetNeeded);
        try {
            if (mIUHostManager != null) {
                mIUHostManager.setIsGearResetNeeded(isResetNeeded);
            } else {
                Log.d(TAG, "setIsGearResetNeeded mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * No null check; an unbound binder ends in the caught NullPointerException and nothing
     * happens.
     */
    public void initConnType() {
        Log.d(TAG, "initConnType()");
        try {
            mIUHostManager.initConnType();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * null when unbound or on failure.
     */
    public String[] getAppsData(String deviceID) {
        Log.d(TAG, "getAppsData()");
        String[] retVal = null;
        try {
            if (mIUHostManager != null) {
                retVal = mIUHostManager.getAppsData(deviceID);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Returns an empty string when unbound and starts init, so a later call can succeed;
     * sendWearableRequestToApp relies on this for the call forwarding agreement check.
     */
    public String getPreferenceWithFilename(String deviceID, String prefFileName, String key) {
        if (mIUHostManager != null) {
            try {
                return mIUHostManager.getPreferenceWithFilename(deviceID, prefFileName, key);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "(UHM)HostManagerInterface::getPreferenceWithFilename() mIUHostManager is null - init() calling");
            init(HostManagerApplication.getAppContext());
        }
        return "";
    }

    /**
     * Empty string on failure; init is started only when unbound.
     */
    public String getPreferenceStringFromCe(String prefName, String key) {
        if (mIUHostManager != null) {
            try {
                return mIUHostManager.getPreferenceStringFromCe(prefName, key);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "(UHM)HostManagerInterface::getPreferenceStringFromCe() mIUHostManager is null - init() calling");
            init(HostManagerApplication.getAppContext());
        }
        return "";
    }

    /**
     * false on failure; init is started only when unbound.
     */
    public boolean getPreferenceBooleanFromCe(String prefName, String key) {

        if (mIUHostManager != null) {
            try {

                return mIUHostManager.getPreferenceBooleanFromCe(prefName, key);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "(UHM)HostManagerInterface::getPreferenceBooleanFromCe() mIUHostManager is null - init() calling");
            init(HostManagerApplication.getAppContext());
        }
        return false;
    }

    /**
     * true means the call reached the service without a RemoteException, not that the value
     * changed.
     */
    public boolean setPreferenceStringToCe(String prefName, String key, String value) {
        if (mIUHostManager != null) {
            try {
                mIUHostManager.setPreferenceStringToCe(prefName, key, value);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Same contract as setPreferenceStringToCe, for a boolean value.
     */
    public boolean setPreferenceBooleanToCe(String prefName, String key, boolean value) {
        if (mIUHostManager != null) {
            try {
                mIUHostManager.setPreferenceBooleanToCe(prefName, key, value);

                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Falls back to the caller's default when unbound or on failure.
     */
    public boolean getHMPrefBoolean(String deviceID, String key, boolean defValue) {
        if (mIUHostManager != null) {
            try {
                return mIUHostManager.getHMPrefBoolean(deviceID, key, defValue);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return defValue;
    }

    /**
     * false when unbound or on failure.
     */
    public boolean getPreBooleanWithFilename(String deviceID, String prefFileName, String key) {
        if (mIUHostManager != null) {
            try {
                return mIUHostManager.getPreBooleanWithFilename(deviceID, prefFileName, key);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Unlike sendJSONDataFromApp there is no queueing: an unbound binder ends in the caught
     * NullPointerException and the message is lost.
     */
    public void sendJSONDataFromUHM(String deviceID, int messageID, String data){
        Log.d(TAG, "(UHM)HostManagerInterface.java::sendJSONDataFromUHM() deviceID = " +deviceID + " messageID = " + messageID + " data = " + data);
        try {
            mIUHostManager.sendJSONDataFromApp(deviceID, messageID, data);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    /**
     * false when unbound or on failure.
     */
    public boolean getIsEulaPassed() {
        boolean result = false;
        try {
            if (mIUHostManager != null) {
                result = mIUHostManager.getIsEulaPassed();
            } else {
                Log.e(TAG, "getIsEulaPassed() : mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "(UHM)HostManagerInterface.java::getIsEulaPassed() return result = " + result);
        return result;
    }

    /**
     * When unbound this only starts init; the finish message is not sent on this call.
     */
    public void sendEULAFinishMessage(String deviceId) {
        Log.d(TAG, "(UHM)HostManagerInterface.java::sendEULAFinishMessage()... mIUHostManager = " + mIUHostManager);
        try {
            if (mIUHostManager != null) {
                Log.d(TAG, "(UHM)HostManagerInterface::sendEULAFinishMessage() body");
               mIUHostManager.sendEULAFinishMessage(deviceId);
            } else {
                Log.d(TAG, "(UHM)HostManagerInterface::sendEULAFinishMessage() body - init() calling");
                init(HostManagerApplication.getAppContext());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs and skips when unbound.
     */
    public void requestToken(int requestCode, String deviceID) {
        if (mIUHostManager != null) {
            try {
                mIUHostManager.requestTokenWithReqCode(requestCode, deviceID);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {
            Log.d(TAG, "requestToken()::mHostManager is null.");
        }
    }

    /**
     * Logs and skips when unbound.
     */
    public void requestGearAsThingSettings(boolean value) {
        if (mIUHostManager != null) {
            try {
                mIUHostManager.requestGearAsThingSettings(value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "request3GConnectionSetting()::mHostManager is null.");
        }
    }
    /**
     * Logs and skips when unbound.
     */
    public void requestTrackerSettings(boolean value) {
        if (mIUHostManager != null) {
            try {
                mIUHostManager.requestTrackerSettings(value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "request3GConnectionSetting()::mHostManager is null.");
        }
    }

    /**
     * Logs and skips when unbound.
     */
    public void request3GConnectionSetting(boolean settingValue) {
        if (mIUHostManager != null) {
            try {
                mIUHostManager.request3GConnectionSettings(settingValue);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "request3GConnectionSetting()::mHostManager is null.");
        }
    }

    /**
     * false when unbound or on failure; read during string request 4014.
     */
    public boolean getThreeGSettingValue(String deviceID) {
        boolean returnValue = false;
        if (mIUHostManager != null) {
            try {
                returnValue = mIUHostManager.getThreeGSettingValue(deviceID);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "getThreeGSettingValue()::mHostManager is null.");
        }

        return returnValue;
    }

    /**
     * true only when the call reached the service; sendWearableRequestToApp ignores the result.
     */
    public boolean setPreferenceWithFilename(String deviceID, String prefFileName, String key, String value) {
        if (mIUHostManager != null) {
            try {
                mIUHostManager.setPreferenceWithFilename(deviceID, prefFileName, key, value);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Silently skipped when unbound.
     */
    public void setPreferenceBooleanWithFilename(String deviceID, String prefFileName, String key, boolean value) {
        if (mIUHostManager != null) {
            try {
                mIUHostManager.setPreferenceBooleanWithFilename(deviceID, prefFileName, key, value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the service answer, or false when unbound or on failure.
     */
    public boolean setPreference(String deviceID, String prefFileName, String key, String value, String valueType) {
        if (mIUHostManager != null) {
            try {
                return mIUHostManager.setPreference(deviceID, prefFileName, key, value, valueType);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Silently skipped when unbound.
     */
    public void requestAuthCode(String deviceID) {
        if (mIUHostManager != null) {
            try {
                mIUHostManager.requestAuthCode(deviceID);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls the request-code variant on the service; skipped when unbound.
     */
    public void requestAuthCode(int requestCode, String deviceID, String appID) {
        if (mIUHostManager != null) {
            try {
                mIUHostManager.requestAuthCodeWithReqCode(requestCode, deviceID, appID);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * null when unbound or on failure.
     */
    public String checkInstalledGearAppVersion(String packageName) {
        String versionName = null;
        try {
            if (mIUHostManager != null) {
                versionName = mIUHostManager.checkInstalledGearAppVersion(packageName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * -1 means unbound or failure.
     */
    public int getinstalledAppType(String deviceID, String packageName) {
        int returnValue = -1;
        if (mIUHostManager != null) {
            try {
                returnValue = mIUHostManager.getinstalledAppType(deviceID, packageName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "getThreeGSettingValue()::mHostManager is null.");
        }

        return returnValue;
    }

    /**
     * null when unbound or on failure.
     */
    public String getSIMCarrier(String deviceID, String mcc, String mnc) {
        Log.d(TAG, "getSIMCarrier()");
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.getSIMCarrier(deviceID, mcc, mnc);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * null when unbound or on failure.
     */
    public List<String> getAllInstalledGearPackages(String deviceID) {
        Log.d(TAG, "getAllInstalledAppInfo()");
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.getAllInstalledGearPackages(deviceID);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The handler is stored only while bound, and the request is made only with a non-null
     * handler; a null handler clears the slot without a request. Replies arrive through
     * onGearAppsForYouInfo as REFRESH_APPS_WHAT.
     */
    public void syncGearAppsForYouInfo(Handler gearAppForYouListener) {
        Log.d(TAG, " syncGearAppsForYouInfo ");
        try {
            if (mIUHostManager != null) {
                syncGearAppsForYouInfoListener = gearAppForYouListener;
                if (syncGearAppsForYouInfoListener != null)
                    mIUHostManager.syncGearAppsForYouInfo();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the handler only while bound; replies arrive through onGearAppsInstall as
     * APP_INSTALL_WHAT.
     */
    public void syncAppInstallInfo(Handler gearSyncListener) {
        Log.d(TAG, " syncAppInstallInfo ");
        try {
            if (mIUHostManager != null) {
                syncAppSuggestion = gearSyncListener;
                if (syncAppSuggestion != null)
                    mIUHostManager.syncAppInstallInfo();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the handler that onGearWatchFaceInfo posts to and calls
     * mIUHostManager.syncGearAppsForYouInfo; unlike its siblings it makes the call even when the
     * handler is null.
     */
    public void syncGearWatchFaceInfo(Handler gearWatchFaceListener) {
        Log.d(TAG, " syncGearWatchFaceInfo ");
        try {
            if (mIUHostManager != null) {
                syncGearWatchFaceInfoListener = gearWatchFaceListener;
                mIUHostManager.syncGearAppsForYouInfo();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the handler only while bound; replies arrive through onAppSyncInfo as APP_SYNC_WHAT.
     */
    public void syncAppsyncCompleted(Handler gearAppcompletion) {
        Log.d(TAG, " syncAppsyncCompleted ");
        try {
            if (mIUHostManager != null) {
                syncAppsyncCompletedInfoListener = gearAppcompletion;
                if (syncAppsyncCompletedInfoListener != null)
                    mIUHostManager.syncAppsyncCompleted();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * false when unbound or on failure.
     */
    public boolean isDataExchanging() {
        Log.d(TAG, "isDataExchanging()");
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.isDataExchanging();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Logs and skips when unbound.
     */
    public void sendPermissionForJSONRequest(String permissionString, String callbackUrl) {
        Log.d(TAG, " sendPermissionForJSONRequest");
        try {
            if (mIUHostManager != null) {
                Log.d(TAG, "mIUHostManager not null");
                mIUHostManager.sendPermissionForJSONRequest(permissionString, callbackUrl);
            } else {
                Log.d(TAG, "mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The service list is cast to a raw ArrayList; null when unbound or on failure.
     */
    public ArrayList<AppInfoPromotion> getParseInfo(String source) {
        Log.d(TAG, "getParseInfo()");
        try {
            if (mIUHostManager != null) {
                return (ArrayList) mIUHostManager.getParseInfo(source);
            }
            Log.d(TAG, "mIUHostManager is null");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same contract as getParseInfo, for watch face entries.
     */
    public ArrayList<WatchFacePromotion> getWatchFaceParseInfo(String source) {
        Log.d(TAG, "getParseInfo()");
        try {
            if (mIUHostManager != null) {
                return (ArrayList) mIUHostManager.getWatchFaceParseInfo(source);
            }
            Log.d(TAG, "mIUHostManager is null");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Logs and skips when unbound.
     */
    public void fetchAppsForYouFromVolleyForcefully() {
        Log.d(TAG, "fetchAppsForYouFromVolleyForcefully");
        try {
            if (mIUHostManager != null) {
                Log.d(TAG, "mIUHostManager not null");
                mIUHostManager.fetchAppsForYouFromVolleyForcefully();
            } else {
                Log.d(TAG, "mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs and skips when unbound.
     */
    public void fetchWatchFaceFromVolleyForcefully() {
        Log.d(TAG, "fetchWatchFaceFromVolleyForcefully");
        try {
            if (mIUHostManager != null) {
                Log.d(TAG, "mIUHostManager not null");
                mIUHostManager.fetchWatchFaceFromVolleyForcefully();
            } else {
                Log.d(TAG, "mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs and skips when unbound.
     */
    public void clearWebStoreInstalledAppNames() {
        Log.d(TAG, "clearWebStoreInstalledAppNames");
        try {
            if (mIUHostManager != null) {
                Log.d(TAG, "mIUHostManager not null");
                mIUHostManager.clearWebStoreInstalledAppNames();
            } else {
                Log.d(TAG, "mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * false when unbound or on failure.
     */
    public boolean isAppInstalled(String packageName) {
        Log.d(TAG, "isappInstalled");
        try {
            if (mIUHostManager != null) {
                Log.d(TAG, "mIUHostManager not null");
                return mIUHostManager.isappInstalled(packageName);
            }
            Log.d(TAG, "mIUHostManager is null");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Logs and skips when unbound.
     */
    public void procHandleReactivationLock(int requestCode, String deviceID) {
        Log.d(TAG, "sendReactivationLockMessage");
        try {
            if (mIUHostManager != null) {
                mIUHostManager.procHandleReactivationLock(requestCode, deviceID);
            } else {
                Log.d(TAG, "mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs and skips when unbound.
     */
    public void procHandleGearAuthCode(int requestCode, String deviceID) {
        Log.d(TAG, "sendGearAuthCodeMessage");
        try {
            if (mIUHostManager != null) {
                mIUHostManager.procHandleGearAuthCode(requestCode, deviceID);
            } else {
                Log.d(TAG, "mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs and skips when unbound.
     */
    public void doGSIMStatusLog(String deviceID) {
        Log.d(TAG, "doGSIMStatusLog");
        try {
            if (mIUHostManager != null) {
                mIUHostManager.doGSIMStatusLog(deviceID);
            } else {
                Log.d(TAG, "mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs and skips when unbound.
     */
    public void saveEmergencyContactsPreference(String _id, String contactID, boolean isAdded) {
        Log.d(TAG, "saveEmergencyContactsPreference");
        try {
            if (mIUHostManager != null) {
                mIUHostManager.saveEmergencyContactsPreference(_id, contactID, isAdded);
            } else {
                Log.d(TAG, "mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs and skips when unbound.
     */
    public void removeEmergencyContactsPreference() {
        Log.d(TAG, "removeEmergencyContactsPreference");
        try {
            if (mIUHostManager != null) {
                mIUHostManager.removeEmergencyContactsPreference();
            } else {
                Log.d(TAG, "mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The result comes back through onCloudBNRInfo to mRestoreHandler as SCLOUD_DATA_RECEIVED.
     */
    public void getCloudBNRInfo() {
        Log.d(TAG, "getCloudBNRInfo");
        try {
            if (mIUHostManager != null) {
                mIUHostManager.getCloudBNRInfo();
            } else {
                Log.d(TAG, "mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Completion is reported through onCloudBNRFinished as what 2 on mRestoreHandler.
     */
    public void doCloudBNRBackup() {
        Log.d(TAG, "doCloudBNRBackup");
        try {
            if (mIUHostManager != null) {
                mIUHostManager.doCloudBNRBackup();
            } else {
                Log.d(TAG, "mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs and skips when unbound.
     */
    public void onSystemBackupRequest(String deviceId, int mode) {
        Log.d(TAG, "onSystemBackupRequest " + mode);
        try {
            if (mIUHostManager != null) {
                mIUHostManager.onSystemBackupRequest(deviceId, mode);
            } else {
                Log.d(TAG, "mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Completion is reported through onCloudBNRFinished; skipped when unbound.
     */
    public void doCloudBNRRestore(String backupId, boolean restoreAfterReset) {
        Log.d(TAG, "doCloudBNRRestore");
        try {
            if (mIUHostManager != null) {
                mIUHostManager.doCloudBNRRestore(backupId, restoreAfterReset);
            } else {
                Log.d(TAG, "mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs and skips when unbound.
     */
    public void setCloudBNRAutobackup(boolean isOn) {
        Log.d(TAG, "setCloudBNRAutobackup");
        try {
            if (mIUHostManager != null) {
                mIUHostManager.setCloudBNRAutobackup(isOn);
            } else {
                Log.d(TAG, "mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // Logs locally while the host manager service is not bound.
    public void logging(String tag, String message) {
        // When bound the line goes only to the service; a RemoteException drops it without a local
        // fallback.
        try {
            if (mIUHostManager == null) {
                Log.d(tag, message);
            } else {
                mIUHostManager.logging(tag, message);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * false when unbound or on failure.
     */
    public boolean isBackupAvailable(String deviceID) {
        boolean isAvailable = false;
        if (mIUHostManager != null) {
            try {
                isAvailable = mIUHostManager.isBackupAvailable(deviceID);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return isAvailable;
    }

    /**
     * false when unbound or on failure.
     */
    public boolean checkClockPackageExistInSetup(String deviceID, String packageName) {
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.checkClockPackageExistInSetup(deviceID, packageName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Receives string request 7797 with the payload under result.
     */
    public void setWaitForOperatorInfoHandler(Handler settingsHandler) {
        EsimLog.d(TAG, "setWaitForOperatorInfoHandler");
        mWaitForOperatorInfoHandler = settingsHandler;
    }

    /**
     * Receives empty messages with what 1 or 0 from sendUpdateForWidgetsMenu.
     */
    public void setWidgetListener(Handler widgetVisibilityHandler) {
        Log.d(TAG, "setWidgetListener widgetVisibilityHandler: " + widgetVisibilityHandler);
        mWidgetVisibilityUpdateHandler = widgetVisibilityHandler;
    }

    /**
     * Only logs; no request is sent.
     */
    public void getUpdateBageCount() {
        Log.d(TAG, "getUpdateBageCount");
    }

    /**
     * Logs and skips when unbound.
     */
    public void sendIntentRes(String deviceid, String remote_app_id, String data, String result, int error_code) {
        Log.d(TAG, "sendIntentRes()");
        try {
            if (mIUHostManager != null) {
                mIUHostManager.sendIntentRes(deviceid, remote_app_id, data, result, error_code);
            } else {
                Log.d(TAG, "sendIntentRes IUHostManager is null");
            }
        } catch (RemoteException e) {
            Log.d(TAG, "sendIntentRes exception:");
            e.printStackTrace();
        }
    }

    /**
     * Silently skipped when unbound.
     */
    public void notifyWatchFaceSetting(String deviceID) {
        Log.i(TAG, "notifyWatchFaceSetting()");
        try {
            if (mIUHostManager != null) {
                mIUHostManager.notifyWatchFaceSetting(deviceID);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * When unbound the category is used as the log tag; a RemoteException drops the message.
     */
    public void PMlogging(String category, String message) {
        try{
            if (mIUHostManager == null) {
                Log.d(category, message);
            } else {
                mIUHostManager.PMlogging(category, message);
            }
        }catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Silently skipped when unbound.
     */
    public void setNextWatchface(String packageName, String deviceID) {
        try {
            if (mIUHostManager != null) {
                mIUHostManager.setNextWatchface(packageName, deviceID);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds {"msgId":"bnr_backup_get_items"} and sends it as request 8001; a JSONException is
     * only printed and the object is sent as built.
     */
    public void getBackupItems(String deviceID) {
        Log.d(TAG, "(App)HostManagerInterface.java::getBackupItems()");
        JSONObject msgid = new JSONObject();
        try {
            msgid.put("msgId", "bnr_backup_get_items");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendJSONDataFromApp(deviceID, 8001, msgid.toString());
    }

    /**
     * Sends {"msgId":"bnr_backup_start","data":[...]} as request 8001; a null array makes org.json
     * remove the data key instead of adding it.
     */
    public void startBackup(String deviceID, JSONArray array) {
        Log.d(TAG, "(App)HostManagerInterface.java::startBackup()");
        JSONObject msgid = new JSONObject();
        try {
            msgid.put("msgId", "bnr_backup_start");
            msgid.put("data", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendJSONDataFromApp(deviceID, 8001, msgid.toString());
    }

    /**
     * Sends {"msgId":"bnr_backup_cancel"} as request 8001.
     */
    public void cancelBackup(String deviceID) {
        Log.d(TAG, "(App)HostManagerInterface.java::cancelBackup()");
        JSONObject msgid = new JSONObject();
        try {
            msgid.put("msgId", "bnr_backup_cancel");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendJSONDataFromApp(deviceID, 8001, msgid.toString());
    }

    /**
     * Wraps the progress object under data with msgId bnr_backup_progress and sends request 8005.
     */
    public void startBackupResponse(String deviceID,JSONObject progress) {
        Log.d(TAG, "(App)HostManagerInterface.java::getBackupItems()");
        JSONObject msgid = new JSONObject();
        try {
            msgid.put("msgId", "bnr_backup_progress");
            msgid.put("data", progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendJSONDataFromApp(deviceID, 8005, msgid.toString());
    }

    /**
     * Same shape as startBackupResponse with msgId bnr_restore_progress, also request 8005.
     */
    public void startRestoreResponse(String deviceID,JSONObject progress) {
        Log.d(TAG, "(App)HostManagerInterface.java::getBackupItems()");
        JSONObject msgid = new JSONObject();
        try {
            msgid.put("msgId", "bnr_restore_progress");
            msgid.put("data", progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendJSONDataFromApp(deviceID, 8005, msgid.toString());
    }

    /**
     * Sends {"msgId":"bnr_restore_get_devices_list_info"} as request 8003, the id used for restore
     * and device commands.
     */
    public void getRestoreDevicesAndDetails(String deviceID) {
        Log.d(TAG, "(App)HostManagerInterface.java::getBackupItems()");
        JSONObject msgid = new JSONObject();
        try {
            msgid.put("msgId", "bnr_restore_get_devices_list_info");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendJSONDataFromApp(deviceID, 8003, msgid.toString());
    }

    /**
     * Sends msgId bnr_restore_start with the array under data as request 8003.
     */
    public void startRestoreThroughGear(String deviceID, JSONArray array) {
        Log.d(TAG, "(App)HostManagerInterface.java::startRestoreThroughGear()");
        JSONObject msgid = new JSONObject();
        try {
            msgid.put("msgId", "bnr_restore_start");
            msgid.put("data", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendJSONDataFromApp(deviceID, 8003, msgid.toString());
    }

    /**
     * Sends {"msgId":"bnr_restore_cancel"} as request 8003.
     */
    public void cancelRestoreThroughGear(String deviceID) {
        Log.d(TAG, "(App)HostManagerInterface.java::cancelRestoreThroughGear()");
        JSONObject msgid = new JSONObject();
        try {
            msgid.put("msgId", "bnr_restore_cancel");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendJSONDataFromApp(deviceID, 8003, msgid.toString());
    }

    /**
     * Sends msgId bnr_delete_device with the array under data as request 8003.
     */
    public void deleteSelectedDevices(String deviceID, JSONArray array) {
        Log.d(TAG, "(App)HostManagerInterface.java::deleteSelectedDevices()");
        JSONObject msgid = new JSONObject();
        try {
            msgid.put("msgId", "bnr_delete_device");
            msgid.put("data", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendJSONDataFromApp(deviceID, 8003, msgid.toString());
    }

    /**
     * Sends {"msgId":"bnr_auto_backup_status"} as request 8001.
     */
    public void getAutoBackupStatus(String deviceID) {
        Log.d(TAG, "(App)HostManagerInterface.java::getAutoBackupStatus()");
        JSONObject msgid = new JSONObject();
        try {
            msgid.put("msgId", "bnr_auto_backup_status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendJSONDataFromApp(deviceID, 8001, msgid.toString());
    }

    /**
     * For example true sends {"msgId":"bnr_auto_backup_set_on"} and false sends
     * {"msgId":"bnr_auto_backup_set_off"}, both as request 8001.
     */
    public void setAutoBackupStatus(String deviceID, boolean status) {
        Log.d(TAG, "(App)HostManagerInterface.java::getAutoBackupStatus()");
        JSONObject msgid = new JSONObject();
        try {
            if (status) {
                msgid.put("msgId", "bnr_auto_backup_set_on");
            } else {
                msgid.put("msgId", "bnr_auto_backup_set_off");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendJSONDataFromApp(deviceID, 8001, msgid.toString());
    }

    /**
     * -1 when unbound or on failure.
     */
    public int getCurrentBNRStatus() {
        Log.d(TAG, "HostManagerInterface.java::getCurrentBNRStatus()");
        int getCurrentBnrStatus = -1;
        if (mIUHostManager != null) {
            try {
                getCurrentBnrStatus = mIUHostManager.getCurrentBNRStatus();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return getCurrentBnrStatus;
    }

    /**
     * Reads getCurrentBNRPhs1State from the service; -1 when unbound or on failure.
     */
    public int getCurrentBNRState() {
        Log.d(TAG, "HostManagerInterface.java::getCurrentBNRState()");
        int status = -1;
        if (mIUHostManager != null) {
            try {
                status = mIUHostManager.getCurrentBNRPhs1State();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * No null check; only a RemoteException is caught.
     */
    public void clearPreference(String fileName) {
        try {
            mIUHostManager.clearPreference(fileName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void clearPreferenceFromCe(String fileName) {
        try {
            mIUHostManager.clearPreferenceFromCe(fileName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to false when the call throws a RemoteException.
     */
    public boolean isRemovable(String packageName) {
        boolean isRemovable = false;
        try {
            isRemovable = mIUHostManager.isRemovable(packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isRemovable;
    }

    public void executeApp(String packageName) {
        try {
            mIUHostManager.executeApp(packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Silently skipped when unbound.
     */
    public void settingFullSync(String deviceID) {
        try {
            if (mIUHostManager != null) {
                mIUHostManager.settingFullSync(deviceID);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the service answer, or false when unbound or on failure.
     */
    public boolean settingSync(int actionId, String tagName, String parentName, String data) {
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.settingSync(actionId, tagName, parentName, data);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same contract as settingSync, with an attribute name passed through.
     */
    public boolean settingSyncWithAttribute(int actionId, String tagName, String parentName, String attributeName, String data) {
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.settingSyncWithAttribute(actionId, tagName, parentName, attributeName, data);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The list overload calls settingSyncList on the service; false when unbound or on failure.
     */
    public boolean settingSync(int actionId, String tagName, String parentName, ArrayList<String> list) {
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.settingSyncList(actionId, tagName, parentName, list);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * null when unbound or on failure.
     */
    public SoundSetting getSoundSetting() {
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.getSoundSetting();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * null when unbound or on failure.
     */
    public DisplaySetting getDisplaySetting() {
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.getDisplaySetting();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * null when unbound or on failure.
     */
    public AdvancedFeatures getAdvancedFeatures() {
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.getAdvancedFeatures();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * null when unbound or on failure.
     */
    public Accessibility getAccessibility() {
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.getAccessibility();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * When unbound the level is ignored and the line is written with Log.d; a RemoteException
     * drops the message.
     */
    public void eSIMlogging(String level, String tag, String message) {
        try{
            if (mIUHostManager == null) {
                Log.d(tag, message);
            } else {
                mIUHostManager.eSIMlogging(level, tag, message);
            }
        }catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Silently skipped when unbound.
     */
    public void setSelectedList(String list, int ongoing_case) {
        try {
            if (mIUHostManager != null) {
                mIUHostManager.setSelectedList(list, ongoing_case);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Silently skipped when unbound.
     */
    public void requestAppsIcon(String deviceID) {
        try {
            if (mIUHostManager != null) {
                mIUHostManager.requestAppsIcon(deviceID);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * The sync type is passed through unchanged; skipped when unbound.
     */
    public void syncAppsInfoFromPlugin(String deviceID, int syncRequiredType) {
        Log.d(TAG, "syncAppsInfoFromPlugin deviceID: " + deviceID + " syncRequiredType: " + syncRequiredType);
        try {
            if (mIUHostManager != null) {
                mIUHostManager.syncAppsInfoFromPlugin(deviceID, syncRequiredType);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Silently skipped when unbound.
     */
    public void cmdSATokenTestMode(String deviceID, int cmd) {
        Log.d(TAG, "cmdSATokenTestMode() command : " + cmd);
        try {
            if (mIUHostManager != null) {
                mIUHostManager.cmdSATokenTestMode(deviceID, cmd);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * null when unbound or on failure.
     */
    public List<QuickSettingItem> getQuickSetting() {
        List<QuickSettingItem> list = null;
        if (mIUHostManager != null) {
            try {
                list = mIUHostManager.getQuickSetting();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * null when unbound or on failure.
     */
    public String getSmartManagerCardInfoFromSP(String key) {
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.getSmartManagerCardInfoFromSP(key);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
}

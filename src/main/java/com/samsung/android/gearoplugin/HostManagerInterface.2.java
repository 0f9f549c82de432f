package com.samsung.android.gearoplugin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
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
import com.samsung.android.uhm.framework.BaseHostManagerInterface;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the listener handler fields and the AIDL callback implementation that forwards
 * messages from the host manager backend to the registered handlers.
 */
public class HostManagerInterface extends BaseHostManagerInterface {
    private static final String TAG = HostManagerInterface.class.getSimpleName();

    /**
     * Each Handler stays null until a screen registers one. Every callback checks for null before
     * posting, so unregistered screens simply miss events.
     */
    private Handler mCMScanFinishedSetupListener;
    private Handler mCMDeviceScanResultSetupListener;
    private Handler mCMBondStateChangedSetupListener;
    private Handler mCMBondStateChangedSetupListener2;
    private Handler mSettingsSetupListener;
    private Handler mMainActivitySetupListener;
    private Handler mMyAppsSetupListener;
    private Handler mClockSetupListener;
    private Handler mClockPreviewUpdateListener;
    private Handler mConnectListener;
    private Handler mConnectSetupListener;
    private Handler mConnectionsGroupListener;
    private Handler mMyAppsXMLSetupListener;
    private Handler mFontsSetupListener;
    private Handler mLocaleChangedSetupListener;
    private Handler mCallForwardingListener;
    private Handler mRestoreListener;
    private Handler mBatteryUsageSetupListener;
    private Handler mRamUsageSetupListener;
    private Handler mSmartManagerSetupListener;
    private Handler mSmartManagerInfoListener;
    private Handler mSmartManagerBatteryDetailListener;
    private Handler mSmartManagerBatteryListener;
    private Handler mADTCheckListener;

    private Handler mControlRemotelyFMGSetupListener;

    private Handler mBatteryCardInfoListener;
    private Handler mWatchFaceUninstallListener;

    private Handler mBackupRestoreListener;
    private Handler mRestoreHandler;
    private Handler mMainPageListener;
    private Handler mAppsPageListener;
    private Handler mLocationHandler;
    private Handler mNotiTickerListener;
    private Handler mSetDateStringListener;
    private Handler mClockSettingsMainListener;
    private Handler mESimActivationListener;

    private Handler mRamCleanedListener;
    private Handler mFindMyWearableSetupListener;
    private Handler mUninstallHandler;
    private Handler mUninstallWappHandler;
    private Handler mUninstallFontHandler;
    private Handler mUninstallIMEHandler;
    private Handler mUpdateBadgeHandler;
    private Handler mUpdateFOTABadgeCountHandler;
    private Handler mOperatorInfoDataHandler;
    private Handler mWaitForOperatorInfoHandler;
    private Handler mSOSContactsListListener;
    private Handler syncGearAppsForYouInfoListener;
    private Handler syncGearWatchFaceInfoListener;
    private Handler syncAppsyncCompletedInfoListener;
    private Handler syncAppSuggestion;
    private Handler mSettingListener;
    private Handler mUpsOnOffResponseListener;
    private Handler mUPSHandlerListener;
    private Handler mListUpdateListener;
    private Handler mWidgetVisibilityUpdateHandler;

    /**
     * The AIDL callbacks arrive on binder threads. Each one copies its arguments into a Bundle or
     * obj and posts a Message, so the work runs on the looper of the registered Handler. A
     * callback whose Handler field is null drops the event, at most logging it.
     */
    private final IHostManagerListener mIHMListener = new IHostManagerListener.Stub() {
        // Every install, transfer and connected-state callback below is dropped while this is
        // null.
        private Handler mInstallHandler;

        @Override
        public void reservedListener01() {
        }

        // This uses the same code 7051 and listener as case 7051 of
        // sendWearableRequestToAppWithStringData. This path adds the install and availability ints
        // plus the app id and name.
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
            // Both listeners get the status under code 5035 and key "WearableStorageInfo", each in
            // its own Message.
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
                // Reading getAppSize() here assumes wearableStatusInfo is non-null whenever
                // mSmartManagerInfoListener is set.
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
            // The same usage info goes to up to four listeners, all with code 5049. Each gets its
            // own Message and Bundle, because a Message can be queued only once.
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

        // Receivers read the package name from "filePath" and the transfer id from "id".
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
                // state travels in arg1, and arg2 is fixed at -1. There is no Bundle.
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
            Log.d(TAG, "[App]showNotiTickerToApp() request received");

            // The field is copied once so the null check and the send use the same reference, even
            // if the field is replaced while this binder callback runs.
            Handler handler = mNotiTickerListener;

            final Bundle b = new Bundle();
            b.putBoolean("data", flag);

            Log.d(TAG, "mNotiTickerListener = " + String.valueOf(mNotiTickerListener));
            if (handler != null) {
                // No code is given, so the message arrives with what == 0 and the flag under
                // "data".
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

            if (mInstallHandler != null) {
                // The transfer id is autoboxed into obj as an Integer.
                Message msg = Message.obtain(mInstallHandler, 1985, id);
                msg.sendToTarget();
            }
        }

        /**
         * Consumer app install state obj
         */
        @Override
        public void createInstallStateObject(String packageName, String filePath) throws RemoteException {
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
            Log.d(TAG, "onSystemRestoreReady");
        }

        @Override
        public void onRestoreProgressUpdate(String desc, int progress, int stage, int app_count, int app_number) throws RemoteException {
            Log.d(TAG, "onRestoreProgressUpdate");

            if (mRestoreHandler != null) {
                Message message = Message.obtain(mRestoreHandler, 4098);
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
            Log.d(TAG, "onSystemRestoreComplete");
            if (mRestoreHandler != null) {
                Message message = Message.obtain(mRestoreHandler, 4099);
                message.sendToTarget();
            }
            // Rating and tips counters are updated only when mContext is set, and whether or not a
            // restore handler was registered.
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

            Log.d(TAG, "onClockUninstallResultReceived -- reson : " + reason + ", bPackageName: " + bPackageName);

            // Only reasons 1, 2 and 3 are forwarded, and other values are ignored. Reason 2
            // carries no package name.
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

            Log.d(TAG, "onWatchFacesUninstallResultReceived -- reason : " + reason + ", bPackageName: " + bPackageName);

            // Only reasons 1 and 2 are forwarded. Reason 2 carries no package name.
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

            Log.d(TAG, "onWappsUninstallResultReceived -- reson : " + reson + ", bPackageName: " + bPackageName);

            // Reason 3 reuses 1998, the same code as clock uninstalls.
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

            Log.d(TAG, "onWearableAppUninstallResultReceived(" + packageName + ", " + appType + ", " + result + ")");
            // obj is set before the switch so every code built here carries the package name,
            // including 1998.
            Message msg = Message.obtain();
            msg.obj = packageName;

            // Each known appType maps result 1, 2 and 3 to its own codes, and any other result
            // falls back to that type's failure code. Result 3 maps to 1998 for every type. Types
            // 2 and 5 reach only mUninstallHandler through the shared send below.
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
                        mUninstallWappHandler.sendMessage(msg);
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
                        mUninstallFontHandler.sendMessage(msg);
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
                        mUninstallIMEHandler.sendMessage(msg);
                    } else {
                        Log.d(TAG, "mUninstallIMEHandler is null; can not update uninstall progress UI.");
                    }
                    break;
                // 1989 marks an unknown appType. The check below relies on this value to send
                // nothing at all.
                default:
                    // unknown app type
                    msg.what = 1989;
                    break;
            }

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
            Log.d(TAG, "showUnknownSourceInstallDialog() request received");

            // mContext is dereferenced without a check, so it must be set before the backend asks
            // for this dialog. FLAG_ACTIVITY_NEW_TASK is required because the activity is started
            // from the application context, not an Activity.
            Intent showAlertIntent = new Intent(mContext.getApplicationContext(), UnknownSourceInstallDialog.class);
            showAlertIntent.putExtra("h_packageName", hPackageName);
            showAlertIntent.putExtra("deviceID", hPendingAppDeviceId);
            showAlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            mContext.getApplicationContext().startActivity(showAlertIntent);
        }

        @Override
        public void onWearableLocationResultReceived(int result, double latitude,
                                                     double longitude, long time, String address) {
            Log.d(TAG, "onWearableLocationResultReceived: " + result + ", lat/long: " + latitude + "/" + longitude);
            if (mLocationHandler != null) {
                Bundle data = new Bundle();
                data.putInt("RESULT", result);
                data.putDouble("LATITUDE", latitude);
                data.putDouble("LONGITUDE", longitude);
                data.putLong("TIME", time);
                data.putString("ADDRESS", address);
                // The message has no target until sendMessage sets mLocationHandler as its target.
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

            // Cases that post directly, such as 7797, leave this null, so the common send after
            // the switch does not post a second time.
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
                    // For 4005 and 4006 the request fans out to up to three handlers.
                    // mConnectListener and mConnectSetupListener are messaged directly here.
                    // mHandler is then reassigned, so the common send after the switch goes to
                    // mMainActivitySetupListener, not mConnectSetupListener.
                    getInstance().logging(TAG, "sendWearableRequestToApp() message ID = " + requestId
                            + ", mConnectSetupListener = "
                            + String.valueOf(mConnectSetupListener));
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
                    // The widget-list flag is written even when no apps listener is registered, so
                    // a screen opened later can still see the change.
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

                    // The agreement flag is only raised, never lowered. It flips from "false" to
                    // "true" when auto call forwarding is checked for this device. A missing value
                    // is not "false", because equalsIgnoreCase(null) is false, so it is left
                    // unset. The handler is still notified either way.
                    String prefAgreeCallForward = getPreferenceWithFilename(deviceId, "gear_number_pref",
                            "callforward_agree_pref");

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
                // This posts the bare request code directly and leaves mHandler null. The
                // string-data variant of 7797 instead goes to mWaitForOperatorInfoHandler.
                case 7797:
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

            // The common send carries only the request code and no data. An unlisted requestId
            // leaves mHandler null and is dropped.
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler, requestId);
                msg.sendToTarget();
            }
        }

        @Override
        public void sendWearableRequestToAppWithIntData(String deviceId, int requestId, int Data)
                throws RemoteException {

            // Each case stores Data under its own key, so receivers must read the key that matches
            // msg.what.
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
                    // Any nonzero state calls finishAllActivity before the handler is notified. A
                    // state of 0 is only forwarded.
                    if (Data != 0) {
                        ActivityStackManager.getInstance().finishAllActivity(HMRootActivity.class.getSimpleName());
                    }
                    mHandler = mUPSHandlerListener;
                    b.putInt("state", Data);
                    break;
                case 4026:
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
                case 6131:
                    if (mESimActivationListener != null) {
                        mHandler = mESimActivationListener;
                        b.putInt("gear_battery_level", Data);
                    }
                    break;
                default:
                    break;
            }

            // The Bundle is attached even when empty, as for a requestId with no payload key.
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler, requestId);
                msg.setData(b);
                msg.sendToTarget();
            }
        }

        @Override
        public void sendWearableRequestToAppWithStringData(String deviceId,
                                                           int requestId, String ProviderName) throws RemoteException {
            // Each case picks a handler and an optional key for ProviderName. The single send
            // after the switch posts requestId with whatever Bundle was built.
            Handler mHandler = null;
            Bundle b = new Bundle();

            switch (requestId) {
                case 1001:
                    mHandler = mSetDateStringListener;
                    Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + requestId
                            + ", mSetDateStringListener = "
                            + String.valueOf(mSetDateStringListener) + " data = " + ProviderName);
                    // The date string is saved to preferences even when no listener is registered,
                    // so it persists for later readers.
                    DigitalDateStrPreference mDateStrPref = new DigitalDateStrPreference(mContext);
                    mDateStrPref.put("digital_date_str", ProviderName);
                    break;
                case 1010:
                    mHandler = mSetDateStringListener;
                    Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + requestId
                            + ", mSetDateStringListener = "
                            + String.valueOf(mSetDateStringListener) + " data = " + ProviderName);
                    // Same as 1001, but stored under digital_time_str.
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
                    // Only mConnectionsGroupListener and mControlRemotelyFMGSetupListener receive
                    // this code.
                    Handler handler = mSettingsSetupListener;
                    Log.d(TAG, "SCS::mConnectionsGroupListener set");
                    mHandler = mConnectionsGroupListener;
                    Log.d(TAG, "SCS::mConnectionsGroupListener data : " + ProviderName);
                    parseMultipleData(b, ProviderName);
                    // Boolean.valueOf(String) is true only for "true" in any case. A missing key
                    // gives null, which reads as false, so a payload without setting_value stores
                    // false in both preference files below.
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
                    // Both preference files get the same settingValue, and valueFromPref is only
                    // logged. Mode 0 is Context.MODE_PRIVATE, and apply() writes asynchronously,
                    // so these writes may still be pending when the messages below are handled.
                    SharedPreferences pref = mContext.getSharedPreferences("remoteconnectionpreference", 0);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("threeGvalueFromsettings", settingValue);
                    editor.apply();
                    editor = mContext.getSharedPreferences("findMyDeviceControlRemotelyPref", 0).edit();
                    editor.putBoolean("findMyDeviceControlRemotelyPref", settingValue);
                    editor.apply();
                    LoggerUtil.insertLog(mContext, "G009", settingValue ? "off_to_on" : "on_to_off");
                    // This goes out in addition to the common send to mConnectionsGroupListener
                    // after the switch. Both messages carry code 4014 and the bundle filled by
                    // parseMultipleData.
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
                // 4034 and 4051 reach the same listener under different keys, RESULT and RANDOM.
                // Receivers tell them apart by msg.what.
                case 4034: {
                    mHandler = mControlRemotelyFMGSetupListener;
                    b.putString("RESULT", ProviderName);
                    Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + requestId
                            + ", mControlRemotelyFMGSetupListener = "
                            + mHandler
                            + ", data =" + ProviderName);
                }
                break;
                // No payload is added, so the listener gets 4035 with an empty Bundle.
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
                // 9900, 9902, 9903 and 9904 share the same handler and "result" key, so only
                // msg.what distinguishes them. 9901 goes to mSettingsSetupListener under "state".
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

                // 6115, 6117 and 7007 forward only the code, and ProviderName is not stored.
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

                // Unlike 7797 in sendWearableRequestToApp, this variant goes to
                // mWaitForOperatorInfoHandler with the string under "result".
                case 7797:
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
                // A requestId with no matching case, or whose handler is unset, is dropped
                // silently.
                Message msg = Message.obtain(mHandler, requestId);
                msg.setData(b);
                msg.sendToTarget();
            }
        }

        // Parses "key:value" pairs separated by '/' into the bundle.
        private void parseMultipleData(Bundle bundle, String data) {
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

            final Bundle b = new Bundle();
            b.putString("deviceName", deviceName);
            b.putString("mac", btMac);
            b.putString("pairedState", pairedState);
            b.putString("extra", extra);

            // The field is copied so the null check and the send use the same reference.
            Handler handler = mCMDeviceScanResultSetupListener;

            if (handler != null) {
                Message msg = Message.obtain(handler, 3000);
                msg.setData(b);
                msg.sendToTarget();
            }
        }

        @Override
        public void sendCMBondStateChangedToApp(String BTAddress, int type, int state) {
            getInstance().logging(TAG,
                    "CMListener::sendCMBondStateChangedToApp() BTAddress = "
                            + BTAddress + "type = " + type + " state = " + state);

            final Bundle b = new Bundle();
            b.putString("BTAddress", BTAddress);
            b.putInt("type", type);
            b.putInt("state", state);

            // The same Bundle is posted to both bond-state listeners, each in its own Message with
            // code 100.
            sendCMBountStateToApp(mCMBondStateChangedSetupListener, b);
            sendCMBountStateToApp(mCMBondStateChangedSetupListener2, b);
        }

        // All bond-state messages use code 100 and are skipped for a null handler.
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
            Log.d(TAG, "sendCMScanFinishedToApp()");

            // Scan completion is signalled by code 3001 alone; extra is not forwarded.
            Handler handler = mCMScanFinishedSetupListener;

            if (handler != null) {
                Message msg = Message.obtain(handler, 3001);
                msg.sendToTarget();
            }
        }

        //Change Widget Stress value
        @Override
        public void setWidgetStressValue(String isWidgetStressPresent) {
            Log.d(TAG, " setWidgetStressValue() isWidgetStressPresent: " + isWidgetStressPresent);
            // The string is stored as received, using the application context rather than
            // mContext.
            HostManagerUtils.putPrefString(HostManagerApplication.getAppContext(), "widgets_app_pref",
                    "is_stress_widget", isWidgetStressPresent);
        }

        @Override
        public void sendSimChangeEventToApp() {
            Log.d(TAG, "sendSimChangeEventToApp()");
            if (mESimActivationListener == null) {
                Log.e(TAG, "mESimActivationListener is null.");
                return;
            }
            // 6129 carries no payload; the SIM change is signalled by the code alone.
            Message msg = Message.obtain(mESimActivationListener, 6129);
            msg.sendToTarget();
        }

        @Override
        public void onSpecialAppInstallStatus(Bundle bundle) throws RemoteException {
        }

        @Override
        public void onSHealthSupportInfo(Bundle bundle) throws RemoteException {
        }

        // This test variant fills the same 6101 Bundle as sendOperatorInfoToApp, minus
        // supported_Gear and operator_name.
        @Override
        public void sendOperatorInfoToAppForTest(GetOperatorInfoResponse getOpifResponse) {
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
            // es_address is added only when both ES and online support are reported and the list
            // holds more than one entry. A list of size 1 is left out; a list of size 2 is
            // included. Receivers must therefore treat a missing es_address as normal.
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
            Log.d(TAG, "sendOperatorInfoToApp()");

            if (mESimActivationListener == null) {
                Log.e(TAG, "mESimActivationListener is null.");
                return;
            }

            // The eSIM listener gets 6101 from both operator-info paths. Only this one adds
            // supported_Gear and operator_name.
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
            // Same es_address rule as the test variant: both flags must be set and the list must
            // have two or more entries, or the key is absent.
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
            Log.d(TAG, "sendStartSubscriptionToApp()");
            if (mESimActivationListener == null) {
                Log.e(TAG, "mESimActivationListener is null.");
                return;
            }
            // The subscription, service-status, eligibility and push-token responses all forward
            // result, result_code, methodType, url, headers and body. Each uses its own code.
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
            Log.d(TAG, "sendServiceStatusToApp()");

            if (mESimActivationListener == null) {
                Log.e(TAG, "mESimActivationListener is null.");
                return;
            }

            // Besides the common fields, this response adds check_service_data.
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
            Log.d(TAG, " sendUpdateForWidgetsMenu() value: " + isAnyWidgetContainerPresent);
            if (mWidgetVisibilityUpdateHandler != null) {
                // Message code 1 means a widget container is present and 0 means none. There is no
                // payload.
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
            Log.d(TAG, " sendRefreshPushTokenResponseToApp()");
            if (mESimActivationListener == null) {
                Log.e(TAG, "mESimActivationListener is null.");
                return;
            }
            // Besides the common fields, this response adds es_err_code.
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
            // This returns synchronously to the binder caller instead of posting to a Handler.
            return HostManagerUtils.getUsingModileNetworkStatus(HostManagerApplication.getAppContext());
        }

        @Override
        public void onCloudBNRInfo(final List<CloudBackupInfo> list, final CloudBackupInfo backupToRestore) {
            Handler handler = mRestoreHandler;
            Log.d(TAG, "onCloudBNRInfo mRestoreHandler : " + String.valueOf(mRestoreHandler));

            if (handler != null) {
                Message msg = Message.obtain(handler);
                msg.what = 4100;
                Bundle bundle = new Bundle();
                // putParcelableArrayList needs an ArrayList, hence the copy. The copy constructor
                // requires list to be non-null.
                bundle.putParcelableArrayList("list", new ArrayList<>(list));
                bundle.putParcelable("backupToRestore", backupToRestore);
                msg.setData(bundle);
                msg.sendToTarget();
            }
        }

        @Override
        public void onCloudBNRFinished(final int operation, final boolean isError, final int errorCode) {
            Log.d(TAG, "onCloudBNRFinished");
            Handler handler = mRestoreHandler;
            if (handler != null) {
                Message msg = Message.obtain(handler);
                // Only code 2 is sent. operation, isError and errorCode are logged nowhere and not
                // forwarded.
                msg.what = 2;
                msg.sendToTarget();
            }
        }

        @Override
        public void sendSOSContactsPrefToApp(List<String> sosContactsListName,
                                             List<String> sosContactsListNumber,
                                             List<String> sosContactsID) {
            Log.d(TAG, "sendSOSContactsPrefToApp" + sosContactsListName + " " + sosContactsListNumber);
            if (sosContactsListName == null || sosContactsListNumber == null || sosContactsID == null) {
                Log.d(TAG, "sosContactsList is null");
            } else {
                Log.d(TAG, "sosContactsList size is: " + sosContactsListName.size() + " , " + sosContactsListNumber.size());
            }
            final Bundle b = new Bundle();
            // The casts need each list to be an ArrayList at runtime. A null list passes the cast
            // and is stored as null.
            b.putStringArrayList("sosname", (ArrayList<String>) sosContactsListName);
            b.putStringArrayList("sosnumber", (ArrayList<String>) sosContactsListNumber);
            b.putStringArrayList("soscontactid", (ArrayList<String>) sosContactsID);

            Log.d(TAG, "mSOSContactsListListener = " + String.valueOf(mSOSContactsListListener));
            if (mSOSContactsListListener != null) {
                Log.d(TAG, "sending sosContactsList");
                // No code is set, so receivers see what == 0 with the three lists in the Bundle.
                Message msg = Message.obtain(mSOSContactsListListener);
                msg.setData(b);
                msg.sendToTarget();
            }

        }

        @Override
        public void onGearAppsForYouInfo(final boolean isRefresh) throws RemoteException {
            Log.d(TAG, " onGearAppsForYouInfo() refresh:" + isRefresh);
            if (syncGearAppsForYouInfoListener != null) {
                Log.d(TAG, " onGearAppsForYouInfo() listener PRESENT");
                // The refresh flag travels in obj as a Boolean under code 100.
                Message msg = syncGearAppsForYouInfoListener.obtainMessage(100, Boolean.valueOf(isRefresh));
                syncGearAppsForYouInfoListener.sendMessage(msg);
            } else {
                Log.d(TAG, " onGearAppsForYouInfo() listener NULL");
            }
        }

        @Override
        public void onGearAppsInstall(final String packageName) throws RemoteException {
            Log.d(TAG, " onGearAppsInstall() installedPackageName:" + packageName);
            if (syncAppSuggestion != null) {
                Log.d(TAG, " onGearAppsInstall() listener PRESENT");
                // The installed package name travels in obj under code 102.
                Message msg = syncAppSuggestion.obtainMessage(102, packageName);
                syncAppSuggestion.sendMessage(msg);
            } else {
                Log.d(TAG, " onGearAppsInstall() listener NULL");
            }
        }

        @Override
        public void onGearWatchFaceInfo(final boolean isRefresh)
                throws RemoteException {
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
            Log.d(TAG, " onAppSyncInfo() openwebStore:" + flag);
            if (syncAppsyncCompletedInfoListener != null) {
                Log.d(TAG, " onAppSyncInfo() listener PRESENT");
                // The flag travels in obj as a Boolean under code 101.
                Message msg = syncAppsyncCompletedInfoListener.obtainMessage(101, Boolean.valueOf(flag));
                syncAppsyncCompletedInfoListener.sendMessage(msg);
            } else {
                Log.d(TAG, " onAppSyncInfo() listener NULL");
            }
        }

        @Override
        public void onUpdateBadgeRecevied(int count, String responce) throws RemoteException {
            Log.d(TAG, "onUpdateBadgeRecevied : [Count:" + count + "]result:" + responce + "]");

            if (mUpdateBadgeHandler != null) {
                Message msg = Message.obtain();
                msg.what = 0;
                // Only the count is forwarded, autoboxed as an Integer. responce is only logged.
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

            Log.d(TAG, "onUpdateFOTABadgeCount : [badgeCount:" + count + "]");

            if (mUpdateFOTABadgeCountHandler != null) {
                Message msg = Message.obtain();
                msg.what = 0;
                // The count is autoboxed into obj under code 0.
                msg.obj = count;

                mUpdateFOTABadgeCountHandler.sendMessage(msg);
            }
        }
    };
}

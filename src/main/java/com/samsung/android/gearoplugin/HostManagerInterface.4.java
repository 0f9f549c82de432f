package com.samsung.android.gearoplugin;

import android.content.Intent;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.aidl.IHostManagerListener;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;

import java.io.IOException;

/**
 * Plugin-side client of the host manager service. mIUHostManager stays null until the base class
 * binds it, and most calls either skip, fall back or trigger init() in that state. Each Handler
 * field is a single slot, so setting one replaces the previous handler.
 */
public class HostManagerInterface extends BaseHostManagerInterface {
    private static final String TAG = HostManagerInterface.class.getSimpleName();

    private Handler mOperatorInfoDataHandler;
    private Handler mUninstallFontHandler;
    private Handler mUninstallHandler;
    private Handler mSettingListener;
    private Handler mRestoreHandler;
    private Handler mBatteryCardInfoListener;
    private Handler mBatteryUsageSetupListener;
    private Handler mRamUsageSetupListener;
    private Handler mRamCleanedListener;
    private Handler mSmartManagerSetupListener;
    private Handler mSmartManagerBatteryListener;
    private Handler mSmartManagerBatteryDetailListener;
    private Handler mSmartManagerInfoListener;
    private Handler mUninstallIMEHandler;
    private Handler mUninstallWappHandler;
    private Handler mLocationHandler;
    private Handler mConnectionsGroupListener;
    private Handler mControlRemotelyFMGSetupListener;
    private Handler mCMDeviceScanResultSetupListener;
    private Handler mCMScanFinishedSetupListener;
    private Handler mCMBondStateChangedSetupListener;
    private Handler mCMBondStateChangedSetupListener2;
    private Handler mSettingsSetupListener;
    private Handler mPairedDeviceSetupListener;
    private Handler mFindMyWearableSetupListener;
    private Handler mMainActivitySetupListener;
    private Handler mUpdateBadgeHandler;
    private Handler mClockSettingsMainListener;
    private Handler mADTCheckListener;
    private Handler mESimActivationListener;
    private Handler mUpdateFOTABadgeCountHandler;
    private Handler mUPSHandlerListener;
    private Handler mBackupRestoreListener;
    private Handler mRestoreListener;
    private Handler mUpsOnOffResponseListener;
    public clockUninstallResultReceiver mClockUninstallResultReceiver;
    public FontUninstallResultReceiver mFontUninstallResultReceiver;
    public TTSUninstallResultReceiver mTtsUninstallResultReceiver;
    public IMEUnistallResultReceiver imeUnistallResultReceiver;
    public wappsUninstallResultReceiver mWappsUninstallResultReceiver;
    /**
     * Replaces any earlier handler. Passing null clears the slot.
     */
    public void setOperatorInfoDataHandler(Handler callbackHandler) {
        Log.d(TAG, "setOperatorInfoDataHandler = " + callbackHandler);
        mOperatorInfoDataHandler = callbackHandler;
    }

    public void setSettingsSetupListener(Handler callbackHandler) {
        Log.d(TAG, "mSettingsSetupListener = " + callbackHandler);
        mSettingsSetupListener = callbackHandler;
    }



    /**
     * Clears the slot only if the caller's handler is the one stored. A screen removing itself
     * late cannot wipe out a handler that a newer screen has set since.
     */
    public void removeSmartManagerSetupListener(Handler callbackHandler) {
        Log.d(TAG, "removeSmartManagerBatteryCardListener = " + callbackHandler);
        if (mSmartManagerSetupListener == callbackHandler) {
            Log.d(TAG, "removeSmartManagerBatteryCardListener removing");
            mSmartManagerSetupListener = null;
        }
    }
 public void setSmartManagerCardInfoListener(Handler callbackHandler) {
        Log.d(TAG, "setSmartManagerCardInfoListener = " + callbackHandler);
        mSmartManagerInfoListener = callbackHandler;
    }

    /**
     * Same identity check as removeSmartManagerSetupListener: a different handler leaves the slot
     * unchanged.
     */
    public void removeSmartManagerCardInfoListener(Handler callbackHandler) {
        Log.d(TAG, "removeSmartManagerCardInfoListener = " + callbackHandler);
        if (mSmartManagerInfoListener == callbackHandler) {
            Log.d(TAG, "removeSmartManagerCardInfoListener removing");
            mSmartManagerInfoListener = null;
        }
    }
    public void setSmartManagerBatteryDetailListener(Handler callbackHandler) {
        Log.d(TAG, "setSmartManagerBatteryDetailListener = " + callbackHandler);
        mSmartManagerBatteryDetailListener = callbackHandler;
    }

    /**
     * Same identity check: only the handler that is currently stored is cleared.
     */
    public void removeSmartManagerBatteryDetailListener(Handler callbackHandler) {
        Log.d(TAG, "removeSmartManagerBatteryCardListener = " + callbackHandler);
        if (mSmartManagerBatteryDetailListener == callbackHandler) {
            Log.d(TAG, "removeSmartManagerBatteryCardListener removing");
            mSmartManagerBatteryDetailListener = null;
        }
    }

    public void setADTCheckListenerListener(Handler callbackHandler) {
        Log.d(TAG, "mADTCheckListener = " + callbackHandler);
        mADTCheckListener = callbackHandler;
    }


    public void setBatteryCardInfoListener(Handler callbackHandler) {
        Log.d(TAG, "setBatteryCardInfoListener = " + callbackHandler);
        mBatteryCardInfoListener = callbackHandler;
    }

    public void setBatteryUsageSetupListener(Handler callbackHandler) {
        Log.d(TAG, "setBatteryUsageSetupListener = " + callbackHandler);
        mBatteryUsageSetupListener = callbackHandler;
    }

    public void setSmartManagerBatteryListener(Handler callbackHandler) {
        Log.d(TAG, "setSmartManagerBatteryListener = " + callbackHandler);
        mSmartManagerBatteryListener = callbackHandler;
    }

    public void setRamUsageSetupListener(Handler callbackHandler) {
        Log.d(TAG, "setRamUsageSetupListener = " + callbackHandler);
        mRamUsageSetupListener = callbackHandler;
    }

    public void setRamCleanedListener(Handler callbackHandler) {
        Log.d(TAG, "setRamCleanedListener = " + callbackHandler);
        mRamCleanedListener = callbackHandler;
    }

    public void setSmartManagerSetupListener(Handler callbackHandler) {
        Log.d(TAG, "setSmartManagerSetupListener = " + callbackHandler);
        mSmartManagerSetupListener = callbackHandler;
    }
    public void setConnectionsGroupListener(Handler callbackHandler) {
        Log.d(TAG, "mConnectionsGroupListener = " + callbackHandler);
        mConnectionsGroupListener = callbackHandler;
    }

    public void setClockSettingsMainListener(Handler callbackHandler) {
        Log.d(TAG, "mClockSettingsMainListener = " + callbackHandler);
        mClockSettingsMainListener = callbackHandler;
    }

    public void setFindMyWearableSetupListener(Handler callbackHandler) {
        Log.d(TAG, "mFindMyWearableSetupListener = " + callbackHandler);
        mFindMyWearableSetupListener = callbackHandler;
    }

    public void setControlRemotelyFMGSetupListener(Handler callbackHandler) {
        Log.d(TAG, "mControlRemotelyFMGSetupListener = " + callbackHandler);
        mControlRemotelyFMGSetupListener = callbackHandler;
    }

    public void setCMDeviceScanResultSetupListener(Handler callbackHandler) {
        Log.d(TAG, "setCMDeviceScanResultSetupListener = " + callbackHandler);
        mCMDeviceScanResultSetupListener = callbackHandler;
    }

    public void setCMScanFinishedSetupListener(Handler callbackHandler) {
        Log.d(TAG, "setCMScanFinishedSetupListener = " + callbackHandler);
        mCMScanFinishedSetupListener = callbackHandler;
    }

    public void setCMBondStateChangedSetupListener(Handler callbackHandler) {
        Log.d(TAG, "setCMScanFinishedSetupListener = " + callbackHandler);
        mCMBondStateChangedSetupListener = callbackHandler;
    }

    public void setCMBondStateChangedSetupListener2(Handler callbackHandler) {
        Log.d(TAG, "setCMScanFinishedSetupListener2 = " + callbackHandler);
        mCMBondStateChangedSetupListener2 = callbackHandler;
    }
    public void setPairedDeviceSetupListener(Handler callbackHandler) {
        Log.d(TAG, "SCS::UI::setPairedDeviceSetupListener = " + callbackHandler);
        mPairedDeviceSetupListener = callbackHandler;
    }
    public void setMainActivitySetupListener(Handler callbackHandler) {
        Log.d(TAG, "mMainActivitySetupListener = " + callbackHandler);
        mMainActivitySetupListener = callbackHandler;
    }
    public void setESimActivationSetupListener(Handler callbackHandler) {
        Log.d(TAG, "mESimActivationListener = " + callbackHandler);
        mESimActivationListener = callbackHandler;
    }
    public void setUPSHandlerListener(Handler callbackHandler) {
        Log.d(TAG, "setUPSHandlerListener = " + callbackHandler);
        mUPSHandlerListener = callbackHandler;
    }

    /**
     * Stores into mBackupRestoreListener, whatever the log text says.
     */
    public void setBackupHandlerListener(Handler callbackHandler) {
        Log.d(TAG, "mBackupListener = " + callbackHandler);
        mBackupRestoreListener = callbackHandler;
    }

    public void setRestoreHandlerListener(Handler callbackHandler) {
        Log.d(TAG, "mRestoreListener = " + callbackHandler);
        mRestoreListener = callbackHandler;
    }

    public void setUpsModeOnOffResponseListener(Handler callbackHandler) {
        Log.d(TAG, "setUpsModeOnOffResponseListener = " + callbackHandler);
        mUpsOnOffResponseListener = callbackHandler;
    }

    public void setSettingHandler(Handler callbackHandler) {
        Log.d(TAG, "setSettingHandler = " + callbackHandler);
        mSettingListener = callbackHandler;
    }
    // Queues the message until the host manager service is bound, then binds it
    protected void connectHostManager(final String deviceID, final int messageID, final String data) {
        Log.d(TAG, "connectHostManager() starts it is for sending json message");
        // The callback captures deviceID, messageID and data, and resends them through
        // sendJSONDataFromApp once the base class reports the service as connected.
        BaseHostManagerInterface.OnConnectedCb onConnectedCb = new BaseHostManagerInterface.OnConnectedCb() {
            @Override
            public void onConnected() {
                Log.d(TAG, "onConnected()::mIUHostManager.sendJSONDataFromApp() - messageID : " + messageID);
                sendJSONDataFromApp(deviceID, messageID, data);
            }
        };
        // The callback is queued before init() is called, so it is already waiting when the
        // connection completes.
        addConnCallbackToQ(onConnectedCb, 0);
        init(HostManagerApplication.getAppContext());
    }

    public void initObserver() {
        // No-op until the service is bound.
        if(mIUHostManager != null){
            try {
                mIUHostManager.initObserver();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * When unbound, the message is handed to connectHostManager, which resends it after binding.
     * RemoteException is logged and the message is not retried.
     */
    public void sendJSONDataFromApp(String deviceID, int messageID, String data) {
        Log.d(TAG, "(App)HostManagerInterface.java::sendJSONDataFromApp() deviceID = " + deviceID + " messageID = " + messageID + " data = " + data);
        try {
            if(mIUHostManager != null) {
                mIUHostManager.sendJSONDataFromApp(deviceID, messageID, data);
            } else {
                Log.e(TAG,"mIUHostManager is null");
                connectHostManager(deviceID, messageID, data);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * Same as the three-argument overload, but passes actionMsgId to the service. When unbound,
     * the queued resend goes through the overload without an action id, so actionMsgId is not
     * carried on that path.
     */
    public void sendJSONDataFromApp(int actionMsgId, String deviceID, int messageID, String data) {
        Log.d(TAG, "sendJSONDataFromAppWithId (App)HostManagerInterface.java::sendJSONDataFromApp() deviceID = " + deviceID + " messageID = " + messageID + " data = " + data);
        try {
            if(mIUHostManager != null) {
                mIUHostManager.sendJSONDataFromAppWithId(actionMsgId, deviceID, messageID, data);
            } else {
                Log.e(TAG,"mIUHostManager is null");
                connectHostManager(deviceID, messageID, data);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs. No request reaches the service.
     */
    public void requestAppinfoAgain(String deviceID, int messageID) {
        Log.d(TAG, "(App)HostManagerInterface.java::requestAppinfoAgain() deviceID = " + deviceID + " messageID = " + messageID);
    }

    /**
     * When unbound, nothing is sent and nothing is queued. Unlike sendJSONDataFromApp, this path
     * does not bind the service.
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

    /**
     * Same as the install variant: dropped silently when the service is not bound.
     */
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
     * Callbacks for uninstall results, one interface per kind. Each kind has a single public
     * receiver field.
     */
    public interface FontUninstallResultReceiver {
        void onFontUninstallResultReceived(String deviceID, int result);
    }

    public interface IMEUnistallResultReceiver {
        void onIMEUninstallResultReceived(String deviceID, int result);
    }

    public interface TTSUninstallResultReceiver {
        void onTTSUninstallResultReceived(String deviceID, int result);
    }

    public interface clockUninstallResultReceiver {
        void onClockUninstallResultReceived(String deviceID, int result);
    }

    public interface wappsUninstallResultReceiver {
        void onWappsUninstallResultReceived(String deviceID, int result);
    }

    /**
     * Uses the current device from HostManagerUtils. With no device id, no restore is requested.
     * Instead SYSTEM_RESTORE_FAILED is broadcast, and only receivers holding the unified host
     * manager permission get it.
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
     * Registers mIHMListener under its hashCode string before starting the restore, so the
     * listener is in place when restore events begin. When the service is not bound, only binding
     * is started. The restore is not queued, so the caller has to ask again once connected.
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
     * When unbound, this only starts binding. The registration for deviceId is not retried
     * afterwards.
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
     * Same pattern as registerGearLogs: an unbound call triggers init() and the request itself is
     * dropped.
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
     * Does nothing when the service is not bound. The caller gets no failure signal.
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
     * Stores into mRestoreHandler, a separate slot from mRestoreListener, which
     * setRestoreHandlerListener sets.
     */
    public void setRestoreListener(Handler callbackHandler) {
        Log.d(TAG, "setRestoreListener = " + callbackHandler);
        mRestoreHandler = callbackHandler;
    }

    /**
     * Replaces any earlier font receiver and always returns true.
     */
    public boolean registerFontUninstallResultReceiver(FontUninstallResultReceiver receiver) {
        Log.d(TAG, "registerTtsUninstallResultReceiver() called");
        mFontUninstallResultReceiver = receiver;
        return true;
    }
    /**
     * Replaces any earlier IME receiver and always returns true.
     */
    public boolean registerIMEUninstallResultReceiver(IMEUnistallResultReceiver receiver) {
        Log.d(TAG, "registerTtsUninstallResultReceiver() called");
        imeUnistallResultReceiver = receiver;
        return true;
    }
    /**
     * Replaces any earlier TTS receiver and always returns true.
     */
    public boolean registerTtsUninstallResultReceiver(TTSUninstallResultReceiver receiver) {
        Log.d(TAG, "registerTtsUninstallResultReceiver() called");
        mTtsUninstallResultReceiver = receiver;
        return true;
    }

    /**
     * Only one clock receiver is held. A later registration overwrites the earlier one.
     */
    public boolean registerClockUninstallResultReceiver(clockUninstallResultReceiver receiver) {
        Log.d(TAG, "registerClockUninstallResultReceiver() called");
        mClockUninstallResultReceiver = receiver;
        return true;
    }

    /**
     * Clears the receiver whoever registered it. Always returns true.
     */
    public boolean unregisterClockUninstallResultReceiver() {
        Log.d(TAG, "unregisterClockUninstallResultReceiver() called");
        mClockUninstallResultReceiver = null;
        return true;
    }

    /**
     * Only one wapps receiver is held, and registering always returns true.
     */
    public boolean registerWappsUninstallResultReceiver(wappsUninstallResultReceiver receiver) {
        Log.d(TAG, "registerWappsUninstallResultReceiver() called");
        mWappsUninstallResultReceiver = receiver;
        return true;
    }

    /**
     * Clears the receiver unconditionally and returns true.
     */
    public boolean unregisterWappsUninstallResultReceiver() {
        Log.d(TAG, "unregisterWappsUninstallResultReceiver() called");
        mWappsUninstallResultReceiver = null;
        return true;
    }

    /**
     * The base class uses this listener for callbacks from the service.
     */
    @Override
    protected IHostManagerListener getHMListener() {
        Log.d(TAG, "iu::gearoplugin getHMListener = " + mIHMListener);
        return mIHMListener;
    }

    /**
     * Returns null when mContext is not set yet.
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

    public void setUninstallHandler(Handler mHandler) {
        Log.d(TAG, "setUninstallHandler = " + mHandler);
        mUninstallHandler = mHandler;
    }

    public void setUninstallWappHandler(Handler mHandler) {
        mUninstallWappHandler = mHandler;
    }

    public void setUninstallFontHandler(Handler mHandler) {
        mUninstallFontHandler = mHandler;
    }

    public void setUninstallIMEHandler(Handler mHandler) {
        mUninstallIMEHandler = mHandler;
    }

    /**
     * Returns the value lastRequestedConnType holds in the base class.
     */
    public int getLastRequestedConnectionType() {
        return lastRequestedConnType;
    }

    public void setUpdateBadgeHandler(Handler mHandler) {
        mUpdateBadgeHandler = mHandler;
    }
    public void setUpdateFOTABadgeCountHandler(Handler mHandler) {
        mUpdateFOTABadgeCountHandler = mHandler;
    }
    public void setLocationHandler(Handler mHandler) {
        mLocationHandler = mHandler;
    }

    /**
     * Calls the bound service directly. RemoteException and IOException reach the caller instead
     * of being caught here.
     */
    public String getWappListPackageName(String deviceID, String className) throws IOException, RemoteException {
        return mIUHostManager.getWappListPackageName(deviceID,className);
    }
    /**
     * When unbound, the permission is neither saved nor queued. Only a log line records it.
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
    /**
     * Unbound returns true, but a RemoteException returns false. Callers get different answers for
     * "not connected yet" and "call failed".
     */
    public boolean getIsRestoreEulaPassNeededDevice(String deviceId) {
        // Defaults to true while the service is not bound
        Log.d(TAG, "getIsRestoreEulaPassNeededDevice() deviceId:" + deviceId);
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
     * Dropped when the service is not bound. RemoteException is logged, not rethrown.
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
     * Returns an empty string when unbound or when the remote call fails. A caller cannot tell
     * these cases from a stored empty value.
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
     * Returns false when the remote call throws. A false result does not prove the stored value is
     * false.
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
     * Returns null when unbound or on any exception, so callers must null-check before using the
     * bytes.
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
     * Returns false when unbound and on any exception, not only RemoteException.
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
     * A null or empty address always gives false. When unbound, or when the remote call throws,
     * the answer comes from the stored state in HostManagerUtils.getConnectedByDeviceID, and only
     * the value 2 counts as connected.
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

}

/*
 * Implements the binder interface that client apps call. Most calls are forwarded to the
 * HostManager supplied through setHostManager, and events from the host side are fanned back out
 * to registered client callbacks. getInstance creates one instance lazily. Until setHostManager
 * runs, methods without a null check throw NullPointerException, while guarded ones return
 * defaults such as false, -1 or null. Two listener maps are keyed by package name: the main map is
 * sometimes filtered through getListenerByBTAddress, and the second map receives connect, status
 * and usage events. Wi-Fi Direct requests queue ConnectListener callbacks per address in a
 * lock-guarded static map until a success or failure result drains them, and the install helpers
 * share one stored request-id set in SharedPreferences.
 */
package com.samsung.android.hostmanager.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.Accessibility;
import com.samsung.android.hostmanager.aidl.AdvancedFeatures;
import com.samsung.android.hostmanager.aidl.AppInfoPromotion;
import com.samsung.android.hostmanager.aidl.AppsOrderSetup;
import com.samsung.android.hostmanager.aidl.BackupInfo;
import com.samsung.android.hostmanager.aidl.BatteryCardBatteryInformation;
import com.samsung.android.hostmanager.aidl.CheckEligibleOnlyResponse;
import com.samsung.android.hostmanager.aidl.CheckServiceStatusResponse;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.ConnectListener;
import com.samsung.android.hostmanager.aidl.ConnectionManagerDeviceInfo;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.DisplaySetting;
import com.samsung.android.hostmanager.aidl.FontsSetup;
import com.samsung.android.hostmanager.aidl.GetOperatorInfoResponse;
import com.samsung.android.hostmanager.aidl.HideAppsSetup;
import com.samsung.android.hostmanager.aidl.HistoryInfo;
import com.samsung.android.hostmanager.aidl.IAPPHostManagerListener;
import com.samsung.android.hostmanager.aidl.IHostManagerListener;
import com.samsung.android.hostmanager.aidl.IMESetup;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.MyWidgetsSetup;
import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.aidl.NotificationInfo;
import com.samsung.android.hostmanager.aidl.NotificationSettings;
import com.samsung.android.hostmanager.aidl.QuickSettingItem;
import com.samsung.android.hostmanager.aidl.RefreshPushTokenResponse;
import com.samsung.android.hostmanager.aidl.SetOperatorInfoResponse;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.aidl.SoundSetting;
import com.samsung.android.hostmanager.aidl.StartSubscriptionResponse;
import com.samsung.android.hostmanager.aidl.TTSSetup;
import com.samsung.android.hostmanager.aidl.WatchFacePromotion;
import com.samsung.android.hostmanager.aidl.WearableBatteryUsageInfo;
import com.samsung.android.hostmanager.aidl.WearableConnectInfo;
import com.samsung.android.hostmanager.aidl.WearableRamCleanedInfo;
import com.samsung.android.hostmanager.aidl.WearableRamUsageInfo;
import com.samsung.android.hostmanager.aidl.WearableSmartManagerInfo;
import com.samsung.android.hostmanager.aidl.WearableStatusInfo;
import com.samsung.android.hostmanager.aidl.WidgetOrderList;
import com.samsung.android.hostmanager.br.scloud.SCloudBNRManager;
import com.samsung.android.hostmanager.br.scloud.SCloudBNRManagerThroughGear;
import com.samsung.android.hostmanager.br.scloud.autobackup.AutoBackupTriggerService;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.callforward.CallForwardManager;
import com.samsung.android.hostmanager.eSimManager.HMeSIMManager;
import com.samsung.android.hostmanager.eSimManager.log.EsimLog;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsoncontroller.ConnectionExchangeJSONReceiver;
import com.samsung.android.hostmanager.manager.DeviceManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.notification.util.Utils;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.hostmanager.wallpaper.WallpaperManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class IUHostManager extends IUHostManagerInterface.Stub {
    private final static String TAG = IUHostManager.class.getSimpleName();
    private HostManager mHostManager;
    /**
     * Tag for package install, update and uninstall logs, kept apart from TAG so those lines can
     * be filtered on their own.
     */
    private final static String PM_TAG = "HMPackageManager";
    /**
     * Main client callbacks keyed by package name. A ConcurrentHashMap lets the many fan-out loops
     * iterate while binder threads register or remove entries, without
     * ConcurrentModificationException.
     */
    private ConcurrentHashMap<String, IHostManagerListener> mIHostManagerListener = new ConcurrentHashMap<>();
    /**
     * Second callback map, filled by registerEXAPPListener. It gets connect and disconnect events
     * plus the status, battery, RAM and manager-info broadcasts, after the main map has been
     * served.
     */
    private ConcurrentHashMap<String, IAPPHostManagerListener> mIEXAPPHostManagerListener= new ConcurrentHashMap<>();

    /**
     * Volatile so a thread that reads the field after another thread stored it sees a fully
     * constructed instance.
     */
    private volatile static  IUHostManager mIUHostManager = null;

    /**
     * Pending Wi-Fi Direct connect callbacks per Bluetooth address. Each list is filled by
     * connectWifiDirect and drained whole by sendConnectSuccessResult or sendConnectFailResult. It
     * is a plain HashMap, so every shown access is wrapped in mConnectListenerMapListLock.
     */
    private static HashMap<String, ArrayList<ConnectListener>> mConnectListenerMapList = new HashMap<>();
    private static Object mConnectListenerMapListLock = new Object();
    /**
     * Shared Wi-Fi P2P channel. forceConnectWifiDirect creates it on first use, and it is reset to
     * null when the framework reports the channel lost, so the next call builds a new one.
     */
    private static Channel sP2pChannel = null;

    /**
     * Creates the instance on the first call and returns that same object afterwards. The host
     * manager is attached separately through setHostManager, so a fresh instance cannot serve
     * delegating calls yet.
     */
    public static IUHostManager getInstance(){
        if(mIUHostManager == null)
            mIUHostManager = new IUHostManager();
        Log.d(TAG, "value mIUHostManager:  " + mIUHostManager);
        return mIUHostManager;
    }


    /**
     * Must run before the delegating methods are used, because many of them dereference
     * mHostManager without checking it.
     */
    public void setHostManager(HostManager hostmanager) {
        Log.d(TAG, "setHostManager() - hostmanager = " + hostmanager);
        mHostManager = hostmanager;
    }
    
    /**
     * True once setHostManager has stored a non-null manager. Callers can test this before making
     * calls that would otherwise throw or fall back to default answers.
     */
    public boolean isValid() {
        return mHostManager != null;
    }

    @Override
    public boolean syncWearableStatus(String deviceID) throws RemoteException {
        // No null check here: a call made before setHostManager throws NullPointerException back
        // to the binder caller.
        return mHostManager.startSyncWearableStatus(deviceID);
    }
    @Override
    public boolean backupWearable(String deviceID, String appPackage, int appVersion) throws RemoteException {
        boolean res = false;
        // Any exception from starting the backup is caught and printed, not only RemoteException,
        // so the caller simply receives false.
        try{
            Log.d(TAG, "backupWearable  " + appVersion);
            res = mHostManager.startBackupWearable(deviceID, appPackage, appVersion);
        }catch(Exception e){
            e.printStackTrace();
        }
        return res;
    }
    @Override
    public boolean restoreWearable(BackupInfo mBackupInfo, String deviceID, String appID, String appVersion) throws RemoteException {
        return mHostManager.startRestoreWearable(mBackupInfo, deviceID, appID, appVersion);
    }
    @Override
    public boolean isBackupAvailable(String deviceID) throws RemoteException {
        return mHostManager.isBackupAvailable(deviceID);
    }
    @Override
    public boolean removeBackupData(String deviceID, BackupInfo mBackupInfo) throws RemoteException {
        return mHostManager.startRemoveBackupData(deviceID, mBackupInfo);
    }
    @Override
    public boolean checkClockPackageExistInSetup(String deviceID, String clockPkgName) throws RemoteException {
    	Log.d(TAG, "checkClockPackgeExistInSetup :"+mHostManager.checkClockPackageExistInSetup(deviceID,clockPkgName));
    	return mHostManager.checkClockPackageExistInSetup(deviceID, clockPkgName);
    }

    /**
     * Install package on peer device file sent before
     * 
     * @param wUUID
     * @param file
     * @return execution result;
     */
    @Override
    public boolean installApp(String wUUID, String file, int fromApp) throws RemoteException {
        Log.d(PM_TAG, TAG + ": installApp() called");
        // Stays false when no host manager is attached; in that case the call only writes a log
        // line.
        boolean res = false;
        if (mHostManager != null) {
            // The caller's INSTALL_PACKAGES permission is checked before startInstallApp, so the
            // check runs ahead of any install work.
            mHostManager.enforceCallingPermission("android.permission.INSTALL_PACKAGES", null);
            mHostManager.enforceCallingPermission("android.permission.INSTALL_PACKAGES", null);
            res = mHostManager.startInstallApp(wUUID, file, fromApp);
        } else
            Log.d(PM_TAG, TAG + ": Host Manager instance null");
        return res;
    }

    @Override
    public void installTizenApp(String file, int fromApp) throws RemoteException {

        Log.d(PM_TAG, TAG + ": installTizenApp() called");
        if (mHostManager != null) {
            mHostManager.startInstallTizenApp(file, fromApp);
        } else
            Log.d(PM_TAG, TAG + ": Host Manager instance null");
    }

    /**
     * Uninstall a watch face from peer device
     * 
     * @return execution result;
     */
    @Override
    public boolean uninstallWatchFace(String deviceID, String packageName, String clockType)
            throws RemoteException {
        Log.d(PM_TAG, TAG + ": uninstallWatchFace() called");
        boolean res = false;
        if (mHostManager != null) {
            // DELETE_PACKAGES is enforced only when the CommonUtils device check passes. On other
            // devices the uninstall proceeds with no permission check at all.
            if(CommonUtils.isSamsungDevice()) {
                mHostManager.enforceCallingPermission("android.permission.DELETE_PACKAGES", null);
            } else {
                Log.d(TAG, "No need to enforce delete permission for non-samsung devices.");
            }
            res = mHostManager.startUninstallWatchFace(deviceID, packageName, clockType);
        } else
            Log.d(PM_TAG, TAG + ": Host Manager instance null");
        return res;
    }

    @Override
    public boolean uninstallApp(String wUUID, String package_name, int fromApp) throws RemoteException {
        Log.d(PM_TAG, TAG + ": uninstallApp() called");
        boolean res = false;
        if (mHostManager != null) {
            // Same conditional DELETE_PACKAGES check as uninstallWatchFace, applied before
            // startUninstallApp.
            if(CommonUtils.isSamsungDevice()) {
                mHostManager.enforceCallingPermission("android.permission.DELETE_PACKAGES", null);
            } else {
                Log.d(TAG, "No need to enforce delete permission for non-samsung devices.");
            }
            res = mHostManager.startUninstallApp(wUUID, package_name, fromApp);
        } else
            Log.d(PM_TAG, TAG + ": Host Manager instance null");
        return res;
    }

    /**
     * Reserved for further use
     */
    @Override
    public void requestTokenFromUI(String deviceID, boolean checkToken) throws RemoteException {
    }

    @Override
	public void requestWearableToken(String deviceID) throws RemoteException {
    }

    @Override
	public void reserved07() throws RemoteException {
	}

     /**
     * Update package on peer device
     * 
     * @return execution result;
     */
    @Override
    public boolean updateApp(int mobileReferrersID, int fromApp)
            throws RemoteException {
        Log.d(PM_TAG, TAG + ": updateApp() called");
        boolean res = false;
        if (mHostManager != null) {
            // Update requests require the caller to hold INSTALL_PACKAGES, checked before the
            // update starts. Without a host manager the result stays false.
            mHostManager.enforceCallingPermission("android.permission.INSTALL_PACKAGES", null);
            res = mHostManager.startUpdateApp(mobileReferrersID,fromApp);
        } else
            Log.d(PM_TAG, TAG + ": Host Manager instance null");

        return res;
    }

    /**
     * Reinstall package on peer device (not supported)
     * 
     * @return always false;
     */
    @Override
    public boolean reinstallApp(int mobileReferrersID, String package_name)
            throws RemoteException {

        return false;
    }

    /**
     * Reserved for further use
     */
    @Override
    public void reservedBnR02() throws RemoteException {

    }

	/**
	 * Set autoSwitchOffOn
	 *
	 * @param value
	 */
	@Override
	public void setAutoSwitchOffOn(String btAddress, boolean value) {
		// Does nothing when no host manager is attached; no log line and no error is produced.
		if (mHostManager != null) {
			mHostManager.setAutoSwitchOffOn(btAddress, value);
		}
	}
	@Override
	public int turnOffACMode( String btAddress, boolean value ) throws RemoteException {
		com.samsung.android.hostmanager.log.Log.d(TAG,"CM::turnOffACMode deviceID = " + btAddress + ", value = " + value );
		// This wrapper's result codes: -2 for a null address, checked before the manager; -3 when
		// no host manager is attached; otherwise whatever turnOffACMode returns. For example, a
		// null btAddress gives -2 even when no manager is attached.
		int result = -1;

		if (btAddress == null)
			result =  -2;
		else {
			if (mHostManager != null){
				result = mHostManager.turnOffACMode(btAddress, value );
			}else if (mHostManager == null){
				result = -3;//NO HM
			}
			Log.d(TAG, "CM::turnOffACMode resut = " + result);
		}
		return result;
	}

	@Override
	public int manageConnectionInfo(String btAddress, int connType) throws RemoteException {
		com.samsung.android.hostmanager.log.Log.d(TAG,"CM::manageConnectionInfo deviceID = " + btAddress + ", connType = " + connType );
		// Uses the same code scheme as turnOffACMode: -2 for a null address, -3 with no host
		// manager, else the manager's result. connectWifiDirect and disconnectWifiDirect treat
		// only a result of 0 as success.
		int result = -1;

		if (btAddress == null)
			result =  -2;
		else {
			if (mHostManager != null){
				result = mHostManager.startManageConnectionInfo(btAddress, connType);
			}else if (mHostManager == null){
				result = -3;//NO HM
			}
			Log.d(TAG, "CM::manageConnectionInfo resut = " + result);
		}
		return result;
	}

	@Override
    public void reserved08() throws RemoteException {

    }

    @Override
    public boolean manageSetupInfo(int command, String deviceID) throws RemoteException {
        return mHostManager.startManageSetupInfo(command, deviceID);
    }

    /**
     * Register listener for update UI notification
     */
    @Override
    public boolean registerListener(String packageName, IHostManagerListener listener) throws RemoteException {
    	Log.d(TAG,"Listener::IU:: HostManager listener(add) = " + packageName);
    	// A null package name is refused because it is the map key, and ConcurrentHashMap rejects
    	// null keys. A null listener is not checked, and ConcurrentHashMap.put throws
    	// NullPointerException for a null value.
    	if(packageName == null){
    		return false;
    	} else {
	    	Log.d(TAG,"Listener::IU:: ======================= registerListener =====================");
			// Dumps the current registrations to the log before the change; the map itself is
			// untouched here.
			for (Entry<String, IHostManagerListener> printListener : mIHostManagerListener.entrySet()){
				Log.d(TAG,"Listener::IU:: HostManager listener.getKey() = " + printListener.getKey());
				Log.d(TAG,"Listener::IU:: HostManager listener.getValue() = " + printListener.getValue());
			}
    		Log.d(TAG,"Listener::IU:: ==============================================================");
	        // put replaces any callback already stored under this package name, so each package
	        // holds at most one callback.
	        mIHostManagerListener.put(packageName,listener);
	        Log.d(TAG,"Listener::IU:: Size of ArrayList: "+mIHostManagerListener.size());
	        return true;
    	}
    }

    /**
     * Unregister listener
     */
    @Override
    public boolean unRegisterListener(String packageName) throws RemoteException {
        Log.d(TAG,"Listener::IU:: HostManager listener(remove) = " + packageName);
        // An empty map returns false at once. Otherwise the result tells whether a callback was
        // registered under the name. With a non-empty map, a null packageName makes
        // ConcurrentHashMap.remove throw NullPointerException.
        if (mIHostManagerListener != null && mIHostManagerListener.size() > 0) {
            Log.d(TAG,"Listener::IU:: ======================= unRegisterListener =====================");
            for (Entry<String, IHostManagerListener> printListener : mIHostManagerListener.entrySet()) {
                Log.d(TAG, "Listener::IU:: HostManager listener.getKey() = " + printListener.getKey());
                Log.d(TAG, "Listener::IU:: HostManager listener.getValue() = " + printListener.getValue());
            }
            Log.d(TAG,"Listener::IU:: ==============================================================");
            IHostManagerListener listener = mIHostManagerListener.remove(packageName);
            Log.d(TAG, "IU:: Size of ArrayList: " + mIHostManagerListener.size());
            return listener != null;
        } else
            return false;
    }

    /**
     * Chooses the callbacks that should receive an event for a device. A null address returns the
     * live map itself, so callers iterate the real registrations. Any other address returns a
     * filtered copy. The address is used only for this null test, never to match entries.
     */
    public ConcurrentHashMap<String, IHostManagerListener> getListenerByBTAddress(String btAddress) {
        ConcurrentHashMap<String, IHostManagerListener> copyListener;
        Log.d(TAG, "Listener::IU:: getListenerByBTAddress() btAddress = " + btAddress);

        if(btAddress == null) {
            copyListener = mIHostManagerListener;
        } else {
            copyListener = new ConcurrentHashMap<>();
            copyListener.putAll(mIHostManagerListener);

            String packageName = HMApplication.getAppContext().getPackageName();
            Log.d(TAG, "Listener::IU:: getListenerByBTAddress() packageName = " + packageName);
            // Drop listeners registered by other packages
            for (Entry<String, IHostManagerListener> listener : copyListener.entrySet()) {
                // Keys containing a dot are treated as package names and kept only if they equal
                // this app's package or the one getTuhmPackageName reports; dotless keys always
                // survive. For example, keys "com.x.y", "plugin" and this app's package leave
                // "plugin" and this app's package.
                if (listener.getKey().contains(".")
                        && !listener.getKey().equals(packageName)
                        && !listener.getKey().equals(HMApplication.getTuhmPackageName())) {
                    Log.d(TAG, "Listener::IU:: getListenerByBTAddress() removed listener packageName = " + packageName);
                    // Removing from the copy while iterating it is allowed because
                    // ConcurrentHashMap iterators are weakly consistent. The registration map is
                    // not changed.
                    copyListener.remove(listener.getKey());
                }
            }

        }

        return copyListener;
    }

    @Override
    public ArrayList<DeviceInfo> getAllWearableStatus(){
        Log.i(TAG, "IU::ST::getAllWearableStatus()");
        ArrayList<DeviceInfo> arrList = null;
        if(mHostManager != null) {
            arrList = mHostManager.startGetAllWearableStatus();  
        } else {
            Log.d(TAG, "IU::ST::getAllWearableStatus : mHostManager is null");
        }
        return arrList;
    }
    @Override
    public DeviceInfo getWearableStatus(String deviceID){
        Log.i(TAG, "IU::ST::getWearableStatus()::deviceID="+deviceID);
        DeviceInfo arrList = null;
        if(mHostManager != null) {
            arrList = mHostManager.startGetWearableStatus(deviceID);  
        } else {
            Log.d(TAG, "IU::ST::getWearableStatus : mHostManager is null");
        }
        return arrList;
    }

    @Override
    public DeviceInfo getHostStatus(){
        Log.i(TAG, "IU::ST::getHostStatus()");
        DeviceInfo arrList = null;
        if(mHostManager != null) {
            arrList = mHostManager.startGetHostStatus();
        } else {
            Log.d(TAG, "IU::ST::getHostStatus : mHostManager is null");
        }
        return arrList;
    }

    @Override
    public List<HistoryInfo> requestDBQuery(String deviceID, int type)
            throws RemoteException {

        return mHostManager.requestDBQuery(deviceID, type);
    }
    
    @Override
    public List<BackupInfo> getBackupList(String deviceID) throws RemoteException {
        return mHostManager.getBackupList(deviceID);
    }

    @Override
    public SettingsSetup getSettingsSetup(String deviceID) throws RemoteException {
        return mHostManager.startGetSettingsSetup(deviceID);
    }
    
    /**
     * Package-private. Tells every registered callback, with no address filter, which local
     * transfer id belongs to a destination path. A RemoteException from one callback is logged and
     * the loop goes on to the next.
     */
    void setFileTransferId(String destPath, int wftLocalOpId) {
        if (mIHostManagerListener != null) {
            for (Entry<String, IHostManagerListener> listener : mIHostManagerListener.entrySet()){
                try {
                    Log.d(TAG,"IU: setFileTransferId Listener: " + listener);
                    listener.getValue().setFileTransferId(destPath, wftLocalOpId);
                } catch (RemoteException e) {
                    Log.d(TAG, "Remote Exception at setFileTransferId()");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fans the completed transfer id out to every callback. A failing callback does not stop the
     * others from being told.
     */
    public void handleFileTransferComplete(int wftLocalOpId) {
        if (mIHostManagerListener != null) {
            for (Entry<String, IHostManagerListener> listener : mIHostManagerListener.entrySet()){
                try {
                    Log.d(TAG,"IU: handleFileTransferComplete Listener: " + listener);
                    listener.getValue().handleFileTransferComplete(wftLocalOpId);
                } catch (RemoteException e) {
                    Log.d(TAG, "Remote Exception at handleFileTransferComplete()");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The install-progress fan-outs here and below share one pattern: every registered callback is
     * called with no address filter, and each RemoteException is logged and skipped.
     */
    public void createInstallStateObject(String hPackageName, String hPkgFullPath) {
        Log.d(TAG, "createInstallStateObject(packageName, apkFilePath) called");
        if (mIHostManagerListener != null) {
            for (Entry<String, IHostManagerListener> listener : mIHostManagerListener.entrySet()) {
                try {
                    Log.d(TAG, "IU: createInstallStateObject Listener: " + listener);
                    listener.getValue().createInstallStateObject(hPackageName, hPkgFullPath);
                } catch (RemoteException e) {
                    Log.d(TAG, "Remote Exception at createInstallStateobject()");
                    e.printStackTrace();
                }
            }
        } else {
            Log.d(TAG, "mIHostManagerListener is null");
        }
    }

    public void packageInstalled(String hPackageName, int returnCode) {
        Log.d(TAG, "packageInstalled(" + hPackageName + "," + returnCode + ")called");
        if (mIHostManagerListener != null) {
            for (Entry<String, IHostManagerListener> listener : mIHostManagerListener.entrySet()) {
                try {
                    Log.d(TAG, "IU: packageInstalled Listener: " + listener);
                    listener.getValue().packageInstalled(hPackageName, returnCode);
                } catch (RemoteException e) {
                    Log.d(TAG, "Remote Exception at packageInstalled()");
                    e.printStackTrace();
                }
            }
        } else {
            Log.d(TAG, "mIHostManagerListener is null");
        }
    }

    @Override
    public void onSystemBackupRequest(String deviceID,int mode){
        Log.d(TAG, "onSystemBackupRequest: mode=" + mode);
    	// When no host manager is attached, the request is dropped with only the first log line.
    	if(mHostManager != null) {
            Log.d(TAG, "onSystemBackupRequest1, mode=" + mode);
            mHostManager.onSystemBackupRequest(deviceID, mode);
    	}
    }

    @Override
	public void cancelFileonSending(int wftlocalOpId, String hPackageName)
			throws RemoteException {
        Log.d(TAG, "cancelFileonSending(transferID, hPackageName) called");
        if (mHostManager != null) {
			mHostManager.cancelFileonSending(wftlocalOpId, hPackageName);
		} else {
            Log.d(TAG, "mHostManager is null, can't call cancelFileonSending()");
        }
	}

    public void setInstallingState(String hPackageName, int hType) {
        Log.d(TAG, "setInstallingState(packageName, state) called");
        if (mIHostManagerListener != null) {
            for (Entry<String, IHostManagerListener> listener : mIHostManagerListener.entrySet()) {
                try {
                    Log.d(TAG, "IU: setInstallingState Listener: " + listener);
                    listener.getValue().setInstallingState(hPackageName, hType);
                } catch (RemoteException e) {
                    Log.d(TAG, "Remote Exception at setInstallingState()");
                    e.printStackTrace();
                }
            }
        } else {
            Log.d(TAG, "mIHostManagerListener is null");
        }
    }

    public void setConnectedState(int state) {
        Log.d(TAG, "setConnecedState(connectedState) called");
        if (mIHostManagerListener != null) {
            for (Entry<String, IHostManagerListener> listener : mIHostManagerListener.entrySet()) {
                try {
                    Log.d(TAG, "IU: setConnectedState Listener: " + listener);
                    listener.getValue().setConnectedState(state);
                } catch (RemoteException e) {
                    Log.d(TAG, "Remote Exception at setConnectedState()");
                    e.printStackTrace();
                }
            }
        } else {
            Log.d(TAG, "mIHostManagerListener is null");
        }
    }
    @Override
    public ArrayList<ClocksSetup> getClocksSetup(String deviceID)
            throws RemoteException {
        return mHostManager.startGetClockSetup(deviceID);
    }
    
    @Override
    public ArrayList<ClocksOrderSetup> getClocksOrderSetup(String deviceID)
            throws RemoteException {
        return mHostManager.startGetClockOrderSetup(deviceID);
    }
    
    @Override
    public void setSettingsSetup(String deviceID, String attr, 
                String value) throws RemoteException {
        mHostManager.startSetSettingsSetup(deviceID, attr, value);
    }

    @Override
    public ArrayList<MyWidgetsSetup> getMyWidgetsSetup(String deviceID)
            throws RemoteException {
        if (mHostManager == null)
            Log.e(TAG, "(HM)HostManagerInterface.java::getMyWidgetsSetup() mHostManager is NULL");
        // With no host manager this returns an empty list instead of null, so callers can iterate
        // the result directly; the getters just below behave the same way.
        return mHostManager == null ? new ArrayList<>() : mHostManager.getMyWidgetsSetup(deviceID);
    }

    @Override
    public ArrayList<WidgetOrderList> getMyWidgetOrder(String deviceID)
            throws RemoteException {
        if (mHostManager == null)
            Log.e(TAG, "(HM)HostManagerInterface.java::getMyWidgetOrder() mHostManager is NULL");
        return mHostManager == null ? new ArrayList<>() : mHostManager.getMyWidgetOrder(deviceID);
    }
    
    @Override
    public ArrayList<MyAppsSetup> getMyAppsSetup(String deviceID)
            throws RemoteException {
        if (mHostManager == null)
            Log.e(TAG, "(HM)HostManagerInterface.java::getMyAppsSetup() mHostManager is NULL");
        return mHostManager == null ? new ArrayList<>() : mHostManager.startGetMyAppsSetup(deviceID);
    }

	public void reserved01() {
    }

    @Override
	public void reserved13() throws RemoteException {
    }

    @Override
    public ArrayList<AppsOrderSetup> getAppsOrderSetup(String deviceID)
            throws RemoteException {
        return mHostManager.startGetAppsOrderSetup(deviceID);
    }
    @Override
    public void reserved06() throws RemoteException {
    }

    @Override
    public void setClocksSetup(String mDeviceID, 
                List<ClocksSetup> mClocksList, String idleClockPkgName)
            throws RemoteException {
    	Log.d(TAG, "(HM)HostManagerInterface.java::setClocksSetup()");
    	// The AIDL stub unmarshals list arguments into ArrayList, so this cast holds for binder
    	// calls. An in-process caller passing another List type would get ClassCastException.
    	mHostManager.startSetClocksSetup(mDeviceID,(ArrayList<ClocksSetup>) mClocksList, idleClockPkgName);
    }
    
    @Override
    public void setMyAppsSetup(String deviceID, List<MyAppsSetup> mAppsList)
            throws RemoteException {
    	Log.d(TAG, "(HM)HostManagerInterface.java::setMyAppsSetup()");
    	// Relies on the same stub-built ArrayList as setClocksSetup.
    	mHostManager.startSetMyAppsSetup(deviceID, (ArrayList<MyAppsSetup>) mAppsList);
    }

    @Override
	public void reserved02() throws RemoteException {
    }

    @Override
	public void reserved14() throws RemoteException {
    }
    
    /**
     * Delivers a request id to the callbacks picked by getListenerByBTAddress. A non-null deviceId
     * therefore limits delivery to this package, the package getTuhmPackageName reports, and
     * dotless keys.
     */
    public void sendWearableRequestToApp(String deviceId, int messageID){
    	com.samsung.android.hostmanager.log.Log.d(TAG, "IU:: sendWearableRequestToApp() deviceId = " + deviceId + ", messageID = " + messageID);
    	ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(deviceId);
        Log.d(TAG, "IU:: localListener = " + localListener);
    	if(localListener == null) return;
        for (Entry<String, IHostManagerListener> listener : localListener.entrySet()){
        	if (listener != null) {
            	try {
            		Log.d(TAG,"IU: sendWearableRequestToApp Listener: " + listener);
            		// DeadObjectException is a RemoteException subclass caught first, so a
            		// callback whose process has died is skipped like any other failure and the
            		// loop continues.
            		listener.getValue().sendWearableRequestToApp(deviceId, messageID);
            	} catch (DeadObjectException e) {
            		e.printStackTrace();
            	} catch (RemoteException e) {
            		e.printStackTrace();
            	}
        	} else {
        		Log.d(TAG, "IU: sendWearableRequestToApp Listener is null");
        	}
    	}
    }

    
    /**
     * Same filtered delivery as sendWearableRequestToApp, with an extra integer. A dead callback
     * process is logged without a stack trace.
     */
    public void sendWearableRequestToAppWithIntData(String deviceId, int messageID, int returnCode){
    	Log.d(TAG, "sendWearableRequestToAppWithIntData() deviceId = " + deviceId +
    			", messageID = " + messageID + ", data = " + returnCode);
    	ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(deviceId);
        Log.d(TAG, "sendWearableRequestToAppWithIntData() localListener = " + localListener);
        if(localListener != null) {
            for (Entry<String, IHostManagerListener> listener : localListener.entrySet()){
            	if (listener != null) {
            		try {
            			Log.d(TAG, "IU: sendWearableRequestToAppWithIntData Listener: " + listener);
            			Log.d(TAG, " returnCode = " + returnCode);
            			listener.getValue().sendWearableRequestToAppWithIntData(deviceId, messageID, returnCode);
            		} catch (DeadObjectException e){
            			Log.d(TAG, "DeadObjectException at sendWearableRequestToAppWithIntData()");
            		} catch (RemoteException e) {
            			Log.d(TAG, "Remote Exception at sendWearableRequestToAppWithIntData()");
            			e.printStackTrace();
            	}
            	} else {
            		Log.d(TAG, "IU: sendWearableRequestToAppWithIntData Listener is null");
            	}
            }
        }
    }

    /**
     * Asks every callback in turn and keeps the last answer that came back without
     * RemoteException. ConcurrentHashMap iteration order is unspecified, so with several callbacks
     * which answer wins is not fixed. With no callbacks, or all of them failing, -5 is returned.
     */
    public int getUsingModileNetworkStatus(){
        int result = -5;
        if (mIHostManagerListener != null) {
            for (Entry<String, IHostManagerListener> listener : mIHostManagerListener.entrySet()){
                try {
                    result = listener.getValue().getUsingModileNetworkStatus();
                    Log.d(TAG,"IU: getUsingModileNetworkStatus result: " + result);
                } catch (RemoteException e) {
                    Log.d(TAG, "Remote Exception at getUsingModileNetworkStatus()");
                    e.printStackTrace();
                }
            }
        } else {
            Log.d(TAG, "mIHostManagerListener is null");
        }

        return result;
    }

    /**
     * Filtered like sendWearableRequestToApp, but carries a string payload instead of an integer.
     */
    public void sendWearableRequestToAppWithStringData(String deviceId, int messageID, String returnMsg){
        Log.d(TAG, "sendWearableRequestToAppWithStringData() deviceId = " + deviceId +
                ", messageID = " + messageID + ", data = " + returnMsg);
        ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(deviceId);
        Log.d(TAG, "sendWearableRequestToAppWithStringData() localListener = " + localListener);
        if(localListener != null) {
            for (Entry<String, IHostManagerListener> listener : localListener.entrySet()){
                if (listener != null) {
                    try {
                        Log.d(TAG, "IU: sendWearableRequestToAppWithStringData Listener: " + listener);
                        Log.d(TAG, " returnCode = " + returnMsg);
                        listener.getValue().sendWearableRequestToAppWithStringData(deviceId, messageID, returnMsg);
                    } catch (RemoteException e) {
                        Log.d(TAG, "Remote Exception at setClockChangedInWatch()");
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "IU: sendWearableRequestToAppWithStringData Listener is null");
                }
            }
        }
    }
    
    
    /**
     * Scan results go to every registered callback with no address filter, because the found
     * device is not yet tied to a listener.
     */
    public void sendCMDeviceScanResultToApp(String deviceName, String btMac, String pairedState, String extra){
    	Log.d(TAG, "sendCMDeviceScanResultToApp() deviceName = " + deviceName
                + " btMac = " + btMac + " pairedState = " + pairedState+ " extra = " + extra);
    	Log.d(TAG, "sendWearableRequestToApp() mIHostManagerListener = " + mIHostManagerListener);
        if(mIHostManagerListener != null) {
            for (Entry<String, IHostManagerListener> listener : mIHostManagerListener.entrySet()){
            	try {
            		Log.d(TAG,"IU: sendCMDeviceScanResultToApp Listener: " + listener);
            		listener.getValue().sendCMDeviceScanResultToApp(deviceName, btMac, pairedState,  extra);
            		
            	} catch (RemoteException e) {
            		Log.d(TAG, "Remote Exception at sendCMDeviceScanResultToApp()");
            		e.printStackTrace();
            	}
            }
        }
    }    

    /**
     * Package-private. Forwards its four values through the same sendCMDeviceScanResultToApp
     * callback that scan results use, to every callback with no filter.
     */
    void sendWearableLocationResultToApp(String deviceName, String btMac, String pairedState, String extra){
    	Log.d(TAG, "sendCMDeviceScanResultToApp() deviceName = " + deviceName
                + " btMac = " + btMac + " pairedState = " + pairedState+ " extra = " + extra);
    	Log.d(TAG, "sendWearableRequestToApp() mIHostManagerListener = " + mIHostManagerListener);
        if(mIHostManagerListener != null) {
            for (Entry<String, IHostManagerListener> listener : mIHostManagerListener.entrySet()){
            	try {
            		Log.d(TAG,"IU: sendCMDeviceScanResultToApp Listener: " + listener);
            		listener.getValue().sendCMDeviceScanResultToApp(deviceName, btMac, pairedState,  extra);
            		
            	} catch (RemoteException e) {
            		Log.d(TAG, "Remote Exception at sendCMDeviceScanResultToApp()");
            		e.printStackTrace();
            	}
            }
        }
    }    

	/**
	 * Reports a bond-state change in order: first to the filtered callbacks, then as a
	 * permission-protected broadcast, and last to the second listener map.
	 */
	public void sendCMBondStateChangedToApp(String BTAddress, int type, int state) {
		Log.d(TAG,"CMListener::sendCMBondStateChangedToApp() BTAddress = " + BTAddress + "type = " +type+" state = "+state);
		ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(BTAddress);

		// For type 6 with state 1, HMeSIMManager's app mediator listener is unregistered before
		// any callback hears about the change.
		if (6 == type && 1 == state) {
			Log.d(TAG,"Request to cancel bypass mode");
			HMeSIMManager.getInstance().unregisterListenerAppGearMediator();
		}

		Log.d(TAG,"sendCMBondStateChangedToApp() localListener = " + localListener);
		if (localListener != null) {
			Log.d(TAG, "IU: mIHostManagerListener size is " + localListener.size());
			for (Entry<String, IHostManagerListener> listener : localListener.entrySet()) {
				if (listener == null){
					Log.d(TAG, "IU: sendCMBondStateChangedToApp Listener is null");
					continue;
				}
				try {
					Log.d(TAG, "IU: sendCMBondStateChangedToApp Listener: " + listener);
					// DeadObjectException is caught ahead of RemoteException. Both are logged
					// without a stack trace and the loop moves on.
					listener.getValue().sendCMBondStateChangedToApp(BTAddress, type, state);

				}catch(DeadObjectException e){
					Log.d(TAG,"DeadObjectException at sendCMBondStateChangedToApp()");
				}catch (RemoteException e) {
					Log.d(TAG,"RemoteException at sendCMBondStateChangedToApp()");
				}

			}
		}

        // The broadcast is sent whether or not any callback exists. BroadcastHelper is given the
        // permission string, so only receivers holding that permission get it.
        Intent cmState = new Intent();
        cmState.setAction("com.samsung.android.watchmanager.ACTION_HM_CM_BONDSTATE_CHANGE");
        cmState.putExtra("btAddress", BTAddress);
        cmState.putExtra("serviceType", type);
        cmState.putExtra("state", state);
        Log.d(TAG, "IU: intent " + cmState);
        String permission = "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER";
        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), cmState, permission);


		// Runs last, after the broadcast. It forwards only some type and state pairs to the second
		// map.
		sendCMBondStateChangedToEXApp(BTAddress, type, state);
	}

	/**
	 * Package-private. Passes a message type and six generic arguments to the filtered callbacks
	 * unchanged.
	 */
	void sendConnectionMessageToApp(String MessageType,String BTAddress, int arg1, int arg2, int arg3, String arg4, String arg5, String arg6){
    	Log.d(TAG,"CMListener::sendConnectionMessageToApp() MessageType = " + MessageType + "BTAddress = " + BTAddress);
    	ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(BTAddress);
    	Log.d(TAG,"sendCMMessageToApp() mIHostManagerListener = " + localListener);
        if(localListener != null) {
        	Log.d(TAG, "IU: mIHostManagerListener size is " + localListener.size());
            for (Entry<String, IHostManagerListener> listener : localListener.entrySet()){
            	if (listener == null){
            		Log.d(TAG, "IU: sendCMMessageToApp Listener is null");
                    continue;
                }
                try {
                	Log.d(TAG,"IU: sendCMMessageToApp Listener: " + listener);
                    listener.getValue().sendConnectionMessageToApp(MessageType, BTAddress, arg1, arg2, arg3, arg4, arg5, arg6);

                }catch(DeadObjectException e){
                	Log.d(TAG,"DeadObjectException at sendCMMessageToApp()");
                }catch (RemoteException e) {
                	Log.d(TAG,"RemoteException at sendCMMessageToApp()");
                }

            }
        }
    }
    
    /**
     * Scan completion goes to every callback with no address filter, like the scan results
     * themselves.
     */
    public void sendCMScanFinishedToApp(String extra){
    	Log.d(TAG, "sendCMScanFinishedToApp() extra = " + extra);
        Log.d(TAG, "sendCMScanFinishedToApp() mIHostManagerListener = " + mIHostManagerListener);
        if(mIHostManagerListener != null) {
            for (Entry<String, IHostManagerListener> listener : mIHostManagerListener.entrySet()){
            	try {
            		Log.d(TAG,"IU: sendCMScanFinishedToApp Listener: " + listener);
            		listener.getValue().sendCMScanFinishedToApp(extra);
            		
            	} catch (RemoteException e) {
            		Log.d(TAG, "Remote Exception at sendCMScanFinishedToApp()");
            		e.printStackTrace();
            	}
            }
        }
    }


    
	public void requestAppinfoAgain(String deviceId, int cmd) {
		Log.d(TAG, "(HM)IUHostManager.java::sendJSONDataFromApp() deviceID = "
				+ deviceId + " messageID = " + cmd);
		if (mHostManager == null) Log.d(TAG, "requestAppinfoAgain : mHostManager is null");
	}
    
    @Override
    public void sendJSONDataFromApp(String deviceID, int messageID, String data) {
    	Log.d(TAG, "(HM)IUHostManager.java::sendJSONDataFromApp() deviceID = "+deviceID+" messageID = "+messageID+" data = "+data);
    	if(mHostManager != null) {
    		// Without a host manager the data is dropped, leaving only a log line.
    		mHostManager.sendJSONDataFromApp(deviceID, messageID, data);
    	} else {
    		Log.d(TAG, "sendJSONDataFromApp : mHostManager is null");
    	}
    }

    @Override
    public void sendJSONDataFromAppWithId(int sub_id, String deviceID, int messageID, String data) {
        Log.d(TAG, "sendJSONDataFromAppWithId  (HM)IUHostManager.java::sendJSONDataFromApp() deviceID = " + deviceID + " messageID = " + messageID + " data = " + data);
        // The host manager is checked only for presence. The data itself goes to the
        // through-device backup manager singleton, not to the host manager.
        if (mHostManager != null) {
                SCloudBNRManagerThroughGear.getInstance().sendJSONDataFromAppWithId(sub_id,deviceID, messageID, data);
        } else {
            Log.d(TAG, "sendJSONDataFromApp : mHostManager is null");
        }
    }

    @Override
    public int getCurrentBNRStatus(){
        // -1 means no host manager is attached; otherwise this is the through-device backup
        // manager's current status.
        int currentStatus = -1;
        Log.d(TAG, "getCurrentBNRStatus ");
        if (mHostManager != null) {
            currentStatus = SCloudBNRManagerThroughGear.getInstance().getCurrentStatus();
        } else {
            Log.d(TAG, "getCurrentBNRStatus : mHostManager is null");
        }
        return currentStatus;
    }

    @Override
    public int getCurrentBNRPhs1State() {
        // -1 when no host manager is attached; otherwise the state held by the other backup
        // manager singleton.
        int currentState = -1;
        Log.d(TAG, "getCurrentBNRPhs1State ");
        if (mHostManager != null) {
            currentState = SCloudBNRManager.getInstance().getCurrentState();
        } else {
            Log.d(TAG, "getCurrentBNRStatus : mHostManager is null");
        }
        return currentState;
    }

    @Override
    public void sendSettingResultJSONDataFromAppForInstall(String deviceID, int messageID, String clockType, String packageName, String label, String fileName) {
        Log.d(TAG, "(HM)IUHostManager.java::sendSettingResultJSONDataFromAppForInstall() deviceID = "+deviceID+" messageID = "+messageID+" clockType = "+clockType
                +" packageName = "+packageName+" label = "+label+" fileName = "+fileName);
        if(mHostManager != null) {
            mHostManager.sendSettingResultJSONDataFromAppForInstall(deviceID, messageID, clockType, packageName, label, fileName);
        } else {
            Log.d(TAG, "sendSettingResultJSONDataFromAppForInstall : mHostManager is null");
        }
    }
    
    @Override
    public void sendSettingResultJSONDataFromAppForModify(String deviceID, int messageID, String clockType, String packageName, String label, String fileName) {
        Log.d(TAG, "(HM)IUHostManager.java::sendSettingResultJSONDataFromAppForModify() deviceID = "+deviceID+" messageID = "+messageID+" clockType = "+clockType
                +" packageName = "+packageName+" label = "+label+" fileName = "+fileName);
        if(mHostManager != null) {
            mHostManager.sendSettingResultJSONDataFromAppForModify(deviceID, messageID, clockType, packageName, label, fileName);
        } else {
            Log.d(TAG, "sendSettingResultJSONDataFromAppForModify : mHostManager is null");
        }
    }

    @Override
    public void startScan(String deviceID) throws RemoteException {
        Log.d(TAG, "(HM)IUHostManager.java::startScan()");
        mHostManager.startScan(deviceID);
    }

    /**
     * Walks all wearable statuses and reads DeviceBTNotificationSize from the device whose id
     * matches deviceId, ignoring case. Returns 0 for a null id, for no match, or when matching
     * devices lack notification data. If several devices match, the last one wins.
     */
    @Override
	public int getNotificationMaxByte(String deviceId) throws RemoteException {
		int maxByte = 0;
		ArrayList<DeviceInfo> allWearableStatus = getAllWearableStatus();
		if (allWearableStatus != null) {
			for (DeviceInfo deviceInfo : allWearableStatus) {
				if (deviceInfo.getNotification() == null)
					continue;
				if (deviceId != null
						&& deviceId.equalsIgnoreCase(deviceInfo.getDeviceID())) {
					// Parsed with Integer.valueOf: "2048" gives 2048. A missing or non-numeric
					// value throws NumberFormatException, which this method does not catch.
					maxByte = Integer.valueOf(deviceInfo.getNotification().get(
							"DeviceBTNotificationSize"));
				}
			}
		}

		Log.d(TAG,
				"(HM)IUHostManager.java::getNotificationMaxByte()  maxByte : "
						+ maxByte);
		return maxByte;
	}
	
	@Override
	public void cloudBackup(String path, int type, String deviceID, String appPackage)
			throws RemoteException {
		mHostManager.cloudBackup(path, type, deviceID, appPackage);
	}
	
	@Override
	public void cloudRestore(String path, int type, String deviceID, String appID,
			String appVersion) throws RemoteException {
		mHostManager.cloudRestore(path, type, deviceID, appID, appVersion);
	}

    
    @Override
    public void startSytemRestore(String deviceID,int mode) throws RemoteException {
    	Log.d(TAG, "(HM)IUHostManager.java::startSytemRestore()");
    	// Any exception from starting the restore is caught and printed, so the caller receives no
    	// failure signal.
    	try{
    		mHostManager.startSystemRestore(deviceID, mode);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    @Override
    public void registerGearLogs(String deviceID) {
        Log.d(TAG, "(HM)IUHostManager.java::registerGearLogs()");
        try{
            mHostManager.registerGearLogs(deviceID);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void registerITEventForTpkInstallation(String deviceID) {
        Log.d(TAG, "(HM)IUHostManager.java::registerITEventForTpkInstallation()");
        try{
            mHostManager.registerITEventForTpkInstallation(deviceID);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The restore events here and below go to every callback with no filter.
     * onRestoreProgressUpdate logs a RemoteException without a stack trace.
     */
    void onSystemRestoreReady(){
    	if (mIHostManagerListener != null) {
            for (Entry<String, IHostManagerListener> listener : mIHostManagerListener.entrySet()){
                try {
                	Log.d(TAG,"IU: onSystemRestoreReady Listener: " + listener);
                    listener.getValue().onSystemRestoreReady();
                } catch (RemoteException e) {
                	Log.d(TAG, "Remote Exception at onSystemRestoreReady()");
                    e.printStackTrace();
                }
            }
        }
    }
    void onSystemRestoreComplete(){
    	if (mIHostManagerListener != null) {
            for (Entry<String, IHostManagerListener> listener : mIHostManagerListener.entrySet()){
                try {
                	Log.d(TAG,"IU: onSystemRestoreComplete Listener: " + listener);
                    listener.getValue().onSystemRestoreComplete();
                } catch (RemoteException e) {
                	Log.d(TAG, "Remote Exception at onSystemRestoreComplete()");
                    e.printStackTrace();
                }
            }
        }
    }
    void onRestoreProgressUpdate(String message ,int status, int id, int category, int taskState){
    	Log.d(TAG, "onRestoreProgressUpdate desc:"+message+", progress:"+status);
    	if (mIHostManagerListener != null) {
            for (Entry<String, IHostManagerListener> listener : mIHostManagerListener.entrySet()){
                try {
                	Log.d(TAG,"IU: onRestoreProgressUpdate Listener: " + listener);
                    listener.getValue().onRestoreProgressUpdate(message, status, id, category, taskState);
                } catch (RemoteException e) {
                    Log.d(TAG, "Remote Exception at onRestoreProgressUpdate()");
                }
            }
        }
    }
    
    /**
     * Collects the ids of wearables whose notification manager marks the package. Returns null,
     * not an empty list, when no device qualifies.
     */
    @Override
	public List<String> getDevicesToSend(String app_Packagename)
			throws RemoteException {
		Log.e(TAG, "getDevicesToSend [" + app_Packagename + "]");
		// notificationPrefsFlags and index are passed to isExistAndMarked unchanged; index stays 0
		// for every device in the loop.
		int notificationPrefsFlags = 7;
		NotificationApp app;
		List<String> resultList = null;
		List<DeviceInfo> wearableList = getAllWearableStatus();
		if (wearableList != null && wearableList.size() > 0) {
			int index = 0;
			for (DeviceInfo deviceInfo : wearableList) {
				if (deviceInfo != null && deviceInfo.getNotification() != null) {
					app = null;
					try {
						// The manager is looked up twice. A DeviceNotSupportedException from
						// either lookup leaves app null, so that device is left out of the result.
						if(ManagerUtils.getNotificationManager(deviceInfo.getDeviceID()) != null) {
							app = ManagerUtils.getNotificationManager(deviceInfo.getDeviceID())
									.isExistAndMarked(index, app_Packagename,
											notificationPrefsFlags);
						}
					} catch (DeviceNotSupportedException e) {
						e.printStackTrace();
					}
					if (app != null) {
						Log.e(TAG, app_Packagename + " is allowed for device("
								+ deviceInfo.getDeviceID() + ")");
						if (resultList == null)
							resultList = new ArrayList<String>();
						resultList.add(deviceInfo.getDeviceID());
					} else {
						Log.e(TAG, "there is no [" + app_Packagename
								+ "] in the device(" + deviceInfo.getDeviceID()
								+ ")");
					}
				} else {
					Log.e(TAG, "deviceInfo.getNotification() == NULL");
				}

			}
		} else {
			Log.e(TAG, "we do not have connected devices");
		}

		if (resultList == null) {
			Log.e(TAG, "Notification for application [" + app_Packagename
					+ "] is not found");
		}
		return resultList;
	}
    
	@Override
	public boolean getShowWhileUsingPhoneSetting(String deviceID)
			throws RemoteException {
		// Same answer as getLimitNotificationSetting for the same device id.
		return getLimitNotificationSetting(deviceID);
	}

	@Override
	public boolean getLimitNotificationSetting(String deviceID)
			throws RemoteException {
		// Defaults to true. Because the whole block is caught, any exception keeps that default,
		// including a failure in the manager lookup.
		boolean ret = true;
		NotificationSettings in;
		try {
			// A null id is replaced by the first wearable that has notification data. If none
			// exists, the id stays null for the lookup below.
			if (deviceID == null) {
				List<DeviceInfo> wearableList = getAllWearableStatus();
				if (wearableList != null && wearableList.size() > 0) {
					for (DeviceInfo deviceInfo : wearableList) {
						if (deviceInfo != null && deviceInfo.getNotification() != null) {
							deviceID = deviceInfo.getDeviceID();
							break;
						}
					}
				}
			}
			in = ManagerUtils.getNotificationManager(deviceID).getNotificationSettings();
			if (in != null) {
				// Works out to false under ultra power saving mode, and otherwise to the stored
				// show-while-using-phone flag. Null settings keep true.
				ret = CommonUtils.isUltraPowerSavingMode() ? false : in.getShowWhileUsingPhone()? true
						: false;
			}
			Log.d(TAG, "getShowWhileUsingPhoneSetting() deviceId : " + deviceID + "  ret : " + ret);
		} catch (Exception e) {
			Log.e(TAG, "Exception while getNotificationSettings");
		}

		return ret;
	}
	/**
	 * Uninstall results reach only the filtered callbacks for the device, one at a time. A failing
	 * callback is logged and skipped; the uninstall-result senders below follow the same pattern.
	 */
	public void onWatchFacesUninstallResultReceived(String deviceId, String packageName, int result) {
		Log.d(TAG, "onWatchFacesUninstallResultReceived(deviceId, bPackageName, reason) called");
		ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(deviceId);
		if (localListener != null) {
			for (Entry<String, IHostManagerListener> listener : localListener.entrySet()) {
				try {
					Log.d(TAG, "IU: onWatchFacesUninstallResultReceived Listener: " + listener);
					listener.getValue().onWatchFacesUninstallResultReceived(deviceId, packageName, result);
				} catch (RemoteException e) {
					Log.d(TAG, "Remote Exception at onClockUninstallResultReceived()");
					e.printStackTrace();
				}
			}

		} else {
			Log.d(TAG, "localListener is null");
		}

	}

	public void onClockUninstallResultReceived(String deviceId, String packageName, int result) {
		Log.d(TAG, "onClockUninstallResultReceived(deviceId, bPackageName, reason) called");
		ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(deviceId);
		if (localListener != null) {
			for (Entry<String, IHostManagerListener> listener : localListener.entrySet()) {
				try {
					Log.d(TAG, "IU: onClockUninstallResultReceived Listener: " + listener);
					listener.getValue().onClockUninstallResultReceived(deviceId, packageName, result);
				} catch (RemoteException e) {
					Log.d(TAG, "Remote Exception at onClockUninstallResultReceived()");
					e.printStackTrace();
				}
			}

		} else {
			Log.d(TAG, "localListener is null");
		}

	}

	public void onWappUninstallResultReceived(String deviceId, String packageName, int result) {
		Log.d(TAG, "onWappUninstallResultReceived(deviceId, bPackageName, reason) called");
		ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(deviceId);
		if (localListener != null) {
			for (Entry<String, IHostManagerListener> listener : localListener.entrySet()) {
				try {
					Log.d(TAG, "IU: onWappUninstallResultReceived Listener: " + listener);
					listener.getValue().onWappUninstallResultReceived(deviceId, packageName,
							result);
				} catch (RemoteException e) {
					Log.d(TAG, "Remote Exception at onWappUninstallResultReceived()");
					e.printStackTrace();
				}
			}

		} else {
			Log.d(TAG, "localListener is null");
		}

	}
	
	public void onWearableAppUninstallResultReceived(String deviceId, String packageName,
			int appType, int result) {
		Log.d(TAG,
				"onWearableAppUninstallResultReceived(deviceId, bPackageName, uninstallRequestType, reason) called");
		// Only 0 is remapped in the next step; every other result code reaches the callbacks
		// unchanged.
		ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(deviceId);
		// A plain success result is reported to listeners as uninstall success
		if(result == 0) {
			result = 1;
		}
		if (localListener != null) {
			for (Entry<String, IHostManagerListener> listener : localListener.entrySet()) {
				try {
					Log.d(TAG, "IU: onWappUninstallResultReceived Listener: " + listener);
					listener.getValue().onWearableAppUninstallResultReceived(deviceId, packageName,
							appType, result);
				} catch (RemoteException e) {
					Log.d(TAG, "Remote Exception at onWappUninstallResultReceived()");
					e.printStackTrace();
				}
			}

		} else {
			Log.d(TAG, "localListener is null");
		}
	}

	public void onWearableLocationResultReceived(int command, double latitude,
			double longitude, long timestamp, String message){
		Log.d(TAG, "onWearableLocationResultReceived called");
		// The message string is passed where an address is expected. getListenerByBTAddress only
		// tests it for null, so a null message reaches every callback and a non-null one applies
		// the package filter.
		ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(message);
		if (localListener != null) {
            for (Entry<String, IHostManagerListener> listener : localListener.entrySet()){
            	try {
            		Log.d(TAG,"IU: onWearableLocationResultReceived Listener: " + listener);
            		listener.getValue().onWearableLocationResultReceived(command, latitude, longitude, timestamp, message);
            	} catch (RemoteException e) {
            		Log.d(TAG, "Remote Exception at onWearableLocationResultReceived()");
            		e.printStackTrace();
            	}
            }
		} else {
			Log.d(TAG, "localListener is null");
		}
		
	}    
    @Override
    public void reserved09() throws RemoteException {
    }

	@Override
	public boolean getIsEulaPassed() {
		// False when no host manager is attached.
		boolean retValue = false;
		if(mHostManager != null) {
			retValue = mHostManager.getIsEulaPassed();
		} else {
			Log.d(TAG, "getIsEulaPassed : mHostManager is null");
		}
		return retValue;
	}
	
	@Override
	public void sendEULAFinishMessage(String deviceId) {
		Log.d(TAG,"sendEULAFinishMessage(deviceId)");
		if(mHostManager != null){
			mHostManager.sendEULAFinishMessage(deviceId);
		} else {
			Log.d(TAG, "sendEULAFinishMessage : mHostManager is null");
		}
	}

	public void sendTShareCFDResMessage(String deviceId, String cfdstate){
		Log.d(TAG,"sendTShareCFDResMessage(deviceId)");
		if(mHostManager != null){
			mHostManager.sendTShareCFDResMessage(deviceId,cfdstate);
		} else {
			Log.d(TAG, "sendTShareCFDResMessage : mHostManager is null");
		}
	}

	@Override
	public void stopRestore() throws RemoteException {
		mHostManager.stopRestore();
	}

    @Override
    public void startReset(String deviceID) throws RemoteException {
    	Log.i(TAG, "startReset() deviceID: "+deviceID);
    	try {
    		mHostManager.startReset(deviceID);
    	} catch(Exception e){
    		e.printStackTrace();
    	}
    	
    }

    @Override
	public boolean getIsRestoreEulaPassNeededDevice(String mDeviceID)
			throws RemoteException {
		// The device manager lookup decides eligibility. An unsupported device, or a null manager,
		// answers false without asking the host manager.
		DeviceManager dm = null;
		try {
			dm = WearableDeviceFactory.getInstance().getDeviceManager(mDeviceID);
			Log.d(TAG, "getIsRestoreEulaPassNeededDevice deviceManager = " + dm);
		} catch (DeviceNotSupportedException e) {
			e.printStackTrace();
		}
		 return dm != null? mHostManager.getIsRestoreEulaPassNeededDevice(mDeviceID):false;
	}

	@Override
	public String getWappListPackageName(String deviceID, String pkgName) {
		String retValue = null;
		try {
			// On an IOException the method falls back to the package name passed in, so callers
			// still receive a usable name.
			retValue = mHostManager.getWappListPackageName(deviceID, pkgName);
		} catch (IOException e) {
			retValue = pkgName;
			e.printStackTrace();
		}
		return retValue;
	}

	@Override
	public ArrayList<ConnectionManagerDeviceInfo> getConnectedWearableDevices() throws RemoteException {
		Log.d(TAG, "getConnectedWearableDevices()::mHostManager = " + mHostManager);
		return mHostManager.startGetConnectedWearableDevices();
	}

	@Override
	public ArrayList<ConnectionManagerDeviceInfo> getAllBondedWearableDevices() throws RemoteException {
		Log.d(TAG, "getAllBondedWearableDevices()::mHostManager = " + mHostManager);
		return mHostManager.startGetAllBondedWearableDevices();
	}

    public void shownUnknownSourcePopupForApk(String filePath, String packageName, String applicationName) {
        // No null check; this only works after setHostManager has run.
        mHostManager.shownUnknownSourcePopupForApk(filePath, packageName, applicationName);
    }

    @Override
    public void saveUnknownSourcesPermission(boolean isPermit) throws RemoteException {
        Log.d(TAG, "saveUnknownSourcePermission() called, isPermit=" + isPermit);
    }

    /**
     * Sends the install-dialog request to the filtered callbacks for deviceId, logging and
     * skipping any failing one.
     */
    public void showUnknownSourceInstallDialog(String packageName, String deviceId) {
        ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(deviceId);
        if (localListener != null) {
            for (Entry<String, IHostManagerListener> listener : localListener.entrySet()){
                try {
                    Log.d(TAG,"IU: showUnknownSourceInstallDialog() Listener: " + listener);
                    listener.getValue().showUnknownSourceInstallDialog(packageName, deviceId);
                } catch (RemoteException e) {
                    Log.d(TAG, "Remote Exception at showUnknownSourceInstallDialog()");
                    e.printStackTrace();
                }
            }
        } else {
            Log.d(TAG, "localListener is null");
        }

    }

	@Override
	public void updatePreference(String prefName, String key, String value) {
		// The preference methods here go straight to PrefUtils with the application context and do
		// not need the host manager.
		PrefUtils.updatePreference(HMApplication.getAppContext(), prefName, key, value);
	}
	
	@Override
	public String getPreference(String prefName, String key) {
		return PrefUtils.getPreference(HMApplication.getAppContext(), prefName, key);
	}

	@Override
	public boolean getPreferenceBoolean(String key) {
		return PrefUtils.getPreferenceBoolean(HMApplication.getAppContext(), key);
	}

	@Override
	public int getNumberOfGearContacts(String deviceID) {
        return PrefUtils.getPreferenceInt(HMApplication.getAppContext(),
                    "bnr_deviceinfo", "NUMBER_OF_CONTACTS");
	}

	@Override
	public boolean getConnectedCMProxyState() throws RemoteException {
		return mHostManager.startGetConnectdCMProxyState();
	}

	@Override
	public String getDefaultPDClassName() {
		String retValue = null;
		if(mHostManager != null)
			retValue = mHostManager.getDefaultPDClassName();
		else
			Log.d(TAG, "getDefaultPDClassName : mHostManager is null");

		return retValue;
	}

	@Override
	public String getDefaultClockPkgName(String deviceID) {
		String retValue =null;
		if(mHostManager!=null)
			retValue = mHostManager.getDefaultClockPkgName(deviceID);
		else
			Log.d(TAG, "getDefaultClockPkgName : mHostManager is null");

		return retValue;
	}

	@Override
    public void reserved10() throws RemoteException {
    }

    @Override
    public void reserved11() throws RemoteException {
    }
    
    @Override
    public void reserved12() throws RemoteException {
    }

	@Override
	public byte[] getImageByteArray(String deviceId, String fileName) throws RemoteException {
		// Null when no host manager is attached; otherwise whatever the manager returns.
		byte[] ret = null;
		if(mHostManager != null) {
			ret = mHostManager.startGetImageByteArray(deviceId, fileName);
		}
		return ret;
	}

	@Override
	public boolean isConnected(String BTAddress) throws RemoteException {
		// False both when the device is not connected and when no host manager is attached, so
		// callers cannot tell these cases apart.
		boolean isConnectedValue = false;
		if(mHostManager != null ){
			isConnectedValue = mHostManager.isConnected(BTAddress);
		}
		return isConnectedValue;
	}
	
	/**
	 * Not an interface override. doGSIMStatusLog uses it to pass the current connection state
	 * along.
	 */
	public boolean isConnectedWithCM(String BTAddress) {
		boolean isConnectedValue = false;
		Log.d(TAG, "CM::mHostManager = " + mHostManager);
		if(mHostManager != null ){
			isConnectedValue = mHostManager.isConnectedWithCM(BTAddress);
		}
		return isConnectedValue;
	}

	@Override
	public boolean isConnectedWithBT(String BTAddress) throws RemoteException {
		boolean isConnectedValue = false;
        Log.d(TAG, "CM::mHostManager = " + mHostManager);
        if(mHostManager != null ){
			// Asks the manager's isConnectedWithCM, so for a given address this reports the same
			// value as isConnectedWithCM above.
			isConnectedValue = mHostManager.isConnectedWithCM(BTAddress);
		}
		return isConnectedValue;
	}

	@Override
	public String getAppSettingString(String deviceID, String settingFileName) throws RemoteException {
		return mHostManager.startGetAppSettingString(deviceID , settingFileName);
	}

    @Override
    public void pushResultFileToHM(String settingFileName, String data, String deviceID) throws RemoteException{
        mHostManager.startPushResultFileToHM(settingFileName,data,deviceID);
    }

    /**
     * Push registration calls are accepted and do nothing.
     */
    @Override
    public void registerPushService(boolean hostManagerRequest) {}

    @Override
    public void unregisterPushService() {}

    @Override
	public void reserved15() throws RemoteException {
	}

	@Override
	public void reserved17() throws RemoteException {
	}
	@Override
	public void reserved18() throws RemoteException {
	}
	@Override
	public String[] getHomeBGImageNames(String deviceID, String subPath)
			throws RemoteException {
		// The wallpaper and gallery calls go to the WallpaperManager singleton and do not need the
		// host manager.
		return WallpaperManager.getInstance().getHomeBGImageNames(deviceID,subPath);
	}	
	@Override
	public String getHomeBGImagePath(String deviceId) throws RemoteException{
		return WallpaperManager.getInstance().getHomeBGImagePath(deviceId);
	}
	@Override
	public void setAddGalleryImage(String deviceID, String clockName, String fileName, String imagePath) throws RemoteException{
		WallpaperManager.getInstance().setAddGalleryImage( deviceID,  clockName,  fileName,  imagePath);
	}
	@Override
	public void setDeleteGalleryImage(String deviceID, String category, List<String> deleteList) throws RemoteException{
		WallpaperManager.getInstance().setDeleteGalleryImage(deviceID, category, deleteList);
	}
	@Override
	public boolean isExistedFile(String deviceID, String filePath) throws RemoteException{
		return WallpaperManager.getInstance().isExistedFile(deviceID, filePath);
	}
	@Override
	public void reserved16() throws RemoteException {
	}
	
	@Override
	public ArrayList<String> getTextinputNames(String deviceID, int msgType)
			throws RemoteException {
		// The text-input calls below delegate to the host manager with no null check.
		return mHostManager.getTextinputNames(deviceID,msgType);
	}
	@Override
	public String getTextinputString(String deviceId, String item, int type)throws RemoteException{
		return mHostManager.getTextinputString(deviceId,item,type);
	}
	@Override
	public String getTextinputStringCheckedValue(String deviceId, String item,
			int type1, int index) throws RemoteException {
		return mHostManager.getTextinputStringCheckedValue(deviceId,item,type1,index);
	}
	@Override
	public int getTextupdateCount(String deviceId, int type) throws RemoteException {
		return mHostManager.getTextupdateCount(deviceId,type);
	}
	@Override
	public int getTextinputCheckedIndex(String deviceId, int index, int type)
			throws RemoteException {
		return mHostManager.getTextinputCheckedIndex(deviceId,index,type);
	}
	@Override
	public String getTextinputBody(String deviceId, int index, int type)
			throws RemoteException {
		return mHostManager.getTextinputBody(deviceId,index,type);
	}
	@Override
	public void getTextinputDelete(String deviceId, int index, int type)
			throws RemoteException {
		mHostManager.getTextinputDelete(deviceId,index,type);
	}
	@Override
	public void getTextinputUpdate(String deviceId, int index, String value , int type)
			throws RemoteException {
		mHostManager.getTextinputUpdate(deviceId,index,value,type);
	}	
	@Override
	public void sendMessageListToWMS(String deviceID) throws RemoteException {
		if(mHostManager != null) {
			mHostManager.sendMessageListToWMS(deviceID);
		}else{            
			Log.d(TAG, " sendMessageListToWMS() mHostManager is null");
		}
	}  

	/**
	 * The reserved template slots have empty bodies and return at once.
	 */
	@Override
	public void reservedTEMPLATE01() {
	}

	@Override
	public void reservedTEMPLATE02() {
	}

	@Override
	public void reservedTEMPLATE03() {

	}

	@Override
	public void reservedTEMPLATE04() {

	}

	@Override
	public void reservedTEMPLATE05() {

	}

	@Override
	public void reservedTEMPLATE06() {

	}

	@Override
	public void reservedTEMPLATE07() {

	}

	@Override
	public void reservedTEMPLATE08() {
	}

	@Override
	public void reservedTEMPLATE09() {

	}

	@Override
	public void reservedTEMPLATE10() {

	}

	/** For Resume connect **/
	@Override
	public void resumeConnect(String deviceId) throws RemoteException {
		Log.d(TAG, "resumeConnect()");
		// Handed to the connection-exchange receiver singleton, not to the host manager, so it
		// works even before setHostManager.
		ConnectionExchangeJSONReceiver.getInstance().startResumeConnect(deviceId);
	}

	@Override
	public void reservedTEMPLATE11() {
	}
	
	@Override
	public void reservedTEMPLATE12() {
	}
	
	@Override
	public void reservedTEMPLATE13() {
	}
	
	@Override
	public void reservedTEMPLATE14() {
	}
	
	@Override
	public void reservedTEMPLATE15() {
	}
	
	@Override
	public void reservedTEMPLATE16() {
	}
	
	@Override
	public void reservedTEMPLATE17() {
	}
	
	@Override
	public void reservedTEMPLATE18() {
	}
	
	@Override
	public void reservedTEMPLATE19() {
	}
	
	@Override
	public void reservedTEMPLATE20() {
	}
	
	@Override
	public void reservedTEMPLATE21() {
	}
	
	@Override
	public void reservedTEMPLATE22() {
	}
	
	@Override
	public void reservedTEMPLATE23() {
	}
	
	@Override
	public void reservedTEMPLATE24() {
	}
	
	@Override
	public void reservedTEMPLATE25() {
	}
	
	@Override
	public void reservedTEMPLATE26() {
	}
	
	@Override
	public void reservedTEMPLATE27() {
	}

	@Override
	public boolean getIsfirstConnection() throws RemoteException {
		// Reads the first-connection flag from the global host preference file that
		// setIsFirstConnection writes.
		boolean isFirstConnection = PrefUtils.getPreferenceBoolean(HMApplication.getAppContext(),
				"HOSTMANAGER_GLOBAL_PREFERENCE","isFirstConnection");
		Log.d(TAG,"getIsfirstConnection() = "+isFirstConnection);
		return isFirstConnection;
	}

	@Override
	public void setIsFirstConnection(boolean value) throws RemoteException {
		Log.d(TAG, "setIsFirstConnection() = "+value);
		PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(),
				"HOSTMANAGER_GLOBAL_PREFERENCE","isFirstConnection", value);
	}
	@Override
	public boolean getIsGearResetNeeded() throws RemoteException {
		// Paired with the setter below through the same global file and key.
		boolean isgearreset = PrefUtils.getPreferenceBoolean(HMApplication.getAppContext(),
				"HOSTMANAGER_GLOBAL_PREFERENCE","isGearResetNeeded");
		Log.d(TAG,"CM::RESET::getIsGearResetNeeded() = "+isgearreset);
		return isgearreset;
	}

	@Override
	public void setIsGearResetNeeded(boolean value) throws RemoteException {
		Log.d(TAG, "CM::RESET::setIsGearResetNeeded() = "+value);
		PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(),
				"HOSTMANAGER_GLOBAL_PREFERENCE","isGearResetNeeded", value);
	}
	
	@Override
	public void initConnType(){
		Log.d(TAG, "initConnType()");
		// Ignored when no host manager is attached.
		if (mHostManager != null){
			mHostManager.initConnType();
		}
	}

	@Override
	public String[] getAppsData(String deviceID) throws RemoteException {
		return mHostManager.startGetAppsData(deviceID);
	}

	@Override
	public String getPreferenceWithFilename(String deviceId, String prefFileName, String key) {
		return PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId, prefFileName, key);
	}

	@Override
	public String getPreferenceStringFromCe(String prefFileName, String key) {
		return PrefUtils.getPreferenceStringFromCe(HMApplication.getAppContext(), prefFileName, key);
	}

	@Override
	public boolean getPreferenceBooleanFromCe(String prefFileName, String key) {
		return PrefUtils.getPreferenceBooleanFromCe(HMApplication.getAppContext(), prefFileName, key);
	}

	@Override
	public boolean getPreBooleanWithFilename(String deviceId, String prefFileName, String key){
		return PrefUtils.getPreBooleanWithFilename(HMApplication.getAppContext(), deviceId, prefFileName, key);
	}

	@Override
	public boolean getHMPrefBoolean(String deviceId, String prefName, boolean defaultValue){
		return PrefUtils.getHMPrefBoolean(HMApplication.getAppContext(), deviceId, prefName, defaultValue);
	}

	@Override
	public void reserved03() throws RemoteException {

	}

	@Override
	public void requestToken(String requestMode, String deviceID) throws RemoteException {

	}

	@Override
	public void requestTokenWithReqCode(int requestCode, String deviceID) throws RemoteException {
		// The token, auth-code and settings requests below share one pattern: forwarded when a
		// host manager is attached, otherwise only a log line.
		if(mHostManager != null)
			mHostManager.startRequestToken(requestCode, deviceID);
		else Log.d(TAG, "requestToken()::mHostManager is null.");
	}

	@Override
	public void requestAuthCode(String deviceID) throws RemoteException {
		if(mHostManager != null)
			mHostManager.startRequestAuthCode(deviceID);
		else Log.d(TAG, "requestAuthCode()::mHostManager is null.");
	}

	@Override
	public void requestAuthCodeWithReqCode(int requestCode, String deviceID, String packageName) throws RemoteException {
		if(mHostManager != null)
			mHostManager.startRequestAuthCodeWithReqCode(requestCode, deviceID, packageName);
		else Log.d(TAG, "requestAuthCode()::mHostManager is null.");
	}

	@Override
	public void request3GConnectionSettings(boolean checkconnection) throws RemoteException {
		if(mHostManager != null)
			mHostManager.startRequest3GConnectionSettings(checkconnection);
		else Log.d(TAG, "request3GConnectionSettings()::mHostManager is null.");
	}
	
	@Override
    public void requestGearAsThingSettings(boolean checkconnection) throws RemoteException {
        if(mHostManager != null)
            mHostManager.startRequestGearAsThingSettings(checkconnection);
        else Log.d(TAG, "request3GConnectionSettings()::mHostManager is null.");
    }

	@Override
	public void requestTrackerSettings(boolean value) throws RemoteException {
	    if(mHostManager != null)
            mHostManager.startRequestTrackerSettings(value);
        else Log.d(TAG, "request3GConnectionSettings()::mHostManager is null.");
	}

	@Override
	public boolean getThreeGSettingValue(String deviceID) throws RemoteException {
		// False when no host manager is attached.
		boolean value = false;
		if(mHostManager != null)
			value = mHostManager.startGetThreeGSettingValue(deviceID);
		else Log.d(TAG, "getThreeGSettingValue()::mHostManager is null.");
		return value;
	}

	@Override
	public int getConnectedType(String deviceID) throws RemoteException {
		// -1 when no host manager is attached; otherwise the connected type the manager reports.
		int retValue = -1;
		if(mHostManager != null)
			retValue = mHostManager.startGetConnectedWearableType(deviceID);
		else Log.d(TAG, "getConnectedType()::mHostManager is null.");
		return retValue;
	}

    @Override
    public String getConnectedDeviceId() throws RemoteException {
        String retValue = null;
        if(mHostManager != null)
            retValue = mHostManager.getConnectedDeviceId();
        else Log.d(TAG, "getConnectedDeviceId()::mHostManager is null.");
        return retValue;
    }

    @Override
    public String getConnectedDeviceInfo(String deviceID, String key) throws RemoteException {
        String retValue = null;
        if(mHostManager != null)
            retValue = mHostManager.getConnectedDeviceInfo(deviceID, key);
        else Log.d(TAG, "getConnectedDeviceId()::mHostManager is null.");
        return retValue;
    }

	@Override
	public String getDeviceType(String btAddress) {
		// Resolved through StatusUtils alone, without the host manager.
		String deviceType = StatusUtils.getDeviceType(btAddress);
		Log.d(TAG, "getDeviceType()::deviceType is " + deviceType);
		return deviceType;
	}

	@Override
	public void setPreferenceWithFilename(String deviceId, String prefName, String key, String value) {
        PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId, prefName, key, value);
	}

	@Override
	public void setPreferenceBooleanWithFilename(String deviceId, String prefName, String key, boolean value) {
        // Uses the boolean overload of PrefUtils.setPreferenceWithFilename.
        PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId, prefName, key, value);
	}

	@Override
	public boolean setPreference(String deviceId, String prefName, String key, String value, String syncCategory) {
		return PrefUtils.setPreference(HMApplication.getAppContext(), deviceId, prefName, key, value, syncCategory);
	}

	@Override
	public void setPreferenceStringToCe(String prefFilName, String key, String value) {
		PrefUtils.setPreferenceToCe(HMApplication.getAppContext(), prefFilName, key, value);
	}

	@Override
	public void setPreferenceBooleanToCe(String prefFilName, String key, boolean value) {
		PrefUtils.setPreferenceToCe(HMApplication.getAppContext(), prefFilName, key, value);
	}

	/**
	 * Ticker visibility goes to every callback with no address filter.
	 */
	public void showNotiTickerToApp(boolean isNotiShow) {
		Log.d(TAG, "showNotiTickerToApp() mIHostManagerListener = " + mIHostManagerListener);
		if(mIHostManagerListener != null) {
			for (Entry<String, IHostManagerListener> listener : mIHostManagerListener.entrySet()){
				if (listener != null) {
					try {
						Log.d(TAG,"IU: v Listener: " + listener);
						Log.d(TAG, "returnCode = "+isNotiShow);
						listener.getValue().showNotiTickerToApp(isNotiShow);
					} catch (RemoteException e) {
						Log.d(TAG, "Remote Exception at showNotiTickerToApp()");
						e.printStackTrace();
					}
				} else {
					Log.d(TAG, "IU: showNotiTickerToApp Listener is null");
				}
			}
		}

	}

	@Override
	public ArrayList<FontsSetup> getFontsSetup(String deviceID) throws RemoteException {
		return mHostManager.startGetFontsSetup(deviceID);
	}

	@Override
	public void setFontsSetup(String mDeviceID, List<FontsSetup> mFontsList) throws RemoteException {
		Log.d(TAG, "(HM)HostManagerInterface.java::setFontsSetup()");
		// The ArrayList cast relies on the stub's unmarshalling, as in setClocksSetup; the TTS and
		// IME setters below do the same.
		mHostManager.startSetFontsSetup(mDeviceID, (ArrayList<FontsSetup>) mFontsList);
	}

	@Override
	public ArrayList<TTSSetup> getTTSSetup(String deviceID) throws RemoteException {
		return mHostManager.startGetTTSSetup(deviceID);
	}

	@Override
	public void setTTSSetup(String mDeviceID, List<TTSSetup> mTTSList) throws RemoteException {
		Log.d(TAG, "(HM)HostManagerInterface.java::setTTSSetup()");
		mHostManager.startSetTTSSetup(mDeviceID, (ArrayList<TTSSetup>) mTTSList);
	}

	@Override
	public ArrayList<IMESetup> getIMESetup(String deviceID) throws RemoteException {
		return mHostManager.startGetIMESetup(deviceID);
	}

	@Override
	public void setIMESetup(String mDeviceID, List<IMESetup> mIMEList) throws RemoteException {
		Log.d(TAG, "(HM)HostManagerInterface.java::setIMESetup()");
		mHostManager.startSetIMESetup(mDeviceID, (ArrayList<IMESetup>) mIMEList);
	}

	@Override
    public boolean installSpecialAppViaStub(String uuid, String absoluteFilePath,boolean callerIsPD, String callerPkgName) throws RemoteException {
		// Always false; nothing is installed through this path.
		return false;
	}

	/**
	 * Forwards bond changes to the second map only for type 6 or 0. State 1 calls
	 * onReceiveDeviceConnected, state 3 calls onReceiveDeviceDisconnected, and any other pair
	 * sends nothing. For example, type 0 with state 3 reports a disconnect, while type 2 with
	 * state 1 reports nothing.
	 */
	private void sendCMBondStateChangedToEXApp(String BTAddress, int type, int state) {
		com.samsung.android.hostmanager.log.Log.d(TAG,"sendCMBondStateChangedToEXApp() BTAddress = " + BTAddress + "type = " +type+"state = "+state);
		if(mIEXAPPHostManagerListener != null && mIEXAPPHostManagerListener.size() > 0) {
			if ( type == 6 || type == 0) {
				if (1  == state){
					for (Entry<String, IAPPHostManagerListener> listener : mIEXAPPHostManagerListener.entrySet()) {
						try {
							listener.getValue().onReceiveDeviceConnected(BTAddress);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				} else if (3 == state){
					for (Entry<String, IAPPHostManagerListener> listener : mIEXAPPHostManagerListener.entrySet()) {
						try {
							listener.getValue().onReceiveDeviceDisconnected(BTAddress);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} else if (mIEXAPPHostManagerListener == null){
			Log.d(TAG,"mIAPPHostManagerListener is null");
		} else if (mIEXAPPHostManagerListener.size() == 0){
			Log.d(TAG,"mIAPPHostManagerListener is zero");
		}
	}

	@Override
	public List<WearableConnectInfo> getWearableList()
    		throws RemoteException{
		Log.d(TAG,"getWearableList() called");
		// The list is used without a null check, so a null from the host manager throws
		// NullPointerException in the loop.
		List<WearableConnectInfo> list = mHostManager.getListOfRegisteredDevices();
		// The loop only logs each device's fields; the list is returned unchanged.
		for(WearableConnectInfo device : list){
			Log.d(TAG,"status:: device.getPackageName() = " + device.getPackageName());
			Log.d(TAG,"status:: device.getConnectStatus() = " + device.getConnectStatus());
			Log.d(TAG,"status:: device.getDeviceId() = " + device.getDeviceId());
			Log.d(TAG,"status:: device.getBtName() = " + device.getBtName());
			Log.d(TAG,"status:: device.isSupportWearableStatus() = " + device.isSupportWearableStatus());
		}
		return list;
	}

	@Override
	public boolean getSOSInfo(String deviceId, String appName) throws RemoteException {
		Log.d(TAG,"getSOSInfo() called");
        // The wearable info getters and clean-now requests below return false when no host manager
        // is attached, otherwise the manager's answer.
        return (mHostManager != null)? mHostManager.getSOSInfo(deviceId, appName):false;
    }

	@Override
	 public boolean getWearableInfo() throws RemoteException {
		Log.d(TAG,"getWearableInfo() called");
        return (mHostManager != null)?mHostManager.getWearableInfo():false;
    }
	 
	@Override
	 public boolean getWearableInfoByDeviceId(String deviceId) throws RemoteException {
		Log.d(TAG,"getWearableInfo(String deviceId) called");
        return (mHostManager != null)?mHostManager.getWearableInfo(deviceId):false;
    }

	@Override
	public boolean getWearableBatteryUsageInfo() throws RemoteException {
		Log.d(TAG,"getWearableBatteryUsageInfo() called");
        return (mHostManager != null)?mHostManager.getWearableBatteryUsageInfo():false;
    }

	@Override
	 public boolean getWearableBatteryUsageInfoByDeviceId(String deviceId) throws RemoteException {
		Log.d(TAG,"getWearableBatteryUsageInfo(String deviceId) called");
        return (mHostManager != null)?mHostManager.getWearableBatteryUsageInfo(deviceId):false;
    }

	@Override
    public boolean getWearableRamUsageInfo() throws RemoteException {
		Log.d(TAG,"getWearableRamUsageInfo() called");
        return (mHostManager != null)?mHostManager.getWearableRamUsageInfo():false;
    }

	@Override
	 public boolean getWearableRamUsageInfoByDeviceId(String deviceId) throws RemoteException {
		Log.d(TAG,"getWearableRamUsageInfo(String deviceId) called");
        return (mHostManager != null)?mHostManager.getWearableRamUsageInfo(deviceId):false;
    }

	@Override
    public boolean getWearableSmartManagerInfo() throws RemoteException {
		Log.d(TAG,"getWearableSmartManagerInfo() called");
        return (mHostManager != null)?mHostManager.getWearableSmartManagerInfo():false;
    }

	@Override
	 public boolean getWearableSmartManagerInfoByDeviceId(String deviceId) throws RemoteException {
		Log.d(TAG,"getWearableSmartManagerInfo(String deviceId) called");
        return (mHostManager != null)?mHostManager.getWearableSmartManagerInfo(deviceId):false;
    }

	@Override
    public boolean sendWearableStorageCleanNow() throws RemoteException {
		Log.d(TAG,"sendWearableStorageCleanNow() called");
        return (mHostManager != null)?mHostManager.sendWearableStorageCleanNow():false;
    }

	@Override
	public boolean sendWearableStorageCleanNowInfoByDeviceId(String deviceId) throws RemoteException {
		Log.d(TAG,"sendWearableStorageCleanNow(String deviceId) called");
		return (mHostManager != null)?mHostManager.sendWearableStorageCleanNow(deviceId):false;
	}

	@Override
    public boolean sendWearableRamCleanNow(List <String> list) throws RemoteException {
		Log.d(TAG,"sendWearableRamCleanNow() called");
        return (mHostManager != null)?mHostManager.sendWearableRamCleanNow(list):false;
    }

	@Override
	 public boolean sendWearableRamCleanNowInfoByDeviceId(String deviceId, List <String> list) throws RemoteException {
		Log.d(TAG,"sendWearableRamCleanNow(String deviceId) called");
        return (mHostManager != null)?mHostManager.sendWearableRamCleanNow(deviceId, list):false;
    }

    /**
     * Registers a callback in the second map. As with registerListener, a null name returns false
     * and a repeated name replaces the old entry.
     */
    @Override
    public boolean registerEXAPPListener(String packageName,
    		IAPPHostManagerListener listener) throws RemoteException {
    	Log.d(TAG,"Listener:: HostManager registerAPPListener(add) = " + packageName);
    	if(packageName == null){
    		return false;
    	} else {
	    	Log.d(TAG,"Listener:: ======================= registerListener =====================");
			for (Entry<String, IAPPHostManagerListener> printListener : mIEXAPPHostManagerListener.entrySet()){
				Log.d(TAG,"Listener::IU:: HostManager listener.getKey() = " + printListener.getKey());
				Log.d(TAG,"Listener::IU:: HostManager listener.getValue() = " + printListener.getValue());
			}
    		Log.d(TAG,"Listener:: ==============================================================");
	        mIEXAPPHostManagerListener.put(packageName,listener);
	        Log.d(TAG,"Listener:: Size of ArrayList: "+mIEXAPPHostManagerListener.size());
	        return true;
    	}
    }

    @Override
    public boolean unRegisterEXAPPListener(String packageName) throws RemoteException {
        Log.d(TAG,"Listener:: HostManager unRegisterAPPListener(remove) = " + packageName);
        // An empty map answers false without attempting the removal.
        if(mIEXAPPHostManagerListener != null && mIEXAPPHostManagerListener.size() > 0){
            Log.d(TAG,"Listener::IU:: ======================= unRegisterListener =====================");
    		for(Entry<String, IAPPHostManagerListener> printListener : mIEXAPPHostManagerListener.entrySet()){
    			Log.d(TAG,"Listener::IU:: HostManager listener.getKey() = " + printListener.getKey());
				Log.d(TAG,"Listener::IU:: HostManager listener.getValue() = " + printListener.getValue());
    		}
    		Log.d(TAG,"Listener::IU:: ==============================================================");
    		IAPPHostManagerListener listener = mIEXAPPHostManagerListener.remove(packageName);
            Log.d(TAG,"IU:: Size of ArrayList: "+mIEXAPPHostManagerListener.size());
            return (listener!=null)?true:false;
        } else
            return false;
    }

	/**
	 * Installation state goes to both maps in full, main callbacks first, with no address filter.
	 */
	public void getSOSSolutionInstallstate(String name, String pkgName, int contentVersion, int packageVersion)
	{
		if(mIHostManagerListener!= null && mIHostManagerListener.size() > 0) {
			for (Entry<String, IHostManagerListener> listener : mIHostManagerListener.entrySet()){
				Log.d(TAG,"status::onWearableStatusInfo::IU:: HostManager listener.getKey() = " + listener.getKey());
				Log.d(TAG,"status::onWearableStatusInfo::IU:: HostManager listener.getValue() = " + listener.getValue());
				try {
					Log.d(TAG,  "solution name : "+ name +
								"app id : " + pkgName +
								"install : " + contentVersion +
								"available : " + packageVersion);
					listener.getValue().getSOSSolutionInstallstate(name, pkgName, contentVersion, packageVersion);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		if(mIEXAPPHostManagerListener != null && mIEXAPPHostManagerListener.size() > 0){
			for(Entry<String, IAPPHostManagerListener> listener : mIEXAPPHostManagerListener.entrySet()){
				Log.d(TAG,"status::onWearableStatusInfo::IU:: HostManager listener.getKey() = " + listener.getKey());
				Log.d(TAG,"status::onWearableStatusInfo::IU:: HostManager listener.getValue() = " + listener.getValue());
				try {
					Log.d(TAG,  "solution name : "+ name +
								"app id : " + pkgName +
								"install : " + contentVersion +
								"available : " + packageVersion);
					listener.getValue().getSOSSolutionInstallstate(name, pkgName, contentVersion, packageVersion);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onWearableStatusInfo(WearableStatusInfo wearableStatusInfo) {
		if(mIHostManagerListener!= null && mIHostManagerListener.size() > 0) {
			for (Entry<String, IHostManagerListener> listener : mIHostManagerListener.entrySet()){
				Log.d(TAG,"status::onWearableStatusInfo::IU:: HostManager listener.getKey() = " + listener.getKey());
				Log.d(TAG,"status::onWearableStatusInfo::IU:: HostManager listener.getValue() = " + listener.getValue());
				try {
					// getAppSize is called inside the try before each delivery. A null status
					// object therefore throws NullPointerException, which is not caught, on the
					// first callback.
					Log.d(TAG,"wearableStatusInfo.getAppSize()" + wearableStatusInfo.getAppSize());
					listener.getValue().onWearableStatusInfo(wearableStatusInfo);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		if(mIEXAPPHostManagerListener != null && mIEXAPPHostManagerListener.size() > 0){
			for(Entry<String, IAPPHostManagerListener> listener : mIEXAPPHostManagerListener.entrySet()){
				Log.d(TAG,"status::onWearableStatusInfo::IU:: HostManager listener.getKey() = " + listener.getKey());
				Log.d(TAG,"status::onWearableStatusInfo::IU:: HostManager listener.getValue() = " + listener.getValue());
				try {
					Log.d(TAG,"wearableStatusInfo.getAppSize()" + wearableStatusInfo.getAppSize());
					listener.getValue().onWearableStatusInfo(wearableStatusInfo);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

    @Override
    public boolean getBatteryInfoForCard(String deviceID) throws RemoteException {
		Log.d(TAG,"getbatteryInfoForCard() called to get the battery information");
        return (mHostManager != null) ? mHostManager.getBatteryInfoForCard(deviceID) : false;
    }

	/**
	 * Sends battery-card data only when a connected device of the fixed type exists. Delivery goes
	 * to the filtered callbacks for that device.
	 */
	private void sendBatteryCardInformationToPlugin(BatteryCardBatteryInformation wearableBatteryUsageInfo) {
		Log.d(TAG,"sendBatteryCardInformationToPlugin: ");
		String deviceId =   WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		if(deviceId != null) {
			ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(deviceId);
			if (localListener != null) {
				for (Entry<String, IHostManagerListener> listener : localListener.entrySet()) {
					try {
						Log.d(TAG, "IU: onWappUninstallResultReceived Listener: " + listener);
						listener.getValue().onBatteryCardBatteryUsageInfo(wearableBatteryUsageInfo);
					} catch (RemoteException e) {
						Log.d(TAG, "Remote Exception at onWappUninstallResultReceived()");
						e.printStackTrace();
					}
				}
			} else {
				Log.d(TAG, "localListener is null");
			}
		} else {
			Log.d(TAG, "sendUpdateBadgeresToPlugin deviceId is null");
		}
	}

	/**
	 * Public entry point that only hands off to the private sender.
	 */
	public void onBatteryCardBatteryUsageInfo(BatteryCardBatteryInformation batteryCardBatteryInformation){
		sendBatteryCardInformationToPlugin(batteryCardBatteryInformation);
	}

	/**
	 * The battery, RAM, RAM-cleaned and manager-info fan-outs below share one pattern: main map
	 * first, then the second map, both unfiltered, with each RemoteException printed and skipped.
	 */
	@Override
	public void onWearableBatteryUsageInfo(WearableBatteryUsageInfo wearableBatteryUsageInfo) {
		if(mIHostManagerListener!= null && mIHostManagerListener.size() > 0) {
			for (Entry<String, IHostManagerListener> listener : mIHostManagerListener.entrySet()){
				Log.d(TAG,"status::onWearableBatteryUsageInfo::IU:: HostManager listener.getKey() = " + listener.getKey());
				Log.d(TAG,"status::onWearableBatteryUsageInfo::IU:: HostManager listener.getValue() = " + listener.getValue());
				try {
					Log.d(TAG,"onWearableBatteryUsageInfo");
					listener.getValue().onWearableBatteryUsageInfo(wearableBatteryUsageInfo);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		if(mIEXAPPHostManagerListener != null && mIEXAPPHostManagerListener.size() > 0){
			for(Entry<String, IAPPHostManagerListener> listener : mIEXAPPHostManagerListener.entrySet()){
				Log.d(TAG,"status::onWearableBatteryUsageInfo::IU:: HostManager listener.getKey() = " + listener.getKey());
				Log.d(TAG,"status::onWearableBatteryUsageInfo::IU:: HostManager listener.getValue() = " + listener.getValue());
				try {
					Log.d(TAG,"onWearableBatteryUsageInfo");
					listener.getValue().onWearableBatteryUsageInfo(wearableBatteryUsageInfo);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onWearableRamUsageInfo(WearableRamUsageInfo wearableRamUsageInfo) {
		if(mIHostManagerListener!= null && mIHostManagerListener.size() > 0) {
			for (Entry<String, IHostManagerListener> listener : mIHostManagerListener.entrySet()){
				Log.d(TAG,"status::onWearableRamUsageInfo::IU:: HostManager listener.getKey() = " + listener.getKey());
				Log.d(TAG,"status::onWearableRamUsageInfo::IU:: HostManager listener.getValue() = " + listener.getValue());
				try {
					Log.d(TAG,"onWearableRamUsageInfo");
					listener.getValue().onWearableRamUsageInfo(wearableRamUsageInfo);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		if(mIEXAPPHostManagerListener != null && mIEXAPPHostManagerListener.size() > 0){
			for(Entry<String, IAPPHostManagerListener> listener : mIEXAPPHostManagerListener.entrySet()){
				Log.d(TAG,"status::onWearableRamUsageInfo::IU:: HostManager listener.getKey() = " + listener.getKey());
				Log.d(TAG,"status::onWearableRamUsageInfo::IU:: HostManager listener.getValue() = " + listener.getValue());
				try {
					Log.d(TAG,"onWearableRamUsageInfo");
					listener.getValue().onWearableRamUsageInfo(wearableRamUsageInfo);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

    @Override
    public void onWearableRamCleanedInfo(WearableRamCleanedInfo wearableRamCleanedInfo) {
		if(mIHostManagerListener!= null && mIHostManagerListener.size() > 0) {
			for (Entry<String, IHostManagerListener> listener : mIHostManagerListener.entrySet()){
				Log.d(TAG,"status::onWearableRamCleanedInfo::IU:: HostManager listener.getKey() = " + listener.getKey());
				Log.d(TAG,"status::onWearableRamCleanedInfo::IU:: HostManager listener.getValue() = " + listener.getValue());
				try {
					Log.d(TAG,"onWearableRamUsageInfo");
					listener.getValue().onWearableRamCleanedInfo(wearableRamCleanedInfo);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		if(mIEXAPPHostManagerListener != null && mIEXAPPHostManagerListener.size() > 0){
			for(Entry<String, IAPPHostManagerListener> listener : mIEXAPPHostManagerListener.entrySet()){
				Log.d(TAG,"status::onWearableRamCleanedInfo::IU:: HostManager listener.getKey() = " + listener.getKey());
				Log.d(TAG,"status::onWearableRamCleanedInfo::IU:: HostManager listener.getValue() = " + listener.getValue());
				try {
					Log.d(TAG,"onWearableRamCleanedInfo");
					listener.getValue().onWearableRamCleanedInfo(wearableRamCleanedInfo);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
    }

    @Override
    public void onWearableSmartManagerInfo(WearableSmartManagerInfo wearableSmartManagerInfo) {
        if(mIHostManagerListener!= null && mIHostManagerListener.size() > 0) {
			for (Entry<String, IHostManagerListener> listener : mIHostManagerListener.entrySet()){
                Log.d(TAG,"status::onWearableSmartManagerInfo::IU:: HostManager listener.getKey() = " + listener.getKey());
                Log.d(TAG,"status::onWearableSmartManagerInfo::IU:: HostManager listener.getValue() = " + listener.getValue());
                try {
                    Log.d(TAG,"onWearableSmartManagerInfo");
                    listener.getValue().onWearableSmartManagerInfo(wearableSmartManagerInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

		if(mIEXAPPHostManagerListener != null && mIEXAPPHostManagerListener.size() > 0){
			for(Entry<String, IAPPHostManagerListener> listener : mIEXAPPHostManagerListener.entrySet()){
				Log.d(TAG,"status::onWearableSmartManagerInfo::IU:: HostManager listener.getKey() = " + listener.getKey());
				Log.d(TAG,"status::onWearableSmartManagerInfo::IU:: HostManager listener.getValue() = " + listener.getValue());
				try {
					Log.d(TAG,"onWearableSmartManagerInfo");
					listener.getValue().onWearableSmartManagerInfo(wearableSmartManagerInfo);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
    }

    @Override
    public String getSmartManagerCardInfoFromSP(String key) {
        // Null when no host manager is attached.
        return (mHostManager != null) ? mHostManager.getSmartManagerCardInfoFromSP(key) : null;
    }


	/**
	 * Queues the listener for btAddress before asking for connection type 7. The callback is then
	 * in place whether the outcome arrives through sendConnectSuccessResult or
	 * sendConnectFailResult. Returns true only when manageConnectionInfo gives 0.
	 */
	@Override
	public boolean connectWifiDirect(String btAddress, ConnectListener listener) throws RemoteException {

		if (listener != null) {
			synchronized (mConnectListenerMapListLock) {
				// Creates the list on first use and puts it back each time, so several callers
				// waiting on one address are all notified together.
				ArrayList<ConnectListener> connectListeners = mConnectListenerMapList.get(btAddress);
				if (connectListeners == null) {
					connectListeners = new ArrayList<ConnectListener>();
				}
				connectListeners.add(listener);
				mConnectListenerMapList.put(btAddress, connectListeners);
			}
		}

		// A null address gives -2 and a missing host manager gives -3 from manageConnectionInfo;
		// both count as failure here.
		int result = manageConnectionInfo(btAddress, 7);
		com.samsung.android.hostmanager.log.Log.d(TAG, "CM::connectWifiP2p  CallingUid : " + getCallingUid() + " listener : "
				+ listener + " result : " + result);

		boolean returnValue = ( result == 0 );

		if (!returnValue ) {
			Log.e(TAG, "CM::manageConnectionInfo for WIFI_P2P failed.");
			// On an immediate failure, every listener queued for the address gets onFailure(6),
			// including ones from earlier calls, and the queue is removed. For example, two
			// pending callers and a result of -3 both receive onFailure(6).
			sendConnectFailResult(btAddress, 6);
		}

		return returnValue;
	}

	@Override
	public boolean disconnectWifiDirect( String btAddress ) throws RemoteException {
		// Connection type 8 is requested with no listeners involved; only a result of 0 counts as
		// success.
		int result = manageConnectionInfo(btAddress, 8 );
		com.samsung.android.hostmanager.log.Log.d(TAG, "CM::disconnectWifiP2p  CallingUid : " + getCallingUid() + " result : " + result);
		return ( result == 0 );
	}

	/**
	 * Removes the address's whole queue under the lock, then calls onFailure on each listener.
	 * Nothing happens if no queue exists. Because removal comes first, each queued listener is
	 * told once.
	 */
	public void sendConnectFailResult(String btAddress, int errorCode) {
		Log.d(TAG, "sendConnectFailResult  btAddress : " + btAddress + "  errorCode : " + errorCode);

		synchronized (mConnectListenerMapListLock) {
			ArrayList<ConnectListener> connectListeners = mConnectListenerMapList.remove(btAddress);

			if (connectListeners == null)
				return;

			for (ConnectListener cl : connectListeners) {
				Log.d(TAG, "sendConnectFailResult to listener : " + cl);

				try {
					// Callbacks run while the lock is held. A connectWifiDirect arriving meanwhile
					// waits, then starts a fresh queue for the address.
					cl.onFailure(errorCode);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			// Clears the removed list after delivery; the map no longer refers to it.
			connectListeners.clear();
		}
	}

	/**
	 * Mirrors sendConnectFailResult: calls onSuccess on each queued listener after removing the
	 * queue.
	 */
	public void sendConnectSuccessResult(String btAddress) {
		Log.d(TAG, "sendConnectSuccessResult  btAddress : " + btAddress);

		synchronized (mConnectListenerMapListLock) {
			ArrayList<ConnectListener> connectListeners = mConnectListenerMapList.remove(btAddress);

			if (connectListeners == null)
				return;

			for (ConnectListener cl : connectListeners) {
				Log.d(TAG, "sendConnectSuccessResult to listener : " + cl);

				try {
					cl.onSuccess();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			connectListeners.clear();
		}
	}

	/**
	 * Builds one NotificationInfo per wearable whose notification manager marks the package. Each
	 * combines the size limit, attribute priority order, show-while-using-phone flag and wear
	 * state. Returns null rather than an empty list when nothing qualifies.
	 */
	@Override
	public List<NotificationInfo> getNotificationInfo(String app_Packagename)
			throws RemoteException {
		Log.e(TAG, "getNotificationInfo [" + app_Packagename + "]");
		int notificationPrefsFlags = 7;
		NotificationApp app;
		List<NotificationInfo> resultList = null;
		List<DeviceInfo> wearableList = getAllWearableStatus();
		if (wearableList != null && wearableList.size() > 0) {
			int index = 0;
			for (DeviceInfo deviceInfo : wearableList) {
				if (deviceInfo != null && deviceInfo.getNotification() != null) {
					app = null;
					// index stays 0 on every pass, so this lookup runs for every device.
					if (index == 0) {
						try {
							if(ManagerUtils.getNotificationManager(deviceInfo.getDeviceID()) != null) {
								app = ManagerUtils.getNotificationManager(deviceInfo.getDeviceID())
										.isExistAndMarked(index, app_Packagename,
												notificationPrefsFlags);
							}
						} catch (DeviceNotSupportedException e) {
							e.printStackTrace();
						}
					}
					if (app != null) {
						// The priority string comes from the device's notification data. When it
						// parses to null or an empty array, the fixed order {0,2,3,1} is used.
						int[] components = Utils.parseComponents(deviceInfo.getNotification().get(
								"DeviceBTNotificationAttributePriority"));
						if(components == null || components.length == 0) {
							components = new int[]{0,2,3,1};
						}
						// Integer.valueOf throws NumberFormatException for a missing or
						// non-numeric size, and nothing here catches it. Traced: an app value of
						// 25 with a device size of "1024" gives 1024, while an app value of 300
						// gives 300.
						int maxByteDevice = Integer.valueOf(deviceInfo.getNotification().get(
								"DeviceBTNotificationSize"));
						// 25 means the app has no own limit, so the device limit applies
						int maxByte = app.getMaxByte() == 25 ? maxByteDevice
								: app.getMaxByte();
						NotificationSettings nSettings = null;
						try {
							nSettings = ManagerUtils.getNotificationManager(deviceInfo.getDeviceID())
								.getNotificationSettings();
						} catch (DeviceNotSupportedException e) {
							e.printStackTrace();
						}
						// A device without settings is skipped by continue and adds nothing.
						// resultList may still be null after the loop.
						if(nSettings == null) {
						    Log.e(TAG, "getNotificationInfo :: getNotificationSettings is null");
						    continue;
						}
						if(resultList == null) resultList = new ArrayList<NotificationInfo>();
						// Under ultra power saving mode this forces true, whereas
						// getLimitNotificationSetting forces false in that mode.
						boolean showWhileUsingPhone = CommonUtils.isUltraPowerSavingMode() ? true :
				                nSettings.getShowWhileUsingPhone();
						boolean isGearOnHand = true;
						// The setup manager is used without a null check. If it is null, the
						// NullPointerException leaves the method uncaught.
						SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceInfo.getDeviceID());
						SettingsSetup settingsSetup = setupmgr.getSettingsSetup();
						if(settingsSetup != null){
							int gearWear = settingsSetup.getGearWearOnOff();
							// A wear setting of 0 or 1 gives true, any other value such as 2 gives
							// false, and missing settings keep true.
							isGearOnHand = (gearWear == 1 || gearWear == 0 )? true:false;
						}
						resultList.add(new NotificationInfo(deviceInfo.getDeviceID(),
								deviceInfo.getDeviceType(),
								app.getAppId(),
								maxByte,
								components,
								showWhileUsingPhone,
								isGearOnHand));
						Log.d(TAG, "[" + app_Packagename + "] for Device(" + deviceInfo.getDeviceID() + ") is allowed");
					}
				}
				else {
					Log.e(TAG, "deviceInfo.getNotification() is null");
				}

			}
		} else {
			Log.e(TAG, "we do not have connected devices");
		}

		if (resultList == null) {
			Log.e(TAG, "Notification for application [" + app_Packagename + "] is not found");
		}
		return resultList;
	}

	/**
	 * Removes any current P2P group. Then, whether the removal succeeded or failed, it retries
	 * connectWifiDirect one second later with the same address and listener.
	 */
	@Override
	public void forceConnectWifiDirect(final String btAddress, final ConnectListener listener) throws RemoteException {

		Log.d(TAG, "CM::forceConnectWifiDirect  CallingUid : " + getCallingUid());

		WifiP2pManager mManager = (WifiP2pManager)HMApplication.getAppContext().getSystemService(Context.WIFI_P2P_SERVICE);
		// The channel listener resets the shared channel when the framework reports it lost, so
		// the next call initializes a fresh one.
		if (sP2pChannel == null) {
			// Initialized on the application's main looper, so the removeGroup callbacks, and the
			// Handler they create, run on the main thread.
			sP2pChannel = mManager.initialize(HMApplication.getAppContext(), HMApplication.getAppContext().getMainLooper(), new WifiP2pManager.ChannelListener() {
				@Override
				public void onChannelDisconnected() {
					sP2pChannel = null;
				}
			});
		}
		Channel mChannel = sP2pChannel;

		mManager.removeGroup(mChannel, new ActionListener() {
			@Override
			public void onSuccess() {
				Log.d(TAG, "Success removeGroup");
				// Both outcomes go on to the connect step; the removal result does not change what
				// follows.
				waitAndConnectWifiDirect();
			}

			@Override
			public void onFailure(int reason) {
				Log.d(TAG, "Failed removeGroup");
				waitAndConnectWifiDirect();
			}

			private void waitAndConnectWifiDirect() {
				// new Handler() binds to the looper of the thread running this callback. The
				// one-second delay passes before connectWifiDirect queues the listener and
				// requests the link.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							// There is no binder caller to return to here, so a RemoteException is
							// only printed.
							connectWifiDirect(btAddress, listener);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}, 1000);
			}
		});
	}
	
	@Override
	public boolean isDownloadInProgress(String downloadOperationId) throws RemoteException {
		// Always false; no download state is tracked here.
		return false;
	}

	@Override
	public Bundle getSHealthSupportInfo() throws RemoteException {
		return null;
	}

	@Override
	public void syncSHealthSupportInfo() throws RemoteException {

	}

	@Override
	public int getinstalledAppType(String deviceId, String packageName) throws RemoteException {
        Log.d(TAG, "getinstalledAppType(), packageName: " + packageName);
            return mHostManager.getInstalledAppType(deviceId, packageName);
    }

	@Override
	public boolean isConnecting() throws RemoteException {
		boolean retValue = false;
		if(mHostManager != null) {
			// False when no host manager is attached.
			retValue = mHostManager.isConnecting();
		} else {
			Log.d(TAG, " isConnecting() mHostManager is null");		
		}
		return retValue;
	}

	@Override
	public List<String> getAllInstalledGearPackages(String deviceID) throws RemoteException {
		Log.d(TAG, " getAllInstalledGearPackages() AppsForYou");
		return mHostManager.getAllInstalledGearPackages(deviceID);
	}

	@Override
	public boolean parseValidationFromXML(String prepaidXML) {
		return false;
	}

	@Override
	public void syncGearAppsForYouInfo() throws RemoteException {
		Log.d(TAG, " syncGearAppsForYouInfo");
		mHostManager.syncGearAppsForYouInfo();
	}
	@Override
	public void syncAppsyncCompleted() throws RemoteException {
		Log.d(TAG, " syncAppsyncCompleted");
		mHostManager.syncAppsyncCompleted();
	}



	@Override
	public void syncAppInstallInfo() throws RemoteException {
		Log.d(TAG, " syncGearAppsForYouInfo");
		mHostManager.syncAppInstallInfo();
	}

	/**
	 * The store-info and watch-face events below go to every callback with no filter; each
	 * RemoteException is logged and skipped.
	 */
	public void onAppSyncInfo(boolean needToShowWebStoreinfo) {

		Log.d(TAG, " onAppSyncInfo ");
		if (mIHostManagerListener != null) {
            for (Entry<String, IHostManagerListener> listener : mIHostManagerListener.entrySet()){
                try {
                	Log.d(TAG,"IU: onAppSyncInfo Listener: " + listener);
                    listener.getValue().onAppSyncInfo(needToShowWebStoreinfo);
                } catch (RemoteException e) {
                	Log.d(TAG, "Remote Exception at onAppSyncInfo()");
                    e.printStackTrace();
                }
            }
		}else{
			Log.d(TAG, "mIHostManagerListener is null");
		}	
	}
	
	public void onGearAppsForYouInfo(boolean needToShowWebStoreinfo) {

		Log.d(TAG, " onGearAppsForYouInfo ");
		if (mIHostManagerListener != null) {
            for (Entry<String, IHostManagerListener> listener : mIHostManagerListener.entrySet()){
                try {
                	Log.d(TAG,"IU: onGearAppsForYouInfo Listener: " + listener);
                    listener.getValue().onGearAppsForYouInfo(needToShowWebStoreinfo);
                } catch (RemoteException e) {
                	Log.d(TAG, "Remote Exception at onGearAppsForYouInfo()");
                    e.printStackTrace();
                }
            }
		}else{
			Log.d(TAG, "mIHostManagerListener is null");
		}	
	}

	public void onGearAppsInstall(String packageInstalled) {
		Log.d(TAG, " onGearAppsInstall ");
		if (mIHostManagerListener != null) {
            for (Entry<String, IHostManagerListener> listener : mIHostManagerListener.entrySet()){
                try {
                	Log.d(TAG,"IU: onGearAppsInstall Listener: " + listener);
                    listener.getValue().onGearAppsInstall(packageInstalled);
                } catch (RemoteException e) {
                	Log.d(TAG, "Remote Exception at onGearAppsInstall()");
                    e.printStackTrace();
                }
            }
		}else{
			Log.d(TAG, "mIHostManagerListener is null");
		}	
	}

	public void onGearWatchFaceInfo(boolean refreshWatchFace) {
		Log.d(TAG, " onGearWatchFaceInfo ");
		if (mIHostManagerListener != null) {
            for (Entry<String, IHostManagerListener> listener : mIHostManagerListener.entrySet()){
                try {
                	Log.d(TAG,"IU: onGearWatchFaceInfo Listener: " + listener);
                    listener.getValue().onGearWatchFaceInfo(refreshWatchFace);
                } catch (RemoteException e) {
                	Log.d(TAG, "Remote Exception at onGearWatchFaceInfo()");
                    e.printStackTrace();
                }
            }
		}else{
			Log.d(TAG, "mIHostManagerListener is null");
		}
	}

	@Override
	public boolean isDataExchanging(){
		// Answers with the connection-exchange receiver's getIsNeedToGetAppInfo flag, without
		// asking the host manager.
		boolean ret = ConnectionExchangeJSONReceiver.getInstance().getIsNeedToGetAppInfo();
		Log.d(TAG, "isDataExchanging()::returnValue = " + ret);
		return ret;
	}

	@Override
	public void sendPermissionForJSONRequest(String permissionString,String callbackUrl) {
		Log.d(TAG, "inside sendPermissionForJSONRequest() String:: " + permissionString);
		// The third argument is fixed at false for calls arriving through this interface.
		mHostManager.sendPermissionForJSONRequest(permissionString, callbackUrl, false);

	}

	@Override
	public ArrayList<AppInfoPromotion> getParseInfo(String prepaidXML) {
		Log.d(TAG, "getParseInfo");
		return mHostManager.getParseInfo(prepaidXML);
	}

	@Override
	public ArrayList<WatchFacePromotion> getWatchFaceParseInfo(String prepaidXML) {
		Log.d(TAG, "getParseInfo");
		return mHostManager.getWatchFaceParseInfo(prepaidXML);
	}

	@Override
	public void fetchAppsForYouFromVolleyForcefully() {
		Log.d(TAG, "fetchAppsForYouFromVolleyForcefully");
		mHostManager.fetchAppsForYouFromVolleyForcefully();
	
	}

	@Override
	public void fetchWatchFaceFromVolleyForcefully() {
		Log.d(TAG, "fetchWatchFaceFromVolleyForcefully");
		mHostManager.fetchWatchFaceFromVolleyForcefully();		
	}

	@Override
	public boolean isappInstalled(String packageName) {
		boolean returnVal = false;
		try{
			// The return inside finally makes the method answer false after any exception. It
			// would also discard any throwable that the catch above does not handle.
			returnVal = mHostManager.isappInstalled(packageName);
		} catch(Exception e) {
			// We don't expect it throws any error;
			e.printStackTrace();
		} finally {
			return returnVal;
		}
	}

	@Override
	public void clearWebStoreInstalledAppNames() throws RemoteException {
		Log.d(TAG, "fetchAppsForYouFromVolleyForcefully");
		mHostManager.clearWebStoreInstalledAppNames();		
	}

    @Override
    public void setClocksOrderSetup(String deviceID, List<ClocksOrderSetup> mClocksOrderList)
            throws RemoteException {
        Log.d(TAG, "(HM)HostManagerInterface.java::setClocksOrderSetup()");
        // The ArrayList casts in the order and hide-app setters rely on the stub's unmarshalling,
        // as in setClocksSetup.
        mHostManager.startSetClocksOrderSetup(deviceID, (ArrayList<ClocksOrderSetup>)mClocksOrderList);

    }

    @Override
    public void setAppsOrderSetup(String deviceID, List<AppsOrderSetup> mAppsOrderSetup)
                throws RemoteException {
        Log.d(TAG, "(HM)HostManagerInterface.java::setAppsOrderSetup()");
        mHostManager.startSetAppsOrderSetup(deviceID, (ArrayList<AppsOrderSetup>)mAppsOrderSetup);
    }

    @Override
    public void setHideAppsInMyAppSetup(String deviceID, List<HideAppsSetup> mAppsOrderSetup)
            throws RemoteException {
        Log.d(TAG, "(HM)HostManagerInterface.java::setAppsOrderSetup()");
        mHostManager.startSetHideAppsInMyAppSetup(deviceID, (ArrayList<HideAppsSetup>)mAppsOrderSetup);
    }

    @Override
    public void orderMyAppsSetupData(String deviceID, boolean enable) throws RemoteException {
        Log.d(TAG, "(HM)HostManagerInterface.java::orderMyAppsSetupData()");
        mHostManager.startOrderMyAppsSetupData(deviceID, enable);
    }

    @Override
	public void reservedESIM1() throws RemoteException {

	}

    @Override
    public void reservedESIM2() throws RemoteException {

    }

    @Override
    public void setWidgetsOrderSetup(String deviceID, List<WidgetOrderList> mWidgetOrderSetup)
            throws RemoteException {
        Log.d(TAG, "(HM)HostManagerInterface.java::setWidgetsOrderSetup()");
        mHostManager.startSetWidgetsOrderSetup(deviceID, (ArrayList<WidgetOrderList>)mWidgetOrderSetup);
    }

	@Override
	public void sendReactivationLockMessage(int requestID, String deviceID,
			String accountID) {
		// Not Used

	}

	@Override
	public void procHandleReactivationLock(int resonCode,String deviceID) {
		Log.d(TAG, "sendReactivationLockSetMessage()::");
		mHostManager.procHandleReactivationLock(resonCode,deviceID);

	}



	@Override
	public void sendGearAuthCodeMessage(String deviceID) {
		// Not Used
	}

	@Override
	public void procHandleGearAuthCode(int resonCode, String deviceID) {
		Log.d(TAG, "sendGearAuthCodeMessage()::");
		mHostManager.procHandleGearAuthCode(resonCode,deviceID);
	}

    @Override
    public void saveEmergencyContactsPreference(String id, String rawCId, boolean isAdded) {
        Log.d(TAG, "saveEmergencyContactsPreference()::contact id " + id + " isAdded " + isAdded + " rawContactID " +rawCId);
        // Contacts go to a private preference file from the encryption context, keyed by contact
        // id with the raw contact id as the value.
        SharedPreferences prefGlobal = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_hm_EMERGENCY_CONTACT_ID", Context.MODE_PRIVATE);
        Editor prefEditor = prefGlobal.edit();
        if (isAdded) {
            Log.d(TAG, "Adding contact with _id = " + id);
            prefEditor.putString(id, rawCId);
        } else {
            Log.d(TAG, "Removing contact with _id =  " + id);
            prefEditor.remove(id);
        }
        // commit writes synchronously, so the stored contacts are saved before the device is told
        // to refresh.
        prefEditor.commit();

        // Message 5044 with empty data is sent to the device id looked up by the fixed type
        // string; sendJSONDataFromApp forwards it without checking for null.
        sendJSONDataFromApp(
                WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear"),
                5044, "");

    }

    @Override
    public void removeEmergencyContactsPreference() {
        Log.d(TAG, "removeEmergencyContactsPreference()");
        SharedPreferences prefGlobal = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                .getSharedPreferences("bnr_hm_EMERGENCY_CONTACT_ID",
                        Context.MODE_PRIVATE);
        Editor editor = prefGlobal.edit();
        // Clears every stored contact. apply writes in the background, and no message is sent to
        // the device.
        editor.clear();
        editor.apply();
    }

    @Override
    public boolean getGearWearOnOffSetting(String deviceID) throws RemoteException {
        // Defaults to true, and that default also stands when any exception occurs, because the
        // whole lookup is caught.
        boolean ret = true;
        SettingsSetup settingsSetup =null;
        try {

            // Same null-id fallback as getLimitNotificationSetting: the first wearable that has
            // notification data.
            if (deviceID == null) {
                List<DeviceInfo> wearableList = getAllWearableStatus();
                if (wearableList != null && wearableList.size() > 0) {
                    for (DeviceInfo deviceInfo : wearableList) {
                        if (deviceInfo != null && deviceInfo.getNotification() != null) {
                            deviceID = deviceInfo.getDeviceID();
                            break;
                        }
                    }

                }
            }


            SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
            settingsSetup = setupmgr.getSettingsSetup();
            if(settingsSetup != null){
                int gearWear = settingsSetup.getGearWearOnOff();
                // A value of 0 or 1 gives true and any other value gives false, matching
                // getNotificationInfo.
                ret = (gearWear == 1 || gearWear == 0) ? true : false;
            }

            Log.d(TAG, "getGearWearOnOffSetting() deviceId : " + deviceID + "  ret : " + ret);
        } catch (Exception e) {
            Log.e(TAG, "Exception while getGearWearOnOffSetting");
        }

        return ret;
    }
    @Override
    public void recoveryClocksSetupList(String deviceID) throws RemoteException {
    	
    	mHostManager.startRecoveryClocksSetupList(deviceID);    	
    }

    @Override

    public void logging(String tag, String message) throws RemoteException {

        // Writes the caller's tag and message through the hostmanager log class rather than the
        // utils Log used elsewhere.
        com.samsung.android.hostmanager.log.Log.d(tag, message);

    }
    
    @Override
    public boolean getNumberSyncRegister(String deviceId){
    	boolean state = false;
    	String value = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId ,
				"PrefSettings", "number_sync_register");
    	// Case-insensitive match on the stored string. Any value other than "true" in some case,
    	// including null, gives false.
    	state = "true".equalsIgnoreCase(value);
    	Log.d(TAG, "getNumberSyncRegister() - state: "+state);
    	return state;
    }
    
    @Override
    public boolean getNumberSyncOnOff(String deviceId){
    	boolean state = false;
    	String value = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId ,
				"PrefSettings", "number_sync_state");
    	state = "true".equalsIgnoreCase(value);
    	Log.d(TAG, "getNumberSyncOnOff() - state: "+state);
    	return state;
    }
    
    /**
     * Refreshes the notification manager's grey-out list before broadcasting the new state.
     * Without a notification manager the refresh is skipped, but the broadcast still goes out.
     */
    public void sendNumberSyncRegister(String deviceId, boolean state){
    	Log.d(TAG, "sendNumberSyncRegister() - state: "+state);
    	try {
			if(ManagerUtils.getNotificationManager(deviceId) != null) {
				ManagerUtils.getNotificationManager(deviceId).updateGreyOutApps();
			}
		} catch (DeviceNotSupportedException e) {
			e.printStackTrace();
		}
    	Intent intent = new Intent();
		intent.setAction("com.samsung.android.watchmanager.ACTION_NUMBERSYNC_REGISTER");
		intent.putExtra("numbersync_register", state);
		String permission = "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER";
		// Only receivers holding the given permission receive this broadcast.
		BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent, permission);

    }

    public void sendNumberSyncOnOff(String deviceId, boolean state){
    	Log.d(TAG, "sendNumberSyncOnOff() - state: "+state);
    	try {
			if(ManagerUtils.getNotificationManager(deviceId) != null) {
				ManagerUtils.getNotificationManager(deviceId).updateGreyOutApps();
			}
		} catch (DeviceNotSupportedException e) {
			e.printStackTrace();
		}
    	Intent intent = new Intent();
		intent.setAction("com.samsung.android.watchmanager.ACTION_NUMBERSYNC_STATE");
		intent.putExtra("numbersync_onoff", state);
		String permission = "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER";
		BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent, permission);

    }
    
    @Override
    public String getSIMCarrier( String deviceID, String mcc, String mnc){
    	return CallForwardManager.getSIMCarrier(deviceID, mcc, mnc);
    }
    
    @Override
    public void getUpdateBageCount(){
    	Log.d(TAG, "getUpdateBageCount");
    }

    @Override
    public void getCloudBNRInfo(){
        Log.d(TAG, "getCloudBNRInfo");
		// The backup calls here and below go to the backup manager singleton with the application
		// context; none of them need the host manager.
		SCloudBNRManager mng = SCloudBNRManager.getInstance();
		mng.getBackupData(HMApplication.getAppContext());
    }

    @Override
    public void doCloudBNRBackup(){
        Log.d(TAG, "doCloudBNRBackup()");
		SCloudBNRManager mng = SCloudBNRManager.getInstance();
		mng.doBackup(HMApplication.getAppContext());
    }

    @Override
    public void doCloudBNRRestore(String backup_id, boolean resetBnr){
      Log.d(TAG, "doCloudBNRRestore() "+backup_id);
      SCloudBNRManager mng = SCloudBNRManager.getInstance();
      mng.doRestore(HMApplication.getAppContext(), backup_id, resetBnr);
    }

    @Override
    public void setCloudBNRAutobackup(boolean onoff){
        Log.d(TAG, "setCloudBNRAutobackup() "+onoff);
        // true starts the auto-backup trigger service, and false disables it.
        if(onoff)
            AutoBackupTriggerService.initService(HMApplication.getAppContext());
        else
            AutoBackupTriggerService.disableService(HMApplication.getAppContext());
    }

    @Override
    public void doGSIMStatusLog(String deviceid) {
        // The current connection check is evaluated first and passed along, so the log reflects
        // the state at call time.
        mHostManager.startGSIMStatusLogging(deviceid, isConnectedWithCM(deviceid));
    }

    @Override
    public void sendIntentRes(String deviceid,String remote_app_id, String data, String result, int error_code) {
        Log.d(TAG, "sendIntentRes()::");
        mHostManager.sendIntentRes(deviceid,remote_app_id, data, result, error_code);
    }

    @Override
    public void notifyWatchFaceSetting(String targetBT) throws RemoteException {
        mHostManager.notifyWatchFaceSetting(targetBT);
    }

    /**
     * Clears earlier records for actionId, then starts an install under a fresh request id. The id
     * is actionId, an underscore and the current time in milliseconds, which
     * getInstallingTizenTimeStamp later splits apart. For example, "abc" at 12345 ms gives
     * "abc_12345".
     */
    @Override
    public void installTizenAppWithId(String actionId, String file, int fromApp) throws RemoteException {
        Log.d(PM_TAG, TAG + ": installTizenAppWithId() called");
        // Runs before the new id is made and removes every stored request id that starts with
        // actionId.
        removeInstallingTizenApp(actionId);
        String request = actionId + "_" + System.currentTimeMillis();
        Log.d(PM_TAG, TAG + ": ID " + request);

        if (mHostManager != null) {
            mHostManager.startInstallTizenApp(request, file, fromApp);
        } else {
            Log.d(PM_TAG, TAG + ": Host Manager instance null");
        }
    }

    /**
     * Searches the stored request-id set for an entry starting with actionId and returns the
     * number after its first underscore. Returns 0 when nothing matches or nothing parses.
     */
    @Override
    public long getInstallingTizenTimeStamp(String actionId) throws RemoteException {
        Log.d(PM_TAG, TAG + ": getInstallingTizenTimeStamp() called with " + actionId);
        long result = 0L;
        // getStringSet's result is only read here, so no copy is made.
        SharedPreferences prefs =FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("dummy_apk_installed", Context.MODE_PRIVATE);
        Set<String> set_origin = prefs.getStringSet("requestId", new HashSet<String>());

        // HashSet order is unspecified, so if several entries match, which timestamp is returned
        // is not fixed.
        for (String name : set_origin) {
            if(!name.startsWith(actionId)) {
                continue;
            }
            // split("_") yields the part after the first underscore: "abc_12345" gives 12345. An
            // actionId that itself contains an underscore, such as "a_b", yields "b" here, which
            // fails to parse and is skipped.
            String[] infos = name.split("_");
            if (infos.length > 1) {
                try {
                    result = Long.parseLong(infos[1]);
                }catch (Exception e){
                    e.printStackTrace();
                    // An unparsable part moves on to the next entry instead of failing the call.
                    continue;
                }
                return result;
            }
        }
        return result;
    }

    /**
     * Deletes every stored install record whose request id starts with actionId, along with its
     * package-name key and suffixed detail keys, then writes back the reduced id set. Because
     * matching is by prefix, "app" also removes "app2_" records.
     */
    @Override
    public void removeInstallingTizenApp(String actionId) throws RemoteException {
        Log.d(PM_TAG, TAG + ": removeInstallingTizenApp() called");
        SharedPreferences prefs =FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("dummy_apk_installed", Context.MODE_PRIVATE);
        Set<String> temp = new HashSet<String>();
        // Copied into a new HashSet because the set returned by getStringSet must not be modified
        // in place.
        Set<String> set_origin = new HashSet<String>(prefs.getStringSet("requestId", new HashSet<String>()));

        for (String name : set_origin) {
            if (name.startsWith(actionId)) {
                temp.add(name);
            }
        }
        if (temp.size() > 0) {
            SharedPreferences.Editor edInstalled = prefs.edit();
            for (String requestId : temp) {
                set_origin.remove(requestId);
                // The value stored under the request id is a package name that is itself a key, so
                // that key is removed as well.
                String hPackageName = prefs.getString(requestId, "");
                edInstalled.remove(requestId);
                edInstalled.remove(hPackageName);
                edInstalled.remove(requestId + "_from");
                edInstalled.remove(requestId + "_isNew");
                edInstalled.remove(requestId + "_master_app_name");
                edInstalled.remove(requestId + "_master_app_packagename");
                edInstalled.remove(requestId + "_master_app_deeplink");
                edInstalled.remove(requestId + "_filepath");

                // The signature and backup path keys are removed only when present, with "empty"
                // serving as the absent marker.
                if( !prefs.getString(requestId + "_signature_filepath", "empty").equals( "empty" ) )
                    edInstalled.remove(requestId+"_signature_filepath");

                if( !prefs.getString(requestId + "_backup_filepath", "empty").equals( "empty" ) )
                    edInstalled.remove(requestId+"_backup_filepath");

            }
            // The reduced copy replaces the stored set, and apply writes it asynchronously.
            edInstalled.putStringSet("requestId", set_origin);
            edInstalled.apply();
        }

    }

    /**
     * The badge count reaches the filtered callbacks for the connected device of the fixed type.
     * Nothing is sent when no such device is connected.
     */
    public void onUpdateFOTABadgeCount(int count){
    	Log.d(TAG, "onUpdateFOTABadgeCount: [count:"+count+"]");
		String deviceId =   WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		if(deviceId != null) {
			ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(deviceId);
			if (localListener != null) {
				for (Entry<String, IHostManagerListener> listener : localListener.entrySet()) {
					try {
						Log.d(TAG,"IU: onUpdateFOTABadgeCount Listener: " + listener);
						listener.getValue().onUpdateFOTABadgeCount(count);
					}catch(DeadObjectException e){
						Log.d(TAG,"DeadObjectException at onUpdateFOTABadgeCount()");
					}catch (RemoteException e) {
						Log.d(TAG,"Remote Exception at onUpdateFOTABadgeCount()");
						e.printStackTrace();
					}
				}
			} else {
				Log.d(TAG, "localListener is null");
			}
		} else {
			Log.d(TAG, "onUpdateFOTABadgeCount deviceId is null");
		}
    }
    
	@Override
	public void PMlogging(String tag, String message) throws RemoteException {

		// Routes the caller's log line through the package-manager log class.
		com.samsung.android.hostmanager.pm.log.Log.d(tag, message);
	}

    @Override
    public void setNextWatchface(String currentClockPkg, String btAddress) throws RemoteException {
    	mHostManager.setNextWatchface(currentClockPkg, btAddress);
    }

    @Override
    public String checkInstalledGearAppVersion(String packageName) {
        return mHostManager.checkInstalledGearAppVersion(packageName);
    }
    
    @Override
    public void clearPreference(String prefFileName) {
    	// Only logs an error when no host manager is attached; the clear is skipped.
    	if(mHostManager == null)
			Log.e(TAG, "(HM)HostManagerInterface.java::clearPreference() mHostManager is NULL");
		else
			mHostManager.clearPreference(prefFileName);
    }
    
    @Override
    public void clearPreferenceFromCe(String prefFileName) {
    	if(mHostManager == null)
			Log.e(TAG, "(HM)HostManagerInterface.java::clearPreference() mHostManager is NULL");
		else
			mHostManager.clearPreferenceFromCe(prefFileName);
    }

	@Override
	public void settingFullSync(String deviceId) {
		mHostManager.settingFullSync(deviceId);
	}

	@Override
	public boolean isRemovable(String packageName) {
		return mHostManager.isRemovable(packageName);
	}

	@Override
	public void executeApp(String appInfo) {
		mHostManager.executeApp(appInfo);
	}

	@Override
	public boolean settingSync(int actionMsgId, String tagName, String parent, String data) {
		return mHostManager.settingSync(actionMsgId, tagName, parent, data);
	}

	@Override
	public boolean settingSyncWithAttribute(int actionMsgId, String tagName, String parentName, String attributeName, String data) {
		return mHostManager.settingSyncWithAttribute(actionMsgId, tagName, parentName, attributeName, data);
	}

	@Override
	public boolean settingSyncList(int actionMsgId, String tagName, String parentName, List<String> data) {
		// Cast to ArrayList as with the setup lists; this holds for lists the stub unmarshalled.
		return mHostManager.settingSync(actionMsgId, tagName, parentName, (ArrayList<String>) data);
	}

	@Override
	public SoundSetting getSoundSetting() {
		return mHostManager.getSoundSetting();
	}

    @Override
    public DisplaySetting getDisplaySetting() {
        return mHostManager.getDisplaySetting();
    }

    @Override
    public AdvancedFeatures getAdvancedFeatures() {
            return mHostManager.getAdvancedFeatures();
    }

    @Override
    public Accessibility getAccessibility() {
        return mHostManager.getAccessibility();
    }

	/**
	 * The operator, subscription, service status, eligibility and push-token senders all follow
	 * this shape: find the connected device of the fixed type, stop with an error log if it or the
	 * listener map is missing, then deliver to the filtered callbacks.
	 */
	public void sendOperatorInfoToAppForTest(GetOperatorInfoResponse mGetOperatorInfoResponse) {
		EsimLog.d(TAG, "sendOperatorInfoToAppForTest()");
		String deviceId =   WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		if(deviceId == null) {
			EsimLog.e(TAG, "sendOperatorInfoToAppForTest() - deviceId is null");
			return;
		}

		ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(deviceId);
		if(localListener == null) {
			EsimLog.e(TAG, "sendOperatorInfoToAppForTest() - localListener is null");
			return;
		}

		for (Entry<String, IHostManagerListener> listener : localListener.entrySet()) {
			try {
				EsimLog.d(TAG, "IU:sendOperatorInfoToAppForTest() - Listener: " + listener);
				listener.getValue().sendOperatorInfoToAppForTest(mGetOperatorInfoResponse);
			}catch (RemoteException e) {
				EsimLog.d(TAG,"Remote Exception at sendOperatorInfoToAppForTest()");
				e.printStackTrace();
			}
		}
	}

	public void sendOperatorInfoToApp(SetOperatorInfoResponse mSetOperatorInfoResponse, int operatorIndex){
		EsimLog.d(TAG, "sendOperatorInfoToApp()");
		String deviceId =   WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		if(deviceId == null) {
			EsimLog.e(TAG, "sendOperatorInfoToApp() - deviceId is null");
			return;
		}

		ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(deviceId);
		if(localListener == null) {
			EsimLog.e(TAG, "sendOperatorInfoToApp() - localListener is null");
			return;
		}

		for (Entry<String, IHostManagerListener> listener : localListener.entrySet()) {
			try {
				EsimLog.d(TAG, "IU:sendOperatorInfoToApp() - Listener: " + listener);
				listener.getValue().sendOperatorInfoToApp(mSetOperatorInfoResponse, operatorIndex);
			}catch (RemoteException e) {
				EsimLog.d(TAG,"Remote Exception at sendOperatorInfoToApp()");
				e.printStackTrace();
			}
		}

	}

	public void sendStartSubscriptionToApp(StartSubscriptionResponse mStartSubscriptionResponse){
		EsimLog.d(TAG, "sendStartSubscriptionToApp()");
		String deviceId =   WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		if(deviceId == null) {
			EsimLog.e(TAG, "sendStartSubscriptionToApp() - deviceId is null");
			return;
		}

		ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(deviceId);
		if(localListener == null) {
			EsimLog.e(TAG, "sendStartSubscriptionToApp() - localListener is null");
			return;
		}

		for (Entry<String, IHostManagerListener> listener : localListener.entrySet()) {
			try {
				EsimLog.d(TAG, "IU:sendStartSubscriptionToApp() - Listener: " + listener);
				listener.getValue().sendStartSubscriptionToApp(mStartSubscriptionResponse);
			}catch (RemoteException e) {
				EsimLog.d(TAG,"Remote Exception at sendStartSubscriptionToApp()");
				e.printStackTrace();
			}
		}

	}

	public void sendServiceStatusToApp(CheckServiceStatusResponse mServiceStatusResponse){
		EsimLog.d(TAG, "sendServiceStatusToApp()");
		String deviceId =   WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		if(deviceId == null) {
			EsimLog.e(TAG, "sendOperatorInfoToApp() - deviceId is null");
			return;
		}

		ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(deviceId);
		if(localListener == null) {
			EsimLog.e(TAG, "sendServiceStatusToApp() - localListener is null");
			return;
		}

		for (Entry<String, IHostManagerListener> listener : localListener.entrySet()) {
			try {
				EsimLog.d(TAG, "IU:sendServiceStatusToApp() - Listener: " + listener);
				listener.getValue().sendServiceStatusToApp(mServiceStatusResponse);
			}catch (RemoteException e) {
				EsimLog.d(TAG,"Remote Exception at sendOperatorInfoToApp()");
				e.printStackTrace();
			}
		}

	}

	public void sendCheckEligibleOnlyToApp(CheckEligibleOnlyResponse mResponse) {
		EsimLog.d(TAG, "sendCheckEligibleOnlyToApp()");
		String deviceId =   WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		if(deviceId == null) {
			EsimLog.e(TAG, "sendCheckEligibleOnlyToApp() - deviceId is null");
			return;
		}

		ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(deviceId);
		if(localListener == null) {
			EsimLog.e(TAG, "sendCheckEligibleOnlyToApp() - localListener is null");
			return;
		}

		for (Entry<String, IHostManagerListener> listener : localListener.entrySet()) {
			try {
				Log.d(TAG, "IU:sendCheckEligibleOnlyToApp() - Listener: " + listener);
				listener.getValue().sendCheckEligibleOnlyToApp(mResponse);
			}catch (RemoteException e) {
				Log.d(TAG,"Remote Exception at sendCheckEligibleOnlyToApp()");
				e.printStackTrace();
			}
		}
	}

	public void sendRefreshPushTokenResponseToApp(RefreshPushTokenResponse mResponse) {
		EsimLog.d(TAG, "sendRefreshPushTokenResponseToApp()");
		String deviceId =   WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		if(deviceId == null) {
			EsimLog.e(TAG, "sendRefreshPushTokenResponseToApp() - deviceId is null");
			return;
		}

		ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(deviceId);
		if(localListener == null) {
			EsimLog.e(TAG, "sendRefreshPushTokenResponseToApp() - localListener is null");
			return;
		}

		for (Entry<String, IHostManagerListener> listener : localListener.entrySet()) {
			try {
				Log.d(TAG, "IU:sendRefreshPushTokenResponseToApp() - Listener: " + listener);
				listener.getValue().sendRefreshPushTokenResponseToApp(mResponse);
			}catch (RemoteException e) {
				Log.d(TAG,"Remote Exception at sendRefreshPushTokenResponseToApp()");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void eSIMlogging(String type, String tag, String message) throws RemoteException {

		// type == error,info,debug

		if(type.equals("debug")){

			EsimLog.d(tag, message);

		}else if(type.equals("error")){

			EsimLog.e(tag, message);

		}else if(type.equals("info")){

			EsimLog.i(tag, message);

		}else{

			// Any type string other than the three checked falls back to debug level. A null type
			// would already have thrown NullPointerException at the first equals.
			EsimLog.d(tag, message);

		}

	}
	
    @Override
    public void setSelectedList(String list,int subId) {
        
        Log.d(TAG, "setSelectedList!!");
        // The host manager is checked only for presence; the list goes to the through-device
        // backup manager.
        if (mHostManager != null) {
            SCloudBNRManagerThroughGear.getInstance().setSelectedList(list,subId);
        } else {
            Log.d(TAG, "sendJSONDataFromApp : mHostManager is null");
        }

    }

    /**
     * Widget stress values go to the filtered callbacks of the connected device of the fixed type,
     * with the same early exits as the operator senders.
     */
    public void setWidgetStressValue(String value) {
        EsimLog.d(TAG, "setWidgetStressValue()");
        String deviceId =   WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        if(deviceId == null) {
            EsimLog.e(TAG, "setWidgetStressValue() - deviceId is null");
            return;
        }

        ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(deviceId);
        if(localListener == null) {
            EsimLog.e(TAG, "setWidgetStressValue() - localListener is null");
            return;
        }

        for (Entry<String, IHostManagerListener> listener : localListener.entrySet()) {
            try {
                Log.d(TAG, "IU:setWidgetStressValue() - Listener: " + listener);
                listener.getValue().setWidgetStressValue(value);
            }catch (RemoteException e) {
                Log.d(TAG,"Remote Exception at setWidgetStressValue()");
                e.printStackTrace();
            }
        }
    }

	@Override
	public void requestAppsIcon(String deviceId) {
		if (mHostManager != null) {
			// A null or empty id falls back to the connected device of the fixed type before the
			// request goes out.
			if (TextUtils.isEmpty(deviceId)) {
                deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            }
			mHostManager.startRequestAppsIcon(deviceId);
		} else Log.d(TAG, "request3GConnectionSettings()::mHostManager is null.");
	}

	@Override
	public void initObserver() throws RemoteException {
		HMApplication.initObserver();
	}

    @Override
    public void syncAppsInfoFromPlugin (String deviceID, int requiredType) {
        // apply updates the in-memory preferences at once, so the stored sync type can already be
        // read when the initial-data request below goes out.
        SharedPreferences global_preferences = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_deviceinfo", 0);
        global_preferences.edit();
        Editor editor = global_preferences.edit();
        editor.putInt("sync_required", requiredType);
        editor.apply();
        ConnectionExchangeJSONReceiver.getInstance().sendGetInitialDataRequest(deviceID, requiredType);
    }

    public void sendUpdateForWidgetsMenu(boolean isUpdateForWidgetsMenu) {
		EsimLog.d(TAG, "sendUpdateForWidgetsMenu()");
		String deviceId =   WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		if(deviceId == null) {
			EsimLog.e(TAG, "sendUpdateForWidgetsMenu() - deviceId is null");
			return;
		}

		ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(deviceId);
		if(localListener == null) {
			EsimLog.e(TAG, "sendUpdateForWidgetsMenu() - localListener is null");
			return;
		}

		for (Entry<String, IHostManagerListener> listener : localListener.entrySet()) {
			try {
				Log.d(TAG, "IU:sendUpdateForWidgetsMenu() - Listener: " + listener);
				listener.getValue().sendUpdateForWidgetsMenu(isUpdateForWidgetsMenu);
			}catch (RemoteException e) {
				Log.d(TAG,"Remote Exception at sendUpdateForWidgetsMenu()");
				e.printStackTrace();
			}
		}
	}

	@Override
    public void stopSystemRestore(String deviceID) throws RemoteException {
    	Log.d(TAG, "(HM)IUHostManager.java::stopSystemRestore()");
    	// Exceptions from stopping the restore are caught and printed, so the caller receives no
    	// failure signal.
    	try{
    		mHostManager.stopSystemRestore(deviceID);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    @Override
    public void cmdSATokenTestMode(String id, int cmd) {
        
        // Any exception is caught and printed, including a NullPointerException when no host
        // manager is attached.
        try {
            mHostManager.startCmdSATokenTestMode(id, cmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public List<QuickSettingItem> getQuickSetting() throws RemoteException {
		return mHostManager.getQuickSetting();
	}

    /**
     * Filtered delivery like sendWearableRequestToApp. A dead callback process is printed and the
     * loop continues.
     */
    public void sendSimChangeEventToApp(String deviceId) {
        EsimLog.d(TAG, "IU:: sendSimChangeEventToApp() deviceId = " + deviceId);
        ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(deviceId);
        Log.d(TAG, "IU:: localListener = " + localListener);
        if(localListener == null) return;
        for (Entry<String, IHostManagerListener> listener : localListener.entrySet()){
            if (listener != null) {
                try {
                    Log.d(TAG,"IU: sendSimChangeEventToApp Listener: " + listener);
                    listener.getValue().sendSimChangeEventToApp();
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "IU: sendSimChangeEventToApp Listener is null");
            }
        }
    }
}

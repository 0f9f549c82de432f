package com.samsung.android.hostmanager.jsoncontroller;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.br.scloud.autobackup.AutoBackupTriggerService;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.DeviceManager;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.service.WifiAPDataHandler;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountController;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.hostmanager.wallpaper.WallpaperManager;
import org.json.JSONObject;

public class ConnectionExchangeJSONReceiver extends JSONReceiver2{

	private static final String TAG = ConnectionExchangeJSONReceiver.class.getSimpleName();
	
	private volatile boolean needToGetAppInfo = false;
	
	private volatile boolean mIsInitialedGear = false;

	private volatile boolean mIsSendedReadyForRestoreReq = false;
	SharedPreferences sp;
	public enum AppsIconReqType {
		INTIAL_CONNECTION,
		NORMAL_FULL_SYNC,
		RE_SYNC_AFTER_OOBE_FAILED,
		REQUEST_FROM_PLUGIN;
	}

	/**
	 * Handles MGR_STATUS_EXCHANGE_DONE for one device. It saves device capabilities, then decides
	 * between a sync or restore on reconnection and a wearable reset.
	 */
	private void handleStatusExchangeDone(JSONObject msg, String deviceId) {

		Log.i(TAG,"CM::handleStatusExchangeDone() starts...");
		
		String devicetype = null;
		
		IStatusManager statusManager = null; 
		// An unsupported device leaves statusManager and timestamp null. The later
		// putTimeStampFromPref calls then receive null.
		try {
			statusManager = ManagerUtils.getStatusManager(deviceId);
		} catch (DeviceNotSupportedException e2) {
			e2.printStackTrace();
		}
		String timestamp = null;
	
	
		if(statusManager != null){
			statusManager.refreshWearableDevices();
			timestamp = statusManager.getTimeStamp();	
		}
		
		// GEAR INFO
		DeviceInfo deviceInfo = StatusUtils.getDeviceInfo(deviceId);

		if(deviceInfo != null)
		{
			devicetype = deviceInfo.getDeviceType();
			
			boolean isSupport = StatusUtils.isSupportFeatureWearable(deviceId,"support.devicestatus");
			// The key is devicetype + "_SupportWearableStatus". A null devicetype cannot reach
			// here, since it is read from a non-null deviceInfo.
			PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(),deviceId,devicetype+"_SupportWearableStatus",isSupport);
			com.samsung.android.hostmanager.utils.Log.i(TAG,"status::handleStatusExchangeDone() save devicetype = "+devicetype+" isSupportWearableStatus = "+isSupport);
			
			int transportType = ICHostManager.getInstance().getTransportType(deviceId);		
			com.samsung.android.hostmanager.utils.Log.i(TAG,"status::handleStatusExchangeDone() save transportType = "+transportType);
			
			PrefUtils.updatePreferenceInt(HMApplication.getAppContext(), devicetype+"_TransportType", transportType);			
			
			SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);
			if(setupmgr != null)
			{
				
				setupmgr.setDeviceType(devicetype);
				
			}
			
			
			com.samsung.android.hostmanager.utils.Log.i(TAG, "ST:: intent DEVICEINFO_CONNECTED");
			Intent extraIntent = new Intent("com.samsung.android.hostmanager.DEVICEINFO_CONNECTED");
			extraIntent.putExtra("modelNumber", deviceInfo.getModelNumber());
			extraIntent.putExtra("swVersion", deviceInfo.getSwVersion());
			extraIntent.putExtra("devicePlatform", deviceInfo.getDevicePlatform());
			// The camera feature value must be a String, or this cast throws.
			extraIntent.putExtra("camera", (String) deviceInfo.getDeviceFeature().get("camera"));
			BroadcastHelper.sendBroadcast(HMApplication.getAppContext(),extraIntent);
			saveSettingsDB_SpecificAppInstalled(deviceId);	
		}
		
		com.samsung.android.hostmanager.utils.Log.i(TAG,"handleStatusExchangeDone() MGR_EXCHANGE_DONE. deviceType = "+devicetype+", deviceid = "+deviceId);

		String type = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_STATUS_EXCHANGE_DONE, msg, "result");
		
		// A missing result is handled as a normal connect.
		if( type == null )
		{
			type = "connect";
		}

		com.samsung.android.hostmanager.utils.Log.i(TAG,"handleStatusExchangeDone() type : " + type);
		
		// Anything other than "connect" only stores the timestamp. No sync or reset logic runs.
		if(!"connect".equals(type))
		{
			com.samsung.android.hostmanager.utils.Log.d(TAG,"handleStatusExchangeDone() this is not bluetooth connection case");
			StatusUtils.putTimeStampFromPref(deviceId, timestamp);
		}
		else
		{
			// SCS connections return here. They skip the reset check, Wi-Fi sync, backup and
			// restore handling, and only refresh setup data, store the timestamp and send the
			// initial setting values.
			if (ICHostManager.getInstance().isSCSConnection(deviceId)) {
				refreshSetupManagerAllData(false,deviceId);
				StatusUtils.putTimeStampFromPref(deviceId, timestamp);
				jsonSendInitSyncSettingValue(true,deviceId);
				return;
			}
			else{
				// Per-device clock, dual-clock and wallpaper history are dropped for an
				// initialised wearable before any sync starts.
				if(ICHostManager.getInstance().isGearInitialed(deviceId)){
					clearAppClockResultData(deviceId);
					clearDualClockCityPref();
					WallpaperManager.getInstance().clearAllHistoryBGFolder(deviceId, false);
				}
				// Sending SA Token to wearable
				SamsungAccountController.getInstance().requestTokenFromHM(deviceId);

				if (CommonUtils.isSamsungDevice() && !CommonUtils.isSignedIn(HMApplication.getAppContext())) {
					SamsungAccountController.getInstance().sendSALogOutMessageToWMS(deviceId,
							"sa_is_send_logout_msg");
				}

				// This check must run before clearDataFolder. An initialised wearable has its
				// folder cleared and is then treated as having no files.
				boolean CurrentReconnectedDeviceHasFiles = hasCurrentDeviceDataFiles(deviceId);
				
				if(ICHostManager.getInstance().isGearInitialed(deviceId) )
				{
					clearDataFolder(deviceId);
					CurrentReconnectedDeviceHasFiles = false;
				}
				
				SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                        "connectedDevicesByType", Context.MODE_PRIVATE);

				String recent_connected_mac_by_this_device_type = null;

				// If this fallback still leaves devicetype null, the lookup below is skipped. The
				// wearable then counts as different, which leads to the reset branch unless it is
				// initialised.
				if(devicetype == null)
				{
					devicetype = StatusUtils.getDeviceType(deviceId);
				}
				Log.d(TAG,"CM::handleStatusExchangeDone() deviceTypeBefore = "+devicetype +", deviceID = "+deviceId);
				
						
				if(devicetype != null)
				{
					// Maps each device type to the deviceId last accepted for it. The value is
					// written only on the no-reset path below.
					recent_connected_mac_by_this_device_type = sp.getString(devicetype, "");
				}
								
				boolean isConnectingSameWearableByType = true;
				
				// The wearable is the same only if a non-empty stored ID equals deviceId. A first
				// connection of this type, stored as "", always counts as different.
				if(recent_connected_mac_by_this_device_type == null || recent_connected_mac_by_this_device_type.length() == 0)
				{
					isConnectingSameWearableByType = false;
				}
				else
				{
					isConnectingSameWearableByType = recent_connected_mac_by_this_device_type.equals(deviceId) ? true : false;	
				}

				Log.i(TAG,"CM::handleStatusExchangeDone() hostManagerHasDataFiles : " + CurrentReconnectedDeviceHasFiles + ", isConnectingSameWearableByType = "+ isConnectingSameWearableByType + ", recentConnectedBtMacByDeviceType = " + recent_connected_mac_by_this_device_type);
								
				// Stored before the branch, so both the same-wearable path and the reset path keep
				// the timestamp.
				StatusUtils.putTimeStampFromPref(deviceId, timestamp); 
								
				// An initialised wearable skips the reset path even when a different wearable of
				// this type was last recorded. Only a mismatch on a non-initialised wearable
				// reaches the reset branch.
				if (isConnectingSameWearableByType || ICHostManager.getInstance().isGearInitialed(deviceId)) {
					com.samsung.android.hostmanager.utils.Log.d(TAG,"CM::RESET::handleStatusExchangeDone() Gear no need to reset, sets preference to false");

					PrefUtils.updatePreferenceBoolean(HMApplication
							.getAppContext(), "HOSTMANAGER_GLOBAL_PREFERENCE",
							"isGearResetNeeded", false);
					
					// update the current device type for recent connected device
					SharedPreferences.Editor edit = sp.edit();
					
					Log.d(TAG,"CM::handleStatusExchangeDone() deviceType = "+devicetype+", recentConnectedBtMacByDeviceType = "+recent_connected_mac_by_this_device_type+", deviceId = "+deviceId);
					edit.putString(devicetype, deviceId);
					edit.apply();

					Log.d(TAG,"handleStatusExchangeDone() isConnectingSameWearableByType = "+isConnectingSameWearableByType+", isInitialedGear = "+ICHostManager.getInstance().isGearInitialed(deviceId));
					
					com.samsung.android.hostmanager.utils.Log.d(TAG, "handleStatusExchangeDone() RestoreEulaPassNeededDevicesByType saving <"+devicetype+">"+deviceId+"</"+devicetype);
					SharedPreferences restoreEulaPassNeededDevicesByType = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
		                        "bnr_RestoreEulaPassNeededDevicesByType", Context.MODE_PRIVATE);
					SharedPreferences.Editor restoreEualPassPrefEdit = restoreEulaPassNeededDevicesByType.edit();

					// A restore EULA pass is needed only when the same wearable reconnects without
					// being initialised. Every other case stores false.
					if(isConnectingSameWearableByType && !ICHostManager.getInstance().isGearInitialed(deviceId))
					{					
						restoreEualPassPrefEdit.putBoolean(devicetype, true);
					}
					else
					{
						restoreEualPassPrefEdit.putBoolean(devicetype, false);
					}
					restoreEualPassPrefEdit.apply();
					
					// Wi-Fi profile sync and auto backup run only over a Bluetooth connection.
					if(ICHostManager.getInstance().isBTConnection(deviceId))
					{
						// wifi profile sync runs when enabled or when the wearable was initialized
						boolean isInitialedGear = ICHostManager.getInstance().isGearInitialed(deviceId);
						Context mContext = HMApplication.getAppContext();
						if (PrefUtils.getPreferenceBoolean(mContext, "sync_wifi_profiles_available")
								|| isInitialedGear) {
							com.samsung.android.hostmanager.utils.Log.d(TAG, "wifi profile sync prepare");

							WifiAPDataHandler wifihandler = WifiAPDataHandler.getInstance(mContext);
							com.samsung.android.hostmanager.utils.Log.d(TAG,	"handleStatusExchangeDone() MGR_STATUS_EXCHANGE_DONE. Send JSON Wifi data "+ isInitialedGear);
							// The second argument is true only for a wearable that is not
							// initialised.
							wifihandler.sendWifiData(deviceId,	isInitialedGear ? false : true);
						} else {
							com.samsung.android.hostmanager.utils.Log.d(TAG, "wifi profile sync has Offed, do not Exchange Data");
						}
						boolean needAutobackupAndRestore = false;
						needAutobackupAndRestore = StatusUtils.isSupportFeatureWearable(deviceId,"support.scloudbackup.phase1") ||
								StatusUtils.isSupportFeatureWearable(deviceId,"support.scloudbackup.phase2");

						// For phase2 wearables with a Korean sales code, auto backup is forced off
						// and never started, whatever the stored setting.
						if(StatusUtils.isSupportFeatureWearable(deviceId,"support.scloudbackup.phase2") && CommonUtils.isKoreaGearSalesCode(mContext)) {

							com.samsung.android.hostmanager.utils.Log.d(TAG,"Auto backup set to false for korean model");

							PrefUtils.updatePreference(mContext, deviceId, "auto_cloud_backup", String.valueOf(false));
						} else if (needAutobackupAndRestore && Boolean.valueOf(PrefUtils.getPreference(mContext, deviceId, "auto_cloud_backup"))) {
							// Start auto backup when it is enabled
							AutoBackupTriggerService.initService(mContext);
						}
					}
									
					DeviceManager deviceManager = null;
					try {
						deviceManager = WearableDeviceFactory.getInstance().getDeviceManager(deviceId);
						com.samsung.android.hostmanager.utils.Log.d(TAG,"handleStatusExchangeDone() deviceManager = "+deviceManager);
					} catch (DeviceNotSupportedException e) {
						e.printStackTrace();
					}

					// Without a device manager, no restore or initial data request is sent on this
					// connection.
					if(deviceManager != null)
					{
						SharedPreferences sharedPref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE);	
						// -1 means no sync_required value was ever stored.
						int sync_required_status = sharedPref.getInt("sync_required", -1);

						com.samsung.android.hostmanager.utils.Log.d(TAG, "NCM::handleStatusExchangeDone()...sync_required = " + sync_required_status);

						switch (sync_required_status) {
						case -1:
							// With data files kept from the same wearable, a sync flagged as
							// failed earlier forces a restore request. Otherwise the initial data
							// request is enough. Without those files, a restore request is always
							// sent.
							if(CurrentReconnectedDeviceHasFiles && isConnectingSameWearableByType)
							{
								SharedPreferences mPreference = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_hm_shared_preference",	Context.MODE_PRIVATE);
								boolean isLocaleSyncFailedBefore = mPreference.getBoolean("NEXT_CONNECTION_FULLSYNC", false);

								com.samsung.android.hostmanager.utils.Log.d(TAG,	"handleStatusExchangeDone()  MGR_STATUS_EXCHANGE_DONE.. NEXT_CONNECTION_FULLSYNC isLocaleSyncFailedBefore = " + isLocaleSyncFailedBefore);
								if(isLocaleSyncFailedBefore){
									needToGetAppInfo = true;
									mIsSendedReadyForRestoreReq = true;
									JSONObject resReadyForRestoreJson = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_REQ, deviceId);
									JSONSender.getInstance().sendNotSecureMessage(resReadyForRestoreJson.toString());
								}
								else
									sendGetInitialDataRequest(deviceId,sync_required_status);
							}
							else
							{
								needToGetAppInfo = true;
								mIsSendedReadyForRestoreReq = true;
								JSONObject resReadyForRestoreJson = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_REQ, deviceId);
								JSONSender.getInstance().sendNotSecureMessage(resReadyForRestoreJson.toString());
							}
							break;
						case 0:
							// Both flags are set before the branch, so they are true even when the
							// app icon request is sent instead of the restore request.
							mIsSendedReadyForRestoreReq = true;
							needToGetAppInfo = true;
							// Read from file "pref_app_icon_msg" under key deviceId + "_status".
							// For example, deviceId "D1" gives "D1_status".
							String pref_retVal = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(),deviceId,"pref_app_icon_msg", deviceId+"_"+"status");
							if(TextUtils.equals("done", pref_retVal) || mIsInitialedGear){
								JSONObject resReadyForRestoreJson = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_REQ, deviceId);
								JSONSender.getInstance().sendNotSecureMessage(resReadyForRestoreJson.toString());
							}
							else{
								requestAppsIconRequest(deviceId, AppsIconReqType.RE_SYNC_AFTER_OOBE_FAILED);
							}
							break;
							
						case 1:
						case 2:
							com.samsung.android.hostmanager.utils.Log.d(TAG, "CM::sync_required = " + sync_required_status + ", mIsInitialedGear = " + mIsInitialedGear);
							// Data sync is marked incomplete before either request goes out.
							SharedPreferences.Editor sharedPrefsEdit = sharedPref.edit();
							sharedPrefsEdit.putBoolean("is_data_sync_completed", false);
							sharedPrefsEdit.apply();

							if(mIsInitialedGear){
								mIsSendedReadyForRestoreReq = true;
								needToGetAppInfo = true;

								JSONObject resReadyForRestoreJson = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_REQ, deviceId);
								JSONSender.getInstance().sendNotSecureMessage(resReadyForRestoreJson.toString());
							}
							else{
								sendGetInitialDataRequest(deviceId,sync_required_status);
							}
							break;
						// Any other sync_required value sends no request.
						default:
							break;
						}
					} 
				} // different wearable connection
				else  {
					// Reset path: full sync is cancelled, the ready-for-restore timer is reset,
					// and isGearResetNeeded stays true until a later same-wearable connection
					// clears it.
					Log.e(TAG, "CM::handleStatusExchangeDone() sendBroadcast to RESET GEAR");
					SharedPreferences preference = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
							"bnr_deviceinfo", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = preference.edit();
					edit.putString("is_fullsync_needed","false");
					edit.apply();

					ICHostManager.getInstance().resetReadyForRestoreTimer(deviceId);

					com.samsung.android.hostmanager.utils.Log.d(TAG,"CM::RESET::handleStatusExchangeDone() Gear needs to reset, sets preference to true");

					PrefUtils.updatePreferenceBoolean(HMApplication
							.getAppContext(), "HOSTMANAGER_GLOBAL_PREFERENCE",
							"isGearResetNeeded", true);

					// no need to exchange json data as the device needs to reset
					// notify the UI only if GearManager is the top activity
					if (CommonUtils.isTopActivity(HMApplication.getAppContext(), "HMLaunchActivity")
							|| CommonUtils.isTopActivity(HMApplication.getAppContext(), "HMRootActivity")
							|| CommonUtils.isTopActivity(HMApplication.getAppContext(),"HMSecondFragmentActivity")) 
					{
						com.samsung.android.hostmanager.utils.Log.d(TAG,"CM::RESET::GearManager is a topActivity, send broadcast");
						Intent intent = new Intent("android.intent.watchmanager.action.WEARABLE_RESET_NEEDED");
						
						intent.putExtra("deviceId", deviceId);
						
						BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
					}						
					else
					{
						com.samsung.android.hostmanager.utils.Log.d(TAG,"CM::RESET::handleStatusExchangeDone() GearManager is not a topActivity, nothing to do");
					}
				}	
			}
		}
	}
}

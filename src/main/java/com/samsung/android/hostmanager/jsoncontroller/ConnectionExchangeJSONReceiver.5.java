package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.callforward.CallForwardManager;
import com.samsung.android.hostmanager.connection.HMSAPSASocket;
import com.samsung.android.hostmanager.eSimManager.notification.EsimNotification;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.D2DSyncManager;
import com.samsung.android.hostmanager.message.MsgUtil;
import com.samsung.android.hostmanager.message.modules.Watchfaces;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.service.SAPHolder;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.textinput.SACallRejectTemplateProvider;
import com.samsung.android.hostmanager.textinput.SATextTemplateProvider;
import com.samsung.android.hostmanager.textinput.datamodel.SACallRejectJSonTableModelPOP_FOTA;
import com.samsung.android.hostmanager.textinput.datamodel.SATextTemplateJSonTableModelPOP_FOTA;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import org.json.JSONException;
import org.json.JSONObject;

// Handlers that process connection exchange and initial sync steps for a connected wearable,
// plus helpers for FBE state, quick-message sync, call-forwarding reset and eSIM notices.
// Members used here but declared elsewhere in the class:
//   public static ConnectionExchangeJSONReceiver getInstance();
//   private void setDBData(Context context, String deviceId, String model_name);
//   private void resetNotificationFromBNR(String deviceId);
//   private void updateMDECContentProvider(String deviceId, String origBTName);
//   public void callInitialDoneInternally(String deviceId);
//   public void jsonSendInitSyncSettingValue(boolean from, String deviceId);
//   public void sendGetInitialDataRequest(String deviceId, int sync_required);
//   public void sendForceGetInitialDataRequest(String deviceId);
//   public void refreshSetupManagerAllData(boolean bSendIdleClockToGear, String deviceID);
//   private void HandleSetupWizardReadyForRestoreRes(String BTAddress);
//   private void fixInvalidPreviewContents(String deviceId);
public class ConnectionExchangeJSONReceiver extends JSONReceiver2 {

	private static final String TAG = ConnectionExchangeJSONReceiver.class.getSimpleName();
	/**
	 * These flags are volatile so that writes from one handler thread are seen by the others.
	 */
	private volatile boolean needToGetAppInfo = false;
	private volatile boolean mIsInitialedGear = false;
	private volatile boolean mIsSendedReadyForRestoreReq = false;
	/**
	 * The handler is static, so it is shared by all instances. When it is null, posted work is
	 * skipped.
	 */
	private static Handler mConnectionExchangeJSONHandler = null;

	/**
	 * This marks the socket connected, clears the full-sync flag and then acts on sync_required:
	 * -1 means no stored sync state, 0 means a sync finished or must be retried, and 1 or 2 means
	 * a sync is requested.
	 */
	private void handleReadyForRestore(final String deviceId) {
		Log.i(TAG, "handleReadyForRestore() needToGetAppInfo = " + needToGetAppInfo);

		HMSAPSASocket socket = SAPHolder.getSocketByDeviceId(deviceId);
		socket.isConnecting = false;
		socket.isConnected = true;

		SAPHolder.setHostManagerConnectionType(-1);
		Context ceContext = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext());
		SharedPreferences preference = ceContext.getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();

		// The flag is stored as the string "false", not a boolean, so readers must use getString.
		editor.putString("is_fullsync_needed", "false");
		editor.apply();
		String model_name = preference.getString("MODEL", "");
		setDBData(HMApplication.getAppContext(), deviceId, model_name);
		PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), "", "hm_common_temp_pref",
				"fota_install_now", "false");

		//Setup wizard
		HandleSetupWizardReadyForRestoreRes(deviceId);

		//DQA monitoring state
		checkDQAMonitoringState(HMApplication.getAppContext(), deviceId);

		// This is read again from the same file as preference above. A missing key gives -1, which
		// goes down the needToGetAppInfo path.
		int sync_required = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
				.getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE)
				.getInt("sync_required", -1);

		com.samsung.android.hostmanager.utils.Log.d(TAG, "NCM::ReadyForRestore...sync_required = " + sync_required);

		switch (sync_required) {
			case -1:
				if (needToGetAppInfo) {
					sendForceGetInitialDataRequest(deviceId);
				} else {
					WatchFaceJSONReceiver.getInstance().sendRequestWatchFaceResource(deviceId);
				}
				break;
			case 0:
				// A missing key defaults to true. Only an explicit false restarts the full sync.
				boolean is_data_synced = preference.getBoolean("is_data_sync_completed", true);
				if (is_data_synced == false) {
					Log.d(TAG,
							"CM::is_data_synced = " + is_data_synced + "...start full sync again.");
					editor = preference.edit();
					// Sync_required is persisted as 1 before the request goes out, so later
					// handlers reading the preference see a full sync pending rather than 0.
					editor.putInt("sync_required", 1);
					editor.apply();

					sendGetInitialDataRequest(deviceId, 1);
				} else {
					boolean isSCSConnection = ICHostManager.getInstance().isSCSConnection(deviceId);
					// On an SCS connection initial-done is not triggered here, so no app, widget
					// or clock order requests are sent from this path.
					if(!isSCSConnection) {
						callInitialDoneInternally(deviceId);
					}
				}
				break;
			case 1:
			case 2:
				WatchFaceJSONReceiver.getInstance().sendRequestWatchFaceResource(deviceId);
				// Initial data is requested only once the gear is marked initialised. Otherwise
				// only the watch face resource request goes out.
				if (mIsInitialedGear == true) {
					sendGetInitialDataRequest(deviceId, sync_required);
				}
				break;
			default:
				break;
		}
		updateMDECContentProvider(deviceId, CommonUtils.getOriginalBTName(deviceId));

		SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
				.getSharedPreferences("connectedDevicesByType", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		String deviceType = StatusUtils.getDeviceType(deviceId);
		ICHostManager.getInstance().resetReadyForRestoreTimer(deviceId);
		Log.d(TAG, "CM::deviceType = " + deviceType + ", deviceID = " + deviceId);
		// One device id is kept per device type. A later device of the same type overwrites the
		// earlier entry.
		edit.putString(deviceType, deviceId);
		edit.apply();

        try {
            IUHostManager.getInstance().sendMessageListToWMS(deviceId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Repair preview contents for this device on the handler thread
        if(mConnectionExchangeJSONHandler != null) {
            // The runnable runs on the handler's thread after this method returns. When no handler
            // has been set, preview contents are not repaired from this path.
            final String localDeviceId = deviceId;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "will call fixInvalidPreviewContents : runnable : " + this);
                    fixInvalidPreviewContents(localDeviceId);
                }
            };
            com.samsung.android.hostmanager.utils.Log.d(TAG, "fixInvalidPreviewContents : posting runnable : " + runnable);
            mConnectionExchangeJSONHandler.post(runnable);
        }
	}

	private void checkDQAMonitoringState(Context context, String deviceId) {
		String is_requested = PrefUtils.getPreference(context, "is_wifi_monitoring");
		// Boolean.valueOf accepts "true" in any letter case. Any other text counts as false, and
		// null or empty skips the check.
		if (is_requested != null && !is_requested.isEmpty() && Boolean.valueOf(is_requested)) {
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			com.samsung.android.hostmanager.utils.Log.d(TAG, "checkDQAMonitoringState()::wifi = " + wifi.isConnected());
			if (wifi.isConnected()) {
				// The request flag is cleared only when Wi-Fi is connected. Otherwise it stays set
				// and is checked again on the next ready-for-restore.
				PrefUtils.updatePreference(HMApplication.getAppContext(), deviceId, "is_wifi_monitoring", "false");

				// wifi.isConnected() is always true at this point, so the response always reports
				// connected.
				JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WIFI_NETWORK_MONITOR_RES, deviceId, wifi.isConnected());
				JSONSender.getInstance().sendNotSecureMessage(json.toString());
			}
		} else {
			com.samsung.android.hostmanager.utils.Log.d(TAG, "checkDQAMonitoringState()::is_requested = " + is_requested);
		}
	}

	/**
	 * Requests go out in a fixed order: app order, widget order when supported, then clock order.
	 * After that the setup data is refreshed and init sync settings are sent.
	 */
	private void handleInitialDone(String deviceId) {
		Log.d(TAG, "handleInitialDone() starts...");
		{
			// After initial data synced, host-manager send this request to watch to get bt app order.
			JSONObject jsonRequestAppOrder = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_APPS_ORDER_REQ,
					deviceId);
			JSONSender.getInstance().sendNotSecureMessage(jsonRequestAppOrder.toString());

			if (StatusUtils.isSupportFeatureWearable(deviceId, "support.widgets")) {
				com.samsung.android.hostmanager.utils.Log.d(TAG,"handleInitialDone() DEVICE_FEATURE_SUPPORT_WIDGETS");
				JSONObject jsonRequestWidgetOrder = JSONUtil.toJSON(
						JSONUtil.HMMessage.MGR_WIDGETS_ORDER_REQ, deviceId);
				JSONSender.getInstance().sendNotSecureMessage(jsonRequestWidgetOrder.toString());
			}
			// After initial data synced, host-manager send this request to watch to get clock order.
			JSONObject jObjClockOrders = MsgUtil.toJSON(Watchfaces.MGR_CLOCKS_ORDER_REQ, deviceId);
			JSONSender.getInstance().sendNotSecureMessage(jObjClockOrders.toString());
		}

		refreshSetupManagerAllData(false, deviceId);

		jsonSendInitSyncSettingValue(true, deviceId);
	}

	private void handleSyncInitSetting(String deviceId) {
		Log.i(TAG, "handleSyncInitSetting() starts... needToGetAppInfo = " + needToGetAppInfo);

		SharedPreferences preference = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
				.getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE);
		int sync_required = preference.getInt("sync_required", -1);

		com.samsung.android.hostmanager.utils.Log.d(TAG, "NCM::handleSyncInitSetting()...sync_required = "
				+ sync_required);

		switch (sync_required) {
			case -1:
				// A pending app-info fetch ends the data exchange here. The flag and
				// NEXT_CONNECTION_FULLSYNC are both cleared so the next connection does not repeat
				// it.
				if (needToGetAppInfo) {
					Intent intent = new Intent("com.samsung.android.hostmanager.DATA_EXCHANGE_FINISHED");
					intent.putExtra("deviceID", deviceId);
					BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
					WatchFaceJSONReceiver.getInstance().sendRequestWatchFaceResource(deviceId);
					needToGetAppInfo = false;

					// Reset the "NEXT_CONNECTION_FULLSYNC" flag
					Context deContext = HMApplication.getAppContext();
					SharedPreferences bnrPreferenceTmp = FileEncryptionUtils.getEncryptionContext(deContext)
							.getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = bnrPreferenceTmp.edit();
					editor.putBoolean("NEXT_CONNECTION_FULLSYNC", false);
					editor.apply();
					Log.d(TAG, "handleSyncInitSetting() set NEXT_CONNECTION_FULLSYNC false");
				} else {
					// Without a pending app-info fetch, the ready-for-restore request is sent and
					// recorded as sent.
					mIsSendedReadyForRestoreReq = true;
					JSONSender.getInstance().sendNotSecureMessage(JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_REQ,deviceId).toString());
				}
				break;
			case 0:
			case 1:
			case 2:
				com.samsung.android.hostmanager.utils.Log.d(TAG, "CM::handleSyncInitSetting() sync_required = "
						+ sync_required + ", mIsInitialedGear = " + mIsInitialedGear
						+ ", mIsSendedReadyForRestoreReq = " + mIsSendedReadyForRestoreReq);

				try {
					SharedPreferences.Editor editor = preference.edit();
					// Removing the key makes the case-0 check in handleReadyForRestore read its
					// default of true, so data counts as synced unless something writes false
					// again before then.
					editor.remove("is_data_sync_completed");
					editor.apply();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (mIsSendedReadyForRestoreReq == false) {//need to send
					// The flag is set before sending, so a repeated call in cases 0 to 2 takes the
					// broadcast branch instead of sending the request again.
					mIsSendedReadyForRestoreReq = true;
					JSONSender.getInstance().sendNotSecureMessage(JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_REQ,deviceId).toString());
				} else {
					Intent intent = new Intent("com.samsung.android.hostmanager.DATA_EXCHANGE_FINISHED");
					intent.putExtra("deviceID", deviceId);
					BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
					needToGetAppInfo = false;
				}
				break;
			default:
				break;
		}
		// These steps run for every sync_required value, including unknown ones.
		resetNotificationFromBNR(deviceId);
		updateDirectBootFeature(HMApplication.getAppContext(), deviceId);

		//to sync BT Info if provider supports
		if (D2DSyncManager.getInstance().supportBTInfoSync(HMApplication.getAppContext())) {
			D2DSyncManager.getInstance().sendDataToWearable();
		}
	}

	/**
	 * Returns "disable" by default and on any exception. It returns "enable" only when the
	 * wearable supports FBE and the user is still locked.
	 */
	private String sendDirectBootMode(Context context) {
		String bootMode = "disable";
		try {
			boolean isWearableSupportFBE = FileEncryptionUtils.isWearableSupportFBE(context);
			com.samsung.android.hostmanager.utils.Log.d(TAG, "[FBE] is wearable supported fbe? - " + isWearableSupportFBE);
			if (isWearableSupportFBE) {
				// if unlocked => disable, if locked => enable.
				boolean isUserUnlocked = FileEncryptionUtils.isUserUnlocked(context);
				bootMode = isUserUnlocked ? "disable" : "enable";
				com.samsung.android.hostmanager.utils.Log.d(TAG, "[FBE] send device fbe status (unlocked/disable : locked/enable) - " + bootMode);
			}
		} catch (Exception e) {
			com.samsung.android.hostmanager.utils.Log.e(TAG, "sendDirectBootMode - " + e.toString());
		}
		return bootMode;
	}

	private void updateDirectBootFeature(Context context, String deviceId) {
		if (context == null) {
			com.samsung.android.hostmanager.utils.Log.d(TAG, "[FBE] syncDirectBootMode - context is null, so return");
			return;
		}

		Context encryptionContext = FileEncryptionUtils.getEncryptionContext(context);
		if (encryptionContext == null) {
			com.samsung.android.hostmanager.utils.Log.d(TAG, "[FBE] syncDirectBootMode - encryptionContext is null, so return");
			return;
		}

		boolean isWearableSupportFBE = StatusUtils.isSupportFeatureWearable(deviceId, "support.direct.bootmode");
		SharedPreferences sharedPreferences = encryptionContext.getSharedPreferences("device_feature_support", Context.MODE_PRIVATE);
		// A missing key counts as false, so a wearable without the feature causes no write on
		// first use. The preference is written only when the value changes.
		boolean preValue = sharedPreferences.getBoolean("is_support_direct_bootmode", false);
		com.samsung.android.hostmanager.utils.Log.d(TAG, "[FBE] is wearable supported fbe? - " + isWearableSupportFBE);
		if (preValue != isWearableSupportFBE) {
			com.samsung.android.hostmanager.utils.Log.d(TAG, "[FBE] feature update");
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("is_support_direct_bootmode", isWearableSupportFBE);
			editor.apply();
		}
	}

	private void handleSyncAll(String deviceId) {
		Log.i(TAG, "handleSyncAll() MGR_SYNC_ALL_RES::needToGetAppInfo = " + needToGetAppInfo);

		SharedPreferences preference = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
				.getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE);
		int sync_required = preference.getInt("sync_required", -1);

		Log.d(TAG, "NCM::handleSyncAll() MGR_SYNC_ALL_RES...sync_required = " + sync_required);
		// Only the unknown-sync case (-1) acts here. Values 0 to 2 leave the state unchanged.
		switch (sync_required) {
			case -1:
				if (needToGetAppInfo) {
					needToGetAppInfo = false;
				} else {
					mIsSendedReadyForRestoreReq = true;
					JSONSender.getInstance().sendNotSecureMessage(JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_REQ,deviceId).toString());
				}
				break;
			case 0:
			case 1:
			case 2:
				break;
			default:
				break;
		}
	}


	/**
	 * This resets every call-forwarding and number-sync setting for the device and tells the
	 * wearable that registration and sync are both off.
	 */
	private void initCallForwardingPref(String deviceId){
		//reset forwarding agree pref
		PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId,
		"gear_number_pref", "callforward_agree_pref",
		"false");

		//reset login state in tshare system settings
		com.samsung.android.hostmanager.utils.Log.d(TAG, "clear Tshare login state");
		// On M and later the write goes through the app's own Settings provider and the zero login
		// state is also pushed to Tshare and the gear. Below M only the platform system setting is
		// written.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			Settings.System.putInt(HMApplication.getAppContext().getApplicationContext(),
					"tshare_login_state", 0);
			CallForwardManager.sendLoginStateToTshare(HMApplication.getAppContext(), 0);
			CFJSONReceiver.getInstance().sendLoginStateToGear(0);
		} else {
			android.provider.Settings.System.putInt(HMApplication.getAppContext().getApplicationContext()
					.getContentResolver(),
					"tshare_login_state", 0);
		}

		StatusUtils.setMultiSimChecked(HMApplication.getAppContext(), deviceId, "false");
		com.samsung.android.hostmanager.utils.Log.d(TAG, "clear numbersync state");
		PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId,
				"PrefSettings",
				"support.callforward.numbersync", "");

		PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId,
				"PrefSettings",
				"number_sync_register", "false");

		PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId,
				"PrefSettings",
				"number_sync_state", "false");

		PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId,
				"PrefSettings",
				"call_forwarding_menu_hidden", "false");

		//reset number sync register to wearable
		IUHostManager.getInstance().sendNumberSyncRegister(deviceId, false);

		//reset number sync state to wearable
		IUHostManager.getInstance().sendNumberSyncOnOff(deviceId, false);
	}

	// True when the version has more than one part and its major number is above 2
	static boolean versionCheckForQMFota(String version) {
		boolean result = false;
		// For example, "3.0" gives true, "2.5" gives false, and "3" gives false because it has
		// only one part. A non-numeric first part makes parseInt throw NumberFormatException.
		String[] versionArray = version.split("\\.");
		if ((versionArray.length > 1) && (Integer.parseInt(versionArray[0]) > 2)) {
			result = true;
		}
		com.samsung.android.hostmanager.utils.Log.d(TAG, "versionCheckForQMFota result: " + result);
		return result;
	}

	private void syncFromOldQuickMessageDB(String deviceId) {
		com.samsung.android.hostmanager.utils.Log.d(TAG, "inside syncFromOldQuickMessageDB()");

		SACallRejectTemplateProvider mCallRejectTemplateProvider = new SACallRejectTemplateProvider(HMApplication.getAppContext());
		SATextTemplateProvider mSATextTemplateProvider = new SATextTemplateProvider(HMApplication.getAppContext());

		// Both cursors are ordered newest first. They are closed in the finally block even when
		// building the JSON fails.
		Cursor GeneralMessageCursor = mSATextTemplateProvider.query(null, SATextTemplateProvider.PROJECTION,null, null, "time DESC");
		Cursor CallRejectMessageCursor = mCallRejectTemplateProvider.query(null, SACallRejectTemplateProvider.PROJECTION,null, null, "time DESC");
		try {
			JSONObject json = JSONUtil.toJSON(
					JSONUtil.HMMessage.MGR_TEXT_TEMPLATE_UPDATE_REQ_TO_GEAR,
					deviceId,
					new SATextTemplateJSonTableModelPOP_FOTA(GeneralMessageCursor).getJSONArray(),
					new SACallRejectJSonTableModelPOP_FOTA(CallRejectMessageCursor).getJSONArray()
			);
			JSONSender.getInstance().sendNotSecureMessage(json.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		} finally {
			if(GeneralMessageCursor != null) {
				GeneralMessageCursor.close();
			}
			if(CallRejectMessageCursor != null) {
				CallRejectMessageCursor.close();
			}
		}
	}

	private void sendFullSyncNeededBroadcast(String deviceId){
		Intent intent = new Intent();

		intent.setAction("com.samsung.android.watchmanager.ACTION_FULL_SYNC_NEEDED");
		intent.putExtra("device_address",deviceId);
		intent.putExtra("device_name",CommonUtils.getBTName(deviceId));

		// The intent is always built, but it is broadcast only when an application context exists.
		if(HMApplication.getAppContext() != null){
			BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
			Log.d(TAG, "CM::sendFullSyncNeededBroadcast()::com.samsung.android.watchmanager.ACTION_FULL_SYNC_NEEDED");
		}
	}

	private void showeSIMNotificationAfterFOTA(String deviceId) {
		// show the eSIM setup notification once if it is still pending
		if (StatusUtils.isSupportFeatureWearable(deviceId, "support.esim2.activation")) {
			// The pending flag is read from credential-encrypted preferences and cleared after the
			// notice is shown, so the notice appears once per pending activation.
			boolean isesimActivationStarted = PrefUtils.getPreferenceBooleanFromCe(HMApplication.getAppContext(), "esim_activation", "show_esim_notification");
			if (isesimActivationStarted) {
				EsimNotification.getInstance(EsimNotification.Type.SETUP_NETWORK).create(deviceId).show();

				// clear the pending flag
				PrefUtils.setPreferenceToCe(HMApplication.getAppContext(), "esim_activation",
						"show_esim_notification", false);
			}
		}
	}
}

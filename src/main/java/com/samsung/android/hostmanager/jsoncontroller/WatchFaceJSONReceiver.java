/*
 * Receives watch-face preview resources from a connected wearable over a file-transfer socket,
 * unzips them into a preview folder for each device type, and reports the result to the wearable
 * and to the app. A request goes out only when the wearable's advertised resource version differs
 * from the one last loaded. A single main-looper Handler runs one timeout task, which is re-armed
 * on request, on file offer and on each progress update. The JSON handlers and the transfer
 * listener share the idle flag, the active transaction id (-1 when none) and mDeviceId. Results
 * are recorded in the "FileLoadedStatus" preferences and broadcast to the app, and a success is
 * followed by a bezel-type request whose reply is stored for each device.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.connection.HMSAPSASocket;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil.HMMessage;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.service.SAPHolder;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Decompress;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class WatchFaceJSONReceiver extends JSONReceiver2 {

	private static final String TAG = WatchFaceJSONReceiver.class.getSimpleName();
	private static final String STATE_FT_SUCCESS = "success";
	private static final String STATE_FT_FAILED = "failure";
	private static final String STATE_FT_INPROGRESS = "progress";
	/**
	 * 600000 ms is 10 minutes. Because every progress callback re-arms it, it limits the gap
	 * between progress updates rather than the length of the whole transfer.
	 */
	private static final int FILE_TRANSFER_TIMEOUT = 600000;//WATCHFACE FT Minimum timeout
	/**
	 * 120000 ms is 2 minutes. It is armed after a request is sent, and on a recovery notify only
	 * when no transfer is active.
	 */
	private static final int FILE_REQUEST_TIMEOUT = 120000; // timeout while waiting for the wearable to request the file transfer
	private static final String PREVIEW_FOLDER = "clock_preview" + File.separator;
	private static final String TEMP_DIR_FOLDER = "tmp_resource_dir" + File.separator;
	private static final String RES_FILE_NAME = "resource_";
	/**
	 * Every accepted offer is saved under this name whatever name the wearable offered, and
	 * onTransferComplete decompresses a file only if it has this name.
	 */
	private static final String RES_FILE_NAME_FOR_SAVE = "resource.arch";
	private static final String RES_FILE_EXT = ".zip";
	private static final String OLD_RES_FILE_NAME = "resource.zip";
	private static final String BEZEL_REQUEST_TYPE_DEFAULT = "watch-bezel-type";
	/**
	 * Lazily created singleton. It is held as the base type and cast back in getInstance.
	 */
	private static JSONReceiver2 instance = null;
	private Handler mFileRequestTimerHandler = null;
	private FileRequestTimerTask mFileRequestTimerTask = null;
	private String mDeviceId;
	private String mDeviceType = null;
	private String mVersionToInstall = null;
	private static final String JSON_BEZEL_TYPE = "bezel_type";
	private static final int MAX_UNZIP_FAIL_RETRIES = 3;
	/**
	 * False from the moment a file offer is accepted until a response is sent or the connection
	 * resets. While false, further offers are ignored and sendRequestWatchFaceResource sends
	 * nothing.
	 */
	private boolean isidle = true;
	/**
	 * -1 means no transfer is in flight. Completion, failure and progress callbacks carrying any
	 * other id are ignored.
	 */
	private int mTransactionId = -1;
	/**
	 * Counts failed unzips since the last connect, disconnect or request. When it reaches
	 * MAX_UNZIP_FAIL_RETRIES, the wearable is told "success" so that it stops resending.
	 */
	private int mUnzipFailCounter = 0;

	/**
	 * Fires when no request, offer or progress arrived in time. It records failure, tells the
	 * wearable, and clears the idle flag and transaction id so that a later request can start.
	 */
	private class FileRequestTimerTask implements Runnable {
		@Override
		public void run() {
			Log.d(TAG, "Timeout!");
			updatePref(STATE_FT_FAILED);
			sendResponseWatchFaceResource(STATE_FT_FAILED);
			setIsIdle(true);
			mTransactionId = -1;
		}
	}

	public static WatchFaceJSONReceiver getInstance() {
		if (instance == null) {
			instance = new WatchFaceJSONReceiver();
		}
		return (WatchFaceJSONReceiver) instance;
	}

	private WatchFaceJSONReceiver() {
		// Binding the handler to the main looper makes timeouts run on the main thread, whichever
		// thread armed them.
		mFileRequestTimerHandler = new Handler(Looper.getMainLooper());
		mFileRequestTimerTask = new FileRequestTimerTask();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mTransactionId = -1;
	}

	@Override
	public ConcurrentHashMap<String, JSONController.WorkType> initMessageMap() {
		// All five registered message ids are handled on the calling thread.
		JSONController.WorkType type = JSONController.WorkType.CURRENT_THREAD;

		mMessageMap.put(HMMessage.MGR_WATCH_FACE_RESOURCE_SEND_REQ.getMsgId(), type);
		mMessageMap.put(HMMessage.MGR_WATCH_FACE_RESOURCE_SEND_RECOVERY_NOTIFY.getMsgId(), type);
		mMessageMap.put(HMMessage.MGR_WATCHFACE_PACKAGE_RESOURCE_RES.getMsgId(), type);
		mMessageMap.put(HMMessage.MGR_WATCH_FACE_RESOURCE_SEND_RES.getMsgId(), type);
		mMessageMap.put(HMMessage.MGR_WATCHFACE_BEZEL_RES.getMsgId(), type);

		return mMessageMap;
	}

	@Override
	public void onDataAvailable(String deviceId, String msgId, String msgFrom, JSONObject data) {
		if (msgId.equals(HMMessage.MGR_WATCH_FACE_RESOURCE_SEND_REQ.getMsgId())) {
			String filePath = (String) JSONUtil.fromJSON(HMMessage.MGR_WATCH_FACE_RESOURCE_SEND_REQ, data, "filePath");
			Log.d(TAG, "onDataAvailable() MGR_WATCH_FACE_RESOURCE_SEND_REQ " + filePath);
			// Stores the sender so that later replies, preferences and socket lookups target this
			// device.
			mDeviceId = deviceId;
			requestWatchfaceBezel(BEZEL_REQUEST_TYPE_DEFAULT);
		}

		if (msgId.equals(HMMessage.MGR_WATCH_FACE_RESOURCE_SEND_RECOVERY_NOTIFY.getMsgId())) {
			Log.d(TAG, "onDataAvailable() MGR_WATCH_FACE_RESOURCE_SEND_RECOVERY_NOTIFY isidle " + isidle + " mTransactionId " + mTransactionId);
			// The 2-minute request timeout is armed only when no transfer is running, so the
			// 10-minute transfer timer of an active transfer is not replaced.
			if (mTransactionId == -1) {
				setTimer(FILE_REQUEST_TIMEOUT);
			}
			requestWatchfaceBezel(BEZEL_REQUEST_TYPE_DEFAULT);
		}

		if (msgId.equals(HMMessage.MGR_WATCHFACE_PACKAGE_RESOURCE_RES.getMsgId())) {
			Log.i(TAG, "onDataAvailable() MGR_WATCHFACE_PACKAGE_RESOURCE_RES");
			requestWatchfaceBezel(BEZEL_REQUEST_TYPE_DEFAULT);
		}

		if (msgId.equals(HMMessage.MGR_WATCH_FACE_RESOURCE_SEND_RES.getMsgId())) {
			Log.i(TAG, "onDataAvailable() MGR_WATCH_FACE_RESOURCE_SEND_RES");
			requestWatchfaceBezel(BEZEL_REQUEST_TYPE_DEFAULT);
		}

		if (msgId.equals(HMMessage.MGR_WATCHFACE_BEZEL_RES.getMsgId())) {
			Log.i(TAG, "onDataAvailable() MGR_WATCHFACE_BEZEL_RES");
			handleBezelResponse(deviceId, data);
		}
	}

	@Override
	public void onDestroy() {

		// Removes any pending timeout and then nulls the handler, which turns later setTimer and
		// cancelTimer calls into no-ops.
		if(mFileRequestTimerHandler != null)
			mFileRequestTimerHandler.removeCallbacks(mFileRequestTimerTask);

		mFileRequestTimerHandler = null;
		mFileRequestTimerTask = null;
	}

	@Override
	public void onWearableConnected(String deviceId) {
		// Clears the cached type, the pending version and the unzip count left from any earlier
		// session before asking for the bezel type.
		mDeviceType = null;
		mVersionToInstall = null;
		mUnzipFailCounter = 0;
		requestWatchfaceBezel(BEZEL_REQUEST_TYPE_DEFAULT);
	}

	@Override
	public void onWearableDisconnected(String deviceId, int connectType) {
		Log.d(TAG, "onWearableDisconnected "+isidle);
		// A disconnect counts as a failed transfer unless the last recorded state is success.
		// updatePref therefore also clears the stored version for this device type.
		if (!isResourceFileLoaded()) {
			updatePref(STATE_FT_FAILED);
		}
		cancelTimer();
		setIsIdle(true);
		mDeviceType = null;
		mVersionToInstall = null;
		mUnzipFailCounter = 0;
	}

	public HMSAPSASocket.FileTransfer getFileTransferListener() {
		return fileTransferListener;
	}

	/**
	 * Socket callbacks for the resource transfer. onFileRequested sets mTransactionId, and the
	 * other callbacks act only when their id matches it.
	 */
	private final HMSAPSASocket.FileTransfer fileTransferListener = new HMSAPSASocket.FileTransfer() {

		@Override
		public void onTransferComplete(String action, int transId, String path, int result) {
		    File tFile = new File(path);
			Log.d(TAG, "onTransferComplete() - mTransactionId : " + mTransactionId + ", transId : " + transId + ", path : " + path + ", result : " + result);
			if( mTransactionId == transId) {
				cancelTimer();
				mTransactionId = -1;
                // The path must be the resource.arch file chosen in onFileRequested. Any other
                // completed file is reported to the wearable as a failure.
                if( tFile.exists() && RES_FILE_NAME_FOR_SAVE.equals(tFile.getName())) {
                    String deviceType = StatusUtils.getDeviceType(mDeviceId);
                    decompressResourceFile(path, deviceType);
                }  else {
                    Log.d(TAG, RES_FILE_NAME_FOR_SAVE + " isn't found in " + path + " send FAIL");
                    sendResponseWatchFaceResource(STATE_FT_FAILED);
                }
			}
		}

		@Override
		public void onFileRequested(int transId, String filePath) {
			Log.d(TAG, "onFileRequested " + filePath + " " + transId + " " + isidle );
			HMSAPSASocket mSocket;
			File tFile = new File(filePath);
			mSocket = SAPHolder.getSocketByDeviceId(mDeviceId);
			// An offer is accepted only when a socket exists, the name is resource_ followed by at
			// least 2 characters and .zip, or exactly resource.zip, and no transfer is running.
			// Otherwise the callback returns without receiving anything.
			if (mSocket != null && (isValidName(tFile) || isOldValidFileName(tFile)) && isidle) {
				// Replaces the shorter request timeout with the transfer timeout before receiving
				// starts.
				setTimer(FILE_TRANSFER_TIMEOUT);
				String pathToFile = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir()
						.getPath() + File.separator
						+ TEMP_DIR_FOLDER
						+ RES_FILE_NAME_FOR_SAVE;
				Log.d(TAG, "onFileRequested Save as " + pathToFile);
				File dataFile = new File(pathToFile);
				File dataDir = dataFile.getParentFile();
				// Marks the receiver busy before the directory work, so a second offer arriving
				// meanwhile is ignored. The abort branch restores the idle state.
				setIsIdle(false);
				if( dataDir == null ) {
					Log.d(TAG, "dataDir is null. Shouldn't be here. Aborting...");
					setIsIdle(true);
				} else {
					// Either creates the temp folder or deletes a resource.arch left by an earlier
					// transfer, never both, so the new download does not land on a stale file.
					if(!dataDir.exists()) {
						boolean op = dataDir.mkdirs();
						Log.d(TAG, "Create temp folder " + dataDir.getPath() + " Created = " + op);
					} else if( dataFile.exists() ) {
						boolean op = dataFile.delete();
						Log.d(TAG, "Cleanup res file. Deleted = " + op);
					}
					// Set before receiveFile so that progress and completion callbacks for this id
					// are accepted.
					mTransactionId = transId;
					try {
						mSocket.receiveFile(null, pathToFile, transId);
					} catch (IllegalArgumentException e) {
						Log.d(TAG, "IllegalArgumentException - happens when Gear is disconnected");
						setIsIdle(true);
						mTransactionId = -1;
					}
				}
			}
		}

		@Override
		public void onFileTransferFailed(int transId, String error) {
			if( mTransactionId == transId) {
				Log.d(TAG, "File Transfer Failed - Reason: " + error + " " + transId);
				cancelTimer();
				// sendResponseWatchFaceResource also records the failure and restores the idle
				// flag.
				sendResponseWatchFaceResource(STATE_FT_FAILED);
				mTransactionId = -1;
			}
		}

		@Override
		public void onProgressChanged(int txId, int progress) {
			android.util.Log.d(TAG, "onProgressChanged ::progress received : " + progress + " for transaction : " + txId + "mTransactionId : "+mTransactionId);
			if (mTransactionId == txId) {
				// Each progress update pushes the timeout 10 minutes forward and forwards the
				// percentage to the app with request code 4044.
				setTimer(FILE_TRANSFER_TIMEOUT);
				IUHostManager.getInstance().sendWearableRequestToAppWithIntData(mDeviceId,
						4044, progress);
			}
		}
	};

	/**
	 * Ignores an empty or "default" bezel type, except for one model name, for which null is
	 * stored instead. It then saves the value per device and posts message 1309, carrying the
	 * device id, to the setup handler.
	 */
	private void handleBezelResponse(String deviceID, JSONObject data) {
		String bezel_type = (String) JSONUtil.fromJSON(data, JSON_BEZEL_TYPE);
		if (TextUtils.isEmpty(bezel_type) || "default".equalsIgnoreCase(bezel_type)) {
			String model = CommonUtils.getBTName(deviceID);
			Log.d(TAG, "handleBezelResponse() - bezel type is wrong : " + bezel_type + ", model : " + model);
			if ("Gear Sport".equalsIgnoreCase(model)) {
				Log.d(TAG, "handleBezelResponse() - Gear Sport issue exception case");
				bezel_type = null;
			} else {
				return;
			}
		}
		Log.i(TAG, "handleBezelResponse() - save bezel_type : " + bezel_type);
		PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "watchface_pref", "bezel_image_file_name", bezel_type);
		Message message = HMSetupHandler.getInstance().obtainMessage(1309);
		Bundle bundle = new Bundle();
		bundle.putString("deviceId", deviceID);
		message.setData(bundle);
		HMSetupHandler.getInstance().sendMessage(message);
	}

	/**
	 * Unzips into <files>/<deviceType>/clock_preview/ after clearing that folder, then deletes the
	 * temp folder whether or not the unzip worked. A null device type sends failure without
	 * touching any files.
	 */
	private void decompressResourceFile( String path, String deviceType) {
		String result = STATE_FT_FAILED;
		Log.d(TAG, "decompressResourceFile() - path : " + path);
		if( deviceType == null ) {
			sendResponseWatchFaceResource(result);
		} else {
			String unzipLocation = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir()
					.getPath()
					+ File.separator
					+ deviceType
					+ File.separator
					+ PREVIEW_FOLDER;
			File tFile = new File(path);
			// If the file is missing, the result stays failed but the unzip counter is not
			// incremented.
			if( tFile.exists() ) {
				cleanupPreviewFolder();
				Decompress d = new Decompress(path, unzipLocation);
				boolean unzipped = d.unzip();
				if (unzipped) {
					Log.d(TAG, "unzip successful at : " + unzipLocation + " STATE_FT_SUCCESS");
					result = STATE_FT_SUCCESS;
				} else {
					Log.d(TAG, "unzip Unsuccessful STATE_FT_FAILED");
					mUnzipFailCounter++;
				}
				boolean op = deleteDir(tFile.getParentFile());
				Log.d(TAG, "temp resource folder is deleted " + op);
			}
			// For example, the third failed unzip raises the counter to 3. The wearable is then
			// sent "success" to stop retrying, while the local state records failure. The first
			// two failures send a normal failure response.
			if (mUnzipFailCounter >= MAX_UNZIP_FAIL_RETRIES) {
				Log.e(TAG, "unzip is unsuccessful after " + MAX_UNZIP_FAIL_RETRIES + " retries. Send success to gear to stop transmission and battery drain.");
				JSONObject json = JSONUtil.toJSON(HMMessage.MGR_WATCH_FACE_RESOURCE_SEND_RES, mDeviceId, STATE_FT_SUCCESS);
				JSONSender.getInstance().sendNotSecureMessage(json.toString());
				updatePref(STATE_FT_FAILED);
				setIsIdle(true);
			} else {
				sendResponseWatchFaceResource(result);
			}
		}
	}

	/**
	 * Deletes depth-first and stops at the first child that cannot be removed, returning false and
	 * leaving the rest in place. A null dir, or a directory whose list() returns null, also yields
	 * false.
	 */
	private static boolean deleteDir( File dir) {
		boolean op;
		if( dir != null ) {
			if (dir.isDirectory()) {
				String[] children = dir.list();
				if(children == null) {
					return false;
				}
				for (String aChildren : children) {
					boolean success = deleteDir(new File(dir, aChildren));
					if (!success) {
						return false;
					}
				}
			}
			op = dir.delete();
		} else {
			op = false;
		}
		return op;
	}

	private void cleanupPreviewFolder() {
		// Cleanup before decompression
		String deviceType = StatusUtils.getDeviceType(mDeviceId);
		if (deviceType != null && !deviceType.isEmpty()) {
			File tFile = new File(FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir()
					.getPath()
					+ File.separator
					+ deviceType
					+ File.separator
					+ PREVIEW_FOLDER);
			if (tFile.exists()) {
				android.util.Log.d(TAG, "File already exists at location : " + tFile);
				if (deleteDir(tFile)) {
					android.util.Log.d(TAG, "File deleted before requesting");
				}
			}
		} else {
			android.util.Log.d(TAG, "cleanupPreviewFolder deviceType is Null");
		}
	}

	/**
	 * Resets the unzip counter even when nothing is sent. isRequiredToUpdateWatchfaceResources
	 * also sets mVersionToInstall, which updatePref stores once the transfer succeeds. The request
	 * names the file resource_XX.zip, marks the state as in progress and arms the 2-minute
	 * timeout.
	 */
	public void sendRequestWatchFaceResource(String deviceID) {
		boolean isSCSConnection = ICHostManager.getInstance().isSCSConnection(deviceID);

		mDeviceId = deviceID;
		Log.d(TAG, "sendRequestWatchFaceResource() - isIdle : " + isidle + ", isSCSConnection : " + isSCSConnection);
		mUnzipFailCounter = 0;
		if( isidle && isRequiredToUpdateWatchfaceResources() && !isSCSConnection) {
			JSONObject json = JSONUtil.toJSON(HMMessage.MGR_WATCH_FACE_RESOURCE_SEND_REQ, deviceID, RES_FILE_NAME + "XX"+ RES_FILE_EXT);
			JSONSender.getInstance().sendNotSecureMessage(json.toString());
			updatePref(STATE_FT_INPROGRESS);
			setTimer(FILE_REQUEST_TIMEOUT);
		}
	}

	/**
	 * Sends the result to the wearable, records it and returns to idle. Only a success leads to a
	 * bezel request.
	 */
	private void sendResponseWatchFaceResource( String value) {
		Log.d(TAG, "sendResponseWatchFaceResource() - value : " + value);
		JSONObject json = JSONUtil.toJSON(HMMessage.MGR_WATCH_FACE_RESOURCE_SEND_RES, mDeviceId, value);
		JSONSender.getInstance().sendNotSecureMessage(json.toString());

		updatePref(value);
		setIsIdle(true);
		if( STATE_FT_SUCCESS.equals(value)) {
			requestWatchfaceBezel(BEZEL_REQUEST_TYPE_DEFAULT);
		}
	}

	private void setIsIdle(boolean idle) {
		Log.d(TAG, "setIsIdle() - idle : " + idle);
		this.isidle = idle;
	}

	private void updatePref( String value) {
		SharedPreferences settingPref;
		String deviceType = StatusUtils.getDeviceType(mDeviceId);
		// Falls back to the cached mDeviceType only when the lookup returns null. If both are
		// null, Java string concatenation makes the key "null_isFileLoaded".
		if (deviceType == null && mDeviceType != null) {
			deviceType = mDeviceType;
		}
		Log.d(TAG, "updatePref() - deviceType : " + deviceType + ", value : " + value + ", mVersionToInstall : " + mVersionToInstall);
		settingPref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("FileLoadedStatus", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settingPref.edit();
		// The stored version survives only on success. In-progress and failure states write "", so
		// isRequiredToUpdateWatchfaceResources will request again.
		editor.putString(deviceType + "_isFileLoaded", value.equalsIgnoreCase(STATE_FT_SUCCESS) ? mVersionToInstall : "");
		editor.putString("isFileLoaded", value);
		editor.apply();

		// An in-progress state is recorded but not broadcast.
		if ( value.equalsIgnoreCase(STATE_FT_FAILED)) {
			Log.d(TAG, "updatePref() - Sending FT failed message:JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW_FROM_WEARABLE_FAILED to app");
			BroadcastHelper.sendBroadcast(HMApplication.getAppContext(),new Intent("JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW_FROM_WEARABLE_FAILED"));
		} else if ( value.equalsIgnoreCase(STATE_FT_SUCCESS)) {
			Log.d(TAG, "updatePref() - Sending FT Successs  message:JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW_FROM_WEARABLE to app");
			BroadcastHelper.sendBroadcast(HMApplication.getAppContext(),new Intent("JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW_FROM_WEARABLE"));
		}
	}

	private void setTimer(int time) {
		android.util.Log.d(TAG, "setTimer() - time : " + time + ", mFileRequestTimerHandler : " + mFileRequestTimerHandler);
		if(mFileRequestTimerHandler != null) {
			// Removing before posting keeps at most one timeout pending, so each call restarts the
			// countdown rather than adding a second one.
			mFileRequestTimerHandler.removeCallbacks(mFileRequestTimerTask);
			mFileRequestTimerHandler.postDelayed(mFileRequestTimerTask, time);
		}
	}

	private void cancelTimer() {
		android.util.Log.d(TAG, "cancelTimer()");
		if(mFileRequestTimerHandler != null) {
			mFileRequestTimerHandler.removeCallbacks(mFileRequestTimerTask);
		}
	}
	/**
	 * For example, if the wearable's WATCHFACE_VERSION is "resource_12.zip", the gear version is
	 * "12". A stored version of "11" means an update with mVersionToInstall "12", while "12" means
	 * no update. An empty stored version always triggers an update.
	 */
	private boolean isRequiredToUpdateWatchfaceResources() {
		String gearWatchfaceFile;
		String gearWatchfaceVersion;
		boolean needToUpdate = false;

		SharedPreferences settingPref;
		String currentVersion;
		String deviceType = StatusUtils.getDeviceType(mDeviceId);

		settingPref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE);
		gearWatchfaceFile = settingPref.getString("WATCHFACE_VERSION", "");
		// Without a device type from status, the model saved in the "bnr_deviceinfo" preferences
		// forms the preference key instead.
		if (deviceType == null || deviceType.isEmpty()) {
			deviceType = settingPref.getString("MODEL", "");
			Log.e(TAG, "isRequiredToUpdateWatchfaceResources() - deviceType was NULL. deviceType : " + deviceType);
		}

		settingPref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("FileLoadedStatus", Context.MODE_PRIVATE);
		currentVersion = settingPref.getString(deviceType + "_isFileLoaded", "");

		gearWatchfaceVersion = getFileVersionName(gearWatchfaceFile);
		Log.d(TAG, "isRequiredToUpdateWatchfaceResources() currentVersion =" + currentVersion + ", gearVersion = " + gearWatchfaceVersion );
		if (currentVersion.isEmpty() || (!gearWatchfaceVersion.isEmpty() && !gearWatchfaceVersion.equals(currentVersion))) {
			mVersionToInstall = gearWatchfaceVersion;
			needToUpdate = true;
		}
		// Gear version "" arises when WATCHFACE_VERSION has no valid resource name. In that case
		// an update happens whenever the last recorded state is not success, with "" as the
		// version.
		if (gearWatchfaceVersion.isEmpty() && !isResourceFileLoaded()) {
			Log.d(TAG, "isRequiredToUpdateWatchfaceResources() old gear SW is connected");
			mVersionToInstall = "";
			needToUpdate = true;
		}
		Log.d(TAG, "isRequiredToUpdateWatchfaceResources() " + needToUpdate);
		return needToUpdate;
	}

	/**
	 * Matches only the exact name resource.zip, which carries no version.
	 */
	private boolean isOldValidFileName(File file) {
		boolean isValid = false;
		if( file != null ) {
			String fileName = file.getName();
			isValid = OLD_RES_FILE_NAME.equals(fileName);
		}
		return isValid;
	}

	private boolean isValidName(File file) {
		boolean isValid = false;
		if( file != null ) {
			String fileName = file.getName();
			// Requires at least 2 characters between prefix and extension. For example,
			// "resource_XX.zip" gives 15 - 9 - 4 = 2 and is valid, while "resource_1.zip" gives 1
			// and is rejected.
			if ( !fileName.isEmpty() &&
					fileName.startsWith(RES_FILE_NAME) &&
					fileName.endsWith(RES_FILE_EXT) &&
					(fileName.length()-RES_FILE_NAME.length()-RES_FILE_EXT.length()) > 1) { // Minimum 2 characters
				isValid = true;
			}
		}
		return isValid;
	}

	/**
	 * Uses only the last path element. For example, "resource_12.zip" yields "12", and any invalid
	 * name yields "".
	 */
	private String getFileVersionName(String path) {
		String version = "";
		File file = new File(path);
		if (isValidName(file)) {
			String fileName = file.getName();
			version = fileName.substring(RES_FILE_NAME.length(), fileName.length() - RES_FILE_EXT.length());
		}
		Log.d(TAG, "getFileVersionName " + version);
		return version;
	}

	/**
	 * True only when the latest recorded state is "success", compared without regard to case.
	 */
	private boolean isResourceFileLoaded() {
		SharedPreferences settingPref;
		String ftState;
		settingPref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("FileLoadedStatus", Context.MODE_PRIVATE);
		ftState = settingPref.getString("isFileLoaded", "");
		return STATE_FT_SUCCESS.equalsIgnoreCase(ftState);
	}

	/**
	 * Addressed to the stored mDeviceId, not to the caller's id. onWearableConnected calls this
	 * without updating mDeviceId.
	 */
	private void requestWatchfaceBezel(String type) {
		Log.d(TAG, "requestWatchfaceBezel() - type : " + type);
		JSONObject json = JSONUtil.toJSON(HMMessage.MGR_WATCHFACE_BEZEL_REQ, mDeviceId, type);
		JSONSender.getInstance().sendNotSecureMessage(json.toString());
	}
}

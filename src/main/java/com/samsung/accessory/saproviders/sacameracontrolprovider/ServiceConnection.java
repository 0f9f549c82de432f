/*
 * Connects this provider to a remote consumer over an accessory SDK socket. Incoming bytes arrive
 * in onReceive and are parsed as a JSON object with msgId and value keys.
 * parseReceivedMessageFromConsumer then either drives WifiDisplayCtrl and ProviderServiceImpl
 * directly or forwards a numeric code, sometimes with a Bundle, through AidlCallbackList to the
 * camera application. Outgoing traffic uses the sendMessageToConsumer overloads, which build the
 * same JSON shape and send it on a new thread, and sendFileToConsumer, which hands a file path to
 * SAFileTransfer. initialization must succeed before messages arrive, since it supplies the
 * service, controller, file transfer and Context that later methods use directly;
 * onServiceConnectionLost tears all of this down and stops the service.
 */
package com.samsung.accessory.saproviders.sacameracontrolprovider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-connection state: the peer MAC address, the remote device name, and the handles
 * supplied by initialization and setAidlCallbackList.
 */
public class ServiceConnection extends SASocket {

	//  MESSAGE IDS
	public static final String NOTIFY_CAMERA_CONTROLLER_APP_LAUNCHED = "notify-camera-controller-app-launched";
	/**
	 * Each id is matched by exact string equality against msgId in
	 * parseReceivedMessageFromConsumer or placed as msgId by sendMessageToConsumer, so a changed
	 * spelling silently stops a branch from firing.
	 */
	public static final String NOTIFY_PROVIDER_LAUNCHED = "notify-provider-launched";
	public static final String NOTIFY_CAMERA_CONTROLLER_APP_TERMINATED = "notify-camera-controller-app-terminated";
	public static final String NOTIFY_PROVIDER_TERMINATED = "notify-provider-terminated";
	public static final String REQ_CAMERA_APP_START = "request-camera-start";
	public static final String CAMER_IS_OPENED = "camera-is-opened";
	public static final String REQ_WFD_ON = "request-wfd-on";
	public static final String ON_CAMERA_STARTED = "on-camera-started";
	public static final String ON_CAMERA_TERMINATED = "on-camera-terminated";
	public static final String WFD_DISCONNECTED = "wfd-disconnected";
	public static final String NOTIFY_MAC_ADDRESS = "notify-mac-address";
	public static final String NOTIFY_CAMERA_CONTROLLER_WIDGET_LAUNCHED = "notify-camera-controller-widget-launched";
	public static final String NOTIFY_CAMERA_CONTROLLER_WIDGET_TERMINATED = "notify-camera-controller-widget-terminated";
	public static final String NOTIFY_SUCCESS_MIRRORING = "notify-success-mirroring";
	public static final String SCREEN_UNLOCKED = "screen-unlocked";
	public static final String SCREEN_LOCKED = "screen-locked";
	public static final String ON_TIMER_START = "on_timer_start";
	public static final String ON_PICTURE_TAKEN = "on-picture-taken";
	public static final String TIZEN_SVC_MSG_CAMERA_APP_STARTED = "tizen-svc-msg-camera-app-started";
	public static final String TIZEN_SVC_MSG_CAMERA_APP_TERMINATED = "tizen-svc-msg-camera-app-terminated";
	public static final String ON_START_RECORDING = "on-start-recording";
	public static final String ON_STOP_RECORDING = "on-stop-recording";
	public static final String ON_PAUSE_RECORDING = "on-pause-recording";
	public static final String ON_RESUME_RECORDING = "on-resume-recording";
	public static final String ON_SET_CAMERA_STATE = "on-set-camera-state";
	public static final String ON_SET_ORIENTATION_STATE = "on-set-orientation-state";
	public static final String ON_SET_PREVIEW_STATE = "on-set-preview-state";

	public static final String REQ_CURRENT_STATES = "request-current-states";
	public static final String ON_SET_CURRENT_STATES = "on-set-current-states";
	public static final String REQ_CAMERA_TERMINATE = "request-camera-terminate";
	public static final String REQ_TAKE_PICTURE = "request-take-picture";
	public static final String REQ_START_RECORD = "request-start-recording";
	public static final String REQ_PAUSE_RECORD = "request-pause-recording";
	public static final String REQ_RESUME_RECORD = "request-resume-recording";
	public static final String REQ_STOP_RECORD = "request-stop-recording";
	public static final String REQ_SWITCH_TO_PHOTO = "request-switch-to-photo";
	public static final String REQ_WIFI_DISPLAY_ON = "request-wifi-display-on";
	public static final String REQ_WFD_DISCONNECT = "request-wfd-disconnect";

	//lens state
	public static final String SET_LENS_STATE = "set-lens-state";
	public static final String ON_SET_LENS_STATE = "on-set-lens-state";
	public static final String JSON_VALUE_KEY_LENS_STATE = "lensState";

	//flash state
	public static final String SET_FLASH_STATE = "set-flash-state";
	public static final String ON_SET_FLASH_STATE = "on-set-flash-state";
	public static final String JSON_VALUE_KEY_FLASH_STATE = "flashState";

	//timer state
	public static final String SET_TIMER_STATE = "set-timer-state";
	public static final String ON_SET_TIMER_STATE = "on-set-timer-state";
	public static final String JSON_VALUE_KEY_TIMER_STATE = "timerState";

	//burst mode
	public static final String REQ_START_BURST_MODE = "request-start-burst";
	public static final String ON_START_BURST_MODE = "on-start-burst";
	public static final String REQ_STOP_BURST_MODE = "request-stop-burst";
	public static final String ON_STOP_BURST_MODE = "on-stop-burst";
	public static final String ON_COUNT_BURST = "on-count-burst";

	//cancel timer
	public static final String REQ_CANCEL_TIMER = "request-cancel-timer";
	public static final String ON_CANCEL_TIMER = "on-cancel-timer";


	public static final String SET_ZOOM_LEVEL = "set-zoom-level";
	public static final String ON_SET_ZOOM_LEVEL = "on-set-zoom-level";
	public static final String ON_SET_ZOOM_RANGE = "on-set-zoom-range";
	public static final String ERROR_CODE = "error-code";
	public static final String ON_ERROR = "on-error";

	public static final String SET_TOUCH_FOCUS = "set-touch-focus";

	public static final String JSON_VALUE_KEY_PREVIEW_HEIGHT = "previewHeight";
	public static final String JSON_VALUE_KEY_PREVIEW_WIDTH = "previewWidth";
	public static final String JSON_VALUE_KEY_THUMBNAIL_PATH = "thumbnailPath";
	public static final String JSON_VALUE_KEY_CAPTURE_PATH = "capturePath";
	public static final String JSON_VALUE_KEY_RECORDING_FILE_PATH = "recordingFilePath";
	public static final String JSON_VALUE_KEY_ZOOM_LEVEL = "zoomLevel";
	public static final String JSON_VALUE_KEY_ZOOM_MIN = "zoomMin";
	public static final String JSON_VALUE_KEY_ZOOM_STEP = "zoomStep";
	public static final String JSON_VALUE_KEY_ZOOM_MAX = "zoomMax";
	public static final String JSON_VALUE_KEY_IS_SUPPORTED = "isSupported";
	public static final String JSON_VALUE_KEY_TIMESTAMP = "timestamp";
	public static final String JSON_VALUE_KEY_MODE_NAME = "modeName";
	//  MESSAGE IDS END


	public Handler handler = null;

	/**
	 * These are the top-level keys of every JSON message in both directions; touchX and touchY
	 * live inside the nested JSON text carried as the value of SET_TOUCH_FOCUS.
	 */
	private static final String JSON_KEY_MSG_ID = "msgId";
	private static final String JSON_KEY_VALUE = "value";
	private static final String JSON_KEY_TOUCH_FOCUS_X = "touchX";
	private static final String JSON_KEY_TOUCH_FOCUS_Y = "touchY";

	/**
	 * Filled by setRemoteDeviceName and sent to the camera side under device-name when
	 * NOTIFY_SUCCESS_MIRRORING arrives; it stays null if the setter was never called.
	 */
	public String deviceName = null;
	/**
	 * Set from the value of NOTIFY_CAMERA_CONTROLLER_APP_LAUNCHED or NOTIFY_MAC_ADDRESS when that
	 * value is non-null; a later message overwrites it, and it stays null until one arrives.
	 */
	public String macAddressOfPeer = null;

	/**
	 * Created in initialization; if that call rejected its arguments it stays null, and
	 * sendFileToConsumer and cancelAllOfSendingFiles then only log.
	 */
	public SAFileTransfer saFileTransfer = null;

	public ProviderServiceImpl providerServiceImpl = null;
	public WifiDisplayCtrl wifiDisplayCtrl = null;
	public AidlCallbackList aidlCallbackList = null;

	/**
	 * Taken from the provider service in initialization; used for the toast, for starting the test
	 * activity and for the thumbnail directory.
	 */
	public Context mContext = null;

	/**
	 * The listener only logs, so a finished, failed or cancelled transfer is not reported back to
	 * callers of sendFileToConsumer.
	 */
	private SAFileTransfer.EventListener saFileTransferEventListener = new SAFileTransfer.EventListener() {

		@Override
		public void onProgressChanged(int id, int progress) {
			Debug.logd(new Exception(), "transId: " + id + ", progress: " + progress);
		}

		@Override
		public void onTransferRequested(int id, String fileName) {
			Debug.logd(new Exception(), "transId: " + id + ", fileName: " + fileName);
		}

		@Override
		public void onTransferCompleted(int id, String fileName, int errorCode) {
			Debug.logd(new Exception(), "transId: " + id + ", fileName: " + fileName + " errorCode: " + errorCode);

			if (errorCode == 9) {
				Debug.logw(new Exception(), "Indicates that transfer has been cancelled or rejected.");
			}
		}

		@Override
		public void onCancelAllCompleted(int errorCode) {
			Debug.logd(new Exception(), "errorCode: " + errorCode);

			if (errorCode == 0) {
				Debug.logw(new Exception(), "Indicates that transfer has been cancelled.");
			}
		}
	};


	/**
	 * Constructor of this class
	 */
	public ServiceConnection() {
		super(ServiceConnection.class.getName());
		Debug.logd(new Exception(), "");

		// Handler() binds to the Looper of the thread running this constructor, so that thread
		// needs one; onServiceConnectionLost posts its toast there.
		handler = new Handler();
	}

	/**
	 * Assigns nothing unless both arguments are non-null, so a rejected call leaves
	 * providerServiceImpl, wifiDisplayCtrl, saFileTransfer and mContext null. The SAFileTransfer
	 * is bound to the service with the logging listener, and mContext comes from the same service.
	 */
	public void initialization(ProviderServiceImpl handleOfService, WifiDisplayCtrl wifiDisplayCtrl) {
		if(handleOfService == null) {
			Debug.loge(new Exception(), "Handle of ProviderService is not existed. So, It is failed to handle service connection.");
		} else if(wifiDisplayCtrl == null) {
			Debug.loge(new Exception(), "Handle of wifiDisplayCtrl is not existed. So, It will be failed to set wifidisplay on.");
		} else {
			providerServiceImpl = handleOfService;
			this.wifiDisplayCtrl = wifiDisplayCtrl;

			saFileTransfer = new SAFileTransfer(providerServiceImpl, saFileTransferEventListener);
			mContext = providerServiceImpl.getContextfromProvider();
		}
	}

	/**
	 * Set handle of aidlCallbackListHandler in AidlCallbackList class.
	 * @param aidlCallbackListHandler Handle of aidlCallbackListHandler in AidlCallbackList class
	 */
	public void setAidlCallbackList(AidlCallbackList aidlCallbackListHandler) {
		// A null argument keeps any earlier list. Until a list is set,
		// parseReceivedMessageFromConsumer drops every message tested after NOTIFY_MAC_ADDRESS in
		// its chain.
		if(aidlCallbackListHandler == null) {
			Debug.loge(new Exception(), "aidlCallbackListHandler is null. So, It will be failed to use aidl callback function list.");
		} else {
			Debug.logd(new Exception(), "");
			this.aidlCallbackList = aidlCallbackListHandler;
		}
	}

	/**
	 * Set name of remote device in this class.
	 * @param deviceName Name of remote device that is received via Samsung Accessory Service
	 */
	public void setRemoteDeviceName(String deviceName) {
		Debug.logd(new Exception(), "deviceName : " + deviceName);
		this.deviceName = deviceName;
	}

	/**
	 * Get Mac Address of remote device in this class
	 * @return String Mac Address of remote Consumer device
	 */
	public String getMacAddressOfPeer() {
		Debug.logd(new Exception(), "macAddressOfPeer : " + macAddressOfPeer);
		return macAddressOfPeer;
	}

	/**
	 * Callback function that is called when connection between Provider and Consumer is disconnected or lost.
	 * @param errorCode reason of the connection loss
	 */
	@Override
	protected void onServiceConnectionLost(int errorCode) {
		Debug.logd(new Exception(), "");
		String statusMessage = "Service connection is lost.";

		// Teardown runs in this order: pending file sends are cancelled, then wifi display is
		// disconnected and switched off, and the camera side gets code 10000, the same code
		// REQ_CAMERA_TERMINATE forwards. Only then is the service told about the loss and asked to
		// stop itself.
		cancelAllOfSendingFiles();

		if(wifiDisplayCtrl == null) {
			Debug.loge(new Exception(), "wifiDisplayCtrl is null.");
		} else {
			wifiDisplayCtrl.disconnectWifiDisplay();
			wifiDisplayCtrl.wifiDisplayFeatureOff();
		}

		//send close camera to camera manager
		if(aidlCallbackList!=null){
			Debug.logd(new Exception(), "to close camera");
			aidlCallbackList.sendMessageToCamera(10000);
		}

		if(providerServiceImpl != null) {
			Debug.logd(new Exception(), "providerServiceImpl is NOT NULL.");
			providerServiceImpl.serviceConnectionLost();
			providerServiceImpl.stopServiceBySelf();
		}

		 final String displayMessage = statusMessage;
		 // The toast is posted to handler, so it runs on the Looper of the thread that built this
		 // object; statusMessage is copied to a final local so the anonymous Runnable can capture
		 // it.
		 handler.post(new Runnable() {
             @Override
             public void run() {
                 Toast.makeText(mContext, displayMessage, Toast.LENGTH_SHORT).show();
                 Debug.logd(new Exception(), displayMessage);
             }
         });
	}

	@Override
	public void onError(int channelId, String errorString, int errorCode) {
		// Socket errors are only logged; no teardown or state change happens here.
		Debug.logd(new Exception(), errorString);
	}

	@Override
	public void onReceive(int channelId, byte[] data) {
		Debug.logd(new Exception(), "");

		// Null or empty payloads are dropped before decoding.
		if (data == null || data.length <= 0) {
			Debug.loge(new Exception(), "Received data is null or empty.");
			return;
		}
		// The bytes are decoded with the platform default charset.
		String dataStr = new String(data);
		Debug.logd(new Exception(), "@@@ Channel Id: [" + channelId + "], @@@ Received data: [" + dataStr + "]");

		JSONObject receivedJson = null;
		// A malformed payload leaves receivedJson null, and the message is discarded after
		// logging.
		try {
			receivedJson = new JSONObject(dataStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if(receivedJson == null) {
			Debug.loge(new Exception(), "jsonObject is null");
			return;
		}

		String msgId = null;
		try {
			msgId = receivedJson.getString(JSON_KEY_MSG_ID);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// msgId and value are read independently, so a message without a value key still
		// dispatches with value null; for example, {"msgId":"request-take-picture"} forwards code
		// 10001.
		String value = null;
		try {
			value = receivedJson.getString(JSON_KEY_VALUE);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Only a non-empty msgId reaches the dispatcher.
		if (msgId == null || msgId.length() <= 0) {
			Debug.loge(new Exception(), "Received command is null or empty.");
		} else {
			parseReceivedMessageFromConsumer(msgId, value);
		}
	}

	/**
	 * Function for Pause Wifi Display
	 */
	public void pauseWFD() {
		Debug.logd(new Exception(), "");
		if(wifiDisplayCtrl == null) {
			Debug.loge(new Exception(), "wifiDisplayCtrl is null.");
		} else {
			wifiDisplayCtrl.pauseWifiDisplay();
		}
	}

	/**
	 * Function for Parse received messages from Consumer
	 * @param msgId Message ID that is received from Consumer
	 * @param value Value that is received from Consumer
	 */
	public void parseReceivedMessageFromConsumer(String msgId, String value) {
		// Branches are tested in order. The first group (app launched, camera start, wfd on, wfd
		// disconnect, widget launched, MAC address) runs before the aidlCallbackList null check,
		// so it works without a callback list. Every later branch needs the list and is skipped
		// with an error log otherwise. Unknown ids fall through with no effect.
		// providerServiceImpl and wifiDisplayCtrl are used directly, so initialization must have
		// succeeded.
		Debug.logd(new Exception(), "");
		if(msgId.equals(NOTIFY_CAMERA_CONTROLLER_APP_LAUNCHED)){
			// The screen is woken first, even when no MAC address follows.
			if(!providerServiceImpl.isScreenOn()){
				Debug.loge(new Exception(), "Screen is not ON - NOTIFY_CAMERA_CONTROLLER_APP_LAUNCHED");
				providerServiceImpl.wakeUpScreen();
			}
			Debug.logw(new Exception(), "NOTIFY_CAMERA_CONTROLLER_APP_LAUNCHED");
			//   3.1. receive mac address
			if (value == null) {
				Debug.logw(new Exception(), "NOTIFY_CAMERA_CONTROLLER_APP_LAUNCHED - Received data is null or empty. It means that there is no mac address.");
			} else {
				Debug.logw(new Exception(), "mac address : " + value);
				//   3.2. save mac address and do start discovery device

				macAddressOfPeer = value;

				// With a MAC address present, wifi display is switched on and device search
				// starts, and ON_CAMERA_TERMINATED is then sent with no value key, because the
				// String overload omits null values. Without an address, none of this happens and
				// no reply is sent.
				wifiDisplayCtrl.wifiDisplayFeatureOn();
				wifiDisplayCtrl.startSearchWifiDisplayDevice();

				//tell gear controller to close camera
				sendMessageToConsumer(ON_CAMERA_TERMINATED, null);
			}
		} else if(msgId.equals(REQ_CAMERA_APP_START)){
			Debug.logw(new Exception(), "REQ_CAMERA_APP_START");
			if(!providerServiceImpl.isScreenOn()){
				Debug.loge(new Exception(), "Screen is not ON - REQ_CAMERA_APP_START");
				providerServiceImpl.wakeUpScreen();
			}
			//start camera app
			wifiDisplayCtrl.wifiDisplayLaunchCamera();
		} else if(msgId.equals(REQ_WFD_ON)){
			Debug.logw(new Exception(), "REQ_WFD_ON");
			if(!providerServiceImpl.isScreenOn()){
				Debug.loge(new Exception(), "Screen is not ON - REQ_WFD_ON");
				providerServiceImpl.wakeUpScreen();
			}
			//connect or resume wfd
			if((!wifiDisplayCtrl.isConnecting() && !WifiDisplayCtrl.isWfdFeatureOn)){
				Debug.logw(new Exception(), "wfd is disconnected, re-connect wfd");
				wifiDisplayCtrl.wifiDisplayFeatureOn();
				wifiDisplayCtrl.startSearchWifiDisplayDevice(); // auto connect
			}else if(WifiDisplayCtrl.isPaused){
				Debug.logw(new Exception(), "wfd is connected, pause status, resume wfd");
				//TODO: resume wfd
			}
		} else if(msgId.equals(REQ_WFD_DISCONNECT)){
			Debug.logw(new Exception(), "REQ_WFD_DISCONNECT");
			// Unlike most camera commands, this branch checks aidlCallbackList itself, because it
			// sits before the shared null check.
			wifiDisplayCtrl.disconnectWifiDisplay();
			wifiDisplayCtrl.wifiDisplayFeatureOff();
			//send the terminate msg to the camera app
			if (aidlCallbackList != null) {
				aidlCallbackList.sendMessageToCamera(10000);
			}
		} else if(msgId.equals(NOTIFY_CAMERA_CONTROLLER_WIDGET_LAUNCHED)){
			Debug.logw(new Exception(), "NOTIFY_CAMERA_CONTROLLER_WIDGET_LAUNCHED");
			// FLAG_ACTIVITY_NEW_TASK is needed when mContext is not an Activity; the target
			// component is fixed by package and class name.
			Intent intentForActivity = new Intent();
			ComponentName componentForActivity = new ComponentName("com.samsung.cameracontroltestactivity", "com.samsung.cameracontroltestactivity.MainActivity");
			intentForActivity.setAction(Intent.ACTION_MAIN);
			intentForActivity.setComponent(componentForActivity);
			intentForActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intentForActivity);

		} else if (msgId.equals(NOTIFY_MAC_ADDRESS)) {
			Debug.logd(new Exception(), "NOTIFY_MAC_ADDRESS");
			//check value existed
			if (value == null) {
				Debug.logw(new Exception(), "NOTIFY_MAC_ADDRESS - Received data is null or empty. It means that there is no mac address.");
			} else {
				// Unlike the launch message, this only updates the stored address and leaves wifi
				// display alone.
				macAddressOfPeer = value;
			}
		} else if (aidlCallbackList == null) {
			Debug.loge(new Exception(), "aidlCallbackList is not existed. So, It will be failed to send messages to camera application.");
		} else if (msgId.equals(REQ_CAMERA_TERMINATE)) {
			Debug.logw(new Exception(), "REQ_CAMERA_TERMINATE");
			// Plain requests map one-to-one to numeric codes with no Bundle, and value is ignored
			// in these branches.
			aidlCallbackList.sendMessageToCamera(10000);
		} else if (msgId.equals(REQ_TAKE_PICTURE)) {
			Debug.logw(new Exception(), "REQ_TAKE_PICTURE");
			aidlCallbackList.sendMessageToCamera(10001);
		} else if (msgId.equals(REQ_START_RECORD)) {
			Debug.logw(new Exception(), "REQ_START_RECORD");
			aidlCallbackList.sendMessageToCamera(10002);
		} else if (msgId.equals(REQ_PAUSE_RECORD)) {
			Debug.logw(new Exception(), "REQ_PAUSE_RECORD");
			aidlCallbackList.sendMessageToCamera(10003);
		} else if (msgId.equals(REQ_RESUME_RECORD)) {
			Debug.logw(new Exception(), "REQ_RESUME_RECORD");
			aidlCallbackList.sendMessageToCamera(10023);
		} else if (msgId.equals(REQ_STOP_RECORD)) {
			Debug.logw(new Exception(), "REQ_STOP_RECORD");
			aidlCallbackList.sendMessageToCamera(10004);
		} else if (msgId.equals(REQ_CURRENT_STATES)) {
			Debug.logw(new Exception(), "REQ_CURRENT_STATES");
			aidlCallbackList.sendMessageToCamera(10005);
		} else if (msgId.equals(REQ_SWITCH_TO_PHOTO)) {
			Debug.logw(new Exception(), "REQ_SWITCH_TO_PHOTO");
			aidlCallbackList.sendMessageToCamera(10024);
		} else if (msgId.equals(SET_LENS_STATE)) {
			Debug.logw(new Exception(), "SET_LENS_STATE");
			// Setting branches pass value through unchanged as a string Bundle entry; for example,
			// SET_FLASH_STATE with value "on" becomes code 10012 with flash-state set to "on".
			Bundle msgBundle = new Bundle();
			msgBundle.putString("lens-state", value);
			aidlCallbackList.sendMessageToCamera(10011, msgBundle);
		} else if (msgId.equals(SET_FLASH_STATE)) {
			Debug.logw(new Exception(), "SET_FLASH_STATE");
			Bundle msgBundle = new Bundle();
			msgBundle.putString("flash-state", value);
			aidlCallbackList.sendMessageToCamera(10012, msgBundle);
		} else if (msgId.equals(SET_TIMER_STATE)) {
			Debug.logw(new Exception(), "SET_TIMER_STATE");
			Bundle msgBundle = new Bundle();
			msgBundle.putString("timer-state", value);
			aidlCallbackList.sendMessageToCamera(10021, msgBundle);
		} else if (msgId.equals(REQ_CANCEL_TIMER)) {
			Debug.logw(new Exception(), "REQ_CANCEL_TIMER");
			aidlCallbackList.sendMessageToCamera(10025);
		} else if (msgId.equals(REQ_START_BURST_MODE)) {
			Debug.logw(new Exception(), "REQ_START_BURST_MODE");
			aidlCallbackList.sendMessageToCamera(10029);
		} else if (msgId.equals(REQ_STOP_BURST_MODE)) {
			Debug.logw(new Exception(), "REQ_STOP_BURST_MODE");
			aidlCallbackList.sendMessageToCamera(10030);
		} else if (msgId.equals(SET_ZOOM_LEVEL)) {
			Debug.logw(new Exception(), "SET_ZOOM_LEVEL");
			Bundle msgBundle = new Bundle();
			// Expects value to be numeric text. For example, "2.5" becomes 2.5. Null or
			// non-numeric text is logged as an error and nothing is sent to the camera.
			try {
				msgBundle.putDouble("zoom-level", Double.parseDouble(value));
			} catch (NumberFormatException | NullPointerException e) {
				Debug.loge(new Exception(), "zoom level is wrong : " + value);
				return;
			}
			aidlCallbackList.sendMessageToCamera(10013, msgBundle);
		} else if(msgId.equals(SET_TOUCH_FOCUS)) {
			Debug.logw(new Exception(), "SET_TOUCH_FOCUS");
			Debug.loge(new Exception(), "value : "+value);

			// value must itself be JSON text, such as {"touchX":0.4,"touchY":0.6}. A null or
			// unparsable value ends the branch without sending anything.
			JSONObject valueJsonObject = null;
			try {
				if (value != null) {
					valueJsonObject = new JSONObject(value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if(valueJsonObject == null) {
				Debug.loge(new Exception(), "jsonObject is null");
				return;
			}

			// A missing or non-numeric coordinate leaves 0, which the positivity check below
			// rejects.
			double touchFocusCoordinateX = 0;
			try {
				touchFocusCoordinateX = valueJsonObject.getDouble(JSON_KEY_TOUCH_FOCUS_X);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			double touchFocusCoordinateY = 0;
			try {
				touchFocusCoordinateY = valueJsonObject.getDouble(JSON_KEY_TOUCH_FOCUS_Y);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Both coordinates must be strictly positive, and no upper bound is checked. With the
			// example above, the camera receives code 10022 with touch-x 0.4 and touch-y 0.6.
			if ((touchFocusCoordinateX <= 0)||(touchFocusCoordinateY <= 0)) {
				Debug.loge(new Exception(), "Touch focus cooridate is wrong!!");
				return;
			} else {
				Bundle msgBundle = new Bundle();
				msgBundle.putDouble("touch-x", touchFocusCoordinateX);
				msgBundle.putDouble("touch-y", touchFocusCoordinateY);
				aidlCallbackList.sendMessageToCamera(10022, msgBundle);
			}

		} else if(msgId.equals(NOTIFY_SUCCESS_MIRRORING)) {
			// The service is marked as having its consumer launched, then deviceName is passed on;
			// it is null if setRemoteDeviceName never ran.
			Debug.logw(new Exception(), "NOTIFY_SUCCESS_MIRRORING, Device name : "+deviceName);
			//   3.3. set the flag of the provider service of the consumer launched
			providerServiceImpl.setConsumerLaunched();
			//   3.4. send device name in the  parameter of the callback
			Bundle msgBundle = new Bundle();
			msgBundle.putString("device-name", deviceName);
			aidlCallbackList.sendMessageToCamera(10018, msgBundle);
		} else if(msgId.equals(NOTIFY_PROVIDER_LAUNCHED)) {
			Debug.logw(new Exception(), "NOTIFY_PROVIDER_LAUNCHED");
			//   7.1. receive the state of the provider launched
			aidlCallbackList.sendMessageToCamera(10014);
		} else if(msgId.equals(NOTIFY_PROVIDER_TERMINATED)) {
			Debug.logw(new Exception(), "NOTIFY_PROVIDER_TERMINATED");
			//   7.2. receive the state of the provider terminated
			aidlCallbackList.sendMessageToCamera(10015);
		} else if(msgId.equals(NOTIFY_CAMERA_CONTROLLER_APP_TERMINATED)) {
			Debug.logw(new Exception(), "NOTIFY_CAMERA_CONTROLLER_APP_TERMINATED");
			//   7.3. receive the state of the consumer terminated
			aidlCallbackList.sendMessageToCamera(10017);
		} else if(msgId.equals(NOTIFY_CAMERA_CONTROLLER_WIDGET_TERMINATED)) {
			Debug.logw(new Exception(), "NOTIFY_CAMERA_CONTROLLER_APP_TERMINATED");

			aidlCallbackList.sendMessageToCamera(10020);
		}

	}

	/**
	 * Function for Sending data to Consumer
	 * @param msgId Message ID to be sent to Consumer
	 * @param value value to be sent to Consumer
	 */

	public void sendMessageToConsumer(String msgId, int value) {
		// Builds {"msgId":msgId,"value":value}; for example, ("on-count-burst", 3) gives
		// {"msgId":"on-count-burst","value":3}. A null or empty msgId sends nothing. The bytes go
		// out on a fresh thread over the channel id the service returns for index 0, so the caller
		// never blocks, and an IOException is only logged.
		Debug.logd(new Exception(), "messageID : " + msgId);
		if (msgId == null) {
			Debug.logd(new Exception(), "message is not existed.");
		} else if (msgId.length() < 1) {
			Debug.logd(new Exception(), "length of message is 0.");
		} else {
			JSONObject jsonOb = new JSONObject();
			try {
				jsonOb.put(JSON_KEY_MSG_ID, msgId);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			try {
				jsonOb.put(JSON_KEY_VALUE, value);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}


			final byte[] jasonData = jsonOb.toString().getBytes();
			if (jasonData == null || jasonData.length <= 0) {
				Debug.loge(new Exception(), "Data to send is null.");
			} else {
				// Each call starts its own thread, so the code does not fix the order in which
				// back-to-back messages reach send.
				new Thread(new Runnable() {
					@Override
		            public void run() {
						try {
							send(providerServiceImpl.getServiceChannelId(0), jasonData);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Function for Sending data to Consumer
	 * @param msgId Message ID to be sent to Consumer
	 * @param value to be sent to Consumer
	 */

	public void sendMessageToConsumer(String msgId, double value) {
		// Works like the int overload, with value written as a JSON number such as 2.5. org.json
		// rejects NaN and infinities; the caught exception leaves the value key out, and the msgId
		// is still sent.
		Debug.logd(new Exception(), "messageID : " + msgId);
		if (msgId == null) {
			Debug.logd(new Exception(), "message is not existed.");
		} else if (msgId.length() < 1) {
			Debug.logd(new Exception(), "length of message is 0.");
		} else {
			JSONObject jsonOb = new JSONObject();
			try {
				jsonOb.put(JSON_KEY_MSG_ID, msgId);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			try {
				jsonOb.put(JSON_KEY_VALUE, value);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}


			final byte[] jasonData = jsonOb.toString().getBytes();
			if (jasonData == null || jasonData.length <= 0) {
				Debug.loge(new Exception(), "Data to send is null.");
			} else {
				new Thread(new Runnable() {
					@Override
		            public void run() {
						try {
							send(providerServiceImpl.getServiceChannelId(0), jasonData);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Function for Sending data to Consumer
	 * @param msgId Message ID to be sent to Consumer
	 * @param value Value to be sent to Consumer
	 */
	public void sendMessageToConsumer(String msgId, String value) {
		Debug.logd(new Exception(), "messageID : " + msgId);
		if (msgId == null) {
			Debug.logd(new Exception(), "message is not existed.");
		} else if (msgId.length() < 1) {
			Debug.logd(new Exception(), "length of message is 0.");
		} else {
			JSONObject jsonOb = new JSONObject();
			try {
				jsonOb.put(JSON_KEY_MSG_ID, msgId);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			// The value key is omitted for null or empty text, so the consumer sees no value field
			// rather than an empty string.
			if (value != null && value.length() > 0) {
				try {
					jsonOb.put(JSON_KEY_VALUE, value);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			final byte[] jasonData = jsonOb.toString().getBytes();
			if (jasonData == null || jasonData.length <= 0) {
				Debug.loge(new Exception(), "Data to send is null.");
			} else {
				new Thread(new Runnable() {
					@Override
		            public void run() {
						try {
							send(providerServiceImpl.getServiceChannelId(0), jasonData);
							Debug.logd(new Exception(), "send(providerServiceImpl.getServiceChannelId(0), jasonData)");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Function for Sending file to Consumer
	 * @param fileUrl URL of file to be sent to Consumer
	 */
	public void sendFileToConsumer(final String fileUrl) {
		Debug.logd(new Exception(), "");
		if (fileUrl == null) {
			Debug.loge(new Exception(), "fileUrl is not existed.");
		} else if (saFileTransfer == null) {
			Debug.loge(new Exception(), "saFileTransfer handle is not existed.");
		} else {
			// The peer agent is fetched from the service at call time; without one, nothing is
			// sent.
			final SAPeerAgent peerAgent = providerServiceImpl.getPeerAgent();
			if (peerAgent == null) {
				Debug.loge(new Exception(), "Transferring file is failed because saPeerAgent handle is not existed.");
			} else {
				// The transfer call runs on a new thread and is timed in milliseconds for the log.
				// Any exception is logged and swallowed, so failures never reach the caller.
				new Thread(new Runnable() {
					@Override
		            public void run() {
						Debug.logd(new Exception(), "saFileTransfer.send(peerAgent, fileUrl)");
						try {
							Debug.logd(new Exception(), "start send file)");
							long start = System.currentTimeMillis();
							saFileTransfer.send(peerAgent, fileUrl);
							long end = System.currentTimeMillis();
							long delta = end - start;
							Debug.logd(new Exception(), "end send file)");
							Debug.logd(new Exception(), "tester send file time is "+delta);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}).start();
			}
		}
	}

	/**
	 * Function for Cancelling all of sending files
	 */
	public void cancelAllOfSendingFiles() {
		Debug.logd(new Exception(), "");
		if (saFileTransfer == null) {
			Debug.loge(new Exception(), "saFileTransfer handle is not existed.");
		} else {
			// onServiceConnectionLost calls this first, before wifi display and camera teardown.
			saFileTransfer.cancelAll();
		}
	}

	/**
	 * Returns null only for a null bitmap; otherwise it returns a path named thumb_<current
	 * millis>.jpg under the app files directory. The image is halved in both dimensions and then
	 * rotated 90 degrees, so a 1920x1080 bitmap becomes 960x540 and is written as 540x960 at JPEG
	 * quality 100. Write errors are logged and the path is still returned.
	 */
	public String createThumbnailFile(Bitmap bitmap) {
		Debug.logd(new Exception(), "");
		String thumbnailFilePath = null;
		if (bitmap == null) {
			Debug.loge(new Exception(), "Bitmap is null.");
		} else {
			Debug.logd(new Exception(), "");
			// The millisecond timestamp keeps names distinct for calls made in different
			// milliseconds.
			File thumbnailFile = new File(mContext.getFilesDir().getAbsolutePath() + "/thumb_" + System.currentTimeMillis() + ".jpg");
			Debug.logd(new Exception(), thumbnailFile.getAbsolutePath());
			try {
				Debug.logd(new Exception(), thumbnailFile.getCanonicalPath());
			} catch (Exception e3) {
				e3.printStackTrace();
			}

			FileOutputStream thumbnailFileStream = null;
			try {
				Debug.logd(new Exception(), "");
				thumbnailFile.createNewFile();
				thumbnailFileStream = new FileOutputStream(thumbnailFile);
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				// half-size thumbnail, rotated by 90 degrees
				Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
				Bitmap createdBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), matrix, false);
				createdBitmap.compress(Bitmap.CompressFormat.JPEG, 100, thumbnailFileStream);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The stream is closed in finally, so it is released even when scaling or
				// compression throws.
				if (thumbnailFileStream != null) {
					try {
						Debug.logd(new Exception(), "");
						thumbnailFileStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			Debug.logd(new Exception(), "");
			try {
				// getCanonicalPath can throw IOException, in which case the absolute path is
				// returned instead.
				thumbnailFilePath = thumbnailFile.getCanonicalPath();
			} catch (Exception pathError) {
				pathError.printStackTrace();
				thumbnailFilePath = thumbnailFile.getAbsolutePath();
			}
		}

		return thumbnailFilePath;
	}
}

/*
 * Relays the phone's alarm alerts to a paired accessory over an SAP socket and carries out the
 * alarm actions the accessory sends back. onStartCommand dispatches on the intent action. An alarm
 * start finds peers, builds an alert JSON from the clock provider row, sends it and persists it in
 * encrypted preferences. An alarm stop sends a stop JSON. Messages received on the socket are
 * routed to giveAlarmAction or alarmNotiOnOffReceive. The flags START_Flag, STOP_Cnt and
 * SEND_DATA_FLAG and the pending JSON strings are shared between the start, stop, host-manager and
 * connection callbacks, so a message can still be delivered when the socket connects late. A
 * handler timer closes connections and releases the agent after a full period with no new alarm
 * start.
 */
package com.samsung.accessory.saproviders.saalarm;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.motion.MREvent;
import android.hardware.motion.MRListener;
import android.hardware.motion.MotionRecognitionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libfactory.context.ContextFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class SAAlarmProviderImpl extends SAAgentV2 {

	/**
	 * Version sent back to the consumer in every notification on/off response.
	 */
	private static final int PROVIDER_VERSION = 100;
	private static String sTag = SAAlarmProviderImpl.class.getSimpleName();
	private static final Class<SAAlarmProviderConnection> SASOCKET_CLASS = SAAlarmProviderConnection.class;
	/**
	 * Device list that the host manager returns for "alarm". A non-null value gates sending start
	 * data and on/off responses to the peer.
	 */
	public List<String> DeviceList = null;
	private IUHostManagerInterface mIUHostManager;
	private SharedPreferences mPreference;
	private SharedPreferences pf;
	private SharedPreferences mGearPreferences;

	private String mPreName = "State_Noti_On_Off";
	private String mAlarm = "Alarm";
	private String mAlarmState = "AlarmState";
	private String mAlarmData = "AlarmData";
	private String mOnOffState = "OnOffState";
	/**
	 * Snooze backup version from the clock app. It stays -1 until the UNLIMITTED_SNOOZE_GET start
	 * command arrives. Values of 2 or less force the 6-second timer base in selfStopSetTimer, and
	 * the value is embedded in each alert JSON.
	 */
	public int mUnlimitedSnoozeValue = -1;

	private static final int ALARM_STATE_ALERT_ON = 4;
	private static final int ALARM_STATE_ALERT_OFF = 5;

	/**
	 * Start and stop JSON kept so onServiceConnectionResponse can deliver them when the socket
	 * connects after the alarm event. Each is nulled once sent there.
	 */
	public String startAlarmData_gear2 = null;
	public String stopAlarmData_gear2 = null;
	public String onOff = null;
	public String alarmState = null;
	public String alarmData = null;
	public String mPlugin = null;

	/**
	 * Self-stop timer flags. The timer sets both to true on each reschedule. An alarm start clears
	 * stopTask, and the next timer run shuts down only if both are still true.
	 */
	public boolean stopTask = false;
	public boolean flagTask = false;

	/**
	 * START_Flag marks an alert in progress. It lets palm-down broadcasts through and allows
	 * exactly one stop send per start, with STOP_Cnt counting those sends.
	 */
	public boolean START_Flag = false;
	public int STOP_Cnt = 0;
	/**
	 * True once alarmStartAction has run for the current alert. It blocks a second start send
	 * until an alarm stop resets it.
	 */
	public boolean SEND_DATA_FLAG = false;
	public String action = null;

	public static final String ACTION_ALARM_STARTED = "com.samsung.sec.android.clockpackage.alarm.ALARM_STARTED_IN_ALERT";
	public static final String ACTION_ALARM_STOPPED = "com.samsung.sec.android.clockpackage.alarm.ALARM_STOPPED_IN_ALERT";
	public static final String UNLIMITTED_SNOOZE_SEND = "com.sec.android.clockpackage.REQUEST_ALARM_BACKUPVERSION";
	public static final String UNLIMITTED_SNOOZE_GET = "android.intent.action.RESPONSE_ALARM_BACKUPVERSION";
	public static final String ACTION_PLUGIN_CHANGE_NOTI = "com.samsung.android.plugin.ACTION_PLUGIN_CHANGE_NOTI";

	public static final int ALARM_CHANNEL_ID = 100;
	public static final String DEVICEINFO_CONNECTED = "com.samsung.android.hostmanager.DEVICEINFO_CONNECTED";
	public static final String ACTION_PALM_DOWN = "com.samsung.android.motion.PALM_DOWN";
	/**
	 * Window in milliseconds in which a stored "On" alert is still resent to a reconnecting
	 * consumer. Older alerts are turned into a stop message.
	 */
	public static final int ALARM_DURATION = 65 * 1000;

	public SAAlarmjSonDataModel.AlarmAlertNotification alertStart = null;
	public int mAlarmId;

	/**
	 * Open sockets keyed by their mConnectionId, which is also the string form used as peerId in
	 * sendMsg.
	 */
	HashMap<Integer, SAAlarmProviderConnection> mConnectionsMap = null;
	SAAlarmProviderConnection myConnection = null;

	private Uri mUri = Uri.parse("content://com.samsung.sec.android.clockpackage/alarm");
	/**
	 * String form of the current connection's mConnectionId. sendMsg parses it back to an Integer
	 * to find the socket.
	 */
	private String mConnectedPeerId;
	/**
	 * Created with no looper argument, so it posts to the looper of the thread that constructs
	 * this agent.
	 */
	final Handler mHandler = new Handler();
	public int mStartId = -1;

	private Context mContext;
	/**
	 * Multiplier for the timer base. With a base of 6000 ms a period is 62 * 6000 = 372000 ms, and
	 * with 1000 ms it is 62000 ms.
	 */
	private int OFF_SET = 62;
	/**
	 * Starts at 0, so the first timer run is posted with 62 * 0 = 0 delay and only sets the real
	 * period.
	 */
	public int waitTime = 0;
	private final IBinder mBinder = new LocalBinder();

	ListenerCheckClass lc = null;
	BroadcastReceiver mPalmReceiver = null;

	/**
	 * Runs onCreate itself and logs any exception instead of propagating it, so construction still
	 * succeeds with partial setup.
	 */
	public SAAlarmProviderImpl(Context context) {
		super(sTag, context, SASOCKET_CLASS);
		try {
			Log.i(sTag, "SAAlarmProviderImpl()");
			mContext = context;
			onCreate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void onCreate() {
		Log.d(sTag, "onCreate() : onCreate of  Provider Service");
		mConnectionsMap = new HashMap<Integer, SAAlarmProviderConnection>();

		// Preference file "Alarm" holds the last alert state ("On"/"Off") and its JSON. It is
		// re-fetched lazily elsewhere if still null.
		pf = FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences(mAlarm, 0);
		// The motion helper is created only when the motion_recognition system service exists.
		// Every later use checks lc for null.
		Object obj = mContext.getSystemService("motion_recognition");
		if (obj != null) {
			lc = new ListenerCheckClass();
			Log.d(sTag, "Create ListenerCheckClass");
		} else
			Log.d(sTag, "motion_recognition is null");

		Intent intent = new Intent("com.samsung.android.hostmanager.service.IUHostManager");
		intent.setPackage(mContext.getPackageName());
		// Flags 0 omits BIND_AUTO_CREATE, so the connection arrives only if the host manager
		// service is running. onStartCommand retries the bind while mIUHostManager is null.
		mContext.bindService(intent, mHMServiceConn, 0);
		Log.d(sTag, "onCreate() : Request Binding");
		Log.i(sTag, "onCreate() : mHMServiceConn = " + mHMServiceConn);
		Log.i(sTag, "onCreate() : mIUHostManager = " + mIUHostManager);

		Log.i(sTag, "onCreate() : mConnectedPeerId : " + mConnectedPeerId);
		Log.i(sTag, "onCreate() : myConnection : " + myConnection);

		// Asks the clock package for its snooze backup version. The reply is handled by the
		// UNLIMITTED_SNOOZE_GET branch of onStartCommand.
		Intent intentSnooze = new Intent(UNLIMITTED_SNOOZE_SEND);
		intentSnooze.setPackage("com.sec.android.app.clockpackage");
		BroadcastHelper.sendBroadcast(mContext, intentSnooze);
		Log.d(sTag, "unlimited snooze send");

		selfStopSetTimer();
	}

	/**
	 * Schedules a self-rescheduling runnable. The first run fires immediately and sets stopTask
	 * and flagTask. A later run finding both still true closes all sockets and releases the agent.
	 * An ALARM_STARTED command clears stopTask in between, which buys another full period.
	 */
	private void selfStopSetTimer() {
		Runnable task = new Runnable() {
			public void run() {
				long startTime = System.currentTimeMillis();

				Log.d(sTag, "Device name : " + Build.DEVICE);

				// These device names get a 6000 ms base, and others 1000 ms. The snooze check
				// below can still raise the base to 6000 ms.
				if (Build.DEVICE.contains("zero") || Build.DEVICE.contains("noble") || Build.DEVICE.contains("hero")
						|| Build.DEVICE.contains("grace")) {
					waitTime = 1000 * 6;
				} else {
					waitTime = 1000;
				}
				Log.d(sTag, "waitTime : " + waitTime);

				if (stopTask == true && flagTask == true) {
					Log.d(sTag, "selfStopSetTimer : End");

					Log.d(sTag, "Stop Time for kill process / Stop Time :" + Long.toString(startTime));
					closeConnection();
					releaseAgent();
				} else {
					if (mUnlimitedSnoozeValue <= 2) {
						waitTime = 1000 * 6;
						Log.d(sTag, "selfStopSetTimer : unlimitedSnooze waitTime : " + waitTime);

					}
					// Reposts itself with the recomputed delay, e.g. 62 * 6000 = 372000 ms while
					// mUnlimitedSnoozeValue is still -1.
					mHandler.postDelayed(this, (long) OFF_SET * waitTime);
					stopTask = true;
					flagTask = true;
					Log.d(sTag, "selfStopSetTimer : continue");
					Log.d(sTag, "continue Time :" + Long.toString(startTime));

				}
			}
		};
		mHandler.postDelayed(task, (long) OFF_SET * waitTime);
		Log.d(sTag, "selfStopSetTimer : Start");

		long startTime = System.currentTimeMillis();
		Log.d(sTag, "Start Time for kill process / Start Time :" + Long.toString(startTime));
	}

	/**
	 * Handles every command action on the calling thread and always returns START_NOT_STICKY.
	 * Unknown actions only refresh the palm receiver and host-manager binding.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(sTag, "onStartCommand()");
		action = intent.getAction();

		Log.i(sTag, "onStartCommand() : mHMServiceConn = " + mHMServiceConn);
		Log.i(sTag, "onStartCommand() : mIUHostManager = " + mIUHostManager);
		// A palm receiver is registered on every start command, replacing any earlier one. The stop
		// and snooze-response paths and onDestroy unregister it.
		registerReceiver();
		// A fresh bind lets onServiceConnected run the pending alarmStartAction once the device
		// list is known.
		if (mIUHostManager == null) {
			Log.i(sTag, "HostManager Service is not alive.");
			Intent intentHM = new Intent("com.samsung.android.hostmanager.service.IUHostManager");
			intentHM.setPackage(mContext.getPackageName());
			mContext.bindService(intentHM, mHMServiceConn, 0);
		} else {
			Log.i(sTag, "HostManager Service is alive.");
		}

		if (ACTION_PLUGIN_CHANGE_NOTI.equals(action)) {
			mPlugin = intent.getStringExtra("plugin");

			// Clears the whole "Notification_Settings" file before storing the plugin name, so
			// only the "Gear" key remains.
			mGearPreferences = FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences(
					"Notification_Settings", 0);

			if (mGearPreferences != null) {
				SharedPreferences.Editor editor = mGearPreferences.edit();
				editor.clear();
				editor.putString("Gear", mPlugin);
				editor.commit();
			}
			Log.d(sTag, "GET_ACTION_PLUGIN_CHANGE_NOTI : PlugIn = " + mPlugin);
		} else if (ACTION_ALARM_STARTED.equals(action)) {

			// Keeps the self-stop timer from ending the process during this alert.
			stopTask = false;

			findPeers();
			if (lc != null) {
				lc.registerMotionListener();
			} else
				Log.i(sTag, "motion_recognition is null");

			mAlarmId = intent.getIntExtra("alertAlarmID", -1);
			Log.d(sTag, "GET_ACTION_ALARM_STARTED_IN_ALERT and id is : " + mAlarmId);

			// Arms the single stop send for this alert. STOP_Cnt = 0 lets the next ALARM_STOPPED
			// send once.
			START_Flag = true;
			STOP_Cnt = 0;
			Log.d(sTag, "onStartCommand()::SEND_DATA_FLAG->" + SEND_DATA_FLAG + " / mIUHostManager -> "
					+ mIUHostManager);

			// If the host manager is not bound yet, the start is deferred. onServiceConnected
			// repeats this same check on the stored action.
			if (SEND_DATA_FLAG == false && mIUHostManager != null) {
				if (ACTION_ALARM_STARTED.equals(action)) {

					alarmStartAction();

				} else
					Log.d(sTag, "action in null.");
			} else {
				Log.d(sTag, "nothing to do.");
			}
		} else if (ACTION_ALARM_STOPPED.equals(action)) {
			// Passing null data through putString removes the stored AlarmData key while marking
			// the state Off.
			saveAlarmStateInfo(ALARM_STATE_ALERT_OFF, null);
			Log.d(sTag, "GET_ACTION_ALARM_STOPPED_IN_ALERT");

			// This local shadows the field, so the field keeps the id received with ALARM_STARTED.
			Integer mAlarmId = intent.getIntExtra("alertAlarmID", -1);
			SAAlarmjSonDataModel.AlarmAlertStopNotification alertStop = new SAAlarmjSonDataModel.AlarmAlertStopNotification(
					mAlarmId);

			try {
				// Kept so that a socket connecting later can still receive the stop via
				// onServiceConnectionResponse.
				stopAlarmData_gear2 = alertStop.toJSON().toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (DeviceList != null) {
				Log.i(sTag, "Alarm Noti is ON.");

				try {
					// sendNotification's result is ignored, so STOP_Cnt becomes 1 even with no
					// socket. The stored stop JSON is then sent when a connection is made.
					if ((START_Flag == true) && (STOP_Cnt == 0)) {
						Log.i(sTag, "START_Flag = true, STOP_Cnt = 0");
						sendNotification(alertStop.toJSON().toString());
						saveAlarmStateInfo(ALARM_STATE_ALERT_OFF, null);
						START_Flag = false;
						STOP_Cnt++;
					} else {
						Log.i(sTag, "STOP_Cnt = " + STOP_Cnt);
					}
				} catch (JSONException e) {
					Log.e(sTag, " error on Alarm Alert Stopped");
					e.printStackTrace();
				}
			}

			// Reset so the next ALARM_STARTED can send its alert again.
			SEND_DATA_FLAG = false;
			unregisterReceiver();
		} else if (DEVICEINFO_CONNECTED.equals(action)) {
			Log.d(sTag, "GET_DEVICEINFO_CONNECTED");

			String modelNum = intent.getStringExtra("modelNumber");
			String swVer = intent.getStringExtra("swVersion");
			String dp = intent.getStringExtra("devicePlatforem");
			Log.i(sTag, "Model Number = " + modelNum + " / S/W version = " + swVer + " / device platform = " + dp);
		} else if (UNLIMITTED_SNOOZE_GET.equals(action)) {
			// Defaults to -1 when the extra is missing, which keeps the 6-second timer base.
			mUnlimitedSnoozeValue = intent.getIntExtra("alarm_backupversion", -1);

			Log.d(sTag, "GET_UNLIMITTED_SNOOZE : " + mUnlimitedSnoozeValue);
			unregisterReceiver();
		}

		return Service.START_NOT_STICKY;
	}

	/**
	 * On connect it caches the "alarm" device list, runs the deferred start if the stored action
	 * is ALARM_STARTED, then unbinds at once. The mIUHostManager reference is kept and used later
	 * by isNotificationEnabled.
	 */
	private final ServiceConnection mHMServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(sTag, "IU::onServiceConnected()");

			mIUHostManager = IUHostManagerInterface.Stub.asInterface(service);
			try {
				if (mIUHostManager != null) {
					Log.i(sTag, "mIUHostManager: " + mIUHostManager);
					DeviceList = mIUHostManager.getDevicesToSend("alarm");
				}

			} catch (RemoteException e) {
				e.printStackTrace();
			}

			if (SEND_DATA_FLAG == false && mIUHostManager != null) {
				if (ACTION_ALARM_STARTED.equals(action)) {
					Log.d(sTag, "SAAlarm is alert.");
					alarmStartAction();
				} else if (action == null)
					Log.d(sTag, "Alarm is not alert.");

			} else {
				Log.i(sTag, "SEND_DATA_FLAG:" + SEND_DATA_FLAG);
			}
			if (mIUHostManager != null) {
				Log.i(sTag, "UHM Unbind : " + mIUHostManager);
				mContext.unbindService(mHMServiceConn);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(sTag, "IU::onServiceDisconnected()");
		}
	};

	/**
	 * Blocks the calling thread for one second. It then builds the "on" alert from the clock
	 * provider row for mAlarmId (null if no row matches) and stores it as state On. The alert is
	 * sent only when the host manager reports devices for "alarm". SEND_DATA_FLAG is set whether
	 * or not the send succeeded.
	 */
	public int alarmStartAction() {
		Log.d(sTag, "alarmStartAction()");

		Log.e(sTag, "sleep before");
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			Log.e(sTag, "Sleep InterruptedExceptio.");
		}
		Log.e(sTag, "sleep after");

		alertStart = new SAAlarmjSonDataModel.AlarmAlertNotification("on", mAlarmId, getAlarmData(mAlarmId),
				mUnlimitedSnoozeValue);
		try {
			// Saved before the enable check, so alarmNotiOnOffReceive can replay the alert to a
			// consumer that reconnects within ALARM_DURATION.
			startAlarmData_gear2 = alertStart.toJSON().toString();
			saveAlarmStateInfo(ALARM_STATE_ALERT_ON, startAlarmData_gear2);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.d(sTag, "startAlarmData_gear2:" + getAlarmDataForPrint(startAlarmData_gear2));

		try {
			startAlarmData_gear2 = alertStart.toJSON().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		boolean bEnable = isNotificationEnabled("alarm");
		Log.i(sTag, "alarm Noti is " + bEnable);

		// The send uses the current connection only. If no socket is up yet, the kept
		// startAlarmData_gear2 is sent from onServiceConnectionResponse.
		if (bEnable) {
			Log.i(sTag, "Alarm Noti is ON.");

			try {
				sendNotification(alertStart.toJSON().toString());
				saveAlarmStateInfo(ALARM_STATE_ALERT_ON, startAlarmData_gear2);
			} catch (JSONException e) {
				Log.e(sTag, " error on Alarm Alert Started");
				e.printStackTrace();
			}
		} else {
			Log.i(sTag, "Alarm Noti is OFF.");
		}
		SEND_DATA_FLAG = true;
		return Service.START_NOT_STICKY;

	}

	/**
	 * Removes the alarm name from JSON before logging. It splits on commas, drops segments that
	 * start with the quoted key, and rejoins. Example: {"a":1,"alarmName":"x","b":2} becomes
	 * {"a":1,"b":2}. A name sitting first after the opening brace is kept, because that segment
	 * starts with "{".
	 */
	private String getAlarmDataForPrint(String alarmData) {
		if (alarmData != null) {
			String search = "\"alarmName\"";

			String[] values = alarmData.split(",");

			StringBuilder sb = new StringBuilder();

			for (String value : values) {
				if (!value.startsWith(search))
					sb.append(value + ",");
			}
			// Drops the comma appended after the last kept segment.
			sb.deleteCharAt(sb.length() - 1);

			alarmData = sb.toString();
		}

		return alarmData;
	}

	/**
	 * Writes state and data together with a synchronous commit. Flags other than ALERT_ON and
	 * ALERT_OFF write nothing.
	 */
	private void saveAlarmStateInfo(int stateFlag, String strAlarmData) {
		Log.d(sTag, "saveAlarmStateInfo() ");

		if (pf == null) {
			pf = FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences(mAlarm, 0);
		}

		if (stateFlag == ALARM_STATE_ALERT_ON) {
			SharedPreferences.Editor editor = pf.edit();
			editor.putString(mAlarmData, strAlarmData);
			editor.putString(mAlarmState, "On");
			editor.commit();
		} else if (stateFlag == ALARM_STATE_ALERT_OFF) {
			SharedPreferences.Editor editor = pf.edit();
			editor.putString(mAlarmState, "Off");
			editor.putString(mAlarmData, strAlarmData);
			editor.commit();
		}
	}

	/**
	 * Sends to the current connection, whose id is mConnectedPeerId. It returns false for null
	 * data, when no connection is recorded, or when the socket write fails.
	 */
	private boolean sendNotification(String data) {
		Log.d(sTag, "sendNotification()");
		if (data != null) {
			if (sendMsg(mConnectedPeerId, data) == true)
				return true;
		} else
			Log.d(sTag, "sendNotification() : data is null. ");
		return false;
	}

	/**
	 * Reached from the palm-down broadcast, only while START_Flag is set, and from the motion
	 * listener's palm event, which has no flag check.
	 */
	private void sendPalmFlipMotionNotification() {
		Log.i(sTag, "sendPalmFlipMotionNotification()");

		SAAlarmjSonDataModel.PalmFlipMotionNotification palmflipEvent = new SAAlarmjSonDataModel.PalmFlipMotionNotification();

		try {
			sendNotification(palmflipEvent.toJSON().toString());
		} catch (JSONException e) {
			Log.d(sTag, " error on Alarm Alert Stopped");
			e.printStackTrace();
		}
	}

	public void onLowMemory() {
		Log.e(sTag, "onLowMemory  has been hit better to do  graceful  exit now");
		closeConnection();
	}

	@Override
	protected void onError(final SAPeerAgent peerAgent, final String errorMessage, final int errorCode) {
		Log.e(sTag, "ERROR: " + errorCode + ": " + errorMessage);
	}

	public void onDestroy() {
		Log.d(sTag, "onDestroy() ");
		if (lc != null) {
			lc.unregisterMotionListener();
		} else
			Log.d(sTag, "motion_recognition is null");
		Log.i(sTag, "onDestroy() : mIUHostManager = " + mIUHostManager);
		Log.i(sTag, "onDestroy() : mHMServiceConn = " + mHMServiceConn);

		unregisterReceiver();
		closeConnection();

		Log.i(sTag, "Service Stopped.");
	}

	/**
	 * Clears the current connection, then closes each mapped socket that is still connected and
	 * empties the map. It iterates over a copy of the keys so removing entries does not disturb
	 * the loop. It always returns true.
	 */
	public boolean closeConnection() {
		Log.d(sTag, "closeConnection()");
		if (mConnectedPeerId != null) {
			mConnectedPeerId = null;
		}

		if (myConnection != null) {
			myConnection.close();
			myConnection = null;
		}

		if (mConnectionsMap != null) {
			// Copying the key set avoids a ConcurrentModificationException from remove inside the
			// loop.
			List<Integer> listConnections = new ArrayList<Integer>(mConnectionsMap.keySet());
			if (listConnections != null) {
				for (Integer s : listConnections) {
					Log.i(sTag, "KEYS found are" + s);
					if (mConnectionsMap.get(s).isConnected()) {
						mConnectionsMap.get(s).close();
					}
					Log.i(sTag, "socket is closed...: KEY(" + s + ")/ isConnected: "
							+ mConnectionsMap.get(s).isConnected());
					mConnectionsMap.remove(s);
				}

			}
		} else {
			Log.d(sTag, "mConnectionsMap is null");
		}

		Log.i(sTag, "closeConnection(): mConnectedPeerId = " + mConnectedPeerId);
		Log.i(sTag, "closeConnection(): myConnection = " + myConnection);
		Log.i(sTag, "closeConnection(): mConnectionsMap = " + mConnectionsMap);
		return true;
	}

	/**
	 * Routes by substring, checking "alarm-action-req" first. Any other payload is ignored.
	 * connectedPeerId is the receiving socket's id, so replies go back to that socket.
	 */
	public void onDataAvailableonChannel(String connectedPeerId, long channelId, String strToUpdateUI) {

		Log.d(sTag, "onDataAvailableonChannel() : connectedPeerId = " + connectedPeerId + " channelId = " + channelId
				+ " data = " + strToUpdateUI);
		if (strToUpdateUI.contains("alarm-action-req"))
			giveAlarmAction(connectedPeerId, strToUpdateUI);
		else if (strToUpdateUI.contains("alarm-notification-req"))
			alarmNotiOnOffReceive(connectedPeerId, strToUpdateUI);
	}

	/**
	 * Looks up the socket by parsing peerId to an Integer key. It writes the platform-default
	 * bytes of the string on channel 100. It returns true only when send completed without an
	 * IOException, and false for a null id or an unknown key.
	 */
	public boolean sendMsg(String peerId, String stringToSend) {
		Log.d(sTag, "sendMsg()");
		boolean bSend = false;

		if (peerId == null) {
			Log.i(sTag, "sendMsg()::peerId is null.");
		} else if (mConnectionsMap != null) {
			Log.d(sTag, "sendMsg()::pearId->" + peerId);

			SAAlarmProviderConnection uHandler = mConnectionsMap.get(Integer.parseInt(peerId));

			Log.d(sTag, "sendMsg()::uHandler->" + uHandler);

			try {
				if (uHandler != null) {

					Log.i(sTag, "sendMsg()::write start ...[" + stringToSend + "]");
					uHandler.send(ALARM_CHANNEL_ID, stringToSend.getBytes());
					bSend = true;

				} else
					Log.e(sTag, "Connection was not established yet.");
			} catch (IOException e) {
				Log.e(sTag, "Channel IO error while send");
				e.printStackTrace();
				bSend = false;
			}
		}
		return bSend;
	}

	/**
	 * Starts discovery only when no connection is recorded. Results arrive in
	 * onFindPeerAgentsResponse.
	 */
	public void findPeers() {
		Log.i(sTag, "findPeers():: myConnection = " + myConnection);
		Log.i(sTag, "findPeers():: mConnectedPeerId = " + mConnectedPeerId);
		if (myConnection == null && mConnectedPeerId == null) {
			findPeerAgents();
		} else {
			Log.i(sTag, "findPeers() : Connected already");
		}
	}

	/**
	 * Stores the consumer's on/off setting and version, and replies "success" or "failure"
	 * depending on the commit. It then replays the last alert state so the consumer catches up. A
	 * parse failure leaves the model's defaults in place, and those are stored.
	 */
	private void alarmNotiOnOffReceive(String connectedPeerId, String strToUpdateUI) {
		Log.d(sTag, "alarmNotiOnOffReceive() : Get Noti setting value(On/Off) from Consumer");
		boolean ret = false;
		int consumerVer = 0;
		SAAlarmjSonDataModel.AlarmNotificationOnOffReq notiOnOff = new SAAlarmjSonDataModel.AlarmNotificationOnOffReq();

		try {
			notiOnOff.fromJSON(strToUpdateUI);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		onOff = notiOnOff.getOnOff();
		// The version is read only when the payload mentions it. Otherwise 0 is stored.
		if (strToUpdateUI.contains("version")) {
			consumerVer = notiOnOff.getConsumerVersion();
		}

		Log.i(sTag, "The Value Of Alarm Noti setting : " + onOff + " /consumerversion: " + consumerVer);

		mPreference = FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences(mPreName, 0);
		SharedPreferences.Editor editor = mPreference.edit();
		editor.putString(mOnOffState, onOff);
		editor.putInt("consumer_version", consumerVer);
		ret = editor.commit();
		if (ret) {
			SAAlarmjSonDataModel.AlarmNotificationOnOffRes notiRess = new SAAlarmjSonDataModel.AlarmNotificationOnOffRes(
					"success", PROVIDER_VERSION);

			try {
				Log.i(sTag, "Sending Data Response.." + notiRess.toJSON().toString());
				if (DeviceList != null) {
					Log.i(sTag, "send alarm data for START(Gear1)_notiRess");
					sendMsg(connectedPeerId, notiRess.toJSON().toString());
				}
			} catch (JSONException e) {
				Log.e(sTag, "Error on data response");
				e.printStackTrace();
			}

		} else {
			SAAlarmjSonDataModel.AlarmNotificationOnOffRes notiResf = new SAAlarmjSonDataModel.AlarmNotificationOnOffRes(
					"failure", PROVIDER_VERSION);

			try {
				Log.i(sTag, "Sending Data Response.." + notiResf.toJSON().toString());
				if (DeviceList != null) {
					Log.i(sTag, "send alarm data for START(Gear1)_notiResf");
					sendMsg(connectedPeerId, notiResf.toJSON().toString());
				}
			} catch (JSONException e) {
				Log.e(sTag, "Error on data response");
				e.printStackTrace();
			}
		}

		Log.i(sTag, "Send the state of alarm");

		if (pf == null) {
			pf = FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences(mAlarm, 0);
		}

		// Missing keys read as the string "null". That matches neither branch below, so nothing is
		// replayed.
		alarmState = pf.getString(mAlarmState, "null");
		alarmData = pf.getString(mAlarmData, "null");

		Log.d(sTag, "[JM] LastAlarmState: " + alarmState);
		Log.d(sTag, "[JM] LastAlarmData: " + alarmData);

		if ("on".equalsIgnoreCase(alarmState)) {
			SAAlarmjSonDataModel.AlarmAlertNotification previousAlert = new SAAlarmjSonDataModel.AlarmAlertNotification();

			try {
				previousAlert.fromJSON(alarmData);
			} catch (JSONException e) {
				Log.i(sTag, "JSON error!");
			}

			Calendar cTime = Calendar.getInstance();
			long currentTime = cTime.getTimeInMillis();
			// Time carried by the stored alert JSON. getAlarmData filled it with the phone time
			// when the alert was built.
			long alertTime = previousAlert.getCurrentTime();

			Log.i(sTag, "current time : " + currentTime + "alert time " + alertTime);

			Log.i(sTag, "alarmNotiOnOffReceive()");

			// the stored alert is only resent while it may still be ringing
			if ((currentTime - alertTime) < ALARM_DURATION) {

				if (DeviceList != null) {
					Log.i(sTag, "send alarm data for START(Gear S)");
					sendNotification(alarmData);
				}
			} else {
				// The stored alert is too old to be ringing. For example, an alert stored 70000 ms
				// ago exceeds 65000 ms, so a stop is sent and the state is flipped to Off.
				SAAlarmjSonDataModel.AlarmAlertStopNotification alertStop = new SAAlarmjSonDataModel.AlarmAlertStopNotification();

				Log.i(sTag, "invalid alarm information, alarm state change to off.");
				try {
					sendNotification(alertStop.toJSON().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				SharedPreferences.Editor stateEditor = pf.edit();
				stateEditor.putString(mAlarmState, "Off");
				stateEditor.commit();
			}
		} else if ("off".equalsIgnoreCase(alarmState)) {

			SAAlarmjSonDataModel.AlarmAlertStopNotification alertStop = new SAAlarmjSonDataModel.AlarmAlertStopNotification();

			Log.i(sTag, "send alarm data for STOP");

			try {
				sendNotification(alertStop.toJSON().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Queries the whole clock alarm table and scans for the row whose column 0 equals id. It reads
	 * the fields by fixed column index, so it depends on the provider's column order. It returns
	 * null when the cursor is null or no row matches, and closes the cursor on both paths.
	 */
	private SAAlarmjSonDataModel.AlarmModelJson getAlarmData(int id) {
		Log.d(sTag, " getAlarmData() : Fetching alarm  record of alarm  id " + id);
		Cursor c = mContext.getContentResolver().query(mUri, null, null, null, null);
		if (c != null) {
			Log.d(sTag, "no of columns are " + c.getColumnCount());
			if (c.moveToFirst()) {
				do {
					if (c.getInt(0) == id) {
						Calendar cTime = Calendar.getInstance();
						long currentTime = cTime.getTimeInMillis();
						Log.i(sTag, "inside loop:current alert time = " + c.getLong(3) + "/DST = " + currentTime);

						SAAlarmjSonDataModel.AlarmModelJson json = new SAAlarmjSonDataModel.AlarmModelJson(

								c.getString(20),
								c.getInt(4),
								c.getInt(0),
								c.getInt(1),
								c.getInt(7),
								c.getLong(3),
								c.getInt(8),
								c.getInt(9),
								c.getInt(10),
								c.getInt(15),
								currentTime);
						Log.i(sTag, "querry alarm data done.");
						c.close();
						return json;

					}
				} while (c.moveToNext());
			}
			c.close();
		}
		return null;
	}

	/**
	 * Applies one consumer action and always sends a response to the requesting socket. enable and
	 * disable update the provider row. The snooze and dismiss variants broadcast a stop intent to
	 * the clock app. An unrecognized action still sends the default-constructed response.
	 */
	private void giveAlarmAction(String connectedPeerId, String param) {
		Log.d(sTag, " giveAlarmAction() : Consumer  requests  alarm action = " + param);

		SAAlarmjSonDataModel.AlarmActionReqMsgArgs actionArgs = new SAAlarmjSonDataModel.AlarmActionReqMsgArgs();
		try {
			actionArgs.fromJSON(param);
		} catch (JSONException e) {
			Log.e(sTag, "receiving data for Alarm Action");
			e.printStackTrace();
		}

		SAAlarmjSonDataModel.AlarmActionRespMsgArgs actionRespArgs = new SAAlarmjSonDataModel.AlarmActionRespMsgArgs();

		int id = actionArgs.getId();
		String value = actionArgs.getActionVal();
		int rows = -1;
		ContentValues item = new ContentValues();

		Log.d(sTag, " Consumer  requests action " + value);

		if ("enable".equalsIgnoreCase(value)) {
			item.put("active", 1);

			// Matching on the opposite active value makes rows 1 only when the state really
			// changes. Enabling an already active alarm gives 0 rows and "not updated".
			rows = mContext.getContentResolver().update(mUri, item,
					"_id = " + id + " AND active = ?", new String[] { "0" });
			if (rows == 1) {
				actionRespArgs = new SAAlarmjSonDataModel.AlarmActionRespMsgArgs(id, "enable", true, "success", 1);
			} else {
				actionRespArgs = new SAAlarmjSonDataModel.AlarmActionRespMsgArgs(id, "enable", false, "not updated",
						1);
			}
		} else if ("disable".equalsIgnoreCase(value)) {
			item.put("active", 0);

			rows = mContext.getContentResolver().update(mUri, item,
					"_id = " + id + " AND active = ?", new String[] { "1" });
			if (rows == 1) {
				actionRespArgs = new SAAlarmjSonDataModel.AlarmActionRespMsgArgs(id, "disable", true, "success", 1);
			} else {
				actionRespArgs = new SAAlarmjSonDataModel.AlarmActionRespMsgArgs(id, "disable", false, "not updated",
						1);
			}
		} else if ("snooze-alarm".equalsIgnoreCase(value)) {
			// bDismiss false asks the clock to snooze, and true to dismiss. rows stays -1 for
			// these broadcast actions.
			Intent sendIntent = new Intent();
			sendIntent.setAction("com.samsung.sec.android.clockpackage.alarm.ALARM_STOP");
			Context context = getApplicationContext();
			sendIntent.putExtra("bDismiss", false);
			BroadcastHelper.sendBroadcast(context, sendIntent);
			actionRespArgs = new SAAlarmjSonDataModel.AlarmActionRespMsgArgs(id, "snooze", true, "success", 2);
			Log.d(sTag, "send intent to phone : com.samsung.sec.android.clockpackage.alarm.ALARM_STOP : false");
		} else if ("dismiss-alarm".equalsIgnoreCase(value)) {
			Intent sendIntent = new Intent();
			sendIntent.setAction("com.samsung.sec.android.clockpackage.alarm.ALARM_STOP");
			Context context = getApplicationContext();
			sendIntent.putExtra("bDismiss", true);
			BroadcastHelper.sendBroadcast(context, sendIntent);
			actionRespArgs = new SAAlarmjSonDataModel.AlarmActionRespMsgArgs(id, "dismiss", true, "success", 3);
			Log.d(sTag, "send intent to phone : com.samsung.sec.android.clockpackage.alarm.ALARM_STOP : true");
		} else if ("dismiss-smart".equalsIgnoreCase(value)) {
			Intent sendIntent = new Intent();
			sendIntent.setAction("com.samsung.sec.android.clockpackage.alarm.SMARTALARM_STOP");
			Context context = getApplicationContext();
			sendIntent.putExtra("bDismiss", true);
			BroadcastHelper.sendBroadcast(context, sendIntent);
			actionRespArgs = new SAAlarmjSonDataModel.AlarmActionRespMsgArgs(id, "dismiss", true, "success", 4);
		} else if ("snooze-smart".equalsIgnoreCase(value)) {
			Intent sendIntent = new Intent();
			sendIntent.setAction("com.samsung.sec.android.clockpackage.alarm.SMARTALARM_STOP");
			Context context = getApplicationContext();
			sendIntent.putExtra("bDismiss", false);
			BroadcastHelper.sendBroadcast(context, sendIntent);
			actionRespArgs = new SAAlarmjSonDataModel.AlarmActionRespMsgArgs(id, "dismiss", true, "success", 5);
		}

		Log.d(sTag, "rows  changed due to alarm  action = " + rows);
		try {
			Log.d(sTag, "before sending: written string is...." + actionRespArgs.toJSON().toString());

		} catch (JSONException e) {
			Log.e(sTag, "Error in sending data for Alarm Action");
			e.printStackTrace();
		}

		try {
			Log.d(sTag, "giveAlarmAction() sendMsg");
			sendMsg(connectedPeerId, actionRespArgs.toJSON().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
		if ((result == 0) && (peerAgents != null)) {
			for (SAPeerAgent peerAgent : peerAgents) {
				Log.d(sTag, "onFindPeerAgentResponse : PEER_AGENT_FOUND " + "\n appName = " + peerAgent.getAppName()
						+ " deviceName = " + peerAgent.getAccessory().getName() + " productId = "
						+ peerAgent.getAccessory().getProductId() + " profileVersion = "
						+ peerAgent.getProfileVersion() + " vendorId = " + peerAgent.getAccessory().getVendorId());

				boolean bEstablished = false;
				if (mConnectionsMap != null && mConnectionsMap.size() > 0) {
					List<Integer> listConnections = new ArrayList<Integer>(mConnectionsMap.keySet());
					Iterator<Integer> iterator = listConnections.iterator();
					while (iterator.hasNext()) {
						Integer s = iterator.next();
						Log.i(sTag, "onFindPeerAgentResponse mConnectionsMap found are " + s);

						SAAlarmProviderConnection uHandler = mConnectionsMap.get(s);
						if (peerAgent.getPeerId() != null && uHandler != null
								&& uHandler.getConnectedPeerAgent() != null
								&& uHandler.getConnectedPeerAgent().getPeerId() != null
								&& peerAgent.getPeerId().equals(uHandler.getConnectedPeerAgent().getPeerId())) {
							bEstablished = true;
							break;
						}
					}
				}
				if (!bEstablished) {
					requestServiceConnection(peerAgent);

				}
				Log.d(sTag, "PEER_AGENT_FOUND " + bEstablished);
			}
		} else if (result == 1793) {
			Log.d(sTag, "FINDPEER_DEVICE_NOT_CONNECTED ");
		} else if (result == 1794) {
			Log.d(sTag, "FINDPEER_SERVICE_NOT_FOUND ");
		} else {
			Log.d(sTag, "No peers found ");
		}
	}

	@Override
	protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
		Log.d(sTag, this.getClass().getSimpleName() + " - onServiceConnectionResponse");

		// This result code triggers a fresh discovery and then falls through to the non-success
		// log below.
		if (result == 1030) {
			Log.i(sTag, "onServiceConnectionResponse::Request findPeer for fail connection");
			findPeerAgents();
		}

		Log.i(sTag, "onServiceConnectionResponse:: mConnectedPeerId = " + mConnectedPeerId);

		if (result == 0) {
			if (socket != null) {
				myConnection = (SAAlarmProviderConnection) socket;
				if (mConnectionsMap == null) {
					mConnectionsMap = new HashMap<Integer, SAAlarmProviderConnection>();
				}
				// Uses the low 8 bits of the current millis, so ids range from 0 to 255. For
				// example, millis ending in 0x1A3 give 0xA3 = 163. The same id is the map key and,
				// as a string, the peer id for sendMsg.
				myConnection.mConnectionId = (int) (System.currentTimeMillis() & 0xFFL);
				mConnectionsMap.put(myConnection.mConnectionId, myConnection);
				this.mConnectedPeerId = String.valueOf(myConnection.mConnectionId);
				Log.i(sTag, "onServiceConnectionResponse() : mConnectedPeerId = " + mConnectedPeerId);
				Log.i(sTag, "onServiceConnectionResponse() : mConnectionsMap.size() = " + mConnectionsMap.size());

				// Delivers the start alert that could not be sent before the socket existed, then
				// clears it so it is sent only once.
				if (DeviceList != null) {
					Log.i(sTag, "onServiceConnectionResponse() : DeviceList is not null.");
					sendNotification(startAlarmData_gear2);
					Log.i(sTag,
							"onServiceConnectionResponse() : startData = "
									+ getAlarmDataForPrint(startAlarmData_gear2));
					startAlarmData_gear2 = null;
				} else
					Log.i(sTag, "onServiceConnectionResponse() : DeviceList is null.");

				// A stop that already happened for this alert is also delivered. sendNotification
				// returns false for the null data left after a previous send.
				if (STOP_Cnt >= 1) {
					Log.i(sTag, "onServiceConnectionResponse() : STOP_Cnt >= 1");
					sendNotification(stopAlarmData_gear2);
					Log.i(sTag, "onServiceConnectionResponse() : stopData = " + stopAlarmData_gear2);
					stopAlarmData_gear2 = null;

				} else
					Log.i(sTag, "onServiceConnectionResponse() : STOP_Cnt = 0");

			}
		} else {
			Log.i(sTag, "result is not CONNECTION_SUCCESS / result : " + result);
		}

	}

	/**
	 * True only when the host manager is bound and returns a non-null device list for name. It
	 * returns false when unbound or when the call throws.
	 */
	public boolean isNotificationEnabled(String name) {
		boolean enable = false;
		List<String> deviceList = null;

		if (mIUHostManager == null) {
			Log.e(sTag, "isNotificationEnabled mIUHostManager is null");
			return enable;
		}

		try {
			deviceList = mIUHostManager.getDevicesToSend(name);
		} catch (RemoteException e) {
			Log.e(sTag, e.getMessage());
		} catch (Exception e) {
			Log.e(sTag, "HostManager exception");
		}

		if (deviceList != null) {
			enable = true;
		}

		return enable;
	}

	/**
	 * Socket class the SDK creates for each accepted connection. mConnectionId is assigned in
	 * onServiceConnectionResponse and is used to route data and to remove the socket from the map.
	 */
	public class SAAlarmProviderConnection extends SASocket {
		private static final String STAG = "SAAlarmProviderServiceConnectionHandler";
		public int mConnectionId;

		public SAAlarmProviderConnection() {
			super(SAAlarmProviderConnection.class.getName());
		}

		@Override
		public void onError(int channelId, String errorString, int error) {
			Log.e(STAG, "onError() : Connection is not alive ERROR: " + errorString + "  " + error);
		}

		@Override
		public void onReceive(int channelId, byte[] arg0) {
			Log.d(STAG, "onReceive() : ENTER channel = " + channelId);
			// Decodes with the platform default charset, matching the getBytes() used in sendMsg.
			String strToUpdateUI = new String(arg0);
			Log.i(STAG, "This is response received" + strToUpdateUI);
			onDataAvailableonChannel(String.valueOf(mConnectionId), channelId, strToUpdateUI);
		}

		@Override
		protected void onServiceConnectionLost(int ErrorCode) {
			Log.e(sTag, "onServiceConectionLost  for peer = " + mConnectionId + " error code =" + ErrorCode);

			if (mConnectionsMap != null) {
				mConnectionsMap.remove(mConnectionId);

			}

			if (myConnection != null) {
				myConnection = null;
			}

			if (mConnectedPeerId != null) {
				mConnectedPeerId = null;
			}

			Log.d(sTag, "onServiceConectionLost : " + myConnection + " / " + mConnectedPeerId);
		}
	}

	/**
	 * Unregisters any earlier receiver first, so at most one palm receiver is registered at a
	 * time.
	 */
	private void registerReceiver() {
		Log.d(sTag, "registerReceiver");
		unregisterReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_PALM_DOWN);
		mPalmReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d(sTag, "action : " + intent.getAction());
				if (intent.getAction().contains("PALM_DOWN")) {
					if (START_Flag)
						sendPalmFlipMotionNotification();
					else
						Log.d(sTag, "START_Flag is false.");
				}
			}
		};

		mContext.registerReceiver(mPalmReceiver, filter);
	}

	/**
	 * An IllegalArgumentException from an unregistered receiver is swallowed. The field is nulled
	 * in finally, so repeated calls do nothing.
	 */
	private void unregisterReceiver() {
		if (mPalmReceiver != null) {
			Log.d(sTag, "unregisterReceiver");
			try {
				mContext.unregisterReceiver(mPalmReceiver);
			} catch (IllegalArgumentException i) {
				Log.d(sTag, "unregisterReceiver IllegalArgumentException");
			} finally {
				mPalmReceiver = null;
			}

		}
	}

	/**
	 * Wraps the motion recognition manager. onStartCommand registers the listener on each
	 * ALARM_STARTED, and onDestroy unregisters it.
	 */
	class ListenerCheckClass {

		private MotionRecognitionManager mMotionSensorManager = null;

		public ListenerCheckClass() {
			mMotionSensorManager = (MotionRecognitionManager) mContext.getSystemService("motion_recognition");
		}

		void registerMotionListener() {
			if (mMotionSensorManager == null) {
				// Falls back to the service name from ContextFactory when the constructor got no
				// manager.
				mMotionSensorManager = (MotionRecognitionManager) mContext
						.getSystemService(ContextFactory.get().MOTION_RECOGNITION_SERVICE());
			}

			mMotionSensorManager.registerListenerEvent(mMotionListener, 1);
		}

		void unregisterMotionListener() {

			if (mMotionSensorManager != null) {
				mMotionSensorManager.unregisterListener(mMotionListener);
			}
		}

		private MRListener mMotionListener = new MRListener() {
			public void onMotionListener(MREvent mre) {
				int mevent = mre.getMotion();

				switch (mevent) {
				// palm down motion
				case 10:

					sendPalmFlipMotionNotification();
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * In-process binder returned by onBind that hands callers this agent instance.
	 */
	public class LocalBinder extends Binder {
		public SAAlarmProviderImpl getService() {
			return SAAlarmProviderImpl.this;
		}

	}
}

/*
 * Carries the health sync traffic for one peer over an accessory socket. Incoming bytes update the
 * reply channel, restart the agent's alive timer and go to a data listener, by default a
 * SyncManager created on first receive. Outgoing requests are built as WearableRequestData or
 * WearableResponseData, turned into JSON with Gson, encoded as UTF-8 and handed to a background
 * task that sends plainly or securely. A null payload, an encoding failure or an IOException while
 * sending ends in failSyncData, which records an error code and, depending on the wearable type,
 * notifies the host app through IntentDataConnection.
 */
package com.samsung.accessory.goproviders.shealthproviders.wearableconnection;

import com.google.gson.Gson;
import com.samsung.accessory.goproviders.shealthproviders.constants.Constants;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableRequestData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableResponseData;
import com.samsung.accessory.goproviders.shealthproviders.mobileconnection.IntentDataConnection;
import com.samsung.accessory.goproviders.shealthproviders.sync.SyncManager;
import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.GearTypeFinder;
import com.samsung.accessory.goproviders.shealthproviders.util.PerformanceLogUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.ShealthProvidersSettingVariables;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.android.sdk.accessory.SASocket;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WearableSAPDataConnection extends SASocket {

	private static final String TAG = "SHealth_Provider - WearableSAPDataConnection";
	/**
	 * Set lazily on first receive if nothing set it before; all incoming data goes through it.
	 */
	private WearableSAPDataListener mWearableSAPDataListener;
	/**
	 * Default channel until setChannelId or onReceive replaces it; each send uses the value held
	 * when sendMsgExternal runs.
	 */
	private int mChannelId = 999;
	/**
	 * Stored for callers; not read by this class.
	 */
	private int mConnectionId;
	

	public WearableSAPDataConnection(String peerId) {
		super(peerId);
	}

	public WearableSAPDataConnection() {
		this("");
	}

	public WearableSAPDataListener getWearableSAPDataListener() {
		return mWearableSAPDataListener;
	}

	public void setWearableSAPDataListener(WearableSAPDataListener mWearableSAPDataListener) {
		this.mWearableSAPDataListener = mWearableSAPDataListener;
	}

	public void setChannelId(int channelId) {
		this.mChannelId = channelId;
	}

	public int getConnectionId() {
		return mConnectionId;
	}

	public void setConnectionId(int connectionId) {
		mConnectionId = connectionId;
	}

	/**
	 * onError Callback
	 * 
	 * @param channelId
	 *            Channel ID.
	 * @param errorMessage
	 *            Error message.
	 * @param errorCode
	 *            Error code. */
	@Override
	public void onError(int channelId, String errorMessage, int errorCode) {
		WLOG.e(TAG,"onError() "
				+ ": ChannelId = " + channelId
				+ ", ErrorMessage = " + errorMessage
				+ ", ErrorCode = " + errorCode);
	}

	/**
	 * onReceive Callback
	 * 
	 * @param channelId
	 *            Channel ID.
	 * @param data
	 *            Received data. */
	@Override
	public void onReceive(int channelId, final byte[] data) {
		WLOG.i(TAG, "onReceive() : ChannelId = " + channelId);
		// The channel is recorded before dispatch, so replies the listener sends during
		// incomingMessage go back on the same channel.
		setChannelId(channelId);
		if (mWearableSAPDataListener == null) {
			// The listener is built with this socket, so it can answer through it.
			setWearableSAPDataListener(new SyncManager(this));
		}
		// Each incoming message counts as activity and pushes back the agent's idle timeout; with
		// no agent this only logs.
		HealthSAgentManager.getInstance().restartAliveTimer();
		mWearableSAPDataListener.incomingMessage(data);
	}

	@Override
	protected void onServiceConnectionLost(int reason) {
		// Only logs and sends an internal broadcast; the channel and listener are left as they
		// are.
		WLOG.e(TAG, "onServiceConnectionLost() : Reason = " + reason);
		//Send Broadcast to inform when SocketConnection failled.
		FunctionUtil.sendDataToInternal("com.samsung.android.shealth_RECEIVER_ACTION_SAP_999_CHANNEL_LOST");
	}

	public void sendMsgFromDashBoard() {
		// A dashboard sync request carrying only a message name and the current time as its
		// request code.
		WearableRequestData wearableRequestData = new WearableRequestData();
		wearableRequestData.setRequestMessage("DATA_TYPE_HOST_TO_GEAR2_DASHBOARD_SYNC_REQUEST");
		wearableRequestData.setRequestCode(System.currentTimeMillis());
		WLOG.d(TAG, "sendMsgFromDashBoard() : RequestMessage = " + wearableRequestData.getRequestMessage());
		sendMsg(wearableRequestData);
	}

	public void sendMsgFromSHealthAllSyncForGear(long lastSyncTime, double version, String device, int deviceType, long lastReceiveTime, int pedoTimeSlot, int sleepTimeSlot) {
		WearableRequestData wearableRequestData = new WearableRequestData();
		wearableRequestData.setRequestMessage("Gear_SHealth_Sync");
		// lastSyncTime is used both as the request code and as the start time.
		wearableRequestData.setRequestCode(lastSyncTime);
		wearableRequestData.setStartTime(lastSyncTime);
		wearableRequestData.setVersion(version);
		wearableRequestData.setDevice(device);
		wearableRequestData.setDeviceType(deviceType);
		wearableRequestData.setLastReceiveTime(lastReceiveTime);
		wearableRequestData.setPedoTimeSlot(pedoTimeSlot);
		wearableRequestData.setSleepTimeSlot(sleepTimeSlot);
		WLOG.d(TAG, "[WEARABLE_FLOW] sendMsgFromSHealthAllSyncForGear() : [6] Send data to Gear");
		WLOG.d(TAG, "[WEARABLE_FLOW] [6] LastSyncTime = " + wearableRequestData.getStartTime());
		WLOG.d(TAG, "[WEARABLE_FLOW] [6] LastReceiveTime = " + wearableRequestData.getLastReceiveTime());
		WLOG.d(TAG, "[WEARABLE_FLOW] [6] Version = " + wearableRequestData.getVersion());
		WLOG.d(TAG, "[WEARABLE_FLOW] [6] Device = " + wearableRequestData.getDevice());
		WLOG.d(TAG, "[WEARABLE_FLOW] [6] DeviceType = " + wearableRequestData.getDeviceType());
		WLOG.d(TAG, "[WEARABLE_FLOW] [6] PedoTimeSlot = " + wearableRequestData.getPedoTimeSlot());
		WLOG.d(TAG, "[WEARABLE_FLOW] [6] SleepTimeSlot = " + wearableRequestData.getSleepTimeSlot());
		sendMsg(wearableRequestData);
	}
	
	public void sendMsgFromSHealthAllSync(long lastSyncTime) {
		WearableRequestData wearableRequestData = new WearableRequestData();
		// Unlike the Gear variant, this request sets only the message name, request code and start
		// time; version, device and slot fields keep their defaults.
		wearableRequestData.setRequestMessage("Gear2_SHealth_Sync");
		wearableRequestData.setRequestCode(lastSyncTime);
		wearableRequestData.setStartTime(lastSyncTime);
		WLOG.d(TAG, "[WEARABLE_FLOW] sendMsgFromSHealthAllSync() : [6] Send data to Gear");
		WLOG.d(TAG, "[WEARABLE_FLOW] [6] StartTime = " + wearableRequestData.getStartTime());
		sendMsg(wearableRequestData);
	}

	public void sendMsg(byte[] data) {
		WLOG.i(TAG, "sendMsg(byte[])");
		// Null payloads are not sent; they are reported as a sync failure instead.
		if (data != null) {
			sendMsgExternal(data);
		} else {
			WLOG.e(TAG, "sendMsg() : data is null");
			failSyncData();
		}
	}

	public void sendMsg(String data) {
		WLOG.i(TAG, "sendMsg(String)");
		if (data != null) {
			sendMsgExternal(data);
		} else {
			WLOG.e(TAG, "sendMsg() : data is null"); 
			failSyncData();
		}
	}

	public void sendMsg(WearableRequestData wearableRequestData) {
		WLOG.i(TAG, "sendMsg(WearableRequestData)");
		if (wearableRequestData != null) {
			// Gson serializes the object's fields to a JSON string, which then follows the same
			// path as a plain string message.
			Gson gson = new Gson();
			String gsonData = gson.toJson(wearableRequestData);
			sendMsgExternal(gsonData);
		} else {
			WLOG.e(TAG, "sendMsg() : WearableRequestData is null");
			failSyncData();
		}
	}

	public void sendMsg(WearableResponseData wearableResponseData) {
		WLOG.i(TAG, "sendMsg(WearableResponseData)");
		if (wearableResponseData != null) {
			Gson gson = new Gson();
			String gsonData = gson.toJson(wearableResponseData);
			sendMsgExternal(gsonData);
		} else {
			WLOG.e(TAG, "sendMsg() : WearableResponseData is null");
			failSyncData();
		}
	}

	private void sendMsgExternal(byte[] data) {
		WLOG.i(TAG, "sendMsgExternal(byte[])");
		if (ShealthProvidersSettingVariables.Performtest) {
			PerformanceLogUtil.ManageFlowTimeDuration(4, data.length, false);
		}

		try {
			// The task captures mChannelId now, so a later channel change does not redirect this
			// message.
			DataSendThread dataSendThread = new DataSendThread(mChannelId, data);
			// A fresh single-thread executor is made per message; shutdown right after execute
			// lets the queued send finish and then the thread ends, so the socket call never
			// blocks the caller.
			ExecutorService executorService = Executors.newSingleThreadExecutor();
			executorService.execute(dataSendThread);
			executorService.shutdown();

		} catch (Exception e) {
			WLOG.logThrowable(TAG, e);
		}
	}

	private void sendMsgExternal(String data) {
		WLOG.i(TAG, "sendMsgExternal(String)");
		if (ShealthProvidersSettingVariables.Performtest) {
			// The logged size counts bytes in the platform default charset, while the bytes
			// actually sent are UTF-8.
			PerformanceLogUtil.ManageFlowTimeDuration(4, data.getBytes().length, false);
		}
		byte[] finalData = null;
		try {
			finalData = data.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			failSyncData();
			return;
		}

		try {
			DataSendThread dataSendThread = new DataSendThread(mChannelId, finalData);
			ExecutorService executorService = Executors.newSingleThreadExecutor();
			executorService.execute(dataSendThread);
			executorService.shutdown();

		} catch (Exception e) {
			WLOG.logThrowable(TAG, e);
		}
	}

	/**
	 * Extends Thread but is only passed to an executor as a Runnable, so run executes on the
	 * executor's worker thread.
	 */
	private class DataSendThread extends Thread {
		private int channelId;
		private byte[] data;

		public DataSendThread(int channelId, byte[] data) {
			super("THR:SHL:DataSendThread");
			this.channelId = channelId;
			this.data = data;
		}

		@Override
		public void run() {
			try {
				// Plain send is used only when secure send is unsupported and the secure test flag
				// is off; either condition alone switches to secureSend.
				if (!FunctionUtil.isSupportSecureSend() && !ShealthProvidersSettingVariables.SecureTest) {
					WLOG.d(TAG, "DataSendThread.run() : Send");
					send(channelId, data);
				} else {
					WLOG.d(TAG, "DataSendThread.run() : SecureSend");
					secureSend(channelId, data);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Runs on the worker thread, so the failure is reported from there rather than
				// from the caller.
				failSyncData();
			}
		}
	}

	public void failSyncData() {
		WLOG.i(TAG, "failSyncData()");
		// The error reason is recorded before any check, so it is set even for device types that
		// get no notification.
		ShealthProvidersSettingVariables.setErrorReasonCode(1280);
		int managerDeviceType = GearTypeFinder.getInstance().getWearableType();
		// A wearable type that matches any DeviceInformation entry ends the method with no
		// notification.
		for (Constants.DeviceInformation deviceInformation : Constants.DeviceInformation.values()) {
			if (managerDeviceType == deviceInformation.getManagerDeviceType()) {
				WLOG.e(TAG, "failSyncData() deviceInformation : " + deviceInformation.getModelName() + ", This device is not send Gear_Sync_Error");
				return;
			}
		}
		// Example: type 1000 with no matching entry gets the RSP_SYNC_FAIL action; any other
		// unmatched type gets GEAR_SYNC_ERROR with the value 1.
		switch (managerDeviceType) {
			case 1000 :
				IntentDataConnection.sendDataToSHealth("com.sec.android.app.shealth.RSP_SYNC_FAIL");
				break;

			default :
				IntentDataConnection.sendErrorMsgToSHealth("com.samsung.android.shealth.GEAR_SYNC_ERROR", 1);
				break;
		}
	}

}

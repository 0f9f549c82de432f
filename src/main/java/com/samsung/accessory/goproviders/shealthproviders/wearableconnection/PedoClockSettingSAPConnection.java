/*
 * A socket for one peer connection that sends the pedometer clock settings as a JSON text message
 * and logs whatever text the peer sends. Replies go to the channel of the most recent incoming
 * message, or to channel 4562 before any message has arrived.
 */
package com.samsung.accessory.goproviders.shealthproviders.wearableconnection;

import android.widget.Toast;

import com.samsung.accessory.goproviders.shealthproviders.util.SharedPreferencesHelper;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;
import com.samsung.android.sdk.accessory.SASocket;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for Communicating to the SAP connection 
 */
public class PedoClockSettingSAPConnection extends SASocket {
	private static final String TAG = "SHealth_Provider - " + PedoClockSettingSAPConnection.class.getSimpleName();
	/**
	 * Replaced by each onReceive, so sendMsg answers on the last channel heard from.
	 */
	private int mChannelId = 4562;
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private int mConnectionId;

	public PedoClockSettingSAPConnection(String peerId) {
		super(peerId);
	}

	/**
	 * @return the mConnectionId
	 */
	public int getmConnectionId() {
		return mConnectionId;
	}

	/**
	 * @param mConnectionId the mConnectionId to set
	 */
	public void setmConnectionId(int mConnectionId) {
		this.mConnectionId = mConnectionId;
	}

	public PedoClockSettingSAPConnection() {
		this("");
	}

	@Override
	public void onError(int channelId, String errorMessage, int errorCode) {
		WLOG.e(TAG, "ERROR: " + errorMessage + " ChannelId: " + channelId + "ErrorCode:" + errorCode);
	}

	@Override
	public void onReceive(int channelId, byte[] data) {
		WLOG.i(TAG, "onReceive - ChannelId : " + channelId);
		// If decoding fails the string stays null and null is still passed on to be logged.
		String stringMessage = null;
		try {
			stringMessage = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		mChannelId = channelId;

		// Parsing String data
		parseIncomingMessage(stringMessage);
	}

	private void parseIncomingMessage(Object message) {
		WLOG.d(TAG,"SAConnection parseIncomingMessage : " + message);
	}

	@Override
	protected void onServiceConnectionLost(int reason) {
		WLOG.e(TAG, "Service Connection Lost, Reason: " + reason);
	}

	/**
	 * Encoding and send failures are only printed; the caller gets no signal of them.
	 */
	public void sendMsg(String message) {
		try {
			send(mChannelId, message.getBytes("UTF-8"));
			WLOG.d(TAG,"sent string data : " + message);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void sendPedoData() {
		try {
			JSONObject data = new JSONObject();
			// The current time in milliseconds serves as the request code, giving each sync
			// request a time-based value.
			data.put("requestCode", GregorianCalendar.getInstance().getTimeInMillis());
			data.put("requestMessage", "pedometer-remote-setting-sync");
			data.put("text_color", SharedPreferencesHelper.getSharedHelper().getTextColour());
			data.put("show_date", SharedPreferencesHelper.getSharedHelper().getShowDate());
			sendMsg(data.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			// Only a failure while building the JSON object reaches here; send errors are caught
			// inside sendMsg.
			Toast.makeText(ShealthProvidersApplication.getAppContext(), "Fail sendData!", Toast.LENGTH_SHORT).show();
		}
	}
}

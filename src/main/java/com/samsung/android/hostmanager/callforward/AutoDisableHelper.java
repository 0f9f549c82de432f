/*
 * Schedules an automatic disable of call forwarding for one device. start() posts a delayed read
 * on the main looper, a successful read leads to a disable request 100 ms later, and a failed read
 * or disable on the first attempt restarts the cycle with the longer second delay. The singleton
 * holds the context, device id and external listener between these asynchronous steps; stop()
 * clears them and cancels the pending timer. Each step checks isStop() and canProceed() first, so
 * a stopped or no-longer-eligible device ends the chain. After a failed second attempt a failure
 * broadcast is sent and the external listener gets the error.
 */
package com.samsung.android.hostmanager.callforward;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;

/**
 * Helper class for automatically disabling call forwarding. After a timeout
 * (2 min on the first try, 5 min on the second try), the call forward state is
 * read and then a request is sent to disable it. If the first try fails, a
 * second try is scheduled. If the second try fails too, a broadcast is sent
 * for later reaction.
 *
 */
public class AutoDisableHelper {
	private static final String TAG = AutoDisableHelper.class.getSimpleName();

	/**
	 * Shared instance returned by getInstance(); the retry path also goes through getInstance(),
	 * so both attempts act on the same fields.
	 */
	private static AutoDisableHelper instance = null;
	/**
	 * Static handler holding the pending delayed read from start(); resetHandler() drops it before
	 * a new one is made, so at most one such timer is pending.
	 */
	private static Handler handler = null;
	/**
	 * 1000 * 120 = 120000 ms, a 2 minute wait before the first read.
	 */
	private static final int TIMEOUT_FIRST = 1000 * 120;
	/**
	 * 1000 * 60 * 5 = 300000 ms, a 5 minute wait before the retry read.
	 */
	private static final int TIMEOUT_SECOND = 1000 * 60 * 5;
	/**
	 * Set by start(): true for the public entry, false for the retry; both error listeners read it
	 * to choose between retrying and sending the failure broadcast.
	 */
	private boolean firstTry = false;
	private static final String INTENT_CF_AUTO_DISABLE_FAILED_ACTION = "UHM.ACTION_CF_AUTO_DISABLE_FAILED";
	private Context mContext;
	private String deviceid;
	private ICallForwardListener mExternalListener;

	public static AutoDisableHelper getInstance() {
		if (instance == null) {
			instance = new AutoDisableHelper();
		}
		return instance;
	}

	/**
	 * The public entry always begins a first attempt with the shorter delay.
	 */
	public void start(Context context, String deviceid, ICallForwardListener listener) {
		start(context, deviceid, listener, true);
	}

	private void start(Context context, String deviceid, ICallForwardListener listener, boolean first) {
		Log.d(TAG, "start() - first : " + first);
		// Fields are stored before the isStop() check, so a null context or empty device id leaves
		// the helper stopped and no timer is posted; a doRead from an earlier timer then also sees
		// the stopped state and returns.
		firstTry = first;
		mContext = context;
		this.deviceid = deviceid;
		mExternalListener = listener;

		if (isStop()) {
			Log.e(TAG, "start, abnormal case");
			return;
		}

		// Cancels any earlier pending read so a restart replaces the timer instead of adding a
		// second one.
		resetHandler();
		handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				doRead();
			}
		}, firstTry ? TIMEOUT_FIRST : TIMEOUT_SECOND);
	}

	/**
	 * Clearing the context and device id makes isStop() true, so the 100 ms doDisable callback,
	 * which is posted on a separate handler that resetHandler() does not cancel, returns without
	 * acting.
	 */
	public void stop() {
		Log.d(TAG, "stop()");
		mContext = null;
		deviceid = null;
		mExternalListener = null;

		resetHandler();
	}

	private void resetHandler() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	private void doRead() {
		Log.d(TAG, "doRead()");

		if (isStop()) {
			Log.d(TAG, "doRead, logic was stopped");
			return;
		}

		// The current state is read first; the read listener's success path is what triggers the
		// disable.
		if (canProceed()) {
			MultiSimCallForwardManager multiSimCallForwardManager = new MultiSimCallForwardManager(mContext, deviceid,
					mReadCallForwardListener);
			multiSimCallForwardManager.startgetCallForwarding();
		} else {
			Log.d(TAG, "doRead device is not connected by BT");
			stop();
		}
	}

	private void doDisable() {
		Log.d(TAG, "doDisable()");

		if (isStop()) {
			Log.d(TAG, "doDisable, logic was stopped");
			return;
		}

		if (canProceed()) {
			// The outcome of the disable request arrives on mDisableCallForwardListener.
			MultiSimCallForwardManager.doDisableCallForwardingModemIsOff(mContext, deviceid,
					mDisableCallForwardListener);
		} else {
			Log.d(TAG, "doDisable device is not connected by BT");
			stop();
		}
	}

	/**
	 * Returns true only when getConnectedType returns 1, auto call forward is supported for the
	 * device and its auto setting is checked; any one of these failing gives false. Example: a
	 * connect type of 2 gives false whatever the settings are.
	 */
	private boolean canProceed() {
		boolean res = true;
		int connectType = ICHostManager.getInstance().getConnectedType(deviceid);

		Log.d(TAG, "canProceed() - connectType : " + connectType);
		boolean autoCFDValue = CallforwardingUtil.isCheckedAutoCallForward(mContext, deviceid);
		if (connectType != 1 || !CallforwardingUtil.isSupportedAutoCallforward(mContext, deviceid)
				|| !autoCFDValue) {
			res = false;
		}

		Log.d(TAG, "canProceed() - res : " + res);
		return res;
	}

	private boolean isStop() {
		// Stopped means no context or a null or empty device id, so start() with an empty id does
		// nothing.
		return mContext == null || TextUtils.isEmpty(deviceid);
	}

	/**
	 * Callbacks for the read step: only get success and get error act, the set callbacks and
	 * progress only log.
	 */
	private final ICallForwardListener mReadCallForwardListener = new ICallForwardListener() {
		@Override
		public void onSetCallForwardSuccess(String deviceID, String phone, boolean activate, int[] states) {
			CommonUtils.printPhoneNumber(TAG, "ReadCallForwardListener::onSetCallForwardSuccess()", phone);
			Log.d(TAG, "ReadCallForwardListener::onSetCallForwardSuccess() - activate : " + activate + ", states : "
					+ printStates(states));
		}

		@Override
		public void onSetCallForwardError(String deviceID, boolean activate, int reason) {
			Log.d(TAG, "ReadCallForwardListener::onSetCallForwardError() - activate : " + activate + ", reason : "
					+ reason);
		}

		@Override
		public void onGetCallForwardSuccess(String deviceID, String phone, int[] states) {
			CommonUtils.printPhoneNumber(TAG, "ReadCallForwardListener::onGetCallForwardSuccess()", phone);
			// A new main-looper handler, separate from the static one, posts doDisable 100 ms
			// after the read returns; the read states themselves are not inspected.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					doDisable();
				}
			}, 100);
		}

		@Override
		public void onGetCallForwardError(String deviceID) {
			Log.d(TAG, "ReadCallForwardListener::onGetCallForwardError()");

			// When canProceed() is false the error is dropped: no retry, no broadcast and no
			// listener call.
			if (canProceed()) {
				if (firstTry) {
					// First failure: restarts with first set to false, which waits TIMEOUT_SECOND
					// and then reads again.
					getInstance().start(mContext, deviceid, mExternalListener, false);
				} else {
					Log.d(TAG, "send " + INTENT_CF_AUTO_DISABLE_FAILED_ACTION);
					// sent BC, so later other module can do proper reaction
					Bundle bun = new Bundle();
					// Second failure: the broadcast carries the device id from the callback under
					// the key deviceid.
					bun.putString("deviceid", deviceID);
					Intent launchIntent = new Intent(INTENT_CF_AUTO_DISABLE_FAILED_ACTION);
					launchIntent.putExtras(bun);
					BroadcastHelper.sendBroadcast(mContext, launchIntent);
					if (mExternalListener != null) {
						mExternalListener.onGetCallForwardError(deviceID);
					}
				}
			}
		}

		@Override
		public void onProgress(String deviceID, boolean activate) {
			Log.d(TAG, "ReadCallForwardListener::onProgress() - activate : " + activate);
		}
	};

	/**
	 * Callbacks for the disable step: set success is passed on to the external listener, and set
	 * error drives the same retry or failure broadcast logic as the read error.
	 */
	private final ICallForwardListener mDisableCallForwardListener = new ICallForwardListener() {
		@Override
		public void onSetCallForwardSuccess(String deviceID, String phone, boolean activate, int[] states) {
			CommonUtils.printPhoneNumber(TAG, "DisableCallForwardListener::onSetCallForwardSuccess()", phone);
			Log.d(TAG, "DisableCallForwardListener::onSetCallForwardSuccess() - activate :" + activate + ", states : "
					+ printStates(states));

			if (mExternalListener != null) {
				mExternalListener.onSetCallForwardSuccess(deviceID, phone, activate, states);
			}
		}

		@Override
		public void onSetCallForwardError(String deviceID, boolean activate, int reason) {
			Log.d(TAG, "DisableCallForwardListener::onSetCallForwardError() - activate : " + activate + ", reason : "
					+ reason);

			if (canProceed()) {
				if (firstTry) {
					getInstance().start(mContext, deviceid, mExternalListener, false);
				} else {
					Log.d(TAG, "send " + INTENT_CF_AUTO_DISABLE_FAILED_ACTION);
					// sent BC, so later other module can do proper reaction
					Bundle bun = new Bundle();
					bun.putString("deviceid", deviceID);
					Intent launchIntent = new Intent(INTENT_CF_AUTO_DISABLE_FAILED_ACTION);
					launchIntent.putExtras(bun);
					BroadcastHelper.sendBroadcast(mContext, launchIntent);
					if (mExternalListener != null) {
						mExternalListener.onSetCallForwardError(deviceID, activate, reason);
					}
				}
			}
		}

		@Override
		public void onGetCallForwardSuccess(String deviceID, String phone, int[] states) {
			CommonUtils.printPhoneNumber(TAG, "DisableCallForwardListener::onGetCallForwardSuccess()", phone);
		}

		@Override
		public void onGetCallForwardError(String deviceID) {
			Log.d(TAG, "DisableCallForwardListener::onGetCallForwardError()");
		}

		@Override
		public void onProgress(String deviceID, boolean activate) {
			Log.d(TAG, "DisableCallForwardListener::onProgress() - activate : " + activate);
		}
	};

	/**
	 * Example: {1, 0} gives "state [0]=1;state [1]=0;", and an empty array gives an empty string.
	 */
	private String printStates(int[] states) {
		StringBuilder res = new StringBuilder();
		for (int i = 0; i < states.length; i++) {
			res.append("state [").append(i).append("]=").append(states[i]).append(";");
		}

		return res.toString();
	}
}

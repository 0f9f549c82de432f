/*
 * Reacts to three call forwarding broadcasts. A change-state reply is sent on to the connected
 * wearable when the stored login state is 1; a login-state update is saved and sent to the
 * wearable only when it differs from the stored value; a widget reload action sends a JSON message
 * to the connected wearable. The login state is kept under the settings key tshare_login_state,
 * written by the login branch and read by the change-state branch.
 */
package com.samsung.android.hostmanager.callforward;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.jsoncontroller.CFJSONReceiver;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.utils.Log;

public class CallForwardReceiver extends BroadcastReceiver{

	private static final String TAG = CallForwardReceiver.class.getSimpleName();
    public static final String UPDATE_CF_STATE = "com.android.phone.cfwidget.widget_reload_action";
	/**Tshare state**/
	public static final String TSHARE_CHANGE_STATE = "com.android.gear.tshare.forward.changestate";
	public static final String TSHARE_LOGIN_STATE = "com.android.gear.tshare.forward.loginstate";



	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d(TAG, "onReceive() - action : " + action);

		/** Tshare CFD Response **/

		if(TSHARE_CHANGE_STATE.equals(action)){

			// Any pending callbacks and messages on CallForwardManager.mTshareHandler are dropped
			// once this reply arrives.
			CallForwardManager.mTshareHandler.removeCallbacksAndMessages(null);
			String intentData = intent.getStringExtra("state");
			int loginstate = 0;
			// From API 23 the app's own Settings provider is read; older versions read the
			// platform system setting with the same key, both defaulting to 0.
			if (Build.VERSION.SDK_INT >= 23) {
				loginstate = Settings.System.getInt(HMApplication.getAppContext(), "tshare_login_state", 0);
			} else {
				loginstate = android.provider.Settings.System.getInt(HMApplication.getAppContext().getContentResolver(), "tshare_login_state", 0);
			}
			Log.d(TAG,"CFD::CallForwardReceiver, changestate - "+ intentData +" loginstate -"+ loginstate);

			if(loginstate == 1) {
				String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
				// Empty state text is not sent; the device id is not checked for emptiness in this
				// branch.
				if (IUHostManager.getInstance() != null && ! TextUtils.isEmpty(intentData)) {
					IUHostManager.getInstance().sendTShareCFDResMessage(deviceID, intentData);
				}

			}

		}

		else if(TSHARE_LOGIN_STATE.equals(action)){

				int loginstate = intent.getIntExtra("login_state", 0);
				// The stored value is always read from the app's Settings here, whatever the SDK
				// level.
				int preLoginState = Settings.System.getInt(HMApplication.getAppContext(), "tshare_login_state", 0);

				// Only a changed value is stored and sent, so repeated broadcasts of the same
				// state send nothing.
				if(preLoginState != loginstate){

					Settings.System.putInt(HMApplication.getAppContext(), "tshare_login_state",loginstate);
					CFJSONReceiver.getInstance().sendLoginStateToGear(loginstate);
				}
		}
		else if(UPDATE_CF_STATE.equals(action)){
			String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
			if(!TextUtils.isEmpty(deviceID) && IUHostManager.getInstance() != null){
				// Sends an empty payload under message id 5030, only when a device id was found.
				IUHostManager.getInstance().sendJSONDataFromApp(deviceID, 5030, "");
			}
		}

	}

}

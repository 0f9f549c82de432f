/*
 * Turns incoming SOS solution broadcasts into internal broadcasts sent through BroadcastHelper.
 * The notify and response actions both read the int extra "Parameter1" and map the values 1, 0, 2
 * and 3 to show-start, show-stop, enable-stop and enable-start, while each of the three request
 * actions maps to one fixed outgoing action. Actions are compared ignoring case. A null action, an
 * unknown action or any other Parameter1 value sends nothing.
 */
package com.samsung.android.hostmanager.safety;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.utils.Log;

/*
 'BroadcastReceiver' which listens messages related to SOS solution
 */

public class solutionreceiver extends BroadcastReceiver{
	public static final String SOS_S1_SERVICE_AVAILABLE = "sos_s1_service_available";
	private static String TAG = "SafetyReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "solutionreceiver :: onReceive");

		String action = intent.getAction();
		Intent Notiintent = null;
		Log.d(TAG,"action : " + action);

		if(action != null) {
			if(action.equalsIgnoreCase("kr.co.s1.safeservice.gearmobile.notify")){
				// A notify without Parameter1 reads as 0, so it is handled like an explicit 0 and
				// sends the show-stop broadcast.
				int S1Service = intent.getIntExtra("Parameter1",0);
				if(S1Service == 1){
					BroadcastHelper.sendBroadcast(context, new Intent("UHM.ACTION_SHOW_S1_SERVICE_START"));
				}else if(S1Service == 0){
					Notiintent = new Intent("UHM.ACTION_SHOW_S1_SERVICE_STOP");
					BroadcastHelper.sendBroadcast(context, Notiintent);
				}else if(S1Service == 2){
					Notiintent = new Intent("UHM.ACTION_ENABLE_S1_SERVICE_STOP");
					BroadcastHelper.sendBroadcast(context, Notiintent);
				}else if(S1Service == 3){
					Notiintent = new Intent("UHM.ACTION_ENABLE_S1_SERVICE_START");
					BroadcastHelper.sendBroadcast(context, Notiintent);
				}
			}else if(action.equalsIgnoreCase("kr.co.s1.safeservice.gearmobile.response")){
				// Uses the same value-to-action mapping as the notify branch, so a change to one
				// mapping should be made in both.
				int S1Service = intent.getIntExtra("Parameter1",0);
				if(S1Service == 1){
					BroadcastHelper.sendBroadcast(context, new Intent("UHM.ACTION_SHOW_S1_SERVICE_START"));
				}else if(S1Service == 0){
					BroadcastHelper.sendBroadcast(context, new Intent("UHM.ACTION_SHOW_S1_SERVICE_STOP"));
				}else if(S1Service == 2){
					BroadcastHelper.sendBroadcast(context, new Intent("UHM.ACTION_ENABLE_S1_SERVICE_STOP"));
				}else if(S1Service == 3){
					BroadcastHelper.sendBroadcast(context, new Intent("UHM.ACTION_ENABLE_S1_SERVICE_START"));
				}
			}else if(action.equalsIgnoreCase("kr.co.s1.safeservice.sos.contactlist.request")){
				BroadcastHelper.sendBroadcast(context, new Intent("UHM.ACTION_SEND_S1_CONTACT_INFO"));
			}else if(action.equalsIgnoreCase("kr.co.s1.safeservice.sos.settinginfo.request")){
				BroadcastHelper.sendBroadcast(context, new Intent("UHM.ACTION_SEND_S1_SETTING_INFO"));
			}else if(action.equalsIgnoreCase("kr.co.s1.safeservice.sos.open.request")){
				BroadcastHelper.sendBroadcast(context,new Intent("UHM.ACTION_SHOW_SOS_PAGE"));
			}
		}
	}


}

/*
 * Forwards any broadcast that has a non-null action to MasterAppDialogActivity by retargeting the
 * received intent itself, so its action, data and extras reach the activity unchanged.
 */
package com.samsung.android.gearoplugin.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.gearoplugin.pm.activity.MasterAppDialogActivity;
import com.samsung.android.gearoplugin.util.Log;

public class MasterAppNotiReceiver extends BroadcastReceiver {
	private static final String TAG = "PM:" + MasterAppNotiReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive()");

		String masterAppAction = intent.getAction();

		if(masterAppAction == null)
			return;

		Log.d(TAG, "masterAppAction =" + masterAppAction);
		// setComponent makes the intent explicit for the dialog activity, and NEW_TASK is required
		// when starting from a receiver context.
		intent.setComponent(new ComponentName(context, MasterAppDialogActivity.class));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

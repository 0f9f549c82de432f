/*
 * Prefixes each tag with a fixed app marker and forwards the call to the matching android.util.Log
 * level, returning that call's result.
 */
package com.samsung.accessory.saproviders.saalarmsync.Utils;

public class Log {
	private static final String TAG = "SAPAlarmSync:";
	
	private Log() {

	}

	public static int v(String tag, String msg){
		return android.util.Log.v(TAG + tag, msg);
	}

	public static int d(String tag, String msg){
		return android.util.Log.d(TAG + tag, msg);
	}

	public static int i(String tag, String msg){
		return android.util.Log.i(TAG + tag, msg);
	}

	public static int e(String tag, String msg){
		return android.util.Log.e(TAG + tag, msg);
	}

}

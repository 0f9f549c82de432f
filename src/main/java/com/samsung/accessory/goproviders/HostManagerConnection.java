/*
 * Binds to a host manager service inside this app's own package and, once connected, writes one
 * preference update chosen by mType, then unbinds itself. Callers construct it with a type, set
 * the count or tip flag, then call bindHostManager. onServiceConnected runs the rating counter
 * update for FOR_APP_RATING or the send-tracks tip flag for FOR_SEND_TRACKS_TIP; any other type
 * does nothing and stays bound. The interface field is cleared on disconnect.
 */
package com.samsung.accessory.goproviders;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HostManagerConnection implements ServiceConnection {

	public static final int FOR_APP_RATING = 1;
	public static final int FOR_SEND_TRACKS_TIP = 2;

	public Context mContext;
	public IUHostManagerInterface gIUHMInterface = null;
	private static final String TAG = "PM:" + HostManagerConnection.class.getSimpleName();
	/**
	 * Amount added to the stored rating count; it stays 0 unless setCountNumber is called before
	 * the connection arrives, in which case the count is rewritten unchanged.
	 */
	private int mIncleaseCount = 0;
	/**
	 * Written as the tip's canshow preference; false unless setTipFlag was called before
	 * connecting.
	 */
	private boolean mCanShoFlag = false;

	public int mType = 0;

	public HostManagerConnection(Context context, int type) {
		mContext = context;
		mType = type;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.d(TAG,"onServiceDisconnected");
		gIUHMInterface = null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		gIUHMInterface = IUHostManagerInterface.Stub.asInterface(service);
		Log.d(TAG,"onServiceConnected");

		// If asInterface yields null, no update runs and the service stays bound.
		if(gIUHMInterface != null) {
			switch (mType) {
				case FOR_APP_RATING : setPrefForAppRating();
				break;
				case FOR_SEND_TRACKS_TIP : setFlag();
				break;
				default: break;
			}
		}
	}


	/**
	 * Reads the connected device's stored count, treats a missing or empty value as 0, adds
	 * mIncleaseCount and writes it back, e.g. stored 4 with an increment of 1 becomes 5.
	 */
	private void setPrefForAppRating(){
		try {
			String deviceID = gIUHMInterface.getConnectedDeviceId();
			String value  =
					gIUHMInterface.getPreferenceWithFilename(deviceID, "app_rating_count_pref", "app_rating_count");

			if ((value == null) || value.isEmpty())
				value = "0"; // value not found

			if (value != null) {
				// A non-numeric stored value makes parseInt throw NumberFormatException, which the
				// RemoteException handler does not catch.
				int v = Integer.parseInt(value);
				int current_count = v + mIncleaseCount;
				String current_string_count = String.valueOf(current_count);

				gIUHMInterface.setPreferenceWithFilename(deviceID, "app_rating_count_pref", "app_rating_count", current_string_count);
				Log.d(TAG, "setPrefForAppRating - " + current_string_count);
				final String VALUE_PUT_EXTRA_KEY = "impact_action_value";
				Intent intent = new Intent("com.samsung.android.gearOplugin.APP_RATING_POP_UP");

				// Only an increment of exactly 1 sets the impact action to true, both in the
				// broadcast extra and the stored preference; any other increment, including 0,
				// stores false.
				if (mIncleaseCount == 1) {
					intent.putExtra(VALUE_PUT_EXTRA_KEY, true);
					gIUHMInterface.setPreferenceBooleanWithFilename(deviceID, "app_rating_count_pref", "impact_action_value", true);
				} else {
					intent.putExtra(VALUE_PUT_EXTRA_KEY, false);
					gIUHMInterface.setPreferenceBooleanWithFilename(deviceID, "app_rating_count_pref", "impact_action_value", false);
				}

				// Stores today's date in the device's local time, formatted yyyy-MM-dd, as the
				// last counting date.
				SimpleDateFormat format_date = new SimpleDateFormat("yyyy-MM-dd");
				String date = format_date.format(new Date());
				gIUHMInterface.setPreferenceWithFilename(deviceID, "app_rating_count_pref", "app_rating_last_counting_date", date);

				// Broadcast and unbind happen only if every remote call above succeeded; a
				// RemoteException skips both, leaving the binding open.
				BroadcastHelper.sendBroadcast(mContext, intent);
				unBindHostManager(mContext);
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void setFlag() {

		try {
			String deviceId = gIUHMInterface.getConnectedDeviceId();
			gIUHMInterface.setPreferenceBooleanWithFilename(deviceId, "SENDTRACKS_TIP", "canshow", mCanShoFlag);
			unBindHostManager(mContext);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	public boolean bindHostManager(){
		Log.d(TAG,"bindHostManager");
		Intent i = new Intent("com.samsung.android.hostmanager.service.IUHostManager");
		i.putExtra("binderName","com.samsung.android.hostmanager.service.IUHostManager");
		// Limiting the intent to this app's package means only a service in the same package can
		// match; BIND_AUTO_CREATE starts it if needed, and the boolean from bindService is
		// returned.
		i.setPackage(mContext.getPackageName());
		return mContext.bindService(i,this, Context.BIND_WAIVE_PRIORITY | Context.BIND_AUTO_CREATE);
	}

	/**
	 * Exceptions from unbindService, such as unbinding when not bound, are caught and logged, so
	 * they never reach the caller.
	 */
	public void unBindHostManager(Context context) {
		if (context != null) {
			try {
				context.unbindService(this);
				Log.d(TAG,"unBindHostManager");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setCountNumber(int number) {
		mIncleaseCount = number;
	}

	public int getCountNumber() {
		return mIncleaseCount;
	}

	public void setTipFlag(boolean flag) {
		mCanShoFlag = flag;
	}


}

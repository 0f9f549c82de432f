/*
 * Keeps a process-wide reference to the Application plus static state shared by the providers.
 * init must run first: it stores the Application, broadcasts a start intent, then initializes the
 * voice recorder notification controller and music transfer. getAppContext and getTuhmPackageName
 * depend on that stored instance. getTuhmPackageName searches launcher activities for the watch
 * manager package and caches the result. A static list tracks activities registered through
 * addActivity and removeActivity.
 */
package com.samsung.accessory.goproviders;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.samsung.accessory.goproviders.samusictransfer.SAMusicTransferApplication;
import com.samsung.accessory.goproviders.savoicerecorder.SAVoiceRecorderNotificationController;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

import java.util.ArrayList;
import java.util.List;

public class GoProviderApplication {
	public static final String TAG = GoProviderApplication.class.getCanonicalName();

	private static Application instance = null;
	/**
	 * Shared, unsynchronized list; getActivityList hands out this live list itself, so callers see
	 * every later add and remove.
	 */
	private static ArrayList<Activity> mActivityList = new ArrayList<Activity>();

	private static final String TUHM_PACKAGE_NAME_PREFIX = "com.samsung.android.app.watchmanager";
	private static String mTuhmPackageName;

	/**
	 * The instance is assigned before the broadcast because startPedoSettingProviderOnInit sends
	 * it as the broadcasting context.
	 */
	public static void init(Application firstActivity) {
		instance = firstActivity;
		startPedoSettingProviderOnInit();
		SAVoiceRecorderNotificationController.onInit();
		SAMusicTransferApplication.init(firstActivity);
	}

	private static void startPedoSettingProviderOnInit() {
		Log.e(TAG, "Start SAProviderServiceStartReceiver");
		Intent intent = new Intent("com.sec.android.SAPROVIDERSERVICESTARTRECEIVER_START");
		BroadcastHelper.sendBroadcast(instance,intent);
	}

	/**
	 * Returns null until init has stored an Application.
	 */
	public static Context getAppContext() {
		return (instance!=null? instance.getApplicationContext() : null);
	}

	public static String getTuhmPackageName() {
		// A cached non-empty name is returned directly; only a null or empty cache triggers the
		// lookup.
		if (mTuhmPackageName == null || mTuhmPackageName.isEmpty()) {
			// The do-while(false) lets each failed check break straight to the default-name
			// fallback below.
			do {
				Context curContext = getAppContext();
				if (curContext == null)
					break;

				PackageManager pm = curContext.getPackageManager();
				if (pm == null)
					break;

				Intent intent = new Intent(Intent.ACTION_MAIN, null);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				List<ResolveInfo> applist = pm.queryIntentActivities(intent, 0);

				if (applist != null) {
					for (ResolveInfo ri : applist) {
						try {
							String packageName = ri.activityInfo.applicationInfo.packageName;
							// The first launcher package containing the prefix is cached and
							// returned; a null somewhere in a ResolveInfo is caught and that entry
							// skipped.
							if (packageName.contains(TUHM_PACKAGE_NAME_PREFIX)) {
								Log.d(TAG, "getTuhmPackageName() set tUHM package name : " + packageName);
								mTuhmPackageName = packageName;
								return mTuhmPackageName;
							}
						} catch (NullPointerException e) { e.printStackTrace(); }
					}
				}
			} while (false);

			Log.d(TAG, "getTuhmPackageName() unexpected case ... it will return default package name");
			// The bare prefix is cached as the fallback, so later calls skip the lookup even if a
			// matching package is installed afterwards.
			mTuhmPackageName = TUHM_PACKAGE_NAME_PREFIX;
		}
		return mTuhmPackageName;
	}

	public static ArrayList<Activity> getActivityList() {
		return mActivityList;
	}

	public static void addActivity(Activity activity) {
		mActivityList.add(activity);
	}

	public static void removeActivity(Activity activity) {
		mActivityList.remove(activity);
	}

}

/*
 * Reacts to system and wearable-pay broadcasts by handing each recognised action to a short-lived
 * background thread. That thread starts GearPayPluginService or GearPayUpdateService with a
 * specific action, opens the CA update dialog, or writes a UPS state through a content provider.
 * Boot completion and ACTION_CHECK_GEAR_PAY_AFTER_FOTA form a loop: the boot branch schedules a
 * repeating alarm aimed back at this receiver. Each firing of that alarm either launches the
 * update dialog or cancels the alarm, so cancelUpdateAlarmManager must rebuild the same
 * PendingIntent for the cancel to match. An action that matches no branch falls through and does
 * nothing.
 */
package com.samsung.android.gearoplugin.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.samsung.android.gearoplugin.activity.SamsungPayTransparentDialogActivity;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.service.GearPayPluginService;
import com.samsung.android.gearoplugin.service.GearPayUpdateService;
import com.samsung.android.gearoplugin.service.GearPayUpdateUtils;
import com.samsung.android.gearoplugin.service.Log;

public class GearPayPluginReceiver extends BroadcastReceiver {
    private static final String TAG = "SASamsungPay-" + GearPayPluginReceiver.class.getSimpleName();

    /**
     * Two plugin variants each send their own on and off actions, and both actions of a pair lead
     * to the same provider write with the same state value.
     */
    private static final String ACTION_GEAR_O_UPS_MODE_ON = "com.samsung.android.gearoplugin.wearable.upsmode";
    private static final String ACTION_GEAR_O_UPS_MODE_OFF = "com.samsung.android.gearoplugin.wearable.upsmode_off";
    private static final String ACTION_GEAR_G_UPS_MODE_ON = "com.samsung.android.geargplugin.wearable.upsmode";
    private static final String ACTION_GEAR_G_UPS_MODE_OFF = "com.samsung.android.geargplugin.wearable.upsmode_off";

    public static String ACTION_WSETUPWIZARD_COMPLETE = "com.sec.android.app.secwmanagersetupwizard.WSETUPWIZARD_COMPLETE";
    public static String ACTION_LAUNCHGEARPAY = "com.samsung.android.gearplugin.launchgearpay";
    public static String ACTION_UPDATE_CA = "com.samsung.android.gearplugin.updateCA";
    public static String ACTION_CHECK_TEST_MODE = "com.samsung.android.gearplugin.checkTestMode";
    /**
     * These are private, and ACTION_CHECK_GEAR_PAY_AFTER_FOTA is both scheduled and handled by
     * this class, so the alarm loop stays inside this receiver.
     */
    private static String ACTION_SAMSUNGPAY_GEAR_DATA_CLEARED = "com.samsung.android.samsungpay.gear.DATA_CLEARED";
    private static String ACTION_CHECK_GEAR_PAY_AFTER_FOTA = "com.samsung.android.gearplugin.checkgearpayAfterFOTA";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A null intent or a null action ends the call without starting a thread.
        if (intent != null) {
            final String action = intent.getAction();
            final Uri data = intent.getData();
            Log.i(TAG, "onReceive : action : " + action);
            GearPayPluginService.printInent(TAG, intent);
            if (action != null) {
                // All handling runs on a new plain thread so onReceive returns at once; intent,
                // action and data are captured as finals for use inside run().
                final Thread t = new Thread() {
                    public void run() {
                        if (action.equals(ACTION_WSETUPWIZARD_COMPLETE)) {
                            Intent i = new Intent(context.getApplicationContext(),
                                    GearPayPluginService.class);
                            i.setAction("ACTION_SAMSUNGPAY_ENABLE_CHECK");
                            i.putExtra("from", ACTION_WSETUPWIZARD_COMPLETE);
                            // needDownload is true only on API levels below 26.
                            i.putExtra("needDownload", android.os.Build.VERSION.SDK_INT < 26);
                            i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                            GearPayPluginService.startService(context, i);
                        }
                        else if (action.equals(ACTION_LAUNCHGEARPAY)) {
                            Intent i = new Intent(context,
                                    GearPayPluginService.class);
                            i.setAction("ACTION_GEARPAY_CLICK");
                            i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                            GearPayPluginService.startService(context, i);
                        }
                        else if (action.equals(ACTION_SAMSUNGPAY_GEAR_DATA_CLEARED) || action.equals(Intent.ACTION_PACKAGE_DATA_CLEARED)) {
                            // The platform data-cleared broadcast fires for any package, so this
                            // check lets only the wearable pay package through; with a null data
                            // URI the check is skipped and the service is still started.
                            if(action.equals(Intent.ACTION_PACKAGE_DATA_CLEARED)) {
                                if(data != null) {
                                    String pkg = data.getSchemeSpecificPart();
                                    Log.i(TAG, "onReceive ACTION_PACKAGE_DATA_CLEARED called pkg :" + pkg);
                                    if (!pkg.equals("com.samsung.android.samsungpay.gear")) {
                                        // Returning here ends only the worker thread's run();
                                        // nothing is started for other packages.
                                        return;
                                    }
                                }
                            }

                            Intent i = new Intent(context,
                                    GearPayPluginService.class);
                            i.setAction("ACTION_SAMSUNGPAY_APP_CHECK");
                            i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                            GearPayPluginService.startService(context, i);
                        }
                        else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                            context.getSharedPreferences("PrefSamsungPay", Context.MODE_MULTI_PROCESS);
                            String versionCode = Utilities.getpackageVersionCode(context, "com.samsung.android.samsungpay.gear");
                            // An empty version code skips all alarm scheduling and cancelling on
                            // boot.
                            if(!"".equals(versionCode)) {
                                // The codes are compared as numbers, e.g. 102999999 < 103000000.
                                if(android.os.Build.VERSION.SDK_INT < 26 || Long.parseLong(versionCode) < 103000000L) {
                                    // Below API 26 every readable version code reaches this check;
                                    // from API 26 on, only codes below 103000000 do.
                                    if (GearPayPluginService.needServerVersionCheck(context, versionCode)) {
                                        Log.i(TAG, "versionCode is " + versionCode + ". need update CA for OS!");
                                        Intent i = new Intent(context, GearPayPluginReceiver.class);
                                        i.setAction(ACTION_CHECK_GEAR_PAY_AFTER_FOTA);
                                        // Request code 0 and the fixed action give every boot an
                                        // equal PendingIntent, so setRepeating replaces any
                                        // earlier alarm instead of adding a second one.
                                        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                                        // 3,600,000 ms is one hour: the first firing comes an hour
                                        // after boot handling, then every INTERVAL_HOUR, and
                                        // RTC_WAKEUP wakes the device for it.
                                        long alarmTime = System.currentTimeMillis() + 3600000L;
                                        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                                        am.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, AlarmManager.INTERVAL_HOUR, alarmPendingIntent);
                                    } else {
                                        // Cancels an alarm that an earlier boot may have left
                                        // armed once no server check is needed.
                                        cancelUpdateAlarmManager(context);
                                    }
                                }
                            }
                        } else if (ACTION_CHECK_GEAR_PAY_AFTER_FOTA.equals(action)) {
                            // Without a connection the alarm is cancelled rather than retried, so
                            // hourly checks stop until the next boot schedules them again.
                            if (isInternetConnected(context)) {
                                Log.i(TAG, "isInternetConnected");
                                String versionCode = Utilities.getpackageVersionCode(context, "com.samsung.android.samsungpay.gear");
                                // This repeats the boot check without the API-level and
                                // version-code gate; once the check reports false, the alarm is
                                // cancelled.
                                if (!"".equals(versionCode)
                                        && GearPayPluginService.needServerVersionCheck(context, versionCode)) {
                                    Log.i(TAG, "versionCode is " + versionCode + ". need update CA for OS!");
                                    // The alarm stays armed after the dialog is launched, so the
                                    // dialog comes back every hour for as long as the check keeps
                                    // reporting true.
                                    startUpdateCA(context);
                                }
                                else {
                                    cancelUpdateAlarmManager(context);
                                }
                            } else {
                                cancelUpdateAlarmManager(context);
                            }
                        } else if (TextUtils.equals(action,
                                "com.samsung.android.samsungpay.gear.CA_UPDATE_CHECKING")) {
                            // A version code of 0 is taken to mean the CA is not installed, and
                            // the update service is not started.
                            if (GearPayUpdateUtils.getAppVersionCode(context) == 0) {
                                Log.d(TAG, "ACTION_SAMSUNGPAY_CA_UPDATE_CHECKING, GearPay CA is not installed. Skip");
                            } else {
                                Intent serviceIntent = new Intent(context, GearPayUpdateService.class);
                                serviceIntent.setAction("com.samsung.android.samsungpay.gear.CA_UPDATE_CHECKING");
                                GearPayPluginService.startService(context, serviceIntent);
                            }
                        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                            // Package removal is only logged here and triggers no further work.
                            String packageName = intent.getDataString();
                            boolean isReplacing = intent.getExtras().getBoolean(Intent.EXTRA_REPLACING, false);
                            Log.i(TAG, "packageName is " + packageName + " replacing : " + isReplacing);
                        } else if (action.equals(ACTION_GEAR_O_UPS_MODE_ON) || action.equals(ACTION_GEAR_G_UPS_MODE_ON)) {
                            // State 1 means on and 0 means off; setGearUpsStatus puts the value in
                            // the last segment of the provider URI path.
                            setGearUpsStatus(context, 1);
                        } else if (action.equals(ACTION_GEAR_O_UPS_MODE_OFF) || action.equals(ACTION_GEAR_G_UPS_MODE_OFF)) {
                            setGearUpsStatus(context, 0);
                        }
                    }
                };
                t.start();
            }
        }
    }

    /**
     * Opens the transparent dialog activity with ACTION_UPDATE_CA as extra_data; NEW_TASK is
     * needed because a receiver's context has no task, and any launch exception is logged and
     * dropped.
     */
    public void startUpdateCA(Context context) {
        Log.i(TAG, "startUpdateCA");
        Intent i = new Intent(context, SamsungPayTransparentDialogActivity.class);
        i.putExtra("extra_data", ACTION_UPDATE_CA);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        try {
            context.startActivity(i);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    /**
     * Rebuilds the PendingIntent with the same component, action and request code as the boot
     * branch; PendingIntent matching ignores extras, so these are all that must agree for cancel
     * to remove the alarm, and cancelling when no alarm is set has no effect.
     */
    public void cancelUpdateAlarmManager(Context context) {
        Log.i(TAG, "cancelUpdateAlarmManager");
        Intent intent = new Intent(context, GearPayPluginReceiver.class);
        // must match the intent used when scheduling the alarm
        intent.setAction(ACTION_CHECK_GEAR_PAY_AFTER_FOTA);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    /**
     * Returns true only when an active network exists and reports itself connected; reaching any
     * particular server is not tested.
     */
    public boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public static boolean setGearUpsStatus(Context context, int state) {
        boolean result = false;

        String AUTHORITY = "com.samsung.android.samsungpay.gear.ExternalProvider";
        String PATH_SET_GEAR_UPS_STATUS = "/PATH_SET_GEAR_UPS_STATUS";

        Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + PATH_SET_GEAR_UPS_STATUS +"/" + state);
        ContentResolver cr = context.getContentResolver();
        try {
            cr.insert(CONTENT_URI, new ContentValues());
            result = true;
        } catch(IllegalArgumentException e) {
            Log.e(TAG, e.toString());
        } catch(Exception e) {
            Log.e(TAG, e.toString());
        }

        return result;
    }
}

/*
 * Schedules automatic cloud backups for a connected wearable and runs them only when the phone has
 * Wi-Fi, is charging and has its screen off. Start commands come from initService and
 * disableService or from AutoBackupTimer actions. onStartCommand checks the stored per-device
 * next-backup time, then saves the three conditions in an encrypted preferences file. It then
 * either arms a timer or registers a Receiver that waits for the conditions to change. Each
 * broadcast runs on a worker thread that updates the same flags; once all three hold, it arms the
 * one-hour inactivity check and stops the service.
 */
package com.samsung.android.hostmanager.br.scloud.autobackup;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.br.scloud.SCloudBNRManager;
import com.samsung.android.hostmanager.br.scloud.SCloudBNRManagerThroughGear;
import com.samsung.android.hostmanager.br.scloud.util.LifetimeLog;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.ServiceHelper;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.Log;

import java.util.Date;

public class AutoBackupTriggerService extends Service {
    private static final String TAG = AutoBackupTriggerService.class.getSimpleName();
    Receiver mReceiver = null;
    /**
     * Static, and recomputed on every start command from the connected wearable's feature; it
     * chooses between the through-gear auto backup and the direct backup path.
     */
    private static boolean mSCloudBNRPHS2Supported = false;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms between the end of one direct backup and the next
     * scheduled one.
     */
    private static final long BACKUP_INTERVAL = 24 * 60 * 60 * 1000L;
    /**
     * Preference file shared by the service and its worker threads; it holds the wifi, power and
     * screen flags and the "<deviceType>_autobackup_time" keys.
     */
    private static final String AUTO_BACKUP_SETTINGS = "auto_backup_settings";

    public static final String ACTION_INIT_AUTO_UPDATE = "com.samsung.android.hostmanager.ACTION_INIT_AUTO_UPDATE";
    public static final String ACTION_STOP_AUTO_UPDATE = "com.samsung.android.hostmanager.ACTION_STOP_AUTO_UPDATE";
    /**
     * Has no branch of its own in onStartCommand: it falls through to the condition check, which
     * arms the inactivity timer once the conditions hold.
     */
    public static final String ACTION_WAITING_INTERVAL = "com.samsung.android.hostmanager.ACTION_WAITING_INTERVAL";
    public static final String ACTION_INACTIVITY_CHECK = "com.samsung.android.hostmanager.ACTION_INACTIVITY_CHECK";

    /**
     * Delay between the conditions first being met and the inactivity check that performs the
     * backup.
     */
    private static final long ONE_HOUR = 3600000;

    // Stored backup time when no backup has been scheduled yet
    private static final long NOT_SET = -1;

    /**
     * Id of the notification that keeps the service in the foreground; id 0 would leave it.
     */
    private static final int FOREGROUND_NOTIFICATION_ID = 9111;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sends the init action, which makes the service compare the stored backup time with now.
     */
    public static void initService(Context context) {
        Intent wakeupIntent = new Intent(context, AutoBackupTriggerService.class);
        wakeupIntent.setAction(ACTION_INIT_AUTO_UPDATE);
        ServiceHelper.startService(context, wakeupIntent);
    }

    public static void disableService(Context context) {
        Intent wakeupIntent = new Intent(context, AutoBackupTriggerService.class);
        wakeupIntent.setAction(ACTION_STOP_AUTO_UPDATE);
        ServiceHelper.startService(context, wakeupIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            LifetimeLog.d(TAG, "onStartCommand intent == null; startId = " + startId);
            // Returns 0, which is Service.START_STICKY_COMPATIBILITY.
            return 0;
        }

        String action = intent.getAction();
        //TODO - Watch side type is gear for now.
        String connectedDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        mSCloudBNRPHS2Supported = StatusUtils.isSupportFeatureWearable(connectedDeviceId, "support.scloudbackup.phase2");

        LifetimeLog.d(TAG, "onStartCommand " + action);

        // The pending timer is cancelled before stopping, so no timer action restarts the service
        // after auto backup is disabled.
        if (ACTION_STOP_AUTO_UPDATE.equals(action)) {
            AutoBackupTimer.cancelTimer(HMApplication.getAppContext());
            stopSelf();
            return 0;
        }

        // For example, with a stored time of tomorrow 10:00 and now today 16:00, the timer is set
        // for 18 h and the service stops. A NOT_SET or past time falls through to the condition
        // check.
        if (ACTION_INIT_AUTO_UPDATE.equals(action)) {
            long start = scheduledBackupTime(HMApplication.getAppContext(), deviceType());
            long time = System.currentTimeMillis();
            Date dt = new Date(start);
            LifetimeLog.d(TAG, "Needs start on " + (start == NOT_SET ? "NOT_SET" : dt.toString()));

            // Cancels any existing timer first, so repeated init calls leave at most the one timer
            // set below.
            AutoBackupTimer.cancelTimer(HMApplication.getAppContext());
            if (start != NOT_SET && time < start) {
                AutoBackupTimer.setTimer(HMApplication.getAppContext(), ACTION_WAITING_INTERVAL, start - time);
                stopSelf();
                return 0;
            }
        }

        // The sampled state is saved before any waiting starts, so later broadcast threads build
        // on the current values rather than stale ones.
        boolean wifi = isWifiConnected();
        boolean power = isPlugged();
        boolean screen = isScreenOff();
        SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(AutoBackupTriggerService.this).getSharedPreferences(AUTO_BACKUP_SETTINGS, Context.MODE_PRIVATE);
        updatePreferences(sp, "wifi", wifi);
        updatePreferences(sp, "power", power);
        updatePreferences(sp, "screen", screen);


        Log.d(TAG, "wifi " + wifi + " plugged : " + power + " screen : " + screen);
        Notification notification = new NotificationCompat.Builder(this, "d.BNR_CHANNEL_ID")
                .setSmallIcon(R.drawable.quickpanel_ic_gear01).build();
        // If any condition fails, the service stays started without stopSelf, so the registered
        // receiver keeps listening until the worker thread stops it.
        if (!wifi || !power || !screen) {
            startForeground(FOREGROUND_NOTIFICATION_ID, notification);
            // The null check keeps repeated start commands from registering a second receiver.
            if (mReceiver == null) {
                Log.d(TAG, "Register broadcasts receiver");
                IntentFilter screenIntentFilter = new IntentFilter();
                screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
                screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                screenIntentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
                screenIntentFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
                screenIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                mReceiver = new Receiver();
                registerReceiver(mReceiver, screenIntentFilter);
            }
            return 0;
        }

        startForeground(FOREGROUND_NOTIFICATION_ID, notification);
        // An inactivity-check start whose conditions still hold performs the backup; any other
        // action only arms the one-hour check first.
        if (ACTION_INACTIVITY_CHECK.equals(action)) {
            Log.d(TAG, "mSCloudBNRPHS2Supported : " + mSCloudBNRPHS2Supported);

            // On the phase-2 path no next backup time is stored here, unlike the direct path
            // below.
            if (mSCloudBNRPHS2Supported) {
                SCloudBNRManagerThroughGear mng = SCloudBNRManagerThroughGear.getInstance();
                if (mng != null) {
                    mng.doAutoBackup(HMApplication.getAppContext());
                } else {
                    Log.d(TAG, "SCloudBNRManagerThroughGear is NULL");
                }
            } else {
                SCloudBNRManager mng = SCloudBNRManager.getInstance();
                if (mng != null) {
                    mng.doBackup(HMApplication.getAppContext());

                    // Backup is performed
                    long delay = scheduleNextBackup(HMApplication.getAppContext(), deviceType());
                    LifetimeLog.d(TAG, "start autobackup waiting timer " + delay);
                    AutoBackupTimer.setTimer(HMApplication.getAppContext(), ACTION_WAITING_INTERVAL, delay);
                } else {
                    Log.d(TAG, "SCloudBNRManager is NULL");
                }
            }
        } else {
            LifetimeLog.d(TAG, "Start inactivity timer");
            AutoBackupTimer.setTimer(HMApplication.getAppContext(), ACTION_INACTIVITY_CHECK, ONE_HOUR);
        }
        // Reached on both branches once all conditions held; onDestroy then unregisters any
        // receiver left from an earlier start.
        stopSelf();
        return 0;
    }

    @Override
    public void onDestroy() {
        // Passing false ends foreground state without removing the notification.
        stopForeground(false);
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Forwards Wi-Fi events only when they report a Wi-Fi network reaching CONNECTED or
     * DISCONNECTED; every other filtered action is forwarded as is. Each forwarded broadcast gets
     * its own "SCLOUD_GEARMAN" thread.
     */
    public class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handle wifi separately and action
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && (
                        networkInfo.getState() == NetworkInfo.State.CONNECTED ||
                                networkInfo.getState() == NetworkInfo.State.DISCONNECTED)) {
                    new Thread(new HandleBroadcastsRunnaable(context, intent, networkInfo.getState()), "SCLOUD_GEARMAN").start();
                }
            } else {
                new Thread(new HandleBroadcastsRunnaable(context, intent, null), "SCLOUD_GEARMAN").start();
            }
        }
    }

    /**
     * Applies one broadcast to the saved flags and decides whether waiting can end. It runs off
     * the main thread and drops its references when done.
     */
    private class HandleBroadcastsRunnaable implements Runnable {
        private NetworkInfo.State mNetworkState = null;
        private Intent mIntent = null;
        private Context mContext = null;

        public HandleBroadcastsRunnaable(Context ctx, Intent intent, NetworkInfo.State state) {
            mContext = ctx;
            mIntent = intent;
            mNetworkState = state;
        }

        public void run() {
            if (mContext == null || mIntent == null) {
                mContext = null;
                mIntent = null;
                mNetworkState = null;
                return;
            }

            // Starts from the saved flags, which default to false, so a single event combines with
            // state saved earlier by onStartCommand or other broadcasts.
            SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences(AUTO_BACKUP_SETTINGS, Context.MODE_PRIVATE);

            boolean wifi = sp.getBoolean("wifi", false);
            boolean power = sp.getBoolean("power", false);
            boolean screen = sp.getBoolean("screen", false);
            // A Wi-Fi event with any other state leaves the wifi flag unchanged.
            if (mIntent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                if (mNetworkState == NetworkInfo.State.CONNECTED) {
                    wifi = true;
                    updatePreferences(sp, "wifi", wifi);
                } else if (mNetworkState == NetworkInfo.State.DISCONNECTED) {
                    wifi = false;
                    updatePreferences(sp, "wifi", wifi);
                }
            } else if (mIntent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                screen = true;
                updatePreferences(sp, "screen", screen);
            } else if (mIntent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                screen = false;
                updatePreferences(sp, "screen", screen);
            } else if (mIntent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
                power = true;
                updatePreferences(sp, "power", power);
            } else if (mIntent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
                power = false;
                updatePreferences(sp, "power", power);
            }

            Log.d(TAG, "wifi " + wifi + " power " + power + " screen " + screen);

            // Only when all three hold does it arm the one-hour check and stop the service;
            // stopping triggers onDestroy, which unregisters the receiver.
            if (wifi && power && screen) {
                LifetimeLog.d(TAG, "Start inactivity timer2");
                AutoBackupTimer.setTimer(mContext, ACTION_INACTIVITY_CHECK, ONE_HOUR);
                AutoBackupTriggerService.this.stopSelf();
            }

            // References are cleared so the finished runnable no longer holds the context or
            // intent.
            mContext = null;
            mIntent = null;
            mNetworkState = null;
        }
    }

    /**
     * apply() commits to memory at once and writes to disk in the background.
     */
    private void updatePreferences(SharedPreferences sp, String tmp, boolean value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(tmp, value);
        editor.apply();
    }

    private boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Checks only the Wi-Fi network type; a connection on any other network counts as not
        // connected.
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        Log.d(TAG, "isWifiConnected " + wifiInfo.isConnected());

        return wifiInfo.isConnected();
    }

    private boolean isPlugged() {
        Intent batteryStatus = null;
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver with the sticky ACTION_BATTERY_CHANGED filter returns the last battery
        // broadcast without registering anything.
        batteryStatus = registerReceiver(null, ifilter);
        // Are we charging / charged?
        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean isCharging = plugged == BatteryManager.BATTERY_PLUGGED_AC ||
                plugged == BatteryManager.BATTERY_PLUGGED_USB ||
                plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;

        Log.d(TAG, "isPlugged " + isCharging);

        return isCharging;
    }

    @SuppressWarnings("deprecation") // isScreenOn is only used below Lollipop
    private boolean isScreenOff() {
        PowerManager mIPM = (PowerManager) getSystemService(POWER_SERVICE);
        boolean isScreenOff = false;

        // Below Lollipop isScreenOn is used; from Lollipop on, a non-interactive device counts as
        // screen off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            isScreenOff = !mIPM.isScreenOn();
        } else {
            isScreenOff = !mIPM.isInteractive();
        }

        Log.d(TAG, "isScreenOff " + isScreenOff);
        return isScreenOff;
    }

    /**
     * Example: at now = T, T + 86,400,000 is stored, and the return value is measured against a
     * fresh clock reading, so it is slightly under 24 h. Any running timer is cancelled here
     * before the caller sets the next one.
     */
    private long scheduleNextBackup(Context ctx, String deviceType) {
        long time = System.currentTimeMillis();
        // 24 hours in future
        long delay = time + BACKUP_INTERVAL;
        AutoBackupTimer.cancelTimer(ctx);

        SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(ctx).getSharedPreferences(AUTO_BACKUP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putLong(deviceType + "_autobackup_time", delay);
        Date dt = new Date(delay);
        Log.d(TAG, "new backup on " + dt.toString());
        e.apply();
        time = System.currentTimeMillis();
        return delay - time;
    }

    /**
     * Uses the device type of the connected "Gear" device, or the saved "MODEL" value from
     * bnr_deviceinfo if that is empty. With no connected id it returns null, and key concatenation
     * then gives "null_autobackup_time".
     */
    private String deviceType() {
        String DeviceType = null;
        String connectedDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        if(connectedDeviceId != null && !connectedDeviceId.isEmpty()) {
            DeviceType = StatusUtils.getDeviceType(connectedDeviceId);
            if(DeviceType == null || DeviceType.isEmpty()){
                SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE);
                DeviceType = sp.getString("MODEL", "");
                Log.d(TAG, "AutoBackupTrigger - deviceType is NULL " + DeviceType);
            }
        }
        Log.d(TAG, "deviceType() " + DeviceType);

        return DeviceType;
    }

    /**
     * Returns NOT_SET when no backup has been stored for this device type.
     */
    private long scheduledBackupTime(Context ctx, String deviceType) {
        SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(ctx).getSharedPreferences(AUTO_BACKUP_SETTINGS, Context.MODE_PRIVATE);
        return sp.getLong(deviceType + "_autobackup_time", NOT_SET);
    }
}

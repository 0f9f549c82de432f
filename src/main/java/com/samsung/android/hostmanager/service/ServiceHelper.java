/*
 * Checks whether this package holds notification-listener access and, when it does not, raises an
 * ongoing notification whose tap opens the listener settings screen. On O and later,
 * showNotification starts ForegroundService; before O it posts directly through
 * NotificationManager, but only when isSamsungDevice is false. startService,
 * startServiceAfterNotiPermission and the start/stop helpers decide when that notification is
 * shown or removed, and startForeground builds the notification a Service shows in the foreground.
 * All of these share NOTIFICATION_ID and one channel id string, which getNotification,
 * startForeground and getHostManagerNotificationImportance must keep identical.
 */
package com.samsung.android.hostmanager.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.samsung.android.uhm.framework.R;

import java.util.Set;

public class ServiceHelper  {
    private static final String TAG = "HM::" + ServiceHelper.class.getSimpleName();
    public static final int NOTIFICATION_ID = 2102;
    private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    /**
     * Returns the intent's component whether or not the start succeeds, so the result is null only
     * for a null intent or an intent with no explicit component. On O and later, a missing
     * listener permission raises the notification before the start is attempted.
     */
    public static ComponentName startService(Context context, Intent intent) {
        ComponentName component = null;

        if(intent != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isServiceEnabled(context)) {
                Log.d(TAG,"Notification Access Permission off");
                showNotification(context);
            }

            // Any exception from startService is printed and swallowed, so the caller still gets
            // the component and never sees the failure.
            try {
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            component = intent.getComponent();
        } else {
            Log.d(TAG,"intent is null");
        }
        return component;
    }

    /**
     * Compares this app's package name with each package in the enabled listener set and returns
     * true on the first match. An empty set gives false.
     */
    public static boolean isServiceEnabled(Context context) {
        boolean isServiceEnabled = false;

        Set<String> pkgNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        String[] pkgNameArray = pkgNames.toArray(new String[pkgNames.size()]);

        for (String pkgName : pkgNameArray) {
            if (pkgName.equals(context.getPackageName())) {
                isServiceEnabled = true;
                Log.d(TAG,"isServiceEnabled : "+ isServiceEnabled +" // "+context.getPackageName());
                return isServiceEnabled;
            }
        }
        Log.d(TAG,"isServiceEnabled : "+ isServiceEnabled);
        return isServiceEnabled;
    }

    /**
     * When the condition fails, the builder is returned with no title, text, icon or intent, and
     * callers still build it. Example: on O with channel importance 0 (IMPORTANCE_NONE), the first
     * clause is false and the second needs a pre-O build, so the bare builder is returned.
     */
    public static Notification.Builder getNotification(Context context, String title, String text) {
        Notification.Builder builder = new Notification.Builder(context);

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getHostManagerNotificationImportance(context)!=0 && areNotificationsEnabled(context)) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !isSamsungDevice())) {
            Intent activityIntent = new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS);
            // The fixed request code 1 and FLAG_UPDATE_CURRENT make repeated calls reuse and
            // update one PendingIntent rather than create new ones.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.ic_gear_disconncected)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true); // Set attributies

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                builder.setStyle(new Notification.BigTextStyle().bigText(text));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Must match the id read in getHostManagerNotificationImportance, or the
                // importance check would test a different channel.
                builder.setChannelId("f.NOTIFCATION_DELAYS_CHANNEL_ID");
            }

        }
        return builder;
    }

    /**
     * Always returns 0 below O, which makes canShowNotification false there. On O and later the
     * channel must already exist, because the lookup result is used without a null check.
     */
    public static int getHostManagerNotificationImportance(Context context) {
        int importance = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = mNotificationManager.getNotificationChannel("f.NOTIFCATION_DELAYS_CHANNEL_ID");
            Log.d(TAG,"Importance : "+ channel.getImportance());
            importance = channel.getImportance();
        }
        return importance;
    }

    /**
     * True only when listener access is missing, the channel importance is not 0 and app
     * notifications are on. Example: any pre-O build gets importance 0, so the result is false.
     */
    public static boolean canShowNotification(Context context) {
        return !isServiceEnabled(context) && getHostManagerNotificationImportance(context) != 0 && areNotificationsEnabled(context);
    }

    /**
     * Defaults to true below N, where NotificationManager has no areNotificationsEnabled method.
     */
    public static boolean areNotificationsEnabled(Context context) {
        boolean isEnabled = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Log.d(TAG,"areNotificationsEnabled() :"+mNotificationManager.areNotificationsEnabled());
            isEnabled = mNotificationManager.areNotificationsEnabled();
        }
        return isEnabled;
    }

    /**
     * The context must be a Service, since it is cast before startForeground is called. When
     * canShowNotification is false, a bare builder is still built and shown, with only the channel
     * id set on O and later. Below JELLY_BEAN nothing is started.
     */
    public static void startForeground(Context context) {
        Notification.Builder builder = new Notification.Builder(context);
        Notification notif = new Notification();
        if (canShowNotification(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder = getNotification(context,context.getString(R.string.sbn_notification_access),String.format(context.getString(R.string.sbn_notification_access_desc), context.getString(R.string.samsung_gear)));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("f.NOTIFCATION_DELAYS_CHANNEL_ID");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notif = builder.build();
            Service service =  (Service)context;
            service.startForeground(NOTIFICATION_ID, notif);
        }
    }

    public static void startGearForegroundService(Context context) {
        Log.d(TAG, "startGearForegroundService");
        showNotification(context);
    }

    public static void stopGearForegroundService(Context context) {
        Log.d(TAG, "stopGearForegroundService");
        cancelNotification(context);
    }

    /**
     * Before O, devices for which isSamsungDevice is true get no notification at all, and below
     * JELLY_BEAN nothing is posted either.
     */
    private static void showNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent serviceIntent = new Intent(context, ForegroundService.class);
            context.startForegroundService(serviceIntent);
        } else if (!isSamsungDevice()) {
            Notification.Builder builder = new Notification.Builder(context);
            Notification notif = new Notification();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notif = getNotification(context,context.getString(R.string.sbn_notification_access),String.format(context.getString(R.string.sbn_notification_access_desc), context.getString(R.string.samsung_gear))).build();
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(NOTIFICATION_ID, notif);
            }
        }
    }

    /**
     * Reverses showNotification along the same version and device split. On O and later,
     * ForegroundService is stopped only if the running-service scan finds it in the foreground.
     */
    private static void cancelNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isServiceRunningInForeground(context, ForegroundService.class)) {
                Intent serviceIntent = new Intent(context, ForegroundService.class);
                context.stopService(serviceIntent);
            }
        } else if (!isSamsungDevice()) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Re-checks listener access, for example after the user returns from the settings screen, and
     * then hides or shows the notification to match.
     */
    public static void startServiceAfterNotiPermission(Context context) {
        Log.d(TAG, "startServiceAfterNotiPermission");
        if (ServiceHelper.isServiceEnabled(context)) {
            cancelNotification(context);
        } else {
            showNotification(context);
        }
    }

    public static boolean isServiceRunningInForeground(Context context, Class<?> serviceClass){
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Matches the running service by fully qualified class name, and it must also be flagged
        // foreground. On recent platform versions getRunningServices reports only the caller's own
        // services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                if(service.foreground) {
                    Log.d(TAG,"foreground service :" + service.service.getClassName());
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isSamsungGEDModel() {
        boolean isGEDModel = false;
        String model = Build.MODEL;

        if (model != null && (model.contains("SM-G900FG") || model.contains("GT-I9505G"))){
            Log.d("HMDEV", "SamsungGEDModel : " + model);
            isGEDModel = true;
        }

        return isGEDModel;
    }

    /**
     * Returns false for any model matched by isSamsungGEDModel even when the manufacturer matches.
     * Otherwise it compares the manufacturer string without regard to case.
     */
    public static boolean isSamsungDevice() {
        return isSamsungGEDModel() ?
                false : Build.MANUFACTURER.equalsIgnoreCase("SAMSUNG");
    }
}

/*
 * An IntentService that acts on three actions. The update-check action and the alternative retry
 * action both run GearPayUpdateUtils.checkAndUpdateGearPayApk(). The install action clears the
 * update notification, asks AppStoreVersionManager for the latest CA version, and starts a
 * download only when the store reports an update and returns its info. The same handling can be
 * reached from a job service through IntentHandler, where attachContext supplies the base context
 * that the handlers use through this.
 */
package com.samsung.android.gearoplugin.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.gearoplugin.service.galaxyapps.AppStoreVersionManager;
import com.samsung.android.gearoplugin.service.galaxyapps.AppType;
import com.samsung.android.gearoplugin.service.galaxyapps.DownloadAndInstallServiceHelper;

/**
 * Keeps the pay companion app (CA) up to date: CA_UPDATE_CHECKING asks the app store for a newer
 * version and installs it as the user's update setting allows (GearPayUpdateUtils);
 * CA_APP_INSTALL_UPDATE (the update notification) downloads and installs the latest version.
 */
public class GearPayUpdateService extends IntentService implements IntentHandler {
    private static final String TAG = GearPayUpdateService.class.getSimpleName();
    static final String ACTION_CA_UPDATE_CHECKING = "com.samsung.android.samsungpay.gear.CA_UPDATE_CHECKING";
    static final String ACTION_CA_APP_INSTALL_UPDATE = "com.samsung.android.samsungpay.gear.CA_APP_INSTALL_UPDATE";
    private static final String ACTION_ALTERNATIVE_CA_UPDATE = "com.samsung.android.samsungpay.gear.ALTERNATIVE_CA_UPDATE";

    public GearPayUpdateService() {
        super(TAG);
    }

    /** Drops the scheduled retry of the CA update check (the user turned out to use pay). */
    public static void cancelAlternativeCAUpdateSchedule(Context context) {
        Intent intent = new Intent(context, GearPayUpdateService.class).setAction(ACTION_ALTERNATIVE_CA_UPDATE);
        // FLAG_NO_CREATE returns the existing PendingIntent that matches this intent and request
        // code 0, or null when no retry is scheduled, so nothing is created just to be cancelled.
        PendingIntent pending = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pending != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
            // Cancelling the PendingIntent itself, as well as the alarm, means a later
            // FLAG_NO_CREATE lookup finds nothing.
            pending.cancel();
        }
        Log.d(TAG, "cancelAlternativeCAUpdateSchedule()");
    }

    @Override
    public void attachContext(Context context) {
        attachBaseContext(context);
    }

    @Override
    public void handleIntentFromJobService(Intent intent) {
        onHandleIntent(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent gives a null action, and a null or unknown action matches no branch, so
        // nothing is done.
        String action = intent == null ? null : intent.getAction();
        Log.d(TAG, "onHandleIntent() " + action);
        if (ACTION_CA_UPDATE_CHECKING.equals(action) || ACTION_ALTERNATIVE_CA_UPDATE.equals(action)) {
            new GearPayUpdateUtils(this).checkAndUpdateGearPayApk();
        } else if (ACTION_CA_APP_INSTALL_UPDATE.equals(action)) {
            GearPayUpdateUtils.cancelAppUpdateNotification(this);
            // Captured because inside the anonymous listener, this would refer to the listener
            // rather than the service.
            final Context context = this;
            AppStoreVersionManager.getInstance().getLatestVersion(AppType.CA, new AppStoreVersionManager.ResultListener() {
                @Override
                public void onDone(Boolean hasUpdate, AppStoreVersionManager.AppInfo result) {
                    // Boolean.TRUE.equals treats a null hasUpdate as no update, and a null result
                    // is also skipped, so a download never starts without app info.
                    if (Boolean.TRUE.equals(hasUpdate) && result != null) {
                        DownloadAndInstallServiceHelper.startDownload(context, result);
                    } else {
                        Log.d(TAG, "no update of the pay app");
                    }
                }
            });
        }
    }
}

/*
 * Reacts to two broadcasts. A full-sync request sets refresh flags in two private preference files
 * and turns on the widgets_reorder capability preference. A FOTA check-date update formats the
 * given time as a dd/MM/yyyy string and stores it under FOTAPROVIDER_LAST_UPDATE_CHECK, choosing
 * the settings store by platform version.
 */
package com.samsung.android.gearoplugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FullSyncCallFotaReceiver extends BroadcastReceiver {

    /**
     * These hold the same strings as the literals written in onReceive, so readers can use the
     * constants to find those flags.
     */
    public static final String WIDGETS_FOTA_REFRESH = "widgets_fota_refresh";
    public static final String IS_REFRESH_NEEDED = "is_refresh_needed";
    public static final String FOTA_PROVIDER_LAST_UPDATE_CHECK = "FOTAPROVIDER_LAST_UPDATE_CHECK";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG," onReceive FullSyncCallFotaReceiver");
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        Log.d(TAG,"action : " + action);
        Log.d(TAG,"extras : " + extras);
        // Action names are compared ignoring case.
        if (action.equalsIgnoreCase("com.samsung.android.watchmanager.ACTION_FULL_SYNC_NEEDED")) {
            SharedPreferences prefs = context
                    .getSharedPreferences("smart_manager_pref",
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Stored as the string "true", not as a boolean, so readers must use getString.
            editor.putString("is_refresh_needed", "true");
            // commit writes to disk synchronously before the receiver continues.
            editor.commit();

            HostManagerUtils.updateCapabilityPreference(context, "widgets_reorder", true);

            SharedPreferences prefs_fota = context.getSharedPreferences("widgets_pref_fota", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorFota = prefs_fota.edit();
            editorFota.putBoolean("widgets_fota_refresh", true);
            editorFota.commit();

        } else if(action.equalsIgnoreCase("com.sec.android.fotaprovider.FOTA_CHECKED_DATE_UPDATE")) {
            // getLong returns 0 when "time" is absent, which formats as the epoch date in the
            // local time zone.
            long toDate = extras.getLong("time");
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(toDate);
            // Locale.US keeps the digits ASCII; day 5 of month 3 formats as 05/03 followed by the
            // four-digit year.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            String date = sdf.format(cal.getTime());
            // From Android M (API 23) on, the date goes to the host manager Settings store; older
            // versions write the platform system settings directly.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.System.putString(context, FOTA_PROVIDER_LAST_UPDATE_CHECK, date);
            } else {
                android.provider.Settings.System.putString(context.getContentResolver(), FOTA_PROVIDER_LAST_UPDATE_CHECK, date);
            }
        }
    }

    private static final String TAG = FullSyncCallFotaReceiver.class.getSimpleName();

}

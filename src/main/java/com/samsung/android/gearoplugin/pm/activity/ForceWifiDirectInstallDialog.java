/*
 * A dialog-only activity: Settings starts the system Wi-Fi settings in a new task, Cancel only
 * closes the dialog, and any dismissal finishes the activity.
 */
package com.samsung.android.gearoplugin.pm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.content.Intent;
import android.provider.Settings;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.Log;

/**
 * Shown when a watch app is too large to install over Bluetooth: the user is asked to connect the watch over Wi-Fi; Settings opens the Wi-Fi settings.
 */
public class ForceWifiDirectInstallDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.pm_force_wifi_install_title)
                .setMessage(R.string.pm_force_wifi_install_message)
                .setPositiveButton(R.string.pm_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent wifi = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        // NEW_TASK puts the settings screen in its own task, apart from this
                        // activity, which finishes when the dialog closes.
                        wifi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(wifi);
                        } catch (RuntimeException e) {
                            Log.e("ForceWifiDirectInstall", "no Wi-Fi settings " + e);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Finishing here means the activity never outlives its dialog, whether it is
                // closed by a button or by Back.
                finish();
            }
        });
        builder.show();
    }
}

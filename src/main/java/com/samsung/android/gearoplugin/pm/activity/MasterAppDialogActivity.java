/*
 * A dialog-only activity that reads masterAppName, installedAppName and deeplink from its starting
 * intent. Install opens the deep link as a view intent. Any dismissal finishes the activity.
 */
package com.samsung.android.gearoplugin.pm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.content.Intent;
import android.net.Uri;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.Log;

/**
 * Tells that an installed watch app needs its main app (extras masterAppName, installedAppName, deeplink); Install opens the deep link to the main app.
 */
public class MasterAppDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String masterAppName = getIntent().getStringExtra("masterAppName");
        String installedAppName = getIntent().getStringExtra("installedAppName");
        final String deeplink = getIntent().getStringExtra("deeplink");
        // A missing masterAppName leaves the title empty, and missing names appear as "null" in
        // the formatted message.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(masterAppName)
                .setMessage(getString(R.string.pm_master_app_message, installedAppName, masterAppName))
                .setPositiveButton(R.string.pm_install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a deep link the button only closes the dialog.
                        if (deeplink != null) {
                            // Uri.parse does not validate the link, so a malformed or unhandled
                            // link fails only when the activity is started.
                            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
                            link.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(link);
                            } catch (RuntimeException e) {
                                Log.e("MasterAppDialog", "cannot open " + deeplink);
                            }
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        builder.show();
    }
}

/*
 * A dialog-only activity that reads filePath and appName from its starting intent. Install shares
 * the file through the app's FileProvider and starts the platform install screen. Any dismissal
 * finishes the activity.
 */
package com.samsung.android.gearoplugin.pm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.Log;

import java.io.File;

/**
 * Asks to install the phone app that goes with a watch app (extras filePath, packageName, appName); Install hands the package file to the package installer.
 */
public class CompanionAppsInstallNotiActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String filePath = getIntent().getStringExtra("filePath");
        String appName = getIntent().getStringExtra("appName");
        // A missing appName is formatted as the text "null" in the message.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.pm_companion_app_install_title)
                .setMessage(getString(R.string.pm_companion_app_install_message, appName))
                .setPositiveButton(R.string.pm_install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a file path the button only closes the dialog.
                        if (filePath != null) {
                            // The authority is this package name plus a fixed suffix and must
                            // match a provider the app declares; a path outside that provider's
                            // configured paths makes getUriForFile throw IllegalArgumentException.
                            Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE, FileProvider.getUriForFile(CompanionAppsInstallNotiActivity.this, getPackageName() + ".GearFT", new File(filePath)));
                            // The read grant lets the installer read the file through the content
                            // URI.
                            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                startActivity(install);
                            } catch (RuntimeException e) {
                                Log.e("CompanionAppsInstall", "cannot install " + e);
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

package com.samsung.android.gearoplugin.pm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import com.samsung.android.gearoplugin.R;

/**
 * Error of an install or update of a watch app, with the app name of the "appName" extra when there is one.
 */
public class PMErrorNotiActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appName = getIntent().getStringExtra("appName");
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.pm_error_title)
                .setMessage(appName != null ? getString(R.string.pm_error_message_app, appName)
                        : getString(R.string.pm_error_message))
                .setPositiveButton(android.R.string.ok, null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        builder.show();
    }
}

/*
 * A dialog-only activity that shows a fixed title and message. OK has no listener of its own, and
 * closing the dialog by any means finishes the activity.
 */
package com.samsung.android.gearoplugin.pm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import com.samsung.android.gearoplugin.R;

/**
 * Tells that this app was updated and what is new; OK closes it.
 */
public class SamsungGearUpdatedPopUpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.pm_app_updated_title)
                .setMessage(R.string.pm_app_updated_message)
                .setPositiveButton(android.R.string.ok, null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Ends the activity together with its dialog, so no empty screen remains behind
                // it.
                finish();
            }
        });
        builder.show();
    }
}

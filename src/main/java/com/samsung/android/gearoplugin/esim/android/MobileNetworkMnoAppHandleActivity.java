package com.samsung.android.gearoplugin.esim.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.samsung.android.gearoplugin.R;

/**
 * For carriers whose watch lines are set up in the carrier's own app: the phone tells that app
 * which companion manager to use (the package info file) and the user is sent to the carrier's
 * app. The screen then closes.
 */
public class MobileNetworkMnoAppHandleActivity extends Activity {
    private static final String TAG = MobileNetworkMnoAppHandleActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String from = getIntent().getStringExtra("from");
        EsimLog.d(TAG, "onCreate() - from : " + from);
        eSIMUtil.writeEMPackageInfoToFile(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.setting_mobile_network)
                .setMessage(R.string.esim_mno_app_desc)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}

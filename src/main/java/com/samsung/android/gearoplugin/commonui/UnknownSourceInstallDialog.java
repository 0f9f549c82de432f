package com.samsung.android.gearoplugin.commonui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.Log;

/**
 * Opened when the watch refuses an app from an unknown source ("h_packageName", "deviceID"): asks
 * whether the watch may install apps from unknown sources, and on OK turns that setting on for the
 * watch, as the About watch screen's switch does.
 */
public class UnknownSourceInstallDialog extends Activity {
    private static final String TAG = UnknownSourceInstallDialog.class.getSimpleName();
    private CommonDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String packageName = getIntent().getStringExtra("h_packageName");
        final String deviceId = getIntent().getStringExtra("deviceID");
        Log.d(TAG, "onCreate() package " + packageName);

        mDialog = new CommonDialog(this, 1, 0, 3);
        mDialog.createDialog();
        mDialog.setTitle(getString(R.string.unknown_sources_title));
        mDialog.setMessage(getString(R.string.gear_unknown_sources_dialog));
        mDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HostManagerInterface.getInstance().updatePreference(deviceId, "unknown_sources", String.valueOf(true));
                mDialog.dismiss();
            }
        });
        mDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        mDialog.show();
    }
}

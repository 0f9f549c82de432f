/*
 * Reads the device id once in onCreate and keeps it only to forward it to the main screen. The
 * tutorial button stacks the tutorial on top and leaves this page in place, while the start button
 * replaces this page.
 */
package com.samsung.android.gearoplugin.activity.setupwizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMRootActivity;
import com.samsung.android.gearoplugin.util.Log;

/**
 * Last page of the first setup: the watch is ready. "Tutorial" opens the setup tutorial over this
 * page; "Start" opens the main screen for the device given in the "deviceid" extra.
 */
public class SetupWizardCompleteActivity extends Activity {
    private static final String TAG = SetupWizardCompleteActivity.class.getSimpleName();

    private String mDeviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setupwizard_complete);
        // This is null when the launching intent has no such extra; it is passed on unchanged.
        mDeviceId = getIntent().getStringExtra("deviceid");
        Log.d(TAG, "onCreate() deviceid : " + mDeviceId);

        findViewById(R.id.setupwizard_complete_tutorial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SetupWizardCompleteActivity.this, SetupWizardTutorialActivity.class));
            }
        });
        findViewById(R.id.setupwizard_complete_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetupWizardCompleteActivity.this, HMRootActivity.class);
                intent.putExtra("deviceid", mDeviceId);
                // If the main screen already runs in this task, CLEAR_TOP closes the activities
                // above it instead of adding a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Finishing removes this page so Back from the main screen does not return to it.
                finish();
            }
        });
    }
}

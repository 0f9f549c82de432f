/*
 * First screen of the eSIM activation flow for a connected device. onCreate reads the "deviceid"
 * and "from" extras, builds the layout, registers a receiver for the device-disconnect broadcast
 * and, for "showondevice", lets the window appear over the lock screen. The "from" value sets the
 * description text, the button labels, whether Back works, and whether Cancel reports a skip. The
 * scan button hands off to CaptureActivity with the same extras. A disconnect broadcast restarts
 * HMRootActivity in a fresh task. onDestroy unregisters the receiver that onCreate registered.
 */
package com.samsung.android.gearoplugin.esim.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMRootActivity;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.commonui.SetupwizardBottomLayout;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.LoggerUtil;

public class ActivationFirstActivity extends Activity {
    private final static String TAG = ActivationFirstActivity.class.getSimpleName();
    private TextView mMobileNetworkTitle;
    private TextView mMobileNetworkDesc1;
    private RelativeLayout mMobileNetworkProgress;
    private SetupwizardBottomLayout mBottomLayout;
    /**
     * Both stay null when the intent lacks the extras; every check compares as
     * "literal".equals(mFrom), so a null value simply matches no branch.
     */
    private String mDeviceID = null;
    private String mFrom = null;
    private CommonDialog mBatteryLowDialog = null;
    /**
     * Request code passed to startActivityForResult when opening CaptureActivity.
     */
    private final int ESIM_ACTIVATION_RESULT = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if(intent != null) {
            mDeviceID = intent.getStringExtra("deviceid");
            mFrom = intent.getStringExtra("from");
        }

        EsimLog.i(TAG, "onCreate() - mFrom : " + mFrom);
        initView();

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.app.watchmanager.widget.SAPDISCONNECT");
        // Passing a permission means only senders holding it can deliver this broadcast; the
        // registration must be paired with unregisterReceiver in onDestroy.
        registerReceiver(mReceiver, filter, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);

        if("showondevice".equals(mFrom)) {
            unlockScreen();
        }
    }

    private void initView() {
        setContentView(R.layout.mobile_network_setup);
        // Failure to adjust the logo margin is only logged, so the rest of the view setup still
        // runs.
        try {
            HostManagerUtils.adjustLogoMargin(findViewById(R.id.app_logo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // setNavigationBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.daynight_dark_theme_background));
        }

        mMobileNetworkProgress = (RelativeLayout) findViewById(R.id.mobile_network_progress);
        // The progress view starts hidden; nothing in this screen makes it visible.
        mMobileNetworkProgress.setVisibility(View.GONE);

        mMobileNetworkTitle = (TextView) findViewById(R.id.mobile_network_title);
        mMobileNetworkTitle.setText(R.string.esim_actionbar);

        mMobileNetworkDesc1 = (TextView) findViewById(R.id.mobile_network_desc1);

        if("oobe".equals(mFrom)) {
            mMobileNetworkDesc1.setText(R.string.oobe_esim_content);
        } else {
            mMobileNetworkDesc1.setText(R.string.esim_content);
        }

        mBottomLayout = (SetupwizardBottomLayout) findViewById(R.id.layout_bottom_button);
        // Index 0 is the cancel action and index 1 the scan action, as the listeners below show;
        // both are always made visible.
        mBottomLayout.setButtonVisibility(0, View.VISIBLE);
        mBottomLayout.setButtonVisibility(1, View.VISIBLE);

        // Only labels change here: "setting" relabels button 0 as cancel, "oobe" relabels button 1
        // as scan, and any other value keeps the layout's default texts.
        if("setting".equals(mFrom)) {
            mBottomLayout.setButtonText(0, getResources().getString(R.string.bnr_cancel));
        } else if("oobe".equals(mFrom)) {
            mBottomLayout.setButtonText(1, getResources().getString(R.string.esim_scan));
        }

        mBottomLayout.setOnClickButtonListener(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EsimLog.i(TAG, "CANCEL:onClick() - From = " + mFrom);
                // During first-time setup, Cancel counts as a skip: the device is told "skip" and
                // the completion screen opens before this one finishes.
                if("oobe".equals(mFrom)) {
                    eSIMUtil.sendSelectedButton(mDeviceID, "skip");
                    eSIMUtil.launchCompleteActivity(ActivationFirstActivity.this, mDeviceID);
                }

                // The isFinishing check stops a second finish call when the button is tapped again
                // while closing.
                if (!isFinishing()) {
                    try {
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        mBottomLayout.setOnClickButtonListener(1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EsimLog.i(TAG, "Scan:onClick() - From = " + mFrom);
                LoggerUtil.insertLog(getApplicationContext(), "G703", "eSIM SCAN button clicked");
                launchESIMActivationActivity();
            }
        });

        if (Build.VERSION.SDK_INT >= 21) {
            // Content is laid out behind a transparent status bar; setStatusBarColor also requires
            // API 21.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void unlockScreen() {
        EsimLog.i(TAG, "unlockScreen()");
        // These flags let the window wake the display, show above the lock screen and dismiss the
        // keyguard when the flow is opened from the device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.samsung.android.app.watchmanager.widget.SAPDISCONNECT".equals(action)) {
                EsimLog.d(TAG, "onReceive() - gear disconnected");
                launchMainFragment();
            }
        }
    };

    @Override
    protected void onDestroy() {
        EsimLog.d(TAG, "onDestroy()");
        // Unregistering here balances the registration in onCreate; calling it for a receiver that
        // is not registered throws IllegalArgumentException.
        unregisterReceiver(mReceiver);

        if(mBatteryLowDialog != null) {
            if(mBatteryLowDialog.isShowing()) {
                mBatteryLowDialog.dismiss();
                mBatteryLowDialog = null;
            }
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        EsimLog.d(TAG, "onBackPressed()");
        // During first-time setup Back is ignored, so the user can leave only through the buttons.
        if(!"oobe".equals(mFrom)) {
            super.onBackPressed();
        }
    }

    private void launchESIMActivationActivity() {
        EsimLog.d(TAG, "launchESIMActivationActivity()");
        // This screen is finished before the capture screen starts, and the same deviceid and from
        // extras are forwarded so the next step keeps the same context.
        finish();
        Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
        intent.setAction("com.samsung.android.gearoplugin.esim.android.CaptureActivity");
        intent.putExtra("deviceid", mDeviceID);
        intent.putExtra("from", mFrom);
        startActivityForResult(intent, ESIM_ACTIVATION_RESULT);
    }
    private void launchMainFragment() {
        finish();
        // The activity's own intent is reused, keeping its extras, and is redirected to
        // HMRootActivity; NEW_TASK with CLEAR_TASK removes the existing task so the root screen
        // starts fresh.
        Intent intent = getIntent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(getApplicationContext(), HMRootActivity.class);
        startActivity(intent);
    }
}

/*
 * Shows an eSIM mobile network setup screen and, once the user chooses to activate, a progress
 * dialog that waits for the watch's activation response. The activity's SetupHandler is registered
 * with HostManagerInterface in onResume. It receives both the activation result message and a
 * self-posted three-minute timeout, and whichever arrives while the dialog is still showing
 * dismisses it and moves on. The "from" extra selects the flow: in "oobe" the next step is
 * eSIMUtil.launchCompleteActivity and the back key is blocked, while elsewhere the screen just
 * closes. A SAPDISCONNECT broadcast during the wait instead restarts HMRootActivity in a fresh
 * task.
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
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMRootActivity;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.commonui.SetupwizardBottomLayout;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.HostManagerUtils;

public class ActivationWaitingActivity extends Activity {
    private static final String TAG = ActivationWaitingActivity.class.getSimpleName();
    /**
     * Activation wait limit in milliseconds: 3 * 60 * 1000 = 180000, that is three minutes, used
     * as the delay for MSG_DISMISS_DIALOG.
     */
    static final int TIME_OUT = 3 * 60 * 1000;
    /**
     * Timeout message code that shares SetupHandler's switch with
     * GlobalConst.JSON_MESSAGE_ESIM_ACTIVATION_RES, so the two values must differ or the switch
     * will not compile.
     */
    static final int MSG_DISMISS_DIALOG = 0;
    /**
     * Null until the activate button is pressed; every dismissal path checks it for null and
     * isShowing before acting.
     */
    private CommonDialog mProgressDialog = null;
    private SetupHandler mSetupHandler;
    private String mDeviceID = null;
    /**
     * Value of the "from" extra; only "setting" and "oobe" change behavior, and null or any other
     * value takes the non-oobe paths.
     */
    private String mFrom = null;
    /**
     * Value of the "display" extra, sent to the watch as the selected button when activation
     * starts.
     */
    private String mDisplayContents = null;
    private SetupwizardBottomLayout mBottomLayout;
    private TextView mMobileNetworkTitle;
    private TextView mMobileNetworkDesc1;

    /**
     * Acts only while the activating dialog is up, so a disconnect before the activate press or
     * after the dialog has been dismissed is ignored.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            EsimLog.d(TAG,"oReceive() - action : " + action);
            if ("com.samsung.android.app.watchmanager.widget.SAPDISCONNECT".equals(action)) {
                if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    // Abandons the wait and restarts the root screen, since no activation response
                    // can arrive once the connection is gone.
                    launchMainFragment();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        EsimLog.d(TAG,"onResume");
        super.onResume();
        // Registered here and cleared in onDestroy, so activation responses reach SetupHandler
        // while the activity lives; each resume registers the same handler again.
        HostManagerInterface.getInstance().setESimActivationSetupListener(mSetupHandler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (null != intent) {
            mDeviceID = intent.getStringExtra("deviceid");
            mDisplayContents = getIntent().getStringExtra("display");
            mFrom = intent.getStringExtra("from");
        }
        EsimLog.i(TAG, "onCreate() - mFrom : " + mFrom);
        // Created on the thread running onCreate, so its messages, including the delayed timeout,
        // are handled on that thread's looper.
        mSetupHandler = new SetupHandler();
        initView();

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.samsung.android.app.watchmanager.widget.SAPDISCONNECT");

        // The permission argument limits delivery to broadcasters holding that permission; the
        // receiver is unregistered in onDestroy.
        registerReceiver(mReceiver, iFilter, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);
    }

    private void initView(){
        setContentView(R.layout.mobile_network_setup);
        // A failure while adjusting the logo is printed and skipped so the rest of the view setup
        // still runs.
        try {
                HostManagerUtils.adjustLogoMargin(findViewById(R.id.app_logo));
        } catch (Exception e) {
                e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
           getWindow().setNavigationBarColor(getResources().getColor(R.color.daynight_dark_theme_background));
        }

        mMobileNetworkTitle = (TextView)findViewById(R.id.mobile_network_title);
        mMobileNetworkTitle.setText(R.string.esim_actionbar);

        mMobileNetworkDesc1 = (TextView)findViewById(R.id.mobile_network_desc1);
        mMobileNetworkDesc1.setText(R.string.esim_content2);

        mBottomLayout = (SetupwizardBottomLayout) findViewById(R.id.layout_bottom_button);
        // Button 0 is the cancel or skip action and button 1 starts activation; both are always
        // shown.
        mBottomLayout.setButtonVisibility(0, View.VISIBLE);
        mBottomLayout.setButtonVisibility(1, View.VISIBLE);

        // From settings only button 0 is relabelled and from oobe only button 1; any other value
        // keeps the layout's default texts.
        if ("setting".equals(mFrom)) {
            mBottomLayout.setButtonText(0, getResources().getString(R.string.bnr_cancel));
        } else if ("oobe".equals(mFrom)) {
            mBottomLayout.setButtonText(1, getResources().getString(R.string.esim_activate));
        }

        mBottomLayout.setOnClickButtonListener(0, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                EsimLog.i(TAG, "CANCEL:onClick() - From = " + mFrom);
                          // In oobe, cancel reports "skip" to the watch and opens the completion
                          // screen before this activity finishes; from other entries it only
                          // finishes.
                          if ("oobe".equals(mFrom)) {
                                  eSIMUtil.sendSelectedButton(mDeviceID, "skip");
                                  eSIMUtil.launchCompleteActivity(ActivationWaitingActivity.this, mDeviceID);
                          }
                          if (!isFinishing()) {
                                  try {
                                          ActivationWaitingActivity.this.finish();
                                  } catch (Exception e) {
                                          e.printStackTrace();
                                  }
                          }
                        }
        });

        mBottomLayout.setOnClickButtonListener(1, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                        EsimLog.i(TAG, "Register:onClick() - From = " + mFrom);
            // Starts activation and arms the timeout; every press creates a new dialog and queues
            // another timeout message.
            ActivationWaitingActivity.this.SIMActivatingDialog(mDisplayContents);
            mSetupHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, TIME_OUT);
            }
        });

        //Change Status Bar color according to background color
        if (Build.VERSION.SDK_INT >= 21) {
            // Lets the layout draw behind the status bar, which is then made transparent so the
            // screen background shows through.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onBackPressed() {
        EsimLog.d(TAG,"onBackPressed() - mFrom : " + mFrom);
        // In oobe the back key does nothing, so the user must use the buttons; elsewhere the
        // default finishes the activity, which SetupHandler relies on to close the screen.
        if (!"oobe".equals(mFrom)) {
        super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        EsimLog.d(TAG,"onDestroy()");
        // Drops any pending timeout so it cannot fire after destruction, then unhooks the listener
        // before the handler reference is cleared.
        mSetupHandler.removeCallbacksAndMessages(null);
        HostManagerInterface.getInstance().setESimActivationSetupListener(null);
        mSetupHandler = null;
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void SIMActivatingDialog(CharSequence displayContents) {
        EsimLog.d(TAG,"SIMActivatingDialog()");

        // Tells the watch which option was chosen before the dialog appears; displayContents must
        // be non-null because toString is called on it.
        eSIMUtil.sendSelectedButton(mDeviceID, displayContents.toString());
        mProgressDialog = new CommonDialog(this, 0, 4, 0);
        mProgressDialog.createDialog();
        // Marked non-cancelable; the code dismisses it only on the activation response, the
        // timeout or a disconnect.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getResources().getString(R.string.esim_dlg_activating));
    }

    private void launchMainFragment() {
        finish();
        // Reuses this activity's own launch intent, so its extras are carried to HMRootActivity,
        // and NEW_TASK with CLEAR_TASK makes that activity the root of a fresh task.
        Intent in = getIntent();
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        in.setClass(getApplicationContext(), HMRootActivity.class);
        startActivity(in);
    }

    private class SetupHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GlobalConst.JSON_MESSAGE_ESIM_ACTIVATION_RES:
                    EsimLog.d(TAG, "JSON_MESSAGE_ESIM_ACTIVATION_RES");
                    // Acts only if the dialog is still showing, so a response after the timeout
                    // has already dismissed it does nothing.
                    if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        if ("oobe".equals(mFrom)) {
                                eSIMUtil.launchCompleteActivity(ActivationWaitingActivity.this, mDeviceID);
                        } else {
                                onBackPressed();
                        }
                    }
                    break;
                case MSG_DISMISS_DIALOG:
                    EsimLog.d(TAG, "dismiss progressdialog after 3 min time out");
                    // Likewise skipped when the response came first, and when an earlier queued
                    // timeout already dismissed the dialog.
                    if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.esim_activation_timeout), Toast.LENGTH_LONG).show();
                        if ("oobe".equals(mFrom)) {
                                eSIMUtil.launchCompleteActivity(ActivationWaitingActivity.this, mDeviceID);
                        } else {
                                onBackPressed();
                        }
                    }
                    break;
            }
        }
    }
}

/*
 * Debug screen that sends token test-mode commands to the host manager and shows the log lines it
 * sends back. onActivityCreated wires the buttons through init, either at once or after the host
 * manager interface connects. It also registers a receiver that appends each result_log extra to
 * the console view. Each button sends one integer mode through cmdSATokenTestMode with the current
 * device ID, and onDestroy sends mode 2 before unregistering the receiver.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

public class SATokenTestFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = SATokenTestFragment.class.getSimpleName();

    private View mRootView;

    /**
     * Device ID read once in onActivityCreated and passed with every test-mode command, including
     * the one in onDestroy.
     */
    private String mDeviceId;

    private Context mContext;

    /**
     * Console view looked up in init; the receiver appends each result log to it.
     */
    private TextView mTvConsoleLog;

    /**
     * Registered in onActivityCreated for the test result log action and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A line separator is appended only when the log does not already end with one, so
            // each entry ends on its own line in the console.
            if (intent.hasExtra("result_log")) {
                String log = intent.getStringExtra("result_log");
                Log.d(TAG, "log : " + log);
                String newLine = System.getProperty("line.separator");
                if (!log.endsWith(newLine)) {
                    log += newLine;
                }
                mTvConsoleLog.append(log);
            }
        }
    };


    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootView = inflater.inflate(R.layout.sa_token_test_fragment, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated()");

        mContext = this.getActivity();
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);

        // If the interface is not available yet, init is queued as a connection callback and the
        // interface is started with the application context. The buttons are then wired only after
        // the connection. Otherwise init runs at once.
        if (!HostManagerInterface.getInstance().IsAvailable()) {
            HostManagerInterface.getInstance().addConnCallbackToQ(new BaseHostManagerInterface.OnConnectedCb() {
                @Override
                public void onConnected() {
                    init();
                }
            }, 0);
            HostManagerInterface.getInstance().init(HostManagerApplication.getAppContext());
        } else {
            init();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.hostmanager.ACTION_SA_TOKEN_TEST_RESULT_LOG");
        mContext.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed send nothing. The mode number follows the button: for example, the
        // get-token button sends 5 and the test-mode-off button sends 2, the same value that
        // onDestroy sends.
        if (v != null) {
            switch (v.getId()) {
                case R.id.btn_set_invalid_token:
                    HostManagerInterface.getInstance().cmdSATokenTestMode(mDeviceId, 0);
                    break;
                case R.id.btn_clear_scs_token_pref:
                    HostManagerInterface.getInstance().cmdSATokenTestMode(mDeviceId, 3);
                    break;
                case R.id.btn_kill_hm_process:
                    HostManagerInterface.getInstance().cmdSATokenTestMode(mDeviceId, 4);
                    break;
                case R.id.btn_get_token:
                    HostManagerInterface.getInstance().cmdSATokenTestMode(mDeviceId, 5);
                    break;
                case R.id.btn_call_sap_token_error_routine:
                    HostManagerInterface.getInstance().cmdSATokenTestMode(mDeviceId, 1);
                    break;
                case R.id.btn_test_mode_off:
                    HostManagerInterface.getInstance().cmdSATokenTestMode(mDeviceId, 2);
                    break;
                case R.id.btn_account_link_req:
                    HostManagerInterface.getInstance().cmdSATokenTestMode(mDeviceId, 6);
                    break;
            }
        }
    }

    /**
     * Looks up each button under mRootView, sets this fragment as its click listener and enables
     * it. The account link button is wired only when Utilities.DEBUGGABLE() is true and is hidden
     * otherwise, so mode 6 can be sent only in that case.
     */
    public void init() {

        Button btnKillHMProcess = (Button) mRootView.findViewById(R.id.btn_kill_hm_process);
        btnKillHMProcess.setOnClickListener(this);
        btnKillHMProcess.setEnabled(true);

        Button btnClearScsTokenPref = (Button) mRootView.findViewById(R.id.btn_clear_scs_token_pref);
        btnClearScsTokenPref.setOnClickListener(this);
        btnClearScsTokenPref.setEnabled(true);

        Button btnGetToken = (Button) mRootView.findViewById(R.id.btn_get_token);
        btnGetToken.setOnClickListener(this);
        btnGetToken.setEnabled(true);

        Button btnSetInvalidToken = (Button) mRootView.findViewById(R.id.btn_set_invalid_token);
        btnSetInvalidToken.setOnClickListener(this);
        btnSetInvalidToken.setEnabled(true);

        Button btnCallSapTokenErrorRoutine = (Button) mRootView.findViewById(R.id.btn_call_sap_token_error_routine);
        btnCallSapTokenErrorRoutine.setOnClickListener(this);
        btnCallSapTokenErrorRoutine.setEnabled(true);

        Button btnTestModeOff = (Button) mRootView.findViewById(R.id.btn_test_mode_off);
        btnTestModeOff.setOnClickListener(this);
        btnTestModeOff.setEnabled(true);

        Button btnAccountLinkReq = (Button) mRootView.findViewById(R.id.btn_account_link_req);
        if (Utilities.DEBUGGABLE()) {
            btnAccountLinkReq.setOnClickListener(this);
            btnAccountLinkReq.setEnabled(true);
        } else {
            btnAccountLinkReq.setVisibility(View.GONE);
        }

        mTvConsoleLog = (TextView) mRootView.findViewById(R.id.console_log);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // switch the test mode off when leaving the screen
        HostManagerInterface.getInstance().cmdSATokenTestMode(mDeviceId, 2);

        if (mContext != null) {
            // Catches IllegalArgumentException for the case where the receiver was never
            // registered, such as when onActivityCreated did not run.
            try {
                mContext.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Shows the screen where the user picks which phone SIM to use for the connected device's mobile
 * network, reached either from first-time setup ("oobe") or from settings. onCreate reads the
 * device id and caller from the intent, resets setup data when needed, registers a disconnect
 * receiver and builds the view. On API 22 and later a list of phone SIMs is shown, and a tap
 * stores the chosen SIM id and moves to the next network screen. On older versions a Next button
 * opens a slot-1 dialog instead. In setup mode, skipping, destroying the screen or having too few
 * SIMs all end the eSIM step, and back presses are ignored.
 */
package com.samsung.android.gearoplugin.esim.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.commonui.SetupwizardBottomLayout;
import com.samsung.android.gearoplugin.esim.android.multiprofile.ProfileInfo;
import com.samsung.android.gearoplugin.esim.android.multisim.SimInfo;
import com.samsung.android.gearoplugin.esim.android.multisim.SimListViewAdapter;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.SALogUtil;

import java.util.ArrayList;

public class MobileNetworkSimSelectActivity extends Activity {

    private static final String TAG = MobileNetworkSimSelectActivity.class.getSimpleName();

    /**
     * Device id from the "deviceid" extra, passed to the eSIMUtil calls that query or act on a
     * device.
     */
    private String mDeviceID = null;
    /**
     * Caller of the screen from the "from" extra. "oobe" selects setup behaviour, "setting"
     * relabels the first button to cancel, and any other value gets the plain non-setup behaviour.
     */
    private String mFrom = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        EsimLog.i(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        mDeviceID = getIntent().getStringExtra("deviceid");
        mFrom = getIntent().getStringExtra("from");

        setContentView(R.layout.mobile_network_select);
        try {
            // A failure while adjusting the logo margin is only printed, so the rest of the screen
            // is still built.
            HostManagerUtils.adjustLogoMargin(findViewById(R.id.app_logo));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.daynight_dark_theme_background));
        }

        // A fresh setup entry clears stored operator and one-number data. "oobe_manageprofile"
        // keeps that data but is folded into "oobe", so every later check treats it as setup.
        if ("oobe".equals(mFrom)) {
            eSIMUtil.resetOperatorInfo();
            eSIMUtil.resetOneNumberInfo();
        } else if ("oobe_manageprofile".equals(mFrom)) {
            mFrom = "oobe";
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.app.watchmanager.widget.SAPDISCONNECT");
        // Only broadcasts from holders of this permission reach the receiver; the matching
        // unregister is in onDestroy.
        registerReceiver(mReceiver, filter, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER",
                null);

        initView();
    }

    private void initView() {
        // May be null or empty; each branch below checks for that before using it.
        ArrayList<SimInfo> simInfoList = eSIMUtil.getPhoneSimList(this, mDeviceID);
        TextView mobileNetworkDesc2 = null;

        // API 22 and later get the selectable SIM list with a single skip button; older versions
        // show a fixed description and a Next button that opens a dialog.
        if (Build.VERSION.SDK_INT >= 22) {
            View selectNetworkheader = findViewById(R.id.select_networkheader);
            TextView subHeaderText = selectNetworkheader.findViewById(R.id.subHeaderText);
            subHeaderText.setText(getResources().getText(R.string.text_select_network));
            selectNetworkheader.setContentDescription(subHeaderText.getText() + ", Header");

            setupSimSelectionList(simInfoList);

            SetupwizardBottomLayout bottomLayout = findViewById(R.id.layout_bottom_button);
            // Button 0 is skip (or cancel from settings) and button 1 is hidden, so on this path
            // the flow moves forward only by tapping a SIM row.
            bottomLayout.setButtonVisibility(0, View.VISIBLE);
            bottomLayout.setButtonVisibility(1, View.INVISIBLE);
            bottomLayout.setOnClickButtonListener(0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EsimLog.i(TAG, "SKIP:onClick() - From = " + mFrom);
                    SALogUtil.insertSALog("530", 5302L, "Skip");
                    // Only the setup flow reports the skip and opens the completion screen; from
                    // settings, skipping just closes this screen.
                    if ("oobe".equals(mFrom)) {
                        eSIMUtil.sendFinishNetworkSetup(mDeviceID, "skip");
                        eSIMUtil.launchCompleteActivity(MobileNetworkSimSelectActivity.this, mDeviceID);
                    }
                    finish();
                }
            });

            if ("setting".equals(mFrom)) {
                bottomLayout.setButtonText(0, getResources().getString(R.string.bnr_cancel));
            }
            if (Build.VERSION.SDK_INT >= 21) {
                // Lets content draw behind the status bar, which the zero colour makes fully
                // transparent.
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().setStatusBarColor(0);
            }
        } else {
            View MobileNetworkLayout = findViewById(R.id.mobile_network_layout);
            mobileNetworkDesc2 = MobileNetworkLayout.findViewById(R.id.mobile_network_desc2);
            mobileNetworkDesc2.setText(getResources().getText(R.string.sim_change_top_slot1_text));

            View selectNetworkheader = findViewById(R.id.select_networkheader);
            selectNetworkheader.setVisibility(View.INVISIBLE);


            SetupwizardBottomLayout bottomLayout = findViewById(R.id.layout_bottom_button);
            bottomLayout.setButtonVisibility(0, View.VISIBLE);
            bottomLayout.setButtonVisibility(1, View.VISIBLE);
            bottomLayout.setOnClickButtonListener(0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EsimLog.i(TAG, "SKIP:onClick() - From = " + mFrom);
                    SALogUtil.insertSALog("530", 5302L, "Skip");
                    if ("oobe".equals(mFrom)) {
                        eSIMUtil.sendFinishNetworkSetup(mDeviceID, "skip");
                        eSIMUtil.launchCompleteActivity(MobileNetworkSimSelectActivity.this, mDeviceID);
                    }
                    finish();
                }
            });
            bottomLayout.setOnClickButtonListener(1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EsimLog.i(TAG, "NEXT:onClick() - From = " + mFrom);
                    SALogUtil.insertSALog("530", 5301L, "Skip");

                    // With at least one SIM the slot-1 selection dialog is shown; with a null or
                    // empty list a no-SIM dialog is shown instead.
                    if (simInfoList != null && !simInfoList.isEmpty()) {
                        eSIMUtil.createSimSlot1SelectDialog(MobileNetworkSimSelectActivity.this, mDeviceID, mFrom, simInfoList);
                    } else {
                        eSIMUtil.showNoSimSlot1Dialog(MobileNetworkSimSelectActivity.this);
                    }
                }
            });

            if ("setting".equals(mFrom)) {
                bottomLayout.setButtonText(0, getResources().getString(R.string.bnr_cancel));
            }
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().setStatusBarColor(0);
            }
        }

    }

    private void setupSimSelectionList(final ArrayList<SimInfo> simInfoList) {
        Log.d(TAG, "setupSimSelectionList");
        // The list is shown only for two or more SIMs; with zero or one there is nothing to
        // choose, and the else branch leaves the screen.
        if(simInfoList != null && simInfoList.size() > 1){
            ListView listView = findViewById(R.id.sim_list);
            listView.setVisibility(View.VISIBLE);
            // With exactly one eSIM profile on the device, SIMs that the one-number check matches
            // to that profile are dropped from the choices. get(0) assumes the profile list is not
            // empty. This filtering runs after the size check, so the adapter can receive fewer
            // than two entries.
            if(1 == eSIMUtil.getESIMProfileCount(mDeviceID)){
                ArrayList<ProfileInfo> profileInfoList = eSIMUtil.getEsimProfileList(mDeviceID);
                ProfileInfo profileInfo = profileInfoList.get(0);

                String mcc;
                String mnc;
                // Walks backwards so that removing index i does not shift the entries still to be
                // visited; for example, with three SIMs, removing index 1 leaves index 0 where it
                // was.
                for(int i = simInfoList.size() - 1; i >= 0; i--){
                    SimInfo sInfo = simInfoList.get(i);
                    mcc = sInfo.getMcc();
                    mnc = sInfo.getMnc();
                    if(true == eSIMUtil.isOneNumberActivatedMatchWithSim(MobileNetworkSimSelectActivity.this,
                            mDeviceID, profileInfo.getProfileId(), mcc, mnc)){
                        simInfoList.remove(i);
                    }
                }
            }

            SimListViewAdapter simListViewAdapter;
            // The boolean passed to the adapter is false in setup and true otherwise.
            if("oobe".equals(mFrom)){
                simListViewAdapter = new SimListViewAdapter(simInfoList, false);
            } else {
                simListViewAdapter = new SimListViewAdapter(simInfoList, true);
            }
            listView.setAdapter(simListViewAdapter);
            simListViewAdapter.setOnSimClickListener(new SimListViewAdapter.SimClickListener() {
                @Override
                public void onSimClick(SimInfo simInfo) {
                    EsimLog.i(TAG, "setupSimSelectionList:onSimClick():" + simInfo.getSimName());
                    // Stores the chosen SIM id in the esim_activation preference key
                    // esim_selected_sim_slot, then opens the next network screen and closes this
                    // one.
                    HostManagerInterface.getInstance().setPreferenceStringToCe("esim_activation", "esim_selected_sim_slot",
                            simInfo.getSimId());
                    eSIMUtil.launchMobileNetworkActivity(MobileNetworkSimSelectActivity.this, mDeviceID, mFrom, false);
                    finish();
                }
            });
        } else{
            Log.d(TAG, "setupSimSelectionList simInfoList.size() <= 1");
            // In setup, launchCompleteActivity finishes this activity and opens the completion
            // screen, so this activity does not stay underneath.
            if ("oobe".equals(mFrom)) {
                eSIMUtil.sendFinishNetworkSetup(mDeviceID, "skip");
                eSIMUtil.launchCompleteActivity(MobileNetworkSimSelectActivity.this, mDeviceID);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        EsimLog.d(TAG, "onDestory()");
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(mReceiver);

        // Runs on every destroy in setup mode, including after a skip, a SIM choice or a
        // disconnect, because mFrom stays "oobe" for both setup entry values.
        if ("oobe".equals(mFrom)) {
            eSIMUtil.skipESIMActivation(mDeviceID);
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // A device disconnect closes the screen, which in setup mode also triggers the skip
            // handling in onDestroy.
            if ("com.samsung.android.app.watchmanager.widget.SAPDISCONNECT".equals(action)) {
                EsimLog.d(TAG, "onReceive() - Gear Disconnected");
                finish();
            }
        }
    };

    @Override
    public void onBackPressed() {
        EsimLog.d(TAG, "onBackPressed");

        // In setup the back press is swallowed because super is not called, so the user must skip
        // or pick a SIM; elsewhere it just finishes.
        if (!"oobe".equals(mFrom))
            finish();
    }
}

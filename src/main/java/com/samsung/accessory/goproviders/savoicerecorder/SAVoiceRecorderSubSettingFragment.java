/*
 * Shows the auto-transfer sub-settings screen: a master on/off switch and two radio options,
 * backed by two stored settings. The key "voicerecorder_auto_transfer" holds the effective mode,
 * while "voicerecorder_setting_auto_transfer" (through SAVoiceRecorderVRUtils) remembers which
 * radio option was picked, so turning the switch back on can restore it. onCreate sets up the
 * action bar and registers a Bluetooth receiver that closes the screen when Bluetooth is no longer
 * on. onStart looks up the views, logs the current mode and syncs the UI, and onResume attaches
 * the click handlers. Each user change is saved first and then announced with a broadcast.
 */
package com.samsung.accessory.goproviders.savoicerecorder;

import android.app.ActionBar;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.accessory.goproviders.GoProviderApplication;
import com.samsung.accessory.goproviders.R;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

public class SAVoiceRecorderSubSettingFragment extends Fragment {

    private static final String TAG = SAVoiceRecorderSubSettingFragment.class.getSimpleName();
 
    /**
     * These view fields are looked up in onStart and stay null until then, so anything that
     * touches them must run after onStart.
     */
    private RadioButton mOption1, mOption2;
    private TextView onOffTextView;
    private TextView mThemeText;
    private LinearLayout linearMSwitch, mOption1Layout, mOption2Layout;
    private TextView mOption1Text, mOption2Text;

    private RelativeLayout top_menu;
    private ImageView mBackBtn;
    private SAVoiceRecorderCustomSwitch mCustomSwitch;
    /**
     * Besides holding the activity's action bar, a non-null value marks that initViews has already
     * built the custom bar, so that setup runs only once.
     */
    private ActionBar actionbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // The layout is inflated without attaching it; its views are later found through
        // getActivity().findViewById, which only works once the fragment view is in the activity's
        // hierarchy.
        return inflater.inflate(R.layout.voicememo_subsettings, container, false);
    }

    /* BroadcastReceiver 생성 */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only Bluetooth adapter state changes are handled; the action check keeps other
            // intents from closing the screen.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                Log.d(TAG, "Voice Recorder onReceive()::action = " + intent.getAction());
                // isEnabled is true only in the fully on state, so a turning-off state also
                // finishes the activity, and getActivity() must still be attached here.
                if(!SAVoiceRecorderVRUtils.checkBluetoothStatus()) {
                    Log.v(TAG, "Bluetooth is off - finish VoiceRecorder setting");
                    SAVoiceRecorderSubSettingFragment.this.getActivity().finish();
                }
            }
        }
    };
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate SAVoiceRecorderSubSettingFragment");
        // At this point no view has been looked up, so mCustomSwitch is null and
        // manageMasterSwitch does nothing; only the action bar setup takes effect.
        initViews();

        /* BroadcastReceiver 시스템 등록 */
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The system sends the Bluetooth state broadcast, so no sender permission is required.
        getActivity().registerReceiver(mReceiver, filter);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        
        // These lookups must happen before the initViews call below and before onResume, which
        // dereferences the layouts without null checks.
        linearMSwitch = (LinearLayout) getActivity()
                .findViewById(R.id.Linear_MSwitch);
        mCustomSwitch = (SAVoiceRecorderCustomSwitch) getActivity()
                .findViewById(R.id.masterSwitch);
        onOffTextView = (TextView) getActivity().findViewById(
                R.id.TextView_switch);

        mOption1Layout = (LinearLayout) getActivity().findViewById(
                R.id.Linear_radio_btn1);
        mOption2Layout = (LinearLayout) getActivity().findViewById(
                R.id.Linear_radio_btn2);
        mOption1Text = (TextView) getActivity().findViewById(
                R.id.radio_btn1_text);
        mOption2Text = (TextView) getActivity().findViewById(
                R.id.radio_btn2_text);
        mOption1 = (RadioButton) getActivity().findViewById(R.id.radio_btn1);
        mOption2 = (RadioButton) getActivity().findViewById(R.id.radio_btn2);

        // 0: always, 1: only when charging, 2: off
        int transfer_state = SAVoiceRecorderSettings.getSettings("voicerecorder_auto_transfer", SAVoiceRecorderSettings.AUTO_TRANSFER_ALWAYS);
        
        // Each branch writes status logs with fixed codes for the current mode; the off case
        // writes only the VR04 entry.
        if (transfer_state == SAVoiceRecorderSettings.AUTO_TRANSFER_OFF) {
            SAVoiceRecorderLogger.insertStatusLog(GoProviderApplication.getAppContext(), "VR04", null ,
                    "0");
        } else if (transfer_state == SAVoiceRecorderSettings.AUTO_TRANSFER_ALWAYS) {
            SAVoiceRecorderLogger.insertStatusLog(GoProviderApplication.getAppContext(), "VR06", "Always");
            SAVoiceRecorderLogger.insertStatusLog(GoProviderApplication.getAppContext(), "VR04", null ,
                    "1000");
        } else {
        	SAVoiceRecorderLogger.insertStatusLog(GoProviderApplication.getAppContext(), "VR04", null ,
                    "1000");
            SAVoiceRecorderLogger.insertStatusLog(GoProviderApplication.getAppContext(), "VR06", "Only when charging");
        }
        
        // Second call: the action bar is already set up so that part is skipped, and now that
        // mCustomSwitch exists the switch and radios are synced to the stored mode.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // Handlers are set on every resume, replacing the previous ones rather than stacking them.
        linearMSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The toggle is saved before the broadcast is sent, so the stored mode is already
                // the new one when the broadcast goes out.
                manageMasterSwitch(true);
                sendSelectedMessage();
            }
        });

        mOption1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // Both buttons are set explicitly so exactly one shows as checked.
                mOption1.setChecked(true);
                mOption2.setChecked(false);
                // Index 0 is saved as the remembered choice and the effective mode becomes
                // always-transfer; both keys must agree for the switch-on path to restore it.
                SAVoiceRecorderVRUtils.setRadioSettingOn(0);
                SAVoiceRecorderSettings.setSettings("voicerecorder_auto_transfer", SAVoiceRecorderSettings.AUTO_TRANSFER_ALWAYS);

                sendSelectedMessage();
                SAVoiceRecorderLogger.insertFeatureLog(GoProviderApplication.getAppContext(), "VR02", "B to A");
                SAVoiceRecorderLogger.insertSALog("207", "2079");
            }
        });

        mOption2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mOption1.setChecked(false);
                mOption2.setChecked(true);
                // Index 1 is saved as the remembered choice together with the only-when-charging
                // mode.
                SAVoiceRecorderVRUtils.setRadioSettingOn(1);
                SAVoiceRecorderSettings.setSettings("voicerecorder_auto_transfer", SAVoiceRecorderSettings.AUTO_TRANSFER_ONLY_CHARGING);

                sendSelectedMessage();
                SAVoiceRecorderLogger.insertFeatureLog(GoProviderApplication.getAppContext(), "VR02", "A to B");
                SAVoiceRecorderLogger.insertSALog("207", "2080");
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        // mReceiver is assigned at construction, so this unregisters the receiver that onCreate
        // registered on the same activity.
        if(mReceiver!= null) {
            /* BroadcastReceiver 시스템 해제 */
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
    }

    /**
     * Builds the custom action bar once, then syncs the switch and radios from settings through
     * manageMasterSwitch(false).
     */
    private void initViews() {

        if (actionbar == null) {
        	actionbar = getActivity().getActionBar();
        
            top_menu = (RelativeLayout) View.inflate(getActivity(),
                    R.layout.actionbar_back_icon_title, null);
            mBackBtn = (ImageView) top_menu.findViewById(R.id.actionbar_back_icon);
            // The layout direction is kept as a float; LAYOUT_DIRECTION_RTL is 1, so for
            // right-to-left layouts the scale below becomes -1.0 and flips the icon horizontally.
            float layoutDirection = getActivity().getResources().getConfiguration().getLayoutDirection();
            // Mirror the back icon for right-to-left layouts
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
               mBackBtn.setScaleX(-1.0F * layoutDirection);
            }
            mThemeText = (TextView) top_menu.findViewById(R.id.actionbar_back_title);
            mThemeText.setText(getString(R.string.sap_auto_transfer));
        
            
            actionbar.setCustomView(top_menu);
            actionbar.setDisplayShowHomeEnabled(false);
            actionbar.setDisplayShowTitleEnabled(false);
            actionbar.setDisplayShowCustomEnabled(true);
    
            // The back control logs a fixed code and closes the activity.
            top_menu.findViewById(R.id.actionbar_back_press).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SAVoiceRecorderLogger.insertSALog("207", "1000");
                    getActivity().finish();
                }
            });
        }

        manageMasterSwitch(false);
    }

    /**
     * With isClick false it only mirrors the stored mode onto the UI; with isClick true it flips
     * the switch from its current widget state and saves the result. It does nothing until onStart
     * has found the switch.
     */
    private void manageMasterSwitch(boolean isClick) {

        if (mCustomSwitch != null) {

            Log.d(TAG, "MasterSwitch is clicked from Settings Menu" + isClick);

            int transfer_state = SAVoiceRecorderSettings.getSettings("voicerecorder_auto_transfer", SAVoiceRecorderSettings.AUTO_TRANSFER_ALWAYS);

            Log.d(TAG, " transfer_state : " + transfer_state);
            
            // This sync path writes no settings, apart from the SA logs below.
            if (isClick == false) {

                if (transfer_state == SAVoiceRecorderSettings.AUTO_TRANSFER_OFF) {
                    mCustomSwitch.setChecked(false);
                    onOffTextView.setText(R.string.sap_signature_off);
                    
                    /* mSwitch OFF 시 SA LOG */
                    SAVoiceRecorderLogger.insertSALog("207", "2078", "On->Off");


                    // While off, the radios still show the remembered choice (0 picks option 1,
                    // any other value option 2), but they are greyed out and disabled.
                    if (SAVoiceRecorderVRUtils.getRadioSettings() == 0) {
                        mOption1.setChecked(true);
                    } else {
                        mOption2.setChecked(true);
                    }
                    mOption1Layout.setEnabled(false);
                    mOption2Layout.setEnabled(false);
                    mOption1Text
                            .setTextColor(getResources()
                                    .getColor(
                                            R.color.list_item_main_text_color_dim));
                    mOption2Text
                            .setTextColor(getResources()
                                    .getColor(
                                            R.color.list_item_main_text_color_dim));
                    mOption1.setEnabled(false);
                    mOption2.setEnabled(false);

                } else {
                    mCustomSwitch.setChecked(true);
                    onOffTextView.setText(R.string.sap_signature_on);
                    
                    /* mSwitch ON 시 SA LOG */
                    SAVoiceRecorderLogger.insertSALog("207", "2078", "Off->On");

                    // Only the checked radio is set in this branch; the enabled state and text
                    // colour are left as they already are.
                    if (transfer_state == SAVoiceRecorderSettings.AUTO_TRANSFER_ALWAYS) {
                        mOption1.setChecked(true);
                    } else if (transfer_state == SAVoiceRecorderSettings.AUTO_TRANSFER_ONLY_CHARGING) {
                        mOption2.setChecked(true);
                    }

                }
            } else {
                // This code will execute when the master switch is clicked
                if (mCustomSwitch.isChecked()) {
                    mCustomSwitch.setChecked(false);
                    onOffTextView.setText(R.string.sap_signature_off);
                    SAVoiceRecorderLogger.insertFeatureLog(GoProviderApplication.getAppContext(), "VR03", "On to Off");

                    mOption1Layout.setEnabled(false);
                    mOption2Layout.setEnabled(false);
                    mOption1Text.setTextColor(getResources()  
                            .getColor(R.color.list_item_main_text_color_dim));
                    mOption2Text
                            .setTextColor( getResources()
                                    .getColor(R.color.list_item_main_text_color_dim));
                    mOption1.setEnabled(false);
                    mOption2.setEnabled(false);

                    // Only the effective mode becomes off; the remembered radio index is left as
                    // it is, so the choice survives.
                    SAVoiceRecorderSettings.setSettings("voicerecorder_auto_transfer", SAVoiceRecorderSettings.AUTO_TRANSFER_OFF);

                } else {
                    onOffTextView.setText(R.string.sap_signature_on);
                    mCustomSwitch.setChecked(true);
                    SAVoiceRecorderLogger.insertFeatureLog(GoProviderApplication.getAppContext(), "VR03", "Off to On");
                    
                    mOption1Layout.setEnabled(true);
                    mOption2Layout.setEnabled(true);
                    mOption1Text
                            .setTextColor(getResources()
                                    .getColor(
                                            R.color.list_item_main_text_color));
                    mOption2Text
                            .setTextColor(getResources()
                                    .getColor(
                                            R.color.list_item_main_text_color));
                    mOption1.setEnabled(true);
                    mOption2.setEnabled(true);

                    // Restores the remembered choice and writes the matching mode: a stored index
                    // of 1 checks option 2 and saves only-when-charging, while 0 checks option 1
                    // and saves always-transfer.
                    if (SAVoiceRecorderVRUtils.getRadioSettings() == 0) {
                        mOption1.setChecked(true);
                        SAVoiceRecorderSettings.setSettings("voicerecorder_auto_transfer", SAVoiceRecorderSettings.AUTO_TRANSFER_ALWAYS);

                    } else {

                        mOption2.setChecked(true);
                        SAVoiceRecorderSettings.setSettings("voicerecorder_auto_transfer", SAVoiceRecorderSettings.AUTO_TRANSFER_ONLY_CHARGING);
                    }
                }
            }
        }
    }

    /**
     * The broadcast carries no extras; the chosen value is only available from the settings
     * written before each call.
     */
    public void sendSelectedMessage() {
        Intent intent = new Intent(
                "intent.action.voice.memo.auto.transfer");
        BroadcastHelper.sendBroadcast(getActivity(), intent);
    }

}

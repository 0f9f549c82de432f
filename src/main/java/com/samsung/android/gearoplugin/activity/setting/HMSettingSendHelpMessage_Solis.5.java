package com.samsung.android.gearoplugin.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.commonui.CustomDialog;
import com.samsung.android.gearoplugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;

public class HMSettingSendHelpMessage_Solis extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    private static String TAG = HMSettingSendHelpMessage_Solis.class.getSimpleName();
    private String deviceId = null;

    private CustomDialog mEmergencyContactDialog = null;
    private boolean mSwitchOnFlag = false;

    /**
     * These lists are static, so every instance of this fragment shares them. Entries are paired
     * by index.
     */
    public static ArrayList<String> sContactName = new ArrayList<String>();
    public static ArrayList<String> sContactNumber = new ArrayList<String>();

    private static String selected_safety_mode = "";
    private static Boolean mGetVoiceRecording = false;
    private TextView mSwitchText;

    /**
     * Passed to the list dialog as its initial selection index.
     */
    private int mEmergencyContactDialogListNotSelect = 0;
    private Activity mContext = null;
    private HostManagerInterface mHostManagerInterface = null;
    private SettingsSetup mSettingsSetup = null;
    private Switch mSettingSwitch = null;
    /**
     * Holds the last value read for "PrefSafetyAgreementsDoNotAgain". 0 means not yet agreed.
     */
    private int SafetyAgree = 0;
    private SettingDoubleTextWithSwitchItem mLocationLayout = null;
    private SettingDoubleTextWithSwitchItem mDelayTimerLayout = null;
    private SettingDoubleTextWithSwitchItem mSilentCallLayout = null;

    public void sendSafetyOnOff(Boolean onOff,
            Boolean voiceRecording) {
        Log.i(TAG, "sendSafetyOnOff()");
        // setSOSdata logs this same G010 event before it calls here.
        if (onOff) {
            LoggerUtil.insertLog(mContext, "G010",
                    null, "1000");
        } else {
            LoggerUtil.insertLog(mContext, "G010",
                    null,
                    "0");
        }
        Log.d(TAG, "sendSafetyOnOff_Boolean in : " + onOff);

        // The watch expects "0" when voice recording is enabled
        String sendRecordValue = "1";
        if (voiceRecording == true) {
            sendRecordValue = "0";
        }

        try {
            // This local shadows the deviceId field, which is left untouched.
            String deviceId = HostManagerUtils
                    .getCurrentDeviceID(mContext);

            if (onOff) {

                // The host interface and the settings mirror are fetched lazily, and only on the
                // turn-on path.
                if (mSettingsSetup == null) {
                    mHostManagerInterface = HostManagerInterface
                            .getInstance();
                    deviceId = HostManagerUtils
                            .getCurrentDeviceID(mContext);
                    mSettingsSetup = mHostManagerInterface
                            .getSettingsSetup(deviceId);
                }
                // getSettingsSetup may return null. The local mirror is updated only when present,
                // but the "safety" setting is written to the host either way.
                if (mSettingsSetup != null) {
                    mSettingsSetup.setSafety(true);
                }
                mHostManagerInterface
                        .setSettingsSetup(deviceId,
                                "safety",
                                "true");

                Log.d(TAG, "sendRecordValue : " + sendRecordValue);

                // Both branches send the same 5010 payload. Only the "safety" value differs.
                // Example: voiceRecording true sends "0", false sends "1".
                mHostManagerInterface.sendJSONDataFromApp(deviceId,
                        5010,
                        sendRecordValue);
            } else {
                if (mSettingsSetup != null) {
                    mSettingsSetup.setSafety(false);
                }
                mHostManagerInterface
                        .setSettingsSetup(deviceId,
                                "safety",
                                "false");
                Log.d(TAG, "sendRecordValue : " + sendRecordValue);

                mHostManagerInterface.sendJSONDataFromApp(deviceId,
                        5010,
                        sendRecordValue);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void notSupportSendSoundRecording() {
        mGetVoiceRecording = false;
        HostManagerUtils.putDBInt(mContext,
                "send_vocrec", 0);
    }

    private void checkSupportVoiceRecording() {
        String salesCode = "";
        // Voice recording is reset before the region check, so after this method
        // mGetVoiceRecording is false and "send_vocrec" is 0. The check can only repeat that
        // reset.
        notSupportSendSoundRecording();
        String deviceId = HostManagerUtils.getCurrentDeviceID(
                mContext);

        salesCode = HostManagerInterface.getInstance().getPreferenceWithFilename(deviceId, "bnr_deviceinfo", "SALES_CODE");
        Log.d(TAG, "Sales code = " + salesCode);
        if (isJapanRegionGearSVoiceSamsung(salesCode)) {
            notSupportSendSoundRecording();
        }
    }

    /**
     * Keeps the label, style and menu visibility in step with the switch after it changes.
     */
    public void onChangeSendHelpSwitch() {
        Log.d(TAG, "onChangeSendHelpSwitch:isChecked=" + mSettingSwitch.isChecked());
        if (mSettingSwitch.isChecked()) {
            Log.d(TAG, "senhelpmessage switch off -> on");
            mSwitchText.setText(R.string.on_text);
            setStyle(true);
        } else {
            Log.d(TAG, "senhelpmessage switch on -> off");
            mSwitchText.setText(R.string.off_text);
            setStyle(false);
        }
        setVisibilityMenu(mSettingSwitch.isChecked());
    }

    /**
     * This toggles the main switch. Turning off needs no checks. Turning on reads the selected
     * mode, with "samsung" as the default, and then branches on the contact count and agreement.
     */
    public void onClickSendHelp() {
        Log.d(TAG, "onClickSendHelp:isChecked=" + mSettingSwitch.isChecked());
        if (mSettingSwitch.isChecked()) {
            mSettingSwitch.setChecked(false);
            setVisibilityMenu(false);
            setStyle(false);
            Log.d(TAG, " onClickSendHelp setVisibilityMenu(false) ");
        } else {
            setStyle(true);
            Log.d(TAG, " onClickSendHelp ELSE-part ");
            selected_safety_mode = HostManagerUtils.getDBString(mContext,
                    "pref_emergency_user_select", "samsung");
            if (selected_safety_mode != null) {
                if (queryEmergencyContactSize(mContext) == 0 && mSettingSwitch.isChecked() && selected_safety_mode.equalsIgnoreCase("samsung")) {
                    mSettingSwitch.setChecked(true);
                    onClickSendhelpMessageWhenContactEmpty();
                    setVisibilityMenu(false);
                    Log.d(TAG, "  onClickSendHelp selected_safety_mode = " + selected_safety_mode);
                    return;
                }
            }
            // With no contacts the switch is checked but the menu stays hidden. The empty-contact
            // prompt appears only once agreement is stored (non-zero).
            if (queryEmergencyContactSize(mContext) == 0) {
                Log.d(TAG, " onClickSendHelp queryEmergencyContactSize == 0 ");
                SafetyAgree = HostManagerUtils.getDBInt(mContext, "PrefSafetyAgreementsDoNotAgain", 0);
                mSettingSwitch.setChecked(true);
                setVisibilityMenu(false);
                if (SafetyAgree != 0) {
                    onClickSendhelpMessageWhenContactEmpty();
                }
            } else {
                SafetyAgree = HostManagerUtils.getDBInt(mContext, "PrefSafetyAgreementsDoNotAgain", 0);
                Log.d(TAG, "  onClickSendHelp SafetyAgree = " + SafetyAgree);
                // The menu is shown and the usage counted only when agreement is exactly 1 and the
                // shared name list is non-empty. The switch is checked in every case.
                if (SafetyAgree == 1 && sContactName.size() > 0) {
                    AppRatingSettings.addCount(mContext, 2, true);
                    LoggerUtil.insertLog(mContext,
                            "G010", null,
                            "1000");
                    setVisibilityMenu(true);
                }
                mSettingSwitch.setChecked(true);
            }
        }
    }

    public void onClickLocationLayout() {
        Log.d(TAG, "onClickLocationLayout:isChecked=" + mLocationLayout.isChecked());
        if (mLocationLayout.isChecked()) {
            mLocationLayout.setChecked(false);

        } else {
            mLocationLayout.setChecked(true);
        }

        // The new state is written as "1" or "0" after the toggle, then the full SOS state is
        // re-sent.
        if (mLocationLayout.isChecked()) {

            HostManagerInterface.getInstance().setPreferenceWithFilename(
                    HostManagerUtils
                            .getCurrentDeviceID(mContext),
                    "bnr_hm_shared_preference",
                    "send_help_location_pref", "1");
        } else {

            HostManagerInterface.getInstance().setPreferenceWithFilename(
                    HostManagerUtils
                            .getCurrentDeviceID(mContext),
                    "bnr_hm_shared_preference",
                    "send_help_location_pref", "0");
        }
        setSOSdata(mSettingSwitch.isChecked());
    }

    public void onClickDelayTimerLayout() {
        Log.d(TAG, "onClickLocationLayout:isChecked=" + mDelayTimerLayout.isChecked());
        if (mDelayTimerLayout.isChecked()) {
            mDelayTimerLayout.setChecked(false);
            HostManagerInterface.getInstance().setPreferenceWithFilename(
                    HostManagerUtils
                            .getCurrentDeviceID(mContext),
                    "bnr_hm_shared_preference",
                    "send_help_delay_timer_pref", "0");

            SALogUtil.insertSALog("300", 3002L, "Count down before sending", "0");
            SALogUtil.registerPrefValueSALog(mContext, "3006", 0L);
        } else {
            mDelayTimerLayout.setChecked(true);
            HostManagerInterface.getInstance().setPreferenceWithFilename(
                    HostManagerUtils
                            .getCurrentDeviceID(mContext),
                    "bnr_hm_shared_preference",
                    "send_help_delay_timer_pref", "1");

            SALogUtil.insertSALog("300", 3002L, "Count down before sending", "1");
            SALogUtil.registerPrefValueSALog(mContext, "3006", 1L);
        }
        // The local DB mirrors the preference just written, with 1 for checked and 0 for
        // unchecked.
        if (mDelayTimerLayout.isChecked()) {
            HostManagerUtils.putDBInt(mContext, "send_help_delay_timer_pref", 1);
        } else {
            HostManagerUtils.putDBInt(mContext, "send_help_delay_timer_pref", 0);
        }
        setSOSdata(mSettingSwitch.isChecked());
    }

    public void onClickSilentCallLayout() {
        Log.d(TAG, "onClickSilentCallLayout:isChecked=" + mSilentCallLayout.isChecked());
        // Turning off stores "none" in both the device preference and the local DB, then re-sends.
        // Turning on defers all writes until a contact is picked.
        if (mSilentCallLayout.isChecked()) {
            SALogUtil.insertSALog("300", 3001L, "Make SOS calls", "0");
            mSilentCallLayout.setChecked(false);
            mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
            HostManagerInterface.getInstance().setPreferenceWithFilename(
                    HostManagerUtils
                            .getCurrentDeviceID(mContext),
                    "bnr_hm_shared_preference",
                    "send_help_silent_call_pref", "none");
            HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference",
                    "send_help_silent_call_pref", "none");
            setSOSdata(mSettingSwitch.isChecked());
        } else {
            SALogUtil.insertSALog("300", 3001L, "Make SOS calls", "1");
            // The row shows checked while the dialog is open. The cancel handler reverts it.
            mSilentCallLayout.setChecked(true);
            mEmergencyContactDialog = new CustomDialog(getActivity(),
                    7);
            mEmergencyContactDialog.setCanceledOnTouchOutside(false);
            mEmergencyContactDialog.setTitleText(R.string.sos_silent_call);
            mEmergencyContactDialog.setCancelHandler(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Dismiss is skipped once the activity is finishing. The field is cleared
                    // either way.
                    if (mEmergencyContactDialog != null
                            && mEmergencyContactDialog.isShowing()
                            && getActivity().isFinishing() == false) {
                        mEmergencyContactDialog.dismiss();
                    }
                    mEmergencyContactDialog = null;
                    mSilentCallLayout.setChecked(false);
                    mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
                }
            });
            mEmergencyContactDialog.setSingleSelectHandler(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (mEmergencyContactDialog != null
                            && mEmergencyContactDialog.isShowing()
                            && getActivity().isFinishing() == false) {
                        mEmergencyContactDialog.dismiss();
                    }
                    // msg.what is the chosen row and indexes both static lists. Name i and number
                    // i must describe the same contact, and the index is used only while it is
                    // below the queried contact count.
                    if (queryEmergencyContactSize(mContext) > msg.what) {
                        sContactNumber.get(msg.what);
                        // Each value is written twice under the same key: once to the device
                        // preference file and once to the local DB. The number and name come
                        // first, then the "silent" mode.
                        HostManagerInterface.getInstance()
                                .setPreferenceWithFilename(
                                        HostManagerUtils
                                                .getCurrentDeviceID(mContext),
                                        "bnr_hm_shared_preference",
                                        "send_help_emergency_contact_number_pref",
                                        sContactNumber.get(msg.what));
                        HostManagerUtils.putDBString(mContext,
                                "bnr_hm_shared_preference",
                                "send_help_emergency_contact_number_pref",
                                sContactNumber.get(msg.what));
                        HostManagerInterface.getInstance()
                                .setPreferenceWithFilename(
                                        HostManagerUtils
                                                .getCurrentDeviceID(mContext),
                                        "bnr_hm_shared_preference",
                                        "send_help_emergency_contact_name_pref",
                                        sContactName.get(msg.what));
                        HostManagerUtils.putDBString(mContext,
                                "bnr_hm_shared_preference",
                                "send_help_emergency_contact_name_pref",
                                sContactName.get(msg.what));
                        HostManagerInterface.getInstance()
                                .setPreferenceWithFilename(
                                        HostManagerUtils
                                                .getCurrentDeviceID(mContext),
                                        "bnr_hm_shared_preference",
                                        "send_help_silent_call_pref",
                                        "silent");
                        HostManagerUtils.putDBString(mContext,
                                "bnr_hm_shared_preference",
                                "send_help_silent_call_pref",
                                "silent");
                        mSilentCallLayout.setSubText(sContactName.get(msg.what));
                        mSilentCallLayout.setChecked(true);
                        mEmergencyContactDialog = null;
                        // Every toggle on this screen ends by re-sending the whole SOS state for
                        // the current main switch value.
                        setSOSdata(mSettingSwitch.isChecked());
                    } else {
                        // On an out-of-range index the contacts are queried again and the dialog
                        // closes without saving. mEmergencyContactDialog is not cleared on this
                        // path.
                        queryEmergencyContactInfo(mContext);
                        mEmergencyContactDialog.dismiss();
                    }
                }
            });
            mEmergencyContactDialog.show();
            // The list is filled after show(), from the shared static lists.
            mEmergencyContactDialog.setListAdapter_left(sContactName,
                    sContactNumber,
                    mEmergencyContactDialogListNotSelect);
        }
    }

    /**
     * Only status 127 gets a message and an OK action. Any other status leaves the message null
     * and OK unset.
     */
    private void showAlertDialog(int status) {
        Log.d(TAG, "showAlertDialog() status:" + status);
        final CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 3);
        commonDialog.createDialog();
        commonDialog.setTitle("Permission");
        commonDialog.setCancelable(false);
        String message = null;
        switch (status) {
            case 127:
                message = "Need external storage permission for fake_server functionality";
                break;

            default:
                break;
        }
        commonDialog.setMessage(message);
        switch (status) {
            case 127:
                commonDialog.setOkBtnListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        commonDialog.dismiss();
                        // Request code 127 must match the case handled in
                        // onRequestPermissionsResult.
                        requestPermissions(new String[] {
                                android.Manifest.permission.WRITE_CONTACTS
                        }, 127);
                    }
                });
                break;
            default:
                break;
        }
        commonDialog.setCancelBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
                if (mContext != null) {
                    Log.d(TAG, "Clicked cancel on exception dialog");
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 127:
                // An empty result array, as after an interrupted request, is treated as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult() STATUS_REQUEST_PERMISSION_WRITE_CONTACTS: granded");
                    Navigator.startSecondLvlFragment(mContext, HMSettingSafetyNSContact.class);
                } else {
                    Toast.makeText(mContext, "Permission denied", Toast.LENGTH_LONG).show();
                    Log.d(TAG, "onRequestPermissionsResult() STATUS_REQUEST_PERMISSION_WRITE_CONTACTS: denied");
                }
                break;

        }
    }

    public void onClickEmergencyContact(View v) {
        Log.d(TAG, "onClickEmergencyContact");
        // With WRITE_CONTACTS already held, the contact screen opens directly. Otherwise the
        // rationale dialog or a direct request follows, and both use code 127.
        if (mContext.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            Navigator.startSecondLvlFragment(mContext, HMSettingSafetyNSContact.class);
        } else {
            Log.d(TAG, "android.Manifest.permission.WRITE_CONTACTS not granted.Lets request");
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_CONTACTS)) {
                showAlertDialog(127);
            } else {
                requestPermissions(new String[] {
                        android.Manifest.permission.WRITE_CONTACTS
                }, 127);
            }
        }
    }

    public void setSOSdata(boolean isChecked) {
        // getActivity() returns null when the fragment is detached, so mContext can still be null
        // after this.
        if (mContext == null) {
            Log.d(TAG, "mContext == null");
            mContext = getActivity();
        }

        if (isChecked) {
            LoggerUtil.insertLog(mContext,
                    "G010", null,
                    "1000");
        } else {
            LoggerUtil.insertLog(mContext,
                    "G010", null,
                    "0");
        }

        if (isChecked) {
            // This reads the same agreement key that onClickSendHelp reads through
            // HostManagerUtils.
            SafetyAgree = com.samsung.android.hostmanager.provider.Settings.System.getInt(mContext,
                    "PrefSafetyAgreementsDoNotAgain", 0);
            // A stored value of 0 means the user has not agreed yet. The switch is forced off and
            // the agreement screen opens, so nothing reaches the watch on this pass. mSwitchOnFlag
            // records that turning on was attempted.
            if (SafetyAgree == 0) {
                mSwitchOnFlag = true;
                Log.d(TAG, "User not agreed yet. Agreement Disclaimer Dialog is will show");
                mSettingSwitch.setChecked(false);

                // Open the agreement screen before the feature can be enabled
                Navigator.startSecondLvlFragment(mContext, HMSettingSafetyArgeement.class, new Navigator.IntentHandler() {
                    @Override
                    public void addDataToIntent(Intent intent) {
                        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
                        // agreement screen in the task, so repeated attempts do not stack copies.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                });


            } else {
                Log.d(TAG, "User already agreed lasttime. So agreement Dialog is will be not shown");
                selected_safety_mode = HostManagerUtils.getDBString(mContext,
                        "pref_emergency_user_select", "samsung");
                // With agreement given there are three outcomes. In "samsung" mode with no
                // contacts and the switch on, the empty-contact prompt runs. With at least one
                // contact, the watch is told to turn on. Otherwise, in another mode with no
                // contacts, nothing is sent.
                if (selected_safety_mode != null && queryEmergencyContactSize(mContext) == 0
                        && mSettingSwitch.isChecked() && selected_safety_mode.equalsIgnoreCase("samsung")) {
                    mSwitchOnFlag = true;
                    Log.d(TAG, "User already agreed lasttime. but Primary contact is empty");
                    onClickSendhelpMessageWhenContactEmpty();
                } else if (queryEmergencyContactSize(mContext) != 0) {
                    Log.d(TAG, "User already agreed lasttime. Primary contact is exist. send to current Safety value to Gear");
                    HostManagerInterface.getInstance().updatePreference(
                            HostManagerUtils
                                    .getCurrentDeviceID(mContext),
                            "send_help_pref", String.valueOf(1));
                    HostManagerUtils.putDBInt(mContext,
                            "safety_enable", 1);
                    HostManagerUtils.putDBInt(mContext,
                            "user_agree_to_use_location_service", 1);
                    HostManagerUtils.putDBInt(mContext,
                            "send_b_emergency_message", 1);
                    Log.d(TAG, "Call sendSafetyOnOff in setSOSdata 1");
                    sendSafetyOnOff(true, mGetVoiceRecording);
                }
            }
            // The switch is read again rather than isChecked, because the agreement step above may
            // have unchecked it; the label, style and the two flags follow that final state.
            if (mSettingSwitch.isChecked()) {
                mSwitchText.setText(R.string.on_text);
                setStyle(true);
            } else {
                mSwitchText.setText(R.string.off_text);
                setStyle(false);
            }
            if (mSettingSwitch.isChecked()) {
                HostManagerUtils.putDBInt(mContext,
                        "user_agree_to_use_location_service", 1);
                HostManagerUtils.putDBInt(mContext,
                        "send_b_emergency_message", 1);
            } else {
                HostManagerUtils.putDBInt(mContext,
                        "user_agree_to_use_location_service", 0);
                HostManagerUtils.putDBInt(mContext,
                        "send_b_emergency_message", 0);
            }
        } else {
            // On turn-off, send_help_pref and safety_enable go to 0 before any switch-dependent
            // writes.
            mHostManagerInterface.updatePreference(
                    HostManagerUtils
                            .getCurrentDeviceID(mContext),
                    "send_help_pref", String.valueOf(0));

            HostManagerUtils.putDBInt(mContext,
                    "safety_enable", 0);

            if (mSettingSwitch.isChecked()) {
                mSwitchText.setText(R.string.on_text);
                setStyle(true);
            } else {
                mSwitchText.setText(R.string.off_text);
                setStyle(false);
            }
            if (mSettingSwitch.isChecked()) {
                HostManagerUtils.putDBInt(mContext,
                        "user_agree_to_use_location_service", 1);
                HostManagerUtils.putDBInt(mContext,
                        "send_b_emergency_message", 1);
            } else {
                HostManagerUtils.putDBInt(mContext,
                        "user_agree_to_use_location_service", 0);
                HostManagerUtils.putDBInt(mContext,
                        "send_b_emergency_message", 0);
            }

            // Both keys end at 0 whatever the switch shows, so the switch-based writes just above
            // never last on this path.
            HostManagerUtils.putDBInt(mContext,
                    "user_agree_to_use_location_service", 0);
            HostManagerUtils.putDBInt(mContext,
                    "send_b_emergency_message", 0);
            Log.d(TAG, "Call sendSafetyOnOff in setSOSdata 2");
            // The current voice-recording value is sent even when turning off.
            sendSafetyOnOff(false, mGetVoiceRecording);
        }
    }
}

package com.samsung.android.gearoplugin.activity.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextWithRadioItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingSingleTextWithRadioItem;
import com.samsung.android.gearoplugin.cards.CustomViewPagerSafety;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.commonui.CustomDialog;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;

/**
 * Settings screen for the send-help message. It listens to its own switch and forwards each change
 * to setSOSdata.
 */
public class HMSettingSendHelpMessage_Solis extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    private static String TAG = HMSettingSendHelpMessage_Solis.class.getSimpleName();
    private int mPrevPosition = 0;
    private Activity mContext = null;
    private HostManagerInterface mHostManagerInterface = null;
    private SettingsSetup mSettingsSetup = null;
    private CustomViewPagerSafety mPager = null;
    private PagerAdapter mPagerAdapter = null;
    private Switch mSettingSwitch = null;
    private String mS1status = null;
    private String mSafetyAgree = null;
    private SettingDoubleTextItem mSosContact;
    private String mSOSNameArray = null;
    /**
     * Static, so the contact names outlive this fragment instance. onResume reads them for the
     * subtext and the recipient count.
     */
    public static ArrayList<String> sContactName = new ArrayList<String>();
    private LinearLayout mPageMark = null;
    private TextView mSwitchText = null;
    private String safety_silent_call = null;
    private SettingSingleTextWithRadioItem mSilentCall_None = null;
    private SettingDoubleTextWithRadioItem mSilentCall_On = null;
    private SettingDoubleTextWithSwitchItem mDelayTimerLayout = null;
    private SettingDoubleTextWithSwitchItem mSilentCallLayout = null;
    private String deviceId = null;
    private CustomDialog mEmergencyContactDialog = null;
    private String device_type;
    private CommonDialog mContactDialog;
    private boolean mSwitchOnFlag = false;

    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();
        Intent mMainParentIntent = getActivity().getIntent();
        Bundle intentBundle = mMainParentIntent.getExtras();
        Log.d(TAG, "getActivity().getIntent() : " + mMainParentIntent);
        Log.d(TAG, "switchOnFlag : " + mSwitchOnFlag);

        // Defaults to an empty string when the extra is absent.
        mS1status = intentBundle.getString("S1status", "");
        Log.d(TAG, "mS1Available " + mS1status);
        Log.d(TAG, "mSafetyAgree " + mSafetyAgree);

        mHostManagerInterface = HostManagerInterface.getInstance();
        deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        // A NullPointerException from the host calls is only printed, so onStart continues.
        // mSettingsSetup may stay null.
        if (mHostManagerInterface != null) {
            try {
                mSettingsSetup = mHostManagerInterface.getSettingsSetup(deviceId);
                mHostManagerInterface.getSOSInfo(deviceId, "adt");
                mHostManagerInterface.setADTCheckListenerListener(mSafetyHandler);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        device_type = com.samsung.android.hostmanager.provider.Settings.System.getString(mContext,
                                                      "last_connnected_device_type",
                                                      "");

        String bnr_SOS_enable = HostManagerInterface.getInstance().getPreferenceWithFilename(
                                                          HostManagerUtils.getCurrentDeviceID(mContext),
                                                          "bnr_hm_shared_preference",
                                                          "send_help_pref");
        // When the backed-up "send_help_pref" is "1", the do-not-show-again flag is set in both
        // the host preferences and the local DB.
        if (bnr_SOS_enable != null && bnr_SOS_enable.equalsIgnoreCase("1")) {
            mHostManagerInterface.setPreferenceBooleanWithFilename(
                    HostManagerUtils.getCurrentDeviceID(mContext), "PrefSettings",
                                     "PrefSafetyAgreementsDoNotAgain", true);
            HostManagerUtils.putDBInt(mContext, "PrefSafetyAgreementsDoNotAgain", 1);
        }
        queryEmergencyContactInfo(mContext);
        initializeView();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
        try {
            // Dot setup only runs once at least four dots exist. All dots are hidden, then one dot
            // per adapter page is shown again, so there must be at least as many dots as pages.
            // For example, 5 dots and 3 pages leave dots 0 to 2 visible.
            if (mPageMark.getChildCount() >= 4) {
                String phoneLng = mContext.getResources().getConfiguration().locale.getLanguage();
                int noOfPages = mPagerAdapter.getCount();
                int noOfDots = mPageMark.getChildCount();
                for (int i = 0; i < noOfDots; i++) {
                    mPageMark.getChildAt(i).setVisibility(View.GONE);
                }
                for (int i = 0; i < noOfPages; i++) {
                    mPageMark.getChildAt(i).setVisibility(View.VISIBLE);
                }

                // Hebrew, Arabic and Urdu are laid out right to left, so the last visible dot is
                // lit instead of the first.
                if (phoneLng.equalsIgnoreCase("iw") || phoneLng.equalsIgnoreCase("ar")
                        || phoneLng.equalsIgnoreCase("ur")) {
                    // for RTL case, select last element
                    mPrevPosition = mPageMark.getChildCount() - 1;

                    for (int i = 0; i < noOfPages; i++) {
                        if (i == noOfPages - 1) {
                            mPageMark.getChildAt(i).setBackgroundResource(
                                    R.drawable.gm_page_indicator_on);
                        } else {
                            mPageMark.getChildAt(i).setBackgroundResource(
                                    R.drawable.gm_page_indicator_off);
                        }
                    }
                } else {
                    mPrevPosition = 0;
                    for (int i = 0; i < noOfPages; i++) {
                        if (i == 0) {
                            mPageMark.getChildAt(i).setBackgroundResource(
                                    R.drawable.gm_page_indicator_on);
                        } else {
                            mPageMark.getChildAt(i).setBackgroundResource(
                                    R.drawable.gm_page_indicator_off);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception : " + e);
        }
        Log.d(TAG, "SOSname size : " + sContactName.size());
        String SOSCallName = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
        boolean isAvailableCallNumber = false;
        if (sContactName.size() > 0) {
            Log.d(TAG, " sContactName : " + sContactName.size());
            for (int i = 0; i < sContactName.size(); i++) {
                // The stored silent-call name is matched case-insensitively. It only counts as
                // available when it matches a contact and a silent-call item is checked.
                if (SOSCallName != null && SOSCallName.equalsIgnoreCase(sContactName.get(i))) {
                    if (mSilentCallLayout.isChecked()) {
                        mSilentCallLayout.setSubText(SOSCallName);
                        isAvailableCallNumber = true;
                    }
                    if (mSilentCall_On.isChecked()) {
                        mSilentCall_On.setSubText(SOSCallName);
                        isAvailableCallNumber = true;
                    }
                }
                // Builds the contact subtext by joining names with the comma string and a space.
                // For example, A, B and C give "A<comma> B<comma> C".
                if (i == 0) {
                    mSOSNameArray = sContactName.get(i);
                } else {
                    mSOSNameArray = mSOSNameArray + getResources().getString(R.string.comma) + " " + sContactName.get(i);
                }
            }
            mSosContact.setSubText(mSOSNameArray);
            // Switch state with contacts present, in order of precedence: safety_enable of 1 in
            // the DB, then an open add-recipients dialog, then an agreement of "yes". Otherwise it
            // is off.
            if (HostManagerUtils.getDBInt(mContext, "safety_enable", 0) == 1) {
                mSettingSwitch.setChecked(true);
                setVisibilityMenu(true);
            } else if (mContactDialog != null && mContactDialog.isShowing()) {
                mSettingSwitch.setChecked(true);
            } else if (mSafetyAgree != null && mSafetyAgree.equalsIgnoreCase("yes")) {
                mSettingSwitch.setChecked(true);
            } else {
                mSettingSwitch.setChecked(false);
                setVisibilityMenu(false);
            }
        } else {
            mSosContact.setSubText(getResources().getString(R.string.settings_emergency_contact_not_added));
        }

        safety_silent_call = HostManagerUtils.getDBString(mContext, "send_help_silent_call_pref", "none");

        // Guards against a stored null, so the equalsIgnoreCase below always has a value.
        if (safety_silent_call == null) {
            safety_silent_call = "none";
        }
        // Silent call is stored but its contact was not found. The preference is reset to "none"
        // both on the host side and in the local DB. If the emergency contact dialog is still
        // open, the silent-call items stay selected.
        if (!isAvailableCallNumber && safety_silent_call.equalsIgnoreCase("silent")) {
            Log.d(TAG, "isAvailableCallNumber :: " + isAvailableCallNumber);
            mSilentCallLayout.setChecked(false);
            mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
            HostManagerInterface.getInstance().setPreferenceWithFilename(
                    HostManagerUtils.getCurrentDeviceID(mContext),
                    "bnr_hm_shared_preference",
                    "send_help_silent_call_pref",
                    "none");
            HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
            if (mEmergencyContactDialog != null
                    && mEmergencyContactDialog.isShowing()) {
                Log.d(TAG, "onStart :: mEmergencyContactDialog != null && mEmergencyContactDialog.isShowing()");
                mSilentCallLayout.setChecked(true);
                mSilentCall_On.setChecked(true);
                mSilentCall_None.setChecked(false);
            } else {
                mSilentCallLayout.setChecked(false);
                mSilentCall_On.setChecked(false);
                mSilentCall_None.setChecked(true);
                mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
                mSilentCall_On.setSubText(R.string.sos_silent_call_sub);
            }

        }

        // Location consent and emergency-message flags always mirror the final switch state.
        if (mSettingSwitch.isChecked()) {
            HostManagerUtils.putDBInt(mContext, "user_agree_to_use_location_service", 1);
            HostManagerUtils.putDBInt(mContext, "send_b_emergency_message", 1);
        } else {
            HostManagerUtils.putDBInt(mContext, "user_agree_to_use_location_service", 0);
            HostManagerUtils.putDBInt(mContext, "send_b_emergency_message", 0);
        }
        // Applied after every switch change above, so the menu and SOS data match the state that
        // was finally chosen.
        setVisibilityMenu(mSettingSwitch.isChecked());
        setSOSdata(mSettingSwitch.isChecked());
        // Wires the focus chain after a 300 ms delay. The pager points down to the contact item,
        // which points back up. Then whichever item below is in use, silent call if visible or the
        // delay timer if gone, points up to the contact item.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPager.setNextFocusDownId(mSosContact.getId());
                mSosContact.setNextFocusUpId(mPager.getId());
                if (mSilentCallLayout.getVisibility() == View.VISIBLE) {
                    mSilentCallLayout.setNextFocusUpId(mSosContact.getId());
                } else if (mSilentCallLayout.getVisibility() == View.GONE) {
                    mDelayTimerLayout.setNextFocusUpId(mSosContact.getId());
                }
            }
        }, 300);

        if (sContactName != null) {
            Log.d(TAG + "TEST", "  SA_SOS_RECIPIENT_STATUS  ");
            SALogUtil.insertSALog("300", 3004L,
                    "SOS Recipient_Status","The number of recipients = "+sContactName.size());
        }

        // Switch status is logged by comparing the displayed text with the on_text string, so it
        // follows mSwitchText rather than mSettingSwitch.
        if (mSwitchText.getText().toString().equals(getResources().getString(R.string.on_text))) {
            Log.d(TAG + "TEST", " SA_SOS_SWITCH_STATUS mSwitch text value = " + mSwitchText.getText().toString());
            SALogUtil.insertSALog("300", 3003L, "SOSSwitch_Status", "1");
        } else {
            Log.d(TAG + "TEST", " SA_SOS_SWITCH_STATUS mSwitch text value = " + mSwitchText.getText().toString());
            SALogUtil.insertSALog("300", 3003L, "SOSSwitch_Status", "0");
        }

    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();
        // With the listener cleared here, the setChecked(false) in onDestroy does not reach
        // setSOSdata.
        mSettingSwitch.setOnCheckedChangeListener(null);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        if (mContext != null) {
           // The observer is unregistered while mContext is still set; it is cleared right after.
           mContext.getContentResolver().unregisterContentObserver(mSafetyStatusObserver);
        }

        mContext = null;
        if (mSettingSwitch != null) {
            mSettingSwitch.setChecked(false);
        }
        if (mContactDialog != null && mContactDialog.isShowing()) {
            Log.d(TAG, "onDestroy :: ContactDialog != null && mContactDialog.isShowing()");
            mContactDialog.dismiss();
            mContactDialog = null;
        }
        mContext = null;
        mSafetyHandler = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                Log.d(TAG, "onOptionsItemSelected home");
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every check change that arrives while this listener is attached pushes the new state
        // through setSOSdata.
        setSOSdata(isChecked);
    }

    public void onClickSendhelpMessageWhenContactEmpty() {
        Log.d(TAG, "onClickSendhelpMessageWhenContactEmpty()");
        // Only one add-recipients dialog is shown at a time.
        if (mContactDialog == null || !mContactDialog.isShowing()) {
            // Clears the agreement, so onResume cannot keep the switch on through the "yes"
            // branch.
            mSafetyAgree = "";
            mContactDialog = new CommonDialog(mContext, 1, 0, 5);
            mContactDialog.createDialog();
            mContactDialog.setFocusToButtons();
            mContactDialog.setCanceledOnTouchOutside(false);
            mContactDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean isresult = false;
                    // Back acts like cancel: the switch turns off, the menu is hidden, and the key
                    // is consumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        mSettingSwitch.setChecked(false);
                        setVisibilityMenu(false);
                        mContactDialog.cancel();
                        mContactDialog = null;
                        isresult = true;
                    }
                    return isresult;
                }
            });
            mContactDialog.setTitle(getString(R.string.sos_add_recipients));
            mContactDialog.setMessage(getResources().getString(
                    R.string.sos_to_use_this_feature_add_atleast));
            // Enables the feature on the host and in the DB before opening the contact screen. On
            // return, safety_enable of 1 keeps the switch on once contacts exist.
            mContactDialog.setOkBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HostManagerInterface.getInstance().updatePreference(
                            HostManagerUtils.getCurrentDeviceID(mContext),
                            "send_help_pref",
                            String.valueOf(1));
                    HostManagerUtils.putDBInt(mContext, "safety_enable", 1);
                    Navigator.startSecondLvlFragment(mContext,
                            HMSettingSafetyNSContact.class);
                    mContactDialog.dismiss();
                    mContactDialog = null;
                }
            });

            // Cancel turns the switch off and hides the menu, then drops the dialog reference so a
            // new one can be created.
            mContactDialog.setCancelBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSettingSwitch.setChecked(false);
                    setVisibilityMenu(false);
                    mContactDialog.cancel();
                    mContactDialog = null;
                }
            });
        }
    }

}

package com.samsung.android.gearoplugin.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextWithRadioItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingSingleTextWithRadioItem;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.Map;

public class HMSettingSendHelpMessage_Solis extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    private static String TAG = HMSettingSendHelpMessage_Solis.class.getSimpleName();


    /**
     * This is matched ignoring case against "adt" and "Other app name". Any other value, including
     * the initial empty string, leaves both solution rows as they are.
     */
    private static String safety_install_app = "";
    private String safety_silent_call = null;
    private RelativeLayout mSendhelpSwitchLayout;

    private LinearLayout mAdvancedFeature = null;

    private LinearLayout mSOSFeature = null;

    private SettingSingleTextWithRadioItem mS1partnerLayout = null;
    private SettingSingleTextWithRadioItem mSilentCall_None = null;
    private SettingSingleTextWithRadioItem mADT_SOS = null;
    private SettingSingleTextWithRadioItem mSER_SOS = null;
    private SettingSingleTextWithRadioItem mSamsung_SOS = null;

    private SettingDoubleTextWithRadioItem mSilentCall_On = null;

    private SettingDoubleTextWithSwitchItem mDelayTimerLayout = null;
    private SettingDoubleTextWithSwitchItem mSilentCallLayout = null;

    private SettingDoubleTextItem mSosContact;
    private View mSilentCallDivider = null;

    private View mS1SilentCall_Divider = null;

    private View mContactlistDivider = null;

    // CONTACT
    public static ArrayList<String> sContactName = new ArrayList<String>();
    /**
     * The two static lists are shared by all instances and filled together, so index i in both
     * refers to the same contact.
     */
    public static ArrayList<String> sContactNumber = new ArrayList<String>();

    /**
     * This is matched ignoring case against "samsung", "adt" and "Other app name". An unmatched
     * value leaves the radios unchecked as they were, and nothing is saved.
     */
    private static String selected_safety_mode = "";

    private Activity mContext = null;
    public boolean isPopupDialog = false;


    private CommonDialog mSOS_SOLUTION_Dialog = null;

    /**
     * Counts every key in the emergency-contact preferences file, including ids whose contact no
     * longer exists. Only queryEmergencyContactInfo prunes those. A NullPointerException, for
     * example from a null context, is caught and yields 0.
     */
    public int queryEmergencyContactSize(Context mContext) {
        Log.i(TAG, "queryEmergencyContactSize()");
        SharedPreferences prefs;
        int nSize=0;
        try {
            prefs = mContext.getSharedPreferences("bnr_EMERGENCY_CONTACT_ID", 0);
            nSize = prefs.getAll().size();
        } catch (NullPointerException e){
            e.printStackTrace();
        }
        Log.i(TAG, "queryEmergencyContactSize() size : " + nSize);
        return nSize;
    }

    /**
     * Rebuilds the static contact lists from the stored ids. Ids whose contact can no longer be
     * read are removed from the preferences file, so later size queries shrink too. The local size
     * counts only the contacts kept and is used only for logging.
     */
    public void queryEmergencyContactInfo(Context mContext) {

        Log.i(TAG, "queryEmergencyContactInfo()");
        int size = 0;
        sContactName.clear();
        sContactNumber.clear();
        String _id;
        SOSUtil.SoSRawContact contact;
        SharedPreferences prefs;
        boolean isContactExist;
        prefs = mContext.getSharedPreferences("bnr_EMERGENCY_CONTACT_ID", 0);
        Map<String, ?> keys = prefs.getAll();
        if (keys != null) {
            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                Log.d(TAG, "_id : " + entry.getKey() + " contactID: "
                        + entry.getValue().toString());
                _id = entry.getKey();
                contact = new SOSUtil.SoSRawContact();
                // A false result means the contact was not found. Only then is the stored id
                // dropped.
                isContactExist = SOSUtil.getUpdatedDataFromContact(_id, mContext, contact);
                if(isContactExist) {
                    sContactName.add(contact._name);
                    sContactNumber.add(contact._number);
                    size++;
                } else {
                    // contact no longer exists, drop its stored id
                    prefs.edit().remove(entry.getKey()).apply();
                }
            }
        }
        Log.i(TAG, "queryEmergencyContactInfo() size" + size);
    }

    /**
     * check if pre-defined application is installed
     * 
     * @param packageName
     * @return boolean
     */
    private boolean checkInstalledPackage(String packageName) {

        boolean checkInstalled = false;
        try {
            mContext.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            checkInstalled = true;

        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "Cannot find a package name " + packageName);
            checkInstalled = false;
        }

        return checkInstalled;
    }

    /**
     * Despite the name, this only enables or disables the rows. Their visibility is left
     * unchanged.
     */
    private void setVisibilityMenu(boolean isVisibility) {
        mADT_SOS.setEnabled(isVisibility);
        mSER_SOS.setEnabled(isVisibility);
        mSamsung_SOS.setEnabled(isVisibility);
        mS1partnerLayout.setEnabled(isVisibility);
        mSilentCall_None.setEnabled(isVisibility);
        mSilentCall_On.setEnabled(isVisibility);
        mSilentCallLayout.setEnabled(isVisibility);
        mDelayTimerLayout.setEnabled(isVisibility);
    }

    /**
     * In this layout the silent-call radio row takes the place of the silent-call switch, so the
     * switch row is hidden whether or not the wearable supports HFP.
     */
    private void setVisibilityS1Status() {
        Log.d(TAG, "setVisibilityS1Status");

        mSOSFeature.setVisibility(View.GONE);
        mAdvancedFeature.setVisibility(View.VISIBLE);

        /* check if gear supports support.hfp (Hands-Free Profile) feature */
        boolean hasGearHFP_Enabled = com.samsung.android.gearoplugin.activity.wearablesettings.Utilities
                .isSupportFeatureWearable(
                        HostManagerUtils.getCurrentDeviceID(mContext),
                        "support.hfp");

        if(!hasGearHFP_Enabled) {
            mS1SilentCall_Divider.setVisibility(View.GONE);
            mSilentCall_On.setVisibility(View.GONE);
            mSilentCallDivider.setVisibility(View.GONE);
            mSilentCallLayout.setVisibility(View.GONE);
        } else {
            mSilentCall_On.setVisibility(View.VISIBLE);
            mS1SilentCall_Divider.setVisibility(View.VISIBLE);
            mSilentCallDivider.setVisibility(View.GONE);
            mSilentCallLayout.setVisibility(View.GONE);
        }

        mDelayTimerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both option groups. The silent-call switch is shown only when the wearable reports
     * "support.hfp".
     */
    private void setVisibilitySOSStatus() {
        Log.d(TAG, "setVisibilitySOSStatus");

        mSOSFeature.setVisibility(View.GONE);
        mAdvancedFeature.setVisibility(View.GONE);

        /* check if gear supports support.hfp (Hands-Free Profile) feature */
        boolean hasGearHFP_Enabled = com.samsung.android.gearoplugin.activity.wearablesettings.Utilities
                .isSupportFeatureWearable(
                        HostManagerUtils.getCurrentDeviceID(mContext),
                        "support.hfp");

        if(!hasGearHFP_Enabled) {
            mSilentCallLayout.setVisibility(View.GONE);
            mSilentCallDivider.setVisibility(View.GONE);
        } else {
            mSilentCallLayout.setVisibility(View.VISIBLE);
            mSilentCallDivider.setVisibility(View.VISIBLE);
        }

        mSosContact.setVisibility(View.VISIBLE);
        mContactlistDivider.setVisibility(View.VISIBLE);

        mDelayTimerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Same as setVisibilitySOSStatus except that mSOSFeature keeps whatever visibility it has.
     */
    private void setVisibilityDefaultStatus() {
        Log.d(TAG, "setVisibilityDefaultStatus");
        mAdvancedFeature.setVisibility(View.GONE);

        boolean hasGearHFPEnabled = com.samsung.android.gearoplugin.activity.wearablesettings.Utilities
                .isSupportFeatureWearable(
                        HostManagerUtils.getCurrentDeviceID(mContext),
                        "support.hfp");

        if (!hasGearHFPEnabled) {
            mSilentCallLayout.setVisibility(View.GONE);
            mSilentCallDivider.setVisibility(View.GONE);
        } else {
            mSilentCallLayout.setVisibility(View.VISIBLE);
            mSilentCallDivider.setVisibility(View.VISIBLE);
        }

        mSosContact.setVisibility(View.VISIBLE);

        mContactlistDivider.setVisibility(View.VISIBLE);

        mDelayTimerLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Builds the safety-solution screen from the static fields. It shows the radio list, shows the
     * row for the installed app, checks the radio for selected_safety_mode and saves that choice.
     * When the choice is "samsung", it may also show a one-time notice steering the user to the
     * installed app. Every view field must already be bound, since none is null-checked.
     */
    private void setVisibilityGearSOSStatus() {
        Log.d(TAG, "setVisibilityGearSOSStatus");

        mSOSFeature.setVisibility(View.VISIBLE);
        mAdvancedFeature.setVisibility(View.GONE);

        mSilentCallDivider.setVisibility(View.GONE);

        mSilentCallLayout.setVisibility(View.GONE);

        Log.d(TAG, "safety_install_app" + safety_install_app);

        // If neither name matches, both rows keep their previous visibility.
        if (safety_install_app.equalsIgnoreCase("adt")) {
            mADT_SOS.setVisibility(View.VISIBLE);
            mSER_SOS.setVisibility(View.GONE);
        } else if (safety_install_app.equalsIgnoreCase("Other app name")) {
            mADT_SOS.setVisibility(View.GONE);
            mSER_SOS.setVisibility(View.VISIBLE);
        }

        if (selected_safety_mode != null
                && selected_safety_mode.equalsIgnoreCase("samsung")) {
            mADT_SOS.setChecked(false);
            mSER_SOS.setChecked(false);
            mSamsung_SOS.setChecked(true);
        } else if (selected_safety_mode != null
                && selected_safety_mode.equalsIgnoreCase("adt")) {
            mADT_SOS.setChecked(true);
            mSER_SOS.setChecked(false);
            mSamsung_SOS.setChecked(false);
        } else if (selected_safety_mode != null
                && selected_safety_mode.equalsIgnoreCase("Other app name")) {
            mADT_SOS.setChecked(false);
            mSER_SOS.setChecked(true);
            mSamsung_SOS.setChecked(false);
        }

        // Each choice is saved twice, on the wearable through HostManagerInterface and in the
        // local DB. Both writes must stay in step. For ADT and the other app,
        // "send_help_silent_call_pref" holds the app name. For "samsung" it holds "silent" or
        // "none".
        if (selected_safety_mode != null
                && selected_safety_mode.equalsIgnoreCase("adt")) {
            HostManagerInterface
                    .getInstance()
                    .setPreferenceWithFilename(
                            HostManagerUtils
                                    .getCurrentDeviceID(mContext),
                            "bnr_hm_shared_preference",
                            "send_help_silent_call_pref", "adt");
            HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference",
                    "send_help_silent_call_pref", "adt");
            HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference",
                    "pref_emergency_user_select",
                    "adt");

        } else if (selected_safety_mode != null
                && selected_safety_mode.equalsIgnoreCase("Other app name")) {
            HostManagerInterface
                    .getInstance()
                    .setPreferenceWithFilename(
                            HostManagerUtils
                                    .getCurrentDeviceID(mContext),
                            "bnr_hm_shared_preference",
                            "send_help_silent_call_pref",
                            "Other app name");
            HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference",
                    "send_help_silent_call_pref", "Other app name");
            HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference",
                    "pref_emergency_user_select",
                    "Other app name");

        } else if (selected_safety_mode != null
                && selected_safety_mode.equalsIgnoreCase("samsung")) {

            /* check if gear supports support.hfp (Hands-Free Profile) feature */
            boolean hasGearHFP_Enabled = com.samsung.android.gearoplugin.activity.wearablesettings.Utilities
                    .isSupportFeatureWearable(
                            HostManagerUtils
                                    .getCurrentDeviceID(mContext),
                            "support.hfp");

            // This is the reverse of setVisibilityS1Status. Here the switch row is shown and the
            // radio row is hidden.
            if (!hasGearHFP_Enabled) {
                mS1SilentCall_Divider.setVisibility(View.GONE);
                mSilentCall_On.setVisibility(View.GONE);
                mSilentCallDivider.setVisibility(View.GONE);
                mSilentCallLayout.setVisibility(View.GONE);
            } else {
                mSilentCall_On.setVisibility(View.GONE);
                mS1SilentCall_Divider.setVisibility(View.GONE);
                mSilentCallDivider.setVisibility(View.VISIBLE);
                mSilentCallLayout.setVisibility(View.VISIBLE);
            }

            // The stored value follows the switch's current checked state, so the switch must
            // already reflect the user's choice when this runs.
            if (mSilentCallLayout.isChecked()) {
                HostManagerInterface
                        .getInstance()
                        .setPreferenceWithFilename(
                                HostManagerUtils
                                        .getCurrentDeviceID(mContext),
                                "bnr_hm_shared_preference",
                                "send_help_silent_call_pref",
                                "silent");
                HostManagerUtils.putDBString(mContext,
                        "bnr_hm_shared_preference",
                        "send_help_silent_call_pref", "silent");
            } else {
                HostManagerInterface
                        .getInstance()
                        .setPreferenceWithFilename(
                                HostManagerUtils
                                        .getCurrentDeviceID(mContext),
                                "bnr_hm_shared_preference",
                                "send_help_silent_call_pref",
                                "none");
                HostManagerUtils.putDBString(mContext,
                        "bnr_hm_shared_preference",
                        "send_help_silent_call_pref", "none");
            }

            HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference",
                    "pref_emergency_user_select",
                    "samsung");

            // setVisibilityDefaultStatus does not touch mSOSFeature, so the radio list shown above
            // stays visible. It also shows the contact and delay-timer rows for the Samsung mode.
            setVisibilityDefaultStatus();

            if (safety_install_app.equalsIgnoreCase("adt")) {
                // notice is shown only once
                if (HostManagerUtils.getDBInt(mContext,
                        "pref_show_adt_popup_select_adt", 0) == 0) {
                    HostManagerUtils.putDBInt(mContext,
                            "pref_show_adt_popup_select_adt", 1);

                    // A new dialog replaces the field only when no dialog is currently showing.
                    if (mSOS_SOLUTION_Dialog == null
                            || mSOS_SOLUTION_Dialog.isShowing() == false) {
                        mSOS_SOLUTION_Dialog = new CommonDialog(
                                mContext,
                                1,
                                0,
                                1);
                        mSOS_SOLUTION_Dialog.createDialog();
                        // Back does not close the dialog on its own. The key listener below
                        // handles back and applies the same choice as the OK button, so both exits
                        // switch the mode to the installed app.
                        mSOS_SOLUTION_Dialog.setCancelable(false);
                        // String.format with no arguments returns the text unchanged, provided it
                        // holds no '%'.
                        String notice = String
                                .format(mContext.getString(R.string.samsung_apps_notice));
                        mSOS_SOLUTION_Dialog.setTitle(notice);
                        String message = String
                                .format(mContext.getString(R.string.setting_safety_solution_use_adt));
                        mSOS_SOLUTION_Dialog.setMessage(message);
                        mSOS_SOLUTION_Dialog
                                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(
                                            DialogInterface dialog,
                                            int keyCode, KeyEvent event) {
                                        boolean consumed = false;
                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                            Log.d(TAG,
                                                    "cancelling dialog");
                                            mSOS_SOLUTION_Dialog
                                                    .dismiss();
                                            HostManagerInterface
                                                    .getInstance()
                                                    .setPreferenceWithFilename(
                                                            HostManagerUtils
                                                                    .getCurrentDeviceID(mContext),
                                                            "bnr_hm_shared_preference",
                                                            "send_help_silent_call_pref",
                                                            "adt");
                                            HostManagerUtils
                                                    .putDBString(
                                                            mContext,
                                                            "bnr_hm_shared_preference",
                                                            "send_help_silent_call_pref",
                                                            "adt");
                                            HostManagerUtils
                                                    .putDBString(
                                                            mContext,
                                                            "bnr_hm_shared_preference",
                                                            "pref_emergency_user_select",
                                                            "adt");

                                            setVisibilityGearSOSStatus();
                                            consumed = true;

                                        }
                                        // Returning true stops the back key from reaching the
                                        // activity.
                                        return consumed;
                                    };
                                });
                        mSOS_SOLUTION_Dialog
                                .setOkBtnListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mSOS_SOLUTION_Dialog.dismiss();
                                        HostManagerInterface
                                                .getInstance()
                                                .setPreferenceWithFilename(
                                                        HostManagerUtils
                                                                .getCurrentDeviceID(mContext),
                                                        "bnr_hm_shared_preference",
                                                        "send_help_silent_call_pref",
                                                        "adt");
                                        HostManagerUtils
                                                .putDBString(
                                                        mContext,
                                                        "bnr_hm_shared_preference",
                                                        "send_help_silent_call_pref",
                                                        "adt");
                                        HostManagerUtils
                                                .putDBString(
                                                        mContext,
                                                        "bnr_hm_shared_preference",
                                                        "pref_emergency_user_select",
                                                        "adt");

                                        setVisibilityGearSOSStatus();
                                    }
                                });
                    }

                }
            } else if (safety_install_app
                    .equalsIgnoreCase("Other app name")) {
                // notice is shown only once
                if (HostManagerUtils.getDBInt(mContext,
                        "pref_show_adt_popup_select_ser", 0) == 0) {
                    // The other app has its own one-time key, so each app's notice is shown once
                    // on its own.
                    HostManagerUtils.putDBInt(mContext,
                            "pref_show_adt_popup_select_ser", 1);

                    if (mSOS_SOLUTION_Dialog == null
                            || mSOS_SOLUTION_Dialog.isShowing() == false) {
                        mSOS_SOLUTION_Dialog = new CommonDialog(
                                mContext,
                                1,
                                0,
                                1);
                        mSOS_SOLUTION_Dialog.createDialog();
                        mSOS_SOLUTION_Dialog.setCancelable(false);
                        String notice = String
                                .format(mContext.getString(R.string.samsung_apps_notice));
                        mSOS_SOLUTION_Dialog.setTitle(notice);
                        String message = String

                        .format("SOS requests will be sent via SER by default. Press the Home key quickly 3 times to send an SOS request.");

                        mSOS_SOLUTION_Dialog.setMessage(message);
                        mSOS_SOLUTION_Dialog
                                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(
                                            DialogInterface dialog,
                                            int keyCode, KeyEvent event) {
                                        boolean consumed = false;
                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                            Log.d(TAG,
                                                    "cancelling dialog");
                                            mSOS_SOLUTION_Dialog
                                                    .dismiss();
                                            HostManagerInterface
                                                    .getInstance()
                                                    .setPreferenceWithFilename(
                                                            HostManagerUtils
                                                                    .getCurrentDeviceID(mContext),
                                                            "bnr_hm_shared_preference",
                                                            "send_help_silent_call_pref",
                                                            "Other app name");
                                            HostManagerUtils
                                                    .putDBString(
                                                            mContext,
                                                            "bnr_hm_shared_preference",
                                                            "send_help_silent_call_pref",
                                                            "Other app name");
                                            HostManagerUtils
                                                    .putDBString(
                                                            mContext,
                                                            "bnr_hm_shared_preference",
                                                            "pref_emergency_user_select",
                                                            "Other app name");
                                            setVisibilityGearSOSStatus();
                                            consumed = true;

                                        }
                                        return consumed;
                                    };
                                });
                        mSOS_SOLUTION_Dialog
                                .setOkBtnListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mSOS_SOLUTION_Dialog.dismiss();
                                        HostManagerInterface
                                                .getInstance()
                                                .setPreferenceWithFilename(
                                                        HostManagerUtils
                                                                .getCurrentDeviceID(mContext),
                                                        "bnr_hm_shared_preference",
                                                        "send_help_silent_call_pref",
                                                        "Other app name");
                                        HostManagerUtils
                                                .putDBString(
                                                        mContext,
                                                        "bnr_hm_shared_preference",
                                                        "send_help_silent_call_pref",
                                                        "Other app name");
                                        HostManagerUtils
                                                .putDBString(
                                                        mContext,
                                                        "bnr_hm_shared_preference",
                                                        "pref_emergency_user_select",
                                                        "Other app name");
                                        setVisibilityGearSOSStatus();
                                    }
                                });
                    }

                }
            }
        }

        // Any mode other than "samsung" hides the contact list, the delay timer and their divider.
        // A null mode leaves them as they are.
        if (selected_safety_mode != null
                && !selected_safety_mode.equalsIgnoreCase("samsung")) {
            mSosContact.setVisibility(View.GONE);
            mDelayTimerLayout.setVisibility(View.GONE);
            mContactlistDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until the switch layout is bound. getResources() needs the fragment to be
     * attached.
     */
    public void setStyle(boolean focused) {
        if (mSendhelpSwitchLayout == null)
            return;
        mSendhelpSwitchLayout
                .setBackground(focused ? getResources().getDrawable(
                        R.drawable.rounded_corner_ripple_effect_enabled)
                        : getResources().getDrawable(
                                R.drawable.rounded_corner_ripple_effect));
    }

    /**
     * Reads the stored silent-call setting (default "none") and sets the switch state and subtext
     * to match.
     */
    private void setStatusSOSMenu() {
        Log.d(TAG, "setStatusSOSMenu");

        safety_silent_call = HostManagerUtils.getDBString(mContext,
                "send_help_silent_call_pref", "none");

        setVisibilitySOSStatus();

        // Handles a null result even though a default is passed. It checks the silent-call radio
        // and then treats the value as "none".
        if (safety_silent_call == null) {
            mSilentCall_On.setChecked(true);
            safety_silent_call = "none";
        }

        // While the popup flow is active, a stored "none" still shows the switch on and the None
        // radio off.
        if (safety_silent_call.equalsIgnoreCase("none")) {
            if (isPopupDialog) {
                mSilentCallLayout.setChecked(true);
                mSilentCall_None.setChecked(false);
            } else {
                Log.d(TAG, "mSilentCallLayout.setChecked(false);4444");
                mSilentCallLayout.setChecked(false);
                mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
            }

        } else if (safety_silent_call.equalsIgnoreCase("silent")) {
            mSilentCallLayout.setChecked(true);

            String safety_emergency_contact_name = HostManagerUtils
                    .getDBString(mContext,
                            "send_help_emergency_contact_name_pref", null);

            // "silent" with no stored contact name falls back to the switch off and the default
            // subtext. With a name, the subtext shows that name.
            if (safety_emergency_contact_name == null) {
                Log.d(TAG, "mSilentCallLayout.setChecked(false);555");
                mSilentCallLayout.setChecked(false);
                mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
            } else {
                mSilentCallLayout
                        .setSubText(safety_emergency_contact_name);
            }

        } else {
            Log.d(TAG, "mSilentCallLayout.setChecked(false);666");
            // Any other stored value, such as an app name, shows the switch off.
            mSilentCallLayout.setChecked(false);
            mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
        }
    }

}

package com.samsung.android.gearoplugin.activity.setting;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextWithRadioItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingSingleTextWithRadioItem;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.cards.CustomViewPagerSafety;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.commonui.CustomDialog;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;

/**
 * Settings screen for sending help messages. The mode is "samsung", "adt" or "Other app name" in
 * pref_emergency_user_select. The silent-call choice is "none", "silent", "s1" or "adt" in
 * send_help_silent_call_pref. Most choices are written both to the current device through
 * setPreferenceWithFilename and locally through putDBString.
 */
public class HMSettingSendHelpMessage_Solis extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    private static String TAG = HMSettingSendHelpMessage_Solis.class.getSimpleName();
    /**
     * These values are static and shared by all instances; initializeView reloads them from the DB
     * on each call.
     */
    private static String selected_safety_mode = "";
    private static String safety_install_app = "";
    private static int safety_solution_available = 0;
    private static int safety_solution_install = 0;
    public boolean isPopupDialog = false;

    private int mPrevPosition = 0;
    private int mEmergencyContactDialogListNotSelect = 0;
    /**
     * sContactName and sContactNumber are parallel lists: entry i of one belongs to entry i of the
     * other. They are static, so every instance of this fragment shares them.
     */
    public static ArrayList<String> sContactName = new ArrayList<>();
    public static ArrayList<String> sContactNumber = new ArrayList<>();
    private Activity mContext = null;
    private HostManagerInterface mHostManagerInterface = null;
    private CustomViewPagerSafety mPager=null;
    private PagerAdapter mPagerAdapter=null;
    private Switch mSettingSwitch = null;
    private int SafetyAgree=0;
    private LinearLayout mAdvancedFeature = null;
    private LinearLayout mSOSFeature = null;
    private SettingSingleTextWithRadioItem mS1partnerLayout = null;
    private SettingSingleTextWithRadioItem mSilentCall_None = null;
    private SettingSingleTextWithRadioItem mADT_SOS = null;
    private CommonDialog mContactDialog;
    private SettingSingleTextWithRadioItem mSER_SOS = null;
    private SettingSingleTextWithRadioItem mSamsung_SOS = null;
    private SettingDoubleTextWithRadioItem mSilentCall_On = null;
    private SettingDoubleTextWithSwitchItem mLocationLayout = null;
    private SettingDoubleTextWithSwitchItem mDelayTimerLayout = null;
    private SettingDoubleTextWithSwitchItem mSilentCallLayout = null;
    private SettingDoubleTextItem mSosContact;
    private View mSilentCallDivider = null;
    private View mS1SilentCall_Divider = null;
    private View mLocationDivider = null;
    private View mContactlistDivider = null;
    private String deviceId = null;
    private LinearLayout mPageMark;
    private TextView mFaketext;
    private TextView mFaketext2;
    private TextView mSwitchText;
    private CustomDialog mEmergencyContactDialog = null;

    /**
     * Looks up the views, installs the listeners and restores state from the DB. Several listeners
     * read fields assigned further down, such as mLocationLayout, mDelayTimerLayout, mPager,
     * mPageMark and mSettingSwitch. That works only because the listeners read them at click time,
     * after this method has finished.
     */
    private void initializeView() {
        Log.i(TAG, "initializeView()");
        isPopupDialog = false;
        mHostManagerInterface = HostManagerInterface.getInstance();
        deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        mSwitchText =null;
        mAdvancedFeature = (LinearLayout) (getActivity().findViewById(R.id.Advanced_features));
        mSOSFeature = (LinearLayout) (getActivity().findViewById(R.id.SOS_Solution_feature));
        mSilentCall_None = (SettingSingleTextWithRadioItem) (getActivity().findViewById(R.id.S1Setting_none));
        mADT_SOS = (SettingSingleTextWithRadioItem) (getActivity().findViewById(R.id.ADTSetting_partner));
        mSER_SOS = (SettingSingleTextWithRadioItem) (getActivity().findViewById(R.id.RUSSetting_partner));
        mSamsung_SOS = (SettingSingleTextWithRadioItem) (getActivity().findViewById(R.id.samsung_sos));
        mSilentCall_On = (SettingDoubleTextWithRadioItem) (getActivity().findViewById(R.id.S1Setting_silent));
        mS1SilentCall_Divider = getActivity().findViewById(R.id.SettingS1SilentCallDivider);
        mS1partnerLayout = (SettingSingleTextWithRadioItem) (getActivity().findViewById(R.id.S1Setting_partner));
        mSilentCallDivider = getActivity().findViewById(R.id.SettingSilentCallDivider);
        mLocationDivider = getActivity().findViewById(R.id.SettingLocationSharingDivider);
        mContactlistDivider = getActivity().findViewById(R.id.sending_people_divider);
        mSilentCallLayout = (SettingDoubleTextWithSwitchItem) (getActivity().findViewById(R.id.SettingSilentCall));
        mSosContact = (SettingDoubleTextItem) (getActivity().findViewById(R.id.sending_message_to));
        if (mSilentCallLayout != null){
            mSilentCallLayout.setEnabled(true);
            mSilentCallLayout.setFocusable(false);
        }
        mSosContact.setFocusable(true);

        // The settings icon opens the partner app's launcher activity; CLEAR_TOP drops any
        // activities stacked above it in an existing task.
        mS1partnerLayout.findViewById(R.id.application_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComponentName cn = new ComponentName("kr.co.s1.safeservice.gearmobile.alarm",
                        "kr.co.s1.safeservice.gearmobile.alarm.act.SplashActivity");
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(cn);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // If no activity can open the page, the exception is logged instead of crashing the click.
        mADT_SOS.findViewById(R.id.application_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserintent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.adtcanopyportal.com"));
                browserintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try
                {
                    startActivity(browserintent);
                }
                catch (Exception e)
                {
                    Log.d(TAG, "exception : " + e);
                }
            }
        });
        // The three silent-call items act as one radio group kept in sync by hand; each handler
        // checks one item and unchecks the other two.
        mSilentCall_None.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 mSilentCall_None.setChecked(true);
                 mSilentCall_On.setChecked(false);
                 mS1partnerLayout.setChecked(false);
                 HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext),
                             "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
                 HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
                 mSilentCall_On.setSubText(R.string.sos_silent_call_sub);
                 // Every selection handler ends by calling setSOSdata with the current switch
                 // state after writing its preferences.
                 setSOSdata(mSettingSwitch.isChecked());
             }
        });
        // The radio is checked before a contact is picked. Cancelling the dialog reverts to "none"
        // and persists it; picking a row persists "silent" along with the contact's name and
        // number.
        mSilentCall_On.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 mSilentCall_None.setChecked(false);
                 mSilentCall_On.setChecked(true);
                 mS1partnerLayout.setChecked(false);
                 mEmergencyContactDialog = new CustomDialog(getActivity(), 7);
                 mEmergencyContactDialog.setCanceledOnTouchOutside(false);
                 mEmergencyContactDialog.setTitleText(R.string.sos_silent_call);
                 // The dialog is dismissed only while it is showing and the activity is not
                 // finishing, so a dialog whose window is being torn down is left alone.
                 mEmergencyContactDialog.setCancelHandler(new Handler() {
                     @Override
                     public void handleMessage(Message msg) {
                         if (mEmergencyContactDialog != null) {
                             if (mEmergencyContactDialog.isShowing() && !getActivity().isFinishing()) {
                                 mEmergencyContactDialog.dismiss();
                             }
                         }
                         mEmergencyContactDialog = null;
                         mSilentCall_None.setChecked(true);
                         mSilentCall_On.setChecked(false);
                         mS1partnerLayout.setChecked(false);
                         HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext),
                         "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");

                         HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
                         setSOSdata(mSettingSwitch.isChecked());
                     }
                 });

                 mEmergencyContactDialog.setSingleSelectHandler(new Handler() {
                     @Override
                     public void handleMessage(Message msg) {
                         if (mEmergencyContactDialog != null) {
                             if (mEmergencyContactDialog.isShowing() && !getActivity().isFinishing()) {
                                 mEmergencyContactDialog.dismiss();
                             }
                         }
                         // msg.what is the chosen row index and is used for both sContactNumber
                         // and sContactName, so it must be in range for both lists.
                         String contactNumber = sContactNumber.get(msg.what);
                         HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext),
                         "bnr_hm_shared_preference", "send_help_emergency_contact_number_pref", contactNumber);
                         HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_emergency_contact_number_pref", contactNumber);

                         HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext),
                         "bnr_hm_shared_preference", "send_help_emergency_contact_name_pref", sContactName.get(msg.what));
                         HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_emergency_contact_name_pref", sContactName.get(msg.what));

                         HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext),
                         "bnr_hm_shared_preference", "send_help_silent_call_pref", "silent");
                         HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "silent");
                         mSilentCall_On.setSubText(sContactName.get(msg.what));
                         mSilentCall_None.setChecked(false);
                         mSilentCall_On.setChecked(true);
                         // The reference is cleared so that a later initializeView does not treat
                         // this dialog as still open.
                         mEmergencyContactDialog = null;
                         setSOSdata(mSettingSwitch.isChecked());

                     }
                 });

                 mEmergencyContactDialog.show();
                 mEmergencyContactDialog.setListAdapter_left(sContactName, sContactNumber,mEmergencyContactDialogListNotSelect);
             }
        });
        // Selecting this item applies "s1" at once. The notice dialog only informs; its OK button
        // just dismisses it.
        mS1partnerLayout.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 final CommonDialog commonDialog = new CommonDialog(mContext, 0, 0, 1);
                 commonDialog.createDialog();
                 commonDialog.setCancelable(false);
                 String notice = String.format(mContext.getString(R.string.samsung_apps_notice));
                 commonDialog.setTitle(notice);
                 String message = String.format(mContext.getString(R.string.setting_safety_EULA_27));
                 commonDialog.setMessage(message);
                 String okbutton = String.format(mContext.getString(R.string.setting_safety_confirm));
                 commonDialog.setTextToOkBtn(okbutton);
                 // The dialog is not cancelable, so the Back key is consumed here and dismisses it
                 // by hand; other keys are passed on.
                 commonDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
                 @Override
                 public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                     boolean result = false;
                     if (keyCode == KeyEvent.KEYCODE_BACK) {
                         commonDialog.dismiss();
                         result = true;
                     }
                     return result;
                 }
                 });
                 commonDialog.setOkBtnListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         commonDialog.dismiss();
                     }
                 });

                 mSilentCall_None.setChecked(false);
                 mSilentCall_On.setChecked(false);
                 mS1partnerLayout.setChecked(true);
                 HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext),
                             "bnr_hm_shared_preference", "send_help_silent_call_pref", "s1");
                 HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "s1");
                 mSilentCall_On.setSubText(R.string.sos_silent_call_sub);
                 setSOSdata(mSettingSwitch.isChecked());
             }
        });
        // Partner mode hides the Samsung-only rows and the page indicator, then rebuilds the pager
        // adapter for the new mode.
        mADT_SOS.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 final CommonDialog commonDialog = new CommonDialog(mContext, 0, 0, 1);
                 commonDialog.createDialog();
                 commonDialog.setCancelable(false);
                 String notice = String.format(mContext.getString(R.string.samsung_apps_notice));
                 commonDialog.setTitle(notice);
                 String message = String.format(mContext.getString(R.string.setting_safety_EULA_26));
                 commonDialog.setMessage(message);
                 String okbutton = String.format(mContext.getString(R.string.setting_safety_confirm));
                 commonDialog.setTextToOkBtn(okbutton);
                 commonDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
                 @Override
                 public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                     boolean result = false;
                     if (keyCode == KeyEvent.KEYCODE_BACK) {
                         commonDialog.dismiss();
                         result = true;
                     }
                     return result;
                 }
                 });
                 commonDialog.setOkBtnListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         commonDialog.dismiss();
                     }
                 });

                 mADT_SOS.setChecked(true);
                 mSamsung_SOS.setChecked(false);
                 mSilentCallDivider.setVisibility(View.GONE);
                 mLocationDivider.setVisibility (View.GONE);
                 mLocationLayout.setVisibility(View.GONE);
                 mSilentCallLayout.setVisibility(View.GONE);
                 HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext),
                             "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
                 HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");

                 mSosContact.setVisibility(View.GONE);
                 mContactlistDivider.setVisibility (View.GONE);
                 mDelayTimerLayout.setVisibility(View.GONE);
                 // send_help_silent_call_pref is written twice in this handler; this later write
                 // wins, so the stored value ends as "adt".
                 HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext),
                             "bnr_hm_shared_preference", "send_help_silent_call_pref", "adt");
                 HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "adt");
                 // pref_emergency_user_select is stored only through putDBString, not through
                 // setPreferenceWithFilename.
                 HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "pref_emergency_user_select", "adt");
                 mPageMark.setVisibility(View.GONE);

                 // If building the adapter throws, the exception is logged and the pager keeps its
                 // previous adapter.
                 try {
                 mPagerAdapter = new HMSettingSendHelpMessageAdapter(getActivity());
                 mPager.setAdapter(mPagerAdapter);
                 }catch (Exception e) {
                 Log.e(TAG, "Exception e = "+e);
                 }
                 setSOSdata(mSettingSwitch.isChecked());
             }
        });
        mSER_SOS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CommonDialog commonDialog = new CommonDialog(mContext, 0, 0, 1);
                commonDialog.createDialog();
                commonDialog.setCancelable(false);
                String notice = String.format(mContext.getString(R.string.samsung_apps_notice));
                commonDialog.setTitle(notice);
                String message = String.format(mContext.getString(R.string.setting_safety_EULA_26));
                commonDialog.setMessage(message);
                String okbutton = String.format(mContext.getString(R.string.setting_safety_confirm));
                commonDialog.setTextToOkBtn(okbutton);
                commonDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        commonDialog.dismiss();
                        result = true;
                    }
                    return result;
                }
                });
                commonDialog.setOkBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commonDialog.dismiss();
                    }
                });

                mSER_SOS.setChecked(true);
                mSamsung_SOS.setChecked(false);
                mSilentCallDivider.setVisibility(View.GONE);
                mLocationDivider.setVisibility (View.GONE);
                mLocationLayout.setVisibility(View.GONE);
                mSilentCallLayout.setVisibility(View.GONE);
                mSosContact.setVisibility(View.GONE);
                mContactlistDivider.setVisibility (View.GONE);
                mDelayTimerLayout.setVisibility(View.GONE);
                HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext),
                            "bnr_hm_shared_preference", "send_help_silent_call_pref", "Other app name");
                HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "Other app name");
                HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "pref_emergency_user_select", "Other app name");
                mPageMark.setVisibility(View.GONE);

                try {
                mPagerAdapter = new HMSettingSendHelpMessageAdapter(getActivity());
                mPager.setAdapter(mPagerAdapter);
                }catch (Exception e) {
                Log.e(TAG, "Exception e = "+e);
                }
                setSOSdata(mSettingSwitch.isChecked());
            }
        });
        // In Samsung mode the silent-call radio is always hidden. The silent-call switch row is
        // shown only when the wearable reports "support.hfp".
        mSamsung_SOS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mADT_SOS.setChecked(false);
                mSER_SOS.setChecked(false);
                mSamsung_SOS.setChecked(true);
                mSilentCallDivider.setVisibility(View.VISIBLE);
                mLocationDivider.setVisibility (View.GONE);
                mLocationLayout.setVisibility(View.GONE);
                boolean isGearHFPSupported = Utilities.isSupportFeatureWearable(
                        HostManagerUtils.getCurrentDeviceID(mContext), "support.hfp");
                if (!isGearHFPSupported) {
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
                mSosContact.setVisibility(View.VISIBLE);
                mContactlistDivider.setVisibility (View.VISIBLE);
                mDelayTimerLayout.setVisibility(View.VISIBLE);
                // The silent-call preference follows the switch row's checked state: "silent" when
                // it is on, otherwise "none".
                if(mSilentCallLayout.isChecked()){
                    HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext),
                             "bnr_hm_shared_preference", "send_help_silent_call_pref", "silent");
                    HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "silent");

                }else{
                    HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext),
                             "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
                    HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
                }
                HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "pref_emergency_user_select", "samsung");

                try {
                // The indicator is rebuilt only when it has at least 4 dots. All dots are hidden,
                // then the first noOfPages are shown again, so getChildAt needs noOfPages to be no
                // larger than the dot count. A missing child throws, and the exception is logged
                // below.
                if (mPageMark.getChildCount() >= 4){
                        String phoneLng = mContext.getResources().getConfiguration().locale.getLanguage();
                           // The page count comes from the adapter set at this moment; the new
                           // adapter for this mode is only installed after this block.
                           int noOfPages = mPagerAdapter.getCount();
                           int noOfDots= mPageMark.getChildCount();
                               for (int j = 0; j < noOfDots; j++) {
                                   mPageMark.getChildAt(j).setVisibility(View.GONE);
                               }
                               for (int j = 0; j < noOfPages; j++) {
                                   mPageMark.getChildAt(j).setVisibility(View.VISIBLE);
                               }
                       // Right-to-left languages start the page indicator from the last dot
                       if(phoneLng.equalsIgnoreCase("iw") || phoneLng.equalsIgnoreCase("ar") || phoneLng.equalsIgnoreCase("ur")){
                           mPrevPosition = mPageMark.getChildCount()-1;
                           // For right-to-left languages the lit dot is the last visible one. For
                           // example, with 3 pages, dots 0 and 1 are off and dot 2 is on.
                           for (int i = 0; i < noOfPages; i++) {
                                     if (i == noOfPages-1){
                                         mPageMark.getChildAt(i).setBackgroundResource(R.drawable.gm_page_indicator_on);
                                     }
                                     else{
                                          mPageMark.getChildAt(i).setBackgroundResource(R.drawable.gm_page_indicator_off);
                                     }
                            }
                       }
                               else{
                                   mPrevPosition = 0;
                                   for (int position = 0; position < noOfPages; position++) {
                                             if (position == 0){
                                             mPageMark.getChildAt(position).setBackgroundResource(R.drawable.gm_page_indicator_on);
                                             }
                                             else{
                                               mPageMark.getChildAt(position).setBackgroundResource(R.drawable.gm_page_indicator_off);
                                             }
                                    }
                               }
                }
            }catch (Exception e) {
            Log.d(TAG, "Exception : "+e);
                }
                // The indicator is made visible in Samsung mode even when it was hidden for a
                // partner mode.
                mPageMark.setVisibility(View.VISIBLE);
                try {
                    mPagerAdapter = new HMSettingSendHelpMessageAdapter(getActivity());
                    mPager.setAdapter(mPagerAdapter);
                }catch (Exception e) {
                    Log.e(TAG, "Exception e = "+e);
                }
                setSOSdata(mSettingSwitch.isChecked());
            }
        });
        mSosContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onClickEmergencyContact(v);
                } catch (Exception e) {
                    Log.e(TAG, "Exception e = "+e);
                }
            }
        });
        // This view is looked up after the partner handlers that use it; those handlers only touch
        // it when clicked.
        mLocationLayout = (SettingDoubleTextWithSwitchItem) (getActivity().findViewById(R.id.SettingLocationSharing));
        mLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLocationLayout();
            }
        });

        mDelayTimerLayout = (SettingDoubleTextWithSwitchItem) (getActivity().findViewById(R.id.SettingDelayTimer));
        // The delay timer is on only when the stored value is exactly 1; any other value,
        // including the default 0, means off.
        int checkDelayTimer = HostManagerUtils.getDBInt(mContext, "send_help_delay_timer_pref", 0);
        Log.d(TAG, "checkDelayTimer :: "+checkDelayTimer);
        if (checkDelayTimer == 1) {
            mDelayTimerLayout.setChecked(true);
        } else {
            mDelayTimerLayout.setChecked(false);
        }
        mDelayTimerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDelayTimerLayout();
            }
        });
        // A contact dialog still showing when the view is rebuilt keeps the silent-call items
        // checked and marks isPopupDialog.
        if (mEmergencyContactDialog != null) {
            if (mEmergencyContactDialog.isShowing()) {
                Log.d(TAG, "onStart :: mEmergencyContactDialog != null && mEmergencyContactDialog.isShowing()");
                    isPopupDialog = true;
                    mSilentCallLayout.setChecked(true);
                    mSilentCall_On.setChecked(true);
                    mSilentCall_None.setChecked(false);
                }
        }

        mSilentCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSilentCallLayout();
            }
        });
        mS1partnerLayout.setVisibleSettingIcon(true);
        mADT_SOS.setVisibleSettingIcon(true);
        mFaketext = (TextView) (getActivity().findViewById(R.id.fake_sendhelpmessage_desc));
        mFaketext2 = (TextView) (getActivity().findViewById(R.id.fake_sendhelpmessage_desc2));
        mSwitchText = (TextView)(getActivity().findViewById(R.id.switch_text));

        // onTextChanged also fires on programmatic setText, so restoring the switch label on load
        // logs an event too: "b" for the on text and "a" otherwise.
        mSwitchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (mSwitchText.getText().toString().equals(getResources().getString(R.string.on_text))) {
                    Log.d(TAG + "TEST", " mSwitch text value = " +mSwitchText.getText().toString());
                    SALogUtil.insertSALog("300", 3000L, "SOSSwitch", "b");
                }else{
                    Log.d(TAG + "TEST", " mSwitch text value = " +mSwitchText.getText().toString());
                    SALogUtil.insertSALog("300", 3000L, "SOSSwitch", "a");
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mSettingSwitch = (Switch) (getActivity().findViewById(R.id.switch_btn));
        mSettingSwitch.setContentDescription("");
        // A contact dialog still showing on rebuild forces the switch and its label on.
        if (mContactDialog != null) {
            if (mContactDialog.isShowing()) {
                Log.d(TAG, "onStart :: ContactDialog != null && mContactDialog.isShowing()");
                mSettingSwitch.setChecked(true);
                mSwitchText.setText(R.string.on_text);
                setStyle(true);
            }
        }
        mSettingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onChangeSendHelpSwitch();
            }
        });
        // The observer is registered with descendants included, each time this method runs.
        getActivity().getContentResolver().registerContentObserver(
                Settings.System.getUriFor("send_dual_captured_image"), true, mSafetyStatusObserver);
        boolean isSupportedSendHelpMessage;
        // Send help counts as enabled only when safety_enable is exactly 1.
        int mCheckSOS = HostManagerUtils.getDBInt(mContext, "safety_enable", 0);
        if (mCheckSOS == 1 ) {
            isSupportedSendHelpMessage = true;
        } else {
            isSupportedSendHelpMessage = false;
        }
            Log.d(TAG,"isSupportedSendHelpMessage : "+isSupportedSendHelpMessage);
                mPager= (CustomViewPagerSafety) (getActivity().findViewById(R.id.pager));
                mPageMark= (LinearLayout)(getActivity().findViewById(R.id.indicatorlayout));
                String phoneLng = mContext.getResources().getConfiguration().locale.getLanguage();
                boolean isGearHFPSupported = Utilities.isSupportFeatureWearable(HostManagerUtils.getCurrentDeviceID(mContext), "support.hfp");
                // Without the "support.hfp" feature one dot is hidden: the last one normally, the
                // first one for right-to-left languages, because the order is mirrored there.
                if(!isGearHFPSupported){
                    if(phoneLng.equalsIgnoreCase("iw") || phoneLng.equalsIgnoreCase("ar") || phoneLng.equalsIgnoreCase("ur")){
                         mPageMark.getChildAt(0).setVisibility(View.GONE);
                    }
                    else{
                     mPageMark.getChildAt(mPageMark.getChildCount()-1).setVisibility(View.GONE);
                    }
                }
                safety_solution_install = HostManagerUtils.getDBInt(mContext, "send_help_sos_install_pref", 0);
                safety_solution_available = HostManagerUtils.getDBInt(mContext, "send_help_sos_available_pref", 0);
                // An unset selection defaults to "samsung", so a fresh install starts in the
                // built-in mode.
                selected_safety_mode = HostManagerUtils.getDBString(mContext, "pref_emergency_user_select", "samsung");
                safety_install_app = HostManagerUtils.getDBString(mContext, "pref_emergency_install_app", "samsung");
                Log.d(TAG,"selected_safety_mode : "+selected_safety_mode);
                if(selected_safety_mode!=null){
                        // The indicator is hidden only when a mode other than "samsung" is
                        // selected and both the available flag and the installed flag are exactly
                        // 1.
                        if(!selected_safety_mode.equalsIgnoreCase("samsung")&& safety_solution_available==1 && safety_solution_install==1){
                               mPageMark.setVisibility(View.GONE);
                        }
                }
                try {
                mPagerAdapter = new HMSettingSendHelpMessageAdapter(getActivity());
                mPager.setAdapter(mPagerAdapter);
                }catch (Exception e) {
                Log.e(TAG, "Exception e = "+e);
                }

                mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int selected_page) {
                        Log.d(TAG,"mPrevPosition : "+mPrevPosition);
                        Log.d(TAG,"selected_page : "+selected_page);

                        String phoneLng = mContext.getResources().getConfiguration().locale.getLanguage();
                        // Right-to-left languages count pages from the other end
                        if(phoneLng.equalsIgnoreCase("iw") || phoneLng.equalsIgnoreCase("ar") || phoneLng.equalsIgnoreCase("ur")){
                            // For right-to-left languages the page index is mirrored against the
                            // dot count. For example, with 4 dots, page 0 lights dot 3 and page 3
                            // lights dot 0.
                            selected_page = mPageMark.getChildCount()-1-selected_page;
                        }
                        int noOfPages = mPagerAdapter.getCount();
                        try {
                        // Dots are updated only when the indicator has at least 4 children. Any
                        // exception from a missing child is logged, and the dots keep their
                        // previous look.
                        if (mPageMark.getChildCount() >= 4){
                                for (int i = 0; i < noOfPages; i++) {
                                    if (i == selected_page){
                                    mPageMark.getChildAt(i).setBackgroundResource(R.drawable.gm_page_indicator_on);
                                    }else{
                                     mPageMark.getChildAt(i).setBackgroundResource(R.drawable.gm_page_indicator_off);
                                    }
                                }
                            mPrevPosition = selected_page;
                        }
                     } catch (Exception e) {
                      Log.d(TAG, "Exception : "+e);
                        }
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }
                });

            if (isSupportedSendHelpMessage) {
                // The listener is detached so that restoring the switch from stored state does not
                // fire onCheckedChanged; it is reattached right after.
                mSettingSwitch.setOnCheckedChangeListener(null);
                // The switch is only restored to on when at least one emergency contact exists;
                // with none it keeps its current state.
                if (queryEmergencyContactSize(mContext) != 0){
                    mSettingSwitch.setChecked(true);
                    setVisibilityMenu(true);
                    mSwitchText.setText(R.string.on_text);
                    setStyle(true);
                }
                mSettingSwitch.setOnCheckedChangeListener(this);
            } else {
                // In this branch the listener set above is still attached, so unchecking here can
                // call onChangeSendHelpSwitch before the fragment itself becomes the listener.
                SafetyAgree = HostManagerUtils.getDBInt(mContext, "PrefSafetyAgreementsDoNotAgain", 0);
                if (SafetyAgree == 1){
                    mSettingSwitch.setChecked(false);
                    setVisibilityMenu(false);
                }
                mSettingSwitch.setOnCheckedChangeListener(this);
                int mSOSToast = HostManagerUtils.getDBInt(mContext, "show_popup_sos_will_not_be_sent", 0);
                Log.d(TAG, "mSOSToast :: "+mSOSToast);
                // The toast is one-shot: the flag is reset to 0 right after it is shown.
                if (mSOSToast == 1){
                    Toast.makeText(getActivity(), getString(R.string.setting_safety_no_contact_toast), Toast.LENGTH_LONG).show();
                    HostManagerUtils.putDBInt(mContext, "show_popup_sos_will_not_be_sent", 0);
                }
            }
            // Samsung mode with the switch on but no emergency contact turns the switch off and
            // persists safety_enable as 0. The fragment is the listener by now, so this change
            // reaches onCheckedChanged. loadSetting runs only on the other path.
            if (selected_safety_mode != null && (queryEmergencyContactSize(mContext) == 0) && mSettingSwitch.isChecked() && selected_safety_mode.equalsIgnoreCase("samsung")) {
                Log.d(TAG, "Primary contact is Empty. move to Primary page");
                mSettingSwitch.setChecked(false);
                HostManagerUtils.putDBInt(mContext, "safety_enable", 0);
            } else{
                Log.d(TAG, "Primary contact is Exist. move to Sendhelp Page");
                    // The label and style are brought in line with the final switch state before
                    // loadSetting.
                    if (mSettingSwitch.isChecked()) {
                           mSwitchText.setText(R.string.on_text);
                           setStyle(true);
                       } else {
                           mSwitchText.setText(R.string.off_text);
                           setStyle(false);
                       }
                loadSetting();
            }
    }
}

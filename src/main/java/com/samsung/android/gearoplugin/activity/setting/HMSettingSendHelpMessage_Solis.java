/*
 * Settings screen for the watch's SOS help-message feature. It lets the user switch the feature
 * on, pick recipients, and set silent calls, location sharing, a countdown and a partner safety
 * solution. onStart reloads the emergency contacts, asks the host manager for solution info
 * (answered through mSafetyHandler) and calls initializeView, which binds the rows, builds the
 * explanation pager and calls loadSetting to choose a layout from stored flags and the "S1status"
 * extra; onResume then refreshes the recipient summary and the mirrored flags. Once this fragment
 * is the switch listener, each switch change reaches setSOSdata, which checks agreement and
 * contacts, writes the host manager and local database values and calls sendSafetyOnOff to notify
 * the watch. The contact lists and the solution mode fields are static and shared with the pager
 * adapter, and the switch listener is detached around programmatic changes.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextWithRadioItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingSingleTextWithRadioItem;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.cards.CustomViewPagerSafety;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.commonui.CustomDialog;
import com.samsung.android.gearoplugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.Map;

/**
 * Implements CompoundButton.OnCheckedChangeListener so the fragment itself can be attached to
 * mSettingSwitch. initializeView first attaches an anonymous listener that only updates text,
 * style and menu, then swaps in this one. loadSetting and onPause detach it around programmatic
 * changes.
 */
public class HMSettingSendHelpMessage_Solis extends BaseFragment implements
        CompoundButton.OnCheckedChangeListener {

    /**
     * Page counts named in the log lines of HMSettingSendHelpMessageAdapter.getCount, which
     * returns the same numbers as literals. For example, it returns 4 with the "support.hfp"
     * feature and the glympse flag set, and 3 without hands-free support but with the flag.
     */
    private static final int NUM_PAGES = 4;
    private static final int WC1_NUM_PAGES = 3;
    private static final int ADT_NUM_PAGES = 1;

    /**
     * Counts for the glympse-less cases in getCount: 2 pages when the watch lacks "support.hfp", 3
     * pages when it has it.
     */
    private static final int GLYMPSE_WITHOUT_HFP = 2;
    private static final int GLYMPSE_WITH_HFP = 3;

    /**
     * Key of the agreement flag. The code reads and writes the same literal through
     * HostManagerUtils, the host manager preference file "PrefSettings" and the hostmanager
     * provider settings. setSOSdata treats 0 as not yet agreed and opens the agreement screen.
     */
    private static final String PREF_ITEM_SAFETY_AGREEMENT_DIALOG_DO_NOT_AGAIN = "PrefSafetyAgreementsDoNotAgain";

    /**
     * Voice recording state passed to sendSafetyOnOff. It is static, so every instance shares it;
     * loadSetting sets it from "send_vocrec" and notSupportSendSoundRecording forces it to false.
     */
    private static Boolean mGetVoiceRecording = false;

    /**
     * Taken from HostManagerUtils.getCurrentDeviceID in onCreateView and used only to look up
     * mDeviceName for logging.
     */
    private String mBTAddress;

    private String mDeviceName;

    /**
     * Package name of the partner app. loadSetting passes the same literal to
     * checkInstalledPackage, and the same package is launched from the mS1partnerLayout gear icon
     * and from the sign-up dialog.
     */
    private static final String PACKAGE_NAME_S1_SOLUTION = "kr.co.s1.safeservice.gearmobile.alarm";

    /**
     * Keys in the HostManagerUtils database. This one is the picture flag that
     * mSafetyStatusObserver watches and loadSetting inverts into "safety_cam_disable"; the keys
     * below are written as literals by setSOSdata, onResume and loadSetting.
     */
    private static final String SEND_DUAL_CAPTURED_IMAGE = "send_dual_captured_image";

    /**
     * Set to 1 or 0 together with USER_AGREE_TO_USE_LOCATION_SERVICE wherever the switch state is
     * mirrored, in onResume and setSOSdata.
     */
    private static final String SEND_B_EMERGENCY_MESSAGE = "send_b_emergency_message";

    /**
     * Voice recording flag that loadSetting reads into mGetVoiceRecording and
     * notSupportSendSoundRecording resets to 0.
     */
    private static final String SEND_VOCREC = "send_vocrec";

    private static final String USER_AGREE_TO_USE_LOCATION_SERVICE = "user_agree_to_use_location_service";

    /**
     * One-shot flag: when it is 1, initializeView shows a no-contact toast on the disabled path
     * and then stores 0, so the toast appears once.
     */
    private static final String SHOW_POPUP_SOS_WILL_NOT_BE_SENT = "show_popup_sos_will_not_be_sent";

    /**
     * Carrier names compared in isKoreanSim against the host SIM carrier returned by
     * HostManagerInterface.getSIMCarrier. A match on any of the three, plus a readable wearable
     * status, makes that method return true.
     */
    private static final String SK_CARRIER = "SKT";

    private static final String KT_CARRIER = "KT";

    private static final String LG_CARRIER = "LGT";

    /**
     * Zero-based page indices of the SOS pager, matching the positions instantiateItem switches on
     * (0 to 3).
     */
    private static final int PAGE_INDEX_1 = 0;

    private static final int PAGE_INDEX_2 = 1;

    private static final int PAGE_INDEX_3 = 2;

    private static final int PAGE_INDEX_4 = 3;

    /**
     * Name of the host manager preference file that onStart writes the agreement flag into.
     */
    private static final String PREF_SETTING = "PrefSettings";

    private static final String PREF_SALOG_SOS = "PrefSALogSOS";

    /**
     * Screen id and event ids for SALogUtil. The calls in this class pass the same values as
     * literals, e.g. insertSALog("300", 3000L, ...) for switch label changes and 3004L for the
     * recipient count in onResume.
     */
    public static final String SA_LOG_SCREEN_ID_SOS_REQUEST = "300";

    public static final long SA_SOS_BACK_EVENT = 1000;

    public static final long SA_SOS_SWITCH_EVENT = 3000;

    public static final long SA_SOS_CALL_EVENT = 3001;

    public static final long SA_SOS_COUNT_EVENT = 3002;

    public static final long SA_SOS_SWITCH_STATUS = 3003;

    public static final long SA_SOS_RECIPIENT_STATUS = 3004;

    /**
     * Keys handed to SALogUtil.registerPrefValueSALog. "3005" records the silent call choice in
     * loadSetting (0 for none, 1 for silent) and "3006" the delay timer choice in
     * onClickDelayTimerLayout.
     */
    public static final String SA_SOS_CALL_STATUS = "3005";

    public static final String SA_SOS_COUNT_STATUS = "3006";

    /**
     * True when initializeView rebuilds the screen while the emergency contact picker is still
     * open. setStatusSOSMenu then keeps the silent call row checked even though the stored choice
     * is still "none".
     */
    public boolean isPopupDialog = false;

    contactDialog mDialog = new contactDialog();

    /**
     * Keys holding the contact chosen for silent calls. The picker handlers store name and number
     * under the same literals, and onResume and loadSetting read the name back.
     */
    private static final String PREF_EMERGENCY_CALL_NAME = "send_help_emergency_contact_name_pref";

    private static final String PREF_EMERGENCY_CALL_NUMBER = "send_help_emergency_contact_number_pref";

    /**
     * Parallel lists of the emergency contacts' display names and numbers, filled by
     * queryEmergencyContactInfo. Index i of one list belongs to index i of the other, and the
     * picker dialogs use the selected row index (msg.what) on both. They are static, so every
     * instance of this class and every later visit share and overwrite them.
     */
    public static ArrayList<String> sContactName = new ArrayList<>();

    public static ArrayList<String> sContactNumber = new ArrayList<>();

    private static String TAG = HMSettingSendHelpMessage_Solis.class
            .getSimpleName();

    /**
     * Hosting activity, set in onCreateView and cleared in onDestroy. setSOSdata falls back to
     * getActivity() when it is null, but most other methods dereference it directly and need the
     * fragment to be attached.
     */
    private Activity mContext = null;

    private TextView mSwitchText = null;

    /**
     * Type of the last connected device, read in onStart from the hostmanager provider settings.
     */
    private String device_type;

    /**
     * Row around the on/off switch; a click anywhere on it goes to onClickSendHelp. setStyle swaps
     * its background between the enabled and normal drawables and returns early while this is
     * still null.
     */
    private RelativeLayout mSendhelpSwitchLayout;

    /**
     * Dialog asking the user to add recipients, created by onClickSendhelpMessageWhenContactEmpty.
     * While it is showing, initializeView, loadSetting and onResume keep the switch on, and
     * onDestroy dismisses it.
     */
    private CommonDialog mContactDialog;

    private SettingDoubleTextItem mSosContact;

    /**
     * Container of the page indicator dots under mPager. The code uses one child view per possible
     * page and only redraws the dots when there are at least 4 children.
     */
    private LinearLayout mPageMark = null;

    /**
     * User's choice from "pref_emergency_user_select" ("samsung", "adt" or "Other app name"),
     * shared with HMSettingSendHelpMessageAdapter.getCount and setVisibilityGearSOSStatus.
     * initializeView loads it, and onClickSendHelp, setSOSdata and updatescreen read it again.
     */
    private static String selected_safety_mode = "";

    /**
     * Installed solution app name from "pref_emergency_install_app", default "samsung".
     * setVisibilityGearSOSStatus and loadSetting compare it against "adt" and "Other app name".
     */
    private static String safety_install_app = "";

    /**
     * Availability and install flags (0 or 1) of the partner solution; mSafetyHandler stores them
     * in the database and initializeView loads them. getCount shows a single page when both are 1
     * and the mode is not "samsung", and loadSetting may clear the install flag for a Korean SIM.
     */
    private static int safety_solution_available = 0;

    private static int safety_solution_install = 0;

    /**
     * Lazily created reader used by getValueFromFile for the debug MCC and MNC values; it is
     * static, so one reader serves every call.
     */
    private static CallforwardingUtil.ReadValues mReadValues = null;

    /**
     * Reports whether the host SIM belongs to the carrier in SK_CARRIER, KT_CARRIER or LG_CARRIER,
     * and only when the device supports number sync. The three branches differ only in the
     * carrier; each returns true once the wearable status can be read, and the wearable MCC, MNC
     * and carrier it derives are only logged. Example: host carrier "KT" with a non-null
     * DeviceInfo returns true; with a null DeviceInfo it falls through to false.
     */
    public static boolean isKoreanSim(String deviceID) {

        if (CallforwardingUtil.hasNumberSyncFeature(deviceID) == true) {

            // getMCC and getMNC read the host status and, on debuggable builds, may replace it
            // with values from CallforwardingUtil.ReadValues.
            String host_MCC = getMCC();

            String host_MNC = getMNC();

            String host_carrier = HostManagerInterface.getInstance()
                    .getSIMCarrier(deviceID, host_MCC, host_MNC);

            Log.d(TAG, "host_MCC : " + host_MCC + ", host_MNC : " + host_MNC
                    + ", host_carrier : " + host_carrier);

            // check for Korean SIM support
            if (SK_CARRIER.equals(host_carrier)) {

                Log.d(TAG, "isSupportNumberSync() - host device supports numbersync.");

                // A null wearable status skips the return, so the method can still fall through to
                // false for a matching carrier.
                DeviceInfo mDeviceInfo = HostManagerInterface.getInstance().getWearableStatus(deviceID);
                if (mDeviceInfo != null) {
                    String wearable_MCC = mDeviceInfo.getMCC();
                    String wearable_MNC = mDeviceInfo.getMNC();
                    String wearable_carrier = HostManagerInterface
                            .getInstance().getSIMCarrier(deviceID,
                                    wearable_MCC, wearable_MNC);

                    Log.d(TAG, "wearable_MCC : " + wearable_MCC
                            + ", wearable_MNC : " + wearable_MNC
                            + ", wearable_carrier : " + wearable_carrier);

                    return true;
                }
            }

            // check for Korean SIM support
            if (KT_CARRIER.equals(host_carrier)) {

                Log.d(TAG, "isSupportNumberSync() - host device supports numbersync.");

                DeviceInfo mDeviceInfo = HostManagerInterface.getInstance().getWearableStatus(deviceID);
                if (mDeviceInfo != null) {
                    String wearable_MCC = mDeviceInfo.getMCC();
                    String wearable_MNC = mDeviceInfo.getMNC();
                    String wearable_carrier = HostManagerInterface
                            .getInstance().getSIMCarrier(deviceID,
                                    wearable_MCC, wearable_MNC);

                    Log.d(TAG, "wearable_MCC : " + wearable_MCC
                            + ", wearable_MNC : " + wearable_MNC
                            + ", wearable_carrier : " + wearable_carrier);

                    return true;
                }
            }

            // check for Korean SIM support
            if (LG_CARRIER.equals(host_carrier)) {

                Log.d(TAG, "isSupportNumberSync() - host device supports numbersync.");

                DeviceInfo mDeviceInfo = HostManagerInterface.getInstance().getWearableStatus(deviceID);
                if (mDeviceInfo != null) {
                    String wearable_MCC = mDeviceInfo.getMCC();
                    String wearable_MNC = mDeviceInfo.getMNC();
                    String wearable_carrier = HostManagerInterface
                            .getInstance().getSIMCarrier(deviceID,
                                    wearable_MCC, wearable_MNC);

                    Log.d(TAG, "wearable_MCC : " + wearable_MCC
                            + ", wearable_MNC : " + wearable_MNC
                            + ", wearable_carrier : " + wearable_carrier);

                    return true;
                }
            }

        }
        // Reached when number sync is not supported, when the host carrier matches none of the
        // three names, or when the wearable status is null.
        return false;
    }

    /**
     * True only for the four listed sales codes. The comparison is made on the constant side, so a
     * null salesCode returns false instead of throwing. Example: "DCM" gives true, "XAA" gives
     * false.
     */
    public static boolean isJapanRegionGearSVoiceSamsung(String salesCode) {
        boolean ret = false;
        Log.d(TAG, "Sales code = " + salesCode);
        if ("XJP".equals(salesCode) || "DCM".equals(salesCode)
                || "KDI".equals(salesCode) || "SBM".equals(salesCode)) {
            ret = true;
        }
        return ret;
    }

    /**
     * Host SIM mobile country code from the host status reported by HostManagerInterface, or null
     * when no status is available and no override applies.
     */
    public static String getMCC() {

        Log.d(TAG, "getMCC()");

        String mcc = null;

        DeviceInfo mDeviceInfo = HostManagerInterface.getInstance()
                .getHostStatus();

        if (mDeviceInfo != null) {

            mcc = mDeviceInfo.getMCC();
        }

        // On debuggable builds a non-null value from getValueFromFile(0) overrides the real one; a
        // null result keeps the host value.
        if (Utilities.DEBUGGABLE()) {

            String testMCC = getValueFromFile(0);
            if (testMCC != null) {
                Log.d(TAG, "testMCC = " + testMCC);

                mcc = testMCC;
            } else {
                Log.d(TAG, "testMCC is null");
            }
        }

        return mcc;
    }

    /**
     * Host SIM mobile network code, built exactly like getMCC but with getValueFromFile(1) as the
     * debug override.
     */
    public static String getMNC() {

        Log.d(TAG, "getMNC()");

        String mnc = null;

        DeviceInfo mDeviceInfo = HostManagerInterface.getInstance()
                .getHostStatus();

        if (mDeviceInfo != null) {
            mnc = mDeviceInfo.getMNC();
        }

        if (Utilities.DEBUGGABLE()) {

            String testMNC = getValueFromFile(1);
            if (testMNC != null) {
                Log.d(TAG, "testMNC = " + testMNC);

                mnc = testMNC;
            } else {
                Log.d(TAG, "testMNC is null");
            }
        }

        return mnc;
    }


    /**
     * Returns the MCC for key 0 and the MNC for key 1 from the shared ReadValues reader; any other
     * key returns null. The reader is created on first use.
     */
    private static String getValueFromFile(int key) {

        String values = null;

        if (mReadValues == null) {
            mReadValues = new CallforwardingUtil.ReadValues();
        }

        switch (key) {
            case 0:
                values = mReadValues.getMCC();
                break;
            case 1:
                values = mReadValues.getMNC();
                break;
        }

        return values;
    }

    /**
     * Titles the action bar with the same string onCreateView sets on the activity.
     */
    @Override
    protected void customizeActionBar() {

        mActionBarHelper.setActionBarTitle(R.string.setting_safety_list);
    }

    /**
     * Inflates the layout and captures the device id, the device name and the "SafetyAgree" extra.
     * The views inside the layout are bound later by initializeView through
     * getActivity().findViewById, which finds them only once this view is attached; that is why
     * onStart, not this method, wires them up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.i(TAG, "onCreateView()");

        mContext = getActivity();

        mContext.setTitle(mContext.getString(R.string.setting_safety_list));

        mBTAddress = HostManagerUtils.getCurrentDeviceID(mContext);

        mDeviceName = HostManagerUtils.getBTName(mBTAddress);

        Log.d(TAG, "mDeviceName : " + mDeviceName);

        View rootView = inflater.inflate(
                R.layout.activity_settings_send_help_message_gears3, container,
                false);

        // The launching intent must carry extras, because getExtras returns null for an intent
        // without any and the getString call below would then throw. onStart relies on the same
        // extras for "S1status".
        Intent activityIntent = mContext.getIntent();

        Bundle extras = activityIntent.getExtras();

        Log.d(TAG, "getActivity().getIntent() : " + activityIntent);
        Log.d(TAG, "switchOnFlag : " + mSwitchOnFlag);

        // Empty when the extra is absent. A value of "yes" makes loadSetting and onResume turn the
        // switch on even when "safety_enable" is 0.
        mSafetyAgree = extras.getString("SafetyAgree", "");

        Log.d(TAG, "mSafetyAgree " + mSafetyAgree);

        mSendhelpSwitchLayout = (RelativeLayout) rootView
                .findViewById(R.id.switch_container);

        // The whole row acts as the toggle; onClickSendHelp flips the switch itself and handles
        // missing contacts or agreement.
        mSendhelpSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickSendHelp();
            }
        });

        // Computed once per view creation. The adapter reads isGlympseSupported both for its page
        // count and for the layouts at positions 1 and 2.
        deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        isGlympseSupported = Utilities.isSupportFeatureWearableGlympse(
                deviceId, "support.glympse");
        return rootView;
    }

    /**
     * Host manager singleton, refreshed in onStart, initializeView and sendSafetyOnOff.
     * loadSetting and setSOSdata call it without a null check.
     */
    private HostManagerInterface mHostManagerInterface = null;

    /**
     * Settings object for the current device, fetched in onStart and again lazily in
     * sendSafetyOnOff. Its safety flag is kept in step with what is sent to the watch.
     */
    private SettingsSetup mSettingsSetup = null;

    private CustomViewPagerSafety mPager = null;

    /**
     * Recreated whenever the selected solution changes, so the pager asks getCount again. The dot
     * logic in onResume and the page listener read its count.
     */
    private PagerAdapter mPagerAdapter = null;

    /**
     * On/off switch of the feature. onResume and setSOSdata mirror its checked state into the
     * location and message flags, and setSOSdata and loadSetting into "safety_enable" and
     * "send_help_pref".
     */
    private Switch mSettingSwitch = null;

    /**
     * Status from the "S1status" intent extra, "" by default. loadSetting branches on
     * "service_start", "install_available" and "service_stop", and clears it after building the
     * expiry dialog so that dialog is built once per instance.
     */
    private String mS1status = null;

    private String mSafetyAgree = null;

    /**
     * Value of "sos_s1_service_available". loadSetting treats "1" and "3" as an active service and
     * anything else as not signed up; null is first mapped to "0".
     */
    private String mS1service = null;

    /**
     * Recipient summary for mSosContact, rebuilt in onResume by joining the contact names.
     */
    private String mSOSNameArray = null;

    /**
     * Working copy of "send_help_silent_call_pref". The values this class writes are "none",
     * "silent", "s1", "adt" and "Other app name", and every reader maps null to "none" before
     * comparing.
     */
    private String safety_silent_call = null;

    /**
     * Agreement flag last read from "PrefSafetyAgreementsDoNotAgain". setSOSdata, onClickSendHelp
     * and initializeView each reload it before deciding.
     */
    private int SafetyAgree = 0;

    /**
     * mAdvancedFeature is shown by setVisibilityS1Status and mSOSFeature by
     * setVisibilityGearSOSStatus. Each setVisibility... method hides at least one of the two, so
     * they are never both made visible.
     */
    private LinearLayout mAdvancedFeature = null;

    private LinearLayout mSOSFeature = null;

    private SettingSingleTextWithRadioItem mS1partnerLayout = null;

    /**
     * Radio-style rows kept mutually exclusive by hand: each click handler checks its own row and
     * unchecks the others, because they are separate views.
     */
    private SettingSingleTextWithRadioItem mSilentCall_None = null;

    private SettingSingleTextWithRadioItem mADT_SOS = null;

    private SettingSingleTextWithRadioItem mSER_SOS = null;

    private SettingSingleTextWithRadioItem mSamsung_SOS = null;

    private SettingDoubleTextWithRadioItem mSilentCall_On = null;

    /**
     * Switch rows for location sharing, the countdown before sending and silent calls. Their
     * clicks go to onClickLocationLayout, onClickDelayTimerLayout and onClickSilentCallLayout.
     */
    private SettingDoubleTextWithSwitchItem mLocationLayout = null;

    private SettingDoubleTextWithSwitchItem mDelayTimerLayout = null;

    private SettingDoubleTextWithSwitchItem mSilentCallLayout = null;

    /**
     * Dividers shown and hidden together with the rows they separate. The hands-free checks in the
     * visibility methods switch mSilentCallDivider and mS1SilentCall_Divider along with the silent
     * call rows.
     */
    private View mSilentCallDivider = null;

    private View mS1SilentCall_Divider = null;

    private View mLocationDivider = null;

    private View mContactlistDivider = null;

    /**
     * Hidden measuring texts whose measured heights updatescreen folds into pagerMaxHeight.
     */
    private TextView mFaketext, mFaketext2;

    /**
     * Current device id, refreshed in onCreateView, onStart, initializeView and loadSetting; the
     * sendJSONDataFromApp calls in loadSetting use it.
     */
    private String deviceId = null;

    /**
     * Contact picker for silent calls. It is set to null when the user cancels or picks a row, so
     * a non-null, showing instance means the picker is still open; the rebuild paths then keep the
     * silent call rows checked.
     */
    private CustomDialog mEmergencyContactDialog = null;

    /**
     * Notice or sign-up dialog for the partner solution. A new one is built only when none exists
     * or the current one is not showing.
     */
    private CommonDialog mSOS_SOLUTION_Dialog = null;

    /**
     * Set when turning the switch on had to wait for the agreement screen or for contacts.
     * loadSetting consumes it once, counting an app rating event and then clearing it.
     */
    private boolean mSwitchOnFlag = false;

    /**
     * Last highlighted dot index, updated by the page listener and the dot reset code; for
     * right-to-left languages it starts from the last dot.
     */
    private int mPrevPosition = 0;

    /**
     * Passed as the third argument to setListAdapter_left when the picker opens; it stays 0
     * throughout this class.
     */
    private int mEmergencyContactDialogListNotSelect = 0;

    /**
     * Defaults to true until onCreateView asks the wearable for the "support.glympse" feature.
     */
    private boolean isGlympseSupported = true;

    /**
     * Largest measured height of mFaketext and mFaketext2 seen so far; updatescreen only ever
     * raises it.
     */
    private int pagerMaxHeight = 0;

    /**
     * Watches the "send_dual_captured_image" system setting. On each change it reads the value
     * from the HostManagerUtils database and logs it, leaving -1 in place when the read throws.
     * Registered in initializeView and unregistered in onDestroy.
     */
    private final ContentObserver mSafetyStatusObserver = new ContentObserver(
            new Handler()) {
        @Override
        public void onChange(boolean selfChange) {

            int safetyValue = -1;

            try {
                safetyValue = HostManagerUtils.getDBInt(mContext,
                        SEND_DUAL_CAPTURED_IMAGE, 0);

                Log.d(TAG, "Observed SafetyDeclared status : " + safetyValue);
            } catch (Exception e) {

                e.printStackTrace();
            }

            Log.d(TAG, "safetyStatusObserver ::  " + safetyValue);

            super.onChange(selfChange);
        }
    };

    /**
     * Receives the solution info that onStart requests with getSOSInfo(deviceId, "adt") after
     * registering this handler through setADTCheckListenerListener. Only message code 7051 is
     * handled; other codes go straight to the base handler.
     */
    private Handler mSafetyHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            Log.d(TAG, "mSafetyHandler StartHandler");

            Bundle bundle;

            int Solutioninfo_install;

            int Solutioninfo_available;

            switch (msg.what) {
                case 7051:

                    bundle = new Bundle();

                    bundle = msg.getData();

                    // The bundle carries the solution name and app id as strings and the install
                    // and available flags as ints; each flag defaults to 0 when missing.
                    String SOS_Solution = bundle.getString("Solution_name");

                    String SOS_App_ID = bundle.getString("Solution_app_id");

                    Solutioninfo_install = bundle.getInt(
                            "Solution_info_install", 0);

                    Solutioninfo_available = bundle.getInt(
                            "Solution_info_available", 0);

                    Log.d(TAG, "SOS_Solution :: " + SOS_Solution
                            + " SOS_App_ID :: " + SOS_App_ID
                            + " Solutioninfo_install :: " + Solutioninfo_install
                            + " Solutioninfo_available"
                            + Solutioninfo_available);

                    // Stops when the fragment is detached, because the writes below need a content
                    // resolver and initializeView needs the activity.
                    if (getContext() == null || getContext().getContentResolver() == null) {

                        return;
                    }

                    // Name and app id go to the backup shared preference file; initializeView
                    // reads the name back from "pref_emergency_install_app" into
                    // safety_install_app.
                    HostManagerUtils.putDBString(
                            mContext,
                            "bnr_hm_shared_preference",
                            "pref_emergency_install_app",
                            SOS_Solution);

                    HostManagerUtils.putDBString(
                            mContext,
                            "bnr_hm_shared_preference",
                            "pref_emergency_app_id",
                            SOS_App_ID);


                    // Flags that initializeView reads back into safety_solution_available and
                    // safety_solution_install, which drive getCount and the branch loadSetting
                    // takes.
                    HostManagerUtils
                            .putDBInt(
                                    mContext,
                                    "send_help_sos_available_pref",
                                    Solutioninfo_available);

                    HostManagerUtils
                            .putDBInt(
                                    mContext,
                                    "send_help_sos_install_pref",
                                    Solutioninfo_install);


                    // Rebuilds the whole screen so the new flags take effect; initializeView
                    // reloads them from the database and may end in loadSetting.
                    initializeView();
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Binds every row of the layout, attaches the click handlers, sets up the pager and its dots,
     * and decides the switch state. It then calls loadSetting unless the "samsung" mode is on with
     * no contacts. It runs from onStart and again whenever mSafetyHandler receives solution info.
     */
    private void initializeView() {
        Log.i(TAG, "initializeView()");
        // Cleared here and set again below only if the picker is still showing, so
        // setStatusSOSMenu sees the current state.
        isPopupDialog = false;
        mHostManagerInterface = HostManagerInterface.getInstance();
        deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        mSwitchText =null;
        // Views are looked up through the activity, so this method needs the fragment's view to be
        // attached.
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
        // Only this row is null-checked; the rows below are dereferenced directly and must exist
        // in the layout.
        if (mSilentCallLayout != null){
            mSilentCallLayout.setEnabled(true);
            mSilentCallLayout.setFocusable(false);
        }
        mSosContact.setFocusable(true);

        // The gear icon on the partner row starts the partner app's SplashActivity in a new task,
        // clearing any activities above it.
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
        // The gear icon on mADT_SOS opens a web page. If no activity can handle the intent, the
        // exception is logged and nothing else happens.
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
        // Choosing "none" writes the value to both the host manager preference and the local
        // database, restores the default subtext of mSilentCall_On, and resends the current switch
        // state through setSOSdata.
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
                 setSOSdata(mSettingSwitch.isChecked());
             }
        });
        // Choosing silent call checks the row at once and opens a contact picker. The choice is
        // stored only when a contact is picked; cancelling reverts to "none" in both stores.
        mSilentCall_On.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 mSilentCall_None.setChecked(false);
                 mSilentCall_On.setChecked(true);
                 mS1partnerLayout.setChecked(false);
                 // Kept in a field so initializeView, loadSetting and onResume can see that the
                 // picker is open.
                 mEmergencyContactDialog = new CustomDialog(getActivity(), 7);
                 mEmergencyContactDialog.setCanceledOnTouchOutside(false);
                 mEmergencyContactDialog.setTitleText(R.string.sos_silent_call);
                 mEmergencyContactDialog.setCancelHandler(new Handler() {
                     @Override
                     public void handleMessage(Message msg) {
                         if (mEmergencyContactDialog != null) {
                             // Dismissing is skipped when the activity is finishing. The field is
                             // cleared either way, so later checks treat the picker as closed.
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
                         // msg.what is the picked row and indexes both parallel contact lists, so
                         // the lists must still match the rows shown in the picker.
                         String contactNumber = sContactNumber.get(msg.what);
                         // The number, the name and the "silent" choice are each written twice, to
                         // the device's host manager preference and to the local database, so both
                         // stores agree.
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
                         mEmergencyContactDialog = null;
                         setSOSdata(mSettingSwitch.isChecked());

                     }
                 });

                 // The adapter is set after show(), using the current static contact lists.
                 mEmergencyContactDialog.show();
                 mEmergencyContactDialog.setListAdapter_left(sContactName, sContactNumber,mEmergencyContactDialogListNotSelect);
             }
        });
        // Selecting the partner row builds a notice dialog whose OK and Back both only dismiss it.
        // It then checks this row, stores "s1" in both stores and resends the switch state.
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
                 commonDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
                 @Override
                 public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                     boolean result = false;
                     // Back consumes the key and closes the dialog; other keys are left to the
                     // default handling.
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
        // Choosing mADT_SOS hides the contact, delay timer, location and silent call rows, stores
        // "adt" as both the silent call value and the user selection, hides the dots and rebuilds
        // the pager adapter.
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
                 // The "none" written here is overwritten a few steps later by "adt" in the same
                 // two stores, so "adt" is what remains.
                 HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext),
                             "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");
                 HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "none");

                 mSosContact.setVisibility(View.GONE);
                 mContactlistDivider.setVisibility (View.GONE);
                 mDelayTimerLayout.setVisibility(View.GONE);
                 HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext),
                             "bnr_hm_shared_preference", "send_help_silent_call_pref", "adt");
                 HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref", "adt");
                 HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "pref_emergency_user_select", "adt");
                 // With a non-"samsung" selection getCount may return a single page, so the dots
                 // are hidden rather than redrawn.
                 mPageMark.setVisibility(View.GONE);

                 // A new adapter makes the pager ask getCount again, and getCount reads the static
                 // mode fields rather than the database. Exceptions are only logged.
                 try {
                 mPagerAdapter = new HMSettingSendHelpMessageAdapter(getActivity());
                 mPager.setAdapter(mPagerAdapter);
                 }catch (Exception e) {
                 Log.e(TAG, "Exception e = "+e);
                 }
                 setSOSdata(mSettingSwitch.isChecked());
             }
        });
        // Same as the mADT_SOS handler, but both stores get the value "Other app name" and there
        // is no intermediate "none" write.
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
        // Choosing mSamsung_SOS brings back the contact and delay timer rows, plus the silent call
        // row where the watch supports "support.hfp". The silent call value is derived from
        // whether mSilentCallLayout is still checked, and the user selection becomes "samsung".
        mSamsung_SOS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mADT_SOS.setChecked(false);
                mSER_SOS.setChecked(false);
                mSamsung_SOS.setChecked(true);
                mSilentCallDivider.setVisibility(View.VISIBLE);
                mLocationDivider.setVisibility (View.GONE);
                mLocationLayout.setVisibility(View.GONE);
                // Without hands-free support every silent call row is hidden. With it only
                // mSilentCallLayout and its divider show, while mSilentCall_On stays hidden.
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
                // Keeps the previous silent call choice: a checked row stores "silent", otherwise
                // "none".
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
                // Redraws the dots only when the container has at least 4 children. All dots are
                // hidden, the first getCount() are shown, and the first one is lit, or the last
                // for right-to-left languages. Example: 4 dots and 3 pages show dots 0 to 2 with
                // dot 0 lit in a left-to-right language.
                if (mPageMark.getChildCount() >= 4){
                        String phoneLng = mContext.getResources().getConfiguration().locale.getLanguage();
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
                // The dots are shown again for the "samsung" mode after the partner handlers hid
                // them.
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
        // Any exception raised while opening the contacts screen or asking for permission is
        // logged and ignored.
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
        // Bound here, after the partner and mSamsung_SOS handlers that use it. Those handlers read
        // the field only when clicked, so binding it here is still in time.
        mLocationLayout = (SettingDoubleTextWithSwitchItem) (getActivity().findViewById(R.id.SettingLocationSharing));
        mLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLocationLayout();
            }
        });

        // The delay timer row starts from "send_help_delay_timer_pref" in the local database,
        // where 1 means on and any other value means off.
        mDelayTimerLayout = (SettingDoubleTextWithSwitchItem) (getActivity().findViewById(R.id.SettingDelayTimer));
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
        // When the screen is rebuilt while the picker is still open, the silent call rows stay
        // checked and isPopupDialog records it for setStatusSOSMenu.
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
        // Both partner rows show their gear icon; the click handlers for the icons were attached
        // above.
        mS1partnerLayout.setVisibleSettingIcon(true);
        mADT_SOS.setVisibleSettingIcon(true);
        mFaketext = (TextView) (getActivity().findViewById(R.id.fake_sendhelpmessage_desc));
        mFaketext2 = (TextView) (getActivity().findViewById(R.id.fake_sendhelpmessage_desc2));
        mSwitchText = (TextView)(getActivity().findViewById(R.id.switch_text));

        // Every change to the switch label, including changes made by code, logs event 3000: "b"
        // when the text equals the on string and "a" otherwise.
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
        // If the add-recipients dialog is still showing, the switch stays on so the dialog's
        // outcome decides it.
        if (mContactDialog != null) {
            if (mContactDialog.isShowing()) {
                Log.d(TAG, "onStart :: ContactDialog != null && mContactDialog.isShowing()");
                mSettingSwitch.setChecked(true);
                mSwitchText.setText(R.string.on_text);
                setStyle(true);
            }
        }
        // Temporary listener that only updates the label, style and enabled rows. It is replaced
        // by this fragment further down, after which toggles also go through setSOSdata.
        mSettingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onChangeSendHelpSwitch();
            }
        });
        // Any earlier registration is dropped first, then the observer is registered with
        // descendants included.
        getActivity().getContentResolver().unregisterContentObserver(mSafetyStatusObserver);
        getActivity().getContentResolver().registerContentObserver(
                Settings.System.getUriFor("send_dual_captured_image"), true, mSafetyStatusObserver);
        // isSupportedSendHelpMessage is true only when "safety_enable" is exactly 1.
        boolean isSupportedSendHelpMessage;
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
                // Without the "support.hfp" feature one dot is hidden: the first in right-to-left
                // languages, the last otherwise. Example: 4 dots become 3 visible ones, matching
                // the 3 pages getCount returns when the glympse flag is set.
                boolean isGearHFPSupported = Utilities.isSupportFeatureWearable(HostManagerUtils.getCurrentDeviceID(mContext), "support.hfp");
                if(!isGearHFPSupported){
                    if(phoneLng.equalsIgnoreCase("iw") || phoneLng.equalsIgnoreCase("ar") || phoneLng.equalsIgnoreCase("ur")){
                         mPageMark.getChildAt(0).setVisibility(View.GONE);
                    }
                    else{
                     mPageMark.getChildAt(mPageMark.getChildCount()-1).setVisibility(View.GONE);
                    }
                }
                // Loads the solution flags and mode into the static fields that getCount and
                // loadSetting use. Missing values default to 0, 0, "samsung" and "samsung".
                safety_solution_install = HostManagerUtils.getDBInt(mContext, "send_help_sos_install_pref", 0);
                safety_solution_available = HostManagerUtils.getDBInt(mContext, "send_help_sos_available_pref", 0);
                selected_safety_mode = HostManagerUtils.getDBString(mContext, "pref_emergency_user_select", "samsung");
                safety_install_app = HostManagerUtils.getDBString(mContext, "pref_emergency_install_app", "samsung");
                Log.d(TAG,"selected_safety_mode : "+selected_safety_mode);
                // A non-"samsung" selection with a solution that is both available and installed
                // shows a single page, so the dots are hidden.
                if(selected_safety_mode!=null){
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

                // Lights the dot of the selected page. For right-to-left languages the index is
                // mirrored first, so dot order follows reading order.
                mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int selected_page) {
                        Log.d(TAG,"mPrevPosition : "+mPrevPosition);
                        Log.d(TAG,"selected_page : "+selected_page);

                        String phoneLng = mContext.getResources().getConfiguration().locale.getLanguage();
                        // Right-to-left languages count pages from the other end
                        if(phoneLng.equalsIgnoreCase("iw") || phoneLng.equalsIgnoreCase("ar") || phoneLng.equalsIgnoreCase("ur")){
                            // For right-to-left languages the page index is mirrored against the
                            // page count. For example, with 4 pages, page 0 lights dot 3 and page 3
                            // lights dot 0.
                            selected_page = mPagerAdapter.getCount()-1-selected_page;
                        }
                        int noOfPages = mPagerAdapter.getCount();
                        try {
                        // The dot loop runs only with at least 4 dots and colours the first
                        // getCount() of them. Any exception, such as from getChildAt returning
                        // null, is logged.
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

            // The listener is removed while the switch is set from stored state, so setSOSdata
            // (which writes preferences and messages the watch) does not run; it is put back right
            // after. The switch turns on only when at least one contact id is stored.
            if (isSupportedSendHelpMessage) {
                mSettingSwitch.setOnCheckedChangeListener(null);
                if (queryEmergencyContactSize(mContext) != 0){
                    mSettingSwitch.setChecked(true);
                    setVisibilityMenu(true);
                    mSwitchText.setText(R.string.on_text);
                    setStyle(true);
                }
                mSettingSwitch.setOnCheckedChangeListener(this);
            } else {
                // On the disabled path, an agreement flag of 1 turns the switch off and disables
                // the option rows; with 0 the switch keeps its current state.
                SafetyAgree = HostManagerUtils.getDBInt(mContext, "PrefSafetyAgreementsDoNotAgain", 0);
                if (SafetyAgree == 1){
                    mSettingSwitch.setChecked(false);
                    setVisibilityMenu(false);
                }
                mSettingSwitch.setOnCheckedChangeListener(this);
                // One-shot toast: shown when the flag is 1, after which the flag is reset to 0.
                int mSOSToast = HostManagerUtils.getDBInt(mContext, "show_popup_sos_will_not_be_sent", 0);
                Log.d(TAG, "mSOSToast :: "+mSOSToast);
                if (mSOSToast == 1){
                    Toast.makeText(getActivity(), getString(R.string.setting_safety_no_contact_toast), Toast.LENGTH_LONG).show();
                    HostManagerUtils.putDBInt(mContext, "show_popup_sos_will_not_be_sent", 0);
                }
            }
            // The "samsung" mode cannot stay on without contacts, so the switch is turned off and
            // "safety_enable" cleared. This fragment is the listener again at this point, so
            // setChecked(false) also runs setSOSdata(false). loadSetting is skipped in this case.
            if (selected_safety_mode != null && (queryEmergencyContactSize(mContext) == 0) && mSettingSwitch.isChecked() && selected_safety_mode.equalsIgnoreCase("samsung")) {
                Log.d(TAG, "Primary contact is Empty. move to Primary page");
                mSettingSwitch.setChecked(false);
                HostManagerUtils.putDBInt(mContext, "safety_enable", 0);
            } else{
                Log.d(TAG, "Primary contact is Exist. move to Sendhelp Page");
                    // Otherwise the label and background follow the switch, and loadSetting
                    // applies the stored settings.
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

    /**
     * Reads the "S1status" extra, fetches the settings object, and requests solution info
     * (answered through mSafetyHandler). An agreement found in the backup preference is copied
     * into both agreement stores. Contacts are reloaded before initializeView so the counts and
     * lists it uses are current.
     */
    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();
        Intent mMainParentIntent = getActivity().getIntent();
        Bundle intentBundle = mMainParentIntent.getExtras();
        Log.d(TAG, "getActivity().getIntent() : " + mMainParentIntent);
        Log.d(TAG, "switchOnFlag : " + mSwitchOnFlag);

        // Defaults to "" so loadSetting can call equalsIgnoreCase on it without a null check.
        mS1status = intentBundle.getString("S1status", "");
        Log.d(TAG, "mS1Available " + mS1status);
        Log.d(TAG, "mSafetyAgree " + mSafetyAgree);

        mHostManagerInterface = HostManagerInterface.getInstance();
        deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        if (mHostManagerInterface != null) {
            try {
                mSettingsSetup = mHostManagerInterface.getSettingsSetup(deviceId);
                // The handler is registered right after the request; the answer arrives as message
                // 7051 and triggers another initializeView.
                mHostManagerInterface.getSOSInfo(deviceId, "adt");
                mHostManagerInterface.setADTCheckListenerListener(mSafetyHandler);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        device_type = com.samsung.android.hostmanager.provider.Settings.System.getString(mContext,
                                                      "last_connnected_device_type",
                                                      "");

        // A "send_help_pref" value of "1" in the backup preference file counts as a previous
        // agreement. The agreement flag is then set to true in the "PrefSettings" file and to 1 in
        // the local database.
        String bnr_SOS_enable = HostManagerInterface.getInstance().getPreferenceWithFilename(
                                                          HostManagerUtils.getCurrentDeviceID(mContext),
                                                          "bnr_hm_shared_preference",
                                                          "send_help_pref");
        if (bnr_SOS_enable != null && bnr_SOS_enable.equalsIgnoreCase("1")) {
            mHostManagerInterface.setPreferenceBooleanWithFilename(
                    HostManagerUtils.getCurrentDeviceID(mContext), "PrefSettings",
                                     "PrefSafetyAgreementsDoNotAgain", true);
            HostManagerUtils.putDBInt(mContext, "PrefSafetyAgreementsDoNotAgain", 1);
        }
        // Must run before initializeView, because it removes the ids of deleted contacts from the
        // contact preference file. The sizes that initializeView and loadSetting count then
        // include only contacts that still exist.
        queryEmergencyContactInfo(mContext);
        initializeView();
    }

    /**
     * Refreshes what may have changed while the user was on another screen: the dots, the
     * recipient summary, the switch state, a silent call contact that no longer exists and the
     * mirrored flags. It then sets the focus order and logs usage statistics.
     */
    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
        try {
            // Same dot reset as in the mSamsung_SOS handler. Any exception, for example from a
            // null mPageMark, is logged.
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
        // The stored silent call name is matched case-insensitively against the current contact
        // names. A match while a silent call row is checked restores that row's subtext and marks
        // the number as still available.
        String SOSCallName = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
        boolean isAvailableCallNumber = false;
        if (sContactName.size() > 0) {
            Log.d(TAG, " sContactName : " + sContactName.size());
            for (int i = 0; i < sContactName.size(); i++) {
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
                // Names are joined with the comma resource followed by a space; a single contact
                // gives just its name.
                if (i == 0) {
                    mSOSNameArray = sContactName.get(i);
                } else {
                    mSOSNameArray = mSOSNameArray + getResources().getString(R.string.comma) + " " + sContactName.get(i);
                }
            }
            mSosContact.setSubText(mSOSNameArray);
            // The switch turns on when "safety_enable" is 1, when the add-recipients dialog is
            // open or when the "SafetyAgree" extra was "yes"; otherwise it turns off and the
            // option rows are disabled. This fragment is the listener again after onStart, so a
            // change here also runs setSOSdata.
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
            // Without contacts only the summary changes; the switch keeps the state initializeView
            // and loadSetting gave it.
            mSosContact.setSubText(getResources().getString(R.string.settings_emergency_contact_not_added));
        }

        safety_silent_call = HostManagerUtils.getDBString(mContext, "send_help_silent_call_pref", "none");

        if (safety_silent_call == null) {
            safety_silent_call = "none";
        }
        // A stored "silent" choice is reset to "none" in both stores when its contact was not
        // found among the current names, or when no silent call row is checked. The rows stay
        // checked only while the picker is open.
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

        // The location and message flags mirror the final switch state.
        if (mSettingSwitch.isChecked()) {
            HostManagerUtils.putDBInt(mContext, "user_agree_to_use_location_service", 1);
            HostManagerUtils.putDBInt(mContext, "send_b_emergency_message", 1);
        } else {
            HostManagerUtils.putDBInt(mContext, "user_agree_to_use_location_service", 0);
            HostManagerUtils.putDBInt(mContext, "send_b_emergency_message", 0);
        }
        setVisibilityMenu(mSettingSwitch.isChecked());
        setSOSdata(mSettingSwitch.isChecked());
        // Runs 300 ms later to link focus: down from the pager to the recipient row, and up to the
        // recipient row from the silent call row if it is visible, otherwise from the delay timer
        // row.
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

        // Logs the number of recipients as event 3004, and the switch state as event 3003 ("1" on,
        // "0" off) judged by the label text.
        if (sContactName != null) {
            Log.d(TAG + "TEST", "  SA_SOS_RECIPIENT_STATUS  ");
            SALogUtil.insertSALog("300", 3004L,
                    "SOS Recipient_Status","The number of recipients = "+sContactName.size());
        }

        if (mSwitchText.getText().toString().equals(getResources().getString(R.string.on_text))) {
            Log.d(TAG + "TEST", " SA_SOS_SWITCH_STATUS mSwitch text value = " + mSwitchText.getText().toString());
            SALogUtil.insertSALog("300", 3003L, "SOSSwitch_Status", "1");
        } else {
            Log.d(TAG + "TEST", " SA_SOS_SWITCH_STATUS mSwitch text value = " + mSwitchText.getText().toString());
            SALogUtil.insertSALog("300", 3003L, "SOSSwitch_Status", "0");
        }

    }

    /**
     * With the listener detached, programmatic changes while paused only change the widget and
     * never reach setSOSdata. This includes the setChecked(false) in onDestroy. onStart reattaches
     * the listener through initializeView.
     */
    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();
        mSettingSwitch.setOnCheckedChangeListener(null);
    }

    /**
     * Unregisters the observer while the activity is still known, closes the add-recipients dialog
     * and clears the handler field.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        if (mContext != null) {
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

    /**
     * The home button is only logged; navigation is left to the base class.
     */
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

    /**
     * Once this fragment is the listener, every switch change goes through setSOSdata with the new
     * state.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setSOSdata(isChecked);
    }

    /**
     * Asks the user to add recipients, building the dialog only if none is showing. OK enables the
     * feature in the host manager and database and opens the contacts screen. Back and Cancel turn
     * the switch off and disable the option rows.
     */
    public void onClickSendhelpMessageWhenContactEmpty() {
        Log.d(TAG, "onClickSendhelpMessageWhenContactEmpty()");
        if (mContactDialog == null || !mContactDialog.isShowing()) {
            // Clears the "SafetyAgree" value, so loadSetting's "yes" branch, which calls this
            // method when there are no contacts, does not show the dialog again.
            mSafetyAgree = "";
            mContactDialog = new CommonDialog(mContext, 1, 0, 5);
            mContactDialog.createDialog();
            mContactDialog.setFocusToButtons();
            mContactDialog.setCanceledOnTouchOutside(false);
            mContactDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean isresult = false;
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
                    R.string.sos_to_use_this_feature_add_atleast, getString(R.string.tt_send_help_message)));
            mContactDialog.setOkBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The feature is stored as enabled before any contact exists. On return,
                    // initializeView turns it off again if the "samsung" mode still has no
                    // contacts.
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

	// Loads the saved safety and SOS settings and updates the screen and dialogs to match them.
	private void loadSetting() {
		Log.i(TAG, "loadSetting()");
		// Detached so the setChecked calls below do not run setSOSdata; this fragment is
		// reattached once the switch state is settled.
		mSettingSwitch.setOnCheckedChangeListener(null);
		deviceId = HostManagerUtils.getCurrentDeviceID(mContext);

		int mCheckSOS = HostManagerUtils.getDBInt(mContext, "safety_enable", 0);
		Log.d(TAG, "SendhelpActivity_message sharedprefer on/off : " + mCheckSOS);

		int getVoiceRecording = HostManagerUtils.getDBInt(mContext, "send_vocrec", 0);
		Log.d(TAG, "loadsetting getVoiceRecording : " + getVoiceRecording);
		mGetVoiceRecording = (getVoiceRecording == 1) ? true:false;

		// "safety_cam_disable" is the inverse of the picture flag: 1 gives 0, and any other value
		// gives 1.
		int getSendPicture = HostManagerUtils.getDBInt(mContext, "send_dual_captured_image", 0);
		Log.d(TAG, "loadsetting getSendPicture : " + getSendPicture);
		if (getSendPicture == 1) {
			HostManagerUtils.putDBInt(mContext, "safety_cam_disable", 0);
		} else {
			HostManagerUtils.putDBInt(mContext, "safety_cam_disable", 1);
		}
		int forLog = HostManagerUtils.getDBInt(mContext, "safety_cam_disable", 1);
		Log.d(TAG, "Safety Disable on/off : " + forLog);

		// checkSupportVoiceRecording writes the voice recording state before sendSafetyOnOff reads
		// mGetVoiceRecording below.
		checkSupportVoiceRecording();
		// With "safety_enable" at 1 and stored contacts, the switch turns on and safety on is sent
		// to the watch. Without contacts the feature is switched off in the host manager and
		// database and safety off is sent.
		if (mCheckSOS == 1) {

			if(queryEmergencyContactSize(mContext) != 0){
				mSettingSwitch.setChecked(true);
				setVisibilityMenu(true);
				mSwitchText.setText(R.string.on_text);
				setStyle(true);
				// Counts the app rating event once for a switch-on that had to wait for the
				// agreement or for contacts.
				if( mSwitchOnFlag ){
					Log.d(TAG, "AppRatingSettings1");
					AppRatingSettings.addCount( mContext, 2, true );
					LoggerUtil.insertLog(mContext, "G010", null, "1000");
					mSwitchOnFlag = false;
				}

				sendSafetyOnOff(true, mGetVoiceRecording);
			}else{
				String deviceID = HostManagerUtils.getCurrentDeviceID(mContext);

				mHostManagerInterface.updatePreference(deviceID, "send_help_pref",
						String.valueOf(0));
				HostManagerUtils.putDBInt(mContext, "safety_enable", 0);
				sendSafetyOnOff(false, mGetVoiceRecording);
			}

		} else {

			// With "safety_enable" at 0, the switch shows on only while the add-recipients dialog
			// is open or when the extra said "yes". In every case the stored state stays off and
			// safety off is sent to the watch.
			if(mContactDialog != null && mContactDialog.isShowing()  ){
				mSettingSwitch.setChecked(true);
				mSwitchText.setText(R.string.on_text);
				setStyle(true);
			}else if( mSafetyAgree != null && mSafetyAgree.equalsIgnoreCase("yes")){
				mSettingSwitch.setChecked(true);
				mSwitchText.setText(R.string.on_text);
				setStyle(true);

				// A "yes" with contacts counts the app rating event; without contacts it asks for
				// recipients.
				if(sContactName.size() > 0 ){
					Log.d(TAG, "AppRatingSettings2");
					AppRatingSettings.addCount( mContext, 2, true );
					LoggerUtil.insertLog(mContext, "G010", null, "1000");
					mSwitchOnFlag = false;

				}else{
					onClickSendhelpMessageWhenContactEmpty();
				}
			}else{
				mSettingSwitch.setChecked(false);
				setVisibilityMenu(false);
				mSwitchText.setText(R.string.off_text);
				setStyle(false);
			}
			HostManagerInterface.getInstance().updatePreference(HostManagerUtils.getCurrentDeviceID(mContext), "send_help_pref",
					String.valueOf(0));
			HostManagerUtils.putDBInt(mContext, "safety_enable", 0);
			Log.d(TAG, "Call sendSafetyOnOff in loadSetting 2");
			sendSafetyOnOff(false, mGetVoiceRecording);
		}
		// Reattached only now, after every programmatic setChecked above.
		mSettingSwitch.setOnCheckedChangeListener(this);
		// With the partner app installed and a Korean SIM, the static install flag is cleared, so
		// the solution branch below is skipped and the partner-app branches are used instead.
		// getCount also sees the cleared flag.
		if (checkInstalledPackage("kr.co.s1.safeservice.gearmobile.alarm")
				&& (safety_solution_install == 1) ) {
			if(isKoreanSim(HostManagerUtils.getCurrentDeviceID(mContext)))
				safety_solution_install = 0;
		}

		// Sets the silent call row from the stored value. "none" unchecks it unless the picker is
		// open; "silent" checks it and shows the stored contact name, or unchecks it when no name
		// is stored; any other value unchecks it.
		safety_silent_call = HostManagerUtils.getDBString(mContext, "send_help_silent_call_pref", "none");
		if(safety_silent_call == null)
			safety_silent_call = "none";
		if(safety_silent_call.equalsIgnoreCase("none"))
		{
			// Registers the silent call choice as 0 for "none" and 1 for "silent"; other values
			// register nothing.
			SALogUtil.registerPrefValueSALog(mContext, "3005", 0L);

			if(mEmergencyContactDialog != null && mEmergencyContactDialog.isShowing() )
			{
				Log.d(TAG, "onStart :: mEmergencyContactDialog != null && mEmergencyContactDialog.isShowing()");
				mSilentCallLayout.setChecked(true);
				mSilentCall_On.setChecked(true);
				mSilentCall_None.setChecked(false);
			} else{
				mSilentCallLayout.setChecked(false);
			}
			mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
		}
		else if(safety_silent_call.equalsIgnoreCase("silent"))
		{
			SALogUtil.registerPrefValueSALog(mContext, "3005", 1L);
			mSilentCallLayout.setChecked(true);

			String safety_emergency_contact_name = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
			if(safety_emergency_contact_name == null)
				{mSilentCallLayout.setChecked(false);mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);}
			else
				mSilentCallLayout.setSubText(safety_emergency_contact_name);
		}else{
			if(mEmergencyContactDialog != null && mEmergencyContactDialog.isShowing() )
			{
				Log.d(TAG, "onStart :: mEmergencyContactDialog != null && mEmergencyContactDialog.isShowing()");
				mSilentCallLayout.setChecked(true);
				mSilentCall_On.setChecked(true);
				mSilentCall_None.setChecked(false);
			} else{
			mSilentCallLayout.setChecked(false);
			mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
			}
		}

		// Three exclusive layouts follow: an installed solution, the partner status from the
		// intent, and a fallback that checks for the installed partner app. Each path ends by
		// sending message 5011 with an empty payload to the watch.
		if (safety_solution_install == 1) {
			Log.d(TAG, "safety_solution_install : 1");
			// An installed but unavailable solution gets the plain SOS layout, a tips value for
			// its app and a one-time sign-up dialog.
			if(safety_solution_available == 0)
			{
				Log.d(TAG, "safety_solution_available : 0");
				setVisibilitySOSStatus();
				setStatusSOSMenu();
				// Tips value: "show_adt" for "adt", "show_ser" for "Other app name", and an empty
				// string for any other app.
				String sos_tips = "";
				if ("adt".equalsIgnoreCase(safety_install_app)) {
					sos_tips = "show_adt";
				} else if ("Other app name".equalsIgnoreCase(safety_install_app)) {
					sos_tips = "show_ser";
				}
				HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "show_sos_solution_tips_pref", sos_tips);

				// The shown flag is set before the dialog is built, so the dialog appears at most
				// once even if it is never answered.
				int show_adt_popup_sign_up = HostManagerUtils.getDBInt(mContext, "pref_show_sos_popup_sign_up", 0);
				Log.d(TAG, "show_adt_popup_sign_up : " + show_adt_popup_sign_up);
				if(show_adt_popup_sign_up == 0){
					HostManagerUtils.putDBInt(mContext, "pref_show_sos_popup_sign_up", 1);
					if (mSOS_SOLUTION_Dialog == null || !mSOS_SOLUTION_Dialog.isShowing()) {

						mSOS_SOLUTION_Dialog = new CommonDialog(mContext, 0, 0, 3);
						mSOS_SOLUTION_Dialog.createDialog();
						mSOS_SOLUTION_Dialog.setCancelable(false);

						// The message stays empty when the installed app is neither of the two
						// known values.
						String message = "";
						if ("adt".equalsIgnoreCase(safety_install_app)) {
							message = String.format(mContext.getString(R.string.setting_safety_solution_signup), mContext.getString(R.string.setting_tt_adt), mContext.getString(R.string.setting_tt_adt));
						} else if ("Other app name".equalsIgnoreCase(safety_install_app)) {
							message = String.format(mContext.getString(R.string.setting_safety_solution_signup), "SER", "SER");
						}
						mSOS_SOLUTION_Dialog.setMessage(message);

						mSOS_SOLUTION_Dialog.setTextToOkBtn(mContext.getString(R.string.tt_sign_up));
						// Sign-up opens a web page; a failure to start it is logged, and the
						// dialog closes either way.
						mSOS_SOLUTION_Dialog.setOkBtnListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent browserintent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://watch.adtcanopyportal.com"));
										browserintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										try {
											startActivity(browserintent);
										} catch (Exception e) {
											Log.d(TAG, "exception : " + e);
										}

										mSOS_SOLUTION_Dialog.dismiss();
									}
								});

						// Back closes the dialog and restores the plain SOS layout and the silent
						// call row from the stored value, the same as the cancel button below.
						mSOS_SOLUTION_Dialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									Log.d(TAG, "cancelling dialog");

									mSOS_SOLUTION_Dialog.dismiss();

									safety_silent_call = HostManagerUtils.getDBString(mContext, "send_help_silent_call_pref", "none");
									setVisibilitySOSStatus();
									if(safety_silent_call == null)
										safety_silent_call = "none";
									if(safety_silent_call.equalsIgnoreCase("none"))
									{
										Log.d(TAG, "mSilentCallLayout.setChecked(false);1111" );
										mSilentCallLayout.setChecked(false);
										mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
									}
									else if(safety_silent_call.equalsIgnoreCase("silent"))
									{
										mSilentCallLayout.setChecked(true);

										String safety_emergency_contact_name = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
										if(safety_emergency_contact_name == null)
										{
											Log.d(TAG, "mSilentCallLayout.setChecked(false);2222" );
											mSilentCallLayout.setChecked(false);
											mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
										}
										else
											mSilentCallLayout.setSubText(safety_emergency_contact_name);
									} else {
										Log.d(TAG, "mSilentCallLayout.setChecked(false);3333" );
										mSilentCallLayout.setChecked(false);
										mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
									}
									return true;
								}
								return false;
							}
						});
						mSOS_SOLUTION_Dialog.setCancelBtnListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										mSOS_SOLUTION_Dialog.dismiss();

										safety_silent_call = HostManagerUtils.getDBString(mContext, "send_help_silent_call_pref", "none");
										setVisibilitySOSStatus();
										if(safety_silent_call == null)
											safety_silent_call = "none";
										if(safety_silent_call.equalsIgnoreCase("none"))
										{
											Log.d(TAG, "mSilentCallLayout.setChecked(false);1111" );
											mSilentCallLayout.setChecked(false);
											mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
										}
										else if(safety_silent_call.equalsIgnoreCase("silent"))
										{
											mSilentCallLayout.setChecked(true);

											String safety_emergency_contact_name = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
											if(safety_emergency_contact_name == null)
											{
												Log.d(TAG, "mSilentCallLayout.setChecked(false);2222" );
												mSilentCallLayout.setChecked(false);
												mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
											}
											else
												mSilentCallLayout.setSubText(safety_emergency_contact_name);
										} else {
											Log.d(TAG, "mSilentCallLayout.setChecked(false);3333" );
											mSilentCallLayout.setChecked(false);
											mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
										}
									}
								});
					}
				}
			}else{
				// An available solution gets the layout with the three choice rows, and tips are
				// set to "off".
				Log.d(TAG, "safety_solution_available : 1");
				setVisibilityGearSOSStatus();
				HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "show_sos_solution_tips_pref", "off");
			}
			mHostManagerInterface.sendJSONDataFromApp(deviceId, 5011, "");
		}  
		else if (mS1status.equalsIgnoreCase("service_start") || mS1status.equalsIgnoreCase("install_available")) {
			setVisibilityS1Status();
			safety_silent_call = HostManagerUtils.getDBString(mContext, "send_help_silent_call_pref", "none");
			String safety_emergency_contact_name = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
			if(safety_silent_call == null)
				safety_silent_call = "none";
			// For "none", the first visit also shows a one-time notice; both its OK and Back store
			// "s1" and check the partner row.
			if (safety_silent_call.equalsIgnoreCase("none")) {
				mSilentCall_None.setChecked(true);
				Log.d(TAG,"3333");
				mSilentCall_On.setChecked(false);
				mS1partnerLayout.setChecked(false);

				// The shown flag is written before the dialog is built, so the notice appears only
				// once.
				if (HostManagerUtils.getDBInt(mContext, "pref_show_s1_popup_select_s1", 0) == 0) {
					HostManagerUtils.putDBInt(mContext, "pref_show_s1_popup_select_s1", 1);
					CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 1);
					commonDialog.createDialog();
					commonDialog.setCancelable(false);
					String notice = String.format(mContext.getString(R.string.samsung_apps_notice));
					commonDialog.setTitle(notice);
					String message = String.format(mContext.getString(R.string.setting_safety_solution_use_s1));
					commonDialog.setMessage(message);
					commonDialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								Log.d(TAG, "cancelling dialog");

								commonDialog.dismiss();
								HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext), "bnr_hm_shared_preference",
										"send_help_silent_call_pref", "s1");

								HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref",
										"s1");
								String safety_emergency_contact_name = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
								// The local is set to "s1" just before the comparisons, so only
								// the final branch can match and the partner row ends up checked.
								safety_silent_call = "s1";
												setVisibilityS1Status();
								if (safety_silent_call.equalsIgnoreCase("none")) {
									mSilentCall_None.setChecked(true);
									Log.d(TAG,"11111");
									mSilentCall_On.setChecked(false);
									mS1partnerLayout.setChecked(false);
								} else if (safety_silent_call.equalsIgnoreCase("silent")) {
									if(safety_emergency_contact_name == null)
									{
										mSilentCall_None.setChecked(true);
										Log.d(TAG,"2222");
										mSilentCall_On.setChecked(false);
										mS1partnerLayout.setChecked(false);
									}
									else
									{
										mSilentCall_None.setChecked(false);
										mSilentCall_On.setChecked(true);
										mS1partnerLayout.setChecked(false);
										mSilentCallLayout.setSubText(safety_emergency_contact_name);

									}
								} else {
									mSilentCall_None.setChecked(false);
									mSilentCall_On.setChecked(false);
									mS1partnerLayout.setChecked(true);
								}
								return true;
							}
							return false;
						}
					});
					commonDialog.setOkBtnListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									commonDialog.dismiss();

									HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext), "bnr_hm_shared_preference",
											"send_help_silent_call_pref", "s1");

									HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref",
											"s1");
									String safety_emergency_contact_name = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
									safety_silent_call = "s1";
									setVisibilityS1Status();

									if (safety_silent_call.equalsIgnoreCase("none")) {
										mSilentCall_None.setChecked(true);
										
										Log.d(TAG,"11111");
										mSilentCall_On.setChecked(false);
										mS1partnerLayout.setChecked(false);
									} else if (safety_silent_call.equalsIgnoreCase("silent")) {
										if(safety_emergency_contact_name == null)
										{
											mSilentCall_None.setChecked(true);
											Log.d(TAG,"2222");
											mSilentCall_On.setChecked(false);
											mS1partnerLayout.setChecked(false);
										}
										else
										{
											mSilentCall_None.setChecked(false);
											mSilentCall_On.setChecked(true);
											mS1partnerLayout.setChecked(false);
											mSilentCallLayout.setSubText(safety_emergency_contact_name);
										}
									} else {
										mSilentCall_None.setChecked(false);
										mSilentCall_On.setChecked(false);
										mS1partnerLayout.setChecked(true);
									}
								}
							});

				}

			} else if (safety_silent_call.equalsIgnoreCase("silent")) {
				// For "silent" the contact name decides: with no stored name the "none" row is
				// checked, otherwise mSilentCall_On is checked and the name shown. The one-time
				// notice follows, as in the "none" case.
				if(safety_emergency_contact_name == null)
					{mSilentCall_None.setChecked(true);Log.d(TAG,"4444");mSilentCall_On.setChecked(false);mS1partnerLayout.setChecked(false);}
				else
				{
					mSilentCall_None.setChecked(false);
					mSilentCall_On.setChecked(true);
					mS1partnerLayout.setChecked(false);
					mSilentCallLayout.setSubText(safety_emergency_contact_name);
				}

				if (HostManagerUtils.getDBInt(mContext, "pref_show_s1_popup_select_s1", 0) == 0) {
					HostManagerUtils.putDBInt(mContext, "pref_show_s1_popup_select_s1", 1);
					CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 1);
					commonDialog.createDialog();
					commonDialog.setCancelable(false);
					String notice = String.format(mContext.getString(R.string.samsung_apps_notice));
					commonDialog.setTitle(notice);
					String message = String.format(mContext.getString(R.string.setting_safety_solution_use_s1));
					commonDialog.setMessage(message);
					commonDialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								Log.d(TAG, "cancelling dialog");

								commonDialog.dismiss();

								HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext), "bnr_hm_shared_preference",
										"send_help_silent_call_pref", "s1");

								HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref",
										"s1");
								String safety_emergency_contact_name = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
								safety_silent_call = "s1";
												setVisibilityS1Status();
								if (safety_silent_call.equalsIgnoreCase("none")) {
									mSilentCall_None.setChecked(true);
									Log.d(TAG,"11111");
									mSilentCall_On.setChecked(false);
									mS1partnerLayout.setChecked(false);
								} else if (safety_silent_call.equalsIgnoreCase("silent")) {
									if(safety_emergency_contact_name == null)
									{
										mSilentCall_None.setChecked(true);
										Log.d(TAG,"2222");
										mSilentCall_On.setChecked(false);
										mS1partnerLayout.setChecked(false);
									}
									else
									{
										mSilentCall_None.setChecked(false);
										mSilentCall_On.setChecked(true);
										mS1partnerLayout.setChecked(false);
										mSilentCallLayout.setSubText(safety_emergency_contact_name);

									}
								} else {
									mSilentCall_None.setChecked(false);
									mSilentCall_On.setChecked(false);
									mS1partnerLayout.setChecked(true);
								}
								return true;
							}
							return false;
						}
					});
					commonDialog.setOkBtnListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									commonDialog.dismiss();

									HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext), "bnr_hm_shared_preference",
											"send_help_silent_call_pref", "s1");

									HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref",
											"s1");
									String safety_emergency_contact_name = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
									safety_silent_call = "s1";
									setVisibilityS1Status();

									if (safety_silent_call.equalsIgnoreCase("none")) {
										mSilentCall_None.setChecked(true);
										Log.d(TAG,"11111");
										mSilentCall_On.setChecked(false);
										mS1partnerLayout.setChecked(false);
									} else if (safety_silent_call.equalsIgnoreCase("silent")) {
										if(safety_emergency_contact_name == null)
										{
											mSilentCall_None.setChecked(true);
											Log.d(TAG,"2222");
											mSilentCall_On.setChecked(false);
											mS1partnerLayout.setChecked(false);
										}
										else
										{
											mSilentCall_None.setChecked(false);
											mSilentCall_On.setChecked(true);
											mS1partnerLayout.setChecked(false);
											mSilentCallLayout.setSubText(safety_emergency_contact_name);
										}
									} else {
										mSilentCall_None.setChecked(false);
										mSilentCall_On.setChecked(false);
										mS1partnerLayout.setChecked(true);
									}
								}
							});
				}
			} else {
				// Any other stored value, such as "s1", checks the partner row.
				mSilentCall_None.setChecked(false);
				mSilentCall_On.setChecked(false);
				mS1partnerLayout.setChecked(true);
			}
			mHostManagerInterface.sendJSONDataFromApp(deviceId, 5011, "");
		} else {

			// A "service_stop" status is consumed once: the field is cleared and a notice is
			// built. The notice's OK and Back reset the silent call value to "none", mark the
			// partner service as "0" and restore the plain SOS layout.
			if(mS1status.equalsIgnoreCase("service_stop") ){
				mS1status = "";
				CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 1);
				commonDialog.createDialog();
				commonDialog.setCancelable(false);
				String notice = String.format(mContext.getString(R.string.samsung_apps_notice));
				commonDialog.setTitle(notice);
				String message = String.format(mContext.getString(R.string.setting_safety_s1_expired));
				commonDialog.setMessage(message);

				commonDialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							Log.d(TAG, "cancelling dialog");
							commonDialog.dismiss();
							HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext), "bnr_hm_shared_preference",
									"send_help_silent_call_pref", "none");
							HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "sos_s1_service_available", "0");
							HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref",
									"none");
							safety_silent_call = "none";
							setVisibilitySOSStatus();
							mSilentCallLayout.setChecked(false);
							mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
							return true;
						}
						return false;
					}
				});
				commonDialog.setOkBtnListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								commonDialog.dismiss();
								HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext), "bnr_hm_shared_preference",
										"send_help_silent_call_pref", "none");

								HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "sos_s1_service_available", "0");
								HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref",
										"none");
								safety_silent_call = "none";
								setVisibilitySOSStatus();
								mSilentCallLayout.setChecked(false);
								mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
							}
						});
				mHostManagerInterface.sendJSONDataFromApp(deviceId, 5011, "");

			}else
			{
				// With no usable status in the intent and the partner app installed, the app's
				// service flag decides between the partner layout and a one-time sign-up dialog.
				if (checkInstalledPackage("kr.co.s1.safeservice.gearmobile.alarm")) {
					mS1service = HostManagerUtils.getDBString(mContext, "sos_s1_service_available", "0");
					if (mS1service == null)
						mS1service = "0";

					// "1" and "3" count as an active service; the rows are then set as in the
					// intent-driven branch.
					if (mS1service.equalsIgnoreCase("1") || mS1service.equalsIgnoreCase("3")) {
						setVisibilityS1Status();
						safety_silent_call = HostManagerUtils.getDBString(mContext, "send_help_silent_call_pref", "none");
						String safety_emergency_contact_name = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
						if(safety_silent_call == null)
							safety_silent_call = "none";
						if (safety_silent_call.equalsIgnoreCase("none")) {


							// While the picker is open the silent call row stays checked and both
							// radio rows are cleared.
							if(mEmergencyContactDialog != null && mEmergencyContactDialog.isShowing() )
							{
								Log.d(TAG, "mEmergencyContactDialog != null && mEmergencyContactDialog.isShowing()");
							mSilentCallLayout.setChecked(true);
								mSilentCall_On.setChecked(false);
								mSilentCall_None.setChecked(false);
							} else{
							mSilentCall_None.setChecked(true);
							mSilentCall_On.setChecked(false);
							mS1partnerLayout.setChecked(false);
							}

							// Same one-time notice as above. It shares the
							// "pref_show_s1_popup_select_s1" flag, so it is shown at most once
							// across all these paths.
							if (HostManagerUtils.getDBInt(mContext, "pref_show_s1_popup_select_s1", 0) == 0) {
								HostManagerUtils.putDBInt(mContext, "pref_show_s1_popup_select_s1", 1);
								CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 1);
								commonDialog.createDialog();
								commonDialog.setCancelable(false);
								String notice = String.format(mContext.getString(R.string.samsung_apps_notice));
								commonDialog.setTitle(notice);
								String message = String.format(mContext.getString(R.string.setting_safety_solution_use_s1));
								commonDialog.setMessage(message);
								commonDialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

									@Override
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										if (keyCode == KeyEvent.KEYCODE_BACK) {
											Log.d(TAG, "cancelling dialog");

											commonDialog.dismiss();

											HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext), "bnr_hm_shared_preference",
													"send_help_silent_call_pref", "s1");

											HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref",
													"s1");
											String safety_emergency_contact_name = HostManagerUtils
													.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
											safety_silent_call = "s1";
											setVisibilityS1Status();
											if (safety_silent_call.equalsIgnoreCase("none")) {
												mSilentCall_None.setChecked(true);
												Log.d(TAG,"11111");
												mSilentCall_On.setChecked(false);
												mS1partnerLayout.setChecked(false);
											} else if (safety_silent_call.equalsIgnoreCase("silent")) {
												if(safety_emergency_contact_name == null)
												{
													mSilentCall_None.setChecked(true);
													Log.d(TAG,"2222");
													mSilentCall_On.setChecked(false);
													mS1partnerLayout.setChecked(false);
												}
												else
												{
													mSilentCall_None.setChecked(false);
													mSilentCall_On.setChecked(true);
													mS1partnerLayout.setChecked(false);
													mSilentCallLayout.setSubText(safety_emergency_contact_name);
												}
											} else {
												mSilentCall_None.setChecked(false);
												mSilentCall_On.setChecked(false);
												mS1partnerLayout.setChecked(true);
											}
											return true;
										}
										return false;
									}
								});
								commonDialog.setOkBtnListener(
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {

												commonDialog.dismiss();

												HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext),
														"bnr_hm_shared_preference", "send_help_silent_call_pref",
														"s1");

												HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref",
														"s1");
												String safety_emergency_contact_name = HostManagerUtils.getDBString(mContext,
														"send_help_emergency_contact_name_pref", null);
												safety_silent_call = "s1";
												setVisibilityS1Status();
												if (safety_silent_call.equalsIgnoreCase("none")) {
													mSilentCall_None.setChecked(true);
													Log.d(TAG,"11111");
													mSilentCall_On.setChecked(false);
													mS1partnerLayout.setChecked(false);
												} else if (safety_silent_call.equalsIgnoreCase("silent")) {
													if(safety_emergency_contact_name == null)
													{
														mSilentCall_None.setChecked(true);
														Log.d(TAG,"2222");
														mSilentCall_On.setChecked(false);
														mS1partnerLayout.setChecked(false);
													}
													else
													{
														mSilentCall_None.setChecked(false);
														mSilentCall_On.setChecked(true);
														mS1partnerLayout.setChecked(false);
														mSilentCallLayout.setSubText(safety_emergency_contact_name);
													}
												} else {
													mSilentCall_None.setChecked(false);
													mSilentCall_On.setChecked(false);
													mS1partnerLayout.setChecked(true);
												}
											}
										});
							}
						} else if (safety_silent_call.equalsIgnoreCase("silent")) {
							if(safety_emergency_contact_name == null)
								{mSilentCall_None.setChecked(true);Log.d(TAG,"6666");mSilentCall_On.setChecked(false);mS1partnerLayout.setChecked(false);}
							else
							{
								mSilentCall_None.setChecked(false);
								mSilentCall_On.setChecked(true);
								mS1partnerLayout.setChecked(false);
								mSilentCallLayout.setSubText(safety_emergency_contact_name);
							}

							if (HostManagerUtils.getDBInt(mContext, "pref_show_s1_popup_select_s1", 0) == 0) {
								HostManagerUtils.putDBInt(mContext, "pref_show_s1_popup_select_s1", 1);
								CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 1);
								commonDialog.createDialog();
								commonDialog.setCancelable(false);
								String notice = String.format(mContext.getString(R.string.samsung_apps_notice));
								commonDialog.setTitle(notice);
								String message = String.format(mContext.getString(R.string.setting_safety_solution_use_s1));
								commonDialog.setMessage(message);
								commonDialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

									@Override
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										if (keyCode == KeyEvent.KEYCODE_BACK) {
											Log.d(TAG, "cancelling dialog");

											commonDialog.dismiss();

											HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext), "bnr_hm_shared_preference",
													"send_help_silent_call_pref", "s1");

											HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref",
													"s1");
											String safety_emergency_contact_name = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
											safety_silent_call = "s1";
											setVisibilityS1Status();
											if (safety_silent_call.equalsIgnoreCase("none")) {
												mSilentCall_None.setChecked(true);
												Log.d(TAG,"11111");
												mSilentCall_On.setChecked(false);
												mS1partnerLayout.setChecked(false);
											} else if (safety_silent_call.equalsIgnoreCase("silent")) {
												if(safety_emergency_contact_name == null)
												{
													mSilentCall_None.setChecked(true);
													Log.d(TAG,"2222");
													mSilentCall_On.setChecked(false);
													mS1partnerLayout.setChecked(false);
												}
												else
												{
													mSilentCall_None.setChecked(false);
													mSilentCall_On.setChecked(true);
													mS1partnerLayout.setChecked(false);
													mSilentCallLayout.setSubText(safety_emergency_contact_name);

												}
											} else {
												mSilentCall_None.setChecked(false);
												mSilentCall_On.setChecked(false);
												mS1partnerLayout.setChecked(true);
											}
											return true;
										}
										return false;
									}
								});
								commonDialog.setOkBtnListener(
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {

												commonDialog.dismiss();

												HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext), "bnr_hm_shared_preference",
														"send_help_silent_call_pref", "s1");

												HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref",
														"s1");
												String safety_emergency_contact_name = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
												safety_silent_call = "s1";
												setVisibilityS1Status();

												if (safety_silent_call.equalsIgnoreCase("none")) {
													mSilentCall_None.setChecked(true);
													Log.d(TAG,"11111");
													mSilentCall_On.setChecked(false);
													mS1partnerLayout.setChecked(false);
												} else if (safety_silent_call.equalsIgnoreCase("silent")) {
													if(safety_emergency_contact_name == null)
													{
														mSilentCall_None.setChecked(true);
														Log.d(TAG,"2222");
														mSilentCall_On.setChecked(false);
														mS1partnerLayout.setChecked(false);
													}
													else
													{
														mSilentCall_None.setChecked(false);
														mSilentCall_On.setChecked(true);
														mS1partnerLayout.setChecked(false);
														mSilentCallLayout.setSubText(safety_emergency_contact_name);

													}
												} else {
													mSilentCall_None.setChecked(false);
													mSilentCall_On.setChecked(false);
													mS1partnerLayout.setChecked(true);
												}
											}
										});
							}
						} else{
							mSilentCall_None.setChecked(false);
							mSilentCall_On.setChecked(false);
							mS1partnerLayout.setChecked(true);
						}
					} else {
						// The S1 app is installed but its service is not signed up yet: offer the sign-up once
						if (HostManagerUtils.getDBInt(mContext, "pref_show_s1_popup_sign_up", 0) == 0) {
							HostManagerUtils.putDBInt(mContext, "pref_show_s1_popup_sign_up", 1);
							CommonDialog commonDialog = new CommonDialog(mContext, 0, 0, 3);
							commonDialog.createDialog();
							commonDialog.setCancelable(false);
							String message = String.format(mContext.getString(R.string.setting_safety_solution_signup), mContext.getString(R.string.setting_tt_s1), mContext.getString(R.string.setting_tt_s1));
							commonDialog.setMessage(message);
							commonDialog.setTextToOkBtn(mContext.getString(R.string.tt_sign_up));
							// Sign-up starts the partner app's SplashActivity in a new task.
							commonDialog.setOkBtnListener(
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											commonDialog.dismiss();
											ComponentName cn = new ComponentName("kr.co.s1.safeservice.gearmobile.alarm",
													"kr.co.s1.safeservice.gearmobile.alarm.act.SplashActivity");
											Intent intent = new Intent(Intent.ACTION_MAIN);
											intent.addCategory(Intent.CATEGORY_LAUNCHER);
											intent.setComponent(cn);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
										}
									});

							// Back and Cancel both restore the plain SOS layout and the silent
							// call row from the stored value.
							commonDialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

								@Override
								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
									if (keyCode == KeyEvent.KEYCODE_BACK) {
										Log.d(TAG, "cancelling dialog");

										commonDialog.dismiss();

										safety_silent_call = HostManagerUtils.getDBString(mContext, "send_help_silent_call_pref", "none");
										setVisibilitySOSStatus();
										if(safety_silent_call == null)
											safety_silent_call = "none";
										if(safety_silent_call.equalsIgnoreCase("none"))
										{
											Log.d(TAG, "mSilentCallLayout.setChecked(false);1111" );
											mSilentCallLayout.setChecked(false);
											mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
										}
										else if(safety_silent_call.equalsIgnoreCase("silent"))
										{
											mSilentCallLayout.setChecked(true);

											String safety_emergency_contact_name = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
											if(safety_emergency_contact_name == null)
											{
												Log.d(TAG, "mSilentCallLayout.setChecked(false);2222" );
												mSilentCallLayout.setChecked(false);
												mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
											}
											else
												mSilentCallLayout.setSubText(safety_emergency_contact_name);
										} else {
											Log.d(TAG, "mSilentCallLayout.setChecked(false);3333" );
											mSilentCallLayout.setChecked(false);
											mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
										}
										return true;
									}
									return false;
								}
							});
							commonDialog.setCancelBtnListener(
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											commonDialog.dismiss();

											safety_silent_call = HostManagerUtils.getDBString(mContext, "send_help_silent_call_pref", "none");
											setVisibilitySOSStatus();
											if(safety_silent_call == null)
												safety_silent_call = "none";
											if(safety_silent_call.equalsIgnoreCase("none"))
											{
												Log.d(TAG, "mSilentCallLayout.setChecked(false);1111" );
												mSilentCallLayout.setChecked(false);
												mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
											}
											else if(safety_silent_call.equalsIgnoreCase("silent"))
											{
												mSilentCallLayout.setChecked(true);

												String safety_emergency_contact_name = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
												if(safety_emergency_contact_name == null)
												{
													Log.d(TAG, "mSilentCallLayout.setChecked(false);2222" );
													mSilentCallLayout.setChecked(false);
													mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
												}
												else
													mSilentCallLayout.setSubText(safety_emergency_contact_name);
											} else {
												Log.d(TAG, "mSilentCallLayout.setChecked(false);3333" );
												mSilentCallLayout.setChecked(false);
												mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
											}
										}
									});
						}
					}
				} else if (safety_solution_available == 0) {
					// Partner app not installed: an unavailable solution gets the plain SOS
					// layout; otherwise the current layout is kept.
					setStatusSOSMenu();
				}
				mHostManagerInterface.sendJSONDataFromApp(deviceId, 5011, "");
			}
		}
	}

    /**
     * Pushes the safety state to the watch. It logs the state, sets the settings object's safety
     * flag, stores "safety" as "true" or "false" through setSettingsSetup, and sends message 5010
     * with the voice recording value. Both directions send the same message; only the safety flag
     * differs.
     */
    public void sendSafetyOnOff(Boolean onOff,
            Boolean voiceRecording) {
        Log.i(TAG, "sendSafetyOnOff()");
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
            String deviceId = HostManagerUtils
                    .getCurrentDeviceID(mContext);

            if (onOff) {

                // The settings object is fetched again if onStart could not get it; the off path
                // below does not retry.
                if (mSettingsSetup == null) {
                    mHostManagerInterface = HostManagerInterface
                            .getInstance();
                    deviceId = HostManagerUtils
                            .getCurrentDeviceID(mContext);
                    mSettingsSetup = mHostManagerInterface
                            .getSettingsSetup(deviceId);
                }
                if (mSettingsSetup != null) {
                    mSettingsSetup.setSafety(true);
                }
                mHostManagerInterface
                        .setSettingsSetup(deviceId,
                                "safety",
                                "true");

                Log.d(TAG, "sendRecordValue : " + sendRecordValue);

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

    /**
     * Stores voice recording as off in both the static field and the database.
     */
    private void notSupportSendSoundRecording() {
        mGetVoiceRecording = false;
        HostManagerUtils.putDBInt(mContext,
                "send_vocrec", 0);
    }

    /**
     * Reads the device's sales code from the "bnr_deviceinfo" preference file. Both paths leave
     * voice recording off, because the reset runs before the check and again for the four listed
     * codes.
     */
    private void checkSupportVoiceRecording() {
        String salesCode = "";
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
     * Reacts to a switch toggle with visual changes only: the label, the background and the
     * enabled state of the option rows. Nothing is stored.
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
     * Handles a click on the switch row. An on switch is turned off. An off switch is turned on;
     * with no contacts the option rows stay disabled and the add-recipients dialog opens if the
     * agreement was already given. The switch change also reaches setSOSdata through the listener,
     * which handles the agreement and storage.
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
                // With contacts and an agreement of 1, the app rating event is counted and the
                // rows enabled before the switch is set.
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

    /**
     * Toggles location sharing, stores "1" or "0" in the host manager preference only, then
     * resends the switch state.
     */
    public void onClickLocationLayout() {
        Log.d(TAG, "onClickLocationLayout:isChecked=" + mLocationLayout.isChecked());
        if (mLocationLayout.isChecked()) {
            mLocationLayout.setChecked(false);

        } else {
            mLocationLayout.setChecked(true);
        }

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

    /**
     * Toggles the countdown before sending. It stores "1" or "0" in the host manager preference,
     * logs event 3002 and preference key "3006", and mirrors the state into the local database,
     * from which initializeView restores the row.
     */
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
        if (mDelayTimerLayout.isChecked()) {
            HostManagerUtils.putDBInt(mContext, "send_help_delay_timer_pref", 1);
        } else {
            HostManagerUtils.putDBInt(mContext, "send_help_delay_timer_pref", 0);
        }
        setSOSdata(mSettingSwitch.isChecked());
    }

    /**
     * Toggles silent calls. Turning them off stores "none" at once. Turning them on checks the row
     * and opens the contact picker; cancelling unchecks it, and picking a row stores the contact's
     * number and name and "silent" in both stores.
     */
    public void onClickSilentCallLayout() {
        Log.d(TAG, "onClickSilentCallLayout:isChecked=" + mSilentCallLayout.isChecked());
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
            mSilentCallLayout.setChecked(true);
            mEmergencyContactDialog = new CustomDialog(getActivity(),
                    7);
            mEmergencyContactDialog.setCanceledOnTouchOutside(false);
            mEmergencyContactDialog.setTitleText(R.string.sos_silent_call);
            mEmergencyContactDialog.setCancelHandler(new Handler() {
                @Override
                public void handleMessage(Message msg) {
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
                    // The picked index must be below the number of stored contact ids. Otherwise
                    // the lists are reloaded, which also prunes deleted contacts, and the picker
                    // closes. Example: picking row 2 with 2 stored ids takes the reload path.
                    if (queryEmergencyContactSize(mContext) > msg.what) {
                        sContactNumber.get(msg.what);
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
                        setSOSdata(mSettingSwitch.isChecked());
                    } else {
                        queryEmergencyContactInfo(mContext);
                        mEmergencyContactDialog.dismiss();
                    }
                }
            });
            mEmergencyContactDialog.show();
            mEmergencyContactDialog.setListAdapter_left(sContactName,
                    sContactNumber,
                    mEmergencyContactDialogListNotSelect);
        }
    }

    /**
     * Explains why a permission is needed before asking again. Only status 127 gets a message and
     * an OK listener, which requests WRITE_CONTACTS using the same value as the request code.
     * Other statuses get a dialog with a null message and no OK listener.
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

    /**
     * Request code 127 is the contact permission request: when it is granted the contacts screen
     * opens, otherwise a toast is shown. Other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 127:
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

    /**
     * Opens the contacts screen when WRITE_CONTACTS is granted. Otherwise it asks for the
     * permission, going first through showAlertDialog when the platform says a rationale should be
     * shown.
     */
    public void onClickEmergencyContact(View v) {
        Log.d(TAG, "onClickEmergencyContact");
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

    /**
     * Applies a switch state. Turning on needs the agreement; without it the switch is turned back
     * off and the agreement screen opens. With it, the "samsung" mode without contacts asks for
     * recipients, while stored contacts enable the feature in the host manager and database and
     * notify the watch. Turning off disables the feature and notifies the watch, and both paths
     * then sync the label, background and flags with the switch.
     */
    public void setSOSdata(boolean isChecked) {
        // mContext is cleared in onDestroy; when this runs afterwards, the activity is used
        // instead.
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

        // The agreement is read from the hostmanager provider settings here, while other places
        // read the same key through HostManagerUtils.
        if (isChecked) {
            SafetyAgree = com.samsung.android.hostmanager.provider.Settings.System.getInt(mContext,
                    "PrefSafetyAgreementsDoNotAgain", 0);
            if (SafetyAgree == 0) {
                mSwitchOnFlag = true;
                Log.d(TAG, "User not agreed yet. Agreement Disclaimer Dialog is will show");
                // While this fragment is the listener, turning the switch off re-enters this
                // method with false before the agreement screen opens, so the stored state is set
                // to off first.
                mSettingSwitch.setChecked(false);

                // Open the agreement screen before the feature can be enabled
                Navigator.startSecondLvlFragment(mContext, HMSettingSafetyArgeement.class, new Navigator.IntentHandler() {
                    @Override
                    public void addDataToIntent(Intent intent) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                });


            } else {
                Log.d(TAG, "User already agreed lasttime. So agreement Dialog is will be not shown");
                selected_safety_mode = HostManagerUtils.getDBString(mContext,
                        "pref_emergency_user_select", "samsung");
                // This check needs the switch to still be on; the switch is then left on while the
                // add-recipients dialog decides.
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
            // The switch may have changed above, so the label and flags follow its current state
            // rather than isChecked.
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

            // Whatever the switch shows, the off path ends with both flags at 0.
            HostManagerUtils.putDBInt(mContext,
                    "user_agree_to_use_location_service", 0);
            HostManagerUtils.putDBInt(mContext,
                    "send_b_emergency_message", 0);
            Log.d(TAG, "Call sendSafetyOnOff in setSOSdata 2");
            sendSafetyOnOff(false, mGetVoiceRecording);
        }
    }

    /**
     * Counts every entry of the "bnr_EMERGENCY_CONTACT_ID" preference file (mode 0, private) as
     * one contact. Entries for deleted contacts still count until queryEmergencyContactInfo
     * removes them. A null context gives 0 through the caught exception.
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
     * Rebuilds the static name and number lists from the stored contact ids. Each key is looked up
     * through SOSUtil.getUpdatedDataFromContact: found contacts are appended to both lists at the
     * same index, and missing ones are removed from the preference file. List order follows the
     * map's iteration order, and the picker's row indices depend on that order.
     */
    public void queryEmergencyContactInfo(Context mContext) {

        Log.i(TAG, "queryEmergencyContactInfo()");
        int size = 0;
        // Both lists are cleared first so they match the current ids only.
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

        // Returns true when the package manager knows the package; a NameNotFoundException gives
        // false.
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
     * Despite its name, it changes only whether the option rows are enabled, not whether they are
     * visible.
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
     * Layout for the partner-app case: mAdvancedFeature is shown, mSOSFeature and the silent call
     * switch are hidden, and mSilentCall_On with its divider is shown only with "support.hfp".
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
     * Plain SOS layout: both choice containers are hidden, the contact and delay timer rows are
     * shown, and the silent call switch and its divider are shown only with "support.hfp".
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
     * Like setVisibilitySOSStatus, but leaves mSOSFeature as it is, so setVisibilityGearSOSStatus
     * keeps the choice rows visible when it calls this for the "samsung" mode.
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
     * Layout for an available solution. It shows the choice rows, with mADT_SOS or mSER_SOS picked
     * by safety_install_app, checks the row for selected_safety_mode and stores that selection.
     * For "samsung" it restores the plain rows and shows a one-time notice for the installed app;
     * other selections hide the contact and delay timer rows.
     */
    private void setVisibilityGearSOSStatus() {
        Log.d(TAG, "setVisibilityGearSOSStatus");

        mSOSFeature.setVisibility(View.VISIBLE);
        mAdvancedFeature.setVisibility(View.GONE);

        mSilentCallDivider.setVisibility(View.GONE);

        mSilentCallLayout.setVisibility(View.GONE);

        Log.d(TAG, "safety_install_app" + safety_install_app);

        // safety_install_app must be non-null; a value other than the two known ones leaves the
        // visibility of both rows unchanged.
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

        // The stored silent call value follows the selection: "adt" and "Other app name" are
        // written as they are, while "samsung" derives "silent" or "none" from the silent call
        // switch.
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

            setVisibilityDefaultStatus();

            // Notice about the installed app, shown once per app and guarded by
            // "pref_show_adt_popup_select_adt" or "pref_show_adt_popup_select_ser".
            if (safety_install_app.equalsIgnoreCase("adt")) {
                // notice is shown only once
                if (HostManagerUtils.getDBInt(mContext,
                        "pref_show_adt_popup_select_adt", 0) == 0) {
                    HostManagerUtils.putDBInt(mContext,
                            "pref_show_adt_popup_select_adt", 1);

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
                                .format(mContext.getString(R.string.setting_safety_solution_use_adt));
                        mSOS_SOLUTION_Dialog.setMessage(message);
                        // Back and OK both select "adt" in both stores and redraw through this
                        // method. The one-shot flag is already 1, so the nested call does not
                        // build the notice again.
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
                        // Same handling as the notice above, with "Other app name" as the stored
                        // value.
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

        // Non-"samsung" selections hide the contact list and delay timer rows along with the
        // contact divider.
        if (selected_safety_mode != null
                && !selected_safety_mode.equalsIgnoreCase("samsung")) {
            mSosContact.setVisibility(View.GONE);
            mDelayTimerLayout.setVisibility(View.GONE);
            mContactlistDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the enabled or the normal ripple background for the switch row; it does nothing
     * before onCreateView has bound the row.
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
     * Plain SOS layout plus the silent call row state from the stored value. For the row to stay
     * checked, "none" needs the picker to be open (isPopupDialog) and "silent" needs a stored
     * contact name.
     */
    private void setStatusSOSMenu() {
        Log.d(TAG, "setStatusSOSMenu");

        safety_silent_call = HostManagerUtils.getDBString(mContext,
                "send_help_silent_call_pref", "none");

        setVisibilitySOSStatus();

        // A null value checks mSilentCall_On and is then handled as "none".
        if (safety_silent_call == null) {
            mSilentCall_On.setChecked(true);
            safety_silent_call = "none";
        }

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
            mSilentCallLayout.setChecked(false);
            mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
        }
    }

    /**
     * Pager adapter for the explanation pages. The number of pages depends on "support.hfp", the
     * glympse flag and the solution state, and each finished update refreshes the surrounding
     * layout through updatescreen.
     */
    private class HMSettingSendHelpMessageAdapter extends PagerAdapter {
        final private LayoutInflater mInflater;

        public HMSettingSendHelpMessageAdapter(Context context) {
            super();
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public Object instantiateItem(View container, int position) {

            Log.i(TAG, "instantiateItem()");
            Log.d(TAG, "position : " + position);
            // Inflated as a fallback; positions 0 to 3 each replace it with their own page layout.
            View rootView = mInflater.inflate(R.layout.activity_settings_send_help_message_viewpager_gear3, null);
            switch (position) {
                case 0:
                    rootView = mInflater.inflate(R.layout.setting_sos_gearo_page1_solis, null);
                    break;
                case 1:
                    // Without the glympse feature, position 1 uses the no-glympse page and
                    // position 2 reuses the last page's layout.
                    if (!isGlympseSupported) {
                        Log.i(TAG, " 2nd position isGlympseSupported = TRUE ");
                        rootView = mInflater.inflate(R.layout.setting_sos_gearo_page2_no_glympse, null);
                    } else {
                        rootView = mInflater.inflate(R.layout.setting_sos_gearo_page2_solis, null);
                        Log.i(TAG, " 2nd position isGlympseSupported = FALSE ");
                    }
                    break;

                case 2:
                    if (!isGlympseSupported) {
                        Log.i(TAG, " 3rd position isGlympseSupported = TRUE ");
                        rootView = mInflater.inflate(R.layout.setting_sos_gearo_page4_solis, null);
                    } else {
                        Log.i(TAG, " 3rd position isGlympseSupported = FALSE ");
                        rootView = mInflater.inflate(R.layout.setting_sos_gearo_page3_solis, null);
                    }
                    break;

                case 3:
                    rootView = mInflater.inflate(R.layout.setting_sos_gearo_page4_solis, null);
                    break;


            }
            ((ViewPager) container).addView(rootView, 0);
            return rootView;
        }


        /**
         * Page count: without "support.hfp", 2 pages without glympse and 3 with it. With
         * "support.hfp", 1 page when a non-"samsung" solution is both available and installed,
         * otherwise 3 without glympse and 4 with it. Example: hands-free, glympse and mode
         * "samsung" give 4.
         */
        @Override
        public int getCount() {
            int numpages = 3;
            boolean isSupportWatchHFP = Utilities.isSupportFeatureWearable(HostManagerUtils.getCurrentDeviceID(mContext), "support.hfp");

            if (!isSupportWatchHFP) {
                if (!isGlympseSupported) {
                    numpages = 2;
                    Log.i(TAG, " GLYMPSE_WITHOUT_HFP = 2 ");
                } else {
                    numpages = 3;
                    Log.i(TAG, " WC1_NUM_PAGES = 3 ");
                }

            } else {
                // A non-Samsung safety solution that is available and installed shows a single page
                if ((selected_safety_mode != null) && (!selected_safety_mode.equalsIgnoreCase("samsung")) && safety_solution_available == 1 && safety_solution_install == 1) {
                    numpages = 1;
                    Log.i(TAG, " ADT_NUM_PAGES = 1 ");
                } else {
                    Log.i(TAG, " NUM_PAGES = 4 ");
                    if (!isGlympseSupported) {
                        numpages = 3;
                        Log.i(TAG, " GLYMPSE_WITH_HFP = 3 ");
                    } else {
                        numpages = 4;
                        Log.i(TAG, " NUM_PAGES = 4 ");
                    }
                }
            }

            return numpages;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            Log.i(TAG, "isViewFromObject()");

            // Pages are the views themselves, since instantiateItem returns the inflated view as
            // the page object.
            return view == object;
        }

        @Override
        public void startUpdate(View container) {

            Log.i(TAG, "startUpdate()");
        }

        /**
         * Every finished update refreshes the screen around the pager.
         */
        @Override
        public void finishUpdate(View container) {

            Log.i(TAG, "finishUpdate()");
            updatescreen();

        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * No state is saved, so pages are rebuilt from scratch.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        /**
         * Removes the page view that instantiateItem added.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);

        }

        @Override
        public int getItemPosition(Object object) {

          return super.getItemPosition(object);


        }

    }

;

    /**
     * Re-reads the selected mode into the static field, shows the pager2 layout, hides the manual
     * layout, and raises pagerMaxHeight to the tallest measured text. Any exception, such as a
     * missing view, is only printed.
     */
    private void updatescreen() {
        try {
            Log.i(TAG, "updatescreen()");
            LinearLayout SOSlayout;
            LinearLayout NS_SOSlayout;
            ImageView SOSimage = (ImageView) getActivity().findViewById(R.id.safety_image);
            ViewGroup.LayoutParams layoutParams = SOSimage.getLayoutParams();
            // Reading the mode here refreshes the static field that getCount uses the next time it
            // counts pages.
            selected_safety_mode = HostManagerUtils.getDBString(mContext,
                    "pref_emergency_user_select", "samsung");
            SOSlayout = (LinearLayout) getActivity().findViewById(R.id.pager2);
            NS_SOSlayout = (LinearLayout) getActivity().findViewById(R.id.ns_sos_munual);
            if ((selected_safety_mode != null)
                    && selected_safety_mode.equalsIgnoreCase("samsung")) {

                SOSlayout.setVisibility(View.VISIBLE);
                NS_SOSlayout.setVisibility(View.GONE);

            } else {

                SOSlayout.setVisibility(View.VISIBLE);
                NS_SOSlayout.setVisibility(View.GONE);
            }


            // Measured heights are 0 until the texts have been measured, so the maximum grows only
            // after a layout pass has run.
            if (pagerMaxHeight < mFaketext.getMeasuredHeight()) {
                pagerMaxHeight = mFaketext.getMeasuredHeight();
            }
            if (pagerMaxHeight < mFaketext2.getMeasuredHeight()) {
                pagerMaxHeight = mFaketext2.getMeasuredHeight();
            }
            Log.d(TAG, "image height : " + layoutParams.height);
            Log.d(TAG, "text height : " + mFaketext.getMeasuredHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

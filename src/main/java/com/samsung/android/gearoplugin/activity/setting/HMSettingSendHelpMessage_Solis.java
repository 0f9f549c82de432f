package com.samsung.android.gearoplugin.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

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
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;

/**
 * Settings fragment for the safety (send help) screen. It sets the title, reads the SafetyAgree
 * extra, wires the switch row, and keeps static carrier, contact and SOS-solution state that
 * outlives any one instance.
 */
public class HMSettingSendHelpMessage_Solis extends BaseFragment implements
        CompoundButton.OnCheckedChangeListener {

    /**
     * Page counts for the safety pager: four pages by default, and fewer for the WC1 and ADT
     * layouts.
     */
    private static final int NUM_PAGES = 4;
    private static final int WC1_NUM_PAGES = 3;
    private static final int ADT_NUM_PAGES = 1;

    private static final int GLYMPSE_WITHOUT_HFP = 2;
    private static final int GLYMPSE_WITH_HFP = 3;

    private static final String PREF_ITEM_SAFETY_AGREEMENT_DIALOG_DO_NOT_AGAIN = "PrefSafetyAgreementsDoNotAgain";

    private static Boolean mGetVoiceRecording = false;

    private String mBTAddress;

    private String mDeviceName;

    private static final String PACKAGE_NAME_S1_SOLUTION = "kr.co.s1.safeservice.gearmobile.alarm";

    private static final String SEND_DUAL_CAPTURED_IMAGE = "send_dual_captured_image";

    private static final String SEND_B_EMERGENCY_MESSAGE = "send_b_emergency_message";

    private static final String SEND_VOCREC = "send_vocrec";

    private static final String USER_AGREE_TO_USE_LOCATION_SERVICE = "user_agree_to_use_location_service";

    private static final String SHOW_POPUP_SOS_WILL_NOT_BE_SENT = "show_popup_sos_will_not_be_sent";

    private static final String SK_CARRIER = "SKT";

    private static final String KT_CARRIER = "KT";

    private static final String LG_CARRIER = "LGT";

    /**
     * The PAGE_INDEX_n constants are zero-based positions, so PAGE_INDEX_1 is page 0 and
     * PAGE_INDEX_4 is page 3, the last of NUM_PAGES.
     */
    private static final int PAGE_INDEX_1 = 0;

    private static final int PAGE_INDEX_2 = 1;

    private static final int PAGE_INDEX_3 = 2;

    private static final int PAGE_INDEX_4 = 3;

    private static final String PREF_SETTING = "PrefSettings";

    private static final String PREF_SALOG_SOS = "PrefSALogSOS";

    public static final String SA_LOG_SCREEN_ID_SOS_REQUEST = "300";

    public static final long SA_SOS_BACK_EVENT = 1000;

    public static final long SA_SOS_SWITCH_EVENT = 3000;

    public static final long SA_SOS_CALL_EVENT = 3001;

    public static final long SA_SOS_COUNT_EVENT = 3002;

    public static final long SA_SOS_SWITCH_STATUS = 3003;

    public static final long SA_SOS_RECIPIENT_STATUS = 3004;

    public static final String SA_SOS_CALL_STATUS = "3005";

    public static final String SA_SOS_COUNT_STATUS = "3006";

    public boolean isPopupDialog = false;

    contactDialog mDialog = new contactDialog();

    private static final String PREF_EMERGENCY_CALL_NAME = "send_help_emergency_contact_name_pref";

    private static final String PREF_EMERGENCY_CALL_NUMBER = "send_help_emergency_contact_number_pref";

    /**
     * These lists are static, so every instance of this fragment shares them, and they survive
     * fragment recreation.
     */
    public static ArrayList<String> sContactName = new ArrayList<>();

    public static ArrayList<String> sContactNumber = new ArrayList<>();

    private static String TAG = HMSettingSendHelpMessage_Solis.class
            .getSimpleName();

    private Activity mContext = null;

    private TextView mSwitchText;

    private String device_type;

    private RelativeLayout mSendhelpSwitchLayout;

    private CommonDialog mContactDialog;

    private SettingDoubleTextItem mSosContact;

    private LinearLayout mPageMark;

    private static String selected_safety_mode = "";

    private static String safety_install_app = "";

    private static int safety_solution_available = 0;

    private static int safety_solution_install = 0;

    /**
     * Created lazily by getValueFromFile and then reused by every MCC and MNC lookup.
     */
    private static CallforwardingUtil.ReadValues mReadValues = null;

    /**
     * Returns true only when three things hold: the device has the number-sync feature, the host
     * SIM carrier is SKT, KT or LGT, and getWearableStatus returns non-null. Any other carrier,
     * including null, returns false.
     */
    public static boolean isKoreanSim(String deviceID) {

        if (CallforwardingUtil.hasNumberSyncFeature(deviceID) == true) {

            String host_MCC = getMCC();

            String host_MNC = getMNC();

            String host_carrier = HostManagerInterface.getInstance()
                    .getSIMCarrier(deviceID, host_MCC, host_MNC);

            Log.d(TAG, "host_MCC : " + host_MCC + ", host_MNC : " + host_MNC
                    + ", host_carrier : " + host_carrier);

            // check for Korean SIM support
            if (SK_CARRIER.equals(host_carrier)) {

                Log.d(TAG, "isSupportNumberSync() - host device supports numbersync.");

                // The wearable's MCC, MNC and carrier are only logged. The result does not depend
                // on the wearable's carrier.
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
        return false;
    }

    /**
     * Matches exact sales codes only. Because equals is called on the literals, a null salesCode
     * returns false instead of throwing.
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
     * Returns the host SIM's MCC, or null when host status is unavailable. In debuggable builds a
     * non-null value from ReadValues replaces the host value.
     */
    public static String getMCC() {

        Log.d(TAG, "getMCC()");

        String mcc = null;

        DeviceInfo mDeviceInfo = HostManagerInterface.getInstance()
                .getHostStatus();

        if (mDeviceInfo != null) {

            mcc = mDeviceInfo.getMCC();
        }

        // The override runs after the host read, so in debug builds it wins even when the host
        // value is present.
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
     * Same rules as getMCC, for the MNC. Key 1 selects the MNC override.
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
     * Key 0 reads the MCC and key 1 reads the MNC. Any other key returns null, which callers treat
     * as "no override".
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

    @Override
    protected void customizeActionBar() {

        mActionBarHelper.setActionBarTitle(R.string.setting_safety_list);
    }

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

        Intent activityIntent = mContext.getIntent();

        Bundle extras = activityIntent.getExtras();

        Log.d(TAG, "getActivity().getIntent() : " + activityIntent);
        Log.d(TAG, "switchOnFlag : " + mSwitchOnFlag);

        // An empty string, not null, is stored when the extra is absent.
        mSafetyAgree = extras.getString("SafetyAgree", "");

        Log.d(TAG, "mSafetyAgree " + mSafetyAgree);

        mSendhelpSwitchLayout = (RelativeLayout) rootView
                .findViewById(R.id.switch_container);

        // Tapping anywhere in the switch container is handled like tapping the switch itself.
        mSendhelpSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickSendHelp();
            }
        });

        deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        // This overwrites the true default below, so the flag is only meaningful after
        // onCreateView has run.
        isGlympseSupported = Utilities.isSupportFeatureWearableGlympse(
                deviceId, "support.glympse");
        return rootView;
    }

    private HostManagerInterface mHostManagerInterface = null;

    private SettingsSetup mSettingsSetup = null;

    private CustomViewPagerSafety mPager = null;

    private PagerAdapter mPagerAdapter = null;

    private Switch mSettingSwitch = null;

    private String mS1status = null;

    private String mSafetyAgree = null;

    private String mS1service = null;

    private String mSOSNameArray = null;

    private String safety_silent_call = null;

    private int SafetyAgree = 0;

    private LinearLayout mAdvancedFeature = null;

    private LinearLayout mSOSFeature = null;

    private SettingSingleTextWithRadioItem mS1partnerLayout = null;

    private SettingSingleTextWithRadioItem mSilentCall_None = null;

    private SettingSingleTextWithRadioItem mADT_SOS = null;

    private SettingSingleTextWithRadioItem mSER_SOS = null;

    private SettingSingleTextWithRadioItem mSamsung_SOS = null;

    private SettingDoubleTextWithRadioItem mSilentCall_On = null;

    private SettingDoubleTextWithSwitchItem mLocationLayout = null;

    private SettingDoubleTextWithSwitchItem mDelayTimerLayout = null;

    private SettingDoubleTextWithSwitchItem mSilentCallLayout = null;

    private View mSilentCallDivider = null;

    private View mS1SilentCall_Divider = null;

    private View mLocationDivider = null;

    private View mContactlistDivider = null;

    private TextView mFaketext, mFaketext2;

    private String deviceId = null;

    private CustomDialog mEmergencyContactDialog = null;

    private CommonDialog mSOS_SOLUTION_Dialog = null;

    private boolean mSwitchOnFlag = false;

    private int mPrevPosition = 0;

    private int mEmergencyContactDialogListNotSelect = 0;

    /**
     * Defaults to true until onCreateView queries the wearable's "support.glympse" feature.
     */
    private boolean isGlympseSupported = true;

    private int pagerMaxHeight = 0;

    /**
     * A Handler created here binds to the looper of the thread that constructs the fragment, so
     * onChange runs on that thread.
     */
    private final ContentObserver mSafetyStatusObserver = new ContentObserver(
            new Handler()) {
        @Override
        public void onChange(boolean selfChange) {

            // Stays -1 when the read throws, so the log tells a failed read apart from the stored
            // default of 0.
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
     * Handles SOS-solution info messages. It stores the solution in the host DB and then rebuilds
     * the view.
     */
    private Handler mSafetyHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            Log.d(TAG, "mSafetyHandler StartHandler");

            Bundle bundle;

            int Solutioninfo_install;

            int Solutioninfo_available;

            switch (msg.what) {
                // Message 7051 carries the solution name, app id, and install and availability
                // flags. Any other message falls through to super without changes.
                case 7051:

                    bundle = new Bundle();

                    bundle = msg.getData();

                    String SOS_Solution = bundle.getString("Solution_name");

                    String SOS_App_ID = bundle.getString("Solution_app_id");

                    // A missing key reads as 0 for both flags.
                    Solutioninfo_install = bundle.getInt(
                            "Solution_info_install", 0);

                    Solutioninfo_available = bundle.getInt(
                            "Solution_info_available", 0);

                    Log.d(TAG, "SOS_Solution :: " + SOS_Solution
                            + " SOS_App_ID :: " + SOS_App_ID
                            + " Solutioninfo_install :: " + Solutioninfo_install
                            + " Solutioninfo_available"
                            + Solutioninfo_available);

                    // Returns if the fragment has no context, for example after detach, because
                    // the DB writes below need a content resolver.
                    if (getContext() == null || getContext().getContentResolver() == null) {

                        return;
                    }

                    // The name and app id go under the "bnr_hm_shared_preference" group, while the
                    // two int flags use their own keys.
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


                    // This runs after all four writes, so initializeView reads the new solution
                    // values from the DB.
                    initializeView();
                    break;
            }

            super.handleMessage(msg);
        }
    };
}

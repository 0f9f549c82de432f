/*
 * Shows one eSIM profile for the device identified by the intent's "deviceid" extra, with rows to
 * remove or turn off the profile, manage or cancel its subscription, and, in standalone mode, menu
 * items to add a network or reset all networks. Each user action sends a request through eSIMUtil
 * or ICHostManager and shows a dialog. Results come back later as messages to
 * ProfileSettingHandler, which is registered as the eSIM listener in onStart. The handler then
 * refreshes the screen through update(), or leaves it by finishing or by relaunching the main
 * screen. The manage-subscription flow runs requestCheckOperatorInfo, then handleOperatorInfo on
 * message 6101, then an optional ES address choice, then requestChangeSubscription with a 5 second
 * timer; the subscription activity launches once that timer has fired and message 6103 has
 * delivered a usable URL. mIsExpectedDestroy is set on every deliberate exit so that onDestroy can
 * tell them apart from other teardowns.
 */
package com.samsung.android.gearoplugin.esim.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.ICHostManager;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMRootActivity;
import com.samsung.android.gearoplugin.activity.IBackPressListener;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingSingleTextItem;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.commonui.CustomDialog;
import com.samsung.android.gearoplugin.esim.android.multiprofile.ProfileInfo;
import com.samsung.android.gearoplugin.esim.android.multisim.SimInfo;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.WebviewDataHeaders;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.uhm.framework.ui.base.ActionBarHelper;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A fragment that implements IBackPressListener so that a back press can mark the coming teardown
 * as intended.
 */
public class ProfileInfoActivity extends BaseFragment implements IBackPressListener {
    private static final String TAG = ProfileInfoActivity.class.getName();
    /**
     * Intent extra key whose value Mode.get parses into mMode; a missing or unknown value gives
     * STANDALONE.
     */
    public static final String INTENT_MODE = "intent_mode";
    /**
     * Last state returned by getNetworkActivated, used only to choose the status sub-text.
     */
    private String mNetworkState;
    private ProfileInfo mProfileInfo;
    private SettingDoubleTextItem mProfileNameAndCarrier;
    private SettingSingleTextItem mDeleteButton;
    private MenuItem mAddNetworkMenu;
    private MenuItem mResetNetworkMenu;
    private String mProfileId;
    /**
     * Spinner for the manage-subscription flow. It is dismissed when the subscription activity
     * launches, when a no-connectivity dialog appears, or on message 6104; each new flow replaces
     * the reference.
     */
    private CommonDialog commonDialogWaiting;
    private String mFrom;
    /**
     * 0 for the manage button and for the tips auto-start, 1 for the unsubscribe button; passed
     * unchanged to every requestChangeSubscription call.
     */
    private int mManageSubscriptionType;
    private String mDeviceId;
    /**
     * Created fresh in each onCreateView. It accumulates operator capabilities, ES addresses, the
     * selected address and webview data across the flow, and is serialized into the subscription
     * activity's intent.
     */
    private MobileNetworksInfo mMobileNetworksInfo;
    private CommonDialog mProgressDialog;
    private RelativeLayout mUnSubscriptionButton;
    private RelativeLayout mManageSubscriptionButton;
    /**
     * Reused while non-null; both address handlers dismiss it and set it to null, so the next
     * createESAddressDialog builds a new one with the current list.
     */
    private CustomDialog mESAddressDialog;
    /**
     * True once the 5 second wait has elapsed. checkLaunchNetworkSubscriptionActivity acts on a
     * URL only while this is true, and sets it back to false after it consumes a URL.
     */
    private boolean doneWaitTimetoWebview;
    /**
     * Set by the replace dialog's OK and cleared by the delete popup's OK. Message 6108 reads it
     * to choose between opening network selection and returning to the main screen.
     */
    private boolean isReplaceProfileScenario = false;
    private Mode mMode;
    private int errorCode;
    RelativeLayout mProfileNameLayout;
    RelativeLayout mProfileDeleteLayout;
    private String otherError = "Error!!";
    /**
     * onActivityResult reacts only to this request code, and only when it comes with RESULT_OK.
     */
    private final int REQUEST_WEBVIEW_CODE = 2001;

    /**
     * Where the screen is hosted; each constant carries the string that appears in the INTENT_MODE
     * extra.
     */
    public enum Mode {
        SETTING("mode_setting"),
        STANDALONE("mode_standalone");
        String key;

        Mode(String key) {
            this.key = key;
        }

        /**
         * Linear match on key, so "mode_setting" gives SETTING, while "abc" or a null key (which
         * equals nothing) falls through to STANDALONE.
         */
        static Mode get(String key) {
            for (Mode mode : values()) {
                if (mode.key.equals(key))
                    return mode;
            }
            return STANDALONE;
        }
    }

    /**
     * onDestroy calls skipESIMActivation only while this is still false, and only in SETTING mode
     * when opened from "oobe". Every deliberate exit path sets it to true before leaving.
     */
    private boolean mIsExpectedDestroy = false;


    /**
     * The three handlers reach the fragment only through a WeakReference and check it for null
     * before use. They bind to the looper of the thread that constructs the fragment.
     */
    private final ProfileSettingHandler mProfileSettingHandler = new ProfileSettingHandler(this);
    private final EsAddressCancelHandler mEsAddressCancelHandler = new EsAddressCancelHandler(this);
    private final EsAddressSelectHandler mEsAddressSelectHandler = new EsAddressSelectHandler(this);
    /**
     * Non-null from setShowWebviewTimer until stopWebviewTimer runs.
     */
    private Handler mWaitTimeToWebview = null;

    /**
     * Unpacks the bundle from message 6103 into mMobileNetworksInfo: method, URL, body and
     * headers. The header list is flattened into a map, so a repeated key keeps its last value. A
     * result_code of 1001 marks OpenID as required; any other value, including 0 from a missing
     * key, marks it as not required.
     */
    private void setWebviewData(Bundle mData) {
        int result_code = mData.getInt("result_code");
        EsimLog.d(TAG, "setWebviewData() - resultCode : " + result_code);
        String methodType = mData.getString("methodType");
        String url = mData.getString("url");
        ArrayList<WebviewDataHeaders> mHeaders = mData.getParcelableArrayList("headers");
        HashMap<String, String> headers = new HashMap<>();
        // A missing header list leaves the map empty instead of failing.
        if (mHeaders != null) {
            for (WebviewDataHeaders data : mHeaders) {
                headers.put(data.getKey(), data.getValue());
            }
        }
        String postData = mData.getString("body");
        boolean openIDRequired;
        if (result_code == 1001) {
            openIDRequired = true;
        } else {
            openIDRequired = false;
        }
        mMobileNetworksInfo.setWebviewData(methodType, url, headers, postData, openIDRequired);
    }

    /**
     * Handles message 6101. On a case-insensitive "SUCCESS" it copies the operator capability
     * flags, the supported device type and the operator name; keys that are absent read as false,
     * 0 or null by the Bundle defaults. Any other result, including a null one, shows the
     * no-connectivity dialog and stops the flow there.
     */
    private void handleOperatorInfo(Bundle data) {
        String result = data.getString("result");
        if ("SUCCESS".equalsIgnoreCase(result)) {
            EsimLog.i(TAG, "handleOperatorInfo() - result : " + result);
            boolean escb_support = data.getBoolean("es_support");
            boolean om_support = data.getBoolean("online_support");
            boolean qr_support = data.getBoolean("qr_support");
            boolean eu_support = data.getBoolean("offline_support");
            boolean cf_support = data.getBoolean("result_callfork_status");
            boolean extended_support = data.getBoolean("extendedAuth_support");
            int support_Gear_Type = data.getInt("supported_Gear");
            String operator_name = data.getString("operator_name");
            mMobileNetworksInfo.setMobileNetworksInfo(escb_support, om_support, qr_support, eu_support, extended_support, cf_support, support_Gear_Type);
            mMobileNetworksInfo.setOperatorName(operator_name);
            // When isSamsungDevice() is false, ES support is switched off unless extended auth is
            // supported, which also keeps the ES address list from being stored below.
            if (!CommonUtils.isSamsungDevice()) {
                EsimLog.d(TAG, "handleOperatorInfo() - non samsung device");
                if (!extended_support) {
                    mMobileNetworksInfo.setESSupport(false);
                }
            }
            // ES addresses are stored only for non-China carriers that still report ES support; a
            // missing list keeps whatever value was there before.
            if (eSIMUtil.isChinaOperatorCarrier(getContext(), mDeviceId)) {
                //No Op
            } else if (mMobileNetworksInfo.getESSupport()) {
                ArrayList<String> esAdrList = data.getStringArrayList("es_address");
                if (esAdrList != null) {
                    EsimLog.d(TAG, "handleOperatorInfo() - esAdrList.size() : " + esAdrList.size());
                    mMobileNetworksInfo.setESAdr(esAdrList);
                }
            }
        } else {
            showNoConnectivityDialog(getActivity());
            return;
        }
        // Runs only after a successful lookup; a failed one has already shown the dialog above.
        EsimLog.d(TAG, "manage subscription case is triggered and going to check the ODA support.");
        // Continues the online flow only when MobileNetworksInfo reports ODA support; otherwise
        // the spinner is dropped and the no-connectivity dialog appears.
        if (mMobileNetworksInfo.getODASupport()) {
            showPreparingOnlineSubscription();
        } else {
            showNoConnectivityDialog(getActivity());
        }
    }

    /**
     * Records the Orange-carrier check and clears the stored URL before a new request is sent. It
     * then either asks the user to pick an ES address or sends the subscription change at once. In
     * both cases the 5 second webview timer starts only after requestChangeSubscription is sent.
     */
    private void showPreparingOnlineSubscription() {
        Log.d(TAG, "showPreparingOnlineSubscription()");
        if (eSIMUtil.isOrangeOperatorCarrier(getContext(), mDeviceId))
            mMobileNetworksInfo.setIsOrangeOperator(true);
        else
            mMobileNetworksInfo.setIsOrangeOperator(false);
        mMobileNetworksInfo.setUrl(null);

        ArrayList<String> esAdrList = mMobileNetworksInfo.getESAdr();
        // With two or more addresses the user chooses, and EsAddressSelectHandler sends the
        // request. With zero or one address, the request goes out with a null address, so even a
        // single stored address is not passed along.
        if (esAdrList != null && esAdrList.size() > 1) {
            createESAddressDialog(esAdrList);
        } else {
            EsimLog.i(TAG, "requestChangeSubscription");
            ICHostManager.getInstance().requestChangeSubscription(mDeviceId, null, null, null, null, null, mManageSubscriptionType);
            setShowWebviewTimer();
        }
    }

    /**
     * Copies the list into an array for the dialog's list adapter. The adapter is filled only when
     * the dialog is first built. A later call while the old dialog object still exists just shows
     * it again without updating the list. Showing is skipped while the hosting activity is
     * finishing.
     */
    private void createESAddressDialog(ArrayList<String> esAdrList) {
        int esAdrListSize = esAdrList.size();
        EsimLog.i(TAG, "createESAddressDialog() - esAdrListSize: " + esAdrListSize);
        String[] esAdrArray = new String[esAdrListSize];
        int i = 0;
        for (Iterator<String> it = esAdrList.iterator(); it.hasNext(); i++) {
            esAdrArray[i] = it.next();
        }
        if (mESAddressDialog == null) {
            mESAddressDialog = new CustomDialog(getContext(), 26);
            mESAddressDialog.setCanceledOnTouchOutside(false);
            mESAddressDialog.setTitleText(R.string.select_es_address);
            mESAddressDialog.setCancelHandler(mEsAddressCancelHandler);
            mESAddressDialog.setSingleSelectHandler(mEsAddressSelectHandler);
            if (!getActivity().isFinishing()) {
                mESAddressDialog.show();
                mESAddressDialog.setListAdapter(esAdrArray);
            }
        } else if (!mESAddressDialog.isShowing() && !getActivity().isFinishing()) {
            mESAddressDialog.show();
        }
    }

    /**
     * Drops any pending timer callback and clears the field; does nothing when no timer is set.
     */
    private void stopWebviewTimer() {
        if (mWaitTimeToWebview != null) {
            mWaitTimeToWebview.removeCallbacksAndMessages(null);
            mWaitTimeToWebview = null;
        }
    }

    /**
     * After 5000 ms it marks the wait as done and rechecks for launch. Message 6103 runs the same
     * check, so the launch happens at whichever comes later. Example: webview data at 2 s waits
     * for the timer at 5 s; data at 7 s finds the flag already set and launches at once.
     */
    private void setShowWebviewTimer() {
        this.mWaitTimeToWebview = new Handler();
        this.mWaitTimeToWebview.postDelayed(new Runnable() {

            @Override
            public void run() {
                ProfileInfoActivity.this.doneWaitTimetoWebview = true;
                ProfileInfoActivity.this.checkLaunchNetworkSubscriptionActivity();
            }
        }, 5000);
    }

    /**
     * Decides whether the subscription activity can open now. This first branch does not depend on
     * the timer: if OpenID is required but extended auth is not supported, it picks a text naming
     * the offline or QR alternatives the operator supports and shows the no-connectivity dialog.
     */
    private void checkLaunchNetworkSubscriptionActivity() {
        if (mMobileNetworksInfo.getOpenIDRequired() && !mMobileNetworksInfo.getExtendedAuthSupport()) {
            EsimLog.d(TAG, "checkLaunchNetworkSubscriptionActivity: OpenID is required but operator doesn't support openID");
            if(mMobileNetworksInfo.getOfflineSupport() && mMobileNetworksInfo.getQRSupport()){
                otherError = "Offline and QR mode supported";
            } else if(mMobileNetworksInfo.getOfflineSupport() && !mMobileNetworksInfo.getQRSupport()){
                otherError = "Offline mode supported";
            } else if(!mMobileNetworksInfo.getOfflineSupport() && mMobileNetworksInfo.getQRSupport()) {
                otherError = "QR mode supported";
            } else {
                otherError = "No subscription mode supported - Contact Operator";
            }
            errorCode = -1;
            showNoConnectivityDialog(getActivity());
        } else {
            EsimLog.d(TAG, "checkLaunchNetworkSubscriptionActivity() - doneWaitTimetoWebview : " + this.doneWaitTimetoWebview);
            // The timer is stopped as soon as the wait is done. An empty or null URL leaves the
            // flag true, so a later 6103 launches at once. The literal URL "error" shows the
            // no-connectivity dialog instead of launching.
            if (this.doneWaitTimetoWebview) {
                String url = mMobileNetworksInfo.getUrl();
                EsimLog.d(TAG, "checkLaunchNetworkSubscriptionActivity() - url : " + url);
                stopWebviewTimer();
                if (!TextUtils.isEmpty(url)) {
                    this.doneWaitTimetoWebview = false;
                    if (!"error".equals(url)) {
                        launchNetworkSubscriptionActivity("ON_DEVICE");
                    } else {
                        showNoConnectivityDialog(getActivity());
                    }
                }
            }
        }
    }

    /**
     * Marks the coming teardown as intended and builds the intent: device id, origin, a manage
     * flag, the serialized MobileNetworksInfo and the scenario type. It dismisses the spinner and
     * starts the activity for a result under REQUEST_WEBVIEW_CODE.
     */
    private void launchNetworkSubscriptionActivity(String scenario_type) {
        EsimLog.d(TAG, "launchNetworkSubscriptionActivity() mFrom: ");
        mIsExpectedDestroy = true;
        Intent intent = new Intent(getContext(), SetupWizardNetworkSubscriptionActivity.class);
        intent.putExtra("deviceid", mDeviceId);
        intent.putExtra("from", mFrom);
        intent.putExtra("isManageSubscription", true);
        Bundle passBundle = new Bundle();
        passBundle.putSerializable("object", mMobileNetworksInfo);
        passBundle.putString("scenario_type", scenario_type);
        intent.putExtras(passBundle);
        intent.addFlags(262144);
        if (commonDialogWaiting != null && commonDialogWaiting.isShowing()) {
            commonDialogWaiting.dismiss();
        }
        startActivityForResult(intent, REQUEST_WEBVIEW_CODE);
    }

    /**
     * A successful return from the subscription activity triggers a "CHECK_ONE_NUMBER" service
     * check for the selected ES address and profile id; that address stays null unless one was
     * picked in the address dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EsimLog.d(TAG, "onActivityResult() - requestCode : " + requestCode + ", resultCode : " + resultCode);
        if (requestCode == REQUEST_WEBVIEW_CODE && resultCode == Activity.RESULT_OK) {
            ICHostManager.getInstance().requestCheckServiceStatus(mDeviceId, "CHECK_ONE_NUMBER", null, null, null, mMobileNetworksInfo.getSelectedESAdr(), mMobileNetworksInfo.getProfileId(), null);
        }
    }

    /**
     * Reads the profile id, device id, origin and mode from the hosting activity's intent. With no
     * intent it falls back to STANDALONE, an empty device id and a null profile id. It then
     * registers the disconnect receiver, binds the rows, creates a fresh MobileNetworksInfo, wires
     * the click listeners and fills the views through update().
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            mProfileId = intent.getStringExtra("profile_id");
            mDeviceId = intent.getStringExtra("deviceid");
            mFrom = intent.getStringExtra("from");
            String mode = intent.getStringExtra(INTENT_MODE);
            mMode = Mode.get(mode);
        } else {
            mMode = Mode.STANDALONE;
            mDeviceId = "";
            mProfileId = null;
        }

        Log.d(TAG, "onCreateView() from: " + mFrom + " mode : " + mMode);

        // The options menu, and so the add and reset items, exists only in STANDALONE mode; this
        // is why the menu handlers log with screen id "270" only.
        if (mMode == Mode.STANDALONE) {
            setHasOptionsMenu(true);
        } else {
            setHasOptionsMenu(false);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samsung.android.app.watchmanager.widget.SAPDISCONNECT");
        // The receiver gets the disconnect broadcast only from senders that hold the given
        // permission. It stays registered until onDestroy.
        getActivity().registerReceiver(mReceiver, intentFilter,
                "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);
        View view = inflater.inflate(R.layout.mobile_network_profile_info, container, false);
        mProfileNameAndCarrier = (SettingDoubleTextItem) view
                .findViewById(R.id.profile_name_carrier);
        mProfileDeleteLayout = (RelativeLayout) view.findViewById(R.id.profile_delete_button_layout);
        mProfileNameLayout = (RelativeLayout ) view.findViewById(R.id.profile_name_layout);
        mManageSubscriptionButton = (RelativeLayout) view.findViewById(R.id.profile_manage_subscription);
        mUnSubscriptionButton = (RelativeLayout) view.findViewById(R.id.profile_unsubscription);
        mManageSubscriptionType = 0;
        mDeleteButton = (SettingSingleTextItem) view.findViewById(R.id.profile_delete_button);
        mMobileNetworksInfo = new MobileNetworksInfo();

        // Chooses the action for the remove row. No Wi-Fi and no mobile data shows the
        // connectivity dialog. A PPR2_ONLY or BOTH profile, or an enabled PPR1_ONLY one, asks for
        // a reset of all networks. Otherwise, a STANDALONE profile from a non-North-America
        // operator is removed. Failing that, an enabled profile is turned off and a disabled one
        // is removed.
        mProfileDeleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EsimLog.d(TAG, "ProfileDeleteButton::onClick()");
                insertSALogging(2702L, "Delete_eSIM");
                if (!HostManagerUtils.isWiFiConnected(getActivity()) && !HostManagerUtils.isMobileConnected(getActivity())) {
                    eSIMUtil.showNoConnectivityDialog(getActivity());
                } else if (mProfileInfo.getPprType().equals(PprType.PPR2_ONLY) || mProfileInfo.getPprType().equals(PprType.BOTH)
                        || (mProfileInfo.getPprType().equals(PprType.PPR1_ONLY) && mProfileInfo.isEnabled())) {
                    showResetNetworksPopup();
                } else if (mMode == Mode.STANDALONE && !eSIMUtil.isProfileFromNorthAmericaOperator(mProfileInfo)) {
                    showProfileDeletePopUp();
                } else if (mProfileInfo.isEnabled()) {
                    showProfileTurnOffPopUp();
                } else {
                    showProfileDeletePopUp();
                }
            }
        });

        // Starts the manage flow with type 0. An unsubscribed profile gets an information dialog;
        // otherwise the spinner appears and the operator lookup is sent, whose answer arrives as
        // message 6101.
        mManageSubscriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EsimLog.d(TAG, "ManageSubscriptionButton::onClick()");
                insertSALogging(2701L, "Manage_subscription");
                mManageSubscriptionType = 0;
                if ("NOT_SUBSCRIBED".equalsIgnoreCase(eSIMUtil.getNetworkActivated(mDeviceId, mProfileId))) {
                    showNoManageSubscriptionDialog();
                } else {
                    showWaitingDialogForManageSubscription(getActivity());
                    requestCheckOperatorInfo();
                }
            }
        });

        // Same flow as the manage button but with type 1. It logs the same analytics id and name
        // as manage.
        mUnSubscriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EsimLog.d(TAG, "UnSubscriptionButton::onClick()");
                insertSALogging(2701L, "Manage_subscription");
                mManageSubscriptionType = 1;
                if ("NOT_SUBSCRIBED".equalsIgnoreCase(eSIMUtil.getNetworkActivated(mDeviceId, mProfileId))) {
                    showNoManageSubscriptionDialog();
                } else {
                    showWaitingDialogForManageSubscription(getActivity());
                    requestCheckOperatorInfo();
                }
            }
        });
        // Runs before the analytics call below, because the carrier sub-text it logs is set in
        // setProfileNameAndCarrier.
        update();
        if (mMode == Mode.STANDALONE) {
            SALogUtil.insertSALog("270", 2705L, "eSIM_CarrierName", mProfileNameAndCarrier.getSubText());
        } else {
            SALogUtil.insertSALog("272", 2705L, "eSIM_CarrierName", mProfileNameAndCarrier.getSubText());
        }
        return view;
    }

    /**
     * A dialog with one OK button that only dismisses it; it cannot be cancelled by back or by
     * touching outside.
     */
    private void showNoManageSubscriptionDialog() {
        EsimLog.d(TAG, "showNoManageSubscriptionDialog()");
        final CommonDialog dialog = new CommonDialog(getContext(), 1, 0, 1);
        dialog.createDialog();
        dialog.setTitle(getString(R.string.esim_network_not_supported_dialog_title,
                mProfileInfo.getCarrierName()));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getString(R.string.mobile_networks_more_info_desc));
        dialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Tags analytics with screen id "270" in STANDALONE mode and "272" in SETTING mode.
     */
    private void insertSALogging(long feature_id, String feature_name) {
        if (mMode == Mode.STANDALONE) {
            SALogUtil.insertSALog("270", feature_id, feature_name);
        } else {
            SALogUtil.insertSALog("272", feature_id, feature_name);
        }
    }

    /**
     * Registers ProfileSettingHandler on every start. It is cleared in onDestroy, by the
     * disconnect receiver, by launchMainFragment, and by the handler itself when the fragment is
     * no longer added.
     */
    @Override
    public void onStart() {
        EsimLog.d(TAG, "onStart()");
        HostManagerInterface.getInstance().setESimActivationSetupListener(mProfileSettingHandler);
        super.onStart();
    }

    @Override
    public void onStop() {
        EsimLog.d(TAG, "onStop()");
        super.onStop();
    }

    /**
     * Unregisters the receiver and clears the listener. Only a teardown that no exit path flagged
     * as expected, in SETTING mode and opened from "oobe", calls skipESIMActivation.
     */
    @Override
    public void onDestroy() {
        EsimLog.d(TAG, "onDestroy()");
        super.onDestroy();
        getActivity().unregisterReceiver(mReceiver);
        HostManagerInterface.getInstance().setESimActivationSetupListener(null);
        if (!mIsExpectedDestroy) {
            if (mMode.equals(Mode.SETTING) && "oobe".equals(mFrom)) {
                eSIMUtil.skipESIMActivation(mDeviceId);
            }
        }
    }

    /**
     * Hides the action bar for "oobe". Otherwise it titles the bar with the profile's display name
     * in SETTING mode when mProfileInfo is set, and with the generic mobile-network title in any
     * other case. The close action flags the exit as intended before finishing.
     */
    @Override
    protected void customizeActionBar() {
        EsimLog.d(TAG, "customizeActionBar()");
        mActionBarHelper.removeAllActionBarButtons();
        if ("oobe".equals(mFrom)) {
            mActionBarHelper.hideActionBar();
        } else {
            if (mMode == Mode.SETTING && mProfileInfo != null) {
                mActionBarHelper.setActionBarTitle(mProfileInfo.getDisplayName());
                getActivity().setTitle(mProfileInfo.getDisplayName());
            } else {
                mActionBarHelper.setActionBarTitle(R.string.setting_mobile_network);
                getActivity().setTitle(R.string.setting_mobile_network);
            }
            ActionBar actionBar = getActivity().getActionBar();
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources()
                    .getColor(R.color.daynight_dark_theme_background)));
        }
        mActionBarHelper.setActionBarListener(new ActionBarHelper.ActionBarListener() {
            @Override
            public void closeScreen() {
                mIsExpectedDestroy = true;
                getActivity().finish();
            }
        });
    }

    /**
     * Only flags that the coming destroy is intended, so onDestroy will not call
     * skipESIMActivation.
     */
    @Override
    public boolean onBackPressed() {
        mIsExpectedDestroy = true;
        return true;
    }

    /**
     * Inflates the add and reset items. For add network: a China carrier goes straight to network
     * selection. A PPR1_ONLY or BOTH profile offers a reset. A single-profile same-carrier case
     * offers a reset when the profile is enabled and a replace when it is disabled. Any other case
     * opens network selection.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        EsimLog.d(TAG, "onCreateOptionsMenu()");
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_esim_profileinfo, menu);
        mAddNetworkMenu = menu.findItem(R.id.menu_add_network);
        mAddNetworkMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                EsimLog.d(TAG, "AddNetworkMenu::onClick() mDeviceId " + mDeviceId);
                SALogUtil.insertSALog("270", 2703L, "More_AddNetwork");
                if (eSIMUtil.isChinaOperatorCarrier(getContext(), mDeviceId)) {
                    mIsExpectedDestroy = true;
                    eSIMUtil.launchSelectMobileNetworkActivity(getActivity(), mDeviceId, mFrom);
                } else if (mProfileInfo.getPprType() == PprType.PPR1_ONLY || mProfileInfo.getPprType() == PprType.BOTH) {
                    EsimLog.d(TAG, "AddNetwork::onClick() - Profile has ppr : " + mProfileInfo.getPprType());
                    String carrierName = mProfileInfo.getCarrierName();
                    String reset_dialog_title = getString(R.string.reset_mobile_networks);
                    String reset_dialog_body = getString(R.string.reset_gear_networks_ppr1_dialog_desc1, carrierName);

                    prepareResetDialog(reset_dialog_title, reset_dialog_body, carrierName);
                } else if (eSIMUtil.needInstallOnlyOneProfile(mProfileInfo) && eSIMUtil.isProfileFromSameCarrier(getContext(), mDeviceId,
                        mProfileInfo)) {
                    EsimLog.d(TAG, "AddNetwork::onClick() - 1 esim profile : " + mProfileInfo.getCarrierName() + " / enabled : " + mProfileInfo.getEnabled());
                    String carrierName = mProfileInfo.getCarrierName();
                    if (mProfileInfo.isEnabled()) {
                        String reset_dialog_title = getString(R.string.reset_mobile_networks);
                        String reset_dialog_body = getString(R.string.esim_carrier_exception_reset_dialog_body, carrierName);

                        prepareResetDialog(reset_dialog_title, reset_dialog_body, carrierName);
                    } else {
                        String replace_dialog_title = getString(R.string.replace_dialog_title, carrierName);
                        String replace_dialog_body = getString(R.string.esim_replace_dialog_body, carrierName);

                        prepareReplaceDialog(replace_dialog_title, replace_dialog_body, carrierName);
                    }
                } else {
                    mIsExpectedDestroy = true;
                    eSIMUtil.launchSelectMobileNetworkActivity(getActivity(), mDeviceId, mFrom);
                }
                return true;
            }
        });

        mResetNetworkMenu = menu.findItem(R.id.menu_reset_network);
        mResetNetworkMenu
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        EsimLog.d(TAG, "ResetNetworkMenu::onClick() Menu Item");
                        SALogUtil.insertSALog("270", 2704L,
                                "More_ResetMobileNetworks");
                        showResetNetworksPopup();
                        return true;
                    }
                });

        // Needed here because the update() call in onCreateView ran while both menu fields were
        // still null and so left visibility untouched.
        updateMenus();

        // Re-titles every item with a white ForegroundColorSpan covering the whole title text.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem current = menu.getItem(i);
            SpannableString spanString = new SpannableString(menu.getItem(i).getTitle().toString());
            spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spanString.length(), 0);
            current.setTitle(spanString);
        }
    }

    /**
     * The checkbox gates the OK button. OK deletes this profile, sets isReplaceProfileScenario so
     * that message 6108 opens network selection afterwards, and shows the deleting progress
     * dialog.
     */
    private void prepareReplaceDialog(String title, String message, final String carrierName) {
        EsimLog.i(TAG, "prepareReplaceDialog() - title : " + title + " / message : " + message);
        final CommonDialog commonDialog = new CommonDialog(getContext(), 1, 1, 3);
        commonDialog.createDialog();
        commonDialog.setTextToOkBtn(getString(R.string.replace_dialog_ok_btn_text));
        commonDialog.setTitle(title);
        commonDialog.setMessage(message);
        // The checkbox listener treats setCheckCB as a toggle and then reads the state; this call
        // uses it the same way to start unchecked, matching the disabled OK button.
        if (commonDialog.isCheckedCB())
            commonDialog.setCheckCB();
        commonDialog.setTextToCheckBox(getString(R.string.reset_dialog_check_box_text, carrierName));
        commonDialog.setOkBtnEnable(false);
        commonDialog.setCheckBoxListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.setCheckCB();
                if (commonDialog.isCheckedCB()) {
                    commonDialog.setOkBtnEnable(true);
                } else {
                    commonDialog.setOkBtnEnable(false);
                }
            }
        });
        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.dismiss();
            }
        });
        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.dismiss();
                eSIMUtil.sendDeleteProfileRequest(mDeviceId, mProfileId,
                        "oobe".equals(mFrom));
                isReplaceProfileScenario = true;
                showProgressDialog(getString(R.string.deleting_network, mProfileInfo.getDisplayName()));
            }
        });
    }

    /**
     * Same checkbox gating as the replace dialog, but OK sends a reset of all networks on the
     * device instead of deleting one profile.
     */
    private void prepareResetDialog(String title, String message, final String carrierName) {
        EsimLog.i(TAG, "prepareResetDialogForCarrierException() - title : " + title + " / message : " + message);
        final CommonDialog commonDialog = new CommonDialog(getContext(), 1, 1, 3);
        commonDialog.createDialog();
        commonDialog.setTextToOkBtn(getString(R.string.reset));
        commonDialog.setTitle(title);
        commonDialog.setMessage(message);
        if (commonDialog.isCheckedCB())
            commonDialog.setCheckCB();
        commonDialog.setTextToCheckBox(getString(R.string.reset_dialog_check_box_text, carrierName));
        commonDialog.setOkBtnEnable(false);
        commonDialog.setCheckBoxListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.setCheckCB();
                if (commonDialog.isCheckedCB()) {
                    commonDialog.setOkBtnEnable(true);
                } else {
                    commonDialog.setOkBtnEnable(false);
                }
            }
        });
        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.dismiss();
            }
        });
        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.dismiss();
                eSIMUtil.sendResetProfileRequest(mDeviceId, "oobe".equals(mFrom));
                showProgressDialog(getString(R.string.reseting_gear_networks_progress_text));
            }
        });
    }

    /**
     * The profile is loaded first because updateContents and updateMenus both read mProfileInfo.
     */
    private void update() {
        updateProfileInfo();
        updateContents();
        updateMenus();
    }

    /**
     * A missing profile is replaced by a placeholder whose id is the string "null". Messages 6108
     * and 6109 compare against that string to detect that the profile has been removed.
     */
    private void updateProfileInfo() {
        mProfileInfo = eSIMUtil.getProfile(mDeviceId, mProfileId);
        if(mProfileInfo == null){
            mProfileInfo = new ProfileInfo();
            mProfileInfo.setProfileId("null");
            mProfileInfo.setProfileName("NO_PROFILE_NAME");
            mProfileInfo.setCarrierName("NO_CARRIER_NAME");
            mProfileInfo.setDisplayName("NO_DISPLAY_NAME");
        } else {
            EsimLog.d(TAG, "updateProfileInfo profile Display Name: " + mProfileInfo.getDisplayName());
        }
    }

    /**
     * Maps "ACTIVATING" and "DEACTIVATED" to status texts; any other state, including null, shows
     * the carrier name.
     */
    private void setProfileNameAndCarrier() {
        mProfileNameAndCarrier.setText(R.string.profile_status_network_header);
        mNetworkState = eSIMUtil.getNetworkActivated(mDeviceId, mProfileId);
        if ("ACTIVATING".equals(mNetworkState)) {
            mProfileNameAndCarrier.setSubText(R.string.esim_settingup_service);
        } else if ("DEACTIVATED".equals(mNetworkState)) {
            mProfileNameAndCarrier.setSubText(R.string.esim_deactivated_service);
        } else {
            mProfileNameAndCarrier.setSubText(mProfileInfo.getCarrierName());
        }
    }

    /**
     * Checks are applied in order, and the first match decides. Example: a supported operator on a
     * phone where isSamsungDevice() returns false and extended auth is off stays hidden. An
     * enabled profile shows the row. A disabled one shows it only for operators with the
     * disable-when-deactivated feature.
     */
    private void setManageSubscriptionMenu() {
        boolean isManageSubscriptionSupp = isManageSubscriptionSupported();
        boolean isExtendedAuthSupp = isExtendedAuthSupport();
        EsimLog.d(TAG, "setManageSubscriptionMenu() - isManageSubscriptionSupp : "
                + isManageSubscriptionSupp + ", isExtendedAuthSupp : "
                + isExtendedAuthSupp);
        if (!isManageSubscriptionSupp) {
            mManageSubscriptionButton.setVisibility(View.GONE);
        } else if (!CommonUtils.isSamsungDevice() && !isExtendedAuthSupp) {
            mManageSubscriptionButton.setVisibility(View.GONE);
        } else if ("NOT_SUBSCRIBED".equalsIgnoreCase
                (eSIMUtil.getNetworkActivated(mDeviceId, mProfileId))) {
            mManageSubscriptionButton.setVisibility(View.GONE);
        } else if (mProfileInfo.isEnabled()) {
            EsimLog.d(TAG, "updateContents() => Manage Subscription option visible");
            mManageSubscriptionButton.setVisibility(View.VISIBLE);
            // With origin "tips" the manage flow starts on its own. Because this runs on every
            // update() of an enabled profile, it starts again on each refresh, not just the first.
            if (mFrom.equals("tips")) {
                mManageSubscriptionType = 0;
                showWaitingDialogForManageSubscription(getContext());
                requestCheckOperatorInfo();
                insertSALogging(2701L, "Manage_subscription");
            }
        } else if (eSIMUtil.isOperatorForDisableWhenDeactivatedFeature(mDeviceId)) {
            mManageSubscriptionButton.setVisibility(View.VISIBLE);
        } else {
            mManageSubscriptionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Labels the remove row as remove or disable using the same mode, operator and enabled checks
     * as its click listener, then sets the visibility of the two subscription rows.
     */
    private void updateContents() {
        setProfileNameAndCarrier();
        if (mMode == Mode.STANDALONE && !eSIMUtil.isProfileFromNorthAmericaOperator(mProfileInfo))
            mDeleteButton
                    .setText(getString(R.string.mobile_networks_remove_profile_btn_text));
        else {
            if (mProfileInfo != null && mProfileInfo.isEnabled()) {
                mDeleteButton
                        .setText(getString(R.string.setting_disable));
            } else {
                mDeleteButton
                        .setText(getString(R.string.mobile_networks_remove_profile_btn_text));
            }
        }
        boolean isManageSubscriptionSupp = isManageSubscriptionSupported();
        boolean isUnSubscriptionSupp = isUnSubscriptionSupported();
        EsimLog.d(TAG, "updateContents() - isManageSubscription : " + isManageSubscriptionSupp
                + ", isUnSubscriptionSupp : " + isUnSubscriptionSupp);

        setManageSubscriptionMenu();

        if (isUnSubscriptionSupp) {
            EsimLog.d(TAG, "updateContents() => UnSubscription option to show");
            // Cancelling a subscription is offered only while the profile is enabled.
            if (mProfileInfo.isEnabled()) {
                mUnSubscriptionButton.setVisibility(View.VISIBLE);
                EsimLog.d(TAG, "updateContents() => UnSubscription option visible");
            } else {
                mUnSubscriptionButton.setVisibility(View.GONE);
            }
        } else {
            mUnSubscriptionButton.setVisibility(View.GONE);
        }

        // When the operator hides removal, the last visible row takes over the removal row's
        // background: the unsubscribe row first, then the manage row. If neither is visible, the
        // name row gets the rounded background instead.
        if (eSIMUtil.shouldHideRemovingProfile(getContext(), mDeviceId, mProfileInfo)) {
            EsimLog.d(TAG, "hide delete button for operator custom " + mProfileInfo.getProfileId() + " " + mProfileInfo.isEnabled());
            mProfileDeleteLayout.setVisibility(View.GONE);
            if (mUnSubscriptionButton.getVisibility() == View.VISIBLE) {
                mUnSubscriptionButton.setBackground(mProfileDeleteLayout.getBackground());
            } else if(mManageSubscriptionButton.getVisibility() == View.VISIBLE){
                mManageSubscriptionButton.setBackground(mProfileDeleteLayout.getBackground());
            }else{
                mProfileNameLayout.setBackground(mProfileNameLayout.getResources().getDrawable(R.drawable.rounded_corner_ripple_effect));
            }
        } else {
            mManageSubscriptionButton.setBackground(getResources().getDrawable(R.drawable.list_ripple_effect));
            mUnSubscriptionButton.setBackground(getResources().getDrawable(R.drawable.list_ripple_effect));
        }
    }

    /**
     * Does nothing until onCreateOptionsMenu has set both items. In STANDALONE mode, two phone
     * SIMs always show add network. Otherwise add is hidden for an activated one-number setup or a
     * single-profile same-carrier case, and shown in every other case.
     */
    private void updateMenus() {
        if ((mAddNetworkMenu != null) && (mResetNetworkMenu != null)) {
            if (mMode == Mode.STANDALONE) {
                ArrayList<SimInfo> simList = eSIMUtil.getPhoneSimList(getContext(), mDeviceId);
                if (simList.size() == 2) {
                    EsimLog.d(TAG, "updateMenus() - show addnetwork menu");
                    mAddNetworkMenu.setVisible(true);
                } else if (eSIMUtil.isOneNumberActivated(getContext(), mDeviceId, mProfileId) ||
                        (eSIMUtil.needInstallOnlyOneProfile(mProfileInfo) &&
                                eSIMUtil.isProfileFromSameCarrier(getContext(), mDeviceId, mProfileInfo))) {
                    EsimLog.d(TAG, "updateMenus() - hide addnetwork menu");
                    mAddNetworkMenu.setVisible(false);
                } else {
                    EsimLog.d(TAG, "updateMenus() - show addnetwork menu");
                    mAddNetworkMenu.setVisible(true);
                }
                // Reset is hidden for profiles from non-North-America operators; for the others it
                // keeps its inflated visibility.
                if (!eSIMUtil.isProfileFromNorthAmericaOperator(mProfileInfo)) {
                    mResetNetworkMenu.setVisible(false);
                }
            } else {
                EsimLog.d(TAG, "updateMenus() - hide addnetwork menu");
                mAddNetworkMenu.setVisible(false);
                mResetNetworkMenu.setVisible(false);
            }
            // Applied last so that the operator rule hides reset whatever the mode checks above
            // decided.
            if (eSIMUtil.shouldHideRemovingProfile(getContext(), mDeviceId, mProfileInfo)) {
                EsimLog.d(TAG, "updateMenus() - hide reset menu for operator custom");
                mResetNetworkMenu.setVisible(false);
            }
        } else {
            EsimLog.d(TAG, "updateMenus() - Menu is NULL");
        }
    }

    /**
     * The title uses the carrier name, or the profile name when the carrier name is empty. With
     * origin "oobe" the body shows only the first paragraph. OK sends the disable request and
     * shows progress; the outcome arrives later through ProfileSettingHandler.
     */
    private void showProfileTurnOffPopUp() {
        EsimLog.i(TAG, "showProfileTurnOffPopUp()");
        final CommonDialog commonDialog = new CommonDialog(getActivity(), 1, 0, 3);
        commonDialog.createDialog();
        commonDialog.setTextToOkBtn(getString(R.string.setting_disable));
        String carrier_name = TextUtils.isEmpty(mProfileInfo.getCarrierName()) ?
                mProfileInfo.getProfileName() : mProfileInfo.getCarrierName();
        commonDialog.setTitle(
                getString(R.string.turn_off_network, carrier_name));
        String body_content = getString(R.string.turn_off_network_desc);
        String new_line = "\n\n";
        String body_content1 = getString(R.string.turn_off_network_desc2);
        if (mFrom.equals("oobe")) {
            commonDialog.setMessage(body_content);
        } else {
            commonDialog.setMessage(body_content + new_line + body_content1);
        }
        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EsimLog.d(TAG,
                        "Going to turn off the network which is currently enabled: "
                                + mProfileId);
                commonDialog.dismiss();
                eSIMUtil.sendDisableProfileRequest(mDeviceId, mProfileId,
                        "oobe".equals(mFrom));
                showProgressDialog(getString(R.string.turning_off_network, mProfileInfo.getDisplayName()));
            }
        });
        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.cancel();
            }
        });
    }

    /**
     * The checkbox gates the OK button, whose label uses the carrier name even when the title fell
     * back to the profile name. OK clears the replace flag so that message 6108 returns to the
     * main screen.
     */
    private void showProfileDeletePopUp() {
        EsimLog.i(TAG, "showProfileDeletePopUp()");
        final CommonDialog commonDialog = new CommonDialog(getActivity(), 1, 1, 4);
        commonDialog.createDialog();
        commonDialog.setTextToOkBtn(getString(R.string.mobile_networks_remove_profile_btn_text));
        commonDialog.setTextToCancelBtn(getString(R.string.cancel));
        String carrier_name = TextUtils.isEmpty(mProfileInfo.getCarrierName()) ?
                mProfileInfo.getProfileName() : mProfileInfo.getCarrierName();
        commonDialog.setTitle(
                getString(R.string.delete_network_popup_title, carrier_name));
        String body_content1 = getString(R.string.delete_gear_profile_desc1,
                carrier_name);
        commonDialog.setMessage(body_content1);
        commonDialog.setOkBtnEnable(false);
        commonDialog.setTextToCheckBox(getString(R.string.reset_dialog_check_box_text, mProfileInfo.getCarrierName()));
        if (commonDialog.isCheckedCB())
            commonDialog.setCheckCB();
        commonDialog.setCheckBoxListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.setCheckCB();
                if (commonDialog.isCheckedCB()) {
                    commonDialog.setOkBtnEnable(true);
                } else {
                    commonDialog.setOkBtnEnable(false);
                }
            }
        });
        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
                isReplaceProfileScenario = false;
                // When this is the only eSIM profile, the whole device is reset instead of
                // deleting just that profile.
                if (eSIMUtil.getESIMProfileCount(mDeviceId) == 1) {
                    eSIMUtil.sendResetProfileRequest(mDeviceId, "oobe".equals
                            (mFrom));
                } else {
                    eSIMUtil.sendDeleteProfileRequest(mDeviceId, mProfileInfo.getProfileId(),
                            "oobe".equals(mFrom));
                }

                // The progress text tracks the operator region, not which request was sent:
                // North-America profiles always show the reset text.
                if (eSIMUtil.isProfileFromNorthAmericaOperator(mProfileInfo)) {
                    showProgressDialog(getString(R.string.reseting_gear_networks_progress_text));
                } else {
                    showProgressDialog(getString(R.string.deleting_network, mProfileInfo.getDisplayName()));
                }
            }
        });
        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.cancel();
            }
        });
    }

    /**
     * Dismisses any previous progress dialog before creating a new one, so the field refers to the
     * dialog now on screen. It cannot be cancelled and is closed by ProfileSettingHandler.
     */
    private void showProgressDialog(String message) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new CommonDialog(getContext(), 0, 4, 0);
        mProgressDialog.createDialog();
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(message);
    }

    /**
     * The checkbox text names up to the first two profiles' carriers, and drops the second if it
     * matches the first ignoring case. Example: "A","a" gives "A"; "A","B" gives "A, B"; a null
     * list gives "". A PPR2_ONLY profile gets a three-paragraph body; any other type gets a single
     * one.
     */
    private void showResetNetworksPopup() {
        EsimLog.i(TAG, "showResetNetworksPopup()");
        String carrier_name = "";
        ArrayList<ProfileInfo> profileInfoList = eSIMUtil.getEsimProfileList(mDeviceId);
        if (profileInfoList != null) {
            carrier_name = profileInfoList.get(0).getCarrierName();
            if (profileInfoList.size() > 1) {
                String carrier_name_2 = profileInfoList.get(1).getCarrierName();
                if (!carrier_name_2.equalsIgnoreCase(carrier_name))
                    carrier_name = carrier_name + ", " + carrier_name_2;
            }
        }
        final CommonDialog commonDialog = new CommonDialog(getActivity(), 1, 1, 7);
        commonDialog.createDialog();
        commonDialog.setTitle(getString(R.string.reset_mobile_networks));
        String body_content1, body_content2, body_content3, new_line;
        if (mProfileInfo.getPprType().equals(PprType.PPR2_ONLY)) {
            EsimLog.d(TAG, "showResetNetworksPopup PPR2_ONLY");
            body_content1 = String.format(getString(R.string.reset_gear_networks_dialog_desc1),
                    mProfileInfo.getCarrierName());

            body_content2 = getString(R.string.reset_gear_networks_dialog_decs2);
            body_content3 = getString(R.string.delete_gear_profile_desc2);
            new_line = "\n\n";

            commonDialog.setMessage(body_content1 + new_line + body_content2 + new_line + body_content3);
        } else {
            EsimLog.d(TAG, "showResetNetworksPopup NOT PPR2_ONLY");
            body_content1 = getString(R.string.esim_reset_dialog_body);
            commonDialog.setMessage(body_content1);
        }
        commonDialog.setTextToCheckBox(getString(R.string.reset_dialog_check_box_text, carrier_name));
        commonDialog.setOkBtnEnable(false);
        if (commonDialog.isCheckedCB())
            commonDialog.setCheckCB();
        commonDialog.setCheckBoxListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.setCheckCB();
                if (commonDialog.isCheckedCB()) {
                    commonDialog.setOkBtnEnable(true);
                } else {
                    commonDialog.setOkBtnEnable(false);
                }
            }
        });
        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
                eSIMUtil.sendResetProfileRequest(mDeviceId, "oobe".equals(mFrom));
                showProgressDialog(getString(R.string.reseting_gear_networks_progress_text));
            }
        });
        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.cancel();
            }
        });
    }

    /**
     * On a disconnect broadcast, "oobe" moves on to the completion screen, while other origins
     * clear the listener and finish. Both paths flag the exit as intended first.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            EsimLog.d(TAG, "onReceive() - action : " + action);
            if ("com.samsung.android.app.watchmanager.widget.SAPDISCONNECT".equals(action)) {
                if ("oobe".equals(mFrom)) {
                    mIsExpectedDestroy = true;
                    eSIMUtil.launchCompleteActivity(getActivity(), mDeviceId);
                } else {
                    mIsExpectedDestroy = true;
                    HostManagerInterface.getInstance().setESimActivationSetupListener(null);
                    getActivity().finish();
                }
            }
        }
    };

    /**
     * Reuses the hosting intent, extras included, and retargets it at HMRootActivity. NEW_TASK
     * together with CLEAR_TASK replaces the current task before this activity finishes.
     */
    private void launchMainFragment() {
        HostManagerInterface.getInstance().setESimActivationSetupListener(null);
        Intent intent = getActivity().getIntent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(getActivity(), HMRootActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * True only for a same-carrier profile whose stored operator preference is "true" in any case;
     * a missing preference reads as false.
     */
    private boolean isManageSubscriptionSupported() {
        return eSIMUtil.isProfileFromSameCarrier(getContext(), mDeviceId, mProfileInfo) && "true".equalsIgnoreCase
                (HostManagerInterface.getInstance().getPreferenceStringFromCe("esim_operator_info", "manage_subscription"));
    }

    private boolean isUnSubscriptionSupported() {
        return eSIMUtil.isProfileFromSameCarrier(getContext(), mDeviceId, mProfileInfo)
                && "true".equalsIgnoreCase(HostManagerInterface.getInstance().getPreferenceStringFromCe("esim_operator_info", "unsubscription_support"));
    }

    private boolean isExtendedAuthSupport() {
        return eSIMUtil.isProfileFromSameCarrier(getContext(), mDeviceId, mProfileInfo)
                && "true".equalsIgnoreCase(HostManagerInterface.getInstance().getPreferenceStringFromCe("esim_operator_info", "extendedAuth_support"));
    }

    /**
     * Creates a new spinner on each call and overwrites the previous reference. Touching outside
     * does not close it.
     */
    private void showWaitingDialogForManageSubscription(Context context) {
        EsimLog.d(TAG, "showWaitingDialogForManageSubscription()");
        this.commonDialogWaiting = new CommonDialog(context, 0, 4, 0);
        this.commonDialogWaiting.createDialog();
        this.commonDialogWaiting.setMessage(getContext().getResources().getString(R.string.esim_manage_subscription_dialog_desc));
        this.commonDialogWaiting.setCanceledOnTouchOutside(false);
    }

    private void hideWaitingDialogForManageSubscription() {
        EsimLog.d(TAG, "hideWaitingDialogForManageSubscription()");
        if (this.commonDialogWaiting != null && this.commonDialogWaiting.isShowing()) {
            this.commonDialogWaiting.dismiss();
        }
    }

    /**
     * Sets the same scenario value locally and on ICHostManager before the lookup is sent; the
     * answer arrives as message 6101.
     */
    private void requestCheckOperatorInfo() {
        EsimLog.d(TAG, "requestCheckOperatorInfo() called");
        mMobileNetworksInfo.setPhoneScenarioType(7);
        ICHostManager.getInstance().setPhoneScenarioType(7);
        ICHostManager.getInstance().requestOperatorInfo(mDeviceId);
    }

    /**
     * Dismisses the manage-subscription spinner before showing the shared no-connectivity dialog,
     * so that dialog does not appear on top of a spinner that nothing would close.
     */
    public void showNoConnectivityDialog(Context context) {
        if (commonDialogWaiting != null && commonDialogWaiting.isShowing()) {
            commonDialogWaiting.dismiss();
        }
        eSIMUtil.showNoConnectivityDialog(context);
    }

    /**
     * Closes the address dialog and sets the field to null. The flow then stops, and no
     * subscription request is sent.
     */
    private static class EsAddressCancelHandler extends Handler {
        private final WeakReference<ProfileInfoActivity> mActivity;

        public EsAddressCancelHandler(ProfileInfoActivity activity) {
            mActivity = new WeakReference<ProfileInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            EsimLog.d(TAG, "EsAddressCancelHandler::handleMessage()");
            ProfileInfoActivity activity = mActivity.get();
            if (activity != null) {
                if (activity.mESAddressDialog != null) {
                    activity.mESAddressDialog.dismiss();
                    activity.mESAddressDialog = null;
                }
            }
        }
    }

    /**
     * msg.what is the index of the chosen row, so a value of 1 selects the second stored ES
     * address. That address is kept for the later service check, sent with the subscription
     * change, and the webview timer starts.
     */
    private static class EsAddressSelectHandler extends Handler {
        private final WeakReference<ProfileInfoActivity> mActivity;

        public EsAddressSelectHandler(ProfileInfoActivity activity) {
            mActivity = new WeakReference<ProfileInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ProfileInfoActivity activity = mActivity.get();
            if (activity == null) {
                Log.e(TAG, "EsAddressSelectHandler() - activity is null");
            } else {
                if (activity.mESAddressDialog != null) {
                    activity.mESAddressDialog.dismiss();
                    activity.mESAddressDialog = null;
                }
                // Reads from the list that is stored now, which is not always the one the dialog
                // was built from if the dialog object was reused.
                String esAddress = activity.mMobileNetworksInfo.getESAdr().get(msg.what);
                EsimLog.d(TAG, "EsAddressSelectHandler - msg.what : " + msg.what + ", esAddress : " + esAddress);
                activity.mMobileNetworksInfo.setSelectedESAdr(esAddress);
                ICHostManager.getInstance().requestChangeSubscription(activity.mDeviceId, esAddress, null, null, null, null, activity.mManageSubscriptionType);
                activity.setShowWebviewTimer();
            }
        }
    }

    /**
     * Receives every eSIM result for this screen. If the fragment is gone it only logs. If it is
     * no longer added it unregisters itself. Otherwise it dispatches on msg.what.
     */
    private static class ProfileSettingHandler extends Handler {
        private final WeakReference<ProfileInfoActivity> mActivity;

        public ProfileSettingHandler(ProfileInfoActivity activity) {
            mActivity = new WeakReference<ProfileInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ProfileInfoActivity activity = mActivity.get();
            if (activity == null) {
                EsimLog.e(TAG, "ProfileSettingHandler() - activity is null.");
            } else if (!activity.isAdded()) {
                EsimLog.d(TAG, "ProfileSettingHandler::handleMessage() - Not attached to activity");
                HostManagerInterface.getInstance().setESimActivationSetupListener(null);
            } else {
                Bundle data = msg.getData();
                String profileResult = data.getString("result");
                EsimLog.d(TAG, "ProfileSettingHandler: handleMessage() - message id : " + msg.what);
                switch (msg.what) {
                    // 6106 and 6107 close the progress dialog. On success, "oobe" refreshes in
                    // place and "setting" returns to the main screen. Any other origin, or a
                    // failed result, leaves the screen as it is.
                    case 6106:
                    case 6107:
                        if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing())
                            activity.mProgressDialog.dismiss();
                        if ("success".equalsIgnoreCase(profileResult)) {
                            if ("oobe".equals(activity.mFrom)) {
                                activity.update();
                            } else if ("setting".equals(activity.mFrom)) {
                                activity.mIsExpectedDestroy = true;
                                activity.launchMainFragment();
                            }
                        }
                        break;
                    // The screen is refreshed first, so a profile that no longer exists shows up
                    // as the "null" placeholder id. If it is gone, "oobe" finishes, a replace
                    // opens network selection, and otherwise the main screen relaunches. If it
                    // still exists, an error dialog appears.
                    case 6108:
                        if (activity.mProgressDialog != null) {
                            activity.mProgressDialog.dismiss();
                        }
                        activity.update();
                        if (activity.mProfileInfo.getProfileId() == null || activity.mProfileInfo.getProfileId().equalsIgnoreCase("null")) {
                            EsimLog.d(TAG, "Deletion of the profile was successful");
                            if (activity.mFrom.equals("oobe")) {
                                activity.mIsExpectedDestroy = true;
                                activity.getActivity().finish();
                            } else {
                                if (activity.isReplaceProfileScenario) {
                                    EsimLog.d(TAG, "Launching network setup");
                                    eSIMUtil.launchSelectMobileNetworkActivity(activity.getActivity(), activity.mDeviceId, activity.mFrom);
                                    activity.getActivity().finish();
                                } else {
                                    activity.launchMainFragment();
                                }
                            }
                        } else {
                            EsimLog.d(TAG, "Deletion of the profile was NOT successful");
                            final CommonDialog commonDialog = new CommonDialog(activity.getActivity(), 1, 0, 1);
                            commonDialog.createDialog();
                            commonDialog.setTitle(activity.getActivity().getString(R.string.replace_error_dialog_title, activity.mProfileInfo.getDisplayName()));
                            commonDialog.setMessage(activity.getActivity().getString(R.string.sa_network_error_text));
                            commonDialog.setOkBtnListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    commonDialog.dismiss();
                                }
                            });
                        }
                        break;
                    // Acts only when the refreshed profile is gone; otherwise the progress dialog
                    // stays open.
                    case 6109:
                        activity.update();
                        if (activity.mProfileInfo.getProfileId() == null || activity.mProfileInfo.getProfileId().equalsIgnoreCase("null")) {
                            activity.mIsExpectedDestroy = true;
                            if (activity.mProgressDialog != null) {
                                activity.mProgressDialog.dismiss();
                            }
                            activity.getActivity().finish();
                        }
                        break;
                    // Message 6129 finishes the screen as an intended exit.
                    case 6129:
                        EsimLog.d(TAG, "Sim Change Occurs Destroying activity");
                        activity.mIsExpectedDestroy = true;
                        activity.getActivity().finish();
                        break;
                    case 6101:
                        activity.handleOperatorInfo(data);
                        break;
                    // Only the spinner is hidden here; any pending webview timer keeps running.
                    case 6104:
                        EsimLog.d(TAG, "Subscription failed");
                        activity.hideWaitingDialogForManageSubscription();
                        break;
                    // Stores the webview data before the launch check, because the check reads the
                    // OpenID flag and the URL from mMobileNetworksInfo.
                    case 6103:
                        activity.setWebviewData(data);
                        activity.checkLaunchNetworkSubscriptionActivity();
                        break;
                }
            }
        }
    }
}

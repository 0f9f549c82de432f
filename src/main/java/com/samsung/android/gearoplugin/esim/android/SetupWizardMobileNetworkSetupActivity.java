/*
 * Runs the watch eSIM mobile-network setup screen as a state machine. The current step is a UIStep
 * held in mMobileNetworksInfo, and runScenarioFlow dispatches on it to a show* method that redraws
 * one shared layout and often picks and runs the next step itself. Input arrives from host-manager
 * messages through MobileNetworkSetupHandler, from the QR, subscription web-view and
 * wireless-settings activity results, from connection events and from button clicks; each sets a
 * step and calls runScenarioFlow again. The host manager must be bound before the flow starts, so
 * onCreate either starts it at once or queues a connection callback. Shared fields (errorCode,
 * showErrorCode, otherError, isRetryAvailable) are filled by earlier handlers and read by the
 * error screen, and mCancelListener decides what skip and an unplanned destroy do.
 */
package com.samsung.android.gearoplugin.esim.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearoplugin.ConnectionManager;
import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.ICHostManager;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMRootActivity;
import com.samsung.android.gearoplugin.activity.setting.CallforwardingUtil;
import com.samsung.android.gearoplugin.activity.setting.HMConnectSwitchManager;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.commonui.CheckboxWithSingleTextLayout;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.commonui.CustomDialog;
import com.samsung.android.gearoplugin.commonui.SetupwizardBottomLayout;
import com.samsung.android.gearoplugin.esim.android.multiprofile.ProfileInfo;
import com.samsung.android.gearoplugin.esim.android.multisim.SimInfo;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.CheckServiceData;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.WebviewDataHeaders;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class is used for mobile network setup.
 */
public class SetupWizardMobileNetworkSetupActivity extends Activity {
    private static final String TAG = SetupWizardMobileNetworkSetupActivity.class.getSimpleName();

    /**
     * Bottom bar with two buttons addressed by index: 0 is skip, cancel or later, and 1 is next,
     * download, retry or update. Most show* methods reset their text, visibility, enabled state
     * and listeners, so a listener set by one step stays in place until a later step replaces it.
     */
    private SetupwizardBottomLayout mBottomLayout;

    private String mDeviceID;
    /**
     * Entry point read from the "from" extra. The code compares it with "oobe", "setting" and
     * "oobe_manageprofile"; onCreate rewrites the last to "oobe", so later checks only test the
     * first two.
     */
    private String mFrom;
    /**
     * True when the activity was started with the "retry" extra, or when showCheckLookupServer
     * finds one non-provisioning profile. It sends checkFlowAfterLookupServer straight to
     * UI_SET_UP_SERVICES, and it makes showSetupService ask for the "SERVICE_CONFIG_OFFLINE" check
     * type.
     */
    private boolean mRetry;

    private ProgressBar mProgressBar;
    private TextView mMobileNetworkDesc1;
    private TextView mMobileNetworkDesc2;
    private TextView mDisclaimerDesc;

    private LinearLayout mOnlineSubscriptionLayout;
    private LinearLayout mQRCodeLayout;
    private LinearLayout mMoreInfoLayout;
    private TextView mMoreInfoText;
    private LinearLayout mPPRLayout;
    private CheckboxWithSingleTextLayout mPPRCheckboxLayout;

    /**
     * Receives the host-manager messages, because onCreate and onStart register it as the eSIM
     * activation setup listener. This class also posts the delayed 6138 and 6140 timeout messages
     * to it, so removing or ignoring those must go through this handler.
     */
    private final MobileNetworkSetupHandler mMobileNetworkSetupHandler = new MobileNetworkSetupHandler(this);

    /**
     * Holds the current UIStep, the operator support flags, the carrier and profile data and the
     * web-view data. runScenarioFlow dispatches on its step, and launchNetworkSubscriptionActivity
     * passes it whole, serialized, to the subscription screen.
     */
    private MobileNetworksInfo mMobileNetworksInfo;
    /**
     * Cleared by showPrepareDownloadProfile and set by messages 6111 and 6118. When the 60 s 6138
     * message arrives, it shows the timeout error only if this flag is still false.
     */
    private boolean mDataReceiveFlag;
    /**
     * Read once in onCreate and set true by message 6100. While it is false, showCheckLookupServer
     * asks for a connection and returns without going further.
     */
    private boolean mEsimManagerConnected;

    /**
     * Dialogs kept as fields so that onDestroy and the static handler classes can reach and
     * dismiss them. The ES address and invalid-code dialogs are set to null by their handlers
     * after dismissal, which makes the next call build a fresh dialog.
     */
    private CustomDialog mESAddressDialog = null;
    private CustomDialog mConfirmationCodeDialog = null;
    private CustomDialog mPPRDialog = null;
    private CustomDialog mInvalidConfirmationCodeDialog = null;
    private CommonDialog mNotSupportGearDialog = null;
    /**
     * Dialog callbacks are static Handler subclasses that hold the activity through a
     * WeakReference, so a pending message does not keep a destroyed activity reachable. Each one
     * checks for null before it touches the activity.
     */
    private final EsAddressCancelHandler mEsAddressCancelHandler = new EsAddressCancelHandler(this);
    private final EsAddressSelectHandler mEsAddressSelectHandler = new EsAddressSelectHandler(this);
    private final InvalidConfirmationCodeOkHandler mInvalidConfirmationCodeOkHandler = new InvalidConfirmationCodeOkHandler(this);
    /**
     * Request codes for startActivityForResult; onActivityResult branches on exactly these three
     * values and ignores any other code.
     */
    private final int REQUEST_QR_CODE = 2000;
    private final int REQUEST_WEBVIEW_CODE = 2001;
    private final int REQUEST_MOBILE_DATA_SETTINGS_CODE = 2002;
    /**
     * Timer handlers, created anew on each run. stopWebviewTimer removes everything posted to
     * mWaitTimeToWebview; mWaitTimeToLookup only carries the 2 s look-up retry.
     */
    private Handler mWaitTimeToWebview = null;
    private Handler mWaitTimeToLookup = null;
    /**
     * Percentage shared between the background thread in showDownloadProgress and
     * setDownloadProgress. The thread only raises it to 90; a value of 100 ends the thread's loop.
     */
    private int progressStatus = 0;
    private Handler progressHandler = null;
    /**
     * Picks between the welcome text and the activation-delayed text in
     * showMobileNetworksStepCompleted. It is set by checkProfileActivate, by message 6133, by the
     * matching-provider path and by the NO_DATA path; UI_STEP_ACTIVATION_DELAYED and the
     * one-number-only check clear it.
     */
    private boolean mIsActivationCompleted = false;
    /**
     * Decides whether the error screen shows the retry button. setErrorCodesDescription recomputes
     * it before the button is drawn, and it is true only in its default branch, so values set
     * earlier are replaced at that point.
     */
    private boolean isRetryAvailable = true;
    /**
     * Text shown as the error line of the more-info dialog. showErrorInfoDialog replaces it with
     * errorCode whenever errorCode is not -1, and with 7400 after a disconnect.
     */
    private String otherError = "Error!!";
    /**
     * Result code of a failed subscription, with the ES error code in parentheses when there is
     * one; for example "4002" with "17" becomes "4002(17)". checkLaunchNetworkSubscriptionActivity
     * copies it to otherError.
     */
    private String startSubscriptionErrorCode = null;
    /**
     * Set when the user taps subscribe-now, and cleared when a failed SM-DP+ search falls back to
     * online subscription. When it is set, the preparing screen shows a single line and hides the
     * QR link.
     */
    private boolean isSubscribeNowClicked = false;
    /**
     * Set before each planned finish or hand-off to another activity, so that onDestroy skips
     * mCancelListener.cancel(). onStart clears it because the screen is active again.
     */
    private boolean mIsExpectedDestroy = false;
    /**
     * Set by message 6139 when mobile data is off. The settings result, the cancel of the
     * mobile-data dialog and the method-choice screen clear it again.
     */
    private boolean isIPAuthRequired = false;
    /**
     * Set when the web-view result bundle carries "error_code". The completed screen then replaces
     * its texts with the profile-not-prepared message.
     */
    private boolean profileNotPreparedError = false;
    /**
     * Lets setErrorCodesDescription show the QR-code text for reason 109. onActivityResult resets
     * it for every result and sets it again only for the QR request; it is also cleared after each
     * profile-download response.
     */
    private boolean isResultFromQRCodeResponse = false;
    /**
     * Built once in initView. The error screen puts it into mMoreInfoText, so that the device-info
     * phrase becomes a link to showErrorInfoDialog.
     */
    private SpannableStringBuilder errorInfoSpanText = null;
    private HostManagerInterface mHostManagerInterface;
    private ICHostManager mICHostManager;
    /**
     * Becomes true when the 5 s web-view timer fires. checkLaunchNetworkSubscriptionActivity needs
     * both this flag and a non-empty URL, so the subscription page opens at whichever of the two
     * arrives last.
     */
    private boolean doneWaitTimetoWebview;
    /**
     * When showErrorCode is true, the error screen shows the more-info link and then clears the
     * flag. errorCode selects the text in setErrorCodesDescription; -1 means there is no numeric
     * code, so otherError is shown instead.
     */
    private boolean showErrorCode;
    private int errorCode;
    /**
     * Set by the error screen's retry button. The next showCheckLookupServer then clears it and
     * reruns itself after 2 s instead of proceeding.
     */
    private boolean mClickRetryButton;
    /**
     * True only when the "from" extra was "oobe_manageprofile". It keeps the operator info on
     * start, keeps the back button enabled on the look-up step and skips the existing-profile
     * checks.
     */
    private boolean isFromManageProfile;
    /**
     * True between a tap on retry on the disconnected screen and the next connect or counted
     * disconnect event; mConnectionEvents reads it to route those events.
     */
    boolean isUserRetryingBTConnection = false;
    /**
     * Once set, the more-info dialog reports 7400 and the oobe error screen hides retry. Nothing
     * in this class clears it again.
     */
    private boolean isBTDisconnected;
    /**
     * Created on the first reconnect tap and reused for later taps.
     */
    private HMConnectSwitchManager mHMConnectSwitchManager;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doneWaitTimetoWebview = false;
        mClickRetryButton = false;
        mICHostManager = ICHostManager.getInstance();
        // Read once here; if it is false, message 6100 later sets it and reruns the step that was
        // waiting.
        mEsimManagerConnected = mICHostManager.getEsimManagerConnected();

        // Extras are read only when an intent exists. Without them mDeviceID and mFrom stay null,
        // mRetry stays false, and every "oobe" or "setting" comparison is false.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            mDeviceID = intent.getStringExtra("deviceid");
            mFrom = intent.getStringExtra("from");
            mRetry = intent.getBooleanExtra("retry", false);
        }

        EsimLog.i(TAG, "onCreate() - mFrom : " + mFrom + ", mRetry : " + mRetry);
        mMobileNetworksInfo = new MobileNetworksInfo();
        // On a retry the "provisioning_needed_profile_id" extra is preferred, and the id eSIMUtil
        // keeps for the device is the fallback. A null id leaves the profile id unset.
        if (mRetry) {
            String provisioningProfileId;
            if (intent != null && intent.hasExtra("provisioning_needed_profile_id")) {
                provisioningProfileId = intent.getStringExtra("provisioning_needed_profile_id");
            } else {
                provisioningProfileId = eSIMUtil.getProvisioningNeededProfileId(getContext(), mDeviceID);
            }
            EsimLog.d(TAG, "onCreate() - retry case - set profileId : " + provisioningProfileId);
            if (provisioningProfileId != null) {
                mMobileNetworksInfo.setProfileId(provisioningProfileId);
            }
        }
        // Coming from profile management jumps straight to the look-up step and skips the battery
        // precondition. The flag set here also stops initAfterHostManagerConnected from clearing
        // operator info.
        if ("oobe_manageprofile".equals(mFrom)) {
            mFrom = "oobe";
            mMobileNetworksInfo.setUIStep(UIStep.UI_CHECK_LOOK_UP_SERVER);
            isFromManageProfile = true;
        } else {
            isFromManageProfile = false;
        }

        // The views must exist before any runScenarioFlow call, because every show* method writes
        // to the fields that initView fills.
        initView();

        updateImsiValueToPreference();
        mHostManagerInterface = HostManagerInterface.getInstance();
        // The listener is registered before the flow can start, so messages for requests the flow
        // sends reach this activity's handler.
        mHostManagerInterface.setESimActivationSetupListener(mMobileNetworkSetupHandler);
        // If the host manager is not bound yet, the flow starts from the queued onConnected
        // callback; otherwise it starts now.
        if (!mHostManagerInterface.IsAvailable()) {
            connectHostManager();
        } else {
            initAfterHostManagerConnected();
        }
    }

    /**
     * Both accessors return this activity. They let the anonymous listeners and the static
     * handlers reach it without qualifying this.
     */
    public final Activity getActivity() {
        return this;
    }

    public final Context getContext() {
        return this;
    }

    /**
     * Queues the connection callback before calling init, so that the callback is already in place
     * when the binding completes. init receives the application context rather than this activity.
     */
    private void connectHostManager() {
        EsimLog.d(TAG, "connectHostManager()");
        mHostManagerInterface.addConnCallbackToQ(new BaseHostManagerInterface.OnConnectedCb() {
            @Override
            public void onConnected() {
                EsimLog.d(TAG, "HostManagerInterface: onConnected()");
                initAfterHostManagerConnected();
            }
        }, 0);
        mHostManagerInterface.init(HostManagerApplication.getAppContext());
    }

    /**
     * Clears the previous operator info, and in oobe also the one-number info, unless the screen
     * came from profile management. It then runs the flow at the current step.
     */
    private void initAfterHostManagerConnected() {
        EsimLog.d(TAG, "initAfterHostManagerConnected()");
        if (!isFromManageProfile) {
            eSIMUtil.resetOperatorInfo();
            if ("oobe".equals(mFrom)) {
                eSIMUtil.resetOneNumberInfo();
            }
        }

        runScenarioFlow();
    }

    /**
     * Delegates the IMSI preference update to ICHostManager; onCreate calls it before the host
     * manager is bound.
     */
    private void updateImsiValueToPreference() {
        ICHostManager.getInstance().updateImsiValueToPreference();
    }

    private void initView() {
        setContentView(R.layout.mobile_network_setup);

        // Adjusting the logo margin is best effort; a failure is only printed, so the rest of the
        // views still get set up.
        try {
            HostManagerUtils.adjustLogoMargin(findViewById(R.id.app_logo));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.daynight_dark_theme_background));
        }

        mProgressBar = findViewById(R.id.progress_bar);
        mMobileNetworkDesc1 = findViewById(R.id.mobile_network_desc1);
        mMobileNetworkDesc2 = findViewById(R.id.mobile_network_desc2);
        mDisclaimerDesc = findViewById(R.id.mobile_network_disclaimer_desc);
        mOnlineSubscriptionLayout = findViewById(R.id.online_subscription_layout);

        TextView onlineSubscriptionText = (TextView) findViewById(R.id.online_subscription_text);
        onlineSubscriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remembers that the user chose online subscription, so
                // showPreparingOnlineSubscription hides the second line and the QR link. It then
                // restarts the flow at that step.
                SALogUtil.insertSALog("533", 5331L, "Subscribe_now");
                isSubscribeNowClicked = true;
                mMobileNetworksInfo.setUIStep(UIStep.UI_PREPARE_ONLINE_SUBSCRIPTION);
                runScenarioFlow();
            }
        });

        SpannableString content = new SpannableString(onlineSubscriptionText.getText());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        onlineSubscriptionText.setText(content);
        mQRCodeLayout = findViewById(R.id.qr_code_layout);
        TextView QRCodeText = findViewById(R.id.qr_code_text);
        QRCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SALogUtil.insertSALog("533", 5332L, "Use_code");
                // If an online subscription is being prepared, the request is cancelled and the
                // wait is reset before the QR screen opens. With the timer removed and the flag
                // false, a late URL no longer opens the subscription page.
                if (mMobileNetworksInfo.getUIStep() == UIStep.UI_PREPARE_ONLINE_SUBSCRIPTION) {
                    doneWaitTimetoWebview = false;
                    mICHostManager.requestCancelSubscription();
                    stopWebviewTimer();
                }
                launchQRCodeActivity(mDeviceID, mFrom);
            }
        });
        mMoreInfoText = findViewById(R.id.more_info_desc);
        // Builds the more-info sentence and makes only the device-info phrase clickable. For
        // example, in "Need help? Tap device info" the phrase starts at 15 and has length 11, so
        // the span covers 15 to 26. If the phrase is not found, the start falls back to the index
        // of the first "%" in the raw format string.
        String strDeviceInfo = getString(R.string.mobile_networks_more_info_device);
        String strErrorInfoDesc = getString(R.string.mobile_networks_more_info_desc) + " " +
                getString(R.string.mobile_networks_more_info_desc2, strDeviceInfo);
        int startIndexOfDeviceInfo = strErrorInfoDesc.indexOf(strDeviceInfo);
        if (startIndexOfDeviceInfo < 0) {
            String modelName = getString(R.string.mobile_networks_more_info_desc2);
            startIndexOfDeviceInfo = modelName.indexOf("%");
        }
        EsimLog.d(TAG, "Start index for DEVICE INFO: " + startIndexOfDeviceInfo);
        errorInfoSpanText = new SpannableStringBuilder(strErrorInfoDesc);
        errorInfoSpanText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showErrorInfoDialog();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.eula_link_color));
                ds.setUnderlineText(true);
            }
        }, startIndexOfDeviceInfo, strErrorInfoDesc.indexOf(strDeviceInfo) + strDeviceInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps; the auto-link mask
        // also turns web addresses in the text into links.
        mMoreInfoText.setMovementMethod(LinkMovementMethod.getInstance());
        mMoreInfoText.setAutoLinkMask(Linkify.WEB_URLS);
        mMoreInfoText.setClickable(true);

        SpannableString content1 = new SpannableString(QRCodeText.getText());
        content1.setSpan(new UnderlineSpan(), 0, content1.length(), 0);
        QRCodeText.setText(content1);

        mMoreInfoLayout = findViewById(R.id.more_info_layout);
        mPPRLayout = findViewById(R.id.ppr_info_layout);
        mPPRCheckboxLayout = findViewById(R.id.ppr_info_checkbox_layout);

        // At first only skip is visible; each step decides later when button 1 appears.
        mBottomLayout = findViewById(R.id.layout_bottom_button);
        mBottomLayout.setButtonVisibility(0, View.VISIBLE);
        mBottomLayout.setButtonVisibility(1, View.INVISIBLE);

        // Records the skip for the current step, then runs whichever cancel behaviour that step
        // installed in mCancelListener.
        mBottomLayout.setOnClickButtonListener(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EsimLog.i(TAG, "SKIP:onClick() - From = " + mFrom);
                insertSAlogs(mMobileNetworksInfo.getUIStep());
                mCancelListener.cancel();
            }
        });

        // From settings the left button reads cancel instead of skip.
        if ("setting".equals(mFrom)) {
            mBottomLayout.setButtonText(0, getResources().getString(R.string.bnr_cancel));
        }

        // On API 21 and above the layout draws behind a transparent status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            getActivity().getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Collects the phone and watch models, the watch EID, the host and plugin versions, the watch
     * software version and the error code into one dialog. Its combined text can be copied to the
     * clipboard or shared through ACTION_SEND.
     */
    private void showErrorInfoDialog() {
        final CommonDialog cd = new CommonDialog(getContext(), 1, 13, 6);
        cd.createDialog();
        cd.setTitle(getResources().getString(R.string.mobile_network_view_more_title));
        // If the watch status is unavailable, the watch model line stays empty.
        DeviceInfo mDeviceInfo = HostManagerInterface.getInstance().getWearableStatus(mDeviceID);
        String secondaryDeviceModelNumber = "";
        if (mDeviceInfo != null) {
            secondaryDeviceModelNumber = mDeviceInfo.getModelNumber();
        }
        String primaryDeviceModelNumber = android.os.Build.MODEL;
        String modelNumberString = primaryDeviceModelNumber + "\n" + secondaryDeviceModelNumber;

        final String SECONDARY_DEVICE_EID;
        String btAddress = HostManagerUtils.getCurrentDeviceID(getContext());
        if (btAddress == null) {
            btAddress = HostManagerUtils.getCurrentDeviceID(getActivity());
        }
        Log.d(TAG, "mBTAddress : " + btAddress);
        SECONDARY_DEVICE_EID = eSIMUtil.getSecondaryDeviceEID(btAddress);

        String pluginVersion = Utilities.getpackageVersionName(getContext(), getContext().getPackageName());
        String version = Utilities.getpackageVersionName(getContext(), HostManagerApplication.getTuhmPackageName());
        String versionString = version + "\n" + pluginVersion;

        String softwareVersion = HostManagerInterface.getInstance().getPreferenceWithFilename(mDeviceID, "bnr_deviceinfo", "SOFTWARE_VERSION");
        Log.d(TAG, "device info::onClick() - model number: " + modelNumberString + " version: " + versionString +
                " Software version: " + softwareVersion + " Error Code: " + errorCode);
        // A real code (not -1) replaces otherError, and a recorded disconnect replaces it again
        // with 7400. For example, errorCode 8400 shows "8400", while -1 keeps the earlier text,
        // such as "Offline mode supported".
        if (errorCode != -1) {
            otherError = Integer.toString(errorCode);
        }
        if (isBTDisconnected) {
            EsimLog.d(TAG, "updating errorCode in the case of BT Disconnection");
            otherError = Integer.toString(7400);
        }

        cd.setEsimErrorDialogSubTexts(
                modelNumberString,
                SECONDARY_DEVICE_EID,
                versionString,
                softwareVersion,
                otherError
        );
        // Read only after the sub-texts are set, so the copied and shared text matches what the
        // dialog shows.
        final String errorCodeText = cd.getCompleteTextFromTheDialogEsim();

        cd.setTextToMidBtn(getResources().getString(R.string.mobile_network_view_more_share_btn_txt));
        cd.setTextToOkBtn(getResources().getString(R.string.mobile_network_view_more_copy_btn_txt));

        // The OK button copies and leaves the dialog open; only cancel dismisses it.
        cd.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EsimLog.i(TAG, "device info:: OK::onClick()");
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("ERROR", errorCodeText);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(), getText(R.string.esim_copied_to_clipboard), Toast.LENGTH_SHORT).show();
            }
        });

        cd.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cd.dismiss();
            }
        });

        // The middle button shares the same combined text with any app that accepts plain text.
        cd.setMidBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EsimLog.i(TAG, "device info:: CANCEL::onClick()");
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, errorCodeText);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });
        // Showing a dialog on a finishing activity fails at the window level, so it is shown only
        // while the activity is not finishing.
        if (!getActivity().isFinishing()) {
            cd.show();
        }
    }

    /**
     * Records a SALogUtil event for the skip only on the precondition, method-choice and
     * confirm-download steps; other steps log nothing.
     */
    private void insertSAlogs(UIStep step) {
        switch (step) {
            case UI_CHECK_PRECONDITION :
                SALogUtil.insertSALog("531", 5311L, "Skip");
                break;
            case UI_SELECT_ACTIVATOIN_METHOD :
                SALogUtil.insertSALog("533", 5333L, "Skip");
                break;
            case UI_CONFIRM_DOWNLOAD_PROFILE :
                SALogUtil.insertSALog("534", 5342L, "Later");
                break;
            default :
                break;
        }
    }

    /**
     * The listener is registered again on each start, because the low-battery dialog and the
     * cancel and finish paths clear it. mIsExpectedDestroy is reset since the screen is back after
     * a hand-off.
     */
    @Override
    public void onStart() {
        mHostManagerInterface.setESimActivationSetupListener(mMobileNetworkSetupHandler);
        mIsExpectedDestroy = false;
        EsimLog.i(TAG, "onStart()");
        // Returning during online-subscription preparation sends the subscription request again
        // and restarts the 5 s timer that onStop removed.
        if (mMobileNetworksInfo.getUIStep() == UIStep.UI_PREPARE_ONLINE_SUBSCRIPTION) {
            runScenarioFlow();
        }
        ConnectionManager.getInstance().subscribe(mConnectionEvents);
        super.onStart();
    }

    /**
     * Unsubscribes the connection events that onStart subscribed, and stops the web-view timer so
     * the subscription page is not opened while the screen is hidden.
     */
    @Override
    public void onStop() {
        EsimLog.i(TAG, "onStop()");
        ConnectionManager.getInstance().unsubscribe(mConnectionEvents);
        super.onStop();
        stopWebviewTimer();
    }

    /**
     * Clears the scenario type both locally and in the host manager, so a later session does not
     * start with 1 or 3, and dismisses the dialogs the screen still holds.
     */
    @Override
    public void onDestroy() {
        EsimLog.d(TAG, "onDestory()");
        super.onDestroy();
        mMobileNetworksInfo.setPhoneScenarioType(0);
        mICHostManager.setPhoneScenarioType(0);

        if (mESAddressDialog != null) {
            mESAddressDialog.dismiss();
        }
        if (mConfirmationCodeDialog != null) {
            mConfirmationCodeDialog.dismiss();
        }
        if (mNotSupportGearDialog != null) {
            mNotSupportGearDialog.dismiss();
        }

        // An unplanned destroy, such as the system closing the screen, runs the current cancel
        // behaviour. Planned exits set mIsExpectedDestroy first to avoid it.
        if (!mIsExpectedDestroy) {
            mCancelListener.cancel();
        }
    }

    /**
     * Back is ignored in oobe, so the setup cannot be left that way; from other entry points it
     * behaves normally.
     */
    @Override
    public void onBackPressed() {
        EsimLog.d(TAG, "onBackPressed - mFrom : " + mFrom);
        if (!"oobe".equals(mFrom)) {
            super.onBackPressed();
        }
    }

    /**
     * When the user leaves in oobe, the setup is reported as moved to the background. The
     * exception is when the operator name passes the carrier check on the next line.
     */
    @Override
    public void onUserLeaveHint() {
        EsimLog.i(TAG, "onUserLeaveHint() - mFrom : " + mFrom);
        if ("oobe".equals(mFrom) && !eSIMUtil.isVerizonOperatorCarrier(mMobileNetworksInfo.getOperatorName())) {
            eSIMUtil.sendESIMBackground(mDeviceID);
        }
    }

    /**
     * A watch level from 0 to 15 inclusive counts as low, and a negative level counts as not low.
     * Either battery being low stops the flow with a dialog; otherwise the flow moves to the
     * look-up step. For example, 15 stops, while 16 or -1 continue as long as the phone is not
     * low.
     */
    private void handleBatteryLevel(final int gearBatteryLevel) {
        EsimLog.d(TAG, "handleBatteryLevel() - gearBatteryLevel : " + gearBatteryLevel);

        boolean isGearBatteryLow = false;
        if (gearBatteryLevel >= 0 && gearBatteryLevel <= 15) {
            isGearBatteryLow = true;
        }
        if (eSIMUtil.isDeviceBatteryLow(getContext()) || isGearBatteryLow) {
            showLowBatteryDialog(getContext());
            return;
        }
        mMobileNetworksInfo.setUIStep(UIStep.UI_CHECK_LOOK_UP_SERVER);
        runScenarioFlow();
    }

    /**
     * Check precondition to proceed mobile networks setup.
     */
    private void checkPrecondition() {
        EsimLog.d(TAG, "checkPrecondition() - mFrom : " + mFrom);
        // The searching texts show while the battery check is pending.
        mMobileNetworkDesc1.setText(R.string.mobile_networks_search_desc);
        mMobileNetworkDesc2.setText(R.string.mobile_networks_search_info);
        mMobileNetworkDesc2.setVisibility(View.VISIBLE);

        mMoreInfoLayout.setVisibility(View.GONE);

        // The battery request is sent only when the host manager is bound. The flow goes on when
        // message 6131 reaches handleBatteryLevel; until then the screen keeps the searching text.
        if (mHostManagerInterface.IsAvailable()) {
            eSIMUtil.sendGearBatteryLevelRequest(mDeviceID);
        }
    }

    /**
     * Show progress bar while the look-up server information is loaded, then decide how the
     * mobile networks setup continues based on operator information and gear support.
     */
    private void showCheckLookupServer() {
        EsimLog.d(TAG, "showCheckLookupServer() - mFrom : " + mFrom);

        mMobileNetworkDesc1.setText(R.string.mobile_networks_search_desc);
        mMobileNetworkDesc2.setText(R.string.mobile_networks_search_info);
        mDisclaimerDesc.setVisibility(View.GONE);
        mMoreInfoLayout.setVisibility(View.GONE);
        mBottomLayout.setButtonVisibility(1, View.INVISIBLE);

        mProgressBar.setVisibility(View.VISIBLE);
        // Skip from this step cancels normally.
        mCancelListener = CANCEL_NORMAL;

        // The left button is enabled when no profile is counted (zero or negative) or when coming
        // from profile management; with a profile already on the watch it is disabled.
        int profileCount = eSIMUtil.getESIMProfileCount(mDeviceID);
        if (isFromManageProfile || profileCount <= 0) {
            mBottomLayout.setPrevButtonEnabled(true);
        } else {
            mBottomLayout.setPrevButtonEnabled(false);
        }

        // Not connected yet: ask eSIMUtil to connect and stop here. Message 6100 marks the
        // connection and reruns the flow, which comes back to this method.
        if (!mEsimManagerConnected) {
            EsimLog.i(TAG, "showCheckLookupServer() - mEsimManagerConnected : " + mEsimManagerConnected);
            eSIMUtil.sendEsimManagerConnected(getContext());
            return;
        }

        // Operator info not loaded yet: set scenario type 1, request the info and stop. Message
        // 6101 passes the reply to handleOperatorInfo, which stores it and reruns the flow.
        if (!mMobileNetworksInfo.getLoadAllInfo()) {
            mMobileNetworksInfo.setPhoneScenarioType(1);
            mICHostManager.setPhoneScenarioType(1);
            EsimLog.i(TAG, "showCheckLookupServer() - look-up server info. is not ready.");
            mICHostManager.requestOperatorInfo(mDeviceID);
            return;
        }

        // After retry on the error screen, wait 2 s and come back with the flag cleared, so the
        // next pass goes on normally.
        if (mClickRetryButton) {
            setShowLookUpTimer();
            mClickRetryButton = false;
            return;
        }

        // A non-zero supported-gear value sets every support flag to false but keeps that value.
        // The steps that follow therefore see no method as supported, and -2 or -3 pick their own
        // paths.
        if (mMobileNetworksInfo.getSupportedGear() != 0) {
            mMobileNetworksInfo.setMobileNetworksInfo(false, false, false, false, false, false, mMobileNetworksInfo.getSupportedGear());
        }

        EsimLog.d(TAG, "Some way to setup is supported so following the flow.");
        // From settings the method choice follows at once; the existing-profile checks below apply
        // only to oobe.
        if ("setting".equals(mFrom)) {
            checkFlowAfterLookupServer();
        } else if ("oobe".equals(mFrom)) {
            // -2 in oobe: remember to show the eSIM notification later, then go to the FOTA step.
            if (mMobileNetworksInfo.getSupportedGear() == -2) {
                HostManagerInterface.getInstance().setPreferenceBooleanToCe("esim_activation", "show_esim_notification", true);
                mMobileNetworksInfo.setUIStep(UIStep.UI_FOTA_UPDATE_REQUIRED);
                runScenarioFlow();
                return;
            }

            // Without an installed profile, without a readable profile list, or from profile
            // management, the normal method choice follows.
            ArrayList<ProfileInfo> profileList = eSIMUtil.getEsimProfileList(mDeviceID);
            if (isFromManageProfile || profileCount == 0 || profileList == null) {
                checkFlowAfterLookupServer();
                return;
            }

            // A single installed profile that is not the provisioning profile is treated as a
            // retry, so checkFlowAfterLookupServer jumps to service setup.
            if (profileCount == 1) {
                String downloadedProfileId = mMobileNetworksInfo.getProfileId();
                if (!eSIMUtil.isProvisioningProfile(getContext(), mDeviceID, downloadedProfileId)) {
                    mRetry = true;
                    checkFlowAfterLookupServer();
                    return;
                }
            }

            // When the ES path is not used, the watch's enabled profile is compared with the
            // phone's selected SIM by MCC and MNC. On a match the setup counts as complete.
            // Otherwise, including when there is no enabled profile or no selected SIM, the
            // multi-profile screen takes over and this one finishes.
            if (eSIMUtil.isChinaOperatorCarrier(getContext(), mDeviceID) || !mMobileNetworksInfo.getESSupport()) {
                ProfileInfo profileInfo = eSIMUtil.getEnabledProfileInfo(mDeviceID);
                if (profileInfo != null) {
                    SimInfo selectedSim = eSIMUtil.getSelectedPhoneSim(getContext(), mDeviceID);
                    if (selectedSim != null) {
                        EsimLog.d(TAG, "compare provider - Gear Profile : "
                                + profileInfo + " / Phone :  {mcc : " + selectedSim.getMcc() +
                                ", mnc : " + selectedSim.getMnc() + "}");

                        if (CallforwardingUtil.compareValue(selectedSim.getMcc(), profileInfo.getMcc()) &&
                                CallforwardingUtil.compareValue(selectedSim.getMnc(), profileInfo.getMnc())) {
                            mIsActivationCompleted = true;
                            sendOneNumberState(mMobileNetworksInfo.getCallForkingStatusFromSGC());
                            mMobileNetworksInfo.setUIStep(UIStep.UI_MOBILE_NETWORKS_STEP_COMPLETED);
                            runScenarioFlow();
                            return;
                        }
                    }
                }

                EsimLog.d(TAG, "Enabled Profile and Phone provider is not same");
                // Planned hand-off, so onDestroy does not cancel.
                mIsExpectedDestroy = true;
                eSIMUtil.launchMultiProfileActivity(getActivity(), mDeviceID, "oobe");
                getActivity().finish();
                return;
            }

            // Otherwise the one-number service is checked with scenario type 3. The handler routes
            // 6105 to handleServiceStatusInfo and 6134 to handleMessageCheckServiceStatusFailed.
            mMobileNetworksInfo.setPhoneScenarioType(3);
            mICHostManager.setPhoneScenarioType(3);

            mICHostManager.requestCheckServiceStatus(mDeviceID, "CHECK_ONE_NUMBER", null, null, null, mMobileNetworksInfo.getSelectedESAdr(), null, null);
        }
    }

    /**
     * Reruns showCheckLookupServer after 2000 ms on the main thread, using a new Handler each
     * time.
     */
    private void setShowLookUpTimer() {
        EsimLog.d(TAG, "setShowLookUpTimer()");
        mWaitTimeToLookup = new Handler();
        mWaitTimeToLookup.postDelayed(new Runnable() {
            public void run() {
                showCheckLookupServer();
            }
        }, 2000);
    }

    /**
     * Show disclaimer screen for mobile networks setup.
     */
    private void showDisclaimerScreen() {
        EsimLog.i(TAG, "showDisclaimerScreen()");
        // Shows the disclaimer text with every method link and the more-info block hidden.
        mProgressBar.setVisibility(View.INVISIBLE);
        mMobileNetworkDesc1.setVisibility(View.VISIBLE);
        mMobileNetworkDesc1.setText(R.string.mobile_networks_search_info_desc);
        mMobileNetworkDesc2.setVisibility(View.GONE);
        mDisclaimerDesc.setVisibility(View.VISIBLE);
        mOnlineSubscriptionLayout.setVisibility(View.GONE);
        mQRCodeLayout.setVisibility(View.GONE);
        mMoreInfoLayout.setVisibility(View.GONE);
        mPPRLayout.setVisibility(View.GONE);

        mBottomLayout.setButtonVisibility(0, View.VISIBLE);
        mBottomLayout.setPrevButtonEnabled(true);
        mBottomLayout.setButtonVisibility(1, View.VISIBLE);
        mBottomLayout.setNextButtonEnabled(true);
        mBottomLayout.setButtonText(1, getResources().getString(R.string.bnr_next));

        // Next moves on to the SM-DP+ search; this replaces the listener an earlier step put on
        // button 1.
        mBottomLayout.setOnClickButtonListener(1, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                EsimLog.d(TAG, "setOkBtnListener()::next onClick()");
                mMobileNetworksInfo.setUIStep(UIStep.UI_SEARCH_PROFILE_SM_DP_SERVER);
                runScenarioFlow();
            }
        });

    }

    /**
     * Check flow and go the next step.
     */
    private void checkFlowAfterLookupServer() {
        EsimLog.i(TAG, "checkFlowAfterLookupServer()");
        // Only skip is visible while the next step is chosen.
        mBottomLayout.setButtonVisibility(0, View.VISIBLE);
        mBottomLayout.setButtonVisibility(1, View.INVISIBLE);

        // Order of checks: a retry goes to service setup; isSubscriptionFiveOrSeven goes to the
        // method choice; the China operator check or no ES support goes to the direct SM-DP+
        // search; anything else shows the ES disclaimer first.
        if (mRetry) {
            mMobileNetworksInfo.setUIStep(UIStep.UI_SET_UP_SERVICES);
        } else if (mMobileNetworksInfo.isSubscriptionFiveOrSeven()) {
            mMobileNetworksInfo.setUIStep(UIStep.UI_SELECT_ACTIVATOIN_METHOD);
        } else if (eSIMUtil.isChinaOperatorCarrier(getContext(), mDeviceID) || !mMobileNetworksInfo.getESSupport()) {
            mMobileNetworksInfo.setUIStep(UIStep.UI_SEARCH_PROFILE_SM_DP_SERVER);
        } else {
            mMobileNetworksInfo.setUIStep(UIStep.UI_ES_DISCLAMIER);
        }
        runScenarioFlow();
    }

    /**
     * Run scenario flow for the current UI step.
     */
    private void runScenarioFlow() {
        UIStep uiStep = mMobileNetworksInfo.getUIStep();
        EsimLog.i(TAG, "runScenarioFlow() - UIStep : " + uiStep);
        // The precondition step runs even without a phone network, so the battery check comes
        // first. Every other step is replaced by the error screen when neither Wi-Fi nor mobile
        // data is connected.
        if (uiStep == UIStep.UI_CHECK_PRECONDITION) {
            Log.d(TAG, "UI check precondition");
            checkPrecondition();
        } else {
            // checkNetworkConnectivity also records errorCode 8400 and turns on the code link,
            // which the error screen and the more-info dialog then use.
            if (!checkNetworkConnectivity()) {
                mMobileNetworksInfo.setUIStep(UIStep.UI_MOBILE_NETWORKS_ERROR);
                uiStep = UIStep.UI_MOBILE_NETWORKS_ERROR;
            }
            if (uiStep == UIStep.UI_CHECK_LOOK_UP_SERVER) {
                Log.d(TAG, "UI check look up server");
                showCheckLookupServer();
            } else if (uiStep == UIStep.UI_ES_DISCLAMIER) {
                Log.d(TAG, "UI ES disclamier");
                showDisclaimerScreen();
            } else if (uiStep == UIStep.UI_SEARCH_PROFILE_SM_DP_SERVER) {
                Log.d(TAG, "UI Search profile SM-DP+ server");
                showSearchProfileSMDPServer();
            } else if (uiStep == UIStep.UI_SELECT_ACTIVATOIN_METHOD) {
                Log.d(TAG, "UI Select activation method");
                showSelectActivationMethod();
            } else if (uiStep == UIStep.UI_PREPARE_ONLINE_SUBSCRIPTION) {
                Log.d(TAG, "UI Prepare online subscription");
                showPreparingOnlineSubscription();
            } else if (uiStep == UIStep.UI_PREPARE_DOWNLOAD_PROFILE) {
                Log.d(TAG, "UI Prepare download profile");
                showPrepareDownloadProfile();
            } else if (uiStep == UIStep.UI_CONFIRM_DOWNLOAD_PROFILE) {
                Log.d(TAG, "UI Confirm download profile");
                showConfirmDownloadProfile();
            } else if (uiStep == UIStep.UI_DOWNLOAD_PROFILE) {
                Log.d(TAG, "UI Download profile");
                showDownloadProfile();
            } else if (uiStep == UIStep.UI_SET_UP_SERVICES) {
                Log.d(TAG, "UI Set up services");
                showSetupService();
            } else if (uiStep == UIStep.UI_STEP_ACTIVATION_DELAYED) {
                Log.d(TAG, "UI Mobile networks step activation delayed");
                mIsActivationCompleted = false;
                showMobileNetworksStepCompleted();
            } else if (uiStep == UIStep.UI_MOBILE_NETWORKS_STEP_COMPLETED) {
                Log.d(TAG, "UI Mobile networks step completed");
                showMobileNetworksStepCompleted();
            } else if (uiStep == UIStep.UI_MOBILE_NETWORKS_ERROR) {
                Log.d(TAG, "UI Mobile networks error");
                showMobileNetworkError();
            } else if (uiStep == UIStep.UI_MOBILE_NETWORKS_BT_DISCONNECTED) {
                Log.d(TAG, "UI Mobile networks BT disconnected");
                showBTDisconnected();
            } else if (uiStep == UIStep.UI_FOTA_UPDATE_REQUIRED) {
                Log.d(TAG, "UI Fota update required");
                showFOTAUpdateRequired();
            }
        }
    }

    /**
     * Check phone network connectivity.
     */
    private boolean checkNetworkConnectivity() {
        // Returns false only when both Wi-Fi and mobile are reported disconnected. In that case it
        // also records error 8400 and asks the error screen to show the code link.
        boolean isConnected = true;

        if (!HostManagerUtils.isWiFiConnected(getContext()) && !HostManagerUtils.isMobileConnected(getContext())) {
            EsimLog.d(TAG, "checkNetworkConnectivity() - Phone is not connected to network.");

            showErrorCode = true;
            errorCode = 8400;
            isConnected = false;
        }

        return isConnected;
    }

    /**
     * Show Select Activation Method page(UI_SELECT_ACTIVATION_METHOD).
     */
    private void showSelectActivationMethod() {
        Log.d(TAG, "showSelectActivationMethod()");

        // Reached from operator-info failure, cancelled activity results, failed SM-DP+ searches
        // and checkFlowAfterLookupServer.
        mProgressBar.setVisibility(View.INVISIBLE);
        mMobileNetworkDesc1.setVisibility(View.VISIBLE);
        mBottomLayout.setPrevButtonEnabled(true);
        mCancelListener = CANCEL_NORMAL;

        // If activation is supported, the usual prompt shows. Otherwise the supported-gear value
        // picks the text: -3 shows the error text, -2 switches to the FOTA step and returns before
        // the layout below changes, and any other value shows the cannot-set-up text.
        if (mMobileNetworksInfo.isSupporteSIMActivation()) {
            mMobileNetworkDesc1.setText(R.string.mobile_networks_search_info_desc);
        } else {
            EsimLog.d(TAG, "getSupportedGear() : " + mMobileNetworksInfo.getSupportedGear());
            switch (mMobileNetworksInfo.getSupportedGear()) {
                case -3:
                    mMobileNetworkDesc1.setText(R.string.mobile_network_error_desc);
                    break;
                case -2:
                    EsimLog.d(TAG, "showSelectActivationMethod() Gear FOTA version update needed case");
                    HostManagerInterface.getInstance().setPreferenceBooleanToCe("esim_activation", "show_esim_notification", true);
                    mMobileNetworksInfo.setUIStep(UIStep.UI_FOTA_UPDATE_REQUIRED);
                    runScenarioFlow();
                    return;
                default:
                    mMobileNetworkDesc1.setText(R.string.mobile_service_cant_setup_desc);
            }
        }

        mMobileNetworkDesc2.setVisibility(View.GONE);
        mDisclaimerDesc.setVisibility(View.GONE);
        // The more-info block shows the plain description here; the error screen swaps in the
        // linked version.
        mMoreInfoLayout.setVisibility(View.VISIBLE);
        mMoreInfoText.setText(getString(R.string.mobile_networks_more_info_desc));

        // Only supported methods are shown. These lines only turn views on, so a view hidden
        // earlier stays hidden when its method is unsupported.
        if (mMobileNetworksInfo.getODASupport()) {
            mOnlineSubscriptionLayout.setVisibility(View.VISIBLE);
        }

        if (mMobileNetworksInfo.getQRSupport()) {
            mQRCodeLayout.setVisibility(View.VISIBLE);
        }
        EsimLog.d(TAG, "isIPAuthRequired() "+isIPAuthRequired);
        // The pending IP-auth flag is cleared once the user is back at the method choice.
        if (isIPAuthRequired) {
            isIPAuthRequired = false;
        }
    }

    /**
     * Execute Search SM-DP+ and Download profile(UI_SEARCH_PROFILE_SM_DP_SERVER).
     */
    private void showSearchProfileSMDPServer() {
        Log.d(TAG, "showSearchProfileSMDPServer()");

        // In the offline-only case the text names the operator.
        if (!mMobileNetworksInfo.isOnlySupportOffline()) {
            mMobileNetworkDesc1.setText(R.string.mobile_networks_search_desc);
        } else {
            EsimLog.d(TAG, "Only offline case so changing the description accordingly.");
            mMobileNetworkDesc1.setText(getString(R.string.mobile_networks_offline_search_desc, mMobileNetworksInfo.getOperatorName()));
        }
        mMobileNetworkDesc2.setText(R.string.mobile_networks_search_info);

        mMobileNetworkDesc2.setVisibility(View.VISIBLE);
        mDisclaimerDesc.setVisibility(View.GONE);

        mProgressBar.setVisibility(View.VISIBLE);
        mBottomLayout.setPrevButtonEnabled(true);
        mBottomLayout.setButtonVisibility(1, View.INVISIBLE);

        mCancelListener = CANCEL_NORMAL;

        // Without offline support there is nothing to search: go to online subscription if ODA is
        // supported, otherwise back to the method choice.
        if (!mMobileNetworksInfo.getOfflineSupport()) {
            EsimLog.d(TAG, "showSearchProfileSMDPServer() - offline subscription is not supported.");
            if (mMobileNetworksInfo.getODASupport()) {
                mMobileNetworksInfo.setUIStep(UIStep.UI_PREPARE_ONLINE_SUBSCRIPTION);
            } else {
                mMobileNetworksInfo.setUIStep(UIStep.UI_SELECT_ACTIVATOIN_METHOD);
            }
            runScenarioFlow();
        } else {
            // Offline only: after 10 s message 6140 changes the text to the timeout version, and a
            // download result (6111) removes that message first. The download request is sent in
            // both cases.
            if (mMobileNetworksInfo.isOnlySupportOffline()) {
                EsimLog.d(TAG, "Only offline case so posting the message to the handler with a delay of 10 seconds");
                mMobileNetworkSetupHandler.sendEmptyMessageDelayed(6140, 10000L);
            }

            eSIMUtil.sendProfileDownload(mDeviceID, "smdp_address", null);
        }
    }

    /**
     * Only swaps the description. The request keeps running, and the flow still waits for its
     * result.
     */
    private void offlineProfileDownloadRequestTimeout() {
        EsimLog.d(TAG, "offlineProfileDownloadRequestTimeout()");
        mMobileNetworkDesc1.setText(getString(R.string.mobile_networks_offline_search_timeout_desc, mMobileNetworksInfo.getOperatorName()));
    }

    /**
     * This is used when on-line subscription is required.
     */
    private void showPreparingOnlineSubscription() {
        Log.d(TAG, "showPreparingOnlineSubscription()");

        // The progress bar runs while the subscription request is pending.
        mProgressBar.setVisibility(View.VISIBLE);

        mOnlineSubscriptionLayout.setVisibility(View.GONE);
        mMoreInfoLayout.setVisibility(View.GONE);
        mDisclaimerDesc.setVisibility(View.GONE);

        mMobileNetworkDesc2.setVisibility(View.VISIBLE);
        mMobileNetworkDesc2.setText(R.string.mobile_networks_preparing_online_subscription_desc);
        mMobileNetworkDesc1.setVisibility(View.VISIBLE);
        mMobileNetworkDesc1.setText(R.string.mobile_networks_search_desc);
        mBottomLayout.setPrevButtonEnabled(true);
        mCancelListener = CANCEL_NORMAL;

        // After subscribe-now, a single preparing line shows and the QR link is hidden; otherwise
        // the QR link stays as an alternative when the operator supports it.
        if (isSubscribeNowClicked) {
            mMobileNetworkDesc1.setText(R.string.mobile_networks_preparing_online_subscription_desc);
            mMobileNetworkDesc2.setVisibility(View.GONE);
            mQRCodeLayout.setVisibility(View.GONE);
        } else if (mMobileNetworksInfo.getQRSupport()) {
            mQRCodeLayout.setVisibility(View.VISIBLE);
        }

        // The URL is cleared, so checkLaunchNetworkSubscriptionActivity waits for a fresh one from
        // this request instead of one from an earlier attempt.
        mMobileNetworksInfo.setIsOrangeOperator(eSIMUtil.isOrangeOperatorCarrier(getContext(), mDeviceID));
        mMobileNetworksInfo.setUrl(null);
        // With more than one ES address the user chooses one, and EsAddressSelectHandler then
        // sends the request and starts the timer. With zero or one address the request goes out
        // now with a null address, and the 5 s timer starts.
        ArrayList<String> esAdrList = mMobileNetworksInfo.getESAdr();
        if (esAdrList != null && esAdrList.size() > 1) {
            createESAddressDialog(esAdrList);
        } else {
            EsimLog.i(TAG, "requestSubscription");
            mICHostManager.requestSubscription(mDeviceID, null, null, null, null, null);
            setShowWebviewTimer();
        }
    }

    /**
     * After 5000 ms marks the wait as over and tries to open the subscription page. For example, a
     * URL that arrives at 2 s opens at 5 s, while a URL that arrives at 7 s opens at 7 s through
     * message 6103.
     */
    private void setShowWebviewTimer() {
        mWaitTimeToWebview = new Handler();
        mWaitTimeToWebview.postDelayed(new Runnable() {
            public void run() {
                doneWaitTimetoWebview = true;
                checkLaunchNetworkSubscriptionActivity();
            }
        }, 5000);
    }

    /**
     * Removes the pending run and drops the Handler. doneWaitTimetoWebview keeps its value, so
     * callers that need a fresh wait reset it themselves.
     */
    private void stopWebviewTimer() {
        if (mWaitTimeToWebview != null) {
            mWaitTimeToWebview.removeCallbacksAndMessages(null);
            mWaitTimeToWebview = null;
        }
    }

    /**
     * Copies the list into an array for the dialog. The first call builds the dialog, shows it and
     * sets the list; later calls only show it again. Both dialog handlers set the field to null
     * after dismissal, so the next call rebuilds the dialog with the current list.
     */
    private void createESAddressDialog(ArrayList<String> esAdrList) {
        int esAdrListSize = esAdrList.size();
        EsimLog.i(TAG, "createESAddressDialog() - esAdrListSize: " + esAdrListSize);
        String[] esAdrArray = new String[esAdrListSize];
        int index = 0;
        for (String esAddress : esAdrList) {
            esAdrArray[index] = esAddress;
            index++;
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
     * Show Prepare Download Profile page(UI_PREPARE_DOWNLOAD_PROFILE).
     */
    private void showPrepareDownloadProfile() {
        Log.d(TAG, "showPrepareDownloadProfile()");

        // Waits for the watch while the user can do nothing.
        mProgressBar.setVisibility(View.VISIBLE);

        mMobileNetworkDesc1.setVisibility(View.VISIBLE);
        mMobileNetworkDesc2.setVisibility(View.GONE);
        mMobileNetworkDesc1.setText(getResources().getString(R.string.mobile_networks_prepare_profile_download_desc));
        mQRCodeLayout.setVisibility(View.GONE);
        mOnlineSubscriptionLayout.setVisibility(View.GONE);
        mMoreInfoLayout.setVisibility(View.GONE);

        // Skip is hidden and download is visible but disabled, so the user cannot act until a
        // later step replaces this screen.
        mBottomLayout.setButtonVisibility(0, View.INVISIBLE);
        mBottomLayout.setPrevButtonEnabled(false);
        mBottomLayout.setButtonVisibility(1, View.VISIBLE);
        mBottomLayout.setNextButtonEnabled(false);
        mBottomLayout.setButtonText(1, getResources().getString(R.string.download));

        // Cleared here and set by message 6111 or 6118. The 6138 message posted 60 000 ms later
        // shows the timeout error only if neither has arrived.
        mDataReceiveFlag = false;

        mMobileNetworkSetupHandler.sendEmptyMessageDelayed(6138, 60000L);
        mCancelListener = CANCEL_NORMAL;
    }

    /**
     * Default cancel: stops any subscription request and marks the destroy as planned. In oobe it
     * also reports the skip and opens the completion screen. It then removes the listener and
     * finishes unless the activity is already finishing.
     */
    private final CancelListener CANCEL_NORMAL = new CancelListener() {
        @Override
        public void cancel() {
            EsimLog.d(TAG, "CANCEL_NORMAL::cancel()");
            mICHostManager.requestCancelSubscription();
            mIsExpectedDestroy = true;
            if ("oobe".equals(mFrom)) {
                eSIMUtil.sendFinishNetworkSetup(mDeviceID, "skip");
                eSIMUtil.launchCompleteActivity(getActivity(), mDeviceID);
            }
            HostManagerInterface.getInstance().setESimActivationSetupListener(null);
            if (!getActivity().isFinishing()) {
                // A failure in finish is only printed.
                try {
                    getActivity().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Installed on the confirm-download step. Besides cancelling, it answers the watch's allow
     * request with false, and in oobe it marks eSIM activation as skipped. Unlike CANCEL_NORMAL it
     * does not remove the listener.
     */
    private final CancelListener CANCEL_CONFIRM = new CancelListener() {
        @Override
        public void cancel() {
            EsimLog.d(TAG, "CANCEL_CONFIRM::cancel()");
            mICHostManager.requestCancelSubscription();
            eSIMUtil.sendProfileAllowResponse(mDeviceID, false, null, "oobe".equals(mFrom));
            mIsExpectedDestroy = true;
            if ("oobe".equals(mFrom)) {
                eSIMUtil.skipESIMActivation(mDeviceID);
                eSIMUtil.launchCompleteActivity(getActivity(), mDeviceID);
            }
            if (!getActivity().isFinishing()) {
                try {
                    getActivity().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Holds the cancel behaviour chosen by the current step. The skip button, the FOTA skip and an
     * unplanned onDestroy all call it.
     */
    private CancelListener mCancelListener = CANCEL_NORMAL;

    /**
     * Single-method callback behind the two cancel variants above.
     */
    interface CancelListener {
        public void cancel();
    }

    /**
     * This is used to confirm downloading Profile (UI_CONFIRM_DOWNLOAD_PROFILE).
     */
    private void showConfirmDownloadProfile() {
        Log.d(TAG, "showConfirmDownloadProfile()");

        mProgressBar.setVisibility(View.INVISIBLE);

        // From settings an extra enable-network note shows; the carrier check on the operator name
        // hides it again.
        if ("setting".equals(mFrom)) {
            mMobileNetworkDesc2.setVisibility(View.VISIBLE);
            mMobileNetworkDesc2.setText(getResources().getString(R.string.enable_network_popup_msg));
        } else {
            mMobileNetworkDesc2.setVisibility(View.GONE);
        }

        if (eSIMUtil.isVerizonOperatorCarrier(mMobileNetworksInfo.getOperatorName())) {
            mMobileNetworkDesc2.setVisibility(View.GONE);
        }

        String description = getResources().getString(R.string.mobile_networks_confirm_profile_download_desc);
        // The format string receives the carrier name, which handleProfileInfoAllowRequest sets to
        // "" when the request has none.
        mMobileNetworkDesc1.setText(String.format(description, mMobileNetworksInfo.getCarrierName()));

        // When any PPR is needed, the terms sentence becomes a clickable span that opens the PPR
        // dialog, and download stays disabled until the box is checked. For example, "Agree %s"
        // with the terms text "\nTerms" gives "Agree \nTerms", so start is 6 and end is 12.
        if (!PprType.NONE.equals(mMobileNetworksInfo.getPprRequireType())) {
            String tncString = "\n" + getString(R.string.mobile_networks_profile_download_ppr_tnc_desc);
            String fullPprDesc = getString(R.string.mobile_networks_profile_download_ppr_main_desc, tncString);
            int start = fullPprDesc.indexOf(tncString);
            int end = (start + tncString.length());
            Spannable descSpan = Spannable.Factory.getInstance().newSpannable(fullPprDesc);
            descSpan.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    EsimLog.i(TAG, "mPPRTermsAndCondition::onClick()");
                    SALogUtil.insertSALog("534", 5341L, "Agree_to_PPR");
                    createPPRDialog(mMobileNetworksInfo.getCarrierName(), mMobileNetworksInfo.getPprRequireType());
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            mPPRLayout.setVisibility(View.VISIBLE);
            mPPRCheckboxLayout.setEnabled(true);
            mPPRCheckboxLayout.setText(descSpan);
            mPPRCheckboxLayout.setMovementMethod(LinkMovementMethod.getInstance());
            mPPRCheckboxLayout.setOnCheckedChangedListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    EsimLog.i(TAG, "mPPRCheckbox::onCheckedChange() - isChecked = " + mPPRCheckboxLayout.isChecked());
                    mBottomLayout.setNextButtonEnabled(mPPRCheckboxLayout.isChecked());
                }
            });

            mBottomLayout.setNextButtonEnabled(false);
        }

        mBottomLayout.setButtonVisibility(0, View.INVISIBLE);
        mBottomLayout.setPrevButtonEnabled(false);
        mBottomLayout.setButtonVisibility(1, View.VISIBLE);
        mBottomLayout.setButtonText(1, getResources().getString(R.string.download));
        // Download is enabled when no PPR is needed or the box is already checked, so a checked
        // box still counts when this screen is drawn again.
        mBottomLayout.setNextButtonEnabled(PprType.NONE.equals(mMobileNetworksInfo.getPprRequireType()) || mPPRCheckboxLayout.isChecked());

        mBottomLayout.setOnClickButtonListener(1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EsimLog.i(TAG, "showConfirmDownloadProfile() - DOWNLOAD::onClick()");
                SALogUtil.insertSALog("534", 5343L, "Download");
                // A required confirmation code goes through the code dialog, which sends allow
                // together with the code. Otherwise allow is sent now without a code and the
                // download step follows.
                if (MobileNetworksInfo.CcRequireType.REQUIRED.equals(mMobileNetworksInfo.getCcRequireType())) {
                    showConfirmationCodeDialog();
                } else {
                    eSIMUtil.sendProfileAllowResponse(mDeviceID, true, null, "oobe".equals(mFrom));
                    mMobileNetworksInfo.setUIStep(UIStep.UI_DOWNLOAD_PROFILE);
                    runScenarioFlow();
                }
            }
        });

        // CANCEL_CONFIRM is installed, so an unplanned destroy on this step also refuses the
        // download.
        mBottomLayout.setButtonText(0, getResources().getString(R.string.button_later));
        mCancelListener = CANCEL_CONFIRM;
    }

    /**
     * Builds a new dialog only when none is showing, so repeated taps do not stack dialogs. The
     * PPR type becomes 1 for PPR1_ONLY, 2 for PPR2_ONLY and 0 for anything else. OK only dismisses
     * the dialog; the checkbox is separate.
     */
    @SuppressLint("HandlerLeak")
    private void createPPRDialog(String carrierName, PprType pprRequireType) {
        if (mPPRDialog == null || !mPPRDialog.isShowing()) {
            mPPRDialog = new CustomDialog(getContext(), 28);
            mPPRDialog.setCancelable(false);
            mPPRDialog.setCanceledOnTouchOutside(false);
            int pprType = 0;
            if (PprType.PPR1_ONLY.equals(pprRequireType)) {
                pprType = 1;
            } else if (PprType.PPR2_ONLY.equals(pprRequireType)) {
                pprType = 2;
            }
            mPPRDialog.setPprDialog(carrierName, pprType);
            mPPRDialog.setOkHandler(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    mPPRDialog.dismiss();
                }
            });
            mPPRDialog.show();
        }
    }

    /**
     * OK on the wrong-code popup asks for the download again and returns to the prepare step,
     * which restarts the 60 s timeout. It acts only while the popup is still referenced, so a
     * second OK message does nothing.
     */
    private static class InvalidConfirmationCodeOkHandler extends Handler {
        private final WeakReference<SetupWizardMobileNetworkSetupActivity> mActivity;
        public InvalidConfirmationCodeOkHandler(SetupWizardMobileNetworkSetupActivity activity) {
            mActivity = new WeakReference<SetupWizardMobileNetworkSetupActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            EsimLog.d(TAG, "InvalidConfirmationCodeOkHandler::handleMessage()");
            SetupWizardMobileNetworkSetupActivity activity = mActivity.get();
            if (activity != null) {
                if (activity.mInvalidConfirmationCodeDialog != null) {
                    activity.mInvalidConfirmationCodeDialog.dismiss();
                    activity.mInvalidConfirmationCodeDialog = null;
                    eSIMUtil.retrySendProfileDownload(activity.mDeviceID);
                    activity.mMobileNetworksInfo.setUIStep(UIStep.UI_PREPARE_DOWNLOAD_PROFILE);
                    activity.runScenarioFlow();
                }
            }
        }
    }

    /**
     * Replaces any earlier popup. It cannot be cancelled by back or by a touch outside, so the
     * user must press OK.
     */
    private void showInvalidCodePopup() {
        EsimLog.d(TAG, "showInvalidCodePopup()");
        if (!getActivity().isFinishing()) {
            if (mInvalidConfirmationCodeDialog != null) {
                mInvalidConfirmationCodeDialog.dismiss();
            }
            mInvalidConfirmationCodeDialog = new CustomDialog(getContext(), 10);
            mInvalidConfirmationCodeDialog.setTitleText(R.string.incorrect_confirmation_code_title);
            mInvalidConfirmationCodeDialog.setMessageText(getResources().getString(R.string.incorrect_confirmation_code_body));
            mInvalidConfirmationCodeDialog.setCancelable(false);
            mInvalidConfirmationCodeDialog.setCanceledOnTouchOutside(false);
            mInvalidConfirmationCodeDialog.setOkHandler(mInvalidConfirmationCodeOkHandler);
            mInvalidConfirmationCodeDialog.show();
        }
    }

    /**
     * OK sends the typed code with allow set to true and moves to the download step. Cancel sends
     * allow false but keeps the current step, so the confirm screen stays.
     */
    private void showConfirmationCodeDialog() {
        EsimLog.d(TAG, "showConfirmationCodeDialog()");
        mConfirmationCodeDialog = new CustomDialog(getActivity(), 24);

        mConfirmationCodeDialog.setTitleText(getResources().getString(R.string.confirmation_code_title));
        mConfirmationCodeDialog.setMessageText(getResources().getString(R.string.confirmation_code_msg));
        mConfirmationCodeDialog.setCanceledOnTouchOutside(false);
        mConfirmationCodeDialog.setOkHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String confirmationCode = mConfirmationCodeDialog.getMessageText();
                EsimLog.i(TAG, "showConfirmationCode() - OK::onClick()");
                eSIMUtil.sendProfileAllowResponse(mDeviceID, true, confirmationCode, "oobe".equals(mFrom));
                mConfirmationCodeDialog.dismiss();
                mMobileNetworksInfo.setUIStep(UIStep.UI_DOWNLOAD_PROFILE);
                runScenarioFlow();
            }
        });
        mConfirmationCodeDialog.setCancelHandler(new Handler() {
            public void handleMessage(Message msg) {
                EsimLog.i(TAG, "showConfirmationCode() - CANCEL::onClick()");
                eSIMUtil.sendProfileAllowResponse(mDeviceID, false, null, "oobe".equals(mFrom));
                mConfirmationCodeDialog.dismiss();
            }
        });
        if (!getActivity().isFinishing()) {
            mConfirmationCodeDialog.show();
        }
    }

    /**
     * Show Download Profile page(UI_DOWNLOAD_PROFILE).
     */
    private void showDownloadProfile() {
        Log.d(TAG, "showDownloadProfile()");

        // Waits for handleProfileDownloadedResponse; the user cannot act while the download runs.
        mProgressBar.setVisibility(View.VISIBLE);
        mMobileNetworkDesc1.setText(getResources().getString(R.string.mobile_networks_profile_download_desc));
        mMobileNetworkDesc2.setVisibility(View.GONE);
        mPPRLayout.setVisibility(View.GONE);
        mBottomLayout.setButtonVisibility(0, View.INVISIBLE);
        mBottomLayout.setNextButtonEnabled(false);

        // From settings the right button will read done once a later screen enables it.
        if ("setting".equals(mFrom)) {
            mBottomLayout.setButtonText(1, getResources().getString(R.string.menu_done));
        }
        mCancelListener = CANCEL_NORMAL;
    }

    /**
     * This shows Set up service page if profile installation is successful (UI_SET_UP_SERVICES).
     */
    private void showSetupService() {
        // Reached after a successful download, on a retry, or from message 6136.
        Log.d(TAG, "showSetupService()");
        mMobileNetworkDesc2.setVisibility(View.GONE);
        mMobileNetworkDesc1.setText(R.string.mobile_networks_set_up_service_desc);
        mBottomLayout.setButtonVisibility(0, View.INVISIBLE);
        mBottomLayout.setNextButtonEnabled(false);
        mCancelListener = CANCEL_NORMAL;
        SALogUtil.insertSALog(" 535", 5351L, "Download_completed", mMobileNetworksInfo.getCarrierName());
        if ("setting".equals(mFrom)) {
            mBottomLayout.setButtonText(1, getResources().getString(R.string.menu_done));
        }

        // Without the ES path, the SGC one-number state is sent, the profile is marked active and
        // the flow ends at completed. With ES, the server is asked for the service status, unless
        // the operator flag from showPreparingOnlineSubscription is set and no profile id is known
        // yet, in which case it waits.
        if (eSIMUtil.isChinaOperatorCarrier(getContext(), mDeviceID) || !mMobileNetworksInfo.getESSupport()) {
            sendOneNumberState(mMobileNetworksInfo.getCallForkingStatusFromSGC());
            checkProfileActivate("ACTIVATED");
            mMobileNetworksInfo.setUIStep(UIStep.UI_MOBILE_NETWORKS_STEP_COMPLETED);
            runScenarioFlow();
        } else {
            if (mMobileNetworksInfo.getIsOrangeOperator() && TextUtils.isEmpty(mMobileNetworksInfo.getProfileId())) {
                EsimLog.i(TAG, "showSetupService() - Orange profile is downloading.");
            } else {
                EsimLog.i(TAG, "showSetupService() - requestCheckServiceStatus()");
                String type = null;
                // A retry asks for the "SERVICE_CONFIG_OFFLINE" check; otherwise the type is null.
                if(mRetry)
                   type =  "SERVICE_CONFIG_OFFLINE";
                mICHostManager.requestCheckServiceStatus(mDeviceID, type, null, null, null, mMobileNetworksInfo.getSelectedESAdr(), mMobileNetworksInfo.getProfileId(), null);
            }
        }
    }

    /**
     * Stores the state locally, saves it through eSIMUtil and sends it to the watch, each time
     * with the current profile id.
     */
    private void sendOneNumberState(boolean state) {
        EsimLog.i(TAG, "sendOneNumberState() - state : " + state);
        mMobileNetworksInfo.setCallForkingStatus(state);
        eSIMUtil.updateOneNumberState(mDeviceID, mMobileNetworksInfo.getProfileId(), state);
        eSIMUtil.sendOneNumberStateToGear(mDeviceID, mMobileNetworksInfo.getProfileId(), state);
    }

    /**
     * Only the exact string "ACTIVATED" counts as activated. Any other state, null included,
     * clears mIsActivationCompleted. The state is sent to the watch in both cases.
     */
    private void checkProfileActivate(String state) {
        EsimLog.i(TAG, "checkProfileActivate() - state : " + state);
        mIsActivationCompleted = "ACTIVATED".equals(state);
        eSIMUtil.sendProfileActivateToGear(mDeviceID, mMobileNetworksInfo.getProfileId(), state);
    }

    /**
     * Show Mobile networks setup step complete page(UI_MOBILE_NETWORKS_STEP_COMPLETED).
     */
    private void showMobileNetworksStepCompleted() {
        Log.d(TAG, "showMobileNetworksStepCompleted()");

        mProgressBar.setVisibility(View.INVISIBLE);
        mQRCodeLayout.setVisibility(View.GONE);
        mMoreInfoLayout.setVisibility(View.GONE);
        // With scenario type 1 (operator info was requested), two carrier checks get their own
        // texts and skip the activation logic below. The second also needs the sales-code check to
        // fail and no existing profile for that operator.
        if (mMobileNetworksInfo.getPhoneScenarioType() == 1 &&
                eSIMUtil.isATTOperatorCarrier(mMobileNetworksInfo.getOperatorName())) {
            EsimLog.d(TAG, "showMobileNetworksStepCompleted - AT&T carrier");
            mMobileNetworkDesc1.setText(R.string.mobile_networks_set_up_service_ATT_desc);
        } else if (mMobileNetworksInfo.getPhoneScenarioType() == 1 &&
                eSIMUtil.isVerizonOperatorCarrier(mMobileNetworksInfo.getOperatorName()) &&
                !eSIMUtil.isVerizonSalescode(mDeviceID) &&
                !eSIMUtil.isOperatorProfileAlreadyExist(mDeviceID, mMobileNetworksInfo.getOperatorName())) {
            EsimLog.d(TAG, "showMobileNetworksStepCompleted - Verizon carrier");
            mMobileNetworkDesc1.setText(R.string.mobile_networks_set_up_service_desc);
            mMobileNetworkDesc2.setText(R.string.mobile_networks_set_up_service_VZW_desc);
            mMobileNetworkDesc2.setVisibility(View.VISIBLE);
        } else {
            // For operators marked one-number-only, the activation also needs one-number to be
            // active; otherwise the delayed text shows.
            if (eSIMUtil.isOperatorForOneNumberOnly(mDeviceID) && !eSIMUtil.isOneNumberActivated(getContext(), mDeviceID, mMobileNetworksInfo.getProfileId())) {
                EsimLog.d(TAG, "showMobileNetworksStepCompleted - onenumberonly : mIsActivationCompleted set false");
                mIsActivationCompleted = false;
            }
            if (mIsActivationCompleted) {
                if (mMobileNetworksInfo.getCallForkingStatus()) {
                    mMobileNetworkDesc2.setVisibility(View.VISIBLE);
                    mMobileNetworkDesc2.setText(R.string.mobile_network_one_number_desc);
                    SALogUtil.insertSALog(" 536", 5362L, "One_number_enabled", mMobileNetworksInfo.getCarrierName());
                } else {
                    mMobileNetworkDesc2.setVisibility(View.GONE);
                }
                String description = getResources().getString(R.string.welcome_to_the_network);
                mMobileNetworkDesc1.setText(String.format(description, mMobileNetworksInfo.getOperatorName()));
                SALogUtil.insertSALog(" 536", 5361L, "Activated", mMobileNetworksInfo.getCarrierName());
            } else {
                mMobileNetworkDesc1.setText(R.string.mobile_networks_set_up_service_desc);
                SALogUtil.insertSALog(" 535", 5351L, "Download_completed", mMobileNetworksInfo.getCarrierName());
                mMobileNetworkDesc2.setVisibility(View.VISIBLE);
                mMobileNetworkDesc2.setText(R.string.mobile_network_activation_delayed_desc);
                SALogUtil.insertSALog(" 535", 5352L, "Activation_delayed", mMobileNetworksInfo.getCarrierName());
            }

            // Replaces the texts above when the web view reported that the profile was not ready.
            if (profileNotPreparedError) {
                EsimLog.d(TAG, "This is the case when the profile is not prepared when user completes the Subscription process.");
                mQRCodeLayout.setVisibility(View.INVISIBLE);
                mMobileNetworkDesc1.setVisibility(View.GONE);
                mMobileNetworkDesc2.setVisibility(View.VISIBLE);
                mMobileNetworkDesc2.setText(R.string.esim_profile_not_prepared_text);
                SALogUtil.insertSALog(" 538", 5381L, "Profile_not_ready ");
            }
        }

        mBottomLayout.setButtonVisibility(0, View.INVISIBLE);
        mBottomLayout.setButtonVisibility(1, View.VISIBLE);
        mBottomLayout.setNextButtonEnabled(true);
        mBottomLayout.setButtonText(1, getResources().getString(R.string.bnr_next));

        // Next saves the phone ICCID and marks the destroy as planned. In oobe it then reports
        // completion and opens the completion screen; from settings it restarts HMRootActivity in
        // a fresh task, reusing this intent.
        mBottomLayout.setOnClickButtonListener(1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EsimLog.d(TAG, "setOkBtnListener()::next onClick()");

                eSIMUtil.updatePhoneICCID(getContext(), mDeviceID);

                mIsExpectedDestroy = true;
                if ("oobe".equals(mFrom)) {
                    eSIMUtil.sendFinishNetworkSetup(mDeviceID, "complete");
                    eSIMUtil.launchCompleteActivity(getActivity(), mDeviceID);
                } else if ("setting".equals(mFrom)) {
                    Intent intent = getActivity().getIntent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(getContext(), HMRootActivity.class);
                    startActivity(intent);
                }

                HostManagerInterface.getInstance().setESimActivationSetupListener(null);
                getActivity().finish();
            }
        });

        if ("setting".equals(mFrom)) {
            mBottomLayout.setButtonText(1, getResources().getString(R.string.menu_done));
        }
        mCancelListener = CANCEL_NORMAL;
    }

    /**
     * Planned hand-off; the result returns under REQUEST_QR_CODE. FLAG_ACTIVITY_NO_USER_ACTION
     * stops this activity's onUserLeaveHint from running, so the background report is not sent.
     */
    private void launchQRCodeActivity(final String devieID, final String from) {
        EsimLog.d(TAG, "launchQRCodeActivity()");
        mIsExpectedDestroy = true;
        Intent intent = new Intent(getContext(), CaptureActivity.class);
        intent.setAction("com.samsung.android.gearoplugin.esim.android.CaptureActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("deviceid", devieID);
        intent.putExtra("from", from);
        startActivityForResult(intent, REQUEST_QR_CODE);
    }

    /**
     * Passes all of MobileNetworksInfo, serialized, together with the scenario type ("ON_DEVICE"
     * or "OFFLINE"); the result returns under REQUEST_WEBVIEW_CODE.
     */
    private void launchNetworkSubscriptionActivity(String scenarioType) {
        EsimLog.d(TAG, "launchNetworkSubscriptionActivity() mFrom: ");
        mIsExpectedDestroy = true;
        Intent intent = new Intent(getContext(), SetupWizardNetworkSubscriptionActivity.class);
        intent.putExtra("deviceid", mDeviceID);
        intent.putExtra("from", mFrom);
        Bundle bundle = new Bundle();
        bundle.putSerializable("object", mMobileNetworksInfo);
        bundle.putString("scenario_type", scenarioType);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, REQUEST_WEBVIEW_CODE);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EsimLog.d(TAG, "onActivityResult() - requestCode : " + requestCode + ", resultCode : " + resultCode + " mFrom : " + mFrom);
        // Cleared for every result and set only for the QR request, so the QR text for reason 109
        // applies only to QR results.
        isResultFromQRCodeResponse = false;
        if (requestCode == REQUEST_QR_CODE) {
            isResultFromQRCodeResponse = true;
            // A scanned code goes to prepare-download, which waits up to 60 s for the watch.
            if (resultCode == RESULT_OK) {
                mMobileNetworksInfo.setUIStep(UIStep.UI_PREPARE_DOWNLOAD_PROFILE);
            } else if ((data != null) && (data.hasExtra("esim_bt_disconnect") && "oobe".equals(mFrom))) {
                EsimLog.d(TAG, "onActivityResult REQUEST_QR_CODE RESULT_CANCELED ESIM_BT_DISCONNECT");
                isBTDisconnected = true;
                mMobileNetworksInfo.setUIStep(UIStep.UI_MOBILE_NETWORKS_BT_DISCONNECTED);
            } else {
                mMobileNetworksInfo.setUIStep(UIStep.UI_SELECT_ACTIVATOIN_METHOD);
            }
            runScenarioFlow();
        } else if (requestCode == REQUEST_WEBVIEW_CODE) {
            if (resultCode == RESULT_OK) {
                // An open ID result (with "code" and "state" extras) is only logged. The step
                // stays the same, but the flow still runs again below.
                if (data != null && data.hasExtra("code") && data.hasExtra("state")) {
                    EsimLog.d(TAG, "onActivityResult() - open ID case");
                } else {
                    // The default next step is prepare-download. The bundle can name another
                    // through "next_UI_step", provide a profile ICCID, and carry "error_code",
                    // which marks the profile as not prepared and stores the code.
                    UIStep uiStep = UIStep.UI_PREPARE_DOWNLOAD_PROFILE;
                    if (data != null && data.getExtras() != null) {
                        Bundle bundle = data.getExtras();
                        uiStep = (UIStep) bundle.get("next_UI_step");
                        if (bundle.get("error_code") != null) {
                            profileNotPreparedError = true;
                            errorCode = (Integer) bundle.get("error_code");
                        }
                        Log.d(TAG, "If profile not prepared then ERROR CODE : " + errorCode);

                        if (bundle.get("profile_iccid") != null) {
                            String profileiccid = bundle.getString("profile_iccid");
                            EsimLog.d(TAG, "onActivityResult() - profileiccid : " + profileiccid);
                            mMobileNetworksInfo.setProfileId(profileiccid);
                        }

                        if (uiStep != null) {
                            EsimLog.d(TAG, "onActivityResult() - requested next UIStep by webView :" + uiStep.name());
                        }

                        String profileID = bundle.getString("profile_iccid");
                        if (!TextUtils.isEmpty(profileID)) {
                            mMobileNetworksInfo.setProfileId(profileID);
                        }
                    }
                    mMobileNetworksInfo.setUIStep(uiStep);
                }
            } else if (data != null && (data.hasExtra("error") || data.hasExtra("connection_timeout"))) {
                showErrorCode = false;
                mMobileNetworksInfo.setUIStep(UIStep.UI_MOBILE_NETWORKS_ERROR);
            } else if ((data != null) && (data.hasExtra("esim_bt_disconnect") && "oobe".equals(mFrom))) {
                EsimLog.d(TAG, "onActivityResult REQUEST_WEBVIEW_CODE RESULT_CANCELED ESIM_BT_DISCONNECT");
                isBTDisconnected = true;
                mMobileNetworksInfo.setUIStep(UIStep.UI_MOBILE_NETWORKS_BT_DISCONNECTED);
            } else {
                mMobileNetworksInfo.setUIStep(UIStep.UI_SELECT_ACTIVATOIN_METHOD);
                mMoreInfoLayout.setVisibility(View.GONE);
            }
            runScenarioFlow();
        } else if (requestCode == REQUEST_MOBILE_DATA_SETTINGS_CODE) {
            EsimLog.d(TAG, "onActivityResult REQUEST_MOBILE_DATA_SETTINGS_CODE");
            if (checkMobileDataConnection()) {
                mMobileNetworksInfo.setUIStep(UIStep.UI_SELECT_ACTIVATOIN_METHOD);
            } else {
               isIPAuthRequired = false;
               mMobileNetworksInfo.setUIStep(UIStep.UI_MOBILE_NETWORKS_ERROR);
            }
            runScenarioFlow();
        }
    }

    /**
     * Handle operator information.
     * @param bundle - Contains operator information
     */
    private void handleOperatorInfo(Bundle bundle) {
        final String result = bundle.getString("result");

        // On success the support flags, call-forking status, supported-gear value and operator
        // name are stored, and the step stays the same, so runScenarioFlow reruns the current
        // step.
        if ("SUCCESS".equalsIgnoreCase(result)) {
            EsimLog.i(TAG, "handleOperatorInfo() - result : " + result);
            boolean esSupport = bundle.getBoolean("es_support");
            boolean onlineSupport = bundle.getBoolean("online_support");
            boolean qrSupport = bundle.getBoolean("qr_support");
            boolean offlineSupport = bundle.getBoolean("offline_support");
            final boolean callForkingStatus = bundle.getBoolean("result_callfork_status");
            boolean extendedAuthSupport = bundle.getBoolean("extendedAuth_support");
            final int supportedGear = bundle.getInt("supported_Gear");
            final String operatorName = bundle.getString("operator_name");
            mMobileNetworksInfo.setMobileNetworksInfo(esSupport, onlineSupport, qrSupport, offlineSupport, extendedAuthSupport, callForkingStatus, supportedGear);
            mMobileNetworksInfo.setOperatorName(operatorName);

            // On a phone where the device-maker check fails, ES is kept only when extended auth is
            // supported.
            if (!CommonUtils.isSamsungDevice()) {
                EsimLog.d(TAG, "handleOperatorInfo() - non samsung device");
                if (!extendedAuthSupport) {
                    mMobileNetworksInfo.setESSupport(false);
                }
            }

            // ES addresses are stored only when the ES path applies; a null list leaves the
            // earlier addresses.
            if (!eSIMUtil.isChinaOperatorCarrier(getContext(), mDeviceID) && mMobileNetworksInfo.getESSupport()) {
                ArrayList<String> esAdrList = bundle.getStringArrayList("es_address");
                if (esAdrList != null) {
                    EsimLog.d(TAG, "handleOperatorInfo() - esAdrList.size() : " + esAdrList.size());
                    mMobileNetworksInfo.setESAdr(esAdrList);
                }
            }
        } else {
            // Any other result goes to the method choice; the result code is only logged.
            final int resultCode = bundle.getInt("result_code");
            EsimLog.d(TAG, "handleOperatorInfo() - result : " + result + " / resultCode : " + resultCode);
            mMobileNetworksInfo.setUIStep(UIStep.UI_SELECT_ACTIVATOIN_METHOD);
        }
        runScenarioFlow();
    }

    /**
     * Set WebView data for the subscription page.
     * @param bundle - Contains profile web view data
     */
    private void setWebviewData(final Bundle bundle) {
        final int resultCode = bundle.getInt("result_code");
        EsimLog.d(TAG, "setWebviewData() - resultCode : " + resultCode);
        final String methodType = bundle.getString("methodType");
        final String url = bundle.getString("url");
        ArrayList<WebviewDataHeaders> headersList = bundle.getParcelableArrayList("headers");
        HashMap<String, String> headers = new HashMap<String, String>();
        if (headersList != null) {
            for (WebviewDataHeaders data : headersList) {
                headers.put(data.getKey(), data.getValue());
            }
        }
        final String body = bundle.getString("body");
        boolean openIDRequired = false;
        if (resultCode == 1001) {
            openIDRequired = true;
        }
        mMobileNetworksInfo.setWebviewData(methodType, url, headers, body, openIDRequired);
    }

    /**
     * For example, "4002" and "17" give "4002(17)", while an empty or null ES code leaves "4002".
     */
    private String getShowErrorCode(final String resultCode, final String esErrCode) {
        String showErrorCode = resultCode;
        if (!TextUtils.isEmpty(esErrCode)) {
            showErrorCode = showErrorCode + "(" + esErrCode + ")";
        }

        return showErrorCode;
    }

    /**
     * Records the combined code and sets the URL to "error".
     * checkLaunchNetworkSubscriptionActivity then shows the error once the 5 s wait is over, or at
     * once if the wait already ended. hiddenRetry is only logged here.
     */
    private void handleMessageSubscriptionFailed(SetupWizardMobileNetworkSetupActivity activity, final Bundle b) {
        final String resultCode = b.getString("result_code");
        final String esErrCode = b.getString("es_err_code");
        final boolean hiddenRetry = "true".equalsIgnoreCase(b.getString("hidden_retry"));
        EsimLog.d(TAG, "handleMessageSubscriptionFailed() - resultCode : " + resultCode + ", esErrCode : " + esErrCode
                + ", hiddenRetry : " + hiddenRetry);
        activity.startSubscriptionErrorCode = getShowErrorCode(resultCode, esErrCode);
        activity.mMobileNetworksInfo.setUrl("error");
        activity.checkLaunchNetworkSubscriptionActivity();
    }

    /**
     * Shows the error screen with the combined code as its text. errorCode is -1 except for 4002,
     * which selects its own description. Since the error screen recomputes isRetryAvailable, the
     * hidden-retry case hides the button again after the screen is drawn.
     */
    private void handleMessageCheckServiceStatusFailed(SetupWizardMobileNetworkSetupActivity activity, final Bundle b) {
        final String resultCode = b.getString("result_code");
        final String esErrCode = b.getString("es_err_code");
        final boolean hiddenRetry = "true".equalsIgnoreCase(b.getString("hidden_retry"));
        EsimLog.d(TAG, "handleMessageCheckServiceStatusFailed() - resultCode : " + resultCode + ", esErrCode : " + esErrCode
                + ", hiddenRetry : " + hiddenRetry);
        activity.showErrorCode = true;
        activity.isRetryAvailable = !(hiddenRetry);
        activity.mMobileNetworksInfo.setUrl("error");
        activity.errorCode = -1;
        if (String.valueOf(4002).equals(resultCode)) {
            errorCode = 4002;
        }
        activity.otherError = getShowErrorCode(resultCode, esErrCode);
        activity.mMobileNetworksInfo.setUIStep(UIStep.UI_MOBILE_NETWORKS_ERROR);
        activity.runScenarioFlow();
        if (hiddenRetry) {
            activity.isRetryAvailable = false;
            activity.mBottomLayout.setButtonVisibility(1, View.INVISIBLE);
        }
    }

    /**
     * Handle response for "PROFILE_DOWNLOADED" from gear.
     * @param b - Contains result, reason, profile id.
     */
    private void handleProfileDownloadedResponse(SetupWizardMobileNetworkSetupActivity activity, final Bundle b) {
        final String result = b.getString("result");
        EsimLog.i(TAG, "handleProfileDownloadedResponse() - result : " + result);

        // Forces the bar to 100 and back to indeterminate, which also ends the background progress
        // loop.
        setDownloadProgress(100);

        if ("success".equalsIgnoreCase(result)) {
            // Success without a profile id shows the error screen without the code link; with an
            // id, the flow moves to service setup.
            final String profileId = b.getString("profileId");
            if (profileId == null) {
                EsimLog.d(TAG, "handleProfileDownloadedResponse() - profileId is NULL!");
                showErrorCode = false;
                mMobileNetworksInfo.setUIStep(UIStep.UI_MOBILE_NETWORKS_ERROR);
            } else {
                mMobileNetworksInfo.setProfileId(profileId);
                mMobileNetworksInfo.setUIStep(UIStep.UI_SET_UP_SERVICES);

                // Unless the operator asks for no enabling, a watch that supports split download
                // gets an explicit enable request; otherwise the watch enables the profile itself.
                if (!eSIMUtil.isOperatorForNoEnabled(mDeviceID)) {
                    if (eSIMUtil.isSupportSplitDownload(mDeviceID)) {
                        EsimLog.d(TAG, "handleProfileDownloadResponse() - split enable profile after successful download");
                        eSIMUtil.sendEnableProfileRequest(mDeviceID, profileId, "oobe".equals(mFrom));
                    } else {
                        EsimLog.d(TAG, "handleProfileDownloadResponse() - auto enable from gear");
                    }
                } else {
                    EsimLog.d(TAG, "handleProfileDownloadResponse() - operator request not enable profile");
                }
            }
        } else if ("failure".equalsIgnoreCase(result)) {
            final String reasonString = b.getString("reason");
            int reason = Integer.parseInt(reasonString);

            EsimLog.d(TAG, "handleProfileDownloadedResponse() - profile download failed, reason : " + reason);
            // During the SM-DP+ search a failure is not final. Unless the operator is
            // offline-only, the flow goes online (with ODA) or to the method choice; offline-only
            // reasons 109 and 118 open the not-found dialog instead.
            if (mMobileNetworksInfo.getUIStep() == UIStep.UI_SEARCH_PROFILE_SM_DP_SERVER) {
                Log.d(TAG, "handleProfileDownloadedResponse() - UI Search profile SM-DP+ server");
                if (!mMobileNetworksInfo.isOnlySupportOffline()) {
                    if (mMobileNetworksInfo.getODASupport()) {
                        isSubscribeNowClicked = false;
                        mMobileNetworksInfo.setUIStep(UIStep.UI_PREPARE_ONLINE_SUBSCRIPTION);
                    } else {
                        mMobileNetworksInfo.setUIStep(UIStep.UI_SELECT_ACTIVATOIN_METHOD);
                    }
                    runScenarioFlow();
                    return;
                } else if(isShowedProfileNotFound(activity,reason)){
                    return;
                }
            }
            showErrorCode = true;
            errorCode = reason;
            // Reasons 111 to 113 open the wrong-code popup and keep the step. 114 shows the error
            // without retry or code link. Every other reason shows the error with the code link.
            if (reason == 113 || reason == 112 || reason == 111) {
                showInvalidCodePopup();
            } else {
                if (reason == 114) {
                    isRetryAvailable = false;
                    showErrorCode = false;
                }
                mMobileNetworksInfo.setUIStep(UIStep.UI_MOBILE_NETWORKS_ERROR);
            }
        }
        runScenarioFlow();
        // Cleared after the error screen has used it.
        isResultFromQRCodeResponse = false;
    }

    /**
     * OK moves to the completed step. The dialog cannot be cancelled by back or by a touch
     * outside.
     */
    private void showNoSubscriptionFoundDialog(SetupWizardMobileNetworkSetupActivity activity, String message) {
        EsimLog.d(TAG, "showNoSubscriptionFoundDialog()");

        final CommonDialog offlineNoSubscriptionFoundDialog = new CommonDialog(activity.getContext(), 0, 0, 1);
        offlineNoSubscriptionFoundDialog.createDialog();
        offlineNoSubscriptionFoundDialog.setCancelable(false);
        offlineNoSubscriptionFoundDialog.setCanceledOnTouchOutside(false);
        offlineNoSubscriptionFoundDialog.setMessage(message);

        offlineNoSubscriptionFoundDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offlineNoSubscriptionFoundDialog.dismiss();
                activity.mMobileNetworksInfo.setUIStep(UIStep.UI_MOBILE_NETWORKS_STEP_COMPLETED);
                activity.runScenarioFlow();
            }
        });
    }

    /**
     * Only reasons 109 and 118 qualify. The message uses the operator name twice, and when
     * isMatchedKoreanOperatorWithSIMCarrier is false a second paragraph is added.
     */
    private boolean isShowedProfileNotFound(SetupWizardMobileNetworkSetupActivity activity,int reason) {
        boolean showDialog = false;
        EsimLog.d(TAG, "isShowProfileNotFound() - reason : " + reason);
        if (reason == 109 || reason == 118) {
            String message = String.format(getResources().getString(R.string.mobile_networks_offline_profile_not_found_dialog_desc),
                    mMobileNetworksInfo.getOperatorName(), mMobileNetworksInfo.getOperatorName());
            if (!eSIMUtil.isMatchedKoreanOperatorWithSIMCarrier(getContext(), mDeviceID)) {
                message = message + "\n" + getResources().getString(R.string.mobile_networks_offline_profile_not_found_dialog_desc2);
            }
            showNoSubscriptionFoundDialog(activity, message);
            showDialog = true;
        }
        return showDialog;
    }

    /**
     * If open ID is needed but the operator lacks extended auth, the page is not opened. Instead
     * an error names the methods that remain; for example, offline and QR both supported give
     * "Offline and QR mode supported".
     */
    private void checkLaunchNetworkSubscriptionActivity() {
        if(mMobileNetworksInfo.getOpenIDRequired() && !mMobileNetworksInfo.getExtendedAuthSupport()){
            EsimLog.d(TAG, "checkLaunchNetworkSubscriptionActivity: OpenID is required but operator doesn't support openID");
            if(mMobileNetworksInfo.getOfflineSupport() && mMobileNetworksInfo.getQRSupport()){
                otherError = "Offline and QR mode supported";
            }else if(mMobileNetworksInfo.getOfflineSupport() && !mMobileNetworksInfo.getQRSupport()){
                otherError = "Offline mode supported";
            }else if(!mMobileNetworksInfo.getOfflineSupport() && mMobileNetworksInfo.getQRSupport()){
                otherError = "QR mode supported";
            }else{
                otherError = "No subscription mode supported - Contact Operator";
            }
            errorCode = -1;
            showErrorCode = true;
            mMobileNetworksInfo.setUIStep(UIStep.UI_MOBILE_NETWORKS_ERROR);
            runScenarioFlow();
        }else{
            EsimLog.d(TAG, "checkLaunchNetworkSubscriptionActivity() - doneWaitTimetoWebview : " + doneWaitTimetoWebview);

            // Otherwise nothing happens until the 5 s wait is over and a URL exists; whichever
            // comes second calls this method again.
            if (doneWaitTimetoWebview) {
                String url = mMobileNetworksInfo.getUrl();
                EsimLog.d(TAG, "checkLaunchNetworkSubscriptionActivity() - url : " + url);
                stopWebviewTimer();
                if (!TextUtils.isEmpty(url)) {
                    doneWaitTimetoWebview = false;
                    // The "error" URL shows the error with the stored code. 6000 picks its own
                    // description without the code link, and 4002 picks its own description. A
                    // code such as "4002(17)" fails parsing and keeps errorCode at -1.
                    if ("error".equals(url)) {
                        otherError = startSubscriptionErrorCode;
                        errorCode = -1;
                        showErrorCode = true;
                        try {
                            int parseCode = Integer.valueOf(startSubscriptionErrorCode);
                            if (6000 == parseCode) {
                                errorCode = 6000;
                                showErrorCode = false;
                            }
                            else if (4002 == parseCode) {
                                errorCode = 4002;
                            }
                        } catch (NumberFormatException e) {
                            // a non-numeric error code keeps the generic error
                        }
                        mMobileNetworksInfo.setUIStep(UIStep.UI_MOBILE_NETWORKS_ERROR);
                        runScenarioFlow();
                    } else {
                        // Online preparation opens the page as "ON_DEVICE"; any other step opens
                        // it as "OFFLINE".
                        UIStep uiStep = mMobileNetworksInfo.getUIStep();
                        if (uiStep == UIStep.UI_PREPARE_ONLINE_SUBSCRIPTION) {
                            launchNetworkSubscriptionActivity("ON_DEVICE");
                        } else {
                            launchNetworkSubscriptionActivity("OFFLINE");
                        }
                    }
                }
            }
        }

    }

    /**
     * When choosing download profile, user need to check allow or not and confirmation code.
     * @param b - Contains carrier information, extra information
     */
    private void handleProfileInfoAllowRequest(final Bundle b) {
        // For operators that pass the Korea check, download is allowed at once without the confirm
        // screen.
        if (eSIMUtil.isOperatorKorea(getActivity(), mDeviceID)) {
            EsimLog.d(TAG, "handleProfileInfoAllowRequest() - Operator is Korea.");
            eSIMUtil.sendProfileAllowResponse(mDeviceID, true, null, "oobe".equals(mFrom));
            mMobileNetworksInfo.setUIStep(UIStep.UI_DOWNLOAD_PROFILE);
            runScenarioFlow();
            return;
        }

        final String carrier = b.getString("carrier");
        if (carrier != null) {
            mMobileNetworksInfo.setCarrierName(carrier);
        } else {
            mMobileNetworksInfo.setCarrierName("");
        }
        // A request type that cannot be parsed, including a missing one, shows the error screen
        // without the code link.
        final String extraRequestTypeString = b.getString("extraRequestType");
        int extraRequestType;
        try {
            extraRequestType = Integer.parseInt(extraRequestTypeString);
        } catch (NumberFormatException e) {
            EsimLog.d(TAG, "handleProfileInfoAllowRequest() - wrong extraRequestType : " + extraRequestTypeString + " / carrier : " + carrier);
            e.printStackTrace();
            showErrorCode = false;
            mMobileNetworksInfo.setUIStep(UIStep.UI_MOBILE_NETWORKS_ERROR);
            runScenarioFlow();
            return;
        }

        // Maps the request type to PPR and confirmation-code needs: 0 and 1 need neither, 2 needs
        // a code, 3 and 4 need PPR1 or PPR2, 5 and 6 need those plus a code, 7 needs both PPRs and
        // 8 both plus a code. Other values keep the earlier settings.
        switch (extraRequestType) {
            case 0:
                mMobileNetworksInfo.setPprRequireType(PprType.NONE);
                mMobileNetworksInfo.setCcRequireType(MobileNetworksInfo.CcRequireType.NONE);
                break;
            case 1:
                mMobileNetworksInfo.setPprRequireType(PprType.NONE);
                mMobileNetworksInfo.setCcRequireType(MobileNetworksInfo.CcRequireType.NONE);
                break;
            case 2:
                mMobileNetworksInfo.setPprRequireType(PprType.NONE);
                mMobileNetworksInfo.setCcRequireType(MobileNetworksInfo.CcRequireType.REQUIRED);
                break;
            case 3:
                mMobileNetworksInfo.setPprRequireType(PprType.PPR1_ONLY);
                mMobileNetworksInfo.setCcRequireType(MobileNetworksInfo.CcRequireType.NONE);
                break;
            case 4:
                mMobileNetworksInfo.setPprRequireType(PprType.PPR2_ONLY);
                mMobileNetworksInfo.setCcRequireType(MobileNetworksInfo.CcRequireType.NONE);
                break;
            case 5:
                mMobileNetworksInfo.setPprRequireType(PprType.PPR1_ONLY);
                mMobileNetworksInfo.setCcRequireType(MobileNetworksInfo.CcRequireType.REQUIRED);
                break;
            case 6:
                mMobileNetworksInfo.setPprRequireType(PprType.PPR2_ONLY);
                mMobileNetworksInfo.setCcRequireType(MobileNetworksInfo.CcRequireType.REQUIRED);
                break;
            case 7:
                mMobileNetworksInfo.setPprRequireType(PprType.BOTH);
                mMobileNetworksInfo.setCcRequireType(MobileNetworksInfo.CcRequireType.NONE);
                break;
            case 8:
                mMobileNetworksInfo.setPprRequireType(PprType.BOTH);
                mMobileNetworksInfo.setCcRequireType(MobileNetworksInfo.CcRequireType.REQUIRED);
                break;
            default:
                break;
        }

        EsimLog.d(TAG, "handleProfileInfoAllowRequest() - carrier : " + carrier + " / extraRequestType : " + extraRequestType + " / PprRequireType : "
                + mMobileNetworksInfo.getPprRequireType() + " / CcRequireType : " + mMobileNetworksInfo.getCcRequireType());

        mMobileNetworksInfo.setUIStep(UIStep.UI_CONFIRM_DOWNLOAD_PROFILE);
        runScenarioFlow();
    }

    /**
     * Show Mobile networks Error page(UI_MOBILE_NETWORKS_ERROR).
     */
    private void showMobileNetworkError() {
        Log.d(TAG, "showMobileNetworkError()");
        SALogUtil.insertSALog(" 537", 5371L, "Failed ", String.valueOf(errorCode));
        mDisclaimerDesc.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mMobileNetworkDesc2.setVisibility(View.GONE);
        mQRCodeLayout.setVisibility(View.GONE);
        mOnlineSubscriptionLayout.setVisibility(View.GONE);

        // Picks the texts from errorCode and recomputes isRetryAvailable, so it must run before
        // the retry visibility below.
        setErrorCodesDescription();

        // The code link shows once and then the flag is cleared, so the next error needs it set
        // again; 4002 sets it inside setErrorCodesDescription.
        if (showErrorCode) {
            mMoreInfoText.setText(errorInfoSpanText);
            mMoreInfoLayout.setVisibility(View.VISIBLE);
            showErrorCode = false;
        }

        mBottomLayout.setPrevButtonEnabled(true);

        if ("setting".equals(mFrom)) {
            mBottomLayout.setButtonText(0, getResources().getString(R.string.bnr_cancel));
        } else {
            mBottomLayout.setButtonText(0, getResources().getString(R.string.sa_account_oobe_skip));
        }

        mBottomLayout.setButtonText(1, getResources().getString(R.string.button_retry));
        mBottomLayout.setNextButtonEnabled(true);

        if (isRetryAvailable) {
            mBottomLayout.setButtonVisibility(1, View.VISIBLE);
        } else {
            mBottomLayout.setButtonVisibility(1, View.INVISIBLE);
        }

        mBottomLayout.setOnClickButtonListener(1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EsimLog.i(TAG, "showMobileNetworkError() - RETRY::onClick()");
                // Retry without a phone SIM only offers to close the screen. Otherwise it restarts
                // from the precondition, and the retry flag makes the look-up step wait 2 s.
                if (!CallforwardingUtil.hasPhoneSIM(mDeviceID)) {
                    CommonDialog cd = eSIMUtil.showNoSimDialog(getActivity());
                    cd.setOkBtnListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mIsExpectedDestroy = true;
                                getActivity().finish();
                            }
                    });
                } else {
                    mClickRetryButton = true;
                    mMobileNetworksInfo.setUIStep(UIStep.UI_CHECK_PRECONDITION);
                    runScenarioFlow();
                }
            }
        });
        mBottomLayout.setButtonVisibility(0, View.VISIBLE);
        // After a disconnect in oobe, retry stays hidden and only skip remains.
        if ("oobe".equals(mFrom) && isBTDisconnected) {
            EsimLog.d(TAG, "BT Disconnected state handling");
            mBottomLayout.setButtonVisibility(0, View.VISIBLE);
            mBottomLayout.setButtonVisibility(1, View.INVISIBLE);
            mBottomLayout.setButtonText(0, getResources().getString(R.string.sa_account_oobe_skip));
            mMoreInfoText.setText(errorInfoSpanText);
        }
        mCancelListener = CANCEL_NORMAL;
    }

    /**
     * Handle "ServiceStatusInfo" response.
     * @param bundle - Contains result, result code and check service data.
     */
    private void handleServiceStatusInfo(Bundle bundle) {
        final String result = bundle.getString("result");
        final int resultCode = bundle.getInt("result_code");

        EsimLog.i(TAG, "handleServiceStatusInfo() - result : " + result + ", resultCode : " + resultCode);

        // A failed result shows the error with the result code and the code link.
        if (!"SUCCESS".equalsIgnoreCase(result)) {
            showErrorCode = true;
            errorCode = resultCode;
            mMobileNetworksInfo.setUIStep(UIStep.UI_MOBILE_NETWORKS_ERROR);
            runScenarioFlow();
        } else if (resultCode == 1000) {
            ArrayList<CheckServiceData> checkServiceDataList = bundle.getParcelableArrayList("check_service_data");

            if (checkServiceDataList == null || checkServiceDataList.size() <= 0) {
                return;
            }

            final String installedProfileId = mMobileNetworksInfo.getProfileId();
            CheckServiceData checkServiceData = null;
            for (CheckServiceData c : checkServiceDataList) {
                if (c.getSecondaryDeviceIccid().equalsIgnoreCase(installedProfileId)) {
                    checkServiceData = c;
                    break;
                }
            }

            if (checkServiceData != null) {
                handleCheckServiceData(checkServiceData);
            }
        } else if (resultCode == 1001) {
            setWebviewData(bundle);
            checkLaunchNetworkSubscriptionActivity();
        }
    }

    private void handleCheckServiceData(CheckServiceData checkServiceData) {
        final String serviceStatus = checkServiceData.getServiceStatus();
        boolean callForkingStatus = "SUPPORT".equalsIgnoreCase(checkServiceData.getCallForkStatus());
        EsimLog.d(TAG, "handleCheckServiceData() - activated : " + serviceStatus + " / callFork : " + callForkingStatus);

        boolean no_enable = eSIMUtil.isOperatorForNoEnabled(mDeviceID);
        boolean split_download = eSIMUtil.isSupportSplitDownload(mDeviceID);
        boolean noRebootEnable = eSIMUtil.isSupportNoRebootEnable(mDeviceID);
        eSIMUtil.isOperatorForOneNumberOnly(mDeviceID);

        // ALREADY_SUBSCRIBED: when activated, a no-enable split-download watch without no-reboot
        // enable gets an explicit enable, and the one-number state is sent. When not activated,
        // the state is sent unless the watch is no-enable with split download. The service status
        // then decides activation. NO_DATA with NOT_SUBSCRIBED counts as complete and, for the
        // carrier check below, also marks the profile active.
        switch (checkServiceData.getSubscriptionStatus()) {
        case "ALREADY_SUBSCRIBED":
            if ("ACTIVATED".equalsIgnoreCase(serviceStatus)) {
                if (no_enable && split_download && !noRebootEnable) {
                    EsimLog.d(TAG, "handleCheckServiceData() - activated with no_enable case. send enable");
                    eSIMUtil.sendEnableProfileRequest(mDeviceID, mMobileNetworksInfo.getProfileId(), "oobe".equals(mFrom));
                }

                eSIMUtil.sendOneNumberStateToGear(mDeviceID, mMobileNetworksInfo.getProfileId(), callForkingStatus);
            } else {
                if (!(no_enable && split_download)) {
                    eSIMUtil.sendOneNumberStateToGear(mDeviceID, mMobileNetworksInfo.getProfileId(), callForkingStatus);
                }
            }
            checkProfileActivate(serviceStatus);
            break;
        case "NO_DATA":
            if ("NOT_SUBSCRIBED".equalsIgnoreCase(serviceStatus)) {
                mIsActivationCompleted = true;
                if (eSIMUtil.isKTOperatorCarrier(mMobileNetworksInfo.getOperatorName())) {
                    checkProfileActivate("ACTIVATED");
                }
            }
            break;
        default:
            break;
        }

        // Every subscription status ends on the completed screen; other statuses leave
        // mIsActivationCompleted unchanged.
        mMobileNetworksInfo.setUIStep(UIStep.UI_MOBILE_NETWORKS_STEP_COMPLETED);
        runScenarioFlow();
    }

    /**
     * Starts a background thread that adds 10 every 2 s up to 90 and posts each value to the bar
     * through progressHandler. It keeps looping at 90 until setDownloadProgress sets 100; for
     * example, the bar shows 10 after 2 s and 90 after 18 s.
     */
    private void showDownloadProgress() {
        progressHandler = new Handler();
        mProgressBar.setIndeterminate(false);
        mProgressBar.setProgress(0);
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (progressStatus < 100) {
                    // progress stops at 90 until the download result sets it to 100
                    if (progressStatus < 90) {
                        progressStatus = progressStatus + 10;
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progressHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setProgress(progressStatus);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Setting 100 ends the loop in showDownloadProgress, and the bar goes back to indeterminate
     * spinning.
     */
    private void setDownloadProgress(int progress) {
        progressStatus = progress;
        mProgressBar.setProgress(progress);
        mProgressBar.setIndeterminate(true);
    }

    /**
     * The 15 in the message matches the threshold in handleBatteryLevel. OK ends the setup, and in
     * oobe reports it as complete and opens the completion screen. The handler and the ES address
     * dialog handlers are detached at once, so nothing moves the flow behind the dialog.
     */
    private void showLowBatteryDialog(final Context context) {
        final CommonDialog lowBatteryErrorDialog = new CommonDialog(context, 1, 0, 1);

        lowBatteryErrorDialog.createDialog();
        lowBatteryErrorDialog.setCancelable(false);
        lowBatteryErrorDialog.setCanceledOnTouchOutside(false);
        lowBatteryErrorDialog.setTitle(context.getResources().getString(R.string.esim_low_battery_dialog_title));
        lowBatteryErrorDialog.setMessage(context.getResources().getString(R.string.esim_low_battery_dialog_text, Integer.valueOf(15)));
        lowBatteryErrorDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EsimLog.d(TAG, "showLowBatteryDialog() OK::onClick()");
                lowBatteryErrorDialog.dismiss();
                mIsExpectedDestroy = true;
                if ("oobe".equals(mFrom)) {
                    eSIMUtil.sendFinishNetworkSetup(mDeviceID, "complete");
                    eSIMUtil.launchCompleteActivity(getActivity(), mDeviceID);
                }
                getActivity().finish();
            }
        });
        if (!getActivity().isFinishing()) {
            lowBatteryErrorDialog.show();
        }

        if (mHostManagerInterface != null) {
            mHostManagerInterface.setESimActivationSetupListener(null);
        }

        if (mESAddressDialog != null) {
            mESAddressDialog.setCancelHandler(null);
            mESAddressDialog.setSingleSelectHandler(null);
        }
    }

    /**
     * Handles eSIM activation setup messages.
     */
    private static class MobileNetworkSetupHandler extends Handler {
        private final WeakReference<SetupWizardMobileNetworkSetupActivity> mActivity;

        public MobileNetworkSetupHandler(SetupWizardMobileNetworkSetupActivity activity) {
            mActivity = new WeakReference<SetupWizardMobileNetworkSetupActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            // The weak reference may already be cleared; such messages are only logged.
            SetupWizardMobileNetworkSetupActivity activity = mActivity.get();
            if (activity == null) {
                EsimLog.e(TAG, "MobileNetworkSetupHandler() - activity is null.");
            } else {
                Bundle bundle = msg.getData();
                EsimLog.d(TAG, "MobileNetworkSetupHandler() - " + msg.what);
                switch (msg.what) {
                // 6100: the eSIM manager is connected; rerun the step that was waiting for it.
                case 6100:
                    activity.mEsimManagerConnected = true;
                    activity.runScenarioFlow();
                    break;
                case 6101:
                    activity.handleOperatorInfo(bundle);
                    break;
                // 6102: stop waiting for a web page, ask the watch to download using data from ES,
                // and move to prepare-download.
                case 6102:
                    activity.stopWebviewTimer();
                    eSIMUtil.sendProfileDownload(activity.mDeviceID, "data_from_ES", null);
                    activity.mMobileNetworksInfo.setUIStep(UIStep.UI_PREPARE_DOWNLOAD_PROFILE);
                    activity.runScenarioFlow();
                    break;
                // 6103: web-page data has arrived; open it if the 5 s wait is over.
                case 6103:
                    activity.setWebviewData(bundle);
                    activity.checkLaunchNetworkSubscriptionActivity();
                    break;
                case 6104:
                    activity.handleMessageSubscriptionFailed(activity,msg.getData());
                    break;
                case 6105:
                    activity.handleServiceStatusInfo(msg.getData());
                    break;
                // 6111: download result; for offline-only operators the pending 10 s text change
                // is removed first.
                case 6111:
                    activity.mDataReceiveFlag = true;
                    if (activity.mMobileNetworksInfo.isOnlySupportOffline()) {
                        removeMessages(6140);
                    }
                    activity.handleProfileDownloadedResponse(activity, msg.getData());
                    break;
                // 6118: the watch asks whether to allow the download; this also stops the 60 s
                // timeout from firing an error.
                case 6118:
                    activity.mDataReceiveFlag = true;
                    activity.handleProfileInfoAllowRequest(msg.getData());
                    break;
                case 6131:
                    final int gearBatteryLevel = bundle.getInt("gear_battery_level");
                    activity.handleBatteryLevel(gearBatteryLevel);
                    break;
                // 6132: planned hand-off to the multi-profile screen, then finish.
                case 6132:
                    activity.mIsExpectedDestroy = true;
                    eSIMUtil.launchMultiProfileActivity(activity.getContext(), activity.mDeviceID, "oobe");
                    activity.getActivity().finish();
                    break;
                // 6133: treat the profile as activated with call forking on.
                case 6133:
                    activity.mIsActivationCompleted = true;
                    activity.mMobileNetworksInfo.setCallForkingStatus(true);
                    activity.mMobileNetworksInfo.setUIStep(UIStep.UI_MOBILE_NETWORKS_STEP_COMPLETED);
                    activity.runScenarioFlow();
                    break;
                case 6134:
                    activity.handleMessageCheckServiceStatusFailed(activity, msg.getData());
                    break;
                // 6136: take the profile ICCID from eSIMUtil and go to service setup.
                case 6136:
                    activity.stopWebviewTimer();
                    activity.mMobileNetworksInfo.setProfileId(eSIMUtil.getProfileICCID(activity.mDeviceID));
                    activity.mMobileNetworksInfo.setUIStep(UIStep.UI_SET_UP_SERVICES);
                    activity.runScenarioFlow();
                    break;
                // 6138: the 60 s timeout from showPrepareDownloadProfile. It shows the timeout
                // error unless 6111 or 6118 arrived in the meantime.
                case 6138:
                    if (activity.mDataReceiveFlag) {
                        Log.d(TAG, "No time-out.");
                    } else {
                        Log.d(TAG, "time-out. ");

                        activity.showErrorCode = true;
                        activity.errorCode = -1;
                        activity.otherError = activity.getString(R.string.download_timeout_error_msg);
                        activity.mMobileNetworksInfo.setUIStep(UIStep.UI_MOBILE_NETWORKS_ERROR);
                        activity.runScenarioFlow();
                    }
                    break;
                // 6139: if mobile data is off, remember that IP auth is needed and ask the user to
                // turn data on.
                case 6139:
                    if (!activity.checkMobileDataConnection()) {
                        activity.isIPAuthRequired = true;
                        activity.showTurnOnMobileDataDialog(activity.getContext());
                    }
                    break;
                case 6140:
                    activity.offlineProfileDownloadRequestTimeout();
                    break;
                // 6145: mark the profile active and finish on the completed screen.
                case 6145:
                    activity.checkProfileActivate("ACTIVATED");
                    activity.mMobileNetworksInfo.setUIStep(UIStep.UI_MOBILE_NETWORKS_STEP_COMPLETED);
                    activity.runScenarioFlow();
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Cancel only closes and drops the dialog. The step stays on online subscription, no request
     * is sent, and the timer is not started.
     */
    private static class EsAddressCancelHandler extends Handler {
        private final WeakReference<SetupWizardMobileNetworkSetupActivity> mActivity;
        public EsAddressCancelHandler(SetupWizardMobileNetworkSetupActivity activity) {
            mActivity = new WeakReference<SetupWizardMobileNetworkSetupActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            EsimLog.d(TAG, "EsAddressCancelHandler::handleMessage()");
            SetupWizardMobileNetworkSetupActivity activity = mActivity.get();
            if (activity != null) {
                if(activity.mESAddressDialog != null) {
                    activity.mESAddressDialog.dismiss();
                    activity.mESAddressDialog = null;
                }
            }
        }
    }

    /**
     * msg.what carries the chosen list index, which picks the address from the list the dialog was
     * built from. The subscription is then requested with that address, and the 5 s timer starts.
     */
    private static class EsAddressSelectHandler extends Handler {
        private final WeakReference<SetupWizardMobileNetworkSetupActivity> mActivity;
        public EsAddressSelectHandler(SetupWizardMobileNetworkSetupActivity activity) {
            mActivity = new WeakReference<SetupWizardMobileNetworkSetupActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            SetupWizardMobileNetworkSetupActivity activity = mActivity.get();
            if (activity == null) {
                Log.e(TAG, "EsAddressSelectHandler() - activity is null");
            } else {
                if (activity.mESAddressDialog != null) {
                    activity.mESAddressDialog.dismiss();
                    activity.mESAddressDialog = null;
                }

                String esAddress = activity.mMobileNetworksInfo.getESAdr().get(msg.what);
                EsimLog.d(TAG, "EsAddressSelectHandler - msg.what : " + msg.what + ", esAddress : " + esAddress);
                activity.mMobileNetworksInfo.setSelectedESAdr(esAddress);

                ICHostManager.getInstance().requestSubscription(activity.mDeviceID, esAddress, null, null, null, null);
                activity.setShowWebviewTimer();
            }
        }
    }

    private void showBTDisconnected() {
        Log.d(TAG, "showBTDisconnected()");
        // Shows the disconnected screen with the method links and more-info hidden.
        mProgressBar.setVisibility(View.INVISIBLE);

        mMobileNetworkDesc2.setVisibility(View.GONE);
        mMobileNetworkDesc1.setText(R.string.esim_bt_disconnected_desc);
        mMoreInfoLayout.setVisibility(View.GONE);
        mQRCodeLayout.setVisibility(View.GONE);
        mDisclaimerDesc.setVisibility(View.GONE);
        mOnlineSubscriptionLayout.setVisibility(View.GONE);

        mBottomLayout.setPrevButtonEnabled(true);
        mBottomLayout.setNextButtonEnabled(true);

        if ("setting".equals(mFrom)) {
            mBottomLayout.setButtonText(0, getResources().getString(R.string.bnr_cancel));
        } else {
            mBottomLayout.setButtonText(0, getResources().getString(R.string.sa_account_oobe_skip));
        }

        mBottomLayout.setButtonText(1, getResources().getString(R.string.button_retry));
        // Retry asks HMConnectSwitchManager to reconnect, shows a spinner on the button and
        // disables skip; the connection events then decide the next step.
        mBottomLayout.setOnClickButtonListener(1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EsimLog.i(TAG, "showBTDisconnected() - RETRY::onClick()");
                HostManagerInterface.getInstance().logging(TAG, "onClickConnection() - CONNECTED");
                if (mHMConnectSwitchManager == null) {
                    mHMConnectSwitchManager = new HMConnectSwitchManager(getContext(), mDeviceID);
                }
                mHMConnectSwitchManager.onClickConnection(3, false);
                mBottomLayout.setButtonProgressBarVisibility(1, View.VISIBLE);
                mBottomLayout.setPrevButtonEnabled(false);
                isUserRetryingBTConnection = true;
            }
        });

        mBottomLayout.setButtonVisibility(0, View.VISIBLE);
        mBottomLayout.setButtonVisibility(1, View.VISIBLE);

        mCancelListener = CANCEL_NORMAL;
    }

    private ConnectionManager.IEvents mConnectionEvents = new ConnectionManager.IEvents() {
        @Override
        public void onConnected() {
            EsimLog.d(TAG, "onReceive() - mConnectionEvents connected isRetryingBTConnection : " + isUserRetryingBTConnection);
            // A connect event during a user retry, or while the disconnected screen shows,
            // restarts from the precondition.
            if (isUserRetryingBTConnection || mMobileNetworksInfo.getUIStep().equals(UIStep.UI_MOBILE_NETWORKS_BT_DISCONNECTED)) {
                mMobileNetworksInfo.setUIStep(UIStep.UI_CHECK_PRECONDITION);
                runScenarioFlow();
                isUserRetryingBTConnection = false;
            }
        }

        @Override
        public void onDisconnected() {
            EsimLog.d(TAG, "onReceive() - mConnectionEvents disconnected isRetryingBTConnection : " + isUserRetryingBTConnection);
            // During a user retry, a disconnect whose last change type is 0 is ignored; any other
            // disconnect shows the disconnected screen and ends the retry.
            if (isUserRetryingBTConnection) {
                if (ConnectionManager.getInstance().getLastChangedType() == 0) {
                    Log.d(TAG, "onDisconnected() BT off and user try to connect, SCS disconnect event should be ignored");
                } else {
                    mMobileNetworksInfo.setUIStep(UIStep.UI_MOBILE_NETWORKS_BT_DISCONNECTED);
                    runScenarioFlow();
                    isUserRetryingBTConnection = false;
                }
            } else {
                EsimLog.d(TAG, "onReceive() - Gear Disconnected, mFrom : " + mFrom + ", UIStep : " + mMobileNetworksInfo.getUIStep());
                // Without a retry in oobe, a finished setup opens the welcome screen; otherwise
                // the disconnected screen shows with retry turned off. Outside oobe, the
                // service-setup and completed steps are left as they are.
                if ("oobe".equals(mFrom)) {
                    if (mMobileNetworksInfo.getUIStep().equals(UIStep.UI_MOBILE_NETWORKS_STEP_COMPLETED)) {
                        HostManagerUtils.startTUHMWelcomeActivity(getActivity(), mDeviceID);
                    } else {
                        isBTDisconnected = true;
                        isRetryAvailable = false;
                        mMobileNetworksInfo.setUIStep(UIStep.UI_MOBILE_NETWORKS_BT_DISCONNECTED);
                        runScenarioFlow();
                    }
                } else {
                    if (!mMobileNetworksInfo.getUIStep().equals(UIStep.UI_SET_UP_SERVICES) && !mMobileNetworksInfo.getUIStep().equals(UIStep.UI_MOBILE_NETWORKS_STEP_COMPLETED)) {
                        mMobileNetworksInfo.setUIStep(UIStep.UI_MOBILE_NETWORKS_BT_DISCONNECTED);
                        runScenarioFlow();
                    }
                }
            }
        }

        @Override
        public void onReceived(Intent intent) {
            HostManagerInterface.getInstance().logging(TAG, "ESIM::onReceived()action = " + intent.getAction());
        }

    };

    /**
     * Retry is off by default and turned on only in the default branch, which 4002 reaches by
     * falling through after setting its texts and the code link. For 109 the QR text is used only
     * when the error came from a QR result, and the flag is cleared once used.
     */
    private void setErrorCodesDescription() {
        EsimLog.d(TAG, "setErrorCodesDescription errorCode = " + errorCode);
        isRetryAvailable = false;
        switch (errorCode) {
        case 6000:
            mMobileNetworkDesc1.setText(R.string.esim_watch_already_signed_up_for_mobile_data_error_desc1);
            mMobileNetworkDesc2.setText(getString(R.string.esim_watch_already_signed_up_for_mobile_data_error_desc2,
                    mMobileNetworksInfo.getOperatorName()));
            mMobileNetworkDesc2.setVisibility(View.VISIBLE);
            break;
        case 103:
        case 118:
            mMobileNetworkDesc1.setText(R.string.esim_profile_already_usedin_another_device_error_desc);
            mMoreInfoLayout.setVisibility(View.VISIBLE);
            break;
        case 109:
            if (isResultFromQRCodeResponse) {
                isResultFromQRCodeResponse = false;
                mMobileNetworkDesc1.setText(R.string.esim_qrcode_error_desc);
                mMoreInfoLayout.setVisibility(View.GONE);
            } else {
                mMobileNetworkDesc1.setText(getString(R.string.esim_invalid_profile_or_no_profile_error_desc, mMobileNetworksInfo.getOperatorName()));
                mMoreInfoLayout.setVisibility(View.VISIBLE);
            }
            break;
        case 114:
            mMobileNetworkDesc1.setText(R.string.esim_too_many_confirmation_code_error_desc);
            mMoreInfoLayout.setVisibility(View.VISIBLE);
            break;
        case 117:
            isResultFromQRCodeResponse = false;
            mMobileNetworkDesc1.setText(R.string.esim_qrcode_error_desc);
            mMoreInfoLayout.setVisibility(View.GONE);
            break;
        case 4002:
            mMobileNetworkDesc1.setText(R.string.mobile_service_cant_setup_desc);
            mMobileNetworkDesc2.setText(R.string.mobile_networks_more_info_desc);
            mMoreInfoLayout.setVisibility(View.GONE);
            showErrorCode = true;
            // falls through
        default:
            isRetryAvailable = true;
            mMobileNetworkDesc1.setText(R.string.mobile_network_error_desc);
            mMoreInfoLayout.setVisibility(View.VISIBLE);
            break;
        }
    }

    private void showFOTAUpdateRequired(){
        Log.d(TAG, "showFOTAUpdateRequired()");

        // Shown when the watch software needs an update before eSIM setup.
        mProgressBar.setVisibility(View.INVISIBLE);

        mMobileNetworkDesc1.setVisibility(View.VISIBLE);
        mMobileNetworkDesc1.setText(R.string.mobile_service_cant_setup_watchsoftware_desc);
        mMobileNetworkDesc2.setVisibility(View.VISIBLE);
        mMobileNetworkDesc2.setText(R.string.mobile_service_cant_setup_watchsoftware_post_oobe_desc);
        mMoreInfoLayout.setVisibility(View.GONE);
        mQRCodeLayout.setVisibility(View.GONE);
        mDisclaimerDesc.setVisibility(View.GONE);
        mOnlineSubscriptionLayout.setVisibility(View.GONE);

        mBottomLayout.setPrevButtonEnabled(true);
        mBottomLayout.setNextButtonEnabled(true);

        if ("setting".equals(mFrom)) {
            mBottomLayout.setButtonText(0, getResources().getString(R.string.bnr_cancel));
        } else {
            mBottomLayout.setButtonText(0, getResources().getString(R.string.sa_account_oobe_skip));
        }

        mBottomLayout.setButtonText(1, getResources().getString(R.string.update_button));
        // Update broadcasts the software-update action with stopped packages included, so a
        // receiver that has not run yet still gets it. It also turns off the watch FOTA tip; the
        // screen stays.
        mBottomLayout.setOnClickButtonListener(1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EsimLog.i(TAG, "showFOTAUpdateRequired() - UPDATE::onClick()");
                SALogUtil.insertSALog("700", 7000L, "Update now");
                Intent i = new Intent();
                i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                i.setAction("sec.fotaprovider.action.SOFTWARE_UPDATE");
                BroadcastHelper.sendBroadcast(getContext(), i);
                HostManagerUtils.setPref(HostManagerUtils.getCurrentDeviceID(getContext()), "gear_fota_recommendation_tip_show", false);
                Log.d(TAG, "sendBroadcast : "+"sec.fotaprovider.action.SOFTWARE_UPDATE");
            }
        });

        // Skip here first turns the eSIM notification flag off, undoing the true set when this
        // step was chosen, then runs the current cancel.
        mBottomLayout.setOnClickButtonListener(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EsimLog.i(TAG, "SKIP:onClick() - From = " + mFrom);
                HostManagerInterface.getInstance().setPreferenceBooleanToCe("esim_activation", "show_esim_notification", false);
                mCancelListener.cancel();
            }
        });

        mBottomLayout.setButtonVisibility(0, View.VISIBLE);
        mBottomLayout.setButtonVisibility(1, View.VISIBLE);

        mCancelListener = CANCEL_NORMAL;
    }

    /**
     * Calls the non-public getMobileDataEnabled on the ConnectivityManager through reflection. Any
     * failure, such as a missing method or refused access, is logged and counts as off.
     */
    private boolean checkMobileDataConnection() {

        ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean mobileDataEnabled = false; // Assume disabled
        try {
            Class<?> cmClass = Class.forName(cm.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // Make the method callable
            // get the setting for "mobile data"
            mobileDataEnabled = (Boolean)method.invoke(cm);
        }catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        Log.d(TAG, "mobileDataEnabled : "+mobileDataEnabled);
        return mobileDataEnabled;
    }


    /**
     * OK opens the wireless settings, and the result returns under
     * REQUEST_MOBILE_DATA_SETTINGS_CODE. Cancel clears the IP-auth flag and shows the error
     * screen.
     */
    private void showTurnOnMobileDataDialog(Context context) {

        final CommonDialog commonDialog = new CommonDialog(context, 0, 0, 3);
        commonDialog.createDialog();
        commonDialog.setTextToOkBtn(context.getResources().getString(R.string.sim_change_tip_button));
        commonDialog.setMessage(context.getResources().getString(R.string.turn_on_mobile_data_title));

        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent("android.settings.WIRELESS_SETTINGS"), REQUEST_MOBILE_DATA_SETTINGS_CODE);
                commonDialog.dismiss();
            }
        });
        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isIPAuthRequired = false;
                mMobileNetworksInfo.setUIStep(UIStep.UI_MOBILE_NETWORKS_ERROR);
                runScenarioFlow();
                commonDialog.cancel();
            }
        });
    }
}

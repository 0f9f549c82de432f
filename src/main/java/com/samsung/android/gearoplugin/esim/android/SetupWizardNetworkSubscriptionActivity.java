/*
 * Hosts a WebView that shows an operator's network subscription page for a paired device's eSIM,
 * taking its URL, headers, body and flags from the serialized MobileNetworksInfo passed in the
 * launching intent. Page script reaches the activity through a JavaScript bridge, and token or
 * OpenID results arrive in sendUrlData and sendOpenIDData. In the "ON_DEVICE" scenario these
 * forward a subscription request through ICHostManager; otherwise the token is returned as the
 * activity result. Host manager replies come back on MobileNetworkSetupHandler, which hides the
 * spinner and then reloads the page, handles a profile download or finishes, depending on the
 * message code. A disconnect broadcast, the back key and the up button also end the flow, and most
 * exits set isFinished so onUserLeaveHint stops sending the background notice.
 */
package com.samsung.android.gearoplugin.esim.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.ICHostManager;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.commonui.CommonCircleProgress;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.hostmanager.aidl.WebviewDataHeaders;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class SetupWizardNetworkSubscriptionActivity extends Activity implements LoadUrlListener {
    /**
     * Set by the first back press in manage-subscription mode and cleared by a task posted 2000 ms
     * later; a second press inside that window cancels the activity.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Message codes understood by ProgressBarHandler; any other value is ignored.
     */
    public static final int PROGRESSBAR_SHOW = 0;
    public static final int PROGRESSBAR_GONE = 1;
    private static final String TAG = SetupWizardNetworkSubscriptionActivity.class.getSimpleName();
    /**
     * mScenarioType must be present, because both token callbacks call equals on it.
     */
    private String mDeviceId, mFrom, mScenarioType;
    /**
     * Replaced by the info object's map in initMobileNetworksInfo, so this empty map is only the
     * value held before onCreate runs.
     */
    private HashMap<String, String> mHeaders = new HashMap<>();
    private String mMethodType, mUrl, mBody;
    /**
     * Decides which bridge object is built for the page and whether a disconnect with a known
     * profile id returns success instead of cancelling.
     */
    private boolean mIsOrangeOperator;
    private boolean mOpenIDRequired;
    /**
     * Chooses the bridge object exposed to the page and switches the back key from a confirm
     * dialog to a double-press exit.
     */
    private boolean isManageSubscription;

    private CustomWebView mWebView;
    private HostManagerInterface mHostManagerInterface;
    /**
     * True once the activity has chosen to close itself; onUserLeaveHint checks it so a deliberate
     * exit is not reported as the flow going to the background.
     */
    private boolean isFinished = false;
    private MobileNetworksInfo mMobileNetworksInfo;

    /**
     * The Handler has no looper argument, so it binds to the thread that constructs the activity.
     * A caller on another thread can then request a visibility change that runs there.
     */
    private final ProgressBarHandler mProgressBarHandler = new ProgressBarHandler(this);
    private CommonCircleProgress mCircleProgress;

    private ActionBar mActionBar = null;
    private CommonDialog commonDialog = null;

    private final MobileNetworkSetupHandler mMobileNetworkSetupHandler = new MobileNetworkSetupHandler(this);

    /**
     * Holds the activity weakly so a queued message does not keep a finished activity in memory.
     */
    private static class ProgressBarHandler extends Handler {
        private final WeakReference<SetupWizardNetworkSubscriptionActivity> mActivity;

        public ProgressBarHandler(SetupWizardNetworkSubscriptionActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SetupWizardNetworkSubscriptionActivity activity = mActivity.get();
            // The activity has already been reclaimed, so there is no view to change.
            if (activity == null) {
                EsimLog.e(TAG, "mProgressBarHandler() - activity is null.");
                return;
            }

            EsimLog.d(TAG, "mProgressBarHandler() - " + msg.what);
            switch (msg.what) {
                case PROGRESSBAR_SHOW:
                    activity.mCircleProgress.setVisibility(View.VISIBLE);
                    break;

                case PROGRESSBAR_GONE:
                    activity.mCircleProgress.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Hides the action bar when a single-finger fling moves up by more than 20 px and shows it on
     * a downward fling of the same size. This gives the page more room while reading.
     */
    class CustomeGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The first event can be absent when the gesture began outside what the detector saw.
            if (e1 == null || e2 == null) {
                return false;
            }
            // Multi-touch flings such as pinches leave the bar as it is.
            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                return false;
            } else {
                boolean canScroll = true;
                // When the page cannot scroll in either direction, the bar is always shown,
                // because hiding it would leave no way to bring it back.
                if (!mWebView.canScrollVertically(0)
                        && !mWebView.canScrollVertically(-1)) {
                    canScroll = false;
                }
                EsimLog.d(TAG, "canScroll " + canScroll);

                if (canScroll) {
                    try {
                        // Example: a fling from y=500 to y=450 gives 500-450=50, which is more
                        // than 20, so the finger moved up and the bar hides. From y=450 to y=500
                        // the second test gives 50 and the bar shows. A move of 10 px changes
                        // nothing.
                        if (e1.getY() - e2.getY() > 20) {// up
                            EsimLog.d(TAG, "scroll up");
                            mActionBar.hide();
                            mWebView.invalidate();
                        } else if (e2.getY() - e1.getY() > 20) {
                            EsimLog.d(TAG, "scroll down");
                            mActionBar.show();
                            mWebView.invalidate();
                        }
                    } catch (Exception e) {
                        EsimLog.d(TAG, e.toString());
                        mWebView.invalidate();
                    }
                } else {
                    mActionBar.show();
                    mWebView.invalidate();
                }
            }
            // Returning false leaves the fling unconsumed so the WebView still scrolls normally.
            return false;
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDeviceId = getIntent().getStringExtra("deviceid");
        mFrom = getIntent().getStringExtra("from");
        mScenarioType = getIntent().getStringExtra("scenario_type");
        isManageSubscription = getIntent().getBooleanExtra("isManageSubscription", false);
        // The info object is required: initMobileNetworksInfo and initWebview read it right away.
        mMobileNetworksInfo = (MobileNetworksInfo) getIntent().getSerializableExtra("object");
        isFinished = false;

        initMobileNetworksInfo();

        mHostManagerInterface = HostManagerInterface.getInstance();
        // The setup handler is registered before the page loads, so every host manager reply
        // produced by this flow reaches this activity.
        mHostManagerInterface.setESimActivationSetupListener(mMobileNetworkSetupHandler);

        setContentView(R.layout.mobile_network_subscription);
        initActionBar();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.app.watchmanager.widget.SAPDISCONNECT");
        // Only senders holding the given permission can deliver the disconnect action to this
        // receiver.
        registerReceiver(mReceiver, filter, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);

        mWebView = findViewById(R.id.web_view);
        // CustomWebView passes its touch events to this detector so flings can toggle the action
        // bar.
        mWebView.setGestureDetector(new GestureDetector(new CustomeGestureDetector()));

        mCircleProgress = findViewById(R.id.loading_progressbar);
        // The spinner stays hidden until sendUrlData starts a request; MobileNetworkSetupHandler
        // hides it again on any reply.
        mCircleProgress.setVisibility(View.GONE);

        initWebview();
    }

    void initActionBar() {
        mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View mActionBarLayout = inflater.inflate(R.layout.plugin_custom_actionbar, null);
        ActionBar.LayoutParams actionLayout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        mActionBar.setCustomView(mActionBarLayout, actionLayout);
        // API levels up to 19 get an icon, and 21 and above get zero insets and elevation so the
        // custom bar spans the full width flat; level 20 takes neither branch.
        if (Build.VERSION.SDK_INT <= 19) {
            if (mActionBar != null) {
                Drawable drawable = getResources().getDrawable(R.drawable.root_activity_icon);
                mActionBar.setIcon(drawable);
            }
        } else if (Build.VERSION.SDK_INT >= 21) {
            ViewParent p = mActionBarLayout.getParent();
            if (p != null) {
                if (p instanceof Toolbar) {
                    ((Toolbar) p).setContentInsetsAbsolute(0, 0);
                }
            }
            if (mActionBar != null) {
                mActionBar.setElevation(0);
            }
        }

        ImageView mUpButton = mActionBarLayout.findViewById(R.id.action_up_button);
        LinearLayout mUpButtonLayout = mActionBarLayout.findViewById(R.id.layout_drawer);
        TextView mTitle = mActionBarLayout.findViewById(R.id.tvActionTitle);
        mTitle.setVisibility(View.GONE);
        mUpButton.setVisibility(View.VISIBLE);

        mUpButton.setBackground(null);
        mUpButton.setImageResource(R.drawable.plugin_winset_ic_ab_back);

        mUpButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up button ends the flow the same way the confirm button of the back-key
                // dialog does.
                Intent i = new Intent();
                i.putExtra("cancelled_by_user", "");
                setResult(RESULT_CANCELED, i);
                isFinished = true;
                finish();
            }
        });
    }

    /**
     * Copies the request fields from the info object into the activity's own fields, and
     * initWebview uses mUrl from them.
     */
    private void initMobileNetworksInfo() {
        mMethodType = mMobileNetworksInfo.getMethodType();
        mUrl = mMobileNetworksInfo.getUrl();
        mHeaders = mMobileNetworksInfo.getHeaders();
        mBody = mMobileNetworksInfo.getBody();
        mOpenIDRequired = mMobileNetworksInfo.getOpenIDRequired();
        mIsOrangeOperator = mMobileNetworksInfo.getIsOrangeOperator();
        EsimLog.d(TAG, "initMobileNetworksInfo() - mMethodType : " + mMethodType + ", mUrl : " + mUrl + ", mBody : " + mBody
                + " mOpenIDRequired : " + mOpenIDRequired + ", mIsOperatorOrange : " + mIsOrangeOperator);
    }

    private void initWebview() {
        EsimLog.d(TAG, "initWebview() - mUrl : " + mUrl + " mFrom: " + mFrom);
        mMobileNetworksInfo.setUrl(mUrl);
        WebSettings setting = mWebView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setting.setDomStorageEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setDatabaseEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setting.setSupportZoom(false);
        setting.setAllowFileAccess(true);
        setting.setAllowContentAccess(true);
        setting.setDefaultTextEncodingName("UTF-8");
        // The web client gets this activity, the WebView and the same info object whose URL and
        // profile id the handlers below update.
        mWebView.setWebViewClient(new SubscriptionWebClient(this, mWebView, mMobileNetworksInfo));
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies are removed and flushed before the first load, then accepted again, third-party
        // ones included, for the WebView.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(mWebView, true);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                EsimLog.d(TAG, "onJsAlert()");
                return super.onJsAlert(view, url, message, result);
            }
        });
        mWebView.loadUrl(mUrl);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote inspection of page contents is turned on only in debuggable builds.
            mWebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        // Both bridge objects are exposed under the same JavaScript name, so page script calls
        // "AndroidSubscriptionManager" in either mode.
        if (isManageSubscription) {
            mWebView.addJavascriptInterface(new AndroidManageSubscriptionCallback(this, mDeviceId), "AndroidSubscriptionManager");
        } else {
            mWebView.addJavascriptInterface(new AndroidSubscriptionManager(this, mDeviceId, mIsOrangeOperator), "AndroidSubscriptionManager");
        }
    }

    @Override
    public void sendOpenIDData(String code, String state, String redirectURL) {
        EsimLog.d(TAG, "sendOpenIDData() - mScenarioType : " + mScenarioType + ", state : " + state + ", redirectURL : " + redirectURL.split("[?#]")[0]);
        if (mScenarioType.equals("ON_DEVICE")) {
            ICHostManager mICHostManager = ICHostManager.getInstance();
            mICHostManager.requestSubscription(mDeviceId, null, code, null, state, redirectURL);

            Intent i = new Intent();
            i.putExtra("code", code);
            i.putExtra("state", state);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    @Override
    public void sendUrlData(String tokenType, String openIDToken) {
        EsimLog.d(TAG, "sendUrlData() - mScenarioType : " + mScenarioType + ", tokenType : " + tokenType);
        if (mScenarioType.equals("ON_DEVICE")) {
            mProgressBarHandler.sendEmptyMessage(PROGRESSBAR_SHOW);

            ICHostManager mICHostManager = ICHostManager.getInstance();
            if ("access_token".equals(tokenType)) {
                // An access token goes in the fourth argument and an authorization code in the
                // third, while the other code and token slots stay null.
                mICHostManager.requestSubscription(mDeviceId, null, null, openIDToken, null, null);
            } else if ("authorization_code".equals(tokenType)) {
                mICHostManager.requestSubscription(mDeviceId, null, openIDToken, null, null, null);
            } else {
                Intent i = new Intent();
                setResult(RESULT_CANCELED, i);
                isFinished = true;
                finish();
            }
        } else {
            Intent i = new Intent();
            if ("access_token".equals(tokenType)) {
                i.putExtra("access_token", openIDToken);
            } else if ("authorization_code".equals(tokenType)) {
                i.putExtra("authorization_code", openIDToken);
            }
            setResult(RESULT_OK, i);
            isFinished = true;
            finish();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if ("oobe".equals(mFrom) && !isFinished) {
            if (!eSIMUtil.isVerizonOperatorCarrier(mMobileNetworksInfo.getOperatorName())) {
                EsimLog.i(TAG, "onUserLeaveHint()");
                eSIMUtil.sendESIMBackground(mDeviceId);
            }
        }
    }

    private void showBackButtonPopup() {
        EsimLog.d(TAG, "showBackButtonPopup()");

        // The dialog's confirm button cancels the flow with "cancelled_by_user", and its cancel
        // button only closes the dialog.
        commonDialog = new CommonDialog(this, 0, 0, 3);
        commonDialog.createDialog();
        commonDialog.setMessage(getString(R.string.webview_backkey_popup_msg1));
        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
                Intent i = new Intent();
                i.putExtra("cancelled_by_user", "");
                setResult(RESULT_CANCELED, i);
                isFinished = true;
                finish();
            }
        });
        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Manage mode needs two back presses within 2000 ms to exit, while other modes ask for
        // confirmation through a dialog.
        if (isManageSubscription) {
            if (doubleBackToExitPressedOnce) {
                Intent i = new Intent();
                i.putExtra("cancelled_by_user", "");
                setResult(RESULT_CANCELED, i);
                isFinished = true;
                finish();
            } else {
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, R.string.webview_backkey_popup_msg2, Toast.LENGTH_SHORT).show();
                // The Handler is created on the main thread, so the reset runs there and does not
                // race with onBackPressed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        } else {
            showBackButtonPopup();
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            EsimLog.d(TAG, "oReceive() - action : " + action);

            if ("com.samsung.android.app.watchmanager.widget.SAPDISCONNECT".equals(action)) {

                Intent i = new Intent();
                // If the operator flag is set and a profile id was already stored by a successful
                // download, the result becomes RESULT_OK with the next step UI_SET_UP_SERVICES.
                // The activity stays open in this case.
                if (mIsOrangeOperator) {
                    String profileID = mMobileNetworksInfo.getProfileId();
                    EsimLog.d(TAG, "oReceive() - profileID : " + profileID);

                    if (!TextUtils.isEmpty(profileID)) {
                        Bundle b = new Bundle();
                        b.putSerializable("next_UI_step", UIStep.UI_SET_UP_SERVICES);
                        i.putExtras(b);

                        SetupWizardNetworkSubscriptionActivity.this.setResult(RESULT_OK, i);
                        return;
                    }
                }

                // In all other cases the flow is cancelled and the extra "esim_bt_disconnect"
                // tells the caller why.
                i.putExtra("esim_bt_disconnect", "");
                SetupWizardNetworkSubscriptionActivity.this.setResult(RESULT_CANCELED, i);
                isFinished = true;
                finish();
            }
        }
    };

    /**
     * Rebuilds the request from a host manager reply and stores it in the info object so the next
     * loadUrl uses the new URL. Headers are copied from the parcelable list into a map, where a
     * repeated key keeps its last value. A result code of 1001 marks OpenID as required and any
     * other value clears it.
     */
    private void setWebviewData(Bundle bundle) {
        int resultCode = bundle.getInt("result_code");
        EsimLog.d(TAG, "setWebviewData() - resultCode : " + resultCode);

        String methodType = bundle.getString("methodType");
        String url = bundle.getString("url");
        ArrayList<WebviewDataHeaders> headersList = bundle.getParcelableArrayList("headers");
        HashMap<String, String> headers = new HashMap<>();

        if (headersList != null) {
            for (WebviewDataHeaders data : headersList) {
                headers.put(data.getKey(), data.getValue());
            }
        }
        String body = bundle.getString("body");
        boolean openIDRequired = false;
        if (resultCode == 1001)
            openIDRequired = true;

        mMobileNetworksInfo.setWebviewData(methodType, url, headers, body, openIDRequired);
    }

    /**
     * Receives host manager replies for this flow. Every message, including an unknown code, hides
     * the spinner first.
     */
    private static class MobileNetworkSetupHandler extends Handler {
        private final WeakReference<SetupWizardNetworkSubscriptionActivity> mActivity;

        public MobileNetworkSetupHandler(SetupWizardNetworkSubscriptionActivity activity) {
            mActivity = new WeakReference<SetupWizardNetworkSubscriptionActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SetupWizardNetworkSubscriptionActivity activity = mActivity.get();
            if (activity == null) {
                EsimLog.e(TAG, "MobileNetworkSetupHandler() - activity is null.");
                return;
            }
            activity.mCircleProgress.setVisibility(View.GONE);

            Bundle b = msg.getData();
            EsimLog.d(TAG, "MobileNetworkSetupHandler() - " + msg.what);
            switch (msg.what) {
                // Finishes without calling setResult, so the caller gets whatever result was set
                // earlier, or RESULT_CANCELED if none was set.
                case 6102:
                    activity.isFinished = true;
                    activity.finish();
                    break;

                // Updates the info object from the reply and reloads the page at its new URL.
                case 6103:
                    activity.setWebviewData(b);
                    activity.mWebView.loadUrl(activity.mMobileNetworksInfo.getUrl());
                    break;

                case 6111:
                    activity.handleProfileDownloadResponse(activity.mDeviceId, msg.getData());
                    break;

                case 6118:
                    // Allows the downloaded profile only when the carrier check in eSIMUtil
                    // matches, and passes whether this is the "oobe" flow.
                    if (eSIMUtil.isOrangeOperatorCarrier(activity.getApplicationContext(), activity.mDeviceId))
                        eSIMUtil.sendProfileAllowResponse(activity.mDeviceId, true, null, "oobe".equals(activity.mFrom));
                    break;

                case 6136:
                    activity.isFinished = true;
                    activity.finish();
                    break;

                // Marks the info object's URL as "error" before cancelling with the "error" extra.
                case 6104:
                    String resultCode = b.getString("result_code");
                    EsimLog.e(TAG, "MobileNetworkSetupHandler()::MESSAGE_SUBSCRIPTION_FAILED - resultCode : " + resultCode);

                    Intent i = new Intent();
                    i.putExtra("error", "");
                    activity.setResult(RESULT_CANCELED, i);
                    activity.mMobileNetworksInfo.setUrl("error");
                    activity.isFinished = true;
                    activity.finish();
                    break;
            }
        }
    }

    /**
     * Acts only when the result equals "success" ignoring case, and returns early if no profile id
     * came with it. The stored id is then read by the disconnect receiver and getProfileID. An
     * enable request is sent only when the operator is not flagged against enabling and split
     * download is supported; otherwise the device enables the profile itself or leaves it.
     */
    private void handleProfileDownloadResponse(String deviceID, Bundle b) {
        String result = b.getString("result");
        EsimLog.i(TAG, "handleProfileDownloadResponse() - result : " + result);

        if ("success".equalsIgnoreCase(result)) {
            String profileId = b.getString("profileId");
            if (profileId == null) {
                EsimLog.d(TAG, "handleProfileDownloadResponse() - profileId is NULL!");
                return;
            }
            mMobileNetworksInfo.setProfileId(profileId);

            if (!eSIMUtil.isOperatorForNoEnabled(deviceID)) {
                if (eSIMUtil.isSupportSplitDownload(deviceID)) {
                    EsimLog.d(TAG, "handleProfileDownloadResponse() - split enable profile after successful download");
                    eSIMUtil.sendEnableProfileRequest(deviceID, profileId, "oobe".equals(mFrom));
                } else {
                    EsimLog.d(TAG, "handleProfileDownloadResponse() - auto enable from gear");
                }
            } else {
                EsimLog.d(TAG, "handleProfileDownloadResponse() - operator request not enable profile");
            }
        }
    }

    /**
     * Returns the id stored by handleProfileDownloadResponse, or whatever the info object held
     * before any download succeeded.
     */
    public String getProfileID() {
        return mMobileNetworksInfo.getProfileId();
    }
}

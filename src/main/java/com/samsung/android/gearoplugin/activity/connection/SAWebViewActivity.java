/*
 * Runs a full-screen web sign-in page for an account server and reports the outcome as the
 * activity result. onCreate reads the request mode from the intent, checks whether the connected
 * wearable supports the account feature, and starts a permission check. The UI is built only in
 * permissionGranted: initWebViewInfo builds the sign-in URL, then the WebView is set up and
 * loaded. A WebChromeClient posts messages to a Handler that shows or hides a loading dialog or
 * passes a received JSON payload to SCSConnectionManager. A WebViewClient watches URLs and
 * finishes with RESULT_OK on close or -3 on a load error.
 */
package com.samsung.android.gearoplugin.activity.connection;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.pm.webstore.MobileWebStoreUtils;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.PermissionHelper;
import com.samsung.android.gearoplugin.util.PermissionInterface;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Locale;

import org.json.JSONObject;

public class SAWebViewActivity extends Activity implements PermissionInterface {
    private static final String TAG = SAWebViewActivity.class.getSimpleName();
    private WebView wv;
    private String mUid;
    /**
     * Random value from 0 to 99,999,999, sent as the URL's state parameter and later given to
     * SCSConnectionManager with the received payload.
     */
    private int mState;
    private String mDeviceIMEI;
    private String mDeviceId = null;
    /**
     * Stays null unless the intent carries "requestMode"; null takes the non-linking tokenType
     * branch.
     */
    private SARequestAppInfo.REQUEST_MODE mRequestMode;
    /**
     * Built once in initWebViewInfo; loaded at start and again when a close=true URL has no
     * closedAction.
     */
    private String mServerUrl;
    private CommonDialog mPageLoadingDialog;
    public static final String REQUEST_MODE_2 = "requestMode";

    public static final String SCS_TOKEN_APP_ALIAS = "wmanager";
    /**
     * The three gate URLs differ only in host; each ends with "?" so initWebViewInfo can append
     * the query parameters directly.
     */
    public static final String SCS_TOKEN_REQUEST_HTTPGET_URL = "https://account.samsung.com/accounts/"
            + SCS_TOKEN_APP_ALIAS
            + "/signInGate?";
    public static final String SCS_TOKEN_REQUEST_HTTPGET_URL_CHN = "https://account.samsung.cn/accounts/"
            + SCS_TOKEN_APP_ALIAS
            + "/signInGate?";
    public static final String SCS_TOKEN_REQUEST_HTTPGET_URL_US = "https://us.account.samsung.com/accounts/"
            + SCS_TOKEN_APP_ALIAS
            + "/signInGate?";

    /**
     * Set once in onCreate; only used to choose the tokenType string.
     */
    private boolean mIsGearHasSAClient = false;
    private SAWebChromeClient mSAWebChromeClient;
    private PermissionHelper permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HostManagerInterface.getInstance().logging(TAG, "RL::SCS::onCreate()");
        Intent intent = getIntent();

        // The extra is cast to REQUEST_MODE, so the caller must store a value of that enum under
        // this key.
        if (intent != null && intent.hasExtra(REQUEST_MODE_2)) {
            mRequestMode = (SARequestAppInfo.REQUEST_MODE) intent.getSerializableExtra(REQUEST_MODE_2);
        }

        mDeviceId = HostManagerUtils.getCurrentDeviceID(this);
        mIsGearHasSAClient = Utilities.isSupportFeatureWearable(mDeviceId, "support.samsung.account");

        HostManagerInterface.getInstance().logging(TAG, "RL::SCS::onCreate() requestMode : " + mRequestMode);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        permissionHelper = new PermissionHelper(this, this);
        // The helper ends in permissionGranted or permissionDenied (directly or through
        // onRequestPermissionsResult), so no view exists until then.
        permissionHelper.checkForPermission();
    }

    private void initWebViewInfo() {
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // Stored because it is sent both in the URL as devicePhysicalAddressText and to
        // SCSConnectionManager.
        mDeviceIMEI = mgr.getDeviceId();
        String locale = Locale.getDefault().toString();
        try {
            // For example "en_US" stays "en_US"; if encoding throws, the unencoded locale is used.
            locale = URLEncoder.encode(locale, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mUid = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        mState = new SecureRandom().nextInt(100000000);
        String url = SCS_TOKEN_REQUEST_HTTPGET_URL;

        // Each branch writes the auth and api hosts into both the "scs_pref_HM" and "scs_pref_WMS"
        // preferences for the current device. MCC 460 selects the .cn URL and cn- hosts. 310 and
        // 450 select the us. URL. The default branch writes the same hosts as 310/450 and keeps
        // the global URL.
        String mcc = HostManagerUtils.getMCC(this);
        if ("460".equals(mcc)) {
            url = SCS_TOKEN_REQUEST_HTTPGET_URL_CHN;
            HostManagerInterface.getInstance().setPreferenceWithFilename(mDeviceId, "scs_pref_HM", "auth_server_url", "cn-auth.samsungosp.com");
            HostManagerInterface.getInstance().setPreferenceWithFilename(mDeviceId, "scs_pref_HM", "api_server_url", "cn-api.samsungosp.com");
            HostManagerInterface.getInstance().setPreferenceWithFilename(mDeviceId, "scs_pref_WMS", "auth_server_url", "cn-auth.samsungosp.com");
            HostManagerInterface.getInstance().setPreferenceWithFilename(mDeviceId, "scs_pref_WMS", "api_server_url", "cn-api.samsungosp.com");
            HostManagerInterface.getInstance().logging(TAG, "RL::SCS::this model using Chinese server..." + url);
        } else if ("310".equals(mcc) || "450".equals(mcc)) {
            url = SCS_TOKEN_REQUEST_HTTPGET_URL_US;
            HostManagerInterface.getInstance().setPreferenceWithFilename(mDeviceId, "scs_pref_HM", "auth_server_url", "auth.samsungosp.com");
            HostManagerInterface.getInstance().setPreferenceWithFilename(mDeviceId, "scs_pref_HM", "api_server_url", "api.samsungosp.com");
            HostManagerInterface.getInstance().setPreferenceWithFilename(mDeviceId, "scs_pref_WMS", "auth_server_url", "auth.samsungosp.com");
            HostManagerInterface.getInstance().setPreferenceWithFilename(mDeviceId, "scs_pref_WMS", "api_server_url", "api.samsungosp.com");
        } else {
            HostManagerInterface.getInstance().setPreferenceWithFilename(mDeviceId, "scs_pref_HM", "auth_server_url", "auth.samsungosp.com");
            HostManagerInterface.getInstance().setPreferenceWithFilename(mDeviceId, "scs_pref_HM", "api_server_url", "api.samsungosp.com");
            HostManagerInterface.getInstance().setPreferenceWithFilename(mDeviceId, "scs_pref_WMS", "auth_server_url", "auth.samsungosp.com");
            HostManagerInterface.getInstance().setPreferenceWithFilename(mDeviceId, "scs_pref_WMS", "api_server_url", "api.samsungosp.com");
        }

        mServerUrl = url
                + "&clientId=39kc4o8c10&replaceableClientId=39kc4o8c10|w3zf8m10dj|7crknw720g";
        // Each tokenType has three pipe-separated entries, matching the count of ids in
        // replaceableClientId. Linking asks for CODE everywhere. Otherwise the second entry is
        // TOKEN only when the wearable lacks the account client.
        if (mRequestMode == SARequestAppInfo.REQUEST_MODE.GET_AUTH_FOR_ACCOUNT_LINKING) {
            mServerUrl += "&tokenType=CODE|CODE|CODE";
        } else {
            if (mIsGearHasSAClient) {
                mServerUrl += "&tokenType=TOKEN|CODE|CODE";
            } else {
                mServerUrl += "&tokenType=TOKEN|TOKEN|CODE";
            }
        }
        // With mState 4821 this appends "&state=4821&deviceType=APP&deviceModelID=" followed by
        // the model, the ids, the SDK level and the encoded locale.
        mServerUrl += "&state=" + mState
                + "&deviceType=APP&deviceModelID="
                + android.os.Build.MODEL + "&deviceUniqueID=" + mUid
                + "&devicePhysicalAddressText=IMEI:" + mDeviceIMEI
                + "&deviceOSVersion=" + Build.VERSION.SDK_INT
                + "&competitorDeviceYNFlag=Y&rgtRtnHttpMethod=GET&locale="
                + locale;

        HostManagerInterface.getInstance().logging(TAG, "RL::locale = " + locale
                + " state : " + mState + "deviceModelID : " + android.os.Build.MODEL + " deviceOSVersion : " + Build.VERSION.SDK_INT);
    }

    private void setPageLoadingDialog() {
        // progress dialog without buttons
        mPageLoadingDialog = new CommonDialog(this, 0, 4, 0);
        mPageLoadingDialog.createDialog();
        mPageLoadingDialog.setMessage(getResources().getString(R.string.ss_loading_ing_abb));
        // Outside touches cannot cancel it, so it stays up until message 100 or onDestroy
        // dismisses it.
        mPageLoadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void permissionGranted() {
        Log.d(TAG, "permissionGranted() all permission is granted");
        // Must run before loadUrl below, because it fills mServerUrl, mState and mDeviceIMEI.
        initWebViewInfo();
        setContentView(R.layout.webview_dialog);
        wv = (WebView) findViewById(R.id.webv);

        WebSettings wSet = wv.getSettings();
        wSet.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Registers this activity under the JavaScript name "android", only on API 17 and
            // above.
            wv.addJavascriptInterface(this, "android");
        }
        // Software layer rendering plus LOAD_NO_CACHE means every load fetches the sign-in page
        // from the network.
        wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wSet.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Created without a looper on the main thread, so messages are handled on the UI thread
        // where the dialog can be touched.
        mSAWebChromeClient = new SAWebChromeClient(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 50 : // show progress
                        // Skips showing the dialog once the activity is finishing, since the
                        // window is going away.
                        if (!isFinishing()) {
                            mPageLoadingDialog.show();
                        }
                        break;
                    case 100 : // dismiss progress
                        if (!isFinishing() && mPageLoadingDialog.isShowing()) {
                            mPageLoadingDialog.dismiss();
                        }
                        break;
                    case 101 : // token or auth code received
                        // A new manager is made for each payload, with the same state and IMEI
                        // that were sent in the URL.
                        SCSConnectionManager scsConnectionManager = new SCSConnectionManager(SAWebViewActivity.this, mRequestMode, mDeviceIMEI, mState);
                        scsConnectionManager.startTokenOrAuthCodeProcess((JSONObject) msg.obj);
                        break;
                    default :
                        break;
                }

            }
        });
        wv.setWebChromeClient(mSAWebChromeClient);

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                HostManagerInterface.getInstance().logging(TAG, "RL::SCS::webview::onPageFinished...");
                // A finished page whose URL has closedAction=signInSuccess ends the flow. The page
                // HTML is first written to the console via a javascript: URL, the signing flag is
                // set true and RESULT_OK is returned. Any other finished page sets the flag false.
                if (!TextUtils.isEmpty(url) && url.contains("closedAction=signInSuccess")) {
                    view.loadUrl("javascript:console.log(document.getElementsByTagName('html')[0].innerHTML);");
                    HostManagerInterface.getInstance().logging(TAG, "RL::SCS::chrome::onConsoleMsg : finish webview activity!!");
                    MobileWebStoreUtils.setProgressSignning(true);
                    setResult(RESULT_OK);
                    finish();
                    // Zero animations make the activity close without a transition.
                    overridePendingTransition(0, 0);
                } else {
                    MobileWebStoreUtils.setProgressSignning(false);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                HostManagerInterface.getInstance().logging(TAG, "RL::SCS::webview::shouldOver : " + url);
                // Only URLs with close=true are acted on. With closedAction, the activity finishes
                // with RESULT_OK, and the flag is true only if signInSuccess is present. Without
                // closedAction, the start URL is loaded again. Returning false lets the WebView
                // load every URL itself.
                if (url.contains("close=true")) {
                    if (url.contains("closedAction")) {
                        MobileWebStoreUtils.setProgressSignning(false);

                        if (url.contains("signInSuccess")) {
                            MobileWebStoreUtils.setProgressSignning(true);
                        }

                        setResult(RESULT_OK);
                        finish();
                    } else {
                        view.loadUrl(mServerUrl);
                    }
                }

                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errCode,
                                        String description, String failingUrl) {
                HostManagerInterface.getInstance().logging(TAG, "RL::SCS::onReceivedError : errCode " + errCode + ", desc : " + description);
                // -3 is the result code callers see for a page load error; the activity closes at
                // once.
                setResult(-3);
                finish();
            }

        });
        // resumeTimers applies to all WebViews in the process, so JavaScript timers run even if
        // another screen paused them.
        wv.resumeTimers();
        // The loading dialog is created only after this call, so the handler depends on message 50
        // arriving after permissionGranted returns.
        wv.loadUrl(mServerUrl);
        setPageLoadingDialog();
    }


    @Override
    public void permissionDenied() {
        Log.d(TAG, "permissionDenied() finish the activity");
        finish();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() called");
        // The dialog is dismissed before the activity window is destroyed, whether it was left
        // showing or the flow ended mid-load.
        if (mPageLoadingDialog != null && mPageLoadingDialog.isShowing()) {
            mPageLoadingDialog.dismiss();
        }
        super.onDestroy();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult requestCode: " + requestCode);
        // The helper turns the system result into a call to permissionGranted or permissionDenied.
        permissionHelper.onPermissionResult(requestCode, permissions, grantResults);
    }
}

/*
 * Runs a carrier subscription page inside a WebView and steers its loading. Links with non-web
 * schemes go to other apps, while OpenID redirects have their authorization code and state passed
 * to the hosting setup activity. When the network info asks for POST, the first request for the
 * configured URL is sent through RestHelper with the configured headers and body. The response is
 * then loaded into the WebView on the main thread, using the final URL as its base. Clearing the
 * method type after a successful replay stops later loads from being replayed, and a connection
 * failure cancels and finishes the activity.
 */
package com.samsung.android.gearoplugin.esim.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.samsung.android.gearoplugin.esim.android.webview.RestHelper;
import com.samsung.android.gearoplugin.esim.android.webview.model.PostData;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.HashMap;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Request settings are read from MobileNetworksInfo once, at construction; mMethodType is the only
 * one changed afterwards.
 */
public class SubscriptionWebClient extends WebViewClient {
    public static final String TAG = SubscriptionWebClient.class.getSimpleName();
    private WebView mWebView;
    private Context mContext;
    private String mMethodType;
    private String mUrl;
    private String mBody;
    private HashMap<String, String> mHeaders = new HashMap<>();
    private MobileNetworksInfo mMobileNetworksInfo;
    private LoadUrlListener listener;
    private Activity mParent;
    private Handler mHandler;

    public SubscriptionWebClient(Context context, WebView view, MobileNetworksInfo mobileNetworksInfo) {
        mWebView = view;
        // The context must be a SetupWizardNetworkSubscriptionActivity and an Activity (see
        // mParent); any other context throws ClassCastException here.
        listener = (SetupWizardNetworkSubscriptionActivity) context;
        mMobileNetworksInfo = mobileNetworksInfo;
        mMethodType = mMobileNetworksInfo.getMethodType();
        mUrl = mMobileNetworksInfo.getUrl();
        mHeaders = mMobileNetworksInfo.getHeaders();
        mBody = mMobileNetworksInfo.getBody();
        // shouldInterceptRequest runs off the UI thread, so WebView calls from there are posted
        // through this main-looper handler.
        mHandler = new Handler(context.getMainLooper());
        mContext = context;
        mParent = (Activity) context;
        EsimLog.d(TAG, "SubscriptionWebClient() -  mMobileNetworksInfo.getExtendedAuthSupport() : "
                + mMobileNetworksInfo.getExtendedAuthSupport() + ", mMobileNetworksInfo.getOpenIDRequired() : "
                + mMobileNetworksInfo.getOpenIDRequired());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        EsimLog.d(TAG, "shouldOverrideUrlLoading() - url : " + url.split("[?#]")[0]);
        boolean result = false;
        // Non-http(s) links are handed to another app as a browsable VIEW intent, and true is
        // returned so the WebView never loads them, even when no app handles the link.
        if (!URLUtil.isNetworkUrl(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing component and selector keeps the intent implicit, so only activities in the
            // browsable category can receive it.
            intent.setComponent(null);
            intent.setSelector(null);
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                EsimLog.d(TAG, "shouldOverrideUrlLoading() - no activity for link");
            }
            result = true;
        } else {
            // Applies only to profiles needing OpenID; contains("code") also matches words like
            // "barcode", so the code= index is checked again below.
            if (mMobileNetworksInfo.getExtendedAuthSupport() && mMobileNetworksInfo.getOpenIDRequired() && url.contains("code")) {
                int codeIdx = url.indexOf("code=");
                int stateIdx = -1;
                if (url.contains("state")) {
                    stateIdx = url.indexOf("state=");
                }
                EsimLog.d(TAG, "shouldInterceptRequest() - codeIndex : " + codeIdx + ", stateIndex : " + stateIdx);
                if (codeIdx > -1) {
                    // Takes the value after code= up to the next &, e.g. ...?code=abc&state=xyz
                    // gives abc; with no & the rest of the URL is taken.
                    String code = url.substring(codeIdx + "code=".length()).split("&")[0];
                    EsimLog.d(TAG, "code : " + (code.isEmpty() ? "" : "****"));
                    String state = "";
                    if (stateIdx > -1) {
                        state = url.substring(stateIdx + "state=".length()).split("&")[0];
                    }
                    EsimLog.d(TAG, "state : " + state);
                    // State is empty when absent; the page still loads through the default
                    // handling below.
                    listener.sendOpenIDData(code, state, url);
                }
            }
            // The default WebViewClient returns false, so the WebView loads network URLs itself.
            result = super.shouldOverrideUrlLoading(view, url);
        }
        return result;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        EsimLog.d(TAG, "onPageStarted() - url : " + url.split("[?#]")[0]);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        EsimLog.d(TAG, "onPageFinished() - url : " + url.split("[?#]")[0]);
        super.onPageFinished(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
        final String url = request.getUrl().toString();
        String method = request.getMethod();
        EsimLog.d(TAG, "shouldInterceptRequest - method : " + method + ", url : " + url.split("[?#]")[0]);

        // Only an exact string match with the configured URL and a POST method type triggers the
        // replay; the request's own method is not checked.
        if ("POST".equals(mMethodType) && mUrl.equals(url)) {
            try {
                // A blocking call is allowed here because this callback runs on a WebView worker
                // thread.
                Response<ResponseBody> response = RestHelper.syncPostRequest(url, mHeaders, mBody);
                String data = response.body().string();
                final HttpUrl finalUrl = response.raw().request().url();
                EsimLog.d(TAG, "shouldInterceptRequest: finalUrl " + finalUrl);
                EsimLog.d(TAG, "shouldInterceptRequest: data " + data);
                // Keeps only the media type, e.g. "text/html; charset=UTF-8" becomes "text/html";
                // defaults to text/html when the header is missing.
                String mimeType = response.raw().header("Content-Type", "text/html").split(";")[0].trim();
                EsimLog.d(TAG, "shouldInterceptRequest: mimeType " + mimeType);
                String encoding = response.raw().header("content-encoding", "utf-8");
                EsimLog.d(TAG, "shouldInterceptRequest: encoding " + encoding);
                // finalUrl is the last request's URL after redirects, so relative links in the
                // loaded data resolve against it.
                final PostData postData = new PostData(finalUrl.toString(), data, mimeType, encoding);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadDataWithBaseURL(postData.getUrl(), postData.getData(), postData.getMimeType(), postData.getEncoding(), null);
                    }
                });
                // Clearing the method type stops later loads of this URL, including the one the
                // posted load causes, from being replayed again.
                mMethodType = "";
                return null;
            } catch (ConnectException e) {
                EsimLog.d(TAG, "ConnectException: " + e.toString());
                e.printStackTrace();
                // Finishes with RESULT_CANCELED and a connection_timeout extra (empty value) so
                // the caller can tell this failure apart.
                Intent intent = new Intent();
                intent.putExtra("connection_timeout", "");
                mParent.setResult(Activity.RESULT_CANCELED, intent);
                mParent.finish();
            } catch (MalformedURLException | ProtocolException e) {
                // Other failures are only logged and fall through, so the WebView loads the URL
                // normally via super.
                EsimLog.d(TAG, "MalformedURLException | ProtocolException: " + e.toString());
                e.printStackTrace();
            } catch (IOException e) {
                EsimLog.d(TAG, "Fail send post method on WebView");
                e.printStackTrace();
            } catch (Exception e) {
                EsimLog.d(TAG, "Exception " + e.toString());
            }
        }
        return super.shouldInterceptRequest(view, request);
    }
}

/*
 * Immutable carrier of one auth outcome: a result kind plus, where the result needs them, web view
 * data for the login page or an error code. Either of these two may be null.
 */
package com.samsung.android.esimmanager.subscription.auth.data;

import com.samsung.android.esimmanager.subscription.uimediator.message.data.EsErrorCode;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.WebViewData;

/**
 * Outcome of an authentication with the entitlement server, posted to the flow.
 */
public class AuthResponse {
    /**
     * The kind tells the reader which of the two optional fields to use.
     */
    public enum AuthResult {
        SUCCESS,
        NOT_VALID_REQUEST,
        AUTH_FAIL,
        SERVER_FAIL,
        WEB_VIEW_REQUIRED,
        MOBILE_DATA_REQUIRED
    }

    private final AuthResult mResult;
    private final WebViewData mWebViewData;
    private final EsErrorCode mEsErrorCode;

    public AuthResponse(AuthResult result, WebViewData webViewData, EsErrorCode esErrorCode) {
        mResult = result;
        mWebViewData = webViewData;
        mEsErrorCode = esErrorCode;
    }

    public AuthResult getResult() {
        return mResult;
    }

    public WebViewData getWebViewData() {
        return mWebViewData;
    }

    public EsErrorCode getEsErrorCode() {
        return mEsErrorCode;
    }
}

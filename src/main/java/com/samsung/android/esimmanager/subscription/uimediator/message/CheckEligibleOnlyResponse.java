/*
 * Carries the result of an eligibility check back to the UI: a success or fail outcome, a numeric
 * result code, optional web view data and an optional server error. An instance is filled once, by
 * the four-argument constructor or through Builder. It has getters only, so its values cannot be
 * changed afterwards through this class.
 */
package com.samsung.android.esimmanager.subscription.uimediator.message;

import com.samsung.android.esimmanager.subscription.uimediator.message.data.OperationResult;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.EsErrorCode;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.WebViewData;

/**
 * Whether the carrier lets the watch have its own line.
 */
public class CheckEligibleOnlyResponse implements Response {
    private OperationResult result;
    private int resultCode;
    private WebViewData webViewData;
    private EsErrorCode esErrorCode;

    /**
     * Leaves every field at its Java default: result, webViewData and esErrorCode are null, and
     * resultCode is 0.
     */
    public CheckEligibleOnlyResponse() {
    }

    public CheckEligibleOnlyResponse(OperationResult result, int resultCode, WebViewData webViewData, EsErrorCode esErrorCode) {
        this.result = result;
        this.resultCode = resultCode;
        this.webViewData = webViewData;
        this.esErrorCode = esErrorCode;
    }

    public OperationResult getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public WebViewData getWebViewData() {
        return webViewData;
    }

    public EsErrorCode getEsErrorCode() {
        return esErrorCode;
    }

    @Override
    public String toString() {
        return "CheckEligibleOnlyResponse(result=" + result + ", resultCode=" + resultCode + ", webViewData=" + webViewData + ", esErrorCode=" + esErrorCode + ")";
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Collects values through chained calls, as in
     * builder().result(OperationResult.SUCCESS).resultCode(0).build(). Any setter not called
     * leaves its field null, or 0 for resultCode.
     */
    public static class Builder {
        private OperationResult result;
        private int resultCode;
        private WebViewData webViewData;
        private EsErrorCode esErrorCode;

        public Builder result(OperationResult result) {
            this.result = result;
            return this;
        }

        public Builder resultCode(int resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public Builder webViewData(WebViewData webViewData) {
            this.webViewData = webViewData;
            return this;
        }

        public Builder esErrorCode(EsErrorCode esErrorCode) {
            this.esErrorCode = esErrorCode;
            return this;
        }

        /**
         * Performs no checks, so a response with a null result can be built. Each call returns a
         * new response from the builder's current values.
         */
        public CheckEligibleOnlyResponse build() {
            return new CheckEligibleOnlyResponse(result, resultCode, webViewData, esErrorCode);
        }
    }
}

/*
 * Carries the outcome of a service-status check to the UI: the overall result and code, which kind
 * of check ran, optional web view data, a list of per-profile CheckServiceData entries and an
 * optional server error. Values are set once, through the constructor or Builder, and read back
 * only through getters.
 */
package com.samsung.android.esimmanager.subscription.uimediator.message;

import com.samsung.android.esimmanager.subscription.uimediator.message.data.OperationResult;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.EsErrorCode;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.WebViewData;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.CheckServiceType;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.CheckServiceData;

import java.util.List;

/**
 * State of the watch's mobile service, one entry per watch profile.
 */
public class CheckServiceStatusResponse implements Response {
    private OperationResult result;
    private int resultCode;
    private CheckServiceType type;
    private WebViewData webViewData;
    /**
     * Holds the list that was passed in, not a copy. It is null when none was set, and code that
     * changes that list after building also changes what this response returns.
     */
    private List<CheckServiceData> checkServiceData;
    private EsErrorCode esErrorCode;

    /**
     * Leaves every field null except resultCode, which is 0.
     */
    public CheckServiceStatusResponse() {
    }

    public CheckServiceStatusResponse(OperationResult result, int resultCode, CheckServiceType type, WebViewData webViewData, List<CheckServiceData> checkServiceData, EsErrorCode esErrorCode) {
        this.result = result;
        this.resultCode = resultCode;
        this.type = type;
        this.webViewData = webViewData;
        this.checkServiceData = checkServiceData;
        this.esErrorCode = esErrorCode;
    }

    public OperationResult getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public CheckServiceType getType() {
        return type;
    }

    public WebViewData getWebViewData() {
        return webViewData;
    }

    /**
     * May return null. The returned list is the stored one, so changes made to it are seen by
     * every later caller.
     */
    public List<CheckServiceData> getCheckServiceData() {
        return checkServiceData;
    }

    public EsErrorCode getEsErrorCode() {
        return esErrorCode;
    }

    @Override
    public String toString() {
        return "CheckServiceStatusResponse(result=" + result + ", resultCode=" + resultCode + ", type=" + type + ", webViewData=" + webViewData + ", checkServiceData=" + checkServiceData + ", esErrorCode=" + esErrorCode + ")";
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder fields that are not set stay null, or 0 for resultCode. The same list reference goes
     * into every response built from this builder.
     */
    public static class Builder {
        private OperationResult result;
        private int resultCode;
        private CheckServiceType type;
        private WebViewData webViewData;
        private List<CheckServiceData> checkServiceData;
        private EsErrorCode esErrorCode;

        public Builder result(OperationResult result) {
            this.result = result;
            return this;
        }

        public Builder resultCode(int resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public Builder type(CheckServiceType type) {
            this.type = type;
            return this;
        }

        public Builder webViewData(WebViewData webViewData) {
            this.webViewData = webViewData;
            return this;
        }

        public Builder checkServiceData(List<CheckServiceData> checkServiceData) {
            this.checkServiceData = checkServiceData;
            return this;
        }

        public Builder esErrorCode(EsErrorCode esErrorCode) {
            this.esErrorCode = esErrorCode;
            return this;
        }

        /**
         * Builds without validation. Two calls give two responses that share the one
         * checkServiceData list.
         */
        public CheckServiceStatusResponse build() {
            return new CheckServiceStatusResponse(result, resultCode, type, webViewData, checkServiceData, esErrorCode);
        }
    }
}

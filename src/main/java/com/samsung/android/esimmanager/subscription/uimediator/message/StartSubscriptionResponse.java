/*
 * Carries the answer to a subscription start back to the UI: the outcome and numeric code,
 * optional web view data for a carrier page, an optional DownloadInfo for a profile, a flag saying
 * whether provisioning is required, and an optional server error. Values are fixed at
 * construction, through the six-argument constructor or Builder, and read back through getters.
 */
package com.samsung.android.esimmanager.subscription.uimediator.message;

import com.samsung.android.esimmanager.subscription.uimediator.message.data.OperationResult;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.EsErrorCode;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.WebViewData;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.DownloadInfo;

/**
 * Answer to a subscription: the carrier page to open, or the profile to download.
 */
public class StartSubscriptionResponse implements Response {
    private OperationResult result;
    private int resultCode;
    private WebViewData webViewData;
    private DownloadInfo downloadInfo;
    /**
     * Defaults to false when not set, with both the no-argument constructor and the builder.
     */
    private boolean provisioningRequired;
    private EsErrorCode esErrorCode;

    /**
     * Leaves references null, resultCode 0 and provisioningRequired false.
     */
    public StartSubscriptionResponse() {
    }

    public StartSubscriptionResponse(OperationResult result, int resultCode, WebViewData webViewData, DownloadInfo downloadInfo, boolean provisioningRequired, EsErrorCode esErrorCode) {
        this.result = result;
        this.resultCode = resultCode;
        this.webViewData = webViewData;
        this.downloadInfo = downloadInfo;
        this.provisioningRequired = provisioningRequired;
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

    /**
     * Returns the stored DownloadInfo object itself. It may be null, and nothing here requires
     * webViewData or downloadInfo to be set.
     */
    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public boolean isProvisioningRequired() {
        return provisioningRequired;
    }

    public EsErrorCode getEsErrorCode() {
        return esErrorCode;
    }

    @Override
    public String toString() {
        return "StartSubscriptionResponse(result=" + result + ", resultCode=" + resultCode + ", webViewData=" + webViewData + ", downloadInfo=" + downloadInfo + ", provisioningRequired=" + provisioningRequired + ", esErrorCode=" + esErrorCode + ")";
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each setter stores one value and returns this builder. For example,
     * builder().result(OperationResult.SUCCESS).provisioningRequired(true).build() yields a
     * response with resultCode 0 and null webViewData, downloadInfo and esErrorCode.
     */
    public static class Builder {
        private OperationResult result;
        private int resultCode;
        private WebViewData webViewData;
        private DownloadInfo downloadInfo;
        private boolean provisioningRequired;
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

        public Builder downloadInfo(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
            return this;
        }

        public Builder provisioningRequired(boolean provisioningRequired) {
            this.provisioningRequired = provisioningRequired;
            return this;
        }

        public Builder esErrorCode(EsErrorCode esErrorCode) {
            this.esErrorCode = esErrorCode;
            return this;
        }

        /**
         * Builds without checks. Every call gives a new response that refers to the same
         * WebViewData, DownloadInfo and EsErrorCode objects.
         */
        public StartSubscriptionResponse build() {
            return new StartSubscriptionResponse(result, resultCode, webViewData, downloadInfo, provisioningRequired, esErrorCode);
        }
    }
}

/*
 * Carries the engine's answer to a subscription change or end, for UIMediator callbacks. It is
 * filled once, either through the all-fields constructor or through the Builder, which gathers
 * values and passes them to that constructor. It offers getters only, so its values do not change
 * after construction.
 */
package com.samsung.android.esimmanager.subscription.uimediator.message;

import com.samsung.android.esimmanager.subscription.uimediator.message.data.OperationResult;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.EsErrorCode;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.WebViewData;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.ChangeSubscriptionType;

/**
 * Answer to a change or an end of the watch's subscription.
 */
public class ChangeSubscriptionResponse implements Response {
    private OperationResult result;
    /**
     * A plain int, so it reads 0 when never set, through the no-argument constructor or an unused
     * Builder setter.
     */
    private int resultCode;
    private ChangeSubscriptionType type;
    private WebViewData webViewData;
    private EsErrorCode esErrorCode;

    /**
     * Leaves every object field null and resultCode 0.
     */
    public ChangeSubscriptionResponse() {
    }

    public ChangeSubscriptionResponse(OperationResult result, int resultCode, ChangeSubscriptionType type, WebViewData webViewData, EsErrorCode esErrorCode) {
        this.result = result;
        this.resultCode = resultCode;
        this.type = type;
        this.webViewData = webViewData;
        this.esErrorCode = esErrorCode;
    }

    public OperationResult getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public ChangeSubscriptionType getType() {
        return type;
    }

    public WebViewData getWebViewData() {
        return webViewData;
    }

    public EsErrorCode getEsErrorCode() {
        return esErrorCode;
    }

    @Override
    public String toString() {
        // Prints each component through its own toString, so null parts appear as "null".
        return "ChangeSubscriptionResponse(result=" + result + ", resultCode=" + resultCode + ", type=" + type + ", webViewData=" + webViewData + ", esErrorCode=" + esErrorCode + ")";
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder values start as null and 0. build can be called more than once, and each call makes
     * a new response from the current values.
     */
    public static class Builder {
        private OperationResult result;
        private int resultCode;
        private ChangeSubscriptionType type;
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

        public Builder type(ChangeSubscriptionType type) {
            this.type = type;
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
         * Passes the values in the constructor's parameter order: result, resultCode, type,
         * webViewData, esErrorCode.
         */
        public ChangeSubscriptionResponse build() {
            return new ChangeSubscriptionResponse(result, resultCode, type, webViewData, esErrorCode);
        }
    }
}

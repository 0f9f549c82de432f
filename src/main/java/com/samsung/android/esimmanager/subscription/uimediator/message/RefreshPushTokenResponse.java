/*
 * Reports to the UI whether a push-token refresh worked, as an outcome, a numeric code and an
 * optional server error, with no payload. It is filled once, by the constructor or Builder, and
 * read through getters.
 */
package com.samsung.android.esimmanager.subscription.uimediator.message;

import com.samsung.android.esimmanager.subscription.uimediator.message.data.OperationResult;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.EsErrorCode;

/**
 * Answer to handing the entitlement server a new push token.
 */
public class RefreshPushTokenResponse implements Response {
    private OperationResult result;
    private int resultCode;
    /**
     * Null unless an error was given at construction. The getter returns it as stored.
     */
    private EsErrorCode esErrorCode;

    /**
     * Leaves result and esErrorCode null and resultCode 0.
     */
    public RefreshPushTokenResponse() {
    }

    public RefreshPushTokenResponse(OperationResult result, int resultCode, EsErrorCode esErrorCode) {
        this.result = result;
        this.resultCode = resultCode;
        this.esErrorCode = esErrorCode;
    }

    public OperationResult getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public EsErrorCode getEsErrorCode() {
        return esErrorCode;
    }

    @Override
    public String toString() {
        return "RefreshPushTokenResponse(result=" + result + ", resultCode=" + resultCode + ", esErrorCode=" + esErrorCode + ")";
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Collects the three values through chained calls. A call that is not made leaves null, or 0
     * for resultCode.
     */
    public static class Builder {
        private OperationResult result;
        private int resultCode;
        private EsErrorCode esErrorCode;

        public Builder result(OperationResult result) {
            this.result = result;
            return this;
        }

        public Builder resultCode(int resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public Builder esErrorCode(EsErrorCode esErrorCode) {
            this.esErrorCode = esErrorCode;
            return this;
        }

        /**
         * Builds without validation and returns a new response on each call.
         */
        public RefreshPushTokenResponse build() {
            return new RefreshPushTokenResponse(result, resultCode, esErrorCode);
        }
    }
}

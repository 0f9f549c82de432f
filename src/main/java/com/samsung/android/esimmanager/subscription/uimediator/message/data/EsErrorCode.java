/*
 * Describes a server-call failure as three strings: the name of the API called, an error code and
 * an error text. An instance can be built whole through the constructor or Builder, or filled
 * field by field with the setters.
 */
package com.samsung.android.esimmanager.subscription.uimediator.message.data;

/**
 * Which server call failed, with the server's code or the failure text.
 */
public class EsErrorCode {
    private String apiName;
    /**
     * A String, so codes are kept exactly as given, with no parsing or range check.
     */
    private String errCode;
    private String errString;

    public EsErrorCode() {
    }

    public EsErrorCode(String apiName, String errCode, String errString) {
        this.apiName = apiName;
        this.errCode = errCode;
        this.errString = errString;
    }

    public String getApiName() {
        return apiName;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrString() {
        return errString;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public void setErrString(String errString) {
        this.errString = errString;
    }

    @Override
    public String toString() {
        return "EsErrorCode(apiName=" + apiName + ", errCode=" + errCode + ", errString=" + errString + ")";
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Fields that are not set stay null. For example, builder().apiName(name).build() yields an
     * error with null errCode and errString.
     */
    public static class Builder {
        private String apiName;
        private String errCode;
        private String errString;

        public Builder apiName(String apiName) {
            this.apiName = apiName;
            return this;
        }

        public Builder errCode(String errCode) {
            this.errCode = errCode;
            return this;
        }

        public Builder errString(String errString) {
            this.errString = errString;
            return this;
        }

        /**
         * Makes a new EsErrorCode on each call without checking any field.
         */
        public EsErrorCode build() {
            return new EsErrorCode(apiName, errCode, errString);
        }
    }
}

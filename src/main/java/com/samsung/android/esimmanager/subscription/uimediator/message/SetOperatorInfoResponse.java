/*
 * Returns to the UI the result of matching an operator from a supplied operator list: the outcome,
 * a numeric code, the chosen operator as an SgcGetOperatorInfoResponse and an optional server
 * error. It matches GetOperatorInfoResponse field for field but is a separate class implementing
 * Response.
 */
package com.samsung.android.esimmanager.subscription.uimediator.message;

import com.samsung.android.esimmanager.subscription.rest.sgc.model.SgcGetOperatorInfoResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.OperationResult;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.EsErrorCode;

/**
 * The operator picked from the operator list the host manager passed in.
 */
public class SetOperatorInfoResponse implements Response {
    private OperationResult result;
    private int resultCode;
    /**
     * Stored as passed, not copied. It is null when the builder never received an operator.
     */
    private SgcGetOperatorInfoResponse operatorInfo;
    private EsErrorCode esErrorCode;

    /**
     * Leaves every reference field null and resultCode 0.
     */
    public SetOperatorInfoResponse() {
    }

    public SetOperatorInfoResponse(OperationResult result, int resultCode, SgcGetOperatorInfoResponse operatorInfo, EsErrorCode esErrorCode) {
        this.result = result;
        this.resultCode = resultCode;
        this.operatorInfo = operatorInfo;
        this.esErrorCode = esErrorCode;
    }

    public OperationResult getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public SgcGetOperatorInfoResponse getOperatorInfo() {
        return operatorInfo;
    }

    public EsErrorCode getEsErrorCode() {
        return esErrorCode;
    }

    @Override
    public String toString() {
        return "SetOperatorInfoResponse(result=" + result + ", resultCode=" + resultCode + ", operatorInfo=" + operatorInfo + ", esErrorCode=" + esErrorCode + ")";
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each setter returns the builder itself so calls chain, as in
     * builder().result(OperationResult.FAIL).esErrorCode(error).build().
     */
    public static class Builder {
        private OperationResult result;
        private int resultCode;
        private SgcGetOperatorInfoResponse operatorInfo;
        private EsErrorCode esErrorCode;

        public Builder result(OperationResult result) {
            this.result = result;
            return this;
        }

        public Builder resultCode(int resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public Builder operatorInfo(SgcGetOperatorInfoResponse operatorInfo) {
            this.operatorInfo = operatorInfo;
            return this;
        }

        public Builder esErrorCode(EsErrorCode esErrorCode) {
            this.esErrorCode = esErrorCode;
            return this;
        }

        /**
         * No field is checked, so a FAIL result may come with or without an operator. Each call
         * builds a fresh response.
         */
        public SetOperatorInfoResponse build() {
            return new SetOperatorInfoResponse(result, resultCode, operatorInfo, esErrorCode);
        }
    }
}

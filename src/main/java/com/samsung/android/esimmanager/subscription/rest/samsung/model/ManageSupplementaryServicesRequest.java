/*
 * Builds the request body for the "ManageSupplementaryServices" operation of the "CompanionDevice"
 * app. make() checks its arguments and then fills a Builder with them, with the device's
 * manufacturer, model and OS release from Build, and with the secondary device nickname from
 * FlowManager's info manager. build() passes the Builder to the private constructor. That
 * constructor lets EsGenericRequest copy the shared fields and then copies the two fields this
 * class adds.
 */
package com.samsung.android.esimmanager.subscription.rest.samsung.model;

import android.os.Build;
import android.support.annotation.Nullable;

import com.samsung.android.esimmanager.subscription.flow.FlowManager;

public final class ManageSupplementaryServicesRequest extends EsGenericRequest {

    /**
     * Stored boxed, so it stays null when a Builder never sets it.
     */
    private Integer operation_type;

    public Integer getOperation_type() {
        return operation_type;
    }

    private Integer call_fwd_action;

    public Integer getCall_fwd_action() {
        return call_fwd_action;
    }

    /**
     * super(builder) must run first so the parent takes its shared fields from the same builder.
     * Then the operation type and call-forward action are copied from it.
     */
    private ManageSupplementaryServicesRequest(Builder builder) {
        super(builder);
        this.operation_type = builder.operationType;
        this.call_fwd_action = builder.callFwdAction;
    }

    /**
     * Throws IllegalArgumentException when vers is 0 or less, when terminal_id,
     * companion_terminal_id or token is null, or when call_fwd_action is below 0. For example,
     * vers 0 gives "vers is 0", call_fwd_action -1 is rejected, and 0 is accepted.
     */
    public static ManageSupplementaryServicesRequest make(int vers,
                                                          int operation_type,
                                                          @Nullable String terminal_id,
                                                          String subscription_id,
                                                          String terminal_iccid,
                                                          String terminal_imsieapbase64,
                                                          @Nullable String companion_terminal_id,
                                                          @Nullable String token,
                                                          int call_fwd_action
    ) throws IllegalArgumentException {

        if (vers <= 0) {
            throw new IllegalArgumentException("vers is " + vers);
        }

        if (terminal_id == null) {
            throw new IllegalArgumentException("terminal_id is null");
        }

        if (companion_terminal_id == null) {
            throw new IllegalArgumentException("companion_terminal_id is null");
        }

        if (call_fwd_action < 0) {
            throw new IllegalArgumentException("call_fwd_action is " + call_fwd_action);
        }


        if (token == null) {
            throw new IllegalArgumentException("token is null ");
        }

        // The nickname is read from the info manager each time make() runs, so it reflects the
        // value stored at that moment.
        return new Builder()
            .setOperation("ManageSupplementaryServices")
            .setApp("CompanionDevice")
            .setOperationType(operation_type)
            .setVers(vers)
            .setTerminalId(terminal_id)
            .setTerminalVendor(Build.MANUFACTURER)
            .setTerminalModel(Build.MODEL)
            .setTerminalSwVersion(Build.VERSION.RELEASE)
            .setSubscriptionId(subscription_id)
            .setTerminalIccid(terminal_iccid)
            .setTerminalImsiEapBase64(terminal_imsieapbase64)
            .setCompanionTerminalId(companion_terminal_id)
            .setToken(token)
            .setCallFwdAction(call_fwd_action)
            .setCompanionCustomName(FlowManager.getsInfoManager().getSecondaryDeviceNickName())
            .build();
    }

    /**
     * Runs the parent's checks first and then adds the call-forward range rule.
     */
    @Override
    public void isValid() throws IllegalArgumentException {
        super.isValid();

        if (call_fwd_action < 0) {
            throw new IllegalArgumentException("call_fwd_action is " + call_fwd_action);
        }
    }

    public static final class Builder extends EsGenericRequest.Builder<Builder> {
        private Integer operationType;

        private Integer callFwdAction;

        /**
         * Presets the operation name, so a Builder used without make() still carries it.
         */
        public Builder() {
            this.setOperation("ManageSupplementaryServices");
        }

        public Builder setOperationType(Integer operationType) {
            this.operationType = operationType;
            return this;
        }

        /**
         * Returns this, so the setter can be chained like the parent's setters.
         */
        public Builder setCallFwdAction(Integer callFwdAction) {
            this.callFwdAction = callFwdAction;
            return this;
        }

        @Override
        public ManageSupplementaryServicesRequest build() {
            return new ManageSupplementaryServicesRequest(this);
        }
    }
}

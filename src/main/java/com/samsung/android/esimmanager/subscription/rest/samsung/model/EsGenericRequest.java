/*
 * Holds the parameters shared by every ES operation request and the generic Builder that collects
 * them. A subclass's Builder names the operation in its constructor, and its make sets the rest
 * through chained setters. build hands the Builder to this class's constructor, which copies each
 * value into a field. After build the subclass sets its own fields and calls isValid.
 * RequestBase.toMap then reads all fields by reflection, superclass first, so the field names here
 * are the query parameter names.
 */
package com.samsung.android.esimmanager.subscription.rest.samsung.model;

/**
 * Parameters common to the ES operations: the operation, the primary device (the phone and its
 * SIM), the companion device (the watch) and the auth token. Subclasses add their own.
 */
public abstract class EsGenericRequest extends RequestBase {
    /**
     * Renaming any of these fields changes the parameter name sent, because toMap uses
     * field.getName().
     */
    private String operation;
    private String app;
    private Integer vers;
    private String terminal_id;
    private String terminal_vendor;
    private String terminal_model;
    private String terminal_sw_version;
    private String subscription_id;
    private String terminal_iccid;
    /**
     * Filled from the Builder's terminalImsiEapBase64, so the Builder name and the wire name
     * differ.
     */
    private String terminal_imsi_eap;
    private String companion_terminal_id;
    private String companion_terminal_model;
    private String companion_terminal_sw_version;
    /**
     * Filled from companionCustomName. None of the make methods in these files set it, so it stays
     * null and is left out of the request.
     */
    private String companion_terminal_friendly_name;
    private String token;

    /**
     * Builder<?> accepts any subclass Builder. The copy is made once, so changing the Builder
     * afterwards does not change this request.
     */
    protected EsGenericRequest(Builder<?> builder) {
        this.operation = builder.operation;
        this.app = builder.app;
        this.vers = builder.vers;
        this.terminal_id = builder.terminalId;
        this.terminal_vendor = builder.terminalVendor;
        this.terminal_model = builder.terminalModel;
        this.terminal_sw_version = builder.terminalSwVersion;
        this.subscription_id = builder.subscriptionId;
        this.terminal_iccid = builder.terminalIccid;
        this.terminal_imsi_eap = builder.terminalImsiEapBase64;
        this.companion_terminal_id = builder.companionTerminalId;
        this.companion_terminal_model = builder.companionTerminalModel;
        this.companion_terminal_sw_version = builder.companionTerminalSwVersion;
        this.companion_terminal_friendly_name = builder.companionCustomName;
        this.token = builder.token;
    }

    /**
     * Every operation needs its name, a version above 0, the phone's id, the watch's id and a
     * token.
     */
    public void isValid() throws IllegalArgumentException {
        // The checks run in this order and stop at the first failure, so only one problem is
        // reported per call. subscription_id, terminal_iccid and the other fields are not checked.
        if (operation == null) throw new IllegalArgumentException("operation is null");
        // Rejects both a missing and a non-positive version. For example, vers -1 throws "vers is
        // -1" and a null vers throws "vers is null".
        if (vers == null || vers <= 0) throw new IllegalArgumentException("vers is " + vers);
        if (terminal_id == null) throw new IllegalArgumentException("terminal_id is null");
        if (companion_terminal_id == null) throw new IllegalArgumentException("companion_terminal_id is null");
        if (token == null) throw new IllegalArgumentException("token is null");
    }

    /**
     * T is the concrete Builder type, so chained setters keep returning the subclass Builder. The
     * unchecked cast is sound only while each subclass declares itself as T, as Builder extends
     * EsGenericRequest.Builder<Builder> does.
     */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<T extends Builder<T>> {
        /**
         * Set by the subclass Builder's constructor. isValid throws if it is still null.
         */
        private String operation;
        private String app;
        private Integer vers;
        private String terminalId;
        private String terminalVendor;
        private String terminalModel;
        private String terminalSwVersion;
        private String subscriptionId;
        private String terminalIccid;
        private String terminalImsiEapBase64;
        private String companionTerminalId;
        private String companionTerminalModel;
        private String companionTerminalSwVersion;
        private String companionCustomName;
        private String token;

        public T setOperation(String operation) {
            this.operation = operation;
            return (T) this;
        }

        public T setApp(String app) {
            this.app = app;
            return (T) this;
        }

        public T setVers(Integer vers) {
            this.vers = vers;
            return (T) this;
        }

        public T setTerminalId(String terminalId) {
            this.terminalId = terminalId;
            return (T) this;
        }

        public T setTerminalVendor(String terminalVendor) {
            this.terminalVendor = terminalVendor;
            return (T) this;
        }

        public T setTerminalModel(String terminalModel) {
            this.terminalModel = terminalModel;
            return (T) this;
        }

        public T setTerminalSwVersion(String terminalSwVersion) {
            this.terminalSwVersion = terminalSwVersion;
            return (T) this;
        }

        public T setSubscriptionId(String subscriptionId) {
            this.subscriptionId = subscriptionId;
            return (T) this;
        }

        public T setTerminalIccid(String terminalIccid) {
            this.terminalIccid = terminalIccid;
            return (T) this;
        }

        public T setTerminalImsiEapBase64(String terminalImsiEapBase64) {
            this.terminalImsiEapBase64 = terminalImsiEapBase64;
            return (T) this;
        }

        public T setCompanionTerminalId(String companionTerminalId) {
            this.companionTerminalId = companionTerminalId;
            return (T) this;
        }

        public T setCompanionTerminalModel(String companionTerminalModel) {
            this.companionTerminalModel = companionTerminalModel;
            return (T) this;
        }

        public T setCompanionTerminalSwVersion(String companionTerminalSwVersion) {
            this.companionTerminalSwVersion = companionTerminalSwVersion;
            return (T) this;
        }

        public T setCompanionCustomName(String companionCustomName) {
            this.companionCustomName = companionCustomName;
            return (T) this;
        }

        public T setToken(String token) {
            this.token = token;
            return (T) this;
        }

        /**
         * Each subclass returns its own request type. Its make then adds the extra fields and
         * validates.
         */
        public abstract EsGenericRequest build();
    }
}

/*
 * Describes one watch profile for a service-status answer: its subscription and service states,
 * three ServiceSupport flags for call forking, log sync and message sync, and the profile's ICCID.
 * Unlike the response classes, it has setters. An entry can be built empty and filled field by
 * field, or made in one step with the constructor or Builder.
 */
package com.samsung.android.esimmanager.subscription.uimediator.message.data;

/**
 * Service state of one watch profile (by ICCID): subscription, service, and the companion
 * features call forking, log sync and message sync.
 */
public class CheckServiceData {
    private SubscriptionStatus subscriptionStatus;
    private ServiceStatus serviceStatus;
    /**
     * Each of the three ServiceSupport fields may hold SUPPORT, NOT_SUPPORT or UNKNOWN. A field
     * that was never set is null, which is different from UNKNOWN.
     */
    private ServiceSupport callForkStatus;
    private ServiceSupport logSyncStatus;
    private ServiceSupport msgSyncStatus;
    /**
     * A plain string. Nothing here checks its format or that it is non-null.
     */
    private String secondaryDeviceIccid;

    /**
     * Starts with all six fields null, to be filled through the setters.
     */
    public CheckServiceData() {
    }

    /**
     * Argument order matters here. The three ServiceSupport parameters share a type, so a call
     * that swaps callForkStatus, logSyncStatus and msgSyncStatus still compiles; the Builder names
     * each one.
     */
    public CheckServiceData(SubscriptionStatus subscriptionStatus, ServiceStatus serviceStatus, ServiceSupport callForkStatus, ServiceSupport logSyncStatus, ServiceSupport msgSyncStatus, String secondaryDeviceIccid) {
        this.subscriptionStatus = subscriptionStatus;
        this.serviceStatus = serviceStatus;
        this.callForkStatus = callForkStatus;
        this.logSyncStatus = logSyncStatus;
        this.msgSyncStatus = msgSyncStatus;
        this.secondaryDeviceIccid = secondaryDeviceIccid;
    }

    public SubscriptionStatus getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public ServiceStatus getServiceStatus() {
        return serviceStatus;
    }

    public ServiceSupport getCallForkStatus() {
        return callForkStatus;
    }

    public ServiceSupport getLogSyncStatus() {
        return logSyncStatus;
    }

    public ServiceSupport getMsgSyncStatus() {
        return msgSyncStatus;
    }

    public String getSecondaryDeviceIccid() {
        return secondaryDeviceIccid;
    }

    /**
     * Setters change the entry in place. An entry already placed in a response's list therefore
     * changes there too.
     */
    public void setSubscriptionStatus(SubscriptionStatus subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public void setServiceStatus(ServiceStatus serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public void setCallForkStatus(ServiceSupport callForkStatus) {
        this.callForkStatus = callForkStatus;
    }

    public void setLogSyncStatus(ServiceSupport logSyncStatus) {
        this.logSyncStatus = logSyncStatus;
    }

    public void setMsgSyncStatus(ServiceSupport msgSyncStatus) {
        this.msgSyncStatus = msgSyncStatus;
    }

    public void setSecondaryDeviceIccid(String secondaryDeviceIccid) {
        this.secondaryDeviceIccid = secondaryDeviceIccid;
    }

    /**
     * Prints all six fields, with a null field shown as the text null.
     */
    @Override
    public String toString() {
        return "CheckServiceData(subscriptionStatus=" + subscriptionStatus + ", serviceStatus=" + serviceStatus + ", callForkStatus=" + callForkStatus + ", logSyncStatus=" + logSyncStatus + ", msgSyncStatus=" + msgSyncStatus + ", secondaryDeviceIccid=" + secondaryDeviceIccid + ")";
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Named setters avoid the mix-ups possible with the positional constructor. For example,
     * builder().callForkStatus(ServiceSupport.SUPPORT).build() gives an entry with that flag set
     * and the other five fields null.
     */
    public static class Builder {
        private SubscriptionStatus subscriptionStatus;
        private ServiceStatus serviceStatus;
        private ServiceSupport callForkStatus;
        private ServiceSupport logSyncStatus;
        private ServiceSupport msgSyncStatus;
        private String secondaryDeviceIccid;

        public Builder subscriptionStatus(SubscriptionStatus subscriptionStatus) {
            this.subscriptionStatus = subscriptionStatus;
            return this;
        }

        public Builder serviceStatus(ServiceStatus serviceStatus) {
            this.serviceStatus = serviceStatus;
            return this;
        }

        public Builder callForkStatus(ServiceSupport callForkStatus) {
            this.callForkStatus = callForkStatus;
            return this;
        }

        public Builder logSyncStatus(ServiceSupport logSyncStatus) {
            this.logSyncStatus = logSyncStatus;
            return this;
        }

        public Builder msgSyncStatus(ServiceSupport msgSyncStatus) {
            this.msgSyncStatus = msgSyncStatus;
            return this;
        }

        public Builder secondaryDeviceIccid(String secondaryDeviceIccid) {
            this.secondaryDeviceIccid = secondaryDeviceIccid;
            return this;
        }

        /**
         * Copies the current values into a new entry on each call, without checks.
         */
        public CheckServiceData build() {
            return new CheckServiceData(subscriptionStatus, serviceStatus, callForkStatus, logSyncStatus, msgSyncStatus, secondaryDeviceIccid);
        }
    }
}

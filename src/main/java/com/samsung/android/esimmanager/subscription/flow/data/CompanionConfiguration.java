package com.samsung.android.esimmanager.subscription.flow.data;

/**
 * One CompanionConfiguration block of an AcquireConfiguration answer: a watch profile (ICCID) and
 * the state of its service and of each companion feature. Statuses are the server's numbers
 * (service: 1 activated, 2 activating, 3 deactivated; features: 0 not supported).
 */
public class CompanionConfiguration {
    private int mVersion;
    private String mIccid;
    private int mServiceStatus;
    private int mCallForkStatus;
    private int mMsgSyncStatus;
    private int mLogSyncStatus;
    private int mCallFwdSupplStatus;

    public CompanionConfiguration(int version, String iccid, int serviceStatus, int callForkStatus,
                                  int msgSyncStatus, int logSyncStatus, int callFwdSupplStatus) {
        mVersion = version;
        mIccid = iccid;
        mServiceStatus = serviceStatus;
        mCallForkStatus = callForkStatus;
        mMsgSyncStatus = msgSyncStatus;
        mLogSyncStatus = logSyncStatus;
        mCallFwdSupplStatus = callFwdSupplStatus;
    }

    public String getIccid() {
        return mIccid;
    }

    public int getServiceStatus() {
        return mServiceStatus;
    }

    public int getCallForStatus() {
        return mCallForkStatus;
    }

    public int getMSgSyncStatus() {
        return mMsgSyncStatus;
    }

    public int getLogSyncStatus() {
        return mLogSyncStatus;
    }
}

/*
 * Gson model of the AcquireConfiguration reply, read through Request.fromJson. Each field is
 * filled from the JSON key named in its annotation, and toString prints every field for logging.
 */
package com.samsung.android.esimmanager.subscription.flow.mnoe.api;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Answer to AcquireConfiguration: the service state of each companion profile the carrier knows.
 */
public class AcquireConfigurationResponse extends Request {
    @SerializedName("operation_result")
    int result;

    @SerializedName("companion_configurations")
    CompanionConfiguration[] companionConfigurations;

    public static class CompanionConfiguration {
        @SerializedName("iccid")
        String iccid;

        @SerializedName("service_status")
        int serviceStatus;

        @SerializedName("call_fork_status")
        int callForkStatus;

        @SerializedName("log_sync_status")
        int logSyncStatus;

        @SerializedName("msg_sync_status")
        int msgSyncStatus;

        public String getIccid() {
            return iccid;
        }

        public int getServiceStatus() {
            return serviceStatus;
        }

        public int getCallForkStatus() {
            return callForkStatus;
        }

        public int getLogSyncStatus() {
            return logSyncStatus;
        }

        public int getMsgSyncStatus() {
            return msgSyncStatus;
        }

        @Override
        public String toString() {
            return "CompanionConfiguration(iccid=" + iccid + ", serviceStatus=" + serviceStatus + ", callForkStatus=" + callForkStatus + ", logSyncStatus=" + logSyncStatus + ", msgSyncStatus=" + msgSyncStatus + ")";
        }
    }

    public int getResult() {
        return result;
    }

    public CompanionConfiguration[] getCompanionConfigurations() {
        return companionConfigurations;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each configuration through its own toString, and prints null for
        // a missing array.
        return "AcquireConfigurationResponse(result=" + result + ", companionConfigurations=" + Arrays.toString(companionConfigurations) + ")";
    }
}

/*
 * Gson model of the ManageSubscription reply. It carries either a web page for the user (URL, user
 * data, content type) or a nested download_info block with a profile's ICCID, SM-DP+ address and
 * activation code.
 */
package com.samsung.android.esimmanager.subscription.flow.mnoe.api;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to ManageSubscription: either the carrier page where the user subscribes, or the profile
 * to download.
 */
public class ManageSubscriptionResponse extends Request {
    @SerializedName("operation_result")
    int result;

    @SerializedName("subscription_result")
    int subscriptionResult;

    @SerializedName("subscription_service_url")
    String subscriptionServiceUrl;

    @SerializedName("subscription_service_user_data")
    String subscriptionServiceUserData;

    @SerializedName("subscription_service_contents_type")
    String subscriptionServiceContentType;

    @SerializedName("download_info")
    DownloadInfo downloadInfo;

    /**
     * Declared static so Gson can create it without an instance of the enclosing response.
     */
    public static class DownloadInfo {
        @SerializedName("profile_iccid")
        String profileIccid;

        @SerializedName("profile_smdp_address")
        String profileSmdpAddress;

        @SerializedName("profile_activation_code")
        String profileActivationCode;

        public String getProfileIccid() {
            return profileIccid;
        }

        public String getProfileSmdpAddress() {
            return profileSmdpAddress;
        }

        public String getProfileActivationCode() {
            return profileActivationCode;
        }

        @Override
        public String toString() {
            return "DownloadInfo(profileIccid=" + profileIccid + ", profileSmdpAddress=" + profileSmdpAddress + ", profileActivationCode=" + profileActivationCode + ")";
        }
    }

    public int getResult() {
        return result;
    }

    public int getSubscriptionResult() {
        return subscriptionResult;
    }

    public String getSubscriptionServiceUrl() {
        return subscriptionServiceUrl;
    }

    public String getSubscriptionServiceUserData() {
        return subscriptionServiceUserData;
    }

    public String getSubscriptionServiceContentType() {
        return subscriptionServiceContentType;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    @Override
    public String toString() {
        // downloadInfo is printed through DownloadInfo.toString, or as null when it is missing.
        return "ManageSubscriptionResponse(result=" + result + ", subscriptionResult=" + subscriptionResult + ", subscriptionServiceUrl=" + subscriptionServiceUrl + ", subscriptionServiceUserData=" + subscriptionServiceUserData + ", subscriptionServiceContentType=" + subscriptionServiceContentType + ", downloadInfo=" + downloadInfo + ")";
    }
}

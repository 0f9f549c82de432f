/*
 * Gson model of the CheckEligibility reply; it keeps the eligibility number and the fields
 * describing the not-enabled page raw.
 */
package com.samsung.android.esimmanager.subscription.flow.mnoe.api;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to CheckEligibility: whether the companion device may get its own line, and the page to
 * show when it may not.
 */
public class CheckEligibilityResponse extends Request {
    @SerializedName("operation_result")
    int result;

    @SerializedName("companion_app_eligibility")
    int companionAppEligibility;

    @SerializedName("not_enabled_url")
    String notEnabledUrl;

    @SerializedName("not_enabled_user_data")
    String notEnabledUserData;

    @SerializedName("not_enabled_contents_type")
    String notEnabledContentType;

    public int getResult() {
        return result;
    }

    public int getCompanionAppEligibility() {
        return companionAppEligibility;
    }

    public String getNotEnabledUrl() {
        return notEnabledUrl;
    }

    public String getNotEnabledUserData() {
        return notEnabledUserData;
    }

    public String getNotEnabledContentType() {
        return notEnabledContentType;
    }

    @Override
    public String toString() {
        return "CheckEligibilityResponse(result=" + result + ", companionAppEligibility=" + companionAppEligibility + ", notEnabledUrl=" + notEnabledUrl + ", notEnabledUserData=" + notEnabledUserData + ", notEnabledContentType=" + notEnabledContentType + ")";
    }
}

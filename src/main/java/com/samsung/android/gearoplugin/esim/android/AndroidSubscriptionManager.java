/*
 * JavaScript bridge for a subscription web page hosted by SetupWizardNetworkSubscriptionActivity.
 * It converts the page's plan and download callbacks into the activity's result, sends profile
 * download requests to the watch through eSIMUtil, and forwards access tokens to the activity. The
 * mIsOrangeOperator flag set at construction switches between two flows. With it, the page starts
 * the download through onProfileDownloadBackground and the ICCID is taken from the activity.
 * Without it, onPlanSelectionCompleted decides from its three profile strings whether to report an
 * error, reuse an existing profile or start a download.
 */
package com.samsung.android.gearoplugin.esim.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

public class AndroidSubscriptionManager {
    private static final String TAG = AndroidSubscriptionManager.class.getSimpleName();
    private LoadUrlListener listener;
    private Activity mParent;
    private String mDeviceId;
    private boolean mIsOrangeOperator;

    public AndroidSubscriptionManager(Context context, String deviceId, boolean isOrangeOperator) {
        EsimLog.d(TAG, "AndroidSubscriptionManager() - isOrangeOperator : " + isOrangeOperator);
        // Both casts require context to be a SetupWizardNetworkSubscriptionActivity; any other
        // context throws ClassCastException here.
        listener = (SetupWizardNetworkSubscriptionActivity) context;
        mParent = (Activity) context;
        mDeviceId = deviceId;
        mIsOrangeOperator = isOrangeOperator;
    }

    @JavascriptInterface
    public void onPlanSelectionCompleted(int selection, int serviceResult, String profileIccid, String ProfileSmdpAddress, String ProfileActivationCode) {
        EsimLog.d(TAG, "onPlanSelectionCompleted() - selection : " + selection + " / serviceResult : " + serviceResult + " / profileIccid : " + profileIccid
                + " / ProfileSmdpAddress : " + ProfileSmdpAddress + " / ProfileActivationCode : " + ProfileActivationCode + " / isOrangeOperator : " + mIsOrangeOperator);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // In this flow selection 1 goes straight to UI_SET_UP_SERVICES with the ICCID from the
        // activity's getProfileID, ignoring the profileIccid argument.
        if (mIsOrangeOperator) {
            if (selection == 1) {
                bundle.putSerializable("next_UI_step", UIStep.UI_SET_UP_SERVICES);
                bundle.putString("profile_iccid", ((SetupWizardNetworkSubscriptionActivity) mParent).getProfileID());
                intent.putExtras(bundle);
                mParent.setResult(mParent.RESULT_OK, intent);
            } else {
                mParent.setResult(mParent.RESULT_CANCELED, intent);
            }
        } else {
            if (selection == 1) {
                // All three strings empty: the result carries error code 4010 and the completed
                // step, yet is still returned as RESULT_OK.
                if (TextUtils.isEmpty(profileIccid) && TextUtils.isEmpty(ProfileSmdpAddress) && TextUtils.isEmpty(ProfileActivationCode)) {
                    bundle.putSerializable("error_code", 4010);
                    bundle.putSerializable("next_UI_step", UIStep.UI_MOBILE_NETWORKS_STEP_COMPLETED);
                } else if (isProfileReuseCase(profileIccid, ProfileSmdpAddress, ProfileActivationCode)) {
                    bundle.putString("profile_iccid", profileIccid);
                    proceedWithProfileReuse(bundle);
                } else {
                    proceedWithProfileDownload(bundle, ProfileSmdpAddress, ProfileActivationCode);
                }
                intent.putExtras(bundle);
                mParent.setResult(mParent.RESULT_OK, intent);
            } else {
                mParent.setResult(mParent.RESULT_CANCELED, intent);
            }
        }
        mParent.finish();
    }

    /**
     * Reuse means only the ICCID is present; an address or activation code alongside it sends the
     * case to download.
     */
    private boolean isProfileReuseCase(String profileIccid, String profileSmdpAddress, String profileActivationCode) {
        return !TextUtils.isEmpty(profileIccid) && TextUtils.isEmpty(profileSmdpAddress) && TextUtils.isEmpty(profileActivationCode);
    }

    private void proceedWithProfileReuse(Bundle bundle) {
        bundle.putSerializable("next_UI_step", UIStep.UI_SET_UP_SERVICES);
    }

    private void proceedWithProfileDownload(Bundle bundle, String profileSmdpAddress, String profileActivationCode) {
        bundle.putSerializable("next_UI_step", UIStep.UI_PREPARE_DOWNLOAD_PROFILE);
        // The activation code takes precedence: when both the code and the address are present,
        // only the code is sent.
        if (!TextUtils.isEmpty(profileActivationCode)) {
            eSIMUtil.sendProfileDownload(mDeviceId, "activation_code", profileActivationCode);
        } else if (!TextUtils.isEmpty(profileSmdpAddress)) {
            profileSmdpAddress = eSIMUtil.removeHttpPrefix(profileSmdpAddress);
            eSIMUtil.sendProfileDownload(mDeviceId, "smdp_address", profileSmdpAddress);
        } else {
            EsimLog.e(TAG, "proceedWithProfileDownload() - profileSmdpAddress : " + profileSmdpAddress + ", profileActivationCode : " + profileActivationCode);
        }
    }

    /**
     * Only the mIsOrangeOperator flow with selection 1 keeps the activity open and sends a
     * download request, by SM-DP address when present and otherwise by activation code, even if
     * that is empty. Every other case cancels and finishes.
     */
    @JavascriptInterface
    public void onProfileDownloadBackground(int selection, int ServiceStatus, String profileIccid, String ProfileSmdpAddress, String ProfileActivationCode) {
        EsimLog.d(TAG, "onProfileDownloadBackground() - selection : " + selection + " / serviceStatus : " + ServiceStatus + " / profileIccid : " + profileIccid
                     + " / ProfileSmdpAddress : " + ProfileSmdpAddress + " / ProfileActivationCode : " + ProfileActivationCode + " / isOrangeOperator : " + mIsOrangeOperator);
        Intent intent = new Intent();

        if (mIsOrangeOperator) {
            if (selection == 1) {
                if (!TextUtils.isEmpty(ProfileSmdpAddress)) {
                    ProfileSmdpAddress  = eSIMUtil.removeHttpPrefix(ProfileSmdpAddress);
                    eSIMUtil.sendProfileDownload(mDeviceId, "smdp_address", ProfileSmdpAddress);
                } else {
                    eSIMUtil.sendProfileDownload(mDeviceId, "activation_code", ProfileActivationCode);
                }
            } else {
                mParent.setResult(mParent.RESULT_CANCELED, intent);
                mParent.finish();
            }
        } else {
            mParent.setResult(mParent.RESULT_CANCELED, intent);
            mParent.finish();
        }
    }

    @JavascriptInterface
    public void onAccessToken(String tokenName, String tokenValue) {
        EsimLog.d(TAG,"onAccessToken() - tokenName : " +  tokenName);

        // An empty name or value is ignored.
        if (TextUtils.isEmpty(tokenName) || TextUtils.isEmpty(tokenValue)) {
            return;
        }

        // Names match case-insensitively and reach the listener in their lower-case form; any
        // other token name is dropped.
        if ("access_token".equalsIgnoreCase(tokenName)) {
            EsimLog.d(TAG,"success access_token");
            listener.sendUrlData("access_token", tokenValue);
        } else if ("authorization_code".equalsIgnoreCase(tokenName)) {
            EsimLog.d(TAG,"success authorization_code");
            listener.sendUrlData("authorization_code", tokenValue);
        }
    }
}

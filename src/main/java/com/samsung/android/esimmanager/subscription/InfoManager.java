/*
 * Holds the engine's per-session state as plain fields with getters and setters and no
 * synchronization. Operator requests set slot and MCC/MNC, and watch-side requests go through
 * setSecondaryDevice. The eligibility and push-token requests reuse the stored EID and ICCIDs
 * instead of reading them from the request. The entitlement version, lab-server check and user
 * agent are computed from mOperatorInfo and the stored app fields on every call, so they reflect
 * the latest setter at once. Server answers are stored by separate setters, and
 * initEsCompanionConfiguration resets the companion configuration list.
 */
package com.samsung.android.esimmanager.subscription;

import android.os.Build;

import com.samsung.android.esimmanager.subscription.flow.data.CompanionConfiguration;
import com.samsung.android.esimmanager.subscription.flow.data.Constants;
import com.samsung.android.esimmanager.subscription.rest.sgc.model.SgcGetOperatorInfoResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.ChangeSubscriptionRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckEligibleOnlyRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckServiceStatusRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.GetOperatorInfoRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.RefreshPushTokenRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.Request;
import com.samsung.android.esimmanager.subscription.uimediator.message.SetOperatorInfoRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.StartSubscriptionRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.ChangeSubscriptionType;
import com.samsung.android.esimmanager.util.DefaultArtifactVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What the engine knows during one session: the phone's SIM (primary device), the watch
 * (secondary device) as the last request described it, the operator the SIM belongs to, the push
 * token, the auth token, and what the entitlement server last answered.
 */
public class InfoManager {
    /**
     * The fallback protocol version, used whenever the operator info or its version string is
     * missing or empty.
     */
    private static final DefaultArtifactVersion DEFAULT_ENTITLEMENT_VERSION = new DefaultArtifactVersion("1.11");

    private String mPrimaryDeviceId;
    private String mPrimaryIccid;
    private String mPrimaryImsi;
    private String mPrimaryMcc;
    private String mPrimaryMnc;
    /**
     * The slot the last operator request named; it is 0 until one arrives.
     */
    private int mSlotIndex;

    private String mSecondaryDeviceImei;
    private String mSecondaryDeviceEid;
    /**
     * The watch's installed profile ICCIDs. Null and an empty list both mean no profile, as
     * isEsimProfileExist shows.
     */
    private List<String> mSecondaryDeviceIccids;
    private String mSecondaryDeviceModelName;
    private String mSecondaryDeviceSwVersion;
    private String mSecondaryDeviceNickName;
    /**
     * The entitlement server address the last watch request named; the lab-server check compares
     * against it.
     */
    private String mEsAddress;

    private String mAppName;
    private String mAppVersion;

    private SgcGetOperatorInfoResponse mOperatorInfo;
    private String mEsSenderId;
    private HashMap<String, String> mEsGcmToken;
    private boolean mGcmTokenReady;
    private String mAuthToken;

    private ChangeSubscriptionType mChangeSubscriptionType;
    /**
     * Starts as an empty list, so addCompanionConfiguration never meets null.
     * initEsCompanionConfiguration swaps in a new list, which leaves lists returned earlier
     * unchanged.
     */
    private List<CompanionConfiguration> mEsCompanionConfigurations = new ArrayList<>();
    private int mServiceStatus;
    private String mNotEnabledURL;
    private String mNotEnabledContentsType;
    private String mNotEnabledUserData;
    private String mSubscriptionServiceUrl;
    private String mSubscriptionServiceContentsType;
    private String mSubscriptionServiceUrlParams;

    // Primary device: the phone and the SIM in the chosen slot.

    public String getPrimaryDeviceId() {
        return mPrimaryDeviceId;
    }

    public void setPrimaryDeviceId(String primaryDeviceId) {
        mPrimaryDeviceId = primaryDeviceId;
    }

    public String getPrimaryIccid() {
        return mPrimaryIccid;
    }

    public void setPrimaryIccid(String primaryIccid) {
        mPrimaryIccid = primaryIccid;
    }

    public String getPrimaryImsi() {
        return mPrimaryImsi;
    }

    public void setPrimaryImsi(String primaryImsi) {
        mPrimaryImsi = primaryImsi;
    }

    public String getPrimaryMcc() {
        return mPrimaryMcc;
    }

    public String getPrimaryMnc() {
        return mPrimaryMnc;
    }

    /**
     * Null until an operator request gave both codes.
     */
    public String getPrimaryMccMnc() {
        // For example, MCC 310 and MNC 260 give 310260. The codes are joined exactly as the
        // request sent them.
        if (mPrimaryMcc == null || mPrimaryMnc == null) {
            return null;
        }
        return mPrimaryMcc + mPrimaryMnc;
    }

    public int getSlotIndex() {
        return mSlotIndex;
    }

    // Operator.

    public void setOperatorInfoRequest(GetOperatorInfoRequest request) {
        // Records only the slot and the codes. Unlike the SetOperatorInfoRequest overload, it
        // leaves app name, version and nickname as they were.
        mSlotIndex = request.getSlotIndex();
        mPrimaryMcc = request.getPrimaryMcc();
        mPrimaryMnc = request.getPrimaryMnc();
    }

    public void setOperatorInfoRequest(SetOperatorInfoRequest request) {
        mSlotIndex = request.getSlotIndex();
        mPrimaryMcc = request.getPrimaryMcc();
        mPrimaryMnc = request.getPrimaryMnc();
        // App name and version feed getUserAgent, so a null here brings back that method's
        // defaults.
        mAppName = request.getAppName();
        mAppVersion = request.getAppVersion();
        mSecondaryDeviceNickName = request.getSecondaryDeviceNickName();
    }

    public SgcGetOperatorInfoResponse getOperatorInfo() {
        return mOperatorInfo;
    }

    public void setOperatorInfo(SgcGetOperatorInfoResponse operatorInfo) {
        mOperatorInfo = operatorInfo;
    }

    /**
     * After this, every operator-derived getter returns its fallback: false, null, or version
     * 1.11.
     */
    public void initOperatorInfo() {
        mOperatorInfo = null;
    }

    public boolean isEntitlementSupported() {
        return mOperatorInfo != null && mOperatorInfo.isEntitlementSupported();
    }

    /**
     * The ES protocol version the operator declares; 1.11 when it declares none.
     */
    public DefaultArtifactVersion getEntitlementVersion() {
        // An empty string counts as absent. For example, "2.0" is parsed into a new version object
        // on each call, while "" returns the shared 1.11 constant.
        if (mOperatorInfo == null || mOperatorInfo.getEntitlementVersion() == null
                || mOperatorInfo.getEntitlementVersion().isEmpty()) {
            return DEFAULT_ENTITLEMENT_VERSION;
        }
        return new DefaultArtifactVersion(mOperatorInfo.getEntitlementVersion());
    }

    public boolean isEntitlementAuthenticationGenericParam() {
        return mOperatorInfo != null && mOperatorInfo.isEntitlementAuthenticationGenericParam();
    }

    public String getSubcriptionIdPolicy() {
        return mOperatorInfo == null ? null : mOperatorInfo.getSubscriptionIdPolicy();
    }

    /**
     * True when the operator's server is an Ericsson one and the request went to one of the
     * operator's lab addresses.
     */
    public boolean isEricssonTestServer() {
        // Any other server vendor, or no operator at all, returns false before the lab list is
        // read.
        if (mOperatorInfo == null || mOperatorInfo.getEntitlementServerVendor() != Constants.ES_VENDOR_ERICSSON) {
            return false;
        }
        List<String> labUrls = mOperatorInfo.getEntitlementLabUrl();
        // List.contains uses equals, so the stored address must match a lab entry character for
        // character; a trailing slash on only one side fails the match.
        return labUrls != null && mEsAddress != null && labUrls.contains(mEsAddress);
    }

    public String getEsSenderId() {
        return mEsSenderId;
    }

    public void setEsSenderId(String esSenderId) {
        mEsSenderId = esSenderId;
    }

    public void setEsGcmToken(HashMap<String, String> esGcmToken) {
        mEsGcmToken = esGcmToken;
    }

    public boolean isGcmTokenReady() {
        return mGcmTokenReady;
    }

    public void setGcmTokenReady(boolean ready) {
        mGcmTokenReady = ready;
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    public void putAuthToken(String authToken) {
        mAuthToken = authToken;
    }

    /**
     * Sent with every request to the entitlement server: the app and its version as the host
     * manager gave them, then the platform and model.
     */
    public String getUserAgent() {
        // With app Foo and version 2.1, the agent reads Foo/2.1 (Android <release>; <model>). With
        // no version the slash is left out, and with no name CompanionDevice stands in.
        String app = mAppName == null ? "CompanionDevice" : mAppName;
        String version = mAppVersion == null ? "" : "/" + mAppVersion;
        return app + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    // Secondary device: the watch, as the last request described it.

    private void setSecondaryDevice(Request request, String eid, List<String> iccids) {
        mSecondaryDeviceImei = request.getSecondaryDeviceImei();
        mSecondaryDeviceModelName = request.getSecondaryDeviceModel();
        mSecondaryDeviceSwVersion = request.getSecondaryDeviceSwVersion();
        mSecondaryDeviceEid = eid;
        mSecondaryDeviceIccids = iccids;
        mEsAddress = request.getEsAddress();
    }

    public void setStartSubscriptionRequest(StartSubscriptionRequest request) {
        setSecondaryDevice(request, request.getSecondaryDeviceEID(), request.getIccidList());
    }

    public void setCheckServiceStatusRequest(CheckServiceStatusRequest request) {
        // Here the status request's ICCID getter supplies the profile list.
        setSecondaryDevice(request, request.getSecondaryDeviceEID(), request.getSecondaryDeviceIccid());
    }

    public void setChangeSubscriptionRequest(ChangeSubscriptionRequest request) {
        setSecondaryDevice(request, request.getSecondaryDeviceEID(), request.getIccidList());
        // Only this request type updates the change type, so it stays null until a change request
        // arrives.
        mChangeSubscriptionType = request.getType();
    }

    public void setCheckEligibleOnlyRequest(CheckEligibleOnlyRequest request) {
        // Passes the stored EID and ICCIDs back in, so they survive while IMEI, model, software
        // version and address are replaced.
        setSecondaryDevice(request, mSecondaryDeviceEid, mSecondaryDeviceIccids);
    }

    public void setRefreshPushTokenRequest(RefreshPushTokenRequest request) {
        setSecondaryDevice(request, mSecondaryDeviceEid, mSecondaryDeviceIccids);
    }

    public String getSecondaryDeviceImei() {
        return mSecondaryDeviceImei;
    }

    public String getSecondaryDeviceEid() {
        return mSecondaryDeviceEid;
    }

    public List<String> getSecondaryDeviceIccids() {
        return mSecondaryDeviceIccids;
    }

    public String getSecondaryDeviceModelName() {
        return mSecondaryDeviceModelName;
    }

    public String getSecondaryDeviceSwVersion() {
        return mSecondaryDeviceSwVersion;
    }

    public String getSecondaryDeviceNickName() {
        return mSecondaryDeviceNickName;
    }

    /**
     * True when the watch reported at least one installed profile.
     */
    public boolean isEsimProfileExist() {
        return mSecondaryDeviceIccids != null && !mSecondaryDeviceIccids.isEmpty();
    }

    public ChangeSubscriptionType getChangeSubscriptionType() {
        return mChangeSubscriptionType;
    }

    // What the entitlement server last answered.

    public void initEsCompanionConfiguration() {
        // Replaces the list rather than clearing it, so a list already returned by
        // getEsCompanionConfigurations keeps its entries.
        mEsCompanionConfigurations = new ArrayList<>();
    }

    public void addCompanionConfiguration(CompanionConfiguration companionConfiguration) {
        mEsCompanionConfigurations.add(companionConfiguration);
    }

    public List<CompanionConfiguration> getEsCompanionConfigurations() {
        return mEsCompanionConfigurations;
    }

    public void setServiceStatus(int serviceStatus) {
        mServiceStatus = serviceStatus;
    }

    public String getNotEnabledURL() {
        return mNotEnabledURL;
    }

    public void setNotEnabledURL(String notEnabledURL) {
        mNotEnabledURL = notEnabledURL;
    }

    public String getNotEnabledContentsType() {
        return mNotEnabledContentsType;
    }

    public void setNotEnabledContentsType(String notEnabledContentsType) {
        mNotEnabledContentsType = notEnabledContentsType;
    }

    public String getNotEnabledUserData() {
        return mNotEnabledUserData;
    }

    public void setNotEnabledUserData(String notEnabledUserData) {
        mNotEnabledUserData = notEnabledUserData;
    }

    public String getSubscriptionServiceUrl() {
        return mSubscriptionServiceUrl;
    }

    public void setSubscriptionServiceUrl(String subscriptionServiceUrl) {
        mSubscriptionServiceUrl = subscriptionServiceUrl;
    }

    public String getSubscriptionServiceContentsType() {
        return mSubscriptionServiceContentsType;
    }

    public void setSubscriptionServiceContentsType(String subscriptionServiceContentsType) {
        mSubscriptionServiceContentsType = subscriptionServiceContentsType;
    }

    public String getSubscriptionServiceUrlParams() {
        return mSubscriptionServiceUrlParams;
    }

    public void setSubscriptionServiceUrlParams(String subscriptionServiceUrlParams) {
        mSubscriptionServiceUrlParams = subscriptionServiceUrlParams;
    }
}

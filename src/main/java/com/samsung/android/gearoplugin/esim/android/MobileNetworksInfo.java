/*
 * Holds the state of one eSIM activation run as a serializable object: supported activation
 * methods, the address list and chosen address, the web view request to load, the current UI step
 * and which extra steps are required. setMobileNetworksInfo fills the support flags in one call
 * and marks the data as loaded. The derived getters combine those flags into decisions. initData
 * puts fields back to their starting values and runs both on construction and on clear(). Most
 * other members are plain accessors that store and return values and references unchanged.
 */
package com.samsung.android.gearoplugin.esim.android;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MobileNetworksInfo implements Serializable {

    private static final String TAG = MobileNetworksInfo.class.getSimpleName();

    /**
     * Address chosen from mESAdrList; null until set.
     */
    private String mSelectedESAdr;
    /**
     * setESAdr replaces this with the caller's list rather than a copy, so later changes to either
     * are shared.
     */
    private ArrayList<String> mESAdrList = new ArrayList<>();
    private String mOperatorName;
    private boolean mESSupport;
    private boolean mOnlineSupport;
    private boolean mQRSupport;
    private boolean mOfflineSupport;
    private boolean mExtendedAuthSupport;
    private int mSupportedGear;
    /**
     * Call forking value supplied with the support flags; kept apart from mCallForkingStatus,
     * which has its own setter.
     */
    private boolean mCallForkingStatusFromSGC;
    private boolean mCallForkingStatus;
    private UIStep mUIStep;
    private int mPhoneScenarioType;
    /**
     * Set to true only by setMobileNetworksInfo and reset to false by initData, so it marks that
     * the support flags have been set since the last reset.
     */
    private boolean mLoadAllInfo;
    private String mMethodType;
    private String mUrl;
    /**
     * Starts as an empty map, but setWebviewData swaps in the caller's map, so a later clear()
     * empties that same map.
     */
    private HashMap<String, String> mHeaders = new HashMap<>();
    private String mBody;
    private boolean mOpenIDRequired;
    private CcRequireType mCcRequireType;
    private PprType mPprRequireType;
    private String mCarrierName = "";
    private String mProfileId = "";
    private boolean mIsOrangeOperator;

    // constructor : Initialize member variables
    public MobileNetworksInfo() {
        EsimLog.d(TAG, "create instance of MobileNetworksInfo.");
        initData();
    }

    public enum CcRequireType {
        NONE,
        REQUIRED
    }

    /**
     * Resets every field except mOperatorName, mCarrierName and mProfileId, which keep their
     * values across clear(). The UI step returns to UI_CHECK_PRECONDITION and mLoadAllInfo returns
     * to false.
     */
    private void initData() {
        mUIStep = UIStep.UI_CHECK_PRECONDITION;
        mPhoneScenarioType = 0;
        mLoadAllInfo = false;

        mExtendedAuthSupport = false;
        mOfflineSupport = false;
        mQRSupport = false;
        mOnlineSupport = false;
        mESSupport = false;
        // The list and the map are cleared in place, which also empties any list or map a caller
        // passed in through the setters.
        mESAdrList.clear();
        mSupportedGear = 0;
        mSelectedESAdr = null;
        mMethodType = null;
        mUrl = null;
        mHeaders.clear();
        mBody = null;
        mOpenIDRequired = false;

        mCallForkingStatusFromSGC = false;
        mCallForkingStatus = false;
        mPprRequireType = PprType.NONE;
        mCcRequireType = CcRequireType.NONE;
        mIsOrangeOperator = false;
    }

    public void clear() {
        EsimLog.d(TAG, "clear()");
        initData();
    }

    public void setMobileNetworksInfo(final boolean esSupport, final boolean odaSupport,
                                      final boolean qrSupport, final boolean offlineSupport,
                                      final boolean extendedAuthSupport, final boolean bCallForkingStatus,
                                      final int supportedGear) {
        mESSupport = esSupport;
        // odaSupport is stored as the online flag; getODASupport still needs esSupport as well.
        mOnlineSupport = odaSupport;
        mQRSupport = qrSupport;
        mOfflineSupport = offlineSupport;
        mExtendedAuthSupport = extendedAuthSupport;
        mCallForkingStatusFromSGC = bCallForkingStatus;
        mSupportedGear = supportedGear;

        EsimLog.d(TAG, "setMobileNetworksInfo() - mESSupport : " + mESSupport + ", onlineSupport : " + mOnlineSupport
                + ", mQRSupport : " + mQRSupport + ", mOfflineSupport : " + mOfflineSupport
                + ", mExtendedAuthSupport : " + mExtendedAuthSupport + ", mCallForkingStatusFromSGC : "
                + mCallForkingStatusFromSGC + ", mSupportedGear : " + supportedGear);

        mLoadAllInfo = true;
    }

    public void setWebviewData(final String methodType, final String url,
                               final HashMap<String, String> header, final String body,
                               final boolean isOpenIDConnect) {
        // header and body may carry authentication data, so they are not logged
        EsimLog.d(TAG, "setWebviewData() - methodType : " + methodType + ", url : " + url);

        mMethodType = methodType;
        mUrl = url;
        mHeaders = header;
        mBody = body;
        mOpenIDRequired = isOpenIDConnect;
    }

    public void setUrl(final String url) {
        mUrl = url;
    }

    public boolean isSubscriptionFiveOrSeven() {
        // True when neither ODA (ES and online together) nor offline is supported. For example, ES
        // on, online off and offline off gives true, while offline on alone gives false.
        if (!getODASupport() && !mOfflineSupport) {
            return true;
        }
        return false;
    }

    public boolean getLoadAllInfo() {
        return mLoadAllInfo;
    }

    public boolean getESSupport() {
        return mESSupport;
    }

    public void setESSupport(final boolean mESSupport) {
        this.mESSupport = mESSupport;
    }

    public boolean getODASupport() {
        // Online activation counts only together with ES support: online true but ES false gives
        // false.
        if (mESSupport == true && mOnlineSupport == true) {
            return true;
        }
        return false;
    }

    public boolean getQRSupport() {
        return mQRSupport;
    }

    public boolean getOfflineSupport() {
        return mOfflineSupport;
    }

    public boolean isSupporteSIMActivation() {
        // QR support alone is enough to count as supported; ES without online is not.
        return getODASupport() || getQRSupport() || getOfflineSupport();
    }

    public boolean isOnlySupportOffline() {
        // Checks the raw flags, not getODASupport: offline with online set but ES off still
        // returns false.
        return mOfflineSupport && !mESSupport && !mOnlineSupport && !mQRSupport;
    }

    public boolean getExtendedAuthSupport() {
        return mExtendedAuthSupport;
    }

    public int getSupportedGear() {
        return mSupportedGear;
    }

    public boolean getCallForkingStatusFromSGC() {
        return mCallForkingStatusFromSGC;
    }

    public ArrayList<String> getESAdr() {
        return mESAdrList;
    }

    public void setESAdr(final ArrayList<String> esAdrList) {
        mESAdrList = esAdrList;
    }

    public String getSelectedESAdr() {
        return mSelectedESAdr;
    }

    public void setSelectedESAdr(final String selectedESAdr) {
        mSelectedESAdr = selectedESAdr;
    }

    public String getOperatorName() {
        return mOperatorName;
    }

    public void setOperatorName(final String operatorName) {
        mOperatorName = operatorName;
    }

    public UIStep getUIStep() {
        return mUIStep;
    }

    public void setUIStep(final UIStep step) {
        EsimLog.d(TAG, "setUIStep() - step : " + step);

        mUIStep = step;
    }

    public int getPhoneScenarioType() {
        return mPhoneScenarioType;
    }

    public void setPhoneScenarioType(final int phoneScenarioType) {
        mPhoneScenarioType = phoneScenarioType;
    }

    public String getMethodType() {
        return mMethodType;
    }

    public String getUrl() {
        return mUrl;
    }

    public HashMap<String, String> getHeaders() {
        return mHeaders;
    }

    public String getBody() {
        return mBody;
    }

    public boolean getOpenIDRequired() {
        return mOpenIDRequired;
    }

    public PprType getPprRequireType() {
        return mPprRequireType;
    }

    public void setPprRequireType(final PprType pprRequireType) {
        mPprRequireType = pprRequireType;
    }

    public CcRequireType getCcRequireType() {
        return mCcRequireType;
    }

    public void setCcRequireType(final CcRequireType ccRequireType) {
        mCcRequireType = ccRequireType;
    }

    public String getCarrierName() {
        return mCarrierName;
    }

    public void setCarrierName(final String carrierName) {
        mCarrierName = carrierName;
    }

    public String getProfileId() {
        return mProfileId;
    }

    public void setProfileId(final String profileId) {
        mProfileId = profileId;
    }

    public boolean getCallForkingStatus() {
        return mCallForkingStatus;
    }

    public void setCallForkingStatus(final boolean bCallForkingStatus) {
        mCallForkingStatus = bCallForkingStatus;
    }

    public void setIsOrangeOperator(final boolean isOrangeOperator) {
        mIsOrangeOperator = isOrangeOperator;
    }

    public boolean getIsOrangeOperator() {
        return mIsOrangeOperator;
    }
}

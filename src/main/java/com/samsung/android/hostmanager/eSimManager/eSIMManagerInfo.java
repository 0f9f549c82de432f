/*
 * Keeps one shared record of eSIM operator, subscription and service-check results, read back
 * through getters by other parts of the program. Three bulk setters each overwrite their own group
 * of fields, and all three also write mResult and mResultCode, so the last one called decides what
 * getResult returns. Three init methods reset overlapping field groups, and clear() runs all
 * three. List arguments are stored as the caller's own objects, so later clears and caller edits
 * affect the same list.
 */
package com.samsung.android.hostmanager.eSimManager;

import com.samsung.android.hostmanager.aidl.CheckServiceData;
import com.samsung.android.hostmanager.aidl.WebviewDataHeaders;
import com.samsung.android.hostmanager.eSimManager.log.EsimLog;

import java.util.ArrayList;

public class eSIMManagerInfo {
    private static eSIMManagerInfo mESIMManagerInfo;
    private final static String TAG = eSIMManagerInfo.class.getSimpleName();

    /**
     * Written by setCheckServiceStatus and reset by initCheckStatusInfo. This is the field getType
     * returns.
     */
    private String mType;

    /**
     * Written only by setDataForPolling and not read by any method here.
     */
    private String type;

    /**
     * These lists start empty, so the getters return non-null lists until a setter replaces them
     * with whatever list it was given, which may be null.
     */
    private ArrayList<String> mSMDPAdrList = new ArrayList<>();
    private ArrayList<String> mSMDSAdrList = new ArrayList<>();
    private ArrayList<String> mESAdrList = new ArrayList<>();
    private ArrayList<WebviewDataHeaders> mHeaders = new ArrayList<>();
    private ArrayList<CheckServiceData> mCheckServiceDataList = new ArrayList<>();

    private String mResult;
    private int mResultCode;
    private boolean mESSupport;
    private boolean mOnlineSupport;
    private boolean mQRSupport;
    private boolean mOfflineSupport;
    private boolean mCallforkingSupport;
    private boolean mExtendedAuthSupport;
    private String authCode;
    private String acToken;
    private String mOpenIDState;
    private String esAddress;
    private String mRedirectURL;
    private String mApiName;
    private String mErrCode;
    private String mErrString;
    private String mOperatorName;
    private boolean mOneNumberQueryAllowed;
    private boolean mManageSubscriptionSupport;
    private boolean mUnSubscribeSupport;
    private String mGmFeature;
    private String mActivationCode;
    /**
     * Boxed so that null can mean "not set". initSubscriptionInfo resets it to null, while
     * setSubscriptionInfo autoboxes a primitive and so never leaves it null.
     */
    private Boolean mProvisioningRequired;
    private String mSelectedESAddress;
    private String mDownloadedProfileId;

    private String mMethodType;
    private String mUrl;
    private String mBody;

    private String mProfileSmdpAddress;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static eSIMManagerInfo getInstance() {
        if (null == mESIMManagerInfo) {
            mESIMManagerInfo = new eSIMManagerInfo();
        }
        return mESIMManagerInfo;
    }

    /**
     * Resets the operator and subscription groups. Check-status fields begin at Java defaults
     * (null) because field initialisers run first.
     */
    public eSIMManagerInfo() {
        initOperatorInfo();
        initSubscriptionInfo();
    }

    /**
     * Leaves mResultCode, mOperatorName, mManageSubscriptionSupport, mUnSubscribeSupport and
     * mGmFeature unchanged, so their last values stay readable.
     */
    public void initOperatorInfo() {
        mResult = null;
        mOneNumberQueryAllowed = false;
        mExtendedAuthSupport = false;
        mOfflineSupport = false;
        mQRSupport = false;
        mOnlineSupport = false;
        mESSupport = false;
        mCallforkingSupport = false;
        // Empties whichever list object is currently held. After setOperatorInfo that object is
        // the caller's list, so the caller sees it emptied as well.
        mSMDPAdrList.clear();
        mSMDSAdrList.clear();
        mESAdrList.clear();
    }
    /**
     * Leaves mResult, mResultCode and mDownloadedProfileId unchanged. It also clears
     * mSelectedESAddress and the error fields that setEsErrorCode and setCheckServiceStatus fill.
     */
    public void initSubscriptionInfo(){
        mMethodType = null;
        mUrl = null;
        // The null check is needed because setSubscriptionInfo and setCheckServiceStatus can store
        // a null headers list.
        if(mHeaders != null){
            mHeaders.clear();
        }
        mBody = null;
        mProfileSmdpAddress = null;
        mActivationCode = null;
        mProvisioningRequired = null;
        mSelectedESAddress = null;
        mApiName = null;
        mErrCode = null;
        mErrString = null;
    }


    /**
     * Shares mMethodType, mUrl, mHeaders and mBody with the subscription group, so calling it also
     * wipes a pending webview request from setSubscriptionInfo. It leaves the error fields
     * untouched.
     */
    public void initCheckStatusInfo() {
        mType = null;
        if (mCheckServiceDataList != null) {
            mCheckServiceDataList.clear();
        }
        mMethodType = null;
        mUrl = null;
        if (mHeaders != null) {
            mHeaders.clear();
        }
        mBody = null;
    }

    /**
     * Does not reset the polling fields from setDataForPolling, mDownloadedProfileId, or the
     * operator fields that initOperatorInfo skips.
     */
    public void clear() {
        initOperatorInfo();
        initSubscriptionInfo();
        initCheckStatusInfo();
    }

    public String getOperatorName() {
        return mOperatorName;
    }

    /**
     * Replaces every operator field in one call. It stores the three address lists by reference.
     */
    public void setOperatorInfo(String result, int resultCode,
                                boolean esSupport, boolean onlineSupport, boolean qrSupport,
                                boolean offlineSupport, ArrayList<String> smdpAdrList,
                                ArrayList<String> smdsAdrList, boolean callforkingSupport,
                                ArrayList<String> esAdrList, boolean extendedAuthSupport,
                                String operatorName, boolean oneNumberQueryAllowed, boolean manageSubscriptionSupport,
                                boolean unSubscribeSupport, String gmFeature) {

        EsimLog.d(TAG, "setOperatorInfo() - result : " + result + ", resultCode : " + resultCode
                + ", esSupport : " + esSupport + ", onlineSupport : " + onlineSupport +
                ", qrSupport : " + qrSupport + ", offlineSupport : " + offlineSupport +
                ", smdpAdrList : " + smdpAdrList + ", smdsAdrList : " + smdsAdrList +
                ", callforkingSupport : " + callforkingSupport + " , esAdrList : " + esAdrList +
                ", extendedAuthSupport : " + extendedAuthSupport +
                " operatorName : " + operatorName +
                ", oneNumberQueryAllowed : " + oneNumberQueryAllowed +
                ", manageSubscriptionSupport : " + manageSubscriptionSupport +
                ", unSubscribeSupport : " + unSubscribeSupport +
                ", gmFeature : " + gmFeature);

        // mResult and mResultCode are also written by setSubscriptionInfo and
        // setCheckServiceStatus. For example, calling setOperatorInfo with code 0 and then
        // setSubscriptionInfo with code 1 makes getResultCode return 1.
        mResult = result;
        mResultCode = resultCode;
        mESSupport = esSupport;
        mOnlineSupport = onlineSupport;
        mQRSupport = qrSupport;
        mOfflineSupport = offlineSupport;
        mSMDPAdrList = smdpAdrList;
        mSMDSAdrList = smdsAdrList;
        mCallforkingSupport = callforkingSupport;
        mESAdrList = esAdrList;
        mExtendedAuthSupport = extendedAuthSupport;
        mOperatorName = operatorName;
        mOneNumberQueryAllowed = oneNumberQueryAllowed;
        mManageSubscriptionSupport = manageSubscriptionSupport;
        mUnSubscribeSupport = unSubscribeSupport;
        mGmFeature = gmFeature;
    }

    /**
     * Does not touch the error fields or mSelectedESAddress, so values left by an earlier call
     * remain.
     */
    public void setSubscriptionInfo( String result, int resultCode,
                                     String methodType, String url, ArrayList<WebviewDataHeaders> headers,
                                     String body, String profileSmdpAddress, String activationCode,
                                     boolean provisioningRequired) {

        EsimLog.d(TAG, "setSubscriptionInfo() - result : " + result + ", resultCode : " + resultCode +
                ", provisioningRequired : " + provisioningRequired +
                " / Webview - url : " + url + ", headers : " + headers + ", body : " + body +
                " / Download - profileSmdpAddress : " + profileSmdpAddress + ", " +
                "activationCode : " + activationCode);

        mResult = result;
        mResultCode = resultCode;
        mMethodType = methodType;
        mUrl = url;
        mHeaders = headers;
        mBody = body;
        mProfileSmdpAddress = profileSmdpAddress;
        mActivationCode = activationCode;
        // The primitive argument is autoboxed, so getProvisioningRequired returns a non-null
        // Boolean after this call.
        mProvisioningRequired = provisioningRequired;
    }

    /**
     * These three fields are also overwritten by setCheckServiceStatus and set back to null by
     * initSubscriptionInfo, so their values reflect whichever of these ran last.
     */
    public void setEsErrorCode(String apiName, String errCode, String errString) {

        EsimLog.d(TAG, "setEsErrorCode() - apiName : " + apiName + ", errCode : " + errCode + ", errString : " + errString);

        mApiName = apiName;
        mErrCode = errCode;
        mErrString = errString;
    }


    /**
     * Overwrites the same webview fields (method, url, headers, body) that setSubscriptionInfo
     * uses, as well as the error fields.
     */
    public void setCheckServiceStatus(String result,int resultCode, String type, ArrayList<CheckServiceData> checkServiceDataList,
                                      String methodType, String url, ArrayList<WebviewDataHeaders> headers, String body,
                                      String apiName, String errCode, String errString){

        EsimLog.d(TAG, "setCheckServiceStatus() - result : " + result + ", resultCode : " + resultCode +  ", mType : " + type +
                ", checkServiceDataList : " + checkServiceDataList +
                " / WebviewData - url : " + url + ", headers : " + headers + ", body : " + body +
                " / apiName : " + apiName  + " / errCode : " + errCode + " / errString : " + errString);

        mResult = result;
        mResultCode = resultCode;
        mType = type;
        // Stores the caller's list. A later initCheckStatusInfo clears that same object, unless it
        // is null.
        mCheckServiceDataList = checkServiceDataList;
        mMethodType = methodType;
        mUrl = url;
        mHeaders = headers;
        mBody = body;
        mApiName = apiName;
        mErrCode = errCode;
        mErrString = errString;
    }


    public String getResult() {
        return mResult;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public boolean getESSupport() {
        return mESSupport;
    }

    public boolean getManageSubscriptionSupport() {
        return mManageSubscriptionSupport;
    }

    public boolean getOnlineSupport() {
        return mOnlineSupport;
    }

    public boolean getQRsupport() {
        return mQRSupport;
    }

    public boolean getOfflineSupport() {
        return mOfflineSupport;
    }

    public boolean getExtendedAuthSupport() {
        return mExtendedAuthSupport;
    }

    public boolean getOneNumberQueryAllowed() {
        return mOneNumberQueryAllowed;
    }

    public String getGmFeature() {
        return mGmFeature;
    }

    /**
     * Returns the held list itself, so changes made by the caller change the stored state.
     */
    public ArrayList<String> getSMDPAdr() {
        return mSMDPAdrList;
    }

    public ArrayList<String> getSMDSAdr() {
        return mSMDSAdrList;
    }

    public ArrayList<String> getESAdr() {
        return mESAdrList;
    }

    public boolean getCallforkingSupport() {
        return mCallforkingSupport;
    }

    public String getUrl(){
        return mUrl;
    }

    /**
     * May be null if a setter stored a null headers list.
     */
    public ArrayList<WebviewDataHeaders> getHeaders(){
        return mHeaders;
    }

    public String getBody(){
        return mBody;
    }

    public String getProfileSmdpAddress(){
        return mProfileSmdpAddress;
    }

    public String getActivationCode(){
        return mActivationCode;
    }

    public void setProvisioningRequired(Boolean provisioningRequired){
        this.mProvisioningRequired = provisioningRequired;
    }

    /**
     * Returns null until either setter has run, or after initSubscriptionInfo.
     */
    public Boolean getProvisioningRequired() {
        return this.mProvisioningRequired;
    }

    public String getApiName(){
        return mApiName;
    }

    public String getErrCode(){
        return mErrCode;
    }

    public String getErrString(){
        return mErrString;
    }

    /**
     * authCode, acToken, mOpenIDState, esAddress and mRedirectURL are written only by
     * setDataForPolling, and no init method or clear() resets them.
     */
    public String getAuthCode() {
        return authCode;
    }

    public String getAcToken() {
        return acToken;
    }

    public String getOpenIDState() {
        return mOpenIDState;
    }

    public String getEsAddress() {
        return esAddress;
    }

    /**
     * Reset to null by initSubscriptionInfo, so it must be set again after any subscription reset
     * or clear().
     */
    public void setSelectedESAddress(String ESAddress){
        mSelectedESAddress = ESAddress;
    }

    public String getSelectedESAddress(){
        return mSelectedESAddress;
    }

    public String getRedirectURL() {
        return mRedirectURL;
    }

    public void setDataForPolling(String type, String authCode, String acToken, String openIDState, String esAddress, String redirectUrl){
        this.type = type;
        this.authCode = authCode;
        this.acToken = acToken;
        this.mOpenIDState = openIDState;
        this.esAddress = esAddress;
        this.mRedirectURL = redirectUrl;
    }

    /**
     * Returns the value from setCheckServiceStatus, or null after initCheckStatusInfo.
     */
    public String getType() {
        return mType;
    }

    public String getDownloadedProfileId() {
        return mDownloadedProfileId;
    }

    /**
     * No init method or clear() resets this id, so it persists until it is set again.
     */
    public void setDownloadedProfileId(String profileId) {
        mDownloadedProfileId = profileId;
    }
}

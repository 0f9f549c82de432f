/*
 * Runs a companion-device subscription flow against a remote REST service. Public entry methods
 * record the request kind in mUIMediatorRequest and post message 18 to FlowSamsungHandler, which
 * authenticates when no auth token is stored, calls CheckEligibility unless eligibility is already
 * 1, and on message 19 picks the API call for the request kind. Each Retrofit callback runs
 * parseResponseBody, which stores tokens, parameters, download info and companion configurations
 * in fields, preferences and the info manager, then chains another call or ends the flow.
 * sendResponse posts the matching reply to the flow manager's handler and resets the request kind
 * and retry count.
 */
package com.samsung.android.esimmanager.subscription.flow.samsung.v1_11;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.esimmanager.subscription.auth.AuthManager;
import com.samsung.android.esimmanager.subscription.auth.data.AuthResponse;
import com.samsung.android.esimmanager.subscription.auth.exception.TokenCanNotBeSavedException;
import com.samsung.android.esimmanager.subscription.auth.openid.service.OpenIdData;
import com.samsung.android.esimmanager.subscription.flow.FlowBase;
import com.samsung.android.esimmanager.subscription.flow.FlowManager;
import com.samsung.android.esimmanager.subscription.flow.data.CompanionConfiguration;
import com.samsung.android.esimmanager.subscription.flow.data.CompanionServiceStatus;
import com.samsung.android.esimmanager.subscription.flow.data.FlowManagerEvents;
import com.samsung.android.esimmanager.subscription.rest.samsung.RestService;
import com.samsung.android.esimmanager.subscription.rest.samsung.model.AcquireConfigurationRequest;
import com.samsung.android.esimmanager.subscription.rest.samsung.model.CheckEligibilityRequest;
import com.samsung.android.esimmanager.subscription.rest.samsung.model.ManageServiceRequest;
import com.samsung.android.esimmanager.subscription.rest.samsung.model.ManageSubscriptionRequest;
import com.samsung.android.esimmanager.subscription.rest.samsung.model.Rcc14Response;
import com.samsung.android.esimmanager.subscription.uimediator.message.ChangeSubscriptionRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.ChangeSubscriptionResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckEligibleOnlyRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckEligibleOnlyResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckServiceStatusRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckServiceStatusResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.RefreshPushTokenRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.RefreshPushTokenResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.Request;
import com.samsung.android.esimmanager.subscription.uimediator.message.StartSubscriptionRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.StartSubscriptionResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.ChangeSubscriptionType;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.CheckServiceData;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.CheckServiceType;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.DownloadInfo;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.EsErrorCode;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.HttpMethod;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.OperationResult;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.ResultCode;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.ServiceStatus;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.ServiceSupport;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.SubscriptionStatus;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.WebViewData;
import com.samsung.android.esimmanager.subscription.util.PreferenceHelper;
import com.samsung.android.esimmanager.subscription.util.StrUtils;
import com.samsung.android.esimmanager.subscription.util.SubsLog;
import com.samsung.android.esimmanager.util.DefaultArtifactVersion;
import com.samsung.android.esimmanager.util.StatefulHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The fields below hold the flow's shared state and persist between requests, so a value set by
 * one response stays until a later response or entry method overwrites it.
 */
public class FlowSamsung extends FlowBase {
    /**
     * Version returned by getVersion when the three-argument constructor is used.
     */
    public static final DefaultArtifactVersion VERSION = new DefaultArtifactVersion("1.11");

    /**
     * Request kind in flight, one of the FlowManagerEvents request constants. sendResponse reads
     * it to choose the reply type and then resets it to 0, which matches none of its cases.
     */
    protected int mUIMediatorRequest;
    /**
     * Policy read from the info manager in init; the values "ICCID" and "IMSI" select how
     * mSubscriptionId is filled.
     */
    protected String mSubscriptionIdPolicy;
    protected String mSubscriptionId;
    /**
     * Set to null in init and passed unchanged, together with the next field, into every request
     * builder in this class.
     */
    protected String mTerminal_iccid;
    protected String mTerminal_ImsiEapBase64;
    /**
     * Eligibility state: 0 after init or checkEligibleOnly, 2 while an eligibility request is
     * being built or after it failed, and otherwise the server's CompanionAppEligibility value
     * once parsed. Only the value 1 lets the handler skip the eligibility call and go straight to
     * message 19.
     */
    protected int mCompanionAppEligibility;
    /**
     * Set by checkServiceStatus and changeSubscription and copied into their replies;
     * mCheckServiceType also picks the API call made on message 19.
     */
    protected CheckServiceType mCheckServiceType;
    protected ChangeSubscriptionType mChangeSubscriptionType;
    protected RestService mRestService;
    /**
     * Error details for the latest API call; each callback replaces it before parsing, so a reply
     * never carries an earlier call's code.
     */
    protected EsErrorCode mEsErrorCode;

    /**
     * True once a response carries RegisterNotifStatus 1; while true, eligibility and subscription
     * configuration requests leave out the push token.
     */
    private Boolean mRegisterPushStatus = false;
    /**
     * Reported in every start subscription reply; the ACTIVATED and ACTIVATING outcomes set it
     * false, the deactivated, web view and already-subscribed outcomes set it true.
     */
    private boolean mProvisioningRequired = true;

    /**
     * Outcome of the latest parseResponseBody call: 1 success, 2 token could not be saved, 3 push
     * token rejected, 100 no application parameters, otherwise the server's OperationResult value.
     */
    protected int mParseResponseBodyResult;
    /**
     * SubscriptionResult parameter of the latest response that carried one;
     * manageSubscriptionCallback branches on the values 1 and 2.
     */
    private int mSubscriptionResult;
    /**
     * Download info from the latest DownloadInfo characteristic, or null when that characteristic
     * had no parameters; a response without the characteristic keeps the earlier value.
     */
    private DownloadInfo mDownloadInfo;

    /**
     * Version this flow reports through getVersion.
     */
    protected DefaultArtifactVersion mTargetVersion;

    /**
     * Uses VERSION as the target version.
     */
    public FlowSamsung(Context context, int slotIndex, FlowManager flowManager) {
        this(context, slotIndex, flowManager, VERSION);
    }

    /**
     * init runs before mTargetVersion is assigned, so an overriding init sees it as null. The flow
     * handler is built on the flow manager's looper, so flow messages and the manager's own
     * messages are handled on the same thread.
     */
    public FlowSamsung(Context context, int slotIndex, FlowManager flowManager,
                DefaultArtifactVersion targetVersion) {
        super(context,slotIndex,flowManager);
        init(context, flowManager.getHandler().getLooper());
        mTargetVersion = targetVersion;
    }


    /**
     * Creates the handler, an AuthManager that is given that handler, and the REST service, then
     * derives mSubscriptionId from the policy: "ICCID" gives the primary ICCID, "IMSI" gives the
     * IMSI EAP value Base64-encoded, null or "NOT_USED" gives null. Any other policy value leaves
     * mSubscriptionId unassigned here.
     */
    protected void init(Context context, Looper looper) {
        mFlowHandler = new FlowSamsungHandler(looper);
        mAuthManager = new AuthManager(context,mFlowHandler,mTelephonyManagerWrapper);
        mRestService = new RestService(this);
        mSubscriptionIdPolicy = FlowManager.getsInfoManager().getSubcriptionIdPolicy();
        SubsLog.d("SubscriptionIdPolicy : "+mSubscriptionIdPolicy);
        mTerminal_iccid = null;
        mTerminal_ImsiEapBase64 = null;
        if(mSubscriptionIdPolicy!=null && !mSubscriptionIdPolicy.equals("NOT_USED")) {
            if(mSubscriptionIdPolicy.equals("ICCID")){
                mSubscriptionId = FlowManager.getsInfoManager().getPrimaryIccid();
            }
            else if(mSubscriptionIdPolicy.equals("IMSI")){
                String imsiEap = mTelephonyManagerWrapper.getImsiEap();
                mSubscriptionId = StrUtils.stringToBase64(imsiEap);
            }
        }
        else {
            mSubscriptionId = null;
        }
        // Starting at 0 forces the first request through the eligibility call, since only 1 skips
        // it.
        mCompanionAppEligibility = 0;

    }

    /**
     * Entry points only record the request kind, and its type where there is one, and post message
     * 18; the real work runs later on the handler's thread. mUIMediatorRequest must be set before
     * posting because the handler and sendResponse both route by it.
     */
    @Override
    public void startSubscription (StartSubscriptionRequest request) {
        mUIMediatorRequest = FlowManagerEvents.START_SUBSCRIPTION_REQUEST;
        mFlowHandler.obtainMessage(18, request).sendToTarget();
    }

    @Override
    public void checkServiceStatus (CheckServiceStatusRequest request) {
        mUIMediatorRequest = FlowManagerEvents.CHECK_SERVICE_STATUS_REQUEST;
        mCheckServiceType = request.getType();
        SubsLog.d("CheckServiceType : "+mCheckServiceType.name());
        mFlowHandler.obtainMessage(18, request).sendToTarget();
    }

    @Override
    public void checkEligibleOnly (CheckEligibleOnlyRequest request) {
        mUIMediatorRequest = FlowManagerEvents.CHECK_ELIGIBLE_ONLY_REQUEST;
        // Resetting to 0 makes message 18 always send a fresh eligibility request instead of
        // reusing an earlier positive result.
        mCompanionAppEligibility = 0;
        mFlowHandler.obtainMessage(18, request).sendToTarget();
    }

    @Override
    public void changeSubscription(ChangeSubscriptionRequest request) {
        mUIMediatorRequest = FlowManagerEvents.CHANGE_SUBSCRIPTION_REQUEST;
        mChangeSubscriptionType = request.getType();
        SubsLog.d("ChangeSubscriptionType : "+mChangeSubscriptionType.name());
        mFlowHandler.obtainMessage(18, request).sendToTarget();
    }

    @Override
    public void registerPushToken(RefreshPushTokenRequest request) {
        // A null request skips authentication and eligibility and posts message 20, which starts
        // the subscription configuration call at once. mUIMediatorRequest keeps its previous
        // value, so the reply goes to whichever request kind is still recorded, and to none after
        // a finished flow.
        if(request == null) {
            mFlowHandler.sendEmptyMessage(20);
        } else {
            mUIMediatorRequest = FlowManagerEvents.REFRESH_PUSH_TOKEN_REQUEST;
            mFlowHandler.obtainMessage(18, request).sendToTarget();
        }
    }

    /**
     * Builds the callback for CheckEligibility; its result decides whether the flow continues to
     * message 19, ends with a reply, or hands over to the flow manager through message 22.
     */
    protected retrofit2.Callback<Rcc14Response> checkEligibilityCallback() {
        retrofit2.Callback<Rcc14Response> cbCheckEligibility = new retrofit2.Callback<Rcc14Response>() {
            // A 2xx response with parse result 1 branches on the parsed eligibility: 1 either
            // finishes a check-eligible-only request or posts message 19, any other value fails
            // with ELIGIBILITY_FAIL. Parse result 3 posts message 22; other parse results set
            // eligibility to 2 and report SERVER_FAIL. Non-2xx responses and any thrown exception,
            // such as an unknown parameter name or a non-numeric value, go to errorHandle.
            @SuppressLint("MissingPermission")
            @Override
            public void onResponse(Call<Rcc14Response> call, Response<Rcc14Response> response) {
                mEsErrorCode = new EsErrorCode();
                mEsErrorCode.setApiName("CheckEligibility");
                mEsErrorCode.setErrCode(String.valueOf(response.code()));

                try {

                    if (response.isSuccessful()) {
                        if (parseResponseBody(response) == 1) {
                            SubsLog.d("CheckEligibility response : OPERATION_RESULT_SUCCESS");
                            if(mCompanionAppEligibility == 1) {
                                if(mUIMediatorRequest == FlowManagerEvents.CHECK_ELIGIBLE_ONLY_REQUEST) {
                                    sendResponse(OperationResult.SUCCESS, ResultCode.ELIGIBILITY_SUCCESS, null, null, null, null);
                                } else {
                                    mFlowHandler.sendEmptyMessage(19);
                                }
                            } else {
                                // When the server supplied a not-enabled URL a web view is
                                // offered: with no content type it is a GET of the URL with the
                                // user data appended as a query, otherwise a POST whose body is
                                // the user data passed through extractEncodedBody. "json" selects
                                // an application/json header and any other type an XML header.
                                // Without a URL webViewData stays null.
                                String contentType = FlowManager.getsInfoManager().getNotEnabledContentsType();
                                HashMap<String, String> headers = new HashMap<>();
                                WebViewData webViewData = null;
                              if (FlowManager.getsInfoManager().getNotEnabledURL() != null) {
                                    if(contentType == null) {
                                        headers.put("Content-type", "text/plain; charset=UTF-8");
                                        webViewData = WebViewData.builder()
                                                .methodType(HttpMethod.GET)
                                                .headers(headers)
                                                .url(makeNotEnabledUrl())
                                                .build();
                                    } else {
                                        if(contentType.equals("json")) {
                                            headers.put("Content-type","application/json");
                                        } else {
                                            headers.put("Content-type","text/xml; charset=UTF-8");
                                        }
                                        String body = extractEncodedBody(FlowManager.getsInfoManager().getNotEnabledUserData());
                                        SubsLog.d("Extracted body : " + body);
                                        webViewData = WebViewData.builder()
                                                .methodType(HttpMethod.POST)
                                                .headers(headers)
                                                .url(FlowManager.getsInfoManager().getNotEnabledURL())
                                                .body(body)
                                                .build();
                                    }
                                }
                                sendResponse(
                                        OperationResult.FAIL,
                                        ResultCode.ELIGIBILITY_FAIL,
                                        webViewData, null, null, mEsErrorCode);
                            }
                        } else if(mParseResponseBodyResult == 3){
                            // Parse result 3 means RegisterNotifStatus was 2 or 3; this branch
                            // sends no reply itself and message 22 passes the case to the flow
                            // manager.
                            mFlowHandler.sendEmptyMessage(22);
                        } else {
                            SubsLog.d("CheckEligibility response is not OPERATION_RESULT_SUCCESS");
                            mCompanionAppEligibility = 2;
                            sendResponse(
                                    OperationResult.FAIL,
                                    ResultCode.SERVER_FAIL,
                                    null, null, null, mEsErrorCode);
                        }
                    } else {
                        SubsLog.d("CheckEligibility Request failed : " + response.code());
                        errorHandle("CheckEligibility",call,this,response, mEsErrorCode);
                    }
                }catch(Exception e){
                    SubsLog.d("CheckEligibility Response is not correct : "+ e.getMessage());
                    // Leaving eligibility at 2 keeps a later message 18 from skipping the
                    // eligibility call.
                    mCompanionAppEligibility = 2;
                    errorHandle("CheckEligibility",call,this,response, mEsErrorCode);
                }
            }

            // A transport failure with no HTTP response reports SERVER_FAIL at once with the
            // exception message and does not pass through errorHandle's retry counting.
            @Override
            public void onFailure(Call<Rcc14Response> call, Throwable t) {
                SubsLog.d("ES connection failed : " + t.getMessage());
                mEsErrorCode = new EsErrorCode();
                mEsErrorCode.setApiName("CheckEligibility");
                mEsErrorCode.setErrString(t.getMessage());
                sendResponse(OperationResult.FAIL, ResultCode.SERVER_FAIL,null, null, null, mEsErrorCode);
            }
        };
        return cbCheckEligibility;
    }

    /**
     * Sets eligibility to 2 before building, so a response without a CompanionAppEligibility
     * parameter, or a build failure, leaves the flow not eligible. The push token, looked up by
     * the sender ID, is sent only when the token is ready and the server has not yet confirmed
     * registration.
     */
    protected CheckEligibilityRequest createCheckEligibilityRequest()
                throws IllegalArgumentException {
        mCompanionAppEligibility = 2;
        String notifToken = null;
        if (!FlowManager.getsInfoManager().isGcmTokenReady() || mRegisterPushStatus){
            notifToken = null;
        } else {
            String esSenderId = FlowManager.getsInfoManager().getEsSenderId();
            notifToken = PreferenceHelper.getPushToken().get(esSenderId);
        }

        // The auth token comes from preferences, where fetchTokenParams stores it from an earlier
        // TOKEN characteristic.
        return CheckEligibilityRequest.make(1,
                FlowManager.getsInfoManager().getPrimaryDeviceId(),
                mSubscriptionId,
                mTerminal_iccid,
                mTerminal_ImsiEapBase64,
                FlowManager.getsInfoManager().getSecondaryDeviceImei(),
                FlowManager.getsInfoManager().getSecondaryDeviceModelName(),
                FlowManager.getsInfoManager().getSecondaryDeviceSwVersion(),
                PreferenceHelper.getAuthToken(),
                notifToken);

    }

    /**
     * The builder may throw, as it declares IllegalArgumentException. The catch treats a missing
     * auth token as the cause and starts authentication, whose SUCCESS result in handler case 1
     * calls checkEligible again; with a token present the failure is reported as
     * NOT_VALID_REQUEST.
     */
    private void checkEligible(){
        try {
            mRestService.asyncCheckEligibility(
                    createCheckEligibilityRequest(),
                    checkEligibilityCallback());
        } catch(Exception e){
            SubsLog.d("CheckEligibilityRequest is not valid : "+ e.getMessage());
            if(PreferenceHelper.getAuthToken()==null){
                mAuthManager.requestAuthenticate();
            } else {
                mEsErrorCode = new EsErrorCode();
                mEsErrorCode.setApiName("CheckEligibility");
                sendResponse(OperationResult.FAIL,
                        ResultCode.NOT_VALID_REQUEST,null, null, null, mEsErrorCode);
            }
        }
    }

    /**
     * Builds the callback for the subscription variant of AcquireConfiguration, used by start
     * subscription, push token refresh and the offline service check.
     */
    private retrofit2.Callback<Rcc14Response> acquireConfigurationForSubscriptionCallback() {
        retrofit2.Callback<Rcc14Response> cbAcquireConfigurationForSubscription = new retrofit2.Callback<Rcc14Response>() {
            // After a successful parse the current primary IMSI is saved as the previous one, then
            // the outcome depends on the request kind: push token refresh ends with SUCCESS, start
            // subscription maps the ICCID comparison to a reply or to ManageSubscription, and any
            // other kind, such as the offline service check, builds service data or calls
            // ManageService.
            @Override
            public void onResponse(Call<Rcc14Response> call, Response<Rcc14Response> response) {
                mEsErrorCode = new EsErrorCode();
                mEsErrorCode.setApiName("AcquireConfiguration");
                mEsErrorCode.setErrCode(String.valueOf(response.code()));
                try {
                    if (response.isSuccessful()) {
                        if (parseResponseBody(response) == 1) {
                            SubsLog.d("AcquireConfigurationForSubscription response : OPERATION_RESULT_SUCCESS");
                            String imsi = FlowManager.getsInfoManager().getPrimaryImsi();
                            PreferenceHelper.putPrevPrimaryImsi(imsi);
                            if(mUIMediatorRequest == FlowManagerEvents.REFRESH_PUSH_TOKEN_REQUEST) {
                                sendResponse(OperationResult.SUCCESS, ResultCode.SUCCESS, null, null, null, null);
                            } else if(mUIMediatorRequest == FlowManagerEvents.START_SUBSCRIPTION_REQUEST) {
                                // The comparison reads the companion configurations this response
                                // just added, so it must run before initEsCompanionConfiguration.
                                // Example: an installed ICCID matching a configuration with
                                // service status 3 gives DEACTIVATED, provisioning required and
                                // SECONDARY_DEVICE_ICCID_DEACTIVATED; no match gives
                                // NOT_SUBSCRIBED and a ManageSubscription call instead of a reply.
                                CompanionServiceStatus compResult = compareSecondaryDeviceIccids();
                                FlowManager.getsInfoManager().initEsCompanionConfiguration();
                                SubsLog.d("compareSecondaryDeviceIccids : "+compResult);
                                switch(compResult){
                                    case ACTIVATED :
                                        mProvisioningRequired = false;
                                        sendResponse(OperationResult.SUCCESS, ResultCode.SECONDARY_DEVICE_ICCID_ACTIVATED, null, null, null, null);
                                        break;
                                    case DEACTIVATED :
                                        mProvisioningRequired = true;
                                        sendResponse(OperationResult.SUCCESS, ResultCode.SECONDARY_DEVICE_ICCID_DEACTIVATED, null, null, null, null);
                                        break;
                                    case ACTIVATING :
                                        mProvisioningRequired = false;
                                        sendResponse(OperationResult.SUCCESS, ResultCode.SECONDARY_DEVICE_ICCID_ACTIVATING, null, null, null, null);
                                        break;
                                    case NOT_SUBSCRIBED :
                                        // The flow continues with ManageSubscription, whose
                                        // callback sends the final start subscription reply.
                                        manageSubscription();
                                        break;
                                }
                            } else {
                                CompanionServiceStatus compResult = compareSecondaryDeviceIccids();
                                SubsLog.d("compareSecondaryDeviceIccids : "+compResult);
                                List<CheckServiceData> checkServiceDataList;
                                // ACTIVATED and ACTIVATING reply with per-ICCID service data,
                                // DEACTIVATED starts ManageService whose success leads to a fresh
                                // AcquireConfiguration, and NOT_SUBSCRIBED replies with the
                                // service data, or with NOT_SUBSCRIBED when no eSIM profile exists
                                // and the list is null.
                                switch(compResult){
                                    case ACTIVATED :
                                    case ACTIVATING :
                                        checkServiceDataList = compareServiceConfiguration();
                                        sendResponse(OperationResult.SUCCESS, ResultCode.SUCCESS, null, null, checkServiceDataList, null);
                                        break;
                                    case DEACTIVATED :
                                        manageService();
                                        break;
                                    case NOT_SUBSCRIBED :
                                        checkServiceDataList = compareServiceConfiguration();
                                        if(checkServiceDataList == null) {
                                            sendResponse(OperationResult.SUCCESS, ResultCode.NOT_SUBSCRIBED, null, null, null, null);
                                        } else {
                                            sendResponse(OperationResult.SUCCESS, ResultCode.SUCCESS, null, null, checkServiceDataList, null);
                                        }
                                        break;
                                }
                                // Runs after the switch even when ManageService has only just been
                                // started; that chain parses its own response and compares the
                                // configurations it adds.
                                FlowManager.getsInfoManager().initEsCompanionConfiguration();
                            }
                        } else if(mParseResponseBodyResult == 3){
                            mFlowHandler.sendEmptyMessage(22);

                        }else {
                            SubsLog.d("AcquireConfigurationForSubscription response is not OPERATION_RESULT_SUCCESS");
                            sendResponse(
                                    OperationResult.FAIL,
                                    ResultCode.SERVER_FAIL,
                                    null, null, null, mEsErrorCode);
                        }
                    } else {
                        SubsLog.d("For subscription, AcquireConfiguration Request failed : " + response.code());
                        errorHandle("AcquireConfiguration", call, this, response, mEsErrorCode);
                    }
                }catch(Exception e){
                    SubsLog.d("For subscription, AcquireConfiguration Response is not correct : "+ e.getMessage());
                    errorHandle("AcquireConfiguration", call, this, response, mEsErrorCode);
                }
            }

            @Override
            public void onFailure(Call<Rcc14Response> call, Throwable t) {
                SubsLog.d("ES connection failed : " + t.getMessage());
                mEsErrorCode = new EsErrorCode();
                mEsErrorCode.setApiName("AcquireConfiguration");
                mEsErrorCode.setErrString(t.getMessage());
                sendResponse(OperationResult.FAIL, ResultCode.SERVER_FAIL,null, null, null, mEsErrorCode);
            }
        };
        return cbAcquireConfigurationForSubscription;
    }

    /**
     * Only the subscription variant may carry push registration fields, and only while the token
     * is ready and not yet registered; then the token, the fixed action 2 and the client package
     * name are set together, otherwise all three stay null.
     */
    protected AcquireConfigurationRequest createAcquireConfigurationRequest(boolean isSubscription)
                throws IllegalArgumentException{

        String notif_token = null;
        Integer notif_action = null;
        String notif_client = null;

        if(isSubscription) {
            if (FlowManager.getsInfoManager().isGcmTokenReady() && !mRegisterPushStatus) {
                String esSenderId = FlowManager.getsInfoManager().getEsSenderId();
                notif_token = PreferenceHelper.getPushToken().get(esSenderId);
                notif_action = 2;
                notif_client = "com.samsung.android.subscriptionManager";
            }
        }

        return AcquireConfigurationRequest.make(1,
                FlowManager.getsInfoManager().getPrimaryDeviceId(),
                mSubscriptionId,
                mTerminal_iccid,
                mTerminal_ImsiEapBase64,
                FlowManager.getsInfoManager().getSecondaryDeviceImei(),
                FlowManager.getsInfoManager().getSecondaryDeviceModelName(),
                FlowManager.getsInfoManager().getSecondaryDeviceSwVersion(),
                PreferenceHelper.getAuthToken(),
                notif_token,
                notif_action,
                notif_client
                );
    }

    /**
     * Build failures are handled as in checkEligible, with the stack trace also printed.
     */
    @SuppressLint("MissingPermission")
    private void acquireConfigurationForSubscription() {
         try {
             mRestService.asyncAcquireConfiguration(
                     createAcquireConfigurationRequest(true),
                     acquireConfigurationForSubscriptionCallback());
         } catch (Exception e) {
             e.printStackTrace();
             SubsLog.d("For subscription, AcquireConfigurationRequest is not valid : " + e.getMessage());
             if (PreferenceHelper.getAuthToken() == null) {
                 mAuthManager.requestAuthenticate();
             } else {
                 mEsErrorCode = new EsErrorCode();
                 mEsErrorCode.setApiName("AcquireConfiguration");
                 sendResponse(OperationResult.FAIL,
                         ResultCode.NOT_VALID_REQUEST, null, null, null, mEsErrorCode);
             }
         }
    }

    /**
     * Builds the callback for ManageSubscription, which ends the start or change subscription flow
     * with a reply.
     */
    protected retrofit2.Callback<Rcc14Response> manageSubscriptionCallback() {
        retrofit2.Callback<Rcc14Response> cbManageSubscription = new retrofit2.Callback<Rcc14Response>() {
            // After parse result 1, mSubscriptionResult decides: 1 opens the subscription web
            // view, 2 reports either a reusable installed profile or the download info, anything
            // else is a server failure. Every other parse result, including 3, reports SERVER_FAIL
            // here rather than posting message 22.
            @Override
            public void onResponse(Call<Rcc14Response> call, Response<Rcc14Response> response) {
                mEsErrorCode = new EsErrorCode();
                mEsErrorCode.setApiName("ManageSubscription");
                mEsErrorCode.setErrCode(String.valueOf(response.code()));
                try {
                    if (response.isSuccessful()) {
                        if (parseResponseBody(response) == 1) {
                            SubsLog.d("ManageSubscription response : OPERATION_RESULT_SUCCESS");
                            if(mSubscriptionResult == 1){
                                WebViewData webViewData = null;
                                // A null or empty content type gives a GET of makeSubscriptionUrl;
                                // otherwise a POST to the bare service URL with the decoded user
                                // data as body, with a JSON header for "json" and an XML header
                                // for any other type.
                                String contentType = FlowManager.getsInfoManager().getSubscriptionServiceContentsType();
                                HashMap<String, String> headers = new HashMap<>();
                                if (contentType == null || contentType.isEmpty()) {
                                    headers.put("Content-type", "text/plain; charset=UTF-8");
                                    webViewData = WebViewData.builder()
                                            .methodType(HttpMethod.GET)
                                            .headers(headers)
                                            .url(makeSubscriptionUrl())
                                            .build();
                                } else {
                                    if (contentType.equals("json")) {
                                        headers.put("Content-type","application/json");
                                    }else {
                                        headers.put("Content-type","text/xml; charset=UTF-8");
                                    }
                                    String body = extractEncodedBody(FlowManager.getsInfoManager().getSubscriptionServiceUrlParams());
                                    SubsLog.d("Extracted susbcriptionServiceUrlParams : " + body);
                                    webViewData = WebViewData.builder()
                                            .methodType(HttpMethod.POST)
                                            .headers(headers)
                                            .url(FlowManager.getsInfoManager().getSubscriptionServiceUrl())
                                            .body(body)
                                            .build();
                                }
                                mProvisioningRequired = true;
                                sendResponse(OperationResult.SUCCESS,
                                        ResultCode.OPEN_SUBSCRIPTION_WEBVIEW, webViewData, null, null, null);
                            } else if (mSubscriptionResult == 2) {
                                // Example: download info with an empty SMDP address and a profile
                                // ICCID equal to an installed one after normalization makes
                                // checkReuseProfile true, so the reply is
                                // SECONDARY_DEVICE_ICCID_DEACTIVATED without download info;
                                // otherwise SUBSCRIPTION_ALREADY_DONE carries mDownloadInfo.
                                if(mDownloadInfo != null) {
                                    mProvisioningRequired = true;
                                    if(checkReuseProfile(mDownloadInfo)){
                                        sendResponse(OperationResult.SUCCESS, ResultCode.SECONDARY_DEVICE_ICCID_DEACTIVATED, null, null, null, null);
                                    } else {
                                        sendResponse(OperationResult.SUCCESS, ResultCode.SUBSCRIPTION_ALREADY_DONE, null, mDownloadInfo, null, null);
                                    }
                                } else {
                                    SubsLog.d("DownloadInfo is Empty");
                                    sendResponse(OperationResult.FAIL, ResultCode.SERVER_FAIL, null, null, null, mEsErrorCode);
                                }

                            } else {
                                SubsLog.d("content body is not correct");
                                sendResponse(OperationResult.FAIL, ResultCode.SERVER_FAIL, null, null, null, mEsErrorCode);
                            }
                        } else {
                            SubsLog.d("ManageSubscription response is not OPERATION_RESULT_SUCCESS");
                            sendResponse(
                                    OperationResult.FAIL,
                                    ResultCode.SERVER_FAIL,
                                    null, null, null, mEsErrorCode);
                        }
                    } else {
                        SubsLog.d("ManageSubscription Request failed : " + response.code());
                        errorHandle("ManageSubscription",call,this, response, mEsErrorCode);
                    }
                }catch(Exception e){
                    SubsLog.d("ManageSubscription Response is not correct : "+ e.getMessage());
                    errorHandle("ManageSubscription",call,this, response, mEsErrorCode);
                }
            }

            @Override
            public void onFailure(Call<Rcc14Response> call, Throwable t) {
                SubsLog.d("ES connection failed : " + t.getMessage());
                mEsErrorCode = new EsErrorCode();
                mEsErrorCode.setApiName("ManageSubscription");
                mEsErrorCode.setErrString(t.getMessage());
                sendResponse(OperationResult.FAIL, ResultCode.SERVER_FAIL,null, null, null, mEsErrorCode);
            }
        };
        return cbManageSubscription;
    }

    /**
     * The operation type comes from the info manager's change subscription type, not from
     * mChangeSubscriptionType: UNSUBSCRIBE gives 1, CHANGE_SUBSCRIPTION gives 2, any other or null
     * value gives 0. Unlike the other builders it also sends the secondary device EID and
     * installed ICCIDs.
     */
    protected ManageSubscriptionRequest createManageSubscriptionRequest()
                throws IllegalArgumentException{

        int operation_type = 0;
        if(FlowManager.getsInfoManager().getChangeSubscriptionType() == ChangeSubscriptionType.UNSUBSCRIBE){
            operation_type = 1;
        } else if(FlowManager.getsInfoManager().getChangeSubscriptionType() == ChangeSubscriptionType.CHANGE_SUBSCRIPTION){
            operation_type = 2;
        }
        return ManageSubscriptionRequest.make(
                operation_type,
                1,
                FlowManager.getsInfoManager().getPrimaryDeviceId(),
                mSubscriptionId,
                mTerminal_iccid,
                mTerminal_ImsiEapBase64,
                FlowManager.getsInfoManager().getSecondaryDeviceImei(),
                FlowManager.getsInfoManager().getSecondaryDeviceEid(),
                FlowManager.getsInfoManager().getSecondaryDeviceIccids(),
                FlowManager.getsInfoManager().getSecondaryDeviceModelName(),
                FlowManager.getsInfoManager().getSecondaryDeviceSwVersion(),
                PreferenceHelper.getAuthToken());
    }

    /**
     * Reached from message 19 for a change subscription request and from the start subscription
     * path when no installed ICCID matched; build failures are handled as in checkEligible.
     */
    protected void manageSubscription() {
        try {
            mRestService.asyncManageSubscription(
                    createManageSubscriptionRequest(),
                    manageSubscriptionCallback());
        } catch (Exception e) {
            SubsLog.d("ManageSubscriptionRequest is not valid : " + e.getMessage());
            if (PreferenceHelper.getAuthToken() == null) {
                mAuthManager.requestAuthenticate();
            } else {
                mEsErrorCode = new EsErrorCode();
                mEsErrorCode.setApiName("ManageSubscription");
                sendResponse(OperationResult.FAIL,
                        ResultCode.NOT_VALID_REQUEST, null, null, null, mEsErrorCode);
            }
        }
    }


    /**
     * Builds the callback for ManageService; only parse result 1 continues, with the service
     * variant of AcquireConfiguration, and every other result reports SERVER_FAIL, so parse result
     * 3 does not post message 22 here.
     */
    protected retrofit2.Callback<Rcc14Response> manageServiceCallback() {
        retrofit2.Callback<Rcc14Response> cbManageService = new retrofit2.Callback<Rcc14Response>() {
            @SuppressLint("MissingPermission")
            @Override
            public void onResponse(Call<Rcc14Response> call, Response<Rcc14Response> response) {
                mEsErrorCode = new EsErrorCode();
                mEsErrorCode.setApiName("ManageService");
                mEsErrorCode.setErrCode(String.valueOf(response.code()));
                try {
                    if (response.isSuccessful()) {
                        if (parseResponseBody(response) == 1) {
                            SubsLog.d("ManageService response : OPERATION_RESULT_SUCCESS");
                            acquireConfiguration();
                        } else {
                            SubsLog.d("ManageService Response is not correct");
                            sendResponse(OperationResult.FAIL,
                                    ResultCode.SERVER_FAIL,
                                    null, null, null, mEsErrorCode);
                        }
                    } else {
                        SubsLog.d("ManageService Request failed : " + response.code());
                        errorHandle("ManageService",call,this, response, mEsErrorCode);
                    }
                }catch(Exception e){
                    SubsLog.d("ManageService Response is not correct : "+ e.getMessage());
                    errorHandle("ManageService",call,this, response, mEsErrorCode);
                }
            }

            @Override
            public void onFailure(Call<Rcc14Response> call, Throwable t) {
                SubsLog.d("ES connection failed : " + t.getMessage());
                mEsErrorCode = new EsErrorCode();
                mEsErrorCode.setApiName("ManageService");
                mEsErrorCode.setErrString(t.getMessage());
                sendResponse(OperationResult.FAIL, ResultCode.SERVER_FAIL,null, null, null, mEsErrorCode);
            }
        };
        return cbManageService;
    }

    /**
     * The two leading integers, the null argument and the "SharedNumber" name are the same in
     * every call; the installed ICCIDs of the secondary device are the per-call data.
     */
    protected ManageServiceRequest createManageServiceRequest()
                throws IllegalArgumentException {
        return ManageServiceRequest.make(
                1,
                3,
                FlowManager.getsInfoManager().getPrimaryDeviceId(),
                mSubscriptionId,
                mTerminal_iccid,
                mTerminal_ImsiEapBase64,
                FlowManager.getsInfoManager().getSecondaryDeviceImei(),
                FlowManager.getsInfoManager().getSecondaryDeviceIccids(),
                null,
                "SharedNumber",
                FlowManager.getsInfoManager().getSecondaryDeviceModelName(),
                FlowManager.getsInfoManager().getSecondaryDeviceSwVersion(),
                PreferenceHelper.getAuthToken());
    }

    /**
     * Reached from message 19 for SERVICE_CONFIG checks and for a deactivated service during the
     * offline check; build failures are handled as in checkEligible.
     */
    protected void manageService() {
        try{
            mRestService.asyncManageService(
                    createManageServiceRequest(),
                    manageServiceCallback());
        }catch(Exception e){
            SubsLog.d("ManageServiceRequest is not valid : "+ e.getMessage());
            if(PreferenceHelper.getAuthToken()==null){
                mAuthManager.requestAuthenticate();
            } else {
                mEsErrorCode = new EsErrorCode();
                mEsErrorCode.setApiName("ManageService");
                sendResponse(OperationResult.FAIL,
                        ResultCode.NOT_VALID_REQUEST, null, null, null, mEsErrorCode);
            }
        }
    }

    /**
     * Builds the callback for the service variant of AcquireConfiguration, which ends the service
     * status flow with a reply.
     */
    private retrofit2.Callback<Rcc14Response> acquireConfigurationCallback() {
        retrofit2.Callback<Rcc14Response> cbAcquireConfiguration = new retrofit2.Callback<Rcc14Response>() {
            // After a successful parse the service data is compared and only then are the
            // configurations reinitialised; a null list, meaning no eSIM profile, becomes
            // NOT_SUBSCRIBED. As a service status reply, any FAIL here is rewritten by
            // sendResponse to RETRY_SERVICE_CONFIG unless the check type is CHECK_ONE_NUMBER.
            @Override
            public void onResponse(Call<Rcc14Response> call, Response<Rcc14Response> response) {
                mEsErrorCode = new EsErrorCode();
                mEsErrorCode.setApiName("AcquireConfiguration");
                mEsErrorCode.setErrCode(String.valueOf(response.code()));
                try {
                    if (response.isSuccessful()) {
                        if (parseResponseBody(response) == 1) {
                            SubsLog.d("AcquireConfigurationForMdc response : OPERATION_RESULT_SUCCESS");
                            List<CheckServiceData> result = compareServiceConfiguration();
                            FlowManager.getsInfoManager().initEsCompanionConfiguration();
                            if(result == null) {
                                sendResponse(OperationResult.SUCCESS, ResultCode.NOT_SUBSCRIBED, null, null, null, null);
                            } else {
                                sendResponse(OperationResult.SUCCESS, ResultCode.SUCCESS, null, null, result, null);
                            }
                        } else {
                            SubsLog.d("AcquireConfigurationForMdc response is not OPERATION_RESULT_SUCCESS");
                            sendResponse(
                                    OperationResult.FAIL,
                                    ResultCode.SERVER_FAIL,
                                    null, null, null, mEsErrorCode);
                        }
                    } else {
                        SubsLog.d("For subscription, AcquireConfiguration Response is not correct : " + response.code());
                        errorHandle("AcquireConfiguration", call, this, response, mEsErrorCode);
                    }
                }catch(Exception e){
                    SubsLog.d("For Service, AcquireConfiguration Request failed : "+e.getMessage());
                    errorHandle("AcquireConfiguration",call,this, response, mEsErrorCode);
                }
            }

            @Override
            public void onFailure(Call<Rcc14Response> call, Throwable t) {
                SubsLog.d("ES connection failed : " + t.getMessage());
                mEsErrorCode = new EsErrorCode();
                mEsErrorCode.setApiName("AcquireConfiguration");
                mEsErrorCode.setErrString(t.getMessage());
                sendResponse(OperationResult.FAIL, ResultCode.SERVER_FAIL,null, null, null, mEsErrorCode);
            }
        };
        return cbAcquireConfiguration;
    }

    /**
     * Service variant, which never sends push registration fields; reached from message 19 for
     * CHECK_ONE_NUMBER and from the ManageService callback.
     */
    private void acquireConfiguration(){
        try {
            mRestService.asyncAcquireConfiguration(
                    createAcquireConfigurationRequest(false),
                    acquireConfigurationCallback());
        } catch(Exception e){
            SubsLog.d("AcquireConfigurationRequest is not valid : "+ e.getMessage());
            if(PreferenceHelper.getAuthToken()==null){
                mAuthManager.requestAuthenticate();
            } else {
                mEsErrorCode = new EsErrorCode();
                mEsErrorCode.setApiName("AcquireConfiguration");
                sendResponse(OperationResult.FAIL,
                        ResultCode.NOT_VALID_REQUEST, null, null, null, mEsErrorCode);
            }
        }
    }

    /**
     * Values starting with "encodedValue" are taken as "encodedValue=" followed by Base64 text and
     * decoded; anything else, including null, is returned unchanged. Example: "encodedValue=XYZ"
     * yields StrUtils.base64ToString("XYZ"), while "a=1&b=2" is returned as it is.
     */
    protected String extractEncodedBody(String encodedBody) {
        if(encodedBody!=null && encodedBody.startsWith("encodedValue")) {
            return StrUtils.base64ToString(encodedBody.split("encodedValue=")[1]);
        }
        return encodedBody;
    }

    /**
     * Drops a trailing F only from 20-character values so installed and server ICCIDs compare in
     * the same form. Example: "1234567890123456789F" becomes "1234567890123456789"; a 19-character
     * value or one ending in another character is returned as is, and null stays null.
     */
    private String normalizedIccid(String iccid) {
        String iccidTemp = null;
        if(iccid == null){
            iccidTemp = null;
        } else if(iccid.length() == 20 && iccid.endsWith("F")) {
            SubsLog.d("remove last padding F");
            iccidTemp = iccid.substring(0, 19);
        } else {
            iccidTemp = iccid;
        }
        return iccidTemp;
    }

    /**
     * A non-empty SMDP address gives false at once. With a non-empty profile ICCID and an eSIM
     * profile present, the result is true when any installed ICCID equals it after both are
     * normalized; a null download info, an empty ICCID or no profile gives false.
     */
    private boolean checkReuseProfile(DownloadInfo downloadInfo){

        boolean result = false;
        if(downloadInfo != null) {
            if(downloadInfo.getProfileSmdpAddress() != null && !downloadInfo.getProfileSmdpAddress().isEmpty()) {
                return result;
            }else if(downloadInfo.getProfileIccid() != null && !downloadInfo.getProfileIccid().isEmpty()){
                if (FlowManager.getsInfoManager().isEsimProfileExist())
                {
                    SubsLog.d("eSIM profile is exist");

                    List<String> installedIccids = FlowManager.getsInfoManager().getSecondaryDeviceIccids();
                    for (String iccid : installedIccids)
                    {
                        String installedIccid = normalizedIccid(iccid);
                        String esIccid = normalizedIccid(downloadInfo.getProfileIccid());
                        if (esIccid.equals(installedIccid))
                        {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Walks installed ICCIDs in order and, for each, every configuration from the server; the
     * first match with service status 1, 2 or 3 returns ACTIVATED, ACTIVATING or DEACTIVATED.
     * Matches with other statuses, such as 4 or the default 0, are passed over, and with no such
     * match or no eSIM profile the result is NOT_SUBSCRIBED. Example: installed [A, B] where A
     * matches status 4 and B matches status 1 gives ACTIVATED.
     */
    private CompanionServiceStatus compareSecondaryDeviceIccids()
    {
        CompanionServiceStatus result = CompanionServiceStatus.NOT_SUBSCRIBED;

        if (FlowManager.getsInfoManager().isEsimProfileExist())
        {
            SubsLog.d("eSIM profile is exist");

            List<String> installedIccids = FlowManager.getsInfoManager().getSecondaryDeviceIccids();
            List<CompanionConfiguration> esCompanionConfigurations = FlowManager.getsInfoManager().getEsCompanionConfigurations();

            for (String iccid : installedIccids)
            {
                String installedIccid = normalizedIccid(iccid);
                for (CompanionConfiguration esConfiguration : esCompanionConfigurations)
                {

                    String esIccid = normalizedIccid(esConfiguration.getIccid());
                    // Calling equals on the installed value means a null server ICCID never
                    // matches.
                    if (installedIccid.equals(esIccid))
                    {
                        if (esConfiguration.getServiceStatus() == 1)
                        {
                            SubsLog.d("Secondary device service is already activated");
                            result = CompanionServiceStatus.ACTIVATED;
                            return result;
                        }
                        else if (esConfiguration.getServiceStatus() == 2)
                        {
                            SubsLog.d("Secondary device service is activating");
                            result = CompanionServiceStatus.ACTIVATING;
                            return result;
                        }
                        else if (esConfiguration.getServiceStatus() == 3)
                        {
                            SubsLog.d("Secondary device service is deactivated");
                            result = CompanionServiceStatus.DEACTIVATED;
                            return result;
                        }
                    }
                }
            }
            SubsLog.d("Installed Iccid is not found from ES");
            return result;
        }
        else
        {
            SubsLog.d("No Installed Iccid");
            return result;
        }
    }

    /**
     * Returns null when no eSIM profile exists, which callers report as NOT_SUBSCRIBED; otherwise
     * one entry per installed ICCID, so an empty installed list gives an empty list and a SUCCESS
     * reply. Each entry starts as NO_DATA, NOT_SUBSCRIBED and UNKNOWN support and is updated from
     * every matching configuration, a later match overwriting an earlier one.
     */
    private List<CheckServiceData> compareServiceConfiguration(){

        List<CheckServiceData> checkServiceDataList = null;

        if (FlowManager.getsInfoManager().isEsimProfileExist())
        {
            SubsLog.d("eSIM profile is exist");
            checkServiceDataList = new ArrayList<>();
            List<String> installedIccids = FlowManager.getsInfoManager().getSecondaryDeviceIccids();
            List<CompanionConfiguration> esCompanionConfigurations = FlowManager.getsInfoManager().getEsCompanionConfigurations();

            for (String iccid : installedIccids)
            {
                // The entry keeps the installed ICCID as reported, not the normalized form used
                // for matching.
                CheckServiceData checkServiceData = CheckServiceData.builder()
                        .secondaryDeviceIccid(iccid)
                        .subscriptionStatus(SubscriptionStatus.NO_DATA)
                        .serviceStatus(ServiceStatus.NOT_SUBSCRIBED)
                        .callForkStatus(ServiceSupport.UNKNOWN)
                        .msgSyncStatus(ServiceSupport.UNKNOWN)
                        .logSyncStatus(ServiceSupport.UNKNOWN)
                        .build();

                String installedIccid = normalizedIccid(iccid);
                if (esCompanionConfigurations != null && !esCompanionConfigurations.isEmpty()) {
                    for (CompanionConfiguration esConfiguration : esCompanionConfigurations) {
                        String esIccid = normalizedIccid(esConfiguration.getIccid());
                        if (installedIccid.equals(esIccid)) {

                            // Support flags map 1 to SUPPORT and 0 to NOT_SUPPORT; any other value
                            // leaves UNKNOWN or what an earlier match set.
                            if (esConfiguration.getCallForStatus() == 1) {
                                checkServiceData.setCallForkStatus(ServiceSupport.SUPPORT);
                            } else if (esConfiguration.getCallForStatus() == 0) {
                                checkServiceData.setCallForkStatus(ServiceSupport.NOT_SUPPORT);
                            }

                            if (esConfiguration.getMSgSyncStatus() == 1) {
                                checkServiceData.setMsgSyncStatus(ServiceSupport.SUPPORT);
                            } else if (esConfiguration.getMSgSyncStatus() == 0) {
                                checkServiceData.setMsgSyncStatus(ServiceSupport.NOT_SUPPORT);
                            }

                            if (esConfiguration.getLogSyncStatus() == 1) {
                                checkServiceData.setLogSyncStatus(ServiceSupport.SUPPORT);
                            } else if (esConfiguration.getLogSyncStatus() == 0) {
                                checkServiceData.setLogSyncStatus(ServiceSupport.NOT_SUPPORT);
                            }

                            // ES service status: 1 activated, 2 activating, 3 deactivated, 4 no reuse
                            switch (esConfiguration.getServiceStatus()) {
                                case 1:
                                    checkServiceData.setSubscriptionStatus(SubscriptionStatus.ALREADY_SUBSCRIBED);
                                    checkServiceData.setServiceStatus(ServiceStatus.ACTIVATED);
                                    break;
                                case 2:
                                    checkServiceData.setSubscriptionStatus(SubscriptionStatus.ALREADY_SUBSCRIBED);
                                    checkServiceData.setServiceStatus(ServiceStatus.ACTIVATING);
                                    break;
                                case 3:
                                    checkServiceData.setSubscriptionStatus(SubscriptionStatus.ALREADY_SUBSCRIBED);
                                    checkServiceData.setServiceStatus(ServiceStatus.DEACTIVATED);
                                    break;
                                // Status 4 marks the subscription NO_REUSE with a deactivated
                                // service; values outside 1 to 4 keep the NO_DATA and
                                // NOT_SUBSCRIBED defaults.
                                case 4:
                                    checkServiceData.setSubscriptionStatus(SubscriptionStatus.NO_REUSE);
                                    checkServiceData.setServiceStatus(ServiceStatus.DEACTIVATED);
                                    break;
                            }
                        }
                    }
                }
                checkServiceDataList.add(checkServiceData);
            }
        } else {
            SubsLog.d("No Installed Iccid");
        }
        return checkServiceDataList;
    }

    /**
     * Appends the decoded user data as a query: service URL U with user data "a=1" gives "U?a=1";
     * with no user data the URL is returned alone.
     */
    private String makeSubscriptionUrl() {
        String subscriptionServiceUrl = FlowManager.getsInfoManager().getSubscriptionServiceUrl();
        String subsData = extractEncodedBody(FlowManager.getsInfoManager().getSubscriptionServiceUrlParams());
        if(subsData != null) {
            subscriptionServiceUrl = subscriptionServiceUrl+"?"+subsData;
        }
        return subscriptionServiceUrl;
    }

    /**
     * Joins the URL and user data the same way as makeSubscriptionUrl, but appends the user data
     * without passing it through extractEncodedBody.
     */
    protected String makeNotEnabledUrl() {
        String notEnabledUrl = FlowManager.getsInfoManager().getNotEnabledURL();
        String subsData = FlowManager.getsInfoManager().getNotEnabledUserData();
        if(subsData != null) {
            notEnabledUrl = notEnabledUrl+"?"+subsData;
        }
        return notEnabledUrl;
    }


    /**
     * Stores the value of each parameter named "token" in preferences; a save failure throws
     * TokenCanNotBeSavedException, which parseResponseBody turns into result 2. Other names are
     * only logged.
     */
    protected void fetchTokenParams(List<Rcc14Response.Parm> parms) throws TokenCanNotBeSavedException {

        for(Rcc14Response.Parm parm : parms) {
            SubsLog.d("name=\"" + parm.getName() + "\"");
            if (parm.getName().equals("token")) {
                PreferenceHelper.putAuthToken(parm.getValue());
            }
        }
    }

    /**
     * Replaces mDownloadInfo with a new object filled from the profile ICCID, SMDP address and
     * activation code parameters, or with null when there are no parameters. A name outside
     * ResponseParmTypes makes valueOf throw IllegalArgumentException, which leaves the callback's
     * try block and goes to errorHandle; listed names without a case are ignored.
     */
    private void fetchDownloadInfo(List<Rcc14Response.Parm> parms) {

        if(parms == null){
            SubsLog.d("Empty DownloadInfo");
            mDownloadInfo = null;
        } else {
            String profileSmdpAddress;
            mDownloadInfo = new DownloadInfo();
            for (Rcc14Response.Parm parm : parms) {
                SubsLog.d("name=\"" + parm.getName() + "\" value=\"" + parm.getValue() + "\"");
                switch (ResponseParmTypes.valueOf(parm.getName())) {
                    case ProfileIccid:
                        mDownloadInfo.setProfileIccid(parm.getValue());
                        break;
                    case ProfileSmdpAddress:
                        profileSmdpAddress = parm.getValue();
                        mDownloadInfo.setProfileSmdpAddress(profileSmdpAddress);
                        break;
                    case ProfileActivationCode:
                        mDownloadInfo.setActivationCode(parm.getValue());
                        break;
                }
            }
       }
    }

    /**
     * Builds one configuration from a CompanionConfiguration characteristic and adds it to the
     * info manager, where the comparison methods read it. Missing parameters keep their defaults,
     * an empty ICCID and 0 for every status, so an entry without ServiceStatus matches no status
     * case. A non-numeric value makes Integer.valueOf throw NumberFormatException, which the
     * callback routes to errorHandle.
     */
    private void fetchCompanionConfiguration(List<Rcc14Response.Parm> parms) {
        if(parms == null){
            SubsLog.d("Empty CompanionConfiguration");
        } else {

            String iccid = "";
            int serviceStatus = 0;
            int callForkStatus = 0;
            int msgSyncStatus = 0;
            int logSyncStatus = 0;
            int callFwdSupplStatus = 0;
            for (Rcc14Response.Parm parm : parms) {
                SubsLog.d("name=\"" + parm.getName() + "\" value=\"" + parm.getValue() + "\"");
                switch (ResponseParmTypes.valueOf(parm.getName())) {
                    case ICCID:
                        iccid = parm.getValue();
                        break;
                    case ServiceStatus:
                        serviceStatus = Integer.valueOf(parm.getValue());
                        break;
                    case CallForkStatus:
                        callForkStatus = Integer.valueOf(parm.getValue());
                        break;
                    case MsgSyncStatus:
                        msgSyncStatus = Integer.valueOf(parm.getValue());
                        break;
                    case LogSyncStatus:
                        logSyncStatus = Integer.valueOf(parm.getValue());
                        break;
                    case CallFwdSupplStatus:
                        callFwdSupplStatus = Integer.valueOf(parm.getValue());
                        break;
                    case ServiceExpiration:
                        parm.getValue();
                        break;
                }
            }

            CompanionConfiguration companionConfiguration = new CompanionConfiguration(
                    1,
                    iccid,
                    serviceStatus,
                    callForkStatus,
                    msgSyncStatus,
                    logSyncStatus,
                    callFwdSupplStatus);
            FlowManager.getsInfoManager().addCompanionConfiguration(companionConfiguration);
        }
    }

    /**
     * Returns the OperationResult parameter, 1 when absent, 100 when there are no parameters at
     * all, or 3 as soon as RegisterNotifStatus is 2 or 3. The early return skips later parameters:
     * for [OperationResult=1, RegisterNotifStatus=2, SubscriptionResult=1] the result is 3 and
     * SubscriptionResult is not stored. The parameters read before the return still update fields
     * and the info manager.
     */
    private int fetchApplicationParams(List<Rcc14Response.Parm> parms) {
        int result = 1;

        if(parms!=null) {
            for (Rcc14Response.Parm parm : parms) {
                SubsLog.d("name=\"" + parm.getName() + "\" value=\"" + parm.getValue() + "\"");
                switch (ResponseParmTypes.valueOf(parm.getName())) {
                    case CompanionAppEligibility:
                        mCompanionAppEligibility = Integer.valueOf(parm.getValue());
                        break;
                    case NotEnabledURL:
                        FlowManager.getsInfoManager().setNotEnabledURL(parm.getValue());
                        break;
                    case NotEnabledUserData:
                        FlowManager.getsInfoManager().setNotEnabledUserData(parm.getValue());
                        break;
                    case NotEnabledContentsType:
                        FlowManager.getsInfoManager().setNotEnabledContentsType(parm.getValue());
                        break;
                    case OperationResult:
                        result = Integer.valueOf(parm.getValue());
                        break;
                    case SubscriptionServiceURL:
                        FlowManager.getsInfoManager().setSubscriptionServiceUrl(parm.getValue());
                        break;
                    case SubscriptionServiceUserData:
                        FlowManager.getsInfoManager().setSubscriptionServiceUrlParams(parm.getValue());
                        break;
                    case SubscriptionServiceContentsType:
                        FlowManager.getsInfoManager().setSubscriptionServiceContentsType(parm.getValue());
                        break;
                    case SubscriptionResult:
                        mSubscriptionResult = Integer.valueOf(parm.getValue());
                        break;
                    // A missing or empty value clears the registered flag; 1 sets it, which stops
                    // later requests from sending the push token; any other number clears it.
                    case RegisterNotifStatus:
                        if(parm.getValue() == null || parm.getValue().isEmpty()) {
                            SubsLog.d("RegisterPushStatus value is null or empty");
                            mRegisterPushStatus = false;
                        } else {
                            SubsLog.d("RegisterPushStatus = "+Integer.valueOf(parm.getValue()));
                            if(Integer.valueOf(parm.getValue()) == 1) {
                                mRegisterPushStatus = true;
                            } else {
                                mRegisterPushStatus = false;
                                // Push token rejected by the server: a new authentication is needed
                                if (Integer.valueOf(parm.getValue()) == 2
                                        || Integer.valueOf(parm.getValue()) == 3) {
                                    return 3;
                                }
                            }
                        }
                        break;
                    case ServiceResult:
                        FlowManager.getsInfoManager().setServiceStatus(Integer.valueOf(parm.getValue()));
                        break;
                }
            }
        }
        else {
            SubsLog.d("Empty ApplicationParams");
            return 100;
        }

        SubsLog.d("fetchApplicationParams result : "+result);
        return result;
    }

    /**
     * Reads the nested characteristics of an APPLICATION block: DownloadInfo fills mDownloadInfo
     * and CompanionConfigurations adds one configuration per child. Other listed types are skipped
     * and unknown types throw from valueOf.
     */
    private void fetchApplicationCharacteristics(List<Rcc14Response.Characteristic> characteristics) {
        if(characteristics!=null) {
            for (Rcc14Response.Characteristic appCharType : characteristics) {
                switch (CharacteristicTypes.valueOf(appCharType.getType())) {

                    case DownloadInfo:
                        fetchDownloadInfo(appCharType.getParms());
                        break;
                    case CompanionConfigurations:
                        if (appCharType.getCharacteristics()!=null) {
                            for (Rcc14Response.Characteristic compConfig : appCharType.getCharacteristics()) {
                                fetchCompanionConfiguration(compConfig.getParms());
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Starts from 1 on every call and walks the top-level characteristics in order: TOKEN stores
     * the auth token, APPLICATION reads parameters and, only when they give 1, the nested
     * characteristics. With several APPLICATION blocks the last one sets the result. Only
     * TokenCanNotBeSavedException is caught here, giving 2; a null body or an unknown name throws
     * out to the callback's catch. The result is also kept in mParseResponseBodyResult, which
     * callbacks test for 3.
     */
    protected int parseResponseBody(Response<Rcc14Response> response){

        mParseResponseBodyResult = 1;

        try {
            for (Rcc14Response.Characteristic characteristic : response.body().getCharacteristics()) {
                SubsLog.d("type=\"" + characteristic.getType() + "\"");
                switch (CharacteristicTypes.valueOf(characteristic.getType())) {
                    case TOKEN:
                        fetchTokenParams(characteristic.getParms());
                        break;
                    case APPLICATION:
                        mParseResponseBodyResult = fetchApplicationParams(characteristic.getParms());
                        if(mParseResponseBodyResult == 1){
                            fetchApplicationCharacteristics(characteristic.getCharacteristics());
                        }
                        break;
                }
            }
        } catch (TokenCanNotBeSavedException e) {
            mParseResponseBodyResult = 2;
        }
        SubsLog.d("parseResponseBody result : "+mParseResponseBodyResult);
        return mParseResponseBodyResult;
    }


    /**
     * Returns the version passed to the constructor, VERSION by default.
     */
    public DefaultArtifactVersion getVersion() {
        return mTargetVersion;
    }

    /**
     * Handler whose cases chain the flow steps: 18 prepares a request, 0 authenticates, 1 takes an
     * authentication result, 19 picks the API call for the recorded request kind, 20 and 21 start
     * single calls, and 22 forwards to the flow manager.
     */
    public class FlowSamsungHandler extends StatefulHandler {
        public FlowSamsungHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage (Message msg) {
            // Base StatefulHandler processing runs first for every message.
            super.handleMessage(msg);

            switch(msg.what) {
                // Chooses the authentication path from what the request carries: an authorization
                // code becomes an OpenID access token request with the request's state, or null,
                // and redirect URL; an access token becomes an OpenID token request; neither
                // starts plain authentication.
                case 0:
                    Request request = (Request)msg.obj;
                    if(request.hasAuthCode()) {
                        OpenIdData openIdData = new OpenIdData();
                        openIdData.setAutorizationcode(request.getAuthCode());
                        if(request.hasOpenIdState()){
                            openIdData.setState(request.getOpenIdState());
                        } else {
                            openIdData.setState(null);
                        }
                        openIdData.setRedirectUrl(request.getRedirectUrl());
                        mAuthManager.requestOpenIdAccessToken(openIdData);
                    } else {
                        if(request.hasAcToken()) {
                            mAuthManager.requestOpenIdToken(request.getAcToken());
                        } else {
                            mAuthManager.requestAuthenticate();
                        }
                    }
                    break;
                // Expects an AuthResponse in obj and keeps its error code for the reply. SUCCESS
                // resumes the flow with the same eligibility decision as message 18; every other
                // result ends it with a reply, and WEB_VIEW_REQUIRED and MOBILE_DATA_REQUIRED are
                // reported with OperationResult.SUCCESS and their own result codes.
                case 1:
                    AuthResponse authResponse = (AuthResponse)msg.obj;
                    mEsErrorCode = authResponse.getEsErrorCode();
                    switch(authResponse.getResult()){
                        case NOT_VALID_REQUEST:
                            sendResponse(OperationResult.FAIL,
                                    ResultCode.NOT_VALID_REQUEST,null, null, null, mEsErrorCode);
                            break;
                        case SUCCESS:
                            if (mCompanionAppEligibility != 1) {
                                checkEligible();
                            } else {
                                sendEmptyMessage(19);
                            }
                            break;
                        case AUTH_FAIL:
                            sendResponse(OperationResult.FAIL,
                                    ResultCode.AUTH_FAIL,null, null, null, mEsErrorCode);
                            break;
                        case SERVER_FAIL:
                            sendResponse(OperationResult.FAIL,
                                    ResultCode.SERVER_FAIL,null, null, null, mEsErrorCode);
                            break;
                        case WEB_VIEW_REQUIRED:
                            sendResponse(OperationResult.SUCCESS,
                                    ResultCode.OPENID_REQUIRED,
                                    authResponse.getWebViewData(), null, null, null);
                            break;
                        case MOBILE_DATA_REQUIRED:
                            sendResponse(OperationResult.SUCCESS,
                                    ResultCode.MOBILE_DATA_REQUIRED,
                                    null, null, null, null);
                            break;
                    }
                    break;
                // Applies the request's server address when present and passes the REST service to
                // the auth manager before any call, so authentication requests go through it. Then
                // a missing auth token leads to message 0, eligibility other than 1 to the
                // eligibility call, and eligibility 1 straight to message 19.
                case 18:
                    Request commonRequest = (Request) msg.obj;
                    SubsLog.d("hasEsAddress : "+commonRequest.hasEsAddress());
                    if(commonRequest.hasEsAddress()){
                        mRestService.setBaseUrl(commonRequest.getEsAddress());
                    }
                    mAuthManager.setRestBase(mRestService);
                    SubsLog.d("CompanionAppEligibility : "+mCompanionAppEligibility);
                    if(PreferenceHelper.getAuthToken()==null){
                        obtainMessage(0,commonRequest).sendToTarget();
                    } else if (mCompanionAppEligibility != 1) {
                        checkEligible();
                    } else {
                        sendEmptyMessage(19);
                    }
                    break;
                // Dispatches on the recorded request kind: start subscription uses the
                // subscription configuration call, change subscription calls ManageSubscription, a
                // service check uses AcquireConfiguration, ManageService or the subscription
                // configuration call by check type, and push token refresh goes through message
                // 20. A check-eligible-only request has no case here because its callback replies
                // directly.
                case 19:
                    switch(mUIMediatorRequest) {
                        case FlowManagerEvents.START_SUBSCRIPTION_REQUEST :
                            acquireConfigurationForSubscription();
                            break;
                        case FlowManagerEvents.CHANGE_SUBSCRIPTION_REQUEST :
                            manageSubscription();
                            break;
                        case FlowManagerEvents.CHECK_SERVICE_STATUS_REQUEST :
                            if(mCheckServiceType == CheckServiceType.CHECK_ONE_NUMBER) {
                                acquireConfiguration();
                            } else if(mCheckServiceType == CheckServiceType.SERVICE_CONFIG){
                                manageService();
                            } else if(mCheckServiceType == CheckServiceType.SERVICE_CONFIG_OFFLINE){
                                acquireConfigurationForSubscription();
                            }
                            break;
                        case FlowManagerEvents.REFRESH_PUSH_TOKEN_REQUEST :
                            sendEmptyMessage(20);
                            break;
                    }
                    break;
                case 20:
                    acquireConfigurationForSubscription();
                    break;
                case 21:
                    checkEligible();
                    break;
                case 22:
                    // Let the flow manager handle the failed push token registration
                    mFlowManager.getHandler().sendEmptyMessage(FlowManagerEvents.FORCE_REFRESH_PUSH_TOKEN);
                    break;
            }
        }
    }

    /**
     * Exposes whether the server has confirmed push registration.
     */
    protected boolean getRegisterPushStatus(){
        return mRegisterPushStatus;
    }

    /**
     * Wraps the outcome in the reply type of the recorded request kind and posts it to the flow
     * manager's handler; arguments a reply type has no field for are dropped, for example download
     * info travels only in start subscription replies.
     */
    public void sendResponse(OperationResult result,
                             int resultCode,
                             WebViewData webviewData,
                             DownloadInfo downloadInfo,
                             List<CheckServiceData> checkServiceData,
                             EsErrorCode esErrorCode) {
        switch(mUIMediatorRequest) {
            case FlowManagerEvents.START_SUBSCRIPTION_REQUEST:
                StartSubscriptionResponse startSubscriptionResponse = StartSubscriptionResponse.builder()
                        .result(result)
                        .resultCode(resultCode)
                        .webViewData(webviewData)
                        .downloadInfo(downloadInfo)
                        .provisioningRequired(mProvisioningRequired)
                        .esErrorCode(esErrorCode)
                        .build();
                mFlowManager.getHandler().obtainMessage(FlowManagerEvents.START_SUBSCRIPTION_RESPONSE, startSubscriptionResponse).sendToTarget();
                break;

            case FlowManagerEvents.CHECK_SERVICE_STATUS_REQUEST:
                // Failures other than a single number check are reported with a common result code
                if(result == OperationResult.FAIL &&
                        mCheckServiceType != CheckServiceType.CHECK_ONE_NUMBER) {
                    resultCode = ResultCode.RETRY_SERVICE_CONFIG;
                }

                CheckServiceStatusResponse checkServiceStatusResponse = CheckServiceStatusResponse.builder()
                        .result(result)
                        .resultCode(resultCode)
                        .type(mCheckServiceType)
                        .webViewData(webviewData)
                        .checkServiceData(checkServiceData)
                        .esErrorCode(esErrorCode)
                        .build();
                mFlowManager.getHandler().obtainMessage(FlowManagerEvents.CHECK_SERVICE_STATUS_RESPONSE, checkServiceStatusResponse).sendToTarget();
                break;
            case FlowManagerEvents.CHECK_ELIGIBLE_ONLY_REQUEST:
                CheckEligibleOnlyResponse checkEligibleOnlyResponse = CheckEligibleOnlyResponse.builder()
                        .result(result)
                        .resultCode(resultCode)
                        .webViewData(webviewData)
                        .esErrorCode(esErrorCode)
                        .build();
                mFlowManager.getHandler().obtainMessage(FlowManagerEvents.CHECK_ELIGIBLE_ONLY_RESPONSE, checkEligibleOnlyResponse).sendToTarget();
                break;
            case FlowManagerEvents.CHANGE_SUBSCRIPTION_REQUEST:
                ChangeSubscriptionResponse changeSubscriptionResponse = ChangeSubscriptionResponse.builder()
                        .result(result)
                        .resultCode(resultCode)
                        .type(mChangeSubscriptionType)
                        .webViewData(webviewData)
                        .esErrorCode(esErrorCode)
                        .build();
                mFlowManager.getHandler().obtainMessage(FlowManagerEvents.CHANGE_SUBSCRIPTION_RESPONSE, changeSubscriptionResponse).sendToTarget();
                break;
            case FlowManagerEvents.REFRESH_PUSH_TOKEN_REQUEST:
                RefreshPushTokenResponse refreshPushTokenResponse = RefreshPushTokenResponse.builder()
                        .result(result)
                        .resultCode(resultCode)
                        .esErrorCode(esErrorCode)
                        .build();

                mFlowManager.getHandler().obtainMessage(FlowManagerEvents.REFRESH_PUSH_TOKEN_RESPONSE, refreshPushTokenResponse).sendToTarget();
                break;
        }
        // Resetting here means a second call within the same flow posts nothing, and the next
        // request starts with a cleared retry count.
        mUIMediatorRequest = 0;
        clearFlowRetryCount();
    }

    /**
     * Counts each HTTP-level failure of the current flow; once isRetryMaxCountReached reports the
     * limit the flow ends with SERVER_FAIL, otherwise the call, callback and response go to
     * RestService.errorHandle. The count is shared by all calls of a flow and cleared in
     * sendResponse.
     */
    protected void errorHandle(String apiName, Call call, retrofit2.Callback callback, Response response, EsErrorCode esErrorCode) {
        mFlowRetryCount++;
        if(isRetryMaxCountReached()){
            call.isCanceled();
            sendResponse(OperationResult.FAIL,
                    ResultCode.SERVER_FAIL,null, null, null, esErrorCode);
        } else {
            mRestService.errorHandle(apiName, call, callback, response);
        }
    }


    /**
     * Type strings are matched to these names with valueOf, so matching is exact and
     * case-sensitive and an unlisted type throws. VERS is accepted and skipped, and children of
     * CompanionConfigurations are read without checking their type.
     */
    enum CharacteristicTypes {
        VERS,
        TOKEN,
        APPLICATION,
        DownloadInfo,
        CompanionConfigurations,
        CompanionConfiguration
    }

    /**
     * Every fetch method matches parameter names to these constants with valueOf, so each name a
     * response may contain must be listed here, even without a handling case, or parsing throws
     * IllegalArgumentException.
     */
    enum ResponseParmTypes {
        AppID,
        CompanionAppEligibility,
        NotEnabledURL,
        NotEnabledUserData,
        NotEnabledContentsType,
        CompanionDeviceServices,
        CompanionDeviceService,
        CompanionDeviceStatus,
        OperationResult,
        SubscriptionServiceURL,
        SubscriptionServiceUserData,
        SubscriptionServiceContentsType,
        ProfileIccid,
        ProfileSmdpAddress,
        ProfileActivationCode,
        SubscriptionResult,
        ServiceResult,
        ICCID,
        ServiceStatus,
        CallForkStatus,
        MsgSyncStatus,
        LogSyncStatus,
        CallFwdSupplStatus,
        ServiceExpiration,
        RegisterNotifStatus,
    }
}

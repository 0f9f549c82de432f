/*
 * Runs one companion-app eligibility check against the carrier's provisioning service and reports
 * the outcome to the flow handler as CHECK_ELIGIBLE_ONLY_RESPONSE. Control arrives as handler
 * messages: once the base class reports a successful init, this class queues
 * MESSAGE_CHECK_ELIGIBILITY, and the server reply is handled when MESSAGE_CHECK_ELIGIBILITY_DONE
 * arrives. Every path that ends the check sends one response and then queues MESSAGE_CLEANUP;
 * after cancellation, all messages except cleanup are dropped. The acquire-configuration and
 * subscription-management callbacks do not belong to this flow and throw.
 */
package com.samsung.android.esimmanager.subscription.flow.mnoe;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.esimmanager.subscription.flow.data.FlowManagerEvents;
import com.samsung.android.esimmanager.subscription.flow.mnoe.api.AcquireConfigurationResponse;
import com.samsung.android.esimmanager.subscription.flow.mnoe.api.CheckEligibilityRequest;
import com.samsung.android.esimmanager.subscription.flow.mnoe.api.CheckEligibilityResponse;
import com.samsung.android.esimmanager.subscription.flow.mnoe.api.ManageSubscriptionResponse;
import com.samsung.android.esimmanager.subscription.flow.mnoe.api.Request;
import com.samsung.android.esimmanager.subscription.flow.mnoe.api.result.CompanionAppEligibility;
import com.samsung.android.esimmanager.subscription.flow.mnoe.api.result.Result;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckEligibleOnlyRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckEligibleOnlyResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.EsErrorCode;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.OperationResult;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.ResultCode;

public class CheckEligibleOnlyExecutionHandler extends ExecutionHandler {

    private static final String TAG = "CheckEligibleOnly";
    /**
     * The caller's request; only its secondary device IMEI and model are read, both when
     * validating and when building the request.
     */
    private CheckEligibleOnlyRequest mCheckEligibleOnlyRequest;

    protected CheckEligibleOnlyExecutionHandler(Context context, Looper looper, Handler flowHandler,
                                    CarrierConfig carrierConfig, CheckEligibleOnlyRequest checkEligOnlyRequest) {
        super(context, looper, flowHandler, carrierConfig);
        mCheckEligibleOnlyRequest = checkEligOnlyRequest;
    }

    /**
     * Builds the eligibility request from this device's IMEI, its IMSI or ICCID as the carrier
     * config says, and the secondary device's IMEI and model. If validation fails it reports
     * NOT_VALID_REQUEST, queues cleanup through sendResult and returns null; any request type
     * other than CHECK_ELIGIBILITY also yields null.
     */
    @Override
    protected Request createRequest(RequestType requestType) {
        Request request = null;
        TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        String id = telephonyManager.getSubscriberId();
        // ICCID carriers, such as the mock config, replace the subscriber id with the SIM serial
        // number; IMSI carriers, such as Verizon, keep the subscriber id.
        if (mCarrierConfig.getSubscriptionIdType().equals(CarrierConfig.SubscriptionIdType.ICCID)) {
            id = telephonyManager.getSimSerialNumber();
        }

        if (!areValidParameters(imei, id,
                                mCheckEligibleOnlyRequest.getSecondaryDeviceImei(),
                                mCheckEligibleOnlyRequest.getSecondaryDeviceModel())) {
            sendResult(OperationResult.FAIL, ResultCode.NOT_VALID_REQUEST,
                    new EsErrorCode("CheckEligibility", null, null));
        } else {
            switch (requestType) {
                case CHECK_ELIGIBILITY:
                    request = new CheckEligibilityRequest(imei,
                            id,
                            mCheckEligibleOnlyRequest.getSecondaryDeviceImei(),
                            mCheckEligibleOnlyRequest.getSecondaryDeviceModel());
                    break;
            }
        }
        return request;
    }

    /**
     * Turns the server reply into exactly one outcome: ignored after cancel, SERVER_FAIL for a
     * null reply or a failed result once retries run out, ELIGIBILITY_SUCCESS when eligibility is
     * ENABLED, and otherwise ELIGIBILITY_FAIL, with web view data attached when a not-enabled URL
     * is present.
     */
    @Override
    protected void onCheckEligibilityResponse(CheckEligibilityResponse response) {
        // A canceled execution has already ended, so a late reply sends no result and queues no
        // cleanup.
        if (mExecutionState ==  ExecutionState.CANCELED) {
            Log.e(TAG, "Response received after timeout. Ignore");
        } else {
            if (response == null) {
                Log.e(TAG, "Invalid response received");
                sendResult(OperationResult.FAIL, ResultCode.SERVER_FAIL,
                        new EsErrorCode("CheckEligibility", null, null));
            } else {
                int result = response.getResult();
                Log.i(TAG, "Result: " + Result.get(result));
                if (result != Result.SUCCESS.getValue()) {
                    // The retry path sends no result and no cleanup, leaving the execution open
                    // for the next reply.
                    if (shouldRetry()) {
                        retry(MESSAGE_CHECK_ELIGIBILITY);
                    } else {
                        // The server's result number becomes the error detail as text; for
                        // example, result 2 is reported as "2".
                        sendResult(OperationResult.FAIL, ResultCode.SERVER_FAIL,
                                new EsErrorCode("CheckEligibility", String.valueOf(result), null));
                    }
                } else {
                    int eligibility = response.getCompanionAppEligibility();
                    Log.i(TAG, "Companion app eligibility: " + CompanionAppEligibility.get(eligibility));
                    if (eligibility == CompanionAppEligibility.ENABLED.getValue()) {
                        sendResult(OperationResult.SUCCESS, ResultCode.ELIGIBILITY_SUCCESS,
                                new EsErrorCode("CheckEligibility", null, null));
                    } else {
                        // Without a URL there is no page to show, so a plain failure is sent.
                        if (TextUtils.isEmpty(response.getNotEnabledUrl())) {
                            sendResult(OperationResult.FAIL, ResultCode.ELIGIBILITY_FAIL,
                                    new EsErrorCode("CheckEligibility", null, null));
                        } else {
                            // Not eligible: hand over the carrier's web page to be shown
                            CheckEligibleOnlyResponse cInfo = CheckEligibleOnlyResponse.builder()
                                    .result(OperationResult.FAIL)
                                    .resultCode(ResultCode.ELIGIBILITY_FAIL)
                                    .webViewData(buildWebViewData(response.getNotEnabledContentType(),
                                            response.getNotEnabledUrl(),
                                            response.getNotEnabledUserData()))
                                    .esErrorCode(new EsErrorCode("CheckEligibility", null, null))
                                    .build();
                            // Sent directly instead of through sendResult, because sendResult
                            // cannot attach web view data; for the same reason, cleanup is queued
                            // here by hand.
                            mFlowHandler.obtainMessage(FlowManagerEvents.CHECK_ELIGIBLE_ONLY_RESPONSE, cInfo).sendToTarget();
                            sendEmptyMessage(MESSAGE_CLEANUP);
                        }
                    }
                }
            }
        }
    }

    /**
     * This handler only issues eligibility checks, so a configuration reply here is a wrong
     * dispatch and fails at once.
     */
    @Override
    protected void onAcquireConfigurationResponse(AcquireConfigurationResponse response) {
        throw new IllegalStateException("Response for AcquireConfiguration called from CheckEligibleOnly!!");
    }

    /**
     * Same as above: subscription management replies never belong to this flow.
     */
    @Override
    protected void onManageSubscriptionResponse(ManageSubscriptionResponse response) {
        throw new IllegalStateException("Response for ManageSubscription called from CheckEligibleOnly!!");
    }

    /**
     * Every failure and the plain success outcome go through here, so each reported response is
     * paired with a queued cleanup.
     */
    private void sendResult(OperationResult result, int resultCode, EsErrorCode esErrorCode) {
        CheckEligibleOnlyResponse eInfo = CheckEligibleOnlyResponse.builder()
                .result(result).resultCode(resultCode).esErrorCode(esErrorCode).build();
        mFlowHandler.obtainMessage(FlowManagerEvents.CHECK_ELIGIBLE_ONLY_RESPONSE, eInfo).sendToTarget();
        // Message 6 ends the execution
        sendEmptyMessage(MESSAGE_CLEANUP);
    }

    /**
     * Passes each message to the base class first, then maps outcomes: init failures, connection
     * and request failures and timeouts become SERVER_FAIL, an outdated MVS becomes
     * MVS_NOT_UP_TO_DATE, and an invalid carrier config becomes NOT_VALID_REQUEST.
     */
    @Override
    public void handleMessage(Message msg) {
        // Cleanup is let through even when canceled, so a canceled execution can still be torn
        // down; all other messages are dropped.
        if (msg.what != MESSAGE_CLEANUP
                && mExecutionState ==  ExecutionState.CANCELED) {
            Log.i(TAG, "Not processing as execution is canceled");
        } else {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_INIT_FAILED:
                case MESSAGE_CONNECTION_FAILED:
                case MESSAGE_REQUEST_FAILED:
                case MESSAGE_TIMEOUT:
                    sendResult(OperationResult.FAIL, ResultCode.SERVER_FAIL,
                            new EsErrorCode("CheckEligibility", null, null));
                    break;
                case MESSAGE_INIT_FAILED_MVS_NOT_UP_TO_DATE:
                    sendResult(OperationResult.FAIL, ResultCode.MVS_NOT_UP_TO_DATE,
                            new EsErrorCode("CheckEligibility", null, null));
                    break;
                case MESSAGE_INIT_FAILED_INVALID_CARRIER_CONFIG:
                    sendResult(OperationResult.FAIL, ResultCode.NOT_VALID_REQUEST,
                            new EsErrorCode("CheckEligibility", null, null));
                    break;
                case MESSAGE_INIT_SUCCESSFUL:
                    // Start the eligibility check request
                    sendEmptyMessage(MESSAGE_CHECK_ELIGIBILITY);
                    break;
                case MESSAGE_CHECK_ELIGIBILITY_DONE:
                    // A done message without a reply object is reported as a server failure here,
                    // so no null is cast and passed on.
                    if (msg.obj == null) {
                        sendResult(OperationResult.FAIL, ResultCode.SERVER_FAIL,
                                new EsErrorCode("CheckEligibility", null, null));
                    } else {
                        onCheckEligibilityResponse((CheckEligibilityResponse)msg.obj);
                    }
                    break;
            }
        }
    }
}

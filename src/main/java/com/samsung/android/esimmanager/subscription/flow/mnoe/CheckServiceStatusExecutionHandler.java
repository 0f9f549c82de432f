/*
 * Runs one check-service-status operation as a message-driven handler. When initialisation
 * succeeds it sends an AcquireConfiguration request built from the device IMEI, a subscriber or
 * SIM serial identifier, and the secondary device IMEI. It then matches the response against the
 * requested secondary-device ICCIDs and turns each one into a CheckServiceData entry. The list is
 * posted to the flow handler as CHECK_SERVICE_STATUS_RESPONSE, followed by MESSAGE_CLEANUP.
 * Failures are posted through sendResult, which also queues cleanup, and once the state is
 * CANCELED every message except cleanup is dropped.
 */
package com.samsung.android.esimmanager.subscription.flow.mnoe;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.samsung.android.esimmanager.EsimManagerHMConnection;
import com.samsung.android.esimmanager.subscription.flow.data.FlowManagerEvents;
import com.samsung.android.esimmanager.subscription.flow.mnoe.api.AcquireConfigurationRequest;
import com.samsung.android.esimmanager.subscription.flow.mnoe.api.AcquireConfigurationResponse;
import com.samsung.android.esimmanager.subscription.flow.mnoe.api.CheckEligibilityResponse;
import com.samsung.android.esimmanager.subscription.flow.mnoe.api.ManageSubscriptionResponse;
import com.samsung.android.esimmanager.subscription.flow.mnoe.api.Request;
import com.samsung.android.esimmanager.subscription.flow.mnoe.api.result.ActivationServiceStatus;
import com.samsung.android.esimmanager.subscription.flow.mnoe.api.result.FeatureStatus;
import com.samsung.android.esimmanager.subscription.flow.mnoe.api.result.Result;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckServiceStatusRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckServiceStatusResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.CheckServiceData;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.EsErrorCode;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.OperationResult;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.ResultCode;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.ServiceStatus;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.ServiceSupport;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.SubscriptionStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CheckServiceStatusExecutionHandler extends ExecutionHandler {
    private static final String TAG = "CheckServiceStatus";

    /**
     * Source of the secondary device IMEI and ICCID list, and of the type that is echoed back in
     * every response this handler posts, whether it succeeds or fails.
     */
    private CheckServiceStatusRequest mCheckServiceStatusRequest;

    protected CheckServiceStatusExecutionHandler(Context context, Looper looper,
            Handler flowHandler, CarrierConfig carrierConfig, CheckServiceStatusRequest
            checkServiceStatusRequest) {
        super(context, looper, flowHandler, carrierConfig);
        mCheckServiceStatusRequest = checkServiceStatusRequest;
    }

    /**
     * Returns null in three cases: the identifiers fail validation, the ICCID list is null or
     * empty, or the request type is not ACQUIRE_CONFIGURATION. In the first two cases a
     * FAIL/NOT_VALID_REQUEST response and cleanup have already been queued before null is
     * returned.
     */
    @Override
    protected Request createRequest(ExecutionHandler.RequestType requestType) {
        Request request = null;

        TelephonyManager telephonyManager = (TelephonyManager) mContext.
                getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        String subscriptionId = telephonyManager.getSubscriberId();
        // The subscription identifier defaults to getSubscriberId and is swapped for the SIM
        // serial number only when the carrier config asks for ICCID.
        if (mCarrierConfig.getSubscriptionIdType().equals(CarrierConfig.SubscriptionIdType.ICCID)) {
            subscriptionId = telephonyManager.getSimSerialNumber();
        }
        if (!areValidParameters(imei, subscriptionId, mCheckServiceStatusRequest
                .getSecondaryDeviceImei())) {
            sendResult(OperationResult.FAIL, ResultCode.NOT_VALID_REQUEST, new EsErrorCode
                    ("AcquireConfiguration", null, null));
        } else {
            // At least one secondary ICCID is required, because getCompanionConfigurations builds
            // exactly one result entry per listed ICCID, so an empty list would produce an empty
            // success response.
            if ((mCheckServiceStatusRequest.getSecondaryDeviceIccid() == null) ||
                    (mCheckServiceStatusRequest.getSecondaryDeviceIccid().isEmpty())) {
                sendResult(OperationResult.FAIL, ResultCode.NOT_VALID_REQUEST,
                        new EsErrorCode("AcquireConfiguration", null, null));
            } else {
                // Only ACQUIRE_CONFIGURATION yields a request; any other type falls through and
                // null is returned without posting a result.
                switch (requestType) {
                    case ACQUIRE_CONFIGURATION:
                        request = new AcquireConfigurationRequest(imei, subscriptionId,
                                mCheckServiceStatusRequest.getSecondaryDeviceImei());
                        break;
                    default:
                        break;
                }
            }
        }

        return request;
    }

    /**
     * This flow never issues CheckEligibility, so reaching this method is treated as an illegal
     * state rather than handled.
     */
    @Override
    protected void onCheckEligibilityResponse(CheckEligibilityResponse response) {
        throw new IllegalStateException("Response for CheckEligibility called from CheckServiceStatus!!");
    }

    @Override
    protected void onAcquireConfigurationResponse(AcquireConfigurationResponse response) {
        // A response that arrives after cancellation is only logged, so no second result is posted
        // after the timeout's result.
        if (mExecutionState == ExecutionHandler.ExecutionState.CANCELED) {
            EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Response received " +
                    "after timeout. Ignore");
        } else {
            if (response == null) {
                EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Invalid response" +
                        " received");
                sendResult(OperationResult.FAIL, ResultCode.SERVER_FAIL,
                        new EsErrorCode("AcquireConfiguration", null, null));
            } else {
                int result = response.getResult();
                EsimManagerHMConnection.getInstance().eSIMlogging("info", TAG, "Result: " +
                        Result.get(result));
                // A non-success code is retried while shouldRetry allows it; otherwise the raw
                // code goes into the error, e.g. result 5 gives
                // EsErrorCode("AcquireConfiguration", "5", null) with SERVER_FAIL.
                if (result != Result.SUCCESS.getValue()) {
                    if (shouldRetry()) {
                        retry(MESSAGE_ACQUIRE_CONFIGURATION);
                    } else {
                        sendResult(OperationResult.FAIL, ResultCode.SERVER_FAIL,
                                new EsErrorCode("AcquireConfiguration", String.valueOf
                                        (result), null));
                    }
                } else {
                    // Keys are the requested ICCIDs, each mapped to its matched configuration or
                    // to null when the server returned none for it.
                    HashMap<String, AcquireConfigurationResponse.CompanionConfiguration>
                            companionConfigMap = getCompanionConfigurations(response);

                    List<CheckServiceData> checkServiceDataList = new ArrayList<>();
                    // Iteration follows HashMap order, so the entries in checkServiceDataList need
                    // not follow the order of the requested ICCIDs.
                    for (Iterator<String> iterator = companionConfigMap.keySet().iterator();
                         iterator.hasNext(); ) {
                        String iccid = iterator.next();
                        AcquireConfigurationResponse.CompanionConfiguration configuration =
                                companionConfigMap.get(iccid);
                        CheckServiceData checkServiceData;
                        // A matched configuration with any unrecognised status aborts the whole
                        // operation with SERVER_FAIL and discards entries already built. An
                        // unmatched ICCID gets a NO_DATA placeholder instead.
                        if (configuration != null) {
                            checkServiceData = buildCheckServiceData(configuration);
                            if (checkServiceData == null) {
                                sendResult(OperationResult.FAIL, ResultCode.SERVER_FAIL, new EsErrorCode
                                        ("AcquireConfiguration", null, null));
                                return;
                            }
                        } else {
                            checkServiceData = buildCheckServiceData(iccid);
                        }
                        checkServiceDataList.add(checkServiceData);
                    }

                    // Success is posted directly rather than through sendResult because only this
                    // response carries the checkServiceData list; cleanup is then queued the same
                    // way sendResult does it.
                    mFlowHandler.obtainMessage(
                            FlowManagerEvents.CHECK_SERVICE_STATUS_RESPONSE,
                            CheckServiceStatusResponse.builder()
                                    .result(OperationResult.SUCCESS)
                                    .resultCode(ResultCode.SUCCESS)
                                    .checkServiceData(checkServiceDataList)
                                    .type(mCheckServiceStatusRequest.getType())
                                    .webViewData(null)
                                    .esErrorCode(new EsErrorCode("AcquireConfiguration", null, null))
                                    .build())
                            .sendToTarget();
                    sendEmptyMessage(MESSAGE_CLEANUP);
                }
            }
        }
    }

    /**
     * For each requested ICCID, stores the first configuration whose getIccid equals it. If the
     * response array is null or nothing matches, it stores null for that ICCID. Example: requested
     * [A, B] with a response holding only A gives {A: configA, B: null}. A duplicated requested
     * ICCID collapses to one key.
     */
    private HashMap<String, AcquireConfigurationResponse.CompanionConfiguration>
        getCompanionConfigurations(AcquireConfigurationResponse response) {
        HashMap<String, AcquireConfigurationResponse.CompanionConfiguration> companionConfigMap
                = new HashMap<>();
        List<String> secondaryDeviceIccids = mCheckServiceStatusRequest.getSecondaryDeviceIccid();
        AcquireConfigurationResponse.CompanionConfiguration[] companionConfigurations =
                response.getCompanionConfigurations();
        for (String iccid : secondaryDeviceIccids) {
            boolean matchFound = false;
            if (companionConfigurations != null) {
                for (AcquireConfigurationResponse.CompanionConfiguration configuration :
                        companionConfigurations) {
                    if (iccid.equals(configuration.getIccid())) {
                        companionConfigMap.put(iccid, configuration);
                        matchFound = true;
                        break;
                    }
                }
            }

            if (!matchFound) {
                companionConfigMap.put(iccid, null);
            }
        }

        return companionConfigMap;
    }

    /**
     * Checks the four status codes in a fixed order: service, call-fork, log-sync, then msg-sync.
     * The first code that maps to UNKNOWN is logged and makes the method return null. When all
     * four are known, it builds an ALREADY_SUBSCRIBED entry with each code translated by
     * getServiceStatus or getServiceSupport.
     */
    private CheckServiceData buildCheckServiceData(AcquireConfigurationResponse
                                                               .CompanionConfiguration
                                                               companionConfiguration) {
        CheckServiceData checkServiceData = null;

        int serviceStatus = companionConfiguration.getServiceStatus();
        if (ActivationServiceStatus.get(serviceStatus) == ActivationServiceStatus.UNKNOWN) {
            EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Invalid service " +
                    "status: " + serviceStatus);
        } else {
            int callForkSubscription = companionConfiguration.getCallForkStatus();
            if (FeatureStatus.get(callForkSubscription) == FeatureStatus.UNKNOWN) {
                EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Invalid " +
                        "call-fork status: " + callForkSubscription);
            } else {
                int logSyncSubscription = companionConfiguration.getLogSyncStatus();
                if (FeatureStatus.get(logSyncSubscription) == FeatureStatus.UNKNOWN) {
                    EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Invalid " +
                            "log-sync status: " + logSyncSubscription);
                } else {
                    int msgSyncSubscription = companionConfiguration.getMsgSyncStatus();
                    if (FeatureStatus.get(msgSyncSubscription) == FeatureStatus.UNKNOWN) {
                        EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Invalid " +
                                "msg-sync status: " + msgSyncSubscription);
                    } else {
                        checkServiceData = CheckServiceData.builder()
                                .secondaryDeviceIccid(companionConfiguration.getIccid())
                                .subscriptionStatus(SubscriptionStatus.ALREADY_SUBSCRIBED)
                                .serviceStatus(getServiceStatus(ActivationServiceStatus.get
                                        (serviceStatus)))
                                .callForkStatus(getServiceSupport(FeatureStatus.get
                                        (callForkSubscription)))
                                .logSyncStatus(getServiceSupport(FeatureStatus.get
                                        (logSyncSubscription)))
                                .msgSyncStatus(getServiceSupport(FeatureStatus.get
                                        (msgSyncSubscription)))
                                .build();
                    }
                }
            }
        }

        return checkServiceData;
    }

    /**
     * Placeholder for an ICCID the server sent no configuration for: NO_DATA, NOT_SUBSCRIBED, and
     * UNKNOWN for all three features.
     */
    private CheckServiceData buildCheckServiceData(String iccid) {
        return CheckServiceData.builder()
                .secondaryDeviceIccid(iccid)
                .subscriptionStatus(SubscriptionStatus.NO_DATA)
                .serviceStatus(ServiceStatus.NOT_SUBSCRIBED)
                .callForkStatus(ServiceSupport.UNKNOWN)
                .logSyncStatus(ServiceSupport.UNKNOWN)
                .msgSyncStatus(ServiceSupport.UNKNOWN)
                .build();
    }

    /**
     * ACTIVATED and ACTIVATING map one-to-one; every other value maps to DEACTIVATED, since the
     * caller has already rejected UNKNOWN.
     */
    private ServiceStatus getServiceStatus(ActivationServiceStatus activationServiceStatus) {
        return activationServiceStatus == ActivationServiceStatus.ACTIVATED ? ServiceStatus
                .ACTIVATED : (activationServiceStatus == ActivationServiceStatus.ACTIVATING ?
                ServiceStatus.ACTIVATING : ServiceStatus.DEACTIVATED);
    }

    /**
     * Only SUPPORTED becomes SUPPORT; any other feature status is reported as NOT_SUPPORT.
     */
    private ServiceSupport getServiceSupport(FeatureStatus featureStatus) {
        return featureStatus == FeatureStatus.SUPPORTED ? ServiceSupport.SUPPORT :
                ServiceSupport.NOT_SUPPORT;
    }

    /**
     * This flow never issues ManageSubscription, so a response for it is treated as an illegal
     * state.
     */
    @Override
    protected void onManageSubscriptionResponse(ManageSubscriptionResponse response) {
        throw new IllegalStateException("Response for ManageSubscription called from " +
                "CheckServiceStatus!!");
    }

    /**
     * Posts a response with no checkServiceData, then queues MESSAGE_CLEANUP. Callers must not
     * post another result afterwards, which is why the loop in onAcquireConfigurationResponse
     * returns right after calling it.
     */
    private void sendResult(OperationResult result, int resultCode, EsErrorCode esErrorCode) {
        mFlowHandler.obtainMessage(FlowManagerEvents.CHECK_SERVICE_STATUS_RESPONSE,
                CheckServiceStatusResponse.builder()
                        .result(result)
                        .resultCode(resultCode)
                        .type(mCheckServiceStatusRequest.getType())
                        .esErrorCode(esErrorCode)
                        .build()).sendToTarget();
        sendEmptyMessage(MESSAGE_CLEANUP);
    }

    /**
     * After cancellation only MESSAGE_CLEANUP gets through, so cleanup still runs. For every other
     * message, the superclass handles it first and then this method maps the outcome to a
     * response.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MESSAGE_CLEANUP &&
                mExecutionState == ExecutionHandler.ExecutionState.CANCELED) {
            EsimManagerHMConnection.getInstance().eSIMlogging("info", TAG, "Not processing " +
                    msg.what + " as execution is canceled");
            return;
        }

        super.handleMessage(msg);

        switch (msg.what) {
            // Init, connection, request and timeout failures all end as FAIL/SERVER_FAIL with the
            // same error source.
            case MESSAGE_INIT_FAILED:
            case MESSAGE_CONNECTION_FAILED:
            case MESSAGE_REQUEST_FAILED:
            case MESSAGE_TIMEOUT:
                sendResult(OperationResult.FAIL, ResultCode.SERVER_FAIL,
                        new EsErrorCode("AcquireConfiguration", null, null));
                break;

            // Successful initialisation is the only place that starts the AcquireConfiguration
            // exchange.
            case MESSAGE_INIT_SUCCESSFUL:
                sendEmptyMessage(MESSAGE_ACQUIRE_CONFIGURATION);
                break;

            case MESSAGE_ACQUIRE_CONFIGURATION_DONE:
                // A null payload is rejected here as SERVER_FAIL before
                // onAcquireConfigurationResponse is called, so that method's own null check only
                // matters for direct calls.
                if (msg.obj == null) {
                    sendResult(OperationResult.FAIL, ResultCode.SERVER_FAIL,
                            new EsErrorCode("AcquireConfiguration", null, null));
                } else {
                    onAcquireConfigurationResponse((AcquireConfigurationResponse) msg.obj);
                }
                break;

            // The two specific init failures keep distinct result codes, MVS_NOT_UP_TO_DATE and
            // NOT_VALID_REQUEST, instead of SERVER_FAIL.
            case MESSAGE_INIT_FAILED_MVS_NOT_UP_TO_DATE:
                sendResult(OperationResult.FAIL, ResultCode.MVS_NOT_UP_TO_DATE,
                        new EsErrorCode("AcquireConfiguration", null, null));
                break;

            case MESSAGE_INIT_FAILED_INVALID_CARRIER_CONFIG:
                sendResult(OperationResult.FAIL, ResultCode.NOT_VALID_REQUEST,
                        new EsErrorCode("AcquireConfiguration", null, null));
                break;

            // Any other message, including MESSAGE_ACQUIRE_CONFIGURATION itself, is left to the
            // superclass call above.
            default:
                break;
        }
    }
}

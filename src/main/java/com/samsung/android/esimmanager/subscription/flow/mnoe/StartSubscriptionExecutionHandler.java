/*
 * Runs the start-subscription exchange for a secondary device as a chain of handler messages. A
 * successful init queues an eligibility check. An enabled companion app then queues configuration
 * acquisition. A secondary ICCID that is unmatched or still pending then queues a
 * manage-subscription call. createRequest builds each step's payload from this device's telephony
 * identifiers and the stored StartSubscriptionRequest. Each response callback either queues the
 * next step, or posts a START_SUBSCRIPTION_RESPONSE to the flow handler and then queues
 * MESSAGE_CLEANUP. Once the execution state is CANCELED, only cleanup messages are processed, and
 * late responses are logged and dropped.
 */
package com.samsung.android.esimmanager.subscription.flow.mnoe;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.android.esimmanager.EsimManagerHMConnection;
import com.samsung.android.esimmanager.subscription.flow.FlowManager;
import com.samsung.android.esimmanager.subscription.flow.data.FlowManagerEvents;
import com.samsung.android.esimmanager.subscription.flow.mnoe.api.AcquireConfigurationRequest;
import com.samsung.android.esimmanager.subscription.flow.mnoe.api.AcquireConfigurationResponse;
import com.samsung.android.esimmanager.subscription.flow.mnoe.api.CheckEligibilityRequest;
import com.samsung.android.esimmanager.subscription.flow.mnoe.api.CheckEligibilityResponse;
import com.samsung.android.esimmanager.subscription.flow.mnoe.api.ManageSubscriptionRequest;
import com.samsung.android.esimmanager.subscription.flow.mnoe.api.ManageSubscriptionResponse;
import com.samsung.android.esimmanager.subscription.flow.mnoe.api.Request;
import com.samsung.android.esimmanager.subscription.flow.mnoe.api.result.ActivationServiceStatus;
import com.samsung.android.esimmanager.subscription.flow.mnoe.api.result.CompanionAppEligibility;
import com.samsung.android.esimmanager.subscription.flow.mnoe.api.result.OperationType;
import com.samsung.android.esimmanager.subscription.flow.mnoe.api.result.Result;
import com.samsung.android.esimmanager.subscription.flow.mnoe.api.result.SubscriptionResult;
import com.samsung.android.esimmanager.subscription.rest.sgc.model.SgcGetOperatorInfoResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.StartSubscriptionRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.StartSubscriptionResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.DownloadInfo;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.EsErrorCode;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.OperationResult;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.ResultCode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StartSubscriptionExecutionHandler extends ExecutionHandler {
    private static final String TAG = "StartSubscription";
    /**
     * Source of the secondary device's IMEI, model, EID and ICCID list, read by every step. It is
     * set once in the constructor.
     */
    private StartSubscriptionRequest mStartSubscriptionRequest;

    protected StartSubscriptionExecutionHandler(final Context context, final Looper looper,
                                                final Handler flowHandler, final CarrierConfig carrierConfig,
                                                final StartSubscriptionRequest startSubscriptionRequest) {
        super(context, looper, flowHandler, carrierConfig);
        mStartSubscriptionRequest = startSubscriptionRequest;
    }

    @Override
    protected Request createRequest(final RequestType requestType) {
        // Stays null when validation fails or the request type has no case. In the failure case,
        // the failure response has already been posted.
        Request request = null;

        final TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        final String primaryDeviceImei = telephonyManager.getDeviceId();
        // The subscriber ID is the default device identifier. The carrier config can switch it to
        // the SIM serial number just below.
        String primaryDeviceIdentifier = telephonyManager.getSubscriberId();

        if (mCarrierConfig.getSubscriptionIdType().equals(CarrierConfig.SubscriptionIdType.ICCID)) {
            primaryDeviceIdentifier = telephonyManager.getSimSerialNumber();
        }

        // Validation runs before the switch, so a failed check fails every request type alike. It
        // uses NOT_VALID_REQUEST, tags the error as CheckEligibility whatever the step, and queues
        // cleanup.
        if (!areValidParameters(primaryDeviceImei, primaryDeviceIdentifier, mStartSubscriptionRequest.getSecondaryDeviceImei(),
                mStartSubscriptionRequest.getSecondaryDeviceModel(), mStartSubscriptionRequest.getSecondaryDeviceEID())) {
            sendResult(OperationResult.FAIL, ResultCode.NOT_VALID_REQUEST, new EsErrorCode("CheckEligibility", null, null));
        } else {
            switch (requestType) {
                case CHECK_ELIGIBILITY:
                    // The eligibility request carries no EID or ICCID list. The configuration
                    // request below also leaves out the device model.
                    request = new CheckEligibilityRequest(primaryDeviceImei, primaryDeviceIdentifier,
                            mStartSubscriptionRequest.getSecondaryDeviceImei(), mStartSubscriptionRequest.getSecondaryDeviceModel());
                    break;
                case ACQUIRE_CONFIGURATION:
                    request = new AcquireConfigurationRequest(primaryDeviceImei, primaryDeviceIdentifier, mStartSubscriptionRequest.getSecondaryDeviceImei());
                    break;
                case MANAGE_SUBSCRIPTION:

                    // Keep only the ICCIDs that start with one of the operator's issuer identifier numbers
                    List<String> copyOfIccids = new ArrayList<>(mStartSubscriptionRequest.getIccidList());
                    // Filtering works on a copy, so the stored request's list stays whole for the
                    // matching in onAcquireConfigurationResponse. The issuer numbers stay null
                    // when operator info or its issuer list is missing.
                    String[] issuerIdentificationNumbers = null;
                    SgcGetOperatorInfoResponse sgcGetOperatorInfoResponse = FlowManager.getsInfoManager().getOperatorInfo();
                    if(sgcGetOperatorInfoResponse != null) {
                        if(sgcGetOperatorInfoResponse.getIssuerIdentifierNumbers() != null) {
                            issuerIdentificationNumbers = sgcGetOperatorInfoResponse.getIssuerIdentifierNumbers().toArray(new String[0]);
                        }
                    }
                    // Filtering runs only when both lists are non-empty; without issuer numbers
                    // every ICCID is sent. Example: ICCIDs [1299, 3499, 5699] with issuer numbers
                    // [12, 34] leave [1299, 3499]. If none match, an empty array is sent.
                    if(!copyOfIccids.isEmpty() && issuerIdentificationNumbers != null && issuerIdentificationNumbers.length > 0) {
                        Iterator<String> iter = copyOfIccids.iterator();
                        while (iter.hasNext()) {
                            String iccid = iter.next();
                            // startsWithAny returns false for a null ICCID, so null entries are
                            // removed as well.
                            if(!StringUtils.startsWithAny(iccid, issuerIdentificationNumbers)) {
                                iter.remove();
                            }
                        }
                    }
                    // Only this request carries the SUBSCRIBE operation, the filtered ICCIDs and
                    // the secondary EID.
                    request = new ManageSubscriptionRequest(OperationType.SUBSCRIBE.getValue(), primaryDeviceImei, primaryDeviceIdentifier,
                            mStartSubscriptionRequest.getSecondaryDeviceImei(), mStartSubscriptionRequest.getSecondaryDeviceModel(),
                            copyOfIccids.toArray(new String[0]), mStartSubscriptionRequest.getSecondaryDeviceEID());

                    break;
                default:
                    break;
            }
        }

        return request;
    }

    @Override
    protected void onCheckEligibilityResponse(final CheckEligibilityResponse checkEligibilityResponse) {

        // Checked first, so a canceled execution posts no response and queues no cleanup from this
        // callback.
        if (mExecutionState == ExecutionState.CANCELED) {
            EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Response received after timeout. Ignore");
        } else if (checkEligibilityResponse == null) {
            EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Invalid response received");
            sendResult(OperationResult.FAIL, ResultCode.SERVER_FAIL, new EsErrorCode("CheckEligibility", null, null));
        } else {
            final int subscriptionServiceResult = checkEligibilityResponse.getResult();
            EsimManagerHMConnection.getInstance().eSIMlogging("info", TAG, "Result: " + Result.get(subscriptionServiceResult));

            // A non-success result is retried only at this step, and only while shouldRetry allows
            // it. The configuration and manage steps fail at once.
            if (subscriptionServiceResult != Result.SUCCESS.getValue()) {
                if (shouldRetry()) {
                    retry(MESSAGE_CHECK_ELIGIBILITY);
                } else {
                    sendResult(OperationResult.FAIL, ResultCode.SERVER_FAIL, new EsErrorCode("CheckEligibility",
                            String.valueOf(subscriptionServiceResult), null));
                }
            } else {
                final int companionAppEligibility = checkEligibilityResponse.getCompanionAppEligibility();
                EsimManagerHMConnection.getInstance().eSIMlogging("info", TAG, "Companion app eligibility: " + CompanionAppEligibility.get(companionAppEligibility));

                // Only the ENABLED value moves on; any other eligibility value ends the flow with
                // ELIGIBILITY_FAIL.
                if (companionAppEligibility == CompanionAppEligibility.ENABLED.getValue()) {
                    sendEmptyMessage(MESSAGE_ACQUIRE_CONFIGURATION);
                } else {
                    // Without a not-enabled URL, the failure carries no web view. With a URL, the
                    // response below carries web view data built from its content type, URL and
                    // user data.
                    if (TextUtils.isEmpty(checkEligibilityResponse.getNotEnabledUrl())) {
                        sendResult(OperationResult.FAIL, ResultCode.ELIGIBILITY_FAIL, new EsErrorCode("CheckEligibility", null, null));
                    } else {
                        // Built by hand because sendResult cannot attach web view data or
                        // provisioningRequired. For that reason cleanup is queued separately on
                        // the next line.
                        mFlowHandler.obtainMessage(FlowManagerEvents.START_SUBSCRIPTION_RESPONSE, StartSubscriptionResponse.builder().result(OperationResult.FAIL).
                                resultCode(ResultCode.ELIGIBILITY_FAIL).webViewData(buildWebViewData(checkEligibilityResponse.getNotEnabledContentType(), checkEligibilityResponse.getNotEnabledUrl(), checkEligibilityResponse.getNotEnabledUserData()))
                                .provisioningRequired(false).esErrorCode(new EsErrorCode("CheckEligibility", null, null)).build()).sendToTarget();
                        sendEmptyMessage(MESSAGE_CLEANUP);
                    }
                }
            }
        }
    }

    @Override
    protected void onAcquireConfigurationResponse(final AcquireConfigurationResponse acquireConfigurationResponse) {
        if (mExecutionState == ExecutionState.CANCELED) {
            EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Response received after timeout. Ignore");
        } else if (acquireConfigurationResponse == null) {
            EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Invalid response received");
            sendResult(OperationResult.FAIL, ResultCode.SERVER_FAIL, new EsErrorCode("AcquireConfiguration", null, null));
        } else {
            final int subscriptionServiceResult = acquireConfigurationResponse.getResult();
            EsimManagerHMConnection.getInstance().eSIMlogging("info", TAG, "Result: " + Result.get(subscriptionServiceResult));

            if (subscriptionServiceResult != Result.SUCCESS.getValue()) {
                sendResult(OperationResult.FAIL, ResultCode.SERVER_FAIL, new EsErrorCode("AcquireConfiguration", String.valueOf(subscriptionServiceResult), null));
            } else {
                // Matching uses the full request list, not the issuer-filtered copy made for the
                // manage request.
                final List<String> iccids = mStartSubscriptionRequest.getIccidList();
                final AcquireConfigurationResponse.CompanionConfiguration[] companionConfigurations = acquireConfigurationResponse.getCompanionConfigurations();

                // An empty value marks "no match". Every path that leaves it empty goes on to the
                // manage-subscription step.
                String matchingIccid = "";
                AcquireConfigurationResponse.CompanionConfiguration matchingCompanionConfiguration = null;

                // Both a null ICCID list and null configurations land here and fall through to
                // manage subscription.
                if ((iccids == null) || (companionConfigurations == null)) {
                    EsimManagerHMConnection.getInstance().eSIMlogging("info", TAG, "Gear iccid empty and no companion configurations received");
                } else if (iccids.size() == 0) {
                    EsimManagerHMConnection.getInstance().eSIMlogging("info", TAG, "Gear iccid empty");
                } else {
                    EsimManagerHMConnection.getInstance().eSIMlogging("info", TAG, "Gear iccid present. Find matching companion configuration");

                    // Request ICCID order decides the winner. With ICCIDs [A, B] and
                    // configurations listed as B then A, A is chosen. The inner break stops
                    // scanning configurations, and the check below stops the outer loop.
                    for (String iccid : iccids) {
                        for (AcquireConfigurationResponse.CompanionConfiguration companionConfiguration : companionConfigurations) {
                            if (iccid.equals(companionConfiguration.getIccid())) {
                                EsimManagerHMConnection.getInstance().eSIMlogging("info", TAG, "Matching companion configuration found. Send corresponding service status");
                                matchingIccid = iccid;
                                matchingCompanionConfiguration = companionConfiguration;
                                break;
                            }
                        }
                        if (!TextUtils.isEmpty(matchingIccid)) {
                            break;
                        }
                    }
                    if (TextUtils.isEmpty(matchingIccid)) {
                        EsimManagerHMConnection.getInstance().eSIMlogging("info", TAG, "No matching companion configurations found");
                    }
                }

                if (TextUtils.isEmpty(matchingIccid)) {
                    sendEmptyMessage(MESSAGE_MANAGE_SUBSCRIPTION);
                } else {
                    // Only reached with a match, so matchingCompanionConfiguration is set here.
                    final ActivationServiceStatus serviceStatus = ActivationServiceStatus.get(matchingCompanionConfiguration.getServiceStatus());
                    // ACTIVATED and DEACTIVATED end the flow as SUCCESS without a subscribe call.
                    // The result code tells the UI the secondary ICCID's state.
                    switch (serviceStatus) {
                        case ACTIVATED:
                            sendResult(OperationResult.SUCCESS, ResultCode.SECONDARY_DEVICE_ICCID_ACTIVATED, new EsErrorCode("AcquireConfiguration", null, null));
                            break;
                        case DEACTIVATED:
                            sendResult(OperationResult.SUCCESS, ResultCode.SECONDARY_DEVICE_ICCID_DEACTIVATED, new EsErrorCode("AcquireConfiguration", null, null));
                            break;
                        // These two states still need the subscription call, so they continue
                        // exactly as if no configuration had matched.
                        case ACTIVATING:
                        case DEACTIVATED_NO_REUSE:
                            sendEmptyMessage(MESSAGE_MANAGE_SUBSCRIPTION);
                            break;
                        // Any other status is treated as a server failure, and its raw value is
                        // logged next to the enum name.
                        default:
                            EsimManagerHMConnection.getInstance().eSIMlogging("info", TAG, "Invalid service status: " + serviceStatus.name() + "(" + matchingCompanionConfiguration.getServiceStatus() + ")");
                            sendResult(OperationResult.FAIL, ResultCode.SERVER_FAIL, new EsErrorCode("AcquireConfiguration", null, null));
                            break;
                    }
                }
            }
        }
    }

    @Override
    protected void onManageSubscriptionResponse(final ManageSubscriptionResponse manageSubscriptionResponse) {
        // The same cancel guard as the other callbacks. A late manage response is dropped without
        // posting anything.
        if (mExecutionState == ExecutionState.CANCELED) {
            EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Response received after timeout. Ignore");
        } else if (manageSubscriptionResponse == null) {
            EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Invalid response received");
            sendResult(OperationResult.FAIL, ResultCode.SERVER_FAIL, new EsErrorCode("ManageSubscription", null, null));
        } else {
            final int subscriptionServiceResult = manageSubscriptionResponse.getResult();
            EsimManagerHMConnection.getInstance().eSIMlogging("info", TAG, "Result: " + Result.get(subscriptionServiceResult));

            // A failed manage call is not retried. The raw result value goes into the error code.
            if (subscriptionServiceResult != Result.SUCCESS.getValue()) {
                sendResult(OperationResult.FAIL, ResultCode.SERVER_FAIL, new EsErrorCode("ManageSubscription", String.valueOf(subscriptionServiceResult), null));
            } else {
                final SubscriptionResult subscriptionResult = SubscriptionResult.get(manageSubscriptionResponse.getSubscriptionResult());
                // The user must subscribe through the operator's web page. This is reported as
                // SUCCESS with OPEN_SUBSCRIPTION_WEBVIEW and provisioningRequired true.
                if (subscriptionResult == SubscriptionResult.USER_TO_SUBSCRIBE) {
                    mFlowHandler.obtainMessage(FlowManagerEvents.START_SUBSCRIPTION_RESPONSE, StartSubscriptionResponse.builder().result(OperationResult.SUCCESS).
                            resultCode(ResultCode.OPEN_SUBSCRIPTION_WEBVIEW).webViewData(buildWebViewData(manageSubscriptionResponse.getSubscriptionServiceContentType(), manageSubscriptionResponse.getSubscriptionServiceUrl(),
                            manageSubscriptionResponse.getSubscriptionServiceUserData())).provisioningRequired(true).
                            esErrorCode(new EsErrorCode("ManageSubscription", null, null)).build()).sendToTarget();
                    sendEmptyMessage(MESSAGE_CLEANUP);
                } else if (subscriptionResult == SubscriptionResult.DOWNLOAD_PROFILE) {
                    final DownloadInfo downloadInfo = new DownloadInfo();
                    downloadInfo.setProfileSmdpAddress(manageSubscriptionResponse.getDownloadInfo().getProfileSmdpAddress());
                    downloadInfo.setActivationCode(manageSubscriptionResponse.getDownloadInfo().getProfileActivationCode());
                    downloadInfo.setProfileIccid(manageSubscriptionResponse.getDownloadInfo().getProfileIccid());

                    // Reported as SUBSCRIPTION_ALREADY_DONE with provisioningRequired false, so
                    // the UI downloads rather than opening a web view.
                    mFlowHandler.obtainMessage(FlowManagerEvents.START_SUBSCRIPTION_RESPONSE, StartSubscriptionResponse.builder().result(OperationResult.SUCCESS).
                            resultCode(ResultCode.SUBSCRIPTION_ALREADY_DONE).downloadInfo(downloadInfo).provisioningRequired(false).
                            esErrorCode(new EsErrorCode("ManageSubscription", null, null)).build()).sendToTarget();
                    sendEmptyMessage(MESSAGE_CLEANUP);
                } else {
                    EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Invalid subscription result");
                    sendResult(OperationResult.FAIL, ResultCode.SERVER_FAIL, new EsErrorCode("ManageSubscription", null, null));
                }
            }
        }
    }

    // Posts the response to the flow handler and completes the execution
    private void sendResult(final OperationResult operationResult, final int resultCode, final EsErrorCode esErrorCode) {
        // The response carries only result, code and error code, never web view data or download
        // info. The post to the flow handler is queued before cleanup is queued on this handler.
        mFlowHandler.obtainMessage(FlowManagerEvents.START_SUBSCRIPTION_RESPONSE,
                StartSubscriptionResponse.builder().result(operationResult).resultCode(resultCode).esErrorCode(esErrorCode).build()).sendToTarget();
        sendEmptyMessage(MESSAGE_CLEANUP);
    }

    @Override
    public void handleMessage(Message msg) {
        // When canceled, only MESSAGE_CLEANUP gets through. It reaches the base class and then the
        // default case below.
        if ((msg.what == MESSAGE_CLEANUP) || (mExecutionState != ExecutionState.CANCELED)) {

            // Base-class handling runs first for every accepted message; the switch then reacts to
            // the outcome.
            super.handleMessage(msg);

            switch (msg.what) {
                // All four generic failures become SERVER_FAIL tagged CheckEligibility, whatever
                // step was running.
                case MESSAGE_INIT_FAILED:
                case MESSAGE_CONNECTION_FAILED:
                case MESSAGE_REQUEST_FAILED:
                case MESSAGE_TIMEOUT:
                    sendResult(OperationResult.FAIL, ResultCode.SERVER_FAIL, new EsErrorCode("CheckEligibility", null, null));
                    break;
                // This starts the chain. Every later step is queued from a response callback.
                case MESSAGE_INIT_SUCCESSFUL:
                    sendEmptyMessage(MESSAGE_CHECK_ELIGIBILITY);
                    break;
                case MESSAGE_CHECK_ELIGIBILITY_DONE:
                    // A null payload fails here, before the cast. The callback's own null check
                    // therefore only guards direct calls.
                    if (msg.obj == null) {
                        sendResult(OperationResult.FAIL, ResultCode.SERVER_FAIL, new EsErrorCode("CheckEligibility", null, null));
                    } else {
                        onCheckEligibilityResponse((CheckEligibilityResponse) msg.obj);
                    }
                    break;
                case MESSAGE_ACQUIRE_CONFIGURATION_DONE:
                    if (msg.obj == null) {
                        sendResult(OperationResult.FAIL, ResultCode.SERVER_FAIL, new EsErrorCode("AcquireConfiguration", null, null));
                    } else {
                        onAcquireConfigurationResponse((AcquireConfigurationResponse) msg.obj);
                    }
                    break;
                case MESSAGE_MANAGE_SUBSCRIPTION_DONE:
                    if (msg.obj == null) {
                        sendResult(OperationResult.FAIL, ResultCode.SERVER_FAIL, new EsErrorCode("ManageSubscription", null, null));
                    } else {
                        onManageSubscriptionResponse((ManageSubscriptionResponse) msg.obj);
                    }
                    break;
                // The two specific init failures map to their own result codes instead of
                // SERVER_FAIL.
                case MESSAGE_INIT_FAILED_MVS_NOT_UP_TO_DATE:
                    sendResult(OperationResult.FAIL, ResultCode.MVS_NOT_UP_TO_DATE, new EsErrorCode("CheckEligibility", null, null));
                    break;
                case MESSAGE_INIT_FAILED_INVALID_CARRIER_CONFIG:
                    sendResult(OperationResult.FAIL, ResultCode.NOT_VALID_REQUEST, new EsErrorCode("CheckEligibility", null, null));
                    break;
                default:
                    break;
            }
        } else {
            EsimManagerHMConnection.getInstance().eSIMlogging("info", TAG, "Not processing as execution is canceled");
        }
    }
}

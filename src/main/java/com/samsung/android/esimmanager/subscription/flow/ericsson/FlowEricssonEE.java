/*
 * Queries an entitlement server through Retrofit for a secondary eSIM device and turns each reply
 * into a result message for the flow manager's handler. Each of the three request methods builds
 * its request from the last token type, the token for it and device identifiers from the info
 * manager, then handles the reply in a callback. The callback either posts a follow-up message to
 * mFlowHandler or ends the request through sendResponse. Replies arrive as lists, and the eUICC
 * state and mode found for the secondary device's EID decide most outcomes. sendResponse picks the
 * response type from mUIMediatorRequest, then resets that field and the retry count.
 */
package com.samsung.android.esimmanager.subscription.flow.ericsson;

import android.content.Context;
import android.support.annotation.NonNull;

import com.samsung.android.esimmanager.subscription.flow.FlowManager;
import com.samsung.android.esimmanager.subscription.flow.data.FlowManagerEvents;
import com.samsung.android.esimmanager.subscription.rest.ericsson.model.DeviceInstance;
import com.samsung.android.esimmanager.subscription.rest.ericsson.model.EsimDevice;
import com.samsung.android.esimmanager.subscription.rest.ericsson.model.Euicc;
import com.samsung.android.esimmanager.subscription.rest.ericsson.model.ManageServiceRequest;
import com.samsung.android.esimmanager.subscription.rest.ericsson.model.ManageServiceResponse;
import com.samsung.android.esimmanager.subscription.rest.ericsson.model.RegisteredDevicesRequest;
import com.samsung.android.esimmanager.subscription.rest.ericsson.model.RegisteredDevicesResponse;
import com.samsung.android.esimmanager.subscription.rest.ericsson.model.ServiceEntitlement;
import com.samsung.android.esimmanager.subscription.rest.ericsson.model.ServiceEntitlementStatusRequest;
import com.samsung.android.esimmanager.subscription.rest.ericsson.model.ServiceEntitlementStatusResponse;
import com.samsung.android.esimmanager.subscription.rest.ericsson.model.ServiceInstance;
import com.samsung.android.esimmanager.subscription.rest.ericsson.model.ServiceItem;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckEligibleOnlyResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckServiceStatusResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.RefreshPushTokenResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.StartSubscriptionResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.CheckServiceData;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.CheckServiceType;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.DownloadInfo;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.EsErrorCode;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.OperationResult;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.ResultCode;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.ServiceStatus;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.ServiceSupport;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.SubscriptionStatus;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.WebViewData;
import com.samsung.android.esimmanager.subscription.util.PreferenceHelper;
import com.samsung.android.esimmanager.subscription.util.SubsLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implement EE eSIM Server API Specification
 */
public class FlowEricssonEE extends FlowEricsson {

    /**
     * Passes the context, slot index and flow manager straight to the parent flow; this subclass
     * declares no fields of its own and works only on inherited state.
     */
    public FlowEricssonEE(Context context, int slotIndex, FlowManager flowManager) {
        super(context, slotIndex, flowManager);
    }

    /**
     * Sends the entitlement status request for the primary device ID. When the reply shows the
     * "esim" service entitled, an eligibility-only request ends here with success, and any other
     * request continues by posting message 19 to mFlowHandler.
     */
    @Override
    protected void serviceEntitlementStatus() {
        // Built before the request is sent because Retrofit calls it later, once the reply or a
        // connection failure arrives.
        retrofit2.Callback<List<ServiceEntitlementStatusResponse>> response =
                new retrofit2.Callback<List<ServiceEntitlementStatusResponse>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<ServiceEntitlementStatusResponse>> call,
                                           @NonNull Response<List<ServiceEntitlementStatusResponse>> response) {
                        // A new error record is made for every reply. It starts with the HTTP
                        // status, so a failure before the body is read still reports a code.
                        mEsErrorCode = new EsErrorCode();
                        mEsErrorCode.setApiName("serviceEntitlementStatus");
                        mEsErrorCode.setErrCode(String.valueOf(response.code()));
                        try {
                            if (response.isSuccessful()) {
                                SubsLog.d("ServiceEntitlementStatusResponse is successful");
                                // The body is a list; entries whose message ID and response code
                                // match none of the checks below are skipped, and the loop moves
                                // on to the next entry.
                                List<ServiceEntitlementStatusResponse> serviceEntitlementStatusResponse = response.body();
                                for (ServiceEntitlementStatusResponse svcEntitlementStatusResp : serviceEntitlementStatusResponse) {
                                    SubsLog.d("MessageID : " + svcEntitlementStatusResp.getMessageId() +
                                            " ResponseCode  : " + svcEntitlementStatusResp.getResponseCode());

                                    // Overwritten for each entry, so the error code ends up
                                    // holding the most specific value reached: the HTTP status,
                                    // then the entry's response code, then the esim entitlement
                                    // status.
                                    mEsErrorCode.setErrCode(String.valueOf(svcEntitlementStatusResp.getResponseCode()));

                                    // Only an entry with response code 1000 and message ID 1231 is
                                    // examined. If its entitlement list is null, the loop goes on
                                    // to the next entry instead of reporting not entitled.
                                    if (svcEntitlementStatusResp.getResponseCode() == 1000 && svcEntitlementStatusResp.getMessageId() == 1231) {
                                        List<ServiceEntitlement> serviceEntitlements = svcEntitlementStatusResp.getServiceEntitlements();
                                        if (serviceEntitlements != null) {
                                            // The notification flag is acted on before the esim
                                            // entitlement check, so message 12 is posted even when
                                            // the entitlement then turns out to fail.
                                            if (svcEntitlementStatusResp.isEnableNotifications()) {
                                                mFlowHandler.sendEmptyMessage(12);
                                            }
                                            for (ServiceEntitlement serviceEntitlement : serviceEntitlements) {
                                                // Entries for other service names are ignored; only
                                                // the one named "esim" can make the device eligible.
                                                if (serviceEntitlement.getServiceName().equals("esim")) {
                                                    mEsErrorCode.setErrCode(String.valueOf(serviceEntitlement.getEntitlementStatus()));

                                                    // The raw entitlement status is kept in the shared
                                                    // field whatever its value, so it is set even on the
                                                    // not-entitled path.
                                                    mServiceEntitlementStatusResponseCode = serviceEntitlement.getEntitlementStatus();
                                                    // Both 1000 and 1047 count as entitled. Example:
                                                    // status 1047 for a CHECK_ELIGIBLE_ONLY_REQUEST
                                                    // sends ELIGIBILITY_SUCCESS with no error record;
                                                    // for a start-subscription request it posts message
                                                    // 19 instead.
                                                    if (serviceEntitlement.getEntitlementStatus() == 1000 || serviceEntitlement.getEntitlementStatus() == 1047) {
                                                        SubsLog.d("eSIM ServiceEntitlementStatus is entitled");
                                                        switch (mUIMediatorRequest) {
                                                            case FlowManagerEvents.CHECK_ELIGIBLE_ONLY_REQUEST:
                                                                sendResponse(OperationResult.SUCCESS, ResultCode.ELIGIBILITY_SUCCESS, null, null, null, null);
                                                                break;
                                                            default:
                                                                mFlowHandler.sendEmptyMessage(19);
                                                                break;
                                                        }
                                                        // Returning here stops the outer loop, so later
                                                        // entries and the not-entitled fallback below are
                                                        // never reached.
                                                        return;
                                                    }
                                                }
                                            }
                                            // Reached when the matching entry has no esim service
                                            // or its status is neither accepted value. The error
                                            // code then holds the last esim status seen, or the
                                            // entry's response code if no esim entry was found.
                                            SubsLog.d("eSIM ServiceEntitlementStatus is not entitled");
                                            sendResponse(OperationResult.FAIL, ResultCode.ELIGIBILITY_FAIL, null, null, null, mEsErrorCode);
                                            return;
                                        }
                                    } else if (svcEntitlementStatusResp.getResponseCode() == 1026 ||
                                            svcEntitlementStatusResp.getResponseCode() == 1001 ||
                                            svcEntitlementStatusResp.getResponseCode() == 1005 ||
                                            svcEntitlementStatusResp.getResponseCode() == 1003 ||
                                            svcEntitlementStatusResp.getResponseCode() == 1111) {
                                        // The five listed response codes are delegated to
                                        // errorHandle, which receives the API name, the call, this
                                        // callback, the raw response and the error record.
                                        errorHandle("serviceEntitlementStatus", call, this, response, mEsErrorCode);
                                        return;
                                    }
                                }
                                // No entry was acted on, so the server code is cleared before a
                                // server failure is reported.
                                mEsErrorCode.setErrCode(null);
                                sendResponse(OperationResult.FAIL, ResultCode.SERVER_FAIL, null, null, null, mEsErrorCode);
                                throw new IllegalArgumentException("there is no message ID in the response");
                            } else {
                                // Non-2xx HTTP reply; the error record still carries the HTTP
                                // status set above.
                                SubsLog.d("ServiceEntitlementStatus Request failed");
                                sendResponse(OperationResult.FAIL, ResultCode.SERVER_FAIL, null, null, null, mEsErrorCode);
                            }
                        } catch (Exception e) {
                            // Any exception while reading the body, such as a null body or null
                            // fields, is reported as SERVER_FAIL with the exception message as the
                            // error string.
                            SubsLog.d("ServiceEntitlementStatus Response is not correct : " + e.getMessage());
                            mEsErrorCode.setErrString(e.getMessage());
                            sendResponse(OperationResult.FAIL, ResultCode.SERVER_FAIL, null, null, null, mEsErrorCode);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<ServiceEntitlementStatusResponse>> call, @NonNull Throwable t) {
                        // No HTTP reply exists here, so the error record carries only the API name
                        // and the failure message, with no code.
                        SubsLog.d("The Ericsson server connection failed");
                        mEsErrorCode = new EsErrorCode();
                        mEsErrorCode.setApiName("serviceEntitlementStatus");
                        mEsErrorCode.setErrString(t.getMessage());
                        sendResponse(OperationResult.FAIL, ResultCode.SERVER_FAIL, null, null, null, mEsErrorCode);
                    }
                };
        // Building the request and fetching the token happen inside the try, so a failure there is
        // reported as NOT_VALID_REQUEST rather than the SERVER_FAIL used for reply problems.
        try {
            mRestService.asyncServiceEntitlementStatus(
                    ServiceEntitlementStatusRequest.make(
                            PreferenceHelper.getLastTokenType(), getToken(PreferenceHelper.getLastTokenType()),
                            FlowManager.getsInfoManager().getPrimaryDeviceId()), response);

        } catch (Exception e) {
            SubsLog.d("ServiceEntitlementStatusRequest is not valid : " + e.getMessage());
            mEsErrorCode = new EsErrorCode();
            mEsErrorCode.setApiName("serviceEntitlementStatus");
            mEsErrorCode.setErrString(e.getMessage());
            sendResponse(OperationResult.FAIL, ResultCode.NOT_VALID_REQUEST, null, null, null, mEsErrorCode);
        }
    }

    /**
     * Sends the primary device ID with the secondary device's EID and decides the outcome from the
     * eUICC state reported for that EID. A start-subscription request only ever ends in failure on
     * this path, while a service status check either builds per-ICCID results or posts message 13.
     */
    @Override
    protected void registeredDevices() {

        retrofit2.Callback<List<RegisteredDevicesResponse>> response =
                new retrofit2.Callback<List<RegisteredDevicesResponse>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<RegisteredDevicesResponse>> call,
                                           @NonNull Response<List<RegisteredDevicesResponse>> response) {
                        // Same error-record pattern as the entitlement callback: HTTP status
                        // first, then each entry's response code.
                        mEsErrorCode = new EsErrorCode();
                        mEsErrorCode.setApiName("registeredDevices");
                        mEsErrorCode.setErrCode(String.valueOf(response.code()));
                        try {
                            SubsLog.d("registeredDevices() - state : " + mFlowHandler.getState());
                            if (response.isSuccessful()) {
                                SubsLog.d("RegisteredDevicesResponse is successful");
                                List<RegisteredDevicesResponse> registeredDevices = response.body();
                                for (RegisteredDevicesResponse registeredDevicesResponse : registeredDevices) {
                                    SubsLog.d("MessageID : " + registeredDevicesResponse.getMessageId() +
                                            " ResponseCode  : " + registeredDevicesResponse.getResponseCode());

                                    mEsErrorCode.setErrCode(String.valueOf(registeredDevicesResponse.getResponseCode()));

                                    // Only an entry with response code 1000 and message ID 1232 is
                                    // acted on; other entries fall through to the error-code check
                                    // or are skipped.
                                    if (registeredDevicesResponse.getResponseCode() == 1000 &&
                                            registeredDevicesResponse.getMessageId() == 1232) {
                                        // Returns -1 when no eSIM device with the secondary EID is
                                        // listed, and -1 passes the check below.
                                        int euiccStatus = getEuiccState(registeredDevicesResponse);

                                        // States 0 and 4 fail provisioning for every request type,
                                        // matching mode 5 in checkOneNumberService.
                                        if (euiccStatus == 0 || euiccStatus == 4) {
                                            sendResponse(OperationResult.FAIL, ResultCode.PROVISIONING_FAIL, null, null, null, mEsErrorCode);
                                            return;
                                        }

                                        switch (mUIMediatorRequest) {
                                            // Every branch of this case ends in a failure. With no
                                            // ICCIDs on the secondary device and state 1 the
                                            // result is PREV_PROFILE_ACTIVE; with ICCIDs present,
                                            // or any other state, it is SERVER_FAIL.
                                            case FlowManagerEvents.START_SUBSCRIPTION_REQUEST:
                                                List<String> secondaryDeviceIccids = FlowManager.getsInfoManager().getSecondaryDeviceIccids();
                                                if (secondaryDeviceIccids == null || secondaryDeviceIccids.isEmpty()) {
                                                    if (euiccStatus == 1) {
                                                        SubsLog.d("Factory Reset case");
                                                        sendResponse(OperationResult.FAIL, ResultCode.PREV_PROFILE_ACTIVE, null, null, null, mEsErrorCode);
                                                        return;
                                                    }
                                                } else {
                                                    SubsLog.d("unexpected server response");
                                                    sendResponse(OperationResult.FAIL, ResultCode.SERVER_FAIL, null, null, null, mEsErrorCode);
                                                    return;
                                                }

                                                // Example: no secondary ICCIDs and state 2 reaches
                                                // this line and reports SERVER_FAIL with the logged
                                                // state.
                                                SubsLog.d("unexpected server response - euiccStatue: " + euiccStatus);
                                                sendResponse(OperationResult.FAIL, ResultCode.SERVER_FAIL, null, null, null, mEsErrorCode);
                                                return;

                                            case FlowManagerEvents.CHECK_SERVICE_STATUS_REQUEST:
                                                // A one-number check is answered directly from this
                                                // reply; other check types are handed on by posting
                                                // message 13.
                                                if (mCheckServiceType == CheckServiceType.CHECK_ONE_NUMBER) {
                                                    checkOneNumberResult(registeredDevicesResponse);
                                                } else {
                                                    mFlowHandler.sendEmptyMessage(13);
                                                }
                                                return;

                                            // Any other request type returns without calling
                                            // sendResponse, so nothing is sent and
                                            // mUIMediatorRequest is left unchanged.
                                            default:
                                                break;
                                        }
                                        return;
                                    } else if (registeredDevicesResponse.getResponseCode() == 1026 ||
                                            registeredDevicesResponse.getResponseCode() == 1001 ||
                                            registeredDevicesResponse.getResponseCode() == 1005 ||
                                            registeredDevicesResponse.getResponseCode() == 1003 ||
                                            registeredDevicesResponse.getResponseCode() == 1111) {
                                        // The same five codes as the entitlement callback are
                                        // delegated to errorHandle.
                                        errorHandle("registeredDevices", call, this, response, mEsErrorCode);
                                        return;
                                    }
                                }
                                // No usable entry was found, so the server code is cleared and a
                                // server failure reported.
                                mEsErrorCode.setErrCode(null);
                                sendResponse(OperationResult.FAIL, ResultCode.SERVER_FAIL, null, null, null, mEsErrorCode);
                                throw new IllegalArgumentException("there is no message ID in the response");
                            } else {
                                SubsLog.d("registeredDevices Request failed");
                                sendResponse(OperationResult.FAIL, ResultCode.SERVER_FAIL, null, null, null, mEsErrorCode);
                            }
                        } catch (Exception e) {
                            SubsLog.d("RegisteredDevices Response is not correct : " + e.getMessage());
                            mEsErrorCode.setErrString(e.getMessage());
                            sendResponse(OperationResult.FAIL, ResultCode.SERVER_FAIL, null, null, null, mEsErrorCode);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<RegisteredDevicesResponse>> call, @NonNull Throwable t) {
                        SubsLog.d("The Ericsson server connection failed");
                        mEsErrorCode = new EsErrorCode();
                        mEsErrorCode.setApiName("registeredDevices");
                        mEsErrorCode.setErrString(t.getMessage());
                        sendResponse(OperationResult.FAIL, ResultCode.SERVER_FAIL, null, null, null, mEsErrorCode);
                    }
                };

        // The secondary EID is wrapped in a one-element list for the request; request-building
        // errors become NOT_VALID_REQUEST.
        try {
            mRestService.asyncRegisteredDevices(
                    RegisteredDevicesRequest.make(
                            PreferenceHelper.getLastTokenType(), getToken(PreferenceHelper.getLastTokenType()),
                            FlowManager.getsInfoManager().getPrimaryDeviceId(),
                            Arrays.asList(FlowManager.getsInfoManager().getSecondaryDeviceEid())), response);

        } catch (Exception e) {
            SubsLog.d("RegisteredDevicesRequest is not valid : " + e.getMessage());
            mEsErrorCode = new EsErrorCode();
            mEsErrorCode.setApiName("registeredDevices");
            mEsErrorCode.setErrString(e.getMessage());
            sendResponse(OperationResult.FAIL, ResultCode.NOT_VALID_REQUEST, null, null, null, mEsErrorCode);
        }
    }

    /**
     * Sends the manage-service request with message ID 1233 and matches the reply entry by the
     * same ID. A 1000 or 1500 code is only turned into a result for service status checks; every
     * other path reports a failure.
     */
    @Override
    protected void manageService() {

        retrofit2.Callback<List<ManageServiceResponse>> response = new retrofit2.Callback<List<ManageServiceResponse>>() {
            @Override
            public void onResponse(Call<List<ManageServiceResponse>> call, Response<List<ManageServiceResponse>> responses) {
                // Error record starts from the HTTP status and is overwritten by each entry's
                // response code.
                mEsErrorCode = new EsErrorCode();
                mEsErrorCode.setApiName("manageService");
                mEsErrorCode.setErrCode(String.valueOf(responses.code()));
                try {
                    if (responses.isSuccessful()) {
                        SubsLog.d("ManageServiceResponse is successful");
                        List<ManageServiceResponse> serviceRespons = responses.body();
                        for (ManageServiceResponse response : serviceRespons) {
                            SubsLog.d("MessageID : " + response.getMessageId() +
                                    " ResponseCode  : " + response.getResponseCode());

                            mEsErrorCode.setErrCode(String.valueOf(response.getResponseCode()));

                            // The first entry with message ID 1233 decides the outcome, since
                            // every branch below returns; entries with other IDs are skipped.
                            if (response.getMessageId() == 1233) {
                                switch (response.getResponseCode()) {
                                    // For request types other than a service status check these
                                    // codes break out of the switch and end as SERVER_FAIL below.
                                    case 1000:
                                    case 1500:
                                        if (mUIMediatorRequest == FlowManagerEvents.CHECK_SERVICE_STATUS_REQUEST) {
                                            checkServiceConfigResult(response);
                                            return;
                                        }
                                        break;
                                    // Code 1055 is reported as PROVISIONING_FAIL, which
                                    // sendResponse does not turn into a retry for service checks.
                                    case 1055:
                                        sendResponse(OperationResult.FAIL, ResultCode.PROVISIONING_FAIL, null, null, null, mEsErrorCode);
                                        return;
                                    case 1001:
                                    case 1003:
                                    case 1005:
                                    case 1026:
                                    case 1111:
                                        // Delegated to errorHandle together with the call, this
                                        // callback and the raw reply.
                                        errorHandle("manageService", call, this, responses, mEsErrorCode);
                                        return;
                                }
                                // Reached by 1000 or 1500 outside a status check and by any code
                                // not listed in the switch.
                                sendResponse(OperationResult.FAIL, ResultCode.SERVER_FAIL, null, null, null, mEsErrorCode);
                                return;
                            }
                        }
                        // No entry carried message ID 1233, so the server code is cleared and a
                        // server failure reported.
                        mEsErrorCode.setErrCode(null);
                        sendResponse(OperationResult.FAIL, ResultCode.SERVER_FAIL, null, null, null, mEsErrorCode);
                        throw new IllegalArgumentException("there is no message ID in the response");
                    } else {
                        SubsLog.d("ForWebSheet - ManageServiceRequest is failed");
                        sendResponse(OperationResult.FAIL, ResultCode.SERVER_FAIL, null, null, null, mEsErrorCode);
                    }
                } catch (Exception e) {
                    SubsLog.d("ForWebSheet - ManageService Response is not correct : " + e.getMessage());
                    mEsErrorCode.setErrString(e.getMessage());
                    sendResponse(OperationResult.FAIL, ResultCode.SERVER_FAIL, null, null, null, mEsErrorCode);
                }
            }

            @Override
            public void onFailure(Call<List<ManageServiceResponse>> call, Throwable t) {
                SubsLog.d("The Ericsson server connection failed");
                mEsErrorCode = new EsErrorCode();
                mEsErrorCode.setApiName("manageService");
                mEsErrorCode.setErrString(t.getMessage());
                sendResponse(OperationResult.FAIL, ResultCode.SERVER_FAIL, null, null, null, mEsErrorCode);
            }
        };

        try {
            // The two-argument ServiceItem is used for the TC case or an offline service-config
            // check. mCheckTCcase is reset at once, so the flag is sent only once per time it is
            // set.
            ServiceItem serviceItem = null;
            SubsLog.d("checkTCcase : " + mCheckTCcase);
            if (mCheckTCcase == true || mCheckServiceType == CheckServiceType.SERVICE_CONFIG_OFFLINE) {
                serviceItem = new ServiceItem("esim", true);
                mCheckTCcase = false;
            } else {
                serviceItem = new ServiceItem("esim");
            }

            // Secondary ICCIDs are normalized before being passed on, so a 20-character ICCID
            // ending in F is sent as 19 characters; a null ICCID list stays null.
            mRestService.manageService(
                    ManageServiceRequest.make(PreferenceHelper.getLastTokenType(),
                            getToken(PreferenceHelper.getLastTokenType()), 1233,
                            FlowManager.getsInfoManager().getPrimaryDeviceId(),
                            FlowManager.getsInfoManager().getSecondaryDeviceEid(),
                            FlowManager.getsInfoManager().getSecondaryDeviceImei(),
                            setInstalledIccidsForMangeService(normalizedIccids(FlowManager.getsInfoManager().getSecondaryDeviceIccids())),
                            serviceItem), response);
        } catch (Exception e) {
            // Failures while building the request, including getting the token or device data, are
            // reported as NOT_VALID_REQUEST.
            SubsLog.d("ForWebSheet - ManageServiceRequest is not valid : " + e.getMessage());
            mEsErrorCode = new EsErrorCode();
            mEsErrorCode.setApiName("manageService");
            mEsErrorCode.setErrString(e.getMessage());
            sendResponse(OperationResult.FAIL, ResultCode.NOT_VALID_REQUEST, null, null, null, mEsErrorCode);
        }
    }

    /**
     * response code
     * 1000 : mode 2 (activated)
     * 1500 : mode 3 (activating)
     */
    @Override
    protected void checkServiceConfigResult(ManageServiceResponse manageServiceResponse) {

        // Uses the single service instance of the reply; -1, meaning no eSIM device with the
        // secondary EID, is not treated as a failure here.
        int euiccStatus = getEuiccState(manageServiceResponse);

        if (euiccStatus == 0 || euiccStatus == 4) {
            sendResponse(OperationResult.FAIL, ResultCode.PROVISIONING_FAIL, null, null, null, mEsErrorCode);
            return;
        }

        // Mode stays 0 for any code other than 1000 or 1500, though manageService only calls this
        // method with those two codes.
        int mode = 0;
        List<CheckServiceData> checkServiceData = new ArrayList<>();
        List<String> secondaryDeviceIccids = FlowManager.getsInfoManager().getSecondaryDeviceIccids();
        // Only the first secondary ICCID is reported, or null when there are none. Example: code
        // 1500 with ICCIDs [A, B] gives one entry for A with ALREADY_SUBSCRIBED and ACTIVATING.
        String secondaryDeviceIccid = (secondaryDeviceIccids == null || secondaryDeviceIccids.isEmpty())
                ? null : secondaryDeviceIccids.get(0);

        switch (manageServiceResponse.getResponseCode()) {
            case 1000:
                mode = 2;
                break;
            case 1500:
                mode = 3;
                break;
        }
        checkServiceData.add(setServiceData(mode, secondaryDeviceIccid));
        sendResponse(OperationResult.SUCCESS, ResultCode.SUCCESS, null, null, checkServiceData, null);
    }

    /**
     * Walks every device instance and its service instances and returns the eUICC state of the
     * first eSIM device whose EID equals the secondary EID. Null lists and service instances
     * without an eSIM device are skipped, and -1 is returned when nothing matches.
     */
    private int getEuiccState(RegisteredDevicesResponse registeredDevicesResponse) {
        List<DeviceInstance> deviceInfos = registeredDevicesResponse.getDeviceInfos();
        EsimDevice esimDevice;
        Euicc euicc;

        if (deviceInfos != null) {
            for (DeviceInstance deviceInstance : deviceInfos) {
                List<ServiceInstance> serviceInstances = deviceInstance.getServiceInstances();
                if (serviceInstances != null) {
                    for (ServiceInstance serviceInstance : serviceInstances) {
                        esimDevice = serviceInstance.getEsimDevice();
                        SubsLog.d("EsimDevice : " + esimDevice);
                        if (esimDevice != null) {
                            if (esimDevice.getEid().equals(FlowManager.getsInfoManager().getSecondaryDeviceEid())) {
                                euicc = esimDevice.getEuicc();
                                SubsLog.d("euicc state : " + euicc.getState());
                                return euicc.getState();
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Looks only at the single service instance of a manage-service reply. Returns -1 when it has
     * no eSIM device or the EID differs from the secondary EID.
     */
    private int getEuiccState(ManageServiceResponse manageServiceResponse) {
        EsimDevice esimDevice;
        Euicc euicc;
        int euiccState = -1;

        ServiceInstance serviceInstance = manageServiceResponse.getServiceInstance();
        esimDevice = serviceInstance.getEsimDevice();
        SubsLog.d("EsimDevice : " + esimDevice);
        if (esimDevice != null) {
            if (esimDevice.getEid().equals(FlowManager.getsInfoManager().getSecondaryDeviceEid())) {
                euicc = esimDevice.getEuicc();
                SubsLog.d("euicc state : " + euicc.getState());
                euiccState = euicc.getState();
            }
        }
        return euiccState;
    }

    /**
     * A null ICCID list answers NOT_SUBSCRIBED as a success; an empty list answers SUCCESS with an
     * empty data list. Otherwise each ICCID gets one entry, in order, and any mode 5 aborts the
     * whole answer with PROVISIONING_FAIL. Example: ICCIDs [X, Y], where X matches an eSIM device
     * in mode 1 with state 1 and Y matches nothing, give entries with mode 2 for X and mode 4 for
     * Y.
     */
    @Override
    protected void checkOneNumberResult(RegisteredDevicesResponse registeredDevicesResponse) {
        if (FlowManager.getsInfoManager().getSecondaryDeviceIccids() == null) {
            sendResponse(OperationResult.SUCCESS, ResultCode.NOT_SUBSCRIBED, null, null, null, null);
        } else {
            int mode;
            List<CheckServiceData> checkServiceData = new ArrayList<>();
            for (String secondaryDeviceIccid : FlowManager.getsInfoManager().getSecondaryDeviceIccids()) {
                // A reply with no device list reports every ICCID as mode 4, without calling
                // checkOneNumberService.
                if (registeredDevicesResponse.getDeviceInfos() == null) {
                    mode = 4;
                } else {
                    mode = checkOneNumberService(registeredDevicesResponse.getDeviceInfos(), secondaryDeviceIccid);
                    SubsLog.d("secondaryIccidFromInfoManager - " + secondaryDeviceIccid + " mode: " + mode);
                }

                if (mode == 5) {
                    sendResponse(OperationResult.FAIL, ResultCode.PROVISIONING_FAIL, null, null, null, mEsErrorCode);
                    return;
                }
                checkServiceData.add(setServiceData(mode, secondaryDeviceIccid));
            }
            sendResponse(OperationResult.SUCCESS, ResultCode.SUCCESS, null, null, checkServiceData, null);
        }
    }

    /*
    * esim mode 0, euicc state 1        -> mode 0
    * esim mode 0, euicc state 2        -> mode 1
    * esim mode 1, euicc state 1        -> mode 2
    * esim mode 1, euicc state 2        -> mode 3
    * no matching iccid                 -> mode 4
    * euicc state 0 or 4                -> mode 5
    * euicc state 3                     -> mode 6
    * */
    @Override
    protected int checkOneNumberService(List<DeviceInstance> deviceInfos, String secondaryDeviceIccid) {
        // Mode 4 is the default result when no eSIM device with the secondary EID lists this
        // ICCID.
        int mode = 4;
        int euiccState;
        int iccidCheckResult;
        String iccid, subscribingIccid;
        DeviceInstance deviceInstance;
        ServiceInstance serviceInstance;
        EsimDevice esimDevice;
        Euicc euicc;

        // Normalized so that the padded and unpadded forms of the same ICCID compare equal.
        String secondaryIccidFromInfoManager = normalizedIccid(secondaryDeviceIccid);

        for (DeviceInstance deviceInstanceList : deviceInfos) {
            deviceInstance = deviceInstanceList;
            if (deviceInstance.getServiceInstances() != null) {
                for (ServiceInstance serviceInstantList : deviceInstance.getServiceInstances()) {
                    serviceInstance = serviceInstantList;
                    if (serviceInstance.getEsimDevice() != null) {
                        esimDevice = serviceInstance.getEsimDevice();

                        SubsLog.d("esimDevice - mode: " + esimDevice.getMode() + "- eid: " + esimDevice.getEid());

                        // eSIM devices belonging to other EIDs are skipped; several service
                        // instances may carry the same EID, and each is checked in turn.
                        if (!esimDevice.getEid().equals(FlowManager.getsInfoManager().getSecondaryDeviceEid())) {
                            continue;
                        }

                        if (esimDevice.getEuicc() != null) {
                            euicc = esimDevice.getEuicc();
                            euiccState = euicc.getState();
                            SubsLog.d("esimDeive - state: " + euiccState);

                            // The state checks come before the ICCID comparison, so a
                            // secondary-EID device in state 0, 4 or 3 yields mode 5 or 6 whatever
                            // ICCID is being checked.
                            if (euiccState == 0 || euiccState == 4) {
                                return 5;
                            } else if (euiccState == 3) {
                                return 6;
                            }

                            iccid = euicc.getIccid();
                            subscribingIccid = normalizedIccid(iccid);
                            // An ICCID mismatch does not end the search; the loop moves on to the
                            // next service instance.
                            iccidCheckResult = secondaryIccidFromInfoManager.equals(subscribingIccid) ? 1 : 0;

                            if (iccidCheckResult == 1) {
                                // Nested choice that implements the mapping in the comment above.
                                // Example: device mode 1 with state 2 returns 3; device mode 0
                                // with state 1 returns 0; any other device mode or state returns
                                // the default 4.
                                return esimDevice.getMode() == 0 ?
                                        euiccState == 1 ?
                                                0
                                                :
                                                euiccState == 2 ?
                                                        1
                                                        :
                                                        mode
                                        :
                                        esimDevice.getMode() == 1 ?
                                                euiccState == 1 ?
                                                        2
                                                        :
                                                        euiccState == 2 ?
                                                                3
                                                                : mode
                                                : mode;
                            }
                        }
                    }
                }
            }
        }
        return mode;
    }

    @Override
    protected CheckServiceData setServiceData(int mode, String secondaryDeviceIccid) {
        CheckServiceData checkServiceData = null;
        if (mode == 2) {
            checkServiceData = CheckServiceData.builder()
                    .subscriptionStatus(SubscriptionStatus.ALREADY_SUBSCRIBED)
                    .serviceStatus(ServiceStatus.ACTIVATED)
                    .callForkStatus(ServiceSupport.UNKNOWN)
                    .logSyncStatus(ServiceSupport.UNKNOWN)
                    .msgSyncStatus(ServiceSupport.UNKNOWN)
                    .secondaryDeviceIccid(secondaryDeviceIccid)
                    .build();
        } else if (mode == 3) {
            checkServiceData = CheckServiceData.builder()
                    .subscriptionStatus(SubscriptionStatus.ALREADY_SUBSCRIBED)
                    .serviceStatus(ServiceStatus.ACTIVATING)
                    .callForkStatus(ServiceSupport.UNKNOWN)
                    .logSyncStatus(ServiceSupport.UNKNOWN)
                    .msgSyncStatus(ServiceSupport.UNKNOWN)
                    .secondaryDeviceIccid(secondaryDeviceIccid)
                    .build();
        } else if (mode == 0) {
            checkServiceData = CheckServiceData.builder()
                    .serviceStatus(ServiceStatus.ACTIVATED)
                    .subscriptionStatus(SubscriptionStatus.ALREADY_SUBSCRIBED)
                    .callForkStatus(ServiceSupport.NOT_SUPPORT)
                    .logSyncStatus(ServiceSupport.NOT_SUPPORT)
                    .msgSyncStatus(ServiceSupport.NOT_SUPPORT)
                    .secondaryDeviceIccid(secondaryDeviceIccid)
                    .build();
        } else if (mode == 1) {
            checkServiceData = CheckServiceData.builder()
                    .subscriptionStatus(SubscriptionStatus.ALREADY_SUBSCRIBED)
                    .serviceStatus(ServiceStatus.ACTIVATING)
                    .callForkStatus(ServiceSupport.NOT_SUPPORT)
                    .logSyncStatus(ServiceSupport.NOT_SUPPORT)
                    .msgSyncStatus(ServiceSupport.NOT_SUPPORT)
                    .secondaryDeviceIccid(secondaryDeviceIccid)
                    .build();
        } else if (mode == 4) {
            checkServiceData = CheckServiceData.builder()
                    .subscriptionStatus(SubscriptionStatus.NO_DATA)
                    .secondaryDeviceIccid(secondaryDeviceIccid)
                    .serviceStatus(ServiceStatus.NOT_SUBSCRIBED)
                    .callForkStatus(ServiceSupport.UNKNOWN)
                    .logSyncStatus(ServiceSupport.UNKNOWN)
                    .msgSyncStatus(ServiceSupport.UNKNOWN)
                    .build();
        } else if (mode == 6) {
            checkServiceData = CheckServiceData.builder()
                    .subscriptionStatus(SubscriptionStatus.NEED_TO_SUBSCRIBE)
                    .serviceStatus(ServiceStatus.DEACTIVATED)
                    .callForkStatus(ServiceSupport.NOT_SUPPORT)
                    .logSyncStatus(ServiceSupport.NOT_SUPPORT)
                    .msgSyncStatus(ServiceSupport.NOT_SUPPORT)
                    .secondaryDeviceIccid(secondaryDeviceIccid)
                    .build();
        }
        return checkServiceData;
    }

    /**
     * A null or empty ICCID becomes null. Only a 20-character value ending in uppercase F is cut
     * to its first 19 characters; other lengths and a lowercase f are returned unchanged.
     */
    private String normalizedIccid(String iccid) {
        if (iccid == null || iccid.isEmpty()) {
            return null;
        }

        // get rid of padding char
        if (iccid.length() == 20 && iccid.endsWith("F")) {
            SubsLog.d("remove last padding F");
            iccid = iccid.substring(0, 19);
        }

        return iccid;
    }

    /**
     * Builds a new list in the same order, applying the same padding rule as normalizedIccid to
     * each entry; a null list gives null.
     */
    private List<String> normalizedIccids(List<String> iccids) {
        if (iccids == null) {
            return null;
        }

        List<String> normalized = new ArrayList<>();
        for (String iccid : iccids) {
            // get rid of padding char
            if (iccid.length() == 20 && iccid.endsWith("F")) {
                SubsLog.d("remove last padding F");
                normalized.add(iccid.substring(0, 19));
                continue;
            }
            normalized.add(iccid);
        }
        return normalized;
    }

    /**
     * Chooses the response message from the pending request and posts it to the flow manager's
     * handler. Each builder takes only the fields its type carries: download info and provisioning
     * status only for start subscription, and check data and type only for service status checks.
     * Any other request value posts nothing but still resets the state below.
     */
    @Override
    protected void sendResponse(OperationResult result, int resultCode, WebViewData webViewData,
                                DownloadInfo downloadInfo, List<CheckServiceData> checkServiceData, EsErrorCode esErrorCode) {
        switch (mUIMediatorRequest) {
            case FlowManagerEvents.START_SUBSCRIPTION_REQUEST:
                mFlowManager.getHandler().obtainMessage(
                        FlowManagerEvents.START_SUBSCRIPTION_RESPONSE,
                        StartSubscriptionResponse.builder()
                                .result(result)
                                .resultCode(resultCode)
                                .webViewData(webViewData)
                                .downloadInfo(downloadInfo)
                                .provisioningRequired(mProvisioningRequired)
                                .esErrorCode(esErrorCode)
                                .build()
                ).sendToTarget();
                break;
            case FlowManagerEvents.CHECK_SERVICE_STATUS_REQUEST:
                // For service checks other than a one-number check, every failure except
                // PROVISIONING_FAIL is rewritten to RETRY_SERVICE_CONFIG. Example: SERVER_FAIL
                // during an offline service-config check is sent as RETRY_SERVICE_CONFIG, while a
                // one-number check keeps SERVER_FAIL.
                if (mCheckServiceType != CheckServiceType.CHECK_ONE_NUMBER &&
                        result == OperationResult.FAIL &&
                        resultCode != ResultCode.PROVISIONING_FAIL) {
                    resultCode = ResultCode.RETRY_SERVICE_CONFIG;
                }

                mFlowManager.getHandler().obtainMessage(
                        FlowManagerEvents.CHECK_SERVICE_STATUS_RESPONSE,
                        CheckServiceStatusResponse.builder()
                                .result(result)
                                .resultCode(resultCode)
                                .type(mCheckServiceType)
                                .webViewData(webViewData)
                                .checkServiceData(checkServiceData)
                                .esErrorCode(esErrorCode)
                                .build()
                ).sendToTarget();
                break;
            case FlowManagerEvents.CHECK_ELIGIBLE_ONLY_REQUEST:
                mFlowManager.getHandler().obtainMessage(
                        FlowManagerEvents.CHECK_ELIGIBLE_ONLY_RESPONSE,
                        CheckEligibleOnlyResponse.builder()
                                .result(result)
                                .resultCode(resultCode)
                                .webViewData(webViewData)
                                .esErrorCode(esErrorCode)
                                .build()
                ).sendToTarget();
                break;
            case FlowManagerEvents.REFRESH_PUSH_TOKEN_REQUEST:
                mFlowManager.getHandler().obtainMessage(
                        FlowManagerEvents.REFRESH_PUSH_TOKEN_RESPONSE,
                        RefreshPushTokenResponse.builder()
                                .result(result)
                                .resultCode(resultCode)
                                .esErrorCode(esErrorCode)
                                .build()
                ).sendToTarget();
                break;
        }
        // Clearing the pending request and the retry count after posting marks the current request
        // as finished, so a later call sees no pending request until a new one is set.
        mUIMediatorRequest = 0;
        clearFlowRetryCount();
    }
}

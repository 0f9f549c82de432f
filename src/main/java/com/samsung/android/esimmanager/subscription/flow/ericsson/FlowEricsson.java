package com.samsung.android.esimmanager.subscription.flow.ericsson;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.esimmanager.subscription.flow.FlowBase;
import com.samsung.android.esimmanager.subscription.flow.FlowManager;
import com.samsung.android.esimmanager.subscription.flow.data.FlowManagerEvents;
import com.samsung.android.esimmanager.subscription.rest.ericsson.RestEricsson;
import com.samsung.android.esimmanager.subscription.rest.ericsson.model.DeviceInstance;
import com.samsung.android.esimmanager.subscription.rest.ericsson.model.ManageServiceResponse;
import com.samsung.android.esimmanager.subscription.rest.ericsson.model.RegisteredDevicesResponse;
import com.samsung.android.esimmanager.subscription.rest.sgc.model.SgcGetOperatorInfoResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.ChangeSubscriptionRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.ChangeSubscriptionResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckEligibleOnlyRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckServiceStatusRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.RefreshPushTokenRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.Request;
import com.samsung.android.esimmanager.subscription.uimediator.message.StartSubscriptionRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.CheckServiceData;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.CheckServiceType;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.DownloadInfo;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.EsErrorCode;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.OperationResult;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.ResultCode;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.WebViewData;
import com.samsung.android.esimmanager.subscription.auth.data.TokenType;
import com.samsung.android.esimmanager.subscription.util.PreferenceHelper;
import com.samsung.android.esimmanager.subscription.util.SubsLog;
import com.samsung.android.esimmanager.util.StatefulHandler;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Flow for Ericsson entitlement servers. Every request starts with the entitlement check
 * (message 1231); when the subscriber is entitled the flow continues with message 19, which asks
 * for the registered devices (1232), and for a service-configuration check with message 13,
 * which asks for the service state (1233). The server-specific parsing lives in the subclass.
 */
public abstract class FlowEricsson extends FlowBase {
    protected RestEricsson mRestService;
    /** The UIMediator request in progress (3, 7, 9, 14 or 18); 0 when none. */
    protected int mUIMediatorRequest = 0;
    protected CheckServiceType mCheckServiceType;
    protected EsErrorCode mEsErrorCode;
    /** Set when the user accepted the carrier's terms, so the next ManageService says so. */
    protected boolean mCheckTCcase = false;
    protected boolean mProvisioningRequired = false;
    protected int mServiceEntitlementStatusResponseCode;

    public FlowEricsson(Context context, int slotIndex, FlowManager flowManager) {
        super(context, slotIndex, flowManager);
        mFlowHandler = new FlowEricssonHandler(flowManager.getHandler().getLooper());
    }

    @Override
    public void startSubscription(StartSubscriptionRequest req) {
        mUIMediatorRequest = FlowManagerEvents.START_SUBSCRIPTION_REQUEST;
        mFlowHandler.obtainMessage(18, req).sendToTarget();
    }

    @Override
    public void checkServiceStatus(CheckServiceStatusRequest req) {
        mUIMediatorRequest = FlowManagerEvents.CHECK_SERVICE_STATUS_REQUEST;
        mCheckServiceType = req.getType();
        mFlowHandler.obtainMessage(18, req).sendToTarget();
    }

    @Override
    public void checkEligibleOnly(CheckEligibleOnlyRequest req) {
        mUIMediatorRequest = FlowManagerEvents.CHECK_ELIGIBLE_ONLY_REQUEST;
        mFlowHandler.obtainMessage(18, req).sendToTarget();
    }

    /**
     * Ericsson servers offer no subscription change, so it is refused at once.
     */
    @Override
    public void changeSubscription(ChangeSubscriptionRequest req) {
        SubsLog.d("changeSubscription is not supported by the Ericsson flow");
        mFlowManager.getHandler().obtainMessage(FlowManagerEvents.CHANGE_SUBSCRIPTION_RESPONSE,
                ChangeSubscriptionResponse.builder()
                        .result(OperationResult.FAIL)
                        .resultCode(ResultCode.NOT_VALID_REQUEST)
                        .type(req.getType())
                        .build()).sendToTarget();
    }

    /**
     * A null request is the engine's own re-registration; the server keeps no push token, so
     * nothing is sent.
     */
    @Override
    public void registerPushToken(RefreshPushTokenRequest req) {
        if (req == null) {
            SubsLog.d("registerPushToken - no push registration on Ericsson servers");
            return;
        }
        mUIMediatorRequest = FlowManagerEvents.REFRESH_PUSH_TOKEN_REQUEST;
        mFlowHandler.obtainMessage(18, req).sendToTarget();
    }

    /**
     * The request's ES address wins over the operator's first entitlement address; null when
     * there is neither.
     */
    private String getEsAddress(Request request) {
        String address = null;
        if (request != null && request.hasEsAddress()) {
            address = request.getEsAddress();
        } else {
            SgcGetOperatorInfoResponse operatorInfo = FlowManager.getsInfoManager().getOperatorInfo();
            if (operatorInfo != null && operatorInfo.getEntitlementUrl() != null
                    && !operatorInfo.getEntitlementUrl().isEmpty()) {
                address = operatorInfo.getEntitlementUrl().get(0);
            }
        }
        if (address != null && !address.endsWith("/")) {
            address = address + "/";
        }
        return address;
    }

    protected String getToken(int tokenType) {
        if (tokenType == TokenType.AUTH_TOKEN.ordinal()) {
            return PreferenceHelper.getAuthToken();
        }
        return null;
    }

    /**
     * The profiles installed on the watch as the ManageService message lists them; never null.
     */
    protected List<String> setInstalledIccidsForMangeService(List<String> iccids) {
        return iccids == null ? new ArrayList<String>() : iccids;
    }

    /**
     * Server codes that ask for the same call again: it is repeated until the flow's retry limit,
     * then the request ends as an authentication failure.
     */
    protected void errorHandle(String apiName, Call call, Callback callback, Response response, EsErrorCode esErrorCode) {
        mFlowRetryCount++;
        if (isRetryMaxCountReached()) {
            SubsLog.d(apiName + " - retry limit reached");
            sendResponse(OperationResult.FAIL, ResultCode.AUTH_FAIL, null, null, null, esErrorCode);
        } else {
            SubsLog.d(apiName + " - retry " + mFlowRetryCount);
            call.clone().enqueue(callback);
        }
    }

    protected abstract void serviceEntitlementStatus();

    protected abstract void registeredDevices();

    protected abstract void manageService();

    protected abstract void checkServiceConfigResult(ManageServiceResponse manageServiceResponse);

    protected abstract void checkOneNumberResult(RegisteredDevicesResponse registeredDevicesResponse);

    protected abstract int checkOneNumberService(List<DeviceInstance> deviceInfos, String secondaryDeviceIccid);

    protected abstract CheckServiceData setServiceData(int mode, String secondaryDeviceIccid);

    protected abstract void sendResponse(OperationResult result, int resultCode, WebViewData webViewData,
                                         DownloadInfo downloadInfo, List<CheckServiceData> checkServiceData,
                                         EsErrorCode esErrorCode);

    public class FlowEricssonHandler extends StatefulHandler {
        public FlowEricssonHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Common entry of every request: the entitlement check against the ES address.
                case 18:
                    String esAddress = getEsAddress((Request) msg.obj);
                    if (esAddress == null) {
                        SubsLog.d("no ES address");
                        sendResponse(OperationResult.FAIL, ResultCode.NOT_VALID_REQUEST, null, null, null, null);
                        break;
                    }
                    mRestService = new RestEricsson(esAddress);
                    serviceEntitlementStatus();
                    break;
                // The server wants to send notifications; it is told the device in each request.
                case 12:
                    SubsLog.d("Ericsson server notifications enabled");
                    break;
                // Entitled: continue with the request in progress.
                case 19:
                    switch (mUIMediatorRequest) {
                        case FlowManagerEvents.START_SUBSCRIPTION_REQUEST:
                        case FlowManagerEvents.CHECK_SERVICE_STATUS_REQUEST:
                            registeredDevices();
                            break;
                        case FlowManagerEvents.REFRESH_PUSH_TOKEN_REQUEST:
                            sendResponse(OperationResult.SUCCESS, ResultCode.SUCCESS, null, null, null, null);
                            break;
                    }
                    break;
                case 13:
                    manageService();
                    break;
            }
        }
    }
}

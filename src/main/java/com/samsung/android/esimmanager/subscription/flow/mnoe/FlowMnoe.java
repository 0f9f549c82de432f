/*
 * Runs the carrier entitlement flows for starting a subscription, checking service status and
 * checking eligibility only. Each picks a carrier config from the primary MCC and MNC and starts a
 * matching execution handler. At most one handler is tracked, and each entry point cancels the
 * previous one before looking up the config. When the carrier has no config, a FAIL response with
 * NOT_VALID_REQUEST goes straight to the flow manager's handler. Otherwise the new handler runs on
 * that handler's looper, is given the handler itself, and is started with execute().
 */
package com.samsung.android.esimmanager.subscription.flow.mnoe;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.esimmanager.EsimManagerHMConnection;
import com.samsung.android.esimmanager.subscription.flow.FlowBase;
import com.samsung.android.esimmanager.subscription.flow.FlowManager;
import com.samsung.android.esimmanager.subscription.flow.data.FlowManagerEvents;
import com.samsung.android.esimmanager.subscription.uimediator.message.ChangeSubscriptionRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckEligibleOnlyRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckEligibleOnlyResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckServiceStatusRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckServiceStatusResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.RefreshPushTokenRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.StartSubscriptionRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.StartSubscriptionResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.OperationResult;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.ResultCode;

public class FlowMnoe extends FlowBase {

    /**
     * Shared log tag; ExecutionHandler reuses it as its own.
     */
    public static final String TAG = "MNOE";
    public static final int API_VERSION = 1;

    /* -------------------------------------------------------------------------------------------------
     *  EXECUTION HANDLER
     *
     *  This execution handler is used to interact with the carrier library to call the required
     *  API calls
     * --------------------------------------------------------------------------------------------------*/
    private IExecutionHandler mExecutionHandler;
    private Context mContext;
    /**
     * Handler of the flow manager, fetched once in the constructor. Its looper runs the execution
     * handlers, and unsupported-carrier replies are posted to it.
     */
    private Handler mFlowManagerHandler;

    public FlowMnoe(Context context, int slotIndex, FlowManager flowManager) {
        super(context, slotIndex, flowManager);
        mContext = context;
        mFlowManagerHandler = flowManager.getHandler();
    }


    /**
     * The previous execution is canceled even when this request then fails the carrier lookup. In
     * that case the canceled handler stays referenced until a new one replaces it, and a later
     * cancel() on it is only logged.
     */
    @Override
    public void startSubscription(StartSubscriptionRequest request) {
        // Cancel active handlers
        if (mExecutionHandler != null) {
            mExecutionHandler.cancel();
        }

        String mcc = FlowManager.getsInfoManager().getPrimaryMcc();
        String mnc = FlowManager.getsInfoManager().getPrimaryMnc();

        EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Carrier mcc: " + mcc + ", mnc: " + mnc);

        // The carrier key is mcc and mnc concatenated; for example, "123" and "45" give "12345". A
        // null config means the carrier is unsupported.
        CarrierConfig carrierConfig = CarrierConfig.get(Carrier.getCarrierFromMccMnc( mcc + mnc));
        if (carrierConfig == null) {
            EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Unsupported carrier mcc: " + mcc + ", mnc: " + mnc);
            StartSubscriptionResponse response = StartSubscriptionResponse.builder()
                    .result(OperationResult.FAIL)
                    .resultCode(ResultCode.NOT_VALID_REQUEST)
                    .build();
            mFlowManagerHandler.obtainMessage(FlowManagerEvents.START_SUBSCRIPTION_RESPONSE, response).sendToTarget();

        } else {
            EsimManagerHMConnection.getInstance().eSIMlogging("info", TAG, "Executing startSubscription... [Scenario: " + request.getScenarioType() + "]");
            // Each request gets a fresh handler, since an ExecutionHandler runs only once. Sharing
            // the flow manager's looper means its messages are handled on the same thread as the
            // flow manager's.
            mExecutionHandler = new StartSubscriptionExecutionHandler(mContext,
                    mFlowManagerHandler.getLooper(),
                    mFlowManagerHandler,
                    carrierConfig,
                    request);

            // Execute request
            mExecutionHandler.execute();
        }
    }

    @Override
    public void changeSubscription(ChangeSubscriptionRequest request) {

    }

    /**
     * Same cancel, lookup and failure path as startSubscription, with a CheckServiceStatusResponse
     * and a service status handler.
     */
    @Override
    public void checkServiceStatus(CheckServiceStatusRequest request) {
        // Cancel active handlers
        if (mExecutionHandler != null) {
            mExecutionHandler.cancel();
        }

        String mcc = FlowManager.getsInfoManager().getPrimaryMcc();
        String mnc = FlowManager.getsInfoManager().getPrimaryMnc();


        CarrierConfig carrierConfig = CarrierConfig.get(Carrier.getCarrierFromMccMnc( mcc + mnc));
        if (carrierConfig == null) {
            EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Unsupported carrier mcc: " + mcc + ", mnc: " + mnc);
            CheckServiceStatusResponse response = CheckServiceStatusResponse.builder()
                    .result(OperationResult.FAIL)
                    .resultCode(ResultCode.NOT_VALID_REQUEST)
                    .build();
            mFlowManagerHandler.obtainMessage(FlowManagerEvents.CHECK_SERVICE_STATUS_RESPONSE, response).sendToTarget();

        } else {
            EsimManagerHMConnection.getInstance().eSIMlogging("info", TAG, "Executing checkServiceStatus...");
            mExecutionHandler = new CheckServiceStatusExecutionHandler(mContext,
                    mFlowManagerHandler.getLooper(),
                    mFlowManagerHandler,
                    carrierConfig,
                    request);

            // Execute request
            mExecutionHandler.execute();
        }
    }

    /**
     * Same cancel, lookup and failure path as startSubscription, with a CheckEligibleOnlyResponse
     * and an eligibility-only handler.
     */
    @Override
    public void checkEligibleOnly(CheckEligibleOnlyRequest request) {
        // Cancel active handlers
        if (mExecutionHandler != null) {
            mExecutionHandler.cancel();
        }

        String mcc = FlowManager.getsInfoManager().getPrimaryMcc();
        String mnc = FlowManager.getsInfoManager().getPrimaryMnc();


        CarrierConfig carrierConfig = CarrierConfig.get(Carrier.getCarrierFromMccMnc( mcc + mnc));
        if (carrierConfig == null) {
            EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Unsupported carrier mcc: " + mcc + ", mnc: " + mnc);
            CheckEligibleOnlyResponse response = CheckEligibleOnlyResponse.builder()
                    .result(OperationResult.FAIL)
                    .resultCode(ResultCode.NOT_VALID_REQUEST)
                    .build();
            mFlowManagerHandler.obtainMessage(FlowManagerEvents.CHECK_ELIGIBLE_ONLY_RESPONSE, response).sendToTarget();

        } else {
            EsimManagerHMConnection.getInstance().eSIMlogging("info", TAG, "Executing checkEligibleOnly...");
            mExecutionHandler = new CheckEligibleOnlyExecutionHandler(mContext,
                    mFlowManagerHandler.getLooper(),
                    mFlowManagerHandler,
                    carrierConfig,
                    request);

            // Execute request
            mExecutionHandler.execute();
        }
    }

    @Override
    public void registerPushToken(RefreshPushTokenRequest request) {

    }

    /**
     * Unlike the request entry points, this also clears the field, so a second cancel() does
     * nothing.
     */
    @Override
    protected void cancel() {
        // Cancel active handlers
        if (mExecutionHandler != null) {
            mExecutionHandler.cancel();
            mExecutionHandler = null;
        }
    }
}

/*
 * Routes requests between a UI mediator handler and the active FlowBase, all on the looper given
 * to the constructor. The UI side posts *_REQUEST messages to FlowManagerHandler; each is checked
 * (request validity, entitlement support in the static InfoManager) and either answered at once
 * with FAIL and NOT_VALID_REQUEST or recorded in InfoManager and handed to mFlowBase. Flows post
 * *_RESPONSE messages back, which are forwarded unchanged to the UI handler. mFlowBase is created
 * only by a successful SET_OPERATOR_INFO_RESPONSE while entitlement is supported, so that must be
 * handled before subscription, status, eligibility or push-token requests reach the flow.
 */
package com.samsung.android.esimmanager.subscription.flow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.esimmanager.subscription.InfoManager;
import com.samsung.android.esimmanager.subscription.flow.data.FlowManagerEvents;
import com.samsung.android.esimmanager.subscription.push.OnPushEventListener;
import com.samsung.android.esimmanager.subscription.push.PushManager;
import com.samsung.android.esimmanager.subscription.sgc.SgcManager;
import com.samsung.android.esimmanager.subscription.uimediator.message.ChangeSubscriptionRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.ChangeSubscriptionResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckEligibleOnlyRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckEligibleOnlyResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckServiceStatusRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckServiceStatusResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.GetOperatorInfoResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.RefreshPushTokenRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.RefreshPushTokenResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.SetOperatorInfoRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.SetOperatorInfoResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.StartSubscriptionRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.StartSubscriptionResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.OperationResult;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.ResultCode;
import com.samsung.android.esimmanager.subscription.util.PreferenceHelper;
import com.samsung.android.esimmanager.subscription.util.SubsLog;
import com.samsung.android.esimmanager.util.StatefulHandler;

public class FlowManager {
    private FlowManagerHandler mFlowManagerHandler;
    private Handler mUIMediatorHandler;
    /**
     * Static, so every FlowBase reads and writes the same instance through getsInfoManager;
     * clearInfoManager swaps in a fresh instance, and any reference taken earlier still points to
     * the old one.
     */
    private static InfoManager sInfoManager = new InfoManager();
    private SgcManager mSgcManager;
    private Context mContext;
    /**
     * Null until the first successful SET_OPERATOR_INFO_RESPONSE, and replaced by a new flow on
     * each later one.
     */
    private FlowBase mFlowBase;
    /**
     * Registered with PushManager when a sender id is known; it mirrors token readiness into
     * InfoManager, which START_SUBSCRIPTION_REQUEST and REFRESH_PUSH_TOKEN_REQUEST consult.
     */
    private OnPushEventListener mOnPushEventListener = new OnPushEventListener() {
        @Override
        public void onPushTokenReady(boolean isGenerated) {
            SubsLog.d("OnPushTokenReady : " + isGenerated);
            if (isGenerated) {
                sInfoManager.setGcmTokenReady(true);
            } else {
                sInfoManager.setGcmTokenReady(false);
            }
        }

        @Override
        public void onPushTokenRefreshed() {
            SubsLog.d("onPushTokenRefreshed");
            // FORCE_REGISTER_PUSH_TOKEN
            mFlowManagerHandler.sendEmptyMessage(FlowManagerEvents.FORCE_REGISTER_PUSH_TOKEN);
        };
    };

    public static void clearInfoManager() {
        // Drops every stored request, identity and flag by replacing the instance rather than
        // clearing fields.
        sInfoManager = new InfoManager();
    }

    public static InfoManager getsInfoManager() {
        return sInfoManager;
    }

    /**
     * Single entry point for both directions: *_REQUEST events come from the UI side, *_RESPONSE
     * events from flows; each case logs the event name first.
     */
    public class FlowManagerHandler extends StatefulHandler {

        /**
         * handler constructor
         * @param looper
         */
        public FlowManagerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FlowManagerEvents.GET_OPERATOR_INFO_REQUEST:
                    SubsLog.d("EVENT : GET_OPERATOR_INFO_REQUEST");
                    // Always rejected: no operator lookup is done, the reply is a fixed FAIL with
                    // NOT_VALID_REQUEST.
                    mUIMediatorHandler.obtainMessage(
                            FlowManagerEvents.GET_OPERATOR_INFO_RESPONSE,
                            GetOperatorInfoResponse.builder()
                                    .result(OperationResult.FAIL)
                                    .resultCode(ResultCode.NOT_VALID_REQUEST)
                                    .build()).sendToTarget();
                    break;
                case FlowManagerEvents.GET_OPERATOR_INFO_RESPONSE:
                    // Only logged, never forwarded, since the request case above already replies
                    // directly to the UI.
                    SubsLog.d("EVENT : GET_OPERATOR_INFO_RESPONSE");
                    break;
                case FlowManagerEvents.START_SUBSCRIPTION_REQUEST:
                    SubsLog.d("EVENT : START_SUBSCRIPTION_REQUEST");
                    StartSubscriptionRequest startSubsReq = (StartSubscriptionRequest) msg.obj;
                    // An invalid request or unsupported entitlement gets an immediate failure;
                    // nothing is stored and the flow is not invoked.
                    if (!startSubsReq.isValidReqeust()
                            || !sInfoManager.isEntitlementSupported()) {
                        mUIMediatorHandler.obtainMessage(
                                FlowManagerEvents.START_SUBSCRIPTION_RESPONSE,
                                StartSubscriptionResponse.builder()
                                    .result(OperationResult.FAIL)
                                    .resultCode(ResultCode.NOT_VALID_REQUEST)
                                    .build()).sendToTarget();
                        break;
                    }
                    // Stored in the shared InfoManager before the flow is started.
                    sInfoManager.setStartSubscriptionRequest(startSubsReq);

                    String esSenderId = sInfoManager.getEsSenderId();

                    // Push setup happens only when a sender id is known; without one the
                    // subscription still starts.
                    if (esSenderId != null) {

                        // Register listener.
                        if (PushManager.getInstance(mContext)
                                .getOnPushTokenReadyListener() == null) {
                            PushManager.getInstance(mContext)
                                    .setOnPushTokenReadyListener(mOnPushEventListener);
                        }

                        // A token is requested when readiness is false or the stored token does
                        // not verify for this sender id; the second argument is 0 here, while
                        // FORCE_REFRESH_PUSH_TOKEN passes 1.
                        if (!sInfoManager.isGcmTokenReady()
                                || !PushManager.getInstance(mContext)
                                    .verifyStoredEsGcmToken(esSenderId)) {
                            PushManager.getInstance(mContext)
                                .generateGcmToken(esSenderId, 0);
                        }
                    }
                    // Reached in every non-rejected case, whether or not a token was requested
                    // above.
                    mFlowBase.startSubscription(startSubsReq);
                    break;
                case FlowManagerEvents.START_SUBSCRIPTION_RESPONSE:
                    SubsLog.d("EVENT : START_SUBSCRIPTION_RESPONSE");
                    // Flow results are passed through as-is under the same event code.
                    mUIMediatorHandler.obtainMessage(
                            FlowManagerEvents.START_SUBSCRIPTION_RESPONSE,
                            msg.obj).sendToTarget();
                    break;
                case FlowManagerEvents.CHECK_SERVICE_STATUS_REQUEST:
                    SubsLog.d("EVENT : CHECK_SERVICE_STATUS_REQUEST");
                    CheckServiceStatusRequest reqStatus =
                            (CheckServiceStatusRequest) msg.obj;
                    // Only entitlement support is checked; the failure reply echoes the request's
                    // type.
                    if (!sInfoManager.isEntitlementSupported()) {
                        mUIMediatorHandler.obtainMessage(
                                FlowManagerEvents.CHECK_SERVICE_STATUS_RESPONSE,
                                CheckServiceStatusResponse.builder()
                                    .result(OperationResult.FAIL)
                                    .resultCode(ResultCode.NOT_VALID_REQUEST)
                                    .type(reqStatus.getType())
                                    .build()).sendToTarget();
                        break;
                    }
                    sInfoManager.setCheckServiceStatusRequest(reqStatus);
                    mFlowBase.checkServiceStatus(reqStatus);
                    break;
                case FlowManagerEvents.CHECK_SERVICE_STATUS_RESPONSE:
                    SubsLog.d("EVENT : CHECK_SERVICE_STATUS_RESPONSE");
                    mUIMediatorHandler.obtainMessage(
                            FlowManagerEvents.CHECK_SERVICE_STATUS_RESPONSE,
                            msg.obj).sendToTarget();
                    break;
                case FlowManagerEvents.CHECK_ELIGIBLE_ONLY_REQUEST:
                    SubsLog.d("EVENT : CHECK_ELIGIBLE_ONLY_REQUEST");
                    CheckEligibleOnlyRequest reqEligibleOnly =
                            (CheckEligibleOnlyRequest) msg.obj;
                    // Rejected when the request is invalid or entitlement is unsupported, with
                    // nothing stored.
                    if (!reqEligibleOnly.isValidRequest()
                            || !sInfoManager.isEntitlementSupported()) {
                        mUIMediatorHandler.obtainMessage(
                                FlowManagerEvents.CHECK_ELIGIBLE_ONLY_RESPONSE,
                                CheckEligibleOnlyResponse.builder()
                                    .result(OperationResult.FAIL)
                                    .resultCode(ResultCode.NOT_VALID_REQUEST)
                                    .build()).sendToTarget();
                        break;
                    }
                    sInfoManager.setCheckEligibleOnlyRequest(reqEligibleOnly);
                    mFlowBase.checkEligibleOnly(reqEligibleOnly);
                    break;
                case FlowManagerEvents.CHECK_ELIGIBLE_ONLY_RESPONSE:
                    SubsLog.d("EVENT : CHECK_ELIGIBLE_ONLY_RESPONSE");
                    mUIMediatorHandler.obtainMessage(
                            FlowManagerEvents.CHECK_ELIGIBLE_ONLY_RESPONSE,
                            msg.obj).sendToTarget();
                    break;
                case FlowManagerEvents.SET_OPERATOR_INFO_REQUEST:
                    SubsLog.d("EVENT : SET_OPERATOR_INFO_REQUEST");
                    SetOperatorInfoRequest reqSetOp = (SetOperatorInfoRequest) msg.obj;
                    // Only the request's own validity is checked, not entitlement; on success this
                    // case sends nothing to the UI, and a reply goes out only when a
                    // SET_OPERATOR_INFO_RESPONSE message is handled.
                    if (!reqSetOp.isValidRequest()) {
                        mUIMediatorHandler.obtainMessage(
                                FlowManagerEvents.SET_OPERATOR_INFO_RESPONSE,
                                SetOperatorInfoResponse.builder()
                                    .result(OperationResult.FAIL)
                                    .resultCode(ResultCode.NOT_VALID_REQUEST)
                                    .build()).sendToTarget();
                        break;
                    }
                    // The operator info is parsed before the request is stored in InfoManager.
                    mSgcManager.parseOperatorInfo(mContext, reqSetOp);
                    sInfoManager.setOperatorInfoRequest(reqSetOp);
                    break;
                case FlowManagerEvents.SET_OPERATOR_INFO_RESPONSE:
                    SubsLog.d("EVENT : SET_OPERATOR_INFO_RESPONSE");
                    SetOperatorInfoResponse resSetOp = (SetOperatorInfoResponse) msg.obj;
                    // On SUCCESS with entitlement supported, a new flow is built for the slot held
                    // in InfoManager; its constructor also rewrites the primary identity in
                    // InfoManager.
                    if (resSetOp.getResult().equals(OperationResult.SUCCESS)
                            && sInfoManager.isEntitlementSupported()) {
                        mFlowBase = new FlowFactory().createFlow(mContext,
                                sInfoManager.getSlotIndex(),
                                FlowManager.this);

                        // Register listener.
                        if (sInfoManager.getEsSenderId() != null) {
                            PushManager.getInstance(mContext)
                                    .setOnPushTokenReadyListener(mOnPushEventListener);
                            PushManager.getInstance(mContext)
                                    .generateGcmToken(sInfoManager.getEsSenderId(),
                                            0);
                        }
                    }
                    // Forwarded whether or not a flow was created, so a failure result still
                    // reaches the UI.
                    mUIMediatorHandler.obtainMessage(
                            FlowManagerEvents.SET_OPERATOR_INFO_RESPONSE,
                            msg.obj).sendToTarget();
                    break;
                case FlowManagerEvents.CHANGE_SUBSCRIPTION_REQUEST:
                    SubsLog.d("EVENT : CHANGE_SUBSCRIPTION_REQUEST");
                    ChangeSubscriptionRequest reqChange = (ChangeSubscriptionRequest) msg.obj;
                    // Same gate as start subscription: invalid request or unsupported entitlement
                    // fails immediately.
                    if (!reqChange.isValidReqeust()
                            || !sInfoManager.isEntitlementSupported()) {
                        mUIMediatorHandler.obtainMessage(
                                FlowManagerEvents.CHANGE_SUBSCRIPTION_RESPONSE,
                                ChangeSubscriptionResponse.builder()
                                    .result(OperationResult.FAIL)
                                    .resultCode(ResultCode.NOT_VALID_REQUEST)
                                    .build()).sendToTarget();
                        break;
                    }
                    sInfoManager.setChangeSubscriptionRequest(reqChange);
                    mFlowBase.changeSubscription(reqChange);
                    break;
                case FlowManagerEvents.CHANGE_SUBSCRIPTION_RESPONSE:
                    SubsLog.d("EVENT : CHANGE_SUBSCRIPTION_RESPONSE");
                    mUIMediatorHandler.obtainMessage(
                            FlowManagerEvents.CHANGE_SUBSCRIPTION_RESPONSE,
                            msg.obj).sendToTarget();
                    break;
                case FlowManagerEvents.FORCE_REFRESH_PUSH_TOKEN:
                    SubsLog.d("EVENT : FORCE_REFRESH_PUSH_TOKEN");
                    // Passes 1 as the second argument, where the other token requests pass 0.
                    PushManager.getInstance(mContext)
                        .generateGcmToken(sInfoManager.getEsSenderId(), 1);
                    break;
                case FlowManagerEvents.FORCE_REGISTER_PUSH_TOKEN:
                    SubsLog.d("EVENT : FORCE_REGISTER_PUSH_TOKEN");
                    // The flow receives null here, unlike REFRESH_PUSH_TOKEN_REQUEST which passes
                    // the stored request, so registerPushToken implementations must accept a null
                    // argument.
                    mFlowBase.registerPushToken(null);
                    break;
                case FlowManagerEvents.REFRESH_PUSH_TOKEN_REQUEST:
                    SubsLog.d("EVENT : REFRESH_PUSH_TOKEN_REQUEST");
                    String imsi = sInfoManager.getPrimaryImsi();
                    String imsiOld = PreferenceHelper.getPrevPrimaryImsi();
                    // Checked before the request is even read: the saved previous IMSI must exist
                    // and equal the current primary IMSI; if nothing was saved, or the SIM's IMSI
                    // differs from the saved one, the reply is FAIL.
                    if (imsiOld == null || !imsiOld.equals(imsi)) {
                        mUIMediatorHandler.obtainMessage(
                                FlowManagerEvents.REFRESH_PUSH_TOKEN_RESPONSE,
                                RefreshPushTokenResponse.builder()
                                    .result(OperationResult.FAIL)
                                    .resultCode(ResultCode.NOT_VALID_REQUEST)
                                    .build()).sendToTarget();
                        break;
                    }
                    RefreshPushTokenRequest refreshPushTokenReq =
                            (RefreshPushTokenRequest) msg.obj;
                    // Then the request must be valid, a push token must be ready and entitlement
                    // must be supported; any failed check replies FAIL without storing the
                    // request.
                    if (!refreshPushTokenReq.isValidReqeust()
                            || !sInfoManager.isGcmTokenReady()
                            || !sInfoManager.isEntitlementSupported()) {
                        mUIMediatorHandler.obtainMessage(
                                FlowManagerEvents.REFRESH_PUSH_TOKEN_RESPONSE,
                                RefreshPushTokenResponse.builder()
                                    .result(OperationResult.FAIL)
                                    .resultCode(ResultCode.NOT_VALID_REQUEST)
                                    .build()).sendToTarget();
                        break;
                    }
                    sInfoManager.setRefreshPushTokenRequest(refreshPushTokenReq);
                    mFlowBase.registerPushToken(refreshPushTokenReq);
                    break;
                case FlowManagerEvents.REFRESH_PUSH_TOKEN_RESPONSE:
                    SubsLog.d("EVENT : REFRESH_PUSH_TOKEN_RESPONSE");
                    mUIMediatorHandler.obtainMessage(
                            FlowManagerEvents.REFRESH_PUSH_TOKEN_RESPONSE,
                            msg.obj).sendToTarget();
                    break;
                case FlowManagerEvents.INITIALIZE_PUSH_MANAGER:
                    SubsLog.d("EVENT : INITIALIZE_PUSH_MANAGER");
                    // Initialization is queued as an event, so it runs on the handler's looper
                    // thread.
                    PushManager.initialize(mContext);
                    break;
            }
        }
    };

    /**
     * FlowManager constructor
     * @param context
     * @param looper
     * @param uiMediatorHandler
     */
    public FlowManager(Context context, Looper looper,
            Handler uiMediatorHandler) {
        // Handler, SGC manager and preference helper are set up here, but mFlowBase stays null
        // until operator info succeeds; PreferenceHelper must be initialized before
        // REFRESH_PUSH_TOKEN_REQUEST reads the previous IMSI.
        mContext = context;
        mFlowManagerHandler = new FlowManagerHandler(looper);
        mSgcManager = new SgcManager(this);
        mUIMediatorHandler = uiMediatorHandler;
        PreferenceHelper.init(context);
    }

    /**
     * cancel
     */
    public void cancel() {
        // Null-safe, so cancelling before any flow exists does nothing.
        if (mFlowBase != null) {
            mFlowBase.cancel();
        }
    }

    /**
     * getHandler
     * @return FlowManagerHandler
     */
    public FlowManagerHandler getHandler() {
        // Both the UI side and flows (through FlowBase.getFlowManagerHandler) post their events to
        // this handler.
        return mFlowManagerHandler;
    }
}

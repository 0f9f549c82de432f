/*
 * Abstract base for the per-slot flows that FlowManager drives. The constructor records the slot
 * index and owning FlowManager, then baseInit builds a TelephonyManagerWrapper for that slot and
 * copies its device id, ICCID and subscriber id into the static InfoManager shared through
 * FlowManager. Subclasses implement the five request operations, may store their in-flight
 * Retrofit call so cancel can abort it, and use the retry counter helpers to stop after ten
 * attempts.
 */
package com.samsung.android.esimmanager.subscription.flow;

import android.content.Context;

import com.samsung.android.esimmanager.subscription.ITelephonyManagerWrapper;
import com.samsung.android.esimmanager.subscription.TelephonyManagerWrapper;
import com.samsung.android.esimmanager.subscription.auth.AuthManager;
import com.samsung.android.esimmanager.subscription.uimediator.message.ChangeSubscriptionRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckEligibleOnlyRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckServiceStatusRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.RefreshPushTokenRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.StartSubscriptionRequest;
import com.samsung.android.esimmanager.subscription.util.SubsLog;
import com.samsung.android.esimmanager.util.StatefulHandler;

import retrofit2.Call;

public abstract class FlowBase {
    protected ITelephonyManagerWrapper mTelephonyManagerWrapper;
    protected AuthManager mAuthManager;
    protected int mSlotIndex = 0;
    protected int mFlowRetryCount = 0;
    protected FlowManager mFlowManager;
    /**
     * Holds a single call, so storing a new one replaces the reference and cancel reaches only the
     * latest call stored.
     */
    private Call<?> mRetrofitCall;
    /**
     * Never assigned in this class, so getFlowHandler returns null unless a subclass sets it.
     */
    protected StatefulHandler mFlowHandler;

    private static final int MAX_FLOW_RETRY_COUNT = 10;

    /**
     * getRetrofitCall
     * @return mRetrofitCall
     */
    public Call<?> getRetrofitCall() {
        return mRetrofitCall;
    }

    /**
     * setRetrofitCall
     * @param call
     */
    public void setRetrofitCall(Call<?> call) {
        mRetrofitCall = call;
    }

    /**
     * getAuthManager
     * @return AuthManager
     */
    public AuthManager getAuthManager() {
        return mAuthManager;
    }
    public FlowBase(Context context, int index, FlowManager flowMgr) {
        // Must be assigned before baseInit runs, because the telephony wrapper is built for this
        // slot; left at the default it would read slot 0.
        mSlotIndex = index;
        mFlowManager = flowMgr;
        baseInit(context);
    }

    /**
     * baseInit
     * @param context
     */
    public void baseInit(Context context) {
        SubsLog.d("FlowBase init");
        mTelephonyManagerWrapper  = new TelephonyManagerWrapper(context,
                mSlotIndex);
        // Writes into the shared static InfoManager, so constructing any flow overwrites the
        // primary identity stored there; these values are what REFRESH_PUSH_TOKEN_REQUEST later
        // compares against the saved IMSI.
        FlowManager.getsInfoManager().setPrimaryDeviceId(
                mTelephonyManagerWrapper.getDeviceId());
        FlowManager.getsInfoManager().setPrimaryIccid(
                mTelephonyManagerWrapper.getIccid());
        FlowManager.getsInfoManager().setPrimaryImsi(
                mTelephonyManagerWrapper.getSubscriberId());
    }

    /**
     * getFlowHandler
     * @return StatefulHandler
     */
    public StatefulHandler getFlowHandler() {
        return mFlowHandler;
    }

    /**
     * getFlowManagerHandler
     * @return FlowManagerHandler
     */
    public StatefulHandler getFlowManagerHandler() {
        // Gives flows the owning FlowManager's handler, which is where their *_RESPONSE messages
        // are posted.
        return mFlowManager.getHandler();
    }

    /**
     * clearFlowRetryCount
     */
    protected void clearFlowRetryCount() {
        mFlowRetryCount = 0;
    }

    /**
     * isRetryMaxCountReached
     * @return boolean
     */
    protected boolean isRetryMaxCountReached() {
        boolean isMax = false;
        // Uses >=, so the check turns true once the count reaches the limit: a count of 9 gives
        // false, 10 gives true. Nothing in this class increments the count; subclasses do that and
        // reset it with clearFlowRetryCount.
        if (mFlowRetryCount >= MAX_FLOW_RETRY_COUNT) {
            SubsLog.d("Flow retry count exceeded");
            isMax = true;
        }
        return isMax;
    }

    /**
     * cancel
     */
    protected void cancel() {
        // Does nothing when no call has been stored.
        if (mRetrofitCall != null) {
            SubsLog.d("Retrofit call is canceled");
            mRetrofitCall.cancel();
        }
    }

    /**
     * startSubscription
     * @param req
     */
    public abstract void startSubscription(StartSubscriptionRequest req);

    /**
     * checkServiceStatus
     * @param req
     */
    public abstract void checkServiceStatus(CheckServiceStatusRequest req);

    /**
     * checkEligibleOnly
     * @param req
     */
    public abstract void checkEligibleOnly(CheckEligibleOnlyRequest req);

    /**
     * changeSubscription
     * @param req
     */
    public abstract void changeSubscription(ChangeSubscriptionRequest req);

    /**
     * registerPushToken
     * @param req
     */
    public abstract void registerPushToken(RefreshPushTokenRequest req);

}

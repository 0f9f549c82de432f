/*
 * Drives one carrier entitlement exchange as an Android Handler on a supplied looper. execute()
 * moves the state from NOT_STARTED to RUNNING and posts MESSAGE_INIT, after which request messages
 * call checkEligibility, acquireConfiguration or manageSubscription. Each of those arms a
 * MESSAGE_TIMEOUT, asks the subclass for a Request through createRequest, and sends its JSON
 * through the service interface with a matching callback. Each callback removes the timeout,
 * parses the reply and posts the matching _DONE message back to this handler with the parsed
 * response or null. Timeout, connection failure and cancel() all end in CANCELED and release the
 * service interface, and later steps and callbacks check for that before doing any work.
 */
package com.samsung.android.esimmanager.subscription.flow.mnoe;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.symelio.entitlement.IResponseCallback;
import com.samsung.android.esimmanager.EsimManagerHMConnection;
import com.samsung.android.esimmanager.subscription.flow.mnoe.api.AcquireConfigurationResponse;
import com.samsung.android.esimmanager.subscription.flow.mnoe.api.CheckEligibilityResponse;
import com.samsung.android.esimmanager.subscription.flow.mnoe.api.ManageSubscriptionResponse;
import com.samsung.android.esimmanager.subscription.flow.mnoe.api.Request;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.HttpMethod;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.WebViewData;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ExecutionHandler extends Handler implements IExecutionHandler {

    private static final String TAG = FlowMnoe.TAG;

    private static final String HTTP_HEADER_KEY_CONTENT_TYPE = "Content-type";
    /**
     * Delay in milliseconds before a retried message is delivered again; retry() logs 10000 / 1000
     * as 10 seconds.
     */
    private static final int RETRY_TIMEOUT_DURATION = 10000;

    /**
     * Lifecycle of one handler: NOT_STARTED until execute(), RUNNING after it, and CANCELED after
     * cancel(), a timeout or a connection failure. Nothing here leaves CANCELED, so an instance
     * runs only once.
     */
    enum ExecutionState {
        NOT_STARTED, RUNNING, CANCELED
    }

    /**
     * Selects which body createRequest builds; each value pairs with one request method and one
     * response callback.
     */
    enum RequestType {
        CHECK_ELIGIBILITY,
        ACQUIRE_CONFIGURATION,
        MANAGE_SUBSCRIPTION
    }

    /**
     * Message codes shared with subclasses. handleMessage here acts only on INIT, CLEANUP,
     * CONNECTION_FAILED, TIMEOUT and the three request ids; every other code falls to its default
     * branch.
     */
    protected static final int MESSAGE_INIT = 1;
    protected static final int MESSAGE_INIT_FAILED = 2;
    protected static final int MESSAGE_INIT_SUCCESSFUL = 3;
    protected static final int MESSAGE_CONNECTION_FAILED = 4;
    protected static final int MESSAGE_REQUEST_FAILED = 5;
    protected static final int MESSAGE_CLEANUP = 6;

    // Requests
    protected static final int MESSAGE_CHECK_ELIGIBILITY = 7;
    /**
     * Each _DONE message carries the parsed response in msg.obj. It carries null when the
     * execution was already canceled, when the service interface was gone, or when the reply was
     * malformed JSON.
     */
    protected static final int MESSAGE_CHECK_ELIGIBILITY_DONE = 8;
    protected static final int MESSAGE_ACQUIRE_CONFIGURATION = 9;
    protected static final int MESSAGE_ACQUIRE_CONFIGURATION_DONE = 10;
    protected static final int MESSAGE_MANAGE_SUBSCRIPTION = 11;
    protected static final int MESSAGE_MANAGE_SUBSCRIPTION_DONE = 12;

    protected static final int MESSAGE_INIT_FAILED_MVS_NOT_UP_TO_DATE = 13;
    protected static final int MESSAGE_INIT_FAILED_INVALID_CARRIER_CONFIG = 14;

    /**
     * Only one timeout is armed per request step, so it can be removed by id as soon as a reply
     * arrives.
     */
    protected static final int MESSAGE_TIMEOUT = 100;

    protected Context mContext;
    protected ExecutionState mExecutionState;
    protected CarrierConfig mCarrierConfig;
    /**
     * API timeout from the carrier config, used as the millisecond delay of MESSAGE_TIMEOUT for
     * every request step.
     */
    private int mTimeout;
    /**
     * Set only in the constructor and cleared by retry(). Once a retry has been used,
     * shouldRetry() stays false for this instance.
     */
    private AtomicBoolean mShouldRetry = new AtomicBoolean(false);
    /**
     * Handler passed in by the owner and kept for subclasses; this class itself never posts to it.
     */
    protected Handler mFlowHandler;

    /**
     * Nulled by cleanupServiceInterface(). The request steps check for null, while the callbacks
     * rely on the CANCELED state that is set alongside it.
     */
    private ServiceInterface mServiceInterface;

    protected ExecutionHandler(Context context, Looper looper, Handler flowHandler, CarrierConfig config) {
        super(looper);
        mContext = context;
        mFlowHandler = flowHandler;
        mCarrierConfig = config;
        mServiceInterface = new ServiceInterface(mContext, this, mCarrierConfig);
        EpsComponent epsComponent = mServiceInterface.getEpsComponent();
        // Retry is armed only when an EPS component exists and some required permission is still
        // missing at construction.
        if (epsComponent != null) {
            mShouldRetry.set(!epsComponent.areAllRequiredPermissionsGranted(mContext));
        } else {
            mShouldRetry.set(false);
        }
        mTimeout = mCarrierConfig.getApiTimeout();
        mExecutionState = ExecutionState.NOT_STARTED;
    }

    @Override
    public void execute() {
        // Only a fresh handler may start. A second execute(), or one after a cancel, posts
        // MESSAGE_INIT_FAILED to this handler instead of restarting.
        if (mExecutionState == ExecutionState.RUNNING || mExecutionState == ExecutionState.CANCELED) {
            EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Execution already " + mExecutionState);
            this.sendEmptyMessage(MESSAGE_INIT_FAILED);
            return;
        }

        // The state is set before MESSAGE_INIT is queued, so a cancel() arriving before that
        // message is handled finds RUNNING and removes the message.
        mExecutionState = ExecutionState.RUNNING;
        this.sendEmptyMessage(MESSAGE_INIT);
    }

    @Override
    public void cancel() {
        // Cancel acts only on a RUNNING execution; an unstarted or already canceled one is just
        // logged.
        if (mExecutionState == ExecutionState.CANCELED || mExecutionState == ExecutionState.NOT_STARTED) {
            EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Execution already " + mExecutionState);
            return;
        }

        EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Canceling...");
        mExecutionState = ExecutionState.CANCELED;
        // Drops every queued message and runnable, including a pending timeout or a delayed retry,
        // before queueing cleanup. This keeps a stale request step from running after the cancel.
        this.removeCallbacksAndMessages(null);
        this.sendEmptyMessage(MESSAGE_CLEANUP);
    }

    /**
     * Returns false at the first null or empty argument and logs its zero-based index. For
     * example, ("a", "", "b") logs parameter 1 and stops there. Passing no arguments gives true.
     */
    protected final boolean areValidParameters(String... params) {
        for (int i=0; i < params.length; i++) {
            String p = params[i];
            if (TextUtils.isEmpty(p)) {
                EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, String.format("Parameter %d is invalid", i));
                return false;
            }
        }
        return true;
    }

    /**
     * True only when permissions were missing at construction, no retry has been used yet, and all
     * required permissions are now granted. The permission check runs again on every call.
     */
    protected final boolean shouldRetry() {
        return mShouldRetry.get() &&
                mServiceInterface.getEpsComponent().areAllRequiredPermissionsGranted(mContext);
    }

    /**
     * Requeues the given message after RETRY_TIMEOUT_DURATION and clears the flag, so any later
     * shouldRetry() call returns false.
     */
    protected final void retry(int messageId) {
        EsimManagerHMConnection.getInstance().eSIMlogging("info", TAG, String.format("Retry after %d seconds", RETRY_TIMEOUT_DURATION / 1000));
        this.sendEmptyMessageDelayed(messageId, RETRY_TIMEOUT_DURATION);
        mShouldRetry.set(false);
    }

    /**
     * Reply path for the eligibility request. The result is reposted to this handler, so
     * MESSAGE_CHECK_ELIGIBILITY_DONE is handled on the handler's looper rather than inside the
     * callback.
     */
    protected IResponseCallback.Stub mCheckEligibilityResponseCallback = new IResponseCallback.Stub() {
        @Override
        public void onResponse(String response) {
            // The removal comes before the cancel check, so any reply that arrives stops a pending
            // timeout.
            ExecutionHandler.this.removeMessages(MESSAGE_TIMEOUT); // Remove timeout message
            if (mExecutionState == ExecutionState.CANCELED) {
                EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Response received after timeout. Ignore");
                return;
            }

            try {
                CheckEligibilityResponse apiResp = new CheckEligibilityResponse();
                // fromJson returns the parsed object, which replaces the empty instance. Only
                // JsonSyntaxException is caught, and it becomes a null payload.
                apiResp = (CheckEligibilityResponse) apiResp.fromJson(response);
                EsimManagerHMConnection.getInstance().eSIMlogging("info", TAG, apiResp.toString());
                ExecutionHandler.this.obtainMessage(MESSAGE_CHECK_ELIGIBILITY_DONE, apiResp).sendToTarget();

            } catch (JsonSyntaxException e) {
                EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Invalid json response received...");
                ExecutionHandler.this.obtainMessage(MESSAGE_CHECK_ELIGIBILITY_DONE, (CheckEligibilityResponse) null).sendToTarget();
            }
        }
    };

    /**
     * Both early exits post MESSAGE_CHECK_ELIGIBILITY_DONE with no payload, so the receiver sees
     * the same null as for bad JSON.
     */
    private void checkEligibility() {
        if (mExecutionState == ExecutionState.CANCELED) {
            EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Execution already canceled");
            this.sendEmptyMessage(MESSAGE_CHECK_ELIGIBILITY_DONE);
            return;
        }

        if (mServiceInterface == null) {
            EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Invalid service interface");
            this.sendEmptyMessage(MESSAGE_CHECK_ELIGIBILITY_DONE);
            return;
        }

        // The timeout is armed before the request goes out. If createRequest returns null, nothing
        // is sent and only this timeout ends the step, by canceling the execution.
        this.sendEmptyMessageDelayed(MESSAGE_TIMEOUT, mTimeout);

        EsimManagerHMConnection.getInstance().eSIMlogging("info", TAG, "Sending checkEligibility request...");
        Request request = createRequest(RequestType.CHECK_ELIGIBILITY);
        if (request != null) {
            mServiceInterface.request(request.toJson(), mCheckEligibilityResponseCallback);
        }
    }

    /**
     * Subclasses build the request body for each type; a null return skips sending.
     */
    protected abstract Request createRequest(RequestType requestType);

    /**
     * Same handling as the eligibility callback, ending in MESSAGE_ACQUIRE_CONFIGURATION_DONE.
     */
    protected IResponseCallback.Stub mAcquireConfigurationResponseCallback = new IResponseCallback.Stub() {
        @Override
        public void onResponse(String response) {
            ExecutionHandler.this.removeMessages(MESSAGE_TIMEOUT); // Remove timeout message
            if (mExecutionState == ExecutionState.CANCELED) {
                EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Response received after timeout. Ignore");
                return;
            }

            try {
                AcquireConfigurationResponse apiResp = new AcquireConfigurationResponse();
                apiResp = (AcquireConfigurationResponse) apiResp.fromJson(response);
                EsimManagerHMConnection.getInstance().eSIMlogging("info", TAG, apiResp.toString());
                ExecutionHandler.this.obtainMessage(MESSAGE_ACQUIRE_CONFIGURATION_DONE, apiResp).sendToTarget();

            } catch (JsonSyntaxException e) {
                EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Invalid json response received...");
                ExecutionHandler.this.obtainMessage(MESSAGE_ACQUIRE_CONFIGURATION_DONE, (AcquireConfigurationResponse) null).sendToTarget();
            }
        }
    };

    /**
     * Mirrors checkEligibility for the configuration request, with the same early exits, timeout
     * and null-request behavior.
     */
    private void acquireConfiguration() {
        if (mExecutionState == ExecutionState.CANCELED) {
            EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Execution already canceled");
            this.sendEmptyMessage(MESSAGE_ACQUIRE_CONFIGURATION_DONE);
            return;
        }

        if (mServiceInterface == null) {
            EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Invalid service interface");
            this.sendEmptyMessage(MESSAGE_ACQUIRE_CONFIGURATION_DONE);
            return;
        }

        this.sendEmptyMessageDelayed(MESSAGE_TIMEOUT, mTimeout);

        EsimManagerHMConnection.getInstance().eSIMlogging("info", TAG, "Sending acquireConfiguration request...");
        Request request = createRequest(RequestType.ACQUIRE_CONFIGURATION);
        if (request != null) {
            mServiceInterface.request(request.toJson(), mAcquireConfigurationResponseCallback);
        }
    }

    /**
     * Same handling as the eligibility callback, ending in MESSAGE_MANAGE_SUBSCRIPTION_DONE.
     */
    protected IResponseCallback.Stub mManageSubscriptionResponseCallback = new IResponseCallback.Stub() {
        @Override
        public void onResponse(String response) {
            ExecutionHandler.this.removeMessages(MESSAGE_TIMEOUT); // Remove timeout message
            if (mExecutionState == ExecutionState.CANCELED) {
                EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Response received after timeout. Ignore");
                return;
            }

            try {
                ManageSubscriptionResponse apiResp = new ManageSubscriptionResponse();
                apiResp = (ManageSubscriptionResponse) apiResp.fromJson(response);
                EsimManagerHMConnection.getInstance().eSIMlogging("info", TAG, apiResp.toString());
                ExecutionHandler.this.obtainMessage(MESSAGE_MANAGE_SUBSCRIPTION_DONE, apiResp).sendToTarget();

            } catch (JsonSyntaxException e) {
                EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Invalid json response received...");
                ExecutionHandler.this.obtainMessage(MESSAGE_MANAGE_SUBSCRIPTION_DONE, (ManageSubscriptionResponse) null).sendToTarget();
            }
        }
    };

    /**
     * Mirrors checkEligibility for the subscription request, with the same early exits, timeout
     * and null-request behavior.
     */
    private void manageSubscription() {
        if (mExecutionState == ExecutionState.CANCELED) {
            EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Execution already canceled");
            this.sendEmptyMessage(MESSAGE_MANAGE_SUBSCRIPTION_DONE);
            return;
        }

        if (mServiceInterface == null) {
            EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Invalid service interface");
            this.sendEmptyMessage(MESSAGE_MANAGE_SUBSCRIPTION_DONE);
            return;
        }

        this.sendEmptyMessageDelayed(MESSAGE_TIMEOUT, mTimeout);

        EsimManagerHMConnection.getInstance().eSIMlogging("info", TAG, "Sending manageSubscription request...");
        Request request = createRequest(RequestType.MANAGE_SUBSCRIPTION);
        if (request != null) {
            mServiceInterface.request(request.toJson(), mManageSubscriptionResponseCallback);
        }
    }

    /**
     * Per-reply hooks for subclasses. The response taken from a _DONE message may be null.
     */
    protected abstract void onCheckEligibilityResponse(CheckEligibilityResponse apiResp);

    protected abstract void onAcquireConfigurationResponse(AcquireConfigurationResponse apiResp);

    protected abstract void onManageSubscriptionResponse(ManageSubscriptionResponse apiResp);

    /**
     * A non-empty content type means POST with that Content-type header, and the body is kept.
     * Otherwise a non-empty body moves into the query string of a GET: url "/p" with body "a=1"
     * becomes "/p?a=1" with a null body. With neither, a plain GET is built with no headers.
     */
    protected WebViewData buildWebViewData(String httpContentType, String url, String body) {
        HttpMethod httpMethod = HttpMethod.GET;

        //set headers
        HashMap<String, String> headerMap = new HashMap<>();
        if (!TextUtils.isEmpty(httpContentType)) {
            httpMethod = HttpMethod.POST;
            headerMap.put(HTTP_HEADER_KEY_CONTENT_TYPE, httpContentType);
        } else if (!TextUtils.isEmpty(body)){
            httpMethod = HttpMethod.GET;
            url += "?" + body;
            body = null;
        }

        return WebViewData.builder().methodType(httpMethod).headers(headerMap).url(url).body(body).build();
    }

    /**
     * A second call does nothing, since the field is nulled after the first cleanup.
     */
    private void cleanupServiceInterface() {
        if (mServiceInterface != null) {
            mServiceInterface.cleanup();
            mServiceInterface = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_INIT:
                mServiceInterface.init();
                break;

            case MESSAGE_CHECK_ELIGIBILITY:
                checkEligibility();
                break;

            case MESSAGE_ACQUIRE_CONFIGURATION:
                acquireConfiguration();
                break;

            case MESSAGE_MANAGE_SUBSCRIPTION:
                manageSubscription();
                break;

            case MESSAGE_CLEANUP:
                cleanupServiceInterface();
                break;

            case MESSAGE_CONNECTION_FAILED:
                // Same end state as a timeout, without the log: later steps and callbacks see
                // CANCELED and a released interface.
                mExecutionState = ExecutionState.CANCELED;
                cleanupServiceInterface();
                break;

            case MESSAGE_TIMEOUT:
                EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "Timeout occurred");
                // Marks the execution canceled and releases the service interface. A response that
                // arrives later is ignored by its callback, and later request steps short-circuit.
                mExecutionState = ExecutionState.CANCELED;
                cleanupServiceInterface();
                break;

            // Every other code, including the _DONE and INIT result ids, is ignored at this level.
            default:
                break;
        }
    }

}

package com.samsung.android.esimmanager.subscription.rest;

import com.samsung.android.esimmanager.subscription.auth.AuthManager;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.EsErrorCode;
import com.samsung.android.esimmanager.util.StatefulHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Decides what a failed entitlement server call leads to: the call again, a new authentication,
 * or the end of the request. The server-specific rules live in the subclass.
 */
public abstract class RestErrorControllerBase {
    protected final StatefulHandler mFlowManagerHandler;
    protected final StatefulHandler mEsInterfaceHandler;
    protected final AuthManager mAuthManager;
    protected int mRetryCount = 0;

    protected RestErrorControllerBase(StatefulHandler flowManager, StatefulHandler esInterface, AuthManager authManager) {
        mFlowManagerHandler = flowManager;
        mEsInterfaceHandler = esInterface;
        mAuthManager = authManager;
    }

    /**
     * A call that got no answer at all (connection failure) has no response.
     */
    public boolean isServerConnectionFail(Response response) {
        return response == null;
    }

    public void increaseRetryCount() {
        mRetryCount++;
    }

    public void clearRetryCount() {
        mRetryCount = 0;
    }

    public abstract int getResultCode(Response errRespone);

    public abstract EsErrorCode getEsErrorCode(String apiName, Response errRespone);

    public abstract boolean isRetryMaxCountReached();

    /**
     * True when the status code was dealt with (the call sent again or a new authentication
     * started).
     */
    public abstract boolean isHandleStatusCode(String apiMethod, Response errRespone, Call call, Callback cb);

    public abstract int getLastAuthEvent(Response apiResponse);
}

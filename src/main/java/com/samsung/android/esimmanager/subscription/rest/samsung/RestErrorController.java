package com.samsung.android.esimmanager.subscription.rest.samsung;

import android.support.annotation.NonNull;

import com.samsung.android.esimmanager.subscription.auth.AuthManager;
import com.samsung.android.esimmanager.subscription.flow.FlowBase;
import com.samsung.android.esimmanager.subscription.rest.RestErrorControllerBase;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.EsErrorCode;
import com.samsung.android.esimmanager.subscription.util.SubsLog;
import com.samsung.android.esimmanager.util.StatefulHandler;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Maps failed responses to error codes and decides, per HTTP status, whether to retry or
 * re-authenticate.
 */
public class RestErrorController extends RestErrorControllerBase {
    private static final int MAX_RETRY_COUNT = 3;

    private final FlowBase mFlow;

    public RestErrorController(StatefulHandler flowManager, StatefulHandler esInterface, AuthManager authManager,
                               FlowBase flow) {
        super(flowManager, esInterface, authManager);
        mFlow = flow;
    }

    @Override
    public int getResultCode(Response errRespone) {
        // Connection failures, 403 and 500 keep the default code
        int errCode = 2001;

        if (!isServerConnectionFail(errRespone)) {
            // 503 maps to 2002, and every status except 403, 500 and 503 maps to 4001.
            switch (errRespone.code()) {
                case HttpURLConnection.HTTP_FORBIDDEN:
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    break;
                case HttpURLConnection.HTTP_UNAVAILABLE:
                    errCode = 2002;
                    break;
                default:
                    errCode = 4001;
                    break;
            }
        }

        return errCode;
    }

    @Override
    public EsErrorCode getEsErrorCode(String apiName, Response errRespone) {
        EsErrorCode retVal;

        if (isServerConnectionFail(errRespone)) {
            retVal =  EsErrorCode.builder().apiName(apiName).errString("Server connection fail").build();
        } else {
            retVal = EsErrorCode.builder().apiName(apiName).errCode(String.valueOf(errRespone.code())).build();
        }
        return retVal;
    }

    @Override
    public boolean isRetryMaxCountReached() {
        boolean retVal = false;

        // With a maximum of 3, the limit counts as reached once mRetryCount is 3 or more.
        if (mRetryCount >= MAX_RETRY_COUNT) {
            SubsLog.d("Rest retry count exceeded");
            retVal = true;
        }
        return retVal;
    }

    @Override
    public boolean isHandleStatusCode(String apiMethod, @NonNull Response errRespone, Call call, Callback cb) {
        boolean shouldReturn = true;

        // Returning true means the failure was handled here by a retry or by re-authentication.
        // False leaves it to the caller. Each retry clones the call because a Call cannot be
        // enqueued twice, and the same callback receives the result. The clone becomes the flow's
        // current call, so cancelling the flow cancels it.
        switch (errRespone.code()) {
            case HttpURLConnection.HTTP_UNAVAILABLE:
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                retry(call, cb);
                break;

            case HttpURLConnection.HTTP_BAD_REQUEST:
            case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
                retry(call, cb);
                break;

            case HttpURLConnection.HTTP_FORBIDDEN:
                retry(call, cb);
                break;

            // Network authentication required
            case 511:
                // Re-authenticates instead of resending the request. HttpURLConnection defines no
                // constant for 511, hence the numeric literal.
                mAuthManager.reAuthenticateWithAuthFail();
                break;

            default:
                shouldReturn = false;
                break;
        }

        return shouldReturn;
    }

    /** Enqueues a clone of the call as the flow's current call. */
    void retry(Call call, Callback cb) {
        Call retry = call.clone();
        mFlow.setRetrofitCall(retry);
        retry.enqueue(cb);
    }

    @Override
    public int getLastAuthEvent(Response apiResponse) {
        // 71: authentication done, 72: authentication error
        return (apiResponse != null) && apiResponse.isSuccessful() ?
                71 : 72;
    }
}

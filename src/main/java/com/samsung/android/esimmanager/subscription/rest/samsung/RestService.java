package com.samsung.android.esimmanager.subscription.rest.samsung;

import com.samsung.android.esimmanager.subscription.flow.FlowBase;
import com.samsung.android.esimmanager.subscription.flow.FlowManager;
import com.samsung.android.esimmanager.subscription.rest.RestBase;
import com.samsung.android.esimmanager.subscription.rest.sgc.model.SgcGetOperatorInfoResponse;
import com.samsung.android.esimmanager.subscription.rest.samsung.model.AcquireConfigurationRequest;
import com.samsung.android.esimmanager.subscription.rest.samsung.model.CheckEligibilityRequest;
import com.samsung.android.esimmanager.subscription.rest.samsung.model.ManageServiceRequest;
import com.samsung.android.esimmanager.subscription.rest.samsung.model.ManageSubscriptionRequest;
import com.samsung.android.esimmanager.subscription.rest.samsung.model.Rcc14Response;
import com.samsung.android.esimmanager.subscription.rest.samsung.model.SmsOtpInitialRequest;
import com.samsung.android.esimmanager.subscription.util.PreferenceHelper;
import com.samsung.android.esimmanager.subscription.util.SubsLog;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The flow's client of a standard entitlement server. The server address is the operator's
 * first entitlement address, or the ES address a request brings (setBaseUrl); answers are read
 * as provisioning documents. Every call is kept as the flow's current call, so cancelling the
 * flow cancels it.
 */
public class RestService extends RestApi implements RestBase {
    private final FlowBase mFlow;
    private final RestErrorController mRestErrorController;

    public RestService(FlowBase flow) {
        super("", null);
        mFlow = flow;
        mRestErrorController = new RestErrorController(flow.getFlowManagerHandler(), flow.getFlowHandler(),
                flow.getAuthManager(), flow);
        String address = PreferenceHelper.getEntitlementUrl();
        SgcGetOperatorInfoResponse operatorInfo = FlowManager.getsInfoManager().getOperatorInfo();
        if (operatorInfo != null && operatorInfo.getEntitlementUrl() != null
                && !operatorInfo.getEntitlementUrl().isEmpty()) {
            address = operatorInfo.getEntitlementUrl().get(0);
        }
        if (address != null) {
            setBaseUrl(address);
        }
    }

    /**
     * The address is the full path of the entitlement operations; it is also remembered for the
     * next session.
     */
    public void setBaseUrl(String url) {
        SubsLog.d("setBaseUrl : " + url);
        String base = url.endsWith("/") ? url : url + "/";
        setEsService(new Retrofit.Builder()
                .baseUrl(base)
                .addConverterFactory(new Rcc14ConverterFactory())
                .build()
                .create(SamsungEsService.class));
        PreferenceHelper.putEntitlementUrl(url);
    }

    public void asyncCheckEligibility(CheckEligibilityRequest request, Callback<Rcc14Response> cb) {
        mFlow.setRetrofitCall(asyncCheckEligibility(request.toMap(), cb));
    }

    public void asyncAcquireConfiguration(AcquireConfigurationRequest request, Callback<Rcc14Response> cb) {
        mFlow.setRetrofitCall(asyncAcquireConfiguration(request.toMap(), cb));
    }

    public void asyncManageSubscription(ManageSubscriptionRequest request, Callback<Rcc14Response> cb) {
        mFlow.setRetrofitCall(asyncManageSubscription(request.toMap(), cb));
    }

    public void asyncManageService(ManageServiceRequest request, Callback<Rcc14Response> cb) {
        mFlow.setRetrofitCall(asyncManageService(request.toMap(), cb));
    }

    public void asyncSmsOtpInitRequest(SmsOtpInitialRequest request, Callback<Rcc14Response> cb) {
        mFlow.setRetrofitCall(asyncSmsOtpInitRequest(request.toMap(), cb));
    }

    /**
     * A failed flow call: a status the error controller handles is dealt with there, any other
     * failure sends the call again (the flow counts the attempts).
     */
    public void errorHandle(String apiName, Call call, Callback callback, Response response) {
        SubsLog.d(apiName + " - errorHandle : " + (response == null ? "no response" : response.code()));
        if (response != null && mRestErrorController.isHandleStatusCode(apiName, response, call, callback)) {
            return;
        }
        mRestErrorController.retry(call, callback);
    }

    /**
     * A failed authentication call is sent again until the controller's limit; then the auth
     * manager is told whether the server answered (but unusably) or not at all.
     */
    public void authErrorHandle(Call call, Callback callback, Response response) {
        mRestErrorController.increaseRetryCount();
        if (mRestErrorController.isRetryMaxCountReached()) {
            mRestErrorController.clearRetryCount();
            mFlow.getAuthManager().onAuthError(mRestErrorController.getLastAuthEvent(response),
                    mRestErrorController.getEsErrorCode("Authentication", response));
            return;
        }
        if (response != null && mRestErrorController.isHandleStatusCode("Authentication", response, call, callback)) {
            return;
        }
        mRestErrorController.retry(call, callback);
    }

    /**
     * Reads entitlement answers as provisioning documents.
     */
    private static class Rcc14ConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            if (type != Rcc14Response.class) {
                return null;
            }
            return new Converter<ResponseBody, Rcc14Response>() {
                @Override
                public Rcc14Response convert(ResponseBody value) throws IOException {
                    try {
                        return Rcc14Response.parse(value.charStream());
                    } finally {
                        value.close();
                    }
                }
            };
        }
    }
}

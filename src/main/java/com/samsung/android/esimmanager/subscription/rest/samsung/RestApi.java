/*
 * Wraps a SamsungEsService so that each request is started asynchronously and its Call is handed
 * back at once, letting the caller cancel it. Each public method takes its request data either as
 * a map passed through unchanged or as a model object whose getters are spread into separate
 * service arguments. It then builds the Call with the stored path and a fresh set of headers,
 * enqueues it with the caller's callback, and returns it. Results arrive only through that
 * callback. The headers read the user agent from FlowManager's info manager on every request, so
 * that manager must be set up before any request is made.
 */
package com.samsung.android.esimmanager.subscription.rest.samsung;

import com.samsung.android.esimmanager.subscription.flow.FlowManager;
import com.samsung.android.esimmanager.subscription.rest.samsung.model.EapPayldRequest;
import com.samsung.android.esimmanager.subscription.rest.samsung.model.OpenIdAccessTokenRequest;
import com.samsung.android.esimmanager.subscription.rest.samsung.model.OpenIdRequest;
import com.samsung.android.esimmanager.subscription.rest.samsung.model.OpenIdTokenRequest;
import com.samsung.android.esimmanager.subscription.rest.samsung.model.OpenIdTokenRequestWithCode;
import com.samsung.android.esimmanager.subscription.rest.samsung.model.Rcc14Response;
import com.samsung.android.esimmanager.subscription.rest.samsung.model.SmsOtpSecondRequest;
import com.samsung.android.esimmanager.subscription.util.SubsLog;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

public class RestApi {

    private SamsungEsService mEsService;
    /**
     * Path passed as the first argument of every request except asyncOpenIdTokenRequestWithCode,
     * which is addressed by its redirect URL instead.
     */
    private String mPath;

    RestApi(String path, SamsungEsService cmpService) {
        mPath = path;
        mEsService = cmpService;
    }

    /**
     * Affects only requests made after this call; Calls already created were built by the previous
     * service and are not redirected.
     */
    protected void setEsService(SamsungEsService service) {
        mEsService = service;
    }

    public Call<?> asyncCnbInitRequest(Callback<Void> cb) {
        // Headers are rebuilt for each request, so a changed user agent is picked up by the next
        // call.
        Call<Void> call = mEsService.cnbInitialRequest(mPath, makeSamsungHeaders());
        // Enqueue returns immediately; the returned Call is the handle for cancelling it, and
        // because a Retrofit Call cannot be enqueued twice, any retry must clone it.
        call.enqueue(cb);
        return call;
    }

    public Call<?> asyncCnbSecondRequest(Map<String, Object> requestData, Callback<Rcc14Response> cb) {
        Call<Rcc14Response> call = mEsService.cnbSecondRequest(mPath, makeSamsungHeaders(), requestData);
        call.enqueue(cb);
        return call;
    }

    public Call<?> asyncSmsOtpInitRequest(Map<String, Object> requestData, Callback<Rcc14Response> cb) {
        Call<Rcc14Response> call = mEsService.smsOtpInitialRequest(mPath, makeSamsungHeaders(), requestData);
        call.enqueue(cb);
        return call;
    }

    public Call<?> asyncSmsOtpSecondRequest(SmsOtpSecondRequest requestData, Callback<Rcc14Response> cb) {
        // Only the terminal id and the OTP are read from the model and sent; no other getter is
        // used.
        Call<Rcc14Response> call = mEsService.smsOtpSecondRequest(mPath, makeSamsungHeaders(),
                requestData.getTerminal_id(), requestData.getOtp());
        call.enqueue(cb);
        return call;
    }

    public Call<?> asyncOpenIdRequest(OpenIdRequest requestData, Callback<Rcc14Response> cb) {
        Call<Rcc14Response> call = mEsService.openIdRequest(
                mPath,
                makeSamsungHeaders(),
                requestData.getTerminal_id(),
                requestData.getTerminal_vendor(),
                requestData.getTerminal_model(),
                requestData.getTerminal_sw_version(),
                requestData.getApp(),
                requestData.getVers());
        call.enqueue(cb);
        return call;
    }

    public Call<?> asyncOpenIdAccessTokenRequest(OpenIdAccessTokenRequest requestData, Callback<Rcc14Response> cb) {
        // Uses the same service method as asyncOpenIdTokenRequest, passing the authorization code
        // where that method passes the access token.
        Call<Rcc14Response> call = mEsService.openIdTokenRequest(
                mPath,
                makeSamsungHeaders(),
                requestData.getTerminal_id(),
                requestData.getAuthorizationCode(),
                requestData.getTerminal_vendor(),
                requestData.getTerminal_model(),
                requestData.getTerminal_sw_version(),
                requestData.getApp(),
                requestData.getVers());
        call.enqueue(cb);
        return call;
    }

    public Call<?> asyncOpenIdTokenRequest(OpenIdTokenRequest requestData, Callback<Rcc14Response> cb) {
        Call<Rcc14Response> call = mEsService.openIdTokenRequest(
                mPath,
                makeSamsungHeaders(),
                requestData.getTerminal_id(),
                requestData.getAccess_token(),
                requestData.getTerminal_vendor(),
                requestData.getTerminal_model(),
                requestData.getTerminal_sw_version(),
                requestData.getApp(),
                requestData.getVers());
        call.enqueue(cb);
        return call;
    }

    public Call<?> asyncOpenIdTokenRequestWithCode(OpenIdTokenRequestWithCode requestData, Callback<Rcc14Response> cb) {
        // Sends no path and no headers; the request's redirect URL addresses it, with the code and
        // state as the only other arguments.
        Call<Rcc14Response> call = mEsService.openIdTokenRequestWithCode(requestData.getRedirectUrl(), requestData.getCode(), requestData.getState());
        call.enqueue(cb);
        return call;
    }


    /**
     * Interface Methods.
     */
    public Call<?> asyncInitialAuthN(Map<String, Object> requestData, Callback<Rcc14Response> cb) {
        // The caller's map is sent as-is, so the caller alone decides which keys and values reach
        // the server.
        Call<Rcc14Response> call = mEsService.initialRequest(mPath, makeSamsungHeaders(), requestData);
        call.enqueue(cb);
        return call;
    }

    public Call<?> asyncEapPayldAuthN(EapPayldRequest requestData, Callback<Rcc14Response> cb) {
        // The argument order differs from the OpenId calls: app comes before the vendor, model and
        // software version, matching this service method's parameter order.
        Call<Rcc14Response> call = mEsService.eapPayloadRequest(
                mPath,
                makeSamsungHeaders(),
                requestData.getTerminal_id(),
                requestData.getEap_payld(),
                requestData.getApp(),
                requestData.getTerminal_vendor(),
                requestData.getTerminal_model(),
                requestData.getTerminal_sw_version(),
                requestData.getVers());
        call.enqueue(cb);
        return call;
    }

    public Call<?> asyncCheckEligibility(Map<String, Object> requestData, Callback<Rcc14Response> cb) {
        Call<Rcc14Response> call = mEsService.CheckEligibilityStatus(mPath, makeSamsungHeaders(), requestData);
        call.enqueue(cb);
        return call;
    }

    public Call<?> asyncManageSubscription(Map<String, Object> requestData, Callback<Rcc14Response> cb) {
        Call<Rcc14Response> call = mEsService.ManageSubscription(mPath, makeSamsungHeaders(), requestData);
        call.enqueue(cb);
        return call;
    }

    public Call<?> asyncManageService(Map<String, Object> requestData, Callback<Rcc14Response> cb) {
        Call<Rcc14Response> call = mEsService.ManageService(mPath, makeSamsungHeaders(), requestData);
        // Logged after the Call is built but before it is enqueued; if the map has no
        // companion_device_service key, the log shows null.
        SubsLog.d("Companion_device_service : " + requestData.get("companion_device_service"));
        call.enqueue(cb);
        return call;
    }

    public Call<?> asyncAcquireConfiguration(Map<String, Object> requestData, Callback<Rcc14Response> cb) {
        Call<Rcc14Response> call = mEsService.AcquireConfigurationRequest(mPath, makeSamsungHeaders(), requestData);
        call.enqueue(cb);
        return call;
    }

    public Call<?> asyncManageSupplementaryService(Map<String, Object> requestData, Callback<Rcc14Response> cb) {
        Call<Rcc14Response> call = mEsService.ManageSupplementaryService(mPath, makeSamsungHeaders(), requestData);
        call.enqueue(cb);
        return call;
    }

    /**
     * Private Methods.
     */
    private HashMap<String, String> makeSamsungHeaders() {
        // A new map is created per request, so no request shares or alters another's headers.
        HashMap<String, String> headers = new HashMap<>();
        // Asks the server for XML responses.
        headers.put("Accept", "application/xml, text/xml");
        headers.put("Accept-Language", "en-US,en;q=0.5");
        // Fails if FlowManager.getsInfoManager() returns null at request time, because the user
        // agent is read here for every request.
        headers.put("User-Agent", FlowManager.getsInfoManager().getUserAgent());
        return headers;
    }
}

/*
 * Declares the GET calls that Retrofit turns into requests to a standard entitlement server. Each
 * method takes the request address as @Url. Retrofit resolves a relative value against the
 * client's base address, and a full URL replaces that base. Headers come from a HashMap, and
 * parameters come either as named @Query values or as a whole @QueryMap. Except for the first
 * call, replies are read into Rcc14Response by the converter RestService registers; Retrofit
 * handles the Void reply itself. Calls are only created here, and the caller must enqueue or
 * execute them.
 */
package com.samsung.android.esimmanager.subscription.rest.samsung;

import com.samsung.android.esimmanager.subscription.rest.samsung.model.Rcc14Response;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The operations of a standard (ES) entitlement server: GET requests on the operator's
 * entitlement path, parameters in the query, answers as provisioning documents.
 */
public interface SamsungEsService {
    /**
     * The reply body is discarded, so only the status code and headers of this first step reach
     * the callback.
     */
    @GET
    Call<Void> cnbInitialRequest(@Url String path, @HeaderMap HashMap<String, String> headers);

    @GET
    Call<Rcc14Response> cnbSecondRequest(@Url String path, @HeaderMap HashMap<String, String> headers,
                                         @QueryMap Map<String, Object> params);

    @GET
    Call<Rcc14Response> smsOtpInitialRequest(@Url String path, @HeaderMap HashMap<String, String> headers,
                                             @QueryMap Map<String, Object> params);

    @GET
    Call<Rcc14Response> smsOtpSecondRequest(@Url String path, @HeaderMap HashMap<String, String> headers,
                                            @Query("terminal_id") String terminalId, @Query("OTP") String otp);

    /**
     * vers is an int here, so it is always sent, and an unset value goes out as 0.
     */
    @GET
    Call<Rcc14Response> openIdRequest(@Url String path, @HeaderMap HashMap<String, String> headers,
                                      @Query("terminal_id") String terminalId,
                                      @Query("terminal_vendor") String terminalVendor,
                                      @Query("terminal_model") String terminalModel,
                                      @Query("terminal_sw_version") String terminalSwVersion,
                                      @Query("app") String app,
                                      @Query("vers") int vers);

    @GET
    Call<Rcc14Response> openIdTokenRequest(@Url String path, @HeaderMap HashMap<String, String> headers,
                                           @Query("terminal_id") String terminalId,
                                           @Query("access_token") String accessToken,
                                           @Query("terminal_vendor") String terminalVendor,
                                           @Query("terminal_model") String terminalModel,
                                           @Query("terminal_sw_version") String terminalSwVersion,
                                           @Query("app") String app,
                                           @Query("vers") int vers);

    /**
     * This call takes the redirect address as given and sends no header map, only the code and
     * state parameters.
     */
    @GET
    Call<Rcc14Response> openIdTokenRequestWithCode(@Url String redirectUrl, @Query("code") String code,
                                                   @Query("state") String state);

    @GET
    Call<Rcc14Response> initialRequest(@Url String path, @HeaderMap HashMap<String, String> headers,
                                       @QueryMap Map<String, Object> params);

    /**
     * vers is an Integer here, so a null leaves it out of the query, unlike the int vers of the
     * OpenID calls. EAP_PAYLD is URL-encoded by Retrofit.
     */
    @GET
    Call<Rcc14Response> eapPayloadRequest(@Url String path, @HeaderMap HashMap<String, String> headers,
                                          @Query("terminal_id") String terminalId,
                                          @Query("EAP_PAYLD") String eapPayld,
                                          @Query("app") String app,
                                          @Query("terminal_vendor") String terminalVendor,
                                          @Query("terminal_model") String terminalModel,
                                          @Query("terminal_sw_version") String terminalSwVersion,
                                          @Query("vers") Integer vers);

    /**
     * The following operations share one form, an address, headers and a parameter map, so the
     * caller decides every query parameter.
     */
    @GET
    Call<Rcc14Response> CheckEligibilityStatus(@Url String path, @HeaderMap HashMap<String, String> headers,
                                               @QueryMap Map<String, Object> params);

    @GET
    Call<Rcc14Response> ManageSubscription(@Url String path, @HeaderMap HashMap<String, String> headers,
                                           @QueryMap Map<String, Object> params);

    @GET
    Call<Rcc14Response> ManageService(@Url String path, @HeaderMap HashMap<String, String> headers,
                                      @QueryMap Map<String, Object> params);

    @GET
    Call<Rcc14Response> AcquireConfigurationRequest(@Url String path, @HeaderMap HashMap<String, String> headers,
                                                    @QueryMap Map<String, Object> params);

    /**
     * The same null rule as for the other parameter maps applies here.
     */
    @GET
    Call<Rcc14Response> ManageSupplementaryService(@Url String path, @HeaderMap HashMap<String, String> headers,
                                                   @QueryMap Map<String, Object> params);
}

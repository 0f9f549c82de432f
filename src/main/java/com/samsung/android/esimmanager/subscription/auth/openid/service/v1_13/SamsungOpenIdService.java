/*
 * Performs the OpenID access-token exchange by posting the redirect URL, authorization code and
 * state asynchronously, then turning the outcome into messages on the inherited auth handler. A
 * successful reply is reduced to a token from its characteristics and posted as message 24. An
 * IllegalArgumentException while extracting it posts message 25, as does any exception while
 * building or sending the request. HTTP errors, a missing body and connection failures are all
 * passed to the inherited REST service's authErrorHandle, together with the call and this
 * callback. The constructor only forwards its arguments to the parent.
 */
package com.samsung.android.esimmanager.subscription.auth.openid.service.v1_13;

import android.os.Handler;

import com.samsung.android.esimmanager.subscription.ITelephonyManagerWrapper;
import com.samsung.android.esimmanager.subscription.auth.openid.service.OpenIdData;
import com.samsung.android.esimmanager.subscription.rest.samsung.model.OpenIdTokenRequestWithCode;
import com.samsung.android.esimmanager.subscription.rest.samsung.model.Rcc14Response;
import com.samsung.android.esimmanager.subscription.util.SubsLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SamsungOpenIdService extends com.samsung.android.esimmanager.subscription.auth.openid.service.v1_12.SamsungOpenIdService {
    public SamsungOpenIdService(Handler authHandler, ITelephonyManagerWrapper telephonyManagerWrapper) {
        super(authHandler, telephonyManagerWrapper);
    }

    @Override
    public void requestAccessToken(OpenIdData openIdData) {
        SubsLog.d("SAMSUNG - requestOpenIdAccessToken()");
        Callback<Rcc14Response> accessTokenReqCallBack = new Callback<Rcc14Response>() {
            @Override
            public void onResponse(Call<Rcc14Response> call, Response<Rcc14Response> response) {
                try {
                    if(response.isSuccessful()) {
                        // A null body throws NullPointerException here, which lands in the second
                        // catch and is treated like an HTTP error rather than as message 25.
                        String token = extractToken(response.body().getCharacteristics());
                        mAuthHandler.obtainMessage(24, token).sendToTarget();
                    } else {
                        SubsLog.d("SAMSUNG - OpenId AccessToken Response fail : " + response.code());
                        mRestService.authErrorHandle(call, this, response);
                    }
                } catch (IllegalArgumentException e) {
                    SubsLog.d("SAMSUNG - OpenId AccessToken Response is not correct : " + e.getMessage());
                    mAuthHandler.sendEmptyMessage(25);
                } catch (NullPointerException e) {
                    mRestService.authErrorHandle(call, this, response);
                }
            }
            @Override
            public void onFailure(Call<Rcc14Response> call, Throwable t) {
                SubsLog.d("SAMSUNG - OpenId server connection failed");
                // No response exists after a connection failure, so null is passed in its place.
                mRestService.authErrorHandle(call, this, null);
            }
        };

        try {
            mRestService.asyncOpenIdTokenRequestWithCode(OpenIdTokenRequestWithCode.make(openIdData.getRedirectUrl(), openIdData.getAutorizationcode(), openIdData.getState()), accessTokenReqCallBack);
        } catch (Exception e) {
            SubsLog.d("SAMSUNG - asyncOpenIdTokenRequestWithCode is not correct : " + e.getMessage());
            SubsLog.d(e.getMessage());
            mAuthHandler.sendEmptyMessage(25);
        }
    }
}

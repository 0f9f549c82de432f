/*
 * Builds OpenID token requests from the device id and sends them through the RestService passed to
 * setRestBase, which must be called first. Both request methods share one callback shape. A 2xx
 * answer is searched for the token, which is posted. Other statuses and connection failures go to
 * RestService.authErrorHandle. An answer without a token, or a request that cannot be built, posts
 * the failure message.
 */
package com.samsung.android.esimmanager.subscription.auth.openid.service.v1_12;

import android.os.Handler;

import com.samsung.android.esimmanager.subscription.ITelephonyManagerWrapper;
import com.samsung.android.esimmanager.subscription.auth.AuthBase;
import com.samsung.android.esimmanager.subscription.auth.openid.service.OpenIdData;
import com.samsung.android.esimmanager.subscription.rest.RestBase;
import com.samsung.android.esimmanager.subscription.rest.RestBaseSettable;
import com.samsung.android.esimmanager.subscription.rest.samsung.Constants;
import com.samsung.android.esimmanager.subscription.rest.samsung.RestService;
import com.samsung.android.esimmanager.subscription.rest.samsung.model.OpenIdAccessTokenRequest;
import com.samsung.android.esimmanager.subscription.rest.samsung.model.OpenIdTokenRequest;
import com.samsung.android.esimmanager.subscription.rest.samsung.model.Rcc14Response;
import com.samsung.android.esimmanager.subscription.util.SubsLog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * OpenID login with an ES 1.12 server: an authorization code or an access token from the
 * operator's login page is exchanged for the entitlement token. The token goes to the auth
 * handler as message 24, a failure as message 25.
 */
public class SamsungOpenIdService extends AuthBase implements RestBaseSettable {
    /**
     * Null until setRestBase; a request made earlier throws inside its try and ends in message 25.
     */
    protected RestService mRestService;

    public SamsungOpenIdService(Handler authHandler, ITelephonyManagerWrapper telephonyManagerWrapper) {
        super(authHandler, telephonyManagerWrapper);
    }

    @Override
    public void setRestBase(RestBase restBase) {
        // The cast throws ClassCastException if the RestBase given is not a RestService.
        mRestService = (RestService) restBase;
    }

    /**
     * A fresh callback for each request; name only labels the logs.
     */
    private Callback<Rcc14Response> tokenCallback(final String name) {
        return new Callback<Rcc14Response>() {
            @Override
            public void onResponse(Call<Rcc14Response> call, Response<Rcc14Response> response) {
                try {
                    if (response.isSuccessful()) {
                        // A null body or a null characteristics list throws NullPointerException
                        // here; it is caught below and treated like an error status.
                        mAuthHandler.obtainMessage(24, extractToken(response.body().getCharacteristics())).sendToTarget();
                    } else {
                        SubsLog.d("SAMSUNG - " + name + " Response fail : " + response.code());
                        mRestService.authErrorHandle(call, this, response);
                    }
                } catch (IllegalArgumentException e) {
                    SubsLog.d("SAMSUNG - " + name + " Response is not correct : " + e.getMessage());
                    mAuthHandler.sendEmptyMessage(25);
                } catch (NullPointerException e) {
                    mRestService.authErrorHandle(call, this, response);
                }
            }

            @Override
            public void onFailure(Call<Rcc14Response> call, Throwable t) {
                SubsLog.d("SAMSUNG - OpenId server connection failed");
                // There is no response here, so null is passed in its place.
                mRestService.authErrorHandle(call, this, null);
            }
        };
    }

    public void requestAccessToken(OpenIdData openIdData) {
        SubsLog.d("SAMSUNG - requestOpenIdAccessToken()");
        try {
            // The authorization code from the login page goes with the device id; a null
            // openIdData throws and ends in message 25.
            mRestService.asyncOpenIdAccessTokenRequest(
                    OpenIdAccessTokenRequest.make(getDeviceId(), openIdData.getAutorizationcode()),
                    tokenCallback("OpenId AccessToken"));
        } catch (Exception e) {
            SubsLog.d("SAMSUNG - OpenIdAccessTokenRequest is not correct : " + e.getMessage());
            mAuthHandler.sendEmptyMessage(25);
        }
    }

    public void requestToken(String accessToken) {
        SubsLog.d("SAMSUNG - requestOpenIdToken()");
        try {
            // Same callback handling as requestAccessToken; only the request body differs.
            mRestService.asyncOpenIdTokenRequest(OpenIdTokenRequest.make(getDeviceId(), accessToken),
                    tokenCallback("OpenId Token"));
        } catch (Exception e) {
            SubsLog.d("SAMSUNG - OpenIdTokenRequest is not correct : " + e.getMessage());
            mAuthHandler.sendEmptyMessage(25);
        }
    }

    /**
     * The value of the "token" parm; IllegalArgumentException when the answer has none.
     */
    protected String extractToken(List<Rcc14Response.Characteristic> characteristics) {
        // Only the top-level characteristics' parms are scanned, unlike AuthManager's tree search,
        // and each match overwrites the previous one, so [A{token=x}, B{token=y}] yields y.
        String token = null;
        for (Rcc14Response.Characteristic characteristic : characteristics) {
            if (characteristic.getParms() == null) {
                continue;
            }
            for (Rcc14Response.Parm parm : characteristic.getParms()) {
                if (Constants.PARM_NAME_TOKEN.equals(parm.getName())) {
                    token = parm.getValue();
                }
            }
        }
        // A null list fails earlier, with NullPointerException in the loop, which the callback
        // handles differently from this exception.
        if (token == null) {
            throw new IllegalArgumentException("no token");
        }
        return token;
    }
}

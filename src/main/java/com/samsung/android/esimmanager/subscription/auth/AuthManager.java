/*
 * Runs authentication with the entitlement server and reports outcomes to the flow handler as
 * message 1. requestAuthenticate uses a shared token when one exists, or else sends InitialAuthN.
 * Each server answer returns through AuthCallback into handleAuthAnswer, which can chain an EAP
 * challenge answer, an SMS OTP exchange or a request for the OpenID page. The OpenID and SMS OTP
 * services, and onAuthError, post numbered messages to AuthHandler. AuthHandler runs on the flow
 * handler's looper and turns those messages into the response. setRestBase must be called first;
 * without it requestAuthenticate fails at once.
 */
package com.samsung.android.esimmanager.subscription.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.android.esimmanager.subscription.ITelephonyManagerWrapper;
import com.samsung.android.esimmanager.subscription.auth.data.AuthResponse;
import com.samsung.android.esimmanager.subscription.auth.data.AuthResponse.AuthResult;
import com.samsung.android.esimmanager.subscription.auth.openid.service.OpenIdData;
import com.samsung.android.esimmanager.subscription.auth.openid.service.v1_13.SamsungOpenIdService;
import com.samsung.android.esimmanager.subscription.auth.sharedtoken.SharedTokenManager;
import com.samsung.android.esimmanager.subscription.auth.smsotp.model.SmsOtpResult;
import com.samsung.android.esimmanager.subscription.auth.smsotp.service.SamsungSmsOtpService;
import com.samsung.android.esimmanager.subscription.rest.samsung.Constants;
import com.samsung.android.esimmanager.subscription.rest.samsung.RestService;
import com.samsung.android.esimmanager.subscription.rest.samsung.model.EapPayldRequest;
import com.samsung.android.esimmanager.subscription.rest.samsung.model.OpenIdRequest;
import com.samsung.android.esimmanager.subscription.rest.samsung.model.Rcc14Response;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.EsErrorCode;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.HttpMethod;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.WebViewData;
import com.samsung.android.esimmanager.subscription.util.PreferenceHelper;
import com.samsung.android.esimmanager.subscription.util.StrUtils;
import com.samsung.android.esimmanager.subscription.util.SubsLog;
import com.samsung.android.esimmanager.util.StatefulHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Gets the entitlement token for the flow. Authentication tries, in this order, a token another
 * app shared, EAP-AKA with the SIM, SMS OTP when the SIM cannot answer the challenge, and OpenID
 * (the operator's login page, shown by the phone) when the server asks for it. The outcome goes to
 * the flow handler as message 1 with an AuthResponse.
 */
public class AuthManager {
    /**
     * Parm names looked up in the server answer; a match anywhere in the characteristic tree
     * selects the OpenID or SMS OTP path.
     */
    private static final String PARM_NAME_OPENID_URL = "OpenIdURL";
    private static final String PARM_NAME_SMS_OTP = "SMS_OTP";
    /**
     * Any run of 4 to 8 digits, and find() takes the first one: in "code 123456 sent" the OTP is
     * 123456, and a 10-digit run yields only its first 8 digits.
     */
    private static final Pattern OTP_PATTERN = Pattern.compile("\\d{4,8}");

    /**
     * Receives each AuthResponse as message 1; AuthHandler is built on this handler's looper.
     */
    private final StatefulHandler mFlowHandler;
    private final ITelephonyManagerWrapper mTelephonyManagerWrapper;
    private final AuthHandler mAuthHandler;
    private final SamsungOpenIdService mOpenIdService;
    private final SamsungSmsOtpService mSmsOtpService;
    private final SharedTokenManager mSharedTokenManager;
    /**
     * Set by setRestBase; while it is null no authentication can start.
     */
    private RestService mRestService;

    /**
     * The auth handler is built before the services because each service is given it to post its
     * results to.
     */
    public AuthManager(Context context, StatefulHandler flowHandler, ITelephonyManagerWrapper telephonyManagerWrapper) {
        mFlowHandler = flowHandler;
        mTelephonyManagerWrapper = telephonyManagerWrapper;
        mAuthHandler = new AuthHandler(flowHandler.getLooper());
        mOpenIdService = new SamsungOpenIdService(mAuthHandler, telephonyManagerWrapper);
        mSmsOtpService = new SamsungSmsOtpService(context, mAuthHandler, telephonyManagerWrapper);
        mSharedTokenManager = new SharedTokenManager(context, mAuthHandler);
    }

    /**
     * Hands the same RestService to this class and to both sub-services; it must come before
     * requestAuthenticate.
     */
    public void setRestBase(RestService restService) {
        mRestService = restService;
        mOpenIdService.setRestBase(restService);
        mSmsOtpService.setRestBase(restService);
    }

    public void requestAuthenticate() {
        SubsLog.d("requestAuthenticate");
        if (mRestService == null) {
            sendAuthResponse(AuthResult.NOT_VALID_REQUEST, null, null);
            return;
        }
        // A shared token skips the server exchange entirely and is stored through the same path as
        // a server token.
        String sharedToken = mSharedTokenManager.getSharedToken();
        if (!TextUtils.isEmpty(sharedToken)) {
            SubsLog.d("authenticate with the shared token");
            saveTokenAndFinish(sharedToken);
            return;
        }
        // InitialAuthN carries the device id, the EAP identity in Base64 and the app id.
        Map<String, Object> params = new HashMap<>();
        params.put("terminal_id", mTelephonyManagerWrapper.getDeviceId());
        params.put("EAP_ID", StrUtils.stringToBase64(mTelephonyManagerWrapper.getImsiEap()));
        params.put("app", Constants.APPID);
        try {
            mRestService.asyncInitialAuthN(params, new AuthCallback("InitialAuthN"));
        } catch (Exception e) {
            SubsLog.d("InitialAuthN is not valid : " + e.getMessage());
            sendAuthResponse(AuthResult.NOT_VALID_REQUEST, null,
                    EsErrorCode.builder().apiName("InitialAuthN").errString(e.getMessage()).build());
        }
    }

    /**
     * The OpenID service posts its token or its failure back to AuthHandler as a message.
     */
    public void requestOpenIdToken(String acToken) {
        mOpenIdService.requestToken(acToken);
    }

    public void requestOpenIdAccessToken(OpenIdData openIdData) {
        mOpenIdService.requestAccessToken(openIdData);
    }

    /**
     * The server refused the token (HTTP 511): it is dropped and authentication starts again.
     */
    public void reAuthenticateWithAuthFail() {
        SubsLog.d("reAuthenticateWithAuthFail");
        // Clearing comes first, so the refused token is gone before a new attempt stores its own.
        PreferenceHelper.clearAuthData();
        requestAuthenticate();
    }

    /**
     * The auth calls gave up: event 71 means the server answered but not usably, 72 that it did not
     * answer.
     */
    public void onAuthError(int lastAuthEvent, EsErrorCode esErrorCode) {
        // Posted rather than handled here, so the error is processed on the auth handler's looper
        // in order with the other auth messages; cases 71 and 72 below map it to AUTH_FAIL or
        // SERVER_FAIL.
        mAuthHandler.obtainMessage(lastAuthEvent, esErrorCode).sendToTarget();
    }

    private void sendAuthResponse(AuthResult result, WebViewData webViewData, EsErrorCode esErrorCode) {
        // esErrorCode is null on success, in the web view case and when no RestService is set;
        // webViewData is set only for WEB_VIEW_REQUIRED.
        mFlowHandler.obtainMessage(1, new AuthResponse(result, webViewData, esErrorCode)).sendToTarget();
    }

    private void saveTokenAndFinish(String token) {
        // Success is reported only after the token is stored; a RuntimeException from storing
        // turns the result into AUTH_FAIL instead.
        try {
            PreferenceHelper.putAuthToken(token);
            sendAuthResponse(AuthResult.SUCCESS, null, null);
        } catch (RuntimeException e) {
            SubsLog.d("token is not saved : " + e.getMessage());
            sendAuthResponse(AuthResult.AUTH_FAIL, null,
                    EsErrorCode.builder().apiName("Authentication").errString(e.getMessage()).build());
        }
    }

    /**
     * A null answer finds nothing rather than throwing.
     */
    private static String findParm(Rcc14Response response, String name) {
        if (response == null) {
            return null;
        }
        return findParm(response.getCharacteristics(), name);
    }

    /**
     * Depth-first search that returns the first match: a characteristic's own parms are checked
     * before its children, and earlier siblings before later ones. For [A{no parms, child
     * B{token=x}}, C{token=y}] the result is x.
     */
    private static String findParm(List<Rcc14Response.Characteristic> characteristics, String name) {
        if (characteristics == null) {
            return null;
        }
        for (Rcc14Response.Characteristic characteristic : characteristics) {
            if (characteristic.getParms() != null) {
                for (Rcc14Response.Parm parm : characteristic.getParms()) {
                    // Calling equals on name means a null parm name never matches, but name itself
                    // must not be null.
                    if (name.equals(parm.getName())) {
                        return parm.getValue();
                    }
                }
            }
            String nested = findParm(characteristic.getCharacteristics(), name);
            if (nested != null) {
                return nested;
            }
        }
        return null;
    }

    /**
     * Reads an authentication answer: a token ends it, a challenge is answered by the SIM, a login
     * page is handed to the phone, an SMS OTP request starts the SMS OTP exchange.
     */
    private void handleAuthAnswer(Rcc14Response body) {
        // Checked in a fixed order, so an answer that holds both a token and a challenge ends with
        // the token, and the challenge is never answered.
        String token = findParm(body, Constants.PARM_NAME_TOKEN);
        if (token != null) {
            saveTokenAndFinish(token);
            return;
        }
        String challenge = findParm(body, Constants.PARM_NAME_CHALLENGE);
        if (challenge != null) {
            answerChallenge(challenge);
            return;
        }
        String openIdUrl = findParm(body, PARM_NAME_OPENID_URL);
        if (openIdUrl != null) {
            // The flow gets a GET with no extra headers; authentication resumes only when it calls
            // requestOpenIdToken or requestOpenIdAccessToken.
            sendAuthResponse(AuthResult.WEB_VIEW_REQUIRED,
                    WebViewData.builder().methodType(HttpMethod.GET).headers(new HashMap<String, String>())
                            .url(openIdUrl).build(), null);
            return;
        }
        // Only the presence of the SMS_OTP parm matters; its value is not read.
        if (findParm(body, PARM_NAME_SMS_OTP) != null) {
            startSmsOtp();
            return;
        }
        // An answer with none of the four parms, including a null body, fails the attempt.
        sendAuthResponse(AuthResult.AUTH_FAIL, null,
                EsErrorCode.builder().apiName("Authentication").errString("no token in the answer").build());
    }

    private void answerChallenge(String challenge) {
        String simResponse;
        try {
            // The challenge arrives in Base64 but the SIM takes hex, and the SIM's hex answer is
            // turned back into Base64: the bytes 01 02 travel as "AQI=" to the server and as
            // "0102" to the SIM.
            simResponse = mTelephonyManagerWrapper.getIccAuthentication(TelephonyManager.APPTYPE_USIM,
                    StrUtils.base64ToHexString(challenge));
        } catch (RuntimeException e) {
            SubsLog.d("SIM cannot answer the challenge : " + e.getMessage());
            simResponse = null;
        }
        // A null answer and a thrown RuntimeException both lead to SMS OTP instead of a failure.
        if (simResponse == null) {
            startSmsOtp();
            return;
        }
        try {
            // This answer also goes through handleAuthAnswer, so the server may reply with a
            // token, another challenge or a fallback.
            mRestService.asyncEapPayldAuthN(
                    EapPayldRequest.make(mTelephonyManagerWrapper.getDeviceId(), StrUtils.hexStringToBase64(simResponse)),
                    new AuthCallback("EapPayldAuthN"));
        } catch (Exception e) {
            sendAuthResponse(AuthResult.NOT_VALID_REQUEST, null,
                    EsErrorCode.builder().apiName("EapPayldAuthN").errString(e.getMessage()).build());
        }
    }

    private void startSmsOtp() {
        SubsLog.d("start SMS OTP");
        // Results come back to AuthHandler: case 51 takes the received SMS text, 52 the token and
        // 53 the failure.
        mSmsOtpService.initialRequest();
    }

    /**
     * Asks for the operator's login page when the server wants an OpenID login.
     */
    private void requestOpenIdPage() {
        try {
            // Its answer also runs through handleAuthAnswer, where an OpenIdURL parm hands the
            // page to the flow.
            mRestService.asyncOpenIdRequest(OpenIdRequest.make(mTelephonyManagerWrapper.getDeviceId()),
                    new AuthCallback("OpenIdRequest"));
        } catch (Exception e) {
            sendAuthResponse(AuthResult.NOT_VALID_REQUEST, null,
                    EsErrorCode.builder().apiName("OpenIdRequest").errString(e.getMessage()).build());
        }
    }

    /**
     * One instance per request; the API name labels the logs and keeps a 401 on OpenIdRequest from
     * requesting the page again.
     */
    private class AuthCallback implements Callback<Rcc14Response> {
        private final String mApiName;

        AuthCallback(String apiName) {
            mApiName = apiName;
        }

        @Override
        public void onResponse(Call<Rcc14Response> call, Response<Rcc14Response> response) {
            // A 2xx answer is parsed; a 401 on any call except OpenIdRequest switches to OpenID;
            // anything else, including a 401 on OpenIdRequest, goes to authErrorHandle, so page
            // requests cannot loop.
            if (response.isSuccessful()) {
                handleAuthAnswer(response.body());
            } else if (response.code() == 401 && !"OpenIdRequest".equals(mApiName)) {
                // The server does not take SIM authentication from this device: OpenID login.
                requestOpenIdPage();
            } else {
                SubsLog.d(mApiName + " failed : " + response.code());
                mRestService.authErrorHandle(call, this, response);
            }
        }

        @Override
        public void onFailure(Call<Rcc14Response> call, Throwable t) {
            SubsLog.d(mApiName + " connection failed : " + t.getMessage());
            // A connection failure has no response, so null is passed where onResponse passes the
            // error response.
            mRestService.authErrorHandle(call, this, null);
        }
    }

    /**
     * Shares the flow handler's looper, so these cases never run at the same time as the flow's
     * own messages.
     */
    private class AuthHandler extends Handler {
        AuthHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes not listed here are ignored.
            switch (msg.what) {
                // Both codes carry the token as a String in obj.
                case 24:
                case 61:
                    saveTokenAndFinish((String) msg.obj);
                    break;
                // An OpenID failure carries no detail, so only the API name is reported.
                case 25:
                    sendAuthResponse(AuthResult.AUTH_FAIL, null,
                            EsErrorCode.builder().apiName("OpenId").build());
                    break;
                case 51:
                    // obj is the SMS text; String.valueOf turns null into "null", which holds no
                    // digits, so that case is only logged.
                    Matcher matcher = OTP_PATTERN.matcher(String.valueOf(msg.obj));
                    if (matcher.find()) {
                        // Only the first digit run is sent; this class unregisters the SMS
                        // receiver only in cases 52 and 53.
                        mSmsOtpService.secondRequest(matcher.group());
                    } else {
                        SubsLog.d("no OTP in the SMS");
                    }
                    break;
                case 52:
                    // The receiver is dropped before finishing, so a later SMS cannot start
                    // another second request.
                    mSmsOtpService.unregisterSmsReceiver();
                    saveTokenAndFinish(((SmsOtpResult) msg.obj).getToken());
                    break;
                case 53:
                    mSmsOtpService.unregisterSmsReceiver();
                    sendAuthResponse(AuthResult.AUTH_FAIL, null,
                            EsErrorCode.builder().apiName("SmsOtp").build());
                    break;
                // obj is the EsErrorCode that onAuthError posted.
                case 71:
                    sendAuthResponse(AuthResult.AUTH_FAIL, null, (EsErrorCode) msg.obj);
                    break;
                case 72:
                    sendAuthResponse(AuthResult.SERVER_FAIL, null, (EsErrorCode) msg.obj);
                    break;
            }
        }
    }
}

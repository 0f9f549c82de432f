/*
 * Runs a two-step SMS OTP exchange against the REST service given to setRestBase, which must be
 * called before either request. initialRequest registers the SMS receiver and then sends the
 * device ID, subscriber ID and Base64-encoded IMSI in NAI form; a success is only logged.
 * secondRequest sends the device ID with the OTP and posts the token result as message 52.
 * Failures while building or sending post message 53, as does a reply without a token. HTTP
 * errors, missing bodies and connection failures go to authErrorHandle with the call and callback.
 */
package com.samsung.android.esimmanager.subscription.auth.smsotp.service;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.esimmanager.subscription.ITelephonyManagerWrapper;
import com.samsung.android.esimmanager.subscription.auth.smsotp.SmsOtpBase;
import com.samsung.android.esimmanager.subscription.auth.smsotp.model.SmsOtpResult;
import com.samsung.android.esimmanager.subscription.rest.RestBase;
import com.samsung.android.esimmanager.subscription.rest.samsung.RestService;
import com.samsung.android.esimmanager.subscription.rest.samsung.model.Rcc14Response;
import com.samsung.android.esimmanager.subscription.rest.samsung.model.SmsOtpInitialRequest;
import com.samsung.android.esimmanager.subscription.rest.samsung.model.SmsOtpSecondRequest;
import com.samsung.android.esimmanager.subscription.util.StrUtils;
import com.samsung.android.esimmanager.subscription.util.SubsLog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SamsungSmsOtpService extends SmsOtpBase implements SmsOtpService {
    /**
     * Set only by setRestBase; until then both requests throw inside their try blocks and post
     * message 53.
     */
    private RestService mRestService;

    public SamsungSmsOtpService(Context context, Handler authHandler, ITelephonyManagerWrapper telephonyManagerWrapper) {
        super(context, authHandler, telephonyManagerWrapper);
    }

    @Override
    public void initialRequest() {
        Callback<Rcc14Response> smsOtpInitReqCallBack = new Callback<Rcc14Response>() {
            @Override
            public void onResponse(Call<Rcc14Response> call, Response<Rcc14Response> response) {
                try {
                    if(response.isSuccessful()) {
                        // No message is posted on success; nothing more happens in this class
                        // until secondRequest is called.
                        SubsLog.d("SAMSUNG - SMS OTP Initial Request success");
                    } else {
                        SubsLog.d("SAMSUNG - SMS OTP Initial response failed : " + response.code());
                        mRestService.authErrorHandle(call, this, response);
                    }
                } catch (NullPointerException e) {
                    SubsLog.d("SAMSUNG - SMS OTP Initial response is not correct : " + e.getMessage());
                    mRestService.authErrorHandle(call, this, response);
                }
            }

            @Override
            public void onFailure(Call<Rcc14Response> call, Throwable t) {
                SubsLog.d("SAMSUNG - SMS OTP server connection failed");
                mRestService.authErrorHandle(call, this, null);
            }
        };

        try {
            // The receiver is registered before the request goes out, so an SMS answering it
            // cannot arrive while nothing is listening.
            mSmsReceiverManager.registerSmsReceiver();
            mRestService.asyncSmsOtpInitRequest(SmsOtpInitialRequest.make(getDeviceId(), getSubscriberID(), StrUtils.stringToBase64(getImsiInNai())), smsOtpInitReqCallBack);
        } catch (Exception e) {
            SubsLog.d("SAMSUNG - SMS OTP InitRequest failed : " + e.getMessage());
            mAuthHandler.sendEmptyMessage(53);
        }
    }

    @Override
    public void secondRequest(String otp) {
        Callback<Rcc14Response> smsOtpSecondReqCallBack = new Callback<Rcc14Response>() {
            @Override
            public void onResponse(Call<Rcc14Response> call, Response<Rcc14Response> response) {
                try {
                    if(response.isSuccessful()) {
                        // A reply without a token makes extractSmsOtpResult throw
                        // IllegalArgumentException, giving message 53, while a null body throws
                        // NullPointerException and goes to authErrorHandle.
                        mAuthHandler.obtainMessage(52, extractSmsOtpResult(response.body().getCharacteristics())).sendToTarget();
                    } else {
                        SubsLog.d("SAMSUNG - SMS OTP Second response failed : " + response.code());
                        mRestService.authErrorHandle(call, this, response);
                    }
                } catch (IllegalArgumentException e) {
                    SubsLog.d("SAMSUNG - SMS OTP Second response is not correct : " + e.getMessage());
                    mAuthHandler.sendEmptyMessage(53);
                } catch (NullPointerException e) {
                    mRestService.authErrorHandle(call, this, response);
                }
            }

            @Override
            public void onFailure(Call<Rcc14Response> call, Throwable t) {
                SubsLog.d("SAMSUNG - SMS OTP server connection failed");
                mRestService.authErrorHandle(call, this, null);
            }
        };

        try {
            mRestService.asyncSmsOtpSecondRequest(SmsOtpSecondRequest.make(getDeviceId(), otp), smsOtpSecondReqCallBack);
        } catch (Exception e) {
            SubsLog.d("SAMSUNG - SMS OTP SecondRequest failed : " + e.getMessage());
            // On a send failure the receiver is released before reporting, because no reply to
            // this request will follow.
            mSmsReceiverManager.unregisterSmsReceiver();
            mAuthHandler.sendEmptyMessage(53);
        }
    }

    @Override
    public void unregisterSmsReceiver() {
        mSmsReceiverManager.unregisterSmsReceiver();
    }

    @Override
    public void setRestBase(RestBase restBase) {
        // Any RestBase other than a RestService fails here with ClassCastException.
        mRestService = (RestService)restBase;
    }

    /**
     * Walks every parameter of every characteristic, skipping characteristics whose parameter list
     * is null, and keeps the last value named token. For example, characteristics [token=a] and
     * [token=b] give b. A null or absent token throws IllegalArgumentException, and a null list or
     * null parameter name throws NullPointerException.
     */
    private SmsOtpResult extractSmsOtpResult(List<Rcc14Response.Characteristic> characteristics){
        SmsOtpResult smsOtpResult = new SmsOtpResult();

        for(Rcc14Response.Characteristic c : characteristics) {
            List<Rcc14Response.Parm> parms = c.getParms();
            if (parms != null) {
                for(Rcc14Response.Parm p : parms) {
                    switch (p.getName()) {
                        case "token":
                            smsOtpResult.setToken(p.getValue());
                            break;
                    }
                }
            }
        }
        if(smsOtpResult.getToken() == null) {
            SubsLog.d("SMS OTP - Second Response does not contain token");
            throw new IllegalArgumentException();
        }
        return smsOtpResult;
    }
}

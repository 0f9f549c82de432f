package com.samsung.android.esimmanager.subscription.rest.sgc;

import com.samsung.android.esimmanager.subscription.flow.data.Constants;
import com.samsung.android.esimmanager.subscription.rest.sgc.model.SgcGetOperatorInfoRequest;
import com.samsung.android.esimmanager.subscription.rest.sgc.model.SgcGetOperatorInfoResponse;
import com.samsung.android.esimmanager.subscription.util.SubsLog;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Client of the operator directory (SGC), which tells, for a network code, which operator it is
 * and where its entitlement server is. The address is the one given, or the directory's own
 * address when none is given.
 */
public class RestSgc {
    interface SgcService {
        @POST("operators")
        Call<List<SgcGetOperatorInfoResponse>> getOperatorInfo(@HeaderMap HashMap<String, String> headers,
                                                               @Body SgcGetOperatorInfoRequest request);
    }

    private final SgcService mService;

    public RestSgc(String baseUrl) {
        String address = baseUrl == null ? Constants.HOST_ADDR_SGC : baseUrl;
        SubsLog.d("RestSgc : " + address);
        mService = new Retrofit.Builder()
                .baseUrl(address)
                .addConverterFactory(GsonConverterFactory.create(SgcGetOperatorInfoResponse.createGson()))
                .build()
                .create(SgcService.class);
    }

    public Call<?> asyncSgcGetOperatorInfo(HashMap<String, String> headers, SgcGetOperatorInfoRequest request,
                                           Callback<List<SgcGetOperatorInfoResponse>> cb) {
        Call<List<SgcGetOperatorInfoResponse>> call = mService.getOperatorInfo(headers, request);
        call.enqueue(cb);
        return call;
    }
}

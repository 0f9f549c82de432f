/*
 * Sends three JSON entitlement messages through Retrofit. Each method builds a call from its
 * request object, and Gson writes the request as the POST body. The call is queued, and Gson reads
 * the reply into a list of response objects before the callback runs. The call is returned so the
 * caller can cancel it. The Retrofit proxy is built once per instance, so the base address stays
 * fixed for the life of the object.
 */
package com.samsung.android.esimmanager.subscription.rest.ericsson;

import com.samsung.android.esimmanager.subscription.rest.ericsson.model.ManageServiceRequest;
import com.samsung.android.esimmanager.subscription.rest.ericsson.model.ManageServiceResponse;
import com.samsung.android.esimmanager.subscription.rest.ericsson.model.RegisteredDevicesRequest;
import com.samsung.android.esimmanager.subscription.rest.ericsson.model.RegisteredDevicesResponse;
import com.samsung.android.esimmanager.subscription.rest.ericsson.model.ServiceEntitlementStatusRequest;
import com.samsung.android.esimmanager.subscription.rest.ericsson.model.ServiceEntitlementStatusResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * JSON client of an Ericsson entitlement server at the operator's entitlement address. Each
 * message is posted to its own path under that address and answered with a list of replies.
 */
public class RestEricsson {
    /**
     * Retrofit implements this interface at run time. Each relative path is appended to the base
     * address, so a base of .../es/ with serviceEntitlementStatus gives
     * .../es/serviceEntitlementStatus.
     */
    interface EricssonEsService {
        @POST("serviceEntitlementStatus")
        Call<List<ServiceEntitlementStatusResponse>> serviceEntitlementStatus(@Body ServiceEntitlementStatusRequest request);

        @POST("registeredDevices")
        Call<List<RegisteredDevicesResponse>> registeredDevices(@Body RegisteredDevicesRequest request);

        @POST("manageService")
        Call<List<ManageServiceResponse>> manageService(@Body ManageServiceRequest request);
    }

    private final EricssonEsService mService;

    /**
     * The address must end with "/".
     */
    public RestEricsson(String baseUrl) {
        // Retrofit's baseUrl throws IllegalArgumentException for an address that does not end in
        // "/" or is not an HTTP URL, so a bad address fails here rather than at the first call.
        mService = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(EricssonEsService.class);
    }

    public Call<?> asyncServiceEntitlementStatus(ServiceEntitlementStatusRequest request,
                                                 Callback<List<ServiceEntitlementStatusResponse>> cb) {
        Call<List<ServiceEntitlementStatusResponse>> call = mService.serviceEntitlementStatus(request);
        // enqueue returns at once. On Android, Retrofit calls the callback on the main thread,
        // with either the parsed list or the failure.
        call.enqueue(cb);
        return call;
    }

    public Call<?> asyncRegisteredDevices(RegisteredDevicesRequest request,
                                          Callback<List<RegisteredDevicesResponse>> cb) {
        Call<List<RegisteredDevicesResponse>> call = mService.registeredDevices(request);
        call.enqueue(cb);
        return call;
    }

    /**
     * This method has no async prefix, yet it also queues the call and returns at once.
     */
    public Call<?> manageService(ManageServiceRequest request, Callback<List<ManageServiceResponse>> cb) {
        Call<List<ManageServiceResponse>> call = mService.manageService(request);
        call.enqueue(cb);
        return call;
    }
}

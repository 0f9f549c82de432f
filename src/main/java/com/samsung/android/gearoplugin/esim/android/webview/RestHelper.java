package com.samsung.android.gearoplugin.esim.android.webview;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Posts the carrier page's form data the entitlement server handed over, so the web view can show
 * the page the carrier answers with.
 */
public class RestHelper {
    interface PostService {
        @POST
        Call<ResponseBody> post(@Url String url, @HeaderMap HashMap<String, String> headers, @Body RequestBody body);
    }

    /**
     * Runs on the calling thread. The body goes out with the Content-Type header the page data
     * names, or as form data without one.
     */
    public static Response<ResponseBody> syncPostRequest(String url, HashMap<String, String> headers, String body)
            throws IOException {
        HttpUrl httpUrl = HttpUrl.get(url);
        HttpUrl baseUrl = httpUrl.newBuilder().encodedPath("/").query(null).fragment(null).build();
        String contentType = "application/x-www-form-urlencoded";
        if (headers != null) {
            for (String key : headers.keySet()) {
                if ("Content-type".equalsIgnoreCase(key)) {
                    contentType = headers.get(key);
                }
            }
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse(contentType), body == null ? "" : body);
        PostService service = new Retrofit.Builder().baseUrl(baseUrl).build().create(PostService.class);
        return service.post(url, headers == null ? new HashMap<String, String>() : headers, requestBody).execute();
    }
}

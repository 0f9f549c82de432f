/*
 * Keeps its own Volley request queue that has no cache and sends over an HttpURLConnection stack,
 * and queues GET requests whose string responses go to the caller's listeners.
 */
package com.samsung.android.gearoplugin.service.Util;

import com.android.volley.AuthFailureError;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class VolleyHelper {
    RequestQueue mRequestQueue;

    /**
     * The queue is started here, so requests added later are dispatched right away on Volley's own
     * threads, and each instance runs its own set of those threads.
     */
    public VolleyHelper() {
        Network network = new BasicNetwork(new HurlStack());
        mRequestQueue = new RequestQueue(new NoCache(), network);
        mRequestQueue.start();
    }

    public void addGetRequest(String url, Response.Listener<String> listener,
            Response.ErrorListener errListener) {
        StringRequest request = new StringRequest(Request.Method.GET, url,
                listener, errListener);

        mRequestQueue.add(request);
    }

    /**
     * The headers map given here is returned as it is each time Volley asks the request for its
     * headers.
     */
    public void addGetRequest(String url, final Map<String, String> headers,
            Response.Listener<String> listener,
            Response.ErrorListener errListener) {
        StringRequest request = new StringRequest(Request.Method.GET, url,
                listener, errListener) {
            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {

                return headers;
            }
        };

        mRequestQueue.add(request);
    }
}

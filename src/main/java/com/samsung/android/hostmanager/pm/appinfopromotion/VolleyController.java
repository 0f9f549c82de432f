/*
 * Hands out a single Volley request queue, created from the application context on first use and
 * reused by every later call.
 */
package com.samsung.android.hostmanager.pm.appinfopromotion;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.samsung.android.hostmanager.HMApplication;

/**
 * The one request queue of the app recommendations.
 */
public class VolleyController {
    private static VolleyController sInstance;
    private RequestQueue mRequestQueue;

    public static synchronized VolleyController getInstance() {
        if (sInstance == null) {
            sInstance = new VolleyController();
        }
        return sInstance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // This queue is separate from the watch face controller's, so the two recommendation
            // lists never share a queue.
            mRequestQueue = Volley.newRequestQueue(HMApplication.getAppContext());
        }
        return mRequestQueue;
    }
}

/*
 * Loads the featured store list for one card, watch faces for type 0 and apps for any other type,
 * and fetches each item's image when asked. start shows the loading state, resolves one of two
 * fixed store queries through StoreServer and queues a Volley string request. onList then parses
 * the reply with the matching parser and gives the view either the list or an error type. A
 * single, lazily made request queue carries both list and image requests. onDestroy detaches the
 * view and cancels and stops that queue, after which start and the list callbacks do nothing.
 */
package com.samsung.android.gearoplugin.activity.featured;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.aidl.AppInfoPromotion;
import com.samsung.android.hostmanager.aidl.WatchFacePromotion;
import com.samsung.android.hostmanager.pm.appinfopromotion.ParseXML;
import com.samsung.android.hostmanager.pm.appinfopromotion.ParseXML_WatchFace;
import com.samsung.android.hostmanager.pm.autoupdate.StoreServer;

import java.util.ArrayList;

/**
 * Loads the featured items of the store for a card: watch faces (type 0) or apps for you (type 1).
 * The list is asked from the store server (StoreServer's address) and given to the card; an empty
 * or failed answer shows the card's error. Images are loaded on request.
 */
public class FeaturedPresenter implements FeaturedInterface.Presenter {
    private static final String TAG = FeaturedPresenter.class.getSimpleName();
    public static final int TYPE_WATCH_FACE = 0;
    public static final int TYPE_APP = 1;
    /**
     * Error types given to setViewErrorCase. NO_DATA is used when the reply parses to a null or
     * empty list, REFRESH when the list request itself fails.
     */
    static final int ERROR_TYPE_NO_DATA = 0;
    static final int ERROR_TYPE_REFRESH = 1;
    /**
     * Store query for the watch face card; start always passes it, or APP_URL, through
     * StoreServer.resolve before requesting it.
     */
    private static final String WATCH_FACE_URL =
            "https://vas.samsungapps.com/product/getContentCategoryProductList.as?contentCategoryID=0000004252&startNum=1&endNum=100&alignOrder=bestselling";
    private static final String APP_URL =
            "https://vas.samsungapps.com/product/getRecommendAppList.as?startNum=1&endNum=15";

    /**
     * Not final because onDestroy clears it, and every view access below checks it for null.
     */
    private FeaturedInterface.View mView;
    private final Context mContext;
    private final int mType;
    private RequestQueue mQueue;

    public FeaturedPresenter(FeaturedInterface.View view, Context context, int type) {
        mView = view;
        // Keeps the application context when there is one, so the queue built from it does not
        // hold an activity; it falls back to the given context if that is null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mType = type;
        mView.setPresenter(this);
    }

    /**
     * Builds the Volley queue on first use, from either start or downloadImage, and reuses it
     * afterwards; synchronized so two first calls cannot each build a queue.
     */
    private synchronized RequestQueue getQueue() {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(mContext);
        }
        return mQueue;
    }

    @Override
    public void start() {
        if (mView == null) {
            return;
        }
        // Puts the card into its loading state before the request is queued, which is also how
        // retry leaves an error state.
        mView.setViewDownloadCase();
        // Any type other than TYPE_WATCH_FACE picks the app query, so types 1 and 7 both request
        // apps.
        String url = StoreServer.resolve(mContext, mType == TYPE_WATCH_FACE ? WATCH_FACE_URL : APP_URL);
        Log.d(TAG, "start() " + url);
        // Volley delivers both listeners on the main thread, so onList and the error path may
        // touch the view directly.
        getQueue().add(new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onList(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "featured list failed : " + error);
                // The view may have been cleared by onDestroy while the request was in flight.
                if (mView != null) {
                    mView.setViewErrorCase(ERROR_TYPE_REFRESH);
                }
            }
        }));
    }

    private void onList(String response) {
        if (mView == null) {
            return;
        }
        ArrayList<?> list;
        if (mType == TYPE_WATCH_FACE) {
            ArrayList<WatchFacePromotion> faces = ParseXML_WatchFace.parseAppInfoList(mContext, response);
            list = faces;
        } else {
            ArrayList<AppInfoPromotion> apps = ParseXML.parseAppInfoList(mContext, response);
            list = apps;
        }
        // A reply parsed to null and a reply of zero items both show NO_DATA; only a list with at
        // least one item reaches the adapter.
        if (list == null || list.isEmpty()) {
            mView.setViewErrorCase(ERROR_TYPE_NO_DATA);
        } else {
            mView.setAdapter(list);
        }
    }

    @Override
    public void retry() {
        if (mView != null) {
            // Clears what the card showed; start then restores the loading state and queues a
            // fresh list request.
            mView.clear();
        }
        start();
    }

    @Override
    public void onDestroy() {
        // Cleared first so that any callback still delivered finds no view.
        mView = null;
        if (mQueue != null) {
            // The filter accepts every request, so pending list and image requests are all
            // cancelled before the queue is stopped; if no request was ever made there is nothing
            // to do.
            mQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(com.android.volley.Request<?> request) {
                    return true;
                }
            });
            mQueue.stop();
        }
    }

    @Override
    public void downloadImage(int type, String productId, final String productURL, final FeaturedInterface.ImageListener listener) {
        // A null address returns without calling the listener, so the caller gets no onFinished
        // for it.
        if (productURL == null) {
            return;
        }
        // The item address is resolved through StoreServer like the list query. A zero maximum
        // width and height ask Volley for the bitmap without downscaling.
        getQueue().add(new ImageRequest(StoreServer.resolve(mContext, productURL), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // Reports the productURL the caller passed, not the resolved one, so the caller
                // can match the bitmap to its item.
                listener.onFinished(bitmap, productURL);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "image failed : " + productURL);
                // Failure still calls the listener, with a null bitmap, so each queued image ends
                // in exactly one onFinished unless it is cancelled.
                listener.onFinished(null, productURL);
            }
        }));
    }
}

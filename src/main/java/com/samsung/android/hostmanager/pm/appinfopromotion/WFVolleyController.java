/*
 * Builds one request queue and one image loader on top of it, both on first use and both held by a
 * single shared instance. getImageLoader calls getRequestQueue, so image loads and other watch
 * face requests go through the same queue.
 */
package com.samsung.android.hostmanager.pm.appinfopromotion;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.samsung.android.hostmanager.HMApplication;

/**
 * Request queue and image loader (with a small memory cache) of the watch face recommendations.
 */
public class WFVolleyController {
    /**
     * LruCache counts entries here because sizeOf is not overridden. At most 20 bitmaps are kept
     * whatever their pixel size, and the least recently used one is dropped first.
     */
    private static final int CACHE_ENTRIES = 20;
    private static WFVolleyController sInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    public static synchronized WFVolleyController getInstance() {
        if (sInstance == null) {
            sInstance = new WFVolleyController();
        }
        return sInstance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(HMApplication.getAppContext());
        }
        return mRequestQueue;
    }

    public synchronized ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(CACHE_ENTRIES);
            // getRequestQueue is synchronized on the same object; the nested call works because
            // Java monitors are reentrant.
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }
}

package com.samsung.android.gearoplugin.activity.connection;

import android.os.Handler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.samsung.android.gearoplugin.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chrome client of the sign-in web page: reports page loading to the handler (50 while loading,
 * 100 when done) and passes the JSON result the page hands over through a script alert (101 with
 * the JSONObject as obj).
 */
public class SAWebChromeClient extends WebChromeClient {
    private static final String TAG = SAWebChromeClient.class.getSimpleName();
    public static final int MSG_SHOW_PROGRESS = 50;
    public static final int MSG_DISMISS_PROGRESS = 100;
    public static final int MSG_RESULT_RECEIVED = 101;

    private final Handler mHandler;

    public SAWebChromeClient(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        mHandler.sendEmptyMessage(newProgress < 100 ? MSG_SHOW_PROGRESS : MSG_DISMISS_PROGRESS);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        try {
            JSONObject json = new JSONObject(message);
            mHandler.obtainMessage(MSG_RESULT_RECEIVED, json).sendToTarget();
            result.confirm();
            return true;
        } catch (JSONException e) {
            Log.d(TAG, "onJsAlert, not a result : " + e.getMessage());
        }
        return super.onJsAlert(view, url, message, result);
    }
}

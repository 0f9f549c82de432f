/*
 * Runs deferred work for the calendar provider on a Handler: each message code maps to one
 * provider call, and codes 4 to 8 re-send a stored string payload along with a retry counter. The
 * provider is held weakly, so messages that arrive after it has been collected are ignored.
 */
package com.samsung.accessory.saproviders.sacalendar;

import android.os.Handler;
import android.os.Message;

import com.samsung.accessory.saproviders.sacalendar.utils.Log;

import java.lang.ref.WeakReference;

class SACalendarRetryHandler extends Handler {

    private static final String TAG = "RetryHandler";
    private final WeakReference<SACalendarProviderImpl> mSACalendarProvider;
    static final int MAX_RETRY_COUNT = 3;

    SACalendarRetryHandler(SACalendarProviderImpl sacalendarProvider) {
        mSACalendarProvider = new WeakReference<SACalendarProviderImpl>(sacalendarProvider);
    }

    @Override
    public void handleMessage(final Message msg) {
        SACalendarProviderImpl sacalendarProvider =  mSACalendarProvider.get();
        if (sacalendarProvider == null) {
            return;
        }
        Log.d(TAG, "msg : " + msg.what);
        switch (msg.what) {

            case 1:
                sacalendarProvider.retryRequestService();
                break;

            case 2:
                sacalendarProvider.callFindPeerAgents();
                break;

            case 3:
                sacalendarProvider.setSkipResponse(false);
                break;

            // resend a message that failed, up to MAX_RETRY_COUNT times
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                Log.d(TAG, "retry count : " + msg.arg1 + " message : " + msg.obj);

                // The post-increment compares the old count and sends the new one: arg1 0 resends
                // with 1, arg1 2 resends with 3, and arg1 3 stops, so a message is re-sent at most
                // three times.
                if (msg.arg1++ < MAX_RETRY_COUNT){
                    sacalendarProvider.send((String)msg.obj, msg.what, msg.arg1);
                }else{
                    Log.d(TAG,"Fail to send msg, already try 3 times.");
                }
                break;

        }
    }
}

/*
 * Broadcast receiver that calls its listener's onFinished when an intent with the
 * samusictransfer_FINISHED action arrives; setOnFinishedListener must be called before such a
 * broadcast is delivered, because onReceive uses the listener directly.
 */
package com.samsung.accessory.goproviders.samusictransfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

public class FinishedReceiver extends BroadcastReceiver {
    public static final String ACTION_FINISH = "samusictransfer_FINISHED";

    private OnFinishedListener mOnFinishedListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_FINISH.equals(intent.getAction())) {
            mOnFinishedListener.onFinished();
        }
    }

    public void setOnFinishedListener(@NonNull OnFinishedListener listener) {
        mOnFinishedListener = listener;
    }

    public interface OnFinishedListener {
        void onFinished();
    }
}

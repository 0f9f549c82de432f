package com.samsung.accessory.saproviders.sareminder;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.accessory.saproviders.sareminder.utils.SALog;

import org.json.JSONException;

import java.lang.ref.WeakReference;

/**
 * Retries of the reminder agent: what 1 asks for the service connection again, 2 looks for the
 * peer again, and a message type (3 and up) resends a message the watch has not answered, at most
 * MAX_RETRY times.
 */
public class SAReminderHandler extends Handler {
    private static final String TAG = SAReminderHandler.class.getSimpleName();
    private static final int MAX_RETRY = 3;

    private final WeakReference<SAReminderProviderImpl> mProvider;

    public SAReminderHandler(SAReminderProviderImpl provider) {
        super(Looper.getMainLooper());
        mProvider = new WeakReference<>(provider);
    }

    @Override
    public void handleMessage(Message msg) {
        SAReminderProviderImpl provider = mProvider.get();
        if (provider == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                break;
            case 1:
                provider.retryRequestService();
                break;
            case 2:
                provider.retryFindPeerAgents();
                break;
            default:
                if (msg.obj instanceof String && msg.arg1 < MAX_RETRY) {
                    SALog.d(TAG, "resend type " + msg.what + " retry " + (msg.arg1 + 1));
                    try {
                        provider.send((String) msg.obj, msg.what, msg.arg1 + 1);
                    } catch (JSONException e) {
                        SALog.e(TAG, "resend : " + e.getMessage());
                    }
                }
                break;
        }
    }
}

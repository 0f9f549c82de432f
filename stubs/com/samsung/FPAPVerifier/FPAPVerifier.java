// Stand-in for the vendor's test-mode verifier (outside code) that checks a signed test-mode
// request against a public key. No signed request can be had here, so it always refuses: show()
// reports onResult(false, ...) on the main looper.
package com.samsung.FPAPVerifier;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class FPAPVerifier {
    public interface Callback {
        void onResult(boolean isSuccess, String function, String ordinal, String testCnt, String startTime);
    }

    private final Callback mCallback;

    public FPAPVerifier(Context context, String publicKey, Callback callback) {
        mCallback = callback;
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onResult(false, null, null, null, null);
            }
        });
    }
}

package com.samsung.android.esimmanager.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler of one step of the entitlement engine. It remembers the code of the last message it
 * handled, so a flow can tell which event it is in.
 */
public class StatefulHandler extends Handler {
    private int mState = -1;

    public StatefulHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        mState = msg.what;
    }

    public int getState() {
        return mState;
    }
}

package com.samsung.android.app.watchmanager.plugin.libinterface.context;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.UserHandle;

/**
 * What the Context factory hands out: implemented over the vendor calls (selibrary) and over
 * public or reflected platform calls (sdllibrary).
 */
public interface ContextInterface {
    String MOTION_RECOGNITION_SERVICE();

    void registerReceiverAsUser(Context context, BroadcastReceiver receiver, UserHandle user, IntentFilter filter, String broadcastPermission, Handler scheduler) throws NullPointerException, NoSuchMethodException;
}

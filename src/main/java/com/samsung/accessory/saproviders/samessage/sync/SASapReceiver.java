/*
 * Forwards accessory attach and detach broadcasts to SAMessageProviderImpl by starting it with an
 * intent that carries the same action; any other action, or a null or empty one, is ignored.
 */
package com.samsung.accessory.saproviders.samessage.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.hostmanager.service.ServiceHelper;

public class SASapReceiver extends BroadcastReceiver {

    public static final String TAG = "GM/SapReceiver";

    public static final String ATTACHED = "android.accessory.device.action.ATTACHED";
    public static final String DETACHED = "android.accessory.device.action.DETACHED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "onReceive() : " + action);

        if (!TextUtils.isEmpty(action)) {
            if (action.equals(ATTACHED)) {
                // The intent names the service class explicitly and carries the broadcast action,
                // so the service can tell an attach from a detach.
                Intent impl_intent = new Intent(context, SAMessageProviderImpl.class);
                impl_intent.setAction(ATTACHED);
                ServiceHelper.startService(context, impl_intent);
            }else if (action.equals(DETACHED)) {
                Intent impl_intent = new Intent(context, SAMessageProviderImpl.class);
                impl_intent.setAction(DETACHED);
                ServiceHelper.startService(context, impl_intent);
            }
        }
    }
}

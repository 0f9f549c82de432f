/*
 * Registers a broadcast receiver for a given user through a method looked up by name on the
 * Context's runtime class. It uses java.lang.reflect directly rather than ReflectUtil, and it also
 * supplies a fixed service name string.
 */
package com.samsung.android.app.watchmanager.plugin.selibrary.context;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.UserHandle;

import com.samsung.android.app.watchmanager.plugin.libinterface.context.ContextInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ContextManager implements ContextInterface {

    private static final String TAG = "ContextManager";

    @Override
    public String MOTION_RECOGNITION_SERVICE() {
        return "motion_recognition";
    }

    @Override
    public void registerReceiverAsUser(Context context, BroadcastReceiver receiver, UserHandle user, IntentFilter filter, String broadcastPermission, Handler scheduler)
            throws NullPointerException, NoSuchMethodException {


        Method method ;
        try {
            Class clasz = context.getClass();
            // getMethod matches only public methods with exactly these five parameter types. If
            // none exists, NoSuchMethodException reaches the caller, as does NullPointerException
            // from a null context on the line above.
            method = clasz.getMethod("semRegisterReceiverAsUser", android.content.BroadcastReceiver.class, android.os.UserHandle.class, android.content.IntentFilter.class, String.class, android.os.Handler.class);
            method.invoke(context, receiver, user, filter, broadcastPermission, scheduler);
        } catch (IllegalAccessException e) {
            // Access and invocation failures are only printed, so the method returns normally and
            // the caller cannot tell that registration failed.
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return;
    }
}

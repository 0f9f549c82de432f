/*
 * Tracks whether an update is available for this app's own package or for the package returned by
 * HostManagerApplication.getTuhmPackageName(), and passes each change on to subscribed listeners.
 * One lazily created instance holds both the flag and the listener list. init registers a
 * broadcast receiver, but only when the CommonUtils device check passes, and seeds the flag from
 * the given intent; destroy unregisters that receiver. Each broadcast recomputes the flag through
 * setGMUpdateExist and then calls onChanged, which hands the value to every subscriber.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ApplicationUpdateSubscriber implements IApplicationUpdateListener {

    private static final String TAG = ApplicationUpdateSubscriber.class.getSimpleName();

    /**
     * Created on the first subscribe call, so it stays null until then. unsubscribe and onChanged
     * treat null as having no listeners. Listeners are notified in the order they subscribed.
     */
    private List<IApplicationUpdateListener> mListeners;

    /**
     * Result of the last setGMUpdateExist call that found the update extra. It stays false until
     * such an intent arrives, and intents without the extra leave it unchanged.
     */
    private boolean existGMUpdate = false;

    /**
     * Recomputes the flag and then notifies. getInstance() returns this same object, because the
     * constructor is private and only Holder creates an instance.
     */
    private final BroadcastReceiver mApplicationUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mApplicationUpdateReceiver :: onReceive");
            setGMUpdateExist(intent);
            ApplicationUpdateSubscriber.getInstance().onChanged(existGMUpdate);
        }
    };

    /**
     * Holder idiom: the instance is built on the first getInstance() call, and the JVM's class
     * initialisation makes that creation thread-safe.
     */
    private static class Holder {
        private static ApplicationUpdateSubscriber instance = new ApplicationUpdateSubscriber();
    }

    private ApplicationUpdateSubscriber() {
    }

    public static ApplicationUpdateSubscriber getInstance() {
        return Holder.instance;
    }

    public void subscribe(IApplicationUpdateListener listener) {
        Log.d(TAG, "subscribe [" + listener + "]");
        if (mListeners == null) {
            mListeners = new LinkedList<>();
        }
        // Null and duplicate listeners are ignored (contains uses equals), so a listener
        // subscribed twice is still notified only once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
            Log.d(TAG, "subscribed !");
        }
    }

    public void unsubscribe(IApplicationUpdateListener listener) {
        Log.d(TAG, "unsubscribe [" + listener + "]");
        if (mListeners != null && listener != null) {
            // Removing a listener that was never subscribed does nothing.
            mListeners.remove(listener);
            Log.d(TAG, "unsubscribed !");
        }
    }

    @Override
    public void onChanged(boolean value) {
        Log.d(TAG, "onChanged [" + value + "]");
        if (mListeners != null) {
            // Listeners run synchronously on the caller's thread; for the receiver this is the
            // main thread, because no handler is passed at registration.
            for (IApplicationUpdateListener listener : mListeners) {
                listener.onChanged(value);
            }
        }
    }

    /**
     * Method to register application update broadcast receiver
     *
     * @param context application context
     * @param intent  intent carrying the update extras, may be null
     * @see #destroy
     */
    public void init(Context context, Intent intent) {
        Log.d(TAG, "init");
        // On devices that fail the check no receiver is registered, so the flag comes only from
        // the intent given here.
        if (CommonUtils.isSamsungDevice()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.samsung.uhm.action.UPDATE_AVAILABLE");
            // Only broadcasters holding the given permission can reach this receiver.
            context.registerReceiver(mApplicationUpdateReceiver, intentFilter,
                    "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);
        } else {
            Log.d(TAG, "init, not neary");
        }
        // Runs whether or not the receiver was registered; a null intent leaves the flag as it
        // was.
        setGMUpdateExist(intent);
    }

    // Destroy for mApplicationUpdateReceiver
    public void destroy(Context context) {
        Log.d(TAG, "destroy");
        // Uses the same check as init, so unregistering is only attempted where registration
        // happened. Any exception is ignored, for example the IllegalArgumentException thrown when
        // destroy runs twice.
        if (CommonUtils.isSamsungDevice()) {
            try {
                context.unregisterReceiver(mApplicationUpdateReceiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * check GM and TUHM's update
     *
     * @return boolean
     */
    public boolean isExistGMUpdate() {
        Log.d(TAG, "isExistGMUpdate [" + existGMUpdate + "]");
        return existGMUpdate;
    }

    // get update existence from Intent extra data
    public void setGMUpdateExist(Intent intent) {
        Log.e(TAG, "setGMUpdateExist, intent [" + intent + "]");
        if (intent != null) {
            // The flag is reset only when the extra is present. It then becomes true on the first
            // match: ["a.b", own package] gives true, and an empty or null array gives false.
            if (intent.hasExtra("updateAvailableForApps")) {
                existGMUpdate = false;
                String[] updateApps = intent.getStringArrayExtra("updateAvailableForApps");
                if (updateApps != null) {
                    for (String pck : updateApps) {
                        // Package names are compared case-insensitively.
                        if (pck.equalsIgnoreCase(HostManagerApplication.getAppContext().getPackageName()) ||
                                pck.equalsIgnoreCase(HostManagerApplication.getTuhmPackageName())) {
                            existGMUpdate = true;
                            break;
                        }
                    }
                }
                Log.d(TAG, "setGMUpdateExist, existGMUpdate [" + existGMUpdate + "], updateApps [" + Arrays.toString(updateApps) + "]");
            } else {
                Log.e(TAG, "setGMUpdateExist, there is no Extra related GM update");
            }
        }
    }
}

/*
 * Base activity that AutoActivity extends. On create it requests storage read permission on
 * Android M and later, builds a DeviceManagerImpl to answer device queries, listens on the local
 * broadcast bus for cool-down and UPS-mode actions, and makes sure the agent instance exists. Each
 * lifecycle callback is relayed through a private LifeCycleCallbacksManager to observers added
 * through addActivityLifeCycleCallbacks, so helpers can tie their setup and teardown to this
 * activity. A fade transition is applied both when content is set and when the activity finishes,
 * and the activity finishes if the permission is refused.
 */
package com.samsung.accessory.goproviders.samusictransfer;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.device.DeviceManager;
import com.samsung.accessory.goproviders.samusictransfer.device.DeviceManagerImpl;
import com.samsung.accessory.goproviders.samusictransfer.dialog.AlertDialogFragment;
import com.samsung.accessory.goproviders.samusictransfer.dialog.message.GearMessageFactory;
import com.samsung.accessory.goproviders.samusictransfer.service.AgentUtils;
import com.samsung.accessory.goproviders.samusictransfer.service.ServiceSendUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.PermissionCheckUtil;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class BaseActivity extends Activity implements DeviceManager, ActivityLifeCycleObservable {
    /**
     * Request code matched in onRequestPermissionsResult; it is used for the single storage
     * permission request.
     */
    private static final int PERMISSIONS_REQUEST_ALL_PERMISSIONS = 1;
    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Set in onCreate; isSamsungDevice and hasNativeMusicPlayer delegate to it, so they need
     * onCreate to have run.
     */
    private DeviceManager mDeviceManager;

    /**
     * Built together with the instance, so observers can be added even before onCreate; they are
     * queued and get onActivityCreated when it is relayed.
     */
    private final LifeCycleCallbacksManager mLifeCycleCallbacksManager = new LifeCycleCallbacksManager();

    /**
     * True from onResume until onPause; read through isResumedState.
     */
    private boolean mResumed;

    @Override
    protected void onCreate(Bundle onSavedInstance) {
        super.onCreate(onSavedInstance);
        iLog.d(TAG, "onCreate");
        Context context = getApplicationContext();
        // Runtime permissions apply only from Android M. The request is asynchronous, so setup
        // continues while the prompt is showing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /* Callback is called in onRequestPermissionsResult */
            if(!PermissionCheckUtil.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_ALL_PERMISSIONS);
            }
        }
        mDeviceManager = new DeviceManagerImpl(context);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samsung.accessory.goproviders.samusictransfer.action_cool_down_dialog");
        intentFilter.addAction("com.samsung.android.gearpplugin.wearable.upsmode");
        // Registered on the application context's local bus and unregistered in onDestroy; the two
        // calls must stay paired.
        LocalBroadcastManager.getInstance(context).registerReceiver(mGearManagerReceiver, intentFilter);

        // Relayed after this activity's own setup. Observers queued before now get
        // onActivityCreated here, and ones added later, until onStart, get it at once when they
        // are added.
        mLifeCycleCallbacksManager.onActivityCreated(this, onSavedInstance);

        // Make sure the agent instance exists
        AgentUtils.getInstance(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLifeCycleCallbacksManager.onActivityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set after the framework's onResume, so the flag is already true when observers are told.
        mResumed = true;
        iLog.d(TAG, "onResume");
        mLifeCycleCallbacksManager.onActivityResumed(this);
    }

    public final boolean isResumedState() {
        return mResumed;
    }

    @Override
    protected void onPause() {
        iLog.d(TAG, "onPause");
        // Cleared before observers run, so any observer that calls isResumedState already reads
        // false.
        mResumed = false;
        mLifeCycleCallbacksManager.onActivityPaused(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        iLog.d(TAG, "onStop");
        mLifeCycleCallbacksManager.onActivityStopped(this);
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mLifeCycleCallbacksManager.onActivitySaveInstanceState(this, outState);
    }

    @Override
    protected void onDestroy() {
        iLog.d(TAG, "onDestroy");
        // Observers are told before the receiver is unregistered; the manager then empties its
        // set, so no observer carries over.
        mLifeCycleCallbacksManager.onActivityDestroyed(this);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mGearManagerReceiver);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // overridePendingTransition must follow finish() to change the exit animation.
        super.finish();
        setExitActivityAnimation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        iLog.d(TAG, "onRequestPermissionsResult");
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ALL_PERMISSIONS:
                // An empty result array comes from a cancelled request and is treated like a
                // denial; only the first result is checked, matching the single permission
                // requested.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    iLog.d(TAG, "Storage permission is not granted - finish activity");
                    finish();
                }
                break;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every layout set through this override also sets the fade transition.
        super.setContentView(layoutResID);
        setEnterActivityAnimation();
    }

    private void setEnterActivityAnimation() {
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }
    private void setExitActivityAnimation() {
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    @Override
    public boolean isSamsungDevice() {
        return mDeviceManager.isSamsungDevice();
    }

    @Override
    public boolean hasNativeMusicPlayer() {
        return mDeviceManager.hasNativeMusicPlayer();
    }

    @Override
    public void addActivityLifeCycleCallbacks(ActivityLifeCycleCallbacks callbacks) {
        mLifeCycleCallbacksManager.addCallbacks(this, callbacks);
    }

    @Override
    public void removeActivityLifeCycleCallbacks(ActivityLifeCycleCallbacks callbacks) {
        mLifeCycleCallbacksManager.removeCallbacks(callbacks);
    }

    /**
     * A cool-down broadcast shows a dialog only if none is already showing under COOL_DOWN_TAG and
     * passes the intent extras as its arguments. A UPS-mode broadcast, matched ignoring case,
     * cancels any transfer and closes the screen.
     */
    private final BroadcastReceiver mGearManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            iLog.d(TAG, "mDialogReceiver - action : " + action);
            FragmentManager fragmentManager = getFragmentManager();
            if ("com.samsung.accessory.goproviders.samusictransfer.action_cool_down_dialog".equals(action)) {
                if (fragmentManager.findFragmentByTag(GearMessageFactory.COOL_DOWN_TAG) == null) {
                    AlertDialogFragment.newInstance(intent.getExtras()).show(fragmentManager, GearMessageFactory.COOL_DOWN_TAG);
                }
            } else if ("com.samsung.android.gearpplugin.wearable.upsmode".equalsIgnoreCase(action)) {
                /* Cancel any ongoing transfer and close the screen */
                ServiceSendUtils.cancel(context);
                finish();
            }
        }
    };

    /**
     * Sends lifecycle events to registered observers and replays onActivityCreated to observers
     * that are added late. The copy-on-write sets let an observer add or remove observers during
     * dispatch without a ConcurrentModificationException, and they ignore duplicate registrations.
     */
    private static class LifeCycleCallbacksManager implements ActivityLifeCycleCallbacks {
        private final Set<ActivityLifeCycleCallbacks> mActivityLifeCycleCallbacks = new CopyOnWriteArraySet<>();

        /**
         * Becomes true at onStart; after that, newly added observers get no onActivityCreated
         * replay.
         */
        private boolean mOnCreatedFinished;
        /**
         * Becomes true once onActivityCreated has been relayed; from then on, observers added
         * before onStart get the call at once instead of being queued.
         */
        private boolean mOnCreatedCalled;
        /**
         * Kept so that a late observer receives the same Bundle passed to onCreate.
         */
        private Bundle mSavedInstanceState;
        private final Set<ActivityLifeCycleCallbacks> mPendingOnCreateCallbacks = new CopyOnWriteArraySet<>();

        /**
         * Every observer joins the main set. If it is added before onCreate it is queued, if added
         * between onCreate and onStart it is called at once, and if added after onStart it only
         * gets later events.
         */
        public void addCallbacks(Activity activity, ActivityLifeCycleCallbacks callbacks) {
            mActivityLifeCycleCallbacks.add(callbacks);
            if (!mOnCreatedFinished) {
                if (!mOnCreatedCalled) {
                    mPendingOnCreateCallbacks.add(callbacks);
                } else {
                    callbacks.onActivityCreated(activity, mSavedInstanceState);
                }
            }
        }

        /**
         * Removes the observer from the main set only, so an observer removed before onCreate
         * still receives the queued onActivityCreated.
         */
        public void removeCallbacks(ActivityLifeCycleCallbacks callbacks) {
            mActivityLifeCycleCallbacks.remove(callbacks);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            mOnCreatedCalled = true;
            mSavedInstanceState = savedInstanceState;
            for (ActivityLifeCycleCallbacks callbacks : mPendingOnCreateCallbacks) {
                callbacks.onActivityCreated(activity, savedInstanceState);
            }
            // Emptied so that queued observers are not replayed a second time.
            mPendingOnCreateCallbacks.clear();
        }

        @Override
        public void onActivityStarted(Activity activity) {
            mOnCreatedFinished = true;
            for (ActivityLifeCycleCallbacks callbacks : mActivityLifeCycleCallbacks) {
                callbacks.onActivityStarted(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            for (ActivityLifeCycleCallbacks callbacks : mActivityLifeCycleCallbacks) {
                callbacks.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            for (ActivityLifeCycleCallbacks callbacks : mActivityLifeCycleCallbacks) {
                callbacks.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            for (ActivityLifeCycleCallbacks callbacks : mActivityLifeCycleCallbacks) {
                callbacks.onActivityStopped(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            for (ActivityLifeCycleCallbacks callbacks : mActivityLifeCycleCallbacks) {
                callbacks.onActivitySaveInstanceState(activity, outState);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            for (ActivityLifeCycleCallbacks callbacks : mActivityLifeCycleCallbacks) {
                callbacks.onActivityDestroyed(activity);
            }
            // Cleared after dispatch, so observers added to this activity do not outlive it.
            mActivityLifeCycleCallbacks.clear();
        }
    }
}

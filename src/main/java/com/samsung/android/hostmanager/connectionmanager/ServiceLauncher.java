/*
 * Starts the ConnectionManager service from broadcasts, and stops reacting for the rest of the
 * process once a start has succeeded. onReceive ignores Bluetooth state changes other than turning
 * on, keeps the context and hands the intent to an AsyncTask. That task calls
 * StartConnectionManagerService with retries enabled only for the boot-completed actions. While no
 * ContentResolver is available, a retry is posted to selfHandler every second, up to 30 times, and
 * once one is available the service is started by component name.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.hostmanager.service.ServiceHelper;
import com.samsung.android.hostmanager.utils.Log;

public class ServiceLauncher extends BroadcastReceiver {

    private static String TAG = "ServiceLauncher";
    /**
     * Static so it holds across receiver instances; it is set only after startService returns
     * non-null, and from then on every broadcast returns early.
     */
    private static boolean isRunningthread = false;
    /**
     * Number of retries already run through selfHandler; they stop at 30.
     */
    int mContentResolverRetryCount = 0;
    private static final int MSG_CONTENT_RESOLVER_RETRY = 1;
    private ContentResolver mContentResolver = null;
    /**
     * Context of the broadcast that triggered the start; it is cleared once a start has been
     * attempted, after which StartConnectionManagerService returns at once on this instance.
     */
    private Context mBootCompContext = null;


    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the receiver, and retries run there rather than on the AsyncTask thread.
     */
    private Handler selfHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_CONTENT_RESOLVER_RETRY:
                    // The count is checked before it is raised, so retries run with counts 1
                    // through 30 and the next message only logs.
                    if (mContentResolverRetryCount < 30) {
                        mContentResolverRetryCount++;
                        StartConnectionManagerService(true);
                    } else {
                        DLog.w_service(TAG, " failed to initialize CM as Content Resolver is not available");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Carries the intent into the AsyncTask; clearVar drops the reference after use.
     */
    private static class ServiceLauncherObj {
        Intent intent;

        ServiceLauncherObj(Intent intent) {
            this.intent = intent;
        }

        public void clearVar() {
            intent = null;
        }

        Intent getIntent() {
            return intent;
        }
    }

    private class ServiceLauncherTask extends AsyncTask<ServiceLauncherObj, Void, Void> {

        @Override
        protected Void doInBackground(ServiceLauncherObj... arg) {

            Thread.currentThread().setName("AST:CM:ServiceLauncherTask");
            if (arg[0] == null) {
                return null;
            }

            Intent intent = arg[0].getIntent();
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    // Only the boot actions pass true, so only they retry when the ContentResolver
                    // is missing; other actions, such as Bluetooth turning on, try once.
                    case Intent.ACTION_BOOT_COMPLETED:
                    case Intent.ACTION_LOCKED_BOOT_COMPLETED:
                        StartConnectionManagerService(true);
                        break;
                    default:
                        StartConnectionManagerService(false);
                        break;
                }

                arg[0].clearVar();
                Thread.currentThread().setName("AST:CM");
            }
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void StartConnectionManagerService(boolean is_retry) {

        DLog.v_service(TAG, "StartConnectionManagerService was called!!");

        if (mBootCompContext == null) {
            DLog.d_service(TAG, "mBootCompContext == null. so return");
            return;
        }

        if (mContentResolver == null) {
            mContentResolver = mBootCompContext.getContentResolver();
        }

        // Without retry, a missing ContentResolver leaves mBootCompContext set, so a later call on
        // this instance can still try.
        if (mContentResolver == null) {
            if (is_retry) {
                DLog.d_service(TAG," Unable to retrieve ContentResolver, Trying after 1 sec delay, trial count = " + mContentResolverRetryCount);
                Message msg = selfHandler.obtainMessage(MSG_CONTENT_RESOLVER_RETRY);
                selfHandler.sendMessageDelayed(msg, 1 * 1000);
            }
        } else {
            ComponentName cName = new ComponentName(mBootCompContext.getPackageName(), ConnectionManager.class.getName());
            // The component names the ConnectionManager class in this app's own package; a null
            // result means the service did not start, and isRunningthread stays false.
            if (ServiceHelper.startService(mBootCompContext, new Intent().setComponent(cName)) == null) {
                DLog.w_service(TAG, "Could not start service " + cName.toString());
            } else {
                DLog.d_service(TAG, "Connection Manager Started");
                isRunningthread = true;
            }

            mBootCompContext = null;
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            DLog.d_service(TAG, "onReceive, intent msg : " + action);

            // Checked first, so once the service has started, no broadcast queues further work.
            if (isRunningthread) {
                Log.d(TAG, "CM service was already started, so return.");
                return;
            }

            String intentAction = intent.getAction();
            if ( intentAction == null) {
                DLog.w_service(TAG, "Intent action is null");
                return;
            }
            if ( intentAction.equals(BluetoothAdapter.ACTION_STATE_CHANGED) )
            {
                // A missing state extra defaults to ERROR, which is not STATE_ON, so that
                // broadcast is ignored.
                int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                if ( bluetoothState != BluetoothAdapter.STATE_ON )
                {
                    return;
                }
            }

            // Stored before the task is queued, because StartConnectionManagerService reads it on
            // the worker thread.
            mBootCompContext = context;

            ServiceLauncherObj obj = new ServiceLauncherObj(intent);
            ServiceLauncherTask task = new ServiceLauncherTask();
            task.execute(obj);

        } else {
            DLog.w_service(TAG, "onReceive, intent is null");
        }
    }


}

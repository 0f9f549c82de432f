/*
 * Obtains the host manager's binder interface for callers asynchronously and reports how the watch
 * is connected. getHostManagerAsync queues a listener and posts MSG_FIND_HOST_MANAGER to a private
 * worker thread. If the interface is already known, waiting listeners are notified there;
 * otherwise the helper binds to the host manager service, and onServiceConnected posts the same
 * message so the listeners get the interface. release clears the listeners, stops the thread and
 * unbinds.
 */
package com.samsung.accessory.goproviders.samusictransfer.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.IntDef;
import android.support.annotation.WorkerThread;

import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;
import com.samsung.android.hostmanager.aidl.ICHostManagerInterface;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CHostManagerHelper implements TransferService.Releasable {
    private final static String TAG = CHostManagerHelper.class.getSimpleName();

    private static final int MSG_FIND_HOST_MANAGER = 0;
    private static final int MSG_ON_GET_HOST_MANAGER = 1;
    private static final String THREAD_NAME = "CHostManager_thread";

    /**
     * CopyOnWriteArrayList lets notifyGetHostManager remove listeners while iterating, and lets
     * other threads add listeners during notification.
     */
    private final List<OnGetCHostManagerListener> mOnGetCHostManagerListeners = new CopyOnWriteArrayList<>();

    private final Context mContext;
    private final HandlerThread mWorkerThread;
    private final WorkerHandler mWorkerHandler;

    /**
     * Written by the ServiceConnection callbacks on the main thread and read on the worker thread.
     */
    private ICHostManagerInterface mICHostManager;

    /**
     * Set on the worker thread when bindService succeeds; volatile makes that write visible to
     * release on whichever thread calls it.
     */
    private volatile boolean mIsBound;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            iLog.d(TAG, "mServiceConnection connected - name:" + name + ", service:" + service);
            mICHostManager = ICHostManagerInterface.Stub.asInterface(service);
            // Posting instead of notifying directly keeps listener callbacks on the worker thread,
            // as OnGetCHostManagerListener's annotation expects.
            mWorkerHandler.sendEmptyMessage(MSG_FIND_HOST_MANAGER);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            iLog.d(TAG, "mServiceConnection disconnected");
            // With the interface null again, the next find message binds anew.
            mICHostManager = null;
        }
    };

    public CHostManagerHelper(Context context) {
        mContext = context;
        mWorkerThread = new HandlerThread(THREAD_NAME);
        mWorkerThread.start();
        mWorkerHandler = new WorkerHandler(mWorkerThread.getLooper());
    }

    @Override
    public void release() {
        mOnGetCHostManagerListeners.clear();
        // Queued messages are dropped before the thread quits, so no pending find runs after
        // release.
        mWorkerHandler.removeCallbacksAndMessages(null);
        mWorkerThread.quitSafely();
        if (mIsBound) {
            mContext.unbindService(mServiceConnection);
            mIsBound = false;
        }
        mICHostManager = null;
    }

    public void getHostManagerAsync(OnGetCHostManagerListener listener) {
        mOnGetCHostManagerListeners.add(listener);
        // Only one find message stays queued, however many listeners are added before it runs.
        mWorkerHandler.removeMessages(MSG_FIND_HOST_MANAGER);
        mWorkerHandler.sendEmptyMessage(MSG_FIND_HOST_MANAGER);
    }

    /**
     * Maps the first connected wearable's type to GearConnectType. Type 1 becomes BLUETOOTH, or
     * UPS when ultra power saving is on. Type 2 becomes SCS, and anything else becomes NONE. A
     * null interface or a failure to read device ids also returns NONE.
     */
    public int getConnectedType(ICHostManagerInterface ICHostManager) {
        int retValue = GearConnectType.NONE;
        if (ICHostManager == null) {
            iLog.d(TAG, "isBTConnected - mICHostManager is null");
        } else {
            iLog.d(TAG, "getDeviceId");
            List<String> deviceIds = null;
            try {
                deviceIds = ICHostManager.getConnectedWearableDeviceID();
            } catch (RemoteException e) {
                e.printStackTrace();
                return retValue;
            }

            iLog.d(TAG, "this is the getDeviceId->" + deviceIds);
            String strGetDeviceID = null;

            if (deviceIds != null && !deviceIds.isEmpty()) {
                iLog.d(TAG, "this is the getDeviceId 2->" + deviceIds.size());
                strGetDeviceID = deviceIds.get(0);
            }

            // With no connected device, the empty string is passed as the device id to both
            // queries below.
            if (strGetDeviceID == null) {
                strGetDeviceID = "";
            }

            iLog.d(TAG, "this is the getDregisterSendFilesCallbackeviceId->" + strGetDeviceID);

            try {
                boolean isUltraPowerSavingOn = ICHostManager.isUltraPowerSavingMode(strGetDeviceID);
                int connectType = ICHostManager.getConnectedType(strGetDeviceID);
                iLog.d(TAG, "isBTConnected - type : " + connectType);
                switch (connectType) {
                    case 1:
                        if (!isUltraPowerSavingOn) {
                            retValue = GearConnectType.BLUETOOTH;
                        } else {
                            retValue = GearConnectType.UPS;
                        }
                        break;
                    case 2:
                        retValue = GearConnectType.SCS;
                        break;
                    default:
                        break;
                }
                iLog.d(TAG, "Connection status : " + retValue);
            } catch (RemoteException e) {
                iLog.d(TAG, "getConnectedType - RemoteException exception");
            }
        }
        return retValue;
    }

    private final class WorkerHandler extends Handler {

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FIND_HOST_MANAGER:
                    iLog.d(TAG, "MSG_FIND_HOST_MANAGER - mICHostManager:" + mICHostManager);
                    if (mICHostManager != null) {
                        notifyGetHostManager();
                    } else {
                        Intent intent = new Intent("com.samsung.android.hostmanager.service.ICHostManager");
                        intent.putExtra("binderName", "com.samsung.android.hostmanager.service.ICHostManager");
                        intent.setPackage(mContext.getPackageName());
                        // Only the bind result is recorded here; listeners keep waiting until
                        // onServiceConnected posts another find message.
                        if (mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY)) {
                            mIsBound = true;
                        }
                    }
                    break;
                case MSG_ON_GET_HOST_MANAGER:
                    iLog.d(TAG, "MSG_ON_GET_HOST_MANAGER - mICHostManager:" + mICHostManager);
                    notifyGetHostManager();
                    break;
                default:
                    iLog.w(TAG, "invalid what : " + msg.what);
                    break;
            }
        }

        /**
         * Each waiting listener receives the current interface once and is then removed, so a
         * second find does not call it again.
         */
        private void notifyGetHostManager() {
            for (OnGetCHostManagerListener listener : mOnGetCHostManagerListeners) {
                listener.onResult(mICHostManager);
                mOnGetCHostManagerListeners.remove(listener);
            }
        }
    }

    /**
     * Called once per registration, on the helper's worker thread.
     */
    public interface OnGetCHostManagerListener {
        @WorkerThread
        void onResult(ICHostManagerInterface ICHostManager);
    }

    /**
     * Values returned by getConnectedType. BLUETOOTH and SCS reuse the host manager's raw types 1
     * and 2, while UPS (3) is derived here from the power-saving flag.
     */
    @IntDef({
            GearConnectType.NONE,
            GearConnectType.BLUETOOTH,
            GearConnectType.SCS,
            GearConnectType.UPS,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface GearConnectType {
        int NONE = -1;
        int BLUETOOTH = 1;
        int SCS = 2;
        int UPS = 3;
    }
}

/*
 * Queues named requests from a local client, binds to a mobile-side service found by
 * ACTION_RECEIVE_FROM_GEAR, and relays that peer's replies to the client's ICommonCallback.
 * registerCommonCallback stores the client callback and starts the binding; onServiceConnected
 * registers mServiceResponseListener with the peer and then starts draining the queue. addTask
 * puts requests into mTaskQueues, and handleMessage sends them one at a time on the main looper.
 * Each sent task is copied into sentMsgList, where onResponse matches replies by id and drops
 * those past the task's deadline. Both lists and the lock objects are static, so every instance
 * shares one queue and one set of awaited replies.
 */
package com.samsung.android.gearoplugin.service.mobilepay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.samsung.android.gearoplugin.service.Log;
import com.samsung.android.samsungpaygearsdk.ICommonCallback;
import com.samsung.android.samsungpaygearsdk.IRequestToMobileInterface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

public class RequestToMobile {
    /**
     * Message codes for TaskHandler: 0 sends the head of the task queue, 1 checks the connection
     * and rebinds if needed. RECONNECT_SERVICE_INTERVAL_CHECK is that check's delay in
     * milliseconds.
     */
    static final int MSG_PROCESS_TASK = 0;
    static final int MSG_RECONNECT_SERVICE = 1;
    static final int RECONNECT_SERVICE_INTERVAL_CHECK = 4000;
    private static String PACKAGE_SAMSUNPAYMOBILE_APP;
    /**
     * Static, so shared by all instances; holds tasks not yet sent, in send order.
     */
    protected static Deque<Task> mTaskQueues = new LinkedList();
    /**
     * Sent tasks awaiting a reply; a task expecting n responses appears here n times.
     */
    protected static ArrayList<Task> sentMsgList = new ArrayList();
    protected static String TAG = "RequestToMobile";
    /**
     * mBindSyncObj is held for binding and status changes, mCallbackSyncObj for error delivery,
     * and mTaskSyncObj around the task-list work in addTask, handleMessage and onResponse.
     */
    private static Object mBindSyncObj = new Object();
    private static Object mCallbackSyncObj = new Object();
    private static Object mTaskSyncObj = new Object();
    /**
     * The client's callback, set by registerCommonCallback; replies, timeouts and errors go to it.
     */
    protected ICommonCallback mCommonCallback;
    protected Context mContext;
    /**
     * Written only under mBindSyncObj, but read without a lock in isServiceConnected.
     */
    protected ConnectStatus mMobileConnectStatus = ConnectStatus.NOT_CONNECTED;
    /**
     * Registered with the peer as this side's reply channel; the same object is reused for every
     * registration and unregistration.
     */
    public ICommonCallback mServiceResponseListener = new ICommonCallback.Stub() {
        public void onResponse(String id, boolean success, Bundle bundle) throws RemoteException {
            Log.i(RequestToMobile.TAG, "onResponse - forward event to client - type: " + id + " value: " + bundle);
            if (RequestToMobile.this.mCommonCallback == null) {
                Log.e(RequestToMobile.TAG, "mCommonCallback != null");
                return;
            }
            synchronized (RequestToMobile.mTaskSyncObj) {
                Task task;
                int i = 0;
                boolean isContain = false;
                // Replies with no matching sent entry are dropped, as are all replies while no
                // client callback is set.
                while (i < RequestToMobile.sentMsgList.size()) {
                    task = RequestToMobile.sentMsgList.get(i);
                    if (task.id.equals(id)) {
                        isContain = true;
                        // Example: a task added at T with a 5000 ms limit whose reply comes at
                        // T+6000 is removed but not forwarded.
                        if (System.currentTimeMillis() <= task.timeout.longValue()) {
                            // Called for the first entry with this id only. That entry alone is
                            // removed on this reply.
                            RequestToMobile.this.mCommonCallback.onResponse(id, success, bundle);
                        }
                        RequestToMobile.sentMsgList.remove(task);
                        i--;
                        break;
                    }
                    i++;
                }
            }
        }
    };
    protected IRequestToMobileInterface mMobileService = null;
    private ServiceConnection mMobileServiceConnection;
    private TaskHandler mTaskHandler;
    /**
     * Toggled by registerCommonCallback on failed binds, so one failure schedules a retry and the
     * next ends the chain; cleared by doUnregisterCommonCallback(true).
     */
    protected boolean isServiceAutoReconnect = false;
    final String sdkVersion;

    /**
     * A queued request: id is both the request type passed to requestMessage and the reply key;
     * timeout is an absolute wall-clock deadline in milliseconds, not a duration.
     */
    protected static class Task implements Cloneable {
        int responseCount = 1;
        String id;
        Bundle params;
        Long timeout;

        public Task(String id, Long timeout, Bundle params) {
            this.id = id;
            this.timeout = timeout;
            this.params = params;
        }

        public Task(String id, Long timeout, Bundle params, int responseCount) {
            this(id, timeout, params);
            this.responseCount = responseCount;
        }

        /**
         * Shallow copy via Object.clone, so every copy shares the same params Bundle.
         */
        protected Task clone() {
            Task task = null;
            try {
                return (Task) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return task;
            }
        }
    }

    /**
     * Runs on the main looper, so task sending and reconnect checks happen on the main thread. The
     * weak reference lets the owner be collected, after which messages are ignored.
     */
    private static class TaskHandler extends Handler {
        private final WeakReference<RequestToMobile> wRef;

        public TaskHandler(RequestToMobile requestToMobile) {
            super(Looper.getMainLooper());
            this.wRef = new WeakReference(requestToMobile);
        }

        public void handleMessage(Message msg) {
            RequestToMobile mRequestToMobile = this.wRef.get();
            if (mRequestToMobile != null) {
                mRequestToMobile.handleMessage(msg);
            }
        }
    }

    protected enum ConnectStatus {
        NOT_CONNECTED,
        CONNECTING,
        CONNECTED;
    }

    interface Params {
        String ERROR_CODE = "errorCode";
        String ERROR_MSG = "errorMessage";
    }

    /**
     * Only 1000 (deadline passed before sending) and 6600 (unknown request type) are produced by
     * this code, as literals.
     */
    public interface ErrorCodes {
        int ERR_CA_COULD_NOT_REACH_MOBILE = 1003;
        int ERR_CA_NO_LISTENER = 1004;
        int ERR_DISCONNECTED = 1001;
        int ERR_GEAR_PAY_NOT_FOUND = 1002;
        int ERR_NO_API = 6600;
        int ERR_PROCESSING = 6601;
        int ERR_TIME_OUT = 1000;
    }

    /**
     * Mirrors the values of the peer's hasCallback, which requestMessage compares as the literals
     * 0 and 2.
     */
    interface RESULT_HAS_CALLBACK {
        int HAS_CALLBACK = 1;
        int HAS_NOT_API = 0;
        int HAS_NOT_CALLBACK = 2;
    }

    /**
     * addTask and requestMessage return these as literals: 2 when sent or posted, 4 when the
     * service is not connected. requestMessage also passes on the peer's own result for
     * getLatestTransaction.
     */
    interface RESULT_REQUEST {
        int FAIL = 0;
        int GEARMANAGER_NOT_INSTALLED_OR_HAS_NOT_FUNCTION = 3;
        int IN_PROGRESS_SAME_REQUEST = 1;
        int SERVICE_NOT_CONNECTED = 4;
        int SUCCESS = 2;
        int WAIT_FOR_CA_SERVICE_BINDING = 5;
    }

    interface UPDATE_STATUS {
        int DOWNLOADING = 1;
        int FAIL = 3;
        int SUCCESS = 2;
    }

    public RequestToMobile(Context context) {
        // Same version string that onServiceConnected and requestMessage send to the peer when
        // registering.
        this.sdkVersion = "1.0.3.0";
        this.mTaskHandler = new TaskHandler(this);
        // Android calls these on the main thread; this one connection object is used for every
        // bind and unbind.
        this.mMobileServiceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(RequestToMobile.TAG, "onServiceConnected - Mobile service is connected");
                synchronized (RequestToMobile.mBindSyncObj) {
                    // Marked CONNECTED before the callback is registered, so a failed registration
                    // below has to reset the status, which doUnregisterCommonCallback(true) does.
                    RequestToMobile.this.mMobileConnectStatus = ConnectStatus.CONNECTED;
                }
                RequestToMobile.this.mMobileService = IRequestToMobileInterface.Stub.asInterface(service);
                boolean isRegistered = false;
                try {
                    Log.d(RequestToMobile.TAG, "onServiceConnected callback ? " + RequestToMobile.this.mServiceResponseListener);
                    Bundle bundle = new Bundle();
                    bundle.putString("version", "1.0.3.0");
                    if (RequestToMobile.this.mMobileService != null) {
                        try {
                            isRegistered = RequestToMobile.this.mMobileService.registerCommonCallback(RequestToMobile.this.mContext.getPackageName(), RequestToMobile.this.mServiceResponseListener, bundle);
                        } catch (SecurityException ex) {
                            Log.w(RequestToMobile.TAG, ex.getMessage());
                        }
                    }
                    // False also covers a SecurityException from the peer. The full reset unbinds,
                    // empties both task lists and turns off auto-reconnect, so queued requests are
                    // dropped without an error to the client.
                    if (!isRegistered) {
                        RequestToMobile.this.doUnregisterCommonCallback(true);
                        return;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                if (RequestToMobile.this.isServiceConnected()) {
                    RequestToMobile.this.processPendingTasks();
                }
            }

            public void onServiceDisconnected(ComponentName name) {
                Log.e(RequestToMobile.TAG, "onServiceDisconnected - Mobile service is disconnected");
                // Only the proxy and status are reset and the binding is kept, so Android may call
                // onServiceConnected again when the peer restarts. Queued tasks wait until then or
                // until the next addTask schedules a check.
                RequestToMobile.this.mMobileService = null;
                synchronized (RequestToMobile.mBindSyncObj) {
                    RequestToMobile.this.mMobileConnectStatus = ConnectStatus.NOT_CONNECTED;
                }
            }
        };
        Log.d(TAG, "RequestToMobile");
        this.mContext = context;
    }

    public static final String ACTION_RECEIVE_FROM_GEAR = "com.samsung.android.samsungpaygearsdk.ACTION_RECEIVE_FROM_GEAR";
    protected static String mPackageMobile = PACKAGE_SAMSUNPAYMOBILE_APP;

    public boolean registerCommonCallback(ICommonCallback api) {
        Log.d(TAG, "registerCommonCallback : " + api);
        this.mCommonCallback = api;
        boolean isSuccess = false;
        if (isExistMobileApps()) {
            // bindMobileService also returns true when a binding is already in progress or up.
            isSuccess = bindMobileService();
        }
        // Trace with no peer installed: the first call fails, sets isServiceAutoReconnect and
        // posts a check in 4000 ms. That check reaches here through reconnectService, fails again,
        // clears the flag and posts nothing, so each chain gets one automatic retry.
        if (!isSuccess) {
            if (this.isServiceAutoReconnect) {
                this.isServiceAutoReconnect = false;
            } else {
                this.isServiceAutoReconnect = true;
                sendReconnectRequest();
            }
        }
        return isSuccess;
    }

    /**
     * First checks that the peer still holds our callback, re-registering when hasCallback returns
     * 2. With no service it starts a reconnect, and a known request type then yields 4.
     */
    protected int requestMessage(String type, Bundle params) {
        Log.d(TAG, "requestMessage type : " + type);
        printBundleOnENGBin(params);
        int nResult;
        try {
            // Called from handleMessage on the main thread, onServiceConnected cannot run before
            // the switch, so after this rebind getLatestTransaction still sees null and yields 4.
            if (this.mMobileService != null) {
                nResult = this.mMobileService.hasCallback(this.mContext.getPackageName());
                if (nResult == 0) {
                    Log.d(TAG, "MobileService hasn't hasCallback API");
                } else if (nResult == 2) {
                    Log.d(TAG, "peer hasn't my callback. re-register using saved callback");
                    Bundle bundle = new Bundle();
                    bundle.putString("version", "1.0.3.0");
                    try {
                        this.mMobileService.registerCommonCallback(this.mContext.getPackageName(), this.mServiceResponseListener, bundle);
                    } catch (SecurityException ex) {
                        Log.w(TAG, ex.getMessage());
                    }
                }
            } else {
                reconnectService();
            }
        } catch (RemoteException e) {
            Log.w(TAG, e.toString());
        }
        // The hasCallback result is used only above. An unknown type keeps the 2 after 6600 goes
        // to the client, so handleMessage moves that task into sentMsgList like a sent one.
        nResult = 2;
        try {
            switch (type) {
                case "getLatestTransaction":
                    if (this.mMobileService == null) {
                        nResult = 4;
                        break;
                    }
                    nResult = this.mMobileService.getLatestTransaction(params);
                    break;
                default:
                    // The peer does not know this request type
                    if (this.mCommonCallback != null) {
                        Bundle errorBundle = new Bundle();
                        errorBundle.putInt("errorCode", 6600);
                        errorBundle.putString("errorMessage", "PEER SDK VERSION IS LOW");
                        this.mCommonCallback.onResponse(type, false, errorBundle);
                    }
                    break;
            }
        } catch (DeadObjectException ex) {
            Log.w(TAG, ex.toString());
            reconnectService();
            nResult = 4;
        } catch (Exception e) {
            Log.w(TAG, e.toString());
            nResult = 4;
        }
        return nResult;
    }

    public int getLatestTransaction(long timeoutMills) {
        Log.d(TAG, "getLatestTransaction");
        return addTask("getLatestTransaction", timeoutMills, new Bundle());
    }

    protected boolean isServiceConnected() {
        // CONNECTING counts as not connected, so tasks added while a bind is in progress wait for
        // onServiceConnected to process them.
        boolean isConnected = this.mMobileConnectStatus == ConnectStatus.CONNECTED;
        if (!(isConnected || this.mMobileConnectStatus == ConnectStatus.CONNECTED)) {
            Log.e(TAG, "SSP Mobile service is not connected");
        }
        return isConnected;
    }

    protected void sendReconnectRequest() {
        // Removing first keeps at most one check pending; each call pushes it back to 4000 ms from
        // that call.
        this.mTaskHandler.removeMessages(MSG_RECONNECT_SERVICE);
        this.mTaskHandler.sendEmptyMessageDelayed(MSG_RECONNECT_SERVICE, RECONNECT_SERVICE_INTERVAL_CHECK);
    }

    /**
     * Any live binding is released first. Passing false keeps both task lists and only resets
     * the status. This lets registerCommonCallback bind again.
     */
    public void reconnectService() {
        // The nested calls take mBindSyncObj again, which Java monitors allow on the same thread.
        // The peer-side callback is not unregistered on this path.
        synchronized (mBindSyncObj) {
            Log.d(TAG, "reconnectService...");
            if (this.mMobileService != null) {
                this.mContext.unbindService(this.mMobileServiceConnection);
                this.mMobileService = null;
            }
            doUnregisterCommonCallback(false);
            registerCommonCallback(this.mCommonCallback);
        }
    }

    private void doUnregisterCommonCallback(boolean isClearCallback) {
        synchronized (mBindSyncObj) {
            // With true this is the full reset: auto-reconnect off, peer callback unregistered,
            // binding released and both task lists emptied, so queued and awaited requests end
            // without notice to the client.
            if (isClearCallback) {
                this.isServiceAutoReconnect = false;
            }
            Log.d(TAG, "unregisterCommonCallback : clear? " + isClearCallback);
            if (this.mMobileService != null && isClearCallback) {
                try {
                    this.mMobileService.unregisterCommonCallback(this.mServiceResponseListener, new Bundle());
                } catch (RemoteException e) {
                    Log.w(TAG, e.toString());
                } catch (SecurityException ex) {
                    Log.w(TAG, ex.getMessage());
                }
                this.mContext.unbindService(this.mMobileServiceConnection);
                this.mMobileService = null;
                Log.d(TAG, "mMobileService clear");
            }
            if (isClearCallback) {
                mTaskQueues.clear();
                sentMsgList.clear();
            }
            // Reset in every case; this is what lets bindMobileService bind again.
            this.mMobileConnectStatus = ConnectStatus.NOT_CONNECTED;
        }
    }

    protected boolean bindMobileService() {
        synchronized (mBindSyncObj) {
            boolean bound = false;
            // Returns true without binding when already CONNECTING or CONNECTED, so callers cannot
            // tell a fresh bind from an existing one.
            if (this.mMobileConnectStatus == ConnectStatus.NOT_CONNECTED) {
                Log.d(TAG, "bindMobileService mMobileConnectStatus == ConnectStatus.NOT_CONNECTED");
                ArrayList<String> list = getExistMobileApps();
                // With several matching packages, the first one the package manager returned is
                // bound; with none the result is false.
                if (list.size() > 0) {
                    try {
                        Intent bindIntent = new Intent(ACTION_RECEIVE_FROM_GEAR);
                        bindIntent.setPackage(list.get(0));
                        // Flag 1 is Context.BIND_AUTO_CREATE, which starts the peer service if it
                        // is not running.
                        bound = this.mContext.bindService(bindIntent, this.mMobileServiceConnection, 1);
                        if (bound) {
                            this.mMobileConnectStatus = ConnectStatus.CONNECTING;
                        }
                    } catch (SecurityException e) {
                        Log.w(TAG, e.toString());
                        return false;
                    } catch (RuntimeException e) {
                        Log.w(TAG, e.toString());
                        return false;
                    }
                }
                return bound;
            }
            Log.e(TAG, "No need to reconnect. MobileService is " + this.mMobileConnectStatus);
            return true;
        }
    }

    /**
     * Uses the errorCode and errorMessage keys listed in Params; nothing is sent while no client
     * callback is set.
     */
    private void notifyError(String id, int errorCode, String errorMsg) {
        synchronized (mCallbackSyncObj) {
            if (this.mCommonCallback != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("errorCode", errorCode);
                bundle.putString("errorMessage", errorMsg);
                try {
                    this.mCommonCallback.onResponse(id, false, bundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected int addTask(String id, long timemillsLimit, Bundle params) {
        return addTask(id, timemillsLimit, params, 1, false);
    }

    protected int addTask(String id, long timemillsLimit, Bundle params, boolean needAddToFront) {
        return addTask(id, timemillsLimit, params, 1, needAddToFront);
    }

    /**
     * The deadline is absolute: a task added at time T with a 5000 ms limit expires at T+5000,
     * even while it waits for a connection. A limit near Long.MAX_VALUE overflows the sum to a
     * negative deadline, so the task counts as expired at once.
     */
    protected int addTask(String id, long timemillsLimit, Bundle params, int responseCount, boolean needAddToFront) {
        synchronized (mTaskSyncObj) {
            Task task = new Task(id, Long.valueOf(System.currentTimeMillis() + timemillsLimit), params, responseCount);
            // Front insertion makes this task the next one sent, ahead of older queued tasks.
            if (needAddToFront) {
                mTaskQueues.addFirst(task);
                Log.i(TAG, "Task: " + id + " is added first to task queue");
            } else {
                mTaskQueues.add(task);
                Log.i(TAG, "Task: " + id + " is added last to task queue");
            }
        }
        // The task stays queued either way; 4 comes with a reconnect check scheduled in 4000 ms.
        if (isServiceConnected()) {
            processPendingTasks();
            return 2;
        }
        sendReconnectRequest();
        return 4;
    }

    protected void processPendingTasks() {
        Log.d(TAG, "processPendingTasks");
        // Each message sends at most one task; handleMessage posts the next message itself unless
        // a send returns 4 or the queue is empty.
        this.mTaskHandler.sendEmptyMessage(MSG_PROCESS_TASK);
    }

    protected boolean isExistMobileApps() {
        Log.d(TAG, "isExistMobileApps");
        return getExistMobileApps().size() > 0;
    }

    protected ArrayList<String> getExistMobileApps() {
        Log.d(TAG, "getExistMobileApps");
        ArrayList<String> packageList = new ArrayList();
        // Flag 128 is PackageManager.GET_META_DATA.
        List<ResolveInfo> listReceiverApps = this.mContext.getPackageManager().queryIntentServices(new Intent(ACTION_RECEIVE_FROM_GEAR), 128);
        if (listReceiverApps.size() > 0) {
            for (ResolveInfo info : listReceiverApps) {
                Log.d(TAG, "registered receiver : " + info.serviceInfo.packageName);
                packageList.add(info.serviceInfo.packageName);
            }
        }
        return packageList;
    }

    /**
     * Logs every key and value at verbose level; a null bundle logs nothing.
     */
    public static void printBundleOnENGBin(Bundle _b) {
        if (_b != null) {
            for (String kKey : _b.keySet()) {
                Log.v(TAG, "##### " + kKey + " : " + (_b.get(kKey) + ""));
            }
        }
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PROCESS_TASK:
                Task task;
                synchronized (mTaskSyncObj) {
                    int nSize = mTaskQueues.size();
                    Log.d(TAG, "MSG_PROCESS_TASK - Processing task queue...Task size: " + nSize);
                    if (nSize <= 0) {
                        Log.e(TAG, "MSG_PROCESS_TASK - No task");
                        return;
                    }
                    // peek, not poll: the task stays at the head until it is sent, so a send that
                    // returns 4 leaves it there for the next pass.
                    task = mTaskQueues.peek();
                }
                if (task == null) {
                    return;
                }
                int result = 0;
                String id = task.id;
                long timeout = task.timeout.longValue();
                Log.d(TAG, "timeout = " + timeout + ", remained = " + (timeout - System.currentTimeMillis()));
                Bundle param = task.params;
                // An expired task gets error 1000 and is then handled like a sent one below, so it
                // also moves into sentMsgList, where the deadline check in onResponse drops any
                // late reply.
                if (System.currentTimeMillis() > timeout) {
                    notifyError(id, 1000, "Timeout");
                } else {
                    result = requestMessage(id, param);
                }
                // On 4 the queue is not drained further; onServiceConnected posts the next pass
                // once a rebind completes.
                if (result == 4) {
                    reconnectService();
                    return;
                }
                synchronized (mTaskSyncObj) {
                    Log.i(TAG, "Task: " + id + " is removed from task queue");
                    // Removed only after the send, under the lock, then copied responseCount
                    // times. With responseCount 3 there are three entries, so three replies with
                    // that id are forwarded and later ones are dropped.
                    Task populatedTask = mTaskQueues.poll();
                    if (populatedTask != null) {
                        // One entry per expected response from the mobile side
                        int responseCount = populatedTask.responseCount;
                        for (int i = 0; i < responseCount; i++) {
                            sentMsgList.add(populatedTask.clone());
                        }
                    }
                }
                processPendingTasks();
                return;
            case MSG_RECONNECT_SERVICE:
                Log.d(TAG, "MSG_RECONNECT_SERVICE");
                // Clears duplicates first. A CONNECTING status counts as not connected and leads
                // to a full rebind; CONNECTED ends here with nothing done.
                this.mTaskHandler.removeMessages(MSG_RECONNECT_SERVICE);
                if (!isServiceConnected()) {
                    reconnectService();
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }
}

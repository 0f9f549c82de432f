/*
 * Runs as an accessory agent that moves music tracks to a connected device. The constructor calls
 * onCreate, which builds a graph of managers and registers receivers; onStartCommand then routes
 * intent actions to those managers, and the accessory SDK callbacks are forwarded to
 * ConnectionManager. ConnectionManager does peer lookup, service-socket setup and Wi-Fi Direct
 * setup one at a time on a shared background HandlerThread. It queues asynchronous callers in
 * listener lists and answers and empties each list once a result is known.
 * NotificationManagerHelper registers as a send-files callback and turns progress and completion
 * into an ongoing and then a dismissable notification on the main thread. Components holding
 * connections, callbacks or notifications are torn down together through Releasable in onDestroy.
 */
package com.samsung.accessory.goproviders.samusictransfer.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.SendActivity;
import com.samsung.accessory.goproviders.samusictransfer.device.DeviceConnectionReceiver;
import com.samsung.accessory.goproviders.samusictransfer.service.message.SettingMessage;
import com.samsung.accessory.goproviders.samusictransfer.utils.LaunchUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.MediaDbUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.TransferPreferenceUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.UiUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.aidl.ConnectListener;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Accessory agent that handles the music transfer communication with the connected device.
 */
public class TransferService extends SAAgentV2
                              implements ICoreTransferService,
                                         StopServiceHandler.OnStopServiceListener,
                                         ServiceCommandAction {

    private static final String TAG = TransferService.class.getSimpleName();

    /**
     * Contract for components that onDestroy tears down; each entry in mReleasables gets one
     * release call before the list is cleared.
     */
    interface Releasable {
        void release();
    }

    /**
     * In-process binder whose getService hands back this agent instance.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * This agent is passed as the handler's OnStopServiceListener; ConnectionManager asks it for a
     * stop when the socket connection is lost.
     */
    private final StopServiceHandler mStopServiceHandler = new StopServiceHandler(this);
    /**
     * Filled at the end of onCreate in dependency order, with ConnectionManager first; onDestroy
     * walks it in that same order.
     */
    private final List<Releasable> mReleasables = new ArrayList<>();

    private ConnectionManager mConnectionManager;
    private MessageManager mMessageManager;
    private ManualTransferManager mManualTransferManager;
    private AutoTransferManager mAutoTransferManager;
    private NotificationManagerHelper mNotificationManagerHelper;
    private FreeSpaceManager mFreeSpaceManager;
    private FileTransferManager mFileTransferManager;
    /**
     * Registered in onCreate for the connection-update broadcast and unregistered in onDestroy;
     * its disconnect listener drives the cleanup path in onCreate.
     */
    private final DeviceConnectionReceiver mDeviceConnectionReceiver = new DeviceConnectionReceiver();
    /**
     * Must be assigned before onCreate runs, because the NotificationManagerHelper constructor
     * reads it to get the NotificationManager.
     */
    private Context mContext;

    /**
     * Combined with the persisted send state in isServiceInUse; nothing in this class sets it to
     * true.
     */
    private boolean mServiceInUse = false;

    /**
     * Not a framework override here: the constructor invokes it once. It resets persisted transfer
     * state, then builds managers so that each one's dependencies exist before it is constructed.
     */
    public void onCreate() {
        iLog.d(TAG, "onCreate");
        Context context = getApplicationContext();
        TransferPreferenceUtils.setCapabilityFeatureDefaultValue(context);
        // Starts every agent instance from the idle send state, so the CANCEL action and
        // isServiceInUse do not react to a transfer left over from an earlier process.
        TransferPreferenceUtils.setSendState(context, TransferPreferenceUtils.SendState.NONE);

        // MessageManager wraps ConnectionManager, and FileTransferManager needs both.
        // FileTransferManager is then shared by the manual and auto managers, so this order cannot
        // be shuffled.
        mConnectionManager = new ConnectionManager(context);
        mMessageManager = new MessageManager(mConnectionManager);
        // Incoming peer messages are dispatched to these receivers; each gets the application
        // context rather than this agent.
        mMessageManager.registerMessageReceiver(new CapabilityFeatureReceiver(context));
        mMessageManager.registerMessageReceiver(new SettingReceiver(context));
        mMessageManager.registerMessageReceiver(new LaunchSettingReceiver(context));
        mMessageManager.registerMessageReceiver(new CancelRequestReceiver(context));
        mFileTransferManager = new FileTransferManager(context, this, mConnectionManager, mMessageManager);
        mFreeSpaceManager = new FreeSpaceManager(context, mMessageManager);
        mManualTransferManager = new ManualTransferManager(context, mMessageManager, mFileTransferManager);
        mAutoTransferManager = new AutoTransferManager(context, mMessageManager, mFileTransferManager);
        // Built last so registerSendFilesCallback in its constructor finds mFileTransferManager
        // already set; built earlier, the null check would skip registration and no notification
        // would ever be shown.
        mNotificationManagerHelper = new NotificationManagerHelper();

        // On device disconnect the agent state is released, AgentUtils is reset, and the helper
        // clears notifications and may post a final summary from the media database.
        mDeviceConnectionReceiver.setOnDeviceDisconnectListener(new DeviceConnectionReceiver.OnDeviceDisconnectListener() {
            @Override
            public void onDisconnected() {
                iLog.d(TAG, "onDisConnected()");
                releaseAgent();
                AgentUtils.onDisConnected();
                mNotificationManagerHelper.onDisConnected();
            }
        });
        // The filter matches only the connection-update broadcast action; the receiver decides
        // from its extras whether the device disconnected.
        context.registerReceiver(mDeviceConnectionReceiver, new IntentFilter("com.samsung.android.uhm.db.CONNECTION_UPDATED"));

        // The remaining managers are not listed here, so onDestroy releases only these five.
        mReleasables.add(mConnectionManager);
        mReleasables.add(mMessageManager);
        mReleasables.add(mFileTransferManager);
        mReleasables.add(mNotificationManagerHelper);
        mReleasables.add(mAutoTransferManager);
    }

    /**
     * The SAAgentV2 constructor takes the agent name, the context and the socket class, so
     * connections accepted for this agent arrive as ServiceSocket instances.
     */
    public TransferService(Context context) {
        super(TransferService.class.getName(), context, ServiceSocket.class);
        mContext = context;
        // Runs after mContext is set because NotificationManagerHelper, created inside onCreate,
        // dereferences it.
        onCreate();
    }

    /**
     * Dispatches on the intent action string. It returns -1 when the intent is null or onCreate
     * has not built the managers, and 0 for every other case, including unknown actions.
     */
    public int onStartCommand(Intent intent) {
        if (mManualTransferManager == null || mFileTransferManager == null ||
                mMessageManager == null || mFreeSpaceManager == null || intent == null) {
            return -1;
        }

        String action = intent.getAction();

        iLog.d(TAG, "onStartCommand - intent:" + intent + ", action: " + action);

        if ("com.samsung.accessory.goproviders.samusictransfer.service.action.SHOW_SEND_FRAGMENT".equals(action)) {
            LaunchUtils.launchTransferWithSend(getApplicationContext());
        } else if ("com.samsung.accessory.action.SERVICE_CONNECTION_REQUESTED".equals(action)) {
            // nothing to do for this action
        } else if ("com.samsung.accessory.goproviders.samusictransfer.service.action.SEND_MANUAL".equals(action)) {
            // A missing extra or an empty array is ignored, so no empty transfer is started.
            long[] trackIds = intent.getLongArrayExtra("track_ids");
            if (trackIds != null && trackIds.length > 0) {
                mManualTransferManager.sendFiles(trackIds);
            }
        } else if ("com.samsung.accessory.goproviders.samusictransfer.service.action.SAVE_AUTO".equals(action)) {
            // Passed through without a check; getLongArrayExtra yields null when the extra is
            // absent.
            mAutoTransferManager.save(intent.getLongArrayExtra("playlist_ids"));
        } else if ("com.samsung.accessory.goproviders.samusictransfer.service.action.CANCEL".equals(action)) {
            // Cancels only when a send is recorded in preferences; when the state is NONE the
            // request is logged and dropped.
            int state = TransferPreferenceUtils.getSendState(getApplicationContext());
            iLog.d(TAG, "onStartCommand - ACTION_CANCEL state: " + state);
            if (state != TransferPreferenceUtils.SendState.NONE) {
                mFileTransferManager.cancel();
            }
        } else if ("com.samsung.accessory.goproviders.samusictransfer.service.action.RETRY".equals(action)) {
            mFileTransferManager.retry();
        } else if ("com.samsung.accessory.goproviders.samusictransfer.service.action.SEND_DIRECT".equals(action)) {
            // Same guard as SEND_MANUAL, but the ids go straight to FileTransferManager and skip
            // ManualTransferManager.
            long[] trackIds = intent.getLongArrayExtra("track_ids");
            if (trackIds != null && trackIds.length > 0) {
                mFileTransferManager.sendFiles(trackIds);
            }
        } else if ("com.samsung.accessory.goproviders.samusictransfer.service.action.CHECK_FREE_SPACE".equals(action)) {
            mFreeSpaceManager.checkFreeSpace();
        } else if ("com.samsung.accessory.goproviders.samusictransfer.service.action.CHAGE_AUTO_ENABLED".equals(action)) {
            // The new preference value is sent to the peer as "on" or "off" right away; the local
            // follow-up waits for the delayed runnable.
            final boolean isAutoEnabled = TransferPreferenceUtils.isAutoEnabled(getApplicationContext());
            iLog.d(TAG, "ACTION_CHANGE_AUTO_ENABLED isAutoEnabled : " + isAutoEnabled);
            mMessageManager.send(new SettingMessage("musictransfer-setting-ind", (isAutoEnabled ? "on" : "off")));

            // The no-argument Handler binds to the calling thread's Looper, so this action must
            // arrive on a thread that has one. After 500 ms an enabled auto mode re-saves the
            // stored playlist. A disabled auto mode cancels only a running send whose state is
            // AUTO, so manual sends keep going.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // automode on : save auto playlist
                    if (isAutoEnabled) {
                        mAutoTransferManager.save(TransferPreferenceUtils.getAutoTrasnferPlaylist(TransferService.this.getApplicationContext()));
                    // automode off : cancel
                    } else if (TransferPreferenceUtils.getSendState(TransferService.this.getApplicationContext()) == TransferPreferenceUtils.SendState.AUTO &&
                                    mFileTransferManager.isSending()) {
                        mFileTransferManager.cancel();
                    }
                }
            }, 500);
        }

        return 0;
    }

    /**
     * Resets AgentUtils, unregisters the broadcast receiver and drops queued stop requests before
     * releasing components, so no stop callback fires into released managers.
     */
    public void onDestroy() {
        iLog.d(TAG, "onDestroy");
        AgentUtils.onDisConnected();
        mContext.unregisterReceiver(mDeviceConnectionReceiver);
        mStopServiceHandler.clearRequest();
        for (Releasable releasable : mReleasables) {
            releasable.release();
        }
        // Clearing makes a repeated release loop a no-op.
        mReleasables.clear();
    }

    @Override
    public void onDelayedStopService(int startId) {
        iLog.d(TAG, "onDelayedStopService stopSelf - startId " + startId);
        if (isServiceInUse()) {
        }
    }

    /**
     * Reports in use when the flag is set or a send is recorded. For example, flag false with
     * state AUTO returns true, and flag false with state NONE returns false.
     */
    private boolean isServiceInUse() {
        int state = TransferPreferenceUtils.getSendState(getApplicationContext());
        iLog.d(TAG, "isServiceInUse - mServiceInUse: " + mServiceInUse + ", state:" + state);
        return mServiceInUse || state != TransferPreferenceUtils.SendState.NONE;
    }

    @Override
    protected void onPeerAgentsUpdated(SAPeerAgent[] peerAgents, int result) {
        // Null-guarded so a callback that arrives before onCreate assigned the manager is dropped
        // instead of throwing.
        if (mConnectionManager != null) {
            mConnectionManager.onPeerAgentsUpdated(peerAgents, result);
        }
    }

    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
        if (mConnectionManager != null) {
            mConnectionManager.onFindPeerAgentsResponse(peerAgents, result);
        }
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
        Log.d(TAG, getClass().getSimpleName() + " - onServiceConnectionResponse");
        // While user storage is still locked (direct boot), the response is ignored;
        // ConnectionManager repeats the same check.
        boolean isUserUnlocked = FileEncryptionUtils.isUserUnlocked(mContext);
        if (!isUserUnlocked) {
            Log.d(TAG, "onServiceConnectionResponse - directboot : just return. do nothing");
            return;
        }
        if (mConnectionManager != null) {
            mConnectionManager.onServiceConnectionResponse(peerAgent, socket, result);
        }
    }

    @Override
    public void registerSendFilesCallback(ICoreTransferService.IServiceSendFilesCallback callback) {
        // Silently ignored if onCreate has not built the manager, so a callback registered too
        // early never receives events.
        if (mFileTransferManager != null) {
            mFileTransferManager.registerSendFilesCallback(callback);
        }
    }

    @Override
    public void unregisterSendFilesCallback(ICoreTransferService.IServiceSendFilesCallback callback) {
        if (mFileTransferManager != null) {
            mFileTransferManager.unregisterSendFilesCallback(callback);
        }
    }

    /**
     * Receives raw payloads from the connected socket with the channel they came on;
     * ConnectionManager fans each payload out to all registered listeners.
     */
    public interface OnSocketReceiveListener {
        void onReceive(int channelId, byte[] data);
    }

    /**
     * Brings up a Wi-Fi Direct link to the Bluetooth-connected peer through the host manager
     * interface. mConnectState moves 0 (none) to 1 (connecting) to 2 (connected). A disconnect
     * during connecting is deferred through mDisconnectRequested, and the single pending
     * ConnectionListener is told the outcome once.
     */
    private static class WifiDirectManager implements Releasable {
        /**
         * Values carried in msg.arg1 of MSG_ON_RESULT_CONNECT_WIFI so the worker thread can branch
         * on the outcome.
         */
        public static final int WIFI_CONNECT_SUCCESS = 0;
        public static final int WIFI_CONNECT_FAILED = 1;

        interface ConnectionListener {
            void onSuccess();
            void onFailed();
        }

        private final ConnectionManager mConnectionManager;
        /**
         * One binder stub instance receives every connect result reported by the host manager.
         */
        private final ConnectionListenerWrapper mConnectionListenerWrapper = new ConnectionListenerWrapper();
        private final HostManagerHelper mHostManagerHelper;
        /**
         * Holds only the latest caller: connect overwrites it, and notifyConnection clears it
         * after one call.
         */
        private ConnectionListener mConnectionListener;

        /**
         * Taken from the Bluetooth peer's accessory, used for connectWifiDirect, and kept so
         * disconnectInternal can name the same link.
         */
        private String mConnectedAddress;
        // 0: none, 1: connecting, 2: connected
        private int mConnectState;
        /**
         * Set when disconnect arrives while connecting. Each asynchronous step checks it: before
         * the link exists it abandons the chain, and once the host manager reports success it
         * tears the link down instead of notifying.
         */
        private boolean mDisconnectRequested;

        public WifiDirectManager(Context context, @NonNull ConnectionManager connectionManager) {
            mConnectionManager = connectionManager;
            mHostManagerHelper = new HostManagerHelper(context);
        }

        /**
         * Clearing the flag first keeps a disconnect from an earlier attempt from aborting this
         * one. State 2 answers at once; state 0, like any other value, falls through to default
         * and starts the asynchronous chain host manager, then Bluetooth peer, then
         * connectWifiDirect.
         */
        public void connect(ConnectionListener listener) {
            mConnectionListener = listener;
            mDisconnectRequested = false;
            iLog.d(TAG, "connect - mConnectState:" + mConnectState);

            switch (mConnectState) {
                case 2:
                    notifyConnection(true);
                    break;

                case 0:

                default:
                        mConnectState = 1;
                        mHostManagerHelper.getHostManagerAsync(new HostManagerHelper.OnGetHostManagerListener() {
                            @Override
                            public void onResult(final IUHostManagerInterface hostManager) {
                                // The pending disconnect is consumed here; the chain stops without
                                // notifying the listener and leaves mConnectState at 1.
                                if (mDisconnectRequested) {
                                    mDisconnectRequested = false;
                                    return;
                                }

                                // The Bluetooth peer is needed only for its accessory address,
                                // which identifies the device to connect over Wi-Fi Direct.
                                mConnectionManager.getBlueToothPeerAgentsAsync(new OnGetPeerAgentsListener() {
                                    @Override
                                    public void onResult(SAPeerAgent peerAgent) {
                                        if (mDisconnectRequested) {
                                            mDisconnectRequested = false;
                                            return;
                                        }

                                        // Without a Bluetooth peer there is no address to connect
                                        // to, so the caller is told of failure.
                                        if(peerAgent == null) {
                                            iLog.w(TAG, "connectWifiDirect - bluetooth peerAgent is null");
                                            notifyConnection(false);
                                            return;
                                        }

                                        try {
                                            mConnectedAddress = peerAgent.getAccessory().getAddress();
                                            iLog.w(TAG, "connectWifiDirect - mConnectedAddress:" + mConnectedAddress);
                                            // This call does not report the outcome itself;
                                            // success or failure arrives later through
                                            // mConnectionListenerWrapper.
                                            hostManager.connectWifiDirect(mConnectedAddress, mConnectionListenerWrapper);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                            iLog.w(TAG, "connectWifiDirect - connect exception");
                                            notifyConnection(false);
                                        }
                                    }
                                });
                            }
                        });
                        break;
            }
        }

        /**
         * Behaviour depends on state: nothing to do at 0, a deferred request at 1 handled by the
         * connect chain or the wrapper, and an actual teardown at 2.
         */
        public void disconnect() {
            iLog.d(TAG, "disconnect - mConnectState:" + mConnectState);
            switch (mConnectState) {
                case 0:
                    break;

                case 1:
                    mDisconnectRequested = true;
                    break;

                case 2:
                    disconnectInternal();
                    break;

                default:
                    break;
            }
        }

        /**
         * The state is re-checked inside the asynchronous callback because it may have changed
         * while the host manager was being fetched. On a RemoteException the state stays 2 and the
         * address is kept.
         */
        private void disconnectInternal() {
            mHostManagerHelper.getHostManagerAsync(new HostManagerHelper.OnGetHostManagerListener() {
                @Override
                public void onResult(IUHostManagerInterface hostManager) {
                    iLog.d(TAG, "disconnectInternal - mConnectedAddress:" + mConnectedAddress + ", mConnectState:" + mConnectState);
                    if (mConnectState == 2) {
                        try {
                            boolean disconnected = hostManager.disconnectWifiDirect(mConnectedAddress);
                            iLog.d(TAG, "disconnectInternal - disconnected:" + disconnected);
                            mConnectedAddress = null;
                            mConnectState = 0;
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public void release() {
            // Releasing is the same as disconnecting, including deferring the teardown when a
            // connect is still in flight.
            disconnect();
        }

        /**
         * One-shot delivery: the listener is nulled after being called, so a later result does not
         * reach the same caller twice.
         */
        private void notifyConnection(boolean success) {
            if (mConnectionListener != null) {
                if (success) {
                    mConnectionListener.onSuccess();
                } else {
                    mConnectionListener.onFailed();
                }

                mConnectionListener = null;
            }
        }

        /**
         * Binder callback from the host manager that completes the connect started in connect.
         */
        private class ConnectionListenerWrapper extends ConnectListener.Stub {

            @Override
            public void onSuccess() throws RemoteException {
                iLog.d(TAG, "Wifi P2P Connection is success");
                // The state is set to connected before the check, because disconnectInternal only
                // acts when it sees state 2.
                mConnectState = 2;
                if(mDisconnectRequested) {
                    disconnectInternal();
                    mDisconnectRequested = false;
                } else {
                    notifyConnection(true);
                }
            }

            @Override
            public void onFailure(int errCode) throws RemoteException {
                // The error codes only change the log text; every failure then resets the state to
                // 0.
                switch(errCode) {
                    case 6:
                        iLog.e(TAG, "Wifi P2P Connection error");
                        break;
                    case 7:
                        iLog.e(TAG, "Wifi P2P Connection timeout.");
                        break;
                    case 8:
                        iLog.e(TAG, "Wifi P2P Connection is not available");
                        break;
                    default :
                        iLog.e(TAG, "Wifi P2P Connection unknown - reason:" + errCode);
                        break;
                }
                mConnectState = 0;
                // With a pending disconnect, disconnectInternal sees state 0 and does nothing, so
                // only the flag is cleared and the listener is not told of the failure.
                if(mDisconnectRequested) {
                    disconnectInternal();
                    mDisconnectRequested = false;
                } else {
                    notifyConnection(false);
                }
            }
        }
    }

    /**
     * Owns peer agents, the service socket and Wi-Fi Direct setup for the agent. Callers ask
     * asynchronously and are queued in listener lists. A message to WorkerHandler on the shared
     * service thread either answers from cache or starts a lookup, and the SDK callbacks feed
     * results back as further messages that notify and empty the lists.
     */
    public final class ConnectionManager implements Releasable {

        private static final String TAG = "ConnectionManager";

        /**
         * Message codes handled by WorkerHandler; the get-methods remove a code before sending it,
         * so a burst of requests becomes one lookup.
         */
        private static final int MSG_FIND_PEER_AGENT_BT = 0;
        private static final int MSG_ON_GET_PEER_AGENT = 1;
        private static final int MSG_REQUEST_SERVICE_CONNECTION = 2;
        private static final int MSG_ON_GET_SOCKET = 3;
        private static final int MSG_FIND_PEER_AGENT_WIFI = 4;
        private static final int MSG_ON_RESULT_CONNECT_WIFI = 5;

        /**
         * Cached per transport type from peer lookup results; release and disconnectWifiDirect
         * clear them so the next request looks up again.
         */
        private SAPeerAgent mBluetoothPeerAgent;
        private SAPeerAgent mWifiPeerAgent;
        private ServiceSocket mSocket;
        /**
         * Copy-on-write lists, so listeners can be added from caller threads while the worker
         * thread iterates them.
         */
        private final List<OnGetPeerAgentsListener> mOnGetBluetoothPeerAgentsListeners = new CopyOnWriteArrayList<OnGetPeerAgentsListener>();
        private final List<OnGetPeerAgentsListener> mOnGetWifiPeerAgentsListeners = new CopyOnWriteArrayList<OnGetPeerAgentsListener>();
        private final List<OnGetSocketListener> mOnGetSocketListeners = new CopyOnWriteArrayList<OnGetSocketListener>();
        private final List<OnSocketReceiveListener> mOnSocketReceiveListeners = new CopyOnWriteArrayList<OnSocketReceiveListener>();
        /**
         * Bound to ServiceThread's looper, so all lookups and notifications run one after another
         * on that background thread.
         */
        private final WorkerHandler mWorkerHandler;
        private final WifiDirectManager mWifiDirectManager;

        public ConnectionManager(Context context) {
            mWifiDirectManager = new WifiDirectManager(context, this);
            mWorkerHandler = new WorkerHandler(ServiceThread.getLooper());
        }

        /**
         * Result 1 with agents queues them for classification; result 2 (logged as unavailable)
         * and unknown results are only logged, so waiting listeners stay queued.
         */
        void onPeerAgentsUpdated(SAPeerAgent[] peerAgents, int result) {
            switch (result) {
                case 1:
                    if (peerAgents != null) {
                        setPeerAgents(peerAgents);
                    } else {
                        iLog.w(TAG, "onPeerAgentsUpdated - peerAgent is null ");
                    }
                    break;

                case 2:
                    iLog.w(TAG, "onPeerAgentsUpdated - PEER_AGENT_UNAVAILABLE ");
                    break;

                default:
                    iLog.w(TAG, "onPeerAgentsUpdated - unknown result : " + result + (peerAgents == null ? "null" : peerAgents));
                    break;
            }
        }

        /**
         * Result 0 queues the agents for classification. Result 1793 (logged as device not
         * connected) drops waiting Bluetooth listeners without calling them. The other results are
         * only logged and leave listeners waiting.
         */
        void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
            switch (result) {
                case 0:
                    if (peerAgents != null) {
                        iLog.w(TAG, "onFindPeerAgentsResponse - peerAgent: " + peerAgents.toString());
                        setPeerAgents(peerAgents);
                    } else {
                        iLog.w(TAG, "onFindPeerAgentsResponse - peerAgent is null ");
                    }
                    break;

                case 1793:
                    iLog.w(TAG, "onFindPeerAgentsResponse - DEVICE_NOT_CONNECTED ");
                    mOnGetBluetoothPeerAgentsListeners.clear();
                    break;

                case 1794:
                    iLog.w(TAG, "onFindPeerAgentsResponse - SERVICE_NOT_FOUND ");
                    break;

                case 3085:
                    iLog.w(TAG, "onFindPeerAgentsResponse - DUPLICATE_REQUEST ");
                    break;

                default:
                    iLog.w(TAG, "onFindPeerAgentsResponse - UNKNOWN result : " + result + ", peerAgents : " + (peerAgents == null ? "null" : peerAgents));
                    break;
            }
        }

        /**
         * Result 0 stores the new socket. Results 1029 and 1040 re-apply the current socket, which
         * re-announces it if it is connected, and record the peer as the Wi-Fi agent when its
         * transport is Wi-Fi.
         */
        void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
            boolean isUserUnlocked = FileEncryptionUtils.isUserUnlocked(mContext);
            if (!isUserUnlocked) {
                Log.d(TAG, "onServiceConnectionResponse - directboot : just return. do nothing");
                return;
            }
            iLog.d(TAG, "onServiceConnectionResponse - peerAgent:" + peerAgent + ", socket:" + socket + ", result:" + result);

            switch (result) {
                case 0:
                    setSocket((ServiceSocket) socket);
                    break;

                case 1029:
                case 1040:
                    setSocket(mSocket);
                    setWifiPeerAgent(peerAgent);
                    break;

                default:
                    break;
            }
        }

        /**
         * The listener is queued first, then any pending lookup message is replaced by one new
         * message. Three quick calls therefore cause one lookup that answers all three listeners.
         */
        public void getBlueToothPeerAgentsAsync(@NonNull OnGetPeerAgentsListener listener) {
            iLog.d(TAG, "getBlueToothPeerAgentsAsync - listener : " + listener);
            mOnGetBluetoothPeerAgentsListeners.add(listener);
            mWorkerHandler.removeMessages(MSG_FIND_PEER_AGENT_BT);
            mWorkerHandler.sendEmptyMessage(MSG_FIND_PEER_AGENT_BT);
        }

        public void getWifiPeerAgentsAsync(@NonNull OnGetPeerAgentsListener listener) {
            iLog.d(TAG, "getWifiPeerAgentsAsync - listener : " + listener);
            mOnGetWifiPeerAgentsListeners.add(listener);
            mWorkerHandler.removeMessages(MSG_FIND_PEER_AGENT_WIFI);
            mWorkerHandler.sendEmptyMessage(MSG_FIND_PEER_AGENT_WIFI);
        }

        /**
         * peerAgents must be non-null because its length is logged. A newer batch replaces an
         * unprocessed older one, so two updates before the worker runs lead to only the second
         * being classified.
         */
        public void setPeerAgents(SAPeerAgent[] peerAgents) {
            iLog.d(TAG, "setPeerAgents - peerAgents length: " + peerAgents.length);
            mWorkerHandler.removeMessages(MSG_ON_GET_PEER_AGENT);
            Message msg = mWorkerHandler.obtainMessage();
            msg.what = MSG_ON_GET_PEER_AGENT;
            msg.obj = peerAgents;
            mWorkerHandler.sendMessage(msg);
        }

        /**
         * Coalesced like the peer lookups; every queued listener receives the same socket result,
         * possibly null.
         */
        public void getSocketAsync(@NonNull OnGetSocketListener listener) {
            iLog.d(TAG, "getSocketAsync - listener : " + listener);
            mOnGetSocketListeners.add(listener);
            mWorkerHandler.removeMessages(MSG_REQUEST_SERVICE_CONNECTION);
            mWorkerHandler.sendEmptyMessage(MSG_REQUEST_SERVICE_CONNECTION);
        }

        /**
         * Synchronized to serialize socket swaps. The listener is removed before it is added so it
         * stays registered once when the same socket is set again. Waiting socket listeners are
         * woken only for a connected socket; a null or unconnected one leaves them queued.
         */
        private synchronized void setSocket(final ServiceSocket socket) {
            iLog.d(TAG, "setSocket - socket : " + socket);
            mSocket = socket;
            if (mSocket != null && mSocket.isConnected() && mSocketListener != null) {
                mSocket.removeSocketListener(mSocketListener);
                mSocket.addSocketListener(mSocketListener);
                mWorkerHandler.removeMessages(MSG_ON_GET_SOCKET);
                mWorkerHandler.sendEmptyMessage(MSG_ON_GET_SOCKET);
            }
        }

        /**
         * Only transport type 1 is stored; any other transport leaves mWifiPeerAgent unchanged.
         */
        private void setWifiPeerAgent(SAPeerAgent peerAgent) {
            int type = peerAgent.getAccessory().getTransportType();
            iLog.d(TAG, "setWifiPeerAgent - type:" + type);
            // transport type 1: Wi-Fi
            if (type == 1) {
                mWifiPeerAgent = peerAgent;
            }
        }

        /**
         * Pending listeners are dropped without being called and queued messages are removed
         * before the links are closed, so no late message reaches a closed socket. Peer caches are
         * cleared last.
         */
        @Override
        public void release() {
            mOnGetWifiPeerAgentsListeners.clear();
            mOnSocketReceiveListeners.clear();
            mOnGetBluetoothPeerAgentsListeners.clear();
            mOnGetSocketListeners.clear();
            mWorkerHandler.removeCallbacksAndMessages(null);
            mWifiDirectManager.release();
            closeSocket();
            mWifiPeerAgent = null;
            mBluetoothPeerAgent = null;
        }

        public void addOnSocketReceiveListener(OnSocketReceiveListener listener) {
            mOnSocketReceiveListeners.add(listener);
        }

        /**
         * Wi-Fi Direct is torn down first. The socket listener is detached before close so no
         * further data or loss callbacks reach this manager.
         */
        private void closeSocket() {
            disconnectWifiDirect();
            if (mSocket != null) {
                mSocket.removeSocketListener(mSocketListener);
                mSocket.close();
                mSocket = null;
            }
        }

        /**
         * Fans each received payload out to every OnSocketReceiveListener; socket errors are
         * ignored.
         */
        private ServiceSocket.SocketListener mSocketListener = new ServiceSocket.SocketListener() {
            @Override
            public void onError(int channelId, String errorString, int errorCode) {

            }

            @Override
            public void onReceive(int channelId, byte[] data) {
                for (OnSocketReceiveListener listener : mOnSocketReceiveListeners) {
                    listener.onReceive(channelId, data);
                }
            }

            // A lost connection requests a stop with zero delay, unless user storage is still
            // locked, in which case it is ignored like the other direct-boot paths.
            @Override
            public void onServiceConnectionLost(int reason) {
                boolean isUserUnlocked = FileEncryptionUtils.isUserUnlocked(mContext);
                if (!isUserUnlocked) {
                    Log.d(TAG, "onServiceConnectionLost - directboot : just return. do nothing");
                    return;
                }
                mStopServiceHandler.requestStopServiceInDelayed(0);
            }
        };

        /**
         * Runs on the shared service thread and processes the message codes above. Any code not
         * listed is logged and ignored.
         */
        private final class WorkerHandler extends Handler {
            public WorkerHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // A cached Bluetooth agent is answered at once. Otherwise findPeerAgents
                    // starts an SDK lookup, whose response comes back through
                    // onFindPeerAgentsResponse and setPeerAgents as MSG_ON_GET_PEER_AGENT.
                    case MSG_FIND_PEER_AGENT_BT:
                        iLog.d(TAG, "MSG_FIND_PEER_AGENT_BT - mBluetoothPeerAgent:" + mBluetoothPeerAgent);
                        if (mBluetoothPeerAgent != null) {
                            notifyGetBluetoothPeerAgent();
                        } else {
                            findPeerAgents();
                        }
                        break;

                    case MSG_ON_GET_PEER_AGENT: {
                        // The type check tolerates a message whose obj is not an agent array; such
                        // a message notifies nobody.
                        SAPeerAgent[] peerAgents = (msg.obj instanceof SAPeerAgent[]) ? (SAPeerAgent[]) msg.obj : null;
                        iLog.d(TAG, "MSG_ON_GET_PEER_AGENT");
                        if (peerAgents != null) {
                            iLog.d(TAG, "MSG_ON_GET_PEER_AGENT - peerAgents.length:" + peerAgents.length);
                            // Agents are classified by transport type. A later agent of the same
                            // type overwrites an earlier one, and other types are skipped.
                            for (SAPeerAgent peerAgent : peerAgents) {
                                int type = peerAgent.getAccessory().getTransportType();
                                iLog.d(TAG, "ON_GET_PEER_AGENT - type:" + type);
                                // transport type 1: Wi-Fi, 2: Bluetooth
                                switch (type) {
                                    case 1:
                                        mWifiPeerAgent = peerAgent;
                                        break;

                                    case 2:
                                        mBluetoothPeerAgent = peerAgent;
                                        break;
                                }
                            }
                            // Both lists are notified even when their agent is still null, so a
                            // waiting caller gets null rather than waiting forever.
                            notifyGetBluetoothPeerAgent();
                            notifyGetWifiPeerAgent();
                        }
                        break;
                    }

                    // A connected socket is reused. Otherwise a Bluetooth peer is fetched through
                    // another queued message handled later on this same thread, and a service
                    // connection is requested to it.
                    case MSG_REQUEST_SERVICE_CONNECTION:
                        iLog.d(TAG, "MSG_REQUEST_SERVICE_CONNECTION - mSocket:" + mSocket);
                        if (mSocket != null && mSocket.isConnected()) {
                            notifyGetSocket();
                        } else {
                            getBlueToothPeerAgentsAsync(new OnGetPeerAgentsListener() {
                                @Override
                                public void onResult(@Nullable SAPeerAgent peerAgent) {
                                    iLog.d(TAG, "MSG_REQUEST_SERVICE_CONNECTION - peerAgent:" + peerAgent);
                                    if (peerAgent != null) {
                                        // The socket does not come back here; it arrives through
                                        // onServiceConnectionResponse, then setSocket, then
                                        // MSG_ON_GET_SOCKET.
                                        requestServiceConnection(peerAgent);
                                    } else {
                                        // With no peer, waiting callers receive the current
                                        // mSocket, which may be null or unconnected.
                                        notifyGetSocket();
                                    }
                                }
                            });
                        }
                        break;

                    case MSG_ON_GET_SOCKET:
                        iLog.d(TAG, "MSG_ON_GET_SOCKET - mSocket:" + mSocket);
                        notifyGetSocket();
                        break;

                    // Without a cached Wi-Fi agent, a Wi-Fi Direct link is brought up first; its
                    // result returns as MSG_ON_RESULT_CONNECT_WIFI.
                    case MSG_FIND_PEER_AGENT_WIFI:
                        iLog.d(TAG, "MSG_FIND_PEER_AGENT_WIFI - mWifiPeerAgent:" + mWifiPeerAgent);
                        if (mWifiPeerAgent != null) {
                            notifyGetWifiPeerAgent();
                        } else {
                            connectWifiDirect();
                        }
                        break;

                    case MSG_ON_RESULT_CONNECT_WIFI:
                        int result = msg.arg1;
                        iLog.d(TAG, "MSG_ON_RESULT_CONNECT_WIFI - result:" + result);

                        // On success peers are looked up again, so an agent over the new link can
                        // be classified in MSG_ON_GET_PEER_AGENT. On failure waiting callers get
                        // the cached Wi-Fi agent, which was null when the connect began.
                        if(result == WifiDirectManager.WIFI_CONNECT_SUCCESS) {
                            findPeerAgents();
                        } else {
                            notifyGetWifiPeerAgent();
                        }
                        break;

                    default:
                        iLog.w(TAG, "invalid what : " + msg.what);
                        break;
                }
            }

            /**
             * Each waiting listener receives the same cached agent, possibly null, and the list is
             * emptied so the next request starts a fresh round.
             */
            private void notifyGetBluetoothPeerAgent() {
                iLog.d(TAG, "notifyGetBluetoothPeerAgent - mBluetoothPeerAgent:" + mBluetoothPeerAgent);
                for (OnGetPeerAgentsListener listener : mOnGetBluetoothPeerAgentsListeners) {
                    listener.onResult(mBluetoothPeerAgent);
                }
                mOnGetBluetoothPeerAgentsListeners.clear();
            }

            private void notifyGetWifiPeerAgent() {
                iLog.d(TAG, "notifyGetWifiPeerAgent - mWifiPeerAgent:" + mWifiPeerAgent);
                for (OnGetPeerAgentsListener listener : mOnGetWifiPeerAgentsListeners) {
                    listener.onResult(mWifiPeerAgent);
                }
                mOnGetWifiPeerAgentsListeners.clear();
            }

            /**
             * Listeners get mSocket as it stands, so a caller must check for null and for a
             * connected state.
             */
            private void notifyGetSocket() {
                iLog.d(TAG, "notifyGetSocket - mSocket:" + mSocket);
                for (OnGetSocketListener listener : mOnGetSocketListeners) {
                    listener.onResult(mSocket);
                }
                mOnGetSocketListeners.clear();
            }
        }

        /**
         * The WifiDirectManager callbacks are converted into worker messages so the outcome is
         * handled on the service thread with the other state changes.
         */
        private void connectWifiDirect() {
            mWifiDirectManager.connect(new WifiDirectManager.ConnectionListener() {
                @Override
                public void onSuccess() {
                    Message msg = mWorkerHandler.obtainMessage();
                    msg.what = MSG_ON_RESULT_CONNECT_WIFI;
                    msg.arg1 = WifiDirectManager.WIFI_CONNECT_SUCCESS;
                    mWorkerHandler.sendMessage(msg);
                }

                @Override
                public void onFailed() {
                    Message msg = mWorkerHandler.obtainMessage();
                    msg.what = MSG_ON_RESULT_CONNECT_WIFI;
                    msg.arg1 = WifiDirectManager.WIFI_CONNECT_FAILED;
                    mWorkerHandler.sendMessage(msg);
                }
            });
        }

        /**
         * The cached Wi-Fi agent is cleared so the next Wi-Fi request brings the link up again
         * instead of answering from cache.
         */
        public void disconnectWifiDirect() {
            mWifiDirectManager.disconnect();
            mWifiPeerAgent = null;
        }
    }

    /**
     * Holds one lazily started HandlerThread shared by every ConnectionManager in the process.
     */
    static class ServiceThread {

        private static final String THREAD_NAME = "service_thread";
        private static HandlerThread sHandlerThread;

        public static synchronized Looper getLooper() {
            if (sHandlerThread == null) {
                sHandlerThread = new HandlerThread(THREAD_NAME);
                sHandlerThread.start();
            }

            // HandlerThread.getLooper blocks until the started thread has prepared its looper, so
            // callers never get a null looper from a live thread.
            return sHandlerThread.getLooper();
        }

        /**
         * Lets queued messages finish, then forgets the thread so the next getLooper starts a new
         * one.
         */
        public static final void quitSafely() {
            if (sHandlerThread != null) {
                sHandlerThread.quitSafely();
            }

            sHandlerThread = null;
        }
    }

    /**
     * Listens to send-file progress and completion through mServiceSendFilesCallback. It posts
     * each event to a main-looper handler, which shows an ongoing progress notification and then a
     * dismissable summary; the summary wording depends on whether the device name counts as a
     * watch.
     */
    private class NotificationManagerHelper implements Releasable {
        private final NotificationManager mNotificationManager;
        /**
         * The first progress event of a transfer only cancels the previous summary and sets this
         * flag. Later progress events post the ongoing notification, and completion resets the
         * flag.
         */
        private boolean mShowingSendingNotification;
        /**
         * Read once in the constructor; it picks the watch or non-watch wording for titles and
         * counts.
         */
        private String mGearName;
        private static final int MSG_ON_PROGRESS = 1;
        private static final int MSG_ON_COMPLETED = 2;

        /**
         * The callback may fire on any thread. Values are packed into a Bundle or the message args
         * and handled on the main looper.
         */
        private final IServiceSendFilesCallback mServiceSendFilesCallback = new IServiceSendFilesCallback() {
            @Override
            public void onProgress(String fileName, int progress, int completedCount, int totalCount) {
                Message msg = mNotificationHandler.obtainMessage();
                msg.what = MSG_ON_PROGRESS;
                Bundle bundle = new Bundle();
                bundle.putString(BundleKey.FILE_NAME, fileName);
                bundle.putInt(BundleKey.PROGRESS, progress);
                bundle.putInt(BundleKey.COMPLETED_COUNT, completedCount);
                bundle.putInt(BundleKey.TOTAL_COUNT, totalCount);
                msg.setData(bundle);
                mNotificationHandler.sendMessage(msg);
            }

            @Override
            public void onCompleted(int successCount, int totalCount, int reason) {
                // Only reasons 1, 2 and 3 produce a summary; other reasons are ignored. A
                // completion still waiting in the queue is replaced by the newest one.
                switch (reason) {
                    case 1:
                    case 2:
                    case 3: {
                        Message msg = mNotificationHandler.obtainMessage();
                        msg.what = MSG_ON_COMPLETED;
                        msg.arg1 = successCount;
                        msg.arg2 = totalCount;
                        mNotificationHandler.removeMessages(MSG_ON_COMPLETED);
                        mNotificationHandler.sendMessage(msg);
                        break;
                    }
                }
            }
        };

        /**
         * Runs on the main looper so all notification updates and the flag happen on one thread.
         * Unknown message codes throw.
         */
        private Handler mNotificationHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_ON_PROGRESS: {
                        Bundle bundle = msg.getData();
                        int progress = bundle.getInt(BundleKey.PROGRESS);
                        int completedCount = bundle.getInt(BundleKey.COMPLETED_COUNT);
                        int totalCount = bundle.getInt(BundleKey.TOTAL_COUNT);
                        String fileName = bundle.getString(BundleKey.FILE_NAME);

                        Context context = getApplicationContext();
                        // Tapping the ongoing notification opens SendActivity with the
                        // SHOW_SEND_FRAGMENT action, the same action onStartCommand handles.
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(context, SendActivity.class));
                        intent.setAction("com.samsung.accessory.goproviders.samusictransfer.service.action.SHOW_SEND_FRAGMENT");

                        Notification.Builder builder = new Notification.Builder(context)
                                .setSmallIcon(R.drawable.indicator_music)
                                .setOngoing(true)
                                .setAutoCancel(false)
                                .setContentIntent(PendingIntent.getActivity(context, 0, intent, 0));
                        // Determinate bar on a 0 to 100 scale; setOnlyAlertOnce keeps repeated
                        // updates from alerting again.
                        builder.setProgress(100, progress, false);
                        builder.setOnlyAlertOnce(true);
                        // Only the last path segment is shown: "/music/a/song.mp3" gives
                        // "song.mp3", and a name without "/" is shown whole because lastIndexOf
                        // returns -1. fileName must not be null. With progress 42 and counts 3 of
                        // 10, the info reads "42%" and the title ends in "(3/10)".
                        builder.setContentText(fileName.substring(fileName.lastIndexOf("/") + 1))
                                .setContentInfo(String.format("%d%%", progress))
                                .setContentTitle(String.format(
                                                "%s (%d/%d)",
                                                context.getResources().getString(
                                                        UiUtils.isWatchString(mGearName) ?
                                                                R.string.music_transfer_tpop_transferring_tracks_to_gear_watch :
                                                                R.string.music_transfer_tpop_transferring_tracks_to_gear),
                                                completedCount,
                                                totalCount));
                        builder = setNotificationVisibility(builder, Notification.VISIBILITY_PUBLIC);

                        // Notification channels exist from API 26, so the channel id is set only
                        // there.
                        if (Build.VERSION.SDK_INT >= 26) {
                            builder.setChannelId("c.CONTENT_TRANSFERRED_CHANNEL_ID");
                        }
                        Notification notification = builder.build();

                        if (!mShowingSendingNotification) {
                            iLog.d(TAG, "MSG_ON_PROGRESS completedCount: " + completedCount + ", totalCount: " + totalCount);
                            mNotificationManager.cancel(R.id.notification_cancelable);
                            mShowingSendingNotification = true;
                        } else {
                            mNotificationManager.notify(R.id.notification_ongoing,
                                    notification);
                        }
                        break;
                    }

                    // A completion cancels the ongoing notification and posts a dismissable
                    // summary under the cancelable id. The failed count is total minus success, so
                    // 7 of 10 passes 7 completed and 3 failed.
                    case MSG_ON_COMPLETED: {
                        int successCount = msg.arg1;
                        int totalCount = msg.arg2;
                        mNotificationManager.cancel(R.id.notification_ongoing);

                        Context context = getApplicationContext();

                        Notification.Builder builder = new Notification.Builder(context);
                        builder.setContentTitle(context.getResources().getString(
                                        UiUtils.isWatchString(mGearName) ?
                                                R.string.n_tracks_added_to_watch :
                                                R.string.music_transfer_tracks_transferred_to_gear))
                                .setContentText(String.format("%s", getFileCountText(successCount, totalCount - successCount)))
                                .setSmallIcon(R.drawable.indicator_music)
                                .setOngoing(false)
                                .setAutoCancel(true)
                                .setOnlyAlertOnce(true);
                        builder = setNotificationVisibility(builder, Notification.VISIBILITY_PUBLIC);

                        // The empty Intent gives the summary a content intent that opens nothing
                        // specific.
                        builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 0));

                        if (Build.VERSION.SDK_INT >= 26) {
                            builder.setChannelId("c.CONTENT_TRANSFERRED_CHANNEL_ID");
                        }
                        builder.setOnlyAlertOnce(true);


                        mNotificationManager.notify(R.id.notification_cancelable, builder.build());
                        mShowingSendingNotification = false;

                        // Cancels the ongoing id again after the summary is posted; if that
                        // notification was re-posted in between, it is removed.
                        mNotificationManager.cancel(R.id.notification_ongoing);
                        iLog.d(TAG, "MSG_ON_COMPLETED successCount: " + successCount + ", totalCount: " + totalCount);
                        break;
                    }

                    default: {
                        throw new IllegalArgumentException("invalid message : " + msg.what);
                    }
                }

            }
        };

        /**
         * mContext must already be set, and the callback registration relies on
         * mFileTransferManager existing. This is why the helper is created last in onCreate.
         */
        public NotificationManagerHelper() {
            mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            registerSendFilesCallback(mServiceSendFilesCallback);
            mGearName = UiUtils.getGearName(getApplicationContext());
        }

        /**
         * On API 21 and later setVisibility is called directly. Older versions try the method by
         * reflection; any failure is logged and the builder is returned unchanged.
         */
        private Notification.Builder setNotificationVisibility(Notification.Builder builder, int visibility) {
            if (Build.VERSION.SDK_INT >= 21) {
                builder.setVisibility(visibility);
            } else {
                try {
                    Method method = builder.getClass().getDeclaredMethod("setVisibility", int.class);
                    if (method != null) {
                        method.setAccessible(true);
                        builder = (Notification.Builder) method.invoke(builder, visibility);
                    }
                } catch (NoSuchMethodException nsme) {
                    iLog.e(TAG, "setHasEmbeddedTabs() - NoSuchMethodException");
                } catch (IllegalArgumentException iae) {
                    iLog.e(TAG, "setHasEmbeddedTabs() - IllegalArgumentException");
                } catch (IllegalAccessException iae) {
                    iLog.e(TAG, "setHasEmbeddedTabs() - IllegalAccessException");
                } catch (InvocationTargetException ite) {
                    iLog.e(TAG, "setHasEmbeddedTabs() - InvocationTargetException");
                }
            }
            return builder;
        }

        /**
         * Watch wording: 0 completed gives the could-not-add text, 5 and 0 gives the plural with
         * 5, and 3 and 2 gives the pair 3 of 5. Other wording: 0 and 1 gives the single-track
         * failure, 0 and 4 the failure with 4, 1 and 0 the single-track success, 6 and 0 the
         * success with 6, and 2 and 3 the pair 2 of 5.
         */
        @SuppressLint("StringFormatMatches")
        private String getFileCountText(int completedCount, int failedCount) {
            iLog.d(TAG, "getSuccessFailCount completedCount : " + completedCount + ", failedCount : " + failedCount);

            String countText = "";
            Resources resources = mContext.getResources();

            if (UiUtils.isWatchString(mGearName)) {
                if (completedCount == 0) {
                    countText = resources.getString(R.string.couldnt_add_tracks_to_watch);
                } else if (failedCount == 0) {
                    countText = resources.getQuantityString(R.plurals.n_track_added, completedCount, completedCount);
                } else {
                    countText = resources.getString(R.string.n_n_tracks_added, completedCount, (completedCount + failedCount));
                }
            } else {
                if (completedCount == 0) {
                    if (failedCount == 1) {
                        countText = resources.getString(R.string.couldnt_transfer_one_track);
                    } else {
                        countText = resources.getString(R.string.couldnt_transfer_n_tracks, failedCount);
                    }
                } else if (failedCount == 0) {
                    if (completedCount == 1) {
                        countText = resources.getString(R.string.one_track_transferred);
                    } else {
                        countText = resources.getString(R.string.n_tracks_transferred, completedCount);
                    }
                } else {
                    countText = resources.getString(R.string.n_n_tracks_transferred, completedCount, (completedCount + failedCount));
                }
            }

            return countText;
        }

        @Override
        public void release() {
            // Both notification ids are cancelled and the callback unregistered, so no event after
            // teardown re-posts a notification.
            mNotificationManager.cancel(R.id.notification_cancelable);
            mNotificationManager.cancel(R.id.notification_ongoing);
            unregisterSendFilesCallback(mServiceSendFilesCallback);
        }

        /**
         * Cleans up like release, so later progress events no longer reach this helper. If a send
         * was still recorded, it builds a final summary from the media database counts, with index
         * 0 the successes and index 1 the total, through the same completion path.
         */
        public void onDisConnected() {
            mNotificationManager.cancel(R.id.notification_cancelable);
            mNotificationManager.cancel(R.id.notification_ongoing);
            unregisterSendFilesCallback(mServiceSendFilesCallback);

            int state = TransferPreferenceUtils.getSendState(getApplicationContext());
            iLog.d(TAG, "onDisConnected state:"+state);
            if (state != TransferPreferenceUtils.SendState.NONE) {
                final List<Integer> ret = MediaDbUtils.getSendInfoCount(getApplicationContext());
                if (ret != null) {
                    int successCount = ret.get(0);
                    int totalCount = ret.get(1);

                    Message msg = mNotificationHandler.obtainMessage();
                    msg.what = MSG_ON_COMPLETED;
                    msg.arg1 = successCount;
                    msg.arg2 = totalCount;
                    mNotificationHandler.removeMessages(MSG_ON_COMPLETED);
                    mNotificationHandler.sendMessage(msg);
                }
            }
        }

        /**
         * Keys shared by onProgress, which writes the Bundle, and the handler, which reads it;
         * both sides must use the same constants.
         */
        private final class BundleKey {
            private static final String FILE_NAME = "file_name";
            private static final String PROGRESS = "progress";
            private static final String COMPLETED_COUNT = "completed_count";
            private static final String TOTAL_COUNT = "total_count";
        }
    }

    /**
     * Called on the ConnectionManager worker thread with the cached agent of the requested
     * transport, or null when none was found.
     */
    public interface OnGetPeerAgentsListener {
        @WorkerThread
        void onResult(@Nullable SAPeerAgent peerAgent);
    }

    /**
     * Called on the worker thread; the socket may be null or not connected when no peer was
     * available.
     */
    public interface OnGetSocketListener {
        @WorkerThread
        void onResult(@Nullable ServiceSocket socket);
    }

    /**
     * Exposes the running agent to in-process clients that hold this binder.
     */
    public final class LocalBinder extends Binder {
        public TransferService getService() {
            return TransferService.this;
        }
    }

}

package com.samsung.accessory.saproviders.saemail.backend;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import com.samsung.accessory.saproviders.saemail.IRMEnforcer;
import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.SAEmailConst;
import com.samsung.accessory.saproviders.saemail.SAEmailFTService;
import com.samsung.accessory.saproviders.saemail.SAEmailResourceHelper;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailLightStorageForS2.AlreadySentStateDB.StateDataSet;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailLightStorageForS2.ClearedNotiDB.ClearedNotiDataSet;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_DeviceToGear;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_FullSync;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_GearAndDevice;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_GearToDevice;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_Support_S2.MessageItemParam;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_Support_S2.NotificationCheckedMessage;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_Support_S2.NotificationCheckedParam;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_Support_S2.StateSyncMessage;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_Support_S2.StateSyncMessageParam;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDataModel;
import com.samsung.accessory.saproviders.saemail.observer.SAEmailEASPolicyCheckObserver;
import com.samsung.accessory.saproviders.saemail.observer.SAEmailPrioritySenderObserver;
import com.samsung.accessory.saproviders.saemail.setting.SAEmailAccountInfoXml;
import com.samsung.android.app.watchmanager.plugin.libfactory.devicepolicy.DevicePolicyManagerFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.app.watchmanager.plugin.libfactory.windowmanager.WindowManagerFactory;
import com.samsung.android.hostmanager.aidl.ICHostManagerInterface;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint advice to use SparseArray for the Integer-keyed HashMaps below.
 */
@SuppressLint("UseSparseArrays")
public class SAEmailProviderImpl extends SAAgentV2 {
    private static SAEmailProviderImpl instance;
    
    private static String TAG = SAEmailProviderImpl.class.getSimpleName();
	private static Context sContext = null;
    private Handler mMessageHandler;

    /**
     * Submitted tasks run one at a time, in submission order, on a single worker thread.
     */
    private Executor mIncomingMessageExecutor = Executors.newSingleThreadExecutor();

    private static SANotiProviderConnection myConnection = null;

    private static HashMap<Integer, SANotiProviderConnection> mConnectionsMap = null;

    private SAPeerAgent mPeerAgent = null;

    private BroadcastReceiver mEmailNotiReceiver;
    private BroadcastReceiver mHMNotiReceiver;
    private BroadcastReceiver mSystemNotiReceiver;
    private BroadcastReceiver mPackageStatusReceiver;

    public static final int NEW_NOTIFICATION_ID_BASE = 0x10000000;
    public static final int NOTIFICATION_ID_BASE = 0x40000000;
    private static final int EMAIL_NOTI_CHANNEL_ID = 100;
    private static final String RETRY_ITEM_SEQ_ID = "seqId";
    private static final String EMAIL_ACK = "email-ack";
    // Initialising boolean as false to set current state as device is not alerted.
    private static boolean sIsAlerted = false;
    private static boolean sIsSendStateNeeded = false;

    // Declaring static boolean to set initial execution
    private static final boolean INITIAL_SYNC = true;
    private static final boolean NORMAL_SYNC = false;
    // Declaring static boolean for turning screen off
    private static final boolean SCREEN_OFF = true;
    private static final boolean SCREEN_UNKNOWN = false;

    private static final int ACCOUNT_ID_ALL = -1;

    private static final int SERVICE_COMMAND_FIND_PEER = 1;
    private static final int SERVICE_COMMAND_SEND_FILE = 2;

    protected static final int REQUEST_SEND = 0;
    /**
     * MESSAGE_RECEIVED and REQUEST_SEND share the value 0, so each is only meaningful within its
     * own set of codes.
     */
    protected static final int MESSAGE_RECEIVED = 0;
    protected static final int COMEIN_RECEIVED = 1;

    protected static final int NOTI_CHECK_RECEIVED = 2;

    private static String mConnectedPeerId = "0";
    public static Boolean mIsReplySupport = false;

    public static SAEmailFTService mSAEmailFTService;

    private static int mSeqId = 0;
    private static int waitTime = 40 * 1000; // 40 sec

    private static GearSupportList sGearSupportList = new GearSupportList();

    /**
     * Static, so retry items are shared by every instance and outlive any single one.
     */
    private static HashMap<Long, SAEmailRetryDataStructure> mRetryItems = new HashMap<Long, SAEmailRetryDataStructure>();

    private static String mPreviousStateItem = null;
    private static RetrySendingEmailReceiver mRetrySendingEmail;
    private SAEmailAccountObserver mAccountObserver;
    private AttDownTimer mAttDownTimer;
    private TimerTask mAttDownDelayTask;
    private Queue<Integer> mCommandQueue;

    private final ArrayList<String> mRetryAck = new ArrayList<String>();

    private long mLostTime = -1;
    private String mLostDescription = null;
    
    private HashMap<Integer, SAEmailLightStorage.ShowingNotificationsOnDevice> mShowingNotisOnDevice =
            new HashMap<Integer, SAEmailLightStorage.ShowingNotificationsOnDevice>();
    private SAEmailLightStorage.RetryPendingQueue mRetryPendingQueue = new SAEmailLightStorage.RetryPendingQueue();
    private SAEmailLightStorageForS2.AlreadySentMsgDB mS2AlreadySentMsgDB =
            new SAEmailLightStorageForS2.AlreadySentMsgDB();
    private SAEmailLightStorageForS2.AlreadySentStateDB mS2AlreadySentStateDB =
            new SAEmailLightStorageForS2.AlreadySentStateDB();
    private SAEmailLightStorageForS2.AlertedMsgDB mS2AlertedMsgDB = new SAEmailLightStorageForS2.AlertedMsgDB();
    private SAEmailLightStorageForS2.ClearedNotiDB mS2ClearedNotiDB = new SAEmailLightStorageForS2.ClearedNotiDB();
    
    private Handler mSendHandler;
    private SAEmailPrioritySenderObserver mVIPObserver;
    private SAEmailEASPolicyCheckObserver mEASPolicyObserver;
    
    private Object mWaiter = new Object();
    private Object mICHMWaiter = new Object();
    private final IBinder mBinder = new LocalBinder();
    private IUHostManagerInterface mIUHostManager;
    private final ServiceConnection mHMServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            SAEmailNotiLogs.LogD(TAG, "IU::onServiceDisconnected()");
            // Clearing the reference makes the next bindHMServiceIfNeeded() call bind again.
            mIUHostManager = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SAEmailNotiLogs.LogD(TAG, "IU::onServiceConnected()");
            mIUHostManager = IUHostManagerInterface.Stub.asInterface(service);
        }
    };
    
    private ICHostManagerInterface mICHostManager;
    private final ServiceConnection mICHMServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            SAEmailNotiLogs.LogD(TAG, "IC::onServiceDisconnected()");
            mICHostManager = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SAEmailNotiLogs.LogD(TAG, "IC::onServiceConnected()");
            mICHostManager = ICHostManagerInterface.Stub.asInterface(service);
        }
    };

    /**
     * Field initializers create Handlers on the constructing thread's Looper, so the constructor
     * must run on a thread that has one, or Handler() throws.
     */
    private final Handler mWakeHandler = new Handler();
    private final Handler mDismissKeyguardHandler = new Handler();
    
    public static synchronized SAEmailProviderImpl getInstance() {
        return instance;
    }
    
    public SAEmailProviderImpl(Context context) {
        super(TAG, context, SANotiProviderConnection.class);

        sContext = context;
        // The instance is published before onCreate() runs, so getInstance() can return an object
        // whose setup has not finished.
        instance = this;
        onCreate();
    }
    
    /**
     * Method to start SAEmail Provider Service
     */
    public void onCreate() {
        SAEmailNotiLogs.LogI(TAG, "onCreate of SAEmail Provider Service");

        // When this flag is false nothing below runs: receivers, observers, mCommandQueue and
        // mSAEmailFTService stay unset. getInstance() still returns this object, because the
        // constructor already assigned it.
        if (!SAEmailNotiLogs.DEBUG) {
            Log.i(TAG, "This is not SAMSUNG device. Disable email provider.");
            return;
        } else {
            instance = this;

            mCommandQueue = new LinkedList<Integer>();

            initSeqId();

            // check package status by it's type
            SAEmailConfig.updateEmailType(sContext, true);

            // Initialize receivers
            initReceivers(sContext);

            // Initialize SAccessory.
            initSAccessory();

            // Initialize main thread handler.
            initializeHandler();

            // Initialize SAEmail for FT
            initSAEmailFTService();

            // Initialize Observers to check the changes in policy and vip list
            initObservers(sContext);

            SAEmailPreferences.getPreferences(sContext);
        }
    }
    
    /**
     * Initialise and register notification broadcasts of email provider
     */
    private void initEmailReceiver(final Context ctx) {
        mEmailNotiReceiver = new NotificationReceiver();
        IntentFilter noti_filter_email = new IntentFilter();
        noti_filter_email.addAction("com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM");
        noti_filter_email.addAction("com.samsung.accessory.intent.action.CHECK_NOTIFICATION_ITEM");
        // AOSP brodcasts
        noti_filter_email.addAction("com.android.email.intent.action.REPLY_BACKGROUND_SENT");
        noti_filter_email.addAction("com.android.email.intent.action.SEND_BACKGROUND_SENT");
        // Samsung customized broadcasts
        noti_filter_email.addAction("com.samsung.android.email.intent.action.REPLY_BACKGROUND_SENT");
        noti_filter_email.addAction("com.samsung.android.email.intent.action.SEND_BACKGROUND_SENT");
        noti_filter_email.addAction("com.samsung.android.email.intent.action.NOTIFY_DOWNLOAD_ATTACHMENT_SUCCESS");
        noti_filter_email.addAction("com.samsung.android.email.intent.action.NOTIFY_DOWNLOAD_ATTACHMENT_FAILED");
        noti_filter_email.addAction("com.samsung.android.email.intent.action.ACTION_ACCESSORY_REMOTE_WIPE");
        noti_filter_email.addAction("com.samsung.android.email.intent.action.ACTION_ACCOUNT_SYNC_ON_OFF_CHANGED");
        // An intent matches only if all its categories are in the filter, so adding this category
        // does not exclude broadcasts sent without categories.
        noti_filter_email.addCategory(Intent.CATEGORY_APP_EMAIL);
        // Only broadcasters holding the chosen permission reach this receiver. The choice is made
        // once here; a later package change updates the type but does not re-register.
        ctx.registerReceiver(mEmailNotiReceiver, noti_filter_email, SAEmailConfig.isNewEmail()?
                "com.samsung.android.email.permission.ACCESS_PROVIDER"
                : "com.android.email.permission.ACCESS_PROVIDER", null);
    }

    /**
     * Initialise and register notification broadcasts from host manager
     */
    private void initHMReceiver(final Context ctx) {
        mHMNotiReceiver = new NotificationReceiver();
        IntentFilter noti_filter_hostManager = new IntentFilter();
        noti_filter_hostManager.addAction("com.samsung.android.hostmanager.DEVICEINFO_CONNECTED");
        noti_filter_hostManager.addAction("android.accessory.device.action.DETACHED");
        noti_filter_hostManager.addAction("android.intent.hostmanager.action.GEAR_WEAR_ONOFF_SETTING_UPDATE");

        ctx.registerReceiver(mHMNotiReceiver, noti_filter_hostManager,
                "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);
    }

    /**
     * Initialise and register notification broadcasts of system
     */
    private void initSystemReceiver(final Context ctx) {
        mSystemNotiReceiver = new NotificationReceiver();
        IntentFilter noti_filter_system = new IntentFilter();
        noti_filter_system.addAction("android.accounts.LOGIN_ACCOUNTS_CHANGED");

        // SCREEN_OFF is delivered only to receivers registered at runtime, not to manifest
        // receivers.
        noti_filter_system.addAction("android.intent.action.SCREEN_OFF");

        ctx.registerReceiver(mSystemNotiReceiver, noti_filter_system);
    }

    /**
     * Initialise and register package status broadcasts of system
     */
    private void initPackageStatusReciver(final Context ctx) {
        // Below Android N no package receiver is registered, and mPackageStatusReceiver stays
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            IntentFilter noti_filter_package = new IntentFilter();
            noti_filter_package.addAction("android.intent.action.PACKAGE_REMOVED");
            noti_filter_package.addAction("android.intent.action.PACKAGE_ADDED");
            // Package broadcasts carry a package: data URI, and a filter without a matching scheme
            // would never match them.
            noti_filter_package.addDataScheme("package");

            mPackageStatusReceiver = new PackageStatusReceiver();
            ctx.registerReceiver(mPackageStatusReceiver, noti_filter_package);
        }
    }

    private static class PackageStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if  (Intent.ACTION_PACKAGE_REMOVED.equals(action) || Intent.ACTION_PACKAGE_ADDED.equals(action) ) {
                SAEmailNotiLogs.LogD(TAG, "check email package status by action " + action);
                // Any package add or remove triggers a re-check; the intent's package name is not
                // examined.
                SAEmailConfig.updateEmailType(context, true);
            }
        }
    }

    /**
     * Initialise and register retry receiver
     */
    private void initRetrySendingEmailReceiver(final Context ctx) {
        IntentFilter filter = new IntentFilter();
        mRetrySendingEmail = new RetrySendingEmailReceiver();
        // Adding Actions to Intent Filter
        filter.addAction("RETRY_ALGORITHM_PHONE_TO_GEAR");
        // Only senders holding this permission can trigger the retry receiver.
        ctx.registerReceiver(mRetrySendingEmail, filter, "com.samsung.accessory.saproviders.saemail.RETRY_ALGORITHM",
                null);
    }

    /**
     * Initialise and register receivers
     */
    private void initReceivers(final Context ctx) {
        // Initialise and register broadcasts of email provider
        initEmailReceiver(ctx);

        // Initialise and register broadcasts from hostmanager
        initHMReceiver(ctx);

        // Initialise and register broadcasts of system
        initSystemReceiver(ctx);

        //Initialising retry algorithm receiver
        initRetrySendingEmailReceiver(ctx);

        //Initialising email package status reciver for Android N
        initPackageStatusReciver(ctx);
    }

    /**
     * Initialise Observers to check changes in email policy, vips and accounts
     */
    private void initObservers(final Context ctx) {
        // Observer callbacks arrive on the Looper of the thread that creates these Handlers.
        mEASPolicyObserver = new SAEmailEASPolicyCheckObserver(new Handler(), ctx);
        // Passing true also delivers changes on descendant URIs of the policy URI.
        sContext.getContentResolver().registerContentObserver(SAEmailConfig.getPolicyUri(), true, mEASPolicyObserver);

        mVIPObserver = new SAEmailPrioritySenderObserver(new Handler(), ctx);
        sContext.getContentResolver().registerContentObserver(SAEmailConfig.getVipListUri(), true, mVIPObserver);

        // email account observer
        mAccountObserver = new SAEmailAccountObserver(new Handler());
        // One observer watches both the insert and the delete URI. onChange() does not tell them
        // apart and always calls sendAccountDataIfChanged(true).
        sContext.getContentResolver().registerContentObserver(SAEmailConfig.getNotifierAccountUri("insert"), true,
                mAccountObserver);
        sContext.getContentResolver().registerContentObserver(SAEmailConfig.getNotifierAccountUri("delete"), true,
                mAccountObserver);
    }

    /**
     * Initialize SAEmailFTService
     */
    private void initSAEmailFTService() {
        SAEmailNotiLogs.LogD(TAG, "initSAEmailFTService");

        mSAEmailFTService = new SAEmailFTService(
                SAEmailProviderImpl.this,
                new RequestFindPeerAgentsListener() {

                    @Override
                    public void onRequest(final int requestMode) {
                        // File-transfer peer lookups are tagged SERVICE_COMMAND_SEND_FILE, so they
                        // can be told apart from plain SERVICE_COMMAND_FIND_PEER requests.
                        findPeers(requestMode, SERVICE_COMMAND_SEND_FILE);
                    }
                });
    }

    /**
     * Initialize Accessory class
     */
    private boolean initSAccessory() {
        boolean result = true;
        SA mAccessory = new SA();
        try {
            mAccessory.initialize(sContext);
        } catch (SsdkUnsupportedException e) { // the device does not have
                                               // required packages
            int errType = e.getType();
            // The error type only selects the log message. Any type still leads to a false return,
            // and onCreate() continues either way.
            if (errType == 0 || errType == 1) {
                SAEmailNotiLogs.LogE(TAG, "Device is not supported SAccessory");
            } else if (errType == 2) {
                SAEmailNotiLogs.LogE(TAG, "Need to install SAccessory");
            } else if (errType == 3) {
                SAEmailNotiLogs.LogE(TAG, "Need to update SAccessory");
            }
            e.printStackTrace();
            result = false;
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "Can not initialize SAccessory");
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Bind the IU host manager service when it is not bound yet
     */
    private void bindHMServiceIfNeeded() {
        if (mIUHostManager == null) {
            SAEmailNotiLogs.LogD(TAG, "IU::HostManager  == null ");
            SAEmailNotiLogs.LogD(TAG, "IU::bindHMService()");
            Intent intent = new Intent("com.samsung.android.hostmanager.service.IUHostManager");
            // Binding needs an explicit package, because bindService rejects implicit intents on
            // current Android versions.
            intent.setPackage(sContext.getPackageName());
            // With flags 0 the bind does not start the service; it only connects if the service is
            // already running. mIUHostManager may still be null after this method returns, so
            // callers must check it.
            sContext.bindService(intent, mHMServiceConn, 0);
            try {
                // Blocks the caller for 100 ms plus up to 500 ms, about 600 ms at worst.
                // onServiceConnected is delivered on the main thread, so calling this from the
                // main thread means the connection cannot arrive during the wait.
                Thread.sleep(100);
                synchronized (mWaiter) {
                    mWaiter.wait(500);
                }
            } catch (InterruptedException e) {
                Log.d(TAG, "IU::bindHMService sleep error");
            }
        }
    }

    /**
     * Bind the IC host manager service when it is not bound yet
     */
    private void bindICHMServiceIfNeeded() {
        if (mICHostManager == null) {
            SAEmailNotiLogs.LogD(TAG, "IC::HostManager  == null ");
            SAEmailNotiLogs.LogD(TAG, "IC::bindHMService()");
            Intent intent = new Intent("com.samsung.android.hostmanager.service.ICHostManager");
            intent.setPackage(sContext.getPackageName());
            // Same rules as the IU binding: no auto-create, and the caller waits up to about 600
            // ms.
            sContext.bindService(intent, mICHMServiceConn, 0);
            try {
                Thread.sleep(100);
                synchronized (mICHMWaiter) {
                    mICHMWaiter.wait(500);
                }
            } catch (InterruptedException e) {
                Log.d(TAG, "IC::bindHMService sleep error");
            }
        }
    }
    
    private static class AttDownTimer {
        long mMsgId = -1;
        long mAttId = -1;
        
        Timer mTimer = null;
        
        AttDownTimer(long msgId, long attId) {
            mMsgId = msgId;
            mAttId = attId;
            // Each AttDownTimer owns its own Timer background thread until cancel() is called.
            mTimer = new Timer();
        }
        
        public boolean compare(long msgId, long attId) {
            boolean ret = false;
            
            if (mMsgId == msgId && mAttId == attId)  {
                ret = true;
            }
            
            return ret;
        }
        
        public void cancel() {
            mMsgId = -1;
            mAttId = -1;
            
            // A cancelled java.util.Timer cannot schedule again, so a new AttDownTimer is needed
            // afterwards. The ids reset to -1, so compare(-1, -1) is true on a cancelled timer.
            mTimer.cancel();
        }
        
        public void schedule(TimerTask delayTask, long delay) {
            // A TimerTask can be scheduled only once; scheduling the same task again throws
            // IllegalStateException.
            mTimer.schedule(delayTask, delay);
        }
    }

    private class LocalBinder extends Binder {
        public SAEmailProviderImpl getService() {
            return SAEmailProviderImpl.this;
        }
    }

    private static class GearSupportList {
        /**
         * All flags default to false and gearName to empty, so no peer capability is assumed until
         * the fields are filled in.
         */
        public boolean isAckSupport = false;
        public boolean isSyncableIgnoreNotiSetting = false;
        public boolean isSyncOffSupport = false;
        public boolean isSupportFullSync = false;
        public String gearName = "";
        public HashMap<String, Boolean> policySupportList = new HashMap<String, Boolean>();
    }

    private class SAEmailAccountObserver extends ContentObserver {
        public SAEmailAccountObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            SAEmailNotiLogs.LogD("SAEmailAccountObserver", "uri : " + uri);
            // Every change seen on the observed uri triggers the account check; data is sent only
            // if it changed.
            SAEmailProviderImpl.this.sendAccountDataIfChanged(true);
        }
    }

    /**
     * Listener used to request finding peer agents.
     */
    public interface RequestFindPeerAgentsListener {
        /**
         * @param requestMode mode of the request
         */
        public void onRequest(int requestMode);
    }


    /**
     * Starts one worker thread that serves both mMessageHandler and mSendHandler, so
     * incoming-message dispatch and socket writes never overlap. Calling this again replaces both
     * handlers with ones bound to a fresh thread.
     */
    private void initializeHandler() {
        HandlerThread workerThread = new HandlerThread("THR:SAEmailNotiProviderWorker");

        // If the worker thread dies, the stack trace is logged and initializeHandler() runs again.
        // A new thread and new handlers are created, so later posts go to the replacement.
        // Messages still queued on the dead looper are not carried over.
        workerThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {

                SAEmailNotiLogs.LogE(TAG, "Unfortunately [Notification] Sub-thread has crashed.");

                Writer result = new StringWriter();
                PrintWriter printWriter = new PrintWriter(result);
                ex.printStackTrace(printWriter);
                String stacktrace = result.toString();
                printWriter.close();

                SAEmailNotiLogs.LogE(TAG, stacktrace);



                initializeHandler();
            }
        });

        workerThread.start();

        mMessageHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {


                switch (msg.what) {
                    case MESSAGE_RECEIVED:
                        SAEmailNotiLogs.LogD(TAG, ">>> Sub-thread of processing Other BR messages <<<");
                        final SAEmailJsonDataModel.MessageStruct data = (SAEmailJsonDataModel.MessageStruct) msg.obj;


                        // The ack check comes before the channel check, so an "email-ack" payload
                        // is stored for retry bookkeeping even when it arrives on channel 100. Any
                        // other data that is not on channel 100 is dropped.
                        if (data.mData.contains("email-ack")) {
                            SAEmailNotiLogs.LogI(TAG, "EMAIL_ACK_MESSAGE");
                            // mRetryAck is locked because it is read outside this thread. This add
                            // must finish before checkForAckReceived() looks at the list.
                            synchronized (mRetryAck) {
                                mRetryAck.add(data.mData.toString());
                            }
                            checkForAckReceived();


                        } else if (data.mChannelId == EMAIL_NOTI_CHANNEL_ID) {
                            // A single-thread executor keeps channel-100 messages in arrival order
                            // while taking the parsing off the handler thread.
                            mIncomingMessageExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    IncomingMessage(data.mConnectedPeerId, data.mChannelId, data.mData);
                                }
                            });
                        }
                        break;
                    case COMEIN_RECEIVED:
                        final Intent comeinintent = (Intent) msg.obj;
                        SAEmailNotiLogs.LogD(TAG, ">>> Sub-thread of processing Alert BR messages <<<");
                        SAEmailUtils.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                NewMessageNotiComeIn(comeinintent);
                            }
                        });
                        break;
                    case NOTI_CHECK_RECEIVED:
                        // This is set before any early return below, so a check event always marks
                        // send state as needed, even when nothing is sent.
                        updateSendStateNeeded(true);
                        final Intent checkIntent = (Intent) msg.obj;
                        SAEmailUtils.runAsync(new Runnable() {

                            @Override
                            public void run() {
                                // Full-sync mode resends every notification. In one-APK builds it
                                // does so without first updating the array for the account.
                                int accId = getAccountIdFromNotiId(checkIntent, sContext);
                                if (isSupportFullSync()) {
                                    if (!isEmailNotiEnabled()) {
                                        return;
                                    } else {

                                        if (SAEmailConfig.isOneApkEmail()) {
                                            sendAllNotisToGear();
                                        } else {

                                            updateNotiArray(accId, null);

                                            sendAllNotisToGear();
                                        }
                                    }
                                } else {

                                    // The non-full-sync path keeps per-notification state. Each
                                    // return below skips the final
                                    // sendAccountDataIfChanged(false).
                                    if (isATTBlockMode("email-checked-ind")) {
                                        return;
                                    }

                                    boolean isAccountDeleted = isAccountDeleted(accId);

                                    String pkgName = checkIntent.getStringExtra("NOTIFICATION_PACKAGE_NAME");
                                    // A missing NOTIFICATION_ID reads as 0, and a missing
                                    // NOTIFICATION_LAUNCHED reads as true.
                                    int notiId = checkIntent.getIntExtra("NOTIFICATION_ID", 0);

                                    if (returnCaseS2NotiCheck(notiId, pkgName)) {
                                        SAEmailNotiLogs.LogD(TAG, "invalid notiId : " + notiId + " or pkgName : " + pkgName);
                                        return;
                                    }

                                    // A deleted account is still processed while email
                                    // notifications are disabled, so its cleared state reaches the
                                    // peer.
                                    if (!isEmailNotiEnabled() && !isAccountDeleted) {
                                        return;
                                    }
                                    boolean notiLaunched = checkIntent.getBooleanExtra("NOTIFICATION_LAUNCHED", true);


                                    // In the alerted case, the clear is only recorded in the
                                    // cleared DB, and only when the alerted DB holds items for
                                    // this account. Otherwise the clear is sent now and the
                                    // already-sent record is removed first.
                                    if (isAlertedCase(false)) {


                                        if (mS2AlertedMsgDB.hasOneAccountItems(accId)) {
                                            saveNotiToClearedDB(accId, notiId, pkgName, isAccountDeleted, notiLaunched);
                                        }
                                    } else {

                                        deleteAlreadySentItem(accId);
                                        sendClearNotiResult(pkgName, notiId, isAccountDeleted, accId, notiLaunched);
                                        if (isAccountDeleted) {
                                            deleteStatesByAccountDeleted(accId);
                                        }
                                    }
                                }


                                sendAccountDataIfChanged(false);
                            }
                        });

                        break;

                }
            }
        };


        mSendHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case REQUEST_SEND:
                        SAEmailJsonDataModel.SendMessageStruct ms = (SAEmailJsonDataModel.SendMessageStruct) msg.obj;
                        // The listener always gets exactly one onFinished call. It gets false when
                        // there is no connection map, no message, or no connection for the peer
                        // id.
                        if (mConnectionsMap != null && ms != null) {

                            // The peer id string is the key produced in
                            // onServiceConnectionResponse, so it is parsed back to the Integer map
                            // key.
                            int connectionPeerId = Integer.parseInt(ms.mConnectedPeerId);
                            SAEmailNotiLogs.LogD(TAG, "Write start -- ConnectedPeerId:" + connectionPeerId);
                            SANotiProviderConnection uHandler = mConnectionsMap.get(connectionPeerId);
                            if (uHandler != null) {
                                SAEmailNotiLogs.LogD(TAG, "write");

                                boolean sent = true;
                                try {
                                    uHandler.secureSend(EMAIL_NOTI_CHANNEL_ID, ms.mData.getBytes());

                                } catch (IOException e) {
                                    e.printStackTrace();
                                    sent = false;
                                }
                                if (ms.mSendFinishedListener != null) {
                                    ms.mSendFinishedListener.onFinished(sent);
                                }
                            } else {
                                SAEmailNotiLogs.LogE(TAG, "Connection was not established yet.");
                                if(mConnectionsMap != null) {
                                    StringBuilder sb = new StringBuilder();
                                    Set<Integer> set = mConnectionsMap.keySet();
                                    SAEmailNotiLogs.LogE(TAG, "mConnectionsMap size : " + mConnectionsMap.size() + " mConnectedPeerId : " + mConnectedPeerId);
                                    if(set != null) {
                                        for (Integer i : set) {
                                            sb.append(" ").append(String.valueOf(i));
                                        }
                                    }
                                    SAEmailNotiLogs.LogE(TAG, "ID : " + sb.toString());
                                }
                                else
                                {
                                    SAEmailNotiLogs.LogE(TAG, "mConnectionsMap is null");
                                }

                                if (ms.mSendFinishedListener != null) {
                                    ms.mSendFinishedListener.onFinished(false);
                                }
                            }
                        } else {
                            if(ms != null) {
                                if (ms.mSendFinishedListener != null) {
                                    ms.mSendFinishedListener.onFinished(false);
                                }
                            }
                        }
                        break;

                }
            }
        };
    }

    @Override
    public void releaseAgent() {
        SAEmailNotiLogs.LogD(TAG, "releaseAgent()");
        // Local cleanup runs before the SDK releases the agent.
        onDestroy();
        super.releaseAgent();
    }


    public void onDestroy() {
        SAEmailNotiLogs.LogI(TAG, "Service Stopped.");
        if (sContext != null) {
            sContext.unregisterReceiver(mEmailNotiReceiver);
            sContext.unregisterReceiver(mHMNotiReceiver);
            sContext.unregisterReceiver(mSystemNotiReceiver);
            sContext.unregisterReceiver(mRetrySendingEmail);
            if (mPackageStatusReceiver != null) {
                sContext.unregisterReceiver(mPackageStatusReceiver);
            }

        }
        // Observers are unregistered before the looper quits, so no further change callbacks are
        // handled during teardown.
        sContext.getContentResolver().unregisterContentObserver(mVIPObserver);
        sContext.getContentResolver().unregisterContentObserver(mEASPolicyObserver);
        sContext.getContentResolver().unregisterContentObserver(mAccountObserver);
        mIUHostManager = null;
        // Quitting the looper discards messages still queued on both handlers, because they share
        // it.
        mMessageHandler.getLooper().quit();
        ((ExecutorService) mIncomingMessageExecutor).shutdown();
        if(mSAEmailFTService != null) {
            mSAEmailFTService.release();
            mSAEmailFTService = null;
        }
        // Connections close after the file-transfer service is released. instance is cleared last.
        closeConnection();
        instance = null;
    }

    private boolean closeConnection() {
        if (mConnectionsMap != null) {
            // The keys are copied into a list so entries can be removed from the map while
            // iterating without a ConcurrentModificationException.
            List<Integer> listConnections = new ArrayList<Integer>(mConnectionsMap.keySet());
            if (listConnections != null) {
                for (Integer s : listConnections) {
                    SAEmailNotiLogs.LogI(TAG, "KEYS found are" + s);
                    mConnectionsMap.get(s).close();
                    mConnectionsMap.remove(s);
                }
            }

        } else {
            SAEmailNotiLogs.LogE(TAG, "mConnectionsMap is null");
        }
        // The return value is always true.
        return true;
    }

    private void requestConnect() {
        // Discovery starts when no connection has ever been made, or when the stored id has no
        // live connection. The calling thread then blocks for 500 ms.
        if (mConnectionsMap == null) {
            SAEmailNotiLogs.LogI(TAG, "Start to find available peers");
            findPeers(2, 1);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                android.util.Log.d(TAG, "requestConnect sleep error");
            }
        } else if(mConnectionsMap != null) {
                SAEmailNotiLogs.LogD(TAG, "Connect -- ConnectedPeerId:" + mConnectedPeerId);
                SANotiProviderConnection uHandler = mConnectionsMap.get(Integer.parseInt(mConnectedPeerId));
                if (uHandler == null) {
                    findPeers(2, 1);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        android.util.Log.d(TAG, "requestConnect sleep error");
                    }
                } else {
                    SAEmailNotiLogs.LogI(TAG, "requestConnect :: Connection is already established");
                }
            }
        else {
            SAEmailNotiLogs.LogI(TAG, "requestConnect :: Connection is already established");
        }
    }

    private void findPeers(int requestMode, int serviceCommand) {
        SAEmailNotiLogs.LogI(TAG, "findPeers()");
        // Command 1 is never queued. Any other command waits in mCommandQueue while peers are
        // searched for.
        if (serviceCommand != 1) {
            mCommandQueue.offer(serviceCommand);
        }
        findPeerAgents();
    }

    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
        if (peerAgents != null) {
            for (SAPeerAgent peerAgent : peerAgents) {
                SAEmailNotiLogs.LogI(TAG, "onPeerAgentAvailable: Use this info when you want provider to initiate peer id = " + peerAgent.getPeerId());
                SAEmailNotiLogs.LogD(TAG, "onFindPeerAgentResponse : result = " + result);
                // Transport 16 is recorded as SCS and 2 as BT, and both become mPeerAgent.
                // Transport 1 (Wi-Fi) is handed to the file-transfer service, which starts sending
                // files immediately.
                if (result == 0) {
                    SAEmailNotiLogs.LogD(TAG, "onFindPeerAgentResponse : PEER_AGENT_FOUND \n" + " appName = " + peerAgent.getAppName() + " deviceName = "
                            + peerAgent.getAccessory().getName() + " productId = " + peerAgent.getAccessory().getProductId() + " profileVersion = "
                            + peerAgent.getProfileVersion() + " vendorId = " + peerAgent.getAccessory().getVendorId());

                    if(peerAgent.getAccessory().getTransportType() == 16)
                    {
                        android.util.Log.d(TAG, "SCS connected");
                        SAEmailConfig.setTransportType(SAEmailConfig.TRANSPORT.SCS.TYPE());
                        mPeerAgent = peerAgent;
                    }
                    else if(peerAgent.getAccessory().getTransportType() == 2)
                    {
                        android.util.Log.d(TAG, "BT connected");
                        SAEmailConfig.setTransportType(SAEmailConfig.TRANSPORT.BT.TYPE());
                        mPeerAgent = peerAgent;
                    }
                    else if(peerAgent.getAccessory().getTransportType() == 1)
                    {
                        android.util.Log.d(TAG, "WIFI connected");
                        mSAEmailFTService.setWifiPeerAgent(peerAgent);

                        mSAEmailFTService.sendFilesToPeer(peerAgent);
                    }

                }

                SAEmailNotiLogs.LogE(TAG, "requestServiceConnection : " + peerAgent.getPeerId());
                // A service connection is requested for every returned peer, whatever the result
                // code.
                requestServiceConnection(peerAgent);
            }
        } else {
            SAEmailNotiLogs.LogE(TAG, "onFindPeerAgentResponse : No matching peers found for Message provider consumer");
        }
    }

    @Override
    protected void onError(SAPeerAgent peerAgent, String error, int errorCode) {
        SAEmailNotiLogs.LogE(TAG, "ERROR: " + errorCode + ": " + error);
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket uThisConnection, int result) {
        SAEmailNotiLogs.LogD(TAG, getClass().getSimpleName() + " - onServiceConnectionResponse");

            // While the user is still locked (direct boot), even a successful connection is
            // closed and not stored.
            if (!FileEncryptionUtils.isUserUnlocked(sContext))
            {
                SAEmailNotiLogs.LogD(TAG, "onServiceConnectionResponse - directboot : just return. do nothing");
                if (uThisConnection != null) {
                    uThisConnection.close();
                }
            }
            else  if (result == 0)
            {
                if (peerAgent != null)
                {
                    SAPeerAgent agent = peerAgent;

                    // Wi-Fi sockets are not kept in mConnectionsMap. Only non-Wi-Fi transports can
                    // be used by the send handler.
                    if(agent.getAccessory().getTransportType() != 1)
                    {

                        myConnection = (SANotiProviderConnection) uThisConnection;
                        if (mConnectionsMap == null) {
                            mConnectionsMap = new HashMap<Integer, SANotiProviderConnection>();
                        }
                        // The connection id starts from the low 8 bits of the clock, in the range
                        // 0..255, and moves to the next value not used by a live connection.
                        // For example, 1000 ms & 255 = 232.
                        int connectionId = (int) (System.currentTimeMillis() & 255);
                        while (mConnectionsMap.containsKey(connectionId)) {
                            connectionId = (connectionId + 1) & 255;
                        }
                        myConnection.mConnectionId = connectionId;
                        mConnectionsMap.put(myConnection.mConnectionId, myConnection);
                        // The id also becomes the current peer id that later sends and
                        // requestConnect look up.
                        mConnectedPeerId = String.valueOf(myConnection.mConnectionId);
                        SAEmailNotiLogs.LogD(TAG, "onServiceConnection connectionID = " + myConnection.mConnectionId + " _ mConnectedPeerId : " + mConnectedPeerId);
                        SAEmailNotiLogs.LogD(TAG, "Connection established with RemotePeer");

                    }

                    if(agent.getAccessory().getTransportType() == 16)
                    {
                        SAEmailNotiLogs.LogD(TAG, "SCS connected");
                        SAEmailConfig.setTransportType(SAEmailConfig.TRANSPORT.SCS.TYPE());
                        mPeerAgent = agent;
                    }
                    else if(agent.getAccessory().getTransportType() == 2)
                    {
                        SAEmailNotiLogs.LogD(TAG, "BT connected");
                        SAEmailConfig.setTransportType(SAEmailConfig.TRANSPORT.BT.TYPE());
                        mPeerAgent = agent;
                    }
                    else if(agent.getAccessory().getTransportType() == 1)
                    {
                        android.util.Log.d(TAG, "WIFI connected");
                        mSAEmailFTService.setWifiPeerAgent(agent);
                        mSAEmailFTService.sendFilesToPeer(agent);
                    }


                } else {
                    SAEmailNotiLogs.LogE(TAG, "SASocket object is null");
                }


    } else if (result == 1029) {
        SAEmailNotiLogs.LogE(TAG, "onServiceConnectionResponse result error = CONNECTION_ALREADY_EXIST");
        // A value of -1 means no connection loss has been recorded.
        if (mLostTime != -1) {
            Date d = new Date(mLostTime);
            if (mLostDescription != null) {
                SAEmailNotiLogs.LogE(TAG, "Latest lost time : " + d.toString() + " real lost time : " + mLostDescription);
            }
        } else {
            SAEmailNotiLogs.LogE(TAG, "not losted.");
        }
    } else if (result == 1030) {
        SAEmailNotiLogs.LogE(TAG, "onServiceConnectionResponse result error = CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE");
    } else {
        SAEmailNotiLogs.LogE(TAG, "onServiceConnectionResponse result error = " + result);
    }
}

/**
 * Incoming data is wrapped and posted as what 0, so handling moves off the SDK callback thread
 * onto the worker thread.
 */
private void onDataAvailableonChannel(String uConnectedPeerId, long channelId, String data) {
    SAEmailNotiLogs.LogI(TAG, "onDataAvailableonChannel()");

    SAEmailJsonDataModel.MessageStruct ms = new SAEmailJsonDataModel.MessageStruct(uConnectedPeerId, channelId, data);

    Message m = mMessageHandler.obtainMessage(MESSAGE_RECEIVED, ms);
    mMessageHandler.sendMessage(m);
}

    private void IncomingMessage(String uConnectedPeerId, long channelId, String data) {
        SAEmailNotiLogs.LogI(TAG, " This is response received" + data);
        SAEmailNotiLogs.LogI(TAG, "incoming data on channel = " + channelId + ": from peer =" + uConnectedPeerId);
        String payload = new String(data);
        mConnectedPeerId = uConnectedPeerId;
        if (payload.contains("email-launch-req")) {
            handleLaunchReq(data);
        } else if (payload.contains("email-policy-status-ind")) {
            handlePolicyStatusInd(data);
        } else if (payload.contains("email-update-ind")) {
            handleNotiUpdateReq(data);
        } else if (payload.contains("email-mail-state-ind")) {
            handleMailStateInd(data);
        } else if (payload.contains("email-attachment-check-req")) {
            handleAttCheckReq(data);
        } else if (payload.contains("email-attachment-download-req")) {
            handleAttDownReq(data);
        } else if (payload.contains("email-inline-image-download-req")) {
            handleInlineImageDownReq(data);
        } else if (payload.contains("email-reply-req")) {
            handleEmailReplyReq(data);
        } else if (payload.contains("email-init-req")) {
            handleEmailInitReq(data);
        } else if (payload.contains("email-moreover-req")) {
            handleMoreoverReq(data);
        } else if (payload.contains("email-send-req")) {
            handleEmailSendReq(data);
        } else if (payload.contains("email-recipients-req")) {
            handleGetRecipientsReq(data);
        } else if (payload.contains("email-originalmsg-req")) {
            handleOriginMsgReq(data);
        } else if (payload.contains("email-showondevice-ind")) {
            handleShowOnDeviceInd(data);
        } else if (payload.contains("email-irm-req")) {
            handleIrmReq(data);
        } else if (payload.contains("email-multi-req")) {
            handleMultiReq(data);
        } else if (payload.contains("email-launch-composer-req")) {
            handleLaunchComposerReq(data);
        } else if (payload.contains("email-latest-timestamp-res")) {
            HashMap<Integer, Long> latestTimeStamps = parseLatestTimeStampRes(data);
            if (latestTimeStamps.size() != 0) {
                try {
                    JSONObject obj = new JSONObject(data);
                    boolean isScreenOff = obj.getBoolean("isScreenOff");
                    boolean isInitialSync = obj.getBoolean("isInitialSync");
                    sendMailsAndStatesToGear(latestTimeStamps, isScreenOff, isInitialSync);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (payload.contains("email-fetch-mails-req")) {
            sendAckMessage(data);
            HashMap<Integer, ArrayList<Integer>> itemIdList = parseFetchMailsReq(data);
            sendAllFetchedEmails(sContext, itemIdList, isHiddenBodyData(), "email-fetch-mails-res");
            sendAllNotisToGear();
        } else if (payload.contains("email-sync-off-res")) {
            int accountId = parseSyncOffMessage(data, "email-sync-off-res");
            if (accountId != -1) {
                Intent intent = new Intent("com.samsung.android.email.intent.action.ACTION_EMAIL_SYNC_OFF_RES_FROM_GEAR", null);
                intent.putExtra("accountId", accountId);
                BroadcastHelper.sendBroadcast(sContext, intent);
            }
        } else if (payload.contains("email-sync-off-req")) {
            int accountId = parseSyncOffMessage(data, "email-sync-off-req");
            if (accountId != -1) {
                SAEmailAccountInfoXml accInfoXml = SAEmailAccountInfoXml.getAccountInfoXml(sContext);
                if (accInfoXml != null) {
                    accInfoXml.setCheck(accountId, false);
                    sendSyncOffMessage(accountId, "email-sync-off-res");
                } else {
                    SAEmailNotiLogs.LogE(TAG, "EMAIL_SYNC_OFF_REQ, accInfoXml is null");
                }
            }
        }
    }
    
    private int parseSyncOffMessage(String data, String msg) {
        int accountId = -1;
        try {
            JSONObject json = new JSONObject(data);
            accountId = json.getInt("accountId");
        } catch (JSONException e) {
            SAEmailNotiLogs.LogE(TAG, msg + " : " + e.getMessage());
        }
        return accountId;
    }
    
    private void sendSyncOffMessage(int accountId, String msgId) {
        SAEmailJsonDM_FullSync.EmailSyncOffMessage syncOffResMsg = new SAEmailJsonDM_FullSync.EmailSyncOffMessage(getSeqId(), accountId, msgId);
        sendData(syncOffResMsg);
    }
    
    private void sendOneAccountAlertedEmailsForS2VP1(Context ctx, int accountId, ArrayList<Integer> itemList, boolean hiddenBodyData) {
        Uri URI = SAEmailConfig.getMessageUri();
        String[] PROJ = SAEmailConfig.MSG_PROJECTION;
        String SEL;
        String[] ARGS = null;
        String ORDER = null;

        StringBuffer selectionBuf = new StringBuffer();
        for (int i=0; i<itemList.size(); i++) {
            selectionBuf.append("_id= ").append(itemList.get(i));
            if (i < itemList.size() - 1)
                selectionBuf.append(" OR ");
        }
        SEL = selectionBuf.toString();

        sendOneAccountEmails(ctx, accountId, hiddenBodyData, "email-received-ind", URI, PROJ, SEL, ARGS, ORDER);
    }

    private void sendAllFetchedEmails(Context ctx, HashMap<Integer, ArrayList<Integer>> itemIdList, boolean hiddenBodyData, String msgId) throws ConcurrentModificationException{
        Uri URI = SAEmailConfig.getMessageUri();
        String[] PROJ = SAEmailConfig.MSG_PROJECTION;
        String SEL;
        String[] ARGS = null;
        String ORDER = null;

        for (int accountId : itemIdList.keySet()) {
            ArrayList<Integer> msgIdList = itemIdList.get(accountId);

            StringBuffer selectionBuf = new StringBuffer();
            for (int i=0; i<msgIdList.size(); i++) {
                selectionBuf.append("_id= ").append(msgIdList.get(i));
                if (i < msgIdList.size() - 1)
                    selectionBuf.append(" OR ");
            }
            SEL = selectionBuf.toString();

            sendOneAccountEmails(ctx, accountId, hiddenBodyData, msgId, URI, PROJ, SEL, ARGS, ORDER);
        }
    }
    
    private boolean isHiddenBodyData() {
        boolean isAppliedEncryptionPolicy = mEASPolicyObserver.isAppliedDeviceEncryption();
        boolean isAppliedGear = false;
        if (sGearSupportList.policySupportList.containsKey("requireDeviceEncryption")) {
            isAppliedGear = sGearSupportList.policySupportList.get("requireDeviceEncryption").booleanValue();
        }

        SAEmailNotiLogs.LogD(TAG, "isAppliedEncryptionPolicy : " + isAppliedEncryptionPolicy + ", isAppliedGear : " + isAppliedGear);
        return (isAppliedEncryptionPolicy && !isAppliedGear);
    }
    
    private void requestLatestTimeStamp(int accountId, boolean isScreenOff, boolean isInitialSync) {
        if (isATTBlockMode("email-latest-timestamp-req")) {
            return;
        }
        SAEmailJsonDM_FullSync.LatestTimeStmapRequestMessage timeStampMsg = new SAEmailJsonDM_FullSync.LatestTimeStmapRequestMessage(getSeqId(), accountId, isScreenOff, isInitialSync);
        sendData(timeStampMsg);
    }
    
    private HashMap<Integer, ArrayList<Integer>> parseFetchMailsReq(String data) {
        SAEmailNotiLogs.LogD(TAG, "parseFetchMailsReq()");

        int accountId = -1;
        HashMap<Integer, ArrayList<Integer>> itemIdList = new HashMap<Integer, ArrayList<Integer>>();
        ArrayList<Integer> itemIds = new ArrayList<Integer>();

        try {
            JSONObject msg = new JSONObject(data);
            accountId = msg.getInt("accountId");
            JSONObject param = msg.getJSONObject("param");

            JSONArray jsonArray = param.getJSONArray("itemId");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    int item = jsonArray.getInt(i);
                    itemIds.add(item);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        itemIdList.put(accountId, itemIds);
        return itemIdList;
    }
    
    private HashMap<Integer, Long> parseLatestTimeStampRes(String data) {
        
        HashMap<Integer, Long> latestTimeStamps = new HashMap<Integer, Long>();
        
        try {
            JSONObject jsonResp = new JSONObject(data);
            JSONArray json_accounts = jsonResp.getJSONArray("accounts");
            
            for (int i =0; i < json_accounts.length(); i++) {
                JSONObject json_account = (JSONObject) json_accounts.get(i);
                int accId = json_account.getInt("id");
                if(!SAEmailUtils.isAccountSyncOff(accId, sContext)){
                long timeStamp = json_account.getLong("timestamp");
                latestTimeStamps.put(accId, timeStamp);
                }
            }  
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return latestTimeStamps;
    }
    
    private boolean sendAllEmailsAfterTimestamp(HashMap<Integer, Long> latestTimeStamps, long before31daysTimestamp, Context ctx) {
        boolean ret = false;
        for (int accId : latestTimeStamps.keySet()) {
            long latestTimeStamp = latestTimeStamps.get(accId);
            latestTimeStamp = SAEmailUtils.getModifiedTimestampForReceivedInd(latestTimeStamp, before31daysTimestamp);
            
            Uri URI = SAEmailConfig.getMessageUri();
            String[] PROJ = SAEmailConfig.MSG_PROJECTION;
            String SELECTION = SAEmailConfig.PER_ACCOUNT_INBOX_EMAIL_SELECTION;
            String[] SELECTION_ARGS = { Integer.toString(accId), Long.toString(latestTimeStamp) };
            String ORDER = "timestamp DESC";
            boolean hasNewEmail = sendOneAccountEmails(ctx, accId, isHiddenBodyData(), "email-received-ind", URI, PROJ, SELECTION, SELECTION_ARGS, ORDER);
            if(ret == false && hasNewEmail)
                ret = hasNewEmail;
        }
        return ret;
    }

    private boolean sendOneAccountEmails(Context ctx, int accountId, boolean hiddenBodyData, final String msgId, Uri URI, String[] PROJ, String SELECTION, String[] SELECTION_ARGS, String ORDER) {
        boolean hasEmails = false;
        
        if (isATTBlockMode("email-received-ind")) {
            return hasEmails;
        }
        
        SAEmailDataEmail saEmailDataEmail = new SAEmailDataEmail(ctx);
        SAEmailDataEmail.PartialAccountInfo pai = saEmailDataEmail.getPartialAccountInfo(accountId);
        ArrayList<SAEmailJsonDM_FullSync.EmailItem> itemList = new ArrayList<SAEmailJsonDM_FullSync.EmailItem>();

        Cursor cursor = null;
        try {
            cursor = sContext.getContentResolver().query(URI, PROJ, SELECTION, SELECTION_ARGS, ORDER);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    int msgCount = cursor.getCount();
                    if (msgCount > 0) {
                        hasEmails = true;
                    }
                    for (int i = 0; i < msgCount; i++) {
                        SAEmailJsonDM_FullSync.EmailItem param = new SAEmailJsonDM_FullSync.EmailItem();
                        param.m_item_db_id = cursor.getInt(cursor.getColumnIndex("_id"));

                        param.m_main_text = saEmailDataEmail.modifyString(cursor.getString(cursor.getColumnIndex("subject")));

                        param.m_email_address = cursor.getString(cursor.getColumnIndex("fromList"));

                        param.m_date_time = cursor.getLong(cursor.getColumnIndex("timeStamp"));
                        param.m_is_read = cursor.getLong(cursor.getColumnIndex("flagRead")) == 1;
                        if (pai.imIsITPolicyAccount) {
                            param.m_favorite = cursor.getInt(cursor.getColumnIndex("flagStatus"));
                        } else {
                            param.m_favorite = cursor.getInt(cursor.getColumnIndex("flagFavorite"));
                        }
                        param.m_irm = cursor.getInt(cursor.getColumnIndex("IRMLicenseFlag"));

                        // 0x100 marks an SMS message
                        int messageType = cursor.getInt(cursor.getColumnIndex("messageType"));
                        param.m_is_sms = ((messageType & SAEmailDataEmail.MESSAGE_SMS) == SAEmailDataEmail.MESSAGE_SMS);

                        param.toList = cursor.getString(cursor.getColumnIndex("toList"));
                        param.ccList = cursor.getString(cursor.getColumnIndex("ccList"));
                        param.m_account_id = cursor.getInt(cursor.getColumnIndex("accountKey"));
                        itemList.add(param);

                        // send in batches of 50
                        if (itemList.size() == 50) {
                            itemList = getMessageBody(ctx, saEmailDataEmail, itemList);
                            itemList = makeFinalDataSet(itemList, saEmailDataEmail, pai, hiddenBodyData);
                            sendEmailData(msgId, itemList);
                            itemList.clear();
                        }

                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "sendOneAccountEmails : " + e.toString());
        } finally {
            SAEmailUtils.closeCursor(cursor);
        }

        // some emails remain to be sent and could be sent
        if (itemList.size() != 0) {
            itemList = getMessageBody(ctx, saEmailDataEmail, itemList);
            itemList = makeFinalDataSet(itemList, saEmailDataEmail, pai, hiddenBodyData);
            sendEmailData(msgId, itemList);
            itemList.clear();
        }
        return hasEmails;
    }

    private ArrayList<SAEmailJsonDM_FullSync.EmailItem> getMessageBody(Context ctx, SAEmailDataEmail saEmailDataEmail, ArrayList<SAEmailJsonDM_FullSync.EmailItem> itemList) {
        Cursor cursor = null;
        int i = 0;

        StringBuffer bodySelectionBuf = new StringBuffer();
        for (i = 0; i < itemList.size(); i++) {
            bodySelectionBuf.append("messageKey = ").append(itemList.get(i).m_item_db_id);
            if (i < itemList.size() - 1)
                bodySelectionBuf.append(" OR ");
        }

        Uri URI = SAEmailConfig.getBodyUri();
        String SEL = bodySelectionBuf.toString();

        try {
            cursor = sContext.getContentResolver().query(URI, null, SEL, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                for (i = 0; i < cursor.getCount(); i++) {

                    SAEmailJsonDM_FullSync.EmailItem param = itemList.get(i);

                    param.body_position = saEmailDataEmail.getMessageBodyPosition(param.m_item_db_id, cursor);

                    if (param.body_position != -1) {
                        param.plain_text = cursor.getString(cursor.getColumnIndex("textContent"));
                        param.html_text = cursor.getString(cursor.getColumnIndex("htmlContent"));
                    }
                }
            }
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "getMessageBody : " + e.toString());
        } finally {
            SAEmailUtils.closeCursor(cursor);
        }

        return itemList;
    }

    private ArrayList<SAEmailJsonDM_FullSync.EmailItem> makeFinalDataSet(ArrayList<SAEmailJsonDM_FullSync.EmailItem> itemList, SAEmailDataEmail saEmailDataEmail, SAEmailDataEmail.PartialAccountInfo pai, boolean hiddenBodyData) {
        if (itemList.size() != 0) {
            SAEmailJsonDM_FullSync.EmailItem param;

            // set final data to param for sending
            for (int i = 0; i < itemList.size(); i++) {
                param = itemList.get(i);

                //attach data
                ArrayList<SAEmailJsonDM_FullSync.AttachDataList> attachInfo = new ArrayList<SAEmailJsonDM_FullSync.AttachDataList>();
                int attCount = 0;

                //JSON image Data
                boolean bodyHasImage = false;
                ArrayList<SAEmailJsonDM_FullSync.ImageDataList> imageData = new ArrayList<SAEmailJsonDM_FullSync.ImageDataList>();

                //body_text
                String textContent = "";
                
                if(hiddenBodyData == false) {
                    
                    //get attached list info
                    attachInfo = saEmailDataEmail.getAttachInfo(param.m_item_db_id);
                    attCount = attachInfo.size();

                    if (param.body_position != -1) {
                        String htmlMsg = param.html_text;
                        textContent = param.plain_text;

                        if (htmlMsg != null) {
                            textContent = SAEmailDataEmailSnippet.fromHtmlTextWithImage(htmlMsg, htmlMsg.length());
                            bodyHasImage = SAEmailUtils.parseHtmlATag(htmlMsg.toUpperCase());
                            if (bodyHasImage) {
                                SAEmailNotiLogs.LogD(TAG, "body has image");
                            } else {
                                SAEmailNotiLogs.LogD(TAG, "body does not contain image");
                            }
                        }
                        if (textContent != null) {

                            //max length message process
                            boolean moreMsg = saEmailDataEmail.isMaxMsgLength(textContent);
                            if (moreMsg == true) {
                                char[] tempString = textContent.toCharArray();
                                char[] smallMsg = new char[500];
                                int length = Math.min(smallMsg.length, tempString.length);
                                for (int j = 0; j < length; j++) {
                                    smallMsg[j] = tempString[j];
                                }
                                String textMsg = new String(smallMsg, 0, length);
                                textContent = textMsg + "<tag:thisisover500>";
                            } else if (!moreMsg && !textContent.equals("")) {
                                textContent = textContent + "<tag:thisisover-1>";
                            }
                        }
                    }

                    //process for image data
                    if (textContent != null && !textContent.equals("")) {
                        List<String> urlList = SAEmailUtils.parseImageDatafromCid(textContent);
                        imageData = saEmailDataEmail.getImageData(urlList, param.m_item_db_id.intValue());
                    } else if (pai.imEmailSize == 0) {
                        textContent = "<tag:thisisover-1>";
                    } else {
                        textContent = "<tag:thisisover0>";
                    }
                }

                // For recipients
                int recipientsCount = 0;
                JSONArray toListArray = new JSONArray();
                JSONArray ccListArray = new JSONArray();
                if (param.toList != null) {
                    String[] addressArray = param.toList.split("\u0001");
                    for (int j = 0; j < addressArray.length; j++) {
                        toListArray.put(addressArray[j]);
                        recipientsCount++;
                    }
                }
                if (param.ccList != null) {
                    String[] addressArray = param.ccList.split("\u0001");
                    for (int j = 0; j < addressArray.length; j++) {
                        ccListArray.put(addressArray[j]);
                        recipientsCount++;
                    }
                }

                param.m_attached_num = attCount;
                param.m_photo = "";
                param.m_device_launch = "com.android.email";
                param.m_accessory_launch = "";
                param.m_has_image = bodyHasImage;
                param.m_type_distinguish = false;
                param.m_is_multiple_recipients = recipientsCount > 1 ? true : false;
                param.m_numberlist = saEmailDataEmail.getPhoneNumbers(-1);
                param.m_text_message = saEmailDataEmail.modifyString(textContent);
                param.m_contact_name = "";
                param.m_imagelist = imageData;
                param.m_attachslist = attachInfo;
                param.m_to_list_array = toListArray;
                param.m_cc_list_array = ccListArray;
                param.m_account_name = pai.imAccountName;
                param.m_display_name = pai.imDisplayName;
                param.m_is_eas = pai.imIsProtocolEasAccount;
                param.m_is_itpolicy = pai.imIsITPolicyAccount;
                param.m_alert_type = pai.imAlertType;
            }
        }
        return itemList;
    }

    /**
     * Accounts whose destination timestamp is -1, or whose query returns null, are left out of the
     * result, so it can hold fewer accounts than latestTimeStamps.
     */
    private HashMap<Integer, ArrayList<SAEmailJsonDM_FullSync.EmailState>> getStatesBeforeTimestamp(HashMap<Integer, Long> latestTimeStamps, long before31daysTimestamp, Context ctx) {
        HashMap<Integer, ArrayList<SAEmailJsonDM_FullSync.EmailState>> emailStatesForAllAccounts = new HashMap<Integer, ArrayList<SAEmailJsonDM_FullSync.EmailState>>();

        SAEmailDataEmail saEmailDataEmail = new SAEmailDataEmail(ctx);

        for (int accId : latestTimeStamps.keySet()) {
            long latestTimeStamp = latestTimeStamps.get(accId);
            long destinationTimestamp = SAEmailUtils.getDestinationTimestampForExistStateInd(latestTimeStamp, before31daysTimestamp);
            if (destinationTimestamp == -1) continue;

            ArrayList<SAEmailJsonDM_FullSync.EmailState> stateListForOneAccount = saEmailDataEmail.getStatesForEachAccount(accId, latestTimeStamp, destinationTimestamp);
            if (stateListForOneAccount != null) {
                emailStatesForAllAccounts.put(accId, stateListForOneAccount);
            }
        }

        return emailStatesForAllAccounts;
    }

    /**
     * Mails, states and notifications all go out on initial sync, when the screen is on, or when
     * an alert was held back and sending while the phone is in use is off. Otherwise only states
     * go out, and only when flagged as needed. Account data is checked every time.
     */
    private void sendMailsAndStatesToGear(HashMap<Integer, Long> latestTimeStamps, boolean isScreenOff, boolean isInitialSync) {
        long before31daysTimestamp = SAEmailUtils.getBefore31daysTimestamp();
        boolean isScreenOn = !isScreenOff;
        boolean isAlerted = isAlerted();

        // an account without a timestamp yet needs an initial sync
        if (!isInitialSync) {
            for (int accId : latestTimeStamps.keySet()) {
                if (latestTimeStamps.get(accId) == 0) {
                    isInitialSync = true;
                    break;
                }
            }
        }

        // STEP: MailData, StateInd, NotiInd
        if ((isInitialSync) || (isScreenOn) || (!canSendMsgAlsoWhileUsingPhone() && isAlerted)) {
            send3Messages(latestTimeStamps, before31daysTimestamp);
            // The held-back alert is cleared only on the full path, so the state-only path keeps
            // it pending.
            if (isAlerted) updateIsAlerted(false);
        }
        // STEP: StateInd
        else {
            if (isSendStateNeeded()) {
                sendStatesBeforeTimestampToGear(latestTimeStamps, before31daysTimestamp);
            }
        }

        sendAccountDataIfChanged(false);
    }

    /**
     * Order is mails, then states, then notifications. Notifications are sent only when
     * sendAllEmailsAfterTimestamp reports new mail.
     */
    private void send3Messages(HashMap<Integer, Long> latestTimeStamps, long before31daysTimestamp) {
        // STEP: MailData
        boolean hasNewEmail = sendAllEmailsAfterTimestamp(latestTimeStamps, before31daysTimestamp, sContext);
        // STEP: StateInd
        sendStatesBeforeTimestampToGear(latestTimeStamps, before31daysTimestamp);
        // STEP: NotiInd
        if (hasNewEmail) {
            sendAllNotisToGear();
        }
    }

    private void sendStatesBeforeTimestampToGear(HashMap<Integer, Long> latestTimeStamps, long before31daysTimestamp) {
        if (!isATTBlockMode("email-exist-state-ind")) {
            HashMap<Integer, ArrayList<SAEmailJsonDM_FullSync.EmailState>> statesForAllAccounts = getStatesBeforeTimestamp(latestTimeStamps, before31daysTimestamp, sContext);
            if (statesForAllAccounts.size() > 0) {
                for (int accId : statesForAllAccounts.keySet()) {
                    ArrayList<SAEmailJsonDM_FullSync.EmailState> statesForOneAccount = statesForAllAccounts.get(accId);
                    // The state map's keys are a subset of latestTimeStamps' keys, so this lookup
                    // always finds a value.
                    long timestamp = latestTimeStamps.get(accId);
                    sendEmailStateData(statesForOneAccount, timestamp, accId);
                }
            }

            // The flag is cleared even when no account had states. It stays set when the
            // block-mode check skips the send.
            updateSendStateNeeded(false);
        }
    }

    private void sendAllNotisToGear() {
        if (!isATTBlockMode("email-noti-ind")) {
            if (!isEmailNotiEnabled()) {
                SAEmailNotiLogs.LogD(TAG, "don't send noti-ind, return");
                return;
            }

            SAEmailDataEmail saEmailDataEmail = new SAEmailDataEmail(sContext);
            if (SAEmailConfig.isAfterOOSEmail(sContext) && !saEmailDataEmail.isEmailSettingsNotiEnabled()) {
                SAEmailNotiLogs.LogD(TAG, "Email settings notification off so don't send noti-ind, return");
                return;
            }

            ArrayList<Integer> notisForAllAccounts;

            // The one-APK build reads ids from the notification DB. Otherwise they come from the
            // in-memory map filled by updateNotiArray.
            if (SAEmailConfig.isOneApkEmail()) {
                notisForAllAccounts = saEmailDataEmail.getSyncOnShowingInboxNotisFromNotiDb();
            } else {
                notisForAllAccounts = getAllNotiFromArray();
            }

            // With the screen on and sending while in use disabled, notifications are still sent,
            // only without alert.
            boolean doAlert = true;
            if (cannotSyncDueToScreenIsOn()) {
                SAEmailNotiLogs.LogD(TAG, "Screen is ON but canSendMsgAlsoWhileUsingPhone is OFF,, so doAlert is false case");
                doAlert = false;
            }

            sendEmailNotiData(notisForAllAccounts, doAlert);
        }
    }

    /**
     * Flattens every account into one list. Ids carry no account, and the same id under two
     * accounts appears twice.
     */
    private ArrayList<Integer> getAllNotiFromArray() {
        ArrayList<Integer> notisForAllAccounts = new ArrayList<Integer>();
        synchronized (mShowingNotisOnDevice) {
            for (int accId : mShowingNotisOnDevice.keySet()) {
                SAEmailLightStorage.ShowingNotificationsOnDevice showingNotis = mShowingNotisOnDevice.get(accId);
                for (int i = 0; i < showingNotis.size(); i++) {
                    notisForAllAccounts.add(showingNotis.get(i));
                }
            }
            return notisForAllAccounts;
        }
    }

    /**
     * Resets capabilities to false. parseInitMessage then overwrites only the flags whose keys are
     * present and valid.
     */
    private void initSupportedList() {
        sGearSupportList.isSyncableIgnoreNotiSetting = false;
        sGearSupportList.isAckSupport = false;
        sGearSupportList.isSyncOffSupport = false;
        sGearSupportList.isSupportFullSync = false;
    }

    /**
     * Each key is read in its own try, so a missing or malformed key leaves only that capability
     * unchanged. Returns the peer's force-sync request, which is false when "param" or
     * "force-sync" is absent. Sync-off ids are appended to the caller's list; a bad entry stops
     * the loop but keeps earlier ones.
     */
    private boolean parseInitMessage(String data, ArrayList<Integer> syncOffAccIdList) {
        boolean isForceSync = false;

        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject(data).getJSONObject("param");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonData != null) {
            try {
                sGearSupportList.isAckSupport = jsonData.getBoolean("ack-support");
            } catch (JSONException e) {
                SAEmailNotiLogs.LogD(TAG, e.getMessage());
            }

            try {
                sGearSupportList.isSyncOffSupport = jsonData.getBoolean("sync-off-support");
            } catch (JSONException e) {
                SAEmailNotiLogs.LogD(TAG, e.getMessage());
            }

            try {
                sGearSupportList.isSupportFullSync = jsonData.getBoolean("full-sync-support");
            } catch (JSONException e) {
                SAEmailNotiLogs.LogD(TAG, e.getMessage());
            }

            try {
                sGearSupportList.gearName = jsonData.getString("device-name");
            } catch (JSONException e) {
                SAEmailNotiLogs.LogD(TAG, e.getMessage());
            }

            try {
                if (jsonData.has("force-sync")) {
                    isForceSync = jsonData.getBoolean("force-sync");
                }
            } catch (JSONException e) {
                SAEmailNotiLogs.LogD(TAG, e.getMessage());
            }

            try {
                JSONArray syncOffAccIds = jsonData.getJSONArray("sync-off-account-id");
                if (syncOffAccIds != null) {
                    int size = syncOffAccIds.length();
                    for (int i=0; i<size; i++) {
                        syncOffAccIdList.add(syncOffAccIds.getInt(i));
                    }
                }
            } catch (JSONException e) {
                SAEmailNotiLogs.LogD(TAG, e.getMessage());
            }

            try {
                String support = jsonData.getString("support");
                SAEmailNotiLogs.LogD(TAG, "support :  " + support);
                // Substring match: any support string containing "notiEnabled" sets the flag.
                if (support != null && support.contains("notiEnabled")) {
                    sGearSupportList.isSyncableIgnoreNotiSetting = true;
                }
            } catch (JSONException e) {
                SAEmailNotiLogs.LogD(TAG, e.getMessage());
            }


            try {
                JSONObject policySet = jsonData.getJSONObject("policySet");
                if (policySet != null) {
                    readGearPolicyList(policySet, false);
                }
            } catch (JSONException e) {
                SAEmailNotiLogs.LogD(TAG, e.getMessage());
            }
        }

        SAEmailNotiLogs.LogD(TAG, "ack-support :  " + sGearSupportList.isAckSupport);
        SAEmailNotiLogs.LogD(TAG, "sync-off-support :  " + sGearSupportList.isSyncOffSupport);
        SAEmailNotiLogs.LogD(TAG, "notiEnabled :  " + sGearSupportList.isSyncableIgnoreNotiSetting);
        SAEmailNotiLogs.LogD(TAG, "fullsync :  " + sGearSupportList.isSupportFullSync);

        return isForceSync;
    }

    // if partialData is true, policy list is not initialized
    private void readGearPolicyList(JSONObject obj, boolean partialData) {
        // When partialData is false the policy map is replaced. When it is true, policies absent
        // from obj keep their earlier values.
        if (partialData == false) {
            sGearSupportList.policySupportList.clear();
        }

        String[] policyNames = SAEmailJsonDM_DeviceToGear.PolicyDataSet.getPolicyNames();
        // One try covers the whole loop, so a non-boolean value stops the names after it from
        // being read.
        try {
            for (String policyName:policyNames) {
                if (obj.has(policyName)) {
                    sGearSupportList.policySupportList.put(policyName, obj.getBoolean(policyName));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleLaunchComposerReq(String data) {
        SAEmailNotiLogs.LogD(TAG, "launchComposerActivity()");
        String[] toList = null;

        try {
            // A missing "param" or "toList" throws, and the composer is not started.
            JSONArray jsonArray = new JSONObject(data).getJSONObject("param").getJSONArray("toList");
            if (jsonArray != null) {
                toList = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    String string = jsonArray.getString(i);
                    toList[i] = string;
                }
            } else {
                toList = new String[0];
            }

            Intent send = new Intent();
            if (SAEmailConfig.isNewEmail()) {
                ComponentName cn;
                if (SAEmailConfig.isOneApkEmail()) {
                    cn = new ComponentName("com.samsung.android.email.provider", "com.samsung.android.email.composer.activity.MessageCompose");
                } else {
                    cn = new ComponentName("com.samsung.android.email.composer", "com.samsung.android.email.composer.activity.MessageCompose");
                }
                send.setComponent(cn);
            } else {
                send.setClassName("com.android.email", "com.android.email.activity.MessageCompose");
            }

            send.setAction(Intent.ACTION_SEND);
            send.putExtra(Intent.EXTRA_EMAIL, toList);

            addDefaultFlag(send);
            dismissKeyguard();
            sContext.startActivity(send);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Probes the legacy, 5APK and one-APK packages in that order and uses the first one found. If
     * none is installed, nVersion stays -1 and reply is reported unsupported. The result is also
     * stored in the static mIsReplySupport.
     */
    public static boolean checkEmailVersion(Context context) {
        int nVersion = -1;

        try {
            PackageInfo i = context.getPackageManager().getPackageInfo("com.android.email",
                    PackageManager.GET_META_DATA);
            SAEmailNotiLogs.LogD(TAG, "Email is legacy type.");
            nVersion = i.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            try {
                PackageInfo i = context.getPackageManager().getPackageInfo("com.samsung.android.email.sync",
                        PackageManager.GET_META_DATA);
                SAEmailNotiLogs.LogD(TAG, "Email is 5APK type.");
                nVersion = i.versionCode;
            } catch (PackageManager.NameNotFoundException e2) {
                try {
                    PackageInfo i = context.getPackageManager().getPackageInfo("com.samsung.android.email.provider",
                            PackageManager.GET_META_DATA);
                    nVersion = i.versionCode;
                    SAEmailNotiLogs.LogD(TAG, "Email is one apk type.");
                } catch (PackageManager.NameNotFoundException e_outlook) {
                    e_outlook.printStackTrace();
                    SAEmailNotiLogs.LogD(TAG, "Email type is ambiguous.");
                }
            }
        }
        // The bound is inclusive: 4420000 gives no reply support, 4420001 gives support.
        if (nVersion <= 4420000) {
            // no support for the reply msg
            mIsReplySupport = false;
        } else {
            // support for the reply msg
            mIsReplySupport = true;
        }

        SAEmailNotiLogs.LogD(TAG, "Email  ReplySupport :" + mIsReplySupport);
        return mIsReplySupport;
    }

    // Device 2 Gear
    private boolean write(String ConnectedPeerId, String str) {
        return write(ConnectedPeerId, str, null);
    }

    /**
     * ConnectedPeerId must be a decimal integer, or Integer.parseInt throws NumberFormatException.
     * The result is always false, whether or not the message was queued.
     */
    private boolean write(String ConnectedPeerId, String str, SAEmailJsonDataModel.SendFinishedListener listener) {
        if (mConnectionsMap != null) {
            Message msg = mSendHandler.obtainMessage(REQUEST_SEND, Integer.valueOf(Integer.parseInt(ConnectedPeerId)));
            msg.obj = new SAEmailJsonDataModel.SendMessageStruct(ConnectedPeerId, 0L, str, listener);
            mSendHandler.sendMessage(msg);
        }
        return false;
    }

    /**
     * True means a screen-off event needs no sync. No state update is pending, and either sending
     * while in use is allowed or no alert was held back.
     */
    private boolean isScreenOffButDoNotHaveToSync() {
        boolean ret = false;

        if (!isSendStateNeeded()) {
            SAEmailNotiLogs.LogD(TAG, "there was no launching email while screen is on");
            if (canSendMsgAlsoWhileUsingPhone()) {
                SAEmailNotiLogs.LogD(TAG, "canSendMsgAlsoWhileUsingPhone is ON, so don't need to sync when screen is off, return");
                ret = true;
            } else if (!isAlerted()) {
                SAEmailNotiLogs.LogD(TAG, "there was no alert while screen is on, return");
                ret = true;
            }
        }
        return ret;
    }

    private boolean isReturnCaseForComeIn(int notiId, int accountId, boolean isInitSync) {
        boolean ret = false;

        // Ids below 1073741824 would give a negative account id. The alerted check runs last, so
        // isAlerted is set only for notifications that passed the id and sync-off checks.
        if (notiId < 1073741824) { //block for impossible case
            SAEmailNotiLogs.LogD(TAG, "notiId is wrong");
            ret = true;
        } else if (SAEmailUtils.isAccountSyncOff(accountId, sContext)) { //block if account sync is off
            ret = true;
        } else if (isAlertedCase(isInitSync)) {
            updateIsAlerted(true);
            ret = true;
        }

        return ret;
    }

    /**
     * Wear-off takes precedence over screen-on. For peers without full sync, init-sync
     * notifications are not held back while the screen is on.
     */
    private boolean isAlertedCase(boolean isInitSync) {
        boolean ret = false;

        if (cannotSyncDueToGearWearOff()) {
            SAEmailNotiLogs.LogD(TAG, "wear off status, so set isAlerted as true");
            ret = true;
        } else if (cannotSyncDueToScreenIsOn()) {
            SAEmailNotiLogs.LogD(TAG, "Screen is ON but canSendMsgAlsoWhileUsingPhone is OFF, so set isAlerted as true");
            ret = true;
            if (isInitSync && !isSupportFullSync()) {
                SAEmailNotiLogs.LogD(TAG, "but this is S2 VP1 isInitSync case, ret = false");
                ret = false;
            }
        }

        return ret;
    }

    private void NewMessageNotiComeIn(Intent intent) {
        SAEmailNotiLogs.LogD(TAG, "NewMessageNotiComeIn()");

        String NotificationPackageName = intent.getStringExtra("NOTIFICATION_PACKAGE_NAME");
        int[] msgIds = intent.getIntArrayExtra("NOTIFICATION_ITEM_ID");
        // A missing NOTIFICATION_ID defaults to 0 and is rejected by the id check in
        // isReturnCaseForComeIn. For example, 1073741829 maps to account 5.
        int notiId = intent.getIntExtra("NOTIFICATION_ID", 0);
        boolean NotiTypeDistinguish = intent.getBooleanExtra("NOTIFICATION_TYPE_DISTINGUISH", true);
        // notification ids of the email app are offset from the account id
        int accountId = notiId - 1073741824;

        SAEmailDataEmail emailData = new SAEmailDataEmail(sContext);
        boolean isITPolicy = emailData.isItPolicyAccount(accountId);

        if(NotificationPackageName == null) NotificationPackageName = "";
        // A missing id array is treated as the single id 0.
        if(msgIds == null) msgIds = new int[] {0};

        SAEmailNotiLogs.LogD(TAG, "Before check Item id: " + NotificationPackageName + "-_-" + msgIds.length + "-_-" + NotiTypeDistinguish + "-_-" + notiId + "-_-" + isITPolicy);
        SAEmailNotiLogs.LogD(TAG, "NotiComeIn() isSyncableIgnoreNotiSetting : " + sGearSupportList.isSyncableIgnoreNotiSetting);

        // Only the non-one-APK full-sync path keeps the in-memory map; the one-APK path reads the
        // notification DB instead.
        if (!SAEmailConfig.isOneApkEmail() && isSupportFullSync()) {
            updateNotiArray(accountId, msgIds);
        }

        boolean isInitSync = false;
        if (!isSupportFullSync()) {
            isInitSync = intent.getBooleanExtra("NOTIFICATION_INIT_SYNC", false);
        }

        // Held-back ids are saved only for peers without full sync. For full-sync peers nothing is
        // saved here.
        if (isReturnCaseForComeIn(notiId, accountId, isInitSync)) {

            if (!isSupportFullSync()) {
                if (isAlerted()) {
                    saveMsgToAlertedDB(accountId, msgIds);
                }
            }

        } else if (isSupportFullSync()) {

            // Full-sync peers are not sent these ids; a timestamp request for the account is made
            // instead.
            requestLatestTimeStamp(accountId, false, false);

        } else {

            if (!(sGearSupportList.isSyncableIgnoreNotiSetting || isEmailNotiEnabled())) {
                return;
            }

            // Already-sent ids are filtered out and the rest recorded before sending, so a
            // repeated notification does not send them again.
            ArrayList<Integer> notSentMsgIist = checkItemAlreadySent(accountId, msgIds);
            saveAlreadySentItems(accountId, notSentMsgIist);

            sendOneAccountAlertedEmailsForS2VP1(sContext, accountId, notSentMsgIist, isHiddenBodyData());

        }
    }

    /**
     * Returns -1 when notiId is below the base. For example, with the new email UI package
     * 268435459 maps to account 3; otherwise 1073741827 maps to account 3.
     */
    private int getAccountIdFromNotiId(Intent intent, Context ctx) {
        String pkgName = intent.getStringExtra("NOTIFICATION_PACKAGE_NAME");
        int notiId = intent.getIntExtra("NOTIFICATION_ID", 0);

        int accId = -1;
        int BASE = 1073741824;

        // the new email UI package uses a different notification id offset
        if (SAEmailConfig.isNewEmail(ctx) && "com.samsung.android.email.ui".equals(pkgName)) {
            BASE = 268435456;
        }

        if (notiId >= BASE) {
            accId = notiId - BASE;
        }
        return accId;
    }

    /**
     * Null msgIds removes the account's entry. Otherwise ids are merged in without duplicates. For
     * an unknown account, an empty array adds no entry, because put sits inside the loop.
     */
    private void updateNotiArray(int accountId, int[] msgIds) {
        synchronized (mShowingNotisOnDevice) {
            if (msgIds == null) {
                SAEmailNotiLogs.LogD(TAG, "clear all noti for acc : " + accountId);
                mShowingNotisOnDevice.remove(accountId);
            } else {
                SAEmailLightStorage.ShowingNotificationsOnDevice showingNotis = mShowingNotisOnDevice.get(accountId);
                if (showingNotis != null) {
                    for (int i = 0; i < msgIds.length; i++) {
                        int msgId = msgIds[i];
                        boolean found = false;
                        for (int j = 0; j < showingNotis.size(); j++) {
                            if (msgId == showingNotis.get(j))  {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            showingNotis.add(msgId);
                        }
                    }
                } else {
                    SAEmailLightStorage.ShowingNotificationsOnDevice newShowingNotis = new SAEmailLightStorage.ShowingNotificationsOnDevice();
                    for (int i = 0; i < msgIds.length; i++) {
                        newShowingNotis.add(msgIds[i]);
                        mShowingNotisOnDevice.put(accountId, newShowingNotis);
                    }
                }
            }
        }
    }

    private void sendEASmailInfoResponse(String data) {
        SAEmailNotiLogs.LogD(TAG, "sendEASmailInfoResponse()");
        long originalMsgId = 0;
        boolean isMsgDeleted = false;

        try {
            originalMsgId = (new JSONObject(data)).getJSONObject("param")
                    .getLong("originalMsgId");
        } catch (JSONException e) {
            SAEmailNotiLogs.LogE(TAG, "sendEASmailInfoResponse1 : " + e.toString());
        }

        // check whether message was deleted or not
        Cursor cursor = null;
        Uri URI = SAEmailConfig.getMessageUri();
        String SEL = "_id=" + originalMsgId;
        try {
            cursor = sContext.getContentResolver().query(URI, null, SEL, null, null);
            // message is not exist
            if ((cursor != null) && (cursor.getCount() > 0)) {
                isMsgDeleted = false;
            } else {
                isMsgDeleted = true;
            }
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "sendEASmailInfoResponse2 : " + e.toString());
        } finally {
            SAEmailUtils.closeCursor(cursor);
        }

        // Get IRM License Flag
        IRMEnforcer enf = IRMEnforcer.getInstance(sContext);
        int IRMLicenseFlag = enf.getIRMLicenseFlag(originalMsgId);

        SAEmailJsonDM_GearAndDevice.MultiMsgResponseParam multiParam = new SAEmailJsonDM_GearAndDevice.MultiMsgResponseParam(
                isMsgDeleted, IRMLicenseFlag, originalMsgId);
        SAEmailJsonDM_GearAndDevice.MultiMsgResponseMessage multiResMsg = new SAEmailJsonDM_GearAndDevice.MultiMsgResponseMessage(
                multiParam, SAEmailProviderImpl.getSeqId());

        sendData(multiResMsg);
    }

    private void sendQueryIRMRespense(String data) {
        SAEmailNotiLogs.LogD(TAG, "sendQueryIRMRespense()");
        long originalMsgId = 0;
        try {
            originalMsgId = (new JSONObject(data)).getJSONObject("param")
                    .getLong("originalMsgId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Get IRM License Flag
        IRMEnforcer enf = IRMEnforcer.getInstance(sContext);
        int IRMLicenseFlag = enf.getIRMLicenseFlag(originalMsgId);
        SAEmailJsonDM_GearAndDevice.IRMMessageParam irmParm = new SAEmailJsonDM_GearAndDevice.IRMMessageParam(
                IRMLicenseFlag, originalMsgId);
        SAEmailJsonDM_GearAndDevice.IRMMessage irmMsg = new SAEmailJsonDM_GearAndDevice.IRMMessage(irmParm,
                SAEmailProviderImpl.getSeqId());

        sendData(irmMsg);
    }

    private void handleMoreoverReq(String data) {
        SAEmailNotiLogs.LogD(TAG, "sendMoreoverResponse()");
        String account_id = "";
        long original_msg_id = 0;
        String more_message = "";
        String textContent = "";
        String htmlMsg = "";
        int last_index = 0;
        int start_index = -1;

        String[] cids = null;
        try {
            JSONObject jsonData = (new JSONObject(data)).getJSONObject("param");
            original_msg_id = jsonData.getLong("original-msg-id");
            account_id = jsonData.getString("account-id");
            last_index = jsonData.getInt("last-index");
            start_index = jsonData.getInt("start-index");
            JSONArray jsonArray = jsonData.getJSONArray("imageCids");
            if (jsonArray != null) {
                cids = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    String cid = jsonArray.getString(i);
                    cids[i] = cid;
                }
            }

        } catch (JSONException e) {
            SAEmailNotiLogs.LogE(TAG, "handleMoreoverReq1 : " + e.toString());
        }

        ArrayList<SAEmailJsonDM_FullSync.ImageDataList> imageData = new ArrayList<SAEmailJsonDM_FullSync.ImageDataList>();
        // get the message and image cids
        boolean success = true;
        Cursor cursor = null;
        Uri URI = SAEmailConfig.getBodyUri();
        String SEL = "messageKey=" + original_msg_id;
        try {
            cursor = sContext.getContentResolver().query(URI, null, SEL, null, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                textContent = cursor.getString(cursor.getColumnIndex("textContent"));
                htmlMsg = cursor.getString(cursor.getColumnIndex("htmlContent"));
            }
        } catch (Exception e) {
            success = false;
            more_message += "<tag:thisisover-2>";
            SAEmailNotiLogs.LogE(TAG, "handleMoreoverReq2 : " + e.toString());
        } finally {
            SAEmailUtils.closeCursor(cursor);
        }
        if (success) {
            if (null != htmlMsg && !htmlMsg.equals("")) {

                SAEmailNotiLogs.LogV(TAG, ">>> has htmlMsg");
                textContent = SAEmailDataEmailSnippet.fromHtmlTextWithImage(htmlMsg,
                        htmlMsg.length());

                htmlMsg = htmlMsg.toUpperCase();
                boolean bodyHasImage = SAEmailUtils.parseHtmlATag(htmlMsg);
                if (bodyHasImage) {
                    SAEmailNotiLogs.LogD(TAG, "body has image");
                } else {
                    SAEmailNotiLogs.LogD(TAG, "body does not contain image");
                }
            }

            if (null == textContent)
                textContent = "";

            SAEmailDataEmail emailData = new SAEmailDataEmail(sContext);
            List<String> imageCids = SAEmailUtils.parseImageDatafromCid(textContent);
            // exclude already sent images for efficiency
            // normally, imageCids has same cids with the cid, which was sent to Gear
            // just to clear the logic, exclude it
            if (cids != null) {
                for (int i = 0; i < cids.length; i++) {
                    if (imageCids.contains(cids[i])) {
                        imageCids.remove(cids[i]);
                    }
                }
            }

            if (imageCids.size() > 0) {
                imageData = emailData.getImageData(imageCids, original_msg_id);
            }

            // get the message
            char[] tempString = textContent.toCharArray();

            int newLength = last_index;
            int tag_index = last_index;
            // last part of body

            SAEmailNotiLogs.LogV(TAG, ">>> tempString.length =  " + tempString.length
                    + " last_index  = " + last_index);
            if (tempString.length < last_index) {
                // set index as a filed data of JSON
                newLength = tempString.length;
                tag_index = -1;
            }
            if (newLength < 0) {
                newLength = 0;
            }

            SAEmailNotiLogs.LogV(TAG, ">>> tag_index" + tag_index);

            char[] smallMsg = new char[newLength];
            for (int i = 0; i < newLength; i++) {
                smallMsg[i] = tempString[i];
            }

            String smallMsgStr;

            SAEmailNotiLogs.LogV(TAG, ">>> start_index" + start_index);
            if (start_index != -1) {
                SAEmailNotiLogs.LogV(TAG, ">>> start_index = " + start_index + " smallMsg.length = "
                        + smallMsg.length);
                if (start_index >= 0 && start_index < smallMsg.length) {
                    smallMsgStr = new String(smallMsg, start_index, smallMsg.length - start_index);
                } else {
                    smallMsgStr = "";
                }
            } else {
                smallMsgStr = new String(smallMsg, 0, smallMsg.length);
            }
            String final_result = smallMsgStr + "<tag:thisisover" + tag_index + ">";
            more_message = final_result;
            SAEmailNotiLogs.LogV(TAG, ">>> textContent " + more_message);
        }

        SAEmailJsonDM_GearAndDevice.MoreoverReqMessageParam param = new SAEmailJsonDM_GearAndDevice.MoreoverReqMessageParam(
                account_id, more_message, original_msg_id, imageData);
        SAEmailJsonDM_GearAndDevice.MoreoverReqMessage moreOverReqMsg = new SAEmailJsonDM_GearAndDevice.MoreoverReqMessage(
                param, SAEmailProviderImpl.getSeqId());

        sendData(moreOverReqMsg);
    }

    private void sendInitResponse(List<SAEmailJsonDM_DeviceToGear.AccountInfo> itemList) {
        SAEmailNotiLogs.LogD(TAG, "sendInitResponse()");
        JSONArray supportedOperatoinlistArray;

        boolean support = true;
        boolean version = SAEmailProviderImpl.checkEmailVersion(sContext);

        SAEmailNotiLogs.LogD(TAG, "LOGIN_ACCOUNTS_CHANGED_ACTION");

        JSONArray listArray = new JSONArray();
        try {
            for (SAEmailJsonDM_DeviceToGear.AccountInfo i : itemList) {
                listArray.put(i.toJSON());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        supportedOperatoinlistArray = collectSupports();

        if (supportedOperatoinlistArray == null || supportedOperatoinlistArray.length() <= 0) {
            support = false;
        }

        SAEmailJsonDM_GearAndDevice.InitSyncMessageParam param;

        if (support) {
            param = new SAEmailJsonDM_GearAndDevice.InitSyncMessageParam(sGearSupportList.isAckSupport, version,
                    listArray, supportedOperatoinlistArray);
        } else {
            param = new SAEmailJsonDM_GearAndDevice.InitSyncMessageParam(sGearSupportList.isAckSupport, version,
                    listArray);
        }

        String msgId = "email-init-req";
        if (isSupportFullSync()) {
            msgId = "email-init-res";
        }

        SAEmailJsonDM_GearAndDevice.InitSyncMessage initSyncMsg = new SAEmailJsonDM_GearAndDevice.InitSyncMessage(msgId,
                param, SAEmailProviderImpl.getSeqId());

        sendData(initSyncMsg);

    }

    private void sendInitAccount(List<SAEmailJsonDM_DeviceToGear.AccountInfo> itemList) {
        sendAccountData(itemList);
    }

    private void handleShowOnDeviceInd(String data) {
        SAEmailNotiLogs.LogD(TAG, "showOnDevice()");
        long originalMsgId = -1;
        try {
            originalMsgId = (new JSONObject(data)).getJSONObject("param")
                    .getLong("originalMsgId");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);

        if (SAEmailConfig.isNewEmail()) {

            ComponentName cn;
            if (SAEmailConfig.isOneApkEmail()) {
                cn = new ComponentName("com.samsung.android.email.provider",
                        "com.samsung.android.email.ui.activity.MessageListXL");
            } else {
                cn = new ComponentName("com.samsung.android.email.ui",
                        "com.samsung.android.email.ui.activity.MessageListXL");
            }

            intent.setComponent(cn);
            intent.putExtra("MESSAGE_ID", originalMsgId);

        } else {
            intent.setClassName("com.android.email", "com.android.email.activity.Welcome");
            intent.setType("vnd.android.cursor.item/email");

            intent.putExtra("com.android.email.MessageView_message_id", originalMsgId);
            intent.putExtra("com.android.email.LogProvider", "com.android.email.LogProvider");
        }
        dismissKeyguard();

        try {
            addDefaultFlag(intent);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            sContext.startActivity(intent);
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "startActivity : ActivityNotFoundException");
        }

    }

    private void sendOriginalMsgCheckResponse(String data) {
        SAEmailNotiLogs.LogD(TAG, "sendOriginalMsgCheckResponse()");
        long original_msg_id = 0;
        boolean isMsgDeleted = false;
        try {

            JSONObject jsonData = (new JSONObject(data)).getJSONObject("param");
            original_msg_id = jsonData.getLong("originalMsgId");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // check whether message was deleted or not
        Cursor cursor = null;
        Uri URI = SAEmailConfig.getMessageUri();
        String SEL = "_id=" + original_msg_id;
        try {
            cursor = sContext.getContentResolver().query(URI, null, SEL, null, null);
            // message is not exist
            if ((cursor != null) && (cursor.getCount() > 0)) {
                isMsgDeleted = false;
            } else {
                isMsgDeleted = true;
            }

        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "sendOriginalMsgCheckResponse : " + e.toString());
        } finally {
            SAEmailUtils.closeCursor(cursor);
        }

        SAEmailJsonDM_GearAndDevice.OriginalMsgResponseParam msgParam = new SAEmailJsonDM_GearAndDevice.OriginalMsgResponseParam(
                isMsgDeleted, original_msg_id);
        SAEmailJsonDM_GearAndDevice.OriginalMsgResponseMessage originMsgResMsg = new SAEmailJsonDM_GearAndDevice.OriginalMsgResponseMessage(
                msgParam, SAEmailProviderImpl.getSeqId());

        sendData(originMsgResMsg);
    }

    private void sendGetRecipientsResponse(String data) {
        SAEmailNotiLogs.LogD(TAG, "sendGetRecipientsResponse()");
        long original_msg_id = 0;
        try {
            JSONObject jsonData = (new JSONObject(data)).getJSONObject("param");
            original_msg_id = jsonData.getLong("originalMsgId");
        } catch (JSONException e) {
            SAEmailNotiLogs.LogE(TAG, "sendGetRecipientsResponse1 : " + e.toString());
        }

        Cursor cursor = null;
        ContentResolver mContent = sContext.getContentResolver();
        String toList = "";
        String ccList = "";
        JSONArray toListArray = new JSONArray();
        JSONArray ccListArray = new JSONArray();
        Uri URI = SAEmailConfig.getMessageUri();
        String SEL = "_id=" + original_msg_id;
        try {
            cursor = mContent.query(URI, null, SEL, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                toList = cursor.getString(cursor.getColumnIndex("toList"));
                ccList = cursor.getString(cursor.getColumnIndex("ccList"));
            }

        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "getPartialAccountInfo2 : " + e.toString());
        } finally {
            SAEmailUtils.closeCursor(cursor);
        }

        if (toList != null) {
            String[] adressArray = toList.split("\u0001");
            for (int i = 0; i < adressArray.length; i++)
                toListArray.put(adressArray[i]);
        }

        if (ccList != null) {
            String[] adressArray = ccList.split("\u0001");
            for (int i = 0; i < adressArray.length; i++)
                ccListArray.put(adressArray[i]);
        }

        SAEmailJsonDM_GearAndDevice.RecipientsResponseMessageParam param = new SAEmailJsonDM_GearAndDevice.RecipientsResponseMessageParam(
                toListArray, ccListArray, original_msg_id);
        SAEmailJsonDM_GearAndDevice.RecipientsResponseMessage msg = new SAEmailJsonDM_GearAndDevice.RecipientsResponseMessage(
                param, getSeqId());
        sendData(msg);
    }

    private void sendReplySentResponse(Intent intent) {
        SAEmailNotiLogs.LogD(TAG, "sendReplySentResponse()");
        long original_msg_id;
        String account_address = "";
        if (intent.getStringExtra("account-id") != null) {
            account_address = intent.getStringExtra("account-id");
        }

        if (account_address.equals("")) {
            SAEmailNotiLogs.LogV(TAG, ">>> Text sendReplySentResponse message: account_address is empty.");
            return;
        }

        if (intent.getLongExtra("originalMsgId", -1) != -1) {
            original_msg_id = intent.getLongExtra("originalMsgId", -1);
        } else {
            original_msg_id = intent.getLongExtra("original-msg-id", -1);
        }

        if (original_msg_id == 0 || original_msg_id == -1) {
            SAEmailNotiLogs.LogV(TAG, ">>> Text sendReplySentResponse message: original_msg_id is"
                    + original_msg_id);
            return;
        }

        SAEmailJsonDM_GearAndDevice.ReplyResponseMessageParam param = new SAEmailJsonDM_GearAndDevice.ReplyResponseMessageParam(
                account_address, original_msg_id);
        SAEmailJsonDM_GearAndDevice.ReplyResponseMessage msg = new SAEmailJsonDM_GearAndDevice.ReplyResponseMessage(param,
                getSeqId());

        sendData(msg);
    }

    private void sendSentResponse(Intent intent) {
        SAEmailNotiLogs.LogD(TAG, "sendSentResponse()");
        long original_msg_id = 0;
        String account_address = intent.getStringExtra("accountAddress");
        if (account_address == null || account_address.equals("")) {
            SAEmailNotiLogs.LogV(TAG, ">>> Text sendSentResponse message: account_address is empty.");
            return;
        }

        original_msg_id = intent.getLongExtra("originalMsgId", -1);
        if (original_msg_id == 0) {
            SAEmailNotiLogs.LogV(TAG, ">>> Text sendSentResponse message: original_msg_id is" + original_msg_id);
            return;
        }

        String action = intent.getStringExtra("action");
        Boolean result = intent.getBooleanExtra("result", true);

        SAEmailJsonDM_GearAndDevice.SendResponseMessageParam param = new SAEmailJsonDM_GearAndDevice.SendResponseMessageParam(
                action, result, account_address, original_msg_id);
        SAEmailJsonDM_GearAndDevice.SendResponseMessage sendResMsg = new SAEmailJsonDM_GearAndDevice.SendResponseMessage(
                param, SAEmailProviderImpl.getSeqId());

        sendData(sendResMsg);
    }

    private void resetNewMessageFlag() {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        Cursor cursor = null;
        Uri URI = SAEmailConfig.getMessageUri();

        try {
            cursor = sContext.getContentResolver().query(URI, null, null, null, null);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    int flag = cursor.getInt(cursor.getColumnIndex("flags"));
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    if ((flag & 0x00040000) != 0) {
                        Uri UPDATE_URI = ContentUris.withAppendedId(URI, id);

                        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(UPDATE_URI);

                        flag = flag & ~0x00040000;
                        builder.withValue("flags", flag);
                        operationList.add(builder.build());
                    }

                }
            }
            if (SAEmailConfig.isNewEmail()) {
                sContext.getContentResolver().applyBatch("com.samsung.android.email.provider",
                        operationList);
            } else {
                sContext.getContentResolver().applyBatch("com.android.email.provider",
                        operationList);
            }
            operationList.clear();
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "resetNewMessageFlag : " + e.toString());
        } finally {
            SAEmailUtils.closeCursor(cursor);
        }
    }

    private void resetNewCount(int notificationId) {

        int accountId = notificationId - 0x40000000;

        ContentResolver cr = sContext.getContentResolver();
        Uri URI = SAEmailConfig.getAccountUri();
        Uri UPDATE_URI = ContentUris.withAppendedId(URI, accountId);
        if (accountId > 0) {
            ContentValues cv = new ContentValues();
            cv.put("newMessageCount", 0);
            cr.update(UPDATE_URI, cv, null, null); // To reset new message count of the particular
            // account to zero
        }
    }

	/**
	 * Handles only the package name "email"; any other or empty name is logged and nothing is
	 * sent. A null or empty itemId becomes {-1}. Only itemId[0] is used for the lookup, and it is
	 * overwritten in place.
	 */
	private void sendNotifcationItemUpdate(String pkgName, int itemId[], final int Msgid) {
		SAEmailNotiLogs.LogI(TAG, "sendNotifcationItemUpdate :: " + pkgName);
		String itemUri = "";
		int[] ItemIdtemp = { -1 };
		if (itemId == null || itemId.length == 0) {
			itemId = ItemIdtemp;
		}

		if (pkgName != null && !pkgName.equals("") && pkgName.equals("email")) {
			SAEmailNotiLogs.LogI(TAG, "sendNotifcationItemUpdate pkg :: " + pkgName);
			// Counter and flag resets run off the calling thread, so they may finish after the
			// broadcast below.
			SAEmailUtils.runAsync(new Runnable() {
				@Override
				public void run() {
					resetNewCount(Msgid);
					resetNewMessageFlag();
				}
			});

			String pkgEmailname = "";
			// The package name sent in the broadcast depends on which email app the config
			// reports, not on pkgName.
			if (SAEmailConfig.isNewEmail()) {
				if (SAEmailConfig.isOneApkEmail()) {
					pkgEmailname = "com.samsung.android.email.provider";
				} else {
					pkgEmailname = "com.samsung.android.email.sync";
				}
			} else {
				pkgEmailname = "com.android.email";
			}
			Cursor cursor = null;
			Uri uri = SAEmailConfig.getMessageUri();
			String selection = null;
			selection = "_id=" + itemId[0];
			try {
				cursor = sContext.getContentResolver().query(uri, null, selection, null, null);

				// A missing row (or null cursor) turns the id into 0 so the receiver sees the
				// message as deleted. For example, {57} becomes {0}. A query exception leaves the
				// id unchanged.
				if (cursor == null || cursor.getCount() == 0) {
					itemId[0] = 0;
					SAEmailNotiLogs.LogD(TAG, "Original message is deleted");
				}
			} catch (Exception e) {
				SAEmailNotiLogs.LogE(TAG, "sendNotifcationItemUpdate : " + e.toString());
			} finally {
				SAEmailUtils.closeCursor(cursor);
			}

			Intent updateIntent = new Intent("com.samsung.accessory.intent.action.UPDATE_NOTIFICATION_ITEM", null);
			updateIntent.putExtra("NOTIFICATION_PACKAGE_NAME", pkgEmailname);
			updateIntent.putExtra("NOTIFICATION_ITEM_ID", itemId);
			// itemUri is never assigned, so this extra is always the empty string.
			updateIntent.putExtra("NOTIFICATION_ITEM_URI", itemUri);
			updateIntent.putExtra("NOTIFICATION_ID", Msgid);
			BroadcastHelper.sendBroadcast(sContext, updateIntent);
		} else {
			SAEmailNotiLogs.LogE(TAG, "pkgName is null or no value");
		}
	}

	/**
	 * The message is built with the current sequence id, and the counter is increased afterwards,
	 * so the next message gets a new id.
	 */
	private void sendRemoteWipeMessage() {
		requestConnect();
		SAEmailNotiLogs.LogD(TAG, "sendRemoteWipeMessage :: ");
		String remoteWipeMessage = null;
		SAEmailJsonDM_DeviceToGear.EasRemoteWipeMessage remoteWipe = new SAEmailJsonDM_DeviceToGear.EasRemoteWipeMessage(getSeqId());
		try {
			remoteWipeMessage = remoteWipe.toJSON().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SAEmailNotiLogs.LogV(TAG, ">>> Text sendRemoteWipeMessage : " + remoteWipeMessage);
		SAEmailProviderImpl.increaseSeqId();
		SAEmailJsonDataModel.SendFinishedListener sendFinishListener = new SAEmailJsonDataModel.SendFinishedListener() {
			@Override
			public void onFinished(boolean result) {
				// A failed write is not reported, as when no connection was there to write to.
				if (!result) {
					return;
				}
				Intent remoteWifi = new Intent("com.samsung.android.email.intent.action.ACTION_ACCESSORY_REMOTE_WIPE_WAS_SENT");
				BroadcastHelper.sendBroadcast(sContext, remoteWifi);
			}
		};
		// If JSON building failed, nothing is written and the listener never fires.
		if (remoteWipeMessage != null)
			write(mConnectedPeerId, remoteWipeMessage, sendFinishListener);
	}

	/**
	 * Public entry that looks up the attachment policy for the message before replying.
	 */
	public void sendAttachmentRes(long attId, long msgId, String filePath, boolean result) {
		sendAttachmentRes(attId,msgId,filePath,result,getAttPolicies(msgId));
	}
	private void sendAttachmentRes(long attId, long msgId, String filePath, boolean result, JSONObject policy) {
		SAEmailNotiLogs.LogD(TAG, "sendAttachmentRes :: ");
		SAEmailJsonDM_GearAndDevice.EmailAttachmentDownloadResMessageParam param = new SAEmailJsonDM_GearAndDevice.EmailAttachmentDownloadResMessageParam(attId, msgId, filePath, result, policy);
		SAEmailJsonDM_GearAndDevice.EmailAttachmentDownloadResMessage attachDownloadMsg = new SAEmailJsonDM_GearAndDevice.EmailAttachmentDownloadResMessage(param, getSeqId());
		sendData(attachDownloadMsg);
	}

	/**
	 * Reacts only to non-inline attachments (MESSAGE_SHOW_IMAGE false). If no row matches,
	 * contentUri, attId, mimeType and size keep their defaults ("", -1, "", -1) and are still
	 * queued.
	 */
	private void sendAttachmentDownloadRes(Intent intent) {
		SAEmailNotiLogs.LogD(TAG, "sendAttachmentDownloadRes :: ");
		String contentUri = "";
		long msgId = intent.getLongExtra("MESSAGE_ITEM_ID", -1);
		Boolean isInline = intent.getBooleanExtra("MESSAGE_SHOW_IMAGE", false);
		if (!isInline) {
			String fileName = intent.getStringExtra("ATTACHMENT_NAME");
			long attId = -1;
			long size = -1;
			String mimeType = "";
			Cursor cursor = null;
			Uri uri = SAEmailConfig.getAttachmentUri();
			String[] proj = SAEmailConfig.ATTACHMENT_DOWNLOAD_PROJ;
			// The file name is bound as an argument so quotes in it cannot alter the query
			String selection = "fileName = ? AND messageKey= " + msgId;
			String[] selectionArgs = new String[] { String.valueOf(fileName) };
			try {
				cursor = sContext.getContentResolver().query(uri, proj, selection, selectionArgs, null);
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						contentUri = cursor.getString(cursor.getColumnIndex("contentUri"));
						attId = cursor.getLong(cursor.getColumnIndex("_id"));
						mimeType = cursor.getString(cursor.getColumnIndex("mimeType"));
						size = cursor.getLong(cursor.getColumnIndex("size"));
						SAEmailNotiLogs.LogE(TAG, "sendAttachmentDownloadRes contentUri :: " + contentUri);
					}
				}
			} catch (Exception e) {
				SAEmailNotiLogs.LogE(TAG, "sendAttachmentDownloadRes : " + e.toString());
			} finally {
				SAEmailUtils.closeCursor(cursor);
			}

			// Binding must come before using mSAEmailFTService, because that static field is what
			// the transfer is queued on.
			bindHMServiceIfNeeded();
			mSAEmailFTService.addFilestoSend(mPeerAgent, contentUri, fileName, msgId, attId, mimeType, size);
		}
	}

	/**
	 * If parsing fails, attId and msgId stay 0, and the lookup and reply still happen with those
	 * ids.
	 */
	private void sendAttachmentCheckReq(String param) {
		SAEmailNotiLogs.LogD(TAG, "sendAttachmentCheckReq :: " + param);
		SAEmailJsonDM_GearAndDevice.EmailAttachmentCheckReqMessage attachCheckReqMsg = new SAEmailJsonDM_GearAndDevice.EmailAttachmentCheckReqMessage();
		long attId = 0;
		long msgId = 0;
		
		try {
			attachCheckReqMsg.fromJSON(param);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			SAEmailJsonDM_GearAndDevice.EmailAttachmentCheckReqMessageParam params = (SAEmailJsonDM_GearAndDevice.EmailAttachmentCheckReqMessageParam) attachCheckReqMsg.getAttachmentCheckReqMessageParam();
			attId = params.getAttachmentId();
			msgId = params.getOriginalMsgId();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String contentUri = "";
		Cursor cursor = null;

		Uri uri = SAEmailConfig.getAttachmentUri();
		String[] proj = SAEmailConfig.ATTACHMENT_CHECK_PROJ;
		String selection = "_id = " + attId;

		try {
			cursor = sContext.getContentResolver().query(uri, proj, selection, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					contentUri = cursor.getString(cursor.getColumnIndex("contentUri"));
					SAEmailNotiLogs.LogE(TAG, "sendAttachmentCheckReq contentUri :: " + contentUri);
				}
			}
		} catch (Exception e) {
			SAEmailNotiLogs.LogE(TAG, "sendAttachmentCheckReq : " + e.toString());
		} finally {
			SAEmailUtils.closeCursor(cursor);
		}
		// Result is false only when a row exists and its contentUri column is null. No matching
		// row leaves "" and reports true.
		boolean result = contentUri != null ? true : false;

		//send back responce
		SAEmailNotiLogs.LogD(TAG, "sendAttachmentCheckRes :: ");
		SAEmailJsonDM_GearAndDevice.EmailAttachmentCheckResMessageParam checkParam = new SAEmailJsonDM_GearAndDevice.EmailAttachmentCheckResMessageParam(attId, msgId, result);
		SAEmailJsonDM_GearAndDevice.EmailAttachmentCheckResMessage checkMsg = new SAEmailJsonDM_GearAndDevice.EmailAttachmentCheckResMessage(checkParam, getSeqId());
		sendData(checkMsg);
	}

	/**
	 * Replies with a failure straight away when the policy disables attachments. Otherwise it
	 * either asks the email app to fetch the file or queues the stored file for transfer.
	 */
	private void sendAttachmentDownloadReq(String param) {
		SAEmailNotiLogs.LogD(TAG, "sendAttachmentDownloadReq :: " + param);
		SAEmailJsonDM_GearAndDevice.EmailAttachmentDownloadReqMessage attachDownloadReqMsg = new SAEmailJsonDM_GearAndDevice.EmailAttachmentDownloadReqMessage();
		long attId = 0;
		long msgId = 0;
		try {
			attachDownloadReqMsg.fromJSON(param);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			SAEmailJsonDM_GearAndDevice.EmailAttachmentDownloadReqMessageParam params = (SAEmailJsonDM_GearAndDevice.EmailAttachmentDownloadReqMessageParam) attachDownloadReqMsg.getAttachmentDownloadReqMessageParam();
			attId = params.getAttachmentId();
			msgId = params.getOriginalMsgId();
		} catch (Exception e) {
			SAEmailNotiLogs.LogE(TAG, "sendAttachmentDownloadReq1 : " + e.toString());
		}

		JSONObject policy = getAttPolicies(msgId);
		// Defaults to true, so a policy without "AttachmentsEnabled" still allows the download.
		boolean removableStorage = true;
		try {
			removableStorage = policy.getBoolean("AttachmentsEnabled");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if(!removableStorage){
			// The policy is passed through so the reply carries the reason for the refusal.
			sendAttachmentRes(attId, msgId, "", false,policy);
			return;
		}

		String contentUri = "";
		String fileName = "";
		String mimeType = "";
		long size = -1;
		Cursor cursor = null;

		Uri uri = SAEmailConfig.getAttachmentUri();
		String[] proj = SAEmailConfig.ATTACHMENT_DOWNLOAD_PROJ;
		String selection = "_id = " + attId;

		try {
			cursor = sContext.getContentResolver().query(uri, proj, selection, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					contentUri = cursor.getString(cursor.getColumnIndex("contentUri"));
					fileName = cursor.getString(cursor.getColumnIndex("fileName"));
					mimeType = cursor.getString(cursor.getColumnIndex("mimeType"));
					size = cursor.getLong(cursor.getColumnIndex("size"));
					SAEmailNotiLogs.LogE(TAG, "sendAttachmentDownloadRes contentUri :: " + contentUri);
				}
			}
		} catch (Exception e) {
			SAEmailNotiLogs.LogE(TAG, "sendAttachmentDownloadReq2 : " + e.toString());
		} finally {
			SAEmailUtils.closeCursor(cursor);
		}

		// A null contentUri means the attachment is known but not yet stored locally. A missing
		// row leaves "" and takes the transfer branch.
		if (contentUri == null) {
			SAEmailNotiLogs.LogE(TAG, "sendAttachmentDownloadReq :: " + attId + "-_-" + msgId);
			Intent msgIntent = new Intent("com.samsung.android.email.intent.action.DOWNLOAD_ATTACHMENT_FROM_OTHER_DEVICE", null);
			msgIntent.putExtra("EXTRA_ATTACHMENT_ID", attId);
			msgIntent.putExtra("EXTRA_MESSAGE_ITEM_ID", msgId);
			BroadcastHelper.sendBroadcast(sContext, msgIntent);
		} else {
			bindHMServiceIfNeeded();
			mSAEmailFTService.addFilestoSend(mPeerAgent, contentUri, fileName, msgId, attId, mimeType, size);
		}
	}

	/**
	 * Walks the message's inline attachments and stops at the first one with no stored content.
	 * One download broadcast covers the whole message.
	 */
	private void sendInlineImageDownloadReq(String param) {
		SAEmailNotiLogs.LogD(TAG, "sendInlineImageDownloadReq :: " + param);
		SAEmailJsonDM_GearAndDevice.InlineImageDownloadReqMessage inlineImgDownloadReqMsg = new SAEmailJsonDM_GearAndDevice.InlineImageDownloadReqMessage();
		long msgId = 0; 
		try {
			inlineImgDownloadReqMsg.fromJSON(param);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			SAEmailJsonDM_GearAndDevice.InlineImageDownloadReqMessageParam params = (SAEmailJsonDM_GearAndDevice.InlineImageDownloadReqMessageParam) inlineImgDownloadReqMsg.getInlineImageDownloadReqMessageParam();
			msgId = params.getOriginalMsgId();
		} catch (Exception e) {
			SAEmailNotiLogs.LogE(TAG, "sendInlineImageDownloadReq1 : " + e.toString());
		}

		String contentUri = "";
		Cursor cursor = null;
		Uri uri = SAEmailConfig.getAttachmentUri();
		String[] proj = SAEmailConfig.INLINE_DOWNLOAD_REQ_PROJ;
		String selection = "isInline == 1 AND messageKey = " + msgId;
		try {
			cursor = sContext.getContentResolver().query(uri, proj, selection, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						contentUri = cursor.getString(cursor.getColumnIndex("contentUri"));
						if (contentUri == null) {
							SAEmailNotiLogs.LogE(TAG, "sendInlineImageDownloadReq :: " + msgId);
							Intent msgIntent = new Intent("com.samsung.android.email.intent.action.DOWNLOAD_ATTACHMENT_FROM_OTHER_DEVICE", null);
							msgIntent.putExtra("EXTRA_MESSAGE_ITEM_ID", msgId);
							BroadcastHelper.sendBroadcast(sContext, msgIntent);
							break;
						} else {
							SAEmailNotiLogs.LogE(TAG, "sendInlineImageDownloadReq contentUri :: " + contentUri);
						}
					} while (cursor.moveToNext());

				}
			}
		} catch (Exception e) {
			SAEmailNotiLogs.LogE(TAG, "sendInlineImageDownloadReq2 : " + e.toString());
		} finally {
			SAEmailUtils.closeCursor(cursor);
		}
		// The response is sent only when every inline part had content. With no inline rows,
		// contentUri stays "" and the response is sent too.
		if (contentUri != null) {
			sendInlineImageDownloadRes(msgId);
		}
	}

	/**
	 * Collects content ids of all attachments of the message, not only inline ones.
	 */
	private void sendInlineImageDownloadRes(long msgId) {
		SAEmailNotiLogs.LogD(TAG, "sendInlineImageDownloadRes :: ");
		ArrayList<SAEmailJsonDM_FullSync.ImageDataList> data = new ArrayList<SAEmailJsonDM_FullSync.ImageDataList>();
		List<String> ContIds = new ArrayList<String>();
		Cursor cursor = null;
		Uri uri = SAEmailConfig.getAttachmentUri();
		String[] proj = SAEmailConfig.INLINE_DOWNLOAD_RES_PROJ;
		String selection = "messageKey= " + msgId;
		try {
			cursor = sContext.getContentResolver().query(uri, proj, selection, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						String contentId = cursor.getString(cursor.getColumnIndex("contentId"));
						ContIds.add(contentId);
						SAEmailNotiLogs.LogE(TAG, "sendInlineImageDownloadRes contentId :: " + contentId);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			SAEmailNotiLogs.LogE(TAG, "sendInlineImageDownloadRes : " + e.toString());
		} finally {
			SAEmailUtils.closeCursor(cursor);
		}

		SAEmailDataEmail email = new SAEmailDataEmail(sContext);
		if (ContIds.size() > 0){
			data = email.getImageData(ContIds, msgId);
		}
		else {
			SAEmailJsonDM_FullSync.ImageDataList image = new SAEmailJsonDM_FullSync.ImageDataList();
			image.setContentData("");
			image.setContentId("");
			image.setContentName("");
			image.setContentSize(0);
			image.setContentType("");
			data.add(image);
		}

		SAEmailJsonDM_GearAndDevice.InlineImageDownloadResMessageParam param = new SAEmailJsonDM_GearAndDevice.InlineImageDownloadResMessageParam(msgId, data);
		SAEmailJsonDM_GearAndDevice.InlineImageDownloadResMessage res = new SAEmailJsonDM_GearAndDevice.InlineImageDownloadResMessage(param, getSeqId());
		sendData(res);
	}

	/**
	 * Expects {"param": {<stateName>: {"itemId": [...]}}}. Any parse failure, including an
	 * unrecognised state name, is caught and nothing is broadcast.
	 */
	private void sendItemState(String param) {
		SAEmailNotiLogs.LogI(TAG, "sendItemState :: " + param.toString());
		try {
			JSONObject jsObjData = new JSONObject(param);
			JSONObject jsObjParam = jsObjData.getJSONObject("param");
			String name = getStateName(jsObjParam.toString());
			JSONObject jsObjState = jsObjParam.getJSONObject(name);
			JSONArray jsArrItemId = jsObjState.getJSONArray("itemId");
			sendItemStateDetail(name, jsArrItemId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A flag value of -1 means the FAVORITE_STATUS extra is left out.
	 */
	private void sendItemStateDetail(String name, JSONArray jsArrItemId) {
		String action = getStateAction(name);
		long[] itemId = getStateItemIds(jsArrItemId);
		int val = getFlagValue(name);

		Intent intent = new Intent(action, null);
		// Only the legacy email app is addressed by package name.
		if (SAEmailConfig.getEmailAppType() == SAEmailConfig.EMAIL_APP.LEGACY.TYPE()) {
			intent.putExtra("APPLICATION_PACKAGE_NAME", "com.android.email");
		}
		intent.putExtra("MESSAGE_ITEM_ID", itemId);
		if (val != -1) {
			intent.putExtra("FAVORITE_STATUS", val);
		}
		BroadcastHelper.sendBroadcast(sContext, intent);
	}

	// Names that contain another name as a substring are checked first
	private String getStateName(String param) {
		String name = null;
		if (param.contains("unreadItems")) {
			name = "unreadItems";
		} else if (param.contains("readItems")) {
			name = "readItems";
		} else if (param.contains("unflagItems")) {
			name = "unflagItems";
		} else if (param.contains("flagItems")) {
			name = "flagItems";
		} else if (param.contains("completeItems")) {
			name = "completeItems";
		} else if (param.contains("deleteItems")) {
			name = "deleteItems";
		}

		return name;
	}

    // Maps a state change name to the email app broadcast action
    private String getStateAction(String name) {
        String action = null;
        boolean isLegacy = SAEmailConfig.getEmailAppType() == SAEmailConfig.EMAIL_APP.LEGACY.TYPE();
        boolean isFlagChange = "unflagItems".equals(name) || "flagItems".equals(name) || "completeItems".equals(name);

        if ("readItems".equals(name)) {
            action = isLegacy ? "com.android.email.intent.action.READ_EMAIL_ITEM_FROM_OHTER_DEVICE"
                    : "com.samsung.android.email.intent.action.READ_EMAIL_ITEM_FROM_OHTER_DEVICE";
        } else if ("unreadItems".equals(name)) {
            action = isLegacy ? "com.android.email.intent.action.UNREAD_EMAIL_ITEM_FROM_OHTER_DEVICE"
                    : "com.samsung.android.email.intent.action.UNREAD_EMAIL_ITEM_FROM_OHTER_DEVICE";
        } else if (isFlagChange) {
            action = isLegacy ? "com.android.email.intent.action.FAVORITE_EMAIL_ITEM_FROM_OHTER_DEVICE"
                    : "com.samsung.android.email.intent.action.FAVORITE_EMAIL_ITEM_FROM_OHTER_DEVICE";
        } else if ("deleteItems".equals(name)) {
            action = isLegacy ? "com.android.email.intent.action.DELETE_EMAIL_ITEM_FROM_OHTER_DEVICE"
                    : "com.samsung.android.email.intent.action.DELETE_EMAIL_ITEM_FROM_OHTER_DEVICE";
        }
        return action;
    }

    /**
     * Never returns null: a null array gives an empty result. An element that cannot be read as an
     * int becomes id 0, so the result always has the array's length.
     */
    private long[] getStateItemIds(JSONArray jsonItemIds) {
        if (jsonItemIds == null) {
            return new long[0];
        }

        long[] itemIds = new long[jsonItemIds.length()];
        for (int i = 0; i < jsonItemIds.length(); i++) {
            long itemId = 0;
            try {
                itemId = jsonItemIds.getInt(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            itemIds[i] = itemId;
        }
        return itemIds;
    }

    /**
     * Maps to unflag 0, complete 1, flag 2; any other name gives -1.
     */
    private int getFlagValue(String name) {
        int flagVal = -1;
        if ("unflagItems".equals(name)) {
            flagVal = 0;
        } else if ("flagItems".equals(name)) {
            flagVal = 2;
        } else if ("completeItems".equals(name)) {
            flagVal = 1;
        }
        return flagVal;
    }

    private void sendAccountData(List<SAEmailJsonDM_DeviceToGear.AccountInfo> accInfoList) {
        SAEmailNotiLogs.LogD(TAG, "sendAccountData");
        final SAEmailJsonDM_DeviceToGear.EmailAccountInfoMessage accInfoMsg = new SAEmailJsonDM_DeviceToGear.EmailAccountInfoMessage(accInfoList,
                getSeqId());
        sendData(accInfoMsg);
    }

    public void sendEASPolicyData(List<SAEmailJsonDM_GearAndDevice.ITPolicyIndMessageParam> data) {
        SAEmailNotiLogs.LogD(TAG, "sendEASPolicyData");
        final SAEmailJsonDM_GearAndDevice.ITPolicyIndMessage itPolicyMsg = new SAEmailJsonDM_GearAndDevice.ITPolicyIndMessage(getSeqId(),
                data);
        sendData(itPolicyMsg);
    }

    private void initVIPListItem() {
        SAEmailNotiLogs.LogD(TAG, "initVIPListItem");

        List<SAEmailJsonDM_DeviceToGear.EmailVipListIndMessageParam> itemList = new ArrayList<SAEmailJsonDM_DeviceToGear.EmailVipListIndMessageParam>();
        Cursor cursor = null;
        Uri URI = SAEmailConfig.getVipListUri();

        try {
            cursor = sContext.getContentResolver().query(URI, null, null, null, null);
            if (cursor != null) {
                // A null cursor sends nothing, while an empty VIP list is still sent, as one entry
                // with id 0 and null fields.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String emailAddress = cursor.getString(cursor.getColumnIndex("EmailAddress"));
                        String displayName = cursor.getString(cursor.getColumnIndex("DisplayName"));
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        itemList.add(new SAEmailJsonDM_DeviceToGear.EmailVipListIndMessageParam(id, emailAddress, displayName));
                    } while (cursor.moveToNext());
                    sendVIPListData(itemList);
                } else if (cursor.getCount() == 0) {
                    // an empty VIP list is sent as a single empty entry
                    itemList.add(new SAEmailJsonDM_DeviceToGear.EmailVipListIndMessageParam(0, null, null));
                    sendVIPListData(itemList);
                }
            }
        } catch (SQLiteException e) {
            SAEmailNotiLogs.LogE(TAG, "initVIPListItem : " + e.toString());
        } finally {
            SAEmailUtils.closeCursor(cursor);
        }
    }

    public void sendVIPListData(List<SAEmailJsonDM_DeviceToGear.EmailVipListIndMessageParam> vipList) {
        // In block mode the VIP list is not sent and no seq id is used.
        if (isATTBlockMode("email-viplist-ind")) {
            return;
        }
        final SAEmailJsonDM_DeviceToGear.EmailVipListIndMessage msg = new SAEmailJsonDM_DeviceToGear.EmailVipListIndMessage(vipList,
                getSeqId());
        sendData(msg, false);
    }

    private void sendData( SAEmailJsonDataModel.JsonSerializable msg, boolean checkAckSupport){
        // Connection is requested before the message is serialized and queued.
        requestConnect();

        String jsonMsg = null;
        
        try {
            jsonMsg = msg.getLoggingString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        SAEmailNotiLogs.LogV(TAG, ">>> " + jsonMsg);
        
        // The message was built with the current seq id, so the counter advances only after
        // building. It advances even when the message is then dropped because its logging string
        // failed.
        increaseSeqId();
                        
        if( jsonMsg != null) {
            sendPendingData( msg);
        }
    }

    private void sendData( SAEmailJsonDataModel.JsonSerializable msg){
        sendData( msg, true);
    }

    /**
     * Send msg to gear asynchronously
     * .영속적 큐를 사용하여 pending msg 관리
     * 
     * @param msg
     * @return false if msg is null
     */
    private boolean sendPendingData(SAEmailJsonDataModel.JsonSerializable msg) {
        
        SAEmailNotiLogs.LogD(TAG, "***************** sendEmailData *********************");

        boolean result = true;

        // Returns false only for a null message; a message whose JSON could not be built is still
        // queued.
        if (msg == null) {
            result = false;
        } else {
            String jsonString = null;
            try {
                jsonString = msg.toJSON().toString();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            long id = 0;
            // Only ack-capable messages carry their own seq id; every other message is queued
            // under id 0.
            if (msg instanceof SAEmailJsonDataModel.Accessory_AckMessage) {
                id = (long) ((SAEmailJsonDataModel.Accessory_AckMessage) msg).getSeqId();
            }
            SAEmailRetryDataStructure retry = new SAEmailRetryDataStructure(sContext, jsonString, id);
            insertToPendingQueue(retry);

            // mRetryItems is locked before this object, in the same order as the retry receiver.
            synchronized (mRetryItems) {
                doProcessingPendingWork();
            }
        }
        return result;
    }

    /**
     * Writes the pending items that have not been sent yet and starts their retry timers
     * @return false if the pending queue is empty
     */
    private synchronized boolean doProcessingPendingWork() {
        SAEmailNotiLogs.LogD(TAG, "doProcessingPendingWork");
        // The loop works on a copy of a list freshly built from the persistent queue.
        ArrayList<SAEmailRetryDataStructure> pendingListFromDB = ((ArrayList<SAEmailRetryDataStructure>) fillFromPendingQueueTable().clone());
        if (pendingListFromDB.size() == 0) {
            SAEmailNotiLogs.LogD(TAG, "There is no scs pending work just return.");
            return false;
        }

        if (pendingListFromDB.size() > 0) {
            {
                for (SAEmailRetryDataStructure item : pendingListFromDB) {
                    SAEmailNotiLogs.LogD(TAG, "retry count :: " + item.getRetryCount() + " seqId :: " + item.getSeqId());
                    // Only items still at retry count 3 are written here. Dropping the count to 2
                    // right after the write keeps later passes from writing the same item again;
                    // the alarm handles further retries.
                    if (item.getRetryCount() == 3) {
                        write(mConnectedPeerId, item.getJsonString());
                        mRetryItems.put(item.getSeqId(), item);
                        SAEmailRetryDataStructure info = mRetryItems.get(item.getSeqId());
                        if (info != null ){
                            // Pushes the retry time back by waitTime; with waitTime 40000 a timer
                            // at T becomes T + 40000.
                            info.setTimerToRetryAt(info.getTimerToRetryAt() + waitTime);
                            info.setRetryCount(info.getRetryCount() - 1);
                            // The seq id does not change here, so it is passed as both the old and
                            // the new id.
                            updateRetryCountForPendingQueue(info.getSeqId(), info.getSeqId(), info.getRetryCount());
                        }
                        
                        if(mRetryItems.get(item.getSeqId()) != null) 
                            mRetryItems.get(item.getSeqId()).startAlarmService();
                    }
                }
            }
        }
        return true;
    }

    private synchronized void insertToPendingQueue( SAEmailRetryDataStructure retry) {
        SAEmailNotiLogs.LogD(TAG, "insert to pending queue()");
        
        mRetryPendingQueue.insert(retry.getSeqId(), retry.getJsonString(), retry.getRetryCount());
    }

    private synchronized ArrayList<SAEmailRetryDataStructure> fillFromPendingQueueTable() {
        
        SAEmailNotiLogs.LogD(TAG, "fillFromPendingQueueTable()");
        
        ArrayList<SAEmailRetryDataStructure> pendindItems = new ArrayList<SAEmailRetryDataStructure>();
        
        for (int i = 0; i < mRetryPendingQueue.size(); i++) {
            
            SAEmailLightStorage.RetryPendingQueue.DataSet dataSet = mRetryPendingQueue.get(i);
            
            String data = dataSet.getData();
            SAEmailNotiLogs.LogD(TAG, "fillFromPendingQueueTable data : seqId : " + dataSet.getSeqId() );
            
            long sendId = dataSet.getSeqId();
            int count = dataSet.getRetryCount();

            SAEmailRetryDataStructure retryItem = new SAEmailRetryDataStructure( sContext, data, sendId, count);

            pendindItems.add(retryItem);
        }

        return pendindItems;
    }

    private synchronized void updateRetryCountForPendingQueue(long oldId, long newId, int count) {
        SAEmailNotiLogs.LogD(TAG, "updateRetryCountForPendingQueue");
        
        SAEmailNotiLogs.LogD(TAG, "oldId = " + oldId + " count = " + count);
        SAEmailNotiLogs.LogD(TAG, "newId = " + newId );
        
        mRetryPendingQueue.update( oldId, newId, count);
    }

    private synchronized void deleteFromPendingQueueTable(long id) {
        SAEmailNotiLogs.LogD(TAG, "deleteFromPendingQueueTable");
        SAEmailNotiLogs.LogD(TAG, "id = " + id);
        
        mRetryPendingQueue.delete(id);
    }

    private void checkForAckReceived() {
        SAEmailNotiLogs.LogD(TAG, "EmailAck_Received");
        synchronized (mRetryAck) {
            // Locks are always taken as mRetryAck then mRetryItems; any other path that takes both
            // must keep this order.
            synchronized (mRetryItems) {
                // With nothing awaiting an ack, every stored ack is stale and is dropped.
                if (mRetryItems.size() == 0) {
                    mRetryAck.clear();
                } else {
                    if (mRetryAck.size() == 0) {
                        return;
                    } else {
                        for (int index = 0; index < mRetryAck.size(); index++) {
                            SAEmailJsonDM_DeviceToGear.EmailAckMessage ackMessage = new SAEmailJsonDM_DeviceToGear.EmailAckMessage();
                            try {
                                ackMessage.fromJSON(mRetryAck.get(index));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // If the stored ack fails to parse, the seqId from a fresh
                            // EmailAckMessage is used and will usually match no item, so that
                            // entry stays in the list.
                            final int seqId = ackMessage.getSeqId();
                            SAEmailNotiLogs.LogD(TAG, "seqId = " + seqId);
                            SAEmailRetryDataStructure item = mRetryItems.get((long) seqId);
                            // An ack with no matching item is kept for a later pass rather than
                            // discarded.
                            if (item != null) {

                                SAEmailNotiLogs.LogD(TAG, "matched remove item");

                                // The alarm is cancelled and the persisted row deleted along with
                                // the in-memory entry, so the message is not sent again after a
                                // restart.
                                item.cancelAlarm();
                                mRetryItems.remove((long) seqId);

                                deleteFromPendingQueueTable((long) seqId);

                                mRetryAck.remove(index);

                                // Stepping back after remove() keeps the loop from skipping the
                                // element that shifted into this index.
                                index--;
                            }
                        }
                    }
                }
            }
        }
    }
    
    private void dismissKeyguardInternal() {
        KeyguardManager km=(KeyguardManager)sContext.getSystemService(Context.KEYGUARD_SERVICE);
        WindowManagerFactory.get().dismissKeyguard(km);
    }
    private void addDefaultFlag(Intent intent) {
        // setFlags replaces any flags already on the intent instead of adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    //noti setting
    private boolean isEmailNotiEnabled() {
   
        bindHMServiceIfNeeded();
        
        List<String> nlist = null;
        
        try {
            if(mIUHostManager != null){
                nlist = mIUHostManager.getDevicesToSend("email");  
                // The service is unbound and cleared after each query, so every call binds again.
                if(mIUHostManager != null) sContext.unbindService(mHMServiceConn);
                
                mIUHostManager = null;
            }
        } catch (Exception e) {
            SAEmailNotiLogs.LogD(TAG, e.toString());    
        }
        
        // A non-null list counts as enabled even when it is empty; an unbound service or a failed
        // call counts as disabled.
        if( nlist != null ){
            SAEmailNotiLogs.LogD(TAG, "email noti enabled");
            for (String deviceId : nlist) {
                SAEmailNotiLogs.LogD(TAG, "deviceId [ " + deviceId+ "]");
                
            }
            return true;
        }else {
            SAEmailNotiLogs.LogD(TAG, "noti disabled");
            return false;
        }       
    }
   
    //hm setting
    private boolean getHostManagerSetting(final String setting) {
        // Defaults to true, so an unknown setting, an unbound service, a remote error or an empty
        // device id all allow sending.
        boolean ret = true;
        try {
            if ( "canSendMsgAlsoWhileUsingPhone".equals(setting) ) {
                bindHMServiceIfNeeded();
                if(mIUHostManager != null) {
                    ret = mIUHostManager.getShowWhileUsingPhoneSetting(null);
                }
            } else if ( "canSendMsgOnlyWearingGear".equals(setting) ) {
                bindICHMServiceIfNeeded();
                if(mICHostManager != null) {
                    String deviceId = getConnectedDeviceID();
                    // getConnectedDeviceID returns "" when no wearable is connected, which leaves
                    // the default in place.
                    if(!"".equals(deviceId)) ret = mICHostManager.getShowWhileWearingGear(deviceId);
                }
            }
        } catch (RemoteException e) {
            SAEmailNotiLogs.LogE(TAG, e.getMessage());
        }        
        SAEmailNotiLogs.LogD(TAG, setting + " [" + ret + "]");
        return ret;
    }

    // Returns the first connected wearable device id, or "" if there is none
    private String getConnectedDeviceID() {
        List<String> deviceIds = null;
        try {
            if (mICHostManager != null) {
                deviceIds = mICHostManager.getConnectedWearableDeviceID();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        String id = null;
        // Only the first connected device is used when several are reported.
        if (deviceIds != null && !deviceIds.isEmpty()) {
            id = deviceIds.get(0);
        }
        if (id == null) {
            SAEmailNotiLogs.LogD(TAG, "returnID is null or empty");
            id = "";
        }
        return id;
    }

    private boolean canSendMsgAlsoWhileUsingPhone() {
        return getHostManagerSetting("canSendMsgAlsoWhileUsingPhone");
    }

    private boolean canSendMsgOnlyWearingGear() {
        return getHostManagerSetting("canSendMsgOnlyWearingGear");
    }

    private void sendEmailData(String msgId, ArrayList<SAEmailJsonDM_FullSync.EmailItem> list) {
        /* Already sent states are only kept when full sync is not supported. */
        if (!isSupportFullSync()) {
            saveAlreadySentStates(list);
        }

        final SAEmailJsonDM_FullSync.EmailReceivedIndAndFetchedMailsResMessage receivedOrfetchMailResMsg = new SAEmailJsonDM_FullSync.EmailReceivedIndAndFetchedMailsResMessage(
                msgId, list, getSeqId(), isEmailNotiEnabled());

        sendData(receivedOrfetchMailResMsg);
    }

    private void sendEmailStateData(ArrayList<SAEmailJsonDM_FullSync.EmailState> list, long lastTimeStamp, int maxCount) {
        
        final SAEmailJsonDM_FullSync.EmailExistStateIndMessage extStateIndMsg = new SAEmailJsonDM_FullSync.EmailExistStateIndMessage(getSeqId(),
                list, lastTimeStamp, maxCount);
        sendData( extStateIndMsg);
    }

    private void sendEmailNotiData(ArrayList<Integer> list, boolean notiState) {
        final SAEmailJsonDM_FullSync.EmailNotiIndMessage notiIndMsg = new SAEmailJsonDM_FullSync.EmailNotiIndMessage(getSeqId(), list, notiState);
        sendData(notiIndMsg);
    }

    private void sendAckMessage(final String data) {
        // The ack is written straight to the peer, bypassing the pending queue and the seq
        // counter, and echoes the seqId of the received data. If the data has no integer seqId, no
        // ack is sent.
        try {
            JSONObject object = new JSONObject(data);
            int seqId = object.getInt("seqId");
            SAEmailJsonDM_DeviceToGear.EmailAckMessage ackMsg = new SAEmailJsonDM_DeviceToGear.EmailAckMessage(seqId);
            String jSonString = ackMsg.toJSON().toString();
            SAEmailNotiLogs.LogD(TAG, jSonString);
            write(mConnectedPeerId, jSonString);// send ack for entry data
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private int getAccountIdFromMsgId(long msgId) {
        // Stays -1 when the message row is missing or the query fails.
        int accountId = -1;
        Cursor cursor = null;
        Uri URI = SAEmailConfig.getMessageUri();
        String[] PROJ = {"accountKey"};
        String SEL = "_id =?";
        String[] ARGS = {Long.toString(msgId)};

        try {
            cursor = sContext.getContentResolver().query(URI, PROJ, SEL, ARGS, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                accountId = cursor.getInt(cursor.getColumnIndex("accountKey"));
            }
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "getAccountIdFromMsgId : " + e.toString());
        } finally {
            SAEmailUtils.closeCursor(cursor);
        }

        SAEmailNotiLogs.LogI(TAG, "getAccountIdFromMsgId() msgId : " + msgId + ", accId : " + accountId);
        return accountId;
    }

    // Reads the attachment policies of the account that owns the message
    private JSONObject getAttPolicies(long msgId) {
        int accountId = getAccountIdFromMsgId(msgId);
        JSONObject json = new JSONObject();

        final String ATTACHMENTS_ENABLED = "AttachmentsEnabled";
        final String MAX_ATTACHMENT_SIZE = "MaxAttachmentSize";

        Cursor cursor = null;
        Uri URI = SAEmailConfig.getPolicyUri();
        String[] PROJ = {"name", "value"};
        String SEL = "account_id =? AND (name =? OR name =?)";
        // With accountId -1 the query is expected to match no rows, which leaves the result empty.
        String[] ARGS = {Integer.toString(accountId), ATTACHMENTS_ENABLED, MAX_ATTACHMENT_SIZE};

        try {
            cursor = sContext.getContentResolver().query(URI, PROJ, SEL, ARGS, null);
            // Keys are present only for policies found; callers must handle a missing key.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int count = cursor.getCount();
                for (int i = 0; i < count; i++) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    if (ATTACHMENTS_ENABLED.equals(name)) {
                        String val = cursor.getString(cursor.getColumnIndex("value"));
                        // Only the exact string "true" enables attachments; any other value,
                        // including null, gives false.
                        json.put(ATTACHMENTS_ENABLED, "true".equals(val));
                        SAEmailNotiLogs.LogI(TAG, "AttachmentsEnabled : " + val);
                    } else if (MAX_ATTACHMENT_SIZE.equals(name)) {
                        int maxAttSize = cursor.getInt(cursor.getColumnIndex("value"));
                        json.put(MAX_ATTACHMENT_SIZE, maxAttSize);
                        SAEmailNotiLogs.LogI(TAG, "MaxAttachmentSize : " + maxAttSize);
                    }
                    // The loop stops at whichever comes first, the row count or the end of the
                    // cursor.
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "getAttPolicies : " + e.toString());
        } finally {
            SAEmailUtils.closeCursor(cursor);
        }
        return json;
    }

	/**
	 * Empties both the in-memory retry map and the persisted pending-queue table, so neither can
	 * replay old items after a new init.
	 */
	private void clearPendingQueue() {
		mRetryItems.clear();
		deleteFromPendingQueueTable(-1);
	}

	/**
	 * Answers a launch request from the watch by opening the email app's create-account screen.
	 * The response code is 1 whenever a package name was given, even if startActivity threw, and 0
	 * only for an empty name.
	 */
	private void handleLaunchReq(String data) {
		SAEmailNotiLogs.LogI(TAG, " NEWNOTIFICATION_LAUNCH_REQ");

		SAEmailJsonDM_GearAndDevice.EmailLaunchReqMessage notiLaunchMessage = 
			new SAEmailJsonDM_GearAndDevice.EmailLaunchReqMessage();
		try {
			notiLaunchMessage.fromJSON(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		SAEmailJsonDM_GearAndDevice.EmailLaunchReqMessageParam param = 
			(SAEmailJsonDM_GearAndDevice.EmailLaunchReqMessageParam) notiLaunchMessage.getMsgLaunchParam();

		SAEmailJsonDM_GearAndDevice.EmailLaunchRspMessage uLaunchResponse;
		SAEmailNotiLogs.LogD(TAG, "start activity ::" + param.getPkgName());

		// The package name is only tested for emptiness; the intent is resolved by action and
		// category alone.
		if (!param.getPkgName().equals("")) {
			Intent intent = new Intent();

			// The after-O action is checked first, so it wins over the new and old email app
			// actions.
			if(SAEmailConfig.isAfterOOSEmail(sContext) ) {
				intent.setAction("com.samsung.android.email.ui.CREATE_ACCOUNT_AFTER_O_OS_FROM_GEAR");
			} else {
				if (SAEmailConfig.isNewEmail()) {
					intent.setAction("com.samsung.android.email.ui.CREATE_ACCOUNT");
				} else {
					intent.setAction("com.android.email.CREATE_ACCOUNT");
				}
			}

			intent.addCategory("android.intent.category.DEFAULT");

			// The keyguard is dismissed before the activity starts so the screen can be shown over
			// the lock.
			dismissKeyguard();
			try {
				addDefaultFlag(intent);
				sContext.startActivity(intent);
			} catch (Exception e) {
				SAEmailNotiLogs.LogE(TAG, "startActivity : ActivityNotFoundException");
			}

			uLaunchResponse = new SAEmailJsonDM_GearAndDevice.EmailLaunchRspMessage(1);
		}
		else {
			SAEmailNotiLogs.LogD(TAG, "activity name is null");
			uLaunchResponse = new SAEmailJsonDM_GearAndDevice.EmailLaunchRspMessage(0);
		}
		String uJsonStringToSend = null;
		try {
			uJsonStringToSend = uLaunchResponse.toJSON().toString();
			SAEmailNotiLogs.LogV(TAG, ">>> Send Notification Setting Response message: "
					+ uJsonStringToSend);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		write(mConnectedPeerId, uJsonStringToSend);
	}

	private void handlePolicyStatusInd(String data) {
		SAEmailNotiLogs.LogI(TAG, "EMAIL_POLICY_STATUS_IND");

		// The ack goes out before the body is parsed, so the watch is acknowledged even when
		// parsing fails.
		sendAckMessage(data);

		JSONObject obj = null;
		try {
			JSONObject body = new JSONObject(data);
			obj = body.getJSONObject("param");
		} catch (JSONException e) {	
			e.printStackTrace();
		}

		readGearPolicyList(obj, true);
	}

	private void handleNotiUpdateReq(String data) {
		SAEmailNotiLogs.LogI(TAG, "NOTIFICATION_UPDATE_REQ");

		SAEmailJsonDM_GearToDevice.EmailUpdateIndMessage notiUpdateMessage = 
			new SAEmailJsonDM_GearToDevice.EmailUpdateIndMessage();
		try {
			notiUpdateMessage.fromJSON(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SAEmailJsonDM_GearToDevice.NotificationUpdateParam param = 
			(SAEmailJsonDM_GearToDevice.NotificationUpdateParam) notiUpdateMessage.getMsgNotiUpdateParam();

		sendNotifcationItemUpdate(param.getPkgName(), param.getItemID(), param.getNotificationID());
	}

	private void handleMailStateInd(String data) {
		SAEmailNotiLogs.LogI(TAG, "EMAIL_MAIL_STATE_IND");

		sendAckMessage(data);
		sendItemState(data);
	}

	private void handleAttCheckReq(String data) {
		SAEmailNotiLogs.LogI(TAG, "EMAIL_ATTACHMENT_CHECK_REQ");

		sendAckMessage(data);
		sendAttachmentCheckReq(data);
	}

	private void handleAttDownReq(String data) {
		SAEmailNotiLogs.LogI(TAG, "EMAIL_ATTACHMENT_DOWNLOAD_REQ");

		sendAckMessage(data);
		sendAttachmentDownloadReq(data);
	}

	private void handleInlineImageDownReq(String data) {
		SAEmailNotiLogs.LogI(TAG, "EMAIL_INLINE_IMAGE_DONWLOAD_REQ");

		sendAckMessage(data);
		sendInlineImageDownloadReq(data);
	}

	private void handleEmailReplyReq(String data) {
		sendAckMessage(data);
		Intent intent = new Intent();

		if (SAEmailConfig.isNewEmail()) {
			intent.setAction("com.samsung.android.email.intent.action.REPLY_BACKGROUND");
		} else {
			intent.setAction("com.android.email.intent.action.REPLY_BACKGROUND");
		}

		// The raw request JSON is forwarded unparsed; the email app reads it from the "data"
		// extra.
		intent.putExtra("data", data);

		SAEmailPreferences pref = SAEmailPreferences.getPreferences(sContext);
		if (pref != null) {
			intent.putExtra("signature", pref.getSignturePref());
		} else {
			intent.putExtra("signature", "");
		}
		
		BroadcastHelper.sendBroadcast(sContext, intent);
	}

	/**
	 * Order matters: the pending queue is cleared and the support list reset before the init
	 * message is parsed. Sync-off accounts are then unchecked in the XML before the final list is
	 * built, so they drop out of it.
	 */
	private void handleEmailInitReq(String data) {
		sendAckMessage(data);

		clearPendingQueue();

		initSupportedList();
		ArrayList<Integer> syncOffAccIdList = new ArrayList<Integer>();
		boolean isForceSync = parseInitMessage(data, syncOffAccIdList);
		SAEmailNotiLogs.LogD(TAG, "handleEmailInitReq, isForceSync is " + isForceSync);

		SAEmailAccountInfoXml accInfoXml = SAEmailAccountInfoXml.getAccountInfoXml(sContext);
		if (accInfoXml == null) {
			SAEmailNotiLogs.LogE(TAG, "handleEmailInitReq, accInfoXml is null");
		} else {

			if (sGearSupportList.isSyncOffSupport) {
				for (int accountId : syncOffAccIdList) {
					accInfoXml.setCheck(accountId, false);
				}
			}

			List<SAEmailJsonDM_DeviceToGear.AccountInfo> finalAccInfoList = getFinalAccountInfoList(accInfoXml);

			// The init response and account list are sent even when the list is empty; the steps
			// below run only with at least one account.
			sendInitResponse(finalAccInfoList);

			sendInitAccount(finalAccInfoList);

			if (finalAccInfoList.size() > 0) {
				initVIPListItem();

				if (isSupportFullSync()) {
					// In full-sync mode a forced sync ignores the wear-off check.
					if (isForceSync || !cannotSyncDueToGearWearOff()) {
						requestLatestTimeStamp(-1, false, true);
					}
				}
				else {
					sendAlertedClearedDbItems();

					if (isTransportTypeBT()) { // BT
						updateStatesAsEmailDB();
						sendEmailMailStateInd(true);
					}
					sendRequestInitialSyncAccount();
				}
			}
		}
	}

	/**
	 * A null argument makes this reload the account XML. An empty list comes back if none is
	 * available. Without sync-off support every account is returned, whatever its check flag, as
	 * the same list buildAccInfoList produced.
	 */
	private List<SAEmailJsonDM_DeviceToGear.AccountInfo> getFinalAccountInfoList(SAEmailAccountInfoXml accInfoXml) {
		List<SAEmailJsonDM_DeviceToGear.AccountInfo> finalAccInfoList = new ArrayList<SAEmailJsonDM_DeviceToGear.AccountInfo>();

		if (accInfoXml == null) {
			accInfoXml = SAEmailAccountInfoXml.getAccountInfoXml(sContext);
			if (accInfoXml == null) {
				SAEmailNotiLogs.LogE(TAG, "getFinalAccountInfoList, accInfoXml is null");
				return finalAccInfoList;
			}
		}

		List<SAEmailJsonDM_DeviceToGear.AccountInfo> allAccInfoList = buildAccInfoList(accInfoXml);

		if (sGearSupportList.isSyncOffSupport) {
			for (SAEmailJsonDM_DeviceToGear.AccountInfo accountInfo : allAccInfoList) {
				boolean checkFlag = accInfoXml.getCheck(accountInfo.getAccountId());

				if (checkFlag) {
					finalAccInfoList.add(accountInfo);
				}
			}
		}
		else {
			finalAccInfoList = allAccInfoList;
		}

		return finalAccInfoList;
	}

	private void handleEmailSendReq(String data) {
		sendAckMessage(data);

		Intent intent = new Intent();

		if (SAEmailConfig.isNewEmail()) {
			intent.setAction("com.samsung.android.email.intent.action.SEND_BACKGROUND");
		} else {
			intent.setAction("com.android.email.intent.action.SEND_BACKGROUND");
		}
		intent.putExtra("data", data);
		SAEmailPreferences pref = SAEmailPreferences.getPreferences(sContext);
		if (pref != null) {
			intent.putExtra("signature", pref.getSignturePref());
		} else {
			intent.putExtra("signature", "");
		}
		BroadcastHelper.sendBroadcast(sContext, intent);
	}

	private void handleGetRecipientsReq(String data) {
		sendAckMessage(data);
		sendGetRecipientsResponse(data);
	}

	private void handleOriginMsgReq(String data) {
		sendAckMessage(data);
		sendOriginalMsgCheckResponse(data);
	}

	private void handleIrmReq(String data) {
		sendAckMessage(data);
		sendQueryIRMRespense(data);
	}

	private void handleMultiReq(String data) {
		sendAckMessage(data);
		sendEASmailInfoResponse(data);
	}

	private void sendAccountDataIfChanged(boolean isForce) {
		SAEmailNotiLogs.LogD(TAG, "sendAccountDataIfChanged");
		SAEmailAccountInfoXml.AccountInfoBundle accInfoBundle = SAEmailAccountInfoXml.reconcileAccountInfoXml(sContext);

		// isForce sends the account data even when reconciliation found no change.
		if (isForce || accInfoBundle.isChanged()) { // If there is a change in account data
			SAEmailNotiLogs.LogD(TAG, "changed account data exists, send it to gear");
			List<SAEmailJsonDM_DeviceToGear.AccountInfo> finalAccInfoList = getFinalAccountInfoList(accInfoBundle.getAccInfoXml());
			sendAccountData(finalAccInfoList);

			if (!isSupportFullSync()) { // Without full sync, DB items of deleted accounts are removed right away
				ArrayList<Integer> deletedAccIds = accInfoBundle.getDeletedAccountIds();
				for (int accountId : deletedAccIds) {
					removeDeletedAccountDbItems(accountId);
				}
			}
		}
	}

	/**
	 * Name and color are read fresh from the email data on every call, overriding what the XML
	 * builder held.
	 */
	private List<SAEmailJsonDM_DeviceToGear.AccountInfo> buildAccInfoList(SAEmailAccountInfoXml accInfoXml) {
		List<SAEmailJsonDM_DeviceToGear.AccountInfo> itemList = new ArrayList<SAEmailJsonDM_DeviceToGear.AccountInfo>();

		SAEmailDataEmail emailData = new SAEmailDataEmail(sContext);

		ArrayList<SAEmailJsonDM_DeviceToGear.AccountInfo> accInfoList = accInfoXml.getAccountInfoList();
		int size = accInfoList.size();

		if (size > 0) {
			for (int i=0; i<size; i++) {
				SAEmailJsonDM_DeviceToGear.AccountInfo accInfo = accInfoList.get(i);
				int accountId = accInfo.getAccountId();

				SAEmailJsonDM_DeviceToGear.AccountInfo.Builder builder = accInfo.getBuilder();

				builder = builder.accName(emailData.getAccountNamebyId(accountId))
						.accColor(SAEmailResourceHelper.getInstance(sContext).getAccountColorInt(accountId));

				boolean[] ret = emailData.isEasAccount(accountId);

				// isEasAccount returns a pair: index 0 is the EAS-protocol flag, index 1 the
				// IT-policy flag.
				boolean isProtocolEas = ret[0];
				boolean isItPolicyAccount = ret[1];
				// Policy data is attached only to IT-policy accounts.
				if (isItPolicyAccount) {
					builder = builder.policyDataSet(emailData.getAccountEASpolicy(accountId));
				}

				// isEas is only ever set to true here; non-EAS accounts keep the builder's own
				// value.
				if (isProtocolEas) {
					builder.isEas(true);
				}
				itemList.add(builder.build());
			}
		}
		return itemList;
	}

	/**
	 * Builds the list of operations the email app declares in its "support" metadata, split on
	 * ";". Returns null when no metadata is found, except on Android O and later, where
	 * "notibadge" is always added.
	 */
	private JSONArray collectSupports() {
		String supportedOperatoins = null;
		JSONArray supportedOperatoinlistArray = null;

		if (SAEmailConfig.isNewEmail()) {
			try {
				ApplicationInfo applicationInfo = 
					sContext.getPackageManager().getApplicationInfo("com.samsung.android.email.sync", PackageManager.GET_META_DATA);

				Bundle bundle = applicationInfo.metaData;
				if (bundle != null) {
					supportedOperatoins = (supportedOperatoins != null ? supportedOperatoins : "") + bundle.getString("support");
				}
			} catch (PackageManager.NameNotFoundException e) {
				// The provider package is consulted only when the sync package is not installed.
				try {
					ApplicationInfo applicationInfo = 
						sContext.getPackageManager().getApplicationInfo("com.samsung.android.email.provider", PackageManager.GET_META_DATA);

					Bundle bundle = applicationInfo.metaData;
					if (bundle != null) {
						supportedOperatoins = (supportedOperatoins != null ? supportedOperatoins : "") + bundle.getString("support");
					}
				} catch (PackageManager.NameNotFoundException e2) {
					SAEmailNotiLogs.LogD(TAG, e2.getMessage());
				}
			}

			// The composer package's value is appended after the sync or provider value.
			try {
				ApplicationInfo applicationInfo = 
					sContext.getPackageManager().getApplicationInfo("com.samsung.android.email.composer", PackageManager.GET_META_DATA);

				Bundle bundle = applicationInfo.metaData;
				if (bundle != null) {
					supportedOperatoins = (supportedOperatoins != null ? supportedOperatoins : "") + bundle.getString("support");
				}
			} catch (PackageManager.NameNotFoundException e) {
				SAEmailNotiLogs.LogD(TAG, e.getMessage());
			}
		} else {
			try {
				ApplicationInfo applicationInfo = 
					sContext.getPackageManager().getApplicationInfo("com.android.email", PackageManager.GET_META_DATA);

				Bundle bundle = applicationInfo.metaData;
				if (bundle != null) {
					supportedOperatoins = bundle.getString("support");
				}
			} catch (PackageManager.NameNotFoundException e) {
				SAEmailNotiLogs.LogD(TAG, e.getMessage());
			}
		}
		if (supportedOperatoins != null) {
			String[] s_supportedOperatoins = supportedOperatoins.split(";");
			supportedOperatoinlistArray = new JSONArray();
			for (int i = 0; i < s_supportedOperatoins.length; i++) {
				supportedOperatoinlistArray.put(s_supportedOperatoins[i]);
			}
		}

		if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
			if (supportedOperatoinlistArray == null) {
				supportedOperatoinlistArray = new JSONArray();
			}
			supportedOperatoinlistArray.put("notibadge");
		}

		return supportedOperatoinlistArray;
	}

	private List<SAEmailJsonDM_DeviceToGear.AccountInfo> getAccountInfoList() {
		List<SAEmailJsonDM_DeviceToGear.AccountInfo> itemList = new ArrayList<SAEmailJsonDM_DeviceToGear.AccountInfo>();

		SAEmailAccountInfoXml accInfoXml = SAEmailAccountInfoXml.getAccountInfoXml(sContext);
		if (accInfoXml != null) {
			itemList = buildAccInfoList(accInfoXml);
		}

		return itemList;
	}

	private void sendPolicy() {
		mEASPolicyObserver.sendPolicy();
	}

	private void sendMessagesForSyncOn(int accountId) {
		// Passing null makes getFinalAccountInfoList reload the account XML.
		List<SAEmailJsonDM_DeviceToGear.AccountInfo> finalAccInfoList = getFinalAccountInfoList(null);
		sendInitAccount(finalAccInfoList);

		if (finalAccInfoList.size() > 0) {
			// The policy is sent before the timestamp request for the account, and neither is sent
			// when no account remains.
			sendPolicy();
			requestLatestTimeStamp(accountId, false, false);
		}
	}

	public static boolean isSyncOffSupport() {
		return sGearSupportList.isSyncOffSupport;
	}

	/**
	 * Sequence id access is synchronized so that reads, increments and resets stay consistent
	 * across threads.
	 */
	private static synchronized int getSeqId() {
		return mSeqId;
	}

	private static synchronized void increaseSeqId() {
		++mSeqId;
	}

	private static synchronized void initSeqId() {
		// Numbering restarts at 1, not 0.
		mSeqId = 1;
	}

	private static synchronized boolean isAlerted() {
		return sIsAlerted;
	}

	private static synchronized void updateIsAlerted(boolean isAlerted) {
		sIsAlerted = isAlerted;
	}

	private static synchronized boolean isSendStateNeeded() {
		return sIsSendStateNeeded;
	}

	private static synchronized void updateSendStateNeeded(boolean isSendStateNeeded) {
		sIsSendStateNeeded = isSendStateNeeded;
	}

	private void sendRequestInitialSyncAccount() {
		SAEmailNotiLogs.LogI(TAG, "sendRequestInitialSyncAccount");

		SAEmailPreferences pref = SAEmailPreferences.getPreferences(sContext);

		// The initial-sync broadcast goes out once only. The flag is cleared right after sending,
		// so later inits take the else branch.
		if (pref.getIsFirstSync()) {
			Intent intent = new Intent("com.samsung.android.email.intent.action.ACCESSORY_INITIAL_SYNC", null);
			String pkgname = null;
			// The target package differs between the one-APK and split email app layouts.
			if (SAEmailConfig.isOneApkEmail()) {
				pkgname = "com.samsung.android.email.provider";
			} else {
				pkgname = "com.samsung.android.email.sync";
			}

			intent.putExtra("NOTIFICATION_PACKAGE_NAME", pkgname);

			BroadcastHelper.sendBroadcast(sContext, intent);
			pref.setIsFirstSync(false);
		} else {
			SAEmailNotiLogs.LogI(TAG, "This is not First time sync with WC1. Don't send 25 latest email.");
		}
	}

	/**
	 * Returns the ids in msgIds that are not yet recorded for the account, in input order. For
	 * example, with stored [3, 5] and msgIds [1, 3, 5, 7] the result is [1, 7]. With nothing
	 * stored, every id is returned, and duplicates in msgIds are kept.
	 */
	private ArrayList<Integer> checkItemAlreadySent(int accountId, int[] msgIds) {
		ArrayList<Integer> itemList = mS2AlreadySentMsgDB.getOneAccountItems(accountId);
		ArrayList<Integer> notSentMsgIdList = new ArrayList<Integer>();
		if (itemList != null) {
			for (int i = 0; i < msgIds.length; i++) {
				int msgId = msgIds[i];
				if (!itemList.contains(msgId)) {
					notSentMsgIdList.add(msgId);
				}
			}
		} else {
			for (int i = 0; i < msgIds.length; i++) {
				notSentMsgIdList.add(msgIds[i]);
			}
		}
		return notSentMsgIdList;
	}

	private void saveAlreadySentItems(int accountId, ArrayList<Integer> notSentMsgIist) {
		mS2AlreadySentMsgDB.insert(accountId, notSentMsgIist);
	}

	private void deleteAlreadySentItem(int accuntId) {
		mS2AlreadySentMsgDB.deleteOneAccountItems(accuntId);
	}

	private void saveAlreadySentStates(ArrayList<SAEmailJsonDM_FullSync.EmailItem> itemIist) {
		for (SAEmailJsonDM_FullSync.EmailItem item : itemIist) {
			int accountId = item.m_account_id;
			int messageId = item.m_item_db_id;
			boolean flagRead = item.m_is_read;
			int flagStatus = item.m_favorite;
			int irm = item.m_irm;
			// Items being sent exist at this point, so they are always stored as not deleted.
			boolean isNotDeleted = true;
			boolean isEas = item.m_is_eas;
			mS2AlreadySentStateDB.insertOrUpdate(accountId, messageId, flagRead, flagStatus, irm, isNotDeleted, isEas);
		}
	}
	
	/**
	 * Returns true only when the query yields no row, including a null cursor. On an exception the
	 * account is treated as still present.
	 */
	private boolean isAccountDeleted(int targetAccId){
		
		Uri uri = null;
		uri = SAEmailConfig.getAccountUri();
		Cursor cursorAccount = null;

		SAEmailNotiLogs.LogD(TAG, "Check if there is account : "+targetAccId);
		
		try {
			ContentResolver contentResolver = sContext.getContentResolver();
			cursorAccount = contentResolver.query(uri, null, "_id =" + targetAccId, null,null);
			if ((cursorAccount != null) && (cursorAccount.getCount() > 0)) {
				cursorAccount.moveToFirst();
				SAEmailNotiLogs.LogD(TAG, cursorAccount.getString(cursorAccount.getColumnIndex("emailAddress")));
			} else {
				// No matching account row means the account was deleted
				SAEmailNotiLogs.LogD(TAG, targetAccId + " account deleted");
				return true;
			}
			SAEmailNotiLogs.LogD(TAG, targetAccId + " account checked");
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursorAccount != null && !cursorAccount.isClosed()) {
				cursorAccount.close();
			}
		}
		
		return false;
	}
	
	private void deleteStatesByAccountDeleted(int targetAccId){
		mS2AlreadySentStateDB.deleteOneAccountItems(targetAccId);
	}
	
	/**
	 * The notification id sent is always a single 0. The caller's appId travels separately.
	 */
	private void sendClearNotiResult(String pkgName, int appId, boolean isAccountDeleted, int targetAccId, boolean isLaunched) {

		int notiId[] = new int[1];
		notiId[0] = 0;

		// For the new email app, the caller's package name is replaced by the provider or sync
		// package, depending on the build.
		if (SAEmailConfig.isNewEmail()) {
			if (SAEmailConfig.isOneApkEmail()){
				pkgName = "com.samsung.android.email.provider";
			}else{
				pkgName = "com.samsung.android.email.sync";
			}
		}

		requestConnect();
		
		SAEmailNotiLogs.LogD(TAG, "sendNotifcationItemChecked :" + pkgName);
		NotificationCheckedParam notiCheckedParam = new NotificationCheckedParam(pkgName, notiId, appId, isAccountDeleted, isLaunched);

		NotificationCheckedMessage notiCheckedMessage = new NotificationCheckedMessage(notiCheckedParam, getSeqId());
		JSONObject notiChecked = null;
		String resNotiChecked = null;
		try {
			notiChecked = (JSONObject) notiCheckedMessage.toJSON();
			resNotiChecked = notiChecked.toString();
			SAEmailNotiLogs.LogV(TAG, ">>> Text sendNotifcationItemCheck message: " + resNotiChecked);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The sequence id advances even when serialization failed and nothing is sent.
		increaseSeqId();
		
		// The deleted-account preference is written only after the message has been queued.
		if (resNotiChecked != null){
			sendPendingData(notiCheckedMessage);
			SAEmailPreferences.getPreferences(sContext).setDeletedAccountPref(targetAccId);
		}
	}
	
	/**
	 * Ids below 1073741824 always need sending. Above that, sending is skipped when the package is
	 * the email app's own for the current build.
	 */
	private boolean returnCaseS2NotiCheck(int appId, String pkgName) {
		boolean isNeedSending = false;
		if (appId < 1073741824) {
			isNeedSending = true;
		} else {
			if (SAEmailConfig.isNewEmail()) {
				if (!"com.samsung.android.email.sync".equals(pkgName)
						&& !"com.samsung.android.email.provider".equals(pkgName)) {
					isNeedSending = true;
				}
			} else {
				if (! "com.android.email".equals(pkgName)) {
					isNeedSending = true;
				}
			}
		}
		return isNeedSending;
	}


    /**
     * Builds one state-sync message covering every message in the sent-state store. Read or unread
     * goes into exactly one list, flag state into one of three, and an item may also land in the
     * delete or IRM list.
     */
    private void sendEmailMailStateInd(boolean isFullSync) {
        // When blocked, nothing is computed, the baseline in mPreviousStateItem is left unchanged,
        // and the sequence id does not advance.
        if (!isATTBlockMode("email-mail-state-ind")) {
            SAEmailNotiLogs.LogD(TAG, "sendEmailMailStateInd()");
            String resEmailState = null;
            ArrayList<Integer> removedItemsToBeUpdatedDB = new ArrayList<Integer>();
            HashMap<Integer, ArrayList<Integer>> irmRemovedItemsList = new HashMap<Integer, ArrayList<Integer>>();
            boolean isMailStateChanged = false;

            JSONArray unreadItems = new JSONArray();
            JSONArray readItems = new JSONArray();
            JSONArray unflagItems = new JSONArray();
            JSONArray flagItems = new JSONArray();
            JSONArray completeItems = new JSONArray();
            JSONArray deleteItems = new JSONArray();
            JSONArray irmItems = new JSONArray();

            // create unique accountId list queried from lightDB
            ArrayList<Integer> idListAccountLight = mS2AlreadySentStateDB.getAccountIds();
            for (int accountId : idListAccountLight) {
                ArrayList<Integer> irmRemovedItems = new ArrayList<Integer>();
                ArrayList<StateDataSet> stateItems = mS2AlreadySentStateDB.getOneAccountItems(accountId);
                for (StateDataSet item : stateItems) {
                    int msgId = item.getMsgId();
                    boolean flagRead = item.geFlagRead();
                    int flagStatus = item.getFlagStatus();
                    boolean isNotDeleted = item.getIsNotDeleted();
                    boolean isEAS = item.getIsEAS();
                    int irm = item.getIrm();
                    int irmDeleted = item.getIrmDeleted();

                    if (!flagRead) {
                        unreadItems.put(msgId);
                    } else {
                        readItems.put(msgId);
                    }

                    // Non-EAS items treat any nonzero flagStatus as flagged. EAS items use three
                    // states: 0 is unflagged, 2 is flagged, and any other value is complete. For
                    // example, an EAS item with status 1 is listed as complete.
                    if (!isEAS) {
                        if (flagStatus == 0) {
                            unflagItems.put(msgId);
                        } else {
                            flagItems.put(msgId);
                        }
                    } else {
                        if (flagStatus == 0) {
                            unflagItems.put(msgId);
                        } else if (flagStatus == 2) {
                            flagItems.put(msgId);
                        } else {
                            completeItems.put(msgId);
                        }
                    }

                    if (!isNotDeleted) {
                        deleteItems.put(msgId);
                        removedItemsToBeUpdatedDB.add(msgId);
                    }

                    // An IRM change is reported only for items not marked deleted, so a deleted
                    // message never shows up in both the delete and IRM lists.
                    if (irm != irmDeleted && isNotDeleted) {
                        irmItems.put(msgId);
                        irmRemovedItems.add(msgId);
                    }
                }
                // An entry is added for every account, even with an empty list, so
                // irmRemovedItemsList is non-empty whenever the store has any account.
                irmRemovedItemsList.put(accountId, irmRemovedItems);
            }
            // create message
            MessageItemParam unreadItem = new MessageItemParam(unreadItems);
            MessageItemParam readItem = new MessageItemParam(readItems);
            MessageItemParam unflagItem = new MessageItemParam(unflagItems);
            MessageItemParam flagItem = new MessageItemParam(flagItems);
            MessageItemParam completeItem = new MessageItemParam(completeItems);
            MessageItemParam deleteItem = new MessageItemParam(deleteItems);
            MessageItemParam irmItem = new MessageItemParam(irmItems);

            StateSyncMessageParam emailStateParam = new StateSyncMessageParam(readItem, unreadItem, flagItem, unflagItem, completeItem, deleteItem, irmItem);
            StateSyncMessage emailStateMessage = new StateSyncMessage(emailStateParam, getSeqId());
            JSONObject emailState = null;
            try {
                // The baseline is static and shared by all instances. When it is still null on an
                // incremental run, the current payload only becomes the baseline and nothing is
                // sent. The comparison ignores case.
                if (!isFullSync && (mPreviousStateItem != null)) {
                    if (mPreviousStateItem.equalsIgnoreCase(emailStateParam.toJSON().toString())) {
                        isMailStateChanged = false;
                    } else {
                        mPreviousStateItem = emailStateParam.toJSON().toString();
                        isMailStateChanged = true;
                    }
                } else {
                    // A full sync resets the baseline. It is still sent because the check below
                    // also accepts isFullSync.
                    isMailStateChanged = false;
                    mPreviousStateItem = emailStateParam.toJSON().toString();
                }

                emailState = (JSONObject) emailStateMessage.toJSON();
                resEmailState = emailState.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SAEmailNotiLogs.LogV(TAG, ">>> Text sendEmailStateResponse message: " + resEmailState + " isMailStateChanged = " + isMailStateChanged);

            // The sequence id advances even when nothing is sent or serialization failed.
            increaseSeqId();
            if ((isMailStateChanged || isFullSync) && resEmailState != null) {
                requestConnect();
                
                // The message is queued before the local store is pruned, so deleted ids go out
                // once before their state rows are dropped.
                sendPendingData(emailStateMessage);
                
                // remove states from light-DB if corresponding emails were removed in email DB
                if (removedItemsToBeUpdatedDB.size() > 0) {
                    removeStatesDeletedInEmailDB();
                }
                
                // update IRM removed items to light-DB if corresponding emails processed in email DB
                if (irmRemovedItemsList.size() > 0) {
                    updateIrmState(irmRemovedItemsList);
                }
            }
        }
    }

    /**
     * Refreshes each stored state item from the email provider, one account at a time. A failure
     * in one account is logged and the loop continues with the next.
     */
    public void updateStatesAsEmailDB(){
        SAEmailNotiLogs.LogD(TAG, "updateStatesAsEmailDB()");
        // This runs before the per-account queries. Whatever it sets is overwritten only for rows
        // the query returns again.
        resetDeleteStateAsDeleted();

        ArrayList<Integer> accountIdList = mS2AlreadySentStateDB.getAccountIds();
        for(int targetAccountId: accountIdList){

            ArrayList<StateDataSet> items  = mS2AlreadySentStateDB.getOneAccountItems(targetAccountId);

            if(items == null){
                continue;
            }
            int itemNum = items.size();
            if(itemNum == 0){
                continue;
            }

            ContentResolver contentResolver = sContext.getContentResolver();
            List<Long> trashBoxList = new ArrayList<Long>();
            Cursor emailCursor = null;
            Uri uriMessage = SAEmailConfig.getMessageUri();

            String[] projection = new String[]{
                    "_id",
                    "flagRead",
                    "flagFavorite",
                    "flagStatus",
                    "accountSchema",
                    "mailboxKey",
                    "IRMLicenseFlag"};


            StringBuffer strSQLWhere = new StringBuffer();

            // Builds an OR chain, e.g. ids 5 and 9 give "_id = 5 OR _id = 9". Empty lists were
            // skipped above, so the clause is never empty.
            for(int i = 0 ; i < itemNum ; i++){
                strSQLWhere.append("_id = ");
                strSQLWhere.append(items.get(i).getMsgId());

                if(i < itemNum-1){
                    strSQLWhere.append(" OR ");
                }
            }

            Cursor emailCursorTrash = null;
            Uri uriTrashBoxMethod = SAEmailConfig.getMailboxUri();
            String[] projectionTrashBoxMethod = new String[]{"_id"};

            try {
                emailCursor = contentResolver.query(uriMessage, projection, strSQLWhere.toString(), null, null);

                // mailboxes of type 6 are trash boxes
                emailCursorTrash = contentResolver.query(uriTrashBoxMethod,
                        projectionTrashBoxMethod, 
                        "type = 6",
                        null,
                        null);

                if(emailCursorTrash != null && emailCursorTrash.getCount() > 0){
                    if (emailCursorTrash.moveToFirst()) {
                        // The loop is bounded by both the row count and moveToNext, so it stops at
                        // the last row either way.
                        for (int i = 0; i < emailCursorTrash.getCount(); i++) {
                            Long id = emailCursorTrash.getLong(emailCursorTrash.getColumnIndex("_id"));
                            SAEmailNotiLogs.LogD(TAG, "get trashbox Details:: " + id);
                            trashBoxList.add(id);
                            if (!emailCursorTrash.moveToNext()) {
                                break;
                            }
                        }
                    }
                }
                
                if (emailCursor != null && emailCursor.getCount() > 0) {
                    if (emailCursor.moveToFirst()) {
                        for (int i = 0; i < emailCursor.getCount(); i++) {
                            int msgId = emailCursor.getInt(emailCursor.getColumnIndex("_id"));
                            SAEmailNotiLogs.LogD(TAG, "get message Details:: " + msgId);

                            boolean flagRead;
                            if(emailCursor.getInt(emailCursor.getColumnIndex("flagRead")) == 1){
                                flagRead = true;
                            } else {
                                flagRead = false;
                            }

                            int mailboxKey = emailCursor.getInt(emailCursor.getColumnIndex("mailboxKey"));
                            int irm = emailCursor.getInt(emailCursor.getColumnIndex("IRMLicenseFlag"));
                            String accountSchema = emailCursor.getString(emailCursor.getColumnIndex("accountSchema"));
                            // Non-EAS rows use flagFavorite. When accountSchema is present,
                            // flagStatus replaces it, which matches the three-state handling in
                            // sendEmailMailStateInd.
                            int flagStatus = emailCursor.getInt(emailCursor.getColumnIndex("flagFavorite"));
                            if(accountSchema != null){
                                flagStatus = emailCursor.getInt(emailCursor.getColumnIndex("flagStatus"));
                            }

                            boolean isNotDeleted = true;
                            // The cast is needed because the list holds Long. An unboxed int would
                            // box to Integer and never match.
                            if(trashBoxList.contains((long) mailboxKey)){
                                isNotDeleted = false;
                            }

                            int findIndex = -1;

                            // Cursor rows may not follow the stored order. The same index is tried
                            // first, and a linear search is the fallback.
                            StateDataSet item = items.get(i);

                            if (item.getMsgId() == msgId) {
                                findIndex = i;
                            } else {
                                for (int itemPoint = 0; itemPoint < items.size(); itemPoint++) {
                                    item = items.get(itemPoint);
                                    if (item.getMsgId() == msgId) {
                                        findIndex = itemPoint;
                                        break;
                                    }
                                }
                            }
                            if (findIndex != -1) {
                                item = items.get(findIndex);
                                item.update(flagRead, flagStatus, irm, isNotDeleted);

                            }else{
                                SAEmailNotiLogs.LogE(TAG,"queried msg is not in lightStateDB, id : "+msgId);
                            }
                            if (!emailCursor.moveToNext()) {
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                SAEmailNotiLogs.LogE(TAG,"updateMessageDBState : " + e.toString());
            } finally {
                if (emailCursor != null && !emailCursor.isClosed()) {
                    emailCursor.close();
                }
                if (emailCursorTrash != null && !emailCursorTrash.isClosed()) {
                    emailCursorTrash.close();
                }
            }
        }
    }
    
    private void resetDeleteStateAsDeleted() {
        SAEmailNotiLogs.LogD(TAG, "resetDeleteStateAsDeleted()");
        mS2AlreadySentStateDB.resetIsNotDeleted();
    }
    
    /**
     * Rewrites each account's list with only the items still marked not deleted, by deleting and
     * then re-inserting.
     */
    private void removeStatesDeletedInEmailDB() {
        // create unique accountId list queried from lightDB
        ArrayList<Integer> idListAccountLight = mS2AlreadySentStateDB.getAccountIds();
        for (int accountId : idListAccountLight) {
            ArrayList<StateDataSet> newitemList = new ArrayList<StateDataSet>();
            ArrayList<StateDataSet> oldItemList = mS2AlreadySentStateDB.getOneAccountItems(accountId);
            for (StateDataSet oldItem : oldItemList) {
                if (oldItem.getIsNotDeleted()) {
                    newitemList.add(oldItem);
                } else {
                    SAEmailNotiLogs.LogD(TAG, "remove deleted item : " + oldItem.getMsgId());
                }
            }
            mS2AlreadySentStateDB.deleteOneAccountItems(accountId);
            mS2AlreadySentStateDB.insertItem(accountId, newitemList);
        }
    }
    
    /**
     * Marks reported IRM items with irm -1. Ids not found in the account's stored list are
     * skipped.
     */
    private void updateIrmState(HashMap<Integer, ArrayList<Integer>> irmRemovedItemsList) {
        SAEmailNotiLogs.LogD(TAG, "updateIrmStateItem()");
        for (int accountId : irmRemovedItemsList.keySet()) {
            ArrayList<Integer> irmRemovedItems = irmRemovedItemsList.get(accountId);
            ArrayList<StateDataSet> dbItemList = mS2AlreadySentStateDB.getOneAccountItems(accountId);
            for (int msgId : irmRemovedItems) {
                for (StateDataSet dbItem : dbItemList) {
                    if (dbItem.getMsgId() == msgId) {
                        dbItem.setIrm(-1);
                        break;
                    }
                }
            }
        }
    }
	
	private boolean isTransportTypeBT(){		
		boolean ret = false;
		if (SAEmailConfig.getTransportType() == SAEmailConfig.TRANSPORT.BT.TYPE()) {
			ret = true;
		}
		return ret;
	}
	
	private boolean isSupportFullSync(){
		return sGearSupportList.isSupportFullSync;
	}

	/**
	 * Copies the array into a list in the same order. An empty array inserts an empty list.
	 */
	private void saveMsgToAlertedDB(int targetAccountId, int[] itemIds) {
		ArrayList<Integer> itemIdList = new ArrayList<Integer>();
		for (int i = 0; i < itemIds.length; i++) {
			itemIdList.add(itemIds[i]);
		}
		mS2AlertedMsgDB.insert(targetAccountId, itemIdList);
	}
	
	private void saveNotiToClearedDB(int targetAccountId, int notiId, String pkgName, boolean isDeletedFlag, boolean isLaunched){
		mS2ClearedNotiDB.insert(targetAccountId, notiId, pkgName, isDeletedFlag, isLaunched);
	}

	private void sendAlertedClearedDbItems(){
    	// Alerted items can go out while notifications are off if the gear allows it. Cleared
    	// items below always need notifications enabled.
    	if(((sGearSupportList.isSyncableIgnoreNotiSetting) || (isEmailNotiEnabled())) && mS2AlertedMsgDB.hasAnyItems()){
    		try{
	    		HashMap<Integer, ArrayList<Integer>> itemIdList = mS2AlertedMsgDB.queryAll();
				sendAllFetchedEmails(sContext, itemIdList, isHiddenBodyData(), "email-received-ind");
				
				// The store is cleared only after sending. A ConcurrentModificationException skips
				// the clear, so the items stay for the next call.
				mS2AlertedMsgDB.clearAll();
    		}catch(ConcurrentModificationException e){
    			SAEmailNotiLogs.LogE(TAG, "sendAlertedClearedDbItems " + e);
    		}
    	}

    	if (!isATTBlockMode("email-checked-ind")) {
			if (isEmailNotiEnabled()) {
				if (mS2ClearedNotiDB.hasAnyItems()) {
					ArrayList<ClearedNotiDataSet> itemListDB = mS2ClearedNotiDB
							.queryAll();
					for (ClearedNotiDataSet item : itemListDB) {
						String pkgName = item.getPkgName();
						int appId = item.getNotiId();
						boolean isDeletedFlag = item.getIsAccountDeleted();
						int targetAccountId = item.getAccountId();
						boolean isLaunched = item.getIsLaunched();

						sendClearNotiResult(pkgName, appId, isDeletedFlag,
								targetAccountId, isLaunched);
					}
					// Every stored item gets its own message before the store is cleared.
					mS2ClearedNotiDB.clearAll();				}

			}
		}
		
	}
	
	/**
	 * Drops the account from all four light stores.
	 */
	private void removeDeletedAccountDbItems(int accountId){
		mS2AlreadySentMsgDB.deleteOneAccountItems(accountId);
		mS2AlreadySentStateDB.deleteOneAccountItems(accountId);
		mS2AlertedMsgDB.deleteOneAccountItems(accountId);
		mS2ClearedNotiDB.deleteOneAccountItems(accountId);
	}


	private boolean isATTBlockMode(String eventName) {
		boolean isATTBlockMode = false;

		// Blocking needs the carrier or gear condition and a known peer. With a null mPeerAgent
		// this never blocks.
		if ((SAEmailConst.IS_CARRIER_ATT || isGearATT()) && mPeerAgent != null) {
			int Type = mPeerAgent.getAccessory().getTransportType();
			// Only a remote-connected transport is blocked, and only when BT sending is not
			// allowed.
			if (isRemoteConnectedMode(Type) && !isAllowBT()) {
				isATTBlockMode = true;
			}
		}

		if (isATTBlockMode) {
			SAEmailNotiLogs.LogD(TAG, "block sending msg : " + eventName);
		}

		return isATTBlockMode;
	}

	private boolean isGearATT() {
		boolean isGearATT = false;

		if ("SM-R765A".equals(sGearSupportList.gearName)
				|| "SM-R735A".equals(sGearSupportList.gearName)
				|| "SM-R730A".equals(sGearSupportList.gearName)) {
			isGearATT = true;
		}

		return isGearATT;
	}

    /**
     * @param transport
     *            : connection transport type
     * @return true: remote connected mode
     */

    private boolean isRemoteConnectedMode(int transport) {
        boolean ret = false;
        // Only transport values 16 and 1 count as remote connected mode.
        if (transport == 16
                || transport == 1) {
            SAEmailNotiLogs.LogD(TAG, "remote connected mode ");
            ret = true;
        }
        return ret;
    }

    private boolean cannotSyncDueToGearWearOff() {
        boolean ret = false;
        // Blocks sync only when the setting requires the gear to be worn and it is not worn.
        if (canSendMsgOnlyWearingGear() && !SAEmailConfig.isWearOn) {
            ret = true;
        }
        return ret;
    }

    private boolean cannotSyncDueToScreenIsOn() {
        boolean ret = false;
        // Blocks sync only while the screen is on and sending during phone use is not allowed.
        if (SAEmailUtils.isScreenOn(sContext) && !canSendMsgAlsoWhileUsingPhone()) {
            ret = true;
        }
        return ret;
    }


    private class SANotiProviderConnection extends SASocket {
        private int mConnectionId;
        private static final String TAG = "SAEmailProviderConnection";

        @Override
        public void onReceive(int ChannelId, byte[] arg0) {

            // Bytes are decoded with the platform default charset.
            String strToUpdateUI = new String(arg0);
            SAEmailNotiLogs.LogI(TAG, "This is response received" + strToUpdateUI
                    + " _mConnectionId : " + mConnectionId);
            onDataAvailableonChannel(String.valueOf(mConnectionId), ChannelId, strToUpdateUI);
        }

        @Override
        public void onError(int ChannelId, String ErrorString, int Error) {
            SAEmailNotiLogs.LogE(TAG, "Connection is not alive ERROR: " + ErrorString + "  "
                    + Error);
        }

        @Override
        protected void onServiceConnectionLost(int ErrorCode) {
            SAEmailNotiLogs.LogE(TAG, "onServiceConnectionLost  for peer = " + mConnectionId
                    + " error code =" + ErrorCode);
            // The loss time and description are recorded even when there is no map. The map entry
            // is removed only if the map exists. mLostTime stays -1 until the first loss.
            mLostTime = System.currentTimeMillis();
            if (mConnectionsMap != null) {
                Date d = new Date(mLostTime);
                mLostDescription = "Connection ID-" + mConnectionId + "-is removed ";
                mLostDescription = mLostDescription + d.toString();
                mConnectionsMap.remove(mConnectionId);
            }
        }

        public SANotiProviderConnection() {
            super(SANotiProviderConnection.class.getName());
        }
    }

    private static class WakeLock {
        private static android.os.PowerManager.WakeLock sWakeLock = null;

        /**
         * A lock that is still held is released first, so at most one lock from this class is held
         * at a time. The 5000 ms timeout frees it even if release is never called.
         */
        synchronized static void acquire(Context context) {
            if (sWakeLock != null) {
                sWakeLock.release();
            }
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            sWakeLock = pm.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
            // 5000(ms) timeout
            sWakeLock.acquire(5000);
        }

        synchronized static void release() {
            if (sWakeLock != null) {
                sWakeLock.release();
                sWakeLock = null;
            }
        }
    }

    private void dismissKeyguard() {
        WakeLock.acquire(getApplicationContext());
        // The release at 3000 ms comes before the 5000 ms timeout ends, so the lock is still held
        // when it is released.
        mWakeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WakeLock.release();
            }
        }, 3000);
        // Dismissing the keyguard is posted 100 ms later, after the wake lock has turned the
        // screen on.
        mDismissKeyguardHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissKeyguardInternal();
            }
        }, 100);
    }

    private class RetrySendingEmailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            long oldSeqId = intent.getLongExtra("seqId", 0);
            SAEmailNotiLogs.LogD(TAG, "RetrySendingEmailReceiver, get oldSeqId = " + oldSeqId);
            // The current seqId is read before it is increased, so the retry is sent under a
            // number no other message uses; the entry is then moved from the old key to this one.
            long newSeqId = getSeqId();
            increaseSeqId();

            SAEmailNotiLogs.LogD(TAG, "RetrySendingEmailReceiver, get newSeqId = " + newSeqId);
            requestConnect();

            synchronized (mRetryItems) {
                SAEmailRetryDataStructure item = mRetryItems.get(oldSeqId);
                // The sequence check skips a broadcast whose entry has already been re-keyed under
                // a newer seqId, so a stale alarm cannot resend the same item twice.
                if (item != null && oldSeqId == item.getSeqId()) {
                    SAEmailNotiLogs.LogD(TAG, "remain retry count = " + item.getRetryCount());
                    if (item.getRetryCount() > 0) {
                        SAEmailNotiLogs.LogV(TAG, "Retry message seqId : " + item.getSeqId());
                        item.setSeqId(newSeqId);
                        String data = item.getJsonString();
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            jsonObject.put("seqId", newSeqId);
                            data = jsonObject.toString();
                            item.setJsonString(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        write(mConnectedPeerId, data);
                        mRetryItems.remove(oldSeqId);
                        mRetryItems.put(newSeqId, item);
                        // Each retry pushes the next attempt another waitTime (40 000 ms) later;
                        // with a start time of T, the first retry is planned at T + 40 000 and the
                        // second at T + 80 000.
                        item.setTimerToRetryAt(item.getTimerToRetryAt() + waitTime);
                        item.startAlarmService();
                        // The count drops only after the resend. When a later broadcast finds it
                        // at 0, the entry is removed from both the pending-queue table and
                        // mRetryItems instead of being sent.
                        item.setRetryCount(item.getRetryCount() - 1);

                        updateRetryCountForPendingQueue(oldSeqId, newSeqId, item.getRetryCount());
                    } else {
                        deleteFromPendingQueueTable(oldSeqId);
                        mRetryItems.remove(oldSeqId);
                    }
                }
            }
        }
    }

    private class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            SAEmailNotiLogs.LogD(TAG, "NotificationReceiver ACTION :" + action);
            // On devices that are not Samsung devices, every action is logged and then ignored.
            if (!SAEmailConfig.isSamsungDevice) {
                Log.d(TAG, "This is not samsung device. Cannot support Emailprovider");

            } else {

                SAEmailNotiLogs.LogD(TAG, "received action " + action);
                if ("com.samsung.android.hostmanager.DEVICEINFO_CONNECTED".equals(action)) {
                    SAEmailNotiLogs.LogD(TAG, "EMAIL HOSTMANGER_CONNECTED");
                    SAEmailNotiLogs.LogD(TAG, intent.getStringExtra("modelNumber") + ", "
                            + intent.getStringExtra("swVersion") + ", "
                            + intent.getStringExtra("devicePlatform"));

                    SAEmailAccountInfoXml accInfoXml = SAEmailAccountInfoXml.getAccountInfoXml(
                            SAEmailProviderImpl.sContext);

                    // A connection is requested only if at least one account is stored in the
                    // account XML.
                    if (accInfoXml != null && accInfoXml.getAccountInfoList().size() > 0) {
                        requestConnect();
                    }
                } else if ("android.intent.hostmanager.action.GEAR_WEAR_ONOFF_SETTING_UPDATE"
                        .equals(action)) {
                    // A missing value extra is read as 0.
                    SAEmailConfig.setWearOn(intent.getIntExtra("value", 0));
                    SAEmailNotiLogs.LogD(TAG,
                            "GEAR_WEAR_ONOFF_SETTING_UPDATE :: " + intent.getIntExtra("value", 0)
                                    + SAEmailConfig.isWearOn);
                    if (!cannotSyncDueToGearWearOff()) {
                        if (isSupportFullSync()) {
                            if (isAlerted()) {
                                SAEmailNotiLogs.LogD(TAG,
                                        "there is alert item during ACTIVE! so, SYNC NOTI");
                                List<SAEmailJsonDM_DeviceToGear.AccountInfo> accInfoList =
                                        getAccountInfoList();
                                if (accInfoList.size() > 0) {
                                    requestLatestTimeStamp(-1, false, false);
                                }
                            }
                        } else {
                            sendAlertedClearedDbItems();
                        }
                    }

                } else if ("android.accessory.device.action.DETACHED".equals(action)) {
                    SAEmailNotiLogs.LogD(TAG, "EMAIL HOSTMANGER_DISCONNECTED");
                    // Unbinding only happens when the host manager interface is set. unbindService
                    // throws IllegalArgumentException for a connection that is not registered, and
                    // that is logged and ignored. The reference is cleared in every case.
                    if (mIUHostManager != null) {
                        try {
                            sContext.unbindService(mHMServiceConn);
                        } catch (IllegalArgumentException e) {
                            SAEmailNotiLogs.LogE(TAG, "EMAIL HOSTMANGER_DISCONNECTED : "
                                    + e.getMessage());
                        }
                    }
                    mIUHostManager = null;
                } else if ("com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM".equals(action)) {

                    String packageName = intent
                            .getStringExtra("NOTIFICATION_PACKAGE_NAME");
                    boolean cond = false;
                    // Which packages count as the email app depends on SAEmailConfig.isNewEmail;
                    // alerts from any other package are dropped.
                    if (SAEmailConfig.isNewEmail()) {
                        cond = "com.samsung.android.email.sync".equals(packageName)
                                || "com.samsung.android.email.provider".equals(packageName);
                    } else {
                        cond = "com.android.email".equals(packageName);
                    }
                    if (cond) {
                        SAEmailNotiLogs.LogD(TAG, "ACTION_NEW_EMAIL_COME_IN");
                        Message m = mMessageHandler.obtainMessage(COMEIN_RECEIVED, intent);
                        mMessageHandler.sendMessage(m);
                    }

                } else if ("com.samsung.accessory.intent.action.CHECK_NOTIFICATION_ITEM".equals(action)) {

                    // Check events are forwarded as message 2 without any package filter, unlike
                    // alerts, which are message 1.
                    Message m = mMessageHandler.obtainMessage(NOTI_CHECK_RECEIVED, intent);
                    mMessageHandler.sendMessage(m);
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {

                    SAEmailNotiLogs.LogD(TAG, "ACTION_SCREEN_OFF");
                    if (cannotSyncDueToGearWearOff()) {
                        SAEmailNotiLogs.LogD(TAG, "Blocked by wearing setting");
                    } else {
                        if (isSupportFullSync()) {
                            // Sync work runs through runAsync instead of in onReceive.
                            SAEmailUtils.runAsync(new Runnable() {
                                public void run() {
                                    if (!isScreenOffButDoNotHaveToSync()) {
                                        List<SAEmailJsonDM_DeviceToGear.AccountInfo> accInfoList =
                                                getAccountInfoList();
                                        if (accInfoList.size() > 0) {
                                            requestLatestTimeStamp(
                                                    -1,
                                                    true, false);
                                        }
                                    }
                                }
                            });
                        } else {
                            SAEmailUtils.runAsync(new Runnable() {
                                public void run() {
                                    sendAlertedClearedDbItems();
                                    SAEmailAccountInfoXml.reconcileAccountInfoXml(sContext);
                                    SAEmailAccountInfoXml accInfoXml =
                                            new SAEmailAccountInfoXml();
                                    if (accInfoXml.loadOrCreateXml(sContext)
                                            && accInfoXml.getAccountInfoList().size() > 0) {

                                        // The mail state is sent only over a Bluetooth transport
                                        // and only when the account XML loads and holds at least
                                        // one account.
                                        if (isTransportTypeBT()) {
                                            updateStatesAsEmailDB();
                                            sendEmailMailStateInd(false);
                                        }
                                    }
                                }
                            });
                        }
                        SAEmailNotiLogs.LogD(TAG, "ACTION_SCREEN_OFF ends");
                    }


                } else if ("android.accounts.LOGIN_ACCOUNTS_CHANGED".equals(action)) {
                    SAEmailNotiLogs.LogD(TAG, "LOGIN_ACCOUNTS_CHANGED_ACTION");
                    // Skipped while SAEmailConfig.isAfterOOSEmail returns true.
                    if (!SAEmailConfig.isAfterOOSEmail(sContext)) {
                        sendAccountDataIfChanged(true);
                    }

                } else if ("com.android.email.intent.action.REPLY_BACKGROUND_SENT".equals(action)
                        || "com.samsung.android.email.intent.action.REPLY_BACKGROUND_SENT".equals(action)) {
                    sendReplySentResponse(intent);

                } else if ("com.android.email.intent.action.SEND_BACKGROUND_SENT".equals(action)
                        || "com.samsung.android.email.intent.action.SEND_BACKGROUND_SENT".equals(action)) {
                    sendSentResponse(intent);

                } else if ("com.samsung.android.email.intent.action.NOTIFY_DOWNLOAD_ATTACHMENT_SUCCESS"
                        .equals(action)) {
                    long messageId = intent.getLongExtra("MESSAGE_ITEM_ID", -1);
                    boolean isShowImage = intent.getBooleanExtra("MESSAGE_SHOW_IMAGE", false);
                    // An inline-image download gets its own response keyed by message id alone.
                    // Other downloads pass the whole intent on.
                    if (isShowImage) {
                        sendInlineImageDownloadRes(messageId);
                    } else {
                        sendAttachmentDownloadRes(intent);
                    }
                } else if ("com.samsung.android.email.intent.action.NOTIFY_DOWNLOAD_ATTACHMENT_FAILED"
                        .equals(action)) {
                    long messageId = intent.getLongExtra("MESSAGE_ITEM_ID", -1);
                    long attachmentId = intent.getLongExtra("ATTACHMENT_ITEM_ID", -1);
                    // Only a timer for the same message and attachment pair is cancelled before
                    // the new one is made.
                    if (mAttDownTimer != null && mAttDownTimer.compare(messageId, attachmentId)) {
                        mAttDownTimer.cancel();
                    }
                    mAttDownTimer = new AttDownTimer(messageId, attachmentId);
                    mAttDownDelayTask = new TimerTask() {
                        @Override
                        public void run() {
                            mAttDownDelayTask = null;
                            mAttDownTimer = null;
                            SAEmailNotiLogs.LogD(TAG, "attDownTimer Expired");
                            sendAttachmentRes(attachmentId, messageId, "", false);
                        }
                    };
                    // The failure response waits 3000 ms. A task that runs clears both fields from
                    // the Timer thread and then reports the failure with an empty result.
                    mAttDownTimer.schedule(mAttDownDelayTask, 3000);
                } else if ("com.samsung.android.email.intent.action.ACTION_ACCESSORY_REMOTE_WIPE"
                        .equals(action)) {
                    sendRemoteWipeMessage();
                } else if ("com.samsung.android.email.intent.action.ACTION_ACCOUNT_SYNC_ON_OFF_CHANGED"
                        .equals(action)) {
                    int accountId = intent.getIntExtra("accountId", -1);
                    int syncOnOff = intent.getIntExtra("sync_on_off", -1);
                    // -1 marks a missing extra, and such broadcasts are ignored. Any sync value
                    // other than 1 is treated as sync off.
                    if (accountId != -1 && syncOnOff != -1) {
                        if (syncOnOff == 1) {
                            sendMessagesForSyncOn(accountId);
                        } else {
                            sendSyncOffMessage(accountId, "email-sync-off-req");
                        }
                    }
                }
            }
        }
    }

    private boolean isAllowBT() {
        boolean ret = true;
        DevicePolicyManager dpm = (DevicePolicyManager) sContext.getSystemService(
                Context.DEVICE_POLICY_SERVICE);
        int btMode = DevicePolicyManagerFactory.get().getAllowBluetoothMode(dpm);
        // Only mode 2 allows Bluetooth; any other value returned by the policy factory gives
        // false.
        if (btMode != 2) {
            SAEmailNotiLogs.LogD(TAG, "btMode : " + btMode);
            ret = false;
        }
        return ret;
    }

}

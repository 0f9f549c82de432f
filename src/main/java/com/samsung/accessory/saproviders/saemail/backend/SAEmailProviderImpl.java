package com.samsung.accessory.saproviders.saemail.backend;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.SAEmailFTService;
import com.samsung.accessory.saproviders.saemail.observer.SAEmailEASPolicyCheckObserver;
import com.samsung.accessory.saproviders.saemail.observer.SAEmailPrioritySenderObserver;
import com.samsung.android.hostmanager.aidl.ICHostManagerInterface;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Suppresses the lint advice to use SparseArray for the Integer-keyed HashMaps below.
 */
@SuppressLint("UseSparseArrays")
public class SAEmailProviderImpl extends SAAgentV2 {
    private static SAEmailProviderImpl instance;
    
    private static String TAG = SAEmailProviderImpl.class.getSimpleName();
    
    private static Context sContext;
    private Handler mMessageHandler;

    /**
     * Submitted tasks run one at a time, in submission order, on a single worker thread.
     */
    private Executor mIncomingMessageExecutor = Executors.newSingleThreadExecutor();

    private static SANotiProviderConnection myConnection = null;

    private static HashMap<Integer, SANotiProviderConnection> mConnectionsMap = null;

    private SAPeerAgent mPeerAgent;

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
    private static int waitTime = 40000; // 40 sec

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
            sendAccountDataIfChanged(true);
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

}

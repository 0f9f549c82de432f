/*
 * Android service that brings up a connection manager once Bluetooth and the app's resources are
 * available, builds its controllers, and exposes them to bound clients through an
 * IConnectionManager stub. onCreate stores the application context, creates the subscriber
 * manager, and tries to start; the start and initialize steps retry themselves through a delayed
 * handler until their caps are reached. After initialization, client commands go into the
 * MessageDispatcher queue and outgoing events go through the MessagePublisher. The static context,
 * instance and lazily created worker looper are all read and written under one shared lock. dump
 * prints Bluetooth state, bonded devices with partly masked addresses, and filtered log lines for
 * diagnostics.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;

import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothAdapterFactory;
import com.samsung.android.hostmanager.connectionmanager.iface.CVMessage;
import com.samsung.android.hostmanager.connectionmanager.iface.IConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.util.BluetoothUtil;
import com.samsung.android.hostmanager.connectionmanager.util.Contant2Msg;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.log.LongLifeLogger;
import com.samsung.android.hostmanager.utils.ClockUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ControlCallback is met by the empty onReceivedEvent; initialize registers this object with the
 * EventHandler under the name "CONNECTIONMANAGER" as its last step before announcing availability.
 */
public class ConnectionManager extends Service implements ControlCallback {

	private static String TAG = "ConnectionManager";

	/**
	 * Set once in initialize before any controller is built and never cleared here; it blocks a
	 * second initialization and gates the binder's request calls.
	 */
	private boolean CM_INIT_FLAG = false;

	/**
	 * A cached pool starts threads on demand and reuses idle ones; being static, it is not tied to
	 * one service instance.
	 */
	public static ExecutorService excutor = Executors.newCachedThreadPool();

	/**
	 * Codes for selfHandler: one retries the Bluetooth manager lookup, the other retries
	 * initialize while resources are missing.
	 */
	private static final int MSG_BT_ADAPTER_ENABLE_RETRY = 101;
	private static final int MSG_GET_ANDROID_RESOURCES = 102;

	/**
	 * Compared with the connected-device code in printBondedDevice, where a zero code prints
	 * "Invalid address".
	 */
	private static final int INVALID_ADDRESS = 0;
	private static final String mFileName = "GearO_dumpState-CM.log";

	/**
	 * These static fields are read and written under mContextMutex so binder and worker threads
	 * see a consistent context and instance.
	 */
	private static Context mContext = null;
	private static ConnectionManager mInstance = null;
	private static Object mContextMutex = new Object();
	private static HandlerThread mWorkerThread = null;
	private static Looper mLooperForCM = null;

	/*
	 * Wakelock
	 */
	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;

	// get Bluetooth LE address, check for supperted LE or not flags
	private boolean mIsRandomLEFlagUpdated = false;
	private boolean mIsRandomLESupported = false;
	private String hostRandomLEAddress = null;

	/*
	 * Data holder entity.
	 */
	private WearableState mWearableState = null;

	/*
	 * Internal member variables
	 */
	private MessageDispatcher mMessageDispatcher = null;
	private MessagePublisher mMessagePublisher = null;

	/*
	 * Module controller variables
	 */
	private DiscoveryController mDiscoveryController = null;
	private ConnectionController mConnectionController = null;
	private ServiceController mServiceController = null;
	private EventHandler mEventHandler = null;
	private SubscriberManager mSubscriberManager = null;
	private DataExchangeController mDataExchangeController = null;

	/*
	 * Bluetooth resources
	 */
	private BluetoothManager mBtManager = null;

	/**
	 * Retry count for initializing CM with Bluetooth adapter.
	 */
	private int mBtAdapterEnableRetryCount = 0;
	/**
	 * Retry count for getting Android resources.
	 */
	private int mGetAndroidResourcesRetryCount = 0;

	public static Context getContext() {
		synchronized (mContextMutex) {
			return mContext;
		}
	}

	/**
	 * Creates the worker HandlerThread lazily under the lock, so concurrent first callers share
	 * one thread; getLooper blocks until that thread's looper is ready, and the thread is not quit
	 * anywhere here.
	 */
	public static Looper getCMMainLooper() {
		synchronized (mContextMutex) {
			if (mLooperForCM == null) {
				DLog.d_service(TAG, "mLooperForCM looper - no instance. create object");
				mWorkerThread = new HandlerThread("THR:CMMainThread");
				mWorkerThread.start();
				mLooperForCM = mWorkerThread.getLooper();
			}
			return mLooperForCM;
		}
	}

	public static ConnectionManager getInstance() {
		synchronized (mContextMutex) {
			return mInstance;
		}
	}

	@Override
	public void onCreate() {
		DLog.d_service(TAG, "onCreate..");
		DLog.d_service(TAG, "[INFO] APK version : " + getVersion());
		DLog.d_service(TAG, "[INFO] SDK version : " + Build.VERSION.SDK_INT);

		String strPackName = getPackageName();
		BluetoothUtil.setPackageName(strPackName);
		DLog.d_service(TAG, "[INFO] package : " + strPackName);

		synchronized (mContextMutex) {
			mContext = getApplicationContext();
		}
		preInitialize();
		startConnectionManager();

		super.onCreate();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DLog.d_service(TAG, ".");

		// The system passes a null intent when it restarts a sticky service; that case only logs
		// and returns without initializing.
		if (intent == null) {
			DLog.d_service(TAG, "intent is null");
			return START_NOT_STICKY;
		}

		boolean isBluetoothOn = intent.getBooleanExtra("STATE_ON", false);
		DLog.d_service(TAG, "bluetooth state on intent received.");
		// Starts initialization only when the "STATE_ON" extra is true and it has not run yet;
		// initialize re-checks the flag itself as well.
		if (isBluetoothOn && !isCMInit()) {
			DLog.d_service(TAG, "connection manager initialize!");
			initialize();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		DLog.d_service(TAG, "onBind..");
		// A binding intent with no action gets a null binder, so that client receives no
		// interface.
		return bindServiceManager(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		DLog.d_service(TAG, "onRebind..");
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		DLog.d_service(TAG, "onUnbind..");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		DLog.d_service(TAG, "onDestroy..");
		terminate();
		super.onDestroy();
	}

	/**
	 * The counter grows on every attempt, the first included, and the handler retries only while
	 * it is below 30; so attempt 30 failing at count 30 ends the cycle, giving at most 30 attempts
	 * about one second apart.
	 */
	private void startConnectionManager() {
		mBtAdapterEnableRetryCount++;
		BluetoothAdapter mBtAdapter = null;

		// Below JELLY_BEAN_MR2 the adapter stays null, so initialization can then only come from
		// onStartCommand.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			DLog.d_service(TAG, "BluetoothAdapter BluetoothManager.getSystemService() used on BT version 4.3 up..");
			if (mBtManager == null) {
				mBtManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
			}
			/*
			 * Check mBtManager, before trying to use.
			 */
			if (mBtManager == null) {
				DLog.v_service(TAG, " failed to retrieve BluetoothManager");
				DLog.w_service(TAG, "BT Manager is not ready, Trying after 1 sec delay, trial count = "
						+ mBtAdapterEnableRetryCount);
				Message msg = selfHandler.obtainMessage(MSG_BT_ADAPTER_ENABLE_RETRY);
				selfHandler.sendMessageDelayed(msg, 1000);
				return;
			} else {
				mBtAdapter = mBtManager.getAdapter();
			}
		}

		// A missing adapter is logged but not retried; only a missing BluetoothManager schedules
		// another try.
		if (mBtAdapter == null) {
			DLog.w_service(TAG, " mBtAdapter is null");
		} else {
			initialize();
		}
	}

	/**
	 * Publishes event 553 with the state name; publishEvent drops it when no MessagePublisher
	 * exists yet.
	 */
	public void notifyCmState(String state) {
		DLog.d_service(TAG, "Notify CM initializing completed");
		Bundle data = new Bundle();
		data.putString("BUNDLE_CMKEY_STRING_CM_STATE", state);
		publishEvent(553, data);
	}

	private void setCMInitFlag() {
		CM_INIT_FLAG = true;
	}

	private boolean isCMInit() {
		return CM_INIT_FLAG;
	}

	private void preInitialize() {
		// Runs from onCreate before any initialize, so subscribeEvent and terminate can rely on a
		// non-null subscriber manager.
		mSubscriberManager = new SubscriberManager(this);
	}

	/**
	 * mInstance is set before the resource check, so getInstance returns this service even if
	 * initialization later gives up.
	 */
	private void initialize() {
		synchronized (mContextMutex) {
			mContext = getApplicationContext();
			mInstance = this;
		}

		Resources res = getResources();
		// Resource retries: calls one to four find the count below 4, bump it and reschedule; the
		// handler re-enters while the count is below 5, so the fifth call sees count 4 and stops
		// with a warning.
		if (res == null && mGetAndroidResourcesRetryCount < 4) {
			mGetAndroidResourcesRetryCount++;
			DLog.w_service(TAG, "Android Resources are still not initialised, Retry after 1 second delay.");
			Message msg = selfHandler.obtainMessage(MSG_GET_ANDROID_RESOURCES);
			selfHandler.sendMessageDelayed(msg, 1000);
		} else if (res == null) {
			DLog.w_service(TAG, " Android CM resources are still null. Cannot proceed with CM initialization.");
		} else if (isCMInit()) {
			DLog.d_service(TAG, "CM already initialized");
		} else {
			DLog.d_service(TAG, "Android Resources are properly initialised. Proceed");
			// The flag is raised before the controllers are built, so a nested or repeated call
			// during construction takes the "already initialized" branch.
			setCMInitFlag();
			DLog.setVersion(getVersion());

			mDataExchangeController = new DataExchangeController(this);
			mDataExchangeController.initialize();

			mWearableState = WearableState.getInstance(mContext);

			DLog.d_service(TAG, "initialize EventHandler policy");

			/*
			 * Wakelock
			 */
			mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			// The wake lock is only created here, not acquired.
			mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

			boolean enableLeHandler = true;

			mEventHandler = new EventHandler(this, enableLeHandler);

			mConnectionController = new ConnectionController(this);
			mDiscoveryController = new DiscoveryController(this);
			mServiceController = new ServiceController(this);
			mServiceController.initialize();
			mMessagePublisher = new MessagePublisher(this);
			mMessageDispatcher = new MessageDispatcher(this);
			// Both queues are assigned before restartAutoConnection runs, so commands and events
			// it produces through this service are not dropped by the null checks in
			// requestCommand and publishEvent.
			mMessagePublisher.start();
			mMessageDispatcher.start();
			mConnectionController.restartAutoConnection();

			// LE support and the host LE address are filled in before CM_AVAILABLE is announced to
			// subscribers.
			verifyRandomLEaddress();

			mEventHandler.registerCallback(this, "CONNECTIONMANAGER");

			notifyCmState(Event.CMState.CM_AVAILABLE.name());
		}
	}

	/**
	 * Controllers that initialize() has not created yet are skipped.
	 */
	private void terminate() {
		// Teardown mirrors initialize but checks each controller for null; only the subscriber
		// manager is assumed present because onCreate always creates it.
		mInstance = null;

		if (mDataExchangeController != null)
			mDataExchangeController.terminate();
		mDataExchangeController = null;

		if (mMessageDispatcher != null)
			mMessageDispatcher.setStopFlag();
		mMessageDispatcher = null;

		if (mMessagePublisher != null)
			mMessagePublisher.setStopFlag();
		mMessagePublisher = null;

		mWearableState = null;

		if (mDiscoveryController != null)
			mDiscoveryController.terminate();
		mDiscoveryController = null;

		if (mConnectionController != null)
			mConnectionController.terminate();
		mConnectionController = null;

		if (mServiceController != null)
			mServiceController.terminate();
		mServiceController = null;

		if (mEventHandler != null)
			mEventHandler.terminate();
		mEventHandler = null;

		mSubscriberManager.terminate();
		mSubscriberManager = null;

	}

	/**
	 * Built during field initialization without a looper argument, so it binds to the thread
	 * constructing the service, and both retry paths run there.
	 */
	private Handler selfHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_BT_ADAPTER_ENABLE_RETRY:
				int maxRetryCount = 30;

				if (mBtAdapterEnableRetryCount < maxRetryCount) {
					startConnectionManager();
				}

				break;
			case MSG_GET_ANDROID_RESOURCES:
				/*
				 * MSG_GET_ANDROID_RESOURCES - Initialize CM only when Android Resources are ready for
				 * use.
				 */
				int max = 5;
				// Re-enters initialize while the count is below 5; initialize itself stops
				// incrementing at 4, which ends the cycle.
				if (mGetAndroidResourcesRetryCount < max) {
					DLog.w_service(TAG, "Android CM resources are not initialized properly. Retry count is "
							+ mGetAndroidResourcesRetryCount);
					initialize();
				}

				break;
			}

		}
	};

	private IBinder bindServiceManager(Intent intent) {

		IBinder mBinder = null;
		String mTempStr = intent.getAction();

		if (mTempStr == null) {
			DLog.w_service(TAG, "intent.getAction() == null!");
		} else {
			DLog.d_service(TAG, "Intent Action Name: " + intent.getAction());

			mBinder = mStub;
		}

		return mBinder;
	}

	public DiscoveryController getDiscoveryController() {
		return mDiscoveryController;
	}

	public ConnectionController getConnectionController() {
		return mConnectionController;
	}

	public ServiceController getServiceController() {
		return mServiceController;
	}

	public EventHandler getEventHandler() {
		return mEventHandler;
	}

	public MessagePublisher getMessagePublisher() {
		return mMessagePublisher;
	}

	public SubscriberManager getSubscriberManager() {
		return mSubscriberManager;
	}

	public DataExchangeController getDataExchangeController() {
		return mDataExchangeController;
	}

	public void requestCommand(int cmd, Bundle msg) {
		// Internal commands carry message id -1 and no messenger, and are silently dropped when
		// the dispatcher does not exist.
		CVMessage cvm = new CVMessage(2, cmd, msg);
		cvm.setMsgID(-1);
		cvm.setMessenger(null);

		if (mMessageDispatcher != null) {
			DLog.d_service(TAG, "requestCommand - MSG : " + Contant2Msg.getCMD(cmd));
			mMessageDispatcher.putQ(cvm);
		}
	}

	public void publishEvent(int evt, Bundle msg) {
		// Events are dropped without error before initialize creates the publisher or after
		// terminate clears it.
		CVMessage cvm = new CVMessage(4, evt, msg);

		if (mMessagePublisher != null) {
			DLog.d_service(TAG, "publishEvent - MSG : " + Contant2Msg.getEVENT(evt));
			mMessagePublisher.putQ(cvm);
		}
	}

	/**
	 * The token is not used; the result is whatever the dispatcher's queue insert returns.
	 */
	private boolean requestAsyncCmd(String token, CVMessage msg) {
		return mMessageDispatcher.putQ(msg);
	}

	private CVMessage requestSyncCmd(String token, CVMessage msg) {
		return mMessageDispatcher.requestSync(msg);
	}

	private boolean requestEventSubscription(String token, CVMessage msg) {
		DLog.d_service(TAG, "requestEventSubscription : " + token + ", " + msg);
		// Subscriptions are keyed by the messenger carried inside the message, not by the token.
		return mSubscriberManager.registerEventSubscriber(msg.getMessenger());
	}

	private void requestEventUnsubscription(String token, CVMessage msg) {
		DLog.d_service(TAG, "requestEventUnsubscription : " + token + ", " + msg);
		mSubscriberManager.unregisterEventSubscriber(msg.getMessenger());
	}

	/**
	 * Binder calls arrive on binder threads and read the init flag and dispatcher field without
	 * taking mContextMutex.
	 */
	private IConnectionManager.Stub mStub = new IConnectionManager.Stub() {
		@Override
		public boolean requestAsync(String token, CVMessage msg) throws RemoteException {
			DLog.v_service(TAG, "requestAsync : " + token);

			// Clients get a RemoteException until initialize() has set the flag and created the
			// dispatcher, so they can tell "not ready" apart from a rejected request.
			if (!isCMInit() || mMessageDispatcher == null) {
				DLog.w_service(TAG, "connection manager was not initialized.");
				throw new RemoteException();
			}

			return requestAsyncCmd(token, msg);
		}

		@Override
		public CVMessage requestSync(String token, CVMessage msg) throws RemoteException {
			if (!isCMInit() || mMessageDispatcher == null) {
				DLog.w_service(TAG, "connection manager was not initialized.");
				throw new RemoteException();
			}
			return requestSyncCmd(token, msg);
		}

		@Override
		public boolean subscribeEvent(String token, CVMessage msg) throws RemoteException {
			DLog.v_service(TAG, "subscribeEvent : " + token + ", " + msg);
			return requestEventSubscription(token, msg);
		}

		@Override
		public void unsubscribeEvent(String token, CVMessage msg) throws RemoteException {
			DLog.v_service(TAG, "unsubscribeEvent : " + token + ", " + msg);
			requestEventUnsubscription(token, msg);
		}

	};

	/**
	 * Builds "versionName[versionCode]", for example name 2.0 and code 15 give "2.0[15]"; any
	 * failure leaves "unknown".
	 */
	private String getVersion() {
		String version = "unknown";

		try {
			PackageInfo i = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = i.versionName + "[" + i.versionCode + "]";
		} catch (PackageManager.NameNotFoundException nameNotFound) {
			DLog.w_service(TAG, "Couldn't find Connection Manager!!");
		} catch (Exception e) {
			DLog.w_service(TAG, "Couldn't find Connection Manager!!");
		}

		return version;
	}

	/**
	 * Mobile data counts only when fully connected and is checked first; Wi-Fi also counts while
	 * still connecting.
	 */
	public boolean isWifiOr3GConnected() {
		boolean isWifiConnected = false;

		ConnectivityManager conManager = (ConnectivityManager) this.getApplicationContext().getSystemService(
				android.content.Context.CONNECTIVITY_SERVICE);

		if (conManager == null)
			DLog.w_service(TAG, "isWifiOr3GConnected systemService null");
		else {
			NetworkInfo nwInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if (nwInfo != null) {
				isWifiConnected = nwInfo.isConnected();
				if (isWifiConnected) {
					DLog.d_service(TAG, "isWifiOr3GConnected - 3G Connected");
					return isWifiConnected;
				}
			}

			nwInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (nwInfo != null) {
				isWifiConnected = nwInfo.isConnectedOrConnecting();
				if (isWifiConnected) {
					DLog.d_service(TAG, "isWifiOr3GConnected - Wifi Connected");
					return isWifiConnected;
				}
			}

			DLog.w_service(TAG, "isWifiOr3GConnected 3g/wifi not Connected");
		}
		return false;
	}

	public boolean isRandomLESupported() {
		// Verification is lazy; paths in verifyRandomLEaddress that return before setting the
		// updated flag are retried on the next call.
		if (mIsRandomLEFlagUpdated == false) {
			verifyRandomLEaddress();
		}
		return mIsRandomLESupported;
	}

	public String getHostLEAddress() {
		return hostRandomLEAddress;
	}

	private void verifyRandomLEaddress() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			DLog.w_service(TAG, " verifyRandomLEaddress : adapter is null");
		} else {
			// check local BT version is BLUETOOTH_VER_41 or not
			int localBluetoothVersion = DataBuilder.getLocalBluetoothVersion();

			// The value 5 is what the log text names BLUETOOTH_VER_41; any other version marks
			// random LE as unsupported.
			if (localBluetoothVersion == 5) {
				String address = BluetoothAdapterFactory.get().getLEAddress(adapter);
				DLog.d_service(TAG, "getLEAddress : localBluetoothVersion is BLUETOOTH_VER_41, random Le address: "
						+ address);
				// A null or empty address returns before the updated flag is set, so later
				// isRandomLESupported calls check again.
				if (address == null || address.isEmpty()) {
					DLog.w_service(TAG, "random LE adress is not available");
					return;
				} else if (address.equals("0x00:0x00:0x00:0x00:0x00:0x00")
						|| address.equals("00:00:00:00:00:00")) {
					DLog.d_service(TAG, "random LE adress is" + address);
					hostRandomLEAddress = null;
					mIsRandomLESupported = false;
				} else {
					hostRandomLEAddress = address;
					mIsRandomLESupported = true;
				}

			} else {
				DLog.d_service(TAG, " localBluetoothVersion is not BLUETOOTH_VER_41 , " + localBluetoothVersion);
				mIsRandomLESupported = false;
			}
			mIsRandomLEFlagUpdated = true;
		}
	}

	public boolean shutDown() {
		DLog.d_service(TAG, "Shut down CM process");
		// Requires a completed initialize: the controller is used without a null check.
		ServiceController mServiceController = getServiceController();
		mServiceController.DisconnectAllForLastConnectedDevices();
		return true;
	}

	public void onReceivedEvent(int evt, Bundle msg, Intent ext) {
	}

	@Override
	protected void dump(FileDescriptor fd, PrintWriter writer, String args[]) {
		new Thread("THR:CM_dump") {
			public void run() {
				DLog.w_service(TAG, "run filedump from dumpstate");
				LongLifeLogger.dumpAllCategories();
				LongLifeLogger.copyToSdcardAllCategories();
			};
		}.start();

		if (writer == null) {
			DLog.d_service(TAG, "writer is null");
		} else {
			writer.println("===============================");
			writer.println("[GearLog with CM]");
			// One try covers the three sections, so an exception in one skips the remaining ones
			// but not the log section or the Wi-Fi P2P status.
			try {
				printBluetoothState(writer);
				printBondedDevice(writer);
				printRemoteConnectionState(writer);
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
			writer.println("===============================\n");
			printLogWithCM(writer);
			if (getServiceController() != null) {
				ProfileHandler profileHandler = getServiceController().getProfileHandler(
						Event.ServiceType.WIFIP2P.name());
				if (profileHandler != null) {
					// The handler registered under WIFIP2P is cast to WifiP2pHandler to read its
					// last command status.
					String lastCommadStatus = ((WifiP2pHandler) profileHandler).getLastCommandStatus();
					writer.print(lastCommadStatus);
				}
			}
			super.dump(fd, writer, args);
		}
	}

	/**
	 * Copies only lines accepted by isUsefulLog; a missing file throws inside the try, so nothing
	 * from the file is printed and the stack trace goes to standard error.
	 */
	public void printLogWithCM(PrintWriter pw) {
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;

		try {
			String fullpathPrefix = ClockUtils.getGMFolderFullPath(mContext);
			File inputFile = new File(fullpathPrefix, mFileName);
			fis = new FileInputStream(inputFile);
			isr = new InputStreamReader(fis, "UTF-8");
			br = new BufferedReader(isr);
			String buffer = null;
			while ((buffer = br.readLine()) != null) {
				if (isUsefulLog(buffer)) {
					pw.println(buffer);
				}
			}
			pw.println("");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed in its own try so one failed close does not prevent the
			// others.
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				if (isr != null)
					isr.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				if (br != null)
					br.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	public boolean isUsefulLog(String target) {
		String essentialStr = ".[";
		// Keeps lines containing the two characters ".[": "x.[y" is kept, "x[y" is dropped, and
		// null returns false.
		if (target != null && target.contains(essentialStr)) {
			return true;
		}
		return false;
	}

	public void printBluetoothState(PrintWriter pw) {
		pw.println("");
		pw.println("# Bluetooth State");
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		String value = null;
		if (bluetoothAdapter != null) {
			value = bluetoothAdapter.getName();
			pw.println("\tName : " + value);

			value = bluetoothAdapter.isEnabled() + "";
			pw.println("\tEnabled : " + value);

			// The adapter state is printed as its raw integer constant.
			value = bluetoothAdapter.getState() + "";
			pw.println("\tState : " + value);
		}
	}

	public void printBondedDevice(PrintWriter pw) {
		// Matches four hex pairs each followed by ':' or '-', so replaceAll masks the first four
		// octets: "AA:BB:CC:DD:EE:FF" prints as "##:##:##:##:EE:FF".
		Pattern pattern = Pattern.compile("([0-9A-Fa-f]{2}[:-]){4}");
		Matcher matcher = null;

		pw.println("");
		pw.println("# Bonded Gear List");
		String tempAddress = null;
		String value = null;
		// mWearableState is null before initialize; the exception that follows is caught in dump,
		// which then skips printRemoteConnectionState.
		CopyOnWriteArrayList<BluetoothDevice> deviceList = mWearableState.getBondedDevices();
		if (deviceList != null) {
			for (BluetoothDevice device : deviceList) {
				if (device != null && device.getAddress() != null) {
					Object object = (Object) device.getName();
					value = (String) object;
					pw.println("\tName : " + value);

					matcher = pattern.matcher(device.getAddress());
					tempAddress = matcher.replaceAll("##:##:##:##:");
					pw.println("\tAddress : " + tempAddress);

					// The Gear LE address from WearableState is masked the same way before
					// printing.
					matcher = pattern.matcher(mWearableState.getGearLEAddress(device.getAddress()));
					tempAddress = matcher.replaceAll("##:##:##:##:");
					pw.println("\tLE Address Type : " + tempAddress);

					// The code is looked up only for connected addresses; any other bonded device
					// prints "Disconnected".
					if (mWearableState.isConnectedDeviceAddr(device.getAddress())) {
						int connectionState = 0;
						connectionState = mWearableState.getConnectedDeviceCode(device.getAddress());
						if (connectionState == INVALID_ADDRESS) {
							pw.println("\tState : Invalid address");
						} else {
							pw.println("\tState : " + connectionState);
						}
					} else {
						pw.println("\tState : Disconnected");
					}
					pw.println("");
				}
			}
		}
	}

	public void printRemoteConnectionState(PrintWriter pw) {
		pw.println("# Remote Connection State");
		// Prints the value BluetoothUtil returns for the application context.
		pw.println("\tOption state : " + BluetoothUtil.isSCSOptionValue(mContext));
	}
}

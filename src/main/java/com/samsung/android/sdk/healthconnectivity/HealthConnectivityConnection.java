/*
 * Keeps one process-wide connection to a remote service and funnels connect requests, bind
 * callbacks, a rebind check and a timeout through a handler on the main looper. connectService
 * checks its input and posts message 500, whose handling starts a bind, schedules check 502 after
 * 3 s, which rebinds and schedules timeout 503 after 3 s more, which posts disconnect 501 if still
 * not connected. Bind callbacks come in through HealthConnectivityConnectionStatusListener, which
 * updates the shared flags and calls onServiceConnected or posts 501. Registered listeners are
 * told onConnected or onDisConnected; connectionStatus and service are read together under lock by
 * getInterface.
 */
package com.samsung.android.sdk.healthconnectivity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.sdk.healthconnectivity.privileged.core.IService;
import com.samsung.android.sdk.healthconnectivity.privileged.core.ServiceBinder;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HealthConnectivityConnection
{
	/**
	 * Starts true and changes only through requestCallerCheck.
	 */
	private static boolean validCaller = true;
	/**
	 * Cached; once true, isOobeCompleted stops asking the service.
	 */
	static boolean oobeState = false;
	static HealthConnectivityConnection instance = new HealthConnectivityConnection();
	ServiceBinder binder = new ServiceBinder();
	IService service = null;
	boolean serviceBound = false;
	/**
	 * Holds the result of initialize, so a bind request that was accepted stops message 500 from
	 * binding again until a timeout or disconnect resets it.
	 */
	boolean initializing = false;
	/**
	 * Gates dispatchConnectionStatus; cleared after the first connected dispatch and set again by
	 * initialize and by message 501.
	 */
	boolean notifyListeners = true;
	/**
	 * Set by the connected callback; while true, check 502 skips rebinding.
	 */
	boolean connectionRetry = false;
	protected String mLibraryUuid = null;
	// 101: connected, 102: connecting, 103: disconnected
	int connectionStatus = 103;

	/**
	 * Keyed by listener.toString(), so two listeners with equal strings replace each other, and
	 * disconnectService must find the same key.
	 */
	private Map<String, ServiceConnectionListener> listeners = new ConcurrentHashMap();
	final Object lock = new Object();
	/**
	 * The main looper runs every connection message one at a time on the main thread.
	 */
	Handler handler = new ConnectionHandler(this, Looper.getMainLooper());

	private Context appContext = null;

	private HealthConnectivityConnection()
	{
		Log.d("[HealthConnectivity]",
				"HealthConnectivityConnection >> HealthConnectivityConnection() \nLibrary version : 139, release data : 2018_01_29");
	}

	protected static HealthConnectivityConnection getInstance()
	{
		return instance;
	}

	/**
	 * Returns service even when not connected, with only a warning, so the result may be null
	 * before the first connection or left over from an earlier one.
	 */
	protected IService getInterface()
	{
		synchronized (lock)
		{
			if (connectionStatus != 101)
			{
				Log.w("[HealthConnectivity]",
						"HealthConnectivityConnection >>  getInterface(), mConnectionStatus(101:connected, 102:connecting, 103:disconnected = "
								+ connectionStatus);
			}
			return service;
		}
	}

	/**
	 * Only 101 and 103 trigger callbacks; other values do nothing. Each listener's exception is
	 * logged so the rest are still notified.
	 */
	private void dispatchConnectionStatus(int status)
	{
		if (this.notifyListeners)
		{
			for (Map.Entry entry : this.listeners.entrySet())
			{
				Log.d("[HealthConnectivity]",
						"HealthConnectivityConnection >>  sendServiceConnectionStatus value=" + entry.getValue());
				if (status == 101)
				{
					try
					{
						((HealthConnectivityConnection.ServiceConnectionListener)entry.getValue()).onConnected();
						continue;
					}
					catch (Exception ex)
					{
						Log.e("[HealthConnectivity]",
								"HealthConnectivityConnection >> Exception : " + ex.toString());
						ex.printStackTrace();
						continue;
					}
				}
				if (status == 103)
				{
					try
					{
						((HealthConnectivityConnection.ServiceConnectionListener)entry.getValue()).onDisConnected();
					}
					catch (Exception ex)
					{
						Log.e("[HealthConnectivity]",
								"HealthConnectivityConnection >> Exception : " + ex.toString());
						ex.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * SUCCESS only means the request was queued; connection progress reaches the listener later
	 * through its callbacks.
	 */
	public static synchronized HealthConnectivityConnection.ConnectionResult connectService(Context context, ServiceConnectionListener listener)
			throws IllegalArgumentException
	{
		HealthConnectivityConnection.ConnectionResult connectionResult = null;

		if ((context == null) || (listener == null))
		{
			throw new IllegalArgumentException("parameters is null.");
		}

		if (!isShealthInstalled(context))
		{
			connectionResult = HealthConnectivityConnection.ConnectionResult.NOT_INSTALLED;
		}
		else
		{
			// The first caller's application context is kept for all later binds, rather than an
			// Activity that could be held past its life.
			if (instance.appContext == null)
			{
				instance.appContext = context.getApplicationContext();
			}
			else
			{
				Log.d("[HealthConnectivity]", "HealthConnectivityConnection >> already set context.");
			}

			// Passing the listener as the message object lets disconnectService remove a
			// still-pending 500 for that listener.
			Message message = instance.handler.obtainMessage(500, listener);
			instance.handler.sendMessage(message);

			connectionResult = HealthConnectivityConnection.ConnectionResult.SUCCESS;
		}

		return connectionResult;
	}

	/**
	 * When already connected, it cancels the pending check and timeout and returns true without
	 * rebinding; otherwise it marks the state connecting, resets the flags and returns whether the
	 * bind request was accepted.
	 */
	private static boolean initialize(HealthConnectivityConnection connection, Context c)
	{
		boolean isSuccess = true;

		if (connection.connectionStatus == 101)
		{
			connection.handler.removeMessages(502);
			connection.handler.removeMessages(503);

			Log.d("[HealthConnectivity]",
					"HealthConnectivityConnection >> initialize(), connection status already connected.");
		}
		else
		{
			Log.d("[HealthConnectivity]", "HealthConnectivityConnection >> initialize()");

			connection.connectionStatus = 102;
			connection.serviceBound = false;
			connection.initializing = false;
			connection.notifyListeners = true;

			isSuccess = connection.binder.registerAndBindService(c, new HealthConnectivityConnectionStatusListener(connection));
		}

		return isSuccess;
	}

	/**
	 * Reports whether the package manager knows a fixed package; NameNotFoundException means
	 * false.
	 */
	private static boolean isShealthInstalled(Context context) {
		boolean result=false;
		try{
			context.getPackageManager().getApplicationInfo("com.sec.android.app.shealth", PackageManager.GET_META_DATA);
			Log.d("[HealthConnectivity]", "HealthConnectivityConnection >> isShealthInstalled(), true");
			result = true;
		}catch (PackageManager.NameNotFoundException e){
			Log.d("[HealthConnectivity]", "HealthConnectivityConnection >> isShealthInstalled(), false");
		}
		return result;
	}



	static void onServiceConnected(HealthConnectivityConnection connection)
	{
		// Status and interface are updated together under lock so getInterface never sees
		// connected status with the previous interface.
		synchronized (connection.lock)
		{
			connection.connectionStatus = 101;

			if (connection.binder == null)
			{
				Log.e("[HealthConnectivity]", "HealthConnectivityConnection >> mBinder is null");
				// Leaves the status at 101 but returns before any listener is notified.
				return;
			}

			connection.service = connection.binder.getInterface();
		}

		try
		{
			// Runs outside the lock; on RemoteException oobeState keeps its old value.
			oobeState = connection.service.getOobeState();
			Log.d("[HealthConnectivity]",
					"HealthConnectivityConnection >> mOobeState : " + oobeState);
		}
		catch (RemoteException ex)
		{

			Log.e("[HealthConnectivity]", "HealthConnectivityConnection >> Exception : " + ex.toString());
			ex.printStackTrace();
		}

		connection.dispatchConnectionStatus(101);
		// Later listeners that register while connected are answered directly by message 500
		// instead.
		connection.notifyListeners = false;
	}

	public static synchronized void disconnectService(ServiceConnectionListener listener)
	{
		if (listener == null)
		{
			Log.w("[HealthConnectivity]", "HealthConnectivityConnection >> listener is null");
		}
		else
		{
			Log.d("[HealthConnectivity]",
					"HealthConnectivityConnection >> disconnectService(), unRegisterServicConnectListener : "
							+ listener);
			// Dropping the pending 500 keeps the handler from re-adding a listener that is being
			// removed.
			instance.handler.removeMessages(500, listener);
			instance.listeners.remove(listener.toString());

			// The bind is released only when no listener remains; connectionStatus is left for the
			// binder callbacks to change.
			if (instance.listeners.size() == 0)
			{
				HealthConnectivityDevice.getInstance().unRegisterConnectionListener();
				HealthConnectivityDevice.getInstance().unRegisterNodeStatusListener();
				instance.binder.unBindService();
			}
		}
	}

	protected static boolean isValidCaller()
	{
		if (!validCaller)
		{
			Log.e("[HealthConnectivity]", "HealthConnectivityConnection >> caller is invalid");
		}
		return validCaller;
	}

	/**
	 * Queries the service only while the cached value is false; a RemoteException leaves it false.
	 */
	protected static boolean isOobeCompleted()
	{
		if (!oobeState)
		{
			try
			{
				oobeState = getInstance().service.getOobeState();
			}
			catch (RemoteException ex)
			{
				Log.e("[HealthConnectivity]",
						"HealthConnectivityConnection >> Exception : " + ex.toString());
				ex.printStackTrace();
			}

			Log.w("[HealthConnectivity]",
					"HealthConnectivityConnection >> isOobeCompleted(), mOobeState(false[NEEDED]) : "
							+ oobeState);
		}

		return oobeState;
	}

	protected void requestCallerCheck(int serverLibVersion)
	{
		// Servers below 130 skip the check, for example 129 only logs, and validCaller keeps its
		// previous value; 130 and up ask the service.
		if (serverLibVersion < 130)
		{
			Log.w("[HealthConnectivity]",
					"HealthConnectivityConnection >> Not support caller check!");
		}
		else
		{
			try
			{
				validCaller = service.isValidCaller();
			}
			catch (RemoteException ex)
			{
				Log.e("[HealthConnectivity]",
						"HealthConnectivityConnection >> Exception : " + ex.toString());
				ex.printStackTrace();
			}

			Log.d("[HealthConnectivity]",
					"HealthConnectivityConnection >> requestCallerCheck(), mIsValidCaller : "
							+ validCaller);
		}
	}

	private static final class ConnectionHandler
			extends Handler
	{
		/**
		 * Only decides whether a message is handled; the cases themselves act on the static
		 * instance.
		 */
		private final WeakReference<HealthConnectivityConnection> connectionRef;
		private HealthConnectivityConnection connection;

		ConnectionHandler(HealthConnectivityConnection connection, Looper looper)
		{
			super(looper);
			this.connectionRef = new WeakReference(connection);
		}

		@Override
		public final void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			this.connection = this.connectionRef.get();
			if (this.connection == null)
			{
				Log.e("[HealthConnectivity]", "HealthConnectivityConnection >> mConnection is null");
			}
			else
			{
				switch (msg.what)
				{
					// connect service
					case 500:
						ServiceConnectionListener listener = (ServiceConnectionListener)msg.obj;
						Log.d("[HealthConnectivity]", "HealthConnectivityConnection >> connectService(), start.");

						// Binds only when neither bound nor a bind is already pending; any earlier
						// check 502 is replaced by one 3000 ms out.
						if ((!instance.serviceBound) && (!instance.initializing))
						{
							instance.initializing = HealthConnectivityConnection.initialize(instance, instance.appContext);
							instance.connectionRetry = false;

							instance.handler.removeMessages(502);

							Message message = instance.handler.obtainMessage(502);
							instance.handler.sendMessageDelayed(message, 3000L);
						}

						Log.d("[HealthConnectivity]",
								"HealthConnectivityConnection >> registerServicConnectListener : " + listener.toString());
						// Only an already connected service gives the new listener an immediate
						// onConnected; otherwise it waits for the connected or disconnected
						// dispatch.
						switch (instance.connectionStatus)
						{
							case 101:
								Log.d("[HealthConnectivity]",
										"HealthConnectivityConnection >> Service already connected. send onConnected()");
								try
								{
									listener.onConnected();
								}
								catch (Exception ex)
								{
									Log.e("[HealthConnectivity]",
											"HealthConnectivityConnection >> Exception : " + ex.toString());
									ex.printStackTrace();
								}
								break;
							case 102:
								Log.d("[HealthConnectivity]",
										"HealthConnectivityConnection >> Service is connecting ... ");
								break;
							case 103:
								Log.w("[HealthConnectivity]",
										"HealthConnectivityConnection >> Service is disconnected.");
								break;
						}
						// Added even when already connected; because notifyListeners is then
						// false, it gets no second onConnected until a disconnect or rebind resets
						// the flag.
						instance.listeners.put(listener.toString(), listener);
						Log.d("[HealthConnectivity]", "HealthConnectivityConnection >> connectService(), end.");
						break;
					// service disconnected
					case 501:
						Log.d("[HealthConnectivity]",
								"HealthConnectivityConnection >> serviceDisconnected(), start.");
						// Marks the service disconnected, tears down device and session state,
						// tells every listener, then clears them all, so callers must call
						// connectService again.
						instance.connectionStatus = 103;
						instance.notifyListeners = true;
						HealthConnectivityDevice.getInstance().unRegisterConnectionListener();
						HealthConnectivityDevice.getInstance().unRegisterNodeStatusListener();
						HealthConnectivityDeviceSession.getInstance().serviceDisconnected();
						HealthConnectivityApplicationSession.getInstance().serviceDisconnected();
						instance.dispatchConnectionStatus(103);
						instance.listeners.clear();
						Log.d("[HealthConnectivity]", "HealthConnectivityConnection >> serviceDisconnected(), end.");
						break;
					// check connection status
					case 502:
						Context context = instance.appContext;
						if (context == null)
						{
							Log.e("[HealthConnectivity]",
									"HealthConnectivityConnection >> checkConnectionStatus(), context is null.");
							break;
						}
						Log.d("[HealthConnectivity]",
								"HealthConnectivityConnection >> checkConnectionStatus(), mConnectionRetry : "
										+ instance.connectionRetry);
						// Example timeline: 500 binds at 0 s; if no connected callback arrives,
						// 502 rebinds at 3 s and 503 fires at 6 s.
						if (!instance.connectionRetry)
						{
							instance.initializing = HealthConnectivityConnection.initialize(instance, context);
							instance.handler.removeMessages(503);

							Message message = instance.handler.obtainMessage(503);
							instance.handler.sendMessageDelayed(message, 3000L);
						}
						break;
					// connection time out
					case 503:
						Log.d("[HealthConnectivity]",
								"HealthConnectivityConnection >> connectionTimeOut(), connection status(101:connected, 102:connecting, 103:disconnected : "
										+ instance.connectionStatus);
						// Only a still unconnected service is torn down; resetting the flags lets
						// the next 500 bind afresh.
						if (instance.connectionStatus != 101)
						{
							instance.serviceBound = false;
							instance.initializing = false;
							instance.connectionRetry = false;

							Message message = instance.handler.obtainMessage(501);
							instance.handler.sendMessage(message);
						}
						break;
					default:
						Log.w("[HealthConnectivity]",
								"HealthConnectivityConnection >> not support message : " + msg.what);
						break;
					}
			}
		}
	}

	public enum ConnectionResult
	{
		SUCCESS, NOT_INSTALLED
	}

	public static abstract interface ServiceConnectionListener
	{
		public abstract void onConnected();

		public abstract void onDisConnected();
	}
}

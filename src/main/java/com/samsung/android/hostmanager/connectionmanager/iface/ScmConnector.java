/*
 * Builds an ScmController for a client and reports its lifecycle through ConnectorListener.
 * createController passes the app's version string to DLog.setVersion and keeps a weak reference
 * to the context for getMainLooper. It then attaches a Handler.Callback to a
 * ConnectionManagerConnector and calls connect(). The callback turns messages whose obj is a
 * ConnectorState into onCreated or onDeleted calls that carry a single ScmControllerImpl.
 * deleteController undoes this by disconnecting that controller's connector and then destroying
 * it.
 */
package com.samsung.android.hostmanager.connectionmanager.iface;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.hostmanager.connectionmanager.util.DLog;

import java.lang.ref.WeakReference;

public abstract class ScmConnector {
	/**
	 * Shared by all controllers, and each successful createController replaces it, so
	 * getMainLooper follows the most recent context. Being weak, it does not keep the context from
	 * being collected.
	 */
	private static WeakReference<Context> mContextRef = null;
	private static String TAG = "ScmConnector";
	enum ConnectorState {
		SERVICE_CONNECTED, SERVICE_DISCONNECTED
	}

	public interface ConnectorListener {
        /**
         * onCreated
         * @param controller  ScmController
         */
		void onCreated(ScmController controller);
        /**
         * onDeleted
         * @param controller  ScmController
         */
		void onDeleted(ScmController controller);
	}

	/**
	 * Package-private, so only classes in this package can subclass it.
	 */
	ScmConnector() {
	}

    /**
     * createController
     * @param context Context
     * @param listener ConnectorListener
     * @return  boolean
     */
	public static boolean createController(final Context context,
			final ConnectorListener listener) {
		// A null argument fails before any state is touched, so a false return leaves mContextRef
		// and any existing connection as they were.
		if (context == null) {
			return false;
		} else if (listener == null) {
			return false;
		} else {
            DLog.setVersion(getVersion(context));
			mContextRef = new WeakReference<Context>(context);
			final ConnectionManagerConnector connector = new ConnectionManagerConnector(context);
			Handler.Callback callback = new Handler.Callback() {
				private ConnectorListener mListener = listener;
				// Built once per createController call, so the same controller object reaches both
				// onCreated and onDeleted.
				private ScmControllerImpl mServiceProvider = new ScmControllerImpl(context, connector);

				@Override
				public boolean handleMessage(Message msg) {
					boolean ret = false;
					// Messages whose obj is not a ConnectorState return false, leaving them
					// unhandled by this callback.
					if((msg.obj != null) && (msg.obj instanceof ConnectorState)) {
						ret = true;
						ConnectorState state = (ConnectorState)msg.obj;
						switch (state) {
						case SERVICE_CONNECTED:
							// Exceptions and errors thrown by the client's listener are swallowed,
							// so a failing callback does not propagate out of handleMessage.
							try {
								mListener.onCreated(mServiceProvider);
							} catch (Exception e) {
								// failures in the listener are ignored
							} catch (Error e) {
								// failures in the listener are ignored
							}
							break;
						case SERVICE_DISCONNECTED:
							try {
								mListener.onDeleted(mServiceProvider);
							} catch (Exception e) {
								// failures in the listener are ignored
							} catch (Error e) {
								// failures in the listener are ignored
							}
							break;
						}
					}
					return ret;
				}
			};
			connector.setCallback(callback);
			connector.connect();
			return true;
		}
	}

    /**
     * deleteController
     * @param controller ScmController
     * @return boolean
     */
	public static boolean deleteController(final ScmController controller) {
		if (controller == null) {
			return false;
		} else {
			// Relies on the controller having come from createController, since getConnector is
			// reached through the ScmControllerImpl cast; the connector is disconnected before its
			// instance is destroyed.
			IConnector connector = ((ScmControllerImpl)controller).getConnector();
			connector.disconnect();
			connector.destroyInstance();
			return true;
		}
	}

	/**
	 * Returns null until createController has succeeded once, or after the stored context has been
	 * garbage-collected.
	 */
	static Looper getMainLooper() {
		if (mContextRef != null) {
			Context context = mContextRef.get();
			if (context != null) {
				return context.getMainLooper();
			}
		}
		return null;
	}

	/**
	 * get CM version
	 * @param context
	 * @return String formated version
	 */
	private static String getVersion(Context context)
	{
		// For example, versionName "2.0" with versionCode 15 gives "2.0[15]"; any lookup failure
		// is logged and leaves "unknown".
		String version = "unknown";

		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					context.getPackageName(), 0);
			version = info.versionName + "[" + info.versionCode + "]";
		} catch (PackageManager.NameNotFoundException e) {
			DLog.w_service(TAG, "Couldn't find Connection Manager!!");
		} catch (Exception e) {
			DLog.w_service(TAG, "Couldn't find Connection Manager!!");
		}

		return version;
	}
}

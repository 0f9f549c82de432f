/*
 * Client side of the connection manager service. connect starts the service and then binds it in
 * the app's own package, and onServiceConnected keeps the IConnectionManager proxy. Requests and
 * event subscriptions go through that proxy, each tagged with the app's package name as the
 * subscriber id. Connection changes reach the registered callback as a Message whose obj is a
 * ScmConnector.ConnectorState value. Every remote method is a no-op or returns a failure value
 * until SERVICE_CONNECTED has been delivered. Subscriptions are recorded locally so that
 * disconnect can withdraw them all before unbinding.
 */
package com.samsung.android.hostmanager.connectionmanager.iface;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.hostmanager.service.ServiceHelper;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;

final class ConnectionManagerConnector implements IConnector {

    private static String TAG = "ConnectionManagerConnector";
    /**
     * Returned by requestAsync when no request was sent or the service refused it.
     */
    public static final long INVALID_REQUEST_ID = -1L;

    /**
     * The Context is held weakly. Start, bind and unbind quietly do nothing once it has been
     * collected.
     */
    private WeakReference<Context> mContextRef = null;
    /**
     * The package name, sent with every remote call as the subscriber id.
     */
    private String mID = null;
    private Handler.Callback mConnectionCallback = null;
    /**
     * Subscriptions that have not yet been withdrawn, replayed as unsubscribe calls by
     * unsubscribeAll.
     */
    private HashSet<EventHandlerData> mEventHandlerSet = null;

    private ComponentName mComponentName = null;
    private IConnectionManager mIConnectionManager = null;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mComponentName = name;
            // asInterface returns the service object itself when it lives in this process, and a
            // binder proxy otherwise.
            mIConnectionManager = IConnectionManager.Stub.asInterface(service);
            DLog.d_service(TAG, "onServiceConnected : " + mComponentName);

            onConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mComponentName = name;
            // Clearing the proxy makes isServiceConnected false and turns every request and
            // subscribe method into a no-op.
            mIConnectionManager = null;
            DLog.d_service(TAG, "onServiceDisconnected : " + mComponentName);

            onDisconnected();
        }
    };

	/**
	* Event handler's data entity class
	* An entry is identified by event id, bundle and handler.
	* Kept so that unsubscribeAll can unsubscribe every registered event.
	*/
   
    private static class EventHandlerData {
        /**
         * Entries are equal when event id, bundle and handler are all equal. Bundle keeps Object
         * identity equality, so entries match only when the same Bundle instance was used.
         * hashCode covers the same three fields.
         */
        private int mEventId = -1;
        Bundle mBundle = null;
        EventHandler mHanlder = null;

        public EventHandlerData(int event, Bundle bundle, EventHandler handler) {
            mEventId = event;
            mBundle = bundle;
            mHanlder = handler;
        }

        @Override
        public boolean equals(Object other) {
            boolean bResult = false;
            EventHandlerData obj = (EventHandlerData) other;

            if (other == null) {
                bResult = false;
            } else if (this == other) {
                bResult = true;
            } else if (other instanceof EventHandlerData) {

                if (obj.mEventId != mEventId || (obj.mBundle.equals(mBundle) == false)
                        || (obj.mHanlder.equals(mHanlder) == false)) {
                    bResult = false;
                } else {
                    bResult = true;
                }
            }

            return bResult;
        }

        @Override
        public int hashCode() {
            return Objects.hash(mEventId, mBundle, mHanlder);
        }

    }

    /**
     * The context must be non-null, because its package name is read here.
     */
    public ConnectionManagerConnector(Context context) {
        mContextRef = new WeakReference<Context>(context);
        mID = context.getApplicationInfo().packageName;
        mEventHandlerSet = new HashSet<EventHandlerData>();
    }

    public void setCallback(Handler.Callback callback) {
        this.mConnectionCallback = callback;
    }

    /**
     * Returns false only when the Context is gone. The start intent is limited to this app's own
     * package.
     */
    private boolean startConnectionManagerService() {
        Context context = mContextRef.get();
        if (context == null)
            return false;

        Intent start_service = new Intent(
                "com.samsung.android.hostmanager.connectionmanager.ConnectionManager.START_SERVICE");
        start_service.setPackage(context.getPackageName());
        ServiceHelper.startService(context, start_service);

        return true;
    }

    private boolean bindConnectionManagerService() {
        boolean result = false;

        Context context = mContextRef.get();
        if (context != null) {
            Intent bind_service = new Intent(
                    "com.samsung.android.hostmanager.connectionmanager.ConnectionManager.START_SERVICE");
            bind_service.setPackage(context.getPackageName());
            // The bind flags are 0, without BIND_AUTO_CREATE, so the binding does not create the
            // service itself. That is why connect starts the service first.
            result = context.bindService(bind_service, mServiceConnection, 0);
        }

        return result;
    }

    /**
     * unbindService does not trigger onServiceDisconnected. It is invoked by hand while the proxy
     * is still live, to clear it and notify the callback.
     */
    private boolean unbindConnectionManagerService() {
        if (mServiceConnection == null)
            return false;

        try {
            Context context = mContextRef.get();
            if (context != null) {
                context.unbindService(mServiceConnection);
                if (isServiceConnected()) {
                    mServiceConnection.onServiceDisconnected(mComponentName);
                }
            }
        } catch (Exception e) {
        }

        return true;
    }

    private void onConnected() {
        if (mConnectionCallback != null) {
            Message msg = new Message();
            msg.obj = ScmConnector.ConnectorState.SERVICE_CONNECTED;
            mConnectionCallback.handleMessage(msg);
        }
    }

    private void onDisconnected() {
        if (mConnectionCallback != null) {
            Message msg = new Message();
            msg.obj = ScmConnector.ConnectorState.SERVICE_DISCONNECTED;
            mConnectionCallback.handleMessage(msg);
        }
    }

    private void addHandlerToHashSet(int event, Bundle bundle, EventHandler handler) {
        EventHandlerData value = new EventHandlerData(event, bundle, handler);
        mEventHandlerSet.add(value);
    }

    private void removeHandlerFromHashSet(int event, Bundle bundle, EventHandler handler) {
        EventHandlerData value = new EventHandlerData(event, bundle, handler);
        mEventHandlerSet.remove(value);
    }

    /**
     * Rebuilds each recorded subscription as an EVENT message and sends an unsubscribe for it. The
     * set is cleared only when a proxy exists.
     */
    private void unsubscribeAll() {
        if (mIConnectionManager != null) {
            Iterator<EventHandlerData> iter = mEventHandlerSet.iterator();
            while (iter.hasNext()) {
                EventHandlerData data = iter.next();
                try {
                    CVMessage cvm = new CVMessage(CVMessage.CVM_MESSAGE_TYPE_EVENT, data.mEventId,
                            data.mBundle);
                    Messenger messenger = new Messenger(data.mHanlder);
                    cvm.setMessenger(messenger);
                    mIConnectionManager.unsubscribeEvent(mID, cvm);
                } catch (RemoteException e) {
                }
            }

            mEventHandlerSet.clear();
        }
    }

    @Override
	public void connect() {
		// Does nothing when already connected. The bind is only attempted after the start request
		// was issued.
		if(!isServiceConnected()){
			if(startConnectionManagerService()){
				bindConnectionManagerService();
			}
		}
	}

    @Override
	public void disconnect() {
		// Subscriptions are withdrawn before unbinding, because the unsubscribe calls need the
		// proxy.
		if(isServiceConnected()){
			unsubscribeAll();
			unbindConnectionManagerService();
		}
	}

    @Override
	public void destroyInstance() {
	}

    @Override
    public long requestAsync(CVMessage message, ResponseHandler handler) {
        long ret = INVALID_REQUEST_ID;
        if (mIConnectionManager != null) {
            if (handler != null) {
                if (message.getBundle() == null) {
                    message.setBundle(new Bundle());
                }
                // The nanoTime value becomes both the message id and the return value, so the
                // caller can match responses. A refusal or a RemoteException returns
                // INVALID_REQUEST_ID, even though the message was already stamped.
                ret = System.nanoTime();
                message.setMsgID(ret);
                message.setMsgType(CVMessage.CVM_MESSAGE_TYPE_REQUEST);
                // Responses are delivered to the caller's handler through this Messenger.
                message.setMessenger(new Messenger(handler));
                try {
                    if (mIConnectionManager.requestAsync(mID, message) == false) {
                        ret = INVALID_REQUEST_ID;
                    }
                } catch (RemoteException e) {
                    ret = INVALID_REQUEST_ID;
                }
            }
        }

        return ret;
    }

    @Override
    public CVMessage requestSync(CVMessage request) {
        CVMessage res = null;
        // With no proxy or a null request, or after a RemoteException or NullPointerException,
        // this returns a default CVMessage (type UNDEF, id -1). A null result from the service is
        // passed through unchanged.
        if (mIConnectionManager != null && request != null) {
            if (request.getBundle() == null) {
                request.setBundle(new Bundle());
            }
            request.setMsgType(CVMessage.CVM_MESSAGE_TYPE_REQUEST);
            try {
                res = mIConnectionManager.requestSync(mID, request);
            } catch (RemoteException | NullPointerException e) {
                res = new CVMessage();
            }
        } else {
            res = new CVMessage();
        }

        return res;
    }

    @Override
	public boolean subscribeEvent(int event, Bundle bundle, EventHandler handler) {
		boolean bResult = false; // default result is false
		if (mIConnectionManager != null) {
			// A null bundle is replaced with a fresh empty one. That same instance goes both into
			// the message and into the local record.
			if (bundle == null) {
				bundle = new Bundle();
			}
			CVMessage cvm = new CVMessage(CVMessage.CVM_MESSAGE_TYPE_EVENT, event,
					bundle);
			Messenger messenger = new Messenger(handler);
			cvm.setMessenger(messenger);

			// The entry is recorded before the remote call, so it stays recorded even if the
			// service returns false or the call throws.
			addHandlerToHashSet(event,bundle,handler);
			
			try {
                bResult = mIConnectionManager.subscribeEvent(mID, cvm);
			} catch (RemoteException e) {
			}
		}
        return bResult;
    }

    @Override
    public void unsubscribeEvent(int event, Bundle bundle, EventHandler handler) {
        if (mIConnectionManager != null) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            CVMessage cvm = new CVMessage(CVMessage.CVM_MESSAGE_TYPE_EVENT, event, bundle);
            Messenger messenger = new Messenger(handler);
            cvm.setMessenger(messenger);
			// Removal builds a fresh entry and relies on EventHandlerData.equals to find the
			// recorded one.
			removeHandlerFromHashSet(event, bundle, handler);
            try {
                mIConnectionManager.unsubscribeEvent(mID, cvm);
			} catch (RemoteException e) {
			}
		}
	}

	@Override
	public boolean isServiceConnected() {
		// Needs both a proxy and a live binder. A dead service process reads as disconnected even
		// before onServiceDisconnected arrives.
		return mIConnectionManager == null ? false : mIConnectionManager.asBinder().isBinderAlive();
		}
}

/*
 * Keeps one shared instance that opens, tracks and closes wearable-manager sessions with a remote
 * service, keyed by package name and session ID. Callers use the static openSession overloads,
 * which check their arguments and the caller and then hand off to startSession. startSession
 * either reuses the session already held for the package or asks the service for a new one and
 * installs the caller's listeners on it. Connect and disconnect events arrive two ways: from the
 * remote callback stub, which reports a package name, and from each session's own listener, which
 * reports a session ID. Both paths lead into onConnected/onDisConnected, which forward the event
 * to the caller's SessionListener, and the static entry points are synchronized on the class.
 */
package com.samsung.android.sdk.healthconnectivity;

import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.sdk.healthconnectivity.privileged.core.CallbackSessionListener;
import com.samsung.android.sdk.healthconnectivity.privileged.core.ClientSession;
import com.samsung.android.sdk.healthconnectivity.privileged.core.IService;

import java.util.Map;

public class HealthConnectivityApplicationSession extends HealthConnectivitySession {
    /**
     * Binder stub handed to the service in startSession. The service reports events by package
     * name, so each handler first maps the name to a session ID with getSessionId. A null ID means
     * no session is tracked for that package, and the event is only logged.
     */
    private CallbackSessionListener callbackListener = new CallbackSessionListener.Stub() {
        @Override
        public final void onConnected(String packageName) throws RemoteException {
            String sessionId = getSessionId(packageName);
            if(sessionId != null) {
                instance.onConnected(sessionId, "[callback]");
            } else {
                Log.e("[HealthConnectivity]", "HealthConnectivityApplicationSession >> mCallbackSessionListener onConnected(), but sessionId is null, package name : " + packageName);
            }
        }

        @Override
        public final void onDisConnected(String packageName) throws RemoteException {
            String sessionId = getSessionId(packageName);
            if(sessionId != null) {
                // The ClientSession is destroyed before instance.onDisConnected runs, because that
                // call removes the session and getSession could no longer find it afterwards.
                ClientSession session = getSession(sessionId);
                if ( session != null ) {
                    session.onDestroy();
                }
                instance.onDisConnected(sessionId, "[callback]");
            } else {
                Log.e("[HealthConnectivity]", "HealthConnectivityApplicationSession >> mCallbackSessionListener onDisConnected(), but sessionId is null, package name : " + packageName);
            }
        }
    };

    /**
     * Installed on every new session in place of the caller's listener. Session events therefore
     * pass through instance.onConnected/onDisConnected tagged "[self]" and reach the caller
     * listener stored under the same session ID.
     */
    private SessionListener selfListener;

    /**
     * Eagerly created single instance; the constructor is private, so the static methods below
     * always work on this object.
     */
    static HealthConnectivityApplicationSession instance = new HealthConnectivityApplicationSession();

    protected static HealthConnectivityApplicationSession getInstance() {
        return instance;
    }

    private HealthConnectivityApplicationSession() {
        super("HealthConnectivityApplicationSession");
        selfListener = new SessionListener() {
            @Override
            public final void onConnected(String sessionId) {
                instance.onConnected(sessionId, "[self]");
            }

            @Override
            public final void onDisConnected(String sessionId) {
                instance.onDisConnected(sessionId, "[self]");
            }
        };
    }

    /**
     * Destroys each tracked session and reports it disconnected with the tag "[service
     * disconnect]". Its map and listener entries are removed only when a caller listener is
     * registered for it.
     */
    protected void serviceDisconnected() {
        for(Map.Entry<String, ClientSession> entry : mClientSessionMap.entrySet()) {
            Log.d("[HealthConnectivity]", "HealthConnectivityApplicationSession >>  serviceDisconnected value=" + entry.getValue());

            ClientSession session = getSession(entry.getKey());
            if ( session != null ) {
                session.onDestroy();
            }

            onDisConnected(entry.getKey(), "[service disconnect]");
        }
    }

    @Override
    protected void onConnected(String sessionId, String info) {
        Log.d("[HealthConnectivity]", "HealthConnectivityApplicationSession >> " + info + " session onConnected(), session ID : " + sessionId);
        // When no caller listener is registered for the ID, the event is logged and goes no
        // further.
        SessionListener listener = getSessionListener(sessionId);
        if ( listener != null ) {
            listener.onConnected(sessionId);
        } else {
            Log.d("[HealthConnectivity]", "HealthConnectivityApplicationSession >> session listener is null.");
        }
    }

    @Override
    protected void onDisConnected(String sessionId, String info) {
        Log.d("[HealthConnectivity]", "HealthConnectivityApplicationSession >> " + info + " session onDisConnected(), session ID : " + sessionId);
        SessionListener listener = getSessionListener(sessionId);
        if ( listener != null ) {
            listener.onDisConnected(sessionId);
            // The caller is notified first, then its listener and session entries are dropped.
            // Without a registered listener nothing is removed, so the session stays tracked.
            removeSessionListener(sessionId);
            removeSession(sessionId);
        } else {
            Log.d("[HealthConnectivity]", "HealthConnectivityApplicationSession >> session listener is null.");
        }
    }

    @Override
    protected boolean sendData(String sessionId, int capabilityType, byte[] data) {
        // Delegates unchanged to the base class. HealthConnectivityCapability reaches it through
        // getInstance() to send wearable-manager request and response messages with type 203.
        return super.sendData(sessionId, capabilityType, data);
    }

    @Override
    protected boolean isSessionId(String id) {
        return super.isSessionId(id);
    }

    /**
     * Checks run in order: a null package name or any null listener throws
     * IllegalArgumentException, then a failed caller check throws RemoteException. No device
     * listener is passed on.
     */
    public static synchronized boolean openSession(String packageName, SessionListener sessionListener, HealthConnectivityCapability.CapabilityListener capabilityListener, HealthConnectivityMessage.MessageListener messageListener) throws RemoteException, IllegalArgumentException, IllegalStateException {
        Log.d("[HealthConnectivity]", "HealthConnectivityApplicationSession >> openSession(session, capability)");
        if (packageName == null) {
            throw new IllegalArgumentException("packageName is null.");
        } else if (capabilityListener == null || sessionListener == null || messageListener == null) {
            throw new IllegalArgumentException("listener is null.");
        } else if (!HealthConnectivityConnection.isValidCaller()) {
            throw new RemoteException("invalid caller");
        }
        return startSession(packageName, sessionListener, capabilityListener, null, messageListener);
    }

    /**
     * Same checks as the overload above, but all four listeners are required and the device
     * listener is installed.
     */
    public static synchronized boolean openSession(String packageName, SessionListener sessionListener, HealthConnectivityCapability.CapabilityListener capabilityListener, HealthConnectivityDevice.DeviceListener deviceListener, HealthConnectivityMessage.MessageListener messageListener) throws RemoteException, IllegalArgumentException, IllegalStateException {
        Log.d("[HealthConnectivity]", "HealthConnectivityApplicationSession >> openSession(session, capability, device)");
        if (packageName == null) {
            throw new IllegalArgumentException("packageName is null.");
        } else if (capabilityListener == null || sessionListener == null || deviceListener == null || messageListener == null) {
            throw new IllegalArgumentException("listener is null.");
        } else if (!HealthConnectivityConnection.isValidCaller()) {
            throw new RemoteException("invalid caller");
        }
        return startSession(packageName, sessionListener, capabilityListener, deviceListener, messageListener);
    }

    @Deprecated
    public static synchronized boolean openSession(String packageName, SessionListener sessionListener, HealthConnectivityCapability.CapabilityListener capabilityListener) throws RemoteException, IllegalArgumentException, IllegalStateException {
        Log.d("[HealthConnectivity]", "HealthConnectivityApplicationSession >> openSession(session, capability)");
        if (packageName == null) {
            throw new IllegalArgumentException("packageName is null.");
        } else if (capabilityListener == null || sessionListener == null) {
            throw new IllegalArgumentException("listener is null.");
        } else if (!HealthConnectivityConnection.isValidCaller()) {
            throw new RemoteException("invalid caller");
        }

        // Neither a device listener nor a message listener is installed on sessions opened this
        // way.
        return startSession(packageName, sessionListener, capabilityListener, null, null);
    }

    @Deprecated
    public static synchronized boolean openSession(String packageName, SessionListener sessionListener, HealthConnectivityCapability.CapabilityListener capabilityListener, HealthConnectivityDevice.DeviceListener deviceListener) throws RemoteException, IllegalArgumentException, IllegalStateException {
        Log.d("[HealthConnectivity]", "HealthConnectivityApplicationSession >> openSession(session, capability, device)");
        if (packageName == null) {
            throw new IllegalArgumentException("packageName is null.");
        } else if (capabilityListener == null || sessionListener == null || deviceListener == null) {
            throw new IllegalArgumentException("listener is null.");
        } else if (!HealthConnectivityConnection.isValidCaller()) {
            throw new RemoteException("invalid caller");
        }
        // A device listener is required here, but the session gets no message listener.
        return startSession(packageName, sessionListener, capabilityListener, deviceListener, null);
    }

    private static boolean startSession(String packageName, SessionListener sessionListener, HealthConnectivityCapability.CapabilityListener capabilityListener, HealthConnectivityDevice.DeviceListener deviceListener, HealthConnectivityMessage.MessageListener messageListener) throws RemoteException, IllegalArgumentException {
        // Returns false when the service interface is missing or the service returns no session,
        // and true when a session is reused or newly registered. Only the synchronized openSession
        // overloads call it.
        boolean result = false;

        IService iService = HealthConnectivityConnection.getInstance().getInterface();
        String libraryUuid = HealthConnectivityConnection.getInstance().mLibraryUuid;

        if (iService == null) {
            Log.e("[HealthConnectivity]", "HealthConnectivityApplicationSession >> interface is null");
        } else {
            ClientSession clientSession = instance.getClientSession(packageName);
            // Reuse path for a package that already has a session with a listener. It sends a type
            // 105 "Timer update" packet and re-fires onConnected with the existing ID. The
            // listeners passed to this call are ignored and the earlier ones stay in place.
            if (clientSession != null) {
                Log.w("[HealthConnectivity]", "HealthConnectivityApplicationSession >> Client session already exist, package name : " + packageName);

                SessionListener listener = HealthConnectivityApplicationSession.getInstance().getSessionListener(clientSession.getSessionId());
                if (listener != null) {
                    instance.sendData(clientSession.getSessionId(), 105, "Timer update".getBytes());
                    listener.onConnected(clientSession.getSessionId());
                    return true;
                } else {
                    // A session with no caller listener is closed and the code falls through to
                    // open a fresh one. This call re-enters the class lock already held by
                    // openSession, which Java allows.
                    closeSession(packageName);
                    Log.w("[HealthConnectivity]", "HealthConnectivityApplicationSession >> session listener was not found.");
                }
            }

            ClientSession session;
            try {
                session = iService.openSession(139, libraryUuid, packageName, HealthConnectivitySession.SessionCategory.WEARABLE_MANAGER.name(), instance.callbackListener);
            } catch (RemoteException e) {
                // The rethrown exception carries only the text of the original.
                throw new RemoteException(e.toString());
            }
            if (session == null) {
                Log.e("[HealthConnectivity]", "HealthConnectivityApplicationSession >> Response success from samsung health. but Session is null.");
            } else {
                // The caller listener and the session are stored before notifySessionListener. Any
                // connect event the session fires through selfListener at that point can then find
                // the caller listener by its ID.
                instance.putSessionListener(session.getSessionId(), sessionListener);
                session.setSessionListener(instance.selfListener);
                session.setCapabilityListener(capabilityListener);
                session.setDeviceListener(deviceListener);
                session.setMessageListener(messageListener);
                instance.putSession(session.getSessionId(), session);
                session.notifySessionListener();

                // The server library version reported by the new session is passed to the
                // connection's caller check.
                HealthConnectivityConnection.getInstance().requestCallerCheck(session.getServerLibVersion());

                result = true;
            }
        }
        return result;
    }

    /**
     * Does nothing but log when the package has no session. Closing here does not call the
     * caller's onDisConnected.
     */
    public static synchronized void closeSession(final String packageName) throws RemoteException {
        Log.d("[HealthConnectivity]", "HealthConnectivityApplicationSession >> closeSession(), package name : " + packageName);
        ClientSession clientSession = instance.getClientSession(packageName);
        if (clientSession == null) {
            Log.w("[HealthConnectivity]", "HealthConnectivityApplicationSession >> closeSession(), ClientSession is null, package name : " + packageName);
        } else {
            final String sessionId = clientSession.getSessionId();
            // The type 103 close packet is sent while the session is still registered, before the
            // service is asked to close it.
            instance.sendData(sessionId, 103, "[SAMSUNG_HEALTH_WEARABLE] SESSION CLOSED".getBytes());

            try {
                IService iService = HealthConnectivityConnection.getInstance().getInterface();
                if (iService != null) {
                    iService.closeSession(packageName, SessionCategory.WEARABLE_MANAGER.name());
                } else {
                    Log.w("[HealthConnectivity]", "HealthConnectivityApplicationSession >> closeSession(), iService is null, package name : " + packageName);
                }
            } catch (RemoteException e) {
                throw new RemoteException(e.toString());
            }

            // Local entries are removed even when the service interface is null. If the service
            // call throws, the exception propagates first and the session and listener stay
            // registered.
            instance.removeSession(sessionId);
            instance.removeSessionListener(sessionId);
        }
    }
}

/*
 * Keeps one shared instance that tracks wearable-device sessions opened through the remote
 * IService and passes their connect and disconnect events to the caller's SessionListener.
 * openSession checks its arguments and the caller. It reuses a device's existing ClientSession
 * while a listener is still stored for it; otherwise it asks the service for a new session, stores
 * the caller's listener under the session ID and points the session's own events at
 * selfSessionListener. Service events arrive keyed by device ID on callbackListener and are mapped
 * to a session ID. Both paths end in onConnected or onDisConnected, which look up the stored
 * listener, and a disconnect or closeSession drops the session and listener entries from the
 * inherited maps.
 */
package com.samsung.android.sdk.healthconnectivity;

import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.sdk.healthconnectivity.privileged.core.CallbackSessionListener;
import com.samsung.android.sdk.healthconnectivity.privileged.core.ClientSession;
import com.samsung.android.sdk.healthconnectivity.privileged.core.IService;

import java.util.Map;

/**
 * This class is an interface for the sessions to communicate to device.
 * you can create new sessions or get the existing sessions.
 */
public class HealthConnectivityDeviceSession extends HealthConnectivitySession {

    /**
     * Shared by the static openSession and closeSession and by both listener objects, so they all
     * read and change the same session and listener maps.
     */
    static HealthConnectivityDeviceSession instance = new HealthConnectivityDeviceSession();

    /**
     * Callback for internal communication
     */

    private CallbackSessionListener callbackListener = new CallbackSessionListener.Stub() {

        // Handed to iService.openSession as the callback; each event carries a device ID that is
        // turned into a session ID before dispatch, and an unknown device is only logged.
        @Override
        public void onConnected(String deviceId) throws RemoteException {
            String sessionId = getSessionId(deviceId);

            if (sessionId != null) {
                instance.onConnected(sessionId, "[callback]");
            } else {
                Log.e("[HealthConnectivity]", "HealthConnectivityDeviceSession >> " +
                        "mCallbackSessionListener onConnected(), " +
                        "but sessionId is null, device ID : " + deviceId);
            }
        }

        @Override
        public void onDisConnected(String deviceId) throws RemoteException {
            String sessionId = getSessionId(deviceId);

            if (sessionId != null) {
                // The ClientSession is destroyed before the listener is told; if no session object
                // is found for the ID, the listener is still notified and its entries removed.
                ClientSession clientSession = getSession(sessionId);

                if (clientSession != null) {
                    clientSession.onDestroy();
                }

                instance.onDisConnected(sessionId, "[callback]");
            } else {
                Log.e("[HealthConnectivity]", "HealthConnectivityDeviceSession >> " +
                        "mCallbackSessionListener onDisConnected(), " +
                        "but sessionId is null, device ID : " + deviceId);
            }
        }
    };

    /**
     * Set on each new ClientSession so events raised by the session itself take the same dispatch
     * path as service callbacks, tagged [self] in the log.
     */
    private SessionListener selfSessionListener = new SessionListener() {

        @Override
        public void onConnected(String sessionId) {
            instance.onConnected(sessionId, "[self]");
        }

        @Override
        public void onDisConnected(String sessionId) {
            instance.onDisConnected(sessionId, "[self]");
        }
    };

    /**
     * Private, so the static field above is the only instance.
     */
    private HealthConnectivityDeviceSession() {
        super("HealthConnectivityDeviceSession");
    }

    protected static HealthConnectivityDeviceSession getInstance() {
        return instance;
    }

    /**
     * Called when the service connection is lost: for each tracked session it destroys the
     * ClientSession and reports a disconnect, which also removes the entries if a listener is
     * stored.
     */
    protected void serviceDisconnected() {

        for (Map.Entry<String, ?> entry : mClientSessionMap.entrySet()) {
            Log.d("[HealthConnectivity]",
                    "HealthConnectivityDeviceSession >>  serviceDisconnected value = " + entry.getValue());
            ClientSession client = getSession(entry.getKey());

            if (client != null) {
                client.onDestroy();
            }

            onDisConnected(entry.getKey(), "[service disconnect]");
        }
    }

    @Override
    protected void onConnected(String sessionId, String requester) {
        Log.d("[HealthConnectivity]", "HealthConnectivityDeviceSession >> " + requester + " session onConnected(), " +
                "session ID : " + sessionId);
        // The listener is the one stored by openSession; with none stored the event is only
        // logged.
        SessionListener listener = getSessionListener(sessionId);

        if (listener != null) {
            listener.onConnected(sessionId);
        } else {
            Log.d("[HealthConnectivity]", "HealthConnectivityDeviceSession >> session listener is null.");
        }
    }

    @Override
    protected void onDisConnected(String sessionId, String requester) {
        Log.d("[HealthConnectivity]", "HealthConnectivityDeviceSession >> " + requester + " session onDisConnected(), " +
                "session ID : " + sessionId);
        SessionListener listener = getSessionListener(sessionId);

        // The listener is notified before its entries are removed; when no listener is stored
        // nothing is removed, so that session stays in the map.
        if (listener != null) {
            listener.onDisConnected(sessionId);
            removeSessionListener(sessionId);
            removeSession(sessionId);
        } else {
            Log.d("[HealthConnectivity]", "HealthConnectivityDeviceSession >> session listener is null.");
        }
    }

    @Override
    protected boolean sendData(String sessionId, int requestType, byte[] data) {
        return super.sendData(sessionId, requestType, data);
    }

    @Override
    protected boolean isSessionId(String sessionId) {
        return super.isSessionId(sessionId);
    }

    /**
     * Starts the health connectivity session
     * with the health connectivity capability and the message listener.
     *
     * @param deviceId Id of the target device to configure session.
     * @param sessionListener Listener for the session.
     * @param capabilityListener Listener for the capability.
     * @param messageListener Listener for the message.
     * You can receive message through the listener
     * and send message to the specific device through capability.
     * @return {@code true} if the session is created successfully or already exists,
     *         {@code false} otherwise.
     * @throws RemoteException If it was not called from a valid caller or
     *                         remote call causes an exception.
     * @throws IllegalArgumentException If deviceId or a listener is null.
     * @see #closeSession
     */
    public static synchronized boolean openSession(String deviceId,
                                                   SessionListener sessionListener,
                                                   HealthConnectivityCapability.CapabilityListener capabilityListener,
                                                   HealthConnectivityMessage.MessageListener messageListener)
            throws RemoteException, IllegalArgumentException, IllegalStateException {
        // Arguments are checked before the caller check and any remote call, so a null ID or
        // listener fails with IllegalArgumentException even for an invalid caller.
        if (null == deviceId) {
            throw new IllegalArgumentException("deviceId is null.");
        }

        if ((null == capabilityListener) || (null == sessionListener) || (null == messageListener)) {
            throw new IllegalArgumentException("listener is null.");
        }

        // check caller
        if (!HealthConnectivityConnection.isValidCaller()) {
            throw new RemoteException("invalid caller");
        }

        IService iService = HealthConnectivityConnection.getInstance().getInterface();
        String libraryKey = HealthConnectivityConnection.getInstance().mLibraryUuid;
        // Stays false when the service interface is missing or the service returns no session; in
        // both cases nothing is stored.
        boolean bSuccess = false;

        if (null == iService) {
            Log.e("[HealthConnectivity]", "HealthConnectivityDeviceSession >> interface is null");
        } else {
            // An existing session is reused only while its listener is still stored: it is sent
            // request type 105 with a fixed payload, the previous listener, not the new one, is
            // told it is connected, and the new listeners are discarded. Without a stored listener
            // the old session is closed and a new one is opened.
            ClientSession clientSession = instance.getClientSession(deviceId);

            if (null != clientSession) {
                Log.w("[HealthConnectivity]", "HealthConnectivityDeviceSession >> Client session already exist, " +
                        "device ID : " + deviceId);
                SessionListener prevSessionListener =
                        getInstance().getSessionListener(clientSession.getSessionId());

                if (prevSessionListener != null) {
                    instance.sendData(clientSession.getSessionId(),
                            105,
                            "Timer update".getBytes());
                    prevSessionListener.onConnected(clientSession.getSessionId());
                    return true;
                } else {
                    closeSession(deviceId);
                    Log.w("[HealthConnectivity]", "HealthConnectivityDeviceSession >> session listener was not found.");
                }
            }

            // The RemoteException is rethrown as a new one carrying only the text of the original.
            try {
                clientSession = iService.openSession(139, libraryKey,
                        deviceId, SessionCategory.WEARABLE_DEVICE.name(),instance.callbackListener);
            } catch (RemoteException e) {
                throw new RemoteException(e.toString());
            }

            // Both maps are filled before notifySessionListener runs, so an event routed back
            // through selfSessionListener at that point finds the caller's listener already
            // stored.
            if (clientSession != null) {
                String sessionId = clientSession.getSessionId();

                bSuccess = true;
                instance.putSessionListener(clientSession.getSessionId(), sessionListener);
                clientSession.setSessionListener(instance.selfSessionListener);
                clientSession.setCapabilityListener(capabilityListener);
                clientSession.setMessageListener(messageListener);
                instance.putSession(sessionId, clientSession);
                clientSession.notifySessionListener();
                // The caller check is renewed with the library version the new session reports.
                HealthConnectivityConnection.getInstance().requestCallerCheck(clientSession.getServerLibVersion());

            } else {
                Log.e("[HealthConnectivity]", "HealthConnectivityDeviceSession >> Response success from samsung health. " +
                        "but Session is null.");
            }
        }
        return bSuccess;
    }

    /**
     * closeSession
     * @param deviceId Id of the target device to close session.
     * @throws RemoteException If the remote call causes an exception.
     * @see #openSession
     */
    public static synchronized void closeSession(String deviceId) throws RemoteException {
        // Only logs when the device has no session. Otherwise it first sends request type 103 with
        // a fixed payload over the open session, then asks the service to close it, and removes
        // the local entries last; if the remote close throws, the rethrow skips the removal and
        // the entries remain.
        Log.d("[HealthConnectivity]", "HealthConnectivityDeviceSession >> closeSession(), device ID : " + deviceId);
        ClientSession clientSession = instance.getClientSession(deviceId);

        if (clientSession == null) {
            Log.w("[HealthConnectivity]", "HealthConnectivityDeviceSession >> closeSession(), " +
                            "ClientSession is null, device ID : " + deviceId);
        } else {
            String sessionId = clientSession.getSessionId();
            instance.sendData(sessionId, 103,
                                "[SAMSUNG_HEALTH_WEARABLE] SESSION CLOSED".getBytes());

            try {
                IService iService = HealthConnectivityConnection.getInstance().getInterface();

                // With no service interface the remote close is skipped, but the local entries are
                // still removed below.
                if (null != iService) {
                    iService.closeSession(deviceId, HealthConnectivitySession.SessionCategory.WEARABLE_DEVICE.name());
                } else {
                    Log.w("[HealthConnectivity]", "HealthConnectivityDeviceSession >> closeSession(), " +
                                    "iService is null, device ID : " + deviceId);
                }
            } catch (RemoteException e) {
                throw new RemoteException(e.toString());
            }

            instance.removeSession(sessionId);
            instance.removeSessionListener(sessionId);
        }
    }
}

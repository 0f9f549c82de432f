/*
 * Keeps the per-session state shared by concrete session types: one concurrent map from session ID
 * to ClientSession and another from session ID to SessionListener. Subclasses register entries
 * with putSession and putSessionListener. They look entries up either directly by session ID or by
 * client ID through a linear scan. They send bytes through sendData, which returns false rather
 * than throwing when the ID is null or not registered. Connection changes are left to subclasses
 * through the two abstract callbacks.
 */
package com.samsung.android.sdk.healthconnectivity;

import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.sdk.healthconnectivity.privileged.core.ClientSession;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base class for managing connect sessions.
 */
public abstract class HealthConnectivitySession {
    /**
     * Represents the session category.
     */
    public enum SessionCategory {
        WEARABLE_DEVICE,
        WEARABLE_MANAGER
    }

    /**
     * Callbacks a SessionListener.
     */
    public interface SessionListener {
        /**
         * Called when peer is connected.
         *
         * @param clientId peer ID
         */
        void onConnected(String clientId);

        /**
         * Called when peer is disconnected.
         *
         * @param clientId peer ID
         */
        void onDisConnected(String clientId);
    }

    /**
     * Keyed by session ID. ConcurrentHashMap rejects null keys and values, and get(null) throws
     * NullPointerException. That is why every lookup checks for null first and putSession refuses
     * a null ClientSession.
     */
    protected Map<String, ClientSession> mClientSessionMap = new ConcurrentHashMap<>();
    /**
     * Listeners are held apart from the client sessions, so removing a session leaves its listener
     * in place. removeSession and removeSessionListener must each be called.
     */
    protected Map<String, SessionListener> mSessionListenerMap = new ConcurrentHashMap<>();

    private String logPrefix;
    /**
     * className is used only to form the prefix on every log line from this instance.
     */
    protected HealthConnectivitySession(String className) {
        logPrefix = className + " >> ";
        Log.d("[HealthConnectivity]", logPrefix + "onCreate()\n" + "Library version : 139");
    }

    /**
     * Hooks that a subclass implements for connection changes; nothing in this class calls them.
     */
    abstract protected void onConnected(String sessionId, String clientId);
    abstract protected void onDisConnected(String sessionId, String clientId);

    /**
     * Synchronized, so sends through one instance run one at a time even though the maps are
     * concurrent; the other accessors are not synchronized. The result is true once a
     * ClientSession is registered for the ID and its sendData returns without throwing.
     */
    protected synchronized boolean sendData(String sessionId, int sequence, byte[] message) {
        boolean result = false;
        if (sessionId == null) {
            Log.e("[HealthConnectivity]", logPrefix + "sessionId is null");
        } else {
            ClientSession clientSession = mClientSessionMap.get(sessionId);
            if (clientSession == null) {
                Log.e("[HealthConnectivity]", logPrefix + "clientSession is null");
            } else {
                clientSession.sendData(sequence, message);
                // The int is logged as a command because HealthConnectivityMessage passes its
                // per-kind code (401 to 404) here.
                Log.d("[HealthConnectivity]", logPrefix + "sendData(), sessionId : " + sessionId + ", command : " + sequence);
                result = true;
            }
        }
        return result;
    }

    protected ClientSession getSession(String sessionId) {
        ClientSession clientSession = null;
        if (sessionId == null) {
            Log.e("[HealthConnectivity]", logPrefix + "getSession(), sessionId is null");
        } else {
            clientSession = mClientSessionMap.get(sessionId);
        }

        return clientSession;
    }

    protected void putSession(String sessionId, ClientSession clientSession) {
        // TextUtils.isEmpty rejects both null and "", so no empty-string key is ever stored and
        // getSession("") returns null.
        if (TextUtils.isEmpty(sessionId) || clientSession == null) {
            Log.e("[HealthConnectivity]", logPrefix + "putSession(), parameters is null");
            return;
        }
        mClientSessionMap.put(sessionId, clientSession);
    }

    protected void removeSession(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            Log.e("[HealthConnectivity]", logPrefix + "removeSession(), sessionId is null");
            return;
        }
        mClientSessionMap.remove(sessionId);
    }

    protected SessionListener getSessionListener(String sessionId) {
        SessionListener sessionListener = null;
        if (sessionId == null) {
            Log.e("[HealthConnectivity]", logPrefix + "getSession(), sessionId is null");
        } else {
            sessionListener = mSessionListenerMap.get(sessionId);
        }

        return sessionListener;
    }

    protected void removeSessionListener(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            Log.e("[HealthConnectivity]", logPrefix + "removeSessionListener(), sessionId is null");
            return;
        }
        mSessionListenerMap.remove(sessionId);
    }

    protected void putSessionListener(String sessionId, SessionListener listener) {
        if (TextUtils.isEmpty(sessionId) || listener == null) {
            Log.e("[HealthConnectivity]", logPrefix + "putSessionListener(), parameters is null");
            return;
        }
        mSessionListenerMap.put(sessionId, listener);
    }

    protected ClientSession getClientSession(String clientId) {
        ClientSession clientSession;

        Log.d("[HealthConnectivity]", logPrefix + "getClientSession(), client ID : " + clientId);
        if (clientId == null) {
            Log.e("[HealthConnectivity]", logPrefix + "getClientSession(), clientId is null.");
            clientSession = null;
        } else {
            clientSession = null;
            // Linear scan comparing each stored ClientSession's client ID. ConcurrentHashMap
            // iteration order is unspecified, so if two sessions share a client ID, either one may
            // be returned.
            for (Map.Entry<String, ClientSession> session : mClientSessionMap.entrySet()) {
                if (clientId.equals(session.getValue().getClientId())) {
                    clientSession = session.getValue();
                    break;
                }
            }
            if (clientSession == null) {
                Log.e("[HealthConnectivity]", logPrefix + "getClientSession(), clientId can't find.");
            }
        }

        return clientSession;
    }

    protected String getSessionId(String clientId) {
        String session_Id;

        Log.d("[HealthConnectivity]", logPrefix + "getSessionId(), client ID : " + clientId + ", size : " + mClientSessionMap.size());
        if (clientId == null) {
            Log.e("[HealthConnectivity]", logPrefix + "getSessionId(), clientId is null.");
            session_Id = null;
        } else {
            session_Id = null;
            boolean found = false;
            // Same scan as getClientSession, but it returns the ID reported by the matching
            // ClientSession rather than the map key. The result is null when no session matches.
            for (Map.Entry<String, ClientSession> session : mClientSessionMap.entrySet()) {
                if (clientId.equals(session.getValue().getClientId())) {
                    session_Id = session.getValue().getSessionId();
                    found = true;
                    break;
                }
            }
            if (!found) {
                Log.e("[HealthConnectivity]", logPrefix + "getSessionId(), sessionId can't find.");
            }
        }

        return session_Id;
    }

    /**
     * True only for a non-null ID that has a registered ClientSession. HealthConnectivityMessage
     * relies on this check to choose between the device and application registries.
     */
    protected boolean isSessionId(String sessionId) {
        boolean result = false;
        if (sessionId == null) {
            Log.e("[HealthConnectivity]", logPrefix + "sessionId is null");
        } else if (mClientSessionMap.get(sessionId) != null) {
            result = true;
        }
        return result;
    }
}

// Stand-in for the watch and its accessory framework: the agent base class. requestAgent creates an
// agent class that the app's service profiles declare (ServiceProfiles) through its (Context)
// constructor, one instance per class until releaseAgent, and answers on the main looper; the
// agent finds the registered watch (Watch) by its profile id and connects to it; the socket is the
// agent's own class. Each agent has a framework thread of its own ("SAAgent:<name>"): the
// framework's answers to it and its sockets' callbacks (peers found, connection response,
// requested, lost, data received) are delivered there, so an agent may wait on its calling thread
// for them.
package com.samsung.android.sdk.accessory;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public abstract class SAAgentV2 {
    private static final String TAG = "SAAgentV2(stand-in)";

    public static final int PEER_AGENT_FOUND = 0;
    public static final int FINDPEER_DEVICE_NOT_CONNECTED = 1793;
    public static final int FINDPEER_SERVICE_NOT_FOUND = 1794;
    public static final int CONNECTION_SUCCESS = 0;
    public static final int CONNECTION_FAILURE_DEVICE_UNREACHABLE = 1028;
    public static final int CONNECTION_ALREADY_EXIST = 1029;
    public static final int CONNECTION_FAILURE_INVALID_PEERAGENT = 1033;
    /** The stand-in's own code for requestAgent of a class no service profile declares (no project code names it). */
    private static final int ERROR_AGENT_NOT_FOUND = 2561;

    public interface RequestAgentCallback {
        void onAgentAvailable(SAAgentV2 agent);

        void onError(int errorCode, String message);
    }

    static final Map<String, SAAgentV2> sAgents = new HashMap<>();

    private final String mName;
    private final Context mContext;
    private final Class<? extends SASocket> mSocketClass;
    /** Guards the two below; not the agent itself, which agents' own code may hold while it waits. */
    private final Object mLock = new Object();
    private Handler mHandler;
    private ServiceProfiles.Profile mProfile;

    protected SAAgentV2(String name, Context context, Class<? extends SASocket> socketClass) {
        mName = name;
        mContext = context;
        mSocketClass = socketClass;
    }

    public static void requestAgent(final Context context, final String agentName,
                                    final RequestAgentCallback callback) {
        if (context == null || agentName == null || callback == null) {
            throw new IllegalArgumentException("requestAgent: null argument");
        }
        post(new Runnable() {
            @Override
            public void run() {
                SAAgentV2 agent;
                synchronized (sAgents) {
                    agent = sAgents.get(agentName);
                }
                if (agent == null) {
                    if (ServiceProfiles.byAgent(context, agentName) == null) {
                        callback.onError(ERROR_AGENT_NOT_FOUND, "no service profile declares " + agentName);
                        return;
                    }
                    try {
                        Class<?> cls = Class.forName(agentName, true, context.getClassLoader());
                        Constructor<?> c = cls.getDeclaredConstructor(Context.class);
                        c.setAccessible(true);
                        agent = (SAAgentV2) c.newInstance(context);
                    } catch (Throwable e) {
                        Log.e(TAG, "cannot create agent " + agentName, e);
                        callback.onError(ERROR_AGENT_NOT_FOUND, "cannot create " + agentName + ": " + e);
                        return;
                    }
                    synchronized (sAgents) {
                        sAgents.put(agentName, agent);
                    }
                }
                callback.onAgentAvailable(agent);
            }
        });
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Runs r on this agent's framework thread (started again if it has ended). */
    void deliver(Runnable r) {
        synchronized (mLock) {
            if (mHandler == null || !mHandler.getLooper().getThread().isAlive()) {
                HandlerThread thread = new HandlerThread("SAAgent:" + mName);
                thread.start();
                mHandler = new Handler(thread.getLooper());
            }
            mHandler.post(r);
        }
    }

    /** Ends this agent's framework thread once what is queued has run (Watch.reset). */
    void quit() {
        synchronized (mLock) {
            if (mHandler != null) {
                mHandler.getLooper().quitSafely();
            }
        }
    }

    /** This agent's service profile, or null when the app declares none for its class. */
    ServiceProfiles.Profile profile() {
        synchronized (mLock) {
            if (mProfile == null) {
                mProfile = ServiceProfiles.byAgent(getApplicationContext(), getClass().getName());
            }
            return mProfile;
        }
    }

    public Context getApplicationContext() {
        Context app = mContext.getApplicationContext();
        return app != null ? app : mContext;
    }

    protected void findPeerAgents() {
        deliver(new Runnable() {
            @Override
            public void run() {
                Watch watch = Watch.current();
                if (watch == null) {
                    onFindPeerAgentsResponse(null, FINDPEER_DEVICE_NOT_CONNECTED);
                } else if (profile() == null) {
                    onFindPeerAgentsResponse(null, FINDPEER_SERVICE_NOT_FOUND);
                } else {
                    onFindPeerAgentsResponse(new SAPeerAgent[] {watch.peerFor(profile())}, PEER_AGENT_FOUND);
                }
            }
        });
    }

    protected void requestServiceConnection(final SAPeerAgent peerAgent) {
        if (peerAgent == null) {
            throw new IllegalArgumentException("peerAgent is null");
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                connect(peerAgent);
            }
        });
    }

    protected void acceptServiceConnectionRequest(final SAPeerAgent peerAgent) {
        if (peerAgent == null) {
            throw new IllegalArgumentException("peerAgent is null");
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                connect(peerAgent);
            }
        });
    }

    /** The watch's request is refused: no connection is made. */
    protected void rejectServiceConnectionRequest(SAPeerAgent peerAgent) {
    }

    protected void authenticatePeerAgent(final SAPeerAgent peerAgent) {
        deliver(new Runnable() {
            @Override
            public void run() {
                onAuthenticationResponse(peerAgent, new SAAuthenticationToken(peerAgent.mWatch.getAuthKey()), 0);
            }
        });
    }

    private void connect(SAPeerAgent peer) {
        Watch watch = peer.mWatch;
        if (!watch.isAttached()) {
            onServiceConnectionResponse(peer, null, CONNECTION_FAILURE_DEVICE_UNREACHABLE);
            return;
        }
        SASocket existing = watch.socketOf(this);
        if (existing != null && existing.isConnected()) {
            onServiceConnectionResponse(peer, existing, CONNECTION_ALREADY_EXIST);
            return;
        }
        SASocket socket = newSocket();
        if (socket == null) {
            onServiceConnectionResponse(peer, null, CONNECTION_FAILURE_INVALID_PEERAGENT);
            return;
        }
        socket.mAgent = this;
        socket.mPeer = peer;
        socket.mConnected = true;
        watch.opened(peer.mProfile.id, socket);
        onServiceConnectionResponse(peer, socket, CONNECTION_SUCCESS);
    }

    /** Creates the agent's own socket class: an inner class gets this agent as its outer instance. */
    private SASocket newSocket() {
        if (mSocketClass == null) {
            return null;
        }
        try {
            Constructor<?> best = null;
            for (Constructor<?> c : mSocketClass.getDeclaredConstructors()) {
                Class<?>[] p = c.getParameterTypes();
                boolean inner = p.length == 1 && p[0].isInstance(this)
                        && p[0] == mSocketClass.getEnclosingClass();
                if (p.length == 0 || inner) {
                    best = c;
                    break;
                }
            }
            if (best == null) {
                Log.e(TAG, "no usable constructor in " + mSocketClass);
                return null;
            }
            best.setAccessible(true);
            return (SASocket) (best.getParameterTypes().length == 0 ? best.newInstance() : best.newInstance(this));
        } catch (Throwable e) {
            Log.e(TAG, "cannot create socket " + mSocketClass, e);
            return null;
        }
    }

    public void releaseAgent() {
        Watch watch = Watch.current();
        if (watch != null) {
            SASocket socket = watch.socketOf(this);
            if (socket != null) {
                socket.close();
            }
        }
        synchronized (sAgents) {
            sAgents.remove(getClass().getName());
        }
    }

    /** The channel id at that index of this agent's service profile (its serviceChannel elements in order). */
    public int getServiceChannelId(int index) {
        ServiceProfiles.Profile profile = profile();
        if (profile == null || index < 0 || index >= profile.channels.size()) {
            throw new IllegalArgumentException("invalid service channel index " + index);
        }
        return profile.channels.get(index);
    }

    /** Called by dumpsys on the framework's service; the stand-in has no dumpsys, so it is never called. */
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
    }

    public void onLowMemory() {
    }

    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
    }

    protected void onPeerAgentsUpdated(SAPeerAgent[] peerAgents, int result) {
    }

    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
        acceptServiceConnectionRequest(peerAgent);
    }

    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
    }

    protected void onAuthenticationResponse(SAPeerAgent peerAgent, SAAuthenticationToken authToken, int error) {
    }

    protected void onError(SAPeerAgent peerAgent, String errorMessage, int errorCode) {
    }

    @Override
    public String toString() {
        return mName;
    }
}

// Stand-in for the watch and its accessory framework: the WATCH SIDE of the in-memory framework.
// This is the entry point for tests and the runner (it is not part of the vendor SDK).
// The watch knows the phone's services as a watch does, by their service profile ids: the app's
// profile files (ServiceProfiles, named by the manifest) say which agent class serves each id.
//   Watch w = Watch.attach("AA:BB:CC:DD:EE:FF", "Watch (1A2B)", "SM-R800");
//       registers a watch connected over Bluetooth; accessory-manager listeners hear onAccessoryConnected.
//   w.connect(context, "/profile/id");   the watch asks the provider of that profile for a service
//       connection (requestAgent of its serviceImpl, then onServiceConnectionRequested; the agent accepts).
//   Agents may also call findPeerAgents()/requestServiceConnection() themselves.
//   w.send("/profile/id", channelId, "{...}")  reaches the agent socket's onReceive (on a channel of
//   that profile); w.sent("/profile/id")  lists what the app sent on that profile's sockets.
//   w.sendFile("/profile/id", file) offers a file (onTransferRequested); files the
//   app sends with SAFileTransfer are copied into w.getFileDir() and listed by w.receivedFiles().
//   w.disconnect("/profile/id") / w.detach() end a connection / the whole link (detach(256) as a
//   packet-corruption loss); Watch.reset() forgets all.
//   Watch.inReach(address, name, productId) / w.backInReach() after a detach: a watch the phone can
//   reach but is not linked to; the phone's connect request (the accessory manager's connect)
//   attaches it, and it reopens the service connections it had. An auto-connect request for a
//   watch out of reach waits (Watch.connectWhenInReach) until the watch is back in reach.
// requestAgent answers on the main looper; the agents' callbacks come on each agent's framework
// thread ("SAAgent:<name>", see SAAgentV2): under Robolectric idle the main looper and those
// loopers after each step.
package com.samsung.android.sdk.accessory;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Watch {
    public static final int MAX_DATA_SIZE = 65536;

    /** One message the app sent to the watch. */
    public static final class Packet {
        public final int channelId;
        public final byte[] data;
        public final boolean secure;

        Packet(int channelId, byte[] data, boolean secure) {
            this.channelId = channelId;
            this.data = data;
            this.secure = secure;
        }

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return channelId + ":" + text();
        }
    }

    /** Told when a watch attaches or detaches (the accessory manager stand-in listens here). */
    public interface ConnectionListener {
        void onAttached(Watch watch);

        void onDetached(Watch watch, int reason);
    }

    /** The file-transfer stand-in registers one of these per agent to hear files the watch offers. */
    public interface FileReceiver {
        void onFileOffered(int transId, File file);
    }

    private static volatile Watch sCurrent;
    private static volatile Watch sInReach;
    private static final Set<String> sAutoConnect = new HashSet<>();
    private static final List<ConnectionListener> sListeners = new CopyOnWriteArrayList<>();
    private static final Map<SAAgentV2, FileReceiver> sFileReceivers = new HashMap<>();
    private static int sNextTransId = 1;

    private final SAAccessory mAccessory;
    private volatile boolean mAttached = true;
    /** The sockets by the profile id of their service. */
    private final Map<String, SASocket> mSockets = new LinkedHashMap<>();
    private final Map<SASocket, List<Packet>> mSent = new LinkedHashMap<>();
    private final List<File> mReceivedFiles = new ArrayList<>();
    private final File mFileDir;
    private byte[] mAuthKey = new byte[0];

    private Watch(String address, String name, String productId, int transportType) {
        mAccessory = new SAAccessory(address, name, productId, "Samsung", transportType);
        mFileDir = new File(System.getProperty("java.io.tmpdir"), "watch-" + address.replace(':', '_'));
    }

    /** Registers a watch connected over Bluetooth and makes it the current one. */
    public static Watch attach(String address, String name, String productId) {
        return attach(address, name, productId, SAAccessory.TRANSPORT_BT);
    }

    public static Watch attach(String address, String name, String productId, int transportType) {
        Watch old = sCurrent;
        if (old != null) {
            old.detach();
        }
        Watch watch = new Watch(address, name, productId, transportType);
        sCurrent = watch;
        for (ConnectionListener l : sListeners) {
            l.onAttached(watch);
        }
        return watch;
    }

    /** The attached watch, or null. */
    public static Watch current() {
        return sCurrent;
    }

    /** Detaches the watch and forgets every agent and listener (for tests). */
    public static void reset() {
        Watch w = sCurrent;
        if (w != null) {
            // Forgotten without a connection loss: the next test's app must not hear of this link.
            w.mAttached = false;
            for (SASocket s : w.openSockets()) {
                s.mConnected = false;
            }
            sCurrent = null;
        }
        sInReach = null;
        synchronized (sAutoConnect) {
            sAutoConnect.clear();
        }
        sListeners.clear();
        synchronized (sFileReceivers) {
            sFileReceivers.clear();
        }
        synchronized (SAAgentV2.sAgents) {
            for (SAAgentV2 agent : SAAgentV2.sAgents.values()) {
                agent.quit();
            }
            SAAgentV2.sAgents.clear();
        }
    }

    public static void addConnectionListener(ConnectionListener listener) {
        sListeners.add(listener);
    }

    public static void setFileReceiver(SAAgentV2 agent, FileReceiver receiver) {
        synchronized (sFileReceivers) {
            sFileReceivers.put(agent, receiver);
        }
    }

    public static synchronized int nextTransactionId() {
        return sNextTransId++;
    }

    /** Ends the link: every open socket hears onServiceConnectionLost(CONNECTION_LOST_DEVICE_DETACHED). */
    public void detach() {
        detach(0);
    }

    /** As detach(); accessory-manager listeners hear onAccessoryDisconnected with this reason. */
    public void detach(int managerReason) {
        if (!mAttached) {
            return;
        }
        mAttached = false;
        for (SASocket s : openSockets()) {
            s.lost(SASocket.CONNECTION_LOST_DEVICE_DETACHED);
        }
        if (sCurrent == this) {
            sCurrent = null;
        }
        for (ConnectionListener l : sListeners) {
            l.onDetached(this, managerReason);
        }
    }

    /** A watch in reach, not linked yet: the phone's connect request attaches it. */
    public static Watch inReach(String address, String name, String productId) {
        Watch watch = new Watch(address, name, productId, SAAccessory.TRANSPORT_BT);
        watch.mAttached = false;
        watch.backInReach();
        return watch;
    }

    /** This detached watch is in reach again: the phone's connect request can attach it. */
    public void backInReach() {
        if (!mAttached) {
            sInReach = this;
            boolean asked;
            synchronized (sAutoConnect) {
                asked = sAutoConnect.remove(getAddress().toUpperCase());
            }
            if (asked) {
                reattach();
            }
        }
    }

    /** The phone asked to auto-connect to that address: the watch is attached once it is back in reach. */
    public static void connectWhenInReach(String address) {
        synchronized (sAutoConnect) {
            sAutoConnect.add(address.toUpperCase());
        }
    }

    /** The detached watch at that address that is back in reach, or null. */
    public static Watch reachable(String address) {
        Watch w = sInReach;
        return w != null && w.getAddress().equalsIgnoreCase(address) ? w : null;
    }

    /** The link comes back: attached again, the watch asks the agents it was connected to for their connections. */
    public void reattach() {
        Watch old = sCurrent;
        if (old != null && old != this) {
            old.detach();
        }
        Map<String, SASocket> agents;
        synchronized (this) {
            agents = new LinkedHashMap<>(mSockets);
        }
        mAttached = true;
        sCurrent = this;
        if (sInReach == this) {
            sInReach = null;
        }
        for (ConnectionListener l : sListeners) {
            l.onAttached(this);
        }
        for (SASocket s : agents.values()) {
            request(s.mAgent.getApplicationContext(), s.mPeer.mProfile);
        }
    }

    public boolean isAttached() {
        return mAttached;
    }

    public String getAddress() {
        return mAccessory.getAddress();
    }

    public SAAccessory getAccessory() {
        return mAccessory;
    }

    /** The key the watch presents when an agent authenticates it. */
    public Watch setAuthKey(byte[] key) {
        mAuthKey = key;
        return this;
    }

    byte[] getAuthKey() {
        return mAuthKey;
    }

    SAPeerAgent peerFor(ServiceProfiles.Profile profile) {
        return new SAPeerAgent(this, profile);
    }

    /** The watch asks the provider of that service profile of the app for a service connection. */
    public void connect(Context context, String profileId) {
        ServiceProfiles.Profile profile = ServiceProfiles.byId(context, profileId);
        if (profile == null) {
            throw new IllegalStateException("Watch.connect: the app declares no service profile " + profileId);
        }
        if (!"provider".equals(profile.role)) {
            throw new IllegalStateException("Watch.connect: " + profileId + " is a " + profile.role
                    + " on the phone; the phone asks for that connection");
        }
        request(context, profile);
    }

    /** requestAgent of the profile's agent, then its onServiceConnectionRequested. */
    private void request(Context context, final ServiceProfiles.Profile profile) {
        SAAgentV2.requestAgent(context, profile.serviceImpl, new SAAgentV2.RequestAgentCallback() {
            @Override
            public void onAgentAvailable(final SAAgentV2 agent) {
                agent.deliver(new Runnable() {
                    @Override
                    public void run() {
                        agent.onServiceConnectionRequested(peerFor(profile));
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                throw new IllegalStateException("Watch.connect: " + message);
            }
        });
    }

    /** The open (or last) socket of that service profile, or null. */
    public synchronized SASocket socket(String profileId) {
        return mSockets.get(profileId);
    }

    synchronized SASocket socketOf(SAAgentV2 agent) {
        ServiceProfiles.Profile profile = agent.profile();
        SASocket s = profile == null ? null : mSockets.get(profile.id);
        return s != null && s.mAgent == agent ? s : null;
    }

    private synchronized List<SASocket> openSockets() {
        List<SASocket> list = new ArrayList<>();
        for (SASocket s : mSockets.values()) {
            if (s.mConnected) {
                list.add(s);
            }
        }
        return list;
    }

    synchronized void opened(String profileId, SASocket socket) {
        mSockets.put(profileId, socket);
        mSent.put(socket, new ArrayList<Packet>());
    }

    synchronized void keep(SASocket socket, Packet packet) {
        List<Packet> list = mSent.get(socket);
        if (list == null) {
            list = new ArrayList<>();
            mSent.put(socket, list);
        }
        list.add(packet);
    }

    /** What the app sent on the sockets of that service profile, oldest first. */
    public synchronized List<Packet> sent(String profileId) {
        List<Packet> all = new ArrayList<>();
        for (Map.Entry<SASocket, List<Packet>> e : mSent.entrySet()) {
            if (e.getKey().mPeer != null && e.getKey().mPeer.mProfile.id.equals(profileId)) {
                all.addAll(e.getValue());
            }
        }
        return all;
    }

    public synchronized List<Packet> sent(SASocket socket) {
        List<Packet> list = mSent.get(socket);
        return list == null ? new ArrayList<Packet>() : new ArrayList<>(list);
    }

    /** Forgets what has been sent so far. */
    public synchronized void clearSent() {
        for (List<Packet> list : mSent.values()) {
            list.clear();
        }
    }

    /** The watch sends bytes on that service's socket: they reach its onReceive. */
    public void send(String profileId, int channelId, String text) {
        send(socket(profileId), channelId, text.getBytes(StandardCharsets.UTF_8));
    }

    /** As send(profileId, ...) on that socket; the channel is one of its service profile's. */
    public void send(final SASocket socket, final int channelId, byte[] data) {
        if (socket == null || !socket.mConnected) {
            throw new IllegalStateException("Watch.send: no open socket");
        }
        if (!socket.mPeer.mProfile.channels.contains(channelId)) {
            throw new IllegalArgumentException("Watch.send: channel " + channelId + " is not one of "
                    + socket.mPeer.mProfile.id + " " + socket.mPeer.mProfile.channels);
        }
        final byte[] copy = data.clone();
        socket.mAgent.deliver(new Runnable() {
            @Override
            public void run() {
                socket.onReceive(channelId, copy);
            }
        });
    }

    /** The watch closes that service's connection: its socket hears onServiceConnectionLost(PEER_DISCONNECTED). */
    public void disconnect(String profileId) {
        SASocket s = socket(profileId);
        if (s != null) {
            s.lost(SASocket.CONNECTION_LOST_PEER_DISCONNECTED);
        }
    }

    /** The watch offers a file to that service's agent (its SAFileTransfer hears onTransferRequested). */
    public int sendFile(String profileId, final File file) {
        SASocket socket = socket(profileId);
        SAAgentV2 agent = socket == null ? null : socket.mAgent;
        final FileReceiver receiver;
        synchronized (sFileReceivers) {
            receiver = agent == null ? null : sFileReceivers.get(agent);
        }
        if (receiver == null) {
            throw new IllegalStateException("Watch.sendFile: " + profileId + " has no SAFileTransfer");
        }
        final int id = nextTransactionId();
        SAAgentV2.post(new Runnable() {
            @Override
            public void run() {
                receiver.onFileOffered(id, file);
            }
        });
        return id;
    }

    public File getFileDir() {
        mFileDir.mkdirs();
        return mFileDir;
    }

    public synchronized void keepReceivedFile(File file) {
        mReceivedFiles.add(file);
    }

    /** Files the app sent to the watch, copied into getFileDir(). */
    public synchronized List<File> receivedFiles() {
        return new ArrayList<>(mReceivedFiles);
    }
}

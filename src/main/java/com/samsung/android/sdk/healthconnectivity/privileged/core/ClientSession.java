/*
 * Carries one side of a session over two parcel file descriptors, one for reading and one for
 * writing, framing commands and payloads in both directions. A session rebuilt from a parcel
 * starts a TransferThread on a single-thread executor and queues the init command. That thread's
 * Looper drives MessageHandler, which writes outgoing frames and, on init, starts a ReadTask that
 * blocks on the read side and posts each received frame back into the same queue. Received
 * commands end in the capability, device, message or session listeners; outgoing ones come from
 * sendData. ClientSession's fields are shared by all three threads, and onDestroy, reachable from
 * each of them, uses the destroyed flag to ignore repeat calls.
 */
package com.samsung.android.sdk.healthconnectivity.privileged.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;

import com.samsung.android.sdk.healthconnectivity.HealthConnectivityCapability;
import com.samsung.android.sdk.healthconnectivity.HealthConnectivityDevice;
import com.samsung.android.sdk.healthconnectivity.HealthConnectivityMessage;
import com.samsung.android.sdk.healthconnectivity.HealthConnectivitySession;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientSession implements Parcelable {
    /**
     * Owns the Looper on which all outgoing writes and all listener callbacks run. Messages posted
     * before the handler exists are held in pendingMessages and replayed in arrival order once run
     * has built the handler.
     */
    private static final class TransferThread extends Thread {
        /**
         * Static, so one lock is shared by every TransferThread of every session; it guards
         * messageHandler and pendingMessages between run and callers of enqueue.
         */
        private static final Object LOCK = new Object();
        private MessageHandler messageHandler;
        private final ClientSession session;
        /**
         * Volatile because onDestroy reads and quits it from another thread; it stays null until
         * run has called Looper.prepare.
         */
        private volatile Looper looper = null;
        private List<Message> pendingMessages = new ArrayList<>();

        private TransferThread(ClientSession clientSession) {
            super("[HealthConnectivity]" + clientSession.logPrefix + " Client TransferThread");
            this.session = clientSession;
        }

        @Override
        public final void run() {
            Log.d("[HealthConnectivity]", this.session.logPrefix + "[THREAD | RUN]");
            // Looper.prepare must come before the handler is built, since MessageHandler is bound
            // to this thread's looper.
            Looper.prepare();
            this.looper = Looper.myLooper();
            synchronized (LOCK) {
                // The handler is built and the backlog flushed under the lock, so an enqueue
                // racing with startup either lands in pendingMessages before the flush or goes
                // straight to the handler.
                if (this.messageHandler == null) {
                    try {
                        this.messageHandler = new MessageHandler(this.session, this.looper);
                    } catch (IllegalStateException e) {
                        // If the handler cannot be built (missing descriptor or stream), the
                        // session executor is shut down; messageHandler stays null, so later
                        // enqueue calls keep buffering into pendingMessages.
                        e.printStackTrace();
                        this.session.executor.shutdownNow();
                    }
                    if (this.messageHandler != null && !this.pendingMessages.isEmpty()) {
                        for (Message message : this.pendingMessages) {
                            // enqueue takes LOCK again, which is reentrant for this thread; with
                            // the handler now set, each pending message is sent in its original
                            // order.
                            enqueue(message);
                        }
                        this.pendingMessages.clear();
                    }
                }
            }
            // Blocks, dispatching to MessageHandler.handleMessage, until onDestroy calls quit on
            // this looper.
            Looper.loop();
            Log.d("[HealthConnectivity]", this.session.logPrefix + "[THREAD | STOP]");
        }

        /**
         * Called from the parcel constructor, sendData and ReadTask's thread. Before run has
         * created the handler (for example the init message queued right after the executor
         * starts), the message is buffered instead of dropped.
         */
        private void enqueue(Message message) {
            synchronized (LOCK) {
                if (this.messageHandler == null) {
                    this.pendingMessages.add(message);
                } else {
                    this.messageHandler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Runs on the TransferThread looper: writes framed data to the session's write stream,
     * dispatches received commands to listeners, and owns the executor whose ReadTask reads the
     * other direction.
     */
    private static final class MessageHandler extends Handler {
        DataInputStream input;
        DataOutputStream output;
        /**
         * Single reader thread, started by the init command and shut down by onDestroy.
         */
        ExecutorService readExecutor = Executors.newSingleThreadExecutor();
        private ClientSession clientSession;
        /**
         * Weak reference, resolved again in every handleMessage so that a collected session makes
         * the handler log and return.
         */
        private final WeakReference<ClientSession> sessionRef;

        MessageHandler(ClientSession session, Looper looper) {
            super(looper);
            InputStream readStream;
            OutputStream writeStream;
            try {
                this.sessionRef = new WeakReference<>(session);
                this.clientSession = this.sessionRef.get();
                if (this.clientSession == null) {
                    throw new IllegalStateException("exception create client session. client session is null.");
                }
                // Streams are cached on the session so that a later handler reuses them and
                // onDestroy can close them; a missing descriptor leaves the stream null, which the
                // check below turns into a failure.
                if (this.clientSession.readFd == null) {
                    Log.e("[HealthConnectivity]", clientSession.logPrefix + "mReadSide is null");
                    readStream = null;
                } else if (this.clientSession.readStream != null) {
                    readStream = this.clientSession.readStream;
                } else {
                    // AutoCloseInputStream closes the descriptor itself when the stream is closed.
                    this.clientSession.readStream = new ParcelFileDescriptor.AutoCloseInputStream(this.clientSession.readFd);
                    readStream = this.clientSession.readStream;
                }
                if (readStream == null) {
                    throw new IllegalStateException("input/output stream is null.");
                }
                if (this.clientSession.writeFd == null) {
                    Log.e("[HealthConnectivity]", clientSession.logPrefix + "mWriteSide is null");
                    writeStream = null;
                } else if (this.clientSession.writeStream != null) {
                    writeStream = this.clientSession.writeStream;
                } else {
                    this.clientSession.writeStream = new ParcelFileDescriptor.AutoCloseOutputStream(this.clientSession.writeFd);
                    writeStream = this.clientSession.writeStream;
                }
                if (writeStream == null) {
                    throw new IllegalStateException("input/output stream is null.");
                }
                this.input = new DataInputStream(readStream);
                this.output = new DataOutputStream(writeStream);
            } catch (Exception e) {
                // Every failure, including the null-session and null-stream cases above, is
                // rethrown as one IllegalStateException, which TransferThread.run catches.
                Log.e("[HealthConnectivity]", (this.clientSession != null ? this.clientSession.logPrefix : null) + e.toString());
                throw new IllegalStateException("exception create client session.");
            }
        }

        /**
         * Reader loop on readExecutor: reads a UTF head string and acts on three markers; any
         * other head is ignored and the next one is read. It stops on stopRequested, on a timeout
         * or close marker, or on any exception, and closes the input in finally.
         */
        private final class ReadTask implements Runnable {
            private MessageHandler owner = MessageHandler.this;

            private ReadTask() {
            }

            @Override
            public final void run() {
                try {
                    // Renames the executor's thread so its logs carry the session prefix.
                    Thread.currentThread().setName(this.owner.clientSession.logPrefix);
                    // stopRequested is set by onDestroy and checked only between frames, not
                    // during a blocked read.
                    while (!this.owner.clientSession.stopRequested) {
                        String head = this.owner.input.readUTF();
                        Log.d("[HealthConnectivity]", this.owner.clientSession.logPrefix + "receive data : " + head);
                        if ("[SAMSUNG_HEALTH_WEARABLE] SEND DATA START".equals(head)) {
                            // The three header fields arrive as decimal strings written with
                            // writeUTF, matching sendChunked; a non-numeric value throws
                            // NumberFormatException and ends the loop through the catch.
                            int command = Integer.parseInt(this.owner.input.readUTF());
                            int dataSize = Integer.parseInt(this.owner.input.readUTF());
                            int chunkSize = Integer.parseInt(this.owner.input.readUTF());
                            Log.d("[HealthConnectivity]", this.owner.clientSession.logPrefix + "receive data command : " + command + ", data size : " + dataSize + ", chunk size : " + chunkSize);
                            // The chunk count must equal dataSize / 65535 + 1, the same formula
                            // sendChunked uses: 70000 bytes gives 2 chunks, 65535 gives 2 with an
                            // empty last chunk, 0 gives 1 empty chunk. A mismatch or a negative
                            // size is treated as a corrupt frame.
                            if (dataSize < 0 || chunkSize != (dataSize / 65535) + 1) {
                                throw new IOException("invalid data frame, data size : " + dataSize + ", chunk size : " + chunkSize);
                            }
                            // Initial capacity is capped at one chunk, so a large declared size is
                            // not allocated up front.
                            ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(dataSize, 65535));
                            byte[] chunk = new byte[65535];
                            int readLength = 0;
                            for (int i = 0; i < chunkSize; i++) {
                                // Every chunk but the last is a full 65535 bytes and the last
                                // takes the rest: for 70000 bytes, 65535 then 70000 - 65535 =
                                // 4465. readFully blocks until that many bytes arrive or throws
                                // EOFException.
                                int length = (i == chunkSize - 1) ? dataSize - readLength : 65535;
                                this.owner.input.readFully(chunk, 0, length);
                                buffer.write(chunk, 0, length);
                                readLength += length;
                            }
                            byte[] data = buffer.toByteArray();
                            // Reverses sendChunked: Base64 decode with flag 2 (Base64.NO_WRAP),
                            // then GzipUtils.decompressToString, so msg.obj for every received
                            // command is a String.
                            String result = GzipUtils.decompressToString(Base64.decode(data, 2));
                            Log.d("[HealthConnectivity]", this.owner.clientSession.logPrefix + "receive result data size : " + result.length());
                            // The finish marker is read to consume it, but its content is not
                            // checked.
                            String finish = this.owner.input.readUTF();
                            Log.d("[HealthConnectivity]", this.owner.clientSession.logPrefix + "receive data finish : " + finish);
                            Message msg = new Message();
                            msg.what = command;
                            msg.obj = result;
                            // Received frames are handed to the transfer thread, so listener
                            // callbacks run on that looper, not on this reader thread.
                            this.owner.clientSession.transferThread.enqueue(msg);
                        }
                        else if ("[SAMSUNG_HEALTH_WEARABLE] TIME_OUT".equals(head)) {
                            Log.d("[HealthConnectivity]", this.owner.clientSession.logPrefix + "TIME_OUT, SESSION_CLOSED");
                            // Echoes the timeout marker back before notifying and tearing down the
                            // session; break then leaves the loop at once.
                            this.owner.sendFinishData("[SAMSUNG_HEALTH_WEARABLE] TIME_OUT");
                            Log.d("[HealthConnectivity]", this.owner.clientSession.logPrefix + "sessionDisconnect() client session, session ID : " + this.owner.clientSession.sessionId);
                            if (this.owner.clientSession.sessionListener != null) {
                                this.owner.clientSession.sessionListener.onDisConnected(this.owner.clientSession.sessionId);
                            } else {
                                Log.e("[HealthConnectivity]", this.owner.clientSession.logPrefix + "sessionDisconnect(), session listener is null, session ID : " + this.owner.clientSession.sessionId);
                            }
                            this.owner.clientSession.onDestroy();
                            break;
                        }
                        else if ("[SAMSUNG_HEALTH_WEARABLE] SESSION CLOSED".equals(head)) {
                            Log.d("[HealthConnectivity]", this.owner.clientSession.logPrefix + "SESSION_CLOSED");
                            // The close marker only ends this loop and closes the input; unlike
                            // TIME_OUT it neither notifies the listener nor calls onDestroy.
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("[HealthConnectivity]", this.owner.clientSession.logPrefix + "ReadTask exception : " + e.toString());
                    // Any read, parse or decode failure, including end of stream from readUTF or
                    // readFully, tears down the whole session.
                    this.owner.clientSession.onDestroy();
                } finally {
                    if (this.owner.input != null) {
                        try {
                            this.owner.input.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                Log.w("[HealthConnectivity]", this.owner.clientSession.logPrefix + "run stop");
            }
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The session may have been collected since construction, so the weak reference is
            // resolved again for each message.
            this.clientSession = this.sessionRef.get();
            if (this.clientSession == null) {
                Log.e("[HealthConnectivity]", "[HANDLE | ERROR] mClientSession is null");
                return;
            }
            Log.d("[HealthConnectivity]", this.clientSession.logPrefix + "[HANDLE | START], msg.what : " + msg.what);
            switch (msg.what) {
                // Init, queued once by the parcel constructor: starts the reader and notifies
                // onConnected if a listener is already set (otherwise notifySessionListener does
                // it later). It then marks init done and answers with the bytes of "empty_data"
                // under the same command.
                case 102:
                    Log.d("[HealthConnectivity]", this.clientSession.logPrefix + "[HANDLE | INIT] client session init complete.");
                    this.readExecutor.execute(new ReadTask());
                    if (this.clientSession.sessionListener != null) {
                        this.clientSession.listenerNotified = true;
                        this.clientSession.sessionListener.onConnected(this.clientSession.sessionId);
                    } else {
                        Log.w("[HealthConnectivity]", this.clientSession.logPrefix + "[HANDLE | INIT] mClientSession.mSessionListener is null.");
                    }
                    this.clientSession.initDone = true;
                    sendChunked(msg.what, "empty_data".getBytes());
                    break;
                case 103:
                    // Close: sends the close marker to the other side, notifies onDisConnected and
                    // destroys the session.
                    Log.w("[HealthConnectivity]", this.clientSession.logPrefix + "[HANDLE | FINISH] session was closed.");
                    sendFinishData("[SAMSUNG_HEALTH_WEARABLE] SESSION CLOSED");
                    Log.d("[HealthConnectivity]", this.clientSession.logPrefix + "sessionDisconnect() client session, session ID : " + this.clientSession.sessionId);
                    if (this.clientSession.sessionListener != null) {
                        this.clientSession.sessionListener.onDisConnected(this.clientSession.sessionId);
                    } else {
                        Log.e("[HealthConnectivity]", this.clientSession.logPrefix + "sessionDisconnect(), session listener is null, session ID : " + this.clientSession.sessionId);
                    }
                    this.clientSession.onDestroy();
                    break;
                // Outgoing commands 105, 203 and 401 to 404 expect msg.obj to be the byte[] given
                // to sendData and forward it unchanged as one frame.
                case 105:
                    Log.d("[HealthConnectivity]", this.clientSession.logPrefix + "[HANDLE | UPDATE_TIMER]");
                    sendChunked(msg.what, (byte[]) msg.obj);
                    break;
                case 201:
                    Log.d("[HealthConnectivity]", this.clientSession.logPrefix + "[HANDLE | CAPABILITY] request received shealth capability");
                    // Received commands 201 and 202 carry the decoded String from ReadTask; it is
                    // turned back into bytes with the platform default charset before reaching the
                    // capability listener.
                    String receivedShealthCap = (String) msg.obj;
                    if (this.clientSession.capabilityListener != null) {
                        byte[] receivedCapBytes = receivedShealthCap.getBytes();
                        this.clientSession.capabilityListener.onReceived(receivedCapBytes, receivedCapBytes.length);
                        break;
                    } else {
                        Log.e("[HealthConnectivity]", this.clientSession.logPrefix + "[HANDLE | ERROR] capability listener is null");
                        break;
                    }
                case 202:
                    Log.d("[HealthConnectivity]", this.clientSession.logPrefix + "[HANDLE | CAPABILITY] response received shealth capability");
                    String responseShealthCap = (String) msg.obj;
                    if (this.clientSession.capabilityListener != null) {
                        byte[] responseCapBytes = responseShealthCap.getBytes();
                        // Responses that reach this branch are reported with the ordinal of
                        // ResultCode.SUCCESS together with the payload bytes.
                        this.clientSession.capabilityListener.onResponsed(HealthConnectivityCapability.ResultCode.SUCCESS.ordinal(), responseCapBytes, responseCapBytes.length);
                        break;
                    } else {
                        Log.e("[HealthConnectivity]", this.clientSession.logPrefix + "[HANDLE | ERROR] capability listener is null");
                        break;
                    }
                case 203:
                    Log.d("[HealthConnectivity]", this.clientSession.logPrefix + "[HANDLE | CAPABILITY] client request.");
                    sendChunked(msg.what, (byte[]) msg.obj);
                    break;
                case 301:
                    Log.d("[HealthConnectivity]", this.clientSession.logPrefix + "[HANDLE | DEVICE] request from samsung health");
                    if (this.clientSession.deviceListener != null) {
                        // The listener is called with no arguments; the received payload string is
                        // not used.
                        this.clientSession.deviceListener.onRequested();
                        break;
                    } else {
                        Log.w("[HealthConnectivity]", this.clientSession.logPrefix + "[HANDLE | MESSAGE] device listener is null.");
                        break;
                    }
                case 401:
                    Log.d("[HealthConnectivity]", this.clientSession.logPrefix + "[HANDLE | MESSAGE] request client");
                    sendChunked(msg.what, (byte[]) msg.obj);
                    break;
                case 402:
                    Log.d("[HealthConnectivity]", this.clientSession.logPrefix + "[HANDLE | MESSAGE] request only client");
                    sendChunked(msg.what, (byte[]) msg.obj);
                    break;
                case 403:
                    Log.d("[HealthConnectivity]", this.clientSession.logPrefix + "[HANDLE | MESSAGE] response client");
                    sendChunked(msg.what, (byte[]) msg.obj);
                    break;
                case 404:
                    Log.d("[HealthConnectivity]", this.clientSession.logPrefix + "[HANDLE | MESSAGE] error client");
                    sendChunked(msg.what, (byte[]) msg.obj);
                    break;
                // Received commands 451 to 454 all go to dispatchWearableMessage; the command
                // number is only logged, so the message listener cannot tell them apart.
                case 451:
                    Log.d("[HealthConnectivity]", this.clientSession.logPrefix + "[HANDLE | MESSAGE] request server");
                    dispatchWearableMessage((String) msg.obj);
                    break;
                case 452:
                    Log.d("[HealthConnectivity]", this.clientSession.logPrefix + "[HANDLE | MESSAGE] request only server");
                    dispatchWearableMessage((String) msg.obj);
                    break;
                case 453:
                    Log.d("[HealthConnectivity]", this.clientSession.logPrefix + "[HANDLE | MESSAGE] response server");
                    dispatchWearableMessage((String) msg.obj);
                    break;
                case 454:
                    Log.d("[HealthConnectivity]", this.clientSession.logPrefix + "[HANDLE | MESSAGE] error server");
                    dispatchWearableMessage((String) msg.obj);
                    break;
                default:
                    // Unknown commands are logged and dropped; the session stays open.
                    Log.d("[HealthConnectivity]", this.clientSession.logPrefix + "[HANDLE | ERROR] not support message : " + msg.what);
                    break;
            }
            Log.d("[HealthConnectivity]", this.clientSession.logPrefix + "[HANDLE | FINISH], msg.what : " + msg.what);
        }

        /**
         * Parses the payload as a JSON object and passes the re-serialized text, as UTF-8 bytes,
         * to the message listener rather than the raw received string. Text that is not a JSON
         * object is logged and dropped.
         */
        private void dispatchWearableMessage(String receivedWearableMessage) {
            if (receivedWearableMessage == null) {
                Log.e("[HealthConnectivity]", this.clientSession.logPrefix + "receivedWearableMessage is null.");
            } else if (this.clientSession.messageListener != null) {
                try {
                    JSONObject json = new JSONObject(receivedWearableMessage);
                    byte[] dataArray = json.toString().getBytes(StandardCharsets.UTF_8);
                    this.clientSession.messageListener.onReceived(dataArray, dataArray.length);
                    Log.d("[HealthConnectivity]", this.clientSession.logPrefix + "receivedWearableMessage(), onResult");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("[HealthConnectivity]", this.clientSession.logPrefix + "receivedWearableMessage(), JSONException.");
                }
            } else {
                Log.e("[HealthConnectivity]", this.clientSession.logPrefix + "message listener is null.");
            }
        }

        // Frame: start marker, command, payload size, chunk count, Base64 payload in 65535-byte chunks, finish marker.
        private synchronized void sendChunked(int command, byte[] data) {
            // Synchronized with sendFinishData, so a timeout echo written from ReadTask's thread
            // cannot interleave with a frame being written here. The data is compressed and then
            // Base64-encoded with NO_WRAP, the reverse of ReadTask's order; dataSize is the
            // encoded length.
            byte[] compressedData = Base64.encode(GzipUtils.compress(data), 2);
            int dataSize = compressedData.length;
            // Same formula ReadTask validates: 131070 encoded bytes gives 131070 / 65535 + 1 = 3
            // chunks, the last of them empty.
            int chunkSize = (dataSize / 65535) + 1;
            Log.d("[HealthConnectivity]", this.clientSession.logPrefix + "[HANDLE | SEND DATA] command : " + command + ", data size : " + dataSize + ", chunk size : " + chunkSize);
            try {
                this.output.writeUTF("[SAMSUNG_HEALTH_WEARABLE] SEND DATA START");
                this.output.writeUTF(String.valueOf(command));
                this.output.writeUTF(String.valueOf(dataSize));
                this.output.writeUTF(String.valueOf(chunkSize));
                int writeLength = 0;
                for (int i = 0; i < chunkSize; i++) {
                    if (i == chunkSize - 1) {
                        // writeLength advances only on full chunks, so here it counts the bytes
                        // already sent and the remainder is written.
                        this.output.write(compressedData, writeLength, dataSize - writeLength);
                    } else {
                        this.output.write(compressedData, writeLength, 65535);
                        writeLength += 65535;
                    }
                }
                this.output.writeUTF("[SAMSUNG_HEALTH_WEARABLE] SEND DATA FINISH");
                this.output.flush();
                Log.d("[HealthConnectivity]", this.clientSession.logPrefix + "[HANDLE | SEND DATA] complete, command : " + command);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("[HealthConnectivity]", this.clientSession.logPrefix + "[HANDLE | ERROR] sendData exception : " + e.toString());
                try {
                    this.output.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                this.clientSession.onDestroy();
            }
        }

        /**
         * Writes one bare marker string with no frame around it; ReadTask matches such markers by
         * exact head. Synchronized with sendChunked so the two writers never interleave.
         */
        private synchronized void sendFinishData(String data) {
            Log.d("[HealthConnectivity]", this.clientSession.logPrefix + "sendFinishData()");
            try {
                this.output.writeUTF(data);
                this.output.flush();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("[HealthConnectivity]", this.clientSession.logPrefix + "sendFinishData(), exception : " + e.toString());
                try {
                    this.output.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                this.clientSession.onDestroy();
            }
        }
    }

    /**
     * Parcelable factory; unparceling goes through the protected constructor, which starts the
     * session's transfer thread.
     */
    public static final Creator<ClientSession> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel in) {
            return new ClientSession(in);
        }

        @Override
        public final Object[] newArray(int size) {
            return new ClientSession[size];
        }
    };
    private HealthConnectivityCapability.CapabilityListener capabilityListener;
    private String clientId;
    private HealthConnectivityDevice.DeviceListener deviceListener;
    private HealthConnectivityMessage.MessageListener messageListener;
    private HealthConnectivitySession.SessionListener sessionListener;
    /**
     * Volatile guard read first by onDestroy, so repeat calls from the reader, the transfer thread
     * or outside code return early.
     */
    private volatile boolean destroyed;
    /**
     * Set once init has been handled; together with listenerNotified it lets notifySessionListener
     * fire onConnected a single time for a listener set late.
     */
    private boolean initDone;
    private boolean listenerNotified;
    private InputStream readStream;
    private ParcelFileDescriptor readFd;
    /**
     * Starts at -1 until a constructor sets it; the value is only stored, returned, logged and
     * parceled.
     */
    private int serverLibVersion;
    private int sessionNum;
    private OutputStream writeStream;
    private ParcelFileDescriptor writeFd;
    /**
     * Checked by ReadTask between frames and set only by onDestroy.
     */
    private boolean stopRequested;
    private String logPrefix;
    private String sessionId;
    private TransferThread transferThread;
    private ExecutorService executor;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a session from the values writeToParcel writes, in the same order, then generates a
     * fresh sessionId, starts TransferThread on the executor and queues the init command. A read
     * failure is logged, and construction goes on with whatever fields were set.
     */
    protected ClientSession(Parcel in) {
        this.capabilityListener = null;
        this.deviceListener = null;
        this.sessionListener = null;
        this.messageListener = null;
        this.transferThread = null;
        this.serverLibVersion = -1;
        this.stopRequested = false;
        this.initDone = false;
        this.listenerNotified = false;
        this.executor = Executors.newSingleThreadExecutor();
        this.destroyed = false;
        try {
            this.readFd = in.readFileDescriptor();
            this.writeFd = in.readFileDescriptor();
            this.clientId = in.readString();
            this.sessionNum = in.readInt();
            this.serverLibVersion = in.readInt();
            // The id is generated here, not read from the parcel, so each unparceled copy gets its
            // own id.
            this.sessionId = GzipUtils.generateShortId();
            this.logPrefix = "[CID : " + this.clientId + ", SID : " + this.sessionId + "] ClientSession(" + this.sessionNum + ") >> ";
            Log.d("[HealthConnectivity]", this.logPrefix + "readFromParcel(), [HealthConnectivity] server version : " + this.serverLibVersion + ", client version : 139");
        } catch (Exception e) {
            Log.e("[HealthConnectivity]", this.logPrefix + "Exception : " + e.toString());
            e.printStackTrace();
        }
        this.transferThread = new TransferThread(this);
        this.executor.execute(this.transferThread);
        // The init message is queued at once; enqueue holds it in pendingMessages if the thread
        // has not yet built its handler.
        Message initMessage = new Message();
        initMessage.what = 102;
        this.transferThread.enqueue(initMessage);
    }

    /**
     * Builds a session holding only its descriptors and identity: it starts no thread, queues
     * nothing and leaves sessionId null. writeToParcel carries these values to the parcel
     * constructor, which does start the transfer thread.
     */
    public ClientSession(String clientId, ParcelFileDescriptor read, ParcelFileDescriptor write, int sessionNum, int serverLibVersion) throws IllegalArgumentException {
        this.capabilityListener = null;
        this.deviceListener = null;
        this.sessionListener = null;
        this.messageListener = null;
        this.transferThread = null;
        this.serverLibVersion = -1;
        this.stopRequested = false;
        this.initDone = false;
        this.listenerNotified = false;
        this.executor = Executors.newSingleThreadExecutor();
        this.destroyed = false;
        this.sessionNum = sessionNum;
        this.serverLibVersion = serverLibVersion;
        this.logPrefix = "[" + clientId + "] ClientSession(" + this.sessionNum + ") >> ";
        Log.d("[HealthConnectivity]", this.logPrefix + "ClientSession()");
        this.clientId = clientId;
        if (read == null) {
            throw new IllegalArgumentException("read is null");
        }
        if (write == null) {
            throw new IllegalArgumentException("write is null");
        }
        this.readFd = read;
        this.writeFd = write;
    }

    /**
     * Teardown order: quit the looper, close the handler's streams, stop the reader executor, drop
     * the handler, stop the session executor, then close the cached streams. Most steps have their
     * own catch, so one failure does not skip the rest.
     */
    public void onDestroy() {
        if (this.destroyed) {
            Log.d("[HealthConnectivity]", this.logPrefix + "onDestroy() client session, session ID : " + this.sessionId + " >>> destroyed");
            return;
        }
        Log.d("[HealthConnectivity]", this.logPrefix + "onDestroy() client session, session ID : " + this.sessionId);
        this.destroyed = true;
        // Makes ReadTask leave its loop at its next check.
        this.stopRequested = true;
        try {
            if (this.transferThread != null) {
                try {
                    if (this.transferThread.looper != null) {
                        this.transferThread.looper.quit();
                        // Nulling the looper makes any later pass through here skip quit.
                        this.transferThread.looper = null;
                    }
                } catch (Exception e) {
                    Log.e("[HealthConnectivity]", this.transferThread.session.logPrefix + "destroyLooper() exception 1 : " + e.toString());
                }
                if (this.transferThread.messageHandler != null) {
                    try {
                        if (this.transferThread.messageHandler.output != null) {
                            this.transferThread.messageHandler.output.close();
                        }
                    } catch (Exception e2) {
                        Log.e("[HealthConnectivity]", this.transferThread.session.logPrefix + "destroyLooper() exception 2 : " + e2.toString());
                    }
                    try {
                        if (this.transferThread.messageHandler.input != null) {
                            this.transferThread.messageHandler.input.close();
                        }
                    } catch (Exception e3) {
                        Log.e("[HealthConnectivity]", this.transferThread.session.logPrefix + "destroyLooper() exception 3 : " + e3.toString());
                    }
                    try {
                        this.transferThread.messageHandler.readExecutor.shutdownNow();
                    } catch (Exception e4) {
                        Log.e("[HealthConnectivity]", this.transferThread.session.logPrefix + "destroyLooper() exception 4 : " + e4.toString());
                    }
                    this.transferThread.messageHandler = null;
                }
            }
            // shutdownNow interrupts the executor thread that is running TransferThread.
            this.executor.shutdownNow();
        } catch (Exception e5) {
            Log.e("[HealthConnectivity]", this.logPrefix + "onDestroy() exception 1, " + e5.toString());
        }
        try {
            // When MessageHandler created them, these are AutoClose wrappers, so closing them also
            // closes readFd and writeFd.
            if (this.readStream != null) {
                this.readStream.close();
            }
        } catch (Exception e6) {
            Log.e("[HealthConnectivity]", this.logPrefix + "onDestroy() exception 2, " + e6.toString());
        }
        try {
            if (this.writeStream != null) {
                this.writeStream.close();
            }
        } catch (Exception e7) {
            Log.e("[HealthConnectivity]", this.logPrefix + "onDestroy() exception 3, " + e7.toString());
        }
    }

    public String getClientId() {
        return this.clientId;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public int getServerLibVersion() {
        return this.serverLibVersion;
    }

    /**
     * Fixed client version, the same value the parcel constructor logs.
     */
    public int getClientLibVersion() {
        return 139;
    }

    public void setCapabilityListener(HealthConnectivityCapability.CapabilityListener capabilityListener) {
        Log.d("[HealthConnectivity]", this.logPrefix + "setCapabilityListener()");
        this.capabilityListener = capabilityListener;
    }

    public void setSessionListener(HealthConnectivitySession.SessionListener sessionListener) {
        Log.d("[HealthConnectivity]", this.logPrefix + "setSessionListener()");
        this.sessionListener = sessionListener;
    }

    /**
     * Covers a listener set after init: fires onConnected at most once per session, only after the
     * init command has been handled, and only when a listener exists.
     */
    public void notifySessionListener() {
        if (!this.initDone || this.listenerNotified || this.sessionListener == null) {
            return;
        }
        this.listenerNotified = true;
        this.sessionListener.onConnected(this.sessionId);
        Log.d("[HealthConnectivity]", this.logPrefix + "mNotiSessionListener is false, mSessionListener.onConnected()");
    }

    public void setDeviceListener(HealthConnectivityDevice.DeviceListener deviceListener) {
        Log.d("[HealthConnectivity]", this.logPrefix + "setDeviceListener()");
        this.deviceListener = deviceListener;
    }

    public void setMessageListener(HealthConnectivityMessage.MessageListener messageListener) {
        Log.d("[HealthConnectivity]", this.logPrefix + "setMessageListener()");
        this.messageListener = messageListener;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeFileDescriptor(this.readFd.getFileDescriptor());
            dest.writeFileDescriptor(this.writeFd.getFileDescriptor());
            dest.writeString(this.clientId);
            dest.writeInt(this.sessionNum);
            dest.writeInt(this.serverLibVersion);
            Log.d("[HealthConnectivity]", this.logPrefix + "writeToParcel");
        } catch (Exception e) {
            Log.e("[HealthConnectivity]", this.logPrefix + "Exception : " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Posts an outgoing command; the frame is written later on the transfer thread by
     * handleMessage. For the commands that forward a payload, data must be a byte[]; unknown
     * commands are logged there as not supported.
     */
    public synchronized void sendData(int command, byte[] data) {
        Message msg = new Message();
        msg.what = command;
        msg.obj = data;
        this.transferThread.enqueue(msg);
    }
}

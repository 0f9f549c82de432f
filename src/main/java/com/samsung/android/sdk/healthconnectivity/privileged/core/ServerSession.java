/*
 * Runs the server end of a local session over two OS pipes. One end of each pipe goes to a
 * ClientSession and the other two are wrapped as this session's streams. All work is serialized on
 * one Looper thread owned by TransferThread: outgoing sendData calls, frames decoded by a
 * background ReadTask, and a 30-second inactivity timeout all reach it as Messages for
 * MessageHandler. Outgoing payloads are gzip-compressed, Base64-encoded and written in fixed-size
 * chunks between start and finish markers; the reader reverses this and passes JSON to the
 * capability or message listener. Messages queued before the handler exists are buffered and
 * replayed once the Looper is running, and I/O failures, a close from either side and the local
 * timeout end in destroy().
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

import com.samsung.android.sdk.healthconnectivity.HealthConnectivitySession;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerSession implements Parcelable
{
    private static final String HEALTH_CONNECTIVITY = "[HealthConnectivity]";
    /**
     * Reported by getServerLibVersion and handed to ClientSession as the server's version.
     */
    private static final int SERVER_LIBRARY_VERSION = 139;
    /**
     * Largest slice written or read at once; both sides compute the chunk count as size / 65535 +
     * 1, so the reader's chunk-count check only passes if the sender used this same value.
     */
    private static final int MAX_CHUNK_SIZE = 65535;

    /**
     * Markers travel as writeUTF strings; start and finish wrap each data frame, while the
     * time-out and close markers end a session.
     */
    private static final String SEND_DATA_START = "[SAMSUNG_HEALTH_WEARABLE] SEND DATA START";
    private static final String SEND_DATA_FINISH = "[SAMSUNG_HEALTH_WEARABLE] SEND DATA FINISH";
    private static final String FINISH_TIME_OUT = "[SAMSUNG_HEALTH_WEARABLE] TIME_OUT";
    private static final String FINISH_SESSION_CLOSE = "[SAMSUNG_HEALTH_WEARABLE] SESSION CLOSED";

    private CapabilityListener capabilityListener = null;
    private HealthConnectivitySession.SessionListener sessionListener = null;
    private MessageListener messageListener = null;
    private TransferThread transferThread = null;
    /**
     * TransferThread is submitted here as a plain Runnable, so its run() executes on this
     * executor's single worker thread, which then hosts the Looper.
     */
    private ExecutorService executor =  Executors.newSingleThreadExecutor();
    /**
     * In a constructed session these are this side's read end and write end; the Parcel
     * constructor restores only these two.
     */
    private ParcelFileDescriptor inputPipe, outputPipe;
    private int clientLibVersion = -1;
    /**
     * Per the status log text, 201 is connected, 202 connecting and 203 disconnected, so a session
     * starts as disconnected.
     */
    private int sessionStatus = 203;
    /**
     * Set by destroy; ReadTask checks it only before each marker read, so a read already blocked
     * is not woken by it.
     */
    private boolean stopped = false;

    private ClientSession clientSession;
    private HealthConnectivitySession.SessionCategory clientSessionCategory;

    private InputStream inputStream;
    private OutputStream outputStream;

    private String logTag;
    private String clientId;
    /**
     * Makes destroy run its teardown once; volatile because destroy can be reached from the looper
     * thread or the read thread.
     */
    private volatile boolean destroyed = false;


    public interface CapabilityListener
    {
        void onReceived(String ownerClientID, JSONObject capability);
    }

    /**
     * Gets every decoded client message as JSON, called on the looper thread.
     */
    public interface MessageListener
    {
        void onReceived(JSONObject message);
    }

    /**
     * Runs on the TransferThread Looper and dispatches on msg.what: outgoing commands are framed
     * onto the pipe, incoming payloads are parsed and passed to listeners, and finish codes end
     * the session.
     */
    private static final class MessageHandler extends Handler
    {
        private final WeakReference<ServerSession> sessionRef;
        private ServerSession session;
        private String logTag;

        DataInputStream dataInput;
        DataOutputStream dataOutput;

        /**
         * Kept apart from the session executor so the blocking ReadTask never stalls the Looper;
         * destroyLooper shuts it down.
         */
        ExecutorService executor =  Executors.newSingleThreadExecutor();

        MessageHandler(ServerSession session, Looper looper)
        {
            super(looper);

            // Any failure here is rethrown as IllegalStateException, which TransferThread.run
            // catches by shutting the session executor down.
            try
            {
                this.sessionRef = new WeakReference<>(session);
                this.session = sessionRef.get();
                this.logTag = this.session.logTag;

                this.dataInput = new DataInputStream(this.session.inputStream);
                this.dataOutput = new DataOutputStream(this.session.outputStream);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                throw new IllegalStateException("exception create server session.");
            }
        }

        @Override
        public final void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // Fetched again for each message; null means the session was collected, and the
            // message is dropped.
            session = sessionRef.get();

            if( session == null )
            {
                Log.e(HEALTH_CONNECTIVITY, logTag + "[HANDLE | ERROR] mServerSession is null");
                return;
            }

            Log.d(HEALTH_CONNECTIVITY, logTag + "[HANDLE | START], msg.what : " + msg.what);

            switch (msg.what)
            {
                // Queued once by the constructor; starts the blocking reader on this handler's own
                // executor.
                case TransferThread.INIT_SERVER_SESSION_COMPLETE:
                {
                    Log.d(HEALTH_CONNECTIVITY, logTag + "[HANDLE | INIT] server session init complete.");
                    executor.execute(new ReadTask());
                    break;
                }

                case TransferThread.INIT_CLIENT_SESSION_COMPLETE:
                {
                    Log.d(HEALTH_CONNECTIVITY, logTag + "[HANDLE | INIT] client session init complete.");
                    // No null check here: the constructor rejects a null sessionListener.
                    this.session.sessionListener.onConnected(this.session.clientId);
                    break;
                }

                // Queued by ReadTask after the peer's close marker, which ReadTask has already
                // echoed back.
                case TransferThread.FINISH_CLIENT_SESSION_CLOSE:
                {
                    Log.w(HEALTH_CONNECTIVITY, logTag + "[HANDLE | FINISH] server session was closed.");
                    Log.d(HEALTH_CONNECTIVITY, session.logTag + "sessionDisconnect() server session, client ID : " + session.clientId);
                    if (session.sessionListener != null)
                    {
                        session.sessionListener.onDisConnected(session.clientId);
                    }
                    else
                    {
                        Log.e(HEALTH_CONNECTIVITY, session.logTag + "sessionDisconnect(), session listener is null, client ID : " + session.clientId);
                    }
                    session.destroy();
                    break;
                }

                // Fires 30 seconds after the last updateTimer call; the peer is told with the
                // time-out marker before the listener is notified and the session destroyed.
                case TransferThread.FINISH_TIME_OUT:
                {
                    Log.w(HEALTH_CONNECTIVITY, logTag + "[HANDLE | TIME_OUT]");
                    sendFinishData(FINISH_TIME_OUT);
                    Log.d(HEALTH_CONNECTIVITY, session.logTag + "sessionDisconnect() server session, client ID : " + session.clientId);
                    if (session.sessionListener != null)
                    {
                        session.sessionListener.onDisConnected(session.clientId);
                    }
                    else
                    {
                        Log.e(HEALTH_CONNECTIVITY, session.logTag + "sessionDisconnect(), session listener is null, client ID : " + session.clientId);
                    }
                    session.destroy();
                    break;
                }

                // Queued by closeSession; tears down locally without writing any marker to the
                // peer.
                case TransferThread.FINISH_SERVER_SESSION_CLOSE:
                {
                    Log.w(HEALTH_CONNECTIVITY, logTag + "[HANDLE | FINISH] server session was closed(self).");
                    session.destroy();
                    break;
                }

                case TransferThread.UPDATE_TIMER:
                {
                    Log.d(HEALTH_CONNECTIVITY, logTag + "[HANDLE | UPDATE_TIMER] timer was updated.");
                    break;
                }

                // obj is the byte array given to sendData.
                case TransferThread.REQUEST_SHEALTH_CAPABILITY:
                case TransferThread.RESPONSE_SHEALTH_CAPABILITY:
                {
                    Log.d(HEALTH_CONNECTIVITY, logTag + "[HANDLE | CAPABILITY] " + ((msg.what==TransferThread.REQUEST_SHEALTH_CAPABILITY)?"request":"response") + " shealth capability");
                    sendChunkedData(msg.what, (byte[])msg.obj);
                    break;
                }

                case TransferThread.REQUEST_RECEIVED_CLIENT_CAPABILITY:
                {
                    Log.d(HEALTH_CONNECTIVITY, logTag + "[HANDLE | CAPABILITY] request received client capability");

                    // Here obj is the decoded String from ReadTask; text that is not valid JSON is
                    // logged and dropped.
                    String capabilityInfo = (String)msg.obj;

                    if( capabilityInfo != null)
                    {
                        try
                        {
                            JSONObject capability = new JSONObject(capabilityInfo);
                            session.capabilityListener.onReceived(session.clientId, capability);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            Log.e(HEALTH_CONNECTIVITY, logTag + "receivedCapability(), JSONException.");
                        }
                    }
                    else
                    {
                        Log.e(HEALTH_CONNECTIVITY, logTag + "received capability is null.");
                    }

                    break;
                }

                case TransferThread.REQUEST_DEVICE_DATA:
                {
                    Log.d(HEALTH_CONNECTIVITY, logTag + "[HANDLE | DEVICE] request from samsung health");
                    sendChunkedData(msg.what, (byte[])msg.obj);
                    break;
                }

                // Incoming client traffic from ReadTask carrying a String; all four codes go to
                // the same listener and differ only in the log.
                case TransferThread.REQUEST_CLIENT_MESSAGE:
                case TransferThread.REQUEST_CLIENT_MESSAGE_ONLY:
                case TransferThread.RESPONSE_CLIENT_MESSAGE:
                case TransferThread.ERROR_CLIENT_MESSAGE:
                {
                    Log.d(HEALTH_CONNECTIVITY, logTag + "[HANDLE | MESSAGE] " + ((msg.what == TransferThread.ERROR_CLIENT_MESSAGE)?"error":(msg.what == TransferThread.RESPONSE_CLIENT_MESSAGE)?"response":(msg.what == TransferThread.REQUEST_CLIENT_MESSAGE_ONLY)?"request only":"request") + " client");
                    receiveMessage((String)msg.obj);
                    break;
                }

                // Outgoing server traffic from sendData, framed and written unchanged.
                case TransferThread.REQUEST_SERVER_MESSAGE:
                case TransferThread.REQUEST_SERVER_MESSAGE_ONLY:
                case TransferThread.RESPONSE_SERVER_MESSAGE:
                case TransferThread.ERROR_SERVER_MESSAGE:
                {
                    Log.d(HEALTH_CONNECTIVITY, logTag + "[HANDLE | MESSAGE] " + ((msg.what == TransferThread.ERROR_SERVER_MESSAGE)?"error":(msg.what == TransferThread.RESPONSE_SERVER_MESSAGE)?"response":(msg.what == TransferThread.REQUEST_SERVER_MESSAGE_ONLY)?"request only":"request") + " server");
                    sendChunkedData(msg.what, (byte[])msg.obj);
                    break;
                }

                default:
                {
                    Log.w(HEALTH_CONNECTIVITY, logTag + "[HANDLE | ERROR] not support message : "  + msg.what);
                    break;
                }
            }

            Log.d(HEALTH_CONNECTIVITY, logTag + "[HANDLE | FINISH], msg.what : " + msg.what);
        }

        /**
         * A null or non-JSON message is logged and dropped, and so is one that arrives with no
         * message listener, which the constructor allows outside the wearable-device category.
         */
        private void receiveMessage(String message)
        {
            if( message == null)
            {
                Log.e(HEALTH_CONNECTIVITY, logTag + "receivedWearableMessage is null.");
                return;
            }

            try
            {
                JSONObject data = new JSONObject(message);

                if (this.session.messageListener != null)
                {
                    this.session.messageListener.onReceived(data);
                    Log.d(HEALTH_CONNECTIVITY, logTag + "receivedWearableMessage(), onResult");
                }
                else
                {
                    Log.e(HEALTH_CONNECTIVITY, logTag + "mServerSession.mMessageListener is null.");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Log.e(HEALTH_CONNECTIVITY, logTag + "receivedWearableMessage(), JSONException.");
            }
        }

        // Writes start marker, command, size and chunk count, then the encoded payload in chunks, then the finish marker.
        private void sendChunkedData(int command, byte[] rawData)
        {
            // Compressed first, then Base64 with NO_WRAP so the bytes on the wire are ASCII with
            // no line breaks; ReadTask undoes these in reverse order.
            byte[] compressData = GzipUtils.compress(rawData);
            byte[] data = Base64.encode(compressData, Base64.NO_WRAP);

            int dataSize = data.length;
            // There is always at least one chunk. For example, 100000 bytes gives 100000 / 65535 +
            // 1 = 2: a full 65535 chunk, then 34465. Exactly 65535 bytes also gives 2, with the
            // last writing zero bytes, and 0 bytes gives one empty chunk.
            int chunkSize = (dataSize/MAX_CHUNK_SIZE)+1;

            Log.d(HEALTH_CONNECTIVITY, logTag + "[HANDLE | SEND DATA] command : " + command + ", data size : " + dataSize + ", chunk size : " + chunkSize);

            try
            {
                dataOutput.writeUTF(SEND_DATA_START);
                // Numbers go as decimal text through writeUTF, each with a two-byte length prefix,
                // matching ReadTask's readUTF and parseInt.
                dataOutput.writeUTF(String.valueOf(command));
                dataOutput.writeUTF(String.valueOf(dataSize));
                dataOutput.writeUTF(String.valueOf(chunkSize));

                int i, offset = 0;
                for (i = 0; i < chunkSize; i++)
                {
                    // The last chunk takes whatever remains, so the bytes written add up to
                    // dataSize.
                    if (i == (chunkSize - 1))
                    {
                        dataOutput.write(data, offset, (dataSize - offset));
                    }
                    else
                    {
                        dataOutput.write(data, offset, MAX_CHUNK_SIZE);
                        offset += MAX_CHUNK_SIZE;
                    }
                }

                dataOutput.writeUTF(SEND_DATA_FINISH);
                dataOutput.flush();

                Log.d(HEALTH_CONNECTIVITY, logTag + "[HANDLE | SEND DATA] complete, command : " +  command);
            }
            catch (Exception e)
            {
                // A write failure closes the output and destroys the whole session; the caller of
                // sendData never sees the error.
                e.printStackTrace();
                Log.e(HEALTH_CONNECTIVITY, logTag + "[HANDLE | ERROR] sendData exception : " +  e.toString());

                try
                {
                    dataOutput.close();
                }
                catch (IOException ex1)
                {
                    ex1.printStackTrace();
                }
                session.destroy();
            }
        }

        /**
         * Writes one end-of-session marker; a failure tears down the session the same way
         * sendChunkedData does.
         */
        private void sendFinishData(String finish)
        {
            Log.d(HEALTH_CONNECTIVITY, logTag + "sendFinishData()");

            try
            {
                dataOutput.writeUTF(finish);
                dataOutput.flush();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e(HEALTH_CONNECTIVITY, logTag + "sendFinishData(), exception : " + e.toString());

                try
                {
                    dataOutput.close();
                }
                catch (IOException ex1)
                {
                    ex1.printStackTrace();
                }
                session.destroy();
            }
        }

        /**
         * Blocking loop on the handler's executor that reads markers until stopped is set, the
         * peer times out or the peer closes.
         */
        private final class ReadTask implements Runnable
        {
            private MessageHandler handler = MessageHandler.this;

            @Override
            public final void run()
            {
                try
                {
                    Thread.currentThread().setName(handler.logTag);

                    String finish_data;

                    while (!handler.session.stopped)
                    {
                        finish_data = handler.dataInput.readUTF();

                        Log.d(HEALTH_CONNECTIVITY, handler.logTag + "receive data : " + finish_data);

                        // Strings other than the three markers checked below are logged and
                        // skipped.
                        if( SEND_DATA_START.equals(finish_data) )
                        {
                            int command = Integer.parseInt(handler.dataInput.readUTF());
                            int totalSize = Integer.parseInt(handler.dataInput.readUTF());
                            int chunkCount = Integer.parseInt(handler.dataInput.readUTF());

                            Log.d(HEALTH_CONNECTIVITY, handler.logTag + "receive data command : " + command + ", data size : " + totalSize + ", chunk size : " + chunkCount);

                            // Rejects a negative size or a chunk count that differs from the
                            // sender's formula; for example, size 70000 must arrive with 2 chunks.
                            // The throw reaches the catch below and destroys the session.
                            if ((totalSize < 0) || (chunkCount != (totalSize / MAX_CHUNK_SIZE) + 1))
                            {
                                throw new IOException("invalid data size : " + totalSize + ", chunk size : " + chunkCount);
                            }

                            // Initial capacity is capped at one chunk, so a large claimed size
                            // allocates nothing up front; the buffer grows only as bytes actually
                            // arrive.
                            ByteArrayOutputStream received = new ByteArrayOutputStream(Math.min(totalSize, MAX_CHUNK_SIZE));
                            byte[] chunk = new byte[MAX_CHUNK_SIZE];
                            int remaining = totalSize;
                            while (remaining > 0)
                            {
                                int length = Math.min(remaining, MAX_CHUNK_SIZE);
                                // readFully blocks until length bytes arrive and throws
                                // EOFException if the stream ends first; chunk boundaries are not
                                // marked on the wire, only the total size counts.
                                handler.dataInput.readFully(chunk, 0, length);
                                received.write(chunk, 0, length);
                                remaining -= length;
                            }
                            byte[] rawData = received.toByteArray();

                            // Undoes the sender's encoding: Base64 decode, then gunzip into a
                            // String.
                            byte[] byData = Base64.decode(rawData, Base64.NO_WRAP);
                            String data = GzipUtils.decompressToString(byData);

                            Log.d(HEALTH_CONNECTIVITY, handler.logTag + "receive data size : " + data.length());

                            // Reading the finish marker keeps the stream aligned for the next
                            // frame; its value is only logged.
                            finish_data = handler.dataInput.readUTF();
                            Log.d(HEALTH_CONNECTIVITY, handler.logTag + "receive data finish : " + finish_data);

                            // Passed to the Looper with the wire command as what, so listeners run
                            // on the looper thread; incoming traffic also re-arms the timeout.
                            Message message = new Message();
                            message.what = command;
                            message.obj = data;
                            handler.session.transferThread.enqueue(message);
                            handler.session.transferThread.updateTimer();
                        }
                        else if( FINISH_TIME_OUT.equals(finish_data) )
                        {
                            // The peer timed out, so reading stops without calling destroy; the
                            // finally block closes the input.
                            Log.d(HEALTH_CONNECTIVITY, handler.logTag + "TIME_OUT, SESSION_CLOSED");
                            break;
                        }
                        else if( FINISH_SESSION_CLOSE.equals(finish_data) )
                        {
                            // The close marker is echoed from this read thread, then the close
                            // handling is queued for the looper.
                            Log.d(HEALTH_CONNECTIVITY, handler.logTag + "SESSION_CLOSED");
                            handler.session.transferThread.handler.sendFinishData(FINISH_SESSION_CLOSE);
                            Message message = new Message();
                            message.what = TransferThread.FINISH_CLIENT_SESSION_CLOSE;
                            handler.session.transferThread.enqueue(message);
                            break;
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any failure, including end of stream, an unparsable number or a failed size
                    // check, destroys the session.
                    e.printStackTrace();
                    Log.e(HEALTH_CONNECTIVITY, handler.logTag + "ReadTask exception : " + e.toString());
                    handler.session.destroy();
                }
                finally
                {
                    // Runs on every exit path, so the input stream is closed however the loop
                    // ends.
                    if(handler.dataInput!=null)
                    {
                        try
                        {
                            handler.dataInput.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                Log.w(HEALTH_CONNECTIVITY, handler.logTag + "run stop");
            }
        }
    }

    /**
     * Owns the session's Looper: run() prepares it, builds MessageHandler, replays early messages,
     * then loops until destroyLooper quits it.
     */
    private static final class TransferThread extends Thread
    {
        /**
         * The 1xx codes cover lifecycle and timer, 2xx capability, 301 device data, 40x incoming
         * client messages and 45x outgoing server messages; each code is also the command field
         * written on the wire.
         */
        static final int INIT_SERVER_SESSION_COMPLETE = 101;
        static final int INIT_CLIENT_SESSION_COMPLETE = 102;
        static final int FINISH_CLIENT_SESSION_CLOSE = 103;
        static final int FINISH_TIME_OUT = 104;
        static final int UPDATE_TIMER = 105;
        static final int FINISH_SERVER_SESSION_CLOSE = 106;

        static final int REQUEST_SHEALTH_CAPABILITY = 201;
        static final int RESPONSE_SHEALTH_CAPABILITY = 202;
        static final int REQUEST_RECEIVED_CLIENT_CAPABILITY = 203;

        static final int REQUEST_DEVICE_DATA = 301;

        static final int REQUEST_CLIENT_MESSAGE = 401;
        static final int REQUEST_CLIENT_MESSAGE_ONLY = 402;
        static final int RESPONSE_CLIENT_MESSAGE = 403;
        static final int ERROR_CLIENT_MESSAGE = 404;

        static final int REQUEST_SERVER_MESSAGE = 451;
        static final int REQUEST_SERVER_MESSAGE_ONLY = 452;
        static final int RESPONSE_SERVER_MESSAGE = 453;
        static final int ERROR_SERVER_MESSAGE = 454;

        /**
         * Static, so every session's transfer thread shares this one lock.
         */
        private static final Object LOCK = new Object();

        private final ServerSession session;
        private MessageHandler handler;
        private volatile Looper looper = null;
        /**
         * Holds messages enqueued before the handler exists; run() replays them in arrival order.
         */
        private List<Message> pendingMessages = new ArrayList<>();

        private String logTag;

        TransferThread(ServerSession session)
        {
            super("[HealthConnectivity] Server TransferThread, ID : " + session.clientId);
            this.session = session;
            this.logTag = session.logTag;
        }

        @Override
        public final void run()
        {
            Log.d(HEALTH_CONNECTIVITY, logTag + "[THREAD | RUN]");

            Looper.prepare();

            looper = Looper.myLooper();

            // Holding LOCK while the handler is created and the backlog replayed means enqueue
            // can't slip a message into pendingMessages after the replay.
            synchronized (LOCK)
            {
                if (this.handler == null)
                {
                    try
                    {
                        handler =  new MessageHandler(session, looper);
                    }
                    catch (IllegalStateException e)
                    {
                        e.printStackTrace();
                        session.executor.shutdownNow();
                    }

                    if (!pendingMessages.isEmpty())
                    {
                        for (Message msg : pendingMessages)
                        {
                            // LOCK is reentrant, so enqueue takes it again here; with the handler
                            // set, each message goes straight to it.
                            enqueue(msg);
                        }
                        pendingMessages.clear();
                        // The constructor's updateTimer call can run before the handler exists and
                        // arm nothing, so the timer is armed here after the replay.
                        updateTimer();
                    }
                }
            }

            Looper.loop();

            Log.d(HEALTH_CONNECTIVITY, session.logTag + "[THREAD | STOP]");
        }

        /**
         * Called from the constructor's thread, sendData, closeSession and ReadTask; LOCK orders
         * it against the handler setup in run().
         */
        final void enqueue(Message msg)
        {
            synchronized (LOCK)
            {
                if (this.handler == null)
                {
                    pendingMessages.add(msg);
                }
                else
                {
                    handler.sendMessage(msg);
                }
            }
        }

        // Re-arms the session timeout: a pending time-out message is replaced by one due in 30 seconds.
        final void updateTimer()
        {
            if (this.handler == null)
            {
                Log.w(HEALTH_CONNECTIVITY, logTag + "Handler is null. Timer is not update.");
            }
            else
            {
                try
                {
                    // Removing first means only one timeout is ever pending: traffic at 0 s and at
                    // 20 s makes it fire at 50 s.
                    handler.removeMessages(FINISH_TIME_OUT);
                    Message message = handler.obtainMessage(FINISH_TIME_OUT);
                    handler.sendMessageDelayed(message, 30000);
                    Log.d(HEALTH_CONNECTIVITY, logTag + "Timer is updated, client ID : " + session.clientId);
                }
                catch(Exception e)
                {
                    Log.e(HEALTH_CONNECTIVITY, logTag + "updateTimer() exception : " + e.toString());
                }
            }
        }

        /**
         * Quitting the Looper discards still-queued messages, including a pending timeout; then
         * the handler's streams are closed, its reader executor is stopped and the handler is
         * released.
         */
        final void destroyLooper()
        {
            try
            {
                if (this.looper != null)
                {
                    looper.quit();
                    looper = null;
                }
            }
            catch (Exception e)
            {
                Log.e(HEALTH_CONNECTIVITY, session.logTag + "destroyLooper() exception 1 : " + e.toString());
            }

            if (this.handler != null)
            {
                try
                {
                    if (handler.dataOutput != null)
                    {
                        handler.dataOutput.close();
                    }
                }
                catch (Exception e1)
                {
                    Log.e(HEALTH_CONNECTIVITY, session.logTag + "destroyLooper() exception 2 : " + e1.toString());
                }

                try
                {
                    if (handler.dataInput != null)
                    {
                        handler.dataInput.close();
                    }
                }
                catch (Exception e2)
                {
                    Log.e(HEALTH_CONNECTIVITY, session.logTag + "destroyLooper() exception 3 : " + e2.toString());
                }

                try
                {
                    handler.executor.shutdownNow();
                }
                catch (Exception e)
                {
                    Log.e(HEALTH_CONNECTIVITY, session.logTag + "destroyLooper() exception 4 : " + e.toString());
                }

                handler = null;
            }
        }
    }

    /**
     * Rebuilds a session from a Parcel holding only the two descriptors.
     */
    public static final Creator<ServerSession> CREATOR = new Creator<ServerSession>()
    {
        @Override
        public final ServerSession createFromParcel(Parcel in)
        {
            return new ServerSession(in);
        }

        @Override
        public final ServerSession[] newArray(int size)
        {
            return new ServerSession[size];
        }
    };


    /**
     * Only the pipe descriptors are restored; listeners, streams, threads and clientId stay unset.
     */
    public ServerSession(Parcel in)
    {
        this.inputPipe = in.readFileDescriptor();
        this.outputPipe = in.readFileDescriptor();
    }

    public ServerSession(String clientId, HealthConnectivitySession.SessionListener sessionListener, CapabilityListener capabilityListener, MessageListener messageListener, int id, int clientLibVersion, HealthConnectivitySession.SessionCategory clientSessionCategory, String wearableAppName) throws IllegalArgumentException, IllegalStateException
    {
        if ((clientId == null) || (sessionListener == null) || (capabilityListener == null) || (clientSessionCategory == null))
        {
            throw new IllegalArgumentException("parameter is null.");
        }

        // A message listener is required only for the wearable-device category.
        if ((HealthConnectivitySession.SessionCategory.WEARABLE_DEVICE == clientSessionCategory) && (messageListener == null))
        {
            throw new IllegalArgumentException("messageListener is null.");
        }

        this.sessionListener = sessionListener;
        this.capabilityListener = capabilityListener;
        this.messageListener = messageListener;
        this.clientLibVersion = clientLibVersion;
        this.clientSessionCategory = clientSessionCategory;
        this.logTag = "[" + wearableAppName + " / " + clientId + "] ServerSession(" + id + ") >> ";

        Log.d(HEALTH_CONNECTIVITY, logTag + "ServerSession(), [HealthConnectivity] server version : " + SERVER_LIBRARY_VERSION + ", client version : " + this.clientLibVersion);

        this.clientId = clientId;

        try
        {
            // The pipes are cross-wired: the server writes inPipe[1] and the client reads
            // inPipe[0], while the client writes outPipe[1] and the server reads outPipe[0].
            ParcelFileDescriptor[] inPipe = ParcelFileDescriptor.createPipe();
            ParcelFileDescriptor[] outPipe = ParcelFileDescriptor.createPipe();
            ParcelFileDescriptor inputPipeForClientSession = inPipe[0];
            this.outputPipe = inPipe[1];
            this.inputPipe = outPipe[0];
            ParcelFileDescriptor outputPipeForClientSession = outPipe[1];
            // AutoClose streams close their descriptor when the stream is closed.
            this.inputStream = new ParcelFileDescriptor.AutoCloseInputStream(this.inputPipe);
            this.outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(this.outputPipe);
            this.transferThread = new TransferThread(this);
            // The Looper may not be ready yet, in which case the INIT message below waits in
            // pendingMessages.
            this.executor.execute(this.transferThread);
            Message message = new Message();
            message.what = TransferThread.INIT_SERVER_SESSION_COMPLETE;
            this.transferThread.enqueue(message);
            this.transferThread.updateTimer();

            // Built last, with the opposite pipe ends and the server version.
            this.clientSession = new ClientSession(this.clientId, inputPipeForClientSession, outputPipeForClientSession, id, SERVER_LIBRARY_VERSION);
        }
        catch (Exception e)
        {
            // Any failure in pipe or thread setup is rethrown as IllegalStateException.
            e.printStackTrace();
            throw new IllegalStateException("exception create server session.");
        }
    }

    public String getClientId()
    {
        return clientId;
    }

    public int getServerLibVersion()
    {
        return SERVER_LIBRARY_VERSION;
    }

    public int getClientLibVersion()
    {
        return clientLibVersion;
    }

    public HealthConnectivitySession.SessionCategory getClientSessionCategory()
    {
        return clientSessionCategory;
    }

    public void setSessionStatus(int status)
    {
        // Stored without a range check.
        this.sessionStatus = status;

        Log.d(HEALTH_CONNECTIVITY, logTag + "[SESSION STATUS] 201(connected), 202(connecting), 203(disconnected), client ID : " + clientId + ", set status : " + sessionStatus);
    }

    public int getSessionStatus()
    {
        Log.d(HEALTH_CONNECTIVITY, logTag + "[SESSION STATUS] 201(connected), 202(connecting), 203(disconnected), client ID : " + clientId + ", get status : " + sessionStatus);
        return sessionStatus;
    }

    /**
     * Idempotent teardown: flags first so ReadTask stops, then the Looper and handler streams,
     * then the executor, then this session's own streams, each step guarded so one failure doesn't
     * skip the rest.
     */
    private void destroy()
    {
        if(destroyed)
        {
            Log.d(HEALTH_CONNECTIVITY, logTag + "onDestroy() server session, client ID : " + clientId + " >>> destroyed");
        }
        else
        {
            Log.d(HEALTH_CONNECTIVITY, logTag + "onDestroy() server session, client ID : " + clientId);

            destroyed = true;

            stopped = true;

            try
            {
                if (this.transferThread != null)
                {
                    transferThread.destroyLooper();
                }

                // shutdownNow attempts to interrupt the worker thread that hosts the Looper.
                executor.shutdownNow();
            }
            catch(Exception e)
            {
                Log.e(HEALTH_CONNECTIVITY, logTag + "onDestroy() exception 1, " + e.toString());
            }

            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }
            }
            catch(Exception e)
            {
                Log.e(HEALTH_CONNECTIVITY, logTag + "onDestroy() exception 2, " + e.toString());
            }

            try
            {
                if (outputStream != null)
                {
                    outputStream.close();
                }
            }
            catch(Exception e)
            {
                Log.e(HEALTH_CONNECTIVITY, logTag + "onDestroy() exception 3, " + e.toString());
            }
        }
    }

    public ClientSession getClientSession()
    {
        return this.clientSession;
    }

    /**
     * command becomes the Message's what, so MessageHandler's dispatch decides what happens; for
     * the outgoing codes, msgData is framed and written on the looper thread. Each call re-arms
     * the 30-second timeout.
     */
    public synchronized void sendData(int command, byte[] msgData)
    {
        if(msgData==null)
        {
            throw new IllegalArgumentException("parameter is null.");
        }

        Message message = new Message();
        message.what = command;
        message.obj = msgData;

        this.transferThread.enqueue(message);
        this.transferThread.updateTimer();
    }

    /**
     * Does not re-arm the timer; teardown happens on the looper after messages already queued
     * ahead of it.
     */
    public synchronized void closeSession()
    {
        Message message = new Message();
        message.what = TransferThread.FINISH_SERVER_SESSION_CLOSE;
        this.transferThread.enqueue(message);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the two descriptors in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeFileDescriptor(this.inputPipe.getFileDescriptor());
        out.writeFileDescriptor(this.outputPipe.getFileDescriptor());
    }
}

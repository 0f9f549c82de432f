/*
 * Connects as a client to an Android local socket, sends a nonce as the first bytes, then
 * exchanges byte messages that are framed by an END_OF_DATA marker, and reports the results
 * through a WearableDataListener. A looper thread (SocketThread) owns the socket and does every
 * connect, write, reassembly and close step in the order the messages were posted. In two-way mode
 * a second looper thread (ReadThread) blocks on the input stream and forwards each raw chunk to
 * the socket thread. The socket thread appends each chunk to a shared buffer and hands every
 * complete message to the listener. Public calls only post messages, so they return before the I/O
 * is done, and close is sent as a message to both threads.
 */
package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.socket;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Callers construct the object, then call open(), then sendData() any number of times, then
 * close(). mSocketInternalStatus records the last requested action, where 17405 means closed or
 * never opened, and it stops close from posting twice. mSocketStatus is the state callers see:
 * 187002 after open(), 187000 once the nonce is sent, and 187001 at construction and after any
 * close or failure.
 */
public class WearableCommClientSocket implements IWearableClientSocket {
    private static final String TAG = "socket2way";
    private static final String RECEIVED_BYTE_DATA = "RECEIVED_BYTE_DATA";
    private SocketThread mSocketThread = null;
    private ReadThread mReadThread = null;
    private BufferedInputStream mLocalClientSocketInputStream = null;
    private BufferedOutputStream mLocalClientSocketOutputStream = null;

    /**
     * A 64 KiB read buffer that the read thread reuses for every read; the socket thread's close
     * sets it to null.
     */
    private byte[] mReceivedTempDataBuffer = new byte[65536];

    /**
     * This flag is set before the close message is posted to the read thread. The read loop checks
     * it between reads, because that loop holds the read looper and the close message cannot run
     * until the loop returns.
     */
    private volatile boolean mIsReadHandlerClosedCalled = false;
    private LocalSocket mLocalClientSocket = null;
    private volatile WearableDataListener mWearableDataListener = null;
    private String mIpAddress = null;
    private int mSocketType = 0;
    private long mNonce = 0L;
    private volatile int mSocketStatus;
    private int mSocketId;
    private int mSocketInternalStatus;
    /**
     * Holds bytes that were received but not yet delivered as a complete message. Only the socket
     * thread reads or replaces it, and it is null when nothing is pending.
     */
    private byte[] mCompleteDataBuffer = null;
    /**
     * The nonce modulo 1000000000; it serves as the socket id and appears in every log prefix.
     */
    private long mSocketNum = 0L;
    private String mSubTag;

    /**
     * This deprecated constructor uses the fixed one-way socket name with socket type 1.
     */
    @Deprecated
    public WearableCommClientSocket(WearableDataListener dataListener, long nonce) throws IllegalArgumentException {
        mSocketInternalStatus = 17405;
        this.mSocketStatus = 187001;
        this.mSocketId = 0;

        try {
            initialize(dataListener, "HEALTH_SERVICE_SOCKET", nonce, 1);
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * Type 2 connects to "HEALTH_SERVICE_SOCKET_2WAY" followed by WearableCommUtil.getMD5 of the
     * nonce's decimal text, so each nonce gets its own socket name. Any other type uses the shared
     * one-way name. The caught exception is rethrown unchanged, so a null listener reaches the
     * caller.
     */
    public WearableCommClientSocket(WearableDataListener dataListener, long nonce, int socketType) throws IllegalArgumentException {
        this.mSocketInternalStatus = 17405;
        this.mSocketStatus = 187001;
        this.mSocketId = 0;

        try {
            initialize(dataListener, (socketType == 2 ? "HEALTH_SERVICE_SOCKET_2WAY" + WearableCommUtil.getMD5(Long.toString(nonce)) : "HEALTH_SERVICE_SOCKET"), nonce, socketType);
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    @Deprecated
    public WearableCommClientSocket(WearableDataListener dataListener, String ipAddress, long nonce) throws IllegalArgumentException {
        this.mSocketInternalStatus = 17405;
        this.mSocketStatus = 187001;
        this.mSocketId = 0;

        try {
            initialize(dataListener, ipAddress, nonce, 2);
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * Only a null listener is rejected; any nonce is accepted.
     */
    private void initialize(WearableDataListener dataListener, String ipAddress, long nonce, int socketType) throws IllegalArgumentException {
        if (dataListener == null) {
            throw new IllegalArgumentException();
        } else {
            this.mWearableDataListener = dataListener;
            this.mIpAddress = ipAddress;
            this.mSocketType = socketType;
            this.mNonce = nonce;
            // Example: nonce 12345678901 gives 345678901. The remainder's magnitude stays below
            // 1000000000, so it fits an int. It keeps the sign of the nonce, so a negative nonce
            // yields a negative id.
            this.mSocketNum = this.mNonce % 1000000000L;

            try {
                this.mSocketId = (int) this.mSocketNum;
            } catch (Exception e) {
                e.printStackTrace();
                this.mSocketNum = WearableCommUtil.getNewSocketId();
                Log.d(TAG, "Socket Id generated");
            }

            this.mSubTag = "[CLIENT] " + this.mSocketNum + " ";
            Log.d(TAG, this.mSubTag + "Tag information : [Socket name] (nonce % 1000000000)");
            Log.d(TAG, this.mSubTag + "Wearable_SOCKET_LIB_VERSION : " + "170614044");
        }
    }

    /**
     * Starts the socket thread and posts 17400, which connects on that thread. The result comes
     * later through onConnectionSuccess or onConnectionFailed. Returns mSocketId once the message
     * is queued. If the thread's handler never appears, it reports code 51 and returns
     * Integer.MIN_VALUE.
     */
    public int open() {
        Log.d(TAG, this.mSubTag + "open(). Socket id was created");
        this.mSocketInternalStatus = 17400;
        this.mSocketStatus = 187002;
        Message msg = new Message();
        msg.what = 17400;
        // Reset here so that a flag left by an earlier close does not stop a read loop started by
        // this open.
        this.mIsReadHandlerClosedCalled = false;
        this.mSocketThread = new SocketThread(this);
        this.mSocketThread.start();
        long startTime = System.currentTimeMillis();

        long elapsedTime;
        // The handler is created inside the new thread's run(), so this loop polls until it is
        // non-null. The loop spins without sleeping. Since elapsedTime / 1000 stays at most 1
        // until 2000 ms, it waits just under two seconds: at 1999 ms it continues, and at 2000 ms
        // it stops.
        do {
            if (this.mSocketThread.getSocketMsgHandler() != null) {
                this.mSocketThread.getSocketMsgHandler().sendMessage(msg);
                return this.mSocketId;
            }

            elapsedTime = System.currentTimeMillis() - startTime;
        } while (elapsedTime / 1000L <= 1L);

        Log.e(TAG, "[CLIENT] Problem initializing the client socket!!");
        if (this.mWearableDataListener != null) {
            this.connectionFailed(51, this.mSocketId);
        }

        return -2147483648;
    }

    /**
     * Posts the payload to the socket thread, which writes it followed by the END_OF_DATA marker,
     * so each call becomes one framed message. Returns 0 when the message is queued, not when it
     * is written; write errors arrive later as onConnectionFailed with 52. Returns 52 when open()
     * has not started the thread or close has already finished.
     */
    public int sendData(byte[] data) {
        Log.d(TAG, this.mSubTag + "receive sendData event");
        this.mSocketInternalStatus = 17402;
        Message msg = new Message();
        msg.what = 17402;
        // The array is passed by reference, so changing it before the socket thread writes it
        // changes what is sent.
        msg.obj = data;
        int ret;
        if (this.mSocketThread != null && this.mSocketThread.getSocketMsgHandler() != null) {
            Log.d(TAG, this.mSubTag + "sendData " + msg.what);
            this.mSocketThread.getSocketMsgHandler().sendMessage(msg);
            ret = 0;
        } else {
            Log.e(TAG, this.mSubTag + "socketThread(or MsgHandler) is null");
            ret = 52;
        }

        return ret;
    }

    /**
     * Closes with error code 0.
     */
    public void close() {
        this.closeSocket(0);
    }

    /**
     * Called by close(), by failures and when the peer closes. It sets the visible status first,
     * then posts 17405 to each thread that has a handler. It skips both posts once the internal
     * status is 17405, so repeated calls post nothing more. Exceptions are only printed.
     */
    private void closeSocket(int errorcode) {
        try {
            // The status is set before the posts. A read thread that throws because the streams
            // are being closed then sees 187001 and does not report a second failure.
            this.mSocketStatus = 187001;
            Log.d(TAG, this.mSubTag + "receive close event");
            Message msg;
            if (this.mSocketThread != null && this.mSocketThread.getSocketMsgHandler() != null && this.mSocketInternalStatus != 17405) {
                msg = new Message();
                msg.what = 17405;
                msg.arg1 = errorcode;
                this.mSocketThread.getSocketMsgHandler().sendMessage(msg);
                Log.d(TAG, this.mSubTag + "Send close message for socketThread");
            }

            if (this.mReadThread != null && this.mReadThread.getMsgHandler() != null && this.mSocketInternalStatus != 17405) {
                msg = new Message();
                msg.what = 17405;
                msg.arg1 = errorcode;
                this.mIsReadHandlerClosedCalled = true;
                this.mReadThread.getMsgHandler().sendMessage(msg);
                Log.d(TAG, this.mSubTag + "Send close message for readThread");
            }

            // The socket is marked closed whether or not a message was posted, and this mark is
            // what blocks later posts.
            this.mSocketInternalStatus = 17405;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the socket thread during connect. It starts the read thread and posts 17403 to begin
     * the read loop. It polls for the handler the same way open() does, so connect can hold the
     * socket thread for up to two seconds. On timeout it reports code 50.
     */
    private void startReadThread() {
        Log.d(TAG, this.mSubTag + "startReadThread()");
        this.mReadThread = new ReadThread(this);
        this.mReadThread.start();
        Message msg = new Message();
        msg.what = 17403;
        long startTime = System.currentTimeMillis();

        long elapsedTime;
        do {
            if (this.mReadThread.getMsgHandler() != null) {
                // If the read thread or its handler is gone by this point, code 51 is reported
                // instead of posting.
                if (this.mReadThread != null && this.mReadThread.getMsgHandler() != null) {
                    this.mReadThread.getMsgHandler().sendMessage(msg);
                } else {
                    Log.e(TAG, this.mSubTag + "readThread is null ");
                    if (this.mWearableDataListener != null) {
                        this.connectionFailed(51, this.mSocketId);
                    }
                }

                return;
            }

            elapsedTime = System.currentTimeMillis() - startTime;
        } while (elapsedTime / 1000L <= 1L);

        Log.e(TAG, this.mSubTag + "Problem initializing the client socket!!");
        if (this.mWearableDataListener != null) {
            this.connectionFailed(50, this.mSocketId);
        }

    }

    /**
     * Called on the read thread. It hands a chunk to the socket thread inside a Bundle under
     * RECEIVED_BYTE_DATA, with arg1 holding the chunk's length, so all buffer assembly happens on
     * the socket thread in arrival order. If the socket thread is gone, the chunk is dropped and
     * only logged. Always returns 0.
     */
    private int receiveDataOverReadSocket(byte[] receivedData, int readSize) {
        Message msg = new Message();
        msg.arg1 = readSize;
        Bundle bundleByteMessage = new Bundle();
        bundleByteMessage.putByteArray("RECEIVED_BYTE_DATA", receivedData);
        msg.setData(bundleByteMessage);
        msg.what = 17403;
        Log.d(TAG, this.mSubTag + "sendMessage from receiveDataOverReadSocket msg.what : " + msg.what);
        if (this.mSocketThread != null && this.mSocketThread.getSocketMsgHandler() != null) {
            this.mSocketThread.getSocketMsgHandler().sendMessage(msg);
        } else {
            Log.e(TAG, this.mSubTag + "error receiveDataOverReadSocket. mSocketThread : " + this.mSocketThread);
        }

        return 0;
    }

    /**
     * Handles a close announced by the peer or by end of stream. It calls the listener's
     * onSocketDisconnected with the parsed code, then closes both threads with that code. The
     * listener is read once into a local because the socket thread's close can set the field to
     * null in between.
     */
    private int receiveCloseSocketMessage(int code) {
        WearableDataListener listener = this.mWearableDataListener;
        if (listener != null) {
            Log.d(TAG, this.mSubTag + "receiveCloseSocketMessage() onSocketDisconnected : " + code);
            listener.onSocketDisconnected(code, this.mSocketId);
        } else {
            Log.e(TAG, this.mSubTag + "receiveCloseSocketMessage()  mWearableDataListener is null ");
        }

        this.closeSocket(code);
        return 0;
    }

    /**
     * Marks the socket closed, reports the code to onConnectionFailed, then closes. Because
     * closeSocket skips its posts once the internal status is 17405, a later failure only repeats
     * the callback, and only while the listener is still set.
     */
    private void connectionFailed(int code, int socketId) {
        this.mSocketStatus = 187001;
        WearableDataListener listener = this.mWearableDataListener;
        if (listener != null) {
            listener.onConnectionFailed(code, socketId);
        }

        this.closeSocket(code);
    }

    public int getSocketType() {
        return this.mSocketType;
    }

    public int getSocketId() {
        return this.mSocketId;
    }

    public long getNonce() {
        return this.mNonce;
    }

    public int getSocketStatus() {
        return this.mSocketStatus;
    }

    /**
     * Runs on the read thread and handles two messages: 17403 starts the blocking read loop, and
     * 17405 releases the streams, the socket and the looper. The socket is taken from the weak
     * reference once, in the constructor, and that copy is used from then on.
     */
    private static class ReadHandler extends Handler {
        private final WeakReference<WearableCommClientSocket> mWeakRef;
        private static final String Tag = "[ReadThread]";
        private String mSubTag;
        private WearableCommClientSocket mSocket;

        public ReadHandler(WearableCommClientSocket client) {
            this.mWeakRef = new WeakReference<>(client);
            this.mSocket = this.mWeakRef.get();
            if (this.mSocket == null) {
                Log.e("socket2way", "[CLIENT] ReadHandler mSocket is null");
            } else {
                this.mSubTag = this.mSocket.mSubTag;
            }

        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (this.mSocket == null) {
                Log.e("socket2way", "[CLIENT] ReadHandler mSocket is null");
            } else {
                switch (msg.what) {
                    case 17403:
                        this.readHandlerReceiveDataOverSocket();
                        break;
                    case 17405:
                        this.readHandlerClose();
                }
            }

        }

        /**
         * Reads until the closed flag is set, the peer sends CLOSE_CONNECTION, the stream ends, or
         * an exception occurs. Each read of up to 64 KiB becomes one chunk for the socket thread.
         * Chunk borders follow read(), not message borders, and the socket thread rebuilds
         * messages through its marker search. Returns false only after an exception or when a
         * stream is missing.
         */
        private boolean readHandlerReceiveDataOverSocket() {
            byte[] readBuffer = this.mSocket.mReceivedTempDataBuffer;
            if (this.mSocket.mLocalClientSocket != null && this.mSocket.mLocalClientSocketInputStream != null && readBuffer != null) {
                try {
                    do {
                        if (this.mSocket.mIsReadHandlerClosedCalled) {
                            return true;
                        }

                        // This call blocks the read thread; a result of -1 means the peer ended
                        // the stream.
                        int readSize = this.mSocket.mLocalClientSocketInputStream.read(readBuffer);
                        Log.d("socket2way", this.mSubTag + "[ReadThread]readHandlerReceiveDataOverSocket() readSize : " + readSize);
                        // Decodes the whole 64 KiB buffer, not just readSize bytes. This is why
                        // the buffer is zeroed after each chunk: otherwise stale bytes from a
                        // longer earlier read would still be searched for CLOSE_CONNECTION.
                        String temp = new String(readBuffer, "UTF-8");
                        if (temp.contains("CLOSE_CONNECTION") || readSize == -1) {
                            Log.d("socket2way", this.mSubTag + "[ReadThread]readHandlerReceiveDataOverSocket() receive CLOSE_CONNECTION or null. readSize : " + readSize);
                            int errorCode;
                            if (readSize == -1) {
                                Log.d("socket2way", this.mSubTag + "[ReadThread]readSize length is -1. ErrorCode : 1");
                                errorCode = 1;
                            } else {
                                // The code is the text after the marker, up to readSize. Example:
                                // "CLOSE_CONNECTION7" read as 17 bytes gives substring(16, 17) =
                                // "7", so the code is 7. A bare "CLOSE_CONNECTION" of 16 bytes
                                // gives an empty string, so the code is 0. Non-numeric text makes
                                // parseInt throw, which is handled by the generic catch below.
                                String strErrcode = temp.substring(temp.indexOf("CLOSE_CONNECTION") + "CLOSE_CONNECTION".length(), readSize);
                                if (strErrcode.isEmpty()) {
                                    Log.d("socket2way", this.mSubTag + "[ReadThread] Old(~150730) server. Server can't send ErrorCode. ErrorCode : 0");
                                    errorCode = 0;
                                } else {
                                    errorCode = Integer.parseInt(strErrcode);
                                    Log.d("socket2way", this.mSubTag + "[ReadThread] Currently(150730~) server. Server can send ErrorCode. ErrorCode : " + errorCode);
                                }
                            }

                            this.mSocket.receiveCloseSocketMessage(errorCode);
                            return true;
                        }

                        // Copies only the bytes actually read, so the forwarded chunk has exactly
                        // readSize bytes.
                        byte[] receivedByData = new byte[readSize];
                        System.arraycopy(readBuffer, 0, receivedByData, 0, readSize);
                        Log.d("socket2way", this.mSubTag + "[ReadThread]readHandlerReceiveDataOverSocket() wait");
                        this.mSocket.receiveDataOverReadSocket(receivedByData, readSize);
                        Arrays.fill(readBuffer, (byte) 0);
                    } while (!this.mSocket.mIsReadHandlerClosedCalled);

                    return true;
                } catch (IOException e) {
                    Log.e("socket2way", this.mSubTag + "[ReadThread]IOException ocurred while readHandlerReceiveDataOverSocket()");
                    // A failure is reported as 53 only while the socket is not already marked
                    // closed. closeSocket sets 187001 before the streams are closed, so a read
                    // broken by a deliberate close produces no callback.
                    if (this.mSocket.mSocketStatus != 187001 && this.mSocket.mWearableDataListener != null) {
                        this.mSocket.connectionFailed(53, this.mSocket.mSocketId);
                    }

                    e.printStackTrace();
                } catch (Exception e) {
                    Log.e("socket2way", this.mSubTag + "[ReadThread]Exception ocurred while readHandlerReceiveDataOverSocket()");
                    if (this.mSocket.mSocketStatus != 187001 && this.mSocket.mWearableDataListener != null) {
                        this.mSocket.connectionFailed(53, this.mSocket.mSocketId);
                    }

                    e.printStackTrace();
                }
            } else {
                // Reached when the streams were never opened or close has already cleared the read
                // buffer. It reports 53 without checking the status.
                Log.e("socket2way", this.mSubTag + "[ReadThread]Check null is false. readHandlerReceiveDataOverSocket()");
                if (this.mSocket.mWearableDataListener != null) {
                    this.mSocket.connectionFailed(53, this.mSocket.mSocketId);
                }
            }

            return false;
        }

        /**
         * Removes pending read-loop starts, then closes the output stream, the input stream and
         * the socket in that order. Each failing step is reported as 55. Finally it quits the
         * looper and clears mReadThread.
         */
        private boolean readHandlerClose() {
            Log.d("socket2way", this.mSubTag + "[ReadThread]readHandlerClose");
            if (this.mSocket != null && this.mSocket.mReadThread != null) {
                if (this.mSocket.mReadThread.getMsgHandler() != null) {
                    this.mSocket.mReadThread.getMsgHandler().removeMessages(17403);
                }

                try {
                    if (this.mSocket.mLocalClientSocketOutputStream != null) {
                        this.mSocket.mLocalClientSocketOutputStream.close();
                    }

                    if (this.mSocket.mLocalClientSocketInputStream != null) {
                        this.mSocket.mLocalClientSocketInputStream.close();
                    }
                } catch (IOException e) {
                    Log.e("socket2way", this.mSubTag + "[ReadThread]Exception ocurred while readHandlerClose()");
                    if (this.mSocket.mWearableDataListener != null) {
                        this.mSocket.connectionFailed(55, this.mSocket.mSocketId);
                    }

                    e.printStackTrace();
                }

                try {
                    if (this.mSocket.mLocalClientSocket != null) {
                        this.mSocket.mLocalClientSocket.close();
                    }
                } catch (IOException e) {
                    Log.e("socket2way", this.mSubTag + "[ReadThread]Exception ocurred while readHandlerClose()");
                    if (this.mSocket.mWearableDataListener != null) {
                        this.mSocket.connectionFailed(55, this.mSocket.mSocketId);
                    }

                    e.printStackTrace();
                }

                if (this.mSocket.mReadThread != null) {
                    // Quitting the looper ends ReadThread.run after this message returns.
                    this.mSocket.mReadThread.destroyLooper();
                    this.mSocket.mReadThread = null;
                } else {
                    Log.e("socket2way", this.mSubTag + "[ReadThread] socketClient.readThread is null");
                }
            } else {
                Log.e("socket2way", this.mSubTag + "[ReadThread] socketClient.readThread is null");
            }

            return true;
        }
    }

    /**
     * A looper thread named "WearableClientSocket2". Its handler exists only after run() has
     * prepared the looper, so getMsgHandler returns null before that and again after
     * destroyLooper.
     */
    public static class ReadThread extends Thread {
        /**
         * Volatile so that the value set in run() is visible to other threads.
         */
        private volatile Looper mSocketLooper = null;
        private ReadHandler mHandler = null;
        private WearableCommClientSocket mSocket = null;

        public ReadThread(WearableCommClientSocket parent) {
            super("WearableClientSocket2");
            this.mSocket = parent;
            if (this.mSocket == null) {
                Log.e("socket2way", "[CLIENT] ReadThread mSocket is null");
            } else {
                Log.d("socket2way", this.mSocket.mSubTag + "ClientReadThread");
            }

        }

        @Override
        public void run() {
            // The looper must be prepared on this thread before a Handler is created here, because
            // the handler binds to the current thread's looper.
            Looper.prepare();
            if (this.mSocket == null) {
                Log.e("socket2way", "[CLIENT] ReadThread mSocket is null");
            } else {

                this.mHandler = new ReadHandler(this.mSocket);
                this.mSocketLooper = Looper.myLooper();
                Log.d("socket2way", this.mSocket.mSubTag + "[start] ReadThread.mSocketLooper : " + this.mSocketLooper);
                // Processes messages until destroyLooper quits the looper.
                Looper.loop();
                Log.d("socket2way", this.mSocket.mSubTag + "[end] ClientReadThread run()");
            }

        }

        /**
         * Looper.quit discards messages still in the queue. The handler field is cleared so later
         * null checks see no handler and skip posting.
         */
        public void destroyLooper() {
            if (this.mSocketLooper != null) {
                this.mSocketLooper.quit();
                this.mSocketLooper = null;
            }

            if (this.mHandler != null) {
                this.mHandler = null;
            }

        }

        public Handler getMsgHandler() {
            return this.mHandler;
        }
    }

    /**
     * Returns the index of the first END_OF_DATA byte sequence in data, or -1 when it is absent or
     * data is shorter than the 11-byte marker. Example: "abEND_OF_DATAcd" gives 2. The declared
     * IOException can only come from the charset lookup in getBytes.
     */
    static int findEndMarker(byte[] data) throws IOException {
        byte[] marker = "END_OF_DATA".getBytes("UTF-8");
        // The loop bound keeps the inner comparison inside data; for a 10-byte array the loop
        // never runs.
        for (int i = 0; i + marker.length <= data.length; i++) {
            int j = 0;
            while (j < marker.length && data[i + j] == marker[j]) {
                j++;
            }
            if (j == marker.length) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Runs on the socket thread and maps each message code to one step: 17400 connects, 17402
     * sends, 17403 assembles a received chunk, 17404 writes the marker and 17405 closes. Because a
     * single looper runs them, these steps never overlap and run in the order posted.
     */
    private static class SocketHandler extends Handler {
        private final WeakReference<WearableCommClientSocket> mWeakRef;
        private static final String Tag = "[SocketThread]";
        private String mSubTag;
        private WearableCommClientSocket mSocketClient;

        public SocketHandler(WearableCommClientSocket client) {
            this.mWeakRef = new WeakReference<>(client);
            this.mSocketClient = this.mWeakRef.get();
            if (this.mSocketClient == null) {
                Log.e("socket2way", "[CLIENT] SocketHandler mSocket is null");
            } else {
                this.mSubTag = this.mSocketClient.mSubTag;
            }

        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (this.mSocketClient == null) {
                Log.e("socket2way", "[CLIENT] SocketHandler mSocket is null");
            } else {
                switch (msg.what) {
                    case 17400:
                        this.initalize();
                        break;
                    case 17402:
                        this.sendDataOverSocket(msg);
                        break;
                    case 17403:
                        this.ReceiveDataOverSocket(msg);
                        break;
                    case 17404:
                        this.finishSending();
                        break;
                    case 17405:
                        this.close(msg.arg1);
                }
            }

        }

        /**
         * Connects to mIpAddress as a local socket name; the String constructor of
         * LocalSocketAddress uses the abstract namespace. It then sets a 64 KiB send buffer, wraps
         * both streams in buffered streams and runs the nonce handshake. Any IOException here,
         * including a refused connect, is reported as 51.
         */
        private boolean initalize() {
            try {
                this.mSocketClient.mLocalClientSocket = new LocalSocket();
                this.mSocketClient.mLocalClientSocket.connect(new LocalSocketAddress(this.mSocketClient.mIpAddress));
                this.mSocketClient.mLocalClientSocket.setSendBufferSize(65536);
                this.mSocketClient.mLocalClientSocketOutputStream = new BufferedOutputStream(this.mSocketClient.mLocalClientSocket.getOutputStream());
                this.mSocketClient.mLocalClientSocketInputStream = new BufferedInputStream(this.mSocketClient.mLocalClientSocket.getInputStream());
                this.connect(this.mSocketClient.getNonce());
            } catch (IOException e) {
                Log.e("socket2way", this.mSubTag + "[SocketThread]Exception ocurred while initalize()");
                if (this.mSocketClient.mWearableDataListener != null) {
                    this.mSocketClient.connectionFailed(51, this.mSocketClient.mSocketId);
                }

                e.printStackTrace();
            }

            return true;
        }

        /**
         * For two-way sockets the read thread starts before the nonce is written, so reading is
         * already running when the nonce goes out. The handshake is skipped if the read thread or
         * its handler is missing afterwards. Otherwise the nonce bytes from
         * WearableCommUtil.longToByte are written and flushed. A missing stream or a write failure
         * reports 52.
         */
        private boolean connect(long nonce) {
            Log.d("socket2way", this.mSubTag + "[SocketThread]connect(Message msg)");
            if (this.mSocketClient.mSocketType == 2) {
                Log.d("socket2way", this.mSubTag + "SocketType is two way. start Thread");
                this.mSocketClient.startReadThread();
                if (this.mSocketClient.mReadThread == null || this.mSocketClient.mReadThread.getMsgHandler() == null) {
                    return true;
                }
            } else {
                Log.d("socket2way", this.mSubTag + "SocketType is one way");
            }

            this.mSocketClient.mSocketInternalStatus = 17406;
            if (this.mSocketClient.mLocalClientSocket != null) {
                try {
                    if (this.mSocketClient.mLocalClientSocketOutputStream != null) {
                        byte[] certData = WearableCommUtil.longToByte(nonce);
                        this.mSocketClient.mLocalClientSocketOutputStream.write(certData);
                        this.mSocketClient.mLocalClientSocketOutputStream.flush();
                        Log.d("socket2way", this.mSubTag + "[SocketThread]Certification DATA SENT FROM CLIENT SOCKET, size : " + certData.length);
                        if (this.mSocketClient.mWearableDataListener != null) {
                            // The status is set to connected only when there is a listener to
                            // tell.
                            this.mSocketClient.mSocketStatus = 187000;
                            this.mSocketClient.mWearableDataListener.onConnectionSuccess(this.mSocketClient.mSocketId);
                        }
                    } else {
                        Log.e("socket2way", this.mSubTag + "[SocketThread]Exception ocurred while connect. mLocalClientSocketOutputStream is null");
                        if (this.mSocketClient.mWearableDataListener != null) {
                            this.mSocketClient.connectionFailed(52, this.mSocketClient.mSocketId);
                        }
                    }
                } catch (IOException e) {
                    Log.e("socket2way", this.mSubTag + "[SocketThread]Exception ocurred while connect(Message msg)");
                    if (this.mSocketClient.mWearableDataListener != null) {
                        this.mSocketClient.connectionFailed(52, this.mSocketClient.mSocketId);
                    }

                    e.printStackTrace();
                }
            }

            return true;
        }

        /**
         * Writes the payload into the buffered stream without flushing; finishSending then flushes
         * it and appends the marker. Example: "hi" goes out as "hiEND_OF_DATA". A null payload
         * still leads to finishSending, which then writes only the marker if the output stream
         * exists. With no socket, nothing is written. Errors are reported as 52.
         */
        private boolean sendDataOverSocket(Message msg) {
            Log.d("socket2way", this.mSubTag + "[SocketThread]sendDataOverSocket(Message msg)");
            LocalSocket localSocket = this.mSocketClient.mLocalClientSocket;

            try {
                if (localSocket != null) {
                    int sendLength = 0;
                    if (this.mSocketClient.mLocalClientSocketOutputStream != null) {
                        byte[] sendData = (byte[]) msg.obj;
                        if (sendData != null) {
                            sendLength = sendData.length;
                            Log.d("socket2way", this.mSubTag + "[SocketThread]sendDataOverSocket() sendSize : " + sendLength);
                            this.mSocketClient.mLocalClientSocketOutputStream.write(sendData);
                        } else {
                            Log.e("socket2way", this.mSubTag + "[SocketThread]sendDataOverSocket() byteArray is null");
                        }
                    } else {
                        Log.e("socket2way", this.mSubTag + "[SocketThread]socketClient.localClientSocketOutputStreamis null");
                    }

                    this.finishSending();
                }
            } catch (IOException e) {
                Log.e("socket2way", this.mSubTag + "[SocketThread] Exception ocurred while sendDataOverSocket(Message msg)");
                if (this.mSocketClient.mWearableDataListener != null) {
                    this.mSocketClient.connectionFailed(52, this.mSocketClient.mSocketId);
                }

                e.printStackTrace();
            }

            return true;
        }

        /**
         * Appends the chunk to mCompleteDataBuffer, delivers every complete message the buffer now
         * holds to onDataReceived, and keeps the bytes after the last marker for the next chunk. A
         * missing or empty chunk returns false without touching the buffer.
         */
        private boolean ReceiveDataOverSocket(Message msg) {
            Bundle bundleByteData = msg.getData();
            if (bundleByteData != null && bundleByteData.size() != 0) {
                byte[] receivedData = bundleByteData.getByteArray("RECEIVED_BYTE_DATA");
                if (receivedData != null && receivedData.length != 0) {
                    int readSize;
                    int currentDataSize = readSize = receivedData.length;
                    Log.d("socket2way", this.mSubTag + "[SocketThread]byteSize " + currentDataSize);
                    if (this.mSocketClient.mCompleteDataBuffer == null) {
                        this.mSocketClient.mCompleteDataBuffer = new byte[readSize];
                        System.arraycopy(receivedData, 0, this.mSocketClient.mCompleteDataBuffer, 0, readSize);
                    } else {
                        // The joined array is the old length plus the chunk length; for example, 5
                        // pending bytes and a 13-byte chunk give 18 bytes.
                        byte[] dummyCopyBuffer = new byte[this.mSocketClient.mCompleteDataBuffer.length + readSize];
                        System.arraycopy(this.mSocketClient.mCompleteDataBuffer, 0, dummyCopyBuffer, 0, this.mSocketClient.mCompleteDataBuffer.length);
                        System.arraycopy(receivedData, 0, dummyCopyBuffer, this.mSocketClient.mCompleteDataBuffer.length, readSize);
                        this.mSocketClient.mCompleteDataBuffer = new byte[dummyCopyBuffer.length];
                        System.arraycopy(dummyCopyBuffer, 0, this.mSocketClient.mCompleteDataBuffer, 0, dummyCopyBuffer.length);
                    }

                    LocalSocket localSocket = this.mSocketClient.mLocalClientSocket;
                    // Messages are delivered only while the socket and input stream are still set;
                    // otherwise the chunk just stays in the buffer.
                    if (localSocket != null && this.mSocketClient.mLocalClientSocketInputStream != null && this.mSocketClient.mCompleteDataBuffer != null) {
                        try {
                            // arg1 carries readSize from the read thread and equals the chunk's
                            // length.
                            currentDataSize = msg.arg1;
                            Log.d("socket2way", this.mSubTag + "[SocketThread]ReceiveDataOverSocket() currentDataSize : " + currentDataSize);
                            byte[] endData = new byte["END_OF_DATA".length()];
                            byte[] recvStartData = new byte["END_OF_DATA".length()];
                            // For a chunk shorter than the marker, recvStartData stays all zero,
                            // so that chunk cannot take the marker-first branch.
                            if (receivedData.length >= "END_OF_DATA".length()) {
                                System.arraycopy(receivedData, 0, recvStartData, 0, "END_OF_DATA".length());
                            }
                            // endData holds the buffer's last 11 bytes and is only logged.
                            if (this.mSocketClient.mCompleteDataBuffer.length >= "END_OF_DATA".length()) {
                                System.arraycopy(this.mSocketClient.mCompleteDataBuffer, this.mSocketClient.mCompleteDataBuffer.length - "END_OF_DATA".length(), endData, 0, "END_OF_DATA".length());
                            }
                            String strEndData = new String(recvStartData, "UTF-8");
                            String recvEndData = new String(endData, "UTF-8");
                            Log.d("socket2way", this.mSubTag + "[SocketThread]ReceiveDataOverSocket() start : " + strEndData + ", end : " + recvEndData);
                            int dataLength;
                            int copyLength = 0;
                            // The marker either opens this chunk (ending the buffered message) or is found elsewhere in the buffer
                            if ("END_OF_DATA".equals(strEndData)) {
                                // Example: 5 pending bytes "hello" plus the chunk "END_OF_DATAab"
                                // (13 bytes) make an 18-byte buffer. Then dataLength is 18 - 13 =
                                // 5 and copyLength is 13 - 11 = 2, so "hello" is delivered and
                                // "ab" is kept. When nothing was pending, dataLength is 0 and an
                                // empty array is delivered.
                                dataLength = this.mSocketClient.mCompleteDataBuffer.length - currentDataSize;
                                copyLength = currentDataSize - "END_OF_DATA".length();
                            } else {
                                // Otherwise the first marker anywhere in the accumulated buffer
                                // ends the message. Without one the data is kept and nothing is
                                // delivered yet.
                                dataLength = findEndMarker(this.mSocketClient.mCompleteDataBuffer);
                                if (dataLength < 0) {
                                    if (this.mSocketClient.mWearableDataListener != null) {
                                        Log.d("socket2way", this.mSubTag + "[SocketThread]ReceiveDataOverSocket() wait");
                                    } else {
                                        Log.d("socket2way", this.mSubTag + "[SocketThread]mWearableDataListener is null");
                                    }
                                    return true;
                                }

                                // Example: the buffer "hiEND_OF_DATAyo" (15 bytes) has the marker
                                // at index 2, so copyLength is 15 - 2 - 11 = 2, and "yo" remains
                                // after "hi" is delivered.
                                copyLength = this.mSocketClient.mCompleteDataBuffer.length - dataLength - "END_OF_DATA".length();
                            }

                            // Without a listener the buffer is left as it is, and its bytes wait
                            // for the next chunk.
                            if (this.mSocketClient.mWearableDataListener != null) {
                                // Each pass delivers the first dataLength bytes, keeps the
                                // copyLength bytes after the marker, and searches them again.
                                // Example: "aEND_OF_DATAbEND_OF_DATA" (24 bytes) delivers "a" and
                                // keeps the 12 bytes "bEND_OF_DATA". It then delivers "b", and
                                // because copyLength is 0 it clears the buffer.
                                do {
                                    byte[] sendData = new byte[dataLength];
                                    System.arraycopy(this.mSocketClient.mCompleteDataBuffer, 0, sendData, 0, dataLength);
                                    Log.d("socket2way", this.mSubTag + "[SocketThread]ReceiveDataOverSocket() break. dataLength   : " + dataLength);
                                    this.mSocketClient.mWearableDataListener.onDataReceived(sendData, dataLength, this.mSocketClient.mSocketId);
                                    if (copyLength > 0) {
                                        this.mSocketClient.mCompleteDataBuffer = Arrays.copyOfRange(this.mSocketClient.mCompleteDataBuffer, this.mSocketClient.mCompleteDataBuffer.length - copyLength, this.mSocketClient.mCompleteDataBuffer.length);
                                        Log.d("socket2way", this.mSubTag + "[SocketThread]ReceiveDataOverSocket() copyLength  : " + copyLength);
                                        dataLength = findEndMarker(this.mSocketClient.mCompleteDataBuffer);
                                        // When the kept tail has no further marker, dataLength is
                                        // -1. That ends the loop, and the tail stays buffered for
                                        // the next chunk.
                                        copyLength = this.mSocketClient.mCompleteDataBuffer.length - dataLength - "END_OF_DATA".length();
                                    } else {
                                        this.mSocketClient.mCompleteDataBuffer = null;
                                        dataLength = -1;
                                    }
                                } while (dataLength >= 0);
                            } else {
                                Log.d("socket2way", this.mSubTag + "[SocketThread]mWearableDataListener is null");
                            }
                        } catch (IOException e) {
                            // Raised from the UTF-8 decoding or from findEndMarker's charset
                            // lookup, and reported as 53.
                            Log.e("socket2way", this.mSubTag + "[SocketThread] Exception ocurred while ReceiveDataOverSocket(Message msg)");
                            if (this.mSocketClient.mWearableDataListener != null) {
                                this.mSocketClient.connectionFailed(53, this.mSocketClient.mSocketId);
                            }

                            e.printStackTrace();
                        }
                    }

                    return true;
                } else {
                    Log.e("socket2way", this.mSubTag + "[SocketThread]receivedData is null ");
                    return false;
                }
            } else {
                Log.e("socket2way", this.mSubTag + "[SocketThread]bundleByteData is null ");
                return false;
            }
        }

        /**
         * Flushes any buffered payload, writes the 11-byte marker, then flushes again so the
         * framed message is sent without waiting for further writes. This step also runs on its
         * own for message 17404. Failures report 52.
         */
        private boolean finishSending() {
            LocalSocket localSocket = this.mSocketClient.mLocalClientSocket;
            if (localSocket != null && this.mSocketClient.mLocalClientSocketOutputStream != null) {
                try {
                    this.mSocketClient.mLocalClientSocketOutputStream.flush();
                    this.mSocketClient.mLocalClientSocketOutputStream.write("END_OF_DATA".getBytes("UTF-8"));
                    this.mSocketClient.mLocalClientSocketOutputStream.flush();
                    Log.d("socket2way", this.mSubTag + "[SocketThread]finishSending()");
                } catch (IOException e) {
                    Log.e("socket2way", this.mSubTag + "[SocketThread] Exception ocurred while finishSending()");
                    if (this.mSocketClient.mWearableDataListener != null) {
                        this.mSocketClient.connectionFailed(52, this.mSocketClient.mSocketId);
                    }

                    e.printStackTrace();
                }
            }

            return true;
        }

        /**
         * Drops queued sends and received chunks so that none run on a closed socket. It then
         * closes the output stream, the input stream and the socket, reporting 55 for each failing
         * step. Finally it quits this looper and clears the listener and both buffers.
         */
        private boolean close(int errorcode) {
            Log.d("socket2way", this.mSubTag + "[SocketThread]close()");
            if (this.mSocketClient.mSocketThread != null) {
                if (this.mSocketClient.mSocketThread.getSocketMsgHandler() != null) {
                    // Quitting the looper below also discards any other messages still in the
                    // queue.
                    this.mSocketClient.mSocketThread.getSocketMsgHandler().removeMessages(17402);
                    this.mSocketClient.mSocketThread.getSocketMsgHandler().removeMessages(17403);
                }

                try {
                    if (this.mSocketClient.mLocalClientSocketOutputStream != null) {
                        this.mSocketClient.mLocalClientSocketOutputStream.close();
                    }

                    if (this.mSocketClient.mLocalClientSocketInputStream != null) {
                        this.mSocketClient.mLocalClientSocketInputStream.close();
                    }
                } catch (IOException e) {
                    Log.e("socket2way", this.mSubTag + "[SocketThread] Exception ocurred while close()");
                    if (this.mSocketClient.mWearableDataListener != null) {
                        this.mSocketClient.connectionFailed(55, this.mSocketClient.mSocketId);
                    }

                    e.printStackTrace();
                }

                try {
                    if (this.mSocketClient.mLocalClientSocket != null) {
                        this.mSocketClient.mLocalClientSocket.close();
                    }
                } catch (IOException e) {
                    Log.e("socket2way", this.mSubTag + "[SocketThread] Exception ocurred while close()");
                    if (this.mSocketClient.mWearableDataListener != null) {
                        this.mSocketClient.connectionFailed(55, this.mSocketClient.mSocketId);
                    }

                    e.printStackTrace();
                }

                if (this.mSocketClient.mSocketThread != null) {
                    this.mSocketClient.mSocketThread.destroyLooper();
                    this.mSocketClient.mSocketThread = null;
                } else {
                    Log.e("socket2way", this.mSubTag + "[SocketThread] socketClient.socketThread is null");
                }

                // The listener is cleared last, after the onConnectionFailed calls above could
                // still reach it. Later calls to connectionFailed and receiveCloseSocketMessage
                // find it null and skip the callback.
                this.mSocketClient.mWearableDataListener = null;
                this.mSocketClient.mReceivedTempDataBuffer = null;
                this.mSocketClient.mCompleteDataBuffer = null;
            } else {
                Log.e("socket2way", this.mSubTag + "[SocketThread] socketClient.socketThread is null");
            }

            return true;
        }
    }

    /**
     * A looper thread named "WearableClientSocket1" that owns the socket. Its handler has the same
     * life as in ReadThread: null before run() and null again after destroyLooper.
     */
    public static class SocketThread extends Thread {
        private volatile Looper mSocketLooper = null;
        private SocketHandler mSocketHandler = null;
        private WearableCommClientSocket mSocket = null;

        public SocketThread(WearableCommClientSocket socket) {
            super("WearableClientSocket1");
            this.mSocket = socket;
            if (this.mSocket == null) {
                Log.e("socket2way", "[CLIENT] SocketThread mSocket is null");
            }

        }

        @Override
        public void run() {
            Looper.prepare();
            if (this.mSocket == null) {
                Log.e("socket2way", "[CLIENT] SocketThread mSocket is null");
            } else {
                this.mSocketHandler = new SocketHandler(this.mSocket);
                this.mSocketLooper = Looper.myLooper();
                Log.d("socket2way", this.mSocket.mSubTag + "[start] SocketThread.mSocketLooper : " + this.mSocketLooper);
                Looper.loop();
                Log.d("socket2way", this.mSocket.mSubTag + "[end] SocketThread run()");
            }

        }

        /**
         * Called from the handler's close on this same thread. quit makes Looper.loop return once
         * the current message finishes, which ends run().
         */
        public void destroyLooper() {
            if (this.mSocketLooper != null) {
                this.mSocketLooper.quit();
                this.mSocketLooper = null;
            }

            if (this.mSocketHandler != null) {
                this.mSocketHandler = null;
            }

        }

        public Handler getSocketMsgHandler() {
            return this.mSocketHandler;
        }
    }
}

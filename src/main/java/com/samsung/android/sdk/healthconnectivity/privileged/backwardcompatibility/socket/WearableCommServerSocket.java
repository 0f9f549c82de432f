/*
 * Runs the server end of a local-socket link to a single client, identified by a nonce, and hands
 * each message the client sends to a WearableDataListener. open() starts a looper thread
 * (ServerSocketThread with ServerSocketHandler) that binds the server socket, accepts one client
 * and then starts a second looper thread (ServerReadThread with ServerReadHandler) that blocks on
 * reads. Each chunk read is posted back to the socket thread. There the first chunk's leading
 * bytes are checked against the nonce, and later chunks are joined and split into messages at the
 * "END_OF_DATA" marker. Sends are queued on the same socket thread, and each one is followed by
 * the marker. close() posts a shutdown message to both threads.
 */
package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.socket;

import android.net.LocalServerSocket;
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
import java.util.Timer;
import java.util.TimerTask;

public class WearableCommServerSocket implements IWearableServerSocket {

    /**
     * Width of the nonce prefix the client puts in front of its first chunk; it equals the eight
     * bytes of a Java long.
     */
    private static final int NONCE_LENGTH  = 8;
    private static final String TAG = "socket2way";
    /**
     * Bundle key under which a received chunk travels from the read thread to the socket thread.
     */
    private static final String RECEIVED_BYTE_DATA = "RECEIVED_BYTE_DATA";
    /**
     * Delay in milliseconds before a connection still blocked in accept is reported as failed with
     * code 51.
     */
    private static final int TIME_OUT = 60000;
    private LocalSocket mLocalClientSocket = null;
    private LocalServerSocket mLocalServerSocket;
    private WearableDataListener mWearableDataListener = null;
    private ServerSocketThread mServerSocketThread = null;
    private ServerReadThread mServerReadThread = null;
    private BufferedInputStream mLocalClientSocketInputStream = null;
    private BufferedOutputStream mLocalClientSocketOutputStream = null;
    /**
     * Bytes received but not yet delivered, because no end marker has followed them yet; null when
     * nothing is pending.
     */
    private byte[] mCompleteDataBuffer = null;
    /**
     * Scratch buffer for each blocking read; its 65536 bytes match the receive buffer size set on
     * the accepted socket.
     */
    private byte[] mReceivedTempDataBuffer = new byte[65536];
    /**
     * True only while the socket thread is blocked in accept, so close() knows it must unblock
     * accept before closing the server socket.
     */
    private boolean mAcceptWaiting = false;
    /**
     * Set by close() just before it connects its own client to end a pending accept; while true,
     * every listener callback guarded by it is skipped.
     */
    private boolean mIsDummyClient = false;
    /**
     * Set by close() so the read loop stops at its next check, which comes after the current
     * blocking read returns.
     */
    private boolean mIsReadHandlerClosedCalled = false;
    /**
     * Internal stage marker: 17400 from open, 17401 once the client is accepted, 17402 from
     * sendData, 17403 after the first chunk has gone to the nonce check, and 17405 from close. A
     * chunk posted while it is 17401 is routed to the nonce check.
     */
    private int mSocketInternalStatus = 17405;
    private String mIpAddress = null;
    /**
     * Derived from the nonce in initialize and passed back with every listener callback.
     */
    private int mSocketId = 0;
    private int mSocketType = 0;
    private long mNonce = 0;
    /**
     * Status that callers read through getSocketStatus from other threads: 187002 is set by open,
     * 187000 only after the nonce matches, and 187001 by close, connectionFailed and end of
     * stream.
     */
    private volatile int mSocketStatus = 187001;
    /**
     * Log prefix built from the socket id, reused by both handlers.
     */
    private String mSubTag;

    /**
     * Older form: always uses the fixed socket name and socket type 1, so close() sends no close
     * notice to the client.
     */
    @Deprecated
    public WearableCommServerSocket(WearableDataListener wearableDataListener, long nonce) throws IllegalArgumentException {

        try {
            initialize(wearableDataListener, "HEALTH_SERVICE_SOCKET", nonce, 1);
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * Socket type 2 gets a name unique to the nonce and makes close() send a close notice; any
     * other type uses the fixed shared name. A null listener throws IllegalArgumentException from
     * initialize.
     */
    public WearableCommServerSocket(WearableDataListener wearableDataListener, long nonce, int socketType) throws IllegalArgumentException {

        try {
            String ipAddress;
            // The type-2 name is the fixed prefix followed by the MD5 string of the nonce written
            // in decimal, so the client can derive the same name from the same nonce.
            if (socketType == 2) {
                String nonceToString = Long.toString(nonce);
                String nonceHashString = WearableCommUtil.getMD5(nonceToString);
                ipAddress = "HEALTH_SERVICE_SOCKET_2WAY" + nonceHashString;
            } else {
                ipAddress = "HEALTH_SERVICE_SOCKET";
            }
            initialize(wearableDataListener, ipAddress, nonce, socketType);
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * Older form that takes the socket name directly and always uses socket type 2.
     */
    @Deprecated
    public WearableCommServerSocket(WearableDataListener wearableDataListener, String ip, long nonce) throws IllegalArgumentException {

        try {
            initialize(wearableDataListener, ip, nonce, 2);
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * Stores the listener, socket name, type and nonce and derives the socket id; nothing is
     * opened until open() is called.
     */
    private void initialize(WearableDataListener wearableDataListener, String ip, long nonce, int type)throws IllegalArgumentException {
        // Every callback path tests the listener, but a null one is refused here so that a
        // constructed socket always starts with a listener.
        if(wearableDataListener == null) {
            throw new IllegalArgumentException();
        }

        mWearableDataListener = wearableDataListener;
        mIpAddress = ip;
        mSocketType = type;
        mNonce = nonce;
        long tempSocketId;

        try {
            // The remainder keeps the nonce's sign and stays within int range: a nonce of
            // 1234567890123 gives id 567890123, and a nonce of -5 gives -5.
            tempSocketId = mNonce % 1000000000;
            mSocketId = (int) tempSocketId;
        } catch(Exception e){
            e.printStackTrace();
            tempSocketId = WearableCommUtil.getNewSocketId();
            Log.d(TAG, "Socket Id generated");
        }

        // The tag shows the same number as the socket id.
        mSubTag = "[SERVER] "+tempSocketId +" ";
        Log.d(TAG, mSubTag + "Tag information : [Socket name] (nonce % 1000000000) (Socket id)");
        Log.d(TAG, mSubTag + "Wearable_SOCKET_LIB_VERSION : 170614044");
    }

    /**
     * Starts the socket thread and posts 17400 to it, so binding and accept happen there and not
     * on the caller's thread. Returns the socket id at once, before any client connects; success
     * or failure arrives later through the listener.
     */
    @Override
    public int open() {
        Log.d(TAG, mSubTag + "open(). Socket id was created");

        // Both statuses restart here, so an object that was closed can be opened again.
        mSocketStatus = 187002;
        mSocketInternalStatus = 17400;

        Message msg = new Message();
        msg.what = 17400;
        // A new open clears the read-stop and dummy-client flags that the last close set.
        mIsReadHandlerClosedCalled = false;
        mIsDummyClient = false;
        mServerSocketThread = new ServerSocketThread(this);

        mServerSocketThread.start();

        /* Check the handler's current value */
        long startTime = System.currentTimeMillis();
        long endTime = startTime;

        // Spins without sleeping until the new thread has created its handler; integer division
        // makes the limit trip only after 2000 ms have passed. Then code 51 is reported and
        // Integer.MIN_VALUE is returned.
        while (mServerSocketThread.getServerSocketMsgHandler() == null) {
            endTime = System.currentTimeMillis();
            if ((endTime - startTime) / 1000 > 1) {
                Log.e(TAG, mSubTag +" Problem initializing the server socket!!");
                if(mWearableDataListener != null) {
                    connectionFailed(51, mSocketId);
                }
                return Integer.MIN_VALUE;
            }
        }
        // The 17400 message makes ServerSocketHandler.initalize bind and accept on the socket
        // thread.
        mServerSocketThread.getServerSocketMsgHandler().sendMessage(msg);
        return mSocketId;

    }

    /**
     * Queues the bytes for the socket thread, where they are written followed by the end marker.
     * Returns 0 once queued, or 52 when no socket thread handler exists, as before open or after
     * close; a failed write shows up later as connectionFailed(52).
     */
    @Override
    public int sendData(byte[] byteArray) {

        // The 17401 stage is kept, so the client's first chunk still goes to the nonce check even
        // when a send comes first.
        if (mSocketInternalStatus != 17401) {
            mSocketInternalStatus = 17402;
        }
        Message msg = new Message();
        msg.what = 17402;
        msg.obj = byteArray;

        // The array is passed by reference through msg.obj, so changes the caller makes to it
        // before the socket thread writes it would be sent.
        if (mServerSocketThread != null && mServerSocketThread.getServerSocketMsgHandler() != null) {
            mServerSocketThread.getServerSocketMsgHandler().sendMessage(msg);
            return 0;
        }
        Log.e(TAG, mSubTag + " sendData() error");

        return 52;
    }

    /*
     * Listen to connect
     */
    public void listenToConnect() {
        /* SOCKET_STATUS */
        mSocketInternalStatus = 17401;

        /* Start reading the data from Input stream */
        startReadThread();
    }

    /**
     * Marks the socket closed at once, unblocks and closes the server socket on the caller's
     * thread, then posts 17405 with the error code to both threads so each one tears down its own
     * part.
     */
    @Override
    public void close(int errorCode) {
        mSocketStatus = 187001;

        if (mLocalServerSocket != null) {
            try {
                // Accept would block forever on a socket that no client reaches, so a throwaway
                // client connects to the same name to make accept return. The dummy flag keeps
                // that connection from producing any callbacks.
                if (mAcceptWaiting) {
                    Log.d(TAG, mSubTag + "acceptWaiting is true");
                    LocalSocket dummyClient = new LocalSocket();
                    mIsDummyClient = true;
                    dummyClient.connect(new LocalSocketAddress(mIpAddress));
                    dummyClient.close();
                }

                Log.d(TAG, mSubTag + "mLocalServerSocket.Close");
                // Closing here also makes any later accept attempt fail.
                mLocalServerSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The socket thread sends the close notice for type 2, closes the streams, calls
        // onSocketDisconnected with errorCode and drops the listener.
        if (mServerSocketThread != null && mServerSocketThread.getServerSocketMsgHandler() != null) {

            /** Close the Client Socket */
            Message msg = new Message();
            msg.what = 17405;
            msg.arg1 = errorCode;
            mServerSocketThread.getServerSocketMsgHandler().sendMessage(msg);
            Log.d(TAG, mSubTag + "Send message for socketThread");
        }

        if (mServerReadThread != null && mServerReadThread.getServerReadMsgHandler() != null) {

            /** Close the Client Socket */
            Message msg = new Message();
            msg.what = 17405;
            msg.arg1 = errorCode;
            // The flag is set before the message is posted, because the read thread only handles
            // the message after its read loop ends, and the flag is what ends that loop.
            mIsReadHandlerClosedCalled = true;
            mServerReadThread.getServerReadMsgHandler().sendMessage(msg);
            Log.d(TAG, mSubTag + "Send message for readThread");
        }

        // Set last, so a chunk posted after close is labeled 17403 and never reaches the nonce
        // check.
        mSocketInternalStatus = 17405;
    }

    /*
     * Thread which provides the IO stream for the read/receive
     */
    private int startReadThread() {
        /**
         * Wait until the read thread's Handler is created. Else the handler
         * will be null and the received Data cannot be passed to the Sender
         * App.
         */
        mServerReadThread = new ServerReadThread(this);
        // Called from the socket thread right after accept, so the read thread exists only while a
        // client is connected.
        mServerReadThread.start();

        /** Check the handler's current value */
        long startTime = System.currentTimeMillis();
        long endTime = startTime;

        // The same spin-wait as in open; after 2000 ms it reports code 50 and returns 1, and
        // listenToConnect ignores that return value.
        while (mServerReadThread.getServerReadMsgHandler() == null) {
            endTime = System.currentTimeMillis();
            if ((endTime - startTime) / 1000 > 1) {
                Log.e(TAG,mSubTag + "Problem initializing the server socket!!");
                if(mWearableDataListener != null) {
                    connectionFailed(50, mSocketId);
                }
                return 1;
            }
        }
        Log.d(TAG, mSubTag + "startReadThread()");
        Message msg = new Message();
        // The single 17403 message starts the blocking read loop, which then runs inside that one
        // message until the stream ends or fails.
        msg.what = 17403;

        if (mServerReadThread != null && mServerReadThread.getServerReadMsgHandler() != null) {
            mServerReadThread.getServerReadMsgHandler().sendMessage(msg);
        }

        return 0;
    }

    /* start receive data over read socket */
    private int receiveDataOverReadSocket(byte[] readData, int readSize){

        // Wraps a chunk read on the read thread and posts it to the socket thread; msg.arg1
        // carries the chunk length, which ReceiveDataOverSocket uses to find where the chunk
        // starts in the joined buffer.
        Message msg = new Message();
        msg.arg1 = readSize;
        Bundle bundleByteData = new Bundle();
        bundleByteData.putByteArray(RECEIVED_BYTE_DATA,readData);
        msg.setData(bundleByteData);

        // Only the first chunk after accept gets 17401, the nonce check; moving to 17403 here
        // sends every later chunk straight to reassembly.
        if(mSocketInternalStatus == 17401){
            msg.what = 17401;
            mSocketInternalStatus = 17403;
        }else {
            msg.what = 17403;
        }

        // After close has removed the socket thread, the chunk is dropped.
        if (mServerSocketThread != null && mServerSocketThread.getServerSocketMsgHandler() != null) {
            mServerSocketThread.getServerSocketMsgHandler().sendMessage(msg);
        }
        return 0;
    }

    /**
     * Reports a disconnect that the client started (end of stream); close() started by the dummy
     * client stays silent.
     */
    private int receiveCloseSocketMessage(int receivedErrorCode) {
        if(mWearableDataListener != null && !mIsDummyClient) {
            mWearableDataListener.onSocketDisconnected(receivedErrorCode, mSocketId);
        } else {
            Log.e(TAG, mSubTag + "receiveCloseSocketMessage()  mWearableDataListener is null ");
        }
        return 0;
    }

    /**
     * Marks the socket closed before the callback so that code checking for 187001 does not report
     * the same failure a second time.
     */
    private void connectionFailed(int errorCode, int socketId) {
        mSocketStatus = 187001;

        /**
         * Callback not required when closing the Socket, as close is Manually
         * triggered
         */
        if(mWearableDataListener != null && !mIsDummyClient) {
            mWearableDataListener.onConnectionFailed(errorCode, socketId);
        }
    }

    /**
     * Runs on the main looper when the accept timer fires; it reports code 51 but does not close
     * the server socket, so accept keeps waiting. Always returns true.
     */
    private boolean timeOut() {
        if(mWearableDataListener != null && !mIsDummyClient) {
            Log.w(TAG, mSubTag + "Time out at connecting.");
            connectionFailed(51, mSocketId);
        }
        return true;
    }

    @Override
    public int getSocketType() {
        return mSocketType;
    }

    /**
     * Changes only the value the nonce check compares against; the socket id and the socket name,
     * both derived from the nonce at construction, stay as they were.
     */
    public void setNonce(long nonce) {
        mNonce = nonce;
    }

    @Override
    public long getNonce() {
        return mNonce;
    }

    @Override
    public int getSocketStatus() {
        return mSocketStatus;
    }

    @Override
    public int getSocketId() {
        return mSocketId;
    }


    /**
     * Runs on the Timer thread and hands the timeout over to the given looper, so timeOut()
     * runs on that looper's thread.
     */
    private static class MyTimerTask extends TimerTask {
        /**
         * Only mSocket, read once from the weak reference in the constructor, is used afterwards,
         * and it is a strong reference.
         */
        private WeakReference <WearableCommServerSocket> mWeakRef;
        private Handler mHandler = null;
        private Looper mLooper;
        private WearableCommServerSocket mSocket;

        public MyTimerTask(WearableCommServerSocket socket, Looper looper) {
            mWeakRef = new WeakReference < WearableCommServerSocket > (socket);
            mLooper = looper;
            mSocket = mWeakRef.get();
            if (mSocket == null) {
                Log.e(TAG, "[SERVER] MyTimerTask mSocket is null");
            }
        }

        /**
         * Runs on the Timer's thread; it builds the handler on the given looper and sends it an
         * empty message, so that timeOut itself runs on the looper's thread.
         */
        @Override
        public void run() {
            if( mSocket == null ) {
                Log.e(TAG, "[SERVER] MyTimerTask mSocket is null");
            } else if( mLooper == null ) {
                Log.e(TAG, "[SERVER] MyTimerTask mLooper is null");
            } else {
                mHandler = new TimerHandler(mSocket, mLooper);
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Delivers the timer's timeout to the looper given at construction.
     */
    private static class TimerHandler extends Handler {
        private WeakReference <WearableCommServerSocket> mWeakRef;
        private WearableCommServerSocket mSocket;

        public TimerHandler(WearableCommServerSocket socket, Looper looper) {
            super(looper);
            mWeakRef = new WeakReference < WearableCommServerSocket > (socket);
            mSocket = mWeakRef.get();
            if (mSocket == null) {
                Log.e(TAG, "[SERVER] TimerHandler mSocket is null");
            }
        }

        /**
         * Any message reaching this handler triggers timeOut; the message contents are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mSocket == null) {
                Log.e(TAG, "[SERVER] TimerHandler.handleMessage mSocket is null");
            } else {
                mSocket.timeOut();
            }
        }
    }

    /**
     * Looper thread that runs the blocking read loop, so reads never hold up sends or message
     * handling on the socket thread.
     */
    public static class ServerReadThread extends Thread {
        private ServerReadHandler mSocketHandler = null;
        private volatile Looper mServerSocketLooper = null;
        private WearableCommServerSocket mSocket = null;

        public ServerReadThread(WearableCommServerSocket mServerSocket) {
            super("WearableServerSocket2");
            mSocket = mServerSocket;
            if(mSocket == null) {
                Log.e(TAG, "[SERVER] SocketThread mSocket is null");
            }
        }

        @Override
        public void run() {
            // prepare must come before the handler is created, because the no-argument Handler
            // constructor binds to the current thread's looper.
            Looper.prepare();
            if( mSocket == null ) {
                Log.e(TAG, "[SERVER] ReadThread mSocket is null");
            } else {
                // Until this assignment getServerReadMsgHandler returns null, which is what
                // startReadThread's spin-wait polls for.
                mSocketHandler = new ServerReadHandler(mSocket);
                mServerSocketLooper = Looper.myLooper();
                Log.d(TAG, mSocket.mSubTag+"[start] ReadThread.mSocketLooper : " + mServerSocketLooper);

                /*Run the Looper, in which handlers are running on the current Thread */
                Looper.loop();
                Log.d(TAG, mSocket.mSubTag+"[end] ServerReadThread run()");
            }
        }

        /*
         * This method must be used, to stop the Looper which is running on this
         * thread.
         */
        public void destroyLooper() {
            // quit lets Looper.loop return so run() ends; clearing the handler makes
            // getServerReadMsgHandler return null from then on.
            if (mServerSocketLooper != null) {
                mServerSocketLooper.quit();
                mServerSocketLooper = null;
            }
            if(mSocketHandler != null) {
                mSocketHandler = null;
            }
        }

        /**
         * Null until run() has prepared the looper, and again after destroyLooper.
         */
        public Handler getServerReadMsgHandler() {
            return mSocketHandler;
        }
    }

    /**
     * Looper thread on which binding, accept, nonce check, sends, reassembly and shutdown all run
     * one message at a time, so these steps never overlap.
     */
    public static class ServerSocketThread extends Thread {
        private ServerSocketHandler mSocketHandler = null;
        private volatile Looper mServerSocketLooper = null;
        private WearableCommServerSocket mSocket = null;

        public ServerSocketThread(WearableCommServerSocket socket) {
            super("WearableServerSocket1");
            mSocket = socket;
            if(mSocket == null) {
                Log.e(TAG, "[SERVER] SocketThread mSocket is null");
            }
        }

        @Override
        public void run() {
            Looper.prepare();
            if( mSocket == null ) {
                Log.e(TAG, "[SERVER] SocketThread mSocket is null");
            } else {
                // Handler created here, after prepare, so it is bound to this thread; open()
                // spin-waits for this field to become non-null.
                mSocketHandler = new ServerSocketHandler(mSocket);
                mServerSocketLooper = Looper.myLooper();
                Log.d(TAG, mSocket.mSubTag+" SocketThread.mSocketLooper : " + mServerSocketLooper);

                /*Run the Looper, in which handlers are running on the current Thread*/
                Looper.loop();
            }
        }

        /*
         * This method must be used, to stop the Looper which is running on this
         * thread.
         */
        public void destroyLooper() {
            // After this, sendData returns 52 and no more messages can be posted to this thread.
            if (mServerSocketLooper != null) {
                mServerSocketLooper.quit();
                mServerSocketLooper = null;
            }
            if(mSocketHandler != null) {
                mSocketHandler = null;
            }
        }

        public Handler getServerSocketMsgHandler() {
            return mSocketHandler;
        }
    }

    /**
     * Runs on the read thread; 17403 starts the read loop and 17405 tears the thread down.
     */
    private static class ServerReadHandler extends Handler {

        private static final String Tag = "[ReadThread]";
        private final WeakReference <WearableCommServerSocket> mWeakRef;
        private WearableCommServerSocket mSocketServer;
        private String mSubTag;

        /**
         * The strong reference taken here is the one used afterwards; the tag is copied so log
         * lines match the socket's tag.
         */
        public ServerReadHandler(WearableCommServerSocket actiivty) {
            mWeakRef = new WeakReference < WearableCommServerSocket > (actiivty);
            this.mSocketServer = mWeakRef.get();
            if (mSocketServer == null) {
                Log.e(TAG, "[SERVER] ServerReadHandler mSocket is null");
            } else {
                mSubTag = mSocketServer.mSubTag;
            }
        }

        /**
         * The 17405 message sent by close() is only handled after the read loop started by 17403
         * has returned, because both run on this one looper.
         */
        @Override
        public void handleMessage(Message msg) {
            if (mSocketServer == null) {
                Log.e(TAG, "[SERVER] ServerReadHandler mSocket is null");
            } else {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 17403:
                        readHandlerReceiveDataOverSocket();
                        break;
                    case 17405:
                        readHandlerClose();
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Read the data stream from socket.
         *
         * @return true when the read loop ends without an error
         */
        private boolean readHandlerReceiveDataOverSocket() {

            // The shared scratch buffer is reused for every read; each chunk is copied out before
            // the buffer is reused.
            byte[] readBuffer = mSocketServer.mReceivedTempDataBuffer;
            if (mSocketServer.mLocalClientSocket != null && mSocketServer.mLocalClientSocketInputStream != null
                    && readBuffer != null) {
                try {
                    // Loops inside a single message, so this looper handles nothing else until the
                    // stream ends, a read throws, or the stop flag is seen after a read returns.
                    while (true) {
                        if (mSocketServer.mIsReadHandlerClosedCalled) {
                            break;
                        }
                        /**
                         * Read from Local Stream ( Same as Normal Socket
                         * Stream)
                         */
                        int readSize = mSocketServer.mLocalClientSocketInputStream.read(readBuffer);
                        // A read returns at most 65536 bytes, and one read may hold part of a
                        // message, several messages, or a marker split across two reads;
                        // reassembly on the socket thread deals with all of these.
                        Log.d(TAG, mSubTag + Tag + "readHandlerReceiveDataOverSocket() readSize : " + readSize);
                        // End of stream reports disconnect code 1 unless the socket is already
                        // closed, then ends the loop and returns true.
                        if (readSize <= 0) {
                            Log.d(TAG, mSubTag + Tag+ "ReceiveCloseSocketMessage called" + readSize);
                            if (mSocketServer.mSocketStatus != 187001 && mSocketServer.mWearableDataListener != null && !mSocketServer.mIsDummyClient) {
                                mSocketServer.mSocketStatus = 187001;
                                mSocketServer.receiveCloseSocketMessage(1);
                            }
                            break;
                        }
                        // A copy sized to readSize is what gets posted, because the scratch buffer
                        // is overwritten by the next read.
                        byte[] readData = new byte[readSize];
                        System.arraycopy(readBuffer, 0, readData, 0, readSize);
                        // Bytes from the dummy client are read but thrown away.
                        if(!mSocketServer.mIsDummyClient){
                            Log.d(TAG, mSubTag + Tag + "readHandlerReceiveDataOverSocket() wait");
                            mSocketServer.receiveDataOverReadSocket(readData, readSize);
                        }

                        // Zeroes the scratch buffer; the posted copy is not affected.
                        Arrays.fill(readBuffer, (byte)0);
                    }
                    return true;
                } catch (IOException e) {
                    // Failures are reported as 53 only while the socket is not already marked
                    // closed, so errors caused by close() itself stay silent.
                    Log.e(TAG, mSubTag + Tag +"IOException ocurred while readHandlerReceiveDataOverSocket(");
                    if(mSocketServer.mSocketStatus != 187001 && mSocketServer.mWearableDataListener != null && !mSocketServer.mIsDummyClient) {
                        mSocketServer.connectionFailed(53, mSocketServer.mSocketId);
                    }
                    e.printStackTrace();
                }catch (Exception e){
                    Log.e(TAG, mSubTag + Tag +"Exception ocurred while readHandlerReceiveDataOverSocket(");
                    if(mSocketServer.mSocketStatus != 187001 && mSocketServer.mWearableDataListener != null && !mSocketServer.mIsDummyClient) {
                        mSocketServer.connectionFailed(53, mSocketServer.mSocketId);
                    }
                    e.printStackTrace();
                }
            }else{
                // Reached when the stream was never opened, as after a dummy-client accept, or
                // when the scratch buffer is gone; a real client gets code 53.
                Log.e(TAG, mSubTag + Tag + "Check null is false. readHandlerReceiveDataOverSocket()");
                if(mSocketServer.mWearableDataListener != null && !mSocketServer.mIsDummyClient) {
                    mSocketServer.connectionFailed(53, mSocketServer.mSocketId);
                }

            }

            return false;
        }

        /**
         * Drops any further read requests, quits this thread's looper and forgets the thread, so
         * the next open starts a new read thread.
         */
        private boolean readHandlerClose() {
            try {
                Log.d(TAG, mSubTag + Tag+ "readHandlerClose");
                if (mSocketServer.mServerReadThread != null) {
                    if(mSocketServer.mServerReadThread.getServerReadMsgHandler() != null){
                        // Removes only 17403 messages still in the queue; the loop that is running
                        // has already returned.
                        mSocketServer.mServerReadThread.getServerReadMsgHandler().removeMessages(17403);
                    }

                    mSocketServer.mServerReadThread.destroyLooper();
                    mSocketServer.mServerReadThread = null;

                    // Clears the dummy flag once the read side is gone; the next open clears it
                    // again.
                    mSocketServer.mIsDummyClient = false;

                }

            } catch (Exception e) {
                Log.e(TAG, mSubTag + Tag +"Exception ocurred while readHandlerClose()");
                if(mSocketServer.mWearableDataListener != null) {
                    mSocketServer.connectionFailed(55, mSocketServer.mSocketId);
                }
                e.printStackTrace();
            }
            return true;
        }
    }

    /**
     * Runs on the socket thread and dispatches message codes 17400 to 17405 to binding and accept,
     * the nonce check, send, reassembly, end-marker write and close.
     */
    private static class ServerSocketHandler extends Handler {

        private static final String Tag = "[SocketThread]";
        private final WeakReference <WearableCommServerSocket> mWeakRef;
        private WearableCommServerSocket mSocketServer;
        private String mSubTag;

        public ServerSocketHandler(WearableCommServerSocket actiivty) {
            mWeakRef = new WeakReference < WearableCommServerSocket > (actiivty);
            mSocketServer = mWeakRef.get();
            if(mSocketServer == null) {
                Log.e(TAG, "[ServerSocketHandler] ServerSocketHandler mSocket is null");
            } else {
                mSubTag = mSocketServer.mSubTag;
            }
        }

        /**
         * The socket reference is taken once in the constructor, so a handler is tied to the
         * socket that created it.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mSocketServer == null) {
                Log.e(TAG, "[ServerSocketHandler] ServerSocketHandler mSocket is null");
            } else {
                switch (msg.what) {
                    case 17400:
                        initalize();
                        break;
                    case 17401:
                        listenConnect(msg);
                        break;
                    case 17402:
                        sendDataOverSocket(msg);
                        break;
                    case 17403:
                        ReceiveDataOverSocket(msg);
                        break;
                    case 17404:
                        finishSending();
                        break;
                    case 17405:
                        close(msg.arg1);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Binds the named server socket and blocks this thread in accept; once a client connects,
         * it sets up the streams and starts the read thread. Any failure, including bind or accept
         * throwing after close(), reports 51 unless it was the dummy client.
         */
        private boolean initalize() {
            Timer timer = new Timer();
            try {
                // Binding fails and throws if the name is already bound, for example by a second
                // socket using the fixed shared name; that reaches the catch and reports 51.
                mSocketServer.mLocalServerSocket = new LocalServerSocket(mSocketServer.mIpAddress);
                // Set before accept so that a close() from another thread knows it must connect
                // the dummy client.
                mSocketServer.mAcceptWaiting = true;

                Log.d(TAG, mSubTag + Tag + "accept start");

                // The timer fires on its own thread after TIME_OUT ms (60 s) and posts the timeout
                // to the main looper, so it runs while accept is blocked. It is cancelled as soon
                // as accept returns or fails.
                timer.schedule(new MyTimerTask(mSocketServer, Looper.getMainLooper()), TIME_OUT);

                // Blocks until a client connects; close()'s dummy client also ends this wait.
                mSocketServer.mLocalClientSocket = mSocketServer.mLocalServerSocket.accept();
                timer.cancel();
                Log.d(TAG, mSubTag + Tag + "accept end");
                // Sized to match the 65536-byte scratch buffer used by the read loop.
                mSocketServer.mLocalClientSocket.setReceiveBufferSize(65536);
                mSocketServer.mLocalClientSocketOutputStream = new BufferedOutputStream(mSocketServer.mLocalClientSocket.getOutputStream());
                // For the dummy client no input stream is made; the read handler then takes its
                // null-stream branch and stays silent because the dummy flag is set.
                if(mSocketServer.mWearableDataListener != null && !mSocketServer.mIsDummyClient) {
                    mSocketServer.mLocalClientSocketInputStream = new BufferedInputStream(mSocketServer.mLocalClientSocket.getInputStream());
                }
                // Moves the stage to 17401 before any read is possible, so the first chunk posted
                // is sure to go to the nonce check.
                mSocketServer.listenToConnect();
            } catch (Exception e) {
                // The timer must be cancelled on failure too, or its thread would later report a
                // second, timeout failure.
                timer.cancel();
                Log.e(TAG, mSubTag +Tag+ "Exception ocurred while initalize()");
                if(mSocketServer.mWearableDataListener != null && !mSocketServer.mIsDummyClient) {
                    mSocketServer.connectionFailed(51, mSocketServer.mSocketId);
                }
                e.printStackTrace();
            }
            // Cleared on both paths so a later close() does not connect a dummy client to a socket
            // that is no longer accepting.
            mSocketServer.mAcceptWaiting = false;
            return true;
        }

        /**
         * Checks the client's first chunk. If it is longer than 8 bytes, the first 8 bytes are the
         * nonce and the rest is data; otherwise the whole chunk goes to byteToLong as the nonce.
         * On a match the status becomes connected and the listener is told; on a mismatch or any
         * error code 54 is reported.
         */
        private boolean listenConnect(Message msg) {
            Bundle bundle = msg.getData();
            byte[] receivedData =  bundle.getByteArray(RECEIVED_BYTE_DATA);
            if(mSocketServer.mLocalClientSocket != null && mSocketServer.mLocalClientSocketInputStream != null && receivedData != null){
                try {
                    if (mSocketServer.mWearableDataListener != null && !mSocketServer.mIsDummyClient) {
                        byte[] nonceArray;
                        byte[] dataArray = null;
                        int copyLength = 0;
                        // Example: a 20-byte first chunk gives 8 nonce bytes and a 12-byte
                        // dataArray; a chunk of exactly 8 bytes leaves dataArray null.
                        if (receivedData.length > NONCE_LENGTH) {
                            nonceArray = new byte[NONCE_LENGTH];
                            System.arraycopy(receivedData, 0, nonceArray, 0, NONCE_LENGTH);
                            copyLength = receivedData.length - NONCE_LENGTH;
                            dataArray = new byte[copyLength];
                            System.arraycopy(receivedData, NONCE_LENGTH, dataArray, 0, copyLength);
                        } else {
                            nonceArray = receivedData;
                        }
                        long receivedNonce = WearableCommUtil.byteToLong(nonceArray);
                        // Only the first chunk after accept reaches this method. Its leading
                        // NONCE_LENGTH bytes must decode to the nonce given at construction before
                        // the connection counts as established. A mismatch reports 54 and closes
                        // the socket.
                        if (receivedNonce == mSocketServer.mNonce) {
                            Log.d(TAG, mSubTag + Tag + "Nonce is right nonce. Nonce : " + mSocketServer.mNonce);
                            // This is the only place the status becomes 187000.
                            mSocketServer.mSocketStatus = 187000;

                            // Data that came with the nonce is put at the front of this thread's
                            // queue, so it is joined before any chunk already waiting; it is
                            // handled after this message returns, which means after
                            // onConnectionSuccess.
                            if (dataArray != null) {
                                Log.d(TAG, mSubTag + Tag + "Data received with nonce. delete nonce and retry dataReceive. " + copyLength);
                                sendFirstData(dataArray, copyLength);
                            }

                            mSocketServer.mWearableDataListener.onConnectionSuccess(mSocketServer.mSocketId);
                        } else {
                            Log.e(TAG, mSubTag + Tag+ "Nonce is invalid nonce. Disconnect socket. receivedNonce : " + receivedNonce);
                            // The failure callback comes first, then the socket-level close, which
                            // posts 17405 to both threads.
                            mSocketServer.connectionFailed(54, mSocketServer.mSocketId);
                            mSocketServer.close(54);
                            // Drops chunks already queued from this client so that none of them
                            // reach reassembly before the close message is handled.
                            removeMessages(17403);
                        }
                    } else {
                        Log.e(TAG, mSubTag + Tag+ "mSocketServer.mWearableDataListener is null : " + mSocketServer.mWearableDataListener);
                    }
                    return true;
                } catch (Exception e) {
                    Log.e(TAG, mSubTag+Tag+"Exception ocurred while listenConnect(Message msg)!!");
                    if(mSocketServer.mWearableDataListener != null && !mSocketServer.mIsDummyClient) {
                        mSocketServer.connectionFailed(54, mSocketServer.mSocketId);
                    }
                    e.printStackTrace();
                }
            }else{
                Log.e(TAG, mSubTag+Tag+"Check null is false in listenConnect(Message msg). ");
                if(mSocketServer.mWearableDataListener != null && !mSocketServer.mIsDummyClient) {
                    mSocketServer.connectionFailed(54, mSocketServer.mSocketId);
                }

            }

            return false;
        }

        /**
         * Repackages the bytes after the nonce like a normal read and pushes them to the front of
         * the queue; arg1 holds their length, which reassembly uses as the chunk size.
         */
        private int sendFirstData(byte[] receivedData, int readSize){

            Message msg = new Message();
            msg.arg1 = readSize;
            Bundle bundleByteData = new Bundle();
            bundleByteData.putByteArray(RECEIVED_BYTE_DATA,receivedData);
            msg.setData(bundleByteData);
            msg.what = 17403;
            Log.d(TAG, mSubTag + Tag + "sendFirstData msg.what : "+msg.what);
            if (mSocketServer.mServerSocketThread != null && mSocketServer.mServerSocketThread.getServerSocketMsgHandler() != null) {
                mSocketServer.mServerSocketThread.getServerSocketMsgHandler().sendMessageAtFrontOfQueue(msg);
            }

            return 0;
        }

        /**
         * Writes one outgoing message: the payload, then the end marker by way of finishSending. A
         * write failure reports 52. Nothing is written when no client has been accepted.
         */
        private boolean sendDataOverSocket(Message msg) {

            LocalSocket localSS = mSocketServer.mLocalClientSocket;

            try {
                if (localSS != null ) {
                    if(mSocketServer.mLocalClientSocketOutputStream != null){
                        byte[] sendData = (byte[])msg.obj;
                        if(sendData != null){
                            // Flushes anything left in the buffered stream before the new payload
                            // is written.
                            mSocketServer.mLocalClientSocketOutputStream.flush();
                            Log.d(TAG, mSubTag + Tag + "sendDataOverSocket() sendSize : " + sendData.length);
                            mSocketServer.mLocalClientSocketOutputStream.write(sendData);
                        }else{
                            Log.e(TAG, mSubTag + Tag + "sendDataOverSocket() byteArray is null");
                        }
                    }else{
                        Log.e(TAG,mSubTag + Tag + "socketServer.localClientSocketOutputStream is null");
                    }
                    // The marker is written even when the array was null, so the client then
                    // receives a marker with no payload.
                    finishSending();
                }
            } catch (IOException e) {
                Log.e(TAG,mSubTag + Tag+"Exception ocurred while sendDataOverSocket(Message msg)");
                // Error 52 is reported whenever a listener is set, including while the dummy
                // client is in use.
                if(mSocketServer.mWearableDataListener != null) {
                    mSocketServer.connectionFailed(52, mSocketServer.mSocketId);
                }
                e.printStackTrace();
            }
            return true;
        }


        /**
         * Appends each chunk to mCompleteDataBuffer and delivers every complete message found in
         * it to onDataReceived, keeping whatever follows the last marker for the next chunk.
         * Returns true once the buffer has been processed, including when it is still waiting for
         * a marker.
         */
        private boolean ReceiveDataOverSocket(Message msg) {
            Bundle bundleByteData = msg.getData();
            // An empty bundle or empty chunk returns false and leaves the pending buffer as it
            // was.
            if(bundleByteData != null && bundleByteData.size() != 0){
                byte[] receivedData =  bundleByteData.getByteArray(RECEIVED_BYTE_DATA);
                if(receivedData != null && receivedData.length != 0){
                    int receivedDataLen = receivedData.length;

                    // With nothing pending, the buffer becomes a copy of the chunk; otherwise the
                    // chunk is added after the pending bytes.
                    if(mSocketServer.mCompleteDataBuffer == null) {
                        mSocketServer.mCompleteDataBuffer = new byte[receivedDataLen];
                        System.arraycopy(receivedData, 0, mSocketServer.mCompleteDataBuffer, 0, receivedDataLen);
                    } else {

                        // Example: 30 pending bytes plus a 20-byte chunk give a 50-byte buffer
                        // with the chunk in bytes 30 to 49.
                        byte[] mergedData = new byte[mSocketServer.mCompleteDataBuffer.length + receivedDataLen];
                        System.arraycopy(mSocketServer.mCompleteDataBuffer, 0, mergedData, 0, mSocketServer.mCompleteDataBuffer.length);
                        System.arraycopy(receivedData, 0, mergedData, mSocketServer.mCompleteDataBuffer.length, receivedDataLen);
                        mSocketServer.mCompleteDataBuffer = new byte[mergedData.length];
                        System.arraycopy(mergedData, 0, mSocketServer.mCompleteDataBuffer, 0, mergedData.length);
                    }

                    // The input-stream test means a buffer filled through a connection without an
                    // input stream is reported as failure 53.
                    if (mSocketServer.mLocalClientSocket != null && mSocketServer.mLocalClientSocketInputStream != null
                            && mSocketServer.mCompleteDataBuffer != null ) {
                        try {
                            /** Check the dataSize */
                            int currentDataSize = msg.arg1;
                            // arg1 is the chunk's own length, not the buffer's, which lets the
                            // start-of-chunk branch find where this chunk begins.
                            Log.d(TAG, mSubTag + Tag + "ReceiveDataOverSocket() currentDataSize : " + currentDataSize);

                            /* "END_OF_DATA" marker is 11 bytes long */
                            byte[] endCheck = new byte[11];
                            byte[] startCheck = new byte[11];

                            // Both checks need at least 11 bytes. A chunk or buffer shorter than
                            // that is left unchecked and cannot match the marker.
                            if (receivedData.length >= 11) {
                                System.arraycopy(receivedData, 0, startCheck, 0, 11);
                            }
                            if (mSocketServer.mCompleteDataBuffer.length >= 11) {
                                System.arraycopy(mSocketServer.mCompleteDataBuffer, mSocketServer.mCompleteDataBuffer.length - 11, endCheck, 0, 11);
                            }
                            String startCheckString = new String(startCheck, "UTF-8");
                            String endCheckString = new String(endCheck, "UTF-8");

                            Log.d(TAG, mSubTag + Tag + "ReceiveDataOverSocket() start : " + startCheckString+", end : "+endCheckString);

                            int length;
                            // The marker test on the start of this chunk comes first. In that case
                            // the chunk opens with the trailer of the previous message, so
                            // everything in the buffer before this chunk is that message. The
                            // chunk's bytes after the marker begin the next message. For example,
                            // 100 buffered bytes plus a 50-byte chunk that starts with the marker
                            // gives a 150-byte buffer: 100 bytes are delivered and 39 are kept.
                            // Otherwise the first marker anywhere in the buffer ends the message.
                            if("END_OF_DATA".equals(startCheckString)) {
                                // If nothing was pending before this chunk, length is 0 and an
                                // empty message is delivered first. An 11-byte chunk leaves a tail
                                // of 0, so the buffer is emptied after delivery.
                                length = mSocketServer.mCompleteDataBuffer.length - currentDataSize;
                                currentDataSize -= 11;
                            } else if ((length = WearableCommClientSocket.findEndMarker(mSocketServer.mCompleteDataBuffer)) >= 0) {
                                currentDataSize = mSocketServer.mCompleteDataBuffer.length - length - 11;
                            }else{
                                // No marker yet: the joined bytes stay in mCompleteDataBuffer
                                // until a later chunk completes them.
                                if(mSocketServer.mWearableDataListener != null && !mSocketServer.mIsDummyClient) {
                                    Log.d(TAG, mSubTag + Tag + "ReceiveDataOverSocket() wait");
                                    return true;
                                }
                                Log.d(TAG, mSubTag + Tag + "mWearableDataListener is null");
                                return true;
                            }

                            // Without a listener, or with the dummy client, nothing is delivered
                            // and the buffer is left as it is, marker included.
                            if(mSocketServer.mWearableDataListener != null && !mSocketServer.mIsDummyClient) {
                                // Each pass delivers the bytes before the marker, then trims the
                                // buffer to the tail after the marker and searches that tail
                                // again; the loop stops when the tail is empty or has no marker.
                                do {
                                    byte[] dataArray = new byte[length];
                                    System.arraycopy(mSocketServer.mCompleteDataBuffer, 0, dataArray, 0, length);
                                    Log.d(TAG, mSubTag + Tag + "ReceiveDataOverSocket() break. dataLength   : " + length);
                                    mSocketServer.mWearableDataListener.onDataReceived(dataArray, length, mSocketServer.mSocketId);
                                    // The carried-over tail is the last currentDataSize bytes of the
                                    // buffer, just past the marker. Further messages in it are
                                    // delivered in turn.
                                    if(currentDataSize > 0){
                                        mSocketServer.mCompleteDataBuffer = Arrays.copyOfRange(mSocketServer.mCompleteDataBuffer, mSocketServer.mCompleteDataBuffer.length - currentDataSize, mSocketServer.mCompleteDataBuffer.length);
                                        Log.d(TAG, mSubTag + Tag+ "ReceiveDataOverSocket() copyLength  : " + currentDataSize);
                                        length = WearableCommClientSocket.findEndMarker(mSocketServer.mCompleteDataBuffer);
                                        currentDataSize = mSocketServer.mCompleteDataBuffer.length - length - 11;
                                    }else{
                                        // A marker ending exactly at the end of the buffer leaves
                                        // nothing pending, so the buffer is set back to null.
                                        mSocketServer.mCompleteDataBuffer = null;
                                        length = -1;
                                    }
                                } while (length >= 0);
                            } else {
                                Log.d(TAG, mSubTag + Tag+ "mWearableDataListener is null");
                            }
                            // If the tail holds no marker, length is -1, the loop exits and the
                            // tail stays pending for the next chunk.
                            return true;

                        } catch (IOException e) {
                            Log.e(TAG, mSubTag + Tag+ "IOException ocurred while ReceiveDataOverSocket(Message msg)");
                            if(mSocketServer.mWearableDataListener != null && !mSocketServer.mIsDummyClient) {
                                mSocketServer.connectionFailed(53, mSocketServer.mSocketId);
                            }
                            e.printStackTrace();
                        } catch (Exception e) {
                            Log.e(TAG, mSubTag + Tag+ "Exception ocurred while ReceiveDataOverSocket(Message msg)");
                            if(mSocketServer.mWearableDataListener != null && !mSocketServer.mIsDummyClient) {
                                mSocketServer.connectionFailed(53, mSocketServer.mSocketId);
                            }
                            e.printStackTrace();
                        }

                    }else{
                        Log.e(TAG, mSubTag + Tag + "Check null is false. ReceiveDataOverSocket()");
                        if(mSocketServer.mWearableDataListener != null && !mSocketServer.mIsDummyClient) {
                            mSocketServer.connectionFailed(53, mSocketServer.mSocketId);
                        }
                    }
                }else{
                    Log.e(TAG, mSubTag + Tag + "receivedData is null ");
                    return false;
                }
            }else{
                Log.e(TAG, mSubTag + Tag+ "bundleByteData is null ");
                return false;
            }
            return false;
        }

        /**
         * Writes the 11-byte "END_OF_DATA" marker and flushes, which closes off the current
         * message for the client; a failure reports 52.
         */
        private boolean finishSending() {

            if(mSocketServer.mLocalClientSocket != null && mSocketServer.mLocalClientSocketOutputStream != null){
                try {
                    // The marker goes out right after the payload on the same stream, so a payload
                    // that itself holds these bytes would be split at that point by the client.
                    mSocketServer.mLocalClientSocketOutputStream.write("END_OF_DATA".getBytes("UTF-8"));
                    mSocketServer.mLocalClientSocketOutputStream.flush();
                    Log.d(TAG, mSubTag + Tag+ "FINISH_SENDING");
                } catch (IOException e) {
                    Log.e(TAG, mSubTag + Tag+ "Exception ocurred while finishSending()");
                    if(mSocketServer.mWearableDataListener != null) {
                        mSocketServer.connectionFailed(52, mSocketServer.mSocketId);
                    }
                    e.printStackTrace();
                }
            }

            return true;
        }
        /**
         * For two-way sockets, tells the client why the link is closing. Nothing is written while
         * the stage is 17400, the stage before a client has been accepted.
         */
        private boolean closeSending(int errorCode) {

            if(mSocketServer.mLocalClientSocket != null
                    && mSocketServer.mLocalClientSocketOutputStream != null
                    && mSocketServer.mSocketInternalStatus != 17400){
                try {
                    // The code is sent as decimal text after the prefix, for example
                    // "CLOSE_CONNECTION54"; no end marker follows it.
                    String closeConnectionMessage = "CLOSE_CONNECTION" + errorCode;
                    mSocketServer.mLocalClientSocketOutputStream.write(closeConnectionMessage.getBytes("UTF-8"));
                    mSocketServer.mLocalClientSocketOutputStream.flush();
                    Log.d(TAG, mSubTag + Tag+ "closeSending() : " + closeConnectionMessage + ", ErrorCode : " + errorCode);
                } catch (IOException e) {
                    Log.e(TAG, mSubTag + Tag+ "Exception ocurred while closeSending()");
                    if(mSocketServer.mWearableDataListener != null) {
                        mSocketServer.connectionFailed(52, mSocketServer.mSocketId);
                    }
                }
            }else{
                Log.e(TAG,mSubTag + Tag+ "check is null. socketServer.mLocalClientSocket : "+mSocketServer.mLocalClientSocket
                + ", socketServer.localClientSocketOutputStream : "+mSocketServer.mLocalClientSocketOutputStream
                + ",  socketServer.socketStatus : "+mSocketServer.mSocketInternalStatus);

            }

            return true;
        }

        /**
         * Runs on the socket thread for 17405: sends the close notice for type 2, drops pending
         * sends and chunks, closes the streams and server socket, quits this looper, reports
         * onSocketDisconnected and drops the listener.
         */
        private boolean close(int errorCode) {

            // The notice is written before the streams are closed, because it needs the output
            // stream to still be open.
            if(mSocketServer.mSocketType == 2){
                Log.d(TAG, mSubTag + Tag+ "Socket is two way. call closeSending method.");
                closeSending(errorCode);
            }else{
                Log.d(TAG, mSubTag + Tag+ "Socket is one way. don't call closeSending method.");
            }

            if (mSocketServer.mServerSocketThread != null) {

                if(mSocketServer.mServerSocketThread.getServerSocketMsgHandler() != null){
                    // Removing 17402 and 17403 means queued sends are never written and queued
                    // chunks are never delivered after a close.
                    mSocketServer.mServerSocketThread.getServerSocketMsgHandler().removeMessages(17402);
                    mSocketServer.mServerSocketThread.getServerSocketMsgHandler().removeMessages(17403);
                }

                try {

                    // Closing the input stream also makes a blocked read on the read thread fail
                    // or return, which ends its loop so its own 17405 message can run.
                    if (mSocketServer.mLocalClientSocketOutputStream != null) {
                        mSocketServer.mLocalClientSocketOutputStream.close();
                    }

                    if (mSocketServer.mLocalClientSocketInputStream != null) {
                        Log.d(TAG, mSubTag + Tag+ "localClientSocketInputStream.close called");
                        mSocketServer.mLocalClientSocketInputStream.close();
                    }

                } catch (IOException e) {
                    Log.e(TAG, mSubTag + Tag+ "Exception ocurred while close()");
                    if(mSocketServer.mWearableDataListener != null) {
                        mSocketServer.connectionFailed(55, mSocketServer.mSocketId);
                    }
                    e.printStackTrace();
                }

                try {

                    // The server socket may already have been closed by close() on the caller's
                    // thread; a failure here reports 55.
                    if (mSocketServer.mLocalServerSocket != null) {
                        mSocketServer.mLocalServerSocket.close();
                    }

                } catch (IOException e) {
                    Log.e(TAG, mSubTag + Tag+ "Exception ocurred while close()");
                    if(mSocketServer.mWearableDataListener != null) {
                        mSocketServer.connectionFailed(55, mSocketServer.mSocketId);
                    }
                    e.printStackTrace();
                }



                // After this, getServerSocketMsgHandler is unreachable through the socket, so
                // sendData returns 52 and later close() calls post nothing to this thread.
                if (mSocketServer.mServerSocketThread != null) {
                    mSocketServer.mServerSocketThread.destroyLooper();
                    mSocketServer.mServerSocketThread = null;
                }

                // This is the only place a close started by close() reaches onSocketDisconnected,
                // and it passes the errorCode given to close().
                if (mSocketServer.mWearableDataListener != null && !mSocketServer.mIsDummyClient) {
                    Log.d(TAG, mSubTag + Tag+ "receiveCloseSocketMessage()  ");
                    mSocketServer.mWearableDataListener.onSocketDisconnected(errorCode, mSocketServer.mSocketId);
                }else{
                    Log.e(TAG, mSubTag + Tag+ "receiveCloseSocketMessage()  mWearableDataListener is null ");
                }
                // With the listener gone, every later callback guarded by a listener check is
                // skipped until a new socket object is made.
                mSocketServer.mWearableDataListener = null;
                mSocketServer.mIsDummyClient = false;

                // Both buffers are dropped, so any partial message still pending is lost.
                mSocketServer.mReceivedTempDataBuffer = null;
                mSocketServer.mCompleteDataBuffer = null;
            }
        return true;
        }
    }
}

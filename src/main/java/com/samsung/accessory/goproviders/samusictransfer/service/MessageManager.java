/*
 * Routes JSON text messages between this side and the peer over the accessory socket. Incoming
 * bytes from the connection manager's receive listener become a string, their message id is read,
 * and the receiver registered for that id handles them; a receiver may answer through send.
 * Outgoing messages are queued on a handler bound to the service thread's looper. That handler
 * asks the connection manager for a socket, then writes the JSON on a new thread. release clears
 * the receivers and drops queued sends.
 */
package com.samsung.accessory.goproviders.samusictransfer.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.samsung.accessory.goproviders.samusictransfer.service.message.BaseMessage;
import com.samsung.accessory.goproviders.samusictransfer.utils.MessageUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

class MessageManager implements TransferService.Releasable {
    private static final String TAG = MessageManager.class.getSimpleName();

    /**
     * Channel every outgoing message is written on; incoming data is dispatched whatever channel
     * it arrived on.
     */
    private static final int CHANNEL_ID = 1001;

    /**
     * One receiver per message id; registering a second receiver with the same id replaces the
     * first.
     */
    private final Map<String, MessageReceiver> mMessageReceivers = new HashMap<>();
    private final Handler mWorkerHandler;

    private final TransferService.ConnectionManager mConnectionManager;
    /**
     * Holds only the most recently started sender thread; each send replaces it.
     */
    private SocketThread mSocketThread;

    public MessageManager(final TransferService.ConnectionManager connectionManager) {
        mWorkerHandler = new MessageHandler(TransferService.ServiceThread.getLooper());

        mConnectionManager = connectionManager;
        mConnectionManager.addOnSocketReceiveListener(new TransferService.OnSocketReceiveListener() {
            @Override
            public void onReceive(int channelId, byte[] data) {
                // Decoded with the platform default charset, matching getBytes in SocketThread.
                String message = new String(data);
                iLog.d(TAG, "onReceive - channelId:" + channelId + ", message:" + message);

                try {
                    // A JSONException here, for example on text that is not JSON, is printed and
                    // the message is dropped.
                    String messageId = MessageUtils.getMsgId(message);
                    MessageReceiver listener = mMessageReceivers.get(messageId);
                    if (listener != null) {
                        listener.onReceive(MessageManager.this, message);
                    } else {
                        iLog.w(TAG, "onReceive - not registered receiver");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void registerMessageReceiver(MessageReceiver receiver) {
        mMessageReceivers.put(receiver.getMessageId(), receiver);
    }

    public void send(BaseMessage message) {
        // Sending goes through the handler so serialization and the socket request run on the
        // service thread instead of the caller's thread.
        Handler handler = mWorkerHandler;
        Message msg = handler.obtainMessage();
        msg.obj = message;
        handler.sendMessage(msg);
    }

    @Override
    public void release() {
        mMessageReceivers.clear();
        // Passing null removes every pending send not yet handled; a sender thread already started
        // is not touched.
        mWorkerHandler.removeCallbacksAndMessages(null);
    }

    private final class MessageHandler extends Handler {
        // thread - TransferService
        public MessageHandler(Looper looper) {
            super(looper);
        }

        // thread - TransferService
        @Override
        public void handleMessage(Message msg) {
            final BaseMessage message = (BaseMessage) msg.obj;

            mConnectionManager.getSocketAsync(new TransferService.OnGetSocketListener() {
                @Override
                public void onResult(@Nullable ServiceSocket socket) {
                    // With no socket the message is dropped and not retried.
                    if (socket == null) {
                        iLog.e(TAG, "getSocketAsync - socket is null");
                        return;
                    }

                    try {
                        String messageText = message.toJSON().toString();
                        // A fresh thread per message keeps the socket write off the service
                        // thread.
                        mSocketThread = new SocketThread(socket, messageText);
                        mSocketThread.start();

                        iLog.d(TAG, "sendMessage : " + messageText);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    static class SocketThread extends Thread {
        private final ServiceSocket mSocket;
        private final String mData;

        public SocketThread(ServiceSocket socket, String data) {
            super("THR::SocketThread");
            mSocket = socket;
            mData = data;
        }

        @Override
        public void run() {
            super.run();

            try {
                iLog.d(TAG, "SocketThread connected : " + mSocket.isConnected());
                mSocket.send(CHANNEL_ID, mData.getBytes());
                iLog.d(TAG, "sendMessage: " + mData);
            } catch (IOException e) {
                iLog.e(TAG, "SocketThread - IOException");
                e.printStackTrace();
            } catch (Exception e) {
                iLog.e(TAG, "SocketThread - Exception");
                e.printStackTrace();
            }
        }
    }

    interface MessageReceiver {
        @NonNull
        String getMessageId();

        void onReceive(MessageManager messageManager, String message);
    }
}

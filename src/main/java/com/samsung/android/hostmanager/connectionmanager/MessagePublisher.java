/*
 * Runs a worker thread that delivers outgoing messages to clients over Android Messengers. Event
 * messages (type 4) are broadcast to every event subscriber held by SubscriberManager, and
 * response messages (type 3) go to the one Messenger stored under the message's ID, which is then
 * removed. putQ enqueues and starts the thread if it is not running, and setStopFlag ends the loop
 * after the messages already queued.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.hostmanager.connectionmanager.iface.CVMessage;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * It receives the message through mQueue and send the message to user by Messenger.
 *
 */
public class MessagePublisher extends Thread {
    private static String TAG = "MessagePublisher";
    private static final int finishCmd = 0;

    private ConnectionManager mConnectionManager = null;
    private SubscriberManager mSubscriberManager = null;

    private LinkedBlockingQueue<CVMessage> mQueue = null;
    private boolean mStopFlag = false;

    public MessagePublisher(ConnectionManager cm) {
        super("THR:CM:MessagePublisher");
        mConnectionManager = cm;
        mSubscriberManager = mConnectionManager.getSubscriberManager();

        mQueue = new LinkedBlockingQueue<CVMessage>();

        mStopFlag = false;
    }

    /**
     * Messages of other types are dropped.
     */
    private void handleMessage(CVMessage cvm) {
        // 4: event message, 3: response message
        if (cvm.getMsgType() == 4) {
            DLog.d_service(TAG, "handleMessage msgType:"+cvm.getMsgType());
            handleEventMessage(cvm);
        } else if (cvm.getMsgType() == 3) {
            handleResponseMessage(cvm);
        }
    }

    private void handleEventMessage(CVMessage cvm) {
        DLog.d_service(TAG, "Get event subscribers");
        // This is the live list from SubscriberManager; its iterator works on a snapshot, so
        // removing a failed subscriber inside the loop is allowed and does not change this pass.
        CopyOnWriteArrayList<Messenger> subscriberList = mSubscriberManager.getEventSubscribers();
        Iterator<Messenger> iterator = subscriberList.iterator();
        if(iterator == null) {
            DLog.w_service(TAG, "subscriberList.iterator set instance is null");
            return;
        } else {
            while(iterator.hasNext()) {
                Messenger messenger = iterator.next();
                if (messenger != null) {
                    DLog.d_service(TAG, "notify event to subscribers");
                    try {
                        Message msg = Message.obtain();
                        // The whole CVMessage travels as a parcelable under EVT_MSG_KEY in the
                        // Message's data bundle.
                        msg.getData().putParcelable("EVT_MSG_KEY", cvm);
                        DLog.v_service(TAG, "send message for subscribers");
                        messenger.send(msg);
                    }catch(RemoteException remote) {
                        DLog.w_service(TAG, "event subscriber is not exist, remove the subscriber!");
                        // A RemoteException is treated as a dead subscriber and removes it from
                        // the shared list; any other exception keeps it registered.
                        subscriberList.remove(messenger);
                    } catch (Exception ex) {
                        DLog.w_service(TAG, "event subscriber exception, not remove the subscriber!");
                    }
                }
            }
        }
    }

    private void handleResponseMessage(CVMessage cvm) {
        DLog.d_service(TAG, "Get response messenger, msg id : " + cvm.getMsgID());
        // Null when the request carried no Messenger or this ID was already answered; the response
        // is then dropped.
        Messenger resMessenger = mSubscriberManager.getResponseMessenger(cvm.getMsgID());

        if (resMessenger != null) {
            DLog.d_service(TAG, "response to messenger");
            try {
                Message msg = Message.obtain();
                msg.getData().putParcelable("RES_MSG_KEY", cvm);
                resMessenger.send(msg);
            }catch(RemoteException remote) {
                DLog.w_service(TAG, "response messenger is not exist, remove the messenger!");
            } catch (Exception ex) {
                DLog.w_service(TAG, "response messenger exception!");
            }
            // The mapping is removed whether or not the send succeeded, so each ID is answered at
            // most once.
            mSubscriberManager.removeResponseMessenger(cvm.getMsgID());
        }
    }

    /**
     * Messages queued before the finish message are still delivered before run exits.
     */
    public void setStopFlag() {
        mStopFlag = true;

        CVMessage fin = new CVMessage();
        fin.setCmdID(finishCmd);
        putQ(fin);
    }

    public synchronized boolean putQ(CVMessage msg) {
        boolean ret = false;

        if(msg == null) {
            DLog.w_service(TAG, "PutQ: CVMessage is null");
            return ret;
        }

        try {
            mQueue.put(msg);
            // A Thread can be started only once: after it has finished, start() throws
            // IllegalThreadStateException, which is caught, and putQ returns false although the
            // message stays queued.
            if(!this.isAlive()){
                DLog.d_service(TAG, "Thread has stopped");
                this.start();
            }
            ret = true;
        } catch (InterruptedException e) {
            DLog.w_service(TAG, "InterruptedException : Put Queue");
        } catch (NullPointerException e) {
            DLog.w_service(TAG, "NullPointerException : Put Queue");
        } catch (IllegalThreadStateException e) {
            DLog.w_service(TAG, "IllegalThreadStateException : Thread start");
        }

        return ret;
    }

    public void run() {

        while (true) {
            CVMessage msg = null;
            try {
                msg = mQueue.take();
            } catch (InterruptedException e) {
                DLog.w_service(TAG, "InterruptedException : Take Queue");
            } catch (NullPointerException e) {
                DLog.w_service(TAG, "NullPointerException : Take Queue");
            }

            // msg stays null after an interrupted take, so nothing is handled and the loop goes
            // straight to the stop check.
            if( msg != null) {
                this.handleMessage(msg);
            }

            if (mStopFlag) {
                break;
            }
        }

        DLog.d_service(TAG, "Stop Queue running");
        mQueue.clear();
    }
}

/*
 * Keeps two registries for message delivery: a list of Messengers that receive every event, and a
 * map from a request's message ID to the Messenger that gets that request's single reply.
 * MessageDispatcher fills the map, and MessagePublisher reads it, removes entries from it and
 * walks the list.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.os.Messenger;

import com.samsung.android.hostmanager.connectionmanager.util.DLog;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class manages the subscribers and msgIds
 *
 */
public class SubscriberManager {
    private static String TAG = "SubscriberManager";

    private CopyOnWriteArrayList<Messenger> mEventSubscriberList = null;
    private HashMap<Long, Messenger> mResponseMessengerMap = null;

    public SubscriberManager(ConnectionManager cm) {
        initialize();
    }

    private void initialize() {
        mEventSubscriberList = new CopyOnWriteArrayList<Messenger>();
        mResponseMessengerMap = new HashMap<Long, Messenger>();
    }

    /**
     * Both fields are set to null, so any later call on this instance throws NullPointerException.
     */
    public void terminate() {
        mEventSubscriberList.clear();
        mEventSubscriberList = null;
        mResponseMessengerMap.clear();
        mResponseMessengerMap = null;
    }

    /**
     * Duplicates are allowed, so a Messenger registered twice gets each event twice, and one
     * unregister removes only one copy.
     */
    public boolean registerEventSubscriber(Messenger messenger) {
        DLog.d_service(TAG, "registerEventSubscriber : " + messenger);
        return mEventSubscriberList.add(messenger);
    }

    public boolean unregisterEventSubscriber(Messenger messenger) {
        DLog.d_service(TAG, "unregisterEventSubscriber...");
        return mEventSubscriberList.remove(messenger);
    }

    public CopyOnWriteArrayList<Messenger> getEventSubscribers() {
        DLog.d_service(TAG, "getEventSubscribers...");
        // Returns the live list rather than a copy, so removals made by the caller unregister that
        // subscriber.
        return mEventSubscriberList;
    }

    public void addResponseMessenger(long identifier, Messenger responseMessenger) {

        // Null Messengers are skipped; a repeated ID replaces the earlier Messenger.
        if (responseMessenger != null) {
            mResponseMessengerMap.put(identifier, responseMessenger);
        }
    }

    public void removeResponseMessenger(long identifier) {
        mResponseMessengerMap.remove(identifier);
    }

    public Messenger getResponseMessenger(long identifier) {
        return mResponseMessengerMap.get(identifier);
    }
}

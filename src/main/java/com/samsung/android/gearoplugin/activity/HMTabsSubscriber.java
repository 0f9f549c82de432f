/*
 * Process-wide registry of tab listeners, kept in three separate lists for select, unselect and
 * connect events, with the instance created lazily by the holder class. Every subscribe,
 * unsubscribe and notify call is synchronized on the single instance, so list changes and
 * notifications never interleave across threads. Each notify method calls that list's listeners in
 * subscription order with the tab ID.
 */
package com.samsung.android.gearoplugin.activity;

import com.samsung.android.gearoplugin.util.Log;

import java.util.LinkedList;
import java.util.List;

public class HMTabsSubscriber {
    private static final String TAG = HMTabsSubscriber.class.getSimpleName();
    private List<ITabs.ISelectTabListener> selectedList;
    private List<ITabs.IUnSelectTabListener> unselectedList;
    private List<ITabs.IConnectTabListener> connectedList;

    public static HMTabsSubscriber getInstance() {
        return Holder.instance;
    }
    
    private HMTabsSubscriber() {
        selectedList = new LinkedList<ITabs.ISelectTabListener>();
        unselectedList = new LinkedList<ITabs.IUnSelectTabListener>();
        connectedList = new LinkedList<ITabs.IConnectTabListener>();

    }
    
    private static class Holder {

        private static final HMTabsSubscriber instance = new HMTabsSubscriber();
        
        private Holder() {

        }
    }
    
    /**
     * Null is ignored; the same listener added twice is stored twice and is notified twice.
     */
    public synchronized void subscribe(ITabs.ISelectTabListener listener) {
        if (verify(listener)) {
            selectedList.add(listener);
        }
    }
    /**
     * LinkedList.remove drops only the first matching entry, so a listener subscribed twice needs
     * two calls.
     */
    public synchronized void unsubscribe(ITabs.ISelectTabListener listener) {
        if (verify(listener)) {
            selectedList.remove(listener);
        }
    }
    public synchronized void subscribe(ITabs.IUnSelectTabListener listener) {
        if (verify(listener)) {
            unselectedList.add(listener);
        }
    }
    public synchronized void unsubscribe(ITabs.IUnSelectTabListener listener) {
        if (verify(listener)) {
            unselectedList.remove(listener);
        }
    }
    public synchronized void subscribe(ITabs.IConnectTabListener listener) {
        if (verify(listener)) {
            connectedList.add(listener);
        }
    }
    public synchronized void unsubscribe(ITabs.IConnectTabListener listener) {
        if (verify(listener)) {
            connectedList.remove(listener);
        }
    }
    
    private boolean verify(ITabs.TabListener listener) {
        return listener != null ? true : false;
    }

    /**
     * Listeners must not subscribe or unsubscribe from inside action(), because the list is being
     * iterated while the lock is held.
     */
    public synchronized void notifySelected(int Id) {
        Log.d(TAG, "notifySelected [" + Id + "]");
        for (ITabs.ISelectTabListener listener : selectedList) {
            listener.action(Id);
        }
    }
    
    public synchronized void notifyUnSelected(int Id) {
        Log.d(TAG, "notifyUnSelected [" + Id + "]");
        for (ITabs.IUnSelectTabListener listener : unselectedList) {
            listener.action(Id);
        }
    }
    
    public synchronized void notifyConnected(int Id) {
        Log.d(TAG, "notifyConnected [" + Id + "]");
        for (ITabs.IConnectTabListener listener : connectedList) {
            listener.action(Id);
        }
    }

}

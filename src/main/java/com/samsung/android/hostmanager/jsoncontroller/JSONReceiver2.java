/*
 * Base for message handlers: a subclass fills mMessageMap in initMessageMap with message ids and
 * their WorkType, JSONController registers those ids, and during dispatch it reads each id's
 * WorkType back through getWorkType.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public abstract class JSONReceiver2 {

    protected ConcurrentHashMap<String, JSONController.WorkType> mMessageMap
        = new ConcurrentHashMap<String, JSONController.WorkType>();

    public abstract void onWearableConnected(String address);

    public abstract void onDataAvailable(String address, String msgId, String msgFrom, JSONObject data);

    public abstract ConcurrentHashMap<String, JSONController.WorkType> initMessageMap();

    public abstract void onWearableDisconnected(String address, int channelId);


    /**
     * Recreates the map after onDestroy has nulled it and empties it before initMessageMap refills
     * it.
     */
    public void onCreate() {
        if (mMessageMap == null) {
            mMessageMap = new ConcurrentHashMap<String, JSONController.WorkType>();
        }
        mMessageMap.clear();
    }

    /**
     * Returns null for an id the map lacks; MAIN_THREAD is returned only once onDestroy has nulled
     * the map.
     */
    public JSONController.WorkType getWorkType(String msgId) {
        if (mMessageMap != null) {
            return mMessageMap.get(msgId);
        }

        return JSONController.WorkType.MAIN_THREAD;
    }

    public void onDestroy() {
        if (mMessageMap != null) {
            mMessageMap.clear();
            mMessageMap = null;
        }
    }

}

/*
 * Keeps the emergency contacts from EmergencySyncManager in step with a listener. A fresh sync
 * reads every contact, caches id-to-name and id-to-number maps, and hands a wrapped JSON payload
 * to the listener. A change notice compares the current list against those maps and reports
 * whether anything differs. Both jobs are posted to DBChangeHandler on its own HandlerThread, so
 * when they run through it the maps are touched on that one thread. emergencyDataOnChange posts
 * only after setValidConnection(true), and initEmergencyContactModelProvider posts only when
 * isFirstTimeLoad is true.
 */
package com.samsung.accessory.goproviders.sacontact.datamodel;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.samsung.accessory.goproviders.sacontact.sdk.EmergencySyncManager;
import com.samsung.accessory.goproviders.sacontact.sdk.datamodel.EmergencyContacts;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB1SecLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAContactB2EmergencyModelProvder {

    private static final String TAG = "SAModelEmergencyProvider";
    private Context mContext;

    private EmergencySyncManager mEmergencySyncManager;

    /**
     * Keyed by emergency contact id, these maps hold the baseline written by
     * prepareAllEmergencyData and read by verifyEmergencyChange.
     */
    private HashMap<Integer, String> mEmergencyNumberList;
    private HashMap<Integer, String> mEmergencyNameList;

    private Handler mHandler;
    private final int MSG_CHANGE = 100;
    private final int MSG_FRESH_SYNC = 200;
    private static final String HANDLER_THREAD_FOR_DB_MODEL =
            "handler_thread_for_Emergency_Contact_Send_db_model";

    /**
     * Gates only emergencyDataOnChange. Fresh syncs are posted whatever this holds.
     */
    private boolean mIsValidConnection = false;
    /**
     * Set to null by stopHandler, which is how the posting methods know to rebuild the thread.
     */
    HandlerThread lHandlerThread = null;

    private SAContactB2DBModelChangeListener mDBModelChangeListener;

    public SAContactB2EmergencyModelProvder(Context context, boolean isHostSamsung,
            SAContactB2DBModelChangeListener listener) {

        SAContactB1SecLog.v(TAG, "---SAEmergencyModelProvider constructor--- isHostSamsung->" + isHostSamsung);

        mContext = context;
        mDBModelChangeListener = listener;

        // The worker thread starts as soon as the provider is built.
        initHandler();
        mEmergencySyncManager = new EmergencySyncManager(mContext);

        mEmergencyNumberList = new HashMap<Integer, String>();
        mEmergencyNameList = new HashMap<Integer, String>();
    }

    public void emergencyDataOnChange() {

        if (isValidConnection()) {
            SAContactB1SecLog.v(TAG, "Valid Connection, onChange()");

            // After stopHandler, mHandler is null and obtainMessage would fail. After the thread
            // dies, a message would go to a quit looper. Rebuilding the thread first avoids both.
            if (lHandlerThread == null || !lHandlerThread.isAlive()) {
                if (mHandler != null) {
                    SAContactB1SecLog.e(TAG, "mHandler looper: " + mHandler.getLooper());
                }
                SAContactB1SecLog.e(TAG, "lHandlerThread is null or not alive, initializing it again: "
                        + lHandlerThread);
                initHandlerThread();
            }

            Message msg = mHandler.obtainMessage(MSG_CHANGE);
            mHandler.sendMessage(msg);
        } else {
            SAContactB1SecLog.e(TAG, "No Connection , onChange() will not be performed");
        }
    }

    public boolean isValidConnection() {
        SAContactB1SecLog.v(TAG, "isValidConnection:" + mIsValidConnection);
        return mIsValidConnection;
    }

    public void setValidConnection(boolean mIsValidConnection) {
        SAContactB1SecLog.v(TAG, "setValidConnection:" + mIsValidConnection);
        this.mIsValidConnection = mIsValidConnection;
    }

    public void initEmergencyContactModelProvider(boolean isFirstTimeLoad) {

        SAContactB1SecLog.d(TAG, "initContactModelProvider() isFirstTimeLoad:" + isFirstTimeLoad);
        // A false argument does nothing, so no sync is queued.
        if (isFirstTimeLoad) {

            if (lHandlerThread == null || !lHandlerThread.isAlive()) {
                if (mHandler != null) {
                    SAContactB1SecLog.e(TAG, "mHandler looper: " + mHandler.getLooper());
                }
                SAContactB1SecLog.e(TAG, "lHandlerThread is null or not alive, initializing it again: "
                        + lHandlerThread);
                initHandlerThread();
            }

            Message msg = mHandler.obtainMessage(MSG_FRESH_SYNC);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Clears the cache first, so it reflects only this read. If the read throws or returns null,
     * the maps stay empty and the listener is not called. An empty list still sends a payload with
     * zero rows.
     */
    public void prepareAllEmergencyData() {

        if (mEmergencyNumberList != null) {
            mEmergencyNumberList.clear();
        } else {
            mEmergencyNumberList = new HashMap<Integer, String>();
        }

        if (mEmergencyNameList != null) {
            mEmergencyNameList.clear();
        } else {
            mEmergencyNameList = new HashMap<Integer, String>();
        }

        try {
            SAContactB2EmergencyRowModel emergencyData;
            JSONObject emergencyJSON;

            ArrayList<EmergencyContacts> emergencyList = mEmergencySyncManager.getAllEmergencyData();
            if (emergencyList != null) {
                SAContactB1SecLog.v(TAG, "count: " + emergencyList.size());
                JSONArray emergencyJSONList = new JSONArray();

                if (emergencyList.size() > 0) {
                    int id;
                    String name, number, defaultEmergency;
                    // One row model is reused for every contact. clear resets it and toJSON builds
                    // a new JSONObject each time, so earlier entries are not changed.
                    emergencyData = new SAContactB2EmergencyRowModel();
                    EmergencyContacts emergencyValues;

                    for (int i = 0; i < emergencyList.size(); i++) {
                        emergencyValues = emergencyList.get(i);
                        id = emergencyValues.getId();
                        name = emergencyValues.getName();
                        number = emergencyValues.getNumber();
                        defaultEmergency = emergencyValues.getDefaultEmergency();
                        SAContactB1SecLog.i(TAG, "Name: " + name + ", number: " + number
                                + ", defaultEmergency: " + defaultEmergency);

                        // The cache is updated before conversion, so a row whose JSON fails still
                        // counts as known for change detection.
                        mEmergencyNumberList.put(id, number);
                        mEmergencyNameList.put(id, name);

                        emergencyData.clear();
                        emergencyData.setDisplayName(name);
                        emergencyData.setPhoneNumber(number);
                        emergencyData.setDefaultEmergency(defaultEmergency);

                        try {
                            emergencyJSON = emergencyData.toJSON();
                            addEmergencyContactList(emergencyJSONList, emergencyJSON);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    SAContactB1SecLog.e(TAG, "Emergency List is empty");
                }

                // The returned list is emptied once its values have been copied into the maps and
                // the array.
                emergencyList.clear();
                prepareEmergencyListFile(emergencyJSONList);
            }
        } catch (Exception exc) {
            SAContactB1SecLog.e(TAG, "Exception at prepareAllEmergencyData: " + exc.getMessage());
        }
    }

    /**
     * Wraps each row as {"emergency_contact": row} before appending it.
     */
    private void addEmergencyContactList(JSONArray mEmergencyJSONList, JSONObject aEmergencyJsonObject) {
        JSONObject contactRowJsonObject = new JSONObject();
        try {
            contactRowJsonObject.put("emergency_contact", aEmergencyJsonObject);
        } catch (JSONException e) {
            SAContactB1SecLog.e(TAG, "addEmergencyContactList: " + e.getMessage());
        }
        mEmergencyJSONList.put(contactRowJsonObject);
    }

    /**
     * Turns the row count and the array into one object through SAContactB2ChangeTypeBuilderModel,
     * nests it under "emergency_contacts", and passes it on. If building it throws, the listener
     * still receives the outer object without that key.
     */
    private void prepareEmergencyListFile(JSONArray mEmergencyJSONList) {
        if (mEmergencyJSONList != null) {
            SAContactB1SecLog.i(TAG, "prepareEmergencyListFile() Emergency Array Size="
                    + mEmergencyJSONList.length());
            SAContactB2ChangeTypeBuilderModel changeTypeBuilderModel =
                    new SAContactB2ChangeTypeBuilderModel(mEmergencyJSONList.length(),
                            mEmergencyJSONList);

            JSONObject jsonObject = new JSONObject();
            JSONObject jsonObjectToSend = new JSONObject();

            try {
                jsonObject = changeTypeBuilderModel.toEmergencyJSON();
                jsonObjectToSend.put("emergency_contacts", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (mDBModelChangeListener != null)
                mDBModelChangeListener.onContactEmergencyLoadComplete(jsonObjectToSend);
        }
    }

    /**
     * Returns true when the count differs, an id is absent from the cache, or the name or number
     * for an id differs. TextUtils.equals treats two nulls as equal. The default-emergency flag is
     * not compared. For example, a cache of {1:"Ann","911"} against a current row of id 1, "Ann",
     * "912" gives true. A null list gives false, and any exception gives true.
     */
    private boolean verifyEmergencyChange() {

        boolean isDBChanged = false;

        try {
            ArrayList<EmergencyContacts> emergencyList = mEmergencySyncManager.getAllEmergencyData();
            if (emergencyList != null) {
                SAContactB1SecLog.v(TAG, "count: " + emergencyList.size());

                // Both empty counts as unchanged, while one empty side falls to the size check
                // below.
                if (emergencyList.size() == 0 && mEmergencyNumberList.size() == 0) {
                    isDBChanged = false;
                } else if (emergencyList.size() == mEmergencyNumberList.size()) {
                    if (emergencyList.size() > 0) {
                        int id;
                        String name, number;
                        EmergencyContacts emergencyValues;

                        for (int i = 0; i < emergencyList.size(); i++) {
                            emergencyValues = emergencyList.get(i);
                            id = emergencyValues.getId();
                            name = emergencyValues.getName();
                            number = emergencyValues.getNumber();

                            if (!mEmergencyNameList.containsKey(id)) {
                                return true;
                            }

                            if (!TextUtils.equals(mEmergencyNameList.get(id), name)) {
                                return true;
                            }

                            if (!mEmergencyNumberList.containsKey(id)) {
                                return true;
                            }

                            if (!TextUtils.equals(mEmergencyNumberList.get(id), number)) {
                                return true;
                            }
                        }
                    }
                } else {
                    isDBChanged = true;
                }
            }
        } catch (Exception exc) {
            isDBChanged = true;
            SAContactB1SecLog.e(TAG, "Exception at verifyEmergencyChange: " + exc.getMessage());
        }

        return isDBChanged;
    }

    /**
     * Runs on the worker thread. MSG_CHANGE always reports its result to the listener, whether
     * true or false. MSG_FRESH_SYNC rebuilds the cache and sends the full list.
     */
    private class DBChangeHandler extends Handler {
        public DBChangeHandler(Looper aLooper) {
            super(aLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            SAContactB1SecLog.i(TAG, "DBChangeHandler handleMessage()");
            if (MSG_CHANGE == msg.what) {
                boolean result = verifyEmergencyChange();
                SAContactB1SecLog.v(TAG, "MSG_CHANGE Emergency table is change: " + result);
                mDBModelChangeListener.onContactEmergencyDBChangeListner(result);
            } else if (MSG_FRESH_SYNC == msg.what) {
                SAContactB1SecLog.i(TAG, "Handle MSG_FRESH_SYNC prepareAllEmergencyData()");
                prepareAllEmergencyData();
            }
        }
    } // END INNER CLASS - DBChangeHandler

    /**
     * Builds the thread only while no handler exists.
     */
    private void initHandler() {
        if (mHandler == null) {
            SAContactB1SecLog.i(TAG, "--inside initHandler--");
            initHandlerThread();
        }
    }

    /**
     * Always starts a new thread. getLooper blocks until that thread has prepared its looper, so
     * the handler is bound to a live looper.
     */
    private void initHandlerThread() {
        SAContactB1SecLog.i(TAG, "--inside initHandlerThread--");
        if (mHandler != null) {
            SAContactB1SecLog.e(TAG, "mHandler looper: " + mHandler.getLooper());
        }
        lHandlerThread = new HandlerThread(HANDLER_THREAD_FOR_DB_MODEL);
        lHandlerThread.start();
        mHandler = new DBChangeHandler(lHandlerThread.getLooper());
    }

    /**
     * Quitting the looper drops any queued syncs, and the nulled fields make the next post rebuild
     * the thread.
     */
    public void stopHandler() {
        if (lHandlerThread != null) {
            lHandlerThread.getLooper().quit();
            lHandlerThread = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}

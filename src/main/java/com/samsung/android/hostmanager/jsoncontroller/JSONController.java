/*
 * Routes JSON messages from a connected wearable to every receiver registered for the message id.
 * onCreate asks each receiver in the fixed array for its map of message ids to WorkType and builds
 * mMsgMap from them. onDataAvailable parses the text, unwraps general messages to their inner
 * payload, then for each matching receiver either posts a Request to the main-thread handler,
 * submits one to the cached thread pool, or calls the receiver on the caller's thread. The pool is
 * created in onWearableConnected and shut down in onWearableDisconnected, so SUB_THREAD work is
 * accepted only between those calls. The main handler exists only between onCreate and onDestroy.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.pm.PMLogFileManager;
import com.samsung.android.hostmanager.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONController {
    private static final String TAG = JSONController.class.getSimpleName();
    /**
     * Shared instance, created lazily by the first getInstance call.
     */
    private static JSONController instance = null;
    private ExecutorService mExecutor;
    private static final String EXECUTOR_THREAD_NAME = "JSONReceiverThread";
    private Handler mMainThreadHandler;

    public enum WorkType {
        MAIN_THREAD,
        SUB_THREAD,
        CURRENT_THREAD
    }

    /**
     * The array order sets the order in which receivers get onCreate, connect, disconnect and
     * destroy callbacks, and the order of receivers in each mMsgMap list.
     */
    private JSONReceiver2[] mReceiver2 = new JSONReceiver2[]{
            ConnectionExchangeJSONReceiver.getInstance()
            , GearSTPluginJSONReceiver.getInstance()
            , SAJSONReceiver.getInstance()
            , ClockSettingsJSONReceiver.getInstance()
            , PMJSONReceiver.getInstance()
            , WatchFaceJSONReceiver.getInstance()
            , SettingsJSONReceiver.getInstance()
            , AppsDataJSONReceiver.getInstance()
            , HomeScreenJSONReceiver.getInstance()
            , IMEJSONReceiver.getInstance()
            , BnRJSONReceiver.getInstance()
            , ControlMyDeviceJSONReceiver.getInstance()
            , SendLogConnectionSetting.getInstance()
            , TimeJSONReceiver.getInstance()
            , CircleJSONReceiver.getInstance()
            , PMLogFileManager.getInstance()
            , PushJSONReceiver.getInstance()
            , BatteryStateJSONReceiver.getInstance()
            , CFJSONReceiver.getInstance()
            , ESimJSONReceiver.getInstance()
    };

    /**
     * Maps a message id to the receivers that registered it, in registration order; a receiver
     * registered twice for one id is delivered to twice.
     */
    private HashMap<String, ArrayList<JSONReceiver2>> mMsgMap = new HashMap<String, ArrayList<JSONReceiver2>>();
    /**
     * Set by onCreate and cleared by onDestroy, so a second onCreate cannot register every
     * receiver again and cause duplicate deliveries.
     */
    private boolean created = false;

    private void initializeExecutor() {
        // Every thread the cached pool creates gets the same name; idle threads are reused and new
        // ones are made when none are free.
        mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {

            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, EXECUTOR_THREAD_NAME);
            }
        });
    }

    public static JSONController getInstance() {
        if (instance == null) {
            instance = new JSONController();
        }

        return instance;
    }

    private JSONController() {

    }

    public void onCreate() {
        Log.d(TAG, "onCreate");

        if (created) {
            Log.e(TAG, "Already created");
            return;
        }

        // The receiver's onCreate clears its own message map, so it must run before initMessageMap
        // fills that map again.
        for (JSONReceiver2 r : mReceiver2) {
            r.onCreate();
            ConcurrentHashMap<String, WorkType> msgMap = r.initMessageMap();
            registerReceiverWithMessage(r, msgMap);
        }
        created = true;

        // MAIN_THREAD dispatch and callMessageInternally rely on this handler, so messages that
        // arrive before onCreate cannot use the main thread.
        mMainThreadHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * A null map registers nothing; otherwise the receiver is appended to the list for every key
     * in the map.
     */
    public void registerReceiverWithMessage(JSONReceiver2 receiver, ConcurrentHashMap<String, WorkType> msgMap) {
        if (msgMap == null) {
            return;
        }

        for (String msg : msgMap.keySet()) {
            ArrayList<JSONReceiver2> receivers = mMsgMap.get(msg);

            if (receivers == null) {
                receivers = new ArrayList<JSONReceiver2>();
            }
            receivers.add(receiver);
            // The put is needed only for a newly created list; an existing list has already been
            // changed in place.
            mMsgMap.put(msg, receivers);
        }
    }

    public void onWearableConnected(String wearableAddress) {
        com.samsung.android.hostmanager.log.Log.d(TAG, "onWearableConnected");
        for (JSONReceiver2 receiver : mReceiver2) {
            receiver.onWearableConnected(wearableAddress);
        }
        // A fresh pool is created on each connect because the pool shut down at the last
        // disconnect rejects new tasks.
        initializeExecutor();
    }

    public void onWearableDisconnected(String wearableAddress, int channelID) {
        com.samsung.android.hostmanager.log.Log.d(TAG, "onWearableDisconnected");
        // Other components are told about the disconnect, with the wearable's address, before the
        // receivers are.
        Intent refreshIntent = new Intent() ;
        refreshIntent.setAction("com.samsung.android.app.watchmanager.widget.SAPDISCONNECT");
        refreshIntent.putExtra("btAddress", wearableAddress);
        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), refreshIntent);
        for (JSONReceiver2 receiver : mReceiver2) {
            receiver.onWearableDisconnected(wearableAddress, channelID);
        }
        // shutdown lets tasks that are already running finish, but later SUB_THREAD messages are
        // rejected and dropped until the next connect.
        if (mExecutor != null) {
            mExecutor.shutdown();
        }
    }

    /**
     * Synchronized, so one message is parsed and dispatched before the next; every path returns
     * false, even after delivery.
     */
    public synchronized boolean onDataAvailable(String wearableAddress, String data) {
        JSONObject jData = null;
        String msgId = null;
        String from = null;

        if (TextUtils.isEmpty(data)) {
            Log.d(TAG, "onDataAvailable() delivered data is empty");
            return false;
        } else {
            try {
                jData = new JSONObject(data);
                // A missing msgId throws JSONException, leaving msgId null so the check below
                // rejects the message.
                msgId = (String) jData.get("msgId");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (jData == null || TextUtils.isEmpty(msgId)) {
                Log.d(TAG, "onDataAvailable() delivered data can't be parsed to JSONObject");
                return false;
            }
        }

        Log.d(TAG, "onDataAvailable() msgId : " + msgId + " data size : " + data.length());

        // For ids JSONUtil treats as general, the envelope carries "from" and a string "data"
        // holding the real message, which replaces the envelope:
        // {"msgId":G,"from":"x","data":"{\"msgId\":\"m1\"}"} is delivered as m1 with from "x".
        if (JSONUtil.isGeneralMessage(msgId)) {
            from = (String) JSONUtil.fromJSON(jData, "from");

            String actualData = (String) JSONUtil.fromJSON(jData, "data");
            // Reset so that an inner payload that is not a JSON object leaves jData null and
            // triggers the array fallback below.
            jData = null;

            try {
                jData = new JSONObject(actualData);
                msgId = (String) JSONUtil.fromJSON(jData, "msgId");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Array payloads are wrapped in a JSONObject for consistency.
            if(jData == null){
                // The array is stored under "json_array_data", and the msgId comes from element 0;
                // if nothing parses, jData stays null and nothing is delivered.
                try {
                    final JSONArray json_array_data = new JSONArray(actualData);
                    jData = new JSONObject();
                    jData.put("json_array_data", json_array_data);
                    msgId = json_array_data.getJSONObject(0).getString("msgId");
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        }
        Log.d(TAG, "onDataAvailable2() change it to the actual msgId : " + msgId);

        if (!TextUtils.isEmpty(msgId) && jData != null) {
            ArrayList<JSONReceiver2> receivers = mMsgMap.get(msgId);

            // An id that no receiver registered is not delivered.
            if (receivers == null || receivers.isEmpty()) {
                return false;
            }

            for (JSONReceiver2 r : receivers) {
                WorkType type = r.getWorkType(msgId);

                Log.d(TAG, "onDataAvailable2() msgId : " + msgId + " will be delivered to " + r + " worker type : " + type.toString());

                switch (type) {
                    case MAIN_THREAD: // Main Thread
                        // Every receiver of this id gets the same jData object.
                        mMainThreadHandler.post(new Request(wearableAddress, msgId, from, jData, r));
                        break;

                    case SUB_THREAD: // Sub Thread
                        // mExecutor is null before the first onWearableConnected, so such messages
                        // are only logged.
                        if (mExecutor == null) {
                            Log.e(TAG, "onDataAvailable2() no executor, msgId : " + msgId + " dropped");
                            break;
                        }
                        try {
                            mExecutor.execute(new Request(wearableAddress, msgId, from, jData, r));
                        } catch (RejectedExecutionException e) {
                            Log.e(TAG, "onDataAvailable2() executor is shut down, msgId : " + msgId + " dropped");
                        }
                        break;

                    case CURRENT_THREAD: // Current Thread
                        // Runs synchronously on the caller's thread while this controller's lock
                        // is held, so no other message is dispatched until it returns.
                        r.onDataAvailable(wearableAddress, msgId, from, jData);
                        break;

                    default:
                        break;
                }
            }
        }

        return false;
    }

    /**
     * Clearing created lets a later onCreate register the receivers again.
     */
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        created = false;
        for (JSONReceiver2 r : mReceiver2) {
            r.onDestroy();
        }
        mMsgMap.clear();
        mMsgMap = new HashMap<String, ArrayList<JSONReceiver2>>();
        if (mMainThreadHandler != null) {
            // Removing all callbacks discards MAIN_THREAD requests and internal calls that were
            // posted but have not run yet.
            mMainThreadHandler.removeCallbacksAndMessages(null);
            mMainThreadHandler = null;
        }
    }

    /**
     * Carries the arguments of one delivery so the receiver can be called later on the main thread
     * or a pool thread.
     */
    public class Request implements Runnable {
        private String mDeviceId;
        private String mMsgId;
        private String mMsgFrom;
        private JSONObject mData;
        private JSONReceiver2 mReceiver;

        Request(String deviceId, String msgId, String msgFrom, JSONObject data, JSONReceiver2 receiver) {
            mDeviceId = deviceId;
            mMsgId = msgId;
            mMsgFrom = msgFrom;
            mData = data;
            mReceiver = receiver;
        }

        @Override
        public void run() {
            mReceiver.onDataAvailable(mDeviceId, mMsgId, mMsgFrom, mData);
        }
    }

    /**
     * The message is handled later, on the main thread, by the same path as wearable data; nothing
     * happens while the handler is null, before onCreate or after onDestroy.
     */
    public void callMessageInternally(final String wearableAddress, final String data) {
        Log.d(TAG, "callMessageInternally() starts...");

        if (mMainThreadHandler != null) {
            mMainThreadHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d(TAG, "callMessageInternally() call onDataAvailable()...");
                                            onDataAvailable(wearableAddress, data);
                                        }
                                    }
            );
        }
    }
}

package com.samsung.android.hostmanager.br.scloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloud backup and restore that the watch runs itself: the screens send the watch requests
 * through here (message 8001 with a "msgId" JSON), the watch's answers come back through
 * BnRJSONReceiver and go on to the screens as broadcasts and messages 8002 (backup) and 8004
 * (restore). Keeps the state of the running operation (the screens' BNR_* numbers, selection and
 * last progress) so a reopened screen can pick it up.
 */
public class SCloudBNRManagerThroughGear {
    private static final String TAG = SCloudBNRManagerThroughGear.class.getSimpleName();

    public static final int BNR_STATE_NONE = 0;
    public static final int BNR_BACKUP_START = 2;
    public static final int BNR_BACKUP_CANCEL = 3;
    public static final int BNR_RESTORE_START = 7;
    public static final int BNR_RESTORE_CANCEL = 8;
    public static final int BNR_DELETE_DEVICE = 9;
    public static final int BNR_BACKUP_PAUSE = 13;
    public static final int BNR_BACKUP_RESUME = 14;
    public static final int BNR_RESTORE_PAUSE = 15;
    public static final int BNR_RESTORE_RESUME = 16;
    public static final int BNR_BACKUP_CANCEL_DUIRING_PAUSE = 17;
    public static final int BNR_RESTORE_CANCEL_DURING_PAUSE = 18;
    public static final int BNR_GM_RESTORE_CANCEL = 19;
    public static final int BNR_DELETE_CANCEL = 20;
    public static final int BNR_GM_RESTORE_START = 21;
    public static final int BNR_GM_RESTORE_PAUSE = 22;
    public static final int BNR_CDR_RESTORE_START = 23;

    /** Selection from the backup screen (indices of the items to back up). */
    public static final int SELECTED_BACKUP_ITEMS = 1001;
    /** Selection from the restore screen (its items, then the device). */
    public static final int SELECTED_RESTORE_ITEMS = 1002;

    private static final int MSG_TO_WATCH = 8001;
    private static final int MSG_BACKUP_ITEMS = 8002;
    private static final int MSG_RESTORE_ITEMS = 8004;

    private static SCloudBNRManagerThroughGear sInstance;

    private int mCurrentStatus = BNR_STATE_NONE;
    private int mGMRestoreComplete = 0;
    private final SparseArray<String> mSelectedLists = new SparseArray<String>();
    /** The last progress answer of the running operation and its percentage, per answer message. */
    private final SparseArray<String> mProgressData = new SparseArray<String>();
    private final SparseIntArray mProgress = new SparseIntArray();

    public static synchronized SCloudBNRManagerThroughGear getInstance() {
        if (sInstance == null) {
            sInstance = new SCloudBNRManagerThroughGear();
        }
        return sInstance;
    }

    public synchronized int getCurrentStatus() {
        return mCurrentStatus;
    }

    /**
     * Sends a request of the screens to the watch. Requests that start, pause, resume or cancel an
     * operation become the current state; queries (item lists, auto backup status) leave it.
     */
    public void sendJSONDataFromAppWithId(int subId, String deviceId, int messageId, String data) {
        Log.d(TAG, "sendJSONDataFromAppWithId subId " + subId + " messageId " + messageId);
        synchronized (this) {
            if (isOperationState(subId)) {
                mCurrentStatus = subId;
            }
            if (subId == BNR_GM_RESTORE_START) {
                mGMRestoreComplete = 0;
            }
        }
        IUHostManager.getInstance().sendJSONDataFromApp(deviceId, messageId, data);
    }

    private static boolean isOperationState(int state) {
        switch (state) {
            case BNR_BACKUP_START:
            case BNR_BACKUP_CANCEL:
            case BNR_RESTORE_START:
            case BNR_RESTORE_CANCEL:
            case BNR_DELETE_DEVICE:
            case BNR_BACKUP_PAUSE:
            case BNR_BACKUP_RESUME:
            case BNR_RESTORE_PAUSE:
            case BNR_RESTORE_RESUME:
            case BNR_BACKUP_CANCEL_DUIRING_PAUSE:
            case BNR_RESTORE_CANCEL_DURING_PAUSE:
            case BNR_GM_RESTORE_CANCEL:
            case BNR_DELETE_CANCEL:
            case BNR_GM_RESTORE_START:
            case BNR_GM_RESTORE_PAUSE:
            case BNR_CDR_RESTORE_START:
                return true;
            default:
                return false;
        }
    }

    /**
     * An answer of the watch (8002 or 8004, the JSON array under "backup_items" or
     * "restore_items"): an error, a cancel or a finished progress (100) ends the current
     * operation; then the answer goes on to the screens, as their broadcast (with the selection
     * and the last progress of the operation) and as the message.
     */
    public void HostMGRResponse(Message msg) {
        Bundle data = msg.getData();
        boolean backup = msg.what == MSG_BACKUP_ITEMS;
        String items = data.getString(backup ? "backup_items" : "restore_items");
        Intent intent = new Intent(backup ? Constant.ACTION_SYSTEM_SCLOUD_BACKUP_THROUGH_GEAR
                : Constant.ACTION_SYSTEM_SCLOUD_RESTORE_THROUGH_GEAR).putExtras(data).putExtra("what", msg.what);
        try {
            JSONObject first = new JSONArray(items).getJSONObject(0);
            String msgId = first.optString("msgId");
            int errorCode = first.optInt("error_code", 0);
            int progress = first.optInt("progress", -1);
            Log.d(TAG, "HostMGRResponse msgId " + msgId + " error " + errorCode + " progress " + progress);
            synchronized (this) {
                if (msgId.endsWith("_progress")) {
                    mProgressData.put(msg.what, items);
                    mProgress.put(msg.what, progress);
                }
                intent.putExtra(backup ? "backup_items_list" : "restore_items_list",
                        mSelectedLists.get(backup ? SELECTED_BACKUP_ITEMS : SELECTED_RESTORE_ITEMS));
                intent.putExtra(backup ? "backup_progress_data" : "restore_progress_data", mProgressData.get(msg.what, ""));
                intent.putExtra("progress", mProgress.get(msg.what));
                if (errorCode != 0 || msgId.endsWith("_cancel") || progress >= 100) {
                    mCurrentStatus = BNR_STATE_NONE;
                    mProgressData.remove(msg.what);
                    mProgress.delete(msg.what);
                }
            }
        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "HostMGRResponse() unreadable items : " + e);
        }
        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent,
                "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");
        msg.sendToTarget();
    }

    /** Auto backup messages of the watch: it starts or cancels a backup on its own. */
    public void dataFromGear(String jsonArray) {
        try {
            JSONObject first = new JSONArray(jsonArray).getJSONObject(0);
            String msgId = first.optString("msgId");
            Log.d(TAG, "dataFromGear msgId " + msgId);
            synchronized (this) {
                if ("bnr_auto_backup_start".equals(msgId)) {
                    mCurrentStatus = BNR_BACKUP_START;
                } else if (msgId.startsWith("bnr_auto_backup_cancel")) {
                    mCurrentStatus = BNR_STATE_NONE;
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "dataFromGear() unreadable data : " + e);
        }
    }

    /** The screens' selection for an operation (1001 backup items, 1002.. restore choices). */
    public synchronized void setSelectedList(String list, int subId) {
        mSelectedLists.put(subId, list);
    }

    /** 1 once the phone side of a restore the watch started has finished. */
    public synchronized void setGMRestoreComplete(int complete) {
        mGMRestoreComplete = complete;
        if (complete == 1 && (mCurrentStatus == BNR_GM_RESTORE_START || mCurrentStatus == BNR_CDR_RESTORE_START)) {
            mCurrentStatus = BNR_STATE_NONE;
        }
    }

    /** Asks the watch to back up now, with the items last chosen on the backup screen. */
    public void doAutoBackup(Context context) {
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        JSONObject json = new JSONObject();
        try {
            json.put("msgId", "bnr_auto_backup_start");
            String selected;
            synchronized (this) {
                selected = mSelectedLists.get(SELECTED_BACKUP_ITEMS);
            }
            if (selected != null) {
                json.put("items", selected);
            }
        } catch (JSONException e) {
            Log.e(TAG, "doAutoBackup() : " + e);
            return;
        }
        Log.d(TAG, "doAutoBackup " + deviceId);
        sendJSONDataFromAppWithId(BNR_BACKUP_START, deviceId, MSG_TO_WATCH, json.toString());
    }

    /**
     * The watch went away during an operation: it ends, and the screens get an error answer for
     * it (backup or restore side).
     */
    public void handleGearDisconnectionForRestore() {
        int status;
        synchronized (this) {
            status = mCurrentStatus;
            mCurrentStatus = BNR_STATE_NONE;
        }
        if (status == BNR_STATE_NONE) {
            return;
        }
        boolean backup = status == BNR_BACKUP_START || status == BNR_BACKUP_PAUSE || status == BNR_BACKUP_RESUME
                || status == BNR_BACKUP_CANCEL || status == BNR_BACKUP_CANCEL_DUIRING_PAUSE;
        try {
            JSONObject error = new JSONObject();
            error.put("msgId", backup ? "bnr_backup_progress" : "bnr_restore_progress");
            error.put("error_code", -1);
            Bundle bundle = new Bundle();
            bundle.putString(backup ? "backup_items" : "restore_items", new JSONArray().put(error).toString());
            Message msg = HMSetupHandler.getInstance().obtainMessage(backup ? MSG_BACKUP_ITEMS : MSG_RESTORE_ITEMS);
            msg.setData(bundle);
            HostMGRResponse(msg);
        } catch (JSONException e) {
            Log.e(TAG, "handleGearDisconnectionForRestore() : " + e);
        }
    }
}

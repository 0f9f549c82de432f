package com.samsung.accessory.saproviders.saemail.backend;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;
import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_DeviceToGear;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_FullSync;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_GearAndDevice;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDataModel;
import com.samsung.android.app.watchmanager.plugin.libfactory.windowmanager.WindowManagerFactory;
import com.samsung.android.hostmanager.aidl.ICHostManagerInterface;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.sdk.accessory.SAAgentV2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class SAEmailProviderImpl extends SAAgentV2 {
    private static Context sContext;
    private static String TAG = "SAEmailProviderImpl";

    /**
     * Peer id used for every write; it stays "0" unless changed elsewhere.
     */
    private static String mConnectedPeerId = "0";
    private static int waitTime = 40000;
    /**
     * Shared by all instances and keyed by seq id, so one message is tracked at most once per seq
     * id.
     */
    private static HashMap<Long, SAEmailRetryDataStructure> mRetryItems = new HashMap<Long, SAEmailRetryDataStructure>();
    private final ArrayList<String> mRetryAck = new ArrayList<String>();
    
    private SAEmailLightStorage.RetryPendingQueue mRetryPendingQueue = new SAEmailLightStorage.RetryPendingQueue();

    private IUHostManagerInterface mIUHostManager;
    private ICHostManagerInterface mICHostManager;

    // Maps a state change name to the email app broadcast action
    private String getStateAction(String name) {
        String action = null;
        boolean isLegacy = SAEmailConfig.getEmailAppType() == SAEmailConfig.EMAIL_APP.LEGACY.TYPE();
        boolean isFlagChange = "unflagItems".equals(name) || "flagItems".equals(name) || "completeItems".equals(name);

        if ("readItems".equals(name)) {
            action = isLegacy ? "com.android.email.intent.action.READ_EMAIL_ITEM_FROM_OHTER_DEVICE"
                    : "com.samsung.android.email.intent.action.READ_EMAIL_ITEM_FROM_OHTER_DEVICE";
        } else if ("unreadItems".equals(name)) {
            action = isLegacy ? "com.android.email.intent.action.UNREAD_EMAIL_ITEM_FROM_OHTER_DEVICE"
                    : "com.samsung.android.email.intent.action.UNREAD_EMAIL_ITEM_FROM_OHTER_DEVICE";
        } else if (isFlagChange) {
            action = isLegacy ? "com.android.email.intent.action.FAVORITE_EMAIL_ITEM_FROM_OHTER_DEVICE"
                    : "com.samsung.android.email.intent.action.FAVORITE_EMAIL_ITEM_FROM_OHTER_DEVICE";
        } else if ("deleteItems".equals(name)) {
            action = isLegacy ? "com.android.email.intent.action.DELETE_EMAIL_ITEM_FROM_OHTER_DEVICE"
                    : "com.samsung.android.email.intent.action.DELETE_EMAIL_ITEM_FROM_OHTER_DEVICE";
        }
        return action;
    }

    /**
     * Never returns null: a null array gives an empty result. An element that cannot be read as an
     * int becomes id 0, so the result always has the array's length.
     */
    private long[] getStateItemIds(JSONArray jsonItemIds) {
        if (jsonItemIds == null) {
            return new long[0];
        }

        long[] itemIds = new long[jsonItemIds.length()];
        for (int i = 0; i < jsonItemIds.length(); i++) {
            long itemId = 0;
            try {
                itemId = jsonItemIds.getInt(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            itemIds[i] = itemId;
        }
        return itemIds;
    }

    /**
     * Maps to unflag 0, complete 1, flag 2; any other name gives -1.
     */
    private int getFlagValue(String name) {
        int flagVal = -1;
        if ("unflagItems".equals(name)) {
            flagVal = 0;
        } else if ("flagItems".equals(name)) {
            flagVal = 2;
        } else if ("completeItems".equals(name)) {
            flagVal = 1;
        }
        return flagVal;
    }

    private void sendAccountData(List<SAEmailJsonDM_DeviceToGear.AccountInfo> accInfoList) {
        SAEmailNotiLogs.LogD(TAG, "sendAccountData");
        final SAEmailJsonDM_DeviceToGear.EmailAccountInfoMessage accInfoMsg = new SAEmailJsonDM_DeviceToGear.EmailAccountInfoMessage(accInfoList,
                getSeqId());
        sendData(accInfoMsg);
    }

    public void sendEASPolicyData(List<SAEmailJsonDM_GearAndDevice.ITPolicyIndMessageParam> data) {
        SAEmailNotiLogs.LogD(TAG, "sendEASPolicyData");
        final SAEmailJsonDM_GearAndDevice.ITPolicyIndMessage itPolicyMsg = new SAEmailJsonDM_GearAndDevice.ITPolicyIndMessage(getSeqId(),
                data);
        sendData(itPolicyMsg);
    }

    private void initVIPListItem() {
        SAEmailNotiLogs.LogD(TAG, "initVIPListItem");

        List<SAEmailJsonDM_DeviceToGear.EmailVipListIndMessageParam> itemList = new ArrayList<SAEmailJsonDM_DeviceToGear.EmailVipListIndMessageParam>();
        Cursor cursor = null;
        Uri URI = SAEmailConfig.getVipListUri();

        try {
            cursor = sContext.getContentResolver().query(URI, null, null, null, null);
            if (cursor != null) {
                // A null cursor sends nothing, while an empty VIP list is still sent, as one entry
                // with id 0 and null fields.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String emailAddress = cursor.getString(cursor.getColumnIndex("EmailAddress"));
                        String displayName = cursor.getString(cursor.getColumnIndex("DisplayName"));
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        itemList.add(new SAEmailJsonDM_DeviceToGear.EmailVipListIndMessageParam(id, emailAddress, displayName));
                    } while (cursor.moveToNext());
                    sendVIPListData(itemList);
                } else if (cursor.getCount() == 0) {
                    // an empty VIP list is sent as a single empty entry
                    itemList.add(new SAEmailJsonDM_DeviceToGear.EmailVipListIndMessageParam(0, null, null));
                    sendVIPListData(itemList);
                }
            }
        } catch (SQLiteException e) {
            SAEmailNotiLogs.LogE(TAG, "initVIPListItem : " + e.toString());
        } finally {
            SAEmailUtils.closeCursor(cursor);
        }
    }

    public void sendVIPListData(List<SAEmailJsonDM_DeviceToGear.EmailVipListIndMessageParam> vipList) {
        // In block mode the VIP list is not sent and no seq id is used.
        if (isATTBlockMode("email-viplist-ind")) {
            return;
        }
        final SAEmailJsonDM_DeviceToGear.EmailVipListIndMessage msg = new SAEmailJsonDM_DeviceToGear.EmailVipListIndMessage(vipList,
                getSeqId());
        sendData(msg, false);
    }

    private void sendData( SAEmailJsonDataModel.JsonSerializable msg, boolean checkAckSupport){
        // Connection is requested before the message is serialized and queued.
        requestConnect();

        String jsonMsg = null;
        
        try {
            jsonMsg = msg.getLoggingString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        SAEmailNotiLogs.LogV(TAG, ">>> " + jsonMsg);
        
        // The message was built with the current seq id, so the counter advances only after
        // building. It advances even when the message is then dropped because its logging string
        // failed.
        increaseSeqId();
                        
        if( jsonMsg != null) {
            sendPendingData( msg);
        }
    }

    private void sendData( SAEmailJsonDataModel.JsonSerializable msg){
        sendData( msg, true);
    }

    /**
     * Send msg to gear asynchronously
     * .영속적 큐를 사용하여 pending msg 관리
     * 
     * @param msg
     * @return false if msg is null
     */
    private boolean sendPendingData(SAEmailJsonDataModel.JsonSerializable msg) {
        
        SAEmailNotiLogs.LogD(TAG, "***************** sendEmailData *********************");

        boolean result = true;

        // Returns false only for a null message; a message whose JSON could not be built is still
        // queued.
        if (msg == null) {
            result = false;
        } else {
            String jsonString = null;
            try {
                jsonString = msg.toJSON().toString();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            long id = 0;
            // Only ack-capable messages carry their own seq id; every other message is queued
            // under id 0.
            if (msg instanceof SAEmailJsonDataModel.Accessory_AckMessage) {
                id = (long) ((SAEmailJsonDataModel.Accessory_AckMessage) msg).getSeqId();
            }
            SAEmailRetryDataStructure retry = new SAEmailRetryDataStructure(sContext, jsonString, id);
            insertToPendingQueue(retry);

            doProcessingPendingWork();
        }
        return result;
    }

    /**
     * Writes the pending items that have not been sent yet and starts their retry timers
     * @return false if the pending queue is empty
     */
    private synchronized boolean doProcessingPendingWork() {
        SAEmailNotiLogs.LogD(TAG, "doProcessingPendingWork");
        // The loop works on a copy of a list freshly built from the persistent queue.
        ArrayList<SAEmailRetryDataStructure> pendingListFromDB = ((ArrayList<SAEmailRetryDataStructure>) fillFromPendingQueueTable().clone());
        if (pendingListFromDB.size() == 0) {
            SAEmailNotiLogs.LogD(TAG, "There is no scs pending work just return.");
            return false;
        }

        if (pendingListFromDB.size() > 0) {
            {
                for (SAEmailRetryDataStructure item : pendingListFromDB) {
                    SAEmailNotiLogs.LogD(TAG, "retry count :: " + item.getRetryCount() + " seqId :: " + item.getSeqId());
                    // Only items still at retry count 3 are written here. Dropping the count to 2
                    // right after the write keeps later passes from writing the same item again;
                    // the alarm handles further retries.
                    if (item.getRetryCount() == 3) {
                        write(mConnectedPeerId, item.getJsonString());
                        mRetryItems.put(item.getSeqId(), item);
                        SAEmailRetryDataStructure info = mRetryItems.get(item.getSeqId());
                        if (info != null ){
                            // Pushes the retry time back by waitTime; with waitTime 40000 a timer
                            // at T becomes T + 40000.
                            info.setTimerToRetryAt(info.getTimerToRetryAt() + waitTime);
                            info.setRetryCount(info.getRetryCount() - 1);
                            // The seq id does not change here, so it is passed as both the old and
                            // the new id.
                            updateRetryCountForPendingQueue(info.getSeqId(), info.getSeqId(), info.getRetryCount());
                        }
                        
                        if(mRetryItems.get(item.getSeqId()) != null) 
                            mRetryItems.get(item.getSeqId()).startAlarmService();
                    }
                }
            }
        }
        return true;
    }

    private synchronized void insertToPendingQueue( SAEmailRetryDataStructure retry) {
        SAEmailNotiLogs.LogD(TAG, "insert to pending queue()");
        
        mRetryPendingQueue.insert(retry.getSeqId(), retry.getJsonString(), retry.getRetryCount());
    }

    private synchronized ArrayList<SAEmailRetryDataStructure> fillFromPendingQueueTable() {
        
        SAEmailNotiLogs.LogD(TAG, "fillFromPendingQueueTable()");
        
        ArrayList<SAEmailRetryDataStructure> pendindItems = new ArrayList<SAEmailRetryDataStructure>();
        
        for (int i = 0; i < mRetryPendingQueue.size(); i++) {
            
            SAEmailLightStorage.RetryPendingQueue.DataSet dataSet = mRetryPendingQueue.get(i);
            
            String data = dataSet.getData();
            SAEmailNotiLogs.LogD(TAG, "fillFromPendingQueueTable data : seqId : " + dataSet.getSeqId() );
            
            long sendId = dataSet.getSeqId();
            int count = dataSet.getRetryCount();

            SAEmailRetryDataStructure retryItem = new SAEmailRetryDataStructure( sContext, data, sendId, count);

            pendindItems.add(retryItem);
        }

        return pendindItems;
    }

    private synchronized void updateRetryCountForPendingQueue(long oldId, long newId, int count) {
        SAEmailNotiLogs.LogD(TAG, "updateRetryCountForPendingQueue");
        
        SAEmailNotiLogs.LogD(TAG, "oldId = " + oldId + " count = " + count);
        SAEmailNotiLogs.LogD(TAG, "newId = " + newId );
        
        mRetryPendingQueue.update( oldId, newId, count);
    }

    private synchronized void deleteFromPendingQueueTable(long id) {
        SAEmailNotiLogs.LogD(TAG, "deleteFromPendingQueueTable");
        SAEmailNotiLogs.LogD(TAG, "id = " + id);
        
        mRetryPendingQueue.delete(id);
    }

    private void checkForAckReceived() {
        SAEmailNotiLogs.LogD(TAG, "EmailAck_Received");
        synchronized (mRetryAck) {
            // Locks are always taken as mRetryAck then mRetryItems; any other path that takes both
            // must keep this order.
            synchronized (mRetryItems) {
                // With nothing awaiting an ack, every stored ack is stale and is dropped.
                if (mRetryItems.size() == 0) {
                    mRetryAck.clear();
                } else {
                    if (mRetryAck.size() == 0) {
                        return;
                    } else {
                        for (int index = 0; index < mRetryAck.size(); index++) {
                            SAEmailJsonDM_DeviceToGear.EmailAckMessage ackMessage = new SAEmailJsonDM_DeviceToGear.EmailAckMessage();
                            try {
                                ackMessage.fromJSON(mRetryAck.get(index));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // If the stored ack fails to parse, the seqId from a fresh
                            // EmailAckMessage is used and will usually match no item, so that
                            // entry stays in the list.
                            final int seqId = ackMessage.getSeqId();
                            SAEmailNotiLogs.LogD(TAG, "seqId = " + seqId);
                            SAEmailRetryDataStructure item = mRetryItems.get((long) seqId);
                            // An ack with no matching item is kept for a later pass rather than
                            // discarded.
                            if (item != null) {

                                SAEmailNotiLogs.LogD(TAG, "matched remove item");

                                // The alarm is cancelled and the persisted row deleted along with
                                // the in-memory entry, so the message is not sent again after a
                                // restart.
                                item.cancelAlarm();
                                mRetryItems.remove((long) seqId);

                                deleteFromPendingQueueTable((long) seqId);

                                mRetryAck.remove(index);

                                // Stepping back after remove() keeps the loop from skipping the
                                // element that shifted into this index.
                                index--;
                            }
                        }
                    }
                }
            }
        }
    }
    
    private void dismissKeyguardInternal() {
        KeyguardManager km=(KeyguardManager)sContext.getSystemService(Context.KEYGUARD_SERVICE);
        WindowManagerFactory.get().dismissKeyguard(km);
    }
    private void addDefaultFlag(Intent intent) {
        // setFlags replaces any flags already on the intent instead of adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    //noti setting
    private boolean isEmailNotiEnabled() {
   
        bindHMServiceIfNeeded();
        
        List<String> nlist = null;
        
        try {
            if(mIUHostManager != null){
                nlist = mIUHostManager.getDevicesToSend("email");  
                // The service is unbound and cleared after each query, so every call binds again.
                if(mIUHostManager != null) sContext.unbindService(mHMServiceConn);
                
                mIUHostManager = null;
            }
        } catch (Exception e) {
            SAEmailNotiLogs.LogD(TAG, e.toString());    
        }
        
        // A non-null list counts as enabled even when it is empty; an unbound service or a failed
        // call counts as disabled.
        if( nlist != null ){
            SAEmailNotiLogs.LogD(TAG, "email noti enabled");
            for (String deviceId : nlist) {
                SAEmailNotiLogs.LogD(TAG, "deviceId [ " + deviceId+ "]");
                
            }
            return true;
        }else {
            SAEmailNotiLogs.LogD(TAG, "noti disabled");
            return false;
        }       
    }
   
    //hm setting
    private boolean getHostManagerSetting(final String setting) {
        // Defaults to true, so an unknown setting, an unbound service, a remote error or an empty
        // device id all allow sending.
        boolean ret = true;
        try {
            if ( "canSendMsgAlsoWhileUsingPhone".equals(setting) ) {
                bindHMServiceIfNeeded();
                if(mIUHostManager != null) {
                    ret = mIUHostManager.getShowWhileUsingPhoneSetting(null);
                }
            } else if ( "canSendMsgOnlyWearingGear".equals(setting) ) {
                bindICHMServiceIfNeeded();
                if(mICHostManager != null) {
                    String deviceId = getConnectedDeviceID();
                    // getConnectedDeviceID returns "" when no wearable is connected, which leaves
                    // the default in place.
                    if(!"".equals(deviceId)) ret = mICHostManager.getShowWhileWearingGear(deviceId);
                }
            }
        } catch (RemoteException e) {
            SAEmailNotiLogs.LogE(TAG, e.getMessage());
        }        
        SAEmailNotiLogs.LogD(TAG, setting + " [" + ret + "]");
        return ret;
    }

    // Returns the first connected wearable device id, or "" if there is none
    private String getConnectedDeviceID() {
        List<String> deviceIds = null;
        try {
            if (mICHostManager != null) {
                deviceIds = mICHostManager.getConnectedWearableDeviceID();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        String id = null;
        // Only the first connected device is used when several are reported.
        if (deviceIds != null && !deviceIds.isEmpty()) {
            id = deviceIds.get(0);
        }
        if (id == null) {
            SAEmailNotiLogs.LogD(TAG, "returnID is null or empty");
            id = "";
        }
        return id;
    }

    private boolean canSendMsgAlsoWhileUsingPhone() {
        boolean ret = getHostManagerSetting("canSendMsgAlsoWhileUsingPhone");
        return ret;
    }

    private boolean canSendMsgOnlyWearingGear() {
        boolean ret = getHostManagerSetting("canSendMsgOnlyWearingGear");
        return ret;
    }

    private void sendEmailData(String msgId, ArrayList<SAEmailJsonDM_FullSync.EmailItem> list) {
        /* Already sent states are only kept when full sync is not supported. */
        if (!isSupportFullSync()) {
            saveAlreadySentStates(list);
        }

        final SAEmailJsonDM_FullSync.EmailReceivedIndAndFetchedMailsResMessage receivedOrfetchMailResMsg = new SAEmailJsonDM_FullSync.EmailReceivedIndAndFetchedMailsResMessage(
                msgId, list, getSeqId(), isEmailNotiEnabled());

        sendData(receivedOrfetchMailResMsg);
    }

    private void sendEmailStateData(ArrayList<SAEmailJsonDM_FullSync.EmailState> list, long lastTimeStamp, int maxCount) {
        
        final SAEmailJsonDM_FullSync.EmailExistStateIndMessage extStateIndMsg = new SAEmailJsonDM_FullSync.EmailExistStateIndMessage(getSeqId(),
                list, lastTimeStamp, maxCount);
        sendData( extStateIndMsg);
    }

    private void sendEmailNotiData(ArrayList<Integer> list, boolean notiState) {
        final SAEmailJsonDM_FullSync.EmailNotiIndMessage notiIndMsg = new SAEmailJsonDM_FullSync.EmailNotiIndMessage(getSeqId(), list, notiState);
        sendData(notiIndMsg);
    }

    private void sendAckMessage(final String data) {
        // The ack is written straight to the peer, bypassing the pending queue and the seq
        // counter, and echoes the seqId of the received data. If the data has no integer seqId, no
        // ack is sent.
        try {
            JSONObject object = new JSONObject(data);
            int seqId = object.getInt("seqId");
            SAEmailJsonDM_DeviceToGear.EmailAckMessage ackMsg = new SAEmailJsonDM_DeviceToGear.EmailAckMessage(seqId);
            String jSonString = ackMsg.toJSON().toString();
            SAEmailNotiLogs.LogD(TAG, jSonString);
            write(mConnectedPeerId, jSonString);// send ack for entry data
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private int getAccountIdFromMsgId(long msgId) {
        // Stays -1 when the message row is missing or the query fails.
        int accountId = -1;
        Cursor cursor = null;
        Uri URI = SAEmailConfig.getMessageUri();
        String[] PROJ = {"accountKey"};
        String SEL = "_id =?";
        String[] ARGS = {Long.toString(msgId)};

        try {
            cursor = sContext.getContentResolver().query(URI, PROJ, SEL, ARGS, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                accountId = cursor.getInt(cursor.getColumnIndex("accountKey"));
            }
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "getAccountIdFromMsgId : " + e.toString());
        } finally {
            SAEmailUtils.closeCursor(cursor);
        }

        SAEmailNotiLogs.LogI(TAG, "getAccountIdFromMsgId() msgId : " + msgId + ", accId : " + accountId);
        return accountId;
    }

    // Reads the attachment policies of the account that owns the message
    private JSONObject getAttPolicies(long msgId) {
        int accountId = getAccountIdFromMsgId(msgId);
        JSONObject json = new JSONObject();

        final String ATTACHMENTS_ENABLED = "AttachmentsEnabled";
        final String MAX_ATTACHMENT_SIZE = "MaxAttachmentSize";

        Cursor cursor = null;
        Uri URI = SAEmailConfig.getPolicyUri();
        String[] PROJ = {"name", "value"};
        String SEL = "account_id =? AND (name =? OR name =?)";
        // With accountId -1 the query is expected to match no rows, which leaves the result empty.
        String[] ARGS = {Integer.toString(accountId), ATTACHMENTS_ENABLED, MAX_ATTACHMENT_SIZE};

        try {
            cursor = sContext.getContentResolver().query(URI, PROJ, SEL, ARGS, null);
            // Keys are present only for policies found; callers must handle a missing key.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int count = cursor.getCount();
                for (int i = 0; i < count; i++) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    if (ATTACHMENTS_ENABLED.equals(name)) {
                        String val = cursor.getString(cursor.getColumnIndex("value"));
                        // Only the exact string "true" enables attachments; any other value,
                        // including null, gives false.
                        json.put(ATTACHMENTS_ENABLED, "true".equals(val));
                        SAEmailNotiLogs.LogI(TAG, "AttachmentsEnabled : " + val);
                    } else if (MAX_ATTACHMENT_SIZE.equals(name)) {
                        int maxAttSize = cursor.getInt(cursor.getColumnIndex("value"));
                        json.put(MAX_ATTACHMENT_SIZE, maxAttSize);
                        SAEmailNotiLogs.LogI(TAG, "MaxAttachmentSize : " + maxAttSize);
                    }
                    // The loop stops at whichever comes first, the row count or the end of the
                    // cursor.
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "getAttPolicies : " + e.toString());
        } finally {
            SAEmailUtils.closeCursor(cursor);
        }
        return json;
    }

}

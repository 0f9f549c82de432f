/*
 * Turns a provider data-changed broadcast into a sync of messages that carry a correlation tag and
 * object id. Each broadcast stores the context and reschedules one handler message 300 ms ahead,
 * so a burst of broadcasts yields a single run. The handler starts a worker thread that reads
 * pending rows from the messageProvider.GearP content provider, groups them by message type,
 * reloads the matching messages through the sms, mms and chat event classes, passes them to
 * sendAddedItem, and then deletes the rows it read. The worker reads the context from a static
 * field, so the last broadcast's context is the one used.
 */
package com.samsung.accessory.saproviders.samessage.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.data.SASendMessageInfo;
import com.samsung.accessory.saproviders.samessage.db.SAAccessoryDbHelper;
import com.samsung.accessory.saproviders.samessage.event.SAChatEvent;
import com.samsung.accessory.saproviders.samessage.event.SAMmsEvent;
import com.samsung.accessory.saproviders.samessage.event.SANewMsgItem;
import com.samsung.accessory.saproviders.samessage.event.SASmsEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SAMessageProviderChangedReceiver extends BroadcastReceiver {
    public static final String TAG = "GM/SAMsgProvider";
    private static final String ACTION_SAMESSAGEPROVIDER_DATA_CHANGED =
            "com.samsung.accessory.saprovider.samessageprovicer.DATA_CHANGED";

    /**
     * Debounce delay in milliseconds between the last broadcast and the sync run.
     */
    private static final long MAX_WAIT_TIME = 300L;

    /**
     * Overwritten on each matching broadcast and read later by the worker thread.
     */
    private static Context sContext;
    private static DataChangedHandler sHandler;

    private static final int EVENT_SAMESSAGEPROVIDER_DATA_CHANGED = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_SAMESSAGEPROVIDER_DATA_CHANGED.equals(action)) {
            Log.d(TAG, "remove ACTION_REMOVED_NOTIFICATION");
            sContext = context;
            sendToHandler(EVENT_SAMESSAGEPROVIDER_DATA_CHANGED);
        }
    }

    private void sendToHandler(int event) {
        if (sHandler == null) {
            // Handler's default constructor binds it to the current thread's looper; onReceive
            // runs on the main thread, so handleMessage runs there too.
            sHandler = new DataChangedHandler();
        }
        Message msg = sHandler.obtainMessage(event);
        // Cancelling the pending message before queuing a new one restarts the 300 ms wait:
        // broadcasts at 0 ms and 200 ms lead to one run at about 500 ms.
        if (sHandler.hasMessages(EVENT_SAMESSAGEPROVIDER_DATA_CHANGED)) {
            sHandler.removeMessages(EVENT_SAMESSAGEPROVIDER_DATA_CHANGED);
        }
        sHandler.sendMessageDelayed(msg, MAX_WAIT_TIME);
    }

    private static void sendMessageItemWithObjectId() {
        Log.d(TAG, "sendMessageItemWithObjectId()");
        // get changed message with objectId() value
        ArrayList<Long> smsIds = new ArrayList<>();
        ArrayList<Long> mmsIds = new ArrayList<>();
        ArrayList<Long> imIds = new ArrayList<>();
        HashMap<Long, SASendMessageInfo> smsMessageInfo = new HashMap<>();
        HashMap<Long, SASendMessageInfo> mmsMessageInfo = new HashMap<>();
        HashMap<Long, SASendMessageInfo> imMessageInfo = new HashMap<>();
        Cursor cursor = null;

        try {
            String[] projection = {"msg_type, itemId, correlationTag, objectId"};
            Uri uri = Uri.parse("content://messageProvider.GearP/all_corrTag_and_obejctId");
            cursor = sContext.getContentResolver().query(uri, projection, null, null, null);

            // A null or empty cursor leaves every list empty. Nothing is sent and nothing is
            // deleted below.
            if (cursor != null && cursor.getCount() > 0) {
                Log.d(TAG, "sendMessageItemWithObjectId cursor cnt : " + cursor.getCount());
                while (cursor.moveToNext()) {
                    String msgType = cursor.getString(cursor.getColumnIndex("msg_type"));
                    long itemId = cursor.getLong(cursor.getColumnIndex("itemId"));
                    String corrTag = cursor.getString(cursor.getColumnIndex("correlationTag"));
                    String objectId = cursor.getString(cursor.getColumnIndex("objectId"));
                    SASendMessageInfo msgInfo = new SASendMessageInfo(corrTag, objectId);

                    if ("sms".equals(msgType)) {
                        smsIds.add(itemId);
                        smsMessageInfo.put(itemId, msgInfo);
                    } else if ("mms".equals(msgType)) {
                        mmsIds.add(itemId);
                        mmsMessageInfo.put(itemId, msgInfo);
                    } else if ("im".equals(msgType)) {
                        imIds.add(itemId);
                        imMessageInfo.put(itemId, msgInfo);
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "fail to query message provider e :" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // send SAMessage Syncdata
        if (!smsIds.isEmpty() && !smsMessageInfo.isEmpty()) {
            Log.d(TAG, "smsIds size : " + smsIds.size() + " smsMessageInfo size : "
                + smsMessageInfo.size());
            // The type number 1 passed here also goes to insertEvents below, as 0 does for mms and
            // 7 for chat, so each type uses one number in both calls.
            SASmsEvent smsEvent = new SASmsEvent(sContext, 1);
            // Ids 4 and 9 become "_id IN (4,9)"; the ids were read as longs, so the clause holds
            // only digits and commas.
            String selection = "_id IN (" + TextUtils.join(",", smsIds) + ")";
            ArrayList<SANewMsgItem> sentMsgItem =
                    smsEvent.getSentMsgByMDC(sContext, selection, null, smsMessageInfo);

            if (SAAccessoryConfig.getEnableDeletedMsgSync()) {
                // Save to DB for reconnet msg sync
                SAAccessoryDbHelper.insertEvents(sContext, 1, sentMsgItem, true);
            }
            // Send update msg sync
            smsEvent.sendAddedItem(sContext, sentMsgItem, false, 0, -1, -1);
        }
        if (!mmsIds.isEmpty() && !mmsMessageInfo.isEmpty()) {
            Log.d(TAG, "mmsIds size : " + mmsIds.size() + " mmsMessageInfo size : "
                + mmsMessageInfo.size());
            SAMmsEvent mmsEvent = new SAMmsEvent(sContext, 0);
            String selection = "_id IN (" + TextUtils.join(",", mmsIds) + ")";
            ArrayList<SANewMsgItem> sentMsgItem =
                    mmsEvent.getSentMsgByMDC(sContext, selection, null, mmsMessageInfo);

            if (SAAccessoryConfig.getEnableDeletedMsgSync()) {
                // Save to DB for reconnet msg sync
                SAAccessoryDbHelper.insertEvents(sContext, 0, sentMsgItem, true);
            }
            // Send update msg sync
            mmsEvent.sendAddedItem(sContext, sentMsgItem, false, 0, -1, -1);
        }
        if (!imIds.isEmpty() && !imMessageInfo.isEmpty()) {
            Log.d(TAG, "imIds size : " + imIds.size() + " imMessageInfo size : "
                +imMessageInfo.size());
            SAChatEvent chatEvent = new SAChatEvent(sContext, 7);
            String selection = "_id IN (" + TextUtils.join(",", imIds) + ")";
            ArrayList<SANewMsgItem> sentMsgItem = chatEvent.getSentMsgByMDC(sContext,selection,null,imMessageInfo);
            if(SAAccessoryConfig.getEnableDeletedMsgSync()){
                //Save to DB for reconnect msg sync
                SAAccessoryDbHelper.insertEvents(sContext, 7, sentMsgItem, true);
            }
            //send update msg sync
            chatEvent.sendAddedItem(sContext, sentMsgItem, false, 0, -1, -1);
        }

        // delete the corrTag and objectId rows read above; a row written since then stays for the next run
        try {
            // For sms ids 4 and 9 the clause reads "itemId IN (?,?) AND correlationTag is not null
            // AND objectId is not null" with arguments "4" and "9"; the leading text supplies the
            // opening parenthesis this string closes.
            String where = ") AND correlationTag is not null AND objectId is not null";
            // Reached only after every send step has returned; those steps sit outside any try
            // block, so an exception thrown while loading or sending ends the thread before any
            // delete and the rows stay for the next run.
            int affectCnt = 0;
            // A type with no ids issues no delete, so that type's table is untouched.
            if (!smsIds.isEmpty()) {
                affectCnt += sContext.getContentResolver().delete(Uri.parse("content://messageProvider.GearP/sms"),
                        "itemId IN (" + TextUtils.join(",", Collections.nCopies(smsIds.size(), "?")) + where,
                        smsIds.stream().map(String::valueOf).toArray(String[]::new));
            }
            if (!mmsIds.isEmpty()) {
                affectCnt += sContext.getContentResolver().delete(Uri.parse("content://messageProvider.GearP/mms"),
                        "itemId IN (" + TextUtils.join(",", Collections.nCopies(mmsIds.size(), "?")) + where,
                        mmsIds.stream().map(String::valueOf).toArray(String[]::new));
            }
            if (!imIds.isEmpty()) {
                affectCnt += sContext.getContentResolver().delete(Uri.parse("content://messageProvider.GearP/im"),
                        "itemId IN (" + TextUtils.join(",", Collections.nCopies(imIds.size(), "?")) + where,
                        imIds.stream().map(String::valueOf).toArray(String[]::new));
            }
            Log.d(TAG, "delete all_objectId affectCnt : " + affectCnt);
        } catch (Exception e) {
            // A delete failure is only logged; rows left behind are read again on the next
            // broadcast.
            Log.d(TAG, "fail to delete message provider e : " + e.getMessage());
        }
    }

    private static class DataChangedHandler extends Handler {
        private DataChangedHandler() {
            // do nothing
        }

        @Override
        public void handleMessage(Message msg) {
            int msgEvent = msg.what;
            switch (msgEvent) {
                case EVENT_SAMESSAGEPROVIDER_DATA_CHANGED:
                    handleDataChanged();
                    break;
                default:
                    break;
            }
        }

        private void handleDataChanged() {
            Log.d(TAG, "handleDataChanged()");
            // Runs on a new thread so the provider queries and sends stay off the main looper; two
            // runs can overlap if a new broadcast's delay ends before the previous thread
            // finishes.
            new Thread(new Runnable() {
                public void run() {
                    sendMessageItemWithObjectId();
                }
            }, "THR:handleDataChanged").start();
        }
    }
}

/*
 * Turns the removal of a message-app notification into a notification-clear update sent through
 * SASapServiceManager. onReceive forwards matching broadcasts only where isSecDevice holds; they
 * are kept only when the packageName extra equals the message package, and each is queued per
 * notification id with a 300 ms delay so repeats collapse. The handler then checks the id,
 * platform level and block flag and sends the update from a worker thread.
 */
package com.samsung.accessory.saproviders.samessage.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.SASyncStateManager;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel;
import com.samsung.accessory.saproviders.samessage.datamodel.SAModel;
import com.samsung.accessory.saproviders.samessage.event.SAEventType;
import com.samsung.accessory.saproviders.samessage.sync.SASapServiceManager;
import com.samsung.accessory.saproviders.samessage.utils.SAPackageInfo;

public class SANotificationReceiver extends BroadcastReceiver {
    public static final String TAG = "GM/SANotiReceiver";
    private static final String ACTION_REMOVED_NOTIFICATION = "com.samsung.accessory.goproviders.sanotificationservice.ACTION_REMOVED_NOTIFICATION";
    private static final long MAX_WAIT_TIME = 300L;
    private static NotificationHandler sHandler;
    /**
     * Keeps one Integer object per notification id. Handler matches the object argument of
     * hasMessages and removeMessages by identity, and Integer.valueOf reuses objects only from
     * -128 to 127, so without this cache two removals of id 888 would be different objects and the
     * first would not be cancelled.
     */
    private static final SparseArray<Integer> sBoxedIds = new SparseArray<>();

    private static final int EVENT_REMOVED_NOTIFICATION = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SAAccessoryConfig.isSecDevice()) {
            String action = intent.getAction();
            if (ACTION_REMOVED_NOTIFICATION.equals(action)) {
                Log.d(TAG, "remove ACTION_REMOVED_NOTIFICATION");
                sendToNotificationHandler(EVENT_REMOVED_NOTIFICATION, intent);
            }
        }
    }

    private static void sendToNotificationHandler(int event, Intent intent) {
        if (sHandler == null) {
            // Created on the main thread by onReceive, so handleMessage runs on the main looper;
            // it is created even when the intent is then filtered out.
            sHandler = new NotificationHandler();
        }

        // check whether intent is from Galexy Message
        String packageName = intent.getStringExtra("packageName");
        String msgPackageName = SAPackageInfo.getMessagePackageName();
        // A null message package name drops every broadcast.
        if (msgPackageName != null && msgPackageName.equals(packageName)) {
            Integer notificationId = boxedId(intent.getIntExtra("notificationId", -1));
            Message msg = sHandler.obtainMessage(event, notificationId);
            // Only a pending message for the same id is cancelled, so ids 123 and 888 each get
            // their own 300 ms wait.
            if (sHandler.hasMessages(EVENT_REMOVED_NOTIFICATION, notificationId)) {
                sHandler.removeMessages(EVENT_REMOVED_NOTIFICATION, notificationId);
            }
            sHandler.sendMessageDelayed(msg, MAX_WAIT_TIME);
        }
    }

    private static Integer boxedId(int id) {
        Integer boxed = sBoxedIds.get(id);
        if (boxed == null) {
            boxed = id;
            sBoxedIds.put(id, boxed);
        }
        return boxed;
    }

    private static class NotificationHandler extends Handler {
        private NotificationHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            int msgEvent = msg.what;
            // obj is always the cached Integer from sendToNotificationHandler, so unboxing does
            // not meet null.
            int notiId = (Integer)msg.obj;
            switch (msgEvent) {
                case EVENT_REMOVED_NOTIFICATION:
                    handleRemovedNotification(notiId);
                    break;
                default:
                    break;
            }
        }

        private void handleRemovedNotification(int notificationId) {
            // Below API 26 only id 888 goes on; from API 26 every id does, subject to the block
            // flag.
            if ((notificationId == 888) || (Build.VERSION.SDK_INT >= 26)) {
                if (SASyncStateManager.getBlockSyncUnderMdec()) {
                    Log.d(TAG, "getEnableSyncNotiClear is false");
                    return;
                }
                Log.d(TAG, "handleRemovedNotification(): notificationId =" + notificationId);

                // -1 is the default when the notificationId extra was absent, so no update is sent
                // for it.
                if (notificationId != -1) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            Log.d(TAG, "handleRemovedNotification(): send noti_clear_update");
                            String msgType = getNotificationMsgType(notificationId);
                            SAModel data = new SAMessageNotiSyncModel.NotiClearUpdate(true, msgType);
                            SASapServiceManager.getInstance().sendData(data);
                        }
                    }, "THR:SANotificationReceiver").start();
                }
            } else {
                Log.d(TAG, "return do nothing");
            }
        }

        private String getNotificationMsgType(int notificationId) {
            String type = SAEventType.REAL_NAME[1];
            Log.d(TAG, "message notification removed from quick panel, id = " + notificationId);
            // 123 and any unlisted id give REAL_NAME[1], 888 gives REAL_NAME[5] and 1052 gives
            // REAL_NAME[3].
            switch (notificationId) {
                case 123:
                    type = SAEventType.REAL_NAME[1];
                    break;
                case 888:
                    type = SAEventType.REAL_NAME[5];
                    break;
                case 1052:
                    type = SAEventType.REAL_NAME[3];
                    break;
                default:
                    break;
            }
            return type;
        }
    }
}

/*
 * Turns notification-item broadcasts from other apps into scheduler tasks or panel clears.
 * EventHandler delivers them as Intents in messages on its event thread, and onReceivedEvent
 * dispatches by action. An alert builds a full NotificationUnit from the extras and queues
 * FORWARD_ALERT_NOTI. A check queues FORWARD_ALERT_SYNC with only the package and ID. A clear asks
 * the notification listener held by NotificationData to remove a posted notification. The
 * NotificationData singleton is fetched once at construction.
 */
package com.samsung.accessory.goproviders.sanotificationservice.eventhandler;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.define.Constants.SchedulerTaskType;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotificationUnit;
import com.samsung.accessory.goproviders.sanotificationservice.sap.ForwardScheduler;
import com.samsung.accessory.goproviders.sanotificationservice.util.CommonUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;

public class IntentNotiEventHandler implements EventCallback {
    private static final String TAG = IntentNotiEventHandler.class.getSimpleName();

    private NotificationData mNotiData = null;

    public IntentNotiEventHandler() {
        mNotiData = NotificationData.getInstance();
    }

    @Override
    public void onReceivedEvent(Message msg) {
        Intent intent = (Intent) msg.obj;
        String action = intent.getAction();

        NSLog.d(TAG, "onReceivedEvent " + action);

        if ("com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM".equals(action)) {
            process3rdPartyIntentNotiAlert(intent);
        } else if ("com.samsung.accessory.intent.action.CHECK_NOTIFICATION_ITEM".equals(action)) {
            process3rdPartyIntentNotiSync(intent);
        } else if ("com.samsung.accessory.goproviders.sanotificationservice.ACTION_CLEAR_NOTIFICATION_FROM_GEAR"
                .equals(action)) {
            process3rdPartyClearNoti(intent);
        } else {
            NSLog.e(TAG, "Intent api is not defined: " + action);
        }
    }

    /**
     * Needs a non-empty packageName extra, a notificationId other than -1, and a listener; if any
     * is missing, nothing is cleared. An empty or absent tag is replaced by the same sentinel tag
     * the alert path stores.
     */
    private void process3rdPartyClearNoti(Intent intent) {
        NSLog.d(TAG, "[Intent] process3rdPartyClearNoti");

        String packageName = intent.getExtras().getString("packageName", "");
        String tag = intent.getExtras().getString("tag", "");
        int notificationId = intent.getIntExtra("notificationId", -1);

        NSLog.d(TAG, "ACTION_CLEAR_NOTIFICATION_FROM_PANEL / packageName : " + packageName + ", tag : " + tag + ", notificationId : "
                + notificationId);

        if (tag.equals("")) tag = "#%_VALUE_NULL_%#";

        NotificationListenerWrapper nls = mNotiData.getNotificationListener();

        if (nls != null && !packageName.equals("") && !(notificationId == -1)) {
            nls.clearNotificationFromPanel(notificationId, packageName, tag);
        } else {
            NSLog.d(TAG, "process3rdPartyIntentNotiSync - NLS is null");
        }
    }

    /**
     * Every field comes from the extras with a default, so absent extras give empty strings, -1
     * IDs and the current time. Any exception while building or queuing is caught, and the alert
     * is dropped.
     */
    private void process3rdPartyIntentNotiAlert(Intent intent) {
        NSLog.d(TAG, "[Intent] process3rdPartyIntentNotiAlert");
        try {
            NotificationUnit sNotification = new NotificationUnit();
            // NOTIFICATION_VERSION defaults to 2 and selects the icon format. Version 2 reads the
            // icon as a string converted by CommonUtil.stringToByte, 3 reads a raw byte array, and
            // any other version leaves no thumbnail.
            int sourceType = intent.getExtras().getInt("NOTIFICATION_VERSION", 2);
            Bundle extraBundle = intent.getExtras();
            sNotification.setPackageName(extraBundle.getString("NOTIFICATION_PACKAGE_NAME", ""));
            sNotification.setTime(extraBundle.getLong("NOTIFICATION_TIME", System.currentTimeMillis()));
            sNotification.setLine1(extraBundle.getString("NOTIFICATION_MAIN_TEXT", ""));
            sNotification.setLine2(extraBundle.getString("NOTIFICATION_TEXT_MESSAGE", ""));

            sNotification.setTag("#%_VALUE_NULL_%#");
            sNotification.setSource(sourceType);

            NSLog.i(TAG, "ALERT Noti. Source Type = " + sourceType);
            try {
                if (sourceType == 2) {
                    sNotification.setThumbnail(CommonUtil.stringToByte(extraBundle.getString("NOTIFICATION_APP_ICON", "")));
                } else if (sourceType == 3) {
                    sNotification.setThumbnail(extraBundle.getByteArray("NOTIFICATION_APP_ICON"));
                }

                if (sNotification.getThumbnail() != null) {
                    NSLog.v(TAG, "thumbnail size in bytes = " + sNotification.getThumbnail().length);
                } else {
                    NSLog.d(TAG, "thumbnail is null");
                }

            } catch (Exception excp) {
                // A bad icon only loses the thumbnail; the notification is still queued.
                NSLog.d(TAG, "Thumbnail set failed. " + excp.getMessage());
                excp.printStackTrace();
            }
            sNotification.setAppliedItemDBID(extraBundle.getInt("NOTIFICATION_ITEM_IDENTIFIER", -1));
            sNotification.setNotificationID(extraBundle.getInt("NOTIFICATION_ID", -1));
            sNotification.setCustomField1(extraBundle.getString("NOTIFICATION_CUSTOM_FIELD1", ""));
            sNotification.setCustomField2(extraBundle.getString("NOTIFICATION_CUSTOM_FIELD2", ""));
            sNotification.setLaunchApplication(extraBundle.getString("NOTIFICATION_LAUNCH_INTENT", ""));
            sNotification.setLaunchAccApplication(extraBundle.getString("NOTIFICATION_LAUNCH_TOACC_INTENT", ""));
            sNotification.setContactName(extraBundle.getString("NOTIFICATION_CONTACT_NAME", ""));
            // Intent-based alerts are always marked as pop-ups.
            sNotification.setIsPopUp(true);
            // The window ID is derived from package and notification ID only, with null passed as
            // the third argument.
            sNotification.setWindowID(CommonUtil.generateWindowId(sNotification.getPackage(),
                    sNotification.getNotificationID(), null));
            try {
                // The whole extras bundle is also attached as JSON; if conversion fails, the unit
                // is queued without it.
                sNotification.setJsonString(CommonUtil.ConvertBundleToJson(extraBundle));
            } catch (Exception e) {
                NSLog.d(TAG, "Failed to put the bundle extra");
            }

            ForwardScheduler.getInstance().pushScheduler(SchedulerTaskType.FORWARD_ALERT_NOTI, null, sNotification, null, -1, -1, null);
        } catch (Exception e) {
            NSLog.d(TAG, "External notification push failed. " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Only the package and ID are forwarded; a missing ID becomes -1 and a missing package becomes
     * null.
     */
    private void process3rdPartyIntentNotiSync(Intent intent) {
        NSLog.d(TAG, "[Intent] process3rdPartyIntentNotiSync");
        try {
            int nID = intent.getIntExtra("NOTIFICATION_ID", -1);
            String packageName = intent.getStringExtra("NOTIFICATION_PACKAGE_NAME");
            NotificationUnit sNoti = new NotificationUnit();

            sNoti.setPackageName(packageName);
            sNoti.setNotificationID(nID);
            ForwardScheduler.getInstance().pushScheduler(SchedulerTaskType.FORWARD_ALERT_SYNC, null, sNoti, null, -1, -1, null);
        } catch (Exception e) {
            NSLog.d(TAG, e.getMessage());
        }
    }
}

/*
 * Handles read-status and report data for messaging notifications. markAsRead takes a read-status
 * intent and finds the item URI's index in the URI table; that index is the message type. It
 * updates accessory event records and then either rebroadcasts the same extras to the messaging
 * package or, only below API 19, writes read flags straight to telephony storage. The makeDdm
 * methods build title and description text for delivery, read and notification-indication reports,
 * and updateSyncState passes an intent's ids to updateEvents. The static block fills the URI table
 * once, and markAsRead reads it on every call.
 */
package com.samsung.accessory.saproviders.samessage;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.util.Log;

import com.samsung.accessory.saproviders.R;
import com.samsung.accessory.saproviders.samessage.db.SAAccessoryDbHelper;
import com.samsung.accessory.saproviders.samessage.event.SAMsgItem;
import com.samsung.accessory.saproviders.samessage.utils.SADummyFramework;
import com.samsung.accessory.saproviders.samessage.utils.SAMiniMsgUtils;
import com.samsung.accessory.saproviders.samessage.utils.SAPackageInfo;
import com.samsung.accessory.saproviders.samessage.utils.SATelephonyDbUtils;

public class SAWatchRelay {
   private static final String TAG = "GM/WatchRelay";
   public static final String NOTIFICATION_CLEAR_MESSAGE = "com.samsung.sms.action.SWEEP_NOTIFICATION";
   public static final String NOTIFICATION_CLEAR_ALL = "com.samsung.sms.action.CLEAR_ALL";
   public static final String NOTIFICATION_DELETED_ACTION = "com.android.mms.NOTIFICATION_DELETED_ACTION";
   public static final String NOTIFICATION_PACKAGE_NAME = "NOTIFICATION_PACKAGE_NAME";
   public static final String UPDATE_READ_STATUS_FROM_GEAR = "com.samsung.accessory.intent.action.UPDATE_NOTIFICATION_ITEM_GEAR";
   public static final String NOTIFICATION_PROVIDER_PACKAGE_NAME = "NOTIFICATION_PACKAGE_NAME";
   public static final String NOTIFICATION_PROVIDER_ITEM_ID = "NOTIFICATION_ITEM_ID";
   public static final String NOTIFICATION_PROVIDER_ITEM_URI = "NOTIFICATION_ITEM_URI";
   public static final String UPDATE_READ_STATUS_FROM_NOTI_PROVIDER = "com.samsung.accessory.intent.action.UPDATE_NOTIFICATION_ITEM";
   public static final String UPDATE_NOTI_ACK = "com.samsung.accessory.intent.action.UPDATE_NOTI_ACK";
   public static final int NOTI_ID = 123;
   public static final String URI_DDM = "directDisplayMessage";
   /**
    * Lookup table for markAsRead, where the index is the message type: 0 MMS, 1 SMS, 2 WAP push, 3
    * Cmas, 4 SMS again, 5 the DDM marker, 6 null, 7 chat, 8 ft.
    */
   public static final String[] URI;
   /**
    * How many URI entries markAsRead scans; it matches the table's length, so every entry is
    * checked and the loop stays in bounds.
    */
   public static final int READ_MSG_TYPE_SIZE = 9;
   public static final Uri WAP_PUSH_MESSAGE_BY_ID_CONTENT_URI;
   public static final int REPORT_TYPE_SMS_DELIVERY = 0;
   public static final int REPORT_TYPE_MMS_DELIVERY = 1;
   public static final int REPORT_TYPE_MMS_READ = 2;
   public static final int REPORT_TYPE_MMS_NOTIFICATION_IND = 3;
   public static final int NOTIFICATION_EMERGENCY_ID = 777;
   public static final int NOTIFICATION_CMAS_ID = 1052;
   public static final int REPORT_NOTIFICATION_ID = 888;

   /**
    * A null intent is only logged, and so are missing extras or a package other than the messaging
    * package.
    */
   public static void markAsRead(Context context, Intent intent) {
      if (intent == null) {
         Log.d("GM/WatchRelay", "markAsRead() intent is null");
      } else {
         String pkgName = intent.getStringExtra("NOTIFICATION_PACKAGE_NAME");
         int[] idList = intent.getIntArrayExtra("NOTIFICATION_ITEM_ID");
         String uri = intent.getStringExtra("NOTIFICATION_ITEM_URI");
         if (pkgName == null || idList == null || uri == null || !pkgName.equals(SAPackageInfo.getMessagePackageName())) {
            Log.v("GM/WatchRelay", "UPDATE_READ_STATUS_FROM_NOTI_PROVIDER extra is packageName msgIdArray readMsgUri");
            return;
         }

         // A DDM item only clears the report notification (id 888); it skips the event updates and
         // the rebroadcast.
         if (uri.equals(URI[5])) {
            NotificationManager notiManager = (NotificationManager)context.getSystemService("notification");
            notiManager.cancel(REPORT_NOTIFICATION_ID);
         } else {
            // Defaults to 1 (SMS) when no table entry matches. The first match wins, so the SMS
            // URI always maps to 1 and never to 4, and the null entry at 6 never matches because
            // equals(null) is false.
            int msgType = 1;

            for(int i = 0; i < READ_MSG_TYPE_SIZE; ++i) {
               if (uri.equals(URI[i])) {
                  msgType = i;
                  Log.d("GM/WatchRelay", "msgType = " + msgType);
                  break;
               }
            }

            SAMsgItem msgItem;
            // For MMS, an id gets an event update only if its stored item exists and has mMmsType
            // 130, the value getDdmMmsType gives notification-indication reports; ids with no
            // stored item are skipped.
            if (msgType == 0) {
               for (int id : idList) {
                  msgItem = SAAccessoryDbHelper.getMsgItem(context, 0, id);
                  if (msgItem != null && msgItem.mMmsType == 130) {
                     SAAccessoryDbHelper.updateEvent(context, msgType, id, true, true);
                  }
               }
            } else if (msgType == 8) {
               // For ft ids, every stored item except those with mMmsType 3 gets an event update.
               for (int id : idList) {
                  msgItem = SAAccessoryDbHelper.getMsgItem(context, 8, id);
                  if (msgItem != null && msgItem.mMmsType != 3) {
                     SAAccessoryDbHelper.updateEvent(context, msgType, id, true, true);
                  }
               }
            }

            // Sec devices get a broadcast to the messaging package with the same ids and URI.
            // Other devices get direct telephony writes only below API 19; on API 19 and up
            // nothing more happens.
            if (SAAccessoryConfig.isSecDevice()) {
               Intent notiIntent = new Intent("com.samsung.accessory.intent.action.UPDATE_NOTIFICATION_ITEM");
               notiIntent.putExtra("NOTIFICATION_PACKAGE_NAME", SAPackageInfo.getMessagePackageName());
               notiIntent.putExtra("NOTIFICATION_ITEM_ID", idList);
               notiIntent.putExtra("NOTIFICATION_ITEM_URI", uri);
               notiIntent.setPackage(SAPackageInfo.getMessagePackageName());
               context.sendBroadcast(notiIntent);
            } else if (Build.VERSION.SDK_INT < 19) {
               for(int i = 0; i < idList.length; ++i) {
                  switch(msgType) {
                     case 0:
                        // Type 0 ids are checked one by one, and a file-transfer id is marked
                        // through the ft path instead of MMS.
                        if (SATelephonyDbUtils.isMessageFt(context, idList[i])) {
                           SATelephonyDbUtils.markFtAsRead(context, idList[i]);
                        } else {
                           SATelephonyDbUtils.markMmsAsRead(context, idList[i]);
                        }
                        break;
                     // Types 1 and 3 take the same path, choosing chat or SMS per id.
                     case 1:
                     case 3:
                        if (SATelephonyDbUtils.isMessageChat(context, idList[i])) {
                           SATelephonyDbUtils.markChatAsRead(context, idList[i]);
                        } else {
                           SATelephonyDbUtils.markSmsAsRead(context, idList[i]);
                        }
                        break;
                     case 2:
                        SATelephonyDbUtils.markWpmAsRead(context, idList[i]);
                        break;
                     // Type 7 (chat URI) ids fall through with no write here.
                     case 8:
                        SATelephonyDbUtils.markFtAsRead(context, idList[i]);
                  }
               }
            }
         }
      }

   }

   /**
    * Passes a null title, so type 3 yields null.
    */
   public static String makeDdmTitle(Context context, int type) {
      return makeDdmTitle(context, type, null);
   }

   /**
    * Types 0 and 1 share the delivery label, 2 uses the read label, and 3 returns the caller's
    * title as given; any other type gives an empty string.
    */
   public static String makeDdmTitle(Context context, int type, String title) {
      String ddmTitle = "";
      switch(type) {
         case REPORT_TYPE_SMS_DELIVERY:
         case REPORT_TYPE_MMS_DELIVERY:
            ddmTitle = context.getString(R.string.delivery_report_label);
            break;
         case REPORT_TYPE_MMS_READ:
            ddmTitle = context.getString(R.string.read_report_label);
            break;
         case REPORT_TYPE_MMS_NOTIFICATION_IND:
            ddmTitle = title;
      }

      return ddmTitle;
   }

   public static String makeDdmDescription(Context context, int type, int status, String number) {
      // Expiry and size are zero; only type 3 reads them.
      return makeDdmDescription(context, type, status, 0L, 0L, number);
   }

   /**
    * Known types prefix the number, e.g. type 0, status 0, number "N" gives "N : " plus the
    * delivered text. An unknown type returns "" with no prefix.
    */
   public static String makeDdmDescription(Context context, int type, int status, long expiry, long messageSize, String number) {
      String ddmDesc = "";
      switch(type) {
         case REPORT_TYPE_SMS_DELIVERY:
            ddmDesc = getSmsDeliveryReportText(context, status);
            break;
         case REPORT_TYPE_MMS_DELIVERY:
            ddmDesc = getMmsDeliveryReportText(context, status);
            break;
         case REPORT_TYPE_MMS_READ:
            ddmDesc = getMmsReadReportText(context, status);
            break;
         case REPORT_TYPE_MMS_NOTIFICATION_IND:
            ddmDesc = getMmsNotiIndText(context, expiry, messageSize);
            break;
         default:
            return ddmDesc;
      }

      return number + " : " + ddmDesc;
   }

   /**
    * 130 is returned only for notification-indication reports; every other type gives 0.
    */
   public static int getDdmMmsType(int notiType) {
      int ddmType = 0;
      if (notiType == REPORT_TYPE_MMS_NOTIFICATION_IND) {
         ddmType = 130;
      }

      return ddmType;
   }

   /**
    * Only statuses 0, 32, 64 and 70 have text; any other status returns null.
    */
   private static String getSmsDeliveryReportText(Context context, int status) {
      String reportText = null;
      switch(status) {
         case 0:
            reportText = context.getString(R.string.status_report_delivered);
            break;
         case 32:
            reportText = context.getString(R.string.status_pending);
            break;
         case 64:
            reportText = context.getString(R.string.status_failed);
            break;
         case 70:
            reportText = context.getString(R.string.status_expired);
      }

      return reportText;
   }

   private static String getMmsDeliveryReportText(Context context, int status) {
      String reportText = null;
      // 134 and 129 count as delivered, 130 as rejected and 128 as expired; all other statuses map
      // to failed, so this never returns null.
      if (status != 134 && status != 129) {
         if (status == 130) {
            reportText = context.getString(R.string.status_rejected);
         } else if (status == 128) {
            reportText = context.getString(R.string.status_expired);
         } else {
            reportText = context.getString(R.string.status_failed);
         }
      } else {
         reportText = context.getString(R.string.status_report_delivered);
      }

      return reportText;
   }

   /**
    * 128 maps to read and 129 to unread; other statuses return null.
    */
   private static String getMmsReadReportText(Context context, int status) {
      String reportText = null;
      if (status == 128) {
         reportText = context.getString(R.string.status_read);
      } else if (status == 129) {
         reportText = context.getString(R.string.status_unread);
      }

      return reportText;
   }

   private static String getMmsNotiIndText(Context context, long expiry, long messageSize) {
      // Size rounds up to whole kilobytes: 1500 bytes gives (1500+1023)/1024 = 2, 1024 gives 1 and
      // 0 gives 0. The left-to-right mark keeps the number before the unit in right-to-left
      // locales.
      String mMessageSize = context.getString(R.string.message_size_label) + " " + String.format("%d", (messageSize + 1023L) / 1024L) + "\u200e" + context.getString(R.string.kilobyte);
      // Expiry arrives in seconds and is scaled by 1000 to milliseconds for the formatter.
      String mExpireDate = context.getString(R.string.expire_on, SAMiniMsgUtils.formatTimeStampString(context, expiry * 1000L, true));
      return mMessageSize + "\n" + mExpireDate;
   }

   public static void updateSyncState(Context context, Intent intent) {
      if (intent != null) {
         // Reads the ids as a long array, while markAsRead reads the same key as an int array; a
         // null intent does nothing.
         long[] idList = intent.getLongArrayExtra("NOTIFICATION_ITEM_ID");
         SAAccessoryDbHelper.updateEvents(context, idList, false);
      }

   }

   static {
      // Assigned before URI because URI[2] is built from it.
      WAP_PUSH_MESSAGE_BY_ID_CONTENT_URI = Uri.withAppendedPath(Telephony.MmsSms.CONTENT_URI, "wap-push-messages");
      URI = new String[]{Telephony.Mms.CONTENT_URI.toString(), Telephony.Sms.CONTENT_URI.toString(), WAP_PUSH_MESSAGE_BY_ID_CONTENT_URI.toString(), SADummyFramework.Cmas.CONTENT_URI.toString(), Telephony.Sms.CONTENT_URI.toString(), URI_DDM, null, Uri.parse("content://im/chat/").toString(), Uri.parse("content://im/ft/").toString()};
   }
}

/*
 * Routes several broadcast actions into the message sync machinery. Data-change broadcasts are
 * debounced through one shared static handler, which starts SATelephonyChangedService one second
 * after the last of them. Screen-off and wear on/off broadcasts start that service directly.
 * Notification clear broadcasts send NotiClearUpdate models through SASapServiceManager on
 * short-lived worker threads, and most of these paths are skipped while
 * SASyncStateManager.getBlockSyncUnderMdec() returns true. A default-SMS change sends a
 * defaultSmsApplicationResponse, but only when isSecDevice is true.
 */
package com.samsung.accessory.saproviders.samessage.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.samsung.accessory.saproviders.SAProvidersApp;
import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.SASyncStateManager;
import com.samsung.accessory.saproviders.samessage.SATelephonyChangedService;
import com.samsung.accessory.saproviders.samessage.SAWatchRelay;
import com.samsung.accessory.saproviders.samessage.datamodel.SAGearMessageSettingModel;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel;
import com.samsung.accessory.saproviders.samessage.event.SAEventType;
import com.samsung.accessory.saproviders.samessage.sync.SASapNotificationCheckManager;
import com.samsung.accessory.saproviders.samessage.sync.SASapServiceManager;
import com.samsung.accessory.saproviders.samessage.sync.SATelephonyChangedServiceHandler;
import com.samsung.accessory.saproviders.samessage.utils.SAMessageDefaultChecker;
import com.samsung.accessory.saproviders.samessage.utils.SAPackageInfo;

public class SAOtherIntentReceiver extends BroadcastReceiver {

    private static final String TAG = "GM/OtherIntentReceiver";

    /**
     * Debounce window for ACTION_DATA_CHANGED. Each new broadcast removes the pending message and
     * posts it again, so a burst of broadcasts 200 ms apart yields one service start 1000 ms after
     * the last one.
     */
    private static final long UPDATE_BADGE_DELAY_MS = 1000L;

    public static final String ACTION_DATA_CHANGED = "com.samsung.accessory.saproviders.samessage.DATA_CHANGED";

    public static final String GEAR_WEAR_ONOFF_UPDATE = "android.intent.hostmanager.action.GEAR_WEAR_ONOFF_SETTING_UPDATE";

    public static final String ACTION_DEFAULT_SMS_CHANGED = "com.samsung.accessory.saproviders.samessage.ACTION_DEFAULT_SMS_CHANGED";

    public static final String ACTION_CHECK_NOTIFICATION_ITEM = "com.samsung.accessory.intent.action.CHECK_NOTIFICATION_ITEM";

    private static final String EXTRA_NOTIFICATION_ID = "NOTIFICATION_ID";
    private static final String EXTRA_NOTIFICATION_ITEM_ID = "NOTIFICATION_ITEM_ID";
    private static final String EXTRA_PACKAGE_NAME = "NOTIFICATION_PACKAGE_NAME";

    /**
     * Notification ids that sendNotiClearUpdate maps to event type names; any other id keeps the
     * default REAL_NAME[1].
     */
    private static final int NOTIFICATION_ID_SMS = 123;
    private static final int NOTIFICATION_ID_CMAS = 1052;
    private static final int NOTIFICATION_ID_DDM = 888;

    public static final String ACTION_SCREEN_OFF = "com.samsung.accessory.saproviders.SCREEN_OFF";
    public static final String ACTION_DELETE_MESSAGE_NOTIFICATION = "com.samsung.android.messaging.action.CLEAR_GROUP_NOTIFICATION";

    /**
     * Shared by onReceive and TelephonyHandler.getInstance. It holds the single handler whose
     * message queue the debounce relies on, built with the Context of the first data-change
     * broadcast.
     */
    private static TelephonyHandler sInstance;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Computed for every action but read only by the CLEAR_ALL and SWEEP_NOTIFICATION
        // branches, which send nothing when it is true.
        boolean bIsPonte = SASapNotificationCheckManager.getInstance().isSupport("Messaging/ProtocolVer", 0x2) ? true : false;
        final String action = intent.getAction();
        // May be null; each branch that compares it with the intent's package extra checks for
        // null first.
        final String msgPackageName = SAPackageInfo.getMessagePackageName();
        if (ACTION_DATA_CHANGED.equals(action)) {
            sInstance = TelephonyHandler.getInstance(context);
            // Removing any pending what==0 message before posting keeps at most one queued, which
            // is what collapses repeated broadcasts into one delayed sync.
            sInstance.removeMessages(0);
            Message msg = sInstance.obtainMessage(0);
             sInstance.sendMessageDelayed(msg, UPDATE_BADGE_DELAY_MS);
        } else if (ACTION_SCREEN_OFF.equals(action)) {
            Log.d(TAG, "ACTION_SCREEN_OFF");
            // Retargets the received intent itself at SATelephonyChangedService, so the service
            // gets the ACTION_SCREEN_OFF action and the original extras.
            intent.setClass(context, SATelephonyChangedService.class);
            SATelephonyChangedServiceHandler.beginStartingService(context, intent);
            Log.d(TAG, "ACTION_SCREEN_OFF ends");
        } else if ("com.samsung.accessory.intent.action.UPDATE_NOTIFICATION_ITEM_GEAR".equals(action)) {
            Log.d(TAG, "UPDATE_READ_STATUS_FROM_GEAR");
            SAWatchRelay.markAsRead(context, intent);
        } else if (action.equals("com.samsung.sms.action.CLEAR_ALL")) {
            Log.d(TAG, "NOTIFICATION_CLEAR_ALL");

            // Clear-all is forwarded only when neither bIsPonte nor the block flag is set. The
            // send runs on its own thread, so onReceive returns without waiting on
            // SASapServiceManager.
            if (!bIsPonte && !SASyncStateManager.getBlockSyncUnderMdec()) {

                // Run clear notifications in a separate thread
                Thread notiClearUpdateThread = (new Thread(new Runnable() {
                    public void run() {
                        SASapServiceManager.getInstance().sendData(new SAMessageNotiSyncModel.NotiClearUpdate(true));
                    }
                }, "THR:SAOhterIntentReceiver:NotiClearAll"));
                notiClearUpdateThread.start();
            }
        } else if (action.equals("com.samsung.sms.action.SWEEP_NOTIFICATION")) {

            Log.d(TAG, "NOTIFICATION_CLEAR_MESSAGE");

            if (!bIsPonte && !SASyncStateManager.getBlockSyncUnderMdec()) {
                // Only a sweep naming the package reported by SAPackageInfo is forwarded. A sweep
                // for another package, or one with no package extra, sends nothing.
                if (msgPackageName != null && msgPackageName.equals(intent.getStringExtra(EXTRA_PACKAGE_NAME))) {
                    // Run clear notifications in a separate thread
                    Thread notiClearUpdateThread = (new Thread(new Runnable() {
                        public void run() {
                            SASapServiceManager.getInstance().sendData(new SAMessageNotiSyncModel.NotiClearUpdate(true));
                        }
                    }, "THR:SAOhterIntentReceiver:NotiClearMessage"));
                    notiClearUpdateThread.start();
                }
            }
        } else if (action.equals("com.android.mms.NOTIFICATION_DELETED_ACTION")
                || action.equals(ACTION_DELETE_MESSAGE_NOTIFICATION)) {
            // Check if user cleared it from the quick panel
            Log.d(TAG, "Quick Panel Clear");
            // The block flag is checked first. Below Android O the clear is forwarded; on O and
            // later this branch does nothing beyond logging.
            if (SASyncStateManager.getBlockSyncUnderMdec()) {
                Log.d(TAG, "getEnableSyncNotiClear is false");
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Run clear notifications in a separate thread
                Thread notiClearUpdateThread = (new Thread(new Runnable() {
                    public void run() {
                        SASapServiceManager.getInstance().sendData(new SAMessageNotiSyncModel.NotiClearUpdate(true));
                    }
                }, "THR:SAOhterIntentReceiver:NotiDeleted"));
                notiClearUpdateThread.start();

            }
        } else if (ACTION_DEFAULT_SMS_CHANGED.equals(action)) {
            Log.d(TAG, "Default SMS has been changed, sendDefaultSmsApplication()");
            sendDefaultSmsApplication();
        } else if (ACTION_CHECK_NOTIFICATION_ITEM.equals(action)) {
            Log.d(TAG, "ACTION_CHECK_NOTIFICATION_ITEM received");
            // From Android M on this action is ignored, so the per-id clear path below runs only
            // on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.d(TAG, "over MOS, do nothing");
            } else if (SASyncStateManager.getBlockSyncUnderMdec()) {
                Log.d(TAG, "getEnableSyncNotiClear is false");
            } else {
                // Requires the messaging package and no NOTIFICATION_ITEM_ID extra. The id
                // defaults to -1 when the extra is absent, and sendNotiClearUpdate sends nothing
                // for -1.
                if (msgPackageName != null && msgPackageName.equals(intent.getStringExtra(EXTRA_PACKAGE_NAME))
                        && !intent.hasExtra(EXTRA_NOTIFICATION_ITEM_ID)) {
                    final int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1);
                    Log.d(TAG, EXTRA_PACKAGE_NAME + " = "
                            + intent.getStringExtra(EXTRA_PACKAGE_NAME));
                    Log.d(TAG, EXTRA_NOTIFICATION_ID + " = " + notificationId);

                    // Run clear notifications in a separate thread
                    Thread notiClearUpdateThread = (new Thread(new Runnable() {
                        public void run() {
                        	sendNotiClearUpdate(notificationId);
                        }
                    }, "THR:SAOhterIntentReceiver:CheckNotiItem"));
                    notiClearUpdateThread.start();
                }
            }
        } else if (GEAR_WEAR_ONOFF_UPDATE.equals(action)) {
            Log.d(TAG, "GEAR_WEAR_ONOFF_UPDATE");
            // Only the stored values 0 and 1 start a sync; any other value is ignored.
            int value = SASyncStateManager.getGearWearOnOffPref(context, "value");
            if (value == 0 || value == 1) {
                Log.d(TAG, "gear wear status changed run sync");
                intent.setClass(context, SATelephonyChangedService.class);
                SATelephonyChangedServiceHandler.beginStartingService(context, intent);
            }
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that first calls getInstance, which is the onReceive thread.
     */
    public static class TelephonyHandler extends Handler {

        private Context mContext;

        /**
         * Private, so getInstance is the only way to build one.
         */
        private TelephonyHandler(Context context) {
            mContext = context;
        }

        /**
         * Lazily creates the shared handler. Later calls return the same instance and ignore their
         * context argument.
         */
        public static TelephonyHandler getInstance(Context context) {
            if (sInstance == null) {
                sInstance = new TelephonyHandler(context);
            }
            return sInstance;
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage " + msg.what);

            // Binding is requested for every message before the switch, so it happens even for an
            // unknown what value.
            SASapNotificationCheckManager.getInstance().doBindService();

            switch (msg.what) {
                case 0:
                    Log.d(TAG, "REASON_DATACHANGED");
                    Intent intent = new Intent(ACTION_DATA_CHANGED);
                    intent.setClass(mContext, SATelephonyChangedService.class);
                    // Set to true because the one-second wait has already elapsed in this handler
                    // before the service is started.
                    intent.putExtra("no_delay", true);
                    SATelephonyChangedServiceHandler.beginStartingService(mContext, intent);
                    break;
                default:
                    Log.d(TAG, "handleMessage : default action.");
                    break;
            }
        }
    }

    // Send NotiClearUpdate message
    private void sendNotiClearUpdate(int notificationId) {
        // Checked again on the worker thread, so a block that becomes active after onReceive
        // started the thread still stops the send.
        if (SASyncStateManager.getBlockSyncUnderMdec()) {
            Log.d(TAG, "getEnableSyncNotiClear is false");
        } else {
        	String type = SAEventType.REAL_NAME[1];
        	
            Log.d(TAG, "message notification removed from quick panel, id = " + notificationId);
            // Example: id 1052 selects REAL_NAME[3], 888 selects REAL_NAME[5], and 123 or any
            // unlisted id keeps REAL_NAME[1].
            switch (notificationId) {
            case NOTIFICATION_ID_SMS:
                type = SAEventType.REAL_NAME[1];
                break;
            case NOTIFICATION_ID_CMAS:
                type = SAEventType.REAL_NAME[3];
                break;
            case NOTIFICATION_ID_DDM:
                type = SAEventType.REAL_NAME[5];
                break;
            }

            // -1 means the broadcast carried no NOTIFICATION_ID extra, so nothing is sent.
            if (notificationId != -1) {
                SASapServiceManager.getInstance().sendData(new SAMessageNotiSyncModel.NotiClearUpdate(true, type));
            }
        }
    }

    /**
    * Sync states of set_default_app feature.
    */
    private void sendDefaultSmsApplication() {
        // When isSecDevice is false, no response is sent at all.
        boolean isSecDevice = SAAccessoryConfig.isSecDevice();

        if (isSecDevice) {
            boolean isDefaultSmsApplication = SAMessageDefaultChecker.getInstance(SAProvidersApp.getContext()).isDefaultSmsApp();
            Log.d(TAG, "isDefaultSmsApplication = " + isDefaultSmsApplication + " isSecDevice = " + isSecDevice);

            SASapServiceManager.getInstance().sendData(
                    new SAGearMessageSettingModel.defaultSmsApplicationResponse(isDefaultSmsApplication));
        }
    }
}

/*
 * Single shared helper that makes sure this app's notification listener component appears in the
 * secure setting of enabled notification listeners. requestNLSAccessPermission returns NORMAL when
 * the component is already listed; on a Samsung device at API level 26 or lower it appends the
 * component to the setting itself and reports SUCCESS, and on any other device it reports FAIL
 * without writing. The constructor starts a background HandlerThread, and sendMessage4Permission
 * posts delayed message codes to its handler. That handler's switch has only a default branch.
 * removeOnGoingNoti4Permission cancels the notification with id NLS_NOTI_ID. getInstance is
 * synchronized, so all callers share the object built from the first context passed in.
 */
package com.samsung.accessory.goproviders.sanotificationservice.others;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.samsung.accessory.goproviders.sanotificationservice.util.CommonUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.android.app.watchmanager.plugin.libfactory.settings.SystemSettingsFactory;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

public class NotiPermissionManager {
    private static final String TAG = "NotiPermissionManager";
    /**
     * Created by the first getInstance call; contexts passed to later calls are ignored.
     */
    private static NotiPermissionManager mNotiPermissionManager = null;
    private Handler mNotiHandler;
    private Context mContext;

    /**
     * Results of requestNLSAccessPermission: NORMAL when already enabled, SUCCESS after writing
     * the setting, FAIL when the setting is not written.
     */
    public static final int REQUEST_ON_GOING_NOTI_TYPE_NORMAL = 0;
    public static final int REQUEST_ON_GOING_NOTI_TYPE_SUCCESS = 1;
    public static final int REQUEST_ON_GOING_NOTI_TYPE_FAIL = 2;

    /**
     * Message codes for sendMessage4Permission; each code is also the key whose pending messages
     * get removed.
     */
    public static final int MSG_CREATE_ON_GOING_NOTI = 0;
    public static final int MSG_REMOVE_ON_GOING_NOTI = 1;

    /**
     * 5000 ms.
     */
    public static final int DELAYED_TIME = 1000 * 5;

    /**
     * Id of the ongoing notification cancelled by removeOnGoingNoti4Permission.
     */
    private static final int     NLS_NOTI_ID             = 2102;

    /**
     * Runs on the NotiPermissionThread looper, away from the caller's thread.
     */
    private class NotiHandler extends Handler {

        NotiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                default:
                    break;
            }

        }
    }

    private NotiPermissionManager(Context context){
        mContext = context;
        // Dedicated thread whose looper backs mNotiHandler; it is started before getLooper so the
        // looper exists.
        HandlerThread mHandlerThread = new HandlerThread("NotiPermissionThread");
        mHandlerThread.start();
        mNotiHandler = new NotiHandler(mHandlerThread.getLooper());
    }

    /**
     * get NotiPermissionManager instance
     *
     * @return NotiPermissionManager instance
     */
    public static synchronized NotiPermissionManager getInstance(Context context) {
        DLog.d_service(TAG, "getInstance");

        if (mNotiPermissionManager == null) {
            DLog.d_service(TAG, "getInstance - no instance. create object");
            mNotiPermissionManager = new NotiPermissionManager(context);
        }

        return mNotiPermissionManager;
    }

    /**
     * set the grant setting for nls if possible
     *
     * @return one of the REQUEST_ON_GOING_NOTI_TYPE_* values
     */
    public int requestNLSAccessPermission() {
        int recoveryResult = REQUEST_ON_GOING_NOTI_TYPE_NORMAL;

        // The setting value is a colon-separated list of component names; a null value is treated
        // as empty below.
        String enabledNotiListener = Settings.Secure.getString(
                mContext.getContentResolver(),
                SystemSettingsFactory.get().ENABLED_NOTIFICATION_LISTENERS());
        if (enabledNotiListener == null) {
            NSLog.c(TAG, "recoveryNLS - ENABLED_NOTIFICATION_LISTENERS is null");
            enabledNotiListener = "";
        }
        // A plain substring test, so the component counts as enabled anywhere in the list.
        if (!enabledNotiListener.contains("com.samsung.android.gearpplugin" +
                "/com.samsung.accessory.goproviders.sanotificationservice.eventhandler.NotificationListener")) {
            if (CommonUtil.isSamsungDevice()) {
                // Covers API levels up to and including 26; newer Samsung devices fall to the FAIL
                // branch without writing.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                    NSLog.c(TAG, "recoveryNLS - samsung device under 8.0");

                    // Example: "a/b" becomes
                    // "a/b:com.samsung.android.gearpplugin/...NotificationListener", while an
                    // empty value becomes the component alone, so no leading colon is written.
                    if (enabledNotiListener.length() > 0) {
                        enabledNotiListener = enabledNotiListener +
                                ":" + "com.samsung.android.gearpplugin" + "/com.samsung.accessory.goproviders.sanotificationservice.eventhandler.NotificationListener";
                    } else
                        enabledNotiListener = "com.samsung.android.gearpplugin" + "/com.samsung.accessory.goproviders.sanotificationservice.eventhandler.NotificationListener";
                    Settings.Secure.putString(mContext.getContentResolver(),
                            SystemSettingsFactory.get().ENABLED_NOTIFICATION_LISTENERS(),
                            enabledNotiListener);
                    // SUCCESS is reported once the new value has been written.
                    recoveryResult = REQUEST_ON_GOING_NOTI_TYPE_SUCCESS;
                } else {
                    NSLog.c(TAG, "recoveryNLS - samsung device upper 8.1");

                    recoveryResult = REQUEST_ON_GOING_NOTI_TYPE_FAIL;
                }
            } else {
                NSLog.c(TAG, "recoveryNLS - non samsung device");

                recoveryResult = REQUEST_ON_GOING_NOTI_TYPE_FAIL;
            }
        }

        // Stays NORMAL when the component was already listed.
        return recoveryResult;
    }

    public void sendMessage4Permission(int message, int delayTime) {

        Message msg = new Message();
        msg.what = message;
        // Pending messages with the same code are removed first, so repeated calls restart the
        // delay; for example, calls at 0 s and 3 s with DELAYED_TIME leave one message due at 8 s.
        mNotiHandler.removeMessages(message);
        mNotiHandler.sendEmptyMessageDelayed(message, delayTime);
    }

    private void removeOnGoingNoti4Permission() {
        NotificationManager notiManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notiManager != null) {
            // Removes the ongoing notification posted under NLS_NOTI_ID, if any.
            notiManager.cancel(NLS_NOTI_ID);
        } else {
            NSLog.c(TAG, "NotificationManager is null!!");
        }
    }
}

/*
 * Acts on host-manager broadcasts about the connected accessory, which arrive as Intents inside
 * messages from EventHandler's event thread. onReceivedEvent picks a branch by exact action
 * string. The app block and unblock branches wrap a host-manager JSON request or response in a
 * NotificationUnit and queue it on the ForwardScheduler singleton. The wear-state branch updates
 * NotificationData and may queue a pending sync, and the reset branch clears stored data for the
 * connected device. The Handler from the constructor is used only to report a reset.
 */
package com.samsung.accessory.goproviders.sanotificationservice.eventhandler;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.samsung.accessory.goproviders.sanotificationservice.data.DBProvider;
import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.define.Constants.SchedulerTaskType;
import com.samsung.accessory.goproviders.sanotificationservice.define.EventHandlerType;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotificationUnit;
import com.samsung.accessory.goproviders.sanotificationservice.sap.ForwardScheduler;
import com.samsung.accessory.goproviders.sanotificationservice.util.HMinterface;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.accessory.goproviders.sanotificationservice.util.NotiUtil;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;

import org.json.JSONObject;

public class HMSAPEventHandler implements EventCallback {
    private static final String TAG = "HMSAPEventHandler";

    /**
     * May be null; processGearDeviceReset checks it before sending.
     */
    private Handler mHandler = null;

    public HMSAPEventHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onReceivedEvent(Message msg) {
        Intent intent = (Intent) msg.obj;

        if ("android.intent.action.GEAR_APP_BLOCKED_FROM_GM".equals(intent.getAction())) {
            processGearAppBlockFromGM(intent);
        } else if ("android.intent.action.GEAR_APP_UNBLOCKED_FROM_GM".equals(intent.getAction())) {
            processGearAppUnblockFromGM(intent);
        } else if ("android.intent.action.GEAR_APP_BLOCKED_FROM_GEAR".equals(intent.getAction())) {
            processGearAppBlockFromGear(intent);
        } else if ("android.intent.hostmanager.action.GEAR_WEAR_ONOFF_SETTING_UPDATE".equals(intent.getAction())) {
            processGearWearingStateUpdate(intent);
        } else if ("com.sec.android.app.MGR_B_SETUPWIZARD_FINISHED_MESSAGAE_REQ".equals(intent.getAction())) {
            processGearDeviceReset(intent);
        } else if ("android.intent.hostmanager.action.NOTIFICATION_APP_NAME_UPDATE".equals(intent.getAction())) {
            processNotificationAppNameUpdate(intent);
        } else {
            NSLog.d(TAG, "must not enter here. Itent is not defined");
        }
    }

    /**
     * Carries the package named in the package_name extra; application_name is used only for
     * logging. The scheduler gets the task type and the unit, with the other slots null or -1.
     */
    private void processGearAppBlockFromGM(Intent intent) {
        String applicationPkg = intent.getStringExtra("package_name");
        NSLog.d(TAG,
                "[Intent] processGearAppBlockFromGM " + intent.getStringExtra("application_name") + " : " + applicationPkg);

        NotificationUnit sNotification = new NotificationUnit();

        sNotification.setPackageName(applicationPkg);

        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_NOTIFICATION_GEAR_APP_BLOCK_REQ, applicationPkg);
        sNotification.setJsonString(json.toString());

        ForwardScheduler.getInstance().pushScheduler(SchedulerTaskType.GEAR_APP_BLOCK_REQ_FROM_GM, null, sNotification, null, -1, -1, null);

    }

    /**
     * Same as the block path but with the unblock request message and task type.
     */
    private void processGearAppUnblockFromGM(Intent intent) {
        String applicationPkg = intent.getStringExtra("package_name");

        NSLog.d(TAG,
                "[Intent] processGearAppUnblockFromGM - " + intent.getStringExtra("application_name") + " : " + applicationPkg);

        NotificationUnit sNotification = new NotificationUnit();

        sNotification.setPackageName(applicationPkg);

        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_NOTIFICATION_GEAR_APP_UNBLOCK_REQ, applicationPkg);
        sNotification.setJsonString(json.toString());

        ForwardScheduler.getInstance().pushScheduler(SchedulerTaskType.GEAR_APP_UNBLOCK_REQ_FROM_GM, null, sNotification, null, -1, -1, null);
    }

    private void processGearAppBlockFromGear(Intent intent) {
        String applicationPkg = intent.getStringExtra("package_name");
        NSLog.d(TAG, "[Intent] processGearAppBlockFromGear - " + applicationPkg);

        NotificationUnit sNotification = new NotificationUnit();

        sNotification.setPackageName(applicationPkg);

        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_NOTIFICATION_GEAR_APP_BLOCK_RES, applicationPkg, 1); // result
                                                                                                              // is
                                                                                                              // always
                                                                                                              // 1(update
                                                                                                              // from
                                                                                                              // gear)
        sNotification.setJsonString(json.toString());

        // Reuses the GEAR_APP_BLOCK_RES_FROM_GM task type for a block that originated on the
        // accessory.
        ForwardScheduler.getInstance().pushScheduler(SchedulerTaskType.GEAR_APP_BLOCK_RES_FROM_GM, null, sNotification, null, -1, -1, null);
    }

    private void processGearWearingStateUpdate(Intent intent) {
        NSLog.d(TAG, "[Intent] processGearWearingStateUpdate");

        // A missing value extra defaults to 0, which counts as worn. Values 0 and 1 mean worn;
        // anything else, such as 2 or -1, means not worn.
        int value = intent.getIntExtra("value", 0);
        boolean bIsWearingNow;

        if (value == 0 || value == 1) {
            bIsWearingNow = true;
        } else {
            bIsWearingNow = false;
        }

        NSLog.d(TAG, "Gear wear state: " + bIsWearingNow);
        if (bIsWearingNow) {
            NotificationData.getInstance().setGearOnHand(true);
            // Putting the device on also queues a SEND_PENDING_SYNC task; taking it off only
            // clears the flag.
            ForwardScheduler.getInstance().pushScheduler(SchedulerTaskType.SEND_PENDING_SYNC, null, null, null, -1, -1, null);

        } else {
            NotificationData.getInstance().setGearOnHand(false);
        }
        // Runs on both transitions.
        NotiUtil.requestDisableNotiEffect("WEAR_STATE_CHANGE");
    }

    private void processGearDeviceReset(Intent intent) {
        NSLog.d(TAG, "[Intent] processGearDeviceReset");

        DBProvider dbProvider = NotificationData.getInstance().getDBProvider();
        // Rows are deleted only when a provider exists and a non-empty connected device ID is
        // known. Otherwise nothing is deleted, but the log and the update message below still
        // happen.
        if (dbProvider != null) {
            String devID = HMinterface.getInstance().getConnectedDeviceID();
            if (devID != null && devID.length() > 0) {
                dbProvider.deleteAppDatabyDeviceID(devID);
                dbProvider.clearDataFromLightDB();
                NSLog.d(TAG, "data cleared for device = " + devID);
            }
        }
        NSLog.d(TAG, "ACTION_DEVICE_RESET received, DB cleared ");

        if (mHandler != null) {
            // Tells the NLS handler that the connected device changed, whether or not any data was
            // cleared.
            mHandler.sendEmptyMessage(EventHandlerType.EVENT_GEAR_UPDATED);
        }
    }

    private void processNotificationAppNameUpdate(Intent intent) {
        NSLog.d(TAG, "[Intent] processNotificationAppNameUpdate");

        // A renamed app is handled by queuing a task that clears app data rather than by updating
        // a single entry.
        ForwardScheduler.getInstance().pushScheduler(SchedulerTaskType.CLEAER_APP_DATA, null, null, null, -1, -1, null);
    }

}

package com.samsung.accessory.saproviders.saemail.backend;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_DeviceToGear;
import com.samsung.accessory.saproviders.saemail.setting.SAEmailAccountInfoXml;
import com.samsung.android.app.watchmanager.plugin.libfactory.devicepolicy.DevicePolicyManagerFactory;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SASocket;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class SAEmailProviderImpl extends SAAgentV2 {

    private static Context sContext = null;
    private static String TAG = "SAEmailProviderImpl";

    // Map containing list of peer connection objects
    private static HashMap<Integer, SANotiProviderConnection> mConnectionsMap = null;

    // Peer id for this service
    private static String mConnectedPeerId = "0";
    private static int waitTime = 40 * 1000;
    /**
     * Pending retries keyed by seqId. Every read and write in the retry path holds this map's
     * lock, because the broadcast receiver and other callers can reach it at the same time.
     */
    private static HashMap<Long, SAEmailRetryDataStructure> mRetryItems = new HashMap<Long, SAEmailRetryDataStructure>();

    public interface RequestFindPeerAgentsListener {
        public void onRequest(int errorCode);
    }

    private class LocalBinder extends Binder {
        public SAEmailProviderImpl getService() {
            return SAEmailProviderImpl.this;
        }
    }

    private long mLostTime = -1;
    private String mLostDescription = null;
    private IUHostManagerInterface mIUHostManager;

    private Handler mMessageHandler;

    /**
     * @param transport
     *            : connection transport type
     * @return true: remote connected mode
     */

    private boolean isRemoteConnectedMode(int transport) {
        boolean ret = false;
        // Only transport values 16 and 1 count as remote connected mode.
        if (transport == 16
                || transport == 1) {
            SAEmailNotiLogs.LogD(TAG, "remote connected mode ");
            ret = true;
        }
        return ret;
    }

    private static class AttDownTimer {
        long mMsgId = -1;
        long mAttId = -1;
        Timer mTimer = null;

        AttDownTimer(long msgId, long attId) {
            mMsgId = msgId;
            mAttId = attId;
            mTimer = new Timer();
        }

        public boolean compare(long msgId, long attId) {
            boolean ret = false;
            if (mMsgId == msgId && mAttId == attId) {
                ret = true;
            }
            return ret;
        }

        /**
         * The ids are reset to -1 so a cancelled timer no longer matches any real pair in compare.
         */
        public void cancel() {
            mMsgId = -1;
            mAttId = -1;
            mTimer.cancel();
        }

        public void schedule(TimerTask delayTask, long delay) {
            mTimer.schedule(delayTask, delay);
        }
    }

    private TimerTask mAttDownDelayTask;
    private AttDownTimer mAttDownTimer;

    private boolean cannotSyncDueToGearWearOff() {
        boolean ret = false;
        // Blocks sync only when the setting requires the gear to be worn and it is not worn.
        if (canSendMsgOnlyWearingGear() && !SAEmailConfig.isWearOn) {
            ret = true;
        }
        return ret;
    }

    private boolean cannotSyncDueToScreenIsOn() {
        boolean ret = false;
        // Blocks sync only while the screen is on and sending during phone use is not allowed.
        if (SAEmailUtils.isScreenOn(sContext) && !canSendMsgAlsoWhileUsingPhone()) {
            ret = true;
        }
        return ret;
    }


    private class SANotiProviderConnection extends SASocket {
        private int mConnectionId;
        private static final String TAG = "SAEmailProviderConnection";

        @Override
        public void onReceive(int ChannelId, byte[] arg0) {

            // Bytes are decoded with the platform default charset.
            String strToUpdateUI = new String(arg0);
            SAEmailNotiLogs.LogI(TAG, "This is response received" + strToUpdateUI
                    + " _mConnectionId : " + mConnectionId);
            onDataAvailableonChannel(String.valueOf(mConnectionId), ChannelId, strToUpdateUI);
        }

        @Override
        public void onError(int ChannelId, String ErrorString, int Error) {
            SAEmailNotiLogs.LogE(TAG, "Connection is not alive ERROR: " + ErrorString + "  "
                    + Error);
        }

        @Override
        protected void onServiceConnectionLost(int ErrorCode) {
            SAEmailNotiLogs.LogE(TAG, "onServiceConnectionLost  for peer = " + mConnectionId
                    + " error code =" + ErrorCode);
            // The loss time and description are recorded even when there is no map. The map entry
            // is removed only if the map exists. mLostTime stays -1 until the first loss.
            mLostTime = System.currentTimeMillis();
            if (mConnectionsMap != null) {
                Date d = new Date(mLostTime);
                mLostDescription = "Connection ID-" + mConnectionId + "-is removed ";
                mLostDescription = mLostDescription + d.toString();
                mConnectionsMap.remove(mConnectionId);
            }
        }

        public SANotiProviderConnection() {
            super(SANotiProviderConnection.class.getName());
        }
    }

    private static class WakeLock {
        private static android.os.PowerManager.WakeLock sWakeLock = null;

        /**
         * A lock that is still held is released first, so at most one lock from this class is held
         * at a time. The 5000 ms timeout frees it even if release is never called.
         */
        synchronized static void acquire(Context context) {
            if (sWakeLock != null) {
                sWakeLock.release();
            }
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            sWakeLock = pm.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
            // 5000(ms) timeout
            sWakeLock.acquire(5000);
        }

        synchronized static void release() {
            if (sWakeLock != null) {
                sWakeLock.release();
                sWakeLock = null;
            }
        }
    }

    private final Handler mWakeHandler = new Handler();
    private final Handler mDismissKeyguardHandler = new Handler();

    private void dismissKeyguard() {
        WakeLock.acquire(getApplicationContext());
        // The release at 3000 ms comes before the 5000 ms timeout ends, so the lock is still held
        // when it is released.
        mWakeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WakeLock.release();
            }
        }, 3000);
        // Dismissing the keyguard is posted 100 ms later, after the wake lock has turned the
        // screen on.
        mDismissKeyguardHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissKeyguardInternal();
            }
        }, 100);
    }

    private class SAEmailAccountObserver extends ContentObserver {
        public SAEmailAccountObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            SAEmailNotiLogs.LogD("SAEmailAccountObserver", "uri : " + uri);
            // Every change seen on the observed uri triggers the account check; data is sent only
            // if it changed.
            SAEmailProviderImpl.this.sendAccountDataIfChanged(true);
        }
    }

    private class RetrySendingEmailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            long oldSeqId = intent.getLongExtra("seqId", 0);
            SAEmailNotiLogs.LogD(TAG, "RetrySendingEmailReceiver, get oldSeqId = " + oldSeqId);
            // The current seqId is read before it is increased, so the retry is sent under a
            // number no other message uses; the entry is then moved from the old key to this one.
            long newSeqId = getSeqId();
            increaseSeqId();

            SAEmailNotiLogs.LogD(TAG, "RetrySendingEmailReceiver, get newSeqId = " + newSeqId);
            requestConnect();

            synchronized (mRetryItems) {
                SAEmailRetryDataStructure item = mRetryItems.get(oldSeqId);
                // The sequence check skips a broadcast whose entry has already been re-keyed under
                // a newer seqId, so a stale alarm cannot resend the same item twice.
                if (item != null && oldSeqId == item.getSeqId()) {
                    SAEmailNotiLogs.LogD(TAG, "remain retry count = " + item.getRetryCount());
                    if (item.getRetryCount() > 0) {
                        SAEmailNotiLogs.LogV(TAG, "Retry message seqId : " + item.getSeqId());
                        item.setSeqId(newSeqId);
                        String data = item.getJsonString();
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            jsonObject.put("seqId", newSeqId);
                            data = jsonObject.toString();
                            item.setJsonString(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        write(mConnectedPeerId, data);
                        mRetryItems.remove(oldSeqId);
                        mRetryItems.put(newSeqId, item);
                        // Each retry pushes the next attempt another waitTime (40 000 ms) later;
                        // with a start time of T, the first retry is planned at T + 40 000 and the
                        // second at T + 80 000.
                        item.setTimerToRetryAt(item.getTimerToRetryAt() + waitTime);
                        item.startAlarmService();
                        // The count drops only after the resend. When a later broadcast finds it
                        // at 0, the entry is removed from both the pending-queue table and
                        // mRetryItems instead of being sent.
                        item.setRetryCount(item.getRetryCount() - 1);

                        updateRetryCountForPendingQueue(oldSeqId, newSeqId, item.getRetryCount());
                    } else {
                        deleteFromPendingQueueTable(oldSeqId);
                        mRetryItems.remove(oldSeqId);
                    }
                }
            }
        }
    }

    private static class PackageStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action) ||
                    Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                SAEmailNotiLogs.LogD(TAG, "check email package status by action " + action);
                // Install and removal of any package both re-evaluate the email type.
                SAEmailConfig.updateEmailType(context, true);
            }
        }
    }

    private class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            SAEmailNotiLogs.LogD(TAG, "NotificationReceiver ACTION :" + action);
            // On devices that are not Samsung devices, every action is logged and then ignored.
            if (!SAEmailConfig.isSamsungDevice) {
                Log.d(TAG, "This is not samsung device. Cannot support Emailprovider");

            } else {

                SAEmailNotiLogs.LogD(TAG, "received action " + action);
                if ("com.samsung.android.hostmanager.DEVICEINFO_CONNECTED".equals(action)) {
                    SAEmailNotiLogs.LogD(TAG, "EMAIL HOSTMANGER_CONNECTED");
                    SAEmailNotiLogs.LogD(TAG, intent.getStringExtra("modelNumber") + ", "
                            + intent.getStringExtra("swVersion") + ", "
                            + intent.getStringExtra("devicePlatform"));

                    SAEmailAccountInfoXml accInfoXml = SAEmailAccountInfoXml.getAccountInfoXml(
                            SAEmailProviderImpl.sContext);

                    // A connection is requested only if at least one account is stored in the
                    // account XML.
                    if (accInfoXml != null && accInfoXml.getAccountInfoList().size() > 0) {
                        requestConnect();
                    }
                } else if ("android.intent.hostmanager.action.GEAR_WEAR_ONOFF_SETTING_UPDATE"
                        .equals(action)) {
                    // A missing value extra is read as 0.
                    SAEmailConfig.setWearOn(intent.getIntExtra("value", 0));
                    SAEmailNotiLogs.LogD(TAG,
                            "GEAR_WEAR_ONOFF_SETTING_UPDATE :: " + intent.getIntExtra("value", 0)
                                    + SAEmailConfig.isWearOn);
                    if (!cannotSyncDueToGearWearOff()) {
                        if (isSupportFullSync()) {
                            if (isAlerted()) {
                                SAEmailNotiLogs.LogD(TAG,
                                        "there is alert item during ACTIVE! so, SYNC NOTI");
                                List<SAEmailJsonDM_DeviceToGear.AccountInfo> accInfoList =
                                        getAccountInfoList();
                                if (accInfoList.size() > 0) {
                                    requestLatestTimeStamp(-1, false, false);
                                }
                            }
                        } else {
                            sendAlertedClearedDbItems();
                        }
                    }

                } else if ("android.accessory.device.action.DETACHED".equals(action)) {
                    SAEmailNotiLogs.LogD(TAG, "EMAIL HOSTMANGER_DISCONNECTED");
                    // Unbinding only happens when the host manager interface is set. unbindService
                    // throws IllegalArgumentException for a connection that is not registered, and
                    // that is logged and ignored. The reference is cleared in every case.
                    if (mIUHostManager != null) {
                        try {
                            sContext.unbindService(mHMServiceConn);
                        } catch (IllegalArgumentException e) {
                            SAEmailNotiLogs.LogE(TAG, "EMAIL HOSTMANGER_DISCONNECTED : "
                                    + e.getMessage());
                        }
                    }
                    mIUHostManager = null;
                } else if ("com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM".equals(action)) {

                    String packageName = intent
                            .getStringExtra("NOTIFICATION_PACKAGE_NAME");
                    boolean cond = false;
                    // Which packages count as the email app depends on SAEmailConfig.isNewEmail;
                    // alerts from any other package are dropped.
                    if (SAEmailConfig.isNewEmail()) {
                        cond = "com.samsung.android.email.sync".equals(packageName)
                                || "com.samsung.android.email.provider".equals(packageName);
                    } else {
                        cond = "com.android.email".equals(packageName);
                    }
                    if (cond) {
                        SAEmailNotiLogs.LogD(TAG, "ACTION_NEW_EMAIL_COME_IN");
                        Message m = mMessageHandler.obtainMessage(1, intent);
                        mMessageHandler.sendMessage(m);
                    }

                } else if ("com.samsung.accessory.intent.action.CHECK_NOTIFICATION_ITEM".equals(action)) {

                    // Check events are forwarded as message 2 without any package filter, unlike
                    // alerts, which are message 1.
                    Message m = mMessageHandler.obtainMessage(2, intent);
                    mMessageHandler.sendMessage(m);
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {

                    SAEmailNotiLogs.LogD(TAG, "ACTION_SCREEN_OFF");
                    if (cannotSyncDueToGearWearOff()) {
                        SAEmailNotiLogs.LogD(TAG, "Blocked by wearing setting");
                    } else {
                        if (isSupportFullSync()) {
                            // Sync work runs through runAsync instead of in onReceive.
                            SAEmailUtils.runAsync(new Runnable() {
                                public void run() {
                                    if (!isScreenOffButDoNotHaveToSync()) {
                                        List<SAEmailJsonDM_DeviceToGear.AccountInfo> accInfoList =
                                                getAccountInfoList();
                                        if (accInfoList.size() > 0) {
                                            requestLatestTimeStamp(
                                                    -1,
                                                    true, false);
                                        }
                                    }
                                }
                            });
                        } else {
                            SAEmailUtils.runAsync(new Runnable() {
                                public void run() {
                                    sendAlertedClearedDbItems();
                                    SAEmailAccountInfoXml.reconcileAccountInfoXml(sContext);
                                    SAEmailAccountInfoXml accInfoXml =
                                            new SAEmailAccountInfoXml();
                                    if (accInfoXml.loadOrCreateXml(sContext)
                                            && accInfoXml.getAccountInfoList().size() > 0) {

                                        // The mail state is sent only over a Bluetooth transport
                                        // and only when the account XML loads and holds at least
                                        // one account.
                                        if (isTransportTypeBT()) {
                                            updateStatesAsEmailDB();
                                            sendEmailMailStateInd(false);
                                        }
                                    }
                                }
                            });
                        }
                        SAEmailNotiLogs.LogD(TAG, "ACTION_SCREEN_OFF ends");
                    }


                } else if ("android.accounts.LOGIN_ACCOUNTS_CHANGED".equals(action)) {
                    SAEmailNotiLogs.LogD(TAG, "LOGIN_ACCOUNTS_CHANGED_ACTION");
                    // Skipped while SAEmailConfig.isAfterOOSEmail returns true.
                    if (!SAEmailConfig.isAfterOOSEmail(sContext)) {
                        sendAccountDataIfChanged(true);
                    }

                } else if ("com.android.email.intent.action.REPLY_BACKGROUND_SENT".equals(action)
                        || "com.samsung.android.email.intent.action.REPLY_BACKGROUND_SENT".equals(action)) {
                    sendReplySentResponse(intent);

                } else if ("com.android.email.intent.action.SEND_BACKGROUND_SENT".equals(action)
                        || "com.samsung.android.email.intent.action.SEND_BACKGROUND_SENT".equals(action)) {
                    sendSentResponse(intent);

                } else if ("com.samsung.android.email.intent.action.NOTIFY_DOWNLOAD_ATTACHMENT_SUCCESS"
                        .equals(action)) {
                    long messageId = intent.getLongExtra("MESSAGE_ITEM_ID", -1);
                    boolean isShowImage = intent.getBooleanExtra("MESSAGE_SHOW_IMAGE", false);
                    // An inline-image download gets its own response keyed by message id alone.
                    // Other downloads pass the whole intent on.
                    if (isShowImage) {
                        sendInlineImageDownloadRes(messageId);
                    } else {
                        sendAttachmentDownloadRes(intent);
                    }
                } else if ("com.samsung.android.email.intent.action.NOTIFY_DOWNLOAD_ATTACHMENT_FAILED"
                        .equals(action)) {
                    long messageId = intent.getLongExtra("MESSAGE_ITEM_ID", -1);
                    long attachmentId = intent.getLongExtra("ATTACHMENT_ITEM_ID", -1);
                    // Only a timer for the same message and attachment pair is cancelled before
                    // the new one is made.
                    if (mAttDownTimer != null && mAttDownTimer.compare(messageId, attachmentId)) {
                        mAttDownTimer.cancel();
                    }
                    mAttDownTimer = new AttDownTimer(messageId, attachmentId);
                    mAttDownDelayTask = new TimerTask() {
                        @Override
                        public void run() {
                            mAttDownDelayTask = null;
                            mAttDownTimer = null;
                            SAEmailNotiLogs.LogD(TAG, "attDownTimer Expired");
                            sendAttachmentRes(attachmentId, messageId, "", false);
                        }
                    };
                    // The failure response waits 3000 ms. A task that runs clears both fields from
                    // the Timer thread and then reports the failure with an empty result.
                    mAttDownTimer.schedule(mAttDownDelayTask, 3000);
                } else if ("com.samsung.android.email.intent.action.ACTION_ACCESSORY_REMOTE_WIPE"
                        .equals(action)) {
                    sendRemoteWipeMessage();
                } else if ("com.samsung.android.email.intent.action.ACTION_ACCOUNT_SYNC_ON_OFF_CHANGED"
                        .equals(action)) {
                    int accountId = intent.getIntExtra("accountId", -1);
                    int syncOnOff = intent.getIntExtra("sync_on_off", -1);
                    // -1 marks a missing extra, and such broadcasts are ignored. Any sync value
                    // other than 1 is treated as sync off.
                    if (accountId != -1 && syncOnOff != -1) {
                        if (syncOnOff == 1) {
                            sendMessagesForSyncOn(accountId);
                        } else {
                            sendSyncOffMessage(accountId, "email-sync-off-req");
                        }
                    }
                }
            }
        }
    }

    private boolean isAllowBT() {
        boolean ret = true;
        DevicePolicyManager dpm = (DevicePolicyManager) sContext.getSystemService(
                Context.DEVICE_POLICY_SERVICE);
        int btMode = DevicePolicyManagerFactory.get().getAllowBluetoothMode(dpm);
        // Only mode 2 allows Bluetooth; any other value returned by the policy factory gives
        // false.
        if (btMode != 2) {
            SAEmailNotiLogs.LogD(TAG, "btMode : " + btMode);
            ret = false;
        }
        return ret;
    }

    private static class GearSupportList {
        public boolean isAckSupport = false;
        public boolean isSyncableIgnoreNotiSetting = false;
        public boolean isSyncOffSupport = false;
        public boolean isSupportFullSync = false;
        public String gearName = "";
        /**
         * All support flags start as false and the gear name as empty until they are filled in.
         */
        public HashMap<String, Boolean> policySupportList = new HashMap<String, Boolean>();
    }

}

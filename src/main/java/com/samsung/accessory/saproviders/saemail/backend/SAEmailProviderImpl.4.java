package com.samsung.accessory.saproviders.saemail.backend;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_DeviceToGear;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_FullSync;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDataModel;
import com.samsung.android.sdk.accessory.SAAgentV2;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accessory agent that sends email data, states and notifications to the connected peer and
 * handles its requests. Peer capabilities live in the static sGearSupportList, so they are shared
 * by every instance. mShowingNotisOnDevice holds message ids per account and is guarded by
 * synchronizing on itself.
 */
@SuppressLint("UseSparseArrays")
public class SAEmailProviderImpl extends SAAgentV2 {

    private static String TAG = "SAEmailProviderImpl";

    private static Context sContext;

    /**
     * write() queues a message only while this map is non-null; while it is null, outgoing data is
     * dropped without notice.
     */
    private static HashMap<Integer, SANotiProviderConnection> mConnectionsMap = null;

    private Handler mSendHandler;

    private HashMap<Integer, SAEmailLightStorage.ShowingNotificationsOnDevice> mShowingNotisOnDevice = new HashMap<Integer, SAEmailLightStorage.ShowingNotificationsOnDevice>();

    public static Boolean mIsReplySupport = false;

    private static GearSupportList sGearSupportList = new GearSupportList();

    /**
     * Accounts whose destination timestamp is -1, or whose query returns null, are left out of the
     * result, so it can hold fewer accounts than latestTimeStamps.
     */
    private HashMap<Integer, ArrayList<SAEmailJsonDM_FullSync.EmailState>> getStatesBeforeTimestamp(HashMap<Integer, Long> latestTimeStamps, long before31daysTimestamp, Context ctx) {
        HashMap<Integer, ArrayList<SAEmailJsonDM_FullSync.EmailState>> emailStatesForAllAccounts = new HashMap<Integer, ArrayList<SAEmailJsonDM_FullSync.EmailState>>();

        SAEmailDataEmail saEmailDataEmail = new SAEmailDataEmail(ctx);

        for (int accId : latestTimeStamps.keySet()) {
            long latestTimeStamp = latestTimeStamps.get(accId);
            long destinationTimestamp = SAEmailUtils.getDestinationTimestampForExistStateInd(latestTimeStamp, before31daysTimestamp);
            if (destinationTimestamp == -1) continue;

            ArrayList<SAEmailJsonDM_FullSync.EmailState> stateListForOneAccount = saEmailDataEmail.getStatesForEachAccount(accId, latestTimeStamp, destinationTimestamp);
            if (stateListForOneAccount != null) {
                emailStatesForAllAccounts.put(accId, stateListForOneAccount);
            }
        }

        return emailStatesForAllAccounts;
    }

    /**
     * Mails, states and notifications all go out on initial sync, when the screen is on, or when
     * an alert was held back and sending while the phone is in use is off. Otherwise only states
     * go out, and only when flagged as needed. Account data is checked every time.
     */
    private void sendMailsAndStatesToGear(HashMap<Integer, Long> latestTimeStamps, boolean isScreenOff, boolean isInitialSync) {
        long before31daysTimestamp = SAEmailUtils.getBefore31daysTimestamp();
        boolean isScreenOn = !isScreenOff;
        boolean isAlerted = isAlerted();

        // an account without a timestamp yet needs an initial sync
        if (!isInitialSync) {
            for (int accId : latestTimeStamps.keySet()) {
                if (latestTimeStamps.get(accId) == 0) {
                    isInitialSync = true;
                    break;
                }
            }
        }

        // STEP: MailData, StateInd, NotiInd
        if ((isInitialSync) || (isScreenOn) || (!canSendMsgAlsoWhileUsingPhone() && isAlerted)) {
            send3Messages(latestTimeStamps, before31daysTimestamp);
            // The held-back alert is cleared only on the full path, so the state-only path keeps
            // it pending.
            if (isAlerted) updateIsAlerted(false);
        }
        // STEP: StateInd
        else {
            if (isSendStateNeeded()) {
                sendStatesBeforeTimestampToGear(latestTimeStamps, before31daysTimestamp);
            }
        }

        sendAccountDataIfChanged(false);
    }

    /**
     * Order is mails, then states, then notifications. Notifications are sent only when
     * sendAllEmailsAfterTimestamp reports new mail.
     */
    private void send3Messages(HashMap<Integer, Long> latestTimeStamps, long before31daysTimestamp) {
        // STEP: MailData
        boolean hasNewEmail = sendAllEmailsAfterTimestamp(latestTimeStamps, before31daysTimestamp, sContext);
        // STEP: StateInd
        sendStatesBeforeTimestampToGear(latestTimeStamps, before31daysTimestamp);
        // STEP: NotiInd
        if (hasNewEmail) {
            sendAllNotisToGear();
        }
    }

    private void sendStatesBeforeTimestampToGear(HashMap<Integer, Long> latestTimeStamps, long before31daysTimestamp) {
        if (!isATTBlockMode("email-exist-state-ind")) {
            HashMap<Integer, ArrayList<SAEmailJsonDM_FullSync.EmailState>> statesForAllAccounts = getStatesBeforeTimestamp(latestTimeStamps, before31daysTimestamp, sContext);
            if (statesForAllAccounts.size() > 0) {
                for (int accId : statesForAllAccounts.keySet()) {
                    ArrayList<SAEmailJsonDM_FullSync.EmailState> statesForOneAccount = statesForAllAccounts.get(accId);
                    // The state map's keys are a subset of latestTimeStamps' keys, so this lookup
                    // always finds a value.
                    long timestamp = latestTimeStamps.get(accId);
                    sendEmailStateData(statesForOneAccount, timestamp, accId);
                }
            }

            // The flag is cleared even when no account had states. It stays set when the
            // block-mode check skips the send.
            updateSendStateNeeded(false);
        }
    }

    private void sendAllNotisToGear() {
        if (!isATTBlockMode("email-noti-ind")) {
            if (!isEmailNotiEnabled()) {
                SAEmailNotiLogs.LogD(TAG, "don't send noti-ind, return");
                return;
            }

            SAEmailDataEmail saEmailDataEmail = new SAEmailDataEmail(sContext);
            if (SAEmailConfig.isAfterOOSEmail(sContext) && !saEmailDataEmail.isEmailSettingsNotiEnabled()) {
                SAEmailNotiLogs.LogD(TAG, "Email settings notification off so don't send noti-ind, return");
                return;
            }

            ArrayList<Integer> notisForAllAccounts;

            // The one-APK build reads ids from the notification DB. Otherwise they come from the
            // in-memory map filled by updateNotiArray.
            if (SAEmailConfig.isOneApkEmail()) {
                notisForAllAccounts = saEmailDataEmail.getSyncOnShowingInboxNotisFromNotiDb();
            } else {
                notisForAllAccounts = getAllNotiFromArray();
            }

            // With the screen on and sending while in use disabled, notifications are still sent,
            // only without alert.
            boolean doAlert = true;
            if (cannotSyncDueToScreenIsOn()) {
                SAEmailNotiLogs.LogD(TAG, "Screen is ON but canSendMsgAlsoWhileUsingPhone is OFF,, so doAlert is false case");
                doAlert = false;
            }

            sendEmailNotiData(notisForAllAccounts, doAlert);
        }
    }

    /**
     * Flattens every account into one list. Ids carry no account, and the same id under two
     * accounts appears twice.
     */
    private ArrayList<Integer> getAllNotiFromArray() {
        ArrayList<Integer> notisForAllAccounts = new ArrayList<Integer>();
        synchronized (mShowingNotisOnDevice) {
            for (int accId : mShowingNotisOnDevice.keySet()) {
                SAEmailLightStorage.ShowingNotificationsOnDevice showingNotis = mShowingNotisOnDevice.get(accId);
                for (int i = 0; i < showingNotis.size(); i++) {
                    notisForAllAccounts.add(showingNotis.get(i));
                }
            }
            return notisForAllAccounts;
        }
    }

    /**
     * Resets capabilities to false. parseInitMessage then overwrites only the flags whose keys are
     * present and valid.
     */
    private void initSupportedList() {
        sGearSupportList.isSyncableIgnoreNotiSetting = false;
        sGearSupportList.isAckSupport = false;
        sGearSupportList.isSyncOffSupport = false;
        sGearSupportList.isSupportFullSync = false;
    }

    /**
     * Each key is read in its own try, so a missing or malformed key leaves only that capability
     * unchanged. Returns the peer's force-sync request, which is false when "param" or
     * "force-sync" is absent. Sync-off ids are appended to the caller's list; a bad entry stops
     * the loop but keeps earlier ones.
     */
    private boolean parseInitMessage(String data, ArrayList<Integer> syncOffAccIdList) {
        boolean isForceSync = false;

        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject(data).getJSONObject("param");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonData != null) {
            try {
                sGearSupportList.isAckSupport = jsonData.getBoolean("ack-support");
            } catch (JSONException e) {
                SAEmailNotiLogs.LogD(TAG, e.getMessage());
            }

            try {
                sGearSupportList.isSyncOffSupport = jsonData.getBoolean("sync-off-support");
            } catch (JSONException e) {
                SAEmailNotiLogs.LogD(TAG, e.getMessage());
            }

            try {
                sGearSupportList.isSupportFullSync = jsonData.getBoolean("full-sync-support");
            } catch (JSONException e) {
                SAEmailNotiLogs.LogD(TAG, e.getMessage());
            }

            try {
                sGearSupportList.gearName = jsonData.getString("device-name");
            } catch (JSONException e) {
                SAEmailNotiLogs.LogD(TAG, e.getMessage());
            }

            try {
                if (jsonData.has("force-sync")) {
                    isForceSync = jsonData.getBoolean("force-sync");
                }
            } catch (JSONException e) {
                SAEmailNotiLogs.LogD(TAG, e.getMessage());
            }

            try {
                JSONArray syncOffAccIds = jsonData.getJSONArray("sync-off-account-id");
                if (syncOffAccIds != null) {
                    int size = syncOffAccIds.length();
                    for (int i=0; i<size; i++) {
                        syncOffAccIdList.add(syncOffAccIds.getInt(i));
                    }
                }
            } catch (JSONException e) {
                SAEmailNotiLogs.LogD(TAG, e.getMessage());
            }

            try {
                String support = jsonData.getString("support");
                SAEmailNotiLogs.LogD(TAG, "support :  " + support);
                // Substring match: any support string containing "notiEnabled" sets the flag.
                if (support != null && support.contains("notiEnabled")) {
                    sGearSupportList.isSyncableIgnoreNotiSetting = true;
                }
            } catch (JSONException e) {
                SAEmailNotiLogs.LogD(TAG, e.getMessage());
            }


            try {
                JSONObject policySet = jsonData.getJSONObject("policySet");
                if (policySet != null) {
                    readGearPolicyList(policySet, false);
                }
            } catch (JSONException e) {
                SAEmailNotiLogs.LogD(TAG, e.getMessage());
            }
        }

        SAEmailNotiLogs.LogD(TAG, "ack-support :  " + sGearSupportList.isAckSupport);
        SAEmailNotiLogs.LogD(TAG, "sync-off-support :  " + sGearSupportList.isSyncOffSupport);
        SAEmailNotiLogs.LogD(TAG, "notiEnabled :  " + sGearSupportList.isSyncableIgnoreNotiSetting);
        SAEmailNotiLogs.LogD(TAG, "fullsync :  " + sGearSupportList.isSupportFullSync);

        return isForceSync;
    }

    // if partialData is true, policy list is not initialized
    private void readGearPolicyList(JSONObject obj, boolean partialData) {
        // When partialData is false the policy map is replaced. When it is true, policies absent
        // from obj keep their earlier values.
        if (partialData == false) {
            sGearSupportList.policySupportList.clear();
        }

        String[] policyNames = SAEmailJsonDM_DeviceToGear.PolicyDataSet.getPolicyNames();
        // One try covers the whole loop, so a non-boolean value stops the names after it from
        // being read.
        try {
            for (String policyName:policyNames) {
                if (obj.has(policyName)) {
                    sGearSupportList.policySupportList.put(policyName, obj.getBoolean(policyName));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleLaunchComposerReq(String data) {
        SAEmailNotiLogs.LogD(TAG, "launchComposerActivity()");
        String[] toList = null;

        try {
            // A missing "param" or "toList" throws, and the composer is not started.
            JSONArray jsonArray = new JSONObject(data).getJSONObject("param").getJSONArray("toList");
            if (jsonArray != null) {
                toList = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    String string = jsonArray.getString(i);
                    toList[i] = string;
                }
            } else {
                toList = new String[0];
            }

            Intent send = new Intent();
            if (SAEmailConfig.isNewEmail()) {
                ComponentName cn;
                if (SAEmailConfig.isOneApkEmail()) {
                    cn = new ComponentName("com.samsung.android.email.provider", "com.samsung.android.email.composer.activity.MessageCompose");
                } else {
                    cn = new ComponentName("com.samsung.android.email.composer", "com.samsung.android.email.composer.activity.MessageCompose");
                }
                send.setComponent(cn);
            } else {
                send.setClassName("com.android.email", "com.android.email.activity.MessageCompose");
            }

            send.setAction(Intent.ACTION_SEND);
            send.putExtra(Intent.EXTRA_EMAIL, toList);

            addDefaultFlag(send);
            dismissKeyguard();
            sContext.startActivity(send);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Probes the legacy, 5APK and one-APK packages in that order and uses the first one found. If
     * none is installed, nVersion stays -1 and reply is reported unsupported. The result is also
     * stored in the static mIsReplySupport.
     */
    public static boolean checkEmailVersion(Context context) {
        int nVersion = -1;

        try {
            PackageInfo i = context.getPackageManager().getPackageInfo("com.android.email",
                    PackageManager.GET_META_DATA);
            SAEmailNotiLogs.LogD(TAG, "Email is legacy type.");
            nVersion = i.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            try {
                PackageInfo i = context.getPackageManager().getPackageInfo("com.samsung.android.email.sync",
                        PackageManager.GET_META_DATA);
                SAEmailNotiLogs.LogD(TAG, "Email is 5APK type.");
                nVersion = i.versionCode;
            } catch (PackageManager.NameNotFoundException e2) {
                try {
                    PackageInfo i = context.getPackageManager().getPackageInfo("com.samsung.android.email.provider",
                            PackageManager.GET_META_DATA);
                    nVersion = i.versionCode;
                    SAEmailNotiLogs.LogD(TAG, "Email is one apk type.");
                } catch (PackageManager.NameNotFoundException e_outlook) {
                    e_outlook.printStackTrace();
                    SAEmailNotiLogs.LogD(TAG, "Email type is ambiguous.");
                }
            }
        }
        // The bound is inclusive: 4420000 gives no reply support, 4420001 gives support.
        if (nVersion <= 4420000) {
            // no support for the reply msg
            mIsReplySupport = false;
        } else {
            // support for the reply msg
            mIsReplySupport = true;
        }

        SAEmailNotiLogs.LogD(TAG, "Email  ReplySupport :" + mIsReplySupport);
        return mIsReplySupport;
    }

    // Device 2 Gear
    private boolean write(String ConnectedPeerId, String str) {
        return write(ConnectedPeerId, str, null);
    }

    /**
     * ConnectedPeerId must be a decimal integer, or Integer.parseInt throws NumberFormatException.
     * The result is always false, whether or not the message was queued.
     */
    private boolean write(String ConnectedPeerId, String str, SAEmailJsonDataModel.SendFinishedListener listener) {
        if (mConnectionsMap != null) {
            Message msg = mSendHandler.obtainMessage(0, Integer.valueOf(Integer.parseInt(ConnectedPeerId)));
            msg.obj = new SAEmailJsonDataModel.SendMessageStruct(ConnectedPeerId, 0L, str, listener);
            mSendHandler.sendMessage(msg);
        }
        return false;
    }

    /**
     * True means a screen-off event needs no sync. No state update is pending, and either sending
     * while in use is allowed or no alert was held back.
     */
    private boolean isScreenOffButDoNotHaveToSync() {
        boolean ret = false;

        if (!isSendStateNeeded()) {
            SAEmailNotiLogs.LogD(TAG, "there was no launching email while screen is on");
            if (canSendMsgAlsoWhileUsingPhone()) {
                SAEmailNotiLogs.LogD(TAG, "canSendMsgAlsoWhileUsingPhone is ON, so don't need to sync when screen is off, return");
                ret = true;
            } else if (!isAlerted()) {
                SAEmailNotiLogs.LogD(TAG, "there was no alert while screen is on, return");
                ret = true;
            }
        }
        return ret;
    }

    private boolean isReturnCaseForComeIn(int notiId, int accountId, boolean isInitSync) {
        boolean ret = false;

        // Ids below 1073741824 would give a negative account id. The alerted check runs last, so
        // isAlerted is set only for notifications that passed the id and sync-off checks.
        if (notiId < 1073741824) { //block for impossible case
            SAEmailNotiLogs.LogD(TAG, "notiId is wrong");
            ret = true;
        } else if (SAEmailUtils.isAccountSyncOff(accountId, sContext)) { //block if account sync is off
            ret = true;
        } else if (isAlertedCase(isInitSync)) {
            updateIsAlerted(true);
            ret = true;
        }

        return ret;
    }

    /**
     * Wear-off takes precedence over screen-on. For peers without full sync, init-sync
     * notifications are not held back while the screen is on.
     */
    private boolean isAlertedCase(boolean isInitSync) {
        boolean ret = false;

        if (cannotSyncDueToGearWearOff()) {
            SAEmailNotiLogs.LogD(TAG, "wear off status, so set isAlerted as true");
            ret = true;
        } else if (cannotSyncDueToScreenIsOn()) {
            SAEmailNotiLogs.LogD(TAG, "Screen is ON but canSendMsgAlsoWhileUsingPhone is OFF, so set isAlerted as true");
            ret = true;
            if (isInitSync && !isSupportFullSync()) {
                SAEmailNotiLogs.LogD(TAG, "but this is S2 VP1 isInitSync case, ret = false");
                ret = false;
            }
        }

        return ret;
    }

    private void NewMessageNotiComeIn(Intent intent) {
        SAEmailNotiLogs.LogD(TAG, "NewMessageNotiComeIn()");

        String NotificationPackageName = intent.getStringExtra("NOTIFICATION_PACKAGE_NAME");
        int[] msgIds = intent.getIntArrayExtra("NOTIFICATION_ITEM_ID");
        // A missing NOTIFICATION_ID defaults to 0 and is rejected by the id check in
        // isReturnCaseForComeIn. For example, 1073741829 maps to account 5.
        int notiId = intent.getIntExtra("NOTIFICATION_ID", 0);
        boolean NotiTypeDistinguish = intent.getBooleanExtra("NOTIFICATION_TYPE_DISTINGUISH", true);
        // notification ids of the email app are offset from the account id
        int accountId = notiId - 1073741824;

        SAEmailDataEmail emailData = new SAEmailDataEmail(sContext);
        boolean isITPolicy = emailData.isItPolicyAccount(accountId);

        if(NotificationPackageName == null) NotificationPackageName = "";
        // A missing id array is treated as the single id 0.
        if(msgIds == null) msgIds = new int[] {0};

        SAEmailNotiLogs.LogD(TAG, "Before check Item id: " + NotificationPackageName + "-_-" + msgIds.length + "-_-" + NotiTypeDistinguish + "-_-" + notiId + "-_-" + isITPolicy);
        SAEmailNotiLogs.LogD(TAG, "NotiComeIn() isSyncableIgnoreNotiSetting : " + sGearSupportList.isSyncableIgnoreNotiSetting);

        // Only the non-one-APK full-sync path keeps the in-memory map; the one-APK path reads the
        // notification DB instead.
        if (!SAEmailConfig.isOneApkEmail() && isSupportFullSync()) {
            updateNotiArray(accountId, msgIds);
        }

        boolean isInitSync = false;
        if (!isSupportFullSync()) {
            isInitSync = intent.getBooleanExtra("NOTIFICATION_INIT_SYNC", false);
        }

        // Held-back ids are saved only for peers without full sync. For full-sync peers nothing is
        // saved here.
        if (isReturnCaseForComeIn(notiId, accountId, isInitSync)) {

            if (!isSupportFullSync()) {
                if (isAlerted()) {
                    saveMsgToAlertedDB(accountId, msgIds);
                }
            }

        } else if (isSupportFullSync()) {

            // Full-sync peers are not sent these ids; a timestamp request for the account is made
            // instead.
            requestLatestTimeStamp(accountId, false, false);

        } else {

            if (!(sGearSupportList.isSyncableIgnoreNotiSetting || isEmailNotiEnabled())) {
                return;
            }

            // Already-sent ids are filtered out and the rest recorded before sending, so a
            // repeated notification does not send them again.
            ArrayList<Integer> notSentMsgIist = checkItemAlreadySent(accountId, msgIds);
            saveAlreadySentItems(accountId, notSentMsgIist);

            sendOneAccountAlertedEmailsForS2VP1(sContext, accountId, notSentMsgIist, isHiddenBodyData());

        }
    }

    /**
     * Returns -1 when notiId is below the base. For example, with the new email UI package
     * 268435459 maps to account 3; otherwise 1073741827 maps to account 3.
     */
    private int getAccountIdFromNotiId(Intent intent, Context ctx) {
        String pkgName = intent.getStringExtra("NOTIFICATION_PACKAGE_NAME");
        int notiId = intent.getIntExtra("NOTIFICATION_ID", 0);

        int accId = -1;
        int BASE = 1073741824;

        // the new email UI package uses a different notification id offset
        if (SAEmailConfig.isNewEmail(ctx) && "com.samsung.android.email.ui".equals(pkgName)) {
            BASE = 268435456;
        }

        if (notiId >= BASE) {
            accId = notiId - BASE;
        }
        return accId;
    }

    /**
     * Null msgIds removes the account's entry. Otherwise ids are merged in without duplicates. For
     * an unknown account, an empty array adds no entry, because put sits inside the loop.
     */
    private void updateNotiArray(int accountId, int[] msgIds) {
        synchronized (mShowingNotisOnDevice) {
            if (msgIds == null) {
                SAEmailNotiLogs.LogD(TAG, "clear all noti for acc : " + accountId);
                mShowingNotisOnDevice.remove(accountId);
            } else {
                SAEmailLightStorage.ShowingNotificationsOnDevice showingNotis = mShowingNotisOnDevice.get(accountId);
                if (showingNotis != null) {
                    for (int i = 0; i < msgIds.length; i++) {
                        int msgId = msgIds[i];
                        boolean found = false;
                        for (int j = 0; j < showingNotis.size(); j++) {
                            if (msgId == showingNotis.get(j))  {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            showingNotis.add(msgId);
                        }
                    }
                } else {
                    SAEmailLightStorage.ShowingNotificationsOnDevice newShowingNotis = new SAEmailLightStorage.ShowingNotificationsOnDevice();
                    for (int i = 0; i < msgIds.length; i++) {
                        newShowingNotis.add(msgIds[i]);
                        mShowingNotisOnDevice.put(accountId, newShowingNotis);
                    }
                }
            }
        }
    }

}

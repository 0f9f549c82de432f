/*
 * Reacts to changes under the email policy URI by waiting three seconds, restarting the wait with
 * each new change, and then running sendPolicy. sendPolicy compares each EAS account's current
 * policy JSON with the copy cached in mEasAccountPolicySet and sends only the accounts that are
 * new or have changed. The cache is created on the first sendPolicy run, is pruned on later runs
 * to accounts that still exist, and is also read by isAppliedDeviceEncryption. sendPolicy's work
 * runs through SAEmailUtils.runAsync, and the timer fields are swapped under the object's lock.
 */
package com.samsung.accessory.saproviders.saemail.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailDataEmail;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailNotiLogs;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailProviderImpl;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailUtils;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_DeviceToGear;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_GearAndDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SAEmailEASPolicyCheckObserver extends ContentObserver {
    private static final String TAG = "SAEmailEASPolicyCheckObserver";
    private Context mContext;
    /**
     * Static flag set true when the cache is created. The first account with a policy clears it,
     * but the later accounts in that pass are still sent because the new cache holds no entry for
     * them.
     */
    private static boolean initialCheck = false;
    private TimerTask mDelayTask = null;
    private Timer mTimer = null;
    /**
     * Maps an account id to the policy JSON string last cached for it; the map stays null until
     * sendPolicy first runs.
     */
    private Map<Integer, String> mEasAccountPolicySet;

    public SAEmailEASPolicyCheckObserver(Handler handler, Context context) {
        super(handler);
        mContext = context;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Matches any URI whose string contains the policy URI, for example one with an extra path
        // segment appended.
        if (uri.toString().contains(SAEmailConfig.NEW_EMAIL.POLICY.CONTENT_URI().toString())) {
            SAEmailNotiLogs.LogD(TAG, "changed Uri " + uri);

            // Restart the delay so that bursts of changes send the policy only once
            final Timer timer = new Timer();
            // Locking here and in the task's run keeps a task that is firing and a newly arriving
            // change from clearing or replacing mTimer out of order.
            synchronized (this) {
                if (mTimer != null) {
                    mTimer.cancel();
                }
                mTimer = timer;
            }
            mDelayTask = new TimerTask() {
                @Override
                public void run() {
                    // Cancelling from inside its own task ends the Timer's thread once this run
                    // returns, so each change's Timer is used for one task only.
                    timer.cancel();
                    synchronized (SAEmailEASPolicyCheckObserver.this) {
                        // Fields are cleared only if no later change has already installed a newer
                        // timer; otherwise that newer, pending timer would be lost.
                        if (mTimer == timer) {
                            mDelayTask = null;
                            mTimer = null;
                        }
                    }
                    SAEmailNotiLogs
                            .LogD(TAG, "Timer Expired");
                    sendPolicy();

                }
            };
            // Delay of 3 * 1000 ms, that is 3 seconds after the most recent matching change.
            mTimer.schedule(mDelayTask, 3 * 1000);

        }
    }

    /**
     * Returns true as soon as any cached policy has requireDeviceEncryption set to true. It
     * returns false before the first sendPolicy run, when the cache is empty, and when no entry
     * sets the flag. An entry that fails to parse is logged and skipped.
     */
    public boolean isAppliedDeviceEncryption() {
        if (mEasAccountPolicySet == null || mEasAccountPolicySet.size() == 0)
            return false;

        Set<Integer> keyset = mEasAccountPolicySet.keySet();
        if (keyset == null || keyset.size() == 0)
            return false;

        Iterator<Integer> iterater = keyset.iterator();
        while (iterater.hasNext()) {
            int k = iterater.next();
            String data = mEasAccountPolicySet.get(k);
            try {
                JSONObject obj = new JSONObject(data);
                if (obj.has("requireDeviceEncryption") && obj.getBoolean("requireDeviceEncryption")) {
                    SAEmailNotiLogs
                            .LogD(TAG, "requireDeviceEncryption is true");
                    return true;
                }
            } catch (JSONException e) {
                SAEmailNotiLogs.LogE(TAG, "isAppliedDeviceEncryption() : "
                        + e.getMessage());
            }
        }
        SAEmailNotiLogs.LogD(TAG, "requireDeviceEncryption is false");
        return false;
    }

    /**
     * Reads a fresh list of EAS account ids, used only to prune the cache.
     */
    private static List<Integer> emailDataIds(Context context) {
        return new SAEmailDataEmail(context).getEasAccountIds();
    }

    public void sendPolicy() {
        SAEmailUtils.runAsync(new Runnable() {
            @Override
            public void run() {

                // On later runs, retainAll on the key set drops accounts that no longer exist: a
                // cache of {1, 2, 5} with ids [1, 5] leaves {1, 5}.
                if (mEasAccountPolicySet == null) {
                    mEasAccountPolicySet = new ConcurrentHashMap<Integer, String>();
                    initialCheck = true;
                } else
                    mEasAccountPolicySet.keySet().retainAll(emailDataIds(mContext));

                SAEmailDataEmail emailData = new SAEmailDataEmail(mContext);
                List<SAEmailJsonDM_GearAndDevice.ITPolicyIndMessageParam> accountList = new ArrayList<>();
                List<Integer> ids = emailData.getEasAccountIds();
                int id;
                for (Integer integer : ids) {
                    id = integer;
                    SAEmailNotiLogs
                            .LogI(TAG, "account list size : " + ids.size() + " account key " + id);
                    SAEmailJsonDM_DeviceToGear.PolicyDataSet policySet = emailData.getAccountEASpolicy(id);
                    // A null policy removes the account from the cache, so if the account later
                    // has a policy again it counts as new and is sent.
                    if (policySet != null)
                        try {

                            // An account with no cached entry, or the first account on the first
                            // run, is cached and queued to be sent.
                            if (initialCheck || (mEasAccountPolicySet.get(id) == null)) {
                                mEasAccountPolicySet.put(id, policySet.toJSON().toString());
                                accountList.add(new SAEmailJsonDM_GearAndDevice.ITPolicyIndMessageParam(id, policySet,emailData.getAccountNamebyId(id)));
                                initialCheck = false;
                            } else {
                                // The stored and current JSON strings are compared ignoring case;
                                // only a difference re-caches the account and queues it to be
                                // sent.
                                if (!mEasAccountPolicySet.get(id).equalsIgnoreCase(
                                        policySet.toJSON().toString())) {
                                    final Integer dummyId = id;
                                    mEasAccountPolicySet.remove(dummyId);
                                    mEasAccountPolicySet.put(id, policySet.toJSON().toString());
                                    accountList.add(new SAEmailJsonDM_GearAndDevice.ITPolicyIndMessageParam(id, policySet,emailData.getAccountNamebyId(id)));
                                }
                            }
                        } catch (JSONException e) {
                            SAEmailNotiLogs.LogE(TAG, e.getMessage());
                        }
                    else
                        mEasAccountPolicySet.remove(id);
                }
                // Nothing is sent when no account changed. If no provider instance exists, the
                // changes are still cached, so they are not sent again until they change once
                // more.
                if (accountList.size() > 0) {
                    SAEmailProviderImpl instance = SAEmailProviderImpl.getInstance();
                    if (instance != null)
                        instance.sendEASPolicyData(accountList);
                }
            }
        });
    }
}

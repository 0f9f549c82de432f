/*
 * Keeps one process-wide handle to the HealthSAgent and routes start commands to it. A start
 * request that arrives while no agent exists is queued and an agent is requested. When the
 * platform delivers the agent, the callback stores it, attaches the timeout listener and replays
 * the queued requests in arrival order. On timeout the agent's service is stopped, the agent is
 * released and the handle is cleared, so the next start request goes through the queue-and-request
 * path again. Every access to the handle and the queues happens under one lock object.
 */
package com.samsung.accessory.goproviders.shealthproviders.wearableconnection;

import android.content.Context;
import android.content.Intent;

import com.samsung.accessory.goproviders.GoProviderApplication;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.android.sdk.accessory.SAAgentV2;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**The user can create/manage/close SAPServiceV2 with HealthSAgentManager*/
public class HealthSAgentManager {

    private static final String TAG = "SHealth_Provider - HealthSAgentManager";
    @SuppressWarnings("all")
    private static HealthSAgentManager mInstance = new HealthSAgentManager();

    /**
     * Null before the first agent arrives and again after a timeout releases it; every reader
     * checks it under mLockObject.
     */
    private HealthSAgent mSAgentV2 = null;
    /**
     * Pending intents and their identifiers sit in two parallel FIFO queues that are always
     * offered and polled together, so the nth identifier belongs to the nth intent.
     */
    private Queue<Intent> mIntentQueue = new LinkedBlockingQueue<Intent>();
    private Queue<Long> mIdentifierQueue = new LinkedBlockingQueue<Long>();

    private final Object mLockObject = new Object();

    private HealthSAgentManager() {}

    /**Get the instance of HealthSAgentManager*/
    public static HealthSAgentManager getInstance() {
        return mInstance;
    }

    /**Start SAPServiceV2, request connection*/
    public synchronized void startSAPServiceV2(long identifier, Intent intent) {
        WLOG.d(TAG, "startSAPServiceV2() ");

        // The method lock alone would not exclude the agent callback and the timeout listener,
        // which lock only mLockObject, so the handle and queues are guarded by this inner lock.
        synchronized (mLockObject) {
            if (mSAgentV2 == null) {
                WLOG.d(TAG, "startSAPServiceV2() mSAgentV2 is null");
                // The request is queued before the context check, so even when no agent can be
                // requested now it stays queued and is replayed by the next agent that arrives;
                // each call made while no agent exists issues another requestAgent.
                mIntentQueue.offer(intent);
                mIdentifierQueue.offer(identifier);
                Context context = GoProviderApplication.getAppContext();

                if (context == null) {
                    WLOG.e(TAG, "Context is null");
                    return;
                }

                SAAgentV2.requestAgent(context, HealthSAgent.class.getName(), mRequestAgentCallback);
            } else {
                mSAgentV2.startCommand(identifier, intent);
            }
        }
    }

    /**An alive timer is reset*/
    public void restartAliveTimer() {
        // With no agent there is nothing to keep alive, so the call only logs.
        synchronized (mLockObject) {
            if (mSAgentV2 == null) {
                WLOG.e(TAG, "addIntentInQueue() mSAgentV2 is null");
            } else {
                mSAgentV2.restartAliveTimer();
            }
        }
    }

    /**
     * Called only from onAgentAvailable while holding mLockObject with mSAgentV2 already set;
     * drains both queues in step, oldest first.
     */
    private void checkQueue() {
        while (!mIntentQueue.isEmpty()) {
            WLOG.d(TAG, "checkQueue()");
            mSAgentV2.startCommand(mIdentifierQueue.poll(), mIntentQueue.poll());
        }
    }

    private SAAgentV2.RequestAgentCallback mRequestAgentCallback = new SAAgentV2.RequestAgentCallback() {
        @Override
        public void onAgentAvailable(SAAgentV2 agent) {
            WLOG.d(TAG, "onAgentAvailable() ");

            synchronized (mLockObject) {
                mSAgentV2 = (HealthSAgent) agent;
                mSAgentV2.setTimeOutListener(mTimeOutListener);
                checkQueue();
            }
        }

        @Override
        public void onError(int errorCode, String message) {
            // On error the handle stays null and queued requests remain until a later start call
            // obtains an agent.
            WLOG.e(TAG,"onError() errorCode : " + errorCode + ", message : " + message);
        }
    };

    private HealthSAgent.TimeOutListener mTimeOutListener = new HealthSAgent.TimeOutListener() {
        @Override
        public void onTimeOut() {
            synchronized (mLockObject) {
                WLOG.d(TAG, "onTimeOut()");
                if (mSAgentV2 != null) {
                    // The service is stopped before the agent is released, and the handle is
                    // cleared last so later calls request a new agent.
                    mSAgentV2.stopService();
                    mSAgentV2.releaseAgent();
                    mSAgentV2 = null;
                } else {
                    WLOG.e(TAG, "mSAgentV2 is null");
                }
            }
        }
    };

}

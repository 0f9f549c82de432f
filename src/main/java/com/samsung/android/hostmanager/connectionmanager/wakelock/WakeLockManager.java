/*
 * Keeps one shared set of four partial wake locks, one for each tag constant, that callers acquire
 * with a timeout and release by tag. getInstance builds the single instance from the first Context
 * it receives. acquireWakeLock and releaseWakeLock both resolve the tag through getWakeLock, so an
 * unknown tag acts on the COMMON lock. Both methods lock on the instance, so acquire and release
 * calls on the same object never run at the same time. The locks are not reference counted, so one
 * release ends any number of earlier acquires of the same lock.
 */
package com.samsung.android.hostmanager.connectionmanager.wakelock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

import com.samsung.android.hostmanager.connectionmanager.util.DLog;

public class WakeLockManager {

    /**
     * Used as the log tag and as the prefix of every wake lock name, so the BLE scan lock is named
     * "WakeLockManager:BLE_SCAN".
     */
    private static String TAG = "WakeLockManager";
    /**
     * Set only inside the class-locked getInstance, so concurrent first calls create just one
     * instance.
     */
    private static WakeLockManager mWakeLockManager = null;
    /**
     * Tag keys accepted by acquireWakeLock and releaseWakeLock; each one also becomes the suffix
     * of its lock's name.
     */
    public static final String BLE_CONNECTION = "BLE_CONN";
    public static final String BLE_SCAN       = "BLE_SCAN";
    public static final String BR_EDR_CONNECTION = "BR/EDR";
    public static final String COMMON         = "COMMON";
    
    private PowerManager mPowerManager;
    private Context mContext;

    private PowerManager.WakeLock mBLEConnWakeLock;
    private PowerManager.WakeLock mBLEScanWakeLock;
    private PowerManager.WakeLock mBRWakeLock;
    private PowerManager.WakeLock mCommonWakeLock;

    /**
     * This method is used to create a Wake Lock Manager instance
     *
     * @param context current context
     */
    public WakeLockManager(Context context) {

        mContext = context;
        mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);

        // PARTIAL_WAKE_LOCK keeps the CPU running while letting the screen and keyboard light turn
        // off.
        mBLEConnWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG + ":" + BLE_CONNECTION);
        mBLEScanWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG + ":" + BLE_SCAN);
        mBRWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG + ":" + BR_EDR_CONNECTION);
        mCommonWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG + ":" + COMMON);

        // Without reference counting, two acquires followed by one release leave the lock not
        // held.
        mBLEConnWakeLock.setReferenceCounted(false);
        mBLEScanWakeLock.setReferenceCounted(false);
        mBRWakeLock.setReferenceCounted(false);
        mCommonWakeLock.setReferenceCounted(false);

    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static synchronized WakeLockManager getInstance(Context context) {
        DLog.d_service(TAG, "getInstance");
        if (mWakeLockManager == null) {
            mWakeLockManager = new WakeLockManager(context);
            DLog.d_service(TAG, "getInstance - no instance. create object");
        }
       return mWakeLockManager;
    }

    /**
     * Any tag outside the four constants gets the COMMON lock. A null tag makes the String switch
     * throw NullPointerException, which reaches the caller because the lookup sits outside the
     * callers' try blocks.
     */
    private PowerManager.WakeLock getWakeLock(String Tag) {
        PowerManager.WakeLock wakelock;
        switch (Tag) {
            case BLE_CONNECTION:
                wakelock = mBLEConnWakeLock;
                break;
            case BLE_SCAN:
                wakelock = mBLEScanWakeLock;
                break;
            case BR_EDR_CONNECTION:
                wakelock = mBRWakeLock;
                break;
            case COMMON:
                wakelock = mCommonWakeLock;
                break;
            default:
                wakelock = mCommonWakeLock;
                break;
        }
        return wakelock;
    }

    /**
     * Requests for a aWakeLock for particular amount of time
     *
     * @param Tag       tag name of the wakelock to be requested
     * @param timeout   Amount of time to keep the device awake
     */
    @SuppressLint("Wakelock")
    public synchronized  void acquireWakeLock(String Tag, long timeout) {
        PowerManager.WakeLock wakelock = getWakeLock(Tag);

        DLog.v_service(TAG, Tag + " - acquireWakeLock starts with timeout " + timeout + "mSecs");

        if (wakelock != null) {
            try {
                DLog.d_service(TAG, Tag + " - WakeLock.acquire() called");
                // The timeout is in milliseconds; PowerManager releases the lock by itself once it
                // expires. Any exception is logged and swallowed, so the caller cannot tell that
                // the lock was not taken.
                wakelock.acquire(timeout);
            } catch (Exception e) {
                DLog.w_service(TAG, "Exception while acquiring WakeLock" + e.getMessage());
            }
        }
        DLog.v_service(TAG, Tag + " - acquireWakeLock ends");

    }

    /**
     * Release the acquired wakelock.
     *
     * @param Tag       tag name of the wakelock to be released
     */
    @SuppressLint("Wakelock")
    public synchronized void releaseWakeLock(String Tag) {
        PowerManager.WakeLock wakelock = getWakeLock(Tag);

        // Appends the lock object's own string form to the log line.
        DLog.v_service(TAG, Tag + " - releaseWakeLock starts" + wakelock);

        if (wakelock != null) {
            try {
                // Skips release when the lock was never acquired or its timeout has already
                // released it.
                if ( true == wakelock.isHeld()) {
                    wakelock.release();
                    DLog.d_service(TAG, Tag + " - WakeLock.release() called");
                }
            } catch (Exception e) {
                DLog.w_service(TAG, "Exception while releasing WakeLock" + e.getMessage());
            }
        }
        DLog.v_service(TAG, Tag + " - releaseWakeLock ends");

    }

}

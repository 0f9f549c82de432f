/*
 * Holds one process-wide instance, created on first use, whose fields the rest of the service
 * writes and reads in place of passing them around. Only getInstance is synchronized; every getter
 * and setter is a plain field access with no locking. Fields start at their Java defaults (false,
 * 0, null), except that the cover starts open. The database provider stays null until
 * setDBProvider is called, and SANotificationServiceRichProvider.query returns null while that is
 * so. Counters only grow through their increase methods, and only the mute counter can be reset.
 */
package com.samsung.accessory.goproviders.sanotificationservice.data;

import android.content.Context;

import com.samsung.accessory.goproviders.sanotificationservice.eventhandler.NotificationListenerWrapper;
import com.samsung.accessory.goproviders.sanotificationservice.others.WearableManager;

import java.util.HashMap;

/**
 * The notification service's shared state: its context, database, listener and wearable manager,
 * the watch's state (socket, cover, dock, worn, last device), and the counters and times the
 * forward rules use (mute notifications, last active and last mute notification).
 */
public class NotificationData {
    /**
     * Set once by getInstance and never cleared by this class, so it lasts as long as the process.
     */
    private static NotificationData sInstance;

    private Context mContext;
    private DBProvider mDBProvider;
    private NotificationListenerWrapper mNotificationListener;
    private WearableManager mWearableManager;
    /**
     * Maps a user id to its sanitized flag. putKnoxHash for a user that is already there replaces
     * the old flag, and get for an unknown user returns null rather than false.
     */
    private final HashMap<Integer, Boolean> mKnoxHash = new HashMap<Integer, Boolean>();

    private boolean mSocketAvailable;
    /**
     * Starts true, so the cover counts as open until setCoverOpen(false) is called.
     */
    private boolean mCoverOpen = true;
    private boolean mDocked;
    private boolean mGearOnHand;
    private boolean mWakeUpFromNS;
    private boolean mSyncWithoutCheck;
    private boolean mSupportMutePendingNoti;
    /**
     * No setter for this field is declared in this class, so isSupportBlockedAppNoti returns
     * false.
     */
    private boolean mSupportBlockedAppNoti;
    private boolean mAvailableSentNoAlertNoti;
    private String mLastConnectedDevice;

    /**
     * Pre-incremented by increaseMuteCount and set back to 0 by initMuteCount; after a reset, two
     * increases return 1 and then 2.
     */
    private int mMuteCount;
    /**
     * Grows by one on each increaseTotalCount call; this class has no reset for it.
     */
    private int mTotalCount;
    private long mLastNotificationTime;
    private long mLastActiveTime;
    private String mLastActivePkgName;
    private long mLastMuteTime;
    private String mLastMutePkgName;

    /**
     * Synchronized so that two threads calling at the same time cannot each build an instance and
     * have one of them lost.
     */
    public static synchronized NotificationData getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationData();
        }
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public DBProvider getDBProvider() {
        return mDBProvider;
    }

    public void setDBProvider(DBProvider dbProvider) {
        mDBProvider = dbProvider;
    }

    public NotificationListenerWrapper getNotificationListener() {
        return mNotificationListener;
    }

    public void setNotificationListener(NotificationListenerWrapper listener) {
        mNotificationListener = listener;
    }

    public WearableManager getWearableManager() {
        return mWearableManager;
    }

    public void setWearableManager(WearableManager wearableManager) {
        mWearableManager = wearableManager;
    }

    /**
     * Returns the live map, not a copy, so what a caller puts in or removes changes the shared
     * state.
     */
    public HashMap<Integer, Boolean> getKnoxHash() {
        return mKnoxHash;
    }

    public void putKnoxHash(int userId, boolean sanitized) {
        mKnoxHash.put(userId, sanitized);
    }

    public boolean isSocketAvailable() {
        return mSocketAvailable;
    }

    public void setSocketAvailable(boolean available) {
        mSocketAvailable = available;
    }

    public boolean isCoverOpen() {
        return mCoverOpen;
    }

    public void setCoverOpen(boolean open) {
        mCoverOpen = open;
    }

    public boolean isDocked() {
        return mDocked;
    }

    public void setDocked(boolean docked) {
        mDocked = docked;
    }

    public boolean isGearOnHand() {
        return mGearOnHand;
    }

    public void setGearOnHand(boolean onHand) {
        mGearOnHand = onHand;
    }

    public boolean isWakeUpFromNS() {
        return mWakeUpFromNS;
    }

    public void setWakeUpFromNS(boolean wakeUp) {
        mWakeUpFromNS = wakeUp;
    }

    public boolean isSyncWithoutCheck() {
        return mSyncWithoutCheck;
    }

    public void setSyncWithoutCheck(boolean syncWithoutCheck) {
        mSyncWithoutCheck = syncWithoutCheck;
    }

    public boolean isSupportMutePendingNoti() {
        return mSupportMutePendingNoti;
    }

    public void setSupportMutePendingNoti(boolean support) {
        mSupportMutePendingNoti = support;
    }

    public boolean isSupportBlockedAppNoti() {
        return mSupportBlockedAppNoti;
    }

    public boolean isAvailableSentNoAlertNoti() {
        return mAvailableSentNoAlertNoti;
    }

    public void setAvailableSentNoAlertNoti(boolean available) {
        mAvailableSentNoAlertNoti = available;
    }

    public String getLastConnectedDevice() {
        return mLastConnectedDevice;
    }

    public void setLastConnectedDevice(String deviceId) {
        mLastConnectedDevice = deviceId;
    }

    public int getMuteCount() {
        return mMuteCount;
    }

    /**
     * Returns the count after the increase, not before.
     */
    public int increaseMuteCount() {
        return ++mMuteCount;
    }

    public void initMuteCount() {
        mMuteCount = 0;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public int increaseTotalCount() {
        return ++mTotalCount;
    }

    public long getLastNotificationTime() {
        return mLastNotificationTime;
    }

    public void setLastNotificationTime(long time) {
        mLastNotificationTime = time;
    }

    public long getLastActiveTime() {
        return mLastActiveTime;
    }

    public void setLastActiveTime(long time) {
        mLastActiveTime = time;
    }

    public String getLastActivePkgName() {
        return mLastActivePkgName;
    }

    public void setLastActivePkgName(String packageName) {
        mLastActivePkgName = packageName;
    }

    public long getLastMuteTime() {
        return mLastMuteTime;
    }

    public void setLastMuteTime(long time) {
        mLastMuteTime = time;
    }

    public String getLastMutePkgName() {
        return mLastMutePkgName;
    }

    public void setLastMutePkgName(String packageName) {
        mLastMutePkgName = packageName;
    }
}

/*
 * Keeps the phone's notifications in one list, in the order they were added, and locks the object
 * for every public method, so a scan never sees a half-done add or delete from another thread.
 * addNotification stamps each unit with the next number from a counter. Deletes and clears never
 * roll that counter back, so a number is not handed out twice while this object lives. Every
 * lookup is a straight scan of the list. The query methods return new lists or maps, but the units
 * in them are the stored objects themselves, so a change made to one of them changes the store
 * too.
 */
package com.samsung.accessory.goproviders.sanotificationservice.data;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.accessory.goproviders.sanotificationservice.others.NotificationUnit;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The in-memory store of the notifications posted on the phone (source 5): each gets an increasing
 * sequence number (its DB id) and a status (below 3 not yet sent, 3 and above sent).
 */
public class DBMemory {
    /**
     * Statuses at or above this value count as sent in getSentInfoExists; 2 is not sent, 3 and 4
     * are.
     */
    private static final int STATUS_SENT = 3;
    private final Context mContext;
    private final ArrayList<NotificationUnit> mNotifications = new ArrayList<NotificationUnit>();
    /**
     * Starts at 0 and is pre-incremented, so the first id is 1, then 2, 3 and so on; nothing in
     * this class lowers it.
     */
    private int mLastId;

    public DBMemory(Context context) {
        mContext = context;
    }

    /**
     * The id is written onto the caller's unit and replaces any number it held. Nothing checks for
     * repeats here: adding the same object twice puts it in the list twice, and both entries then
     * show the second id.
     */
    public synchronized int addNotification(NotificationUnit notification) {
        int id = ++mLastId;
        notification.setSequenceNumber(id);
        mNotifications.add(notification);
        return id;
    }

    /** True when the same notification (package, id, tag and texts) is already stored. */
    public synchronized Boolean checkDuplicationNotification(NotificationUnit unit) {
        // The reference check keeps a unit that is already stored from matching itself.
        // TextUtils.equals counts two nulls as equal, so two units with no tag can still be
        // duplicates. The result is a boxed Boolean that is never null.
        for (NotificationUnit stored : mNotifications) {
            if (stored != unit && stored.getNotificationID() == unit.getNotificationID()
                    && TextUtils.equals(stored.getPackage(), unit.getPackage())
                    && TextUtils.equals(stored.getTag(), unit.getTag())
                    && TextUtils.equals(stored.getJsonString(), unit.getJsonString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Iterator.remove deletes during the scan without a ConcurrentModificationException. Every
     * unit of that package and user goes, while the same package under another user stays.
     */
    public synchronized void deleteNotificationByPackageName(String packageName, int userId) {
        Iterator<NotificationUnit> it = mNotifications.iterator();
        while (it.hasNext()) {
            NotificationUnit unit = it.next();
            if (TextUtils.equals(unit.getPackage(), packageName) && unit.getNotificationUserId() == userId) {
                it.remove();
            }
        }
    }

    /**
     * Stops at the first unit with that number and returns true. It returns false, and changes
     * nothing, when no unit has it.
     */
    public synchronized boolean deleteNotificationbySequenceNumber(int sequenceNumber) {
        Iterator<NotificationUnit> it = mNotifications.iterator();
        while (it.hasNext()) {
            if (it.next().getSequenceNumber() == sequenceNumber) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    public synchronized List<NotificationUnit> getNotificationByUserId(int userId) {
        List<NotificationUnit> result = new ArrayList<NotificationUnit>();
        for (NotificationUnit unit : mNotifications) {
            if (unit.getNotificationUserId() == userId) {
                result.add(unit);
            }
        }
        return result;
    }

    /**
     * Returns null when the id is absent. getSentInfoExists and both update methods depend on
     * that. Calling it from those synchronized methods is fine because the lock is re-entrant.
     */
    public synchronized NotificationUnit getNotificationByDBID(int id) {
        for (NotificationUnit unit : mNotifications) {
            if (unit.getSequenceNumber() == id) {
                return unit;
            }
        }
        return null;
    }

    /**
     * A null windowId matches the first unit whose window id is also null.
     */
    public synchronized NotificationUnit getNotificationByWindowId(String windowId) {
        for (NotificationUnit unit : mNotifications) {
            if (TextUtils.equals(unit.getWindowID(), windowId)) {
                return unit;
            }
        }
        return null;
    }

    /**
     * Ids come back in list order; an empty list means no match.
     */
    public synchronized List<Integer> getDBIDByNotificationIDAndPackage(int notificationId, String packageName) {
        List<Integer> ids = new ArrayList<Integer>();
        for (NotificationUnit unit : mNotifications) {
            if (unit.getNotificationID() == notificationId && TextUtils.equals(unit.getPackage(), packageName)) {
                ids.add(unit.getSequenceNumber());
            }
        }
        return ids;
    }

    /**
     * The tag must match exactly, so a null tag matches only units with a null tag.
     */
    public synchronized List<Integer> getDBIDByNotificationIDTagAndPackage(int notificationId, String tag, String packageName) {
        List<Integer> ids = new ArrayList<Integer>();
        for (NotificationUnit unit : mNotifications) {
            if (unit.getNotificationID() == notificationId && TextUtils.equals(unit.getTag(), tag)
                    && TextUtils.equals(unit.getPackage(), packageName)) {
                ids.add(unit.getSequenceNumber());
            }
        }
        return ids;
    }

    public synchronized List<NotificationUnit> getNotificationsByPackageName(String packageName, int userId) {
        List<NotificationUnit> result = new ArrayList<NotificationUnit>();
        for (NotificationUnit unit : mNotifications) {
            if (TextUtils.equals(unit.getPackage(), packageName) && unit.getNotificationUserId() == userId) {
                result.add(unit);
            }
        }
        return result;
    }

    /**
     * Returns -1 when the package has no units; with stored ids 4 and 9 for the package it returns
     * 9.
     */
    public synchronized int getMaxDbIdByPackageName(String packageName) {
        int max = -1;
        for (NotificationUnit unit : mNotifications) {
            if (TextUtils.equals(unit.getPackage(), packageName)) {
                max = Math.max(max, unit.getSequenceNumber());
            }
        }
        return max;
    }

    /**
     * The comparison is strict: with ids 1 to 5 stored, passing 3 returns the units with 4 and 5,
     * and passing 0 returns every unit.
     */
    public synchronized List<NotificationUnit> getNotificationsLargerThan(int sequenceNumber) {
        List<NotificationUnit> result = new ArrayList<NotificationUnit>();
        for (NotificationUnit unit : mNotifications) {
            if (unit.getSequenceNumber() > sequenceNumber) {
                result.add(unit);
            }
        }
        return result;
    }

    public synchronized List<NotificationUnit> getNotificationsByStatus(int status) {
        List<NotificationUnit> result = new ArrayList<NotificationUnit>();
        for (NotificationUnit unit : mNotifications) {
            if (unit.getStatus() == status) {
                result.add(unit);
            }
        }
        return result;
    }

    /** Sequence number to window id of the notifications in the given status. */
    public synchronized Map<Integer, String> getSequencesByStatusForSync(int status) {
        // This is a HashMap, so entries come back in no fixed order, and a null window id is kept
        // as a null value.
        HashMap<Integer, String> result = new HashMap<Integer, String>();
        for (NotificationUnit unit : mNotifications) {
            if (unit.getStatus() == status) {
                result.put(unit.getSequenceNumber(), unit.getWindowID());
            }
        }
        return result;
    }

    public synchronized boolean getSentInfoExists(int sequenceNumber) {
        NotificationUnit unit = getNotificationByDBID(sequenceNumber);
        // A missing id gives false, just as an unsent status does.
        return unit != null && unit.getStatus() >= STATUS_SENT;
    }

    /** The number of notifications changed (0 or 1). */
    public synchronized int updateNotificationStatus(int sequenceNumber, int status) {
        NotificationUnit unit = getNotificationByDBID(sequenceNumber);
        if (unit == null) {
            return 0;
        }
        // The result is still 1 when the new status equals the old one.
        unit.setStatus(status);
        return 1;
    }

    public synchronized int updateNotificationJsonString(int sequenceNumber, String jsonString) {
        NotificationUnit unit = getNotificationByDBID(sequenceNumber);
        if (unit == null) {
            return 0;
        }
        // Only the string is replaced; the unit's other fields keep their values until
        // NotificationUnit.updateSNotiFromJson reads the new string.
        unit.setJsonString(jsonString);
        return 1;
    }

    public synchronized int getNotificationsCount() {
        return mNotifications.size();
    }

    public synchronized void clearDataFromDB() {
        // mLastId is kept, so ids after a clear carry on from the last one given out.
        mNotifications.clear();
    }

    public synchronized void releaseDb() {
        // Same effect as clearDataFromDB: the list is emptied and the id counter is kept.
        mNotifications.clear();
    }

    public synchronized void printRecords(PrintWriter writer) {
        writer.println("DBMemory : " + mNotifications.size() + " notifications");
        for (NotificationUnit unit : mNotifications) {
            // One line per unit, for example "  7 com.example id=12 status=3".
            writer.println("  " + unit.getSequenceNumber() + " " + unit.getPackage() + " id=" + unit.getNotificationID()
                    + " status=" + unit.getStatus());
        }
    }
}

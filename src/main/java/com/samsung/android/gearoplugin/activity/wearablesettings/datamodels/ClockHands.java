/*
 * Collects the available clock hands and tracks which group is selected, so getSelectedClockHand
 * can return the first hand in that group. It also keeps per-type ClockHandInfo entries.
 * setClockHandInfoType must register a type before setClockHandPos or setClockHandImageFiles,
 * which loop over the list without a null check. An id-to-order map is also kept; it and the info
 * list are created on first use, and getters return null until then.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings.datamodels;

import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;

public class ClockHands {

    private static final String TAG = ClockHands.class.getSimpleName();

    private String mSelectedGroup = "";
    private int mInterval = 0;
    private ArrayList<ClockHand> mClockHandList = new ArrayList<ClockHand>();
    /**
     * Stays null until the first setClockHandInfoType call; only the getters check for that.
     */
    private ArrayList<ClockHandInfo> mClockHandInfoList = null;
    private HashMap<String, String> mClockHandOrder = null;

    public ClockHands() {
    }

    public String getSelectedGroup() {
        Log.i(TAG, "getSelectedGroup() : " + mSelectedGroup);
        return mSelectedGroup;
    }

    public void setSelectedGroup(String group) {
        Log.i(TAG, "setSelectedGroup() : " + group);
        mSelectedGroup = group;
    }

    /**
     * Returns the first hand whose group equals mSelectedGroup, or null when none matches. A
     * ConcurrentModificationException during the loop is logged and also ends in null.
     */
    public synchronized ClockHand getSelectedClockHand() {
        try {
            for (ClockHand clockHand : mClockHandList) {
                if (clockHand.getGroup().equals(mSelectedGroup))
                    return clockHand;
            }
        } catch (ConcurrentModificationException e) {
            Log.e(TAG, "Caught ConcurrentModificationException");
        }

        Log.e(TAG, "No matched clockHand!!!");
        return null;
    }

    public synchronized void addToClockHandList(ClockHand clockHand) {
        mClockHandList.add(clockHand);
    }

    public synchronized ArrayList<ClockHand> getClockHandList() {
        return mClockHandList;
    }

    /**
     * Returns the group of the first hand with this id, or "" when none matches.
     */
    public synchronized String findClockHandGroupById(String id) {
        String group = "";

        for (ClockHand clockHand : mClockHandList) {
            if (clockHand.getClockHandId().equals(id)) {
                Log.i(TAG, "findClockHandGroupById() : " + clockHand.getGroup());
                group = clockHand.getGroup();
                break;
            }
        }
        return group;
    }

    public int getInterval() {
        return mInterval;
    }

    public void setInterval(int interval) {
        mInterval = interval;
    }

    /**
     * Always appends, so calling it twice with one type creates two entries with that type.
     */
    public synchronized void setClockHandInfoType(String type) {
        if (mClockHandInfoList == null)
            mClockHandInfoList = new ArrayList<ClockHandInfo>();

        mClockHandInfoList.add(new ClockHandInfo(type));
    }

    /**
     * Only the first entry with the type is asked, so with duplicate types the later ones are
     * never read here.
     */
    public synchronized ImageInfo getClockHandInfoList(String type, int gridId) {
        if (mClockHandInfoList != null) {
            for (ClockHandInfo clockHandInfo : mClockHandInfoList) {
                if ((clockHandInfo != null) && clockHandInfo.getType().equals(type))
                    return clockHandInfo.getImageInfo(gridId);
            }
        }
        return null;
    }

    /**
     * Adds the position to every entry whose type matches, not just the first.
     */
    public synchronized void setClockHandPos(String type, int id, int x, int y) {
        for (ClockHandInfo clockHandInfo : mClockHandInfoList) {
            if (clockHandInfo.getType().equals(type))
                clockHandInfo.addClockHandPos(id, x, y);
        }
    }

    public synchronized void setClockHandImageFiles(String type, String wp, String id) {
        for (ClockHandInfo clockHandInfo : mClockHandInfoList) {
            if (clockHandInfo.getType().equals(type))
                clockHandInfo.addClockHandImageFiles(wp, id);
        }
    }

    /**
     * Returns the first matching type's file name for this key, or null when there is no info list
     * or no type matches.
     */
    public synchronized String getClockHandImageFiles(String type, String id) {
        if (mClockHandInfoList != null) {
            for (ClockHandInfo clockHandInfo : mClockHandInfoList) {
                if (clockHandInfo.getType().equals(type)) {
                    return clockHandInfo.getClockHandImageFiles(id);
                }
            }

            Log.e(TAG, "No matched clock Hand Image Files!!!");
        }

        return null;
    }

    /**
     * A repeated id overwrites its earlier order.
     */
    public synchronized void addClockHandOrder(String id, String order) {
        if (mClockHandOrder == null)
            mClockHandOrder = new HashMap<String, String>();

        mClockHandOrder.put(id, order);
    }

    public synchronized String getClockHandOrder(String id) {
        return (mClockHandOrder == null) ? null : mClockHandOrder.get(id);
    }

}

/*
 * Collects the clock-hand options of a watch face and which group is selected, plus an interval,
 * per-type position and image data, and an id-to-order map. Background picks the selected group by
 * mapping a clock-hand id to its group; getSelectedClockHand then returns the first hand in that
 * group. Hand types must be registered through setClockHandInfoType before positions or image
 * files are set for them. The lookup methods instead return null when nothing is registered.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import com.samsung.android.hostmanager.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ClockHands {

    private static final String TAG = ClockHands.class.getSimpleName();

    private String mSelectedGroup = "";
    private ArrayList<ClockHand> mClockHandList = new ArrayList<ClockHand>();
    private int mInterval = 0;

    /**
     * Created by the first setClockHandInfoType call; setClockHandPos and setClockHandImageFiles
     * iterate it directly, so they need that call first.
     */
    private ArrayList<ClockHandInfo> mClockHandInfoList = null;

    private HashMap<String, String> mClockHandOrder = null;

    public ClockHands() {
    }

    public String getSelectedGroup() {
        Log.i(TAG, "getSelectedGroup() : " + mSelectedGroup);
        return mSelectedGroup;
    }

    public void setSelectedGroup(String selectedGroup) {
        Log.i(TAG, "setSelectedGroup() : " + selectedGroup);
        mSelectedGroup = selectedGroup;
    }

    /**
     * Returns the first hand whose group equals the selection, or null after logging. A hand whose
     * group was never set has "", so it matches the initial empty selection.
     */
    public ClockHand getSelectedClockHand() {
        Iterator<ClockHand> clockHandIterator = mClockHandList.iterator();
        ClockHand clockHand;
        while (clockHandIterator.hasNext()) {
            clockHand = clockHandIterator.next();
            if (clockHand.getGroup().equals(mSelectedGroup)) {
                return clockHand;
            }
        }

        Log.e(TAG, "No matched clockHand!!!");
        return null;
    }

    public ArrayList<ClockHand> getClockHandList() {
        return mClockHandList;
    }

    /**
     * Returns "" when no hand has this id, including when the id is null, since equals(null) is
     * false.
     */
    public String findClockHandGroupById(String clockHandId) {
        for (ClockHand i : mClockHandList) {
            if (i.getClockHandId().equals(clockHandId)) {
                Log.i(TAG, "findClockHandGroupById() : " + i.getGroup());
                return i.getGroup();
            }
        }

        return "";
    }

    public int getInterval() {
        return mInterval;
    }

    public void setInterval(int interval) {
        mInterval = interval;
    }

    /**
     * Appends a new entry even if the type is already present. With duplicate types, the lookups
     * use only the first match while the setters write to every match.
     */
    public void setClockHandInfoType(String type) {
        if (mClockHandInfoList == null) {
            mClockHandInfoList = new ArrayList<ClockHandInfo>();
        }
        mClockHandInfoList.add(new ClockHandInfo(type));
    }

    /**
     * Despite its name, returns the position of one hand. The search stops at the first entry with
     * a matching type; if that entry lacks the id, the result is null even when a later entry of
     * the same type has it.
     */
    public ImageInfo getClockHandInfoList(String type, int id) {
        if (mClockHandInfoList != null) {
            Iterator<ClockHandInfo> clockHandInfoIterator = mClockHandInfoList.iterator();
            ClockHandInfo clockHandInfo;
            while (clockHandInfoIterator.hasNext()) {
                clockHandInfo = clockHandInfoIterator.next();
                if (clockHandInfo != null && clockHandInfo.getType().equals(type)) {
                    return clockHandInfo.getImageInfo(id);
                }
            }
        }

        return null;
    }

    public void setClockHandPos(String type, int id, int left, int top) {
        Iterator<ClockHandInfo> clockHandInfoIterator = mClockHandInfoList.iterator();
        ClockHandInfo clockHandInfo;
        while (clockHandInfoIterator.hasNext()) {
            clockHandInfo = clockHandInfoIterator.next();
            if (clockHandInfo.getType().equals(type)) {
                clockHandInfo.addClockHandPos(id, left, top);
            }
        }
    }

    /**
     * Adds the file to every entry of the matching type; a type that was never registered is
     * ignored silently.
     */
    public void setClockHandImageFiles(String type, String id, String filename) {
        Iterator<ClockHandInfo> clockHandInfoIterator = mClockHandInfoList.iterator();
        ClockHandInfo clockHandInfo;
        while (clockHandInfoIterator.hasNext()) {
            clockHandInfo = clockHandInfoIterator.next();
            if (clockHandInfo.getType().equals(type)) {
                clockHandInfo.addClockHandImageFiles(id, filename);
            }
        }
    }

    /**
     * Returns the file name from the first entry of the matching type, which may itself be null.
     * The error is logged only when types exist but none matches.
     */
    public String getClockHandImageFiles(String type, String id) {
        String filename = null; // Default value
        if (mClockHandInfoList != null) {
            Iterator<ClockHandInfo> clockHandInfoIterator = mClockHandInfoList.iterator();
            ClockHandInfo clockHandInfo;
            while (clockHandInfoIterator.hasNext()) {
                clockHandInfo = clockHandInfoIterator.next();
                if (clockHandInfo.getType().equals(type)) {
                    filename = clockHandInfo.getClockHandImageFiles(id);
                    return filename;
                }
            }
            Log.e(TAG, "No matched clock Hand Image Files!!!");
        }
        return filename;
    }

    /**
     * The map is created on the first call; a repeated id replaces its earlier order.
     */
    public void addClockHandOrder(String id, String order) {
        if (mClockHandOrder == null) {
            mClockHandOrder = new HashMap<String, String>();
        }
        mClockHandOrder.put(id, order);
    }

    public String getClockHandOrder(String id) {
        return mClockHandOrder == null ? null : mClockHandOrder.get(id);
    }
}

/*
 * Stores, for one clock hand type, a list of positions keyed by an int id, plus a lazily created
 * set of image file names looked up by wallpaper. ClockHands creates one instance per
 * setClockHandInfoType call and forwards position and image file calls to the instances whose type
 * matches.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings.datamodels;

import java.util.ArrayList;

public class ClockHandInfo {

    public static final String TAG = ClockHandInfo.class.getSimpleName();

    /**
     * A position tagged with an id; x and y go to the ImageInfo constructor.
     */
    public static class ClockHandPos extends ImageInfo {
        public int mId;

        public ClockHandPos(int id, int x, int y) {
            super(x, y);
            mId = id;
        }
    };

    private String mType;
    public ImageFiles mClockHandImageFiles;
    public ArrayList<ClockHandPos> mClockHandPosList;


    public ClockHandInfo(String type) {
        mClockHandPosList = new ArrayList<ClockHandPos>();
        mType = type;
    }

    public String getType() {
        return mType;
    }

    public synchronized void addClockHandPos(int id, int x, int y) {
        mClockHandPosList.add(new ClockHandPos(id, x, y));
    }

    /**
     * The first position with a matching id wins. A new ImageInfo is built from its left and top,
     * so changes to the result do not touch the stored entry; null when the id is absent.
     */
    public synchronized ImageInfo getImageInfo(int id) {
        if (mClockHandPosList != null) {
            for (ClockHandPos clockHandPos : mClockHandPosList) {
                if (clockHandPos.mId == id)
                    return new ImageInfo(clockHandPos.mLeft, clockHandPos.mTop);
            }
        }
        return null;
    }

    /**
     * The first call creates the ImageFiles with "none" and this pair; later calls add further
     * pairs to it.
     */
    public synchronized void addClockHandImageFiles(String wp, String id) {
        if (mClockHandImageFiles == null)
            mClockHandImageFiles = new ImageFiles("none", wp, id);
        else
            mClockHandImageFiles.addImageFileName(wp, id);
    }

    /**
     * Returns null before any image files were added.
     */
    public synchronized String getClockHandImageFiles(String wp) {
        return (mClockHandImageFiles == null) ? null : mClockHandImageFiles.getImageFileName(wp);
    }

}

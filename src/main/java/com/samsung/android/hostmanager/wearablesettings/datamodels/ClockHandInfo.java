/*
 * Holds the drawing data for one clock-hand type: hand positions keyed by an int id, and image
 * file names keyed by a string id. ClockHands creates one instance per registered type and
 * forwards position and file calls to instances whose type matches. Image files live in an
 * ImageFiles object created on the first add.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import java.util.ArrayList;
import java.util.Iterator;

public class ClockHandInfo {

    public static final String TAG = ClockHandInfo.class.getSimpleName();

    private String mType;

    public ClockHandInfo(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    /**
     * A position with the id that getImageInfo searches by; left and top are stored by ImageInfo.
     */
    public static class ClockHandPos extends ImageInfo {

        public int mId;

        public ClockHandPos(int id, int left, int top) {
            super(left, top);
            mId = id;
        }
    }
    public ArrayList<ClockHandPos> mClockHandPosList = new ArrayList<ClockHandPos>();

    public void addClockHandPos(int id, int left, int top) {
        mClockHandPosList.add(new ClockHandPos(id, left, top));
    }

    /**
     * Returns a new ImageInfo copied from the first position with this id, so changing the result
     * does not alter the stored position. Returns null when no position matches.
     */
    public ImageInfo getImageInfo(int id) {
        ImageInfo info = null;
        if (mClockHandPosList != null) {
            Iterator<ClockHandPos> ClockHandPosIterator = mClockHandPosList.iterator();
            ClockHandPos clockHandPos;
            while (ClockHandPosIterator.hasNext()) {
                clockHandPos = ClockHandPosIterator.next();
                if (clockHandPos.mId == id) {
                    info = new ImageInfo(clockHandPos.mLeft, clockHandPos.mTop);
                    break;
                }
            }
        }
        return info;
    }

    public ImageFiles mClockHandImageFiles;

    /**
     * The first call creates the ImageFiles with "none" and the first id and file pair; later
     * calls add pairs to that same object.
     */
    public void addClockHandImageFiles(String id, String imageFileName) {

        if (mClockHandImageFiles == null) {
            mClockHandImageFiles = new ImageFiles("none", id, imageFileName);
        } else {
            mClockHandImageFiles.addImageFileName(id, imageFileName);
        }
    }

    /**
     * Null until any image file has been added for this type.
     */
    public String getClockHandImageFiles(String id) {
        return mClockHandImageFiles == null ? null : mClockHandImageFiles.getImageFileName(id);
    }
}

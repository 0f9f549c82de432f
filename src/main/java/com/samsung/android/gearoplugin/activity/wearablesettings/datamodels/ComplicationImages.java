/*
 * Holds the image setup for complications: per-complication image records, a separate set of
 * extract images, screen positions and a bar component, plus one location, offset and extract
 * switch for the whole set. Records are keyed by complication id. Adding an image for a known id
 * merges it into that record's id-to-file map; otherwise a new record starts. The scale, axis,
 * type and postfix setters change only a record that already exists, so addComplicationImage must
 * run first for that id. Getters fall back to 1.0, 0, null or false when no record matches.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings.datamodels;

import com.samsung.android.gearoplugin.activity.clocks.ClockUtils;
import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class ComplicationImages {
    public static final String SCREEN_1 = "1";
    public static final String SCREEN_2 = "2";
    public static final String SCREEN_3 = "3";
    public static final String SCREEN_4 = "4";

    public static final String SCREEN_1_2 = "1_2";
    public static final String SCREEN_3_4 = "3_4";
    private static final String TAG = ComplicationImages.class.getSimpleName();
    
    private String mLocation = null;
    /**
     * Offset for the whole set, separate from the per-screen positions in mComplicationPos.
     */
    private int mLeft = 0;
    private int mTop = 0;
    /**
     * The state and postfix are only set together, through setExtract.
     */
    private boolean mExtractState = false;
    private String mExtractPostFix = "";

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        this.mLocation = location;
    }

    public void setExtract(boolean state, String postfix) {
        this.mExtractState = state;
        this.mExtractPostFix = postfix;
    }

    public boolean getExtractState() {
        return this.mExtractState;
    }

    public String getExtractPostFix() {
        return this.mExtractPostFix;
    }

    public int getLeft() {
        return this.mLeft;
    }
    public void setLeft(int left) {
        this.mLeft = left;
    }    

    public int getTop() {
        return this.mTop;
    }
    public void setTop(int top) {
        this.mTop = top;
    }

    /**
     * One complication's record: the inherited id-to-file map, a parallel id-to-flag map for color
     * filtering, and scale, axis, type and postfix settings that start at 1.0, 0, empty and off.
     */
    public static class ComplicationImage extends ImageFiles {
        public static final String TYPE_IMAGE = "image";
        public static final String TYPE_MASK = "mask";
        public HashMap<String, String> mColorFilter = new HashMap<String, String>();
        public double mScale = 1.0;
        public int mAxis = 0;
        public String mType = "";
        public boolean mAddPostFixState = false;
        public String mAddPostFix = "";

        /**
         * Seeds both maps with the same sub-id, so the file and its filter flag stay paired.
         */
        public ComplicationImage(String imageFilesID, String id, String imageFileName, String colorFilter) {
            super(imageFilesID, id, imageFileName);
            mColorFilter.put(id, colorFilter);
        }

        /**
         * Used for extract images. The filter map stays empty, so no flag is recorded.
         */
        public ComplicationImage(String imageFilesID, String id, String imageFileName) {
            super(imageFilesID, id, imageFileName);
        }    
    }
    /**
     * Main and extract records are kept apart, and one complication id can have an entry in each.
     * Only main records carry scale, axis, type, postfix and filter settings.
     */
    private ArrayList<ComplicationImage> mComplicationImage = new ArrayList<ComplicationImage>();
    private ArrayList<ComplicationImage> mExtractComplicationImage = new ArrayList<ComplicationImage>();

    public static class ComplicationPos extends ImageInfo {
        public String mScreenId;

        public ComplicationPos(String screenId, int left, int top) {
            super(left, top);
            this.mScreenId = screenId;
        }    
    }
    private ArrayList<ComplicationPos> mComplicationPos = new ArrayList<ComplicationPos>();
    /**
     * Returned by reference, so callers fill the bar's images in place.
     */
    private ComponentImage mComplicationBar = new ComponentImage();

    public ComplicationImages() {
    }

    /**
     * A later call with the same complication id and a new sub-id adds a pair to that record; with
     * the same sub-id it replaces the file and flag. For example, adding ("c1","a",...) then
     * ("c1","b",...) leaves one record holding two files.
     */
    public synchronized  void addComplicationImage(String complicationId, String id, String imageFileName, String colorFilter) {
        for (ComplicationImage complicationImage : mComplicationImage) {
            if (complicationImage.mImageFilesID.equals(complicationId)) {
                complicationImage.mImageFileName.put(id, imageFileName);
                complicationImage.mColorFilter.put(id, colorFilter);
                return;
            }
        }
        mComplicationImage.add(new ComplicationImage(complicationId, id, imageFileName, colorFilter));
    }

    /**
     * Looks only at the first record with the id; the sub-id lookup is delegated to the ImageFiles
     * base.
     */
    public synchronized String getComplicationImage(String complicationId, String id) {
        for (ComplicationImage complicationImage : mComplicationImage) {
            if (complicationImage.mImageFilesID.equals(complicationId)) {
                return complicationImage.getImageFileName(id);
            }
        }
        Log.e(TAG, "It is not found the matched complication image.");
        return null;
    }

    /**
     * Returns whatever list the base builds for the record, or null when the id is unknown, so
     * callers must tell null from empty.
     */
    public synchronized ArrayList<String> getAllComplicationImage(String complicationId) {
        for (ComplicationImage complicationImage : mComplicationImage) {
            if (complicationImage.mImageFilesID.equals(complicationId)) {
                return complicationImage.getAllImageFileName();
            }
        }
        Log.e(TAG, "It is not found the matched all complication image.");
        return null;
    }

    /**
     * Same merge rule as addComplicationImage, but on the extract list and without a filter flag.
     */
    public synchronized void addExtractComplicationImage(String complicationId, String id, String imageFileName) {
        for (ComplicationImage complicationImage : mExtractComplicationImage) {
            if (complicationImage.mImageFilesID.equals(complicationId)) {
                complicationImage.mImageFileName.put(id, imageFileName);
                return;
            }
        } 
        mExtractComplicationImage.add(new ComplicationImage(complicationId, id, imageFileName));       
    }

    public synchronized String getExtractComplicationImage(String complicationId, String id) {
        for (ComplicationImage complicationImage : mExtractComplicationImage) {
            if (complicationImage.mImageFilesID.equals(complicationId)) {
                return complicationImage.getImageFileName(id);
            }
        }
        Log.e(TAG, "It is not found the matched extract complication image.");
        return null;
    }

    /**
     * Like the axis, type and postfix setters, this changes only an existing record; the error log
     * is the only sign that the id was missing.
     */
    public synchronized void setScale(String complicationId, double scale) {
        for (ComplicationImage complicationImage : mComplicationImage) {
            if (complicationImage.mImageFilesID.equals(complicationId)) {
                complicationImage.mScale = scale;
                return;
            }
        }
        Log.e(TAG, "setScale() - complicationId : " + complicationId + ", scale : " + scale);
    }

    /**
     * A miss returns 1.0, the value a record starts with, so an unknown id and an unset scale look
     * alike.
     */
    public synchronized double getScale(String complicationId) {
        for (ComplicationImage complicationImage : mComplicationImage) {
            if (complicationImage.mImageFilesID.equals(complicationId)) {
                return complicationImage.mScale;
            }
        }
        Log.e(TAG, "It is not found scale.");
        return 1.0;
    }

    public synchronized void setAxis(String complicationId, int axis) {
        for (ComplicationImage complicationImage : mComplicationImage) {
            if (complicationImage.mImageFilesID.equals(complicationId)) {
                complicationImage.mAxis = axis;
                return;
            }
        }
        Log.e(TAG, "setAxis() - complicationId : " + complicationId + ", axis : " + axis);
    }

    /**
     * 0 is both the starting axis and the miss value.
     */
    public synchronized int getAxis(String complicationId) {
        for (ComplicationImage complicationImage : mComplicationImage) {
            if (complicationImage.mImageFilesID.equals(complicationId)) {
                return complicationImage.mAxis;
            }
        }
        Log.e(TAG, "It is not found axis.");
        return 0;
    }

    public synchronized void setType(String complicationId, String type) {
        for (ComplicationImage complicationImage : mComplicationImage) {
            if (complicationImage.mImageFilesID.equals(complicationId)) {
                complicationImage.mType = type;
                return;
            }
        }
        Log.e(TAG, "setType() - complicationId : " + complicationId + ", type : " + type);
    }

    /**
     * A miss returns null, while an existing record whose type was never set returns the empty
     * string.
     */
    public synchronized String getType(String complicationId) {
        for (ComplicationImage complicationImage : mComplicationImage) {
            if (complicationImage.mImageFilesID.equals(complicationId)) {
                return complicationImage.mType;
            }
        }
        Log.e(TAG, "It is not found type.");
        return null;
    }

    public synchronized void setAddPostFix(String complicationId, boolean addPostFixState, String addPostFix) {
        for (ComplicationImage complicationImage : mComplicationImage) {
            if (complicationImage.mImageFilesID.equals(complicationId)) {
                complicationImage.mAddPostFixState = addPostFixState;
                complicationImage.mAddPostFix = addPostFix;
                return;
            }
        }
        Log.e(TAG, "setAddPostFix() - complicationId : " + complicationId + ", addPostFixState : " + addPostFixState + ", addPostFix : " + addPostFix);
    }

    public synchronized boolean getAddPostFixState(String complicationId) {
        for (ComplicationImage complicationImage : mComplicationImage) {
            if (complicationImage.mImageFilesID.equals(complicationId)) {
                return complicationImage.mAddPostFixState;
            }
        }
        Log.e(TAG, "It is not found addPostFixState.");
        return false;
    }

    /**
     * Builds a postfixed name only when the record's postfix switch is on, passing the file name
     * and postfix to ClockUtils.addPostFix. With the switch off, or with no record, the result is
     * null.
     */
    public synchronized String getAddComplicationImage(String complicationId, String id) {        
        for (ComplicationImage complicationImage : mComplicationImage) {
            if (complicationImage.mImageFilesID.equals(complicationId)) {
                if (complicationImage.mAddPostFixState) {
                    return ClockUtils.addPostFix(complicationImage.getImageFileName(id), complicationImage.mAddPostFix);
                } else {
                    Log.e(TAG, "Is is not found add complication image.");
                    return null;
                }
            }
        }
        Log.e(TAG, "Is is not found add complication image.");
        return null;
    }

    /**
     * Appended without checking for an existing screen id; getComplicationPos returns the first
     * one added.
     */
    public synchronized void addComplicationPos(String screenId, int left, int top) {
        mComplicationPos.add(new ComplicationPos(screenId, left, top));
    }

    /**
     * Returns a new position copied from the stored one, so changes made by callers are not kept.
     */
    public synchronized ComplicationPos getComplicationPos(String screenId) {
        for (ComplicationPos complicationPos : mComplicationPos) {
            if (complicationPos.mScreenId.equals(screenId)) {
                return new ComplicationPos(screenId, complicationPos.mLeft, complicationPos.mTop);
            }
        }
        Log.e(TAG, "getComplicationPos() - It is not found the matched complication pos.");
        return null;
    }

    /**
     * True only when the stored flag is exactly "yes". "Yes", any other text, a missing sub-id or
     * an unknown complication all give false.
     */
    public synchronized boolean getColorFilter(String complicationId, String id) {
        for (ComplicationImage complicationImage : mComplicationImage) {
            if (complicationImage.mImageFilesID.equals(complicationId)) {
                String colorFilter = complicationImage.mColorFilter.get(id);
                return "yes".equals(colorFilter);
            }
        }
        Log.e(TAG, "getColorFilter() - no color filter.");
        return false;
    }

    public ComponentImage getComplicationBar() {
        return this.mComplicationBar;
    }
}

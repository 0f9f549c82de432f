/*
 * Holds one complication id for each of four slots, keyed by the location strings top, bottom,
 * center and all. Ids are written through setId and read back through the getters. The is...Empty
 * checks treat an unset (null) id the same as an empty string.
 */
package com.samsung.android.gearoplugin.activity.clocks;

public class ComplicationSet {
    private String mTopId = null;
    private String mBottomId = null;
    private String mCenterId = null;
    private String mAllId = null;

    /**
     * A location outside the four cases is ignored and leaves every field unchanged. A null
     * location throws NullPointerException from the string switch.
     */
    public void setId(String location, String id) {
        switch (location) {
            case "top": {
                mTopId = id;
                break;
            }
            case "bottom": {
                mBottomId = id;
                break;
            }
            case "center": {
                mCenterId = id;
                break;
            }
            case "all": {
                mAllId = id;
                break;
            }
        }
    }

    public String getTopId() {
        return mTopId;
    }

    public String getBottomId() {
        return mBottomId;
    }

    public String getCenterId() {
        return mCenterId;
    }

    public String getAllId() {
        return mAllId;
    }

    public boolean isTopEmpty() {
        return mTopId != null ? mTopId.isEmpty() : true;
    }

    public boolean isBottomEmpty() {
        return mBottomId != null ? mBottomId.isEmpty() : true;
    }

    public boolean isCenterEmpty() {
        return mCenterId != null ? mCenterId.isEmpty() : true;
    }

    public boolean isAllEmpty() {
        return mAllId != null ? mAllId.isEmpty() : true;
    }
}

package com.samsung.accessory.saproviders.sacalendar.model;

import android.content.ContentValues;

/**
 * An event instance as the watch gets it: the event columns plus the instance's own start and end
 * (-1 when the row is not an instance). mChanged marks a deleted entry that was also re-added.
 */
public class GearEventModel extends EventBaseModel {
    public long mInstanceStart = -1L;
    public long mInstanceEnd = -1L;
    public String mAccountType;
    public boolean mChanged = false;

    /** A snapshot-table row: the event columns plus the instance start and end. */
    public ContentValues makeContentValues() {
        ContentValues cv = new ContentValues();
        fillContentValues(cv);
        return cv;
    }

    public void fillContentValues(ContentValues cv) {
        fillBaseContentValues(cv);
        cv.put("start", mInstanceStart);
        cv.put("end", mInstanceEnd);
    }

    /** A modification-table row; the caller sets "dirty". */
    public ContentValues makeContentValuesForModification() {
        ContentValues cv = new ContentValues();
        fillBaseContentValues(cv);
        cv.put("deleted", 0);
        return cv;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        GearEventModel o = (GearEventModel) obj;
        return mInstanceStart == o.mInstanceStart && mInstanceEnd == o.mInstanceEnd;
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + (int) (mInstanceStart ^ (mInstanceStart >>> 32));
    }
}

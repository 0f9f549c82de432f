package com.samsung.accessory.saproviders.sacalendar.model;

/**
 * An event sent to the watch as kept in the modification table: dirty when the phone changed it
 * since, deleted when the phone deleted it.
 */
public class SAEventModel extends EventBaseModel {
    public boolean mDirty = false;
    public boolean mDeleted = false;
    public long mInstanceStart = -1L;
    public long mInstanceEnd = -1L;
}

/*
 * Holds the event columns that every event model shares and writes them under the snapshot and
 * modification table keys. Subclasses add their own columns and extend equals. equals compares the
 * scalar and string columns and treats a null reminder string and an empty one as the same.
 * mIsOrganizer, mIsContactEvent and the mReminders list take no part in it. hashCode uses four
 * fields that equal models always share, so it stays consistent with equals.
 */
package com.samsung.accessory.saproviders.sacalendar.model;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Columns of a calendar event shared by every event model. Two models are equal when all these
 * columns are (the reminder list counts through mReminderString).
 */
public class EventBaseModel {
    /**
     * -1 marks an id, calendar, start or end that has not been set. ReceivedEventModel, for
     * example, keeps mId at -1 for an event that was created on the watch.
     */
    public long mId = -1L;
    public long mCalendarId = -1L;
    public String mTitle;
    public String mDescription;
    public String mLocation;
    public int mEventColor;
    public int mSelfAttendeeStatus;
    public long mStart = -1L;
    public long mEnd = -1L;
    public String mTimezone;
    public boolean mAllDay;
    public boolean mHasAlarm;
    public String mRrule;
    public String mRdate;
    public String mOwnerAccount;
    public String mOrganizer;
    public boolean mIsOrganizer;
    public boolean mGuestsCanModify;
    public int mCalendarAccessLevel;
    public int mLatitude;
    public int mLongitude;
    public long mContactId;
    public boolean mIsContactEvent;
    public String mReminderString;
    /**
     * Starts empty and non-null, so callers can iterate it at once. addReminderList recreates the
     * list if it has been set to null.
     */
    public List<ReminderModel> mReminders = new ArrayList<>();

    /**
     * Appends with no duplicate check: adding the same 15-minute alert twice keeps two entries.
     */
    public void addReminderList(ReminderModel reminder) {
        if (mReminders == null) {
            mReminders = new ArrayList<>();
        }
        mReminders.add(reminder);
    }

    /** Puts the columns shared by the snapshot and modification tables. */
    protected void fillBaseContentValues(ContentValues cv) {
        // Only the reminder string reaches the row; the mReminders list, mIsOrganizer and
        // mIsContactEvent are not written.
        cv.put("event_id", mId);
        cv.put("calendar_id", mCalendarId);
        cv.put("title", mTitle);
        cv.put("eventLocation", mLocation);
        cv.put("description", mDescription);
        cv.put("eventColor", mEventColor);
        cv.put("selfAttendeeStatus", mSelfAttendeeStatus);
        cv.put("dtstart", mStart);
        cv.put("dtend", mEnd);
        cv.put("eventTimezone", mTimezone);
        // Boolean columns are stored as integers 1 and 0, since ContentValues columns for the
        // provider hold these flags as numbers.
        cv.put("allDay", mAllDay ? 1 : 0);
        cv.put("hasAlarm", mHasAlarm ? 1 : 0);
        cv.put("rrule", mRrule);
        cv.put("rdate", mRdate);
        cv.put("ownerAccount", mOwnerAccount);
        cv.put("guestsCanModify", mGuestsCanModify ? 1 : 0);
        cv.put("calendar_access_level", mCalendarAccessLevel);
        cv.put("organizer", mOrganizer);
        cv.put("latitude", mLatitude);
        cv.put("longitude", mLongitude);
        cv.put("contact_id", mContactId);
        cv.put("reminders", mReminderString);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares exact classes rather than using instanceof. A GearEventModel therefore never
        // equals a ReceivedEventModel with the same columns, and the cast in GearEventModel.equals
        // after super.equals returns true cannot fail.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        EventBaseModel o = (EventBaseModel) obj;
        // mReminderString is compared after emptyToNull. For example, "" on one side and null on
        // the other count as equal, while "15" against null does not.
        return mId == o.mId && mCalendarId == o.mCalendarId
                && mEventColor == o.mEventColor && mSelfAttendeeStatus == o.mSelfAttendeeStatus
                && mStart == o.mStart && mEnd == o.mEnd && mAllDay == o.mAllDay
                && mHasAlarm == o.mHasAlarm && mGuestsCanModify == o.mGuestsCanModify
                && mCalendarAccessLevel == o.mCalendarAccessLevel
                && mLatitude == o.mLatitude && mLongitude == o.mLongitude && mContactId == o.mContactId
                && Objects.equals(mTitle, o.mTitle) && Objects.equals(mDescription, o.mDescription)
                && Objects.equals(mLocation, o.mLocation) && Objects.equals(mTimezone, o.mTimezone)
                && Objects.equals(mRrule, o.mRrule) && Objects.equals(mRdate, o.mRdate)
                && Objects.equals(mOwnerAccount, o.mOwnerAccount) && Objects.equals(mOrganizer, o.mOrganizer)
                && Objects.equals(emptyToNull(mReminderString), emptyToNull(o.mReminderString));
    }

    /**
     * Folds the two "no reminders" forms into one, so an empty string and null compare equal.
     */
    private static String emptyToNull(String s) {
        return (s == null || s.isEmpty()) ? null : s;
    }

    @Override
    public int hashCode() {
        // Uses only id, start, end and title, all of which equals also checks, so equal models
        // hash alike. Models that differ only in other columns share a hash.
        return Objects.hash(mId, mStart, mEnd, mTitle);
    }
}

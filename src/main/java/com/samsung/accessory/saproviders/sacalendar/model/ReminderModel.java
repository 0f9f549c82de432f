/*
 * Immutable pair of minutes before the start and a reminder method, created only through valueOf.
 * compareTo, equals and hashCode all use both fields, so sorting, equality and hashed lookups
 * agree.
 */
package com.samsung.accessory.saproviders.sacalendar.model;

import android.support.annotation.NonNull;

/**
 * One reminder of an event: minutes before the start and the method (CalendarContract.Reminders).
 * Ordered by minutes, then method.
 */
public class ReminderModel implements Comparable<ReminderModel> {
    private final int mMinutes;
    private final int mMethod;

    private ReminderModel(int minutes, int method) {
        mMinutes = minutes;
        mMethod = method;
    }

    public static ReminderModel valueOf(int minutes, int method) {
        return new ReminderModel(minutes, method);
    }

    public int getMinutes() {
        return mMinutes;
    }

    public int getMethod() {
        return mMethod;
    }

    @Override
    public int compareTo(@NonNull ReminderModel other) {
        if (mMinutes != other.mMinutes) {
            // A smaller minute count sorts first, and method breaks ties. For example, (10,1)
            // sorts before (15,0), and (15,0) sorts before (15,1).
            return mMinutes < other.mMinutes ? -1 : 1;
        }
        return Integer.compare(mMethod, other.mMethod);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof accepts any object of this type; it is declared with no subclasses here, and
        // its constructor is private.
        if (!(obj instanceof ReminderModel)) {
            return false;
        }
        ReminderModel other = (ReminderModel) obj;
        return mMinutes == other.mMinutes && mMethod == other.mMethod;
    }

    @Override
    public int hashCode() {
        // Combines both fields; for example, 15 minutes with method 1 gives 15*31+1 = 466.
        return mMinutes * 31 + mMethod;
    }

    @Override
    public String toString() {
        return "ReminderModel{minutes=" + mMinutes + ", method=" + mMethod + "}";
    }
}

// Stand-in for the calendar app's regional feature set (outside code): the base set has no lunar
// calendar.
package com.samsung.android.calendar.secfeature;

public class SECCalendarFeatures {
    public boolean isLunarCalendarSupported() {
        return false;
    }
}

// Stand-in for the calendar app's regional feature set (outside code): Vietnam, with the lunar calendar.
package com.samsung.android.calendar.secfeature;

public class VI_SECCalendarFeatures extends SECCalendarFeatures {
    @Override
    public boolean isLunarCalendarSupported() {
        return true;
    }
}

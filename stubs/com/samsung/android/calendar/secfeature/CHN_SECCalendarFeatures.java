// Stand-in for the calendar app's regional feature set (outside code): China, with the lunar calendar.
package com.samsung.android.calendar.secfeature;

public class CHN_SECCalendarFeatures extends SECCalendarFeatures {
    @Override
    public boolean isLunarCalendarSupported() {
        return true;
    }
}

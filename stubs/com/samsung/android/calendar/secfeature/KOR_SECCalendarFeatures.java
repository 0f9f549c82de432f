// Stand-in for the calendar app's regional feature set (outside code): Korea, with the lunar calendar.
package com.samsung.android.calendar.secfeature;

public class KOR_SECCalendarFeatures extends SECCalendarFeatures {
    @Override
    public boolean isLunarCalendarSupported() {
        return true;
    }
}

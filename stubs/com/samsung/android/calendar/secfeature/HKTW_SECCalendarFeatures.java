// Stand-in for the calendar app's regional feature set (outside code): Hong Kong and Taiwan, with the lunar calendar.
package com.samsung.android.calendar.secfeature;

public class HKTW_SECCalendarFeatures extends SECCalendarFeatures {
    @Override
    public boolean isLunarCalendarSupported() {
        return true;
    }
}

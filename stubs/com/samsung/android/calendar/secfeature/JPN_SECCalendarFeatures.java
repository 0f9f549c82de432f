// Stand-in for the calendar app's regional feature set (outside code): Japan, without the lunar
// calendar.
package com.samsung.android.calendar.secfeature;

public class JPN_SECCalendarFeatures extends SECCalendarFeatures {
}

/*
 * Keeps one time setting as an id plus hour and minute strings, and formats them for display.
 * getTime parses the strings each time it is called, so Hour and Minute must hold decimal integers
 * before formatting.
 */
package com.samsung.android.hostmanager.wearablesettings;

public class SettingsItemTimePicker {
    String ID;
    String Hour;
    String Minute;

    public SettingsItemTimePicker() {
        ID = null;
        Hour = null;
        Minute = null;
    }
    public SettingsItemTimePicker(String aID, String aHour, String aMinute) {
        ID = aID;
        Hour = aHour;
        Minute = aMinute;
    }

    public void setId(String aID) {
        ID = aID;
    }
    public void setHour(String aHour) {
        Hour = aHour;
    }
    public void setMinute(String aMinute) {
        Minute = aMinute;
    }
    public String getId() {
        return ID;
    }
    public String getHour() {
        return Hour;
    }
    public String getMinute() {
        return Minute;
    }

    /**
     * Builds the display text from Hour and Minute; Minute must be non-null because equals is
     * called on it first.
     */
    public String getTime(boolean is24HourFormat) {
        String mTime = "";

        // The minute is padded to two digits but the hour is not: Hour "7", Minute "5" gives
        // "7:05".
        if(is24HourFormat) {
            if (Minute.equals("0")) {
                mTime = Hour + ":00";
            } else if (Integer.valueOf(Minute) < 10) {
                mTime = Hour + ":0" + Minute;
            } else {
                mTime = Hour + ":" + Minute;
            }
        } else {
            // The PM test uses Hour twice (times 3600 and times 60), so minutes play no part. For
            // Hour 12, totalTime is 43920 and 86400 minus that is 42480, which is below 43200, so
            // PM. For Hour 11, 40260 gives 46140, so AM. Hours 12 to 23 therefore read PM and 0 to
            // 11 read AM.
            Long v12hour = (long)43200; //60*60*12
            Long v24hour = (long)86400; //60*60*24
            Long totalTime = ((Long.valueOf(Hour) *3600) + (Long.valueOf(Hour) * 60));
            if((v24hour - totalTime) < v12hour) {
                String strPmAm = " PM";
                if (Minute.equals("0")) {
                    // Maps 12 to 12, 13 to 1 and 23 to 11: for 13, (13+11)%12+1 is 1.
                    mTime = ((Integer.valueOf(Hour) + 11) % 12 + 1) + ":00"+strPmAm;
                } else if (Integer.valueOf(Minute) < 10) {
                    mTime = ((Integer.valueOf(Hour) + 11) % 12 + 1) + ":0" + Minute + strPmAm;
                } else {
                    mTime = ((Integer.valueOf(Hour) + 11) % 12 + 1) + ":" + Minute + strPmAm;
                }
            } else {
                String strPmAm = " AM";
                if (Minute.equals("0")) {
                    // Midnight (Hour 0) is shown as 12; any other hour is kept as written, so "9"
                    // and "5" give "9:05 AM".
                    mTime = (Integer.valueOf(Hour) == 0 ? "12" : Hour) + ":00"+strPmAm;
                } else if (Integer.valueOf(Minute) < 10) {
                    mTime = (Integer.valueOf(Hour) == 0 ? "12" : Hour) + ":0" + Minute + strPmAm;
                } else {
                    mTime = (Integer.valueOf(Hour) == 0 ? "12" : Hour) + ":" + Minute + strPmAm;
                }
            }
        }
        return mTime;
    }
}

/*
 * Builds GregorianCalendar instances whose week start follows the shared static infoWeekFormat
 * flag. Every factory method reads that flag through isWeekStartsFromSunday and sets Sunday or
 * Monday as the first day of the week. Week-based fields therefore depend on the flag's value at
 * the moment the calendar is created.
 */
package com.samsung.accessory.goproviders.shealthproviders.util.calendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class CalendarFactory {

    /**
     * Zero means weeks start on Sunday and any other value means Monday. Because the field is
     * public and static, one change affects every calendar built afterwards.
     */
    public static int infoWeekFormat = 0x0;

    public static GregorianCalendar getInstance() {
        GregorianCalendar c = new GregorianCalendar();
        if (isWeekStartsFromSunday()) { 
            c.setFirstDayOfWeek(Calendar.SUNDAY);
        } else { 
            c.setFirstDayOfWeek(Calendar.MONDAY);
        }
        c.setTimeZone(TimeZone.getDefault());
        return c;
    }

    public static GregorianCalendar getInstance(TimeZone zone)
    {
        GregorianCalendar c = new GregorianCalendar(zone);

        if(isWeekStartsFromSunday())
        {
            c.setFirstDayOfWeek(Calendar.SUNDAY);
        }
        else
        {
            c.setFirstDayOfWeek(Calendar.MONDAY);
        }

        return c;
    }

    /**
     * The month is zero-based as in GregorianCalendar, so month 0 is January, and the time is
     * midnight.
     */
    public static GregorianCalendar getInstance(final int year, final int month, final int day) {
        GregorianCalendar c = new GregorianCalendar(year, month, day);

        if(isWeekStartsFromSunday()){
            c.setFirstDayOfWeek(Calendar.SUNDAY);
        }else{
            c.setFirstDayOfWeek(Calendar.MONDAY);
        }

        c.setTimeZone(TimeZone.getDefault());

        return c;
    }

    public static GregorianCalendar getInstance(final long timeInMillis) {
        GregorianCalendar c = new GregorianCalendar();

        c.setTimeInMillis(timeInMillis);

        if (isWeekStartsFromSunday()) { 
            c.setFirstDayOfWeek(Calendar.SUNDAY);
        } else { 
            c.setFirstDayOfWeek(Calendar.MONDAY);
        }
        c.setTimeZone(TimeZone.getDefault());

        return c;
    }

    /**
     * Returns true only for 0, so 1 and -1 both give Monday.
     */
    public static boolean isWeekStartsFromSunday()
    {
        if(infoWeekFormat == 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}

/*
 * Turns a GearEventModel into a vCalendar-style text block with CRLF line endings, holding one
 * VEVENT inside a VCALENDAR. buildEventString writes properties in a fixed order and skips a field
 * when it holds its "unset" value: -1 for the ID and times, 0 for colour, status and coordinates,
 * and null or empty for strings. Helper methods append the STATUS line, one VALARM block for
 * reminders, and the REPEAT, EDITABLE, DELETABLE and ORGANIZER lines. Description, location and
 * title are cut to maxTextSize through CommonUtils.setTextMaxLength. Only the description is also
 * folded, so its embedded newlines become continuation lines.
 */
package com.samsung.accessory.saproviders.sacalendar.vcalendar;

import android.text.TextUtils;

import com.samsung.accessory.saproviders.sacalendar.model.EventBaseModel;
import com.samsung.accessory.saproviders.sacalendar.model.EventModel;
import com.samsung.accessory.saproviders.sacalendar.model.GearEventModel;
import com.samsung.accessory.saproviders.sacalendar.utils.CommonUtils;
import com.samsung.accessory.saproviders.sacalendar.utils.Log;

public class VCalComposer {
    private static final String TAG = "VCalComposer";

    private static final String NEW_LINE = "\r\n";

    /**
     * All members are static; the throwing constructor blocks instantiation.
     */
    private VCalComposer() {
        throw new UnsupportedOperationException();
    }

    public static String createVCal(GearEventModel gearEventModel, int maxTextSize) {
        StringBuilder returnStr = new StringBuilder();
        returnStr.append("BEGIN:VCALENDAR").append(NEW_LINE);
        returnStr.append(buildEventString(gearEventModel, maxTextSize));
        // The output ends with an extra CRLF, which leaves a blank line after END:VCALENDAR.
        returnStr.append("END:VCALENDAR").append(NEW_LINE).append(NEW_LINE);
        return returnStr.toString();
    }

    private static String buildEventString(GearEventModel gearEventModel, int maxTextSize) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("BEGIN:VEVENT").append(NEW_LINE);
        if (gearEventModel.mId != -1L) {
            stringBuilder.append("UID:").append(gearEventModel.mId).append(NEW_LINE);
        }
        if (!isNull(gearEventModel.mDescription)) {
            // Truncation happens before folding, so the CRLF-plus-space insertions can make the
            // written description longer than maxTextSize.
            stringBuilder.append("DESCRIPTION:").append(foldingString(CommonUtils
                            .setTextMaxLength(gearEventModel.mDescription, maxTextSize)))
                    .append(NEW_LINE);
        }
        // The instance time wins over the event's own time. For example, mInstanceEnd of -1 with
        // mEnd set writes DTEND from mEnd, and if both are -1 no DTEND is written. DTEND is
        // emitted before DTSTART.
        if (gearEventModel.mInstanceEnd != -1L) {
            stringBuilder.append("DTEND:")
                    .append(CommonUtils.getDateTimeString(gearEventModel.mInstanceEnd))
                    .append(NEW_LINE);
        } else if (gearEventModel.mEnd != -1L) {
            stringBuilder.append("DTEND:")
                    .append(CommonUtils.getDateTimeString(gearEventModel.mEnd)).append(NEW_LINE);
        }
        if (gearEventModel.mInstanceStart != -1L) {
            stringBuilder.append("DTSTART:")
                    .append(CommonUtils.getDateTimeString(gearEventModel.mInstanceStart))
                    .append(NEW_LINE);
        } else if (gearEventModel.mStart != -1L) {
            stringBuilder.append("DTSTART:")
                    .append(CommonUtils.getDateTimeString(gearEventModel.mStart)).append(NEW_LINE);
        }
        if (!isNull(gearEventModel.mLocation)) {
            stringBuilder.append("LOCATION:")
                    .append(CommonUtils.setTextMaxLength(gearEventModel.mLocation, maxTextSize))
                    .append(NEW_LINE);
        }
        if (!isNull(gearEventModel.mTitle)) {
            stringBuilder.append("SUMMARY:")
                    .append(CommonUtils.setTextMaxLength(gearEventModel.mTitle, maxTextSize))
                    .append(NEW_LINE);
        }
        if (gearEventModel.mEventColor != 0) {
            stringBuilder.append("COLOR:").append(gearEventModel.mEventColor).append(NEW_LINE);
        }
        // Always written, as 1 or 0, unlike the optional properties.
        stringBuilder.append("ALLDAY:").append((gearEventModel.mAllDay) ? "1" : "0")
                .append(NEW_LINE);
        if (!isNull(gearEventModel.mTimezone)) {
            stringBuilder.append("TIMEZONE:").append(gearEventModel.mTimezone).append(NEW_LINE);
        }
        stringBuilder.append(buildStatusString(gearEventModel));
        // Written as the raw millisecond number, not passed through getDateTimeString as DTSTART
        // is.
        if (gearEventModel.mInstanceStart != -1L) {
            stringBuilder.append("ORIGINALSTART:").append(gearEventModel.mInstanceStart)
                    .append(NEW_LINE);
        }
        stringBuilder.append(buildReminderString(gearEventModel));
        // Coordinates of 0 mean no location was set
        if (gearEventModel.mLatitude != 0
                && gearEventModel.mLongitude != 0) {
            stringBuilder.append("GEO:").append(gearEventModel.mLatitude).append(',')
                    .append(gearEventModel.mLongitude).append(NEW_LINE);
        }
        stringBuilder.append(buildAdditionalString(gearEventModel));
        stringBuilder.append("END:VEVENT").append(NEW_LINE);
        return stringBuilder.toString();
    }

    private static String buildAdditionalString(GearEventModel gearEventModel) {
        StringBuilder stringBuilder = new StringBuilder();
        // Counts as repeating when either a recurrence rule or an explicit date list is present.
        boolean isRepeat = (!TextUtils.isEmpty(gearEventModel.mRrule)
                || !TextUtils.isEmpty(gearEventModel.mRdate));
        boolean isEditable = EventModel.canModifyEvent(gearEventModel)
                && !gearEventModel.mIsContactEvent;
        boolean isDeletable = EventModel.canModifyCalendar(gearEventModel)
                && !gearEventModel.mIsContactEvent;
        boolean isEasAccount = EventModel.isEasAccount(gearEventModel);
        stringBuilder.append("REPEAT:").append((isRepeat ? "1" : "0")).append(NEW_LINE);
        // EAS accounts always get 0 here, even when the event or calendar can be modified.
        stringBuilder.append("EDITABLE:").append((isEditable ? (isEasAccount ? "0" : "1") : "0"))
                .append(NEW_LINE);
        stringBuilder.append("DELETABLE:").append((isDeletable ? (isEasAccount ? "0" : "1") : "0"))
                .append(NEW_LINE);
        // Appended unconditionally; a null organizer is written as the text "null" by
        // StringBuilder.
        stringBuilder.append("ORGANIZER:").append(gearEventModel.mOrganizer).append(NEW_LINE);
        return stringBuilder.toString();
    }

    private static String buildStatusString(GearEventModel gearEventModel) {
        StringBuilder stringBuilder = new StringBuilder();
        // 0 omits STATUS. 1 maps to CONFIRMED and 2 to CANCELLED, and any other value, for example
        // 3, falls to TENTATIVE.
        if (gearEventModel.mSelfAttendeeStatus != 0) {
            String status;
            switch (gearEventModel.mSelfAttendeeStatus) {
                case 1:
                    status = "CONFIRMED";
                    break;
                case 2:
                    status = "CANCELLED";
                    break;
                default:
                    status = "TENTATIVE";
            }
            stringBuilder.append("STATUS:").append(status).append(NEW_LINE);
        }
        return stringBuilder.toString();
    }

    /**
     * All reminders share one VALARM block as alternating ACTION/TRIGGER lines; a 15-minute
     * reminder gives TRIGGER:-PT15M. The block is written only when mHasAlarm is set and the list
     * is non-empty.
     */
    public static String buildReminderString(EventBaseModel model) {
        StringBuilder stringBuilder = new StringBuilder();
        if (model.mHasAlarm && model.mReminders != null && model.mReminders.size() > 0) {
            stringBuilder.append("BEGIN:VALARM").append(NEW_LINE);
            for (int i = 0; i < model.mReminders.size(); i++) {
                stringBuilder.append("ACTION:").append(model.mReminders.get(i).getMethod())
                        .append(NEW_LINE);
                stringBuilder.append("TRIGGER:-PT").append(model.mReminders.get(i).getMinutes())
                        .append('M').append(NEW_LINE);
            }
            stringBuilder.append("END:VALARM").append(NEW_LINE);
        }
        return stringBuilder.toString();
    }

    /**
     * Normalises CRLF to LF, then replaces each LF with CRLF plus a space, so both "a\r\nb" and
     * "a\nb" become "a\r\n b". If replaceAll throws, the error is logged and null is returned.
     */
    private static String foldingString(String str) {
        String ret = null;
        try {
            ret = str.replaceAll(NEW_LINE, "\n").replaceAll("\n", NEW_LINE + " ");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return ret;
        }
        return ret;

    }

    /**
     * Treats null and empty strings alike, so an empty field produces no property line.
     */
    static boolean isNull(String targetStr) {
        return targetStr == null || targetStr.length() == 0;
    }

}

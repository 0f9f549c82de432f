/*
 * Decides whether a notification or an alarm should be held back by reading system settings
 * through SystemSettingsFactory keys. The check runs in three stages: the master switch, the
 * per-type checkbox, and then either the always flag or a daily start/end window compared with the
 * current minute of the day. Every setting defaults to 0 when it is absent, which leaves the
 * result false.
 */
package com.samsung.android.hostmanager.notification;

import android.content.Context;
import android.provider.Settings;

import com.samsung.android.app.watchmanager.plugin.libfactory.settings.SystemSettingsFactory;
import com.samsung.android.hostmanager.notification.util.NSLog;

import java.util.Calendar;

public final class BlockingMode {

    private static final String TAG = "BlockingMode";
    private static final int UNCHECK = 0;
    private static final int CHECK = 1;    
    

    /**
     * @param TYPE 100 : NOTIFICATION  200 : ALARM
     */
    public static boolean isBlocked(Context context, int TYPE) {
        
        
        // Stays false unless every gate below passes.
        boolean isBlocked = false;
        int isChecked = UNCHECK;
        // Read once up front and tested only after the per-type flag, so both must equal 1.
        int isBlockingModeOn = Settings.System.getInt(context.getContentResolver(), SystemSettingsFactory.get().DORMANT_SWITCH_ONOFF(), 0);
        NSLog.d(TAG, "Blocking mode on/off - " + isBlockingModeOn);
        // Any TYPE other than 100 or 200 leaves isChecked at UNCHECK, so the method returns false
        // for it.
        if (TYPE == 100
        ) {
            isChecked = Settings.System.getInt(context.getContentResolver(), SystemSettingsFactory.get().DORMANT_DISABLE_NOTIFICATIONS(), 0);
            NSLog.d(TAG, "Notification checked - " + isChecked);
        } else if(TYPE == 200) {
            isChecked = Settings.System.getInt(context.getContentResolver(), SystemSettingsFactory.get().DORMANT_DISABLE_ALARM_AND_TIMER(), 0);
            NSLog.d(TAG, "Alarm checked - " + isChecked);
        }
        
        // Both values must be exactly 1; any other stored value counts as off.
        if (isChecked == CHECK && isBlockingModeOn == 1 ) {
            
            int isBlockingModeAlways = Settings.System.getInt(context.getContentResolver(), SystemSettingsFactory.get().DORMANT_ALWAYS(), 0);
            NSLog.d(TAG, "Blocking mode always - " + isBlockingModeAlways);
            if (isBlockingModeAlways == 1) {
                isBlocked = true;
            }
            else {
                // Times are turned into minutes since midnight so that start, end and now can be
                // compared as plain integers, for example 13:45 becomes 825.
                Calendar c = Calendar.getInstance();
                int cu_hr = c.get(Calendar.HOUR_OF_DAY);
                int cu_min = c.get(Calendar.MINUTE);

                int curTime = cu_hr * 60 + cu_min;

                int s_hr = Settings.System.getInt(context.getContentResolver(), SystemSettingsFactory.get().DORMANT_START_HOUR(), 0);
                int s_min = Settings.System.getInt(context.getContentResolver(), SystemSettingsFactory.get().DORMANT_START_MIN(), 0);
                int startTime = s_hr * 60 + s_min;

                int e_hr = Settings.System.getInt(context.getContentResolver(), SystemSettingsFactory.get().DORMANT_END_HOUR(), 0);
                int e_min = Settings.System.getInt(context.getContentResolver(), SystemSettingsFactory.get().DORMANT_END_MIN(), 0);
                int endTime = e_hr * 60 + e_min;

                // Same-day window with an inclusive start and an exclusive end: for 09:00 to 17:00
                // (540 to 1020), 16:59 (1019) is blocked and 17:00 (1020) is not.
                if (startTime < endTime) {
                    if (curTime >= startTime && curTime < endTime)
                        isBlocked = true;
                    else
                        isBlocked = false;
                } else if (startTime > endTime) {
                    // The window wraps past midnight. For 22:00 to 07:00 (1320 to 420), only times
                    // in [420, 1320) are free, so 23:30 (1410) and 06:59 (419) are both blocked.
                    if (curTime >= endTime && curTime < startTime)
                        isBlocked = false;
                    else
                        isBlocked = true;
                } else {
                    // Equal start and end times, including both left at their 0 defaults, count as
                    // blocking all day.
                    isBlocked = true;
                }
            }
        }
        return isBlocked;
    }
}

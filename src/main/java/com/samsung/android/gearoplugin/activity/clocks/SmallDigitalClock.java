/*
 * Builds a digital clock preview that shows a fixed time. Its AM/PM text, margins and digit order
 * follow the 12/24-hour setting and the locale language. The constructor inflates the layout, sets
 * fonts and calls onTimeChanged, which fills the views and then calls reqNextDayDateString and
 * doRotate. resumeView restarts the DynamicSecImage and refreshes the views, and pauseView stops
 * it. reqNextDayDateString may start a Timer that asks the host manager for the date string, and
 * destroy cancels any such pending timer.
 */
package com.samsung.android.gearoplugin.activity.clocks;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.DigitalDateStrPreference;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class SmallDigitalClock {
    private static String TAG = SmallDigitalClock.class.getSimpleName();

    private DynamicSecImage mIV = null;
    private String mDeviceId = null;

    private TextView largeHour = null;
    private TextView largeMin = null;

    private TextView largeampm_kor = null;
    private TextView largeampm_eng = null;
    private volatile Calendar dt = null;
    private FrameLayout mFrameLayoutAMPM = null;

    private Time mTime;
    private Object mLock = new Object();
    /**
     * mTimer holds at most one pending date-string request. reqNextDayDateString replaces it each
     * time it schedules, and destroy clears it.
     */
    private TimerTask mTask;
    private Timer mTimer;
    private Calendar mCalendar;

    private ImageView largeColonImage;
    private ImageView digitalclock_bg_rotation;

    private View digitalInflateView;
    private Context mContext;

    private boolean mIsRegisteredListener = false;
    private HostManagerInterface mHostManagerInterface = null;

    public SmallDigitalClock(Context ctx) {
        Log.i(TAG, "SmallDigitalClock" + " constructor starts");
        mContext = ctx;
        mHostManagerInterface = HostManagerInterface.getInstance();
        if (mDeviceId == null)
            mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);

        // set resource layout for Digital clock
        digitalInflateView = LayoutInflater.from(mContext).inflate(
                R.layout.activity_small_digital_clock, null, false);
        digitalclock_bg_rotation = (ImageView) digitalInflateView
                .findViewById(R.id.digital_imageview_bg_rotation);
        mIV = (DynamicSecImage) digitalInflateView
                .findViewById(R.id.dynamic_sec_bg);
        mFrameLayoutAMPM = (FrameLayout) digitalInflateView
                .findViewById(R.id.frame_am_pm);

        largeampm_kor = (TextView) digitalInflateView
                .findViewById(R.id.large_korampm);
        largeHour = (TextView) digitalInflateView.findViewById(R.id.largeHour);
        largeColonImage = (ImageView) digitalInflateView
                .findViewById(R.id.large_dt_time_colon);
        largeMin = (TextView) digitalInflateView.findViewById(R.id.largeMin);
        largeampm_eng = (TextView) digitalInflateView
                .findViewById(R.id.large_engampm);

        // Each call loads the typeface from assets again. The hour and minute views share one
        // font, and the two AM/PM views share another.
        largeHour.setTypeface(Typeface.createFromAsset(mContext.getAssets(),
                "fonts/SamsungOneNum-R_20150313.ttf"));
        largeMin.setTypeface(Typeface.createFromAsset(mContext.getAssets(),
                "fonts/SamsungOneNum-R_20150313.ttf"));
        largeampm_kor.setTypeface(Typeface.createFromAsset(
                mContext.getAssets(), "fonts/SAMSUNGCONDENSED_LT_0.TTF"));
        largeampm_eng.setTypeface(Typeface.createFromAsset(
                mContext.getAssets(), "fonts/SAMSUNGCONDENSED_LT_0.TTF"));
        mTime = new Time();
        onTimeChanged();

        Log.i(TAG, "SmallDigitalClock" + " constructor ends");

    }

    public void destroy() {
        Log.d(TAG, "destroy" + " starts");
        // A cancelled Timer cannot take new tasks, so it is nulled here and reqNextDayDateString
        // builds a fresh one.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        Log.d(TAG, "destroy" + " ends");
    }

    public View getView() {
        return digitalInflateView;
    }

    public void pauseView() {
        Log.d(TAG, "pauseView");
        if (mIV != null)
            mIV.stop();
    }

    public void resumeView(Activity parentActivity) {
        Log.d(TAG, "resumeView" + ", activity [" + parentActivity + "]");
        if (mIV != null)
            mIV.start(parentActivity);
        // Refreshing on resume re-applies the 12/24-hour and language choices, which may have
        // changed while paused, and may schedule the midnight request.
        onTimeChanged();

    }

    private void onTimeChanged() {
        Log.d(TAG, "onTimeChanged" + " starts");
        mTime.setToNow();

        // The shown time is a fixed preview rather than the real time: 10:10 when ClockUtils.isWC1
        // is true, 10:08 otherwise. setToNow only fills the remaining fields.
        if (ClockUtils.isWC1(mContext)) {
            mTime.hour = 10;
            mTime.minute = 10;
        } else {
            mTime.hour = 10;
            mTime.minute = 8;
        }
        mCalendar = Calendar.getInstance();
        mCalendar.get(Calendar.AM_PM);
        Locale curLocale = mContext.getResources().getConfiguration().locale;
        Log.d(TAG, "Language : " + curLocale.getLanguage());

        // In 12-hour mode exactly one AM/PM view is shown: the Korean one for language "ko", the
        // English one otherwise. The AM/PM frame then gets a 25 dp top margin. In 24-hour mode
        // both AM/PM views are hidden. The text is always the AM string, matching the fixed
        // morning hour.
        if (!DateFormat.is24HourFormat(mContext)) {
            if (curLocale.getLanguage().equals("ko")) {
                largeampm_kor.setVisibility(View.VISIBLE);
                largeampm_eng.setVisibility(View.GONE);
                largeampm_kor.setText(R.string.am_kor);
            } else {
                largeampm_kor.setVisibility(View.GONE);
                largeampm_eng.setVisibility(View.VISIBLE);
                largeampm_eng.setText(R.string.am);
            }
            FrameLayout.MarginLayoutParams mlp = (FrameLayout.MarginLayoutParams) mFrameLayoutAMPM
                    .getLayoutParams();
            mlp.topMargin = dpToPixel(25);
            mFrameLayoutAMPM.setLayoutParams(mlp);
        } else {
            largeampm_kor.setVisibility(View.GONE);
            largeampm_eng.setVisibility(View.GONE);
        }

        if (DateFormat.is24HourFormat(mContext))
            largeHour.setText(pad(mTime.hour));
        else {
            // Maps to the 12-hour face: hour 10 gives 10, and a remainder of 0 is shown as 12.
            int mHour = mTime.hour % 12;
            if (mHour == 0)
                largeHour.setText(String.valueOf(12));
            else
                largeHour.setText(String.valueOf(mHour));
        }

        // Minutes are zero-padded, so 8 becomes "08" and 10 stays "10".
        largeMin.setText(pad(mTime.minute));

        // Arabic shows the locale's formatted actual current time, not the fixed preview time.
        // In 12-hour mode everything except the last character goes into the hour view and the last
        // character into the AM/PM view; in 24-hour mode the whole string goes into the hour view.
        // The minute and colon views are hidden.
        if (curLocale.getLanguage().equals("ar")) {
            String ar_time = DateFormat.getTimeFormat(mContext).format(
                    mCalendar.getTime());
            boolean ar24 = DateFormat.is24HourFormat(mContext);
            String ar_ampm = ar24 ? ar_time : ar_time.substring(0, ar_time.length() - 1);
            String ar_am = ar24 ? "" : ar_time.substring(ar_time.length() - 1);
            largeHour.setText(ar_ampm);
            largeMin.setVisibility(View.GONE);
            largeColonImage.setVisibility(View.GONE);
            largeampm_kor.setVisibility(View.GONE);
            largeampm_eng.setText(ar_am);
            FrameLayout.MarginLayoutParams mlp = (FrameLayout.MarginLayoutParams) mFrameLayoutAMPM
                    .getLayoutParams();
            mlp.topMargin = dpToPixel(25);
            mFrameLayoutAMPM.setLayoutParams(mlp);
        } else {
            largeMin.setVisibility(View.VISIBLE);
            largeColonImage.setVisibility(View.VISIBLE);
        }

        // For Hebrew the two views swap contents: the hour view shows the minutes and the minute
        // view the hours. This runs after the Arabic block, whose else branch has made both views
        // visible.
        if (curLocale.getLanguage().equals("iw")) {
            largeHour.setText(pad(mTime.minute));
            largeMin.setText(pad(mTime.hour));
        }

        // The pattern comes from the skeleton weekday, month name and day for the default locale,
        // so the field order follows that locale.
        SimpleDateFormat sdfCountry = new SimpleDateFormat(
                DateFormat.getBestDateTimePattern(Locale.getDefault(),
                        "EEE, MMMM d"));
        String digital_date_str = sdfCountry.format(new Date(System
                .currentTimeMillis()));
        Log.w(TAG, "digital_date_str " + digital_date_str);

        new DigitalDateStrPreference(mContext);
        // This call resets mTime to the real current time, so it must stay after the hour and
        // minute views have been filled from the fixed preview values.
        reqNextDayDateString();
        Log.w(TAG, "inDaylightTime " + TimeZone.getDefault().inDaylightTime(new Date()));
        Log.d(TAG, "onTimeChanged" + " ends");
        doRotate();
    }

    // schedules a date string request shortly before midnight
    public void reqNextDayDateString() {
        // The task asks the host manager for the current device's clock date string. A new task is
        // built on every call but is scheduled only in the 23:59 case.
        mTask = new TimerTask() {

            @Override
            public void run() {
                Log.w(TAG, "actually request date string");
                if (mHostManagerInterface != null) {
                    mHostManagerInterface.getClockDateString(mDeviceId);
                } else {
                    Log.e(TAG, "mHostManagerInterface is null!");
                }

            }

        };

        mTime.setToNow();
        Log.w(TAG, "mTime. " + mTime.hour + ":" + mTime.minute);
        // Schedules only when called during 23:59. Any earlier timer is cancelled, and a new one
        // runs the task 55000 ms later. A call at 23:59:05 or later therefore fires at or after
        // midnight.
        if (mTime.hour == 23 && mTime.minute == 59) {
            if (mTimer != null)
                mTimer.cancel();
            mTimer = new Timer("T:SmallDigitalClock");
            mTimer.schedule(mTask, 55000);
            Log.w(TAG, "reqNextDayDateString::");
        }

    }

    /**
     * Converts dp to pixels using the display density, truncating toward zero; at density 2.0, 25
     * dp gives 50 px.
     */
    private int dpToPixel(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mContext.getResources().getDisplayMetrics());
    }

    /**
     * Adds a leading zero below 10: 5 gives "05", while 12 gives "12".
     */
    private String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    /**
     * Turns the background image by a constant angle, independent of the displayed time.
     */
    private void doRotate() {
        float degree = (float) 192;

        Log.d(TAG, "second degree in doRotate: " + degree);
        digitalclock_bg_rotation.setRotation(degree);
    }
}

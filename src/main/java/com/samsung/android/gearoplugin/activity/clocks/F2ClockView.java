/*
 * Builds a static preview of a digital watch face out of image assets: a background, two full-size
 * complication image layers, and a row of image-based digits for time, date and weekday. After
 * construction, setSettingsClockPreviewInfo must be called before anything is shown. It picks
 * day-of-week sizes by locale, loads the background and complication images, and fills the digit,
 * weekday, AM/PM and separator caches through setNumberImageBitmap. It then tints the text images
 * with setColor and shows the time. The time digits come from fixed indices, while drawDate reads
 * the current date and is reached only from onDraw.
 */
package com.samsung.android.gearoplugin.activity.clocks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Color;
import com.samsung.android.gearoplugin.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class  F2ClockView extends FrameLayout {
    private static final String TAG = F2ClockView.class.getSimpleName();

    private Context mContext;

    private Calendar calendar;
    private SettingsClockPreviewInfo mSettingsClockPreviewInfo;

    private ImageView mBatteryColorProgress;
    private ImageView mStepsCaloriesImage;
    private ImageView mHrDigit1;
    private ImageView mHrDigit2;
    private ImageView mMinDigit1;
    private ImageView mMinDigit2;
    private ImageView mAmPmEng;
    private ImageView mSecDigit1;
    private ImageView mSecDigit2;
    private ImageView mColon1;
    private ImageView mColon2;
    private ImageView mYrDigit1, mYrDigit2, mYrDigit3, mYrDigit4;
    private ImageView mMonDigit1, mMonDigit2;
    private ImageView mDateDigit1, mDateDigit2;
    private ImageView mHyphen1;
    private ImageView mHyphen2;
    private ImageView mDayText;
    private View mTimeVIew;

    private BitmapDrawable mAmImgBitmap;
    private BitmapDrawable mPmImgBitmap;
    private BitmapDrawable mHrMinColonBitmap;
    private BitmapDrawable mMinSecColonBitmap;
    private BitmapDrawable mDateHyphenBitmap;
    /**
     * Caches indexed by digit value 0 to 9; they stay null until setNumberImageBitmap loads them,
     * and the draw methods index straight into them.
     */
    private BitmapDrawable[] mHrMinImgBitmaps;
    private BitmapDrawable[] mSecImgBitmaps;
    private BitmapDrawable[] mMonthBitmaps;
    /**
     * Indexed 0 to 6 in the same order as mDays, so Calendar.DAY_OF_WEEK minus 1 selects the right
     * image.
     */
    private BitmapDrawable[] mDayOfWeekBitmaps;
    private BitmapDrawable[] mDateMonthYearImgBitmaps;

    String mCurrentLocaleLanguane;
    /**
     * The order SUN..SAT matches Calendar.DAY_OF_WEEK values 1..7; drawDate depends on this by
     * subtracting 1.
     */
    private String [] mDays = {"SUN", "MON", "TUE", "WED", "THU", "FRI","SAT"};

    private boolean mIscaptureReq = false;

    public F2ClockView(Context context) {
        super(context);
        Log.i(TAG, "U1ClockView constructor starts...");
        mContext = context;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);

        // Children draw in the order they are added, so the steps image sits at the bottom, the
        // battery progress above it, and the inflated digit layout on top.
        mStepsCaloriesImage = new ImageView(mContext);
        addView(mStepsCaloriesImage);
        mStepsCaloriesImage.setLayoutParams(lp);

        mBatteryColorProgress = new ImageView(mContext);
        addView(mBatteryColorProgress);
        mBatteryColorProgress.setLayoutParams(lp);

        // Because attachToRoot is true, inflate returns this view itself, so the findViewById
        // calls below search the freshly attached layout.
        mTimeVIew = LayoutInflater.from(mContext).inflate(R.layout.activity_dynamic_activity_racer_digital_clock, this, true);
        mHrDigit1 = (ImageView) mTimeVIew.findViewById(R.id.hr_digit1);
        mHrDigit2 = (ImageView) mTimeVIew.findViewById(R.id.hr_digit2);
        mMinDigit1 = (ImageView) mTimeVIew.findViewById(R.id.min_digit1);
        mMinDigit2 = (ImageView) mTimeVIew.findViewById(R.id.min_digit2);
        mAmPmEng = (ImageView) mTimeVIew.findViewById(R.id.am_pm_eng);
        mSecDigit1 = (ImageView) mTimeVIew.findViewById(R.id.sec_digit1);
        mSecDigit2 = (ImageView) mTimeVIew.findViewById(R.id.sec_digit2);

        mColon1 = (ImageView) mTimeVIew.findViewById(R.id.hr_min_colon);
        mColon2 = (ImageView) mTimeVIew.findViewById(R.id.min_sec_colon);

        mYrDigit1 = (ImageView) mTimeVIew.findViewById(R.id.year_digit1);
        mYrDigit2 = (ImageView) mTimeVIew.findViewById(R.id.year_digit2);
        mYrDigit3 = (ImageView) mTimeVIew.findViewById(R.id.year_digit3);
        mYrDigit4 = (ImageView) mTimeVIew.findViewById(R.id.year_digit4);
        mMonDigit1 = (ImageView) mTimeVIew.findViewById(R.id.mon_digit1);
        mMonDigit2 = (ImageView) mTimeVIew.findViewById(R.id.mon_digit2);
        mDateDigit1 = (ImageView) mTimeVIew.findViewById(R.id.date_digit1);
        mDateDigit2 = (ImageView) mTimeVIew.findViewById(R.id.date_digit2);
        mHyphen1 = (ImageView) mTimeVIew.findViewById(R.id.yr_mon_hyphen);
        mHyphen2 = (ImageView) mTimeVIew.findViewById(R.id.mon_day_hyphen);
        mDayText = (ImageView) mTimeVIew.findViewById(R.id.day_of_week);

        this.setWillNotDraw(true);

        // The sizes fix the valid index ranges: ten digits, twelve months and seven weekdays.
        mHrMinImgBitmaps = new BitmapDrawable[10];
        mSecImgBitmaps = new BitmapDrawable[10];
        mMonthBitmaps = new BitmapDrawable[12];
        mDayOfWeekBitmaps = new BitmapDrawable[7];
        mDateMonthYearImgBitmaps = new BitmapDrawable[10];

    }

    /**
     * Stores the preview info and builds the whole preview from it; setNumberImageBitmap, setColor
     * and drawTime all read mSettingsClockPreviewInfo, so it must be assigned first.
     */
    public void setSettingsClockPreviewInfo(SettingsClockPreviewInfo settingsClockPreviewInfo) {
        Log.i(TAG, "setSettingsClockPreviewInfo");
        this.mSettingsClockPreviewInfo = settingsClockPreviewInfo;

        mCurrentLocaleLanguane = mContext.getResources().getConfiguration().locale.getLanguage();
        // Korean and Japanese weekday images get a 10.5 x 10 dp box and every other language a 21
        // x 9 dp box; for example, at density 2.0 the latter becomes 42 x 18 px.
        if (mCurrentLocaleLanguane.equals("ko") || mCurrentLocaleLanguane.equals("ja")){
            LinearLayout.LayoutParams dayParams = new LinearLayout.LayoutParams(dpToPixel(10.5), dpToPixel(10));
            mDayText.setLayoutParams(dayParams);
        } else {
            LinearLayout.LayoutParams dayParams = new LinearLayout.LayoutParams(dpToPixel(21), dpToPixel(9));
            mDayText.setLayoutParams(dayParams);
        }

        // Only the first selected background is used; a null name falls back to the bundled
        // rising-hours image.
        String imageName = mSettingsClockPreviewInfo.getBGInfo().getSelectedBGList().get(0);
        Log.d(TAG, "setSettingsClockPreviewInfo() - Background imageName: " + imageName);
        if (imageName != null) {
            setBackground(ClockUtils.getDrawableFromFile(mContext, imageName));
        } else {
            setBackground(ClockUtils.getDrawableFromFile(mContext, "F02/rising_hours_bg.png"));
        }

        String batteryColorImageFileName = null;
        // Complication slot "1" of the "noComplication" set supplies the battery ring and slot "2"
        // the steps image; each has its own bundled fallback when the lookup returns null.
        batteryColorImageFileName = mSettingsClockPreviewInfo.getComplicationImages().getComplicationImage("noComplication", "1");
        Log.d(TAG, "setSettingsClockPreviewInfo() - batteryColorImageFileName: " + batteryColorImageFileName);
        if (batteryColorImageFileName == null) {
            batteryColorImageFileName = "F02/stepwatch_color_progress.png";
        }
        mBatteryColorProgress.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, batteryColorImageFileName));

        String stepsCalorieImageFileName = null;
        stepsCalorieImageFileName = mSettingsClockPreviewInfo.getComplicationImages().getComplicationImage("noComplication", "2");
        Log.d(TAG, "setSettingsClockPreviewInfo() - stepsCalorieImageFileName: " + stepsCalorieImageFileName);
        if (stepsCalorieImageFileName == null) {
            stepsCalorieImageFileName = "F02/stepwatch_steps.png";
        }
        // Only the steps image passes through getCountryImageFilepath, so it can be swapped per
        // country while the battery image cannot.
        mStepsCaloriesImage.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, ClockUtils.getCountryImageFilepath(mContext, stepsCalorieImageFileName)));

        // Must run before the separator and time code below, since they read the caches it fills.
        setNumberImageBitmap();

        // The cached time-mark drawable wins; the bundled file is used only when loading it
        // produced null.
        if(mHrMinColonBitmap != null){
            mColon1.setImageDrawable(mHrMinColonBitmap);
        } else {
            mColon1.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "F02/stepwatch_time_colon.png"));
        }
        if(mMinSecColonBitmap != null){
            mColon2.setImageDrawable(mMinSecColonBitmap);
        } else {
            mColon2.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "F02/stepwatch_sec_colon.png"));
        }


        if(mDateHyphenBitmap != null){
            mHyphen1.setImageDrawable(mDateHyphenBitmap);
            mHyphen2.setImageDrawable(mDateHyphenBitmap);
        } else {
            mHyphen1.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "F02/stepwatch_number_hyphen.png"));
            mHyphen2.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "F02/stepwatch_number_hyphen.png"));
        }

        // Tinting happens after every image is set; the date views are tinted here but get their
        // images later, in drawDate.
        setColor();

        drawTime();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTime();
        drawDate();
    }

    /**
     * Fills only null slots, so a later call with different preview info keeps the images loaded
     * first. The digit index becomes a string key, and the second argument picks the font set: "1"
     * for hours and minutes, "2" for seconds, "3" for the date.
     */
    public void setNumberImageBitmap(){

        for (int i=0; i<mHrMinImgBitmaps.length; i++){
            if(mHrMinImgBitmaps[i] == null) {
                mHrMinImgBitmaps[i] = ClockUtils.getDrawableFromFile(mContext, mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getNumberImage(i+"", "1"));
            }

            if(mSecImgBitmaps[i] == null) {
                mSecImgBitmaps[i] = ClockUtils.getDrawableFromFile(mContext, mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getNumberImage(i+"", "2"));
            }
        }

        for(int i=0; i<mDateMonthYearImgBitmaps.length; i++){
            if(mDateMonthYearImgBitmaps[i] == null) {
                mDateMonthYearImgBitmaps[i] = ClockUtils.getDrawableFromFile(mContext, mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getNumberImage(i + "", "3"));
            }
        }

        // Weekday images are looked up by the mDays abbreviation and then localized per country;
        // mMonthBitmaps is never filled here.
        for (int i=0; i<mDayOfWeekBitmaps.length; i++){
            if(mDayOfWeekBitmaps[i] == null) {
                mDayOfWeekBitmaps[i] = ClockUtils.getDrawableFromFile(mContext, ClockUtils.getCountryImageFilepath(mContext, mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getDayImage(mDays[i], "1")));
            }
        }

        if(mAmImgBitmap == null){
            mAmImgBitmap = ClockUtils.getDrawableFromFile(mContext, ClockUtils.getCountryImageFilepath(mContext, mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeNotation().getFileImageName(mContext, "AM")));
        }

        if(mPmImgBitmap == null){
            mPmImgBitmap = ClockUtils.getDrawableFromFile(mContext, ClockUtils.getCountryImageFilepath(mContext, mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeNotation().getFileImageName(mContext, "PM")));
        }

        // Time marks "1", "2" and "3" are the hour-minute colon, the minute-second colon and the
        // date hyphen.
        if(mHrMinColonBitmap == null){
            mHrMinColonBitmap = ClockUtils.getDrawableFromFile(mContext, mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeMark().getImageFile("1"));
        }

        if(mMinSecColonBitmap == null){
            mMinSecColonBitmap = ClockUtils.getDrawableFromFile(mContext, mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeMark().getImageFile("2"));
        }


        if(mDateHyphenBitmap == null){
            mDateHyphenBitmap = ClockUtils.getDrawableFromFile(mContext, mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeMark().getImageFile("3"));
        }


    }

    /**
     * In 24-hour mode the AM/PM view is made INVISIBLE, which keeps its layout space. Otherwise
     * the current Calendar.AM_PM value picks the cached AM or PM image, which may be null if
     * loading failed.
     */
    private void drawTime() {
        int am_pm;
        Calendar cal = Calendar.getInstance();

        if (DateFormat.is24HourFormat(mContext))  {
            mAmPmEng.setVisibility(View.INVISIBLE);
            drawHr();
        } else {
            am_pm = cal.get(Calendar.AM_PM);
            mAmPmEng.setVisibility(View.VISIBLE);
            if(am_pm == Calendar.AM) {
                mAmPmEng.setImageDrawable(mAmImgBitmap);
            } else {
                mAmPmEng.setImageDrawable(mPmImgBitmap);
            }
            drawHr();
        }

        drawMin();
        drawSec();

    }

    /**
     * Shows the fixed digits 1 and 0 from the hour/minute cache, whatever the current time.
     */
    void drawHr() {
        int digit1, digit2;
        digit1 = 1;
        digit2 = 0;

        mHrDigit1.setImageDrawable(mHrMinImgBitmaps[digit1]);
        mHrDigit2.setImageDrawable(mHrMinImgBitmaps[digit2]);
    }

    /**
     * Shows the fixed digits 0 and 8, using the same cache as the hours.
     */
    void drawMin() {
        int digit1, digit2;
        digit1 = 0;
        digit2 = 8;

        mMinDigit1.setImageDrawable(mHrMinImgBitmaps[digit1]);
        mMinDigit2.setImageDrawable(mHrMinImgBitmaps[digit2]);
    }

    /**
     * Shows the fixed digits 3 and 2 from the separate seconds cache.
     */
    void drawSec() {
        int digit1, digit2;
        digit1 = 3;
        digit2 = 2;

        mSecDigit1.setImageDrawable(mSecImgBitmaps[digit1]);
        mSecDigit2.setImageDrawable(mSecImgBitmaps[digit2]);
    }



    /**
     * Formats the current date as year-month-day-weekday with the default locale, splits it on
     * hyphens, and maps each character to a digit image.
     */
    void drawDate() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-EEE");
        String formattedDate = dateFormat.format(cal.getTime());
        Log.e(TAG, "formatted date string: " + formattedDate);
        // The four fields arrive in the pattern's order; for instance a month field "03" yields
        // digit indices 0 and 3 below.
        String [] timeData = formattedDate.split("\\-");
        String yr = timeData[0];
        String mon = timeData[1];
        String date = timeData[2];
        String s = timeData[3];

        // Character.getNumericValue turns each ASCII digit into 0 to 9, which indexes the
        // ten-entry date cache directly.
        int yrDigit1 = Character.getNumericValue(yr.charAt(0));
        int yrDigit2 = Character.getNumericValue(yr.charAt(1));
        int yrDigit3 = Character.getNumericValue(yr.charAt(2));
        int yrDigit4 = Character.getNumericValue(yr.charAt(3));

        int monDigit1 = Character.getNumericValue(mon.charAt(0));
        int monDigit2 = Character.getNumericValue(mon.charAt(1));

        int dateDigit1 = Character.getNumericValue(date.charAt(0));
        int dateDigit2 = Character.getNumericValue(date.charAt(1));

        mYrDigit1.setImageDrawable(mDateMonthYearImgBitmaps[yrDigit1]);
        mYrDigit2.setImageDrawable(mDateMonthYearImgBitmaps[yrDigit2]);
        mYrDigit3.setImageDrawable(mDateMonthYearImgBitmaps[yrDigit3]);
        mYrDigit4.setImageDrawable(mDateMonthYearImgBitmaps[yrDigit4]);
        mMonDigit1.setImageDrawable(mDateMonthYearImgBitmaps[monDigit1]);
        mMonDigit2.setImageDrawable(mDateMonthYearImgBitmaps[monDigit2]);
        mDateDigit1.setImageDrawable(mDateMonthYearImgBitmaps[dateDigit1]);
        mDateDigit2.setImageDrawable(mDateMonthYearImgBitmaps[dateDigit2]);
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 lands in
        // 0..6.
        int dayofweek = cal.get(Calendar.DAY_OF_WEEK);

        mDayText.setImageDrawable(mDayOfWeekBitmaps[dayofweek-1]);
    }

    /**
     * Reads the current color entry from the preview's color table and applies it as a tint. The
     * method does nothing when the info, the table or the current color is null.
     */
    public void setColor() {
        Log.d(TAG, "setColor()");
        if (mSettingsClockPreviewInfo != null) {
            Log.d(TAG, "mSettingsClockPreviewInfo != null");
            if (mSettingsClockPreviewInfo.getColorTable() != null) {
                Color curColor = mSettingsClockPreviewInfo.getColorTable().getCurColorTable();
                if (curColor != null) {
                    Log.d(TAG, "getCurColorTable() != null");
                    int r=0;
                    int g=0;
                    int b=0;
                    int a=0;
                    String rVal = curColor.getR();
                    String gVal = curColor.getG();
                    String bVal = curColor.getB();
                    String aVal = curColor.getA();

                    // A null component stays 0. Integer.parseInt throws NumberFormatException on a
                    // non-numeric string, which ends the method before any filter is set.
                    if (rVal != null)
                        r = Integer.parseInt(rVal);
                    if (gVal != null)
                        g = Integer.parseInt(gVal);
                    if (bVal !=null)
                        b = Integer.parseInt(bVal);
                    if (aVal != null)
                        a = Integer.parseInt(aVal);

                    // For example, a=255, r=255, g=0, b=0 gives opaque red, 0xFFFF0000.
                    int color = android.graphics.Color.argb(a, r, g, b);

                    // The tint reaches every time, date and weekday image plus the battery ring,
                    // but not the steps image or the background.
                    mAmPmEng.setColorFilter(color);

                    mHrDigit1.setColorFilter(color);
                    mHrDigit2.setColorFilter(color);
                    mColon1.setColorFilter(color);
                    mMinDigit1.setColorFilter(color);
                    mMinDigit2.setColorFilter(color);
                    mColon2.setColorFilter(color);
                    mSecDigit1.setColorFilter(color);
                    mSecDigit2.setColorFilter(color);
                    mYrDigit1.setColorFilter(color);
                    mYrDigit2.setColorFilter(color);
                    mYrDigit3.setColorFilter(color);
                    mYrDigit4.setColorFilter(color);
                    mHyphen1.setColorFilter(color);
                    mMonDigit1.setColorFilter(color);
                    mMonDigit2.setColorFilter(color);
                    mHyphen2.setColorFilter(color);
                    mDateDigit1.setColorFilter(color);
                    mDateDigit2.setColorFilter(color);
                    mDayText.setColorFilter(color);
                    mBatteryColorProgress.setColorFilter(color);
                }
            }
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; for example, 10.5 dp at density
     * 1.5 gives 15.75 + 0.5, which truncates to 16.
     */
    private int dpToPixel(double dp) {
        float density = mContext.getResources().getDisplayMetrics().density;
        return (int)((dp*density)+0.5);
    }
}

/*
 * Builds a static preview of a digital watch face: a background, a complication image, a weather
 * icon, hour, minute and second digits, an AM/PM mark and the current date, each digit drawn as
 * its own image. The constructor inflates the layout and looks up every ImageView.
 * setSettingsClockPreviewInfo then loads and caches the scaled digit and mark bitmaps, draws the
 * time and date, sets the background and complication images, and applies one ARGB color filter to
 * the views. The time shown is fixed at 10:08:32, while the date and AM/PM mark come from the
 * device calendar. Cached bitmaps are loaded only into slots that are still null, so a later
 * settings object reuses images already loaded.
 */
package com.samsung.android.gearoplugin.activity.clocks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Color;
import com.samsung.android.gearoplugin.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class U7ClockView extends FrameLayout {

    private static final String TAG = U7ClockView.class.getSimpleName();
    /**
     * Selects which of the three digit caches getNumberImageBitmap reads; the values match the
     * style keys "1", "2" and "3" passed when the caches are filled.
     */
    private static final int HOUR_MIN_TYPE = 1;
    private static final int SEC_TYPE = 2;
    private static final int DATE_TYPE = 3;

    Context mContext;
    private boolean mIscaptureReq = false;
    SettingsClockPreviewInfo mSettingsClockPreviewInfo;

    View mU7ClockView;
    ImageView mCompliImage;
    ImageView mWeatehrCompliImg;
    ImageView mHrDigit1;
    ImageView mHrDigit2;
    ImageView mMinDigit1;
    ImageView mMinDigit2;
    ImageView mSecDigit1;
    ImageView mSecDigit2;
    ImageView mColon1;
    ImageView mColon2;

    ImageView mAmPmEng;

    ImageView mYrDigit1;
    ImageView mYrDigit2;
    ImageView mYrDigit3;
    ImageView mYrDigit4;
    ImageView mMonDigit1;
    ImageView mMonDigit2;
    ImageView mDayDigit1;
    ImageView mDayDigit2;
    ImageView mHyphen1;
    ImageView mHyphen2;

    Bitmap mHrMinColonBitmap;
    Bitmap mMinSecColonBitmap;
    Bitmap mDateHyphenBitmap;
    Bitmap mAmImgBitmap;
    Bitmap mPmImgBitmap;

    /**
     * Each array is indexed by decimal digit 0 to 9 and filled lazily by setNumberImageBitmap.
     */
    Bitmap[] mHrMinImgBitmaps;
    Bitmap[] mSecImgBitmaps;
    Bitmap[] mDateImgBitmaps;


    public U7ClockView(Context context) {
        super(context);
        Log.i(TAG, "U7ClockView constructor starts...");
        mContext = context;

        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(lp);

        // Added before the layout is inflated, so the FrameLayout draws the complication image
        // first, beneath every inflated view.
        mCompliImage = new ImageView(mContext);
        this.addView(mCompliImage);

        // With attachToRoot set to true, inflate returns the root, so mU7ClockView is this
        // FrameLayout and the lookups below search its newly attached children.
        mU7ClockView = LayoutInflater.from(mContext).inflate(R.layout.activity_dynamic_u7_digital_clock, this, true);
        mWeatehrCompliImg = (ImageView) mU7ClockView.findViewById(R.id.weather_compli);

        mHrDigit1 = (ImageView) mU7ClockView.findViewById(R.id.hr_digit1);
        mHrDigit2 = (ImageView) mU7ClockView.findViewById(R.id.hr_digit2);

        mMinDigit1 = (ImageView) mU7ClockView.findViewById(R.id.min_digit1);
        mMinDigit2 = (ImageView) mU7ClockView.findViewById(R.id.min_digit2);

        mSecDigit1 = (ImageView) mU7ClockView.findViewById(R.id.sec_digit1);
        mSecDigit2 = (ImageView) mU7ClockView.findViewById(R.id.sec_digit2);

        mColon1 = (ImageView) mU7ClockView.findViewById(R.id.hr_min_colon);
        mColon2 = (ImageView) mU7ClockView.findViewById(R.id.min_sec_colon);

        mAmPmEng = (ImageView) mU7ClockView.findViewById(R.id.am_pm_eng);

        mYrDigit1 = (ImageView) mU7ClockView.findViewById(R.id.year_digit1);
        mYrDigit2 = (ImageView) mU7ClockView.findViewById(R.id.year_digit2);
        mYrDigit3 = (ImageView) mU7ClockView.findViewById(R.id.year_digit3);
        mYrDigit4 = (ImageView) mU7ClockView.findViewById(R.id.year_digit4);
        mMonDigit1 = (ImageView) mU7ClockView.findViewById(R.id.mon_digit1);
        mMonDigit2 = (ImageView) mU7ClockView.findViewById(R.id.mon_digit2);
        mDayDigit1 = (ImageView) mU7ClockView.findViewById(R.id.day_digit1);
        mDayDigit2 = (ImageView) mU7ClockView.findViewById(R.id.day_digit2);
        mHyphen1 = (ImageView) mU7ClockView.findViewById(R.id.yr_mon_hyphen);
        mHyphen2 = (ImageView) mU7ClockView.findViewById(R.id.mon_day_hyphen);

        // Ten slots, one per decimal digit; they start null, which is how setNumberImageBitmap
        // tells which images still need loading.
        mHrMinImgBitmaps = new Bitmap[10];
        mSecImgBitmaps = new Bitmap[10];
        mDateImgBitmaps = new Bitmap[10];

        // Marks this view as having no content of its own; the clock is shown through the child
        // ImageViews that drawTime fills.
        setWillNotDraw(true);
    }

    /**
     * Does nothing when given null. Otherwise it fills the bitmap caches before drawTime, because
     * drawTime only reads from those caches.
     */
    public void setSettingsClockPreviewInfo(SettingsClockPreviewInfo settingsClockPreviewInfo) {
        Log.i(TAG, "setSettingsClockPreviewInfo");
        this.mSettingsClockPreviewInfo = settingsClockPreviewInfo;

        if (mSettingsClockPreviewInfo != null) {
            setNumberImageBitmap();
            drawTime();

            ArrayList<String> BGList = mSettingsClockPreviewInfo.getBGInfo().getSelectedBGList();
            String imageName;

            // A missing or empty background selection falls back to the default asset; otherwise
            // only the first selected entry is used.
            if (BGList == null || BGList.size() == 0) {
                imageName = "U07/u07_bg.png";
            } else {
                imageName = BGList.get(0);
                Log.d(TAG, "setSettingsClockPreviewInfo() - Background imageName: " + imageName);
            }

            setBackground(ClockUtils.getDrawableFromFile(mContext, imageName));

            // Stays empty when no complication is selected, and that empty id is still passed on
            // to the complication image lookup.
            String id = "";
            if (mSettingsClockPreviewInfo.getSelectedComplicationList() != null &&
                    mSettingsClockPreviewInfo.getSelectedComplicationList().size() != 0) {
                id = mSettingsClockPreviewInfo.getSelectedComplicationList().get(0).getID();
                Log.e(TAG, "complication id: " + id);
            }

            ArrayList<String> compliImages = mSettingsClockPreviewInfo.getComplicationImages().getAllComplicationImage(id);

            // Falls back to the default complication asset when the lookup finds no images.
            if(compliImages == null || compliImages.size() == 0) {
                imageName = "U07/u07_complication.png";
            } else {
                imageName = compliImages.get(0);
            }
            mCompliImage.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, imageName));
            mWeatehrCompliImg.setImageBitmap(getScaledBitmap(ClockUtils.getDrawableFromFile(mContext, "U07/preview_weather_rain_icon.png")));

            // Loads only slots the first call left null, such as an image whose drawable could not
            // be read, before the colon and hyphen bitmaps are placed.
            setNumberImageBitmap();
            mColon1.setImageBitmap(mHrMinColonBitmap);
            mColon2.setImageBitmap(mMinSecColonBitmap);
            mHyphen1.setImageBitmap(mDateHyphenBitmap);
            mHyphen2.setImageBitmap(mDateHyphenBitmap);
            // Runs last so that one tint covers every image set above; the background is not
            // tinted.
            setColor();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Repeats the time and date update on each draw, and prints any exception instead of
        // letting it leave the draw pass.
        try {
            drawTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one tint from the current color table and applies it to every clock view. Each
     * component is parsed as a decimal string and defaults to 0 when absent. A non-numeric string
     * throws NumberFormatException out of this method.
     */
    public void setColor() {
        Log.d(TAG, "setColor()");
        if (mSettingsClockPreviewInfo != null) {
            Log.d(TAG, "mSettingsClockPreviewInfo != null");

            if (mSettingsClockPreviewInfo.getColorTable() != null) {
                Color curColor = mSettingsClockPreviewInfo.getColorTable().getCurColorTable();
                if (curColor != null) {
                    Log.d(TAG, "getCurColorTable() != null");
                    int rColorValue = 0;
                    int gColorValue = 0;
                    int bColorValue = 0;
                    int aColorValue = 0;

                    String r = curColor.getR();
                    String g = curColor.getG();
                    String b = curColor.getB();
                    String a = curColor.getA();

                    if (r != null) {
                        rColorValue = Integer.parseInt(r);
                    }
                    if (g != null) {
                        gColorValue = Integer.parseInt(g);
                    }
                    if (b != null) {
                        bColorValue = Integer.parseInt(b);
                    }
                    if (a != null) {
                        aColorValue = Integer.parseInt(a);
                    }

                    // Color.argb shifts the four values into one packed int without clamping, so
                    // each is expected to be in 0..255; for example, a=255, r=255, g=128, b=0
                    // gives 0xFFFF8000.
                    int colorFilter = android.graphics.Color.argb(aColorValue, rColorValue, gColorValue, bColorValue);

                    // An int color filter on an ImageView uses SRC_ATOP, which recolors the opaque
                    // pixels of each image while keeping its shape.
                    mCompliImage.setColorFilter(colorFilter);
                    mWeatehrCompliImg.setColorFilter(colorFilter);

                    mHrDigit1.setColorFilter(colorFilter);
                    mHrDigit2.setColorFilter(colorFilter);
                    mMinDigit1.setColorFilter(colorFilter);
                    mMinDigit2.setColorFilter(colorFilter);
                    mSecDigit1.setColorFilter(colorFilter);
                    mSecDigit2.setColorFilter(colorFilter);
                    mColon1.setColorFilter(colorFilter);
                    mColon2.setColorFilter(colorFilter);

                    mAmPmEng.setColorFilter(colorFilter);

                    mYrDigit1.setColorFilter(colorFilter);
                    mYrDigit2.setColorFilter(colorFilter);
                    mYrDigit3.setColorFilter(colorFilter);
                    mYrDigit4.setColorFilter(colorFilter);
                    mMonDigit1.setColorFilter(colorFilter);
                    mMonDigit2.setColorFilter(colorFilter);
                    mDayDigit1.setColorFilter(colorFilter);
                    mDayDigit2.setColorFilter(colorFilter);
                    mHyphen1.setColorFilter(colorFilter);
                    mHyphen2.setColorFilter(colorFilter);
                }
            }
        }
    }

    /**
     * Dereferences mSettingsClockPreviewInfo without a check, so it must only run after that field
     * is set; setSettingsClockPreviewInfo calls it only inside its null check. Because a slot is
     * loaded only while it is null, images from an earlier settings object are kept.
     */
    public void setNumberImageBitmap() {
        for (int index = 0; index < 10; index++) {
            if (mHrMinImgBitmaps[index] == null) {
                // Style key "1" fills the hour and minute set, "2" the seconds set and "3" the
                // date set, in the same order as the type constants.
                mHrMinImgBitmaps[index] = getScaledBitmap(ClockUtils.getDrawableFromFile(mContext, mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getNumberImage("" + index, "1")));
            }
            if (mSecImgBitmaps[index] == null) {
                mSecImgBitmaps[index] = getScaledBitmap(ClockUtils.getDrawableFromFile(mContext, mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getNumberImage("" + index, "2")));
            }
            if (mDateImgBitmaps[index] == null) {
                mDateImgBitmaps[index] = getScaledBitmap(ClockUtils.getDrawableFromFile(mContext, mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getNumberImage("" + index, "3")));
            }
        }
        // Time mark "1" becomes the hour-minute colon, "2" the minute-second colon and "3" the
        // date hyphen, judging by the fields they fill.
        if (mHrMinColonBitmap == null) {
            mHrMinColonBitmap = getScaledBitmap(ClockUtils.getDrawableFromFile(mContext, mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeMark().getImageFile("1")));
        }
        if (mMinSecColonBitmap == null) {
            mMinSecColonBitmap = getScaledBitmap(ClockUtils.getDrawableFromFile(mContext, mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeMark().getImageFile("2")));
        }
        if (mDateHyphenBitmap == null) {
            mDateHyphenBitmap = getScaledBitmap(ClockUtils.getDrawableFromFile(mContext, mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeMark().getImageFile("3")));
        }
        if (mAmImgBitmap == null) {
            // The AM and PM image names go through getCountryImageFilepath, so the mark image can
            // depend on the context's locale.
            mAmImgBitmap = getScaledBitmap(ClockUtils.getDrawableFromFile(mContext, ClockUtils.getCountryImageFilepath(mContext,mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeNotation().getFileImageName(mContext,"AM"))));
        }

        if (mPmImgBitmap == null) {
            mPmImgBitmap = getScaledBitmap(ClockUtils.getDrawableFromFile(mContext, ClockUtils.getCountryImageFilepath(mContext,mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeNotation().getFileImageName(mContext,"PM"))));
        }
    }

    /**
     * number must be 0 to 9, or the array access throws. An unknown type returns null, and an
     * unloaded slot is also null; either clears the target ImageView.
     */
    public Bitmap getNumberImageBitmap(int number, int type) {
        if (type == HOUR_MIN_TYPE) {
            return mHrMinImgBitmaps[number];
        } else if (type == SEC_TYPE) {
            return mSecImgBitmaps[number];
        } else if (type == DATE_TYPE) {
            return mDateImgBitmaps[number];
        }
        return null;
    }

    /**
     * Draws a fixed sample time of 10:08:32 rather than the current time, then the real current
     * date.
     */
    public void drawTime() {
        Log.i(TAG, "drawTime() - mIscaptureReq: " + mIscaptureReq);
        int hr = 10;
        int min = 8;
        int sec = 32;
        // Hidden by default and shown only in 12-hour mode once settings exist.
        mAmPmEng.setVisibility(GONE);

        // In 24-hour mode both hour digits are always shown, so 10 reads as 1 and 0.
        if (DateFormat.is24HourFormat(mContext)) {
            drawHr(hr);
            mHrDigit1.setVisibility(VISIBLE);
        } else {
            if (mSettingsClockPreviewInfo != null) {
                // The AM or PM image follows the device clock's current half of the day,
                // independent of the fixed sample hour.
                Calendar cl = Calendar.getInstance();
                int AM_PM = cl.get(Calendar.AM_PM);

                mAmPmEng.setVisibility(VISIBLE);

                if(AM_PM == Calendar.AM)
                    mAmPmEng.setImageBitmap(mAmImgBitmap);
                else
                    mAmPmEng.setImageBitmap(mPmImgBitmap);
            }

            // Converts to 12-hour form, with 0 becoming 12. Here 10 stays 10, so hr1 is 1 and the
            // first digit is shown; an hour of 9 would give hr1 of 0 and hide it.
            hr = hr % 12;
            if (hr == 0) hr = 12;
            int hr1 = hr / 10;
            if (hr1 == 0) {
                mHrDigit1.setVisibility(GONE);
            } else {
                mHrDigit1.setVisibility(VISIBLE);
            }
            drawHr(hr);
        }
        drawMin(min);
        drawSec(sec);
        drawDate();
    }

    /**
     * Splits the hour into tens and units, so 10 gives 1 and 0. In 12-hour mode a zero tens digit
     * is not drawn, because drawTime has already hidden that view.
     */
    void drawHr(int hour) {
        Log.i(TAG, "drawHour");
        int hr1 = hour / 10;
        int hr2 = hour % 10;

        if (mSettingsClockPreviewInfo != null) {
            if (DateFormat.is24HourFormat(mContext) || hr1 != 0) { // no need to do anything for 1 digit 12hr time notation
                mHrDigit1.setImageBitmap(getNumberImageBitmap(hr1, HOUR_MIN_TYPE));
            }
            mHrDigit2.setImageBitmap(getNumberImageBitmap(hr2, HOUR_MIN_TYPE));
        }
    }

    /**
     * Always draws both digits, so 8 becomes 0 and 8 and keeps its leading zero.
     */
    void drawMin(int minute) {
        Log.i(TAG, "drawMin");
        int min1 = minute / 10;
        int min2 = minute % 10;

        if (mSettingsClockPreviewInfo != null) {
            mMinDigit1.setImageBitmap(getNumberImageBitmap(min1, HOUR_MIN_TYPE));
            mMinDigit2.setImageBitmap(getNumberImageBitmap(min2, HOUR_MIN_TYPE));
        }
    }

    /**
     * Uses the separate seconds digit set; 32 splits into 3 and 2.
     */
    void drawSec(int seconds) {
        Log.i(TAG, "drawSec");
        int sec1 = seconds / 10;
        int sec2 = seconds % 10;

        if (mSettingsClockPreviewInfo != null) {
            mSecDigit1.setImageBitmap(getNumberImageBitmap(sec1, SEC_TYPE));
            mSecDigit2.setImageBitmap(getNumberImageBitmap(sec2, SEC_TYPE));
        }
    }

    /**
     * Formats today's date as year-month-day and splits it on hyphens into three parts. It expects
     * exactly four year characters and two each for month and day.
     */
    void drawDate() {
        Log.i(TAG, "drawDate");
        Calendar calender = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = sdf.format(calender.getTime());
        Log.e(TAG, "formatted date string: " + formattedDate);

        String[] timeStringArray = formattedDate.split("\\-");
        String year = timeStringArray[0];
        String month = timeStringArray[1];
        String date = timeStringArray[2];

        // getNumericValue maps each digit character, including non-ASCII decimal digits, to 0 to
        // 9; a month string of 03 yields 0 and 3.
        int yrDigit1 = Character.getNumericValue(year.charAt(0));
        int yrDigit2 = Character.getNumericValue(year.charAt(1));
        int yrDigit3 = Character.getNumericValue(year.charAt(2));
        int yrDigit4 = Character.getNumericValue(year.charAt(3));
        int monDigit1 = Character.getNumericValue(month.charAt(0));
        int monDigit2 = Character.getNumericValue(month.charAt(1));
        int dayDigit1 = Character.getNumericValue(date.charAt(0));
        int dayDigit2 = Character.getNumericValue(date.charAt(1));

        // The digits are computed either way, but the images are set only once settings exist,
        // since the caches are empty before that.
        if (mSettingsClockPreviewInfo != null) {
            mYrDigit1.setImageBitmap(getNumberImageBitmap(yrDigit1, DATE_TYPE));
            mYrDigit2.setImageBitmap(getNumberImageBitmap(yrDigit2, DATE_TYPE));
            mYrDigit3.setImageBitmap(getNumberImageBitmap(yrDigit3, DATE_TYPE));
            mYrDigit4.setImageBitmap(getNumberImageBitmap(yrDigit4, DATE_TYPE));

            mMonDigit1.setImageBitmap(getNumberImageBitmap(monDigit1, DATE_TYPE));
            mMonDigit2.setImageBitmap(getNumberImageBitmap(monDigit2, DATE_TYPE));

            mDayDigit1.setImageBitmap(getNumberImageBitmap(dayDigit1, DATE_TYPE));
            mDayDigit2.setImageBitmap(getNumberImageBitmap(dayDigit2, DATE_TYPE));
        }
    }

    /**
     * Halves the asset's pixel size, then multiplies it by the display density. A 100x60 asset at
     * density 3.0 becomes 150x90, with fractions truncated by the int casts. A null drawable
     * returns null.
     */
    Bitmap getScaledBitmap(BitmapDrawable srcBitmap) {
        Log.d(TAG, "getScaledBitmap()");

        Bitmap resizedBitmap = null;
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        float scaleWidth = metrics.density;
        Log.d(TAG, "scaledWidth: " + scaleWidth);

        if (srcBitmap != null) {
            float intHeight = srcBitmap.getBitmap().getHeight() / 2.0F;
            float intWidth = srcBitmap.getBitmap().getWidth() / 2.0F;
            // The final true enables bilinear filtering, which smooths the resized image.
            resizedBitmap = Bitmap.createScaledBitmap(srcBitmap.getBitmap(), (int) (scaleWidth * intWidth), (int) (scaleWidth * intHeight), true);
        }
        return resizedBitmap;
    }
}

/*
 * Builds a watch face preview: a full-size background, battery and health complication images, and
 * digit images for a fixed time of 10:08 plus today's year, month and day.
 * setSettingsClockPreviewInfo must be called first. It sets the background and complication
 * images, fills the digit caches through setNumberImageBitmap, tints them in setColor and then
 * draws the time. Each cache is an array of ten drawables indexed by digit value, so drawing a
 * number is just picking array slots. drawDate reads the real current date and runs only from
 * onDraw, and the AM/PM marker follows the real current half of the day.
 */
package com.samsung.android.gearoplugin.activity.clocks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Color;
import com.samsung.android.gearoplugin.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class F1ClockView extends FrameLayout {

    private static final String TAG = F1ClockView.class.getSimpleName();

    private ImageView mHrDigit1;
    private ImageView mHrDigit2;
    private ImageView mMinDigit1;
    private ImageView mMinDigit2;
    private ImageView mAmPmEng;
    private ImageView mHyphen1;
    private ImageView mHyphen2;

    private ImageView mYrDigit1;
    private ImageView mYrDigit2;
    private ImageView mYrDigit3;
    private ImageView mYrDigit4;
    private ImageView mMonDigit1;
    private ImageView mMonDigit2;
    private ImageView mDateDigit1;
    private ImageView mDateDigit2;


    private BitmapDrawable mAmImgBitmap, mPmImgBitmap;
    /**
     * Ten slots each, indexed by digit 0 to 9; once a slot is filled it is never reloaded.
     */
    private BitmapDrawable[] mHrImgBitmaps, mMinImgBitmaps, mDateImgBitmaps;

    /**
     * Null until the first setNumberImageBitmap call, so the first setSettingsClockPreviewInfo
     * call puts the fixed colon file on the hyphens instead.
     */
    private BitmapDrawable mDateHyphenBitmap;
    private String[] mDays = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
    private static Locale mLocale;

    private SettingsClockPreviewInfo mSettingsClockPreviewInfo;
    private View mTimeVIew;

    private Context mContext;

    private ImageView mBatteryImage;
    private ImageView mHealthPreview;

    public F1ClockView(Context context) {
        super(context);
        Log.i(TAG, "F1ClockView constructor starts...");
        mContext = context;
        // -1 is MATCH_PARENT for width and height; this view and both complication images share
        // the same params object, so each covers the whole face.
        LayoutParams lp = new LayoutParams(-1, -1);
        setLayoutParams(lp);
        // The two complication images are added before the layout is inflated, so the clock digits
        // sit above them in drawing order.
        mBatteryImage = new ImageView(mContext);
        addView(mBatteryImage);
        mBatteryImage.setLayoutParams(lp);
        mHealthPreview = new ImageView(mContext);
        addView(mHealthPreview);
        mHealthPreview.setLayoutParams(lp);
        // With attachToRoot true, inflate adds the layout as a child and returns this view itself,
        // so the findViewById calls below search the inflated children.
        mTimeVIew = LayoutInflater.from(mContext).inflate(R.layout.activity_dynamic_f1_digital_clock, this, true);

        mHrDigit1 = (ImageView) mTimeVIew.findViewById(R.id.hr_digit1);
        mHrDigit2 = (ImageView) mTimeVIew.findViewById(R.id.hr_digit2);
        mMinDigit1 = (ImageView) mTimeVIew.findViewById(R.id.min_digit1);
        mMinDigit2 = (ImageView) mTimeVIew.findViewById(R.id.min_digit2);
        mAmPmEng = (ImageView)mTimeVIew.findViewById(R.id.am_pm_eng);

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
        setWillNotDraw(true);

        mHrImgBitmaps = new BitmapDrawable[10];
        mMinImgBitmaps = new BitmapDrawable[10];
        mDateImgBitmaps = new BitmapDrawable[10];

        mLocale = mContext.getResources().getConfiguration().locale;

    }


    public void setSettingsClockPreviewInfo(SettingsClockPreviewInfo settingsClockPreviewInfo) {
        String imageName;
        Log.i(TAG, "setSettingsClockPreviewInfo");
        mSettingsClockPreviewInfo = settingsClockPreviewInfo;

        // Only the first selected background is used; a null entry falls back to the hourglass
        // background file.
        ArrayList<String> BGList = mSettingsClockPreviewInfo.getBGInfo().getSelectedBGList();

        imageName = BGList.get(0);
        Log.d(TAG, "setSettingsClockPreviewInfo() - Background imageName: " + imageName);
        if (imageName != null) {
            setBackground(ClockUtils.getDrawableFromFile(mContext, imageName));
        } else {
            setBackground(ClockUtils.getDrawableFromFile(mContext, "F01/hourglass_bg.png"));
        }

        // Lookup key "1" supplies the battery image here, and key "2" below supplies the health
        // image.
        String batteryImageFileName = mSettingsClockPreviewInfo.getComplicationImages().getComplicationImage("noComplication", "1");
        Log.d(TAG, "setSettingsClockPreviewInfo() - batteryImageFileName: " + batteryImageFileName);
        if (batteryImageFileName == null) {
            batteryImageFileName = "F01/hourglass_preview_battery_hr.png";
        } else {
            // Only the file-name part is lower-cased, and the substring from lastIndexOf keeps its
            // leading slash: "F01/Battery_HR.png" becomes "F01" + "/battery_hr.png". A name with
            // no slash makes lastIndexOf return -1, and substring(0, -1) then throws.
            String folderName = batteryImageFileName.substring(0, batteryImageFileName.lastIndexOf("/"));
            String image = batteryImageFileName.substring(batteryImageFileName.lastIndexOf("/"));
            batteryImageFileName = folderName + image.toLowerCase();
            Log.d(TAG, "Lower case converted batteryImageFileName:" + batteryImageFileName);
        }
        mBatteryImage.setImageDrawable(
                ClockUtils.getDrawableFromFile(mContext,
                        ClockUtils.getCountryImageFilepath(mContext, batteryImageFileName)
                )
        );

        String healthImageFielName = mSettingsClockPreviewInfo.getComplicationImages().getComplicationImage("noComplication", "2");
        Log.d(TAG, "setSettingsClockPreviewInfo() - healthImageFielName: " + healthImageFielName);
        // Unlike the battery name, the health name is used without lower-casing.
        if (healthImageFielName == null) {
            healthImageFielName = "F01/hourglass_preview_health.png";
        }
        mHealthPreview.setImageDrawable(
                ClockUtils.getDrawableFromFile(mContext,
                        ClockUtils.getCountryImageFilepath(mContext, healthImageFielName)
                )
        );


        if (mDateHyphenBitmap != null) {
            mHyphen1.setImageDrawable(mDateHyphenBitmap);
            mHyphen2.setImageDrawable(mDateHyphenBitmap);
        } else {
            mHyphen1.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "F01/hourglass_info_date_colon.png"));
            mHyphen2.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "F01/hourglass_info_date_colon.png"));
        }
        // The caches must be filled before setColor and drawTime run, since drawTime reads the
        // AM/PM bitmaps and the digit arrays.
        setNumberImageBitmap();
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
     * Fills only null slots: hour digits come from number set "2", minutes from "3" and date
     * digits from "4", plus the time mark and the AM/PM images. Because filled slots are skipped,
     * a later call with different preview info keeps the images loaded the first time.
     */
    public void setNumberImageBitmap() {
        for (int i = 0; i < mHrImgBitmaps.length; i++) {
            if (mHrImgBitmaps[i] == null) {
                mHrImgBitmaps[i] = ClockUtils.getDrawableFromFile(mContext,
                        mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getNumberImage(i + "", "2"));
            }

            if (mMinImgBitmaps[i] == null) {
                mMinImgBitmaps[i] = ClockUtils.getDrawableFromFile(mContext,
                        mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getNumberImage(i + "", "3"));
            }

            if (mDateImgBitmaps[i] == null) {
                mDateImgBitmaps[i] = ClockUtils.getDrawableFromFile(mContext,
                        mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getNumberImage(i + "", "4"));

            }
        }

        if(mDateHyphenBitmap==null){
            mDateHyphenBitmap = ClockUtils.getDrawableFromFile(mContext,
                    mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeMark().getImageFile("1"));
        }

        if (mAmImgBitmap == null) {
            // The AM and PM names pass through getCountryImageFilepath, as the complication images
            // do; the digit images do not.
            mAmImgBitmap =  ClockUtils.getDrawableFromFile(mContext,
                    ClockUtils.getCountryImageFilepath(mContext,
                            mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeNotation().getFileImageName(mContext, "AM"))
            );
        }
        if (mPmImgBitmap == null) {
            mPmImgBitmap = ClockUtils.getDrawableFromFile(mContext,
                    ClockUtils.getCountryImageFilepath(mContext,
                            mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeNotation().getFileImageName(mContext, "PM"))
            );
        }
    }


    /**
     * The digits are always 1,0 and 0,8; only the AM/PM marker reads the clock. In 24-hour mode
     * the marker is set INVISIBLE, which keeps its layout space.
     */
    private void drawTime() {
        int hour = 10;
        int am_pm;
        Calendar calendarInstance = Calendar.getInstance();
        if (DateFormat.is24HourFormat(mContext)) {
            mAmPmEng.setVisibility(View.INVISIBLE);
            drawHr();
        } else {
            am_pm = calendarInstance.get(Calendar.AM_PM);

            mAmPmEng.setVisibility(View.VISIBLE);

            // Calendar.AM is 0 and PM is 1, so an afternoon clock picks mPmImgBitmap. Both bitmaps
            // must already be loaded, or getBitmap is called on null.
            if (am_pm == Calendar.AM) {
                mAmPmEng.setImageBitmap(mAmImgBitmap.getBitmap());
            } else {
                mAmPmEng.setImageBitmap(mPmImgBitmap.getBitmap());
            }

            if (hour % 12 == 0) {
            }
            drawHr();
        }

        drawMin();
    }

    // The preview always shows the fixed time 10:08
    void drawHr() {
        int digit1 = 1;
        int digit2 = 0;
        mHrDigit1.setImageDrawable(mHrImgBitmaps[digit1]);
        mHrDigit2.setImageDrawable(mHrImgBitmaps[digit2]);
    }

    void drawMin() {
        int digit1 = 0;
        int digit2 = 8;
        mMinDigit1.setImageDrawable(mMinImgBitmaps[digit1]);
        mMinDigit2.setImageDrawable(mMinImgBitmaps[digit2]);
    }


    /**
     * Formats today as yyyy-MM-dd and splits it on the hyphens, giving four year characters and
     * two each for month and day. The numeric value of each character indexes mDateImgBitmaps, so
     * a month of "03" shows slot 0 then slot 3.
     */
    void drawDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        String formatted = formatter.format(Calendar.getInstance().getTime());
        Log.e(TAG, "formatted date string: " + formatted);

        String[] timeData = formatted.split("\\-");

        String yr = timeData[0];
        String mon = timeData[1];
        String date = timeData[2];

        int yrDigit1 =  Character.getNumericValue(yr.charAt(0));
        int yrDigit2 =  Character.getNumericValue(yr.charAt(1));
        int yrDigit3 =  Character.getNumericValue(yr.charAt(2));
        int yrDigit4 =  Character.getNumericValue(yr.charAt(3));
        int monDigit1 =  Character.getNumericValue(mon.charAt(0));
        int monDigit2 =  Character.getNumericValue(mon.charAt(1));
        int dateDigit1 =  Character.getNumericValue(date.charAt(0));
        int dateDigit2 =  Character.getNumericValue(date.charAt(1));



        mYrDigit1.setImageDrawable(mDateImgBitmaps[yrDigit1]);
        mYrDigit2.setImageDrawable(mDateImgBitmaps[yrDigit2]);
        mYrDigit3.setImageDrawable(mDateImgBitmaps[yrDigit3]);
        mYrDigit4.setImageDrawable(mDateImgBitmaps[yrDigit4]);
        mMonDigit1.setImageDrawable(mDateImgBitmaps[monDigit1]);
        mMonDigit2.setImageDrawable(mDateImgBitmaps[monDigit2]);
        mDateDigit1.setImageDrawable(mDateImgBitmaps[dateDigit1]);
        mDateDigit2.setImageDrawable(mDateImgBitmaps[dateDigit2]);
    }


    /**
     * Tints only when both the colour table and its current colour exist; otherwise every image is
     * left untinted. A missing channel string counts as 0, so an absent alpha gives a fully
     * transparent colour, and a non-numeric string makes parseInt throw NumberFormatException.
     */
    private void setColor() {
        int R, G, B, A;
        Log.d(TAG, "setColor()");
        if (mSettingsClockPreviewInfo != null) {
            Log.d(TAG, "mSettingsClockPreviewInfo != null");
            if (mSettingsClockPreviewInfo.getColorTable() != null) {

                Color curColor = mSettingsClockPreviewInfo.getColorTable().getCurColorTable();
                if (curColor != null) {
                    Log.d(TAG, "getCurColorTable() != null");
                } else {
                    return;
                }

                R = G = B = A = 0;
                String rVal = curColor.getR();
                String gVal = curColor.getG();
                String bVal = curColor.getB();
                String aVal = curColor.getA();
                if (rVal != null) {
                    R = Integer.parseInt(rVal);
                }
                if (gVal != null) {
                    G = Integer.parseInt(gVal);
                }
                if (bVal != null) {
                    B = Integer.parseInt(bVal);
                }
                if (aVal != null) {
                    A = Integer.parseInt(aVal);
                }

                // argb takes alpha first: A=255, R=255, G=0, B=0 gives opaque red.
                // ImageView.setColorFilter(int) uses SRC_ATOP, so the colour replaces the image's
                // colours wherever it is not transparent; the date digits, hyphens and health
                // image are not tinted.
                int color = android.graphics.Color.argb(A, R, G, B);
                mHrDigit1.setColorFilter(color);
                mHrDigit2.setColorFilter(color);
                mMinDigit1.setColorFilter(color);
                mMinDigit2.setColorFilter(color);
                mAmPmEng.setColorFilter(color);
                mBatteryImage.setColorFilter(color);
            }
        }
    }

}

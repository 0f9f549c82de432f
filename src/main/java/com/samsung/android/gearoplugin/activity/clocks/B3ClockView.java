/*
 * Shows a digital clock face preview in layers, from bottom to top: a hand texture, a coloured
 * ring, a heart-rate image, and an inflated layout of time, AM/PM, weekday and date images.
 * setSettingsClockPreviewInfo must run first, because every step reads the info it stores. It sets
 * this view's background from the first selected background entry and loads the ring and
 * heart-rate complication images, using fixed fallback paths. It also caches the digit images,
 * loads the second-hand texture, tints the ring and hands, draws the time and starts a rotation on
 * the hand layer. onDraw redraws the time and the current date, which uses the real weekday and
 * day of the month.
 */
package com.samsung.android.gearoplugin.activity.clocks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.ClockHand;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.DigitalClockPreviewInfo;
import com.samsung.android.gearoplugin.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class B3ClockView extends FrameLayout {
    private static final String TAG = B3ClockView.class.getSimpleName();

    /**
     * The three ImageViews are added before the layout is inflated, so they sit beneath the digits
     * in FrameLayout's draw order, with mMaskImage at the very bottom.
     */
    private ImageView mRingImage;
    private ImageView mBPMImage;
    private ImageView mMaskImage;

    private View mTimeVIew;
    private ImageView hrDigit1;
    private ImageView hrDigit2;
    private ImageView minDigit1;
    private ImageView minDigit2;
    private ImageView mAmPmKor;
    private ImageView mAmPmEng;
    private ImageView mDayText;
    private ImageView mDateDigit1;
    private ImageView mDateDigit2;

    /**
     * mTimeImgBitmaps and mDateImgBitmap are indexed by digit value 0 to 9; mDayImgBitmap has
     * seven slots.
     */
    BitmapDrawable[] mTimeImgBitmaps;
    BitmapDrawable[] mDayImgBitmap;
    BitmapDrawable[] mDateImgBitmap;
    BitmapDrawable mAmImgBitmap;
    BitmapDrawable mPmImgBitmap;


    private Context mContext;
    private SettingsClockPreviewInfo mSettingsClockPreviewInfo;

    public B3ClockView(Context context) {
        super(context);

        mContext = context;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(params);

        mMaskImage = new ImageView(mContext);
        this.addView(mMaskImage);
        mMaskImage.setLayoutParams(params);

        mRingImage = new ImageView(mContext);
        this.addView(mRingImage);
        mRingImage.setLayoutParams(params);

        mBPMImage = new ImageView(mContext);
        this.addView(mBPMImage);
        mBPMImage.setLayoutParams(params);

        mTimeVIew = LayoutInflater.from(mContext).inflate(R.layout.activity_dynamic_b3_digital_clock, this, true);

        hrDigit1 = (ImageView) mTimeVIew.findViewById(R.id.hrdigit1);
        hrDigit2 = (ImageView) mTimeVIew.findViewById(R.id.hrdigit2);
        minDigit1 = (ImageView) mTimeVIew.findViewById(R.id.mindigit1);
        minDigit2 = (ImageView) mTimeVIew.findViewById(R.id.mindigit2);
        mAmPmKor = (ImageView) mTimeVIew.findViewById(R.id.am_pm_kor);
        mAmPmEng = (ImageView) mTimeVIew.findViewById(R.id.am_pm_eng);
        mDayText = (ImageView) mTimeVIew.findViewById(R.id.day_text);
        mDateDigit1 = (ImageView) mTimeVIew.findViewById(R.id.date_digit1);
        mDateDigit2 = (ImageView) mTimeVIew.findViewById(R.id.date_digit2);

        setWillNotDraw(true);
        mTimeImgBitmaps = new BitmapDrawable[10];
        mDayImgBitmap = new BitmapDrawable[7];
        mDateImgBitmap = new BitmapDrawable[10];
    }

    public void setSettingsClockPreviewInfo(SettingsClockPreviewInfo settingsClockPreviewInfo) {
        Log.i(TAG, "setSettingsClockPreviewInfo");
        mSettingsClockPreviewInfo = settingsClockPreviewInfo;


        // The selected background list must hold at least one entry, because get(0) throws on an
        // empty list; only a null first entry triggers the fallback below.
        ArrayList<String> BGList = mSettingsClockPreviewInfo.getBGInfo().getSelectedBGList();

        String imageName = BGList.get(0);
        Log.d(TAG, "setSettingsClockPreviewInfo() - Background imageName: "+imageName);

        if (imageName != null) {
            this.setBackground(ClockUtils.getDrawableFromFile(mContext, imageName));
        } else {
            this.setBackground(ClockUtils.getDrawableFromFile(mContext, "B03/b03_preview_bg.png"));
        }

        // The complication key "noComplication" gives the ring image with index "1" and the
        // heart-rate image with index "2".
        String ringColorImageFileName = mSettingsClockPreviewInfo.getComplicationImages().getComplicationImage("noComplication", "1");
        Log.d(TAG, "setSettingsClockPreviewInfo() - ringColorImageFileName: "+ringColorImageFileName);

        if (ringColorImageFileName == null) {
            ringColorImageFileName = "B03/b03_com_ring_color.png";
        }
        mRingImage.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, ringColorImageFileName));

        String bpmImageFileName = mSettingsClockPreviewInfo.getComplicationImages().getComplicationImage("noComplication", "2");
        Log.d(TAG, "setSettingsClockPreviewInfo() - bpmImageFileName: "+bpmImageFileName);

        if (bpmImageFileName == null) {
            bpmImageFileName = "B03/b03_preview_hr.png";
        }
        // Only the heart-rate path goes through getCountryImageFilepath; the ring path is used as
        // it is.
        mBPMImage.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, ClockUtils.getCountryImageFilepath(mContext,bpmImageFileName)));


        // Must come before drawTime, because drawHr and drawMin read the digit cache this fills.
        setNumberImageBitmap();

        // Reads the first clock-hand entry, so the hand list must be non-empty; a null main
        // texture falls back to the default preview path.
        String secFileName = mSettingsClockPreviewInfo.getClockHandsInfo().getClockHandList().get(0).getSecTexture().getMainTexture();
        Log.d(TAG, "secFileName: "+secFileName);
        if (secFileName == null) {
            secFileName = "B03/b03_preview_hands.png";
        }
        mMaskImage.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, secFileName));

        setColor();

        drawTime();
        rotateSeconds();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.i(TAG, "onDraw..");
        drawTime();
        drawDate();
    }

    /**
     * Loads only the slots that are still null, so repeat calls keep the cached images. The loop
     * runs over mTimeImgBitmaps.length and also indexes mDateImgBitmap, which relies on both
     * arrays having length 10.
     */
    public void setNumberImageBitmap() {
        for (int i = 0; i < mTimeImgBitmaps.length; i++) {
            if (mTimeImgBitmaps[i] == null)
                mTimeImgBitmaps[i] = ClockUtils.getDrawableFromFile(mContext, mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getNumberImage(""+i, "1"));
            if (mDateImgBitmap[i] == null)
                mDateImgBitmap[i] = ClockUtils.getDrawableFromFile(mContext, mSettingsClockPreviewInfo.getDateButtonImgInfo().getNumberImage(""+i, "1"));
        }

        if (mAmImgBitmap == null) {
            mAmImgBitmap = ClockUtils.getDrawableFromFile(mContext,
                    ClockUtils.getCountryImageFilepath(mContext, mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeNotation().getFileImageName(mContext, "AM")));
        }

        if (mPmImgBitmap == null) {
            mPmImgBitmap = ClockUtils.getDrawableFromFile(mContext,
                    ClockUtils.getCountryImageFilepath(mContext, mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeNotation().getFileImageName(mContext, "PM")));
        }

    }

    /**
     * RELATIVE_TO_SELF with 0.5 and 0.5 puts the pivot at the centre of mMaskImage; for a 200x200
     * view that is (100, 100). The animation runs from 192 to 193 degrees.
     */
    public void rotateSeconds() {
        Log.d(TAG, "rotateSeconds!!!");
        final float centerX = 0.5f;
        final float centerY = 0.5f;
        float rotationZ = 192;

        RotateAnimation rotateAnimation = new RotateAnimation(rotationZ, rotationZ + 1, Animation.RELATIVE_TO_SELF, centerX,
                Animation.RELATIVE_TO_SELF, centerY);

        mMaskImage.startAnimation(rotateAnimation);
    }

    private void drawTime() {
        if (DateFormat.is24HourFormat(mContext)) {
            drawHr();
        } else {
            drawHr();
            if (mSettingsClockPreviewInfo != null) {
                DigitalClockPreviewInfo digitalClockPreviewInfo = mSettingsClockPreviewInfo.getDigitalClockPreviewInfo();
                if (digitalClockPreviewInfo != null) {
                    int am_pm = Calendar.getInstance().get(Calendar.AM_PM);

                    Locale l = mContext.getResources().getConfiguration().locale;
                    // Korean and Chinese locales use the am_pm_kor slot and all others use
                    // am_pm_eng; AM_PM 0 means AM.
                    if (!l.getLanguage().equals("ko") && !l.getLanguage().equals("zh")) {
                        mAmPmKor.setVisibility(View.INVISIBLE);
                        mAmPmEng.setVisibility(View.VISIBLE);
                        if (am_pm == 0) {
                            mAmPmEng.setImageDrawable(mAmImgBitmap);
                        } else {
                            mAmPmEng.setImageDrawable(mPmImgBitmap);
                        }

                    } else {
                        mAmPmKor.setVisibility(View.VISIBLE);
                        mAmPmEng.setVisibility(View.INVISIBLE);
                        if (am_pm == 0) {
                            mAmPmKor.setImageDrawable(mAmImgBitmap);
                        } else {
                            mAmPmKor.setImageDrawable(mPmImgBitmap);
                        }
                    }
                }
            }
        }
        drawMin();
    }

    // The preview always shows the fixed time 10:08
    void drawHr() {
        int digit1 = 1;
        int digit2 = 0;

        if (mSettingsClockPreviewInfo != null) {
            // The digit values index the cache directly, giving the images for "1" and "0".
            hrDigit1.setImageDrawable(mTimeImgBitmaps[digit1]);
            hrDigit2.setImageDrawable(mTimeImgBitmaps[digit2]);
        }

    }

    void drawMin() {
        int digit1 = 0;
        int digit2 = 8;

        if (mSettingsClockPreviewInfo != null) {
            // Sets the images for "0" and "8" in the two minute slots.
            minDigit1.setImageDrawable(mTimeImgBitmaps[digit1]);
            minDigit2.setImageDrawable(mTimeImgBitmaps[digit2]);
        }
    }

    /**
     * Formats today as an English weekday abbreviation and a two-digit day, for example "Tue 05".
     * This splits into day "Tue" and date "05", which gives date digits 0 and 5. Because "dd" is
     * zero-padded, charAt(1) always exists.
     */
    public void drawDate() {
        String day = null;
        String date = null;

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat curDateFormat = new SimpleDateFormat("EEE dd", Locale.ENGLISH);
        String curDate = curDateFormat.format(cal.getTime());
        Log.e(TAG, "formatted date string: " + curDate);

        String timeData[] = curDate.split(" ");
        day = timeData[0];
        date = timeData[1];

        // getNumericValue returns -1 for a character that isn't a digit; the checks below skip
        // such a slot instead of indexing with -1.
        int dateDigit1 = Character.getNumericValue(date.charAt(0));
        int dateDigit2 = Character.getNumericValue(date.charAt(1));

        // The weekday image is looked up by its English abbreviation, such as "Tue", with variant
        // "1".
        mDayText.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, mSettingsClockPreviewInfo.getDateButtonImgInfo().getDayImage(day, "1")));

        if(mDateImgBitmap != null && mDateImgBitmap.length != 0) {
            if(dateDigit1 != -1) {
                mDateDigit1.setImageDrawable(mDateImgBitmap[dateDigit1]);
            }

            if(dateDigit2 != -1) {
                mDateDigit2.setImageDrawable(mDateImgBitmap[dateDigit2]);
            }
        }
    }

    /**
     * Reads the current colour-table entry as decimal strings and builds one ARGB int from them. A
     * missing component counts as 0, so a missing alpha gives a fully transparent tint. For
     * example, "255", "0", "128", "255" for R, G, B, A gives 0xFFFF0080. A non-numeric string
     * makes parseInt throw NumberFormatException.
     */
    private void setColor() {
        Log.d(TAG, "setColor()");
        if (mSettingsClockPreviewInfo != null) {
            Log.d(TAG, "mSettingsClockPreviewInfo != null");
            if (mSettingsClockPreviewInfo.getColorTable() != null) {
                com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Color curColor = mSettingsClockPreviewInfo.getColorTable().getCurColorTable();
                if (curColor != null) {
                    Log.d(TAG, "getCurColorTable() != null");
                    int r = 0;
                    int g = 0;
                    int b = 0;
                    int a = 0;

                    String rVal = curColor.getR();
                    String gVal = curColor.getG();
                    String bVal = curColor.getB();
                    String aVal = curColor.getA();

                    if (rVal != null) r = Integer.parseInt(rVal);
                    if (gVal != null) g = Integer.parseInt(gVal);
                    if (bVal != null) b = Integer.parseInt(bVal);
                    if (aVal != null) a = Integer.parseInt(aVal);
                    int colorFilter = android.graphics.Color.argb(a, r, g, b);
                    // The tint goes on the ring and hand layers only; the heart-rate image and the
                    // digits keep their own colours.
                    mRingImage.setColorFilter(colorFilter);
                    mMaskImage.setColorFilter(colorFilter);
                }
            }
        }
    }
}

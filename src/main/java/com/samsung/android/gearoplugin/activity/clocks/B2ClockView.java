/*
 * Shows a digital clock face preview built from image files: a background ImageView sits at the
 * bottom of this FrameLayout, with an inflated layout of digit and AM/PM ImageViews on top of it.
 * Nothing appears until setSettingsClockPreviewInfo is called. That call stores the preview info,
 * which every later step reads, then loads the digit and AM/PM drawables. It then picks a
 * background image through the current time zone, draws it rotated into an offscreen bitmap shown
 * behind the digits, and finally sets the digit images. onDraw repeats the rotated background pass
 * and the digit drawing.
 */
package com.samsung.android.gearoplugin.activity.clocks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.DigitalClockPreviewInfo;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.TimeZone;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.TimeZoneInfo;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.TimeZoneSet;
import com.samsung.android.gearoplugin.util.Log;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class B2ClockView extends FrameLayout{
    private static final String TAG = B2ClockView.class.getSimpleName();
    private ImageView mMaskImage;

    /**
     * Holds the value returned by inflate with attachToRoot true, which is this view itself, so
     * the findViewById calls below search this view's own subtree.
     */
    private View mTimeVIew;
    private ImageView ampmKor;
    private ImageView hrDigit1;
    private ImageView hrDigit2;
    private ImageView minDigit1;
    private ImageView minDigit2;
    private ImageView ampmEng;

    /**
     * Offscreen bitmap the same size as the background image; mCanvas draws into it and
     * mCanvasBitmapDrawable wraps it so it can be set as mMaskImage's background.
     */
    Bitmap mCanvasBitmap;
    BitmapDrawable mCanvasBitmapDrawable;

    Canvas mCanvas;
    /**
     * Digit drawables indexed by digit value, so index 0 holds the image for "0" and index 9 the
     * image for "9".
     */
    BitmapDrawable[] mTimeImgBitmaps;

    BitmapDrawable mAmImgBitmap;
    BitmapDrawable mPmImgBitmap;

    Bitmap mBGBitmap;
    Paint mPaint;


    private Context mContext;
    private SettingsClockPreviewInfo mSettingsClockPreviewInfo;

    public B2ClockView(Context context) {
        super(context);
        Log.i(TAG, "B2ClockView constructor starts...");

        mContext = context;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(params);

        // Added before the layout is inflated, so FrameLayout draws it first and the digits appear
        // on top of the background.
        mMaskImage = new ImageView(mContext);
        this.addView(mMaskImage);
        mMaskImage.setLayoutParams(params);

        mTimeVIew = LayoutInflater.from(mContext).inflate(R.layout.activity_dynamic_b2_digital_clock, this, true);
        ampmKor = (ImageView) mTimeVIew.findViewById(R.id.am_pm_kor);
        hrDigit1 = (ImageView) mTimeVIew.findViewById(R.id.hrdigit1);
        hrDigit2 = (ImageView) mTimeVIew.findViewById(R.id.hrdigit2);
        minDigit1 = (ImageView) mTimeVIew.findViewById(R.id.mindigit1);
        minDigit2 = (ImageView) mTimeVIew.findViewById(R.id.mindigit2);
        ampmEng = (ImageView) mTimeVIew.findViewById(R.id.am_pm_eng);

        setWillNotDraw(true);
        mTimeImgBitmaps = new BitmapDrawable[10];
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Order matters here: the digit cache must be filled before drawTime indexes it, and
     * setBgBitmap dereferences the stored info, so a null argument fails with an exception.
     */
    public void setSettingsClockPreviewInfo(SettingsClockPreviewInfo settingsClockPreviewInfo) {
        Log.i(TAG, "setSettingsClockPreviewInfo");
        mSettingsClockPreviewInfo = settingsClockPreviewInfo;
        setNumberImageBitmap();
        setBgBitmap(true);
        drawTime();
    }

    /**
     * Builds a lookup key: with isResumed true it is always "1"; otherwise it is a random value
     * from 1 to 4. The key goes through the current time zone id, then the TimeZone, then its
     * TimeZoneInfo, then an image file name. A null at any step falls back to a fixed default
     * image path.
     */
    private void setBgBitmap(boolean isResumed) {
        Log.d(TAG, "setBgBitmap() - isResumed : "+isResumed);
        Random r = new Random();
        int min = 1;
        int max = 4;
        String imageFileName = null;
        int randomId = 1;
        if (!isResumed) {
            // nextInt(4) returns 0 to 3, so adding min gives 1 to 4; for example, 2 becomes
            // randomId 3 and the lookup key "3".
            randomId = r.nextInt(max) + min;
        }

        Log.d(TAG, "randomId: "+randomId);


        TimeZoneSet timeZoneSet = mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeZoneSet();

        if (timeZoneSet != null) {
            String timezoneId = timeZoneSet.getCurTimeZoneId();
            Log.d(TAG, "timezoneId: "+timezoneId);
            if (timezoneId != null) {
                TimeZone timeZone = timeZoneSet.getTimeZone(timezoneId);

                TimeZoneInfo timeZoneInfo = null;
                if (timeZone != null) {
                    timeZoneInfo = timeZone.getTimeZoneInfo("" + randomId);

                }
                if (timeZoneInfo != null) {
                    imageFileName = timeZoneInfo.getImageFileName();
                    Log.d(TAG, "imageFileName: " + imageFileName);
                }
            }
        }

        BitmapDrawable bgBitmapDrawable = null;
        if (imageFileName != null) {
            bgBitmapDrawable = ClockUtils.getDrawableFromFile(mContext, imageFileName);
        } else {
            bgBitmapDrawable = ClockUtils.getDrawableFromFile(mContext, "B02/b02_timezone1_01.png");
        }

        // If the file can't be loaded, mBGBitmap and mCanvas keep their earlier values, which are
        // null on the first call, so the drawing block below is skipped.
        if (bgBitmapDrawable != null) {
            mBGBitmap = bgBitmapDrawable.getBitmap();
            // Because the offscreen bitmap matches the source size, the corners of the rotated
            // image fall outside it and are clipped.
            mCanvasBitmap = Bitmap.createBitmap(mBGBitmap.getWidth(), mBGBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mCanvasBitmap);
            mCanvasBitmapDrawable = new BitmapDrawable(this.getResources(), mCanvasBitmap);
        }

        float rotationZ = 192;

        if(mBGBitmap != null && mCanvas != null) {
            // The canvas is reused, so it is cleared to transparent first; otherwise earlier
            // pixels would show in the corners the rotated image no longer covers.
            mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            // The save/restore pair keeps the rotation from piling up on the reused canvas across
            // calls.
            mCanvas.save();
            // Rotates 192 degrees about the bitmap centre; for a 360x360 image the pivot is (180,
            // 180).
            mCanvas.rotate(rotationZ, mBGBitmap.getWidth() / 2.0f, mBGBitmap.getHeight() / 2.0f);
            mCanvas.drawBitmap(mBGBitmap, 0, 0, mPaint);
            mCanvas.restore();
            mMaskImage.setBackground(mCanvasBitmapDrawable);
        }
    }
    /**
     * Repeats the same rotated-background pass as setBgBitmap, redraws the digits, and then asks
     * for another draw pass with invalidate.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rotationZ = 192;
        if(mBGBitmap != null && mCanvas != null) {
            mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            mCanvas.save();
            mCanvas.rotate(rotationZ, mBGBitmap.getWidth() / 2.0f, mBGBitmap.getHeight() / 2.0f);
            mCanvas.drawBitmap(mBGBitmap, 0, 0, mPaint);
            mCanvas.restore();
            mMaskImage.setBackground(mCanvasBitmapDrawable);
        }
        drawTime();
        invalidate();
    }

    /**
     * Reloads all ten digit images, variant "1", on every call. The AM and PM images are loaded
     * only while their fields are null, so later calls keep the first AM/PM images they got.
     */
    public void setNumberImageBitmap() {
        for (int i = 0; i < mTimeImgBitmaps.length; i++) {
            mTimeImgBitmaps[i] = ClockUtils.getDrawableFromFile(mContext, mSettingsClockPreviewInfo.getDigitalClockPreviewInfo().getNumberImage(""+i, "1"));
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

    private void drawTime() {
        // Both branches draw the hour and, after the branch, the minutes; only 12-hour mode adds
        // the AM/PM image.
        if (DateFormat.is24HourFormat(mContext)) {
            drawHr();
        } else {
            drawHr();
            if (mSettingsClockPreviewInfo != null) {
                DigitalClockPreviewInfo digitalClockPreviewInfo = mSettingsClockPreviewInfo.getDigitalClockPreviewInfo();
                if (digitalClockPreviewInfo != null) {
                    // Calendar.AM_PM is 0 for AM and 1 for PM, so the else branches below choose
                    // the PM image.
                    int am_pm = Calendar.getInstance().get(Calendar.AM_PM);

                    Locale l = mContext.getResources().getConfiguration().locale;
                    // Korean and Chinese locales use the am_pm_kor slot; every other language uses
                    // am_pm_eng. The unused slot is set INVISIBLE, so it still keeps its layout
                    // space.
                    if (!l.getLanguage().equals("ko") && !l.getLanguage().equals("zh")) {
                        ampmKor.setVisibility(View.INVISIBLE);
                        ampmEng.setVisibility(View.VISIBLE);
                        if (am_pm == 0) {
                            ampmEng.setImageDrawable(mAmImgBitmap);
                        } else {
                            ampmEng.setImageDrawable(mPmImgBitmap);
                        }

                    } else {
                        ampmKor.setVisibility(View.VISIBLE);
                        ampmEng.setVisibility(View.INVISIBLE);
                        if (am_pm == 0) {
                            ampmKor.setImageDrawable(mAmImgBitmap);
                        } else {
                            ampmKor.setImageDrawable(mPmImgBitmap);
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
            // The digit values index mTimeImgBitmaps directly, so the images for "1" and "0" go
            // into the two hour slots.
            hrDigit1.setImageDrawable(mTimeImgBitmaps[digit1]);
            hrDigit2.setImageDrawable(mTimeImgBitmaps[digit2]);
        }

    }

    void drawMin() {
        int digit1 = 0;
        int digit2 = 8;

        if (mSettingsClockPreviewInfo != null) {
            // Uses the images for "0" and "8" in the two minute slots.
            minDigit1.setImageDrawable(mTimeImgBitmaps[digit1]);
            minDigit2.setImageDrawable(mTimeImgBitmaps[digit2]);
        }
    }
}

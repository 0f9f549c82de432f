/*
 * Builds a digital clock display as a view tree and keeps it in step with settings passed in by
 * the caller. The constructor inflates one layout that holds three variants: normal, large, and a
 * photo variant that hosts a small digital or analog clock. It then fills in a fixed time and the
 * stored date and AM/PM strings. Callers pick a variant with setNormalLargeDigital and style it
 * through the color, font, background, date and complication setters. resumeView redraws the time
 * and daylight-saving icon, and captureDigitalClockToFile redraws and then saves a PNG of the
 * whole tree. Shared state is the reused mTime, the locale read once at construction, and a timer
 * that is armed only at 23:59 and cancelled by destroy.
 */
package com.samsung.android.gearoplugin.activity.clocks;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsParser;
import com.samsung.android.gearoplugin.util.DigitalDateStrPreference;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Has no base class, so it is not itself a View; the hosting screen must add the tree returned by
 * getView. All methods touch views, so they are meant to run on the main thread; only the timer
 * task runs off it.
 */
public class DigitalClockView {
	private static final String TAG = DigitalClockView.class.getSimpleName();

	/**
	 * The three family constants are matched by substring in setFontType, so a type name only has
	 * to contain one of them.
	 */
	private static final String FONT_SAMSUNG_ONE = "SamsungOne";
	private static final String FONT_SAMSUNG_FLUID = "SamsungFluid";
	private static final String FONT_SAMSUNG_SANS = "SamsungSans";

	/**
	 * Used for resources, assets, preferences and the 24-hour setting; the capture runnable checks
	 * it for null before drawing.
	 */
	private Context mContext = null;
    private HostManagerInterface mHostManagerInterface = null;
    /**
     * Device id passed to every host-manager request, both the timed date-string request and the
     * app-list lookup for shortcut icons.
     */
    private String mDeviceId = null;

    /**
     * Root of the inflated layout. Every field view below is found inside it, and the capture
     * method draws it whole.
     */
    private View mDigitalInflateView = null;

    /**
     * Chooses which typeface pair each family uses and which fixed minute is shown (10 versus 8).
     */
    private boolean mIsWC1 = false;

    /**
     * Read once in the constructor. A locale change after construction is not seen by
     * onTimeChanged or the complication setters until a new instance is made.
     */
    private String mCurrentLocaleLanguage = null;
    private String mCurrentLocaleCountry = null;

    // View component & its appearance
    private LinearLayout mDigital_sec_layout = null;
    // Regular style digital
    private LinearLayout mDigital_normal;
    /**
     * Also receives the dial background when the large variant is chosen and all setBackground
     * results, even though it is labelled normal-only.
     */
    private ImageView mDigitalClock_BG; // normal mode only.
    private TextView mTextHour = null;
    private TextView mTextMin = null;
    /**
     * Date line; its text comes from onTimeChanged and its visibility from changeDateVisibility.
     */
    private TextView mTextAT015 = null; // normal mode only.
    /**
     * Used for Korean, Japanese and Chinese layouts. The English view below is used for every
     * other language in 12-hour mode.
     */
    private TextView mTextAmPm_kor = null;
    private TextView mTextAmPm_eng = null;
    private ImageView mTimeColonImage;
    /**
     * Lower complication row holding the caption text; setDigitalComplication shows it only for
     * ids that need a caption.
     */
    private LinearLayout mComplicationInfo; // normal mode only.
    /**
     * Upper complication row holding the small icon plus AM/PM or value text.
     */
    private LinearLayout mUpperComplicationInfo; // normal mode only.
    private ImageView mComplicationImage; // normal mode only.
    private TextView mComplicationTxt; // normal mode only.
    private TextView mComplicationTxtAM; // normal mode only.
    private ImageView mComplicationUpperImage; // normal mode only.
    private TextView mComplicationUpperTxt; // normal mode only.
    private TextView mComplicationUpperTxtAM; // normal mode only.
    /**
     * Daylight-saving icon, toggled only by setDSTIcon from resumeView.
     */
    private ImageView mDST_icon; // normal mode only.

    // Large style digital
    private LinearLayout mDigital_large = null;
    private TextView mLargeHour = null;
    private TextView mLargeMin = null;
    private ImageView mLargeColonImage;
    private TextView mLargeAmPm_kor = null;
    private TextView mLargeAmPm_eng = null;

    // Style containing "seconds circular indicator"
    private DynamicSecImage mIV = null;

    // "myphoto"
    private RelativeLayout mMyphoto = null;
    /**
     * Container inside the photo variant. The constructor adds both small clocks to it, and the
     * photo complication ids decide which one is visible.
     */
    private RelativeLayout myPhotoRL;
    private SmallDigitalClock mMyPhotoDigital = null;
    private SmallAnalogClock mMyPhotoAnalog = null;

    // Fonts
    private Typeface TF_SamsungOne_Hour = null;
    private Typeface TF_SamsungOne_Min = null;
    private Typeface TF_SamsungFluid_Hour = null;
    private Typeface TF_SamsungFluid_Min = null;
    private Typeface TF_SamsungSans_Hour = null;
    private Typeface TF_SamsungSans_Min = null;
    /**
     * Condensed face used for the date, the AM/PM labels and most complication text, whatever
     * family is chosen.
     */
    private Typeface TF_SamsungCondense = null; // "Samsung Condense" is common for all.
    private Typeface TF_SamsungSNum_3R = null;

    // Date/Time
    private Time mTime = null;

    // Etc
    private boolean mIsRegisteredListener = false;
    /**
     * At most one pending next-day request. reqNextDayDateString cancels the old timer before
     * creating a new one, and destroy cancels it for good.
     */
    private Timer mTimer;
    /**
     * Replaced on every onTimeChanged call, but scheduled only when the real time is 23:59.
     */
    private TimerTask mTask;

    /**
     * Asset-relative path loaded through ClockUtils when the default time zone is in daylight
     * time.
     */
    private static final String IMAGE_DIGITAL_DST_DAY_ICON = "Digital/digital_summer_foot_day.png";

    /**
     * Complication ids that switch on the photo variant with the small digital or small analog
     * clock.
     */
    private static final String MYPHOTO_COMP_DIGITAL = "digital_my_photo_digital";
    private static final String MYPHOTO_COMP_ANALOG = "digital_my_photo_analog";

    /**
     * Static, so one callback is shared by every instance and the latest setCapturedAction call
     * wins. It runs only after a successful save through the full-path branch of
     * captureDigitalClockToFile.
     */
    private static Runnable mScreenCapturedAction = null;

    /**
     * Setup order matters: views must be found before the visibility resets, and mTime must exist
     * before onTimeChanged writes the first time text. Device id, device type and locale are read
     * here once.
     */
    public DigitalClockView(Context context) {
        Log.i(TAG, "DigitalClockView constructor starts");

        mContext = context;
        mHostManagerInterface = HostManagerInterface.getInstance();

        // mDeviceId starts out null, so this lookup always runs on construction.
        if (mDeviceId == null) {
            mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        }

        mIsWC1 = ClockUtils.isWC1(mContext);

        // Inflated with a null parent and not attached. Layout params are read back as
        // MarginLayoutParams in later methods, so those views must sit in parents that produce
        // margin params.
        mDigitalInflateView = LayoutInflater.from(mContext).inflate(R.layout.activity_digital_clock,
                null, false);

        // Get current locale
        mCurrentLocaleLanguage = mContext.getResources().getConfiguration().locale.getLanguage();
        mCurrentLocaleCountry = mContext.getResources().getConfiguration().locale.getCountry();
        Log.d(TAG, "mCurrentLocaleLanguage : " + mCurrentLocaleLanguage + " / mCurrentLocaleCountry : " + mCurrentLocaleCountry);

        // Initialize all components 1 - view
        mDigital_normal = (LinearLayout)mDigitalInflateView.findViewById(R.id.digital1);
        mDST_icon = (ImageView)mDigitalInflateView.findViewById(R.id.dst_icon);
        mDigitalClock_BG = (ImageView)mDigitalInflateView.findViewById(R.id.digital_imageview_bg);
        mTextHour = (TextView)mDigitalInflateView.findViewById(R.id.editHour);
        mTextMin = (TextView)mDigitalInflateView.findViewById(R.id.editMin);
        mTextAT015 = (TextView)mDigitalInflateView.findViewById(R.id.textAT015);
        mTextAmPm_kor = (TextView)mDigitalInflateView.findViewById(R.id.ampm_kor);
        mTextAmPm_eng = (TextView)mDigitalInflateView.findViewById(R.id.ampm_eng);
        mUpperComplicationInfo = (LinearLayout)mDigitalInflateView.findViewById(R.id.upper_complication);
        mComplicationInfo = (LinearLayout)mDigitalInflateView.findViewById(R.id.lower_complication);
        mComplicationImage = (ImageView)mDigitalInflateView.findViewById(R.id.compli_image);
        mComplicationTxt = (TextView)mDigitalInflateView.findViewById(R.id.compli_txt);
        mComplicationTxtAM = (TextView)mDigitalInflateView.findViewById(R.id.compli_lower_txt_am);
        mComplicationUpperImage = (ImageView)mDigitalInflateView.findViewById(R.id.compli_upper_image);
        mComplicationUpperTxt = (TextView)mDigitalInflateView.findViewById(R.id.compli_upper_txt);
        mComplicationUpperTxtAM = (TextView)mDigitalInflateView.findViewById(R.id.compli_upper_txt_am);

        mIV = (DynamicSecImage)mDigitalInflateView.findViewById(R.id.dynamic_sec_bg);
        mDigital_sec_layout = (LinearLayout)mDigitalInflateView.findViewById(R.id.digital_sec);
        mTimeColonImage = (ImageView)mDigitalInflateView.findViewById(R.id.dt_time_colon);

        mDigital_large = (LinearLayout)mDigitalInflateView.findViewById(R.id.digital2);
        mLargeHour = (TextView)mDigitalInflateView.findViewById(R.id.largeHour);
        mLargeColonImage = (ImageView)mDigitalInflateView.findViewById(R.id.large_dt_time_colon);
        mLargeMin = (TextView)mDigitalInflateView.findViewById(R.id.largeMin);
        mLargeAmPm_kor = (TextView)mDigitalInflateView.findViewById(R.id.large_korampm);
        mLargeAmPm_eng = (TextView)mDigitalInflateView.findViewById(R.id.large_engampm);

        mMyphoto = (RelativeLayout)mDigitalInflateView.findViewById(R.id.digital3);
        // Each small clock owns its own view; both are added to the same container, and later
        // calls toggle which one shows.
        mMyPhotoDigital = new SmallDigitalClock(mContext);
        mMyPhotoAnalog = new SmallAnalogClock(mContext);

        myPhotoRL = (RelativeLayout) mDigitalInflateView.findViewById(R.id.sRL1);
        myPhotoRL.addView(mMyPhotoDigital.getView());
        myPhotoRL.addView(mMyPhotoAnalog.getView());

        // Starting state: the large variant and every complication part are hidden until a setter
        // asks for them.
        mDigital_large.setVisibility(View.GONE);
        mComplicationInfo.setVisibility(View.GONE);
        mUpperComplicationInfo.setVisibility(View.GONE);
        mComplicationTxt.setVisibility(View.GONE);
        mComplicationTxtAM.setVisibility(View.GONE);
        mComplicationUpperTxt.setVisibility(View.GONE);
        mComplicationUpperTxtAM.setVisibility(View.GONE);
        mComplicationUpperImage.setVisibility(View.GONE);

        loadTypeFace(); // Load custom fonts
        mTime = new Time();

        // Draws the initial time and date so the tree has content before any resume or capture.
        onTimeChanged(false);

        Log.i(TAG, "DigitalClockView constructor ends");
    }

    /**
     * Each call reads a font file from the app assets. Missing files surface here as exceptions
     * from Typeface.createFromAsset during construction.
     */
    private void loadTypeFace() {
        Log.i(TAG, "loadTypeFace()");
        TF_SamsungOne_Hour = Typeface.createFromAsset(mContext.getAssets(), "fonts/SamsungOneNum-R_20150313.ttf");
        TF_SamsungOne_Min = Typeface.createFromAsset(mContext.getAssets(), "fonts/SamsungOneNum-XL_20150316.ttf");
        TF_SamsungFluid_Hour = Typeface.createFromAsset(mContext.getAssets(), "fonts/SamsungOneFluid-R_20150313.ttf");
        TF_SamsungFluid_Min = Typeface.createFromAsset(mContext.getAssets(), "fonts/SamsungOneFluid-XL_20150316.ttf");
        TF_SamsungSans_Hour = Typeface.createFromAsset(mContext.getAssets(), "fonts/SamsungSansNum-4L_20150313.ttf");
        TF_SamsungSans_Min = Typeface.createFromAsset(mContext.getAssets(), "fonts/SamsungSansNum-3T_20150313.ttf");
        TF_SamsungCondense = Typeface.createFromAsset(mContext.getAssets(), "fonts/SAMSUNGCONDENSED_LT_0.TTF");
        TF_SamsungSNum_3R = Typeface.createFromAsset(mContext.getAssets(), "fonts/SNum-3R.ttf");
    }

    /**
     * The same instance is returned every time, so callers share the live tree.
     */
    public View getView() {
        return mDigitalInflateView;
    }

	/**
	 * Redraws the time text, date and AM/PM labels, then updates the daylight-saving icon, which
	 * no other public method does. The activity argument is not read.
	 */
	public void resumeView(Activity activity) {
        Log.i(TAG, "resumeView()");
        onTimeChanged(false);
        setDSTIcon();
	}

	/**
	 * Only logs; nothing is stopped here, so a pending timer keeps running until destroy.
	 */
	public void pauseView() {
        Log.i(TAG, "pauseView()");
	}

	/**
	 * Stops the small digital clock and drops any pending 23:59 request. Calling it twice is
	 * harmless because the timer is nulled.
	 */
	public void destroy() {
        Log.i(TAG, "destroy() starts");
        mMyPhotoDigital.destroy();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        Log.i(TAG, "destroy() ends");
	}

    // Set view - one of normal/large/myphoto
    public void setNormalLargeDigital(String largeOrNormal) {
    	if (largeOrNormal.equals("Normal") == true) {
    		Log.d(TAG, "normal setting");
            mDigital_normal.setVisibility(View.VISIBLE);
            mDigital_large.setVisibility(View.GONE);
            mDigital_sec_layout.setVisibility(View.GONE);
            mMyphoto.setVisibility(View.GONE);
    	} else if (largeOrNormal.equals("Large") == true) {
    		Log.d(TAG, "large setting");
            mDigital_normal.setVisibility(View.GONE);
            mDigital_large.setVisibility(View.VISIBLE);
            // The dial background is set only on the large path. Later normal calls keep whatever
            // background was last applied.
            mDigitalClock_BG.setBackgroundResource(R.drawable.gearmanager_clock_dial_bg);
            mDigital_sec_layout.setVisibility(View.GONE);
            mMyphoto.setVisibility(View.GONE);
    	} else {
    		Log.d(TAG, "Myphoto setting");
            mDigital_normal.setVisibility(View.GONE);
            mDigital_large.setVisibility(View.GONE);
            mDigital_sec_layout.setVisibility(View.GONE);
            mMyphoto.setVisibility(View.VISIBLE);
    	}
    }

    // color
    public void setColor(int color) {
        Log.i(TAG, "setColor, color [" + color + "]");

        mTextHour.setTextColor(color);
        mTextMin.setTextColor(color);
        mTimeColonImage.setColorFilter(color);
        mTextAmPm_kor.setTextColor(color);
        mTextAmPm_eng.setTextColor(color);

        mLargeHour.setTextColor(color);
        mLargeMin.setTextColor(color);
        mLargeColonImage.setColorFilter(color);
        mLargeAmPm_kor.setTextColor(color);
        mLargeAmPm_eng.setTextColor(color);
	}

    // show date
    public void changeDateVisibility(boolean visible) {
    	Log.i(TAG, "changeDateVisibility() -  visible : " + visible);
    	if (visible) {
    		mTextAT015.setVisibility(View.VISIBLE);
    	} else {
    		mTextAT015.setVisibility(View.GONE);
    	}
    }

    // font_type
    public void setFontType(String typeName) {
        Log.i(TAG, "setFontType() - typeName : " + typeName);

        Typeface tf_rgular = null;
        Typeface tf_xl = null;
        if (typeName.contains(FONT_SAMSUNG_ONE)) {	// SamsungOne
            // The first family uses the first colon drawable; the other two share the second.
            mLargeColonImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.u06_colon_01));

            if (mIsWC1 == true) {
                tf_rgular = TF_SamsungOne_Hour;
                tf_xl = TF_SamsungOne_Min;
            } else {
                tf_rgular = TF_SamsungOne_Min;
                tf_xl = TF_SamsungOne_Min;
            }
        } else if (typeName.contains(FONT_SAMSUNG_FLUID)) {	// SamsungFluid
            mLargeColonImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.u06_colon_02));

            if (mIsWC1 == true) {
                tf_rgular = TF_SamsungFluid_Hour;
                tf_xl = TF_SamsungFluid_Min;
            } else {
                tf_rgular = TF_SamsungFluid_Hour;
                tf_xl = TF_SamsungFluid_Hour;
            }
        } else if (typeName.contains(FONT_SAMSUNG_SANS)) {	// SamsungSans
            mLargeColonImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.u06_colon_02));

            if (mIsWC1 == true) {
                tf_rgular = TF_SamsungSans_Hour;
                tf_xl = TF_SamsungSans_Min;
            } else {
                tf_rgular = TF_SamsungSNum_3R;
                tf_xl = TF_SamsungSNum_3R;
            }
        }

        // For these right-to-left languages onTimeChanged writes the minute into the hour view and
        // the hour into the minute view. The faces are crossed here too, so the minute digits keep
        // the extra-large cut and the hour digits the regular cut.
        if (mCurrentLocaleLanguage.equals("iw")
            || mCurrentLocaleLanguage.equals("ar")
            || mCurrentLocaleLanguage.equals("fa")) {
            mTextHour.setTypeface(tf_xl); // minute only
            mTextMin.setTypeface(tf_rgular); // hour only
            mLargeHour.setTypeface(tf_xl); // minute only
            mLargeMin.setTypeface(tf_rgular); // hour only
        } else {
            mTextHour.setTypeface(tf_rgular);
            mTextMin.setTypeface(tf_xl);
            mLargeHour.setTypeface(tf_rgular);
            mLargeMin.setTypeface(tf_xl);
        }

        // Samsung Condense - Common for all
        mTextAT015.setTypeface(TF_SamsungCondense);
        mTextAmPm_kor.setTypeface(TF_SamsungCondense);
        mTextAmPm_eng.setTypeface(TF_SamsungCondense);
        mLargeAmPm_kor.setTypeface(TF_SamsungCondense);
        mLargeAmPm_eng.setTypeface(TF_SamsungCondense);
    }

    /**
     * Replaces the background image directly. Unlike the colour overloads below, no mask or tint
     * is applied.
     */
    public void setBackground(Drawable drawable) {
    	Log.i(TAG, "setBackground() - drawable : " + drawable);
    	mDigitalClock_BG.setBackground(drawable);
    }

    /**
     * Tints a shared mask drawable with MULTIPLY, so each mask pixel's channels are scaled by the
     * color. A white opaque pixel becomes exactly the color, and transparent pixels stay
     * transparent, which keeps the mask's shape.
     */
    private void setBackground(int color) {
        Log.i(TAG, "setBackground() - color : " + color);
        Drawable mask = ContextCompat.getDrawable(mContext, R.drawable.gearmanager_watch_bg_mask);
        mask.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        mDigitalClock_BG.setBackground(mask);
    }

    /**
     * The strings are combined into one packed color by ClockUtils.rgbtoint and then go through
     * the mask tint above.
     */
    public void setBackground(String r, String g, String b) {
    	Log.i(TAG, "setBackground() - r : " + r + ", g : " + g + ", b : " + b);

        int newBgColor = ClockUtils.rgbtoint(r, g, b);
        setBackground(newBgColor);
    }

    /**
     * Set the current (date and) time to the View
     */
    private void onTimeChanged(boolean isCaptureReq) {
        Log.i(TAG, "onTimeChanged() starts");

        // Loads today's date fields before the hour and minute are overwritten with the fixed
        // display values.
        mTime.setToNow();

        if (mIsWC1 == true) {
       	 	mTime.hour = 10;
       	 	mTime.minute = 10;
        } else {
       	 	mTime.hour = 10;
       	 	mTime.minute = 8;
        }

        Calendar.getInstance().get(Calendar.AM_PM);

        // Follows the phone's 24-hour setting. In 12-hour mode the digit boxes are 50dp with a 6dp
        // colon; in 24-hour mode they are 53dp with a 9dp colon, as set further down.
        if (!DateFormat.is24HourFormat(mContext)) {
            // 12-hour format
            int hour = mTime.hour;
            // With hour 10, 10 % 12 gives "10", so the shown hour is not zero-padded in 12-hour
            // mode. The minute 8 is padded to "08".
            int hour12 = mTime.hour % 12;

            mTextHour.setText(String.valueOf(hour12));
            mLargeHour.setText(String.valueOf(hour12));

            mTextMin.setText(pad(mTime.minute));
            mLargeMin.setText(pad(mTime.minute));

            setParamsTimeText(50);
            setParamsColonImage(6, 2, 50);

            // Korean, Japanese and Chinese use the label view that sits beside the digits. The
            // large variant is lifted to a 0dp top margin, and its label is pushed down 25dp.
            if (mCurrentLocaleLanguage.equals(Locale.KOREA.getLanguage())
        		|| mCurrentLocaleLanguage.equals(Locale.JAPAN.getLanguage())
        		|| mCurrentLocaleLanguage.equals(Locale.CHINESE.getLanguage())) {
        		mTextAmPm_kor.setVisibility(View.VISIBLE);
        		mTextAmPm_eng.setVisibility(View.GONE);
        		mLargeAmPm_kor.setVisibility(View.VISIBLE);
        		mLargeAmPm_eng.setVisibility(View.GONE);

        		MarginLayoutParams lp = (MarginLayoutParams) mDigital_large.getLayoutParams();
        		lp.topMargin = dpToPixel(0);
        		mDigital_large.setLayoutParams(lp);

        		lp = (MarginLayoutParams) mLargeAmPm_kor.getLayoutParams();
        		lp.topMargin = dpToPixel(25);
        		mLargeAmPm_kor.setLayoutParams(lp);

        		// Korean and Japanese take a fixed label from resources. Chinese reads the stored
        		// "digital_time_str" preference, which falls back to an empty label when it is
        		// unset.
        		if (mCurrentLocaleLanguage.equals(Locale.KOREA.getLanguage())) {
        			mTextAmPm_kor.setText(R.string.am_kor);
        			mLargeAmPm_kor.setText(R.string.am_kor);
                } else if (mCurrentLocaleLanguage.equals(Locale.JAPAN.getLanguage())) {
                	mTextAmPm_kor.setText(R.string.am);
                	mLargeAmPm_kor.setText(R.string.am);
        		} else if (mCurrentLocaleLanguage.equals(Locale.CHINESE.getLanguage())) {
        		    DigitalDateStrPreference dateSharedPreferences = new DigitalDateStrPreference(mContext);
                    String dateStr = dateSharedPreferences.getValue("digital_time_str", "");
                    Log.d(TAG, "digital_time_str : " + dateStr);

        			mTextAmPm_kor.setText(dateStr);
                	mLargeAmPm_kor.setText(dateStr);
        		}
        	} else {
        		mTextAmPm_kor.setVisibility(View.GONE);
        		mTextAmPm_eng.setVisibility(View.VISIBLE);
        		mLargeAmPm_kor.setVisibility(View.GONE);
        		mLargeAmPm_eng.setVisibility(View.VISIBLE);

        		// All other 12-hour languages keep the large variant 54dp from the top and use the
        		// label view meant for Latin scripts.
        		MarginLayoutParams lp = (MarginLayoutParams) mDigital_large.getLayoutParams();
        		lp.topMargin = dpToPixel(54);
        		mDigital_large.setLayoutParams(lp);

                // Arabic, Urdu and Persian use the fixed AM resource; any other language shows the
                // stored time string, or nothing if none was stored.
                if (mCurrentLocaleLanguage.equals("ar")
                        || mCurrentLocaleLanguage.equals("ur")
                        || mCurrentLocaleLanguage.equals("fa")) {
                	mTextAmPm_eng.setText(R.string.am);
                	mLargeAmPm_eng.setText(R.string.am);
                } else {
                    // Reads earlier set date string and applies it
                    DigitalDateStrPreference dateSharedPreferences = new DigitalDateStrPreference(mContext);
                    String dateStr = dateSharedPreferences.getValue("digital_time_str", "");
                    Log.d(TAG, "digital_time_str : " + dateStr);

                	mTextAmPm_eng.setText(dateStr);
                	mLargeAmPm_eng.setText(dateStr);
                }
            }
        } else {
            // 24-hour format
        	mTextAmPm_kor.setVisibility(View.GONE);
        	mTextAmPm_eng.setVisibility(View.GONE);
        	mLargeAmPm_kor.setVisibility(View.GONE);
        	mLargeAmPm_eng.setVisibility(View.GONE);

            mTextHour.setText(pad(mTime.hour));
            mLargeHour.setText(pad(mTime.hour));

            mTextMin.setText(pad(mTime.minute));
            mLargeMin.setText(pad(mTime.minute));

            setParamsTimeText(53);
            setParamsColonImage(9, 1, 53);

      		MarginLayoutParams lp = (MarginLayoutParams) mDigital_large.getLayoutParams();
    		lp.topMargin = dpToPixel(54);
    		mDigital_large.setLayoutParams(lp);
        }

        // Kyrgyzstan only
        if (mCurrentLocaleLanguage.equals("ky")) {
            // Adjusted UI layout
            MarginLayoutParams lp = (MarginLayoutParams) mDigital_large.getLayoutParams();
            lp.topMargin = dpToPixel(35);
            mDigital_large.setLayoutParams(lp);
        }

        // Swaps the digit groups for Hebrew, Arabic and Persian: the hour view gets the minute and
        // the minute view gets the hour. With 10:08 in 12-hour mode, the hour view shows "08" and
        // the minute view "10". Here an hour of 0 or 12 shows as "12", and setFontType crosses the
        // typefaces to match.
        if (mCurrentLocaleLanguage.equals("iw") || mCurrentLocaleLanguage.equals("ar") || mCurrentLocaleLanguage.equals("fa")) {
            mTextHour.setText(pad(mTime.minute));
            mLargeHour.setText(pad(mTime.minute));
            if (DateFormat.is24HourFormat(mContext)) {
                mTextMin.setText(pad(mTime.hour));
                mLargeMin.setText(pad(mTime.hour));
            } else {
                int hour = mTime.hour;
                hour = hour % 12;
                if (hour == 0) {
                    mTextMin.setText(String.valueOf(12));
                    mLargeMin.setText(String.valueOf(12));
                } else {
                    mTextMin.setText(String.valueOf(hour));
                    mLargeMin.setText(String.valueOf(hour));
                }
            }
        }

        // set date string even though it DOESN't change usually, to deal with 23:59
        SimpleDateFormat SDF = new SimpleDateFormat(DateFormat.getBestDateTimePattern(Locale.getDefault(),"EEE, MMMM d"));
        String dateStr = SDF.format(new Date(System.currentTimeMillis()));
        DigitalDateStrPreference dateSharedPreferences = new DigitalDateStrPreference(mContext);
        dateStr = dateSharedPreferences.getValue("digital_date_str", dateStr);
        Log.d(TAG, "digital_date_str : " + dateStr);
        mTextAT015.setText(dateStr);

        // Need to handle '23:59' properly - use saved digital date string, or request to app to get builtin date string.
        reqNextDayDateString();

        // Only logs the current daylight-saving state; the icon itself is updated by setDSTIcon.
        Log.d(TAG, "inDaylightTime : " + TimeZone.getDefault().inDaylightTime(new Date()));

    	Log.i(TAG, "onTimeChanged() ends");
    }

    // Used by resumeView()
    private void setDSTIcon() {
    	boolean isDST = TimeZone.getDefault().inDaylightTime(new Date());
    	Log.i(TAG, "setDSTIcon() - isDST : " + isDST);

    	if (isDST) {
    		mDST_icon.setVisibility(View.VISIBLE);
    		mDST_icon.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, IMAGE_DIGITAL_DST_DAY_ICON));
    	} else {
    		mDST_icon.setVisibility(View.GONE);
    	}
    }

    // Used by onTimeChanged(). Schedules the request only when current time is '23:59'
    private void reqNextDayDateString() {
         mTask = new TimerTask() {
             @Override
             public void run() {
                  Log.w(TAG, "actually request date string");
                  if (mHostManagerInterface != null)
                       mHostManagerInterface.getClockDateString(mDeviceId);
                  else
                       Log.e(TAG, "mHostManagerInterface is null!");
             }
        };

        mTime.setToNow();

        Log.d(TAG, "mTime.hour : " + mTime.hour + " / mTime.minute : " + mTime.minute);
       	// Only the hour and minute are checked, so this fires on any day at 23:59, month end or
       	// not. Repeated calls within that minute replace the pending request rather than adding to
       	// it.
       	if (mTime.hour == 23 && mTime.minute == 59) {
       		// CAUTION: not "Calendar.get(Calendar.DAY_OF_MONTH) == Calendar.getActualMaximum(Calendar.DAY_OF_MONTH))"
            if (mTimer != null) {
                mTimer.cancel();
            }
            // Cancelling first means at most one request is pending. With a call at 23:59:10, the
            // 55,000 ms delay fires the request at 00:00:05.
            mTimer = new Timer("T:DigitalClockView");
            mTimer.schedule(mTask, 55000L);
            Log.i(TAG, "reqNextDayDateString");
       	}
    }

    /**
     * Converts using the display density and truncates toward zero. At density 1.5, 25dp becomes
     * 37 pixels and -8dp becomes -12; at density 2.0, 25dp is 50.
     */
    private int dpToPixel(int dp) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }

    /**
     * Left-pads single digits with one zero, so 8 gives "08" and 10 or 59 are returned as they
     * are.
     */
    private String pad(int c) {
        return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
    }

    /**
     * Capture current preview screen
     */
    public void captureDigitalClockToFile(final String fileName) {
    	Log.i(TAG, "captureDigitalClockToFile()");
        Log.d(TAG, "captureDigitalClockToFile: fileName:" + fileName);

        onTimeChanged(true);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mContext != null) {
                    mDigitalInflateView.setDrawingCacheEnabled(true);
                    File file = null;
                    FileOutputStream fos = null;
                    Bitmap bitmap = mDigitalInflateView.getDrawingCache();
                    // With no drawing cache, nothing is written and no callback is posted.
                    if (bitmap != null) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, 360, 360, true);
                        Log.d(TAG, "captureClockPreview packageName :" + mContext.getPackageName());
                        // A name that does not contain the app package name is treated as relative
                        // and appended to the device folder path from ClockUtils. A name that does
                        // contain it is treated as a full path and written as given.
                        if (!fileName.contains(mContext.getPackageName())) {
                            file = new File(ClockUtils.getGMDeviceFolderFullPath(
                                    mContext)
                                    + fileName);

                            try {
                                // createNewFile returns false when the file already exists. The
                                // stream below then overwrites it, so existing files are replaced.
                                if (file.createNewFile()) {
                                    Log.d(TAG, "candidate file created successfully");
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Limits read and write to the owner only; a failure is just logged
                            // and the save still goes ahead.
                            boolean readOnly = file.setReadable(true, true);
                            boolean writeOnly = file.setWritable(true, true);
                            if (!readOnly || !writeOnly) {
                                Log.e(TAG, "permission denied - setReadable : " + readOnly + " / setWritable : " + writeOnly);
                            }

                            try {
                                Log.d(TAG, "saving bitmap to file " + file);
                                fos = new FileOutputStream(file);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.flush();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // This branch logs success even when writing failed, and it never
                                // runs the capture callback.
                                Log.d(TAG, "saving image return true");
                                if (bitmap != null) {
                                    // The scaled bitmap is recycled after writing, so it must not
                                    // be reused once this block ends.
                                    bitmap.recycle();
                                }
                                try {
                                    if (fos != null)
                                        fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // Only this branch tracks whether the write finished, and the callback
                            // below depends on that flag.
                            boolean saved = false;
                            try {
                                fos = new FileOutputStream(fileName);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.flush();
                                saved = true;
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                Log.d(TAG, "saving image return " + saved);
                                if (bitmap != null) {
                                    bitmap.recycle();
                                }
                                try {
                                    if (fos != null)
                                        fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Posted through a Handler on the runnable's own thread, the main
                            // looper, so the callback runs after this capture task returns.
                            if (saved && mScreenCapturedAction != null) {
                                Log.d(TAG, "Sending the Screen capture Callback");
                                new Handler().post(mScreenCapturedAction);
                            } else {
                                Log.d(TAG, "handler is null");
                            }
                        }
                    }
                }
            }
        }, 50);
    }

    /**
     * Resets the complication area to a baseline and then applies the layout for the given id. The
     * baseline shows only the lower image at 92dp wide, 42dp tall and 24dp from the top, with
     * every row and text hidden. Typefaces, gravity, padding, text sizes and the other views'
     * layout params are not reset, so they carry over from earlier calls. An unknown id keeps the
     * baseline with whatever image background was last set.
     */
    public void setDigitalComplication(String complicationID) {
    	Log.i(TAG, "setDigitalComplication : " + complicationID);

        mComplicationInfo.setVisibility(View.GONE);
        mUpperComplicationInfo.setVisibility(View.GONE);
        mComplicationImage.setVisibility(View.VISIBLE);

        mComplicationTxt.setVisibility(View.GONE);
        mComplicationTxtAM.setVisibility(View.GONE);
        mComplicationUpperTxt.setVisibility(View.GONE);
        mComplicationUpperTxtAM.setVisibility(View.GONE);
        mComplicationUpperImage.setVisibility(View.GONE);
        
        // Argument order is width, top margin, height, so this gives a 92dp by 42dp image 24dp
        // from the top.
        setParamsComplication(92, 24, 42);
        
        // "none" sets the zzz_null drawable as the image background instead of hiding the image
        // view.
        if(complicationID.equals("none")) {
            mComplicationImage.setBackgroundResource(R.drawable.zzz_null);
        } else if (complicationID.equals("modern_digital_battery")) {
			mComplicationImage.setBackgroundResource(R.drawable.gm_watch_cp_digital_battery);
		} else if (complicationID.equals("modern_digital_pedometer")) {
			mComplicationImage.setBackgroundResource(R.drawable.gm_watch_cp_digital_pedometer);
		} else if (complicationID.equals("modern_digital_alarm")) {
			mComplicationImage.setBackground(ContextCompat.getDrawable(mContext, R.drawable.digital_icon_alarm));

			// The main image shrinks to a 21dp alarm icon. The upper row holds the time icon, is
			// 92dp wide and 25dp tall, and sits 8dp above its normal position.
			setParamsComplication(21, 22, 21);
	        mComplicationInfo.setVisibility(View.GONE);
	        mUpperComplicationInfo.setVisibility(View.VISIBLE);
			
	        mComplicationUpperTxt.setVisibility(View.GONE);
	        mComplicationUpperImage.setVisibility(View.VISIBLE);
            mComplicationUpperTxtAM.setTypeface(TF_SamsungCondense);

			MarginLayoutParams lp = (MarginLayoutParams)mUpperComplicationInfo.getLayoutParams();
        	lp.width = dpToPixel(92);
        	lp.topMargin = dpToPixel(-8);
        	lp.height = dpToPixel(25);
        	lp.bottomMargin = dpToPixel(0);
        	mUpperComplicationInfo.setLayoutParams(lp);

	        // A. If 24-Hour mode is enabled, show 24-Hour alarm icon.
	        int widthInDp = 40; // 12Hr & For 1digit time
			// The 24-hour icon is wider, 52dp against 40dp, and shows no AM/PM label. In 12-hour
			// mode, Korean gets the icon alone, Japanese gets the AM text in the other upper text
			// view, and every other language shows the AM label view 4dp from the top.
			if (DateFormat.is24HourFormat(mContext)) {
                mComplicationUpperImage.setBackground(ContextCompat.getDrawable(mContext, R.drawable.digital_icon_alarm_630_24hr));
                widthInDp = 52;
	        } else {
	        	if (mCurrentLocaleLanguage.equals("ko")) {
	        		mComplicationUpperImage.setBackground(ContextCompat.getDrawable(mContext, R.drawable.digital_icon_alarm_630_12hr));
	                 } else {
	                	mComplicationUpperImage.setBackground(ContextCompat.getDrawable(mContext, R.drawable.digital_icon_alarm_630_12hr));
	                	if (mCurrentLocaleLanguage.equals("ja")) {
	                		mComplicationUpperTxt.setVisibility(View.VISIBLE);
	    	                mComplicationUpperTxtAM.setVisibility(View.GONE);
	                		mComplicationUpperTxt.setText(mContext.getResources().getString(R.string.am));
	                		// This padding and gravity stay on the upper text view for later ids,
	                		// because the baseline reset changes only visibility.
	                		mComplicationUpperTxt.setPadding(0, 0, 0, 2);
	                		mComplicationUpperTxt.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	                		mComplicationUpperTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
	                	} else {
		                	setParamsComplicationUpperTxtAM(4);
	                		mComplicationUpperTxtAM.setVisibility(View.VISIBLE);
		                	mComplicationUpperTxtAM.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		                    mComplicationUpperTxtAM.setText(mContext.getResources().getString(R.string.am));
		                    mComplicationUpperTxtAM.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
	                	}
	                 }
	        }

	        // The width is converted here because setParamsComplicationUpper takes width in pixels
	        // but height in dp.
	        setParamsComplicationUpper(dpToPixel(widthInDp), 25);
		} else if (complicationID.equals("modern_digital_notification")) {
			// The notification layout shows the lower text row under a 21dp icon loaded from the
			// asset file. The caption gets a 92dp by 16dp box, minus 3 pixels in
			// setComplicationTxtParams.
			mComplicationInfo.setVisibility(View.VISIBLE);
			mComplicationTxt.setVisibility(View.VISIBLE);

	        mComplicationImage.setBackground(new BitmapDrawable(ClockUtils.getBitmapFromFile(mContext,
			                    this, "Digital/digital_icon_noti.png")));
	        mComplicationTxt.setGravity(Gravity.CENTER);
	    	setParamsComplication(21, 23, 21);
			setComplicationTxtParams(92, 0, 16);

	        mComplicationTxt.setTypeface(TF_SamsungCondense);
			mComplicationTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);

			mComplicationTxt.setText(R.string.compli_noti);
		} else if (complicationID.equals("modern_digital_water")) {
			// Water, caffeine and heart rate share one size: 90dp wide, 36dp tall and 20dp from
			// the top, each with its own drawable.
			setParamsComplication(90, 20, 36);
			mComplicationImage.setBackgroundResource(R.drawable.gm_watch_cp_digital_water);
		} else if (complicationID.equals("modern_digital_caffeine")) {
			setParamsComplication(90, 20, 36);
			mComplicationImage.setBackgroundResource(R.drawable.gm_watch_cp_digital_caffeine);
		} else if (complicationID.equals("modern_digital_dual")) {
			// Fonts
            mComplicationUpperTxt.setTypeface(TF_SamsungSans_Min);
            mComplicationUpperTxtAM.setTypeface(TF_SamsungCondense);
			mComplicationTxt.setTypeface(TF_SamsungCondense);

			mComplicationImage.setVisibility(View.GONE);
	        mUpperComplicationInfo.setVisibility(View.VISIBLE);
			mComplicationUpperTxt.setVisibility(View.GONE);
	        mComplicationUpperTxtAM.setVisibility(View.VISIBLE);
	        mComplicationUpperImage.setVisibility(View.VISIBLE);

	        mComplicationTxt.setVisibility(View.VISIBLE);
	        mComplicationInfo.setVisibility(View.VISIBLE);
	        mComplicationTxt.setGravity(Gravity.CENTER);
	        mComplicationUpperTxtAM.setGravity(Gravity.BOTTOM);

			MarginLayoutParams lp = (MarginLayoutParams)mUpperComplicationInfo.getLayoutParams();
        	lp.width = dpToPixel(92);
        	lp.topMargin = dpToPixel(23);
        	lp.height = dpToPixel(20);
        	lp.bottomMargin = dpToPixel(-2);
        	mUpperComplicationInfo.setLayoutParams(lp);

			setComplicationTxtParams(92, 0, 16);

	        // A. If 24-Hour mode is enabled, show 24-Hour dual clock icon.
	        int widthInDp = 40; // 12Hr & For 1digit time
	        if (DateFormat.is24HourFormat(mContext)) {
                mComplicationUpperImage.setBackground(ContextCompat.getDrawable(mContext, R.drawable.digital_icon_dualclock_1645_24hr));
                widthInDp = 52;
                mComplicationUpperTxtAM.setVisibility(View.GONE);
	        } else {
	        	if (mCurrentLocaleLanguage.equals("ko")) {
	                mComplicationUpperTxtAM.setVisibility(View.GONE);
                    mComplicationUpperImage.setBackground(ContextCompat.getDrawable(mContext, R.drawable.digital_icon_dualclock_1645_12hr_1digit));
	                 } else {
                        mComplicationUpperImage.setBackground(ContextCompat.getDrawable(mContext, R.drawable.digital_icon_dualclock_1645_12hr_1digit));
	    				if (mCurrentLocaleLanguage.equals("ja")) {
	               			mComplicationUpperTxtAM.setVisibility(View.GONE);
		                    mComplicationUpperTxt.setVisibility(View.VISIBLE);
		                    mComplicationUpperTxt.setGravity(Gravity.BOTTOM);
		                    mComplicationUpperTxt.setPadding(0, 0, 0, 6);
		                    mComplicationUpperTxt.setText(mContext.getResources().getString(R.string.am));
		                    mComplicationUpperTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
	               		 } else {
		                	// Don't change gravity to have "AM" have upper position if 2 digits.
		                    setParamsComplicationUpperTxtAM(0);
		                    mComplicationUpperTxtAM.setText(mContext.getResources().getString(R.string.am));
		                    mComplicationUpperTxtAM.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
	               		 }
	                 }
	        }
	        setParamsComplicationUpper(dpToPixel(widthInDp), 20);

	        // A fixed sample caption; no real city data is read here.
	        mComplicationTxt.setText("London");
			mComplicationTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		} else if (complicationID.equals("modern_digital_heartrate")) {
			setParamsComplication(90, 20, 36);
			mComplicationImage.setBackgroundResource(R.drawable.gm_watch_cp_digital_heart_rate);
		} else if (complicationID.equals("modern_digital_shortcut")) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bitmap = BitmapFactory.decodeFile(getShortcutImageFullPath(), options);
			if (bitmap != null) {
		        mComplicationImage.setBackground(new BitmapDrawable(bitmap));

		        setParamsComplication(33, 33, 33);
			}
		} else if (complicationID.equals("modern_digital_weather")) {
			// Fonts
            mComplicationUpperTxt.setTypeface(TF_SamsungSans_Min);
			mComplicationTxt.setTypeface(TF_SamsungCondense);

			mComplicationImage.setVisibility(View.GONE);
	        mUpperComplicationInfo.setVisibility(View.VISIBLE);

	        mComplicationUpperImage.setVisibility(View.VISIBLE);
	        mComplicationTxt.setVisibility(View.VISIBLE);
	        mComplicationInfo.setVisibility(View.VISIBLE);

            mComplicationUpperImage.setBackground(ContextCompat.getDrawable(mContext, R.drawable.digital_icon_weather));
			MarginLayoutParams lp = (MarginLayoutParams)mComplicationUpperImage.getLayoutParams();
			lp.width = dpToPixel(28);
			lp.height = dpToPixel(21);
			lp.topMargin = dpToPixel(22);
			mComplicationUpperImage.setLayoutParams(lp);

			mComplicationTxt.setText("London");
			mComplicationTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
	        mComplicationTxt.setGravity(Gravity.CENTER);

			lp = (MarginLayoutParams)mUpperComplicationInfo.getLayoutParams();
			lp.width = dpToPixel(45);
			lp.topMargin = dpToPixel(22);
			lp.height = dpToPixel(21);
			lp.bottomMargin = dpToPixel(-2);
			mUpperComplicationInfo.setLayoutParams(lp);

			setComplicationTxtParams(92, 0, 16);
		} else if (complicationID.equals("modern_digital_event")) {
			// Fonts
            mComplicationUpperTxt.setTypeface(TF_SamsungSans_Min);
            mComplicationUpperTxtAM.setTypeface(TF_SamsungCondense);
            mComplicationTxt.setTypeface(TF_SamsungCondense);

			mComplicationImage.setVisibility(View.GONE);

	        mUpperComplicationInfo.setVisibility(View.VISIBLE);
			mComplicationUpperTxt.setVisibility(View.GONE);
	        mComplicationUpperTxtAM.setVisibility(View.VISIBLE);
	        mComplicationUpperImage.setVisibility(View.VISIBLE);

	        mComplicationTxt.setVisibility(View.VISIBLE);
	        mComplicationInfo.setVisibility(View.VISIBLE);

	        mComplicationTxt.setGravity(Gravity.CENTER);
	        mComplicationUpperTxtAM.setGravity(Gravity.BOTTOM);

			MarginLayoutParams lp = (MarginLayoutParams)mUpperComplicationInfo.getLayoutParams();
        	lp.width = dpToPixel(92);
        	lp.topMargin = dpToPixel(19);
        	lp.height = dpToPixel(20);
        	lp.bottomMargin = dpToPixel(-1);
        	mUpperComplicationInfo.setLayoutParams(lp);

        	lp = (MarginLayoutParams)mComplicationTxt.getLayoutParams();
        	lp.width = dpToPixel(92);
        	lp.topMargin = dpToPixel(0);
        	lp.bottomMargin = dpToPixel(0);
        	lp.height = dpToPixel(15);
        	mComplicationTxt.setLayoutParams(lp);

	        // A. If 24-Hour mode is enabled, show 24-Hour schedule icon only.
	        int widthInDp = 40; // 12Hr & For 1digit time
	        if (DateFormat.is24HourFormat(mContext)) {
	                mComplicationUpperTxtAM.setVisibility(View.GONE);
                    mComplicationUpperImage.setBackground(ContextCompat.getDrawable(mContext, R.drawable.digital_icon_schedule_1300_24hr));
	                widthInDp = 52;
	        } else {
	        	if (mCurrentLocaleLanguage.equals("ko")) {
	               	 mComplicationUpperTxtAM.setVisibility(View.GONE);
                     mComplicationUpperImage.setBackground(ContextCompat.getDrawable(mContext, R.drawable.digital_icon_schedule_1300_12hr_1digit));
	                 } else {
                        mComplicationUpperImage.setBackground(ContextCompat.getDrawable(mContext, R.drawable.digital_icon_schedule_1300_12hr_1digit));

	                	if (mCurrentLocaleLanguage.equals("ja")) {
	                		mComplicationUpperTxtAM.setVisibility(View.GONE);
		                    mComplicationUpperTxt.setVisibility(View.VISIBLE);
		                    mComplicationUpperTxt.setPadding(0, 0, 0, 6);
		                    mComplicationUpperTxt.setGravity(Gravity.BOTTOM);
		                    mComplicationUpperTxt.setText(mContext.getResources().getString(R.string.pm));
		                    mComplicationUpperTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
	                	} else {
		                	setParamsComplicationUpperTxtAM(0);
		                    mComplicationUpperTxtAM.setText(mContext.getResources().getString(R.string.pm));
		                    mComplicationUpperTxtAM.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
	                	}
	                 }
	        }

	        setParamsComplicationUpper(dpToPixel(widthInDp), 20);
	        mComplicationTxt.setText(R.string.compli_project_meeting);
			mComplicationTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);

		} else if (complicationID.equals("modern_digital_speed")) {
	        mComplicationImage.setBackground(new BitmapDrawable(ClockUtils.getBitmapFromFile(mContext,
	                this, "Digital/digital_icon_speed_comp.png")));

			setParamsComplication(25, 25, 25);

	        mUpperComplicationInfo.setVisibility(View.VISIBLE);
	        mComplicationUpperTxt.setVisibility(View.VISIBLE);

	        mComplicationUpperImage.setVisibility(View.GONE);
	        mComplicationInfo.setVisibility(View.GONE);
	        mComplicationUpperTxtAM.setVisibility(View.GONE);

	        mComplicationUpperTxt.setTypeface(TF_SamsungCondense);
			mComplicationUpperTxt.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

			MarginLayoutParams lp = (MarginLayoutParams)mUpperComplicationInfo.getLayoutParams();
        	lp.width = dpToPixel(160);
        	lp.topMargin = dpToPixel(-14);
        	lp.height = dpToPixel(30);
        	lp.bottomMargin = dpToPixel(0);
			mUpperComplicationInfo.setLayoutParams(lp);

			mComplicationUpperTxt.setText("80 steps per min");
			mComplicationUpperTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		} else if (complicationID.equals(MYPHOTO_COMP_DIGITAL)) {
			mMyphoto.setVisibility(View.VISIBLE);
			mMyPhotoDigital.getView().setVisibility(View.VISIBLE);
			mMyPhotoAnalog.getView().setVisibility(View.GONE);
		} else if (complicationID.equals(MYPHOTO_COMP_ANALOG)) {
			mMyphoto.setVisibility(View.VISIBLE);
			mMyPhotoAnalog.getView().setVisibility(View.VISIBLE);
			mMyPhotoDigital.getView().setVisibility(View.GONE);
        }
    }

	/**
	 * All three values are in dp and are converted here. The parameter order, width then top
	 * margin then height, differs from the width, height order used in the other setters.
	 */
	private void setParamsComplication(int width, int topMargin, int height) {
		MarginLayoutParams lp = (MarginLayoutParams)mComplicationImage.getLayoutParams();
		lp.width = dpToPixel(width);
		lp.topMargin = dpToPixel(topMargin);
		lp.height = dpToPixel(height);
		mComplicationImage.setLayoutParams(lp);
	}

	/**
	 * Width is expected already in pixels while height is given in dp, so callers convert the
	 * width themselves. Only width and height change, and margins stay.
	 */
	private void setParamsComplicationUpper(int width, int height) {
		MarginLayoutParams lp = (MarginLayoutParams)mComplicationUpperImage.getLayoutParams();
		lp.width = width;
		lp.height = dpToPixel(height);
		mComplicationUpperImage.setLayoutParams(lp);
	}

	/**
	 * Changes only the top margin of the upper AM/PM label; other margins stay as last set.
	 */
	private void setParamsComplicationUpperTxtAM(int topMargin) {
    	MarginLayoutParams lp = (MarginLayoutParams) mComplicationUpperTxtAM.getLayoutParams();
    	lp.topMargin = dpToPixel(topMargin);
    	mComplicationUpperTxtAM.setLayoutParams(lp);
	}

	/**
	 * Uses the dp size both as the view height and as the text size. The hour view's LayoutParams
	 * object is handed to the minute view as well, so both views share one params instance
	 * afterwards.
	 */
	private void setParamsTimeText(int sizeInDp) {
    	MarginLayoutParams lp = (MarginLayoutParams) mTextHour.getLayoutParams();
    	lp.height = dpToPixel(sizeInDp);
    	mTextHour.setLayoutParams(lp);
    	mTextMin.setLayoutParams(lp);
    	mTextHour.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeInDp);
    	mTextMin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeInDp);
	}

	/**
	 * Sets the colon image's width, right margin and height in dp; the height matches the digit
	 * size from setParamsTimeText.
	 */
	private void setParamsColonImage(int widthInDp, int rightMarginInDp, int sizeInDp) {
    	MarginLayoutParams lp = (MarginLayoutParams) mTimeColonImage.getLayoutParams();
    	lp.width = dpToPixel(widthInDp);
    	lp.rightMargin = dpToPixel(rightMarginInDp);
    	lp.height = dpToPixel(sizeInDp);
    	mTimeColonImage.setLayoutParams(lp);
	}

	/**
	 * The height has 3 raw pixels taken off after dp conversion, so 16dp at density 2.0 becomes 29
	 * pixels. The bottom margin is always zeroed.
	 */
	private void setComplicationTxtParams(int widthInDp, int topMarginInDp, int heightInDp) {
		MarginLayoutParams lp = (MarginLayoutParams) mComplicationTxt.getLayoutParams();
		lp.width = dpToPixel(widthInDp);
		lp.topMargin = dpToPixel(topMarginInDp);
		lp.height = dpToPixel(heightInDp);
		lp.height -= 3;
		lp.bottomMargin = dpToPixel(0);
		mComplicationTxt.setLayoutParams(lp);
	}
	
    /**
     * Builds the path of the icon for the top complication's shortcut app. It compares that app's
     * class name with each entry of the host's app setup list and takes the image name of the
     * first match. If nothing matches, a default shortcut image under the device folder is used.
     * It returns null only when the host gives no list.
     */
    private String getShortcutImageFullPath() {
    	Log.i(TAG, "getShortcutImageFullPath()");

	    String comp_data = SettingsParser.getInstance().getSettingsClockPreviewInfo()
	            .getCurrentComplication("top").getShortcutAppClassName();

    	ArrayList<MyAppsSetup> myAppsSetupList = mHostManagerInterface.getMyAppsSetup(mDeviceId);
    	int myAppsSetupList_size;
    	String in_str = null;

    	if (myAppsSetupList != null) {
    		myAppsSetupList_size = myAppsSetupList.size();

			for (int index = 0; index < myAppsSetupList_size; index++) {
				// Check both null
				if ((myAppsSetupList.get(index).getClassName() == null) || (comp_data == null)) {
					Log.e(TAG, "myAppsSetupList.get(" + index + ").getClassName() is null");
					in_str = "com.samsung.w-music-player.png";
				} else if (comp_data.equals(myAppsSetupList.get(index).getClassName())) {
					in_str = myAppsSetupList.get(index).getImageName();
					break;
				}
			} // end for

			Log.d(TAG, "shortcut image name is " + in_str);
			// Reached when the list is empty, or when no entry matched and none had a null class
			// name.
			if (in_str == null) {
				Log.e(TAG, "ret_str is null!!!");
				// if 'in_str' is null, load default image
				in_str = "clock_preview" + File.separator + "GM_complication_select" + File.separator + "gearmanager_watch_complication_ic_shortcut.png";
			}

			// The chosen name is treated as relative to the device folder path from ClockUtils,
			// whether it came from the list, the fallback or the default.
			return ClockUtils.getGMDeviceFolderFullPath(mContext) + in_str;
	    }

    	Log.e(TAG, "myAppsSetupList is null");
    	return null;
    }

    /**
     * Stores the callback in the static field, so it replaces any callback set by another instance
     * and stays set until overwritten. captureDigitalClockToFile runs it only after a full-path
     * save succeeds.
     */
    public void setCapturedAction(Runnable action) {
        Log.d(TAG, "setCapturedAction");
        mScreenCapturedAction = action;
    }
}

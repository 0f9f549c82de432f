/*
 * Shows a second-hand image that turns 6 degrees per second and is redrawn each second from a
 * background thread. setSecImage is a static call: it records which texture file the selected
 * clock hand uses and raises a flag. On the next tick, the UI thread decodes that file into the
 * static hand drawable, so every instance shares it. start needs an Activity because the ticking
 * thread posts each update through runOnUiThread, and stop interrupts that thread to end the loop.
 * When the texture path contains digital_sec_04, each tick also paints the two-digit seconds count
 * onto a copy of the image.
 */
package com.samsung.android.gearoplugin.activity.clocks;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsParser;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.ClockHand;
import com.samsung.android.gearoplugin.util.Log;

import java.util.Calendar;

public class DynamicSecImage extends ImageView {
    private static final String TAG = DynamicSecImage.class.getSimpleName();
    private static Drawable hand = null;
    /**
     * Set by setSecImage and cleared by the next tick once it has decoded the new file, so the
     * file is read once per change rather than every second.
     */
    private static boolean mHandchangeflag = false;
    private static String mFileName = null;
    /**
     * Stays true until a later hand change picks a path without digital_sec_04; while it is true,
     * every tick decodes the file again to draw the number.
     */
    private static boolean isDateSec = false;
    private Context mContext = null;
    private volatile Calendar dt = null;
    private Thread myThread = null;
    private Activity mActivity = null;
    private Object mLock = new Object();
    private int mPosX = 0;
    private int mPosY = 0;

    public DynamicSecImage(Context context) {
        super(context);
        init(context);
    }

    public DynamicSecImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DynamicSecImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Reads the selected hand from the SettingsParser singleton. A non-empty texture name is
     * stored for the next tick. An empty one stores "", so the next tick builds a path that is
     * just the resource folder, and if that yields no bitmap the zzz_null image is shown. If no
     * hand is selected, nothing changes and the current image stays.
     */
    public static void setSecImage(String typename) {
        Log.i(TAG, "setSecImage type name - " + typename);
        ClockHand HandInfo =  SettingsParser.getInstance().getSettingsClockPreviewInfo().getClockHandsInfo().getSelectedClockHand();
        if (HandInfo != null) {
            String digitalSecImage = HandInfo.getSecTexture().getMainTexture();
            if (!digitalSecImage.isEmpty()) {
                Log.w(TAG, "digitalSecImage - " + digitalSecImage);
                mFileName = digitalSecImage;
                mHandchangeflag = true;
            } else {
                Log.e(TAG, "digitalSecImage is NULL!");
                mFileName = "";
                mHandchangeflag = true;
            }
        } else {
            Log.e(TAG, "SettingsParser.getSettingsClockPreviewInfo().getClockHandsInfo().getSelectedClockHandInfo is NULL!");
        }
    }

    private void init(Context context) {
        // Each constructor resets the shared hand to the digital_sec_01 resource, replacing
        // whatever another instance or an earlier tick had loaded.
        hand = ContextCompat.getDrawable(context, R.drawable.digital_sec_01);
        mContext = context;
    }

    /**
     * Each call creates and starts a new ticking thread and keeps only the newest one in myThread,
     * which is the one stop interrupts.
     */
    public void start(Activity activity) {
        Log.v(TAG, "start");
        mActivity = activity;
        Runnable runnable = new CountDownRunner();
        myThread = new Thread(runnable, "THR:DynamicSecImage");
        myThread.start();
    }

    public void stop() {
        Log.v(TAG, "stop");
        if (myThread != null) {
            myThread.interrupt();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow()");
        synchronized (mLock) {
            try {
                dt = Calendar.getInstance();
                int seconds = dt.get(Calendar.SECOND);
                RotateAnimation rotateAnimation = new RotateAnimation(seconds * 6, (seconds + 1) * 6, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                hand.setColorFilter(ClockUtils.rgbtoint("255", "255", "255"), PorterDuff.Mode.MULTIPLY);
                setBackground(hand);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setDuration(1000);
                // Keeps the end angle after the 1000 ms run, so the hand does not jump back before
                // the next tick starts a fresh animation.
                rotateAnimation.setFillAfter(true);
                startAnimation(rotateAnimation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queues one tick on the UI thread, since views may only be changed there; mActivity must
     * already have been set by start.
     */
    private void doRotate() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Two digits, zero-padded: second 5 becomes "05".
                    String format = "%1$02d";
                    dt = Calendar.getInstance();
                    int seconds = dt.get(Calendar.SECOND);
                    RotateAnimation rotateAnimation = new RotateAnimation(seconds * 6, (seconds + 1) * 6, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    if (mHandchangeflag) {
                        String imagePath = ClockUtils.getClockRscFolderFullPath(mActivity) + mFileName;
                        isDateSec = imagePath.contains("digital_sec_04");
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                        if (bitmap != null) {
                            hand = new BitmapDrawable(bitmap);
                        } else {
                            Log.e(TAG, "bitmap does not exist");
                            // A missing or unreadable file falls back to the bundled zzz_null
                            // image, and the flag is still cleared, so the load is not retried on
                            // every tick.
                            Bitmap bitmap1 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.zzz_null);
                            hand = new BitmapDrawable(bitmap1);
                        }
                        mHandchangeflag = false;
                    }
                    if (isDateSec) {
                        String imagePath = ClockUtils.getClockRscFolderFullPath(mActivity) + mFileName;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                        // Decoded bitmaps are immutable by default and a Canvas needs a mutable
                        // target, so the text is drawn on a mutable copy; a failed decode leaves
                        // the previous hand in place.
                        Bitmap mutableBitmap = bitmap != null ? bitmap.copy(Bitmap.Config.ARGB_8888, true) : null;
                        if (mutableBitmap != null) {
                            Canvas canvas = new Canvas(mutableBitmap);
                            Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG
                                    | Paint.LINEAR_TEXT_FLAG);
                            imagePaint.setColor(Color.WHITE);
                            imagePaint.setTextSize(16);
                            imagePaint.setStyle(Paint.Style.FILL);
                            imagePaint.setTextAlign(Paint.Align.CENTER);
                            // Turns the canvas by minus the hand's start angle (for example -90
                            // degrees at second 15) around a point 15 px below the top centre,
                            // shifted by mPosX and mPosY, then draws the text centred 20 px down.
                            canvas.rotate((-seconds) * 6, mPosX + (mutableBitmap.getWidth() / 2), mPosY + 15);
                            canvas.drawText(String.format(format, seconds), mPosX + (mutableBitmap.getWidth() / 2), mPosY + 20, imagePaint);
                            hand = new BitmapDrawable(mutableBitmap);
                        }
                    }
                    setBackground(hand);
                    rotateAnimation.setInterpolator(new LinearInterpolator());
                    rotateAnimation.setDuration(1000);
                    rotateAnimation.setFillAfter(true);
                    startAnimation(rotateAnimation);
                } catch (Exception e) {
                    Log.e(TAG, "doRotate() Error is " + e.toString());
                }
            }
        });
    }

    /**
     * Ticks about once a second until interrupted. stop usually lands during sleep, which throws
     * InterruptedException and clears the interrupt flag; setting the flag again makes the while
     * test fail and ends the loop. Any other exception is only logged, and the loop goes on.
     */
    class CountDownRunner implements Runnable {
        @Override
        public void run() {
            while(!Thread.currentThread().isInterrupted()) {
                try {
                    // The lock is held only while the tick is queued, and it keeps that queuing
                    // apart from the setup in onAttachedToWindow, which takes the same lock.
                    synchronized (mLock) {
                        doRotate();
                    }
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    Log.e(TAG, "run() Error is " + e.toString());
                }
            }
        }
    }
}

/*
 * Builds a still analog clock preview. It inflates the layout, replaces the background, second,
 * minute and hour images with files from the clock resource folder when those files exist, and
 * turns each hand to a fixed angle. All of this happens in the constructor, so getView returns a
 * finished view. Nothing in this class moves the hands afterwards.
 */
package com.samsung.android.gearoplugin.activity.clocks;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;

import java.io.File;
import java.util.Calendar;

public class SmallAnalogClock {
    private static String TAG = SmallAnalogClock.class.getSimpleName();

    private DynamicSecImage mIV = null;

    private String mDeviceId = null;

    private ImageView largeSecAnalog = null;
    private ImageView largeMinAnalog = null;
    private ImageView largeHrAnalog = null;
    private volatile Calendar dt = null;
    private Object mLock = new Object();
    private ImageView analogClock_bg;

    private View digitalInflateView;
    private Context mContext;

    public SmallAnalogClock(Context ctx) {
        Log.i(TAG, "SmallDigitalClock" + " constructor starts");

        this.mContext = ctx;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (mDeviceId == null)
            mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);

        digitalInflateView = inflater.inflate(
                R.layout.activity_small_analog_clock, null, false);

        analogClock_bg = (ImageView) digitalInflateView
                .findViewById(R.id.analog_imageview_bg);

        largeSecAnalog = (ImageView) digitalInflateView
                .findViewById(R.id.largeSecAnalog);
        largeMinAnalog = (ImageView) digitalInflateView
                .findViewById(R.id.largeMinAnalog);
        largeHrAnalog = (ImageView) digitalInflateView
                .findViewById(R.id.largeHrAnalog);

        // Each image is loaded only if its file exists; otherwise the view keeps the image the
        // layout gives it. All four paths use the same folder and differ only in file name.
        String bg_FilePath = ClockUtils.getClockRscFolderFullPath(mContext)
                + "Digital/" + "My photo/" + "gallery_analog_clock_bg.png";
        File bg_File = new File(bg_FilePath);
        if (bg_File.exists()) {
            analogClock_bg.setImageURI(Uri.fromFile(bg_File));
        }

        String sec_FilePath = ClockUtils.getClockRscFolderFullPath(mContext)
                + "Digital/" + "My photo/" + "hands_gallery_sec.png";
        File sec_File = new File(sec_FilePath);
        if (sec_File.exists()) {
            largeSecAnalog.setImageURI(Uri.fromFile(sec_File));
        }

        String min_FilePath = ClockUtils.getClockRscFolderFullPath(mContext)
                + "Digital/" + "My photo/" + "hands_gallery_min.png";
        File min_File = new File(min_FilePath);
        if (min_File.exists()) {
            largeMinAnalog.setImageURI(Uri.fromFile(min_File));
        }

        String hr_FilePath = ClockUtils.getClockRscFolderFullPath(mContext)
                + "Digital/" + "My photo/" + "hands_gallery_hr.png";
        File hr_File = new File(hr_FilePath);
        if (hr_File.exists()) {
            largeHrAnalog.setImageURI(Uri.fromFile(hr_File));
        }

        // These calls must come after the findViewById lookups, because each helper writes
        // straight to a hand view.
        doRotateSec();
        doRotateMin();
        doRotateHr();

        Log.i(TAG, "SmallDigitalClock" + " constructor ends");
    }

    public View getView() {
        return digitalInflateView;
    }

    /**
     * Stops the DynamicSecImage field when one is set; otherwise it does nothing.
     */
    public void pauseView() {
        Log.d(TAG, "pauseView");
        if (mIV != null)
            mIV.stop();
    }

    /**
     * The angle is a constant, not taken from the current time. setRotation turns the view
     * clockwise about its pivot by this many degrees.
     */
    private void doRotateSec() {
        float degree = (float) 192;

        Log.d(TAG, "second degree in doRotateSec: " + degree);
        largeSecAnalog.setRotation(degree);
    }

    /**
     * Same pattern as doRotateSec, with its own fixed angle for the minute hand.
     */
    private void doRotateMin() {
        float degree = (float) 60;

        Log.d(TAG, "minute degree in doRotateMin: " + degree);
        largeMinAnalog.setRotation(degree);
    }

    /**
     * Same pattern again, for the hour hand.
     */
    private void doRotateHr() {
        float degree = (float) 300;

        Log.d(TAG, "hour degree in doRotateHr: " + degree);
        largeHrAnalog.setRotation(degree);

    }
}

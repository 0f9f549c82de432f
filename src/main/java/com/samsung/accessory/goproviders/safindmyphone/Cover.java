/*
 * Shows a non-cancelable alarm dialog in a phone cover's window, where a tap on its selector
 * button stops the alarm. The Cover constructor builds one of two CoverDialog variants from the
 * cover size. displayDialog sets window flags, wires the selector, sizes the window and puts it in
 * cover mode before showing it, and dismissDialog closes it. The dialog's constructors store the
 * context in the outer Cover, and the click listener uses that context to broadcast an
 * "AlarmStopAlert" intent.
 */
package com.samsung.accessory.goproviders.safindmyphone;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.samsung.accessory.goproviders.R;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.sdk.cover.ScoverManager;
import com.samsung.android.sdk.cover.ScoverState;

public class Cover {

    /**
     * Cover view sizes accepted by the constructor. CLEAR and LED choose the full-screen dialog,
     * and the others select a layout in the second dialog constructor.
     */
    public static final int NORMAL = 0;
    public static final int MINI = 1;
    public static final int CLEAR = 2;
    public static final int SMART = 3;
    public static final int LED = 4;
    private static final String TAG = "ClockCover";
    private final ScoverState mCoverState;
    private final CoverDialog mDialog;
    private Button mSelector;
    /**
     * Set by whichever CoverDialog constructor runs, not by Cover itself. The selector's click
     * listener reads it to send the broadcast.
     */
    private Context mContext;
    private ScoverManager mCoverManager;

    public Cover(Context context, int CoverViewSize, ScoverState scoverState, ScoverManager sCoverManager) {

        mCoverState = scoverState;
        mCoverManager = sCoverManager;

        // Example: size 4 (LED) builds the themed full-screen dialog, and 1 (MINI) builds the
        // plain dialog with the mini layout. A value outside 0 to 4 also takes the plain
        // constructor, where no case matches and no layout is set.
        if (CoverViewSize == CLEAR || CoverViewSize == LED) {
            mDialog = new CoverDialog(context);
        } else {
            mDialog = new CoverDialog(context, CoverViewSize);
        }

    }

    // display the normal and clear alarm dialog
    public void displayDialog() {
        Log.d(TAG, "displayDialog");

        if (mDialog != null) {
            mDialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // This runs after setContentView, which both constructors call, because it looks the
            // button up in the inflated layout. If the button is absent, nothing is wired.
            mDialog.setSelector();
            mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // For type 8 the window keeps its theme size. Any other type is sized to the cover's
            // reported window width and height.
            if (mCoverState.getType() != 8) {
                mDialog.getWindow().setLayout(mCoverState.getWindowWidth(),
                        mCoverState.getWindowHeight());
            }
            // With cancel disabled, Back cannot close the dialog, so it stays until dismissDialog
            // is called.
            mDialog.setCancelable(false);
            if (mCoverManager != null) {
                mCoverManager.setCoverModeToWindow(mDialog.getWindow(), 1);
            }
            mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            mDialog.show();

            Log.d(TAG, "ClearCover popup is shown");
        }
    }

    public void dismissDialog() {
        // Any exception from dismiss is logged and swallowed, and the dismissal message is logged
        // either way.
        try {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.toString());
        }

        Log.d(TAG, "ClearCover popup is dismissed");
    }

    public class CoverDialog extends Dialog {

        // Special dialog for clear view cover / LED cover
        CoverDialog(Context context) {
            super(context,
                    android.R.style.Theme_Black_NoTitleBar_Fullscreen);

            mContext = context;
            Log.d(TAG, "creating full screen dialog for clear / LED view cover");
            requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_easy_fmpprovider_clearviewcover);
        }

        // Special dialog for sView / sview mini cover
        CoverDialog(Context context, int CoverViewSize) {
            super(context);

            mContext = context;
            Log.d(TAG, "creating normal dialog for sView / sView Mini cover");
            Log.d(TAG, "mCoverViewSize : " + CoverViewSize);
            requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            // NORMAL, SMART and MINI set a layout here; CLEAR and LED never reach this constructor.
            switch (CoverViewSize) {
                case SMART:
                case NORMAL:
                    setContentView(R.layout.activity_easy_fmpprovider_sviewcover);
                    break;
                case MINI:
                    setContentView(R.layout.alarm_alert_cover_mini);
                    break;

            }

        }

        public void setSelector() {
            mSelector = findViewById(R.id.cc_tab_selector);

            if (mSelector != null) {
                mSelector.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "Received key event for AlarmStop");

                        Intent mAlarmAlert = new Intent();
                        mAlarmAlert.setAction("AlarmStopAlert");
                        BroadcastHelper.sendBroadcast(mContext, mAlarmAlert);

                    }

                });

                mSelector.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event)
        {
            boolean result;
            boolean isUp;

            // skip for cover elements covered keys
            if (event.getAction() == KeyEvent.ACTION_UP) {
                isUp  = true;
            } else {
                isUp  = false;
            }

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HOME:
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_POWER:
                case KeyEvent.KEYCODE_CAMERA:
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_FOCUS:
                case KeyEvent.KEYCODE_ZOOM_IN:
                case KeyEvent.KEYCODE_ZOOM_OUT:
                    // For the listed keys, the down event is consumed by returning true without
                    // dispatch, and only the release reaches the default Dialog handling. For
                    // example, pressing volume down gives a swallowed ACTION_DOWN and then a
                    // dispatched ACTION_UP.
                    if (isUp) {
                        Log.d(TAG, "Received key event for AlarmSnooze");
                        result = super.dispatchKeyEvent(event);
                    } else {
                        result = true;
                    }
                    break;
                default:
                    // Keys outside the list are dispatched normally on both press and release.
                    result = super.dispatchKeyEvent(event);
                    break;
            }
            return result;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Log.d(TAG, "onTouchEvent event = " + event);
            // Only logs the touch and leaves its handling to the Dialog default.
            return super.onTouchEvent(event);
        }
    }
}

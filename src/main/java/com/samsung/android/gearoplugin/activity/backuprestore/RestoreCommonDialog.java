/*
 * Shows a restore progress dialog built on CommonDialog, filling and updating the base-class
 * fields mDialog, mProgressBar and mProgressBarPercentTV. createDialog inflates the restore
 * layout, hands it to the base class's view lookup and form setup, then builds and shows an
 * AlertDialog that swallows key events, ignores outside touches and keeps the screen on. The
 * progress methods only touch base-class views, so callers use them after createDialog has run.
 */
package com.samsung.android.gearoplugin.activity.backuprestore;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.util.Log;

import java.text.NumberFormat;
import java.util.Locale;

public class RestoreCommonDialog extends CommonDialog {
    private static final String TAG =
            RestoreCommonDialog.class.getSimpleName();
    private Context mContext = null;

    public RestoreCommonDialog(Context context) {
        super(context, 1, 5, 0);
        mContext = context;
    }

    @Override
    public void createDialog() {
        Log.i(TAG, "createDialog()");
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogContent = li.inflate(R.layout.common_dialog_restoretemplate, null);

        // The content's views are looked up and formed before the dialog is built around that
        // content.
        getResourceID(dialogContent);
        makeDialogForm();
        // AlertDialog.Builder resolves its theme from this context, so the host activity's theme
        // is changed first; this also changes that activity's own theme.
        if (mContext != null && mContext instanceof Activity) {
            ((Activity) mContext).setTheme(R.style.Theme_AppCompat_DayNight);
        }
        mDialog = new AlertDialog.Builder(mContext).setView(dialogContent).create();
        mDialog.setCancelable(true);
        // Although cancelable is true, the key listener below consumes Back too, so neither keys
        // nor outside touches close the dialog.
        mDialog.setCanceledOnTouchOutside(false);
        // Consume every key event so the dialog cannot be dismissed by keys
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        // The base class's dismiss listener runs whenever the dialog goes away.
        mDialog.setOnDismissListener(mOnDismissListener);

        mDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        // Keeps the display awake while the dialog's window is showing.
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setDialogWindowForm();
        mDialog.show();
        setTitle(mContext.getString(R.string.button_restore));
        setMessage(mContext.getString(R.string.setting_restoring));

    }

    public void updateProgressOnProgressBar(int progress) {
        mProgressBar.setProgress(progress);
    }

    // Shows the progress as a locale-formatted percentage.
    public void updateProgressOnTextView(int progress) {
        // The configuration locale decides the digit style, while the percent sign is always
        // appended after it, so 42 becomes "42%" in an English locale.
        Locale current = mContext.getResources().getConfiguration().locale;
        NumberFormat nf = NumberFormat.getNumberInstance(current);
        String progresslevel = nf.format(progress) + "%";
        mProgressBarPercentTV.setText(progresslevel);

    }

    /**
     * Returns the bar's stored value, even while it is indeterminate.
     */
    public int getProgress() {
        return mProgressBar.getProgress();
    }

    /**
     * While indeterminate, the bar animates without showing its value; progress set meanwhile is
     * still stored.
     */
    public void setIndeterminate(boolean indeterminate) {
        mProgressBar.setIndeterminate(indeterminate);
    }
}

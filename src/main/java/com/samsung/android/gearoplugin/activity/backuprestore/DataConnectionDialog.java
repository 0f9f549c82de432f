/*
 * Decides from the active network whether the cloud backup and restore screen may open at once or
 * needs the user's consent, and shows that consent dialog. The two static checks read the same
 * network info and never both return true; when the phone is offline, both return false. A caller
 * sets the OK and Retry listeners, then calls one of the three show methods. Each show method
 * dismisses the last dialog before building a fresh one, so at most one is up per instance.
 */
package com.samsung.android.gearoplugin.activity.backuprestore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.Log;

/**
 * Before a cloud backup or restore: over Wi-Fi the screen may open at once; over mobile data the
 * user is first warned that data charges may apply (OK goes on, Retry checks the network again).
 */
public class DataConnectionDialog {
    private static final String TAG = DataConnectionDialog.class.getSimpleName();

    private final Context mContext;
    private AlertDialog mDialog;
    private View.OnClickListener mOkListener;
    private View.OnClickListener mRetryListener;

    public DataConnectionDialog(Context context) {
        mContext = context;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service the result is null, which both checks treat as offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** True when the phone is online over Wi-Fi (or another non-mobile network). */
    public static boolean canDisplayBNRActivity(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Any connected type other than TYPE_MOBILE passes; no network, or one that is still
        // connecting, gives false.
        boolean result = info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_MOBILE;
        Log.d(TAG, "canDisplayBNRActivity : " + result);
        return result;
    }

    /** True when the phone is online over mobile data only, so the user must agree first. */
    public static boolean needToDisplayDataConnectionDialog(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        boolean result = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
        Log.d(TAG, "needToDisplayDataConnectionDialog : " + result);
        return result;
    }

    public void setOnOkClickListener(View.OnClickListener listener) {
        mOkListener = listener;
    }

    public void setOnRetryClickListener(View.OnClickListener listener) {
        mRetryListener = listener;
    }

    public void showDataConnectionDialog() {
        show(mContext.getString(R.string.data_connection_dialog_message));
    }

    public void showDataConnectionDialogOnClickBackupThroughGear(long size, String unit) {
        // The size is joined to its unit with a space, so 25 and "MB" fill the string's
        // placeholder as "25 MB".
        show(mContext.getString(R.string.data_connection_dialog_backup_message, size + " " + unit));
    }

    public void showDataConnectionDialogOnClickRestoreThroughGear(long size, String unit) {
        show(mContext.getString(R.string.data_connection_dialog_restore_message, size + " " + unit));
    }

    private void show(String message) {
        // Closing the previous dialog first keeps repeated calls from stacking dialogs.
        dismiss();
        mDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.data_connection_dialog_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listeners are read when the button is pressed, not when the dialog
                        // is built, so they may be set after showing; they receive null as the
                        // view.
                        if (mOkListener != null) {
                            mOkListener.onClick(null);
                        }
                    }
                })
                .setNegativeButton(R.string.data_connection_dialog_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mRetryListener != null) {
                            mRetryListener.onClick(null);
                        }
                    }
                })
                .create();
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, so a later dismiss does nothing.
        mDialog = null;
    }
}

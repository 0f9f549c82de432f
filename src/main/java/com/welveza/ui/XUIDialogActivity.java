/*
 * Shows one alert dialog at a time inside this activity, choosing the message text from the DIALOG
 * constant passed as an int extra. xuiShowDialog starts the activity or reuses it. onCreate and
 * onNewIntent both route the intent to show, which replaces any dialog already up. Two static
 * fields record the live instance and its dialog ordinal, so other code can ask which dialog is
 * showing or close it. Tapping OK or cancelling ends the activity, and onDestroy clears those
 * fields.
 */
package com.welveza.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.sec.android.fotaprovider.R;
import com.sec.android.fotaprovider.common.Log;
import com.welveza.XDMDmUtils;
import com.welveza.interfaces.XDMDialogInterface;

/**
 * The update client's dialogs: one at a time, named by its DIALOG; OK closes it.
 */
public class XUIDialogActivity extends Activity {
    /**
     * Key of the int extra that holds the DIALOG ordinal.
     */
    public static final String EXTRA_DIALOG = "dialog";

    /**
     * Null and -1 mean no dialog is showing. Both are set in show and cleared together in
     * onDestroy.
     */
    private static XUIDialogActivity g_Current = null;
    private static int g_nCurrentDialog = -1;

    private AlertDialog mDialog;

    /**
     * NEW_TASK lets the start work from a context that is not an activity. SINGLE_TOP sends the
     * intent to onNewIntent when this activity is already on top, instead of stacking a second
     * copy.
     */
    public static void xuiShowDialog(XDMDialogInterface.DIALOG dialog) {
        Context context = XDMDmUtils.getContext();
        Intent intent = new Intent(context, XUIDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The dialog travels as its ordinal and is turned back into a constant in show.
        intent.putExtra(EXTRA_DIALOG, dialog.ordinal());
        context.startActivity(intent);
    }

    /**
     * True when the dialog with this id is the one showing.
     */
    public static boolean xuiCheckDlg(int dialogId) {
        // The comparison is against DIALOG ordinals, as stored by show.
        return g_Current != null && g_nCurrentDialog == dialogId;
    }

    public static void xuiDlgRemove() {
        if (g_Current != null) {
            // The static fields are cleared later, in onDestroy, not here.
            g_Current.finish();
        }
    }

    /**
     * Several dialogs share one message string, and any dialog not listed falls back to the title
     * string as its message.
     */
    private static int message(XDMDialogInterface.DIALOG dialog) {
        switch (dialog) {
            case XUI_DIALOG_DM_CONNECT_FAIL:
                return R.string.STR_DM_CONNECT_FAIL;
            case XUI_DIALOG_DM_ACCESSORY_UNABLE_NETWORK:
                return R.string.STR_DM_UNABLE_NETWORK;
            case XUI_DIALOG_DM_DOWNLOAD_FAIL_RETRY_CONFIRM:
                return R.string.STR_FOTA_DOWNLOAD_FAIL_RETRY_CONFIRM;
            case XUI_DIALOG_DM_DOWNLOAD_FAILED_WIFI_DISCONNECTED:
            case XUI_DIALOG_DM_WIFI_DISCONNECTED:
                return R.string.STR_FOTA_DOWNLOAD_FAIL_WIFI_DISCONNECTED;
            case XUI_DIALOG_DM_DOWNLOAD_FAILED_NETWORK_DISCONNECTED:
                return R.string.STR_FOTA_DOWNLOAD_FAIL_NETWORK_DISCONNECTED;
            case XUI_DIALOG_DL_DOWNLOAD_FAILED:
                return R.string.STR_FOTA_DOWNLOAD_FAIL;
            case XUI_DIALOG_DL_DOWNLOAD_WIFISETTING_COMFIRM:
            case XUI_DIALOG_DL_DM_WIFI_DISCONNECTED_CONFIRM:
                return R.string.STR_FOTA_DOWNLOAD_FAIL_WIFI_SETTINGS_CONFIRM;
            case XUI_DIALOG_DL_DELTA_OVER_SIZE_WIFI_DOWNLOAD:
                return R.string.STR_FOTA_EXCEEDED_MOBILE_NETWORK_FILE_SIZE;
            case XUI_DIALOG_DL_MEMORY_FULL:
                return R.string.STR_ACCESSORY_LOW_MEMORY_DOWNLOAD_PHONE;
            case XUI_DIALOG_DL_DELTACHECK_FAIL:
                return R.string.STR_FOTA_VALIDATION_FAIL;
            case XUI_DIALOG_DM_FINISH:
                return R.string.STR_FOTA_NO_UPDATE;
            case XUI_DIALOG_DM_SERVER_PARTIALLY_OPEN:
                return R.string.STR_FOTA_DOWNLOAD_SERVER_LIMIT;
            case XUI_DIALOG_DL_UPDATE_PLEASE_WAIT:
            case XUI_DIALOG_DM_ACCESSORY_CONNECTING_CHECK_DEVICE:
            case XUI_DIALOG_DM_ACCESSORY_SYSCOPE_SCANNING:
                return R.string.STR_COMMON_PLEASE_WAIT;
            case XUI_DIALOG_DM_ACCESSORY_CONNECT_FAIL:
                return R.string.STR_ACCESSORY_COMMUNICATION_FAIL;
            case XUI_DIALOG_DM_ACCESSORY_COPY_FAIL:
                return R.string.STR_ACCESSORY_COPY_FAIL;
            case XUI_DIALOG_DM_ACCESSORY_COPY_FAIL_TRY_LATER:
                return R.string.STR_ACCESSORY_COPY_FAIL_TRY_LATER;
            case XUI_DIALOG_DM_ACCESSORY_COPY_TRY_AGAIN:
                return R.string.STR_ACCESSORY_COPY_FAIL_TRY_AGAIN_Q;
            case XUI_DIALOG_DM_ACCESSORY_INSTALL_FAILED:
                return R.string.STR_ACCESSORY_UNABLE_INSTALL;
            case XUI_DIALOG_DM_ACCESSORY_LOW_BATTERY_WATCH:
                return R.string.STR_ACCESSORY_LOW_BATTERY_WATCH;
            case XUI_DIALOG_DM_ACCESSORY_LOW_MEMORY_COPY_WATCH:
                return R.string.STR_ACCESSORY_LOW_MEMORY_COPY_WATCH;
            case XUI_DIALOG_DM_ACCESSORY_LOW_MEMORY_DOWNLOAD_WATCH:
                return R.string.STR_ACCESSORY_LOW_MEMORY_DOWNLOAD_WATCH;
            case XUI_DIALOG_DM_ACCESSORY_LOW_MEMORY_INSTALL_WATCH:
                return R.string.STR_ACCESSORY_LOW_MEMORY_INSTALL_WATCH;
            case XUI_DIALOG_DM_ACCESSORY_SYSCOPE_MODIFIED:
                return R.string.STR_ACCESSORY_DEVICE_MODIFIED;
            case XUI_DIALOG_DM_ACCESSORY_BLOCKED_BY_POLICY_FAILED:
                return R.string.STR_SYSTEMPOLICY_BLOCK_DEVICE_NOTICE;
            case XUI_DIALOG_DL_UPDATE_REPORT:
                return R.string.STR_ACCESSORY_UPDATE_SUCCESS;
            default:
                return R.string.STR_ACCESSORY_SWUPDATE_TITLE;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        show(intent);
    }

    private void show(Intent intent) {
        // A missing extra reads as -1. When no constant comes back, the activity closes without
        // showing anything.
        XDMDialogInterface.DIALOG dialog = XDMDialogInterface.DIALOG.valueOf(intent.getIntExtra(EXTRA_DIALOG, -1));
        if (dialog == null) {
            finish();
            return;
        }
        Log.I("dialog: " + dialog);
        // With SINGLE_TOP a new request can arrive on the same instance, so the earlier dialog is
        // dismissed before the new one takes its place.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        g_Current = this;
        g_nCurrentDialog = dialog.ordinal();
        mDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.STR_ACCESSORY_SWUPDATE_TITLE)
                .setMessage(message(dialog))
                .setPositiveButton(R.string.STR_BTN_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // OK and cancel both finish the activity, which then runs onDestroy.
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // A newer instance may already have taken over the static fields, so only the instance
        // that still owns them clears them.
        if (g_Current == this) {
            g_Current = null;
            g_nCurrentDialog = -1;
        }
        super.onDestroy();
    }
}

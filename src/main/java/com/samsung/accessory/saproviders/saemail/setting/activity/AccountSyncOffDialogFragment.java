/*
 * Shows a confirmation dialog with an OK and a Cancel button; only OK reaches the caller, by
 * calling the Callback's onSyncOffStart, while Cancel just dismisses the dialog. The callback
 * lives in a plain field set by newInstance or setCallback, not in the fragment's arguments or
 * saved state.
 */
package com.samsung.accessory.saproviders.saemail.setting.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.samsung.accessory.saproviders.R;

/**
 * Asks before turning off the sync of an email account to the watch; OK tells the callback to
 * start.
 */
public class AccountSyncOffDialogFragment extends DialogFragment {

    public interface Callback {
        void onSyncOffStart();
    }

    /**
     * Not restored when the system recreates the fragment through its default constructor, so it
     * stays null until setCallback is called again.
     */
    private Callback mCallback;

    public static AccountSyncOffDialogFragment newInstance(Callback callback) {
        AccountSyncOffDialogFragment fragment = new AccountSyncOffDialogFragment();
        fragment.mCallback = callback;
        return fragment;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.disable_email_account_sync_off_dlg_body)
                .setPositiveButton(R.string.disable_email_account_sync_off_dlg_button_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With no callback set, OK only closes the dialog.
                                if (mCallback != null) {
                                    mCallback.onSyncOffStart();
                                }
                            }
                        })
                .setNegativeButton(R.string.disable_email_account_sync_off_dlg_button_cancel, null)
                .create();
    }
}

/*
 * Runs the gallery transfer pop-ups through one shared instance so that at most one of its dialogs
 * is up at a time. It records which kind is up in mEnablePopup for getPopupState. Each show method
 * may return early when its own kind is already active, or for the info dialog any kind but
 * FILE_INFO. Otherwise it calls dismissAllDialog, builds a fresh dialog, sets the state and shows
 * it. Button clicks and cancels set the state back to NONE as they call the caller's listener. The
 * low-memory, send-fail and auto-sync dialogs all reuse the mErrorDlg field.
 */
package com.samsung.accessory.goproviders.sagallery.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryTransferAlertDialog.OnDialogButtonClickListener;

public class SAGalleryTransferDailogUtility {

    private final String TAG = SAGalleryTransferDailogUtility.class.getSimpleName();
    /**
     * Created on the first getInstance call and kept in this static field afterwards.
     */
    private static SAGalleryTransferDailogUtility mInstance;

    /**
     * Values stored in mEnablePopup; NONE means none of the tracked dialog kinds is up.
     */
    public static interface DialogType {
        int NONE = 0;
        int LOW_MEMORY = 1;
        int SEND_FAIL = 2;
        int FILE_INFO = 3;
        int PREPAREING = 4;
        int AUTO_TRANSFERRING = 5;
    }

    private SAGalleryTransferAlertDialog mErrorDlg = null;
    private SAGalleryTransferAlertDialog mApplyDlg = null;
    private SAGalleryTransferImageInfoDialog mImageInfoDlg = null;
    private ProgressDialog mPreparingDialog = null;
    private int mEnablePopup = DialogType.NONE;

    public static SAGalleryTransferDailogUtility getInstance() {
        if (mInstance == null) {
            mInstance = new SAGalleryTransferDailogUtility();
        }
        return mInstance;
    }

    public void showLowMemoryDialog(final Context context, final OnDialogButtonClickListener listener) {

        dismissAllDialog();

        if (mErrorDlg == null || !mErrorDlg.isShowing()) {
            mEnablePopup = DialogType.LOW_MEMORY;

            mErrorDlg = new SAGalleryTransferAlertDialog(context);
            mErrorDlg.setTitle(context.getString(R.string.sagallery_image_no_space_dialog_title));
            mErrorDlg.setMessage(context.getString(R.string.sagallery_image_no_space_dialog_message));
            mErrorDlg.setPositiveButton(context.getString(android.R.string.ok), new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mEnablePopup = DialogType.NONE;
                    // The listener is called without a null check, so callers must pass one.
                    listener.onPositiveButtonClick();
                    mErrorDlg.dismiss();
                }
            });

            mErrorDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancel only clears the state; the listener is not told.
                    mEnablePopup = DialogType.NONE;
                }
            });

            mErrorDlg.create();

            mErrorDlg.show();
        }
        Log.d(TAG, "showLowMemoryDialog Created");
    }

    /**
     * Offers retry through onPositiveButtonClick and cancel through onNegativeButtonClick; both
     * clear the state first.
     */
    public void showSendFailDialog(final Context context, final OnDialogButtonClickListener listener) {

        dismissAllDialog();

        if (mErrorDlg != null && mErrorDlg.isShowing()) {
            return;
        }

        mErrorDlg = new SAGalleryTransferAlertDialog(context);

        mEnablePopup = DialogType.SEND_FAIL;

        mErrorDlg = new SAGalleryTransferAlertDialog(context);
        mErrorDlg.setMessage(context.getString(R.string.sagallery_image_copy_failed_dialog_message));
        mErrorDlg.setPositiveButton(context.getString(R.string.retry), new OnClickListener() {

            @Override
            public void onClick(View v) {
                mEnablePopup = DialogType.NONE;
                listener.onPositiveButtonClick();
                mErrorDlg.dismiss();
            }
        });

        mErrorDlg.setNegativeButton(context.getString(R.string.cancel), new OnClickListener() {

            @Override
            public void onClick(View v) {
                mEnablePopup = DialogType.NONE;
                listener.onNegativeButtonClick();
                mErrorDlg.dismiss();
            }
        });

        mErrorDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mEnablePopup = DialogType.NONE;
            }
        });

        mErrorDlg.create();
        mErrorDlg.show();

    }

    public void showImageInfoDialog(final Context context, final String fileName, final String type, final long size) {
        // The info dialog appears only when the state is NONE or FILE_INFO, so any other tracked
        // dialog blocks it, while a second info request replaces the first.
        if (getPopupState()==DialogType.LOW_MEMORY ||
            getPopupState()==DialogType.SEND_FAIL ||
            getPopupState()==DialogType.PREPAREING ||
            getPopupState()==DialogType.AUTO_TRANSFERRING ) {
            return;
        }
        dismissAllDialog();

        if (mImageInfoDlg != null && mImageInfoDlg.isShowing()) {
            return;
        }

        mImageInfoDlg = new SAGalleryTransferImageInfoDialog(context);


        mEnablePopup = DialogType.FILE_INFO;

        mImageInfoDlg = new SAGalleryTransferImageInfoDialog(context);
        mImageInfoDlg.setTitle(context.getString(R.string.sagallery_image_details_title));

        // size is a byte count; the info dialog turns it into KB or MB.
        mImageInfoDlg.setMessage(fileName, type, size);
        mImageInfoDlg.setPositiveButton(context.getString(R.string.ok), new OnClickListener() {

            @Override
            public void onClick(View v) {
                // OK only clears the state and closes the dialog; no caller listener is involved.
                mEnablePopup = DialogType.NONE;
                mImageInfoDlg.dismiss();
            }
        });

        mImageInfoDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mEnablePopup = DialogType.NONE;
            }
        });

        mImageInfoDlg.create();
        mImageInfoDlg.show();

    }

    public void showPreparingDialog(final Context context) {
        // A second call while preparing is ignored, so the spinner already shown stays up.
        if (getPopupState()==DialogType.PREPAREING) {
            return;
        }
        dismissAllDialog();
        mPreparingDialog = new ProgressDialog(context);
        mPreparingDialog.setMessage(context.getString(R.string.checking_files_to_send));
        // Back key and outside taps cannot close it, so callers close it with dismissAllDialog or
        // by showing another dialog from this class.
        mPreparingDialog.setCancelable(false);
        mPreparingDialog.setCanceledOnTouchOutside(false);
        mPreparingDialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progress_spinner));

        mEnablePopup = DialogType.PREPAREING;

        mPreparingDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Resets only when this same dialog closes while the state still says PREPAREING.
                // Example: showSendFailDialog while preparing sets the state to NONE, closes the
                // spinner and then sets SEND_FAIL. Whether this listener runs before or after
                // SEND_FAIL is set, the check leaves the state alone.
                if (dialog == mPreparingDialog && mEnablePopup == DialogType.PREPAREING) {
                    mEnablePopup = DialogType.NONE;
                }
            }
        });

        mPreparingDialog.show();
    }

    /**
     * Skipped while already shown; otherwise it replaces any other dialog from this class,
     * including the preparing spinner.
     */
    public void showAutoSyncStartedDialog(final Context context, final OnDialogButtonClickListener listener) {
        if (getPopupState()==DialogType.AUTO_TRANSFERRING) {
            return;
        }
        dismissAllDialog();

        if (mErrorDlg == null || !mErrorDlg.isShowing()) {
            mEnablePopup = DialogType.AUTO_TRANSFERRING;

            mErrorDlg = new SAGalleryTransferAlertDialog(context);
            mErrorDlg.setTitle(context.getString(R.string.sagallery_image_auto_syncing_dialog_title));
            mErrorDlg.setMessage(context.getString(R.string.sagallery_image_auto_syncing_dialog_message));
            mErrorDlg.setPositiveButton(context.getString(android.R.string.ok), new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mEnablePopup = DialogType.NONE;
                    listener.onPositiveButtonClick();
                    mErrorDlg.dismiss();
                }
            });

            mErrorDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    mEnablePopup = DialogType.NONE;
                    // Unlike the other dialogs, cancelling this one reports to the listener just
                    // as OK does.
                    listener.onPositiveButtonClick();
                }
            });

            mErrorDlg.create();

            mErrorDlg.show();
        }
        Log.d(TAG, "showLowMemoryDialog Created");
    }

    /**
     * Sets no state of its own, so getPopupState reads NONE while it is up and showImageInfoDialog
     * may replace it.
     */
    public void showApplyDialog(final Context context, final OnDialogButtonClickListener listener) {

        dismissAllDialog();

        if (mApplyDlg == null || !mApplyDlg.isShowing()) {
            mApplyDlg = new SAGalleryTransferAlertDialog(context);
            mApplyDlg.setMessage(context.getString(R.string.apply_dialog_message));
            mApplyDlg.setPositiveButton(context.getString(R.string.apply), new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mEnablePopup = DialogType.NONE;
                    listener.onPositiveButtonClick();
                    mApplyDlg.dismiss();
                }
            });

            mApplyDlg.setNegativeButton(context.getString(R.string.discard), new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mEnablePopup = DialogType.NONE;
                    listener.onNegativeButtonClick();
                    mApplyDlg.dismiss();
                }
            });

            // Closes the dialog without calling either listener method.
            mApplyDlg.setNeutralButton(context.getString(R.string.apply_dialog_cancel), new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mEnablePopup = DialogType.NONE;
                    mApplyDlg.dismiss();
                }
            });

            mApplyDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    mEnablePopup = DialogType.NONE;
                }
            });

            mApplyDlg.create();

            mApplyDlg.show();
        }
        Log.d(TAG, "showApplyDialog Created");
    }

    public int getPopupState() {
        return mEnablePopup;
    }

    /**
     * Every show method calls this before building its dialog, unless it returned early. The
     * fields keep their old dialogs after dismissal, which is why each check also asks isShowing.
     */
    public void dismissAllDialog() {
        // The state is reset before dismissing. The preparing dialog's dismiss listener then
        // leaves the state alone, since it is no longer PREPAREING.
        mEnablePopup = DialogType.NONE;

        if (mErrorDlg != null && mErrorDlg.isShowing()) {
            mErrorDlg.dismiss();
        }

        if (mImageInfoDlg != null && mImageInfoDlg.isShowing()) {
            mImageInfoDlg.dismiss();
        }

        if (mPreparingDialog != null && mPreparingDialog.isShowing()) {
            mPreparingDialog.dismiss();
        }

        if (mApplyDlg != null && mApplyDlg.isShowing()) {
            mApplyDlg.dismiss();
        }
    }

}

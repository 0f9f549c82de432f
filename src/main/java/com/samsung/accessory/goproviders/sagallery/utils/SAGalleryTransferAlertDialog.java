/*
 * Builds a custom alert dialog from an inflated layout. Its title, message, check box and buttons
 * stay hidden until their setters show them and fill them in. The constructor makes the dialog
 * untitled, transparent-backed and dimmed, and turns off cancelling by back key or outside touch.
 * It also wires the dialog's cancel event to an optional OnDialogCancelListener. Callers set the
 * parts they need, then call show; create only hands back the already built Dialog. isChecked
 * reads the check box only after setCheckMessage has stored it.
 */
package com.samsung.accessory.goproviders.sagallery.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;

public class SAGalleryTransferAlertDialog {
    private final Dialog mDialog;
    private final LinearLayout mLayout;

    private OnDialogCancelListener mOnDialogCancelListener;
    private int mType;

    private CheckBox mCheckBox;

    public interface OnDialogCancelListener {
        void onCancel();
    }

    public static interface OnDialogButtonClickListener {
        public void onPositiveButtonClick();
        public void onNegativeButtonClick();
    }

    public SAGalleryTransferAlertDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mLayout = (LinearLayout) inflater.inflate(R.layout.gallery_transfer_custom_alert, null);
        mDialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = mDialog.getWindow();
        // Content view, cancel rules, dimming and cancel forwarding are all applied inside this
        // check, so they take effect only when the dialog has a window.
        if(window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            mDialog.setContentView(mLayout);
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);

            WindowManager.LayoutParams lpWindow = window.getAttributes();
            // Dims what lies behind the dialog by 0.3; the flag added below turns the dimming on.
            lpWindow.dimAmount = .3f;
            window.setAttributes(lpWindow);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            mDialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // The listener is read when the cancel happens, so setOnDialogCancelListener
                    // may be called any time after construction.
                    if (mOnDialogCancelListener != null) {
                        mOnDialogCancelListener.onCancel();
                    }
                }
            });
        }
    }

    public void setTitle(String title) {
        TextView titleView = (TextView) mLayout.findViewById(R.id.title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    public void setMessage(String message) {
        TextView msgView = (TextView) mLayout.findViewById(R.id.message);
        // Lets a message longer than the view's height scroll inside the view.
        msgView.setMovementMethod(new ScrollingMovementMethod());
        msgView.setVisibility(View.VISIBLE);
        msgView.setText(message);
    }

    public void setCheckMessage(String message) {
        // Kept in a field so isChecked can read the box later.
        mCheckBox = (CheckBox) mLayout.findViewById(R.id.check);
        mCheckBox.setVisibility(View.VISIBLE);
        mCheckBox.setText(message);
        View checkViewParent = (View) mLayout.findViewById(R.id.message);
        // Drops the message view's bottom padding so the check box sits right below the text;
        // start, top and end padding are kept.
        checkViewParent.setPadding(
                checkViewParent.getPaddingStart(),
                checkViewParent.getPaddingTop(),
                checkViewParent.getPaddingEnd(),
                0);

    }


    /**
     * All buttons share this parent, which stays hidden until any button setter runs.
     */
    private void setButtonParentVisibility(int visibility) {
        View parentBtn = (View) mLayout.findViewById(R.id.btnparent);
        parentBtn.setVisibility(visibility);
    }

    public void setPositiveButton(String buttontext, OnClickListener l) {
        setButtonParentVisibility(View.VISIBLE);
        TextView okBtn = (TextView) mLayout.findViewById(R.id.positive);
        okBtn.setText(buttontext);
        okBtn.setVisibility(View.VISIBLE);
        okBtn.setOnClickListener(l);
    }

    public void setNegativeButton(String buttontext, OnClickListener l) {
        setButtonParentVisibility(View.VISIBLE);
        TextView cancelBtn = (TextView) mLayout.findViewById(R.id.negative);
        cancelBtn.setText(buttontext);
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setOnClickListener(l);
    }

    public void setNeutralButton(String buttontext, OnClickListener l) {
        setButtonParentVisibility(View.VISIBLE);
        TextView neutralBtn = (TextView) mLayout.findViewById(R.id.neutral);
        neutralBtn.setText(buttontext);
        neutralBtn.setVisibility(View.VISIBLE);
        neutralBtn.setOnClickListener(l);
    }

    /**
     * Returns the dialog built in the constructor; nothing is built here, so show works whether or
     * not this is called first.
     */
    public Dialog create() {
        return mDialog;
    }

    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public boolean isShowing() {
        if (mDialog == null) {
            return false;
        }
        return mDialog.isShowing();
    }

    /**
     * Returns false when setCheckMessage was never called, since the box is then not stored.
     */
    public boolean isChecked() {
        boolean bChecked = false;
        if (mCheckBox != null) {
            bChecked = mCheckBox.isChecked();
        }
        return bChecked;
    }

    public void setOnDialogCancelListener(OnDialogCancelListener l) {
        mOnDialogCancelListener = l;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        if (mDialog != null) {
            mDialog.setCanceledOnTouchOutside(cancel);
        }
    }

    /**
     * Replaces the cancel forwarder set in the constructor, so an OnDialogCancelListener set here
     * or earlier stops being called.
     */
    public void setOnCancelListener(OnCancelListener l) {
        mDialog.setOnCancelListener(l);
    }

    public void setSystemDialog() {
        Window window = mDialog.getWindow();
        if (window != null) {
            // A system alert window can appear over other apps' windows, which on Android needs
            // the overlay permission.
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
    }



}

/*
 * Shows a cancelable dialog listing a file's name, type and size, laid out from its own inflated
 * view with a title and one OK button. setMessage fills the three text lines through formatted
 * string resources, turning a byte count into KB or MB. Unlike the alert dialog in the same
 * package, the back key can cancel it, which fires any listener set by setOnCancelListener.
 */
package com.samsung.accessory.goproviders.sagallery.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;

public class SAGalleryTransferImageInfoDialog {
    private final Dialog mDialog;
    private final LinearLayout mLayout;
    private final Context mContext;

    public SAGalleryTransferImageInfoDialog(Context context) {
        mContext = context;
        mDialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = LayoutInflater.from(context);
        mLayout = (LinearLayout) inflater.inflate(R.layout.gallery_transfer_image_info_dialog, null);
        mDialog.setContentView(mLayout);
        mDialog.setCancelable(true);
    }

    public void setTitle(String title) {
        TextView titleView = (TextView) mLayout.findViewById(R.id.title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    public void setMessage(String fileName, String type, long size) {
        long sizeValue;
        String sizeNumber;
        String sizeUnit;
        TextView nameView = (TextView) mLayout.findViewById(R.id.file_name);
        nameView.setText(mContext.getResources().getString(R.string.sagallery_image_details_name, fileName));

        TextView typeView = (TextView) mLayout.findViewById(R.id.file_type);
        typeView.setText(mContext.getResources().getString(R.string.sagallery_image_details_type, type));

        // Size in KB, shown in MB above 1024 KB
        sizeValue = size / 1024;
        // Example: 3,500,000 bytes gives 3417 KB after integer division, which is over 1024, so
        // 3417 / 1024.0 shows "3.34" MB. 500,000 bytes shows "488" KB, exactly 1024 KB stays in
        // KB, and under 1024 bytes shows "0" KB.
        if (sizeValue > 1024) {
            // The MB value is based on whole KB, and String.format uses the default locale, so the
            // decimal mark may be a comma.
            sizeNumber = String.format("%.2f", sizeValue / 1024.0f);
            sizeUnit = "MB";
        } else {
            sizeNumber = "" + sizeValue;
            sizeUnit = "KB";
        }

        TextView sizeView = (TextView) mLayout.findViewById(R.id.file_size);
        sizeView.setText(mContext.getResources().getString(R.string.sagallery_image_details_size, sizeNumber, sizeUnit));
    }

    /**
     * The button row stays hidden until setPositiveButton makes it visible.
     */
    private void setButtonParentVisiblility(int visiblity) {
        View parentBtn = (View) mLayout.findViewById(R.id.btnparent);
        parentBtn.setVisibility(visiblity);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener l) {
        mDialog.setOnCancelListener(l);
    }

    public void setPositiveButton(String buttontext, OnClickListener l) {
        setButtonParentVisiblility(View.VISIBLE);
        TextView okBtn = (TextView) mLayout.findViewById(R.id.positive);
        okBtn.setText(buttontext);
        okBtn.setVisibility(View.VISIBLE);
        okBtn.setOnClickListener(l);
    }
    /**
     * Returns the dialog built in the constructor; nothing is built here, so show works without
     * it.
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

}

/*
 * Shows an alert for the image whose path arrives in the "path" intent extra, with a replace
 * button, a cancel button and an "apply to all items" check box. Each button sends one of four
 * local broadcast actions (replace or cancel, for one item or for all) and then closes the
 * activity. Cancelling the dialog any other way sends a separate cancel_send action instead. The
 * click and cancel listeners all work on the shared mDialog field, and every broadcast goes
 * through one LocalBroadcastManager that is created on first use.
 */
package com.samsung.accessory.goproviders.sagallery.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.samsung.accessory.goproviders.R;

public class SAGalleryDialogActivity extends Activity  {
    private static final String TAG = SAGalleryDialogActivity.class.getSimpleName();

    private LocalBroadcastManager mLocalBroadCastManager;
    private SAGalleryTransferAlertDialog mDialog;

    /**
     * Sends cancel_send for any message it gets; the cancel listener posts it with a 100 ms delay,
     * so the broadcast goes out after finish() has been called instead of inside the listener.
     */
    private Handler mCancelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            sendDuplicateFileBroadCast("com.samsung.accessory.goproviders.sagallery.cancel_send");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the fade animation applies to the opening transition.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        super.onCreate(savedInstanceState);

        // On API 21 and above the layout extends behind a transparent status bar; the translucent
        // flag must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added for setStatusBarColor
        // to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        Log.d(TAG, "onCreate");

        Intent intent = getIntent();
        String imagePath = intent.getStringExtra("path");
        mDialog = new SAGalleryTransferAlertDialog(this);
        mDialog.setTitle(getString(R.string.sagallery_image_replace_dialog_title));
        // Only the file name is shown, taken after the last '/': "/sdcard/DCIM/a.jpg" gives
        // "a.jpg", and a path with no '/' gives lastIndexOf -1, so the whole string is used.
        mDialog.setMessage(getString(R.string.sagallery_image_replace_dialog_message, imagePath.substring(imagePath.lastIndexOf("/") + 1)));
        mDialog.setCheckMessage(getString(R.string.apply_to_all_items));
        // Outside touches do not close the dialog, so it ends only through a button or the cancel
        // listener.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setPositiveButton(getString(R.string.replace), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the check box is ticked, the _all action is sent instead of the _one
                // action; the negative button below follows the same rule.
                if (mDialog != null) {
                    if (mDialog.isChecked()) {
                        Log.d(TAG, "onClick replace REPLACE_ALL");
                        sendDuplicateFileBroadCast("com.samsung.accessory.goproviders.sagallery.replace_all");
                    } else {
                        Log.d(TAG, "onClick replace REPLACE_ONE");
                        sendDuplicateFileBroadCast("com.samsung.accessory.goproviders.sagallery.replace_one");
                    }
                    mDialog.dismiss();
                    finish();
                }
            }
        });
        mDialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    if (mDialog.isChecked()) {
                        Log.d(TAG, "onClick replace CANCEL_ALL");
                        sendDuplicateFileBroadCast("com.samsung.accessory.goproviders.sagallery.cancel_all");
                    } else {
                        Log.d(TAG, "onClick replace CANCEL_ONE");
                        sendDuplicateFileBroadCast("com.samsung.accessory.goproviders.sagallery.cancel_one");
                    }

                    mDialog.dismiss();
                    finish();
                }
            }
        });
        // A cancel that does not come from either button sends neither a replace choice nor a
        // cancel choice, only cancel_send through mCancelHandler.
        mDialog.setOnDialogCancelListener(new SAGalleryTransferAlertDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                Log.d(TAG, "OnDialogCancelListener onCancel CANCEL_SEND");
                mCancelHandler.sendEmptyMessageDelayed(0, 100);
                finish();
            }
        });

        mDialog.show();
    }

    /**
     * The broadcast Intent carries only the action string, and it reaches only receivers
     * registered with LocalBroadcastManager in this process.
     */
    private void sendDuplicateFileBroadCast(String command) {
        if (mLocalBroadCastManager == null) {
            mLocalBroadCastManager = LocalBroadcastManager.getInstance(SAGalleryDialogActivity.this);
        }

        Intent intent = new Intent(command);
        mLocalBroadCastManager.sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Overridden so the fade animation also plays when the activity closes through any button or
     * cancel path.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }
}

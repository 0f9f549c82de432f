/*
 * Shows the current device's EID as selectable text and as a QR code. `onStart` resolves the
 * activity and views, reads the EID for the current device address from `eSIMUtil` and then calls
 * `setQRCOdeImage`. That method encodes the stored `mEID` into a bitmap for the image view. The
 * EID must be set before encoding, which is why the QR step runs last.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.esim.android.EsimLog;
import com.samsung.android.gearoplugin.esim.android.eSIMUtil;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

public class HMEIDInformationFragment extends BaseFragment {
    private static String TAG = HMEIDInformationFragment.class.getSimpleName();

    private Activity mContext = null;
    private ImageView mQRImageView;
    private TextView mEIDTextView;
    private String mEID;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        return inflater.inflate(R.layout.device_eid_information, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mContext == null) {
            mContext = this.getActivity();
        }
        // Views are looked up through the activity, which works because the fragment's view is
        // attached by the time `onStart` runs.
        mQRImageView = (ImageView) this.getActivity().findViewById(R.id.eid_qr_code);
        mEIDTextView = (TextView) this.getActivity().findViewById(R.id.eid_text);
        String btAddress = HostManagerUtils.getCurrentDeviceID(mContext);

        mEID = eSIMUtil.getSecondaryDeviceEID(btAddress);
        EsimLog.d(TAG, "onStart btAddress: " + btAddress + " EID: " + mEID);
        mEIDTextView.setText(mEID);
        mEIDTextView.setTextIsSelectable(true);
        setQRCOdeImage();
    }

    /**
     * Encodes `mEID` at a 124dp square. For example, at densityDpi 480 this is 124 × 3 = 372
     * pixels. If encoding throws `WriterException`, the image view keeps its previous content.
     */
    private void setQRCOdeImage() {
        QRCodeWriter writer = new QRCodeWriter();
        try {
            int codeSize = 124;
            int realCodeSize = (int) getDpToPixel(mContext, codeSize);
            BitMatrix bitMatrix = writer.encode(mEID, BarcodeFormat.QR_CODE, realCodeSize, realCodeSize);
            int WIDTH = bitMatrix.getWidth();
            int HEIGHT = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.RGB_565);
            // Copies each matrix module into the bitmap, using black for set modules and white for
            // clear ones. `RGB_565` is used because no transparency is needed.
            for (int x = 0; x < WIDTH; x++) {
                for (int y = 0; y < HEIGHT; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK: Color.WHITE);
                }
            }
            mQRImageView.setImageBitmap(bmp);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales by densityDpi / 160, so 160 dpi maps 1dp to 1px. Any exception leaves the result at
     * 0, which then becomes the requested QR size.
     */
    public static float getDpToPixel(Context context, int dp) {
        float pixel = 0;
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            pixel = dp * (metrics.densityDpi / 160f);
        } catch (Exception e) {
        }
        Log.d(TAG, "pixel = " + pixel);
        return pixel;
    }

    /**
     * Clears inherited action bar buttons and sets the same label as both the action bar title and
     * the activity title.
     */
    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.device_information_eid_option_label);
        this.getActivity().setTitle(R.string.device_information_eid_option_label);
    }
}

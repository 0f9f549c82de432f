/*
 * Displays the current wearable's IMEI as text and as a QR code. onStart takes the device ID from
 * HostManagerUtils and asks eSIMUtil for the IMEI tied to it, then shows the IMEI in the text
 * view. It then calls setQRCOdeImage, which uses ZXing's QRCodeWriter to encode the same string
 * into a square bitmap.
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

public class HMIMEIInformationFragment extends BaseFragment {
    private static String TAG = HMIMEIInformationFragment.class.getSimpleName();
    private Activity mContext = null;

    private String mIMEI;
    private ImageView mQRImageView;
    private TextView mIMEITextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        return inflater.inflate(R.layout.device_imei_information, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The first activity seen is kept; later onStart calls reuse it rather than reading
        // getActivity() again.
        if (mContext == null)
            mContext = getActivity();

        mQRImageView = (ImageView) getActivity().findViewById(R.id.imei_qr_code);
        mIMEITextView = (TextView) getActivity().findViewById(R.id.imei_text);

        String btAddress = HostManagerUtils.getCurrentDeviceID(mContext);
        mIMEI = eSIMUtil.getSecondaryDeviceIMEI(btAddress);
        EsimLog.d(TAG, "onStart btAddress: " + btAddress + " IMEI: " + mIMEI);
        mIMEITextView.setText(mIMEI);

        setQRCOdeImage();

    }

    /**
     * The target size is 124 dp in pixels, for example 372 px at densityDpi 480. Each BitMatrix
     * cell that is set becomes a black pixel and every other cell becomes white, so RGB_565 is
     * enough for the bitmap. On a WriterException the image view keeps whatever it showed before.
     */
    private void setQRCOdeImage() {
        QRCodeWriter writer = new QRCodeWriter();
        try {

            int size = (int) getDpToPixel(mContext, 124);
            BitMatrix bitMatrix = writer.encode(mIMEI, BarcodeFormat.QR_CODE, size, size);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            mQRImageView.setImageBitmap(bmp);

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Multiplies dp by densityDpi/160 and returns the float, which the caller truncates. Any
     * exception, including one from a null context, leaves the result at 0.
     */
    public static float getDpToPixel(Context context, int dp) {
        float px = 0;

        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            px = dp * (metrics.densityDpi / 160f);
        } catch (Exception e) {

        }
        Log.d(TAG, "pixel = " + px);
        return px;
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.device_information_imei_option_label);
        // The activity's own title is set to the same string as the action bar title.
        getActivity().setTitle(R.string.device_information_imei_option_label);
    }
}

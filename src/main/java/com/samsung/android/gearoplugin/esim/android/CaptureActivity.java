/*
 * Runs a camera preview on a SurfaceView and hands each preview frame to a zxing QR reader. The
 * camera starts only when the surface is valid and the camera permission is granted, so either
 * surfaceCreated or the permission result may be the call that opens it. onPause and
 * surfaceDestroyed release it. Decoded text goes to onCodeFound, which either passes it on and
 * ends the screen or shows an error hint.
 */
package com.samsung.android.gearoplugin.esim.android;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.samsung.android.gearoplugin.R;

/**
 * Scans the carrier's eSIM QR code with the camera. A code holding an activation code
 * ("LPA:1$...") is sent to the watch as a profile download and the screen ends with RESULT_OK;
 * any other code is refused with a message and scanning goes on. Without the camera the screen
 * ends with RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = CaptureActivity.class.getSimpleName();
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    private static final String ACTIVATION_CODE_PREFIX = "LPA:";

    private String mDeviceId;
    private Camera mCamera;
    private SurfaceHolder mHolder;
    private TextView mHintView;
    private final QRCodeReader mReader = new QRCodeReader();
    /**
     * Set while a frame is being decoded, so a frame that arrives in the meantime is dropped
     * rather than decoded.
     */
    private boolean mDecoding = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esim_capture);
        // The watch's id, sent along with the activation code.
        mDeviceId = getIntent().getStringExtra("deviceid");
        mHintView = (TextView) findViewById(R.id.capture_hint);
        mHintView.setText(R.string.esim_scan);
        SurfaceView preview = (SurfaceView) findViewById(R.id.capture_preview);
        mHolder = preview.getHolder();
        mHolder.addCallback(this);
        // Without the permission, the camera waits for onRequestPermissionsResult; with it,
        // surfaceCreated starts the camera.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty result array counts as denied and cancels the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                EsimLog.d(TAG, "camera permission denied");
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the camera while the screen is paused; it is opened again only through
        // surfaceCreated or the permission result.
        stopCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopCamera();
    }

    private void startCamera() {
        // Returns early when a camera is already open, so the two start paths cannot open it
        // twice. It also returns early when there is no valid surface to preview on yet.
        if (mCamera != null || mHolder.getSurface() == null || !mHolder.getSurface().isValid()) {
            return;
        }
        try {
            mCamera = Camera.open();
            if (mCamera == null) {
                // Camera.open() returns null on a phone without a back camera; throwing here sends
                // that case down the same cancel path as an open failure.
                throw new RuntimeException("no back camera");
            }
            mCamera.setPreviewDisplay(mHolder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            EsimLog.e(TAG, "camera failed : " + e.getMessage());
            stopCamera();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void stopCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mDecoding || data == null) {
            return;
        }
        mDecoding = true;
        // Each frame is read as a full-size luminance image of the preview size, with no cropping
        // or mirroring.
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            onCodeFound(result.getText());
        } catch (ReaderException e) {
            // No code in this frame; the next frame is tried.
        } finally {
            // Clears the reader's state after every frame, whether or not a code was found, before
            // the next frame is taken.
            mReader.reset();
            mDecoding = false;
        }
    }

    /**
     * An activation code goes to the watch; anything else is refused.
     */
    void onCodeFound(String text) {
        // The prefix test ignores case, so "lpa:1$..." is also accepted; the original text, not
        // the upper-cased copy, is what gets sent.
        if (text != null && text.toUpperCase().startsWith(ACTIVATION_CODE_PREFIX)) {
            EsimLog.d(TAG, "activation code found");
            // The camera stops first, so no later frame can reach onCodeFound after the code has
            // been sent.
            stopCamera();
            eSIMUtil.sendProfileDownload(mDeviceId, "activation_code", text);
            setResult(RESULT_OK);
            finish();
        } else {
            EsimLog.d(TAG, "not an eSIM QR code");
            // The camera stays on, and the next decoded frame is checked again.
            mHintView.setText(R.string.esim_qrcode_error_desc);
        }
    }
}

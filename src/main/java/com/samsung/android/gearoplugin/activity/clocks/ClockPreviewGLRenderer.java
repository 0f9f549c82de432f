/*
 * Draws the watch face preview on a GL surface and reports drawing progress and captured frames.
 * Settings screens change its static fields, so every renderer instance sees the same colour,
 * background, complications and flags, and each onDrawFrame consumes the one-shot flags. A frame
 * first clears to the dial colour, then writes a PNG if a capture file name is pending. It then
 * tells the sync interface either that drawing of a newly passed clock type started or that
 * drawing is done.
 */
package com.samsung.android.gearoplugin.activity.clocks;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.gearoplugin.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the analog watch face preview. The settings screens change what it draws through
 * static setters (background image, dial colour, complications, hands) and it redraws on the next
 * frame; a save asks it to write the next frame to a PNG file and then run the captured action on
 * the main thread.
 */
public class ClockPreviewGLRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = ClockPreviewGLRenderer.class.getSimpleName();

    /**
     * Black, used whenever setNEOcolor gets null or fewer than three components.
     */
    private static final float[] DEFAULT_COLOR = {0f, 0f, 0f};
    /** Whether the face shows its day and date button. */
    public static boolean DayDateButton = false;
    private static float[] sNEOColor = DEFAULT_COLOR;
    private static String sBGImageType = null;
    private static String sBGImageFileName = null;
    private static ComplicationSet sComplicationSet = new ComplicationSet();
    private static boolean sComplicationTextureReset = false;
    private static boolean sRedrawHands = false;
    private static boolean sDrawContinuously = false;
    private static String sScreenCaptureFileName = null;
    private static Runnable sScreenCapturedAction = null;

    private final Context mContext;
    private String mClockType = null;
    private ClockPreviewGLSurfaceView.IClockRenderingSync mRenderSync = null;
    private int mWidth;
    private int mHeight;

    public ClockPreviewGLRenderer(Context context) {
        mContext = context;
    }

    public static void initCompliTexture() {
        sComplicationTextureReset = true;
    }

    /** The complications to draw; with clear the old ones are removed first. */
    public static void setComplicationClock(ComplicationSet complicationSet, boolean redraw, boolean clear) {
        Log.d(TAG, "setComplicationClock " + complicationSet.getAllId() + " clear " + clear);
        sComplicationSet = complicationSet;
        // Either flag asks the next frame to rebuild the complication textures; with both false
        // only the set is replaced.
        if (clear || redraw) {
            sComplicationTextureReset = true;
        }
    }

    public static void setComplicationColor() {
        sComplicationTextureReset = true;
    }

    public static void setClockHand() {
        sRedrawHands = true;
    }

    public static void setNEOcolor(float[] rgb) {
        // Only the first three values are read, as red, green and blue in the range 0 to 1.
        sNEOColor = rgb != null && rgb.length >= 3 ? rgb : DEFAULT_COLOR;
    }

    public static void setAsBGimage(String type, String fileName) {
        sBGImageType = type;
        sBGImageFileName = fileName;
    }

    public static void setGLdrawingFlagContineously() {
        sDrawContinuously = true;
    }

    public static void setScreenCaptureFileName(String fileName) {
        sScreenCaptureFileName = fileName;
    }

    public static void setmScreenCapturedAction(Runnable action) {
        sScreenCapturedAction = action;
    }

    /** The clock type to draw; the sync interface hears when drawing starts and is done. */
    public void passClockType(String clockType, ClockPreviewGLSurfaceView.IClockRenderingSync sync) {
        mClockType = clockType;
        mRenderSync = sync;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 0f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mWidth = width;
        mHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The dial colour is the clear colour with full alpha, so it fills the whole surface each
        // frame.
        GLES20.glClearColor(sNEOColor[0], sNEOColor[1], sNEOColor[2], 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // The reset and redraw requests are one-shot: they are cleared on the first frame after
        // they are set.
        sComplicationTextureReset = false;
        sRedrawHands = false;
        // Capture waits until onSurfaceChanged has given a size; the name is cleared afterwards
        // even when writing failed, so a failed capture is not retried.
        if (sScreenCaptureFileName != null && mWidth > 0 && mHeight > 0) {
            captureFrame(sScreenCaptureFileName);
            sScreenCaptureFileName = null;
        }
        // The first frame after passClockType reports the start and clears the type. Later frames
        // report done, except the one frame right after setGLdrawingFlagContineously, since that
        // flag is reset at the end of each frame.
        if (mRenderSync != null && mClockType != null) {
            mRenderSync.informDrawingStarted(mClockType);
            mClockType = null;
        } else if (mRenderSync != null && !sDrawContinuously) {
            mRenderSync.informDrawingDone();
        }
        sDrawContinuously = false;
    }

    private void captureFrame(String fileName) {
        // Four bytes per RGBA pixel, e.g. 360 by 360 needs 518400 bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(mWidth * mHeight * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
        // GL rows start at the bottom.
        android.graphics.Matrix flip = new android.graphics.Matrix();
        // A y scale of -1 turns the image upside down in one copy.
        flip.preScale(1f, -1f);
        Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, mWidth, mHeight, flip, false);
        try (FileOutputStream fos = new FileOutputStream(fileName)) {
            flipped.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            Log.e(TAG, "captureFrame " + e);
            return;
        }
        // The action runs only after the PNG is written; it is posted to the main looper because
        // onDrawFrame runs on the GLSurfaceView render thread.
        if (sScreenCapturedAction != null) {
            new Handler(Looper.getMainLooper()).post(sScreenCapturedAction);
        }
    }
}

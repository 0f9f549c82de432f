package com.samsung.android.gearoplugin.activity.clocks;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import com.samsung.android.gearoplugin.util.Log;

/**
 * GLSurfaceView implementation for ClockPreview
 */
public class ClockPreviewGLSurfaceView extends GLSurfaceView
{
    private static final String TAG = ClockPreviewGLSurfaceView.class.getSimpleName();

    ClockPreviewGLSurfaceView mClockPreviewGLSurfaceView = null;
    private ClockPreviewGLRenderer mRenderer = null;
    private volatile Handler mRenderModeHandler = null;

    /**
     * The renderer reports drawing start and end. The view renders continuously in between and
     * returns to on-demand rendering afterwards.
     */
    private final IClockRenderingSync mRenderSyncIface = new IClockRenderingSync() {

        /**
         * 1. Sets the renderMode to RENDERMODE_CONTINUOUSLY through setClockType
         * 2. This api will be called by renderer
         */
        @Override
        public void informDrawingStarted(String clockType) {
            Log.e(TAG, "informDrawingStarted from Renderer  ");
            mClockPreviewGLSurfaceView.setClockType(clockType);
        }

        /**
         * 1. This api will be called by renderer
         * 2.Set the renderMode to RENDERMODE_WHEN_DIRTY once drawing is completed
         */
        @Override
        public void informDrawingDone() {
            Log.e(TAG, "informDrawingDone from Renderer  ");

            // Switch back to on-demand rendering after a 200ms delay
            if (mRenderModeHandler == null) {
                mRenderModeHandler = new Handler();
            }
            mRenderModeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mClockPreviewGLSurfaceView
                            .setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                }
            }, 200);
        }
    };

    public ClockPreviewGLSurfaceView(Context context) {
            super(context);
            // OpenGL ES 2 context with an RGBA 8-8-8-8 surface, a 16-bit depth buffer and no
            // stencil. The surface is drawn above other windows.
            setEGLContextClientVersion(2);
            setZOrderOnTop(true);
            setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            // Translucent surface so the background stays clear
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
            mRenderer = new ClockPreviewGLRenderer(context);
            setRenderer(mRenderer);
            //Stop the drawing
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            // This field always refers to this view. The sync callbacks reach the view through it.
            mClockPreviewGLSurfaceView = this;
    }

    /**
     * Continuous rendering is switched on before the renderer gets the clock type, so frames are
     * drawn while it works.
     */
    public void setClockType(String value) {
        Log.e(TAG, "setClockType :: " + value);

        Handler renderModeHandler = mRenderModeHandler;
        if (renderModeHandler != null) {
            renderModeHandler.removeCallbacksAndMessages(null);
        }
        //start the Drawing
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        mRenderer.passClockType(value, mRenderSyncIface);
    }

    public interface IClockRenderingSync {
        void informDrawingStarted(String clockType);
        void informDrawingDone();

    }
}

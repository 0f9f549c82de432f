/*
 * Paints a full-screen background, either by clearing the colour and depth buffers or by drawing a
 * textured quad, and cross-fades between two background textures. Transitioner runs when the GL
 * thread is idle. It takes a pending bitmap, flips mCurrent between slots 0 and 1, uploads the
 * bitmap into that slot through setBitmapTexture, and sets mDelta to +0.01 or -0.01. Each
 * drawInter call then moves mConvRatio by mDelta and mixes the two textures by that ratio with
 * bindMixed until the ratio reaches 0 or 1. When enableBlending(true) is set, each uploaded bitmap
 * is first shrunk, center-cropped, box-blurred and faded by load.
 */
package com.sec.android.crop.glcore;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.samsung.android.gearoplugin.util.Log;
import com.sec.android.crop.glrenderer.GLCanvas;
import com.sec.android.crop.ui.GLRoot;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

class GlBackground {
    private static final int BLUE_MASK = 255;
    /**
     * Step added to mConvRatio per drawn frame, so a full fade between 0 and 1 takes about 100
     * frames.
     */
    private static final float DEF_DELTA = 0.01f;
    private static final int GREEN_MASK = 65280;
    private static final int GREEN_MASK_SHIFT = 8;
    private static final int KERNEL_SIZE = 9;
    private static final int MAX_COLOR_VALUE = 255;
    private static final int NUM_COLORS = 256;
    /**
     * Lookup table mapping a 9-pixel channel sum to its average: entry t holds t / 9. It is sized
     * 256 * 9 = 2304 so the largest possible sum, 9 * 255 = 2295, stays in range.
     */
    private static final int[] KERNEL_NORM;
    private static final int RADIUS = 4;
    private static final int RED_MASK = 16711680;
    private static final int RED_MASK_SHIFT = 16;
    private static final int START_FADE_X = 96;
    private static final int THUMBNAIL_MAX_X = 128;
    private static final String TAG;
    private Bitmap mBitmap;
    private final GlRootView mGlRootView;
    private GL11 mGL;
    /**
     * Blend weight in [0, 1] passed to bindMixed; drawInter pins it to whichever end it crosses
     * and stops stepping there.
     */
    private float mConvRatio;
    /**
     * Texture slot, 0 or 1, that the last upload went to; drawInter shows only this slot when no
     * fade is running.
     */
    private int mCurrent;
    private float mDelta;
    /**
     * Target size recorded by setBitmapTexture; load crops the bitmap to this aspect ratio.
     */
    private int mHeight;
    private boolean mNeedTransition;
    private boolean mUseClearColor;
    private int[] mTextureActive;
    private int[] mTextureID;
    private final Transitioner mTransitor;
    private boolean mUseTransitioner;
    private int mRsrcID;
    private int mWidth;

    /**
     * Idle callback that starts a transition; each of its paths returns false.
     */
    private class Transitioner implements GLRoot.OnGLIdleListener {
        @Override
        public boolean onGLIdle(GLCanvas canvas, boolean renderRequested) {
            boolean z = false;
            if (!renderRequested) {
                Log.d(TAG, "onGLIdle Transition = " + GlBackground.this.mNeedTransition);
                if (GlBackground.this.mNeedTransition) {
                    GlBackground.this.mNeedTransition = false;
                    // Without a resource id, the transition needs a live pending bitmap. Otherwise
                    // the transition is dropped, because mNeedTransition has already been cleared
                    // above.
                    if (GlBackground.this.mRsrcID == 0) {
                        if (GlBackground.this.mBitmap == null) {
                            return false;
                        }
                        if (GlBackground.this.mBitmap.isRecycled()) {
                            return false;
                        }
                    }
                    // Flips to the other slot so the upload does not overwrite the texture still
                    // on screen. The sign of mDelta then moves the ratio toward the new slot: up
                    // to 1 for slot 1, down to 0 for slot 0.
                    if (GlBackground.this.mCurrent == 0) {
                        GlBackground.this.mCurrent = 1;
                    } else {
                        GlBackground.this.mCurrent = 0;
                    }
                    if (GlBackground.this.mCurrent == 1) {
                        GlBackground.this.mDelta = GlBackground.DEF_DELTA;
                    } else {
                        GlBackground.this.mDelta = -0.01f;
                    }
                    if (GlBackground.this.mBitmap != null) {
                        // Uploads at a nominal 256 x 128, which load uses as the crop aspect when
                        // blurring is on.
                        GlBackground.this.setBitmapTexture(GlBackground.this.mBitmap, 256, 128);
                    }
                    // Clears the pending request and asks for layout, so a frame is drawn and
                    // drawInter starts stepping the ratio.
                    GlBackground.this.mRsrcID = 0;
                    GlBackground.this.mBitmap = null;
                    GlBackground.this.mGlRootView.requestLayout();
                    z = false;
                }
            }
            return z;
        }

        public void destroy() {
            GlBackground.this.mRsrcID = 0;
            GlBackground.this.mBitmap = null;
        }
    }

    static {
        TAG = GlBackground.class.getSimpleName();
        KERNEL_NORM = new int[2304];
        int n = NUM_COLORS * KERNEL_SIZE;
        int i = n - 1;
        while (i >= 0) {
            KERNEL_NORM[i] = i / KERNEL_SIZE;
            i--;
        }
    }

    GlBackground(GL11 gl, GlRootView glRootView) {
        this.mCurrent = 0;
        this.mTextureID = new int[3];
        this.mTextureActive = new int[2];
        this.mNeedTransition = false;
        this.mRsrcID = 0;
        this.mBitmap = null;
        this.mUseClearColor = true;
        this.mUseTransitioner = false;
        this.mConvRatio = 0.0f;
        this.mDelta = 0.0f;
        this.mGL = gl;
        this.mGlRootView = glRootView;
        // Slot 0 pairs with texture unit GL_TEXTURE0 (33984) and slot 1 with GL_TEXTURE1 (33985).
        this.mTextureID[0] = this.mGlRootView.getGLUtilInstance().getBase(0);
        this.mTextureID[1] = this.mGlRootView.getGLUtilInstance().getBase(1);
        this.mTextureID[2] = this.mGlRootView.getGLUtilInstance().getBase(2);
        this.mTextureActive[0] = 33984;
        this.mTextureActive[1] = 33985;
        this.mTransitor = new Transitioner();
    }

    private void drawInter() {
        boolean useBlend = false;
        this.mGL.glActiveTexture(33984);
        // With no step pending and the ratio at an end, only the current slot's texture is bound.
        // Otherwise unit 0 gets texture 0 and bindMixed adds texture 1 on unit 1.
        if (this.mDelta == 0.0f && (this.mConvRatio == 0.0f || this.mConvRatio == 1.0f)) {
            this.mGL.glBindTexture(3553, this.mTextureID[this.mCurrent]);
        } else {
            this.mGL.glBindTexture(3553, this.mTextureID[0]);
            // Example: a ratio of 0.995 plus 0.01 gives 1.005, so the ratio is pinned to 1 and
            // mDelta is cleared. No further layout is requested, and the next call takes the
            // single-texture path. In-range steps request layout so another frame continues the
            // fade.
            float v = this.mConvRatio + this.mDelta;
            if (v > 1.0f) {
                this.mConvRatio = 1.0f;
                this.mDelta = 0.0f;
            } else if (v < 0.0f) {
                this.mConvRatio = 0.0f;
                this.mDelta = 0.0f;
            } else {
                this.mConvRatio = v;
                this.mGlRootView.requestLayout();
            }
            bindMixed(this.mConvRatio);
            useBlend = true;
        }
        this.mGL.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        this.mGL.glMatrixMode(GL10.GL_MODELVIEW);
        this.mGL.glLoadIdentity();
        this.mGL.glScalef(2.0f, 2.0f, 1.0f);
        this.mGL.glMatrixMode(GL10.GL_PROJECTION);
        this.mGL.glLoadIdentity();
        this.mGL.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
        // bindMixed left unit 1 active with texturing enabled; this turns it off and makes unit 0
        // active again so later draws use one texture.
        if (useBlend) {
            this.mGL.glDisable(3553);
            this.mGL.glActiveTexture(33984);
        }
    }

    void draw() {
        if (this.mUseClearColor) {
            // 16640 is GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT.
            this.mGL.glClear(16640);
        } else {
            drawInter();
        }
    }

    public void setClearByColor(boolean enable) {
        this.mUseClearColor = enable;
    }

    void enableBlending(boolean enableTransitioner) {
        this.mUseTransitioner = enableTransitioner;
    }

    /**
     * Uploads into slot mCurrent's texture on that slot's unit. The bitmap that gets uploaded is
     * recycled afterwards: the one passed in, or the blurred copy from load when enableBlending is
     * on.
     */
    private void setBitmapTexture(Bitmap bitmap, int width, int height) {
        int textureId = this.mTextureID[this.mCurrent];
        int textureActive = this.mTextureActive[this.mCurrent];
        this.mGL.glActiveTexture(textureActive);
        this.mGL.glEnable(3553);
        this.mWidth = width;
        this.mHeight = height;
        if (this.mUseTransitioner) {
            bitmap = load(bitmap);
        }
        this.mGL.glBindTexture(3553, textureId);
        if (bitmap != null) {
            GLUtils.texImage2D(3553, 0, bitmap, 0);
            bitmap.recycle();
        }
        // Clamp-to-edge wrapping in both directions, nearest filtering when minifying and linear
        // filtering when magnifying.
        this.mGL.glTexParameterf(3553, 10242, 33071.0f);
        this.mGL.glTexParameterf(3553, 10243, 33071.0f);
        this.mGL.glTexParameterf(3553, 10241, 9728.0f);
        this.mGL.glTexParameterf(3553, 10240, 9729.0f);
        // Unit 1 is left disabled after an upload, so it is enabled only while bindMixed blends.
        if (this.mCurrent == 1) {
            this.mGL.glDisable(3553);
            this.mGL.glActiveTexture(33984);
        }
    }

    /**
     * Example: a 500 x 500 bitmap shrinks to 128 x 128. Against the 256 x 128 target, sratio 0.5
     * is below dratio 1.0, so a 128 x 64 strip starting at y = 32 is taken. A 1000 x 500 bitmap
     * shrinks to 128 x 64 and is used whole.
     */
    private Bitmap load(Bitmap bitmap) {
        int sw;
        int sh;
        int sx;
        int sy;
        Bitmap src = resizeBitmap(bitmap, THUMBNAIL_MAX_X);
        int w = src.getWidth();
        int h = src.getHeight();
        int dw = this.mWidth;
        int dh = this.mHeight;
        float sratio = ((float) w) / ((float) dw);
        float dratio = ((float) h) / ((float) dh);
        if (sratio < dratio) {
            sw = w;
            sh = (int) (dh * sratio);
            sx = 0;
            sy = (h - sh) / 2;
        } else {
            sw = (int) (dw * dratio);
            sh = h;
            sx = (w - sw) / 2;
            sy = 0;
        }
        int[] pixels = new int[(sw * sh)];
        int[] tmpPixels = new int[(sw * sh)];
        src.getPixels(pixels, 0, sw, sx, sy, sw, sh);
        // The first pass blurs rows and writes them transposed; the second blurs the former
        // columns and transposes back, giving a 9 x 9 box blur. Passing sw as the first fade start
        // keeps that pass opaque whenever the strip is no taller than it is wide. The second pass
        // fades original columns from 96 on: with sw = 128, alpha drops from 247 at x = 96 to 0 at
        // x = 127.
        boxBlurFilter(pixels, tmpPixels, sw, sh, sw);
        boxBlurFilter(tmpPixels, pixels, sh, sw, START_FADE_X);
        return Bitmap.createBitmap(pixels, sw, sh, Bitmap.Config.ARGB_8888);
    }

    // Blurs each row horizontally and writes the result transposed, fading alpha out from startFadeX.
    private static void boxBlurFilter(int[] in, int[] out, int width, int height, int startFadeX) {
        int widthMinus1 = width - 1;
        int inIndex = 0;
        for (int i = 0; i < height; i++) {
            int tr = 0;
            int tg = 0;
            int tb = 0;
            // Seeds the running sums for x = 0 with the window -4..4, repeating edge pixels
            // through clamp.
            for (int x = -RADIUS; x <= RADIUS; x++) {
                int rgb = in[clamp(x, 0, widthMinus1) + inIndex];
                tr += (RED_MASK & rgb) >> RED_MASK_SHIFT;
                tg += (GREEN_MASK & rgb) >> GREEN_MASK_SHIFT;
                tb += rgb & BLUE_MASK;
            }
            int ta;
            if (i < startFadeX) {
                ta = MAX_COLOR_VALUE;
            } else {
                // Reached only when height exceeds startFadeX, so the divisor is positive.
                ta = ((height - i) - 1) * MAX_COLOR_VALUE / (height - startFadeX);
            }
            int outIndex = i;
            for (int x = 0; x != width; x++) {
                // Index i + x * height places row i, column x at row x, column i of a height-wide
                // image, which is the transpose. Input alpha is ignored and replaced by ta.
                out[outIndex] = (ta << 24) | (KERNEL_NORM[tr] << RED_MASK_SHIFT)
                        | (KERNEL_NORM[tg] << GREEN_MASK_SHIFT) | KERNEL_NORM[tb];
                // Slides the window: drops the pixel at x - 4 and adds the one at x + 5, so the
                // next output averages x - 3..x + 5. Masked differences are multiples of the
                // channel shift, so the shifts below are exact.
                int rgb1 = in[inIndex + clamp(x - RADIUS, 0, widthMinus1)];
                int rgb2 = in[inIndex + clamp(x + RADIUS + 1, 0, widthMinus1)];
                tr += ((RED_MASK & rgb2) - (RED_MASK & rgb1)) >> RED_MASK_SHIFT;
                tg += ((GREEN_MASK & rgb2) - (GREEN_MASK & rgb1)) >> GREEN_MASK_SHIFT;
                tb += (rgb2 & BLUE_MASK) - (rgb1 & BLUE_MASK);
                outIndex += height;
            }
            inIndex += width;
        }
    }

    /**
     * Limits x to [a, b]; used to repeat edge pixels outside the row.
     */
    private static int clamp(int x,int a,int b){
        if(x < a){
            return a;
        }else {
            return x > b?b:x;
        }
    }

    /**
     * Scales the longer side down to maxSize and keeps the aspect ratio; for example, 1000 x 500
     * with maxSize 128 becomes 128 x 64. Squares take the height branch, and a bitmap already
     * within bounds is returned as is.
     */
    private static Bitmap resizeBitmap(Bitmap bitmap, int maxSize) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int nw = maxSize;
        int nh = maxSize;
        boolean needresize = false;
        if (w > h) {
            if (w > maxSize) {
                needresize = true;
                nh = (h * maxSize) / w;
            }
        } else if (h > maxSize) {
            needresize = true;
            nw = (w * maxSize) / h;
        }
        if (needresize) {
            return Bitmap.createScaledBitmap(bitmap, nw, nh, true);
        }
        return bitmap;
    }

    /**
     * Puts unit 1 in GL_COMBINE mode with GL_INTERPOLATE for both RGB and alpha. The third operand
     * is taken from the alpha of the constant colour, so ratio weights the interpolation between
     * this unit's texture and the combiner's other source.
     */
    private void bindMixed(float ratio) {
        GL11 gl = this.mGL;
        this.mGL.glActiveTexture(33985);
        this.mGL.glEnable(3553);
        this.mGL.glBindTexture(3553, this.mTextureID[1]);
        gl.glTexEnvf(8960, 8704, 34160.0f);
        gl.glTexEnvf(8960, 34161, 34165.0f);
        gl.glTexEnvf(8960, 34162, 34165.0f);
        float[] color = new float[]{1.0f, 1.0f, 1.0f, ratio};
        gl.glTexEnvfv(8960, 8705, color, 0);
        gl.glTexEnvf(8960, 34178, 34166.0f);
        gl.glTexEnvf(8960, 34194, 770.0f);
        gl.glTexEnvf(8960, 34186, 34166.0f);
        gl.glTexEnvf(8960, 34202, 770.0f);
    }

    /**
     * Drops any pending bitmap and detaches Transitioner from the root view so no transition runs
     * afterwards.
     */
    public void destroy() {
        this.mRsrcID = 0;
        this.mBitmap = null;
        this.mTransitor.destroy();
        this.mGlRootView.removeOnGLIdleListener(this.mTransitor);
    }
}

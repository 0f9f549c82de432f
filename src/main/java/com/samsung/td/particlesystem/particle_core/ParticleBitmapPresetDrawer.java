/*
 * Builds a stack of bitmap frames and plays them as one staggered, animated fade onto a caller's
 * canvas. Frames come either from running a particle emitter once per frame into offscreen
 * ARGB_8888 bitmaps, or from numbered drawable resources decoded at their stored pixel size. One
 * shared ValueAnimator progress value drives draw, which gives each frame a delayed sub-progress
 * that sets its scale, rotation and alpha about the canvas centre. startAnimation, reset and
 * startPulseEffectAnimation all retarget that animator, and a Handler posts the delayed starts;
 * release recycles the frames, after which draw must not run.
 */
package com.samsung.td.particlesystem.particle_core;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.animation.LinearInterpolator;

import com.samsung.td.math_lib.interpolater.EasingQuadratic;
import com.samsung.td.math_lib.interpolater.IEasing;
import com.samsung.td.math_lib.math.MATRIX;
import com.samsung.td.math_lib.math.MathUtils;
import com.samsung.td.particlesystem.GL.ParticleDrawer;
import com.samsung.td.particlesystem.particle_core.core_base.ParticleEmitterBase;

public class ParticleBitmapPresetDrawer
{
    /**
     * Frames are drawn in index order, so later frames paint over earlier ones.
     */
    Bitmap[]                    mBitmapArray;
    /**
     * Canvases wrapping each captured bitmap; left null for presets decoded from resources.
     */
    Canvas[]                    mCanvasArray;
    ValueAnimator               mValueAnimtor;
    /**
     * True when the last startAnimation sent progress toward 0 rather than 1.
     */
    boolean                     mIsReversing;
    IEasing                     mAnimationEasingFunction;
    IEasing.EEasing             mAnimationEasingGraph;
    float                       mFadeAngleFrom;
    float                       mScale;
    float                       mAlpha;
    /**
     * Stagger between successive frames, as a fraction of one frame's own 0..1 progress; draw uses
     * it to stretch the shared timeline.
     */
    float                       mImageFrameDelayValue;
    float                       mFadeScaleFrom;
    int                         mBitmapNum;
    /**
     * Starts mValueAnimtor when its delayed message arrives, so a pending delayed start can be
     * dropped with removeCallbacksAndMessages.
     */
    Handler                     mHandlerDelayStart;
    int mParticleNum;
    float                       mParticleSizeScale;
    /**
     * Set by reset to force one draw pass even though progress is then 0.
     */
    boolean                     mUpdateScreenFlag;
    /**
     * X and Y offsets as fractions of the canvas width and height, added to the centred drawing
     * position.
     */
    float[]                     mOffset;
    /**
     * True for presets decoded from resources, whose drawing scale in draw is multiplied by canvas
     * width over DATUM_WIDTH.
     */
    boolean                     mIsUsingPreloadedParticlePreset;

    /**
     * Reference width that resource presets are sized for; only the width is used in draw.
     */
    final  static  int  DATUM_WIDTH         = 1440;
    final  static  int  DATUM_HEIGHT        = 2960;

    /**
     * Captures numFormedFrame frames by refilling the emitter, drawing it once into a fresh width
     * × height bitmap, then clearing it, so each frame holds its own particle set.
     */
    public ParticleBitmapPresetDrawer( int width,
                                       int height,
                                       int numFormedFrame,
                                       ParticleEmitterBase             particleEmitterBase,
                                       ParticleDrawer                  particleDrawer,
                                       ParticleLogicConstructorForming particleLogicConstructor,
                                       MATRIX                          matVP,
                                       boolean                         enableProgressingEffect )
    {
        //----------------------------------------------------------------------------------------------------
        init( numFormedFrame );

        mIsUsingPreloadedParticlePreset = false;
        //----------------------------------------------------------------------------------------------------
        mCanvasArray = new Canvas[ numFormedFrame ];
        Bitmap.Config   bitmapConfig    = Bitmap.Config.ARGB_8888;

        //----------------------------------------------------------------------------------------------------
        //  Capturing "Progressing" Particle State
        final float     inv_numFormedFrame = 1.0f / numFormedFrame;
        //----------------------------------------------------------------------------------------------------
        for( int index_formbitmap = 0 ; index_formbitmap < numFormedFrame ; index_formbitmap++ )
        {
            //------------------------------------------------------------------------------------------------
            particleEmitterBase.addParticles( particleLogicConstructor );
            //------------------------------------------------------------------------------------------------
            mBitmapArray[ index_formbitmap ] = Bitmap.createBitmap( width,
                                                                    height,
                                                                    bitmapConfig );
            mCanvasArray[ index_formbitmap ] = new Canvas( mBitmapArray[ index_formbitmap ] );
            //------------------------------------------------------------------------------------------------
            if( enableProgressingEffect )
            {
                // With the progressing effect on, frame i gets the midpoint of the i-th of n equal
                // slices of 0..1 plus the slice width; for n = 4, frame 0 gets 0.25 − 0.125 =
                // 0.125 with width 0.25, and frame 3 gets 0.875.
                float   currentIndexRatio       =   (index_formbitmap+1) * inv_numFormedFrame;
                particleLogicConstructor.setCapturingFormedShapeMode( currentIndexRatio - inv_numFormedFrame * 0.5f,
                                                                      inv_numFormedFrame );
            }
            else
            {
                // Without it, every frame gets the whole range: midpoint 0.5, width 1.
                particleLogicConstructor.setCapturingFormedShapeMode( 0.5f,
                                                                      1.0f );
            }
            // Particles are updated once and drawn through matVP into this frame's canvas;
            // clearParticles then empties the emitter so the next frame starts from a fresh
            // addParticles.
            particleEmitterBase
                    .updateParticles()
                    .draw(  matVP,
                            mCanvasArray[index_formbitmap],
                            null,
                            particleDrawer  );
            //------------------------------------------------------------------------------------------------
            particleEmitterBase.clearParticles();
        }
    }

    /**
     * Loads frames from drawables named folder_and_file_name followed by 1 to numFormedFrame, so a
     * prefix "glow_" with 3 frames reads glow_1, glow_2 and glow_3.
     */
    public ParticleBitmapPresetDrawer( int numFormedFrame, String folder_and_file_name, Context context )
    {
        init( numFormedFrame );

        mIsUsingPreloadedParticlePreset = true;
        Resources   res = context.getResources();
        mCanvasArray = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turning off inScaled keeps each bitmap at its stored pixel size whatever the screen
        // density, so the DATUM_WIDTH ratio in draw is the only size adjustment.
        options.inScaled = false;

        for( int i = 0 ; i < numFormedFrame ; i++ )
        {
            mBitmapArray[i] = BitmapFactory.decodeResource( res,
                    res.getIdentifier( folder_and_file_name + (i + 1),
                            "drawable",
                            context.getPackageName() ), options );
        }
    }

    /**
     * Loads a single drawable by the given resource name as a one-frame preset.
     */
    public ParticleBitmapPresetDrawer( String fileNameAndExtention, Context context )
    {
        init( 1 );

        mIsUsingPreloadedParticlePreset = true;
        Resources   res = context.getResources();
        mCanvasArray = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;

        mBitmapArray[ 0 ] = BitmapFactory.decodeResource( res,
                                                          res.getIdentifier( fileNameAndExtention,
                                                                             "drawable",
                                                                             context.getPackageName() ), options );
    }

    /**
     * Shared by all constructors: sets scale and alpha to 1, a 0.2 frame delay, a linear 0→1
     * animator, quadratic ease-out and a zero offset, and allocates an empty frame array of the
     * given size.
     */
    void init( int numFormedFrame )
    {
        mIsReversing = false;
        mScale = 1;
        mImageFrameDelayValue = 0.2f;
        mAlpha = 1;
        mValueAnimtor = ValueAnimator.ofFloat(0, 1);
        mValueAnimtor.setInterpolator(new LinearInterpolator());

        mFadeAngleFrom = 0;
        mFadeScaleFrom = 1;

        // Handler(Callback) binds to the looper of the constructing thread, so delayed starts run
        // on that thread; the callback ignores the message contents.
        mHandlerDelayStart = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                mValueAnimtor.start();

                return false;
            }
        });

        mBitmapNum = numFormedFrame;
        mBitmapArray = new Bitmap[ numFormedFrame ];
        mUpdateScreenFlag = false;
        mOffset = new float[]{ 0 , 0 };

        setEasing( EasingQuadratic.getInstance(), IEasing.EEasing.Out );
    }

    /**
     * For example, an X offset of 0.1 on a 1080-wide canvas shifts the frames right by 108 px.
     */
    public ParticleBitmapPresetDrawer setDrawingOffset(float offsetX, float offsetY)
    {
        mOffset[0] = offsetX;
        mOffset[1] = offsetY;
        return this;
    }

    public float[] getDrawingOffset()
    {
        // Returns a copy, so changing the result does not move the drawing.
        return new float[]{ mOffset[0] , mOffset[1] };
    }

    /**
     * Animates from the current progress to 0 when directionValue is true, else to 1, over the
     * full duration however little distance is left; reversing from 0.6 with 300 ms takes 300 ms
     * to reach 0.
     */
    public void startAnimation( long duration, long delayTime, boolean directionValue )
    {
        float   fromValue;
        float   toValue;

        // Continue from wherever the previous animation stopped
        fromValue   = (float)mValueAnimtor.getAnimatedValue();

        mValueAnimtor.cancel();

        mIsReversing = directionValue;
        if( mIsReversing )  toValue = 0;
        else                toValue = 1;

        mValueAnimtor.setDuration( duration );
        // Drops any delayed start still pending, so an earlier call cannot restart the animator
        // over this one.
        mHandlerDelayStart.removeCallbacksAndMessages( null );
        mValueAnimtor.setFloatValues( fromValue, toValue );
        // The animator's own delay is cleared because delays go through the Handler, and
        // startPulseEffectAnimation may have left one set.
        mValueAnimtor.setStartDelay( 0 );

        // A negative delay starts at once; zero or more posts a message, so even 0 starts on a
        // later looper turn.
        if( delayTime < 0 )
            mValueAnimtor.start();
        else
            mHandlerDelayStart.sendEmptyMessageDelayed( 0 , delayTime );
    }

    /**
     * Stops everything and rewinds progress to 0, then sets mUpdateScreenFlag so the next draw
     * still makes one pass at that zero progress.
     */
    public void reset()
    {
        mHandlerDelayStart.removeCallbacksAndMessages( null );
        mValueAnimtor.cancel();
        mValueAnimtor.setFloatValues( 0, 1 );
        mValueAnimtor.setCurrentPlayTime( 0 );

        mUpdateScreenFlag = true;
    }

    public ParticleBitmapPresetDrawer setScale(float scale) {
        mScale = scale;
        return this;
    }

    public float getScale() {
        return mScale;
    }

    public ParticleBitmapPresetDrawer setFadeScale(float fromScale) {
        mFadeScaleFrom = fromScale;
        return this;
    }

    public float getFadeScale() {
        return mFadeScaleFrom;
    }

    public ParticleBitmapPresetDrawer setFadeAngle(float radianFrom) {
        mFadeAngleFrom = radianFrom;
        return this;
    }

    public float getFadeAngle() {
        return mFadeAngleFrom;
    }

    public ParticleBitmapPresetDrawer setAlpha(float alpha) {
        mAlpha = alpha;
        return this;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public ParticleBitmapPresetDrawer setImageFrameDelayuValue(float delayValue)
    {
        mImageFrameDelayValue = delayValue;
        return this;
    }

    public float getImageFrameDelayuValue()
    {
        return mImageFrameDelayValue;
    }

    public ParticleBitmapPresetDrawer setEasing(IEasing easingFuntion, IEasing.EEasing easingGraph) {

        mAnimationEasingGraph = easingGraph;
        mAnimationEasingFunction = easingFuntion;

        return this;
    }

    /**
     * Draws the frames centred on the canvas at the animator's current progress v; with v at 0 and
     * no update flag pending, it draws nothing.
     */
    public void draw(Canvas canvas, Paint pnt ) {
        float currentValue = (float) mValueAnimtor.getAnimatedValue();
        float screenRatio = 1;
        float centerX;
        float centerY;
        float revCurrentValue;
        float easedValue;
        float bitmapWidthHalf;
        float bitmapHeightHalf;
        float drawingScale;
        float lerpedAngle;

        if( mIsUsingPreloadedParticlePreset )
            screenRatio = canvas.getWidth() / ((float)DATUM_WIDTH);         // preloaded presets are sized for the datum width

        centerX = canvas.getWidth() / 2;
        centerY = canvas.getHeight() / 2;

        float defaultScaleFrom  = mFadeScaleFrom;
        float defaultScaleTo    = 1;
        float angleNow          = mFadeAngleFrom;
        float angleTo           = 0;
        int   alphaFrom  = 0;
        int   alphaTo    = 255;

        int drawingAlphaResult;
        boolean isContentsBeDrawn = currentValue > 0;


        if( isContentsBeDrawn || mUpdateScreenFlag )
        {
            mUpdateScreenFlag = false;

        for (int index_bitmap = 0; index_bitmap < mBitmapArray.length ; ++index_bitmap)
        {
            final Bitmap bitmap_ref = mBitmapArray[index_bitmap];
            // -----------------------------------------------------------------------------------------------
            // Each frame starts a little later than the previous one
            revCurrentValue = Math.min(Math.max(((mBitmapArray.length - 1) * mImageFrameDelayValue + 1) * currentValue - (index_bitmap * mImageFrameDelayValue), 0.0f), 1.0f);
            // Frame i's progress is clamp(((n − 1)·d + 1)·v − i·d, 0, 1), so frame i starts at v =
            // i·d / ((n − 1)·d + 1) and all frames reach 1 exactly at v = 1; with n = 3, d = 0.2
            // and v = 0.5 the frames sit at 0.7, 0.5 and 0.3. Eased by the chosen curve, this
            // drives scale and angle.
            easedValue = mAnimationEasingFunction.ease(revCurrentValue, 0, 1, 1, mAnimationEasingGraph);
            // Alpha uses a separate quadratic ease-in of the same progress, so frames stay faint
            // early while, under the default ease-out, scale and angle move quickly.
            revCurrentValue = EasingQuadratic.getInstance().easeIn(revCurrentValue, 0, 1, 1);
            // -----------------------------------------------------------------------------------------------
            drawingScale = MathUtils.lerp(easedValue, defaultScaleFrom, defaultScaleTo) * screenRatio * mScale;
            // Scale runs from mFadeScaleFrom to 1, times screen ratio and mScale; alpha runs from
            // 0 to 255, times mAlpha, so mAlpha 0.5 caps each frame at 127.
            drawingAlphaResult = (int) (MathUtils.lerp(revCurrentValue, alphaFrom, alphaTo) * mAlpha);
            // -----------------------------------------------------------------------------------------------
            pnt.setAlpha( drawingAlphaResult );

            // With overall alpha 0 the transforms and bitmap draw are skipped.
            if (mAlpha > 0.0f)
            {
                bitmapWidthHalf = 0.5f * bitmap_ref.getWidth();
                bitmapHeightHalf = 0.5f * bitmap_ref.getHeight();

                canvas.save();
                // Places the bitmap's top-left so its centre lands on the canvas centre plus the
                // fractional offset; rotate and scale below pivot on that bitmap centre.
                canvas.translate(centerX - bitmapWidthHalf + mOffset[0] * canvas.getWidth(), centerY - bitmapHeightHalf + mOffset[1] * canvas.getHeight());
                // -----------------------------------------------------------------------------------------------
                lerpedAngle = MathUtils.lerp(easedValue, angleNow, angleTo);
                // The angle runs from mFadeAngleFrom to 0 along the eased progress, and
                // Canvas.rotate reads it in degrees.
                canvas.rotate(lerpedAngle, bitmapWidthHalf, bitmapHeightHalf);
                // -----------------------------------------------------------------------------------------------
                canvas.scale(drawingScale, drawingScale, bitmapWidthHalf, bitmapHeightHalf);
                // -----------------------------------------------------------------------------------------------
                canvas.drawBitmap(bitmap_ref, 0, 0, pnt);
                // restore undoes this frame's transforms so the next frame starts from the
                // caller's matrix.
                canvas.restore();
            }
        }
    }
    }
    /**
     * Reuses the same animator to run fromScale → toScale → fromScale after elapsedDelayTime, so
     * draw reads these values as progress; any value of 1 or more puts every frame at full
     * progress because per-frame progress clamps at 1.
     */
    public void startPulseEffectAnimation( long durationTime,
                                        long elapsedDelayTime,
                                        float fromScale,
                                        float toScale )
    {
        //----------------------------------------------------
        mValueAnimtor.cancel();
        mValueAnimtor
                .setDuration( durationTime )
                .setStartDelay( elapsedDelayTime );
        mValueAnimtor.setFloatValues( fromScale , toScale , fromScale );
        mValueAnimtor.start();

    }
    /**
     * The index must be below getBitmapNum.
     */
    public Bitmap getBitmapRef(int index)
    {
        return mBitmapArray[index];
    }

    /**
     * Only frames from the capturing constructor have canvases.
     */
    public Canvas getCanvasRef(int index)
    {
        return mCanvasArray[index];
    }

    public int getmParticleNum()
    {
        return mParticleNum;
    }

    public float getmParticleSizeScale()
    {
        return mParticleSizeScale;
    }

    public int getBitmapNum()
    {
        return mBitmapArray == null ? 0 : mBitmapArray.length;
    }

    /**
     * Recycles every frame bitmap; draw and getBitmapRef must not be used afterwards.
     */
    public void release()
    {
        if( mBitmapArray != null )
            for( Bitmap bitmap : mBitmapArray )
                bitmap.recycle();
    }
}

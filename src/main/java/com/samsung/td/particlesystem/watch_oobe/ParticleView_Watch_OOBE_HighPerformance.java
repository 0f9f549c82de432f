/*
 * Plays a scripted particle animation in stages on a custom view. init builds three particle
 * emitters, each paired with a particle logic object, a two-key matrix animation group and an
 * alpha helper, and loads a forming-map bitmap and a body bitmap. initAfterScreenUpdated then
 * builds preset bitmap drawers from the forming map and re-issues the stored scene. update(state)
 * configures the logics and schedules timed callbacks on mEasyHandler that start animations and
 * report stage ends to the listener. onDraw, holding mDrawSync, advances every animation and draws
 * the layers, while release takes the same lock and marks the view released so later frames draw
 * nothing.
 */
package com.samsung.td.particlesystem.watch_oobe;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;

import com.samsung.td.math_lib.interpolater.EasingCubicEquation;
import com.samsung.td.math_lib.interpolater.EasingLinear;
import com.samsung.td.math_lib.interpolater.EasingQuadratic;
import com.samsung.td.math_lib.interpolater.EasingQuartic;
import com.samsung.td.math_lib.interpolater.EasingSineFunc;
import com.samsung.td.math_lib.interpolater.IEasing;
import com.samsung.td.math_lib.math.MATRIX;
import com.samsung.td.math_lib.math.MathUtils;
import com.samsung.td.math_lib.math.MatrixAnimationHelper;
import com.samsung.td.math_lib.math.MatrixAnimationHelperGroup;
import com.samsung.td.math_lib.math.VEC3_Calc;
import com.samsung.td.math_lib.math.VECTOR3;
import com.samsung.td.math_lib.math.ValueAnimationHelper;
import com.samsung.td.math_lib.math.ValueAnimationHelperBase;
import com.samsung.td.math_lib.utilities.EasyHandler;
import com.samsung.td.particlesystem.particle_core.ParticleBitmapPresetDrawer;
import com.samsung.td.particlesystem.particle_core.ParticleLogicConstructorForming;
import com.samsung.td.particlesystem.particle_core.ParticleLogicConstructorSpreading;
import com.samsung.td.particlesystem.particle_core.core_base.ParticleEmitterBase;
import com.samsung.td.particlesystem.particle_forming_watch_lib.R;

/**
 * Relies on state owned by the base view: mViewWidth, mViewHeight, mMatVP, mMatCamera,
 * mViewNear/mViewFar, mParticleDrawer, mSceneType, mParticleEventListener and the invalidation and
 * update handlers used at the end of stage 4.
 */
public class ParticleView_Watch_OOBE_HighPerformance extends ParticleView_Watch_OOBE_Base {
    static final String TAG = "Particle_Watch_High";

    /// for Drawing
    ParticleBitmapPresetDrawer[] mParticleBitmapDrawerArray;
    /**
     * Emitters hold and draw the live particles; each one is fed by one logic object: BG1_1 by
     * mParticleBG1, Center by mParticleCenter and Forming by mParticleLogicForming.
     */
    ParticleEmitterBase mParticleEmitterForming, mParticleEmitterBG1_1, mParticleEmitterCenter;
    /**
     * Shared by every draw call in onDraw and reset at the start of each frame, because alpha and
     * color are changed on it while drawing.
     */
    Paint mPaint;
    Bitmap mBitmapWatchBody;
    /// particle logics
    ParticleLogicConstructorSpreading mParticleBG1;
    ParticleLogicConstructorSpreading mParticleCenter;
    ParticleLogicConstructorForming mParticleLogicForming;
    /**
     * Multiplier in the particle-count formula of initFormingShapesFromBitmap; set by
     * setPerformance.
     */
    float mFormingImageParticleDensity;
    /**
     * Anchor for every emitter position: each stage places or moves a matrix group to this point
     * plus a z offset, for example origin + (0,0,-4).
     */
    VECTOR3 mWorldParticlePosOrigin;
    /// animation helpers
    MatrixAnimationHelperGroup mMatrixAnimationHelperGroupForming = null, mMatrixAnimationHelperGroupBG1_1 = null, mMatrixAnimationHelperGroupCenter = null;
    /**
     * Each value is read once per frame in onDraw and used as an opacity from 0 to 1, either
     * passed to an emitter or multiplied by 255 for the paint.
     */
    ValueAnimationHelper mAlphaAnimationHelperParticleForming, mAlphaAnimationHelperParticleBG1_1, mAlphaAnimationHelperParticleCenter, mAlphaAnimationHelperCenterDim;
    ValueAnimationHelper mAlphaAnimationHelperWatchImageBody;
    /// particle count limits
    int mSpreedingParticleMaxNum, mSpreedingParticleMinimumNum, mCenterParticleFormingMaxNum, mCenterParticleExplosionMaxNum, mFormingParticleMaxNum;
    /**
     * Lock shared by onDraw and release; it is created in init, so release needs init to have run,
     * because synchronizing on a null reference throws NullPointerException.
     */
    Object mDrawSync =null;
    /**
     * Set under mDrawSync by release and cleared by init; onDraw skips all drawing while it is
     * true.
     */
    boolean  mIsReleased = false;
    Handler mStateRunningHandler1 = null, mStateRunningHandler2 = null, mStateRunningHandler3 = null;
    EasyHandler mEasyHandler;
    boolean isFirstDraw = true;

    /// Initializing Members' Data
    class FormingShapeInitValue{
        int mFormingShapeResourceID;
        float mScale ;
        boolean mIsReferingColorFromMapimage;
        float mFormingTimeDiffScale;
        float mExtraDensity;
        String mFormingShapeResourceName;
        int mFormingShapeResourceNum;
        float mFormingDelayValue;
        float mFormingShapeFadeAngle;
        float mFormingShapeFadeScale;
        float mFormingShapeBitmapScale;
        /**
         * Holds the settings for one forming shape: with a null resource name the shape is built
         * from the forming map, otherwise a named image sequence is loaded.
         */
        FormingShapeInitValue(int  formingShapeResourceIDArray, String formingShapeResourceName, int formingShapeResourceNum, float scale, float extraDensity, boolean isReferingColorFromMapimage, float formingTimeDiffScale){
            mFormingShapeResourceID = formingShapeResourceIDArray;
            mScale=scale;
            mIsReferingColorFromMapimage = isReferingColorFromMapimage;
            mFormingTimeDiffScale = formingTimeDiffScale;
            mExtraDensity = extraDensity;
            mFormingShapeResourceName =formingShapeResourceName;
            mFormingShapeResourceNum = formingShapeResourceNum;

            // Optional settings start neutral (no delay, no fade angle, scales of 1) and are
            // changed only through the chained setters below.
            mFormingDelayValue = 0;
            mFormingShapeFadeAngle = 0;
            mFormingShapeFadeScale = 1;
            mFormingShapeBitmapScale = 1;
        }
        /**
         * Each setter returns this so several can be chained on the constructor call.
         */
        public FormingShapeInitValue setFormindDelayValue(float value){   mFormingDelayValue = value; return this;}
        public FormingShapeInitValue setFormindFadeAngle(float value){  mFormingShapeFadeAngle = value; return this;}
        public FormingShapeInitValue setFormindFadeScale(float value){  mFormingShapeFadeScale = value; return this;}
        public FormingShapeInitValue setFormingShapeBitmapScale(float value){    mFormingShapeBitmapScale = value; return this;}
    }

    /**
     * Four-value color entries handed to all three logic objects through setColorArray, so every
     * layer draws from the same palette.
     */
    int[][] mParticleColorSet = new int[][]{{178,178,178,255}, {127,127,127,255}, {102,102,102,255}, {76,89,89,255}};
    /**
     * Single shape entry with a null resource name, which sends it down the forming-map path:
     * frame count 2, scale 4.7, extra density 0.2, colors taken from the map image and a forming
     * time-difference scale of 3.
     */
    FormingShapeInitValue[] mFormingShapeInitValue = new FormingShapeInitValue[] {
            new FormingShapeInitValue(R.drawable.formingmap_watch, null, 2, 4.7f, .2f, true, 3.f),
    };
    ///End of Init Values

    public ParticleView_Watch_OOBE_HighPerformance(Context context) {
        super(context);
    }

    public ParticleView_Watch_OOBE_HighPerformance(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ParticleView_Watch_OOBE_HighPerformance(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Chooses between two presets of particle caps and forming density. The high preset allows
     * more particles but uses a lower density factor (1.5 against 2.5). init calls this with true,
     * so a low-performance choice only sticks if this is called again after init.
     */
    public void setPerformance(boolean _isHighPerformancePrefered) {
        if(_isHighPerformancePrefered) {
            mSpreedingParticleMaxNum = 400;
            mSpreedingParticleMinimumNum = 100;
            mCenterParticleFormingMaxNum = 250;
            mCenterParticleExplosionMaxNum = 400;
            mFormingParticleMaxNum = 400;
            mFormingImageParticleDensity = 1.5f;
        }
        else {
            mSpreedingParticleMaxNum = 200;
            mSpreedingParticleMinimumNum = 80;
            mCenterParticleFormingMaxNum = 70;
            mCenterParticleExplosionMaxNum = 200;
            mFormingParticleMaxNum = 150;
            mFormingImageParticleDensity = 2.5f;
        }
    }

    @Override
    public boolean init(int width, int height){
        // Stops early when the base view fails to initialise, leaving every field of this class
        // untouched.
        if(super.init(width, height) == false) return false;
        // Cleared here so that a view that was released and initialised again draws normally.
        mIsReleased = false;
        mEasyHandler= new EasyHandler();
        mDrawSync = new Object();

        setPerformance(true);

        mPaint = new Paint();
        VECTOR3 vtForPosition = new VECTOR3(0,0,0);
        VECTOR3 vtForRotation = new VECTOR3();
        mParticleBG1 = new ParticleLogicConstructorSpreading();
        mParticleBG1.setColorArray(mParticleColorSet);
        mParticleCenter = new ParticleLogicConstructorSpreading();
        mParticleCenter.setColorArray(mParticleColorSet);
        // The z of 14.5 places every layer in front of the base camera; stages add small offsets
        // from -4 to +8 to this point.
        mWorldParticlePosOrigin = new VECTOR3(0, 0, 14.5f);

        mMatrixAnimationHelperGroupForming = new MatrixAnimationHelperGroup();
        mMatrixAnimationHelperGroupForming.addHelper(0, new MatrixAnimationHelper());
        mMatrixAnimationHelperGroupForming.addHelper(1, new MatrixAnimationHelper());

        mMatrixAnimationHelperGroupBG1_1 = new MatrixAnimationHelperGroup();
        mMatrixAnimationHelperGroupBG1_1.addHelper(0, new MatrixAnimationHelper());
        mMatrixAnimationHelperGroupBG1_1.addHelper(1, new MatrixAnimationHelper());

        mMatrixAnimationHelperGroupCenter = new MatrixAnimationHelperGroup();
        mMatrixAnimationHelperGroupCenter.addHelper(0, new MatrixAnimationHelper());
        mMatrixAnimationHelperGroupCenter.addHelper(1, new MatrixAnimationHelper());

        mAlphaAnimationHelperParticleForming = new ValueAnimationHelper();
        mAlphaAnimationHelperParticleBG1_1 = new ValueAnimationHelper();
        mAlphaAnimationHelperParticleCenter = new ValueAnimationHelper();
        mAlphaAnimationHelperCenterDim = new ValueAnimationHelper();
        mAlphaAnimationHelperWatchImageBody = new ValueAnimationHelper();

        Context context = getContext();
        // Depth sorting is turned off on all three emitters, so particles draw in emitter order
        // rather than by depth.
        mParticleEmitterForming = new ParticleEmitterBase(context).setDepthSortingEnable(false);
        mParticleEmitterBG1_1  = new ParticleEmitterBase(context).setDepthSortingEnable(false);
        mParticleEmitterCenter = new ParticleEmitterBase(context).setDepthSortingEnable(false);

        // Drawers are built later in initFormingShapesFromBitmap, once the screen size is known.
        mParticleBitmapDrawerArray = null;

        ///init particle for forming
        float rate = width /1440.f;
        Bitmap[] tempformingDrawRscBitmapArray = new Bitmap[mFormingShapeInitValue.length];
        for(int i=0; i<mFormingShapeInitValue.length; ++i){
            // Passes the rounded inverse of width/1440 as the second argument. Example: width 360
            // gives rate 0.25, so 4 is passed; width 480 gives 1/0.333, rounded to 3; width 1440
            // gives 1.
            tempformingDrawRscBitmapArray[i] = getScaledBitmapFromResource(mFormingShapeInitValue[i].mFormingShapeResourceID, Math.round(1 / rate));
        }

        mParticleLogicForming = new ParticleLogicConstructorForming(tempformingDrawRscBitmapArray);
        mParticleLogicForming.setColorArray(mParticleColorSet);
        for(int i=0; i<tempformingDrawRscBitmapArray.length; ++i){
            // The bitmaps are recycled as soon as the forming logic has been built from them, so
            // nothing after this line may read these bitmap objects.
            tempformingDrawRscBitmapArray[i].recycle();
        }
        // Base settings for the forming logic; the time-difference scale of 0.1 is replaced by the
        // shape's value of 3 when initFormingShapesFromBitmap runs.
        mParticleLogicForming.setParticleGenSize(50, 300);
        mParticleLogicForming.setFormingTimeDiffScale(0.1f);
        mParticleLogicForming.setParticleScale(0.8f);

        ///load body image
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // With inScaled false, BitmapFactory decodes the body image at its stored pixel size,
        // ignoring screen density; onDraw then scales it itself, relative to a 1440-pixel-wide
        // layout.
        opt.inScaled = false;
        mBitmapWatchBody = BitmapFactory.decodeResource(getResources(), R.drawable.watch_shape_watch, opt);

        return true;
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Builds one preset drawer per shape entry, replacing any drawers built earlier. It needs init
     * to have created mMatrixAnimationHelperGroupForming and mParticleLogicForming, and it is
     * called again after each size change.
     */
    void initFormingShapesFromBitmap(FormingShapeInitValue[] initValue, int displayWidth, int displayHeight, int bitmapWidth, int bitmapHeight){
        int bmpWidht = bitmapWidth;
        int bmpHeight = bitmapHeight;

        MATRIX matProjeciton = new MATRIX();
        // Perspective projection with a field of view of 0.3π (54 degrees) and the display's
        // height/width as the aspect ratio.
        matProjeciton.PerspectiveFovLH_InversedDepth(3.14159265359f * 0.3f, (float)displayHeight / displayWidth, mViewNear, mViewFar);
        MATRIX matViewPort = new MATRIX();
        matViewPort.ViewPort(bmpWidht, bmpHeight, 0, 1);
        MATRIX matScale = new MATRIX();
        // Stretches the bitmap-sized viewport back to display size; with the half-size bitmap from
        // initAfterScreenUpdated both factors are 2, for example 360/180.
        matScale.Scale((float) displayWidth /bmpWidht, (float)displayHeight /bmpHeight, 1);
        MATRIX matVP = new MATRIX(mMatCamera);
        // Combined view-projection for the shape bitmap, built in the order camera, projection,
        // display scale, bitmap viewport.
        matVP.Multiple(matProjeciton).Multiple(matScale).Multiple(matViewPort);

        final int keyLeft = 0;
        MatrixAnimationHelper matrixAnimationHelperLeftShape = mMatrixAnimationHelperGroupForming.getHelperByKey(keyLeft);
        // Puts helper 0 of the forming group at the origin with scale 1 and no rotation, so the
        // shapes are built in an untransformed pose.
        matrixAnimationHelperLeftShape.reset(mWorldParticlePosOrigin, 1.0f, MathUtils.VECTOR3_Y, 0);

        ArgbEvaluator colorEvaluator = new ArgbEvaluator();
        colorEvaluator.evaluate(0.5f, 0xffff0000, 0xff0000ff);

        // Drawers from an earlier call are released before the array is replaced, since this
        // method runs again when the size changes.
        if(mParticleBitmapDrawerArray != null) {
            for (ParticleBitmapPresetDrawer emit: mParticleBitmapDrawerArray) {
                emit.release();
            }
        }
        mParticleBitmapDrawerArray = new ParticleBitmapPresetDrawer[initValue.length];

        // Temporary emitter that shares the forming group's world matrix by reference; it is
        // handed to each drawer while it is built and emptied once all drawers exist.
        ParticleEmitterBase leftParticle = new ParticleEmitterBase(getContext());
        leftParticle.setWorldMatrix(matrixAnimationHelperLeftShape.getMatWorldRef());
        leftParticle.setDepthSortingEnable(false);

        mParticleDrawer.getExtraParticleSize();

        for(int i=0; i<initValue.length; ++i) {
            FormingShapeInitValue addedValue = initValue[i];

            ParticleBitmapPresetDrawer emitterChild;
            if(addedValue.mFormingShapeResourceName == null){
                // Particle count is the forming map's element count divided by 25 (integer
                // division first), times the shape's extra density and the performance density,
                // capped at 5000. Example: 10000 elements give 400 × 0.2 × 1.5 = 120 in high mode,
                // or 200 in low mode; fewer than 25 elements give 0.
                int calculatedNum = (int) Math.min((mParticleLogicForming.getFormingMapArray().get(i).getFormingElementArray().size() / 25) * addedValue.mExtraDensity * mFormingImageParticleDensity, 5000);
                mParticleLogicForming.setMaxParticleNum(calculatedNum);
                // Selects map i with the shape's scale and color choice; a nonzero time-difference
                // scale switches on the last flag.
                mParticleLogicForming.setFormingTimeDiffScale(addedValue.mFormingTimeDiffScale).setCurrentFormingIndex(i, addedValue.mScale, addedValue.mIsReferingColorFromMapimage, addedValue.mFormingTimeDiffScale != 0);
                emitterChild = new ParticleBitmapPresetDrawer(bmpWidht, bmpHeight, addedValue.mFormingShapeResourceNum, leftParticle, mParticleDrawer, mParticleLogicForming, matVP, true);
            }
            else {
                // Named image sequences skip the forming logic and are scaled by the shape scale
                // times the bitmap scale, for example 4.7 × 1.
                emitterChild = new ParticleBitmapPresetDrawer(addedValue.mFormingShapeResourceNum, addedValue.mFormingShapeResourceName, getContext());
                emitterChild.setScale(addedValue.mScale * addedValue.mFormingShapeBitmapScale);
            }

            // Applies the entry's frame delay and fade settings, which stay at 0, 0 and 1 unless
            // the chained setters changed them.
            emitterChild.setImageFrameDelayuValue(addedValue.mFormingDelayValue).setFadeAngle(addedValue.mFormingShapeFadeAngle).setFadeScale(addedValue.mFormingShapeFadeScale);

            mParticleBitmapDrawerArray[i] = emitterChild;
        }
        leftParticle.clearParticles();
    }
    @Override
    public void initAfterScreenUpdated(int width, int height){
        super.initAfterScreenUpdated(width, height);
        // Shape bitmaps are built at half the display size, for example 180×180 for a 360×360
        // screen.
        initFormingShapesFromBitmap(mFormingShapeInitValue, width, height, (int)(width*.5f), (int)(height*.5f));
        int sceneType = mSceneType;
        // The stored scene is set to -1 before it is passed back, so transSceneType receives a
        // scene that differs from the stored value and the scene can be applied again to the
        // rebuilt drawers.
        mSceneType = -1;
        transSceneType(sceneType);
    }

    @Override
    protected void initForSizeChangeable(int width, int height) {
        super.initForSizeChangeable(width, height);
        initAfterScreenUpdated(width, height);
    }

    @Override
    public void release(){
        // Holding the draw lock keeps a frame from drawing with drawers that are being released
        // here.
        synchronized (mDrawSync) {
            super.release();
            mIsReleased = true;
            Log.i(TAG, "Release");
            reset();
            // Drawers must exist here: the loop, and the one in reset called just above, read the
            // array without a null check. Setting it to null afterwards makes update return at
            // once.
            for(ParticleBitmapPresetDrawer separticle : mParticleBitmapDrawerArray){
                separticle.release();
             }
            mParticleBitmapDrawerArray = null;
            if(mMatrixAnimationHelperGroupForming!= null) mMatrixAnimationHelperGroupForming.clear();
            if(mMatrixAnimationHelperGroupForming!= null) mMatrixAnimationHelperGroupBG1_1.clear();
            if(mMatrixAnimationHelperGroupForming!= null) mMatrixAnimationHelperGroupCenter.clear();
        }
    }

    @Override
    public void reset(){
        super.reset();

        // Scheduled callbacks are cleared first, so a stage in progress does not act on the state
        // restored below.
        mEasyHandler.clear();

        Log.i(TAG, "Reset");
        if(mStateRunningHandler1 != null) {mStateRunningHandler1.removeCallbacksAndMessages(null);}
        if(mStateRunningHandler2 != null) { mStateRunningHandler2.removeCallbacksAndMessages(null); }
        if(mStateRunningHandler3 != null) { mStateRunningHandler3.removeCallbacksAndMessages(null); }

        if(mParticleEmitterForming != null) mParticleEmitterForming.clearParticles();
        if(mParticleEmitterBG1_1 != null) mParticleEmitterBG1_1.clearParticles();
        if(mParticleEmitterCenter != null) mParticleEmitterCenter.clearParticles();

        // A cap of 0 keeps the logic from adding new particles; the particles already there are
        // cleared from the emitters below.
        mParticleBG1.setMaxParticleNum(0);

        mParticleLogicForming.setMaxParticleNum(0);
        // Every forming particle is returned to spreading mode and spreading becomes the default,
        // so the next stage 2 starts from spread particles.
        mParticleLogicForming.setDefaultParticleMode(ParticleLogicConstructorForming.PARTICLE_ANIM_SPREADING).setParticleModeToAllParticles(ParticleLogicConstructorForming.PARTICLE_ANIM_SPREADING, true);
        mParticleLogicForming.setFormingRandomOriginPosDistance(1.f);

        mMatrixAnimationHelperGroupForming.getHelperByKey(0).reset(mWorldParticlePosOrigin, 1.0f, MathUtils.VECTOR3_Y, 0);
        mMatrixAnimationHelperGroupForming.getHelperByKey(1).reset();
        mMatrixAnimationHelperGroupBG1_1.getHelperByKey(0).reset(mWorldParticlePosOrigin, 1.0f, MathUtils.VECTOR3_Y, 0);
        mMatrixAnimationHelperGroupBG1_1.getHelperByKey(1).reset();
        mMatrixAnimationHelperGroupCenter.getHelperByKey(0).reset(mWorldParticlePosOrigin, 1.0f, MathUtils.VECTOR3_Y, 0);
        mMatrixAnimationHelperGroupCenter.getHelperByKey(1).reset();
        mAlphaAnimationHelperParticleForming.reset();
        mAlphaAnimationHelperParticleBG1_1.reset();
        mAlphaAnimationHelperParticleCenter.reset();
        mAlphaAnimationHelperCenterDim.reset();
        mAlphaAnimationHelperWatchImageBody.reset();

        // Reads the drawer array without a null check, so reset needs initFormingShapesFromBitmap
        // to have run first.
        for(ParticleBitmapPresetDrawer particleSurpportingBitmap: mParticleBitmapDrawerArray){
            particleSurpportingBitmap.reset();
        }

        mParticleEmitterForming.clearParticles();
        mParticleEmitterBG1_1.clearParticles();
        mParticleEmitterCenter.clearParticles();
    }

    /**
     * Restores each drawer's delay and fade from its shape entry and starts a 250 ms quadratic
     * ease-out animation. Entries and drawers are matched by index, so the drawer array must have
     * been built from mFormingShapeInitValue.
     */
    void makeValuesDefault(){
        for(int i=0; i<mFormingShapeInitValue.length; ++i) {
            ParticleBitmapPresetDrawer formingBitmapPresetDrawer = mParticleBitmapDrawerArray[i];
            FormingShapeInitValue addedValue = mFormingShapeInitValue[i];
            formingBitmapPresetDrawer.setImageFrameDelayuValue(addedValue.mFormingDelayValue).setFadeAngle(addedValue.mFormingShapeFadeAngle).setFadeScale(addedValue.mFormingShapeFadeScale);
            formingBitmapPresetDrawer.setEasing(EasingQuadratic.getInstance(), IEasing.EEasing.Out);
            formingBitmapPresetDrawer.startAnimation(250*1, 0, true);
        }
    }

    @Override
    protected void update(int particleState) {
        new VECTOR3(1,1,0).Normalize();
        // Before init and initFormingShapesFromBitmap, or after release, this check returns before
        // the listener is told of the state and before anything is scheduled.
        if(mMatrixAnimationHelperGroupForming == null
                || mMatrixAnimationHelperGroupBG1_1 == null
                || mMatrixAnimationHelperGroupCenter == null
                || mParticleBitmapDrawerArray == null
                || mFormingShapeInitValue == null) return;

        MatrixAnimationHelper matrixAnimationHelperForming = mMatrixAnimationHelperGroupForming.getHelperByKey(0);
        MatrixAnimationHelper matrixAnimationHelperBG1_1 = mMatrixAnimationHelperGroupBG1_1.getHelperByKey(0);
        MatrixAnimationHelper matrixAnimationHelperCenter = mMatrixAnimationHelperGroupCenter.getHelperByKey(0);

        // The listener learns of a new state as soon as it starts; each stage reports its end
        // through onEndParticleState from its last callback.
        if(mParticleEventListener != null) mParticleEventListener.onParticleState(particleState);

        // Each stage registers its callbacks on a freshly cleared handler, with delays counted
        // from this call.
        mEasyHandler.clear();

        switch(particleState){
            // Stage 1: the background layer starts at origin + 4 at half width and height and
            // moves to origin - 4 at full scale over 1500 ms, fading in over the first 500 ms.
            case 1 :
                matrixAnimationHelperBG1_1.reset(VEC3_Calc.add(mWorldParticlePosOrigin, new VECTOR3(0, 0, 4)), new VECTOR3(0.5f, 0.5f, 1), MathUtils.VECTOR3_Y, 0);
                matrixAnimationHelperCenter.reset(VEC3_Calc.add(mWorldParticlePosOrigin, new VECTOR3(0, 0, -2)), 1.0f, MathUtils.VECTOR3_Y, 0);

                mAlphaAnimationHelperParticleBG1_1.setEasing(EasingQuartic.getInstance(), IEasing.EEasing.Out).setValueTo(1).startAnimation(500, 0, ValueAnimationHelperBase.PlayMode.OneWay);

                // Spreading particles live 0.7 to 1.5 and spawn in a radius of 0.2 to 3.5, up to
                // the performance cap; two are added per tick.
                mParticleBG1.setParticleDuration(0.7f, 1.5f).setParticleSpeed(0.004f, 0.009f).setParticleGenSize(60, 170).setEmitterRadial(0.2f, 3.5f).setMaxParticleNum(mSpreedingParticleMaxNum);
                mParticleEmitterBG1_1.setParticleGenerationTicDelay(0).setParticleGenerationNumPerTic(2).addParticles(mParticleBG1);

                matrixAnimationHelperBG1_1.setPosTo(VEC3_Calc.add(mWorldParticlePosOrigin, new VECTOR3(0, 0, -4))).setScaleTo(new VECTOR3(1, 1, 1)).setEasing(EasingCubicEquation.getInstance(), IEasing.EEasing.Out).startAnimation(1500, 0, ValueAnimationHelperBase.PlayMode.OneWay);

                mEasyHandler.addInstanteHandler(new EasyHandler.Callback() {
                    @Override
                    protected boolean callBack(int msg) {
                        if(mParticleEventListener != null) mParticleEventListener.onEndParticleState(particleState);
                        return false;
                    }
                })
                    .sendEmptyMessageDelayed(0, 1550 + 50);
                break;
            // Stage 2 timeline: at 350 ms the forming layer fades in and the shape drawer
            // animates; at 450 ms the spreading layer continues at its minimum count and forming
            // particles start gathering; at 600 ms the center layer joins; at 1400 ms the body
            // bitmap fades in; at 2700 ms forming and center fade out; the stage ends at 3800 ms.
            case 2 :
                matrixAnimationHelperForming.reset(VEC3_Calc.add(mWorldParticlePosOrigin, new VECTOR3(0, 0, -2)), new VECTOR3(1, .8f, 1), MathUtils.VECTOR3_Y, 0);

                // Stops new stage 1 spreading particles at once; the background emitter is
                // refilled at 450 ms with larger, wider and fewer particles.
                mParticleBG1.setMaxParticleNum(0);

                matrixAnimationHelperBG1_1.setPosTo(VEC3_Calc.add(mWorldParticlePosOrigin, new VECTOR3(0, 0, 1))).setEasing(EasingCubicEquation.getInstance(), IEasing.EEasing.InOut).startAnimation(1500, 0, ValueAnimationHelperBase.PlayMode.OneWay);

                mEasyHandler.addInstanteHandler(new EasyHandler.Callback() {
                    @Override
                    protected boolean callBack(int msg) {
                        mParticleBG1.setParticleGenSize(150, 200).setEmitterRadial(2, 5).setMaxParticleNum(mSpreedingParticleMinimumNum);
                        mParticleEmitterBG1_1.setParticleGenerationTicDelay(0).setParticleGenerationNumPerTic(5).addParticles(mParticleBG1);

                        mParticleLogicForming.setMaxParticleNum(mFormingParticleMaxNum);
                        // Forming particles gather into map 0 over 2 seconds from random points up
                        // to 0.8 away, within an emitter radius of 5, using the same scale and
                        // color settings as shape entry 0.
                        mParticleLogicForming.setFormingDuration(2.f).setCurrentFormingIndex(0, mFormingShapeInitValue[0].mScale, mFormingShapeInitValue[0].mIsReferingColorFromMapimage, mFormingShapeInitValue[0].mFormingTimeDiffScale != 0).setFormingRandomOriginPosDistance(.8f).setEmiterRadial(5.f).setDefaultParticleMode(ParticleLogicConstructorForming.PARTICLE_ANIM_FORMING_STATIC);
                        mParticleEmitterForming.addParticles(mParticleLogicForming);

                        matrixAnimationHelperForming.setPosTo(VEC3_Calc.add(mWorldParticlePosOrigin, new VECTOR3(0, 0, 0))).setScaleTo(new VECTOR3(1, 1, 1)).setEasing(EasingSineFunc.getInstance(), IEasing.EEasing.InOut).startAnimation(1300, 0, ValueAnimationHelperBase.PlayMode.OneWay);
                        return false;
                    }
                })
                        .sendEmptyMessageDelayed(0, 450);

                mEasyHandler.addInstanteHandler(new EasyHandler.Callback() {
                    @Override
                    protected boolean callBack(int msg) {
                        mAlphaAnimationHelperParticleForming.setValueTo(1).startAnimation(700, 0, ValueAnimationHelperBase.PlayMode.OneWay);
                        // Shape drawer 0 runs a 1200 ms sine ease-out with a frame delay of 0.3
                        // and a fade scale of 1.1.
                        mParticleBitmapDrawerArray[0].setImageFrameDelayuValue(0.3f).setFadeAngle(0).setFadeScale(1.1f).setEasing(EasingSineFunc.getInstance(), IEasing.EEasing.Out).startAnimation(600 * 2, 0, false);
                        return false;
                    }
                })
                        .sendEmptyMessageDelayed(0, 350);

                mEasyHandler.addInstanteHandler(new EasyHandler.Callback() {
                    @Override
                    protected boolean callBack(int msg) {
                        mAlphaAnimationHelperParticleCenter.setValueTo(1).startAnimation(500, 0, ValueAnimationHelperBase.PlayMode.OneWay);
                        matrixAnimationHelperCenter.setPosTo(VEC3_Calc.add(mWorldParticlePosOrigin, new VECTOR3(0, 0, 0))).setEasing(EasingQuartic.getInstance(), IEasing.EEasing.InOut).startAnimation(2000, 0, ValueAnimationHelperBase.PlayMode.OneWay);
                        // Center particles live 0.5 to 1.0, move more slowly than the spreading
                        // layer and are capped at the forming-phase limit, 250 or 70.
                        mParticleCenter.setParticleDuration(0.5f, 1.0f).setParticleSpeed(0.0015f, 0.0025f).setParticleGenSize(130, 180).setEmitterRadial(2).setMaxParticleNum(mCenterParticleFormingMaxNum);
                        mParticleEmitterCenter.setParticleGenerationTicDelay(0).setParticleGenerationNumPerTic(4).addParticles(mParticleCenter);
                        return false;
                    }
                })
                        .sendEmptyMessageDelayed(0, 600);

                mEasyHandler.addInstanteHandler(new EasyHandler.Callback() {
                    @Override
                    protected boolean callBack(int msg) {
                        // Starts at 1400 ms and lasts 1100 ms, so the body is fully visible at
                        // 2500 ms.
                        mAlphaAnimationHelperWatchImageBody.setEasing(EasingSineFunc.getInstance(), IEasing.EEasing.Out).setValueTo(1).startAnimation(1100, 0, ValueAnimationHelperBase.PlayMode.OneWay);
                        return false;
                    }
                })
                        .sendEmptyMessageDelayed(0, 1200 + 200);

                mEasyHandler.addInstanteHandler(new EasyHandler.Callback() {
                    @Override
                    protected boolean callBack(int msg) {
                        return false;
                    }
                })
                        .sendEmptyMessageDelayed(0, 1500 + 200);

                mEasyHandler.addInstanteHandler(new EasyHandler.Callback() {
                    @Override
                    protected boolean callBack(int msg) {
                        // Fade-out starts at 2700 ms and lasts 1000 ms, so both layers are clear
                        // at 3700 ms, just before the stage ends at 3800 ms.
                        mAlphaAnimationHelperParticleForming.setValueTo(0).startAnimation(1000, 0, ValueAnimationHelperBase.PlayMode.OneWay);
                        mAlphaAnimationHelperParticleCenter.setValueTo(0).startAnimation(1000, 0, ValueAnimationHelperBase.PlayMode.OneWay);

                        // The drawer's fade scale goes back from 1.1 to 1 while it fades.
                        mParticleBitmapDrawerArray[0].setEasing(EasingSineFunc.getInstance(), IEasing.EEasing.In).setFadeScale(1).startAnimation(1000, 0, true);
                        return false;
                    }
                })
                        .sendEmptyMessageDelayed(0, 2700);

                mEasyHandler.addInstanteHandler(new EasyHandler.Callback() {
                    @Override
                    protected boolean callBack(int msg) {
                        // No new center particles are added from the end of the stage on.
                        mParticleCenter.setMaxParticleNum(0);
                        if(mParticleEventListener != null) mParticleEventListener.onEndParticleState(particleState);
                        return false;
                    }
                })
                        .sendEmptyMessageDelayed(0, 3800);
                break;
            // Stage 3 starts at once: the forming particles explode outward, the center layer
            // restarts as a burst, and the body bitmap fades out over 600 ms; further steps follow
            // at 150 ms, 200 ms and 1900 ms, and the stage ends at 3400 ms.
            case 3 :

                mEasyHandler.addInstanteHandler(new EasyHandler.Callback() {
                    @Override
                    protected boolean callBack(int msg) {
                        // The drawer and center alpha are reset first, so the new animations start
                        // from their default values rather than from where stage 2 left them.
                        mParticleBitmapDrawerArray[0].reset();
                        mAlphaAnimationHelperParticleCenter.reset();

                        mParticleBG1.setMaxParticleNum(0);
                        mParticleEmitterCenter.clearParticles();
                        // Reconfigures the center logic like the stage 1 background burst (life
                        // 0.7 to 1.5, radius 0.2 to 3.5) with the explosion cap of 400 or 200.
                        mParticleCenter.setParticleDuration(0.7f, 1.5f).setParticleSpeed(0.004f, 0.009f).setParticleGenSize(60, 140).setEmitterRadial(0.2f, 3.5f).setMaxParticleNum(mCenterParticleExplosionMaxNum);
                        mParticleEmitterCenter.setParticleGenerationTicDelay(0).setParticleGenerationNumPerTic(3).addParticles(mParticleCenter);

                        matrixAnimationHelperCenter.reset(VEC3_Calc.add(mWorldParticlePosOrigin, new VECTOR3(0, 0, -4)), new VECTOR3(0.5f, 0.8f, 1), MathUtils.VECTOR3_Y, 0);
                        mAlphaAnimationHelperParticleCenter.setEasing(EasingSineFunc.getInstance(), IEasing.EEasing.None).setValueTo(1).startAnimation(1000, 0, ValueAnimationHelperBase.PlayMode.OneWay);
                        mAlphaAnimationHelperWatchImageBody.setEasing(EasingSineFunc.getInstance(), IEasing.EEasing.In).setValueTo(0).startAnimation(600, 0, ValueAnimationHelperBase.PlayMode.OneWay);
                        // Every forming particle switches to the explosion mode: 2 to 3 units of
                        // duration, radius 0.3 to 3, sine in-out easing.
                        mParticleLogicForming.setExplosionEasing(EasingSineFunc.getInstance(), IEasing.EEasing.InOut).setParticleExplosionDuration(2, 3).setExplosionRadial(.3f, 3.f).setParticleModeToAllParticles(ParticleLogicConstructorForming.PARTICLE_ANIM_EXPLOSION_STATIC, true);
                        matrixAnimationHelperForming.setPosTo(VEC3_Calc.add(mWorldParticlePosOrigin, new VECTOR3(0, 0, 0))).setScaleTo(new VECTOR3(1.2f, 0.9f, 1)).setEasing(EasingQuadratic.getInstance(), IEasing.EEasing.InOut).startAnimation(2000, 0, ValueAnimationHelperBase.PlayMode.OneWay);
                        mAlphaAnimationHelperParticleForming.setEasing(EasingSineFunc.getInstance(), IEasing.EEasing.Out).setValueTo(1).startAnimation(600, 0, ValueAnimationHelperBase.PlayMode.OneWay);

                        mParticleBitmapDrawerArray[0].setImageFrameDelayuValue(0).setFadeAngle(0).setFadeScale(1);
                        // A 100 ms run with no easing; the 150 ms callback below then restarts the
                        // drawer with a 0.4 frame delay for 1500 ms.
                        mParticleBitmapDrawerArray[0].setEasing(EasingSineFunc.getInstance(), IEasing.EEasing.None).startAnimation(100, 0, false);
                        return false;
                    }
                })
                        .sendEmptyMessageDelayed(0, 0);

                mEasyHandler.addInstanteHandler(new EasyHandler.Callback() {
                    @Override
                    protected boolean callBack(int msg) {
                        mParticleBitmapDrawerArray[0].setImageFrameDelayuValue(0.4f).setFadeAngle(0).setFadeScale(1);
                        mParticleBitmapDrawerArray[0].setEasing(EasingQuadratic.getInstance(), IEasing.EEasing.InOut).startAnimation(1500, 0, true);
                        return false;
                    }
                })
                        .sendEmptyMessageDelayed(0, 0 + 150);

                mEasyHandler.addInstanteHandler(new EasyHandler.Callback() {
                    @Override
                    protected boolean callBack(int msg) {
                        // Center layer drifts back to origin - 4 at full scale over 3000 ms,
                        // ending at 3200 ms.
                        matrixAnimationHelperCenter.setPosTo(VEC3_Calc.add(mWorldParticlePosOrigin, new VECTOR3(0, 0, -4))).setScaleTo(new VECTOR3(1, 1, 1)).setEasing(EasingCubicEquation.getInstance(), IEasing.EEasing.InOut).startAnimation(3000, 0, ValueAnimationHelperBase.PlayMode.OneWay);
                        return false;
                    }
                })
                        .sendEmptyMessageDelayed(0, 0 + 200);

                mEasyHandler.addInstanteHandler(new EasyHandler.Callback() {
                    @Override
                    protected boolean callBack(int msg) {
                        // The dim circle drawn in onDraw fades up from 1900 ms over 1400 ms; its
                        // value also goes to the listener as progress opacity.
                        mAlphaAnimationHelperCenterDim.setEasing(EasingQuadratic.getInstance(), IEasing.EEasing.Out).setValueTo(1).startAnimation(1400, 0, ValueAnimationHelperBase.PlayMode.OneWay);
                        return false;
                    }
                })
                        .sendEmptyMessageDelayed(0, 1400 + 500);

                ///End Messages
                mEasyHandler.addInstanteHandler(new EasyHandler.Callback() {
                    @Override
                    protected boolean callBack(int msg) {
                        if(mParticleEventListener != null) mParticleEventListener.onEndParticleState(particleState);
                        return false;
                    }
                })
                        .sendEmptyMessageDelayed(0, 3000 + 400);
                break;

            // Stage 4 closes the show: no new particles, faster aging of live ones, every layer
            // fades out and moves to origin + 8 over 1200 ms, and the dim circle fades over 700
            // ms.
            case 4 :

                mParticleCenter.setMaxParticleNum(0);
                // Both spreading emitters age their particles three times faster, so the remaining
                // particles die out within the 1200 ms fade.
                mParticleEmitterCenter.emplifyingAgingSpeed(3);
                mParticleBG1.setMaxParticleNum(0);
                mParticleEmitterBG1_1.emplifyingAgingSpeed(3);

                mAlphaAnimationHelperWatchImageBody                     .setEasing(EasingQuartic.getInstance(), IEasing.EEasing.In).setValueTo(0).startAnimation(1200, 0, ValueAnimationHelperBase.PlayMode.OneWay);
                mAlphaAnimationHelperParticleForming.setEasing(EasingQuartic.getInstance(), IEasing.EEasing.In).setValueTo(0) .startAnimation(1200, 0, ValueAnimationHelperBase.PlayMode.OneWay);
                mAlphaAnimationHelperParticleCenter.setEasing(EasingQuartic.getInstance(), IEasing.EEasing.In).setValueTo(0) .startAnimation(1200, 0, ValueAnimationHelperBase.PlayMode.OneWay);
                mAlphaAnimationHelperParticleBG1_1               .setEasing(EasingQuartic.getInstance(), IEasing.EEasing.In).setValueTo(0).startAnimation(1200, 0, ValueAnimationHelperBase.PlayMode.OneWay);

                mAlphaAnimationHelperCenterDim.setEasing(EasingLinear.getInstance(), IEasing.EEasing.None).setValueTo(0).startAnimation(700, 0, ValueAnimationHelperBase.PlayMode.OneWay);

                matrixAnimationHelperBG1_1                              .setPosTo(VEC3_Calc.add(mWorldParticlePosOrigin, new VECTOR3(0, 0, 8))).setEasing(EasingCubicEquation.getInstance(), IEasing.EEasing.In).startAnimation(1200, 0, ValueAnimationHelperBase.PlayMode.OneWay);
                matrixAnimationHelperCenter                             .setPosTo(VEC3_Calc.add(mWorldParticlePosOrigin, new VECTOR3(0, 0, 8))).setEasing(EasingCubicEquation.getInstance(), IEasing.EEasing.In).startAnimation(1200, 0, ValueAnimationHelperBase.PlayMode.OneWay);
                matrixAnimationHelperForming                    .setPosTo(VEC3_Calc.add(mWorldParticlePosOrigin, new VECTOR3(0, 0, 8))).setEasing(EasingCubicEquation.getInstance(), IEasing.EEasing.In).startAnimation(1200, 0, ValueAnimationHelperBase.PlayMode.OneWay);

                mParticleBitmapDrawerArray[0].setImageFrameDelayuValue(0).setFadeAngle(0).setFadeScale(1);
                mParticleBitmapDrawerArray[0].setEasing(EasingSineFunc.getInstance(), IEasing.EEasing.Out).startAnimation(600, 0, true);

                mEasyHandler.addInstanteHandler(new EasyHandler.Callback() {
                    @Override
                    protected boolean callBack(int msg) {
                        // At 1300 ms, just after the 1200 ms animations end, invalidation and
                        // scheduled particle updates stop, and only then is the listener told the
                        // stage ended.
                        mInvalidatationCaller.cancel();
                        mHandlerParticleUpdate.removeCallbacksAndMessages(null);

                        if(mParticleEventListener != null) mParticleEventListener.onEndParticleState(particleState);

                        return false;
                    }
                })
                        .sendEmptyMessageDelayed(0, 1300);
                break;
            default:
                // Any other state returns to the reset state, redraws and reports its end at once
                // without scheduling anything.
                reset();
                invalidate();

                if(mParticleEventListener != null) mParticleEventListener.onEndParticleState(particleState);
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas){
        synchronized (mDrawSync) {
            // After release the view draws nothing, and no listener calls are made from here,
            // until init runs again.
            if (!mIsReleased) {
                super.onDraw(canvas);

                final MATRIX matVP = mMatVP;
                final Paint pnt = mPaint;
                pnt.reset();

                float imageWidth = 1440;
                // Layout is based on a 1440-pixel-wide image; a 360-pixel view gives a ratio of
                // 0.25, which scales the body bitmap and the dim circle.
                float widthDisplayRatio = mViewWidth / imageWidth;
                float halfWidht = mViewWidth / 2, halfHeight = mViewHeight / 2;

                float screenFitScale = 1.f * widthDisplayRatio;

                // Alphas are sampled before the matrix groups are updated; all five helpers are
                // read once per frame.
                float FormedParticleAlpha = mAlphaAnimationHelperParticleForming.getValue();
                float bg1_1Alpha = mAlphaAnimationHelperParticleBG1_1.getValue();
                float centerAlpha = mAlphaAnimationHelperParticleCenter.getValue();
                float centerDimAlpha = mAlphaAnimationHelperCenterDim.getValue();
                float watchOpacity = mAlphaAnimationHelperWatchImageBody.getValue();

                // Each group's update advances its animations and returns a matrix reference that
                // is passed straight to the emitter for this frame.
                MATRIX particleMatrixBG1_1 = mMatrixAnimationHelperGroupBG1_1.update().getMatrixRef();
                MATRIX particleMatrixCenter = mMatrixAnimationHelperGroupCenter.update().getMatrixRef();
                MATRIX particleMatrixShape = mMatrixAnimationHelperGroupForming.update().getMatrixRef();

                // Layers are painted back to front: background, shape drawers, forming particles,
                // center particles, body bitmap, dim circle.
                mParticleEmitterBG1_1.setWorldMatrix(particleMatrixBG1_1).updateParticles().setAlpha(bg1_1Alpha)
                        .draw(matVP, canvas, pnt, mParticleDrawer);

                for(ParticleBitmapPresetDrawer particleSurpportingBitmap: mParticleBitmapDrawerArray){
                    // Shape drawers always draw at 0.8 opacity, whatever the forming alpha is.
                    particleSurpportingBitmap.setAlpha(0.8f);
                    particleSurpportingBitmap.draw(canvas, pnt);
                }

                mParticleEmitterForming.setWorldMatrix(particleMatrixShape)
                        .updateParticles().setAlpha(FormedParticleAlpha).draw(matVP, canvas, pnt, mParticleDrawer);

                mParticleEmitterCenter.setWorldMatrix(particleMatrixCenter).updateParticles().setAlpha(centerAlpha)
                        .draw(matVP, canvas, pnt, mParticleDrawer);

                Matrix matWatchScale = new Matrix();
                matWatchScale.setScale(screenFitScale, screenFitScale);
                Matrix matWatchBody = new Matrix();
                matWatchBody.setTranslate(halfWidht - mBitmapWatchBody.getWidth()*.5f *screenFitScale, halfHeight - mBitmapWatchBody.getHeight()*.5f *screenFitScale);
                // setConcat(a, b) applies b first, so the body is scaled and then moved. Example:
                // view 360 and a 1000-pixel bitmap give scale 0.25, a scaled width of 250 and x =
                // 180 - 125 = 55, which centers it.
                matWatchBody.setConcat(matWatchBody, matWatchScale);
                pnt.setAlpha((int)(watchOpacity * 255));
                canvas.drawBitmap(mBitmapWatchBody, matWatchBody, pnt);

                // At full dim value the alpha is 0.4 × 255 = 102; the radius is 200 × 0.25 = 50
                // pixels on a 360-pixel view.
                pnt.setColor(Color.argb((int)(centerDimAlpha * 0.4f * 255), 0,0,0));
                canvas.drawCircle(halfWidht, halfHeight, 200* screenFitScale, pnt);
                // Both opacities are reported every frame, so the listener can keep other views in
                // step with the body and dim fades.
                if(mParticleEventListener != null) {
                    mParticleEventListener.onWatchOpacityUpdate(watchOpacity);
                    mParticleEventListener.onProgressOpacityUpdate(centerDimAlpha);
                }
            }
        }
    }

}

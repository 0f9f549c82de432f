/*
 * Supplies the spawn, movement and drawing hooks for a particle effect that scatters particles on
 * a shell around an emitter centre. Spawning picks a random colour row and alpha, size, lifetime,
 * unit direction and speed for each particle, all from ranges set through the chained setters.
 * Updates then move each particle in a straight line by direction × speed. Drawing reads the
 * particle's lifetime value to fade it in below 0 and out above 1, dims it by depth and emitter
 * alpha, and hands a preset coloured paint and size to ParticleDrawer; per-particle state lives in
 * ParticlePropertyNormal.
 */
package com.samsung.td.particlesystem.particle_core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.samsung.td.math_lib.interpolater.EasingSineFunc;
import com.samsung.td.math_lib.math.MathUtils;
import com.samsung.td.math_lib.math.VEC3_Calc;
import com.samsung.td.math_lib.math.VECTOR3;
import com.samsung.td.particlesystem.GL.ParticleDrawer;
import com.samsung.td.particlesystem.particle_core.core_base.ParticleEmitterBase;
import com.samsung.td.particlesystem.particle_core.core_base.ParticleLogicConstructorBase;
import com.samsung.td.particlesystem.particle_core.core_base.ParticlePropertyBase;

public class ParticleLogicConstructorSpreading extends ParticleLogicConstructorBase {
    /**
     * Minimum and maximum lifetime in seconds; each spawn picks one and passes it to
     * setLifeTimeSpeedByDuration.
     */
    protected float[] mParticleDurationSec;

    /**
     * Each spawn picks its distance from mEmitterCenter between minimum and maximum, so with 2 and
     * 5 particles start on a shell 2 to 5 units out.
     */
    protected float mEmitterRadialMaximum;
    protected float mEmitterRadialMinimum;
    protected float mParticleSizeMaximum;
    protected float mParticleSizeMinimum;

    /**
     * Range of factors applied to the colour row's alpha at spawn.
     */
    protected float[] mParticleAlpha;
    /**
     * Range of per-update step lengths along a particle's direction.
     */
    protected float[] mParticleSpeed;

    protected VECTOR3 mEmitterCenter;
    /**
     * Scratch vectors reused across spawns so no vector is allocated per particle; mVec3Pool1 is
     * overwritten first for the position and then for the direction within one spawn.
     */
    protected VECTOR3 mVec3Pool1;
    protected VECTOR3 mVec3Pool2;
    protected VECTOR3 mVec3Pool3;

    Paint mPaint;
    ColorMatrix mColorMatrix;
    ColorMatrixColorFilter matrixColorFilter;

    /**
     * Per-particle start and end colour and size; the single-value overloads set both ends equal,
     * and spawning uses those, so colour and size stay constant over a particle's life.
     */
    public class ParticlePropertyNormal extends ParticlePropertyBase {
        protected int mColorStart;
        protected int mColorEnd;
        protected float mSizeStart;
        protected float mSizeEnd;

        public ParticlePropertyNormal(ParticleLogicConstructorBase particleLogicConstructor) {
            super(particleLogicConstructor);
            init();
        }

        protected ParticlePropertyNormal init() {
            return this;
        }

        public ParticlePropertyNormal setParticleProgressSize(float sizeStart, float sizeEnd) {
            mSizeStart = sizeStart;
            mSizeEnd = sizeEnd;
            return this;
        }

        public ParticlePropertyNormal setParticleProgressSize(float size) {
            mSizeStart = size;
            mSizeEnd = size;
            return this;
        }

        public ParticlePropertyNormal setColor(int colorStart, int colorEnd) {
            mColorStart = colorStart;
            mColorEnd = colorEnd;
            return this;
        }

        public ParticlePropertyNormal setColor(int color) {
            mColorStart = color;
            mColorEnd = color;
            return this;
        }
    }

    /**
     * Defaults: spawn radius 0 to 5, size 100 to 200, alpha factor 1, speed 0.4 to 0.7 and
     * lifetime 0.4 to 0.6 s.
     */
    public ParticleLogicConstructorSpreading() {
        setEmitterRadial(5);
        setParticleGenSize(100f, 200f);
        mParticleAlpha = new float[]{1, 1};
        mParticleSpeed = new float[]{0.4f, 0.7f};
        mParticleDurationSec = new float[]{0.4f, 0.6f};

        mVec3Pool1 = new VECTOR3();
        mVec3Pool2 = new VECTOR3();
        mVec3Pool3 = new VECTOR3();
        mEmitterCenter = new VECTOR3();
    }

    /**
     * A single value lets particles spawn anywhere from the centre out to that radius.
     */
    public ParticleLogicConstructorSpreading setEmitterRadial(float particleRadial) {
        return setEmitterRadial(0, particleRadial);
    }

    public ParticleLogicConstructorSpreading setEmitterRadial(float emitterRadialMin, float emitterRadialMax) {
        mEmitterRadialMaximum = emitterRadialMax;
        mEmitterRadialMinimum = emitterRadialMin;
        return this;
    }

    public ParticleLogicConstructorSpreading setEmitterCenter(VECTOR3 particleCenter) {
        mEmitterCenter.copy(particleCenter);
        return this;
    }

    /**
     * Returns the live centre vector; changing it moves where later particles spawn, because
     * spawning adds it to each position.
     */
    public VECTOR3 getParticleCenterRef() {
        return mEmitterCenter;
    }

    public float getEmitterRadialMaximum() {
        return mEmitterRadialMaximum;
    }

    public float getEmitterRadialMinimum() {
        return mEmitterRadialMinimum;
    }

    public float getParticleSizeMaximum() {
        return mParticleSizeMaximum;
    }

    public float getParticleSizeMinimum() {
        return mParticleSizeMinimum;
    }

    public ParticleLogicConstructorSpreading setParticleGenSize(float sizeMinimum, float sizeMaximum) {
        mParticleSizeMinimum = sizeMinimum;
        mParticleSizeMaximum = sizeMaximum;
        return this;
    }

    public ParticleLogicConstructorSpreading setParticleGenSize(float size) {
        mParticleSizeMinimum = size;
        mParticleSizeMaximum = size;
        return this;
    }

    /**
     * The values land in mParticleSpeed, so this sets the step-length range whatever its parameter
     * names say.
     */
    public ParticleLogicConstructorSpreading setParticleSpeed(float minDurationSec, float maxDurationSec) {
        mParticleSpeed[0] = minDurationSec;
        mParticleSpeed[1] = maxDurationSec;
        return this;
    }

    public ParticleLogicConstructorSpreading setParticleDuration(float minDurationSec, float maxDurationSec) {
        mParticleDurationSec[0] = minDurationSec;
        mParticleDurationSec[1] = maxDurationSec;
        return this;
    }

    public ParticleLogicConstructorSpreading setParticleAlpha(float minParticleAlpha, float maxParticleAlpha) {
        mParticleAlpha[0] = minParticleAlpha;
        mParticleAlpha[1] = maxParticleAlpha;
        return this;
    }

    @Override
    public void onDrawParticle(Canvas canvas, Paint pnt, ParticleDrawer particleDrawer, ParticleEmitterBase particleEmitter, ParticlePropertyBase particleProperty) {
        float                 drawingSizeFinal;
        float                 animationValue;
        int drawingColorFinal;
        float                 drawingAlphaFinal;
        float defaultScale = canvas.getWidth() / 1444f;

        final ParticlePropertyNormal particlePropertyEx = (ParticlePropertyNormal) particleProperty;
        VECTOR3 calculatedPosition = particlePropertyEx.getTransformedPositionRef();
        float depth = calculatedPosition.z;

        // ---------------------------------------------------------------------------------------------------------------------
        //                                          Calculate Animation Values
        // ---------------------------------------------------------------------------------------------------------------------
        animationValue = particlePropertyEx.getLifeTime();
        // Spawning sets equal start and end colours, so this returns that colour at any lifetime.
        drawingColorFinal = MathUtils.lerpColor(animationValue, particlePropertyEx.mColorStart, particlePropertyEx.mColorEnd);

        pnt.setColor(drawingColorFinal);
        // ---------------------------------------------------------------------------------------------------------------------
        float fadeInVal = 1;
        float fadeOutVal = 0;
        if (animationValue < 0) {
            // Fade In
            fadeInVal = animationValue + 1;
        } else if (!(animationValue < 1)) {
            // ---------------------------------------------------------------------------------------------------------------------
            //                                                  Fade Out
            // ---------------------------------------------------------------------------------------------------------------------
            fadeOutVal = animationValue - 1.0f;
        }

        // Clamped only after the fade factors are taken, so size interpolation sees 0..1 alone.
        animationValue = Math.max(Math.min(animationValue, 1), 0);
        // Maps 0..255 colour alpha to about 0..1 (255 × 0.00393 ≈ 1.002).
        final float   alpha = Color.alpha(drawingColorFinal) * 0.00393f;
        // Depth adds no dimming at z ≥ 0.2 and gives 0.8 at z = 0; particles below z = −0.8, or
        // past a fade-out of 1, reach alpha 0 or less and are skipped.
        drawingAlphaFinal = alpha * Math.min(0.8f + depth, 1) * particleEmitter.getAlpha() * fadeInVal * (1 - fadeOutVal);
        // ---------------------------------------------------------------------------------------------------------------------
        // ---------------------------------------------------------------------------------------------------------------------
        if (drawingAlphaFinal > 0) {
            // ---------------------------------------------------------------------------------------------------------------------
            pnt.setAlpha((int) (drawingAlphaFinal * 255));
            // Size also scales linearly with depth, so z = 0.5 halves it.
            drawingSizeFinal = MathUtils.lerp(animationValue, particlePropertyEx.mSizeStart,
                    particlePropertyEx.mSizeEnd) * depth;
            // The shrink factor starts at 1 when fadeOutVal is 0 and is eased by a change of −0.5
            // over a span of 1.
            drawingSizeFinal *= EasingSineFunc.getInstance().easeOut(fadeOutVal, 1, -0.5f, 1);
            // ---------------------------------------------------------------------------------------------------------------------

            Paint coloredPaint = mColorPntPresetArray[particleProperty.mParticleColorIndex];
            // The drawn paint is the preset for the colour index chosen at spawn; the colour set
            // on pnt above does not reach it, only pnt's alpha is copied.
            coloredPaint.setAlpha(pnt.getAlpha());
            // The final size is 8% of the depth-scaled spawn size, so 150 at depth 1 draws at 12.
            drawingSizeFinal *= 0.08f;
            particleDrawer.drawBitmapBasedParticle(canvas, coloredPaint, calculatedPosition, drawingSizeFinal);
        }
    }

    @Override
    public void onPreUpdateEachParticles(ParticlePropertyBase particleProperty) {
    }

    @Override
    public void onUpdateEachParticles(ParticlePropertyBase particleProperty) {
        // Moves by a fixed step each update, not scaled by elapsed time.
        VECTOR3 speedVector = VEC3_Calc.mul(particleProperty.getDirectionRef(), particleProperty.getSpeed());
        particleProperty.getPositionRef().addition(speedVector);
    }

    @Override
    public void onExpiredParticlesLife(ParticlePropertyBase particleProperty) {
    }

    @Override
    public ParticlePropertyBase setNewPropertyToParticle(ParticlePropertyBase particleProperty) {
        final MathUtils mathUtils = MathUtils.getInstance();
        ParticlePropertyNormal   particlePropertyEx;
        //----------------------------------------------------------------------------------------------------------------------------------------
        if( particleProperty == null ) particlePropertyEx = new ParticlePropertyNormal(this);
        else                           particlePropertyEx = (ParticlePropertyNormal)particleProperty;
        //----------------------------------------------------------------------------------------------------------------------------------------

        //--------------------------------------------------------------------------------------------------------------
        final float emitterRadialMax   = getEmitterRadialMaximum();
        final float emitterRadialMin   = getEmitterRadialMinimum();
        // The chosen row index is also stored on the particle as a char, so drawing picks the
        // matching preset paint.
        int index = mathUtils.getRangedVal(0, mParticleColorSet.length - 1);
        // Colour rows hold red, green and blue at indexes 0 to 2 and alpha at 3; that alpha is
        // multiplied by a random factor from mParticleAlpha.
        final int color = Color.argb((int) (mParticleColorSet[index][3] * mathUtils.getRangedVal(mParticleAlpha[0], mParticleAlpha[1])), mParticleColorSet[index][0], mParticleColorSet[index][1], mParticleColorSet[index][2]);
        //-----------------------------------------------------------------------------------------------------------------------------------------------------------------------
        particlePropertyEx.mParticleColorIndex = (char) index;
        //-----------------------------------------------------------------------------------------------------------------------------------------------------------------------
        final float typeAParticleGenRadius = mathUtils.getRangedVal(mParticleSizeMinimum, mParticleSizeMaximum);

        // The position is a random cube vector normalised to unit length, scaled by a radius
        // between the emitter minimum and maximum, then offset by mEmitterCenter; the direction is
        // another normalised random vector.
        particlePropertyEx
                .setParticleProgressSize(typeAParticleGenRadius)
                .setColor(color)
                .setPosition  ( mVec3Pool1.setValue  ( mathUtils.getRangedVal(-1.0f , 1.0f) ,
                        mathUtils.getRangedVal(-1.0f , 1.0f) ,
                        mathUtils.getRangedVal(-1.0f , 1.0f) ).
                        Normalize().
                        multiple( mathUtils.getRangedVal( emitterRadialMin ,
                                emitterRadialMax ) ).addition( mEmitterCenter ) )
                .setLifeTimeSpeedByDuration(mathUtils.getRangedVal(mParticleDurationSec[0], mParticleDurationSec[1]))
                .setDirection ( mVec3Pool1.setValue  ( mathUtils.getRangedVal(-1.0f, 1.0f) ,
                        mathUtils.getRangedVal(-1.0f, 1.0f) ,
                        mathUtils.getRangedVal(-1.0f, 1.0f) ).Normalize() )
                .setSpeed(mathUtils.getRangedVal(mParticleSpeed[0], mParticleSpeed[1]))
                .setParticleCycleMode( ParticlePropertyBase.PARTICLE_CYCLE_RECYCLABLE );
        return particlePropertyEx;
    }
}

/*
 * Animates a transform's position, scale and rotation angle from stored start values to target
 * values, rebuilding the inherited world matrix on every frame. A ValueAnimator created in init
 * produces a linearly timed value, from 0 to 1 or from 0 to 1 and back to 0. The default update
 * listener sends that value through the selected easing function into lerp, which sets pos, scale
 * and angle and calls updateWorldMat. Each setXxxTo or setXxxDiff method first takes the current
 * pose as the new start through setFromAsCurrent, so targets should be set before startAnimation.
 */
package com.samsung.td.math_lib.math;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.samsung.td.math_lib.interpolater.EasingLinear;
import com.samsung.td.math_lib.interpolater.IEasing;

public class MatrixAnimationHelper extends MatrixHelper implements ValueAnimationHelperBase{
    /**
     * The from/to pairs are the endpoints for lerp; mVecBuf is a scratch vector that callees copy
     * from, so it is never kept.
     */
    ValueAnimator mVAAnimation;
    VECTOR3 mVecBuf, mPosFrom, mPosTo, mScaleFrom, mScaleTo;
    float mAngleFrom, mAngleTo;

    float mCurrentAnimatedTime; //current animated time [0 ,1]

    /**
     * Kept as a field so setAnimaotrListener can add it back after removing all update listeners.
     */
    ValueAnimator.AnimatorUpdateListener mDefaultUpdateListner;

    IEasing.EEasing mAnimationEasingGraph;
    IEasing mAnimationEasingFunction;

    PlayMode mPlayMode;

    public MatrixAnimationHelper(){
        // The implicit super constructor has already called the overridden init and reset, so both
        // run a second time here and replace the animator and buffers built the first time.
        init();
        reset();
    }

    public MatrixAnimationHelper(VECTOR3 posInit, float scaleInit,VECTOR3 axisInit, float angleInit ){
        init();
        reset(posInit, scaleInit, axisInit, angleInit);
    }

    @Override
    void init() {
        super.init();
        mVecBuf = new VECTOR3();
        mPosFrom = new VECTOR3();
        mPosTo = new VECTOR3();
        mScaleFrom = new VECTOR3();
        mScaleTo = new VECTOR3();

        // The default easing is linear, so without another setEasing the pose moves at constant
        // speed.
        setEasing(EasingLinear.getInstance() ,           IEasing.EEasing.InOut);

        mVAAnimation = new ValueAnimator();

        mDefaultUpdateListner = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fValue = (float)animation.getAnimatedValue();
                // Maps the raw animator value through the easing before lerp sees it, so the
                // easing alone shapes the motion curve.
                float fEase = mAnimationEasingFunction.ease(fValue, 0.0f, 1.0f, 1.0f, mAnimationEasingGraph);
                MatrixAnimationHelper.this.lerp(fEase);
            }
        };

        // A linear interpolator keeps the animated value proportional to elapsed time, so the
        // curve is not eased twice.
        mVAAnimation.setInterpolator(new LinearInterpolator());
        mVAAnimation.addUpdateListener(mDefaultUpdateListner);
    }

    @Override
    public MatrixAnimationHelper reset(){
        return reset(MathUtils.VECTOR3_ZERO, MathUtils.VECTOR3_ONE, MathUtils.VECTOR3_Y, 0f);
    }

    @Override
    public MatrixAnimationHelper reset(VECTOR3 posInit, float scaleInit,VECTOR3 axisInit, float angleInit ){

        // The uniform scale is spread over all three axes in the shared buffer, which the vector
        // overload copies through setValue.
        mVecBuf.setValue(scaleInit, scaleInit, scaleInit);
        reset(posInit, mVecBuf, axisInit, angleInit);
        return this;
    }

    @Override
    public MatrixAnimationHelper reset(VECTOR3 posInit, VECTOR3 scaleInit,VECTOR3 axisInit, float angleInit ){
        super.reset(posInit, scaleInit, axisInit, angleInit);
        mCurrentAnimatedTime = 0.0f;

        // From and To are made equal, so an animation started without setting targets leaves the
        // pose where it is.
        mPosFrom.copy(posInit);
        mPosTo.copy(posInit);

        mScaleFrom.setValue(scaleInit);
        mScaleTo.setValue(scaleInit);

        mAngleFrom = angleInit;
        mAngleTo = angleInit;

        return this;
    }

    void lerp(float t){
        // Only the recorded time is trimmed; the interpolation below uses the raw t, so an easing
        // value outside the unit range moves past the targets.
        mCurrentAnimatedTime = MathUtils.trimValue(t, 1.0f, 0.0f);

        mPos.copy(mPosFrom);
        mPos.interpolation(mPosTo, t);

        mScale.copy(mScaleFrom);
        mScale.interpolation(mScaleTo, t);

        mAngle = MathUtils.lerp(t, mAngleFrom, mAngleTo);

        // Rebuilds the matrix from the new pos, scale and angle so getMatWorldRef reflects this
        // frame.
        updateWorldMat();
    }

    public MatrixAnimationHelper setEasing(IEasing easingFuntion,IEasing.EEasing easingGraph){
        mAnimationEasingGraph = easingGraph;
        mAnimationEasingFunction = easingFuntion;

        return this;
    }


    public MatrixAnimationHelper startAnimation(int iAniTime, int iAniStartDelay,   PlayMode playMode){

        // Cancelling first makes a second call restart from the start value instead of joining the
        // running animation.
        stop();
        mPlayMode = playMode;

        switch (playMode){
            case GoAndBack:
                // GoAndBack runs 0 to 1 to 0 within one duration, so the pose returns to its
                // start; every other mode runs once from 0 to 1.
                mVAAnimation.setFloatValues(0.0f, 1.0f, 0.0f);
                break;

            default:
                mVAAnimation.setFloatValues(0.0f, 1.0f);
                break;
        }
        // The ValueAnimator takes time and delay in milliseconds.
        mVAAnimation.setDuration(iAniTime);
        mVAAnimation.setStartDelay(iAniStartDelay);
        mVAAnimation.start();
        return this;
    }


    public MatrixAnimationHelper stop(){
        if(isRuning()){
            mVAAnimation.cancel();
        }
        return this;
    }

    /**
     * isStarted is already true during the start delay, so stop also cancels an animation that is
     * still waiting.
     */
    public boolean isRuning(){
        return mVAAnimation.isStarted();
    }

    public MatrixAnimationHelper setPosTo(VECTOR3 posTo){
        setFromAsCurrent();

        mPosTo.copy(posTo);
        return this;
    }
    public MatrixAnimationHelper setPosDiff(VECTOR3 posDiff){
        // Target is the current position plus the offset, built in the inherited scratch vector,
        // which setPosTo copies.
        setPosTo(mVec3Pool.copy(mPos).addition(posDiff));
        return this;
    }

    public MatrixAnimationHelper setScaleTo(VECTOR3 scaleTo){
        setFromAsCurrent();

        mScaleTo.copy(scaleTo);
        return this;
    }

    public MatrixAnimationHelper setScaleTo(float scaleTo){
        mVecBuf.setValue(scaleTo, scaleTo, scaleTo);
        setScaleTo(mVecBuf);
        return this;
    }

    public MatrixAnimationHelper setScaleDiff(VECTOR3 scaleTo){
        setScaleTo(VEC3_Calc.add(mScale, scaleTo));
        return this;
    }


    /**
     * Adds the same amount to each axis of the current scale: scale (1,2,1) with 0.5 gives target
     * (1.5,2.5,1.5).
     */
    public MatrixAnimationHelper setScaleDiff(float scaleTo){
        mVecBuf.setValue(mScale);
        mVecBuf.addition(scaleTo, scaleTo, scaleTo);

        setScaleTo(mVecBuf);
        return this;
    }

    public MatrixAnimationHelper setAngleTo(float angleTo){
        setFromAsCurrent();
        mAngleTo = angleTo;
        return this;
    }

    public MatrixAnimationHelper setAngleDiff(float angleTo){
        setFromAsCurrent();
        // mAngle has just been wrapped, so a current angle of 7.0 becomes about 0.7168 and a diff
        // of 1 gives a target of about 1.7168.
        mAngleTo = mAngle + angleTo;
        return this;
    }

    void setFromAsCurrent(){

        // Resetting time and snapshotting the live pose lets a new target continue smoothly from
        // wherever an animation stopped.
        mCurrentAnimatedTime = 0;
        mPosFrom.copy(mPos);
        mScaleFrom.copy(mScale);

        // wrap the angle into one turn (2 * PI)
        if(mAngle >= 6.2831855f){
            // Only angles at or above one turn are wrapped; negative angles are left as they are.
            mAngle %= 6.2831855f;
        }
        mAngleFrom = mAngle;
        // The matrix is rebuilt because wrapping may have changed mAngle.
        updateWorldMat();
    }

    float getCurrentAnimatedTime(){
        return mCurrentAnimatedTime;
    }

    /**
     * Stops the animation and replaces the extra update listener (the default one is kept)
     * and/or the animator listener; a null argument leaves that kind of listener unchanged.
     */
    public MatrixAnimationHelper setAnimaotrListener(
            ValueAnimator.AnimatorUpdateListener updateListener,
            Animator.AnimatorListener  animatorListener){
        // Listeners are swapped only while stopped, so no frame runs with a half-updated listener
        // set.
        stop();

        if(updateListener != null){
            mVAAnimation.removeAllUpdateListeners();
            // removeAllUpdateListeners also drops the default listener, so it is added back first
            // so the easing-driven lerp runs before the caller's listener.
            mVAAnimation.addUpdateListener(mDefaultUpdateListner);
            mVAAnimation.addUpdateListener(updateListener);
        }

        if(animatorListener != null){
            mVAAnimation.removeAllListeners();
            mVAAnimation.addListener(animatorListener);
        }
        return this;

    }
}

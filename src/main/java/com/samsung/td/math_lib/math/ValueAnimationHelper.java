/*
 * Animates one float between a start and a target using an Android ValueAnimator. The animator
 * runs a linear time from 0 to 1, or 0 to 1 and back to 0 for GoAndBack. Each update eases that
 * time through the chosen IEasing curve and passes it to lerp, which rewrites mValue from
 * mValueFrom and mValueTo. Callers set a target with setValueTo or setValueDiff, which freeze the
 * current value as the new start, then call startAnimation and read getValue.
 */
package com.samsung.td.math_lib.math;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.samsung.td.math_lib.interpolater.EasingLinear;
import com.samsung.td.math_lib.interpolater.IEasing;

public class ValueAnimationHelper implements ValueAnimationHelperBase
{
    IEasing mAnimationEasingFunction;
    IEasing.EEasing mAnimationEasingGraph;

    float mValue;
    float mCurrentAnimatedTime;

    PlayMode mPlayMode;
    float mValueFrom;
    float mValueTo;

    ValueAnimator mVAAnimation;
    long mLastPauseValue;

    public ValueAnimationHelper() {
        init();
        reset();
    }

    public ValueAnimationHelper(float value){
        init();
        reset(value);
    }

    void init(){
        setEasing(EasingLinear.getInstance(), IEasing.EEasing.InOut);

        mVAAnimation = new ValueAnimator();
        // Created after setEasing so the easing fields it reads are set. The raw animator time is
        // eased with the fixed arguments 0, 1 and 1 before lerp uses the result as its
        // interpolation time.
        mDefaultUpdateListner = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                value = mAnimationEasingFunction.ease(value, 0.0f, 1.0f, 1.0f, mAnimationEasingGraph);
                lerp(value);
            }
        };

        mVAAnimation.setInterpolator(new LinearInterpolator());
        mVAAnimation.addUpdateListener(mDefaultUpdateListner);
        mValue = 0.0f;
    }

    public ValueAnimationHelper reset(){
        return reset(0);
    }

    public ValueAnimationHelper reset(float value){
        stop();
        mCurrentAnimatedTime = 0.f;
        mLastPauseValue = 0;

        mValue = value;
        mValueFrom = value;
        mValueTo = value;

        return this;
    }

    void lerp(float time){
        // The time goes through MathUtils.trimValue with bounds 1 and 0 before it drives the
        // interpolation from mValueFrom to mValueTo.
        mCurrentAnimatedTime = MathUtils.trimValue(time, 1, 0);
        mValue = MathUtils.lerp(mCurrentAnimatedTime, mValueFrom, mValueTo);
    }

    public ValueAnimationHelper setEasing(IEasing easingFuntion, IEasing.EEasing easingGraph){
        mAnimationEasingGraph = easingGraph;
        mAnimationEasingFunction = easingFuntion;
        return this;
    }

    /**
     * Duration and delay are in milliseconds. GoAndBack reaches time 1 at half the duration and
     * then heads back to 0, while every other mode ends at 1.
     */
    public ValueAnimationHelper startAnimation(int duration, int startDelay, PlayMode playMode){
        stop();

        mPlayMode = playMode;
        switch (playMode){
            case GoAndBack:
                mVAAnimation.setFloatValues(0, 1, 0);
                break;
            default:
                mVAAnimation.setFloatValues(0, 1);
                break;
        }
        mVAAnimation.setDuration(duration);
        mVAAnimation.setStartDelay(startDelay);
        mVAAnimation.start();
        return this;
    }

    public ValueAnimationHelper stop(){
        if(isRuning()) {
            // Rewinding to play time 0 before cancel lets the update listeners see the starting
            // time once more.
            mVAAnimation.setCurrentPlayTime(0);
            mVAAnimation.cancel();
        }
        return this;
    }

    /**
     * isStarted is already true during the start delay, so a delayed animation counts as running.
     */
    public boolean isRuning(){
        return mVAAnimation.isStarted();
    }

    public ValueAnimationHelper setValueTo(float valueTo){
        setFromAsCurrent();
        mValueTo = valueTo;
        return this;
    }

    /**
     * With mValue 10 and valueDiff 5, the start becomes 10 and the target 15.
     */
    public ValueAnimationHelper setValueDiff(float valueDiff){
        setValueTo(mValue + valueDiff);
        return this;
    }

    void setFromAsCurrent(){
        mValueFrom = mValue;
    }

    public float getValue(){
        return mValue;
    }

    public float getCurrentAnimatedTime(){
        return mCurrentAnimatedTime;
    }

    ValueAnimator.AnimatorUpdateListener mDefaultUpdateListner;
    /**
     * A null argument leaves that kind of listener untouched. A non-null update listener is added
     * after mDefaultUpdateListner, so mValue is already updated when it runs.
     */
    public ValueAnimationHelper setAnimaotrListener(ValueAnimator.AnimatorUpdateListener updateListener, Animator.AnimatorListener animatorListener){

        stop();

        if(updateListener != null){
            mVAAnimation.removeAllUpdateListeners();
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

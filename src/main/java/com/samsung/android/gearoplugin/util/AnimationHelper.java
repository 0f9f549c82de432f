/*
 * Drives groups of property animations on views. An instance keeps animator sets inflated from
 * resources, keyed by resource ID, and startAnimationAll and endAnimationAll run or finish them
 * together. A flag records which of those two calls came last. The static
 * startFlickeringTextAnimation and the instance method startAlphaAnimation build alpha fades in
 * code and restart them from their own end listeners.
 */
package com.samsung.android.gearoplugin.util;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class AnimationHelper {
    private static final String TAG = AnimationHelper.class.getSimpleName();

    /**
     * Keyed by animator resource ID; each entry holds the inflated set with its target view and
     * listener.
     */
    private SparseArray<AnimationInfo> data;
    /**
     * Set only by startAnimationAll and endAnimationAll, so it stays true after the sets finish on
     * their own.
     */
    private boolean isPlay;

    private static class AnimationInfo {
        public AnimatorSet mSet = null;
        public View mView = null;
        public Animator.AnimatorListener listener = null;
    }

    public AnimationHelper() {
        this.data = new SparseArray<>();
        this.isPlay = false;
    }

    /**
     * The resource must inflate to an AnimatorSet, and only a missing resource is caught. Returns
     * false for a null context or view, or for a missing resource.
     */
    public boolean addAnimation(Context context, int resId, View view, Animator.AnimatorListener listener) {
        if (context == null || view == null) {
            Log.d(TAG, "addAnimation() context : " + context + " view : " + view + ", return false");
            return false;
        }

        try {
            AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(context, resId);
            set.setTarget(view);
            if (listener != null) {
                set.addListener(listener);
            }
            AnimationInfo info = new AnimationInfo();
            info.mSet = set;
            info.mView = view;
            info.listener = listener;
            // Reusing a resId replaces the earlier entry, so that older set is no longer started
            // or ended by this helper.
            this.data.put(resId, info);
            return true;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            Log.d(TAG, "addAnimation() loadAnimator throws resource not found exception, return false");
            return false;
        }
    }

    public void startAnimationAll() {
        this.isPlay = true;
        int i;
        AnimationInfo info;
        // SparseArray values are visited by index, in ascending resource-ID order.
        for (i = 0; i < this.data.size(); i++) {
            info = this.data.valueAt(i);
            info.mSet.start();
        }
    }

    public void endAnimationAll() {
        this.isPlay = false;
        int i;
        AnimationInfo info;
        for (i = 0; i < this.data.size(); i++) {
            info = this.data.valueAt(i);
            // end() jumps each set to its final property values.
            info.mSet.end();
        }
    }

    public boolean isPlaying() {
        return this.isPlay;
    }

    /**
     * Fades v from 0 to 0.85 over duration ms, then hands v to loopAnimatorSet. Each loop pass
     * fades 0.85 to 0.2, and its fade back to 0.85 starts duration ms later. With duration 500,
     * the first fade takes 500 ms and each loop pass takes 1000 ms.
     */
    public static void startFlickeringTextAnimation(View v, final AnimatorSet loopAnimatorSet, int duration) {
        final AnimatorSet firstAnimatorSet = new AnimatorSet();

        // AlphaAnimation
        ValueAnimator bFadeIn = ObjectAnimator.ofFloat(v, View.ALPHA, 0.0f, 0.85f);
        bFadeIn.setInterpolator(new LinearInterpolator());
        bFadeIn.setDuration(duration);

        ValueAnimator bFadeOut = ObjectAnimator.ofFloat(v, View.ALPHA, 0.85f, 0.2f);
        bFadeOut.setInterpolator(new LinearInterpolator());
        bFadeOut.setDuration(duration);

        ValueAnimator loopFadeIn = ObjectAnimator.ofFloat(v, View.ALPHA, 0.2f, 0.85f);
        loopFadeIn.setInterpolator(new LinearInterpolator());
        loopFadeIn.setDuration(duration);
        loopFadeIn.setStartDelay(duration);

        firstAnimatorSet.play(bFadeIn);
        firstAnimatorSet.start();
        // Starts the loop once. Listeners are removed before end() and cancel() so those calls
        // can't fire this callback again and restart the loop.
        firstAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                android.util.Log.d(TAG, "onAnimationEnd> ");
                loopAnimatorSet.start();
                firstAnimatorSet.removeAllListeners();
                firstAnimatorSet.end();
                firstAnimatorSet.cancel();
            }
        });

        // Built here, before the first fade can end, so the set is complete when the listener
        // above starts it.
        loopAnimatorSet.play(bFadeOut).with(loopFadeIn);
        // Restarting on every end makes the loop endless. A cancel also delivers onAnimationEnd,
        // so stopping it requires the caller to remove this listener from loopAnimatorSet first.
        loopAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                android.util.Log.d(TAG, "onAnimationEnd> ");
                loopAnimatorSet.start();
            }
        });
    }

    /**
     * Fades v from 0 to 1 over duration ms. With bRepeat, the end callback restarts the set and
     * then removes its own listener, so the fade plays twice in total; without bRepeat it plays
     * once.
     */
    public void startAlphaAnimation(View v, int duration, boolean bRepeat) {
        final AnimatorSet animationSet = new AnimatorSet();
        // AlphaAnimation
        ValueAnimator bFadeIn = ObjectAnimator.ofFloat(v, View.ALPHA, 0.0f, 1.0f);
        bFadeIn.setInterpolator(new LinearInterpolator());
        bFadeIn.setDuration(duration);

        animationSet.play(bFadeIn);
        animationSet.start();
        animationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Log.d(TAG, "onAnimationEnd> ");
                if (bRepeat) {
                    animationSet.start();
                    animationSet.removeAllListeners();
                }
            }
        });
    }
}

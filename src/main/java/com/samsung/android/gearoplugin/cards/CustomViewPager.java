/*
 * Changes two things about ViewPager. onMeasure sets the pager's height to that of its tallest
 * page, measured with no height limit. setScrollSpeed uses reflection to swap the pager's private
 * scroller for one that ignores the duration it is asked for. If reflection fails, a warning is
 * logged and the default speed stays.
 */
package com.samsung.android.gearoplugin.cards;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * The banner card's pager: as tall as its tallest page, so it can sit in the card list, and with
 * its own page change duration for the automatic scrolling.
 */
public class CustomViewPager extends ViewPager {
    private static final class FixedSpeedScroller extends Scroller {
        private final int mDuration;

        FixedSpeedScroller(Context context, int duration) {
            super(context, new DecelerateInterpolator());
            mDuration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The duration ViewPager asks for is replaced by the fixed one, so every page change
            // takes the same time.
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }

    /** Page changes take duration milliseconds (the pager's own scroller is replaced). */
    public void setScrollSpeed(int duration) {
        try {
            // mScroller is a private field of the support ViewPager. Looking it up by name throws
            // NoSuchFieldException if the field is absent, and that is caught and logged below.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new FixedSpeedScroller(getContext(), duration));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            android.util.Log.w("CustomViewPager", "setScrollSpeed() " + e);
        }
    }
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each page is measured with the pager's width spec and an unspecified height, to get
            // its natural height. For example, pages 120 and 200 pixels tall make the pager
            // exactly 200.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // With no children, or only zero-height ones, the incoming height spec is kept.
        if (height > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

/*
 * Extends the support ViewPager with one flag that gates both touch paths. While the flag is
 * false, the pager neither takes touches from its children nor drags, but pages can still be
 * changed from code.
 */
package com.samsung.android.gearoplugin.commonui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** The tutorial pager: swiping between pages can be switched off with setPagingEnabled(false). */
public class AutoScrollViewPager extends ViewPager {
    private boolean mPagingEnabled = true;

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The flag is checked first, so a false flag skips the superclass entirely and leaves the
        // touches to the children.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onTouchEvent(ev);
    }
}

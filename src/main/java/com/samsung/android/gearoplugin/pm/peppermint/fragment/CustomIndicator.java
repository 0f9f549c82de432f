/*
 * Builds a row of page dots inside a LinearLayout and keeps their alpha in step with a ViewPager.
 * The setters only store the count, dot size and spacing. show() rebuilds the dots from those
 * values, registers this object as the pager's page-change listener and highlights the current
 * page, so the setters must run before show() for their values to appear.
 */
package com.samsung.android.gearoplugin.pm.peppermint.fragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Page dots under a ViewPager: one dot per page in the given frame, the dot of the current page
 * fully drawn and the others faded, following the pager as it is swiped.
 */
public class CustomIndicator implements ViewPager.OnPageChangeListener {
    private static final float UNSELECTED_ALPHA = 0.3f;

    private final Context mContext;
    private final LinearLayout mFrame;
    private final ViewPager mViewPager;
    private final int mDotResId;
    private int mPageCount = 0;
    private int mSize = 0;
    private int mSpacing = 0;

    public CustomIndicator(Context context, LinearLayout frame, ViewPager viewPager, int dotResId) {
        mContext = context;
        mFrame = frame;
        mViewPager = viewPager;
        mDotResId = dotResId;
    }

    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
    }

    /** sizeResId is a dimension resource. */
    public void setSize(int sizeResId) {
        mSize = mContext.getResources().getDimensionPixelSize(sizeResId);
    }

    /** spacingResId is a dimension resource. */
    public void setSpacingRes(int spacingResId) {
        mSpacing = mContext.getResources().getDimensionPixelSize(spacingResId);
    }

    public void show() {
        // show() may be called again. Clearing the old dots here, and removing the listener before
        // adding it, keeps one dot per page and one listener registration.
        mFrame.removeAllViews();
        for (int i = 0; i < mPageCount; i++) {
            ImageView dot = new ImageView(mContext);
            dot.setImageResource(mDotResId);
            // A size of zero means setSize was never called, so WRAP_CONTENT lets the drawable
            // keep its own size.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    mSize > 0 ? mSize : LinearLayout.LayoutParams.WRAP_CONTENT,
                    mSize > 0 ? mSize : LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                lp.leftMargin = mSpacing;
            }
            mFrame.addView(dot, lp);
        }
        // With one page or none the row is hidden.
        mFrame.setVisibility(mPageCount > 1 ? View.VISIBLE : View.GONE);
        mViewPager.removeOnPageChangeListener(this);
        mViewPager.addOnPageChangeListener(this);
        select(mViewPager.getCurrentItem());
    }

    private void select(int position) {
        // The modulo keeps a pager position past the page count on a real dot: position 7 with 3
        // pages selects dot 1. With zero pages it falls back to 0, which avoids dividing by zero.
        int current = mPageCount > 0 ? position % mPageCount : 0;
        for (int i = 0; i < mFrame.getChildCount(); i++) {
            mFrame.getChildAt(i).setAlpha(i == current ? 1f : UNSELECTED_ALPHA);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

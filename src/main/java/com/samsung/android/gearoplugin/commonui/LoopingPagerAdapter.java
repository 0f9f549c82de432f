package com.samsung.android.gearoplugin.commonui;

/**
 * A pager adapter whose getCount() may hold looping copies of its pages; getRealCount() is the
 * number of distinct pages.
 */
public interface LoopingPagerAdapter {
    int getRealCount();
}

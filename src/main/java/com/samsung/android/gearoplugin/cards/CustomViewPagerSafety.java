package com.samsung.android.gearoplugin.cards;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager of the send-help-message (safety) pages: like the banner pager, as tall as its
 * tallest page, so it can sit in the scrolling settings page.
 */
public class CustomViewPagerSafety extends CustomViewPager {
    public CustomViewPagerSafety(Context context) {
        super(context);
    }

    public CustomViewPagerSafety(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

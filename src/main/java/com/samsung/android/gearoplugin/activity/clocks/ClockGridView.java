package com.samsung.android.gearoplugin.activity.clocks;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid of the watch faces on the phone: it lays out all its rows instead of scrolling, since it
 * sits in the scrolling clock list, and the face items pass their clicks to it.
 */
public class ClockGridView extends GridView {

    public ClockGridView(Context context) {
        super(context);
    }

    public ClockGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClockGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}

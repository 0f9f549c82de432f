package com.samsung.accessory.goproviders.shealthproviders.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The health viewer's pull-to-refresh container; the support library's SwipeRefreshLayout does the work.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * A ProgressBar that always spins without a set value; the two shorter constructors chain into the
 * three-argument one.
 */
package com.samsung.android.gearoplugin.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The large spinning circle shown while a page loads. */
public class CommonCircleProgress extends ProgressBar {
    public CommonCircleProgress(Context context) {
        this(context, null);
    }

    public CommonCircleProgress(Context context, AttributeSet attrs) {
        // Uses the platform's large progress style unless the caller passes its own style
        // attribute.
        this(context, attrs, android.R.attr.progressBarStyleLarge);
    }

    public CommonCircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }
}

/*
 * Each constructor passes its arguments straight to Spinner, so inflation from XML, creation in
 * code and the mode variants that choose dialog or dropdown all behave as in the platform spinner.
 * The class adds no state or behaviour of its own.
 */
package com.samsung.android.uhm.framework.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * The framework's spinner: a platform Spinner that screens extend to wrap their adapters.
 */
public class CustomSpinner extends Spinner {
    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(Context context, int mode) {
        super(context, mode);
    }

    public CustomSpinner(Context context) {
        super(context);
    }
}

/*
 * An ImageView whose constructors pass straight through to ImageView and that reports its own
 * class name to accessibility services.
 */
package com.samsung.android.weather.resource.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LogoImageView extends ImageView {

    public LogoImageView(Context context) {
        super(context);
    }

    public LogoImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * The four-argument ImageView constructor exists from API level 21, hence the annotation;
     * defStyleRes is fixed at 0.
     */
    @TargetApi(21)
    public LogoImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // Accessibility services see LogoImageView here instead of android.widget.ImageView.
        return LogoImageView.class.getName();
    }
}

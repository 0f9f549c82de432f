/*
 * Turns a dp size into whole pixels for the current display.
 */
package com.samsung.android.gearoplugin.activity.infocards.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts density-independent pixels to the screen's pixels.
 */
public class DensityUtils {
    public static int convertDpToPixel(float dp, Context context) {
        // Scaled by the display density and rounded, so 8 dp at density 2.0 gives 16 pixels.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}

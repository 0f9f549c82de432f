/*
 * A progress spinner that recolors its indeterminate drawable to one solid color taken from the
 * app's resources. The attribute-taking constructors call init, which turns that color into a hex
 * string and passes it to setColor. setColor applies the filter only on Lollipop and later,
 * through the static setColorFilter, which also works on any drawable.
 */
package com.samsung.android.gearoplugin.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.samsung.android.gearoplugin.R;

public class ProgressCircle extends ProgressBar {

    public ProgressCircle(Context context) {
        super(context);
    }

    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ProgressCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs){

        int color = context.getResources().getColor(R.color.new_spinner_selected_color);
        String hexColor = "#" + Integer.toHexString(color);
        setColor(hexColor);
    }

    public void setColor(String hexColor){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setColorFilter(hexColor, getIndeterminateDrawable());
        }
    }

    /**
     * Builds a 4x5 ColorMatrix whose RGB rows have zero coefficients and the parsed channels as
     * offsets, so every pixel takes the target color while the alpha row keeps the source alpha
     * and thus the spinner's shape. For a red channel of 0x80, 0x800000 / 0xFFFF = 8388608 / 65535
     * gives 128.
     */
    public static void setColorFilter(String hexColor, Drawable drawable) {
        if(drawable != null) {
            int color = Color.parseColor(hexColor);
            int r = (color & 0xFF0000) / 0xFFFF;
            int g = (color & 0xFF00) / 0xFF;
            int b = color & 0xFF;
            float[] matrix = {0, 0, 0, 0, r,0, 0, 0, 0, g,0, 0, 0, 0, b,0, 0, 0, 1, 0 };
            ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
            drawable.setColorFilter(colorFilter);
        }
    }

}

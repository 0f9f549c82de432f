/*
 * Builds a vertical pair of child views in code: a TextView filled from the layout's text
 * attribute, then a one-pixel, full-width View painted a fixed color.
 */
package com.samsung.android.gearoplugin.activity.setting.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Sub-header of a settings list: the text given as android:text in the layout, over a thin
 * divider line.
 */
public class SettingDividerTextItem extends LinearLayout {
    /**
     * This set has a single entry, so index 0 of the TypedArray read in the constructor is the
     * text attribute.
     */
    private static final int[] ATTRS = {android.R.attr.text};

    public SettingDividerTextItem(Context context) {
        this(context, null);
    }

    public SettingDividerTextItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TextView text = new TextView(context);
        // When the view is created from code there is no AttributeSet, so the label stays empty.
        if (attrs != null) {
            android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            text.setText(a.getText(0));
            a.recycle();
        }
        addView(text);
        View divider = new View(context);
        divider.setBackgroundColor(0x33000000);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }
}

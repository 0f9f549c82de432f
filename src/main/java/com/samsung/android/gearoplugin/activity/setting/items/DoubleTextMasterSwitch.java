/*
 * A settings row with a title, a subtitle and a switch whose container background can be tinted
 * from XML. init reads the title and an optional background color, inflates the layout into
 * itself, tints the switch container, and right-aligns the texts for right-to-left layouts. It
 * keeps references to the children for the setters. Only the XML constructors run init.
 */
package com.samsung.android.gearoplugin.activity.setting.items;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.commonui.CustomSwitch;

public class DoubleTextMasterSwitch extends LinearLayout {
    private static final int MASTER_SWITCH = 1;
    private static final int NORMAL = 0;
    private CustomSwitch mSwitch = null;
    private TextView mText1;
    private TextView mText2;

    public DoubleTextMasterSwitch(Context context) {
        super(context);
    }

    public DoubleTextMasterSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DoubleTextMasterSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray attrArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PluginCustomsAttributes, 0, 0);
        String text1;
        int backgroundColor;
        try {
            text1 = attrArray.getString(2);
            // Integer.MAX_VALUE marks that no background color was given
            backgroundColor = attrArray.getColor(8, Integer.MAX_VALUE);
        } finally {
            attrArray.recycle();
        }
        View v = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.setting_item_double_text_master_switch, this, true);
        // SRC_IN keeps the background drawable's shape and alpha but replaces its color with the
        // given one, so the container keeps its outline.
        if (backgroundColor != Integer.MAX_VALUE) {
            RelativeLayout switchContainer = (RelativeLayout) v.findViewById(R.id.switch_container);
            PorterDuffColorFilter filter = new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
            switchContainer.getBackground().setColorFilter(filter);
        }
        this.mText1 = (TextView) findViewById(R.id.switch_text);
        this.mText2 = (TextView) findViewById(R.id.subtext);
        // Layout direction 1 is right-to-left, and gravity 5 is Gravity.RIGHT, so in that case
        // both texts align to the right edge.
        if (getResources().getConfiguration().getLayoutDirection() == 1) {
            this.mText1.setGravity(5);
            this.mText2.setGravity(5);
        }
        this.mSwitch = (CustomSwitch) findViewById(R.id.switch_btn);
        this.mText1.setText(text1);
    }

    public void setText(int res) {
        this.mText1.setText(res);
    }

    public boolean isChecked() {
        return this.mSwitch.isChecked();
    }

    public void setChecked(boolean checked) {
        this.mSwitch.setChecked(checked);
    }

    /**
     * Besides enabling the row and the switch, this drops focus and click handling on a disabled
     * row and switches the title to the disabled text color; enabling again restores the normal
     * color.
     */
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        super.setFocusable(enable);
        super.setClickable(enable);
        this.mSwitch.setEnabled(enable);
        int i = R.color.normal_text_color;
        Resources resources = getResources();
        if (!enable) {
            i = R.color.list_text_disabled;
        }
        setTextColor(resources.getColor(i));
    }

    public void setTextColor(int color) {
        this.mText1.setTextColor(color);
    }

    public CustomSwitch getSwitch() {
        return this.mSwitch;
    }

    /**
     * Applies selection only to the title; super.setSelected is not called, so the row itself
     * keeps its selected state.
     */
    public void setSelected(boolean selected) {
        this.mText1.setSelected(selected);
    }

    /**
     * Looks up the divider on each call instead of keeping a field for it.
     */
    public void setDividerVisibility(int visibility) {
        findViewById(R.id.text_switch_divider).setVisibility(visibility);
    }

    public TextView getSubText() {
        return this.mText2;
    }
}

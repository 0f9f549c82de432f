/*
 * A two-line settings row, title above subtext, inflated into this vertical LinearLayout by init
 * using PluginCustomsAttributes values. init reads the title, subtext, list position, start
 * padding and subtext color, sets a fixed title color and the row metrics, then picks a ripple
 * background. The setters and getters act directly on the two TextViews. Only the XML constructors
 * call init, so the one-argument constructor leaves both text fields null.
 */
package com.samsung.android.gearoplugin.activity.setting.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;

public class SettingDoubleTextItem extends LinearLayout {
    protected TextView mText1;
    protected TextView mText2;

    public SettingDoubleTextItem(Context context) {
        super(context);
    }

    public SettingDoubleTextItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SettingDoubleTextItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        TypedArray attrArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PluginCustomsAttributes, 0, 0);
        int backgroundResourceId;
        int startOption;
        String text;
        String subtext;
        int subtextColor;
        try {
            text = attrArray.getString(2);
            subtext = attrArray.getString(3);
            // A missing position yields -1, which matches no case in
            // setBackgroundWithRoundedCorner, so the row keeps whatever background it already has.
            backgroundResourceId = attrArray.getInt(0, -1);
            startOption = attrArray.getDimensionPixelSize(10, getResources().getDimensionPixelSize(R.dimen.gap_left));
            // Subtext color defaults to choosed_subtext_orange when attribute 9 is unset;
            // attribute 10 supplies only the start padding, while end, top and bottom padding
            // always come from dimension resources.
            subtextColor = attrArray.getColor(9, getResources().getColor(R.color.choosed_subtext_orange));
        } finally {
            attrArray.recycle();
        }
        ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.settings_items_double_text, this, true);
        this.mText1 = (TextView) findViewById(R.id.text);
        this.mText2 = (TextView) findViewById(R.id.subtext);
        setText(text);
        setSubText(subtext);
        // The title color is fixed here and can be changed later only through setMainTextColor,
        // since setTextColor is private.
        setTextColor(getResources().getColor(R.color.daynight_dark_theme_text_color));
        setSubTextColor(subtextColor);
        // Orientation 1 is VERTICAL and gravity 16 is CENTER_VERTICAL, which stacks the two lines
        // centered within the minimum two-line height.
        setOrientation(1);
        setGravity(16);
        // Only the subtext gets marquee ellipsizing; see setEllipsize.
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setFocusable(true);
        setActivated(true);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.manager_winset_2_line_list_item_height));
        setPaddingRelative(startOption, getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding), getResources().getDimensionPixelSize(R.dimen.gap_right), getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding));
        setBackgroundWithRoundedCorner(backgroundResourceId);
    }

    public void setText(int res) {
        this.mText1.setText(res);
    }

    public void setText(String text) {
        this.mText1.setText(text);
    }

    public void setSubText(int res) {
        this.mText2.setText(res);
    }

    /**
     * setLines fixes the subtext at exactly that many lines, as both the minimum and the maximum.
     */
    public void setSubTextLine(int line) {
        this.mText2.setLines(line);
    }

    public void setEllipsize(TextUtils.TruncateAt state) {
        this.mText2.setEllipsize(state);
    }

    /**
     * Returns the current subtext as a plain String, dropping any styling spans.
     */
    public String getSubText() {
        return this.mText2.getText().toString();
    }

    public void setSubText(String text) {
        this.mText2.setText(text);
    }

    /**
     * Turns focus and click handling on or off together with the enabled state; unlike
     * DoubleTextMasterSwitch, it leaves text colors unchanged.
     */
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        super.setFocusable(enable);
        super.setClickable(enable);
    }

    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
    }

    private void setTextColor(int color) {
        this.mText1.setTextColor(color);
    }

    public void setMainTextColor(int color) {
        this.mText1.setTextColor(color);
    }

    public void setSubTextColor(int color) {
        this.mText2.setTextColor(color);
    }

    public void setSubTextVisibility(int visibility) {
        this.mText2.setVisibility(visibility);
    }

    public TextView getText() {
        return this.mText1;
    }

    public String getTextString() {
        return this.mText1.getText().toString();
    }

    /**
     * Same mapping as the day layout row: 0 is a plain ripple, 1 top rounded, 2 bottom rounded and
     * 3 fully rounded; other values leave the background as is.
     */
    public void setBackgroundWithRoundedCorner(int listpos) {
        switch (listpos) {
            case 0:
                setBackground(getResources().getDrawable(R.drawable.list_ripple_effect));
                return;
            case 1:
                setBackground(getResources().getDrawable(R.drawable.top_round_corner_ripple_effect));
                return;
            case 2:
                setBackground(getResources().getDrawable(R.drawable.bottom_rounded_corner_ripple_effect));
                return;
            case 3:
                setBackground(getResources().getDrawable(R.drawable.rounded_corner_ripple_effect));
                return;
            default:
                return;
        }
    }
}

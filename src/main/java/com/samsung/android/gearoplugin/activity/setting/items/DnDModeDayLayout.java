/*
 * Builds a settings row with a title, a start–through–end subtext line, a row of seven day labels
 * and a switch, inflating its layout into itself from init. init reads the padding, title and list
 * position from PluginCustomsAttributes and wires every child view. It then applies the text,
 * marquee ellipsizing, layout metrics and background; the public setters afterward forward to
 * those children. Only the two XML constructors call init, so child fields are set only for views
 * built with an AttributeSet.
 */
package com.samsung.android.gearoplugin.activity.setting.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.commonui.CustomSwitch;

public class DnDModeDayLayout extends LinearLayout {
    /**
     * The seven day labels and their container are protected so subclasses can fill and style
     * them; this class itself exposes only the container, via getContainer.
     */
    protected TextView mDay1;
    protected TextView mDay2;
    protected TextView mDay3;
    protected TextView mDay4;
    protected TextView mDay5;
    protected TextView mDay6;
    protected TextView mDay7;
    protected LinearLayout mDayContainer;
    protected TextView mEndSubText;
    protected TextView mStartSubText;
    protected LinearLayout mSubTextContainer;
    private CustomSwitch mSwitch = null;
    protected TextView mText1;
    protected TextView mThroughSubText;

    /**
     * Skips init, so all child view fields stay null, and setters that touch them throw a
     * NullPointerException; the two switch setters are the exception, since they check for null.
     */
    public DnDModeDayLayout(Context context) {
        super(context);
    }

    public DnDModeDayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DnDModeDayLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        // Attribute indices follow the styleable order used here: 10 to 13 are start, end, top and
        // bottom padding, 2 is the title text and 0 is the list position.
        TypedArray attrArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PluginCustomsAttributes, 0, 0);
        // When the XML leaves a padding unset, the default comes from the gap or list item
        // dimension resources.
        int startOption = attrArray.getDimensionPixelSize(10, getResources().getDimensionPixelSize(R.dimen.gap_left));
        int endOption = attrArray.getDimensionPixelSize(11, getResources().getDimensionPixelSize(R.dimen.gap_right));
        int topOption = attrArray.getDimensionPixelSize(12, getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding));
        int bottomOption = attrArray.getDimensionPixelSize(13, getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding));
        int listpos;
        String text;
        try {
            text = attrArray.getString(2);
            // Without the attribute, listpos is 0, which gives the plain list ripple background.
            listpos = attrArray.getInt(0, 0);
        } finally {
            // The TypedArray is recycled in finally, so it is released even if reading the text or
            // position throws; none of its values are read afterward.
            attrArray.recycle();
        }
        ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.setting_item_dnd_day_layout, this, true);
        this.mText1 = (TextView) findViewById(R.id.text);
        this.mText1.setSelected(true);
        this.mStartSubText = (TextView) findViewById(R.id.subtext_st);
        this.mThroughSubText = (TextView) findViewById(R.id.subtext_to);
        this.mEndSubText = (TextView) findViewById(R.id.subtext_et);
        this.mSubTextContainer = (LinearLayout) findViewById(R.id.subtext_container);
        this.mSwitch = (CustomSwitch) findViewById(R.id.switch_btn);
        this.mDay1 = (TextView) findViewById(R.id.day1);
        this.mDay2 = (TextView) findViewById(R.id.day2);
        this.mDay3 = (TextView) findViewById(R.id.day3);
        this.mDay4 = (TextView) findViewById(R.id.day4);
        this.mDay5 = (TextView) findViewById(R.id.day5);
        this.mDay6 = (TextView) findViewById(R.id.day6);
        this.mDay7 = (TextView) findViewById(R.id.day7);
        this.mDayContainer = (LinearLayout) findViewById(R.id.day_container);
        // Must follow the findViewById calls because setEllipsize writes to the three subtext
        // views; MARQUEE applies to those three only.
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setActivated(true);
        setText(text);
        setFocusable(true);
        // 16 is Gravity.CENTER_VERTICAL and orientation 0 is HORIZONTAL, so the children sit side
        // by side, centered in the row's height.
        setGravity(16);
        setOrientation(0);
        setPaddingRelative(startOption, topOption, endOption, bottomOption);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.manager_winset_2_line_list_item_height));
        setBackgroundWithRoundedCorner(listpos);
    }

    public void setText(String text) {
        this.mText1.setText(text);
    }

    /**
     * Also enables or disables the switch to match the row; the day labels and texts are left as
     * they are.
     */
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        this.mSwitch.setEnabled(enable);
    }

    public boolean isChecked() {
        return this.mSwitch.isChecked();
    }

    public void setChecked(boolean checked) {
        this.mSwitch.setChecked(checked);
    }

    public void setSubTextColor(int color) {
        this.mStartSubText.setTextColor(color);
        this.mThroughSubText.setTextColor(color);
        this.mEndSubText.setTextColor(color);
    }

    /**
     * Sets the same value on the container and on each subtext, so the three texts' own visibility
     * stays in step with the container.
     */
    public void setSubTextVisibility(int visibility) {
        this.mSubTextContainer.setVisibility(visibility);
        this.mStartSubText.setVisibility(visibility);
        this.mThroughSubText.setVisibility(visibility);
        this.mEndSubText.setVisibility(visibility);
    }

    public void setSwitchCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        if (this.mSwitch != null) {
            this.mSwitch.setOnCheckedChangeListener(listener);
        }
    }

    public void setSwitchClickable(boolean b) {
        if (this.mSwitch != null) {
            this.mSwitch.setClickable(b);
        }
    }

    public LinearLayout getContainer() {
        return this.mDayContainer;
    }

    public void setEllipsize(TextUtils.TruncateAt state) {
        this.mStartSubText.setEllipsize(state);
        this.mThroughSubText.setEllipsize(state);
        this.mEndSubText.setEllipsize(state);
    }

    public void setSubText(String start, String through, String end) {
        this.mStartSubText.setText(start);
        this.mThroughSubText.setText(through);
        this.mEndSubText.setText(end);
    }

    /**
     * Picks the ripple background by list position: 0 is plain, 1 rounded at the top, 2 rounded at
     * the bottom and 3 rounded on all corners. Any other value leaves the current background
     * untouched.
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

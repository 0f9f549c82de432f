/*
 * Shows a two-line settings row with a switch and keeps its spoken description up to date. init
 * reads the padding, label, sublabel, corner type and sublabel color from XML attributes, inflates
 * the switch layout into the row and finds the switch, the switch container and the text
 * container. setSubText and setChecked rebuild the content description through setDescription. The
 * visibility of the divider decides whether the switch is announced on its own.
 */
package com.samsung.android.gearoplugin.activity.setting.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.commonui.CustomSwitch;

/**
 * This view used for setting label plus switch on settings page.
 */
public class SettingDoubleTextWithSwitchItem extends SettingDoubleTextItem {
    private CustomSwitch mSwitch;
    /**
     * mLinearLayout wraps the switch and mTextLayout wraps the text; setEnabled changes both,
     * setEnabledSwitchOnly changes only the first.
     */
    private LinearLayout mLinearLayout, mTextLayout;

    public SettingDoubleTextWithSwitchItem(Context context) {
        super(context);
    }

    public SettingDoubleTextWithSwitchItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingDoubleTextWithSwitchItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PluginCustomsAttributes, 0, 0);
        String text;
        String subtext;
        int paddingLeft;
        int paddingRight;
        int paddingTop;
        int paddingBottom;
        int itemRoundType;
        int subtextColor;
        try {
            // Indices 10 to 13 give the left, right, top and bottom padding; each one falls back
            // to a dimension resource when XML leaves it out.
            paddingLeft = ta.getDimensionPixelSize(10, getResources().getDimensionPixelSize(R.dimen.gap_left));
            paddingRight = ta.getDimensionPixelSize(11, getResources().getDimensionPixelSize(R.dimen.gap_right));
            paddingTop = ta.getDimensionPixelSize(12, getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding));
            paddingBottom = ta.getDimensionPixelSize(13, getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding));

            text = ta.getString(2);
            subtext = ta.getString(3);
            itemRoundType = ta.getInt(0, -1);
            // The sublabel color defaults to choosed_subtext_orange unless index 9 sets one.
            subtextColor = ta.getColor(9, getResources().getColor(R.color.choosed_subtext_orange));
        } finally {
            ta.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.setting_item_doubleline_text_switch, this, true);
        mText1 = (TextView) findViewById(R.id.text);
        mText2 = (TextView) findViewById(R.id.subtext);
        mSwitch = (CustomSwitch) findViewById(R.id.switch_btn);
        mLinearLayout = (LinearLayout) findViewById(R.id.switch_container);
        mTextLayout = (LinearLayout) findViewById(R.id.textlayout_container);

        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setActivated(true);
        setText(text);
        setSubText(subtext);
        setFocusable(true);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);

        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.manager_winset_2_line_list_item_height));
        // Relative padding: the value read as left becomes the start edge, so it sits on the right
        // in RTL layouts.
        setPaddingRelative(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // Applies the current enabled flag again, so the child views and the text alpha match it
        // from the start.
        setEnabled(isEnabled());
        setSubTextColor(subtextColor);

        setBackgroundWithRoundedCorner(itemRoundType);
        // With the divider hidden, the switch is kept out of accessibility, so only the row's
        // combined description is announced.
        if (findViewById(R.id.text_switch_divider).getVisibility()
                == GONE) {
            mSwitch.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    public void setEnabledSwitchOnly(boolean enabled) {
        // The row and the text stay enabled and at full opacity; only the switch and its container
        // are disabled.
        mLinearLayout.setEnabled(enabled);
        mSwitch.setEnabled(enabled);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mLinearLayout.setEnabled(enabled);
        mSwitch.setEnabled(enabled);
        mTextLayout.setEnabled(enabled);
        // A disabled row draws its text at 40 percent opacity instead of changing its color.
        if (enabled) {
            mText1.setAlpha(1);
            mText2.setAlpha(1);
        } else {
            mText1.setAlpha((float) 0.4);
            mText2.setAlpha((float) 0.4);
        }
    }

    public boolean isChecked() {
        return mSwitch.isChecked();
    }

    public void setChecked(boolean checked) {
        mSwitch.setChecked(checked);
        setDescription();
    }

    @Override
    public void setSubTextColor(int color) {
        mText2.setTextColor(color);
    }

    public void toggle() {
        // Unlike setChecked, this does not rebuild the content description, so its ON/OFF word
        // keeps the old state until setChecked or setSubText runs.
        mSwitch.toggle();
    }

    public void setSwitchOnClickListener(OnClickListener l) {
        mSwitch.setOnClickListener(l);
    }

    public void setSwitchCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
        if (mSwitch != null) {
            mSwitch.setOnCheckedChangeListener(l);
        }
    }

    public void setSwitchClickable(boolean clickable) {
        mSwitch.setClickable(clickable);
    }

    public Switch getSwitch() {
        return mSwitch;
    }

    public TextView getSubTextView() {
        return mText2;
    }


    public void setDividerVisibility(int visibility) {
        findViewById(R.id.text_switch_divider).setVisibility(visibility);

        // Only VISIBLE changes accessibility; hiding the divider again later leaves the switch's
        // importance as it was.
        if (visibility == VISIBLE) {
            mSwitch.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }

    }

    public void setSwitchFocusable(boolean focusable) {
        mSwitch.setFocusable(focusable);
    }

    @Override
    public void setSubText(String text) {
        mText2.setText(text);
        setDescription();
    }

    @Override
    public void setSubText(int resid) {
        mText2.setText(resid);
        setDescription();
    }

    /**
     * Example: label "Sync", sublabel "Daily", checked and enabled gives "Sync,Daily,\nON "
     * followed by the switch_tts string. An empty sublabel drops ",Daily", and a disabled row adds
     * "\n," plus tts_disabled.
     */
    private void setDescription() {
        String desc = "";
        String subtext = "";
        if (!TextUtils.isEmpty(mText2.getText().toString())) {
            subtext = "," + mText2.getText().toString();
        }
        desc = (mSwitch.isChecked() ? "ON" : "OFF") + " " + getResources().getString(R.string.switch_tts);
        if (!isEnabled()) {
            desc = desc + "\n," + getResources().getString(R.string.tts_disabled);
        }
        setContentDescription(mText1.getText().toString() + subtext + ",\n" + desc);
    }
}

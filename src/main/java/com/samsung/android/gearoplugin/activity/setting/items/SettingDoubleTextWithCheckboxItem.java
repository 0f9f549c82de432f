/*
 * Shows a two-line settings row with a checkbox beside it. init reads the label, sublabel and
 * corner type from XML attributes, inflates the checkbox layout into the row and keeps the
 * checkbox. After that, isChecked and setChecked pass straight through to the checkbox, and
 * setEnabled keeps it in step with the row.
 */
package com.samsung.android.gearoplugin.activity.setting.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;

/**
 * This view used for setting label plus checkbox on settings page.
 */
public class SettingDoubleTextWithCheckboxItem extends SettingDoubleTextItem {

    /**
     * Set in init; it holds the row's only checked state, because the row keeps no copy of its
     * own.
     */
    private CheckBox mCheckBox;

    public SettingDoubleTextWithCheckboxItem(Context context) {
        super(context);
    }

    public SettingDoubleTextWithCheckboxItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingDoubleTextWithCheckboxItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        // Attributes are read with no default style; recycle in finally returns the TypedArray
        // even if one of the getters throws.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PluginCustomsAttributes, 0, 0);
        String text;
        String subtext;
        int itemRoundType;
        try {
            text = ta.getString(2);
            subtext = ta.getString(3);
            // When XML gives no corner type, -1 is passed on to setBackgroundWithRoundedCorner.
            itemRoundType = ta.getInt(0, -1);
        } finally {
            ta.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.settings_items_double_text_w_checkbox, this, true);
        mText1 = (TextView) findViewById(R.id.text);
        mText2 = (TextView) findViewById(R.id.subtext);
        mCheckBox = (CheckBox) findViewById(R.id.checkBox);
        setText(text);
        setSubText(subtext);

        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setSelected(true);
        setFocusable(true);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.manager_winset_2_line_list_item_height));
        setOrientation(HORIZONTAL);
        setPadding(getResources().getDimensionPixelSize(R.dimen.gap_left),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding),
                getResources().getDimensionPixelSize(R.dimen.gap_right),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding));
        setBackgroundWithRoundedCorner(itemRoundType);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // This method changes only the checkbox's enabled state and applies no text color itself.
        mCheckBox.setEnabled(enabled);
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    public void setChecked(boolean checked) {
        // CompoundButton.setChecked notifies any checked-change listener on the checkbox, but only
        // when the value actually changes.
        mCheckBox.setChecked(checked);
    }

    @Override
    public void setSubTextColor(int color) {
        mText2.setTextColor(color);
    }
}

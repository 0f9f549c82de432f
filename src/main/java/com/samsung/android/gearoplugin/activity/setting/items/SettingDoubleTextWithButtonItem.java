/*
 * Shows a two-line settings row with a trailing button. init reads the label, sublabel and corner
 * type from XML attributes, inflates the button layout into the row and keeps both the button and
 * the text block. Clicks are split between two targets: setOnClickListener goes to the button, and
 * settextOnClickListener goes to the text block, so each part can react differently.
 */
package com.samsung.android.gearoplugin.activity.setting.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;

/**
 * This view used for showing a two-line label plus a button on settings page.
 */

public class SettingDoubleTextWithButtonItem extends SettingDoubleTextItem {
    /**
     * Set in init; it receives the listener passed to setOnClickListener and follows the row's
     * enabled state.
     */
    private Button mButton;
    /**
     * Container that holds both text lines, used as a click target separate from the button.
     */
    private View textLayout;

    public SettingDoubleTextWithButtonItem(Context context) {
        super(context);
    }

    public SettingDoubleTextWithButtonItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingDoubleTextWithButtonItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PluginCustomsAttributes, 0, 0);
        String text;
        String subtext;
        int itemRoundType;
        try {
            text = ta.getString(2);
            subtext = ta.getString(3);
            itemRoundType = ta.getInt(0, -1);
        } finally {
            ta.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.setting_item_doubleline_text_plus_button, this, true);
        mText1 = (TextView) findViewById(R.id.text);
        mText2 = (TextView) findViewById(R.id.subtext);
        mButton = (Button) findViewById(R.id.button);
        textLayout = findViewById(R.id.textLayout);
        // The text block plays no click sound when a listener is attached to it through
        // settextOnClickListener.
        textLayout.setSoundEffectsEnabled(false);
        setText(text);
        setSubText(subtext);

        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setSelected(true);
        setFocusable(true);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.manager_winset_2_line_list_item_height));
        setOrientation(HORIZONTAL);
        // The left padding always comes from gap_left; this row reads no padding attribute from
        // XML.
        setPadding(getResources().getDimensionPixelSize(R.dimen.gap_left),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding),
                getResources().getDimensionPixelSize(R.dimen.gap_right),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding));
        setBackgroundWithRoundedCorner(itemRoundType);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The button is disabled together with the row, so a disabled row cannot be triggered
        // through its button either.
        mButton.setEnabled(enabled);
    }

    public void setButtonText(String buttonText) {
        mButton.setText(buttonText);
    }

    public void setButtonVisibility(int visibility) {
        // Expects View.VISIBLE, INVISIBLE or GONE; with GONE the button gives its space back to
        // the text.
        mButton.setVisibility(visibility);

    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener goes to the button, not to the row, so taps elsewhere on the row do not
        // reach it; use settextOnClickListener for the text part.
        mButton.setOnClickListener(l);
    }

    @Override
    public void setSubTextColor(int color) {
        mText2.setTextColor(color);
    }


    public void settextOnClickListener(OnClickListener subtextOnClickListener) {
        textLayout.setOnClickListener(subtextOnClickListener);
    }
}

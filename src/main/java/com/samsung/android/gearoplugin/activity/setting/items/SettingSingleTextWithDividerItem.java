/*
 * Builds a subheader-style row that holds only a label. The init method reads the label and
 * background type from XML attributes, inflates the subheader divider layout, and sets the minimum
 * height from the subheader dimension. There is no public setter for the label, so its text comes
 * from the XML attribute alone.
 */
package com.samsung.android.gearoplugin.activity.setting.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;

public class SettingSingleTextWithDividerItem extends LinearLayout {

    private TextView mText;

    public SettingSingleTextWithDividerItem(Context context) {
        super(context);
    }

    public SettingSingleTextWithDividerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SettingSingleTextWithDividerItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.PluginCustomsAttributes,
                0,
                0);

        String text = null;
        int backgroundType = -1;

        try {
            // Index 2 holds the label and index 0 the background type. A missing type gives -1,
            // which leaves the background untouched.
            text = a.getString(2);
            backgroundType = a.getInt(0,-1);
        } finally {
            a.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.settings_items_single_text_subheader_divider, this, true);

        mText = (TextView) findViewById(R.id.text);
        mText.setText(text);

        setSelected(true); // selected state is passed on to the child views
        setFocusable(true);
        setGravity(Gravity.CENTER_VERTICAL);

        // The minimum height comes from list_sub_header_divider_min_height rather than the
        // one-line item height. No setPadding call is made, unlike the other row items.
        int height = getResources().getDimensionPixelSize(R.dimen.list_sub_header_divider_min_height);
        setMinimumHeight(height);

        setOrientation(LinearLayout.HORIZONTAL);

        setBackgroundWithRoundedCorner(backgroundType);
    }

    /**
     * 0 to 3 choose the plain, top-rounded, bottom-rounded or fully rounded ripple. Any other
     * value is a no-op.
     */
    public void setBackgroundWithRoundedCorner(int backgroundType){
        switch (backgroundType) {
            case 0:
                setBackground(getResources().getDrawable(R.drawable.list_ripple_effect));
                break;
            case 1:
                setBackground(getResources().getDrawable(R.drawable.top_round_corner_ripple_effect));
                break;
            case 2:
                setBackground(getResources().getDrawable(R.drawable.bottom_rounded_corner_ripple_effect));
                break;
            case 3:
                setBackground(getResources().getDrawable(R.drawable.rounded_corner_ripple_effect));
                break;
            default:
                break;
        }
    }
}

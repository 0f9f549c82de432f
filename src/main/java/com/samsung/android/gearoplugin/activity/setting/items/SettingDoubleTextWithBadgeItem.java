/*
 * Shows a two-line settings row that also carries a numeric badge. init reads the label, sublabel,
 * corner type and left padding from XML attributes, inflates the badge layout into the row and
 * finds the inherited text views and the badge view. Callers then drive the badge through
 * showbadge and setbadgeText, and the sublabel starts out orange.
 */
package com.samsung.android.gearoplugin.activity.setting.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;

public class SettingDoubleTextWithBadgeItem extends SettingDoubleTextItem {
    /**
     * Set in init; the badge methods need init to have run, because until then this field is null.
     */
    private TextView mBadgeText;

    public SettingDoubleTextWithBadgeItem(Context context) {
        super(context);
    }

    public SettingDoubleTextWithBadgeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingDoubleTextWithBadgeItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PluginCustomsAttributes, 0, 0);
        String text;
        String subtext;
        int itemRoundType;
        int paddingLeft;
        try {
            text = ta.getString(2);
            subtext = ta.getString(3);
            itemRoundType = ta.getInt(0, -1);
            // Index 10 lets XML override the left padding, with the gap_left dimension as the
            // fallback; it feeds only the left edge of setPadding below.
            paddingLeft = ta.getDimensionPixelSize(10, getResources().getDimensionPixelSize(R.dimen.gap_left));
        } finally {
            ta.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.settings_items_double_text_w_badge, this, true);
        mText1 = (TextView) findViewById(R.id.text);
        mText2 = (TextView) findViewById(R.id.subtext);
        mBadgeText = (TextView) findViewById(R.id.badgecount);

        setText(text);
        setSubText(subtext);
        setSubTextColor(getResources().getColor(R.color.choosed_subtext_orange));

        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // Selecting the row passes selection down to its child views, and a TextView's marquee
        // only scrolls while it is selected or focused.
        setSelected(true);
        setFocusable(true);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.manager_winset_2_line_list_item_height));
        setOrientation(HORIZONTAL);
        setPadding(paddingLeft, getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding),
                getResources().getDimensionPixelSize(R.dimen.gap_right),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding));
        setBackgroundWithRoundedCorner(itemRoundType);
    }

    public void showbadge(boolean isshow){
        // GONE rather than INVISIBLE, so a hidden badge takes up no space in the row.
        mBadgeText.setVisibility(isshow ? VISIBLE : GONE );
    }

    public void setbadgeText(int count){
        // String.valueOf keeps the int from being treated as a string resource id by
        // TextView.setText(int); a count of 7 shows "7".
        mBadgeText.setText(String.valueOf(count));
    }


    @Override
    public void setSubTextColor(int color){
        mText2.setTextColor(color);
    }
}

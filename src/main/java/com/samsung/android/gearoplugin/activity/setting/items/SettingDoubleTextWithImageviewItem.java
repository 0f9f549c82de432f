/*
 * Shows a two-line settings row with an image view next to the text. init reads the label,
 * sublabel and corner type from XML attributes, inflates the image layout into the row and keeps
 * the image view. Its only setter paints the image view's background with a solid color.
 */
package com.samsung.android.gearoplugin.activity.setting.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;

/**
 * This view used for setting label plus image view on settings page.
 */
public class SettingDoubleTextWithImageviewItem extends SettingDoubleTextItem {
    /**
     * Set in init; setImageColor needs init to have run first.
     */
    private ImageView mImageView;
    public SettingDoubleTextWithImageviewItem(Context context) {
        super(context);
    }

    public SettingDoubleTextWithImageviewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingDoubleTextWithImageviewItem(Context context, AttributeSet attrs, int defStyle) {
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
        // Inflating with attachToRoot set to true makes the layout's views children of this row,
        // which the findViewById calls below depend on.
        inflater.inflate(R.layout.settings_items_double_text_imageview, this, true);
        mText1 = (TextView) findViewById(R.id.text);
        mText2 = (TextView) findViewById(R.id.subtext);
        mImageView = (ImageView) findViewById(R.id.imageView);
        setText(text);
        setSubText(subtext);

        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // Selecting the row passes selection down to its children, which lets marquee text scroll.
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

    public void setImageColor(int color) {
        // Colors the background of the view, not its image, so any drawable set in the layout is
        // drawn on top of this color; pass an ARGB int, not a color resource id.
        mImageView.setBackgroundColor(color);
    }

    @Override
    public void setSubTextColor(int color) {
        mText2.setTextColor(color);
    }
}

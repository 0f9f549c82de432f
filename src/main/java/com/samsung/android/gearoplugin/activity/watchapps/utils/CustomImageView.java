package com.samsung.android.gearoplugin.activity.watchapps.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * One app icon slot of the round watch preview; it keeps the layout that shows it so the slot can
 * ask it to redraw.
 */
public class CustomImageView extends ImageView {
    private final CircularWatchLayout mParentLayout;

    public CustomImageView(Context context, CircularWatchLayout parentLayout) {
        super(context);
        mParentLayout = parentLayout;
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    @Override
    public void setImageDrawable(android.graphics.drawable.Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mParentLayout != null) {
            mParentLayout.invalidate();
        }
    }
}

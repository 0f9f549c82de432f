/*
 * LinearLayout that carries a header type number fixed at construction, 0 by default, and readable
 * through getHeaderType.
 */
package com.samsung.accessory.goproviders.samusictransfer.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class HeaderView extends LinearLayout {

    private static final int DEFAULT_HEADER_VIEW_TYPE = 0;
    private final int mHeaderType;

    public HeaderView(Context context) {
        this(context, DEFAULT_HEADER_VIEW_TYPE);
    }

    public HeaderView(Context context, int type) {
        super(context);
        mHeaderType = type;
    }

    public int getHeaderType() {
        return mHeaderType;
    }

    /**
     * Rebuilds the width spec from its own mode and size and passes it to LinearLayout with the
     * height spec unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, widthMode), heightMeasureSpec);
    }

}

package com.samsung.android.gearoplugin.commonui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.CommonUtilFactory;

/**
 * Small view helpers of the screens, and the comparison with the phone's UI concept version.
 */
public class UIUtils {
    public static final int PLATFORM_UI_VER_LOWER = -1;
    public static final int PLATFORM_UI_VER_SAME = 0;
    public static final int PLATFORM_UI_VER_HIGHER = 1;

    public static int convertDpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void setColorFilter(int color, Drawable drawable) {
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /** Makes a list inside a scroll view as tall as all its rows. */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * Compares the phone's UI concept (year and half, e.g. 2016 "A") with the given one: LOWER,
     * SAME or HIGHER. A phone without the vendor platform counts as lower.
     */
    public static int compareSamsungUIConceptVersion(int year, String half) {
        int platform = CommonUtilFactory.get().getSemPlatformVersion();
        if (platform <= 0) {
            return PLATFORM_UI_VER_LOWER;
        }
        // The platform version counts 10000 per year from 2016 "A" (90000); "B" adds 500.
        int wanted = 90000 + (year - 2016) * 10000 + ("B".equalsIgnoreCase(half) ? 500 : 0);
        return Integer.compare(platform, wanted) < 0 ? PLATFORM_UI_VER_LOWER
                : platform == wanted ? PLATFORM_UI_VER_SAME : PLATFORM_UI_VER_HIGHER;
    }
}

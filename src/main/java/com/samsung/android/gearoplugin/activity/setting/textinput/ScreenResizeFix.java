package com.samsung.android.gearoplugin.activity.setting.textinput;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps the content of a screen above the soft keyboard where the window does not resize for it:
 * when the visible part of the window changes, the content is made as tall as the visible part.
 * While flag is false (the list is hidden) the content keeps its full height.
 */
public class ScreenResizeFix {
    public static boolean flag = false;

    private final View mChild;
    private int mUsableHeightPrevious;
    private final FrameLayout.LayoutParams mLayoutParams;

    public static void assistActivity(Activity activity) {
        new ScreenResizeFix(activity);
    }

    private ScreenResizeFix(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChild = content.getChildAt(0);
        mLayoutParams = mChild == null ? null : (FrameLayout.LayoutParams) mChild.getLayoutParams();
        if (mChild != null) {
            mChild.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    resize();
                }
            });
        }
    }

    private void resize() {
        Rect visible = new Rect();
        mChild.getWindowVisibleDisplayFrame(visible);
        int usableHeight = visible.bottom - visible.top;
        if (usableHeight == mUsableHeightPrevious) {
            return;
        }
        int fullHeight = mChild.getRootView().getHeight();
        int keyboardHeight = fullHeight - usableHeight;
        if (flag && keyboardHeight > fullHeight / 4) {
            mLayoutParams.height = usableHeight;
        } else {
            mLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        mChild.requestLayout();
        mUsableHeightPrevious = usableHeight;
    }
}

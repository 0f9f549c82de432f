package com.samsung.android.gearoplugin.cards.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows a settings card's menu as usable or dimmed: a menu that cannot be used in the watch's
 * present state stays in the list but is dimmed and takes no clicks.
 */
public class SettingsCardHelper {
    private static final float DIM_ALPHA = 0.4f;

    public static void updateMenuStatus(View menu, boolean display, Settings setting, Context context) {
        if (menu == null) {
            return;
        }
        setEnabled(menu, display);
        menu.setAlpha(display ? 1f : DIM_ALPHA);
    }

    private static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i), enabled);
            }
        }
    }
}

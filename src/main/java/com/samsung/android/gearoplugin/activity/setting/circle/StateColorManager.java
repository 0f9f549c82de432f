/*
 * Resolves the color a score-screen element should use for a given state. A static table, built
 * once in the class initializer, maps each VIEWTYPE and state pair to a color resource and an
 * alpha. getColor looks up the pair and hands the entry to setAlphaComponent, which loads the
 * resource through the Context and replaces its alpha byte. Key gives the pair value equality, so
 * a freshly built Key finds the stored entry. The table is written only during class
 * initialization, and later lookups only read it.
 */
package com.samsung.android.gearoplugin.activity.setting.circle;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.Log;

import java.util.HashMap;

public class StateColorManager {
    public enum VIEWTYPE {
        CIRCLE_PROGRESS,
        SCORE_TEXT,
        FIXNOW_BTN,
        SHORTCUT_BTN,
        SHORTCUT_2ND_TEXT,
        RIPPLE1,
        RIPPLE2,
        RIPPLE3
    }

    public static final int STATE_BAD = 3;
    public static final int STATE_DISABLED = 0;
    public static final int STATE_GOOD = 1;
    public static final int STATE_IDLE = 4;
    public static final int STATE_WARNING = 2;
    /**
     * Keyed by value, so each viewType and state pair has at most one entry; adding the same pair
     * twice keeps the later one, as HashMap.put replaces it.
     */
    private static HashMap<Key, StateColorInfo> sStateColorHashMap = new HashMap<>();

    /**
     * equals and hashCode both depend on the two fields, so two Keys with the same pair match; a
     * null viewType makes hashCode throw a NullPointerException, so getColor needs a non-null view
     * type.
     */
    private static class Key {
        final VIEWTYPE viewType;
        final int state;

        public Key(VIEWTYPE viewType, int state) {
            this.viewType = viewType;
            this.state = state;
        }

        public boolean equals(Object o) {
            boolean isEqual = true;
            if (this == o) {
                return true;
            }
            if (!(o instanceof Key)) {
                return false;
            }
            Key key = (Key) o;
            if (!(this.viewType == key.viewType && this.state == key.state)) {
                isEqual = false;
            }
            return isEqual;
        }

        public int hashCode() {
            return (this.viewType.hashCode() * 31) + this.state;
        }
    }

    private static class StateColorInfo {
        VIEWTYPE viewType;
        int state;
        int colorId;
        float alpha;

        StateColorInfo(VIEWTYPE viewType, int state, int colorId, float alpha) {
            this.viewType = viewType;
            this.state = state;
            this.colorId = colorId;
            this.alpha = alpha;
        }
    }

    static {
        addColorInfo(VIEWTYPE.CIRCLE_PROGRESS, 1, R.color.score_state_warning_color_gm);
        addColorInfo(VIEWTYPE.CIRCLE_PROGRESS, 2, R.color.score_state_warning_color);
        addColorInfo(VIEWTYPE.CIRCLE_PROGRESS, 3, R.color.score_state_bad_color);
        addColorInfo(VIEWTYPE.CIRCLE_PROGRESS, 4, R.color.score_state_idle_color, 0.0f);
        addColorInfo(VIEWTYPE.SCORE_TEXT, 1, R.color.score_state_warning_color_gm);
        addColorInfo(VIEWTYPE.SCORE_TEXT, 2, R.color.score_state_warning_color);
        addColorInfo(VIEWTYPE.SCORE_TEXT, 3, R.color.score_state_bad_color);
        addColorInfo(VIEWTYPE.FIXNOW_BTN, 1, R.color.optimized_btn_color);
        addColorInfo(VIEWTYPE.FIXNOW_BTN, 2, R.color.fix_now_warning_bg_color);
        addColorInfo(VIEWTYPE.FIXNOW_BTN, 3, R.color.fix_now_bad_bg_color);
        addColorInfo(VIEWTYPE.SHORTCUT_BTN, 0, R.color.shortcut_icon_disable_tint_color);
        addColorInfo(VIEWTYPE.SHORTCUT_BTN, 1, R.color.shortcut_icon_good_tint_color);
        addColorInfo(VIEWTYPE.SHORTCUT_BTN, 2, R.color.score_state_warning_color);
        addColorInfo(VIEWTYPE.SHORTCUT_BTN, 3, R.color.score_state_bad_color);
        addColorInfo(VIEWTYPE.SHORTCUT_2ND_TEXT, 1, R.color.score_state_good_color);
        addColorInfo(VIEWTYPE.SHORTCUT_2ND_TEXT, 2, R.color.score_state_warning_color);
        addColorInfo(VIEWTYPE.SHORTCUT_2ND_TEXT, 3, R.color.score_state_bad_color);
        addColorInfo(VIEWTYPE.RIPPLE1, 1, R.color.score_state_good_color, 0.5f);
        addColorInfo(VIEWTYPE.RIPPLE1, 2, R.color.score_state_warning_color, 0.5f);
        addColorInfo(VIEWTYPE.RIPPLE1, 3, R.color.score_state_bad_color, 0.5f);
        addColorInfo(VIEWTYPE.RIPPLE2, 1, R.color.score_state_good_color, 0.5f);
        addColorInfo(VIEWTYPE.RIPPLE2, 2, R.color.score_state_warning_color, 0.5f);
        addColorInfo(VIEWTYPE.RIPPLE2, 3, R.color.score_state_bad_color, 0.5f);
        addColorInfo(VIEWTYPE.RIPPLE3, 1, R.color.score_state_good_color, 0.8f);
        addColorInfo(VIEWTYPE.RIPPLE3, 2, R.color.score_state_warning_color, 0.9f);
        addColorInfo(VIEWTYPE.RIPPLE3, 3, R.color.score_state_bad_color, 0.9f);
    }

    /**
     * Entries added without an alpha keep the resource color fully opaque.
     */
    private static void addColorInfo(VIEWTYPE viewType, int state, int colorId) {
        addColorInfo(viewType, state, colorId, 1.0f);
    }

    private static void addColorInfo(VIEWTYPE viewType, int state, int colorId, float alpha) {
        sStateColorHashMap.put(new Key(viewType, state), new StateColorInfo(viewType, state, colorId, alpha));
    }

    /**
     * Returns the resolved ARGB color, or -1 when the table has no entry for the pair; the
     * resource is resolved on every call through the given Context.
     */
    public static int getColor(Context ctx, VIEWTYPE viewType, int state) {
        StateColorInfo info = sStateColorHashMap.get(new Key(viewType, state));
        if (info != null) {
            return setAlphaComponent(ctx, info.colorId, info.alpha);
        }
        return -1;
    }

    /**
     * Despite the parameter name, color is a color resource id, resolved through
     * ContextCompat.getColor before its alpha is replaced.
     */
    public static int setAlphaComponent(Context ctx, int color, float alpha) {
        if (alpha < 0.0f || alpha > 1.0f) {
            throw new IllegalArgumentException("alpha must be between 0f and 1f.");
        }
        // Truncates toward zero: alpha 0.5 gives 127, 0.9 gives 229, 1.0 gives 255, and the idle
        // circle's 0.0 gives 0, which is fully transparent.
        int alphaPoint = (int) (255.0f * alpha);
        int resultColor = ContextCompat.getColor(ctx, color);
        Log.d("StateColorManager", " getcolor " + ((resultColor & 16777215) | (alphaPoint << 24)));
        // Keeps the low 24 RGB bits and ORs the new alpha into the top byte; for example, a
        // resolved 0xFF112233 with alpha 0.5 becomes 0x7F112233.
        return (resultColor & 16777215) | (alphaPoint << 24);
    }
}

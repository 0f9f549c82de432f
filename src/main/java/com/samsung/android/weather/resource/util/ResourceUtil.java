package com.samsung.android.weather.resource.util;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.samsung.accessory.saweather.R;

import java.util.Locale;

/**
 * Text resources of the weather screens.
 */
public class ResourceUtil {

    private ResourceUtil() {
    }

    /** The location-use agreement shown on the "use current location" screen (may hold links). */
    public static Spanned getEULADescription(Context context) {
        return Html.fromHtml(context.getString(R.string.use_current_location_agree_popup), Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * The text with the first occurrence of the key (ignoring case) in the given colour; null when
     * the key does not occur.
     */
    public static CharSequence insertHighlight(String key, String text, String language, int color) {
        if (key == null || text == null) {
            return null;
        }
        Locale locale = language == null ? Locale.getDefault() : new Locale(language);
        int start = text.toLowerCase(locale).indexOf(key.toLowerCase(locale));
        if (start < 0) {
            return null;
        }
        SpannableString highlighted = new SpannableString(text);
        highlighted.setSpan(new ForegroundColorSpan(color), start, start + key.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return highlighted;
    }
}

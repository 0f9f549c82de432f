/*
 * TextView that colors the first case-insensitive occurrence of a keyword in its text. The color
 * comes from resources unless setMatchedTextColor replaces it.
 */
package com.samsung.accessory.goproviders.samusictransfer.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MatchedTextView extends TextView {
    private int mMatchedTextColor;

    public MatchedTextView(Context context) {
        super(context);
        mMatchedTextColor = getResources().getColor(R.color.music_transfer_list_item_matched_text);
    }

    public MatchedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMatchedTextColor = getResources().getColor(R.color.music_transfer_list_item_matched_text);
    }

    public MatchedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMatchedTextColor = getResources().getColor(R.color.music_transfer_list_item_matched_text);
    }

    public void setMatchedTextColor(int color) {
        mMatchedTextColor = color;
    }

    /**
     * Null text becomes empty. A null keyword, or one not found, sets the text without any span.
     */
    public void setText(CharSequence string, String keyword) {
        if (string == null) {
            string = "";
        }

        if (keyword != null) {
            // Runs of the pattern's characters in the keyword become single spaces, and one
            // leading space is dropped. The displayed text itself is not normalized.
            Pattern pattern = Pattern.compile("[  ]+");
            Matcher matcher = pattern.matcher(keyword);
            keyword = matcher.replaceAll(" ");
            if ((keyword.length() > 0) && (keyword.charAt(0) == ' ')) {
                keyword = keyword.substring(1);
            }

            // The index found in lowercase copies is applied to the original text. For example,
            // "Hello World" with keyword "world" gives index 6, so the span covers 6 to 11.
            int index = string.toString().toLowerCase().indexOf(keyword.toLowerCase());
            if (index != -1) {
                SpannableString spannable = new SpannableString(string);
                spannable.setSpan(new ForegroundColorSpan(mMatchedTextColor),
                        index, keyword.length() + index,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                super.setText(spannable);
                return;
            }
        }
        super.setText(string);
    }
}

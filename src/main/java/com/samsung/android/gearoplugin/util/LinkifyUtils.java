package com.samsung.android.gearoplugin.util;

import com.samsung.android.gearoplugin.commonui.LinkSpanTextView;

/**
 * Makes part of a text a link: the part between the "%1$s" and "%2$s" markers of the string
 * (the markers are removed), or the whole text when it has none.
 */
public class LinkifyUtils {
    private static final String START = "%1$s";
    private static final String END = "%2$s";

    public static void linkify(LinkSpanTextView textView, StringBuilder text, LinkSpanTextView.ClickListener listener) {
        int start = text.indexOf(START);
        int end = text.indexOf(END);
        if (start >= 0 && end > start) {
            text.delete(end, end + END.length());
            text.delete(start, start + START.length());
            end -= START.length();
        } else {
            start = 0;
            end = text.length();
        }
        textView.initSpannableText(text.toString(), new int[]{start}, new int[]{end},
                new LinkSpanTextView.ClickListener[]{listener}, 1);
    }
}

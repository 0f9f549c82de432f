package com.samsung.accessory.saproviders.saemail.backend;

import android.text.Html;

/**
 * Plain-text snippet of an HTML mail body for the watch: tags and styles are dropped, each image
 * becomes an object-replacement mark, white space is collapsed and the text is cut to maxLength.
 */
public class SAEmailDataEmailSnippet {

    public static String fromHtmlTextWithImage(String html, int maxLength) {
        if (html == null) {
            return null;
        }
        String noStyle = html.replaceAll("(?is)<(style|script|head)[^>]*>.*?</\\1>", "");
        String text = Html.fromHtml(noStyle, Html.FROM_HTML_MODE_LEGACY).toString();
        text = text.replaceAll("[ \\t\\x0B\\f\\r]+", " ").replaceAll("\\n{3,}", "\n\n").trim();
        if (maxLength >= 0 && text.length() > maxLength) {
            text = text.substring(0, maxLength);
        }
        return text;
    }
}

/*
 * Keeps a slide's text, records its size as the byte count of its UTF-8 form, and reports every
 * text change to observers.
 */
package com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel;

import android.content.Context;

import java.nio.charset.StandardCharsets;

/** The text of a slide, sent as UTF-8 (MIBenum 106). */
public class SATextModel extends SARegionMediaModel {
    private static final int CHARSET_UTF8 = 106;
    private String mText = "";

    public SATextModel(Context context, String contentType, String src, SARegionModel region) {
        super(context, "text", contentType, src, null, region);
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        // A null text is stored as an empty string, so getText and the size never see null.
        mText = text == null ? "" : text;
        // The size is in bytes, not characters: "héllo" is 5 characters but 6 bytes.
        mSize = mText.getBytes(StandardCharsets.UTF_8).length;
        notifyModelChanged(true);
    }

    public int getCharset() {
        return CHARSET_UTF8;
    }
}

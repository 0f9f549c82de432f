/*
 * Replaces each RFC 2047 encoded word in a header value with its decoded text, scanning the value
 * with one regular expression and copying the text around the matches. decodeEncodedWords walks
 * the matches in order, and decodeWord turns one word's charset, B or Q flag and payload into a
 * string, or null on any failure.
 */
package com.samsung.accessory.saproviders.samessage.mime4j.decoder;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decodes RFC 2047 encoded words ("=?UTF-8?B?...?=", "=?ISO-8859-1?Q?...?=") in a header value.
 * Words that cannot be decoded are left as they are; white space between two encoded words is
 * dropped.
 */
public class DecoderUtil {
    /**
     * Groups: 1 is the charset, possibly with a *language suffix; 2 is the encoding letter; 3 is
     * the payload, which cannot contain '?'.
     */
    private static final Pattern ENCODED_WORD = Pattern.compile("=\\?([^?]+)\\?([bBqQ])\\?([^?]*)\\?=");

    public static String decodeEncodedWords(String body) {
        // A null value, or one with no "=?", is returned as the same object.
        if (body == null || body.indexOf("=?") < 0) {
            return body;
        }
        StringBuilder sb = new StringBuilder();
        Matcher m = ENCODED_WORD.matcher(body);
        int last = 0;
        boolean previousWasEncoded = false;
        while (m.find()) {
            String between = body.substring(last, m.start());
            // Example: "=?UTF-8?Q?a?= =?UTF-8?Q?b?=" becomes "ab"; the space is dropped only when
            // the word before it decoded.
            if (!(previousWasEncoded && between.trim().isEmpty())) {
                sb.append(between);
            }
            String decoded = decodeWord(m.group(1), m.group(2), m.group(3));
            sb.append(decoded != null ? decoded : m.group());
            previousWasEncoded = decoded != null;
            last = m.end();
        }
        sb.append(body.substring(last));
        return sb.toString();
    }

    private static String decodeWord(String charsetName, String encoding, String text) {
        try {
            int star = charsetName.indexOf('*');
            // An RFC 2231 language suffix is cut off, so "UTF-8*en" names UTF-8.
            Charset charset = Charset.forName(star >= 0 ? charsetName.substring(0, star) : charsetName);
            byte[] bytes;
            if ("B".equalsIgnoreCase(encoding)) {
                bytes = Base64.decode(text, Base64.DEFAULT);
            } else {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int i = 0; i < text.length(); i++) {
                    char c = text.charAt(i);
                    if (c == '_') {
                        out.write(' ');
                    } else if (c == '=' && i + 2 < text.length()) {
                        out.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                        i += 2;
                    } else {
                        out.write(c);
                    }
                }
                bytes = out.toByteArray();
            }
            return new String(bytes, charset);
        } catch (Exception e) {
            return null;
        }
    }
}

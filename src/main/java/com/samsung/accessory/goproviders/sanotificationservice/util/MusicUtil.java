package com.samsung.accessory.goproviders.sanotificationservice.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/** Album art of a music notification, as JPEG in Base64 for the music broadcast. */
public class MusicUtil {
    private static final int ALBUM_ART_SIZE = 320;

    public static String convertBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, ALBUM_ART_SIZE, ALBUM_ART_SIZE, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 50, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}

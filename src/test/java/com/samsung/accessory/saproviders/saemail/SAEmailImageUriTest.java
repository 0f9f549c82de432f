/*
 * Writes a 40 by 20 PNG to the cache directory and loads it through SAEmailImageUri. It then
 * checks that getResizedImageData with limit 720 and degree 90 returns image bytes that decode to
 * 20 by 40, showing the rotation swapped width and height.
 */
package com.samsung.accessory.saproviders.saemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** An email image attachment is rotated by its EXIF degree and fitted to the size limit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SAEmailImageUriTest {

    @Test
    public void imageWithinLimitIsRotatedByTheDegree() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // 40 by 20 is within the 720 limit passed below, so only the 90-degree turn changes the
        // size, giving 20 by 40.
        Bitmap wide = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLUE);
        File file = new File(context.getCacheDir(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect and the pixels stay exact.
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        SAEmailImageUri image = new SAEmailImageUri(context, Uri.fromFile(file));
        byte[] jpeg = image.getResizedImageData(720, context, 90);

        assertNotNull(jpeg);
        Bitmap result = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(20, result.getWidth());
        assertEquals(40, result.getHeight());
    }
}

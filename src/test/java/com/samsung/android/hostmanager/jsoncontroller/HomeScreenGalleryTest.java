/*
 * Sends mgr_watch_gallery_add_req messages from a paired watch, with Base64 image data for the
 * "digital" clock. It then checks the files under that clock's history background path. A valid
 * PNG name is stored as a non-empty file. A name containing "../../" must leave no file at the
 * path it would reach outside the gallery.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Base64;

import com.samsung.android.gearoplugin.activity.PairedWatch;
import com.samsung.android.hostmanager.wallpaper.WallpaperManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** A photo the watch adds to a watch face gallery is kept on the phone, inside that gallery only. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenGalleryTest {
    /**
     * The gallery path is looked up per device, so it uses the same address as the messages.
     */
    private static final String DEVICE = PairedWatch.ADDRESS;
    private PairedWatch watch;

    @Before
    public void watchConnects() throws Exception {
        // Each test gets a newly connected watch before it sends anything.
        watch = PairedWatch.connect(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds the add request: device, clock "digital", file name, and the image as Base64 text.
     */
    private static JSONObject galleryAdd(String fileName, byte[] image) throws Exception {
        return new JSONObject().put("msgId", "mgr_watch_gallery_add_req").put("deviceid", DEVICE)
                .put("clockname", "digital").put("filename", fileName)
                .put("data", Base64.encodeToString(image, Base64.DEFAULT));
    }

    @Test
    public void addedPhotoIsStoredInTheClockGallery() throws Exception {
        // A 4 by 4 ARGB bitmap compressed to PNG gives small but valid image bytes.
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        watch.send(galleryAdd("photo1.png", png.toByteArray()));

        // The file name is appended directly to the returned gallery path.
        File stored = new File(WallpaperManager.getInstance().getHistoryBGPath(DEVICE, "digital") + "photo1.png");
        assertTrue(stored.exists());
        assertTrue(stored.length() > 0);
    }

    @Test
    public void aNameLeavingTheGalleryIsRefused() throws Exception {
        // The payload is a single byte, and the name climbs two directories above the gallery.
        watch.send(galleryAdd("../../escaped.jpg", new byte[]{9}));

        // Builds the path that the "../" name would resolve to; no file may exist there.
        File outside = new File(WallpaperManager.getInstance().getHistoryBGPath(DEVICE, "digital") + "../../escaped.jpg");
        assertFalse(outside.exists());
    }
}

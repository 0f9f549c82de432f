/*
 * Restores the watch face gallery list from a backup file that is empty and checks that the
 * current list, holding one clock entry, still parses with exactly that one clock.
 */
package com.samsung.android.hostmanager.wallpaper;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Restore merges the backed-up watch face gallery list into the current one. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperManagerTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void aBackedUpListThatCannotBeReadLeavesTheCurrentOne() throws Exception {
        File current = dir.newFile("HomeBackground_Gallery.xml");
        Files.write(current.toPath(), ("<Background><Clock><PackageName>digital</PackageName>"
                + "<GalleryName>a.jpg</GalleryName></Clock></Background>").getBytes("UTF-8"));
        // newFile creates an empty file, so the backup holds no XML to parse.
        File backup = dir.newFile("backup.xml");

        // The third argument is passed as null.
        WallpaperManager.getInstance().restoreBackgroudXML(current.getPath(), backup.getPath(), null);

        // A fresh HMHomeBackgroundXML re-reads the file from disk, so the count reflects what the
        // restore left written there.
        assertEquals(1, new HMHomeBackgroundXML(current.getPath()).getClockCount());
    }
}

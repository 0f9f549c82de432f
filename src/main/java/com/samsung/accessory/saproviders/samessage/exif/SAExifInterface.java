package com.samsung.accessory.saproviders.samessage.exif;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the EXIF tags of an image stream; only the orientation is asked for.
 */
public class SAExifInterface {
    public static final int TAG_ORIENTATION = 0x0112;
    private ExifInterface mExif;

    public void readExif(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("no input");
        }
        mExif = new ExifInterface(in);
    }

    /** Null when no EXIF was read or the tag is absent. */
    public Integer getTagIntValue(int tagId) {
        if (mExif == null || tagId != TAG_ORIENTATION) {
            return null;
        }
        int value = mExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        return value == -1 ? null : Integer.valueOf(value);
    }

    /** Degrees clockwise for an EXIF orientation value (1 normal, 6 is 90, 3 is 180, 8 is 270). */
    public static int getRotationForOrientationValue(short orientation) {
        switch (orientation) {
            case 6:
                return 90;
            case 3:
                return 180;
            case 8:
                return 270;
            default:
                return 0;
        }
    }
}

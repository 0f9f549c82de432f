/*
 * Provides static lookups that scale per-image data by a caller-given rate. getFaceRect reads face
 * rectangles for an image path from one of three face providers, picking the CMH provider first,
 * then the FACE provider, then the media faces table. getFaceMoreInfo reads the orientation, width
 * and height of the same path from MediaStore images. Both methods match rows on the file path
 * through a bound selection argument. Neither lets an exception escape.
 */
package com.samsung.accessory.goproviders.sagallery.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryAppFeatures;

import java.util.ArrayList;
import java.util.Iterator;

public class SAGalleryFaceData {
    public static final Uri FACES_URI_CMH;
    public static final Uri FACES_URI_FACE;
    public static final Uri FACES_URI_MEDIA;
    public static final String IMAGE_DATA = "data";
    public static final String POS_BOTTOM = "pos_bottom";
    public static final String POS_LEFT = "pos_left";
    public static final String POS_RIGHT = "pos_right";
    public static final String POS_TOP = "pos_top";
    private static final String TAG = "SAGalleryFaceData";

    static {
        FACES_URI_MEDIA = Uri.parse("content://media/external/faces");
        FACES_URI_FACE = Uri.parse("content://com.sec.face.provider.FaceProvider/external/faces");
        FACES_URI_CMH = Uri.parse("content://com.samsung.cmh/external/faces");
    }

    /**
     * Returns null, not an empty list, when no face rows are found or the query throws.
     */
    public static ArrayList<Rect> getFaceRect(Context mContext, String path, float mScaledRate) {
        ArrayList<Rect> list = new ArrayList();
        Uri url = FACES_URI_MEDIA;
        if (SAGalleryAppFeatures.isUsedCMH(mContext)) {
            url = FACES_URI_CMH;
        } else if (SAGalleryAppFeatures.isUsedFACE(mContext)) {
            url = FACES_URI_FACE;
        }
        String[] projection = new String[] { "pos_left", "pos_top", "pos_right", "pos_bottom" };
        String selectClause = "data = ?";
        Cursor cursor = null;
        try {
            // The path is bound as an argument to "data = ?", so no quoting is needed.
            cursor = mContext.getContentResolver().query(url, projection, selectClause, new String[] { path }, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Rect rt = new Rect();
                    // Columns are read by position in projection order. Each coordinate is
                    // multiplied by the rate and truncated toward zero; for example, pos_left 201
                    // at rate 0.5 becomes 100.
                    rt.left = (int) (((float) cursor.getInt(0)) * mScaledRate);
                    rt.top = (int) (((float) cursor.getInt(1)) * mScaledRate);
                    rt.right = (int) (((float) cursor.getInt(2)) * mScaledRate);
                    rt.bottom = (int) (((float) cursor.getInt(3)) * mScaledRate);
                    list.add(rt);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Each rectangle is only logged here; the list itself is returned unchanged.
        if (!list.isEmpty()) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Rect rt = (Rect) it.next();
                Log.d(TAG, "left : " + rt.left + " , right : " + rt.right + " , top : " + rt.top + " , bottm : " +
                        rt.bottom);
            }
        } else {
            Log.d(TAG, "no face db");
            list = null;
        }
        return list;
    }

    /**
     * Returns {orientation, scaled width, scaled height} as strings, and each entry stays "" when
     * no row matches or its column is missing. For example, width 4000 at rate 0.25 gives "1000".
     */
    public static String[] getFaceMoreInfo(Context mContext, String path, float mScaledRate) {
        String[] FaceMoreInfo = new String[] { "", "", "" };
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] { "orientation", "width", "height" };
        Cursor cursor = null;
        String selectClause = "_data = ?";
        try {
            cursor = mContext.getContentResolver().query(uri, projection, selectClause, new String[] { path }, null);
            if (cursor != null) {
                cursor.moveToPosition(-1);
                int atOrientation = cursor.getColumnIndex("orientation");
                int atWidth = cursor.getColumnIndex("width");
                int atHeight = cursor.getColumnIndex("height");
                // Only the first matching row is read.
                if (cursor.moveToNext()) {
                    if (atOrientation >= 0) {
                        // Orientation is passed through as stored, without scaling.
                        FaceMoreInfo[0] = cursor.getString(atOrientation);
                    }
                    if (atWidth >= 0) {
                        FaceMoreInfo[1] = String.valueOf((int) (((float) cursor.getInt(atWidth)) * mScaledRate));
                    }
                    if (atHeight >= 0) {
                        FaceMoreInfo[2] = String.valueOf((int) (((float) cursor.getInt(atHeight)) * mScaledRate));
                    }
                }
                cursor.close();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            // Closing is retried here and its failure is only logged, so the lookup still returns
            // its array.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e3) {
                    Log.d(TAG, "Cursor close error!");
                }
            }
        }
        return FaceMoreInfo;
    }
}

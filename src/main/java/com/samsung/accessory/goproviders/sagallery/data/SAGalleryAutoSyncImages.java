/*
 * Builds the list of images to auto-sync from the albums enabled in the
 * "SAGalleryTransferPreference" settings. Each enabled album id is turned into a bucket_id term of
 * a MediaStore selection. The selection is queried newest first, and only rows with a positive
 * size are kept. When isSamsungDevice() holds and the favorite bucket is among the terms, images
 * flagged is_favorite are queried first. Album images already taken that way are skipped, so the
 * result lists favorites ahead of the other album images.
 */
package com.samsung.accessory.goproviders.sagallery.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryAppFeatures;

import java.util.ArrayList;
import java.util.HashSet;

public class SAGalleryAutoSyncImages {
    private static final String TAG = "SAGalleryAutoSyncImages";
    Context mContext = null;

    public SAGalleryAutoSyncImages(Context context) {
        this.mContext = context;
    }

    /*
     * local-images :
     * "SAGalleryLocalAlbum:bid" OR
     * "SAGalleryLocalAlbum:bid and SAGalleryLocalAlbum:bid ....... "
     */
    public ArrayList<SAGalleryLocalImage> getAutoSyncImages() {
        ArrayList<SAGalleryLocalImage> localImagesList = null;
        SharedPreferences preferences = this.mContext.getSharedPreferences("SAGalleryTransferPreference",
                Context.MODE_PRIVATE);
        SAGallerySettings settings = SAGallerySettings.getAlbumSettings(preferences);
        HashSet<String> enabledAlbums = settings.mEnabledAlbums;

        // With no enabled albums the method returns null rather than an empty list.
        if (enabledAlbums.size() == 0) {
            return null;
        }

        StringBuilder selectClause = new StringBuilder();
        // Each id is split at ':' and its second part becomes a term; for example,
        // {"SAGalleryLocalAlbum:12","SAGalleryLocalAlbum:34"} yields "bucket_id = '12' OR
        // bucket_id = '34'", with the set's iteration order deciding the term order.
        for (String albumId : enabledAlbums) {
            String[] id = albumId.split(":");

            if (selectClause.length() > 0) {
                selectClause.append(" OR ");
            }

            if (id.length > 1) {
                Log.d(TAG, "adding: " + id[1]);
                selectClause.append("bucket_id = '" + id[1] + "'");
            }
        }
        Log.d(TAG, selectClause.toString());
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { "_data", "_display_name", "_size", "_id", "date_modified" };
        // Both queries use this sort, so each part of the result runs from newest to oldest
        // modification time.
        String sortby = "date_modified DESC";

        localImagesList = new ArrayList();
        Cursor cursor = null;
        try {
            // Samsung local favorite album
            if (SAGalleryAppFeatures.isSamsungDevice()
                    && selectClause.toString().contains(SAGalleryAppFeatures.FAVORITE_IMAGE_BUCKET_ID)) {
                StringBuilder selectFavoriteClause = new StringBuilder();
                selectFavoriteClause.append("is_favorite= 1");

                cursor = this.mContext.getContentResolver().query(uri, projection, selectFavoriteClause.toString(),
                        null, sortby);

                if (null != cursor) {
                    cursor.moveToPosition(-1);

                    int atPath = cursor.getColumnIndex("_data");
                    int atTitle = cursor.getColumnIndex("_display_name");
                    int atSize = cursor.getColumnIndex("_size");
                    int atId = cursor.getColumnIndex("_id");
                    int atTime = cursor.getColumnIndex("date_modified");

                    // Missing columns leave the defaults in place, except the title, which falls
                    // back to "Unknown".
                    while (cursor.moveToNext()) {
                        SAGalleryLocalImage data = new SAGalleryLocalImage();

                        if (atPath >= 0) {
                            data.path = cursor.getString(atPath);
                        }
                        if (atTitle >= 0) {
                            data.title = cursor.getString(atTitle);
                        } else {
                            data.title = "Unknown";
                        }
                        if (atSize >= 0) {
                            data.size = cursor.getLong(atSize);
                        }
                        if (atId >= 0) {
                            data.id = cursor.getLong(atId);
                        }
                        if (atTime >= 0) {
                            data.modifyDate = cursor.getLong(atTime);
                        }
                        // Rows whose size is zero, or that lack a size column, are dropped.
                        if (data.size > 0) {
                            localImagesList.add(data);
                            Log.d(TAG, "favorite album - add data, path=" + data.path);
                        }
                    }
                    cursor.close();
                    cursor = null;
                }
            }

            // The second query covers the selected buckets; isContain skips images already added
            // from favorites, so no image appears twice.
            cursor = this.mContext.getContentResolver().query(uri, projection, selectClause.toString(), null, sortby);
            if (null != cursor) {
                cursor.moveToPosition(-1);

                int atPath = cursor.getColumnIndex("_data");
                int atTitle = cursor.getColumnIndex("_display_name");
                int atSize = cursor.getColumnIndex("_size");
                int atId = cursor.getColumnIndex("_id");
                int atTime = cursor.getColumnIndex("date_modified");
                // The same field mapping and positive-size rule as the favorites loop apply here.
                while (cursor != null && cursor.moveToNext()) {
                    SAGalleryLocalImage data = new SAGalleryLocalImage();

                    if (atPath >= 0) {
                        data.path = cursor.getString(atPath);
                    }
                    if (atTitle >= 0) {
                        data.title = cursor.getString(atTitle);
                    } else {
                        data.title = "Unknown";
                    }
                    if (atSize >= 0) {
                        data.size = cursor.getLong(atSize);
                    }
                    if (atId >= 0) {
                        data.id = cursor.getLong(atId);
                    }
                    if (atTime >= 0) {
                        data.modifyDate = cursor.getLong(atTime);
                    }
                    if (data.size <= 0) {
                        continue;
                    }
                    if (!SAGalleryLocalImage.isContain(localImagesList, data)) {
                        localImagesList.add(data);
                        Log.d(TAG, "local album - add data, path=" + data.path);
                    } else {
                        Log.d(TAG, "local album - already added, data path=" + data.path);
                    }
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e3) {
                    Log.d(TAG, "Cursor close error!");
                }
            }
        }
        return localImagesList;
    }
}

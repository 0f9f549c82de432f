/*
 * Groups the device's MediaStore images into albums keyed by bucket, counting the images, picking
 * a thumbnail and tracking the earliest date taken for each album. The constructor reads the media
 * provider's package version once. findAlbums(boolean, map) uses that version together with the
 * Samsung-device check to decide whether to also read a favorite flag and build an extra favorites
 * album. Rows are gathered into a temporary insertion-ordered map, then copied into the caller's
 * map with known special buckets first and the rest in name order. The no-argument findAlbums
 * wraps this for external storage.
 */
package com.samsung.accessory.goproviders.sagallery.data;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Log;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryAppFeatures;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SAGalleryLocalAlbum {
    public static final String TAG = "SAGalleryLocalAlbum";

    /**
     * Prefix of every album id built here; ids look like prefix:bucketId, with ":i" appended for
     * internal storage.
     */
    public static final String BUCKET_ID_PREFIX = "SAGalleryLocalAlbum";

    private final String mUnknownAlbumName;
    /**
     * Media provider versionCode, or -1 when the package can't be found; -1 turns off the
     * favorites path because it fails the >= 809 check.
     */
    private int mediaDBVersion = -1;

    protected ContentResolver mResolver;
    Context mContext;

    /**
     * Per-album summary filled while scanning image rows; count starts at 0 and is bumped once per
     * matching row, so a new album holds 1 after its first image.
     */
    public static class AlbumData {
        public String id;
        public String title;

        // For thumbnails.
        public long thumbnailId;
        public String thumbnailUrl;
        public int count;

        // Earliest date taken among the album's images.
        public long updated;
    }

    public SAGalleryLocalAlbum(Context context) {
        mUnknownAlbumName = "Unknown";
        mContext = context;
        mResolver = mContext.getContentResolver();
        mediaDBVersion = getMediaDBVersionCode(mContext);
    }

    /**
     * Returns the installed media provider's versionCode, falling back to -1 if the package isn't
     * found.
     */
    private int getMediaDBVersionCode(Context mContext) {
        int versionCode = -1;

        try {
            versionCode = mContext.getPackageManager().getPackageInfo(
                    "com.android.providers.media", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "couldn't get the versionCode for com.android.providers.media");

        }

        return versionCode;
    }

    /**
     * Scans images on internal or external storage and adds one AlbumData per bucket to
     * foundAlbums, plus a favorites album when enabled. An entry already in foundAlbums under the
     * same key is replaced but keeps its position.
     */
    public void findAlbums(boolean internal, LinkedHashMap<String, AlbumData> foundAlbums) {
        LinkedHashMap<String, AlbumData> tempAlbums = new LinkedHashMap<String, AlbumData>();

        // Get the list of images.
        Uri baseUri = internal ? MediaStore.Images.Media.INTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection;
        // The is_favorite column is only requested on Samsung devices whose media provider version
        // is at least 809; the same test gates reading it in the loop below.
        if (SAGalleryAppFeatures.isSamsungDevice() && mediaDBVersion >= 809) {
            projection = new String[] { ImageColumns.DATA, ImageColumns.BUCKET_ID, ImageColumns.BUCKET_DISPLAY_NAME,
                    ImageColumns.DATE_TAKEN, ImageColumns._ID, "is_favorite" };
        } else {
            projection = new String[] { ImageColumns.DATA, ImageColumns.BUCKET_ID, ImageColumns.BUCKET_DISPLAY_NAME,
                    ImageColumns.DATE_TAKEN, ImageColumns._ID };
        }
        // Sorting by upper-cased bucket name makes the insertion order of tempAlbums, and so of
        // the non-special albums in the result, case-insensitive by name.
        String orderBy = "UPPER(" + ImageColumns.BUCKET_DISPLAY_NAME + ")";
        Cursor cur = null;

        try {
            cur = mResolver.query(baseUri, projection, null, null, orderBy);
            if (cur != null) {
                cur.moveToPosition(-1);
                int dataColumn = cur.getColumnIndex(ImageColumns.DATA);
                int idColumn = cur.getColumnIndex(ImageColumns.BUCKET_ID);
                int titleColumn = cur.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME);
                int dateColumn = cur.getColumnIndex(ImageColumns.DATE_TAKEN);
                int indexId = cur.getColumnIndex(ImageColumns._ID);

                // Without a bucket id column no rows are read and no albums are produced.
                if (idColumn < 0) {
                    Log.d(TAG, "can't find the ID column!");
                } else {
                    // Tracks whether the favorites album exists yet, so the first favorite row
                    // supplies its thumbnail and later ones only add to its count.
                    boolean existFavorite = false;
                    while (cur.moveToNext()) {
                        if (SAGalleryAppFeatures.isSamsungDevice() && mediaDBVersion >= 809) {
                            int isFavoriteColumn = cur.getColumnIndex("is_favorite");
                            if (isFavoriteColumn >= 0) {
                                int is_favorite = cur.getInt(isFavoriteColumn);
                                // A favorite image is counted in the favorites album and, below,
                                // in its own bucket too; the favorites album never gets an updated
                                // date.
                                if (is_favorite == 1) {
                                    final String favId = constructId(internal, SAGalleryAppFeatures.FAVORITE_IMAGE_BUCKET_ID);
                                    if (!existFavorite) {
                                        existFavorite = true;
                                        AlbumData data = new AlbumData();
                                        data.id = favId;
                                        if (dataColumn >= 0) {
                                            data.thumbnailUrl = cur.getString(dataColumn);
                                        }
                                        data.title = mContext.getString(R.string.favorite_album);
                                        if (indexId >= 0) {
                                            data.thumbnailId = cur.getLong(indexId);
                                        }
                                        data.count++;
                                        tempAlbums.put(favId, data);
                                    } else {
                                        AlbumData data = tempAlbums.get(favId);
                                        data.count++;
                                    }
                                }
                            }
                        }

                        String bucketId = cur.getString(idColumn);
                        // For example bucket "123" on internal storage gives
                        // "SAGalleryLocalAlbum:123:i".
                        final String id = constructId(internal, bucketId);

                        // If this is a new album, add it.
                        AlbumData data = tempAlbums.get(id);
                        // The first row of a bucket supplies the album's thumbnail path, thumbnail
                        // id and title, or the unknown name if the title column is missing.
                        if (data == null) {
                            data = new AlbumData();
                            data.id = id;
                            if (dataColumn >= 0) {
                                data.thumbnailUrl = cur.getString(dataColumn);
                            }
                            if (titleColumn >= 0) {
                                data.title = cur.getString(titleColumn);
                            } else {
                                data.title = mUnknownAlbumName;
                            }
                            if (indexId >= 0) {
                                data.thumbnailId = cur.getLong(indexId);
                            }
                            data.count++;
                            Log.d(TAG, data.title + " found");
                            tempAlbums.put(id, data);
                        } else { // If this album already exists, increment the
                                 // item count.
                            AlbumData data2 = tempAlbums.get(id);
                            data2.count++;
                        }

                        // Update the date.
                        if (dateColumn >= 0) {
                            long date = cur.getLong(dateColumn);
                            // updated keeps the earliest date seen, and 0 is treated as unset, so
                            // the first row's date is stored as is; dates 500, then 300, then 400
                            // leave 300.
                            if (data.updated != 0) {
                                date = Math.min(data.updated, date);
                            }
                            data.updated = date;
                        }
                    }
                }
                cur.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                try {
                    cur.close();
                } catch (Exception e) {
                    Log.d(TAG, "Cursor close error!");
                }
            }
        }

        // On Samsung devices, well-known buckets are moved ahead of the rest in this fixed order,
        // each only if found. These keys have no ":i" suffix, so they match only albums built from
        // external storage.
        if (SAGalleryAppFeatures.isSamsungDevice()) {
            String temID = null;
            temID = BUCKET_ID_PREFIX + ":" + SAGalleryAppFeatures.FAVORITE_IMAGE_BUCKET_ID;
            if (tempAlbums.get(temID) != null) {
                foundAlbums.put(temID, tempAlbums.get(temID));
                tempAlbums.remove(temID);
            }
            temID = BUCKET_ID_PREFIX + ":" + SAGalleryAppFeatures.CAMERA_IMAGE_BUCKET_ID;
            if (tempAlbums.get(temID) != null) {
                foundAlbums.put(temID, tempAlbums.get(temID));
                tempAlbums.remove(temID);
            }
            temID = BUCKET_ID_PREFIX + ":" + SAGalleryAppFeatures.getSdCardCameraBucketId(mContext);
            if (tempAlbums.get(temID) != null) {
                foundAlbums.put(temID, tempAlbums.get(temID));
                tempAlbums.remove(temID);
            }
            temID = BUCKET_ID_PREFIX + ":" + SAGalleryAppFeatures.COVER_CAMERA_IMAGE_BUCKET_ID;
            if (tempAlbums.get(temID) != null) {
                foundAlbums.put(temID, tempAlbums.get(temID));
                tempAlbums.remove(temID);
            }
            temID = BUCKET_ID_PREFIX + ":" + SAGalleryAppFeatures.getSdCardCoverCameraBucketId(mContext);
            if (tempAlbums.get(temID) != null) {
                foundAlbums.put(temID, tempAlbums.get(temID));
                tempAlbums.remove(temID);
            }
            temID = BUCKET_ID_PREFIX + ":" + SAGalleryAppFeatures.GEAR_IMAGE_BUCKET_ID;
            if (tempAlbums.get(temID) != null) {
                foundAlbums.put(temID, tempAlbums.get(temID));
                tempAlbums.remove(temID);
            }
            temID = BUCKET_ID_PREFIX + ":" + SAGalleryAppFeatures.GEAR_360_IMAGE_BUCKET_ID;
            if (tempAlbums.get(temID) != null) {
                foundAlbums.put(temID, tempAlbums.get(temID));
                tempAlbums.remove(temID);
            }
            temID = BUCKET_ID_PREFIX + ":" + SAGalleryAppFeatures.SCREENSHOT_IMAGE_BUCKET_ID;
            if (tempAlbums.get(temID) != null) {
                foundAlbums.put(temID, tempAlbums.get(temID));
                tempAlbums.remove(temID);
            }
            temID = BUCKET_ID_PREFIX + ":" + SAGalleryAppFeatures.DOENLOAD_IMAGE_BUCKET_ID;
            if (tempAlbums.get(temID) != null) {
                foundAlbums.put(temID, tempAlbums.get(temID));
                tempAlbums.remove(temID);
            }
            temID = BUCKET_ID_PREFIX + ":" + SAGalleryAppFeatures.ANIMATED_IMAGE_BUCKET_ID;
            if (tempAlbums.get(temID) != null) {
                foundAlbums.put(temID, tempAlbums.get(temID));
                tempAlbums.remove(temID);
            }
            temID = BUCKET_ID_PREFIX + ":" + SAGalleryAppFeatures.COLLAGE_IMAGE_BUCKET_ID;
            if (tempAlbums.get(temID) != null) {
                foundAlbums.put(temID, tempAlbums.get(temID));
                tempAlbums.remove(temID);
            }
        }
        // Copy all items in the result set.
        Iterator<Map.Entry<String, AlbumData>> iter = tempAlbums.entrySet().iterator();

        // The remaining albums follow in the bucket-name order of the query.
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            foundAlbums.put(entry.getKey().toString(), (AlbumData) entry.getValue());
        }
    }

    /**
     * Builds the album id used both as the map key and as AlbumData.id.
     */
    public static String constructId(boolean internal, String bucketId) {
        return SAGalleryLocalAlbum.BUCKET_ID_PREFIX + ":" + bucketId + (internal ? ":i" : "");
    }

    /**
     * Lists external-storage albums only, in the order built by findAlbums(false, ...), and
     * returns the map's values view.
     */
    public Collection<AlbumData> findAlbums() {
        Log.d(TAG, "finding albums");
        final LinkedHashMap<String, AlbumData> foundAlbums = new LinkedHashMap<String, AlbumData>();

        findAlbums(false, foundAlbums);

        Log.d(TAG, "found " + foundAlbums.size() + " items.");

        return foundAlbums.values();
    }
}

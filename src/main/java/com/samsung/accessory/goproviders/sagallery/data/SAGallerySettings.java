/*
 * Wraps one SharedPreferences instance. The set of enabled album ids is copied into memory once at
 * construction, changed there and written back whole after each change. The other settings are
 * read and written straight through the preferences on each call. Two instances on the same
 * preferences each keep their own album copy, so a change through one is not seen by the other.
 */
package com.samsung.accessory.goproviders.sagallery.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The gallery transfer settings kept in "SAGalleryTransferPreference": the albums enabled for auto
 * sync (ids "SAGalleryLocalAlbum:<bucket id>"), the image limit, auto sync on/off, the last auto
 * synced image time, the transfer transaction id and the first-run flag.
 */
public class SAGallerySettings {
    private static final String KEY_ENABLED_ALBUMS = "enabled_albums";
    private static final String KEY_IMAGE_LIMIT = "image_limit";
    private static final String KEY_AUTO_SYNC = "auto_sync";
    private static final String KEY_LAST_AUTO_SYNC_TIME = "last_auto_sync_time";
    private static final String KEY_TRANSACTION_ID = "transaction_id";
    private static final String KEY_FIRST_AFTER_INSTALL = "first_after_install";
    public static final int DEFAULT_IMAGE_LIMIT = 100;

    private final SharedPreferences mPreferences;
    public final HashSet<String> mEnabledAlbums;

    private SAGallerySettings(SharedPreferences preferences) {
        mPreferences = preferences;
        // Copied because the set returned by getStringSet must not be modified. The empty default
        // means a first run starts with no album enabled.
        mEnabledAlbums = new HashSet<String>(preferences.getStringSet(KEY_ENABLED_ALBUMS, new HashSet<String>()));
    }

    public static SAGallerySettings getAlbumSettings(SharedPreferences preferences) {
        return new SAGallerySettings(preferences);
    }

    private void saveAlbums() {
        // Hands the preferences a new copy, so later edits to mEnabledAlbums do not alter the
        // stored set; apply writes in the background.
        mPreferences.edit().putStringSet(KEY_ENABLED_ALBUMS, new HashSet<String>(mEnabledAlbums)).apply();
    }

    public boolean isAlbumEnabled(String albumId) {
        return mEnabledAlbums.contains(albumId);
    }

    public void setAlbumEnabled(String albumId, boolean enabled) {
        if (enabled) {
            mEnabledAlbums.add(albumId);
        } else {
            mEnabledAlbums.remove(albumId);
        }
        saveAlbums();
    }

    public boolean areAllEnabled(HashSet<String> albumIds) {
        return mEnabledAlbums.containsAll(albumIds);
    }

    public void enableAllAlbums(HashSet<String> albumIds) {
        mEnabledAlbums.addAll(albumIds);
        saveAlbums();
    }

    public void disableAllAlbums() {
        mEnabledAlbums.clear();
        saveAlbums();
    }

    public int getEnabledAlbumCount() {
        return mEnabledAlbums.size();
    }

    /** Forgets the albums that no longer exist. */
    public void pruneObsoleteSettings(Set<String> validAlbumIds) {
        // retainAll returns true only when something was removed, so nothing is written when every
        // enabled album still exists. A null set leaves all albums enabled.
        if (validAlbumIds != null && mEnabledAlbums.retainAll(validAlbumIds)) {
            saveAlbums();
        }
    }

    /** The names of the enabled albums, comma separated. */
    public String getSelectedAlbumsList(Context context) {
        ArrayList<String> bucketIds = new ArrayList<String>();
        for (String albumId : mEnabledAlbums) {
            // An id such as SAGalleryLocalAlbum:123 yields bucket id 123; an id without a colon is
            // skipped.
            String[] id = albumId.split(":");
            if (id.length > 1) {
                bucketIds.add(id[1]);
            }
        }
        StringBuilder names = new StringBuilder();
        if (bucketIds.isEmpty()) {
            return "";
        }
        StringBuilder selection = new StringBuilder(MediaStore.Images.ImageColumns.BUCKET_ID + " IN (");
        for (int i = 0; i < bucketIds.size(); i++) {
            // One placeholder per bucket id, so three ids give bucket_id IN (?,?,?), with the ids
            // passed as arguments rather than written into the query.
            selection.append(i == 0 ? "?" : ",?");
        }
        selection.append(")");
        HashSet<String> seen = new HashSet<String>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME},
                selection.toString(), bucketIds.toArray(new String[0]),
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)) {
            while (cursor != null && cursor.moveToNext()) {
                // The images query returns one row per image, so seen keeps only the first row of
                // each bucket. Rows come sorted by display name, so the names are joined in that
                // order.
                if (seen.add(cursor.getString(0)) && cursor.getString(1) != null) {
                    if (names.length() > 0) {
                        names.append(",");
                    }
                    names.append(cursor.getString(1));
                }
            }
        } catch (Exception e) {
            // the names stay as read so far
        }
        return names.toString();
    }

    public int getImageLimitNumber() {
        return mPreferences.getInt(KEY_IMAGE_LIMIT, DEFAULT_IMAGE_LIMIT);
    }

    public void setImageLimitNumber(int number) {
        mPreferences.edit().putInt(KEY_IMAGE_LIMIT, number).apply();
    }

    public boolean readAutoSyncLocked() {
        return mPreferences.getBoolean(KEY_AUTO_SYNC, false);
    }

    public void writeAutoSyncLocked(boolean enabled) {
        mPreferences.edit().putBoolean(KEY_AUTO_SYNC, enabled).apply();
    }

    public long readLastAutoSyncTimeLocked() {
        return mPreferences.getLong(KEY_LAST_AUTO_SYNC_TIME, 0);
    }

    public void writeLastAutoSyncTimeLocked(long time) {
        mPreferences.edit().putLong(KEY_LAST_AUTO_SYNC_TIME, time).apply();
    }

    /** A new id for each transfer: one more than the last one handed out. */
    public synchronized int readTransactionId() {
        // The first call returns 1 (0 + 1). commit writes before returning, so the next call reads
        // the new value, and synchronized keeps two calls on this instance from getting the same
        // id.
        int id = mPreferences.getInt(KEY_TRANSACTION_ID, 0) + 1;
        mPreferences.edit().putInt(KEY_TRANSACTION_ID, id).commit();
        return id;
    }

    public boolean readIsFirstAfterInstallLocked() {
        return mPreferences.getBoolean(KEY_FIRST_AFTER_INSTALL, true);
    }

    public void writeIsFirstAfterInstall(boolean first) {
        mPreferences.edit().putBoolean(KEY_FIRST_AFTER_INSTALL, first).apply();
    }
}

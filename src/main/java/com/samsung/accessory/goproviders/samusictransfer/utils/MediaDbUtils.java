/*
 * Media provider queries for the transfer screens. getTotalSize and the file path version of
 * getAudioIds build "column IN (?,?,...)" selections in batches of at most 990 bound arguments,
 * one query per batch, and merge the results. getAudioId and the Uri version of getAudioIds
 * resolve single track URIs to ids, with 0 for a failure. getSendInfoCount reads the transfer
 * table's status column and counts the statuses that mean success.
 */
package com.samsung.accessory.goproviders.samusictransfer.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

import java.util.ArrayList;
import java.util.List;

public final class MediaDbUtils
{
    private static final String TAG = MediaDbUtils.class.getSimpleName();

    /**
     * Each batch binds one argument per id, so 990 keeps a query below SQLite's variable limit.
     */
    public static final int SQLITE_MAX_VARIABLE_NUMBER = 990; // SQLITE_MAX_VARIABLE_NUMBER = 999

    private MediaDbUtils() {
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public static final long getTotalSize(Context context, List<Long> itemIdList) {

        final int count = itemIdList.size();

        if(count == 0) {
            return 0L;
        }

        long size = 0L;

        for(int i = 0; i < count; i += SQLITE_MAX_VARIABLE_NUMBER) {

            int max = SQLITE_MAX_VARIABLE_NUMBER;
            if(i + max > count) {
                max = count - i;
            }
            if(max <= 0) {
                return size;
            }

            final StringBuilder selection = new StringBuilder();
            selection.append("_id").append(" IN (");
            final String[] selectionArgs = new String[max];
            for(int j = 0; j < max; j++) {
                selection.append("?,");
                selectionArgs[j] = itemIdList.get(i + j).toString();
            }
            // Drops the trailing comma, giving "_id IN (?,?,?)" for three ids.
            selection.deleteCharAt(selection.lastIndexOf(","));
            selection.append(')');

            Cursor c = null;
            try {
                c = context.getContentResolver().query(
                    MusicContents.Audio.Tracks.CONTENT_URI,
                    new String[] { "SUM(_size)" },
                    selection.toString(),
                    selectionArgs,
                    null
                );

                if (c != null && c.moveToFirst()) {
                    size+= c.getLong(0);
                }
            } catch (Exception ex) {
                iLog.e(TAG, "getTotalSize Exception");
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        iLog.d(TAG, "getTotalSize size : " + size);

        return size;
    }

    /**
     * One query per URI, results in input order; a URI with no row, or whose query throws
     * IllegalStateException, yields 0.
     */
    public static long[] getAudioIds(Context context, ArrayList<Uri> trackUris) {

        final long[] result = new long[trackUris.size()];

        int index = 0;
        for(Uri current : trackUris) {
            result[index++] = getAudioId(context, current);
        }

        return result;
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public static long[] getAudioIds(Context context, String[] filePaths) {

        if(filePaths == null) {
            return null;
        }

        final int count = filePaths.length;
        if(count == 0) {
            return null;
        }

        // Sized to the input, but filled only as rows come back, in the provider's row order; with
        // unmatched paths the trailing entries stay 0.
        final long[] trackIdArray = new long[count];
        int trackIdIndex = 0;

        for(int index = 0; index < count; index += SQLITE_MAX_VARIABLE_NUMBER) {

            int max = SQLITE_MAX_VARIABLE_NUMBER;

            if(index + max > count) {
                max = count - index;
            }
            if(max <= 0) {
                return null;
            }

            final String[] projection = new String[] { "_id" };

            final StringBuilder selection = new StringBuilder();
            selection.append("_data").append(" IN (");
            final String[] selectionArgs = new String[max];
            for(int i = 0; i < max; i++) {
                selection.append("?,");
                selectionArgs[i] = String.valueOf(filePaths[index + i]);
            }
            selection.deleteCharAt(selection.lastIndexOf(","));
            selection.append(')');

            final ContentResolver contentResolver = context.getContentResolver();

            Cursor cursor = null;
            try {
                cursor = contentResolver.query(
                    MusicContents.Audio.Tracks.CONTENT_URI,
                    projection, selection.toString(),
                    selectionArgs,
                    null);

                if(cursor == null || cursor.getCount() == 0) {
                    // continue inside the try still runs the finally block, so the cursor is
                    // closed.
                    continue;
                }

                cursor.moveToFirst();

                do {
                    final long trackId = cursor.getLong(0);
                    trackIdArray[trackIdIndex++] = trackId;
                    iLog.d(TAG, "track id: " + trackId);
                } while(cursor.moveToNext());

            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
        }

        if(trackIdIndex == 0) {
            return null;
        }
        return trackIdArray;
    }

    /**
     * Returns the _id of the URI's first row, or 0 when there is no row or the query throws
     * IllegalStateException.
     */
    public static long getAudioId(Context context, Uri trackUri) {

        final String[] projection = new String[] { "_id" };
        final ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = null;
        long trackId;

        try {
            cursor = contentResolver.query(
                trackUri,
                projection,
                null,
                null,
                null);

            if(cursor == null || cursor.getCount() == 0) {
                return 0;
            }

            cursor.moveToFirst();

            trackId =  cursor.getLong(0);

        } catch (IllegalStateException e) {
            e.printStackTrace();
            return 0;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return trackId;
    }

        // success count, all count
    public static List<Integer> getSendInfoCount(Context context) {

        final List<Integer> countInformation = new ArrayList<>();
        int successCount = 0;
        int totalTrackCount = 0;

        final ContentResolver contentResolver = context.getContentResolver();
		final String[] projection = new String[] { "status" };

		Cursor cursor = null;

        try {
            cursor = contentResolver.query(
                MusicContents.MusicTransfer.CONTENT_URI,
                projection,
                null,
                null,
                null);

            if(cursor == null || cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();

            String status;

            do {
                status =  cursor.getString(0);
                // Statuses are compared with localized resource strings, so stored values must
                // equal those strings; for rows added, transferred and any other value the result
                // is [2, 3].
                if(status.equals(context.getString(R.string.music_transfer_added)) ||
                    status.equals(context.getString(R.string.music_transfer_transferred))) {
                    ++successCount;
                }
                ++totalTrackCount;

            } while(cursor.moveToNext());

        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        countInformation.add(successCount);
        countInformation.add(totalTrackCount);

        iLog.d(TAG, "getSendInfoCount " + "successCount : " + successCount +", " + "totalCount : " + totalTrackCount);

        return countInformation;
	}
}

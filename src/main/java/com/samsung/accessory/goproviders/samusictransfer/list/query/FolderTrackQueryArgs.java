/*
 * Lists the tracks in one folder, keyed by bucket id, by extending the base track query with a
 * bucket filter and a supported-extension filter. It swaps in a projection that shows the display
 * name instead of the title and sorts by display name.
 */
package com.samsung.accessory.goproviders.samusictransfer.list.query;

import android.provider.MediaStore;

import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;

public class FolderTrackQueryArgs extends TrackQueryArgs {
    /**
     * The computed last column extracts the extension. For "/m/a.b.mp3", removing dots leaves a
     * set of characters that rtrim strips from the end, leaving "/m/a.b.". Replacing that prefix
     * with '' yields "mp3", so is_support_format is 1.
     */
    private static final String[] FOLDER_TRACK_PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DURATION,
            "case when( lower(replace(_data, rtrim(_data, replace(_data, '.', '' ) ), ''))  IN ('mp3','m4a','aac','ogg','wma')) then 1 else 0 end AS is_support_format"
    };

    public FolderTrackQueryArgs(String id) {
        // The builder is seeded with the selection that the TrackQueryArgs constructor set before
        // this one runs.
        StringBuilder sbSelection = new StringBuilder(selection);
        projection = FOLDER_TRACK_PROJECTION;
        selection = sbSelection.append(" AND " + MediaStore.Audio.Media.BUCKET_ID
                + "= " + id).toString();
        orderBy = MediaStore.Audio.Media.DISPLAY_NAME;
        // Keeps only files whose extension is one of the supported formats
        selection += " AND title != '' AND is_music=1 AND "
                + " lower(replace(_data, rtrim(_data, replace(_data, '.', '' ) ), '')) "
                + " IN (?,?,?,?,?) ";
        selectionArgs = MusicContents.FileFormat.SUPPORT_SELECTION_ARGS;
    }
}

/*
 * Default query for music tracks, and the base for the artist, folder, playlist and search
 * subclasses, which keep or overwrite its fields. It reads the tracks URI for rows with a
 * non-empty title and is_music=1, sorted by title with localized collation.
 */
package com.samsung.accessory.goproviders.samusictransfer.list.query;

import android.provider.MediaStore;

import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;

public class TrackQueryArgs extends QueryArgs {
    /**
     * This selection applies no extension filter, so rows in every format are returned and
     * is_support_format only flags them, whereas the subclasses filter with the same expression.
     */
    private static final String[] TRACK_PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DURATION,
            // 1 when the file extension is one of the supported formats
            "case when( lower(replace(_data, rtrim(_data, replace(_data, '.', '' ) ), ''))  IN ('mp3','m4a','aac','ogg','wma')) then 1 else 0 end AS is_support_format",
    };

    public TrackQueryArgs() {
        uri = MusicContents.Audio.Tracks.CONTENT_URI;
        projection = TRACK_PROJECTION;
        selection = DEFAULT_SELECTION;
        selectionArgs = MusicContents.Query.DEFAULT_SELECTION_ARGS;
        orderBy = "title COLLATE LOCALIZED ";
    }
}

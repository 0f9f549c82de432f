/*
 * Limits the inherited track selection to one album and to supported file extensions, ordered by
 * track number, then title.
 */
package com.samsung.accessory.goproviders.samusictransfer.list.query;

import android.provider.MediaStore;

import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;

/** The playable tracks of one album, in track order. */
public class AlbumTrackQueryArgs extends TrackQueryArgs {
    public AlbumTrackQueryArgs(String albumId) {
        // rtrim strips the trailing non-dot characters, leaving _data up to its last dot.
        // Replacing that prefix leaves the extension. The args become [albumId, mp3, m4a, aac,
        // ogg, wma].
        selection += " AND " + MediaStore.Audio.Media.ALBUM_ID + "=?"
                + " AND lower(replace(_data, rtrim(_data, replace(_data, '.', '' ) ), '')) "
                + " IN (?,?,?,?,?) ";
        String[] formats = MusicContents.FileFormat.SUPPORT_SELECTION_ARGS;
        selectionArgs = new String[formats.length + 1];
        selectionArgs[0] = albumId;
        System.arraycopy(formats, 0, selectionArgs, 1, formats.length);
        orderBy = MediaStore.Audio.Media.TRACK + ", " + MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED";
    }
}

/*
 * Narrows the base track query to one artist's tracks with supported file extensions. Rows are
 * ordered by album name, then album id, then track number.
 */
package com.samsung.accessory.goproviders.samusictransfer.list.query;

import android.provider.MediaStore;

import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;

public class ArtistTrackQueryArgs extends TrackQueryArgs {
    public ArtistTrackQueryArgs(String id) {
        StringBuilder sbSelection = new StringBuilder(selection);
        // The id is appended as raw SQL text after the base selection inherited from
        // TrackQueryArgs, joined with AND.
        selection = sbSelection.append(" AND artist_id= " + id).toString();
        orderBy = MediaStore.Audio.Media.ALBUM + " COLLATE LOCALIZED ASC, "
                + MediaStore.Audio.Media.ALBUM_ID + ", "
                + MediaStore.Audio.Media.TRACK;
        // Keeps only files whose extension is one of the supported formats
        selection += " AND title != '' AND is_music=1 AND "
                + " lower(replace(_data, rtrim(_data, replace(_data, '.', '' ) ), '')) "
                + " IN (?,?,?,?,?) ";
        // These args fill the five extension placeholders and replace the default args set by the
        // base class.
        selectionArgs = MusicContents.FileFormat.SUPPORT_SELECTION_ARGS;
    }
}

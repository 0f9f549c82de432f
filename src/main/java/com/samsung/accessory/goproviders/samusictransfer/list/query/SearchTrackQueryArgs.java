/*
 * Builds a track search on the media content URI. It matches the keyword anywhere in the title or
 * artist and keeps only supported extensions. The projection and sort order are inherited from
 * TrackQueryArgs.
 */
package com.samsung.accessory.goproviders.samusictransfer.list.query;

import android.provider.MediaStore;

import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;

public class SearchTrackQueryArgs extends TrackQueryArgs {
    public SearchTrackQueryArgs(String keyWord) {
        // Wrapping the keyword in % gives a contains match, so "love" becomes "%love%".
        String queryKeyWord = "%" + keyWord + "%";
        uri = MusicContents.getMediaContentUri();
        StringBuilder selectionBuilder = new StringBuilder();
        // A null keyword drops the title and artist clause, so the selection holds only the five
        // extension placeholders.
        if (keyWord != null) {
            selectionBuilder.append("((");
            selectionBuilder.append(MediaStore.Audio.Media.TITLE)
                    .append(" LIKE ?");
            selectionBuilder.append(')');
            selectionBuilder.append(" OR ");
            selectionBuilder.append('(');
            selectionBuilder.append(MediaStore.Audio.Media.ARTIST)
                    .append(" LIKE ?");
            selectionBuilder.append("))");
            selectionBuilder.append(" AND ");
        }
        // Keeps only files whose extension is one of the supported formats
        selectionBuilder.append("title != '' AND is_music=1 AND "
                + " lower(replace(_data, rtrim(_data, replace(_data, '.', '' ) ), '')) "
                + " IN (?,?,?,?,?) ");
        selection = selectionBuilder.toString();
        // Args bind in placeholder order: the two LIKE patterns first, then the five extensions,
        // seven in all for a keyword search.
        selectionArgs = keyWord == null ? new String[]{"mp3", "m4a", "aac", "ogg", "wma"} : new String[]{
                queryKeyWord,
                queryKeyWord,
                "mp3",
                "m4a",
                "aac",
                "ogg",
                "wma"
        };
    }
}

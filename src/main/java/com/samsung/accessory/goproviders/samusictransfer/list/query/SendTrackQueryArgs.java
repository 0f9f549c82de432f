/*
 * Query arguments for the transfer list from MusicTransfer's content URI. It returns id, title,
 * status and album id for rows with a non-empty title, sorted by title with localized collation.
 */
package com.samsung.accessory.goproviders.samusictransfer.list.query;

import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;

public class SendTrackQueryArgs extends QueryArgs {
    public SendTrackQueryArgs() {
        uri = MusicContents.MusicTransfer.CONTENT_URI;
        projection = new String[]{
                "_id",
                "title",
                "status",
                "album_id"
        };
        selection = "title != '' ";
        selectionArgs = MusicContents.Query.DEFAULT_SELECTION_ARGS;
        orderBy = "title COLLATE LOCALIZED ";
    }
}

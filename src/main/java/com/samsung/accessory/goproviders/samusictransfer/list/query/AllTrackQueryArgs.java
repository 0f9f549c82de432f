/*
 * Limits the inherited track selection to files whose lower-cased extension is a supported format,
 * keeping the inherited order.
 */
package com.samsung.accessory.goproviders.samusictransfer.list.query;

import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;

/** Every playable track, by title. */
public class AllTrackQueryArgs extends TrackQueryArgs {
    public AllTrackQueryArgs() {
        selection += " AND lower(replace(_data, rtrim(_data, replace(_data, '.', '' ) ), '')) "
                + " IN (?,?,?,?,?) ";
        // The five IN placeholders need exactly the five values of this array.
        selectionArgs = MusicContents.FileFormat.SUPPORT_SELECTION_ARGS;
    }
}

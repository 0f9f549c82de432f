/*
 * Public tile handle whose constructor builds a PrivateTrackerTile, so a null context or an
 * invalid tracker or tile id throws IllegalArgumentException at once.
 */
package com.samsung.android.sdk.shealth.tracker;

import android.content.Context;

/**
 * A tile a tracker posts to the health app.
 */
public final class TrackerTile {
    private final PrivateTrackerTile mPrivateTrackerTile;

    public TrackerTile(Context context, String trackerId, String tileId, int template) throws IllegalArgumentException {
        mPrivateTrackerTile = new PrivateTrackerTile(context, trackerId, tileId, template);
    }

    PrivateTrackerTile getPrivateTrackerTile() {
        return mPrivateTrackerTile;
    }
}

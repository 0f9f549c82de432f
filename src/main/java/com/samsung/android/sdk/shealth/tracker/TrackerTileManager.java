package com.samsung.android.sdk.shealth.tracker;

import android.content.Context;

import java.util.ArrayList;

/**
 * This class provides functions to manage TrackerTile objects such as adding, removing, or loading.
 */
@SuppressWarnings("unused")
public final class TrackerTileManager {

    /**
     * All tile operations go through this delegate, which is created once in the constructor.
     */
    private PrivateTrackerTileManager mPrivateTrackerTileManager;
    /**
     * The key representing the ID of TrackerTile.
     */
    public static final String EXTRA_TILE_ID = "com.samsung.android.sdk.shealth.intent.extra.TILE_ID";

    /**
     * The key representing the tracker ID that posted the tile.
     */
    public static final String EXTRA_TRACKER_ID = "com.samsung.android.sdk.shealth.intent.extra.TRACKER_ID";

    /**
     * Construct a TrackerTileManager instance.
     * @param context Context
     * @exception IllegalArgumentException Thrown by the underlying tile manager for an invalid context.
     */
    public TrackerTileManager(Context context) throws IllegalArgumentException {
        // Checking the context is left to PrivateTrackerTileManager. If it throws, no manager is
        // created.
        this.mPrivateTrackerTileManager = new PrivateTrackerTileManager(context);
    }

    /**
     * Posts a TrackerTile.
     * @param tile The tile to be posted.
     * @return True if the TrackerTile is successfully posted, false if not.
     * @exception IllegalArgumentException Thrown for an invalid tile.
     */
    public boolean post(TrackerTile tile) throws IllegalArgumentException {
        // A null tile throws NullPointerException here, before the delegate sees it. Only the
        // tile's inner private object is posted.
        return this.mPrivateTrackerTileManager.post(tile.getPrivateTrackerTile());
    }

    /**
     * Removes a posted TrackerTile from the specified tracker.
     * @param trackerId Unique ID of the tracker that posted the tile.
     * @param tileId The ID of the tile to remove.
     * @return True if the TrackerTile is successfully removed, false if not.
     * @exception IllegalArgumentException Thrown for an invalid argument.
     */
    public boolean remove(String trackerId, String tileId) throws IllegalArgumentException {
        // Both ids are passed on unchanged. Removal needs the same trackerId the tile was posted
        // under.
        return this.mPrivateTrackerTileManager.remove(trackerId, tileId);
    }

    /**
     * Gets the IDs of all the TrackerTiles posted by a tracker.
     * @param trackerId Unique ID of the tracker that posted the tiles.
     * @return An array list including the IDs of the posted TrackerTiles.
     * @exception IllegalArgumentException Thrown for an invalid <code>trackerId</code>.
     */
    public ArrayList<String> getPostedTrackerTileIds(String trackerId) throws IllegalArgumentException {
        return this.mPrivateTrackerTileManager.getPostedTrackerTileIds(trackerId);
    }

}

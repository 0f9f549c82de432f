package com.samsung.android.sdk.shealth.tracker;

import android.content.Context;

import java.util.ArrayList;

/**
 * This class is an internal use only class.
 */
public final class InternalTrackerTileManager {

    /**
     * This extra represents the tile id of the recipient.
     */
    public static final String EXTRA_TILE_ID = "com.samsung.android.sdk.shealth.intent.extra.TILE_ID";

    /**
     * This extra defines the tracker id of the recipient.
     */
    public static final String EXTRA_TRACKER_ID = "com.samsung.android.sdk.shealth.intent.extra.TRACKER_ID";

    /**
     * Tile type for a small tile.
     */
    public static final int TRACKER_TILE_TYPE_SMALL = 0;

    /**
     * Tile type for a wide tile.
     */
    public static final int TRACKER_TILE_TYPE_WIDE = 1;

    /**
     * Every public method delegates to this instance, set once in the constructor.
     */
    private PrivateTrackerTileManager mPrivateTrackerTileManager;

    /**
     * A constructor that requests a new {@link InternalTrackerTileManager} instance.
     *
     * @param context The context object to be used to access the tile provider
     */
    public InternalTrackerTileManager(Context context) throws IllegalArgumentException {
        // The context goes straight to the delegate; no check is made here.
        mPrivateTrackerTileManager = new PrivateTrackerTileManager(context);
    }

    /**
     * Posts the specified tracker tile.
     *
     * @param tile Tile to post
     * @return {@code true} if the tile is posted successfully, otherwise returns {@code false}
     * @throws IllegalArgumentException if the invalid parameter is input
     * @see InternalTrackerTile
     */
    public boolean post(InternalTrackerTile tile) throws IllegalArgumentException {
        // A null tile is dereferenced here, so it raises NullPointerException before the delegate
        // sees it.
        return mPrivateTrackerTileManager.post(tile.getPrivateTrackerTile());
    }

    /**
     * Removes tile.
     *
     * @param trackerId Tracker Id
     * @param tileId    Tile Id
     * @return {@code true} if the tile is removed successfully, otherwise returns {@code false}
     * @throws IllegalArgumentException if the invalid parameter is input
     */
    public boolean remove(String trackerId, String tileId) throws IllegalArgumentException {
        // Both ids are passed through without any check here.
        return mPrivateTrackerTileManager.remove(trackerId, tileId);
    }

    /**
     * Gets the IDs of the posted tiles of a tracker.
     *
     * @param trackerId Tracker Id
     * @return A list of tile IDs.
     * @throws IllegalArgumentException if the invalid parameter is input
     */
    public ArrayList<String> getPostedTrackerTileIds(String trackerId) throws IllegalArgumentException {
        return mPrivateTrackerTileManager.getPostedTrackerTileIds(trackerId);
    }

    /**
     * Gets the tile width by {@link #TRACKER_TILE_TYPE_SMALL} or {@link #TRACKER_TILE_TYPE_WIDE}.
     *
     * @param trackerTileType The type of tile
     * @return The width of tile
     * @throws IllegalArgumentException if the invalid parameter is input
     * @see #TRACKER_TILE_TYPE_SMALL
     * @see #TRACKER_TILE_TYPE_WIDE
     */
    public int getTileWidth(int trackerTileType) throws IllegalArgumentException {
        // Only TRACKER_TILE_TYPE_SMALL (0) and TRACKER_TILE_TYPE_WIDE (1) are documented inputs;
        // the value is passed through unchanged.
        return mPrivateTrackerTileManager.getTileWidth(trackerTileType);
    }

    /**
     * Gets the tile height by {@link #TRACKER_TILE_TYPE_SMALL} or {@link #TRACKER_TILE_TYPE_WIDE}.
     *
     * @param trackerTileType The type of tile
     * @return The height of tile
     * @throws IllegalArgumentException if the invalid parameter is input
     * @see #TRACKER_TILE_TYPE_SMALL
     * @see #TRACKER_TILE_TYPE_WIDE
     */
    public int getTileHeight(int trackerTileType) throws IllegalArgumentException {
        // Takes the same tile type values as getTileWidth; width and height for one type come from
        // separate calls.
        return mPrivateTrackerTileManager.getTileHeight(trackerTileType);
    }
}

/*
 * Public builder for a tile: each call is forwarded to the one PrivateTrackerTile made in the
 * constructor, which checks the context and both ids, and each setter returns this so calls can be
 * chained. The package later takes the built tile back through getPrivateTrackerTile to post it.
 */
package com.samsung.android.sdk.shealth.tracker;

import android.content.Context;
import android.content.Intent;

/**
 * This class is an internal use only class: a tile with a template, icon, title, colour and the
 * intents its buttons start.
 */
public final class InternalTrackerTile {
    private final PrivateTrackerTile mPrivateTrackerTile;

    public InternalTrackerTile(Context context, String trackerId, String tileId, int template) throws IllegalArgumentException {
        mPrivateTrackerTile = new PrivateTrackerTile(context, trackerId, tileId, template);
    }

    public InternalTrackerTile setIcon(int resourceId) {
        mPrivateTrackerTile.setIcon(resourceId);
        return this;
    }

    public InternalTrackerTile setTitle(int resourceId) {
        mPrivateTrackerTile.setTitle(resourceId);
        return this;
    }

    public InternalTrackerTile setContentColor(int color) {
        mPrivateTrackerTile.setContentColor(color);
        return this;
    }

    /**
     * A negative index or a null intent throws; positions skipped below index are filled with
     * null.
     */
    public InternalTrackerTile setContentIntent(int index, Intent intent) throws IllegalArgumentException {
        mPrivateTrackerTile.setContentIntent(index, intent);
        return this;
    }

    PrivateTrackerTile getPrivateTrackerTile() {
        return mPrivateTrackerTile;
    }
}

/*
 * Holds a tile's fields until toBundle turns them into the extras sent to the tracker provider.
 * The constructor rejects a null context and checks both ids with the tracker id rule (letters,
 * digits, '.' and '_', 1 to 128 characters). The setters can be called in any order and any number
 * of times, and the last value wins.
 */
package com.samsung.android.sdk.shealth.tracker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The content of one tile as it is posted to the health app.
 */
class PrivateTrackerTile {
    private final Context mContext;
    private final String mTrackerId;
    private final String mTileId;
    private final int mTemplate;
    /**
     * Zero means unset; toBundle then leaves the icon and title keys out.
     */
    private int mIconResourceId;
    private int mTitleResourceId;
    private int mContentColor;
    private final ArrayList<Intent> mContentIntents = new ArrayList<Intent>();

    PrivateTrackerTile(Context context, String trackerId, String tileId, int template) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (!Validator.isValidTrackerId(trackerId)) {
            throw new IllegalArgumentException("invalid tracker id : " + trackerId);
        }
        if (!Validator.isValidTrackerId(tileId)) {
            throw new IllegalArgumentException("invalid tile id : " + tileId);
        }
        mContext = context;
        mTrackerId = trackerId;
        mTileId = tileId;
        mTemplate = template;
    }

    String getTrackerId() {
        return mTrackerId;
    }

    String getTileId() {
        return mTileId;
    }

    void setIcon(int resourceId) {
        // Resolving the name checks that the resource exists (Resources.NotFoundException otherwise).
        mContext.getResources().getResourceName(resourceId);
        mIconResourceId = resourceId;
    }

    void setTitle(int resourceId) {
        mContext.getResources().getResourceName(resourceId);
        mTitleResourceId = resourceId;
    }

    void setContentColor(int color) {
        mContentColor = color;
    }

    void setContentIntent(int index, Intent intent) {
        if (index < 0 || intent == null) {
            throw new IllegalArgumentException("invalid content intent");
        }
        // Pads the list with null up to index: on an empty list, index 2 adds three nulls and then
        // replaces position 2, so positions 0 and 1 travel as null in the bundle.
        while (mContentIntents.size() <= index) {
            mContentIntents.add(null);
        }
        mContentIntents.set(index, intent);
    }

    Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(TrackerTileManager.EXTRA_TRACKER_ID, mTrackerId);
        bundle.putString(TrackerTileManager.EXTRA_TILE_ID, mTileId);
        bundle.putString("package_name", mContext.getPackageName());
        bundle.putInt("template", mTemplate);
        bundle.putInt("content_color", mContentColor);
        if (mIconResourceId != 0) {
            // The icon is sent as a resource name in package:type/entry form rather than as an id,
            // since an id only has meaning inside this app; the title is sent as already resolved
            // text.
            bundle.putString("icon_resource", mContext.getResources().getResourceName(mIconResourceId));
        }
        if (mTitleResourceId != 0) {
            bundle.putString("title", mContext.getString(mTitleResourceId));
        }
        bundle.putParcelableArrayList("content_intents", mContentIntents);
        return bundle;
    }
}

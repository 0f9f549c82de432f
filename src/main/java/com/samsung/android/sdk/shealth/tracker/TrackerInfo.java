/*
 * Public view of one tracker row; the wrapped TrackerInfoImpl supplies the values, and getId
 * returns its tracker id field.
 */
package com.samsung.android.sdk.shealth.tracker;

import android.content.Context;

/**
 * A tracker the health app offers.
 */
public class TrackerInfo {
    private final Context mContext;
    private final TrackerInfoImpl mImpl;

    TrackerInfo(Context context, TrackerInfoImpl impl) {
        mContext = context;
        mImpl = impl;
    }

    public String getId() {
        return mImpl.trackerId;
    }
}

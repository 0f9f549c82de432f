package com.samsung.android.sdk.shealth.tracker;

/**
 * One row of the health app's tracker table.
 */
class TrackerInfoImpl {
    String trackerId;
    String displayNameResourceName;
    String iconResourceName;
    String introductionActivityName;
    String subscriptionState;
    String subscriptionActivityName;
    int availability;
}

package com.samsung.android.hostmanager.pm.appinfopromotion;

/**
 * Recommendations from the store (apps or watch faces for the connected watch).
 */
public interface IRecommendationManager {
    /** Starts fetching; force ignores the time of the last fetch. */
    boolean getRecommendation(boolean force);

    boolean isInstalledApplication(String packageName);

    void clear();

    boolean isMessageExists();
}

/*
 * Plain holder with public fields and no behavior; JWearableData carries one as coachingVar, so
 * renaming a field changes the key it is exchanged under.
 */
package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata;

/**
 * The running coach's state.
 */
public class JCoaching {
    public char ac;
    public char maxHeartRate;
    public long maxMET;
    public int recourceRecovery;
    public long startDate;
    public int trainingLevel;
    public int previousTrainingLevel;
    public int previousToPreviousTrainingLevel;
    public long lastTrainingLevelUpdate;
    public int latestFeedbackPhraseNumber;
    public long latestExerciseTime;
}

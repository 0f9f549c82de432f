package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata;

/**
 * A goal reached during an exercise.
 */
public class JExerciseGoal {
    public int achivedType;
    public double achivedValue;
    public int achievedBadge;
}

/*
 * Collects running-exercise entries in a list that is created on the first add.
 */
package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
import java.util.ArrayList;

/** The running exercises sent to the watch for coaching. */
public class SCoachingRunningExerciseResult implements Serializable {
    private ArrayList<SCoachingRunningExercise> sRunningExercises;

    public ArrayList<SCoachingRunningExercise> getsRunningExercises() {
        return sRunningExercises;
    }

    /**
     * Because the list is created lazily, getsRunningExercises returns null until the first call.
     * Values, including null and duplicates, are appended in call order.
     */
    public void addSRunningExerciseRecord(SCoachingRunningExercise value) {
        if (sRunningExercises == null) {
            sRunningExercises = new ArrayList<SCoachingRunningExercise>();
        }
        sRunningExercises.add(value);
    }
}

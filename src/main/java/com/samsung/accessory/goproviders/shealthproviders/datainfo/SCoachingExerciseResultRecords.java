package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
import java.util.ArrayList;

/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class SCoachingExerciseResultRecords implements Serializable {
    private ArrayList<SCoachingExerciseResultRecord> sExerciseResultRecords;

    public ArrayList<SCoachingExerciseResultRecord> getsExerciseResultRecords() {
        return sExerciseResultRecords;
    }

    public void addSExerciseResultRecord(SCoachingExerciseResultRecord value) {
        if (sExerciseResultRecords == null) {
            sExerciseResultRecords = new ArrayList<SCoachingExerciseResultRecord>();
        }
        sExerciseResultRecords.add(value);
    }
}

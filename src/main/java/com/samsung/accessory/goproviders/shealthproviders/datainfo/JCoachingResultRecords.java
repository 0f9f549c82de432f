/*
 * Collects JCoachingProfileRecord entries in a list that is created on the first add.
 */
package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
import java.util.ArrayList;

/** The coaching profiles (goals per exercise type) sent to a Gear 3 generation watch. */
public class JCoachingResultRecords implements Serializable {
    private ArrayList<JCoachingProfileRecord> sCoachingResultRecords;

    /**
     * Returns null until the first add, and after that the live list itself, so changes made by
     * callers show up here.
     */
    public ArrayList<JCoachingProfileRecord> getsCoachingResultRecords() {
        return sCoachingResultRecords;
    }

    public void addSCoachingResultRecord(JCoachingProfileRecord value) {
        // Lazy creation leaves the field null for an empty set, so the key can be absent from the
        // JSON.
        if (sCoachingResultRecords == null) {
            sCoachingResultRecords = new ArrayList<JCoachingProfileRecord>();
        }
        sCoachingResultRecords.add(value);
    }
}

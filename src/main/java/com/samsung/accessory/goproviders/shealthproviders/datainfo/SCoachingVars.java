/*
 * Holds one set of coaching variables. It is built either empty or through the eleven-argument
 * constructor, which copies each argument into the field of the same name, and it is read back
 * only through getters. SCoachingVarsResult wraps one instance.
 */
package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class SCoachingVars implements Serializable {

    public SCoachingVars() {
    }

    /**
     * The parameter order differs from the field declaration order, so callers must follow this
     * signature. mAC and mMaxHr are char, so an int must be cast, and a value above 65535 wraps:
     * (char) 70000 stores 4464.
     */
    public SCoachingVars(char mAC, char mMaxHr, long mMaxMET, int mRecourceRecovery, long mStartDate, int mTrainingLevel, long mLastTrainingLevelUpdate, int mPreviousTrainingLevel, int mPreviousToPreviousTrainingLevel, int mLatestFeedbackPhraseNumber, long mLatestExerciseTime) {
        this.mAC = mAC;
        this.mMaxHr = mMaxHr;
        this.mMaxMET = mMaxMET;
        this.mRecourceRecovery = mRecourceRecovery;
        this.mStartDate = mStartDate;
        this.mTrainingLevel = mTrainingLevel;
        this.mLastTrainingLevelUpdate = mLastTrainingLevelUpdate;
        this.mPreviousTrainingLevel = mPreviousTrainingLevel;
        this.mPreviousToPreviousTrainingLevel = mPreviousToPreviousTrainingLevel;
        this.mLatestFeedbackPhraseNumber = mLatestFeedbackPhraseNumber;
        this.mLatestExerciseTime = mLatestExerciseTime;
    }
    /**
     * Java initialises these fields before the constructor body runs, wherever they are declared.
     * None has an initialiser, so the empty constructor leaves every field at 0 or the zero char.
     */
    private char mAC;
    private long mLastTrainingLevelUpdate;
    private long mLatestExerciseTime;
    private int mLatestFeedbackPhraseNumber;
    private char mMaxHr;
    private long mMaxMET;
    /**
     * The current training level and the two before it sit in three separate int fields. This
     * class never shifts one into the next; the code that builds the instance sets all three.
     */
    private int mPreviousToPreviousTrainingLevel;
    private int mPreviousTrainingLevel;
    private int mRecourceRecovery;
    private long mStartDate;
    private int mTrainingLevel;

    public char getmAC() {
        return mAC;
    }

    public long getmLastTrainingLevelUpdate() {
        return mLastTrainingLevelUpdate;
    }

    public long getmLatestExerciseTime() {
        return mLatestExerciseTime;
    }

    public int getmLatestFeedbackPhraseNumber() {
        return mLatestFeedbackPhraseNumber;
    }

    public char getmMaxHr() {
        return mMaxHr;
    }

    public long getmMaxMET() {
        return mMaxMET;
    }

    public int getmPreviousToPreviousTrainingLevel() {
        return mPreviousToPreviousTrainingLevel;
    }

    public int getmPreviousTrainingLevel() {
        return mPreviousTrainingLevel;
    }

    public int getmRecourceRecovery() {
        return mRecourceRecovery;
    }

    public long getmStartDate() {
        return mStartDate;
    }

    public int getmTrainingLevel() {
        return mTrainingLevel;
    }
}

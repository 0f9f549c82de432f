/*
 * Holds one full response. Beyond the responseMessage it inherits from WearableResponseDataHeader,
 * it has a slot for each kind of health data: coaching vars, results and exercises, step goal
 * history, heart rate, pedometer data, sleep, stress, UV and user profile. It also carries device,
 * command, version and response code. Each slot is a nested object or list wrapper that stays null
 * unless set, so readers must null-check a slot before using it.
 */
package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class WearableResponseData extends WearableResponseDataHeader implements Serializable {
    private SCoachingVarsResult coachVarsResult;
    private SCoachingExerciseResultRecords coachingExerciseResultRecords;
    /**
     * coachingProfileRecord2 is typed JCoachingResultRecords, while coachingProfileRecords below
     * holds an SCoachingProfileRecord. The suffix 2 is all that tells the two names apart.
     */
    private JCoachingResultRecords coachingProfileRecord2;
    private SCoachingProfileRecord coachingProfileRecords;
    private SCoachingResultRecords coachingResultRecords;
    /**
     * device and version also exist on WearableRequestData. The two classes keep separate copies,
     * and nothing here copies one into the other.
     */
    private String device;
    private SettingGoalProfiles goalProfiles;
    private HeartRecord heartRateResult;
    /**
     * pedometerProfile holds a single SPedometerProfile, while goalProfiles wraps a list of
     * SettingGoalProfile. They are separate types in separate slots and can both be set.
     */
    private SPedometerProfile pedometerProfile;
    private PedometerResetTime pedometerResetTime;
    private PedometerResult pedometerResults;
    /**
     * responseCmd is a second String beside the inherited responseMessage. The two are stored
     * independently, and setting one leaves the other as it was.
     */
    private String responseCmd;
    private SleepResults sleepResults;
    private StressResult stressResults;
    private JUVProfile uVProfileResult;
    private UVRecord uVResult;
    private SUserProfile userProfile;
    private double version;
    private SCoachingEnergyExercise coachingEnergyExercise;
    private SCoachingRunningExerciseResult coachingRunningExerciseResult;
    /**
     * reponseCode keeps this spelling in its field, getter and setter, and renaming it changes the
     * key it is matched against. WearableRequestData names its long code field requestCode.
     */
    private long reponseCode;

    /**
     * Getters return the stored reference, not a copy. Changing a returned wrapper, for example by
     * calling addSRunningExerciseRecord on the running-exercise result, changes this response.
     */
    public SCoachingVarsResult getCoachVarsResult() {
        return coachVarsResult;
    }

    public void setCoachVarsResult(SCoachingVarsResult coachVarsResult) {
        this.coachVarsResult = coachVarsResult;
    }

    public SCoachingExerciseResultRecords getCoachingExerciseResultRecords() {
        return coachingExerciseResultRecords;
    }

    public void setCoachingExerciseResultRecords(SCoachingExerciseResultRecords coachingExerciseResultRecords) {
        this.coachingExerciseResultRecords = coachingExerciseResultRecords;
    }

    public JCoachingResultRecords getCoachingProfileRecord2() {
        return coachingProfileRecord2;
    }

    public void setCoachingProfileRecord2(JCoachingResultRecords coachingProfileRecord2) {
        this.coachingProfileRecord2 = coachingProfileRecord2;
    }

    public SCoachingProfileRecord getCoachingProfileRecords() {
        return coachingProfileRecords;
    }

    public SCoachingResultRecords getCoachingResultRecords() {
        return coachingResultRecords;
    }

    public String getDevice() {
        return device;
    }

    public SettingGoalProfiles getGoalProfiles() {
        return goalProfiles;
    }

    public HeartRecord getHeartRateResult() {
        return heartRateResult;
    }

    public SPedometerProfile getPedometerProfile() {
        return pedometerProfile;
    }

    public void setPedometerProfile(SPedometerProfile pedometerProfile) {
        this.pedometerProfile = pedometerProfile;
    }

    public PedometerResetTime getPedometerResetTime() {
        return pedometerResetTime;
    }

    public PedometerResult getPedometerResults() {
        return pedometerResults;
    }

    public String getResponseCmd() {
        return responseCmd;
    }

    public SleepResults getSleepResults() {
        return sleepResults;
    }

    public StressResult getStressResults() {
        return stressResults;
    }

    public JUVProfile getUVProfileResult() {
        return uVProfileResult;
    }

    public void setUVProfileResult(JUVProfile uVProfileResult) {
        this.uVProfileResult = uVProfileResult;
    }

    public UVRecord getUVResult() {
        return uVResult;
    }

    public SUserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(SUserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public double getVersion() {
        return version;
    }

    public SCoachingEnergyExercise getCoachingEnergyExercise() {
        return coachingEnergyExercise;
    }

    public void setCoachingEnergyExercise(SCoachingEnergyExercise coachingEnergyExercise) {
        this.coachingEnergyExercise = coachingEnergyExercise;
    }

    public SCoachingRunningExerciseResult getCoachingRunningExerciseResult() {
        return coachingRunningExerciseResult;
    }

    public void setCoachingRunningExerciseResult(SCoachingRunningExerciseResult coachingRunningExerciseResult) {
        this.coachingRunningExerciseResult = coachingRunningExerciseResult;
    }

    public long getReponseCode() {
        return reponseCode;
    }

    public void setReponseCode(long reponseCode) {
        this.reponseCode = reponseCode;
    }

    /**
     * Setters accept null, which returns a slot to the unset state that readers see by default.
     */
    public void setCoachingProfileRecords(SCoachingProfileRecord coachingProfileRecords) {
        this.coachingProfileRecords = coachingProfileRecords;
    }

    public void setCoachingResultRecords(SCoachingResultRecords coachingResultRecords) {
        this.coachingResultRecords = coachingResultRecords;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setGoalProfiles(SettingGoalProfiles goalProfiles) {
        this.goalProfiles = goalProfiles;
    }

    public void setHeartRateResult(HeartRecord heartRateResult) {
        this.heartRateResult = heartRateResult;
    }

    public void setPedometerResetTime(PedometerResetTime pedometerResetTime) {
        this.pedometerResetTime = pedometerResetTime;
    }

    public void setPedometerResults(PedometerResult pedometerResults) {
        this.pedometerResults = pedometerResults;
    }

    public void setResponseCmd(String responseCmd) {
        this.responseCmd = responseCmd;
    }

    public void setSleepResults(SleepResults sleepResults) {
        this.sleepResults = sleepResults;
    }

    public void setStressResults(StressResult stressResults) {
        this.stressResults = stressResults;
    }

    public void setUVResult(UVRecord uVResult) {
        this.uVResult = uVResult;
    }

    public void setVersion(double version) {
        this.version = version;
    }
}

package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata;

/**
 * All health data exchanged in one sync between the health app and a wearable (JSON through Gson;
 * the field names are the keys).
 */
public class JWearableData {
    public double version;
    public String device;
    public JProfile userProfile;
    public JPedometer[] pedometer;
    public JGoal pedometerGoal;
    public JGoal[] pedometerGoalHistory;
    public long resetTime;
    public JSleep[] sleep;
    public JStress[] stress;
    public JHeartRateMonitor[] heartMonitor;
    public JUvRay[] uvRay;
    public JUvRayProfile uvProfile;
    public JCoaching coachingVar;
    public JCoachingProfile[] coachingProfile;
    public JCoachingResult[] coachingResult;
    public JExercise[] exerciseResult;
    public JCoachingRunningExercise[] coachingRunningExercise;
    public JCoachingEnergy[] coachingEnergy;
}

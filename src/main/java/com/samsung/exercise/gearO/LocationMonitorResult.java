/*
 * Holds one snapshot of exercise tracking values: position and accuracy, distance and time split
 * into incline, decline and flat parts, altitude, speed, pace and step cadence with their extremes
 * and averages, calories, base pressure, step count, GPS status and two flags. Every field is
 * public and mutable, and starts at zero or false. The copy constructor duplicates all of them.
 */
package com.samsung.exercise.gearO;

public class LocationMonitorResult {

    public long timeStamp = 0;
    public double latitude = 0d;
    public double longitude = 0d;
    public float accuracy = 0f;

    /**
     * The incline, decline and flat parts are stored next to the totals, and nothing here checks
     * that they add up to totalDistance or durationTime.
     */
    public float totalDistance = 0f;
    public float inclineDistance = 0f;
    public float declineDistance = 0f;
    public float flatDistance = 0f;
    public long inclineTime = 0;
    public long declineTime = 0;
    public long flatTime = 0;

    public long durationTime = 0;
    public long movingTime = 0;

    public float altitude = 0f;
    public float maxAltitude = 0f;
    public float minAltitude = 0f;

    public float speed = 0f;
    public float maxSpeed = 0f;
    public float averageSpeed = 0f;

    public float pace = 0f;
    public float maxPace = 0f;
    public float averagePace = 0f;

    public float consumedCalorie = 0f;
    public float basePressure = 0f;

    public int stepCount = 0;

    public int gpsStatus = 0;

    /**
     * The restartData fields have no logic here. Two are int and five are float, and the copy
     * constructor carries each one over unchanged.
     */
    public int restartData1  = 0;
    public int restartData2  = 0;
    public float restartData3  = 0f;
    public float restartData4  = 0f;
    public float restartData5  = 0f;
    public float restartData6  = 0f;
    public float restartData7  = 0f;

    public boolean isAutoPaused = false;
    public boolean triggered = false;

    public float stepCadence = 0f;
    public float maxStepCadence = 0f;
    public float averageStepCadence = 0f;

    /**
     * Leaves every field at its declared zero or false default.
     */
    public LocationMonitorResult() {
        super();
    }

    /**
     * Copies each field one by one. All fields are primitives, so the copy shares no state with
     * lmr, and a null lmr throws NullPointerException. A field added to the class must also be
     * added here, or copies keep its default.
     */
    public LocationMonitorResult(LocationMonitorResult lmr) {
        super();

        this.timeStamp = lmr.timeStamp;
        this.latitude = lmr.latitude;
        this.longitude = lmr.longitude;
        this.accuracy = lmr.accuracy;
        this.totalDistance = lmr.totalDistance;
        this.inclineDistance = lmr.inclineDistance;
        this.declineDistance = lmr.declineDistance;
        this.flatDistance = lmr.flatDistance;
        this.inclineTime = lmr.inclineTime;
        this.declineTime = lmr.declineTime;
        this.flatTime = lmr.flatTime;
        this.durationTime = lmr.durationTime;
        this.movingTime = lmr.movingTime;
        this.altitude = lmr.altitude;
        this.maxAltitude = lmr.maxAltitude;
        this.minAltitude = lmr.minAltitude;
        this.speed = lmr.speed;
        this.maxSpeed = lmr.maxSpeed;
        this.averageSpeed = lmr.averageSpeed;
        this.pace = lmr.pace;
        this.maxPace = lmr.maxPace;
        this.averagePace = lmr.averagePace;
        this.consumedCalorie = lmr.consumedCalorie;
        this.basePressure = lmr.basePressure;
        this.stepCount = lmr.stepCount;
        this.gpsStatus = lmr.gpsStatus;

        this.restartData1  = lmr.restartData1;
        this.restartData2  = lmr.restartData2;
        this.restartData3  = lmr.restartData3;
        this.restartData4  = lmr.restartData4;
        this.restartData5  = lmr.restartData5;
        this.restartData6  = lmr.restartData6;
        this.restartData7  = lmr.restartData7;


        this.isAutoPaused = lmr.isAutoPaused;

        this.triggered = lmr.triggered;

        this.stepCadence = lmr.stepCadence;
        this.maxStepCadence = lmr.maxStepCadence;
        this.averageStepCadence = lmr.averageStepCadence;
    }
}

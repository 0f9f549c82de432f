/*
 * Holds one snapshot of position, GPS status, pressure and step data, which can be copied field by
 * field.
 */
package com.samsung.exercise.gearO;

public class RawDataSet {
    long timeStamp = 0;
    double latitude = 0;
    double longitude = 0;
    float accuracy = 0;
    float altitude = 0;
    float speed = 0;
    
    float pressure = 0;
    
    float pedoSpeed = 0;
    float pedoDistance = 0;
    int gpsStatus = 0;
    long stepCount = 0;
    int activityType = 0;
    float pedoFrequency = 0;
    int pedoSequentialStepCount = 0;
   
    
    
    
    public RawDataSet() {
    }
    
    /**
     * Copies every field, so the copy shares no state with its source; RawDataRunner relies on
     * this to hand out snapshots while its own record keeps changing.
     */
    public RawDataSet(RawDataSet rh) {
        timeStamp = rh.timeStamp;
        latitude = rh.latitude;
        longitude = rh.longitude;
        accuracy = rh.accuracy;
        altitude = rh.altitude;
        speed = rh.speed;
    
        pressure = rh.pressure;
        
        pedoSpeed = rh.pedoSpeed;
        pedoDistance = rh.pedoDistance;
        gpsStatus = rh.gpsStatus;
        stepCount = rh.stepCount;
        activityType =  rh.activityType;
        pedoFrequency = rh.pedoFrequency;
        pedoSequentialStepCount = rh.pedoSequentialStepCount;
    }
}

// Stand-in for the vendor's pedometer library (outside code): the step state the pedometer reports
// (status 0 = still, 3 = walking, 4 = running; lengths in m, speed in km/h, frequency in steps/s).
package com.sec.pedometer;

public class StepInfo {
    long mStepCount;
    double mStepLength;
    double mTotalStepLength;
    double mStepSpeed;
    int mStepStatus;
    float mStepFrequency;

    public long getStepCount() {
        return mStepCount;
    }

    public double getStepLength() {
        return mStepLength;
    }

    public double getTotalStepLength() {
        return mTotalStepLength;
    }

    public double getStepSpeed() {
        return mStepSpeed;
    }

    public int getStepStatus() {
        return mStepStatus;
    }

    public float getStepFrequency() {
        return mStepFrequency;
    }
}

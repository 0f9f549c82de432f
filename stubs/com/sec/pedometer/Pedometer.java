// Stand-in for the vendor's pedometer library (outside code): counts steps from accelerometer
// samples. A step is a rise of the acceleration magnitude above gravity + 1.2 m/s^2 at least 250 ms
// after the previous one; the step frequency comes from the last step intervals, the step length
// from the user's height (0.415 x height walking, 0.6 x height running at 2.4 steps/s or more).
package com.sec.pedometer;

public class Pedometer {
    private static final float GRAVITY = 9.81f;
    private static final float STEP_THRESHOLD = 1.2f;
    private static final long MIN_STEP_INTERVAL_MS = 250;
    private static final long MAX_STEP_INTERVAL_MS = 2000;
    private static final float RUN_FREQUENCY = 2.4f;

    private static final Pedometer sInstance = new Pedometer();

    private float mHeightCm = 170f;
    private long mTimeMs;
    private long mLastStepMs = -1;
    private boolean mAbove;
    private float mFiltered = GRAVITY;
    private int mSequentialSteps;
    private final StepInfo mInfo = new StepInfo();

    public static Pedometer getInstance() {
        return sInstance;
    }

    public synchronized void Init(UserInfo user) {
        reset();
        if (user != null && user.mHeight > 0) {
            mHeightCm = user.mHeight;
        }
    }

    public synchronized void Finalize() {
        reset();
    }

    /** Feeds one sample (m/s^2) taken samplingTimeMs after the previous one; true when it ends a step. */
    public synchronized boolean DetectStep(float[] acc, float pressure, int samplingTimeMs) {
        mTimeMs += Math.max(0, samplingTimeMs);
        float magnitude = (float) Math.sqrt(acc[0] * acc[0] + acc[1] * acc[1] + acc[2] * acc[2]);
        mFiltered = 0.5f * mFiltered + 0.5f * magnitude;
        boolean above = mFiltered > GRAVITY + STEP_THRESHOLD;
        boolean rising = above && !mAbove;
        mAbove = above;
        if (mLastStepMs >= 0 && mTimeMs - mLastStepMs > MAX_STEP_INTERVAL_MS) {
            mSequentialSteps = 0;
            mInfo.mStepStatus = 0;
            mInfo.mStepSpeed = 0;
            mInfo.mStepFrequency = 0;
        }
        if (!rising || (mLastStepMs >= 0 && mTimeMs - mLastStepMs < MIN_STEP_INTERVAL_MS)) {
            return false;
        }
        long interval = mLastStepMs < 0 ? 0 : mTimeMs - mLastStepMs;
        mLastStepMs = mTimeMs;
        mInfo.mStepCount++;
        if (interval > 0 && interval <= MAX_STEP_INTERVAL_MS) {
            mSequentialSteps++;
            float frequency = 1000f / interval;
            mInfo.mStepFrequency = mInfo.mStepFrequency == 0 ? frequency : 0.7f * mInfo.mStepFrequency + 0.3f * frequency;
        } else {
            mSequentialSteps = 1;
        }
        boolean running = mInfo.mStepFrequency >= RUN_FREQUENCY;
        mInfo.mStepStatus = running ? 4 : 3;
        mInfo.mStepLength = mHeightCm / 100.0 * (running ? 0.6 : 0.415);
        mInfo.mTotalStepLength += mInfo.mStepLength;
        mInfo.mStepSpeed = mInfo.mStepFrequency * mInfo.mStepLength * 3.6;
        return true;
    }

    public synchronized void GetStepInfo(StepInfo out) {
        out.mStepCount = mInfo.mStepCount;
        out.mStepLength = mInfo.mStepLength;
        out.mTotalStepLength = mInfo.mTotalStepLength;
        out.mStepSpeed = mInfo.mStepSpeed;
        out.mStepStatus = mInfo.mStepStatus;
        out.mStepFrequency = mInfo.mStepFrequency;
    }

    /** Steps taken in a row without a pause of more than two seconds. */
    public synchronized int GetSequentialStep() {
        return mSequentialSteps;
    }

    private void reset() {
        mTimeMs = 0;
        mLastStepMs = -1;
        mAbove = false;
        mFiltered = GRAVITY;
        mSequentialSteps = 0;
        mInfo.mStepCount = 0;
        mInfo.mStepLength = 0;
        mInfo.mTotalStepLength = 0;
        mInfo.mStepSpeed = 0;
        mInfo.mStepStatus = 0;
        mInfo.mStepFrequency = 0;
    }
}

// Stand-in for the vendor's motion library (outside code) that tells when the phone has been picked
// up: after Start(), DetectMotion reports 0x71 ("rough stop") once the phone has been moved (strong
// acceleration or rotation) and then held still again; otherwise 0.
package sec.sensor.smartrelay;

public class SmartRelay {
    private static final int EVENT_NONE = 0;
    private static final int EVENT_ROUGHSTOP = 0x71;
    private static final float GRAVITY = 9.81f;
    private static final int MOVING_SAMPLES = 5;
    private static final int STILL_SAMPLES = 10;

    private boolean mStarted;
    private int mMoving;
    private int mStill;
    private boolean mMoved;

    public void init() {
        reset();
    }

    public void Start() {
        reset();
        mStarted = true;
    }

    public void Stop() {
        mStarted = false;
    }

    public void Fin() {
        mStarted = false;
        reset();
    }

    public int DetectMotion(float[] acc, float[] gyro, float proximity) {
        if (!mStarted) {
            return EVENT_NONE;
        }
        float a = Math.abs(length(acc) - GRAVITY);
        float g = length(gyro);
        if (!mMoved) {
            mMoving = (a > 2.0f || g > 1.0f) ? mMoving + 1 : 0;
            if (mMoving >= MOVING_SAMPLES) {
                mMoved = true;
                mStill = 0;
            }
            return EVENT_NONE;
        }
        mStill = (a < 0.6f && g < 0.3f) ? mStill + 1 : 0;
        if (mStill >= STILL_SAMPLES) {
            reset();
            return EVENT_ROUGHSTOP;
        }
        return EVENT_NONE;
    }

    private void reset() {
        mMoving = 0;
        mStill = 0;
        mMoved = false;
    }

    private static float length(float[] v) {
        return (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    }
}

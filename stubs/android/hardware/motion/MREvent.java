// Stand-in for a hidden vendor platform API (motion recognition): one recognised motion.
package android.hardware.motion;

public class MREvent {
    private final int mMotion;

    public MREvent(int motion) {
        mMotion = motion;
    }

    public int getMotion() {
        return mMotion;
    }
}

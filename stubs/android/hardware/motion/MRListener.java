// Stand-in for a hidden vendor platform API (motion recognition): the motion listener.
package android.hardware.motion;

public interface MRListener {
    void onMotionListener(MREvent event);
}

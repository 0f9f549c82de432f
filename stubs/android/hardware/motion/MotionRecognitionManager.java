// Stand-in for a hidden vendor platform API (motion recognition service). The platform has no such
// service here, so getSystemService("motion_recognition") gives null; no motion is ever reported.
package android.hardware.motion;

import java.util.ArrayList;
import java.util.List;

public class MotionRecognitionManager {
    private final List<MRListener> mListeners = new ArrayList<>();

    public void registerListenerEvent(MRListener listener, int motionEvents) {
        mListeners.add(listener);
    }

    public void unregisterListener(MRListener listener) {
        mListeners.remove(listener);
    }
}

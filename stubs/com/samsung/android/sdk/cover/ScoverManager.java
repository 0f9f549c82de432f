// Stand-in for the vendor's cover SDK: the cover manager. This phone has no cover: getCoverState
// answers null and listeners are kept but never called.
package com.samsung.android.sdk.cover;

import android.content.Context;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

public class ScoverManager {
    public abstract static class StateListener {
        public abstract void onCoverStateChanged(ScoverState state);
    }

    public interface ScoverStateListener {
        void onCoverStateChanged(ScoverState state);
    }

    private final List<Object> mListeners = new ArrayList<>();

    public ScoverManager(Context context) {
    }

    public ScoverState getCoverState() {
        return null;
    }

    public void registerListener(StateListener listener) {
        mListeners.add(listener);
    }

    public void registerListener(ScoverStateListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(StateListener listener) {
        mListeners.remove(listener);
    }

    public void unregisterListener(ScoverStateListener listener) {
        mListeners.remove(listener);
    }

    public void setCoverModeToWindow(Window window, int mode) {
    }
}

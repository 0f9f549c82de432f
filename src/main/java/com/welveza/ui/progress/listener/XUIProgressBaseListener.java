/*
 * Base for progress listeners: each one holds a fixed priority, sorts against other listeners by
 * that priority, and tells whether the shared XUIProgressModel percent lies outside 0–100.
 */
package com.welveza.ui.progress.listener;

import android.support.annotation.NonNull;

import com.welveza.ui.progress.XUIProgressModel;

public abstract class XUIProgressBaseListener implements XUIProgressListener, Comparable<XUIProgressListener> {
    private final ListenerPriority priority;

    XUIProgressBaseListener(ListenerPriority priority) {
        this.priority = priority;
    }

    @Override
    public ListenerPriority getPriority() {
        return priority;
    }

    @Override
    public boolean isOutOfRange() {
        int currentPercent = XUIProgressModel.getInstance().getProgressPercent();
        // For example, -1 and 101 are out of range, while 0 and 100 are in range.
        return (currentPercent < 0 || currentPercent > 100);
    }

    @Override
    public int compareTo(@NonNull XUIProgressListener listener) {
        return priority.compareTo(listener.getPriority());
    }
}

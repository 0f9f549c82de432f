package com.samsung.accessory.goproviders.samusictransfer.list;

import java.util.concurrent.CopyOnWriteArrayList;

/** A list of observers that subclasses notify; adding one twice keeps it once. */
public abstract class AbstractObservers<T> {
    protected final CopyOnWriteArrayList<T> mObserver = new CopyOnWriteArrayList<T>();

    public void add(T observer) {
        mObserver.addIfAbsent(observer);
    }

    public void remove(T observer) {
        mObserver.remove(observer);
    }

    public void clear() {
        mObserver.clear();
    }
}

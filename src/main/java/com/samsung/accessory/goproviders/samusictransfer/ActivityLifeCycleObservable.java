package com.samsung.accessory.goproviders.samusictransfer;

/** An activity that passes its lifecycle on to registered callbacks. */
public interface ActivityLifeCycleObservable {
    void addActivityLifeCycleCallbacks(ActivityLifeCycleCallbacks callbacks);

    void removeActivityLifeCycleCallbacks(ActivityLifeCycleCallbacks callbacks);
}

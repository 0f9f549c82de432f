/*
 * Declares the lifecycle hooks that BaseActivity relays to registered observers, one for each
 * Activity stage from creation to destruction; GearMessageReceiver implements them to start and
 * stop its broadcast listening.
 */
package com.samsung.accessory.goproviders.samusictransfer;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface ActivityLifeCycleCallbacks {

    void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState);

    void onActivityStarted(@NonNull Activity activity);

    void onActivityResumed(@NonNull Activity activity);

    void onActivityPaused(@NonNull Activity activity);

    void onActivityStopped(@NonNull Activity activity);

    void onActivitySaveInstanceState(@NonNull Activity activity, @Nullable Bundle outState);

    void onActivityDestroyed(@NonNull Activity activity);
}

/*
 * Contract for asking whether the device is in desktop mode; Sdl and Se each implement it.
 */
package com.samsung.android.weather.sdk.libinterface;

import android.content.Context;

public interface IDesktopModeManager {
    boolean isDesktopMode(Context context);
}

/*
 * A contract for supplying an optional screen identifier, such as the ids the playlist fragments
 * pass to their log calls.
 */
package com.samsung.accessory.goproviders.samusictransfer.list;

import android.support.annotation.Nullable;

public interface ScreenIdGetter {

    @Nullable
    String getScreenId();
}

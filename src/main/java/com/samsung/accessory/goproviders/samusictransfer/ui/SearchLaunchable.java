package com.samsung.accessory.goproviders.samusictransfer.ui;

/** A screen that can open the track search. */
public interface SearchLaunchable {
    void launchSearch();
}

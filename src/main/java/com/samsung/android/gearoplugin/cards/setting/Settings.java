/*
 * Each settings menu carries three fixed flags, set once in the constructor and read through three
 * getters. Callers use these flags to decide whether the menu is offered in a given watch state.
 */
package com.samsung.android.gearoplugin.cards.setting;

/**
 * The menus of the settings cards and whether each can be used while the watch is disconnected,
 * connected only remotely (over the server), or in its ultra power saving mode.
 */
public enum Settings {
    /**
     * Arguments follow the constructor order: disconnected, remotely connected, UPS mode. For
     * example, NOTIFICATIONS is offered while disconnected and remotely, but not in UPS mode.
     */
    NOTIFICATIONS(true, true, false),
    APPS(false, true, false),
    WIDGETS(false, true, false),
    DISPLAY(false, true, false),
    SOUND_AND_VIBRATION(false, true, false),
    VIBRATION(false, true, false),
    ADVANCED(false, true, false),
    /**
     * This is the only menu offered in none of the three states.
     */
    ADD_CONTENT_TO_YOUR_WATCH(false, false, false),
    /**
     * Only SOS and FIND_MY_WATCH are offered in UPS mode.
     */
    SOS(true, true, true),
    FIND_MY_WATCH(true, true, true),
    SMART_THINGS(true, true, false),
    ACCOUNT_AND_BACKUP(true, true, false),
    SYNC_PHONE_SETTINGS(false, true, false),
    ACCESSIBILITY(false, true, false),
    AUTO_LOCK(false, true, false),
    CALL_FORWARDING(true, true, false),
    MOBILE_NETWORKS(false, true, false),
    REGISTER_ESIM(false, true, false),
    MULTI_SIM(false, true, false),
    EMAIL(true, true, false),
    SOCIAL_NETWORK(true, true, false);

    private final boolean mWhenDisconnected;
    private final boolean mWhenRemotelyConnected;
    private final boolean mInUPSMode;

    Settings(boolean whenDisconnected, boolean whenRemotelyConnected, boolean inUPSMode) {
        mWhenDisconnected = whenDisconnected;
        mWhenRemotelyConnected = whenRemotelyConnected;
        mInUPSMode = inUPSMode;
    }

    public boolean shouldDisplayWhenDisconnected() {
        return mWhenDisconnected;
    }

    public boolean shouldDisplayWhenRemotelyConnected() {
        return mWhenRemotelyConnected;
    }

    public boolean shouldDisplayInUPSMode() {
        return mInUPSMode;
    }
}

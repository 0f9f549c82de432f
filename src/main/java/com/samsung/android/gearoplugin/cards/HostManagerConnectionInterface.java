package com.samsung.android.gearoplugin.cards;

/**
 * Told by BaseHostManagerInterface once the host manager service is bound (shortly after the
 * connection), so a card can read its data.
 */
public interface HostManagerConnectionInterface {
    void onBackendConnected();
}

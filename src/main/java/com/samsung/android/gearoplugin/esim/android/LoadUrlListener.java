package com.samsung.android.gearoplugin.esim.android;

/**
 * Told by the carrier's page (through the JavaScript bridge or the web client) what the user did:
 * a token the page handed over, or the OpenID login result.
 */
public interface LoadUrlListener {
    void sendUrlData(String tokenType, String token);

    void sendOpenIDData(String code, String state, String redirectUrl);
}

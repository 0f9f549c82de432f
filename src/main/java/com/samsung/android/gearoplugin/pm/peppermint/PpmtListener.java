/*
 * Declares a single callback that receives a message as a string.
 */
package com.samsung.android.gearoplugin.pm.peppermint;

public interface PpmtListener {
    void messageReceived(String message);
}

package com.samsung.android.hostmanager.connectionmanager;

/**
 * The HFP handler used on phones without the vendor Bluetooth LE extensions.
 */
public class HFPHandlerForOC extends HFPHandler {

    public HFPHandlerForOC(ConnectionManager connectionManager) {
        super(connectionManager);
    }
}

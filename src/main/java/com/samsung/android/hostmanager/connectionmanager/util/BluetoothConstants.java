package com.samsung.android.hostmanager.connectionmanager.util;

/**
 * The links (Event.ServiceType names) each wearable family offers, as BluetoothUtil picks them by
 * the device name: SPP is the accessory link, HFP the hands-free link of watches that take calls,
 * SCS the remote link through the server.
 */
public final class BluetoothConstants {

    private BluetoothConstants() {
    }

    public static final String[] DEFUALT_SERVICE = {"SPP", "HFP", "SCS"};
    public static final String[] DEFUALT_SERVICE_FOR_NONSAMSUNG = {"SPP", "HFP", "SCS"};
    public static final String[] GALAXYPULSE_SERVICE = {"SPP"};
    public static final String[] GALAXYPULSE_HFP_SERVICE = {"SPP", "HFP"};
    public static final String[] GEARS4_SERVICE = {"SPP", "HFP", "SCS"};
    public static final String[] GEARS3_SERVICE = {"SPP", "HFP", "SCS"};
    public static final String[] GEARFIT_SERVICE = {"SPP"};
    public static final String[] GEARSPORT_SERVICE = {"SPP", "SCS"};
    public static final String[] GEARS2_SERVICE = {"SPP", "SCS"};
    public static final String[] GEARS2_HFP_SERVICE = {"SPP", "HFP", "SCS"};
}

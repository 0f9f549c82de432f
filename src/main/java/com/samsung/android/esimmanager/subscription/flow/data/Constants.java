/*
 * Holds shared integer codes for scenario outcomes, push-token refresh results and vendor
 * identifiers, plus two base server addresses, all as constants with no behavior.
 */
package com.samsung.android.esimmanager.subscription.flow.data;

public class Constants {

    public static final int SCENARIO_SUCCESS                  = 0x00;
    public static final int SCENARIO_FAIL_UNKNOWN             = 0x01;
    public static final int SCENARIO_FAIL_PROFILE_DOWNLOAD    = 0x02;

    /**
     * The refresh-token codes put failure at zero and success at one, the reverse of the scenario
     * codes, where zero means success.
     */
    public static final int REFRESH_TOKEN_FAIL         = 0x00;
    public static final int REFRESH_TOKEN_SUCCESS      = 0x01;

    public static final int ES_VENDOR_HPE               = 0x01;
    public static final int ES_VENDOR_ERICSSON          = 0x02;
    public static final int ES_VENDOR_NOKIA             = 0x03;
    public static final int ES_VENDOR_ELITNET           = 0x04;
    public static final int ES_VENDOR_DIGITALROUTE      = 0x05;
    public static final int ES_VENDOR_MNOE              = 0x06;
    public static final String ERICSSON_HOST_ADDRESS    = "https://provisioning.example:12880/";
    public static final String HOST_ADDR_SGC = "https://directory.example/";
}

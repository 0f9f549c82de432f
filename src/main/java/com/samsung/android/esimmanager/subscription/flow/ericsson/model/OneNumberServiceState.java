/*
 * Lists the integer states of a one-number service, numbered 0 to 6: standalone or shared number
 * with their in-progress forms, then no data, provisioning failure and provisioning required.
 */
package com.samsung.android.esimmanager.subscription.flow.ericsson.model;

public class OneNumberServiceState {

    public static final int  STANDALONE_NUMBER          = 0;
    public static final int  IN_PROGRESS_STANDALONE_NUMBER = 1;
    public static final int  ONE_NUMBER                 = 2;
    public static final int  IN_PROGRESS_ONE_NUMBER     = 3;
    public static final int  NO_DATA                    = 4;
    public static final int  PROVISIONING_FAIL          = 5;
    public static final int  PROVISIONING_REQUIRED      = 6;


}

/*
 * Lists the three kinds of service check a CheckServiceStatusResponse can report.
 */
package com.samsung.android.esimmanager.subscription.uimediator.message.data;

public enum CheckServiceType {
    CHECK_ONE_NUMBER,
    SERVICE_CONFIG,
    SERVICE_CONFIG_OFFLINE;
}

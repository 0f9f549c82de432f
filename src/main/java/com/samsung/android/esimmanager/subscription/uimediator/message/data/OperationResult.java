/*
 * Outcome of an operation, either FAIL or SUCCESS, carried by the response classes.
 */
package com.samsung.android.esimmanager.subscription.uimediator.message.data;

public enum OperationResult {
    FAIL,
    SUCCESS;
}

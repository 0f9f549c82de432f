package com.samsung.android.esimmanager.subscription.flow.mnoe;

/**
 * One run of a carrier API sequence (eligibility, configuration, subscription) that can be
 * started once and cancelled.
 */
public interface IExecutionHandler {
    void execute();

    void cancel();
}

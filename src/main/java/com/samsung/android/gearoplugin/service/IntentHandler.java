package com.samsung.android.gearoplugin.service;

import android.content.Context;
import android.content.Intent;

/**
 * A service whose work CommonJobService runs as a job: it gets the job's context and the intent
 * SmartService scheduled.
 */
public interface IntentHandler {
    void attachContext(Context context);

    void handleIntentFromJobService(Intent intent);
}

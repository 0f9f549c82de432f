/*
 * Runs queued background work on a JobScheduler job, but only while the screen is on and the
 * device is unlocked. onStartJob reads a handler class name and an intent action from the job
 * extras and creates the handler by reflection. It passes the handler an Intent built from the
 * remaining extras, on AsyncExecutor. The job stays open until ACTION_JOB_FINISHED broadcasts
 * arrive through LocalBroadcastManager. The static refcount and the startedParams list link the
 * started jobs to jobFinishedReceiver, which finishes them all together.
 */
package com.samsung.android.gearoplugin.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import com.samsung.android.gearoplugin.service.Util.AsyncExecutor;

@TargetApi(Build.VERSION_CODES.O)
public class CommonJobService extends JobService {
    private static final String TAG = "CommonJobService";
    public final static String ACTION_JOB_FINISHED = "ACTION_JOB_FINISHED";
    public JobParameters params;
    /**
     * Jobs that reached the handler stage and are still waiting for jobFinished; the receiver
     * finishes and clears them all at once.
     */
    private final List<JobParameters> startedParams = new ArrayList<>();
    public static int refcount = 0;

    @Override
    public boolean onStartJob(final JobParameters params) {
        // A screen-off or locked device ends the job at once without a reschedule, so no handler
        // runs.
        if(!GearPayUpdateUtils.isScreenOn(CommonJobService.this) || GearPayUpdateUtils.checkDeviceLock(CommonJobService.this)) {
            Log.d(TAG, "is not ScreenOn or Locked");
            jobFinished(params, false);
            return false;
        }
        this.params = params;
        final String intentAction = params.getExtras().getString("EXTRA_INTENT_ACTION");
        final String jobHandler = params.getExtras().getString("EXTRA_JOB_HANDLER");
        Log.d(TAG, "onStartJob is called - action: " + intentAction + " -  handler: " + jobHandler);

        // Removes the two routing keys so that the bundle given to the handler holds only the
        // payload extras.
        params.getExtras().remove("EXTRA_INTENT_ACTION");
        params.getExtras().remove("EXTRA_JOB_HANDLER");
        final Bundle bundle = SmartService.toBundle(params.getExtras());
        Log.v(TAG, "TestToken-action: "+intentAction);
        Log.v(TAG, "TestToken-handler: "+jobHandler);
        Log.v(TAG, "TestToken-bundle: "+SmartService.toJson(bundle));
        if (!TextUtils.isEmpty(jobHandler)) {
            try {
                // The name must point to an IntentHandler class with an accessible no-argument
                // constructor; a missing or non-instantiable class makes onStartJob return false.
                Class<?> handlerClass = Class.forName(jobHandler);
                Object instance = handlerClass.newInstance();
                final IntentHandler intentHandler = (IntentHandler) instance;
                final Intent intent = new Intent(intentAction);
                intent.putExtras(bundle);
                // Recorded before the async task starts, so jobFinishedReceiver can finish this
                // job whenever the broadcast arrives.
                startedParams.add(params);
                AsyncExecutor.run(new AsyncExecutor.Task() {
                    @Override
                    public Object run() {
                        Log.d(TAG, "Call handleIntentFromJobService of " + jobHandler);

                        // The handler gets the service as its context before it handles the
                        // intent.
                        intentHandler.attachContext(CommonJobService.this);
                        intentHandler.handleIntentFromJobService(intent);

                        IntentFilter filter = new IntentFilter(ACTION_JOB_FINISHED);
                        // Each handled task adds one to the shared count; the first one registers
                        // the receiver. The job is finished only when ACTION_JOB_FINISHED broadcasts
                        // have drained that count.
                        synchronized (CommonJobService.class) {
                            if (refcount++ == 0) {
                                LocalBroadcastManager.getInstance(CommonJobService.this).registerReceiver(jobFinishedReceiver, filter);
                            }
                        }
                        return null;
                    }
                });
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return false;
            } catch (InstantiationException e) {
                e.printStackTrace();
                return false;
            }
        }

        // Returning true tells JobScheduler that the work continues after this call; completion is
        // reported later through jobFinished in jobFinishedReceiver.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False means a job stopped by the system is not rescheduled.
        return false;
    }

    private BroadcastReceiver jobFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "jobFinishedReceiver : onReceive " + intent.getAction());

            try {
                synchronized (CommonJobService.class) {
                    // Decrements only while more than one task is outstanding and the device is
                    // still on and unlocked. For example, refcount 2 drops to 1 on the first
                    // broadcast, and the second broadcast finishes every job. A screen-off or
                    // locked device finishes every job at once.
                    if(GearPayUpdateUtils.isScreenOn(CommonJobService.this) && !GearPayUpdateUtils.checkDeviceLock(CommonJobService.this) && refcount > 1) {
                        Log.d(TAG, "cur refcount + " + refcount);
                        refcount--;
                    } else {
                        // Resets the count to zero so that the next handled task registers the
                        // receiver again.
                        refcount = 0;
                        for (JobParameters started : startedParams) {
                            CommonJobService.this.jobFinished(started, false);
                        }
                        startedParams.clear();
                        Log.d(TAG, "jobFinished");
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
    };
}

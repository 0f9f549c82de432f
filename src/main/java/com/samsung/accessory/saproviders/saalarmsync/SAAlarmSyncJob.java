/*
 * Schedules itself as a JobScheduler job that fires on changes under the clock app's alarm content
 * URI. Each run asks the accessory framework for the alarm provider agent and then schedules the
 * job again. The outcome of that request is only logged, and nothing is scheduled below API 28.
 */
package com.samsung.accessory.saproviders.saalarmsync;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.samsung.accessory.saproviders.saalarm.SAAlarmProviderImpl;
import com.samsung.accessory.saproviders.saalarmsync.Utils.Log;
import com.samsung.android.sdk.accessory.SAAgentV2;

/**
 * Runs when the clock app's alarm table changes and brings up the alarm provider agent, so the
 * watch side finds it ready; a content-trigger job fires once, so onStartJob registers it again.
 */
public class SAAlarmSyncJob extends JobService {

    private final static String TAG = "AlarmSyncJob";
    /**
     * A fixed id, so each register call replaces the pending job instead of adding another.
     */
    private final static int JOB_ID = 997;
    private final static Uri ALARM_URI = Uri.parse("content://com.samsung.sec.android.clockpackage/alarm");

    public static void register(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                // Changes to descendant URIs also fire the job, so an edit to any single alarm row
                // counts. The 1000 ms update delay restarts with each new change, so a burst of
                // edits leads to one run a second after the last edit.
                final JobInfo job = new JobInfo.Builder(JOB_ID,
                        new ComponentName(context, SAAlarmSyncJob.class))
                        .addTriggerContentUri(new JobInfo.TriggerContentUri(ALARM_URI,
                                JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS))
                        .setTriggerContentUpdateDelay(1000L)
                        .build();
                JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
                if (jobScheduler != null) {
                    jobScheduler.schedule(job);
                }
            } catch (IllegalArgumentException | IllegalStateException e) {
                Log.e(TAG, "job is not scheduled: " + e.getMessage());
            }
            Log.i(TAG, "Alarm sync job is scheduled");
        }
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.i(TAG, "Alarm sync job is started");
        // The request completes asynchronously, and its callbacks only log.
        SAAgentV2.requestAgent(getApplicationContext(), SAAlarmProviderImpl.class.getName(),
                new SAAgentV2.RequestAgentCallback() {
                    @Override
                    public void onAgentAvailable(SAAgentV2 agent) {
                        Log.d(TAG, "alarm agent available");
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "requestAgent error " + errorCode + " " + message);
                    }
                });
        register(this);
        // Returning false tells the scheduler the work is done, so nothing holds the job open
        // while the agent request finishes.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}

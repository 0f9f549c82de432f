/*
 * Keeps a JobScheduler job watching the calendar events content URI and, when it fires, forwards a
 * content-changed intent to the calendar provider agent in the same way as the broadcast
 * receivers. register builds and schedules the job; onStartJob requests the agent asynchronously,
 * passes the intent to its onStartCommand, and then schedules the job again.
 */
package com.samsung.accessory.saproviders.sacalendar;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.CalendarContract;
import android.support.annotation.RequiresApi;

import com.samsung.accessory.saproviders.sacalendar.utils.Log;
import com.samsung.android.sdk.accessory.SAAgentV2;

@RequiresApi(24)
public class SACalendarSyncJob extends JobService {

    private final static String TAG = "CalendarSyncJob";
    private final static int JOB_ID = 998;

    public static void register(Context context) {
        // Job Implementation
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                // The trigger also covers descendant URIs such as single events, and the
                // one-second update delay lets a burst of changes collapse into one run;
                // scheduling again with the same JOB_ID replaces any pending job.
                final JobInfo job = new JobInfo.Builder(JOB_ID,
                        new ComponentName(context, SACalendarSyncJob.class))
                        .addTriggerContentUri(new JobInfo.TriggerContentUri(
                                CalendarContract.Events.CONTENT_URI, JobInfo.TriggerContentUri
                                .FLAG_NOTIFY_FOR_DESCENDANTS))
                        .setTriggerContentUpdateDelay(1000L)
                        .build();
                JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
                if (jobScheduler != null) {
                    jobScheduler.schedule(job);
                }
            } catch (IllegalArgumentException | IllegalStateException e) {
                Log.e(TAG, "job is not scheduled due to unexpected IllegalArgumentException");
            }
            Log.i(TAG, "Calendar sync job is scheduled");
        }
    }

    @Override public boolean onStartJob(JobParameters jobParameters) {
        Log.i(TAG, "Calendar sync job is started");
        final Intent startProviderImplServiceIntent = new Intent(getApplicationContext(),
                SACalendarProviderImpl.class);

        startProviderImplServiceIntent
                .setAction("com.samsung.android.calendar.EVENT_CONTENT_URI_CHANGED");
        SAAgentV2.requestAgent(getApplicationContext(),
                SACalendarProviderImpl.class.getName(), new SAAgentV2.RequestAgentCallback() {
                    @Override
                    public void onAgentAvailable(SAAgentV2 agent) {
                        SACalendarProviderImpl saCalendarProviderImpl =
                                (SACalendarProviderImpl) agent;
                        saCalendarProviderImpl.onStartCommand(startProviderImplServiceIntent, 0, 0);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.d(TAG, "ERROR _____");
                    }
                });

        // Reschedule calendar sync job
        register(this);
        // A content-trigger job runs once per schedule, so the register(this) call above is what
        // keeps change tracking alive; returning false ends the job at once, because the agent
        // work continues in the callback.
        return false;
    }

    @Override public boolean onStopJob(JobParameters jobParameters) {
        // Returning false tells the scheduler not to retry this run when it is stopped; the
        // trigger was already scheduled again in onStartJob.
        return false;
    }
}

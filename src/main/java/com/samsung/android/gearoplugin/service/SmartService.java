/*
 * Runs a service's intent either directly or, from Android O on, as a job: startService copies the
 * intent's simple extras into a PersistableBundle, adds the action and the target class name, and
 * schedules a CommonJobService job to run at once. toBundle turns such job extras back into a
 * Bundle of the same five types, and toJson renders any Bundle as a JSON string.
 */
package com.samsung.android.gearoplugin.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.samsung.android.gearoplugin.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts a service's work: from Android O on, where background services may not start, as a job
 * of CommonJobService that hands the intent to the service (an IntentHandler); before O as the
 * service itself. Only string, int, long, boolean and double extras travel with a job.
 */
public class SmartService {
    private static final String TAG = SmartService.class.getSimpleName();
    /**
     * Each scheduled job takes the next id from 7000 on, so jobs scheduled in one process run do
     * not replace each other; the counter starts again at 7000 when the process restarts.
     */
    private static int sJobId = 7000;

    public static void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(intent);
            return;
        }
        // getExtras() is null for an intent without extras; toPersistableBundle then gives an
        // empty bundle.
        PersistableBundle extras = toPersistableBundle(intent.getExtras());
        extras.putString("EXTRA_INTENT_ACTION", intent.getAction());
        // The intent must be explicit: getComponent() is read without a null check, and its class
        // name travels as EXTRA_JOB_HANDLER.
        extras.putString("EXTRA_JOB_HANDLER", intent.getComponent().getClassName());
        // An override deadline of 0 lets the job run as soon as possible without waiting on any
        // constraint.
        JobInfo job = new JobInfo.Builder(sJobId++, new ComponentName(context, CommonJobService.class))
                .setExtras(extras)
                .setOverrideDeadline(0)
                .build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // schedule answers JobScheduler.RESULT_SUCCESS or RESULT_FAILURE; the result is only
        // logged, not returned.
        int result = scheduler.schedule(job);
        Log.d(TAG, "startService() scheduled " + intent.getAction() + " result " + result);
    }

    private static PersistableBundle toPersistableBundle(Bundle bundle) {
        PersistableBundle out = new PersistableBundle();
        if (bundle != null) {
            // Values of any other type, such as float, arrays or Parcelables, are left out without
            // notice and never reach the job.
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    out.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    out.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    out.putLong(key, (Long) value);
                } else if (value instanceof Boolean) {
                    out.putBoolean(key, (Boolean) value);
                } else if (value instanceof Double) {
                    out.putDouble(key, (Double) value);
                }
            }
        }
        return out;
    }

    public static Bundle toBundle(PersistableBundle persistableBundle) {
        Bundle out = new Bundle();
        if (persistableBundle != null) {
            // Mirror of toPersistableBundle, keeping the same five types and dropping the rest.
            for (String key : persistableBundle.keySet()) {
                Object value = persistableBundle.get(key);
                if (value instanceof String) {
                    out.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    out.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    out.putLong(key, (Long) value);
                } else if (value instanceof Boolean) {
                    out.putBoolean(key, (Boolean) value);
                } else if (value instanceof Double) {
                    out.putDouble(key, (Double) value);
                }
            }
        }
        return out;
    }

    public static String toJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    // JSONObject.wrap turns arrays, collections and maps into their JSON forms; a
                    // key whose value put rejects, such as a NaN double, is logged and left out. A
                    // null bundle gives {}.
                    json.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (JSONException e) {
                    Log.w(TAG, "toJson() " + key);
                }
            }
        }
        return json.toString();
    }
}

/*
 * Describes one pending phone-to-watch payload waiting to be sent again: its JSON, its sequence
 * id, the remaining attempts (3 by default) and the wall-clock time of the next attempt.
 * startAlarmService schedules a one-shot broadcast with RETRY_ALGORITHM_ACTION carrying the seqId
 * at mRetryAt. cancelAlarm builds the same PendingIntent again to cancel it, so seqId must not
 * change between those two calls.
 */
package com.samsung.accessory.saproviders.saemail.backend;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class SAEmailRetryDataStructure {
    public static final String RETRY_ALGORITHM_ACTION = "RETRY_ALGORITHM_PHONE_TO_GEAR";
    private static final String TAG = "SAEmailRetryDataStructure";
    private static final int RETRY_SENDING_CHANCES = 3;
    private static final String RETRY_ITEM_SEQ_ID = "seqId";
    long mSeqId;
    Context context;
    /**
     * Defaults to the construction time, so an alarm scheduled without setTimerToRetryAt fires
     * right away.
     */
    long mRetryAt = System.currentTimeMillis();
    int mRetryCount = RETRY_SENDING_CHANCES;
    String mJsonString;

    public SAEmailRetryDataStructure(Context context, String jsonString, long seqId) {
        this.context = context;
        mJsonString = jsonString;
        mSeqId = seqId;
    }

    public SAEmailRetryDataStructure(Context context, String jsonString, long seqId,int count) {
        this(context, jsonString, seqId);
        mRetryCount = count;
    }

    public void startAlarmService() {
        SAEmailNotiLogs.LogD(TAG, "startAlarmService");
        Intent intent = new Intent(RETRY_ALGORITHM_ACTION);
        intent.putExtra(RETRY_ITEM_SEQ_ID, mSeqId);
        PendingIntent pendingIntent;
        // The request code is seqId cast to int. PendingIntents are matched on request code and
        // intent action, not on extras, so two seqIds with the same low 32 bits share one
        // PendingIntent, and the first one's extras are kept.
        pendingIntent = PendingIntent.getBroadcast(context, (int) mSeqId, intent, PendingIntent.FLAG_ONE_SHOT);


        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // With RTC the device is not woken; a due alarm is delivered once the device is awake
        // again.
        alarmManager.set(AlarmManager.RTC, mRetryAt, pendingIntent);
    }

    public void cancelAlarm() {
        SAEmailNotiLogs.LogD(TAG, "clear alarm for " + mSeqId);

        Intent intent = new Intent(RETRY_ALGORITHM_ACTION);
        intent.putExtra(RETRY_ITEM_SEQ_ID, mSeqId);
        // Must use the same request code and action as startAlarmService, or cancel will not find
        // the scheduled alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, (int) mSeqId , intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }


    public String getJsonString() {
        return mJsonString;
    }

    public void setJsonString(String mJsonString) {
        this.mJsonString = mJsonString;
    }

    public long getTimerToRetryAt() {
        return mRetryAt;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public void setTimerToRetryAt(long timer) {
        mRetryAt = timer;
    }

    public void setRetryCount(int retry_count) {
        mRetryCount = retry_count;
    }

    public long getSeqId() {
        return mSeqId;
    }

    public void setSeqId(long seqId) {
        this.mSeqId = seqId;
    }

}

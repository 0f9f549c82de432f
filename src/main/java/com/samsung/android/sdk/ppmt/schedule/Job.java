/*
 * Describes schedulable work as an event plus optional Bundle extras, and converts it to and from
 * integer job ids and Bundles. getId offsets an event's number from BASE_JOB_ID, and
 * getEventfromJobId reverses that arithmetic, reading large offsets as card events. fromBundle
 * decodes the stored id through getEventfromJobId and rebuilds a CardJob for card events or a
 * plain Job otherwise. getScheduler lazily creates one shared Scheduler, picking the
 * implementation by Android SDK level.
 */
package com.samsung.android.sdk.ppmt.schedule;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Iterator;

public class Job {
    public static final String EXTRA_EXTRAS = "EXTRA_EXTRAS";
    public static final String EXTRA_JOBID = "EXTRA_JOBID";
    /**
     * Created on the first getScheduler call and reused for every later call.
     */
    private static Scheduler mScheduler = null;
    static final int BASE_JOB_ID = 9000000;
    private Event mEvent;
    private Bundle mExtras;

    public enum CardEvent implements Event {
        CARD_BASIC(1),
        CARD_DISMISS(2),
        FEEDBACK(3),
        API_CALL(4),
        CUSTOM_FEEDBACK(5);
        
        private final int value;

        CardEvent(int value) {
            this.value = value;
        }

        @Override
        public int number() {
            return this.value;
        }

        /**
         * Linear scan by number, and null when nothing matches; for example getEvent(6) returns
         * null.
         */
        public static CardEvent getEvent(int value) {
            for (CardEvent e : EnumSet.allOf(CardEvent.class)) {
                if (e.number() == value) {
                    return e;
                }
            }
            return null;
        }
    }

    public enum CommonEvent implements Event {
        SEND_TRACKING_DATA(1),
        SEND_UPDATED_DATA(2),
        SEND_DEREG_REQUEST(3),
        HANDLE_PUSH_DATA(4),
        HANDLE_INCOMPLETE_PUSH_EVENTS(5),
        HANDLE_APP_UPDATE_EVENT(6),
        /**
         * The numbers are not contiguous, so a common-event offset from 7 to 13 decodes to null.
         */
        SEND_FORCE_REG_DATA(14);
        
        private final int value;

        CommonEvent(int value) {
            this.value = value;
        }

        @Override
        public int number() {
            return this.value;
        }

        public static CommonEvent getEvent(int value) {
            for (CommonEvent e : EnumSet.allOf(CommonEvent.class)) {
                if (e.number() == value) {
                    return e;
                }
            }
            return null;
        }
    }

    public Job(Event event, Bundle extras) {
        this.mEvent = event;
        this.mExtras = extras;
    }

    public Event getEvent() {
        return this.mEvent;
    }

    public Bundle getExtras() {
        // Never null, but the fallback Bundle is not stored, so writes to it are lost when no
        // extras were given.
        return this.mExtras != null ? this.mExtras : new Bundle();
    }

    public int getId(Context context) {
        // For example HANDLE_PUSH_DATA gives 9000004; a null event gives 9000000, which decodes
        // back to offset 0 and thus to no event.
        return this.mEvent != null ? BASE_JOB_ID + this.mEvent.number() : BASE_JOB_ID;
    }

    @Override
    public String toString() {
        return this.mEvent != null ? this.mEvent.toString() : "";
    }

    public Bundle toBundle(int jobId) {
        Bundle bundle = new Bundle();
        // The id comes from the caller rather than from getId, and fromBundle decodes the event
        // from this exact value.
        bundle.putInt(EXTRA_JOBID, jobId);
        if (this.mExtras != null) {
            bundle.putBundle(EXTRA_EXTRAS, this.mExtras);
        }
        return bundle;
    }

    public static Job fromBundle(Bundle bundle) {
        // A missing key reads as 0, giving offset -9000000, no matching event, and a Job whose
        // event is null.
        int jobId = bundle.getInt(EXTRA_JOBID);
        Event ev = getEventfromJobId(jobId);
        if (ev instanceof CardEvent) {
            CardEvent cardEvent = (CardEvent) ev;
            // Card events also take a message id from EXTRA_MID, which is passed to CardJob
            // together with the extras.
            return new CardJob(cardEvent, bundle.getBundle(EXTRA_EXTRAS), bundle.getString("EXTRA_MID"));
        }
        return new Job(ev, bundle.getBundle(EXTRA_EXTRAS));
    }

    public static class Builder {
        private CommonEvent mEvent;
        /**
         * build hands over this same Bundle, so putExtra calls made after build still change the
         * built Job's extras.
         */
        private Bundle mExtras = new Bundle();

        /**
         * Only a CommonEvent can be set here, so a builder never produces a card job.
         */
        public Job build() throws IllegalArgumentException {
            if (this.mEvent == null) {
                throw new IllegalArgumentException("event should be set");
            }
            return new Job(this.mEvent, this.mExtras);
        }

        public Builder setEvent(CommonEvent event) {
            this.mEvent = event;
            return this;
        }

        public Builder putExtra(String key, String value) {
            this.mExtras.putString(key, value);
            return this;
        }

        public Builder putExtra(String key, int value) {
            this.mExtras.putInt(key, value);
            return this;
        }

        public Builder putExtra(String key, boolean value) {
            this.mExtras.putBoolean(key, value);
            return this;
        }

        public Builder putExtra(String key, long value) {
            this.mExtras.putLong(key, value);
            return this;
        }

        public Builder putExtra(String key, Serializable value) {
            this.mExtras.putSerializable(key, value);
            return this;
        }
    }

    /**
     * The synchronized method and the inner block lock the same Job.class monitor, so only one
     * thread can create the scheduler. Below API 26 PpmtScheduler is used, otherwise
     * PpmtJobScheduler.
     */
    public static synchronized Scheduler getScheduler() {
        Scheduler scheduler;
        synchronized (Job.class) {
            if (mScheduler == null) {
                mScheduler = Build.VERSION.SDK_INT < 26 ? new PpmtScheduler() : new PpmtJobScheduler();
            }
            scheduler = mScheduler;
        }
        return scheduler;
    }

    // Ids of 10000 and above past the base encode a card event in their upper digits.
    public static Event getEventfromJobId(int jobId) {
        // abs makes a negative id decode like its positive form. For example 9020005 gives offset
        // 20005, and 20005 / 10000 = 2 selects CARD_DISMISS, with the remainder ignored; 9000004
        // gives 4, HANDLE_PUSH_DATA.
        int offset = Math.abs(jobId) - BASE_JOB_ID;
        if (offset >= 10000) {
            return CardEvent.getEvent(offset / 10000);
        }
        return CommonEvent.getEvent(offset);
    }

    /**
     * number() is the code used in all of the job-id arithmetic above.
     */
    public interface Event {
        int number();
    }
}

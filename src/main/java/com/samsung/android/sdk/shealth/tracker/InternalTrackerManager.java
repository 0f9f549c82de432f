package com.samsung.android.sdk.shealth.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * This class is an internal use only class.
 */
public final class InternalTrackerManager {

    /**
     * Tracker Id for Blood glucose.
     */
    public static final String TRACKER_BLOOD_GLUCOSE  = "tracker.bloodglucose";

    /**
     * Tracker Id for Blood pressure.
     */
    public static final String TRACKER_BLOOD_PRESSURE= "tracker.bloodpressure";

    /**
     * Tracker Id for Caffeine monitor.
     */
    public static final String TRACKER_CAFFEINE = "tracker.caffeine";

    /**
     * Tracker Id for Cycling exercise.
     */
    public static final String TRACKER_CYCLING = "tracker.sport_cycling";

    /**
     * Tracker Id for others exercise.
     */
    public static final String TRACKER_SPORT_OTHERS = "tracker.sport_others";

    /**
     * Tracker Id for Food intake.
     */
    public static final String TRACKER_FOOD = "tracker.food";

    /**
     * Tracker Id for heart rate.
     */
    public static final String TRACKER_HEART_RATE   = "tracker.heartrate";

    /**
     * Tracker Id for Hiking exercise.
     */
    public static final String TRACKER_HIKING = "tracker.sport_hiking";

    /**
     * Tracker Id for pedometer.
     */
    public static final String TRACKER_PEDOMETER = "tracker.pedometer";

    /**
     * Tracker Id for Running exercise.
     */
    public static final String TRACKER_RUNNING = "tracker.sport_running";

    /**
     * Tracker Id for Sleep monitor.
     */
    public static final String TRACKER_SLEEP = "tracker.sleep";

    /**
     * Tracker Id for SpO2.
     */
    public static final String TRACKER_SP02 = "tracker.spo2";

    /**
     * Tracker Id for Stress monitor.
     */
    public static final String TRACKER_STRESS = "tracker.stress";

    /**
     * Tracker Id for Temperature and humidity monitor.
     */
    public static final String TRACKER_THERMO_HYGROMETER = "tracker.thermohygrometer";

    /**
     * Tracker Id for UV monitor.
     */
    public static final String TRACKER_UV = "tracker.uv";

    /**
     * Tracker Id for Walking exercise.
     */
    public static final String TRACKER_WALKING = "tracker.sport_walking";

    /**
     * Tracker Id for Water intake.
     */
    public static final String TRACKER_WATER = "tracker.water";

    /**
     * Tracker Id for Weight.
     */
    public static final String TRACKER_WEIGHT = "tracker.weight";


    /**
     * Key to start the S Health Application which has selected menu.
     */
    public static final String LAUNCH_OPTION_KEY_LANDING_MENU = "destination_menu";

    /**
     * Value to start the S Health Application which has "Today" menu.
     */
    public static final String LAUNCH_OPTION_VALUE_TODAY = "today";

    /**
     * Value to start the S Health Application which has "Trend" menu.
     */
    public static final String LAUNCH_OPTION_VALUE_TREND = "trend";

    /**
     * Value to start the S Health Application which has "Track" menu.
     */
    public static final String LAUNCH_OPTION_VALUE_TRACK = "track";

    /**
     * Value to start the S Health Application which has "Record" menu.
     */
    public static final String LAUNCH_OPTION_VALUE_RECORD = "record";

    /**
     * Value to start the S Health Application which has "Pacer" menu.
     */
    public static final String LAUNCH_OPTION_VALUE_PACER = "pacer";

    /**
     * Value to start the S Health Application which has "Route" menu.
     */
    public static final String LAUNCH_OPTION_VALUE_ROUTE = "route";

    /**
     * Value to start the S Health Application which has "Target" menu.
     */
    public static final String LAUNCH_OPTION_VALUE_TARGET = "target";

    /**
     * Value to start the S Health Application which has "Reward" menu.
     */
    public static final String LAUNCH_OPTION_VALUE_REWARD = "reward";

    /**
     * Key for the record id passed when starting the S Health Application.
     */
    public static final String LAUNCH_OPTION_KEY_RECORD_ID = "record_id";

    /**
     * Value to start the S Health Application which has manual data input of exercise tracker.
     */
    public static final String LAUNCH_OPTION_VALUE_INPUT_DATA = "input_data";

    /**
     * Value to start the S Health Application which has auto pause feature of exercise tracker.
     */
    public static final String LAUNCH_OPTION_VALUE_AUTO_PAUSE = "auto_pause";

    /**
     * Every public method delegates to this instance; it is set once in the constructor, which
     * throws rather than leave it unset.
     */
    PrivateTrackerManager mPrivateTrackerManager;

    /**
     * A constructor that requests a new {@link InternalTrackerManager} instance.
     * If the {@code context} is {@code null}, it will throw an {@link IllegalArgumentException}.
     *
     * @param context The context object to be used to access the tracker provider
     */
    public InternalTrackerManager(Context context) throws IllegalArgumentException {
        // Throws IllegalArgumentException for a null context, for a context without application
        // context, resources or package name, and also when the shared flag "is_initialized" has
        // not been set to true, so construction fails until that flag exists.
        mPrivateTrackerManager = new PrivateTrackerManager(context);
    }

    /**
     * Gets the list of trackers information enabled in the device.
     *
     * @return A list of the trackers information
     * @see TrackerInfo
     */
    public ArrayList<TrackerInfo> getAvailableTrackers() throws IllegalStateException {
        // Never returns null: an empty list comes back when the installed S Health fails the
        // version check or no row qualifies. The generic "tracker.sport_others" and
        // "tracker.sport_misc" ids are never listed.
        return mPrivateTrackerManager.getAvailableTrackers();
    }

    /**
     * Gets the tracker information.
     *
     * @param trackerId Tracker id
     * @return The tracker information
     * @throws IllegalArgumentException if an invalid parameter is set
     */
    public TrackerInfo getTrackerInfo(String trackerId) throws IllegalArgumentException {
        // Returns null, without throwing, when the version check fails or no usable row matches;
        // once the version check passes, a null id throws IllegalArgumentException.
        return mPrivateTrackerManager.getTrackerInfo(trackerId);
    }

    /**
     * Starts a Tracker Activity.
     *
     * @param activity      The Activity
     * @param trackerId     Tracker id
     * @param intent        Additional data to launch a tracker application (i.e. destination menu of tracker)
     * @throws IllegalArgumentException if an invalid parameter is set
     * @throws IllegalStateException if the tracker is not available
     * @see TrackerInfo
     */
    public void startActivity(Activity activity, String trackerId, Intent intent) throws IllegalArgumentException, IllegalStateException {
        // Passes false, so Validator does not check the id here and any id the provider knows is
        // accepted. The given intent must not be null and is modified in place. A failed version
        // check or a missing S Health installation returns quietly instead of throwing.
        mPrivateTrackerManager.startActivity(activity, trackerId, intent, false);
    }
}

package com.samsung.android.sdk.shealth.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * This class provides a method that manages and runs TrackerActivities.
 */
public final class TrackerManager {

    /**
     * Stand for intent to run a sleep TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_SLEEP = "tracker.sleep";

    /**
     * Stand for intent to run a blood glucose TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_BLOOD_GLUCOSE = "tracker.bloodglucose";

    /**
     * Stand for intent to run a blood pressure TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_BLOOD_PRESSURE = "tracker.bloodpressure";

    /**
     * Stand for intent to run a heart rate TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_HEART_RATE = "tracker.heartrate";

    /**
     * Stand for intent to run a pedometer an activity level monitor TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_PEDOMETER = "tracker.pedometer";

    /**
     * Stand for intent to run a ultra violet TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_UV = "tracker.uv";

    /**
     * Stand for intent to run a caffeine TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_CAFFEINE = "tracker.caffeine";

    /**
     * Stand for intent to run a weight TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_WEIGHT = "tracker.weight";

    /**
     * Stand for intent to run a water intake TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_WATER = "tracker.water";

    /**
     * Stand for intent to run a SPO2 TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_SP02 = "tracker.spo2";

    /**
     * Stand for intent to run a stress TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_STRESS = "tracker.stress";

    /**
     * Stand for intent to run a thermo-hygrometer TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_THERMO_HYGROMETER = "tracker.thermohygrometer";

    /**
     * Stand for intent to run a food TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_FOOD = "tracker.food";

    /**
     * Stand for intent to run a sport - walking TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_WALKING = "tracker.sport_walking";

    /**
     * Stand for intent to run a sport - running TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_RUNNING = "tracker.sport_running";

    /**
     * Stand for intent to run a sport - hiking TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_HIKING = "tracker.sport_hiking";

    /**
     * Stand for intent to run a sport - cycling TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_CYCLING = "tracker.sport_cycling";

    /**
     * Stand for intent to run a sport - aerobic TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_AEROBIC = "tracker.sport_aerobic_12001";

    /**
     * Stand for intent to run a sport - dancing TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_DANCING = "tracker.sport_dancing_8002";

    /**
     * Stand for intent to run a sport - pilates TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_PILATES = "tracker.sport_pilates_9001";

    /**
     * Stand for intent to run a sport - yoga TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_YOGA = "tracker.sport_yoga_9002";

    /**
     * Stand for intent to run a sport - skipping TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_SKIPPING = "tracker.sport_skipping_10002";

    /**
     * Stand for intent to run a sport - hula hooping TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_HULA_HOOPING = "tracker.sport_hula_hooping_10003";

    /**
     * Stand for intent to run a sport - pull up TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_PULL_UP = "tracker.sport_pull_up_10005";

    /**
     * Stand for intent to run a sport - push up TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_PUSH_UP = "tracker.sport_push_up_10004";

    /**
     * Stand for intent to run a sport - sit up TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_SIT_UP = "tracker.sport_sit_up_10006";

    /**
     * Stand for intent to run a sport - stretching TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_STRETCHING = "tracker.sport_stretching_10001";

    /**
     * Stand for intent to run a sport - burpee test TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_BURPEE_TEST = "tracker.sport_burpee_test_10010";

    /**
     * Stand for intent to run a sport - star jump TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_STAR_JUMP = "tracker.sport_star_jump_10009";

    /**
     * Stand for intent to run a sport - mountain climber TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_MOUNTAIN_CLIMBER = "tracker.sport_mountain_climber_10008";

    /**
     * Stand for intent to run a sport - circuit training TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_CIRCUIT_TRAINING = "tracker.sport_circuit_training_10007";

    /**
     * Stand for intent to run a sport - bench press TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_BENCH_PRESS = "tracker.sport_bench_press_10011";

    /**
     * Stand for intent to run a sport - squat TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_SQUAT = "tracker.sport_squat_10012";

    /**
     * Stand for intent to run a sport - lunge TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_LUNGE = "tracker.sport_lunge_10013";

    /**
     * Stand for intent to run a sport - leg press TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_LEG_PRESS = "tracker.sport_leg_press_10014";

    /**
     * Stand for intent to run a sport - leg extension TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_LEG_EXTENSION = "tracker.sport_leg_extension_10015";

    /**
     * Stand for intent to run a sport - leg curl TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_LEG_CURL = "tracker.sport_leg_curl_10016";

    /**
     * Stand for intent to run a sport - back extension TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_BACK_EXTENSION = "tracker.sport_back_extension_10017";

    /**
     * Stand for intent to run a sport - lat pull down TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_LAT_PULL_DOWN = "tracker.sport_lat_pull_down_10018";

    /**
     * Stand for intent to run a sport - deadlift TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_DEADLIFT = "tracker.sport_deadlift_10019";

    /**
     * Stand for intent to run a sport - shoulder press TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_SHOULDER_PRESS = "tracker.sport_shoulder_press_10020";

    /**
     * Stand for intent to run a sport - front raise TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_FRONT_RAISE = "tracker.sport_front_raise_10021";

    /**
     * Stand for intent to run a sport - lateral raise TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_LATERAL_RAISE = "tracker.sport_lateral_raise_10022";

    /**
     * Stand for intent to run a sport - crunch TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_CRUNCH = "tracker.sport_crunch_10023";

    /**
     * Stand for intent to run a sport - leg raise TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_LEG_RAISE = "tracker.sport_leg_raise_10024";

    /**
     * Stand for intent to run a sport - plank TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_PLANK = "tracker.sport_plank_10025";

    /**
     * Stand for intent to run a sport - arm curl TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_ARM_CURL = "tracker.sport_arm_curl_10026";

    /**
     * Stand for intent to run a sport - arm extension TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_ARM_EXTENSION = "tracker.sport_arm_extension_10027";

    /**
     * Stand for intent to run a swimming TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_SWIMMING = "tracker.sport_swimming_14001";

    /**
     * Stand for intent to run a sport - step machine TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_STEP_MACHINE = "tracker.sport_step_machine_15001";

    /**
     * Stand for intent to run a sport - weight machine TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_WEIGHT_MACHINE = "tracker.sport_weight_machine_15002";

    /**
     * Stand for intent to run a sport - exercise bike TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_EXERCISE_BIKE = "tracker.sport_exercise_bike_15003";

    /**
     * Stand for intent to run a sport - rowing machine TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_ROWING_MACHINE = "tracker.sport_rowing_machine_15004";

    /**
     * Stand for intent to run a sport - treadmill TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_TREADMILL = "tracker.sport_treadmill_15005";

    /**
     * Stand for intent to run a sport - elliptical trainer TrackerActivity.
     */
    @SuppressWarnings("unused")
    public static final String TRACKER_ELLIPTICAL_TRAINER = "tracker.sport_elliptical_trainer_15006";

    /**
     * Every public method forwards to this delegate, and the class keeps no other state. The
     * trackerId arguments below are meant to be one of the TRACKER_ constants declared above, such
     * as TRACKER_SLEEP with the value "tracker.sleep". The sport ids end in a numeric suffix and
     * must be passed exactly as declared, suffix included.
     */
    PrivateTrackerManager mPrivateTrackerManager;

    /**
     * Construct a TrackerManager instance.
     *
     * @param context Context
     * @exception IllegalArgumentException Thrown by the underlying tracker manager for an invalid context.
     */
    public TrackerManager(Context context) throws IllegalArgumentException {
        // Checking the context is left to PrivateTrackerManager. If it throws, no TrackerManager
        // exists, so a caller can never hold an instance whose delegate is null.
        this.mPrivateTrackerManager = new PrivateTrackerManager(context);
    }

    /**
     * Returns an array list of the available tracker information.
     *
     * @return The available tracker information.
     * @exception IllegalStateException An exception is thrown if the Tracker service or
     *                      TrackerActivity implementation is in an illegal state.
     */
    public ArrayList<TrackerInfo> getAvailableTrackers() throws IllegalStateException {
        // The list is returned as the delegate gives it. This wrapper neither copies nor filters
        // it, and IllegalStateException passes straight through.
        return this.mPrivateTrackerManager.getAvailableTrackers();
    }

    /**
     * Returns information about tracker. The possible tracker information IDs used as the <code>trackerId</code>
     * are listed in the TrackerManager class.
     *
     * @param trackerId ID value taken from TrackerManager.
     * @return Details of the corresponding tracker information to the <code>trackerId</code>
     * @exception IllegalArgumentException Thrown for an invalid <code>trackerId</code>.
     */
    public TrackerInfo getTrackerInfo(String trackerId) throws IllegalArgumentException {
        // The id is handed on unchanged, with no trimming or case folding at this level, so any
        // checking of its validity happens in the delegate.
        return this.mPrivateTrackerManager.getTrackerInfo(trackerId);
    }

    /**
     * Starts the selected TrackerInfo's TrackerActivity. The possible tracker information IDs used
     * as the <code>trackerId</code> are listed in the TrackerManager class.
     *
     * @param activity  Caller Activity.
     * @param trackerId ID value taken from TrackerManager.
     * @exception IllegalArgumentException  Thrown for an invalid <code>activity</code> or <code>trackerId</code>.
     * @exception IllegalStateException     An exception is thrown if the Tracker service or
     *                                      TrackerActivity implementation is in an illegal state.
     */
    public void startActivity(Activity activity, String trackerId) throws IllegalArgumentException, IllegalStateException {
        // A new, empty Intent is built for every call, so nothing set for one launch carries over
        // to the next.
        Intent intent = new Intent();
        // The caller's activity is passed on along with the id. On this public path the last
        // argument is always true.
        this.mPrivateTrackerManager.startActivity(activity, trackerId, intent, true);
    }

}

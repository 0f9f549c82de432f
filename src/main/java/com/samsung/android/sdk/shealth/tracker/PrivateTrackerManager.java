/*
 * Looks up tracker metadata in a content provider and launches tracker screens inside the app
 * named by SHEALTH_PACKAGE_NAME. The constructor validates the caller's context and reads an
 * "is_initialized" flag from shared preferences, and it keeps only the application context, which
 * every later call uses. getAvailableTrackers lists trackers from the provider's tracker table.
 * getTrackerInfo and startActivity both depend on getTrackerImpl for a single-row lookup;
 * startActivity may then subscribe the tracker through ContentResolver.call before it builds and
 * fires the intent. All three public operations do nothing unless
 * VersionCheckUtil.isValidVersion(mContext, 1002000) passes: getAvailableTrackers returns an empty
 * list, getTrackerInfo returns null and startActivity returns without launching.
 */
package com.samsung.android.sdk.shealth.tracker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * This class is an internal use only class.
 */
class PrivateTrackerManager {
    /**
     * Log tag for the Log.d diagnostics written when a lookup finds nothing or the target app is
     * missing.
     */
    private final static String TAG = "TrackerManager";

    // Intent Related Value
    private final static String SHEALTH_PACKAGE_NAME                = "com.sec.android.app.shealth";
    /**
     * Extra holding the calling activity's package name, set on every tracker intent that
     * startActivity builds.
     */
    private final static String EXTRA_KEY_CALLING_PACKAGE_NAME      = "calling_package_name";
    /**
     * Extra holding the calling activity's class name, taken from its ComponentName.
     */
    private final static String EXTRA_KEY_CALLING_COMPONENT_NAME    = "calling_component_name";
    /**
     * Extra naming the target package; startActivity always sets it to SHEALTH_PACKAGE_NAME.
     */
    private final static String EXTRA_KEY_TARGET_PACKAGE_NAME       = "target_package_name";
    /**
     * Extra that carries the requested tracker id, although the key string names a service
     * controller.
     */
    private final static String EXTRA_KEY_TARGET_TRACKER_ID         = "target_service_controller_id";
    /**
     * Extra put on the outer launcher intent with the value false when the caller belongs to a
     * different package.
     */
    private final static String EXTRA_KEY_LAUNCH_BY_SDK             = "launch_by_sdk";
    /**
     * Extra under which the fully built tracker intent is nested inside the target app's launcher
     * intent for cross-package launches.
     */
    private final static String EXTRA_KEY_LAUNCH_INTENT             = "launch_intent";
    /**
     * Action set on the tracker intent before it is given an explicit component.
     */
    private final static String ACTION_SERVICE_LAUNCH               = "com.samsung.android.app.shealth.intent.action.SERVICE_LAUNCH";
    /**
     * Value matched against the "type" column so that getAvailableTrackers returns only tracker
     * rows.
     */
    private final static String TYPE_TRACKER                        = "TRACKER";

    /**
     * Tracker Id for Blood glucose.
     */
    public static final String TRACKER_BLOOD_GLUCOSE                = "tracker.bloodglucose";

    /**
     * Tracker Id for Blood pressure.
     */
    public static final String TRACKER_BLOOD_PRESSURE               = "tracker.bloodpressure";

    /**
     * Tracker Id for Caffeine monitor.
     */
    public static final String TRACKER_CAFFEINE                     = "tracker.caffeine";

    /**
     * Tracker Id for aerobic exercise.
     */
    public static final String TRACKER_AEROBIC                      = "tracker.sport_aerobic_12001";

    /**
     * Tracker Id for arm curl exercise.
     */
    public static final String TRACKER_ARM_CURL                     = "tracker.sport_arm_curl_10026";

    /**
     * Tracker Id for arm extension exercise.
     */
    public static final String TRACKER_ARM_EXTENSION                = "tracker.sport_arm_extension_10027";

    /**
     * Tracker Id for back extension exercise.
     */
    public static final String TRACKER_BACK_EXTENSION               = "tracker.sport_back_extension_10017";

    /**
     * Tracker Id for bench press exercise.
     */
    public static final String TRACKER_BENCH_PRESS                  = "tracker.sport_bench_press_10011";

    /**
     * Tracker Id for burpee test exercise.
     */
    public static final String TRACKER_BURPEE_TEST                  = "tracker.sport_burpee_test_10010";

    /**
     * Tracker Id for circuit training exercise.
     */
    public static final String TRACKER_CIRCUIT_TRAINING             = "tracker.sport_circuit_training_10007";

    /**
     * Tracker Id for crunch exercise.
     */
    public static final String TRACKER_CRUNCH                       = "tracker.sport_crunch_10023";

    /**
     * Cycling exercise.
     */
    public static final String TRACKER_CYCLING                      = "tracker.sport_cycling";

    /**
     * Tracker Id for others exercise.
     */
    public static final String TRACKER_SPORT_OTHERS                 = "tracker.sport_others";

    /**
     * Tracker Id for miscellaneous exercise.
     */
    public static final String TRACKER_SPORT_MISC                   = "tracker.sport_misc";

    /**
     * Dancing fitness.
     */
    public static final String TRACKER_DANCING                      = "tracker.sport_dancing_8002";

    /**
     * Tracker Id for deadlift exercise.
     */
    public static final String TRACKER_DEADLIFT                     = "tracker.sport_deadlift_10019";

    /**
     * Tracker Id for Elliptical trainer exercise.
     */
    public static final String TRACKER_ELLIPTICAL_TRAINER           = "tracker.sport_elliptical_trainer_15006";

    /**
     * Tracker Id for Exercise bike exercise.
     */
    public static final String TRACKER_EXERCISE_BIKE                = "tracker.sport_exercise_bike_15003";

    /**
     * Tracker Id for Food intake.
     */
    public static final String TRACKER_FOOD                         = "tracker.food";

    /**
     * Tracker Id for front raise exercise.
     */
    public static final String TRACKER_FRONT_RAISE                   = "tracker.sport_front_raise_10021";

    /**
     * Tracker Id for heart rate.
     */
    public static final String TRACKER_HEART_RATE                    = "tracker.heartrate";

    /**
     * Hiking exercise.
     */
    public static final String TRACKER_HIKING                        = "tracker.sport_hiking";

    /**
     * Tracker Id for hula hooping exercise.
     */
    public static final String TRACKER_HULA_HOOPING                  = "tracker.sport_hula_hooping_10003";

    /**
     * Tracker Id for lateral raise exercise.
     */
    public static final String TRACKER_LATERAL_RAISE                 = "tracker.sport_lateral_raise_10022";

    /**
     * Tracker Id for lat pull down exercise.
     */
    public static final String TRACKER_LAT_PULL_DOWN                 = "tracker.sport_lat_pull_down_10018";

    /**
     * Tracker Id for leg curl exercise.
     */
    public static final String TRACKER_LEG_CURL                      = "tracker.sport_leg_curl_10016";

    /**
     * Tracker Id for leg extension exercise.
     */
    public static final String TRACKER_LEG_EXTENSION                 = "tracker.sport_leg_extension_10015";

    /**
     * Tracker Id for leg press exercise.
     */
    public static final String TRACKER_LEG_PRESS                    = "tracker.sport_leg_press_10014";

    /**
     * Tracker Id for leg raise exercise.
     */
    public static final String TRACKER_LEG_RAISE                    = "tracker.sport_leg_raise_10024";

    /**
     * Tracker Id for lunge exercise.
     */
    public static final String TRACKER_LUNGE                        = "tracker.sport_lunge_10013";

    /**
     * Tracker Id for mountain climber exercise.
     */
    public static final String TRACKER_MOUNTAIN_CLIMBER             = "tracker.sport_mountain_climber_10008";

    /**
     * Tracker Id for pedometer.
     */
    public static final String TRACKER_PEDOMETER                = "tracker.pedometer";

    /**
     * Pilates exercise.
     */
    public static final String TRACKER_PILATES                      = "tracker.sport_pilates_9001";

    /**
     * Tracker Id for plank exercise.
     */
    public static final String TRACKER_PLANK                        = "tracker.sport_plank_10025";

    /**
     * Tracker Id for pull up exercise.
     */
    public static final String TRACKER_PULL_UP                      = "tracker.sport_pull_up_10005";

    /**
     * Tracker Id for push up exercise.
     */
    public static final String TRACKER_PUSH_UP                      = "tracker.sport_push_up_10004";

    /**
     * Tracker Id for Rowing machine exercise.
     */
    public static final String TRACKER_ROWING_MACHINE               = "tracker.sport_rowing_machine_15004";

    /**
     * Running exercise.
     */
    public static final String TRACKER_RUNNING                      = "tracker.sport_running";

    /**
     * Tracker Id for shoulder press exercise.
     */
    public static final String TRACKER_SHOULDER_PRESS               = "tracker.sport_shoulder_press_10020";

    /**
     * Tracker Id for sit up exercise.
     */
    public static final String TRACKER_SIT_UP                       = "tracker.sport_sit_up_10006";

    /**
     * Tracker Id for skipping exercise.
     */
    public static final String TRACKER_SKIPPING                     = "tracker.sport_skipping_10002";

    /**
     * Tracker Id for Sleep monitor.
     */
    public static final String TRACKER_SLEEP                        = "tracker.sleep";

    /**
     * Tracker Id for SpO2.
     */
    public static final String TRACKER_SP02                         = "tracker.spo2";

    /**
     * Tracker Id for squat exercise.
     */
    public static final String TRACKER_SQUAT                        = "tracker.sport_squat_10012";

    /**
     * Tracker Id for star jump exercise.
     */
    public static final String TRACKER_STAR_JUMP                    = "tracker.sport_star_jump_10009";

    /**
     * Tracker Id for step machine exercise.
     */
    public static final String TRACKER_STEP_MACHINE                 = "tracker.sport_step_machine_15001";

    /**
     * Tracker Id for Stress monitor.
     */
    public static final String TRACKER_STRESS                       = "tracker.stress";

    /**
     * Stretching fitness.
     */
    public static final String TRACKER_STRETCHING                   = "tracker.sport_stretching_10001";

    /**
     * Swimming exercise.
     */
    public static final String TRACKER_SWIMMING                     = "tracker.sport_swimming_14001";

    /**
     * Tracker Id for Temperature and humidity monitor.
     */
    public static final String TRACKER_THERMO_HYGROMETER            = "tracker.thermohygrometer";

    /**
     * Tracker Id for Treadmill exercise.
     */
    public static final String TRACKER_TREADMILL                    = "tracker.sport_treadmill_15005";

    /**
     * Tracker Id for UV monitor.
     */
    public static final String TRACKER_UV                           = "tracker.uv";

    /**
     * Walking exercise.
     */
    public static final String TRACKER_WALKING                      = "tracker.sport_walking";

    /**
     * Tracker Id for Water intake.
     */
    public static final String TRACKER_WATER                        = "tracker.water";

    /**
     * Tracker Id for Weight.
     */
    public static final String TRACKER_WEIGHT                       = "tracker.weight";

    /**
     * Tracker Id for Weight machine exercise.
     */
    public static final String TRACKER_WEIGHT_MACHINE               = "tracker.sport_weight_machine_15002";

    /**
     * Yoga fitness.
     */
    public static final String TRACKER_YOGA                         = "tracker.sport_yoga_9002";


    /**
     * Key to start the S Health Application which has selected menu.
     */
    public static final String LAUNCH_OPTION_KEY_LANDING_MENU       = "destination_menu";

    /**
     * Value to start the S Health Application which has "Today" menu.
     */
    public final static String LAUNCH_OPTION_VALUE_TODAY            = "today";
    /**
     * Value to start the S Health Application which has "Trend" menu.
     */
    public final static String LAUNCH_OPTION_VALUE_TREND            = "trend";
    /**
     * Value to start the S Health Application which has "Track" menu.
     */
    public final static String LAUNCH_OPTION_VALUE_TRACK            = "track";
    /**
     * Value to start the S Health Application which has "Record" menu.
     */
    public final static String LAUNCH_OPTION_VALUE_RECORD           = "record";
    /**
     * Value to start the S Health Application which has "Pacer" menu.
     */
    public final static String LAUNCH_OPTION_VALUE_PACER            = "pacer";
    /**
     * Value to start the S Health Application which has "Route" menu.
     */
    public final static String LAUNCH_OPTION_VALUE_ROUTE            = "route";
    /**
     * Value to start the S Health Application which has "Target" menu.
     */
    public final static String LAUNCH_OPTION_VALUE_TARGET           = "target";
    /**
     * Value to start the S Health Application which has "Reward" menu.
     */
    public final static String LAUNCH_OPTION_VALUE_REWARD           = "reward";

    /**
     * Key for the record id passed when starting the S Health Application.
     */
    public final static String LAUNCH_OPTION_KEY_RECORD_ID          = "record_id";

    /**
     * Value to start the S Health Application which has manual data input of exercise tracker.
     */
    public final static String LAUNCH_OPTION_VALUE_INPUT_DATA       = "input_data";

    /**
     * Value to start the S Health Application which has auto pause feature of exercise tracker.
     */
    public final static String LAUNCH_OPTION_VALUE_AUTO_PAUSE       = "auto_pause";

    /**
     * Holds the application context rather than the context that was passed in, and is assigned
     * only after every constructor check has passed.
     */
    private Context mContext;
    /**
     * Copied from shared preferences; the constructor throws when it is false, so any instance
     * that was built holds true.
     */
    private boolean mIsInitialized = false;
    /**
     * The caller's package name, which the constructor requires to be non-null and non-empty.
     */
    private String mPackageName = null;


    /**
     * Each failure surfaces as IllegalArgumentException, so callers handle one exception type. The
     * order matters: null context, then application context, resources, package name, preferences,
     * and the initialization flag last.
     */
    public PrivateTrackerManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null.");
        }

        // getApplicationContext can throw NullPointerException on a wrapper with no base context;
        // the catch turns that into the same IllegalArgumentException as a null result.
        Context contextLocal = null;
        try {
            contextLocal = context.getApplicationContext();
        }
        catch (NullPointerException e) {
            throw new IllegalArgumentException("context is invalid.");
        }

        if (contextLocal == null) {
            throw new IllegalArgumentException("context is invalid.");
        }

        // Resources are only checked for presence here; failing early keeps a broken context out
        // of the later TrackerInfo construction.
        Resources resources = null;
        try {
            resources = contextLocal.getResources();
        } catch (NullPointerException e) {
            throw new IllegalArgumentException("context is invalid. - resources is null");
        }

        if (resources == null) {
            throw new IllegalArgumentException("context is invalid. - resources is null");
        }

        try {
            mPackageName = contextLocal.getPackageName();
        } catch (NullPointerException e) {
            throw new IllegalArgumentException("context is invalid. - package name is null");
        }

        if (mPackageName == null || mPackageName.isEmpty()) {
            throw new IllegalArgumentException("context is invalid. - package name is null");
        }

        // MODE_MULTI_PROCESS makes the platform reload the "sdk_shealth" file, so a flag written
        // by another process is seen here.
        SharedPreferences sp = contextLocal.getSharedPreferences("sdk_shealth", Context.MODE_MULTI_PROCESS);
        if (sp == null) {
            throw new IllegalArgumentException("context is invalid. - SharedPreferences is null");
        }

        // Defaults to false, so a missing key counts the same as an explicit false and makes the
        // constructor throw.
        mIsInitialized = sp.getBoolean("is_initialized", false);

        if (!mIsInitialized) {
            throw new IllegalArgumentException("Shealth is not initialized.");
        }

        // Assigned last, so a constructor that throws never leaves an object holding a context.
        mContext = contextLocal;
    }

    /**
     * Returns a new list that is never null. It stays empty when the version check fails, the
     * query returns null, or no row qualifies.
     */
    public ArrayList<TrackerInfo> getAvailableTrackers() {
        ArrayList<TrackerInfo> trackerList = new ArrayList<TrackerInfo>();

        if (VersionCheckUtil.isValidVersion(mContext, 1002000)) {
            ContentResolver resolver = mContext.getContentResolver();
            if (resolver == null) {
                throw new IllegalStateException("context is invalid. - contentResolver is null");
            }

            // A row is kept only when its type is TRACKER, it belongs to SHEALTH_PACKAGE_NAME,
            // availability and show_on_library are both "1", and its id is neither
            // TRACKER_SPORT_OTHERS nor TRACKER_SPORT_MISC.
            String selection 		    = "type =? AND " +
                    "package_name =? AND " +
                    "availability =? AND " +
                    "show_on_library =? AND " +
                    "tile_controller_id !=? AND " +
                    "tile_controller_id !=? ";

            // The arguments bind to the "?" placeholders in order, so their position must match
            // the selection string exactly.
            String[] selectionArgs	    = {TYPE_TRACKER, SHEALTH_PACKAGE_NAME, "1", "1", TRACKER_SPORT_OTHERS, TRACKER_SPORT_MISC};
            // A null projection returns every column, which the getColumnIndex lookups below rely
            // on.
            Cursor cursor 		        = resolver.query(TrackerContract.TrackerInfo.CONTENT_URI, null, selection, selectionArgs, null);

            // A null cursor is treated like an empty result and yields the empty list.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        // Columns are looked up by name on each row, so a change of column order
                        // in the provider does not affect the result.
                        String activityName 				= cursor.getString(cursor.getColumnIndex("introduction_activity_name"));
                        String trackerId 		            = cursor.getString(cursor.getColumnIndex("tile_controller_id"));
                        String displayNameResourceName 		= cursor.getString(cursor.getColumnIndex("display_name_resource"));
                        String iconResourceName 			= cursor.getString(cursor.getColumnIndex("icon_resource"));

                        // A row is skipped when any of the four fields is null or empty. For
                        // example, a row whose icon_resource is "" is dropped, and the loop moves
                        // on to the next row.
                        if (activityName != null && !activityName.isEmpty() &&
                                trackerId != null && !trackerId.isEmpty() &&
                                displayNameResourceName != null && !displayNameResourceName.isEmpty() &&
                                iconResourceName != null && !iconResourceName.isEmpty() )
                        {
                            TrackerInfoImpl trackerInfoImpl = new TrackerInfoImpl();
                            trackerInfoImpl.trackerId = trackerId;
                            trackerInfoImpl.displayNameResourceName = displayNameResourceName;
                            trackerInfoImpl.iconResourceName = iconResourceName;

                            // Only the id and the two resource names are filled in here;
                            // availability and subscription data are read only by getTrackerImpl.
                            TrackerInfo tracker = new TrackerInfo(mContext, trackerInfoImpl);

                            trackerList.add(tracker);
                        }
                        // The cursor advances on every pass, including skipped rows, so the loop
                        // ends at isAfterLast.
                        cursor.moveToNext();
                    }

                    // The cursor is closed on both branches, whether or not it held any rows.
                    cursor.close();
                } else {
                    cursor.close();
                }
            }
        }
        return trackerList;
    }

    /**
     * Returns null when the version check fails or getTrackerImpl finds no complete matching row.
     * A null id makes getTrackerImpl throw IllegalArgumentException.
     */
    public TrackerInfo getTrackerInfo(String trackerId) {
        TrackerInfo ti = null;

        if (VersionCheckUtil.isValidVersion(mContext, 1002000)) {
            TrackerInfoImpl trackerInfoImple = getTrackerImpl(trackerId);
            if (trackerInfoImple == null) {
                Log.d(TAG, "TrackerInfo is invalid.");
            } else {
                ti = new TrackerInfo(mContext, trackerInfoImple);
            }
        }
        return ti;
    }

    /**
     * With isNeededValidationTrackerId false, as InternalTrackerManager passes it, any non-null id
     * string reaches the provider lookup, and the lookup alone decides whether it is valid.
     */
    public void startActivity(Activity activity, String trackerId, Intent intent, boolean isNeededValidationTrackerId) {

        if (VersionCheckUtil.isValidVersion(mContext, 1002000)) {
            String introductionActivityName = null;

            // Checked before Validator is called, so a null id always produces this message.
            if (trackerId == null) {
                throw new IllegalArgumentException("tracker id is null");
            }

            if (isNeededValidationTrackerId && !Validator.isValidTrackerId(trackerId))
                throw new IllegalArgumentException("invalid tracker id : " + trackerId);

            if (activity == null) {
                throw new IllegalArgumentException("context is invalid");
            }

            // The package manager comes from the activity and is used both to find the target app
            // and to get its launcher intent.
            PackageManager pm = activity.getPackageManager();
            if (pm == null) {
                throw new IllegalArgumentException("context is invalid. - packageManager is null");
            }

            try {
                // A missing target package throws NameNotFoundException, which the outer catch
                // logs; the method then returns without launching and without throwing.
                ApplicationInfo shealthApplicationInfo = pm.getApplicationInfo(SHEALTH_PACKAGE_NAME, PackageManager.GET_META_DATA);
                if (shealthApplicationInfo == null) {
                    throw new IllegalArgumentException("context is invalid. - applicationInfo is null");
                }

                if (mContext == null) {
                    throw new IllegalArgumentException("context is invalid");
                }

                // The provider query ignores availability, so a tracker that is not available is
                // still found here and rejected on the next check.
                TrackerInfoImpl trackerInfoImpl = getTrackerImpl(trackerId);
                if (trackerInfoImpl == null) {
                    Log.d(TAG, "TrackerInfo is invalid.");
                    throw new IllegalArgumentException("invalid tracker id.");
                }

                // For example, a row whose availability is 0 produces IllegalStateException rather
                // than IllegalArgumentException.
                if (trackerInfoImpl.availability <= 0) {
                    throw new IllegalStateException("tracker is not available");
                }

                // The introduction activity is the default target, replaced below only for
                // unsubscribed trackers whose ids fail Validator.
                introductionActivityName = trackerInfoImpl.introductionActivityName;

                // For an UNSUBSCRIBED tracker, an id that passes Validator is subscribed through
                // the provider and keeps its introduction activity. Any other id switches to its
                // subscription activity if one is set, and otherwise keeps the introduction
                // activity and logs the problem.
                if (trackerInfoImpl.subscriptionState.equalsIgnoreCase("UNSUBSCRIBED")) {
                    if (Validator.isValidTrackerId(trackerId)) {
                        subscribe(trackerId);
                    } else {
                        if (trackerInfoImpl.subscriptionActivityName == null || trackerInfoImpl.subscriptionActivityName.isEmpty())
                            Log.d(TAG, "Subscription is invalid.");
                        else
                            introductionActivityName = trackerInfoImpl.subscriptionActivityName;
                    }
                }

                // This changes the intent the caller passed in, and it does so before the
                // activity-name check that can still throw.
                intent.setAction(ACTION_SERVICE_LAUNCH);

                if (introductionActivityName == null || introductionActivityName.isEmpty()) {
                    throw new IllegalArgumentException("TrackerInfo (Activity Name) is invalid.");
                }
                // The explicit component pairs the installed target package with the activity name
                // read from the provider.
                intent.setClassName(shealthApplicationInfo.packageName, introductionActivityName);

                // The calling and target extras let the receiving activity identify the caller and
                // the tracker being requested.
                intent.putExtra(EXTRA_KEY_CALLING_PACKAGE_NAME, activity.getPackageName());
                intent.putExtra(EXTRA_KEY_CALLING_COMPONENT_NAME, activity.getComponentName().getClassName());
                intent.putExtra(EXTRA_KEY_TARGET_PACKAGE_NAME, SHEALTH_PACKAGE_NAME);
                intent.putExtra(EXTRA_KEY_TARGET_TRACKER_ID, trackerId);

                // A landing menu already set by the caller is kept. For example, an intent
                // carrying destination_menu=trend still opens on trend; without one, it opens on
                // track.
                if (!intent.hasExtra(LAUNCH_OPTION_KEY_LANDING_MENU)) {
                    intent.putExtra(LAUNCH_OPTION_KEY_LANDING_MENU, LAUNCH_OPTION_VALUE_TRACK);
                }

                // When the caller is the target app itself, the tracker intent is started as it
                // is.
                Intent launchIntent = intent;
                if (activity.getPackageName().equals(shealthApplicationInfo.packageName)) {
                    Log.d(TAG, "startActivity is called on S Health");
                } else {
                    // Launch S Health itself and hand over the tracker intent to it
                    launchIntent = pm.getLaunchIntentForPackage(shealthApplicationInfo.packageName);
                    // From another package, the target app's launcher intent is started in a new,
                    // cleared task, and the tracker intent rides inside it under
                    // EXTRA_KEY_LAUNCH_INTENT.
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    launchIntent.putExtra(EXTRA_KEY_LAUNCH_INTENT, intent);
                    launchIntent.putExtra(EXTRA_KEY_LAUNCH_BY_SDK, false);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                try {
                    // A missing activity is reported to the user with a short Toast instead of an
                    // exception.
                    activity.startActivity(launchIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "Activity not found", Toast.LENGTH_SHORT).show();
                }


            } catch (PackageManager.NameNotFoundException e) {
                // Only logged; the caller gets no exception and no launch.
                Log.d(TAG, "SHealth is not installed");
            }

        }
    }

    /**
     * Returns the first row whose id matches case-insensitively and whose introduction activity,
     * display name and icon are all non-empty. A null id or an unusable context throws
     * IllegalArgumentException.
     */
    protected TrackerInfoImpl getTrackerImpl(String trackerId) {

        if (trackerId == null) {
            throw new IllegalArgumentException("tracker id is null");
        }

        if (mContext == null) {
            throw new IllegalArgumentException("context is invalid");
        }

        ContentResolver resolver = mContext.getContentResolver();
        if (resolver == null) {
            throw new IllegalArgumentException("context is invalid. - contentResolver is null");
        }

        // Unlike getAvailableTrackers, this query does not filter on type or availability, so
        // startActivity can tell an unavailable tracker apart from an unknown one.
        String selection 		    = "tile_controller_id =? AND " +
                "package_name =? AND " +
                "show_on_library =?";

        String[] selectionArgs	    = {trackerId, SHEALTH_PACKAGE_NAME, "1"};
        Cursor cursor 		        = resolver.query(TrackerContract.TrackerInfo.CONTENT_URI, null, selection, selectionArgs, null);

        // A null cursor returns null, the same as no match, which callers turn into a log entry or
        // an exception.
        if (cursor == null) {
            Log.d(TAG, "null result");
            return null;
        }

        TrackerInfoImpl trackerInfoImpl = null;

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String tileControllerId 		        = cursor.getString(cursor.getColumnIndex("tile_controller_id"));

                // Each row's id is compared again, ignoring case, and rows with a null id are
                // skipped.
                if (tileControllerId != null && tileControllerId.equalsIgnoreCase(trackerId)) {

                    String displayNameResourceName 		= cursor.getString(cursor.getColumnIndex("display_name_resource"));
                    String iconResourceName 			= cursor.getString(cursor.getColumnIndex("icon_resource"));
                    String activityName 				= cursor.getString(cursor.getColumnIndex("introduction_activity_name"));
                    String subscriptionState            = cursor.getString(cursor.getColumnIndex("subscription_state"));
                    String subscriptionActivityName     = cursor.getString(cursor.getColumnIndex("subscription_activity_name"));
                    // The availability column is read as an int; startActivity treats a value of 0
                    // or less as unavailable.
                    int trackerAvailability             = cursor.getInt(cursor.getColumnIndex("availability"));

                    // The subscription fields may be null; only the three display and launch
                    // fields are required.
                    if (activityName != null && !activityName.isEmpty() &&
                            displayNameResourceName != null && !displayNameResourceName.isEmpty() &&
                            iconResourceName != null && !iconResourceName.isEmpty() )
                    {
                        trackerInfoImpl = new TrackerInfoImpl();
                        trackerInfoImpl.trackerId = tileControllerId;
                        trackerInfoImpl.displayNameResourceName = displayNameResourceName;
                        trackerInfoImpl.iconResourceName = iconResourceName;
                        trackerInfoImpl.introductionActivityName = activityName;
                        trackerInfoImpl.subscriptionState = subscriptionState;
                        trackerInfoImpl.subscriptionActivityName = subscriptionActivityName;
                        trackerInfoImpl.availability = trackerAvailability;
                        // The break leaves the loop at the first complete match; the cursor is
                        // still closed at the next step after the loop.
                        break;
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
        } else {
            cursor.close();
            Log.d(TAG, "empty result");
            return null;
        }

        // This can still be null when rows came back but none matched or none was complete.
        return trackerInfoImpl;
    }

    /**
     * Asks the provider, through ContentResolver.call, to run its "subscribe" method, passing the
     * tracker id as the argument and no extras. It returns quietly when no resolver is available.
     */
    private void subscribe(String trackerId) {
        if (mContext == null) {
            throw new IllegalArgumentException("context is invalid");
        }

        if (trackerId == null || trackerId.isEmpty()) {
            throw new IllegalArgumentException("context is invalid. - trackerId is null");
        }

        ContentResolver resolver = mContext.getContentResolver();
        if (resolver == null) {
            return;
        }

        resolver.call(TrackerContract.CONTENT_URI, "subscribe", trackerId, null);
    }

    /**
     * Sends "unsubscribe" the same way subscribe sends "subscribe", with the same argument checks
     * and the same quiet return when no resolver is available.
     */
    private void unsubscribe(String trackerId) {
        if (mContext == null) {
            throw new IllegalArgumentException("context is invalid");
        }

        if (trackerId == null || trackerId.isEmpty()) {
            throw new IllegalArgumentException("context is invalid. - trackerId is null");
        }

        ContentResolver resolver = mContext.getContentResolver();
        if (resolver == null) {
            return;
        }

        resolver.call(TrackerContract.CONTENT_URI, "unsubscribe", trackerId, null);
    }
}

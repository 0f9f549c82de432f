/*
 * Displays a day's activity summary received from a paired wearable: calories, steps, floors,
 * heart rate, sleep, water and caffeine tiles above a list of workouts. Pull-to-refresh in
 * onResume checks the connected device, then fetchSummaryValue either renders a summary held in
 * the in-memory cache or starts a sync service, and setVoltSyncResult applies an outcome by
 * storing it in memory, SharedPreferences and the disk cache before drawing it with
 * setMainContentView. When the device is not connected or a sync fails, showNoDataLayout falls
 * back to the disk-cached summary if its summary time passes isValidDiskCache. One single-thread
 * executor opens the disk cache first, so every task queued on it later runs after the cache is
 * assigned. An animated sync bar is pushed in above the content and removed either by a result or
 * by a 10-second timer.
 */
package com.samsung.accessory.goproviders.shealthproviders.plugintracker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.ActionMessage;
import com.samsung.accessory.goproviders.shealthproviders.mobileconnection.MobileConnectionIntentService;
import com.samsung.accessory.goproviders.shealthproviders.plugintracker.cache.DiskLruCache;
import com.samsung.accessory.goproviders.shealthproviders.plugintracker.cache.ExpirableLruCache;
import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.accessory.goproviders.shealthproviders.util.WearableViewerUtil;
import com.samsung.accessory.goproviders.shealthproviders.view.CustomSwipeLayout;
import com.samsung.accessory.goproviders.shealthproviders.view.SwipeRefreshLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fields hold views looked up once in onCreate, three caches (memory, disk, and preference keys
 * pointing into them) and the sync-bar state shared by the show and hide methods.
 */
public class WearableSummaryActivity extends FragmentActivity
{
	private static final String TAG = "SHealth_Provider - " + WearableSummaryActivity.class.getSimpleName();
	ListView summaryList;
	private WorkoutSummaryDataAdapter mWorkoutSummaryAdapter;
	private TextView mTotalCalorieTextView;
	private TextView mHrTextView;
	private TextView mSleepHourTextView;
	private TextView mSleepHourUnitTextView;
	private TextView mSleepMinsUnitTextView;
	private TextView mSleepMinsTextView;
	private TextView mPedoTextView;
	private TextView mPedoGoalTextView;
	private TextView mFloorTextView;
	private TextView mFloorGoalTextView;
	private TextView mHrUnitTextView;
	private TextView mWaterTextView;
	private TextView mWaterGoalTextView;
	private TextView mCaffeineTextView;
	private TextView mCaffeineGoalTextView;
	private CustomSwipeLayout mSwipeRefreshLayout;
	private CustomSwipeLayout mNodataSwipeRefreshLayout;
	/**
	 * True from the moment showWearableSyncBar starts sliding the bar in until hideWearableSyncBar
	 * removes it; both methods use it to skip repeated shows and hides.
	 */
	private boolean mIsRefreshShowing = false;

	private static int HIDE_MENU = 1;
	private static int SHOW_MENU = 2;
	private int mMenuState = HIDE_MENU;

	private ActionBar mActionBar;
	/**
	 * Written only by ActionMessageThread with whatever the disk cache returned for the stored
	 * disk key, so it may be null.
	 */
	private ActionMessage mDisckCachedMsg;
	/**
	 * Static reference to the live activity, set in onCreate and cleared in onDestroy only when it
	 * still points at the instance being destroyed.
	 */
	private static WearableSummaryActivity mInstance;
	LinearLayout mMainContainer;
	static final String EXTRA_MESSAGE = "dummy_request";
	/**
	 * Set true each time the sync bar begins to slide in; it is static, so the value outlives a
	 * single activity instance.
	 */
	static boolean mRequestToSync = false;
	/**
	 * Single worker thread; because tasks run in submission order, the disk-cache open queued in
	 * onCreate finishes before any task queued afterwards by showNoDataLayout.
	 */
	private ExecutorService executor;
	private DiskLruCache mDiskLruCache;

	LinearLayout mSyncView;
	private LinearLayout mStepsLayout;
	private LinearLayout mFloorLayout;
	private LinearLayout mHrLayout;
	private LinearLayout mSleepLayout;
	private LinearLayout mWaterLayout;
	private LinearLayout mCaffeineLayout;
	private LinearLayout mCalorieLayout;
	private LinearLayout mWaterNoDataLayout;
	private LinearLayout mCaffeineNoDataLayout;
	private LinearLayout mHrNoDataLayout;
	private LinearLayout mSleepNoDataLayout;
	private LinearLayout mTodaysSummaryLayout;
	/**
	 * Keyed by the summary id; fetchSummaryValue treats a null lookup as an expired or missing
	 * entry and starts a new sync.
	 */
	private ExpirableLruCache<String, ActionMessage> mSummaryCache;
	private static final String DISK_CACHE_SUBDIR = "summary_data";
	private static final int DISK_CACHE_SIZE = 1024 * 1024; // 1MB
	/**
	 * Monitor guarding mDiskLruCache and mDiskCacheStarting; the init task notifies on it so
	 * getActionMessageFromDiskCache can stop waiting.
	 */
	private final Object mDiskCacheLock = new Object();
	/**
	 * Starts true and is cleared once, inside the lock, after DiskLruCache.open has run; readers
	 * loop on it rather than checking mDiskLruCache for null.
	 */
	private boolean mDiskCacheStarting = true;
	private static final String TAG_WEARABLE_SYNC = "WEARABLE_SYNC";
	/**
	 * The auto-hide runnable reaches the activity through this weak reference and does nothing
	 * once get returns null.
	 */
	private final WeakReference<WearableSummaryActivity> mWearableSummaryWeakReference = new WeakReference<WearableSummaryActivity>(this);
	/**
	 * Bound to the main looper, so the delayed hide runs on the UI thread whichever thread posts
	 * it.
	 */
	private Handler mWearableSyncHandler = new Handler(Looper.getMainLooper());
	private Runnable mWearableSyncRunnable = new Runnable() {
		@Override
		public void run() {
			WearableSummaryActivity activity = mWearableSummaryWeakReference.get();
			if(activity != null) {
				activity.hideWearableSyncBar();
			}
		}
	};


	/**
	 * Binds every tile, talkback and no-data view by tag inside mainContainer, builds the memory
	 * cache, and queues the disk-cache open; no data is fetched here, that starts from the refresh
	 * listener set in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WLOG.d(TAG, "onCreate()");

		mActionBar = getActionBar();
		mActionBar.setTitle(R.string.wearable_viewer_new_gear_fit_display_name);

		setContentView(R.layout.activity_wearable_summary);

		// Published before the views are bound, so a caller using getInstance during the rest of
		// onCreate can reach an activity whose fields are still null.
		mInstance = this;
		mSwipeRefreshLayout = (CustomSwipeLayout) findViewById(R.id.swipe_refresh_layout);
		mNodataSwipeRefreshLayout = (CustomSwipeLayout) findViewById(R.id.no_data_swipe_refresh_layout);

		mMainContainer = (LinearLayout) findViewById(R.id.mainContainer);
		// Views are found with findViewWithTag on the container, so the layout must carry exactly
		// these tag strings; a missing tag leaves the field null and the first setText or
		// setVisibility on it throws.
		mTodaysSummaryLayout = (LinearLayout) mMainContainer.findViewWithTag("todays_summary");

		mTotalCalorieTextView = (TextView) mMainContainer.findViewWithTag("calorie");
		mPedoTextView = (TextView) mMainContainer.findViewWithTag("step");
		mPedoGoalTextView = (TextView) mMainContainer.findViewWithTag("step_goal");
		mFloorTextView = (TextView) mMainContainer.findViewWithTag("floor");
		mFloorGoalTextView = (TextView) mMainContainer.findViewWithTag("floor_goal");
		mHrTextView = (TextView) mMainContainer.findViewWithTag("hr");
		mHrUnitTextView = (TextView) mMainContainer.findViewWithTag("hr_unit");
		mSleepHourTextView = (TextView) mMainContainer.findViewWithTag("sleep_hour");
		mSleepHourUnitTextView = (TextView) mMainContainer.findViewWithTag("sleep_hour_unit");
		mSleepMinsUnitTextView = (TextView) mMainContainer.findViewWithTag("sleep_mins_unit");
		mSleepMinsTextView = (TextView) mMainContainer.findViewWithTag("sleep_mins");
		mWaterTextView = (TextView) mMainContainer.findViewWithTag("water");
		mWaterGoalTextView = (TextView) mMainContainer.findViewWithTag("water_goal");
		mCaffeineTextView = (TextView) mMainContainer.findViewWithTag("caffeine");
		mCaffeineGoalTextView = (TextView) mMainContainer.findViewWithTag("caffeine_goal");

		// Talkback and no data layouts
		mCalorieLayout = (LinearLayout) mMainContainer.findViewWithTag("calorie_talkback");
		mStepsLayout = (LinearLayout) mMainContainer.findViewWithTag("step_talkback");
		mFloorLayout = (LinearLayout) mMainContainer.findViewWithTag("floor_talkback");
		mHrLayout = (LinearLayout) mMainContainer.findViewWithTag("hr_talkback");
		mSleepLayout = (LinearLayout) mMainContainer.findViewWithTag("sleep_talkback");
		mWaterLayout = (LinearLayout) mMainContainer.findViewWithTag("water_talkback");
		mCaffeineLayout = (LinearLayout) mMainContainer.findViewWithTag("caffeine_talkback");
		mHrNoDataLayout = (LinearLayout) mMainContainer.findViewWithTag("hr_nodata");
		mSleepNoDataLayout = (LinearLayout) mMainContainer.findViewWithTag("sleep_nodata");
		mWaterNoDataLayout = (LinearLayout) mMainContainer.findViewWithTag("water_nodata");
		mCaffeineNoDataLayout = (LinearLayout) mMainContainer.findViewWithTag("caffeine_nodata");

		mSummaryCache = new ExpirableLruCache<String, ActionMessage>(10, 60000L);
		summaryList = (ListView) findViewById(R.id.workout_list);

        // Created before the disk-cache task is queued; the same executor later serialises
        // showNoDataLayout work behind that task.
        executor = Executors.newSingleThreadExecutor();

		File cacheDir = getDiskCacheDir(this, DISK_CACHE_SUBDIR);
        WLOG.d(TAG, "cacheDir : " + cacheDir.getAbsolutePath());
        // InitDisCacheThread is passed as a plain Runnable, so its run body executes on the
        // executor's worker and no thread with its own name is started.
        executor.execute(new InitDisCacheThread(cacheDir));
	}

	/**
	 * Chooses between a cached render and a network sync: the preference key names the last
	 * summary id, and only when the memory cache still returns a message for it is the sync
	 * skipped.
	 */
	private void fetchSummaryValue() {
		WLOG.d(TAG, "fetchSummaryValue()");
		// Holds the two keys written in setVoltSyncResult: memory_cache_data_key is the bare
		// summary id, disk_cache_data_key is that id with a millisecond time appended.
		SharedPreferences settings = getSharedPreferences("WearableSummaryDataPreferenceKey", Context.MODE_PRIVATE);
		if(settings != null) {
			String dataUuidKey = settings.getString("memory_cache_data_key", null);
			if(dataUuidKey != null) {
				// Check memory-cache
				WLOG.d(TAG, "fetchSummaryValue() : Existing cached summary dataUuid.");
				ActionMessage msg = mSummaryCache.get(dataUuidKey);
				if(msg != null) {
					WLOG.d(TAG, "fetchSummaryValue() : Existing valid cached data.");
					// The syncing bar is shown even for a cache hit; the render that follows
					// schedules its removal one second later through setVoltSyncResult.
					showWearableSyncBar(null, "Gear Fit2");
					setVoltSyncResult(msg, true, true);
				} else {
					WLOG.d(TAG,  "fetchSummaryValue() : Cached data is expired. request Sync start.");
					// A stored key whose entry has dropped out of the memory cache leads to the
					// same fresh sync as having no key at all.
					requestSyncToGearFit2();
				}
			} else {
				WLOG.d(TAG,  "fetchSummaryValue() : Not having cached summary dataUuid.");
				requestSyncToGearFit2();
			}
		} else {
			WLOG.d(TAG,  "fetchSummaryValue() : There are no cached data. request Sync start.");
			requestSyncToGearFit2();
		}
	}

	/**
	 * Re-enables refresh globally each time the activity resumes and re-attaches the listener that
	 * decides between a sync and the offline fallback.
	 */
	@Override
	protected void onResume() {
		WLOG.d(TAG, "onResume()");
		super.onResume();

		// setRefreshEnabled is static on CustomSwipeLayout, so it affects both the main and the
		// no-data swipe layouts.
		CustomSwipeLayout.setRefreshEnabled(true);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The connected-device name must equal this exact string; any other name,
				// including a different capitalisation or null, takes the not-connected path.
				if(!"Gear Fit2".equals(FunctionUtil.getConnectedDeviceName())) {
					WLOG.d(TAG, "onResume() : GearFit2 Not connected");
					CustomSwipeLayout.setRefreshEnabled(false);
					mSwipeRefreshLayout.setRefreshing(false);
					// A non-null message puts the sync bar into its error mode with a button,
					// rather than the progress mode used while syncing.
					showWearableSyncBar(getString(R.string.wearable_viewer_not_connected, "Gear fit2"), null);
					showNoDataLayout(true);
				} else {
					WLOG.d(TAG, "onResume() :fetchSummaryValue");
					fetchSummaryValue();
				}
			}
		});

		// Starts the spinner as soon as the screen resumes; the listener above is what clears it
		// on both branches.
		mSwipeRefreshLayout.setRefreshing(true);
	}

	/**
	 * Returns the instance set in onCreate, or null before any onCreate has run or after its onDestroy.
	 */
	public static WearableSummaryActivity getInstance() {
		return mInstance;
	}

	/**
	 * Applies the outcome of a sync; isSucceed false shows the not-connected bar and the offline
	 * fallback, and fromCache true skips persisting because the message was already stored when
	 * first received.
	 */
	public void setVoltSyncResult(ActionMessage msg, boolean isSucceed, boolean fromCache) {
		if (isSucceed) {
			// Persisting needs summary_data to have at least one element; index 0 is the only
			// summary read anywhere in this class.
			if(!fromCache) {
				SharedPreferences settings = getSharedPreferences("WearableSummaryDataPreferenceKey", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// The memory cache and the preference key share the bare summary id, so
				// fetchSummaryValue can find this entry on the next refresh.
				mSummaryCache.put(msg.getData().summary_data[0].getId(), msg);
				editor.putString("memory_cache_data_key", msg.getData().summary_data[0].getId());
				// The disk key is the id with the current epoch milliseconds concatenated, e.g. id
				// "abc" at time 1234 gives "abc1234", so each fresh sync writes under a new key.
				String diskCacheKey = msg.getData().summary_data[0].getId() + System.currentTimeMillis();
				editor.putString("disk_cache_data_key", diskCacheKey);
				editor.commit();
				WLOG.d(TAG, "setVoltSyncResult() : mDiskLruCache.putActionMsg -> id : " + diskCacheKey + ", msg -> " + new Gson().toJson(msg));
				// clearCache runs before the put, and the preference now points at the new disk
				// key; this method relies on mDiskLruCache having been assigned by the init task.
				mDiskLruCache.clearCache();
				mDiskLruCache.putActionMsg(diskCacheKey, new Gson().toJson(msg));
			}

			// The spinner is stopped before rendering so it does not keep spinning over the
			// updated tiles.
			mSwipeRefreshLayout.setRefreshing(false);

			setMainContentView(msg);
			showMainContents();
		} else {
			// On failure, refresh is re-enabled and showNoDataLayout(false) attaches a listener on
			// the no-data layout that can retry the sync.
			CustomSwipeLayout.setRefreshEnabled(true);
			mSwipeRefreshLayout.setRefreshing(false);
			showWearableSyncBar(getString(R.string.wearable_viewer_not_connected, "Gear fit2"), null);
			showNoDataLayout(false);
		}
		// A Handler created without a looper binds to the calling thread's looper, so this method
		// must be called on a thread that has one; the sync bar is removed one second after either
		// outcome.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideWearableSyncBar();
			}
		}, 1000L);
	}

	/**
	 * Renders one summary: subtitle with the update time, each metric tile with its talkback
	 * description, and a fresh workout adapter; every value comes from summary_data[0], and the
	 * boxed numbers are unboxed in comparisons, so each must be non-null.
	 */
	private void setMainContentView(ActionMessage msg) {
		// Update time
		mActionBar.setSubtitle(String.format(getResources().
				getString(R.string.wearable_viewer_updated), WearableViewerUtil.getUpdateTimeFormat(this, msg.getTimeStamp())));

		Integer calorie = msg.getData().summary_data[0].sum_calorie;
		Integer steps = msg.getData().summary_data[0].steps.steps;
		Integer steps_goal = msg.getData().summary_data[0].steps.goal;
		Integer floor = msg.getData().summary_data[0].floor.floors;
		Integer floor_goal = msg.getData().summary_data[0].floor.goal;
		Integer hr_value = msg.getData().summary_data[0].hrm_last_value;
		Long sleep_duration = msg.getData().summary_data[0].sleep_duration;
		Integer water = msg.getData().summary_data[0].water.water_value;
		Integer water_goal = msg.getData().summary_data[0].water.goal;
		Integer caffeine = msg.getData().summary_data[0].caffeine.caffeine_value;
		Integer caffeine_goal = msg.getData().summary_data[0].caffeine.goal;

		// All data layouts are made visible and all no-data layouts hidden first, so a metric that
		// showed no data in an earlier render is shown again when it now has a value.
		mTodaysSummaryLayout.setVisibility(View.VISIBLE);

		mHrNoDataLayout.setVisibility(View.GONE);
		mHrLayout.setVisibility(View.VISIBLE);

		mSleepNoDataLayout.setVisibility(View.GONE);
		mSleepLayout.setVisibility(View.VISIBLE);

		mWaterNoDataLayout.setVisibility(View.GONE);
		mWaterLayout.setVisibility(View.VISIBLE);

		mCaffeineNoDataLayout.setVisibility(View.GONE);
		mCaffeineLayout.setVisibility(View.VISIBLE);

		// Without sleep duration, show the sleep no data layout.
			if(sleep_duration > 0) {
				// Milliseconds are split into whole hours and leftover minutes, e.g. 5,460,000 ms
				// gives 5,460,000 / 3,600,000 = 1 hour and (5,460,000 % 3,600,000) / 60,000 = 31
				// minutes.
				int sleep_hour = (int) (sleep_duration / (1000 * 60 * 60));
				int sleep_minutes = (int) (Long.valueOf(sleep_duration % (1000 * 60 * 60)) / (1000 * 60));
				String sleep_time_tts = getResources().getString(R.string.wearable_viewer_grid_info_sleep_lable);
				// With at least one hour both number views are shown; under an hour the hour text
				// and unit are hidden and only minutes appear, e.g. 1,800,000 ms shows 30.
				if(sleep_hour > 0) {
					String sleepHourStr = String.valueOf(sleep_hour);
					String sleepMinsStr = String.valueOf(sleep_minutes);
					mSleepHourTextView.setVisibility(View.VISIBLE);
					mSleepHourUnitTextView.setVisibility(View.VISIBLE);
					mSleepHourTextView.setText(sleepHourStr);
					mSleepMinsTextView.setText(sleepMinsStr);

					// The spoken text picks singular or plural strings: exactly 1 h 1 min and more
					// than 1 h with 1 min have dedicated strings, every other combination uses the
					// formatted hours-minutes string.
					if(sleep_hour == 1 && sleep_minutes == 1) {
						sleep_time_tts += getResources().getString(R.string.wearable_viewer_tts_1_hour_1_minute);
					} else if(sleep_hour > 1 && sleep_minutes == 1) {
						sleep_time_tts += getResources().getString(R.string.wearable_viewer_tts_hours_1_minute);
					} else {
						sleep_time_tts += getResources().getString(R.string.wearable_viewer_tts_hours_minutes, sleep_hour, sleep_minutes);
					}
					sleep_time_tts += getResources().getString(R.string.wearable_viewer_tts_time_slept);

					setContentDescription(mSleepLayout, sleep_time_tts, null);
				} else {
					String sleepMinsStr = String.valueOf(sleep_minutes);
					mSleepHourTextView.setVisibility(View.GONE);
					mSleepHourUnitTextView.setVisibility(View.GONE);
					mSleepMinsTextView.setText(sleepMinsStr);
					sleep_time_tts += getResources().getString(R.string.wearable_viewer_tts_minutes, sleep_minutes);
					sleep_time_tts += getResources().getString(R.string.wearable_viewer_tts_time_slept);
					setContentDescription(mSleepLayout, sleep_time_tts, null);
				}
			} else {
				mSleepNoDataLayout.setVisibility(View.VISIBLE);
				mSleepLayout.setVisibility(View.GONE);
			}
		mTotalCalorieTextView.setText(String.valueOf(calorie));
		// Talkback text is the label, a comma, the number and the kcal unit, e.g. label plus
		// ",850" plus the unit string; setContentDescription then appends ", " and removes the
		// comma.
		String total_calorie_tts = getResources().getString(R.string.wearable_viewer_grid_info_total_calorie_lable);
		total_calorie_tts += "," + calorie;
		total_calorie_tts += getResources().getString(R.string.common_kcal);
		setContentDescription(mCalorieLayout, total_calorie_tts, null);
		mPedoTextView.setText(String.valueOf(steps));
		// The step count font shrinks from 24 to 18 dip at five digits, e.g. 9999 stays at 24 and
		// 10000 drops to 18.
		if(steps > 9999) {
			mPedoTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		} else {
			mPedoTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		}

		// Goal views are prefixed with a slash so the count and goal read as "count/goal" side by
		// side.
		mPedoGoalTextView.setText("/" + steps_goal);
		String steps_tts = getResources().getString(R.string.wearable_viewer_grid_info_step_lable);
		steps_tts += "," + steps;
		steps_tts += getResources().getString(R.string.wearable_viewer_grid_info_step_lable);
		steps_tts += "," + getResources().getString(R.string.wearable_viewer_tts_target_steps, steps_goal);
		setContentDescription(mStepsLayout, steps_tts, null);

		mFloorTextView.setText(String.valueOf(floor));
		mFloorGoalTextView.setText("/" + floor_goal);
		String floors_tts = getResources().getString(R.string.wearable_viewer_grid_info_floor_lable);
		floors_tts += "," + floor;
		floors_tts += getResources().getString(R.string.wearable_viewer_grid_info_floor_lable);
		floors_tts += "," + getResources().getString(R.string.wearable_viewer_tts_target_floors, floor_goal);
		setContentDescription(mFloorLayout, floors_tts, null);

		String hr_tts = getResources().getString(R.string.wearable_viewer_grid_info_hr_lable);
		// A heart rate of zero or below replaces the tile with its no-data layout and leaves the
		// tile's content description unchanged.
		if(hr_value > 0) {
			mHrTextView.setText(String.valueOf(hr_value));
			hr_tts += "," + getResources().getString(R.string.wearable_viewer_tts_hr_bpm, hr_value);
			setContentDescription(mHrLayout, hr_tts, null);
		} else {
			mHrLayout.setVisibility(View.GONE);
			mHrNoDataLayout.setVisibility(View.VISIBLE);
		}

		String water_tts = getResources().getString(R.string.wearable_viewer_grid_info_water_lable);
		// Exactly one glass uses singular strings and more than one uses plural; a count of zero
		// or less, or a negative goal, shows the no-data layout, and a goal of 0 drops the "/goal"
		// part and shows only the unit.
		if(water == 1 && water_goal >= 0) {
			mWaterTextView.setText(String.valueOf(water));
			if(water_goal > 0) {
				mWaterGoalTextView.setText("/"+water_goal+" " + getString(R.string.tracker_water_glass_lower));
			}
			else
				mWaterGoalTextView.setText(" " + getString(R.string.tracker_water_glass_lower));

			water_tts += "," + getResources().getString(R.string.wearable_viewer_tts_actual_water_intake_1, water);
			water_tts += "," + getResources().getString(R.string.wearable_viewer_tts_target_water_intake_1, water_goal);
			setContentDescription(mWaterLayout, water_tts, null);
		} else if (water > 1 && water_goal >= 0) {
			mWaterTextView.setText(String.valueOf(water));
			if(water_goal > 0) {
				mWaterGoalTextView.setText("/"+water_goal+" " + getString(R.string.common_tracker_glasses));
			} else {
				mWaterGoalTextView.setText(" " + getString(R.string.common_tracker_glasses));
			}

			water_tts = getResources().getString(R.string.wearable_viewer_grid_info_water_lable);
			water_tts += "," + getResources().getString(R.string.wearable_viewer_tts_actual_water_intake_glasses, water);
			water_tts += "," + getResources().getString(R.string.wearable_viewer_tts_target_water_intake_glasses, water_goal);
			setContentDescription(mWaterLayout, water_tts, null);
		} else {
			mWaterLayout.setVisibility(View.GONE);
			mWaterNoDataLayout.setVisibility(View.VISIBLE);
		}

		String caffeine_tts = getResources().getString(R.string.wearable_viewer_grid_info_caffeine_lable);
		// Caffeine follows the same rules as water: 1 cup singular, more than 1 plural, zero cups
		// or a negative goal shows no data, and a goal of 0 omits the slash part.
		if(caffeine == 1 && caffeine_goal >= 0) {
			mCaffeineTextView.setText(String.valueOf(caffeine));
			if(caffeine_goal > 0) {
				mCaffeineGoalTextView.setText("/"+caffeine_goal+" " + getString(R.string.common_cup));
			}
			else
				mCaffeineGoalTextView.setText(" " + getString(R.string.common_cup));

			caffeine_tts += "," + getResources().getString(R.string.wearable_viewer_tts_actual_caffeine_intake_1, caffeine);
			caffeine_tts += "," + getResources().getString(R.string.wearable_viewer_tts_target_caffeine_intake_1, caffeine_goal);
			setContentDescription(mCaffeineLayout, caffeine_tts, null);
		} else if(caffeine > 1 && caffeine_goal >= 0) {
			mCaffeineTextView.setText(String.valueOf(caffeine));
			if(caffeine_goal > 0) {
				mCaffeineGoalTextView.setText("/"+caffeine_goal+" " + getString(R.string.common_cups));
			} else {
				mCaffeineGoalTextView.setText(" " + getString(R.string.common_cups));
			}

			caffeine_tts = getResources().getString(R.string.wearable_viewer_grid_info_caffeine_lable);
			caffeine_tts += "," + getResources().getString(R.string.wearable_viewer_tts_actual_caffeine_intake_cups, caffeine);
			caffeine_tts += "," + getResources().getString(R.string.wearable_viewer_tts_target_caffeine_intake_cups, caffeine_goal);
			setContentDescription(mCaffeineLayout, caffeine_tts, null);
		} else {
			mCaffeineLayout.setVisibility(View.GONE);
			mCaffeineNoDataLayout.setVisibility(View.VISIBLE);
		}

		//create list

		int workoutSummarySize = msg.getData().summary_data[0].exercise_results.length;
		// Each exercise result becomes a view item; time_offset is narrowed to int here and the
		// constructor argument order differs from the field order, placing calorie last.
		ArrayList<WorkoutSummaryViewItem> data = new ArrayList<WorkoutSummaryViewItem>();
		for(int i=0; i<workoutSummarySize; i++) {
			ActionMessage.AMDSummaryDataExerciseResult workoutSummary = msg.getData().summary_data[0].exercise_results[i];

			WorkoutSummaryViewItem item = new WorkoutSummaryViewItem(workoutSummary.id, workoutSummary.distance, workoutSummary.exercise_type, workoutSummary.start_time, workoutSummary.end_time, workoutSummary.time_offset.intValue(), workoutSummary.count, workoutSummary.calorie);
			data.add(item);
		}

		// Only the exact unit string "km" selects kilometres; any other value, including a
		// different case, shows miles.
		boolean isMile = true;
		if(msg.getData().summary_data[0].units.distance_unit.equals("km")) {
			isMile = false;
		}

		// A new adapter replaces the old one on every render, so the list always reflects exactly
		// this message's exercise results.
		mWorkoutSummaryAdapter = new WorkoutSummaryDataAdapter(this, R.layout.wearable_summary_list_item, data, isMile);
		summaryList.setAdapter(mWorkoutSummaryAdapter);
	}



	/**
	 * Shows the syncing bar and starts the connection service with the request action; the result
	 * is not returned here but is expected later through setVoltSyncResult.
	 */
	private void requestSyncToGearFit2()
	{
		WLOG.d(TAG, "requestSyncToGearFit2()");
        showWearableSyncBar(null, "Gear fit2");
		Intent intent = new Intent(this, MobileConnectionIntentService.class);
		intent.setAction("com.samsung.health.REQ_ACTION_MESSAGE");
		startService(intent);
	}

	@Override
	protected void onDestroy() {
		// The identity check keeps a newer instance, already stored by its own onCreate, from
		// being cleared when an older one is destroyed.
		if(mInstance == this) {
			mInstance = null;
		}
		super.onDestroy();
	}

	/**
	 * The action-bar home item behaves like the back key; other items fall through to the
	 * superclass handling.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Loads the summary stored under the disk preference key, blocking until the disk cache has
	 * finished opening, then keeps the result in mDisckCachedMsg.
	 */
	class ActionMessageThread extends Thread {
		public ActionMessageThread() {
			super("THR:ActionMessageThread");
		}
		@Override
		public void run() {
			WLOG.d(TAG, "ActionMessageWorkerTask::doInBackground()");
			SharedPreferences settings = getSharedPreferences("WearableSummaryDataPreferenceKey", Context.MODE_PRIVATE);
			String dataKey = settings.getString("disk_cache_data_key", null);
			// The key may be null when no fresh sync has ever been stored; the lookup then runs
			// with a null key.
			ActionMessage actionMsg = getActionMessageFromDiskCache(dataKey);

			// addActionMessageToCache writes only when the key has no entry yet, so an entry just
			// read from disk is not written again.
			if (actionMsg != null) {
				addActionMessageToCache(dataKey, actionMsg);
			}
			mDisckCachedMsg = actionMsg;
		}
	}

	/**
	 * Opens the disk cache once and signals waiters; it must run before any code that reads
	 * mDiskLruCache outside the lock.
	 */
	class InitDisCacheThread extends Thread {
		private File mFile;

		public InitDisCacheThread(File file) {
			super("THR:InitDisCacheThread");
			mFile = file;
		}

		@Override
		public void run() {
			WLOG.d(TAG, "InitDiskCacheTask::doInBackground()");
			// Assignment and the flag change happen under the lock, and notifyAll wakes every
			// thread blocked in getActionMessageFromDiskCache.
			synchronized (mDiskCacheLock) {
				final File cacheDir = mFile;
				mDiskLruCache = DiskLruCache.open(cacheDir, DISK_CACHE_SIZE);
				mDiskCacheStarting = false;
				mDiskCacheLock.notifyAll();
			}
		}
	}

	/**
	 * Immutable row model for the workout list, filled from one exercise result and read by the
	 * adapter and WearableViewerUtil.
	 */
	public class WorkoutSummaryViewItem {
		private String dataUuid;
		private float distance;
		private float calorie;
		private int exerciseType;
		private long startTime;
		private long endTime;
		private long timeOffset;
		private int count;

		public String getDataUuid() { return dataUuid; }
		public float getDistance() { return distance; }
		public float getCalorie() { return calorie; }
		public int getExerciseType() { return exerciseType; }
		public long getStartTime() { return startTime; }
		public long getEndTime() { return endTime; }
		public long getTimeOffset() { return timeOffset; }
		public int getCount() { return count; }

		public WorkoutSummaryViewItem(String dataUuid, float distance, int exerciseType, long startTime, long endTime, long timeOffset, int count, float calorie) {
			this.dataUuid = dataUuid;
			this.distance = distance;
			this.exerciseType = exerciseType;
			this.startTime = startTime;
			this.endTime = endTime;
			this.timeOffset = timeOffset;
			this.count = count;
			this.calorie = calorie;
		}
	}

	/**
	 * Serves workout rows to the ListView from a list fixed at construction; the distance unit
	 * choice is likewise fixed by isMile for the adapter's lifetime.
	 */
	public class WorkoutSummaryDataAdapter extends BaseAdapter {
		private Context mContext;
		private int mLayout;
		private ArrayList<WorkoutSummaryViewItem> mItemList;
		private LayoutInflater mInflater;
		private boolean mIsMile;

		public WorkoutSummaryDataAdapter(Context context, int layout, ArrayList<WorkoutSummaryViewItem> itemList, boolean isMile) {
			mContext = context;
			mLayout = layout;
			mItemList = itemList;
			mInflater = (LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
			mIsMile = isMile;
		}

		@Override
		public int getCount()
		{
			return mItemList.size();
		}

		@Override
		public WorkoutSummaryViewItem getItem(int position)
		{
			return mItemList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Uses the view-holder pattern: a row is inflated and its child views looked up only when
		 * no recycled view is offered, and the holder travels with the row in its tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WokutSummakDataViewHolder viewHolder;

			if (convertView == null) {
				convertView = mInflater.inflate(mLayout, parent, false);
				viewHolder = new WokutSummakDataViewHolder();
				viewHolder.exerciseIcon = (ImageView) convertView.findViewById(R.id.workout_summary_list_item_icon);
				viewHolder.duration = (TextView) convertView.findViewById(R.id.workout_summary_list_item_duration);
				viewHolder.distance = (TextView) convertView.findViewById(R.id.workout_summary_list_item_distance);
				viewHolder.distanceUnit = (TextView) convertView.findViewById(R.id.workout_summary_list_item_distance_unit);
				viewHolder.exerciseType = (TextView) convertView.findViewById(R.id.workout_summary_list_item_type);
				viewHolder.timeStamp = (TextView) convertView.findViewById(R.id.workout_summary_list_item_time);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (WokutSummakDataViewHolder) convertView.getTag();
			}

			// Unknown exercise types give a null drawable and an empty label from the two helper
			// methods, so the icon is cleared rather than left from a recycled row.
			viewHolder.exerciseIcon.setImageDrawable(getExerciseDrawable(mItemList.get(position).getExerciseType()));
			viewHolder.duration.setText(WearableViewerUtil.getDataValueStringByType(mContext, 1, mItemList.get(position), false, false));

			WLOG.d(TAG, "mIsMile : " + mIsMile);
			// The right-hand value is chosen in order: a positive repetition count wins, then a
			// positive distance in km or miles, otherwise the calorie value with kcal; e.g. count
			// 12 with distance 3.5 shows "12" and the reps unit.
			if(mItemList.get(position).getCount() > 0) {
				viewHolder.distance.setText(String.valueOf(mItemList.get(position).getCount()));
				viewHolder.distanceUnit.setText(getString(R.string.common_reps));
			} else if (mItemList.get(position).getDistance() > 0.0f) {

				if(!mIsMile) {
					String retString = WearableViewerUtil.getDataValueStringByType(mContext, 2, mItemList.get(position), false, false);
					viewHolder.distance.setText(retString);
					viewHolder.distanceUnit.setText(getString(R.string.home_util_km));

				} else {
					viewHolder.distance.setText(WearableViewerUtil.getDataValueStringByType(mContext, 2, mItemList.get(position), false, true));
					viewHolder.distanceUnit.setText(getString(R.string.common_mi));
				}
			} else {
				viewHolder.distance.setText(WearableViewerUtil.getDataValueStringByType(mContext, 4, mItemList.get(position), false, true));
				viewHolder.distanceUnit.setText(getString(R.string.common_kcal));
			}
			// The time shown is the start time converted with the item's offset, cast back to int
			// as it was narrowed when the item was built.
			viewHolder.exerciseType.setText(getExerciseString(mItemList.get(position).getExerciseType()));
			// start_time, timeOffset
			viewHolder.timeStamp.setText(WearableViewerUtil.getDateTime(mContext, WearableViewerUtil.convertToLocalTime(mItemList.get(position).getStartTime(), (int)mItemList.get(position).getTimeOffset()), WearableViewerUtil.Type.WEARABLE_EXERCISE_TIME));
			return convertView;
		}
	}

	/**
	 * Holds one row's child views so getView can rebind a recycled row without further
	 * findViewById calls.
	 */
	public class WokutSummakDataViewHolder{
		public ImageView exerciseIcon;
		public TextView duration;
		public TextView distance;
		public TextView distanceUnit;
		public TextView exerciseType;
		public TextView timeStamp;
	}

	/**
	 * Maps the numeric exercise type to its icon; any type without a case returns null.
	 */
	private Drawable getExerciseDrawable(int type) {
		Drawable ret = null;

		switch(type) {
			case 0:
				ret = WearableViewerUtil.getDrawable(this, R.drawable.wearable_volt_detail_ic_other_workout);
				break;

			case 1002:
				ret = WearableViewerUtil.getDrawable(this, R.drawable.wearable_volt_detail_ic_running);
				break;

			case 11007:
				ret = WearableViewerUtil.getDrawable(this, R.drawable.wearable_volt_detail_ic_cycling);
				break;

			case 1001:
				ret = WearableViewerUtil.getDrawable(this, R.drawable.wearable_volt_detail_ic_walking);
				break;

			case 9001:
				ret = WearableViewerUtil.getDrawable(this, R.drawable.wearable_volt_detail_ic_pilates);
				break;

			case 9002:
				ret = WearableViewerUtil.getDrawable(this, R.drawable.wearable_volt_detail_ic_yoga);
				break;

			case 13001:
				ret = WearableViewerUtil.getDrawable(this, R.drawable.wearable_volt_detail_ic_hiking);
				break;

			case 15003:
				ret = WearableViewerUtil.getDrawable(this, R.drawable.wearable_volt_detail_ic_exercise_bike);
				break;

			case 15006:
				ret = WearableViewerUtil.getDrawable(this, R.drawable.wearable_volt_detail_ic_elliptical_trainer);
				break;

			case 15005:
				ret = WearableViewerUtil.getDrawable(this, R.drawable.wearable_volt_detail_ic_treadmil);
				break;

			case 15004:
				ret = WearableViewerUtil.getDrawable(this, R.drawable.wearable_volt_detail_ic_rowing_machine);
				break;

			case 15001:
				ret = WearableViewerUtil.getDrawable(this, R.drawable.wearable_volt_detail_ic_stepping_machine);
				break;

			case 10013:
				ret = WearableViewerUtil.getDrawable(this, R.drawable.wearable_volt_detail_ic_lunge);
				break;
			case 10023:
				ret = WearableViewerUtil.getDrawable(this, R.drawable.wearable_volt_detail_ic_crunch);
				break;
			case 10012:
				ret = WearableViewerUtil.getDrawable(this, R.drawable.wearable_volt_detail_ic_squart);
				break;

			default:

				break;
		}
		return ret;
	}

	/**
	 * Maps the numeric exercise type to its label with the same cases as getExerciseDrawable;
	 * unlisted types return an empty string.
	 */
	private String getExerciseString(int type) {
		String ret = "";
		switch(type) {
			case 0:
				ret = getString(R.string.wearable_viewer_workout_type_other_workout);
				break;

			case 1002:
				ret = getString(R.string.wearable_viewer_workout_type_running);
				break;

			case 11007:
				ret = getString(R.string.wearable_viewer_workout_type_cycling);
				break;

			case 1001:
				ret = getString(R.string.wearable_viewer_workout_type_walking);
				break;

			case 9001:
				ret = getString(R.string.wearable_viewer_workout_type_pilates);
				break;

			case 9002:
				ret = getString(R.string.wearable_viewer_workout_type_yoga);
				break;

			case 13001:
				ret = getString(R.string.wearable_viewer_workout_type_hiking);
				break;

			case 15003:
				ret = getString(R.string.wearable_viewer_workout_type_exercise_bike);
				break;

			case 15006:
				ret = getString(R.string.wearable_viewer_workout_type_elliptical_trainer);
				break;

			case 15005:
				ret = getString(R.string.wearable_viewer_workout_type_treadmill);
				break;

			case 15004:
				ret = getString(R.string.wearable_viewer_workout_type_rowing_machine);
				break;

			case 15001:
				ret = getString(R.string.wearable_viewer_workout_type_step_machine);
				break;

			case 10013:
				ret = getString(R.string.wearable_viewer_workout_type_lunge);
				break;

			case 10023:
				ret = getString(R.string.wearable_viewer_workout_type_crunch);
				break;

			case 10012:
				ret = getString(R.string.wearable_viewer_workout_type_squat);
				break;

			default:
				break;
		}
		return ret;
	}

	/**
	 * Removes the sync bar and slides the content back up; calls after the bar is already hidden
	 * return at once.
	 */
	private void hideWearableSyncBar() {
		if(!mIsRefreshShowing) {
			WLOG.d(TAG, "hideWearableSyncBar() : already hided snack bar");
			return;
		} else {
			WLOG.i(TAG, "hideWearableSyncBar()");
		}

		// If the slide-in animation has not yet inserted the bar, no tagged view exists and
		// nothing changes, so mIsRefreshShowing stays true.
		final View syncView = mMainContainer.findViewWithTag(TAG_WEARABLE_SYNC);
		if(syncView != null) {
			mMainContainer.clearAnimation();
			mMainContainer.removeView(syncView);
			// The container starts offset by the bar's height and animates to 0 over 330 ms, so
			// removing the bar does not make the content jump.
			TranslateAnimation slideAnimation = new TranslateAnimation(0, 0, syncView.getHeight(), 0);
			slideAnimation.setDuration(330L);

			slideAnimation.setFillAfter(true);
			mMainContainer.startAnimation(slideAnimation);
			mIsRefreshShowing = false;

			// Hides the initial progress view and restores pull-to-refresh once the bar is gone.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.init_sync_progress).setVisibility(View.GONE);
				}
			});
			CustomSwipeLayout.setRefreshEnabled(true);
			mSwipeRefreshLayout.setRefreshing(false);

			WLOG.i(TAG, "hideWearableSyncBar() : done");
		}
	}

	/**
	 * Shows the sync bar in one of two modes: a non-null str gives an error message with a button
	 * that opens the companion app, a null str gives a syncing message naming deviceName with a
	 * spinner.
	 */
	private void showWearableSyncBar(String str, String deviceName) {
		WLOG.i(TAG, "showWearableSyncBar() string: " + str);
		WLOG.i(TAG, "showWearableSyncBar() device name: " + deviceName);

		// An existing bar found by its tag is reused and only its text and controls change;
		// otherwise a new one is inflated and kept in mSyncView.
		View syncView = mMainContainer.findViewWithTag(TAG_WEARABLE_SYNC);
		if(syncView == null) {
			mSyncView = (LinearLayout) getLayoutInflater().inflate(R.layout.wearable_sync_layout, null);
			mSyncView.setTag(TAG_WEARABLE_SYNC);
			syncView = mSyncView;
		}
		// The same dimension drives the slide distance below, so the space opened matches the
		// bar's intended height.
		int height = getResources().getDimensionPixelSize(R.dimen.wearable_sync_height);

		TextView textView = (TextView) syncView.findViewById(R.id.sync_description_textview);
		ProgressBar progressBar = (ProgressBar) syncView.findViewById(R.id.sync_progress_bar);
		LinearLayout goToGearManager = (LinearLayout) syncView.findViewById(R.id.launch_gearmanger_button_view);
		Button goToButton = (Button) syncView.findViewById(R.id.launch_gearmanger_button);

		if(str != null) {
			textView.setText(str);
			progressBar.setVisibility(View.GONE);
			goToGearManager.setVisibility(View.VISIBLE);

			goToButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToGearManager();
				}
			});
		} else {
			WLOG.d(TAG, "showWearableSyncBar() : textview, progressBar set to visible");
			textView.setText(getString(R.string.wearable_viewer_wearable_syncing, deviceName));
			progressBar.setVisibility(View.VISIBLE);
			goToGearManager.setVisibility(View.GONE);
		}

		// The slide-in and the 10-second auto-hide are set up only on the first show; later calls
		// while it is showing just update the text above.
		if(!mIsRefreshShowing) {
			WLOG.d(TAG, "showWearableSyncBar() : Need to show");
			WLOG.d(TAG, "showWearableSyncBar() : height : " + height);
			mIsRefreshShowing = true;
			// Refresh is disabled while the bar is up, and hideWearableSyncBar re-enables it.
			mRequestToSync = true;

			CustomSwipeLayout.setRefreshEnabled(false);

			// The content slides down by the bar height over 330 ms and keeps that offset, leaving
			// room for the bar.
			TranslateAnimation slideAnimation = new TranslateAnimation(0, 0, 0, height);
			slideAnimation.setDuration(330L);

			slideAnimation.setFillAfter(true);
			slideAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// After the slide, the bar is inserted at index 0 and the container's
					// animation cleared, so the offset is replaced by real layout space;
					// removeView first keeps the bar from being added twice.
					mMainContainer.removeView(mSyncView);
					mMainContainer.addView(mSyncView, 0);
					mMainContainer.clearAnimation();
					// Uses the static instance, so this runs through whichever activity
					// getInstance currently holds.
					mInstance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mSyncView.startAnimation(AnimationUtils.loadAnimation(WearableSummaryActivity.this, R.anim.wearable_summary_message_item_add_anim));
						}
					});
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			mMainContainer.startAnimation(slideAnimation);

			// Removing a pending hide first restarts the timer, so only one auto-hide is scheduled
			// at a time.
			mWearableSyncHandler.removeCallbacks(mWearableSyncRunnable);
			mWearableSyncHandler.postDelayed(mWearableSyncRunnable, 10000);
		}
	}

	/**
	 * Opens a companion package if it is installed and enabled, starting its launch intent in a
	 * new task; a missing package is only logged.
	 */
	private void launchWearableManager(Class tag, Context context) {
		WLOG.i(TAG, "launchWearableManager()");

		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo ai = pm.getApplicationInfo("com.samsung.android.gearfit2plugin", 0);
			if(ai.enabled) {
				Intent launchIntent = pm.getLaunchIntentForPackage("com.samsung.android.gearfit2plugin");
				if(launchIntent != null) {
					launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(launchIntent);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			WLOG.e(TAG, "launchWearableManager() : NameNotFoundException is occurred");
		}
	}

	/**
	 * Opens WearableDummyActivity in a new task with EXTRA_MESSAGE as both key and value, so the
	 * receiver can detect the request from its presence.
	 */
	public void goToGearManager() {
		WLOG.d(TAG, "goToGearManager()");
		Intent intent = new Intent(this, WearableDummyActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		intent.putExtra(EXTRA_MESSAGE, EXTRA_MESSAGE);
		startActivity(intent);
	}

	/**
	 * Fallback when no live summary is available: hides today's tiles, then tries the disk-cached
	 * summary and shows it only if its time passes isValidDiskCache; isNotConnected decides
	 * whether pull-to-refresh can retry.
	 */
	private void showNoDataLayout(boolean isNotConnected) {
		mTodaysSummaryLayout.setVisibility(View.GONE);
		WLOG.d(TAG, "showNoDataLayout("+isNotConnected+")");

        // Queued on the executor so it runs after the disk-cache open, then hops to the UI thread
        // because it touches views.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.init_sync_progress).setVisibility(View.GONE);
						SharedPreferences settings = getSharedPreferences("WearableSummaryDataPreferenceKey", Context.MODE_PRIVATE);
						String summaryKey = settings.getString("disk_cache_data_key", null);
						WLOG.d(TAG, "showNoDataLayout : summaryKey -> " + summaryKey);
						// Each failure step, whether no stored key, no disk entry or a summary
						// failing isValidDiskCache, ends in the no-data text.
						if(summaryKey != null) {
							ActionMessage msg = mDiskLruCache.getActionMsg(getApplicationContext(), summaryKey);
							if(msg != null) {
								WLOG.d(TAG, "showNoDataLayout : msg != null");
								if(isValidDiskCache(msg.getData().summary_data[0].time)) {
									setMainContentView(msg);
									showMainContents();
								} else {
									WLOG.d(TAG, "showNoDataLayout : msg is out of date.");
									findViewById(R.id.no_data_textview).setVisibility(View.VISIBLE);
								}
							} else {
								WLOG.d(TAG, "showNoDataLayout : msg == null");
								findViewById(R.id.no_data_textview).setVisibility(View.VISIBLE);
							}
						} else {
							findViewById(R.id.no_data_textview).setVisibility(View.VISIBLE);
						}

                    }
                });
            }
        });

       // This part runs at once on the calling thread, before the queued task; only the
       // connected-but-failed case gets a listener that retries the sync.
       if(isNotConnected) {
            CustomSwipeLayout.setRefreshEnabled(false);
            mNodataSwipeRefreshLayout.setRefreshing(false);
        } else {
            CustomSwipeLayout.setRefreshEnabled(true);
            mNodataSwipeRefreshLayout.setRefreshing(false);
            mNodataSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
					requestSyncToGearFit2();
                }
            });
        }
	}

	/**
	 * Hides the initial progress and fades the no-data layout out while sliding it down by its own
	 * height over 300 ms, then marks it GONE.
	 */
	private void showMainContents() {
		WLOG.d(TAG, "showMainContents");

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.init_sync_progress).setVisibility(View.GONE);
				final View layout = findViewById(R.id.no_data_swipe_refresh_layout);
				layout.animate().translationY(layout.getHeight()).alpha(0)
				.setDuration(300).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						layout.setVisibility(View.GONE);
					}
				});
			}
		});
	}

	/**
	 * Splits both timestamps into year, Calendar.MONTH and day-of-month in the default time zone,
	 * rebuilds each as yyyy-MM-dd text, parses and reformats it, and returns true when the two
	 * formatted strings match; a ParseException returns false.
	 */
	private static boolean isValidDiskCache(long cachedTimeStamp) {
		long currentTime = System.currentTimeMillis();
		Calendar cachedCal = Calendar.getInstance();
        Calendar curCal = Calendar.getInstance();

		cachedCal.setTimeInMillis(cachedTimeStamp);
		curCal.setTimeInMillis(currentTime);

		int dayCachedCal = cachedCal.get(Calendar.DAY_OF_MONTH);
		int monCachedCal = cachedCal.get(Calendar.MONTH);
		int yearCachedCal = cachedCal.get(Calendar.YEAR);
		String dayCachedStr = String.valueOf(dayCachedCal);
		String monCachedStr = String.valueOf(monCachedCal);
		String yearCachedStr = String.valueOf(yearCachedCal);

        int dayCurCal = curCal.get(Calendar.DAY_OF_MONTH);
        int monCurCal = curCal.get(Calendar.MONTH);
        int yearCurCal = curCal.get(Calendar.YEAR);
        String dayCurStr = String.valueOf(dayCurCal);
        String monCurStr = String.valueOf(monCurCal);
        String yearCurStr = String.valueOf(yearCurCal);

		try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date cachedDate = sdf.parse(yearCachedStr + "-" + monCachedStr + "-" + dayCachedStr);
            WLOG.d(TAG, "isValidDiskCache() : cachedDate -> " + cachedDate.toString());
            Date curDate = sdf.parse(yearCurStr + "-" + monCurStr + "-" + dayCurStr);
            WLOG.d(TAG, "isValidDiskCache() : curDate -> " + curDate.toString());

            if(sdf.format(cachedDate).equals(sdf.format(curDate))) {
                return true;
            }

		} catch (ParseException e) {
            WLOG.d(TAG, "isValidDiskCache() : " + e.toString());
        }
		return false;
	}

	/**
	 * Builds a talkback string from content and an optional suffix; with no suffix the trailing
	 * comma is removed, e.g. content "abc" gives "abc, " of length 5 and delete(3, 4) leaves "abc
	 * ".
	 */
	private void setContentDescription(View view, String content, String suffixString) {
		if(view != null) {
			StringBuilder descriptionBuilder = new StringBuilder();
			// Append front content description in the layout.
			if(content != null) {
				descriptionBuilder.append(content).append(", ");
			}

			// Append the suffix string last.
			if(suffixString != null) {
				descriptionBuilder.append(suffixString);
			} else {
				// Remove comma(,) in the last.
				if(descriptionBuilder.length() > 1) {
					descriptionBuilder.delete(descriptionBuilder.length() - 2, descriptionBuilder.length() - 1);
				}
			}

			view.setContentDescription(descriptionBuilder.toString());
		}
	}

	/**
	 * Stores the message as Gson JSON only when the disk cache is open and the key has no entry;
	 * unlike the reader it does not wait, so a call before the open completes writes nothing.
	 */
	public void addActionMessageToCache(String key, ActionMessage actionMsg) {
		synchronized (mDiskCacheLock) {
			if(mDiskLruCache != null) {
				if (mDiskLruCache.getActionMsg(getApplicationContext(), key) == null) {
					mDiskLruCache.putActionMsg(key, new Gson().toJson(actionMsg));
				}
			}
		}
	}

	/**
	 * Blocks until the init task clears mDiskCacheStarting, then returns the stored message or
	 * null; an interrupt is swallowed and the wait continues.
	 */
	public ActionMessage getActionMessageFromDiskCache(String key) {
		synchronized (mDiskCacheLock) {
			while (mDiskCacheStarting) {
				try {
					mDiskCacheLock.wait();
				} catch (InterruptedException e) {}
			}

			ActionMessage actionMsg = null;

			if(mDiskLruCache != null) {
				actionMsg = mDiskLruCache.getActionMsg(getApplicationContext(), key);
				if(actionMsg !=  null) {
					return actionMsg;
				}
			}
			return null;
		}
	}

	/**
	 * Chooses the internal cache directory only when external storage is both unmounted and
	 * removable, otherwise the external cache directory; if the chosen getter returns null,
	 * cachePath keeps its initial value.
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		String cachePath = "";
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
			if(context.getCacheDir() != null) {
				cachePath = context.getCacheDir().getPath();
			}
		} else {
			if(context.getExternalCacheDir() != null) {
				cachePath = context.getExternalCacheDir().getPath();
			}
		}
		WLOG.d(TAG, "getDiskCacheDir() : cachePath -> " + cachePath);
		// The subdirectory is appended with the platform separator, e.g. a cache path P and
		// "summary_data" give P + "/summary_data".
		return new File(cachePath + File.separator + uniqueName);
	}

}

/*
 * A preference screen with two entries inflated from menusimplesettings_actionbar: one opens the
 * city list and one opens the weather settings. Each click posts the launch to a Handler with a
 * 250 ms delay and then builds the intent. The city list entry is removed instead when
 * DeviceUtil.isGearFit reports true. The fragment keeps a visible flag that is set true in
 * onCreate and onResume and false in onPause.
 */
package com.samsung.accessory.saweather.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.samsung.accessory.saweather.R;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.SLog;
import com.samsung.android.weather.common.weatherdb.retriever.DBRetriever;
import com.samsung.android.weather.resource.activity.IActivityVisibleState;
import com.samsung.android.weather.resource.broadcast.IntentUtil;

import java.util.List;

public class WeatherSimpleSettingsFragment extends PreferenceFragment implements IActivityVisibleState,
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private static final String LOG_TAG = "SETTING";
    /**
     * These keys must match the keys in the preference XML, since findPreference and
     * onPreferenceClick look entries up by them.
     */
    public static final String KEY_SHOW_CITY_LIST = "showcitylistscreen";
    private static final String KEY_SETTING = "setting";

    private boolean mIsVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences must be inflated before init, so that findPreference in setView can find
        // them.
        addPreferencesFromResource(R.xml.menusimplesettings_actionbar);

        setActivityVisibleState(true);
        init();
    }

    @Override
    public void onResume() {
        SLog.d(LOG_TAG, "onResume] ");

        super.onResume();

        setActivityVisibleState(true);
    }

    @Override public boolean isActivityVisible() {
        return mIsVisible;
    }

    @Override public void setActivityVisibleState(boolean onoff) {
        mIsVisible = onoff;
    }

    @Override
    public void onPause() {
        super.onPause();

        setActivityVisibleState(false);
    }

    /**
     * Init
     */
    public void init() {

        setView();
    }

    /**
     * Registers the click listeners of the city list and setting preferences
     */
    private void setView() {

        // Any NullPointerException during the lookup is printed and logged, and the listeners that
        // were not yet set stay unset.
        try {
            PreferenceScreen useCityList_preferences =
                    (PreferenceScreen)findPreference(KEY_SHOW_CITY_LIST);

            if (useCityList_preferences != null) {
                // The city list entry is removed when isGearFit is true; otherwise this fragment
                // handles its clicks.
                if (DeviceUtil.isGearFit(getActivity().getApplicationContext())) {
                    getPreferenceScreen().removePreference(useCityList_preferences);
                } else {
                    useCityList_preferences.setOnPreferenceClickListener(this);
                }
            }

            // Setting
            PreferenceScreen setting_preferences = (PreferenceScreen)findPreference(KEY_SETTING);
            if (setting_preferences != null) {
                setting_preferences.setOnPreferenceClickListener(this);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            SLog.e(LOG_TAG, "setView : preference is null");
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        SLog.d(LOG_TAG, "onPreferenceClick : " + preference.getKey());
        if (preference.getKey().equals(KEY_SETTING)) {
            // The Handler is tied to the looper of the calling thread, so the launch runs on that
            // thread 250 ms after the click.
            Handler handler = new Handler();
            handler.postDelayed(
                    new Runnable() {
                        @Override public void run() {
                            Intent settingsIntent = new Intent("com.sec.android.widgetapp.weather.setting");
                            // CLEAR_TOP with SINGLE_TOP brings back an existing settings activity
                            // instead of stacking a new one on top of it.
                            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            int retCode =
                                    IntentUtil.startActivitySafe(getActivity(),
                                            settingsIntent);
                            // startActivitySafe returns 0 on success; any other code is only
                            // logged.
                            if (0 != retCode) {
                                SLog.e("", "Failed to start an activity: reason=" + retCode);
                            }
                        }
                    },
                    250);
        } else if (preference.getKey().equals(KEY_SHOW_CITY_LIST)) {
            Handler handler = new Handler();
            handler.postDelayed(
                    new Runnable() {
                        @Override public void run() {
                            // The fragment may be detached during the 250 ms delay, in which case
                            // there is no activity to launch from.
                            if (getActivity() == null) {
                                return;
                            }
                            List<WeatherInfo> citylist = DBRetriever.getInstance(getActivity())
                                    .getCities(false);
                            // The intent carries the stored city list; the needForceRefresh extra
                            // is removed, a where_from_to_details extra is added, and the package
                            // restriction limits delivery to that one package.
                            Intent intent = IntentUtil.makeAppCityListIntent(
                                    getActivity(), citylist, null);
                            intent.removeExtra("needForceRefresh");
                            intent.putExtra("where_from_to_details", 264);
                            intent.setPackage("com.sec.android.daemonapp");
                            IntentUtil.startActivitySafe(getActivity(), intent);
                        }
                    },
                    250);
        }
        // Returning false marks the click as not handled, so the preference's default click
        // handling still runs after the launch is scheduled.
        return false;
    }

    /**
     * Rejects every change by returning false.
     */
    @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
        return false;
    }
}

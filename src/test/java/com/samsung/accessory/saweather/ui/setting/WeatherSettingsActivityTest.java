/*
 * Checks the weather settings screen end to end. The settings intent action must resolve to
 * WeatherSettingsActivity, and the fragment's entries must show the stored defaults. Picking
 * fahrenheit in the unit dialog must change the weather database and the entry's summary, and lead
 * to a settings-changed broadcast to this package. That broadcast comes after work off the main
 * thread, so it is awaited by polling.
 */
package com.samsung.accessory.saweather.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import com.samsung.accessory.saweather.R;
import com.samsung.accessory.saweather.common.BroadcastIntentUtil;
import com.samsung.accessory.saweather.ui.preference.WGPDropDownPreference;
import com.samsung.android.weather.common.weatherdb.retriever.DBRetriever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * The watch's app settings open the weather settings by their action; the screen shows the
 * stored settings, and a new unit is written to the weather database and announced to the
 * provider.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherSettingsActivityTest {

    @Test
    public void unitChangeIsStoredAndSentToTheProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // SettingsTypeDecision starts the watch app's setting by its intent action.
        Intent intent = new Intent("com.sec.android.widgetapp.weather.setting");
        // Resolving through the package manager checks the manifest's intent filter, not only the
        // class.
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(WeatherSettingsActivity.class.getName(), target.activityInfo.name);

        Activity activity = Robolectric.buildActivity(WeatherSettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WeatherSettingsFragment fragment =
                (WeatherSettingsFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        WGPDropDownPreference unit = (WGPDropDownPreference) fragment.findPreference("unit");
        // The summary carries four trailing spaces, which the expected string includes.
        assertEquals(app.getString(R.string.centigrade) + "    ", unit.getSummary().toString());
        assertEquals(app.getString(R.string.refresh_time_none), fragment.findPreference("autorefresh").getSummary());
        assertEquals(app.getString(R.string.off_text), fragment.findPreference("setcurrentcity").getSummary());
        assertNotNull(fragment.findPreference("showcitylistscreen"));

        // Tap the unit entry and pick the second row (fahrenheit).
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Clicks the row that holds the unit preference, which opens the dialog read below as the
        // latest alert dialog.
        list.performItemClick(null, position(list, unit), 0);
        // Index 1 is the second row, fahrenheit.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        // After choosing fahrenheit the stored temperature scale is expected to be 0.
        assertEquals(0, DBRetriever.getInstance(app).getSettingInfo().getTempScale());
        assertEquals(app.getString(R.string.farenheit) + "    ", unit.getSummary().toString());
        // The service reports the settings change back to the screen, which tells the provider.
        Intent sent = null;
        // Up to 100 rounds of a 20 ms sleep plus a looper drain, about two seconds; the last
        // matching broadcast seen is kept.
        for (int i = 0; i < 100 && sent == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
            for (Intent b : broadcasts) {
                if (BroadcastIntentUtil.ACTION_SETTING_CHANGED.equals(b.getAction())) {
                    sent = b;
                }
            }
        }
        assertNotNull(sent);
        assertEquals(app.getPackageName(), sent.getPackage());
        assertEquals("WeatherSettingsFragment", sent.getStringExtra("from"));
    }

    /**
     * Finds a preference's list position by identity against the adapter's items; one not listed
     * fails the test with its key.
     */
    private static int position(ListView list, Preference preference) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                return i;
            }
        }
        throw new AssertionError("not listed: " + preference.getKey());
    }
}

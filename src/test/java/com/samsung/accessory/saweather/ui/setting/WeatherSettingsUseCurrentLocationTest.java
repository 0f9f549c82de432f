/*
 * Exercises the "use current location" screen against a weather server started per test and a
 * faked last known position. A click on the switch row starts the lookup. Results come after
 * background work, so the tests poll, draining the main looper, until the current city is in the
 * database or the screen has a result code. The three cases are a place the server knows, one it
 * does not, and location services turned off.
 */
package com.samsung.accessory.saweather.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.accessory.saweather.R;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.weatherdb.retriever.DBRetriever;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.weather.WeatherServer;

/**
 * "use current location" opened from the weather settings; switching it on looks the phone's
 * place up on the weather server and stores that city as the current city; a place the server
 * does not know gives the retry popup.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherSettingsUseCurrentLocationTest {

    /**
     * Started only by the tests that query it, so tearDown allows for null.
     */
    private WeatherServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void switchOnStoresTheCityOfThePhonesPlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = WeatherServer.start();
        // These coordinates are expected back as Seoul with location cityId:1835848.
        locateAt(app, 37.5665, 126.978);

        // The settings screen opens this one from its "setcurrentcity" entry.
        Activity settings = Robolectric.buildActivity(WeatherSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WeatherSettingsFragment fragment =
                (WeatherSettingsFragment) settings.getFragmentManager().findFragmentById(R.id.container);
        // Calling the click handler directly makes the fragment start the next screen, which the
        // shadow records.
        fragment.onPreferenceClick(fragment.findPreference("setcurrentcity"));
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(WeatherSettingsUseCurrentLocation.class.getName(), opened.getComponent().getClassName());

        // The screen is built from the recorded intent, so it starts exactly as the settings
        // screen asked.
        Activity screen = Robolectric.buildActivity(WeatherSettingsUseCurrentLocation.class, opened).setup().get();
        Switch onOff = screen.findViewById(R.id.switchView);
        // The switch must start off.
        assertTrue(!onOff.isChecked());
        // The click goes to the row around the switch, not to the switch itself.
        screen.findViewById(R.id.switchLayout).performClick();

        DBRetriever db = DBRetriever.getInstance(app);
        WeatherInfo current = null;
        // Up to 250 rounds of 20 ms, about five seconds; the current city is read under the id
        // "cityId:current".
        for (int i = 0; i < 250 && current == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            current = db.getCity("cityId:current", true);
        }
        assertNotNull(current);
        assertEquals("Seoul", current.getName());
        assertEquals("cityId:1835848", current.getLocation());
        // Exactly one query, carrying the phone's latitude.
        assertEquals(1, server.queries().size());
        assertTrue(server.queries().get(0).contains("lat=37.5665"));
        assertTrue(onOff.isChecked());
        assertEquals(app.getString(R.string.on_text), ((TextView) screen.findViewById(R.id.onoffText)).getText());
        // After a found city this stored flag is expected to be 1.
        assertEquals(1, db.getSettingInfo().getShowUseLocationPopup());
    }

    @Test
    public void placeUnknownToTheServerOffersARetry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = WeatherServer.start();
        locateAt(app, 0.5, -30.25);

        Activity screen = Robolectric.buildActivity(WeatherSettingsUseCurrentLocation.class).setup().get();
        screen.findViewById(R.id.switchLayout).performClick();
        // Result code 0 means none has been set yet, so the loop waits for the screen's first
        // result.
        for (int i = 0; i < 250 && shadowOf(screen).getResultCode() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The service answers GET_CURRENT_LOCATION_ERROR, which becomes the result and a retry popup.
        assertEquals(202, shadowOf(screen).getResultCode());
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(retry.isShowing());
        assertEquals(app.getString(R.string.couldnt_find_location), shadowOf(retry).getTitle());
        // A failed lookup must store no current city.
        assertNull(DBRetriever.getInstance(app).getCity("cityId:current", true));
    }

    @Test
    public void reopeningTheScreenAsksNothingByItself() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted but both providers are off.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Location services are off: switching on sends the user to the location settings.
        Activity first = Robolectric.buildActivity(WeatherSettingsUseCurrentLocation.class).setup().get();
        first.findViewById(R.id.switchLayout).performClick();
        // The activity started is the location settings; only that one was started is checked.
        assertNotNull(shadowOf(first).getNextStartedActivity());
        // Finishing the first screen makes the next one start fresh, yet its switch is expected to
        // show on.
        first.finish();

        // Opened again, the switch shows on, and nothing opens without a tap.
        Activity again = Robolectric.buildActivity(WeatherSettingsUseCurrentLocation.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.switchView)).isChecked());
        // Opening the screen by itself must start no activity.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /**
     * Grants fine location, turns both providers on and sets a GPS last known location at the
     * given coordinates for the lookup to find.
     */
    private static void locateAt(Application app, double latitude, double longitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }
}

package com.samsung.exercise.gearO;

import static org.junit.Assert.assertEquals;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import standin.pressure.PressureServers;

/** The base pressure comes from either weather server (stand-ins on this machine), or a status code. */
@RunWith(RobolectricTestRunner.class)
// The stand-in servers' certificate is trusted through the JDK's TLS (javax.net.ssl.trustStore).
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PressureTaskTest {
    private static PressureServers servers;

    @BeforeClass
    public static void startServers() throws Exception {
        servers = PressureServers.start();
    }

    @AfterClass
    public static void stopServers() {
        servers.stop();
    }

    private static Float[] lookup(int serviceType) {
        return lookup(serviceType, 37.2636, 127.0286);
    }

    private static Float[] lookup(int serviceType, double lat, double lng) {
        return new PressureTask(result -> { }).doInBackground(serviceType, lat, lng);
    }

    @Test
    public void weatherNewsAnswerGivesPressure() {
        Float[] result = lookup(LocationMonitor.PSERVICE_WEATHERNEWS);
        assertEquals(0f, result[0], 0f);
        assertEquals(1009.5f, result[1], 0.001f);
    }

    @Test
    public void accuWeatherKeyThenConditionsGivesPressure() {
        Float[] result = lookup(LocationMonitor.PSERVICE_ACCUWEATHER);
        assertEquals(0f, result[0], 0f);
        assertEquals(1009.5f, result[1], 0.001f);
    }

    @Test
    public void placeTheServersDoNotKnowGivesTheirNotFoundCodes() {
        // Mid-Atlantic: no station near. Weather news answers 404 (code 4); the location-key
        // search answers 404, so no key (code 6).
        assertEquals(4f, lookup(LocationMonitor.PSERVICE_WEATHERNEWS, 0.5, -30.25)[0], 0f);
        assertEquals(6f, lookup(LocationMonitor.PSERVICE_ACCUWEATHER, 0.5, -30.25)[0], 0f);
    }

    @Test
    public void noServiceReturnsCodeOneWithoutRequest() {
        int before = servers.getRequestCount();
        Float[] result = lookup(LocationMonitor.PSERVICE_NONE);
        assertEquals(1f, result[0], 0f);
        assertEquals(before, servers.getRequestCount());
    }
}

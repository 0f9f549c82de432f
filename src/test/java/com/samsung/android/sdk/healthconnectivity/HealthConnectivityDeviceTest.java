/*
 * Runs the health connectivity SDK against HealthAppHost, which is installed as the health package
 * and bound in place of that package's service. The first test connects, registers a watch and
 * marks it connected, then expects it to be the only entry in the connected device list. The other
 * tests cover connecting with no health package installed, and an unknown connection status value
 * that is rejected with IllegalArgumentException. installHealthApp must run before connectService,
 * because the binding is only answered once that mapping exists.
 */
package com.samsung.android.sdk.healthconnectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.samsung.android.sdk.healthconnectivity.object.HealthDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.health.HealthAppHost;

/** The health connectivity SDK as the health provider calls it, against the health-app stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HealthConnectivityDeviceTest {

    /**
     * Makes the package manager list a package named HealthAppHost.PACKAGE, then makes any
     * bindService for an intent with HealthAppHost.ACTION and that package connect to the returned
     * host under the WearableService component name.
     */
    private static HealthAppHost installHealthApp(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = HealthAppHost.PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = HealthAppHost.PACKAGE;
        // Without an installed package entry, connectService reports NOT_INSTALLED, as the second
        // test shows.
        shadowOf(app.getPackageManager()).installPackage(info);
        HealthAppHost host = new HealthAppHost();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(HealthAppHost.ACTION).setPackage(HealthAppHost.PACKAGE),
                new ComponentName(HealthAppHost.PACKAGE, HealthAppHost.PACKAGE + ".WearableService"), host);
        // The host is returned for callers that need it; the first test ignores it.
        return host;
    }

    @Test
    public void watchRegisteredAndConnectedThroughSdkIsListedByHealthApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installHealthApp(app);
        // A one-element array lets the anonymous listener set a flag that the test method can
        // still read.
        final boolean[] connected = {false};
        // connectService returns its result at once, while onConnected comes later through the
        // main looper.
        HealthConnectivityConnection.ConnectionResult result = HealthConnectivityConnection.connectService(app,
                new HealthConnectivityConnection.ServiceConnectionListener() {
                    @Override
                    public void onConnected() {
                        connected[0] = true;
                    }

                    @Override
                    public void onDisConnected() {
                    }
                });
        // Running the main looper delivers the queued service connection; without this step
        // connected[0] would still be false.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HealthConnectivityConnection.ConnectionResult.SUCCESS, result);
        assertTrue(connected[0]);

        String watch = "AA:BB:CC:DD:EE:FF";
        // The watch is registered first and only then given a connection status.
        assertEquals(HealthConnectivityDevice.Result.SUCCESS, HealthConnectivityDevice.setRegisterStatus(watch,
                app.getPackageName(), "Galaxy Watch", HealthConnectivityDevice.RegisterStatusValue.REGISTERED));
        assertEquals(HealthConnectivityDevice.Result.SUCCESS, HealthConnectivityDevice.setConnectionStatus(watch,
                app.getPackageName(), HealthConnectivityDevice.ConnectionStatusValue.CONNECTED,
                HealthConnectivityDevice.SuspendedModeValue.OFF));

        // The device list is read back with the CONNECTED_DEVICES option, and exactly the one
        // watch set up above is expected.
        List<HealthDevice> devices = HealthConnectivityDevice.getDeviceList(HealthConnectivityDevice.Option.CONNECTED_DEVICES);
        assertEquals(1, devices.size());
        assertEquals(watch, devices.get(0).getDeviceId());
    }

    @Test
    public void connectServiceWithoutHealthAppReportsNotInstalled() {
        // No package is installed in this test, so the call is expected to report NOT_INSTALLED.
        HealthConnectivityConnection.ConnectionResult result = HealthConnectivityConnection.connectService(
                RuntimeEnvironment.getApplication(), new HealthConnectivityConnection.ServiceConnectionListener() {
                    @Override
                    public void onConnected() {
                    }

                    @Override
                    public void onDisConnected() {
                    }
                });
        assertEquals(HealthConnectivityConnection.ConnectionResult.NOT_INSTALLED, result);
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownConnectionStatusIsRejectedBeforeReachingHealthApp() throws Exception {
        // No health package is installed here, so the exception for the status value 7 has to come
        // from argument checking inside the SDK.
        HealthConnectivityDevice.setConnectionStatus("AA:BB:CC:DD:EE:FF", "pkg", 7,
                HealthConnectivityDevice.SuspendedModeValue.OFF);
    }
}

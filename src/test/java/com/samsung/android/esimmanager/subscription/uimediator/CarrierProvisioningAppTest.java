/*
 * Drives the eSIM entitlement engine through UIMediator for an operator whose list entry sends
 * entitlement to a bound carrier provisioning app instead of a server. setUp resets the UIMediator
 * singleton, grants the phone-state permissions, fills the TelephonyManager identities and
 * installs the provisioning app's package, with its service component mapped to the in-test
 * CarrierProvisioningApp so a bind reaches that object. The test sets operator info and waits for
 * its acknowledgement before asking eligibility. Answers come back through callbacks into
 * AtomicReferences that await polls, and the provisioning app keeps every JSON request it was sent
 * in its requests list.
 */
package com.samsung.android.esimmanager.subscription.uimediator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.samsung.android.esimmanager.subscription.uimediator.message.CheckEligibleOnlyRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckEligibleOnlyResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.SetOperatorInfoRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.SetOperatorInfoResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.OperationResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicReference;

import standin.esim.CarrierProvisioningApp;

/**
 * Carrier flow: an operator whose entitlement goes through the carrier's provisioning app.
 * The engine binds the app (the stand-in of the test carrier 001/01, which the engine admits on
 * builds other than "user") and asks it in JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class CarrierProvisioningAppTest {
    /**
     * A field, so JUnit builds a new one for each test; setUp binds this same object and the test
     * reads the requests it recorded.
     */
    private final CarrierProvisioningApp mProvisioningApp = new CarrierProvisioningApp("smdp.example.com");

    @Before
    public void setUp() {
        // Each test has its own application: the engine is made again for it, as at a start.
        ReflectionHelpers.setStaticField(UIMediator.class, "mUIMediator", null);
        // The singleton reset above has to come before UIMediator.getInstance runs in the test, so
        // the mediator is built against this application with the permissions and identities set
        // below.
        Application app = RuntimeEnvironment.getApplication();
        // Identity getters of the shadow TelephonyManager can check READ_PHONE_STATE, so both
        // permissions are granted before the engine reads them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                "android.permission.READ_PRIVILEGED_PHONE_STATE");
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setImei(0, "356000000000001");
        shadowOf(tm).setDeviceId("356000000000001");
        // The subscriber id begins with 001 and 01, the same MCC and MNC the test passes to
        // setOperatorInfo and lists in supportedNetworkInfo.
        shadowOf(tm).setSubscriberId("001010123456789");
        shadowOf(tm).setSimSerialNumber("8900101000000000001");
        PackageInfo carrierApp = new PackageInfo();
        carrierApp.packageName = CarrierProvisioningApp.PACKAGE;
        // Installing the package makes the package manager report the carrier app as present on
        // the phone.
        shadowOf(app.getPackageManager()).installPackage(carrierApp);
        // Any bindService call for this exact component returns the binder of mProvisioningApp, so
        // the engine's requests land in the test object.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(CarrierProvisioningApp.PACKAGE, CarrierProvisioningApp.SERVICE), mProvisioningApp);
    }

    /**
     * Polls up to 500 times: each pass runs the main looper's pending messages, where the
     * callbacks are delivered, then sleeps 20 ms to leave time for work off the main thread, so
     * the wait lasts about 10 s at most. It stops at the first non-null value and fails the test
     * if none arrived.
     */
    private <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no answer from the engine", ref.get());
        return ref.get();
    }

    @Test
    public void eligibilityIsAskedOfTheCarrierApp() throws Exception {
        UIMediator mediator = UIMediator.getInstance(RuntimeEnvironment.getApplication());
        AtomicReference<SetOperatorInfoResponse> operator = new AtomicReference<>();
        // Arguments in order: slot 0, MCC 001, MNC 01, the operator list as a JSON array string,
        // then the device type, version and model strings; operator::set is the callback that
        // fills the reference.
        mediator.setOperatorInfo(new SetOperatorInfoRequest(0, "001", "01",
                "[{\"name\":\"Test Carrier\",\"entitlementSupported\":true,\"entiltmentServer\":6,"
                        + "\"supportedNetworkInfo\":[{\"mcc\":\"001\",\"mnc\":\"01\"}]}]",
                "Wearable", "2.2", "Galaxy Watch"), operator::set);
        assertEquals(OperationResult.SUCCESS, await(operator).getResult());

        AtomicReference<CheckEligibleOnlyResponse> answer = new AtomicReference<>();
        // The companion terminal id 356000000000099 differs from the phone's IMEI 356000000000001
        // set in setUp, so the check at the end shows that the watch's id, not the phone's, went
        // to the carrier app.
        mediator.checkEligibleOnly(new CheckEligibleOnlyRequest("356000000000099", "SM-R900", "R900XXU1",
                null, null, null, null, null), answer::set);
        CheckEligibleOnlyResponse response = await(answer);

        assertEquals(OperationResult.SUCCESS, response.getResult());
        assertEquals(3011, response.getResultCode());
        // Only the last recorded request is checked, which is the one the eligibility check sent;
        // earlier entries, if any, are ignored.
        JSONObject asked = mProvisioningApp.requests.get(mProvisioningApp.requests.size() - 1);
        assertEquals("CheckEligibility", asked.getString("operation"));
        assertEquals("356000000000099", asked.getString("companion_terminal_id"));
    }
}

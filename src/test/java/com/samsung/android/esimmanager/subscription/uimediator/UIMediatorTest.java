/*
 * Runs the entitlement engine through UIMediator against an EntitlementServer started for each
 * test, with the operator list naming that server's address as its entitlement URL. setUp starts
 * the server, grants the phone-state permissions, sets IMEI and subscriber id, resets the
 * UIMediator singleton and builds a new mediator; tearDown stops the server. The helpers build the
 * operator JSON, send setOperatorInfo and checkEligibleOnly, and block in await until the engine's
 * callback fills an AtomicReference. Each test sets operator info before checking eligibility, and
 * changes the server's behaviour through its public fields before any request goes out.
 */
package com.samsung.android.esimmanager.subscription.uimediator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.samsung.android.esimmanager.subscription.uimediator.message.CheckEligibleOnlyRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckEligibleOnlyResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.Response;
import com.samsung.android.esimmanager.subscription.uimediator.message.SetOperatorInfoRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.SetOperatorInfoResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.OperationResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.esim.EntitlementServer;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The entitlement engine as the host manager reaches it: operator info in, then a request
 * through UIMediator, FlowManager and the standard ES flow against the loopback server.
 */
@RunWith(RobolectricTestRunner.class)
public class UIMediatorTest {
    /**
     * Built anew in setUp and stopped in tearDown; operatorList reads its address and the tests
     * read the requests it recorded.
     */
    private EntitlementServer mServer;
    private UIMediator mMediator;

    @Before
    public void setUp() throws Exception {
        // Created first because operatorList embeds mServer.address() as the entitlement URL.
        mServer = new EntitlementServer();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                "android.permission.READ_PRIVILEGED_PHONE_STATE");
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setImei(0, "356000000000001");
        // Begins with 310 and 260, matching the MCC and MNC that setOperatorInfo sends and the
        // supportedNetworkInfo entry the tests build with mnc "260".
        shadowOf(tm).setSubscriberId("310260123456789");
        // Each test has its own application: the engine is made again for it, as at a start.
        ReflectionHelpers.setStaticField(UIMediator.class, "mUIMediator", null);
        // Built only after the permissions and identities are in place and the singleton is
        // cleared, so it is a new mediator over this test's application.
        mMediator = UIMediator.getInstance(app);
    }

    /**
     * Runs after every test, failed or not, so no server is left running into the next test.
     */
    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Same bounded wait as elsewhere: up to 500 passes of idling the main looper then sleeping 20
     * ms, about 10 s in all, and an assertion failure if no response arrived.
     */
    private <T extends Response> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no answer from the engine", ref.get());
        return ref.get();
    }

    /**
     * Builds a one-entry JSON array; for example operatorList("260") gives entitlementUrl
     * [address] and supportedNetworkInfo [{"mcc":"310","mnc":"260"}]. The mnc parameter lets a
     * test choose whether the entry matches the 310/260 network the request names.
     */
    private String operatorList(String mnc) {
        return "[{\"name\":\"Stand-in Operator\",\"entitlementSupported\":true,\"entiltmentServer\":1,"
                + "\"entitlementUrl\":[\"" + mServer.address() + "\"],"
                + "\"supportedNetworkInfo\":[{\"mcc\":\"310\",\"mnc\":\"" + mnc + "\"}]}]";
    }

    /**
     * The slot, MCC 310 and MNC 260 are fixed; only the operator data string varies between tests.
     */
    private SetOperatorInfoResponse setOperatorInfo(String operatorData) throws InterruptedException {
        AtomicReference<SetOperatorInfoResponse> answer = new AtomicReference<>();
        mMediator.setOperatorInfo(new SetOperatorInfoRequest(0, "310", "260", operatorData,
                "Wearable", "2.2", "Galaxy Watch"), answer::set);
        return await(answer);
    }

    private CheckEligibleOnlyResponse checkEligibleOnly() throws InterruptedException {
        AtomicReference<CheckEligibleOnlyResponse> answer = new AtomicReference<>();
        // Only the watch's terminal id, model and software version are given; the five trailing
        // fields are null.
        mMediator.checkEligibleOnly(new CheckEligibleOnlyRequest("356000000000099", "SM-R900",
                "R900XXU1", null, null, null, null, null), answer::set);
        return await(answer);
    }

    @Test
    public void eligibleWatchIsAnsweredAfterSimAuthentication() throws Exception {
        SetOperatorInfoResponse operator = setOperatorInfo(operatorList("260"));
        assertEquals(OperationResult.SUCCESS, operator.getResult());
        // 1000 is the result code the engine pairs with a successful setOperatorInfo here.
        assertEquals(1000, operator.getResultCode());

        CheckEligibleOnlyResponse response = checkEligibleOnly();

        assertEquals(OperationResult.SUCCESS, response.getResult());
        assertEquals(3011, response.getResultCode());
        Map<String, String> last;
        // The list is read under its own lock so the read cannot interleave with another thread's
        // access to it.
        synchronized (mServer.requests) {
            last = mServer.requests.get(mServer.requests.size() - 1);
        }
        assertEquals("CheckEligibility", last.get("operation"));
        // The eligibility request carries the server's TOKEN, which shows a token exchange took
        // place before the check was sent.
        assertEquals(EntitlementServer.TOKEN, last.get("token"));
        assertEquals("356000000000099", last.get("companion_terminal_id"));
    }

    @Test
    public void refusedEligibilityEndsWith3010() throws Exception {
        // Set before any request, so the server already answers eligibility with 0 when the check
        // reaches it.
        mServer.companionAppEligibility = 0;
        setOperatorInfo(operatorList("260"));

        CheckEligibleOnlyResponse response = checkEligibleOnly();

        assertEquals(OperationResult.FAIL, response.getResult());
        assertEquals(3010, response.getResultCode());
    }

    @Test
    public void unreadableOperatorListIsRefused() throws Exception {
        // The operator data is not JSON, so the request fails with FAIL and code 5000 without the
        // server being named at all.
        SetOperatorInfoResponse response = setOperatorInfo("not json");

        assertEquals(OperationResult.FAIL, response.getResult());
        assertEquals(5000, response.getResultCode());
    }
}

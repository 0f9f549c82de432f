/*
 * Tests the secure-element interface service with a simulated watch. A wallet app is installed
 * with its certificate and made the calling uid. It then binds the service, opens a session and a
 * logical channel, and transmits APDUs. Meanwhile the test plays the watch, reading the phone's
 * JSON requests and answering each on channel 121 through seAnswer. Client calls run on a separate
 * thread inside a FutureTask because they wait for those answers, while the test thread pumps
 * AgentThreads. The tests cover the normal round trip, a late answer after a timeout, and a watch
 * whose key is not the consumer's and is never linked.
 */
package com.samsung.accessory.saproviders.sagearseinterface.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import com.samsung.accessory.saproviders.sagearseinterface.common.service.GearSeIfError;
import com.samsung.accessory.saproviders.sagearseinterface.common.service.IGearSeIfServiceReader;
import com.samsung.accessory.saproviders.sagearseinterface.common.service.IGearSeIfServiceSession;
import com.samsung.accessory.saproviders.sagearseinterface.common.service.OpenLogicalChannelResponse;
import com.samsung.accessory.saproviders.sagearseinterface.sapterminal.SapConsumerService;
import com.samsung.android.sdk.accessory.AgentThreads;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** A client app's APDU reaches the watch's secure element over the accessory link and its answer comes back. */
@RunWith(RobolectricTestRunner.class)
public class GearSeIfServiceTest {
    private static final String AGENT = "/accessory/seinterface";
    private static final String WALLET = "com.example.wallet";
    /**
     * The wallet's package is mapped to this uid, and ShadowBinder reports it as the caller, so
     * looking up the calling uid yields WALLET.
     */
    private static final int WALLET_UID = 10123;
    /** The wallet app's signing certificate (DER, EC P-256, CN=Example Wallet); its SHA-1 is WALLET_CERT_HASH. */
    private static final String WALLET_CERT = "MIIBSjCB8aADAgECAggofCi6j0fGaDAKBggqhkjOPQQDAjAZMRcwFQYDVQQDEw5FeGFtcGxlIFdhbGxldDAgFw0y"
            + "NjEyMTYwNjU4MzBaGA8yMTI2MTEyMjA2NTgzMFowGTEXMBUGA1UEAxMORXhhbXBsZSBXYWxsZXQwWTATBgcqhkjOPQIBBggqhkjO"
            + "PQMBBwNCAAQ8UoiAUK8i6udmPf6dIUhM/LvIbcO7NdFuIeZ/QA0yX1Lj2Eu/F9ipp2D1k9v7bQe5HS0xBtMTNOk0hO7XQPyAoyEw"
            + "HzAdBgNVHQ4EFgQUnR9z3zGi96MHj2HFu5hQs8lkrG4wCgYIKoZIzj0EAwIDSAAwRQIgcPxzZwuDrSzlBdDQ3Kzkkow0WDHBUWs8"
            + "j0yCZwJa2UUCIQC/p1cVhZXqGRLX16fW/sqPn59o5gkOEQNGPIQlgod7ew==";
    /**
     * Uppercase hex, the form in which the open request's cert_list carries it.
     */
    private static final String WALLET_CERT_HASH = "7ADA2A0066E96BB15AA6AE77F17A860228914244";
    /**
     * The open request must carry these seven bytes as the uppercase hex string of its aid.
     */
    private static final byte[] AID = {(byte) 0xA0, 0x00, 0x00, 0x00, 0x04, 0x10, 0x10};
    /** GET DATA (tag 9F7F); the watch's applet answers with P1 P2 and 90 00. */
    private static final byte[] GET_DATA = {(byte) 0x80, (byte) 0xCA, (byte) 0x9F, 0x7F, 0x00};

    @After
    public void tearDown() {
        Watch.reset();
    }

    /** The watch's secure element answering one request of the phone (JSON on channel 121). */
    private static JSONObject seAnswer(JSONObject request) throws Exception {
        // msg_data is read before the type check, so every request must carry it. An OPEN_CHANNEL
        // gets channel 1 and select_response 9000. Any other request counts as a transmit and gets
        // back its command's hex characters 4 to 7 plus 9000, so 80CA9F7F00 answers 9F7F9000 and
        // 80CA006600 answers 00669000.
        JSONObject data = request.getJSONObject("msg_data");
        // msg_type is echoed back and msg_error is always 0.
        JSONObject answer = new JSONObject().put("msg_type", request.getString("msg_type")).put("msg_error", 0);
        if ("OPEN_CHANNEL".equals(request.getString("msg_type"))) {
            return answer.put("msg_data", new JSONObject().put("channel", 1).put("select_response", "9000"));
        }
        String command = data.getString("command");
        return answer.put("msg_data", new JSONObject().put("response", command.substring(4, 8) + "9000"));
    }

    /** The client binds the service by the action the manifest names; the service links to the watch. */
    private static IGearSeIfServiceReader bindReader(Application app) {
        Intent bind = new Intent(IGearSeIfServiceReader.class.getName()).setPackage(app.getPackageName());
        // Fails early if the manifest does not route the interface's name to GearSeIfService.
        assertEquals(GearSeIfService.class.getName(), app.getPackageManager().resolveService(bind, 0).serviceInfo.name);
        IBinder binder = Robolectric.buildService(GearSeIfService.class, bind).create().get().onBind(bind);
        // Idled so that the service's link to the watch, begun when it is created and bound, is in
        // place before the reader is used.
        AgentThreads.idle();
        return IGearSeIfServiceReader.Stub.asInterface(binder);
    }

    /** The client: a wallet app signed with its own certificate, calling from its own uid. */
    private static void installWallet(Application app) {
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = WALLET;
        // The decoded DER bytes become the package's only signature.
        wallet.signatures = new Signature[] {new Signature(Base64.decode(WALLET_CERT, Base64.DEFAULT))};
        shadowOf(app.getPackageManager()).installPackage(wallet);
        shadowOf(app.getPackageManager()).setPackagesForUid(WALLET_UID, WALLET);
        // Binder calls from any thread of this test now appear to come from the wallet's uid.
        ShadowBinder.setCallingUid(WALLET_UID);
    }

    /** Waits up to about the given time for the phone's request number n (from 1) to reach the watch. */
    private static JSONObject request(Watch watch, int n, int millis) throws Exception {
        // Loops at most millis/10 times, 10 ms each, so 5000 allows about 500 tries. Nothing is
        // cleared, so n counts every request sent on the agent so far. Returns null if fewer than
        // n arrived, otherwise the nth parsed as JSON.
        for (int i = 0; i < millis / 10 && watch.sent(AGENT).size() < n; i++) {
            AgentThreads.idle();
            Thread.sleep(10);
        }
        List<Watch.Packet> sent = watch.sent(AGENT);
        return sent.size() < n ? null : new JSONObject(sent.get(n - 1).text());
    }

    @Test
    public void lateAnswerOfATimedOutApduIsNotTakenForTheNextOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reads the consumer's private static key field, so the watch presents exactly the key the
        // phone holds.
        Watch watch = Watch.attach("AA:BB:CC:DD:EE:68", "Galaxy Watch (EE68)", "SM-R800")
                .setAuthKey((byte[]) ReflectionHelpers.getStaticField(SapConsumerService.class, "W_SECURE_ELEMENT_HASH_USR"));
        installWallet(app);
        final IGearSeIfServiceReader reader = bindReader(app);
        final byte[] getData66 = {(byte) 0x80, (byte) 0xCA, 0x00, 0x66, 0x00};
        // Released once the first transmit has returned, so the test sends its late answer only
        // after the phone gave up.
        final CountDownLatch firstDone = new CountDownLatch(1);
        FutureTask<byte[]> client = new FutureTask<>(() -> {
            GearSeIfError error = new GearSeIfError();
            IGearSeIfServiceSession session = reader.openSession(error);
            int channel = session.openLogicalChannel(AID, (byte) 0, WALLET, error).getChannel();
            // Expected to give null, because the test withholds the answer to this APDU until
            // after it returns.
            assertNull(session.transmit(channel, GET_DATA, error));
            firstDone.countDown();
            return session.transmit(channel, getData66, error);
        });
        new Thread(client).start();
        // Request 1 is the channel open, and answering it lets openLogicalChannel return.
        watch.send(watch.socket(AGENT), 121, seAnswer(request(watch, 1, 5000)).toString().getBytes(StandardCharsets.UTF_8));
        // the watch answers the first APDU only after the phone gave up waiting for it
        JSONObject late = request(watch, 2, 5000);
        // Waits up to 40 seconds for the first transmit to give up.
        assertTrue(firstDone.await(40, TimeUnit.SECONDS));
        // Gives the second transmit up to a second to arrive as request 3, so the late answer
        // reaches the phone while it is pending; the return value is not needed.
        request(watch, 3, 1000);
        // Answers request 2 late with 9F7F9000, which the second transmit must not take as its
        // own.
        watch.send(watch.socket(AGENT), 121, seAnswer(late).toString().getBytes(StandardCharsets.UTF_8));
        // Up to 100 rounds of 10 ms for the client to finish. If it has not, request 3 is answered
        // below with 00669000.
        for (int i = 0; i < 100 && !client.isDone(); i++) {
            AgentThreads.idle();
            Thread.sleep(10);
        }
        if (!client.isDone()) {
            watch.send(watch.socket(AGENT), 121, seAnswer(request(watch, 3, 5000)).toString().getBytes(StandardCharsets.UTF_8));
        }
        // Only the answer to request 3, 0066 then 9000, may come back.
        assertArrayEquals(new byte[] {0x00, 0x66, (byte) 0x90, 0x00}, client.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void walletApduReachesTheWatchAndItsAnswerComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the watch presents its secure element's key, the one the phone's consumer knows
        Watch watch = Watch.attach("AA:BB:CC:DD:EE:66", "Galaxy Watch (EE66)", "SM-R800")
                .setAuthKey((byte[]) ReflectionHelpers.getStaticField(SapConsumerService.class, "W_SECURE_ELEMENT_HASH_USR"));
        installWallet(app);

        final IGearSeIfServiceReader reader = bindReader(app);
        // A watch presenting the consumer's key reports a secure element as present.
        assertTrue(reader.isSecureElementPresent());

        // the wallet's calls come on its binder thread; the watch answers each request it gets
        FutureTask<byte[]> client = new FutureTask<>(() -> {
            GearSeIfError error = new GearSeIfError();
            IGearSeIfServiceSession session = reader.openSession(error);
            OpenLogicalChannelResponse channel = session.openLogicalChannel(AID, (byte) 0, WALLET, error);
            return session.transmit(channel.getChannel(), GET_DATA, error);
        });
        new Thread(client).start();
        List<JSONObject> requests = new ArrayList<>();
        // Up to 500 rounds of 10 ms. Each round answers only the requests that came in since the
        // last, tracked by the size of requests, so none is answered twice.
        for (int i = 0; i < 500 && !client.isDone(); i++) {
            AgentThreads.idle();
            List<Watch.Packet> sent = watch.sent(AGENT);
            for (Watch.Packet p : sent.subList(requests.size(), sent.size())) {
                JSONObject request = new JSONObject(p.text());
                requests.add(request);
                watch.send(watch.socket(AGENT), 121, seAnswer(request).toString().getBytes(StandardCharsets.UTF_8));
            }
            Thread.sleep(10);
        }

        // get waits at most 1 s. The expected bytes are seAnswer's echo of 9F7F plus 9000.
        assertArrayEquals(new byte[] {(byte) 0x9F, 0x7F, (byte) 0x90, 0x00}, client.get(1, TimeUnit.SECONDS));
        // Exactly two requests, the channel open and then the transmit.
        assertEquals(2, requests.size());
        JSONObject open = requests.get(0).getJSONObject("msg_data");
        assertEquals("A0000000041010", open.getString("aid"));
        assertEquals(1, open.getInt("channel_type"));
        assertEquals(WALLET_CERT_HASH, open.getJSONArray("cert_list").getJSONObject(0).getString("hash"));
        JSONObject transmit = requests.get(1).getJSONObject("msg_data");
        // The transmit uses channel 1, the number seAnswer gave in the open answer.
        assertEquals(1, transmit.getInt("channel"));
        assertEquals("80CA9F7F00", transmit.getString("command"));
    }

    @Test
    public void watchWithAnotherKeyIsNotLinked() throws Exception {
        // The key is a 294-byte array set directly, not the consumer's field.
        Watch watch = Watch.attach("AA:BB:CC:DD:EE:67", "Galaxy Watch (EE67)", "SM-R800").setAuthKey(new byte[294]);
        IGearSeIfServiceReader reader = bindReader(RuntimeEnvironment.getApplication());

        assertFalse(reader.isSecureElementPresent());
        assertNull(reader.openSession(new GearSeIfError()));
        // No socket exists on the agent, so the service never connected to this watch.
        assertNull(watch.socket(AGENT));
    }
}

/*
 * Drives the call handler agent through a simulated watch link. One test sends a dial request and
 * checks the call intent the phone starts. The other saves a contact in the contacts provider,
 * lets a call ring from that number written another way, and checks the name sent to the watch.
 * tearDown resets the simulated watch between tests.
 */
package com.samsung.accessory.goproviders.sacallhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.Manifest;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;


import com.samsung.accessory.goproviders.sacontact.SAContactB2ContactProviderImplTest;
import com.samsung.android.gearoplugin.activity.PairedWatch;
import com.samsung.android.sdk.accessory.AgentThreads;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.contacts.ContactsProviderHost;


/** The watch asks the phone to dial a number; the phone starts the call; a ringing call's caller is named to the watch. */
@RunWith(RobolectricTestRunner.class)
public class SACallHandlerServiceTest {
    private static final String AGENT = "/accessory/callhandler";

    @After
    public void tearDown() {
        Watch.reset();
    }

    @Test
    public void requestCallFromWatchStartsTheCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Watch watch = Watch.attach("AA:BB:CC:DD:EE:01", "Galaxy Watch (0001)", "SM-R800");
        watch.connect(app, AGENT);
        // Runs the agent's pending work so the socket exists before it is checked.
        AgentThreads.idle();
        assertNotNull(watch.socket(AGENT));

        // The request is JSON text that names its identifier and the number to dial.
        watch.send(AGENT, 104, new JSONObject().put("identifier", "identifier_request_call")
                .put("request_call_number", "0123456789").toString());
        AgentThreads.idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_CALL, started.getAction());
        // The number arrives unchanged in the tel: URI of an ACTION_CALL intent.
        assertEquals("tel:0123456789", started.getData().toString());
    }

    /** A call rings from a number saved in the phone's contacts (written another way); the watch gets the caller's name. */
    @Test
    public void incomingCallFromASavedNumberSendsTheWatchItsName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Phone state permission lets the ringing call be seen, and contacts permission lets the
        // caller be looked up.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(ContactsProviderHost.class, ContactsContract.AUTHORITY);
        SAContactB2ContactProviderImplTest.addContact(app, "Alice Park", "+1 202-555-0101");
        PairedWatch.connect(app);
        Watch watch = Watch.current();
        watch.connect(app, AGENT);
        AgentThreads.idle();

        // The ringing number is in international form without spaces, while the saved number has
        // spaces and a dash, so the lookup has to match numbers across formats.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "+12025550101");
        AgentThreads.idle();

        String sent = watch.sent(AGENT).toString();
        // The sent packets are checked as one string for the exact JSON of the name message, key
        // order included.
        assertTrue(sent, sent.contains(new JSONObject().put("identifier", "check_contact_name")
                .put("contact_name_phone_number", "+12025550101").put("contact_name", "Alice Park").toString()));
    }
}

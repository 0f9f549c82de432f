/*
 * Drives the eSIM step of first setup under Robolectric. Each test sets the phone's SIM state and
 * connects an EsimWatch that advertises one activation feature. It then calls
 * eSIMUtil.launchOOBEEsimActivity on a plain activity, and builds and taps whichever screen that
 * start names. Effects on the watch are checked through the JSON requests the phone sends over the
 * channel, such as mgr_esim_activation_req with result "skip". In every test the watch is
 * connected and its profile list answered before the step is launched.
 */
package com.samsung.android.gearoplugin.esim.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.samsung.android.sdk.accessory.AgentThreads;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setupwizard.SetupWizardCompleteActivity;
import com.samsung.android.gearoplugin.commonui.SetupwizardBottomLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The eSIM step of first setup as the setup pages open it (eSIMUtil.launchOOBEEsimActivity):
 * a watch with the first eSIM activation gets the intro screen, one with the second gets the phone
 * SIM pick when the phone holds two SIMs.
 */
@RunWith(RobolectricTestRunner.class)
public class OobeEsimStepTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity setupPage;

    @Before
    public void phoneWithSimAndCharge() {
        // The sticky battery broadcast holds level 80 on scale 100, that is 80 percent, so a later
        // registerReceiver call with a null receiver can read it. The no-SIM test overrides the
        // ready state after this method runs.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // A bare started activity serves as the setup page, so the next start recorded on its
        // shadow is exactly what launchOOBEEsimActivity opened.
        setupPage = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The watch connects and answers the phone's request for its eSIM profiles (none yet). */
    private EsimWatch connect(String feature) throws Exception {
        EsimWatch watch = EsimWatch.connect(app, feature);
        // Exactly one profile list request must arrive after the status message. Answering with
        // count 0 and an empty list leaves the watch with no profiles before the step is launched.
        assertEquals(1, watch.received("mgr_esim2ProfileList_req").size());
        watch.send(new JSONObject().put("msgId", "mgr_esim2ProfileList_res").put("deviceid", EsimWatch.ADDRESS)
                .put("count", 0).put("list", new JSONArray()));
        return watch;
    }

    private Intent opened(Activity from) {
        // Queued accessory-thread work runs first, so any start posted from it is recorded.
        // getNextStartedActivity returns null when nothing was started, which the no-SIM test
        // checks.
        AgentThreads.idle();
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void introScreenOffersScanAndSkipTellsTheWatch() throws Exception {
        EsimWatch watch = connect("support.esim.activation");

        // With only the first activation feature and a single SIM, the step opens the intro screen
        // ActivationFirstActivity.
        assertTrue(eSIMUtil.launchOOBEEsimActivity(setupPage, EsimWatch.ADDRESS));
        Intent intro = opened(setupPage);
        assertEquals(ActivationFirstActivity.class.getName(), intro.getComponent().getClassName());
        ActivationFirstActivity activity = Robolectric.buildActivity(ActivationFirstActivity.class, intro).setup().get();

        assertEquals(app.getString(R.string.esim_actionbar),
                ((TextView) activity.findViewById(R.id.mobile_network_title)).getText().toString());
        assertEquals(app.getString(R.string.oobe_esim_content),
                ((TextView) activity.findViewById(R.id.mobile_network_desc1)).getText().toString());
        // The bottom layout's previous-side touch area is reached by reflection through its field
        // mPrevTouchLayout, and clicking it is what the test expects to send "skip".
        SetupwizardBottomLayout buttons = activity.findViewById(R.id.layout_bottom_button);
        ((android.view.View) ReflectionHelpers.getField(buttons, "mPrevTouchLayout")).performClick();

        // After the skip, the request's result is "skip", setup moves on to
        // SetupWizardCompleteActivity, and the intro finishes.
        assertEquals("skip", watch.received("mgr_esim_activation_req").get(0).getString("result"));
        assertEquals(SetupWizardCompleteActivity.class.getName(), opened(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dualSimPhoneShowsBothSimsAndThePickedOneStartsTheWizard() throws Exception {
        SubscriptionManager sm = app.getSystemService(SubscriptionManager.class);
        // Two active subscriptions in slots 0 and 1 make the phone dual-SIM. Together with the
        // second activation feature, this leads to the SIM pick screen instead of the intro.
        shadowOf(sm).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setMcc("310").setMnc("260")
                        .setNumber("+15550100").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setMcc("310").setMnc("410")
                        .setNumber("+15550111").buildSubscriptionInfo());
        connect("support.esim2.activation");

        assertTrue(eSIMUtil.launchOOBEEsimActivity(setupPage, EsimWatch.ADDRESS));
        Intent pick = opened(setupPage);
        assertEquals(MobileNetworkSimSelectActivity.class.getName(), pick.getComponent().getClassName());
        MobileNetworkSimSelectActivity activity = Robolectric.buildActivity(MobileNetworkSimSelectActivity.class, pick).setup().get();

        ListView sims = activity.findViewById(R.id.sim_list);
        assertEquals(2, sims.getAdapter().getCount());
        assertFalse(activity.isFinishing());
        // getView with a null convertView builds row 1, the SIM in slot 1. Its name view must show
        // the SIM 2 label, and clicking the row picks it.
        android.view.View sim2 = sims.getAdapter().getView(1, null, sims);
        assertEquals(app.getString(R.string.esim_sim_2_name), ((TextView) sim2.findViewById(R.id.sim_name)).getText().toString());
        sim2.performClick();

        Intent wizard = opened(activity);
        assertEquals(SetupWizardMobileNetworkSetupActivity.class.getName(), wizard.getComponent().getClassName());
        // The wizard start carries from "oobe" and the watch address.
        assertEquals("oobe", wizard.getStringExtra("from"));
        assertEquals(EsimWatch.ADDRESS, wizard.getStringExtra("deviceid"));
        // The pick is stored as the string "1" under esim_selected_sim_slot, which matches the
        // slot index 1 of the clicked row.
        assertEquals("1", app.getSharedPreferences("esim_activation", 0).getString("esim_selected_sim_slot", null));
    }

    @Test
    public void withoutAPhoneSimTheStepIsSkippedOnTheWatch() throws Exception {
        // Setting the SIM absent here overrides the ready state from the @Before method. The
        // launch then returns false and starts no screen, but the watch is still told "skip".
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        EsimWatch watch = connect("support.esim.activation");

        assertFalse(eSIMUtil.launchOOBEEsimActivity(setupPage, EsimWatch.ADDRESS));
        assertEquals(null, opened(setupPage));
        assertEquals("skip", watch.received("mgr_esim_activation_req").get(0).getString("result"));
    }
}

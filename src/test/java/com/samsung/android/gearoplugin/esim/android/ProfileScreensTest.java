/*
 * Covers the multi-profile eSIM screens: the list opened for setup or settings, the profile
 * details, the notification's turn-on popup and the SIM-change screen. Before each test, a watch
 * with the second activation and split download features connects and reports two profiles,
 * ENABLED for Carrier A and DISABLED for Carrier B. Each test acts on list row 1 or on DISABLED,
 * then reads back the mgr_esim2ModifyProfile_req the phone sent, checking its profileId, type and,
 * in some tests, isOOBE. The popup tests also answer with a success mgr_esim2ModifyProfile_res and
 * check that the screen closes.
 */
package com.samsung.android.gearoplugin.esim.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.samsung.android.sdk.accessory.AgentThreads;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.SubscriptionManager;
import android.widget.ListView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMSecondFragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

/**
 * The profile screens each send their request to the watch through the host manager. The watch
 * reports two profiles, the first enabled.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {
    private static final String ENABLED = "8901260000000000001";
    private static final String DISABLED = "8901260000000000002";
    private final Application app = RuntimeEnvironment.getApplication();
    private EsimWatch watch;
    private Activity from;

    /**
     * Builds one entry of the watch's profile list. enabled goes out as the string "true" or
     * "false", not as a JSON boolean, and every entry shares plmn "310260".
     */
    private static JSONObject profile(String id, String carrier, boolean enabled) throws Exception {
        return new JSONObject().put("profileId", id).put("profileName", carrier).put("providerName", carrier)
                .put("displayName", carrier).put("plmn", "310260").put("enabled", String.valueOf(enabled)).put("ppr", 0);
    }

    @Before
    public void watchWithTwoProfiles() throws Exception {
        // Here connect does not check for the profile list request. The list response follows at
        // once, with count 2 matching its two entries.
        watch = EsimWatch.connect(app, "support.esim2.activation", "support.esim2.split.download.profile");
        watch.send(new JSONObject().put("msgId", "mgr_esim2ProfileList_res").put("deviceid", EsimWatch.ADDRESS)
                .put("count", 2).put("list", new JSONArray().put(profile(ENABLED, "Carrier A", true))
                        .put(profile(DISABLED, "Carrier B", false))));
        // A bare started activity is the caller, so its shadow records the start made by each
        // eSIMUtil launch.
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private HMSecondFragmentActivity open(Intent intent) {
        // Both the list and the details screens open in HMSecondFragmentActivity, and this check
        // fails on an intent aimed anywhere else.
        assertEquals(HMSecondFragmentActivity.class.getName(), intent.getComponent().getClassName());
        HMSecondFragmentActivity activity = Robolectric.buildActivity(HMSecondFragmentActivity.class, intent).setup().get();
        // Runs the accessory-thread work queued while the screen was set up, before the test reads
        // its views.
        AgentThreads.idle();
        return activity;
    }

    private JSONObject modify() throws Exception {
        // Reads index 0 of the modify requests the phone has sent, waiting up to two seconds if
        // none has arrived yet.
        return watch.received("mgr_esim2ModifyProfile_req").get(0);
    }

    @Test
    public void pickingADisabledProfileInSetupAsksTheWatchToEnableIt() throws Exception {
        eSIMUtil.launchMultiProfileActivity(from, EsimWatch.ADDRESS, "oobe");
        HMSecondFragmentActivity list = open(shadowOf(from).getNextStartedActivity());

        ListView profiles = list.findViewById(R.id.profile_list);
        assertEquals(2, profiles.getAdapter().getCount());
        // Row 1 is DISABLED, shown through the disabled-profile name view. startsWith allows more
        // text after the carrier name.
        android.view.View row = profiles.getAdapter().getView(1, null, profiles);
        assertTrue(((android.widget.TextView) row.findViewById(R.id.textview_item_profile_list_disabled_profile_name))
                .getText().toString().startsWith("Carrier B"));
        row.findViewById(R.id.profile_name_layout).performClick();

        // The list was opened with "oobe", so the tap sends "enable" for DISABLED with isOOBE
        // true. The "setting" launch in the next test gives isOOBE false.
        assertEquals(DISABLED, modify().getString("profileId"));
        assertEquals("enable", modify().getString("type"));
        assertTrue(modify().getBoolean("isOOBE"));
    }

    @Test
    public void profileDetailsDeleteTheProfileOnTheWatch() throws Exception {
        eSIMUtil.launchMultiProfileActivity(from, EsimWatch.ADDRESS, "setting");
        HMSecondFragmentActivity list = open(shadowOf(from).getNextStartedActivity());
        ListView profiles = list.findViewById(R.id.profile_list);
        // The settings button on row 1 opens the details of DISABLED, started from the list
        // activity.
        profiles.getAdapter().getView(1, null, profiles).findViewById(R.id.button_item_profile_list_profile_setting).performClick();
        HMSecondFragmentActivity details = open(shadowOf(list).getNextStartedActivity());

        details.findViewById(R.id.profile_delete_button_layout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The delete confirm dialog is handled by ticking its checkbox row before pressing OK, and
        // only then is a "delete" request expected.
        confirm.findViewById(R.id.checkbox_textview_layout).performClick();
        confirm.findViewById(R.id.ok_btn).performClick();

        assertEquals(DISABLED, modify().getString("profileId"));
        assertEquals("delete", modify().getString("type"));
        assertFalse(modify().getBoolean("isOOBE"));
    }

    @Test
    public void turnOnFromTheNotificationEnablesTheProfileAndCloses() throws Exception {
        // The TURN_ON_NETWORK action is sent explicitly to the receiver class, carrying the watch
        // address and the DISABLED profile id.
        app.sendBroadcast(new Intent("com.samsung.android.hostmanager.eSimManager.notification.EsimNotification.TURN_ON_NETWORK")
                .setClassName(app, "com.samsung.android.gearoplugin.receiver.EsimNotificationActionReceiver")
                .putExtra("deviceid", EsimWatch.ADDRESS).putExtra("profile_id", DISABLED));
        AgentThreads.idle();
        // The popup start is read from the application's shadow, not an activity's, because the
        // broadcast path starts it from the application.
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentBackgroundDialogActivity.class.getName(), popup.getComponent().getClassName());
        TransparentBackgroundDialogActivity activity =
                Robolectric.buildActivity(TransparentBackgroundDialogActivity.class, popup).setup().get();
        AgentThreads.idle();

        assertEquals(DISABLED, modify().getString("profileId"));
        assertEquals("enable", modify().getString("type"));
        // While the enable request is pending, the popup shows a dialog. The success response for
        // type "enable" on DISABLED then finishes the activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        watch.send(new JSONObject().put("msgId", "mgr_esim2ModifyProfile_res").put("deviceid", EsimWatch.ADDRESS)
                .put("result", "success").put("type", "enable").put("profileId", DISABLED).put("profileName", "Carrier B")
                .put("plmn", "310260").put("enabled", "true").put("providerName", "Carrier B").put("ppr", 0));
        assertTrue(activity.isFinishing());
    }

    /** Turning a profile on from the notification goes on in the screen the phone rebuilds on a rotation. */
    @Test
    public void turnOnFromTheNotificationGoesOnAfterARotation() throws Exception {
        app.sendBroadcast(new Intent("com.samsung.android.hostmanager.eSimManager.notification.EsimNotification.TURN_ON_NETWORK")
                .setClassName(app, "com.samsung.android.gearoplugin.receiver.EsimNotificationActionReceiver")
                .putExtra("deviceid", EsimWatch.ADDRESS).putExtra("profile_id", DISABLED));
        AgentThreads.idle();
        ActivityController<TransparentBackgroundDialogActivity> popup =
                Robolectric.buildActivity(TransparentBackgroundDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        AgentThreads.idle();
        Dialog enabling = ShadowDialog.getLatestDialog();

        // recreate destroys the popup and builds a new instance, as a rotation does. The old
        // dialog must be gone and the newest one showing.
        popup.recreate();
        AgentThreads.idle();
        assertFalse(enabling.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        watch.send(new JSONObject().put("msgId", "mgr_esim2ModifyProfile_res").put("deviceid", EsimWatch.ADDRESS)
                .put("result", "success").put("type", "enable").put("profileId", DISABLED).put("profileName", "Carrier B")
                .put("plmn", "310260").put("enabled", "true").put("providerName", "Carrier B").put("ppr", 0));
        // popup.get() returns the rebuilt instance, so the response is expected to finish the new
        // screen, not the destroyed one.
        assertTrue(popup.get().isFinishing());
    }

    /** After a SIM change, adding a network replaces the phone carrier's disabled profile that the dialog names. */
    @Test
    public void afterASimChangeReplacingDeletesTheNamedProfile() throws Exception {
        // A phone SIM with MCC 310 and MNC 260 gives the code 310260, which equals every profile's
        // plmn.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder()
                .setId(1).setSimSlotIndex(0).setMcc("310").setMnc("260").setNumber("+15550100").buildSubscriptionInfo());
        // This second list response replaces the one from @Before. It keeps both ids but gives
        // DISABLED the carrier name the replace dialog is expected to name.
        watch.send(new JSONObject().put("msgId", "mgr_esim2ProfileList_res").put("deviceid", EsimWatch.ADDRESS)
                .put("count", 2).put("list", new JSONArray().put(profile(ENABLED, "Carrier A", true))
                        .put(profile(DISABLED, "T-Mobile", false))));
        eSIMUtil.launchMultiProfileSimChangeActivity(from, EsimWatch.ADDRESS, "setting", true);
        HMSecondFragmentActivity screen = open(shadowOf(from).getNextStartedActivity());

        // Add network shows the replace dialog. Ticking its checkbox row and pressing OK sends
        // "delete" for DISABLED rather than starting an add.
        screen.findViewById(R.id.add_network).performClick();
        Dialog replace = ShadowDialog.getLatestDialog();
        replace.findViewById(R.id.checkbox_textview_layout).performClick();
        replace.findViewById(R.id.ok_btn).performClick();

        assertEquals(DISABLED, modify().getString("profileId"));
        assertEquals("delete", modify().getString("type"));
    }

    @Test
    public void afterASimChangeTheConfirmedProfileIsTurnedOn() throws Exception {
        eSIMUtil.launchMultiProfileSimChangeActivity(from, EsimWatch.ADDRESS, "setting", true);
        HMSecondFragmentActivity screen = open(shadowOf(from).getNextStartedActivity());

        ListView profiles = screen.findViewById(R.id.profile_list);
        // Here the list from @Before stands. Tapping row 1 and pressing OK in its dialog sends
        // "enable" for DISABLED.
        assertEquals(2, profiles.getAdapter().getCount());
        profiles.getAdapter().getView(1, null, profiles).findViewById(R.id.profile_name_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();

        assertEquals(DISABLED, modify().getString("profileId"));
        assertEquals("enable", modify().getString("type"));
    }
}

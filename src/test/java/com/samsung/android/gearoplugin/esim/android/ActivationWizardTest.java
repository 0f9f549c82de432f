/*
 * Tests the eSIM activation wizard and the carrier subscription page. Before each test, a sticky
 * broadcast puts the phone battery at 80 of 100 and an EsimWatch connects with the esim2
 * activation feature. openWizard opens the wizard the way eSIMUtil launches it from settings.
 * openCarrierPage builds the subscription page and returns its JavaScript bridge. Tests answer the
 * watch's requests with messages, then check texts, dialogs, activity results and the download
 * requests the watch receives.
 */
package com.samsung.android.gearoplugin.esim.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.samsung.android.sdk.accessory.AgentThreads;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.commonui.SetupwizardBottomLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.esim.EntitlementServer;

import java.net.URL;
import java.util.HashMap;

/**
 * The activation wizard as eSIMUtil opens it, and the carrier's subscription page handing the
 * chosen plan back through its JavaScript bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationWizardTest {
    /**
     * One application instance serves the broadcasts, system services and string lookups in every
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set fresh before each test, so received requests never carry over between tests.
     */
    private EsimWatch watch;

    /**
     * Runs before each test, so every wizard finds a charged phone and a connected watch.
     */
    @Before
    public void watchWithEsim2() throws Exception {
        // Level 80 on scale 100 gives the phone 80 percent battery, read from the sticky intent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Connecting with this feature is what lets the wizard take its esim2 path.
        watch = EsimWatch.connect(app, "support.esim2.activation");
    }

    /** The wizard as the network settings open it. */
    private SetupWizardMobileNetworkSetupActivity openWizard() {
        // A bare Activity acts as the caller, so its shadow records the intent eSIMUtil starts.
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        // Passes the watch address and the "setting" origin, as the network settings would.
        eSIMUtil.launchMobileNetworkActivity(settings, EsimWatch.ADDRESS, "setting");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(SetupWizardMobileNetworkSetupActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SetupWizardMobileNetworkSetupActivity.class, intent).setup().get();
    }

    /** The carrier's subscription page as the wizard opens it, and its JavaScript bridge. */
    private AndroidSubscriptionManager openCarrierPage(SetupWizardNetworkSubscriptionActivity[] page) {
        MobileNetworksInfo info = new MobileNetworksInfo();
        // Gives the page a GET request with no headers; Robolectric's web view makes no network
        // fetch.
        info.setWebviewData("GET", "http://127.0.0.1:9/subscribe", new HashMap<String, String>(), null, false);
        Intent intent = new Intent(app, SetupWizardNetworkSubscriptionActivity.class)
                .putExtra("deviceid", EsimWatch.ADDRESS).putExtra("from", "setting")
                .putExtra("object", info).putExtra("scenario_type", "ON_DEVICE");
        // The array is an out-parameter, so callers get the page activity as well as the bridge
        // returned here.
        page[0] = Robolectric.buildActivity(SetupWizardNetworkSubscriptionActivity.class, intent).setup().get();
        // The bridge is the object the page registered on its web view under this name.
        return (AndroidSubscriptionManager) shadowOf((android.webkit.WebView) page[0].findViewById(R.id.web_view))
                .getJavascriptInterface("AndroidSubscriptionManager");
    }

    /**
     * Opening the wizard must ask the watch for its battery level. A reply of 10 must bring up the
     * low-battery dialog.
     */
    @Test
    public void firstStepAsksTheWatchBatteryAndStopsWhenItIsLow() throws Exception {
        SetupWizardMobileNetworkSetupActivity wizard = openWizard();

        assertEquals(app.getString(R.string.esim_actionbar),
                ((TextView) wizard.findViewById(R.id.mobile_network_title)).getText().toString());
        assertTrue(wizard.findViewById(R.id.progress_bar).isShown());
        assertEquals(app.getString(R.string.mobile_networks_search_desc),
                ((TextView) wizard.findViewById(R.id.mobile_network_desc1)).getText().toString());
        // Exactly one battery request must have been sent just by opening the wizard.
        assertEquals(1, watch.received("mgr_watchBattery_req").size());

        watch.send(new JSONObject().put("msgId", "mgr_watchBattery_res").put("deviceid", EsimWatch.ADDRESS)
                .put("battery_level", 10));

        // The dialog is taken as the most recent one shown, so it must come from the battery
        // reply.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.popup_title_textview)).getText().toString()
                .contains(app.getString(R.string.esim_low_battery_dialog_title)));
    }

    /** The online subscription choice carries its label; a tap starts preparing the online subscription. */
    @Test
    public void subscribeNowIsLabelledAndStartsTheOnlineSubscription() {
        // Opens the wizard and reads the online subscription choice straight from its first
        // screen.
        SetupWizardMobileNetworkSetupActivity wizard = openWizard();
        TextView subscribe = wizard.findViewById(R.id.online_subscription_text);
        assertEquals(app.getString(R.string.esim_subscribe_now), subscribe.getText().toString());

        // After the tap, the description must switch to the text for preparing an online
        // subscription.
        subscribe.performClick();
        assertEquals(app.getString(R.string.mobile_networks_preparing_online_subscription_desc),
                ((TextView) wizard.findViewById(R.id.mobile_network_desc1)).getText().toString());
    }

    /** A profile whose carrier asks for the PPR terms is downloaded only once the user has ticked them. */
    @Test
    public void downloadWaitsForTheRequiredTermsToBeAccepted() throws Exception {
        // The profile info request names a carrier and extra request type 3; the test treats this
        // case as one that needs the PPR terms ticked.
        SetupWizardMobileNetworkSetupActivity wizard = openWizard();
        watch.send(new JSONObject().put("msgId", "mgr_esim2ProfileInfoAllow_req").put("deviceid", EsimWatch.ADDRESS)
                .put("carrier", "Carrier A").put("extraRequestType", 3));

        // mNextTouchLayout is a private field of the bottom bar, read by reflection because it is
        // the clickable Download area.
        android.view.View download = (android.view.View) ReflectionHelpers.getField(
                wizard.findViewById(R.id.layout_bottom_button), "mNextTouchLayout");
        assertEquals(app.getString(R.string.download), ((TextView) wizard.findViewById(R.id.next_button_tv)).getText().toString());
        // Download stays disabled until the terms checkbox has been ticked.
        assertFalse(download.isEnabled());
        // The checkbox is found inside the PPR layout, since item_checkbox alone may not be
        // unique.
        wizard.findViewById(R.id.ppr_info_checkbox_layout).findViewById(R.id.item_checkbox).performClick();
        assertTrue(download.isEnabled());
    }

    /**
     * With an operator whose entitlement server is the stand-in, the wizard signs up online:
     * the first run ends on the carrier page the server builds for this phone and watch; once the
     * plan is taken there, a second run gets the profile and asks the watch to download it.
     */
    @Test
    public void onlineSignUpOpensTheCarrierPageAndTheTakenPlanIsDownloaded() throws Exception {
        // Granting READ_PHONE_STATE lets the wizard read the IMEI and subscriber id set below.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        // This IMEI for slot 0 must come back as terminal_id in the carrier page URL.
        shadowOf(phone).setImei(0, "356000000000001");
        shadowOf(phone).setSubscriberId("310260123456789");
        // Operator 310260 matches mcc 310 and mnc 260 in the operator list that subscribeOnline
        // sends.
        shadowOf(phone).setSimOperator("310260");
        org.robolectric.shadows.ShadowBuild.setManufacturer("samsung");
        // The finally block stops the server even when an assertion fails.
        EntitlementServer server = new EntitlementServer();
        try {
            Intent carrierPage = subscribeOnline(server);
            assertNotNull("the wizard opened no carrier page", carrierPage);
            SetupWizardNetworkSubscriptionActivity page = Robolectric.buildActivity(SetupWizardNetworkSubscriptionActivity.class,
                    carrierPage).setup().get();
            String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
            // The expected URL is the server address plus subscribe, with the phone IMEI as
            // terminal_id and the watch IMEI as companion_terminal_id.
            assertEquals(server.address() + "subscribe?terminal_id=356000000000001&companion_terminal_id=" + EsimWatch.IMEI, url);
            // Robolectric's web view fetches nothing: the page is fetched as it would load it, and the plan is taken there.
            new URL(url).openStream().close();

            // The second run starts no activity; its wait ends on the prepare-download text
            // instead.
            assertEquals(null, subscribeOnline(server));
            JSONObject download = watch.received("mgr_esim2ProfileDownload_req").get(0);
            assertEquals("smdp_address", download.getString("type"));
            assertEquals(server.address().replaceAll("http://|/es/", ""), download.getJSONArray("data").getString(0));
        } finally {
            server.stop();
        }
    }

    /** Runs the wizard up to the online sign-up; the carrier page it then opens, if any. */
    private Intent subscribeOnline(EntitlementServer server) throws Exception {
        // The battery reply of 80 lets the wizard go past the low-battery stop.
        SetupWizardMobileNetworkSetupActivity wizard = openWizard();
        watch.send(new JSONObject().put("msgId", "mgr_watchBattery_res").put("deviceid", EsimWatch.ADDRESS)
                .put("battery_level", 80));
        // The server request is awaited before the reply is sent, so the reply answers a request
        // the wizard has made.
        watch.received("mgr_esim2SGCServer_req");
        // One operator entry is sent: entitlement at this server, online priority 1, and the
        // network matching the phone's operator.
        watch.send(new JSONObject().put("msgId", "mgr_esim2SGCServer_res").put("deviceid", EsimWatch.ADDRESS)
                .put("data", "[{\"name\":\"Stand-in Operator\",\"entitlementSupported\":true,\"entiltmentServer\":1,"
                        + "\"entitlementUrl\":[\"" + server.address() + "\"],\"subscriptionPriority\":{\"online\":1},"
                        + "\"supportedNetworkInfo\":[{\"mcc\":\"310\",\"mnc\":\"260\"}]}]"));
        // the wizard's lookup and entitlement calls run on the eSIM engine's own thread and over HTTP: the
        // waits are bounded by the wall clock, for a loaded machine
        long until = System.currentTimeMillis() + 20_000;
        // Polls until the disclaimer shows or twenty seconds pass, idling the watch each turn.
        while (!wizard.findViewById(R.id.mobile_network_disclaimer_desc).isShown() && System.currentTimeMillis() < until) {
            watch.idle();
            Thread.sleep(20);
        }
        SetupwizardBottomLayout buttons = wizard.findViewById(R.id.layout_bottom_button);
        ((android.view.View) ReflectionHelpers.getField(buttons, "mNextTouchLayout")).performClick();
        TextView step = wizard.findViewById(R.id.mobile_network_desc1);
        until = System.currentTimeMillis() + 20_000;
        // Stops on a started activity, on the prepare-download text, or after twenty seconds; each
        // turn advances the main looper 100 ms.
        while (shadowOf(wizard).peekNextStartedActivity() == null && System.currentTimeMillis() < until
                && !step.getText().toString().equals(app.getString(R.string.mobile_networks_prepare_profile_download_desc))) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            watch.idle();
            Thread.sleep(20);
        }
        // Returns null when the wait ended without the wizard starting an activity.
        return shadowOf(wizard).getNextStartedActivity();
    }

    /**
     * A plan chosen with an activation code must finish the page with OK and ask the watch to
     * download that code. Fed back to the wizard, the result must move it to the prepare-download
     * step.
     */
    @Test
    public void planChosenOnTheCarrierPageDownloadsItsProfileAndTheWizardWaitsForIt() throws Exception {
        SetupWizardMobileNetworkSetupActivity wizard = openWizard();
        SetupWizardNetworkSubscriptionActivity[] page = new SetupWizardNetworkSubscriptionActivity[1];
        // Calls the bridge as the page's JavaScript would, ending with the activation code.
        openCarrierPage(page).onPlanSelectionCompleted(1, 0, "", "", "LPA:1$smdp.example.com$MATCHING-ID");
        // Runs the work queued on the accessory agent threads, so the download request reaches the
        // watch before the checks.
        AgentThreads.idle();

        ShadowActivity shadow = shadowOf(page[0]);
        assertTrue(page[0].isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(UIStep.UI_PREPARE_DOWNLOAD_PROFILE, shadow.getResultIntent().getSerializableExtra("next_UI_step"));
        JSONObject download = watch.received("mgr_esim2ProfileDownload_req").get(0);
        assertEquals("activation_code", download.getString("type"));
        assertEquals("LPA:1$smdp.example.com$MATCHING-ID", download.getJSONArray("data").getString(0));

        // Hands the page's result code and intent to the wizard, as the system would on return.
        wizard.onActivityResult(2001, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals(app.getString(R.string.mobile_networks_prepare_profile_download_desc),
                ((TextView) wizard.findViewById(R.id.mobile_network_desc1)).getText().toString());
    }

    /**
     * An empty activation code must end the page with error 4010, point the wizard to the
     * completed step, and send no download request.
     */
    @Test
    public void planWithoutProfileDataEndsTheWizardAsNotPrepared() throws Exception {
        SetupWizardNetworkSubscriptionActivity[] page = new SetupWizardNetworkSubscriptionActivity[1];
        openCarrierPage(page).onPlanSelectionCompleted(1, 0, "", "", "");

        Intent result = shadowOf(page[0]).getResultIntent();
        assertEquals(4010, result.getSerializableExtra("error_code"));
        assertEquals(UIStep.UI_MOBILE_NETWORKS_STEP_COMPLETED, result.getSerializableExtra("next_UI_step"));
        // The list must be empty, proving that no download was asked of the watch.
        assertTrue(watch.received("mgr_esim2ProfileDownload_req").isEmpty());
    }
}

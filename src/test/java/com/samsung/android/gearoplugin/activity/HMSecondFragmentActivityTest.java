/*
 * Checks that each sub-screen hosted by HMSecondFragmentActivity opens from the intent
 * Navigator.getSecondLvlIntent builds, shows the expected rows and values, and, when tapped,
 * either starts the next screen, sends the expected broadcast or stores the setting through the
 * host manager. Every test starts from a watch paired through PairedWatch, whose JSON messages
 * feed data into the host manager before a screen is opened. watch.idle() runs queued work after
 * each step so that UI and service state have settled before assertions. Launches are read from
 * the shadow application's started-activity queue and broadcasts from its broadcast list.
 */
package com.samsung.android.gearoplugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.NSHostManager;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.notification.NotificationChannelSettingActivity;
import com.samsung.android.gearoplugin.activity.notification.NotificationListActivity;
import com.samsung.android.gearoplugin.activity.notification.NotificationManageFragment;
import com.samsung.android.gearoplugin.activity.setting.HMAboutDeviceActivity;
import com.samsung.android.gearoplugin.activity.setting.HMAboutSamsungGear;
import com.samsung.android.gearoplugin.activity.setting.HMEIDInformationFragment;
import com.samsung.android.gearoplugin.activity.setting.HMIMEIInformationFragment;
import com.samsung.android.gearoplugin.activity.setting.HMSecurityUpdate;
import com.samsung.android.gearoplugin.activity.setting.HMSettingDeviceInformation;
import com.samsung.android.gearoplugin.activity.setting.HMSettingLegalInformation;
import com.samsung.android.gearoplugin.activity.setting.HMWearableSoftwareUpgradeActivity;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingSingleTextWithSwitchItem;
import com.samsung.android.hostmanager.service.HostManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The sub-screens open in HMSecondFragmentActivity from the class named in its "class"
 * extra (as Navigator starts them), bound to the host manager of a paired watch.
 */
@RunWith(RobolectricTestRunner.class)
public class HMSecondFragmentActivityTest {
    /**
     * Both fields are set again before each test by pairWatch, so no state is carried between
     * tests.
     */
    private Application app;
    private PairedWatch watch;

    /**
     * PairedWatch.connect binds the IU and IC host manager actions; this adds the NSHostManager
     * action so that NSHostManager can reach the same kind of HostManager service.
     */
    @Before
    public void pairWatch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        watch = PairedWatch.connect(app);
        String action = "com.samsung.android.hostmanager.service.NSHostManager";
        HostManager service = Robolectric.setupService(HostManager.class);
        // The binding is registered before init, so that a bind made with an intent equal to this
        // one (same action, package set to the app) is answered with the service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(app.getPackageName()),
                new ComponentName(app, HostManager.class), service.onBind(new Intent(action)));
        NSHostManager.getInstance().init(app);
        // Lets the service connection callbacks run before any screen is opened.
        watch.idle();
    }

    /**
     * Opens a screen the way the app does. setup() runs the activity through create, start and
     * resume, and the assertion fails at once if the class extra led to a fragment other than the
     * one requested.
     */
    private HMSecondFragmentActivity open(Class<?> screen) {
        Intent intent = Navigator.getSecondLvlIntent(app, screen, null);
        HMSecondFragmentActivity activity = Robolectric.buildActivity(HMSecondFragmentActivity.class, intent).setup().get();
        watch.idle();
        // The hosted fragment sits in general_layout; its exact class is compared, so a subclass
        // would not pass.
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.general_layout);
        assertEquals(screen, shown.getClass());
        return activity;
    }

    /**
     * getNextStartedActivity removes the intent it returns from the queue, so each call consumes
     * one launch; sub-screens are named by the class extra on an HMSecondFragmentActivity intent.
     */
    private String nextScreen() {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HMSecondFragmentActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra(HMSecondFragmentActivity.CLASS_EXTRA);
    }

    /** About watch shows the watch's name; its software update row opens the update screen. */
    @Test
    public void aboutWatchShowsNameAndOpensSoftwareUpdate() {
        HMSecondFragmentActivity activity = open(HMAboutDeviceActivity.class);
        SettingDoubleTextItem rename = activity.findViewById(R.id.device_rename_layout);
        assertEquals(app.getString(R.string.watch_name), rename.getTextString());
        // The sub-text is the Bluetooth name PairedWatch gave the bonded device.
        assertEquals(PairedWatch.NAME, rename.getSubText());

        activity.findViewById(R.id.watch_information_btn_01).performClick();
        // Only the launch intent is checked here; Robolectric does not start the activity itself.
        assertEquals(HMWearableSoftwareUpgradeActivity.class.getName(), nextScreen());
    }

    /** The About, legal and notification screens lay out their rows with labels. */
    @Test
    public void screensShowTheirRowsWithLabels() {
        // Each call opens a new activity, and assertShows checks the row of each one.
        assertShows(open(HMAboutDeviceActivity.class).findViewById(R.id.watch_information_btn_01), R.string.info_watch_software_update);
        assertShows(open(HMSettingLegalInformation.class).findViewById(R.id.settingOpenSourceLicensesLinear), R.string.setting_opensource);
        assertShows(open(NotificationListActivity.class).findViewById(R.id.ManageLinear), R.string.manage_notifications);
        assertShows(open(NotificationManageFragment.class).findViewById(R.id.uhm_action_bar_title), R.string.manage_notifications);
    }

    /**
     * isShown needs the row and all its ancestors to be visible and attached, and a height above
     * zero shows that layout has run; the label may sit in any nested TextView.
     */
    private void assertShows(View row, int label) {
        assertTrue(row.isShown() && row.getHeight() > 0);
        assertTrue(texts(row).contains(app.getString(label)));
    }

    /**
     * Walks the tree depth-first in child order and collects the text of each TextView. A view
     * that is neither a TextView nor a ViewGroup adds nothing, so a tree without text gives an
     * empty list.
     */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** The auto update row flips its switch and tells the FOTA provider. */
    @Test
    public void softwareUpdateAutoUpdateTellsFotaProvider() {
        HMSecondFragmentActivity activity = open(HMWearableSoftwareUpgradeActivity.class);
        SettingDoubleTextWithSwitchItem auto = activity.findViewById(R.id.watch_info_software_layout_auto_update);
        // The row starts checked; the click below is expected to flip it.
        assertTrue(auto.isChecked());

        auto.performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // getBroadcastIntents holds every broadcast sent so far, oldest first, so the one the
        // click sent is the last entry.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("sec.fotaprovider.intent.AUTOUPDATE", last.getAction());
        // The default of -1 makes a missing extra fail instead of reading as 0.
        assertEquals(0, last.getIntExtra("changed_data", -1));
    }

    /** Device information lists what the watch reports (IMEI, EID, Wi-Fi address, serial); the IMEI row opens its screen. */
    @Test
    public void deviceInformationShowsWatchReportAndOpensImei() throws Exception {
        // Both reports are sent before the screen opens, so the screen reads them when it is
        // created; the IMEI and EID come from the watch info report.
        watch.send(new JSONObject().put("msgId", "mgr_watch_info_res").put("deviceid", PairedWatch.ADDRESS)
                .put("model_number", "SM-R800").put("bt_mac_address", PairedWatch.ADDRESS).put("model_name", "Galaxy Watch")
                .put("imei", "356938035643809").put("eID", "89049032000001000000000000000123"));
        // The serial number and Wi-Fi address arrive only inside the XML status carried in the
        // data field of a sync status response.
        watch.send(new JSONObject().put("msgId", "mgr_wearable_status_res").put("deviceid", PairedWatch.ADDRESS).put("type", "sync")
                .put("data", "<DeviceStatus><device><deviceID>" + PairedWatch.ADDRESS + "</deviceID><modelNumber>SM-R800</modelNumber>"
                        + "<serialNumber>R1234567X</serialNumber><connectivity><wifiAddress>AA:BB:CC:00:11:22</wifiAddress></connectivity></device></DeviceStatus>"));
        HMSecondFragmentActivity activity = open(HMSettingDeviceInformation.class);
        assertEquals("356938035643809", ((SettingDoubleTextItem) activity.findViewById(R.id.imei)).getSubText());
        assertEquals("89049032000001000000000000000123", ((SettingDoubleTextItem) activity.findViewById(R.id.eid)).getSubText());
        assertEquals("AA:BB:CC:00:11:22", ((SettingDoubleTextItem) activity.findViewById(R.id.wifiAddress)).getSubText());
        // The Bluetooth address is the bt_mac_address that was sent, which equals the pairing
        // address.
        assertEquals(PairedWatch.ADDRESS, ((SettingDoubleTextItem) activity.findViewById(R.id.bluetoothAddress)).getSubText());
        assertEquals("R1234567X", ((SettingDoubleTextItem) activity.findViewById(R.id.serialNumber)).getSubText());

        activity.findViewById(R.id.imei).performClick();
        assertEquals(HMIMEIInformationFragment.class.getName(), nextScreen());
        // The IMEI and EID screens are opened directly, because the launch checked above is only
        // recorded.
        HMSecondFragmentActivity imei = open(HMIMEIInformationFragment.class);
        assertEquals("356938035643809", ((TextView) imei.findViewById(R.id.imei_text)).getText().toString());
        // Only checks that some image was set for the QR code, not what it shows.
        assertNotNull(((ImageView) imei.findViewById(R.id.imei_qr_code)).getDrawable());
        HMSecondFragmentActivity eid = open(HMEIDInformationFragment.class);
        assertEquals("89049032000001000000000000000123", ((TextView) eid.findViewById(R.id.eid_text)).getText().toString());
    }

    /** Legal information's open source licences row shows the licence notice in a dialog. */
    @Test
    public void legalInformationShowsOpenSourceLicences() {
        HMSecondFragmentActivity activity = open(HMSettingLegalInformation.class);
        activity.findViewById(R.id.settingOpenSourceLicensesLinear).performClick();
        // Returns the most recently created dialog, which is the one the click opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.setting_opensoucelicencesdec),
                ((TextView) dialog.findViewById(R.id.popup_scroll_message_layout).findViewById(R.id.popup_message_textview)).getText().toString());
    }

    /** Security update's update row asks the security provider for a manual update. */
    @Test
    public void securityUpdateAsksForManualUpdate() {
        HMSecondFragmentActivity activity = open(HMSecurityUpdate.class);
        activity.findViewById(R.id.watch_info_software_layout_update).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // As with the FOTA broadcast, the newest broadcast is the one the click sent.
        assertEquals(HMSecurityUpdate.AEGIS_ACTION_MANUAL_UPDATE, sent.get(sent.size() - 1).getAction());
    }

    /** About the app's App info button opens the system details page of the wearable manager. */
    @Test
    public void aboutAppOpensAppInfo() {
        HMSecondFragmentActivity activity = open(HMAboutSamsungGear.class);
        activity.findViewById(R.id.samsung_gear_appinfo_btn).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", next.getAction());
        // The details page is chosen by a package: URI naming the companion package.
        assertEquals("package:" + HostManagerApplication.getTuhmPackageName(), next.getDataString());
    }

    /** The master switch of the notification list turns the watch's notifications off in the host manager. */
    @Test
    public void notificationMasterSwitchReachesHostManager() throws Exception {
        // The starting state is read from the host manager rather than assumed, so the test holds
        // whichever way the setting starts.
        boolean before = NSHostManager.getInstance().getNotificationSettings(PairedWatch.ADDRESS).isOn();
        HMSecondFragmentActivity activity = open(NotificationListActivity.class);
        assertEquals(before, ((android.widget.Switch) activity.findViewById(R.id.switch_btn)).isChecked());

        // The row container is clicked, not the Switch; idle lets the change reach the host
        // manager and the watch.
        activity.findViewById(R.id.switch_container).performClick();
        watch.idle();
        assertNotEquals(before, NSHostManager.getInstance().getNotificationSettings(PairedWatch.ADDRESS).isOn());
        // The first on/off request carries 0 when notifications were on and are being turned off,
        // and 1 otherwise; received waits for it to arrive.
        assertEquals(before ? 0 : 1, watch.received("mgr_noti_onoff_req").get(0).getInt("value"));
    }

    /** The rows of the notification channel setting are stored through the host manager; the master enables the rows. */
    @Test
    public void notificationChannelSwitchesStoredInHostManager() {
        HMSecondFragmentActivity activity = open(NotificationChannelSettingActivity.class);
        HostManagerInterface hm = HostManagerInterface.getInstance();
        SettingSingleTextWithSwitchItem update = activity.findViewById(R.id.software_update);
        boolean shown = update.getSwitch().isChecked();
        update.performClick();
        // Preferences are stored as strings, so the flipped boolean is compared as "true" or
        // "false" in the notification_settings_channel file.
        assertEquals(String.valueOf(!shown), hm.getPreferenceWithFilename(PairedWatch.ADDRESS, "notification_settings_channel", "key_software_updates"));

        boolean master = ((SettingSingleTextWithSwitchItem) activity.findViewById(R.id.master_switch)).getSwitch().isChecked();
        activity.findViewById(R.id.switch_container).performClick();
        assertEquals(String.valueOf(!master), hm.getPreferenceWithFilename(PairedWatch.ADDRESS, "notification_settings_channel", "key_master"));
        // The general notification row's enabled state follows the new master value.
        assertEquals(!master, activity.findViewById(R.id.general_notification).isEnabled());
    }

    /** A tap on the master switch itself is kept; the screen opened again shows it. */
    @Test
    public void notificationChannelMasterSwitchTapKept() {
        HMSecondFragmentActivity activity = open(NotificationChannelSettingActivity.class);
        android.widget.Switch master = ((SettingSingleTextWithSwitchItem) activity.findViewById(R.id.master_switch)).getSwitch();
        boolean shown = master.isChecked();
        // The Switch widget is clicked directly, not its row, to cover taps that land on the
        // switch itself.
        master.performClick();

        // A new activity has no widget state from the first one, so its switch reflects only what
        // was stored.
        HMSecondFragmentActivity again = open(NotificationChannelSettingActivity.class);
        assertEquals(!shown, ((SettingSingleTextWithSwitchItem) again.findViewById(R.id.master_switch)).getSwitch().isChecked());
    }
}

/*
 * Robolectric tests of HMRootActivity, the Home screen, with a PairedWatch connected and
 * optionally announcing feature strings. open builds the activity for the watch's address, lets
 * the watch's pending work run and clears the recorded started activities, so each test sees only
 * the screens its own taps start; closeHome tears Home down after every test. Tests drive the
 * screen with clicks and with JSON messages from watch.send, check what the watch was asked with
 * watch.received, and read the fragment class that second-level screens carry in CLASS_EXTRA
 * through nextScreen. Content that arrives asynchronously, from the store server or preview files,
 * is awaited with bounded polling loops.
 */
package com.samsung.android.gearoplugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.util.Base64;
import android.widget.GridView;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.notification.NotificationListActivity;
import com.samsung.android.gearoplugin.activity.setting.HMAboutDeviceActivity;
import com.samsung.android.gearoplugin.activity.setting.HMBackgroundData;
import com.samsung.android.gearoplugin.activity.setting.HMSmartManagerStorage;
import com.samsung.android.gearoplugin.activity.watchapps.HMWatchApps;
import com.samsung.android.gearoplugin.activity.widgets.HMWidgetsLayout;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.service.WatchSide;
import com.samsung.android.sdk.accessory.Watch;
import com.samsung.android.uhm.framework.appregistry.BaseContentProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.store.AppStoreServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The companion host app opens the root screen with a device id; the screen takes that watch
 * and shows its Home, Watch faces and Discover tabs, the Home rows with their labels and the faces
 * the watch has.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class HMRootActivityTest {
    /**
     * A field, so each test's instance holds the application Robolectric made for that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced when a test detaches the watch and attaches a new one.
     */
    private PairedWatch watch;
    /**
     * Kept so closeHome and the tests can move Home through its lifecycle or hand it new intents.
     */
    private ActivityController<HMRootActivity> home;

    /**
     * Features are passed as given to PairedWatch.connect, for example "support.widgets".
     */
    private HMRootActivity openWithPairedWatch(String... features) throws Exception {
        watch = PairedWatch.connect(app, features);
        return open();
    }

    /** The companion host app opens Home for the paired watch. */
    private HMRootActivity open() {
        Intent intent = new Intent(app, HMRootActivity.class).putExtra("deviceid", PairedWatch.ADDRESS);
        // setup() takes Home through create, start and resume.
        home = Robolectric.buildActivity(HMRootActivity.class, intent).setup();
        // Lets the exchanges the screen starts on opening complete before the test looks at it.
        watch.idle();
        // Opening may start activities; clearing them makes nextScreen return only what the test's
        // taps start.
        shadowOf(app).clearNextStartedActivities();
        return home.get();
    }

    /** The user leaves Home at the end of each test (the host manager keeps every card it was given). */
    @After
    public void closeHome() {
        // Null when the test failed before Home was built.
        if (home != null) {
            home.pause().stop().destroy();
        }
    }

    @Test
    public void opensWithDeviceIdAndShowsTabs() throws Exception {
        HMRootActivity activity = openWithPairedWatch();

        assertEquals(PairedWatch.ADDRESS, HostManagerUtils.getCurrentDeviceID(activity));
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Exactly three tabs, in the order Home, Watch faces, Discover.
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.main_tab_home), String.valueOf(tabs.getTabAt(0).getText()));
        assertEquals(activity.getString(R.string.header_watchfaces), String.valueOf(tabs.getTabAt(1).getText()));
        assertEquals(activity.getString(R.string.main_tab_discover), String.valueOf(tabs.getTabAt(2).getText()));
        assertNotNull(activity.findViewById(R.id.pager));
    }

    /** The Home rows show their labels and a tap opens the screen the row names. */
    @Test
    public void homeRowsShowTheirLabelsAndOpenTheirScreens() throws Exception {
        HMRootActivity activity = openWithPairedWatch();
        // Each row pairs a TextView id with the string resource it must show.
        int[][] rows = {{R.id.menu_myapps_layout_name, R.string.settings_tab_apps},
                {R.id.menu_notifications_name, R.string.menu_notification},
                {R.id.menu_findmygear_name, R.string.find_my_gear},
                {R.id.menu_aboutsamsunggearapp_name, R.string.settings_about_galaxy_wearable}};
        for (int[] row : rows) {
            TextView label = activity.findViewById(row[0]);
            assertEquals(activity.getString(row[1]), label.getText().toString());
            // Both shown and laid out with a height above 0; the class-wide qualifier
            // w411dp-h2000dp sets the screen size Home is laid out in.
            assertTrue(label.isShown() && label.getHeight() > 0);
        }

        // Each click is checked before the next, because nextScreen takes one started activity per
        // call.
        activity.findViewById(R.id.menu_notifications).performClick();
        assertEquals(NotificationListActivity.class.getName(), nextScreen());
        activity.findViewById(R.id.menu_aboutgear).performClick();
        assertEquals(HMAboutDeviceActivity.class.getName(), nextScreen());
        activity.findViewById(R.id.menu_sendfiles).performClick();
        // This row's intent goes straight to another activity, not through
        // HMSecondFragmentActivity, so the package manager resolves it to read the target class.
        Intent transfer = shadowOf(app).getNextStartedActivity();
        assertEquals("com.samsung.accessory.goproviders.samusictransfer.SATransferActivity",
                app.getPackageManager().resolveActivity(transfer, 0).activityInfo.name);
    }

    /** The first tap on Apps asks the watch for its app icons; the Apps screen opens once they have come. */
    @Test
    public void appsRowOpensTheAppsScreenOnceTheWatchsIconsHaveCome() throws Exception {
        HMRootActivity activity = openWithPairedWatch();
        activity.findViewById(R.id.menu_myapps_layout).performClick();
        // The first tap only asks the watch for icons; nothing has been started yet.
        watch.received("mgr_apps_icon_req");
        assertNull(shadowOf(app).getNextStartedActivity());

        // One icon name and its Base64 PNG in matching array positions; this answer is what lets
        // the Apps screen open.
        watch.send(new JSONObject().put("msgId", "mgr_apps_icon_res").put("deviceid", PairedWatch.ADDRESS)
                .put("imagenamearray", new JSONArray().put("music.png")).put("imagedataarray", new JSONArray().put(png())));
        assertEquals(HMWatchApps.class.getName(), nextScreen());
    }

    /**
     * Apps opened at once (the watch's icons have come), then Widgets before the watch's widget list
     * has come: the Widgets screen opens once the watch has sent it.
     */
    @Test
    public void widgetsRowTappedAfterTheAppsRowOpensTheWidgetsScreen() throws Exception {
        // Connects with the watch announcing support.widgets.
        HMRootActivity activity = openWithPairedWatch("support.widgets");
        activity.findViewById(R.id.menu_myapps_layout).performClick();
        watch.received("mgr_apps_icon_req");
        watch.send(new JSONObject().put("msgId", "mgr_apps_icon_res").put("deviceid", PairedWatch.ADDRESS)
                .put("imagenamearray", new JSONArray().put("music.png")).put("imagedataarray", new JSONArray().put(png())));
        assertEquals(HMWatchApps.class.getName(), nextScreen());
        // After a pass of idling, a second tap on Apps opens the screen at once, with no new icon
        // request.
        watch.idle();
        activity.findViewById(R.id.menu_myapps_layout).performClick();
        assertEquals(HMWatchApps.class.getName(), nextScreen());

        activity.findViewById(R.id.menu_widgets_layout).performClick();
        watch.received("mgr_apps_info_req");
        // An empty widget list element is enough for the Widgets screen to open.
        watch.send(new JSONObject().put("msgId", "mgr_apps_info_res").put("deviceid", PairedWatch.ADDRESS)
                .put("widgetlist", "<widget></widget>"));
        assertEquals(HMWidgetsLayout.class.getName(), nextScreen());
    }

    /** The Discover tab lists the featured apps the store holds, with their names and ratings (0 when unrated). */
    @Test
    public void discoverTabListsTheFeaturedAppsOfTheStore() throws Exception {
        // Each value array is ordered as the store server reads it; the second entry has no fourth
        // field and so shows the rating 0.0.
        Map<String, String[]> catalogue = new HashMap<>();
        catalogue.put("com.example.watch.weather", new String[] {"2.0", "200", "Weather", "9"});
        catalogue.put("com.example.watch.run", new String[] {"1.0", "100", "Run Tracker"}); // not rated yet
        try (AppStoreServer store = new AppStoreServer(catalogue)) {
            // commit() writes the store address synchronously, so it is in place before Home
            // opens.
            app.getSharedPreferences("hm_servers", 0).edit().putString("store_server", store.baseUrl()).commit();
            HMRootActivity activity = openWithPairedWatch();
            ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();

            // Polls up to 100 times, 50 ms each, about 5 s, until four texts are seen; the set is
            // cleared each pass so it holds only what is on screen now.
            Set<String> shown = new HashSet<>();
            for (int i = 0; i < 100 && shown.size() < 4; i++) {
                watch.idle();
                Thread.sleep(50);
                shown.clear();
                texts(activity.getWindow().getDecorView(), shown);
            }
            // Set comparison: the order of the rows does not matter and repeated texts count once.
            assertEquals(new HashSet<>(Arrays.asList("Weather", "Run Tracker", "4.5", "0.0")), shown);
        }
    }

    /** The names and ratings the featured app rows show. */
    private static void texts(android.view.View view, Set<String> into) {
        // Collects only name and rating views that are shown; any other group is searched through
        // its children.
        if ((view.getId() == R.id.item_featured_app_textview || view.getId() == R.id.item_featured_rate_textview)
                && view.isShown()) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts(((android.view.ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** The watch asks for a settings screen by its class name; a class that is no settings screen opens nothing. */
    @Test
    public void settingsScreenNamedByTheWatchOpensOnlyASettingsScreen() throws Exception {
        openWithPairedWatch();
        // Setting the package limits the broadcast to this app's own receivers.
        app.sendBroadcast(new Intent("com.samsung.android.gearoplugin.ACTION_LAUNCH_SETTINGS_SUB_MENU")
                .setPackage(app.getPackageName()).putExtra("host_class_name", HMBackgroundData.class.getName()));
        // Idling delivers the broadcast, and its receiver starts an activity.
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent is handed to the existing Home, as the system would deliver it to
        // that instance.
        home.newIntent(shadowOf(app).getNextStartedActivity());
        assertEquals(HMBackgroundData.class.getName(), nextScreen());

        // HMRootActivity is not a settings screen, so naming it must start no activity.
        home.newIntent(new Intent(app, HMRootActivity.class).putExtra("showFragmentInSetting", HMRootActivity.class.getName()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Consumes one started activity; when none was started it throws NullPointerException, which
     * fails the test.
     */
    private String nextScreen() {
        return shadowOf(app).getNextStartedActivity().getStringExtra(HMSecondFragmentActivity.CLASS_EXTRA);
    }

    /** A watch that sends its own battery card info: the screen opens and the card shows the level it sends. */
    @Test
    public void batteryCardShowsTheLevelAWatchWithCardInfoSends() throws Exception {
        HMRootActivity activity = openWithPairedWatch("support.battery.cardinfo");

        // Level 76 arrives as a string with battery_charge 1; the card is expected to show the
        // level text followed by the charging text.
        watch.send(new JSONObject().put("msgId", "mgr_battery_card_info_res").put("deviceid", PairedWatch.ADDRESS)
                .put("battery_level", "76").put("battery_charge", 1).put("remaining_time", 300));

        assertEquals(activity.getString(R.string.battery_level, 76) + " " + activity.getString(R.string.battery_charging),
                ((TextView) activity.findViewById(R.id.battery_card_level)).getText().toString());
    }

    /** The watch care card shows the battery, RAM and storage the watch sends when the card asks; a row opens its screen. */
    @Test
    public void watchCareCardShowsWhatTheWatchSends() throws Exception {
        HMRootActivity activity = openWithPairedWatch();
        // Answers at level 76 while charging; the RAM (256 MB) and storage (3 GB) figures checked
        // below are those the watch sends with that answer.
        watch.answerStatusRequests(76, true);

        assertEquals("76% " + activity.getString(R.string.battery_charging), cardText(activity, R.id.smart_manager_card_battery_value));
        assertEquals(activity.getString(R.string.size_free_text, "256", "MB"), cardText(activity, R.id.smart_manager_card_ram_value));
        assertEquals(activity.getString(R.string.size_free_text, "3", "GB"), cardText(activity, R.id.smart_manager_card_storage_value));
        activity.findViewById(R.id.smart_manager_card_storage).performClick();
        assertEquals(HMSmartManagerStorage.class.getName(), nextScreen());
    }

    /**
     * Home closed, the watch gone and back, Home opened again: the open watch care card shows the
     * figures the watch sends then. A few times, as the host manager calls its cards in no fixed order.
     */
    @Test
    public void watchCareCardOfHomeOpenedAgainShowsTheWatchsNewFigures() throws Exception {
        openWithPairedWatch();
        // Four rounds, levels 40 to 43. Each round closes Home, detaches the watch and attaches a
        // new one before reopening.
        for (int level = 40; level < 44; level++) {
            home.pause().stop().destroy();
            watch.detach();
            watch = PairedWatch.attach(app);
            HMRootActivity activity = open();
            // Advances the main looper by one second so work Home posts with a delay runs before
            // the watch answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Not charging, so the battery value is just the level and a percent sign, for example
            // "40%".
            watch.answerStatusRequests(level, false);

            assertEquals(level + "%", cardText(activity, R.id.smart_manager_card_battery_value));
            assertEquals(app.getString(R.string.size_free_text, "256", "MB"), cardText(activity, R.id.smart_manager_card_ram_value));
            assertEquals(app.getString(R.string.size_free_text, "3", "GB"), cardText(activity, R.id.smart_manager_card_storage_value));
        }
    }

    private static String cardText(HMRootActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The Watch faces tab lists the faces of the watch once it has sent their previews; leaving it is clean. */
    @Test
    public void watchFacesTabListsTheWatchFaces() throws Exception {
        HMRootActivity activity = openWithPairedWatch();
        // The watchface path's file name, resource_A1.zip, matches the zip that previews writes.
        watch.send(new JSONObject().put("msgId", "mgr_watch_info_res").put("deviceid", PairedWatch.ADDRESS)
                .put("model_number", "SM-R800").put("watchface", "/opt/usr/resource_A1.zip"));
        // Two faces in the clock list, with their image names and data in matching array
        // positions.
        watch.send(new JSONObject().put("msgId", "mgr_clocks_list_req").put("deviceid", PairedWatch.ADDRESS)
                .put("clocklist", "<Clock>" + face("Classic") + face("Ocean") + "</Clock>")
                .put("imagenamearray", new JSONArray().put("Classic.png").put("Ocean.png"))
                .put("imagedataarray", new JSONArray().put(png()).put(png())));
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Selecting the tab leads to the mgr_watch_face_resource_send_req that the next line
        // expects.
        tabs.getTabAt(1).select();
        watch.received("mgr_watch_face_resource_send_req");
        // The preview zip reaches the phone as a file sent from the watch's agent side.
        Watch.current().sendFile(WatchSide.AGENT, previews("Classic", "Ocean"));

        GridView grid = activity.findViewById(R.id.clock_setting_gridview);
        // Polls up to 50 times, 50 ms each, until the grid is shown and its adapter holds both
        // faces.
        for (int i = 0; i < 50 && !(grid.isShown() && grid.getAdapter() != null && grid.getAdapter().getCount() == 2); i++) {
            watch.idle();
            Thread.sleep(50);
        }
        assertTrue(grid.isShown());
        assertEquals("Classic", faceName(grid, 0));
        assertEquals("Ocean", faceName(grid, 1));
        // Switches back to Home and idles so leaving the tab runs within the test.
        tabs.getTabAt(0).select();
        watch.idle();
    }

    /**
     * On the watch faces screen (as the photo list opens it) the user taps the create-clock face and
     * dismisses the phone-permission request; the screen stays with its faces.
     */
    @Test
    public void dismissedPermissionRequestOfCreateClockKeepsTheWatchFaces() throws Exception {
        openWithPairedWatch();
        watch.send(new JSONObject().put("msgId", "mgr_watch_info_res").put("deviceid", PairedWatch.ADDRESS)
                .put("model_number", "SM-R800").put("watchface", "/opt/usr/resource_A1.zip"));
        watch.send(new JSONObject().put("msgId", "mgr_clocks_list_req").put("deviceid", PairedWatch.ADDRESS)
                .put("clocklist", "<Clock>" + face("Classic") + face("create-clock") + "</Clock>")
                .put("imagenamearray", new JSONArray().put("Classic.png").put("create-clock.png"))
                .put("imagedataarray", new JSONArray().put(png()).put(png())));
        // Opens the faces screen as a second-level screen hosting ClockFragment, built through
        // Navigator.getSecondLvlIntent.
        ActivityController<HMSecondFragmentActivity> faces = Robolectric.buildActivity(HMSecondFragmentActivity.class,
                Navigator.getSecondLvlIntent(app, com.samsung.android.gearoplugin.activity.clocks.ClockFragment.class, null)).setup();
        watch.received("mgr_watch_face_resource_send_req");
        Watch.current().sendFile(WatchSide.AGENT, previews("Classic", "create-clock"));
        GridView grid = faces.get().findViewById(R.id.clock_setting_gridview);
        // Waits on laid-out children, not the adapter count, because the click below goes to a
        // child view.
        for (int i = 0; i < 50 && !(grid.isShown() && grid.getAdapter() != null && grid.getChildCount() == 2); i++) {
            watch.idle();
            Thread.sleep(50);
        }
        // The order of the two faces is not fixed, so the create-clock face's position is looked
        // up.
        int create = "create-clock".equals(faceName(grid, 0)) ? 0 : 1;

        grid.getChildAt(create).performClick();
        watch.idle();
        int request = shadowOf(faces.get()).getLastRequestedPermission().requestCode;
        // Empty permission and result arrays are what a dismissed request returns.
        faces.get().onRequestPermissionsResult(request, new String[0], new int[0]);
        watch.idle();

        assertTrue(grid.isShown());
        assertEquals("Classic", faceName(grid, 1 - create));
        // This controller is separate from home, so closeHome doesn't tear it down.
        faces.pause().stop().destroy();
    }

    private static String faceName(GridView grid, int position) {
        // Builds a fresh item view from the adapter (no view to reuse) and reads its name text.
        TextView name = grid.getAdapter().getView(position, null, grid).findViewById(R.id.clock_grid_item_textview);
        return name.getText().toString();
    }

    private static String face(String name) {
        // The package name com.samsung.<name> matches the preview entry names that previews
        // writes.
        return "<item><AppName>" + name + "</AppName><PackageName>com.samsung." + name + "</PackageName><ClassName>" + name
                + "</ClassName><ImageFileName>" + name + ".png</ImageFileName><SettingFileName/><PreLoad>true</PreLoad>"
                + "<Version>1.0</Version><IsShown>true</IsShown><AppCategory>WATCH_CLOCK</AppCategory>"
                + "<ClockType>pre-watchface</ClockType></item>";
    }

    private static String png() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 x 8 bitmap compressed to PNG; Base64.DEFAULT inserts line breaks in longer output.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
    }

    /** The watch's preview resources: a small picture of each face. */
    private static File previews(String... names) throws Exception {
        // Written into the watch's file directory under the file name the watch info message gave.
        File zip = new File(Watch.current().getFileDir(), "resource_A1.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : names) {
                // Each entry is Layout/watchlist/com.samsung.<name>.png, so every face finds the
                // picture for its package name.
                out.putNextEntry(new ZipEntry("Layout/watchlist/com.samsung." + name + ".png"));
                out.write(Base64.decode(png(), Base64.DEFAULT));
                out.closeEntry();
            }
        }
        return zip;
    }

    /**
     * Every permission Home asks for except READ_CALENDAR; WRITE_CALENDAR is included.
     */
    private static final String[] ALL_BUT_READ_CALENDAR = {Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS,
            Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_WAP_PUSH, Manifest.permission.RECEIVE_MMS,
            "android.permission.READ_CELL_BROADCASTS", Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            "android.permission.READ_PROFILE", Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.CALL_PHONE, Manifest.permission.ADD_VOICEMAIL, Manifest.permission.USE_SIP,
            Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.ANSWER_PHONE_CALLS};

    /** The user has granted every permission Home needs but reading the calendar; Home asks for that one. */
    @Test
    public void homeAsksForTheCalendarReadPermissionStillMissing() throws Exception {
        shadowOf(app).grantPermissions(ALL_BUT_READ_CALENDAR);

        HMRootActivity activity = openWithPairedWatch();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        // The request lists READ_CALENDAR and nothing else.
        assertEquals(Arrays.asList(Manifest.permission.READ_CALENDAR), Arrays.asList(request.requestedPermissions));
    }

    /**
     * Contacts granted, coarse location denied with "don't ask again": Home opened again sends the
     * user to the Settings dialog instead of a request the system denies unseen.
     */
    @Test
    public void homeDoesNotAskAgainForLocationDeniedForGood() throws Exception {
        shadowOf(app).grantPermissions(ALL_BUT_READ_CALENDAR);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        // Coarse location is the one permission still denied when Home opens.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        HMRootActivity activity = openWithPairedWatch();
        // Answers Home's permission request with coarse location denied.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        home.pause().stop().destroy();

        // Home opened again makes no new permission request.
        assertNull(shadowOf(open()).getLastRequestedPermission());
    }

    /** Opened without a device id, the screen takes the last launched watch of the registry. */
    @Test
    public void opensLastLaunchedDeviceOfRegistryWithoutDeviceId() throws Exception {
        // Connecting registers the watch; the current device id is then cleared so Home has to
        // find the watch by another route.
        PairedWatch.connect(app);
        HostManagerUtils.setCurrentDeviceID(null);

        Intent intent = new Intent(app, HMRootActivity.class);
        home = Robolectric.buildActivity(HMRootActivity.class, intent).setup();
        HMRootActivity activity = home.get();

        assertEquals(PairedWatch.ADDRESS, HostManagerUtils.getCurrentDeviceID(activity));
    }
}

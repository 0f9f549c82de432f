/*
 * Checks under Robolectric how the watch's app and widget lists are stored for the device. Before
 * each test, a known watch sends mgr_wappslist_res with three apps built by app(): Alarm, Music
 * and Timer. Later messages replace that list, reorder it, mark apps hidden or add a widget. Each
 * check reloads the stored XML through the device's SetupManager, taken from
 * ManagerUtils.getSetupMgr, before reading it.
 */
package com.samsung.android.hostmanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.setup.SetupManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The watch's app list, the order it sends and the apps it hides are kept in the device's files. */
@RunWith(RobolectricTestRunner.class)
public class WatchAppsOrderTest {
    private static final String WATCH = "00:11:22:33:44:55";

    private final Application app = RuntimeEnvironment.getApplication();
    private WatchSide watch;

    @Before
    public void watchSendsItsApps() throws Exception {
        watch = WatchSide.connectKnown(app, WATCH);
        // Storing this list also makes the phone send mgr_apps_order_req, which the first test
        // checks.
        watch.send(new JSONObject().put("msgId", "mgr_wappslist_res").put("deviceid", WATCH)
                .put("wapplistname", "wapplist.xml")
                .put("clocklist", "<Wapp>" + app("Alarm") + app("Music") + app("Timer") + "</Wapp>"));
    }

    /**
     * Builds one item of the app list. The package is com.example plus the lower-cased name, so
     * Music gives com.example.music with class Music and image Music.png. Every app is preloaded,
     * not removable and not hidden.
     */
    private static String app(String name) {
        return "<item><AppName>" + name + "</AppName><PackageName>com.example." + name.toLowerCase()
                + "</PackageName><ClassName>" + name + "</ClassName><ImageFileName>" + name + ".png</ImageFileName>"
                + "<SettingFileName/><IsAppWidget>false</IsAppWidget><PreLoad>true</PreLoad><Version>1.0</Version>"
                + "<IsRemovable>false</IsRemovable><IsHidden>false</IsHidden></item>";
    }

    /** The apps as the wapplist.xml on the phone holds them now. */
    private static List<MyAppsSetup> storedApps() {
        SetupManager setup = ManagerUtils.getSetupMgr(WATCH);
        // Every read goes through this reload, so the assertions see the file as the latest
        // message left it.
        setup.setDeviceSetupFromXML(2);
        return setup.getMyAppsSetupList();
    }

    @Test
    public void appListIsStoredAndThePhoneAsksForTheOrder() throws Exception {
        assertEquals(3, storedApps().size());
        // Index 1 is Music because the stored list keeps the item order of the received XML:
        // Alarm, Music, Timer.
        assertEquals("com.example.music", storedApps().get(1).getPackageName());
        assertFalse(watch.received("mgr_apps_order_req").isEmpty());
    }

    @Test
    public void appListTheWatchSendsLaterReplacesTheStoredOne() throws Exception {
        // mgr_watchapps_list_send carries the list under data, not clocklist, and its two apps
        // replace the stored three.
        watch.send(new JSONObject().put("msgId", "mgr_watchapps_list_send").put("deviceid", WATCH)
                .put("data", "<Wapp>" + app("Alarm") + app("Timer") + "</Wapp>"));

        assertEquals(2, storedApps().size());
        // With Music gone, Timer moves up to index 1.
        assertEquals("com.example.timer", storedApps().get(1).getPackageName());
    }

    @Test
    public void orderFromTheWatchReordersTheStoredApps() throws Exception {
        // Order entries are given by packageName and className. The stored apps become Timer,
        // Alarm, Music, and getAppsOrderSetupList starts with the same package.
        watch.send(new JSONObject().put("msgId", "mgr_apps_order_res").put("deviceid", WATCH).put("data",
                "<AllList><item><packageName>com.example.timer</packageName><className>Timer</className></item>"
                        + "<item><packageName>com.example.alarm</packageName><className>Alarm</className></item>"
                        + "<item><packageName>com.example.music</packageName><className>Music</className></item></AllList>"));

        List<String> names = new ArrayList<>();
        for (MyAppsSetup a : storedApps()) {
            names.add(a.getName());
        }
        assertEquals(java.util.Arrays.asList("Timer", "Alarm", "Music"), names);
        assertEquals("com.example.timer", ManagerUtils.getSetupMgr(WATCH).getAppsOrderSetupList().get(0).getPackageName());
    }

    @Test
    public void appHiddenOnTheWatchIsStoredHidden() throws Exception {
        // isHidden is the string "1". Only the named app, Music at index 1, becomes hidden, and
        // Alarm at index 0 stays visible.
        watch.send(new JSONObject().put("msgId", "mgr_hide_apps_res").put("deviceid", WATCH).put("data",
                new JSONArray().put(new JSONObject().put("packageName", "com.example.music").put("className", "Music")
                        .put("isHidden", "1"))));

        List<MyAppsSetup> apps = storedApps();
        assertFalse(apps.get(0).getHideState());
        assertTrue(apps.get(1).getHideState());
    }

    @Test
    public void widgetInstalledOnTheWatchIsListedAndItsOrderIsKept() throws Exception {
        // the watch's lists, as it sends them after connecting: no widget yet
        watch.send(new JSONObject().put("msgId", "mgr_apps_info_res").put("deviceid", WATCH)
                .put("widgetlist", "<widget></widget>"));
        // The widget icon arrives as Base64 of two bytes, so the saved steps.png must be 2 bytes
        // long. The phone answers the install by asking for the widget order.
        watch.send(new JSONObject().put("msgId", "mgr_widget_install_req").put("deviceid", WATCH).put("widgetCount", 1)
                .put("widgetInfo", new JSONArray().put(new JSONObject().put("widgetName", "Steps")
                        .put("appName", "Health").put("packageName", "com.example.health").put("className", "Steps")
                        .put("maxCount", 1).put("imageFileName", "steps.png")
                        .put("imageFileData", android.util.Base64.encodeToString(new byte[]{4, 2}, 0)))));
        assertFalse(watch.received("mgr_widgets_order_req").isEmpty());
        // The order reply lists the new widget by PackageName and WidgetID, together with a UID.
        watch.send(new JSONObject().put("msgId", "mgr_widgets_order_res").put("deviceid", WATCH).put("data",
                "<widget><item><PackageName>com.example.health</PackageName><WidgetID>Steps</WidgetID><UID>7</UID></item></widget>"));

        SetupManager setup = ManagerUtils.getSetupMgr(WATCH);
        // The widget list and the widget order are each read after their own setDeviceSetupFromXML
        // call.
        setup.setDeviceSetupFromXML(12);
        assertEquals("Steps", setup.getMyWidgetsSetupList().get(0).getmWidgetName());
        // The icon is saved in the device's data folder under the imageFileName the watch gave.
        assertEquals(2, new java.io.File(setup.getDataFullPath(), "steps.png").length());
        setup.setDeviceSetupFromXML(13);
        assertEquals("com.example.health", setup.getWidgetOrderList().get(0).getPackageName());
    }
}

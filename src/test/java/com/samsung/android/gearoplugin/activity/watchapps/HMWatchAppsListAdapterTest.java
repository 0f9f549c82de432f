/*
 * Tests the watch apps, widgets, reorder and remove screens. Most tests first have a PairedWatch
 * send the messages the screens read: the app list as XML, widget info and widget order. They then
 * open each screen as a second-level HMSecondFragmentActivity built from Navigator's intent, and
 * idle the main looper so the lists fill. Taps and menu items start further activities, which are
 * taken from the shadow and opened the same way. Uninstall checks count the watch's received
 * requests, so each later check looks at one more request.
 */
package com.samsung.android.gearoplugin.activity.watchapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.PairedWatch;
import com.samsung.android.gearoplugin.activity.widgets.HMWidgetsLayout;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The watch apps and widgets screens show what the watch has; an app opens its app info page on a tap.
 * Uninstall there and on the remove list asks the watch to remove the app.
 */
@RunWith(RobolectricTestRunner.class)
public class HMWatchAppsListAdapterTest {

    /**
     * Builds the adapter directly over a bare Activity with a single app whose preload state is
     * false, so no watch connection is needed.
     */
    @Test
    public void tappingAnAppOpensItsInfoPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyAppsSetup app = new MyAppsSetup();
        app.setName("Weather");
        app.setPackageName("com.example.weather");
        app.setPreloadState(false);
        ArrayList<MyAppsSetup> apps = new ArrayList<>();
        apps.add(app);

        HMWatchAppsListAdapter adapter = new HMWatchAppsListAdapter(activity, R.layout.item_watchapplist,
                apps, null, null, null);
        // The count is read statically from the class right after the adapter is built over the
        // one non-preload app, so it must read 1.
        assertEquals(1, HMWatchAppsListAdapter.getNotPreloadCount());
        // A null convertView makes the adapter produce a fresh row; the FrameLayout only serves as
        // the parent it is laid out against.
        android.view.View row = adapter.getView(0, null, new FrameLayout(activity));
        assertEquals("Weather", ((TextView) row.findViewById(R.id.watchapp_name)).getText().toString());

        // The row's click must start HMSecondFragmentActivity with HMGearAppInfo's class name and
        // the app's package name as extras.
        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HMSecondFragmentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(HMGearAppInfo.class.getName(), started.getStringExtra("class"));
        assertEquals("com.example.weather", started.getStringExtra("packagename"));
    }

    /**
     * Opens a screen by class through the same second-level intent that Navigator builds for the
     * app's own navigation.
     */
    private static HMSecondFragmentActivity open(Class<?> screen) {
        return open(Navigator.getSecondLvlIntent(RuntimeEnvironment.getApplication(), screen, null));
    }

    /**
     * Idling the main looper after setup lets the work the screen posts while loading run before
     * callers look up its list rows.
     */
    private static HMSecondFragmentActivity open(Intent intent) {
        HMSecondFragmentActivity opened = Robolectric.buildActivity(HMSecondFragmentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    /** The paired watch, listing one removable app (Music). */
    private static PairedWatch watchWithMusic() throws Exception {
        // Connecting first is needed so that the apps-list response below is delivered for the
        // paired address.
        PairedWatch watch = PairedWatch.connect(RuntimeEnvironment.getApplication());
        // The list holds one item, Music, marked removable and not preloaded, with an image file
        // name; later tests uninstall this package.
        watch.send(new JSONObject().put("msgId", "mgr_wappslist_res").put("deviceid", PairedWatch.ADDRESS)
                .put("wapplistname", "wapplist.xml").put("clocklist", "<Wapp><item><AppName>Music</AppName>"
                        + "<PackageName>com.example.music</PackageName><ClassName>Music</ClassName><ImageFileName>m.png"
                        + "</ImageFileName><SettingFileName/><IsAppWidget>false</IsAppWidget><PreLoad>false</PreLoad>"
                        + "<Version>1.0</Version><IsRemovable>true</IsRemovable><IsHidden>false</IsHidden></item></Wapp>"));
        return watch;
    }

    /**
     * Sends an empty widget list, then an install of one widget (Steps of Health), then an order
     * that places it with UID 7. The widgets screen must then show Steps with a delete icon.
     */
    @Test
    public void screensShowTheWatchsAppsAndWidgets() throws Exception {
        PairedWatch watch = watchWithMusic();
        watch.send(new JSONObject().put("msgId", "mgr_apps_info_res").put("deviceid", PairedWatch.ADDRESS)
                .put("widgetlist", "<widget></widget>"));
        watch.send(new JSONObject().put("msgId", "mgr_widget_install_req").put("deviceid", PairedWatch.ADDRESS)
                .put("widgetCount", 1).put("widgetInfo", new JSONArray().put(new JSONObject().put("widgetName", "Steps")
                        .put("appName", "Health").put("packageName", "com.example.health").put("className", "Steps")
                        .put("maxCount", 1).put("imageFileName", "steps.png").put("imageFileData", "BAI="))));
        watch.send(new JSONObject().put("msgId", "mgr_widgets_order_res").put("deviceid", PairedWatch.ADDRESS).put("data",
                "<widget><item><PackageName>com.example.health</PackageName><WidgetID>Steps</WidgetID><UID>7</UID></item></widget>"));

        // Child 0 of the apps list is the Music row; a height above zero checks that the row was
        // laid out, not just created.
        View apps = ((ViewGroup) open(HMWatchApps.class).findViewById(R.id.watchapp_listview)).getChildAt(0);
        assertEquals("Music", ((TextView) apps.findViewById(R.id.watchapp_name)).getText().toString());
        assertTrue(apps.isShown() && apps.getHeight() > 0);
        // The widget row is taken at index 1; index 0 is the list's first child before it.
        View widget = ((ViewGroup) open(HMWidgetsLayout.class).findViewById(R.id.watchapp_listview)).getChildAt(1);
        // The widget's name sits in a text view with id text, nested inside the watchapp_name
        // container.
        TextView name = widget.findViewById(R.id.watchapp_name).findViewById(R.id.text);
        assertEquals("Steps", name.getText().toString());
        assertTrue(name.isShown() && name.getHeight() > 0 && widget.findViewById(R.id.icon_delete).isShown());
    }

    /** Widgets of one app, one named and two not (one with an empty name, one with none), are listed by name. */
    @Test
    public void widgetsOfOneAppAreListedByName() throws Exception {
        // All three widget items share the same app fields; only their names differ. The first has
        // no WidgetName, the second is Alpha, the third has an empty WidgetName.
        PairedWatch watch = PairedWatch.connect(RuntimeEnvironment.getApplication());
        String app = "<AppName>Health</AppName><PackageName>com.example.health</PackageName><MaxCount>1</MaxCount>";
        watch.send(new JSONObject().put("msgId", "mgr_apps_info_res").put("deviceid", PairedWatch.ADDRESS).put("widgetlist",
                "<widget><item>" + app + "<ClassName>Steps</ClassName></item><item><WidgetName>Alpha</WidgetName>" + app
                        + "<ClassName>Alpha</ClassName></item><item><WidgetName/>" + app + "<ClassName>Pulse</ClassName></item></widget>"));
        // An empty order message is still sent, so the screen has order data to build from.
        watch.send(new JSONObject().put("msgId", "mgr_widgets_order_res").put("deviceid", PairedWatch.ADDRESS)
                .put("data", "<widget></widget>"));

        // The list holds two header rows followed by three widget rows.
        ViewGroup list = open(HMWidgetsLayout.class).findViewById(R.id.watchapp_listview);
        assertEquals(5, list.getChildCount()); // two headers, then the three widgets
        // Children 0 and 1 are the headers, so child 2 is the first widget row; the named widget
        // Alpha must come first among the three.
        assertEquals("Alpha", ((TextView) list.getChildAt(2).findViewById(R.id.watchapp_name).findViewById(R.id.subtext)).getText().toString());
    }

    /** An app the watch lists without an image name gets the placeholder icon on the reorder page. */
    @Test
    public void reorderPageListsAnAppWithoutImage() throws Exception {
        // Starts from the Music list, then replaces it with a list in which Notes has no
        // ImageFileName at all and Music keeps its m.png.
        PairedWatch watch = watchWithMusic();
        watch.send(new JSONObject().put("msgId", "mgr_wappslist_res").put("deviceid", PairedWatch.ADDRESS)
                .put("wapplistname", "wapplist.xml").put("clocklist", "<Wapp><item><AppName>Notes</AppName>"
                        + "<PackageName>com.example.notes</PackageName><ClassName>Notes</ClassName><SettingFileName/>"
                        + "<IsAppWidget>false</IsAppWidget><PreLoad>false</PreLoad><Version>1.0</Version>"
                        + "<IsRemovable>true</IsRemovable><IsHidden>false</IsHidden></item><item><AppName>Music</AppName>"
                        + "<PackageName>com.example.music</PackageName><ClassName>Music</ClassName><ImageFileName>m.png"
                        + "</ImageFileName><SettingFileName/><IsAppWidget>false</IsAppWidget><PreLoad>false</PreLoad>"
                        + "<Version>1.0</Version><IsRemovable>true</IsRemovable><IsHidden>false</IsHidden></item></Wapp>"));
        // The apps screen must be open before its reorder menu item can be clicked.
        Activity apps = open(HMWatchApps.class);

        // Clicking the menu item only starts the reorder activity, which is opened separately on
        // the next line.
        shadowOf(apps).clickMenuItem(R.id.menu_reorder_i);
        // The intent the apps screen just started is opened as its own second-level activity.
        ViewGroup list = open(shadowOf(apps).getNextStartedActivity()).findViewById(R.id.watchapp_listview);
        List<String> names = new ArrayList<>();
        // The loop starts at index 1, skipping the list's first child, so only app rows are read.
        for (int i = 1; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            names.add(((TextView) row.findViewById(R.id.watchapp_name)).getText().toString());
            // Every row must get some drawable, including Notes, which names no image.
            assertTrue(((android.widget.ImageView) row.findViewById(R.id.watchapp_icon)).getDrawable() != null);
        }
        // The names list is the failure message, so a missing app shows what was listed instead.
        assertTrue(names.toString(), names.contains("Notes") && names.contains("Music"));
    }

    /**
     * count is how many uninstall requests the watch should have by now. Only the last of them, at
     * index count - 1, is checked for the Music package and the paired address.
     */
    private static void assertUninstallAsked(PairedWatch watch, int count) throws Exception {
        List<JSONObject> requests = watch.received("mgr_wapps_uninstall_req", count);
        assertEquals("com.example.music", requests.get(count - 1).getString("packageName"));
        assertEquals(PairedWatch.ADDRESS, requests.get(count - 1).getString("deviceid"));
    }

    /** Uninstall on an app's info page and on the remove list asks the watch to remove that app. */
    @Test
    public void uninstallFromInfoPageAndRemoveList() throws Exception {
        // Music is the only app, so the first row and the first remove-list item are both Music.
        PairedWatch watch = watchWithMusic();
        Activity apps = open(HMWatchApps.class);

        ((ViewGroup) apps.findViewById(R.id.watchapp_listview)).getChildAt(0).performClick();
        Activity info = open(shadowOf(apps).getNextStartedActivity());
        info.findViewById(R.id.uninstall_button).performClick();
        // Uninstall first shows a confirmation dialog; its OK button is what sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        // Idling the watch lets the request reach it before the check reads what it received.
        watch.idle();
        // After the info page there must be exactly one request so far.
        assertUninstallAsked(watch, 1);

        // The remove list is opened from the apps screen's menu, not from the info page.
        shadowOf(apps).clickMenuItem(R.id.menu_uninstall_i);
        Activity removeList = open(shadowOf(apps).getNextStartedActivity());
        ListView list = removeList.findViewById(R.id.watch_apps_check_listview);
        // Clicking position 0 checks Music on the remove list before the button acts on the
        // checked apps.
        list.performItemClick(list.getChildAt(0), 0, 0);
        removeList.findViewById(R.id.watch_apps_check_button).performClick();
        watch.idle();
        // The second request, from the remove list, must also name Music.
        assertUninstallAsked(watch, 2);
    }
}

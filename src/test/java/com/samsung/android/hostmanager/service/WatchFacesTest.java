/*
 * Checks under Robolectric how watch faces are kept on the phone. Each test creates the
 * HostManager service and connects a known watch. It then seeds the device folder, SM-R800 under
 * the files directory of the encryption context, with a clock list holding one preloaded face,
 * Classic. Install, modify, uninstall, order, resource and bezel messages go in as JSON. The tests
 * read back clocklist.xml through ClockUtils, the icon and _result.xml files of each face, the
 * SetupManager's clock order, a preference and the answers sent to the watch.
 */
package com.samsung.android.hostmanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.utils.ClockUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Watch faces the watch installs, removes and orders are kept in the device's files on the phone. */
@RunWith(RobolectricTestRunner.class)
public class WatchFacesTest {
    private static final String WATCH = "00:11:22:33:44:55";
    private static final String FACE = "com.example.watchface.ocean";

    private final Application app = RuntimeEnvironment.getApplication();
    private WatchSide watch;
    private File dir;

    @Before
    public void watchWithOneFace() throws Exception {
        Robolectric.buildService(HostManager.class).create();
        watch = WatchSide.connectKnown(app, WATCH);
        // Stored files are looked up in SM-R800 under the files directory of the encryption
        // context taken from HMApplication, not under app.getFilesDir().
        dir = new File(FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir(), "SM-R800");
        watch.send(new JSONObject().put("msgId", "mgr_clockslist_res").put("deviceid", WATCH).put("clocklist",
                "<Clock><item><AppName>Classic</AppName><PackageName>com.samsung.classic</PackageName>"
                        + "<ClassName>Classic</ClassName><ImageFileName>Classic.png</ImageFileName><SettingFileName/>"
                        + "<PreLoad>true</PreLoad><Version>1.0</Version><IsShown>true</IsShown>"
                        + "<AppCategory>WATCH_CLOCK</AppCategory><ClockType>pre-watchface</ClockType></item></Clock>"));
    }

    /**
     * Builds an install request for the given package with label Ocean, a result XML naming the
     * clock type and three icon bytes in Base64, so an installed face's icon is expected to be 3
     * bytes long.
     */
    private JSONObject install(String packageName) throws Exception {
        return new JSONObject().put("msgId", "mgr_watchface_install_req").put("deviceid", WATCH)
                .put("PackageName", packageName).put("label", "Ocean")
                .put("data", "<Result><ClockType>pre-watchface</ClockType></Result>")
                .put("imagedata", Base64.encodeToString(new byte[]{1, 2, 3}, Base64.DEFAULT));
    }

    /**
     * Returns the package names in the order clocklist.xml holds them, so comparing lists also
     * checks that order.
     */
    private List<String> faces() throws Exception {
        List<String> names = new ArrayList<>();
        for (ClocksSetup c : ClockUtils.readClockListXML(new File(dir, "clocklist.xml").getPath())) {
            names.add(c.getPackageName());
        }
        return names;
    }

    @Test
    public void faceListTheWatchSendsFirstIsStoredWithItsIconsAndAcknowledged() throws Exception {
        // The request carries the list XML plus parallel arrays of icon names and Base64 data, so
        // Sport.png gets the two decoded bytes.
        watch.send(new JSONObject().put("msgId", "mgr_clocks_list_req").put("deviceid", WATCH)
                .put("clocklist", "<Clock></Clock>")
                .put("imagenamearray", new JSONArray().put("Sport.png"))
                .put("imagedataarray", new JSONArray().put(Base64.encodeToString(new byte[]{7, 7}, Base64.DEFAULT))));

        // The list is written exactly as sent and replaces the seeded one.
        assertEquals("<Clock></Clock>", new String(java.nio.file.Files.readAllBytes(new File(dir, "clocklist.xml").toPath())));
        assertEquals(2, new File(dir, "Sport.png").length());
        assertEquals("success", watch.received("mgr_clocks_list_res").get(0).getString("result"));
    }

    @Test
    public void createFaceListTheWatchSendsIsStoredAndAcknowledged() throws Exception {
        // Setting files come as the names under settinganmearray and the matching contents under
        // settingdataarray. Only create_clocklist.xml is checked here.
        watch.send(new JSONObject().put("msgId", "mgr_create_clocks_list_req").put("deviceid", WATCH)
                .put("clocklist", "<Clock></Clock>")
                .put("settinganmearray", new JSONArray().put("digital_settings.xml"))
                .put("settingdataarray", new JSONArray().put("<Settings/>")));

        assertTrue(new File(dir, "create_clocklist.xml").exists());
        assertEquals("success", watch.received("mgr_create_clocks_list_res").get(0).getString("result"));
    }

    @Test
    public void faceInstalledOnTheWatchIsListedWithItsIconAndConfirmed() throws Exception {
        watch.send(install(FACE));

        // The new face is appended after the seeded Classic.
        assertEquals(java.util.Arrays.asList("com.samsung.classic", FACE), faces());
        assertEquals(3, new File(dir, FACE + ".png").length());
        assertTrue(new File(dir, FACE + "_result.xml").exists());
        JSONObject answer = watch.received("mgr_watchface_install_res").get(0);
        // The install answer carries the installed package name as its result, not success.
        assertEquals(FACE, answer.getString("result"));
    }

    @Test
    public void pushPrivilegeOfAListedFaceStaysWhenAnotherIsInstalled() throws Exception {
        // This list, holding only Chat with PushPrivilege true, replaces the seeded one.
        // Installing Ocean afterwards must not reset the flag on entry 0.
        watch.send(new JSONObject().put("msgId", "mgr_clockslist_res").put("deviceid", WATCH).put("clocklist",
                "<Clock><item><AppName>Chat</AppName><PackageName>com.example.chat</PackageName><ClassName>Chat</ClassName>"
                        + "<ImageFileName>Chat.png</ImageFileName><SettingFileName/><PreLoad>false</PreLoad>"
                        + "<AppCategory>WATCH_CLOCK</AppCategory><ClockType>pre-watchface</ClockType>"
                        + "<PushPrivilege>true</PushPrivilege></item></Clock>"));
        watch.send(install(FACE));

        assertTrue(ClockUtils.readClockListXML(new File(dir, "clocklist.xml").getPath()).get(0).getPushPrivilege());
    }

    @Test
    public void faceSettingsChangedOnTheWatchAreStoredAndConfirmed() throws Exception {
        // A modify request rewrites <package>_result.xml with the new data, here adding Color
        // blue, and answers with the package name as result.
        watch.send(new JSONObject().put("msgId", "mgr_watchface_modify_req").put("deviceid", WATCH)
                .put("PackageName", "com.samsung.classic").put("label", "Classic")
                .put("data", "<Result><ClockType>pre-watchface</ClockType><Color>blue</Color></Result>"));

        assertTrue(new String(java.nio.file.Files.readAllBytes(new File(dir, "com.samsung.classic_result.xml").toPath()))
                .contains("blue"));
        assertEquals("com.samsung.classic", watch.received("mgr_watchface_modify_res").get(0).getString("result"));
    }

    @Test
    public void faceRemovedOnTheWatchLeavesTheListAndItsFiles() throws Exception {
        // The face is installed first, so removing it has a list entry, an icon and a result file
        // to delete.
        watch.send(install(FACE));
        watch.send(new JSONObject().put("msgId", "mgr_watchface_uninstall_req").put("deviceid", WATCH)
                .put("PackageName", FACE));

        // Only Classic is left, and both files of the removed face are gone.
        assertEquals(java.util.Collections.singletonList("com.samsung.classic"), faces());
        assertFalse(new File(dir, FACE + ".png").exists());
        assertFalse(new File(dir, FACE + "_result.xml").exists());
    }

    @Test
    public void orderFromTheWatchIsKeptInItsOrder() throws Exception {
        // The order reply lists packages in display order. getClockOrderSetupList keeps that
        // order, with the new face first even though this test never installs it.
        watch.send(new JSONObject().put("msgId", "mgr_clocks_order_res").put("deviceid", WATCH).put("data",
                "<Clock><item><PackageName>" + FACE + "</PackageName></item>"
                        + "<item><PackageName>com.samsung.classic</PackageName></item></Clock>"));

        List<ClocksOrderSetup> order = ManagerUtils.getSetupMgr(WATCH).getClockOrderSetupList();
        assertEquals(2, order.size());
        assertEquals(FACE, order.get(0).getPackageName());
        assertEquals("com.samsung.classic", order.get(1).getPackageName());
    }

    @Test
    public void aPackageNameLeavingTheDeviceFolderIsNotInstalled() throws Exception {
        // Taken from the device folder, ../../ leads to the app's data directory, so this name
        // points into shared_prefs. The request is dropped: the list is unchanged, no
        // face_result.xml appears there and no install answer is sent.
        watch.send(install("../../shared_prefs/face"));

        assertEquals(java.util.Collections.singletonList("com.samsung.classic"), faces());
        assertFalse(new File(dir.getParentFile().getParentFile(), "shared_prefs/face_result.xml").exists());
        assertTrue(watch.received("mgr_watchface_install_res").isEmpty());
    }

    @Test
    public void previewResourcesTheWatchSendsAreUnpackedAndConfirmed() throws Exception {
        // After this request, the watch side sends a zip with the same file name as the requested
        // path.
        watch.send(new JSONObject().put("msgId", "mgr_watch_face_resource_send_req").put("deviceid", WATCH)
                .put("filePath", "/opt/usr/resource_A1.zip"));
        File zip = new File(watch.watch.getFileDir(), "resource_A1.zip");
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            // The zip holds one three-byte entry under Layout/watchlist/. It must be unpacked
            // under clock_preview in the device folder with its inner path kept.
            out.putNextEntry(new java.util.zip.ZipEntry("Layout/watchlist/" + FACE + ".png"));
            out.write(new byte[]{5, 6, 7});
            out.closeEntry();
        }
        watch.watch.sendFile(WatchSide.AGENT, zip);
        watch.idle();

        assertEquals(3, new File(dir, "clock_preview/Layout/watchlist/" + FACE + ".png").length());
        assertEquals("success", watch.received("mgr_watch_face_resource_send_res").get(0).getString("result"));
        // Besides answering the watch, the phone broadcasts
        // JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW_FROM_WEARABLE.
        assertNotNull(WatchSide.lastBroadcast(app, "JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW_FROM_WEARABLE"));
    }

    @Test
    public void bezelTypeTheWatchReportsIsKeptAndADefaultOneIsIgnored() throws Exception {
        // The later report, default, does not overwrite the stored value, so the preference keeps
        // bezel_silver.
        watch.send(new JSONObject().put("msgId", "mgr_watchfaceBezel_res").put("deviceid", WATCH)
                .put("bezel_type", "bezel_silver"));
        watch.send(new JSONObject().put("msgId", "mgr_watchfaceBezel_res").put("deviceid", WATCH)
                .put("bezel_type", "default"));

        // The value is read from the watchface_pref preferences of this watch address, under
        // bezel_image_file_name.
        assertEquals("bezel_silver", com.samsung.android.hostmanager.utils.PrefUtils.getPreferenceWithFilename(
                HMApplication.getAppContext(), WATCH, "watchface_pref", "bezel_image_file_name"));
    }
}

/*
 * Tests SetupManager's per-device files. Lists are written into the device's data folder, loaded
 * with manageSetupInfo and read back. Often the read goes through a fresh SetupManager for the
 * same address, so the check passes through the stored file and not the first instance's memory.
 * The tests also cover later edits (reordering and hiding apps) and the refusal of file names that
 * lead out of the folder.
 */
package com.samsung.android.hostmanager.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.samsung.android.hostmanager.aidl.AppsOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.HideAppsSetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The watch-face and app lists the watch sends, kept as files of the device and read back. */
@RunWith(RobolectricTestRunner.class)
public class SetupManagerTest {
    private static final String DEVICE = "00:11:22:33:44:77";

    /**
     * Every manager is built with the same address and device type, so a fresh one reads the files
     * an earlier one wrote.
     */
    private SetupManager setup() {
        SetupManager setup = new SetupManager(DEVICE);
        setup.setDeviceType("Gear");
        return setup;
    }

    @Test
    public void watchFaceListFromTheWatchIsReadAndTheIdleFaceComesFirst() {
        SetupManager setup = setup();
        // The write returns true on success, and the list holds Classic first, then Sport.
        assertTrue(setup.writeFileToDeviceDataFolder("clocklist.xml", "<Clock>"
                + item("Classic", "com.samsung.classic") + item("Sport", "com.samsung.sport") + "</Clock>"));
        // Sport becomes the idle face, so after loading it must come before Classic, the reverse
        // of the file order.
        setup.changeIdleClock("com.samsung.sport", false);
        setup.manageSetupInfo(1);

        ArrayList<ClocksSetup> clocks = setup.getClockSetupList();
        assertEquals(2, clocks.size());
        assertEquals("com.samsung.sport", clocks.get(0).getPackageName());
        assertEquals("Classic", clocks.get(1).getClockName());
    }

    @Test
    public void appsOrderWrittenByThePhoneIsReadBackInOrder() {
        ArrayList<AppsOrderSetup> order = new ArrayList<>();
        order.add(new AppsOrderSetup("com.samsung.music", "Music"));
        order.add(new AppsOrderSetup("com.samsung.alarm", "Alarm"));
        // The order is set on a throwaway instance, so only its stored file can reach the fresh
        // manager below.
        setup().setChangedAppsOrderSetup(order);

        SetupManager fresh = setup();
        fresh.manageSetupInfo(7);
        assertEquals(2, fresh.getAppsOrderSetupList().size());
        assertEquals("com.samsung.alarm", fresh.getAppsOrderSetupList().get(1).getPackageName());
        // Entries keep the order given: Music at index 0 and Alarm at index 1.
        assertEquals("Music", fresh.getAppsOrderSetupList().get(0).getClassName());
    }

    @Test
    public void hidingAppsAfterTheRecentOrderWasLoadedKeepsTheAppsOrder() {
        SetupManager setup = setup();
        // The two order files differ: the main one lists Music and the recent one lists Alarm.
        setup.writeFileToDeviceDataFolder("apps_order.xml", "<AllList><item><packageName>com.samsung.music</packageName>"
                + "<className>Music</className></item></AllList>");
        setup.writeFileToDeviceDataFolder("apps_order_recent.xml", "<AllList><item><packageName>com.samsung.alarm</packageName>"
                + "<className>Alarm</className></item></AllList>");
        setup.manageSetupInfo(7);
        // Loading with 7 and then 17 puts both lists in memory before the hidden apps are written.
        setup.manageSetupInfo(17);
        setup.setHideAppsInMyAppOrderSetupAndXML();

        SetupManager fresh = setup();
        fresh.manageSetupInfo(7);
        // The fresh read must still find Music first, so writing the hidden state kept the main
        // order file instead of replacing it with the recent list.
        assertEquals("com.samsung.music", fresh.getAppsOrderSetupList().get(0).getPackageName());
    }

    @Test
    public void hidingAnAppKeepsTheRemovableAndNoDisplayFlagsOfTheAppList() {
        SetupManager setup = setup();
        // The app starts out removable and not displayed, but not hidden.
        setup.writeFileToDeviceDataFolder("wapplist.xml", "<Wapp><item><AppName>Music</AppName><PackageName>com.samsung.music"
                + "</PackageName><ClassName>Music</ClassName><Version>1.0</Version><IsRemovable>true</IsRemovable>"
                + "<NoDisplay>true</NoDisplay><IsHidden>false</IsHidden></item></Wapp>");
        setup.manageSetupInfo(2);
        ArrayList<HideAppsSetup> hide = new ArrayList<>();
        hide.add(new HideAppsSetup("com.samsung.music", "Music", true));
        assertTrue(setup.setHideAppsInMyAppSetupAndXML(hide));

        SetupManager fresh = setup();
        fresh.manageSetupInfo(2);
        MyAppsSetup music = fresh.getMyAppsSetupList().get(0);
        assertTrue(music.getHideState());
        assertTrue(music.isRemovable());
        // All three flags survive the rewrite: hidden is now true, and both flags from the
        // original list are still true.
        assertTrue(music.isNotDisplayable());
    }

    @Test
    public void fileNamesThatLeaveTheDeviceFolderAreRefused() {
        SetupManager setup = setup();
        // A name whose .. segments resolve outside the device folder is refused on write, does not
        // count as existing, and yields no image bytes.
        assertFalse(setup.writeFileToDeviceDataFolder("../other/clocklist.xml", "<Clock/>"));
        assertFalse(setup.isFileExists("../other/clocklist.xml"));
        assertEquals(null, setup.getImageByteArray("../../shared_prefs/scs_pref_HM.xml"));
    }

    /**
     * Builds one clock entry in the clocklist.xml layout, using the name as both the class name
     * and the image file's base name.
     */
    private static String item(String name, String pkg) {
        return "<item><AppName>" + name + "</AppName><PackageName>" + pkg + "</PackageName><ClassName>" + name
                + "</ClassName><ImageFileName>" + name + ".png</ImageFileName><SettingFileName></SettingFileName>"
                + "<PreLoad>true</PreLoad><Version>1.0.0</Version><IsShown>true</IsShown><AppCategory>clock</AppCategory>"
                + "<ClockType>analog</ClockType></item>";
    }
}

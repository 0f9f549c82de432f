/*
 * Checks the keyboard (IME) list sent by the watch. A mgr_ime_list_req with two keyboards is
 * answered with a mgr_ime_list_res reporting "success". After a mgr_ime_set_req selects the
 * handwriting keyboard by class name, getIMESetup returns both keyboards in the order they were
 * sent.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.activity.PairedWatch;
import com.samsung.android.hostmanager.aidl.IMESetup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The keyboards the watch sends reach the screens once the watch sets one of them. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardsTest {

    /**
     * Builds one keyboard item. The class name is the package plus ".Ime", so
     * "com.example.handwriting" gives "com.example.handwriting.Ime", the name used in the set
     * request.
     */
    private static String keyboard(String name, String pkg) {
        return "<item><AppName>" + name + "</AppName><PackageName>" + pkg + "</PackageName><ClassName>" + pkg
                + ".Ime</ClassName><Version>1.0</Version><ImageFileName></ImageFileName><SettingFileName>"
                + "</SettingFileName><IsShown>true</IsShown><AppCategory>ime</AppCategory><PreLoad>true</PreLoad></item>";
    }

    @Test
    public void keyboardListOfTheWatchReachesTheScreensAfterItSetsOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PairedWatch watch = PairedWatch.connect(app);
        // The list request carries the XML list, its file name and empty image arrays, so no
        // keyboard images are sent.
        watch.send(new JSONObject().put("msgId", "mgr_ime_list_req").put("deviceid", PairedWatch.ADDRESS)
                .put("imelist", "<IME>" + keyboard("Keyboard", "com.example.keyboard")
                        + keyboard("Handwriting", "com.example.handwriting") + "</IME>")
                .put("imelistname", "imelist.xml").put("imagenamearray", new JSONArray()).put("imagedataarray", new JSONArray()));
        // The first mgr_ime_list_res that the watch received reports "success".
        assertEquals("success", watch.received("mgr_ime_list_res").get(0).getString("result"));

        // Selects a keyboard by its full class name.
        watch.send(new JSONObject().put("msgId", "mgr_ime_set_req").put("deviceid", PairedWatch.ADDRESS)
                .put("className", "com.example.handwriting.Ime"));

        // The screens read the list through HostManagerInterface for this watch's address.
        ArrayList<IMESetup> keyboards = HostManagerInterface.getInstance().getIMESetup(PairedWatch.ADDRESS);
        assertEquals(2, keyboards.size());
        // Index 1 is the handwriting keyboard, the second item in the list that was sent.
        assertEquals("com.example.handwriting", keyboards.get(1).getPackageName());
    }
}

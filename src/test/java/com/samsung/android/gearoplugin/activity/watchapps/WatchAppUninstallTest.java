package com.samsung.android.gearoplugin.activity.watchapps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.PairedWatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** H10: Uninstall on an app's info page and on the remove list asks the watch to remove that app. */
@RunWith(RobolectricTestRunner.class)
public class WatchAppUninstallTest {

    private static Activity open(Intent intent) {
        Activity opened = Robolectric.buildActivity(HMSecondFragmentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    private static void assertUninstallAsked(PairedWatch watch, int count) throws Exception {
        List<JSONObject> requests = watch.received("mgr_wapps_uninstall_req", count);
        assertEquals("com.example.music", requests.get(count - 1).getString("packageName"));
        assertEquals(PairedWatch.ADDRESS, requests.get(count - 1).getString("deviceid"));
    }

    @Test
    public void uninstallFromInfoPageAndRemoveList() throws Exception {
        PairedWatch watch = PairedWatch.connect(RuntimeEnvironment.getApplication());
        watch.send(new JSONObject().put("msgId", "mgr_wappslist_res").put("deviceid", PairedWatch.ADDRESS)
                .put("wapplistname", "wapplist.xml").put("clocklist", "<Wapp><item><AppName>Music</AppName>"
                        + "<PackageName>com.example.music</PackageName><ClassName>Music</ClassName><ImageFileName>m.png"
                        + "</ImageFileName><SettingFileName/><IsAppWidget>false</IsAppWidget><PreLoad>false</PreLoad>"
                        + "<Version>1.0</Version><IsRemovable>true</IsRemovable><IsHidden>false</IsHidden></item></Wapp>"));
        Activity apps = open(Navigator.getSecondLvlIntent(RuntimeEnvironment.getApplication(), HMWatchApps.class, null));

        ((ViewGroup) apps.findViewById(R.id.watchapp_listview)).getChildAt(0).performClick();
        Activity info = open(shadowOf(apps).getNextStartedActivity());
        info.findViewById(R.id.uninstall_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        watch.idle();
        assertUninstallAsked(watch, 1);

        shadowOf(apps).clickMenuItem(R.id.menu_uninstall_i);
        Activity removeList = open(shadowOf(apps).getNextStartedActivity());
        ListView list = removeList.findViewById(R.id.watch_apps_check_listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        removeList.findViewById(R.id.watch_apps_check_button).performClick();
        watch.idle();
        assertUninstallAsked(watch, 2);
    }
}

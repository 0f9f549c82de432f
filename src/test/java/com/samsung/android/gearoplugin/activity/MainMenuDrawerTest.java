/*
 * Opens HMRootActivity for the paired watch and checks that its drawer's option list and device
 * list start the right screens or flows, and that a recycled device-row view is drawn correctly.
 * Each test calls openRootOfPairedWatch itself rather than using a @Before method, so a test can
 * set the manufacturer before the activity is built. Launches are read from the shadow
 * application's started-activity queue, which is cleared after setup so that only the click's
 * launch remains.
 */
package com.samsung.android.gearoplugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.widget.ImageViewCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.commonui.DrawerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The root screen's drawer actions reach what they name. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuDrawerTest {
    private Application app;
    private PairedWatch watch;
    private HMRootActivity activity;

    /**
     * The deviceid extra selects the paired watch, and the launches made during setup are dropped.
     */
    private void openRootOfPairedWatch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        watch = PairedWatch.connect(app);
        Intent intent = new Intent(app, HMRootActivity.class).putExtra("deviceid", PairedWatch.ADDRESS);
        activity = Robolectric.buildActivity(HMRootActivity.class, intent).setup().get();
        watch.idle();
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * A row view is built from the adapter and passed to performItemClick, which calls the list's
     * item click listener with that view, position and id; idle then lets the resulting work run.
     */
    private void click(int listId, int position) {
        ListView list = activity.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        watch.idle();
    }

    /**
     * Searches the options by menu id so that the test does not depend on their order or number; a
     * missing option fails the test with an AssertionError.
     */
    private int option(int menuId) {
        ListView list = activity.findViewById(R.id.drawer_option_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((DrawerAdapter.DrawerItem) list.getAdapter().getItem(i)).mId == menuId) {
                return i;
            }
        }
        throw new AssertionError("no drawer option " + menuId);
    }

    /** Help (on a phone of the maker, where Contact us needs its members app) opens the help screen. */
    @Test
    public void helpOpensHelpScreen() throws Exception {
        // Set before the root activity is built, since the drawer is built with it.
        ShadowBuild.setManufacturer("samsung");
        openRootOfPairedWatch();
        click(R.id.drawer_option_list, option(MainMenuDrawer.MENU_OPTION_HELP));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MuseHelpFragmentActivity.class.getName(), next.getStringExtra(HMSecondFragmentActivity.CLASS_EXTRA));
    }

    /** The last device row, connect a new watch, hands over to the companion host app's new-device flow. */
    @Test
    public void connectNewWatchStartsHostAppFlow() throws Exception {
        openRootOfPairedWatch();
        ListView devices = activity.findViewById(R.id.drawer_device_list);
        // Uses position count minus one, the last row of the device list.
        click(R.id.drawer_device_list, devices.getAdapter().getCount() - 1);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HostManagerApplication.getTuhmPackageName(), next.getPackage());
        assertTrue(next.getBooleanExtra("isFromPlugin", false));
    }

    /** The selected watch's row (the first), reused by the list for another device row, is drawn as that row. */
    @Test
    public void selectedDeviceRowReusedForAnotherRowIsDrawnUnselected() throws Exception {
        openRootOfPairedWatch();
        ListView devices = activity.findViewById(R.id.drawer_device_list);
        int last = devices.getAdapter().getCount() - 1;
        // A view built with no convertView for the last row is the reference for its colour and
        // typeface.
        TextView fresh = devices.getAdapter().getView(last, null, devices).findViewById(R.id.item_device_desc);

        // Row 0's view, the selected watch, is passed as convertView, so the adapter redraws that
        // view as the last row.
        View reused = devices.getAdapter().getView(last, devices.getAdapter().getView(0, null, devices), devices);

        TextView desc = reused.findViewById(R.id.item_device_desc);
        assertEquals(fresh.getCurrentTextColor(), desc.getCurrentTextColor());
        assertEquals(fresh.getTypeface().isBold(), desc.getTypeface().isBold());
        // The recycled icon must carry no tint list.
        assertNull(ImageViewCompat.getImageTintList((ImageView) reused.findViewById(R.id.item_device_icon)));
    }
}

/*
 * Binds the host manager service inside the test process, opens the second-level screen with an
 * image share intent, and checks that the photo grid is inflated. The service binding is wired
 * before HostManagerInterface.init, so the bind request made there connects to the service built
 * here. The main looper is idled after each step so queued callbacks run before the next step.
 */
package com.samsung.android.gearoplugin.activity.clocks;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMSecondFragmentActivity;

import android.content.ComponentName;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.hostmanager.service.HostManager;
import static org.robolectric.Shadows.shadowOf;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Photos shared to the app open the watch face photo screen. */
@RunWith(RobolectricTestRunner.class)
public class MyPhotoListTest {

    @Test
    public void sharedPhotosOpenTheWatchFacePhotoGrid() {
        Application app = RuntimeEnvironment.getApplication();
        // setupService creates the service and runs its onCreate, so the binder handed out by
        // onBind below belongs to a live service.
        HostManager service = Robolectric.setupService(HostManager.class);
        String action = "com.samsung.android.hostmanager.service.IUHostManager";
        // Any bindService call that uses this action and the app's package is now connected to the
        // HostManager binder rather than left unresolved.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(app.getPackageName()),
                new ComponentName(app, HostManager.class), service.onBind(new Intent(action)));
        HostManagerInterface.getInstance().init(app);
        // Idling delivers the service-connected callback that the bind queued on the main looper.
        ShadowLooper.idleMainLooper();
        // The share intent names the activity class explicitly and carries only the image MIME
        // type, with no stream extra.
        Intent share = new Intent(Intent.ACTION_SEND).setClass(app, HMSecondFragmentActivity.class).setType("image/*");
        HMSecondFragmentActivity activity = Robolectric.buildActivity(HMSecondFragmentActivity.class, share).setup().get();
        ShadowLooper.idleMainLooper();

        GridView grid = activity.findViewById(R.id.imageGrid);
        assertNotNull(grid);
        // Only the grid's presence and its unset adapter are checked, for a share that lists no
        // images.
        assertTrue(grid.getAdapter() == null);
    }
}

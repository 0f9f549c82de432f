package com.samsung.accessory.goproviders.samusictransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import com.samsung.accessory.goproviders.R;
import com.samsung.android.gearoplugin.activity.HMRootActivity;
import com.samsung.android.gearoplugin.activity.PairedWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** G8: the settings card's "send content" row opens the transfer screen with its music part. */
@RunWith(RobolectricTestRunner.class)
public class SATransferActivityTest {

    @Test
    public void settingsCardOpensTheMusicPart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PairedWatch.connect(app);
        Intent open = new Intent(app, HMRootActivity.class).putExtra("deviceid", PairedWatch.ADDRESS);
        HMRootActivity root = Robolectric.buildActivity(HMRootActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the Home cards are bound when the list is laid out on the screen
        View screenView = root.getWindow().getDecorView();
        screenView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screenView.layout(0, 0, 1080, 1920);

        root.findViewById(com.samsung.android.gearoplugin.R.id.menu_sendfiles).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        // the row names the screen by its action; the platform finds the activity that declares it
        ResolveInfo target = app.getPackageManager().resolveActivity(started, 0);
        assertNotNull("no activity declares " + started.getAction(), target);
        assertEquals(SATransferActivity.class.getName(), target.activityInfo.name);

        started.setClassName(app, target.activityInfo.name);
        SATransferActivity screen = Robolectric.buildActivity(SATransferActivity.class, started).setup().get();
        assertNotNull(screen.findViewById(R.id.music_fragment));
    }
}

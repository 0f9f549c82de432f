package com.samsung.android.gearoplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.gearoplugin.activity.HMRootActivity;
import com.samsung.android.gearoplugin.activity.PairedWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The start (README: mvn -B test -Dtest=AppStart): Robolectric creates HostManagerApplication from the
 * manifest in the main-process role, the watch stand-in pairs and connects, the runner opens HMRootActivity as the
 * companion host app does and writes what the screen holds into target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final String DEVICE = PairedWatch.ADDRESS;

    @Test
    public void start() throws Exception {
        assertSame(HostManagerApplication.class, RuntimeEnvironment.getApplication().getClass());
        Application app = RuntimeEnvironment.getApplication();
        // the watch pairs and goes through the first-connection handshake with the host manager
        PairedWatch watch = PairedWatch.connect(app);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HMRootActivity.class);
        intent.putExtra("deviceid", DEVICE);
        Activity activity = Robolectric.buildActivity(HMRootActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the watch answers the cards' status requests with its battery level, storage and RAM
        watch.answerStatusRequests(67, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.battery_level, 67) + " " + activity.getString(R.string.battery_charging),
                ((android.widget.TextView) activity.findViewById(R.id.battery_card_level)).getText().toString());

        View root = activity.getWindow().getDecorView();
        assertNotNull(root);
        // under the build directory (mvn -Dbuild.dir=... hands it to the test JVM), else target/
        File dir = new File(System.getProperty("build.dir", "target"), "start");
        dir.mkdirs();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(new File(dir, "views.txt"), "UTF-8")) {
            dump(root, "", out);
        }
    }

    private static void dump(View view, String indent, PrintWriter out) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "";
        out.println(indent + view.getClass().getName() + id + text
                + (view.isShown() ? "" : " (hidden)")); // hidden itself or inside a hidden parent
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}

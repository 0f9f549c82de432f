/*
 * Checks under Robolectric the watch log round trip and crash reporting. For logs, a known watch
 * is connected and boot completion is broadcast. The issue tracker's request then goes out as a
 * broadcast with a receiver permission and becomes a mgr_wearable_dumpfile_req to the watch. The
 * watch answers with a file name and pushes the file through WatchSide.AGENT. The outcome returns
 * as a wearablelogresult broadcast with result success or fail. The crash test calls the default
 * uncaught exception handler, then checks the rating flag and the mail chooser that
 * BugReportManager starts.
 */
package com.samsung.android.hostmanager.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The issue tracker fetches the watch's log; crashes are kept and mailed with the phone's logs. */
@RunWith(RobolectricTestRunner.class)
public class GearLogsTest {
    private static final String WATCH = "00:11:22:33:44:55";
    private static final String LOG_REQUEST = "com.samsung.android.issuetracker.wearablelogrequest";
    /**
     * This is passed as the receiver permission of the request broadcast, so only receivers
     * holding it get the request.
     */
    private static final String LOG_PERMISSION = "samsung.permission.wearablelogrequest";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void afterBootTheIssueTrackerGetsTheLogTheWatchSends() throws Exception {
        WatchSide watch = WatchSide.connectKnown(app, WATCH);
        // Every log test broadcasts boot completion and idles before it sends the log request.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        watch.idle();

        app.sendBroadcast(new Intent(LOG_REQUEST), LOG_PERMISSION);
        watch.idle();
        // The request forwarded to the watch carries the watch address as deviceid.
        assertEquals(WATCH, watch.received("mgr_wearable_dumpfile_req").get(0).getString("deviceid"));

        // The watch first names the file it will send. The test then writes that file in the watch
        // side's file directory and pushes it. Its four bytes are the start of a zip file.
        watch.send(new JSONObject().put("msgId", "mgr_wearable_dumpfile_res").put("deviceid", WATCH)
                .put("filename", "log_dump_01.zip"));
        File offered = new File(watch.watch.getFileDir(), "log_dump_01.zip");
        Files.write(offered.toPath(), new byte[]{'P', 'K', 3, 4});
        watch.watch.sendFile(WatchSide.AGENT, offered);
        watch.idle();

        // saved under <external storage>/log/ (fixed when the class loads, so read from the result)
        Intent result = WatchSide.lastBroadcast(app, "com.samsung.android.samsunggear.wearablelogresult");
        assertEquals("success", result.getStringExtra("result"));
        File saved = new File(result.getStringExtra("filepath"));
        // The file is saved as gear_dump.zip in a log folder whatever name the watch offered, here
        // log_dump_01.zip, and its bytes are unchanged.
        assertTrue(saved.getPath().endsWith("/log/gear_dump.zip"));
        assertArrayEquals(new byte[]{'P', 'K', 3, 4}, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void failedLogTransferIsAnsweredWithAFailure() throws Exception {
        WatchSide watch = WatchSide.connectKnown(app, WATCH);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        watch.idle();
        app.sendBroadcast(new Intent(LOG_REQUEST), LOG_PERMISSION);
        watch.idle();
        watch.send(new JSONObject().put("msgId", "mgr_wearable_dumpfile_res").put("deviceid", WATCH)
                .put("filename", "log_dump_02.zip"));

        // the offered file is gone before the phone reads it, so the transfer fails
        File offered = new File(watch.watch.getFileDir(), "log_dump_02.zip");
        offered.delete();
        watch.watch.sendFile(WatchSide.AGENT, offered);
        watch.idle();

        Intent result = WatchSide.lastBroadcast(app, "com.samsung.android.samsunggear.wearablelogresult");
        // This first checks that a result is broadcast at all when the transfer fails, then checks
        // that its result is fail.
        assertNotNull(result);
        assertEquals("fail", result.getStringExtra("result"));
    }

    @Test
    public void logRequestWithoutAWatchIsAnsweredWithAFailure() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With no WatchSide to idle, the main looper is idled directly so the boot and request
        // broadcasts are delivered before the result is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent(LOG_REQUEST), LOG_PERMISSION);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent result = WatchSide.lastBroadcast(app, "com.samsung.android.samsunggear.wearablelogresult");
        assertEquals("fail", result.getStringExtra("result"));
        // With no watch connected, the failure carries the reason GEAR not Connected.
        assertEquals("GEAR not Connected", result.getStringExtra("reason"));
    }

    @Test
    public void aCrashIsKeptAsAStackTraceAndMailedWithTheLogs() throws Exception {
        try {
            // Calls the installed default handler on the test thread. The exception message boom
            // is what the saved trace is later searched for.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("boom"));
        } catch (NullPointerException endOfChain) {
            // the test JVM has no platform crash handler after the app's own ones
        }
        // The crash sets app_crashed in the app_rating_pref preferences.
        assertTrue(app.getSharedPreferences("app_rating_pref", 0).getBoolean("app_crashed", false));

        com.samsung.android.hostmanager.bugreport.BugReportManager.sendReport(app);
        // sendReport starts a chooser, and the mail intent it wraps is read from EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        List<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertNotNull(files);
        // The first attached stream is the crash trace. Its path ends in .stacktrace and its text
        // contains the exception message.
        assertTrue(files.get(0).getPath().endsWith(".stacktrace"));
        assertTrue(new String(Files.readAllBytes(new File(files.get(0).getPath()).toPath())).contains("boom"));
    }
}

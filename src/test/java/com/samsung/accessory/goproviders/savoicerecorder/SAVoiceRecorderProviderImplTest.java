/*
 * Exercises the phone's voice memo agent from a simulated watch on /accessory/voicememo. One test
 * sends a JSON request and looks for the matching msgId among the phone's replies. The others
 * write a small file and push it with sendFile. They then check the saved copy under external
 * storage's Sounds/Gear, the notifications posted, or the atoms in the saved m4a. Storage
 * permission is denied or granted on the shadow application before the watch connects, and
 * Watch.reset runs after each test.
 */
package com.samsung.accessory.goproviders.savoicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.samsung.android.sdk.accessory.AgentThreads;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;

/**
 * The watch asks whether voice memos are sent automatically, and the phone answers with its
 * setting (off); a memo the watch sends is saved and the notification names it.
 */
@RunWith(RobolectricTestRunner.class)
public class SAVoiceRecorderProviderImplTest {
    private static final String AGENT = "/accessory/voicememo";

    @After
    public void tearDown() {
        Watch.reset();
    }

    @Test
    public void watchRequestGetsItsReply() throws Exception {
        Watch watch = Watch.attach("AA:BB:CC:DD:EE:02", "Galaxy Watch (0002)", "SM-R800");
        watch.connect(RuntimeEnvironment.getApplication(), AGENT);
        AgentThreads.idle();

        watch.send(AGENT, 2738, "{\"msgId\":\"voicememo-autotransfer-req\"}");
        AgentThreads.idle();

        // The last reply with the matching msgId wins; reply stays null, and the assertion prints
        // all sent packets, if none matches.
        JSONObject reply = null;
        List<Watch.Packet> sent = watch.sent(AGENT);
        for (Watch.Packet packet : sent) {
            JSONObject json = new JSONObject(packet.text());
            if ("voicememo-autotransfer-rsp".equals(json.optString("msgId"))) {
                reply = json;
            }
        }
        assertTrue("no voicememo-autotransfer-rsp in " + sent, reply != null);
        assertEquals(0, reply.getInt("state"));
    }

    /** Without the storage permission: a memo the watch offers is not taken and the voice recorder's own notification names the missing permission. */
    @Test
    public void memoWithoutStoragePermissionPostsThePermissionNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // READ_EXTERNAL_STORAGE is denied before the watch connects, so the memo that follows
        // takes the permission path and is not saved.
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Watch watch = Watch.attach("AA:BB:CC:DD:EE:02", "Galaxy Watch (0002)", "SM-R800");
        watch.connect(app, AGENT);
        AgentThreads.idle();
        // This file sits in the app cache rather than watch.getFileDir() and holds only eight
        // bytes that begin an ftyp box.
        File memo = new File(app.getCacheDir(), "Voice 001.m4a");
        try (FileOutputStream out = new FileOutputStream(memo)) {
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }

        watch.sendFile(AGENT, memo);
        AgentThreads.idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The lookup uses the permission notification id, not the recorder's NOTIFICATION_ID, so a
        // transfer notification cannot satisfy it.
        Notification n = shadowOf(nm).getNotification(SAVoiceRecorderPermissionsNoti.VOICERECORDER_PERMISSION_NOTIFICATION);
        assertNotNull("no permission notification", n);
        String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // Only the leading words are fixed; the permission named after them is not checked.
        assertTrue(text, text.startsWith("Voice memo needs the "));
        assertEquals(app.getString(com.samsung.accessory.goproviders.R.string.voicerecorder_receive_title),
                n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The content intent opens the app-details settings screen, whose action is compared here.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(n.contentIntent).getSavedIntent().getAction());
    }

    @Test
    public void memoFromWatchIsSavedAndNamed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Watch watch = Watch.attach("AA:BB:CC:DD:EE:02", "Galaxy Watch (0002)", "SM-R800");
        watch.connect(app, AGENT);
        AgentThreads.idle();
        // The memo is 2048 zero bytes placed in the watch's file directory.
        File memo = new File(watch.getFileDir(), "Memo_007.m4a");
        Files.write(memo.toPath(), new byte[2048]);
        // The expected copy is the external storage root plus Sounds/Gear and the same file name.
        File saved = new File(Environment.getExternalStorageDirectory(), "Sounds/Gear/Memo_007.m4a");
        // the platform's media reader gives the recording's length (1.5 s)
        ShadowMediaMetadataRetriever.addMetadata(saved.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");

        watch.sendFile(AGENT, memo);
        AgentThreads.idle();

        assertTrue(saved.exists());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(SAVoiceRecorderNotificationController.NOTIFICATION_ID);
        assertEquals("Memo_007.m4a", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The masked flag must be zero, so the notification left after the save is not an ongoing
        // one.
        assertEquals(0, shown.flags & Notification.FLAG_ONGOING_EVENT);
    }

    private static byte[] atom(String type, byte[] body) {
        // Builds a box whose big-endian size counts its own 8-byte header: atom("ftyp", 4 bytes)
        // gives 12 bytes, 00 00 00 0C, then ftyp, then four zeros.
        return ByteBuffer.allocate(8 + body.length).putInt(8 + body.length).put(type.getBytes()).put(body).array();
    }

    /** The watch announces a memo by its path on the watch with its speech-to-text; the memo it then sends is saved with that text. */
    @Test
    public void sttTextAnnouncedByTheWatchIsWrittenIntoTheSavedMemo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // the phone's storage has room (1 GB free)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        Watch watch = Watch.attach("AA:BB:CC:DD:EE:02", "Galaxy Watch (0002)", "SM-R800");
        watch.connect(app, AGENT);
        AgentThreads.idle();
        File memo = new File(watch.getFileDir(), "Memo_008.m4a");
        try (FileOutputStream out = new FileOutputStream(memo)) {
            // The file is a 12-byte ftyp box plus a 16-byte moov box holding an empty 8-byte udta,
            // 28 bytes in all, which is the filesize announced below.
            out.write(atom("ftyp", new byte[4]));
            out.write(atom("moov", atom("udta", new byte[0])));
        }
        File saved = new File(Environment.getExternalStorageDirectory(), "Sounds/Gear/Memo_008.m4a");

        // The announcement goes before the file and carries a watch-side path whose file name
        // matches the memo sent next, plus the text to write.
        watch.send(AGENT, 2738, new JSONObject().put("msgId", "voicememo-autotransfer_filesize-req")
                .put("filesize", memo.length()).put("filepath", "/opt/usr/media/Recordings/Memo_008.m4a")
                .put("sttdata", "call the office").toString());
        AgentThreads.idle();
        watch.sendFile(AGENT, memo);
        AgentThreads.idle();

        SAVoiceRecorderM4aInfo info = null;
        // Polls up to 100 times, 20 ms apart (about 2 s), re-reading the saved file until the
        // reader reports an sttd atom; a null result also keeps the loop going.
        for (int i = 0; i < 100 && (info == null || !info.hasSttd); i++) {
            Thread.sleep(20);
            info = new SAVoiceRecorderM4aReader(saved.getPath()).readFile();
        }
        assertTrue("no sttd atom in " + saved, info != null && info.hasSttd);
    }
}

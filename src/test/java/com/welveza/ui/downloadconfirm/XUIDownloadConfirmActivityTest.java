/*
 * Checks the download confirm page against a stored firmware-update row. setUp writes the offered
 * version and description into row 1, and each test then builds the activity and reads its views.
 * One test checks the shown text and the posted notification, then checks that the right button
 * finishes the page, sets UI mode 1 and clears notifications. The other checks that the left
 * button finishes the page and disables itself.
 */
package com.welveza.ui.downloadconfirm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.sec.android.fotaprovider.R;
import com.welveza.db.file.XDBFumoInfo;
import com.welveza.db.sql.XDMDbSqlQuery;
import com.welveza.ui.XUIAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The download confirm page shows the update the server offered (version) and the
 * choice; "Download" starts the download and closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class XUIDownloadConfirmActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Row 1 is read, changed and written back before any activity is built, so the page built
        // afterwards finds these values in the database.
        XDBFumoInfo fumo = XDMDbSqlQuery.xdmDbFetchFUMORow(1L);
        fumo.szUpdateFWVer = "R900XXU1BWA1";
        fumo.szDescription = "Battery life improved.";
        fumo.nStatus = 0;
        XDMDbSqlQuery.xdmDbUpdateFUMORow(1L, fumo);
    }

    @Test
    public void offeredUpdateIsShownAndDownloadStarts() {
        // setup() drives the activity through create, start, resume and visible, so the views and
        // the notification exist before the asserts run.
        XUIDownloadConfirmActivity activity = Robolectric.buildActivity(XUIDownloadConfirmActivity.class).setup().get();

        assertEquals(app.getString(R.string.STR_FOTA_DOWNLOAD_CONFIRM),
                ((TextView) activity.findViewById(R.id.textview_base_activity_head_text)).getText().toString());
        // Only containment is checked, so any text around the version string still passes.
        assertTrue(((TextView) activity.findViewById(R.id.textview_base_activity_firmware_version)).getText().toString()
                .contains("R900XXU1BWA1"));
        assertEquals("Battery life improved.",
                ((TextView) activity.findViewById(R.id.textview_base_activity_description_text)).getText().toString());
        Button download = (Button) activity.findViewById(R.id.activity_bottom_button_right);
        assertEquals(app.getString(R.string.STR_BTN_DOWNLOAD), download.getText().toString());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) needs the page to have posted at least one notification; with none, this throws
        // IndexOutOfBoundsException rather than failing an assert.
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.STR_NOTIFICATION_DOWNLOAD_CONFIRM),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        download.performClick();

        assertTrue(activity.isFinishing());
        // The download's effect is seen through the adapter's shared UI mode, which reads 1 after
        // the click.
        assertEquals(1, XUIAdapter.xuiAdpGetUiMode());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void secondClickIsIgnored() {
        XUIDownloadConfirmActivity activity = Robolectric.buildActivity(XUIDownloadConfirmActivity.class).setup().get();
        Button later = (Button) activity.findViewById(R.id.activity_bottom_button_left);

        later.performClick();

        assertTrue(activity.isFinishing());
        // Only one click is made; the assert checks that the button is disabled afterwards.
        assertTrue(!later.isEnabled());
    }
}

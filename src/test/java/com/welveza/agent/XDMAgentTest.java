package com.welveza.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.sec.android.fotaagent.ProcessFOTA;
import com.welveza.UpdateClient;
import com.welveza.UpdatePages;
import com.welveza.adapter.XDMInitAdapter;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.db.file.XDBFumoInfo;
import com.welveza.db.sql.XDMDbSqlQuery;
import com.welveza.interfaces.XDMDialogInterface;
import com.welveza.ui.XUIDialogActivity;
import com.welveza.ui.downloadconfirm.XUIDownloadConfirmActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.fota.ContentServer;
import standin.fota.DmServer;

/**
 * The device-management session: the user's check runs a session with the DM server
 * stand-in; an offered update lands in the FUMO row, its download descriptor is fetched and the
 * UI task opens the download confirm page; no update gives the "no update" dialog; an
 * unreachable server the connect-fail dialog; a stored install result is reported with a Generic
 * Alert.
 */
@RunWith(RobolectricTestRunner.class)
public class XDMAgentTest {
    private Application app;
    private DmServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = UpdateClient.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The first page the client opens, waiting until one of the given class is among them (5 s at most). */
    private Intent waitForPage(Class<?> page) throws InterruptedException {
        List<Intent> pages = UpdatePages.until(page, 250);
        return pages.isEmpty() ? null : pages.get(0);
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
    }

    private void assertDialog(XDMDialogInterface.DIALOG dialog, Intent started) {
        assertNotNull(started);
        assertEquals(XUIDialogActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(dialog.ordinal(), started.getIntExtra(XUIDialogActivity.EXTRA_DIALOG, -1));
    }

    @Test
    public void offeredUpdateIsKeptAndDownloadConfirmOpens() throws Exception {
        ContentServer content = ContentServer.start(new byte[3000]);
        server.offerUpdate(content.ddUrl(), "R900XXU1BWB2.bin", "R900XXU1BWB2");

        new ProcessFOTA().updateOnForegroundByUser();

        Intent started = waitForPage(XUIDownloadConfirmActivity.class);
        content.stop();
        assertNotNull(started);
        assertEquals(XUIDownloadConfirmActivity.class.getName(), started.getComponent().getClassName());
        // the offer's descriptor is fetched before the page opens, the package itself is not
        assertEquals(Collections.singletonList("GET /dd"), content.requests());
        XDBFumoInfo fumo = XDMDbSqlQuery.xdmDbFetchFUMORow(1L);
        assertEquals(content.url("/package"), fumo.m_szObjectDownloadUrl);
        assertEquals(3000, fumo.nObjectSize);
        assertEquals("R900XXU1BWB2", fumo.szUpdateFWVer);
        assertEquals(200, fumo.nStatus);
        assertEquals(0, XDMAgent.xdmAgentGetSyncMode());
    }

    @Test
    public void noUpdateShowsNoUpdateDialog() throws Exception {
        new ProcessFOTA().updateOnForegroundByUser();

        assertDialog(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_FINISH, waitForPage(XUIDialogActivity.class));
        assertEquals(0, XDBFumoAdp.xdbGetFUMOStatus());
        assertEquals("200", XDMAgent.xdmAgentGetSvcState());
    }

    @Test
    public void serverDownShowsConnectFail() throws Exception {
        server.stop();

        new ProcessFOTA().updateOnForegroundByUser();

        assertDialog(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_CONNECT_FAIL, waitForPage(XUIDialogActivity.class));
    }

    @Test
    public void installResultIsReported() throws Exception {
        XDMInitAdapter.xdmAccessoryUpdateResultSetAndReport("473");

        waitFor(() -> XDBFumoAdp.xdbGetResultCode() == null);
        assertEquals(1, server.reports().size());
        assertEquals("473", server.reports().get(0));
        assertNull(XDBFumoAdp.xdbGetResultCode());
    }
}

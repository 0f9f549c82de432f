package com.welveza.agent.fota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.samsung.android.fotaprovider.FotaProviderApplication;
import com.samsung.android.hostmanager.service.HostManager;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.sec.android.fotaagent.ProcessFOTA;
import com.sec.android.fotaprovider.R;
import com.welveza.UpdatePages;
import com.welveza.XDMDmUtils;
import com.welveza.db.file.XDB;
import com.welveza.db.file.XDBFumoInfo;
import com.welveza.db.file.XDBPostPoneAdp;
import com.welveza.db.sql.XDMDbSqlQuery;
import com.welveza.eng.core.XDMMsg;
import com.welveza.interfaces.XEventInterface;
import com.welveza.interfaces.XDMDialogInterface;
import com.welveza.ui.XUIAdapter;
import com.welveza.ui.XUIDialogActivity;
import com.welveza.ui.downloadconfirm.XUIDownloadConfirmActivity;
import com.welveza.ui.installconfirm.XUIInstallConfirmActivity;
import com.welveza.ui.progress.XUIProgressActivity;
import com.welveza.ui.progress.XUIProgressModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import standin.fota.ContentServer;

/**
 * The package download: XEVENT_DL_CONNECT with the FUMO row pointing at the content server's
 * download descriptor fetches the descriptor and the package into the package file; progress and
 * completion reach the UI task, which puts the install page in front; Install now there reaches
 * the host manager. A stopped download resumes, a missing descriptor is a connect failure, a
 * Wi-Fi only download waits for Wi-Fi, and Later on the download page drops the offer.
 */
@RunWith(RobolectricTestRunner.class)
public class XFOTADlAgentTest {
    private Application app;
    private ContentServer server;
    /**
     * 204800 bytes, filled in setUp with i * 31 cut to a byte so that a byte in the wrong place
     * fails the comparison; for example, index 9 holds 279 & 0xFF = 23.
     */
    private final byte[] pkg = new byte[200 * 1024];

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Restarts the client before each test; unlike UpdateClient.start, the database file is
        // not deleted here.
        FotaProviderApplication.terminate(app);
        FotaProviderApplication.init(app);
        for (int i = 0; i < pkg.length; i++) {
            pkg[i] = (byte) (i * 31);
        }
        server = ContentServer.start(pkg);
        // The phone is on Wi-Fi.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // The phone has room for the package (1 GB free).
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads row 1, points its download URL at the given address and sets status 200, the status
     * XDMAgentTest expects after an offered update, then writes the row back.
     */
    private void offer(String ddUrl) throws Exception {
        XDBFumoInfo fumo = XDMDbSqlQuery.xdmDbFetchFUMORow(1L);
        fumo.m_szObjectDownloadUrl = ddUrl;
        fumo.nStatus = 200;
        XDMDbSqlQuery.xdmDbUpdateFUMORow(1L, fumo);
    }

    private File packageFile() {
        // Built the way the client builds its firmware file: base path, "file", the firmware-data
        // id and ".dat". The tests read and write this file directly, so the path must match.
        return new File(XDMDmUtils.getInstance().xdmGetWelvezaPath() + "file" + XDB.xdbGetFileIdFirmwareData() + ".dat");
    }

    /** The pages the UI task put in front, until one of the given class shows (4 s at most); shownPage is that one. */
    private List<String> pagesUntil(Class<?> last) throws Exception {
        // 200 steps of 20 ms give the 4 s limit. shownPage is the last started intent of that
        // class, so the page can be built with the same extras.
        List<Intent> pages = UpdatePages.until(last, 200);
        shownPage = UpdatePages.last(pages, last);
        return UpdatePages.names(pages);
    }

    private Intent shownPage;

    @Test
    public void connectDownloadsPackageAndInstallGoesToHostManager() throws Exception {
        offer(server.ddUrl());
        XUIAdapter.xuiAdpSetUiMode(1);

        XDMMsg.xdmSendMessage(XEventInterface.XEVENT.XEVENT_DL_CONNECT, null, null);

        // The progress page, then the install page (started pages are read back last first).
        assertEquals(new HashSet<>(Arrays.asList(XUIProgressActivity.class.getName(), XUIInstallConfirmActivity.class.getName())),
                new HashSet<>(pagesUntil(XUIInstallConfirmActivity.class)));
        // One descriptor fetch, then one whole-package fetch; unlike the resume test, no byte
        // range is asked for.
        assertEquals(Arrays.asList("GET /dd", "GET /package"), server.requests());
        assertArrayEquals(pkg, Files.readAllBytes(packageFile().toPath()));
        assertEquals(100, XUIProgressModel.getInstance().getProgressPercent());
        XDBFumoInfo fumo = XDMDbSqlQuery.xdmDbFetchFUMORow(1L);
        // After completion the row holds status 50, the package URL taken from the descriptor in
        // place of the descriptor URL, and the descriptor's size of 204800.
        assertEquals(50, fumo.nStatus);
        assertEquals(server.url("/package"), fumo.m_szObjectDownloadUrl);
        assertEquals(pkg.length, fumo.nObjectSize);

        // Install now on the install page: the host manager is told the watch update is in progress.
        Robolectric.setupService(HostManager.class);
        // Built from the started intent so the page gets the same extras the UI task gave it.
        XUIInstallConfirmActivity page = Robolectric.buildActivity(XUIInstallConfirmActivity.class, shownPage).setup().get();
        page.findViewById(R.id.activity_bottom_button_right).performClick();
        // Up to 100 rounds of 20 ms, about 2 s. Idling the main looper on each round lets work
        // posted by the click run.
        for (int i = 0; i < 100 && !"true".equals(installNow()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("true", installNow());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(b -> "com.samsung.android.hostmanager.FOTA_UPDATE_IN_PROGRESS".equals(b.getAction())));
    }

    private String installNow() {
        return PrefUtils.getPreferenceWithFilename(app, "", "hm_common_temp_pref", "fota_install_now");
    }

    @Test
    public void pollingResumesStoppedDownloadFromFileSize() throws Exception {
        offer(server.url("/package"));
        XDBFumoInfo fumo = XDMDbSqlQuery.xdmDbFetchFUMORow(1L);
        // Status 30 with a 1000-byte file already on disk: the resumed fetch asks for
        // "bytes=1000-", and the remaining 203800 bytes complete the file. The offer names the
        // package URL directly, so no descriptor is fetched.
        fumo.nStatus = 30;
        fumo.nObjectSize = pkg.length;
        XDMDbSqlQuery.xdmDbUpdateFUMORow(1L, fumo);
        packageFile().getParentFile().mkdirs();
        Files.write(packageFile().toPath(), Arrays.copyOf(pkg, 1000));

        // a session asked for while a download is started goes on with the download
        new ProcessFOTA().updateOnBackgroundByPollingAlarm();
        pagesUntil(XUIInstallConfirmActivity.class);

        assertEquals(Collections.singletonList("GET /package bytes=1000-"), server.requests());
        assertArrayEquals(pkg, Files.readAllBytes(packageFile().toPath()));
    }

    @Test
    public void missingDescriptorIsConnectFail() throws Exception {
        offer(server.url("/gone.dd"));
        XUIAdapter.xuiAdpSetUiMode(1);

        XDMMsg.xdmSendMessage(XEventInterface.XEVENT.XEVENT_DL_CONNECT, null, null);

        assertEquals(Collections.singletonList(XUIDialogActivity.class.getName()), pagesUntil(XUIDialogActivity.class));
        // The dialog type travels as the enum's ordinal; the -1 default makes a missing extra
        // fail.
        assertEquals(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_CONNECT_FAIL.ordinal(),
                shownPage.getIntExtra(XUIDialogActivity.EXTRA_DIALOG, -1));
        // The offer stays: the descriptor is asked for again on the next connect.
        assertEquals(200, XDMDbSqlQuery.xdmDbFetchFUMORow(1L).nStatus);
    }

    @Test
    public void wifiOnlyDownloadWaitsForWifi() throws Exception {
        offer(server.ddUrl());
        XDBFumoInfo fumo = XDMDbSqlQuery.xdmDbFetchFUMORow(1L);
        fumo.m_bWifiOnlyDownload = true;
        XDMDbSqlQuery.xdmDbUpdateFUMORow(1L, fumo);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is the same capabilities object set up for the active network, so changing it
        // switches the phone to a cellular, not-roaming network without registering a new one.
        NetworkCapabilities wifi = cm.getNetworkCapabilities(cm.getActiveNetwork());
        shadowOf(wifi).removeTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);

        XDMMsg.xdmSendMessage(XEventInterface.XEVENT.XEVENT_DL_CONNECT, null, null);
        // There is no state to poll for, so the check below can only show that no request arrived
        // within this 300 ms.
        Thread.sleep(300);

        assertTrue(server.requests().isEmpty());
        // 1 while the download waits for Wi-Fi; the last assert expects 0 once it has run.
        assertEquals(1, XDMDmUtils.getInstance().xdmGetWaitWifiConnectMode());

        // Wi-Fi comes back: the update service starts the waiting download.
        shadowOf(wifi).removeTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Changing transport types alone notifies no one, so each registered callback is told
        // directly that the network is available.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        pagesUntil(XUIInstallConfirmActivity.class);

        assertEquals(Arrays.asList("GET /dd", "GET /package"), server.requests());
        assertEquals(0, XDMDmUtils.getInstance().xdmGetWaitWifiConnectMode());
    }

    @Test
    public void laterOnDownloadPageDropsOffer() throws Exception {
        offer(server.ddUrl());
        packageFile().getParentFile().mkdirs();
        // A 10-byte file stands in for a partial download so the test can see Later delete it. The
        // notification checked next is expected once the page is set up.
        Files.write(packageFile().toPath(), new byte[10]);
        XUIDownloadConfirmActivity page = Robolectric.buildActivity(XUIDownloadConfirmActivity.class).setup().get();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(nm).getAllNotifications().isEmpty());

        page.findViewById(R.id.activity_bottom_button_left).performClick();
        // Later's effect arrives off the test thread, so status is polled until it reaches 0, for
        // up to about 2 s.
        for (int i = 0; i < 100 && XDMDbSqlQuery.xdmDbFetchFUMORow(1L).nStatus != 0; i++) {
            Thread.sleep(20);
        }

        assertEquals(0, XDMDbSqlQuery.xdmDbFetchFUMORow(1L).nStatus);
        assertFalse(packageFile().exists());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // No request at all: dropping the offer never contacts the content server.
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void forcedOfferKeepsLaterBeforePostponeLimit() {
        // forced after the stored limit of 3 postpones; none made yet
        XDBPostPoneAdp.xdbSetPostponeForce(1);

        XUIInstallConfirmActivity page = Robolectric.buildActivity(XUIInstallConfirmActivity.class).setup().get();

        // With no postpones made, Later stays visible although the offer is forced.
        assertEquals(View.VISIBLE, page.findViewById(R.id.activity_bottom_button_left).getVisibility());
    }
}

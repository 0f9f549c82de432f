package com.sec.android.fotaagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.samsung.android.sdk.accessory.AgentThreads;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.samsung.android.fotaprovider.FotaProviderApplication;
import com.samsung.android.gearoplugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.PairedWatch;
import com.samsung.android.gearoplugin.activity.setting.HMWearableSoftwareUpgradeActivity;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.sec.android.fotaprovider.R;
import com.welveza.UpdatePages;
import com.welveza.agent.XDMTask;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.ui.downloadconfirm.XUIDownloadConfirmActivity;
import com.welveza.ui.installconfirm.XUIInstallConfirmActivity;
import com.welveza.ui.progress.XUIProgressActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import standin.fota.ContentServer;
import standin.fota.DmServer;

/**
 * The update button of the watch software update screen asks the update client for a check; the
 * device-management server offers an update, the user downloads it from the content server and
 * installs it, and the host manager is told the update is in progress. Before the client is
 * initialized the check only asks the user to wait.
 */
@RunWith(RobolectricTestRunner.class)
public class SoftwareUpdateTest {
    private Application app;
    private DmServer dmServer;
    private ContentServer contentServer;
    private final byte[] updatePackage = new byte[64 * 1024];

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The phone is on Wi-Fi.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // The phone has room for the package (1 GB free).
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
        Arrays.fill(updatePackage, (byte) 0x5a);
        contentServer = ContentServer.start(updatePackage);
        dmServer = DmServer.start();
        dmServer.offerUpdate(contentServer.ddUrl(), "watch-firmware", "R800XXU1BWA1");
        // The application made the client's database before the server was set up: the client
        // starts again on a new one that names this server, as a first start does.
        FotaProviderApplication.terminate(app);
        app.deleteDatabase("fotaprovider.db");
        FotaProviderApplication.init(app);
    }

    @After
    public void tearDown() {
        dmServer.stop();
        contentServer.stop();
    }

    /** The pages the client opened, in order, until page is among them (waits up to ten seconds). */
    private List<String> pagesUntil(Class<? extends Activity> page) throws Exception {
        List<String> opened = UpdatePages.names(UpdatePages.until(page, 500));
        assertTrue(page.getSimpleName() + " not opened; opened " + opened, opened.contains(page.getName()));
        return opened;
    }

    private static <T extends Activity> T open(Class<T> page) {
        return Robolectric.buildActivity(page, new Intent(RuntimeEnvironment.getApplication(), page)).setup().get();
    }

    @Test
    public void updateButtonDownloadsAndInstallsOfferedUpdate() throws Exception {
        PairedWatch watch = PairedWatch.connect(app);
        HMSecondFragmentActivity screen = Robolectric.buildActivity(HMSecondFragmentActivity.class,
                Navigator.getSecondLvlIntent(app, HMWearableSoftwareUpgradeActivity.class, null)).setup().get();
        watch.idle();
        shadowOf(app).clearNextStartedActivities();

        screen.findViewById(com.samsung.android.gearoplugin.R.id.watch_info_software_layout_update).performClick();
        // Robolectric hands the button's broadcast to the receiver twice (BroadcastHelper's copy
        // addressed to it, and the original, which Android 8+ keeps from manifest receivers). The
        // second is let in once the first check's session holds the offer, so it starts no session.
        for (int i = 0; i < 100 && XDBFumoAdp.xdbGetFUMOInitiatedType() != 1; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        for (int i = 0; i < 500 && XDBFumoAdp.xdbGetFUMOStatus() != 200; i++) {
            Thread.sleep(20);
        }

        pagesUntil(XUIDownloadConfirmActivity.class);
        XUIDownloadConfirmActivity confirm = open(XUIDownloadConfirmActivity.class);
        assertTrue(((TextView) confirm.findViewById(R.id.textview_base_activity_firmware_version)).getText()
                .toString().contains("R800XXU1BWA1"));
        // the size the content server's descriptor gave
        assertTrue(((TextView) confirm.findViewById(R.id.textview_base_activity_firmware_size)).getText()
                .toString().contains("64.00 KB"));
        confirm.findViewById(R.id.activity_bottom_button_right).performClick();

        List<String> pages = pagesUntil(XUIInstallConfirmActivity.class);
        assertTrue(pages.toString(), pages.contains(XUIProgressActivity.class.getName()));
        assertTrue(contentServer.requests().contains("GET /package"));
        XUIInstallConfirmActivity install = open(XUIInstallConfirmActivity.class);
        assertEquals(app.getString(R.string.STR_BTN_INSTALL_NOW),
                ((TextView) install.findViewById(R.id.activity_bottom_button_right)).getText().toString());
        install.findViewById(R.id.activity_bottom_button_right).performClick();

        for (int i = 0; i < 250 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            AgentThreads.idle();
        }
        assertEquals("true", PrefUtils.getPreferenceWithFilename(app, "", "hm_common_temp_pref", "fota_install_now"));
        assertTrue(install.isFinishing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void checkBeforeClientIsInitializedOnlyAsksToWait() throws Exception {
        XDMTask.g_IsDMInitialized = false;
        try {
            app.sendBroadcast(new Intent("sec.fotaprovider.action.SOFTWARE_UPDATE").setPackage(app.getPackageName()));
            for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
                Thread.sleep(20);
                AgentThreads.idle();
            }
        } finally {
            XDMTask.g_IsDMInitialized = true;
        }

        assertEquals(app.getString(R.string.STR_COMMON_PLEASE_WAIT), ShadowToast.getTextOfLatestToast());
        assertEquals(0, XDBFumoAdp.xdbGetFUMOInitiatedType());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

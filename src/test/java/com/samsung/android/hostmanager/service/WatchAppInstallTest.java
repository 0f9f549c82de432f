/*
 * Checks under Robolectric the answers to a watch asking about its companion apps on the phone. A
 * known watch is connected before each test. Packages are faked through the shadow package
 * manager, and requests go in as JSON messages. The tests cover the validate-host-package answer
 * and opening the store page when the manufacturer is samsung and the store is installed. They
 * also cover the HMSamsungAppStoreService binder turning away a store caller whose signature is
 * not the store certificate.
 */
package com.samsung.android.hostmanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.samsung.android.aidl.ICheckAppInstallState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowBuild;

/** The watch asks about and for the phone-side apps of its apps from the store. */
@RunWith(RobolectricTestRunner.class)
public class WatchAppInstallTest {
    private static final String WATCH = "00:11:22:33:44:55";
    private static final String STORE = "com.sec.android.app.samsungapps";

    private final Application app = RuntimeEnvironment.getApplication();
    private WatchSide watch;

    @Before
    public void connect() throws Exception {
        watch = WatchSide.connectKnown(app, WATCH);
    }

    /**
     * Sets the package name on both the PackageInfo and its ApplicationInfo and marks the app
     * enabled, so the package reads as installed with the given version code.
     */
    private static PackageInfo packageInfo(String name, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = versionCode;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.enabled = true;
        return info;
    }

    @Test
    public void watchLearnsWhetherItsCompanionAppIsOnThePhone() throws Exception {
        shadowOf(app.getPackageManager()).installPackage(packageInfo("com.example.companion", 42));
        watch.send(new JSONObject().put("msgId", "mgr_validate_host_package_req").put("deviceid", WATCH)
                .put("packagename", "com.example.companion"));
        watch.send(new JSONObject().put("msgId", "mgr_validate_host_package_req").put("deviceid", WATCH)
                .put("packagename", "com.example.missing"));

        // Both answers are read from the same received call with 2. They come back in request
        // order: index 0 answers the installed package and index 1 the missing one.
        JSONObject installed = watch.received("mgr_validate_host_package_res", 2).get(0);
        assertTrue(installed.getBoolean("installed"));
        assertEquals(42, installed.getInt("versionCode"));
        JSONObject missing = watch.received("mgr_validate_host_package_res", 2).get(1);
        assertFalse(missing.getBoolean("installed"));
        // A missing package is answered with installed false and versionCode -1, and its name is
        // echoed under packageName.
        assertEquals(-1, missing.getInt("versionCode"));
        assertEquals("com.example.missing", missing.getString("packageName"));
    }

    @Test
    public void watchOpensTheStorePageOfItsCompanionAppOnASamsungPhone() throws Exception {
        // Both the manufacturer and an installed store package are set before the request. With
        // download_type phone, the deep link is opened as an ACTION_VIEW activity.
        ShadowBuild.setManufacturer("samsung");
        shadowOf(app.getPackageManager()).installPackage(packageInfo(STORE, 4000_00001));
        watch.send(new JSONObject().put("msgId", "mgr_install_host_app_req").put("deviceid", WATCH)
                .put("pkg_name", "com.example.companion").put("download_type", "phone")
                .put("deeplink_url", "samsungapps://ProductDetail/com.example.companion"));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("samsungapps://ProductDetail/com.example.companion?source=gmfromgear", started.getDataString());
        assertTrue(started.getBooleanExtra("isGear", false));
    }

    @Test
    public void storeBindsTheInstallServiceAndIsRefusedWithoutTheStoreCertificate() throws Exception {
        PackageInfo store = packageInfo(STORE, 4000_00001);
        // The store gets uid 10123 and is mapped back to it with setPackagesForUid, so a binder
        // call made as uid 10123 resolves to the store package.
        store.applicationInfo.uid = 10123;
        // This signature is not the store certificate, so the uid check fails.
        store.signatures = new Signature[] {new Signature("308201a1")};
        shadowOf(app.getPackageManager()).installPackage(store);
        shadowOf(app.getPackageManager()).setPackagesForUid(10123, STORE);
        Intent bind = new Intent().setClassName(app, HMSamsungAppStoreService.class.getName());
        HMSamsungAppStoreService service = Robolectric.buildService(HMSamsungAppStoreService.class, bind).create().get();
        ICheckAppInstallState binder = ICheckAppInstallState.Stub.asInterface(service.onBind(bind));

        // Binder calls from here on appear to come from the store's uid. The finally block
        // restores the process uid so that later tests see the normal caller.
        ShadowBinder.setCallingUid(10123);
        try {
            // A refused caller gets DUMMY_VALUE_INT in place of an install state, and
            // checkUidForBind reports false.
            assertEquals(HMSamsungAppStoreService.DUMMY_VALUE_INT, binder.getInstallingState("com.example.watchapp"));
            assertFalse(service.checkUidForBind());
        } finally {
            ShadowBinder.setCallingUid(android.os.Process.myUid());
        }
    }
}

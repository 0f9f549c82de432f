/*
 * A started service that sends the user to an app store page and then stops. onStartCommand reads
 * the openUpdatePage extra. On a Samsung device it either binds to a remote service to show the
 * update list or constructs GalaxyApps. On other devices it opens a web store, aimed at "myApps"
 * for updates. getGearFakeModel supplies the combined model string for the remote call.
 */
package com.samsung.android.gearoplugin.pm.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.gearoplugin.activity.GearServiceConnectionManager;
import com.samsung.android.gearoplugin.activity.ServiceConnectionManager;
import com.samsung.android.gearoplugin.pm.GalaxyApps;
import com.samsung.android.gearoplugin.pm.webstore.MobileWebStoreConfig;
import com.samsung.android.gearoplugin.pm.webstore.MobileWebStoreUtils;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.StubCommon;
import com.samsung.android.hostmanager.utils.CommonUtils;

public class OpenUpdatePageService extends Service {
    static final String TAG = OpenUpdatePageService.class.getSimpleName();

    /**
     * Returning null means the service cannot be bound and runs only through start requests.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand, intent [" + intent + "]");
        boolean openUpdatePage;
        // A null intent skips all routing; the service still stops below.
        if (intent != null) {
            openUpdatePage = intent.getBooleanExtra("openUpdatePage", false);
            Log.d(TAG, "openUpdatePage:" + openUpdatePage);
            if (CommonUtils.isSamsungDevice()) {
                if (openUpdatePage) {
                    Log.d(TAG, "Samsung device. Opening the update page ");
                    openSamsungUpdatePage();
                } else {
                    Log.d(TAG, "Samsung Device. Opening Main Page");
                    new GalaxyApps(getApplicationContext(), 5);
                }
            } else {
                // Without the update flag the config keeps its default target.
                MobileWebStoreConfig info = new MobileWebStoreConfig(getApplicationContext());
                if (openUpdatePage) {
                    Log.d(TAG, "Non Samsung Deivce. Opening the webStore Update page");
                    info.setTarget("myApps");
                }
                MobileWebStoreUtils.openWebStoreForNonSamsung(getApplicationContext(), info);
            }
        }
        // stopSelf(startId) stops the service only if no newer start request has arrived; it does
        // not wait for the bind callback begun by openSamsungUpdatePage.
        stopSelf(startId);
        // 2 is START_NOT_STICKY, so the system does not restart the service for this request if
        // the process is killed.
        return 2;
    }

    /**
     * Reads the current device id and then connects. Once bound, the callback asks the remote API
     * to show the update list for the combined model and that device's OS version. A
     * RemoteException is only printed, and a bind failure is only logged.
     */
    private void openSamsungUpdatePage() {
        Log.d(TAG, "openSamsungUpdatePage");
        final String BTAddress = HostManagerUtils.getCurrentDeviceID(getApplicationContext());
        final GearServiceConnectionManager ServiceConnectionManager = new GearServiceConnectionManager(getApplicationContext());
        ServiceConnectionManager.connect(new ServiceConnectionManager.IServiceBinderResult() {
            @Override
            public void onServiceBinded() {
                try {
                    Log.d(OpenUpdatePageService.TAG, "IServiceBinderResult :: SamsungAppBadgeService Bind Succeeded.");
                    if (ServiceConnectionManager != null) {
                        ServiceConnectionManager.getApi().showUpdateListGear2(OpenUpdatePageService.this.getGearFakeModel(), HostManagerUtils.getGearOSVersion(BTAddress));
                    } else {
                        Log.d(OpenUpdatePageService.TAG, "IServiceBinderResult :: mServiceConnectionManager = " + String.valueOf(ServiceConnectionManager));
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceBindFailed() {
                Log.d(OpenUpdatePageService.TAG, "SamsungAppBadgeService Bind Failed.");
            }
        });
    }

    /**
     * Joins the phone model and the stored wearable model with an underscore, so "A" and "B" give
     * "A_B"; a missing preference gives a "null" suffix, as in "A_null".
     */
    public String getGearFakeModel() {
        Log.d(TAG, "getGearFakeModel");
        String model = StubCommon.getModelName();
        String gearModel = getApplicationContext().getSharedPreferences("bnr_wearableinfoforsamsungapps", 0).getString("MODELNAME", null);
        String fakeModel = model + "_" + gearModel;
        Log.d(TAG, "getGearFakeModel fakeModel:" + fakeModel);
        return fakeModel;
    }
}

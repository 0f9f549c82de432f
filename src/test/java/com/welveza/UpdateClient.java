package com.welveza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.samsung.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaagent.ProcessFOTA;
import com.welveza.db.file.XDBRegister;
import com.welveza.db.file.XDBRegisterInfo;

import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.IOException;

import standin.fota.DmServer;

/** The update client under Robolectric, talking to the device-management server stand-in. */
public final class UpdateClient {
    private UpdateClient() {
    }

    /**
     * The phone is on Wi-Fi, the server runs, and the client starts again on a new database, as a
     * first start does: the application made its database before the server was set up, and the
     * profile takes the server's address at a first start.
     */
    public static DmServer start(Application app) throws IOException {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        DmServer server = DmServer.start();
        FotaProviderApplication.terminate(app);
        app.deleteDatabase("fotaprovider.db");
        FotaProviderApplication.init(app);
        return server;
    }

    /** The user's first check; returns when its session has registered the device (5 s at most). */
    public static void firstCheck() throws InterruptedException {
        new ProcessFOTA().updateOnForegroundByUser();
        for (int i = 0; i < 250 && !registered(); i++) {
            Thread.sleep(20);
        }
    }

    private static boolean registered() {
        XDBRegisterInfo register = XDBRegister.xdbRegisterGetInfo();
        return register != null && register.bRegistered;
    }
}

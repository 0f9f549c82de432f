/*
 * Checks that the two static network checks of the data-connection dialog give opposite answers
 * for a connected mobile network and a connected Wi-Fi network. One test switches the shadowed
 * active network between the two types.
 */
package com.samsung.android.gearoplugin.activity.backuprestore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Cloud backup opens at once over Wi-Fi, and asks first over mobile data. */
@RunWith(RobolectricTestRunner.class)
public class DataConnectionDialogTest {

    @Test
    public void mobileDataNeedsTheDialogAndWifiDoesNot() {
        Context context = RuntimeEnvironment.getApplication();
        // This is the system connectivity service as Robolectric shadows it, so the active network
        // set below is what both dialog checks read.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A connected mobile network (subtype 0, available) becomes the active network, so the
        // dialog is required and the backup screen may not open directly.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(DataConnectionDialog.needToDisplayDataConnectionDialog(context));
        assertFalse(DataConnectionDialog.canDisplayBNRActivity(context));

        // Setting Wi-Fi on the same manager replaces the mobile network, and both answers flip.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(DataConnectionDialog.needToDisplayDataConnectionDialog(context));
        assertTrue(DataConnectionDialog.canDisplayBNRActivity(context));
    }
}

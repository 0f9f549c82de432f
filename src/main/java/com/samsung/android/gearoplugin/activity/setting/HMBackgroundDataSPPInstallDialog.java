/*
 * Hosts only an alert dialog, built in onCreate, that asks to install the push client app. Install
 * asks GalaxyApps to open the store detail page for that package. Whichever way the dialog goes
 * away, the activity finishes.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.pm.GalaxyApps;
import com.samsung.android.hostmanager.constant.PMConstant;

/**
 * Opened by the push service when its client app is missing on the phone: watch apps get no push
 * messages until it is installed. Install opens its store page.
 */
public class HMBackgroundDataSPPInstallDialog extends Activity {
    /**
     * Package whose store page the install button opens.
     */
    static final String SPP_PACKAGE = "com.sec.spp.push";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle(R.string.background_data_title)
                .setMessage(R.string.background_data_spp_install_message)
                .setPositiveButton(R.string.pm_install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new GalaxyApps(HMBackgroundDataSPPInstallDialog.this,
                                PMConstant.REQUEST_OPEN_DETAIL_PAGE_USTING_APPID, PMConstant.SAMSUNG_APPS_SCHEME,
                                SPP_PACKAGE, null);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Finishing here also covers the install button, back and outside taps, so
                        // the otherwise empty activity never stays on screen.
                        finish();
                    }
                })
                .show();
    }
}

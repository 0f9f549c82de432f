/*
 * A dialog-only activity: OK creates a GalaxyApps object for the featured tab, whose constructor
 * opens the store app or, when the app is missing, the web store. Any dismissal finishes the
 * activity.
 */
package com.samsung.android.gearoplugin.pm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.pm.GalaxyApps;
import com.samsung.android.hostmanager.constant.PMConstant;

/**
 * Notice shown when a watch app needs the app store, which is not on this phone: OK opens the store (or the web store).
 */
public class InstallMarketAppNoticeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.pm_install_market_app_title)
                .setMessage(R.string.pm_install_market_app_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The object is discarded at once; constructing it is what opens the page,
                        // with a default web store configuration.
                        new GalaxyApps(InstallMarketAppNoticeActivity.this, PMConstant.REQUEST_OPEN_FEATURED_TAB);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // This listener also runs after OK, since a button click closes an alert dialog.
                finish();
            }
        });
        builder.show();
    }
}

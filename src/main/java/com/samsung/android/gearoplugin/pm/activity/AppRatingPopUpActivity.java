/*
 * A dialog-only activity: onCreate builds and shows an alert, and the dismiss listener finishes
 * the activity however the dialog closes. Rate and No thanks record the choice through
 * AppRatingSettings before doing anything else. Later has no listener, so it records nothing.
 */
package com.samsung.android.gearoplugin.pm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.pm.GalaxyApps;
import com.samsung.android.gearoplugin.pm.apprating.AppRatingSettings;
import com.samsung.android.hostmanager.constant.PMConstant;

/**
 * Asks the user to rate this app: Rate opens its store page, Later asks again another time, and both Rate and No thanks stop further asking.
 */
public class AppRatingPopUpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.pm_app_rating_title)
                .setMessage(R.string.pm_app_rating_message)
                .setPositiveButton(R.string.pm_app_rating_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Recorded before the store opens, so the choice is stored even if the
                        // store cannot be reached.
                        AppRatingSettings.setRatingDone(AppRatingPopUpActivity.this);
                        // The app's own package name serves as the app id, giving a detail-page
                        // link on the default store scheme; the web store fallback receives a null
                        // type.
                        new GalaxyApps(AppRatingPopUpActivity.this, PMConstant.REQUEST_OPEN_DETAIL_PAGE_USTING_APPID,
                                PMConstant.SAMSUNG_APPS_SCHEME, getPackageName(), null);
                    }
                })
                .setNeutralButton(R.string.pm_app_rating_later, null)
                .setNegativeButton(R.string.pm_app_rating_no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppRatingSettings.setRatingDone(AppRatingPopUpActivity.this);
                    }
                });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Without this, the activity would stay as an empty screen after the dialog
                // closes.
                finish();
            }
        });
        builder.show();
    }
}

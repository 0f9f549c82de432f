package com.samsung.android.weather.resource.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.samsung.accessory.saweather.R;

/**
 * The common dialogs of the weather screens, by id: 1012 asks before auto refresh is switched on
 * (data charges), 1015 offers to retry finding the current location.
 */
public class CommonDialog {

    public static final int DIALOG_AUTO_REFRESH_CHARGES = 1012;
    public static final int DIALOG_CURRENT_LOCATION_ERROR = 1015;

    private CommonDialog() {
    }

    /** Shows the dialog of the id; null for an unknown id or a finishing activity. */
    public static Dialog showDialog(Activity activity, int id, WeatherDialogInterface listener) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        switch (id) {
            case DIALOG_AUTO_REFRESH_CHARGES:
                builder.setTitle(R.string.dialog_title_charging)
                        .setMessage(R.string.connecting_via_mobile_network_incur_addtional_charges)
                        .setPositiveButton(R.string.dialog_ok_button, listener)
                        .setNegativeButton(R.string.dialog_cancel_button, listener);
                break;
            case DIALOG_CURRENT_LOCATION_ERROR:
                builder.setTitle(R.string.unable_to_find_location)
                        .setMessage(R.string.tap_retry_to_try_to_find_your_location_again)
                        .setPositiveButton(R.string.dialog_retry_button, listener)
                        .setNegativeButton(R.string.dialog_cancel_button, listener);
                break;
            default:
                return null;
        }
        builder.setOnCancelListener(listener).setOnDismissListener(listener);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /** The retry dialog after the current location was not found; the caller shows it. */
    public static AlertDialog createCurrentLocationRetryPopup(Activity activity, WeatherDialogInterface listener) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.couldnt_find_location)
                .setMessage(R.string.tap_retry_to_try_to_find_your_location_again)
                .setPositiveButton(R.string.dialog_retry_button, listener)
                .setNegativeButton(R.string.dialog_cancel_button, listener)
                .setOnCancelListener(listener)
                .setOnDismissListener(listener)
                .create();
    }
}

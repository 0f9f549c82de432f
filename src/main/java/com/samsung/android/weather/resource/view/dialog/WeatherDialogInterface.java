package com.samsung.android.weather.resource.view.dialog;

import android.content.DialogInterface;

/**
 * Listener of a weather dialog: button clicks, dismiss and cancel.
 */
public interface WeatherDialogInterface extends DialogInterface.OnClickListener, DialogInterface.OnDismissListener,
        DialogInterface.OnCancelListener {
}

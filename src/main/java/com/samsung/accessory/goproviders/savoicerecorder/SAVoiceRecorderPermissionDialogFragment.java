/*
 * Builds an alert dialog whose text names the denied permission, read back from the fragment's
 * arguments. The positive button opens this app's system details page, where permissions can be
 * granted. The negative button finishes the hosting activity.
 */
package com.samsung.accessory.goproviders.savoicerecorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.samsung.accessory.goproviders.R;

/**
 * Tells the user that voice memo needs a permission that was denied for good, and offers the
 * app's settings page to grant it; closing it closes the settings screen.
 */
public class SAVoiceRecorderPermissionDialogFragment extends DialogFragment {
    private static final String ARG_PERMISSION = "permission";

    /**
     * Despite its name this is a static factory; it stores the permission in the arguments bundle,
     * which the framework restores if the fragment is recreated.
     */
    public static DialogFragment setArguments(String permission) {
        SAVoiceRecorderPermissionDialogFragment fragment = new SAVoiceRecorderPermissionDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PERMISSION, permission);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments, the message is formatted with a null permission.
        String permission = getArguments() == null ? null : getArguments().getString(ARG_PERMISSION);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.voicerecorder_setting_app_name)
                .setMessage(getString(R.string.voicerecorder_permission_message, permission))
                .setPositiveButton(R.string.action_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + getActivity().getPackageName()));
                        // Starts the settings page in a separate task; this button leaves the
                        // hosting activity open.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishes the whole hosting activity, not only the dialog.
                        getActivity().finish();
                    }
                })
                .create();
    }
}

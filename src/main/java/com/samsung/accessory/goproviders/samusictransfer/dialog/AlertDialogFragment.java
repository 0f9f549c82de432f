/*
 * Shows a dialog whose texts and button actions come from the IDialogMessage that
 * GearMessageFactory picks from the fragment's argument Bundle. newInstance stores that Bundle as
 * the arguments, show adds the fragment through its own transaction, and onCreateDialog inflates
 * the layout, fills only the slots whose text is non-null and wires each button. A button first
 * dismisses the dialog, then calls the matching do-method with a ViewHolder built over the same
 * inflated view. The window is sized to 85% of the screen width.
 */
package com.samsung.accessory.goproviders.samusictransfer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.dialog.message.GearMessageFactory;
import com.samsung.accessory.goproviders.samusictransfer.dialog.message.IDialogMessage;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

/**
 * Device dependent dialog fragment.
 * This looks up the gear type and uses the proper {@linkplain IDialogMessage} to construct the dialog.
 */
public class AlertDialogFragment extends DialogFragment {
    public static final String TAG = AlertDialogFragment.class.getSimpleName();

    /**
     * The Bundle becomes the fragment arguments, so it is still available when the framework
     * recreates the fragment and onCreateDialog runs again.
     */
    public static DialogFragment newInstance(@NonNull final Bundle gearBundle) {
        AlertDialogFragment fragment = new AlertDialogFragment();

        fragment.setArguments(gearBundle);
        return fragment;
    }

    /**
     * Replaces DialogFragment.show with a plain add-and-commit; if commit throws
     * IllegalStateException, for example after the activity state is saved, the dialog is not
     * shown and only a log line remains.
     */
    @Override
    public void show(final FragmentManager fm, final String tag) {
        try {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException e) {
            iLog.d(TAG, "IllegalStateException: " + e);
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Activity activity = getActivity();
        final Bundle gearBundle = getArguments();
        final IDialogMessage dialogMessage = GearMessageFactory.obtainMessage(activity, gearBundle);
        final Dialog dialog = new Dialog(activity);
        // Taps outside the dialog do not close it, so the buttons are the intended way out.
        dialog.setCanceledOnTouchOutside(false);
        // Inflated with a null parent, so the root's layout params do not decide the size; the
        // window width is set explicitly below.
        final View dialogView = LayoutInflater.from(activity).inflate(R.layout.music_transfer_dialog, null);
        // One holder is shared by all three click handlers, so whichever do-method runs reads the
        // same views, such as the checkbox's current checked state.
        final ViewHolder holder = new ViewHolder(dialogView);

        // Visibility is changed only when text exists; without it the title keeps whatever
        // visibility the layout gives it.
        String text = dialogMessage.getTitle();
        if (text != null) {
            TextView textView = (TextView) dialogView.findViewById(R.id.title);
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }

        text = dialogMessage.getContent();
        if (text != null) {
            // Unlike the other slots, the message view's visibility is left as the layout defines
            // it.
            TextView textView = (TextView) dialogView.findViewById(R.id.message);
            textView.setText(text);
        }

        text = dialogMessage.getCheckboxText();
        if (text != null) {
            CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.checkbox);
            checkBox.setText(text);
            checkBox.setVisibility(View.VISIBLE);
        }

        text = dialogMessage.getPositiveText();
        if (text != null) {
            // The positive button gets text and a listener but no visibility change, so it depends
            // on the layout showing it.
            TextView textView = (TextView) dialogView.findViewById(R.id.positive);
            textView.setText(text);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Dismissing first means the callback runs while the dialog is already
                    // closing; the holder's views are still readable then.
                    dialog.dismiss();
                    dialogMessage.doPositive(holder);
                }
            });
        }

        text = dialogMessage.getNegativeText();
        if (text != null) {
            TextView textView = (TextView) dialogView.findViewById(R.id.negative);
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                    dialogMessage.doNegative(holder);
                }
            });
        }

        text = dialogMessage.getNeutralText();
        if (text != null) {
            TextView textView = (TextView) dialogView.findViewById(R.id.neutral);
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                    dialogMessage.doNeutral(holder);
                }
            });
        }

        dialog.setContentView(dialogView);
        // Width is 85% of the screen width, truncated to int; for a 1080-pixel width that gives
        // 918, while height wraps the content.
        dialog.getWindow().setLayout((int) (0.85 * getScreenWidth(activity)), WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * Reads the width reported by the activity's default display through Display.getSize.
     */
    private static int getScreenWidth(@NonNull final Activity activity) {
        final Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        return size.x;
    }

    /**
     * ViewHolder should give about the view. Mostly it should give access to the {@linkplain #itemView}.
     * Not all fields are used by all {@linkplain IDialogMessage}.
     */
    public static class ViewHolder {
        /**
         * Looked up with the same ids that onCreateDialog fills, so do-methods see the texts and
         * checkbox state set there.
         */
        public final TextView title;
        public final TextView message;
        public final CheckBox checkBox;
        public final View itemView;

        public ViewHolder(final View view) {
            itemView = view;
            title = (TextView) view.findViewById(R.id.title);
            message = (TextView) view.findViewById(R.id.message);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        }
    }
}

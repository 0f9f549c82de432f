/*
 * Shows the given cards as a multi-choice list labelled with each card's id, tracking the ticks in
 * a boolean array that runs parallel to the card list. Pressing Add collects the ticked cards in
 * list order and passes them to onModified. Cancel, or cancelling the dialog, calls onCancelled.
 * With no activity or no cards it calls onCancelled at once and shows nothing.
 */
package com.samsung.android.gearoplugin.activity.infocards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that offers the hidden cards of the home screen with a check box each; Add reports the
 * checked cards, Cancel reports nothing chosen.
 */
public class AddingCardsDialog {

    /**
     * Receives the result of show: either the chosen cards, which may be an empty list, or a
     * cancellation.
     */
    public interface ICardsListener {
        void onModified(List<GearCard> modifiedCards);

        void onCancelled();
    }

    public void show(final List<GearCard> cards, Activity activity, final ICardsListener listener) {
        // Empty or missing input is reported as a cancellation, so the caller still gets a
        // callback when no dialog appears; the listener is null-checked before that call.
        if (activity == null || cards == null || cards.isEmpty()) {
            if (listener != null) {
                listener.onCancelled();
            }
            return;
        }
        String[] names = new String[cards.size()];
        // Every entry starts unticked. The array is final so the click listeners can write into
        // it, and index i always refers to cards.get(i).
        final boolean[] checked = new boolean[cards.size()];
        for (int i = 0; i < cards.size(); i++) {
            // The card id is the text shown for each entry.
            names[i] = cards.get(i).getId();
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.adding_cards_dialog_title)
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // which is the position in names, and therefore the position in cards.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.adding_cards_dialog_add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<GearCard> chosen = new ArrayList<>();
                        // An Add press with nothing ticked passes an empty list, not a
                        // cancellation. For example, ticks on items 0 and 2 of four give those two
                        // cards in that order.
                        for (int i = 0; i < cards.size(); i++) {
                            if (checked[i]) {
                                chosen.add(cards.get(i));
                            }
                        }
                        listener.onModified(chosen);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancelled();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancelled();
                    }
                })
                .show();
    }
}

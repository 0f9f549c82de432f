package com.samsung.android.gearoplugin.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCard;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCardCollection;

import java.util.HashSet;
import java.util.Set;

/**
 * The Home tab's watch care card: asks the watch for its battery, RAM and storage use when the
 * host manager is bound and opens the watch care screens from there.
 */
public class SmartManagerCard extends GearCardCollection implements HostManagerConnectionInterface {
    private final GearCard mCard = new GearCard("Smart Manager Card", 400);

    @Override
    public Set<GearCard> onCreateView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.card_smart_manager, null);
        ((TextView) view.findViewById(R.id.smart_manager_card_title)).setText(R.string.ui1_watch_care);
        mCard.cardView = view;
        HostManagerInterface.getInstance().setListenerForBackendConnection(this);
        Set<GearCard> cards = new HashSet<GearCard>();
        cards.add(mCard);
        return cards;
    }

    @Override
    public void onBackendConnected() {
        HostManagerInterface.getInstance().getWearableSmartManagerInfo();
    }
}

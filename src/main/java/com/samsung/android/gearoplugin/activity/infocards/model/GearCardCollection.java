/*
 * Base class for a card provider: a subclass returns its cards from onCreateView and may override
 * the lifecycle hooks, which are empty here. Indicator, scroll, touch, size and animation calls
 * are all passed on to the GearCardManager stored through setCardManager. That manager must
 * therefore be set before any of those calls, or mCardManager is still null when it is used.
 */
package com.samsung.android.gearoplugin.activity.infocards.model;

import android.content.Context;
import android.util.Log;

import com.samsung.android.gearoplugin.activity.infocards.fragments.RecyclerVerticalCardsListFragment;

import java.util.Set;

public abstract class GearCardCollection {

    private String cardName = "";
    private GearCardManager mCardManager;

    private static final String TAG = GearCardCollection.class.getSimpleName();

    protected void setCardName(String name) {
        cardName = name;
    }

    public String getCardName() {
        return cardName;
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Each call returns the provider's cards; GearCard equality by id means the set holds at most
     * one card per id.
     */
    public abstract Set<GearCard> onCreateView(Context context);

    public void showIndicator(boolean show) {
        Log.d(TAG, "show indicator:" + show);
        mCardManager.showIndicator(show);
    }

    /**
     * Package-private, so only classes in the model package can attach the manager.
     */
    void setCardManager(GearCardManager manager) {
        mCardManager = manager;
    }

    protected GearCardManager getCardManager() {
        return mCardManager;
    }

    public void addRecyclerScrollListener(RecyclerVerticalCardsListFragment.RecyclerScrollListener recyclerScrollListener) {
        mCardManager.addRecyclerScrollListener(recyclerScrollListener);
    }

    public void onTouchListner() {
        Log.d(TAG, "onTouchListner:");
        mCardManager.onTouchListner();
    }

    public void canVerticalScroll(boolean flag){
        Log.d(TAG, "canVerticalScroll:");
        mCardManager.canVerticalScroll(flag);
    }

    /**
     * Providers call this after changing a card's size so the list can refresh; that happens only
     * while no animation is flagged as running.
     */
    protected void notifyCardSizeChanged() {
        Log.d(TAG, "notifyCardSizeChanged:");
        mCardManager.notifyCardSizeChanged();
    }

    protected void setAnimationRunning(boolean isAnimationRunning) {
        mCardManager.setAnimationRunning(isAnimationRunning);
    }
}

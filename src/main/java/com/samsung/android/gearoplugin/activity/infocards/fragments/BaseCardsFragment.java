/*
 * Ties a GearCardManager to the lifecycle of a card screen fragment. onCreate builds the manager
 * and runs its create, view and verify steps in that order, and onPause, onResume and onDestroy
 * forward to it, so all of these depend on onCreate having run first. Subclasses read cards and
 * providers through the final getters and react to visibility and size changes through the two
 * abstract methods. The add-cards dialog is given the GONE cards and hands its result to
 * changedVisibility, while several no-op hooks let subclasses opt into indicators, scroll
 * listeners and touch handling.
 */
package com.samsung.android.gearoplugin.activity.infocards.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.samsung.android.gearoplugin.activity.infocards.AddingCardsDialog;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCard;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCardCollection;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCardManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseCardsFragment extends Fragment {
    private static final String TAG = "GearCards_SDK:" + BaseCardsFragment.class.getSimpleName();

    /**
     * Public flag set through setAnimationRunning; nothing here reads it.
     */
    public boolean mIsAnimationRunning = false;

    /**
     * Receives the cards the add-cards dialog changed, with duplicates removed by the HashSet.
     */
    public abstract void changedVisibility(final Set<GearCard> modifiedCards);

    /**
     * Default no-op, for subclasses that show an indicator to override.
     */
    public void showIndicator(boolean showIndicator){}

    public void addRecyclerScrollListener(RecyclerVerticalCardsListFragment.RecyclerScrollListener recyclerScrollListener) {};

    /**
     * Leaves mFromWhere at 0.
     */
    public BaseCardsFragment() {
    }

    public void setAnimationRunning(boolean isRunning){
        mIsAnimationRunning = isRunning;
    }
    private GearCardManager gearCardManager;
    /**
     * Passed unchanged to the GearCardManager constructor.
     */
    private int mFromWhere;

    public BaseCardsFragment(int fromWhere){
        mFromWhere = fromWhere;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // getActivity() is already set here because onAttach runs before onCreate, and the manager
        // is built with that activity.
        makeCardsManager(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        destroyCardsManager();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        pauseCardsManager();
    }

    private void pauseCardsManager() {
        Log.d(TAG, "pauseCardsManager");
        gearCardManager.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        resumeCardsManager();
    }

    private void resumeCardsManager() {
        Log.d(TAG, "resumeCardsManager");
        gearCardManager.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
    }

    /**
     * Create cards manager
     */
    private void makeCardsManager(Bundle bundle) {
        Log.d(TAG, "makeCardsManager");
        // The manager exists only after this point, so pauseCardsManager, resumeCardsManager,
        // destroyCardsManager and every getter below rely on it.
        gearCardManager = new GearCardManager(this, getActivity(), mFromWhere);
        gearCardManager.onCreate();
        gearCardManager.onCreateView();
        // Verify all providers work properly
        gearCardManager.verify();
    }

    public abstract void notifyCardSizeChanged();

    public BaseCardsFragment getFragment() {
        return this;
    }

    private void destroyCardsManager() {
        Log.d(TAG, "destroyCardsManager starts");
        gearCardManager.onDestroy();
        Log.d(TAG, "destroyCardsManager ends");

    }

    protected void saveCardChanges() {
        Log.d(TAG, "Saving card Changes");
        // Only logs the class of each card, so nothing is persisted here; getAllCard is called
        // again on every loop pass.
        for (int i = 0; i < gearCardManager.getAllCard().size(); i++) {
            Log.d(TAG, "saveCardChanges starts" + gearCardManager.getAllCard().get(i).getClass());
        }
    }

    private GearCardManager getGearCardManger() {
        return gearCardManager;
    }

    protected final List<GearCardCollection> getProviderList() {
        // A null provider list from the manager becomes a new empty list, so callers can iterate
        // without a null check.
        List<GearCardCollection> collectionList = getGearCardManger().getProviderList();
        if(collectionList==null) {
            collectionList = new ArrayList<GearCardCollection>();
        }
        return collectionList;
    }

    protected final List<GearCard> getAllCards() {
        return getGearCardManger().getAllCard();
    }

    protected final List<GearCard> getAllVisibleCards() {
        // The filters use View.VISIBLE and View.GONE, matching the GONE mark that CardsAdapter
        // sets on dismissal.
        return getGearCardManger().getAllCard(View.VISIBLE);
    }

    protected final List<GearCard> getAllInvisibleCards() {
        return getGearCardManger().getAllCard(View.GONE);
    }

    /**
     * Shows the dialog for adding new cards
     */
    protected final void showDialogToAddCards() {
        Log.d(TAG, "showDialogToAddCards");
        AddingCardsDialog addingCardsDialog = new AddingCardsDialog();
        // The dialog is given only the cards that are currently GONE; cancelling changes nothing.
        addingCardsDialog.show(getAllInvisibleCards(), getActivity(), new AddingCardsDialog.ICardsListener() {

            @Override
            public void onModified(List<GearCard> modifiedCards) {
                Log.d(TAG, "onModified");
                changedVisibility(new HashSet<GearCard>(modifiedCards));
            }

            @Override
            public void onCancelled() {
                Log.d(TAG, "onCancelled");
            }
        });
    }

    /**
     * No-op hooks for subclasses that support scroll locking and touch handling.
     */
    public void canVerticalScroll(boolean on){}

    public void onTouchListner(){}
    
}

/*
 * Shows the visible cards in a vertical RecyclerView list whose order the user can change by
 * dragging, using a CardsAdapter joined to an ItemTouchHelper. onCreateView builds the list, its
 * animator and spacing, and registers adapter callbacks that tune the remove animation and save
 * order changes. changedVisibility keeps the adapter's list in step with cards that are shown or
 * hidden, inserting new ones by priority. After each such change, validateOptionMenu recomputes
 * the add-card flag and asks the activity to rebuild its menu. Vertical scrolling is gated by
 * canVerticalScroll, which the custom layout manager reads on every scroll check.
 */
package com.samsung.android.gearoplugin.activity.infocards.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.infocards.adapter.CardsAdapter;
import com.samsung.android.gearoplugin.activity.infocards.adapter.helper.OnStartDragListener;
import com.samsung.android.gearoplugin.activity.infocards.adapter.helper.SimpleItemTouchHelperCallback;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCard;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCardCollection;
import com.samsung.android.gearoplugin.activity.infocards.utils.DensityUtils;
import com.samsung.android.gearoplugin.cards.CardsName;
import com.samsung.android.gearoplugin.cards.setting.SettingsCard3;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressLint("ValidFragment")
public class RecyclerVerticalCardsListFragment extends BaseCardsFragment implements OnStartDragListener {
    private static final String TAG = "GearCards_SDK:" + RecyclerVerticalCardsListFragment.class.getSimpleName();
    /**
     * Animation time in milliseconds, used for both add and remove animations.
     */
    private static final int ANIMATION_DURATION = 1000;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private CardsAdapter mAdapter;
    private ItemTouchHelper mItemTouchHelper;

    private List<GearCard> cards;

    /**
     * Set by validateOptionMenu: true when there are no cards at all or when not every card is
     * currently shown.
     */
    private boolean mVisibleAddCardMenu;

    private boolean showIndicator;
    private ArrayList<RecyclerScrollListener> recyclerScrollListener = new ArrayList<RecyclerScrollListener>();
    /**
     * Read by the layout manager's canScrollVertically on each scroll check, so calling
     * canVerticalScroll(false) stops scrolling at once.
     */
    private boolean canVerticalScroll = true;

    public RecyclerVerticalCardsListFragment() {}

    @SuppressLint("ValidFragment")
    public RecyclerVerticalCardsListFragment(int fromWhere) {
        super(fromWhere);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        //Add option menu
        setHasOptionsMenu(true);
        // setHasOptionsMenu(true) is what makes the framework call onCreateOptionsMenu and
        // onPrepareOptionsMenu for this fragment.
        super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");

		View view = inflater.inflate(R.layout.fragment_verticallist2, container, false);

		mRecyclerView = (RecyclerView) view.findViewById(R.id.listView);
		mRecyclerView.setHasFixedSize(true);
		// An anonymous subclass lets scrolling be switched on and off at runtime without replacing
		// the layout manager.
		mLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return canVerticalScroll;
            }
        };
		mRecyclerView.setLayoutManager(mLayoutManager);

        cards = getAllVisibleCards();

		mAdapter = new CardsAdapter(cards, this, getActivity());

		mAdapter.setItemRemoveListener(new CardsAdapter.IItemRemoveListener() {
            @Override
            public void onItemDismiss(int position) {
                Log.d(TAG, "onItemDismiss [" + position + "]");

                RecyclerView.ItemAnimator ia = mRecyclerView.getItemAnimator();
                // A dismissed card disappears with no remove animation; onItemRemoved and
                // onItemMove set the duration back to ANIMATION_DURATION for later removals.
                ia.setRemoveDuration(0);

                // One fewer card is shown now, so the add-card menu state may change.
                validateOptionMenu();
            }

            @Override
            public void onItemRemoved(int position) {
                Log.d(TAG, "onItemRemoved [" + position + "]");

                RecyclerView.ItemAnimator ia = mRecyclerView.getItemAnimator();
                ia.setRemoveDuration(ANIMATION_DURATION);
            }

            @Override
            public void onItemMove(int fromPosition, int toPosition) {
                Log.d(TAG, "onItemMove, fromPosition [" + fromPosition + "], toPosition [" + toPosition + "]");

                // The new order is saved right after each move.
                saveCardChanges();
                RecyclerView.ItemAnimator ia = mRecyclerView.getItemAnimator();
                ia.setRemoveDuration(ANIMATION_DURATION);
            }
        });
		mRecyclerView.setAdapter(mAdapter);

		// Replaces the default animator so that adds and removes both last ANIMATION_DURATION
		// (1000 ms).
		RecyclerView.ItemAnimator ia = new DefaultItemAnimator();
		ia.setAddDuration(ANIMATION_DURATION);
		ia.setRemoveDuration(ANIMATION_DURATION);
		mRecyclerView.setItemAnimator(ia);

		// Spacing between cards: 15 dp converted to pixels for the current screen density.
		mRecyclerView.addItemDecoration(new CardItemDecorator(DensityUtils.convertDpToPixel(15, getActivity())));

		// The callback passes swipe and drag events to mAdapter; onStartDrag relies on
		// mItemTouchHelper being set here.
		ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
		mItemTouchHelper = new ItemTouchHelper(callback);
		mItemTouchHelper.attachToRecyclerView(mRecyclerView);

		validateOptionMenu();

        return view;
    }


	@Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach");
    }

	@Override public void onDetach() {
		super.onDetach();
		Log.d(TAG, "onDetach");
	}


    // OnStartDragListener
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Requires onCreateView to have run, since mItemTouchHelper is only assigned there.
        mItemTouchHelper.startDrag(viewHolder);
    }

	@Override
	public final void changedVisibility(Set<GearCard> modifiedCards) {
		// Before the view is created there is no adapter, so visibility changes are ignored.
		if (mAdapter == null || modifiedCards == null) {
			return;
		}
		List<GearCard> currentShownCards = mAdapter.getData();
		if (currentShownCards == null) {
			return;
		}
		for (GearCard card : modifiedCards) {
			if (card.visibility == View.VISIBLE) {
				Log.d(TAG, "changedVisibility: card [" + card + "] became visible");

                // Inserts before the first shown card whose priority is greater than or equal to
                // the new card's. With shown priorities [1, 3, 5] and a new priority of 4, the
                // scan passes 1 and 3 and stops at 5, giving position 2. An empty list gives 0,
                // and equal priorities go ahead of the existing card.
                int positionToPut = 0;
                for (int i = 0, n = currentShownCards.size(); i < n; ++i) {
					if (currentShownCards.get(i).getPriority() >= card.getPriority()) {
						break;
					}
					++positionToPut;
				}
				Log.d(TAG, "changedVisibility: card [" + card + "] shall be inserted at [" + positionToPut + "] position");

				mAdapter.insert(positionToPut, card);
			} else {
				Log.d(TAG, "changedVisibility: card [" + card + "] became INvisible");

				// GearCard equality compares ids only, so a card with the same id but a different
				// priority or visibility still matches.
				mAdapter.remove(card);
			}
		}
        Log.d(TAG, "changedVisibility mIsAnimationRunning : " + mIsAnimationRunning);
        // The full refresh is skipped while an animation runs; notifyCardSizeChanged follows the
        // same rule.
        if (!mIsAnimationRunning)
            mAdapter.notifyDataChanged();

		validateOptionMenu();
	}

    @Override
    public void notifyCardSizeChanged() {
        Log.d(TAG, "notifyCardSizeChanged mIsAnimationRunning : " + mIsAnimationRunning);
        if (mAdapter == null || mIsAnimationRunning)
            return;
        mAdapter.notifyDataChanged();
    }


    private void validateOptionMenu() {
        List<GearCard> visibleCards = mAdapter == null ? null : mAdapter.getData();
        // Example: 5 cards in total with 3 visible gives true; 5 and 5 gives false; 0 cards in
        // total gives true.
        int totalCards = getAllCards().size();

        int cardsSize = 0;
        for (GearCard card : visibleCards) {
            if (card.visibility == View.VISIBLE) {
                ++cardsSize;
            }
        }
        Log.d(TAG, "validateOptionMenu, size [" + totalCards + "], visible [" + cardsSize + "]");

        mVisibleAddCardMenu = totalCards <= 0 || cardsSize != totalCards;

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // invalidateOptionsMenu makes the framework call onPrepareOptionsMenu again.
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_add_card, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       Log.d(TAG, "onOptionsItemSelected() selected item [" + item + "]");

       boolean isConsumed = false;
       if (isAddCardMenu(item)) {
          showDialogToAddCards();
          isConsumed = true;
       }

       return isConsumed;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu, mVisibleAddCardMenu [" + mVisibleAddCardMenu + "]");

        super.onPrepareOptionsMenu(menu);

        // Every item whose title matches the add-card string is hidden here.
        int menuItemCount = menu.size();
        for (int i = 0; i < menuItemCount; i++) {
            MenuItem menuItem = menu.getItem(i);
            if (isAddCardMenu(menuItem)) {
                menuItem.setVisible(false);
            }
        }
    }


    private boolean isAddCardMenu(MenuItem item) {
        // Matches the item by its title text against the add-card string resource, not by its item
        // id.
        return item.getTitle().equals(getResources().getString(R.string.menu_add_card));
    }

    /**
     * Callback that receives vertical scroll distances (dy) through addRecyclerScrollListener.
     */
    public static interface RecyclerScrollListener {
        public void onScrolled(int dy);
    }

    @Override
    public void showIndicator(boolean show) {
        showIndicator = show;
    }

    @Override
    public void onTouchListner() {
        Log.d(TAG, "onTouchListner:");
        // Lets parent views intercept touch events on the list again.
        mRecyclerView.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void canVerticalScroll(boolean vertical) {
        canVerticalScroll = vertical;
    }

    @Override
    public void addRecyclerScrollListener(RecyclerScrollListener listener) {
        // Creates the list again if it has been cleared to null.
        if (recyclerScrollListener == null) {
            recyclerScrollListener = new ArrayList<RecyclerScrollListener>();
        }
        recyclerScrollListener.add(listener);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        List<GearCardCollection> mCollectionList = getProviderList();
        // For request code 2231, the result is passed to every provider named SETTING_CARD3, each
        // cast to SettingsCard3.
        if (requestCode == 2231) {
            for (GearCardCollection card : mCollectionList) {
                if (CardsName.SETTING_CARD3.equals(card.getCardName())) {
                    ((SettingsCard3) card).onActivityResult();
                }
            }

        }
    }
}

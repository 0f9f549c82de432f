/*
 * Shows a list of GearCard models in a RecyclerView by moving each card's own prebuilt view into a
 * recycled CardView container. It keeps that list in step with the swipe and drag gestures that a
 * touch helper reports through the ItemTouchHelperAdapter callbacks. Moves swap both the list
 * slots and the priorities, and dismissals mark a card GONE and take it out of the list. Each
 * change goes to an optional IItemRemoveListener before the RecyclerView is notified. When a drag
 * ends, drop writes every card's id and priority to shared preferences, while the view holder
 * pauses a banner auto-scroll by broadcast and animates the held card.
 */
package com.samsung.android.gearoplugin.activity.infocards.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.infocards.adapter.helper.ItemTouchHelperAdapter;
import com.samsung.android.gearoplugin.activity.infocards.adapter.helper.ItemTouchHelperViewHolder;
import com.samsung.android.gearoplugin.activity.infocards.adapter.helper.OnStartDragListener;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCard;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Broadcast action sent by the view holder when a drag starts or ends; its isStopScroll extra
     * tells the receiver whether to stop auto-scrolling.
     */
    private static final String ACTION_BANNERCARD_AUTOSCROLL = "com.samsung.gear_cards_sdk.fragments.BANNERCARD_AUTOSCROLL";
    private static final String TAG = "GearCards_SDK:" + CardsAdapter.class.getSimpleName();
    //List of cards that should be visible
    private List<GearCard> mCards;

    //to inform that card drag is started
    private final OnStartDragListener mDragStartListener;
    //Listener for notifying when card removed
    private IItemRemoveListener mItemRemoveListener;

    /**
     * View types returned by getItemViewType, with every other card getting 0; onCreateViewHolder
     * inflates the same container whatever the type.
     */
    public static final int Type_Tip_Card = 1;
    public static final int TYPE_SETTINGS_CARD = 2;
    /**
     * Used by drop for shared preferences and by the view holder for broadcasts, so it must be
     * non-null whenever drags can happen.
     */
    private Context mContext;

    /**
     * Optional; every mutating callback checks it for null before calling it.
     */
    public void setItemRemoveListener(IItemRemoveListener itemRemoveListener) {
        mItemRemoveListener = itemRemoveListener;
    }

    /**
     * interface to know when visible cards associated list changed
     */
    public interface IItemRemoveListener {
        public void onItemDismiss(int position);
        public void onItemMove(int fromPosition, int toPosition);
        public void onItemRemoved(int position);
    }

    /**
     * Needed after the shared list is changed outside insert, remove or the touch callbacks, since
     * those are the only paths here that notify per item.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }
    /**
     *
     * @param cards
     *            all visible cards
     * @param dragStartListener
     */
    public CardsAdapter(@NonNull List<GearCard> cards, OnStartDragListener dragStartListener, Context ctx) {
        // Keeps the caller's list by reference, so edits made here or through getData are seen by
        // both sides.
        this.mCards = cards;
        this.mDragStartListener = dragStartListener;
        mContext = ctx;
    }

    public List<GearCard> getData() {
        return mCards;
    }

    @Override
    public CardsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The container is inflated empty, and passing false leaves attaching to the RecyclerView;
        // the card content is added at bind time.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_container,
                parent, false);
        return new ViewHolder((CardView) v);
    }

    @Override
    public void onBindViewHolder(CardsAdapter.ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder, position [" + position + "]");
        final GearCard card = mCards.get(position);
        // Clears whatever card this recycled container showed before.
        holder.mCardView.removeAllViews();
        // A view can have only one parent, so the card's view is detached from any earlier
        // container first; otherwise addView would throw.
        if(card.cardView.getParent() != null)
        {
            ((ViewGroup)card.cardView.getParent()).removeView(card.cardView);
        }
        holder.mCardView.addView(card.cardView);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        Log.d(TAG, "onViewRecycled");
        // Releases the card view, so a later bind of the same card into another holder does not
        // find this container as its parent.
        holder.mCardView.removeAllViews();
    }

    @Override
    public int getItemCount() {
        return mCards.size();
    }

    @Override
    public int getItemViewType(int position) {
        Log.d(TAG, "getItemViewType [" + mCards.get(position).getId() + "]");
        // The exact match on "Tips Card" is checked first and gives 1; an id merely containing
        // "SettingsCard" gives 2; any other id gives 0.
        return "Tips Card".equals(mCards.get(position).getId()) ? Type_Tip_Card : mCards.get(position).getId().contains("SettingsCard") ? TYPE_SETTINGS_CARD : 0;
    }

    public void insert(int position, GearCard card) {
        Log.d(TAG, "insert, position [" + position + "], card [" + card + "]");
        // Position must lie in 0..size, because List.add throws otherwise.
        mCards.add(position, card);
        notifyItemInserted(position);
    }

    public void remove(GearCard card) {
        Log.d(TAG, "remove, card [" + card + "]");
        // Searches by identity, not equals, so only this exact instance is removed; if it is
        // absent, nothing changes and no listener or notification fires.
        int position = -1;
        int msize = mCards.size();
        for(int i = 0; i < msize; i++) {
            if(mCards.get(i) == card) {
                position = i;
                break;
            }
        }
        if(position >= 0) {
            mCards.remove(position);
            if(mItemRemoveListener != null){
                // The listener hears the old index before the RecyclerView is told.
                mItemRemoveListener.onItemRemoved(position);
            }
            notifyItemRemoved(position);
        }
    }

    @Override
    public void onItemDismiss(int position) {
        Log.d(TAG, "onItemDismiss, position [" + position + "]");
        final GearCard card = mCards.get(position);
        // GONE matches the visibility that BaseCardsFragment asks for when it collects invisible
        // cards to offer in the add-cards dialog.
        card.visibility = View.GONE;
        mCards.remove(card);
        if(mItemRemoveListener != null)
            mItemRemoveListener.onItemDismiss(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(final int fromPosition, final int toPosition) {
        Log.d(TAG, "onItemMove, fromPosition [" + fromPosition + "], toPosition [" + toPosition + "]");
        swapCards(fromPosition, toPosition);
        if(mItemRemoveListener !=null)
            mItemRemoveListener.onItemMove(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Always accepts the move, so the touch helper keeps dragging.
        return true;
    }

    /**
     * Swaps the two list entries, then swaps their priorities back so that a priority stays tied
     * to its slot. Example: A (priority 1) at 0 and B (priority 2) at 1 become B at 0 with
     * priority 1 and A at 1 with priority 2.
     */
    private void swapCards(int fromPosition, int toPosition) {
        Collections.swap(mCards, fromPosition, toPosition);
        int tmp = mCards.get(fromPosition).getPriority();
        mCards.get(fromPosition).setPriority(mCards.get(toPosition).getPriority());
        mCards.get(toPosition).setPriority(tmp);
    }

    @Override
    public void drop(int dragFrom, int dragTo){
        Log.d(TAG, "drop of card");
        // Analytics are sent only when the card changed place; a move to a higher index is logged
        // as down, otherwise as up. The cards named are the ones now at those indices.
        if(dragFrom != dragTo){
            if(dragFrom < dragTo){
                SALogUtil.insertSALog("101", 1077L,
                        "Drag and drop_Down","From: "+mCards.get(dragFrom) + " To: "+mCards.get(dragTo));
            }else{
                SALogUtil.insertSALog("101", 1076L,
                        "Drag and drop_Up","From: "+mCards.get(dragFrom) + " To: "+mCards.get(dragTo));
            }
        }
        // Runs even when dragFrom equals dragTo. Mode 0 is MODE_PRIVATE; each card id maps to its
        // current priority, a later entry with the same id overwrites an earlier one, and apply
        // writes in the background.
        SharedPreferences sharedPreferencesOrder = mContext.getSharedPreferences("Cards_Order", 0);
        SharedPreferences.Editor edit = sharedPreferencesOrder.edit();
        for (int i = 0; i < mCards.size(); i++) {
            Log.d(TAG, "mCards.get(i).getId()");
            edit.putInt(mCards.get(i).getId(), mCards.get(i).getPriority());
        }
        edit.apply();
    }

    /**
     * Inner, not static, so it can reach mContext for broadcasts.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        CardView mCardView;
        public ViewHolder(CardView v) {
            super(v);
            mCardView = v;
        }

        @Override
        public void onItemSelected() {
            Log.d(TAG, "onItemSelected");
            // Stops banner auto-scrolling for as long as the drag lasts; onItemClear sends the
            // matching false.
            Intent bannerIntent = new Intent();
            bannerIntent.setAction(ACTION_BANNERCARD_AUTOSCROLL);
            bannerIntent.putExtra("isStopScroll", true);
            BroadcastHelper.sendBroadcast(mContext,bannerIntent);
            // PathInterpolator needs API 21, so older devices get the broadcast but no animation.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            List<Animator> animatorList = new ArrayList<>();

            // Played together, the shrink to 0.95 fills the first 100 ms and the growth to 1.05,
            // delayed by 100 ms, fills 100 to 300 ms.
            ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(mCardView, "scaleX", 0.95f);
            ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(mCardView, "scaleY", 0.95f);
            scaleDownX.setDuration(100);
            scaleDownY.setDuration(100);

            ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(mCardView, "scaleX", 1.05f);
            ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(mCardView, "scaleY", 1.05f);
            scaleUpX.setStartDelay(100);
            scaleUpX.setDuration(200);
            scaleUpY.setStartDelay(100);
            scaleUpY.setDuration(200);

            mCardView.setCardBackgroundColor(Color.parseColor("#26fafafa"));
            int count = mCardView.getChildCount();
            // Dims each child to 70% opacity; these alpha animators keep the default duration.
            for (int i = 0; i < count; ++i) {
                View child = mCardView.getChildAt(i);
                ObjectAnimator alphaAni = ObjectAnimator.ofFloat(child, "alpha", 0.7f);
                animatorList.add(alphaAni);
            }
            animatorList.add(scaleDownX);
            animatorList.add(scaleUpX);
            animatorList.add(scaleDownY);
            animatorList.add(scaleUpY);

            AnimatorSet mAnimatorSet = new AnimatorSet();
            // Because it is set on the AnimatorSet, this interpolator is applied to every child
            // animator.
            mAnimatorSet.setInterpolator(new PathInterpolator(0.33f, 0, 0.67f, 1));
            mAnimatorSet.playTogether(animatorList);
            mAnimatorSet.start();
        }

        @Override
        public void onItemClear() {
            Log.d(TAG, "onItemClear");
            // Resumes banner auto-scrolling once the drag ends.
            Intent bannerIntent = new Intent();
            bannerIntent.setAction(ACTION_BANNERCARD_AUTOSCROLL);
            bannerIntent.putExtra("isStopScroll", false);
            BroadcastHelper.sendBroadcast(mContext,bannerIntent);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            List<Animator> animatorList = new ArrayList<>();

            // Returns the scale to 1.0 over 333 ms; the child alpha animators below restore full
            // opacity with the default duration.
            ObjectAnimator scaleDefX = ObjectAnimator.ofFloat(mCardView, "scaleX", 1.0f);
            ObjectAnimator scaleDefY = ObjectAnimator.ofFloat(mCardView, "scaleY", 1.0f);
            scaleDefX.setDuration(333);
            scaleDefY.setDuration(333);

            int count = mCardView.getChildCount();
            for (int i = 0; i < count; ++i) {
                View child = mCardView.getChildAt(i);
                ObjectAnimator alphaAni = ObjectAnimator.ofFloat(child, "alpha", 1f);
                animatorList.add(alphaAni);
            }
            mCardView.setCardBackgroundColor(Color.parseColor("#26fafafa"));
            animatorList.add(scaleDefX);
            animatorList.add(scaleDefY);

            AnimatorSet mAnimatorSet = new AnimatorSet();
            mAnimatorSet.setInterpolator(new PathInterpolator(0.33f, 0, 0.67f, 1));
            mAnimatorSet.playTogether(animatorList);
            mAnimatorSet.start();
        }
    }
}

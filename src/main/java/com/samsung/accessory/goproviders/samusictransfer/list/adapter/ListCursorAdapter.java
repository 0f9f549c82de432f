/*
 * Binds rows of a cursor to list item views whose content is chosen by column names collected in a
 * fluent builder. The builder's column names are turned into cursor indices when the first
 * non-null cursor is swapped in, and those indices stay fixed for later cursors. newView creates a
 * subclass-supplied holder and stores it as the view's tag, and bindView reads that tag back to
 * fill the checkbox, thumbnail and texts through overridable hooks. Position helpers convert
 * between ListView positions, which count header views, and cursor positions.
 */
package com.samsung.accessory.goproviders.samusictransfer.list.adapter;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.list.ListViewableList;
import com.samsung.accessory.goproviders.samusictransfer.utils.ArtWorkTask;
import com.samsung.accessory.goproviders.samusictransfer.utils.UiUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

/**
 * Cursor adapter for list item</br>
 * 
 * @see ResourceCursorAdapter
 * @see DefaultTrackAdapter
 * @see PlaylistAdapter
 */
public abstract class ListCursorAdapter<VH extends ListCursorAdapter.ViewHolder>
        extends ResourceCursorAdapter {
    
    /**
     * Log tag shared with the nested builder's debug messages.
     */
    private static final String TAG = ListCursorAdapter.class.getSimpleName();
    
    private static final boolean DEBUG = false;
    
    protected final Context mContext;
    
    protected final Fragment mFragment;
    
    protected final ListViewableList mListViewableList;
    
    private final String mThumbnailCol;
    
    /**
     * Decoded once here and handed to every thumbnail load as the fallback image.
     */
    protected Bitmap mDefaultThumbnailDrawable;
    
    /**
     * Index -1 means the column was not configured or no cursor has been swapped in yet; binding
     * and lookups skip such columns.
     */
    protected int mText1Index = -1;
    
    private final String mText1Col;
    
    protected int mText2Index = -1;
    
    private final String mText2Col;
    
    protected int mThumbnailKeyIndex = -1;
    
    /**
     * Never set here; TrackAdapter.initColIndex fills it from the size column.
     */
    protected int mSizeIndex = -1;
    
    protected int mKeywordIndex = -1;
    
    private final String mKeywordCol;
    
    public ListCursorAdapter(AbsBuilder<?> builder) {
        // Layout 0 is never inflated because newView is overridden, and flags 0 turn off automatic
        // requery and content observer registration, so new data arrives only through swapCursor.
        super(builder.mContext, 0, null, 0);
        mFragment = builder.mFragment;
        mContext = builder.mContext;
        // Null when the fragment does not implement ListViewableList; checkbox binding and
        // position conversion call into it without a null check.
        mListViewableList = mFragment instanceof ListViewableList ? (ListViewableList)mFragment : null;
        mThumbnailCol = builder.mThumbnailCol;
        mDefaultThumbnailDrawable = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.music_transfer_default_album_image);
        mText1Col = builder.mText1Col;
        mText2Col = builder.mText2Col;
        
        mKeywordCol = builder.mKeywordCol;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // Indices are resolved only when going from no cursor to a cursor, so every later cursor
        // must keep the same column order; swapping to null and back resolves them again.
        if(getCursor() == null && newCursor != null) {
            initColIndex(newCursor);
        }
        return super.swapCursor(newCursor);
    }
    
    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if a configured column is missing from
     * the cursor.
     */
    protected void initColIndex(Cursor newCursor) {
        if (mText1Col != null) {
            mText1Index = newCursor.getColumnIndexOrThrow(mText1Col);
        }
        if (mText2Col != null) {
            mText2Index = newCursor.getColumnIndexOrThrow(mText2Col);
        }
        if (mThumbnailCol != null) {
            mThumbnailKeyIndex = newCursor.getColumnIndexOrThrow(mThumbnailCol);
        }
        if (mKeywordCol != null){
            mKeywordIndex = newCursor.getColumnIndexOrThrow(mKeywordCol);
        }
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view without a holder tag was not made by newView, so it is dropped and the
        // superclass creates a fresh one, because bindView relies on the tag.
        if(convertView!=null && convertView.getTag()==null){
            convertView = null;
        }
        return super.getView(position, convertView, parent);
    }

    /**
     * This method can NOT be overridden since this provides {@link ViewHolder} <br>
     * To modify view's content after bind, overrides
     * {@link #onBindCheckBoxView(ViewHolder, Cursor)},
     * {@link #onBindThumbnailView(ViewHolder, Cursor)},
     * {@link #onBindTextView(ViewHolder, Cursor)}
     */
    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        VH viewHolder = onCreateViewHolder(context, cursor, parent);
        // The tag is the only link bindView has from a recycled view back to its holder.
        viewHolder.itemView.setTag(viewHolder);
        return viewHolder.itemView;
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Assumes the view came from newView; getView discards untagged views before this runs.
        @SuppressWarnings("unchecked")
        VH viewHolder = (VH) view.getTag();
        // The checkbox is left untouched in CHOICE_MODE_NONE, so it keeps the visibility its
        // layout gives it.
        if (viewHolder.checkBox != null && mListViewableList.getListView().getChoiceMode() != AbsListView.CHOICE_MODE_NONE) {
            onBindCheckBoxView(viewHolder, cursor);
        }
        if (viewHolder.thumbnailView != null) {
            onBindThumbnailView(viewHolder, cursor);
        }
        onBindTextView(viewHolder, cursor);
    }
            
    /**
     * Invoked only when the list's choice mode is not {@link AbsListView#CHOICE_MODE_NONE}
     * 
     * @param viewHolder
     * @param cursor
     */
    protected void onBindCheckBoxView(VH viewHolder, final Cursor cursor) {
        viewHolder.checkBox.setVisibility(View.VISIBLE);
        viewHolder.checkBox.setAlpha(1.0f);
    }

    /**
     * Uses the thumbnail column's value as a long key for ArtWorkTask, with the shared default
     * bitmap as fallback; a null result leaves the image view as it is.
     */
    protected void onBindThumbnailView(VH viewHolder, final Cursor cursor) {
        if (mThumbnailKeyIndex == -1) {
            iLog.w(TAG, "onBindThumbnailView - thumbnailKey is not set");
            return;
        }
        final Bitmap bmp = ArtWorkTask.getAlbumArtBitmap(
                mContext,
                viewHolder.thumbnailView,
                cursor.getLong(mThumbnailKeyIndex),
                mDefaultThumbnailDrawable);

        if (bmp != null) {
            viewHolder.thumbnailView.setImageBitmap(bmp);
        }
    }
    
    protected void onBindTextView(VH viewHolder, final Cursor cursor) {
        // Each text is bound only when both the view and the column exist, and the raw value goes
        // through UiUtils.transUnknownString first.
        if(viewHolder.textView1!=null && mText1Index != -1) {
            final String title1 = cursor.getString(mText1Index);
            viewHolder.textView1.setText(UiUtils.transUnknownString(mContext ,title1));
        }

        if(viewHolder.textView2!=null && mText2Index!=-1) {
            final String title2 = cursor.getString(mText2Index);
            viewHolder.textView2.setText(UiUtils.transUnknownString(mContext, title2));
        }
    }
    
    /**
     * Returning false makes ListView ask isEnabled per position, which PlaylistAdapter overrides
     * to disable section headers.
     */
    @Override
    public boolean areAllItemsEnabled() {
        // For section header
        return false;
    }
    
    /**
     * Convert ListView position to cursor position
     * 
     * @param position position of ListView
     * @return position of cursor
     */
    protected int getCursorPosition(int position) {
        // With one header view, list position 3 maps to cursor row 2 and the header itself maps to
        // -1, which callers treat as no item.
        return position - mListViewableList.getListView().getHeaderViewsCount();
    }
    
    /**
     * Convert cursor position to ListView position
     * 
     * @param position position of cursor
     * @return position of ListView
     */
    public int getValidPosition(int position) {
        // Inverse of getCursorPosition: cursor row 2 with one header view becomes list position 3.
        return position + mListViewableList.getListView().getHeaderViewsCount();
    }

    /**
     * @param position Position of the item whose data we want within the adapter's
     * data set
     * @return The data of track at the specified position
     */
    @Nullable
    public String getText1(int position) {
        // Takes a ListView position; getItem then moves the adapter's shared cursor to that row.
        position = getCursorPosition(position);
        if (mText1Index == -1 || position < 0){
            return null;
        }
        String track = null;
        final Cursor c = (Cursor) getItem(position);
        if (c != null) {
            track = c.getString(mText1Index);
        }
        return track;
    }
    
    /**
     * Same lookup as getText1 for the keyword column: null when the column is unset, the position
     * is a header, or getItem gives no cursor.
     */
    public String getItemKeyWord(int position) {
        position = getCursorPosition(position);
        if (mKeywordIndex == -1 || position < 0){
            return null;
        }
        String keyword = null;
        final Cursor c = (Cursor) getItem(position);
        if (c != null) {
            keyword = c.getString(mKeywordIndex);
        }
        return keyword;
    }
    
    /**
     * Called from newView for each new row view; the returned holder's itemView becomes the row.
     */
    protected abstract VH onCreateViewHolder(Context context, final Cursor cursor, ViewGroup parent);
    
    /**
     * Self-typed builder so setters defined here return the concrete subclass builder type.
     */
    public static abstract class AbsBuilder<T extends AbsBuilder<T>> {
        
        private static final boolean DEBUG = true;
        
        private final Context mContext;
        
        private final Fragment mFragment;
        
        private String mText1Col = null;
        
        private String mText2Col = null;
        
        private String mThumbnailCol = null;
        
        private String mKeywordCol = null;
        
        public AbsBuilder(Fragment fragment) {
            mFragment = fragment;
            // The context is the fragment's activity at builder creation, so the fragment must
            // already be attached.
            mContext = fragment.getActivity();
        }
        
        public T setText1Col(String text1Col) {
            if (DEBUG) {
                iLog.d(TAG, mFragment + " setText1Col() - col: " + text1Col);
            }
            mText1Col = text1Col;
            return self();
        }

        public T setText2Col(String text2Col) {
            if (DEBUG) {
                iLog.d(TAG, mFragment + " setText2Col() - col: " + text2Col);
            }
            mText2Col = text2Col;
            return self();
        }

        public T setThumbnailKey(String thumbnailCol) {
            if (DEBUG) {
                iLog.d(TAG, mFragment + " setThumbnailKey() - col: " + thumbnailCol);
            }
            mThumbnailCol = thumbnailCol;
            return self();
        }

        public T setKeywordCol(String keywordColumn) {
            mKeywordCol = keywordColumn;
            return self();
        }
        
        /**
         * Concrete builders return their own adapter type through a covariant override.
         */
        public abstract ListCursorAdapter build();
        
        /**
         * Returns {@code this} cast to {@code T}.
         * <p>
         * You should override this to return {@code this} instead of casting to it.
         */
        protected abstract T self();

    }
    
    /**
     * Looks up the row's subviews once when the view is created so binding avoids repeated
     * findViewById calls; any of them may be null if the layout lacks that id.
     */
    public static class ViewHolder {
        
        /**
         * Thumbnail, icon, etc.
         */
        public final ImageView thumbnailView;

        /** Main text in view */
        public final TextView textView1;

        /** Sub text in view */
        public final TextView textView2;

        /** For CHOICE_MODE_MULTIPLE and CHOICE_MODE_SINGLE */
        public CheckBox checkBox;

        /** From {@link ListCursorAdapter#getItemId(int) getItemId(position)} at constructor */
        public final long itemId;

        /** Root view of the item */
        public final View itemView;
        
        public ViewHolder(ListCursorAdapter<?> adapter, final Cursor cursor, final View view){
            itemView = view;
            // Captured once at creation, so it reflects the row the view was made for, not rows it
            // is later rebound to.
            itemId = adapter.getItemId(cursor.getPosition());

            thumbnailView = (ImageView) view.findViewById(R.id.albumart);
            textView1 = (TextView) view.findViewById(R.id.text1);
            textView2 = (TextView) view.findViewById(R.id.text2);
            if(textView2!=null){
                // Decided at creation from the text2 index, which is already resolved because
                // views are made only after a cursor is swapped in.
                textView2.setVisibility(adapter.mText2Index != -1 ? View.VISIBLE : View.GONE);
            }
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        }
    }
}

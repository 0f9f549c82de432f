package com.samsung.accessory.goproviders.samusictransfer.list.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.device.DeviceManager;
import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;
import com.samsung.accessory.goproviders.samusictransfer.utils.PlaylistCursorBuilder;
import com.samsung.accessory.goproviders.samusictransfer.utils.PlaylistItemUpdater;
import com.samsung.accessory.goproviders.samusictransfer.utils.UiUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

public class PlaylistAdapter extends ListCursorAdapter<PlaylistAdapter.ViewHolder> {
    
    private static final String TAG = PlaylistAdapter.class.getSimpleName();
    
    public static interface OnListButtonClickListener {
        
        /**
         * Callback method to be invoked when a list button of item in this view has been clicked. This
         * will not be invoked if the item is a section header.
         * 
         * @param view The view within the item that was clicked
         * @param position The playlist position in adapter
         * @param id The row id of the playlist that was clicked
         */
        public void onClick(View view, int position, long id);
    }
    
    /**
     * Non-static so it can reach isHeader, mUserPlaylistCount and mContext of the enclosing
     * adapter.
     */
    public class ViewHolder extends ListCursorAdapter.ViewHolder {
        
        /**
         * Whether this item is a section header
         */
        private boolean isHeader;
        
        /** Set visibility */
        private View listButton;
        
        public ViewHolder(ListCursorAdapter<?> adapter, Cursor cursor, View view) {
            super(adapter, cursor, view);

            // Fixed for the view's lifetime; getView drops recycled views whose header flag does
            // not match the new row.
            isHeader = PlaylistAdapter.this.isHeader(itemId);
            if (isHeader) {
                TextView albumTextView = (TextView) view.findViewById(R.id.list_sub_header_text);
                // Header titles come from the text1 column, so that column must be configured.
                String title = cursor.getString(mText1Index);
                // "My playlist" header is shown only when user playlists exist
                if (itemId == -16L) {
                    // Header text is set here and again in bindView, so a reused header view is
                    // refreshed with the current title and count.
                    if (mUserPlaylistCount > 0) {
                        if (title.equalsIgnoreCase(mContext.getResources().getString(R.string.my_playlist))) {
                            // Count is appended only when the title matches R.string.my_playlist,
                            // ignoring case; e.g. a count of 3 gives "title(3)".
                            title = title + "(" + mUserPlaylistCount + ")";
                        }
                        albumTextView.setText(title);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    albumTextView.setText(title);
                    albumTextView.setVisibility(View.VISIBLE);
                }
                
                // Disabled together with isEnabled returning false, so header rows cannot be
                // clicked.
                view.setEnabled(false);
            } else {
                // Show the list button
                listButton = view.findViewById(R.id.list_button_layout);
                if (listButton != null) {
                    listButton.setVisibility(View.VISIBLE);
                }

                view.setEnabled(true);
            }
        }
    }
    
    private final boolean mIsSamsungDevice;
    
    private long[] mDefaultPlaylistIds;
    
    private OnListButtonClickListener mListButtonClickListener;
    
    private PlaylistItemUpdater mPlaylistItemUpdater;
    
    private int mUserPlaylistCount;
    
    protected PlaylistAdapter(AbsBuilder<?> builder) {
        super(builder);
        
        // add defaults playlist if device is samsung
        final Activity activity = mFragment.getActivity();
        // An activity that is not a DeviceManager is treated as a non-Samsung device.
        mIsSamsungDevice = activity instanceof DeviceManager ? ((DeviceManager) activity)
                .isSamsungDevice() : false;

        mPlaylistItemUpdater = new PlaylistItemUpdater(mContext, mIsSamsungDevice);
        
        iLog.d(TAG, "isSamsungDevice : " + mIsSamsungDevice);
        
        if (mIsSamsungDevice) {
            // Add favorite tracks to screen if favorite track is exist
            boolean hasFavorite = MusicContents.getFavoriteListId(mContext) >= 0;
            // swapCursor adds these ids to every new cursor in this array order.
            mDefaultPlaylistIds = hasFavorite ? new long[] {
                    -11L,
                    -12L,
                    -13L,
                    -14L
            } : new long[] {
                    -12L,
                    -13L,
                    -14L
            };
        } else {
            // Suppose "Most played" is exist except samsung device
            mDefaultPlaylistIds = new long[] {
                    -14L
            };
        }
    }
    
    public void setListButtonClickListener(OnListButtonClickListener listener) {
        mListButtonClickListener = listener;
    }

    @Override
    protected ViewHolder onCreateViewHolder(Context context, Cursor cursor, ViewGroup parent) {
        int layout;
        
        // Layout choice follows the id of the row the view is first created for.
        final long itemId = getItemId(cursor.getPosition());
        final boolean isHeader = isHeader(itemId);
        if (isHeader) {
            layout = R.layout.music_transfer_list_sub_header;
        }else{
            layout = R.layout.music_transfer_list_item_default;
        }
        
        final LayoutInflater inflater = LayoutInflater.from(mFragment.getActivity());
        final View view = inflater.inflate(layout, parent, false);
        return new ViewHolder(this, cursor, view);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // A recycled view of the other kind (header vs item) has the wrong layout, so it is
        // dropped and a new one is inflated.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            ViewHolder vh = (ViewHolder) convertView.getTag();
            if(vh.isHeader != isHeader(getItemId(position))) {
                convertView = null;
            }
        }
        return super.getView(position, convertView, parent);
    }

    /**
     * Section headers get only their title bound.<br>
     * {@link #onBindCheckBoxView(ViewHolder, Cursor)} may be invoked depending on
     * the list's choice mode.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Header-ness is checked from the current row's id. Header rows get only their title bound.
        final long itemId = getItemId(cursor.getPosition());
        if (!isHeader(itemId)) {
            @SuppressWarnings("unchecked")
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            
            // Same checkbox rule as the base class. Thumbnails are never bound for playlists.
            if (viewHolder.checkBox != null && mListViewableList.getListView().getChoiceMode() != AbsListView.CHOICE_MODE_NONE) {
                onBindCheckBoxView(viewHolder, cursor);
            }
            onBindTextView(viewHolder, cursor);
            onBindListButton(viewHolder, cursor);

            mPlaylistItemUpdater.update(viewHolder, itemId);
        } else {
            TextView albumTextView = (TextView) view.findViewById(R.id.list_sub_header_text);
            String title = cursor.getString(mText1Index);
            if (itemId == -16L && mUserPlaylistCount <= 0) {
                albumTextView.setVisibility(View.GONE);
            } else {
                if (itemId == -16L && title.equalsIgnoreCase(mContext.getResources().getString(R.string.my_playlist))) {
                    title = title + "(" + mUserPlaylistCount + ")";
                }
                albumTextView.setText(title);
                albumTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only text1 is bound; text2 is never filled for playlist rows.
     */
    @Override
    protected void onBindTextView(ViewHolder viewHolder, final Cursor cursor) {
        if(viewHolder.textView1 != null && mText1Index != -1) {
            final String title1 = cursor.getString(mText1Index);
            viewHolder.textView1.setText(UiUtils.transUnknownString(mContext, title1));
        }
    }
    
    private void onBindListButton(ViewHolder viewHolder, final Cursor cursor) {
        if (viewHolder.listButton != null) {
            // The cursor position is stored on the tag at each bind, so the listener reads the row
            // the view currently shows, not the one it was created for.
            viewHolder.listButton.setTag(cursor.getPosition());
            viewHolder.listButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListButtonClickListener != null) {
                        int cursorPosition = (Integer) view.getTag();
                        // Listener gets the ListView position (header views added) and the row id
                        // at the cursor position.
                        mListButtonClickListener.onClick(
                                view,
                                getValidPosition(cursorPosition),
                                getItemId(cursorPosition));
                    }
                }
            });
        }
    }
    
    /**
     * Check if the item in this view is enabled
     * 
     * @param position {@inheritDoc}
     * @return true if the item in this view is enabled and false otherwise
     */
    @Override
    public boolean isEnabled(int position) {
        // Keeps header rows from being selected or clicked, as areAllItemsEnabled returns false.
        return isHeader(getItemId(position)) ? false : super.isEnabled(position);
    }
    
    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // Counted from the raw cursor before default playlists are added, so it counts user rows
        // only. Example: 3 user rows gives 3 regardless of defaults. A null cursor gives 0.
        mUserPlaylistCount = newCursor == null ? 0 : newCursor.getCount();
        if (newCursor != null) {
            // The base class resolves column indexes from the built cursor, so it must expose the
            // configured columns.
            PlaylistCursorBuilder cursorBuilder = new PlaylistCursorBuilder(mFragment, newCursor);
            // Add default playlist, e.g. thumbs up, top 25 tracks and etc...
            for (long id : mDefaultPlaylistIds) {
                cursorBuilder.add(id, PlaylistCursorBuilder.getDefaultPlaylistTitle(mContext, id));
            }
            
            newCursor = cursorBuilder.build();
        }
        // A null cursor is passed through without adding defaults.
        return super.swapCursor(newCursor);
    }
    
    /**
     * Check if the item of id is section header
     * 
     * @param itemId id of the item
     * @return true if the item is a section header
     */
    protected boolean isHeader(long itemId) {
        // -15L and -16L are the only ids treated as section headers.
        return itemId == -15L || itemId == -16L;
    }
    
    /**
     * Builder
     */
    public static class Builder extends AbsBuilder<Builder> {
        
        public Builder(Fragment fragment) {
            super(fragment);
        }

        @Override
        protected Builder self() {
            return this;
        }
        
        /**
         * @return {@link PlaylistAdapter}
         */
        @Override
        public PlaylistAdapter build() {
            return new PlaylistAdapter(this);
        }
    }
}

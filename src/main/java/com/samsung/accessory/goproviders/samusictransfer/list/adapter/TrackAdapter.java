/*
 * Extends the cursor adapter for track lists with an audio id column and a file size column, added
 * through its own builder level. Binding also stores the track's audio id on the row's play icon,
 * whose click handler logs usage and plays that track, and dims the checkbox of files in
 * unsupported formats. Both extra column indices are resolved with the base indices when the first
 * cursor is swapped in, and the lookups take ListView positions and convert them to cursor rows.
 */
package com.samsung.accessory.goproviders.samusictransfer.list.adapter;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.view.View;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.list.ListViewFragment;
import com.samsung.accessory.goproviders.samusictransfer.list.ScreenIdGetter;
import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;
import com.samsung.accessory.goproviders.samusictransfer.utils.UiUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.FeatureLogger;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.SAMTransferLogUtil;

/**
 * Cursor adapter for list item of tracks
 * 
 * @see ResourceCursorAdapter
 * @see DefaultTrackAdapter
 * @see PlaylistAdapter
 */
public abstract class TrackAdapter
        extends ListCursorAdapter {
    
    /**
     * Column names taken from the builder; resolved to indices in initColIndex.
     */
    private final String mSizeCol;
    
    private final String mAudioIdCol;
    
    /**
     * -1 until a cursor with the audio id column is swapped in; getAudioId then returns -1.
     */
    private int mAudioIdColIndex = -1;
    
    public TrackAdapter(AbsBuilder<?> builder) {
        super(builder);
        
        mAudioIdCol = builder.mAudioIdCol;
        mSizeCol = builder.mSizeCol;
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The base bind runs first so the checkbox, thumbnail and texts are filled before the play
        // icon tag.
        super.bindView(view, context, cursor);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder.mPlayIcon != null) {
            // The cursor row is converted to a ListView position because getAudioId converts back;
            // with one header view, row 2 becomes position 3 and back to row 2. The long is boxed
            // to Long for the tag.
            viewHolder.mPlayIcon.setTag(R.id.play_icon, getAudioId(getValidPosition(cursor.getPosition())));
        }
    }
    
    /**
     * Raw ListCursorAdapter as supertype erases the holder type, hence this parameter type.
     */
    @Override
    protected void onBindCheckBoxView(
            final ListCursorAdapter.ViewHolder viewHolder,
            final Cursor cursor) {
        // The base call makes the checkbox visible at full alpha, then the format check decides
        // the final alpha.
        super.onBindCheckBoxView(viewHolder, cursor);
        float alpha = ViewAlpha.TEXT_NORMAL;
        // Reads the cursor's current row, so the dimming matches the row being bound.
        if(MusicContents.FileFormat.isSupportFormat(cursor)){
            alpha = ViewAlpha.TEXT_NORMAL;
        }else{
            // dim the checkbox of an unsupported format
            alpha = ViewAlpha.TEXT_DIM;
        }
        viewHolder.checkBox.setAlpha(alpha);
    }
    
    /**
     * @param position Position of the item whose data we want within the adapter's
     * data set
     * @return The audio id of track at the specified position
     */
    public long getAudioId(int position) {
        // Header positions become negative here and return -1, as does an unset audio id column.
        position = getCursorPosition(position);
        if (mAudioIdColIndex == -1 || position < 0) {
            return -1;
        }
        long trackId = -1;
        final Cursor c = (Cursor)getItem(position);
        if (c != null) {
            trackId = c.getLong(mAudioIdColIndex);
        }
        return trackId;
    }
    
    @Override
    protected void initColIndex(Cursor newCursor) {
        // Base indices are resolved first; like them, these run only on the first non-null swap.
        super.initColIndex(newCursor);

        if (mAudioIdCol != null) {
            mAudioIdColIndex = newCursor.getColumnIndexOrThrow(mAudioIdCol);
        }
        if (mSizeCol != null) {
            mSizeIndex = newCursor.getColumnIndexOrThrow(mSizeCol);
        }
    }
    
    /**
     * @param position Position of the item within the adapter's data set
     * @return The size of track at the specified position
     */
    public long getItemSize(int position) {
        // Returns 0 for header positions, an unset size column or a missing cursor.
        position = getCursorPosition(position);
        if (mSizeIndex == -1 || position < 0) {
            return 0;
        }
        long size = 0;
        final Cursor c = (Cursor)getItem(position);
        if (c != null) {
            size = c.getLong(mSizeIndex);
        }
        return size;
    }
    
    /**
     * Adds the audio id and size columns to the base builder while keeping the self type for
     * chaining.
     */
    public static abstract class AbsBuilder<T extends AbsBuilder<T>> extends ListCursorAdapter.AbsBuilder<T> {
        
        private String mSizeCol = null;
        
        private String mAudioIdCol = null;

        public AbsBuilder(Fragment fragment) {
            super(fragment);
        }
        
        public T setAudioIdCol(String audioIdCol) {
            mAudioIdCol = audioIdCol;
            return self();
        }
        
        public T setSizeCol(String sizeColumn) {
            mSizeCol = sizeColumn;
            return self();
        }
    }
    
    /**
     * Adds the play icon to the base holder; as an inner class it reads the adapter's context and
     * fragment.
     */
    public class ViewHolder extends ListCursorAdapter.ViewHolder{
        
        public final View mPlayIcon;
        
        public ViewHolder(ListCursorAdapter<?> adapter, final Cursor cursor, final View view) {
            super(adapter, cursor, view);
            
            mPlayIcon = view.findViewById(R.id.play_icon);
            if (mPlayIcon != null) {
                // View.setForeground exists only from API 23, so older versions get no ripple.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mPlayIcon.setForeground(mContext.getDrawable(R.drawable.music_transfer_ripple_button_oval));
                }
                mPlayIcon.setVisibility(View.VISIBLE);
                mPlayIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The screen id comes from the fragment cast to ListViewFragment and is
                        // logged with the event code.
                        if (mFragment instanceof ScreenIdGetter) {
                            ListViewFragment fragment = (ListViewFragment) mFragment;
                            String screenID = fragment.getScreenId();
                            SAMTransferLogUtil.insertSALog(screenID, "4029");
                        }
                        // The tag is the boxed audio id set in bindView; before any bind it is
                        // null and nothing plays.
                        Object item = v.getTag(R.id.play_icon);
                        if (item != null) {
                            UiUtils.playSoundPlayer(
                                    mContext,
                                    Long.parseLong(item.toString()));

                            FeatureLogger.insertLog(mContext, "G049");
                        }
                    }
                });
            }
        }
    }

    /**
     * Alpha levels for the checkbox: full for supported formats, 0.37 for unsupported ones.
     */
    private interface ViewAlpha {
        /** 100% */
        public static final float TEXT_NORMAL = 1.0f;
        /** 37% */
        public static final float TEXT_DIM = 0.37f;
    }
    
}

/*
 * Lists the artists in the media store as plain rows; each row shows the artist name, an album
 * count and a track count, and tapping it opens ArtistDetailFragment. Whether the host activity,
 * as a DeviceManager, reports a Samsung device decides two things together: the flag given to
 * ArtistQueryArgs and how ArtistAdapter loads thumbnails. When that flag is false, thumbnails come
 * from an ArtistItemTask keyed by artist id; when it is true, they come from album art keyed by
 * album id. On resume, an ISelectAll host has its select-all view disabled and refreshed, and the
 * menu group is set before the base class builds the menu.
 */
package com.samsung.accessory.goproviders.samusictransfer.list;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.device.DeviceManager;
import com.samsung.accessory.goproviders.samusictransfer.list.adapter.ListCursorAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.multiple.MultipleItemPickerManager;
import com.samsung.accessory.goproviders.samusictransfer.list.query.ArtistQueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.query.QueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.selectmode.ISelectAll;
import com.samsung.accessory.goproviders.samusictransfer.ui.menu.MultipleItemPickerMenuGroup;
import com.samsung.accessory.goproviders.samusictransfer.utils.ArtWorkTask;
import com.samsung.accessory.goproviders.samusictransfer.utils.ArtistItemTask;
import com.samsung.accessory.goproviders.samusictransfer.utils.ArtistItemUpdater;
import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;
import com.samsung.accessory.goproviders.samusictransfer.utils.UiUtils;
import com.samsung.accessory.goproviders.samusictransfer.widget.MusicListView;

/**
 * Artist 리스트에 대한 Controller와 View.
 */
public class ArtistFragment extends ListViewFragment<ArtistFragment.ArtistAdapter> {
    /**
     * Artist 항목을 표시하기 위한 adapter.
     */
    public static class ArtistAdapter extends ListCursorAdapter {
        /**
         * 2개항목의 List Item의 두번째 text에서 사용되는 Separator (Album Count, Song Count).
         */
        public static final String LIST_ITEM_COUNT_DURATION_DISTANCE = "   ";

        /**
         * Column index of the track count; it stays -1 until initColIndex runs, and while it is -1
         * the track count is left out of the second line.
         */
        private int mTrackTextIndex = -1;

        /**
         * Points at the artist _ID or the ALBUM_ID column, depending on mUseArtistItemTask.
         */
        private int mThumbnailKeyIndex = -1;

        /**
         * Called on every text bind with the row's holder, item id and album-count string.
         */
        private ArtistItemUpdater mArtistItemUpdater;

        /**
         * Fixed in the constructor, so the thumbnail path does not change while this adapter
         * exists.
         */
        private final boolean mUseArtistItemTask;

        /**. 내부호출용.
         * @param builder adapter builder.
         */
        private ArtistAdapter(final AbsBuilder<?> builder) {
            super(builder);
            final Activity activity = mFragment.getActivity();

            // True when the host is not a DeviceManager or reports a non-Samsung device; only a
            // Samsung DeviceManager host gets the album-art path.
            mUseArtistItemTask = !(activity instanceof DeviceManager)
                    || !((DeviceManager) activity).isSamsungDevice();
            mArtistItemUpdater = new ArtistItemUpdater(activity);
        }

        /**
         * Adapter instance 생성을 위한 builder.
         */
        public static class Builder extends AbsBuilder<Builder> {
            /**
             * @param fragment parent fragment.
             */
            public Builder(final Fragment fragment) {
                super(fragment);
            }

            @Override
            protected Builder self() {
                return this;
            }

            @Override
            public ArtistAdapter build() {
                return new ArtistAdapter(this);
            }
        }

        @Override
        protected ViewHolder onCreateViewHolder(final Context context, final Cursor cursor, final ViewGroup parent) {
            return new ViewHolder(this, cursor, LayoutInflater.from(mFragment.getActivity())
                    .inflate(R.layout.music_transfer_list_item_default, parent, false));
        }

        @Override
        protected void initColIndex(final Cursor cursor) {
            super.initColIndex(cursor);
            // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the
            // track-count column, so the artist query must include it.
            mTrackTextIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
            // The artist _ID lookup returns -1 if the column is missing, while ALBUM_ID must be
            // present or this throws; the same Samsung flag is passed to ArtistQueryArgs in
            // onCreateQueryArgs.
            mThumbnailKeyIndex = mUseArtistItemTask
                    ? cursor.getColumnIndex(MediaStore.Audio.Artists._ID)
                            : cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
        }

        @Override
        protected void onBindTextView(final ViewHolder holder, final Cursor cursor) {
            super.onBindTextView(holder, cursor);

            if (holder.textView1 != null && mText1Index != -1) {
                // The artist name is passed through transUnknownString before it is shown.
                holder.textView1.setText(UiUtils.transUnknownString(mContext, cursor.getString(mText1Index)));
            }

            if (holder.textView2 != null && mText2Index != -1) {
                final Resources resources = mContext.getResources();
                // The second text column is NUMBER_OF_ALBUMS, set in onCreateAdapter, and is read
                // as an int count.
                final int albumCnt = cursor.getInt(mText2Index);
                // The count picks the plural form; for 1 album and 12 tracks the line becomes the
                // one-album string, three spaces, then the twelve-tracks string.
                CharSequence albumStr = resources.getQuantityString(
                                R.plurals.NNNalbum, albumCnt,
                                Integer.valueOf(albumCnt));
                StringBuilder text2 = new StringBuilder(albumStr);

                if (mTrackTextIndex != -1) {
                    final int trackCnt = cursor.getInt(mTrackTextIndex);
                    text2 = text2.append(LIST_ITEM_COUNT_DURATION_DISTANCE)
                            .append(resources.getQuantityString(R.plurals.NNNtrack, trackCnt,
                                    Integer.valueOf(trackCnt)));
                }
                holder.textView2.setText(text2);
                // The updater gets only the album-count string, not the combined line, and the id
                // of the row at the cursor's current position.
                mArtistItemUpdater.update(holder, getItemId(cursor.getPosition()), albumStr);
            }
        }

        @Override
        protected void onBindThumbnailView(final ViewHolder holder, final Cursor cursor) {
            // Holds the artist id or the album id, matching the column chosen in initColIndex.
            final long key = cursor.getLong(mThumbnailKeyIndex);
            if (mUseArtistItemTask) {
                // A new ArtistItemTask is started on every bind and is given the whole row view,
                // not just the thumbnail.
                new ArtistItemTask(mContext, holder.itemView).execute(Long.valueOf(key));
            } else {
                // The default drawable is passed in, and the row is changed here only when a
                // bitmap is returned.
                final Bitmap thumbnail = ArtWorkTask.getAlbumArtBitmap(mContext, holder.thumbnailView, key,
                        mDefaultThumbnailDrawable);
                if (thumbnail != null) {
                    holder.thumbnailView.setImageBitmap(thumbnail);
                }
            }
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListSpaceTop(R.dimen.music_transfer_list_spacing_top);

        MusicListView listView = getListView();
        listView.setDivider(R.drawable.music_transfer_divider_albumart_inset);
        // Rows are not checkable, so a tap opens the artist detail instead of selecting.
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        setEmptyView(R.layout.music_transfer_no_item, R.string.no_artists, R.string.no_tracks_sub_text);
        setIndexViewable(new IndexViewable() {
            @Override
            public String getColumnName() {
                return MediaStore.Audio.Media.ARTIST;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        final Activity activity = getActivity();
        if (activity instanceof ISelectAll) {
            ((ISelectAll) activity).setSelectAllViewEnabled(false);
            boolean selectAll = false;
            final int checkedItemCnt = getListView().getCheckedItemCount();
            // True only when at least one item is checked and all valid items are checked; for
            // example 3 of 3 gives true and 2 of 3 gives false.
            if ((checkedItemCnt != 0) && (checkedItemCnt == getValidItemCount())) {
                selectAll = true;
            }
            ((ISelectAll) activity).updateSelectAllView(((MultipleItemPickerManager) activity).getCount(),
                    selectAll);
            mAdapter.notifyDataSetChanged();
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Set before super so that BaseFragment finds a non-null mMusicMenu to forward to.
        mMusicMenu = new MultipleItemPickerMenuGroup(this, R.menu.music_transfer_multiple_picker_common);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected QueryArgs onCreateQueryArgs() {
        final Activity activity = getActivity();
        // Stays false for hosts that are not a DeviceManager, the same case in which the adapter
        // uses ArtistItemTask.
        boolean isSamsungDevice = false;
        if (activity instanceof DeviceManager) {
            isSamsungDevice = ((DeviceManager) activity).isSamsungDevice();
        }
        return new ArtistQueryArgs(isSamsungDevice, MusicContents.getMediaUriVersion(activity.getApplicationContext()));
    }

    @Override
    protected ArtistAdapter onCreateAdapter() {
        return new ArtistAdapter.Builder(this)
                .setText1Col(MediaStore.Audio.Artists.ARTIST)
                .setText2Col(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS)
                .setKeywordCol(MediaStore.Audio.Artists._ID)
                .build();
    }

    @Override
    protected int getListType() {
        // ArtistDetailFragment returns 1048579, used below as the detail transaction tag.
        return 65539;
    }

    @Override
    protected String getKeyWord() {
        // Returns the column name rather than a value.
        return MediaStore.Audio.Artists._ID;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final ArtistAdapter adapter = getAdapter();
        final ArtistDetailFragment detail = ArtistDetailFragment
                .getNewInstance(adapter.getItemKeyWord(position), adapter.getText1(position));
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Replaces the tab content; the shared tag and back stack name let Back return to this
        // list.
        transaction.replace(android.R.id.tabcontent, detail, String.valueOf(1048579));
        transaction.addToBackStack(String.valueOf(1048579));
        transaction.commit();
    }

    @Nullable
    @Override
    public String getScreenId() {
        return "404";
    }
}

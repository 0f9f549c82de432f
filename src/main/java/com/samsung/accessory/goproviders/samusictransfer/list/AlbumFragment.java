/*
 * Lists the albums in the media store as plain rows without checkboxes; tapping a row opens
 * AlbumDetailFragment for that album inside the tab content area. The nested AlbumAdapter is built
 * through its Builder, which fills the text, thumbnail and keyword columns that ListCursorAdapter
 * binds. On resume, a host activity that implements ISelectAll has its select-all control disabled
 * and refreshed from the picker's checked count. The menu group is assigned before the base class
 * builds the options menu, so BaseFragment can forward menu calls to it.
 */
package com.samsung.accessory.goproviders.samusictransfer.list;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.database.Cursor;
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
import com.samsung.accessory.goproviders.samusictransfer.list.adapter.ListCursorAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.multiple.MultipleItemPickerManager;
import com.samsung.accessory.goproviders.samusictransfer.list.query.AlbumQueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.query.QueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.selectmode.ISelectAll;
import com.samsung.accessory.goproviders.samusictransfer.ui.menu.MultipleItemPickerMenuGroup;
import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;
import com.samsung.accessory.goproviders.samusictransfer.widget.MusicListView;

/**
 * 앨범 리스트에 대한 Controller와 View.
 */
public class AlbumFragment extends ListViewFragment<AlbumFragment.AlbumAdapter> {
    /**
     * 앨범 리스트 항목을 표시할 Adapter.
     */
    public static class AlbumAdapter extends ListCursorAdapter {
        /**. 내부호출만.
         * @param builder Adapter builder.
         */
        private AlbumAdapter(Builder builder) {
            // Private so that instances come only from Builder.build.
            super(builder);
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
                // Supplies the concrete builder for the AbsBuilder type parameter, so the chained
                // set calls in onCreateAdapter stay typed as this Builder.
                return this;
            }

            @Override
            public AlbumAdapter build() {
                return new AlbumAdapter(this);
            }
        }

        @Override
        protected ViewHolder onCreateViewHolder(final Context context, final Cursor cursor, final ViewGroup parent) {
            // attachToRoot is false because the ListView adds the returned row itself; an
            // AdapterView throws if a child is added to it directly.
            return new ViewHolder(this, cursor, LayoutInflater.from(mFragment.getActivity())
                    .inflate(R.layout.music_transfer_list_item_default, parent, false));
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListSpaceTop(R.dimen.music_transfer_list_spacing_top);

        MusicListView listView = getListView();
        listView.setDivider(R.drawable.music_transfer_divider_albumart_inset);
        // Rows are not checkable here, so a tap navigates to the album detail instead of toggling
        // a selection.
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        setEmptyView(R.layout.music_transfer_no_item, R.string.no_albums, R.string.no_tracks_sub_text);
        // The fast-scroll index is built from the album name column, matching the text shown in
        // the first line of each row.
        setIndexViewable(new IndexViewable() {
            @Override
            public String getColumnName() {
                return MediaStore.Audio.Media.ALBUM;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        final Activity activity = getActivity();
        // The cast to MultipleItemPickerManager below assumes the same host also implements that
        // interface; otherwise it throws ClassCastException.
        if (activity instanceof ISelectAll) {
            ((ISelectAll) activity).setSelectAllViewEnabled(false);
            boolean selectAll = false;
            final int checkedItemCnt = getListView().getCheckedItemCount();
            // Select-all is shown only when something is checked and every valid item is checked:
            // 5 of 5 gives true, 4 of 5 gives false, and 0 of 0 stays false.
            if ((checkedItemCnt != 0) && (checkedItemCnt == getValidItemCount())) {
                selectAll = true;
            }
            ((ISelectAll) activity).updateSelectAllView(((MultipleItemPickerManager) activity).getCount(),
                    selectAll);
            // Rebinds rows and rebuilds the menu so both reflect the state just pushed to the
            // select-all view.
            mAdapter.notifyDataSetChanged();
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Must run before super, because BaseFragment.onCreateOptionsMenu forwards to mMusicMenu
        // only when it is non-null.
        mMusicMenu = new MultipleItemPickerMenuGroup(this, R.menu.music_transfer_multiple_picker_common);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected QueryArgs onCreateQueryArgs() {
        // The media URI version is read from the application context and passed into the album
        // query.
        return new AlbumQueryArgs(MusicContents.getMediaUriVersion(getActivity().getApplicationContext()));
    }

    @Override
    protected AlbumAdapter onCreateAdapter() {
        return new AlbumAdapter.Builder(this)
                .setText1Col(MediaStore.Audio.Media.ALBUM)
                .setText2Col(MediaStore.Audio.Media.ARTIST)
                .setThumbnailKey(MediaStore.Audio.Media._ID)
                .setKeywordCol(MediaStore.Audio.Media._ID)
                .build();
    }

    @Override
    protected int getListType() {
        // AlbumDetailFragment returns 1048578, the number used below as the tag for the detail
        // transaction.
        return 65538;
    }

    @Override
    protected String getKeyWord() {
        // Returns the column name, not a value; the detail fragments return an argument value
        // instead.
        return MediaStore.Audio.Media._ID;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final AlbumAdapter adapter = getAdapter();
        final AlbumDetailFragment detail = AlbumDetailFragment
                .getNewInstance(adapter.getItemKeyWord(position), adapter.getText1(position));
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The tag and back stack name equal AlbumDetailFragment's list type, and adding to the
        // back stack makes Back pop the detail and restore this list.
        transaction.replace(android.R.id.tabcontent, detail, String.valueOf(1048578));
        transaction.addToBackStack(String.valueOf(1048578));
        transaction.commit();
    }

    @Nullable
    @Override
    public String getScreenId() {
        // Same screen id as ArtistFragment and as AllTrackFragment when a native player is
        // present.
        return "404";
    }
}

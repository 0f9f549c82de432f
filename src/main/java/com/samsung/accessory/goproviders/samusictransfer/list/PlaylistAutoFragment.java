/*
 * Lets the user choose which playlists are auto-transferred. All playlists are shown as a
 * multiple-choice list, and its checks mirror the selection held by the host activity through
 * MultipleItemPickerManager. After each load, onLoadFinished restores the checks from shared
 * preferences, where a size counter and indexed id keys hold the chosen playlist ids. When nothing
 * has been saved, it checks the recently-added playlist (-14) instead. Tapping a row toggles that
 * id in the picker manager. Tapping a row's list button saves the current selection, then replaces
 * the list content with PlaylistAutoDetailFragment for that playlist and adds it to the back
 * stack.
 */
package com.samsung.accessory.goproviders.samusictransfer.list;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.list.adapter.ListCursorAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.adapter.PlaylistAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.multiple.MultipleItemPickerManager;
import com.samsung.accessory.goproviders.samusictransfer.list.query.PlaylistQueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.query.QueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.ui.menu.SaveMenuGroup;
import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;
import com.samsung.accessory.goproviders.samusictransfer.utils.TransferPreferenceUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.UiUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.SAMTransferLogUtil;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;
import com.samsung.accessory.goproviders.samusictransfer.widget.MusicListView;

public class PlaylistAutoFragment extends ListViewFragment<PlaylistAutoFragment.PlaylistAutoAdapter> {
    public static final String TAG = PlaylistAutoFragment.class.getSimpleName();

    /**
     * Assigned in onViewCreated only when the activity implements the interface. onLoadFinished
     * calls it without a check, so the host activity is expected to implement
     * MultipleItemPickerManager.
     */
    private MultipleItemPickerManager mMultipleItemPickerManager;

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setListSpaceTop(R.dimen.music_transfer_list_spacing_top);

        final MusicListView listView = getListView();
        listView.setDivider(R.drawable.music_transfer_divider_checkbox_albumart_inset);

        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

        // Routes each row's list button to mListButtonClickListener, which saves the selection and
        // opens the detail screen.
        getAdapter().setListButtonClickListener(mListButtonClickListener);


        final Activity activity = getActivity();
        if (activity instanceof MultipleItemPickerManager) {
            mMultipleItemPickerManager = (MultipleItemPickerManager) activity;
        }

        ActionBar mActionBar = activity.getActionBar();
        final View customNav = mActionBar.getCustomView();
        customNav.findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SAMTransferLogUtil.insertSALog(getScreenId(), "1000");

                Activity activity = getActivity();
                // Closes the whole activity instead of popping the back stack, unlike the home
                // button of the detail screen.
                activity.finish();
            }
        });
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        super.onLoadFinished(loader, data);

        final MusicListView listView = getListView();
        final SharedPreferences pref = getActivity().getSharedPreferences(
                "com.samsung.accessory.goproviders_music_preferences", 0);
        // -1 is the default when the size key was never written, meaning no selection has been
        // saved yet. A saved size of 0 skips both the default branch and the restore loop, so
        // nothing is checked.
        int size = pref.getInt("music_auto_transfer_playlists_size", -1);

        // Nothing stored yet: check the "recently added" playlist by default
        if (size == -1) {
            final int count = mAdapter.getCount();
            for (int i = 0; i < count; ++i) {
                // Maps the loop index to a list position. The keyword comes from the "_id" column,
                // so it is the playlist id as text, and rows with no keyword are skipped.
                final int position = mAdapter.getValidPosition(i);

                final String itemKeyword = mAdapter.getItemKeyWord(position);
                if (itemKeyword == null) {
                    continue;
                }

                final int playlistId = Integer.parseInt(itemKeyword);
                // Only the first row whose id is -14 is checked, and the loop then stops. If no
                // such row exists, nothing is checked by default.
                if (-14L == playlistId) {
                    mMultipleItemPickerManager.setItemChecked(playlistId, true);
                    listView.setItemChecked(position, true);
                    break;
                }
            }
        }

        // When size is -1 this loop runs zero times, so the default branch and the restore loop
        // never both apply.
        for (int preferenceIndex = 0; preferenceIndex < size; ++preferenceIndex) {
            int checkedPlaylistId = -1;
            // Each saved id is read as an int first. If it was stored as a long, getInt throws
            // ClassCastException, and the value is read with getLong and narrowed to int.
            try {
                checkedPlaylistId = pref.getInt("music_auto_transfer_playlists_ids_" + preferenceIndex, -1);
            } catch (ClassCastException e) {
                checkedPlaylistId = (int) pref.getLong("music_auto_transfer_playlists_ids_" + preferenceIndex, -1L);
            }

            iLog.d(TAG, "onLoadFinished - checkedPlaylistId: " + checkedPlaylistId);

            // A missing key yields -1 and is skipped, so a gap in the indexed keys does not stop
            // the rest of the restore.
            if (checkedPlaylistId == -1) {
                iLog.e(TAG, "onLoadPreferenceData inavalid playlistId error");
                continue;
            }

            // Every position whose id matches is checked, not only the first. The id is marked
            // both in the picker manager and in the list view so the two agree.
            for (int checkingPosition = 0; checkingPosition < listView.getCount(); ++checkingPosition) {
                if (mAdapter.getItemKeyWord(checkingPosition) == null) {
                   continue;
                }

                final int checkingPlaylistId = Integer.parseInt(mAdapter.getItemKeyWord(checkingPosition));
                if (checkedPlaylistId == checkingPlaylistId) {
                    mMultipleItemPickerManager.setItemChecked(checkingPlaylistId, true);
                    listView.setItemChecked(checkingPosition, true);
                }
            }
        }
    }

    @Override
    protected QueryArgs onCreateQueryArgs() {

        final Context context = getActivity().getApplicationContext();
        // The query is built with the favourite-list name, which is resolved from the application
        // context.
        return new PlaylistQueryArgs(MusicContents.getFavoriteListName(context));
    }

    @Override
    protected PlaylistAutoAdapter onCreateAdapter() {

        return new PlaylistAutoAdapter.Builder(this)
                .setText1Col("name")
                .setKeywordCol("_id")
                .setThumbnailKey("_id")
                .build();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The save menu group is assigned to mMusicMenu before the base implementation runs.
        mMusicMenu = new SaveMenuGroup(this, R.menu.music_transfer_save);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int strPosition,
                            final long id) {

        super.onItemClick(parent, view, strPosition, id);

        // The event is logged with the tapped playlist's name, taken from the "name" column set as
        // text1.
        SAMTransferLogUtil.insertSALog(getScreenId(), "4047", getAdapter().getText1(strPosition));

        final Activity activity = getActivity();

        MultipleItemPickerManager pickerManager = null;
        if (activity instanceof MultipleItemPickerManager) {
            pickerManager = (MultipleItemPickerManager) activity;
        }

        if (pickerManager != null) {
            // The checked state is read after super.onItemClick has run, and the manager records
            // that state against this row's adapter id. Nothing is recorded when the activity is
            // not a MultipleItemPickerManager.
            pickerManager.setItemChecked(id, getListView().isItemChecked(strPosition));
        }
    }

    @Override
    protected int getListType() {

        return 65540;
    }

    @Override
    protected String getKeyWord() {

        return "_id";
    }

    @Nullable
    @Override
    public String getScreenId() {
        return "407";
    }

    private final PlaylistAdapter.OnListButtonClickListener mListButtonClickListener = new PlaylistAdapter.OnListButtonClickListener() {

        @Override
        public void onClick(final View view, final int position, final long id) {

            SAMTransferLogUtil.insertSALog(getScreenId(), "4048", getAdapter().getText1(position));
            final Activity activity = getActivity();
            final Context context = activity.getApplicationContext();
            MultipleItemPickerManager manager = null;
            if (activity instanceof MultipleItemPickerManager) {
                manager = (MultipleItemPickerManager) activity;
            }

            // When the activity is not a MultipleItemPickerManager, the button only logs the
            // event.
            if (manager != null) {
                // Persist the current selection before opening the detail screen
                long[] itemIds = UiUtils.toArray(manager.getCheckedItemIds());
                // The checked ids are turned into an array and paired with their playlist names,
                // then stored through TransferPreferenceUtils. This happens before the replace
                // transaction removes this list from view.
                String[] names = UiUtils.getPlaylistNames(context, itemIds);
                TransferPreferenceUtils.setAutoTransferPlaylistInfo(context, itemIds, names);
                final PlaylistAdapter adapter = getAdapter();
                final PlaylistAutoDetailFragment fragment = PlaylistAutoDetailFragment.getNewInstance(
                        adapter.getItemKeyWord(position), adapter.getText1(position));

                final FragmentTransaction ft = getFragmentManager().beginTransaction();
                // The tag equals the detail screen's list type and serves as both the fragment tag
                // and the back stack name. The detail screen's home button pops this entry to come
                // back here.
                String tag = String.valueOf(1048580);
                // Replaces the contents of R.id.list_content. The manual playlist screen replaces
                // android.R.id.tabcontent instead.
                ft.replace(R.id.list_content, fragment, tag);
                ft.addToBackStack(tag);

                ft.commit();
            }
        }
    };

    /**
     * Chooses a layout per row: header rows get the sub-header layout, and all other rows get the
     * checkable item layout.
     */
    public static class PlaylistAutoAdapter extends PlaylistAdapter {

        private PlaylistAutoAdapter(ListCursorAdapter.AbsBuilder<?> builder) {

            super(builder);
        }

        @Override
        protected ViewHolder onCreateViewHolder(final Context context, final Cursor cursor, final ViewGroup parent) {
            final View v;
            // The header test looks up the item id at the cursor's current position, so it relies
            // on the cursor being on the row that is being created.
            if (isHeader(getItemId(cursor.getPosition()))) {
                v = LayoutInflater.from(mFragment.getActivity())
                        .inflate(R.layout.music_transfer_list_sub_header, parent, false);
            } else {
                v = LayoutInflater.from(mFragment.getActivity())
                        .inflate(R.layout.music_transfer_list_item_check, parent, false);
            }

            return new ViewHolder(this, cursor, v);
        }

        /**
         * self returns this concrete type so the inherited setters chain through to build, which
         * calls the private adapter constructor.
         */
        public static class Builder extends ListCursorAdapter.AbsBuilder<PlaylistAutoFragment.PlaylistAutoAdapter.Builder> {
            public Builder(final Fragment fragment) {
                super(fragment);
            }

            @Override
            protected PlaylistAutoFragment.PlaylistAutoAdapter.Builder self() {

                return this;
            }

            public PlaylistAutoAdapter build() {
                return new PlaylistAutoAdapter(this);
            }
        }
    }
}

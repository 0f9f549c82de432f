/*
 * Shows all playlists as a non-selectable list. Each row's list button opens
 * PlaylistManualDetailFragment for that playlist, replacing the tab content and adding the change
 * to the back stack. On resume, if the activity supports select-all, the select-all view is
 * disabled and then updated with the picker's count. The rows and the options menu are then
 * refreshed. The empty view is always kept hidden.
 */
package com.samsung.accessory.goproviders.samusictransfer.list;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AbsListView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.list.adapter.PlaylistAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.multiple.MultipleItemPickerManager;
import com.samsung.accessory.goproviders.samusictransfer.list.query.PlaylistQueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.query.QueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.selectmode.ISelectAll;
import com.samsung.accessory.goproviders.samusictransfer.ui.menu.MultipleItemPickerMenuGroup;
import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.SAMTransferLogUtil;
import com.samsung.accessory.goproviders.samusictransfer.widget.MusicListView;

public class PlaylistManualFragment extends ListViewFragment<PlaylistAdapter> {

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setListSpaceTop(R.dimen.music_transfer_list_spacing_top);

        final MusicListView listView = getListView();
        listView.setDivider(R.drawable.music_transfer_divider_albumart_inset);

        // There is no choice mode and the selector is transparent, so tapping a row shows no
        // highlight. Only the row's list button acts.
        listView.setSelector(android.R.color.transparent);

        listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);

        getAdapter().setListButtonClickListener(mListButtonClickListener);

        setEmptyView(R.layout.music_transfer_no_item,
                R.string.no_tracks, R.string.no_tracks_sub_text);
    }

    @Override
    public void onResume() {
        super.onResume();

        final Activity activity = getActivity();
        if (activity instanceof ISelectAll) {
            ((ISelectAll) activity).setSelectAllViewEnabled(false);

            final int checkedItemCount = getListView().getCheckedItemCount();
            // isSelectAll is true only when at least one row is checked and every valid row is
            // checked. The cast assumes that an ISelectAll activity also implements
            // MultipleItemPickerManager, or it throws ClassCastException.
            boolean isSelectAll = checkedItemCount != 0 && checkedItemCount == getValidItemCount();
            ((ISelectAll) activity).updateSelectAllView(((MultipleItemPickerManager) activity).getCount(), isSelectAll);

            // Rebinds every row and rebuilds the options menu on each resume, including when
            // coming back from the detail screen.
            mAdapter.notifyDataSetChanged();

            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    protected void setEmptyViewVisibility(final boolean visibility) {
        // Ignores the argument and always passes false, so the empty view set up in onViewCreated
        // never shows.
        super.setEmptyViewVisibility(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Installs the multiple-picker menu group before the base implementation runs.
        mMusicMenu = new MultipleItemPickerMenuGroup(this, R.menu.music_transfer_multiple_picker_common);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected QueryArgs onCreateQueryArgs() {

        final Context context = getActivity().getApplicationContext();
        return new PlaylistQueryArgs(MusicContents.getFavoriteListName(context));
    }

    @Override
    protected PlaylistAdapter onCreateAdapter() {

        return new PlaylistAdapter.Builder(this)
                .setText1Col("name")
                .setKeywordCol("_id")
                .setThumbnailKey("_id")
                .build();
    }

    @Override
    protected int getListType() {

        return 65540;
    }

    @Override
    protected String getKeyWord() {

        return "_id";
    }

    private final PlaylistAdapter.OnListButtonClickListener mListButtonClickListener = new PlaylistAdapter.OnListButtonClickListener() {

        @Override
        public void onClick(final View view, final int position, final long id) {
            SAMTransferLogUtil.insertSALog(getScreenId(), "4031");
            final PlaylistAdapter adapter = getAdapter();
            final PlaylistManualDetailFragment fragment = PlaylistManualDetailFragment.getNewInstance(
                    adapter.getItemKeyWord(position), adapter.getText1(position));

            final FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Uses the same tag value as PlaylistAutoFragment, which matches the list type of both
            // detail screens.
            String tag = String.valueOf(1048580);
            ft.replace(android.R.id.tabcontent, fragment, tag);
            ft.addToBackStack(tag);

            ft.commit();
        }
    };

    @Nullable
    @Override
    public String getScreenId() {

        // A fixed id, the same one the manual detail screen returns when a native music player is
        // present.
        return "404";
    }
}

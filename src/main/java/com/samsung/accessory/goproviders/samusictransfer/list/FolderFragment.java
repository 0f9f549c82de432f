/*
 * Lists the folders that contain audio, with rows that open a folder rather than select it.
 * FolderQueryArgs builds the folder query, and FolderAdapter shows each bucket's name plus the
 * directory part of a track path. Tapping a row replaces the tab content with a
 * FolderDetailFragment for that row's bucket_id and pushes it on the back stack, so Back returns
 * here. On resume the owning activity's select-all control is disabled and refreshed, since
 * nothing can be checked in this list.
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
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.list.adapter.ListCursorAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.multiple.MultipleItemPickerManager;
import com.samsung.accessory.goproviders.samusictransfer.list.query.FolderQueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.query.QueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.selectmode.ISelectAll;
import com.samsung.accessory.goproviders.samusictransfer.ui.menu.MultipleItemPickerMenuGroup;
import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;
import com.samsung.accessory.goproviders.samusictransfer.utils.UiUtils;
import com.samsung.accessory.goproviders.samusictransfer.widget.MusicListView;

public class FolderFragment extends ListViewFragment<FolderFragment.FolderAdapter> {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setListSpaceTop(R.dimen.music_transfer_list_spacing_top);
        MusicListView listView = getListView();
        listView.setDivider(R.drawable.music_transfer_divider_albumart_inset);
        // With no choice mode, taps navigate instead of checking rows, so the checked count read
        // in onResume is normally 0.
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        setEmptyView(R.layout.music_transfer_no_item, R.string.no_folders, R.string.no_tracks_sub_text);
        // The index bar uses the same column as text1, so its letters follow the folder names
        // shown.
        setIndexViewable(new IndexViewable() {
            @Override
            public String getColumnName() {
                return "bucket_display_name";
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The activity is cast to both ISelectAll and MultipleItemPickerManager, so an ISelectAll
        // activity must also implement MultipleItemPickerManager or the cast fails.
        Activity ownerActivity = getActivity();
        if (ownerActivity instanceof ISelectAll) {
            ((ISelectAll) ownerActivity).setSelectAllViewEnabled(false);
            // "All selected" requires at least one checked row and every valid row checked. For
            // example, 3 valid and 3 checked gives true, while 0 checked gives false even when the
            // list is empty.
            int checkedItemCount = getListView().getCheckedItemCount();
            ((ISelectAll) ownerActivity).updateSelectAllView(
                    ((MultipleItemPickerManager) ownerActivity).getCount(),
                    (checkedItemCount != 0 && checkedItemCount == getValidItemCount()));

            // The rows and the options menu are redrawn so they match the select-all state just
            // pushed to the activity.
            mAdapter.notifyDataSetChanged();
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // A fresh menu group is built each time the menu is created, and it is assigned before the
        // call reaches the superclass.
        mMusicMenu = new MultipleItemPickerMenuGroup(FolderFragment.this,
                R.menu.music_transfer_multiple_picker_common);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected QueryArgs onCreateQueryArgs() {
        // The query args depend on the media URI version read through the application context.
        return new FolderQueryArgs(getResources(), MusicContents.getMediaUriVersion(
                getActivity().getApplicationContext()));
    }

    @Override
    protected FolderAdapter onCreateAdapter() {
        // text2 gets the full DATA path, which onBindTextView trims to its directory. The keyword
        // column bucket_id supplies the folder id that onItemClick hands on.
        return new FolderAdapter.Builder(this)
                .setText1Col("bucket_display_name")
                .setText2Col(MediaStore.Audio.Media.DATA)
                .setThumbnailKey(MediaStore.Audio.Media.ALBUM_ID)
                .setKeywordCol("bucket_id")
                .build();
    }

    @Override
    protected int getListType() {
        return 65543;
    }

    @Override
    protected String getKeyWord() {
        // Returns the column name itself, not a folder value; per-row values come from
        // getItemKeyWord.
        return "bucket_id";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FolderAdapter adapter = getAdapter();
        // The clicked row's bucket_id becomes the detail fragment's folder id, and its display
        // name becomes the title.
        FolderDetailFragment newFragment = FolderDetailFragment.getNewInstance(adapter.getItemKeyWord(position),
                adapter.getText1(position));
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The tag and the back-stack name match FolderDetailFragment's list type. addToBackStack
        // lets Back pop the detail list and restore this one.
        ft.replace(android.R.id.tabcontent, newFragment, String.valueOf(1048583));
        ft.addToBackStack(String.valueOf(1048583));
        ft.commit();
    }

    @Nullable
    @Override
    public String getScreenId() {
        return "404";
    }

    public static class FolderAdapter extends ListCursorAdapter {

        private class ViewHolder extends ListCursorAdapter.ViewHolder {
            public ViewHolder(ListCursorAdapter<?> listCursorAdapter, Cursor cursor, View view) {
                super(listCursorAdapter, cursor, view);

                // The icon stub is inflated only while it is still a ViewStub; a null or already
                // replaced view is left alone.
                View stubView = view.findViewById(R.id.folder_icon_stub);
                if (stubView instanceof ViewStub) {
                    ((ViewStub) stubView).inflate();
                }
            }
        }

        private FolderAdapter(AbsBuilder<?> builder) {
            super(builder);
        }

        @Override
        protected FolderAdapter.ViewHolder onCreateViewHolder(Context context, Cursor cursor, ViewGroup parent) {
            // Rows are inflated from the fragment's activity, with parent passed but not attached,
            // as the adapter requires.
            return new ViewHolder(this, cursor, LayoutInflater.from(mFragment.getActivity())
                    .inflate(R.layout.music_transfer_list_item_default, parent, false));
        }

        @Override
        protected void onBindTextView(ListCursorAdapter.ViewHolder holder, Cursor cursor) {
            // A column index of -1 means that column was not mapped, so the text view is left
            // unchanged. text1 goes through transUnknownString before display.
            if (holder.textView1 != null && mText1Index != -1) {
                holder.textView1.setText(UiUtils.transUnknownString(mContext, cursor.getString(mText1Index)));
            }
            if (holder.textView2 != null && mText2Index != -1) {
                holder.textView2.setText(getFolderDirectoryName(cursor.getString(mText2Index)));
            }
        }

        /**
         * Cuts at the last '/'. For example, "/storage/Music/a.mp3" gives "/storage/Music",
         * "/a.mp3" gives "", and a string with no '/' comes back whole. path must not be null,
         * since length() is called on it.
         */
        private String getFolderDirectoryName(String path) {
            String result = path;
            if (result.length() != 0) {
                int end = result.lastIndexOf('/');
                if (end != -1) {
                    result = result.substring(0, end);
                }
            }
            return result;
        }

        /**
         * The self-typed builder lets inherited setters return Builder, so chained calls reach
         * this build().
         */
        public static class Builder extends AbsBuilder<Builder> {
            public Builder(Fragment fragment) {
                super(fragment);
            }

            @Override
            protected Builder self() {
                return this;
            }

            @Override
            public FolderAdapter build() {
                return new FolderAdapter(this);
            }
        }
    }
}

/*
 * Shows the audio tracks of one folder as a multiple-selection list. getNewInstance stores the
 * folder id and title in the fragment arguments. getKeyWord reads the id back and feeds it to
 * FolderTrackQueryArgs, which scopes the query to that folder. The adapter maps media columns onto
 * each row, and the index bar jumps by file display name.
 */
package com.samsung.accessory.goproviders.samusictransfer.list;

import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.list.adapter.DefaultTrackAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.adapter.TrackAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.query.FolderTrackQueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.query.QueryArgs;

public class FolderDetailFragment extends AbsMultipleItemPickerFragment {
    /**
     * The id goes under "args_key_word", the same key getKeyWord reads, so the two strings must
     * stay identical or the query receives null.
     */
    public static FolderDetailFragment getNewInstance(String folderDirectoryId, String title) {
        FolderDetailFragment fragment = new FolderDetailFragment();
        Bundle args = new Bundle();
        args.putString("args_key_word", folderDirectoryId);
        args.putString("args_title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setListSpaceTop(R.dimen.music_transfer_list_spacing_top);
        getListView().setDivider(R.drawable.music_transfer_divider_checkbox_albumart_inset);
        setEmptyView(R.layout.music_transfer_no_item, R.string.no_tracks, R.string.no_tracks_sub_text);
        // The side index is keyed on DISPLAY_NAME, which is also text1, so its letters match the
        // names shown in the rows.
        setIndexViewable(new IndexViewable() {
            @Override
            public String getColumnName() {
                return MediaStore.Audio.Media.DISPLAY_NAME;
            }
        });
    }

    @Override
    protected QueryArgs onCreateQueryArgs() {
        return new FolderTrackQueryArgs(getKeyWord());
    }

    @Override
    protected TrackAdapter onCreateAdapter() {
        // Each row shows the display name with the artist beneath it, and a thumbnail looked up by
        // album id; the _ID and SIZE columns identify and size each selected track.
        return (TrackAdapter) new DefaultTrackAdapter.Builder(this)
                .setText1Col(MediaStore.Audio.Media.DISPLAY_NAME)
                .setText2Col(MediaStore.Audio.Media.ARTIST)
                .setThumbnailKey(MediaStore.Audio.Media.ALBUM_ID)
                .setAudioIdCol(MediaStore.Audio.Media._ID)
                .setSizeCol(MediaStore.Audio.Media.SIZE)
                .build();
    }

    @Override
    protected int getListType() {
        // FolderFragment uses this same number as the transaction tag and back-stack name when it
        // opens this fragment.
        return 1048583;
    }

    @Override
    protected String getKeyWord() {
        // Requires the fragment to have been built through getNewInstance; otherwise there are no
        // arguments to read.
        return getArguments().getString("args_key_word");
    }
}

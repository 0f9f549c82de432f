/*
 * Shows the tracks of one album as a multi-pick list. getNewInstance stores the album keyword and
 * title in the argument Bundle, and getKeyWord reads the keyword back from it. onCreateQueryArgs
 * hands that keyword to AlbumTrackQueryArgs, so the query depends on the fragment having been made
 * through getNewInstance. The adapter binds title, artist, album art by album id, audio id and
 * file size for each row.
 */
package com.samsung.accessory.goproviders.samusictransfer.list;

import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.list.adapter.DefaultTrackAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.adapter.TrackAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.query.AlbumTrackQueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.query.QueryArgs;

/**
 * Album Detail View에 대한 Controller와 View.
 */
public class AlbumDetailFragment extends AbsMultipleItemPickerFragment {
    /**
     * Album Detail View 외부호출을 위한 instance 생성
     * @param keyword Album Id
     * @param title Album Title
     * @return AlbumDetail Instance
     */
    public static AlbumDetailFragment getNewInstance(final String keyword, final String title) {
        // Values go into the argument Bundle rather than fields because Android restores a
        // recreated fragment with its arguments but not with constructor state.
        final AlbumDetailFragment fg = new AlbumDetailFragment();
        final Bundle args = new Bundle();
        args.putString("args_key_word", keyword);
        args.putString("args_title", title);
        fg.setArguments(args);
        return fg;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setListSpaceTop(R.dimen.music_transfer_list_spacing_top);
        getListView().setDivider(R.drawable.music_transfer_divider_checkbox_albumart_inset);
        setEmptyView(R.layout.music_transfer_no_item, R.string.no_tracks, R.string.no_tracks_sub_text);
    }

    @Override
    protected QueryArgs onCreateQueryArgs() {
        // Precondition: arguments must be set, since a fragment built with the plain constructor
        // has null arguments and getKeyWord would throw a NullPointerException here.
        return new AlbumTrackQueryArgs(getKeyWord());
    }

    @Override
    protected TrackAdapter onCreateAdapter() {
        return new DefaultTrackAdapter.Builder(this)
                .setText1Col(MediaStore.Audio.Media.TITLE)
                .setText2Col(MediaStore.Audio.Media.ARTIST)
                .setThumbnailKey(MediaStore.Audio.Media.ALBUM_ID)
                .setAudioIdCol(MediaStore.Audio.Media._ID)
                .setSizeCol(MediaStore.Audio.Media.SIZE)
                .build();
    }

    @Override
    protected int getListType() {
        // AlbumFragment uses this same number, as a string, for the transaction tag and back stack
        // name when it opens this view.
        return 1048578;
    }

    @Override
    protected String getKeyWord() {
        return getArguments().getString("args_key_word");
    }
}
